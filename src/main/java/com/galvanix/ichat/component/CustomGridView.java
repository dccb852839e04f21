/*
 * A GridView that always measures as tall as its full content, so it can sit inside a scrolling
 * parent. It also records that a measure pass has happened.
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动、按内容撑开的网格；measured()在第一次测量后为真。
 */
public class CustomGridView extends GridView {

	private boolean measured;

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean measured() {
		return measured;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a measure spec can carry, so with AT_MOST every row
		// is measured.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		measured = true;
	}
}
