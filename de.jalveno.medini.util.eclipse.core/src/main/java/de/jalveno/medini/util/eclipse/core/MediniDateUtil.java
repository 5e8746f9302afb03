package de.jalveno.medini.util.eclipse.core;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * this class provides several helper function for date values
 */
public class MediniDateUtil {

	/**
	 * the format in which a date is returned (ISO 8601 format)
	 */
	public static DateFormat DATEFORMAT_ISO8601 = new SimpleDateFormat( "yyyy-MM-dd" );

	/**
	 * the constructor is private, because it has no use, all methods are static
	 */
	private MediniDateUtil()
	{
	}

	/**
	 * reads the current system date
	 *
	 * @return today
	 */
	public static Calendar today()
	{
		return Calendar.getInstance();
	}

	/**
	 * returns a date as a String in ISO format: yyyy-MM-dd
	 *
	 * @param date
	 *            the date to return
	 * @return the "date" as a string (ISO 8601 yyyy-MM-dd)
	 */
	public static String toString( Calendar date )
	{
		return DATEFORMAT_ISO8601.format( date.getTime() );
	}

	/**
	 * Creates a new Calendar from a date in ISO-format string in format: yyyy-MM-dd
	 *
	 * @param dateAsString
	 *            the date in string format
	 * @return the date as a calendar object
	 * @throws ParseException
	 */
	public static Calendar toCalender( String dateAsString ) throws ParseException
	{
		Calendar calendar = Calendar.getInstance();
		// The parsed value is midnight of the given day in the default time zone.
		calendar.setTime( DATEFORMAT_ISO8601.parse( dateAsString ) );
		return calendar;
	}

	/**
	 * compares two dates
	 *
	 * @param date1
	 *            the first date in ISO-format (YYYY-MM-DD
	 * @param date2
	 *            the second date in ISO-format (YYYY-MM-DD
	 * @return a negative value: if date1 is before date2\n
	 *         0: if date1 and date2 and equal\n
	 *         a positive value: if date1 is after date 2
	 * @throws ParseException
	 */
	public static int compare( String date1, String date2 ) throws ParseException
	{
		Calendar c1 = toCalender( date1 );
		Calendar c2 = toCalender( date2 );

		// Both values are midnight of their day, so only the calendar day decides the result. With
		// the default lenient parsing, an out-of-range day rolls into the next month before the
		// comparison.
		return c1.compareTo( c2 );
	}

	/**
	 * returns the Date object of a date in format YYYY-MM-DD
	 *
	 * @param dateString
	 *            date as a string in ISO-format (YYYY-MM-DD)
	 * @return the date Date object
	 * @throws ParseException
	 */
	public static Date getDateFromString( String dateString ) throws ParseException
	{
		return DATEFORMAT_ISO8601.parse( dateString );
	}

	/**
	 * returns a Date object as a string in ISO-format
	 *
	 * @param date
	 *            the date as a Date object
	 * @return the date in string-format (YYYY-MM-DD)
	 */
	public static String getStringFromDate( Date date )
	{
		return DATEFORMAT_ISO8601.format( date );
	}

    /**
     * Checks if the given date lies (fully, not only in part) in the future, i.e. from "tomorrow" on.
     * 
     * @param date
     *            the date to check - as a string in ISO-format
     * @return true if the given date lies completely in the future (starting with tomorrow)
     * @throws ParseException
     *             if the given date does not have the correct ISO-format
     */
    public static boolean isInFuture(String date) throws ParseException {
        // toString below keeps only yyyy-MM-dd, so only today's date reaches the comparison. A
        // date counts as future from tomorrow on, and today itself gives false.
        Calendar today = MediniDateUtil.today(); 
        today.set(Calendar.HOUR_OF_DAY, 23); 
        today.set(Calendar.MINUTE, 59); 
        today.set(Calendar.SECOND, 59);
        if (MediniDateUtil.compare(MediniDateUtil.toString(today), date) < 0) {
            return true;
        }
        else {
            return false;
        }            
    }
    
    /**
     * Checks if the given point in time lies after the current point in time.
     * 
     * @param date
     *            the date to check - as a calendar
     * @return true if the given date lies after now
     */
    public static boolean isInFuture(Calendar date) {
        // Unlike the String overload, this compares full instants down to the millisecond.
        Calendar today = MediniDateUtil.today();
        if(today.compareTo(date) < 0) {
            return true;
        } 
        else {
            return false;
        }
    }

    /**
     * checks if a date is equal to today
     * 
     * @param dateAsString
     *            string in ISO-format to check (yyyy-MM-dd)
     * @return true or false
     * @throws ParseException
     */
    public static boolean isToday(String dateAsString) throws ParseException {
        // Only the day part is compared, so this is true exactly when the string names the current
        // date.
        Calendar today = MediniDateUtil.today(); 
        today.set(Calendar.HOUR_OF_DAY, 23); 
        today.set(Calendar.MINUTE, 59); 
        today.set(Calendar.SECOND, 59);
        if (MediniDateUtil.compare(MediniDateUtil.toString(today), dateAsString) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * try to set the system time. This function should be called only in case of 
     * an absolutely necessary server date. Only Windows operating systems are supported.
     * 
     * @throws Exception
     */
    public static void setSystemDate(String date) throws Exception {
        // The value is appended to a command line, so null and any character that cmd.exe treats
        // specially are refused up front.
        if (date == null || containsCommandShellCharacter(date)) {
            throw new IllegalArgumentException("Invalid date: " + date);
        }
        Runtime rt = Runtime.getRuntime () ;
        // The string goes to the Windows date command through cmd, and the format it accepts
        // depends on the system locale.
        rt.exec ("cmd /C date " + date) ;
    }

    /**
     * checks whether a value contains characters that the Windows command shell interprets
     * 
     * @param value the value to check
     * @return true if such a character is contained
     */
    private static boolean containsCommandShellCharacter(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // This refuses operators, quotes, variable markers (% and !), parentheses and control
            // characters such as line breaks. Spaces, digits and separators pass.
            if ("&|<>^\"%!()".indexOf(c) >= 0 || Character.isISOControl(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * shifts a date by the specified number of days
     * 
     * @param date date to shift
     * @param days number of days to shift the date
     * @return the shifted date
     */
    public static Calendar shiftByDays(Calendar date, int days) {
        // The caller's Calendar is left unchanged. add() rolls across month and year bounds, so
        // shifting the first of a month by -1 gives the last day of the previous month.
        Calendar standardDate = (Calendar) date.clone();
        standardDate.add( Calendar.DAY_OF_MONTH, days );
        return standardDate;
    }
    
    /**
     * shifts the present date by the specified number of days
     * 
     * @param days the number of days to shift the date
     * @return the shifted date
     */
    public static Calendar shiftTodayByDays(int days) {
        // The current time of day is kept, and only the date moves.
        return shiftByDays(Calendar.getInstance(), days);
    }
}
