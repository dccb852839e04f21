package com.galvanix.ichat.message.parser;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.SystemMsgListViewAdapter;
import com.galvanix.ichat.app.MChatApplication;
import com.galvanix.ichat.bean.Message;

import java.util.HashMap;

/**
 * 申请加入群，发给群主：内容同好友请求，另有targetGroupId、targetGroupName
 */
public class Type102MessageParser extends Type100MessageParser {

	/**
	 * Builds on the parent's request format. After the parent has written the request JSON, the
	 * target group's id and name are added to it, and the summary line and list row name the
	 * requester and the group.
	 */
	@Override
	public void encodeContentToJson(HashMap<String, Object> dataSet) {
		// The parent must run first, since the line below parses the content it leaves in the
		// message.
		super.encodeContentToJson(dataSet);
		Message message = (Message) dataSet.get("message");
		JSONObject json = JSON.parseObject(message.content);
		// Takes the group id and name from the "groupId" and "groupName" entries of dataSet.
		json.put("targetGroupId", dataSet.get("groupId"));
		json.put("targetGroupName", dataSet.get("groupName"));
		message.content = json.toJSONString();
	}

	@Override
	public String decodeContentToString(Message msg) {
		JSONObject json = JSON.parseObject(msg.content);
		// Fills the join-group tip with sourceName and targetGroupName from the content JSON.
		return MChatApplication.getInstance().getString(R.string.tip_request_joingroup, json.getString("sourceName"), json.getString("targetGroupName"));
	}

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {
		super.displayInItemView(holder, message);
		// Runs after the parent so that this text replaces whatever the parent put in the content
		// view, and makes that view visible.
		holder.content.setText(decodeContentToString(message));
		holder.content.setVisibility(View.VISIBLE);
	}
}
