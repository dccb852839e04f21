/*
 * Adapts a list of Notice objects into rows of circle messages. Each Notice's content is a
 * JSON-encoded Comment whose own content is JSON again, holding the sender name and text. getView
 * decodes both layers on every bind, then fills the icon, name, text and relative time. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.galvanix.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.bean.Comment;
import com.galvanix.ichat.bean.Notice;
import com.galvanix.ichat.component.WebImageView;
import com.galvanix.ichat.util.AppTools;

import java.util.List;

public class CircleMessageAdapter extends BaseAdapter {

	protected Context context;
	protected List<Notice> list;

	public CircleMessageAdapter(Context context, List<Notice> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Notice getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int index, View convertView, ViewGroup viewGroup) {
		// Both JSON layers are parsed before the view is set up, so malformed content throws
		// before any row is returned.
		Comment comment = JSON.parseObject(getItem(index).content, Comment.class);
		final JSONObject json = JSON.parseObject(comment.content);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_message, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.icon = (WebImageView) convertView.findViewById(R.id.icon);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The icon URL is built from the comment's account, and a default head drawable is passed
		// along with it.
		viewHolder.icon.load(Constant.BuildIconUrl.getUserIconUrlByAccount(comment.account),R.drawable.icon_head_default);
		viewHolder.name.setText(json.getString("name"));
		viewHolder.content.setText(json.getString("content"));
		// The comment timestamp is a string, and a non-numeric value makes Long.valueOf throw.
		viewHolder.time.setText(AppTools.howTimeAgo(context, Long.valueOf(comment.timestamp)));

		return convertView;
	}
	
	private static class ViewHolder {
		protected WebImageView icon;
		protected TextView name;
		protected TextView content;
		protected TextView time;
	}
}
