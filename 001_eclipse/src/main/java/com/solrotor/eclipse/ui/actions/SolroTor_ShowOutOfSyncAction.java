/*
 * Finds local files under an Eclipse project or folder whose checksum differs from the repository
 * copy, lets the user pick some, then either writes the repository copies over them or opens a
 * comparison for the first pick. setActivePart keeps the part whose window supplies every shell,
 * selectionChanged keeps the selection, and run does the rest. It filters out linked resources and
 * checks the provider, server, login and extract permission. It then runs a cancellable progress
 * operation that lists remote files, compares CRCs, shows the chooser dialog on the UI thread and
 * extracts. The background runnable and run share results through instance fields, which run
 * resets before each operation and clears afterward.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.SolroTor_ServerManager;
import com.solrotor.eclipse.core.containers.SolroTor_RemoteDir;
import com.solrotor.eclipse.core.containers.SolroTor_Server;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.dialogs.SolroTor_ResultDialog;
import com.solrotor.eclipse.ui.dialogs.SolroTor_ShowOutOfSyncDialog;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

import scm.eclipse.wrappers.SolroTor_AuthManager;
import scm.eclipse.wrappers.SolroTor_FileWrapper;
import scm.eclipse.wrappers.SolroTor_PermsWrapper;
import scm.eclipse.wrappers.SolroTor_TreeWrapper;

/**
 * Implements the "Show Out of Sync Files" action.
 */
