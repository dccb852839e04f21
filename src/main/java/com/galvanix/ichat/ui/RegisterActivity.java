/*
 * Collects registration details and an optional avatar, sends them to the register URL, and hands
 * the new user back to the calling activity. doRegister checks the fields in a fixed order: name,
 * account, password, then email. It copies each value into newUser as it goes and starts the
 * request only when every check passes. The requester then pulls the fields through
 * getRequestParams, which also names the icon when an avatar file exists. A picked gallery image
 * is cut to a 150x150 thumbnail, written to the cache directory and shown. After a 200 reply, that
 * file is uploaded under the icon name and renamed in the cache.
 */
package com.galvanix.ichat.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.network.FileUploader;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.util.AppTools;
import com.galvanix.ichat.util.FileUtil;
import com.galvanix.ichat.util.MD5;
import com.galvanix.ichat.util.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class RegisterActivity extends CommonBaseActivity implements HttpAPIResponser, View.OnClickListener
{
	EditText account;
	EditText email;
	EditText mobile;
	EditText name;
	EditText password;
	ImageView icon;

	/**
	 * Avatar file in the cache directory; non-null once an image has been picked and saved, and
	 * used both for the icon parameter and the upload.
	 */
	File file;
	HttpAPIRequester requester;
	/**
	 * Holds the form values between doRegister, getRequestParams and onSuccess, and is returned to
	 * the caller in the result intent.
	 */
	User newUser = new User();

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
	}

	private void initViews()
	{
		account = (EditText) findViewById(R.id.account);
		email = (EditText) findViewById(R.id.email);
		mobile = (EditText) findViewById(R.id.mobile);
		name = (EditText) findViewById(R.id.name);
		password = (EditText) findViewById(R.id.password);
		icon = (ImageView) findViewById(R.id.icon);

		View back = findViewById(R.id.TOP_BACK_BUTTON);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		
		((TextView) findViewById(R.id.TOP_BACK_BUTTON)).setText(R.string.label_login);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.label_register);
		
		((Button) findViewById(R.id.TOP_RIGHT_BUTTON)).setText(R.string.label_register);
		((Button) findViewById(R.id.TOP_RIGHT_BUTTON)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.TOP_RIGHT_BUTTON)).setBackgroundResource(R.drawable.top_button_right_highlight_selector);
		((Button) findViewById(R.id.TOP_RIGHT_BUTTON)).setOnClickListener(this);
		
		findViewById(R.id.iconSwicth).setOnClickListener(this);
		
		requester = new HttpAPIRequester(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iconSwicth:
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*"); // 设置文件类型
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 9 sends the result through the thumbnail step in onActivityResult.
				startActivityForResult(intentFromGallery, 9);
				break;
			case R.id.TOP_BACK_BUTTON:
				finish();
				break;
			case R.id.TOP_RIGHT_BUTTON:
				doRegister();
				break;
			default:
				break;
		}
	}

	private void doRegister()
	{
		// The account is copied before any check, so it is stored even when validation later
		// fails.
		newUser.account = account.getText().toString();
		
		if(StringUtils.isEmpty(name.getText()))
		{
			showToast(R.string.tip_required_name);
		}
		else if(StringUtils.isEmpty(account.getText()))
		{
			showToast("请填写账号");
		}
		else
		{
		
			newUser.name = name.getText().toString();
			
			if(StringUtils.isEmpty(password.getText()))
			{
				showToast(R.string.tip_required_password);
			}
			else
			{
				newUser.email = email.getText().toString();
				
				// The email must be non-empty and also pass AppTools.isEmail; mobile has no check
				// and may be empty.
				if(StringUtils.isEmpty(newUser.email) || !AppTools.isEmail(newUser.email))
				{
					showToast("请填写邮箱的邮箱地址");
				}
				else
				{
				
					newUser.mobile = mobile.getText().toString();
					
					newUser.password = password.getText().toString();
					
					// The User type fills the first type argument and null the second, the reverse
					// of the list queries in the search screen.
					requester.execute(new TypeReference<User>(){}.getType(), null, urlConstant.USER_REGISTER_URL);
				}
					
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick skips everything but the super call.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				// 相册选的图裁成方形小图放进 "data"，接着走 case 11
				case 9:
					try
					{
						// If opening or decoding the stream fails, the break leaves the switch, so
						// no file is saved and the previous avatar stays.
						data.putExtra("data", ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData())), 150, 150));
					} catch (Exception e)
					{
						break;
					}
				// Also reached directly when a result comes back with request code 11, using the
				// bitmap the caller put in the "data" extra.
				case 11:
					if (data != null)
					{
						Bundle extras = data.getExtras();
						if (extras != null)
						{
							Bitmap photo = extras.getParcelable("data");
							// A random UUID file name is used, so each pick makes a new cache
							// file; the field then points to the latest one.
							file= FileUtil.saveFile(new File(Constant.CACHE_DIR + "/"+ StringUtils.getUUID()), photo);
							Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());// cache file 的路径
							icon.setImageBitmap(bm);
						}
					}
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSuccess(Object t, List<?> datalist, Page page, String returnCode, String url) {
		
		
		hideProgressDialog();
		
		// Code 101 shows the account-not-unique tip filled with the entered account; no result is
		// set and the screen stays open.
		if("101".equals(returnCode))
		{
			showToast(getString(R.string.tip_account_not_unique,newUser.account));
		}
		
		if (CIMConstant.ReturnCode.CODE_200.equals(returnCode))
		{
			showToast(R.string.tip_register_complete);
			Intent intent = new Intent();
			intent.putExtra("newUser", newUser);
			setResult(RESULT_OK, intent);
			// The screen finishes before the upload starts, and the upload continues
			// asynchronously with the saved file.
			finish();
			
			if (file != null)
			{
				// The upload key is newUser.icon, which getRequestParams set to "UI_" plus the
				// account when a file exists.
				FileUploader.asyncUpload(newUser.icon,file, new FileUploader.OnUploadCallBack()
				{
	
					@Override
					public void complete(String key, File file)
					{
						try
						{
							// Renames the uploaded file to the MD5 of the built icon URL inside
							// the cache directory; any error here is swallowed.
							FileUtils.moveFile(file,new File(Constant.CACHE_DIR + "/" + MD5.getMD5(Constant.BuildIconUrl.geIconUrl(newUser.icon))));
						} catch (Exception e)
						{
							
						}
					}
	
					@Override
					public void failed(Exception e, String key)
					{
						
					}
	
				});
			}
		}
	
	}

	@Override
	public void onFailed(Exception e) {
		hideProgressDialog();
	}

	/**
	 * Fills the apiParams map inherited from the base class with the values doRegister copied into
	 * newUser.
	 */
	public Map<String, Object> getRequestParams() {
		
		apiParams.put("name", newUser.name);
		apiParams.put("email", newUser.email);
		apiParams.put("mobile", newUser.mobile);
		apiParams.put("password", newUser.password);
		apiParams.put("account", newUser.account);
		
		if(file!=null)
		{
			// For example, account "lee" gives icon "UI_lee"; with no file, icon keeps whatever
			// value newUser already holds.
			newUser.icon = "UI_"+newUser.account;
		}
		
		apiParams.put("icon", newUser.icon);
		
		return apiParams;
	}

	@Override
	public void onRequest() {
		showProgressDialog(getString(R.string.tip_loading, getString(R.string.label_register)));
	}
	
	
}
