/*
 * Sorts messages by createTime from oldest to newest, using that field's own compareTo.
 */
package com.galvanix.ichat.util;

import com.galvanix.ichat.bean.Message;

import java.util.Comparator;

public class ChatRecordTimeAscComparator implements Comparator<Message> {
    public int compare(Message arg0, Message arg1) {
        return arg0.createTime.compareTo(arg1.createTime);
    }
}
