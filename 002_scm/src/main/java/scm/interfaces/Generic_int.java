package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import scm.transport.InterimRelease_d;

/**
 * Remote handle of one generic (line of development) of a project,
 * returned by Project_int.getGeneric.
 */
public interface Generic_int extends Remote
{
	/**
	 * @return Vector of the names (String) of the generics related to this
	 * one, this one included; the client may change the returned Vector
	 */
	public Vector<String> getRelativeGenerics()
	throws RemoteException;

	/**
	 * @return boolean true if files of this generic are checked out common
	 * (to all their generics) by default
	 */
	public boolean isCheckOutPreferenceCommon()
	throws RemoteException;

	/**
	 * @return Vector of Release_d, the releases made of this generic
	 */
	public Vector getReleases()
	throws RemoteException;

	/**
	 * @param releaseName String naming the release
	 * @param includeBase boolean true to include the files of the base release
	 * @return Vector of ReleaseFileDescriptor_d, the files of the release
	 */
	public Vector getReleaseFds(String releaseName, boolean includeBase)
	throws RemoteException;

	/**
	 * Finds the change requests an interim release up to a life cycle phase
	 * would hold.
	 * @param phaseName String naming the life cycle phase
	 * @return InterimRelease_d holding the qualifying change requests
	 */
	public InterimRelease_d retrieveCRsForInterimRelease(String phaseName)
	throws RemoteException;

	/**
	 * @param crIds Vector of change request ids (String)
	 * @param includeBase boolean true to include the files of the base release
	 * @return Vector of ReleaseFileDescriptor_d, the files of an interim
	 * release made of those change requests
	 */
	public Vector getInterimReleaseFDs(Vector crIds, boolean includeBase)
	throws RemoteException;
}
