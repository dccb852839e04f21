package com.galvanix.ichat.message.request;

import java.util.HashMap;
import java.util.List;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.app.URLConstant;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.SystemMsg;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.db.MessageDBManager;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.chat.SystemMessageActivity;

/**
 * 处理请求类系统消息：同意时先在服务器上执行（加好友或加群成员），成功后应答；拒绝时以文字消息应答。
 * 处理结果写入消息内容的HANDLE_RESULT并保存，然后刷新系统消息列表。
 */
public abstract class RequestHandler implements HttpAPIResponser {

	protected Context context;
	protected Message message;
	protected JSONObject content;
	protected User self;
	protected URLConstant urlConstant = new URLConstant();

	public void setContext(Context context) {
		this.context = context;
	}

	public void setMessage(Message message) {
		this.message = message;
		content = JSON.parseObject(message.content);
		self = Global.getCurrentUser();
	}

	public void handleAgree() {
		new HttpAPIRequester(this).execute(null, null, agreeUrl());
	}

	public void handleRefuse() {
		answer("2", refuseText());
		saveResult(SystemMsg.RESULT_REFUSE);
	}

	/** 同意时调用的接口地址，参数由getRequestParams给出 */
	protected abstract String agreeUrl();

	/** 同意并在服务器上执行成功后的应答，默认没有 */
	protected void answerAgree() {
	}

	protected abstract String refuseText();

	/** 以系统消息发给请求的发起人 */
	protected void answer(String type, String text) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sender", "system");
		params.put("receiver", content.getString("sourceAccount"));
		params.put("type", type);
		params.put("content", text);
		HttpAPIRequester.execute(params, urlConstant.MESSAGE_SEND_URL);
	}

	private void saveResult(String result) {
		content.put(SystemMsg.HANDLE_RESULT, result);
		message.content = content.toJSONString();
		MessageDBManager.getManager().saveMessage(message);
		((SystemMessageActivity) context).loadMessageRecord();
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		if (CIMConstant.ReturnCode.CODE_200.equals(code)) {
			answerAgree();
			saveResult(SystemMsg.RESULT_AGREE);
		} else {
			onFailed(null);
		}
	}

	@Override
	public void onFailed(Exception e) {
		((SystemMessageActivity) context).showToast(R.string.tip_network_error);
	}
}
