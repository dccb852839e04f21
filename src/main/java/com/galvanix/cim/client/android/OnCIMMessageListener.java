package com.galvanix.cim.client.android;

import android.net.NetworkInfo;

import com.galvanix.cim.nio.mutual.Message;
import com.galvanix.cim.nio.mutual.ReplyBody;

/**
 * 推送事件的监听者
 */
public interface OnCIMMessageListener {

	/** 收到服务端推送的消息 */
	void onMessageReceived(Message message);

	/** 收到服务端对请求的应答 */
	void onReplyReceived(ReplyBody replyBody);

	/** 网络变化，networkInfo 可能为 null（无网络） */
	void onNetworkChanged(NetworkInfo networkInfo);

	/** 推送连接建立（true）或断开（false） */
	void onConnectionStatus(boolean connected);
}
