/*
 * Lists the current user's own circle articles one page at a time, showing the cached copy first
 * and then the server's. initComponents fills the list from ArticleDBManager for page 1, binds the
 * adapter and asks the server for that page. onSuccess saves each returned page to the database
 * and appends it, replacing the rows when it is page 1. currentPage is the shared state:
 * onShowNextPage advances it, getRequestParams sends it, and onSuccess or onFailed step it back. A
 * broadcast receiver, registered in initComponents and unregistered in onDestroy, drops deleted
 * articles from the list.
 */
package com.galvanix.ichat.ui.trend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.MyCircleListViewAdapter;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Article;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.MyCircleLoadMoreListView;
import com.galvanix.ichat.component.WebImageView;
import com.galvanix.ichat.db.ArticleDBManager;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCircleHomeActivity extends CommonBaseActivity implements MyCircleLoadMoreListView.OnRefreshListener, HttpAPIResponser,
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * The action a delete broadcast must carry for DeleteArticleReceiver to match it.
	 */
	public static final String ACTION_DELETE_ARTICLE = "com.galvanix.cim.DELETE_ARTICLE";
	protected MyCircleListViewAdapter adapter;
	MyCircleLoadMoreListView circleListView;
	User self;
	HttpAPIRequester requester;
	DeleteArticleReceiver deleteArticleReceiver;

	private List<Article> list = new ArrayList<Article>();
	/**
	 * 1-based page counter; at page 1 the database cache is read and a successful reply replaces
	 * the rows.
	 */
	int currentPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trend_my_circle);
		initComponents();
	}

	public void initComponents() {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.label_circle_my);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.TOP_BACK_BUTTON)).setText(R.string.common_back);
		findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.TOP_RIGHT_BUTTON)).setText(R.string.common_message);
		((Button) findViewById(R.id.TOP_RIGHT_BUTTON)).setOnClickListener(this);

		self = Global.getCurrentUser();

		circleListView = (MyCircleLoadMoreListView) findViewById(R.id.circleListView);
		circleListView.setOnRefreshListener(this);
		WebImageView iconview = (WebImageView) circleListView.findViewById(R.id.icon);
		// The header icon is looked up inside the list view; self must already be set above, since
		// its icon builds the URL.
		iconview.load(Constant.BuildIconUrl.geIconUrl(self.icon));
		circleListView.setOnItemClickListener(this);
		
		// Shows the cached articles at once; the server request below replaces them when page 1
		// comes back non-empty.
		list.addAll(ArticleDBManager.getManager().queryArticles(self.account, currentPage));
		adapter = new MyCircleListViewAdapter(MyCircleHomeActivity.this, list);
		circleListView.setAdapter(adapter);

		requester = new HttpAPIRequester(MyCircleHomeActivity.this);
		// The list type goes in the second slot because onSuccess takes the articles from its list
		// argument.
		requester.execute(null, new TypeReference<List<Article>>() {
		}.getType(), urlConstant.ARTICLE_MYLIST_URL);

		deleteArticleReceiver = new DeleteArticleReceiver();
		registerReceiver(deleteArticleReceiver, deleteArticleReceiver.getIntentFilter());
	}

	@Override
	public void onShowNextPage() {
		// Incremented before the request so getRequestParams sends the new page number. onSuccess
		// rolls it back if the page comes back empty, onFailed if the request fails.
		currentPage++;
		requester.execute(null, new TypeReference<List<Article>>() {
		}.getType(), urlConstant.ARTICLE_MYLIST_URL);
	}

	@Override
	public void onSuccess(Object object, List list, Page page, String code, String requestPath) {
		// More loading stays enabled only for a non-empty page whose size is a multiple of ten: 10
		// or 20 rows keep it on, 7 rows or an empty page turn it off. This runs before the code
		// check, so a non-200 reply with no list also turns it off.
		circleListView.showMoreComplete(list != null && !list.isEmpty() && list.size() % 10 == 0);
		setProgressBarIndeterminateVisibility(false);
		if (CIMConstant.ReturnCode.CODE_200.equals(code)) {
			if (list == null || list.isEmpty()) {
				// An empty page steps the counter back so the next scroll asks for the same page
				// again. Page 1 never drops below 1; an empty page 1 clears the cached rows.
				if (currentPage > 1) {
					currentPage--;
				} else {
					this.list.clear();
					adapter.notifyDataSetChanged();
				}
				return;
			}
			// Cleared only at page 1, so cached rows are swapped for the server's instead of
			// duplicated; later pages append.
			if (currentPage == 1) {
				this.list.clear();
			}
			
			// Each returned page is saved before it is shown, which keeps the cache that
			// initComponents reads in step with the server.
			ArticleDBManager.getManager().save(list);
			this.list.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailed(Exception cause) {
		// Leaves loading enabled after a failure so the user can scroll to retry the same page.
		circleListView.showMoreComplete(true);
		setProgressBarIndeterminateVisibility(false);
		if (currentPage > 1) {
			currentPage--;
		}
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Read at the moment of each request, so the page sent is whatever onShowNextPage last
		// set.
		apiParams.put("account", self.account);
		apiParams.put("currentPage", currentPage);
		return apiParams;
	}

	@Override
	public void onRequest() {
		setProgressBarIndeterminateVisibility(true);
	}

	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		Intent intent = new Intent(MyCircleHomeActivity.this, ArticleDetailedActivity.class);
		// Position 0 of the list view maps to no article, so position n reads list index n - 1.
		intent.putExtra("article", list.get(position - 1));
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		// Pairs with registerReceiver in initComponents, so the receiver is released before the
		// activity is torn down.
		unregisterReceiver(deleteArticleReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.TOP_RIGHT_BUTTON) {
			Intent intent = new Intent(this, CircleMessageListActivity.class);
			startActivity(intent);
		}

		if (v.getId() == R.id.TOP_BACK_BUTTON) {
			finish();
		}

	}

	public class DeleteArticleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Article article = (Article) intent.getSerializableExtra("article");
			// remove matches by equals, so the row goes only if Article.equals accepts the copy
			// read from the intent; an article not in the list leaves it unchanged.
			list.remove(article);
			adapter.notifyDataSetChanged();
		}

		public IntentFilter getIntentFilter() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_DELETE_ARTICLE);
			return intentFilter;
		}

	}

}
