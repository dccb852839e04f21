package com.galvanix.ichat.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanix.ichat.R;
import com.galvanix.ichat.ui.base.CommonBaseActivity;

/**
 * 一个待办来源的页面：标题为来源名，内容为其地址的网页
 */
public class AgencyViewTwoActivity extends CommonBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_view);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("fromdata"));
		setBack((LinearLayout) findViewById(R.id.title_back));
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
