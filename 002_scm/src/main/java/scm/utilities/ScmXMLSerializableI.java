/*
 * Lets an object name its XML root, fill it, and receive the bytes.
 */
package scm.utilities;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

public interface ScmXMLSerializableI {
	public void writeAsXML(DocumentImpl doc, Element rootElement);
	public String getRootElement();
	public void writeXML(byte[] xmlString);
}
