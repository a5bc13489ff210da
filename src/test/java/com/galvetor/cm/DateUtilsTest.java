/*
 * Checks DateUtils' day arithmetic on yyyy-MM-dd strings: the whole-day distance between two
 * dates, a three-way comparison, and the Monday and Sunday of the current week. Dates near today
 * are built with shift, so the checks hold on whatever day they run.
 */
package com.galvetor.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvetor.cm.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

	private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	@Test
	public void minusTwoCountsWholeDays() {
		String today = day.format(new Date());
		assertEquals(0, DateUtils.minusTwo(today, today));
		assertEquals(1, DateUtils.minusTwo(today, shift(today, -1)));
		// 2016 is a leap year, so February 29 lies one day before March 1. The next line crosses a
		// year end: from 2014-12-30 to 2015-01-01 is 2 days.
		assertEquals(1, DateUtils.minusTwo("2016-03-01", "2016-02-29"));
		assertEquals(2, DateUtils.minusTwo("2015-01-01", "2014-12-30"));
		// A null or empty second date gives Integer.MAX_VALUE instead of throwing.
		assertEquals(Integer.MAX_VALUE, DateUtils.minusTwo(today, null));
		assertEquals(Integer.MAX_VALUE, DateUtils.minusTwo(today, ""));
	}

	@Test
	public void compareTwoOrdersDatesAndPutsAMissingOneFirst() {
		String today = day.format(new Date());
		assertEquals(-1, DateUtils.compareTwo(shift(today, -1), today));
		assertEquals(0, DateUtils.compareTwo(today, today));
		assertEquals(1, DateUtils.compareTwo(shift(today, 1), today));
		// A missing date sorts first: null as the first argument gives -1, and empty as the second
		// gives 1.
		assertEquals(-1, DateUtils.compareTwo(null, today));
		assertEquals(1, DateUtils.compareTwo(today, ""));
	}

	@Test
	public void thisWeekRunsFromMondayToSundayAroundToday() {
		Calendar monday = Calendar.getInstance();
		monday.setTime(DateUtils.getThisMonday());
		Calendar sunday = Calendar.getInstance();
		sunday.setTime(DateUtils.getThisSunday());
		assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
		// Sunday must be Monday plus six days, and today must fall between them. yyyy-MM-dd
		// strings order correctly when compared as text.
		assertEquals(shift(day.format(monday.getTime()), 6), day.format(sunday.getTime()));
		String today = day.format(new Date());
		assertTrue(day.format(monday.getTime()).compareTo(today) <= 0);
		assertTrue(day.format(sunday.getTime()).compareTo(today) >= 0);
	}

	/**
	 * Adds days through Calendar, so month and year ends roll over; a parse failure becomes an
	 * AssertionError.
	 */
	private String shift(String date, int days) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(day.parse(date));
			c.add(Calendar.DATE, days);
			return day.format(c.getTime());
		} catch (java.text.ParseException e) {
			throw new AssertionError(e);
		}
	}
}
