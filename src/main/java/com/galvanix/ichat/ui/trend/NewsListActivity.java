/*
 * Lists news of the type passed in the intent, with pull to refresh and page-by-page loading.
 * onRefresh resets currentPage to 1 and onShowNextPage advances it. getRequestParams sends the
 * type id and page, and onSuccess clears the rows on page 1 before appending each reply. Taps open
 * NewsViewActivity with the chosen item.
 */
package com.galvanix.ichat.ui.trend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.NewsListAdapter;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.News;
import com.galvanix.ichat.bean.NewsType;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.SuperListView;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class NewsListActivity extends CommonBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		HttpAPIResponser, SuperListView.OnRefreshListener {
	protected NewsListAdapter adapter;
	SuperListView messageListView;
	HttpAPIRequester requester;

	User self;
	NewsType newsType;

	private List<News> newslist = new ArrayList<News>();
	/**
	 * 1-based page counter shared by the refresh, paging and response callbacks.
	 */
	int currentPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		initViews();
	}

	public void initViews() {

		// The intent must carry a NewsType; its name titles the screen and its id goes with every
		// request.
		newsType = (NewsType) getIntent().getSerializableExtra("newsType");

		self = Global.getCurrentUser();

		((TextView) findViewById(R.id.TOP_BACK_BUTTON)).setText(R.string.common_back);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(newsType.getName());

		// The adapter holds newslist itself, so later clear and addAll calls show up after
		// notifyDataSetChanged.
		adapter = new NewsListAdapter(NewsListActivity.this, this.newslist, "0");
		messageListView = (SuperListView) findViewById(R.id.messageListView);
		messageListView.setAdapter(adapter);
		messageListView.setOnItemClickListener(this);
		messageListView.setOnRefreshListener(this);
		requester = new HttpAPIRequester(NewsListActivity.this);
		messageListView.doRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

		Intent intent = new Intent(this, NewsViewActivity.class);
		// Position 0 maps to no item, so position n reads newslist index n - 1.
		intent.putExtra("news", newslist.get(position - 1));
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
		}
	}

	@Override
	public void onSuccess(Object object, List<?> list, Page page, String code, String requestPath) {

		hideProgressDialog();

		// Page 1 is a refresh: old rows go and the refresh indicator stops before the reply is
		// added.
		if (currentPage == 1) {
			newslist.clear();
			messageListView.refreshComplete();
		}

		// An empty later page steps the counter back so the next scroll asks for the same page;
		// for example, an empty page 3 leaves currentPage at 2.
		if (currentPage > 1 && list.isEmpty()) {
			currentPage--;
			messageListView.showMoreComplete(true);
		}

		newslist.addAll((Collection<? extends News>) list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onFailed(Exception cause) {
		hideProgressDialog();
		// A failed page 1 ends the refresh; a failed later page is asked again on the next scroll.
		if (currentPage == 1) {
			messageListView.refreshComplete();
		} else {
			currentPage--;
		}
	}

	@Override
	public Map<String, Object> getRequestParams() {
		apiParams.put("newsType", newsType.getTid());
		apiParams.put("currentPage", currentPage);
		return apiParams;
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onRefresh() {
		// Reset before the request so getRequestParams sends page 1 and onSuccess treats the reply
		// as a fresh list.
		currentPage = 1;
		requester.execute(null, new TypeReference<List<News>>() {
		}.getType(), urlConstant.NEW_LIST_URL);

	}

	@Override
	public void onShowNextPage() {
		currentPage++;
		requester.execute(null, new TypeReference<List<News>>() {
		}.getType(), urlConstant.NEW_LIST_URL);
	}

}
