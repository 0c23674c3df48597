/*
 * Static cache of the classes and students chosen for a post. dataList is the source, and mapNum
 * and MAP_LIST are lookups that getMap_List rebuilds from it. getMap_List must therefore be called
 * again after dataList changes, and clean empties all three.
 */
package com.galdeto.bbyclient.jygy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发帖时选择的班级和学生的缓存：CheckStudentActivity 填充，JYGYUpLoadActivity 读取
 */
public class ChoseClass {

	/** 班级列表，每个班级的 "Data" 是它的学生列表（xsid、xsname、imgurl） */
	public static List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/** 班级id -> 班级学生人数 */
	public static Map<String, Integer> mapNum = new HashMap<String, Integer>();
	/** 班级id -> 班级学生的xsid */
	public static Map<String, List<String>> MAP_LIST = new HashMap<String, List<String>>();

	/**
	 * 根据 dataList 重新生成 mapNum 和 MAP_LIST
	 */
	@SuppressWarnings("unchecked")
	public static void getMap_List() {
		mapNum.clear();
		MAP_LIST.clear();
		for (int i = 0; i < dataList.size(); i++) {
			Map<String, Object> map = dataList.get(i);
			String classid = (String) map.get("classid");
			// Every class map must hold a "Data" list of student maps; a missing list throws
			// NullPointerException here.
			List<Map<String, String>> list = (List<Map<String, String>>) map.get("Data");
			List<String> xsidList = new ArrayList<String>();
			for (int j = 0; j < list.size(); j++) {
				xsidList.add(list.get(j).get("xsid"));
			}
			// Example: class "c1" with three students yields mapNum c1 = 3 and MAP_LIST c1 = their
			// three xsids; a repeated classid keeps the values of the last one.
			mapNum.put(classid, xsidList.size());
			MAP_LIST.put(classid, xsidList);
		}
	}

	public static void clean() {
		dataList.clear();
		mapNum.clear();
		MAP_LIST.clear();
	}
}
