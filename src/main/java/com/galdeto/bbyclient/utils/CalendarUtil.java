/*
 * Formats and steps dates through one static Calendar fixed to GMT+08:00. Every static method
 * reads or overwrites that shared instance, so combineDate, getPreviousDate and getNextDate also
 * change what getCurrentDate and getCurrentWeekday return afterward. Dates are strings of the form
 * year-month-day, with month and day padded to two digits.
 */
package com.galdeto.bbyclient.utils;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarUtil {
	public static CalendarUtil model;
	/**
	 * Shared by all static methods; creating a CalendarUtil resets it to the current time.
	 */
	private static Calendar time=Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));

	public CalendarUtil() {
		time = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
	}

	/*
	 * 单例模式
	 */
	public static CalendarUtil getCalendarUtil() {
		if (model == null) {
			model = new CalendarUtil();
		}
		return model;
	}

	/*
	 * 输出当前保存的日期
	 * 
	 * @return:
	 */
	public static String getCurrentDate() {
		return outputDate(time);

	}

	/*
	 * 以周一为一周首日，获取当前保存日期是星期几
	 * @return:
	 */
	public static int getCurrentWeekday() {
		time.setFirstDayOfWeek(Calendar.MONDAY);
		// Returns Calendar's day numbering, Sunday 1 through Saturday 7; the first-day setting
		// does not change this field.
		return time.get(Calendar.DAY_OF_WEEK);
	}

	/*
	 * 把calendar中的数据输出为相应日期格式的String
	 * 
	 * @param date
	 * 
	 * @return:
	 */
	private static String outputDate(Calendar date) {
		int year = date.get(Calendar.YEAR);
		// Calendar months are 0-based, so index 2 prints as 03.
		int month = date.get(Calendar.MONTH) + 1;
		int day = date.get(Calendar.DAY_OF_MONTH);

		String result = "" + year;

		result += "-"
				+ ((month > 0 && month < 10) ? ("0" + month) : (month + ""));

		result += "-" + ((day > 0 && day < 10) ? ("0" + day) : (day + ""));

		Log.i("DATE-out", result);
		return result;
	}

	/*
	 * 把(ys, ms, ds)转成日期，ms从1开始
	 * 
	 * @param ys
	 * 
	 * @param ms
	 * 
	 * @param ds
	 * 
	 * @return:
	 */
	public static String combineDate(int ys, int ms, int ds) {
		Log.i("DATEPICK-in", ys + ", " + ms + ", " + ds);
		// ms is 1-based and is converted here; a lenient Calendar rolls out-of-range values over,
		// so month 13 becomes month 1 of the next year.
		time.set(ys, ms - 1, ds);
		return outputDate(time);
	}

	/*
	 * 把日期字符串拆成年、月、日
	 * 
	 * @param date
	 * 
	 * @return:
	 */
	public static int[] splitDate(String date) {
		Log.i("DATE-in", date);

		// The input needs at least three numeric parts; fewer parts or non-digit parts throw.
		String[] dates = date.split("-");
		int[] result = new int[3];
		result[0] = Integer.parseInt(dates[0]);
		result[1] = Integer.parseInt(dates[1]);
		result[2] = Integer.parseInt(dates[2]);

		Log.i("DATEPICK-out", result[0] + ", " + result[1] + ", " + result[2]);
		return result;
	}

	/*
	 * 日历翻页
	 * 
	 * @param input
	 * 
	 * @param resolution
	 * 
	 * @return:
	 */
	public static String getPreviousDate(String input, int resolution) {
		Log.i("DATE-in", input);

		String[] dateGroup = input.split("-");

		time.set(Integer.parseInt(dateGroup[0]),
				Integer.parseInt(dateGroup[1])-1,
				Integer.parseInt(dateGroup[2]));
		// Resolution 2 steps one day and any other value steps one month; Calendar clamps the day,
		// so day 31 moved into a 30-day month becomes day 30.
		time.add((resolution == 2) ? Calendar.DATE : Calendar.MONTH, -1);

		return outputDate(time);
	}

	public static String getNextDate(String input, int resolution) {
		Log.i("DATE-in", input);

		String[] dateGroup = input.split("-");

		time.set(Integer.parseInt(dateGroup[0]),
				Integer.parseInt(dateGroup[1])-1,
				Integer.parseInt(dateGroup[2]));
		time.add((resolution == 2) ? Calendar.DATE : Calendar.MONTH, 1);

		return outputDate(time);
	}
}
