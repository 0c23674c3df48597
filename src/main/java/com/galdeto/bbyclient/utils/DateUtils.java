/*
 * Date helpers that all use the yyyy-MM-dd pattern. One formats today's date, and the other
 * compares two such strings by calendar day.
 */
package com.galdeto.bbyclient.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	private static final String FORMAT = "yyyy-MM-dd";

	public DateUtils() {
		throw new AssertionError();
	}

	/**
	 * 今天的日期，格式 yyyy-MM-dd
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat(FORMAT, Locale.CHINA).format(new Date());
	}

	/**
	 * 两个 yyyy-MM-dd 日期是否同一天；无法解析时为false
	 */
	public static boolean isDateEqult(String date1, String date2) {
		// A fresh formatter on each call means no SimpleDateFormat state is shared between
		// threads.
		SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.CHINA);
		try {
			Calendar c1 = Calendar.getInstance();
			c1.setTime(format.parse(date1));
			Calendar c2 = Calendar.getInstance();
			c2.setTime(format.parse(date2));
			// The dates are equal when both the year and the day within that year match; time of
			// day plays no part.
			return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
					&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}
}
