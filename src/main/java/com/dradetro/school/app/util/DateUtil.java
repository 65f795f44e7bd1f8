package com.dradetro.school.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as the app passes them: "yyyy-MM-dd" strings, and day counts between calendar days.
 */
public class DateUtil {
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	private static final String[] SHORT_MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
			"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * Today as "yyyy-MM-dd".
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/**
	 * Parses a "yyyy-MM-dd" date; unpadded "yyyy-M-d" is accepted too, and anything after the date
	 * (such as a time) is ignored. Returns null when the text is not a date.
	 */
	public static Date toDate(String str) {
		if (str == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(str.trim());
		} catch (ParseException e) {
			SLog.e("toDate: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Whole days from startDate to endDate (negative when endDate is earlier). Times of day are
	 * ignored.
	 */
	public static int getGapCount(Date startDate, Date endDate) {
		return getGapCountPre(endDate, startDate);
	}

	/**
	 * Whole days from b to a, i.e. a - b: negative when a is before b. Times of day are ignored.
	 */
	public static int getGapCountPre(Date a, Date b) {
		return (int) Math.round((double) (dayStart(a) - dayStart(b)) / DAY_MILLIS);
	}

	/**
	 * True when the given "yyyy-MM-dd" deadline is a day before today. The deadline day itself is
	 * not expired, and neither is a date that cannot be read.
	 */
	public static boolean isExpiry(String expiryDate) {
		Date expiry = toDate(expiryDate);
		if (expiry == null) {
			return false;
		}
		return getGapCountPre(new Date(), expiry) > 0;
	}

	/**
	 * Short English name of a month given as 1 to 12, e.g. 1 gives "Jan".
	 */
	public static String SwitchMonth2Short(int month) {
		return SHORT_MONTHS[month - 1];
	}

	private static long dayStart(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
