/*
 * Robolectric tests of the contact screens: the ContactFragment hosted in a plain
 * FragmentActivity, people search, the add center, group finding, group creation and temporary
 * groups, all against a StandInServer started before each test. signIn first clears leftover push
 * listeners, starts the server, records on it that li blacklists zhao, points ClientConfig at it
 * and makes li, of department "2", the current user; tests then wait with MainLooper.await for
 * pages to fill from the server. post and status talk to the server directly through the static
 * server field, so tests can change server data behind the app's back and check uploaded files.
 * closeDatabases stops the server and destroys the static database managers so each test starts on
 * empty stores.
 */
package com.galvanix.ichat.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galvanix.cim.client.android.CIMListenerManager;
import com.galvanix.cim.client.android.OnCIMMessageListener;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.cim.nio.mutual.Message;
import com.galvanix.cim.nio.mutual.ReplyBody;
import com.galvanix.ichat.MainLooper;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.bean.UserAndDepartment;
import com.galvanix.ichat.db.BlackFriendDBManager;
import com.galvanix.ichat.db.FriendDBManager;
import com.galvanix.ichat.db.GroupDBManager;
import com.galvanix.ichat.db.OrganizationDBManager;
import com.galvanix.ichat.ui.HomeActivity;
import com.galvanix.ichat.ui.SousuoActivity;
import com.galvanix.ichat.ui.chat.FriendChatActivity;
import com.galvanix.ichat.util.ClientConfig;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	/**
	 * Static so the static helpers post and status can reach it; one test replaces it mid-run.
	 */
	static StandInServer server;

	@Before
	public void signIn() throws Exception {
		CIMListenerManager.getCIMListeners().clear(); // screens of earlier tests are never destroyed
		// Started before the post below, which needs its port.
		server = StandInServer.start(0, 0);
		// li blacklists zhao, so the friends page has a row and zhao is marked in the tree
		post("friend_blackfriendadd", "account=li&friend=zhao");
		ClientConfig.saveServerPath("http://127.0.0.1:" + server.httpPort());
		ClientConfig.saveServerIp("127.0.0.1");
		User li = new User();
		li.account = "li";
		li.name = "Li Lei";
		// The search screen recommends people of this department, which the server holds as li and
		// han.
		li.departmentId = "2";
		Global.setCurrentUser(li);
	}

	@After
	public void closeDatabases() {
		server.stop();
		FriendDBManager.destory();
		BlackFriendDBManager.destory();
		GroupDBManager.destory();
		OrganizationDBManager.destory();
	}

	@Test
	public void contactPagesFillFromTheServer() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ContactFragment fragment = show(host);
		ListView org = (ListView) host.findViewById(R.id.organizationList);
		ListView groups = (ListView) host.findViewById(R.id.groupList);
		ListView friends = (ListView) host.findViewById(R.id.friendList);
		// All three pages fill asynchronously; the condition waits for every count at once.
		MainLooper.await(() -> org.getAdapter().getCount() == 2 && groups.getAdapter().getCount() == 1
				&& friends.getAdapter().getCount() == 1);
		assertEquals("Computer Science", ((UserAndDepartment) org.getAdapter().getItem(0)).departmentName);
		assertEquals("Study Group", ((Group) groups.getAdapter().getItem(0)).name);
		assertEquals(View.GONE, host.findViewById(R.id.hasnoGroupTips).getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.hasnoFriendTips).getVisibility());
		// Upper is visible while the organization list is below its top level.
		assertEquals(View.VISIBLE, host.findViewById(R.id.upper).getVisibility());
		groups.performItemClick(null, 0, 0);
		// A group row opens a chat keyed by the group id.
		assertEquals("10001", next(host).getStringExtra("othersId"));
		friends.performItemClick(null, 0, 0);
		// A friend row, here the blacklisted zhao, opens the user detail rather than a chat.
		assertEquals("zhao", ((Friend) next(host).getSerializableExtra("user")).account);

		// the friends tab: its "+" opens the people search
		((RadioButton) host.findViewById(R.id.friends_model)).setChecked(true);
		// The friends tab is pager page 2.
		assertEquals(2, fragment.pager.getCurrentItem());
		host.findViewById(R.id.TOP_RIGHT_BUTTON).performClick();
		assertEquals(SousuoActivity.class.getName(), next(host).getComponent().getClassName());

		// the groups tab: its "+" dims home and opens the menu; a menu item closes it again
		((RadioButton) host.findViewById(R.id.group_model)).setChecked(true);
		assertEquals(View.VISIBLE, host.findViewById(R.id.TOP_RIGHT_BUTTON).getVisibility());
		// The host is not a HomeActivity, so the static mengban view the menu dims and restores is
		// supplied here.
		HomeActivity.mengban = new View(host);
		host.findViewById(R.id.TOP_RIGHT_BUTTON).performClick();
		assertEquals(View.VISIBLE, HomeActivity.mengban.getVisibility());
		fragment.mywindow.getContentView().findViewById(R.id.menu2).performClick();
		assertEquals(CreateGroupActivity.class.getName(), next(host).getComponent().getClassName());
		// Choosing a menu item hides mengban again.
		assertEquals(View.GONE, HomeActivity.mengban.getVisibility());
	}

	@Test
	public void withoutANetworkTheTabsStillSwitch() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// No active network, so the fragment must not depend on a server reply to switch tabs.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ContactFragment fragment = show(host);
		((RadioButton) host.findViewById(R.id.friends_model)).setChecked(true);
		assertEquals(2, fragment.pager.getCurrentItem());
		((RadioButton) host.findViewById(R.id.group_model)).setChecked(true);
		// The groups tab is pager page 1.
		assertEquals(1, fragment.pager.getCurrentItem());
	}

	@Test
	public void theGroupsPageReloadsOnAPushAndOnTheBindReply() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		show(host);
		ListView groups = (ListView) host.findViewById(R.id.groupList);
		MainLooper.await(() -> groups.getAdapter().getCount() == 1);

		// a push handler dropped the group locally: the page empties and says so
		GroupDBManager.getManager().deleteGroup("10001");
		for (OnCIMMessageListener l : CIMListenerManager.getCIMListeners()) {
			// An empty Message is enough: any pushed message makes the groups page reload from the
			// local store.
			l.onMessageReceived(new Message());
		}
		assertEquals(0, groups.getAdapter().getCount());
		assertEquals(View.VISIBLE, host.findViewById(R.id.hasnoGroupTips).getVisibility());

		// after a bind the contacts are fetched again
		post("groupMember_add", "groupId=10002&account=li");
		ReplyBody bound = new ReplyBody();
		bound.setKey(CIMConstant.RequestKey.CLIENT_BIND);
		bound.setCode(CIMConstant.ReturnCode.CODE_200);
		// A CLIENT_BIND reply with code 200 makes the page fetch its contacts from the server
		// again.
		for (OnCIMMessageListener l : CIMListenerManager.getCIMListeners()) {
			l.onReplyReceived(bound);
		}
		MainLooper.await(() -> groups.getAdapter().getCount() == 2);
		assertEquals(View.GONE, host.findViewById(R.id.hasnoGroupTips).getVisibility());
	}

	@Test
	public void afterAServerChangeTheGroupsTabAsksTheNewServer() throws Exception {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity host = controller.get();
		show(host);
		ListView groups = (ListView) host.findViewById(R.id.groupList);
		MainLooper.await(() -> groups.getAdapter().getCount() == 1);

		// the settings now name a second server, where li is also in 10002; the first one is gone
		server.stop();
		// A fresh server, on its own port, replaces the stopped one; the old address no longer
		// answers.
		server = StandInServer.start(0, 0);
		post("groupMember_add", "groupId=10002&account=li");
		ClientConfig.saveServerPath("http://127.0.0.1:" + server.httpPort());
		// Pausing and resuming makes the fragment pick up the new path before the tab is chosen.
		controller.pause().resume();
		((RadioButton) host.findViewById(R.id.group_model)).setChecked(true);
		MainLooper.await(() -> groups.getAdapter().getCount() == 2);
	}

	@Test
	public void aDepartmentListsItsPeopleAndAPersonOpensChatOrDetail() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		show(host);
		ListView org = (ListView) host.findViewById(R.id.organizationList);
		MainLooper.await(() -> org.getAdapter().getCount() == 2);
		// The blacklist comes from the server asynchronously, and zhao's row is marked only once
		// it is stored.
		MainLooper.await(() -> BlackFriendDBManager.getManager().queryFriend("zhao") != null);

		org.performItemClick(null, 1, 0); // Library
		MainLooper.await(() -> org.getAdapter().getCount() == 2
				&& ((UserAndDepartment) org.getAdapter().getItem(0)).isuser);
		UserAndDepartment wang = (UserAndDepartment) org.getAdapter().getItem(0);
		UserAndDepartment zhao = (UserAndDepartment) org.getAdapter().getItem(1);
		assertEquals("wang", wang.account);
		// Zhao is marked blacklisted in the tree from the blacklist set up in signIn.
		assertTrue(zhao.isblack);

		org.performItemClick(null, 0, 0);
		Intent chat = next(host);
		assertEquals(FriendChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("wang", chat.getStringExtra("othersId"));
		// A blacklisted person opens the detail instead of a chat.
		org.performItemClick(null, 1, 0);
		Intent detail = next(host);
		assertEquals(UserDetailTwoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("zhao", ((Friend) detail.getSerializableExtra("user")).account);

		// up from the Library's people to the Library's level, then to the top, where "upper" hides
		host.findViewById(R.id.upper).performClick();
		// Up once returns to the Library's level, still below the top, so upper stays visible.
		assertEquals(2, org.getAdapter().getCount());
		assertEquals(View.VISIBLE, host.findViewById(R.id.upper).getVisibility());
		host.findViewById(R.id.upper).performClick();
		assertEquals(1, org.getAdapter().getCount());
		assertEquals("Campus", ((UserAndDepartment) org.getAdapter().getItem(0)).departmentName);
		// At the top, the single Campus entry remains and upper hides.
		assertEquals(View.GONE, host.findViewById(R.id.upper).getVisibility());
	}

	@Test
	public void searchFindsAUserAndOpensAChatWithItAndSaysWhenNothingIsFound() {
		SousuoActivity a = Robolectric.buildActivity(SousuoActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		MainLooper.await(() -> list.getAdapter().getCount() == 2); // li's department: li, han

		search(a, "wang");
		MainLooper.await(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent chat = next(a);
		assertEquals(FriendChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("wang", chat.getStringExtra("othersId"));
		// Only one row is attached after the search, so no stale row of the recommendations
		// remains.
		assertEquals(1, list.getChildCount());

		search(a, "nobody");
		// The empty result is announced by a toast; the list is checked once pending layout has
		// run.
		MainLooper.await(() -> a.getString(R.string.tip_search_noresult).equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, list.getChildCount());

		// clearing the box brings the recommendations back; one's own row opens one's detail
		((EditText) a.findViewById(R.id.account)).setText("");
		// Clearing the box restores the two recommendations at once, with no server round trip
		// awaited.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent detail = next(a);
		assertEquals(UserDetailTwoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("li", ((Friend) detail.getSerializableExtra("user")).account);
	}

	@Test
	public void addCenterOpensOneHitDirectlyAndSeveralAsAList() {
		AddCenterActivity a = Robolectric.buildActivity(AddCenterActivity.class).setup().get();
		((EditText) a.findViewById(R.id.account)).setText("a"); // han, wang, zhao
		a.findViewById(R.id.queryUserButton).performClick();
		// Three hits, so a result list is started rather than a detail.
		Intent several = awaitNext(a);
		assertEquals(SearchResultActivity.class.getName(), several.getComponent().getClassName());

		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, several).setup().get();
		ListView list = (ListView) result.findViewById(R.id.memberListView);
		assertEquals(3, list.getAdapter().getCount());
		// Row 2 of the three hits is zhao.
		list.performItemClick(null, 2, 0);
		assertEquals("zhao", ((Friend) next(result).getSerializableExtra("user")).account);

		((EditText) a.findViewById(R.id.groupId)).setText("10001");
		a.findViewById(R.id.queryGroupButton).performClick();
		// One hit, so the group's detail opens directly with the Group as extra "group".
		Intent one = awaitNext(a);
		assertEquals(GroupDetailActivity.class.getName(), one.getComponent().getClassName());
		assertEquals("10001", ((Group) one.getSerializableExtra("group")).groupId);
	}

	@Test
	public void findGroupRecommendsOtherGroupsAndSearches() {
		GroupFindActivity a = Robolectric.buildActivity(GroupFindActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		MainLooper.await(() -> list.getAdapter().getCount() == 1);
		// Recommendations leave out groups li is already in.
		assertEquals("10002", ((Group) list.getAdapter().getItem(0)).groupId); // li is not in it

		((EditText) a.findViewById(R.id.keyword)).setText("study");
		a.findViewById(R.id.queryGroupButton).performClick();
		// A search for "study" puts 10001 first.
		MainLooper.await(() -> "10001".equals(((Group) list.getAdapter().getItem(0)).groupId));
		list.performItemClick(null, 0, 0);
		assertEquals(GroupDetailActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void aCreatedGroupIsStoredWithItsIconAndShowsInTheGroupsPage() throws Exception {
		CreateGroupActivity a = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.title_right).getVisibility());
		a.findViewById(R.id.title_right).performClick();
		// With no name typed, saving only shows a toast and the screen stays.
		assertEquals(a.getString(R.string.tip_required_name), ShadowToast.getTextOfLatestToast());

		Uri picked = Uri.parse("content://test/icon.png");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The picked image is served from this content URI through the shadow resolver.
		shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		a.findViewById(R.id.iconSwitch).performClick();
		// next(a) takes the pick intent the icon button started, and the result is returned on it.
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().setData(picked));

		((EditText) a.findViewById(R.id.name)).setText("Chess Club");
		((EditText) a.findViewById(R.id.summary)).setText("Fridays");
		a.findViewById(R.id.title_right).performClick();
		MainLooper.await(a::isFinishing);
		Group created = null;
		// The server assigns the group id, so the new group is found by its name.
		for (Group g : GroupDBManager.getManager().queryGroupList()) {
			if ("Chess Club".equals(g.name)) {
				created = g;
			}
		}
		assertNotNull(created);
		assertEquals("li", created.founder);
		String icon = "/file/GI_" + created.groupId;
		// The icon upload may finish later, so its file path is polled until it answers 200.
		MainLooper.await(() -> status(icon) == 200);

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		show(host);
		ListView groups = (ListView) host.findViewById(R.id.groupList);
		MainLooper.await(() -> groups.getAdapter().getCount() == 2);
		// The created group follows 10001 in the groups page.
		assertEquals("Chess Club", ((Group) groups.getAdapter().getItem(1)).name);
	}

	@Test
	public void aTemporaryGroupIsMadeFromTwoCheckedFriends() throws Exception {
		FriendDBManager.getManager().saveFriends(Arrays.asList(friend("han", "Han Mei"), friend("wang", "Wang Fang")));
		InviteLSGroupMemberActivity a = Robolectric.buildActivity(InviteLSGroupMemberActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.memberListView);
		check(list, 0);
		a.findViewById(R.id.title_right).performClick(); // one is not enough
		// One checked friend is too few, and saving shows a toast instead.
		assertEquals("请选择邀请的人", ShadowToast.getTextOfLatestToast());
		check(list, 1);
		assertEquals(a.getString(R.string.label_group_invite_count, 2),
				((TextView) a.findViewById(R.id.title_right_text)).getText().toString());
		// With no name typed, the hint, built from the current user's and checked friends' names,
		// becomes the group's name.
		String name = ((EditText) a.findViewById(R.id.groupName_two)).getHint().toString();
		assertTrue(name.startsWith("Li Lei、Han"));

		a.findViewById(R.id.title_right).performClick();
		MainLooper.await(a::isFinishing);
		List<Group> saved = GroupDBManager.getManager().queryGroupList();
		assertEquals(1, saved.size());
		assertEquals(name, saved.get(0).name);
		// The server's member list must hold the creator and both checked friends.
		String members = post("groupMember_list", "groupId=" + saved.get(0).groupId);
		for (String m : new String[] { "\"li\"", "\"han\"", "\"wang\"" }) {
			assertTrue(members, members.contains(m));
		}
	}

	@Test
	public void aTemporaryGroupWithAPresetFriendIsNamedAsTypedAndSearchTakesBrackets() throws Exception {
		FriendDBManager.getManager().saveFriends(Arrays.asList(friend("han", "Han Mei"), friend("wang", "Wang Fang"),
				friend("zhao", "Zhao (Library)")));
		// The extra key is spelled "acctount", as the activity reads it.
		Intent preset = new Intent().putExtra("acctount", "han");
		InviteLSGroupMemberActivity a = Robolectric.buildActivity(InviteLSGroupMemberActivity.class, preset).setup().get();
		ListView list = (ListView) a.findViewById(R.id.memberListView);
		check(list, 0);
		check(list, 1);
		// The hint names li and the first checked friend, then "..." for the rest.
		assertEquals("Li Lei、Han...", ((EditText) a.findViewById(R.id.groupName_two)).getHint().toString());

		((EditText) a.findViewById(R.id.group_account)).setText("(Lib");
		// A keyword starting with a bracket still matches, leaving only zhao, whose name contains
		// "(Library)".
		a.findViewById(R.id.group_img).performClick();
		assertEquals(1, list.getAdapter().getCount());

		((EditText) a.findViewById(R.id.groupName_two)).setText("Reading Circle");
		a.findViewById(R.id.title_right).performClick();
		MainLooper.await(a::isFinishing);
		// A typed name replaces the hint.
		assertEquals("Reading Circle", GroupDBManager.getManager().queryGroupList().get(0).name);
	}

	static ContactFragment show(FragmentActivity host) {
		ContactFragment fragment = new ContactFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the commit at once, so the fragment's views exist when this returns.
		host.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	static Intent next(Activity a) {
		// Takes the intent off the shadow's queue, so each started activity is returned only once.
		return shadowOf(a).getNextStartedActivity();
	}

	static Intent awaitNext(Activity a) {
		List<Intent> got = new ArrayList<Intent>();
		MainLooper.await(() -> {
			Intent i = next(a);
			// add always returns true, so the wait ends on the first intent, and keeping it
			// matters because next removes it from the queue.
			return i != null && got.add(i);
		});
		return got.get(0);
	}

	static void search(SousuoActivity a, String keyword) {
		((EditText) a.findViewById(R.id.account)).setText(keyword);
		a.findViewById(R.id.queryUserButton).performClick();
	}

	/** Ticks the check box of row i, as a tap on it does. */
	static void check(ListView list, int i) {
		// A fresh row from the adapter, not one on screen, so the click works whether or not the
		// row is attached.
		View row = list.getAdapter().getView(i, null, list);
		checkBoxIn(row).performClick();
	}

	static CompoundButton checkBoxIn(View v) {
		if (v instanceof CompoundButton) {
			return (CompoundButton) v;
		}
		// Depth-first through child views, stopping at the first CompoundButton; null when there
		// is none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CompoundButton b = checkBoxIn(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	static Friend friend(String account, String name) {
		Friend f = new Friend();
		f.account = account;
		f.name = name;
		return f;
	}

	static String post(String api, String form) throws Exception {
		// The URL is built from server rather than ClientConfig, as /cgi/<api>.api on its HTTP
		// port.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + "/cgi/" + api + ".api").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// Returns the whole response body as UTF-8 text.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static int status(String path) {
		try {
			return ((HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + path).openConnection()).getResponseCode();
		} catch (Exception e) {
			// Any failure reads as -1, so an await on the status keeps polling instead of
			// throwing.
			return -1;
		}
	}
}
