/*
 * Adds three things to the pull-to-refresh list. A cover layout goes inside the inherited header,
 * a remind bar opens CircleMessageListActivity, and paging runs through the list's own scroll
 * listener. A finger-driven scroll notifies the scrolling listener. Coming to rest on the last row
 * asks refreshListener for the next page, and loading stays true until showMoreComplete, so only
 * one page request is outstanding at a time.
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.bean.Notice;
import com.galvanix.ichat.ui.trend.CircleMessageListActivity;

import java.util.List;

/**
 * 朋友圈列表：头部有封面头像（R.id.icon）和新消息提示条，滑到底部停下时加载下一页，手指拖动时通知滚动。
 */
public class CirclePullRefreshListView extends NearbyPullRefreshListView implements AbsListView.OnScrollListener {

	private OnScrollingListener scrollingListener;
	private boolean loading;
	private View remindView;
	private LinearLayout remindIcons;

	public CirclePullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View cover = LayoutInflater.from(context).inflate(R.layout.circle_list_header, header, false);
		header.addView(cover);
		remindView = cover.findViewById(R.id.messageRemind);
		remindIcons = (LinearLayout) cover.findViewById(R.id.remindIcons);
		remindView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().startActivity(new Intent(getContext(), CircleMessageListActivity.class));
			}
		});
		setOnScrollListener(this);
	}

	public void setOnScrollingListener(OnScrollingListener listener) {
		scrollingListener = listener;
	}

	public void showMoreComplete() {
		loading = false;
	}

	/**
	 * 有未读的朋友圈通知时显示提示条和发送者头像
	 */
	public void showMessageRemind(List<Notice> notices) {
		// An empty list hides the bar. Old icons are removed first, so repeated calls do not pile
		// up avatars.
		remindView.setVisibility(notices.isEmpty() ? GONE : VISIBLE);
		remindIcons.removeAllViews();
		// Each sender avatar is 32 dp square, for example 64 px at density 2.
		int size = (int) (32 * getResources().getDisplayMetrics().density);
		for (Notice notice : notices) {
			WebImageView icon = new WebImageView(getContext());
			icon.load(Constant.BuildIconUrl.getUserIconUrlByAccount(notice.sender), R.drawable.icon_head_default);
			remindIcons.addView(icon, new LinearLayout.LayoutParams(size, size));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		if (state == SCROLL_STATE_TOUCH_SCROLL && scrollingListener != null) {
			scrollingListener.onScrolling();
		}
		// 刷新进行中不取下一页，否则第1页的结果会接在列表后面
		if (state == SCROLL_STATE_IDLE && !loading && !isRefreshing()
				&& getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header row, so this compares against the true last position.
			// refreshListener is used without a null check, so it must be set before the list can
			// come to rest at the bottom.
			loading = true;
			refreshListener.onShowNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
	}

	public interface OnScrollingListener {
		void onScrolling();
	}
}
