package com.galvanix.ichat.ui.base;

import java.util.HashMap;

import android.app.Activity;
import android.net.NetworkInfo;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvanix.cim.client.android.CIMListenerManager;
import com.galvanix.cim.client.android.OnCIMMessageListener;
import com.galvanix.cim.nio.mutual.Message;
import com.galvanix.cim.nio.mutual.ReplyBody;
import com.galvanix.ichat.app.URLConstant;
import com.galvanix.ichat.component.CustomProgressDialog;

/**
 * 普通界面的基类：请求参数、接口地址、提示、进度框和返回按钮；界面显示时接收推送事件。
 */
public class CommonBaseActivity extends Activity implements OnCIMMessageListener {

	protected HashMap<String, Object> apiParams = new HashMap<String, Object>();
	protected URLConstant urlConstant = new URLConstant();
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
		progressDialog = BaseSupport.showProgressDialog(this, progressDialog, message);
	}

	public void hideProgressDialog() {
		BaseSupport.hideProgressDialog(progressDialog);
	}

	public void setBack(LinearLayout back) {
		BaseSupport.setBack(this, back);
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
