/*
 * Lets the user merge or recommon one selected workspace file with another generic, then finishes
 * the operation once the comparison is done. selectionChanged stores the selection, and run works
 * through a chain of checks: linked file, team provider, server name and login. It then fetches
 * candidate generics and lets a wizard pick a change request and generic. In a forked progress
 * dialog it checks out both versions, marks the file CHECKED_OUT and opens a compare editor with a
 * part listener attached. complete later checks in the recommon and reuses the cFile and
 * wbenchpart state that run or setFile and setActivePart left behind.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.SolroTor_ServerManager;
import com.solrotor.eclipse.core.containers.SolroTor_Server;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.misc.SolroTor_CompareEditorInput;
import com.solrotor.eclipse.ui.misc.SolroTor_CompareElementFile;
import com.solrotor.eclipse.ui.misc.SolroTor_Decorator;
import com.solrotor.eclipse.ui.misc.SolroTor_FileStorage;
import com.solrotor.eclipse.ui.misc.SolroTor_PartListener;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;
import com.solrotor.eclipse.ui.views.SolroTor_ServerView;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;
import com.solrotor.eclipse.ui.wizards.SolroTor_MergeRecommonWizard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.compare.CompareUI;
import org.eclipse.compare.ResourceNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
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
import scm.eclipse.wrappers.SolroTor_FileWrapper;
import scm.utilities.ParseThrowable;

public class SolroTor_RecommonGenericAction implements IObjectActionDelegate{

	/**
	 * Set by setActivePart; run and complete take their window and shells from this part's site,
	 * so it must be set before either is called.
	 */
	private IWorkbenchPart wbenchpart;
	/**
	 * run dereferences this without a null check, so a structured selection must have arrived
	 * through selectionChanged first.
	 */
	private IStructuredSelection selection;
	/**
	 * Target file shared by run, the progress runnables and complete; run assigns it from the
	 * selection, and setFile can assign it directly.
	 */
	private IFile cFile=null;
	private boolean cHasDiffs=false;
	
	public SolroTor_RecommonGenericAction(){
		cFile=null;
	}
		
	public void setActivePart(IAction action, IWorkbenchPart part) {
		wbenchpart = part;
	}

	/**
	 * The action is enabled only for exactly one selected element; a non-structured selection
	 * leaves both the stored selection and the enablement unchanged.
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
	
	public boolean hasDiffs(){
		return cHasDiffs;
	}
	
	/**
	 * Lets a caller choose the file that complete will check in without going through run.
	 */
	public void setFile(IFile file){
		cFile=file;
	}
	
	/* (non-Java doc)
	* Method defined on IActionDelegate.
	*/
	public void run(IAction action){
		if (selection.isEmpty())
			return;
		Object obj=selection.getFirstElement();
		// The first element is cast straight to IFile, with no IAdaptable lookup as the replace
		// action does.
		cFile=(IFile)obj;
		if (cFile==null)
			return;
		IWorkbenchWindow window = wbenchpart.getSite().getWorkbenchWindow();
		/**Linked resources cannot be recommoned*/
		if (SolroTor_FileRelated.isFileLinked(cFile)){
			ErrorDialog.openError(window.getShell(), "Unable to recommon linked resources", null,new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6, "Linked resource selected: "+cFile.getName(), null));
			return;
		}

		try{

			// Only projects shared with this plugin's repository provider go on; any other project
			// returns silently.
			RepositoryProvider provider = RepositoryProvider.getProvider(cFile.getProject());

			if(provider == null) {
				return;
			}
			if(!provider.getID().equals(SolroTor_RepositoryProvider.ID)) {
				return;
			}
			// The server name is a persistent project property; a name the server manager does not
			// know stops the action with an error dialog.
			String server=cFile.getProject().getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"server"));
			SolroTor_ServerManager serverMgr = SolroTor_CorePlugin.getServerManager();
			if(!serverMgr.checkName(server)) {
				ErrorDialog.openError(window.getShell(), "Unable to compare file", null, new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",-6, "Server does not exist", null));
				return;
			}
			/**Get the selected server ...*/
			Vector values=serverMgr.getServer(server).getServerVector();
			// The login key is element 2, "@", element 0, ":", element 1 of the server vector;
			// with entries "a", "b", "c" at 0, 1, 2 it is "c@a:b". Element 4 is used only in
			// progress text.
			String name=((String)values.get(2))+"@";
			name+=((String)values.get(0))+":"+((String)values.get(1));
			String editGeneric=(String)values.get(4);
			
			/**Check that the user is logged on ...*/
			if (!SolroTor_AuthManager.getLoginStatus(name)){
				// Login status is checked again after the wizard closes, because the dialog can be
				// closed without authenticating.
				boolean choice=MessageDialog.openQuestion(window.getShell(),"Login","User "+((String)values.get(2))+" is not currently logged in to: "+name+"\nDo you want to log in ?");
				if (choice==false) return;
				SolroTor_AuthWizard wizard=new SolroTor_AuthWizard(server);
				WizardDialog dialog=new WizardDialog(window.getShell(),wizard);
				dialog.open();
				/** If not authenticated ...*/
				if (!SolroTor_AuthManager.getLoginStatus(name))
					return;
			}

			/**Get the path from the root of the project*/
			String relpath=SolroTor_ServerManager.getRepositoryPath(cFile.getProject().getLocation().toOSString(),cFile.getProject());
			// A repository path of "." becomes empty, so a file in folder src/a gets the folder
			// path File.separator + "src/a". A file at the project root keeps just the repository
			// path.
			if (relpath.equals("."))
				relpath="";
			String tmpfolderPath=relpath;
			if (cFile.getParent() instanceof IFolder){
				IFolder fileDir=(IFolder)cFile.getParent();
				tmpfolderPath+=File.separator+fileDir.getProjectRelativePath().toString();
			}
			
			// This final copy lets the anonymous runnable capture the path.
			final String folderPath=tmpfolderPath;
			Vector mergeGens=null;
			mergeGens = SolroTor_FileWrapper.getFileRecommonGenerics(values,folderPath,cFile.getName());

			// A null or empty candidate list ends the action with an explanatory message.
			if ((mergeGens == null) || (mergeGens.size() == 0)){
				MessageDialog.openInformation(window.getShell(), "No appropriate generics found", "No generics were found with which to merge/recommon this file.\n"
																  +"To merge/recommon a file with another generic, that generic must be based\n"
																  +"off of a common ancestor AND not already be common with all such generics.\n"
																  +"You can use the main UI generic viewer to see the existing generic heirarchy.");
				return;
			}
			String currentCR = null;
			// The current change request comes from the CR view if one is registered under
			// "CR_VIEW"; otherwise the wizard gets null.
			SolroTor_CRView crView = (SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
			if (crView != null)
			    currentCR = crView.getCurrentCR();

			SolroTor_MergeRecommonWizard wizard = new SolroTor_MergeRecommonWizard(server,currentCR,mergeGens,false);			
			WizardDialog dialog=new WizardDialog(SolroTor_UIPlugin.getActiveShell(),wizard);
			dialog.open();
			// After a cancelled wizard nothing is checked out; otherwise getCR and getGeneric
			// supply the user's choices.
			if (wizard.isCancelled())
				return;
									
			final String selectedCR=wizard.getCR();
			final String selectedGen=wizard.getGeneric();
			
/** Lets check out the selected generic file
 *  and then use it , as the contributor in the
 *  compare editor ...
 */
			Vector otherGenericValues=(Vector)values.clone();
			otherGenericValues.setElementAt(selectedGen,SolroTor_Server.VEC_GENERIC_INDEX);

			IRunnableContext context=null;
			
			context=new ProgressMonitorDialog(window.getShell());
			// The runnable is forked to a background thread and cannot be cancelled, so UI work
			// inside it goes through syncExec. Anything thrown comes back wrapped in
			// InvocationTargetException.
			context.run(true,false, new IRunnableWithProgress(){
				public void run(IProgressMonitor monitor) 
							    throws InvocationTargetException{	
					try{
		    		    monitor.beginTask("Preparing Merge files ... ",5);
		    		    monitor.subTask("Extracting \""+selectedGen+"\" generic file ...");
		    		    monitor.worked(1);
		    		    /**Extract the other generic to a temp file*/
		    		    int prefFlag=2;
		    		    String tempFile=null;
		    		    try{
		        		    tempFile=SolroTor_FileRelated.checkoutToTempFile(otherGenericValues, folderPath,cFile.getName(),selectedCR,prefFlag,true,new SubProgressMonitor(monitor,2));
		    		    }catch (Exception ex){
		    		    	// The runnable's outer catch wraps this exception again. The handler
		    		    	// below unwraps one level, reaches this exception in its general
		    		    	// branch and shows this message.
		    		    	throw new InvocationTargetException(ex, "Failed to check out file from recommon generic \""+selectedGen+"\"\n"+"Exception: "+ParseThrowable.tidyExceptionMessage(ex));
		    		    }
		    		    /**This contains the contents of the other generic file*/

		    		    String label="Generic: "+selectedGen+", File: "+cFile.getName();
		    			// The right-hand compare side pairs the workspace file with the temp copy
		    			// of the selected generic's version, and is editable.
		    			final SolroTor_CompareElementFile right = new SolroTor_CompareElementFile(cFile, tempFile,label);
		    			right.setEditable(true);
		    			
		    			monitor.worked(3);
		    			monitor.subTask("Extracting \""+editGeneric+"\" generic file ...");
		    			// The local file is checked out next and marked CHECKED_OUT. The replace
		    			// action warns on that mark and complete clears it; the decorator is
		    			// refreshed on the UI thread.
		    			SolroTor_FileRelated.checkoutFile(server, cFile,selectedCR,prefFlag,new SubProgressMonitor(monitor,2));
		    		    cFile.setPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"status"), "CHECKED_OUT");
		    		    cFile.refreshLocal(IResource.DEPTH_ZERO,null);
						window.getShell().getDisplay().syncExec(new Runnable(){
							public void run(){
				    		    SolroTor_Decorator.getDecorator().refresh(cFile);
							}
						});
		    		    
		    		    monitor.worked(4);
		    		    
		    		    monitor.subTask("Opening compare editor ...");
		    		    // The left side is the workspace file itself, and it is editable only if
		    		    // the file is writable after checkout.
		    		    final SolroTor_CompareEditorInput input=new SolroTor_CompareEditorInput(new ResourceNode(cFile), right,!cFile.isReadOnly());
		    		    SolroTor_PartListener spl=new SolroTor_PartListener(input, window.getShell(),wbenchpart,selection);
		    		    spl.setRecommonOp(selectedGen);
		    		    // The listener gets the compare input, the part, the selection and the
		    		    // selected generic, and it is added to the page before the editor opens.
		    		    window.getActivePage().addPartListener(spl);
		    		    monitor.worked(5);
		    		    window.getShell().getDisplay().syncExec(new Runnable(){
							public void run(){
								// The compare editor must be opened on the UI thread, hence
								// syncExec.
								CompareUI.openCompareEditor(input);
							}
						});
						cFile.refreshLocal(IResource.DEPTH_ZERO,null);
		    		} catch (Throwable ex){
									throw new InvocationTargetException(ex);
					}
				}
			});
		} catch(final Throwable ex){
			ex.printStackTrace();
			Throwable cause = ex;
			// One level of wrapping is removed. CoreException and TeamException show their own
			// status, and anything else is wrapped in an ERROR status with code -6 and a tidied
			// message.
			if(cause instanceof InvocationTargetException) {
				cause = ((InvocationTargetException)cause).getTargetException();
			}
			if(cause instanceof CoreException) {
		 		System.out.println("CoreException: "+ParseThrowable.tidyExceptionMessage(cause.getMessage()));	
				ErrorDialog.openError(window.getShell(), "Unable to compare file", null, ((CoreException)cause).getStatus()); //$NON-NLS-1$
			} else if(cause instanceof TeamException) {
		 		System.out.println("TeamException: "+ParseThrowable.tidyExceptionMessage(cause.getMessage()));	
				ErrorDialog.openError(window.getShell(), "Unable to compare file",null, ((TeamException)cause).getStatus()); //$NON-NLS-1$
			} else {
		 		System.out.println("General Exception: "+ParseThrowable.tidyExceptionMessage(cause.getMessage()));	
				ErrorDialog.openError(window.getShell(), "Unable to compare file",null, 
						new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",-6,ParseThrowable.tidyExceptionMessage(cause.getMessage()), cause)); 
			}				
		}
	}

	/**
	 * Finishes a recommon by checking in cFile against otherGen and then restoring its
	 * non-checked-out state. The server name is read again from the project property.
	 */
	public void complete(final String otherGen){
		final String otherGeneric=otherGen;
		final IWorkbenchWindow window = wbenchpart.getSite().getWorkbenchWindow();

		try{
			final String server=cFile.getProject().getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"server"));
			IRunnableContext context=null;
			context=new ProgressMonitorDialog(window.getShell());
			context.run(true,false, new IRunnableWithProgress(){
				public void run(IProgressMonitor monitor) throws InvocationTargetException{
					monitor.beginTask("Recommoning files, please wait ...",2);
					try {
						// The check-in runs first; if it throws, the status property is not
						// cleared and the file keeps its CHECKED_OUT mark.
						SolroTor_FileRelated.checkinRecommon(server,cFile,otherGeneric,monitor);
						monitor.worked(1);
						/**Remove status*/
						cFile.setPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"status"),null);
						// After a successful check-in the status mark is removed, the file is made
						// read-only and the workspace is refreshed so the decorator reflects it.
						SolroTor_FileStorage.setReadOnly(cFile,true);
						cFile.refreshLocal(IResource.DEPTH_ZERO,null);
						monitor.worked(2);
						window.getShell().getDisplay().syncExec(new Runnable(){
							public void run(){
								SolroTor_Decorator.getDecorator().refresh(cFile);
							}
						});
						// The server and CR view trees are refreshed only when those views are
						// registered under their listener keys.
						SolroTor_ServerView serverView = (SolroTor_ServerView)SolroTor_UIPlugin.getUIPlugin().getListener("SERVER_VIEW");
				        if (serverView != null)
				        	serverView.refreshTree();
						SolroTor_CRView crView = (SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
				        if (crView != null)
				        	crView.refreshTree();
					}catch (Exception ex){
						throw new InvocationTargetException(ex);
					}
				}
			});
		}catch (Throwable ex){
			// Each failure is unwrapped once and reported in a single error dialog with a tidied
			// message.
			Throwable cause = ex;
			if(cause instanceof InvocationTargetException) {
				cause = ((InvocationTargetException)cause).getTargetException();
			}
	 		ErrorDialog.openError(window.getShell(), "Unable to complete file recommoning", null, 
					new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",-6,ParseThrowable.tidyExceptionMessage(cause.getMessage()), cause)); //$NON-NLS-1$
		}
	}

}
