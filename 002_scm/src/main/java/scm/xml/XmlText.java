package scm.xml;

import scm.utilities.XMLWriter;

/**
 * Escapes and unescapes XML element text; hands on to XMLWriter.
 */
public class XmlText {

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

	/**
	 * @param s text holding entity references
	 * @return the text with the references decoded
	 */
	public static String unescape(String s) {
		return XMLWriter.reverseSanitization(s);
	}
}
