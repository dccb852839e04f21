/*
 * Holds the cache directory path set at startup and builds file URLs by appending a key to the
 * server file URL from ClientConfig.
 */
package com.galvanix.ichat.app;

import com.galvanix.ichat.util.ClientConfig;

public class Constant {

	/**
	 * 本地文件缓存目录（图片、语音、文件），由MChatApplication启动时创建
	 */
	public static String CACHE_DIR;

	/**
	 * 由文件key构建服务器上的文件地址
	 */
	public static class BuildIconUrl {

		public static String geIconUrl(String key) {
			return ClientConfig.getServerFileUrl() + key;
		}

		public static String getUserIconUrlByAccount(String account) {
			// User icons use key UI_ plus the account and group icons GI_ plus the id; e.g.
			// account u1 gives the server file URL followed by UI_u1.
			return geIconUrl("UI_" + account);
		}

		public static String getGroupIconUrlByID(String groupId) {
			return geIconUrl("GI_" + groupId);
		}
	}
}
