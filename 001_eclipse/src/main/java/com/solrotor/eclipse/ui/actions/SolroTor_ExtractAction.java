/*
 * Copies remote files into a local Eclipse project from a view popup action, starting from one
 * selected server, remote folder or remote file. run first makes sure the user is logged in,
 * offering an authentication wizard if not. It then checks extract permissions and opens an
 * extract wizard that supplies the target project, the recurse flag and the root option. The
 * copying runs in a forked, cancelable progress dialog: it collects (remote path, file name)
 * entries, maps each to a path under the project location, asks on the UI thread before
 * overwriting existing files that are not writable, and writes each one through the file wrapper.
 * A summary built in the shared result field is then shown in a result dialog and the project is
 * refreshed, while any failure is unwrapped and shown in an error dialog.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.containers.SolroTor_RemoteDir;
import com.solrotor.eclipse.core.containers.SolroTor_RemoteFile;
import com.solrotor.eclipse.core.containers.SolroTor_Server;
import com.solrotor.eclipse.ui.dialogs.SolroTor_ResultDialog;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;
import com.solrotor.eclipse.ui.wizards.SolroTor_ExtractWizard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;

import scm.eclipse.wrappers.SolroTor_AuthManager;
import scm.eclipse.wrappers.SolroTor_FileWrapper;
import scm.eclipse.wrappers.SolroTor_PermsWrapper;
import scm.eclipse.wrappers.SolroTor_TreeWrapper;

/**
 * Keeps the last structured selection and the view part between Eclipse callbacks, so
 * selectionChanged and init must have supplied them before run uses them.
 */
public class SolroTor_ExtractAction implements IViewActionDelegate {

	/**
     * Selected object by the user.
     */
	private IStructuredSelection selection;
    /**
     * View part.
     */
    private IViewPart wbenchpart;

    /**
     * Integers identifying the user's selection.
     */
    private final int FROM_SERVER = 1;
    /**
     * These codes are stored in from and passed to the extract wizard, and they pick which branch
     * collects files and which root-path check applies.
     */
    private final int FROM_FOLDER = 2;
    private final int FROM_FILE = 3;

    /**
     * Index recording user's choice when asked to overwrite.
     */
    private int index;

    /**
     * String that keeps all the results from the SCM operation.
     */
    private String result;

    /**
     * Method declared on IViewActionDelegate
     *
     * @param part The ViewPart
     */
    public void init(IViewPart part) {
    	// The view part is kept so that run can reach the workbench window and its shell for every
    	// dialog it opens.
    	wbenchpart = part;
    }

