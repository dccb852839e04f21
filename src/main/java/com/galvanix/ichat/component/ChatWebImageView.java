/*
 * Shows an image message as a rounded thumbnail loaded by Universal Image Loader, with a progress
 * bar while it loads, and opens the full image in a dialog on click. initViews tags the view with
 * the thumbnail URL and starts the load with this view as the listener. When loading ends, on
 * success or failure, the callback finds the view now tagged with that URL and sizes its image
 * from the thumbnail dimensions in the message JSON.
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.galvanix.ichat.R;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 支持动态高位查看图片
 * 
 */

public class ChatWebImageView extends RelativeLayout implements View.OnClickListener, ImageLoadingListener {

	Context _context;

	ImageView image;
	View progressbar;

	Message message;
	DisplayImageOptions options;
	String key;
	int orgWidth;
	int orgHeight;

	public ChatWebImageView(Context context) {
		super(context);
		_context = context;
	}

	public ChatWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		_context = context;
	}

	public ChatWebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Child views and loader options are set up only here, so this view must be inflated from
		// XML that contains image and loadImagePprogressbar.
		image = (ImageView) findViewById(R.id.image);
		progressbar = findViewById(R.id.loadImagePprogressbar);

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_pic)
		                .showImageForEmptyUri(R.drawable.default_bad_pic).showImageOnFail(R.drawable.default_bad_pic)
		                .displayer(new RoundedBitmapDisplayer(10)).cacheInMemory(true).cacheOnDisc(true)
		                .considerExifParams(true).build();
	}

	public void initViews(Message msg) {

		this.message = msg;

		key = JSON.parseObject(message.content).getString("thumbnail");

		String url = StringUtils.getOSSFileURI(key);

		// The tag lets onLoadingComplete find whichever view currently shows this URL.
		setTag(url);

		ImageLoader.getInstance().displayImage(url, image, options, this);

	}

	public void onClick(View view) {
		SinglePhotoViewDialog dialog = new SinglePhotoViewDialog(_context);
		String imageKey = JSON.parseObject(message.content).getString("image");
		// The thumbnail drawable already on screen is passed along with the full image key.
		dialog.setImage(imageKey, image.getDrawable());
		dialog.show();
	}

	public void onLoadingStarted(String imageUri, View view) {
		progressbar.setVisibility(View.VISIBLE);

	}

	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// Failure takes the same path, so the image is still sized and the progress bar hidden.
		onLoadingComplete(imageUri, view, null);
	}

	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		// the list may have recycled this view, so resize the view currently showing this url
		ChatWebImageView cacheView = this;
		// Searches from the great-grandparent, so this view needs a parent and a grandparent;
		// findViewWithTag compares tags with equals, matching the URL set in initViews.
		if (getParent().getParent().getParent() != null) {
			View v = ((View) getParent().getParent().getParent()).findViewWithTag(imageUri);

			if (v != null && v instanceof ChatWebImageView) {
				cacheView = (ChatWebImageView) v;
			}
		}

		cacheView.orgWidth = JSON.parseObject(cacheView.message.content).getIntValue("tw");
		cacheView.orgHeight = JSON.parseObject(cacheView.message.content).getIntValue("th");

		// The shorter side is set to chat_thumbnail_min_side and the other side is scaled with
		// integer math to keep the ratio. For example, with tw 400, th 200 and a minimum side of
		// 120 px, height becomes 120 and width 400 * 120 / 200 = 240. Square images take the else
		// branch.
		if (cacheView.orgWidth > cacheView.orgHeight) {
			cacheView.image.getLayoutParams().height = _context.getResources().getDimensionPixelOffset(
			                R.dimen.chat_thumbnail_min_side);
			cacheView.image.getLayoutParams().width = cacheView.orgWidth * cacheView.image.getLayoutParams().height
			                / cacheView.orgHeight;
		} else {
			cacheView.image.getLayoutParams().width = _context.getResources().getDimensionPixelOffset(
			                R.dimen.chat_thumbnail_min_side);
			cacheView.image.getLayoutParams().height = cacheView.orgHeight * cacheView.image.getLayoutParams().width
			                / cacheView.orgWidth;
		}

		cacheView.progressbar.setVisibility(View.GONE);

	}

	public void onLoadingCancelled(String imageUri, View view) {

	}

}
