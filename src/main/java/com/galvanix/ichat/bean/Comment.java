/*
 * Serializable holder for one comment; every field, timestamp included, is a string.
 */
package com.galvanix.ichat.bean;

import java.io.Serializable;

/**
 * 评论实体类，content为JSON串{name,content,replyName,replyAccount,type,commentId}
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	public String gid;
	public String articleId;
	public String account;
	public String content;
	/**
	 * "0" 评论文章，"1" 回复评论
	 */
	public String type;
	public String timestamp;
}
