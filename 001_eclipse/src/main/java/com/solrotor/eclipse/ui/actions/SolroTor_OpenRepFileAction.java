/*
 * Opens a repository file revision picked in a view in a read-only editor. run accepts a
 * SolroTor_RemoteFile or a SolroTor_CRFile as the first selected element, takes the server Vector,
 * repository path, name and version from it, and fetches a temporary copy under a busy cursor.
 * openStorage, also used by SolroTor_OpenHeadAction, wraps that copy in a SolroTor_FileStorage
 * behind an anonymous IStorageEditorInput and opens it in the default editor for the file name.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.containers.SolroTor_CRFile;
import com.solrotor.eclipse.core.containers.SolroTor_RemoteFile;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.misc.SolroTor_FileStorage;

import java.util.Vector;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Opens a repository revision of a file (repository view or CR view) read-only in an editor.
 */
public class SolroTor_OpenRepFileAction implements IViewActionDelegate
{
    private IStructuredSelection selection;

    public void init(IViewPart view)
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

    public void run(IAction action)
    {
        // Nothing happens when no selection has arrived yet or it is empty.
        if (selection == null || selection.isEmpty())
            return;

        Object element = selection.getFirstElement();
        // These are final so the anonymous Runnable below can read them.
        final Vector values;
        final String path;
        final String name;
        final String version;
        if (element instanceof SolroTor_RemoteFile) {
            SolroTor_RemoteFile rf = (SolroTor_RemoteFile) element;
            // A remote file has no server or path of its own; both come from its parent
            // SolroTor_RemoteDir.
            values = rf.getParent().server;
            path = rf.getParent().fullPath;
            name = rf.getName();
            version = rf.getVersion();
        } else if (element instanceof SolroTor_CRFile) {
            SolroTor_CRFile crf = (SolroTor_CRFile) element;
            values = crf.getParent().getServer();
            path = crf.getPath();
            name = crf.getName();
            // For a CR file that is out for edit, null is passed instead of the CR's version, and
            // createTempFile decides what null selects.
            version = crf.isOutForEdit() ? null : crf.getVersion();
        } else {
            return;
        }

        // As in SolroTor_OpenHeadAction, the one-slot array carries either the result Vector or
        // the CoreException out of the Runnable.
        final Object[] result = new Object[1];
        BusyIndicator.showWhile(SolroTor_UIPlugin.getActiveShell().getDisplay(), new Runnable() {
            public void run() {
                try {
                    // showWhile runs this on the UI thread, so the fetch blocks the UI behind a
                    // busy cursor.
                    result[0] = SolroTor_FileRelated.createTempFile(values, path, name, version, new NullProgressMonitor());
                } catch (CoreException e) {
                    result[0] = e;
                }
            }
        });
        if (result[0] instanceof CoreException) {
            ErrorDialog.openError(SolroTor_UIPlugin.getActiveShell(), "Unable to open file", null, ((CoreException) result[0]).getStatus());
            return;
        }
        // The success path passes on the Vector from createTempFile unchanged.
        openStorage((Vector) result[0]);
    }

    /**
     * Opens a temporary copy of a repository file read-only in its default editor.
     * @param temp the result of SolroTor_FileRelated.createTempFile: temp path, name, repository path, version
     */
    static void openStorage(Vector temp)
    {
        final String tempPath = (String) temp.get(0);
        final String name = (String) temp.get(1);
        final String repoPath = (String) temp.get(2);
        final String version = (String) temp.get(3);
        // Indices 0 to 3 are read without checks, so temp must hold at least four Strings.
        final SolroTor_FileStorage storage = new SolroTor_FileStorage(name, tempPath);

        IStorageEditorInput input = new IStorageEditorInput() {
            public IStorage getStorage() { return storage; }
            public boolean exists() { return true; }
            public ImageDescriptor getImageDescriptor() {
                // The icon is looked up by file name in the editor registry.
                return PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(name);
            }
            // The tab title reads, for example, "A.java [1.4]", and the tooltip shows the
            // repository path, name and version.
            public String getName() { return name + " [" + version + "]"; }
            // Returning null means the input is not saved and restored across workbench sessions.
            public IPersistableElement getPersistable() { return null; }
            public String getToolTipText() { return repoPath + "/" + name + " - Version " + version; }
            public Object getAdapter(Class adapter) { return null; }
            // Two inputs are equal when their storages are equal, which lets the workbench match
            // an already open editor for the same storage.
            public boolean equals(Object obj) {
                try {
                    return (obj instanceof IStorageEditorInput) && storage.equals(((IStorageEditorInput) obj).getStorage());
                } catch (CoreException e) {
                    return false;
                }
            }
            // The hash is taken from the temp path.
            public int hashCode() { return tempPath.hashCode(); }
        };

        // The default editor is looked up by file name; when none is registered, the platform
        // default text editor is used.
        IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(name);
        String editorid = (desc == null) ? "org.eclipse.ui.DefaultTextEditor" : desc.getId();
        try {
            // The editor opens in the active page, and a failure shows the CoreException's own
            // status.
            SolroTor_UIPlugin.getActivePage().openEditor(input, editorid);
        } catch (CoreException e) {
            ErrorDialog.openError(SolroTor_UIPlugin.getActiveShell(), "Unable to open file", null, e.getStatus());
        }
    }
}
