/*
 * Lazily created singleton over the article table. It pages cached posts newest-first, either for
 * everyone or for one account, and can save, look up or delete articles by gid. destory closes the
 * table and clears the singleton, so the next getManager opens it again.
 */
package com.galvanix.ichat.db;

import java.util.HashMap;
import java.util.List;

import com.galvanix.ichat.bean.Article;

public class ArticleDBManager extends BaseDBManager<Article> {
	static ArticleDBManager manager;

	private ArticleDBManager() {
		super(Article.class);
	}

	public static ArticleDBManager getManager() {
		if (manager == null) {
			manager = new ArticleDBManager();
		}
		return manager;
	}

	/**
	 * Page 1 covers offset 0. Page 3 gives limit 10 and offset (3 - 1) * 10 = 20, which is rows 21
	 * to 30.
	 */
	static final int PAGE_SIZE = 10;

	/**
	 * 朋友圈缓存，按发布时间倒序分页
	 */
	public List<Article> queryArticle(int page) {
		return mBeanDao.query("select * from t_ichat_article order by timestamp desc limit ? offset ?",
				new String[]{String.valueOf(PAGE_SIZE), String.valueOf((page - 1) * PAGE_SIZE)});
	}

	/**
	 * 某人的文章缓存，按发布时间倒序分页
	 */
	public List<Article> queryArticles(String account, int page) {
		// Same paging as queryArticle, restricted to one account.
		return mBeanDao.query("select * from t_ichat_article where account=? order by timestamp desc limit ? offset ?",
				new String[]{account, String.valueOf(PAGE_SIZE), String.valueOf((page - 1) * PAGE_SIZE)});
	}

	public Article queryById(String gid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("gid", gid);
		// Returns the first row with this gid, or null when there is none.
		return first(mBeanDao.queryList(map));
	}

	/**
	 * 按gid保存或替换
	 */
	public void save(List<Article> list) {
		// One insert per article. An empty list writes nothing.
		for (Article article : list) {
			mBeanDao.insert(article);
		}
	}

	public void deleteById(String gid) {
		mBeanDao.execute("delete from t_ichat_article where gid=?", new String[]{gid});
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
