package de.jalveno.medini.util.eclipse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.widgets.DateTime;

/**
 * This is a small bunch of convenience methods for transforming dates given 
 * in various formats.
 * 
 */
public class MediniDateUtil {

    /**
     * The pattern has a four-digit year and two-digit month and day; month 3 prints as "03". The
     * field is public and not final, so other code can replace it.
     */
    public static DateFormat DATEFORMAT_ISO8601 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Utility class
     */
    private MediniDateUtil() {
    }

    /** 
     * Extracts date of a given <code>DateTime</code> instance.
     *
     * @param dateWidget Given widget
     * 
     * @return Date from given widget
     */
    public static Calendar getSelectedDate(final DateTime dateWidget) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day and milliseconds, so the result is midnight.
        // Without it, two selections of the same day could compare as unequal.
        calendar.clear();
        calendar.set(Calendar.YEAR, dateWidget.getYear());
        // DateTime.getMonth() and Calendar.MONTH are both zero-based, so no offset is needed.
        calendar.set(Calendar.MONTH, dateWidget.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, dateWidget.getDay());
        return calendar;
    }

    /**
     * Returns today's date. Use shiftTodayByDays to add/substract days to today, if needed.
     * 
     * @deprecated replaced by de.jalveno.medini.util.eclipse.core.MediniDateUtil.today()
     */
    @Deprecated
    public static Calendar today() {
        // All deprecated methods below only delegate to the core MediniDateUtil; their results and
        // exceptions come from there unchanged.
        return de.jalveno.medini.util.eclipse.core.MediniDateUtil.today();
    }

    /**
     * Sets a date inside a <code>DateTime</code> instance.
     * 
     * @param dateTime
     *            dateTime given widget
     * @param date
     *            Date for setting
     */
    public static void setDate(final DateTime dateTime, final Calendar date) {
        // syncExec runs the update on the widget's UI thread and blocks the calling thread until
        // it finishes, so this may be called from any thread.
        dateTime.getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                // The widget may be disposed before the runnable runs; setting values on it then
                // would throw.
                if (!dateTime.isDisposed()) {
                    // date is read on the UI thread, and a null date throws NullPointerException
                    // there.
                    dateTime.setDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                }
            }
        });
    }

    /**
     * Returns a string representing the date in standard format.
     * 
     * @param date
     * @return string in ISO8601 format
     * @deprecated replaced by de.jalveno.medini.util.eclipse.core.MediniDateUtil.toString(date)
     */
    @Deprecated
    public static String toString(final Calendar date) {
        return de.jalveno.medini.util.eclipse.core.MediniDateUtil.toString(date);
    }

    /**
     * Transform given Date String to a <code>Calendar</code> instance.
     * 
     * @param dateAsString
     *            DateString as ISO8601
     * @return java.util.Calendar instance
     * @throws ParseException
     * @deprecated replaced by de.jalveno.medini.util.eclipse.core.MediniDateUtil.toCalender(dateAsString)
     */
    @Deprecated
    public static Calendar toCalender(final String dateAsString) throws ParseException {
        // A ParseException from the core parser propagates to the caller as is.
        return de.jalveno.medini.util.eclipse.core.MediniDateUtil.toCalender(dateAsString);
    }

    /**
     * Compare two dates given as String.
     * 
     * @param date1
     * @param date2
     * @return -1/0/1 (like compareTo)
     * 
     * @throws ParseException
     * @deprecated replaced by de.jalveno.medini.util.eclipse.core.MediniDateUtil.compare(date1, date2)
     */
    @Deprecated
    public static int compare(final String date1, final String date2) throws ParseException {
        return de.jalveno.medini.util.eclipse.core.MediniDateUtil.compare(date1, date2);
    }

    /**
     * Transforms given <code>Date</code> instance to String.
     * 
     * @param date
     *            given <code>Date</code> instance
     * @return String representation of <code>Date</code>
     * @deprecated replaced by de.jalveno.medini.util.eclipse.core.MediniDateUtil.getStringFromDate(date)
     */
    @Deprecated
    public static String getStringFromDate(final Date date) {
        return de.jalveno.medini.util.eclipse.core.MediniDateUtil.getStringFromDate(date);
    }

    /**
     * Transforms given String to <code>Date</code> instance
     * 
     * @param dateString
     *            given String representation of <code>Date</code>
     * @return the parsed <code>Date</code>
     * @throws ParseException
     * @deprecated replaced by de.jalveno.medini.util.eclipse.core.MediniDateUtil.getDateFromString(dateString)
     */
    @Deprecated
    public static Date getDateFromString(final String dateString) throws ParseException {
        return de.jalveno.medini.util.eclipse.core.MediniDateUtil.getDateFromString(dateString);
    }

    /**
     * True, if date-String is after today.
     * 
     * @param dateAsString
     * @return true, if is in future
     * @throws ParseException
     * @deprecated replaced by de.jalveno.medini.util.eclipse.core.MediniDateUtil.isInFuture(dateAsString)
     */
    @Deprecated
    public static boolean isInFuture(final String dateAsString) throws ParseException {
        return de.jalveno.medini.util.eclipse.core.MediniDateUtil.isInFuture(dateAsString);
    }

    /**
     * True, if given date lies in future.
     * 
     * @param date
     *            given date
     * @return true, if is in future
     * @deprecated replaced by de.jalveno.medini.util.eclipse.core.MediniDateUtil.isInFuture(date)
     */
    @Deprecated
    public static boolean isInFuture(final Calendar date) {
        return de.jalveno.medini.util.eclipse.core.MediniDateUtil.isInFuture(date);
    }

    /**
     * True, if given String represents today.
     * 
     * @param dateAsString
     *            date as ISO8601
     * @return true, if is today
     * @throws ParseException
     * @deprecated replaced by de.jalveno.medini.util.eclipse.core.MediniDateUtil.isToday(dateAsString)
     */
    @Deprecated
    public static boolean isToday(final String dateAsString) throws ParseException {
        return de.jalveno.medini.util.eclipse.core.MediniDateUtil.isToday(dateAsString);
    }

    /**
     * This method sets the system date of the OS.
     * 
     * @param date
     * @throws Exception
     * @deprecated replaced by de.jalveno.medini.util.eclipse.core.MediniDateUtil.setSystemDate(date)
     */
    @Deprecated
    public static void setSystemDate(final String date) throws Exception {
        // Whatever the core method throws while changing the OS date reaches the caller unchanged.
        de.jalveno.medini.util.eclipse.core.MediniDateUtil.setSystemDate(date);
    }

    /**
     * Returns a date shifted by (positive or negative) number of days.
     * @param date
     * @param days
     * @return shifted date
     * @deprecated replaced by de.jalveno.medini.util.eclipse.core.MediniDateUtil.shiftByDays(date, days)
     */
    @Deprecated
    public static Calendar shiftByDays(final Calendar date, final int days) {
        // Days may be negative to move backwards, as stated in the method's own comment.
        return de.jalveno.medini.util.eclipse.core.MediniDateUtil.shiftByDays(date, days);
    }

    /**
     * Returns today's date shifted by (positive or negative) number of days.
     * @param days
     * @return shifted date
     * @deprecated replaced by de.jalveno.medini.util.eclipse.core.MediniDateUtil.shiftTodayByDays(days)
     */
    @Deprecated
    public static Calendar shiftTodayByDays(final int days) {
        return de.jalveno.medini.util.eclipse.core.MediniDateUtil.shiftTodayByDays(days);
    }
}
