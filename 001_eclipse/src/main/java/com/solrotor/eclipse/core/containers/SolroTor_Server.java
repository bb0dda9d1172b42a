/*
 * Represents one named repository connection whose settings sit in a vector indexed by the
 * constants below, and builds the tree's root directory nodes and change request nodes from it
 * through the wrapper classes. Both builders hand the same server vector to every child node and
 * wrap any failure in a TeamException. Equality also requires an active login for the other
 * server.
 */
package com.solrotor.eclipse.core.containers;

import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.team.core.TeamException;

import scm.eclipse.wrappers.SolroTor_AuthManager;
import scm.eclipse.wrappers.SolroTor_CRWrapper;
import scm.eclipse.wrappers.SolroTor_FileWrapper;
import scm.eclipse.wrappers.SolroTor_TreeWrapper;

public class SolroTor_Server implements IAdaptable
{
	/**
	 * Positions in the server vector: host, port, user name, project, then a generic entry.
	 */
	public static int VEC_SERVER_HOST_INDEX = 0;
	public static int VEC_SERVER_PORT_INDEX = 1;
	public static int VEC_USER_NAME_INDEX = 2;
	public static int VEC_PROJECT_INDEX = 3;
	public static int VEC_GENERIC_INDEX = 4;

	private Vector serverVector;
	private String name;
	private boolean viewFlag = false;

	/**
	 * Constructor
	 */
	public SolroTor_Server(String name, Vector values)
	{
		serverVector = values;
		this.name = name;
	}

	/**
	 * Get the name of the server
	 */
	public String getName()
	{
		return name;
	}

    /**
     * Get the folders
     * @return Object array
     */
    public Object[] getFolders() throws TeamException
    {
	    SolroTor_RemoteDir[] result;

	    try
	    {
            SolroTor_TreeWrapper.loadSourceTree(serverVector);
            Vector edits = SolroTor_FileWrapper.getFilesOutForEdit(serverVector);
            SolroTor_TreeWrapper.applyFilterForUserEdits(edits);
    	    // Top-level members are read only after the tree is loaded and the out-for-edit filter
    	    // is applied.
    	    Vector in = SolroTor_TreeWrapper.getMembers(serverVector);
    		result = new SolroTor_RemoteDir[in.size()];
			Vector val;

			for (int i = 0; i < in.size(); i++) {
				val = (Vector)in.get(i);
				// Each root directory gets the shared serverVector itself, not a copy.
				result[i] = new SolroTor_RemoteDir(val, serverVector, null);
			}
    	}
	    catch(Exception e) {
			// Any failure, including a ClassCastException from a malformed element, becomes an
			// ERROR status with code -6 that keeps the original exception as its cause.
			throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", 
										-6, e.getMessage(), e));
        }

        return result;
    }

    /**
     * Get the CRs
     * @return Object array
     */
    public Object[] getCRs() throws TeamException
    {
	    SolroTor_CR[] result;
	
		try
		{
		    Vector in = SolroTor_CRWrapper.getCRs(serverVector);

		    result = new SolroTor_CR[in.size()];

			Vector val;
	
			for (int i = 0; i < in.size(); i++)
			{
				val = (Vector)in.get(i);
				result[i] = new SolroTor_CR(val, serverVector);
			}
		}
		catch(Exception e) {
			throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", 
										-6, e.getMessage(), e));
		}

		return result;
	}

	/**
	 * Get the server Vector
	 */
	public Vector getServerVector()
	{
		return serverVector;
	}

	/**
	 * Set the view flag
	 */
	public void setViewFlag(boolean flag)
	{
		viewFlag = flag;
	}

	/**
	 * Get the view flag
	 */
	public boolean getViewFlag()
	{
		return viewFlag;
	}

	/**
	 * Get the adapter
	 */
	public Object getAdapter(Class adapter)
	{
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	/**
	 * Override equals()
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof SolroTor_Server))
			return false;

		if (obj == this)
			return true;

		SolroTor_Server svr = (SolroTor_Server)obj;
		boolean status1 = false;

		// user@host:port
		String svrname = (String)svr.serverVector.get(2) + "@";
		svrname += (String)svr.serverVector.get(0) + ":" + (String)svr.serverVector.get(1); 
		// Login is checked for the other server under the key user@host:port, built from positions
		// 2, 0 and 1; e.g. "ann", "h", "80" give "ann@h:80". Without a login the servers are
		// unequal even with matching names.
		status1 = SolroTor_AuthManager.getLoginStatus(svrname);
		if (status1 == false)
			return false;

		// The same name with different view flags gives unequal objects.
		if (svr.name.equals(name) && (svr.viewFlag == viewFlag))
			return true;
		else
			return false;
	}

	/**
	 * Override hashCode() consistently with equals()
	 */
	public int hashCode()
	{
		// Hashes only the name; equal servers always share a name, so they share a hash code.
		return (name == null) ? 0 : name.hashCode();
	}
}
