/*
 * Reads a packages XML document with a non-validating, namespace-aware SAX parser that has
 * external entities and external DTD loading switched off; the input is either a named file or a
 * byte array spooled to a temporary file. The instance is its own content and error handler. Each
 * Package start tag records a name and opens a new item list. Each package item element is built
 * as a detached DOM element and turned into a PackageItem_d at its end tag. Each Package end tag
 * wraps the list in a PackageDefn_d, and results accumulate across parse calls because only the
 * element stack is cleared.
 */
package scm.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import scm.transport.PackageDefn_d;
import scm.transport.PackageItem_d;

public class PackageXMLReader extends DefaultHandler
{

    private File sourceFile = null;
    /**
     * Holds at most the outermost element that is neither Packages nor Package. Nested elements
     * are appended to it as children rather than pushed, and it is popped at a matching package
     * item end tag.
     */
    private Stack elementStack = null;

    /**
     * Used only as a factory for elements; the elements it creates are never attached to this
     * document.
     */
    private DocumentImpl document = null;

    private String currentPackageName = null;
    /**
     * Replaced at each Package start tag and handed to that package's PackageDefn_d at its end
     * tag, so each definition owns its own list.
     */
    private Vector currentPackageItems = null;

    private Vector packageNames = new Vector();
    private Vector packageDefns = new Vector();


    // enclosure tags -- names
    private String packagesTag = "Packages";
    /**
     * Both tag names are compared against the element's local name without regard to case; the
     * name attribute lookup is an exact match.
     */
    private String packageTag = "Package";
    private String nameAttribute = "name";


    public PackageXMLReader()
    {
        elementStack = new Stack();
        document = new DocumentImpl();
    } // ()

    public void parseFile(String fileName) throws Exception
    {
        sourceFile = new File(fileName);
        parseSource();
    } // parseFile()

    public void parseArray(byte[] data) throws Exception
    {
        File tempFile = null;
        try
        {
            // The temporary file gives parseSource a real path to turn into a file URL.
            tempFile = File.createTempFile("parser", "xml");
            FileOutputStream fos = new FileOutputStream(tempFile);

            fos.write(data);
            fos.close();

            sourceFile = tempFile;
            parseSource();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            try
            {
                // If createTempFile failed, tempFile is null and this line throws; the empty catch
                // swallows that, so the original exception still propagates. A file that cannot be
                // deleted now is removed when the JVM exits.
                if (!tempFile.delete()) tempFile.deleteOnExit();
            }
            catch (Exception e)
            {
            }
        }
    } // parseArray

