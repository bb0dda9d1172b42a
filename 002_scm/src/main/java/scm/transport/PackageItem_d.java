package scm.transport;

import java.io.File;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

import scm.interfaces.User_int;
import scm.utilities.ScmCompManager;
import scm.utilities.ScmXMLSerializableI;

/**
 * Container class for the descripiton of a single item within a package description
 * however this has no link to Releases or Files, but defines the release string and
 * location on client.
 *
 */
public class PackageItem_d implements ScmXMLSerializableI {
    public String    project = null;
    public String    generic = null;
    public String    component = null;
    public String    type = null;
    public String    extractToDir = null;
    public static String ITEM_TYPE_DIR = "directory";
    public static String ITEM_TYPE_PHASE = "IR phase";
    public static String ITEM_TYPE_RELEASE = "release";
    public static String ROOT_ELEMENT = "Package";
    public static String XML_PACKAGE_ITEM = "package_item";
    public static String XML_PROJECT = "project";
    public static String XML_GENERIC = "generic";
    public static String XML_COMPONENT = "release_item";
    public static String XML_TYPE = "type";
    public static String XML_EXTRACT_DIR = "extract_dir";

    /**
     * Creates a package item from project, generic, type, component and
     * extract directory, converting path separators to the local platform.
     */
    public PackageItem_d(Vector pArgs) {
        super();

        if (pArgs != null) {
            String aFileSeparator = File.separator;

            // pArgs must hold at least five strings in this order: project, generic, type,
            // component, extract directory. Type comes before component. A shorter vector throws.
            project = (String)pArgs.elementAt(0);
            generic = (String)pArgs.elementAt(1);
            type = (String)pArgs.elementAt(2);
            component = (String)pArgs.elementAt(3);
            // Only directory items have their component path converted; other types keep the
            // component unchanged. For example, on a "/" platform "src\lib" becomes "src/lib".
            if (type.equals(ITEM_TYPE_DIR)) {
                if (aFileSeparator.equals("/")) {
                    component = component.replace('\\', '/');
                } else {
                    component = component.replace('/', '\\');
                }
            }
            extractToDir = (String)pArgs.elementAt(4);
            // The extract directory is always converted to the local separator, whatever the item
            // type.
            if (aFileSeparator.equals("/")) {
                extractToDir = extractToDir.replace('\\', '/');
            } else {
                extractToDir = extractToDir.replace('/', '\\');
            }
        } else {
            // A null argument vector yields empty strings rather than nulls, so writeAsXML still
            // has a value for every attribute.
            project = "";
            generic = "";
            type = "";
            component = "";
            extractToDir = "";
        }
        return;
    }

    /**
     * Write the aPackage in XML format
     *
     * @param   pDocument   Document holding the XML tree
     * @param   pNode       Parent node for the items
     */
    public void writeAsXML(DocumentImpl pDocument, Element pNode) {
        // Attribute names come from the XML_ constants, so the component is written under
        // "release_item", not "component".
        Element         aPackage      =  pDocument.createElement(XML_PACKAGE_ITEM);
        aPackage.setAttribute(XML_PROJECT, project);
        aPackage.setAttribute(XML_GENERIC, generic);
        aPackage.setAttribute(XML_COMPONENT, component);
        aPackage.setAttribute(XML_TYPE, type);
        aPackage.setAttribute(XML_EXTRACT_DIR, extractToDir);
        pNode.appendChild(aPackage);
        return;
    }

    /**
     * Returns the root element used in XML
     *
     * @return  Name of root element
     */
    public String getRootElement() { return ROOT_ELEMENT; }

    /**
     * Write the package xml through the user's package interface after an
     * update to it has been made.
     */
    public void writeXML(byte[] pXML) {
        try {
            // As in PackageDefn_d, any failure here is discarded without a signal to the caller.
            User_int user = (User_int)(ScmCompManager.locate(ScmCompManager.keyUser));
            user.getScmPackage().writePackageXML(pXML);
        } catch (Exception ee) {
        }
    }
}
