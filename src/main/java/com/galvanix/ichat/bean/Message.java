/*
 * Maps one chat message to t_ichat_message, with gid as the primary key and every field, including
 * status and createTime, stored as a string. It is Serializable so a whole message can be put in
 * an Intent under NAME.
 */
package com.galvanix.ichat.bean;

import com.galvanix.sqlite.annotation.Column;
import com.galvanix.sqlite.annotation.Id;
import com.galvanix.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 消息实体类
 */
@Table(name = "t_ichat_message")
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 消息对象作为Intent附加数据时的关键字
	 */
	public static final String NAME = "message";

	@Id(name = "gid")
	public String gid;
	@Column(name = "type")
	public String type;
	@Column(name = "title")
	public String title;
	@Column(name = "content")
	public String content;
	/**
	 * File name of the attachment; the voice and location views look for it in Constant.CACHE_DIR
	 * before building a download URI from it.
	 */
	@Column(name = "file")
	public String file;
	@Column(name = "fileType")
	public String fileType;
	@Column(name = "sender")
	public String sender;
	@Column(name = "receiver")
	public String receiver;
	@Column(name = "createTime")
	public String createTime;
	/**
	 * "-1" 未发送，"-2" 发送中，"-3" 发送失败，"0" 未读，"1" 已发送/已读
	 */
	@Column(name = "status")
	public String status;
}
