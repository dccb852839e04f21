/*
 * A full-screen black dialog that shows one image scaled to fit, and closes on a tap. The caller
 * creates it, calls setImage with an image key and a drawable to show until the image arrives, and
 * then calls show.
 */
package com.galvanix.ichat.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.galvanix.ichat.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏查看原图；加载时显示传入的缩略图，点击关闭。
 */
public class SinglePhotoViewDialog extends Dialog implements View.OnClickListener {

	private final ImageView imageView;

	public SinglePhotoViewDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// Window features must be requested before setContentView. The fullscreen theme and this
		// call together leave no title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		imageView = new ImageView(context);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(this);
		setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setImage(String imageKey, Drawable placeholder) {
		// The same drawable covers both the loading state and a failed load, so a failure keeps
		// the thumbnail on screen. Results are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
				.showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(StringUtils.getOSSFileURI(imageKey), imageView, options);
	}

	@Override
	public void onClick(View v) {
		// Any tap on the image closes the dialog.
		dismiss();
	}
}
