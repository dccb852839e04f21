package com.galvanix.ichat.db;

import java.util.HashMap;
import java.util.List;

import com.galvanix.ichat.bean.Department;

/**
 * Lazily created singleton over the department table, which forms a tree through departmentUpId.
 * OrganizationListPanel walks this tree level by level.
 */
public class OrganizationDBManager extends BaseDBManager<Department> {
	static OrganizationDBManager manager;

	private OrganizationDBManager() {
		super(Department.class);
	}

	public static OrganizationDBManager getManager() {
		if (manager == null) {
			manager = new OrganizationDBManager();
		}
		return manager;
	}

	public Department queryOrganization(String departmentId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("departmentId", departmentId);
		// Returns null when the id has no row. OrganizationListPanel relies on that null to stop
		// moving upward.
		return first(mBeanDao.queryList(map));
	}

	/**
	 * 上级为 departmentUpId 的部门
	 */
	public List<Department> queryOrganizations(String departmentUpId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("departmentUpId", departmentUpId);
		// All direct children of one parent, which is exactly one level of the tree.
		return mBeanDao.queryList(map);
	}

	/**
	 * 用服务器的部门列表替换全部部门
	 */
	public void saveOrganizations(List<Department> list) {
		// Deletes every department before inserting the new ones.
		replaceAll(list);
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
