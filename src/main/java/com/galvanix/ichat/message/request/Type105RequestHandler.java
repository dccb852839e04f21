package com.galvanix.ichat.message.request;

import com.galvanix.ichat.R;

/**
 * 入群邀请：同意即把自己加入群
 */
public class Type105RequestHandler extends Type102RequestHandler {

	@Override
	protected String memberAccount() {
		return self.account;
	}

	@Override
	protected String refuseText() {
		return context.getString(R.string.tip_refuse_invitegroup, self.name, content.getString("targetGroupName"));
	}
}
