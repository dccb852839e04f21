/*
 * Shows system notices as plain text: the preview is the raw content, and the list item shows only
 * the trimmed content and the system-message icon.
 */
package com.galvanix.ichat.message.parser;

import android.view.View;

import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.SystemMsgListViewAdapter;
import com.galvanix.ichat.bean.Message;

import java.util.HashMap;

public class SystemMessageParser extends MessageParser {

    @Override
    public HashMap<String, Object> decodeContentToDataSet(Message msg) {
        return null;
    }

    @Override
    public void encodeContentToJson(HashMap<String, Object> dataSet) {

    }

    @Override
    public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {

        // Each optional view is set to GONE so only the content and icon show, whatever state the
        // holder had before.
        holder.content.setText(message.content.trim());
        holder.content.setVisibility(View.VISIBLE);
        holder.requestMsg.setVisibility(View.GONE);
        holder.name.setVisibility(View.GONE);
        holder.result_show.setVisibility(View.GONE);
        holder.handleButton.setVisibility(View.GONE);
        holder.cancleButton.setVisibility(View.GONE);
        holder.headImageView.setImageResource(R.drawable.icon_recent_sysmsg);

    }

    @Override
    public String decodeContentToString(Message msg) {

        // Content is returned unparsed, so it need not be JSON.
        return msg.content;
    }

}
