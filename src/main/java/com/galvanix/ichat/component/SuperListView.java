/*
 * A news page list that builds its rows with NewsListAdapter, choosing the row style from the
 * shared static imageType.
 */
package com.galvanix.ichat.component;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import com.galvanix.ichat.adapter.NewsListAdapter;
import com.galvanix.ichat.bean.News;

/** 普通新闻列表（通知公告等），也用于 NewsListActivity */
public class SuperListView extends NewsPageListView {

	/** 普通新闻页的行样式，"1" 为带图 */
	public static String imageType;

	public SuperListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	BaseAdapter createAdapter(List<News> list) {
		// imageType is read only when the adapter is built, so it must be set beforehand. Because
		// it is static, one value serves every instance.
		return new NewsListAdapter(getContext(), list, imageType);
	}
}
