package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Remote record of a user within a project, returned by Project_int.getPUser.
 */
public interface PUser_int extends Remote
{
	/**
	 * @return Vector of the user's local root directories kept by the server,
	 * or null
	 */
	public Vector getCurntDir()
	throws RemoteException;
}
