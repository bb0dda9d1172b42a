/*
 * Checks out workspace files from a SolroTor server, either from files selected in the navigator
 * or from files chosen under a CR in the CR view. run() turns the selection into a list of unique,
 * non-linked IFile resources. For CR entries, it finds the matching file in open SolroTor projects
 * bound to the same server. checkout() then makes sure the user is logged in and shows the
 * checkout wizard. It then checks out each file inside a cancelable progress dialog. Counts and
 * message text collected in instance fields across both methods become one result dialog.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.SolroTor_ServerManager;
import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.core.containers.SolroTor_CRFile;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.dialogs.SolroTor_ResultDialog;
import com.solrotor.eclipse.ui.dialogs.SolroTor_SelectProjectDialog;
import com.solrotor.eclipse.ui.misc.SolroTor_Decorator;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;
import com.solrotor.eclipse.ui.views.SolroTor_ServerView;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;
import com.solrotor.eclipse.ui.wizards.SolroTor_CheckoutWizard;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.FileEditorInput;

import scm.eclipse.wrappers.SolroTor_AuthManager;

public class SolroTor_CheckoutAction implements IObjectActionDelegate, IViewActionDelegate {


	/**
	 * Set by setActivePart; run() uses its site to find the workbench window whose shell parents
	 * the error dialogs.
	 */
	private IWorkbenchPart wbenchpart;
	private IStructuredSelection selection;
	private IAction action;
	/**
	 * Captured once when the delegate is created; run() scans its projects to find where a CR file
	 * lives.
	 */
	private IWorkspaceRoot workSpace = SolroTor_UIPlugin.getWorkspace().getRoot();
	/**
	 * The next four fields hold the report text and counts. run() sets them before calling
	 * checkout(), and checkout() adds to them during the loop. They are read again after the
	 * progress dialog returns.
	 */
	private String result = "";
	private String checkoutSuccess = "";
	private String checkoutFail = "";
	private int count_success; 
	private int count_fail;
	/**
	 * When true, checkout() builds the wizard from selectedCR and the first file name; otherwise
	 * it builds it from the CR view's current selection.
	 */
	private boolean crInstance = false;
	public SolroTor_CR selectedCR;
	public SolroTor_CRView crView;
	public Object crViewSelection;
	

	public void setActivePart(IAction action, IWorkbenchPart wbenchpart) {
		this.wbenchpart = wbenchpart;
	}

	public void init(IViewPart view) {
		// Passes the stored action field, which may still be null here; setActivePart only keeps
		// the part.
		setActivePart(action, view);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
		this.action = action;
		
		if (selection instanceof IStructuredSelection) {
			
			this.selection = (IStructuredSelection) selection;

			// The action stays enabled for any non-empty structured selection. Its label is plural
			// for two or more items. A non-structured selection leaves the earlier state and
			// selection as they were.
			if (this.selection.size() > 0 && action!=null) {
				action.setEnabled(true);
				if (this.selection.size() > 1) {
					action.setText("Check Out Files ...");
				} else {
					action.setText("Check Out File ...");
				}
			} else if (action!=null){
				action.setEnabled(false);				
			}
		}

	}

	public void run(IAction action) {

		if (selection.isEmpty()) {
			return;
		}
		
		Object[] objs = selection.toArray();
		
		if (objs==null) return;
		
		if (objs.length == 0) return;
		
		Vector final_list = new Vector();
		
		Object resource = null;
		SolroTor_CR parentCR = null;
		String currentName = ""; 
		
		// Clears failures from an earlier run; linked resources found below add to them before
		// checkout() adds its own.
		checkoutFail = new String();
		count_fail = 0;
		this.crInstance = false;
		
		for (int i = 0; i < objs.length; i++ ) {
			
			if (objs[i] instanceof SolroTor_CRFile)
			{
				IWorkbenchWindow window = wbenchpart.getSite().getWorkbenchWindow();
				// The first CR file fixes parentCR. Every later CR file must have an equal parent,
				// or the action stops with an error and nothing is checked out.
				if (parentCR == null) parentCR = ((SolroTor_CRFile)objs[i]).getParent();
					else {
						if (!parentCR.equals(((SolroTor_CRFile)objs[i]).getParent())) {
							ErrorDialog.openError(window.getShell(),"Unable to checkout file",null,new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,"Please Select Files Under the Same CR or Try Checking-Out Multiple Files from the Navigator",null));
							return;
						}
					}
							
				
				Vector validProjects = new Vector();
				HashMap projectResource = new HashMap();
				// set CR instance to true - the checkout wizard is then built from the CR
				this.crInstance = true;
				this.selectedCR = parentCR;
				// get server info
				String fileName = ((SolroTor_CRFile)objs[i]).getPath() + "/" + ((SolroTor_CRFile)objs[i]).getName();
				Vector currentServer = (((SolroTor_CRFile)objs[i]).getParent()).getServer();
				// Builds the server key as element 2, "@", element 0, ":", element 1 of the CR's
				// server vector. For example, the values "a", "b", "c" at indexes 0 to 2 give
				// "c@a:b". Projects whose "server" property starts with this key count as the same
				// server.
				currentName = (String)currentServer.get(2) + "@";
				currentName = currentName + (String)currentServer.get(0) + ":" + (String)currentServer.get(1);
					
				IProject[] projects = workSpace.getProjects();
				for (int j=0; j < projects.length; j++)
				{
					try {
						// A project with no such property, or any failure in the steps below,
						// lands in the empty catch, and that project is just skipped.
						String server = projects[j].getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"server"));
						if (server.startsWith(currentName))
						{
							// project attached to same server ...

							RepositoryProvider provider = RepositoryProvider.getProvider(projects[j]);
							if (provider != null && provider.getID().equals(SolroTor_RepositoryProvider.ID)) {
							
								// Part of SolroTor project
								// does the full path name exist in this project??

								String relPath = SolroTor_ServerManager.getRepositoryPath(projects[j].getLocation().toOSString(), projects[j]);
								// Removes the first relPath.length() characters of the CR path,
								// treating the repository path as its prefix. For example, path
								// "top/mod", name "A.java" and relPath "top" give "/mod/A.java",
								// which findMember resolves inside the project. A relPath of "."
								// strips nothing.
								if (relPath.equals(".")) relPath = "";
								
								String tmpFileName = fileName.substring(relPath.length());
								
								// does file exist in project
								if (projects[j].isOpen()) {

									Object tmpResource = provider.getProject().findMember(tmpFileName);

									if (tmpResource != null) {
										// we should add to list of projects
										// and possible projects where this
										// file is located
										// need to prompt user to tell us which
										// project to use for checkout
										projectResource.put(projects[j].getName(), tmpResource);
										// The project name is the key into projectResource, so the
										// chosen name from the dialog maps straight back to the
										// found resource.
										validProjects.add(projects[j].getName());
									}

								}
							}
						}
						
					} catch (Exception e) {}
				
				} // end for projects
				
				// Zero matches ends the whole action. One match is used directly. Several matches
				// open a project picker that reopens until a non-empty name is chosen, and
				// cancelling it ends the action.
				if (validProjects.size() == 0) {
					ErrorDialog.openError(window.getShell(),"Unable to checkout file",null,new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,"Selected File not in your Current Project",null));
					return;
				}
				else if (validProjects.size() == 1) resource = projectResource.get((String)validProjects.get(0)); else {
					String message = "The selected file: " + ((SolroTor_CRFile)objs[i]).getName() + " was found in more than one project.\n" + "Select the project you wish to check-out the file to.";   
					SolroTor_SelectProjectDialog selProject = new SolroTor_SelectProjectDialog(window.getShell(),validProjects,message);
					String projectName = null;
					while (projectName == null || projectName.length() == 0) {
						int choice = selProject.open();
						if (choice != Window.OK) return;
						projectName = selProject.getSelectedProject();
						resource = projectResource.get(projectName);
					} // while
				}

			} else resource = objs[i];
			
			// A resource that is not an IFile is adapted to IResource through the lazily loaded
			// class in iResourceClass. Anything that still isn't a file, such as a folder, is
			// skipped silently.
			if (!(resource instanceof IFile)) {
			
				IAdaptable adaptable = (IAdaptable)resource;
				
				if (iResourceClass == null) {
					try {
					    iResourceClass = Class.forName("org.eclipse.core.resources.IResource");
					} catch (ClassNotFoundException e) {
					    throw new NoClassDefFoundError(e.getMessage());
					}
			    }
				
				resource = adaptable.getAdapter(iResourceClass);
				if (resource == null) continue;
				if (!(resource instanceof IFile)) continue;
			}
			
			// adding resource to checkout list ...

			boolean isLinked = SolroTor_FileRelated.isFileLinked((IResource)resource);
			// Linked files are never checked out; they are counted as failures and named in
			// checkoutFail. The contains check drops files selected twice.
			if (isLinked)
			{
				count_fail++;
				checkoutFail = checkoutFail + "\nError checking out linked resource: " + ((IFile)resource).getName();
				
			}
			else if (!final_list.contains(resource)) { final_list.addElement(resource); }
		
		} // end for IResource
		
		IWorkbenchWindow window = wbenchpart.getSite().getWorkbenchWindow();
		// An empty list here means every selected item was skipped or linked, so the message adds
		// the collected linked-resource lines.
		if (final_list.size() == 0)
		{
			ErrorDialog.openError(window.getShell(),"Unable to checkout linked resources",null,new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,"Linked resources selected" + checkoutFail,null));
			return;
		}
		
		
		IFile[] files = new IFile[final_list.size()];
		for (int i=0; i < final_list.size(); i++) {
			files[i] =  (IFile)final_list.elementAt(i);
		}
		
		final_list.removeAllElements();
		final_list = null;
		
		count_success = 0;
		
		result = "Number of files selected: " + files.length + "\n";
		checkoutSuccess = new String();
		
		RepositoryProvider provider = null; 
		
		
		// Only the first file's project is checked for the SolroTor provider; if it fails, run()
		// returns without any message.
		IProject project = files[0].getProject();
		provider = RepositoryProvider.getProvider(project);
		if (provider == null) return;
		
		if (!(provider.getID().equals(SolroTor_RepositoryProvider.ID))) return;
		
		// currentName stays "" when no CR file was selected; checkout() then fills it from the
		// first file's own server.
		checkout(files,currentName,window.getShell(),true);
		
	}
	
	/**
	 * Also used with uiCall false; that value only skips the local refresh of each checked-out
	 * file. It returns true once the result dialog has been shown. It returns false on an unknown
	 * server, a declined or failed login, a cancelled wizard, or any error, and errors are
	 * reported in a dialog instead of being thrown.
	 */
	public boolean checkout(IFile[] files, String currentName, Shell shell, boolean uiCall) {
		
		// get CR Selection View object
		
		crView = (SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
		// The CR view's selection is taken before the wizard opens; for a navigator checkout it
		// picks the CR the wizard starts from.
		if (crView != null) this.crViewSelection  = crView.getViewSite().getSelectionProvider().getSelection();

		try {
			
			// -- this is important - this tells us where the project is stored etc
			
			String server = files[0].getProject().getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"server"));
			
			// -- check this is a valid server name ...
			
			if (!SolroTor_CorePlugin.getServerManager().checkName(server)) {
					// Every file is checked out against the server recorded on the first file's
					// project.
					ErrorDialog.openError(shell,"Unable to checkout file(s)",null,new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,"Server does not exist",null));
					return false;
			}
			
			Vector values = SolroTor_CorePlugin.getServerManager().getServer(server).getServerVector();
			
			String name = (String)values.get(2) + "@";  
			name = name + (String)values.get(0) + ":" + (String)values.get(1);
			
			// The login prompt only appears when the caller's server key matches the project's.
			// For a navigator checkout the two always match after this assignment. If the user
			// logs in through the wizard but the status is still logged out, checkout stops.
			if (currentName.equals(""))  currentName = name;
			
			// ensure user is logged into server which files are associated with ...
			
			if (name.equals(currentName))
			{
				if (!SolroTor_AuthManager.getLoginStatus(name))
				{
					boolean choice = MessageDialog.openQuestion(shell,"Login","User " + (String)values.get(2) + " is not currently logged in to: " + name + "\nDo you want to log in ?");
					if (choice)
					{
						SolroTor_AuthWizard wizard = new SolroTor_AuthWizard(server);
						WizardDialog dialog = new WizardDialog(shell.getShell(),wizard);
						dialog.open();
						if (!(SolroTor_AuthManager.getLoginStatus(name))) return false;
					}
					else return false;
				}
			}
			
			// check whether to checkout common files ...
			
			String proj = (String)values.get(3);
			String gen = (String)values.get(4);
			// Elements 3 and 4 of the server vector, with the server key, choose the stored
			// preference passed to the wizard.
			boolean checkoutCommon = SolroTor_AuthManager.getCheckoutPref(name, proj, gen);
			
			// pop up checkout wizard
			
			SolroTor_CheckoutWizard wizard = null; 
			
			if (crInstance)
					wizard = new SolroTor_CheckoutWizard(server,checkoutCommon,selectedCR,files[0].getName());
			else wizard = new SolroTor_CheckoutWizard(server,checkoutCommon,(ISelection)this.crViewSelection);
			
			SolroTor_CorePlugin corePlugin = SolroTor_CorePlugin.getCorePlugin();
			
			// The "open file" option is offered only for a single file and only outside a refactor
			// call.
			if (files.length == 1 && !corePlugin.isRefactorCall()) wizard.enableOpenFile();
			
			WizardDialog dialog = new WizardDialog(SolroTor_UIPlugin.getActiveShell(),wizard);

			if (crInstance)  dialog.setPageSize(250,150);
					else dialog.setPageSize(250,300);
			
			dialog.open();
			
			// check if cancelled .. 
			
			SolroTor_CR cr = wizard.getCR();
			this.selectedCR = cr;
			
			boolean openFileFlag = wizard.getOpenFlag();
			int prefFlag = wizard.getPrefFlag();
			
			if (cr==null) return false;
			if (wizard.isCancelled()) return false;
			
			IRunnableContext context = null;
	    	context = new ProgressMonitorDialog(shell);
	    	
	        // Runs forked and cancelable, so the loop runs off the UI thread. The decorator
	        // refresh is sent back with syncExec. run blocks until the loop ends, so the counters
	        // are final when read below.
	        context.run(true, true, new IRunnableWithProgress() {
	            public void run(IProgressMonitor monitor) throws InvocationTargetException {
	                
	                try {
	                	
	                    monitor.beginTask("Checking out files ... please standby",files.length);
	    		                    			                    			                    	
	                    for (int i = 0 ; i < files.length; i++)
	                	{
	                		// Cancelling stops at the next file boundary. Files already done keep
	                		// their status, and the view refresh after the loop is skipped.
	                		if (monitor.isCanceled()) {
	                            return;
	                        }
	                    	monitor.subTask("Checking out " + files[i].getProjectRelativePath().toOSString());
	                    	
	                    	try {
	                    		SolroTor_FileRelated.checkoutFile(server,files[i],cr.getName(),prefFlag,new SubProgressMonitor(monitor, 2));
	                    	}
	                    	catch (TeamException e)
	                    	{
	                    		String msg = e.getStatus().getMessage();
	                    		
	                    		// These five message texts mark a per-file failure. The file is
	                    		// recorded in checkoutFail and the loop goes on. Any other
	                    		// TeamException aborts the remaining files and reaches the outer
	                    		// catch wrapped in InvocationTargetException.
	                    		if (msg.indexOf("not found in directory") != -1)
	                    		{
	                    			count_fail++;
	                    			checkoutFail = checkoutFail + "Could not checkout " + files[i].getProjectRelativePath().toOSString() + "\n";
	                    			checkoutFail = checkoutFail + msg + "\n\n";
	                    			monitor.worked(1);
	                    			continue;
	                    		}
	                    		else if (msg.indexOf("is writable and cannot be checked out") != -1)
	                    		{
	                    			count_fail++;
	                    			checkoutFail = checkoutFail + "Could not checkout " + files[i].getProjectRelativePath().toOSString() + "\n";
	                    			checkoutFail = checkoutFail + msg + "\n\n";
	                    			monitor.worked(1);
	                    			continue;
	                    		}
	                    		else if (msg.indexOf("has multiple concurrent editors") != -1)
	                    		{
	                    			count_fail++;
	                    			checkoutFail = checkoutFail + "Could not checkout " + files[i].getProjectRelativePath().toOSString() + "\n";
	                    			checkoutFail = checkoutFail + msg + "\n\n";
	                    			monitor.worked(1);
	                    			continue;
	                    		}
	                    		else if (msg.indexOf("is out for serial edit") != -1)
	                    		{
	                    			count_fail++;
	                    			checkoutFail = checkoutFail + "Could not checkout " + files[i].getProjectRelativePath().toOSString() + "\n";
	                    			checkoutFail = checkoutFail + msg + "\n\n";
	                    			monitor.worked(1);
	                    			continue;
	                    		}
	                    		else if (msg.indexOf("Get source file failed") != -1)
	                    		{
	                    			count_fail++;
	                    			checkoutFail = checkoutFail + "Could not checkout " + files[i].getProjectRelativePath().toOSString() + "\n";
	                    			checkoutFail = checkoutFail + msg + "\n\n";
	                    			monitor.worked(1);
	                    			continue;
	                    		}
	                    		else throw e;
	                    	}
	                    	
	                    	monitor.worked(1);
	                    	count_success++;
	                		checkoutSuccess = checkoutSuccess + files[i].getProjectRelativePath().toOSString() + "\n";
	                		// The "status" property is set only after checkoutFile returns
	                		// normally; files that failed keep their old property.
	                		files[i].setPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"status"),"CHECKED_OUT");
	                		if (uiCall) {
		                		files[i].refreshLocal(IResource.DEPTH_ZERO,null);
	                		}
	                		// The loop index is copied into a final local so the anonymous
	                		// Runnable can read it.
	                		final int index = i;
	            			shell.getDisplay().syncExec(new Runnable() {
	            				public void run() {
	            					SolroTor_Decorator.getDecorator().refresh(files[index]);
	            				}
							});
	                	}
	                    
	                    SolroTor_ServerView serverView = (SolroTor_ServerView)SolroTor_UIPlugin.getUIPlugin().getListener("SERVER_VIEW");
	                	if (serverView!= null) serverView.refreshTree();
	                	if (crView != null) crView.refreshTree();
	                    	
	                } catch (Exception e) {
	                    
	                	throw new InvocationTargetException(e);		                	
	                	
	                } finally {
	                	monitor.done();
	                }
	            } 
	        });
	        
	        
	        // The report starts from the selected-count line set in run(), then adds the success
	        // list and any failures.
	        if (count_success > 0) {
            	result = result + "Number of files checked out: " + count_success + "\n\n";
            	result = result + "The following files were checked out successfully: \n" + checkoutSuccess + "\n";
            }
	        
            if (count_fail > 0 ) {
            	result = result + "\n" + checkoutFail;
            }
            
            SolroTor_ResultDialog rdialog = new SolroTor_ResultDialog(shell,"Result","SolroTor Checkout Files ",result);
            rdialog.open();
            // The fields are cleared after the dialog; run() assigns them again before its next
            // checkout call.
            checkoutFail = null;
            checkoutSuccess = null;
            result = null;				
			
            // Opens only files[0], which the option allows since it is offered for single files.
            // It uses the registry's default editor for the name, or the plain text editor when
            // none is registered.
            if (openFileFlag) {
            	
    			IWorkbench wbench = SolroTor_UIPlugin.getUIPlugin().getWorkbench();
    			IWorkbenchPage page = SolroTor_UIPlugin.getActivePage();
    			IEditorRegistry registry = wbench.getEditorRegistry();
    			IEditorDescriptor desc = registry.getDefaultEditor(files[0].getName());
    			String editorid = null;
    			if (desc == null) editorid = "org.eclipse.ui.DefaultTextEditor"; else editorid = desc.getId();
    			page.openEditor(new FileEditorInput(files[0]),editorid);
    			
            }
            
            return true;
			
		} 
		catch (Throwable e) {
			
			// Unwraps the progress runnable's wrapper so the message comes from the real
			// CoreException, TeamException or other error.
			Throwable cause = e;
            if (cause instanceof InvocationTargetException)
                cause = ((InvocationTargetException) cause).getTargetException();
            
            String error = "Unable to check out file(s) ...\n";
            
            if (cause instanceof CoreException) {
            	error = error + ((CoreException)cause).getStatus().getMessage();
            }
            else if (cause instanceof TeamException) {
            	error = error + ((TeamException)cause).getStatus().getMessage();
            }
            else error = error + cause.getMessage();
            
            // Files checked out before the error are still listed, so a partial checkout is
            // visible to the user.
            if (count_success > 0) {
            	error = error + "\n\nNumber of files checked out: " + count_success + "\n\n";
            	error = error + "The following files were checked out successfully: \n" + checkoutSuccess + "\n";
            }
            if (count_fail > 0)
            	error = error + "\n\n" + checkoutFail;			                    	                
            
            SolroTor_ResultDialog rdialog = new SolroTor_ResultDialog(shell,"Result","SolroTor Checkout Files ",error);
            rdialog.open();
            error = null;
            checkoutFail = null;
            checkoutSuccess = null;
            result = null;
            return false;
		}
	}
	
	
	/**
	 * Cached on first use in run() so Class.forName is called only once per class loader.
	 */
	static Class iResourceClass;
}
