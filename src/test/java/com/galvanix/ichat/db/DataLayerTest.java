/*
 * Exercises the SQLite managers against the Robolectric database: upserts keyed by gid or key,
 * paging newest first, status changes, deletes, per-type and per-account queries, and which bean
 * fields become columns. Small helpers build the beans, and every manager is released after each
 * test.
 */
package com.galvanix.ichat.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvanix.ichat.app.MChatApplication;
import com.galvanix.ichat.bean.Article;
import com.galvanix.ichat.bean.BlackFriend;
import com.galvanix.ichat.bean.Comment;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.GroupMember;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.NewsType;
import com.galvanix.ichat.bean.Notice;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	@After
	public void closeAll() {
		// Releases every manager these tests reach, so none carries over into the next test's
		// Robolectric application.
		MessageDBManager.destory();
		FriendDBManager.destory();
		BlackFriendDBManager.destory();
		GroupDBManager.destory();
		GroupMemberDBManager.destory();
		ConfigDBManager.destory();
		ArticleDBManager.destory();
		NewsTypeDBManager.destory();
		NoticeDBManager.destory();
		OrganizationDBManager.destory();
	}

	/**
	 * Builds a type 0 chat message whose content comes from the gid; for example, gid m5 gives
	 * content "hi m5".
	 */
	static Message message(String gid, String sender, String receiver, String createTime, String status) {
		Message m = new Message();
		m.gid = gid;
		m.type = "0";
		m.sender = sender;
		m.receiver = receiver;
		m.content = "hi " + gid;
		m.createTime = createTime;
		m.status = status;
		return m;
	}

	@Test
	public void messagesReplaceByGidAndPageTheConversation() {
		MessageDBManager db = MessageDBManager.getManager();
		// 25 messages alternate direction with li: even i is me to li and odd i is li to me.
		// createTime grows by 1 ms per i, so m24 is the newest.
		for (int i = 0; i < 25; i++) {
			db.saveMessage(message("m" + i, i % 2 == 0 ? "me" : "li", i % 2 == 0 ? "li" : "me", String.valueOf(1700000000000L + i), "1"));
		}
		// A newer, unread conversation with wang, which the li queries must leave out.
		db.saveMessage(message("x", "wang", "me", "1800000000000", "0"));
		Message retry = message("m3", "li", "me", String.valueOf(1700000000003L), "-3");
		// Saving gid m3 again is expected to replace the row rather than add one, taking the new
		// status -3.
		db.saveMessage(retry);
		assertEquals("-3", db.queryMessageById("m3").status);

		// Pages hold 20 rows newest first: page 1 runs from m24 down to m5, page 2 holds the
		// remaining five, and page 3 is empty.
		List<Message> page1 = db.queryMessage("li", 1);
		assertEquals(20, page1.size());
		assertEquals("m24", page1.get(0).gid);
		List<Message> page2 = db.queryMessage("li", 2);
		assertEquals(Arrays.asList("m4", "m3", "m2", "m1", "m0"), gids(page2, m -> m.gid));
		assertTrue(db.queryMessage("li", 3).isEmpty());

		assertEquals(Arrays.asList("x"), gids(db.queryMessage("wang"), m -> m.gid));
		db.readBySender("wang");
		assertEquals("1", db.queryMessageById("x").status);

		db.updateStatus("m0", "-2");
		db.deleteById("m1");
		assertNull(db.queryMessageById("m1"));
		// Expected to clear the whole conversation with li, including the rows me sent to li,
		// while wang's row stays.
		db.deleteBySender("li");
		assertTrue(db.queryMessage("li", 1).isEmpty());
		assertEquals(1, db.queryMessage("wang").size());
	}

	@Test
	public void leftSendingMessagesBecomeFailed() {
		MessageDBManager db = MessageDBManager.getManager();
		db.saveMessage(message("a", "me", "li", "1", "-1"));
		db.saveMessage(message("b", "me", "li", "2", "-2"));
		db.saveMessage(message("c", "me", "li", "3", "1"));
		db.saveMessage(message("d", "li", "me", "4", "0"));
		// Rows left at -1 or -2 are expected to become -3; rows at 1 or 0 stay as they were.
		db.resetSendingStatus();
		assertEquals("-3", db.queryMessageById("a").status);
		assertEquals("-3", db.queryMessageById("b").status);
		assertEquals("1", db.queryMessageById("c").status);
		assertEquals("0", db.queryMessageById("d").status);
	}

	@Test
	public void contactsRoundTrip() {
		Friend f = new Friend();
		f.account = "li";
		f.name = "Li";
		f.online = "0";
		FriendDBManager.getManager().saveFriends(Arrays.asList(f));
		FriendDBManager.getManager().modifyOnlineStatus("li", "1");
		assertEquals("1", FriendDBManager.getManager().queryFriend("li").online);
		assertEquals(1, FriendDBManager.getManager().queryFriendList().size());
		assertNull(FriendDBManager.getManager().queryFriend("nobody"));

		BlackFriend b = new BlackFriend();
		b.account = "wang";
		BlackFriendDBManager.getManager().saveFriend(b);
		assertEquals("null", BlackFriendDBManager.getManager().queryFriend("wang").motto);
		BlackFriendDBManager.getManager().deleteFriend("wang");
		assertNull(BlackFriendDBManager.getManager().queryFriend("wang"));

		Group g = new Group();
		g.groupId = "g1";
		g.name = "Class";
		g.founder = "li";
		GroupDBManager.getManager().saveGroup(g);
		assertEquals("li", GroupDBManager.getManager().queryGroup("g1").founder);
		GroupDBManager.getManager().deleteGroup("g1");
		assertNull(GroupDBManager.getManager().queryGroup("g1"));

		GroupMemberDBManager members = GroupMemberDBManager.getManager();
		// Four saves: gids 1 and 2 both put li in g1, gid 3 puts wang in g1 and gid 4 is in g2.
		// The expected g1 count of 2 means li is counted once there.
		members.saveMember(member("1", "g1", "li"));
		members.saveMember(member("2", "g1", "li"));
		members.saveMember(member("3", "g1", "wang"));
		members.saveMember(member("4", "g2", "li"));
		assertEquals(2, members.queryMemberList("g1").size());
	}

	static GroupMember member(String gid, String groupId, String account) {
		GroupMember m = new GroupMember();
		m.gid = gid;
		m.groupId = groupId;
		m.account = account;
		m.host = "0";
		return m;
	}

	@Test
	public void configUpsertsByKey() {
		ConfigDBManager db = ConfigDBManager.getManager();
		assertNull(db.queryValue("ignoreg1"));
		db.saveConfig("ignoreg1", "1");
		db.saveConfig("ignoreg1", "0");
		assertEquals("0", db.queryValue("ignoreg1"));
	}

	@Test
	public void articlesPageNewestFirstAndUpsert() {
		ArticleDBManager db = ArticleDBManager.getManager();
		Article[] list = new Article[12];
		// Twelve articles, a0 to a11, each 1 ms apart; a0 to a3 belong to li.
		for (int i = 0; i < 12; i++) {
			list[i] = new Article();
			list[i].gid = "a" + i;
			list[i].account = i < 4 ? "li" : "wang";
			list[i].timestamp = String.valueOf(1700000000000L + i);
			list[i].content = "{}";
		}
		db.save(Arrays.asList(list));
		list[0].content = "{\"content\":\"edited\"}";
		db.save(Arrays.asList(list[0]));
		assertEquals("{\"content\":\"edited\"}", db.queryById("a0").content);
		// Pages of 10, newest first: page 1 starts at a11, and page 2 holds a1 and a0.
		assertEquals(10, db.queryArticle(1).size());
		assertEquals("a11", db.queryArticle(1).get(0).gid);
		assertEquals(2, db.queryArticle(2).size());
		assertEquals(Arrays.asList("a3", "a2", "a1", "a0"), gids(db.queryArticles("li", 1), a -> a.gid));
		assertNull(db.queryById("none"));
	}

	@Test
	public void unannotatedFieldsStayOutOfTheTable() {
		Article a = new Article();
		a.gid = "a1";
		a.timestamp = "1";
		a.addComment(new Comment());
		ArticleDBManager.getManager().save(Arrays.asList(a));
		// The comment added in memory is not expected back, because commentList is not read from
		// the table.
		assertNull(ArticleDBManager.getManager().queryById("a1").commentList);

		// Writing one config row first means t_ichat_config has been used through its manager
		// before its columns are read.
		ConfigDBManager.getManager().saveConfig("k", "v");
		SQLiteDatabase raw = MChatApplication.getInstance().openOrCreateDatabase(BaseDBManager.DB_NAME, 0, null);
		List<String> articleColumns = columns(raw, "t_ichat_article");
		List<String> configColumns = columns(raw, "t_ichat_config");
		raw.close();
		assertTrue(articleColumns.contains("thumbnail"));
		assertTrue(!articleColumns.contains("commentList"));
		assertEquals(Arrays.asList("key", "value", "domain"), configColumns);
	}

	static List<String> columns(SQLiteDatabase db, String table) {
		// limit 0 returns no rows, but the cursor still reports every column name of the table.
		Cursor cursor = db.rawQuery("select * from " + table + " limit 0", null);
		List<String> names = Arrays.asList(cursor.getColumnNames());
		cursor.close();
		return names;
	}

	@Test
	public void newsTypesAreReplacedInServerOrder() {
		NewsTypeDBManager db = NewsTypeDBManager.getManager();
		db.save(Arrays.asList(newsType("tzgg"), newsType("xyzx")));
		// The second list replaces the first: three rows are expected, with no duplicate of tzgg
		// or xyzx, in this list's order.
		db.save(Arrays.asList(newsType("xyzx"), newsType("rmzx"), newsType("tzgg")));
		List<NewsType> list = db.queryList();
		assertEquals(3, list.size());
		assertEquals("xyzx", list.get(0).getTid());
		assertEquals("tzgg", list.get(2).getTid());
	}

	static NewsType newsType(String tid) {
		NewsType t = new NewsType();
		t.setTid(tid);
		t.setName(tid);
		t.setImageType("0");
		return t;
	}

	@Test
	public void circleNoticesReadAndLimit() {
		NoticeDBManager db = NoticeDBManager.getManager();
		// Types alternate 801 and 802 for n0 to n4; the 803 row saved after them is newer but is
		// expected to stay out of the circle queries.
		for (int i = 0; i < 5; i++) {
			db.saveNotice(notice("n" + i, i % 2 == 0 ? "801" : "802", String.valueOf(1700000000000L + i)));
		}
		db.saveNotice(notice("other", "803", "1800000000000"));
		assertEquals(5, db.queryCircleNotice().size());
		assertEquals("n4", db.queryCircleNotice().get(0).gid);
		List<Notice> newest = db.queryCircleNewNotice(3);
		assertEquals(3, newest.size());
		assertEquals("n4", newest.get(0).gid);
		// Marks both circle types read, after which no unread circle notice is expected and status
		// becomes 1.
		db.batchReadNotice(new String[]{"801", "802"});
		assertTrue(db.queryCircleNewNotice(3).isEmpty());
		assertEquals("1", db.queryCircleNotice().get(0).status);
	}

	static Notice notice(String gid, String type, String createTime) {
		Notice n = new Notice();
		n.gid = gid;
		n.type = type;
		n.createTime = createTime;
		n.status = "0";
		return n;
	}

	/**
	 * Maps each bean to its id through the given function, keeping list order, so lists can be
	 * compared as plain strings.
	 */
	static <T> List<String> gids(List<T> list, Function<T, String> gid) {
		List<String> gids = new ArrayList<String>();
		for (T bean : list) {
			gids.add(gid.apply(bean));
		}
		return gids;
	}
}
