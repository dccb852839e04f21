/*
 * Plain holder for a to-do source: title, count and image as strings, with the data source and
 * URL.
 */
package com.galvanix.ichat.bean;

/**
 * 待办事项来源
 */
public class Agency {
	public String title;
	public String count;
	public String img;
	public String fromdata;
	public String dataurl;
}
