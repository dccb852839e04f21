/*
 * Department record stored in table t_ichat_department and linked to its parent department through
 * departmentUpId. It acts as an organization-type MessageItemSource. Members are collected in
 * memory through addMember, and getMemberCount returns zero while none has been added.
 */
package com.galvanix.ichat.bean;

import com.galvanix.ichat.R;
import com.galvanix.sqlite.annotation.Column;
import com.galvanix.sqlite.annotation.Id;
import com.galvanix.sqlite.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "t_ichat_department")
public class Department implements Serializable, MessageItemSource {

	public static final long serialVersionUID = 333631393933363433L;
	/*
	 * 部门id
	 */
	@Id(name = "departmentId")
	public String departmentId;
	/*
	 * 部门名称
	 */
	@Column(name = "departmentName")
	public String departmentName;
	/*
	 * 父部门id
	 */
	@Column(name = "departmentUpId")
	public String departmentUpId;

	/**
	 * Stays null until the first addMember call.
	 */
	public List<DepartmentUser> memberList;

	public boolean flag;

	public void addMember(DepartmentUser c) {

		if (memberList == null) {
			memberList = new ArrayList<DepartmentUser>();
		}
		memberList.add(c);
	}

	@Override
	public String getSourceType() {
		return SOURCE_ORGANIZATION;
	}

	@Override
	public String getWebIcon() {
		// Always null. The only icon a department offers is the drawable from getDefaultIconRID.
		return null;
	}

	@Override
	public String getName() {
		return departmentName;
	}

	@Override
	public String getId() {
		return departmentId;
	}

	public int getDefaultIconRID() {
		return R.drawable.organizationhead_normal;
	}
	
	public int getMemberCount(){
		return memberList == null?0:memberList.size();
	}
}
