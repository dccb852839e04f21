/*
 * Join record stored in table t_ichat_department_user that links a user account to a department,
 * keyed by its own gId.
 */
package com.galvanix.ichat.bean;

import com.galvanix.sqlite.annotation.Column;
import com.galvanix.sqlite.annotation.Id;
import com.galvanix.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 部门用户实体类
 * 
 *
 */
@Table(name = "t_ichat_department_user")
public class DepartmentUser implements Serializable {

	/**
	 * Department declares the same serialVersionUID value.
	 */
	public static final long serialVersionUID = 333631393933363433L;
	/*
	 * 唯一ID
	 */
	@Id(name = "gId")
	public String gId;
	/*
	 * 部门ID
	 */
	@Column(name = "DEPARTMENT_ID")
	public String departmentId;
	/*
	 * 用户帐号
	 */
	@Column(name = "USER_ID")
	public String account;

}
