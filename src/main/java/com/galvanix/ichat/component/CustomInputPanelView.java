/*
 * Chat input panel built on SimpleInputPanelView, adding an emoticon strip, a tool panel and a
 * voice button. One onClick serves every button. Faces are recognised by their String tag and
 * insert their code at the cursor, other buttons by id, and anything else goes to the superclass.
 * The tools start activities for results, so the context must be an Activity that handles those
 * results, reading the camera image from photoFile.
 */
package com.galvanix.ichat.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.ui.chat.FileChooseActivity;
import com.galvanix.ichat.ui.chat.LocationChooseActivity;
import com.galvanix.ichat.util.StringUtils;

import java.io.File;

/**
 * 聊天输入面板：文字、表情、按住说话，以及拍照(1)、相册(2)、文件(3)、位置(4)，结果回到所在界面的onActivityResult
 */
public class CustomInputPanelView extends SimpleInputPanelView {

	/** 拍照的目标文件，在缓存目录下 */
	public File photoFile;
	View emoticoPanel, toolPanel, voiceButton;
	TextView voiceSwitch;

	public CustomInputPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every id used here must exist in the panel's layout; a missing one leaves a null view
		// and the listener calls below fail.
		emoticoPanel = findViewById(R.id.emoticoPanelView);
		toolPanel = findViewById(R.id.panelAioTool);
		voiceButton = findViewById(R.id.voiceButton);
		voiceSwitch = (TextView) findViewById(R.id.voiceSwitch);
		int[] ids = {R.id.voiceSwitch, R.id.emoticoButton, R.id.toolButton, R.id.cameraTool, R.id.albumTool, R.id.fileTool, R.id.locationTool};
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// Faces pair codes and drawables by index, so CODES and FACES must keep the same length.
		// Weight 1 with zero width gives each face an equal share of the strip.
		for (int i = 0; i < EmoticonsTextView.CODES.length; i++) {
			ImageView face = new ImageView(context);
			face.setImageResource(EmoticonsTextView.FACES[i]);
			face.setTag(EmoticonsTextView.CODES[i]);
			face.setOnClickListener(this);
			((LinearLayout) emoticoPanel).addView(face, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_custom_input_panel;
	}

	/** 收起表情和工具面板，隐藏键盘 */
	public void reset() {
		emoticoPanel.setVisibility(View.GONE);
		toolPanel.setVisibility(View.GONE);
		hideKeyboard();
	}

	/**
	 * The panel's state is read before reset hides everything. A click on an open panel therefore
	 * just closes it, and a click on a closed one opens it alone.
	 */
	void toggle(View panel) {
		boolean show = panel.getVisibility() != View.VISIBLE;
		reset();
		panel.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		Activity activity = (Activity) getContext();
		if (v.getTag() instanceof String) {
			// The inserted text is the code itself, carrying a 20 dp image span.
			editText.getText().insert(editText.getSelectionStart(), EmoticonsTextView.parse(activity, (String) v.getTag(), 20));
		} else if (v.getId() == R.id.voiceSwitch) {
			boolean toVoice = voiceButton.getVisibility() != View.VISIBLE;
			reset();
			voiceButton.setVisibility(toVoice ? View.VISIBLE : View.GONE);
			editText.setVisibility(toVoice ? View.GONE : View.VISIBLE);
			voiceSwitch.setText(toVoice ? R.string.label_chat_keyboard : R.string.label_chat_voice);
		} else if (v.getId() == R.id.emoticoButton) {
			toggle(emoticoPanel);
		} else if (v.getId() == R.id.toolButton) {
			toggle(toolPanel);
		} else if (v.getId() == R.id.cameraTool) {
			// A fresh UUID file name per shot keeps photos apart; the camera app writes the image
			// to this file.
			photoFile = new File(Constant.CACHE_DIR, StringUtils.getUUID());
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			activity.startActivityForResult(camera, 1);
		} else if (v.getId() == R.id.albumTool) {
			Intent album = new Intent(Intent.ACTION_GET_CONTENT);
			album.setType("image/*");
			activity.startActivityForResult(album, 2);
		} else if (v.getId() == R.id.fileTool) {
			activity.startActivityForResult(new Intent(activity, FileChooseActivity.class), 3);
		} else if (v.getId() == R.id.locationTool) {
			activity.startActivityForResult(new Intent(activity, LocationChooseActivity.class), 4);
		} else {
			super.onClick(v);
		}
	}
}
