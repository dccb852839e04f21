/*
 * Shows a voice message as its length in seconds. A click plays the file from the cache directory.
 * A received message that is not cached yet is downloaded there first, and the completion callback
 * then plays it, using the key, which is the file name, to rebuild the path. Messages sent by this
 * user are always played straight from the cache path.
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.GlobalVoicePlayer;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.network.FileDownloader;
import com.galvanix.ichat.util.StringUtils;

import java.io.File;

/**
 * 语音消息：content为秒数，file为语音文件名；收到的语音先下载到缓存目录再播放
 */
public class ChatVoiceView extends RelativeLayout implements View.OnClickListener, FileDownloader.FileDownloadCallBack {

	TextView length;
	boolean isSelf;
	Message message;

	public ChatVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		length = new TextView(context);
		addView(length);
	}

	public void initView(boolean isSelf, Message m) {
		this.isSelf = isSelf;
		message = m;
		// A content of 5 is shown as 5 followed by two apostrophes.
		length.setText(m.content + "''");
	}

	@Override
	public void onClick(View v) {
		File file = new File(Constant.CACHE_DIR, message.file);
		if (isSelf || file.exists()) {
			GlobalVoicePlayer.getPlayer().start(file.getAbsolutePath());
		} else {
			FileDownloader.asyncDownload(message.file, StringUtils.getOSSFileURI(message.file), file, this);
		}
	}

	@Override
	public void progress(String key, long maxSize, long downSize) {
	}

	@Override
	public void statusChange(String key, int status) {
		if (status == FileDownloader.STATUS_COMPLETE) {
			GlobalVoicePlayer.getPlayer().start(Constant.CACHE_DIR + "/" + key);
		}
	}
}
