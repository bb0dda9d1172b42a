package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import scm.transport.Chit_d;
import scm.transport.Pref_d;

/**
 * Remote session of a logged in user, returned by Scmd_int.login. It hands
 * out the user's projects and the change request, life cycle, package and
 * report services.
 */
public interface User_int extends Remote
{
	/**
	 * @return String the id of the logged in user
	 */
	public String getUserId()
	throws RemoteException;

	/**
	 * Ends this session on the server.
	 */
	public void logoff()
	throws RemoteException;

	/**
	 * Writes a failure seen by the client into the server's log.
	 * @param message String describing what failed
	 * @param e Exception that was caught
	 */
	public void log(String message, Exception e)
	throws RemoteException;

	/**
	 * @return Vector of the names (String) of the projects the user belongs to
	 */
	public Vector<String> getProjects()
	throws RemoteException;

	/**
	 * Opens one of the user's projects.
	 * @param projectName String containing the project's name
	 * @param chit Chit_d issued by the client for this user
	 * @return Project_int the project
	 */
	public Project_int getProject(String projectName, Chit_d chit)
	throws RemoteException;

	/**
	 * @return boolean true if the user is an administrator (sees everything)
	 */
	public boolean isAdministrator()
	throws RemoteException;

	/**
	 * @return boolean true if the user is a project engineer
	 */
	public boolean isProjectEng()
	throws RemoteException;

	/**
	 * @return String the user's permission bits, one '0' or '1' per
	 * permission as read by ParsePerms
	 */
	public String getPermissions()
	throws RemoteException;

	/**
	 * @return Pref_d the user's preferences, or null if there are none
	 */
	public Pref_d getPreferences()
	throws RemoteException;

	/**
	 * Stores the user's preferences.
	 * @param prefs Pref_d holding the new preferences
	 */
	public void setPreferences(Pref_d prefs)
	throws RemoteException;

	/**
	 * @return ScmCR_int the change request service, or null if not available
	 */
	public ScmCR_int getScmCRInterface()
	throws RemoteException;

	/**
	 * @return ScmMngeLifeCycle_int the life cycle service
	 */
	public ScmMngeLifeCycle_int getScmMngeLifeCycle()
	throws RemoteException;

	/**
	 * @return ScmPackage_int the package store, or null if not available
	 */
	public ScmPackage_int getScmPackage()
	throws RemoteException;

	/**
	 * @return XMLReports_int the report service
	 */
	public XMLReports_int getXMLReportsInterface()
	throws RemoteException;
}
