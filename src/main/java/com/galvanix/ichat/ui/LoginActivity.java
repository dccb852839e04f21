/*
 * Runs the login screen: it collects an account and password and sends them through an
 * HttpAPIRequester that reports back to this activity through the HttpAPIResponser callbacks. On a
 * 200 result with a user, the user becomes the global current user and HomeActivity opens. The
 * forget-password and register screens can return a user whose credentials are filled in and
 * submitted at once. The field urlConstant is rebuilt on every resume, and doLogin reads the login
 * URL from it.
 */
package com.galvanix.ichat.ui;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.client.android.CIMPushManager;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.app.URLConstant;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.db.ArticleDBManager;
import com.galvanix.ichat.db.ConfigDBManager;
import com.galvanix.ichat.db.FriendDBManager;
import com.galvanix.ichat.db.GroupDBManager;
import com.galvanix.ichat.db.GroupMemberDBManager;
import com.galvanix.ichat.db.MessageDBManager;
import com.galvanix.ichat.db.NoticeDBManager;
import com.galvanix.ichat.db.OrganizationDBManager;
import com.galvanix.ichat.db.OrganizationMemberDBManager;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CIMMonitorFragmentActivity;
import com.galvanix.ichat.util.MyCricleImage;
import com.galvanix.ichat.util.NetUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends CIMMonitorFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener,
		HttpAPIResponser {
	private static final String Tag="LoginActivity";
	/**
	 * Trimmed text from these fields is used both for the empty-input check in onClick and for the
	 * parameters in getRequestParams.
	 */
	EditText accountEdit, passwordEdit;
	Button loginButton, setting;
	HttpAPIRequester requester;
	private MyCricleImage image;
	
	/**
	 * Set from the launching intent's "flag" extra. While true, the next onResume shows a
	 * server-connection-failure toast once and then clears it.
	 */
	boolean flag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Calls destory on each of these nine DB managers before any login, so none of them is
		// kept from an earlier session.
		ConfigDBManager.destory();
		ArticleDBManager.destory();
		FriendDBManager.destory();
		GroupDBManager.destory();
		GroupMemberDBManager.destory();
		OrganizationDBManager.destory();
		OrganizationMemberDBManager.destory();
		MessageDBManager.destory();
		NoticeDBManager.destory();
		initViews();
	}

	private void initViews() {
		flag = getIntent().getBooleanExtra("flag", false);
		accountEdit = (EditText) findViewById(R.id.account);
		passwordEdit = (EditText) findViewById(R.id.password);
		image = (MyCricleImage) findViewById(R.id.face);
		
		
		findViewById(R.id.forgetLabel).setOnClickListener(this);
		findViewById(R.id.registerLabel).setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(this);
		accountEdit.setOnFocusChangeListener(this);
		// The requester gets this activity as its responder, so getRequestParams, onRequest,
		// onSuccess and onFailed are the hooks it works through.
		requester = new HttpAPIRequester(this);
		
	}


	private void doLogin() {
		showToast("登陸url的路徑："+urlConstant.USER_LOGIN_URL);
		if (NetUtil.isNetWorkConn(this)) {
			// The TypeReference tells the requester to read the response body as a User, which
			// onSuccess then casts.
			requester.execute(new TypeReference<User>() {
			}.getType(), null, urlConstant.USER_LOGIN_URL);

		} else {
			Toast.makeText(this, R.string.dqmywl, Toast.LENGTH_LONG).show();
			// Hides any dialog already showing, such as the one onActivityResult opens before
			// calling doLogin.
			hideProgressDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			String account = accountEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString().trim();
			// If either field is blank after trimming, the click does nothing and gives no
			// message.
			if (!"".equals(account) && !"".equals(password)) {
				doLogin();
			}
			break;
		case R.id.forgetLabel:
			Intent fintent = new Intent(this, ForgetPasswordActivity.class);
			startActivityForResult(fintent, 8);
			break;
		case R.id.registerLabel:
			startActivityForResult(new Intent(this, RegisterActivity.class), 7);
			break;
		case R.id.setting:
			Intent intent = new Intent(this, ServerSettingActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// requestCode is not checked, so any RESULT_OK return is expected to carry a "newUser"
		// extra.
		if (resultCode == RESULT_OK) {
			User newUser = (User)data.getSerializableExtra("newUser");
		    	accountEdit.setText(newUser.account);
				passwordEdit.setText(newUser.password);
				// This path opens the progress dialog itself before logging in with the returned
				// credentials.
				showProgressDialog(getString(R.string.tip_loading, getString(R.string.label_login)));
				doLogin();
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (view.getId() == R.id.account) {
			// Loads the avatar only when the account field loses focus with some text, for example
			// after the user types an account and moves to the password field.
			if (!hasFocus) {
				if (accountEdit.getText().length() > 0) {

					ImageLoader.getInstance().displayImage(
							Constant.BuildIconUrl.getUserIconUrlByAccount(accountEdit.getText().toString()), image);
				}
			}
		}

	}

	@Override
	public void onSuccess(Object data, List<?> datalist, Page page, String resultCode,String url) {
		// For a 200 result, a null user is treated as wrong credentials.
		if (CIMConstant.ReturnCode.CODE_200.equals(resultCode)) {
			System.out.println("login:"+data);
			if (data != null) {
				Global.setCurrentUser(((User) data));
				Intent intent = new Intent(this, HomeActivity.class);
				intent.putExtra("source", LoginActivity.class.getSimpleName());
				startActivity(intent);
				// Finishing removes the login screen from the back stack, so Back from
				// HomeActivity does not return here.
				finish();
			} else {

				showToast(R.string.tip_account_or_password_error);
			}

		}
		// Runs for every result code, so the dialog closes even for codes other than 200 or 403,
		// which show no message.
		hideProgressDialog();
		if (CIMConstant.ReturnCode.CODE_403.equals(resultCode)) {
			showToast(R.string.tip_account_or_password_error);
		}
	}

	@Override
	public void onFailed(Exception e) {
		hideProgressDialog();
		showToast(R.string.tip_network_error);
	}

	@Override
	public Map<String, Object> getRequestParams() {
		Map<String, Object> apiParams = new HashMap<String, Object>();
		apiParams.put("password", passwordEdit.getText().toString().trim());
		apiParams.put("account", accountEdit.getText().toString().trim());
		return apiParams;
	}

	@Override
	public void onRequest() {
		showProgressDialog(getString(R.string.tip_loading, getString(R.string.label_login)));
	}

	@Override
	public void onBackPressed() {
		// Stops the push manager and kills this package's background processes instead of calling
		// super, so Back leaves the app rather than only closing the screen.
		CIMPushManager.destory(this);
		ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		activityMgr.killBackgroundProcesses(getPackageName());
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new URLConstant on every resume means a login started after returning from
		// ServerSettingActivity reads its URL from a fresh instance.
		urlConstant = new URLConstant();
		if (flag) {
			Toast.makeText(this, "服务器连接失败，请设置正确的服务器地址", Toast.LENGTH_LONG).show();
			flag = false;
		}
	}

}
