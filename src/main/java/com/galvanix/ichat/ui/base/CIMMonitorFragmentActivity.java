/*
 * Base activity that listens for push events only while in the foreground: it registers in
 * onResume and removes itself in onPause. The push callbacks are empty defaults for subclasses. It
 * also offers toasts, one reused non-cancelable progress dialog, a back-button helper and a
 * URLConstant built once at creation. Subclasses show the dialog when a request starts and hide it
 * when the request ends; onDestroy hides any dialog still showing.
 */
package com.galvanix.ichat.ui.base;

import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvanix.cim.client.android.CIMListenerManager;
import com.galvanix.cim.client.android.OnCIMMessageListener;
import com.galvanix.cim.nio.mutual.Message;
import com.galvanix.cim.nio.mutual.ReplyBody;
import com.galvanix.ichat.app.URLConstant;
import com.galvanix.ichat.component.CustomProgressDialog;

/**
 * 界面基类：接口地址、提示、进度框和返回按钮；界面显示时接收推送事件，子类按需覆盖回调。
 */
public class CIMMonitorFragmentActivity extends FragmentActivity implements OnCIMMessageListener {

	/**
	 * Built once per activity instance; unlike the fragment base, it is not rebuilt on resume.
	 */
	protected URLConstant urlConstant = new URLConstant();
	/**
	 * Created on the first showProgressDialog and reused afterwards, so later calls only change
	 * the message.
	 */
	private CustomProgressDialog progressDialog;

	@Override
	protected void onResume() {
		super.onResume();
		CIMListenerManager.registerMessageListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CIMListenerManager.removeMessageListener(this);
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still showing before the window is destroyed, so its window
		// does not leak.
		hideProgressDialog();
		super.onDestroy();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
			// Back cannot cancel the dialog, so it stays until hideProgressDialog is called; every
			// path that shows it needs a matching hide.
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/** 没有显示进度框时什么也不做 */
	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** 显示标题栏的返回按钮，点击关闭界面 */
	public void setBack(LinearLayout back) {
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onMessageReceived(Message message) {
	}

	@Override
	public void onReplyReceived(ReplyBody replyBody) {
	}

	@Override
	public void onNetworkChanged(NetworkInfo networkInfo) {
	}

	@Override
	public void onConnectionStatus(boolean connected) {
	}
}
