/*
 * Builds a bottom menu dialog from one layout holding a title, a secondary title, a button
 * container and a cancel button. Callers set titles, register one click listener and add buttons
 * before calling show. Showing and dismissing both animate the inner action view, and the real
 * dismissal waits until the slide-out animation ends.
 */
package com.galvanix.ichat.component;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanix.ichat.R;

public class ActionSheet extends Dialog {

	private Context _context;
	private LayoutInflater layoutInflater;
	/**
	 * Read by addButton when each button is added, so it must be set before the buttons are added;
	 * changing it later leaves existing buttons on the old listener.
	 */
	private View.OnClickListener cellOnClickListener;
	private View dialogContentView;
	private View actionContentView;
	private Animation mAnimation;
	private TextView titleTextView;
	private TextView secondTitleTextView;

	private LinearLayout operateContentView;

	/**
	 * Outside subclasses and this package, instances come from create, which also sets the window
	 * animation style.
	 */
	protected ActionSheet(Context context) {
		super(context, R.style.MenuDialogStyle);
		this._context = context;
		layoutInflater = LayoutInflater.from(_context);
		dialogContentView = layoutInflater.inflate(R.layout.action_sheet_view, null);
		actionContentView = dialogContentView.findViewById(R.id.action_sheet_actionView);
		operateContentView = (LinearLayout) dialogContentView.findViewById(R.id.action_sheet_contentView);
		titleTextView = (TextView) dialogContentView.findViewById(R.id.action_sheet_title);
		secondTitleTextView = (TextView) dialogContentView.findViewById(R.id.action_sheet_secondary_title);
		// The cancel button calls the overridden dismiss, so it also plays the slide-out
		// animation.
		dialogContentView.findViewById(R.id.action_sheet_cancel_button).
		                setOnClickListener(new View.OnClickListener() {
			                public void onClick(View v) {
				                dismiss();
			                }
		                });
		super.setContentView(dialogContentView);

	}

	public static ActionSheet create(Context context) {
		ActionSheet menuDialog = new ActionSheet(context);

		menuDialog.getWindow().setWindowAnimations(R.style.MenuDialogAnimation);

		return menuDialog;
	}

	public void setOnCellClickListener(View.OnClickListener listener) {
		cellOnClickListener = listener;

	}

	public void setTitle(CharSequence title) {
		titleTextView.setText(title);
		titleTextView.setVisibility(View.VISIBLE);
	}

	public void setSecondaryTitle(CharSequence title) {
		secondTitleTextView.setText(title);
		secondTitleTextView.setVisibility(View.VISIBLE);
	}

	public void addButton(CharSequence text, int layouId, int vid) {

		View view = layoutInflater.inflate(layouId, null);
		Button button = (Button) view.findViewById(R.id.action_sheet_button);
		button.setText(text);
		// Each button takes the caller's id, so the one shared listener can tell buttons apart by
		// the clicked view's id.
		button.setId(vid);

		operateContentView.addView(view);
		button.setOnClickListener(cellOnClickListener);

	}

	/**
	 * Only starts the slide-out animation; the dialog itself closes in onAnimationEnd, so
	 * isShowing stays true until the animation finishes.
	 */
	public void dismiss() {

		mAnimation = AnimationUtils.loadAnimation(_context, R.anim.slide_out_to_bottom);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				ActionSheet.super.dismiss();
			}
		});
		actionContentView.startAnimation(mAnimation);

	}

	/**
	 * Replaces every added button with the given view, but leaves the titles and the cancel button
	 * in place, unlike the Dialog version.
	 */
	public void setContentView(View childView) {
		operateContentView.removeAllViews();
		operateContentView.addView(childView);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowing()) {
				dismiss();
			}
			// Menu and Back are consumed even when the dialog is not showing.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void show() {
		super.show();
		mAnimation = AnimationUtils.loadAnimation(_context, R.anim.slide_in_from_bottom);
		actionContentView.startAnimation(mAnimation);

	}

	public void hideCancelButton() {
		dialogContentView.findViewById(R.id.action_sheet_cancel_button).setVisibility(View.GONE);
	}
}
