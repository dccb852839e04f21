/*
 * Parses group chat messages for list display. It finds the group a message belongs to and builds
 * a preview line. The data-set hook returns null, and the encoding and item-view hooks do nothing.
 */
package com.galvanix.ichat.message.parser;

import com.alibaba.fastjson.JSON;
import com.galvanix.ichat.adapter.SystemMsgListViewAdapter;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.MessageItemSource;
import com.galvanix.ichat.db.GroupDBManager;

import java.util.HashMap;

public class GroupMessageParser extends MessageParser {

    @Override
    public HashMap<String, Object> decodeContentToDataSet(Message msg) {
        return null;
    }

    @Override
    public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {

    }

    @Override
    public void encodeContentToJson(HashMap<String, Object> dataSet) {

    }

    @Override
    public MessageItemSource decodeMessageSource(Message msg) {//由消息解析源头信息
        Group group = null;
        if ("1".equals(msg.type)) {
            group = GroupDBManager.getManager().queryGroup(msg.receiver);
        } else {
            group = GroupDBManager.getManager().queryGroup(msg.sender);
        }
        return group;
    }

    @Override
    public String decodeContentToString(Message message) {
        String name = "";
        // When the current user is the receiver, content is JSON holding the text and a user
        // object. The sender's name plus a full-width colon becomes the prefix, and
        // message.content is overwritten with the inner text, so the caller's Message is modified
        // before getPreviewText reads it.
        if (message.receiver.equals(Global.getCurrentUser().account)) {
            String content = JSON.parseObject(message.content).getString("content");
            name = JSON.parseObject(message.content).getJSONObject("user").getString("name") + "：";
            message.content = content;
        }

        return name + MessageParserFactory.getPreviewText(message);
    }

}
