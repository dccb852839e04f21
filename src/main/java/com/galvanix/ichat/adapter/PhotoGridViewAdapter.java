/*
 * Feeds SNSImage entries into a photo grid. A null entry is drawn as the add-photo button, and the
 * others load their local thumbnail path through WebImageView.loadLocale. Binding happens only
 * once the parent is a CustomGridView reporting measured(); before that, each call returns a fresh
 * unbound item view.
 */
package com.galvanix.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvanix.ichat.R;
import com.galvanix.ichat.bean.SNSImage;
import com.galvanix.ichat.component.CustomGridView;
import com.galvanix.ichat.component.WebImageView;

import java.util.List;

public class PhotoGridViewAdapter extends BaseAdapter {
	protected Context context;
	protected List<SNSImage> list;

	public PhotoGridViewAdapter(Context context, List<SNSImage> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SNSImage getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		if(parent instanceof CustomGridView && ((CustomGridView)parent).measured()){
			SNSImage image = getItem(index);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_grid_photo, null);
			}
			
			if (image == null) {
				((WebImageView) convertView.findViewById(R.id.photo))
						.setImageResource(R.drawable.addphoto_button);
			} else {

				((WebImageView) convertView.findViewById(R.id.photo))
						.loadLocale(image.thumbnail);
			}
		}else{
			// convertView is discarded here, so these unbound views carry no image and are not
			// reused.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_grid_photo, null);
		}
		
		return convertView;
	}

}
