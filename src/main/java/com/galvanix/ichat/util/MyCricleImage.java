/*
 * ImageView that clips its drawing to a circle.
 */
package com.galvanix.ichat.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示的 ImageView。
 */
public class MyCricleImage extends ImageView {

	private final Path clip = new Path();

	public MyCricleImage(Context context) {
		super(context);
	}

	public MyCricleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// The circle is centred with a radius of half the shorter side, so a 100x60 view shows a
		// circle 60 pixels across.
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save/restore confines the clip to this draw, so later drawing on the canvas is not
		// clipped.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
