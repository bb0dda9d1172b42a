/*
 * Workspace action that shows the repository copy of one file in a read-only editor. The file
 * comes from setFile or the selection. run fetches a temporary copy through
 * SolroTor_FileRelated.createTempFile under a busy cursor and passes the returned Vector to
 * SolroTor_OpenRepFileAction.openStorage, which builds the editor input and opens it. A failed
 * fetch is shown in an error dialog instead.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_Constants;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * "View Repository Version": opens the head revision of a workspace file read-only in an editor.
 */
public class SolroTor_OpenHeadAction implements IObjectActionDelegate
{
    private IStructuredSelection selection;
    /**
     * Once set through setFile, this wins over the selection and stays in effect for later runs of
     * this instance.
     */
    private IFile cFile = null;

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
        if (selection instanceof IStructuredSelection) {
            this.selection = (IStructuredSelection) selection;
            if (action != null)
                action.setEnabled(this.selection.size() == 1);
        }
    }

    /**
     * Sets the file directly, bypassing the selection
     */
    public void setFile(IFile file)
    {
        cFile = file;
    }

    public void run(IAction action)
    {
        // A non-file adaptable from the selection is asked for its IResource; anything that is not
        // an IFile ends the run.
        Object element = cFile;
        if (element == null && selection != null && !selection.isEmpty()) {
            element = selection.getFirstElement();
            if (element instanceof IAdaptable && !(element instanceof IFile))
                element = ((IAdaptable) element).getAdapter(IResource.class);
        }
        if (!(element instanceof IFile))
            return;
        final IFile file = (IFile) element;

        // This one-slot array lets the Runnable hand back either the temp-file Vector or the
        // CoreException, since a Runnable can neither return a value nor throw a checked
        // exception.
        final Object[] result = new Object[1];
        // showWhile runs the Runnable on the calling thread while showing a busy cursor, so
        // result[0] is set by the time it returns.
        BusyIndicator.showWhile(SolroTor_UIPlugin.getActiveShell().getDisplay(), new Runnable() {
            public void run() {
                try {
                    String server = file.getProject().getPersistentProperty(SolroTor_Constants.SERVER_QUALIFIED_NAME);
                    // An unknown server is turned into a CoreException so it takes the same error
                    // path as a failed fetch.
                    if (!SolroTor_CorePlugin.getServerManager().checkName(server))
                        throw new CoreException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, "Server does not exist", null));
                    result[0] = SolroTor_FileRelated.createTempFile(server, file, null, new NullProgressMonitor());
                } catch (CoreException e) {
                    result[0] = e;
                }
            }
        });
        // Only a CoreException is captured in result[0]; a runtime exception from the fetch
        // propagates out of run.
        if (result[0] instanceof CoreException) {
            ErrorDialog.openError(SolroTor_UIPlugin.getActiveShell(), "Unable to open file", null, ((CoreException) result[0]).getStatus());
            return;
        }
        // openStorage is a package-private static method, shared by both open actions.
        SolroTor_OpenRepFileAction.openStorage((Vector) result[0]);
    }
}
