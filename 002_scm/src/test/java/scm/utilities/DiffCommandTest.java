/*
 * Runs Diff's main on two small ASCII files in a child JVM, checking its listing, its -v output
 * and its error messages, then builds the edit vectors in this process and applies them to a
 * UTF-16 file with Diff.ed.
 */
package scm.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Diff command, and the edit scripts it makes applied back to the old file.
 */
public class DiffCommandTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void diffCommandPrintsDeletedAndInsertedLines() throws Exception {
		write("old.txt", "alpha\nbeta\ngamma\ndelta\n");
		write("new.txt", "alpha\nBETA\ngamma\ndelta\nepsilon\n");
		ChildJava r = ChildJava.run(tmp.getRoot(), "scm.utilities.Diff", "old.txt", "new.txt");
		assertEquals(0, r.exitCode);
		assertEquals("Deletes\n=======\n  1Dbeta\n\nInserts\n=======\n  1IBETA\n  4Iepsilon\n", r.out);
	}

	@Test
	public void verboseDiffRebuildsTheNewFileFromTheOldOne() throws Exception {
		write("old.txt", "a\nb\nc\nd\ne\n");
		write("new.txt", "a\nx\ne\nf\n");
		ChildJava r = ChildJava.run(tmp.getRoot(), "scm.utilities.Diff", "-v", "old.txt", "new.txt");
		assertEquals(0, r.exitCode);
		// With -v the output is the old file patched with the edits found, which must equal
		// new.txt.
		assertEquals("a\nx\ne\nf\n", r.out);
	}

	@Test
	public void diffCommandRefusesWrongArgumentsAndMissingFiles() throws Exception {
		write("old.txt", "a\n");
		ChildJava r = ChildJava.run(tmp.getRoot(), "scm.utilities.Diff", "old.txt");
		assertEquals("Usage error: Diff [-v] [-cs charSet] fileName1 fileName2\n", r.out);
		r = ChildJava.run(tmp.getRoot(), "scm.utilities.Diff", "old.txt", "gone.txt");
		assertTrue(r.out.startsWith("Exception caught: File <gone.txt> not found"));
	}

	@Test
	public void utf16FileIsPatchedWithOneByteOrderMark() throws Exception {
		String nl = System.getProperty("line.separator");
		byte[] oldBytes = ("one" + nl + "two" + nl + "three" + nl).getBytes("UTF-16");
		// Both arrays start with the byte order mark Java's UTF-16 encoder writes, so the patched
		// file matching newBytes exactly means the mark appears once, not once per side.
		byte[] newBytes = ("one" + nl + "2" + nl + "three" + nl + "four" + nl).getBytes("UTF-16");
		File oldFile = tmp.newFile("old16.txt");
		Files.write(oldFile.toPath(), oldBytes);

		Vector deletes = new Vector();
		Vector inserts = new Vector();
		new Diff(oldBytes, newBytes, "UTF-16", deletes, inserts);
		File patched = Diff.ed(oldFile, "UTF-16", deletes, inserts);
		assertArrayEquals(newBytes, Files.readAllBytes(patched.toPath()));
	}

	private void write(String name, String text) throws Exception {
		Files.write(tmp.newFile(name).toPath(), text.getBytes(StandardCharsets.US_ASCII));
	}
}
