/*
 * Exposes a plain file-system path as a read-only IStorage under a display name, so its content
 * can be opened in editors. Two storages are equal when their paths are equal. A static helper
 * also sets or clears the read-only attribute of a workspace file.
 */
package com.solrotor.eclipse.ui.misc;

import java.io.FileInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class SolroTor_FileStorage implements IStorage
{
	private String fileName = null;
	private String filePath = null;
	
	public SolroTor_FileStorage(String name, String path)
	{
		fileName = name;
		filePath = path;
	}

	public Object getAdapter(Class adapter)
	{
		return null;
	}

	/**
	 * Equality depends only on the path; the name is ignored.
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		
		if (!(obj instanceof SolroTor_FileStorage))
			return false;
		
		SolroTor_FileStorage input = (SolroTor_FileStorage)obj;
		
		return input.filePath.equals(filePath);
	}
	
	public IPath getFullPath()
	{
		return new Path(filePath);
	}
	
	public String getName()
	{
		return fileName;
	}
	
	/**
	 * A null path gives null, and a file that cannot be opened gives a CoreException with code -6.
	 */
	public InputStream getContents() throws CoreException
	{
		if (filePath == null)
			return null;
		try
		{
			return new FileInputStream(filePath);
		}
		catch (Exception e)
		{
			throw new CoreException(new Status(IStatus.ERROR,
											   "com.solrotor.eclipse.ui", 
											   -6,
											   e.getMessage(),
											   e));
		}        
	}
	
	/**
	 * Always true, so editors opened on this storage do not allow saving back to it.
	 */
	public boolean isReadOnly()
	{
		return true;
	}
	
	/**
	 * A fresh ResourceAttributes object with only the read-only flag set replaces the file's
	 * attributes, so any other attribute takes that object's default values.
	 */
	public static void setReadOnly(IFile file, boolean val) throws CoreException
	{
		ResourceAttributes ra = new ResourceAttributes();
		ra.setReadOnly(val);
		file.setResourceAttributes(ra);
	}
}
