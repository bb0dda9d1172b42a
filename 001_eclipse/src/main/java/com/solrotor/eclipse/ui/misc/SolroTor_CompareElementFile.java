/*
 * Acts as a compare element whose bytes live in a temporary file at tempFilePath, while its name,
 * image and type come from a workspace IFile. Reads and writes go straight to the temporary file
 * through java.io, and the IFile supplies only metadata. The editable flag starts false and is
 * read by the compare editor input to decide whether the right pane may be edited. deleteTempFile
 * removes the temporary file once the comparison is finished.
 */
package com.solrotor.eclipse.ui.misc;

import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.eclipse.compare.CompareUI;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.ResourceNode;
import org.eclipse.compare.structuremergeviewer.IStructureComparator;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;

public class SolroTor_CompareElementFile extends ResourceNode implements IStructureComparator, ITypedElement
{
    private IFile file;
    private String tempFilePath;
    private String fileLabel;
    /**
     * Stays false unless setEditable is called before the compare editor input is built.
     */
    private boolean editable = false;

    public SolroTor_CompareElementFile(IFile file, String filePath, String label)
    {
        super(file);
        this.file = file;
        this.tempFilePath = filePath;
        this.fileLabel = label;
    }

    public void setEditable(boolean val)
    {
        editable = val;
    }
    public boolean getEditable()
    {
        return editable;
    }

    /**
     * Null children make this a leaf, so the Differencer compares the element's contents directly.
     */
    public Object[] getChildren()
    {
        return null;
    }
    public String getName()
    {
        return file.getName();
    }
    
    public String getLabel()
    {
    	return fileLabel;
    }

    public Image getImage()
    {
        return CompareUI.getImage(file);
    }
    public String getType()
    {
        return file.getFileExtension();
    }
    public boolean equals(Object other)
    {
        return super.equals(other);
    }
    /**
     * The hash is taken from the temporary path, so the path must not be null; equals is left to
     * ResourceNode.
     */
    public int hashCode()
	{
		return tempFilePath.hashCode();
	}

    /**
     * Sizes the array from the file length, fills it with one read, and on any failure logs the
     * error and returns null.
     */
    public byte[] getContent() 
    {
        byte[] retval = (byte[])null;
		try
		{
			File f = new File(tempFilePath);
			FileInputStream fis = new FileInputStream(f);
			retval = new byte[(int)f.length()];
			fis.read(retval);
			fis.close();
			return retval;
		}
        catch (Exception e)
		{
			Status stat = new Status (Status.ERROR,
					"CompareElementFile::getContent",
					Status.OK,
					"Exception: " + e.getMessage(), e);
			SolroTor_UIPlugin.logStatus(stat);
			return null;
		}
    }
    
    /**
     * Overrides ResourceNode so that the content comes from the temporary file, not from the
     * workspace file.
     */
    public InputStream getContents() throws CoreException
    {
    	return createStream();
    }

    /**
     * Overwrites the temporary file; a failure is only logged, so callers are not told that the
     * write failed.
     */
    public void setContent(byte[] contents)
    {
    	try
    	{
    		FileOutputStream fos = new FileOutputStream(tempFilePath);
    		fos.write(contents);
    		fos.close();
    	} 
        catch (Exception e)
        {
                Status stat = new Status (Status.ERROR,
                                "CompareElementFile::setContent",
                                Status.OK,
                                "Exception: " + e.getMessage(), e);
                SolroTor_UIPlugin.logStatus(stat);
        }
    }

	protected InputStream createStream() throws CoreException
	{
		
		// With no temporary path, null is returned instead of an exception.
		if (tempFilePath == null)
			return null;
		try
		{
			return new FileInputStream(tempFilePath);
		}
		catch (Exception e)
		{
			// A temporary file that is missing or unreadable becomes a CoreException with code -6.
			throw new CoreException(new Status(IStatus.ERROR,
											   "com.solrotor.eclipse.ui", 
											   -6,
											   e.getMessage(),
											   e));
		}
	}

	public String getTempFilePath()
    {
        return tempFilePath;
    }

	public void deleteTempFile()
	{
		SolroTor_FileRelated.deleteTempFile(tempFilePath);
	}
}
