/*
 * Runs a merge/recommon of one selected workspace file with another generic. It first checks that
 * the file is not linked, that its project is shared through the SolroTor repository provider, and
 * that the project's server is known and logged in. It then asks the server for candidate generics
 * and lets the user pick one generic and a CR in a wizard. A progress-dialog job extracts the
 * other generic's copy into a temporary file, checks the local file out, and opens a compare
 * editor with the local file on the left and the extracted copy on the right. When the compare
 * yields no result, the job checks the file straight back in through the concurrent check-in
 * action, and hasDiffs reports the outcome of the last run.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.SolroTor_ServerManager;
import com.solrotor.eclipse.core.containers.SolroTor_Server;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.misc.SolroTor_CompareEditorInput;
import com.solrotor.eclipse.ui.misc.SolroTor_CompareElementStream;
import com.solrotor.eclipse.ui.misc.SolroTor_Decorator;
import com.solrotor.eclipse.ui.misc.SolroTor_PartListener;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;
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

/********************************************************
 * Actions class for performing a merge/recommon
 * 
 ********************************************************/
public class SolroTor_MergeGenericAction implements IObjectActionDelegate {
	
	/**
	 * Part given by the workbench; its site supplies the window whose shell parents the dialogs,
	 * and the part is passed on to the part listener and the check-in action.
	 */
	private IWorkbenchPart wbenchpart;
	
	/**
	 * Latest structured selection; run takes the file from its first element and also hands the
	 * selection to the part listener and the check-in action.
	 */
	private IStructuredSelection selection;
	
	/**
	 * File being merged; the background job and the UI runnables read it, so it must stay set
	 * until the job finishes.
	 */
	private IFile cFile = null;
	
	/**
	 * Set near the end of the job from the compare result; it stays at its previous value when run
	 * returns early or fails before that point.
	 */
	private boolean cHasDiffs = false;
	
	public SolroTor_MergeGenericAction() {
		cFile = null;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		
		wbenchpart = targetPart;
	}

	/**
	 * Enables the action only for exactly one selected element; callers that drive the action from
	 * code pass a null action, which only skips the enable step.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	
		if(selection instanceof IStructuredSelection) {
			
			this.selection = (IStructuredSelection)selection;

			if(this.selection.size() == 1 && action != null) {
				action.setEnabled(true);
			}
			else if(action != null) {
				action.setEnabled(false);
			}

		}
	}
	
	public boolean hasDiffs() {
		
		return cHasDiffs;
	}
	
	/**********************************************
	 * Sets the file directly, bypassing the
	 * IStructuredSelection functionality
	 **********************************************/
	public void setFile(IFile file) {
		cFile = file;
	}

	public void run(IAction action) {

		if(selection.isEmpty())
			return;

		Object obj = selection.getFirstElement();
		
		cFile = (IFile)obj;

		if(cFile == null) 
			return;

		IWorkbenchWindow window = wbenchpart.getSite().getWorkbenchWindow();

		// Linked resources are refused before any repository or login work is done.
		if(SolroTor_FileRelated.isFileLinked(cFile)) {

			ErrorDialog.openError(window.getShell(),
					"Unable to merge linked resources",
					null,
					new Status(Status.ERROR,
							"com.solrotor.eclipse.ui",
							-6,
							"Linked resource selected: " + cFile.getName(),
							null));
			return;
		}

		try {

			RepositoryProvider provider = RepositoryProvider.getProvider(cFile.getProject());	

			// Projects without a provider, or shared through another provider, are skipped without
			// a message.
			if(provider == null)
				return;

			if(!provider.getID().equals(SolroTor_RepositoryProvider.ID))
					return;

			String server
			= (String)cFile.getProject().getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"server"));

			SolroTor_ServerManager serverMgr = SolroTor_CorePlugin.getServerManager();

			if(!serverMgr.checkName(server)) {
				ErrorDialog.openError(window.getShell(),
						"Unable to compare file",
						null,
						new Status(Status.ERROR,
								"com.solrotor.eclipse.ui",
								-6,
								"Server does not exist",
								null));
				return;
			}

			// The login key is built from the server vector as index 2 + "@" + index 0 + ":" +
			// index 1, for example "u" + "@" + "h" + ":" + "99" gives "u@h:99".
			Vector values = serverMgr.getServer(server).getServerVector();

