package com.solrotor.eclipse.core.containers;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.team.core.TeamException;

/**
 * Change request built from a positional vector. Elements 0 to 10 must have the types cast below,
 * or construction throws ClassCastException or ArrayIndexOutOfBoundsException.
 */
public class SolroTor_CR implements IAdaptable
{
	public int number;
	public String name;
	public String header;
	public String description;
	public String creator;
	public String createDate;
	public String createPhase;
    public String currentPhase;
	public HashMap attribs;
	public Vector files;
	private boolean inTestingState;
	
	// server object
	private Vector server;
	
	/**
	 * Constructor
	 */
	public SolroTor_CR(Vector val, Vector server)
	{ 
		// Initialize the CR and file vectors
		number = ((Integer)val.get(0)).intValue();
		name = (String)val.get(1);
		header = (String)val.get(2);
		description = (String)val.get(3);
		creator = (String)val.get(4);
		createDate = (String)val.get(5);
		createPhase = (String)val.get(6);
		currentPhase = (String)val.get(7);
		attribs = (HashMap)val.get(8);
		files = (Vector)val.get(9);
		this.server = server;
		// Index 10 must be a Boolean; a null here throws NullPointerException on unboxing.
		inTestingState = ((Boolean)val.get(10)).booleanValue(); 
	}

	/**
	 * Get the members for this Change Request vector
	 */
	public Object[] getMembers() throws TeamException
	{
		Object[] result;

		try
		{
			if (files.size() == 0)
				return new Object[0];
			else
				result = new Object[files.size()];

			Vector val;
			for (int i = 0; i < files.size(); i++) {
				
				// Read in the ith vector for each file
				val = (Vector)files.get(i);
				// Each element of files must itself be a vector in the layout SolroTor_CRFile
				// reads. Any failure is rethrown as a TeamException with code -6 and the original
				// as cause.
				result[i] = new SolroTor_CRFile(val, this);
			}
		}
		catch(Exception e) {
			throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, e.getMessage(), e));
		}
		
		return result;
	} 

	/**
	 * Get the name for this Change Request
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Get the header for this Change Request
	 */
	public String getHeader()
	{
		return header;
	}
	/**
	 * Get the current phase for this Change Request
	 */
	public String getCurrentPhase()
	{
		return currentPhase;
	}

	/**
	 * Get the attributes for this Change Request
	 */
	public HashMap getAttributes()
	{
		return attribs;
	}

	/**
	 * Get the server object for this Change Request
	 */
	public Vector getServer()
	{
		return server;
	}

	/**
	 * Get the CR number for this Change Request
	 */
	public int getNumber()
	{
		return number;
	}

	/**
	 * Get the adapter
	 */
	public Object getAdapter(Class adapter)
	{
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	/**
	 * Has children
	 */
	public boolean hasChildren()
	{
		if (files.size() == 0)
			return false;
		else
			return true;
	}

	/**
	 * Has it advanced to the testing state?
	 */
	public boolean inTestingState()
	{
		return inTestingState;
	}

	/**
	 * Get the project name from the server vector
	 */
	public String getProject()
	{
		// Index 3 matches SolroTor_Server.VEC_PROJECT_INDEX.
		return (String) server.get(3);
	}
}
