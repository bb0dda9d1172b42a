package scm.presentation.common.datefield.input;

import java.text.ParseException;
import java.util.Calendar;
import java.util.StringTokenizer;

import scm.presentation.common.calendar.CalendarSymbols;
import scm.presentation.common.calendar.MonthLength;

public class MonthNameDateFormat implements DateFormat, CalendarSymbols {

	public MonthNameDateFormat() {
	}

	/**
	 * Parses string in month name format and returns calendar instance.
	 * 
	 * @param text
	 *            in form Mmm dd, yyyy or dd Mmm yyyy
	 * @return calendar instance which has time set according to date.
	 * @exception ParseException
	 *                throwed if any parse error occurs.
	 */
	public Calendar parse(String text) throws ParseException {
		// format: Sep 12, 1999.
		String comma = ",";
		int monthField = -1, dayField = -1, yearField = -1;
		// replace , with spaces.
		text = text.replace(comma.charAt(0), ' ');
		// tokenize..
		StringTokenizer tokens = new StringTokenizer(text, " ");
		// minimum token count is 3.
		if (tokens.countTokens() < 3) {
			throw new ParseException("Insufficient fields, need at least 3 fields.", 0);
		}
		String month = tokens.nextToken();
		String day = tokens.nextToken();
		String year = tokens.nextToken();
		// if first token is a number, it is day monthname year format; swap.
		if (Character.isDigit(month.charAt(0))) {
			String temp = month;
			month = day;
			day = temp;
		}
		// get year.
		int year2 = parseNumber(year, "Year");
		if (year2 < 0) {
			throw new ParseException("Year field can't be negative.", 0);
		} else if (year2 < 100) {
			Calendar cal = Calendar.getInstance();
			year2 += (cal.get(Calendar.YEAR) / 100) * 100;
		}
		// get month by matching the prefix against month names.
		if (month.length() < 3) {
			throw new ParseException("Month field should be of atleast 3 characters.", 0);
		}
		// The upper-cased input is matched as a prefix of each months entry, ignoring case. The
		// first entry it prefixes wins, and its index is the zero-based Calendar month.
		month = month.toUpperCase();
		int month2 = 0;
		for (; month2 < months.length; month2++) {
			if (months[month2].toUpperCase().startsWith(month)) {
				break;
			}
		}
		if (month2 >= months.length) {
			throw new ParseException("Month field doesn't start with 'Jan' - 'Dec'.", 0);
		}
		// get day.
		int day2 = parseNumber(day, "Date");
		// The day is checked only after year and month are resolved, since the allowed maximum
		// depends on both.
		if ((day2 < 1) || (day2 > MonthLength.daysInMonth(year2, month2))) {
			throw new ParseException("Date field should be between 1 and "
					+ MonthLength.daysInMonth(year2, month2) + ".", 0);
		}
		// create calendar and return.
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time of day, so the result holds only the parsed date.
		calendar.clear();
		calendar.set(year2, month2, day2);
		return calendar;
	}

	/**
	 * Format given calendar instance to month name format
	 * 
	 * @param calendar
	 *            which needs to be formatted.
	 * @return date as string in month name format (mmm dd, yyyy)
	 */
	public String format(Calendar calendar) {
		// mmm dd, yyyy
		return months[calendar.get(Calendar.MONTH)] + " "
				+ calendar.get(Calendar.DATE) + "," + " " + calendar.get(Calendar.YEAR);
	}

	/**
	 * Turns NumberFormatException into a ParseException that names the field. SlashDateFormat uses
	 * it too.
	 */
	static int parseNumber(String value, String field) throws ParseException {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new ParseException(field + " field should be a number.", 0);
		}
	}
}
