/*
 * Replaces the contents of one selected workspace file with a version chosen from its repository
 * server, as a workbench object action. The workbench calls setActivePart and selectionChanged
 * first; they store the part and the structured selection that run later reads. run narrows the
 * selection to an IFile and refuses linked files and projects not shared through
 * SolroTor_RepositoryProvider. It then confirms the project's server and login, lists the file's
 * versions in a wizard, and replaces the file inside a progress dialog before refreshing it. A
 * failure at any step ends in a dialog, and the file is not replaced.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.misc.SolroTor_FileStorage;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;
import com.solrotor.eclipse.ui.wizards.SolroTor_VersionWizard;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

import scm.eclipse.wrappers.SolroTor_AuthManager;

/**
 * Replace local with selected server version.
 * This code is part of the Eclipse plug-in of SolroTor
 * repository.
 *
 *
 */
public class SolroTor_ReplaceVersionAction implements IObjectActionDelegate {

    private IWorkbenchPart wbenchpart; // Used for setActivePart and run 
    private IStructuredSelection selection; // Used for selectionChanged and run

    /**
     * Constructs an empty Replace With Version action.
     */
    public SolroTor_ReplaceVersionAction() {
        super();
    }

    /**
     * Sets the active part (<code>Navigator</code>).
     * @param iAction  Action.
     * @param iPart Workbench part.
     */
    public void setActivePart(IAction iAction, IWorkbenchPart iPart) {
        // run dereferences this field to reach the workbench window, so the part must be set
        // before run is called.
        wbenchpart = iPart;
    }

    /**
     * Selection changed. Updates <code>selection</code>.
     * @param iAction Action.
     * @param iSelection Selection.
     */
    public void selectionChanged(IAction iAction, ISelection iSelection) {
        // Non-structured selections are ignored, which leaves the previous selection and enabled
        // state in place.
        if (iSelection instanceof IStructuredSelection) {
            selection = (IStructuredSelection) iSelection;
            // Enable disable it
            if (selection.size() == 1 && iAction != null) {
                iAction.setEnabled(true);
            } else if (iAction != null) {
                iAction.setEnabled(false);
            }
        }

    }

