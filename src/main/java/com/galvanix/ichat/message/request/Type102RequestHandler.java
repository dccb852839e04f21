package com.galvanix.ichat.message.request;

import java.util.HashMap;
import java.util.Map;

import com.galvanix.ichat.R;

/**
 * 申请加入群（发给群主）：同意即把申请人加入群
 */
public class Type102RequestHandler extends RequestHandler {

	@Override
	protected String agreeUrl() {
		return urlConstant.GROUPMEMBER_ADD_URL;
	}

	@Override
	public Map<String, Object> getRequestParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", content.getString("targetGroupId"));
		params.put("account", memberAccount());
		return params;
	}

	/** 加入群的帐号 */
	protected String memberAccount() {
		return content.getString("sourceAccount");
	}

	@Override
	protected String refuseText() {
		return context.getString(R.string.tip_refuse_joingroup, self.name, content.getString("targetGroupName"));
	}
}
