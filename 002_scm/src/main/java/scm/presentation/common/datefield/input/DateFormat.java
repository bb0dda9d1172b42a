package scm.presentation.common.datefield.input;

import java.text.ParseException;
import java.util.Calendar;

/**
 * Focus-loss handling parses the field text and formats the result back, so each implementation's
 * format output becomes the visible field text.
 */
public interface DateFormat {
	/**
	 * Format given calendar instance to string.
	 * 
	 * @param calendar
	 *            which needs to be formatted.
	 * @return date as string.
	 */
	public String format(Calendar calendar);

	/**
	 * Parse the given string and return date.
	 */
	public Calendar parse(String text) throws ParseException;
}
