/*
 * Converts Agency beans into maps keyed by field name for display, replacing null fields with
 * empty strings.
 */
package com.galvanix.ichat.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.galvanix.ichat.bean.Agency;

public class HttpUtil {

	/**
	 * 待办来源转为首页显示用的行：title、count、img、fromdata、dataurl，空值为空串
	 */
	public static List<Map<String, Object>> changeAgency(List<Agency> agency) {
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		// agency must not be null; the output keeps the input order, one map per entry.
		for (Agency a : agency) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", a.title == null ? "" : a.title);
			map.put("count", a.count == null ? "" : a.count);
			map.put("img", a.img == null ? "" : a.img);
			map.put("fromdata", a.fromdata == null ? "" : a.fromdata);
			map.put("dataurl", a.dataurl == null ? "" : a.dataurl);
			maps.add(map);
		}
		return maps;
	}
}
