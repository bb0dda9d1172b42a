/*
 * Checks ScmDateFormat's yyyy/MM/dd form in both directions, FileHdr_d.isNewer's ordering by
 * creation time and then by version, and SCMDateTime's log date and time strings against the
 * clock.
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

import scm.presentation.common.datefield.input.ScmDateFormat;
import scm.transport.FileHdr_d;

/**
 * SCM's date strings: the date field's SCM format, file time stamps and the log date.
 */
public class SCMDateTimeTest {

	@Test
	public void dateFieldWritesAndReadsDatesInTheScmForm() throws Exception {
		ScmDateFormat format = new ScmDateFormat();
		Calendar day = new GregorianCalendar(2006, Calendar.JULY, 3, 14, 25);
		// Formatting keeps only the date; the 14:25 is dropped.
		assertEquals("2006/07/03", format.format(day));

		Calendar back = format.parse("2006/07/03");
		assertEquals(2006, back.get(Calendar.YEAR));
		assertEquals(Calendar.JULY, back.get(Calendar.MONTH));
		assertEquals(3, back.get(Calendar.DATE));
		// Parsing gives midnight of that day.
		assertEquals(0, back.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void dateFieldRefusesTextThatIsNoDate() {
		// Wrong separators, month 13, trailing text and the empty string must each be refused;
		// month 13 shows that parsing is not lenient.
		String[] bad = {"03.07.2006", "2006/13/01", "2006/07/03 junk", ""};
		for (int i = 0; i < bad.length; i++) {
			try {
				new ScmDateFormat().parse(bad[i]);
				// fail throws AssertionError, not ParseException, so it escapes the catch below.
				fail("parsed " + bad[i]);
			} catch (ParseException expected) {
			}
		}
	}

	@Test
	public void newerFileIsTheOneCreatedLaterThenTheOneWithTheHigherVersion() {
		// Create times are yyyyMMdd_HHmmss; newer is one second later but has the lower version
		// 1.9, so time is compared first.
		FileHdr_d older = new FileHdr_d("a.c", "/src/a.c", "1.10", "20060703_142501", false, false);
		FileHdr_d newer = new FileHdr_d("a.c", "/src/a.c", "1.9", "20060703_142502", false, false);
		assertTrue(newer.isNewer(older) > 0);
		assertTrue(older.isNewer(newer) < 0);

		// same or unreadable time: the version numbers decide, 1.10 after 1.9
		newer.cCreateTime = older.cCreateTime;
		// Versions compare part by part as numbers: 10 is above 9, although "1.10" sorts before
		// "1.9" as text.
		assertTrue(older.isNewer(newer) > 0);
		newer.cCreateTime = "yesterday";
		assertTrue(older.isNewer(newer) > 0);
	}

	@Test
	public void logDateNamesTodaysLogFile() {
		// Reading the date before and after the call lets the test pass when it runs across
		// midnight.
		String before = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String logDate = SCMDateTime.getLogDate();
		String after = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertTrue(logDate.equals(before) || logDate.equals(after));
		assertTrue(SCMDateTime.getTime().matches("\\d\\d:\\d\\d:\\d\\d"));
	}
}
