/*
 * Image cell for a post. The four-argument display sizes the view from the original picture's
 * dimensions and loads the full image. The two-argument form loads the thumbnail at the existing
 * size. Both remember the SNSImage so that a tap can open the full image in SinglePhotoViewDialog.
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.galvanix.ichat.R;
import com.galvanix.ichat.bean.Article;
import com.galvanix.ichat.bean.SNSImage;
import com.galvanix.ichat.util.StringUtils;

/**
 * 动态里的图片：单张按原图比例显示原图，多张显示缩略图；点击全屏查看原图。
 */
public class SNSImageView extends WebImageView implements View.OnClickListener {

	private SNSImage image;

	public SNSImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	/**
	 * 单张图片，长边160dp，另一边按原图ow、oh的比例
	 */
	public void display(Article article, SNSImage image, int ow, int oh) {
		this.image = image;
		// 160dp converted to pixels; at density 2 this is 320.
		int max = (int) (160 * getResources().getDisplayMetrics().density);
		ViewGroup.LayoutParams params = getLayoutParams();
		// If either dimension is zero or negative, the layout size is left untouched and only the
		// image is loaded.
		if (ow > 0 && oh > 0) {
			// Multiplying before dividing keeps the integer ratio from truncating to 0. For
			// 800x400 at density 2: width 320 and height 320*400/800 = 160. For 300x600: width 160
			// and height 320.
			params.width = ow >= oh ? max : max * ow / oh;
			params.height = ow >= oh ? max * oh / ow : max;
			setLayoutParams(params);
		}
		load(StringUtils.getOSSFileURI(image.image), R.drawable.default_bad_pic);
	}

	public void display(Article article, SNSImage image) {
		this.image = image;
		load(StringUtils.getOSSFileURI(image.thumbnail), R.drawable.default_bad_pic);
	}

	@Override
	public void onClick(View v) {
		SinglePhotoViewDialog dialog = new SinglePhotoViewDialog(getContext());
		// The drawable already shown serves as the placeholder while the original image loads.
		dialog.setImage(image.image, getDrawable());
		dialog.show();
	}
}
