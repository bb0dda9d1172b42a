/*
 * Starts a child JVM whose main, this class's own, logs one line with scm.var pointing at the
 * temporary folder and a seven-day limit, then checks today's file and which older logs were
 * removed.
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SCM log: one file a day under $SCM_VAR/logs, named by SCMDateTime's log date.
 */
public class SCMLogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void logLinesGoToTodaysFileAndOldLogsAreDeleted() throws Exception {
		File logs = tmp.newFolder("logs");
		// With the seven-day limit, the log 30 days old must go and the one 2 days old must stay.
		long day = 24L * 60 * 60 * 1000;
		SimpleDateFormat name = new SimpleDateFormat("yyyyMMdd");
		File old = new File(logs, name.format(new Date(System.currentTimeMillis() - 30 * day)) + ".log");
		File recent = new File(logs, name.format(new Date(System.currentTimeMillis() - 2 * day)) + ".log");
		// A name that is no plain yyyyMMdd date is left alone, however old the date in it.
		File kept = new File(logs, "20000101_p.log");
		assertTrue(old.createNewFile() && recent.createNewFile() && kept.createNewFile());

		ChildJava r = ChildJava.run(tmp.getRoot(), "-Dscm.var=" + tmp.getRoot().getAbsolutePath(), "-Dscm.maxlogdays=7",
			"scm.utilities.SCMLogTest", "hello log");
		// The child's output is the failure message, so an exception in the child shows up in the
		// report.
		assertEquals(r.out, 0, r.exitCode);

		File today = new File(logs, SCMDateTime.getLogDate() + ".log");
		List<String> lines = Files.readAllLines(today.toPath());
		assertEquals(1, lines.size());
		// Each line is the HH:mm:ss time, a bar, then the message.
		assertTrue(lines.get(0), lines.get(0).matches("\\d\\d:\\d\\d:\\d\\d\\|hello log"));
		assertFalse(old.exists());
		assertTrue(recent.exists());
		assertTrue(kept.exists());
	}

	/** Child process: logs its argument. */
	public static void main(String[] args) {
		SCMLog.log(args[0]);
	}
}
