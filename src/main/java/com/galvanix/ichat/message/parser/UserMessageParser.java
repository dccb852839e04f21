/*
 * Handles ordinary user messages. The list row shows the raw content beside a fixed system-message
 * icon, the preview text comes from MessageParserFactory, and the item source is looked up in the
 * friend database. These messages carry no structured dataset, so decodeContentToDataSet returns
 * null.
 */
package com.galvanix.ichat.message.parser;

import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.SystemMsgListViewAdapter;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.MessageItemSource;
import com.galvanix.ichat.db.FriendDBManager;

import java.util.HashMap;

public class UserMessageParser extends MessageParser {


    @Override
    public MessageItemSource decodeMessageSource(Message msg){
        // Tries the sender as a friend first, then the receiver; if neither is found, the result
        // is null.
        MessageItemSource  source = FriendDBManager.getManager().queryFriend(msg.sender);
        if(source == null){
            source = FriendDBManager.getManager().queryFriend(msg.receiver);
        }

        return source ;
    };

    @Override
    public HashMap<String, Object> decodeContentToDataSet(Message msg) {
        return null;
    }

    @Override
    public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {
        // The content is shown as is, with no JSON parsing.
        holder.content.setText(message.content);
        holder.headImageView.setImageResource(R.drawable.icon_recent_sysmsg);
    }

    @Override
    public void encodeContentToJson(HashMap<String, Object> data) {

    }

    @Override
    public String decodeContentToString(Message message) {
        return MessageParserFactory.getPreviewText(message);
    }
}
