/*
 * Shows News items as rows of the super_image_item layout, recycling row views through a
 * ViewHolder kept in the view tag. Each bind shows the dot_labe view only for status 1 and sets
 * the title. It loads the image from the item's URL and formats the publish date with
 * AppTools.getDateTimeStringTwo.
 */
package com.galvanix.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvanix.ichat.R;
import com.galvanix.ichat.bean.News;
import com.galvanix.ichat.util.AppTools;
import com.galvanix.ichat.util.ImageHttp;

import java.util.List;

public class NewListAdapterThree extends BaseAdapter {

	protected Context context;

	protected List<News> list;

	public NewListAdapterThree(Context context, List<News> initlist) {
		this.context = context;
		this.list = initlist;
	}

	public int getCount() {
		return list.size();
	}

	public News getItem(int index) {
		return list.get(index);
	}

	public long getItemId(int index) {
		return 0;
	}

	public View getView(int index, View convertView, ViewGroup group) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.super_image_item, null);

			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.context = (TextView) convertView.findViewById(R.id.context);
			holder.time = (TextView) convertView.findViewById(R.id.date);
			holder.dot = (TextView) convertView.findViewById(R.id.dot_labe);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set in both branches, because a recycled row still carries the previous
		// item's setting.
		if(getItem(index).status==1){
			holder.dot.setVisibility(View.VISIBLE);
		}else{
			holder.dot.setVisibility(View.GONE);
		}
		holder.title.setText(getItem(index).getTitle());

		// Loading runs only for a non-null, non-empty URL, with icon_head_default as the
		// placeholder. The URL is passed unchanged, whereas NewsListAdapter first builds it
		// through Constant.BuildIconUrl.
		if (getItem(index).getImgUrl() != null && !getItem(index).getImgUrl().equals("")) {
			ImageHttp.load(holder.image, getItem(index).getImgUrl() , R.drawable.icon_head_default);
		}
		
		
		holder.time.setText(AppTools.getDateTimeStringTwo(getItem(index).getPublishDate()));

		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView title;
		TextView context;
		TextView time;
		TextView dot;

	}
}
