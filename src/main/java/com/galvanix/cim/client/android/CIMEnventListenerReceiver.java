/*
 * Turns the push client's in-app broadcasts and system connectivity changes into calls on the
 * OnCIMMessageListener methods a subclass implements, and keeps the push connection alive.
 * CIMPushManager's connection thread sends the message, reply and connection broadcasts. onReceive
 * records the Context, maps each action to one callback and, for connection events, calls back
 * into CIMPushManager to bind, reconnect or stop. The stopped flag in CIMPushManager's preferences
 * is the shared state that decides whether a closed or failed connection is retried.
 */
package com.galvanix.cim.client.android;

import java.util.List;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.galvanix.cim.nio.mutual.Message;
import com.galvanix.cim.nio.mutual.ReplyBody;

/**
 * 接收推送客户端的广播并分发给回调；连接断开或网络恢复时负责重连
 */
public abstract class CIMEnventListenerReceiver extends BroadcastReceiver implements OnCIMMessageListener {

	/** 重连前的等待，避免不停地连接一个不可用的服务器 */
	private static final long RECONNECT_DELAY = 5000;

	/** 当前广播的 Context，在 onReceive 开始时设置 */
	protected Context context;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// Set before any callback runs, so subclass code inside the callbacks can use context.
		context = ctx;
		String action = intent.getAction();
		if (CIMPushManager.ACTION_MESSAGE_RECEIVED.equals(action)) {
			Message message = (Message) intent.getSerializableExtra(CIMPushManager.EXTRA_MESSAGE);
			if ("999".equals(message.getType())) {
				// 账号在别处登录：服务端关闭这条连接，不再重连
				CIMPushManager.setStopped(ctx);
			}
			// The listener is still told about the message after the stopped flag is set, so it
			// can react to it.
			onMessageReceived(message);
		} else if (CIMPushManager.ACTION_REPLY_RECEIVED.equals(action)) {
			onReplyReceived((ReplyBody) intent.getSerializableExtra(CIMPushManager.EXTRA_REPLY_BODY));
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				// connect returns at once when stopped, when no host is saved or when a connection
				// already exists, so repeated connectivity broadcasts open at most one connection.
				CIMPushManager.connect(ctx);
			}
			onNetworkChanged(info);
		} else if (CIMPushManager.ACTION_CONNECTION_SUCCESS.equals(action)) {
			// Binding on every successful connect registers the saved account again after each
			// reconnect; with no saved account sendBind returns false and nothing is sent.
			CIMPushManager.sendBind(ctx);
			onConnectionStatus(true);
		} else if (CIMPushManager.ACTION_CONNECTION_CLOSED.equals(action)
				|| CIMPushManager.ACTION_CONNECTION_FAILED.equals(action)) {
			onConnectionStatus(false);
			// Retries only while not stopped; connect checks the flag again after the delay, so a
			// stop within those 5 seconds still prevents the reconnect.
			if (!CIMPushManager.isStopped(ctx)) {
				// The delayed task holds the application Context, which outlives this broadcast,
				// rather than ctx.
				final Context app = ctx.getApplicationContext();
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						CIMPushManager.connect(app);
					}
				}, RECONNECT_DELAY);
			}
		}
	}

	/** 应用没有前台或可见的界面时返回 true */
	protected boolean isInBackground(Context context) {
		// Finds this app's process by package name in the running process list; a process that is
		// neither foreground nor visible counts as background.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (context.getPackageName().equals(process.processName)) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							&& process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
				}
			}
		}
		// No process list, or no entry for this package, also counts as background.
		return true;
	}
}
