/*
 * Serializable holder for a server reply: key and code strings plus a string map that the push
 * connection fills from the reply's data object.
 */
package com.galvanix.cim.nio.mutual;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 服务端对客户端请求的应答
 */
public class ReplyBody implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String code;
	/**
	 * Starts empty and is added to in place by the push connection, so getData is non-null unless
	 * setData is given null.
	 */
	private HashMap<String, String> data = new HashMap<String, String>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public HashMap<String, String> getData() {
		return data;
	}

	public void setData(HashMap<String, String> data) {
		this.data = data;
	}
}
