package com.galvanix.ichat.db;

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

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
