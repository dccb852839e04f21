/*
 * Shows users near the current account, reloading the whole list on each pull to refresh.
 * initViews binds an empty list to the adapter and starts the first load with doRefresh. onRefresh
 * sends the account through getRequestParams, and onSuccess replaces every row with the reply and
 * toggles an empty-state image. No paging is done, since onShowNextPage does nothing.
 */
package com.galvanix.ichat.ui.trend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.NearbyListViewAdapter;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.NearbyPullRefreshListView;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.ui.contact.UserDetailTwoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NearbyUserListActivity extends CommonBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		NearbyPullRefreshListView.OnRefreshListener, HttpAPIResponser {

	protected NearbyListViewAdapter adapter;
	NearbyPullRefreshListView userListView;

	User self;
	HttpAPIRequester requester;

	/**
	 * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<Friend> list = new ArrayList<Friend>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trend_nearby);
		initViews();
	}

	public void initViews() {

		((TextView) findViewById(R.id.TOP_BACK_BUTTON)).setText(R.string.common_back);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);

		userListView = (NearbyPullRefreshListView) findViewById(R.id.userListView);
		userListView.setOnRefreshListener(this);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.label_function_nearby);

		adapter = new NearbyListViewAdapter(this, list);
		userListView.setAdapter(adapter);
		userListView.setOnItemClickListener(this);

		// self and requester must be set before any refresh, because onRefresh uses requester and
		// getRequestParams reads self.account.
		self = Global.getCurrentUser();
		requester = new HttpAPIRequester(this);
		userListView.doRefresh();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int location, long id) {

		// Position 0 of the list view maps to no user, so position n reads list index n - 1.
		Friend member = list.get(location - 1);
		Intent intent = new Intent(NearbyUserListActivity.this, UserDetailTwoActivity.class);
		intent.putExtra("user", member);
		startActivity(intent);

	}

	@Override
	public void onRefresh() {
		requester.execute(null, new TypeReference<List<Friend>>() {
		}.getType(), urlConstant.USER_NEARBY_URL);
	}

	@Override
	public void onShowNextPage() {
	}

	@Override
	public void onSuccess(Object object, List list, Page page, String code, String requestPath) {

		// A null or empty reply shows the empty-state image; any other reply hides it.
		if (list == null || list.isEmpty()) {
			findViewById(R.id.nonearbyuserimage).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.nonearbyuserimage).setVisibility(View.GONE);
		}
		// Cleared even on an empty reply, so users from an earlier refresh never stay on screen.
		this.list.clear();
		if (list != null) {
			this.list.addAll(list);
		}
		adapter.notifyDataSetChanged();
		userListView.refreshComplete();
	}

	@Override
	public void onFailed(Exception cause) {
		// Ends the refresh animation but keeps the previous rows.
		userListView.refreshComplete();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		apiParams.put("account", self.account);
		return apiParams;
	}

	@Override
	public void onRequest() {

	}
}
