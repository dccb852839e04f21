/*
 * Robolectric tests that drive the chat screens and the group and user screens that lead to them,
 * against a StandInServer started for each test, whose HTTP and push ports the helpers read back.
 * One process plays every account: listenAs binds an account to the push connection and collects
 * what reaches it in pushed, then login switches Global's current user so the receiving side can
 * open its own chat and be handed the captured message through deliver. setUp and tearDown keep a
 * strict order: static database managers closed first, the server started before ClientConfig
 * points at it, and the push connection torn down before its listeners are cleared and the server
 * stops. Most results arrive asynchronously, so tests wait on a message's status or a screen state
 * through MainLooper.await rather than asserting at once.
 */
package com.galvanix.ichat.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvanix.cim.client.android.CIMEnventListenerReceiver;
import com.galvanix.cim.client.android.CIMListenerManager;
import com.galvanix.cim.client.android.CIMPushManager;
import com.galvanix.cim.client.android.OnCIMMessageListener;
import com.galvanix.cim.nio.mutual.ReplyBody;
import com.galvanix.ichat.MainLooper;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.db.BlackFriendDBManager;
import com.galvanix.ichat.db.FriendDBManager;
import com.galvanix.ichat.db.GroupDBManager;
import com.galvanix.ichat.db.GroupMemberDBManager;
import com.galvanix.ichat.db.MessageDBManager;
import com.galvanix.ichat.util.ClientConfig;
import com.galvanix.ichat.ui.contact.AllyRequestActivity;
import com.galvanix.ichat.ui.contact.GroupDetailActivity;
import com.galvanix.ichat.ui.contact.GroupMemberListActivity;
import com.galvanix.ichat.ui.contact.InviteGroupMemberActivity;
import com.galvanix.ichat.ui.contact.UpdateGroupActivity;
import com.galvanix.ichat.ui.contact.UserDetailTwoActivity;
import com.galvanix.ichat.util.MessageUtil;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	StandInServer server;
	/**
	 * Filled by the receiver registered in listenAs, in arrival order; JUnit makes a new instance
	 * per test, so it starts empty each time.
	 */
	final List<com.galvanix.cim.nio.mutual.Message> pushed = new ArrayList<com.galvanix.cim.nio.mutual.Message>();
	Application app;

	@Before
	public void setUp() throws Exception {
		// Runs before anything opens a manager, so no database from the previous test's
		// application is reused.
		closeDatabases();
		// Each test gets its own server, so accounts, groups and files created by one test never
		// leak into the next.
		server = StandInServer.start(0, 0);
		app = RuntimeEnvironment.getApplication();
		// One process plays both accounts here, so deliver() does the receiver's part for the open account only.
		for (android.content.BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(CIMPushManager.ACTION_MESSAGE_RECEIVED))) {
			// Only that receiver is removed; the others registered for the action stay.
			if (r instanceof com.galvanix.ichat.receiver.CustomCIMMessageReceiver) {
				app.unregisterReceiver(r);
			}
		}
		// Tests that break the path on purpose restore it from server.httpPort(), so this value is
		// the one the app must use.
		ClientConfig.saveServerPath("http://127.0.0.1:" + server.httpPort());
		ClientConfig.saveServerIp("127.0.0.1");
		// Every test starts as li; tests acting as another account call login again.
		login("li", "Li Lei");
	}

	@After
	public void tearDown() {
		// The push connection goes first, so nothing pushed during teardown reaches listeners that
		// are about to be cleared.
		CIMPushManager.destory(app);
		// The listener list is reached statically, so screens of this test would otherwise still
		// be told of messages in the next one.
		CIMListenerManager.getCIMListeners().clear();
		closeDatabases();
		server.stop();
	}

	/** The managers are static: a database left open by an earlier test would outlive its app. */
	static void closeDatabases() {
		MessageDBManager.destory();
		FriendDBManager.destory();
		GroupDBManager.destory();
		BlackFriendDBManager.destory();
		GroupMemberDBManager.destory();
	}

	/**
	 * Changes only the local current user, with no server call; the icon key is derived from the
	 * account, "li" giving "UI_li".
	 */
	static void login(String account, String name) {
		User user = new User();
		user.account = account;
		user.name = name;
		user.icon = "UI_" + account;
		Global.setCurrentUser(user);
	}

	/** Binds account to the push connection; what the server pushes to it lands in pushed. */
	void listenAs(String account) {
		IntentFilter filter = new IntentFilter(CIMPushManager.ACTION_MESSAGE_RECEIVED);
		filter.addAction(CIMPushManager.ACTION_REPLY_RECEIVED);
		filter.addAction(CIMPushManager.ACTION_CONNECTION_SUCCESS);
		// A one-element array, because the anonymous receiver can only write to an effectively
		// final variable.
		final boolean[] bound = new boolean[1];
		app.registerReceiver(new CIMEnventListenerReceiver() {
			public void onMessageReceived(com.galvanix.cim.nio.mutual.Message m) {
				pushed.add(m);
			}

			public void onReplyReceived(ReplyBody r) {
				// Any reply counts as the bind's answer, since the bind is the only request made
				// on this connection.
				bound[0] = true;
			}

			public void onNetworkChanged(NetworkInfo i) {
			}

			public void onConnectionStatus(boolean ok) {
			}
		}, filter);
		// init must come before bindAccount, which needs the connection it opens.
		CIMPushManager.init(app, "127.0.0.1", server.pushPort());
		CIMPushManager.bindAccount(app, account);
		// Blocks until the bind was answered, so whatever the test sends afterwards is pushed to
		// the bound account.
		MainLooper.await(() -> bound[0]);
	}

	/** The pushed message of this type whose content holds the text, once it arrived. */
	com.galvanix.cim.nio.mutual.Message pushed(String type, String text) {
		// Type must match exactly while the text only needs to be contained, so a content wrapped
		// in JSON still matches.
		java.util.function.Predicate<com.galvanix.cim.nio.mutual.Message> p = m -> m.getType().equals(type) && m.getContent().contains(text);
		MainLooper.await(() -> pushed.stream().anyMatch(p));
		// The await above guarantees a match exists, so get() returns the first one to arrive.
		return pushed.stream().filter(p).findFirst().get();
	}

	/** What the push receiver does for a chat message: store it, then tell the listeners. */
	static void deliver(com.galvanix.cim.nio.mutual.Message m) {
		// Stored before any listener is told, so a listener that reads the store finds the message
		// there.
		MessageDBManager.getManager().saveMessage(MessageUtil.transform(m));
		// Iterates a copy, so a listener that adds or removes listeners while it runs does not
		// disturb the loop.
		for (OnCIMMessageListener l : new ArrayList<OnCIMMessageListener>(CIMListenerManager.getCIMListeners())) {
			l.onMessageReceived(m);
		}
	}

	/**
	 * setup() takes the activity through create, start and resume; the controller is returned so a
	 * test can pause or resume the screen later.
	 */
	static <T extends Activity> ActivityController<T> chat(Class<T> type, String othersId, String othersName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra("othersId", othersId);
		intent.putExtra("othersName", othersName);
		return Robolectric.buildActivity(type, intent).setup();
	}

	static void send(FriendChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.messageEditText)).setText(text);
		// The send completes asynchronously; callers wait on the sent message's status instead of
		// on the click.
		chat.findViewById(R.id.sendButton).performClick();
	}

	/** The row on screen whose view with the id shows the text. */
	static View row(Activity a, int id, String text) {
		// Runs pending main-thread work first, so a row added by a just-finished send or delivery
		// has been laid out.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.chat_list);
		// Only rows currently attached to the list are searched, so a message scrolled out of view
		// is not found and null comes back.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static Group group(String id, String founder) {
		Group g = new Group();
		g.groupId = id;
		g.name = "Group " + id;
		g.founder = founder;
		// Stored locally only; the server knows a group only when its own data already holds that
		// id.
		GroupDBManager.getManager().saveGroup(g);
		return g;
	}

	static Friend friend(String account, String name) {
		Friend f = new Friend();
		f.account = account;
		f.name = name;
		return f;
	}

	/**
	 * The content equals the gid, so paging tests can tell messages apart by content, for example
	 * saved("m3", ..., 1003) giving content "m3".
	 */
	static Message saved(String gid, String sender, String receiver, long time) {
		Message m = new Message();
		m.gid = gid;
		m.sender = sender;
		m.receiver = receiver;
		m.type = "0";
		m.fileType = "0";
		m.content = gid;
		m.createTime = String.valueOf(time);
		m.status = "1";
		MessageDBManager.getManager().saveMessage(m);
		return m;
	}

	Intent broadcast(String action) {
		// Holds every broadcast sent in this test, and the first one with the action is returned.
		List<Intent> all = shadowOf(app).getBroadcastIntents();
		for (Intent i : all) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	static <T extends Activity> T open(Class<T> type, String key, java.io.Serializable value, boolean liaotian) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value).putExtra("liaotian", liaotian);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
	}

	/**
	 * Sends as li while han is bound, then replays the captured push on han's side and checks the
	 * row, the sender's name and the stored status.
	 */
	@Test
	public void aTextSentShowsInTheOtherAccountsOpenChat() {
		listenAs("han");
		FriendChatActivity li = chat(FriendChatActivity.class, "han", "Han Mei").pause().get();
		send(li, "你好 [微笑]");
		Message sent = li.messageList.get(0);
		// Status "1" is what a finished send leaves on the message object the activity holds.
		MainLooper.await(() -> "1".equals(sent.status));
		// An empty input box shows that the send cleared it.
		assertEquals("", ((EditText) li.findViewById(R.id.messageEditText)).getText().toString());
		assertEquals("1", MessageDBManager.getManager().queryMessageById(sent.gid).status);
		com.galvanix.cim.nio.mutual.Message m = pushed("0", "你好");

		MessageDBManager.getManager().deleteBySender("han");
		login("han", "Han Mei");
		Friend friend = new Friend();
		friend.account = "li";
		friend.name = "Li Lei";
		FriendDBManager.getManager().saveFriends(java.util.Arrays.asList(friend));
		// Han's chat is open before the message arrives, so the row must come from the listener
		// call in deliver, not from the first load.
		FriendChatActivity han = chat(FriendChatActivity.class, "li", "Li Lei").get();
		deliver(m);
		View row = row(han, R.id.my_text, "你好 [微笑]");
		assertNotNull(row);
		assertEquals("Li Lei", ((TextView) row.findViewById(R.id.myName)).getText().toString());
		assertEquals("1", MessageDBManager.getManager().queryMessageById(m.getMid()).status);
	}

	/**
	 * Port 1 on loopback takes no request, so the send fails and must be retried by hand.
	 */
	@Test
	public void aFailedSendShowsItsRetryAndResends() {
		FriendChatActivity li = chat(FriendChatActivity.class, "han", "Han Mei").get();
		ClientConfig.saveServerPath("http://127.0.0.1:1");
		send(li, "lost?");
		Message sent = li.messageList.get(0);
		// "-3" is the status the activity leaves after this failed send; the test waits for it
		// rather than for any other status.
		MainLooper.await(() -> "-3".equals(sent.status));
		View retry = row(li, R.id.my_text, "lost?").findViewById(R.id.erricon);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals("-3", MessageDBManager.getManager().queryMessageById(sent.gid).status);

		ClientConfig.saveServerPath("http://127.0.0.1:" + server.httpPort());
		// The retry reuses the same Message object, so the await below watches the very message
		// that failed.
		retry.performClick();
		MainLooper.await(() -> "1".equals(sent.status));
		// The same retry view turns GONE, so the row was updated in place after the resend.
		assertEquals(View.GONE, retry.getVisibility());
		assertEquals("lost?", MessageDBManager.getManager().queryMessageById(sent.gid).content);
	}

	@Test
	public void aPictureAndAFileGoUpAndTheirMessagesShow() throws Exception {
		FriendChatActivity li = chat(FriendChatActivity.class, "han", "Han Mei").get();
		File png = new File(app.getCacheDir(), "photo.png");
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		// Request code 2 carries a picked picture back to the chat, as if from the gallery.
		li.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Message picture = li.messageList.get(0);
		MainLooper.await(() -> "1".equals(picture.status));
		assertEquals("1", picture.fileType);
		// The picture's file field holds two comma-separated keys, and both must be on the server.
		for (String key : picture.file.split(",")) {
			assertEquals(200, status(key));
		}
		assertEquals(2, picture.file.split(",").length);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, ((ViewGroup) li.findViewById(R.id.chat_list)).getChildAt(1).findViewById(R.id.my_image_layout).getVisibility());

		File doc = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		Files.write(doc.toPath(), "exam notes".getBytes("UTF-8"));
		ActivityController<FileChooseActivity> picker = Robolectric.buildActivity(FileChooseActivity.class).setup();
		ListView files = (ListView) picker.get().findViewById(R.id.fileListView);
		int at = -1;
		for (int i = 0; i < files.getCount(); i++) {
			// Keeps the last index whose name matches; -1 remains only if the file is not listed.
			at = ((File) files.getItemAtPosition(i)).getName().equals("notes.txt") ? i : at;
		}
		files.performItemClick(null, at, 0);
		// Picking a file finishes the picker, and its result intent is then handed to the chat
		// with request code 3.
		assertTrue(picker.get().isFinishing());
		li.onActivityResult(3, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
		Message file = li.messageList.get(1);
		MainLooper.await(() -> "1".equals(file.status));
		assertEquals("3", file.fileType);
		assertEquals(200, status(file.file));
		assertNotNull(row(li, R.id.fileName, "notes.txt"));

		// The receiving side has no local copy: the viewer downloads it, then opens it.
		new File(Constant.CACHE_DIR, file.file).delete();
		Intent view = new Intent(app, FileViewerActivity.class).putExtra("message", file);
		FileViewerActivity viewer = Robolectric.buildActivity(FileViewerActivity.class, view).setup().get();
		// Downloading is asynchronous, so the test waits for the viewer to start an activity
		// before taking the intent.
		MainLooper.await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
		Intent open = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		// The opened file holds the uploaded bytes, proving the viewer fetched the server copy
		// after the local one was deleted.
		assertEquals("exam notes", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void aCameraPhotoIsDecodedToAtMost640By750PixelsBeforeItIsSent() throws Exception {
		FriendChatActivity li = chat(FriendChatActivity.class, "han", "Han Mei").get();
		// what the camera button and the camera do: a file named in the cache, then the photo in it
		li.customInputPanelView.photoFile = new File(Constant.CACHE_DIR, "camera.png");
		Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(li.customInputPanelView.photoFile));
		// Request code 1 with no data: the chat reads the photo from the file the input panel
		// named.
		li.onActivityResult(1, Activity.RESULT_OK, null);
		// The photo is 1000 by 600; 1000 is wider than 640, and the width sent is 500, half of it.
		assertEquals(500, com.alibaba.fastjson.JSON.parseObject(li.messageList.get(0).content).getIntValue("ow"));
	}

	int status(String key) throws Exception {
		// A plain GET on the server's file URL plus the key; any exception reaches the caller.
		return ((HttpURLConnection) new URL(ClientConfig.getServerFileUrl() + key).openConnection()).getResponseCode();
	}

	@Test
	public void rowsKeepToTheirMessageWhenTheListReusesOrDropsThem() {
		// Twenty stored messages, m0 to m19, fill the chat's first page.
		for (int i = 0; i < 20; i++) {
			saved("m" + i, "li", "han", 1000 + i);
		}
		FriendChatActivity li = chat(FriendChatActivity.class, "han", "Han Mei").get();
		Message picture = saved("p", "li", "han", 1020);
		picture.fileType = "1";
		picture.content = "{\"thumbnail\":\"t\",\"image\":\"i\",\"tw\":300,\"th\":200}";
		// Added to the list only, so the adapter sees 21 rows while the store is not reloaded.
		li.messageList.add(picture);
		// a row that showed the picture, reused for a text: a tap on the text opens no picture
		View row = li.adapter.getView(20, null, li.chatListView);
		// Row 20 was built as a picture row and is passed back as convertView for text m0, so a
		// click on its balloon must not act on the old picture.
		li.adapter.getView(0, row, li.chatListView).findViewById(R.id.my_chat_balloon).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		// a sent row scrolled to, then off, so that the list drops it before its result comes
		send(li, "later");
		// Index 21: after the 20 stored texts and the picture added above.
		Message sent = li.messageList.get(21);
		li.chatListView.setSelection(li.chatListView.getCount() - 1);
		layout(li.chatListView);
		li.chatListView.setSelection(0);
		layout(li.chatListView);
		// The send finishes after its row has been recycled away; the status still has to reach
		// the message.
		MainLooper.await(() -> "1".equals(sent.status));
	}

	/** Lays the list out at once, as the next frame would. */
	static void layout(View list) {
		// Measures with the list's current size, so the layout that follows fills rows for the new
		// selection at once.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	@Test
	public void olderHistoryPagesInWhenPulledDownAtTheTop() {
		for (int i = 0; i < 25; i++) {
			// 25 messages alternating between li and han, m0 at time 1000 to m24 at 1024.
			saved("m" + i, i % 2 == 0 ? "li" : "han", i % 2 == 0 ? "han" : "li", 1000 + i);
		}
		FriendChatActivity li = chat(FriendChatActivity.class, "han", "Han Mei").get();
		assertEquals(20, li.messageList.size());
		// The first page holds the 20 newest, m5 to m24, oldest first.
		assertEquals("m5", li.messageList.get(0).content);
		pull(li);
		// The pull loads the remaining 5, m0 to m4, in front, and the page count goes to 2.
		assertEquals(25, li.messageList.size());
		assertEquals("m0", li.messageList.get(0).content);
		assertEquals(2, li.currentPage);
		pull(li);
		// A further pull finds nothing older, and neither the list nor currentPage changes.
		assertEquals(25, li.messageList.size());
		assertEquals(2, li.currentPage);
	}

	static void pull(FriendChatActivity chat) {
		chat.chatListView.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// Down near the top, then a 190-pixel drag downward within 60 ms, then up at the dragged
		// point.
		chat.chatListView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		chat.chatListView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		chat.chatListView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 200, 0));
	}

	@Test
	public void aGroupMessageReachesAnotherMembersGroupChat() {
		listenAs("han");
		group("10001", "li");
		GroupChatActivity li = chat(GroupChatActivity.class, "10001", "Study Group").pause().get();
		send(li, "大家好");
		MainLooper.await(() -> "1".equals(li.messageList.get(0).status));
		// A group message is stored as type "1" locally, while the push han receives is type "3".
		assertEquals("1", li.messageList.get(0).type);
		com.galvanix.cim.nio.mutual.Message m = pushed("3", "大家好");

		MessageDBManager.getManager().deleteBySender("10001");
		login("han", "Han Mei");
		ActivityController<GroupChatActivity> hanChat = chat(GroupChatActivity.class, "10001", "Study Group");
		GroupChatActivity han = hanChat.get();
		deliver(m);
		View row = row(han, R.id.my_text, "大家好");
		assertNotNull(row);
		assertEquals("Li Lei", ((TextView) row.findViewById(R.id.myName)).getText().toString());

		GroupDBManager.getManager().deleteGroup("10001");
		// With the group gone from the store, resuming the chat closes it.
		hanChat.pause().resume();
		assertTrue(han.isFinishing());
	}

	@Test
	public void blacklistingDropsTheChatTillTheUserIsTakenOff() {
		login("han", "Han Mei");
		Message old = saved("b1", "li", "han", 1);
		// Han opens li's detail with liaotian true; the chat button then offers to blacklist
		// instead of to chat.
		UserDetailTwoActivity detail = open(UserDetailTwoActivity.class, "user", friend("li", "Li Lei"), true);
		TextView button = (TextView) detail.findViewById(R.id.chatButton);
		assertEquals(app.getString(R.string.jiaruheimingdan), button.getText().toString());
		button.performClick();
		confirm();
		MainLooper.await(detail::isFinishing);
		assertNotNull(BlackFriendDBManager.getManager().queryFriend("li"));
		// Blacklisting deletes the stored conversation with li, as the missing old message shows.
		assertNull(MessageDBManager.getManager().queryMessageById(old.gid));
		assertEquals("li", broadcast("com.galvanix.cim.DELETE_APPEND").getStringExtra("sender"));
		assertEquals("0", broadcast("com.galvanix.cim.DELETE_APPEND").getStringExtra("type"));

		login("li", "Li Lei");
		FriendChatActivity li = chat(FriendChatActivity.class, "han", "Han Mei").get();
		// The blacklist is kept on the server, so li's chat with han shows the tishi notice.
		MainLooper.await(() -> li.findViewById(R.id.tishi).getVisibility() == View.VISIBLE);

		login("han", "Han Mei");
		UserDetailTwoActivity again = open(UserDetailTwoActivity.class, "user", friend("li", "Li Lei"), false);
		// With liaotian false and li blacklisted, the chat button is hidden and the
		// remove-from-blacklist button is offered.
		assertEquals(View.GONE, again.findViewById(R.id.chatButton).getVisibility());
		again.findViewById(R.id.blackfriendButton).performClick();
		MainLooper.await(() -> BlackFriendDBManager.getManager().queryFriend("li") == null);
		// Once the blacklist entry is gone locally, the two buttons swap back.
		assertEquals(View.VISIBLE, again.findViewById(R.id.chatButton).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.blackfriendButton).getVisibility());
	}

	@Test
	public void aFriendRequestFromTheDetailOfAUserNotInTheFriendListReachesThemAsA100() {
		FriendDBManager.getManager().saveFriends(java.util.Collections.singletonList(friend("han", "Han Mei")));
		open(UserDetailTwoActivity.class, "user", friend("han", "Han Mei"), false).findViewById(R.id.title_set).performClick();
		// Han is already a friend, so the menu has no view with id 2 for a friend request.
		assertNull(ShadowDialog.getLatestDialog().findViewById(2));

		listenAs("zhao");
		UserDetailTwoActivity detail = open(UserDetailTwoActivity.class, "user", friend("zhao", "Zhao Qiang"), false);
		detail.findViewById(R.id.title_set).performClick();
		// Zhao is not a friend, so id 2 is there; its click starts the request screen, built from
		// that started intent.
		ShadowDialog.getLatestDialog().findViewById(2).performClick();
		AllyRequestActivity request = Robolectric.buildActivity(AllyRequestActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		((EditText) request.findViewById(R.id.token)).setText("hello");
		request.findViewById(R.id.title_right).performClick();
		// The request reaches zhao as type "100" and names the sender, li, by display name.
		assertTrue(pushed("100", "hello").getContent().contains("Li Lei"));
	}

	@Test
	public void dissolvingAGroupRemovesItForItsMembers() {
		listenAs("han");
		// An old message whose sender is the group id, removed when the group is dissolved.
		Message old = saved("g1", "10001", "li", 1);
		GroupDetailActivity detail = open(GroupDetailActivity.class, "group", group("10001", "li"), false);
		detail.findViewById(R.id.title_set).performClick();
		// Item 1 of the title menu, then confirm in the dialog it opens.
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		confirm();
		MainLooper.await(detail::isFinishing);
		assertNull(GroupDBManager.getManager().queryGroup("10001"));
		assertNull(MessageDBManager.getManager().queryMessageById(old.gid));
		assertEquals("10001", broadcast("com.galvanix.cim.DELETE_APPEND").getStringExtra("sender"));
		// The other member receives a system push naming the group id.
		assertEquals("system", pushed("104", "10001").getSender());
	}

	@Test
	public void theFounderRenamesTheGroupAndItsPickedIconGoesUp() throws Exception {
		UpdateGroupActivity edit = open(UpdateGroupActivity.class, "group", group("10001", "li"), false);
		edit.findViewById(R.id.iconSwitch).performClick();
		// The icon button starts a pick for result, and the picked file is returned on that same
		// intent.
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		File png = new File(Constant.CACHE_DIR, "picked.png");
		// A drawable from the app's resources serves as the picked image, copied into the cache
		// directory.
		try (java.io.InputStream in = edit.getResources().openRawResource(R.drawable.grouphead_normal)) {
			Files.copy(in, png.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		((EditText) edit.findViewById(R.id.name)).setText("Exam Crew");
		edit.findViewById(R.id.title_right).performClick();
		MainLooper.await(edit::isFinishing);
		assertEquals("Exam Crew", GroupDBManager.getManager().queryGroup("10001").name);
		// The upload can finish after the screen closes, so the icon key GI_10001 is polled until
		// the server has it.
		MainLooper.await(() -> {
			try {
				return status("GI_10001") == 200;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void anEditTheServerRefusesLeavesTheScreenUsable() {
		UpdateGroupActivity edit = open(UpdateGroupActivity.class, "group", group("10009", "li"), false); // unknown there
		edit.findViewById(R.id.title_right).performClick();
		// A progress dialog shows while the request runs; it closes after the refusal and the
		// screen stays open.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		MainLooper.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(!edit.isFinishing());
	}

	@Test
	public void membersComeFromTheServerAndOnlyFriendsNotInCanBeInvited() {
		// Li's pushes are collected while wang, the founder, acts.
		listenAs("li");
		login("wang", "Wang Fang");
		Group club = group("10002", "wang");
		GroupMemberListActivity members = open(GroupMemberListActivity.class, "group", club, false);
		ListView list = (ListView) members.findViewById(R.id.memberListView);
		// The member list is loaded from the server, which knows two members of 10002.
		MainLooper.await(() -> list.getCount() == 2);
		assertEquals(2, GroupMemberDBManager.getManager().queryMemberList("10002").size());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent user = shadowOf(members).getNextStartedActivity();
		// Row 1 is zhao, and a tap opens his detail with the Friend as extra "user".
		assertEquals("zhao", ((Friend) user.getSerializableExtra("user")).account);

		FriendDBManager.getManager().saveFriends(java.util.Arrays.asList(friend("li", "Li Lei"), friend("zhao", "Zhao Qiang")));
		InviteGroupMemberActivity invite = open(InviteGroupMemberActivity.class, "group", club, false);
		ListView friends = (ListView) invite.findViewById(R.id.memberListView);
		// Of li and zhao, zhao is already a member, so only li is offered.
		MainLooper.await(() -> friends.getCount() == 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Li Lei", ((TextView) friends.getChildAt(0).findViewById(R.id.name)).getText().toString());
		friends.getChildAt(0).findViewById(R.id.checkbox).performClick();
		assertEquals(app.getString(R.string.label_group_invite_count, 1),
				((TextView) invite.findViewById(R.id.title_right_text)).getText().toString());
		invite.findViewById(R.id.title_right).performClick();
		MainLooper.await(invite::isFinishing);
		// Li receives a system push naming the group after the invite.
		assertEquals("system", pushed("105", "10002").getSender());
	}
}
