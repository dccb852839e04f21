/*
 * A news page list whose rows come from NewListAdapterThree. It takes no row-style setting.
 */
package com.galvanix.ichat.component;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import com.galvanix.ichat.adapter.NewListAdapterThree;
import com.galvanix.ichat.bean.News;

/** 带图新闻（imageType 为 "1"）列表 */
public class SuperListViewThree extends NewsPageListView {

	public SuperListViewThree(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	BaseAdapter createAdapter(List<News> list) {
		// Only the context and the list are passed. Unlike SuperListView, no imageType is
		// involved.
		return new NewListAdapterThree(getContext(), list);
	}
}
