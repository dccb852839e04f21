/*
 * Sorts messages newest first by swapping the arguments to createTime's compareTo, the reverse of
 * the ascending comparator.
 */
package com.galvanix.ichat.util;

import com.galvanix.ichat.bean.Message;

import java.util.Comparator;

/**  
 * <p>Description: 聊天消息的时间排序，按时间倒序 </p>
 */
public class ChatRecordTimeDescComparator implements Comparator<Message>{
    public int compare(Message arg0,Message arg1){ 		
        return arg1.createTime.compareTo(arg0.createTime);		
    } 
}
