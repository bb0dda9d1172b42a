package scm.transport;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

import scm.interfaces.ScmPackage_int;
import scm.interfaces.User_int;
import scm.utilities.ScmCompManager;
import scm.utilities.ScmXMLSerializableI;

/**
 * Container class for the collection of packages.
 *
 */
public class Packages_d implements ScmXMLSerializableI {
    public String		cPackageName = null;
    /**
     * The vector constructor leaves this null when given null. addPackage, deletePackage, the
     * lookups and writeAsXML expect it to be non-null; only renamePackage tolerates null.
     */
    public Vector		cPackages = null;
    public Packages_d	cMe = this;
    public static String ROOT_ELEMENT = "Packages";
    public static String XML_PACKAGE = "Package";

    /**
     * Creates an empty collection of packages.
     */
    public Packages_d() {
        super();
        cPackages = new Vector();
        return;
    }

    /**
     * Creates a collection holding a copy of the supplied packages.
     */
    public Packages_d(Vector pPackages) {
        super();
        if (pPackages != null) {
            // This is a shallow copy. The list is independent of the caller's, but the
            // PackageDefn_d objects are shared.
            cPackages = (Vector)pPackages.clone();
        }
        return;
    }

    /**
     * Replace an existing packageDefn with current metadata for this package
     * Add a new packageDefn into the list of packages.
     *
     * @param   pNewPackageDefn     PackageDefn to add to system
     */
    public void addPackage(PackageDefn_d pNewPackageDefn) {
        // Replacement is by name. The first package with the same name is removed and the new one
        // goes to the end, so a replaced package moves to the end of the list.
        for (int i = 0; i < cPackages.size(); i++) {
            PackageDefn_d	aPackageDefn = (PackageDefn_d)cPackages.get(i);
            if (aPackageDefn.getPackageName().equals(pNewPackageDefn.getPackageName())) {
                cPackages.removeElementAt(i);
                break;
            }
        }
        cPackages.add(pNewPackageDefn);
        return;
    }

    /**
     * Delete a package from the collection
     *
     * @param   pPackageName    Name of package to delete
     */
    public void deletePackage(String pPackageName) {
        for (int i = 0; i < cPackages.size(); i++) {
            PackageDefn_d	aPackageDefn = (PackageDefn_d)cPackages.get(i);
            // Names are compared with equals, so matching is case sensitive and a null stored name
            // throws.
            if (aPackageDefn.getPackageName().equals(pPackageName)) {
                cPackages.removeElementAt(i);
            }
        }
        return;
    }

    /**
     * Change the name of a package
     *
     * @param   pPackageName    Current name of package
     * @param   pNewName        New name of package
     */
    public void renamePackage(String pPackageName, String pNewName) {
        // A missing or empty list makes this a no-op. Every package with the old name is renamed,
        // not just the first.
        if ((cPackages == null) || (cPackages.size() == 0)) return;
        for (int i = 0; i < cPackages.size(); i++) {
            PackageDefn_d	aPackageDefn = (PackageDefn_d)cPackages.get(i);
            if (aPackageDefn.getPackageName().equals(pPackageName)) {
                aPackageDefn.renamePackage(pNewName);
            }
        }
        return;
    }

    /**
     * Return a reference to a vector of items within a PackageDefn
     *
     * @return  Vector of PackageItem_d containing list of items in named PackageDefn
     */
    public Vector getPackageItems(String pPackageName) {
        // Returns the package's own item vector, not a copy, so changes through it alter the
        // stored package. Null means no package has that name.
        for (int i = 0; i < cPackages.size(); i++) {
            PackageDefn_d	aPackageDefn = (PackageDefn_d)cPackages.get(i);
            if (aPackageDefn.getPackageName().equals(pPackageName)) {
                return aPackageDefn.getItems();
            }
        }
        return null;
    }

    /**
     * Determine if a package of a given name already exists
     *
     * @param   pPackageName    Name to check against currently existing packages
     * @return  true if package of that name already exists
     */
    public boolean packageDefExists(String pPackageName) {
        boolean		aFoundIt = false;
        for (int i = 0; i < cPackages.size(); i++) {
            PackageDefn_d	aPackageDefn = (PackageDefn_d)cPackages.get(i);
            if (aPackageDefn.getPackageName().equals(pPackageName)) {
                aFoundIt = true;
                break;
            }
        }
        return aFoundIt;
    }

    /**
     * Write the packages in XML format
     *
     * @param   pDocument   Document holding the XML tree
     * @param   pNode       Parent node for this package
     */
    public void writeAsXML(DocumentImpl pDocument, Element pNode) {
        // Each package is appended directly under pNode in list order; no wrapping element is
        // created here.
        for (int i = 0; i < cPackages.size(); i++) {
            ((PackageDefn_d)cPackages.get(i)).writeAsXML(pDocument, pNode);
        }
        return;
    }

    /**
     * return the cPackages attribute of this object
     */
    public Vector getPackages() {
        return cPackages;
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
            User_int user = (User_int)(ScmCompManager.locate(ScmCompManager.keyUser));
            ScmPackage_int aPackages = user.getScmPackage();
            // A missing package interface is skipped rather than raising; other failures are
            // discarded.
            if (aPackages != null) {
                aPackages.writePackageXML(pXML);
            }
        } catch (Exception ee) {
        }
    }

}