			String name = ((String)values.get(2))+"@";
			name += ((String)values.get(0)) + ":" + 
			((String)values.get(1));
			// Used only in the second progress subtask label.
			String editGeneric = (String)values.get(4);

			// When not logged in, the user may open the auth wizard; the status is checked again
			// after the dialog closes and the action stops if the login still failed.
			if(!SolroTor_AuthManager.getLoginStatus(name)) {

				boolean choice = MessageDialog.openQuestion(window.getShell(),
						"Login",
						"User " + (String)values.get(2) +
						" is not currently logged in to: " + name +
						"\nDo you want to log in ?");
				if(!choice)
					return;
				SolroTor_AuthWizard wizard = new SolroTor_AuthWizard(server);
				WizardDialog dialog = new WizardDialog(window.getShell(),wizard);
				dialog.open();
				if(!SolroTor_AuthManager.getLoginStatus(name))
					return;
			}

			// One-element final arrays let the anonymous job read the values that the wizard fills
			// in later.
			final String selectedGen[] = {null};
			final String selectedCR[] = {null};

			// GET RELATIVE PATH OF FILE WITHIN PROJECT...
			String relpath = SolroTor_ServerManager.getRepositoryPath(cFile.getProject().getLocation().toOSString(),cFile.getProject() );

			// A repository path of "." maps to "", so for a file in project folder src/a the
			// folder path becomes "" + File.separator + "src/a"; a file directly in the project
			// root keeps the bare repository path.
			if (relpath.equals(".")){
				relpath = "";
			}

			String tmpfolderPath = relpath;

			if (cFile.getParent() instanceof IFolder ) 
			{

				IFolder fileDir = (IFolder)cFile.getParent();
				tmpfolderPath= tmpfolderPath + File.separator + fileDir.getProjectRelativePath().toString();
			}

			final String folderPath = tmpfolderPath;
			Vector mergeGens = null;

			mergeGens = SolroTor_FileWrapper.getFileRecommonGenerics(values,folderPath,cFile.getName() );

			// An empty or null candidate list ends the action with an explanation and nothing is
			// checked out.
			if (mergeGens == null || mergeGens.size() == 0) {
				MessageDialog.openInformation(window.getShell(),
						"No appropriate generics found",
						"No generics were found with which to merge/recommon this file.\n" +
						"To merge/recommon a file with another generic, that generic must be based\n" + 
						"off of a common ancestor AND not already be common with all such generics.\n" +
						"You can use the main UI generic viewer to see the existing generic heirarchy.");
				return;
			}

