/*
 * Checks in the files selected in a view or navigator to their repository server, and reports
 * every outcome in one result dialog. selectionChanged stores the selection and sets the action's
 * label. run turns each selected element into a workspace IFile, either by finding the checked-out
 * copy of a CR file in a matching open project or by adapting the element, then drops linked files
 * and duplicates and passes an array to checkin. checkin checks the server and the login, then
 * checks in each file on a cancellable progress dialog's worker thread, with dialogs sent to the
 * UI thread. The four message strings are shared by the worker and the UI runnables and build up
 * the final report.
 */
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
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

import scm.eclipse.wrappers.SolroTor_AuthManager;
import scm.eclipse.wrappers.SolroTor_FileWrapper;

public class SolroTor_CheckinAction implements IObjectActionDelegate, IViewActionDelegate {
	/**
	 * Set through setActivePart or init; supplies the workbench window for dialogs and is passed
	 * on to the helper actions opened for concurrent checkouts.
	 */
	private IWorkbenchPart wbenchpart;
	/**
	 * Last structured selection; run reads it and the concurrent-checkout helper actions receive
	 * it as their selection.
	 */
	private IStructuredSelection selection;
	private IAction action;
	/**
	 * Workspace root, read once when the action is built; run scans its projects for a checked-out
	 * copy of each CR file.
	 */
	private IWorkspaceRoot workSpace = SolroTor_UIPlugin.getWorkspace().getRoot();
	/**
	 * Remember a "Yes To All" or "No To All" answer to the save prompt across the files of one
	 * checkin; the worker resets both at its start.
	 */
	private boolean yes_to_all = false;
	private boolean no_to_all = false;
	/**
	 * Result accumulators; each entry starts with a newline. run clears checkinFail before
	 * resolving files, so linked-file errors still reach checkin's report; run clears the other
	 * three just before calling checkin.
	 */
	private String checkinSuccess = "";
	private String checkinFail = "";
	private String checkinNoDiffs = "";
	private String checkinConcurr = "";
	/**
	 * Held in a field so the worker thread can call hasDiffs after the UI runnable that created
	 * and ran it has returned.
	 */
	private SolroTor_CompareWithHeadAction cCompareAction;
	/**
	 * IResource class, loaded on first need by run and shared by all instances.
	 */
	static Class cachedResourceClass;
	/**
	 * Constructor for SolroTor_CheckinAction.
	 */
	public SolroTor_CheckinAction() {
		super();
	}
	/**
	 * Only the part is kept; the action argument is ignored.
	 */
	public void setActivePart(IAction arg0, IWorkbenchPart targetPart) {
		wbenchpart = targetPart;
	}
	
	/**
	 * View-action path: stores the view as the active part; the action field may still be null
	 * here, which setActivePart ignores.
	 */
	public void init(IViewPart arg0) {
		setActivePart(action, arg0);
	}

	public void selectionChanged(IAction arg0, ISelection arg1) {
		/*
		 * A selection is made available for the viewer, the view that contains
		 * the viewer and this action
		 */
		action = arg0;
		// A selection that is not structured leaves the earlier selection and the enabled state as
		// they were.
		if (arg1 instanceof IStructuredSelection) {
			selection = (IStructuredSelection) arg1;
			if (selection.size() > 0 && arg0 != null) {
				arg0.setEnabled(true);
				if (selection.size() > 1) {
					arg0.setText("Check In Files ...");
				} else {
					arg0.setText("Check In File ...");
				}
			} else if (arg0 != null) {
				arg0.setEnabled(false);
			}
		}
	}

