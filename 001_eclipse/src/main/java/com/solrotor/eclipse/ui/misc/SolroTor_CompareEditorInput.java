/*
 * Shows a workspace file on the left against a second version on the right, which comes either
 * from a stream element or from a temporary-file element, chosen by the constructor used. Each
 * constructor records whether the workspace file carries the checked-out status property and sets
 * which sides may be edited. When the framework runs the input, prepareInput sets labels, images
 * and editability, adds a listener that marks the input as needing a save, and runs a two-way
 * Differencer whose result is kept in root. saveChanges then copies the left node's buffered
 * contents to the file on disk, and only after such a change has been flagged.
 */
package com.solrotor.eclipse.ui.misc;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.ui.SolroTor_Constants;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.ResourceNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class SolroTor_CompareEditorInput extends CompareEditorInput 
{
    private ResourceNode left;
    /**
     * Each constructor sets one of rightStream and rightFile and leaves the other null; later
     * methods choose the right-hand side by testing rightStream for null.
     */
    private SolroTor_CompareElementStream rightStream;
    private SolroTor_CompareElementFile rightFile;
    /**
     * Differencer result from prepareInput; stays null until the input has been run.
     */
    private Object root;
    private boolean editable;
    /**
     * Set by the property listener added in prepareInput and cleared at the end of saveChanges.
     */
    private boolean saveNeeded = false;
    /**
     * Read once from the file's persistent property at construction and not refreshed afterwards;
     * it feeds the left label and isLeftCheckedOut.
     */
    private boolean isCheckedOut = false;

    public SolroTor_CompareEditorInput(ResourceNode left, 
                                          SolroTor_CompareElementStream right,
                                          boolean edit) throws CoreException
    {
        super (new CompareConfiguration());
        this.left   = left;
        this.rightStream = right;
        this.rightFile = null;
        this.editable = edit;

        // The cast requires the left node to wrap an IFile; reading the persistent property can
        // throw CoreException, which leaves the constructor.
        IFile file = (IFile) left.getResource();
        // The key is qualified by the core plugin ID, and the property is null when it was never
        // set, so only an exact "CHECKED_OUT" value marks the file.
        String status = file.getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "status"));
        if (status != null && status.equals("CHECKED_OUT"))
        {
            isCheckedOut = true;
        }

        // The same flags are applied again in prepareInput, so the panes keep them after the input
        // is run.
        getCompareConfiguration().setLeftEditable(editable);
        getCompareConfiguration().setRightEditable(right.getEditable());
    }
	
    public SolroTor_CompareEditorInput(ResourceNode left,
                                          SolroTor_CompareElementFile right, 
                                          boolean edit) throws CoreException
    {
        super (new CompareConfiguration());
        this.left   = left;
        this.rightStream = null;
        this.rightFile = right;
        this.editable = edit;

        IFile file = (IFile) left.getResource();
        String status = file.getPersistentProperty(SolroTor_Constants.STATUS_QUALIFIED_NAME);
        if (status != null && status.equals(SolroTor_Constants.CHECKED_OUT_TAG))
        {
            isCheckedOut = true;
        }

        getCompareConfiguration().setLeftEditable(editable);
        getCompareConfiguration().setRightEditable(right.getEditable());
    }

    public void saveChanges (IProgressMonitor pm) throws CoreException
    {
        // The superclass saves pending viewer edits into the left node first, so the getContents
        // call below returns the edited text.
        super.saveChanges (pm);

        try {
            IFile file = (IFile) left.getResource();
            // For a read-only file nothing is written, yet the dirty flag and saveNeeded are still
            // cleared below.
            if (!file.isReadOnly())
            {
                // Only save the contents if the file is not read-only
                if (saveNeeded == true)
                {
                    // The whole left content is buffered byte by byte and then written through
                    // java.io to the file's local location, not through IFile.setContents.
                    InputStream is = left.getContents();
                    ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();
                    int b;
                    while ((b=is.read()) != -1)
                    {
                        byteBuff.write(b);
                    }
                    // Write contents out to the file
                    FileOutputStream fos = new FileOutputStream(file.getLocation().toFile());
                    fos.write(byteBuff.toByteArray());
                    fos.close();
                    is.close();
                }
            }
        }
        catch (Exception e)
        {
            // Any failure while reading or writing, including an IOException, becomes a
            // CoreException; the throw skips the reset below, so the input stays dirty.
            throw new CoreException (new Status(IStatus.ERROR,
                                                "com.solrotor.eclipse.ui",
                                                IStatus.OK,
                                                e.getMessage(),
                                                e));
        }
        this.setDirty(false);
        saveNeeded = false;
    }

    public boolean isSaveNeeded()
    {
        return saveNeeded;
    }

    public boolean isLeftEditable()
    {
        return getCompareConfiguration().isLeftEditable();
    }
    public boolean isRightEditable()
    {
        return getCompareConfiguration().isRightEditable();
    }
    public boolean isLeftCheckedOut()
    {
        return isCheckedOut;
    }
    /**
     * Only the temporary-file variant can report a checked-out right side, and it does so when its
     * label contains the checked-out text; the stream variant always gives false.
     */
    public boolean isRightCheckedOut()
    {
        if (rightFile != null)
        {
            if (rightFile.getLabel().indexOf(SolroTor_Constants.CHECKED_OUT_TEXT) != -1)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    public Object getRoot()
    {
        return root;
    }

    /**
     * Called through run(); the returned root is what getCompareResult later reports.
     */
    protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {
        CompareConfiguration conf = getCompareConfiguration();

        // For example, a file named A.java that is checked out gets the label "(Local Workspace) -
        // File: A.java [Checked Out]".
        String label_left = "(Local Workspace) - File: " + left.getResource().getName();
        if (isCheckedOut)
        {
            label_left += " [Checked Out]";
        }
        conf.setLeftLabel(label_left);
        conf.setLeftImage(left.getImage());
        conf.setLeftEditable(this.editable);
        
        // This local hides the field of the same name and holds only the right side's flag.
        boolean editable;
        if (rightStream != null)
        {
            conf.setRightLabel(rightStream.getLabel());
            conf.setRightImage(rightStream.getImage());
            editable = rightStream.getEditable();
        }
        else
        {
            conf.setRightLabel(rightFile.getLabel());
            conf.setRightImage(rightFile.getImage());
            editable = rightFile.getEditable();
        }
        conf.setRightEditable(editable);

        setTitle(left.getName());

        // Add a listener to listen for changes in the editor
        // so that we can save the state
        addPropertyChangeListener(new IPropertyChangeListener() {
            public void propertyChange (PropertyChangeEvent event)
            {
                // The dirty-cleared event raised by setDirty(false) in saveChanges is ignored, so
                // a save does not flag itself again; every other property change marks the source
                // as needing a save.
                if (CompareEditorInput.DIRTY_STATE.equals(event.getProperty())
                        && Boolean.FALSE.equals(event.getNewValue()))
                {
                    return;
                }
                Object input = event.getSource();
                if (input != null)
                {
                    if (input instanceof SolroTor_CompareEditorInput)
                    {
                        ((SolroTor_CompareEditorInput)input).saveNeeded = true;
                        ((SolroTor_CompareEditorInput)input).setDirty(true);
                    }
                }
            }
        });

        Differencer differencer = new Differencer();
        
        try
        {
            monitor.beginTask("Comparing ...", 100);

            if (rightStream != null)
            {
                // false selects a two-way compare, with no ancestor and no extra data, of the left
                // node against the right element.
                root = differencer.findDifferences(false, monitor, null, null, left, rightStream);
            }
            else
            {
                root = differencer.findDifferences(false, monitor, null, null, left, rightFile);
            }
        }
        catch (OperationCanceledException ex)
        {
            // A cancel from the monitor is turned into the InterruptedException that prepareInput
            // declares.
            throw new InterruptedException (ex.getMessage());
        }
        finally
        {
            monitor.done();
        }

        // Differencer gives null when the two sides have no differences, and callers check for
        // this null.
        return root;
    }

    public IFile getFile()
    {
        return (IFile) left.getResource();
    }

    /**
     * Each call opens a new stream, either from the stream element or on the temporary file, and
     * the caller must close it.
     */
    public InputStream getRightStream() throws CoreException
    {
        if (rightStream != null)
        {
            return rightStream.createStream();
        }
        else
        {
        	return rightFile.getContents();
        }
    }

    /**
     * Gives null for an input built from a stream element.
     */
    public SolroTor_CompareElementFile getRightFile() throws CoreException
    {
        if (rightFile != null)
        {
            return rightFile;
        }
        else
        {
            return null;
        }
    }

    /**
     * Only the temporary-file variant owns a file to delete; for a stream input this does nothing.
     */
    public void deleteTempFile()
    {
        if (rightFile!= null)
        {
            rightFile.deleteTempFile();
        }
    }
}
