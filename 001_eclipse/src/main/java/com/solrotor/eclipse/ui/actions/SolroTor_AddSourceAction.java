/*
 * Adds one selected workspace file to the repository under a CR picked in a wizard. The workbench
 * calls selectionChanged to store the selection and enable the action only for a single element,
 * and setActivePart to store the part whose window supplies dialog shells; run then does the work.
 * run resolves the selection to an IFile, rejects linked files and projects not under this team
 * provider, checks the project's server and login, offers to save a dirty editor, and opens the
 * add wizard seeded from the CR view's selection. The transfer runs in a progress dialog on a
 * worker thread, after which the file is made read-only locally, refreshed, and the server view
 * refreshed.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.misc.SolroTor_FileStorage;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;
import com.solrotor.eclipse.ui.views.SolroTor_ServerView;
import com.solrotor.eclipse.ui.wizards.SolroTor_AddWizard;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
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

/**
 * Action to add the selected file to the repository
 * under a CR chosen in the add wizard.
 * 
 */
public class SolroTor_AddSourceAction implements IObjectActionDelegate
{
    /**
     * Part given by setActivePart; run takes its site's workbench window for dialog shells, so
     * setActivePart must have been called before run.
     */
    private IWorkbenchPart wbenchpart;
    /**
     * Last structured selection seen; a non-structured selection leaves the previous value in
     * place.
     */
    private IStructuredSelection selection;

    /**
     * Constructor
     */
    public SolroTor_AddSourceAction() 
    {
    }

    /**
     * Sets the active part.
     * @param action The action
     * @param part The target part
     */
    public void setActivePart(IAction action, IWorkbenchPart part)
    {
        wbenchpart = part;
    }

