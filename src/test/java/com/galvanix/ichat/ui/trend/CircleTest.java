/*
 * Robolectric tests that drive the circle screens against a StandInServer: publishing with a
 * photo, comments and their push notices, paging, deletion and the nearby list. Every test starts
 * a new server, points ClientConfig at its HTTP port and logs in as li; teardown destroys the push
 * manager and both DB managers, then stops the server. The seed holds article 20001 by li with one
 * comment, 20002 by another user, and nearby users zhao and han. Asynchronous work is waited out
 * with MainLooper.await.
 */
package com.galvanix.ichat.ui.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galvanix.cim.client.android.CIMEnventListenerReceiver;
import com.galvanix.cim.client.android.CIMPushManager;
import com.galvanix.cim.nio.mutual.Message;
import com.galvanix.cim.nio.mutual.ReplyBody;
import com.galvanix.ichat.MainLooper;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Article;
import com.galvanix.ichat.bean.Comment;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.NewsType;
import com.galvanix.ichat.bean.Notice;
import com.galvanix.ichat.bean.SNSImage;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.CommentListView;
import com.galvanix.ichat.db.ArticleDBManager;
import com.galvanix.ichat.db.NoticeDBManager;
import com.galvanix.ichat.ui.HomeActivity;
import com.galvanix.ichat.util.ClientConfig;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CircleTest {

	/**
	 * Tests that stop the server replace it with a new instance, so teardown stops whichever one
	 * is current.
	 */
	StandInServer server;
	/**
	 * Root URL with the server's actual HTTP port, used for the app's server path and for the
	 * test's own requests.
	 */
	String base;

	@Before
	public void start() throws Exception {
		server = StandInServer.start(0, 0);
		base = "http://127.0.0.1:" + server.httpPort();
		ClientConfig.saveServerPath(base);
		login("li", "Li Lei", "116.3070", "39.9990");
	}

	@After
	public void stop() {
		CIMPushManager.destory(RuntimeEnvironment.getApplication());
		ArticleDBManager.destory();
		NoticeDBManager.destory();
		server.stop();
	}

	/**
	 * Only replaces Global's current user and sends no request to the server; the coordinates may
	 * be null where a test does not use location.
	 */
	static void login(String account, String name, String longitude, String latitude) {
		User u = new User();
		u.account = account;
		u.name = name;
		u.longitude = longitude;
		u.latitude = latitude;
		Global.setCurrentUser(u);
	}

	/** Posts a form straight to the stand-in server and returns the reply's code. */
	String post(String api, String form) throws Exception {
		// The caller passes an already URL-encoded body. setDoOutput makes this a POST to
		// /cgi/<api>.api, and the reply's JSON code comes back as a string, such as 200, or 404
		// for a deleted article.
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/cgi/" + api + ".api").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("code");
	}

	/** The screen that the Home tab's entry opens. */
	static Intent fromHome(int entry) {
		// Builds a whole HomeActivity on each call; the result is the next activity it started, or
		// null if the click started none.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(entry).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	static ActivityController<CircleHomeActivity> openFeed(Intent entry) {
		ActivityController<CircleHomeActivity> controller = Robolectric.buildActivity(CircleHomeActivity.class, entry).setup();
		// The first load counts as done once the top progress bar is gone; entry may be null to
		// open the feed directly.
		MainLooper.await(() -> controller.get().findViewById(R.id.TOP_PROGRESS_BAR).getVisibility() == View.GONE);
		return controller;
	}

	static int indexOf(CircleHomeActivity feed, String gid) {
		// Finds seeded articles whatever their order; -1 means the gid is not in the adapter.
		for (int i = 0; i < feed.adapter.getCount(); i++) {
			if (feed.adapter.getItem(i).gid.equals(gid)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the add cell and answers the gallery with a picture. */
	static void pickPhoto(ArticlePublishActivity publish) throws Exception {
		GridView grid = (GridView) publish.findViewById(R.id.photoGridView);
		// With no photos yet, cell 0 is the add cell; after one pick the grid holds the photo plus
		// the add cell, hence the count of 2.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// A real 400 by 300 PNG is served for the URI by the shadow content resolver, so the app
		// decodes actual image bytes.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(publish.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void postWithPhotoIsPublishedAndHeadsTheFeed() throws Exception {
		CircleHomeActivity feed = openFeed(fromHome(R.id.circleEntry)).get();
		assertEquals(2, feed.adapter.getCount());
		feed.findViewById(R.id.TOP_RIGHT_BUTTON).performClick();
		// The publish screen is opened for a result, and its intent is kept so the result can be
		// routed back to the feed.
		Intent publishIntent = shadowOf(feed).getNextStartedActivityForResult().intent;
		ArticlePublishActivity publish = Robolectric.buildActivity(ArticlePublishActivity.class, publishIntent).setup().get();

		// Publishing with neither text nor photo only shows the empty-article tip and keeps the
		// screen open.
		publish.findViewById(R.id.TOP_RIGHT_BUTTON).performClick();
		assertEquals(publish.getString(R.string.tip_article_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(!publish.isFinishing());

		pickPhoto(publish);

		((EditText) publish.findViewById(R.id.content)).setText("Photo walk");
		publish.findViewById(R.id.TOP_RIGHT_BUTTON).performClick();
		// Upload and publish are asynchronous, so the test waits for the screen to finish.
		MainLooper.await(publish::isFinishing);
		Intent result = shadowOf(publish).getResultIntent();
		Article article = (Article) result.getSerializableExtra("article");
		// thumbnail carries a JSON array of SNSImage, one entry per photo. The image and thumbnail
		// keys must differ and both must be served under /file/; the article body is itself JSON.
		List<SNSImage> images = JSON.parseArray(article.thumbnail, SNSImage.class);
		assertEquals(1, images.size());
		assertTrue(images.get(0).ow > 0 && !images.get(0).image.equals(images.get(0).thumbnail));
		for (String key : new String[]{images.get(0).image, images.get(0).thumbnail}) {
			assertEquals(200, ((HttpURLConnection) new URL(base + "/file/" + key).openConnection()).getResponseCode());
		}
		assertEquals("Photo walk", JSON.parseObject(article.content).getString("content"));

		// The returned article is put at the head of the feed without a reload, and a one-photo
		// post shows the single image view.
		shadowOf(feed).receiveResult(publishIntent, Activity.RESULT_OK, result);
		assertEquals(article.gid, feed.adapter.getItem(0).gid);
		View row = feed.adapter.getView(0, null, feed.circleListView);
		assertEquals(View.VISIBLE, row.findViewById(R.id.singleImageView).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		feed.circleListView.doRefresh();
		feed.circleListView.onScrollStateChanged(feed.circleListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		MainLooper.await(() -> feed.findViewById(R.id.TOP_PROGRESS_BAR).getVisibility() == View.GONE);
		// Two seeded articles plus the new post make 3. After the refresh, the server's copy takes
		// the place of the inserted one rather than sitting beside it, and it still heads the
		// list.
		assertEquals(3, feed.adapter.getCount());
		assertEquals(article.gid, feed.adapter.getItem(0).gid);
	}

	@Test
	public void commentReachesTheAuthorAsACircleNotice() {
		final ReplyBody[] bound = new ReplyBody[1];
		IntentFilter filter = new IntentFilter(CIMPushManager.ACTION_MESSAGE_RECEIVED);
		filter.addAction(CIMPushManager.ACTION_REPLY_RECEIVED);
		// The app's own push receiver stores the notice; this one only waits for the bind reply.
		RuntimeEnvironment.getApplication().registerReceiver(new CIMEnventListenerReceiver() {
			public void onMessageReceived(Message m) {
			}

			public void onReplyReceived(ReplyBody reply) {
				bound[0] = reply;
			}

			public void onNetworkChanged(NetworkInfo info) {
			}

			public void onConnectionStatus(boolean ok) {
			}
		}, filter);
		// li's push connection is bound before the users switch, so the notice for han's comment
		// on li's article has somewhere to arrive.
		CIMPushManager.init(RuntimeEnvironment.getApplication(), "127.0.0.1", server.pushPort());
		CIMPushManager.bindAccount(RuntimeEnvironment.getApplication(), "li");
		MainLooper.await(() -> bound[0] != null);

		login("han", "Han Mei", null, null);
		CircleHomeActivity hanFeed = openFeed(null).get();
		int index = indexOf(hanFeed, "20001");
		View row = hanFeed.adapter.getView(index, null, hanFeed.circleListView);
		CommentListView comments = (CommentListView) row.findViewById(R.id.commentListView);
		assertEquals(1, comments.getChildCount());
		row.findViewById(R.id.commentButton).performClick();
		// The comment shows in the row at once, before the server answers, so the count goes from
		// 1 to 2.
		hanFeed.onSendContent("Nice photo");
		assertEquals(2, comments.getChildCount());
		// The app's own receiver stores the push; the wait ends when the notice is in the notice
		// database.
		MainLooper.await(() -> !NoticeDBManager.getManager().queryCircleNotice().isEmpty());

		login("li", "Li Lei", null, null);
		ActivityController<CircleHomeActivity> controller = openFeed(null);
		CircleHomeActivity feed = controller.get();
		View remind = feed.findViewById(R.id.messageRemind);
		// Back as li, the unread circle notice makes the feed show the reminder.
		assertEquals(View.VISIBLE, remind.getVisibility());
		remind.performClick();
		CircleMessageListActivity messages = Robolectric
				.buildActivity(CircleMessageListActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		assertEquals(1, messages.adapter.getCount());
		View notice = messages.adapter.getView(0, null, null);
		assertEquals("Han Mei", ((TextView) notice.findViewById(R.id.name)).getText().toString());
		assertEquals("Nice photo", ((TextView) notice.findViewById(R.id.content)).getText().toString());
		// Opening the message list marks its notices as seen, so none count as new any more.
		assertTrue(NoticeDBManager.getManager().queryCircleNewNotice(3).isEmpty());

		messages.onItemClick(null, notice, 0, 0);
		Article opened = (Article) shadowOf(messages).getNextStartedActivity().getSerializableExtra("article");
		assertEquals("20001", opened.gid);
		// Pausing and resuming the feed checks for new notices again; with none left, the reminder
		// hides.
		controller.pause().resume();
		assertEquals(View.GONE, remind.getVisibility());
	}

	@Test
	public void aNoticeOfAPostDeletedSinceOpensNothing() throws Exception {
		Notice notice = new Notice();
		notice.gid = "n1";
		// The notice is written straight to the database as a push would be, about article 20001,
		// with a Comment whose own content is JSON.
		notice.type = "801";
		notice.status = "0";
		notice.createTime = "1714608000000";
		Comment comment = new Comment();
		comment.articleId = "20001";
		comment.account = "han";
		comment.timestamp = "1714608000000";
		comment.content = "{\"name\":\"Han Mei\",\"content\":\"Nice\"}";
		notice.content = JSON.toJSONString(comment);
		NoticeDBManager.getManager().saveNotice(notice);
		assertEquals("200", post("article_delete", "gid=20001"));
		CircleMessageListActivity messages = Robolectric.buildActivity(CircleMessageListActivity.class).setup().get();
		messages.onItemClick(null, null, 0, 0);
		// Tapping fetches the deleted article behind a dialog, and once it closes nothing may have
		// been started. The wait needs that dialog, since getLatestDialog gives null when no
		// dialog was shown.
		MainLooper.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(messages).getNextStartedActivity());
	}

	@Test
	public void failedUploadKeepsThePostForAnotherTry() throws Exception {
		ArticlePublishActivity publish = Robolectric.buildActivity(ArticlePublishActivity.class).setup().get();
		pickPhoto(publish);
		server.stop();
		publish.findViewById(R.id.TOP_RIGHT_BUTTON).performClick();
		MainLooper.await(() -> publish.getString(R.string.tip_network_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!publish.isFinishing());
		// The screen stays open and keeps the photo, with the grid count still 2, so the post can
		// be sent again.
		assertEquals(2, ((GridView) publish.findViewById(R.id.photoGridView)).getAdapter().getCount());
		server = StandInServer.start(0, 0);
	}

	@Test
	public void feedLoadsTheNextPageAtTheEndAndStepsBackAfterAnEmptyOne() throws Exception {
		// Nine posts plus the two seeded make 11: a first page of 10 and a second page of 1.
		for (int i = 0; i < 9; i++) {
			assertEquals("200", post("article_publish", "account=li&content=%7B%22content%22%3A%22n" + i + "%22%7D"));
		}
		CircleHomeActivity feed = openFeed(null).get();
		assertEquals(10, feed.adapter.getCount());
		scrollToEnd(feed);
		MainLooper.await(() -> feed.adapter.getCount() == 11);
		assertEquals(2, feed.currentPage);
		scrollToEnd(feed);
		// currentPage becomes 3 as soon as page 3 is asked for. That page comes back empty, so the
		// page steps back to 2 and the count stays 11.
		assertEquals(3, feed.currentPage);
		MainLooper.await(() -> feed.currentPage == 2);
		assertEquals(11, feed.adapter.getCount());
	}

	static void scrollToEnd(CircleHomeActivity feed) {
		// The last row is selected and the main looper idled so the list lays out at the end. Only
		// then is the idle scroll state reported, which is when the list checks whether it has
		// reached the end.
		feed.circleListView.setSelection(feed.circleListView.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		feed.circleListView.onScrollStateChanged(feed.circleListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void aFailedNextPageIsAskedForAgainInEachCircle() throws Exception {
		for (int i = 0; i < 11; i++) {
			// Eleven posts by wang fill his first page of 10 in both my circle and his circle,
			// with one left over for page 2.
			assertEquals("200", post("article_publish", "account=wang&content=%7B%22content%22%3A%22n" + i + "%22%7D"));
		}
		CircleHomeActivity feed = openFeed(null).get();
		Friend wang = new Friend();
		wang.account = "wang";
		wang.name = "Wang Fang";
		UCircleHomeActivity his = Robolectric.buildActivity(UCircleHomeActivity.class, new Intent().putExtra("friend", wang)).setup().get();
		login("wang", "Wang Fang", null, null);
		MyCircleHomeActivity my = Robolectric.buildActivity(MyCircleHomeActivity.class).setup().get();
		MainLooper.await(() -> my.adapter.getCount() == 10 && his.adapter.getCount() == 10);
		server.stop();
		scrollToEnd(feed);
		my.findViewById(R.id.more).performClick();
		his.findViewById(R.id.more).performClick();
		// Each screen raises its page to 2 before the request is answered. After the failure it
		// goes back to 1, so the same page is asked for again.
		assertEquals("2 2 2", feed.currentPage + " " + my.currentPage + " " + his.currentPage);
		MainLooper.await(() -> feed.currentPage == 1 && my.currentPage == 1 && his.currentPage == 1);
		server = StandInServer.start(0, 0);
	}

	@Test
	public void aCommentTheServerDidNotTakeIsTakenBack() throws Exception {
		CircleHomeActivity feed = openFeed(null).get();
		int index = indexOf(feed, "20002");
		View row = feed.adapter.getView(index, null, feed.circleListView);
		int before = ((CommentListView) row.findViewById(R.id.commentListView)).getChildCount();
		row.findViewById(R.id.commentButton).performClick();
		server.stop();
		feed.onSendContent("Nice photo");
		assertEquals(before + 1, ((CommentListView) row.findViewById(R.id.commentListView)).getChildCount());
		MainLooper.await(() -> feed.getString(R.string.tip_network_error).equals(ShadowToast.getTextOfLatestToast()));
		// A fresh row built from the article shows the old count, so the failed comment was also
		// taken out of the data.
		row = feed.adapter.getView(index, null, feed.circleListView);
		assertEquals(before, ((CommentListView) row.findViewById(R.id.commentListView)).getChildCount());
		server = StandInServer.start(0, 0);
	}

	@Test
	public void newsListEndsAFailedRefreshAndAsksForAFailedPageAgain() throws Exception {
		NewsType notices = new NewsType();
		notices.setTid("tzgg");
		notices.setName("Notices");
		Intent intent = new Intent().putExtra("newsType", notices);
		NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
		MainLooper.await(() -> news.adapter.getCount() == 2);
		server.stop();
		news.onShowNextPage();
		MainLooper.await(() -> news.currentPage == 1);

		// A list opened with the server down must still end its first refresh; the view watched is
		// the first child of the adapter's first row.
		NewsListActivity failed = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
		View spinner = ((ViewGroup) failed.messageListView.getAdapter().getView(0, null, null)).getChildAt(0);
		MainLooper.await(() -> spinner.getVisibility() == View.GONE);
		server = StandInServer.start(0, 0);
	}

	@Test
	public void myCirclePagesByTen() throws Exception {
		for (int i = 0; i < 11; i++) {
			assertEquals("200", post("article_publish", "account=wang&content=%7B%22content%22%3A%22n" + i + "%22%7D"));
		}
		login("wang", "Wang Fang", null, null);
		MyCircleHomeActivity my = Robolectric.buildActivity(MyCircleHomeActivity.class).setup().get();
		MainLooper.await(() -> my.adapter.getCount() == 10);
		View more = my.findViewById(R.id.more);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		MainLooper.await(() -> my.adapter.getCount() == 11);
		// Page 2 held only the eleventh article; after it, the more button is hidden and
		// currentPage stays at 2.
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(2, my.currentPage);
	}

	@Test
	public void postDeletedFromItsDetailLeavesTheLists() throws Exception {
		CircleHomeActivity feed = openFeed(null).get();
		MyCircleHomeActivity my = Robolectric.buildActivity(MyCircleHomeActivity.class).setup().get();
		MainLooper.await(() -> my.adapter.getCount() == 1);

		Article other = feed.adapter.getItem(indexOf(feed, "20002"));
		ArticleDetailedActivity notMine = Robolectric.buildActivity(ArticleDetailedActivity.class,
				new Intent().putExtra("article", other)).setup().get();
		assertEquals(View.GONE, notMine.findViewById(R.id.TOP_RIGHT_BUTTON).getVisibility());

		// Position 1 opens 20001, the only article, so position 0 of this list is a row before the
		// articles.
		my.circleListView.performItemClick(null, 1, 0);
		ArticleDetailedActivity detail = Robolectric.buildActivity(ArticleDetailedActivity.class,
				shadowOf(my).getNextStartedActivity()).setup().get();
		assertEquals("20001", detail.article.gid);
		MainLooper.await(() -> detail.commentListView.getChildCount() == 1);
		detail.findViewById(R.id.TOP_RIGHT_BUTTON).performClick();
		// The dialog's right button confirms the delete that the top button asked for.
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
		MainLooper.await(detail::isFinishing);

		// Both open lists dropped the article without reloading, and the server now answers 404
		// for it.
		assertEquals(-1, indexOf(feed, "20001"));
		assertEquals(1, feed.adapter.getCount());
		assertEquals(0, my.adapter.getCount());
		assertEquals("404", post("article_detailed", "gid=20001"));
		// With the server path on port 1, which is not this server's port, a new feed cannot load
		// from the server, and 20001 is still absent.
		ClientConfig.saveServerPath("http://127.0.0.1:1");
		assertEquals(-1, indexOf(openFeed(null).get(), "20001"));
	}

	@Test
	public void nearbyListsUsersNearestFirst() {
		login("li", "Li Lei", "116.3000", "40.0010");
		NearbyUserListActivity nearby = Robolectric.buildActivity(NearbyUserListActivity.class, fromHome(R.id.nearbyEntry)).setup().get();
		MainLooper.await(() -> nearby.adapter.getCount() == 2);
		// zhao is nearer and comes first; the distance is shown in kilometres to two decimals with
		// the unit 公里.
		assertEquals("zhao", nearby.adapter.getItem(0).account);
		assertEquals("han", nearby.adapter.getItem(1).account);
		assertEquals("0.00公里", ((TextView) nearby.adapter.getView(0, null, null).findViewById(R.id.distance)).getText().toString());
		assertEquals(View.GONE, nearby.findViewById(R.id.nonearbyuserimage).getVisibility());

		// Position 2 opens han, so position 0 is a row before the users and position 1 is zhao;
		// the user is passed as a Friend extra.
		nearby.userListView.performItemClick(null, 2, 0);
		Friend user = (Friend) shadowOf(nearby).getNextStartedActivity().getSerializableExtra("user");
		assertEquals("han", user.account);
	}
}

