/*
 * Drives whole push paths: each test starts its own StandInServer, signs in as han, binds the
 * app's push connection and waits for the bind reply. The server is driven through post, and extra
 * devices are played by raw sockets from bindRaw. The listener records each push the app handles
 * as type and sender, which awaitType waits on. Results are checked in the local tables, on the
 * server through its list APIs, and in rows rendered by the system message screen's adapter.
 * Teardown removes the listener, closes the push connection and raw sockets, stops the server and
 * releases the managers used.
 */
package com.galvanix.ichat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galvanix.cim.client.android.CIMListenerManager;
import com.galvanix.cim.client.android.CIMPushManager;
import com.galvanix.cim.client.android.OnCIMMessageListener;
import com.galvanix.cim.nio.mutual.Message;
import com.galvanix.cim.nio.mutual.ReplyBody;
import com.galvanix.ichat.MainLooper;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.BlackFriend;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.db.BlackFriendDBManager;
import com.galvanix.ichat.db.ConfigDBManager;
import com.galvanix.ichat.db.FriendDBManager;
import com.galvanix.ichat.db.GroupDBManager;
import com.galvanix.ichat.db.MessageDBManager;
import com.galvanix.ichat.message.parser.MessageParserFactory;
import com.galvanix.ichat.service.MessageNotifyService;
import com.galvanix.ichat.ui.HomeActivity;
import com.galvanix.ichat.ui.LoginAlertActivity;
import com.galvanix.ichat.ui.chat.FriendChatActivity;
import com.galvanix.ichat.ui.chat.SystemMessageActivity;
import com.galvanix.ichat.ui.contact.GroupDetailActivity;
import com.galvanix.ichat.util.ClientConfig;

import standin.server.StandInServer;

/** Pushes from the stand-in server reach the manifest's receiver, signed in as han (li for the messages tab), and run their path. */
@RunWith(RobolectricTestRunner.class)
public class MessageFlowTest {

	static StandInServer server;
	/**
	 * Holds each handled push as "type:sender", for example "0:li" for a chat from li or
	 * "104:system" for a dissolved group; tests wait on exact entries.
	 */
	final List<String> types = Collections.synchronizedList(new ArrayList<String>());
	final List<Socket> sockets = new ArrayList<Socket>();
	/**
	 * Set by any reply, so after the bind in signInAsHan it means the bind answer came back.
	 */
	boolean bound;
	Application app;
	final OnCIMMessageListener listener = new OnCIMMessageListener() {
		public void onMessageReceived(Message message) {
			types.add(message.getType() + ":" + message.getSender());
		}

		public void onReplyReceived(ReplyBody replyBody) {
			bound = true;
		}

		public void onNetworkChanged(NetworkInfo networkInfo) {
		}

		public void onConnectionStatus(boolean connected) {
		}
	};

	@Before
	public void signInAsHan() throws Exception {
		CIMListenerManager.getCIMListeners().clear(); // screens of earlier tests are never destroyed
		server = StandInServer.start(0, 0); // its own server: no push that an earlier test queued reaches this one
		app = RuntimeEnvironment.getApplication();
		ClientConfig.saveServerPath("http://127.0.0.1:" + server.httpPort());
		User han = new User();
		han.account = "han";
		han.name = "Han Mei";
		Global.setCurrentUser(han);
		CIMListenerManager.registerMessageListener(listener);
		CIMPushManager.init(app, "127.0.0.1", server.pushPort());
		CIMPushManager.bindAccount(app, "han");
		// Waiting for the bind answer ensures that pushes posted by the test go to a connection
		// already bound to han.
		MainLooper.await(() -> bound);
	}

	@After
	public void signOut() throws Exception {
		CIMListenerManager.removeMessageListener(listener);
		CIMPushManager.destory(app);
		for (Socket s : sockets) s.close();
		server.stop();
		// Releases the managers these tests touch so the next test's application gets new ones.
		MessageDBManager.destory();
		BlackFriendDBManager.destory();
		ConfigDBManager.destory();
		GroupDBManager.destory();
		FriendDBManager.destory();
	}

