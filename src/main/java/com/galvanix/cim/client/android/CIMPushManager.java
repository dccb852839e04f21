/*
 * Owns the single push connection and the settings that drive it. Host, port, account and a
 * stopped flag live in a private SharedPreferences file, so they survive restarts and are read
 * fresh by connect and sendBind; the static connection field, guarded by the class lock, holds at
 * most one Connection thread. init saves the address and clears stopped, bindAccount saves the
 * account, and stop or destory set stopped and close the socket. The Connection thread connects,
 * broadcasts success, failure or close, writes queued lines and turns each received line into a
 * message or reply broadcast, to which the receiver reacts by binding or reconnecting.
 */
package com.galvanix.cim.client.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.cim.nio.mutual.Message;
import com.galvanix.cim.nio.mutual.ReplyBody;

/**
 * 推送客户端：到 host:port 的 TCP 长连接，UTF-8，每行一个 JSON 对象。
 * 收到的每一行转成一条本应用内的广播，由 {@link CIMEnventListenerReceiver} 处理。
 */
public class CIMPushManager {

	/** 收到消息，extra {@link #EXTRA_MESSAGE} 为 {@link Message} */
	public static final String ACTION_MESSAGE_RECEIVED = "com.galvanix.cim.MESSAGE_RECEIVED";
	/** 收到应答，extra {@link #EXTRA_REPLY_BODY} 为 {@link ReplyBody} */
	public static final String ACTION_REPLY_RECEIVED = "com.galvanix.cim.REPLY_RECEIVED";
	/** 连接建立 */
	public static final String ACTION_CONNECTION_SUCCESS = "com.galvanix.cim.CONNECTION_SUCCESS";
	/** 连接建立失败 */
	public static final String ACTION_CONNECTION_FAILED = "com.galvanix.cim.CONNECTION_FAILED";
	/** 已建立的连接断开 */
	public static final String ACTION_CONNECTION_CLOSED = "com.galvanix.cim.CONNECTION_CLOSED";

	/**
	 * Extra keys under which the receiver reads the Serializable objects back out of the Intent.
	 */
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_REPLY_BODY = "replyBody";

	private static final String TAG = "CIMPushManager";
	private static final String PREFS = "CIM_CONFIG";
	private static final String KEY_HOST = "host";
	private static final String KEY_PORT = "port";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_STOPPED = "stopped";

	/** 当前连接（连接中或已连接），没有时为 null */
	private static Connection connection;

	private CIMPushManager() {
	}

	/** 保存服务器地址并连接；已连接或正在连接、host 为 null 时什么也不做 */
	public static void init(Context context, String host, int port) {
		// With a null host there is nothing to connect to, so the saved address is left unchanged.
		if (host == null) {
			return;
		}
		// commit writes synchronously, so connect below already reads the new host and port;
		// clearing stopped here is what re-enables connect and automatic reconnects after stop or
		// a duplicate-login message.
		prefs(context).edit().putString(KEY_HOST, host).putInt(KEY_PORT, port).putBoolean(KEY_STOPPED, false).commit();
		connect(context);
	}

	/** 断开连接，且不再自动重连（直到下一次 init） */
	public static void stop(Context context) {
		// The flag is set before closing, so the receiver's connect calls, including a pending
		// delayed reconnect, find it and do nothing.
		setStopped(context);
		synchronized (CIMPushManager.class) {
			if (connection != null) {
				// shutdown marks the connection closed, so its thread ends without a closed
				// broadcast and the receiver schedules no reconnect.
				connection.shutdown();
				connection = null;
			}
		}
	}

	/** 断开连接并忘记绑定的账号 */
	public static void destory(Context context) {
		stop(context);
		// Only the account is removed; host and port stay, and the stopped flag set by stop keeps
		// the client idle until the next init.
		prefs(context).edit().remove(KEY_ACCOUNT).commit();
	}

