/*
 * Shares default-locale month, AM/PM and weekday name arrays plus date and list separator
 * characters as interface constants for calendar code.
 */
package scm.presentation.common.calendar;

import java.text.DateFormatSymbols;

public interface CalendarSymbols
{
    DateFormatSymbols symbols = new DateFormatSymbols();

    String months[] = symbols.getMonths();

    String amPmStrings[] = symbols.getAmPmStrings();

    String weekdays[] = symbols.getWeekdays();

    char dateSeparator = '/';

    char listSeparator = ',';
}
