/*
 * A base list for contact-style items. Each row shows the item's name, its id in parentheses and
 * its icon, filled from a private list through an inline adapter. Subclasses supply the data
 * through show and implement onItemClick themselves, since this abstract class leaves that method
 * to them.
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.bean.MessageItemSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录里群组、好友两页共用的列表：头像、名称和帐号（群ID），点击交给子类。
 */
public abstract class SourceListPanel<T extends MessageItemSource> extends ListView implements AdapterView.OnItemClickListener {

	/**
	 * Positions in this list match adapter positions, so a subclass's onItemClick can read
	 * list.get(position) directly.
	 */
	protected List<T> list = new ArrayList<T>();
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public T getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// Recycled rows are reused, so every field is set again below to overwrite the
				// values from the previous item.
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_contact_organization, null);
			}
			T item = list.get(position);
			((TextView) view.findViewById(R.id.organizationname)).setText(item.getName());
			((TextView) view.findViewById(R.id.detailed)).setText("(" + item.getId() + ")");
			((WebImageView) view.findViewById(R.id.organizationIcon)).load(Constant.BuildIconUrl.geIconUrl(item.getWebIcon()), item.getDefaultIconRID());
			return view;
		}
	};

	public SourceListPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	/** 用新的数据替换列表，返回条数 */
	protected int show(List<T> data) {
		// Copies the references out of data, so later changes to the caller's list do not affect
		// the rows. data must not be null, because addAll rejects null.
		list.clear();
		list.addAll(data);
		adapter.notifyDataSetChanged();
		return list.size();
	}
}
