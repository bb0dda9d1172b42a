/*
 * Checks that a DateTextField built in NONE mode from a date hands back a calendar holding that
 * exact instant.
 */
package scm.presentation.common.datefield;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The date field in its mode without input checks.
 */
public class DateTextFieldTest
{
	@Test
	public void aFieldWithoutInputChecksShowsAndReadsItsDate() throws Exception
	{
		Calendar day = new GregorianCalendar(2026, Calendar.DECEMBER, 18);
		DateTextField field = new DateTextField(DateTextField.NONE, day.getTime());
		assertEquals(day.getTime(), field.getCalendar().getTime());
	}
}
