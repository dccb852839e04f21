/*
 * Shows one news item taken from the launching intent's "news" extra. When the item has no URL,
 * its title, publish time and HTML body go into text views, and the body is parsed on a background
 * thread while getDrawable fetches each embedded image. Otherwise the URL opens in a WebView that
 * keeps following links itself and shows the top progress bar while a page loads.
 */
package com.galvanix.ichat.ui.trend;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galvanix.ichat.R;
import com.galvanix.ichat.bean.News;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.util.AppTools;
import com.galvanix.ichat.util.ClientConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.xml.sax.XMLReader;

public class BAKNewsViewActivity extends CommonBaseActivity implements View.OnClickListener,Html.ImageGetter{
	

	News news;
	
	WebView webview;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_view);
		initViews();
	}
	
	
	public void initViews()
	{
		((TextView)findViewById(R.id.TOP_BACK_BUTTON)).setText(R.string.common_back);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		
		((TextView)findViewById(R.id.TITLE_TEXT)).setText(R.string.common_detail);
		
		webview = ((WebView)findViewById(R.id.webview));
		
		// Precondition: the intent must carry a News under "news", because the next line reads it
		// with no null check.
		news =  (News) getIntent().getSerializableExtra("news");
		
		// A null or empty URL selects local HTML rendering, and any other value selects the
		// WebView branch.
		if(TextUtils.isEmpty(news.getUrl()))
		{
			((TextView)findViewById(R.id.title)).setText(news.getTitle());
			((TextView)findViewById(R.id.time)).setText(AppTools.getDateTimeString(news.getPublishDate()));
			// The body is built off the main thread, since getDrawable waits for each image.
			final TextView context = (TextView)findViewById(R.id.context);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Html.fromHtml calls getDrawable for every img tag on this worker thread. The
					// empty TagHandler adds nothing to the output for tags Html does not handle.
					final Spanned text = Html.fromHtml(news.getContext(), BAKNewsViewActivity.this, new Html.TagHandler() {
						
						@Override
						public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
						}
					});
					// The finished Spanned goes back to the UI thread, since views may only be
					// changed there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							context.setText(text);
						}
					});
				}
			}).start();
			
			
		}
		else
		{
			webview.setVisibility(View.VISIBLE);
			webview.loadUrl(news.getUrl());
			webview.setWebViewClient(new  WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the link here and returning true keeps navigation inside this
					// WebView instead of handing the URL to another app.
					webview.loadUrl(url);
					return true;
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) 
				{
					findViewById(R.id.TOP_PROGRESS_BAR).setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) 
				{
					findViewById(R.id.TOP_PROGRESS_BAR).setVisibility(View.GONE);
				}
				
			});
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	@Override
	public Drawable getDrawable(String url) 
	{
		// The img src is treated as a path relative to the server file URL, so "/a.png" is
		// appended straight onto that base.
		String imageUrl = ClientConfig.getServerFileUrl()+url;
		
		// loadImageSync blocks until the bitmap is available, which is why fromHtml runs off the
		// main thread.
		BitmapDrawable  bitmapDrawable = new BitmapDrawable(getResources(),ImageLoader.getInstance().loadImageSync(imageUrl));
		// Bounds must be set before the span can take up space in the text, and here they take the
		// bitmap's own size.
		bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
		
		return bitmapDrawable;
	}

}
