package com.galvetor.cm.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/**
	 * Dates, e.g. 2015-06-01.
	 */
	public static final SimpleDateFormat MANDATE = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.CHINA);
	/**
	 * Date and time, e.g. 2015-06-01 08:30:00. Fixed widths, so text order is time order.
	 */
	public static final SimpleDateFormat MANDATETIME = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Monday of the Monday-to-Sunday week that holds today.
	 */
	public static Date getThisMonday() {
		Calendar calendar = Calendar.getInstance();
		// Days since Monday: Monday 0 ... Sunday 6.
		int days = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		calendar.add(Calendar.DATE, -days);
		return calendar.getTime();
	}

	/**
	 * Sunday of that week, its last day.
	 */
	public static Date getThisSunday() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(getThisMonday());
		calendar.add(Calendar.DATE, 6);
		return calendar.getTime();
	}

	/**
	 * Whole days from date b to date a, both "yyyy-MM-dd": 1 when a is the day after b, 0 on the
	 * same day. A missing or unparsable date gives Integer.MAX_VALUE (b long ago).
	 */
	public static int minusTwo(String a, String b) {
		Date da = parse(a);
		Date db = parse(b);
		if (da == null || db == null) {
			return Integer.MAX_VALUE;
		}
		// Both are local midnights; rounding absorbs a daylight-saving hour.
		return (int) Math.round((double) (da.getTime() - db.getTime()) / DAY);
	}

	/**
	 * -1, 0 or 1 as date a is before, on or after date b, both "yyyy-MM-dd". A missing or
	 * unparsable date counts as earlier than any date.
	 */
	public static int compareTwo(String a, String b) {
		Date da = parse(a);
		Date db = parse(b);
		if (da == null) {
			return db == null ? 0 : -1;
		}
		if (db == null) {
			return 1;
		}
		return Integer.signum(da.compareTo(db));
	}

	private static Date parse(String date) {
		if (TextUtils.isEmpty(date)) {
			return null;
		}
		try {
			return MANDATE.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
}
