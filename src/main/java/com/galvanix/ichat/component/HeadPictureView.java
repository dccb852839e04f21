/*
 * A WebImageView given its own type for avatars in lists; it adds no behaviour of its own.
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 列表中的头像。
 */
public class HeadPictureView extends WebImageView {

	public HeadPictureView(Context context) {
		super(context);
	}

	public HeadPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