	/**
	 * Form arguments come in name-value pairs; values are URL-encoded, names are not, and a
	 * trailing & is left on. For example, post("group_disband", "groupId", "7", "founder", "li")
	 * sends groupId=7&founder=li& to /cgi/group_disband.api and returns the body decoded as UTF-8.
	 */
	static String post(String api, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) body.append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8")).append('&');
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + "/cgi/" + api + ".api").openConnection();
		// Writing to the output stream turns the request into a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Binds another push connection to the account, as a second device would. */
	Socket bindRaw(String account) throws Exception {
		Socket s = new Socket("127.0.0.1", server.pushPort());
		sockets.add(s);
		// A 10 s read timeout makes a pushedTo that never sees its text fail with a timeout
		// instead of blocking.
		s.setSoTimeout(10000);
		// Sends one JSON line with key client_bind; the account is inserted as is, so it must need
		// no JSON escaping.
		s.getOutputStream().write(("{\"key\":\"client_bind\",\"data\":{\"account\":\"" + account + "\"}}\n").getBytes(StandardCharsets.UTF_8));
		return s;
	}

	/** A fresh row of the system message list for the first message of the type. */
	static View row(ListView list, String type) {
		return row(list, type, null);
	}

	/** The row for the first message of the type, bound into the given row as the list reuses rows. */
	static View row(ListView list, String type, View reused) {
		// Walks adapter positions from 0 with no end condition of its own, so an item of the type
		// must exist. getView binds it into reused, or into a new row when reused is null.
		for (int i = 0;; i++)
			if (type.equals(((com.galvanix.ichat.bean.Message) list.getAdapter().getItem(i)).type)) return list.getAdapter().getView(i, reused, list);
	}

	/**
	 * Returns the content of the first stored system message of the type, or null; tests wait on
	 * it to see a handled request written back.
	 */
	static String stored(String type) {
		for (com.galvanix.ichat.bean.Message m : MessageDBManager.getManager().queryMessage("system"))
			if (m.type.equals(type)) return m.content;
		return null;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Reads what the server pushes to a second connection bound to the account until a line holds the text. */
	String pushedTo(String account, String text) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(bindRaw(account).getInputStream(), StandardCharsets.UTF_8));
		String line;
		// Skips every earlier pushed line; a push sent to the account before this connection bound
		// is still read here, because the server holds it until a bind.
		while (!(line = in.readLine()).contains(text)) {
		}
		return line;
	}

	/** The content of a friend request (100) from the user, saying hello, or of its acceptance (101) by the user. */
	static String content(String type, User from) {
		com.galvanix.ichat.bean.Message request = new com.galvanix.ichat.bean.Message();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("user", from);
		data.put("requestMsg", "hello");
		data.put("message", request);
		// The parser for the type writes the encoded JSON into the Message passed under "message",
		// which is read back below.
		MessageParserFactory.getFactory().getMessageParser(type).encodeContentToJson(data);
		return request.content;
	}

	void awaitType(String typeAndSender) {
		MainLooper.await(() -> types.contains(typeAndSender));
	}

	@Test
	public void chatMessageIsSavedAndHeardUnlessBlacklistedOrMuted() throws Exception {
		BlackFriend wang = new BlackFriend();
		wang.account = "wang";
		BlackFriendDBManager.getManager().saveFriend(wang);
		Group club = new Group();
		club.groupId = "10001";
		club.founder = "li";
		GroupDBManager.getManager().saveGroup(club);
		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
				new Intent().putExtra("group", club).putExtra("liaotian", true)).setup().get();
		detail.findViewById(R.id.shieldMessageCheckbox).performClick();
		// Three pushes: a chat from blacklisted wang, a chat in the group muted just above, and a
		// chat from li. li's is posted last, so once it has been handled the test expects nothing
		// else in types; the other two never reached the listener.
		post("message_send", "type", "0", "sender", "wang", "receiver", "han", "content", "blocked");
		post("message_send", "type", "1", "sender", "li", "receiver", "10001", "content", "muted");
		post("message_send", "type", "0", "sender", "li", "receiver", "han", "content", "hi");
		awaitType("0:li");
		assertEquals("[0:li]", types.toString());
		List<com.galvanix.ichat.bean.Message> saved = MessageDBManager.getManager().queryMessage("li");
		// The chat is expected to be stored with status 0.
		assertEquals("hi 0", saved.get(0).content + " " + saved.get(0).status);
		assertTrue(MessageDBManager.getManager().queryMessage("wang").isEmpty());
		assertTrue(MessageDBManager.getManager().queryMessage("10001").isEmpty());
	}

	@Test
	public void dissolvedGroupIsDeletedWithItsMessages() throws Exception {
		// The server returns the new group's id under data.groupId. A local copy of the group and
		// an old type 3 message from it are saved so their removal can be checked.
		String id = JSON.parseObject(post("group_addtemporary", "founder", "li", "name", "Trip", "accounts", "han"))
				.getJSONObject("data").getString("groupId");
		Group group = new Group();
		group.groupId = id;
		GroupDBManager.getManager().saveGroup(group);
		com.galvanix.ichat.bean.Message old = new com.galvanix.ichat.bean.Message();
		old.gid = "g1";
		old.type = "3";
		old.sender = id;
		old.receiver = "han";
		old.createTime = "1";
		MessageDBManager.getManager().saveMessage(old);
		post("group_disband", "groupId", id, "founder", "li");
		// A dissolved group reaches the app as a type 104 push from system.
		awaitType("104:system");
		assertNull(GroupDBManager.getManager().queryGroup(id));
		assertTrue(MessageDBManager.getManager().queryMessage(id).isEmpty());
		assertEquals("104", MessageDBManager.getManager().queryMessage("system").get(0).type);
	}

	@Test
	public void signInElsewhereOpensTheAlert() throws Exception {
		// A second bind of han, as from another device, is expected to bring a 999 push to the
		// app's connection.
		bindRaw("han");
		awaitType("999:system");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginAlertActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void agreeingToAFriendRequestMakesBothFriends() throws Exception {
		User wang = new User();
		wang.account = "wang";
		wang.name = "Wang Fang";
		// Posted without a sender, both arrive as system messages of types 100 and 101, built by
		// content from wang's user.
		post("message_send", "type", "100", "receiver", "han", "content", content("100", wang));
		post("message_send", "type", "101", "receiver", "han", "content", content("101", wang));
		awaitType("100:system");
		awaitType("101:system");

		SystemMessageActivity screen = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.messageListView);
		View row = row(list, "100");
		assertEquals("Wang Fang", text(row, R.id.name));
		// Agreeing completes later: the stored request gains "agree" when it does, and only then
		// is the row rebuilt.
		row.findViewById(R.id.handleButton).performClick();
		MainLooper.await(() -> stored("100").contains("agree"));

		row = row(list, "100");
		assertEquals(screen.getString(R.string.common_has_agree), text(row, R.id.result_show));
		assertEquals(View.GONE, row.findViewById(R.id.handleButton).getVisibility());
		// Each side is expected in the other's friend list on the server.
		assertTrue(post("friend_list", "account", "wang").contains("\"han\""));
		assertTrue(post("friend_list", "account", "han").contains("\"wang\""));
		// wang was never bound, so reading its pushes only after the acceptance relies on the
		// server keeping them until a bind.
		String answer = pushedTo("wang", "\"101\"");
		assertTrue(answer, answer.contains("Han Mei"));
		// an acceptance shown in a row that held a request hides the request text
		assertEquals(View.GONE, row(list, "101", row(list, "100")).findViewById(R.id.requestMsg).getVisibility());
	}

	@Test
	public void refusingAJoinRequestAnswersAndAgreeingAnInvitationJoins() throws Exception {
		String id = JSON.parseObject(post("group_create", "founder", "han", "name", "Hans")).getJSONObject("data").getString("groupId");
		User zhao = new User();
		zhao.account = "zhao";
		zhao.name = "Zhao Qiang";
		com.galvanix.ichat.bean.Message request = new com.galvanix.ichat.bean.Message();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("user", zhao);
		data.put("requestMsg", "let me in");
		data.put("groupId", id);
		data.put("groupName", "Hans");
		data.put("message", request);
		MessageParserFactory.getFactory().getMessageParser("102").encodeContentToJson(data);
		post("message_send", "type", "102", "receiver", "han", "content", request.content);
		// Invites han into group 10002 on the server, which reaches han as a 105 push.
		post("groupMember_invite", "groupId", "10002", "account", "wang", "accounts", "han");
		awaitType("102:system");
		awaitType("105:system");

		SystemMessageActivity screen = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.messageListView);
		View row = row(list, "102");
		// Joins the row's name, request text and content with spaces; the app builds the content
		// line from the requester's name and the group name.
		assertEquals("Zhao Qiang let me in Zhao Qiang申请加入群Hans",
				text(row, R.id.name) + " " + text(row, R.id.requestMsg) + " " + text(row, R.id.content));
		// Refusing needs no wait: the row's result text is expected right after the click.
		row.findViewById(R.id.cancleButton).performClick();
		assertEquals(screen.getString(R.string.common_has_refuse), text(row(list, "102"), R.id.result_show));
		// zhao is expected to receive a type 2 answer that names han's display name, and is not
		// added to the group.
		assertTrue(pushedTo("zhao", "\"type\":\"2\"").contains("Han Mei"));
		assertTrue(!post("groupMember_list", "groupId", id).contains("zhao"));

		row(list, "105").findViewById(R.id.handleButton).performClick();
		MainLooper.await(() -> stored("105").contains("agree"));
		assertTrue(post("groupMember_list", "groupId", "10002").contains("\"han\""));
	}

	@Test
	public void theMessagesTabListsEachConversationNewestFirstAndOpensIt() throws Exception {
		User li = new User();
		li.account = "li";
		// Switches the signed-in user to li and rebinds the push client, so the messages tab shows
		// li's conversations.
		Global.setCurrentUser(li);
		CIMPushManager.bindAccount(app, "li");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The home screen is expected to fill the local contacts from the server; waiting for han
		// and group 10001 lets the rows show their names.
		MainLooper.await(() -> FriendDBManager.getManager().queryFriend("han") != null && GroupDBManager.getManager().queryGroup("10001") != null);
		post("message_send", "type", "0", "sender", "han", "receiver", "li", "content", "hi");
		awaitType("0:han");
		post("message_send", "type", "1", "sender", "wang", "receiver", "10001", "content", "大家好");
		// A group chat posted as type 1 reaches the listener as type 3, with the group id as
		// sender.
		awaitType("3:10001");
		User zhao = new User();
		zhao.name = "Zhao Qiang";
		post("message_send", "type", "100", "receiver", "li", "content", content("100", zhao));
		awaitType("100:system");

		// Tab index 3 holds the conversation list read below.
		HomeActivity.mHost.setCurrentTab(3);
		ListView list = (ListView) home.findViewById(R.id.chatItemListView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.name) + ": " + text(row, R.id.content) + (row.findViewById(R.id.unread).getVisibility() == View.VISIBLE ? " (" + text(row, R.id.unread) + ")" : ""));
		}
		// Newest first: the system request, then the group chat, then han's chat, each with 1
		// unread.
		assertEquals("[系统消息: Zhao Qiang请求添加你为好友\n验证信息：hello (1), Study Group: Wang Fang：大家好 (1), Han Mei: hi (1)]", rows.toString());
		// Position 2 is han's conversation; the chat screen is expected to receive the id and the
		// friend's name.
		list.performItemClick(null, 2, 0);
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(FriendChatActivity.class.getName() + " han Han Mei",
				chat.getComponent().getClassName() + " " + chat.getStringExtra("othersId") + " " + chat.getStringExtra("othersName"));
		list.performItemClick(null, 0, 0);
		// Position 0 opens the system message screen, built here from the intent the home screen
		// started.
		SystemMessageActivity screen = Robolectric.buildActivity(SystemMessageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("Zhao Qiang", text(row((ListView) screen.findViewById(R.id.messageListView), "100"), R.id.name));
	}

	@Test
	public void inTheBackgroundOnlyTypesWithAParserNotifyAndAllList() throws Exception {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = app.getPackageName();
		// A cached-importance process for the package makes the app count as being in the
		// background.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		post("message_send", "type", "2", "receiver", "han", "content", "notice");
		post("message_send", "type", "0", "sender", "li", "receiver", "han", "content", "hi");
		// Binding zhao elsewhere brings the app a 901 push from system.
		bindRaw("zhao");
		awaitType("2:system");
		awaitType("0:li");
		awaitType("901:system");
		// Each service start recorded on the application is run through create and one start
		// command, which is where the notifications are posted.
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			Robolectric.buildService(MessageNotifyService.class, service).create().startCommand(0, 1);
		}
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Three pushes but only two notifications: the notice and li's chat, with none for 901.
		assertEquals(2, shown.size());
		Notification notice = "notice".equals(shown.get(0).extras.getString(Notification.EXTRA_TEXT)) ? shown.get(0) : shown.get(1);
		assertEquals(SystemMessageActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		// indexOf(notice) ^ 1 picks the other notification: 0 gives 1, and 1 gives 0.
		Intent chat = shadowOf(shown.get(shown.indexOf(notice) ^ 1).contentIntent).getSavedIntent();
		assertEquals(FriendChatActivity.class.getName() + " li", chat.getComponent().getClassName() + " " + chat.getStringExtra("othersId"));

		SystemMessageActivity screen = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.messageListView);
		// The list is expected to hold three items; only the first two are rendered, with no
		// assertion on their content.
		assertEquals(2 + 1, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) list.getAdapter().getView(i, null, list);
	}
}
