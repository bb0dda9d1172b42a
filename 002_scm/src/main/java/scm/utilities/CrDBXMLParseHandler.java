package scm.utilities;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * CrDBXMLParseHandler
 * Reads the CR dashboard XML that CRDashBoardMgmt.toXMLString writes back into its Vector:
 * [0] the hyperlink (default dashboard) name, [1] the showTabs value, then one Vector per
 * graph: tab name, Vector of component names, Vector of component colours, graph name.
 */
class CrDBXMLParseHandler extends DefaultHandler
{
	String hyperlink;
	String showTabs;
	Vector graphs = new Vector();
	Vector compNames;
	Vector compColors;

	public Vector getGraphList()
	{
		Vector list = new Vector();
		if( hyperlink == null && showTabs == null && graphs.size() == 0 )
			return list;
		list.add(hyperlink);
		list.add(showTabs);
		list.addAll(graphs);
		return list;
	}

	public void startElement(String namespaceURI, String localName, String fullName, Attributes attributeMap)
	throws SAXException
	{
		if( fullName.equals("hyperlink") )
			hyperlink = attributeMap.getValue("name");
		else if( fullName.equals("showTabs") )
			showTabs = attributeMap.getValue("name");
		else if( fullName.equals("Graph") ) {
			compNames = new Vector();
			compColors = new Vector();
			Vector graph = new Vector();
			graph.add(attributeMap.getValue("tabName"));
			graph.add(compNames);
			graph.add(compColors);
			graph.add(attributeMap.getValue("name"));
			graphs.add(graph);
		}
		else if( fullName.equals("component") ) {
			compNames.add(attributeMap.getValue("name"));
			compColors.add(attributeMap.getValue("value"));
		}
	}
}
