/*
 * Shows one circle post passed in by intent: the author's avatar, the name and text parsed from
 * the post's JSON content, a relative time, thumbnails in rows of three, and the comments the post
 * already carried. On open it asks the server for the same post and, on success, replaces the
 * comment list with the returned one. The author also gets a delete button. After confirmation,
 * the delete request reuses the parameters set in onCreate, and a successful answer removes the
 * local row, broadcasts the post and closes the screen. Both requests answer through the single
 * onSuccess, which tells them apart by URL.
 */
package com.galvanix.ichat.ui.trend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Article;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.SNSImage;
import com.galvanix.ichat.component.CommentListView;
import com.galvanix.ichat.db.ArticleDBManager;
import com.galvanix.ichat.component.SNSImageView;
import com.galvanix.ichat.component.WebImageView;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.util.AppTools;
import com.galvanix.ichat.util.CenterDialog;
import com.galvanix.ichat.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 一条动态及其评论（打开时从服务器取最新评论）；作者可删除，删除后广播DELETE_ARTICLE。
 */
public class ArticleDetailedActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser {

	/**
	 * The post given as the "article" extra; it is assumed non-null, and its gid keys both server
	 * requests and the local delete.
	 */
	Article article;
	CommentListView commentListView;
	HttpAPIRequester requester;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detailed);
		article = (Article) getIntent().getSerializableExtra("article");

		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.label_article_detail);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		// Only the post's own author gets the delete button, so onClick treats any click other
		// than back as delete.
		if (article.account.equals(Global.getCurrentUser().account)) {
			findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.TOP_RIGHT_BUTTON)).setText(R.string.common_delete);
			findViewById(R.id.TOP_RIGHT_BUTTON).setOnClickListener(this);
		}

		// content is a JSON object with at least the "name" and "content" keys read below.
		JSONObject content = JSON.parseObject(article.content);
		((WebImageView) findViewById(R.id.icon)).load(Constant.BuildIconUrl.getUserIconUrlByAccount(article.account),
				R.drawable.icon_head_default);
		((TextView) findViewById(R.id.name)).setText(content.getString("name"));
		((TextView) findViewById(R.id.text)).setText(content.getString("content"));
		((TextView) findViewById(R.id.time)).setText(AppTools.howTimeAgo(this, Long.valueOf(article.timestamp)));
		if (!StringUtils.isEmpty(article.thumbnail)) {
			LinearLayout panel = (LinearLayout) findViewById(R.id.rootImageViewPanel);
			// Each thumbnail is a 90dp square; at density 2.0 that is 180 pixels.
			int size = (int) (90 * getResources().getDisplayMetrics().density);
			List<SNSImage> images = JSON.parseArray(article.thumbnail, SNSImage.class);
			LinearLayout row = null;
			for (int i = 0; i < images.size(); i++) {
				// A new horizontal row starts at every third image: five images give rows at i = 0
				// and i = 3, holding three and two.
				if (i % 3 == 0) {
					row = new LinearLayout(this);
					panel.addView(row);
				}
				SNSImageView imageView = new SNSImageView(this, null);
				row.addView(imageView, new LinearLayout.LayoutParams(size, size));
				imageView.display(article, images.get(i));
			}
		}
		commentListView = (CommentListView) findViewById(R.id.commentListView);
		// Shows the comments the post carried right away, so the list is not empty while the fresh
		// copy loads.
		commentListView.setCommentList(article.commentList);

		requester = new HttpAPIRequester(this);
		// apiParams stays filled for the life of the screen, so the later delete request sends the
		// same gid and account.
		apiParams.put("gid", article.gid);
		apiParams.put("account", Global.getCurrentUser().account);
		requester.execute(new TypeReference<Article>() {}.getType(), null, urlConstant.ARTICLE_DETAILED_URL);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.TOP_BACK_BUTTON) {
			finish();
			return;
		}
		new CenterDialog(this).createDialog(getString(R.string.tip_delete_article),
				new String[]{getString(R.string.cansel), getString(R.string.comfirm)},
				new View.OnClickListener[]{null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showProgressDialog(getString(R.string.tip_loading, getString(R.string.common_delete)));
						requester.execute(null, null, urlConstant.ARTICLE_DELETE_URL);
					}
				}}).show();
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		hideProgressDialog();
		boolean ok = CIMConstant.ReturnCode.CODE_200.equals(code);
		// Any URL other than delete is the detail request; a non-200 answer to it leaves the
		// comments from the intent in place.
		if (!urlConstant.ARTICLE_DELETE_URL.equals(url)) {
			if (ok) {
				commentListView.setCommentList(((Article) data).commentList);
			}
		} else if (ok) {
			ArticleDBManager.getManager().deleteById(article.gid);
			sendBroadcast(new Intent(MyCircleHomeActivity.ACTION_DELETE_ARTICLE).putExtra("article", article));
			finish();
		} else {
			showToast(R.string.tip_network_error);
		}
	}

	@Override
	public void onFailed(Exception e) {
		hideProgressDialog();
		showToast(R.string.tip_network_error);
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest() {
	}
}
