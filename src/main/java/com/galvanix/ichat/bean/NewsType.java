/*
 * Maps a news category to t_ichat_newsType, keyed by tid, with a display name and an imageType
 * flag. Unlike Group and Message, its fields are private and are read and written only through
 * getters and setters.
 */
package com.galvanix.ichat.bean;

import com.galvanix.sqlite.annotation.Column;
import com.galvanix.sqlite.annotation.Id;
import com.galvanix.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 新闻分类实体类，imageType为"1"时列表带图
 */
@Table(name = "t_ichat_newsType")
public class NewsType implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id(name = "tid")
	private String tid;
	@Column(name = "name")
	private String name;
	@Column(name = "imageType")
	private String imageType;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}
}