	public void run(IAction arg0) {
		// Each element ends up either skipped, added to final_list, or logged in checkinFail as a
		// linked file; some failures open an error dialog and end the whole run.
		if (!selection.isEmpty()) {
			Object objs[] = selection.toArray();
			// Sanity check
			if (objs != null && objs.length != 0) {
				Vector final_list = new Vector();
				Object resource = null;
		        SolroTor_CR parentCR = null;
		        String currentName = "";
		        checkinFail = new String();
				for (int i = 0; i < objs.length; i++) {
					// CR file entries are repository items, not workspace files, so a local
					// checked-out copy must be found for each one.
					if (objs[i] instanceof SolroTor_CRFile) {
				        IWorkbenchWindow window = wbenchpart.getSite().getWorkbenchWindow();
				        // The parent CR of the element at index 0 is the reference; a CR file
				        // under any other CR stops the whole run.
				        if (i == 0) {
				            parentCR = ((SolroTor_CRFile) objs[i]).getParent();
				        } else if (!parentCR.equals(((SolroTor_CRFile) objs[i]).getParent())) {
			                ErrorDialog.openError(window.getShell(), "Unable to check-in file", null, new Status (
			                        IStatus.ERROR, 
			                        "com.solrotor.eclipse.ui",
			                        -6, "Please Select Files Under the Same CR or Try Checking-In Multiple Files from the Navigator",
			                        null));
			                return;
			            }
					    Vector validProjects = new Vector();
					    HashMap projectResource = new HashMap();
					    // Repository path of the entry, built as its path, a slash and its name;
					    // for path "p" and name "A.java" this gives "p/A.java".
					    String fileName = new StringBuffer(
				                String.valueOf(((SolroTor_CRFile) objs[i]).getPath())).append("/").append(
				                ((SolroTor_CRFile) objs[i]).getName()).toString();
				        Vector currentServer = ((SolroTor_CRFile) objs[i]).getParent().getServer();
				        // Server key built from vector elements 2, 0 and 1 as "e2@e0:e1"; for
				        // elements "a", "b", "c" it is "c@a:b". Projects are matched by prefix
				        // against this key.
				        currentName = new StringBuffer(String.valueOf((String) currentServer.get(2))).append("@").toString();
				        currentName = new StringBuffer(String.valueOf(currentName)).append((String) currentServer.get(0)).append(
				                	":").append((String) currentServer.get(1)).toString();
				        IProject[] projects = workSpace.getProjects();
				        // Becomes "not out for edit" once any project holds the file, so the
				        // dialog reports the furthest point the search reached.
				        String errorMessage = "Selected File not in your Current Project";
				        // A project qualifies when its stored server starts with the key, its
				        // provider is this plugin's, it is open, it holds the file, and the file's
				        // status equals the checked-out tag.
				        for (int j = 0; j < projects.length; j++) {
				            try {
				                String server =
				                        projects[j].getPersistentProperty(
				                                new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "server"));
				                if (server.startsWith(currentName)) {
				                    RepositoryProvider provider = RepositoryProvider.getProvider(projects[j]);
				                    if (provider != null && provider.getID().equals(SolroTor_RepositoryProvider.ID)) {
				                        String relPath =
				                                SolroTor_ServerManager.getRepositoryPath(
				                                        projects[j].getLocation().toOSString(),
				                                        projects[j]);
				                        // "." means the project is at the repository root, so no
				                        // prefix is removed from the repository path.
				                        if (relPath.equals(".")) {
				                            relPath = "";
				                        }
				                        // Removes the project's repository prefix by length; with
				                        // relPath "proj" and fileName "proj/src/A.java" the
				                        // remainder is "/src/A.java".
				                        String tmpFileName = fileName.substring(relPath.length());
				                        if (projects[j].isOpen()) {
				                            Object tmpResource = provider.getProject().findMember(tmpFileName);
				                            if (tmpResource != null) {
				                                errorMessage = "Selected File is not out for edit.";
				                                String status =
				                                        ((IFile) tmpResource).getPersistentProperty(
				                                                SolroTor_Constants.STATUS_QUALIFIED_NAME);
				                                if (status.equals(SolroTor_Constants.CHECKED_OUT_TAG)) {
				                                    projectResource.put(projects[j].getName(), tmpResource);
				                                    validProjects.add(projects[j].getName());
				                                }
				                            }
				                        }
				                    }
				                }
				            } catch (Exception e) {
				                // Any exception in one project, such as a missing server or status
				                // property, skips only that project.
				                continue;
				            }
				        }
				        // No qualifying project ends the whole run with the last error message;
				        // exactly one is used directly; several make the user choose.
				        if (validProjects.size() == 0) {
				            ErrorDialog.openError(
				                    window.getShell(), 
				                    "Unable to check-in file", 
				                    null,
				                    new Status (
				                            IStatus.ERROR, 
				                            "com.solrotor.eclipse.ui",
				                            -6,
				                            errorMessage,
				                            null));
		                    return;
		                } else if (validProjects.size() == 1) {
		                    resource = projectResource.get((String) validProjects.get(0));
		                } else {
		                    String message = new StringBuffer(
		                            "The selected file: ").append(
		                            ((SolroTor_CRFile) objs[i]).getName()).append(
		                            " was found in more than one project.\n").append(
		                            	"Select the project where the file was checked-out to.").toString();
		                    SolroTor_SelectProjectDialog selProject = new SolroTor_SelectProjectDialog(window.getShell(), validProjects,
		                            message);
		                    String projectName = null;
		                    // Reopens the chooser until a non-empty project name comes back;
		                    // cancelling the chooser ends the whole run.
		                    while (projectName == null || projectName.length() == 0) {
		                        int choice = selProject.open();
		                        if (choice != Window.OK) {
		                            return;
		                        }
		                        projectName = selProject.getSelectedProject();
		                        resource = projectResource.get(projectName);
		                    }
		                }
				            
				        } else {
				            // Any element other than a CR file is used as the selection gives it.
				            resource = objs[i];
				        }
						// Elements that are not files are adapted to IResource; anything that does
						// not yield an IFile is skipped without a message.
						if (!(resource instanceof IFile)) {
							IAdaptable adaptable = (IAdaptable) resource;
							/*
							 * Load the IResource class once and cache it
							 */
							Class resourceClass = cachedResourceClass;
							if (resourceClass == null) {
								try {
									resourceClass = Class.forName("org.eclipse.core.resources.IResource");
								} catch (ClassNotFoundException ex) {
									// A missing IResource class is turned into a linkage error
									// rather than handled.
									throw new NoClassDefFoundError(ex.getMessage());
								}
								cachedResourceClass = resourceClass;
							}
		
							// Try to get an IResource
							resource = adaptable.getAdapter(resourceClass);
							if (resource == null || (!(resource instanceof IFile))) {
								continue;
							}
						}
			    
							// Linked files are not checked in; their names go to checkinFail and
							// show up in an error dialog or in the final report.
							boolean isLinked = SolroTor_FileRelated.isFileLinked((IResource)resource);
							if (isLinked) {
								System.out.println("file is linked");
								checkinFail += "\nError checking in linked resource: " + ((IFile)resource).getName();
								
							} else {
								// The same file reached twice, for example through a CR entry and
								// a navigator entry, is checked in once.
								if (!final_list.contains(resource))
									final_list.addElement(resource);
							}
			
				}
		
				IWorkbenchWindow window = wbenchpart.getSite().getWorkbenchWindow();
				// Nothing left to check in ends the run; the message lists whatever linked-file
				// names were collected.
				if (final_list.size() == 0) {
			            ErrorDialog.openError(
			                    window.getShell(), 
					                    "Unable to checkin linked resources", 
					                    null,
					                    new Status (
					                            IStatus.ERROR, 
					                            "com.solrotor.eclipse.ui",
					                            -6,
					                            "Linked resources selected" + checkinFail,
					                            null));
				    return;				
				}
				IFile files[] = new IFile[final_list.size()];
				for (int i = 0; i < final_list.size(); i++) {
					files[i] = (IFile) final_list.elementAt(i);
				}
				final_list.removeAllElements();
				final_list = null;
				// checkinFail is left alone here so the linked-file errors reach the final report.
				checkinSuccess = new String();
				checkinNoDiffs = new String();
				checkinConcurr = new String();

				/*
				 * Ensure at least the first file is under SolroTor's control             
				 */
			
			  RepositoryProvider provider =
			     RepositoryProvider.getProvider(files[0].getProject());
			  // Only the first file's project is checked; if it is not under this plugin's
			  // provider, run returns without a message.
			  if (provider == null) {
			     return;
			  }
			  if (!provider.getID().equals(SolroTor_RepositoryProvider.ID)) {
			     return;
			  }
			  
				// currentName holds the key of the last CR file resolved, or "" if no CR files
				// were selected, in which case checkin derives it from the first file.
				checkin(files, currentName, window.getShell(), true);
				
			}
		}
	}
	
	/**
	 * Checkin Action
	 * @param files to check-in
	 * @param currentName server to check-in to
	 * @param shell
	 * @param uiCall swt ui call (calling method from eclipse ui)
	 */
	public void checkin(final IFile[] files, String currentName, Shell shell, boolean uiCall) {
		try {
			final Shell finalShell = shell;
			// The first file's project server decides whether the server exists and which login is
			// checked.
			String server =
        files[0].getProject().getPersistentProperty(
            new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "server"));
      if (!SolroTor_CorePlugin.getServerManager().checkName(server)) {
        ErrorDialog.openError(finalShell, "Unable to checkin file", null, new Status(IStatus.ERROR,
            "com.solrotor.eclipse.ui", -6, "Server does not exist", null));
        return;
      }
      // Same "e2@e0:e1" key as built in run, here taken from the registered server's vector.
      Vector values = SolroTor_CorePlugin.getServerManager().getServer(server).getServerVector();
      String name = new StringBuffer(String.valueOf((String) values.get(2))).append("@").toString();
      name = new StringBuffer(String.valueOf(name)).append((String) values.get(0)).append(":").append(
          (String) values.get(1)).toString();
      if (currentName.equals("")) {
          currentName = name;
      }
      // The login prompt appears only when the key matches currentName; a selection resolved under
      // a different server skips this check.
      if (name.equals(currentName) && !SolroTor_AuthManager.getLoginStatus(name)) {
          boolean choice = MessageDialog.openQuestion(finalShell, "Login", new StringBuffer("User ").append(
                  (String) values.get(2)).append(" is not currently logged in to: ").append(name).append(
                  "\nDo you want to log in ?").toString());
          if (!choice) {
              return;
          } else {
              SolroTor_AuthWizard wizard = new SolroTor_AuthWizard(server);
              WizardDialog dialog = new WizardDialog(finalShell, wizard);
              dialog.open();
              // Going through the wizard is not enough; the login status is read again and checkin
              // stops if it is still false.
              if (!SolroTor_AuthManager.getLoginStatus(name)) {
                  return;
              }
          }
      }
			IRunnableContext context = null;
			// Forked and cancellable; run blocks until the worker ends, so the result text built
			// afterwards sees every accumulator update.
			context = new ProgressMonitorDialog(shell);
			
			context.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						yes_to_all = false;
						no_to_all = false;
						// Each file is given a sub-monitor of 2 units, and a file that is unlocked
						// adds 1 more.
						monitor.beginTask("Checking in files ... please standby ...", files.length);
						for (int i = 0; i < files.length; i++) {
							// Cancelling stops before the next file; files already handled keep
							// their new state and still appear in the report.
							if (monitor.isCanceled())
								break;
							final IFile file = files[i];
							monitor.subTask(
								new StringBuffer("Checking in ").append(
										file.getProjectRelativePath().toOSString()).append(
										" ... ").toString());
							
							// Prompt for save if editor is dirty
							finalShell.getDisplay().syncExec(new Runnable() {				  
								public  void run() { 
								    IEditorPart editor = SolroTor_UIPlugin.getDirtyEditor(file);
								    if (editor != null) {
									    // Buttons map to 0 Yes, 1 No, 2 Yes To All, 3 No To All.
									    // After "Yes To All" (2) this file is saved, and later
									    // dirty files skip the dialog with index -1 and are saved
									    // because yes_to_all is set; after "No To All" (3) no
									    // later file is saved.
									    int index = -1;    
									    if (!yes_to_all && !no_to_all) {
									    	                   
									    	String[] options = {"Yes", "No", "Yes To All", "No To All"};
									    	    
									    	MessageDialog dialog = new MessageDialog (finalShell,
									    	"Save File", null, 
									    		new StringBuffer("'").append(file.getName()).append("' has been modified. Save changes ?").toString(),
									    		MessageDialog.QUESTION, options, 0);
			    
										    index = dialog.open();
									    } 
									    if (index == 2) yes_to_all = true;
									    if (index == 3) no_to_all = true;
									    if (index == 0 || yes_to_all) {
									    	editor.doSave(new NullProgressMonitor());
									    }
								    }
								}
							});
							
							try {
								// each file goes to the server of its own project
								SolroTor_FileRelated.checkinFile(file.getProject().getPersistentProperty(
										new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "server")), file, false, new SubProgressMonitor(monitor, 2));
								checkinSuccess += "\n" + file.getProjectRelativePath().toString();
							} catch (TeamException te) {
								// The failure kind is read from the message prefix. CheckinError
								// is logged and the file keeps its status. "No differences
								// detected" is logged and then falls through to unlocking the
								// file. ConcurrentCheckout starts a merge flow. Any other
								// TeamException is rethrown out of this try, past the catch below,
								// and ends the whole worker.
								String msg = te.getStatus().getMessage();
								if (msg.startsWith("CheckinError")) {
									checkinFail += "\nError checking in "+file.getProjectRelativePath().toString() + "\n" +msg + "\n";
									continue;
								} else if (msg.startsWith("No differences detected")){
									checkinNoDiffs += "\nInfo: "+file.getProjectRelativePath().toString() + "\n" +msg + "\n";																		
								} else if (msg.startsWith("ConcurrentCheckout")) {
									boolean binary = false;
									//determine the file type (ascii/binary)
									try {
										// A failure to read the file type is reported and the file
										// is treated as text.
										binary = SolroTor_FileWrapper.isBinary(file.getLocation().toOSString());
									}catch(Exception e){
										finalShell.getDisplay().syncExec(new Runnable() {				  
												public  void run() { 																				
													MessageDialog.openInformation(
													finalShell,
													"Checkin File", 
													new StringBuffer("File ").append(file.getName()).append(" - Unable to determine file type, assuming ASCII.").toString());
												}
											});
										binary = false;
									}
									// Binary files get a choice: check in anyway through the
									// concurrent checkin action, open the repository version, or
									// open the compare editor. Cancel records nothing for the
									// file.
									if (binary) {											
										finalShell.getDisplay().syncExec(new Runnable() {				  
											public  void run() { 																				
													String[] options = {"Checkin", "View Repository Version", "Open with Compare Editor", "Cancel"};
													MessageDialog dialog = new MessageDialog (finalShell,
															"Checkin/Unlock", null, 
															new StringBuffer("Binary file ").append(file.getName()).append(" is checked out for concurrent edit.\n").
															append("It is strongly recommended that you merge the file to avoid overwriting changes made by other users.\n").
															append("Do you wish to proceed with the checkin ?").toString(),
															MessageDialog.QUESTION, options, 0);
													
													int index = dialog.open();
													switch (index) {
														//0 = Checkin 1 = View Head Rev 2 = Merge
														case 0:											
															SolroTor_CheckinConcurrentAction checkin = new SolroTor_CheckinConcurrentAction();
															checkin.setFile(file);
															checkin.setActivePart(null, wbenchpart);
															checkin.selectionChanged(null, selection);
															checkin.run(null);
															checkinSuccess += "\n" + file.getProjectRelativePath().toString();																	
															break;
														case 1:
															SolroTor_OpenHeadAction open = new SolroTor_OpenHeadAction();
															open.setFile(file);
															open.setActivePart(null, wbenchpart);
															open.selectionChanged(null, selection);
															open.run(null);
															checkinConcurr += "\nInfo: " + file.getProjectRelativePath().toString()+ " is checked out concurrently and has triggered a merge operation.\n" +
															"Please complete the merge operations to finalize the check-ins.\n";		
															break;	
														case 2:
															SolroTor_CompareWithHeadAction compare = new SolroTor_CompareWithHeadAction();
															compare.setFile(file);
															compare.setActivePart(null, wbenchpart);
															compare.selectionChanged(null, selection);
															compare.promptOnExit();
															compare.run(null);
															checkinConcurr += "\nInfo: " + file.getProjectRelativePath().toString()+ " is checked out concurrently and has triggered a merge operation.\n" +
															"Please complete the merge operations to finalize the check-ins.\n";		
													}																		
											}
										});																					
									} else {
										// Text files always go to the compare editor. The action
										// is kept in cCompareAction so hasDiffs can be read once
										// syncExec returns.
										finalShell.getDisplay().syncExec(new Runnable() {				  
											public  void run() { 																				
													MessageDialog.openInformation(
															finalShell,
															"Checkin File", 
															new StringBuffer("File ").append(file.getName()).append(" is checked out concurrently and requires merging.").toString());																						
													cCompareAction = new SolroTor_CompareWithHeadAction();
													cCompareAction.setFile(file);
													cCompareAction.setActivePart(null, wbenchpart);
													cCompareAction.selectionChanged(null, selection);
													cCompareAction.promptOnExit();
													cCompareAction.run(null);										
												}
											});				
										// With differences, a merge is still pending; with none,
										// the message reports the file as unlocked.
										if (cCompareAction.hasDiffs()) {
											checkinConcurr += "\nToDo: " + file.getProjectRelativePath().toString()+ " is checked out concurrently and has triggered a merge operation.\n" +
											"Please complete the merge operations to finalize the check-ins.\n";	
										} else {
											checkinNoDiffs += "\nInfo: " + file.getProjectRelativePath().toString() + "\n" + 
											" was checked out concurrently but the merge operation showed no differences, file was therefore unlocked.\n";
										}											
									}
									// Concurrently checked out files keep their status until merged
									continue;
								}	else				
									throw te;
							} catch (Exception e) {
                // Report the failure and keep the file checked out
                checkinFail += "\nError checking in " + file.getProjectRelativePath().toString() + "\n" + e.getMessage() + "\n";
                // Reached by any exception from checkinFile that is not a TeamException; the file
                // keeps its checked-out status.
                continue;
              }
              // Reached on success or on "no differences": the status property is cleared, the
              // local file becomes read-only, the resource is refreshed for UI calls and its
              // decoration is updated on the UI thread.
              file.setPersistentProperty(
                  new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "status"), null);
              SolroTor_FileStorage.setReadOnly(file, true);
              
              if (uiCall) {
                file.refreshLocal(IResource.DEPTH_ZERO, null);
              }
              
              monitor.worked(1);
              finalShell.getDisplay().syncExec(new Runnable() {
  							public void run() {
  								SolroTor_Decorator.getDecorator().refresh(file);
  							}
  						});
							
            
						}
						// Runs after the loop, even when it was cancelled, refreshing the server
						// and CR views only if they are registered as listeners.
						SolroTor_ServerView serverView = 
              (SolroTor_ServerView)SolroTor_UIPlugin.getUIPlugin().getListener("SERVER_VIEW");
            if (serverView != null) {
              serverView.refreshTree();
            }
            
            SolroTor_CRView crView = (SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
            if (crView != null) {
              crView.refreshTree();
            }
					} catch(Exception te) {
						// Wrapped so that context.run passes the exception to the outer catch; the
						// result dialog is then not shown.
						throw new InvocationTargetException(te);
					} finally {
						monitor.done();
					}
				}	
			});					
		
			// The report starts with the selection count and adds successes, no-difference notes,
			// failures and pending merges in that order. For 2 files with one success,
			// "src/A.java", it begins "Number of files selected: 2", a blank line, then the
			// success heading and "src/A.java" on its own line.
			String result = new String(
			new StringBuffer("Number of files selected: "). 
			append(files.length).append("\n\n").toString());
			if (checkinSuccess.length() != 0) {
				result += "The following files were successfully checked in: ";
				result += checkinSuccess + "\n";
			}
			if (checkinNoDiffs.length() != 0) {
				result += checkinNoDiffs; 		
			}												
			if (checkinFail.length() != 0)
				result += checkinFail;
			if (checkinConcurr.length() != 0)
				result += checkinConcurr;
			SolroTor_ResultDialog rdialog = new SolroTor_ResultDialog(finalShell, "Result", "SolroTor Check-In Files ",
						result);
			rdialog.open();
			
			// Cleared after the report is shown; run assigns fresh strings before the next
			// checkin.
			checkinConcurr = null;
			checkinNoDiffs = null;
			checkinFail = null;
			checkinSuccess = null;
			result = null;
			
		} catch (Throwable t) {
			// A wrapped worker failure is unwrapped. A CoreException, which includes a rethrown
			// TeamException, shows its own status; anything else is shown as its text and message.
			Throwable e = t;
			if (e instanceof InvocationTargetException) {
				e = ((InvocationTargetException) e).getTargetException();
			}
			if (e instanceof CoreException) {
				ErrorDialog.openError(shell, "Unable to checkin file", null, ((CoreException) e).getStatus());
			} else {
				ErrorDialog.openError(shell, "Unable to checkin file", null, new Status(IStatus.ERROR,
						"com.solrotor.eclipse.ui", -6, new StringBuffer(String.valueOf(e.toString())).append(
								": ").append(e.getMessage()).toString(), e));
			}
		}
	}
	
}
