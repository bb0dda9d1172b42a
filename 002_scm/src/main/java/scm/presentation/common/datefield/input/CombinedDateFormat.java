package scm.presentation.common.datefield.input;

import java.text.ParseException;
import java.util.Calendar;

import scm.presentation.common.calendar.CalendarSymbols;

public class CombinedDateFormat implements DateFormat, CalendarSymbols {

	SlashDateFormat slashFormat;
	MonthNameDateFormat monthNameFormat;

	public CombinedDateFormat() {
		slashFormat = new SlashDateFormat();
		monthNameFormat = new MonthNameDateFormat();
	}

	/**
	 * Parses string in slash format, or in month name format if that fails,
	 * and returns calendar instance.
	 * 
	 * @param text
	 *            in form MM/DD/yyyy or Mmm dd, yyyy
	 * @return calendar instance which has time set according to date.
	 * @exception ParseException
	 *                throwed if any parse error occurs.
	 */
	public Calendar parse(String text) throws ParseException {
		// Slash form is tried first. Month-name text has no slashes, so it fails there with too
		// few fields. Only the month-name exception reaches the caller.
		try {
			return slashFormat.parse(text); 
		}catch(ParseException exception) {
			return monthNameFormat.parse(text);
		}
	}

	/**
	 * Format given calendar instance to month name format
	 * 
	 * @param calendar
	 *            which needs to be formatted.
	 * @return date as string in month name format (mmm dd, yyyy)
	 */
	public String format(Calendar calendar) {
		// Output is always month-name form, whichever input form was parsed.
		return monthNameFormat.format(calendar);
	}

}
