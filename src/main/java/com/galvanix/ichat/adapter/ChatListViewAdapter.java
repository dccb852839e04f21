/*
 * Supplies rows for a chat history list, picking one of two layouts by whether the message's
 * sender is the current user. Each row is a MyChatItemView that gets the message, the person to
 * show and the conversation's friend record, and reports deletions back to onDelete, which removes
 * the message from both the list and the database. Group messages carry the real text and the
 * sender's name and icon inside their content JSON and are unwrapped before display.
 */
package com.galvanix.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.ChatListView;
import com.galvanix.ichat.component.MyChatItemView;
import com.galvanix.ichat.db.FriendDBManager;
import com.galvanix.ichat.db.MessageDBManager;

import java.util.List;

/**
 * 聊天记录：自己发的用item_chat_mine，收到的用item_chat_others，两者都是MyChatItemView；
 * 群消息（type 3）的content是 {"content":…, "user":{…}}，显示时拆开
 */
public class ChatListViewAdapter extends BaseAdapter implements ChatListView.OnMessageDeleteListenter {

	Context context;
	List<Message> list;
	String othersId;

	public ChatListViewAdapter(Context ctx, List<Message> list, String othersId) {
		this.context = ctx;
		this.list = list;
		this.othersId = othersId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Message getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 for own messages and 1 for received ones; these must stay below getViewTypeCount so
		// recycled views keep matching their layout.
		return getItem(position).sender.equals(Global.getCurrentUser().account) ? 0 : 1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Message message = getItem(position);
		boolean mine = getItemViewType(position) == 0;
		if (view == null) {
			// A recycled view comes from the same view type, so it already has the right layout.
			view = LayoutInflater.from(context).inflate(mine ? R.layout.item_chat_mine : R.layout.item_chat_others, parent, false);
		}
		MyChatItemView row = (MyChatItemView) view;
		row.setOnMessageDeleteListenter(this);
		// Looked up on every getView call; null when othersId is not a stored friend.
		Friend friend = FriendDBManager.getManager().queryFriend(othersId);
		if (mine) {
			row.initMessage(message, Global.getCurrentUser(), friend);
			return row;
		}
		// 收到的消息：按发送者显示名字和头像；不设account，使行内按“非本人”处理
		User sender = new User();
		if ("3".equals(message.type)) {
			JSONObject wrapper = JSON.parseObject(message.content);
			JSONObject user = wrapper.getJSONObject("user");
			// A copy made by a JSON round trip, so replacing content does not touch the message in
			// the list, which keeps the wrapped form.
			Message shown = JSON.parseObject(JSON.toJSONString(message), Message.class);
			shown.content = wrapper.getString("content");
			message = shown;
			sender.name = user.getString("name");
			sender.icon = user.getString("icon");
		} else {
			sender.name = friend == null ? message.sender : friend.name;
			// Without a friend record the sender's account is shown as the name and the icon key
			// is UI_ plus the account, the same key getUserIconUrlByAccount builds.
			sender.icon = friend == null ? "UI_" + message.sender : friend.icon;
		}
		row.initMessage(message, sender, friend);
		return row;
	}

	@Override
	public void onDelete(Message msg) {
		for (int i = 0; i < list.size(); i++) {
			// Matched by gid; only the first entry with that gid is removed from the list before
			// the database row is deleted and the list refreshed.
			if (list.get(i).gid.equals(msg.gid)) {
				list.remove(i);
				break;
			}
		}
		MessageDBManager.getManager().deleteById(msg.gid);
		notifyDataSetChanged();
	}
}
