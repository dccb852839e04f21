/*
 * Serializable holder for one news item as the news list request returns it; it carries no table
 * annotations, so it is not stored in the local database. status is set locally: NewsPageListView
 * marks an item from the saved unread id list and clears the flag when the item is opened.
 */
package com.galvanix.ichat.bean;

import java.io.Serializable;

/**
 * 新闻实体类，publishDate为毫秒时间串
 */
public class News implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The value compared against the comma-separated unread ids saved per news type.
	 */
	private String nid;
	private String title;
	private String publishDate;
	private String imgUrl;
	private String context;
	private String url;
	private String newsType;

	/**
	 * 1 表示新到未读
	 */
	public int status;

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNewsType() {
		return newsType;
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}
}
