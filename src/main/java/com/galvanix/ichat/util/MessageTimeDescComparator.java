/*
 * Orders chat items newest first by comparing the second item's message creation time with the
 * first's.
 */
package com.galvanix.ichat.util;

import com.galvanix.ichat.bean.ChatItem;

import java.util.Comparator;

public class MessageTimeDescComparator implements Comparator<ChatItem> {

    @Override
    public int compare(ChatItem one, ChatItem two) {
        return two.message.createTime.compareTo(one.message.createTime);//按照时间降序排列
    }

}
