/*
 * Tests the splash, login, home, news and sign-out flows under Robolectric against a local
 * StandInServer, including the CIM push listeners that raise news badges. Before each test the
 * server path and IP are saved and the global listener list is emptied. After each test the push
 * manager is destroyed. The await helper moves the paused main looper's clock on 50 ms per poll so
 * delayed posts run, and started builds on it to wait for an activity's next launch. signIn sets
 * the current user in Global directly, without going through the login screen.
 */
package com.galvanix.ichat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanix.cim.client.android.CIMListenerManager;
import com.galvanix.cim.client.android.CIMPushManager;
import com.galvanix.cim.client.android.OnCIMMessageListener;
import com.galvanix.cim.nio.mutual.Message;
import com.galvanix.ichat.MainLooper;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.News;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.NewsTypeTabIndicator;
import com.galvanix.ichat.component.SuperListView;
import com.galvanix.ichat.ui.trend.BAKNewsViewActivity;
import com.galvanix.ichat.ui.trend.NewsViewActivity;
import com.galvanix.ichat.util.ClientConfig;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

	static StandInServer server;
	Application app;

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
		app = RuntimeEnvironment.getApplication();
		ClientConfig.saveServerPath("http://127.0.0.1:" + server.httpPort());
		ClientConfig.saveServerIp("127.0.0.1");
		// newsPush delivers to every listener in this list, so listeners registered by an earlier
		// test's activities must be dropped first.
		CIMListenerManager.getCIMListeners().clear();
	}

	@After
	public void stopPush() {
		// Stops the push client after each test, so the next test starts without it.
		CIMPushManager.destory(app);
	}

	/** Runs the looper, time moving on, until the condition holds. */
	static void await(BooleanSupplier condition) {
		MainLooper.await(() -> {
			// Each poll advances the clock by 50 ms before checking, so tasks posted with a delay
			// become due and run. A condition that never holds keeps polling until
			// MainLooper.await gives up.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	static Intent started(Activity activity) {
		// Peeking first leaves the intent queued while waiting. getNextStartedActivity then
		// removes it, so a later started call sees the following launch.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	static void signIn() {
		User li = new User();
		li.account = "li";
		li.rid = "1";
		li.password = "123456";
		Global.setCurrentUser(li);
	}

	@Test
	public void splashGoesToLoginWithoutUserAndHomeWithOne() {
		// With no current user the splash must open LoginActivity. With one it opens HomeActivity,
		// tagged with a "source" extra.
		Intent next = started(Robolectric.buildActivity(SplanshActivity.class).setup().get());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		signIn();
		next = started(Robolectric.buildActivity(SplanshActivity.class).setup().get());
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SplanshActivity", next.getStringExtra("source"));
	}

	@Test
	public void splashOffersTheUpgradeWhenTheServerVersionIsHigherAndCancelGoesOn() {
		// Forcing the installed versionCode to 0 puts it below the server's version, so the
		// upgrade dialog must appear.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		SplanshActivity splash = Robolectric.buildActivity(SplanshActivity.class).setup().get();
		await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("发现新版本：1.0"));
		// The left button cancels the upgrade, and the splash must still go on to LoginActivity.
		dialog.findViewById(R.id.left).performClick();
		assertEquals(LoginActivity.class.getName(), started(splash).getComponent().getClassName());
	}

	@Test
	public void loginSendsNothingWhenEmptyShowsTheErrorWhenWrongAndOpensHomeWhenRight() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText account = (EditText) login.findViewById(R.id.account);
		EditText password = (EditText) login.findViewById(R.id.password);
		account.setText("li");
		// A password of spaces counts as empty: no progress dialog appears, so no request is sent.
		password.setText("  ");
		login.findViewById(R.id.login).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		password.setText("wrong");
		login.findViewById(R.id.login).performClick();
		// A wrong password shows the error toast and sets no current user.
		await(() -> login.getString(R.string.tip_account_or_password_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Global.getCurrentUser());

		password.setText("123456");
		login.findViewById(R.id.login).performClick();
		Intent next = started(login);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Li Lei", Global.getCurrentUser().name);
		// After a successful login, no stored preference value may equal the plain password.
		assertFalse(app.getSharedPreferences("CURRENT_USER", 0).getAll().containsValue("123456"));
	}

	@Test
	public void homeFillsNoticesNewsAndToDosAndTheirRowsOpenTheirPages() {
		signIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		LinearLayout notices = (LinearLayout) home.findViewById(R.id.home_linear1);
		LinearLayout news = (LinearLayout) home.findViewById(R.id.home_linear2);
		LinearLayout todos = (LinearLayout) home.findViewById(R.id.home_daiban);
		// Each home block must reach three children. Child 0 acts as a header (the to-do header
		// opens the full list below), and children 1 and 2 are item rows.
		await(() -> notices.getChildCount() == 3 && news.getChildCount() == 3 && todos.getChildCount() == 3);
		assertEquals(View.VISIBLE, home.findViewById(R.id.linear_daiban).getVisibility());
		assertEquals("Library hours change", text(notices.getChildAt(1), R.id.gonggao_title));
		assertEquals("Volunteers wanted", text(news.getChildAt(1), R.id.zixun_title));
		assertEquals("Leave requests", text(todos.getChildAt(1), R.id.title));

		notices.getChildAt(1).performClick();
		// A notice row opens its article with the News bean passed as the "news" extra.
		assertEquals("40004", ((News) started(home).getSerializableExtra("news")).getNid());
		todos.getChildAt(2).performClick();
		Intent page = started(home);
		assertEquals(AgencyViewTwoActivity.class.getName(), page.getComponent().getClassName());
		// The second to-do row opens AgencyViewTwoActivity with a URL under the server's file
		// path.
		assertTrue(page.getStringExtra("url").endsWith("/file/banner2.png"));
		todos.getChildAt(0).performClick();
		Intent all = started(home);
		// The full to-do list is built from the intent the header started and must show two rows.
		// Clicking one passes its "fromdata".
		AgenyListActivity list = Robolectric.buildActivity(AgenyListActivity.class, all).setup().get();
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.agency_list);
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(0).performClick();
		assertEquals("Office", started(list).getStringExtra("fromdata"));

		// each server banner page opens the article its config names
		ViewGroup banner = (ViewGroup) ((ViewGroup) home.findViewById(R.id.id_cb)).getChildAt(0);
		// The banner is ready once the server has given it two pages.
		await(() -> banner.getChildCount() == 2);
		Set<String> opened = new HashSet<String>();
		for (int i = 0; i < 2; i++) {
			banner.getChildAt(i).performClick();
			News article = (News) started(home).getSerializableExtra("news");
			opened.add(article.getNid() + " " + article.getTitle());
		}
		// The results are compared as a set, so the order in which the banner pages sit does not
		// matter.
		assertEquals(new HashSet<String>(Arrays.asList("40001 New sports hall opens", "40005 Spring concert")), opened);
		// After the banner clicks, the tab host must be on tab 1.
		assertEquals(1, HomeActivity.mHost.getCurrentTab());
	}

	@Test
	public void withTheServerDownTheStoredNewsTypesStillGetTheirPages() {
		signIn();
		Robolectric.buildActivity(HomeActivity.class).setup();
		// The first HomeActivity loads three news-type pages from the server. The second one,
		// built after the path points at a dead port, must still show three pages from what was
		// stored.
		await(() -> NewsTypeTabIndicator.mViewPager.getAdapter().getCount() == 3);
		ClientConfig.saveServerPath("http://127.0.0.1:1");
		Robolectric.buildActivity(HomeActivity.class).setup();
		await(() -> NewsTypeTabIndicator.mViewPager.getAdapter().getCount() == 3);
	}

	@Test
	public void theSignedInElsewhereAlertSignsOutAndTheNextHomeReconnectsThePush() {
		signIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		LoginAlertActivity alert = Robolectric.buildActivity(LoginAlertActivity.class).setup().get();
		// Confirming the alert must finish both screens, stop the push client and clear the
		// password, while keeping the current user.
		alert.findViewById(R.id.ok).performClick();
		assertTrue(home.isFinishing() && alert.isFinishing());
		assertTrue(CIMPushManager.isStopped(app));
		assertNull(Global.getCurrentUser().password);
		assertEquals(LoginActivity.class.getName(), started(alert).getComponent().getClassName());
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Building the next HomeActivity must restart the push client.
		assertFalse(CIMPushManager.isStopped(app));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The home notices header switches to the news tab's notices page. */
	static SuperListView noticesPage(HomeActivity home) {
		// Waits until both the three news pages and the home notice rows exist, because the header
		// click needs both.
		await(() -> NewsTypeTabIndicator.mViewPager.getAdapter().getCount() == 3
				&& ((ViewGroup) home.findViewById(R.id.home_linear1)).getChildCount() > 0);
		((ViewGroup) home.findViewById(R.id.home_linear1)).getChildAt(0).performClick();
		// The header click must switch the host to tab 0 and the pager to item 1.
		assertEquals(0, HomeActivity.mHost.getCurrentTab());
		List<SuperListView> page = new ArrayList<SuperListView>();
		await(() -> {
			ViewGroup pager = NewsTypeTabIndicator.mViewPager;
			for (int i = 0; i < pager.getChildCount(); i++) {
				// The page is matched by its R.id.icon tag equal to 1 rather than by child index,
				// because a ViewPager's children are not kept in page order.
				if (Integer.valueOf(1).equals(pager.getChildAt(i).getTag(R.id.icon))) {
					page.add((SuperListView) pager.getChildAt(i));
					return page.get(0).getCount() == 3;
				}
			}
			return false;
		});
		assertEquals(1, NewsTypeTabIndicator.mViewPager.getCurrentItem());
		return page.get(0);
	}

	@Test
	public void aNewsTabListsItsNewsAndOpensOne() {
		signIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		SuperListView notices = noticesPage(home);
		assertEquals("Library hours change", ((News) notices.getItemAtPosition(1)).getTitle());
		// Clicking position 2 opens the article whose view URL carries nid 40003 and the
		// API_AUTH_KEY parameter.
		notices.performItemClick(null, 2, 0);
		Intent view = started(home);
		NewsViewActivity page = Robolectric.buildActivity(NewsViewActivity.class, view).setup().get();
		assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
				.endsWith("news_view.api?API_AUTH_KEY=com.galvanix.ichat&nid=40003"));
	}

	@Test
	public void aNewsBodyDoesNotWaitForItsImages() throws Exception {
		// The socket is bound but never accepts, so requests sent to its port get no reply.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			ClientConfig.saveServerPath("http://127.0.0.1:" + silent.getLocalPort());
			News news = new News();
			news.setTitle("Open day");
			news.setPublishDate("1714608000000");
			news.setContext("<p>Come along</p><img src=\"map.png\">");
			long start = System.currentTimeMillis();
			BAKNewsViewActivity view = Robolectric.buildActivity(BAKNewsViewActivity.class,
					new Intent(app, BAKNewsViewActivity.class).putExtra("news", news)).setup().get();
			// Building the view must return within ten seconds, even though its image request
			// cannot finish.
			assertTrue(System.currentTimeMillis() - start < 10000);
			silent.close(); // the image fails, and the body shows without it
			TextView body = (TextView) view.findViewById(R.id.context);
			await(() -> body.getText().toString().contains("Come along"));
		}
	}

	@Test
	public void aNewsPushRaisesTheBadgesAndReadingItClearsTheTabBadge() {
		signIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		SuperListView notices = noticesPage(home);
		// newCount is static, so its value is read before the push and the bottom badge is checked
		// relative to it.
		int before = NewsFragment.newCount;
		// A type "700" push with the article id in mid adds the article to the notices list, which
		// grows from three entries to four.
		newsPush("40003");
		await(() -> notices.getCount() == 4);
		TextView bottomBadge = (TextView) home.findViewById(R.id.tab_badge);
		assertEquals(String.valueOf(before + 1), bottomBadge.getText().toString());
		assertEquals(View.VISIBLE, bottomBadge.getVisibility());
		ViewGroup tabs = (ViewGroup) ((NewsTypeTabIndicator) home.findViewById(R.id.tabFragmentIndicator)).getIndicatorView();
		TextView tabBadge = (TextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(1);
		assertEquals("1", tabBadge.getText().toString());
		// The pushed article appears at position 1 with status 1, and ClientConfig.getTzgg records
		// its id.
		assertEquals(1, ((News) notices.getItemAtPosition(1)).status);
		assertEquals("40003", ClientConfig.getTzgg());

		// Reading the pushed item must hide the tab badge, return the bottom badge to its earlier
		// count and empty the stored id.
		notices.performItemClick(null, 1, 0);
		await(() -> tabBadge.getVisibility() == View.GONE);
		assertEquals(String.valueOf(before), bottomBadge.getText().toString());
		assertEquals("", ClientConfig.getTzgg());
	}

	static void newsPush(String nid) {
		Message push = new Message();
		push.setType("700");
		push.setMid(nid);
		// The listeners are iterated over a copy, so a listener that registers or unregisters
		// during delivery cannot cause a ConcurrentModificationException.
		for (OnCIMMessageListener listener : new ArrayList<OnCIMMessageListener>(CIMListenerManager.getCIMListeners())) {
			listener.onMessageReceived(push);
		}
	}

	@Test
	public void withNoNetworkAtStartTheSplashGoesOnAndTheNewsTabStillTakesPushesAndBadges() {
		// A null active network makes the device look offline at start, and the splash must still
		// go on to LoginActivity.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent next = started(Robolectric.buildActivity(SplanshActivity.class).setup().get());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		signIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		int before = NewsFragment.newCount;
		newsPush("40003");
		TextView bottomBadge = (TextView) home.findViewById(R.id.tab_badge);
		// With no network at start, a push must still raise the bottom badge by one.
		await(() -> String.valueOf(before + 1).equals(bottomBadge.getText().toString()));
		NewsTypeTabIndicator tabs = (NewsTypeTabIndicator) home.findViewById(R.id.tabFragmentIndicator);
		await(() -> tabs.getIndicatorView() != null);
		// The ACTION_UPDATE_BADGE broadcast with tabIndex 2 and count 2 must set tab 2's badge
		// text to "2".
		app.sendBroadcast(new Intent(NewsFragment.ACTION_UPDATE_BADGE).putExtra("tabIndex", 2).putExtra("count", 2));
		TextView tabBadge = (TextView) ((ViewGroup) ((ViewGroup) tabs.getIndicatorView()).getChildAt(2)).getChildAt(1);
		await(() -> "2".equals(tabBadge.getText().toString()));
	}
}
