package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote package store, returned by User_int.getScmPackage. Packages travel
 * as the XML document read by PackageXMLReader and written by Packages_d.
 */
public interface ScmPackage_int extends Remote
{
	/**
	 * @return boolean true if packages have been stored
	 */
	public boolean doesPackageExist()
	throws RemoteException;

	/**
	 * @return byte[] the stored packages as XML, or null
	 */
	public byte[] retrievePackageXML()
	throws RemoteException;

	/**
	 * Stores the packages.
	 * @param xml byte[] the packages as XML
	 */
	public void writePackageXML(byte[] xml)
	throws RemoteException;

	/**
	 * Writes a line to the server's log of package extractions.
	 * @param logText String containing the text to log
	 */
	public void logAction(String logText)
	throws RemoteException;
}
