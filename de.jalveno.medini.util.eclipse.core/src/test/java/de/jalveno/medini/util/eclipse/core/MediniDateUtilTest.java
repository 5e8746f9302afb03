/*
 * Checks the date utility's ISO string conversions, shifting by days and comparison, then its
 * checks of a date against the current day.
 */
package de.jalveno.medini.util.eclipse.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** ISO dates: needs nothing of the platform. */
public class MediniDateUtilTest {

	@Test
	public void isoDatesFormatParseCompareAndShift() throws Exception {
		Calendar date = MediniDateUtil.toCalender("2007-02-28");
		assertEquals("2007-03-01", MediniDateUtil.toString(MediniDateUtil.shiftByDays(date, 1)));
		// The shifted result above must leave the original calendar unchanged.
		assertEquals("2007-02-28", MediniDateUtil.toString(date));
		assertEquals("2006-12-31", MediniDateUtil.getStringFromDate(MediniDateUtil.shiftByDays(MediniDateUtil.toCalender("2007-01-01"), -1).getTime()));
		assertEquals(MediniDateUtil.toCalender("2007-02-28").getTime(), MediniDateUtil.getDateFromString("2007-02-28"));
		assertTrue(MediniDateUtil.compare("2007-02-28", "2007-03-01") < 0);
		// An invalid February 29 compares equal to March 1, so parsing rolls the extra day over.
		assertEquals(0, MediniDateUtil.compare("2007-02-29", "2007-03-01"));
	}

	@Test
	public void todayAndTheFuture() throws Exception {
		String today = MediniDateUtil.toString(MediniDateUtil.today());
		String tomorrow = MediniDateUtil.toString(MediniDateUtil.shiftTodayByDays(1));
		assertTrue(MediniDateUtil.isToday(today));
		assertFalse(MediniDateUtil.isToday(tomorrow));
		// Today itself does not count as the future.
		assertFalse(MediniDateUtil.isInFuture(today));
		assertTrue(MediniDateUtil.isInFuture(tomorrow));
		assertTrue(MediniDateUtil.isInFuture(MediniDateUtil.shiftTodayByDays(1)));
		assertFalse(MediniDateUtil.isInFuture(MediniDateUtil.shiftTodayByDays(-1)));
	}
}
