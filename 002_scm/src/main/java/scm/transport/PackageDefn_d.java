package scm.transport;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

import scm.interfaces.User_int;
import scm.utilities.ScmCompManager;
import scm.utilities.ScmXMLSerializableI;

/**
 * Container class for the definition of a single package.
 *
 */
public class PackageDefn_d implements ScmXMLSerializableI {
    public String     cPackageName = null;
    public Vector     cPackageItems = new Vector();
    public static String ROOT_ELEMENT = "Packages";
    public static String XML_PACKAGE = "Package";

    /**
     * Creates a package definition holding a copy of the supplied items.
     */
    public PackageDefn_d(String pPackageName, Vector pPackageItems) {
        cPackageName = pPackageName;
        // The vector is cloned shallowly. Later adds or removes on the caller's vector do not
        // reach this package, but the item objects are shared. A null vector throws here.
        cPackageItems = (Vector)pPackageItems.clone();
        return;
    }

    /**
     * Write the aPackage Defn in XML format
     *
     * @param   pDocument   Document holding the XML tree
     * @param   pNode       Parent node for this aPackage
     */
    public void writeAsXML(DocumentImpl pDocument, Element pNode) {
        Element         aPackage      =  pDocument.createElement(XML_PACKAGE);
        // The name becomes the "name" attribute. Items are appended as children in vector order,
        // and the package is attached to the parent only after all its items are built.
        aPackage.setAttribute("name", cPackageName);
        for (int i = 0; i < cPackageItems.size(); i++) {
            ((PackageItem_d)cPackageItems.get(i)).writeAsXML(pDocument, aPackage);
        }
        pNode.appendChild(aPackage);
        return;
    }

    /**
     * Returns the name of this package
     *
     * @return  name of the package
     */
    public String getPackageName() { return cPackageName; }

    /**
     * Returns the list of items for this package
     *
     * @return  Vector of items
     */
    public Vector getItems() { return cPackageItems; }

    /**
     * Returns the root element used in XML
     *
     * @return  Name of root element
     */
    public String getRootElement() { return ROOT_ELEMENT; }

    /**
     * Rename this package definition
     *
     * @param   pNewName    The new name of the package
     */
    public void renamePackage(String pNewName) { cPackageName = pNewName; }

    /**
     * Write the package xml through the user's package interface after an
     * update to it has been made.
     */
    public void writeXML(byte[] pXML) {
        try {
            // Any failure locating the user component or writing the XML is discarded, so callers
            // get no sign that the write did not happen.
            User_int user = (User_int)(ScmCompManager.locate(ScmCompManager.keyUser));
            user.getScmPackage().writePackageXML(pXML);
        } catch (Exception ee) {
        }
    }
}
