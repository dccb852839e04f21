/*
 * Base for the per-type parsers that MessageParserFactory creates. By default, content is parsed
 * as a fastjson object and the source is a SystemMsg built from the message type. Subclasses must
 * supply encoding, item-view display and a preview string.
 */
package com.galvanix.ichat.message.parser;

import com.alibaba.fastjson.JSON;
import com.galvanix.ichat.adapter.SystemMsgListViewAdapter;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.MessageItemSource;
import com.galvanix.ichat.bean.SystemMsg;

import java.util.HashMap;

public abstract class MessageParser {

    public Object decodeContentToDataSet(Message msg) {
        return JSON.parseObject(msg.content);
    }

    public abstract void encodeContentToJson(HashMap<String, Object> inputData);

    public MessageItemSource decodeMessageSource(Message msg) {
        return new SystemMsg(msg.type);
    }

    public abstract void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message);

    public abstract String decodeContentToString(Message msg);

}
