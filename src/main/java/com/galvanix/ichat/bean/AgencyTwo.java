/*
 * Serializable holder for one to-do row with private fields and getters and setters, so it can
 * travel inside an Intent or Bundle.
 */
package com.galvanix.ichat.bean;

import java.io.Serializable;

/**
 * 首页待办事项的一行
 */
public class AgencyTwo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	/**
	 * A String field, unrelated to android.content.Context.
	 */
	private String context;
	private String img;
	private String fromdata;
	private String dataurl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getFromdata() {
		return fromdata;
	}

	public void setFromdata(String fromdata) {
		this.fromdata = fromdata;
	}

	public String getDataurl() {
		return dataurl;
	}

	public void setDataurl(String dataurl) {
		this.dataurl = dataurl;
	}
}
