package com.galvanix.ichat.db;

import java.util.List;

import com.galvanix.ichat.bean.Department;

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

	/**
	 * 用服务器的部门列表替换全部部门
	 */
	public void saveOrganizations(List<Department> list) {
		replaceAll(list);
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
