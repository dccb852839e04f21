/*
 * Pages a ViewPager through a fixed list of prebuilt views, adding them to and removing them from
 * the container as pages come and go.
 */
package com.galvanix.ichat.adapter;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以一组现成的 View 作为各页；列表就地改动后 notifyDataSetChanged 重建全部页面
 */
public class ViewPaperAdapter extends PagerAdapter {

	private List<View> views;

	public ViewPaperAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view from the list can still be attached to a container, and addView throws for a view
		// that already has a parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every page count as gone on notifyDataSetChanged, so all pages are
		// rebuilt from the list.
		return POSITION_NONE;
	}
}
