/*
 * Copies a JSONObject's top-level entries into a HashMap, without converting nested objects or
 * arrays.
 */
package com.renlaren.glasses.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * json 工具
 */
public class JsonUtil {

	/**
	 * JSONObject转Map，值保持原类型（String、Integer、JSONObject等）；null返回null
	 */
	public static Map<String, Object> jsonObjtoMap(JSONObject jsonObj) {
		if (jsonObj == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = jsonObj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// For an explicit JSON null, opt returns JSONObject.NULL rather than Java null, so
			// that key maps to the sentinel.
			map.put(key, jsonObj.opt(key));
		}
		return map;
	}
}
