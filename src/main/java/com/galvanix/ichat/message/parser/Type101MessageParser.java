/*
 * Handles friend-accepted system messages, whose JSON content carries the target user's account,
 * icon and name. Decoding builds a Friend from those fields and a preview sentence from
 * targetName. Encoding writes them from a User, and the item view shows only the icon and that
 * sentence.
 */
package com.galvanix.ichat.message.parser;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.SystemMsgListViewAdapter;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.MChatApplication;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.User;

import java.util.HashMap;

public class Type101MessageParser extends MessageParser {

    @Override
    public String decodeContentToString(Message msg) {

        StringBuffer s = new StringBuffer();

        JSONObject object = JSON.parseObject(msg.content);

        s.append(MChatApplication.getInstance().getString(R.string.tip_agree_addfriend, object.getString("targetName")));

        return s.toString();
    }

    @Override
    public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {
        // The content is parsed twice here: once into the Friend for its icon and again inside
        // decodeContentToString.
        Friend friend = (Friend) decodeContentToDataSet(message);
        holder.name.setVisibility(View.GONE);
        holder.handleButton.setVisibility(View.GONE);
        holder.cancleButton.setVisibility(View.GONE);
        holder.result_show.setVisibility(View.GONE);
        holder.requestMsg.setVisibility(View.GONE);
        holder.headImageView.load(Constant.BuildIconUrl.geIconUrl(friend.icon), R.drawable.icon_head_default);
        holder.content.setVisibility(View.VISIBLE);
        holder.content.setText(decodeContentToString(message));
    }

    @Override
    public Object decodeContentToDataSet(Message message) {

        Friend targetUser = new Friend();

        JSONObject object = JSON.parseObject(message.content);


        // A missing key leaves the matching Friend field null.
        targetUser.account = object.getString("targetAccount");
        targetUser.icon = object.getString("targetIcon");
        targetUser.name = object.getString("targetName");

        return targetUser;
    }

    @Override
    public void encodeContentToJson(HashMap<String, Object> dataSet) {

        // The message must be under "message" and the accepting User under "user"; the message
        // content is replaced entirely by the three target fields.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("targetAccount", ((User) dataSet.get("user")).account);
        data.put("targetIcon", ((User) dataSet.get("user")).icon);
        data.put("targetName", ((User) dataSet.get("user")).name);

        ((Message) dataSet.get("message")).content = JSON.toJSONString(data);
    }

}
