/*
 * Lazily created singleton over the blacklist table. It looks up, adds, bulk-replaces or deletes
 * blacklisted accounts. OrganizationListPanel uses queryFriend to mark blacklisted users.
 */
package com.galvanix.ichat.db;

import java.util.HashMap;
import java.util.List;

import com.galvanix.ichat.bean.BlackFriend;

public class BlackFriendDBManager extends BaseDBManager<BlackFriend> {
	static BlackFriendDBManager manager;

	private BlackFriendDBManager() {
		super(BlackFriend.class);
	}

	public static BlackFriendDBManager getManager() {
		if (manager == null) {
			manager = new BlackFriendDBManager();
		}
		return manager;
	}

	public BlackFriend queryFriend(String account) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("account", account);
		// Returns null when the account is not blacklisted, so a non-null result means
		// blacklisted.
		return first(mBeanDao.queryList(map));
	}

	public List<BlackFriend> queryFriendList() {
		// An empty filter map places no condition, so all rows are returned.
		return mBeanDao.queryList(new HashMap<String, String>());
	}

	public void saveFriend(BlackFriend friend) {
		mBeanDao.insert(friend);
	}

	/**
	 * 用服务器的黑名单替换全部黑名单
	 */
	public void saveFriends(List<BlackFriend> list) {
		replaceAll(list);
	}

	public void deleteFriend(String account) {
		// Removes every row for the account. Nothing happens if it is not listed.
		mBeanDao.execute("delete from t_ichat_blackFriend where account=?", new String[]{account});
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
