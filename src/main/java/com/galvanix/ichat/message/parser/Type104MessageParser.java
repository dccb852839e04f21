/*
 * Turns a group-dissolved system message, whose content is a JSON object, into text and a list
 * row. decodeContentToString fills the localized dissolve tip with the groupName key, and
 * decodeContentToDataSet builds a Group from groupId and groupName. displayInItemView uses both:
 * the Group only for the icon URL, the string for the visible text. Each of these calls parses
 * msg.content again, so the content must remain a valid JSON object.
 */
package com.galvanix.ichat.message.parser;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.SystemMsgListViewAdapter;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.MChatApplication;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.Message;

import java.util.HashMap;

public class Type104MessageParser extends MessageParser {

    @Override
    public String decodeContentToString(Message msg){
        JSONObject json = JSON.parseObject(msg.content);
        StringBuffer sb = new StringBuffer();
        sb.append( MChatApplication.getInstance().getString(R.string.tip_dissolve_group_completed,json.getString("groupName")));
        return sb.toString();
    }



    @Override
    public void encodeContentToJson(HashMap<String, Object> inputData) {

    }

    @Override
    public Group decodeContentToDataSet(Message msg) {
        Group targetGroup = new Group();
        JSONObject json = JSON.parseObject(msg.content);
        targetGroup.groupId = json.getString("groupId");
        targetGroup.name = json.getString("groupName");
        return targetGroup;
    }

    @Override
    public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {
        // Only groupId of this Group is used below; the row text comes from a second parse inside
        // decodeContentToString.
        Group group = decodeContentToDataSet(message);
        // Hides the name, both action buttons, the result label and the request text, leaving just
        // the icon and the content line for this notice.
        holder.name.setVisibility(View.GONE);
        holder.handleButton.setVisibility(View.GONE);
        holder.cancleButton.setVisibility(View.GONE);
        holder.result_show.setVisibility(View.GONE);
        holder.requestMsg.setVisibility(View.GONE);
        holder.headImageView.load(Constant.BuildIconUrl.getGroupIconUrlByID(group.groupId),R.drawable.grouphead_normal);
        holder.content.setText(decodeContentToString(message));
        holder.content.setVisibility(View.VISIBLE);
    }
}
