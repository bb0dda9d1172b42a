/*
 * Compares an Eclipse project, one or more of its folders, or a single file with the repository
 * server it is mapped to, then lets the user act on the differences. run checks the selection, the
 * repository provider, the stored server name, the login and the extract permission, then calls
 * scanAndPresent. scanAndPresent fills the shared workspaceDiffs map and diffCount through
 * scanWorkspace and checkMembers, or through compareFile, and shows the results dialog.
 * processSelectedFiles sends the user's button to one operation, which appends to the
 * cSuccessMsgs, cOtherMsgs and cFailureMsgs strings; scanAndPresent then shows them in a single
 * result dialog. Closing a compare editor or saving new filter settings calls scanAndPresent
 * again, using the scope saved in cFrom_flag and the fields next to it.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.SolroTor_ServerManager;
import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.core.containers.SolroTor_RemoteDir;
import com.solrotor.eclipse.core.containers.SolroTor_Server;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_Constants;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.dialogs.SolroTor_DeleteDialog;
import com.solrotor.eclipse.ui.dialogs.SolroTor_ExcludeDialog;
import com.solrotor.eclipse.ui.dialogs.SolroTor_MoveDialog;
import com.solrotor.eclipse.ui.dialogs.SolroTor_ResultDialog;
import com.solrotor.eclipse.ui.dialogs.SolroTor_ShowWorkSyncDialog;
import com.solrotor.eclipse.ui.misc.SolroTor_CompareEditorInput;
import com.solrotor.eclipse.ui.misc.SolroTor_CompareElementFile;
import com.solrotor.eclipse.ui.misc.SolroTor_CompareElementStream;
import com.solrotor.eclipse.ui.misc.SolroTor_Decorator;
import com.solrotor.eclipse.ui.misc.SolroTor_FileStorage;
import com.solrotor.eclipse.ui.misc.SolroTor_PartListener;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;
import com.solrotor.eclipse.ui.views.SolroTor_ServerView;
import com.solrotor.eclipse.ui.wizards.SolroTor_AddWizard;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;
import com.solrotor.eclipse.ui.wizards.SolroTor_CheckoutWizard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.compare.CompareUI;
import org.eclipse.compare.ResourceNode;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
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
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

import scm.eclipse.wrappers.SolroTor_AuthManager;
import scm.eclipse.wrappers.SolroTor_FileWrapper;
import scm.eclipse.wrappers.SolroTor_PermsWrapper;
import scm.eclipse.wrappers.SolroTor_TreeWrapper;
import scm.utilities.ParseThrowable;

/**
 * Eclipse calls setActivePart and selectionChanged to hand this delegate its part and selection,
 * then calls run when the user picks the action. One instance holds all the state shared by the
 * scan, the results dialog and the follow-up operations, so most fields only have meaning during
 * or after a run.
 */
