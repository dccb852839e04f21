/*
 * A TextView that runs every setText through parse, so face codes in the text are drawn as images
 * faceSize dp square. The input panel calls parse directly when inserting a face. CODES and FACES
 * are parallel arrays: the code at index i shows drawable i.
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galvanix.ichat.R;

/**
 * 把文字中的表情代码（如[微笑]）显示为表情图片
 */
public class EmoticonsTextView extends TextView {

	public static final String[] CODES = {"[微笑]", "[大笑]", "[难过]", "[生气]", "[惊讶]", "[爱心]", "[赞]", "[再见]"};
	public static final int[] FACES = {R.drawable.emo_0, R.drawable.emo_1, R.drawable.emo_2, R.drawable.emo_3,
			R.drawable.emo_4, R.drawable.emo_5, R.drawable.emo_6, R.drawable.emo_7};

	int faceSize = 24;

	public EmoticonsTextView(Context context) {
		super(context);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 表情边长（dp） */
	public void setFaceSize(int size) {
		faceSize = size;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// setFaceSize only affects later setText calls; text already shown keeps its old size.
		super.setText(text == null ? null : parse(getContext(), text, faceSize), type);
	}

	public static CharSequence parse(Context context, CharSequence text, int faceSize) {
		SpannableString spannable = new SpannableString(text);
		String s = text.toString();
		int px = (int) (faceSize * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < CODES.length; i++) {
			// The search resumes one character past each hit, so every occurrence gets its own
			// span, each with a fresh Drawable sized to px.
			for (int at = s.indexOf(CODES[i]); at >= 0; at = s.indexOf(CODES[i], at + 1)) {
				Drawable face = context.getResources().getDrawable(FACES[i]);
				face.setBounds(0, 0, px, px);
				spannable.setSpan(new ImageSpan(face), at, at + CODES[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
