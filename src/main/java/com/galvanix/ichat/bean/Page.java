/*
 * Paging figures handed to HttpAPIResponser.onSuccess along with the list rows.
 */
package com.galvanix.ichat.bean;

/**
 * 分页信息
 */
public class Page {
	public int currentPage;
	public int size;
	public int count;
	public int countPage;
}
