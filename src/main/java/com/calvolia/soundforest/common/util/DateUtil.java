package com.calvolia.soundforest.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as yyyyMMdd strings: today, a given calendar, the days between two dates and the form a
 * reader sees.
 */
public class DateUtil {
	private static final String YYYYMMDD = "yyyyMMdd";

	public static String getCurrentYyyymmdd() {
		return getYyyymmdd(Calendar.getInstance());
	}

	public static String getYyyymmdd(Calendar calendar) {
		return String.format(Locale.US, "%04d%02d%02d", calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Whole calendar days from one yyyyMMdd date to another, positive when from is earlier; 0 when
	 * either cannot be read.
	 */
	public static long getDifferDays(String from, String to) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(YYYYMMDD, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			long diff = format.parse(to).getTime() - format.parse(from).getTime();
			return diff / (24L * 60 * 60 * 1000);
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * yyyyMMdd as yyyy.MM.dd; text that is not eight characters comes back unchanged.
	 */
	public static String changeDateFormat(String yyyymmdd) {
		if (yyyymmdd == null || yyyymmdd.length() != 8) {
			return yyyymmdd;
		}
		return yyyymmdd.substring(0, 4) + "." + yyyymmdd.substring(4, 6) + "." + yyyymmdd.substring(6, 8);
	}
}
