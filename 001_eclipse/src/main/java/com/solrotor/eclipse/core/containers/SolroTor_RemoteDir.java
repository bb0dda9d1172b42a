/*
 * Models one remote repository directory as a node in a tree that is expanded on demand. A node is
 * built from a Vector of [name, full path] plus a server Vector, and getMembers passes that same
 * server Vector unchanged to each child it creates. getMembers asks SolroTor_TreeWrapper for the
 * entries under fullPath and wraps each subdirectory in a new SolroTor_RemoteDir and each file in
 * a SolroTor_RemoteFile, with this node as parent. getAdapter hands adaptation to the platform
 * adapter manager.
 */
package com.solrotor.eclipse.core.containers;

import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.team.core.TeamException;

import scm.eclipse.wrappers.SolroTor_TreeWrapper;

public class SolroTor_RemoteDir implements IAdaptable
{
	/**
	 * Repository path of this directory, used as the key for member queries and read directly by
	 * callers that open files.
	 */
	public String fullPath;
	/**
	 * Server description shared by this node and every node created under it through getMembers.
	 */
	public Vector server;
	private String name;
	private SolroTor_RemoteDir parent;

	/**
	 * Constructor
	 */
	public SolroTor_RemoteDir(Vector val, Vector server, SolroTor_RemoteDir parent)
	{
		// val must hold at least two Strings: index 0 is the display name and index 1 is the full
		// repository path.
		this.name = (String)val.get(0);
		this.fullPath = (String)val.get(1);
		this.server = server;
		this.parent = parent;
	}

	/**
	 * Get the members (directories, then files) of this directory
	 */
	public Object[] getMembers() throws TeamException
	{
		Object[] result;

		try
		{
			// Reply layout: element 0 is a [dirCount, fileCount] Vector, followed by dirCount
			// directory entries and then fileCount file entries; an empty reply yields no members.
			Vector in = SolroTor_TreeWrapper.getMembers(server, fullPath);
			if (in.size() == 0)
				return new Object[0];

			// element 0 holds the directory and file counts
			Vector counts = (Vector)in.get(0);
			int dirs = ((Integer)counts.get(0)).intValue();
			int files = ((Integer)counts.get(1)).intValue();
			result = new Object[dirs + files];

			// Directories fill result[0..dirs-1] from in[1..dirs]; for example, dirs=2 and files=3
			// reads directories from in[1] and in[2] and files from in[3..5], which land in
			// result[2..4].
			for (int i = 0; i < dirs; i++)
				result[i] = new SolroTor_RemoteDir((Vector)in.get(i + 1), server, this);

			for (int i = 0; i < files; i++)
				result[dirs + i] = new SolroTor_RemoteFile((Vector)in.get(dirs + i + 1), this);
		}
		catch(Exception e) {
			// Any failure, including a reply shorter than its counts or elements of the wrong
			// type, surfaces as a TeamException with code -6 that carries the original cause.
			throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, e.getMessage(), e));
		}

		return result;
	}

	/**
	 * Get name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Get the parent directory, null at the top level
	 */
	public SolroTor_RemoteDir getParent()
	{
		return parent;
	}

	/**
	 * Get the adapter
	 */
	public Object getAdapter(Class adapter)
	{
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}
}
