package com.galvanix.ichat.message.request;

import java.util.HashMap;
import java.util.Map;

import com.galvanix.ichat.R;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.message.parser.MessageParserFactory;
import com.galvanix.ichat.network.ContactsRequester;

/**
 * 好友请求：同意即加为好友，并以101应答
 */
public class Type100RequestHandler extends RequestHandler {

	@Override
	protected String agreeUrl() {
		return urlConstant.FRIEND_ADD_URL;
	}

	@Override
	public Map<String, Object> getRequestParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account", self.account);
		params.put("friend", content.getString("sourceAccount"));
		return params;
	}

	@Override
	protected void answerAgree() {
		Message reply = new Message();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("user", self);
		data.put("message", reply);
		MessageParserFactory.getFactory().getMessageParser("101").encodeContentToJson(data);
		answer("101", reply.content);
		// 新好友进入本地好友表，邀请和临时群的选择列表随之更新
		new ContactsRequester(context, new ContactsRequester.OnLoadCompletedListener() {
			@Override
			public void onLoadCompleted(String url) {
			}
		}).execute(self.account);
	}

	@Override
	protected String refuseText() {
		return context.getString(R.string.tip_refuse_addfriend, self.name);
	}
}
