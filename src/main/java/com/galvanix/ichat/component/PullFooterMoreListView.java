/*
 * A list with a tappable "more" footer for paging. Tapping the footer switches its label to
 * loading and asks the listener for the next page. The owner calls showMoreComplete to restore the
 * label once the page has arrived.
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvanix.ichat.R;

/**
 * 底部带“更多”的列表：点击“更多”请求下一页，加载完后调用showMoreComplete
 */
public class PullFooterMoreListView extends ListView implements View.OnClickListener {

	public interface OnRefreshListener {
		void onShowNextPage();
	}

	private OnRefreshListener listener;
	private TextView footer;

	public PullFooterMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 24, 0, 24);
		footer.setText(R.string.common_more);
		footer.setOnClickListener(this);
		// Added in the constructor so the footer exists before any setAdapter call. Older Android
		// versions require footers to be added before the adapter is set.
		addFooterView(footer);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// The loading label stays until showMoreComplete is called. Taps made meanwhile call
			// onShowNextPage again.
			footer.setText(R.string.common_loading);
			listener.onShowNextPage();
		}
	}

	public void showMoreComplete() {
		footer.setText(R.string.common_more);
	}
}
