/*
 * Shows News items as rows of the remenzixun_item layout, each with an image and a title,
 * recycling rows through a ViewHolder stored in the view tag. Status 1 is marked by drawing the
 * title in the red color instead of showing a separate indicator view.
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
import com.galvanix.ichat.util.ImageHttp;

import java.util.List;

public class NewsListAdapterTwo extends BaseAdapter {

	protected Context context;
	
	protected List<News> list;

	public NewsListAdapterTwo(Context context, List<News> initlist) {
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
					R.layout.remenzixun_item, null);

			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);	
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both colors are applied explicitly, so a recycled row never keeps the previous item's
		// title color.
		if(getItem(index).status==1){
			holder.title.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			holder.title.setTextColor(context.getResources().getColor(R.color.text_title));
		}
		holder.title.setText(getItem(index).getTitle());

		// The image is requested only for a non-null, non-empty URL, which is passed as-is with
		// icon_head_default as the placeholder.
		if (getItem(index).getImgUrl() != null && !getItem(index).getImgUrl().equals("")) {
			ImageHttp.load(holder.image, getItem(index).getImgUrl() , R.drawable.icon_head_default);
		}
		

		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView title;	
	}
}
