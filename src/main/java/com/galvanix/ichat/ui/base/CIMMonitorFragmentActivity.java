package com.galvanix.ichat.ui.base;

import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvanix.cim.client.android.CIMListenerManager;
import com.galvanix.cim.client.android.OnCIMMessageListener;
import com.galvanix.cim.nio.mutual.Message;
import com.galvanix.cim.nio.mutual.ReplyBody;
import com.galvanix.ichat.app.URLConstant;
import com.galvanix.ichat.component.CustomProgressDialog;

/**
 * 承载 Fragment 的界面基类；界面显示时接收推送事件，子类按需覆盖回调。
 */
public class CIMMonitorFragmentActivity extends FragmentActivity implements OnCIMMessageListener {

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
