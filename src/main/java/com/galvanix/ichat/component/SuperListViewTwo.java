/*
 * A news page list whose rows come from NewsListAdapterTwo, with no extra configuration.
 */
package com.galvanix.ichat.component;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import com.galvanix.ichat.adapter.NewsListAdapterTwo;
import com.galvanix.ichat.bean.News;

/** 热门资讯（rmzx）列表 */
public class SuperListViewTwo extends NewsPageListView {

	public SuperListViewTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	BaseAdapter createAdapter(List<News> list) {
		// The adapter receives the list that NewsPageListView passes in.
		return new NewsListAdapterTwo(getContext(), list);
	}
}
