/*
 * Converts the settings of a change-request dashboard between a nested Vector and XML text.
 * toXMLString expects element 0 to be the default dashboard name, element 1 the showTabs value and
 * each later element a Vector of tab name, component names, component colours and graph name.
 * readFromString parses the XML with SAX into a CrDBXMLParseHandler and returns the Vector that
 * the handler's getGraphList builds.
 */
package scm.utilities;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**  Converts a Vector of CR dashboard graph settings to an XML string and back
*/

public class CRDashBoardMgmt {
    public static String toXMLString( Vector thisVector) {

        String XMLString = null;

        StringBuffer buf = new StringBuffer();
        buf.append("<CRDashboard>");
        // A null or empty Vector still gives a complete document: "<CRDashboard>" followed by
        // "\n</CRDashboard>".
        if(thisVector != null && thisVector.size() > 0){
            String defaultDashboardName = (String) thisVector.get(0);
            String showTabs = (String) thisVector.get(1);
            buf.append("\n\t<hyperlink name=\"" + 
                    XMLWriter.xmlSanitize( defaultDashboardName ) + "\"/>");
            buf.append("\n\t<showTabs name=\"" + 
                    XMLWriter.xmlSanitize( showTabs ) + "\"/>");
            // Starts at 2 because elements 0 and 1 hold the dashboard name and the showTabs value.
            for(int i=2;i<thisVector.size();i++) {
                Vector eachGraph = (Vector) thisVector.get(i);
                String tabName = (String) eachGraph.get(0);
                Vector compNames = (Vector) eachGraph.get(1);
                Vector compColors = (Vector) eachGraph.get(2);
                String graphName = (String) eachGraph.get(3);
                buf.append("\n\t<Graph name=\"" + 
                        XMLWriter.xmlSanitize( graphName ) + "\" tabName=\"" +
                        XMLWriter.xmlSanitize( tabName )  + "\">");
                if (compNames != null && compNames.size() > 0){
                    for(int j=0;j < compNames.size(); j++) {
                        String compName = (compNames.get(j)).toString();
                        // Colours are read by the same index as names, so compColors must have at
                        // least as many entries as compNames.
                        String compColor = (compColors.get(j)).toString();
                        buf.append("\n\t\t<component name=\"" +
                                XMLWriter.xmlSanitize( compName ) + "\" value=\"" +
                                XMLWriter.xmlSanitize( compColor ) + "\"/>");
                    }
                }
                buf.append("\n\t</Graph>\n");
            }
        }
        buf.append("\n</CRDashboard>");
        XMLString = buf.toString();
        return XMLString;
    }


    public static Vector readFromString( String xmlString ) throws Exception {
        //      Parse the XML string
        Vector v = null;

        // Null or empty input skips parsing and returns null.
        if( xmlString != null && xmlString.length() != 0) {
            byte[] xmlBytes = xmlString.getBytes("UTF-8");
            CrDBXMLParseHandler xmlhandler = parseDashboard( xmlBytes );
            v = xmlhandler.getGraphList();
        }

        return v;
    }

    /**   This method makes an XML parser to convert the passed XML bytes into
     * a CrDBXMLParseHandler object.
     */
    private static CrDBXMLParseHandler parseDashboard( byte[] bytes ) throws Exception
    {
        SAXParserFactory factory;
        SAXParser saxparse;
        CrDBXMLParseHandler xmlhandler;

        // Create a SAX handler object and a parser
        try
        {
            xmlhandler = new CrDBXMLParseHandler();
            
            // External general and parameter entities are turned off before the parser is created,
            // so the parser does not load external content named in entity declarations.
            factory = SAXParserFactory.newInstance();
            // do not resolve external entities
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            saxparse = factory.newSAXParser();
            // The handler receives both the content events and the parse errors.
            saxparse.getXMLReader().setErrorHandler( xmlhandler );
        }
        catch( Exception ex )
        {
            System.err.println( "parseXML_CRDashboard: XML parser initialization failed" );
            ex.printStackTrace();
            // Every failure is printed with its stack trace and then rethrown, so the caller still
            // gets the exception.
            throw ex;
        }

        // Parse the XML bytes and store the results in xmlhandler

        try
        {
            ByteArrayInputStream byteInput = new ByteArrayInputStream (bytes);
            saxparse.parse( new InputSource( byteInput ), xmlhandler );
        }
        catch( SAXException se )
        {
            System.err.println( "parseXML_CRDashboard: XML parse error: " + se.getMessage() );
            se.printStackTrace();
            throw se;
        }
        catch( Exception ex )
        {
            System.err.println( "parseXML_CRDashboard: XML parse error" );
            ex.printStackTrace();
            throw ex;
        }
        return xmlhandler;
    }


}
