/*
 * SAX handler that turns a stream of CRAttribute elements into a Vector of CRAttribute_d objects.
 * Name, Description, Mandatory, Editable and Attr_Value may give their value either in a value
 * attribute, read in startElement, or as text content, read in endElement. When both are present,
 * the text wins. All character data collects in one shared buffer that endElement clears.
 */
package scm.transport;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * CRAttributeXMLParseHandler
 * Processes XML defining a flattened set of Change Request objects containing only attribute-related data
 *
 */
	  
class CRAttributeXMLParseHandler extends DefaultHandler 
{
	StringBuffer text = new StringBuffer();

	CRAttribute_d current;
	Vector attributes = new Vector();
	/**
	 * Created at each Values start tag and handed to the current attribute at its end tag; an
	 * Attr_Value outside a Values element hits a null vector.
	 */
	Vector currentValues;

	public Vector getAttributes() { return attributes; }

	public void startElement(String namespaceURI, String localName, String fullName, Attributes attributeMap)
	throws SAXException 
	{
		String value;

		// The field elements below assume an enclosing CRAttribute has already set current;
		// otherwise they throw NullPointerException.
		if( fullName.equals("CRAttribute" ) )
			current = new CRAttribute_d();
		else if( fullName.equals("Name") ) {
			value = attributeMap.getValue("value");
			if( value != null )
				current.name = value;
		}
		else if( fullName.equals("Description") ) {
			value = attributeMap.getValue("value");
			if( value != null )
				current.desc = value;
		}
		else if( fullName.equals("Mandatory") ){
			// The check ignores case, so value="TRUE" gives true, but a missing attribute or a
			// value such as "yes" gives false.
			if( "true".equalsIgnoreCase(attributeMap.getValue("value")) )
				current.mandatory = true;
			else
				current.mandatory = false;
		}
		else if( fullName.equals("Editable") ) {
			if( "true".equalsIgnoreCase(attributeMap.getValue("value")) )
				current.editable = true;
			else
				current.editable = false;
		}
		else if(fullName.equals("Attr_Value") ) {
			value = attributeMap.getValue("value");
			if( value != null )
				currentValues.add(value);
		} 
		else if(fullName.equals("Values") ) {
			currentValues = new Vector();
		}
	}

	public void characters(char[] ch, int start, int length)
	throws SAXException 
	{
		String theString = new String(ch, start, length);
		text.append(theString);
	}

	public void endElement(String namespaceURI, String localName, String fullName)
	throws SAXException 
	{
		// Values and CRAttribute return before the buffer is cleared, as does whitespace-only
		// text, so leftover whitespace carries into the next element's text, where trim removes
		// it.
		if(fullName.equals("Values"))
		{
			current.values = currentValues;
			currentValues = null;
			return;
		}
		
		else if(fullName.equals("CRAttribute"))
		{
			attributes.add(current);
			current = null;
			return;
		}
		else if(text.toString().trim().length() == 0)
		{
			// no text content
			return;
		}
		else if(fullName.equals("Name")) 
		{
			// Reached only when the trimmed text is non-empty, so a value attribute read at the
			// start tag survives an element with no text.
			current.name= text.toString().trim();
		} 
		else if(fullName.equals("Description")) 
		{
			current.desc = text.toString().trim();
		}
		else if(fullName.equals("Mandatory")) 
		{
			if( text.toString().trim().toLowerCase().equals("true") )
				current.mandatory = true;
			else
				current.mandatory = false;
		}
		else if(fullName.equals("Editable")) 
		{
			if( text.toString().trim().toLowerCase().equals("true") )
				current.editable = true;
			else
				current.editable = false;
		}
		else if(fullName.equals("Attr_Value")) 
		{
			currentValues.add((text.toString().trim()));
		}
		// empty the text buffer.
		text.setLength(0);
	}
}