public class SolroTor_ShowOutOfSyncAction implements
        IObjectActionDelegate {
    /**
     * Last structured selection passed to selectionChanged; run reads it, so selectionChanged must
     * have been called before run.
     */
    private IStructuredSelection selection;

    /**
     * Part from setActivePart; its site's workbench window provides the shell for every dialog,
     * and it is handed on to the compare action.
     */
    private IWorkbenchPart wbenchpart;

    /**
     * FROM_PROJECT and FROM_FOLDER are the values of type, telling the background operation
     * whether to start scanning at the project location or at the folder location.
     */
    private final int FROM_PROJECT = 1;

    private final int FROM_FOLDER = 2;
    
    /**
     * Summary text for the result dialog, built up with the selected count, the extracted count
     * and list, and the failures.
     */
    private String result;

    /**
     * Newline-separated list of extracted files, each path relative to the project root.
     */
    private String extract_result;

    /**
     * Message of each failed extraction, one per line.
     */
    private String extractErrMsgs;

    /**
     * Integer indexes into outOfSyncFiles for the rows the user ticked in the dialog.
     */
    private Vector selectedRows;

    /**
     * Each entry is a repository file record (directory at 0, file name at 1, type at 3, CRC at 4)
     * with the local full path appended and read back at index 5.
     */
    private Vector outOfSyncFiles;

    /**
     * Return code of the out-of-sync dialog: 0 extracts, 1 compares; any other value, including
     * the reset value -1, ends the action without a result dialog.
     */
    private int option;

    /**
     * Success and failure counts of extraction; run resets both to 0 before each operation.
     */
    private int count_extract = 0;

    private int extractErrors = 0;

    private IProject selected_project = null;

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        wbenchpart = targetPart;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Non-structured selections are ignored, leaving the earlier selection and enabled state
        // unchanged.
        if (selection instanceof IStructuredSelection) {
            this.selection = (IStructuredSelection) selection;
            // The action is enabled only for a non-empty selection; a null action is accepted, in
            // which case only the selection is stored.
            if (this.selection.size() >= 1) {
                if (action != null) {
                    action.setEnabled(true);
                }
            } else {
                if (action != null) {
                    action.setEnabled(false);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
    	// Receives every selected folder of the first folder's project when more than one resource
    	// is selected; the background loop scans them in this order.
    	final Vector folders = new Vector();
        // An empty selection leaves nothing to scan.
        if (selection.isEmpty()) {
            return;
        }        
        Vector tmpObjs = new Vector();

        /*
         * Linked resources cannot be mapped to the repository.
         */
        boolean linked = false;
        // Linked resources are dropped and everything else is kept in selection order; each
        // element is cast to IResource, so elements must be resources.
        Iterator selIter = selection.iterator();
        while(selIter.hasNext()) {
            Object resource = selIter.next();
            if (SolroTor_FileRelated.isFileLinked((IResource)resource)) {
            	linked = true;
            } else
            	tmpObjs.add(resource);
        }
        
        final IWorkbenchWindow window = wbenchpart.getSite().getWorkbenchWindow();        
        // When only linked resources were selected, the user sees an error with code -6 and
        // nothing runs.
        if(tmpObjs.size() == 0){        	
        	if(linked) {        		
        		ErrorDialog.openError(window.getShell()
                 , "Unable to Synchronize linked resources"
                 , null, new Status(
								IStatus.ERROR, "com.solrotor.eclipse.ui",
								-6,
                                "Linked resources were selected. \nThese resources cannot be mapped to the repository."
                                , null));
        		return;
        	}
        	else
        		return;
        }

        // Only the first kept element decides the scope; objs is used only to gather further
        // folders.
        Object obj = tmpObjs.get(0);
        Object[] objs = tmpObjs.toArray();

        // Non-file elements are adapted to IResource so adapted projects and folders work; a
        // selected IFile matches neither branch below, so project stays null and run returns.
        if (obj != null
            && !(obj instanceof org.eclipse.core.resources.IFile)) {
            // We were selecting something other than a file.
            IAdaptable adaptable = (IAdaptable) obj;
            obj = adaptable.getAdapter(IResource.class);
        }
        if (obj == null) {
            return;
        }

        int type = -1;
        IProject project = null;
        IFolder folder = null;
        // Example: selecting folders A and B of project P plus folder C of project Q gives folders
        // = [A, B], since C is in another project; with a single folder, folders stays empty and
        // only that folder is scanned; a project ignores the rest of the selection.
        if (obj instanceof IProject) {
            type = FROM_PROJECT;
            project = (IProject) obj;
        } else if (obj instanceof IFolder) {
            type = FROM_FOLDER;
            folder = (IFolder) obj;
            project = folder.getProject();
            if(objs.length>1){  
            	folders.add(folder);
            	for(int i=1;i<objs.length;i++){
            		if (objs[i] instanceof IFolder
            			&& ((IFolder) objs[i]).getProject().equals(project))
            			folders.add(objs[i]);
		       	}
		    }
        }
        if (project == null) {
            return;
        }
        // Only projects shared with the SolroTor provider go on; any other project returns without
        // a message.
        RepositoryProvider provider = RepositoryProvider
            .getProvider(project);
        if (provider == null) {
            return;
        }
        if (!provider
            .getID()
            .equals(SolroTor_RepositoryProvider.ID)) {
            return;
        }
        
        // Reset the shared fields so results from an earlier run cannot leak into this one.
        selectedRows = new Vector();
        outOfSyncFiles = new Vector();
		option = -1;
        count_extract = 0;
        extractErrors = 0;
        IRunnableContext context = null;

        try {
            // The project's "server" persistent property names the server entry, which the server
            // manager must recognize.
            String entry = project
                .getPersistentProperty(new QualifiedName(
                    SolroTor_CorePlugin.Plugin_ID,
                    "server"));

            SolroTor_ServerManager manager = SolroTor_CorePlugin.getServerManager();
            
            if(!manager.checkName(entry)) {
            	MessageDialog
            	.openError(window.getShell(),
                               "Unable to sync files",
                               "Server does not exist");
                return;            	
            }
            SolroTor_Server server = manager.getServer(entry);
            Vector server_vector = server.getServerVector();
			
			// The login key is built from server vector elements 2, 0 and 1 as "e2@e0:e1"; element
			// 2 is also shown as the user name.
			String logKey = server_vector.get(2) + "@"; 
	        logKey += server_vector.get(0) + ":"
	            + server_vector.get(1);
	        boolean did_login = SolroTor_AuthManager.getLoginStatus(logKey);

	        // When not logged in, the user may open the login wizard; the status is read again
	        // after the wizard closes, and run stops if the user declined or is still not logged
	        // in.
	        if (!did_login) {
				boolean ok = MessageDialog
					.openQuestion(
						window.getShell(),
						"Login",
						"User "
							+ server_vector.get(2)
							+ " is not currently logged in to: "
							+ logKey
							+ "\nDo you want to log in ?");
				if (!ok)
					return;
				SolroTor_AuthWizard login_wizard = new SolroTor_AuthWizard(entry);
				WizardDialog dialog = new WizardDialog(window.getShell(), login_wizard);
				dialog.open();
	        
				did_login = SolroTor_AuthManager.getLoginStatus(logKey);
				if(!did_login)
					return;
			}

            // Extract permission is required before scanning, whichever option the user later
            // picks.
            boolean perms = SolroTor_PermsWrapper
                .checkExtractPerms(server_vector);
            if (!perms) {
                MessageDialog
                    .openError(
                        window.getShell(),
                        "Synchronize Files",
                        "User "
                            + server_vector.get(2)
                            + " does not have permissions to extract files");
                return;
            }

            // The first two arguments of run fork the work to a non-UI thread and allow
            // cancelling; the final copies carry the values into the anonymous runnable.
            context = new ProgressMonitorDialog(window
                .getShell());
            final int f_type = type;
            final String f_server = entry;
            final IProject f_proj = project;
            final IFolder f_fold  = folder;

            context.run(true, true, new IRunnableWithProgress() {

                public void run(IProgressMonitor monitor)
                    throws InvocationTargetException,
                    InterruptedException {
                    try {
                        // Start from empty strings so the += appends below build on nothing left
                        // over.
                        result = new String();
                        extract_result = new String();
                        extractErrMsgs = new String();

                        Vector files = new Vector();
                   		// With several folders, the collection phase reports one unit per folder;
                   		// otherwise it is a single 100-unit task, completed in one step.
                   		if(folders.size() > 1) {
                   			monitor.beginTask(
                                "Collecting file information ...", folders.size());
                   		}
                   		else {
                   			monitor.beginTask(
                    			"Collecting file information ...", 100);
                   		}
                        SolroTor_Server server = SolroTor_CorePlugin.getServerManager().getServer(f_server);
                        IPath path = null;
                        int fi = 0;
                        // Scans path once for a project; for several folders it starts with the
                        // first folder, which is also folders[0], and moves on through the rest.
                        if (f_type == FROM_PROJECT) path = f_proj.getLocation();
		   				else if(f_type == FROM_FOLDER) path = f_fold.getLocation();
		   					do {
                        String relpath = SolroTor_ServerManager
                            .getRepositoryPath(path
                                .toOSString(), f_proj);
                        // A null, empty or "." repository path means the location maps to the
                        // repository root, so files are gathered from every remote directory the
                        // server lists.
                        if (relpath == null
                            || relpath.length() == 0
                            || relpath.equals(".")) {
                            monitor
                                .subTask("Collecting file information ...");
                            Object[] ts_folders = server
                                .getFolders();
                            for (int i = 0; i < ts_folders.length; i++) {
                                if (ts_folders[i] instanceof com.solrotor.eclipse.core.containers.SolroTor_RemoteDir) {
                                    Vector res = SolroTor_TreeWrapper
                                        .getAllFiles(
                                            ((SolroTor_RemoteDir) (ts_folders[i])).server,
                                            ((SolroTor_RemoteDir) (ts_folders[i])).fullPath,
                                            true);
                                    files.addAll(res);
                                }
                            }
                        } else {
                            Vector res = new Vector();
                            // A missing or empty remote directory counts as having no files; any
                            // other failure is rethrown and aborts the whole operation.
                            try {
                                res = SolroTor_TreeWrapper
                                    .getAllFiles(
                                        server_vector,
                                        relpath,
                                        true);
                            } catch (Exception e) {
                                String msg = e.getMessage();
                                if (msg.indexOf("Could not locate directory") == -1
                                    && msg
                                        .indexOf("No files found") == -1) {
                                    throw e;
                                }
                            }
                            files.addAll(res);
                        }
                        // Example with folders [A, B, C]: after A, fi becomes 1 and path becomes
                        // B; after C, fi reaches 3 and the loop ends.
                        if(f_type == FROM_FOLDER && folders.size() > 1) {
			   				monitor.worked(1);
			   				fi++;
				   			if(fi >= folders.size()) break;				   
				   			path = ((IFolder)folders.elementAt(fi)).getLocation();
         				} else {
         					monitor.worked(100);
         					break;
         				}
			   		} while(true);
                        
                        // Second phase: one work unit per collected record, checked for cancel
                        // before each one.
                        int count_outofsync = 0;
                        monitor
                            .beginTask(
                                "Analyzing project ... please standby ...",
                                files.size());
                        String root_dir_str = f_proj
                            .getLocation().toOSString();
                        IPath root_dir = new Path(
                            root_dir_str);
                        for (int i = 0; i < files.size(); i++) {
                            if (monitor.isCanceled()) {
                            	return;
                            }
                            
                            Vector val = (Vector) files.get(i);
                            // Repository path of the project root, with "." turned into "" so that
                            // nothing is stripped; example: root maps to "proj", record directory
                            // "proj/src" and name "A.java" give root/src/A.java.
                            String relpath = SolroTor_ServerManager
                                .getRepositoryPath(
                                    root_dir_str, f_proj);
                            if (relpath.equals(".")) {
                                relpath = "";
                            }
                            String localRP = ((String) val
                                .get(0))
                                .substring(relpath
                                    .length());
                            IPath fullpath = root_dir
                                .append(localRP)
                                .append(
                                    (String) val
                                        .get(1));
                            String fullpath_str = fullpath
                                .toOSString();
                            // The subtask shows the path relative to the root by cutting the root
                            // string plus one separator character.
                            monitor
                                .subTask("Analyzing file "
                                    + fullpath_str
                                        .substring(root_dir_str
                                            .length() + 1));
                            monitor.worked(1);
                            File test = fullpath.toFile();
                            // Files missing locally are skipped, so only existing files can be
                            // listed as out of sync.
                            if (test.exists()) {
                                String repCRC = (String) val
                                    .get(4);
                                String type = (String) val
                                    .get(3);
                                String fileCRC = SolroTor_FileWrapper
                                    .getCRC(test
                                        .getCanonicalPath(),
                                        type);
                                // For a binary file, a CRC mismatch is rechecked as ASCII, and the
                                // file counts as out of sync only if that CRC differs too.
                                if (type.equals(SolroTor_FileWrapper.FILE_TYPE_BINARY)
                                    && !fileCRC
                                        .equals(repCRC)) {
                                    fileCRC = SolroTor_FileWrapper
                                        .getCRC(
                                            test
                                                .getCanonicalPath(),
                                            "ASCII");
                                }
                                // Appending the local path makes it index 5 of the record, which
                                // the extract, compare and report code read.
                                if (!fileCRC.equals(repCRC)) {
                                    val
                                        .add(fullpath_str);
                                    outOfSyncFiles
                                        .add(val);
                                    count_outofsync++;
                                }
                            }
                        }
                        
                        // The dialog must run on the UI thread; syncExec blocks this thread until
                        // it closes, so option and selectedRows are set before they are read
                        // below. With no out-of-sync files, a message is shown and option stays
                        // -1.
                        window.getShell()
                        .getDisplay().syncExec(
                            new Runnable() {
                                public void run() {
                                    if (outOfSyncFiles
                                        .size() == 0) {
                                        MessageDialog
                                            .openError(
                                                window
                                                    .getShell(),
                                                "Synchronize Files",
                                                "There are no out of sync files under the selected resource ");
                                        return;
                                    }
                                    SolroTor_ShowOutOfSyncDialog input =
                                        new SolroTor_ShowOutOfSyncDialog(
                                            window
                                                .getShell(),
                                            f_proj,
                                            outOfSyncFiles);
                                    option = input
                                        .open();
                                    selectedRows = input
                                        .getSelectedRowIndexes();
                                    input
                                        .disposeImages();
                                }
                            });
                        // option 0 extracts the selected files, option 1 compares the first one
                        if (option != 0
                            && option != 1) {
                            return;
                        }
                        // Extraction runs here in the background thread; option 1 falls through to
                        // the compare code after context.run returns.
                        if (option == 0) {
                        	if (selectedRows.size() == 0) {
                        		result += "Nothing to extract";
                        	} else {
                        		result += "Number of files selected: " + selectedRows.size();
                        		monitor
                        		.beginTask(
                        				"Extracting files ... please standby ...",
                        				selectedRows.size());
                        	}
                        for (int i = 0; i < selectedRows.size(); i++) {
                            // On cancel, the project is refreshed so files already written show up
                            // in the workspace before the runnable returns.
                            if (monitor.isCanceled()) {
                                // refresh the files retrieved
                            	f_proj.refreshLocal(IResource.DEPTH_INFINITE,
                    					new NullProgressMonitor());
                                return;
                            }
                            int index = ((Integer) selectedRows.get(i)).intValue();
                            Vector extract = (Vector) outOfSyncFiles
                                .get(index);
                            monitor
                                .subTask("Extracting File "
                                    + ((String) extract
                                        .get(5))
                                        .substring(root_dir_str
                                            .length() + 1));
                            // Each file is written from its repository directory (index 0) to its
                            // local path (index 5); a failure is recorded and the loop goes on
                            // with the next file.
                            try {
                                SolroTor_FileWrapper
                                    .writeFile(
                                        server_vector,
                                        (String) extract
                                            .get(0),
                                        (String) extract
                                            .get(5));
                                monitor.worked(1);
                                count_extract++;
                                extract_result += ((String) extract
                                    .get(5))
                                    .substring(root_dir_str
                                        .length() + 1)
                                    + "\n";
                            } catch (Throwable err) {
                                monitor.worked(1);
                                extractErrMsgs += err
                                    .getMessage()
                                    + "\n";
                                extractErrors++;
                            }
                        }// end for

                        }
                    } catch (Throwable te) {
                        // Any failure is wrapped, so context.run passes it on as an
                        // InvocationTargetException to the outer catch.
                        throw new InvocationTargetException(te);
                    } finally {
                        // In finally so the progress monitor ends even on failure or early return.
                        monitor.done();
                    }
                }
            });
            
            // Back on the UI thread after the operation finished; other option values skip both
            // handling and cleanup.
            if (option == 0 || option == 1) {
                if (option == 1) {     
                	// Compare uses only the first selected row, finds the workspace file at its
                	// local path and drives SolroTor_CompareWithHeadAction as the workbench would;
                	// a path outside the workspace does nothing.
                	if (selectedRows == null
         		   || selectedRows.size() == 0) {
                		throw new Exception("Nothing to compare");
         		}
                	int index = ((Integer) selectedRows.get(0)).intValue();
                	Vector extract = (Vector) outOfSyncFiles
                    		.get(index);
                	String fullFilePath = (String) extract
                		.get(5);
                	IPath fileIPath = new Path(fullFilePath);
                	IFile selectedFile = ResourcesPlugin.getWorkspace()
                		.getRoot().getFileForLocation(fileIPath);        	
            		if (selectedFile != null) {
            			StructuredSelection action_selection =
                                new StructuredSelection(selectedFile);
            			SolroTor_CompareWithHeadAction action_item =
            					new SolroTor_CompareWithHeadAction();
            			action_item.setActivePart(null, wbenchpart);
            			action_item.selectionChanged(null, action_selection);
            			action_item.run(null);
            		}
                }
            	if (option == 0) {
            		// The workspace is refreshed only when at least one file was written.
            		if (count_extract > 0) {
            			result += "\n"
            					+ "Number of files extracted: "
            					+ count_extract + "\n";
            			result += "\n"
            					+ "The following files were extracted successfully:\n"
            					+ extract_result;
            			project.refreshLocal(
            					IResource.DEPTH_INFINITE,
            					new NullProgressMonitor());
            		}
            		if (extractErrors > 0) {
            			result += "\n"
            					+ "Number of files failed: "
            					+ extractErrors + "\n";
            			result += extractErrMsgs
            					+ "\n";
            		}
            		SolroTor_ResultDialog rdialog = new SolroTor_ResultDialog(
            				window.getShell(), "Result", 
            				"SolroTor Synchronize Files \nDetails:",
            				result);
            				rdialog.open();
            	}
                // Clear the shared fields so the large vectors are released between runs.
                extract_result = null;
                result = null;
                extractErrMsgs = null;
                outOfSyncFiles = null;
                selectedRows = null;
            }
        } catch (Throwable err) {
            // Unwrap an InvocationTargetException from context.run to reach the failure raised in
            // the runnable.
            Throwable cf = err;
            if (cf instanceof InvocationTargetException) {
                cf = ((InvocationTargetException) cf)
                    .getTargetException();
            }
            // The message prefix depends on which option was chosen when the failure happened.
            String message = null;
            if (option == 0) {
                message = "Unable to extract files ... \n";
            } else if (option == 1) {
                message = "Unable to compare file ... \n";
            }
            // Core and team exceptions report their status message instead of the exception
            // message.
            if (cf instanceof CoreException) {
                message += ((CoreException) cf)
                    .getStatus().getMessage();
            } else if (cf instanceof TeamException) {
                message += ((TeamException) cf).getStatus()
                    .getMessage();
            } else if (cf instanceof OperationCanceledException) {
                message += "Operation canceled by user";

            } else {
                message += cf.getMessage();
            }

            // After a partial extraction the written files are listed and the project is
            // refreshed; a refresh failure is ignored so the result dialog still opens.
            if (option == 0 && count_extract > 0) {
                message += "\n\n"
                    + "Number of files selected: "
                    + selectedRows.size();
                message += "\n" + "Number of files extracted: "
                    + count_extract;
                message += "\n\n"
                    + "The following files were extracted successfully:\n"
                    + extract_result;
                try {
				project.refreshLocal(IResource.DEPTH_INFINITE,
						new NullProgressMonitor());
				} catch (Exception ex) {
					// ignore
				}
            }
            // Failed extractions are appended with their count and collected messages.
            if (extractErrors > 0) {
                message += "\n" + "Number of files failed: "
                    + extractErrors;
                message += extractErrMsgs + "\n";
            }
            SolroTor_ResultDialog rdialog = new SolroTor_ResultDialog(
                    window.getShell(), "Result", 
                    "SolroTor Synchronize Files" +
                    "\nDetails:",
                    message);
            rdialog.open();
            // Clear the shared fields after a failure as after success, so the next run starts
            // empty.
            outOfSyncFiles = null;
            selectedRows = null;
            message = null;
            extract_result = null;
            result = null;
            extractErrMsgs = null;
        }
    }// run
}