    /**
     * Runs the Replace With Version action.
     * @param iAction Action.
     */
    public void run(IAction iAction) {
        if (selection.isEmpty())
            {
            return;
        }
        // Only the first element is used. An IFile is taken as it is; anything else is asked for
        // its IResource adapter, and the run ends quietly when that is not a file, for example a
        // folder or a project.
        Object object = selection.getFirstElement();
        if (object == null || object instanceof IFile) {
            // Already a file (or nothing selected)
        } else {
            object = ((IAdaptable) object).getAdapter(IResource.class);
            if (object == null 
                || !(object instanceof IFile)) {
                return;
            }
        }
        IFile ifile = (IFile) object;
        // The shell of this window parents every dialog below.
        IWorkbenchWindow window = wbenchpart.getSite().getWorkbenchWindow();
        // See if it is linked
        boolean linked = SolroTor_FileRelated.isFileLinked(ifile);
        // Linked resources are refused with an error before any server work starts.
        if (linked) {
            ErrorDialog.openError(
                window.getShell(), 
                "Unable to replace linked resources", 
                null, 
                new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", 
                         -6,
                         "Linked resource selected: " + ifile.getName(), null));
            return;
        }
        // The project must be shared through the provider whose ID equals
        // SolroTor_RepositoryProvider.ID. Files in unshared projects or under another team
        // provider are ignored without a message.
        RepositoryProvider provider = RepositoryProvider
                         .getProvider(ifile.getProject());
        if (provider == null)
            {

            return;
        } else if (!(provider.getID().equals(SolroTor_RepositoryProvider.ID))) {
            return;
        }
        // The server name comes from the project's persistent property "server" under the core
        // plug-in ID. Any throwable from here on, including one coming out of the progress
        // runnable, lands in the catch at the end.
        try {
            // Get server
            String servName = ifile.getProject().getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, 
                                                                                         "server"));
            // Check that the server exists
            if (!SolroTor_CorePlugin.getServerManager().checkName(servName)) {
                // Server does not exist
                ErrorDialog.openError(window.getShell(), 
                                             "Unable to replace file", null, 
                                             new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", 
                                                 -6,
                                             "Server does not exist", null));
                return;
            }
            Vector serv = SolroTor_CorePlugin.getServerManager().
                                  getServer(servName).getServerVector();
            // Builds the login key from the server vector as element 2, "@", element 0, ":",
            // element 1; for the vector ["a", "b", "c"] the label is "c@a:b".
            String servLabel = (String) serv.get(2) + "@";
            servLabel += (String) serv.get(0) + ":" + (String) serv.get(1);

            boolean loginStatus = SolroTor_AuthManager.getLoginStatus(servLabel);

            if (!loginStatus) {
                // Not logged in yet to the server so do it
                boolean loginAns = MessageDialog.openQuestion(
                         window.getShell(), "Login", "User " 
                         + (String) serv.get(2) + " is not currently logged in to: " + servLabel
                         + "\nDo you want to log in ?");
                if (!loginAns)
                    {
                    return;
                }
                // Display authentication wizard and return
                SolroTor_AuthWizard authenticationWizard = new SolroTor_AuthWizard(servName);
                WizardDialog dialog = new WizardDialog(window.getShell(), authenticationWizard);
                dialog.open();
                // The status is read again after the authentication dialog closes, because the
                // wizard can end without a login; the run stops unless this second check succeeds.
                loginStatus = SolroTor_AuthManager.getLoginStatus(servLabel);
                if (!loginStatus) {
                    return;
                }
            }
            // Check if file is checked out for edit
            if (ifile.getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, 
                "status")) != null && ifile.getPersistentProperty(new QualifiedName(
                    SolroTor_CorePlugin.Plugin_ID, "status")).equals("CHECKED_OUT"))
                {
                    // Asked only when the file's persistent "status" property equals
                    // "CHECKED_OUT"; the null test before it keeps equals from being called on a
                    // missing property. Answering no leaves the local file untouched.
                    boolean ans = MessageDialog.openQuestion(
                        window.getShell(), "Replace with Head Revision",
                        "The file is checked out for edit ... Do you want to continue ?");
                    if (!ans){
                        return;
                    }
                }
            // Get versions vector
            Vector vVersions = SolroTor_FileRelated.getFileVersions(servName, ifile);
            // A null list and an empty list are reported as the same error, and no version wizard
            // is shown.
            if (vVersions == null || vVersions.size() == 0) {
                MessageDialog.openError(window.getShell(), 
                     "Replace with revision", 
                     "Error retrieving file versions (Number of versions = 0)");
                return;
            }
            // Display file versions
            SolroTor_VersionWizard versionWizard = new SolroTor_VersionWizard(ifile, vVersions);
            WizardDialog dialog = new WizardDialog(window.getShell(), versionWizard);
            dialog.setPageSize(250, 250);
            dialog.open();
            
            // A null version ends the run without replacing the file.
            String versNumber = versionWizard.getVersion();
            if (versNumber == null) {
                return;
            }
            IRunnableContext context = null;
            context = new ProgressMonitorDialog(window.getShell());
            // The anonymous runnable below captures these final copies of the chosen version, the
            // server name and the file.
            final String version = versNumber;
            final String server = servName;
            final IFile file = ifile;
            // run(true, false, ...) executes the runnable on a separate thread in a non-cancelable
            // progress dialog and blocks until it finishes. An InvocationTargetException thrown
            // inside comes back out of this call.
            context.run(true, false, new IRunnableWithProgress() {

                /*
                 * @see IRunnableWithProgress#run(IProgressMonitor)
                 */
                public void run(IProgressMonitor monitor) throws InvocationTargetException {
                    // The read-only flag is captured first so it can be put back afterwards. The
                    // file is held read-only while replacewithFile runs, and the saved value is
                    // restored at the end of the try on success and in the catch on failure.
                    boolean readOnly = file.isReadOnly();
                    try {
                        monitor.beginTask("Replacing file ... please standby", 5);
                        monitor.worked(2);
                        SolroTor_FileStorage.setReadOnly(file,true);
                        // The sub-monitor hands two units of the parent's work to the replacement.
                        SolroTor_FileRelated.replacewithFile(server, file,
                             version, new SubProgressMonitor(monitor, 2));
                        monitor.worked(4);
                        SolroTor_FileStorage.setReadOnly(file,readOnly);
                    } catch (Exception e) {
                        // Restore the read-only flag and report the failure
                        try {
                            // A failure while restoring the flag is swallowed, so the
                            // replacement's own exception is the one reported.
                            SolroTor_FileStorage.setReadOnly(file,readOnly);
                        } catch (Exception e2) {
                        }
                        // IRunnableWithProgress.run may only throw InvocationTargetException or
                        // InterruptedException, so the cause is wrapped here and unwrapped by the
                        // outer catch.
                        throw new InvocationTargetException(e);
                    } finally {
                        monitor.done();
                    }
                }
            }
            );
            // Refreshes only this file (DEPTH_ZERO), so the workspace picks up the content now on
            // disk.
            file.refreshLocal(IResource.DEPTH_ZERO, null);
            MessageDialog.openInformation(
                 SolroTor_UIPlugin.getActiveShell(), 
                 "Replace With Version", "File " + ifile.getName() 
                 + " successfully replaced with version " + versNumber);
        } catch (Throwable e) {
                // Unwraps the runnable's wrapper so the dialog shows the real cause. CoreException
                // statuses are shown as they are; any other throwable becomes an ERROR status with
                // code -6 that carries its message and the throwable itself.
                if (e instanceof InvocationTargetException) {
                    e = ((InvocationTargetException) e).getTargetException();
                }
                if (e instanceof CoreException)
                    {
                    ErrorDialog.openError(
                         window.getShell(), 
                         "Unable to replace file", null, 
                         ((CoreException) e).getStatus());
                } else if (e instanceof TeamException) {
                    ErrorDialog.openError(
                         window.getShell(), "Unable to replace file", null, 
                         ((TeamException) e).getStatus());
                } else {
                    ErrorDialog.openError(
                         window.getShell(), "Unable to replace file", null, 
                         new Status(IStatus.ERROR, 
                            "com.solrotor.eclipse.ui", 
                            -6, e.getMessage(), 
                            e));
                }
            }

    }
}
