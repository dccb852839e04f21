/*
 * Keeps a static list of OnCIMMessageListener instances, ignoring null and duplicates, and hands
 * out the list for callers to iterate.
 */
package com.galvanix.cim.client.android;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送监听者的登记表（在主线程上使用）
 */
public class CIMListenerManager {

	private static final ArrayList<OnCIMMessageListener> listeners = new ArrayList<OnCIMMessageListener>();

	private CIMListenerManager() {
	}

	public static void registerMessageListener(OnCIMMessageListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeMessageListener(OnCIMMessageListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns the list itself, not a copy, so callers see later registrations and removals.
	 */
	public static List<OnCIMMessageListener> getCIMListeners() {
		return listeners;
	}
}