	/** 保存账号；已连接时立即绑定，之后每次（重新）连接成功后再次绑定 */
	public static void bindAccount(Context context, String account) {
		if (account == null) {
			return;
		}
		prefs(context).edit().putString(KEY_ACCOUNT, account).commit();
		// When not yet connected, the account is bound by the receiver once
		// ACTION_CONNECTION_SUCCESS arrives; connect does nothing if a connection already exists
		// or is in progress.
		if (!sendBind(context)) {
			connect(context);
		}
	}

	/** 未停止且有服务器地址时建立连接（已连接或正在连接时什么也不做） */
	static synchronized void connect(Context context) {
		SharedPreferences sp = prefs(context);
		String host = sp.getString(KEY_HOST, null);
		// connection is non-null from creation until its thread finishes, so this one check covers
		// both connecting and connected; a missing port reads as 0.
		if (host == null || sp.getBoolean(KEY_STOPPED, false) || connection != null) {
			return;
		}
		// The application Context is kept because the thread outlives the caller.
		connection = new Connection(context.getApplicationContext(), host, sp.getInt(KEY_PORT, 0));
		connection.start();
	}

	/** 已连接时发送保存的账号的绑定请求，返回是否已发送 */
	static synchronized boolean sendBind(Context context) {
		String account = prefs(context).getString(KEY_ACCOUNT, null);
		// connected is set only after the socket connects, so a bind is never queued on a
		// connection that is still connecting.
		if (account == null || connection == null || !connection.connected) {
			return false;
		}
		// The request is one JSON object whose key is CLIENT_BIND and whose data holds the
		// account, e.g. key client_bind with data {account: u1}.
		Map<String, String> data = new HashMap<String, String>();
		data.put("account", account);
		JSONObject body = new JSONObject();
		body.put("key", CIMConstant.RequestKey.CLIENT_BIND);
		body.put("data", data);
		// Only queued here; the connection thread writes it on its next loop pass, within about
		// the 200 ms read timeout.
		connection.send(body.toJSONString());
		return true;
	}

	/**
	 * Read by connect and by the receiver; the receiver also sets it when a type 999 message
	 * arrives.
	 */
	static void setStopped(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
	}

