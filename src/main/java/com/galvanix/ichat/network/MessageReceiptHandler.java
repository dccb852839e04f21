package com.galvanix.ichat.network;

import java.util.HashMap;

import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.app.URLConstant;
import com.galvanix.ichat.bean.User;

/**
 * 收到推送消息后向服务器回执，不等待结果
 */
public class MessageReceiptHandler {

	public static void handleReceipt(String mid, String type) {
		User user = Global.getCurrentUser();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mid", mid);
		params.put("type", type);
		params.put("account", user == null ? null : user.account);
		HttpAPIRequester.execute(params, new URLConstant().MESSAGE_RECEIVED_URL);
	}
}
