/*
 * Shows a list of Comment objects in ascending publish time, each row with the commenter's icon,
 * name, text and relative time. Rows for replies to another comment also show a reply label and
 * the addressee's name. Name, text and reply name are read from JSON in each comment's content.
 * Rows are recycled through a ViewHolder kept in the view's tag.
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
import com.galvanix.ichat.component.WebImageView;
import com.galvanix.ichat.util.AppTools;
import com.galvanix.ichat.util.PublishTimeAscComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomCommentListAdapter extends BaseAdapter{

	protected Context context;
	protected List<Comment> list;


	public CustomCommentListAdapter(Context context, List<Comment> list) {
		this.context = context;
		// A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
		if(list==null) {
			this.list = new ArrayList<>();
			
		}else {
			this.list = list;
		}
		// Sorts in place, so the caller's list is reordered too. The sort happens only here, and
		// comments added to the list later are not re-sorted.
		Collections.sort(this.list, new PublishTimeAscComparator());
	}

	public int getCount() {
		return list.size();
	}

	public Comment getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int index, View convertView, ViewGroup viewGroup) {
		final Comment target = getItem(index);
		
		final JSONObject json = JSON.parseObject(target.content);
		ViewHolder viewHolder;
		if (convertView == null) {
			// Reuses the item_circle_message layout and also looks up its reply and replyName
			// views.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_message, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.reply = (TextView) convertView.findViewById(R.id.reply);
			viewHolder.replyName = (TextView) convertView.findViewById(R.id.replyName);
			viewHolder.icon = (WebImageView) convertView.findViewById(R.id.icon);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		viewHolder.icon.load(Constant.BuildIconUrl.getUserIconUrlByAccount(target.account),R.drawable.icon_head_default);
		viewHolder.name.setText(json.getString("name"));
		viewHolder.content.setText(json.getString("content"));
		viewHolder.time.setText(AppTools.howTimeAgo(context, Long.valueOf(target.timestamp)));
		
		
		// Type "1" marks a reply to a comment, matching the type passed by CircleListViewAdapter.
		// The else branch hides the reply views again for recycled rows.
		if("1".equals(target.type)) {
			viewHolder.reply.setVisibility(View.VISIBLE);
			viewHolder.replyName.setVisibility(View.VISIBLE);
			viewHolder.replyName.setText(json.getString("replyName"));
		}else {
			viewHolder.reply.setVisibility(View.GONE);
			viewHolder.replyName.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	private static class ViewHolder {
		protected TextView reply;
		protected WebImageView icon;
		protected TextView name;
		protected TextView content;
		protected TextView replyName;
		protected TextView time;
	}

}
