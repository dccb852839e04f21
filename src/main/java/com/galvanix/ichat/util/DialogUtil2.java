/*
 * Wraps a title-less Dialog around a caller-supplied view; show and dismiss pass straight through.
 */
package com.galvanix.ichat.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

/**
 * 透明背景的对话框，显示传入的内容视图；mode 1 居中，其他在底部。
 */
public class DialogUtil2 {

	private final Dialog dialog;

	public DialogUtil2(Activity activity, View content, int mode, boolean cancelable) {
		dialog = new Dialog(activity);
		// Must come before setContentView, as Android requires for window features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		dialog.setCancelable(cancelable);
		// cancelable governs both the back key and taps outside the dialog.
		dialog.setCanceledOnTouchOutside(cancelable);
		Window window = dialog.getWindow();
		// A transparent window background leaves only the content view's own background visible.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(mode == 1 ? Gravity.CENTER : Gravity.BOTTOM);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
