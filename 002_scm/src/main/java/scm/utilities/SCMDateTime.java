package scm.utilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time strings of SCM: dates as yyyy/MM/dd, times as HH:mm:ss,
 * log file dates as yyyyMMdd and file time stamps as yyyyMMdd_HHmmss.
 */
public final class SCMDateTime {

	/** File time stamps, e.g. 20060703_142501. */
	public static final DateFormat yyyyMMdd_HHmmss = new SimpleDateFormat("yyyyMMdd_HHmmss");

	private static final String DATE_PATTERN = "yyyy/MM/dd";
	private static final String TIME_PATTERN = "HH:mm:ss";
	private static final String LOG_DATE_PATTERN = "yyyyMMdd";

	private SCMDateTime() {
	}

	/** @return the current date as yyyy/MM/dd */
	public static String getDate() {
		return format(DATE_PATTERN, new Date());
	}

	/** @return the current time as HH:mm:ss */
	public static String getTime() {
		return format(TIME_PATTERN, new Date());
	}

	/** @return the current date and time as yyyy/MM/dd HH:mm:ss */
	public static String getDateTime() {
		Date now = new Date();
		return format(DATE_PATTERN, now) + " " + format(TIME_PATTERN, now);
	}

	/** @return the current date as yyyyMMdd, the name of the day's log file */
	public static String getLogDate() {
		return format(LOG_DATE_PATTERN, new Date());
	}

	/** @return the current time in milliseconds */
	public static long getLongTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Parses a date written as yyyy/M/d (as getDate writes it).
	 * @return the calendar of that day, time cleared
	 * @exception ParseException if the text is no such date
	 */
	public static Calendar parseCalendarDate(String text) throws ParseException {
		if (text == null) {
			throw new ParseException("No date", 0);
		}
		SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN);
		df.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = df.parse(text.trim(), pos);
		if (date == null || pos.getIndex() != text.trim().length()) {
			throw new ParseException("Unparseable date: \"" + text + "\"", pos.getErrorIndex());
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * Writes a date given as yyyy/M/d in the SCM form yyyy/MM/dd.
	 * @exception ParseException if the text is no such date
	 */
	public static String parseDateToString(String text) throws ParseException {
		return format(DATE_PATTERN, parseCalendarDate(text).getTime());
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

}
