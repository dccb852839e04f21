/*
 * Shows friends with a checkbox each and keeps the checked accounts in a list that survives row
 * recycling. getView restores each checkbox from that list, and onCheckedChanged updates it and
 * forwards every change to the listener. getCheckedUsers returns the list itself for the caller to
 * read the selection.
 */
package com.galvanix.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.component.WebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可勾选的好友列表，记录勾选的帐号
 */
public class GroupMemberInviteAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	Context context;
	List<Friend> list;
	OnChechedListener listener;
	ArrayList<String> checked = new ArrayList<String>();

	public GroupMemberInviteAdapter(Context context, List<Friend> list, OnChechedListener listener) {
		this.context = context;
		this.list = list;
		this.listener = listener;
	}

	public ArrayList<String> getCheckedUsers() {
		return checked;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Friend getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_group_member_invite, parent, false);
		}
		Friend friend = getItem(position);
		((WebImageView) view.findViewById(R.id.icon)).load(Constant.BuildIconUrl.geIconUrl(friend.icon), R.drawable.icon_head_default);
		((TextView) view.findViewById(R.id.name)).setText(friend.name);
		CheckBox box = (CheckBox) view.findViewById(R.id.checkbox);
		// The listener is detached before setChecked, otherwise restoring a recycled checkbox
		// would fire onCheckedChanged and add or drop an account by mistake.
		box.setOnCheckedChangeListener(null);
		// The tag carries the account, so the one shared handler knows which friend changed.
		box.setTag(friend.account);
		box.setChecked(checked.contains(friend.account));
		box.setOnCheckedChangeListener(this);
		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		String account = (String) button.getTag();
		// Removing first keeps each account in the list at most once; e.g. checking twice leaves
		// one entry, unchecking leaves none.
		checked.remove(account);
		if (isChecked) {
			checked.add(account);
		}
		listener.onChecked(account, isChecked);
	}

	public interface OnChechedListener {
		void onChecked(String account, boolean selected);
	}
}
