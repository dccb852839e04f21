/*
 * Composes a new circle post from text and up to nine gallery photos. Each picked bitmap is
 * compressed into the cache directory, with a separate thumbnail file when one is produced. It is
 * kept in photos ahead of a trailing null that the grid shows as the add button. Publishing
 * uploads every distinct file under its cache name and counts completions in uploading; the
 * publish request goes out only when the count reaches zero, and the first failure makes the count
 * negative so it never does. The server's new post is returned to the caller as the "article"
 * result.
 */
package com.galvanix.ichat.ui.trend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.PhotoGridViewAdapter;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Article;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.SNSImage;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.CustomGridView;
import com.galvanix.ichat.network.FileUploader;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.util.BitmapUtil;
import com.galvanix.ichat.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布动态：文字加最多九张图片；图片先上传，再调用发布接口，新动态作为结果"article"返回。
 */
public class ArticlePublishActivity extends CommonBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		HttpAPIResponser, FileUploader.OnUploadCallBack {

	/**
	 * Upper bound on photos.size() including the add-button slot, so nine photos leave no room for
	 * it.
	 */
	static final int MAX_PHOTO = 9;

	User self;
	EditText contentView;
	PhotoGridViewAdapter adapter;
	HttpAPIRequester requester;
	/** 选中的图片，thumbnail为本地路径；末尾的null是添加按钮 */
	List<SNSImage> photos = new ArrayList<SNSImage>();
	/** 还未上传完的文件数，失败后为负，不再发布 */
	int uploading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_publish);
		self = Global.getCurrentUser();

		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.label_article_publish);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.TOP_RIGHT_BUTTON)).setText(R.string.common_publish);
		findViewById(R.id.TOP_RIGHT_BUTTON).setOnClickListener(this);

		contentView = (EditText) findViewById(R.id.content);
		// The add-button placeholder must be in the list before the adapter is built; addPhoto
		// always inserts ahead of it.
		photos.add(null);
		adapter = new PhotoGridViewAdapter(this, photos);
		CustomGridView gridView = (CustomGridView) findViewById(R.id.photoGridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		requester = new HttpAPIRequester(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the add-button slot reacts, and tapping a photo does nothing; request code 1 is
		// what onActivityResult checks.
		if (photos.get(position) == null) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			try {
				addPhoto(MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData()));
			} catch (IOException e) {
				showToast(R.string.tip_photo_failed);
			}
		}
	}

	/**
	 * 压缩保存原图、生成缩略图（太小时与原图同一个文件），放在添加按钮之前；满九张时去掉添加按钮
	 */
	void addPhoto(Bitmap bitmap) {
		String name = StringUtils.getUUID();
		Bitmap photo = BitmapUtil.compressionAndSavePhoto(800, bitmap, new File(Constant.CACHE_DIR, name));
		String thumbName = StringUtils.getUUID();
		Bitmap thumb = BitmapUtil.getThumbnail(photo, thumbName);
		SNSImage image = new SNSImage();
		image.image = name;
		// The path is a full cache path; when getThumbnail hands back the same bitmap, no separate
		// file exists and the path points at the original's file.
		image.thumbnail = Constant.CACHE_DIR + "/" + (thumb != photo ? thumbName : name);
		image.ow = photo.getWidth();
		image.oh = photo.getHeight();
		image.tw = thumb.getWidth();
		image.th = thumb.getHeight();
		// Inserts just before the last element, the null, so [null] becomes [photo, null].
		photos.add(photos.size() - 1, image);
		// With eight photos the list is [8 photos, null]. A ninth makes the size 10, and removing
		// index 9 drops the null, so the add button disappears and nothing more can be added.
		if (photos.size() > MAX_PHOTO) {
			photos.remove(MAX_PHOTO);
		}
		adapter.notifyDataSetChanged();
	}

	List<SNSImage> selectedPhotos() {
		List<SNSImage> list = new ArrayList<SNSImage>(photos);
		// remove(Object) drops only the first null, which is enough because the list holds at most
		// the one placeholder.
		list.remove(null);
		return list;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.TOP_BACK_BUTTON) {
			finish();
			return;
		}
		List<SNSImage> list = selectedPhotos();
		if (contentView.getText().toString().trim().isEmpty() && list.isEmpty()) {
			showToast(R.string.tip_article_empty);
			return;
		}
		showProgressDialog(getString(R.string.tip_loading, getString(R.string.common_publish)));
		List<String> keys = new ArrayList<String>();
		for (SNSImage image : list) {
			keys.add(image.image);
			// A separate thumbnail key is added only when the thumbnail path does not end with the
			// original's name. Two photos, one with its own thumbnail, give three keys and
			// uploading = 3.
			if (!image.thumbnail.endsWith(image.image)) {
				keys.add(new File(image.thumbnail).getName());
			}
		}
		uploading = keys.size();
		for (String key : keys) {
			FileUploader.asyncUpload(key, new File(Constant.CACHE_DIR, key), this);
		}
		// With no photos, no complete callback will ever arrive, so publish runs directly.
		if (keys.isEmpty()) {
			publish();
		}
	}

	void publish() {
		requester.execute(new TypeReference<Article>() {}.getType(), null, urlConstant.ARTICLE_PUBLISH_URL);
	}

	@Override
	public void complete(String key, File file) {
		// After a failure uploading is negative and only goes further down, so it never reaches
		// zero and publish is never called.
		if (--uploading == 0) {
			publish();
		}
	}

	@Override
	public void failed(Exception e, String key) {
		// Only the first failure reports, because later ones see uploading already at -1.
		if (uploading > 0) {
			uploading = -1;
			hideProgressDialog();
			showToast(R.string.tip_network_error);
		}
	}

	@Override
	public Map<String, Object> getRequestParams() {
		Map<String, String> content = new HashMap<String, String>();
		content.put("name", self.name);
		content.put("content", contentView.getText().toString().trim());
		content.put("device", Build.MODEL);
		apiParams.put("account", self.account);
		apiParams.put("content", JSON.toJSONString(content));
		// 发出去的缩略图是上传用的key，不是本地路径
		List<SNSImage> images = JSON.parseArray(JSON.toJSONString(selectedPhotos()), SNSImage.class);
		for (SNSImage image : images) {
			image.thumbnail = new File(image.thumbnail).getName();
		}
		apiParams.put("thumbnail", images.isEmpty() ? null : JSON.toJSONString(images));
		return apiParams;
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		hideProgressDialog();
		if (CIMConstant.ReturnCode.CODE_200.equals(code)) {
			setResult(RESULT_OK, new Intent().putExtra("article", (Article) data));
			finish();
		} else {
			showToast(R.string.tip_network_error);
		}
	}

	@Override
	public void onFailed(Exception e) {
		hideProgressDialog();
		showToast(R.string.tip_network_error);
	}
}
