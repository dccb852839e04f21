package com.galvanix.ichat.ui;

import java.util.List;
import java.util.Map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.util.StringUtils;

/**
 * 找回密码：提交帐号和邮箱；服务器返回用户时，带着 newUser 返回登录界面继续登录。
 */
public class ForgetPasswordActivity extends CommonBaseActivity implements HttpAPIResponser, View.OnClickListener {

	private EditText accountEdit;
	private EditText emailEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.label_forget_password);
		setBack((LinearLayout) findViewById(R.id.title_back));
		accountEdit = (EditText) findViewById(R.id.account);
		emailEdit = (EditText) findViewById(R.id.email);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (StringUtils.isEmpty(accountEdit.getText()) || StringUtils.isEmpty(emailEdit.getText())) {
			showToast(R.string.tip_required_account_email);
			return;
		}
		apiParams.put("account", accountEdit.getText().toString().trim());
		apiParams.put("email", emailEdit.getText().toString().trim());
		new HttpAPIRequester(this).execute(User.class, null, urlConstant.USER_SENDPASSWORD_URL);
	}

	@Override
	public void onRequest() {
		showProgressDialog(getString(R.string.tip_loading, getString(R.string.label_forget_password)));
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		hideProgressDialog();
		if (CIMConstant.ReturnCode.CODE_200.equals(code) && data != null) {
			setResult(RESULT_OK, new Intent().putExtra("newUser", (User) data));
			finish();
		} else {
			showToast(R.string.tip_account_email_mismatch);
		}
	}

	@Override
	public void onFailed(Exception e) {
		hideProgressDialog();
		showToast(R.string.tip_network_error);
	}
}