	public static boolean isStopped(Context context) {
		return prefs(context).getBoolean(KEY_STOPPED, false);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void broadcast(Context context, Intent intent) {
		// setPackage limits delivery to receivers in this app, and the permission argument
		// requires receivers to hold CIM_MESSAGE.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent, com.galvanix.ichat.Manifest.permission.CIM_MESSAGE);
	}

	/** 一个连接一个后台线程：读写都在这个线程上，写的内容先放进队列 */
	private static final class Connection extends Thread {

		private final Context context;
		private final String host;
		private final int port;
		/**
		 * Filled by any thread through send and drained only by this thread, so the socket's
		 * streams are used from one thread.
		 */
		private final ConcurrentLinkedQueue<String> outgoing = new ConcurrentLinkedQueue<String>();
		private final Socket socket = new Socket();
		/**
		 * Read by sendBind on other threads, hence volatile.
		 */
		volatile boolean connected;
		/**
		 * Set by shutdown on another thread; checked by the read loop and before every broadcast.
		 */
		private volatile boolean closed;

		Connection(Context context, String host, int port) {
			super("cim-connection");
			setDaemon(true);
			this.context = context;
			this.host = host;
			this.port = port;
		}

		void send(String line) {
			outgoing.add(line);
		}

		/** 主动关闭：不再发连接断开的广播 */
		void shutdown() {
			// closed is set first so the final broadcast is skipped; closing the socket makes a
			// blocked connect or read throw, which ends run.
			closed = true;
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		@Override
		public void run() {
			// Which broadcast ends the thread: failed until the socket connects, closed after
			// that.
			String end = ACTION_CONNECTION_FAILED;
			try {
				// Waits at most 10 seconds for the TCP connection.
				socket.connect(new InetSocketAddress(host, port), 10000);
				// Reads block at most 200 ms, so the loop regularly comes back to write queued
				// lines and to check closed.
				socket.setSoTimeout(200);
				socket.setKeepAlive(true);
				connected = true;
				end = ACTION_CONNECTION_CLOSED;
				// Skips the success broadcast if stop ran while connecting.
				if (!closed) {
					broadcast(context, new Intent(ACTION_CONNECTION_SUCCESS));
				}
				InputStream in = socket.getInputStream();
				OutputStream out = socket.getOutputStream();
				ByteArrayOutputStream line = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				while (!closed) {
					String request;
					// Writes every queued line, each followed by a newline, before each read.
					while ((request = outgoing.poll()) != null) {
						out.write((request + "\n").getBytes(StandardCharsets.UTF_8));
						out.flush();
					}
					int n;
					try {
						n = in.read(buffer);
					} catch (SocketTimeoutException e) {
						// A timeout only means no data arrived; go back to writing and checking
						// closed.
						continue;
					}
					// -1 means the server closed the stream, which ends the thread with a closed
					// broadcast.
					if (n < 0) {
						break;
					}
					// Bytes are collected until a newline, so a line split across reads is joined
					// and several lines in one read are each handled; e.g. reading A, newline, B
					// handles A and keeps B for the next read. Decoding whole lines keeps
					// multi-byte UTF-8 characters intact.
					for (int i = 0; i < n; i++) {
						if (buffer[i] == '\n') {
							// trim also drops a trailing carriage return.
							handle(new String(line.toByteArray(), StandardCharsets.UTF_8).trim());
							line.reset();
						} else {
							line.write(buffer[i]);
						}
					}
				}
			} catch (IOException e) {
				Log.w(TAG, "connection to " + host + ":" + port + " ended: " + e);
			} finally {
				// The finally block runs on every exit, so connected is cleared and the field
				// freed whether the connect failed, the server closed or shutdown was called.
				connected = false;
				try {
					socket.close();
				} catch (IOException ignored) {
				}
				synchronized (CIMPushManager.class) {
					// Clears the field only if it still points at this thread, since stop may have
					// set it to null already and a later connect may have stored a new one.
					if (connection == this) {
						connection = null;
					}
				}
				// After shutdown neither a closed nor a failed broadcast is sent, so the receiver
				// schedules no reconnect.
				if (!closed) {
					broadcast(context, new Intent(end));
				}
			}
		}

		private void handle(String text) {
			// Empty lines are ignored, and so is anything read after shutdown.
			if (text.length() == 0 || closed) {
				return;
			}
			try {
				JSONObject json = JSON.parseObject(text);
				JSONObject m = json.getJSONObject("message");
				JSONObject r = json.getJSONObject("reply");
				// A line with a message object wins over one with a reply object; a line with
				// neither is dropped without a log.
				if (m != null) {
					Message message = new Message();
					message.setMid(m.getString("mid"));
					message.setType(m.getString("type"));
					message.setTitle(m.getString("title"));
					message.setContent(m.getString("content"));
					message.setSender(m.getString("sender"));
					message.setReceiver(m.getString("receiver"));
					message.setFile(m.getString("file"));
					message.setFileType(m.getString("fileType"));
					// getLongValue gives 0 when timestamp is missing.
					message.setTimestamp(m.getLongValue("timestamp"));
					broadcast(context, new Intent(ACTION_MESSAGE_RECEIVED).putExtra(EXTRA_MESSAGE, message));
				} else if (r != null) {
					ReplyBody reply = new ReplyBody();
					reply.setKey(r.getString("key"));
					reply.setCode(r.getString("code"));
					JSONObject data = r.getJSONObject("data");
					if (data != null) {
						for (String key : data.keySet()) {
							// Every value is stored as a string, so nested values arrive as their
							// JSON text.
							reply.getData().put(key, data.getString(key));
						}
					}
					broadcast(context, new Intent(ACTION_REPLY_RECEIVED).putExtra(EXTRA_REPLY_BODY, reply));
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "bad line from server: " + text, e);
			}
		}
	}
}
