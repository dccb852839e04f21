/*
 * Creates a group. The title-bar button checks the name, fills group and fires the create request,
 * whose parameters come from getRequestParams. The icon button opens an image picker; the chosen
 * image is decoded and saved in the cache dir under a UUID name. On a 200 reply the returned group
 * is saved locally, and the icon file, if any, is uploaded under GI_ plus the new groupId before
 * the screen closes. The upload callback then renames the file to the icon URL's cache name.
 */
package com.galvanix.ichat.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.db.GroupDBManager;
import com.galvanix.ichat.network.FileUploader;
import com.galvanix.ichat.network.FileUploader.OnUploadCallBack;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.util.FileUtil;
import com.galvanix.ichat.util.MD5;
import com.galvanix.ichat.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * 新建群组：名称、简介和图标，group_create.api 成功后存入本地，图标以 "GI_"+groupId 上传。
 */
public class CreateGroupActivity extends CommonBaseActivity implements OnUploadCallBack, OnClickListener, HttpAPIResponser {

	/**
	 * Request code for the image picker; onActivityResult ignores any other code.
	 */
	static final int REQUEST_ICON = 1;

	ImageView icon;
	EditText name, summary;
	/**
	 * Filled from the form just before the request, then replaced by the server's copy on success.
	 */
	Group group = new Group();
	HttpAPIRequester requester;
	/**
	 * The saved icon image; null means no icon was picked, so no upload happens.
	 */
	File file;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);
		name = (EditText) findViewById(R.id.name);
		summary = (EditText) findViewById(R.id.summary);
		icon = (ImageView) findViewById(R.id.icon);

		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.label_group_create);
		setBack((LinearLayout) findViewById(R.id.title_back));
		View create = findViewById(R.id.title_right);
		create.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_right_text)).setText(R.string.common_create);
		create.setOnClickListener(this);
		findViewById(R.id.iconSwitch).setOnClickListener(this);
		requester = new HttpAPIRequester(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iconSwitch:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_ICON);
			break;
		case R.id.title_right:
			// A name made only of spaces counts as empty.
			if (StringUtils.isEmpty(name.getText().toString().trim())) {
				showToast(R.string.tip_required_name);
				return;
			}
			group.name = name.getText().toString().trim();
			group.summary = summary.getText().toString().trim();
			group.founder = Global.getCurrentUser().account;
			// The reply body parses to a Group. The request reads its fields through
			// getRequestParams, so the group fields are set before this call.
			requester.execute(new TypeReference<Group>() {}.getType(), null, urlConstant.GROUP_CREATE_URL);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no URI, is ignored, and any earlier icon is
		// kept.
		if (requestCode == REQUEST_ICON && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// decodeStream returns null for data that is not an image; then no file is saved
				// and the preview does not change.
				if (bitmap != null) {
					file = FileUtil.saveFile(new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID()), bitmap);
					icon.setImageBitmap(bitmap);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		hideProgressDialog();
		// A non-200 reply only hides the dialog; the screen stays open for another try.
		if (CIMConstant.ReturnCode.CODE_200.equals(code)) {
			showToast(R.string.tip_create_complete);
			group = (Group) data;
			GroupDBManager.getManager().saveGroup(group);
			if (file != null) {
				// The upload key needs the groupId assigned by the server, so the upload can only
				// start after the create reply.
				FileUploader.asyncUpload("GI_" + group.groupId, file, this);
			}
			finish();
		}
	}

	@Override
	public void onFailed(Exception e) {
		hideProgressDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Reads the fields set in onClick; apiParams is shared, so keys from an earlier call are
		// overwritten, not cleared.
		apiParams.put("name", group.name);
		apiParams.put("summary", group.summary);
		apiParams.put("founder", group.founder);
		return apiParams;
	}

	@Override
	public void onRequest() {
		showProgressDialog(getString(R.string.tip_loading, getString(R.string.common_create)));
	}

	@Override
	public void complete(String key, File file) {
		// key is the upload key, GI_ plus the groupId, so the target name is the MD5 of that
		// group's icon URL.
		try {
			// 与群图标地址的缓存文件同名，显示时不必再下载
			FileUtils.moveFile(file, new File(Constant.CACHE_DIR + "/" + MD5.getMD5(Constant.BuildIconUrl.geIconUrl(key))));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the upload fails, the image stays in the cache dir under its UUID name.
	 */
	@Override
	public void failed(Exception e, String key) {
	}
}
