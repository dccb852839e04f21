package com.galvanix.ichat.db;

import java.util.HashMap;
import java.util.List;

import com.galvanix.ichat.bean.Group;

/**
 * Lazily created singleton over the group table. It looks up, lists, adds, bulk-replaces and
 * deletes groups by groupId.
 */
public class GroupDBManager extends BaseDBManager<Group> {
	static GroupDBManager manager;

	private GroupDBManager() {
		super(Group.class);
	}

	public static GroupDBManager getManager() {
		if (manager == null) {
			manager = new GroupDBManager();
		}
		return manager;
	}

	public Group queryGroup(String groupId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("groupId", groupId);
		// Returns null when no group has this id.
		return first(mBeanDao.queryList(map));
	}

	public List<Group> queryGroupList() {
		return mBeanDao.queryList(new HashMap<String, String>());
	}

	public void saveGroup(Group group) {
		mBeanDao.insert(group);
	}

	/**
	 * 用服务器的群组列表替换全部群组
	 */
	public void saveGroups(List<Group> list) {
		// All existing groups are deleted first, so groups missing from the list disappear
		// locally.
		replaceAll(list);
	}

	public void deleteGroup(String groupId) {
		// Deletes only the group row, using the same groupId key as queryGroup.
		mBeanDao.execute("delete from t_ichat_group where groupId=?", new String[]{groupId});
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
