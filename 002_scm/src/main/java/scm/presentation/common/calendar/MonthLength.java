/*
 * Returns the number of days in a month given as a zero-based java.util.Calendar month constant;
 * only February's length depends on the year.
 */
package scm.presentation.common.calendar;

import java.util.Calendar;

public class MonthLength
{
    public static int daysInMonth(int year, int month)
    {
        switch (month)
        {
            case Calendar.FEBRUARY:
                return year % 4 != 0 && year % 200 != 0 ? 28 : 29;
            case Calendar.APRIL:
            case Calendar.JUNE:
            case Calendar.SEPTEMBER:
            case Calendar.NOVEMBER:
                return 30;
            // Any other value, including numbers outside 0 to 11, yields 31.
            default:
                return 31;
        }
    }
}
