/*
 * Drives the HTTP request layer against a local StandInServer over real sockets under Robolectric.
 * One server serves the whole class. Each test first points ClientConfig at that server's port,
 * and every database manager is destroyed after each test. The nested Call records every callback
 * of one HttpAPIRequester run, waits with MainLooper.await until success or failure arrives, and
 * checks that the final callback ran on the main thread. The tests cover login and register result
 * codes, paging, agency row conversion, sending a message with a file upload, contact syncing and
 * an unreachable server.
 */
package com.galvanix.ichat.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.ichat.MainLooper;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.URLConstant;
import com.galvanix.ichat.bean.Agency;
import com.galvanix.ichat.bean.Article;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.db.BlackFriendDBManager;
import com.galvanix.ichat.db.FriendDBManager;
import com.galvanix.ichat.db.GroupDBManager;
import com.galvanix.ichat.db.MessageDBManager;
import com.galvanix.ichat.db.OrganizationDBManager;
import com.galvanix.ichat.util.ClientConfig;
import com.galvanix.ichat.util.HttpUtil;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	/**
	 * Shared by every test in the class; startServer creates it once before the first test and
	 * stopServer stops it after the last.
	 */
	static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(0, 0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAtServer() {
		// Runs before every test because failureWhenTheServerIsDown saves a dead port as the
		// server path, and any test run after it would otherwise inherit that path.
		ClientConfig.saveServerPath("http://127.0.0.1:" + server.httpPort());
	}

	@After
	public void closeDatabases() {
		// All five managers are destroyed after every test, whether or not the test used them.
		// MessageDBManager, FriendDBManager and GroupDBManager are reached in the tests through
		// getManager().
		MessageDBManager.destory();
		FriendDBManager.destory();
		BlackFriendDBManager.destory();
		GroupDBManager.destory();
		OrganizationDBManager.destory();
	}

	/** Records one request's callbacks. */
	static class Call implements HttpAPIResponser {
		final Map<String, Object> params = new HashMap<String, Object>();
		/**
		 * requested is set by onRequest, and done and mainThread are set by finish. run checks
		 * requested right after execute and reads mainThread once await sees done.
		 */
		boolean requested, done, mainThread;
		Object data;
		List<?> list;
		Page page;
		String code, url;
		Exception error;

		/**
		 * Takes alternating keys and values, so Call("account", "li", "password", "123456") fills
		 * params with two entries. An odd argument count throws ArrayIndexOutOfBoundsException on
		 * the last key, and a non-String key fails the cast. A value may be null, as the register
		 * form's icon is.
		 */
		Call(Object... keyValues) {
			for (int i = 0; i < keyValues.length; i += 2) {
				params.put((String) keyValues[i], keyValues[i + 1]);
			}
		}

		public void onRequest() {
			requested = true;
		}

		public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
			this.data = data;
			this.list = list;
			this.page = page;
			this.code = code;
			this.url = url;
			finish();
		}

		public void onFailed(Exception e) {
			error = e;
			finish();
		}

		/**
		 * Both outcomes end here, so one flag tells await the request is over either way.
		 * mainThread is recorded before done is set, so a finished Call always carries its thread
		 * result.
		 */
		void finish() {
			mainThread = MainLooper.onMainThread();
			done = true;
		}

		public Map<String, Object> getRequestParams() {
			// An empty map is reported as null, so the no-argument Call in
			// agenciesWithoutParamsBecomeRows gives the requester null rather than an empty map.
			return params.isEmpty() ? null : params;
		}

		/**
		 * In every use exactly one of dataType and listType is given: single objects pass a Class,
		 * lists pass a TypeReference type. onRequest must already have fired inside execute,
		 * before the wait starts.
		 */
		Call run(java.lang.reflect.Type dataType, java.lang.reflect.Type listType, String url) {
			new HttpAPIRequester(this).execute(dataType, listType, url);
			assertTrue(requested);
			MainLooper.await(() -> done);
			assertTrue(mainThread);
			return this;
		}
	}

	@Test
	public void loginChecksThePassword() {
		URLConstant urls = new URLConstant();
		Call ok = new Call("account", "li", "password", "123456").run(User.class, null, urls.USER_LOGIN_URL);
		assertEquals("200", ok.code);
		assertEquals(urls.USER_LOGIN_URL, ok.url);
		assertEquals("li", ((User) ok.data).account);
		assertEquals("2", ((User) ok.data).departmentId);

		// A wrong password still arrives through onSuccess, with code 403 and no data. The
		// server's refusal is therefore not an onFailed error.
		Call wrong = new Call("account", "li", "password", "bad").run(User.class, null, urls.USER_LOGIN_URL);
		assertEquals("403", wrong.code);
		assertNull(wrong.data);
	}

	@Test
	public void registerRefusesATakenAccount() {
		URLConstant urls = new URLConstant();
		// icon is given a null value, so the form sends a field with nothing in it.
		Object[] form = {"account", "newbie", "password", "pw", "name", "New", "email", "n@school.cn", "icon", null};
		assertEquals("200", new Call(form).run(User.class, null, urls.USER_REGISTER_URL).code);
		// Submitting the same form again must return code 101 instead of 200. The login that
		// follows proves the first registration was stored with its password.
		assertEquals("101", new Call(form).run(User.class, null, urls.USER_REGISTER_URL).code);
		assertEquals("200", new Call("account", "newbie", "password", "pw").run(User.class, null, urls.USER_LOGIN_URL).code);
	}

	@Test
	public void listsComePagedAndEmptyListsAreNotNull() throws Exception {
		URLConstant urls = new URLConstant();
		// Eleven posts fill page 1 with ten articles and put one on page 2, which is why countPage
		// must be 2.
		for (int i = 0; i < 11; i++) {
			HashMap<String, Object> form = new HashMap<String, Object>();
			form.put("account", "zhao");
			form.put("content", "{\"content\":\"post " + i + "\"}");
			HttpAPIRequester.post(urls.ARTICLE_PUBLISH_URL, form);
		}
		// The anonymous TypeReference subclass keeps the generic type List<Article>, which a plain
		// Class literal cannot express.
		java.lang.reflect.Type articles = new TypeReference<List<Article>>() {}.getType();
		Call page1 = new Call("account", "zhao", "currentPage", 1).run(null, articles, urls.ARTICLE_MYLIST_URL);
		Call page2 = new Call("account", "zhao", "currentPage", 2).run(null, articles, urls.ARTICLE_MYLIST_URL);
		assertEquals(10, page1.list.size());
		// The list must hold Article beans in an ArrayList, not raw parsed JSON objects.
		assertTrue(page1.list instanceof ArrayList);
		assertTrue(page1.list.get(0) instanceof Article);
		assertEquals(2, page1.page.countPage);
		assertTrue(page2.list.size() >= 1);
		// Different first gids on the two pages show that currentPage really moves the window.
		assertNotEquals(((Article) page1.list.get(0)).gid, ((Article) page2.list.get(0)).gid);

		// A search that matches nothing must still deliver a non-null empty list, so callers can
		// iterate without a null check.
		Call none = new Call("keyword", "nobody-like-this").run(null, articles, urls.USER_SEARCH_URL);
		assertTrue(none.list.isEmpty());
	}

	@Test
	public void agenciesWithoutParamsBecomeRows() {
		Call call = new Call().run(null, new TypeReference<List<Agency>>() {}.getType(), new URLConstant().DAIBAN_URL);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> rows = HttpUtil.changeAgency((List<Agency>) call.list);
		assertEquals(call.list.size(), rows.size());
		assertTrue(rows.size() > 0);
		for (String key : new String[]{"title", "count", "img", "fromdata", "dataurl"}) {
			assertNotNull(rows.get(0).get(key));
		}
	}

	@Test
	public void sendUploadsFilesThenReturnsIdAndCreateTime() throws Exception {
		byte[] bytes = "voice bytes".getBytes("UTF-8");
		// The file name matches message.file, so the send has bytes to upload. The same bytes are
		// fetched back from the server's file URL at the end.
		Files.write(new File(Constant.CACHE_DIR, "voice1").toPath(), bytes);
		final Message message = new Message();
		message.gid = "local1";
		message.sender = "li";
		message.receiver = "han";
		message.type = "0";
		message.fileType = "2";
		message.file = "voice1";
		message.content = "3";
		message.status = "-2";
		// The message is saved under the local gid "local1". After a successful send, that row
		// must be gone and the object must carry a server gid, status "1" and a positive
		// createTime.
		MessageDBManager.getManager().saveMessage(message);
		// result[0] marks that the callback ran and result[1] holds its ok flag. An array is used
		// so that the anonymous class can write to it.
		final boolean[] result = new boolean[2];
		new SendMessageRequester(message, new SendMessageRequester.OnMessageSendCallBack() {
			public void onMessageSend(Message sended, boolean ok) {
				result[0] = true;
				result[1] = ok;
			}
		}).execute();
		MainLooper.await(() -> result[0]);
		assertTrue(result[1]);
		assertNotEquals("local1", message.gid);
		assertEquals("1", message.status);
		assertTrue(Long.parseLong(message.createTime) > 0);
		assertNull(MessageDBManager.getManager().queryMessageById("local1"));

		// The download must return exactly the bytes written to the cache file.
		InputStream in = new URL(ClientConfig.getServerFileUrl() + "voice1").openStream();
		assertArrayEquals(bytes, in.readAllBytes());
		in.close();
	}

	@Test
	public void contactsAreStoredThenReported() {
		final List<String> urls = new ArrayList<String>();
		new ContactsRequester(null, new ContactsRequester.OnLoadCompletedListener() {
			public void onLoadCompleted(String url) {
				urls.add(url);
			}
		}).execute("li");
		// The listener is called once per finished load. The test waits for four reports and
		// checks three of the URLs by name.
		MainLooper.await(() -> urls.size() == 4);
		URLConstant constants = new URLConstant();
		assertTrue(urls.contains(constants.FRIEND_BLACKLIST_URL));
		assertTrue(urls.contains(constants.GROUP_LIST_URL));
		assertTrue(urls.contains(constants.DEPARTMENT_LIST_URL));
		// Results must already be stored in the local databases once the loads are reported. Group
		// 10001 is present and 10002 is not.
		assertNotNull(FriendDBManager.getManager().queryFriend("han"));
		assertNotNull(GroupDBManager.getManager().queryGroup("10001"));
		assertNull(GroupDBManager.getManager().queryGroup("10002"));

		final List<List<User>> users = new ArrayList<List<User>>();
		// Department "3" must yield a list of exactly two users through the separate callback.
		new ContactsRequester(null, null).executeUserfromdepartment("3", new ContactsRequester.UserFromDepartment() {
			public void getUserListFromDepart(List<User> list) {
				users.add(list);
			}
		});
		MainLooper.await(() -> users.size() == 1);
		assertEquals(2, users.get(0).size());
	}

	@Test
	public void failureWhenTheServerIsDown() throws Exception {
		// Binds a free port and closes it at once, so nothing is listening when the login tries to
		// connect there.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		ClientConfig.saveServerPath("http://127.0.0.1:" + port);
		Call call = new Call("account", "li").run(User.class, null, new URLConstant().USER_LOGIN_URL);
		// A failure to connect goes through onFailed: error is set and code stays null, unlike the
		// 403 refusal.
		assertNotNull(call.error);
		assertNull(call.code);
	}
}
