/*
 * Binds News items into one of two row layouts, chosen by the imageType string fixed at
 * construction. The value "1" selects super_image_item with a thumbnail; anything else, null
 * included, selects the text-only item_news. Both layouts share one ViewHolder class and recycle
 * through the view tag. Because imageType never changes after the constructor, every recycled view
 * handed back matches the layout the current branch expects. Both branches show dot_labe only for
 * status 1 and format the publish date with AppTools.getDateTimeString.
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
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.bean.News;
import com.galvanix.ichat.util.AppTools;
import com.galvanix.ichat.util.ImageHttp;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {

    protected Context context;

    protected List<News> list;

    /**
     * Only the exact value "1" selects the image layout; it is read on every getView call.
     */
    private String imageType;


    public NewsListAdapter(Context context, List<News> initlist, String imageType) {
        this.context = context;
        this.list = initlist;
        this.imageType = imageType;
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

        if (imageType != null && "1".equals(imageType)) {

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

            // Set both ways, since recycled rows keep the last visibility they were given.
            if (getItem(index).status == 1) {
                holder.dot.setVisibility(View.VISIBLE);
            } else {
                holder.dot.setVisibility(View.GONE);
            }

            holder.title.setText(getItem(index).getTitle());

            if (getItem(index).getImgUrl() != null && !getItem(index).getImgUrl().equals("")) {
                // The stored image path is expanded into the loaded URL by
                // Constant.BuildIconUrl.geIconUrl. Rows whose path is null or empty make no load
                // call.
                ImageHttp.load(holder.image, Constant.BuildIconUrl.geIconUrl(getItem(index).getImgUrl()), R.drawable.icon_head_default);
            }

            holder.time.setText(AppTools.getDateTimeString(getItem(index).getPublishDate()));

        } else {
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_news, null);

                // This layout looks up only title, time and dot, so image and context stay null in
                // the holder and are not touched in this branch.
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.dot = (TextView) convertView.findViewById(R.id.dot_labe);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (getItem(index).status == 1) {
                holder.dot.setVisibility(View.VISIBLE);
            } else {
                holder.dot.setVisibility(View.GONE);
            }

            holder.title.setText(getItem(index).getTitle());

            holder.time.setText(AppTools.getDateTimeString(getItem(index).getPublishDate()));

        }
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
