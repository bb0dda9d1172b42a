package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.SolroTor_ServerManager;
import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.core.containers.SolroTor_CRFile;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_Constants;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.dialogs.SolroTor_ResultDialog;
import com.solrotor.eclipse.ui.dialogs.SolroTor_SelectProjectDialog;
import com.solrotor.eclipse.ui.misc.SolroTor_Decorator;
import com.solrotor.eclipse.ui.misc.SolroTor_FileStorage;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;
import com.solrotor.eclipse.ui.views.SolroTor_ServerView;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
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
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

import scm.eclipse.wrappers.SolroTor_AuthManager;

/**
 * SolroTor plugin action for unlocking selected checked-out files.
 */

public class SolroTor_UnlockAction implements
		IObjectActionDelegate,IViewActionDelegate {
	
	
	private IWorkbenchPart wbenchpart;
	private IStructuredSelection selection;
	private IAction action;

	private IWorkspaceRoot workSpace = SolroTor_UIPlugin.getWorkspace().getRoot();
	private boolean yes_to_all=false;
	private boolean no_to_all=false;
	
	// Unlock preference of the current user (LEAVE, RESET, REMOVE or other)
	private String unlockPref;
	// Files that has been successfully unlocked.
	private String unlockSuccess;
	private String unlockFail;
	
	private IFile cFile=null;

	/**
	 * Default constructor for SolroTor_UnlockAction
	 */
	public SolroTor_UnlockAction() {
		cFile = null;
	}
	
	/**
	 * Performs the setActivePart method of the IObjectActionDelegate interface
	 * @param action
	 * @param part
	 */	
	public void setActivePart(IAction action, IWorkbenchPart part) {
		wbenchpart = part;
	}	
	
	/**
	 * Performs the init method of the IViewActionDelegate interface
	 * @param view
	 */	
	public void init(IViewPart view) {
		setActivePart(action,view);
	}
	
	/**
	 * Performs the selectionChanged method of the IObjectActionDelegate interface.
	 * Decides whether or not the item(s) should be enabled
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.action = action;
		if (!(selection instanceof IStructuredSelection)){
			return;
		}
		this.selection = (IStructuredSelection)selection;
		if (this.selection.size() > 0){
			if (action != null){
				action.setEnabled(true);
				if (this.selection.size() > 1){
					action.setText("Unlock Files ...");
				}
				else{
					action.setText("Unlock File ...");
				}
			}
		}else{
			if (action != null){
				action.setEnabled(false);
			}
		}
	}
	
	public void setFile(IFile file){
		cFile = file;
	}
	
	/**
	 * Performs the run method of the IObjectActionDelegate interface.
	 */
	public void run(IAction action){
		
	    // check if there we have something selected for unlocking. If not just return
		if (this.selection.isEmpty() && cFile==null) return;
		
		String currentName = "";
		IFile[] files;
		
		// get the shell for the current parent
		final IWorkbenchWindow window = wbenchpart.getSite().getWorkbenchWindow();

		// create an array of resources up to now	
		if(cFile == null) // no file was set, use the current selection
		{
			// if there is nothing then just return
			Object objs[] = (this.selection.toArray()); 
			if (objs == null || objs.length == 0) return;
			
			// multiple files can be selected because Unlock should work for multiple files
			Vector final_list = new Vector();
			Class resourceClass = null;
			Object resource=null;
			SolroTor_CR parentCR=null;
			
			unlockFail = new String();
			// Build up a properly adapted list of resources
			for (int i = 0; i < objs.length; i++){
				if (objs[i] instanceof SolroTor_CRFile){
					if(i == 0) {
						parentCR = ((SolroTor_CRFile)objs[i]).getParent();
					}
					else{
						if(!parentCR.equals(((SolroTor_CRFile)objs[i]).getParent())){
							ErrorDialog.openError(window.getShell(),
					                "Unable to check-in file",
					                null,
					                new Status(IStatus.ERROR,
					                		  "com.solrotor.eclipse.ui",
					                        -6,
					                        "Please Select Files Under the Same CR or Try Checking-In Multiple Files from the Navigator",
					                        null));
							return;
						}
					}
					Vector validProjects = new Vector();
					HashMap projectResource = new HashMap();
					
					// Find the workspace projects in which this file is checked out.
					// If the file does not belong to any of them, invalidate it
					
					String fileName = ((SolroTor_CRFile)objs[i]).getPath() + "/" + ((SolroTor_CRFile)objs[i]).getName();
					
					//find the current server
					Vector currentServer = ((SolroTor_CRFile)objs[i]).getParent().getServer();
					
					currentName = (String)currentServer.get(2) + "@";
					currentName += (String)currentServer.get(0) + ":";
					currentName += (String)currentServer.get(1);
					
					//get all workspace projects
					IProject[] projects = workSpace.getProjects();
					
					String error_msg = "Selected File not in your Current Project";
					for(int j = 0; j<projects.length; j++){
						try{
							String server = 
								projects[j].getPersistentProperty(
								new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"server"));
							if(server.startsWith(currentName)){
								//check if the project has SolroTor as provider
								RepositoryProvider provider = RepositoryProvider.getProvider(projects[j]);
								if (provider == null) continue;
								if(!provider.getID().equals(SolroTor_RepositoryProvider.ID) ){
									continue;
								}
								
								// get repository path for the given project
								String relPath = 
								SolroTor_ServerManager.getRepositoryPath(projects[j].getLocation().toOSString(),projects[j]);
								// root of the repository is "."
								if(relPath.equals(".")) relPath = "";
								// file name relative to the project
								String tmpFileName = fileName.substring(relPath.length());
								
								if(projects[j].isOpen()){
									// search the file in the project
									Object tmpResource = provider.getProject().findMember(tmpFileName);
									if(tmpResource != null){
										error_msg = "Selected File is not out for edit.";
										String status = ((IFile)tmpResource).getPersistentProperty(SolroTor_Constants.STATUS_QUALIFIED_NAME);
										if (status.equals(SolroTor_Constants.CHECKED_OUT_TAG))
										{
											projectResource.put(projects[j].getName(),tmpResource);
											validProjects.add(projects[j].getName());
										}
									}
								}
							}
						}catch(Exception te){
							continue;
						}		
					}
					if(validProjects.size() == 0){
						// can't find this in the current project
						ErrorDialog.openError(window.getShell(),
								"Unable to unlock file",
								null,
								new Status(IStatus.ERROR,
								"com.solrotor.eclipse.ui",
								-6,
								error_msg,
								null));
						return;
					}
					else if (validProjects.size() == 1){
						// found it in one project
						resource = projectResource.get((String)validProjects.get(0));
					}
					else if (validProjects.size() > 1){
						// need to select which project you're currently checked-out to
						
						// ask the user which project to select
						String message =
							"The selected file: " + ((SolroTor_CRFile)objs[i]).getName() +
								" was found in more than one project.\nSelect the project where the file was checked-out to.";
						SolroTor_SelectProjectDialog selProject =
							new SolroTor_SelectProjectDialog(window.getShell(),validProjects,message);
						
						String projectName = null;
						int choice;
						while(projectName == null || projectName.length() == 0){
							choice = selProject.open();
							if(choice != Window.OK) return;
							projectName = selProject.getSelectedProject();
							resource = projectResource.get(projectName);
						}
						
					}	
				}else{
					resource = objs[i];
				}
				if(!(resource instanceof IFile)){
					IAdaptable adaptable = (IAdaptable) resource;
					if (resourceClass == null) {
						try{
							resourceClass = Class.forName("org.eclipse.core.resources.IResource");
						}catch(ClassNotFoundException er){
							throw new NoClassDefFoundError(er.getMessage());
						}
					}
					resource = adaptable.getAdapter(resourceClass);
					if (resource == null) continue; // resouce was not adaptable
					if (!(resource instanceof IFile)) continue; // resource was a folder
				}
				
				// check if we are trying to unlock a linked resource.
				boolean isLinked = SolroTor_FileRelated.isFileLinked((IResource) resource);
				if(isLinked){
					System.out.println("file is linked");
					unlockFail += "\nError unlocking linked resource: " + ((IFile)resource).getName();
					continue;
				}
				
				if(!final_list.contains(resource)) final_list.addElement(resource);
			}
			
			if(final_list.size() == 0){
				// no resources selected
				ErrorDialog.openError(window.getShell(),
		                "Unable to unlock linked resources",
		                null,
		                new Status(IStatus.ERROR,
		                		"com.solrotor.eclipse.ui",
		                        -6,
		                        "Linked resources selected" + unlockFail,
		                        null));
				return;
			}
				
			files = new IFile[final_list.size()];
			for(int i=0; i<final_list.size(); i++){
				files[i] =(IFile) final_list.elementAt(i);
			}
			
			final_list.removeAllElements();
			final_list = null;
		}else{
			
			unlockFail = new String();
			// Check if we are trying to unlock a linked resource.
			boolean isLinked = SolroTor_FileRelated.isFileLinked(cFile);
			if(isLinked){
				// the file is a linked resource
				ErrorDialog.openError(window.getShell(),
		                "Unable to unlock linked resources",
		                null,
		                new Status(IStatus.ERROR,
		                		"com.solrotor.eclipse.ui",
		                        -6,
		                        "Linked resources selected" + unlockFail,
		                        null));
				return;
			}
			
			files = new IFile[1];
			files[0] = cFile;
		}
		
		// select the SolroTor provider for the project to which the files belong to
		// and unlock the files
		unlockSuccess = new String();
		RepositoryProvider provider = RepositoryProvider.getProvider(files[0].getProject());
		if (provider == null) {
			return;
		}
		if (!provider.getID().equals(SolroTor_RepositoryProvider.ID)){
			return;
		}
		try {			
			String server =
				files[0].getProject().getPersistentProperty(
						SolroTor_Constants.SERVER_QUALIFIED_NAME);
			
			// determine whether the project's server is in the
			// server list, if not, error out
			if (!SolroTor_CorePlugin.getServerManager().checkName(
					server)) {
				ErrorDialog.openError(window.getShell(),
						"Unable to unlock file(s)",
						null,
						new Status(IStatus.ERROR,
								"com.solrotor.eclipse.ui",
								-6,
								"Server does not exist",
								null));
				return;
			}
			else {
				// get the server information
				Vector v=SolroTor_CorePlugin.getServerManager().getServer(server).getServerVector();
				
				// check if the current user logged on to the same server
				// and if not ask for login
				String name = (String)v.get(2)+ "@";
				name += (String)v.get(0)+":";
				name += (String)v.get(1);
				
				if(currentName.equals("")) currentName = name;
				if(name.equals(currentName) && !SolroTor_AuthManager.getLoginStatus(name)){
					boolean choice = 
						MessageDialog.openQuestion(window.getShell(),"Login",
							"User " + (String)v.get(2)+" is not currently logged in to: "+name+
							"\nDo you want to log in ?"); 
					if (!choice) {
						return;
					}
					// get the login information
					SolroTor_AuthWizard wizard;
					wizard = new SolroTor_AuthWizard(server);
					WizardDialog dialog = new WizardDialog(window.getShell(),wizard);
					dialog.open();
					
					if(!SolroTor_AuthManager.getLoginStatus(name)){
						return;
					}
				}
				
				// grab unlock preference
				unlockPref = SolroTor_AuthManager.getUnlockPref(name);
			}
			
			// Show Progress Bar while doing unlock
			IRunnableContext context = null;
			context = new ProgressMonitorDialog(window.getShell());
			
			
			context.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException {
					try {
						yes_to_all = false;
						no_to_all = false;
						monitor.beginTask(
						"Unlocking files ... please standby ...",
								 files.length);
						for (int i = 0; i < files.length && !monitor.isCanceled(); i++) {
							final IFile file = files[i];
							monitor.subTask("Unlocking "
									+ file.getProjectRelativePath().toOSString()
									+ " ... ");
							// Check to see if need to save
							window.getShell().getDisplay().syncExec(new Runnable() {
								public void run() {
									IEditorPart editor = SolroTor_UIPlugin.getDirtyEditor(file);
								    if(editor != null){
								        int index = -1;
								        if (!yes_to_all && !no_to_all){
								            String messages[] = { "Yes", "No","Yes To All","No To All" };
								            MessageDialog dialog = 
								                new MessageDialog(window.getShell(), "Save File", null,
								                        "'" + file.getName() + "' has been modified. Save changes ?",
								                            MessageDialog.QUESTION, messages, 0);
								            index = dialog.open();
								        }
								        if (index == 2) yes_to_all = true;
								        if (index == 3) no_to_all = true;
								        if ((index == 0) || yes_to_all){
								            editor.doSave(new NullProgressMonitor());
								        }
								    }
								}
							});
							try {
								
								// each file goes to the server of its own project
								SolroTor_FileRelated.unlockFile(
										file.getProject().getPersistentProperty(SolroTor_Constants.SERVER_QUALIFIED_NAME),
										file,
										new SubProgressMonitor(monitor, 1));
								
								// Clear the status tag in the ifile
								file.setPersistentProperty(
									SolroTor_Constants.STATUS_QUALIFIED_NAME,
									null);
								// Handle the unlock preference
							
								if (!unlockPref.equals("LEAVE")){
								if(unlockPref.equals("RESET")){
								    SolroTor_FileStorage.setReadOnly(file, true);
										SolroTor_FileRelated.replacewithFile(
												file.getProject().getPersistentProperty(SolroTor_Constants.SERVER_QUALIFIED_NAME),
												file,
												null,
												null);
									}else if (unlockPref.equals("REMOVE")){
										// delete the file
										file.delete(true,true,null);
										unlockSuccess += "\n" + file.getProjectRelativePath().toString();
										monitor.worked(1);
										// a deleted file needs no further local update
										continue;
									}else{
										SolroTor_FileStorage.setReadOnly(file, true);
									}
								}
								unlockSuccess += "\n" + file.getProjectRelativePath().toString();
								
							}catch(TeamException te){
								
								String msg=te.getStatus().getMessage();
								
								if(msg.startsWith("UnlockError")){
									unlockFail += "\nError unlocking " + file.getProjectRelativePath().toString() +
											"\n" + msg + "\n";
									monitor.worked(1);
									// only a file that is not out for edit is still unlocked locally below
									if(msg.indexOf("is not out for edit") == -1){
										continue;
									}
								}else if(msg.startsWith("Error locating file ")){
									// File was not found on the server, ask if user wants to unlock locally.
									final String local_msg1 = 
										file.getProjectRelativePath().toString() +	" not found on the server.";
									final String local_msg2 = "Unlock message: "+ msg;
									
									window.getShell().getDisplay().syncExec(new Runnable() {
										public void run() {
											// ask if they want to unlock the file locally
											boolean confirm = false;
											confirm =
												MessageDialog.openQuestion(window.getShell(),"Unlock issue",
														local_msg1 + "\n" + local_msg2 + "\n" +
														"Do you want to unlock the file locally ? ");
											if(confirm){
												CoreException local_ce = null;
												try{
													file.setPersistentProperty(
															new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"status"),
															null);
													SolroTor_FileStorage.setReadOnly(file, true);
													file.refreshLocal(IResource.DEPTH_ZERO,null);
													SolroTor_Decorator.getDecorator().refresh(file);
												}catch(CoreException ce){
													local_ce = ce;
												}
												if(local_ce != null){
													// unlock failed locally, report failure
													unlockFail += "\n"+
														local_msg1 + ". Local unlock failed, exception: " +
														local_ce.getMessage();
												}else{
													unlockSuccess += "\n"+
														local_msg1 + ". Unlocked locally.";	
												}
											}else{
												unlockFail += "\n"+
													local_msg1 + "\n" + local_msg2+"\n";	
											}
										}
									});
									monitor.worked(1);
									continue;
								}else{
									throw te;
								}
								
							}

							file.setPersistentProperty(
									SolroTor_Constants.STATUS_QUALIFIED_NAME,
									null);
							
							// Make the file read-only again
							SolroTor_FileStorage.setReadOnly(file, true);
							file.refreshLocal(IResource.DEPTH_ZERO,null);
							monitor.worked(1);
							
							window.getShell().getDisplay().syncExec(new Runnable() {
								public void run() {
									SolroTor_Decorator.getDecorator().refresh(file);
								}
							});
						}			
						
						// update the workbench appropriately
						SolroTor_ServerView serverView = 
							(SolroTor_ServerView) SolroTor_UIPlugin.getUIPlugin().getListener(
									"SERVER_VIEW");
						if (serverView != null) {
							serverView.refreshTree();
						}
						
						SolroTor_CRView crView = 
							(SolroTor_CRView) SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
						if (crView != null) {
							crView.refreshTree();
						}
						
					} catch (Exception te) {
						throw new InvocationTargetException(te);
					} finally {
						monitor.done();
					}
				}
			});
			
			
			String result = new String ("Number of files selected: " + files.length + "\n\n");
			
			if (unlockSuccess.length() != 0){
				result += "The following files were successfully unlocked: ";
				result += unlockSuccess + "\n";
			}
			if (unlockFail.length() != 0){
				result += unlockFail;
			}
			
			SolroTor_ResultDialog rdialog = new SolroTor_ResultDialog(window.getShell(),"Result","SolroTor Unlock Files ", result);
			rdialog.open();
			
			unlockFail = null;
			unlockSuccess = null;
			result = null;
		} catch (Throwable e) {
			String result = new String (" "); 
			if (files.length != 0){
				result = "Number of files selected: " + files.length + "\n\n";
			}
			
			if (unlockSuccess.length() != 0){
				result += "The following files were successfully unlocked: ";
				result += unlockSuccess + "\n\n";
			}
			if (unlockFail.length() != 0){
				result += unlockFail;
			}
			
			String error = new String ();
			error += "Unable to unlock files \n";
			if (e instanceof InvocationTargetException) {
				e = ((InvocationTargetException)e).getTargetException();
			}
			if (e instanceof CoreException) {
				error += ((CoreException)e).getStatus().getMessage();
			} else if (e instanceof TeamException) {
				error += ((TeamException)e).getStatus().getMessage();
			} else if (e instanceof OperationCanceledException) {
				error += "Operation canceled by user";
			} else {
				error += e.getMessage();
			}
			
			result = error + "\n\n" + result;
			SolroTor_ResultDialog rdialog = new SolroTor_ResultDialog(window.getShell(),"Result","SolroTor Unlock Files ", result);
			rdialog.open();
			
			unlockFail = null;
			unlockSuccess = null;
			result = null;
		}
	}
}
