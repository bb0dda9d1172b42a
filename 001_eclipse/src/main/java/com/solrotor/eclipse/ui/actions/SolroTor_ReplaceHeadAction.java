/*
 * Replaces one selected workspace file with its head revision from the server. selectionChanged
 * stores the selection and enables the action only for a single element. run resolves that element
 * to a file and applies the same linked-file, provider, server and login checks as the recommon
 * action. It warns if the file is marked CHECKED_OUT, then replaces the file in a forked,
 * non-cancellable progress dialog. The file's read-only flag is restored afterwards on both
 * success and failure, and the outcome is reported in a dialog.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.misc.SolroTor_FileStorage;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;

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

public class SolroTor_ReplaceHeadAction implements IObjectActionDelegate {

	/**
	 * Set by setActivePart; run takes its workbench window from this part's site.
	 */
	private IWorkbenchPart wbenchpart;
	private IStructuredSelection selection;


	public SolroTor_ReplaceHeadAction() {
		super();
	}

	/*
	 * @see IObjectActionDelegate#setActivePart(Action, IWorkbenchPart)
	 */

	public void setActivePart(IAction action, IWorkbenchPart part) {
		wbenchpart = part;
	}

	/**
	 * Enablement follows the same one-element rule as the recommon action.
	 */
	public void selectionChanged(IAction action, ISelection selection){
		if (selection instanceof IStructuredSelection){
			this.selection = (IStructuredSelection)selection;
			if(this.selection.size() == 1 && action != null)
				action.setEnabled(true);
			else if(action != null)
				action.setEnabled(false);
		}
	}

	/*
	 * @see IActionDelegate#run(Action)
	 */
	public void run(IAction action){
		if (selection.isEmpty())
			return;
		Object obj=selection.getFirstElement();
		// Elements that are not files are adapted to IResource; anything that does not adapt to an
		// IFile ends the action.
		if (obj!=null && !(obj instanceof IFile)){
			obj=((IAdaptable)obj).getAdapter(IResource.class);
			if (obj==null || !(obj instanceof IFile))
				return;
		}
		final IFile file=(IFile)obj;
		final IWorkbenchWindow window = wbenchpart.getSite().getWorkbenchWindow();
		/**Linked resources cannot be replaced*/
		if (SolroTor_FileRelated.isFileLinked(file)){
			ErrorDialog.openError(window.getShell(), "Unable to replace linked resources", null,new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6, "Linked resource selected: "+file.getName(), null));
			return;
		}

		// The provider check sits outside the try block, so a project without this plugin's
		// provider returns with no dialog.
		RepositoryProvider provider = RepositoryProvider.getProvider(file.getProject());
		
		if(provider == null) {
			return;
		}
		if(!provider.getID().equals(SolroTor_RepositoryProvider.ID)) {
			return;
		}
		try{
			String server=file.getProject().getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"server"));
			if(!SolroTor_CorePlugin.getServerManager().checkName(server)) {
				ErrorDialog.openError(window.getShell(), "Unable to replace file", null, new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",-6, "Server does not exist", null));
				return;
			}
			/**Get the selected server ...*/
			Vector values=SolroTor_CorePlugin.getServerManager().getServer(server).getServerVector();
			// The login key is built in the same user@element0:element1 form as in the recommon
			// action.
			String name=((String)values.get(2))+"@";
			name+=((String)values.get(0))
										+":"+((String)values.get(1));
			
			/**Check that the user is logged on ...*/
			if (!SolroTor_AuthManager.getLoginStatus(name)){
				boolean choice=MessageDialog.openQuestion(window.getShell(),"Login","User "+((String)values.get(2))+" is not currently logged in to: "+name+"\nDo you want to log in ?");
				if (choice==false) return;
				SolroTor_AuthWizard wizard=new SolroTor_AuthWizard(server);
				WizardDialog dialog=new WizardDialog(window.getShell(),wizard);
				dialog.open();
				/** If not authenticated ...*/
				if (!SolroTor_AuthManager.getLoginStatus(name)){
					return;
				}
			}
			//If file is checked out ..warn the user. 
			if ((file.getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"status"))!=null) &&
						(file.getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"status")).equals("CHECKED_OUT"))){
				boolean choice=MessageDialog.openQuestion(window.getShell(),"Replace with Head Revision","The file is checked out for edit ... Do you want to continue ?");
				if (choice==false) return;
			}
			IRunnableContext context=null;
			context=new ProgressMonitorDialog(window.getShell());
			context.run(true,false, new IRunnableWithProgress(){
				public void run(IProgressMonitor monitor) throws InvocationTargetException{
					// The original read-only flag is captured before it is changed, so both the
					// success path and the failure path can restore it.
					boolean readonly=file.isReadOnly();
					try{
		    		    monitor.beginTask("Replacing file ... please standby ",5);
		    		    monitor.worked(2);
		    		    // The file is forced read-only for the duration of the replace, then set
		    		    // back to its captured value.
		    		    SolroTor_FileStorage.setReadOnly(file, true);
		    		    SolroTor_FileRelated.replacewithFile(server,file,null,new SubProgressMonitor(monitor,2));
		    		    monitor.worked(4);
		    		    SolroTor_FileStorage.setReadOnly(file, readonly);
		    		}catch (Exception ex){
					// Restore the read-only flag and report the failure
					try{
						// Errors from restoring the flag are swallowed, so the replace failure is
						// the one reported.
						SolroTor_FileStorage.setReadOnly(file, readonly);
					}catch (Exception e){
					}
					throw new InvocationTargetException(ex);
				}finally{
					// done() runs in finally, so the monitor ends whether the replace succeeds or
					// throws.
					monitor.done();
				}

				}
			});
			// The refresh and success message run on the UI thread only if the forked work
			// returned normally.
			file.refreshLocal(IResource.DEPTH_ZERO,null);
			MessageDialog.openInformation(SolroTor_UIPlugin.getActiveShell(),"Replace With Head Revision","File "+file.getName()+" successfully replaced with the head revision");
		} catch (Throwable ex){
			Throwable cause = ex;
			if(cause instanceof InvocationTargetException) {
				// A failure inside the runnable arrives as InvocationTargetException and is
				// unwrapped once to reach the real cause.
				cause = ((InvocationTargetException)cause).getTargetException();
			}
			if(cause instanceof CoreException) {
	    		ErrorDialog.openError(window.getShell(), "Unable to replace file", null, ((CoreException)cause).getStatus());
	    	} else if(cause instanceof TeamException) {
					ErrorDialog.openError(window.getShell(), "Unable to replace file",null, ((TeamException)cause).getStatus());
			} else {
					// Unlike the recommon action, the general case shows the cause's raw message
					// without tidying it.
					ErrorDialog.openError(window.getShell(), "Unable to replace file",null,
					new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",-6,cause.getMessage(), cause));
				}
		}
	}
}
