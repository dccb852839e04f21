package com.galvanix.ichat.db;

import java.util.HashMap;

import com.galvanix.ichat.bean.Config;

/**
 * Lazily created singleton storing string settings as key/value rows.
 */
public class ConfigDBManager extends BaseDBManager<Config> {
	static ConfigDBManager manager;

	private ConfigDBManager() {
		super(Config.class);
	}

	public static ConfigDBManager getManager() {
		if (manager == null) {
			manager = new ConfigDBManager();
		}
		return manager;
	}

	public String queryValue(String key) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("key", key);
		Config config = first(mBeanDao.queryList(map));
		// Returns null both when the key is missing and when the stored value is null.
		return config == null ? null : config.value;
	}

	public void saveConfig(String key, String value) {
		// Each call inserts a new Config row built from the key and value.
		Config config = new Config();
		config.key = key;
		config.value = value;
		mBeanDao.insert(config);
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
