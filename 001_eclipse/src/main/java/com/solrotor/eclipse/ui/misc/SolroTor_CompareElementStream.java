package com.solrotor.eclipse.ui.misc;

import org.eclipse.core.resources.IFile;

/**
 * The read-only right-hand side of a compare: a repository snapshot of a
 * workspace file (head, a chosen version or another generic's copy)
 * fetched into a temporary file.
 */
public class SolroTor_CompareElementStream extends SolroTor_CompareElementFile
{
    public SolroTor_CompareElementStream(IFile file, String filePath, String label)
    {
        super(file, filePath, label);
        setEditable(false);
    }

    public void setContent(byte[] contents)
    {
        // read-only snapshot
    }
}