    /**
     * Method declared on IViewActionDelegate
     *
     * @param action The action to enable or disable
     * @param selection The selected tree element
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // A selection that is not structured is ignored, so the previously stored selection and
        // the enabled state stay as they were.
        if (selection instanceof IStructuredSelection) {
            this.selection = (IStructuredSelection) selection;
            // The action is enabled only for exactly one element because run acts on the first
            // element alone; when action is null only the selection is stored.
            if (this.selection.size() == 1 && action != null) {
                action.setEnabled(true);
            } else if (action != null) {
                action.setEnabled(false);
            }
        }
    }

    /**
     * Method is called when the user selects the popup menu option
     * associated with this action.  The method implements the
     * actions associated with the action.
     *
     * @param action (unused)
     */
    public void run(IAction action) {

        // An empty selection makes the action do nothing.
        if (!selection.isEmpty()) {

        	/*
        	 * The user's selection
        	 */
        	SolroTor_Server server = null;
        	// At most one of server, folder and file is set below, and it matches the value put in
        	// from.
        	SolroTor_RemoteDir folder = null;
        	SolroTor_RemoteFile file = null;

        	/*
        	 * Authentication information
        	 */
            int from = -1;
            String server_name;
            String name;
            // values is the connection vector of the selected node, and indexes 0 to 4 are read
            // below to build the login key and the wizard title.
            Vector values = null;

            /*
             * Determine the type of selected object
             */
            Object obj = selection.getFirstElement();
            // Folders and files have no vector of their own here: a folder uses its server field
            // and a file uses the server field of its parent folder.
            if (obj instanceof SolroTor_Server) {
                server = (SolroTor_Server) obj;
                from = FROM_SERVER;
                values = server.getServerVector();
            } else if (obj instanceof SolroTor_RemoteDir) {
                folder = (SolroTor_RemoteDir) obj;
                from = FROM_FOLDER;
                values = folder.server;
            } else if (obj instanceof SolroTor_RemoteFile) {
                file = (SolroTor_RemoteFile) obj;
                from = FROM_FILE;
                values = file.getParent().server;
            }
            // name is the key used for every login check, shaped values[2]@values[0]:values[1];
            // with values a, b, c, d, e it becomes c@a:b.
            name = (String) values.get(2) + "@";
            name += (String) values.get(0) + ":";
            name += (String) values.get(1);
            // server_name appends values[3] and values[4] and is passed to both wizards; the same
            // example gives c@a:b (d->e).
            server_name = name + " (";
            server_name += (String) values.get(3) + "->";
            server_name += (String) values.get(4) + ")";

            /*
             * Check if logged in.  If not, open SolroTor_AuthWizard.
             */
           final IWorkbenchWindow window = wbenchpart.getSite().getWorkbenchWindow();

            // Failures from here on, including those thrown inside the forked extract, are
            // reported by the catch at the end of this method.
            try {
                if (!SolroTor_AuthManager.getLoginStatus(name)) {
                    // Ask user if he wants to log in.
                    boolean choice =
                        MessageDialog.openQuestion(window.getShell(),
                                           "Login",
                                           "User " +
                                           (String) values.get(2) +
                                           " is not currently logged in to: " +
                                           name +
                                           "\nDo you want to log in ?");
                    // Declining the question ends the action without opening the wizard.
                    if (!choice) { // Does not want so, return
                        return;
                    }
                    // Open up the Authenticate wizard
                    SolroTor_AuthWizard wizard = new SolroTor_AuthWizard(server_name);
                    WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
                    // open blocks until the wizard closes, so the login status can be checked
                    // again right after it, and the action goes on only if that second check
                    // succeeds.
                    dialog.open();

                    // Log in ?
                    if (!SolroTor_AuthManager.getLoginStatus(name)) {
                        return;
                    }
                }

                /*
                 * If we are here that means the user is logged in.
                 * Check if he has permissions to extract files.
                 */
                boolean perms = SolroTor_PermsWrapper.checkExtractPerms(values);

                 // Without extract permission the user only sees the error dialog in the else
                 // branch.
                 if (perms) {

                    /*
                     * Open the Extract wizard to obtain some extract
                     * specific information from the user.
                     */
                    SolroTor_ExtractWizard wizard = new SolroTor_ExtractWizard(server_name, from);
                    WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
                    dialog.setPageSize(300, 300);
                    // open blocks, and the project, recurse and root choices are read from the
                    // wizard only after it has closed.
                    dialog.open();

                    IProject targetProject = wizard.getProject();
                    // A null project ends the action before anything is extracted.
                    if (targetProject == null) {
                        return;
                    }

                    /*
                     * Obtain the world we're living in :-)
                     */
                    final boolean recurse = wizard.getRecurse();
                    // useroot turns on both the outside-root confirmation below and the stripping
                    // of the relative-path prefix inside the extract loop.
                    final boolean useroot = wizard.useRoot();
                    // The project's localroot persistent property holds its relative path; a
                    // missing value or . becomes empty, which turns off both the confirmation and
                    // the prefix stripping.
                    String tmprelpath = (String)targetProject.getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "localroot"));
                    if (tmprelpath == null || tmprelpath.equals(".")) {
                        tmprelpath = "";
                    }
                    // Copied into a final local so that the anonymous runnable can read it.
                    final String relpath = tmprelpath;

                    // Converted to OS form so that it can be compared with folder paths converted
                    // the same way; for example a/b becomes a\b on Windows.
                    IPath path = new Path(relpath);
                    String pathStr = path.toOSString();

                    // Check if target is outside of root location
                    if (useroot && from == FROM_FOLDER) {
                        // The folder's full path gets the same null and . handling and the same OS
                        // conversion as relpath, so the two strings are comparable.
                        String folderPathStr = folder.fullPath;
                        if (folderPathStr == null || folderPathStr.equals(".")) {
                            folderPathStr = "";
                        }
                        IPath folderPath = new Path(folderPathStr);
                        folderPathStr = folderPath.toOSString();

                        // The test is a plain string prefix: with relpath src, folder src/x passes
                        // silently and doc/x asks for confirmation, while selections of a whole
                        // server get no check at all.
                        if ((pathStr != null && pathStr.length() > 0) &&
                               !folderPathStr.startsWith(pathStr)) {
                            boolean tmp =
                                MessageDialog.openConfirm(
                                                       window.getShell(),
                                                       "Extract Directory",
                                                       "The selected directory is not part of the relative path " +
                                                       "all parent folders will be created.\n" +
                                                       "Do you want to continue?");
                            // Cancelling here stops the action before any file is touched.
                            if (!tmp) {
                                return;
                            }
                        }
                    }
                    else if (useroot && from == FROM_FILE) {
                        // For a single file the check uses its parent folder's path and the same
                        // prefix rule, with only the dialog wording changed.
                        String folderPathStr = file.getParent().fullPath;
                        if (folderPathStr == null || folderPathStr.equals(".")) {
                            folderPathStr = "";
                        }
                        IPath folderPath = new Path(folderPathStr);
                        folderPathStr = folderPath.toOSString();

                        if ((pathStr != null && pathStr.length() > 0) &&
                               !folderPathStr.startsWith(pathStr)) {
                            boolean tmp =
                                MessageDialog.openConfirm(
                                                       window.getShell(),
                                                       "Extract File",
                                                       "The selected file is not part of the relative path " +
                                                       "all parent folders will be created.\n" +
                                                       "Do you want to continue?");
                            if (!tmp) {
                                return;
                            }
                        }
                    }

                    // Assign all the input vars to final
                    final int fromKind = from;
                    // The anonymous runnables can only capture final locals, which is why the
                    // selection state and the shell are copied here.
                    final SolroTor_Server finalServer = server;
                    final SolroTor_RemoteDir finalFolder = folder;
                    final SolroTor_RemoteFile finalFile = file;
                    final Vector serverValues = values;
                    final Shell finalShell = window.getShell();

                    // Create an operation and execute it using the progress dialog
                    IRunnableContext context = null;
                    // run(true, true, ...) forks the work off the UI thread and shows a cancel
                    // button; it returns when the runnable ends and rethrows its failures as
                    // InvocationTargetException.
                    context = new ProgressMonitorDialog(window.getShell());
                    context.run(true, true, new IRunnableWithProgress()
                    {
                        public void run(IProgressMonitor monitor)
                            throws InvocationTargetException, InterruptedException {
                            try {
                                // These counters and the two list headers feed the summary, and
                                // each header is appended only when its counter is nonzero.
                                int count_extract   = 0;
                                int count_noextract = 0;
                                int count_overwrite = 0;
                                String noextract    = new String("\nThe following files could not be extracted: \n");
                                String overwrite    = new String("\nThe following files were not overwritten: \n");

                                // result is a field rather than a local so that the UI runnable
                                // below can read it; it is set to null after being shown.
                                result = new String("Total number of files: ");
                                // The first phase, collecting the file list, reports 50 of 100
                                // units.
                                monitor.beginTask("Collecting file information ...", 100);
                                // Each entry of files is a Vector whose element 0 is the remote
                                // relative path and element 1 the file name, as the single-file
                                // branch builds it.
                                Vector files = new Vector();
                                if (fromKind == FROM_SERVER) {
                                    monitor.subTask("Collecting file information ...");

                                    // Get all the modules for the selecter server
                                    Object[] folders = finalServer.getFolders();
                                    // Only children that are remote folders contribute, and each
                                    // is listed with its own server vector and full path, with
                                    // recurse passed through.
                                    for (int i=0; i < folders.length; i++) {
                                        if (folders[i] instanceof SolroTor_RemoteDir) {
                                            Vector res = SolroTor_TreeWrapper.getAllFiles(
                                                ((SolroTor_RemoteDir)folders[i]).server,
                                                ((SolroTor_RemoteDir)folders[i]).fullPath,
                                                recurse);
                                            files.addAll(res);
                                        }
                                    }
                                }
                                else if (fromKind == FROM_FOLDER) {
                                    // A folder is listed in a single call, again passing recurse
                                    // through.
                                    Vector res = SolroTor_TreeWrapper.getAllFiles(finalFolder.server, finalFolder.fullPath, recurse);
                                    files.addAll(res);
                                }
                                else if (fromKind == FROM_FILE) {
                                    // A single file needs no lookup: its entry is built directly
                                    // from its parent's full path and its own name.
                                    Vector val = new Vector();
                                    val.add(finalFile.getParent().fullPath);
                                    val.add(finalFile.getName());
                                    files.add(val);
                                }
                                monitor.worked(50);

                                // Used for tracking purposes
                                boolean all_flag = false;
                                // all_flag and notoall_flag remember Yes To All and No To All for
                                // the rest of this run, so the question is not repeated.
                                boolean notoall_flag = false;

                                // Loop through all the files and obtian the local directory.
                                monitor.beginTask("Extracting files ... please standby ...", files.size());
                                // The second phase restarts the task with one unit per file, and
                                // the project location serves as the root of every local path.
                                String root_dir_str = targetProject.getLocation().toOSString();
                                IPath root_dir = new Path(root_dir_str);
                                for (int i=0; i < files.size(); i++) {
                                    // Cancelling stops before the next file but still refreshes
                                    // the project and falls through to the summary, so the files
                                    // already written are reported.
                                    if (monitor.isCanceled()) {
                                        targetProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                                        break;
                                    }
                                    Vector val = (Vector)files.get(i);
                                    String localRP = (String)val.get(0); /* Relative Path */

                                    // Strips the project's relative path from the front of the
                                    // remote path, so that the local tree starts below that path
                                    // instead of repeating it.
                                    if (useroot) {
                                        IPath path = new Path(relpath);
                                        for(int j=0; j < path.segmentCount(); j++) { // For each segment of the
                                            String tmpDir = path.segment(j);         // local relative path
                                            // With relpath a/b, localRP /a/b/c and File.separator
                                            // /, pass one removes / then a, leaving /b/c, and pass
                                            // two removes / then b, leaving /c; a segment that
                                            // does not match is skipped and the next is still
                                            // tried.
                                            if (localRP.startsWith(File.separator)) { // Skip all slashes
                                                localRP = localRP.substring(1);
                                            }
                                            if (localRP.startsWith(tmpDir)) { // Look for a match
                                                localRP = localRP.substring(tmpDir.length());
                                            }
                                        }
                                    }

                                    // The local target is the project location, then the stripped
                                    // relative path, then the file name.
                                    IPath fullpath = root_dir.append(localRP).append((String)val.get(1));
                                    String fullpath_str = fullpath.toOSString();

                                    // substring(root length + 1) removes the root and the
                                    // separator after it, so the message shows a project-relative
                                    // path.
                                    monitor.subTask("Extracting file " + fullpath_str.substring(root_dir_str.length()+1));
                                    monitor.worked(1);

                                    File test = fullpath.toFile();
                                    // An existing writable file is not touched and is counted as
                                    // not extracted, without any question to the user.
                                    if (test.exists() && test.canWrite()) {
                                        // No extract
                                        noextract += (fullpath_str.substring(root_dir_str.length()+1) + " - " +
                                                         "File exists and is writable \n");
                                        count_noextract++;
                                    } else {
                                        // Only existing files that are not writable reach the
                                        // prompt, and only until Yes To All is chosen; files that
                                        // do not exist yet are written directly.
                                        if (test.exists() && !all_flag) {
                                            if (notoall_flag == true) {
                                                // After No To All, every later file gets answer 3
                                                // without being asked.
                                                index = 3;
                                            } else { // OBS: The action code must be implemented in the run method (good example)
                                                // Open MessadeDialog asking for user's choice
                                                finalShell.getDisplay().syncExec(new Runnable()
                                                {
                                                     // The dialog has to be created on the UI thread, so
                                                     // syncExec runs it there and blocks this worker
                                                     // until it closes; the answer goes into the index
                                                     // field because the runnable cannot assign a local.
                                                     public void run()
                                                     {
                                                         // The button order fixes the indexes: 0 Yes, 1 No, 2
                                                         // Yes To All, 3 No To All, with Yes as the default.
                                                         String[] options = {"Yes", "No", "Yes To All", "No To All"};
                                                         MessageDialog dialog = new MessageDialog(
                                                                                 window.getShell(), "Extract Files",
                                                                                 null,
                                                                                 "File: " + fullpath.toOSString() +
                                                                                 " exists ... Overwrite ??",
                                                                                 MessageDialog.QUESTION, options, 0);
                                                          index = dialog.open();
                                                     };
                                                });
                                            }
                                            // Only 0 and 2 go on to the write; any other value,
                                            // including one that matches no button, takes the
                                            // not-overwritten branch.
                                            if (index == 0 || index == 2) {
                                                if (index == 2) { // Yes to all
                                                    all_flag = true;
                                                }
                                            } else { // Do not overwrite
                                                // No extract
                                                overwrite += (fullpath_str.substring(root_dir_str.length()+1) + "\n");
                                                count_overwrite++;
                                                if (index == 3) { // No to all
                                                    notoall_flag = true;
                                                }
                                                // continue skips the write for this file, and the
                                                // file is listed in the not-overwritten part of the
                                                // summary.
                                                continue;
                                            }
                                        }
                                        try {
                                            // Passes the server vector, the entry's remote path as
                                            // it was listed rather than the stripped one, and the
                                            // local target path.
                                            SolroTor_FileWrapper.writeFile(serverValues,
                                                (String)val.get(0), fullpath.toOSString());
                                            count_extract++; /* Successfully extracted  */
                                        } catch(Exception e) {
                                            // Only a permission message is tolerated for each
                                            // file; any other exception is rethrown, wrapped by
                                            // the outer catch, and ends the whole run.
                                            if (e.getMessage().indexOf("Inadequate permissions to view file") != -1) {
                                                // No extract
                                                noextract += (fullpath_str.substring(root_dir_str.length()+1) + " - " +
                                                             "Inadequate permissions to view file" + "\n");
                                                count_noextract++;
                                            } else {
                                                throw e;
                                            }
                                        }
                                    }
                                }
                                // Compile the result
                                result += files.size() + "\n";
                                // An empty list also advances the monitor before nothing to
                                // extract is noted.
                                if (files.size() == 0) {
                                    monitor.worked(100);
                                    result += "Nothing to extract \n";
                                }
                                // With 3 files, 2 written and 1 declined, the summary reads Total
                                // number of files: 3, then 2 files were successfully extracted,
                                // then 1 file was not overwritten, followed by the declined file's
                                // path.
                                if (count_extract != 0) {
                                    if (count_extract == 1) {
                                        result += "File successfully extracted \n";
                                    } else {
                                        result += count_extract + " files were successfully extracted \n";
                                    }
                                }
                                if (count_noextract != 0) {
                                    if (count_noextract == 1) {
                                        result += count_noextract + " file could not be extracted \n";
                                    } else {
                                        result += count_noextract + " files could not be extracted \n";
                                    }
                                }
                                if (count_overwrite != 0) {
                                    if (count_overwrite == 1) {
                                        result += count_overwrite + " file was not overwritten \n";
                                    } else {
                                        result += count_overwrite + " files were not overwritten \n";
                                    }
                                }
                                // The detailed file lists always come after all the counts.
                                if (count_noextract != 0) {
                                    result += noextract;
                                }
                                if (count_overwrite != 0) {
                                    result += overwrite;
                                }
                                // The result dialog is opened on the UI thread and blocks the
                                // worker until it is dismissed, so the project refresh comes after
                                // it.
                                finalShell.getDisplay().syncExec(new Runnable()
                                {
                                     public void run()
                                     {
                                         // Display the result
                                         SolroTor_ResultDialog rdialog = new SolroTor_ResultDialog(finalShell,
                                                 "Result", "SolroTor Extract Files Into Project\nDetails:", result);
                                         rdialog.open();
                                     };
                                });
                                result = null;
                                // The refresh lets the workspace see the files that were written
                                // straight to disk.
                                targetProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                            } catch (Throwable te) {
                                // Any failure is wrapped so that the progress dialog rethrows it
                                // to the catch at the end of run.
                                throw new InvocationTargetException(te);
                            } finally {
                                // done closes the task whether the run finished, was cancelled or
                                // failed.
                                monitor.done();
                            }
                        }
                    });
                } else {
                    // Reached only when the permission check fails, and it names the user from
                    // values[2].
                    MessageDialog.openError(window.getShell(),
                                        "Extract Into Project",
                                        "User " +
                                        (String) values.get(2) +
                                        " does not have permissions to extract files");
                }
            } catch (Throwable te) {
                // Failures from the forked runnable arrive wrapped in InvocationTargetException,
                // and unwrapping them shows the real cause.
                Throwable e = te;
                if (e instanceof InvocationTargetException)
                    e = ((InvocationTargetException) e).getTargetException();

                // Display the error message to the user
                if (e instanceof CoreException) {
                    // Core exceptions show their status message, and a type not matched by any
                    // branch is shown through its toString.
                    MessageDialog.openError(window.getShell(),
                                            "Unable to extract",
                                             ((CoreException) e).getStatus().getMessage());
                } else if (e instanceof TeamException) {
                    MessageDialog.openError(window.getShell(),
                                            "Unable to extract",
                                            ((TeamException) e).getStatus().getMessage());
                } else if (e instanceof OperationCanceledException) {
                    MessageDialog.openError(window.getShell(),
                                            "Unable to extract",
                                            "Operation canceled by user");
                } else {
                    MessageDialog.openError(window.getShell(),
                                            "Unable to extract",
                                            e.toString());
                }
            }
        }
    }
}
