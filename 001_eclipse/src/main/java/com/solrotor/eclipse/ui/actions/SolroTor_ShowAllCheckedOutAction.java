/*
 * Eclipse object action delegate that finds files whose persistent "status" property is
 * CHECKED_OUT under a selected project or folders and lets the user pick some of them in a dialog.
 * It then checks the picked files in or unlocks them. run drives every phase in order: filter the
 * selection, scan members in a progress dialog that cannot be canceled, show the picker, verify
 * the server and login, process each picked file in a cancelable progress dialog, and report a
 * summary. Instance fields carry state between these phases and the anonymous runnables, so run
 * resets them at its start and nulls most of them at its end. Failures from either progress phase
 * arrive as InvocationTargetException and are reported in the same result dialog as the partial
 * summary.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.dialogs.SolroTor_ResultDialog;
import com.solrotor.eclipse.ui.dialogs.SolroTor_ShowAllCheckedOutDialog;
import com.solrotor.eclipse.ui.misc.SolroTor_Decorator;
import com.solrotor.eclipse.ui.misc.SolroTor_FileStorage;
import com.solrotor.eclipse.ui.views.SolroTor_ServerView;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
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
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

import scm.eclipse.wrappers.SolroTor_AuthManager;

public class SolroTor_ShowAllCheckedOutAction implements IObjectActionDelegate
{
    /**
     * Values for the local from_flag in run, telling whether the first usable selected resource is
     * a project or a folder; any other resource leaves from_flag at -1.
     */
    private final int FROM_PROJECT = 1;
    private final int FROM_FOLDER = 2;

    /**
     * Part supplied by the workbench through setActivePart; run takes the workbench window, and
     * with it every dialog's shell, from this part's site, so setActivePart must have been called
     * before run.
     */
    private IWorkbenchPart wbenchpart;

    /**
     * Last structured selection; a selection that is not structured leaves the previous value and
     * the action's enablement unchanged.
     */
    private IStructuredSelection selection;

    /**
     * Files the scan found checked out; shared with the scanning runnable and handed to the picker
     * dialog, and emptied at the start of each run so repeated invocations don't accumulate
     * entries.
     */
    private Vector files = new Vector();
    /**
     * Files the user picked in the dialog; they are processed one at a time in the second progress
     * phase and counted in the summary.
     */
    private Vector selectedFiles;
    /**
     * Accumulated report text with each entry preceded by a newline; an empty string means no
     * entry of that kind, and that is how the summary decides which sections to print.
     */
    private String checkinSuccess, checkinFail, concurrentFail;

    /**
     * flag holds the picker's return code: 0 means check in, 1 means unlock, and -1 means no
     * choice has been made yet. index holds the save-prompt answer and is a field because the
     * UI-thread Runnable cannot assign a local of the enclosing method.
     */
    private int flag, index;
    /**
     * Sticky answers from the save prompt; once either is set, no further prompts appear for the
     * rest of the batch.
     */
    private boolean yes_to_all = false;
    private boolean no_to_all = false;
    /**
     * Per-login preference read after authentication; during unlock, "LEAVE" keeps the local copy
     * as it is, "RESET" makes it read-only and replaces it from the server, "REMOVE" deletes it,
     * and any other value only makes it read-only.
     */
    private String unlockPref;

    public void setActivePart(IAction action, IWorkbenchPart part)
    {
        this.wbenchpart = part;
    }

    /**
     * Enables the action for one or more selected elements and disables it for an empty structured
     * selection; action may be null, so each setEnabled call is guarded.
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        if (selection instanceof IStructuredSelection) {
            this.selection = (IStructuredSelection) selection;
            if (this.selection.size() >= 1 && action != null) {
                action.setEnabled(true);
            } else if (action != null) {
                action.setEnabled(false);
            }
        }
    }

    /**
     * Runs the whole workflow from the UI thread. It returns silently when the first element has
     * no resource adapter or its project is not under this plugin's provider. It shows an error
     * for an all-linked selection, an empty pick or an unknown server, and shows a result dialog
     * for a failure.
     */
    public void run(IAction action)
    {
        IProject project;
        IFolder folder;
        int from_flag;

        // Filled only when more than one element is selected, with each selected IFolder; a size
        // above one switches both the scan and the messages to multi-folder mode.
        Vector folders = new Vector();
        if (!selection.isEmpty())
        {
            // Linked resources cannot be mapped to the repository, so they are skipped
            Vector tmpObjs = new Vector();
            for (Iterator selIter = selection.iterator(); selIter.hasNext();)
            {
                Object resource = selIter.next();
                // Each selected element must be an IResource for this cast to succeed.
                if (!SolroTor_FileRelated.isFileLinked((IResource) resource))
                {
                    tmpObjs.add(resource);
                }
            }
            // Kept final so the progress runnables and the UI-thread callbacks below can reach its
            // shell.
            final IWorkbenchWindow window = wbenchpart.getSite().getWorkbenchWindow();
            // When every selected element was linked, nothing remains to process, so an error is
            // shown and the action stops.
            if (tmpObjs.size() == 0)
            {
                IStatus status = new Status(
                    IStatus.ERROR,
                    "com.solrotor.eclipse.ui",
                    -6,
                    "Linked resources were selected. \nThese resources cannot be mapped to the repository.",
                    null);
                ErrorDialog.openError(window.getShell(), "Unable to Synchronize linked resources", null, status);

                return;
            }
            // Only the first remaining element decides the mode and the project; the full array is
            // used only to collect folders.
            Object obj = tmpObjs.get(0);
            Object objs[] = tmpObjs.toArray();

            // Elements other than files are resolved through their IResource adapter; a null
            // adapter ends the action without a message.
            if (obj != null && !(obj instanceof IFile))
            {
                IAdaptable adaptable = (IAdaptable) obj;
                obj = adaptable.getAdapter(IResource.class);
            }

            if (obj == null)
            {
                return;
            }

            // A project is scanned whole; a folder is scanned alone, or together with every other
            // selected folder when several are selected. For example, selecting folders a and b
            // gives folders [a, b] and two recursive scans. The project, and with it the server,
            // is always taken from the first element.
            if (obj instanceof IProject)
            {
                from_flag = FROM_PROJECT;
                project = (IProject) obj;
                folder = null;
            }
            else if (obj instanceof IFolder)
            {
                from_flag = FROM_FOLDER;
                folder = (IFolder) obj;
                project = folder.getProject();
                if (objs.length > 1)
                {
                    for (int i = 0; i < objs.length; i++)
                        if (objs[i] instanceof IFolder)
                            folders.add(objs[i]);
                }
            }
            else
            {
                from_flag = -1;
                project = null;
                folder = null;
            }

            // The action continues only for a project mapped to the provider whose ID equals
            // SolroTor_RepositoryProvider.ID; otherwise it returns without a message.
            RepositoryProvider provider = RepositoryProvider.getProvider(project);
            if (provider == null)
            {
                return;
            }

            if (!provider.getID().equals(SolroTor_RepositoryProvider.ID))
            {
                return;
            }

            try
            {
                // Per-run state is reset here so the catch block below finds a non-null vector and
                // non-null strings, even when the scan fails before the picker opens.
                if (files.size() != 0)
                    files.removeAllElements();
                selectedFiles = new Vector();
                checkinSuccess = new String();
                concurrentFail = new String();
                checkinFail = new String();
                flag = -1;

                IRunnableContext context = null;

                // The scan runs forked in a progress dialog that cannot be canceled. Its task has
                // 5 units: 1 before scanning, 2 per checkMembers call through a
                // SubProgressMonitor, and 2 after a successful scan.
                context = new ProgressMonitorDialog(window.getShell());
                context.run(true, false, new IRunnableWithProgress()
                {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException
                    {

                        try
                        {
                            if (from_flag == FROM_PROJECT)
                                monitor.beginTask("Examining project ... please standby ", 5);
                            else if (from_flag == FROM_FOLDER)
                            {
                                if (folders.size() > 1)
                                {
                                    StringBuffer buffer = new StringBuffer("Examining ");
                                    buffer.append(folders.size());
                                    buffer.append(" folders ... please standby ");
                                    monitor.beginTask(buffer.toString(), 5);
                                }
                                else
                                    monitor.beginTask("Examining folder ... please standby ", 5);
                            }

                            monitor.subTask("Checking members .... ");
                            monitor.worked(1);

                            if (from_flag == FROM_PROJECT)
                            {
                                checkMembers(project, new SubProgressMonitor(monitor, 2));
                            }
                            else if (from_flag == FROM_FOLDER)
                            {
                                if (folders.size() > 1)
                                {
                                    // Each selected folder is scanned in selection order with its
                                    // own two-unit sub monitor.
                                    for (int i = 0; i < folders.size(); i++)
                                    {
                                        checkMembers((IFolder) folders.elementAt(i), new SubProgressMonitor(monitor, 2));
                                    }
                                }
                                else
                                    checkMembers(folder, new SubProgressMonitor(monitor, 2));
                            }

                            // Finding nothing counts as a failure. The message travels as the
                            // cause of InvocationTargetException to the outer catch, where flag is
                            // still -1, so the result dialog shows this message with no "Unable
                            // to..." line.
                            if (files.size() == 0)
                            {
                                if (from_flag == FROM_PROJECT)
                                {
                                    StringBuffer buffer = new StringBuffer("Project ");
                                    buffer.append(project.getName());
                                    buffer.append(" does not have any checked-out ");
                                    buffer.append("files under it ");
                                    throw new Exception(buffer.toString());
                                }
                                else if (from_flag == FROM_FOLDER)
                                {
                                    StringBuffer buffer;
                                    String msg;
                                    if (folders.size() > 1)
                                    {
                                        msg = "Selected folders do not have any checked-out files.";
                                    }
                                    else
                                    {
                                        buffer = new StringBuffer("Folder ");
                                        buffer.append(folder.getName());
                                        buffer.append(" does not have any checked-out files under it ");
                                        msg = buffer.toString();
                                    }
                                    throw new Exception(msg);
                                }
                            }
                            monitor.worked(2);
                        }
                        catch (Exception te)
                        {
                            // Every failure, including a CoreException from the scan, is wrapped
                            // because IRunnableWithProgress.run may only throw
                            // InvocationTargetException or InterruptedException.
                            throw new InvocationTargetException(te);
                        }
                        finally
                        {
                            monitor.done();
                        }
                    }

                    // Walks a container recursively. It skips linked members, descends into
                    // subfolders, and adds to files each non-ignored file whose persistent status
                    // property equals CHECKED_OUT. The null test guards the equals call on the
                    // second read of the property. The same monitor is passed down, but no work is
                    // reported on it.
                    public void checkMembers(final IContainer res, IProgressMonitor monitor) throws CoreException
                    {
                        try
                        {
                            final IResource members[] = res.members();
                            for (int i = 0; i < members.length; i++)
                            {
                                if (SolroTor_FileRelated.isFileLinked(members[i]))
                                    continue;

                                if (members[i] instanceof IFolder)
                                {
                                    checkMembers((IFolder) members[i], monitor);
                                }
                                else if (members[i] instanceof IFile
                                    && !SolroTor_FileRelated.isIgnored(members[i])
                                    && members[i].getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "status")) != null
                                    && members[i].getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "status")).equals(
                                            "CHECKED_OUT"))
                                {
                                    files.add(members[i]);
                                }
                            }
                        }
                        catch (CoreException ce)
                        {
                            throw ce;
                        }

                    }
                });

                // The picker gets the project, or only the first folder even in multi-folder mode,
                // as its root, together with the shared files vector.
                SolroTor_ShowAllCheckedOutDialog input = null;
                if (from_flag == FROM_PROJECT)
                    input = new SolroTor_ShowAllCheckedOutDialog(SolroTor_UIPlugin.getActiveShell(), project, files);
                if (from_flag == FROM_FOLDER)
                    input = new SolroTor_ShowAllCheckedOutDialog(SolroTor_UIPlugin.getActiveShell(), folder, files);
                int ret = input.open();

                // Only return codes 0 (check in) and 1 (unlock) continue; any other code ends the
                // action without a message.
                if (ret != 0 && ret != 1)
                    return;

                flag = ret;
                selectedFiles = input.getSelectedFiles();

                // An empty pick is reported and nothing is sent to the server.
                if (selectedFiles.size() == 0)
                {
                    MessageDialog.openError(window.getShell(), "Error", "No files selected");
                    return;
                }
                // The server name comes from the project's persistent server property and must be
                // known to the server manager before any file is touched.
                final String server = project.getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "server"));
                if (!SolroTor_CorePlugin.getServerManager().checkName(server))
                {
                    IStatus status = new Status(
                        IStatus.ERROR,
                        "com.solrotor.eclipse.ui",
                        -6,
                        "Server does not exist",
                        null);
                    ErrorDialog.openError(window.getShell(), "Unable to checkin/unlock file", null, status);
                    return;
                }

                // The login key is built from the server vector as element 2, "@", element 0, ":",
                // element 1; for example, a vector [a, b, c] gives "c@a:b". Element 2 is also
                // shown as the user in the login prompt.
                Vector values = SolroTor_CorePlugin.getServerManager().getServer(server).getServerVector();
                String name = ((String) values.get(2)) + "@";
                name += ((String) values.get(0)) + ":" + ((String) values.get(1));

                // When the user is not logged in, they may open the authentication wizard. The
                // status is checked again after the wizard closes, and a login that is still
                // missing ends the action.
                if (!SolroTor_AuthManager.getLoginStatus(name))
                {
                    boolean choice =
                        MessageDialog.openQuestion(
                            window.getShell(),
                            "Login",
                            "User "
                                + ((String) values.get(2))
                                + " is not currently logged in to: "
                                + name
                                + "\nDo you want to log in ?");

                    if (!choice)
                        return;
                    SolroTor_AuthWizard wizard = new SolroTor_AuthWizard(server);
                    WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
                    dialog.open();
                    if (!SolroTor_AuthManager.getLoginStatus(name))
                        return;
                }

                // prefix starts both the progress texts and the "Error ..." entries in
                // checkinFail.
                String temp = null;
                if (flag == 0)
                    temp = "Checking in ";
                else
                    temp = "Unlocking ";

                final String prefix = temp;
                // Read for the same login key, after login has succeeded.
                unlockPref = SolroTor_AuthManager.getUnlockPref(name);

                IRunnableContext context2 = null;
                context2 = new ProgressMonitorDialog(window.getShell());

                // The second phase runs forked and can be canceled. Cancel stops the loop before
                // the next file, files already handled stay handled, and the summary then lists
                // only those. Each file is one unit of work, passed to the server call through a
                // SubProgressMonitor.
                context2.run(true, true, new IRunnableWithProgress()
                {

                    public void run(IProgressMonitor monitor) throws InvocationTargetException
                    {

                        try
                        {
                        	// Reset per batch so answers from an earlier run don't carry over.
                        	yes_to_all = false;
                        	no_to_all = false;
                        	
                        	boolean keepCheckedOut;

                            StringBuffer buffer = new StringBuffer(prefix);
                            buffer.append("files ... please standby ...");
                            monitor.beginTask(buffer.toString(), selectedFiles.size());

                            for (int i = 0; i < selectedFiles.size() && !monitor.isCanceled(); i++)
                            {
                            	// keepCheckedOut starts false for each file; only a recorded
                            	// failure can set it, and it decides below whether the local
                            	// status is cleared.
                            	keepCheckedOut = false;
                                final IFile file = (IFile) selectedFiles.get(i);
                                StringBuffer buffer2 = new StringBuffer(prefix);
                                buffer2.append(" ");
                                buffer2.append(file.getProjectRelativePath().toOSString());
                                buffer2.append(" ... ");
                                monitor.subTask(buffer2.toString());
                                
                                // Editor lookup, prompting and saving touch the UI, so they run
                                // synchronously on the display thread. The worker waits, so a
                                // saved editor's content is on disk before the server call below.
                                window.getShell().getDisplay().syncExec(new Runnable()
                                {
                                    public void run()
                                    {
                                    	
                                        IEditorPart editor = SolroTor_UIPlugin.getDirtyEditor(file);
                                        if (editor != null)
                                        {
                                        	// index is reset so an answer from the previous file
                                        	// is not reused when the prompt is skipped; with
                                        	// no_to_all set, index stays -1 and the editor is not
                                        	// saved. Answers map to 0 Yes, 1 No, 2 Yes To All and
                                        	// 3 No To All. For example, Yes To All on the first
                                        	// dirty file saves it and every later dirty file
                                        	// without asking again.
                                        	index = -1;
                                        	if(!yes_to_all && !no_to_all) {
    	                                        String options[] =
    	                                            { "Yes", "No", "Yes To All", "No To All" };
    	                                        MessageDialog dialog =
    	                                            new MessageDialog(
    	                                                    window.getShell(),
    	                                                "Save File",
    	                                                null,
    	                                                "'" + file.getName() + "' has been modified. Save changes ?",
    	                                                MessageDialog.QUESTION,
    	                                                options,
    	                                                0);
    	                                        index = dialog.open();
                                        	}
                                        	if (index == 2)
                                        	{
                                        		yes_to_all = true;
                                        	}
                                        	if (index == 3)
                                        	{
                                        		no_to_all = true;	
                                        	}
                                        	 if (index == 0 || yes_to_all == true)
                                        		editor.doSave(new NullProgressMonitor());
                                        }
                                    }
                                });

                                try
                                {
                                    // A flag of 0 checks the file in, and any other value unlocks
                                    // it. After a successful unlock the status property is cleared
                                    // at once, before the unlock preference is applied to the
                                    // local copy.
                                    if (flag == 0)
                                    {
                                        SolroTor_FileRelated.checkinFile(server, file, false, new SubProgressMonitor(monitor, 1));
                                    }
                                    else
                                    {
                                        SolroTor_FileRelated.unlockFile(server, file, new SubProgressMonitor(monitor, 1));
                                        file.setPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "status"), null);
                                        // The unlock preference decides what happens to the local copy
                                        if (!unlockPref.equals("LEAVE"))
                                        {
                                            if (unlockPref.equals("RESET"))
                                            {
                                                SolroTor_FileStorage.setReadOnly(file, true);
                                                SolroTor_FileRelated.replacewithFile(server, file, null, null);
                                            }
                                            else if (unlockPref.equals("REMOVE"))
                                            {
                                                // Deleted with force and with local history kept;
                                                // the file then no longer exists, so the status
                                                // reset after this try block is skipped for it.
                                                file.delete(true, true, null);
                                            }
                                            else
                                            {
                                                SolroTor_FileStorage.setReadOnly(file, true);
                                            }

                                        }
                                    }
                                    // Reached only when the server call and any local handling
                                    // finished without an exception.
                                    checkinSuccess = (new StringBuffer(checkinSuccess)).append("\n").append(file.getProjectRelativePath().toString()).toString();
                                }
                                catch (Exception te)
                                {
                                    // Known TeamException messages are recorded per file and the
                                    // batch continues. Any other TeamException is rethrown, which
                                    // ends the batch and reaches the outer handler with the
                                    // partial summary.
                                    if (te instanceof TeamException)
                                    {
                                        String msg = ((TeamException) te).getStatus().getMessage();
                                        if (msg.startsWith("CheckinError") || msg.startsWith("No differences detected") || msg.startsWith("UnlockError"))
                                        {
                                            // For example, a check-in failing with
                                            // "CheckinError..." keeps the file checked out, while
                                            // "No differences detected..." clears its status.
                                            // During unlock, an "UnlockError" message containing
                                            // "is not out for edit" clears the status, and any
                                            // other UnlockError keeps it.
                                            checkinFail =
                                                (new StringBuffer(checkinFail)).append("\nError ").append(prefix).append(
                                                    file.getProjectRelativePath().toString()).append("\n").append(msg).append("\n").toString();
                                            // a file without differences is unlocked by the server; unlocking one that is not out for edit unlocks it here, as the Unlock action does
                                            keepCheckedOut = !msg.startsWith("No differences detected") && (flag == 0 || msg.indexOf("is not out for edit") == -1);
                                        }
                                        else if (msg.startsWith("ConcurrentCheckout"))
                                        {
                                            // A concurrent checkout is listed separately so it can
                                            // be checked in individually, and the file stays
                                            // checked out.
                                            concurrentFail =
                                                (new StringBuffer(concurrentFail)).append("\n").append(file.getProjectRelativePath().toString()).toString();
                                            keepCheckedOut = true;
                                        }
                                        else
                                        {
                                            throw te;
                                        }
                                    }
                                    else
                                    {
                                        // Any failure that is not a TeamException, such as a
                                        // CoreException from the local steps, is recorded with its
                                        // message and keeps the file checked out.
                                        checkinFail =
                                            (new StringBuffer(checkinFail)).append("\nError ").append(prefix).append(
                                                file.getProjectRelativePath().toString()).append("\n").append(te.getMessage()).append("\n").toString();
                                        keepCheckedOut = true;
                                    }
                                }
                                // Successful files, and failures that don't keep the checkout,
                                // lose their status and become read-only; exists() skips files
                                // removed by the REMOVE preference.
                                if (!keepCheckedOut && file.exists())
                                {
                                    file.setPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "status"), null);
                                    SolroTor_FileStorage.setReadOnly(file, true);
                                }
                                // The resource is refreshed, and its decoration is updated on the
                                // UI thread, so the workspace and the label show the new state.
                                file.refreshLocal(IResource.DEPTH_ZERO, null);
                                monitor.worked(1);
                                
                                window.getShell().getDisplay().syncExec(new Runnable()
                                {
                                    public void run()
                                    {
                                        SolroTor_Decorator.getDecorator().refresh(file);
                                    }
                                });
                            }                          
                        }
                        catch (Exception te)
                        {
                            // A rethrown TeamException ends the loop here; files already handled
                            // keep their results in the report strings.
                            throw new InvocationTargetException(te);
                        }
                        finally
                        {
                            monitor.done();
                        }

                    }
                });
                // The summary starts with the selected count even when cancel stopped early. For
                // example, 3 selected with 2 checked in and 1 failed gives the count line, the
                // success heading with two paths, and then the failure block.
                String result = new String((new StringBuffer("Number of files selected: ")).append(selectedFiles.size()).append("\n\n").toString());
                if (checkinSuccess.length() != 0)
                {
                    if (flag == 0)
                    {
                        result = new StringBuffer(result).append("The following files were successfully checked in: ").toString();

                        // The server view is refreshed only after at least one successful
                        // check-in, not after unlocks.
                        SolroTor_ServerView sv = (SolroTor_ServerView) SolroTor_UIPlugin.getUIPlugin().getListener("SERVER_VIEW");
                        if (sv != null)
                            sv.refreshAsync();
                    }
                    else
                    {
                        result = new StringBuffer(result).append("The following files were successfully unlocked: ").toString();
                    }

                    result = new StringBuffer(result).append(checkinSuccess).append("\n\n").toString();
                }
                if (concurrentFail.length() != 0)
                {
                    result = new StringBuffer(result).append("The following files are checked out concurrently and require merging.\nPlease check them in individually:").toString();
                    result = new StringBuffer(result).append(concurrentFail).append("\n\n").toString();
                }
                if (checkinFail.length() != 0)
                    result = new StringBuffer(result).append(checkinFail).toString();

               	SolroTor_ResultDialog rdialog = new SolroTor_ResultDialog(window.getShell(), "Result", "SolroTor Checkin/Unlock Files ", result);
               	rdialog.open();

                // Report state is dropped once the dialog closes; the next run recreates it before
                // use.
                selectedFiles = null;
                concurrentFail = null;
                checkinFail = null;
                checkinSuccess = null;
                result = null;
            }
            catch (Throwable e)
            {
                // The error path rebuilds the same summary without refreshing the server view and
                // puts an error headline before it; when no file was picked, the summary is a
                // single space.
                String result = new String(" ");
                if (selectedFiles.size() != 0)
                    result = (new StringBuffer("Number of files selected: ")).append(selectedFiles.size()).append("\n\n").toString();

                if (checkinSuccess.length() != 0)
                {
                    if (flag == 0)
                        result = new StringBuffer(result).append("The following files were successfully checked in: ").toString();
                    else
                        result = new StringBuffer(result).append("The following files were successfully unlocked: ").toString();

                    result = new StringBuffer(result).append(checkinSuccess).append("\n\n").toString();
                }
                if (concurrentFail.length() != 0)
                {
                    result = new StringBuffer(result).append("The following files are checked out concurrently and require merging.\nPlease check them in individually:").toString();
                    result = new StringBuffer(result).append(concurrentFail).append("\n\n").toString();
                }
                if (checkinFail.length() != 0)
                {
                    result = new StringBuffer(result).append(checkinFail).toString();

                }
                
                // The headline prefix depends on flag; a flag of -1 from a failure before the
                // picker, such as the empty-scan message, adds no prefix.
                String error = new String();
                if (flag == 0)
                    error = (new StringBuffer(error)).append("Unable to checkin files \n").toString();
                if (flag == 1)
                    error = (new StringBuffer(error)).append("Unable to unlock files \n").toString();

                // The cause wrapped by either progress phase is unwrapped so that its own message
                // is shown.
                if (e instanceof InvocationTargetException)
                {
                    e = ((InvocationTargetException) e).getTargetException();
                }

                // Status messages are taken from CoreException types. Other throwables contribute
                // getMessage(), and a null message is appended by StringBuffer as the text "null".
                if (e instanceof CoreException)
                {
                    error = new StringBuffer(error).append(((CoreException) e).getStatus().getMessage()).toString();
                }
                else if (e instanceof TeamException)
                {
                    error = new StringBuffer(error).append(((TeamException) e).getStatus().getMessage()).toString();
                }
                else if (e instanceof OperationCanceledException)
                {
                    error = new StringBuffer(error).append("Operation canceled by user").toString();
                }
                else
                {
                    error = new StringBuffer(error).append(e.getMessage()).toString();
                }

                // The final text is the headline, a blank line, then the summary. For example, a
                // failed check-in gives "Unable to checkin files", the cause's message, a blank
                // line, and then the count and the lists.
                result = new StringBuffer(error).append("\n\n").append(result).toString();

                SolroTor_ResultDialog rdialog = new SolroTor_ResultDialog(window.getShell(), "Result", "SolroTor Checkin/Unlock Files ", result);
                rdialog.open();
                
                selectedFiles = null;
                checkinFail = null;
                checkinSuccess = null;
                result = null;
            }
        }

    }
}
