package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import scm.exceptions.PortAllocationException;
import scm.transport.Chit_d;
import scm.transport.License_d;
import scm.transport.SoftwareVersion_d;

/**
 * Remote root object of a SolroTor server, bound in the server's RMI
 * registry under the name "scmd". Clients look it up with
 * Naming.lookup("rmi://host:port/scmd") and log in through it.
 */
public interface Scmd_int extends Remote
{
	/**
	 * Authenticates a user and opens a session.
	 * @param userId String containing the user's id
	 * @param password String containing the user's password, muddled with
	 * StringMuddle.muddle (muddling it again gives the clear text)
	 * @param chit Chit_d issued by the client for this user
	 * @return User_int the user's session, or null if the user id or
	 * password is invalid
	 */
	public User_int login(String userId, String password, Chit_d chit)
	throws RemoteException;

	/**
	 * Ends the sessions of a user that were opened with the given chits.
	 * @param userId String containing the user's id
	 * @param chits Vector of every Chit_d the client has issued
	 */
	public void logoff(String userId, Vector chits)
	throws RemoteException;

	/**
	 * @return boolean true if the server's file transfer socket uses SSL
	 */
	public boolean isSSLEnabled()
	throws RemoteException;

	/**
	 * @return int the TCP port of the server's reservation (file transfer)
	 * socket, not the RMI registry port
	 * @throws PortAllocationException if the server has no such port
	 */
	public int getServerPortNumber()
	throws PortAllocationException, RemoteException;

	/**
	 * @return int the size in bytes above which binary files are gzipped
	 * before they are sent over the file transfer socket
	 */
	public int getCompressionThreshold()
	throws RemoteException;

	/**
	 * Reads a server setting, e.g. "scm.charset", the default encoding of
	 * text files.
	 * @param key String naming the setting
	 * @return String the setting's value, or null if it is not set
	 */
	public String getSCMProperty(String key)
	throws RemoteException;

	/**
	 * @return License_d the details of the server's licence
	 */
	public License_d getLicenseData()
	throws RemoteException;

	/**
	 * @return SoftwareVersion_d the version of the server software
	 */
	public SoftwareVersion_d getSoftwareVersion()
	throws RemoteException;
}
