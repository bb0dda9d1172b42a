package scm.transport;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/*
 *
 * Data Structure for Change Request Attributes
 * Attributes have a name, 
 * values vector contains name of each choice
 */

public class CRAttribute_d implements Serializable 
{
	/**
	 * Flags default to false and name and desc to "". values can be null.
	 */
	public boolean mandatory;
	public boolean editable = false;
	
	public String name = "";
	public String desc = "";
	public Vector values;


	public static String SELECT_A_VAL = "Select A Value";
	public static String IDENTIFIED_PHASE_ATTR = "Identified Phase";
	public static String IDENTIFIED_PHASE_DO_NOT_SHOW = "DO_NOT_SHOW";
	
	public CRAttribute_d()
	{
		name = "";
		desc = "";
		mandatory = false;
		editable = false;
		values = null;
	}
	
	public CRAttribute_d(boolean isMandatory, boolean isEditable, 
						 Vector aValues)
	{
		editable = isEditable;
		mandatory = isMandatory;
		values = aValues;
	}

	public CRAttribute_d(String aName, String aDesc, 
						 boolean isMandatory, boolean isEditable, 
						 Vector aValues)
	{
		editable = isEditable;
		name = aName;
		desc = aDesc;
		mandatory = isMandatory;
		values = aValues;
	}
	
	/**
	 * Compares the values of this attribute with the values of another
	 * attribute and returns the result.
	 * return negative if this attribute less than the other, positive if
	 * it is greater than the other, and zero if it is equal to the other.
	 * Only values are used in comparison.
	 * @param anAttr The attribute to compare with.
	 * @return negative if this attribute less than the other, positive if
	 * it is greater than the other, and zero if it is equal to the other.
	 */
	public int compareValues(CRAttribute_d anAttr)
	{
		// if both value vector are null, they are the same
		if ((values == null) && 
			(anAttr.values == null))
			return (0);
			
		// if either one is null and the other not, that is less than
		if ((values == null) &&
			(anAttr.values != null))
			return (-1);
		// Ordering: null values sort before any list, then the shorter list sorts first, then
		// elements are compared in order with String.compareTo. For example, ["a","b"] sorts
		// before ["a","c"]. Name and description are ignored, and every element must be a String.
		if ((values != null) &&
			(anAttr.values == null))
			return (1);
			
		// if vector sizes are different, the smaller one is less than
		if (values.size() < anAttr.values.size())
			return (-1);
		if (values.size() > anAttr.values.size())
			return (1);
			
		// if here, each value must be compared to find the result
		int result;
		for (int i1 = 0; i1 < values.size(); i1++)
		{
			result = ((String) values.elementAt(i1)).compareTo(
					(String) anAttr.values.elementAt(i1));
			if (result != 0)
				return (result);
		}
		
		// if here, everything must have been equal
		return (0);
	}
        
	public String toXMLString()
	{
		return this.toXMLString(0);
	}
	/**
	 * level sets the indent at four spaces per step, so level 2 prefixes 8 spaces. Every field is
	 * written as a value attribute, which is the form the parse handler reads.
	 */
	public String toXMLString(int level)
	{
		final String indentStr = "    ";
		final String newline = System.getProperty("line.separator");
		final StringBuffer sb = new StringBuffer();
		StringBuffer prefixStrBuf = new StringBuffer("");
                
		// Indent based on 'level', which is how many times (embedding level) this is 
		// included inside of other elements. 
		for( int i = 0; i < level; ++i )
			prefixStrBuf.append( indentStr );
			
		String prefixStr = prefixStrBuf.toString();
                
		sb.append( prefixStr + "<CRAttribute>" + newline );
                
		sb.append( prefixStr + indentStr + "<Name value=\"" + xmlSanitize( this.name ) + "\" />" + newline );
		sb.append( prefixStr + indentStr + "<Description value=\"" + xmlSanitize( this.desc ) + "\" />" + newline );
		sb.append( prefixStr + indentStr + "<Mandatory value=\"" + this.mandatory  + "\" />" + newline );
		sb.append( prefixStr + indentStr + "<Editable value=\"" + this.editable + "\" />" + newline );
		// Values is always written. An attribute whose values is null therefore parses back with
		// an empty Vector.
		sb.append( prefixStr + indentStr + "<Values>" + newline );              
		for(int i = 0; values != null && i < values.size(); ++i )
		{
			String val = (String) values.elementAt(i);
			sb.append(
				prefixStr + indentStr + indentStr + "<Attr_Value value=\"" + xmlSanitize( val ) + "\" />" + newline );
		}
		sb.append( prefixStr + indentStr + "</Values>" + newline );     
		sb.append( prefixStr + "</CRAttribute>" + newline );
		return sb.toString();           
	}
        
	public String xmlSanitize(String aStr)
	{
		char    escaped[] = { '&',        '<',    '>',    '\'',   '\"'    };
		String  replacements[]= { "&amp;",    "&lt;", "&gt;", "&apos;", "&quot;" };
                
		StringBuffer sb = new StringBuffer( aStr );     
                
		// Each special character becomes its entity. For example, "a<b" gives "a&lt;b".
		for( int i = 0; i < sb.length(); ++i )
		{
			for( int j = 0; j < escaped.length; ++j) 
			{
				if( sb.charAt(i) == escaped[j] )
				{
					sb.replace( i, (i+1), replacements[j] ); // Replace character
					// Skips past the inserted entity, so the '&' it starts is not escaped again.
					i += (replacements[j].length() -1);           // Adjust current index
					break;
				}
			}
		}
		return sb.toString();
        }

	/**
	 * Does the parsing of the XML from a byte array and builds a vector of CRAttributes
	 * @param xmlData the XML bytes
	 * @return the parsed attributes
	 * @throws Exception
	 */
	public static Vector parseXML(byte[] xmlData)
	   throws Exception
	{
		CRAttributeXMLParseHandler     contentHandler;
		SAXParser saxParser;
		InputSource nextChars;

		// Set up the XML parser
		try {
			// A new handler per call, so parses never share state.
			contentHandler = new CRAttributeXMLParseHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// no external entities or DTDs
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			saxParser = spf.newSAXParser();

		} catch (Exception e1) {
			// Both stages log the failure and rethrow it, so the caller still sees the original
			// exception.
			System.err.println("CRAttribute_d.parseXML: XML parser initialization failed");
			e1.printStackTrace();
			throw e1;
		}

		// Process the XML, populating the CRAttributes
		try 
		{
			ByteArrayInputStream bias = new ByteArrayInputStream(xmlData);
			nextChars = new InputSource(bias);
			saxParser.parse(nextChars, contentHandler);
		} catch (Exception e2) {
			System.err.println("CRAttribute_d.parseXML: XML parse error");
			e2.printStackTrace();
			throw e2;
		}
		// Get the parsed document out of the handler
		return contentHandler.getAttributes();
	}
}
