/*
 * Copies a push-channel message field by field into either a local Message or a local Notice; the
 * two methods differ only in the target type.
 */
package com.galvanix.ichat.util;

import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.Notice;

/**
 * 推送消息转为本地实体：gid为推送消息的mid，createTime为时间戳，状态为未读"0"
 */
public class MessageUtil {

	public static Message transform(com.galvanix.cim.nio.mutual.Message cimMessage) {
		Message message = new Message();
		// The push message's mid becomes the local gid, so the same push always maps to the same
		// id.
		message.gid = cimMessage.getMid();
		message.type = cimMessage.getType();
		message.title = cimMessage.getTitle();
		message.content = cimMessage.getContent();
		message.file = cimMessage.getFile();
		message.fileType = cimMessage.getFileType();
		message.sender = cimMessage.getSender();
		message.receiver = cimMessage.getReceiver();
		// The numeric timestamp is kept as its decimal string.
		message.createTime = String.valueOf(cimMessage.getTimestamp());
		// Every converted entry starts unread.
		message.status = "0";
		return message;
	}

	public static Notice transformNotice(com.galvanix.cim.nio.mutual.Message cimMessage) {
		Notice notice = new Notice();
		notice.gid = cimMessage.getMid();
		notice.type = cimMessage.getType();
		notice.title = cimMessage.getTitle();
		notice.content = cimMessage.getContent();
		notice.file = cimMessage.getFile();
		notice.fileType = cimMessage.getFileType();
		notice.sender = cimMessage.getSender();
		notice.receiver = cimMessage.getReceiver();
		notice.createTime = String.valueOf(cimMessage.getTimestamp());
		notice.status = "0";
		return notice;
	}
}
