/*
 * A ListView with one non-selectable header holding a hidden "refreshing" line, to which
 * subclasses add their own views. A release counts as a pull only if the press began with the
 * first row visible and the finger moved down more than a fifth of the view's height. The
 * visibility of that line is itself the refreshing state, so each doRefresh needs a matching
 * refreshComplete.
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvanix.ichat.R;

/**
 * 下拉刷新的列表：唯一的头部行里显示“正在刷新”，在顶部下拉松手即刷新。
 */
public class NearbyPullRefreshListView extends ListView {

	protected LinearLayout header;
	protected OnRefreshListener refreshListener;
	private TextView refreshView;
	/**
	 * -1 marks a press that began away from the top, which rules out a pull on release.
	 */
	private float downY = -1;

	public NearbyPullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		refreshView = new TextView(context);
		refreshView.setGravity(Gravity.CENTER);
		refreshView.setPadding(0, 24, 0, 24);
		refreshView.setText(R.string.tip_refreshing);
		refreshView.setVisibility(GONE);
		header.addView(refreshView);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void doRefresh() {
		refreshView.setVisibility(VISIBLE);
		refreshListener.onRefresh();
	}

	/** 刷新行显示着，即刷新还没有结果 */
	protected boolean isRefreshing() {
		return refreshView.getVisibility() == VISIBLE;
	}

	public void refreshComplete() {
		refreshView.setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
		} else if (event.getAction() == MotionEvent.ACTION_UP && downY >= 0 && event.getY() - downY > getHeight() / 5
				&& !isRefreshing()) {
			// On a list 1000 px tall, the finger must have travelled more than 200 px.
			doRefresh();
		}
		return super.onTouchEvent(event);
	}

	public interface OnRefreshListener {
		void onRefresh();

		void onShowNextPage();
	}
}
