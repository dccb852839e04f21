/*
 * Small string helpers: null-or-empty checks, random ids and file URLs.
 */
package com.galvanix.ichat.util;

import java.util.UUID;

public class StringUtils {

	public static boolean isEmpty(CharSequence value) {
		// Whitespace-only text does not count as empty.
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence value) {
		return !isEmpty(value);
	}

	public static String getUUID() {
		// A random UUID without hyphens, 32 hexadecimal characters long.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 文件key在文件服务器上的地址
	 */
	public static String getOSSFileURI(String key) {
		return ClientConfig.getServerFileUrl() + key;
	}
}
