package com.eldero.youyu.utils.newutils;

import java.util.Calendar;

/**
 * Date parts of a time in milliseconds, for the dated post lists.
 */
public class DataUtils {

	private static Calendar at(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}

	/** Whether the time lies in the current year. */
	public static boolean isCYear(long millis) {
		return at(millis).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getYearByTimeStamp(long millis) {
		return at(millis).get(Calendar.YEAR);
	}

	public static int getMonthByTimeStamp(long millis) {
		return at(millis).get(Calendar.MONTH) + 1;
	}

	public static int getDayByTimeStamp(long millis) {
		return at(millis).get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * "自定义今天" or "自定义昨天" for a time (milliseconds, as text) of today or yesterday; the
	 * "自定义" marker tells the caller to show the word instead of day and month. Any other day
	 * gives "月-日".
	 */
	public static String changeDate(String millis) {
		Calendar c = at(Long.parseLong(millis));
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(c, today)) {
			return "自定义今天";
		}
		if (sameDay(c, yesterday)) {
			return "自定义昨天";
		}
		return (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
