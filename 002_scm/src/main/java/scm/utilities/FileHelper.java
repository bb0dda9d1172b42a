package scm.utilities;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Tells text files from binary ones and finds byte order marks.
 */
public class FileHelper {

	/** Number of leading bytes looked at to decide whether a file is binary. */
	private static final int SAMPLE_SIZE = 8192;

	/**
	 * A file is binary when its first bytes hold a NUL byte or more than one in ten
	 * control characters other than tab, line feed, form feed and carriage return.
	 * Empty files and files that start with a byte order mark are text.
	 * @param filePath file to look at
	 * @return true if the file is binary
	 * @exception IOException if the file can not be read
	 */
	public static boolean isBinary(String filePath) throws IOException {
		byte[] buf = new byte[SAMPLE_SIZE];
		int len = 0;
		FileInputStream fis = new FileInputStream(filePath);
		try {
			int n;
			// read may return fewer bytes than asked for, so reading goes on until the sample is
			// full or the file ends.
			while (len < buf.length && (n = fis.read(buf, len, buf.length - len)) != -1) {
				len += n;
			}
		} finally {
			fis.close();
		}
		if (len == 0) {
			return false;
		}
		byte[] sample = new byte[len];
		System.arraycopy(buf, 0, sample, 0, len);
		// A byte order mark makes the file text even though UTF-16 and UTF-32 text holds NUL
		// bytes.
		if (byteOrderMarkLength(sample) != -1) {
			return false;
		}
		int control = 0;
		for (int i = 0; i < len; i++) {
			int b = sample[i] & 0xFF;
			if (b == 0) {
				return true;
			}
			if (b < 0x20 && b != '\t' && b != '\n' && b != '\f' && b != '\r') {
				control++;
			}
		}
		// More than one control byte in ten means binary: 11 in 100 bytes is binary, 10 in 100 is
		// text.
		return control * 10 > len;
	}

	/**
	 * @param bytes bytes to look at
	 * @return the length of the byte order mark the bytes start with
	 * (UTF-8, UTF-32 or UTF-16), or -1 if they start with none
	 */
	public static int byteOrderMarkLength(byte[] bytes) {
		if (startsWith(bytes, new int[] {0xEF, 0xBB, 0xBF})) return 3;
		if (startsWith(bytes, new int[] {0x00, 0x00, 0xFE, 0xFF})) return 4;
		// UTF-32 LE must be tested before UTF-16 LE, since both start with FF FE and the shorter
		// test would report 2.
		if (startsWith(bytes, new int[] {0xFF, 0xFE, 0x00, 0x00})) return 4;
		if (startsWith(bytes, new int[] {0xFE, 0xFF})) return 2;
		if (startsWith(bytes, new int[] {0xFF, 0xFE})) return 2;
		return -1;
	}

	private static boolean startsWith(byte[] bytes, int[] mark) {
		if (bytes == null || bytes.length < mark.length) {
			return false;
		}
		for (int i = 0; i < mark.length; i++) {
			// Java bytes are signed, so the mask gives 0 to 255 to compare with the mark.
			if ((bytes[i] & 0xFF) != mark[i]) {
				return false;
			}
		}
		return true;
	}
}
