/*
 * A ListView with a non-selectable header and a "more" footer. Tapping the footer or letting a
 * scroll stop on the last row loads the next page, and both paths go through onClick. hasMore
 * starts false, so nothing loads until showMoreComplete(true) is first called. After that, loading
 * holds back further requests until the next showMoreComplete.
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvanix.ichat.R;

/**
 * 相册列表：头部是头像（R.id.icon），底部“查看更多”在还有下一页时显示，点击或滑到底部停下时加载。
 */
public class MyCircleLoadMoreListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

	private OnRefreshListener listener;
	private TextView moreView;
	private boolean hasMore, loading;

	public MyCircleLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addHeaderView(LayoutInflater.from(context).inflate(R.layout.circle_list_header, this, false), null, false);
		View footer = LayoutInflater.from(context).inflate(R.layout.list_more_footer, this, false);
		moreView = (TextView) footer.findViewById(R.id.more);
		moreView.setOnClickListener(this);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void showMoreComplete(boolean hasMore) {
		this.hasMore = hasMore;
		loading = false;
		moreView.setVisibility(hasMore ? VISIBLE : GONE);
	}

	@Override
	public void onClick(View v) {
		if (hasMore && !loading) {
			loading = true;
			// listener has no null check, so setOnRefreshListener must run before the footer can
			// trigger a load.
			listener.onShowNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// getCount counts the header and footer, so this fires only when the footer row is on
		// screen.
		if (state == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			onClick(moreView);
		}
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
	}

	public interface OnRefreshListener {
		void onShowNextPage();
	}
}
