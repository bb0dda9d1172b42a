/*
 * Holds one file entry of a change request, read from a four-element vector, with a link back to
 * the owning SolroTor_CR, and turns it into a one-line display label; the adapter call lets
 * Eclipse views look up adapters registered for it.
 */
package com.solrotor.eclipse.core.containers;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

import scm.utilities.SCMFileMgmt;

public class SolroTor_CRFile implements IAdaptable
{
	private String name;
	private String version;
	private String path;
	private SolroTor_CR parent;
	private boolean isOutforEdit;

	/**
	 * Constructor
	 */
	public SolroTor_CRFile(Vector val, SolroTor_CR parent)
	{ 
		// Element order is name, version, path, then a Boolean edit flag; an element of the wrong
		// type fails here with ClassCastException.
		this.name = (String)val.get(0);
		this.version = (String)val.get(1);
		this.path = (String)val.get(2);
		this.parent = parent;
		isOutforEdit = ((Boolean)val.get(3)).booleanValue();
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
	 * Get path
	 */
	public String getPath()
	{
		return path; 
	}

	/**
	 * Get label
	 */
	public String getLabel()
	{
		String label = SCMFileMgmt.convertFileSeparator(path) + File.separator + name;

		// The edit note replaces the version, so a file out for edit shows no version in its
		// label.
		if (isOutforEdit)
			label += " Out for Edit";	
		else
			label += " - Version " + version;
		
		return label;
	}

	/**
	 * Get the adapter
	 */
	public Object getAdapter(Class adapter)
	{
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}


	/**
	 * Get the parent Change Request
	 */
	public SolroTor_CR getParent()
	{
		return parent;
	}

	/**
	 * Is the file out for edit?
	 */
	public boolean isOutForEdit()
	{
		return isOutforEdit;
	}
}
