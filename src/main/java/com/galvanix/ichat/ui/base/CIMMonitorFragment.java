/*
 * Base fragment for the home tabs. It joins the push listener list from onCreate until onDestroy,
 * so a tab keeps getting push callbacks while hidden. Every callback is an empty default for
 * subclasses to override. It also holds a URLConstant for request addresses, plus helpers for
 * finding views and wiring the title-bar settings button.
 */
package com.galvanix.ichat.ui.base;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.galvanix.cim.client.android.CIMListenerManager;
import com.galvanix.cim.client.android.OnCIMMessageListener;
import com.galvanix.cim.nio.mutual.Message;
import com.galvanix.cim.nio.mutual.ReplyBody;
import com.galvanix.ichat.app.URLConstant;
import com.galvanix.ichat.ui.ServerSettingActivity;

/**
 * 首页各标签页的基类；页面存在时接收推送事件，子类按需覆盖回调。
 */
public class CIMMonitorFragment extends Fragment implements OnCIMMessageListener {

	protected URLConstant urlConstant = new URLConstant();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate rather than onResume, unlike the activity base, so hidden tabs
		// still react to pushes. This call must stay paired with removeMessageListener in
		// onDestroy.
		CIMListenerManager.registerMessageListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Built again on every resume, so a server changed in ServerSettingActivity is used.
		urlConstant = new URLConstant();
	}

	@Override
	public void onDestroy() {
		CIMListenerManager.removeMessageListener(this);
		super.onDestroy();
	}

	/**
	 * Works only after onCreateView has returned a view; before that, getView() is null.
	 */
	public View findViewById(int id) {
		return getView().findViewById(id);
	}

	/** 标题栏的设置按钮：打开设置界面 */
	public void toActivity(LinearLayout titleSet) {
		// Makes the settings button visible and opens ServerSettingActivity on click; the new
		// server takes effect through the URLConstant rebuilt in onResume.
		titleSet.setVisibility(View.VISIBLE);
		titleSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ServerSettingActivity.class));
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
