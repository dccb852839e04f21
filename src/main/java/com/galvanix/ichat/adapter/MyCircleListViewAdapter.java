/*
 * Binds Article records into rows of the sns_myarticle_item layout. For each row, getView reads
 * the text from the article's JSON content and splits the numeric timestamp into month and day
 * labels. It also parses the thumbnail JSON into SNSImage entries. One image goes into a
 * standalone view; any other count uses a two-by-two grid of SNSImageView cells. Rows are recycled
 * through a ViewHolder kept in the view tag, so every visibility is set again on each bind.
 */
package com.galvanix.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Article;
import com.galvanix.ichat.bean.SNSImage;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.SNSImageView;
import com.galvanix.ichat.util.AppTools;
import com.galvanix.ichat.util.StringUtils;

import java.util.List;

public class MyCircleListViewAdapter extends BaseAdapter {
	protected Context context;
	/**
	 * Held by reference, so getCount and getItem always reflect the caller's current contents of
	 * this list.
	 */
	protected List<Article> list;
	User self;

	public MyCircleListViewAdapter(Context context, List<Article> list) {
		this.context = context;
		this.list = list;
		self = Global.getCurrentUser();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Article getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		final Article target = getItem(index);
		final ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sns_myarticle_item, null);

			holder = new ViewHolder();

			holder.day = (TextView) convertView.findViewById(R.id.day);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.month = (TextView) convertView.findViewById(R.id.month);
			holder.singleImageView = (SNSImageView) convertView
					.findViewById(R.id.singleImageView);
			holder.rootImageViewPanel = (LinearLayout) convertView
					.findViewById(R.id.rootImageViewPanel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject obj = JSON.parseObject(target.content);
		// The label is hidden, not left blank, when the JSON has no non-empty "content" value, and
		// it is made visible again otherwise, because a recycled row may arrive in either state.
		if (StringUtils.isNotEmpty(obj.getString("content"))) {
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(obj.getString("content"));
		} else {
			holder.text.setVisibility(View.GONE);
		}
		// The timestamp is a string parsed with Long.valueOf, which throws NumberFormatException
		// on non-numeric text; the month number gets a literal suffix appended.
		holder.month.setText(AppTools.getMonth(Long.valueOf(target
				.timestamp))
				+ "月");

		holder.day.setText(AppTools.getDay(Long.valueOf(target.timestamp)));

		if (!StringUtils.isEmpty(target.thumbnail)) {
			List<SNSImage> snsImageList = JSON.parseObject(
					target.thumbnail,
					new TypeReference<List<SNSImage>>() {
					}.getType());
			// Exactly one image uses the single view, sized from that entry's ow and oh. Every
			// other count, including an empty array, takes the grid branch.
			if (snsImageList.size() == 1) {
				holder.singleImageView.setVisibility(View.VISIBLE);
				holder.singleImageView.display(target, snsImageList.get(0),
						snsImageList.get(0).ow, snsImageList.get(0).oh);

				holder.rootImageViewPanel.setVisibility(View.GONE);

			} else {
				holder.singleImageView.setVisibility(View.GONE);
				holder.rootImageViewPanel.setVisibility(View.VISIBLE);
				// hide every cell of the 2x2 grid before showing the used ones
				for (int row = 0; row < 2; row++) {
					holder.rootImageViewPanel.getChildAt(row).setVisibility(
							View.GONE);
					for (int i = row * 2; i < (row + 1) * 2; i++) {
						((LinearLayout) holder.rootImageViewPanel
								.getChildAt(row)).getChildAt(i - row * 2)
								.setVisibility(View.GONE);
					}
				}
				// The row count is (size - 1) / 2 + 1 with integer division. For example, 3 images
				// give 2 rows: cells 0 and 1 in row 0, and cell 2 in row 1. 5 images give 3 rows,
				// but row >= 2 stops the loop, so only the first four appear. An empty list gives
				// one pass that shows row 0 with no cells.
				for (int row = 0; row < (snsImageList.size() - 1) / 2 + 1; row++) {
					if (row >= 2) {
						break;
					} else {
						holder.rootImageViewPanel.getChildAt(row)
								.setVisibility(View.VISIBLE);
						// i is the flat image index; i - row * 2 turns it into column 0 or 1, and
						// the break caps each row at two.
						for (int i = row * 2; i < snsImageList.size(); i++) {

							if (i >= (row + 1) * 2) {
								break;
							} else {
								((LinearLayout) holder.rootImageViewPanel
										.getChildAt(row)).getChildAt(i - row
										* 2).setVisibility(View.VISIBLE);

								((SNSImageView) ((LinearLayout) holder.rootImageViewPanel
										.getChildAt(row)).getChildAt(i - row
										* 2)).display(target,
										snsImageList.get(i));
							}
						}

					}
				}
			}
		} else {
			// With no thumbnail JSON, both image areas are hidden.
			holder.rootImageViewPanel.setVisibility(View.GONE);
			holder.singleImageView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {

		TextView month;
		TextView day;
		TextView text;
		LinearLayout rootImageViewPanel;
		SNSImageView singleImageView;
	}

}
