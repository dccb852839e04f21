/*
 * A vertical LinearLayout that shows every comment at once without scrolling. Each setCommentList
 * or appendComment call rebuilds all rows from a fresh CustomCommentListAdapter, with no view
 * reuse. Every row is wired to report its own comment to the click listener.
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galvanix.ichat.adapter.CustomCommentListAdapter;
import com.galvanix.ichat.bean.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * 不滚动的评论列表，每条评论一行，点击一行回调监听。
 */
public class CommentListView extends LinearLayout {

	private List<Comment> list;
	private OnCommentItemClickListener listener;

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setCommentList(List<Comment> list) {
		// A null argument becomes an empty list, which appendComment can then add to.
		this.list = list == null ? new ArrayList<Comment>() : list;
		fill();
	}

	public void appendComment(Comment comment) {
		// setCommentList must have run first; until then list is null.
		list.add(comment);
		fill();
	}

	public void setOnItemClickListener(OnCommentItemClickListener listener) {
		this.listener = listener;
	}

	private void fill() {
		removeAllViews();
		CustomCommentListAdapter adapter = new CustomCommentListAdapter(getContext(), list);
		for (int i = 0; i < adapter.getCount(); i++) {
			final Comment comment = adapter.getItem(i);
			View row = adapter.getView(i, null, this);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after the rows were built
					// still receives clicks.
					if (listener != null) {
						listener.onCommentClick(CommentListView.this, comment);
					}
				}
			});
			addView(row);
		}
	}

	public interface OnCommentItemClickListener {
		void onCommentClick(CommentListView commentListView, Comment comment);
	}
}
