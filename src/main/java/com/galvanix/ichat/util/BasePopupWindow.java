/*
 * Focusable popup over a given content view with a transparent background; findViewById searches
 * that content view.
 */
package com.galvanix.ichat.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口基类：构造时依次调用 initViews、initEvents；点窗口外关闭。
 */
public abstract class BasePopupWindow extends PopupWindow {

	public BasePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height, true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		// These hooks run inside this constructor, before a subclass's field initializers and
		// constructor body, so they cannot rely on subclass fields.
		initViews();
		initEvents();
	}

	public abstract void initViews();

	public abstract void initEvents();

	public View findViewById(int id) {
		return getContentView().findViewById(id);
	}
}
