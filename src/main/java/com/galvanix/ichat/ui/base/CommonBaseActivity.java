/*
 * Adds one shared request-parameter map for subclasses to fill in getRequestParams; keys persist
 * across requests of the same activity and are only overwritten.
 */
package com.galvanix.ichat.ui.base;

import java.util.HashMap;

/**
 * 普通界面的基类：在 CIMMonitorFragmentActivity 之上加共用的请求参数。
 */
public class CommonBaseActivity extends CIMMonitorFragmentActivity {

	protected HashMap<String, Object> apiParams = new HashMap<String, Object>();
}
