package scm.presentation.common.datefield.input;

import java.text.ParseException;
import java.util.Calendar;

import scm.presentation.common.calendar.CalendarSymbols;
import scm.utilities.SCMDateTime;

public class ScmDateFormat implements DateFormat, CalendarSymbols {

	public ScmDateFormat() {
	}

	/**
	 * Parses string using SCMDateTime and returns calendar instance.
	 * 
	 * @param text
	 *            date text to parse.
	 * @return calendar instance which has time set according to date.
	 * @exception ParseException
	 *                throwed if any parse error occurs.
	 */
	public Calendar parse(String text) throws ParseException {
		Calendar calendarFromScmDateTime = null;
		calendarFromScmDateTime = SCMDateTime.parseCalendarDate(text);
		return calendarFromScmDateTime;
	}

	/**
	 * Format given calendar instance using SCMDateTime.
	 * 
	 * @param calendar
	 *            which needs to be formatted.
	 * @return date as string, or null if calendar is null.
	 */
	public String format(Calendar calendar) {
		String fullDate = null;
		if( calendar == null){
			return null;
		}
		// build yyyy/mm/dd, then let SCMDateTime reformat it.
		fullDate = ""+calendar.get(Calendar.YEAR) + "/"
				+ ""+(calendar.get(Calendar.MONTH)+1) + "/" + ""+calendar.get(Calendar.DATE);
		try{
			// If SCMDateTime throws, the unpadded year/month/day text is returned as it is.
			fullDate = SCMDateTime.parseDateToString(fullDate);
		}catch(Exception e){
		}
		return fullDate;
	}
 
}
