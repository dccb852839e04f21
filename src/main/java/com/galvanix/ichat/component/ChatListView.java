/*
 * A ListView for chat history whose only header is a hidden progress bar. Touches are checked
 * before the list handles them. A press records its y position and notifies the touch-down
 * listener. A long enough downward drag while the list is at its top shows the header and asks for
 * an earlier page. previousComplete must be called once that page arrives, or no further loads
 * fire.
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galvanix.ichat.bean.Message;

/**
 * 聊天记录列表：在顶部下拉时加载更早一页（头部显示加载圈，直到previousComplete），按下时通知输入面板收起
 */
public class ChatListView extends ListView {

	OnPreviouListener onPreviouListener;
	OnTouchDownListenter onTouchDownListenter;
	View header;
	/**
	 * Set on the first qualifying drag and cleared only by previousComplete, so one drag cannot
	 * request several pages.
	 */
	boolean loading;
	float downY;

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new ProgressBar(context);
		header.setVisibility(View.GONE);
		addHeaderView(header);
	}

	public void setOnPreviouListener(OnPreviouListener listener) {
		onPreviouListener = listener;
	}

	public void setOnTouchDownListenter(OnTouchDownListenter listener) {
		onTouchDownListenter = listener;
	}

	public void previousComplete() {
		loading = false;
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			if (onTouchDownListenter != null) {
				onTouchDownListenter.onTouchDown();
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !loading && onPreviouListener != null
				&& event.getY() - downY > header.getResources().getDisplayMetrics().density * 40
				&& !canScrollVertically(-1)) {
			// The drag must exceed 40 dp below the press point while canScrollVertically(-1) is
			// false; at density 2 that is more than 80 px.
			loading = true;
			header.setVisibility(View.VISIBLE);
			onPreviouListener.onPreviou();
		}
		return super.dispatchTouchEvent(event);
	}

	public interface OnPreviouListener {
		void onPreviou();
	}

	public interface OnTouchDownListenter {
		void onTouchDown();
	}

	public interface OnMessageDeleteListenter {
		void onDelete(Message msg);
	}
}
