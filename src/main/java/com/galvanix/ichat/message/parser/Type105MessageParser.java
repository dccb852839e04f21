/*
 * Renders a request to invite into a group by reusing the parent parser's row setup and replacing
 * its text with the invite-request tip, filled from the sourceName and targetGroupName keys of the
 * JSON content.
 */
package com.galvanix.ichat.message.parser;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.SystemMsgListViewAdapter;
import com.galvanix.ichat.app.MChatApplication;
import com.galvanix.ichat.bean.Message;

public class Type105MessageParser extends Type102MessageParser {

    @Override
    public String decodeContentToString(Message msg){
        JSONObject json = JSON.parseObject(msg.content);
        StringBuffer sb = new StringBuffer();
        sb.append(MChatApplication.getInstance().getString(R.string.tip_request_invitegroup,json.getString("sourceName"),json.getString("targetGroupName")));
        return sb.toString();
    }



    @Override
    public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {
        // Runs first so the lines after it override whatever the parent set for the name, content
        // and request views.
        super.displayInItemView(holder,message);
        holder.name.setVisibility(View.GONE);
        holder.content.setVisibility(View.VISIBLE);
        holder.requestMsg.setVisibility(View.GONE);
        holder.content.setText(decodeContentToString(message));
        holder.content.setVisibility(View.VISIBLE);
    }
}
