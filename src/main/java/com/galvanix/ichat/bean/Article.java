/*
 * Article record stored in table t_ichat_article and keyed by gid. It also holds an in-memory
 * comment list with no column annotation, which addComment fills. Two articles are equal when
 * their gid values match, and every other field is ignored.
 */
package com.galvanix.ichat.bean;

import com.galvanix.sqlite.annotation.Column;
import com.galvanix.sqlite.annotation.Id;
import com.galvanix.sqlite.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文章实体类
 * 
 *
 */
@Table(name = "t_ichat_article")
public class Article implements Serializable {

	private static final long serialVersionUID = 1L;
	@Id(name = "gid")
	public String gid;
	@Column(name = "content")
	public String content;
	@Column(name = "type")
	public String type;
	@Column(name = "link")
	public String link;
	@Column(name = "account")
	public String account;
	@Column(name = "timestamp")
	public String timestamp;
	@Column(name = "thumbnail")
	public String thumbnail;
	@Column(name = "image")
	public String image;
	@Column(name = "comment")
	public String comment;

	/**
	 * Stays null until the first addComment call.
	 */
	public List<Comment> commentList;

	/**
	 * Creates the list on first use, then appends to it.
	 */
	public void addComment(Comment c) {

		if (commentList == null) {
			commentList = new ArrayList<Comment>();
		}
		commentList.add(c);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Article) {
			Article ts = (Article) o;
			return ts.gid.equals(gid);
		}
		return false;
	}
}
