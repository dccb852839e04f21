/*
 * Shared base for all table managers. Every subclass opens one BeanDao for its entity class on the
 * same application database, then builds its queries on mBeanDao. replaceAll, first and close
 * cover the steps the managers repeat.
 */
package com.galvanix.ichat.db;

import java.util.List;

import com.galvanix.ichat.app.MChatApplication;
import com.galvanix.sqlite.dao.BeanDao;

/**
 * 各表管理类的基类：按实体类注解打开（必要时创建）应用数据库中的表
 */
public class BaseDBManager<T> {

	static final String DB_NAME = "ichat.db";

	protected BeanDao<T> mBeanDao;

	protected BaseDBManager(Class<T> clazz) {
		mBeanDao = new BeanDao<T>(MChatApplication.getInstance(), DB_NAME, clazz);
	}

	/**
	 * 用新的列表替换表中全部数据
	 */
	protected void replaceAll(List<T> list) {
		// Every existing row is deleted before the new ones are written, so an empty list leaves
		// the table empty.
		mBeanDao.deleteAll();
		for (T bean : list) {
			mBeanDao.insert(bean);
		}
	}

	protected static <E> E first(List<E> list) {
		// Returns null for an empty result, which is how the single-row lookups signal "not
		// found".
		return list.isEmpty() ? null : list.get(0);
	}

	public void close() {
		mBeanDao.close();
	}
}
