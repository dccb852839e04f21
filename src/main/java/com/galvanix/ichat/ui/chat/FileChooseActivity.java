/*
 * Lets the user browse external storage from its root and pick a file to send. open() replaces the
 * list contents and title for a directory. A click on a directory descends into it. A click on a
 * file copies it into the cache dir under a fresh UUID name and returns that name plus a JSON
 * object with name and size. Back walks up one level until the root is reached.
 */
package com.galvanix.ichat.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.FileChooseViewAdapter;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.util.StringUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择要发送的文件：从存储根目录浏览，点目录进入，返回键回上一级；选中的文件复制到缓存目录，
 * 返回 "file"（缓存里的名字）和 "info"（{name,size}）
 */
public class FileChooseActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * current is the directory on screen; onBackPressed compares it with root to choose between
	 * leaving and going up.
	 */
	File root, current;
	List<File> list = new ArrayList<File>();
	FileChooseViewAdapter adapter;
	TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_choose);
		title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		setBack((LinearLayout) findViewById(R.id.title_back));
		ListView listView = (ListView) findViewById(R.id.fileListView);
		adapter = new FileChooseViewAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		root = Environment.getExternalStorageDirectory();
		open(root);
	}

	void open(File dir) {
		current = dir;
		// The root shows a fixed label; any other directory shows its own name.
		title.setText(dir.equals(root) ? getString(R.string.label_file_choose) : dir.getName());
		list.clear();
		// listFiles returns null for a directory it cannot read, which then shows as empty.
		File[] files = dir.listFiles();
		if (files != null) {
			list.addAll(Arrays.asList(files));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File target = list.get(position);
		if (target.isDirectory()) {
			open(target);
			return;
		}
		String key = StringUtils.getUUID();
		try {
			// If the copy fails, the screen stays open with no result, so the user can pick again.
			FileUtils.copyFile(target, new File(Constant.CACHE_DIR, key));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		JSONObject info = new JSONObject();
		info.put("name", target.getName());
		// Size in bytes from File.length(), e.g. 2048 for a 2 KB file.
		info.put("size", target.length());
		Intent data = new Intent();
		data.putExtra("info", info.toJSONString());
		data.putExtra("file", key);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (current.equals(root)) {
			super.onBackPressed();
		} else {
			open(current.getParentFile());
		}
	}
}
