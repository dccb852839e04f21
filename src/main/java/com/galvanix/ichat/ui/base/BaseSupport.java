package com.galvanix.ichat.ui.base;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.galvanix.ichat.component.CustomProgressDialog;

/** 两个界面基类共用的进度框与返回按钮。 */
class BaseSupport {

	static CustomProgressDialog showProgressDialog(Activity activity, CustomProgressDialog dialog, String message) {
		if (dialog == null) {
			dialog = new CustomProgressDialog(activity);
			dialog.setCancelable(false);
		}
		dialog.setMessage(message);
		dialog.show();
		return dialog;
	}

	static void hideProgressDialog(CustomProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	static void setBack(final Activity activity, LinearLayout back) {
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
