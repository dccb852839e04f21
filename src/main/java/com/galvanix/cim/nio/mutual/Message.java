/*
 * Plain Serializable holder for a pushed message, filled field by field by the push connection
 * from the message JSON object and passed to the receiver as an Intent extra.
 */
package com.galvanix.cim.nio.mutual;

import java.io.Serializable;

/**
 * 服务端推送的消息
 */
public class Message implements Serializable {

	/**
	 * A fixed serialVersionUID lets the Intent extra be read back as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String mid;
	private String type;
	private String title;
	private String content;
	private String sender;
	private String receiver;
	private String file;
	private String fileType;
	/**
	 * Set through getLongValue, so it is 0 when the server omits it.
	 */
	private long timestamp;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	/**
	 * The receiver compares this with "999" to stop automatic reconnects.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
