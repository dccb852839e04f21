/*
 * Shows one news item in a WebView, loaded either from the item's own web address or from the
 * server's view page for its id. initViews reads the News from the intent, picks the URL, loads
 * it, and sets up the WebView to run scripts, use DOM storage and fit wide pages. The
 * WebViewClient keeps every link inside this view and shows the top progress bar while a page
 * loads.
 */
package com.galvanix.ichat.ui.trend;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanix.ichat.R;
import com.galvanix.ichat.bean.News;
import com.galvanix.ichat.ui.base.CommonBaseActivity;

public class NewsViewActivity extends CommonBaseActivity implements View.OnClickListener {
	WebView webview;
	News news;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_view);
		initViews();
	}

	public void initViews() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.common_detail);

		LinearLayout back = (LinearLayout) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);

		setBack(back);

		webview = (WebView) findViewById(R.id.webview);
		news = (News) getIntent().getSerializableExtra("news");
		String url = "";

		// The item's own URL is used only when it has one and no context text. For example, a URL
		// with empty context opens that URL, while any context text loads the view page with nid
		// appended.
		if (!TextUtils.isEmpty(news.getUrl()) && TextUtils.isEmpty(news.getContext())) {
			//新闻不为空， 打开新闻的web地址
			url = news.getUrl();
		} else {
			// 从服务器请求新闻内容
			url = urlConstant.NEW_VIEW_URL + news.getNid();
		}

		webview.loadUrl(url);

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this view and returning true keeps followed links from
				// opening in an external browser.
				webview.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				findViewById(R.id.TOP_PROGRESS_BAR).setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				findViewById(R.id.TOP_PROGRESS_BAR).setVisibility(View.GONE);
			}

		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
		}
	}
}
