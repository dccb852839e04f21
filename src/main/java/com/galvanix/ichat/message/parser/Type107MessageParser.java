/*
 * Handles the kick-out tip message, storing and reading group details as a JSON object in
 * Message.content. encodeContentToJson writes groupId, groupName and groupIcon into that object,
 * and decodeContentToDataSet reads the same three keys back into a Group. decodeContentToString
 * fills the localized kick-out tip with groupName, and displayInItemView puts the decoded Group's
 * icon and that tip in one list row.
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

public class Type107MessageParser extends MessageParser {

    @Override
    public String decodeContentToString(Message msg){
        JSONObject json = JSON.parseObject(msg.content);
        StringBuffer sb = new StringBuffer();
        sb.append( MChatApplication.getInstance().getString(R.string.tip_Kickout_group_completed,json.getString("groupName")));
        return sb.toString();
    }



    @Override
    public void encodeContentToJson(HashMap<String, Object> inputData) {
        // inputData must hold non-null groupId, groupName and groupIcon entries, since each is
        // turned into a String with toString, plus a Message under the message key, whose content
        // is replaced by the serialized map.
        HashMap<String,String>  contentData = new HashMap<>();
        contentData.put("groupId",inputData.get("groupId").toString());
        contentData.put("groupName",inputData.get("groupName").toString());
        contentData.put("groupIcon",inputData.get("groupIcon").toString());
        ((Message)inputData.get("message")).content = JSON.toJSONString(contentData);
    }

    @Override
    public Group decodeContentToDataSet(Message msg) {
        Group targetGroup = new Group();
        JSONObject json = JSON.parseObject(msg.content);
        targetGroup.groupId = json.getString("groupId");
        targetGroup.name = json.getString("groupName");
        // The keys mirror encodeContentToJson, so a message encoded there decodes to the same id,
        // name and icon; a missing key leaves its field null.
        targetGroup.icon = json.getString("groupIcon");
        return targetGroup;
    }

    @Override
    public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {
        Group group = decodeContentToDataSet(message);
        holder.name.setVisibility(View.GONE);
        holder.handleButton.setVisibility(View.GONE);
        holder.cancleButton.setVisibility(View.GONE);
        holder.result_show.setVisibility(View.GONE);
        // The icon URL is built from groupId alone; the decoded icon field is not used for the
        // row.
        holder.headImageView.load(Constant.BuildIconUrl.getGroupIconUrlByID(group.groupId),R.drawable.grouphead_normal);
        holder.content.setText(decodeContentToString(message));
        holder.requestMsg.setVisibility(View.GONE);
        holder.content.setVisibility(View.VISIBLE);
    }
}
