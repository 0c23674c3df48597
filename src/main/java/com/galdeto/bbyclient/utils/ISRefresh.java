package com.galdeto.bbyclient.utils;

/**
 * 判断通知是否要刷新<br>
 * True是要刷新<br>
 * false是不刷新<br>
 */
public class ISRefresh {

	/**
	 * Process-wide flag. TodayStudyActivity sets it in onCreate and clears it after reloading on
	 * restart.
	 */
	public static boolean isReFresh = true;

}
