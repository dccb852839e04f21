/*
 * Holds string constants shared by the push client and the app: reply codes, compared with equals,
 * and the request key the bind request sends.
 */
package com.galvanix.cim.nio.constant;

/**
 * 推送与接口共用的常量
 */
public final class CIMConstant {

	private CIMConstant() {
	}

	/** 返回码（字符串，用 equals 比较） */
	public static final class ReturnCode {
		public static final String CODE_200 = "200";
		public static final String CODE_403 = "403";
	}

	/** 客户端请求的 key */
	public static final class RequestKey {
		/** 绑定账号，data 中带 account */
		public static final String CLIENT_BIND = "client_bind";
	}
}
