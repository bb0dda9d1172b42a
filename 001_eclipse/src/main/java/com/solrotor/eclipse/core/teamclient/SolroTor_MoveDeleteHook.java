package com.solrotor.eclipse.core.teamclient;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.actions.SolroTor_DeleteAction;
import com.solrotor.eclipse.ui.actions.SolroTor_MoveAction;
import com.solrotor.eclipse.ui.dialogs.SolroTor_MoveDialog;
import com.solrotor.eclipse.ui.misc.SolroTor_Decorator;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;
import com.solrotor.eclipse.ui.views.SolroTor_ServerView;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.team.IMoveDeleteHook;
import org.eclipse.core.resources.team.IResourceTree;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.Team;
import org.eclipse.ui.PlatformUI;

/**
 * Implementation of IMoveDeleteHook. This is responsible to disallow
 * non-versioned control interface actions for resources that are not to be
 * deleted at this time. This class is also responsible for intercepting delete
 * calls for any items that also exist in the SolroTor server repository.
 */
public class SolroTor_MoveDeleteHook extends Object implements
        IMoveDeleteHook {

    /**
     * <p>
     * Intercept non-team calls into the deleteFile class. Linked and ignored
     * files are left to the platform ('false'). A checked out file cannot be
     * deleted; the failure is reported to the IResourceTree and 'true' is
     * returned. Otherwise the SolroTor delete action is run and 'false' is
     * returned. If a CoreException occurs, it is reported to the
     * IResourceTree via IResourceTree.failed(IStatus).
     * </p>
     * 
     * @param tree
     *            IResourceTree for reporting IResource changes
     * @param file
     *            the file being hooked
     * @param updateFlags
     *            bit-wise or of update flag constants
     * @param monitor
     *            a progress monitor, or null if progress reporting is not
     *            desired
     * @return <code>true</code> if this hook has handled the delete and
     *         <code>false</code> otherwise
     */
    public boolean deleteFile(IResourceTree tree, final IFile file,
            int updateFlags, final IProgressMonitor monitor) {
        // Linked files are left to the platform. Returning false makes it run its standard delete,
        // and nothing is sent to the server.
        if (SolroTor_FileRelated.isFileLinked(file)) {
            return false;
        }

        // A file counts as checked out only when its "status" property is "CHECKED_OUT". A missing
        // property counts as not checked out, and the null test guards the equals call.
        try {
            // Check for files that are checked out
            if ((file
                    .getPersistentProperty(new QualifiedName(
                            SolroTor_CorePlugin.Plugin_ID,
                            ("status"))) != null)
                    && (file
                            .getPersistentProperty(new QualifiedName(
                                    SolroTor_CorePlugin.Plugin_ID,
                                    ("status")))
                            .equals("CHECKED_OUT"))) {
                // Two statuses go to the same tree, first the reason and then the remedy. Nothing
                // is deleted in this branch.
                tree
                        .failed(new Status(
                                IStatus.ERROR,
                                "com.solrotor.eclipse.core",
                                -6,
                                new StringBuffer("File ").append(file.getName()).append(
                                        " is checked out ").append(
                                        "for edit and cannot be deleted ")
                                        .toString(),
                                null));
                tree
                        .failed(new Status(
                                IStatus.ERROR,
                                "com.solrotor.eclipse.core",
                                -6,
                                "Checkin the file before attempting to delete it",
                                null));
                // True tells the platform that the hook handled the delete, so the file stays on
                // disk.
                return true;
            } else {
                // Ignored files reach this test only when they are not checked out, so a checked
                // out file is refused even if it is ignored.
                boolean ignored = SolroTor_FileRelated.isIgnored(file);
                if (ignored) {
                    return false;
                }

                // syncExec blocks this thread until the delete action has finished on the UI
                // thread, where the shell is looked up. The platform's local delete therefore
                // always comes after the SolroTor delete action.
                final Display display = PlatformUI.getWorkbench().getDisplay();
                display.syncExec(new Runnable() {
                    public void run() {
                    	Shell shell = display.getActiveShell();
                        SolroTor_DeleteAction action = new SolroTor_DeleteAction();
                        action.deleteResource(file, monitor, shell);
                    }
                });

                return false; // the platform performs the local delete
            }
        } catch (CoreException ce) {
            // A CoreException is reported and falls through to return true, so the file is kept.
            tree.failed(ce.getStatus());
        }

        return true;
    }

    /**
     * <p>
     * Intercept non-team calls into the deleteFolder class. Linked and ignored
     * folders are left to the platform ('false'). If the folder contains
     * checked out files at any depth, the failure is reported to the
     * IResourceTree and 'true' is returned. Otherwise the SolroTor delete
     * action is run and 'false' is returned.
     * </p>
     * 
     * @param tree
     *            IResourceTree for reporting IResource changes
     * @param folder
     *            the folder being hooked
     * @param updateFlags
     *            bit-wise or of update flag constants
     * @param monitor
     *            a progress monitor, or null if progress reporting is not
     *            desired
     * @return <code>true</code> if this hook has handled the delete and
     *         <code>false</code> otherwise
     */
    public boolean deleteFolder(IResourceTree tree, final IFolder folder,
            int updateFlags, final IProgressMonitor monitor) {
        // Linked folders are not scanned for checked out files.
        if (SolroTor_FileRelated.isFileLinked(folder)) {
            return false;
        }

        // The checked out scan runs before the ignore test, so an ignored folder with a checked
        // out file below it is still refused.
        boolean failed = validateDeleteFolder(tree, folder, updateFlags,
                monitor);
        // validateDeleteFolder has already reported the failure to the tree. Returning true keeps
        // the folder.
        if (failed)
            return failed;

        if (Team.isIgnoredHint(folder)) {
            return false;
        }

        // As in deleteFile, this blocks until the delete action has run on the UI thread, and the
        // platform deletes locally afterwards.
        final Display display = PlatformUI.getWorkbench().getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
            	Shell shell = display.getActiveShell();
                SolroTor_DeleteAction action = new SolroTor_DeleteAction();
                action.deleteResource(folder, monitor, shell);
            }
        });
        return false; // the platform performs the local delete
    }

    /**
     * Recursively checks the folder for checked out files and reports a
     * failure to the IResourceTree if one is found.
     * 
     * @return <code>true</code> if the folder cannot be deleted
     */
    public boolean validateDeleteFolder(IResourceTree tree, IFolder folder,
            int updateFlags, IProgressMonitor monitor) {
        // The scan is depth-first and stops at the first checked out file, so the two statuses are
        // reported once however many such files exist. An empty folder returns false.
        try {
            IResource[] members = folder.members();
            for (int i = 0; i < members.length; i++) {
                if (members[i] instanceof IFolder) {
                    // A nested true is passed up unchanged because the nested call has already
                    // reported to the tree.
                    boolean flag = validateDeleteFolder(tree, (IFolder) members[i],
                            updateFlags, monitor);
                    if (flag)
                        return flag;
                } else if (members[i] instanceof IFile) {
                    // Check for files that are checked out
                    if ((members[i]
                            .getPersistentProperty(new QualifiedName(
                                    SolroTor_CorePlugin.Plugin_ID,
                                    ("status"))) != null)
                            && (members[i]
                                    .getPersistentProperty(new QualifiedName(
                                            SolroTor_CorePlugin.Plugin_ID,
                                            ("status")))
                                    .equals("CHECKED_OUT"))) {
                        tree
                                .failed(new Status(
                                        IStatus.ERROR,
                                        "com.solrotor.eclipse.core",
                                        -6,
                                        "SolroTor: The folder has checked out files under it and cannot be deleted ",
                                        null));
                        tree
                                .failed(new Status(
                                        IStatus.ERROR,
                                        "com.solrotor.eclipse.core",
                                        -6,
                                        "Checkin all the files before attempting to delete the folder ",
                                        null));
                        return true;
                    }
                }
            }
            // No checked out file was found anywhere below this folder.
            return false;
        } catch (CoreException ce) {
            // A failure to list members is reported and returns true, so the caller treats the
            // folder as undeletable.
            tree.failed(ce.getStatus());
        }

        return true;
    }

    /**
     * Handle project deletion by any non-team calls. Deleting a project that
     * is associated with a SolroTor server is always rejected; the failure
     * is reported to the IResourceTree.
     *
     * @param tree
     *            IResourceTree for reporting IResource changes
     * @param project
     *            the project being hooked
     * @param updateFlags
     *            bit-wise or of update flag constants
     * @param monitor
     *            a progress monitor, or null if no progress reporting is
     *            desired
     * @return always <code>true</code>
     */
    public boolean deleteProject(IResourceTree tree, IProject project,
            int updateFlags, IProgressMonitor monitor) {

        //The delete is always failed from this class.
        tree
                .failed(new Status(
                        IStatus.ERROR,
                        "com.solrotor.eclipse.core",
                        -6,
                        new StringBuffer("Project ").append(project.getName()).append(
                                " is associated ").append(
                                "with a SolroTor server and cannot be deleted ")
                                .toString(),
                        null));
        tree
                .failed(new Status(
                        IStatus.ERROR,
                        "com.solrotor.eclipse.core",
                        -6,
                        "Disconnect the project before attempting to delete it",
                        null));
        // No check for a server association is made here. Every project delete that reaches this
        // hook is refused, and true keeps the platform from deleting it.
        return true;
    }

    /**
     * <p>
     * Intercept non-team calls into the moveFile class. If the user is not
     * logged in or the file is not in the SolroTor repository, the file is
     * only moved locally. Otherwise, depending on the checkout state, local
     * changes and whether the call is part of a refactoring, the user may be
     * prompted and the move is sent to the server as well. If a CoreException
     * occurs, it is reported to the IResourceTree via
     * IResourceTree.failed(IStatus).
     * </p>
     * 
     * @param tree
     *            IResourceTree for reporting IResource changes
     * @param file
     *            the file being hooked
     * @param destination
     *            the move destination
     * @param updateFlags
     *            bit-wise or of update flag constants
     * @param monitor
     *            a progress monitor, or null if progress reporting is not
     *            desired
     * @return always <code>true</code>
     */
    public boolean moveFile(final IResourceTree tree, final IFile file,
            final IFile destination, final int updateFlags,
            final IProgressMonitor monitor) {
        // The refactor flag is read on the calling thread before syncExec. It is cleared at the
        // end of the runnable, but only on the logged-in path.
        SolroTor_CorePlugin corePlugin = SolroTor_CorePlugin.getCorePlugin();
        final boolean fromRefactor = corePlugin.isRefactorCall();

        final Display display = PlatformUI.getWorkbench().getDisplay();
        // The whole decision runs in one syncExec, so this method returns only after any dialog,
        // server call and local move have finished.
        display.syncExec(new Runnable() {
            public void run() {
            	Shell shell = display.getActiveShell();
            	String server = "";
            	// With these defaults, a failure before the flags are set leads to a local-only
            	// move.
            	boolean checkedOut = false, fileUnChanged = false, isInRepo = false;
            	SolroTor_MoveAction action = new SolroTor_MoveAction();

            	// When validateMove returns false, the file is moved locally only, and no view
            	// refresh or refactor cleanup runs.
            	boolean loggedIn = action.validateMove(file, shell);

            	if(loggedIn) {
        			try {
        				// The server name comes from a project property and is used for every
        				// server call below.
        				server = file.getProject().getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID,("server")));
        				String serverCRC;
        				serverCRC = SolroTor_FileRelated.getServerFileCRC(server, file);
        				// An empty server CRC means the file is not in the repository.
        				if (!(serverCRC.equals(""))) {
        					//not a new file
        					isInRepo=true;
        					String crc = SolroTor_FileRelated.getCRC(server,file);
        					// The file counts as unchanged when its local CRC equals the server
        					// CRC.
        					fileUnChanged = serverCRC.equals(crc);
        				}
        				if ((file
        						.getPersistentProperty(new QualifiedName(
        								SolroTor_CorePlugin.Plugin_ID,
        								("status"))) != null)
        								&& (file
        										.getPersistentProperty(new QualifiedName(
        												SolroTor_CorePlugin.Plugin_ID,
        												("status")))
        												.equals("CHECKED_OUT"))) {
        					checkedOut = true;
        				}
        			} catch (Exception ce) {
        				// Only a CoreException is reported. Other exceptions are dropped, and the
        				// flags keep the values they had when the failure happened.
        				if (ce instanceof CoreException) {
        					tree.failed(((CoreException) ce).getStatus());
        				}
        			}

        			// A file that is not in the repository is moved locally only, whatever its
        			// checkout state.
        			if (!isInRepo) {
        				action.moveLocal(file, destination, updateFlags, monitor, tree);
        			} else {
        			//check if the plugin call is a part of refactor operation  
        				if (!fromRefactor) {
        					//call is from user not refactor 
        					try {
        						if (checkedOut) {
        							// The checkout's CR is read while the file is still locked,
        							// before unlockFile runs. The move is then sent with
        							// checkedOut false because the lock is already released. The
        							// source is removed through the tree.
        							if (fileUnChanged) {
        								//get the CR of the checkout (without moving or changing the
        								// status of the file)
        								String cr  = SolroTor_FileRelated.getCheckoutCR(server, file);
        								// Here the editor is closed before the server is touched.
        								// In the check-in branches it is closed after action.move.
        								SolroTor_UIPlugin.closeEditor(file); 
        								//unlock the file		    		
        								SolroTor_FileRelated.unlockFile(server, file, monitor);
        								//move the file
        								action.move(file, destination,
        										monitor, shell, fromRefactor, false, cr);
        								//delete the local resource
        								tree.standardDeleteFile(file, updateFlags, monitor);
        							} else {
        								//ask if should be checked in to the server or not
        								boolean checkin = MessageDialog
        								.openQuestion(shell, "File Move/Rename", new StringBuffer(
        										"Move/Rename ").append(file
        												.getName()).append(
        														" in the repository as well?\n").append(
        																" Any changes previously made will be checked in.")
        																.toString());
        								// Accepting moves the file in the repository with its
        								// checked out state, so local changes go in with the move.
        								// Declining moves it locally only.
        								if (checkin) {
        									action.move(file, destination,
            										monitor, shell, fromRefactor, checkedOut, null);
            								SolroTor_UIPlugin.closeEditor(file); 
        									//delete the local resource
        									tree.standardDeleteFile(file, updateFlags, monitor);
        								} else {
        									action.moveLocal(file, destination, updateFlags,
                									monitor, tree);
        								}
        							}
        						} else {
        							// For a file that is not checked out and unchanged, a file
        							// with any status property, or any writable file, is moved
        							// locally only. Only a read-only file without a status
        							// property leads to the CR dialog.
        							if (fileUnChanged) {
        								//check if the file is readonly
        								if (file
        										.getPersistentProperty(new QualifiedName(
        												SolroTor_CorePlugin.Plugin_ID,
        												("status"))) != null
        												|| !file.isReadOnly()) {
        									//move the file locally 
        									action.moveLocal(file, destination, updateFlags,
                									monitor, tree);
        								} else {
        									SolroTor_CRView crView = (SolroTor_CRView) SolroTor_UIPlugin
													.getUIPlugin().getListener("CR_VIEW");
        									// When the CR view is not open, the dialog gets a null
        									// selection.
        									Object crViewSelection = null; 
        									if(crView != null){
        										crViewSelection = (ISelection) crView
        										.getViewSite().getSelectionProvider()
        										.getSelection();
        									}
        									SolroTor_MoveDialog moveDialog = new SolroTor_MoveDialog(
        											shell, server, (ISelection) crViewSelection);
        									int option = moveDialog.open();
        									// 0 and 1 are Dialog.OK and Dialog.CANCEL. OK moves
        									// the file on the server under the chosen CR, and
        									// Cancel moves it locally only. Any other return code
        									// leaves the file where it is, since true is still
        									// returned.
        									if (option == 0) {
        										//OK selected
        										String checkoutCR = moveDialog.getCR().getName();
        										SolroTor_UIPlugin.closeEditor(file); 
        										action.move(file, destination,
        												monitor, shell, fromRefactor, checkedOut,
        												checkoutCR);
        										tree.standardDeleteFile(file, updateFlags, monitor);
        									} else if (option == 1 ){
        										//move the file locally only
        										action.moveLocal(file, destination, updateFlags,
        												monitor, tree);

        									} 
        								} 
        							} else {
        								// A changed file that is not checked out is moved locally
        								// only, after a notice with a single OK button.
        								String[] buttons = { "OK" };
        								//move the file in the local file system only and inform the user 
        								MessageDialog warningDialog = new MessageDialog(shell, "File Move/Rename",
        										MessageDialog.getImage(Dialog.DLG_IMG_MESSAGE_INFO), new StringBuffer(
        												"File ").append(file.getName()).append(
        														" has been edited locally.").append(
        																"\n The refactoring will continue locally.")
        																.append(
        																		"Any changes made will have to be checked-in later.")
        																		.toString(), MessageDialog.QUESTION, buttons,
        																		0);
        								warningDialog.open();
        								action.moveLocal(file, destination, updateFlags,
            									monitor, tree);

        							}
        						}
        					} catch (CoreException ce) {
        						tree.failed(ce.getStatus());
        					}
        				} else {
        					//call is from refactor 
        					try {
        						// On the refactor path no question is asked when the file is
        						// unchanged.
        						if (fileUnChanged) {
        							if (checkedOut) {
        								// This matches the user path: the CR is read before
        								// unlocking, and the move is sent with checkedOut false.
        								String cr  = SolroTor_FileRelated.getCheckoutCR(server, file);
        								//close the editor
        								SolroTor_UIPlugin.closeEditor(file); 
        								//unlock the file		    		
        								SolroTor_FileRelated.unlockFile(server, file, monitor);
        								//move the file
        								action.move(file, destination, monitor, shell, fromRefactor, false, cr);
        								//delete the local resource
        								tree.standardDeleteFile(file, updateFlags, monitor);
        								
        							} else if (!file.isReadOnly()) {
        								// An unchanged, writable file that is not checked out is
        								// moved locally only. An unchanged read-only file is
        								// unlocked and moved on the server with no CR.
        								String[] buttons = { "OK" };
        								//move the file in the local file system only and inform the user 
        								MessageDialog warningDialog = new MessageDialog(shell, "File Move/Rename",
        										MessageDialog.getImage(Dialog.DLG_IMG_MESSAGE_INFO), new StringBuffer(
        												"File ").append(file.getName()).append(
        														" has been edited locally.").append(
        																"\n The refactoring will continue locally.")
        																.append(
        																		"Any changes made will have to be checked-in later.")
        																		.toString(), MessageDialog.QUESTION, buttons,
        																		0);
        								warningDialog.open();
        								action.moveLocal(file, destination, updateFlags,
            									monitor, tree);
        								
        							} else {
            								//close the editor
            								SolroTor_UIPlugin.closeEditor(file); 
        									//unlock the file		    		
        									SolroTor_FileRelated.unlockFile(server, file, monitor);

            								//move the file to the server and locally
        									action.move(file, destination,
        											monitor, shell, fromRefactor, checkedOut, null);
        									//delete the local resource
        									tree.standardDeleteFile(file, updateFlags, monitor);
        							}
        						} else {
        							// A changed file that is checked out gets the same check-in
        							// question as on the user path. A changed file that is not
        							// checked out is moved locally only.
        							if (checkedOut) {
        								//ask if should be checked in to the server or not
        								boolean checkin = MessageDialog
        								.openQuestion(shell, "File Move/Rename", new StringBuffer(
        										"Move/Rename ").append(file
        												.getName()).append(
        														" in the repository as well?\n").append(
        																"Any changes previously made will be checked in.")
        																.toString());
        								if (checkin) {
        									action.move(file, destination,
            										monitor, shell, fromRefactor, checkedOut, null);
            								SolroTor_UIPlugin.closeEditor(file); 
        									//delete the local resource
        									tree.standardDeleteFile(file, updateFlags, monitor);
        								} else {
        									action.moveLocal(file, destination, updateFlags,
                									monitor, tree);
        								}
        							} else {
        								String[] buttons = { "OK" };
        								//move the file in the local file system only and inform the user 
        								MessageDialog warningDialog = new MessageDialog(shell, "File Move/Rename",
        										MessageDialog.getImage(Dialog.DLG_IMG_MESSAGE_INFO), new StringBuffer(
        												"File ").append(file.getName()).append(
        														" has been edited locally.").append(
        																"\n The refactoring will continue locally.")
        																.append(
        																		"Any changes made will have to be checked-in later.")
        																		.toString(), MessageDialog.QUESTION, buttons,
        																		0);
        								warningDialog.open();
        								action.moveLocal(file, destination, updateFlags,
            									monitor, tree);        								
        							}
        						}
        					} catch (Exception ce) {
        						// As above, only a CoreException reaches the tree, and other
        						// exceptions are dropped.
        						if (ce instanceof CoreException) 
        							tree.failed(((CoreException) ce).getStatus());
        					}
        				}
        				// The refresh runs after every outcome for a logged-in user, including a
        				// failure reported to the tree.
        				SolroTor_Decorator.getDecorator().refresh(file);
        				SolroTor_CorePlugin corePlugin = SolroTor_CorePlugin.getCorePlugin();
				        // This clears the refactor state that isRefactorCall reported at the start
				        // of this call.
				        corePlugin.clearRefactorInfo();
        				SolroTor_ServerView serverView = (SolroTor_ServerView) SolroTor_UIPlugin
											.getUIPlugin().getListener("SERVER_VIEW");
        				if (serverView != null)
        						serverView.refreshTree();
        				SolroTor_CRView crView = (SolroTor_CRView) SolroTor_UIPlugin
							.getUIPlugin().getListener("CR_VIEW");
        				if (crView != null)
        					crView.refreshTree();
        		 	}
        	} else {
        		action.moveLocal(file, destination, updateFlags, monitor, tree);
        	}
           }
        });
        // The platform does no move of its own. The file is moved only by moveLocal, or by
        // action.move followed by standardDeleteFile above.
        return true;
    }

    /**
     * <p>
     * Intercept non-team calls into the moveFolder class. If the folder
     * contains checked out files at any depth, the failure is reported to the
     * IResourceTree and 'true' is returned. Otherwise the server and CR views
     * are refreshed and 'false' is returned, leaving the move to the platform.
     * If a CoreException occurs, it is reported to the IResourceTree via
     * IResourceTree.failed(IStatus).
     * </p>
     * 
     * @param tree
     *            IResourceTree for reporting IResource changes
     * @param folder
     *            the folder being hooked
     * @param destination
     *            the move destination
     * @param updateFlags
     *            bit-wise or of update flag constants
     * @param monitor
     *            a progress monitor, or null if progress reporting is not
     *            desired
     * @return <code>true</code> if this hook has handled the move and
     *         <code>false</code> otherwise
     */
    public boolean moveFolder(IResourceTree tree, IFolder folder,
            IFolder destination, int updateFlags, IProgressMonitor monitor) {
        // The scan is depth-first and recurses through moveFolder itself. So each nested folder
        // without checked out files also refreshes both views before returning false.
        try {
            IResource[] members = folder.members();
            for (int i = 0; i < members.length; i++) {
                if (members[i] instanceof IFolder) {
                    boolean flag = moveFolder(tree, (IFolder) members[i], destination,
                            updateFlags, monitor);
                    // A nested true means a checked out file was found and already reported, so
                    // the whole move is refused.
                    if (flag)
                        return flag;
                } else if (members[i] instanceof IFile) {
                    // Check for files that are checked out
                    if ((members[i]
                            .getPersistentProperty(new QualifiedName(
                                    SolroTor_CorePlugin.Plugin_ID,
                                    ("status"))) != null)
                            && (members[i]
                                    .getPersistentProperty(new QualifiedName(
                                            SolroTor_CorePlugin.Plugin_ID,
                                            ("status")))
                                    .equals("CHECKED_OUT"))) {
                        tree
                                .failed(new Status(
                                        IStatus.ERROR,
                                        "com.solrotor.eclipse.core",
                                        -6,
                                        "SolroTor: The folder has checked out files under it and cannot be moved ",
                                        null));
                        tree
                                .failed(new Status(
                                        IStatus.ERROR,
                                        "com.solrotor.eclipse.core",
                                        -6,
                                        "Checkin all the files before attempting to move the folder ",
                                        null));
                        // True, with the failure reported, means nothing is moved.
                        return true;
                    }
                }
            }

			//Refresh the server view and the CR view
			SolroTor_ServerView serverView = (SolroTor_ServerView) SolroTor_UIPlugin
										.getUIPlugin().getListener("SERVER_VIEW");
			if (serverView != null)
				serverView.refreshTree();

			SolroTor_CRView crView = (SolroTor_CRView) SolroTor_UIPlugin
						.getUIPlugin().getListener("CR_VIEW");
			if (crView != null)
				crView.refreshTree();

            // False leaves the move to the platform, and nothing is sent to the server from here.
            return false;
        } catch (CoreException ce) {
            // A failure to list members is reported and returns true, so the folder is not moved.
            tree.failed(ce.getStatus());
        }

        return true;
    }

    /**
     * <p>
     * Intercept non-team calls into the moveProject class. Moving a project
     * that is associated with a SolroTor server is always rejected; the
     * failure is reported to the IResourceTree via
     * <code>IResourceTree.failed(IStatus)</code>.
     * </p>
     * 
     * @param tree
     *            IResourceTree for reporting IResource changes
     * @param project
     *            the project being hooked
     * @param description
     *            the new project description
     * @param updateFlags
     *            bit-wise or of update flag constants
     * @param monitor
     *            a progress monitor, or null if progress reporting is not
     *            desired
     * @return always <code>true</code>
     */
    public boolean moveProject(IResourceTree tree, IProject project,
            IProjectDescription description, int updateFlags,
            IProgressMonitor monitor) {
        //The move is always failed from this class
        tree
                .failed(new Status(
                        IStatus.ERROR,
                        "com.solrotor.eclipse.core",
                        -6,
                        new StringBuffer("Project ").append(project.getName()).append(
                                " is associated ").append(
                                "with a SolroTor server and cannot be moved ")
                                .toString(),
                        null));
        tree
                .failed(new Status(
                        IStatus.ERROR,
                        "com.solrotor.eclipse.core",
                        -6,
                        "Disconnect the project before attempting to move it",
                        null));
        // No association check is made here, so every project move that reaches this hook is
        // refused.
        return true;
    }
}
