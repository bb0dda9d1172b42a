package scm.presentation.common.datefield.input;

import java.text.ParseException;
import java.util.Calendar;
import java.util.StringTokenizer;

import scm.presentation.common.calendar.CalendarSymbols;
import scm.presentation.common.calendar.MonthLength;

public class SlashDateFormat implements DateFormat, CalendarSymbols {

	public SlashDateFormat() {
	}

	/**
	 * Parses string in slash format and returns calendar instance.
	 * 
	 * @param text
	 *            in following form MM/DD/yyyy
	 * @return calendar instance which has time set according to date.
	 * @exception ParseException
	 *                throwed if any parse error occurs.
	 */
	public Calendar parse(String text) throws ParseException {
		int monthField = -1, dayField = -1, yearField = -1;
		// tokenize..
		StringTokenizer tokens = new StringTokenizer(text, "/");
		// minimum token count is 3.
		if (tokens.countTokens() < 3) {
			throw new ParseException("Insufficient fields, need at least 3 fields.", 0);
		}
		String month = tokens.nextToken();
		String day = tokens.nextToken();
		String year = tokens.nextToken();
		// get year.
		int year2 = MonthNameDateFormat.parseNumber(year, "Year");
		if (year2 < 0) {
			throw new ParseException("Year field can't be negative.", 0);
		} else if (year2 < 100) {
			Calendar cal = Calendar.getInstance();
			year2 += (cal.get(Calendar.YEAR) / 100) * 100;
		}
		// get month. Normalize, so that it will be same as Calendar.MONTH
		// subtract by 1.
		int month2 = MonthNameDateFormat.parseNumber(month, "Month");
		// Typed months are 1-12 and Calendar months are 0-11.
		month2--;
		if ((month2 < 0) || (month2 > 11)) {
			throw new ParseException("Month field should be between 1 and 12.", 0);
		}
		// get day.
		int day2 = MonthNameDateFormat.parseNumber(day, "Date");
		// The maximum day depends on the resolved year and month.
		if ((day2 < 1) || (day2 > MonthLength.daysInMonth(year2, month2))) {
			throw new ParseException("Date field should be between 1 and "
					+ MonthLength.daysInMonth(year2, month2) + ".", 0);
		}
		// create calendar and return.
		Calendar calendar = Calendar.getInstance();
		// clear() removes the current time of day, so only the date is set.
		calendar.clear();
		calendar.set(year2, month2, day2);
		return calendar;
	}

	/**
	 * Format given calendar instance to slash format
	 * 
	 * @param calendar
	 *            which needs to be formatted.
	 * @return date as string in slash format (mm/dd/yyyy)
	 */
	public String format(Calendar calendar) {
		// The month is shifted back to 1-12 and nothing is zero-padded: March 5, 2024 gives
		// "3/5/2024".
		return "" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DATE)
				+ "/" + calendar.get(Calendar.YEAR);
	}
 
}
