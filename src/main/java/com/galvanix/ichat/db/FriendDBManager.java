package com.galvanix.ichat.db;

import java.util.HashMap;
import java.util.List;

import com.galvanix.ichat.bean.Friend;

/**
 * Lazily created singleton over the friend table. It offers lookup by account, the full list, a
 * wholesale replacement from a new list, and online-status updates.
 */
public class FriendDBManager extends BaseDBManager<Friend> {
	static FriendDBManager manager;

	private FriendDBManager() {
		super(Friend.class);
	}

	public static FriendDBManager getManager() {
		if (manager == null) {
			manager = new FriendDBManager();
		}
		return manager;
	}

	public Friend queryFriend(String account) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("account", account);
		// Returns null when the account is not a friend.
		return first(mBeanDao.queryList(map));
	}

	public List<Friend> queryFriendList() {
		return mBeanDao.queryList(new HashMap<String, String>());
	}

	/**
	 * 用服务器的好友列表替换全部好友
	 */
	public void saveFriends(List<Friend> list) {
		replaceAll(list);
	}

	public void modifyOnlineStatus(String account, String status) {
		// Updates only the rows with a matching account. An unknown account changes nothing.
		mBeanDao.execute("update t_ichat_friend set online=? where account=?", new String[]{status, account});
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
