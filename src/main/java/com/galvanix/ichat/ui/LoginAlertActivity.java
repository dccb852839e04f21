/*
 * Shows a one-button prompt; pressing the ok view clears the saved password, stops the push
 * connection, closes every open screen and starts the login screen.
 */
package com.galvanix.ichat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galvanix.cim.client.android.CIMPushManager;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.app.MChatApplication;
import com.galvanix.ichat.ui.base.CommonBaseActivity;

/**
 * 帐号在别处登录（999）时的提示；确定后清除密码、停止推送、关闭所有界面并回到登录
 */
public class LoginAlertActivity extends CommonBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_alert);
		findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The steps run in order, and the login screen starts only after finishAllActivity, so it
		// is not among the screens being closed.
		Global.removePassword();
		CIMPushManager.stop(this);
		MChatApplication.finishAllActivity();
		startActivity(new Intent(this, LoginActivity.class));
	}
}
