/*
 * Checks the push client against a StandInServer: a receiver registered on the Robolectric
 * application collects message and reply broadcasts and counts successful connections. The server
 * is started once for the class; each test points ClientConfig at it and signs in as han, and the
 * push manager is torn down after each test. One test binds over the push port and sends a chat
 * over HTTP, expecting it back as a broadcast; the other checks that MessageUtil copies every push
 * field into both stored beans.
 */
package com.galvanix.cim;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.IntentFilter;
import android.net.NetworkInfo;

import com.galvanix.cim.client.android.CIMEnventListenerReceiver;
import com.galvanix.cim.client.android.CIMPushManager;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.cim.nio.mutual.Message;
import com.galvanix.cim.nio.mutual.ReplyBody;
import com.galvanix.ichat.MainLooper;
import com.galvanix.ichat.app.URLConstant;
import com.galvanix.ichat.util.ClientConfig;
import com.galvanix.ichat.util.MessageUtil;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Shared by all tests of the class; started before the first and stopped after the last.
	 */
	static StandInServer server;

	final List<Message> messages = new ArrayList<Message>();
	final List<ReplyBody> replies = new ArrayList<ReplyBody>();
	/**
	 * Counts only callbacks with ok true, so a failed attempt leaves it unchanged.
	 */
	int connected;
	Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 for both listeners lets the system pick free ports; the tests read them back
		// through httpPort and pushPort.
		server = StandInServer.start(0, 0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void listen() {
		app = RuntimeEnvironment.getApplication();
		// HTTP requests made through the app, such as the message send below, go to this server.
		ClientConfig.saveServerPath("http://127.0.0.1:" + server.httpPort());
		// The manifest's receiver handles the same pushes, and a push reaches a signed-in account only.
		com.galvanix.ichat.bean.User han = new com.galvanix.ichat.bean.User();
		han.account = "han";
		com.galvanix.ichat.app.Global.setCurrentUser(han);
		IntentFilter filter = new IntentFilter();
		filter.addAction(CIMPushManager.ACTION_MESSAGE_RECEIVED);
		filter.addAction(CIMPushManager.ACTION_REPLY_RECEIVED);
		filter.addAction(CIMPushManager.ACTION_CONNECTION_SUCCESS);
		app.registerReceiver(new CIMEnventListenerReceiver() {
			public void onMessageReceived(Message message) {
				messages.add(message);
			}

			public void onReplyReceived(ReplyBody replyBody) {
				replies.add(replyBody);
			}

			public void onNetworkChanged(NetworkInfo networkInfo) {
			}

			public void onConnectionStatus(boolean ok) {
				connected += ok ? 1 : 0;
			}
		}, filter);
	}

	@After
	public void disconnect() {
		CIMPushManager.destory(app);
	}

	@Test
	public void boundClientGetsTheReplyAndMessagesSentOverHttp() throws Exception {
		CIMPushManager.init(app, "127.0.0.1", server.pushPort());
		// The repeated init is checked by the later assertions that connected is 1: two inits must
		// still give one successful connection.
		CIMPushManager.init(app, "127.0.0.1", server.pushPort());
		CIMPushManager.bindAccount(app, "han");
		// The bind answer arrives as a reply broadcast; await keeps running the main looper until
		// it has been collected.
		MainLooper.await(() -> !replies.isEmpty());
		assertEquals(CIMConstant.RequestKey.CLIENT_BIND, replies.get(0).getKey());
		assertEquals(CIMConstant.ReturnCode.CODE_200, replies.get(0).getCode());
		assertEquals(1, connected);

		HashMap<String, Object> form = new HashMap<String, Object>();
		form.put("sender", "li");
		form.put("receiver", "han");
		form.put("type", "0");
		form.put("fileType", "0");
		form.put("content", "你好");
		com.galvanix.ichat.network.HttpAPIRequester.execute(form, new URLConstant().MESSAGE_SEND_URL);
		MainLooper.await(() -> !messages.isEmpty());
		Message m = messages.get(0);
		assertEquals("li", m.getSender());
		assertEquals("han", m.getReceiver());
		assertEquals("0", m.getType());
		assertEquals("你好", m.getContent());
		assertEquals(1, connected);
	}

	@Test
	public void transformMapsEveryField() {
		Message m = new Message();
		m.setMid("9");
		m.setType("1");
		m.setTitle("t");
		m.setContent("c");
		m.setSender("s");
		m.setReceiver("r");
		m.setFile("f");
		m.setFileType("2");
		m.setTimestamp(1700000000123L);
		com.galvanix.ichat.bean.Message b = MessageUtil.transform(m);
		// Every field must be a String for String.join; the long timestamp is expected as its
		// decimal digits in createTime, and status as 0 although the source never set one.
		assertEquals("9|1|t|c|s|r|f|2|1700000000123|0", String.join("|", b.gid, b.type, b.title, b.content, b.sender,
				b.receiver, b.file, b.fileType, b.createTime, b.status));
		com.galvanix.ichat.bean.Notice n = MessageUtil.transformNotice(m);
		assertEquals("9|1|t|c|s|r|f|2|1700000000123|0", String.join("|", n.gid, n.type, n.title, n.content, n.sender,
				n.receiver, n.file, n.fileType, n.createTime, n.status));
	}
}
