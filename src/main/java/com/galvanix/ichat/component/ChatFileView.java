/*
 * Shows one file message in a chat as an icon, a name and a formatted size, all read from the
 * message's JSON content. Clicking opens a file viewer for the message.
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvanix.ichat.R;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.ui.chat.FileViewerActivity;
import com.galvanix.ichat.util.FileTypeIconBuilder;
import com.galvanix.ichat.util.FileUtil;

public class ChatFileView extends RelativeLayout implements View.OnClickListener {

	Context _context;
	Message message;

	public ChatFileView(Context context) {
		super(context);
		_context = context;
	}

	public ChatFileView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		_context = context;
	}

	public ChatFileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
	}

	/**
	 * Can be called again on a reused view: it clears the old children and inflates a fresh item
	 * layout before filling it. The content JSON must hold name and size, and the name also picks
	 * the file type icon.
	 */
	public void initView(Message message) {
		this.message = message;
		this.removeAllViews();

		// Because it is inflated with a null parent, the item's root layout params from XML are
		// not applied here.
		this.addView(LayoutInflater.from(_context).inflate(R.layout.layout_chat_file_item, null), 0);

		JSONObject json = JSON.parseObject(message.content);
		((TextView) findViewById(R.id.fileSize)).setText(_context.getString(R.string.label_file_size,
		                FileUtil.getSizeName(json.getLong("size"))));
		((TextView) findViewById(R.id.fileName)).setText(json.getString("name"));
		((ImageView) findViewById(R.id.fileIcon)).setImageResource(FileTypeIconBuilder.create(_context).getFileIcon(
		                json.getString("name"), false));

	}

	public void onClick(View v) {
		// files that failed to send or are still uploading cannot be opened
		if (message.status.equals("-2")
		                || message.status.equals("-3"))
		{
			return;
		}
		// Any other status passes the whole message to FileViewerActivity under Message.NAME.
		Intent in = new Intent(_context, FileViewerActivity.class);
		in.putExtra(Message.NAME, message);
		_context.startActivity(in);
	}

}
