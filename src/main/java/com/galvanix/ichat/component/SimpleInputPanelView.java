/*
 * A text field plus a send button, inflated from a layout that subclasses can swap. A send tap
 * passes the current text to the listener only when the text is non-empty and a listener is set.
 * show and hide toggle visibility together with the soft keyboard.
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galvanix.ichat.R;

/**
 * 输入框加发送按钮；非空内容交给OnOperationListener
 */
public class SimpleInputPanelView extends LinearLayout implements View.OnClickListener {

	protected EditText editText;
	protected OnOperationListener onOperationListener;

	public SimpleInputPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// getLayoutId runs inside the constructor, so an override must not depend on the
		// subclass's own fields, which are not yet set. Any replacement layout must still contain
		// messageEditText and sendButton.
		LayoutInflater.from(context).inflate(getLayoutId(), this);
		editText = (EditText) findViewById(R.id.messageEditText);
		findViewById(R.id.sendButton).setOnClickListener(this);
	}

	protected int getLayoutId() {
		return R.layout.layout_simple_input_panel;
	}

	public void setOnOperationListener(OnOperationListener listener) {
		onOperationListener = listener;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// The field gets focus before the keyboard is requested, because showSoftInput targets the
		// view that has focus.
		editText.requestFocus();
		inputMethod().showSoftInput(editText, 0);
	}

	public void hide() {
		hideKeyboard();
		setVisibility(View.GONE);
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	public void setContent(String content) {
		editText.setText(content);
	}

	protected void hideKeyboard() {
		inputMethod().hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	InputMethodManager inputMethod() {
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onClick(View v) {
		// Empty text is silently ignored. The text is left in the field after sending, so the
		// caller clears it with setContent if needed.
		if (v.getId() == R.id.sendButton && editText.length() > 0 && onOperationListener != null) {
			onOperationListener.onSendContent(editText.getText().toString());
		}
	}

	public interface OnOperationListener {
		void onSendContent(String content);
	}
}
