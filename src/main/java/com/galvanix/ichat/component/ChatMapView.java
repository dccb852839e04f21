/*
 * Shows a location message as a map snapshot above an address line, both 120 dp wide. initViews
 * reads the address from the JSON in content. It loads the snapshot from the cache directory when
 * the file is there, otherwise from the URI built from the file name. onClick hands the raw
 * content JSON to MapViewActivity under "data".
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.ui.chat.MapViewActivity;
import com.galvanix.ichat.util.StringUtils;

import java.io.File;

/**
 * 位置消息：地图截图（file）和地址（content中的address），点击打开地图
 */
public class ChatMapView extends LinearLayout implements View.OnClickListener {

	WebImageView snapshot;
	TextView address;
	Message message;

	public ChatMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// At density 3, side is 360 px, so the snapshot is 360 by 240 px and the address is 360 px
		// wide.
		int side = (int) (120 * getResources().getDisplayMetrics().density);
		snapshot = new WebImageView(context);
		addView(snapshot, new LayoutParams(side, side * 2 / 3));
		address = new TextView(context);
		addView(address, new LayoutParams(side, LayoutParams.WRAP_CONTENT));
	}

	public void initViews(Message m) {
		message = m;
		address.setText(JSON.parseObject(m.content).getString("address"));
		File local = new File(Constant.CACHE_DIR, m.file);
		if (local.exists()) {
			snapshot.loadLocale(local.getAbsolutePath());
		} else {
			snapshot.load(StringUtils.getOSSFileURI(m.file), com.galvanix.ichat.R.drawable.default_pic);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getContext(), MapViewActivity.class);
		intent.putExtra("data", message.content);
		getContext().startActivity(intent);
	}
}
