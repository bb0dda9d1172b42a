/*
 * Turns a ScmXMLSerializableI object into indented UTF-8 XML bytes through a Xerces DOM. The
 * object names the root element and fills it before the root is attached to a new document. The
 * serialized bytes are then passed back to the object's writeXML and also returned.
 */
package scm.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;

public class ScmXMLSerializer {
	private static ScmXMLSerializer instance = null;
	
	public static ScmXMLSerializer getInstance() {
		if (instance == null) instance = new ScmXMLSerializer();
		return instance;
	}
	
	private ScmXMLSerializer() {};
	
	public byte[] writeXML(ScmXMLSerializableI xmlObj) throws IOException,Exception	{
		DocumentImpl xmlDoc = new DocumentImpl();
		
		Element e = xmlDoc.createElement(xmlObj.getRootElement());

		xmlObj.writeAsXML(xmlDoc, e);
		
		xmlDoc.appendChild(e);

		ByteArrayOutputStream buffer = null;
		
		try {
			buffer = new ByteArrayOutputStream();

			OutputFormat of = new OutputFormat(xmlDoc, "UTF-8", true);
			of.setOmitComments(false);
			of.setOmitDocumentType(false);
			of.setOmitXMLDeclaration(false);
			
			XMLSerializer xmls = new XMLSerializer(buffer, of);

			xmls.serialize(xmlDoc);
			buffer.close();
			
			byte[] rval = buffer.toByteArray();

			xmlObj.writeXML(rval);
			
			return rval;
		} catch (Exception error) {
			SCMLog.log("Failed to write xml file");
			throw new Exception("Failed to write XML information.");
		} finally {
			try {
				buffer.close();
			} catch (Exception ignore) { }
		}
	}
}
