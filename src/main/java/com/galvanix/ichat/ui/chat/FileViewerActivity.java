/*
 * Opens a file message. It reads the name and size from the message's JSON content and shows them
 * with a type icon. It then looks for the file in the cache dir under the message's file key. If
 * the file is there, it goes straight to a system viewer. Otherwise the open button is hidden and
 * a download into that same path starts; the callbacks update the progress text and open the file
 * on completion.
 */
package com.galvanix.ichat.ui.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.network.FileDownloader;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.util.FileTypeIconBuilder;
import com.galvanix.ichat.util.FileUtil;
import com.galvanix.ichat.util.StringUtils;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

/**
 * 文件消息：缓存目录里没有时先下载，然后用系统应用打开
 */
public class FileViewerActivity extends CommonBaseActivity implements FileDownloader.FileDownloadCallBack, View.OnClickListener {

	String name;
	File file;
	TextView progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_viewer);
		Message message = (Message) getIntent().getSerializableExtra(Message.NAME);
		// content must parse as a JSON object with name; getLongValue gives 0 when size is absent.
		JSONObject json = JSON.parseObject(message.content);
		name = json.getString("name");
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(name);
		setBack((LinearLayout) findViewById(R.id.title_back));
		((ImageView) findViewById(R.id.fileIcon)).setImageResource(FileTypeIconBuilder.create(this).getFileIcon(name, true));
		((TextView) findViewById(R.id.fileName)).setText(name);
		((TextView) findViewById(R.id.fileSize)).setText(getString(R.string.label_file_size, FileUtil.getSizeName(json.getLongValue("size"))));
		progress = (TextView) findViewById(R.id.progress);
		findViewById(R.id.openButton).setOnClickListener(this);
		// The cache path is keyed by message.file, the same path the download writes to, so a
		// later viewing skips the download.
		file = new File(Constant.CACHE_DIR, message.file);
		if (file.exists()) {
			openFile();
		} else {
			findViewById(R.id.openButton).setVisibility(View.GONE);
			// message.file serves as both the download key and the source of the remote URI.
			FileDownloader.asyncDownload(message.file, StringUtils.getOSSFileURI(message.file), file, this);
		}
	}

	void openFile() {
		progress.setVisibility(View.GONE);
		findViewById(R.id.openButton).setVisibility(View.VISIBLE);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(name).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// If no app handles the type, only a toast appears; the open button stays visible for
			// another try.
			showToast(R.string.tip_file_no_app);
		}
	}

	@Override
	public void onClick(View v) {
		openFile();
	}

	@Override
	public void progress(String key, long maxSize, long downSize) {
		// With a known total, this shows a whole percent, e.g. 512000 of 1024000 bytes gives 50%.
		// When maxSize is 0 or less, it shows the bytes received so far as a size name.
		progress.setText(maxSize > 0 ? downSize * 100 / maxSize + "%" : FileUtil.getSizeName(downSize));
	}

	@Override
	public void statusChange(String key, int status) {
		// Any status other than complete is shown as a failure, and the open button stays hidden.
		if (status == FileDownloader.STATUS_COMPLETE) {
			openFile();
		} else {
			progress.setText(R.string.tip_file_download_failed);
		}
	}
}
