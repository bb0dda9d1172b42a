package scm.util;

import scm.utilities.XMLWriter;

/**
 * XML helpers for the CR filter classes; hands on to XMLWriter.
 */
public class XmlUtil {

	/**
	 * @param s text to write as XML element text
	 * @return the text with &amp; &lt; &gt; &apos; &quot; escaped, or "" for null
	 */
	public static String escape(String s) {
		if (s == null) {
			return "";
		}
		return XMLWriter.xmlSanitize(s);
	}
}
