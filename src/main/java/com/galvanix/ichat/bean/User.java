package com.galvanix.ichat.bean;

import java.io.Serializable;

/**
 * 用户实体类
 * 
 *
 */
public class User implements Serializable {

	public static final long serialVersionUID = 4733464888738356502L;
	/*
	 * 用户帐号
	 */
	
	public String account;
	/*
	 * 用户密码
	 */
	
	public String password;
	/*
	 * 推送Id
	 */
	
	public String rid;
	/*
	 * 用户昵称
	 */
	
	public String name;
	/*
	 * 用户头像
	 */
	
	public String icon;
	/*
	 * 用户宣言
	 */
	
	public String motto;
	/*
	 * 用户邮箱
	 */
	
	public String email;
	/*
	 * 用户电话
	 */
	
	public String mobile;
	/*
	 * 用户所在部门
	 */
	
	public String departmentId;
	/*
	 * 用户位置
	 */
	
	public String location;
	/* 经度 */
	
	public String longitude;
	/* 纬度 */
	
	public String latitude;
	
	/**
	 * Text codes; "0" also matches the default online value of BlackFriend.
	 */
	public static final String ON_LINE = "1";//真人在线
	public static final String OFF_LINE = "0";//真人离线

	@Override
	public boolean equals(Object o) {
		// Equality uses account only; two users whose accounts are both null are equal.
		if (o instanceof User) {
			return account == null ? ((User) o).account == null : account.equals(((User) o).account);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Like equals, only the account counts; a null account gives 0.
		return account != null ? account.hashCode() : 0;
	}
}