public class SolroTor_WorkspaceSync
  implements IObjectActionDelegate
{
  /**
   * Scope codes for a scan. run produces FROM_PROJECT or FROM_FOLDER. FROM_FILE is used only when
   * one file is rescanned after a compare. In that mode scanAndPresent updates the existing diff
   * map instead of rebuilding it.
   */
  private final int FROM_PROJECT = 1;
  private final int FROM_FOLDER = 2;
  private final int FROM_FILE = 3;
  /**
   * Keys of workspaceDiffs. INCOMING_NEW entries are project-relative path strings for repository
   * files that are missing locally; OUTGOING_NEW, CHECKED_OUT and OUT_OF_SYNC entries are IFile
   * objects. The map is a TreeMap keyed by these Integers, so the categories iterate in this
   * numeric order.
   */
  public static Integer INCOMING_NEW = new Integer(1);
  public static Integer OUTGOING_NEW = new Integer(2);
  public static Integer CHECKED_OUT = new Integer(3);
  public static Integer OUT_OF_SYNC = new Integer(4);

  /**
   * Set by setActivePart. run reads its site to find the workbench window, and the concurrent
   * check-in helper and merge pass it to the actions they create.
   */
  private IWorkbenchPart wbenchpart;
  private IWorkbenchWindow window;
  private IStructuredSelection selection;

  /**
   * Server name read from the project's persistent property in run. Every repository call in this
   * class looks the server up by this name.
   */
  private String server = null; 
  /**
   * Login key that run builds from the server vector. It is used for the login check and for
   * looking up the unlock and checkout preferences.
   */
  private String sessionKey = null;

  /**
   * Results of the latest scan, mapping a category key to a Vector of entries. scanAndPresent
   * clears it before a project or folder scan, but before a single-file rescan it only removes
   * that file's entries.
   */
  private TreeMap workspaceDiffs = new TreeMap();
  /**
   * Total number of entries across all categories of workspaceDiffs. scanAndPresent compares it
   * with the number of files the user acted on to decide whether to scan and show the dialog
   * again.
   */
  private int diffCount;
  
  /**
   * Project that owns the selection. run sets it, and the scan, the filters and every operation
   * read it.
   */
  private IProject cProject;
  /**
   * Entries chosen in the results dialog: IFile objects, or path strings for incoming rows. Each
   * operation iterates over this list.
   */
  private Vector cSelectedFiles;
  /**
   * Incoming-new rows offered as rename sources. They are set only when the user chooses
   * check-in-as-rename; otherwise this is null.
   */
  private Vector cRenameFiles;
  /**
   * Report texts that operations append to with +=. scanAndPresent sets them to empty strings
   * before an operation and back to null after the result dialog has been shown.
   */
  private String cSuccessMsgs;
  private String cFailureMsgs;
  private String cOtherMsgs;
  /**
   * Scope of the original scan. It is saved so that a single-file rescan or a filter change can
   * repeat the scan later with the same folders, folder and file.
   */
  private int cFrom_flag;
  private Vector cFolders;
  private IFolder cSelectedFolder;
  private IFile cSelectedFile;
  /**
   * Last compared file that showed no differences. compare offers a rescan of it once its progress
   * dialog has finished.
   */
  private IFile cRestartFile;
  
  /**
   * Number of files skipped by the include and exclude filters in the current scan. It is shown in
   * the results dialog and in the message shown when only filters hid differences.
   */
  public int ignoredFiles = 0;
  /**
   * CR view found through the UI plugin's listener registry. Its current selection seeds the add
   * and checkout wizards.
   */
  public SolroTor_CRView crView;

  
  /**
   * Stores the part so that run can reach the workbench window through the part's site.
   */
  public void setActivePart(IAction action, IWorkbenchPart Part)
  {
    this.wbenchpart = Part;
  }

  
  /**
   * Keeps the latest structured selection and enables the action only when it has at least one
   * element. A selection of any other kind leaves the previous selection in place.
   */
  public void selectionChanged(IAction action, ISelection selection)
  {

    
    if ((selection instanceof IStructuredSelection)) {

      this.selection = ((IStructuredSelection)selection);
      if ((this.selection.size() >= 1) && (action != null)) {
        action.setEnabled(true);
      }
      else if (action != null)
        action.setEnabled(false);
    }
  }

  
  /**
   * Checks the selection and the connection, then starts the scan. Linked resources are dropped
   * first. The scope is taken from the first remaining element only, so a mixed selection is
   * scanned as a project or as folders according to that element.
   */
  public void run(IAction action)
  {
    
    IFolder sel_folder = null;
    int from_flag = -1;
    Vector folders = new Vector();

    // An empty selection does nothing. selectionChanged has already disabled the action in that
    // case.
    if (this.selection.isEmpty()) {
      return;
    }

    
    // Linked resources cannot be mapped to the repository, so they are removed here. If nothing
    // remains, an error dialog says so and the action ends.
    Vector tmpObjs = new Vector();
    for (Iterator selIter = this.selection.iterator(); selIter.hasNext(); ) {
      Object resource = selIter.next();
      if (!SolroTor_FileRelated.isFileLinked((IResource)resource)) {
        tmpObjs.add(resource);
      }
    }
    // The window is looked up here because the error dialogs below need its shell.
    window = this.wbenchpart.getSite().getWorkbenchWindow();
    if (tmpObjs.size() == 0) {
      	ErrorDialog.openError(window.getShell(), "Unable to Synchronize linked resources", null, 
      			new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", 
      					-6,"Linked resources were selected. \nThese resources cannot be mapped to the repository.", null));
      return;
    }
    
    // Only the first element decides the scope. For a folder scope, every IFolder in the filtered
    // selection is collected into folders below.
    Object obj = tmpObjs.get(0);
    Object[] objs = tmpObjs.toArray();

    	// Elements that are not files are adapted to IResource. If the adapter returns null, the
    	// action ends without a message.
    	if (obj != null && !(obj instanceof IFile)) {
      obj = ((IAdaptable)obj).getAdapter(IResource.class);
    }
    if (obj == null) {
      return;
    }

    
    // A project uses the project scope and a folder uses its own project. Anything else leaves
    // cProject null and from_flag at -1.
    if ((obj instanceof IProject)) {
      from_flag = FROM_PROJECT;
      this.cProject = (IProject)obj;
    }
    else if ((obj instanceof IFolder)) {
      from_flag = FROM_FOLDER;
      sel_folder = (IFolder)obj;
      this.cProject = sel_folder.getProject();

      
      for (int i = 0; i < objs.length; i++) {
        if (objs[i] instanceof IFolder)
          folders.add(objs[i]);
      }
    }
    else {
      this.cProject = null;
    }

    
    // Only projects mapped to this plug-in's repository provider are handled. Any other project
    // ends the action without a message.
    RepositoryProvider provider = RepositoryProvider.getProvider(this.cProject);
    if (provider == null)
      return;
    if (!provider.getID().equals(SolroTor_RepositoryProvider.ID)) {
      return;
    }
    try
    {
      // The server name is stored on the project as a persistent property. checkName rejects a
      // name the server manager does not know, and an error dialog is shown.
      this.server = (this.cProject.getPersistentProperty(SolroTor_Constants.SERVER_QUALIFIED_NAME));
      if (!SolroTor_CorePlugin.getServerManager().checkName(this.server)) {
        ErrorDialog.openError(window.getShell(), "Unable to run the workspace synchronizer", null, new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, "Server does not exist", null));

        return;
      }

      Vector values = SolroTor_CorePlugin.getServerManager().getServer(this.server).getServerVector();

      
      // The key is element 2, "@", element 0, ":", element 1 of the server vector. Example: if
      // elements 0, 1 and 2 are "a", "b" and "u", the key is u@a:b. The prompt below shows element
      // 2 as the user.
      this.sessionKey = ((String)values.get(2));
      this.sessionKey += "@";
      this.sessionKey += ((String)values.get(0));
      this.sessionKey = (this.sessionKey + ":");
      this.sessionKey += ((String)values.get(1));

      
      boolean status;
      // Without an active login for the key, the user may log in through the auth wizard. The
      // status is read again after the wizard closes, and a declined or failed login ends the
      // action.
      if (!SolroTor_AuthManager.getLoginStatus
    	        (this.sessionKey))
    	    {
    	      status = MessageDialog.openQuestion
    	        (this.window.getShell(), "Login", "User " + (String)values.get(2) + 
    	        		" is not currently logged in to: " + this.sessionKey + "\nDo you want to log in ?");

    	      
    	      if (!status) {
    	        return;
    	      }
    	      SolroTor_AuthWizard wizard = new SolroTor_AuthWizard(this.server);
    	      WizardDialog dialog = new WizardDialog(this.window.getShell(), wizard);
    	      dialog.open();
    	      status = SolroTor_AuthManager.getLoginStatus
    	        (this.sessionKey);
    	      if (!status) {
    	        return;
    	      }
    	    }

      
      // Extract permission is checked before any scan takes place. If it is missing, an error
      // dialog is shown and the action stops.
      boolean perms = SolroTor_PermsWrapper.checkExtractPerms(values);
      if (!perms) {
        MessageDialog.openError
          (this.window.getShell(), "Workspace Synchronizer", "User " + (String)values.get(2) + " does not have permissions to extract files");

        return;

      }

    }
    catch (Throwable e)
    {
      // Any failure during these checks is logged and shown, using the CoreException status
      // message when there is one, and then the action ends.
      Status errorStat = new Status(IStatus.ERROR, 
        "WorkspaceSync::run", 0, 
        "Exception occurred during initialization: " + e.getMessage(), e);

      SolroTor_UIPlugin.logStatus(errorStat);
      String error;
    	
      if ((e instanceof CoreException))
        error = ((CoreException)e).getStatus().getMessage();
      else {
        error = e.getMessage();
      }
      error = "Workspace synchronizer failed to initialize.\nMessage: " + error;
      ErrorDialog.openError(window.getShell(), "Workspace Synchronizer Error", error, errorStat);
      
      return;
    	}

    // The file argument is null here because run only starts project or folder scans.
    scanAndPresent(from_flag, folders, sel_folder, null);
    }
    

	/**
	 * Scans, shows the results dialog and runs the operation the user chooses, then repeats.
	 * Another pass runs when the user acted on fewer files than diffCount and no compare or merge
	 * editor was started. That pass rescans and shows the remaining differences. After a FROM_FILE
	 * pass, the saved original scope replaces the parameters, so the next pass covers everything
	 * the user first selected.
	 */
	private void scanAndPresent(int from_flag, Vector folders, IFolder sel_folder, IFile sel_file) {
		int numFilesSelected=0;
	    
	    this.ignoredFiles = 0;
	    
	    // A single-file rescan must not overwrite the saved scope, because the end of the loop
	    // restores the parameters from these fields.
	    if (from_flag != FROM_FILE)
	    {
	      this.cFrom_flag = from_flag;
	      this.cFolders = folders;
	      this.cSelectedFolder = sel_folder;
	      this.cSelectedFile = sel_file;
	    }
	  
	    while (true) {
			boolean toDisplay = false;

			boolean mergeInvoked = false;
			try {
				// For a single-file rescan, only that file's entries are removed. Each removal
				// lowers diffCount, and a category left empty is dropped through the iterator.
				// Every other scope starts from an empty map.
				if (this.workspaceDiffs.size() != 0) {
					if (from_flag == FROM_FILE) {
						Iterator wkIter = this.workspaceDiffs.keySet().iterator();
						while (wkIter.hasNext()) {
							Integer wk_key = (Integer) wkIter.next();
							Vector wk_val = (Vector) this.workspaceDiffs.get(wk_key);
							boolean removed = wk_val.remove(sel_file);
							if (removed) {
								this.diffCount -= 1;
								if (wk_val.size() == 0)
									wkIter.remove();
							}
						}
					} else {
						this.workspaceDiffs.clear();
					}
				}

				// A filtered single file is counted as ignored instead of being compared. The
				// other scopes scan the whole project or folder set.
				if (from_flag == FROM_FILE) {
					if (isFiltered(sel_file)) {
						this.ignoredFiles += 1;
					} else {
						compareFile(sel_file);
					}
				} else {
					scanWorkspace(from_flag, folders);
				}

				// When there are no differences and no ignored files, the message is thrown as an
				// exception with toDisplay set. The catch then shows it as information rather than
				// as an error.
				if (this.workspaceDiffs.size() == 0) {
					if (this.ignoredFiles == 0) {
						String msg = null;
						if (from_flag == FROM_PROJECT) {
							msg = "Project " + this.cProject.getName() + " does not " + "have any differences under it ";
						} else if (from_flag == FROM_FOLDER) {
							if (folders.size() > 1)
								msg = "Selected folders do not have any differences.";
							else {
								msg = "Folder " + sel_folder.getName() + " does not have any differences under it ";
							}
						} else {
							msg = "No differences found by workspace synchronization.";
						}

						toDisplay = true;
						throw new Exception(msg);
					}
					// Differences hidden only by filters open the exclude dialog with no
					// preselected files, so the user can relax the filters. If the user saves,
					// that dialog starts its own rescan.
					this.cSelectedFiles = null;
					String mesg = "No differences found in project " + this.cProject.getName()
							+ " with current filter settings.\n" + this.ignoredFiles + " files have been ignored.";
					setExcludeProperty(mesg);

					return;
				}
			} catch (Throwable e) {
				// Information messages and real failures share this catch; toDisplay tells them
				// apart, and either way the method ends.
				if (toDisplay) {
					MessageDialog.openInformation(this.window.getShell(), "Workspace Synchronization", e.getMessage());
				} else {
					Status errorStat = new Status(IStatus.ERROR, "WorkspaceSync::run", 0, "Exception occurred collecting differences: " + e.getMessage(), e);

					SolroTor_UIPlugin.logStatus(errorStat);
					String error = "Workspace synchronizer failed to difference against the repository.\nMessage: " + e.getMessage();
					ErrorDialog.openError(this.window.getShell(), "Workspace Synchronizer Error", error, errorStat);
				}

				return;
			}

			try {
				int user_resp = -1;
				SolroTor_ShowWorkSyncDialog wSync = null;
				// The dialog is built for the scope: the project, the first selected folder or the
				// single file. A return code of 0 or -1 ends the method without acting.
				if (from_flag == FROM_PROJECT)
					wSync = new SolroTor_ShowWorkSyncDialog(SolroTor_UIPlugin.getActiveShell(), this.cProject, this.workspaceDiffs, this.ignoredFiles);
				else if (from_flag == FROM_FOLDER)
					wSync = new SolroTor_ShowWorkSyncDialog(SolroTor_UIPlugin.getActiveShell(), sel_folder, this.workspaceDiffs, this.ignoredFiles);
				else if (from_flag == FROM_FILE)
					wSync = new SolroTor_ShowWorkSyncDialog(SolroTor_UIPlugin.getActiveShell(), sel_file, this.workspaceDiffs, this.ignoredFiles);
				user_resp = wSync.open();

				if ((user_resp == 0) || (user_resp == -1))
					return;
				// The include button passes the dialog's current selection to the exclude dialog.
				// If the filters were saved, setExcludeProperty has already rescanned, so this
				// dialog is closed. Otherwise the results dialog is reopened and its new code is
				// handled.
				do {
					if (user_resp == SolroTor_ShowWorkSyncDialog.includeCode) {
						this.cSelectedFiles = wSync.getSelectedFiles();
						boolean close = setExcludeProperty();
						if (close) {
							wSync.close();
							return;
						}
						user_resp = wSync.open();
					} else {
						// Check-in-as-rename needs the incoming-new rows as possible sources.
						// Every other operation clears this list so that rename data does not
						// carry over.
						if (user_resp == SolroTor_ShowWorkSyncDialog.checkInAsRenameCode) {
							this.cRenameFiles = wSync.getTableRows(INCOMING_NEW);
						} else {
							this.cRenameFiles = null;
						}

						this.cSelectedFiles = wSync.getSelectedFiles();
						if (this.cSelectedFiles != null)
							numFilesSelected = this.cSelectedFiles.size();
						// An empty selection ends the method without running an operation and
						// without reopening the dialog.
						if (numFilesSelected == 0)
							return;
						// The texts are reset here because every operation appends to them with
						// +=.
						this.cSuccessMsgs = "";
						this.cFailureMsgs = "";
						this.cOtherMsgs = "";
						mergeInvoked = processSelectedFiles(user_resp);

						// Operations change files and resource properties, so the project is
						// refreshed in full. The server view, if one is registered, is refreshed
						// asynchronously.
						this.cProject.refreshLocal(IResource.DEPTH_INFINITE, null);

						SolroTor_ServerView sv = (SolroTor_ServerView) SolroTor_UIPlugin
								.getUIPlugin().getListener("SERVER_VIEW");
						if (sv != null)
							sv.refreshAsync();
						// The report lists successes, then other messages, then failures, each
						// under its own heading with a blank line between sections. A section
						// appears only when its text is non-empty, and the dialog does not open at
						// all when all three are empty.
						String finalMsg = null;
						if ((this.cSuccessMsgs != null) && (this.cSuccessMsgs.length() > 0)) {
							finalMsg = "Successes\n======\n" + this.cSuccessMsgs + "\n";
						}
						if ((this.cOtherMsgs != null) && (this.cOtherMsgs.length() > 0)) {
							if (finalMsg != null) {
								finalMsg = finalMsg + "\n";
							} else {
								finalMsg = "";
							}
							finalMsg = finalMsg + "Other Messages\n==========\n" + this.cOtherMsgs + "\n";
						}
						if ((this.cFailureMsgs != null) && (this.cFailureMsgs.length() > 0)) {
							if (finalMsg != null) {
								finalMsg = finalMsg + "\n";
							} else {
								finalMsg = "";
							}
							finalMsg = finalMsg + "Failures\n=======\n" + this.cFailureMsgs + "\n";
						}

						if (finalMsg != null) {
							SolroTor_ResultDialog rdialog = new SolroTor_ResultDialog(this.window.getShell(), "SolroTor WorkSync Result", "SolroTor Workspace Synchronization Results", finalMsg);

							rdialog.open();
							this.cSuccessMsgs = null;
							this.cFailureMsgs = null;
							this.cOtherMsgs = null;
						}
						// One operation runs per dialog; the do-while ends here, and the checks
						// below decide whether the outer loop scans again.
						break;
					}
				} while ((user_resp != 0) && (user_resp != -1));
				// The dialog was closed without choosing an action
				if ((user_resp == 0) || (user_resp == -1))
					return;
			} catch (Throwable e) {
				Status errorStat = new Status(IStatus.ERROR, "WorkspaceSync::run", 0, "Exception occurred processing differences: " + e.getMessage(), e);

				SolroTor_UIPlugin.logStatus(errorStat);
				String error = "Workspace synchronizer failed processing the differences.\nMessage: " + e.getMessage();
				ErrorDialog.openError(this.window.getShell(), "Workspace Synchronizer Error", error, errorStat);

				return;
			}

			// Example: with diffCount 5 and 2 files checked in, the loop scans again and shows
			// what remains. Acting on all 5, or starting a compare or merge editor, ends the loop.
			if ((numFilesSelected == this.diffCount) || (mergeInvoked))
				break;
			// A FROM_FILE pass hands over to the saved scope, so the next pass rescans everything
			// the user first selected.
			if (from_flag == FROM_FILE) {
				from_flag = this.cFrom_flag;
				folders = this.cFolders;
				sel_folder = this.cSelectedFolder;
				sel_file = this.cSelectedFile;
			}
		}
	  }
    /**
     * Runs the operation for the dialog code and reports whether an editor-based follow-up was
     * started, which stops scanAndPresent from rescanning. Compare always returns true. Check-in
     * and both merge modes return their helper's flag. Extract, add, unlock, delete and rename
     * return false.
     */
    private boolean processSelectedFiles(int user_resp)
    {
      boolean returnCode = false;

      if (user_resp == SolroTor_ShowWorkSyncDialog.extractCode)
        extractFiles();
      else if (user_resp == SolroTor_ShowWorkSyncDialog.addSourceCode)
        addSource();
      else if (user_resp == SolroTor_ShowWorkSyncDialog.checkInCode)
        returnCode = checkIn();
      else if (user_resp == SolroTor_ShowWorkSyncDialog.unlockCode)
        unlock();
      else if (user_resp == SolroTor_ShowWorkSyncDialog.compareCode) {
        compare();
        returnCode = true; 
      } else if (user_resp == SolroTor_ShowWorkSyncDialog.mergeCode)
        returnCode = merge(false);
      else if (user_resp == SolroTor_ShowWorkSyncDialog.forceLoadCode)
        returnCode = merge(true);
      else if (user_resp == SolroTor_ShowWorkSyncDialog.deleteSourceCode)
        delete();
      else if (user_resp == SolroTor_ShowWorkSyncDialog.checkInAsRenameCode)
        rename();
      else
      {
        // An unknown code replaces the failure text instead of appending to it.
        this.cFailureMsgs = ("Unknown operation code (" + user_resp + "), please contact SolroTor support.\n");
      }

      return returnCode;
    }

    
    /**
     * Rebuilds the diff data for a project or folder scope inside a cancellable progress dialog.
     * First checkMembers walks the local tree for checked-out and outgoing files. Then the
     * repository listing for the scope is fetched, and each repository file is classed as
     * filtered, incoming new or out of sync. Exceptions inside the runnable are logged and
     * rethrown wrapped, so they reach scanAndPresent's error handler.
     */
    private void scanWorkspace(final int localFrom, final Vector localFolders)
      throws InterruptedException, InvocationTargetException
    {
      // Both counters restart because the scan rebuilds everything; scanAndPresent has already
      // cleared the map.
      this.diffCount = 0;
      this.ignoredFiles = 0;

      
      IRunnableContext context = null;
      context = new ProgressMonitorDialog(this.window.getShell());
      // The first argument runs the work on a separate thread and the second makes it cancellable.
      // Any exception from the runnable comes back out of context.run.
      context.run(true, 
        true, 
        new IRunnableWithProgress() {
        public void run(IProgressMonitor monitor) throws InvocationTargetException {
          try { if (localFrom == FROM_PROJECT)
              monitor.beginTask("Examining project ... please standby ", 5);
            else if (localFrom == FROM_FOLDER) {
              if (localFolders.size() > 1)
                monitor.beginTask("Examining " + localFolders.size() + " folders ... please standby ", 5);
              else
                monitor.beginTask("Examining folder ... please standby ", 5);
            }
            monitor.subTask
              ("Looking for outgoing files .... ");
            monitor.worked(1);
            
            // Local pass: the project, or each selected folder that is neither filtered nor
            // linked, is walked recursively. Each walk gets its own SubProgressMonitor of 2 units.
            if (localFrom == FROM_PROJECT) {
              SolroTor_WorkspaceSync.this.checkMembers(SolroTor_WorkspaceSync.this.cProject, new SubProgressMonitor(monitor, 2));
            }
            else {
              if (localFrom == FROM_FOLDER) {
                if (localFolders.size() > 1) {
                  for (int i = 0; i < localFolders.size(); i++) {
                    IFolder folder = (IFolder)localFolders.elementAt(i);
                    if ((!SolroTor_WorkspaceSync.this.isFiltered(folder)) && (!SolroTor_FileRelated.isFileLinked(folder)))
                    {
                      SolroTor_WorkspaceSync.this.checkMembers(folder, new SubProgressMonitor(monitor, 2));
                    }
                  }
                }
                else {
                  IFolder folder = (IFolder)localFolders.elementAt(0);
                  if ((!SolroTor_WorkspaceSync.this.isFiltered(folder)) && (!SolroTor_FileRelated.isFileLinked(folder)))
                  {
                    SolroTor_WorkspaceSync.this.checkMembers(folder, new SubProgressMonitor(monitor, 2));
                  }
                }
              }
            }
            monitor.subTask
              ("Looking for incoming files .... ");
            monitor.worked(2);

            
            // lrd is the project's file-system location. Repository entries are mapped back under
            // it below.
            String lrd = SolroTor_WorkspaceSync.this.cProject.getLocation().toOSString();
            SolroTor_Server teamserver = SolroTor_CorePlugin.getServerManager().getServer(SolroTor_WorkspaceSync.this.server);
            Vector repositoryFiles = new Vector();
            IPath temp = null;
            Vector res;
            // Remote pass: it starts at the project location or at the first selected folder. For
            // several folders it moves through the rest, and each listing is added to
            // repositoryFiles.
            if (localFrom == FROM_PROJECT)
              temp = SolroTor_WorkspaceSync.this.cProject.getLocation();
            else if (localFrom == FROM_FOLDER) {
              IFolder folder = (IFolder)localFolders.elementAt(0);

              temp = folder.getLocation();
            }
            int folderIndx = 0;
            do {
              temp = temp.removeTrailingSeparator();
              String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(), SolroTor_WorkspaceSync.this.cProject);
              res = null;
              // When a location maps to an empty or "." repository path, every SolroTor_RemoteDir
              // registered on the server is listed, using the server and full path stored on each.
              if ((relpath == null) || (relpath.length() == 0) || (relpath.equals("."))) {
                monitor.subTask("Collecting file information ...");
                Object[] ts_folders = teamserver.getFolders();
                for (int i = 0; i < ts_folders.length; i++) {
                  if ((ts_folders[i] instanceof SolroTor_RemoteDir)) {
                    res = SolroTor_TreeWrapper.getAllFiles(((SolroTor_RemoteDir)ts_folders[i]).server, ((SolroTor_RemoteDir)ts_folders[i]).fullPath, true);

                    repositoryFiles.addAll(res);
                  }
                }
              } else {
                Vector values = SolroTor_CorePlugin.getServerManager().getServer(SolroTor_WorkspaceSync.this.server).getServerVector();

                res = new Vector();
                try
                {
                  res = SolroTor_TreeWrapper.getAllFiles(values, relpath, true);
                }
                catch (Exception lookupError)
                {
                  String msg = lookupError.getMessage();
                  // A missing directory or an empty listing is tolerated and adds nothing. Any
                  // other lookup error propagates and aborts the scan.
                  if ((msg.indexOf("Could not locate directory") == -1) && 
                    (msg.indexOf("No files found") == -1)) {
                    throw lookupError;
                  }
                }
                repositoryFiles.addAll(res);
              }
              // A project or single-folder scope needs only one pass. Otherwise the loop ends
              // after the last folder index.
              if ((localFrom != FROM_FOLDER) || (localFolders.size() <= 1))
              {
                monitor.worked(100);
                break;
              }
              monitor.worked(1);
              folderIndx++;
              if (folderIndx >= localFolders.size())
              {
                break;
              }
              IFolder folder = (IFolder)localFolders.elementAt(folderIndx);

              temp = folder.getLocation();
            }
            while (true);

            
            // The task restarts with one unit per repository file for the analysis phase.
            monitor.beginTask("Analyzing project ... please standby ...", 
              repositoryFiles.size());

            IPath root_dir = new Path(lrd);
            for (int i = 0; i < repositoryFiles.size(); i++)
            {
              if (monitor.isCanceled()) {
                break;
              }
              // Each repository entry is a Vector. As the code below uses it, element 0 is its
              // repository directory, 1 the file name, 3 the file type and 4 the CRC.
              Vector val = (Vector)repositoryFiles.get(i);

              // The project's repository root is the same for every entry. A null or "." root
              // becomes empty, so nothing is stripped.
              String relpath = SolroTor_ServerManager.getRepositoryPath(lrd, SolroTor_WorkspaceSync.this.cProject);
              if ((relpath == null) || (relpath.equals(".")))
                relpath = "";
              // Example: with root "src/app" and entry directory "src/app/lib", localRP is "/lib".
              // It is appended to the project location and then the file name is appended.
              String localRP = ((String)val.get(0)).substring(relpath.length());

              IPath fullpath = root_dir.append(localRP).append((String)val.get(1));

              monitor.subTask("Analyzing file " + relpath);
              monitor.worked(1);
              File test = fullpath.toFile();

              // localpath is the full path with the project location and one separator removed. It
              // is the key used for filtering, for findMember and for incoming entries.
              String localpath = fullpath.toOSString().substring(root_dir.toOSString().length() + 1);
              
              // Each entry ends up in one of four ways: filtered and counted as ignored; missing
              // on disk and recorded as incoming new; on disk but not found as a workspace member
              // and also recorded as incoming new, with a log entry; or compared by CRC.
              if (SolroTor_WorkspaceSync.this.isFileFiltered(localpath)) {
            	  SolroTor_WorkspaceSync.this.ignoredFiles += 1;
              } else if (!test.exists()) {
                Vector v = (Vector)SolroTor_WorkspaceSync.this.workspaceDiffs.get(SolroTor_WorkspaceSync.INCOMING_NEW);

                if (v == null) {
                  v = new Vector();
                }
                v.add(localpath);
                SolroTor_WorkspaceSync.this.workspaceDiffs.put(SolroTor_WorkspaceSync.INCOMING_NEW, v);

                SolroTor_WorkspaceSync.this.diffCount += 1;
              }
              else {
                IFile ifi = (IFile)SolroTor_WorkspaceSync.this.cProject.findMember(localpath);
                String status;
                if (ifi == null)
                {
                  Status tmpStat = new Status(IStatus.INFO, 
                    "WorkspaceSync::scanWorkspace", 0, 
                    "FindMember for " + localpath + " failed. " + "Treating as incoming new", null);

                  SolroTor_UIPlugin.logStatus(tmpStat);
                  Vector v = (Vector)SolroTor_WorkspaceSync.this.workspaceDiffs.get(SolroTor_WorkspaceSync.INCOMING_NEW);
                  if (v == null) {
                    v = new Vector();
                  }
                  v.add(localpath);
                  SolroTor_WorkspaceSync.this.workspaceDiffs.put(SolroTor_WorkspaceSync.INCOMING_NEW, v);

                  SolroTor_WorkspaceSync.this.diffCount += 1;
                }
                else {
                  // If reading the local status fails, the file is also recorded as incoming new,
                  // and continue skips the CRC check.
                  try {
                    status = ifi.getPersistentProperty(SolroTor_Constants.STATUS_QUALIFIED_NAME);
                  }
                  catch (Exception statusError) {
                    Status tmpStat = new Status(IStatus.ERROR, 
                      "WorkspaceSync::scanWorkspace", 0, 
                      "Exception caught in retrieving status for " + relpath + ". Treating as incoming new", 
                      statusError);

                    SolroTor_UIPlugin.logStatus(tmpStat);
                    Vector v = (Vector)SolroTor_WorkspaceSync.this.workspaceDiffs.get(SolroTor_WorkspaceSync.INCOMING_NEW);
                    if (v == null) {
                      v = new Vector();
                    }
                    v.add(localpath);
                    SolroTor_WorkspaceSync.this.workspaceDiffs.put(SolroTor_WorkspaceSync.INCOMING_NEW, v);

                    SolroTor_WorkspaceSync.this.diffCount += 1;
                    continue;
                  }
                  // Files whose local status is checked out skip the CRC test. For unfiltered
                  // files, checkMembers has already matched that status to the server's edit list
                  // and listed those files under CHECKED_OUT.
                  if ((status == null) || 
                    (!status.equals(SolroTor_Constants.CHECKED_OUT_TAG)))
                  {
                    String repCRC = (String)val.get(4);
                    String type = (String)val.get(3);
                    String fileCRC = SolroTor_FileWrapper.getCRC(
                      test.getCanonicalPath(), type);
                    // A binary-typed file whose CRC differs is checked again with the text
                    // computation. A file that matches either way is not reported.
                    if ((type.equals(SolroTor_FileWrapper.FILE_TYPE_BINARY)) && (!fileCRC.equals(repCRC)))
                    {
                      fileCRC = SolroTor_FileWrapper.getCRC(
                        test.getCanonicalPath(), 
                        SolroTor_FileWrapper.FILE_TYPE_TEXT);
                    }

                    // A CRC mismatch that remains puts the workspace IFile under OUT_OF_SYNC.
                    if (!fileCRC.equals(repCRC)) {
                      Vector v = (Vector)SolroTor_WorkspaceSync.this.workspaceDiffs.get(SolroTor_WorkspaceSync.OUT_OF_SYNC);

                      if (v == null) {
                        v = new Vector();
                      }
                      v.add(ifi);
                      SolroTor_WorkspaceSync.this.workspaceDiffs.put(SolroTor_WorkspaceSync.OUT_OF_SYNC, v);

                      SolroTor_WorkspaceSync.this.diffCount += 1;
                    }
                  }
                }
              }
            }
          }
          catch (Exception te)
          {
        	  // Any exception is logged and wrapped, so ProgressMonitorDialog.run rethrows it to
        	  // the caller. The finally block ends the monitor in every case.
        	  Status tmpStat = new Status(IStatus.ERROR, 
              "WorkspaceSync::scanWorkspace", 0, 
              "Exception: " + te.getMessage(), te);

            SolroTor_UIPlugin.logStatus(tmpStat);
            throw new InvocationTargetException(te);
          }
          finally
          {
            monitor.done();
          }
        }
      });
    }
     
    /**
     * Walks a container recursively. It skips linked resources, filtered folders and team-ignored
     * files, and counts filtered files as ignored. For each remaining file it makes the local
     * checked-out property match the server's list of files out for edit, refreshing the decorator
     * when they differ. It then records the file under CHECKED_OUT when the server lists it, and
     * under OUTGOING_NEW when isOutgoingFile reports it. A file can appear in both, and each entry
     * adds one to diffCount.
     */
    private void checkMembers(IContainer res, IProgressMonitor monitor) throws CoreException {
    	try {
    		// The edit list is fetched again for every container visited, including each subfolder
    		// during recursion.
    		Vector edits = SolroTor_FileRelated.getFilesOutForEdit(this.server, res);
    		
    		IResource[] members = res.members();
    		for (int i = 0; i < members.length;i++){
    			// Check if link and ignore
    			if (!SolroTor_FileRelated.isFileLinked(members[i])) {
    				if ((members[i] instanceof IFolder))	{
    					// Check if its filtered and ignore
    					if (!isFiltered(members[i]))
    						checkMembers((IFolder)members[i],monitor);
    				} else if (members[i] instanceof IFile) {
    					if (!SolroTor_FileRelated.isIgnored(members[i])) {
	    					if (isFiltered(members[i])) {
	        	        		this.ignoredFiles += 1;
	    					} else {
	        	        		IFile ifi = (IFile) members[i];
	        	        		// Membership is tested with the file's project-relative path in OS
	        	        		// form, so the edit list must hold paths in that same form for a
	        	        		// match.
	        	        		boolean reposIsCheckedOut = edits.contains(ifi.getProjectRelativePath().toOSString());
	        	        		
	        	        		boolean localIsCheckedOut = false;
	          	    				String status = members[i].getPersistentProperty(SolroTor_Constants.STATUS_QUALIFIED_NAME);
	          	    				if (status != null && status.equals(SolroTor_Constants.CHECKED_OUT_TAG)) {
	          	    					localIsCheckedOut = true;
	          	    				}
	            			
	          	    				// Sync up the persistant property
	          	    				if (reposIsCheckedOut != localIsCheckedOut) {
	          	    					// The server side decides: the local property is set to
	          	    					// the checked-out tag or cleared so that it agrees with
	          	    					// the edit list.
	          	    					if (reposIsCheckedOut) {
	          	    						members[i].setPersistentProperty(SolroTor_Constants.STATUS_QUALIFIED_NAME, SolroTor_Constants.CHECKED_OUT_TAG);
	              	    					} else {
	              	    						members[i].setPersistentProperty(SolroTor_Constants.STATUS_QUALIFIED_NAME, null);
	          	    				    	}
	          	    					SolroTor_Decorator.getDecorator().refresh(members[i]);
	          	    				}
	        	        		
	          	    				if (reposIsCheckedOut) {
	          	    	        		Vector v = (Vector)this.workspaceDiffs.get(CHECKED_OUT);
	          	    	        		if (v == null) {
	          	    	        			v = new Vector();
	          	    	        		}
	          	    	        		v.add(members[i]);
	          	    	        		this.workspaceDiffs.put(CHECKED_OUT,v);
	          	    	         		this.diffCount += 1;
	          	    				}
	          	    		      if (SolroTor_FileRelated.isOutgoingFile(this.server,(IFile)members[i])) {
	          	    	        		Vector v = (Vector)this.workspaceDiffs.get(OUTGOING_NEW);
	          	    	        		if (v == null) {
	          	    	        			v = new Vector();
	          	    	        		}
	          	    	        		v.add(members[i]);
	          	    	        		this.workspaceDiffs.put(OUTGOING_NEW,v);
	          	    	         		this.diffCount += 1;
	          	    	          	}
	    					}
	    				}
	    			}
	    		}
	    	} 
    	} catch (CoreException ce) {
    		throw ce;
    	}
    	
    }
    
    /**
     * Classifies one file for a single-file rescan. Linked files are skipped. A file the server
     * reports as out for edit goes under CHECKED_OUT with no CRC check. Otherwise the local CRC,
     * computed as binary or text according to content detection, is compared with the server's
     * CRC, and a mismatch adds the file under OUT_OF_SYNC.
     */
    private void compareFile(IFile iFile)
      throws Exception
    {
      if (SolroTor_FileRelated.isFileLinked(iFile)) {
        return;
      }

      
      String filePath = iFile.getLocation().toOSString();
      String localCRC;
      boolean binary = SolroTor_FileWrapper.isBinary(filePath);
      if (binary)
        localCRC = SolroTor_FileWrapper.getCRC(filePath, SolroTor_FileWrapper.FILE_TYPE_BINARY);
      else
        localCRC = SolroTor_FileWrapper.getCRC(filePath, SolroTor_FileWrapper.FILE_TYPE_TEXT);
      String localRoot = this.cProject.getLocation().toOSString();
      String reposPath = SolroTor_ServerManager.getRepositoryPath(localRoot, this.cProject);
      if ((reposPath == null) || (reposPath.length() == 0)) {
        reposPath = ".";
      }
        
       boolean reposIsCheckedOut = SolroTor_FileRelated.isFileOutForEdit(this.server,iFile);
       if (reposIsCheckedOut) {
  	        Vector v = (Vector)this.workspaceDiffs.get(CHECKED_OUT);
        	if (v == null) {
        		v = new Vector();
        	}
        	v.add(iFile);
        	this.workspaceDiffs.put(CHECKED_OUT,v);
        	this.diffCount += 1;
        	return;
        }

      String reposCRC = SolroTor_FileRelated.getServerFileCRC(this.server, iFile);
      if (!localCRC.equals(reposCRC))
      {
        Vector v = (Vector)this.workspaceDiffs.get(OUT_OF_SYNC);
        if (v == null) {
          v = new Vector();
        }
        // The file is inserted before the first IFile whose toString sorts after it, ignoring
        // case; if none does, it goes at the end. Example: with entries whose strings are "a" and
        // "c", a file whose string is "B" is placed at index 1.
        boolean inserted = false;
        for (int i = 0; i < v.size(); i++) {
          Object vElem = v.get(i);
          if ((vElem instanceof IFile)) {
            if (iFile.toString().compareToIgnoreCase(((IFile)vElem).toString()) < 0) {
              v.insertElementAt(iFile, i);
              inserted = true;
              break;
            }
          }
        }
        if (!inserted) {
          v.add(iFile);
        }
        this.workspaceDiffs.put(OUT_OF_SYNC, v);
        this.diffCount += 1;
      }
    }

    
    /**
     * Offers to save each listed file that has a dirty editor; every element is cast to IFile.
     * After Yes To All (index 2) or No To All (index 3), no further prompts appear and index stays
     * -1. From then on every dirty editor is saved after Yes To All, and none is saved after No To
     * All.
     */
    private void handleSaveRequired(Vector ifiles)
    {
      boolean yes_to_all = false;
      boolean no_to_all = false;
      for (Iterator iter = ifiles.iterator(); iter.hasNext(); ) {
        int index = -1;
        IFile ifi = (IFile)iter.next();
        IEditorPart editor = SolroTor_UIPlugin.getDirtyEditor(ifi);
        if (editor != null) {
          if ((!yes_to_all) && (!no_to_all)) {
            String[] options = { "Yes", "No", "Yes To All", "No To All" };
            MessageDialog dialog = new MessageDialog(this.window.getShell(), "Save File", null, "'" + ifi.getProjectRelativePath() + 
              "' has been modified. Save changes ?", MessageDialog.QUESTION, options, 
              0);

            index = dialog.open();
          }
          if (index == 2)
            yes_to_all = true;
          if (index == 3)
            no_to_all = true;
          if ((index == 0) || (yes_to_all))
            editor.doSave(new NullProgressMonitor());
        }
      }
    }

    
    /**
     * Writes the selected repository files into the project inside a cancellable progress dialog.
     * Entries may be path strings or IFiles, and each becomes a project-relative path. Its
     * repository directory comes from the project's repository root. A failing file is reported
     * and the loop continues. Cancelling records the current file, refreshes the project and
     * stops.
     */
    private void extractFiles()
    {
        try
        {
          IRunnableContext context = null;
          context = new ProgressMonitorDialog(this.window.getShell());
          context.run(true, true, new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException {
              String lrd = SolroTor_WorkspaceSync.this.cProject.getLocation().toOSString();
              String relpath = SolroTor_ServerManager.getRepositoryPath(lrd, SolroTor_WorkspaceSync.this.cProject);

              monitor.beginTask("Extracting Files", 
                SolroTor_WorkspaceSync.this.cSelectedFiles.size());
              for (int i = 0; i < SolroTor_WorkspaceSync.this.cSelectedFiles.size(); i++) {
                String fullfile = null;
                try {
                  Object obj = SolroTor_WorkspaceSync.this.cSelectedFiles.get(i);
                  if ((obj instanceof String)) {
                    fullfile = (String)obj;
                  }
                  else
                  {
                    IFile ifi = (IFile)obj;
                    fullfile = ifi.getProjectRelativePath().toString();
                  }

                  if (monitor.isCanceled()) {
                    SolroTor_WorkspaceSync.this.cFailureMsgs += "Operation cancelled on file: " + fullfile + "\n";

                    SolroTor_WorkspaceSync.this.cProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());

                    break;
                  }

                  // Example: with repository root "base" and entry "lib/x.c", repDir is the parent
                  // of base/lib/x.c. With no root it is "lib", or "." for a top-level file that
                  // has no parent.
                  File f = new File(lrd + File.separator + fullfile);
                  String repDir = null;
                  if ((relpath != null) && (relpath.length() != 0) && (!relpath.equals(".")))
                  {
                    repDir = new File(relpath + File.separator + fullfile).getParent();
                  }
                  else {
                    repDir = new File(fullfile).getParent();
                    if (repDir == null)
                      repDir = ".";
                  }
                  String absfile = f.getAbsolutePath();
                  // canWrite is false for a file that does not exist, so only existing writable
                  // files are made read-only here.
                  if (f.canWrite()) {
                    f.setReadOnly();
                  }

                  monitor.subTask
                    ("Extracting File " + fullfile);

                  Vector values = SolroTor_CorePlugin.getServerManager().getServer(SolroTor_WorkspaceSync.this.server).getServerVector();

                  SolroTor_FileWrapper.writeFile(values, repDir, absfile);
                  SolroTor_WorkspaceSync.this.cSuccessMsgs += fullfile + " successfully extracted." + "\n";
                }
                catch (Exception e)
                {
                  SolroTor_WorkspaceSync.this.cFailureMsgs += "Error extracting file " + fullfile + ", exception: " + e.getMessage() + "\n";
                }

                monitor.worked(1);
              }

              monitor.done();
            }
          });
        }
        catch (Throwable e) {
        
          // ProgressMonitorDialog wraps failures from the runnable in InvocationTargetException,
          // so the cause is unwrapped to report its own message.
          if ((e instanceof InvocationTargetException)) {
            e = ((InvocationTargetException)e).getTargetException();
          }

          
          this.cFailureMsgs += e.getMessage() + "\n";
        }
      
    }

    
    /**
     * Adds the selected workspace files to the repository under the CR chosen in the add wizard.
     * Dirty editors are offered for saving first. The wizard is seeded with the CR view's
     * selection, and if it returns no CR the method ends before anything is sent. Each added file
     * is made read-only and reported; a failing file is logged and reported while the others
     * continue.
     */
    private void addSource()
    {
      handleSaveRequired(this.cSelectedFiles);

      this.crView = ((SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW"));

      Object crViewSelection = null;
      if (this.crView != null) {
        crViewSelection = this.crView.getViewSite().getSelectionProvider().getSelection();
      }

      
      SolroTor_AddWizard wizard = new SolroTor_AddWizard(this.server, (ISelection)crViewSelection);

      WizardDialog dialog = new WizardDialog(
        SolroTor_UIPlugin.getActiveShell(), wizard);

      dialog.setPageSize(250, 300);
      
      dialog.open();

      final SolroTor_CR cr = wizard.getCR();

      
      if (cr == null) {
        return;
      }
      // The common generics chosen in the wizard are passed unchanged to every addSource call.
      final Vector commonGens = wizard.getCommonGenerics();
      try
      {
        IRunnableContext context = null;
        context = new ProgressMonitorDialog(this.window.getShell());
        context.run(true, 
          true, 
          new IRunnableWithProgress() {
          public void run(IProgressMonitor monitor) throws InvocationTargetException {
            monitor.beginTask
              ("Transferring source(s) to the repository ... please standby", 
              SolroTor_WorkspaceSync.this.cSelectedFiles.size());

            for (int i = 0; i < SolroTor_WorkspaceSync.this.cSelectedFiles.size(); i++) {
              IFile ifi = (IFile)SolroTor_WorkspaceSync.this.cSelectedFiles.elementAt(i);

              if (monitor.isCanceled()) {
                SolroTor_WorkspaceSync.this.cFailureMsgs += "Operation cancelled on file: " + ifi.getProjectRelativePath() + "\n";

                break;
              }
              try
              {
                SolroTor_FileRelated.addSource(SolroTor_WorkspaceSync.this.server, ifi, cr.getName(), commonGens, new SubProgressMonitor(monitor, 2));

                SolroTor_FileStorage.setReadOnly(ifi, true);
                
                SolroTor_WorkspaceSync.this.cSuccessMsgs += ifi.getProjectRelativePath() + " successfully added to the repository." + "\n";

                monitor.worked(1);
              }
              catch (Exception e)
              {
                Status errorStat = new Status(IStatus.ERROR, 
                  "WorkspaceSync::addSource", 0, 
                  "Error adding file " + ifi.getProjectRelativePath() + ", exception: " + e.getMessage(), e);

                SolroTor_UIPlugin.logStatus(errorStat);

                SolroTor_WorkspaceSync.this.cFailureMsgs += 
                  "Error adding file " + 
                  ifi.getProjectRelativePath() + 
                  ", exception: " + 
                  e.getMessage() + 
                  "\n";
              }
            }
            monitor.done();
          } } );
      }
      catch (Throwable e)
      {
        if ((e instanceof InvocationTargetException)) {
          e = ((InvocationTargetException)e).getTargetException();
        }
        
        Status errorStat = new Status(IStatus.ERROR, 
          "WorkspaceSync::addSource", 0, 
          "Error adding source, exception: " + e.getMessage(), e);

        SolroTor_UIPlugin.logStatus(errorStat);
        this.cFailureMsgs += e.getMessage() + "\n";
      }
    }

    
    /**
     * Checks in each selected file; on success its checked-out status is cleared and it becomes
     * read-only. TeamException messages are sorted by prefix. CheckinError is a failure. "No
     * differences detected" updates the local state and is reported as info. ConcurrentCheckout
     * hands the file to handleConcurrentCheckin. The method returns that helper's first result, or
     * false when no file hit the concurrent case.
     */
    private boolean checkIn()
    {
      // The runnable reports results through this list, because code in an inner class cannot
      // assign to a local variable. Only element 0 is read afterwards.
      final Vector returnCodeHolder = new Vector();

      handleSaveRequired(this.cSelectedFiles);
      try
      {
        IRunnableContext context = null;
        context = new ProgressMonitorDialog(this.window.getShell());
        
        context.run(true, 
          true, 
          new IRunnableWithProgress() {
          public void run(IProgressMonitor monitor) throws InvocationTargetException {
            monitor.beginTask
              ("Checking in files ... please standby ...", 
              SolroTor_WorkspaceSync.this.cSelectedFiles.size());

            for (int i = 0; i < SolroTor_WorkspaceSync.this.cSelectedFiles.size(); i++) {
              IFile ifi = (IFile)SolroTor_WorkspaceSync.this.cSelectedFiles.elementAt(i);

              if (monitor.isCanceled()) {
                SolroTor_WorkspaceSync.this.cFailureMsgs += "Operation cancelled on file: " + ifi.getProjectRelativePath() + "\n";

                break;
              }

              monitor.subTask("Checking in " + ifi.getProjectRelativePath() + " ... ");

              try
              {
                try
                {
                  SolroTor_FileRelated.checkinFile(SolroTor_WorkspaceSync.this.server, ifi, false, new SubProgressMonitor(monitor, 2));

                  ifi.setPersistentProperty(SolroTor_Constants.STATUS_QUALIFIED_NAME, null);
                  SolroTor_Decorator.getDecorator().refresh(ifi);
                  SolroTor_FileStorage.setReadOnly(ifi, true);

                  SolroTor_WorkspaceSync.this.cSuccessMsgs += ifi.getProjectRelativePath() + " successfully checked in to the repository.\n";

                  monitor.worked(1);
                }
                catch (TeamException te)
                {
                  String msg = te.getStatus().getMessage();
                  if (msg.startsWith("CheckinError")) {
                    SolroTor_WorkspaceSync.this.cFailureMsgs += "Error checking in " + ifi.getProjectRelativePath() + "\n" + msg + "\n";
                    
                  }
                  else if (msg.startsWith("No differences detected")) {
                    // "No differences detected" leaves the file in the same local state as a
                    // successful check-in: status cleared, decorator refreshed and read-only
                    // restored.
                    ifi.setPersistentProperty(SolroTor_Constants.STATUS_QUALIFIED_NAME, null);

                    SolroTor_Decorator.getDecorator().refresh(ifi);
                    SolroTor_FileStorage.setReadOnly(ifi, true);

                    SolroTor_WorkspaceSync.this.cOtherMsgs += "Info: " + ifi.getProjectRelativePath() + "\n" + msg + "\n";
                    
                  }
                  else if (msg.startsWith("ConcurrentCheckout")) {
                    // Each concurrent file adds a flag, but only the first one decides this
                    // method's result.
                    boolean returnCode = SolroTor_WorkspaceSync.this.handleConcurrentCheckin(ifi);
                    returnCodeHolder.add(new Boolean(returnCode));
                    monitor.worked(1);
                  }
                  else {
                    Status errorStat = new Status(IStatus.ERROR, 
                      "WorkspaceSync::checkIn", 0, 
                      "Exception occurred checking in file " + ifi.getProjectRelativePath() + ", exception: " + te.getMessage(), te);

                    SolroTor_UIPlugin.logStatus(errorStat);
                    SolroTor_WorkspaceSync.this.cFailureMsgs += "Exception caught checking in " + ifi.getProjectRelativePath() + "\n" + msg + "\n";
                    
                  }
                  
                }
                
              } catch (CoreException ce) {
                // CoreExceptions thrown while updating the file's properties, including those
                // inside the TeamException handlers, are reported per file here.
                Status errorStat = new Status(IStatus.ERROR, 
                  "WorkspaceSync::checkIn", 0, 
                  "Core exception occurred checking in file " + ifi.getProjectRelativePath() + ", exception: " + ce.getMessage(), ce);

                SolroTor_UIPlugin.logStatus(errorStat);
                SolroTor_WorkspaceSync.this.cFailureMsgs += 
                  "Core exception caught checking in " + 
                  ifi.getProjectRelativePath() + 
                  "\n" + 
                  ce.getMessage() + 
                  "\n";
              }
            }
            
            monitor.done();
          } } );
      }
      catch (Throwable e)
      {
        if ((e instanceof InvocationTargetException)) {
          e = ((InvocationTargetException)e).getTargetException();
        }
        
        Status errorStat = new Status(IStatus.ERROR, 
          "WorkspaceSync::checkIn", 0, 
          "Error checking in source, exception: " + e.getMessage(), e);

        SolroTor_UIPlugin.logStatus(errorStat);
        this.cFailureMsgs += e.getMessage() + "\n";
      }
      boolean retCode = false;
      if (returnCodeHolder.size() > 0) {
        retCode = ((Boolean)returnCodeHolder.elementAt(0)).booleanValue();
      }
      return retCode;
    }

    
    private boolean handleConcurrentCheckin(final IFile ifi)
    {
      final IFile theFile = ifi;
      boolean binary = false;
      try {
        binary = SolroTor_FileWrapper.isBinary(ifi.getLocation().toOSString());
      }
      catch (Exception e) {
        // If the file type cannot be read, the user is told on the UI thread and the file is
        // handled as text.
        this.window.getShell().getDisplay().syncExec(new Runnable()
        {
          public void run() {
            MessageDialog.openInformation(SolroTor_WorkspaceSync.this.window.getShell(), "Checkin File", "File " + theFile.getName() + " - Unable to determine file type, assuming ASCII.");
          }
        });
        binary = false;
      }

      if (binary) {
        final Vector returnCodeHolder = new Vector();

        this.window.getShell().getDisplay().syncExec(new Runnable()
        {
          public void run()
          {
            String[] options = { "Checkin", "View Repository Version", "Open with Compare Editor", "Cancel" };

            MessageDialog dialog = new MessageDialog(SolroTor_WorkspaceSync.this.window.getShell(), "Checkin/Unlock", null, 
              "Binary file " + theFile.getName() + " is checked out for concurrent edit.\n" + "It is strongly recommended that you merge the file to avoid overwriting changes made by other users.\n" + "Do you wish to proceed with the checkin ?", MessageDialog.QUESTION, options, 
              0);

            int index = dialog.open();

            // Each action created here receives this action's part and selection before run is
            // called, just as Eclipse would supply them.
            switch (index)
            {
            case 0:
              SolroTor_CheckinConcurrentAction checkin = new SolroTor_CheckinConcurrentAction();
              checkin.setFile(theFile);
              checkin.setActivePart(null, SolroTor_WorkspaceSync.this.wbenchpart);
              checkin.selectionChanged(null, SolroTor_WorkspaceSync.this.selection);
              checkin.run(null);
              SolroTor_WorkspaceSync.this.cSuccessMsgs += theFile.getProjectRelativePath() + " successfully checked in to the repository.\n";

              returnCodeHolder.add(new Boolean(false));
              break;
            case 1:
              SolroTor_OpenHeadAction open = new SolroTor_OpenHeadAction();
              open.setFile(theFile);
              open.setActivePart(null, SolroTor_WorkspaceSync.this.wbenchpart);
              open.selectionChanged(null, SolroTor_WorkspaceSync.this.selection);
              open.run(null);
              SolroTor_WorkspaceSync.this.cOtherMsgs += "ToDo: " + theFile.getProjectRelativePath() + " is checked out concurrently and has triggered a merge operation.\n" + "Please complete the merge operations to finalize the check-ins.\n";

              returnCodeHolder.add(new Boolean(true));
              break;
            case 2:
              SolroTor_CompareWithHeadAction compare = new SolroTor_CompareWithHeadAction();

              compare.setFile(theFile);
              compare.setActivePart(null, SolroTor_WorkspaceSync.this.wbenchpart);
              compare.selectionChanged(null, SolroTor_WorkspaceSync.this.selection);
              compare.promptOnExit();
              compare.run(null);
              SolroTor_WorkspaceSync.this.cOtherMsgs += "ToDo: " + theFile.getProjectRelativePath() + " is checked out concurrently and has triggered a merge operation.\n" + "Please complete the merge operations to finalize the check-ins.\n";

              returnCodeHolder.add(new Boolean(true));
              break;
            }
          }

        });
        boolean retCode = false;
        if (returnCodeHolder.size() > 0) {
          retCode = ((Boolean)returnCodeHolder.elementAt(0)).booleanValue();
        }
        return retCode;
      }

      // Text files get no question; they open a compare editor against the repository version with
      // promptOnExit set. The action object is kept so its result can be read after syncExec
      // returns.
      final SolroTor_CompareWithHeadAction compareAction = new SolroTor_CompareWithHeadAction();
      this.window.getShell().getDisplay().syncExec(new Runnable()
      {
        public void run()
        {
          compareAction.setFile(theFile);
          compareAction.setActivePart(null, SolroTor_WorkspaceSync.this.wbenchpart);
          compareAction.selectionChanged(null, SolroTor_WorkspaceSync.this.selection);
          compareAction.promptOnExit();
          compareAction.run(null);
        }

      });
      boolean retCode;
      if (compareAction.hasDiffs()) {
        this.cOtherMsgs += "ToDo: " + theFile.getProjectRelativePath().toString() + " is checked out concurrently and has triggered a merge operation.\n" + "Please complete the merge operations to finalize the check-ins.\n";

        retCode = true;
      }
      else {
        this.cOtherMsgs +=  "Info: " +  theFile.getProjectRelativePath().toString() + "\n" + " was checked out concurrently but the merge operation showed no differences, the file was therefore unlocked.\n";

        retCode = false;
        }
        return retCode;
      
    }

    	  /**
    	   * Releases the server lock on each selected file and clears its status, then applies
    	   * this session's unlock preference. LEAVE keeps the local file as it is. RESET makes it
    	   * read-only and replaces it with the repository copy. REMOVE deletes it. Any other value
    	   * only makes it read-only. Cancelling stops the loop without a message. Errors outside
    	   * the loop are logged only.
    	   */
    	  private void unlock() {
    		    handleSaveRequired(this.cSelectedFiles);
    		    try
    		    {
                  // The preference is read once before the loop, so every file follows the same
                  // rule.
                  final String unlockPref = SolroTor_AuthManager.getUnlockPref(this.sessionKey);
    		      IRunnableContext context = null;
    		      context = new ProgressMonitorDialog(this.window.getShell());

    		      context.run(true, 
    		        true, 
    		        new IRunnableWithProgress() {
    		        public void run(IProgressMonitor monitor) throws InvocationTargetException {
    		          monitor.beginTask
    		            ("Unlocking files ... please standby ...", 
    		            SolroTor_WorkspaceSync.this.cSelectedFiles.size());

    		          for (int i = 0; (i < SolroTor_WorkspaceSync.this.cSelectedFiles.size()) && 
    		              (!monitor.isCanceled()); i++)
    		          {
    		            final IFile file = (IFile)SolroTor_WorkspaceSync.this.cSelectedFiles.elementAt(i);

    		            monitor.subTask
    		              ("Unlocking " + file.getProjectRelativePath().toOSString() + " ... ");

    		            try
    		            {
    		              SolroTor_FileRelated.unlockFile
    		                (SolroTor_WorkspaceSync.this.server, file, new SubProgressMonitor(monitor, 1));

                          file.setPersistentProperty(SolroTor_Constants.STATUS_QUALIFIED_NAME, null);
                          SolroTor_Decorator.getDecorator().refresh(file);

                          if (!unlockPref.equals("LEAVE")) {
                              if (unlockPref.equals("RESET")) {
                                  SolroTor_FileStorage.setReadOnly(file, true);
            		              SolroTor_FileRelated.replacewithFile(SolroTor_WorkspaceSync.this.server, file, null, null);
                              } else if (unlockPref.equals("REMOVE")) {
            		        		  // The two true arguments force the delete and keep local
            		        		  // history, as IFile.delete defines them.
            		        		  file.delete(true, true, null);
                              } else {
                            	  SolroTor_FileStorage.setReadOnly(file, true);
                              }
                          }
                          
    		              SolroTor_WorkspaceSync.this.cSuccessMsgs +=
    		                (file.getProjectRelativePath().toString() + " successfully unlocked.\n");

    		              monitor.worked(1);
    		            }
    		            catch ( TeamException te )
    		            {
    		              String msg = te.getStatus().getMessage();
    		              // An UnlockError reply is reported as a failure, and the file still
    		              // counts as worked.
    		              if (msg.startsWith("UnlockError")) {
    		                SolroTor_WorkspaceSync.this.cFailureMsgs += "Error unlocking " + file.getProjectRelativePath().toString() + "\n" + msg + "\n";

    		                  monitor.worked(1);	
    		            	if (msg.indexOf("is not out for edit") == -1) {
      		        		}
    		              }
    		              else if (msg.startsWith("Error locating file ")) {
    		                // "Error locating file" means the server could not find the file. The
    		                // user is asked on the UI thread whether to unlock only locally: a yes
    		                // clears the status and makes the file read-only, and a no records the
    		                // failure.
    		                final String localMsg1 = file.getProjectRelativePath().toString() + " not found on the server.";
    		                final String localMsg2 = "Unlock message: " + msg;

    		                SolroTor_WorkspaceSync.this.window.getShell().getDisplay().syncExec(
    		                  new Runnable()
    		                  {
    		                    public void run()
    		                    {
    		                      boolean confirm = false;
    		                      confirm =
    		                        MessageDialog.openQuestion(SolroTor_WorkspaceSync.this.window.getShell(), "Unlock issue", 
    		                        localMsg1 + "\n" + 
    		                        localMsg2 + "\n" + 
    		                        "Do you want to unlock the file locally ? ");
    		                      if (confirm)
    		                      {
    		                        CoreException ce = null;
    		                        try {
    		                          file.setPersistentProperty(SolroTor_Constants.STATUS_QUALIFIED_NAME, null);

    		                          SolroTor_FileStorage.setReadOnly(file, true);
    		                          file.refreshLocal(IResource.DEPTH_ZERO, null);

    		                          SolroTor_Decorator.getDecorator().refresh(file);
    		                        } catch (CoreException ce2) {
    		                          ce = ce2;
    		                        }
    		                        if (ce != null) {
    		                          SolroTor_WorkspaceSync.this.cFailureMsgs += localMsg1 + ". Local unlock failed, exception: " + ce.getMessage() + "\n";
    		                        }
    		                        else
    		                        {
    		                          SolroTor_WorkspaceSync.this.cSuccessMsgs += localMsg1 + ". Unlocked locally.\n";
    		                        }
    		                      }
    		                      else {
    		                        SolroTor_WorkspaceSync.this.cFailureMsgs += localMsg1 + "\n" + localMsg2 + "\n";
    		                      }
    		                    }
    		                  });
    		                monitor.worked(1);
    		              } else {
    		                Status stat = new Status(IStatus.ERROR, 
    		                  "WorkspaceSync::unlock", 0, 
    		                  "Team exception occurred: " + te.getMessage(), te);

    		                SolroTor_UIPlugin.logStatus(stat);
    		                SolroTor_WorkspaceSync.this.cFailureMsgs +=
    		                  ("Exception caught processing " + file.getName() + ", exception: " + te.getMessage() + "\n");
    		              }

    		            }
    		            catch (CoreException ce)
    		            {
    		              Status stat = new Status(IStatus.ERROR, 
    		                "WorkspaceSync::unlock", 0, 
    		                "Core exception occurred: " + ce.getMessage(), ce);

    		              SolroTor_UIPlugin.logStatus(stat);
    		              SolroTor_WorkspaceSync.this.cFailureMsgs += 
    		                ("Core exception caught processing " + file.getName() + ", exception: " + ce.getMessage() + "\n");
    		            }
    		          }

    		          monitor.done();
    		        }
    		      });
    		    }
    		    catch (Throwable e)
    		    {
    		      Status stat = new Status(IStatus.ERROR, 
    		        "WorkspaceSync::unlock", 0, 
    		        "Exception occurred: " + e.getMessage(), e);

    		      SolroTor_UIPlugin.logStatus(stat);
    		    }
    		  }

    	  /**
    	   * Opens a compare editor for each selected file against its repository version, fetched
    	   * into a temporary file. A file with differences gets a part listener that offers a
    	   * rescan when a part closes. A file with no differences is remembered in cRestartFile.
    	   * After the progress dialog closes, the user is offered a rescan of that file right
    	   * away; only the last such file is kept.
    	   */
    	  private void compare() {
    		    this.handleSaveRequired(this.cSelectedFiles);
    		    this.cRestartFile = null;

    		    try
    		    {
    		      IRunnableContext context = null;
    		      context = new ProgressMonitorDialog(
    		        this.window.getShell());

    		      context.run(true, 
    		        true, 
    		        new IRunnableWithProgress() {
    		        public void run(IProgressMonitor monitor) throws InvocationTargetException {
    		          monitor.beginTask
    		            ("Comparing files ... please standby ...", 
    		            SolroTor_WorkspaceSync.this.cSelectedFiles.size());

    		          for (int i = 0; (i < SolroTor_WorkspaceSync.this.cSelectedFiles.size()) && 
    		              (!monitor.isCanceled()); i++)
    		          {
    		            final IFile file = (IFile)SolroTor_WorkspaceSync.this.cSelectedFiles.elementAt(i);

    		            monitor.subTask
    		              ("Comparing " + file.getProjectRelativePath().toOSString() + " ... ");
    		            try
    		            {
    		              // As the label below uses it, the returned Vector holds the temporary
    		              // file name at 0, the file name at 1, the path at 2 and the version at
    		              // 3.
    		              Vector res = SolroTor_FileRelated.createTempFile(SolroTor_WorkspaceSync.this.server, file, null, new SubProgressMonitor(monitor, 2));

    		              
    		              String name = (String)res.get(0);
    		              String label = new StringBuffer("(Repository) - File: ").append((String)res.get(1))
    		                .append("  Version: ")
    		                .append((String)res.get(3))
    		                .append("  Path: ")
    		                .append((String)res.get(2))
    		                .toString();

    		              monitor.worked(3);

    		              monitor.subTask("Preparing input ...");
    		              SolroTor_CompareElementStream right = new SolroTor_CompareElementStream(file, name, label);

    		              // Refreshing first makes isReadOnly reflect the file on disk. The
    		              // workspace side of the editor is editable only when the file is
    		              // writable.
    		              file.refreshLocal(IResource.DEPTH_ZERO, null);

    		              final SolroTor_CompareEditorInput input = new SolroTor_CompareEditorInput(new ResourceNode(file), 
    		                right, 
    		                !file.isReadOnly());

    		              monitor.worked(5);

    		              SolroTor_WorkspaceSync.this.window.getShell().getDisplay().syncExec(new Runnable()
    		              {
    		                public void run()
    		                {
    		                  CompareUI.openCompareEditor(input);
    		                  // The code treats a null compare result as no differences. In that
    		                  // case no listener is added, and the file is queued for the
    		                  // immediate rescan offer.
    		                  if (input.getCompareResult() != null)
    		                  {
    		                    SolroTor_UIPlugin.getActivePage().addPartListener(new CompareEditorListener(file));
    		                  }
    		                }

    		              });
    		              boolean hasDiffs = input.getCompareResult() != null;
    		              if (hasDiffs) {
    		                 SolroTor_WorkspaceSync.this.cSuccessMsgs += file.getProjectRelativePath() + ", launched comparison viewer.\n";
    		              }
    		              else
    		                SolroTor_WorkspaceSync.this.cRestartFile = file;
    		            }
    		            catch (CoreException e)
    		            {
    		              Status stat = new Status(IStatus.ERROR, 
    		                "WorkspaceSync::compare", 0, 
    		                "Exception occurred: " + e.getMessage(), e);

    		              SolroTor_UIPlugin.logStatus(stat);
    		              SolroTor_WorkspaceSync.this.cFailureMsgs += "Exception received when processing file " + file.getProjectRelativePath() + ", exception: " + e.getMessage() + "\n";
    		            }

    		          }

    		          monitor.done();
    		        }
    		      });
    		    }
    		    catch (Throwable e)
    		    {
    		      Status stat = new Status(IStatus.ERROR, 
    		        "WorkspaceSync::compare", 0, 
    		        "Exception occurred: " + e.getMessage(), e);

    		      SolroTor_UIPlugin.logStatus(stat);
    		    }

    		    // The rescan offer runs after the progress dialog has finished and goes through
    		    // syncExec onto the display thread.
    		    if (this.cRestartFile != null)
    		    {
    		      this.window.getShell().getDisplay().syncExec(new Runnable() {
    		        public void run() {
    		          SolroTor_WorkspaceSync.this.restartWorkSync(SolroTor_WorkspaceSync.this.cRestartFile, null);
    		        }
    		      });
    		    }
    		  }

    		  /**
    		   * Part listener tied to one compared file. When any part on the page closes, it asks
    		   * restartWorkSync to offer a rescan of that file, and restartWorkSync removes the
    		   * listener.
    		   */
    		  private class CompareEditorListener
    	        implements IPartListener
    		  {
    		    private IFile iFile;

    		    public CompareEditorListener(IFile file)
    		    {
    		      this.iFile = file;
    		    }

    		    public void partActivated(IWorkbenchPart part) {
    		    }

    		    public void partBroughtToTop(IWorkbenchPart part) {
    		    }

    		    public void partClosed(IWorkbenchPart part)
    		    {
    		      SolroTor_WorkspaceSync.this.restartWorkSync(this.iFile, this);
    		    }

    		    public void partDeactivated(IWorkbenchPart part) {
    		    }

    		    public void partOpened(IWorkbenchPart part)
    		    {
    		    }
    		  }

    		  /**
    		   * Asks whether to re-run the synchronizer. On yes it calls scanAndPresent in
    		   * FROM_FILE mode, which drops the file's old entries, checks the file again and
    		   * shows the results. When called from a listener it returns early if there is no
    		   * active page, leaving the listener registered; otherwise it removes the listener
    		   * after the question, whatever the answer. Exceptions are only printed.
    		   */
    		  private void restartWorkSync(IFile iFile, IPartListener partList)
    		  {
    		    boolean restart = false;
    		    try {
    		      if ((partList != null) && (SolroTor_UIPlugin.getActivePage() == null))
    		      {
    		        return;
    		      }
    		      restart = MessageDialog.openQuestion(
    		        this.window.getShell(), "Refresh Work-Sync ?", 
    		        "The comparison editor just closed was initiated from the workspace\n" + 
    		        "synchronizer, do you want to refresh/re-run the synchronizer ?");

    		      if (partList != null)
    		      {
    		        SolroTor_UIPlugin.getActivePage().removePartListener(partList);
    		      }
    		      if (restart)
    		        scanAndPresent(FROM_FILE, null, null, iFile);
    		    }
    		    catch (Exception e)
    		    {
    		      e.printStackTrace();
    		    }
    		  }

    		  /**
    		   * Checks out each selected file to a temporary copy under the CR from the checkout
    		   * wizard. In merge mode the file is marked checked out and a compare editor opens
    		   * with the checked-out copy as its editable right side. If no differences result,
    		   * the file is unlocked again. In force-load mode the file is checked in at once and
    		   * the copy deleted. Returns the first file's flag, which is true only when a merge
    		   * editor was started.
    		   */
    		  private boolean merge(final boolean forceLoad)
    		  {
    		    // Collects one flag per file from the background runnable; the method returns
    		    // element 0.
    		    final Vector returnCodeHolder = new Vector();

    		    this.handleSaveRequired(this.cSelectedFiles);
    		    try
    		    {
    		        Vector values = SolroTor_CorePlugin.getServerManager().getServer(this.server).getServerVector();
    		        // Elements 3 and 4 of the server vector are passed as the project and generic
    		        // arguments to the checkout preference lookup.
    		        String proj = (String)values.get(3);		        
    		        String gen = (String)values.get(4);

    		        boolean checkoutCommon = SolroTor_AuthManager.getCheckoutPref(this.sessionKey, proj, gen);

    		      this.crView = ((SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW"));

    		      Object crViewSelection = null;
    		      if (this.crView != null) {
    		        crViewSelection = this.crView.getViewSite().getSelectionProvider().getSelection();
    		      }

    		      
    		      SolroTor_CheckoutWizard wizard = new SolroTor_CheckoutWizard(this.server, checkoutCommon, true, (ISelection)crViewSelection);

    		      if (forceLoad)
    		        wizard.setForceLoad(true);
    		      else
    		        wizard.enableOpenFile();
    		      WizardDialog dialog = new WizardDialog(
    		        SolroTor_UIPlugin.getActiveShell(), wizard);
    		      dialog.setPageSize(250, 300);
    		      
    		      dialog.open();

    		      final SolroTor_CR cr = wizard.getCR();
    		      // The mode actually used is the wizard's force-load flag, which the forceLoad
    		      // argument only presets. prefFlag is passed to every checkout in this run.
    		      final boolean forceLoadFlag = wizard.getForceLoadFlag();
    		      final int prefFlag = wizard.getPrefFlag();

    		      // Without a CR nothing is checked out and the method returns false.
    		      if (cr == null) {
    		        return false;
    		      }
    		      IRunnableContext context = null;
    		      context = new ProgressMonitorDialog(this.window.getShell());

    		      context.run(true, 
    		        true, 
    		        new IRunnableWithProgress() {
    		        public void run(IProgressMonitor monitor) throws InvocationTargetException {
    		          monitor.beginTask
    		            ("Merging files ... please standby", 
    		            SolroTor_WorkspaceSync.this.cSelectedFiles.size());

    		          for (int i = 0; i < SolroTor_WorkspaceSync.this.cSelectedFiles.size(); i++) {
    		            IFile ifi = (IFile)SolroTor_WorkspaceSync.this.cSelectedFiles.elementAt(i);
    		            if (monitor.isCanceled()) {
    		              SolroTor_WorkspaceSync.this.cFailureMsgs += "Operation cancelled on file: " + ifi.getProjectRelativePath() + "\n";

    		              break;
    		            }

    		            try
    		            {
    		              monitor.subTask
    		                ("Extracting file information for " + ifi.getProjectRelativePath() + " ... ");
    		              monitor.worked(1);

    		              String name = SolroTor_FileRelated.checkoutToTempFile(SolroTor_WorkspaceSync.this.server, ifi, cr.getName(), prefFlag, false, new SubProgressMonitor(monitor, 2));

    		              if (!forceLoadFlag) {
    		                final IFile file = ifi;

    		                String label = new StringBuffer("(Repository) - File: ").append(ifi.getName())
    		                  .append(" ")
    		                  .append(SolroTor_Constants.CHECKED_OUT_TEXT)
    		                  .toString();
    		                final SolroTor_CompareElementFile right = new SolroTor_CompareElementFile(ifi, name, label);
    		                right.setEditable(true);
    		                final SolroTor_CompareEditorInput input = new SolroTor_CompareEditorInput(new ResourceNode(ifi), 
    		                  right, 
    		                  !ifi.isReadOnly());
    		                // A SolroTor_PartListener built with this action's shell, part and
    		                // selection is registered on the window's active page. A
    		                // CompareEditorListener is added as well when the editor opens.
    		                SolroTor_PartListener spl = new SolroTor_PartListener(input, SolroTor_WorkspaceSync.this.window.getShell(), SolroTor_WorkspaceSync.this.wbenchpart, SolroTor_WorkspaceSync.this.selection);

    		                SolroTor_WorkspaceSync.this.window.getActivePage().addPartListener(spl);
    		                // The file is marked checked out before the editor opens. The
    		                // no-differences branch below unlocks it on the server and clears the
    		                // mark again.
    		                ifi.setPersistentProperty(SolroTor_Constants.STATUS_QUALIFIED_NAME, SolroTor_Constants.CHECKED_OUT_TAG);

    		                SolroTor_Decorator.getDecorator().refresh(ifi);
    		                ifi.refreshLocal(IResource.DEPTH_ZERO, null);
    		                SolroTor_WorkspaceSync.this.window.getShell().getDisplay().syncExec(new Runnable()
    		                {
    		                  public void run()
    		                  {
    		                    CompareUI.openCompareEditor(input);
    		                    SolroTor_UIPlugin.getActivePage().addPartListener(new CompareEditorListener(file));
    		                  }
    		                });
    		                // hasDiffs is read after syncExec, so the editor has already been
    		                // opened on the UI thread.
    		                boolean hasDiffs = input.getCompareResult() != null;
    		                if (!hasDiffs) {
    		                  SolroTor_FileRelated.unlockFile(SolroTor_WorkspaceSync.this.server, ifi, new SubProgressMonitor(monitor, 1));

    		                  ifi.setPersistentProperty(SolroTor_Constants.STATUS_QUALIFIED_NAME, null);

    		                  SolroTor_Decorator.getDecorator().refresh(ifi);
    		                  SolroTor_WorkspaceSync.this.cOtherMsgs +=
    		                    (ifi.getProjectRelativePath().toString() + ", no differences detected, no merge window initiated.\n");

    		                  returnCodeHolder.add(Boolean.FALSE);
    		                }
    		                else {
    		                  SolroTor_WorkspaceSync.this.cSuccessMsgs +=
    		                    (ifi.getProjectRelativePath().toString() + ", merge window successfully initiated.\n");

    		                  returnCodeHolder.add(Boolean.TRUE);
    		                }
    		              }
    		              else {
    		                try {
    		                  // Force-load checks the file in right after the checkout. A
    		                  // TeamException is reported and logged, but the temporary file is
    		                  // still deleted.
    		                  SolroTor_FileRelated.checkinFile(SolroTor_WorkspaceSync.this.server, ifi, false, new SubProgressMonitor(monitor, 2));

    		                  SolroTor_WorkspaceSync.this.cSuccessMsgs +=
    		                    (ifi.getProjectRelativePath().toString() + " Checkin successful.\n");

    		                }
    		                catch (TeamException te)
    		                {
    		                  SolroTor_WorkspaceSync.this.cFailureMsgs += ifi.getProjectRelativePath().toString() + " Checkin failed\n" + "Exception: " + te.getMessage() + "\n";

    		                  Status stat = new Status(IStatus.ERROR, 
    		                    "WorkspaceSync::forceLoad", 0, 
    		                    "Exception: " + te.getMessage(), te);

    		                  SolroTor_UIPlugin.logStatus(stat);
    		                }
    		                

    		                // The temporary copy is deleted only in force-load mode. In merge mode
    		                // it backs the editable right side of the compare editor.
    		                SolroTor_FileRelated.deleteTempFile(name);
    		                returnCodeHolder.add(Boolean.FALSE);
    		              }
    		            } catch (Throwable e) {
    		              Status errorStat = new Status(IStatus.ERROR, 
    		                "WorkspaceSync::merge", 0, 
    		                "Exception occurred in merge of " + ifi.getProjectRelativePath() + ", exception: " + e.getMessage(), e);

    		              SolroTor_UIPlugin.logStatus(errorStat);
    		              SolroTor_WorkspaceSync.this.cFailureMsgs += "Exception caught in merge of " + ifi.getProjectRelativePath() + "\n" + e.getMessage() + "\n";
    		            }

    		          }

    		          monitor.done();
    		        }
    		      } );
    		    }
    		    catch (Throwable e) {
    		      Status stat = new Status(IStatus.ERROR, 
    		        "WorkspaceSync::merge(" + forceLoad + ")", 0, 
    		        "Exception occurred: " + e.getMessage(), e);

    		      SolroTor_UIPlugin.logStatus(stat);
    		    }
    		    boolean retCode = false;
    		    if (returnCodeHolder.size() > 0) {
    		      retCode = ((Boolean)returnCodeHolder.elementAt(0)).booleanValue();
    		    }
    		    return retCode;
    		  }

    		  /**
    		   * Deletes the selected entries from the repository under the CR chosen in the delete
    		   * dialog, after checking delete permission. Entries may be path strings or IFiles.
    		   * Each gets the project's repository root as a prefix unless that root is null or
    		   * ".". When the common checkout preference is set, prefFlag 2 is used instead of 1
    		   * for every call. Failures are logged per file and the loop continues.
    		   */
    		  private void delete()
    		  {
    		    try {
    		        SolroTor_ServerManager serverMgr = SolroTor_CorePlugin.getServerManager();

    		        final Vector values = serverMgr.getServer(this.server).getServerVector();

    		        boolean deletePermission = SolroTor_PermsWrapper.checkDeletePerms(values);
    		        if (!deletePermission)
    		        {
    		          MessageDialog.openInformation(this.window.getShell(), "Permissions not Valid!", "You currently do not have permissions to delete resources from the repository.");
    		          return;
    		        }

    		        
    		      ISelection crViewSelection = null;
    		      SolroTor_CRView crView = (SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
    		      if (crView != null) {
    		        crViewSelection = crView.getViewSite().getSelectionProvider().getSelection();
    		      }

    		      String proj = (String)values.get(SolroTor_Server.VEC_PROJECT_INDEX);
    		      String gen = (String)values.get(SolroTor_Server.VEC_GENERIC_INDEX);
    		      // This login key comes from buildShortName on the server vector, not from the
    		      // sessionKey field built in run.
    		      String sessionKey = serverMgr.buildShortName(values);

    		      final boolean common = SolroTor_AuthManager.getCheckoutPref
    		        (sessionKey, proj, gen);

    		      SolroTor_DeleteDialog deleteDiag = null;

    		      deleteDiag = new SolroTor_DeleteDialog(this.window.getShell(), this.server, common, crViewSelection);

    		      final int returnCode = deleteDiag.open();

    		      // Any return code other than 0 from the dialog, or a missing CR, ends the method
    		      // before anything is deleted.
    		      if (returnCode != 0) {
    		        return;
    		      }
    		      final SolroTor_CR selectedCR = deleteDiag.getCR();

    		      if (selectedCR == null) {
    		        return;
    		      }

    		      IRunnableContext context = null;
    		      context = new ProgressMonitorDialog(this.window.getShell());

    		      context.run(true, 
    		        true, 
    		        new IRunnableWithProgress() {
    		        public void run(IProgressMonitor monitor) throws InvocationTargetException {
    		          monitor.beginTask
    		            ("Deleting files ... please standby ...", 
    		            SolroTor_WorkspaceSync.this.cSelectedFiles.size());

    		          String lrd = SolroTor_WorkspaceSync.this.cProject.getLocation().toOSString();
    		          String relpath = SolroTor_ServerManager.getRepositoryPath(lrd, SolroTor_WorkspaceSync.this.cProject);

    		          for (int i = 0; i < SolroTor_WorkspaceSync.this.cSelectedFiles.size(); i++) {
    		            Object obj = SolroTor_WorkspaceSync.this.cSelectedFiles.get(i);

    		            String fullfile = null;

    		            if ((obj instanceof String)) {
    		              fullfile = (String)obj;
    		            }
    		            else {
    		              IFile ifi = (IFile)obj;
    		              fullfile = ifi.getProjectRelativePath().toString();
    		            }

    		            File f = null;
    		            // Example: root "base" and entry "lib/x.c" give base/lib/x.c, so
    		            // deleteFile receives the parent base/lib and the name x.c.
    		            if ((relpath == null) || (relpath.equals("."))) {
    		              f = new File(fullfile);
    		            }
    		            else {
    		              f = new File(relpath + File.separator + fullfile);
    		            }
    		            if (monitor.isCanceled()) {
    		              SolroTor_WorkspaceSync.this.cFailureMsgs += "Operation cancelled on file: " + f.toString() + "\n";

    		              break;
    		            }

    		            monitor.subTask
    		              ("Deleting " + f.toString() + " ... ");

    		            try
    		            {
    		              int prefFlag = 1;
    		              if (common) {
    		                prefFlag = 2;
    		              }
    		              SolroTor_FileWrapper.deleteFile(
    		                values, 
    		                f.getParent(), 
    		                f.getName(), 
    		                selectedCR.getName(), 
    		                prefFlag);

    		              SolroTor_WorkspaceSync.this.cSuccessMsgs +=
    		                (f.toString() + " successfully deleted from the repository." + "\n");

    		              monitor.worked(1);
    		            }
    		            catch (Exception e)
    		            {
    		              Status errorStat = new Status(IStatus.ERROR, 
    		                "WorkspaceSync::delete", 0, 
    		                "Error deleting file " + f.toString() + ", exception: " + e.getMessage(), e);

    		              SolroTor_UIPlugin.logStatus(errorStat);

    		              SolroTor_WorkspaceSync.this.cFailureMsgs += 
    		                "Error deleting file " + 
    		                f.toString() + 
    		                ", exception: " + 
    		                e.getMessage() + 
    		                "\n";
    		            }

    		          }

    		          monitor.done();
    		        }
    		      });
    		    }
    		    catch (Exception e)
    		    {
    		      Status stat = new Status(IStatus.ERROR, 
    		        "WorkspaceSync::delete", 0, 
    		        "Exception occurred: " + e.getMessage(), e);

    		      SolroTor_UIPlugin.logStatus(stat);
    		    }
    		  }

    		  /**
    		   * Moves or renames one repository file onto the path of the single selected
    		   * workspace file. The source is picked in the move dialog from the incoming-new rows
    		   * collected for check-in-as-rename. Exactly one selected file and at least one
    		   * candidate row are required, and each check shows its own error dialog. A dialog
    		   * code other than 0, or no CR, ends the method.
    		   */
    		  private void rename()
    		  {
    		    try {
    		        SolroTor_ServerManager serverMgr = SolroTor_CorePlugin.getServerManager();

    		        final Vector values = serverMgr.getServer(this.server).getServerVector();

    		        boolean renamePerms = SolroTor_PermsWrapper.checkMoveRenamePerms(values);
    		        if (!renamePerms)
    		        {
    		          MessageDialog.openInformation
    		            (this.window.getShell(), "Permissions not Valid!", 
    		            "You currently do not have permissions to move and/or rename resources from the repository.");

    		          return;
    		        }

    		        
    		      ISelection crViewSelection = null;
    		      SolroTor_CRView crView = (SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
    		      if (crView != null) {
    		        crViewSelection = crView.getViewSite().getSelectionProvider().getSelection();
    		      }

    		      if (this.cSelectedFiles.size() != 1) {
    		      		ErrorDialog.openError
    		          (this.window.getShell(), "Can only rename one file", 
    		            "You can only rename/move one file at a time, so that the correct\n" + "connection between the repository and the workspace can be assured.", new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", 
    		            	-6,
    		            	"Can only rename one file", null));
    		        return;
    		      }
    		      IFile renameTargetFile = (IFile)this.cSelectedFiles.elementAt(0);
    		      final String targetFileStr = renameTargetFile.getProjectRelativePath().toOSString();
    		      
    		      if ((this.cRenameFiles == null) || (this.cRenameFiles.size() == 0)) {
      		      		ErrorDialog.openError
      		          (this.window.getShell(), "No files found to rename from", 
   			            "No files were found in the repository which do not already match\n" + 
   			            "to existing files in the Eclipse workspace. Using the workspace\n" +
   			            "synchronizer, such a file would show up as an \"extract\" entry", new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", 
      		            	-6,
      		            	"No valid file found", null));
    		        return;
    		      }
    		      
                  SolroTor_MoveDialog moveDiag = null;

                  moveDiag = new SolroTor_MoveDialog(this.window.getShell(), this.server, crViewSelection, this.cRenameFiles, targetFileStr);

                  final int returnCode = moveDiag.open();

                  if (returnCode != 0) {
                    return;
                  }
                  final SolroTor_CR selectedCR = moveDiag.getCR();
                  final String selectedFile = moveDiag.getRenameFile();
                  
                  if (selectedCR == null) {
                    return;
                  }
      		      IPath temp = renameTargetFile.getLocation();
    		      String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(), this.cProject);
    		      // The target's own project-relative path is cut off the end of its repository
    		      // path to get the root. Example: if the repository path is "base/lib/x.c" for
    		      // target "lib/x.c", the root is "base/", and it is prefixed to both source and
    		      // target.
    		      relpath = relpath.substring(0,relpath.length()-targetFileStr.length());
    		      final String relativeRoot = relpath;

    		      IRunnableContext context = null;
    		      context = new ProgressMonitorDialog(this.window.getShell());

    		      context.run(true, 
    		        true, 
    		        new IRunnableWithProgress() {
    		        public void run(IProgressMonitor monitor) throws InvocationTargetException {
    		          monitor.beginTask
    		            ("Moving file ... please standby ...", 
    		            SolroTor_WorkspaceSync.this.cSelectedFiles.size());

    		          try
    		          {

    		            // Source and target are each split into a parent directory and a name, so
    		            // a single moveFile call can change both the folder and the name.
    		            File sourceFile = new File(relativeRoot + selectedFile);
    		            
    		            File targetFile = new File(relativeRoot + targetFileStr);
    		            
                        SolroTor_FileWrapper.moveFile(
    		              values, 
    		              sourceFile.getParent(), 
    		              targetFile.getParent(), 
    		              sourceFile.getName(), 
    		              targetFile.getName(), 
    		              selectedCR.getName());

    		            SolroTor_WorkspaceSync.this.cSuccessMsgs +=
    		              (selectedFile + " successfully moved and/or renamed in the repository." + "\n");

    		            monitor.worked(1);
    		          }
    		          catch (Exception e)
    		          {
    		            String errorMsg = "Error moving/renaming file " + selectedFile + ".\n" + "Exception: " + ParseThrowable.tidyExceptionMessage(e.getMessage());

    		            Status errorStat = new Status(IStatus.ERROR, 
    		              "WorkspaceSync::delete", 0, 
    		              errorMsg, e);

    		            SolroTor_UIPlugin.logStatus(errorStat);

    		            SolroTor_WorkspaceSync.this.cFailureMsgs += errorMsg + "\n";
    		          }

    		          monitor.done();
    		        }
    		      });
    		    }
    		    catch (Exception e)
    		    {
    		      Status stat = new Status(IStatus.ERROR, 
    		        "WorkspaceSync::rename", 0, 
    		        "Exception occurred: " + e.getMessage(), e);

    		      SolroTor_UIPlugin.logStatus(stat);
    		    }
    		  }


  
	/**
	 * Opens the filter dialog with a message that names the project.
	 */
	public boolean setExcludeProperty() {
		String message = "Project: " + this.cProject.getName();
		return setExcludeProperty(message);
	}
	
	/**
	 * Opens the filter dialog preloaded with the selected entries as project-relative strings. On
	 * OK (code 0) it saves the exclude and include lists on the project and calls scanAndPresent
	 * with the saved scope before returning. It returns true only when the filters were saved, and
	 * the results loop then closes its dialog.
	 */
	public boolean setExcludeProperty(String message) {
		String outString;
		String inString;
		Vector tmpFiles = new Vector();
		
	    if (this.cSelectedFiles != null) {
	        for (Iterator selFilesIter = this.cSelectedFiles.iterator(); selFilesIter.hasNext();) {
	          Object selection = selFilesIter.next();
	          if ((selection instanceof IFile)) {
	            // getFullPath begins with the project name, so dropping the first segment gives
	            // the project-relative path.
	            IPath path = ((IFile)selection).getFullPath();
	            path = path.removeFirstSegments(1);
	            String file = path.toOSString();
	            tmpFiles.add(file);
	          }
	          else {
	        	  String file = (String)selection;
	        	  tmpFiles.add(file);
	          }
	        }
	    }
		SolroTor_ExcludeDialog exclude = new SolroTor_ExcludeDialog(SolroTor_UIPlugin.getActiveShell(), this.cProject, tmpFiles,message);
		
		int option = exclude.open();
		if (option == 0) {
			outString = exclude.getExcludeData();
			inString = exclude.getIncludeData();

			try{
				cProject.setPersistentProperty(SolroTor_Constants.EXCLUDE_FILES_QUALIFIED_NAME, outString);
				cProject.setPersistentProperty(SolroTor_Constants.INCLUDE_FILES_QUALIFIED_NAME, inString);		
			} catch(Exception e){
				e.printStackTrace();
			}
			// Need to refresh the view with this new data
			scanAndPresent(this.cFrom_flag, this.cFolders, this.cSelectedFolder, this.cSelectedFile);
			return true;
		}
		return false;
	}

	/**
	 * Files are checked against both lists, folders only against the exclude list. Both use the
	 * project-relative path in portable form, with "/" separators.
	 */
	public boolean isFiltered(IResource resource) { 
		IPath path = resource.getFullPath();
		path = path.removeFirstSegments(1);
		if (resource instanceof IFile)
			return isFileFiltered(path.toPortableString());
		return isFolderFiltered(path.toPortableString());
	}
	
	/**
	 * A non-empty include list takes priority: a file is filtered unless it matches an include
	 * pattern, and the exclude list is not consulted. Without includes, a file is filtered only if
	 * it matches an exclude pattern. Example: with includes ["src/.*"], "doc/a.txt" is filtered
	 * and "src/a.txt" is not. The lists are read from the project on every call, and an error is
	 * printed and returns false.
	 */
	public boolean isFileFiltered(String resource) {
		boolean filtered = false;
		String outString;
		String inString;

		try{
			outString = cProject.getPersistentProperty(SolroTor_Constants.EXCLUDE_FILES_QUALIFIED_NAME);
			inString = cProject.getPersistentProperty(SolroTor_Constants.INCLUDE_FILES_QUALIFIED_NAME);
			
			Vector inData = SolroTor_ExcludeDialog.parseListData(inString);
			if (inData != null && inData.size() > 0) {
				boolean included = matchElement(inData, resource);
				if (included)
					return false;
				else 
					return true;
			}
			
			Vector outData = SolroTor_ExcludeDialog.parseListData(outString);
			if ((outData == null) || (outData.size() < 1)) {
				return false;			
			}
	
			filtered = matchElement(outData, resource);
		} catch(Exception e){
			e.printStackTrace();
		}
		return filtered;
	}
    
	/**
	 * Folders ignore the include list, so include patterns alone never hide a folder and
	 * checkMembers still walks into it.
	 */
	public boolean isFolderFiltered(String resource) {
		boolean filtered = false;
		String outString;
		try{
			outString = cProject.getPersistentProperty(SolroTor_Constants.EXCLUDE_FILES_QUALIFIED_NAME);

			Vector outData = SolroTor_ExcludeDialog.parseListData(outString);
			if ((outData == null) || (outData.size() < 1)) {
				return false;			
			}
	
			filtered = matchElement(outData, resource);
		} catch(Exception e){
			e.printStackTrace();
		}
		return filtered;
	}
	
	/**
	 * Returns true when the element fully matches any pattern as a Java regular expression.
	 * Backslashes in both become "/". One leading "/" or "./" is dropped from the element. A
	 * pattern that starts with "*" gets a "." in front, so "*.log" becomes ".*.log" and matches
	 * "logs/a.log". A pattern that does not compile counts as no match, and the next pattern is
	 * tried.
	 */
	private boolean matchElement(Vector data, String element) throws PatternSyntaxException {
	    if ((data == null) || (data.size() == 0)) return false;
	    
	    boolean matchFound = false;
	    for (Iterator dataIter = data.iterator(); ((dataIter.hasNext()) && (!matchFound));) {
	    	String dataPattern = (String)dataIter.next();
			dataPattern = dataPattern.replace('\\', '/');
	    	element = element.replace('\\', '/');   
	    	if(element.startsWith("/")) element=element.substring(1);
	    	if(element.startsWith("./")) element=element.substring(2);
	    	if(dataPattern.startsWith("*")) dataPattern="."+dataPattern;
	    	try{
	    		matchFound = Pattern.matches(dataPattern, element);
	    	}catch(PatternSyntaxException e){
	    		matchFound = false;
	    	}
	    }
	    return matchFound;
	  }
	
}
