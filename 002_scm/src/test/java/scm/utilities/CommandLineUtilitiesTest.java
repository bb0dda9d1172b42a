/*
 * Runs each utility's main in a child JVM through ChildJava, with the temporary folder as working
 * directory so that bare file names resolve there, and checks the exit code and the merged output.
 * A System.exit inside a utility then ends only the child.
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line utilities StringMuddle, ScmCSVConverter, ScmRptHTMLConverter and
 * ScmJavaVersionChecker, each run through its main in a child java process.
 */
public class CommandLineUtilitiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A small report page: a right-aligned date, a centred title, a project line and a two-column
	 * table in which one cell holds an escaped less-than sign.
	 */
	private static final String REPORT =
		"<html><body><div align=right>2006/07/03 14:25:01</div><center><b>CR Report</b></center>"
		+ "Project: Demo<br><table border=1><tr><th>CR</th><th>Header</th></tr>"
		+ "<tr><td>CR-1</td><td>x &lt; y</td></tr><tr><td>CR-2</td><td>Docs</td></tr></table></body></html>";

	@Test
	public void stringMuddleShowsTheMuddledFormAndThatMuddlingTwiceRestoresIt() throws Exception {
		ChildJava r = ChildJava.run(tmp.getRoot(), "scm.utilities.StringMuddle", "Secret1");
		assertEquals(0, r.exitCode);
		// The child prints the input, its muddled form and that form muddled again, which must
		// equal the input.
		assertEquals("\"Secret1\" -> \"" + StringMuddle.muddle("Secret1") + "\" -> \"Secret1\"\n", r.out);
		assertTrue(!StringMuddle.muddle("Secret1").equals("Secret1"));
	}

	@Test
	public void csvConverterJoinsArgumentsAndSplitsThemBackKeepingEscapedAndQuotedCommas() throws Exception {
		ChildJava r = ChildJava.run(tmp.getRoot(), "scm.utilities.ScmCSVConverter", "a,b", "\"x,y\"", "z");
		assertEquals(0, r.exitCode);
		// Each argument's commas are escaped with a backslash when the arguments are joined, so
		// splitting gives back three fields and the quoted one keeps its quotes.
		assertEquals("csvParams={a\\,b,\"x\\,y\",z}\n"
			+ "rptParams.size=3\n"
			+ "rptParams[0]={a,b}\n"
			+ "rptParams[1]={\"x,y\"}\n"
			+ "rptParams[2]={z}\n", r.out);
		// a quoted field written by hand keeps its comma and loses its quotes
		assertEquals("[x,y, z]", ScmCSVConverter.fromCSV("\"x,y\",z").toString());
	}

	@Test
	public void reportConverterWritesATextReportOfTheGivenWidth() throws Exception {
		File html = tmp.newFile("report.html");
		Files.write(html.toPath(), REPORT.getBytes(StandardCharsets.ISO_8859_1));
		ChildJava r = ChildJava.run(tmp.getRoot(), "scm.utilities.ScmRptHTMLConverter", html.getName(), "40");
		assertEquals(0, r.exitCode);
		String[] lines = r.out.split("\n");
		// The date line is padded on the left to the full width of 40, and the underline below the
		// title is as long as the title, nine characters.
		assertEquals(40, lines[0].length());
		assertTrue(lines[0].endsWith("2006/07/03 14:25:01"));
		assertEquals("CR Report", lines[1].trim());
		assertEquals("---------", lines[2].trim());
		// Each column is one character wider than its longest cell: CR is 5 wide for CR-1, Header
		// 7 wide for Header; the &lt; in the cell is decoded to <.
		assertTrue(r.out.contains("|CR   |Header |\n"));
		assertTrue(r.out, r.out.contains("|CR-1 |x < y  |\n|CR-2 |Docs   |\n"));

		// a table wider than the report is narrowed and its text wrapped
		Files.write(html.toPath(), ("<div align=right>2006/07/03</div><center>CRs</center><table><tr><th>CR</th>"
			+ "<th>Header</th></tr><tr><td>CR-1</td><td>Login fails after password change</td></tr></table>").getBytes(StandardCharsets.ISO_8859_1));
		r = ChildJava.run(tmp.getRoot(), "scm.utilities.ScmRptHTMLConverter", html.getName(), "24");
		// At width 24 the Header column gets 16 characters, 15 of text and a space, and the
		// 33-character cell is cut every 15 characters regardless of word breaks.
		assertTrue(r.out, r.out.contains("------------------------\n"
			+ "|CR-1 |Login fails aft |\n"
			+ "|     |er password cha |\n"
			+ "|     |nge             |\n"
			+ "------------------------\n"));
	}

	@Test
	public void reportConverterWritesCsvAndRefusesMissingArguments() throws Exception {
		File html = tmp.newFile("report.html");
		Files.write(html.toPath(), REPORT.getBytes(StandardCharsets.ISO_8859_1));
		ChildJava r = ChildJava.run(tmp.getRoot(), "scm.utilities.ScmRptHTMLConverter", "-csv", html.getName());
		assertEquals(0, r.exitCode);
		// With -csv each cell is quoted and cells are joined by commas, one row per line, header
		// row first.
		assertTrue(r.out.contains("\"CR\",\"Header\"\n\"CR-1\",\"x < y\"\n\"CR-2\",\"Docs\"\n"));

		r = ChildJava.run(tmp.getRoot(), "scm.utilities.ScmRptHTMLConverter");
		assertEquals(1, r.exitCode);
		assertTrue(r.out.startsWith("Usage: ScmRptHTMLConverter"));

		r = ChildJava.run(tmp.getRoot(), "scm.utilities.ScmRptHTMLConverter", "missing.html");
		assertEquals(1, r.exitCode);
		assertTrue(r.out.startsWith("Could not open input file (missing.html)"));
	}

	@Test
	public void javaVersionCheckerRefusesThisJavaUnlessTheCheckIsDisabled() throws Exception {
		ChildJava r = ChildJava.run(tmp.getRoot(), "scm.utilities.ScmJavaVersionChecker");
		assertEquals(1, r.exitCode);
		assertTrue(r.out.contains("this is unfortunately not acceptable"));
		assertTrue(r.out.contains("it should be version 1.4.2, 1.5.0, 1.6.0"));

		// The -D option must come before the class name, because ChildJava hands its arguments to
		// java in that order.
		r = ChildJava.run(tmp.getRoot(), "-Dscm.disableJavaVersionCheck=true", "scm.utilities.ScmJavaVersionChecker");
		assertEquals(0, r.exitCode);
		assertTrue(r.out.contains("the Java Version checker is disabled"));
	}
}
