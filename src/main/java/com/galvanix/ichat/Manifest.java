/*
 * Holds the custom permission string required to receive message broadcasts.
 */
package com.galvanix.ichat;

/**
 * 定义APP静态使用的参数
 * 
 */
public final class Manifest {
	
	/**
	 * 自定义接收消息广播的权限
	 */
	public static final class permission {
		public static final String CIM_MESSAGE = "com.galvanix.permission.CIM_MESSAGE";
	}
}
