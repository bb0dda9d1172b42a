/*
 * Adds outgoing files under a selected project or folder to the repository through a three-stage
 * flow run from run(). It first checks that the project uses SolroTor_RepositoryProvider and that
 * the user is logged in to the project's server. A background scan then collects outgoing files
 * and shows them in SolroTor_ShowOutgoingDialog. The files the user picks are added against the CR
 * chosen in SolroTor_AddWizard in a second, cancelable background run, and the outcome is shown in
 * a result dialog. The instance fields carry the file lists, counters and dialog answers between
 * run() and its anonymous runnables, and selectionChanged must have stored a structured selection
 * before run() is called.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.dialogs.SolroTor_ResultDialog;
import com.solrotor.eclipse.ui.dialogs.SolroTor_ShowOutgoingDialog;
import com.solrotor.eclipse.ui.misc.SolroTor_FileStorage;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;
import com.solrotor.eclipse.ui.views.SolroTor_ServerView;
import com.solrotor.eclipse.ui.wizards.SolroTor_AddWizard;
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

public class SolroTor_ShowOutgoingAction implements IObjectActionDelegate 
{
    
    /**
     * Latest structured selection stored by selectionChanged; run reads it without a null check.
     */
    private IStructuredSelection selection;

    /**
     * Part stored by setActivePart; run takes its workbench window for the shells of every dialog
     * it opens.
     */
    private IWorkbenchPart wbenchpart;

    /**
     * Value of flag and fromFlag when the first usable selected element adapts to a project; any
     * other kind of element leaves flag at -1.
     */
    private final int  FROM_PROJECT = 1;

    /**
     * Value of flag and fromFlag when the first usable selected element adapts to a folder.
     */
    private final int FROM_FOLDER = 2;

    /**
     * Summary text built after the add run for the result dialog, and set back to null afterwards.
     */
    private String result;

    /**
     * Newline-separated project-relative paths of the files added so far, appended to by the add
     * runnable and shown in both the success and the error report.
     */
    private String add_result;

    /**
     * Files the user ticked in the outgoing dialog; the add loop works through them in this order.
     */
    private Vector selectedFiles;

    /**
     * Filled during the scan with each file that SolroTor_FileRelated.isOutgoingFile reports for
     * the server, then passed to the outgoing dialog.
     */
    private Vector outgoingFiles;

    /**
     * Count of successful adds, reset at the start of run and again before the add run, so the
     * error path can report a partial add.
     */
    private int count_add = 0;

    /**
     * Button chosen in the save prompt, kept in a field because the anonymous UI runnable cannot
     * assign an enclosing local; -1 means no prompt was shown.
     */
    private int index;

    /**
     * Set by "Yes To All" so every later dirty editor is saved without asking; reset at the start
     * of each add run.
     */
    private boolean  yes_to_all = false;

    /**
     * Set by "No To All" so no further prompts appear and no later editor is saved; reset at the
     * start of each add run.
     */
    private boolean no_to_all = false;

    /**
     * CR view looked up under the "CR_VIEW" listener key; its current selection is handed to the
     * add wizard.
     */
    public SolroTor_CRView crView;

    public SolroTor_ShowOutgoingAction() 
    {
        super();
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
     {
        wbenchpart = targetPart;
    }

    public void selectionChanged(IAction action, ISelection selection) 
    {
        // Selections that are not structured are ignored, which leaves the stored selection and
        // the enablement as they were.
        if  (selection instanceof IStructuredSelection)
         {
            this.selection = (IStructuredSelection) selection;
            if  ((this.selection.size() >= 1) && (action != null))
             {
                action.setEnabled(true);
            }
            else if (action != null) 
            {
                action.setEnabled(false);
            }
        }
    }

    /**
     * Runs on the UI thread and blocks through both ProgressMonitorDialog runs; any failure or
     * cancellation from them lands in the outer catch at the end.
     */
    public void run(IAction action) 
    {
        // Gets every selected IFolder, but only when the first element is a folder and more than
        // one element was selected; it is final so the scan runnable can read it.
        final Vector folders = new Vector();
       
        count_add = 0;
        if  (selection.isEmpty())
        {
            return;
        }
        
        // Builds the selection minus linked resources; for example, a linked folder plus an
        // ordinary folder leaves only the ordinary one.
        Vector tmpObjs = new Vector();
        for (Iterator selIter = selection.iterator(); selIter.hasNext();) 
        {
            final Object obj = selIter.next();
            if  (obj instanceof IResource && SolroTor_FileRelated.isFileLinked((IResource) obj))
            continue;
            tmpObjs.add(obj);
        }
        final IWorkbenchWindow window = wbenchpart.getSite().getWorkbenchWindow();
        // If every selected element was a linked resource, there is nothing to map, so an error is
        // shown and the action stops.
        if  (tmpObjs.size() == 0)
        {
                ErrorDialog.openError(window.getShell(),"Unable to Synchronize linked resources",
                null,new Status(Status.ERROR,"com.solrotor.eclipse.ui",-6,
                "Linked resources were selected. \nThese resources cannot be mapped to the repository.",null));
                return;
        }
        // Only the first remaining element decides between project and folder mode and which
        // project's provider and server are used.
        Object obj = tmpObjs.get(0);
        final Object objs[] = tmpObjs.toArray();
        // Elements that are not files are adapted to IResource; a file is already a resource and
        // is used as it is.
        if  (obj != null && !(obj instanceof IFile)) 
        {
            IAdaptable adaptable = (IAdaptable) obj;
            // IResource's Class object is loaded by name once and cached in the static field for
            // later runs.
            Class adapterType = resourceClass;
            if (adapterType == null) 
            {
                try 
                {
                    adapterType = Class.forName("org.eclipse.core.resources.IResource");
                }
                catch  (ClassNotFoundException e)
                 {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                resourceClass = adapterType;
            }
            obj = adaptable.getAdapter(adapterType);
        }
        // If the adaptation yields nothing, the action ends without any message.
        if  (obj == null) {
            return;
        }

        final IProject project; 
        final IFolder folder;
        int flag = -1;
        // A file or any other resource falls into the last branch, which leaves project and folder
        // null.
        if (obj instanceof IProject) 
        {
            project = (IProject) obj;
            flag = FROM_PROJECT;
            folder = null;
        }
        else if (obj instanceof IFolder) 
        {
            folder = (IFolder) obj;
            flag = FROM_FOLDER;
            project = folder.getProject();
            // Example: selecting folders a and b together with file f gives folders [a, b]; a
            // single selected folder leaves the vector empty, and finalFolder is scanned instead.
            if(objs.length > 1)
            {
                for(int i=0 ; i< objs.length ; i++)
                {
                    if  (objs[i] instanceof IFolder)
                    {
                        folders.add(objs[i]);
                    }
                }
                
            }
        }
        else 
        {
            project = null;
            folder = null;
        }
        // Final copies so the anonymous runnables can read the mode and the targets.
        final int fromFlag = flag; 
        final IProject finalProject = project; 
        final IFolder finalFolder = folder;
        // Only projects mapped to the SolroTor provider go on; for any other provider, or none,
        // the action returns silently.
        RepositoryProvider provider = RepositoryProvider.getProvider(project);
        if  (provider == null) 
        {
            return;
        }
        if  (!provider.getID().equals(SolroTor_RepositoryProvider.ID))
         {
            return;
        }
        try
        {
            // The server name is read from a persistent project property under the core plugin id
            // and must be known to the server manager.
            final String server = project.getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "server"));
            if  (!SolroTor_CorePlugin.getServerManager().checkName(server))
            {
                MessageDialog.openError(window.getShell(),"Unable to add files","Server does not exist");
                return ;
            }
            Vector tmp_server_vec = SolroTor_CorePlugin.getServerManager().getServer(server).getServerVector();
            // The login key is element 2, "@", element 0, ":" and element 1 of the server vector;
            // for example, ["a", "b", "c"] gives "c@a:b".
            String key = "";
            key = key + ((String) tmp_server_vec.get(2)) + "@";
            key = key + ((String) tmp_server_vec.get(0)) + ":" + ((String) tmp_server_vec.get(1));
            // When the user is not logged in, they are asked, shown the auth wizard and checked
            // again; declining or still being logged out ends the action.
            if (!SolroTor_AuthManager.getLoginStatus(key)) 
            {
                boolean choice = MessageDialog.openQuestion(window.getShell(), "Login","User " + ((String) tmp_server_vec.get(2)) + " is not currently logged in to: " + key + "\nDo you want to log in ?");
                if  (!choice) 
                {
                    return;
                }
                SolroTor_AuthWizard wizard = new SolroTor_AuthWizard(server);
                WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
                dialog.open();
                if  (!SolroTor_AuthManager.getLoginStatus(key))
                 {
                    return;
                }
            }

            // New vectors on every run, so files from an earlier run never leak into this one.
            outgoingFiles = new Vector();
            selectedFiles = new Vector();
            IRunnableContext context = null;
            context = new ProgressMonitorDialog(window.getShell());
            // The scan runs forked on a worker thread and cannot be cancelled (the second argument
            // is false).
            context.run(true, false, new IRunnableWithProgress() 
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException 
                {
                    try 
                    {
                        String str = "Resource";
                        // Label used in the task name and in the "no outgoing files" message, e.g.
                        // "3 folders" when three folders were selected.
                        if  (fromFlag == FROM_PROJECT)
                         {
                            str = "Project";
                        }
                        else if  (fromFlag == FROM_FOLDER)
                         {
                            if  (folders.size() > 1)
                            {
                                str = folders.size() + " folders";
                            }
                            else str = "Folder";
                           
                        }
                        
                        // Five work units: 2 reported at once, 2 for each checkMembers sub-monitor
                        // and 1 at the end; with several folders, each folder gets its own 2-unit
                        // sub-monitor.
                        monitor.beginTask("Examining " + str + " ... Please Standby ", 5);
                        monitor.subTask("Checking members .... ");
                        monitor.worked(2);
                        if  (fromFlag == FROM_PROJECT)
                        {
                            checkMembers(finalProject, new SubProgressMonitor(monitor, 2));
                        }
                        if  (fromFlag == FROM_FOLDER)
                        {
                            if  (folders.size() > 1)
                            {
                                for(int i=0 ; i<folders.size() ; i++)
                                {
                                    checkMembers((IFolder) folders.elementAt(i), new SubProgressMonitor(monitor, 2));
                                }
                            }
                            else  checkMembers(finalFolder, new SubProgressMonitor(monitor, 2));
                        }
                       
                        // An empty scan is turned into an exception so that it reaches the outer
                        // catch and is reported there; in that case the outgoing dialog never
                        // opens.
                        if  (outgoingFiles.size() == 0) 
                        {
                            if  (fromFlag == FROM_PROJECT)
                            {
                                throw new Exception(str + " " + finalProject.getName() + " does not have any outgoing files ");
                            }
                            else if  (fromFlag == FROM_FOLDER)
                            {
                                String msg="";
                                if  (folders.size() > 1)
                                {
                                    msg=str + " do not have any outgoing files.";
                                }
                                
                                else   msg = str + " " + finalFolder.getName() + " does not have any outgoing files ";
                                throw new Exception(msg) ;
                           }
                        }
                        monitor.worked(1);
                    }
                    catch (Exception te) 
                    {
                        // The runnable may only throw InvocationTargetException, so every failure
                        // is wrapped and context.run rethrows it to the caller.
                        throw new InvocationTargetException(te);
                    }
                    finally 
                    {
                        monitor.done(); 
                    }
                }

                // Walks the container depth-first, recursing into folders and checking files;
                // linked members are skipped along with their contents, and other member types are
                // ignored. The same monitor is passed down and only its subtask text changes.
                public void checkMembers(IContainer res, IProgressMonitor monitor) throws Exception 
                {
                    try 
                    {
                        IResource members[] = res.members();
                        for (int i = 0; i < members.length; i++) 
                        {
                            if  (SolroTor_FileRelated.isFileLinked(members[i]))
                            {
                                continue;
                            }
                            if  (members[i] instanceof IFolder) 
                            {
                                checkMembers((IFolder) members[i], monitor);
                            }
                            else if  (members[i] instanceof IFile)
                            {
                                monitor.subTask("Checking " + members[i].getName());
                                if  (SolroTor_FileRelated.isOutgoingFile(server, (IFile) members[i]))
                                {
                                    outgoingFiles.add(members[i]);
                                }
                            }
                        } 
                    }
                    catch (Exception ce) 
                    {
                        throw ce;
                    }
                }

            });

            // The dialog is built on the project or on the first folder, with the collected
            // outgoing files.
            SolroTor_ShowOutgoingDialog input = null;
            if  (fromFlag == FROM_PROJECT)
            {
                input = new SolroTor_ShowOutgoingDialog(SolroTor_UIPlugin.getActiveShell(), finalProject, outgoingFiles);
            }
            else if  (fromFlag == FROM_FOLDER) 
            {
                
                
                input = new SolroTor_ShowOutgoingDialog(SolroTor_UIPlugin.getActiveShell(), finalFolder, outgoingFiles);
            }
            // Any return other than 0 (the OK code) ends the action without adding anything.
            int ret = input.open();
            if  (ret != 0)
            {
                return;
            }
            selectedFiles = input.getSelectedFiles();
            if  (selectedFiles.size() == 0) 
            {
                MessageDialog.openError(window.getShell(),"Error", "No files selected");
                return;
            }
            // When the CR view is registered, its current selection seeds the add wizard;
            // otherwise the wizard gets null.
            crView = (SolroTor_CRView) SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
            Object obj2 = null;
            if  (crView != null)
                obj2 = crView.getViewSite().getSelectionProvider().getSelection();
            SolroTor_AddWizard wizard = new SolroTor_AddWizard(server, (ISelection) obj2);
            WizardDialog dialog = new WizardDialog(SolroTor_UIPlugin.getActiveShell(), wizard);
            dialog.setPageSize(250, 300);
            dialog.open();
            // Without a CR from the wizard nothing is added and the action ends.
            final SolroTor_CR cr = wizard.getCR();
            if  (cr == null)
            {
                return;
            }
            final Vector commonGens = wizard.getCommonGenerics();
            result = "Number of files selected: " + selectedFiles.size() + "\n";
            add_result = new String();
            count_add = 0;
            context = null;
            context = new ProgressMonitorDialog(window.getShell());
            // The add run is forked and cancelable; cancelling stops the loop before the next file
            // starts.
            context.run(true, true, new IRunnableWithProgress() 
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException 
                {
                    try 
                    {
                        yes_to_all = false;
                        no_to_all = false;
                        // Total work is the number of selected files; each file is given a
                        // one-unit sub-monitor for addSource.
                        monitor.beginTask("Adding files ... please standby ...", selectedFiles.size());
                        for (int i = 0; i < selectedFiles.size() && !monitor.isCanceled(); i++) 
                        {
                            final IFile file = (IFile) selectedFiles.get(i);
                            monitor.subTask("Adding " + file.getProjectRelativePath().toOSString() + " ... ");
                            // Editors and dialogs must be used on the UI thread, and syncExec
                            // blocks this worker until the prompt is answered, so any save
                            // finishes before addSource runs.
                            window.getShell().getDisplay().syncExec(new Runnable() 
                            {
                                public void run() 
                                {
                                    {
                                        IEditorPart editor = SolroTor_UIPlugin.getDirtyEditor(file);
                                        if  (editor != null) 
                                        {
                                            index = -1;
                                            // The prompt is shown only while neither to-all flag
                                            // is set. Buttons map to 0 Yes, 1 No, 2 Yes To All and
                                            // 3 No To All; after No To All, index stays -1 and
                                            // nothing is saved.
                                            if  (yes_to_all == false && no_to_all == false) 
                                            {
                                                String buttons[] = { "Yes", "No", "Yes To All", "No To All" };
                                                MessageDialog dialog = new MessageDialog(window.getShell(), "Save File", null, "'" + file.getName() + "' has been modified. Save changes ?",
                                                MessageDialog.QUESTION, buttons, 0);
                                                index = dialog.open();
                                            }
                                            if  (index == 2)
                                            {
                                                yes_to_all = true;
                                            }
                                            if  (index == 3)
                                            {
                                                no_to_all = true;
                                            }
                                            if  (index == 0 || yes_to_all == true)
                                            {
                                                editor.doSave(new NullProgressMonitor());
                                            }
                                        } 
                                    }
                                }

                            });
                            // On success, the path is recorded, the count goes up and the file is
                            // set read-only and refreshed. A TeamException ends the whole loop,
                            // and the files added before it stay counted.
                            try 
                            {
                                SolroTor_FileRelated.addSource(server, file, cr.getName(), commonGens, new SubProgressMonitor(monitor, 1));
                                add_result = add_result + file.getProjectRelativePath().toString() + "\n";
                                count_add++;
                                SolroTor_FileStorage.setReadOnly(file, true);
                                file.refreshLocal(IResource.DEPTH_ZERO, null);
                            }
                            catch (TeamException te) 
                            {
                                throw te;
                            }
                            monitor.worked(1);
                        }
                    }
                    catch (Exception te) 
                    {
                        throw new InvocationTargetException(te);
                    }
                    finally 
                    {
                        monitor.done(); 
                    }
                }
            });
            // The server view is refreshed asynchronously only when at least one file was added.
            if  (count_add > 0) 
            {
                result = result + "Number of files successfully added: " + count_add;
                result = result + "\n\nThe following files were added successfully:\n" + add_result;
                SolroTor_ServerView sv = (SolroTor_ServerView) SolroTor_UIPlugin.getUIPlugin().getListener("SERVER_VIEW");
                if  (sv != null)
                 {
                    sv.refreshAsync();
                }
            }
            SolroTor_ResultDialog rdialog = new SolroTor_ResultDialog(window.getShell(), "Result", "SolroTor Add Files to Repository\nDetails:", result);
            rdialog.open();
            // Clears the per-run state so that the next run starts empty.
            add_result = null;
            result = null;
            outgoingFiles = null;
            selectedFiles = null;
        }
        catch (Throwable e) 
        {
            // Failures from either progress run arrive wrapped in InvocationTargetException and
            // are unwrapped so that the real status message can be shown.
            Throwable cause = e;
            if  (cause instanceof InvocationTargetException)
            {
                cause = ((InvocationTargetException) cause).getTargetException();
            }
            String error = new String("Unable to add files ... \n");
            // CoreException and TeamException give their status message, cancellation gives a
            // fixed text, and anything else gives its toString.
            if  (cause instanceof CoreException)
            {
                error = error + ((CoreException) cause).getStatus().getMessage();
            }
            else if  (cause instanceof TeamException)
            {
                error = error + ((TeamException) cause).getStatus().getMessage();
            }
            else if  (cause instanceof OperationCanceledException)
            {
                error = error + "Operation canceled by user";
            }
            else error = error + cause.toString();
            
            // A partial add is reported in detail; for example, a failure on the third of three
            // files reports 3 selected, 2 added and the two added paths.
            if  (count_add > 0)
            {
                error = error + "\n\nNumber of files selected: " + selectedFiles.size();
                error = error + "\nNumber of files successfully added: " + count_add;
                error = error + "\n\nThe following files were added successfully:\n" + add_result;
                SolroTor_ServerView sv = (SolroTor_ServerView) SolroTor_UIPlugin.getUIPlugin().getListener("SERVER_VIEW");
                if  (sv != null)
                {
                    sv.refreshAsync();
                }
            }
            SolroTor_ResultDialog rdialog = new SolroTor_ResultDialog(window.getShell(), "Result", "SolroTor Add Files to Repository\nDetails:", error);
            rdialog.open();
            outgoingFiles = null;
            selectedFiles = null;
            error = null;
            add_result = null;
            result = null;
        } 
    }

    /**
     * Static cache of the IResource Class object, shared by all instances and filled the first
     * time run adapts an element.
     */
    static Class resourceClass;
}
