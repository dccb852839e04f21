/*
 * Shows the circle notices stored on the device and opens the article each notice refers to.
 * initViews loads the notices from NoticeDBManager into the list the adapter renders, then marks
 * them read. A tap reads the articleId from the notice's JSON content and opens
 * ArticleDetailedActivity with the locally saved article. If none is saved, it asks the server
 * instead, and onSuccess opens the article that comes back.
 */
package com.galvanix.ichat.ui.trend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.CircleMessageAdapter;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Article;
import com.galvanix.ichat.bean.Notice;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.db.ArticleDBManager;
import com.galvanix.ichat.db.NoticeDBManager;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CircleMessageListActivity extends CommonBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		HttpAPIResponser {
	
	protected CircleMessageAdapter adapter;
	ListView messageListView;
	HttpAPIRequester requester;
	User self;
	
	/**
	 * Backs the adapter and is indexed directly by onItemClick, so a tapped position maps straight
	 * to a notice here.
	 */
	private List<Notice> list = new ArrayList<Notice>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_message);
		initViews();
	}

	public void initViews() {
		
		self = Global.getCurrentUser();
		((TextView) findViewById(R.id.TOP_BACK_BUTTON)).setText(R.string.label_circle);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.label_circle_message);
		
		// Filled before the adapter is built, from the local database only; this screen sends no
		// request to refresh the notice list itself.
		list.addAll(NoticeDBManager.getManager().queryCircleNotice());
		adapter = new CircleMessageAdapter(CircleMessageListActivity.this, list);
		
		messageListView = (ListView) findViewById(R.id.messageListView);
		messageListView.setAdapter(adapter);
		messageListView.setOnItemClickListener(this);
		
		// Marks the stored notices matching the two codes as read, after they have already been
		// loaded for display above.
		NoticeDBManager.getManager().batchReadNotice(new String[]{"801","802"});
		requester = new HttpAPIRequester(CircleMessageListActivity.this);
	}
	
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		
		// The notice content is a JSON object whose articleId key names the article; no row offset
		// is applied, so position indexes list directly.
		JSONObject eventData = JSON.parseObject(list.get(position).content);
		String aid = eventData.getString("articleId");
		Article article = ArticleDBManager.getManager().queryById(aid);
		if(article != null) {
			Intent intent = new Intent(this, ArticleDetailedActivity.class);
			intent.putExtra("article", ArticleDBManager.getManager().queryById(aid));
			startActivity(intent);
		}else {
			showProgressDialog(getString(R.string.tip_loading,getString(R.string.common_handle)));
			// The id goes out as gid through apiParams, which getRequestParams hands to the
			// requester. The Article type takes the first slot and null the second because
			// onSuccess reads the result from object, not from its list argument.
			apiParams.put("gid", aid);
			requester.execute(new TypeReference<Article>() {}.getType(), null, urlConstant.ARTICLE_DETAILED_URL);
		}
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
		// Any other code (a deleted post) brings no article to open.
		if (!CIMConstant.ReturnCode.CODE_200.equals(code)) {
			return;
		}
		Intent intent = new Intent(this, ArticleDetailedActivity.class);
		intent.putExtra("article", (Article)object);
		startActivity(intent);
	}

	@Override
	public void onFailed(Exception cause) {
		// Only closes the dialog; after a failed fetch the user stays on the list and can tap
		// again.
		hideProgressDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest() {
	}
}