			String currentCR = null;
			SolroTor_CRView crView =
				(SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");

			// The current CR comes from the CR view only if that view is registered under
			// "CR_VIEW"; otherwise the wizard gets null.
			if(crView != null)
				currentCR = crView.getCurrentCR();

			final SolroTor_MergeRecommonWizard wizard =
				new SolroTor_MergeRecommonWizard(server,
						currentCR,
						mergeGens,
						/*prompt ?*/true);
			WizardDialog dialog =
				new WizardDialog(SolroTor_UIPlugin.getActiveShell(),wizard);
			dialog.open();
			
			// A cancelled wizard ends the action before any checkout or extraction.
			if(wizard.isCancelled())
				return;

			selectedGen[0] = wizard.getGeneric();
			selectedCR[0] = wizard.getCR();

			// Server values pointing at the selected (other) generic
			final Vector otherGenericValues = (Vector)values.clone();
			// The clone keeps the server's own vector unchanged; only the copy's generic entry is
			// replaced with the chosen generic, and the copy is used solely to extract that
			// generic's file.
			otherGenericValues.setElementAt(selectedGen[0], SolroTor_Server.VEC_GENERIC_INDEX);
			
			/**************************************
			 * Last, do the compare
			 **************************************/
			IRunnableContext context = null;

			context = new ProgressMonitorDialog(window.getShell());
			
			// fork=true runs the job off the UI thread, so every UI call inside uses syncExec;
			// checked exceptions are wrapped in InvocationTargetException and unwrapped by the
			// outer catch.
			context.run(/*fork =*/true, /*cancelable = */false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {

					try {
				
						monitor.beginTask("Preparing Merge files ... ", 5);
						monitor.subTask("Extracting \"" + selectedGen[0] + "\" generic file ...");
						monitor.worked(1);


						Vector res = SolroTor_FileRelated.createTempFile(otherGenericValues,
								folderPath,
								cFile.getName(),
								null,
								new SubProgressMonitor(monitor, 2));
						
						// createTempFile's result gives the temporary file name at element 0, used
						// for the right-hand stream, and a display name at element 1, used in its
						// label.
						final String name = (String)res.get(0);
						final String label = "Generic: " + selectedGen[0] + ", File: "+(String)res.get(1);
						
						final SolroTor_CompareElementStream right =
								new SolroTor_CompareElementStream(cFile,name,label);
						
						monitor.worked(3);
						monitor.subTask("Extracting \"" + editGeneric + "\" generic file ...");
						
						// Using the JFace Compare functionality with a writable resource lets you
						// save changes immediately by right clicking within the compare sub-canvas
						// and selecting "save" from the context menu... 
						// Making the 'left' stream the writable resource lets us do this and save
						// the results in a writable (concurrent) resource...
						SolroTor_FileRelated.checkoutFile(server,
								cFile,
								selectedCR[0],
								/*concurrency type*/2,
								new SubProgressMonitor(monitor, 2));
						
						// After checkout the status property and a local refresh make the
						// workspace state match the checkout, and the decorator refresh runs on
						// the UI thread.
						cFile.setPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"status"),
								"CHECKED_OUT");
						cFile.refreshLocal(IResource.DEPTH_ZERO,null);
						
						window.getShell().getDisplay().syncExec(new Runnable() {
							
							public void run() {
								SolroTor_Decorator.getDecorator().refresh(cFile);
							}
						});
						
						// The left side is editable only if the file is no longer read-only after
						// the checkout.
						final SolroTor_CompareEditorInput input =
								new SolroTor_CompareEditorInput(new ResourceNode(cFile),
										right,
										/*left-edit ? */!cFile.isReadOnly());
						
						
						final SolroTor_PartListener spl =
								new SolroTor_PartListener(input,
										window.getShell(),
										wbenchpart,
										selection);
						// The listener is added to the active page before the compare editor
						// opens.
						window.getActivePage().addPartListener(spl);
						
						monitor.worked(5);

						window.getShell().getDisplay().syncExec(new Runnable() {
							public void run() {
								CompareUI.openCompareEditor(input);
							}
						});
						
						// A null compare result counts as no differences; both hasDiffs and the
						// automatic check-in below depend on this test.
						cHasDiffs = (input.getCompareResult() != null);
						
						/**************************************
						 * If there aren't any differences,
						 * immediately re-checkin as a 
						 * reference merge/recommon ...
						 **************************************/
						if(input.getCompareResult() == null) {
	
							window.getShell().getDisplay().syncExec(new Runnable() {
								public void run() {
									// The check-in action is driven as from a menu: file, part and
									// selection are set first, and then run is called with a null
									// action.
									SolroTor_CheckinConcurrentAction checkin =
												new SolroTor_CheckinConcurrentAction();
									checkin.setFile(cFile);
									checkin.setActivePart(null,wbenchpart);
									checkin.selectionChanged(null,selection);
									checkin.run(null);
								}
							});
						}
						cFile.refreshLocal(IResource.DEPTH_ZERO,null);
					}
					catch(Throwable e) {
						
						throw new InvocationTargetException(e);
					}
				}
			});
		}
		catch(Throwable e) {

			e.printStackTrace();

			// Unwrapping lets the job's CoreException or TeamException status reach the dialog;
			// any other error is shown with its message in a new error status.
			if(e instanceof InvocationTargetException ) {

				e = ((InvocationTargetException)e).getTargetException();
			}

			if(e instanceof CoreException) {
				
				ErrorDialog.openError(window.getShell(),
						"Unable to compare file",
						null,
						((CoreException)e).getStatus());
			}
			else if(e instanceof TeamException) {
				
				ErrorDialog.openError(window.getShell(),
						"Unable to compare file",
						null,
						((TeamException)e).getStatus());
			}
			else {
			
				ErrorDialog.openError(window.getShell(),
						"Unable to compare file",
						null,
						new Status(Status.ERROR,
								"com.solrotor.eclipse.ui",
								-6,
								e.getMessage(),
								e));
			}
		}
	}
}
