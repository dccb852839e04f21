/*
 * Lists nearby people with icon, name, motto and distance from the current user, which is read
 * once when the adapter is created. notifyDataSetChanged sorts the backing list in place with
 * DistanceAscComparator before refreshing, so callers must go through it after changing the list
 * to keep the order.
 */
package com.galvanix.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.WebImageView;
import com.galvanix.ichat.util.AppTools;
import com.galvanix.ichat.util.DistanceAscComparator;

import java.util.Collections;
import java.util.List;

/**
 * 附近的人：头像、名称、签名和与自己的距离，刷新时按距离由近到远排序。
 */
public class NearbyListViewAdapter extends BaseAdapter {

	protected Context context;
	protected List<Friend> list;
	User self;

	public NearbyListViewAdapter(Context context, List<Friend> list) {
		this.context = context;
		this.list = list;
		self = Global.getCurrentUser();
	}

	@Override
	public void notifyDataSetChanged() {
		// Sorts the caller's list itself, so the caller sees the new order too.
		Collections.sort(list, new DistanceAscComparator(self));
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Friend getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int index, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_nearby_user, null);
		}
		Friend friend = getItem(index);
		((WebImageView) view.findViewById(R.id.icon)).load(Constant.BuildIconUrl.geIconUrl(friend.icon), R.drawable.icon_head_default);
		((TextView) view.findViewById(R.id.name)).setText(friend.name);
		((TextView) view.findViewById(R.id.motto)).setText(friend.motto);
		// Stays empty unless parsing and formatting succeed, so a recycled row never keeps another
		// friend's distance.
		String distance = "";
		try {
			// Coordinates are stored as strings and parsed here; the result of getDistance is
			// divided by 1000 before being formatted into label_distance.
			distance = context.getString(R.string.label_distance, AppTools.getDistance(Double.parseDouble(self.longitude),
					Double.parseDouble(self.latitude), Double.parseDouble(friend.longitude), Double.parseDouble(friend.latitude)) / 1000);
		} catch (RuntimeException e) {
			// 自己或对方没有位置时不显示距离
		}
		((TextView) view.findViewById(R.id.distance)).setText(distance);
		return view;
	}
}