    private void parseSource()
    {

        // Clearing the stack stops a half-built element left by an earlier failed parse from
        // absorbing this parse's elements as children.
        elementStack.clear();

        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser supply localName, which every tag comparison in the
        // callbacks relies on.
        factory.setNamespaceAware(true);
        factory.setValidating(false);
        try
        {
            SAXParser parser = factory.newSAXParser();
            XMLReader xr = parser.getXMLReader();
            // keep external entities and DTDs out of the parse
            disableFeature(xr, "http://xml.org/sax/features/external-general-entities");
            disableFeature(xr, "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(xr, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            xr.setContentHandler(this);
            xr.setErrorHandler(this);  // same instance handles errors as callbacks

            // SAX parses from a system ID, so the absolute path is first converted to a file: URL.
            xr.parse(toFileUrl(sourceFile.getAbsolutePath()));
        }
        catch (Exception e)
        {
            // Configuration and parse failures, including the SAXExceptions thrown by error and
            // fatalError, leave as an unchecked RuntimeException with the original as its cause.
            throw new RuntimeException(e.getMessage(), e);
        }
    } // parseSource()

    /**
     * Ignores parsers that reject the feature name or value, so parsing still proceeds without
     * that setting.
     */
    private static void disableFeature(XMLReader xr, String feature)
    {
        try
        {
            xr.setFeature(feature, false);
        }
        catch (SAXException e)
        {
            // feature not supported by this parser
        }
    } // disableFeature()

    /**
     * Produces text such as URI=file:/tmp/a.xml Line=4: message; a missing system ID prints as
     * null.
     */
    private String formatParseError(SAXParseException e)
    {
        String uri = e.getSystemId();
        if (uri == null) uri = "null";
        return ("URI=" + uri
                + " Line=" + e.getLineNumber()
                + ": " + e.getMessage());
    } // formatParseError()

    // ===== Error Handler Interface ============================================
    public void warning(SAXParseException e)
            throws SAXException
    {
        System.out.println("Warning: " + formatParseError(e));
    } // warning()

    /**
     * Throwing here ends the parse on recoverable errors as well, whereas warnings are only
     * printed and parsing continues.
     */
    public void error(SAXParseException e)
            throws SAXException
    {
        String errormessage = "Error: " + formatParseError(e);
        throw new SAXException(errormessage);
    } // error()

    public void fatalError(SAXParseException e)
            throws SAXException
    {
        String errormessage = "Fatal Error: " + formatParseError(e);
        throw (new SAXException(errormessage));
    } // fatalError()

    // ===== Content Handler Interface ==========================================

    public void startDocument()
            throws SAXException
    {
    } // startDocument

    public void endDocument()
            throws SAXException
    {
    } // endDocument()


    public void startElement(String namespaceURI,
                             String localName,
                             String qName,
                             Attributes attributes)
            throws SAXException
    {

        // The Packages wrapper carries no data and never touches the element stack.
        if (localName.compareToIgnoreCase(packagesTag) == 0) return;

        if (localName.compareToIgnoreCase(packageTag) == 0)
        {
            // The name is null when the attribute is absent, and that null is still added to
            // packageNames.
            currentPackageName = attributes.getValue(nameAttribute);
            packageNames.add(currentPackageName);

            currentPackageItems = new Vector();


            return;
        }

        Element e = document.createElement(localName);

        // Only an element that meets an empty stack is pushed. For example, in
        // <PackageItem><Note/></PackageItem> the PackageItem is pushed, while Note becomes its
        // child and is never pushed.
        if (elementStack.size() > 0 && elementStack.peek() != null)
        {
            ((Element) elementStack.peek()).appendChild(e);
        }
        else
        {
            elementStack.push(e);
        }

        for (int x = 0; x < attributes.getLength(); ++x)
        {
            // Attributes are stored by local name, so a prefixed attribute loses its prefix.
            e.setAttribute(attributes.getLocalName(x), attributes.getValue(x));
        }

    } // startElement()


    public void endElement(String namespaceURI,
                           String localName,
                           String qName)
            throws SAXException
    {

        if (localName.compareToIgnoreCase(packagesTag) == 0) return;

        if (localName.compareToIgnoreCase(packageTag) == 0)
        {
            // The definition takes this list object itself; the next Package start allocates a
            // fresh list instead of clearing this one.
            PackageDefn_d defn = new PackageDefn_d(currentPackageName, currentPackageItems);
            packageDefns.add(defn);
            return;
        }

        if (elementStack.size() == 0) return;

        // The end-tag test is case-sensitive, and the popped element's tag is then rechecked
        // without regard to case. End tags of nested children fall through without popping, so the
        // stack stays on the outermost item.
        if (localName.equals(PackageItem_d.XML_PACKAGE_ITEM))
        {
            Element e = (Element) elementStack.pop();
            if (e == null) return;
            if (e.getTagName().compareToIgnoreCase(PackageItem_d.XML_PACKAGE_ITEM) == 0)
            {
                addPackageItem(e);
                return;
            }
        }

    } // endElement()

    private String getAttributeValue(NamedNodeMap nnm, String attrName)
    {
        // A missing attribute yields an empty string, so it reaches PackageItem_d as "" rather
        // than null.
        String retVal = "";

        Node node = nnm.getNamedItem(attrName);
        if (node != null)
        {
            retVal = node.getNodeValue();
        }

        return retVal;
    } // getAttributeValue

    private void addPackageItem(Element e)
    {
        if (e.getNodeType() != Node.ELEMENT_NODE) return;

        NamedNodeMap nnm = e.getAttributes();

        String projectName = getAttributeValue(nnm, PackageItem_d.XML_PROJECT);
        String genericName = getAttributeValue(nnm, PackageItem_d.XML_GENERIC);
        String componentName = getAttributeValue(nnm, PackageItem_d.XML_COMPONENT);
        String type = getAttributeValue(nnm, PackageItem_d.XML_TYPE);
        String extractDir = getAttributeValue(nnm, PackageItem_d.XML_EXTRACT_DIR);

        // form into vector
        Vector pacItemVec = new Vector();
        // This is the positional order handed to PackageItem_d: project, generic, type, component,
        // extract dir. Type comes before component here, although it is read after component
        // above.
        pacItemVec.add(projectName);
        pacItemVec.add(genericName);
        pacItemVec.add(type);
        pacItemVec.add(componentName);
        pacItemVec.add(extractDir);

        PackageItem_d pacItem = new PackageItem_d(pacItemVec);
        // currentPackageItems exists only after a Package start tag, so items must be nested
        // inside a Package element.
        currentPackageItems.add(pacItem);

    } // addPackageItem

    public Vector getPackageNames()
    {
        // Returns the field itself, not a copy, so later parses on this instance append to the
        // same vector.
        return (packageNames);

    } // getPackageNames()

    public Vector getPackages()
    {
        // Holds one PackageDefn_d per Package end tag, in document order.
        return (packageDefns);

    } // getPackages()

    /**
     * On Windows, C:\dir\a.xml becomes C:/dir/a.xml, then gains a leading slash and is returned as
     * file:/C:/dir/a.xml. On Unix, /tmp/a.xml already starts with a slash and becomes
     * file:/tmp/a.xml.
     */
    private static String toFileUrl(String file)
    {
        // handle platform dependent strings

        file = new File(file).getAbsolutePath();

        String tmp = file;

        if (File.separatorChar != '/')
        {
            tmp = tmp.replace(File.separatorChar, '/');
        }

        // prefix with file
        if (!tmp.startsWith("/"))
        {
            tmp = "/" + tmp;
        }

        return "file:" + tmp;
    }
}
