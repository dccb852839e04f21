/*
 * A titleless dialog built in code, with a spinner and a message line side by side, centred
 * vertically with 16 dp padding. setMessage only updates that TextView.
 */
package com.galvanix.ichat.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 进度框：转圈加一行提示文字。
 */
public class CustomProgressDialog extends Dialog {

	private final TextView messageView;

	public CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// At density 2 the padding is 32 px on every side, and the message gets the same gap on
		// its left.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setPadding(padding, 0, 0, 0);
		layout.addView(messageView);
		setContentView(layout);
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}
}
