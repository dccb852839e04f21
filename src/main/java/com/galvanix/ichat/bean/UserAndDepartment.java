/*
 * Unmapped row that can carry user fields, department fields or both, along with the flags flag,
 * isuser and isblack. isblack starts as false.
 */
package com.galvanix.ichat.bean;

import java.io.Serializable;

/**
 * 用户实体类
 * 
 *
 */
public class UserAndDepartment implements Serializable {

	
	public String account;
	
	public String name;
	
	public String icon;
	
	public String moto;
	
	
	public String departmentId;
	/*
	 * 用户所在部门
	 */
	
	public String departmentName;
	
	public String departmentUpId;
	
	public boolean flag;
	
	public boolean isuser;

	public boolean isblack = false;
	
	public String userDepartment;
}
