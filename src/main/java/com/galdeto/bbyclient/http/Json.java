/*
 * Parses a JSON object string into plain Java collections. Objects become HashMaps and arrays
 * become ArrayLists, recursively. Strings, numbers and booleans keep the types org.json gives
 * them, and JSON null becomes a Java null. The two-argument getMap also tags the result with the
 * caller's request code.
 */
package com.galdeto.bbyclient.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * json 解析：对象转为 HashMap，数组转为 ArrayList，数值、布尔保持 json 中的类型
 */
public class Json {

	/**
	 * 解析返回数据，并放入请求标记 flagwhat
	 */
	public static Map<String, Object> getMap(int what, String json) throws JSONException {
		Map<String, Object> map = getMap(json);
		// Overwrites any "flagwhat" key that came from the server.
		map.put("flagwhat", what);
		return map;
	}

	public static Map<String, Object> getMap(String json) throws JSONException {
		String text = json.trim();
		// 去掉 UTF-8 BOM
		if (text.startsWith("\uFEFF")) {
			// String.trim does not remove U+FEFF, so the mark is stripped by hand and the rest
			// trimmed again.
			text = text.substring(1).trim();
		}
		return toMap(new JSONObject(text));
	}

	private static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		// A key holding JSON null stays in the map with a null value, since HashMap accepts nulls.
		if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}
}
