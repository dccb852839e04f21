/*
 * Orders comments oldest first by comparing their timestamps in natural order.
 */
package com.galvanix.ichat.util;

import com.galvanix.ichat.bean.Comment;

import java.util.Comparator;

/**
 *按照发布时间排序
 *升序
 *最早发布时间的在最上面
 *最迟发布时间在最下面
 */
public class PublishTimeAscComparator implements Comparator<Comment> {

	@Override
	public int compare(Comment one, Comment two) {
		return one.timestamp.compareTo(two.timestamp);
	}


}
