/*
 * Orders news newest first by comparing publish dates with the arguments swapped.
 */
package com.galvanix.ichat.util;

import com.galvanix.ichat.bean.News;

import java.util.Comparator;

/**
 * 新闻时间降序排列
 *
 */
public class NewsTimeDescComparator implements Comparator<News> {
	@Override
	public int compare(News one, News two) {
		return two.getPublishDate().compareTo(one.getPublishDate());//按照时间降序排列
	}
}
