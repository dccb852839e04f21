/*
 * An ImageView that loads pictures through the shared ImageLoader. Images can come from URLs or
 * local file paths. An image can be set as the foreground, with or without a fallback drawable, or
 * as the background.
 */
package com.galvanix.ichat.component;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 显示网络图片（经图片缓存）或本地图片的 ImageView。
 */
public class WebImageView extends ImageView {

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void load(String url) {
		// Uses the loader's default display options, so no fallback drawable and no caching are
		// requested here.
		ImageLoader.getInstance().displayImage(url, this);
	}

	/** 加载中、地址为空或失败时显示 defaultRes */
	public void load(String url, int defaultRes) {
		// The same drawable covers the loading, empty-URL and failure states. Memory and disk
		// caching are both enabled.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).cacheInMemory(true).cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(url, this, options);
	}

	/** 图片作为背景显示 */
	public void displayAtBackground(String url) {
		// The image is loaded without being bound to this view and is then applied as the
		// background, so the foreground image stays as it is.
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
		});
	}

	/** 显示本地文件 */
	public void loadLocale(String path) {
		// ImageLoader takes URI strings, so the path is turned into a file URI first.
		ImageLoader.getInstance().displayImage(android.net.Uri.fromFile(new File(path)).toString(), this);
	}
}
