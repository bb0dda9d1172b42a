/*
 * Escapes every '<' in text as '&lt;' (adjustTags) and, separately, deletes each '<!--' … '-->'
 * span (stripComments); the two methods share no state.
 */
package scm.utilities;

/**
 * Escapes HTML tag openers and strips HTML comments
 *
 */
public class ScmHTMLTagAdjust {

	static final int maxLineLength = 80;
	static final String lineSeparator = System.getProperty("line.separator");

	public static String adjustTags(String s) throws Exception {

		StringBuffer sb_s = new StringBuffer(s);
		String escaped = sb_s.toString();

		int start = 0;
		int open;
		String replacement;

		// No '<' survives: '&lt;' contains none, and start never passes the next unreplaced '<'.
		while (start < escaped.length()) {
			open = escaped.indexOf('<', start);
			if (open == -1)
				break;
			replacement = "&lt;";
			sb_s.replace(open, open + 1, replacement);
			escaped = sb_s.toString();
			start += 3;
			start++;
		}

		return escaped;
	}
	public static String stripComments(String s) throws Exception {

		StringBuffer sb_s = new StringBuffer(s);

		int open, close;

		while (true) {
			open = sb_s.indexOf("<!--");
			if (open == -1)
				break;
			close = sb_s.indexOf("-->", open);
			// An unclosed '<!--' and everything after it are kept as they are.
			if (close == -1)
				break;

			sb_s.delete(open, close + 3);
		}

		return sb_s.toString();
	}
}
