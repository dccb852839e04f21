package com.galvanix.ichat.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.galvanix.ichat.R;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.MessageItemSource;
import com.galvanix.ichat.message.parser.MessageParser;
import com.galvanix.ichat.message.parser.MessageParserFactory;
import com.galvanix.ichat.ui.chat.FriendChatActivity;
import com.galvanix.ichat.ui.chat.GroupChatActivity;
import com.galvanix.ichat.ui.chat.SystemMessageActivity;

/**
 * 应用在后台时为收到的消息发通知：标题为消息来源，内容由该类型的解析器给出；没有解析器的类型不通知
 */
public class MessageNotifyService extends Service {

	static final String CHANNEL = "message";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Message msg = intent == null ? null : (Message) intent.getSerializableExtra(Message.NAME);
		MessageParser parser = msg == null ? null : MessageParserFactory.getFactory().getMessageParser(msg.type);
		if (parser != null) {
			notify(msg, parser);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void notify(Message msg, MessageParser parser) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL);
		}
		MessageItemSource source = parser.decodeMessageSource(msg);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(source == null ? msg.sender : source.getName())
				.setContentText(parser.decodeContentToString(msg))
				.setAutoCancel(true);
		Intent open = null;
		if ("system".equals(msg.sender)) {
			open = new Intent(this, SystemMessageActivity.class);
		} else if ("0".equals(msg.type) || "3".equals(msg.type)) {
			// 聊天消息点击打开与发送者（群消息为该群）的聊天界面
			open = new Intent(this, "0".equals(msg.type) ? FriendChatActivity.class : GroupChatActivity.class)
					.putExtra("othersId", msg.sender).putExtra("othersName", source == null ? msg.sender : source.getName());
		}
		if (open != null) {
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(String.valueOf(msg.sender).hashCode(), builder.getNotification());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
