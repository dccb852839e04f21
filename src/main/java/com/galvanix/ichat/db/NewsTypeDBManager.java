package com.galvanix.ichat.db;

import java.util.List;

import com.galvanix.ichat.bean.NewsType;

/**
 * Lazily created singleton over news categories, which are replaced as a whole and read back in
 * stored order.
 */
public class NewsTypeDBManager extends BaseDBManager<NewsType> {
	static NewsTypeDBManager manager;

	private NewsTypeDBManager() {
		super(NewsType.class);
	}

	public static NewsTypeDBManager getManager() {
		if (manager == null) {
			manager = new NewsTypeDBManager();
		}
		return manager;
	}

	public List<NewsType> queryList() {
		// Ordering by rowid follows insertion order, so after save the categories come back in the
		// order of the given list.
		return mBeanDao.query("select * from t_ichat_newsType order by rowid", null);
	}

	/**
	 * 用服务器的分类列表替换全部分类
	 */
	public void save(List<NewsType> list) {
		replaceAll(list);
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