    /**
     * Notifies the action delegate of a selection change.
     * @param action The action proxy that handles presentation portion of the
     * action
     * @param selection The current selection, or <code>null</code> if there 
     * is no selection.
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        // Only structured selections are stored; the action is enabled for exactly one element and
        // disabled for none or several.
        if (selection instanceof IStructuredSelection) {
            this.selection = (IStructuredSelection) selection;
            if (this.selection.size() == 1 && action != null)
                action.setEnabled(true);
            else
                if (action != null) 
                    action.setEnabled(false);
        }
    }

    /**
     * Action for adding to source control.
     * @param action The action.
     */
    public void run(IAction action)
    {
        if (selection.isEmpty())
            return;
        Object obj = selection.getFirstElement();
        
        // Get selected file
        //
        if (obj!=null && !(obj instanceof IFile))
        {
            // Elements that are not already an IFile are adapted to IResource; the cast requires
            // every such element to be IAdaptable.
            IAdaptable a = (IAdaptable)obj;
            // The IResource Class object is looked up by name once and cached in the static
            // iResourceClass, so later runs skip the lookup; a missing class is rethrown as
            // NoClassDefFoundError.
            Class c = iResourceClass;
            if (c == null) {
                try {
                    c = Class.forName("org.eclipse.core.resources.IResource");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                iResourceClass = c;
            }
            // An adapter that is a folder or project, or no adapter at all, makes run return
            // without any message.
            obj = a.getAdapter(c);
            
            // Check if adapted object is IFile
            //
            if (obj==null || !(obj instanceof IFile))
                return;
        }
        final IFile file = (IFile)obj;
        final IWorkbenchWindow window =
            wbenchpart.getSite().getWorkbenchWindow();
      
        // Check if linked
        //
        if (SolroTor_FileRelated.isFileLinked(file))
        {
            // Linked files are refused with an error dialog before any server work starts.
            ErrorDialog.openError(window.getShell(), "Unable to add linked resources to the repository", null, new Status(IStatus.ERROR,
                "com.solrotor.eclipse.ui", -6, "Linked resource selected: "+file.getName(), null));
            return;
        }
        
        // Check if under supported repository provider
        //
        RepositoryProvider provider = RepositoryProvider.getProvider(file.getProject());
        // Files in projects with no team provider, or with a different provider, are ignored
        // silently.
        if (provider == null)
            return;
        if (!provider.getID().equals(SolroTor_RepositoryProvider.ID))
            return;

        try
        {
            // retrieve server from persistent property and find relevant 
            // server from server manager.
            //
            String server = file.getProject().getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "server"));
            // The project's persistent 'server' property names the server; if the server manager
            // does not know that name, the add stops with an error dialog.
            if (!SolroTor_CorePlugin.getServerManager().checkName(server))
            {
                ErrorDialog.openError(window.getShell(), "Unable to add file", null, new Status(IStatus.ERROR,
                    "com.solrotor.eclipse.ui", -6, "Server does not exist", null));
                return;
            }
            
            // Check that the user is logged in
            //
            Vector<String> values = SolroTor_CorePlugin.getServerManager().getServer(server).getServerVector();
            // The login key is element 2 + '@' + element 0 + ':' + element 1 of the server vector,
            // so elements [a, b, c] give 'c@a:b'; the same key is checked again after the login
            // wizard closes.
            String id = values.get(2); id+="@";
            id+=values.get(0)+":"+values.get(1);
            if (!SolroTor_AuthManager.getLoginStatus(id))
            {
                boolean status = MessageDialog.openQuestion(window.getShell(),
                    "Login",
                    "User "+values.get(2)+" is not currently logged in to: "+id+
                    "\nDo you want to log in ?");
                if (!status)
                    return;
                SolroTor_AuthWizard wizard = new SolroTor_AuthWizard(server);
                WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
                // The wizard dialog is modal, so login status is re-read only after it closes; if
                // the user is still not logged in, run ends quietly.
                dialog.open();
                //
                // If still not logged in, return silently
                //
                if (!SolroTor_AuthManager.getLoginStatus(id))
                    return;                
            }
            
            // Check if dirty
            //
            IEditorPart editor = SolroTor_UIPlugin.getDirtyEditor(file);
            // A file open in an editor with unsaved edits is offered for saving first; declining
            // continues the add without saving.
            if (editor != null)
            {
                boolean save_flag = MessageDialog.openQuestion(window.getShell(),
                    "Save File",
                    "'"+file.getName()+"' has been modified. Save changes ?");
                if (save_flag)
                    editor.doSave(new NullProgressMonitor());
            }
            
            // If the CR view is registered, its current selection is passed to the add wizard;
            // otherwise the wizard gets null.
            SolroTor_CRView crview = (SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
            ISelection crviewsel = null;
            if (crview != null)
                crviewsel = (ISelection)crview.getViewSite().getSelectionProvider().getSelection();
            
            SolroTor_AddWizard wizard = new SolroTor_AddWizard(server, crviewsel);
            WizardDialog dialog = new WizardDialog(SolroTor_UIPlugin.getActiveShell(), wizard);
            dialog.setPageSize(250, 300);
            dialog.open();
            // A null CR from the wizard ends run with nothing transferred.
            final SolroTor_CR cr = wizard.getCR();
            if (cr==null)
                return;
            final Vector<String> common_gens = wizard.getCommonGenerics();
            IRunnableContext context = null;

            context = new ProgressMonitorDialog(window.getShell());
           
            // fork is true and cancel false, so addSource runs on a worker thread while the dialog
            // blocks the UI; any exception is wrapped in InvocationTargetException and rethrown
            // from context.run into the catch below, skipping the read-only and success steps.
            context.run(true,false, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException {
                    try {
                        monitor.beginTask("Transferring source to repository ... please standby", 5);
                        monitor.worked(2);
                        SolroTor_FileRelated.addSource(server, file, cr.getName(), common_gens, new SubProgressMonitor(monitor, 2));
                        monitor.worked(4);
                    } catch(Exception te) {
                        throw new InvocationTargetException(te);
                    } finally {
                        monitor.done();
                    }
                }
            });
            
            // Set to readonly in client workspace
            //
            SolroTor_FileStorage.setReadOnly(file, true);
            // Refreshing at depth zero updates only this file's workspace state after the
            // read-only change.
            file.refreshLocal(IResource.DEPTH_ZERO,null);
            MessageDialog.openInformation(SolroTor_UIPlugin.getActiveShell(), "Add Source", "File "+file.getName()+" successfully added to repository");
            // The server view, if registered, is refreshed asynchronously to show the added file.
            SolroTor_ServerView sview = (SolroTor_ServerView)SolroTor_UIPlugin.getUIPlugin().getListener("SERVER_VIEW");
            if (sview != null)
                sview.refreshAsync();
        }
        catch(Throwable e)
        {	
            // Failures from the runnable arrive wrapped in InvocationTargetException; unwrapping
            // first lets a CoreException or TeamException show its own status, and anything else
            // is shown with its string form and message.
            if (e instanceof InvocationTargetException) 
                e = ((InvocationTargetException) e).getTargetException();
            if (e instanceof CoreException) 
                ErrorDialog.openError(window.getShell(), "Unable to add file", null, ((CoreException) e).getStatus());
            else if (e instanceof TeamException) 
                ErrorDialog.openError(window.getShell(), "Unable to add file", null, ((TeamException) e).getStatus());
            else
                ErrorDialog.openError(window.getShell(), "Unable to add file", null, new Status(IStatus.ERROR,
                "com.solrotor.eclipse.ui", -6, e.toString()+": "+e.getMessage(), e));
        }
    }

    /**
     * Lazily filled cache of the IResource Class used for adapting, shared by all instances of
     * this action.
     */
    static Class iResourceClass;
}
