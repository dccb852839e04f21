package com.galvanix.ichat.db;

import java.util.List;

import com.galvanix.ichat.bean.Notice;

/**
 * Lazily created singleton over the notice table. It saves notices, reads the circle notices among
 * them with or without a read filter, and marks notices read by type.
 */
public class NoticeDBManager extends BaseDBManager<Notice> {
	static NoticeDBManager manager;

	private NoticeDBManager() {
		super(Notice.class);
	}

	public static NoticeDBManager getManager() {
		if (manager == null) {
			manager = new NoticeDBManager();
		}
		return manager;
	}

	/**
	 * Inserted literally into both circle queries, so both always select the same types.
	 */
	static final String CIRCLE_TYPES = "('801','802')";

	public void saveNotice(Notice notice) {
		mBeanDao.insert(notice);
	}

	/**
	 * 朋友圈通知（评论801、回复802），最新的在前
	 */
	public List<Notice> queryCircleNotice() {
		return mBeanDao.query("select * from t_ichat_notice where type in " + CIRCLE_TYPES + " order by createTime desc", null);
	}

	/**
	 * 未读的朋友圈通知，最新的在前，最多limit条
	 */
	public List<Notice> queryCircleNewNotice(int limit) {
		// limit is bound as a parameter. Only unread rows, status '0', are returned.
		return mBeanDao.query("select * from t_ichat_notice where type in " + CIRCLE_TYPES + " and status='0' order by createTime desc limit ?",
				new String[]{String.valueOf(limit)});
	}

	/**
	 * 把这些类型的通知标为已读
	 */
	public void batchReadNotice(String[] types) {
		// Runs one update per type, whatever the current status. An empty array does nothing.
		for (String type : types) {
			mBeanDao.execute("update t_ichat_notice set status='1' where type=?", new String[]{type});
		}
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
