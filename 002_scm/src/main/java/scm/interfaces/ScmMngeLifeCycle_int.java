package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Remote life cycle service, returned by User_int.getScmMngeLifeCycle.
 */
public interface ScmMngeLifeCycle_int extends Remote
{
	/**
	 * @param lifeCycleName String naming the life cycle
	 * @return Vector of the names (String) of the life cycle's phases; the
	 * client may change the returned Vector
	 */
	public Vector getLifeCyclePhases(String lifeCycleName)
	throws RemoteException;

	/**
	 * @param projectName String containing the project's name
	 * @return byte[] the XML definition of the project's life cycle
	 * (workflow), as read by ProjectXMLReader, or null if it has none
	 */
	public byte[] retrieveProjectXML(String projectName)
	throws RemoteException;
}
