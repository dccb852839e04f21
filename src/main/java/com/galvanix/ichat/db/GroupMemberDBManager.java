package com.galvanix.ichat.db;

import java.util.HashMap;
import java.util.List;

import com.galvanix.ichat.bean.GroupMember;

/**
 * Lazily created singleton over group membership rows. Members are read per group and saved one at
 * a time.
 */
public class GroupMemberDBManager extends BaseDBManager<GroupMember> {
	static GroupMemberDBManager manager;

	private GroupMemberDBManager() {
		super(GroupMember.class);
	}

	public static GroupMemberDBManager getManager() {
		if (manager == null) {
			manager = new GroupMemberDBManager();
		}
		return manager;
	}

	public List<GroupMember> queryMemberList(String groupId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("groupId", groupId);
		// All member rows for the group. The list is empty for an unknown group.
		return mBeanDao.queryList(map);
	}

	/**
	 * 先删后存，每个群里一个帐号只留一行
	 */
	public void saveMember(GroupMember member) {
		// The delete matches both group and account, so the same account's rows in other groups
		// are kept.
		mBeanDao.execute("delete from t_ichat_groupMember where groupId=? and account=?", new String[]{member.groupId, member.account});
		mBeanDao.insert(member);
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
