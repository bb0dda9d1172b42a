/*
 * Checks FileHelper.isBinary on small files written to a temporary folder, and byteOrderMarkLength
 * on byte arrays.
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Which files go to the server as binary, and the byte order marks Diff strips.
 */
public class FileHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void textFilesAreTextAndFilesWithNulOrManyControlBytesAreBinary() throws Exception {
		// Carriage return, tab and form feed count as text.
		assertFalse(FileHelper.isBinary(write("a.c", "int main() {\r\n\treturn 0;\f\n}\n".getBytes("US-ASCII"))));
		assertFalse(FileHelper.isBinary(write("empty.txt", new byte[0])));
		// These UTF-16 bytes hold NULs after the byte order mark, yet the file still counts as
		// text.
		assertFalse(FileHelper.isBinary(write("u16.txt", "text".getBytes("UTF-16"))));
		assertTrue(FileHelper.isBinary(write("a.o", new byte[] {'E', 'L', 'F', 0, 1, 2})));
		// No NUL here, but three of the ten bytes are control bytes.
		assertTrue(FileHelper.isBinary(write("a.bin", new byte[] {'a', 1, 2, 3, 'b', 'c', 'd', 'e', 'f', 'g'})));
	}

	@Test
	public void byteOrderMarkLengthIsFoundForEachUnicodeForm() throws Exception {
		assertEquals(3, FileHelper.byteOrderMarkLength(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, (byte) 0x78}));
		assertEquals(2, FileHelper.byteOrderMarkLength("\n".getBytes("UTF-16")));
		// These bytes also begin with FF FE, the UTF-16LE mark, so the four-byte UTF-32 mark has
		// to be matched first.
		assertEquals(4, FileHelper.byteOrderMarkLength(new byte[] {(byte) 0xFF, (byte) 0xFE, 0, 0, '\n', 0, 0, 0}));
		// The UTF-16LE encoder writes no mark; no mark, like an empty array, gives -1.
		assertEquals(-1, FileHelper.byteOrderMarkLength("\n".getBytes("UTF-16LE")));
		assertEquals(-1, FileHelper.byteOrderMarkLength(new byte[0]));
	}

	private String write(String name, byte[] content) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), content);
		return f.getAbsolutePath();
	}
}
