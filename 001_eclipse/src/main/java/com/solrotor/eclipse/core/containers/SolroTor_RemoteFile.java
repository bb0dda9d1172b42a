/*
 * Models one file inside a SolroTor_RemoteDir, built from an element vector of which only
 * positions 0, 2, 4, 5, 6 and 7 are read, and builds the label that shows its version and its edit
 * or lock state.
 */
package com.solrotor.eclipse.core.containers;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

public class SolroTor_RemoteFile implements IAdaptable
{
	private String name;
	private String version;
	private boolean isCommon;
	private String editor;
	private String editPlace;
	private int softLockState;
	private SolroTor_RemoteDir parent;
	private String path;

	/**
	 * Constructor
	 */
	public SolroTor_RemoteFile(Vector val, SolroTor_RemoteDir parent)
	{ 
		this.name = (String)val.get(0);
		this.version = (String)val.get(2);
		// A count above 1 marks the file common: 1 gives false, 2 gives true.
		this.isCommon = ((Integer)val.get(4)).intValue() > 1;
		this.editor = (String)val.get(5);
		this.softLockState = ((Integer)val.get(6)).intValue();
		this.editPlace = (String) val.get(7);
		this.parent = parent;

		// The parent's fullPath is copied once here, so the label keeps this value even if that
		// field is later reassigned.
		path = parent.fullPath;
	}

	/**
	 * Get name	 
	 */
	public String getName()
	{
		return name; 
	}

	/**
	 * Get version
	 */
	public String getVersion()
	{
		return version;  
	}

	/**
	 * Is common?
	 */
	public boolean isCommon()
	{
		return isCommon;
	}

	/**
	 * Get editor
	 */
	public String getEditor()
	{
		return editor;  
	}

	/**
	 * Get the soft lock (concurrent edit) state
	 */
	public int getSoftLockState()
	{
		return softLockState;
	}

	/**
	 * Get label
	 */
	public String getLabel()
	{
		String label = path + File.separator + name + " - Version " + version;

	    // Checks run in order and the first match wins: a named editor, soft lock 1, soft lock 2,
	    // then the common flag. E.g. user "ann", editor "ann", editPlace "ws" gives ", Out for
	    // edit by me to ws".
	    if ( (editor != null) && (editor.length() > 0) )
	    {
			String repoUser = (String)parent.server.get(SolroTor_Server.VEC_USER_NAME_INDEX);
	        if (repoUser.equals(editor))
	            label += ", Out for edit by me to " + editPlace;
	        else
	            label += ", Out for edit by " + editor;
	    }
		else if (getSoftLockState() == 1)
			label += ", Concurrent Edit ";
		else if (getSoftLockState() == 2)
	    		label += ", Concurrent Edit by me to " + editPlace;
	    	else if (isCommon)
	        	label += " [COMMON] ";
	    	else
	        	label += " [UNCOMMON] ";
	   
	   return label;

	}

	/**
	 * Get the adapter
	 */
	public Object getAdapter(Class adapter)
	{
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public SolroTor_RemoteDir getParent()
	{
		return parent;
	}
}
