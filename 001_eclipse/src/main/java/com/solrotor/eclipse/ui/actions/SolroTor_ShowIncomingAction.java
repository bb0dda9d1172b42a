/*
 * Menu action for projects managed by the SolroTor provider. It lists files that exist on the
 * project's repository server but not in the local project, then extracts the ones the user picks.
 * run uses the first non-linked selected resource to choose between working from the project root
 * or from one or more folders. It then checks the provider, server, login and extract permission
 * before starting a cancelable progress operation. That operation collects remote file rows, keeps
 * those with no local file, shows them in a dialog on the UI thread and writes the chosen ones.
 * The worker and the final result dialog share state through instance fields that are reset at the
 * start of each run and cleared at its end.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.SolroTor_ServerManager;
import com.solrotor.eclipse.core.containers.SolroTor_RemoteDir;
import com.solrotor.eclipse.core.containers.SolroTor_Server;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.dialogs.SolroTor_ResultDialog;
import com.solrotor.eclipse.ui.dialogs.SolroTor_ShowIncomingDialog;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Vector;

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
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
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
import scm.eclipse.wrappers.SolroTor_PermsWrapper;
import scm.eclipse.wrappers.SolroTor_TreeWrapper;

/**
 * A Menu action used to graphically display the files that will be
 * extracted from a selected server when using Extract Into Project.
 */
public class SolroTor_ShowIncomingAction implements IObjectActionDelegate {
  /**
   * Last structured selection; non-structured selections leave the previous value in place.
   */
  private IStructuredSelection selection;
  private IWorkbenchPart wbenchpart;
  // used by Extract Into Project
  private final int FROM_PROJECT = 1;
  /**
   * FROM_PROJECT and FROM_FOLDER are the values of the mode flag in run; any other selected type
   * leaves the flag at -1.
   */
  private final int FROM_FOLDER = 2;
  /**
   * Text of the summary shown in the final result dialog, built up inside the worker.
   */
  private String result;
  /**
   * Newline-separated project-relative paths of the files written so far, also used in the error
   * report.
   */
  private String extract_result;
  /**
   * Integer indexes into incomingFiles chosen in the incoming-files dialog.
   */
  private Vector selectedRows;
  /**
   * One row Vector per remote file that has no local file, with its local full path appended as
   * the last entry.
   */
  private Vector incomingFiles;
  /**
   * Return code of the incoming-files dialog; it stays -1 when the dialog is never opened, which
   * makes both the worker and run stop before extracting or reporting.
   */
  private int option;
  /**
   * Number of files written in this run; above zero it triggers a project refresh and a
   * partial-result report.
   */
  private int count_extract = 0;
  private IProject selected_project = null;

  public SolroTor_ShowIncomingAction() {
    super();
  }

  public void setActivePart(IAction action, IWorkbenchPart part) {
    this.wbenchpart = part;
  }

  /**
   * The action is enabled whenever the structured selection holds at least one element.
   */
  public void selectionChanged(IAction action, ISelection selection) {
    if (selection instanceof IStructuredSelection) {
      this.selection = (IStructuredSelection)selection;
      if (this.selection.size() >= 1 && action != null)
        action.setEnabled(true);
      else if (action != null)
        action.setEnabled(false);
    }
  }

  public void run(IAction action) {
    // for extract into project
    IFolder folder = null;
    IProject folder_project = null;
    final Vector folders = new Vector();

    if (!this.selection.isEmpty()) {
      // find out if there are any non-linked resources
      Vector tmpObjs = new Vector();
      // Linked resources are skipped because they cannot be mapped to the repository; if every
      // selected item is linked, an error is shown and nothing else runs.
      Iterator selIter = this.selection.iterator();
      while (selIter.hasNext()) {
        Object resource = selIter.next();
        if (SolroTor_FileRelated.isFileLinked((IResource)resource) == true)
          continue;
        tmpObjs.add(resource);
      }
      final IWorkbenchWindow window = this.wbenchpart.getSite().getWorkbenchWindow();
      if(tmpObjs.size() == 0) {
        ErrorDialog.openError(window.getShell(),"Unable to Synchronize linked resources", null, new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, "Linked resources were selected. \nThese resources cannot be mapped to the repository.", null));
        return;
      }
      Object obj = tmpObjs.get(0);
      Object[] objs = tmpObjs.toArray();
      // Only the first remaining element decides the mode, and anything that is not an IFile is
      // adapted to IResource first.
      if (obj != null && !(obj instanceof IFile)) {
        IAdaptable adaptable = (IAdaptable)obj;
        obj = adaptable.getAdapter(IResource.class);
      }
      if (obj == null)
        return;
      // for Extract Into Project
      int flag = -1;
      if (obj instanceof IProject) {
        flag = FROM_PROJECT;
        folder_project = (IProject)obj;
      } else if (obj instanceof IFolder) {
        folder = (IFolder)obj;
        flag = FROM_FOLDER;
        folder_project = folder.getProject();
        // Other selected folders are gathered only when there is more than one element, so a
        // single folder leaves the folders vector empty and takes the one-pass path in the worker.
        if (objs.length > 1) {
          for (int i = 0; i < objs.length; i++) {
            if (objs[i] instanceof IFolder)
              folders.add(objs[i]);
          }
        }
      }
      final IFolder folder2 = folder;
      final int flag2 = flag;
      final IProject folder_project2 = folder_project;

      // Projects without a provider, or with a provider other than SolroTor, are left alone
      // without any message.
      RepositoryProvider provider = RepositoryProvider.getProvider(folder_project2);
      // check if provider is null
      if (provider == null)
        return;
      // make sure the selected provider is SolroTor
      if (provider.getID().equals(SolroTor_RepositoryProvider.ID) == false)
        return;

      // The delegate instance is reused, so the shared fields are reset before each run.
      selectedRows = new Vector();
      incomingFiles = new Vector();
      option = -1;
      count_extract = 0;

      try {
        // The server name is read from a persistent project property keyed by the plugin id and
        // "server".
        String server = (String)folder_project2.getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"server"));
        // also should check if server name is not null
        boolean is_avail = SolroTor_CorePlugin.getServerManager().checkName(server);
        if (is_avail == false) {
          MessageDialog.openError(window.getShell(), "Unable to determine incoming files", "Server does not exist");
          return;
        }
        // a Vector with all of the server properties
        Vector values = SolroTor_CorePlugin.getServerManager().getServer(server).getServerVector();
        // a temporary value
        String name = "";
        // The login key has the form values[2]@values[0]:values[1]; values[2] is also shown to the
        // user as the user name.
        name = name + (String)values.get(2) + "@";
        name = name + (String)values.get(0) + ":" + (String)values.get(1);
        boolean login_status = SolroTor_AuthManager.getLoginStatus(name);
        if (login_status == false) {
          boolean choice = MessageDialog.openQuestion(window.getShell(), "Login", "User " + (String)values.get(2) + " is not currently logged in to: " + name + "\nDo you want to log in ?");
          if (choice == false) {
            return;
          } else {
            // open an auth wizard
            SolroTor_AuthWizard wizard = new SolroTor_AuthWizard(server);
            WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
            // The wizard's return code is not used; login success is decided by querying the
            // status again.
            dialog.open();
            // check login status again
            login_status = SolroTor_AuthManager.getLoginStatus(name);
            if (login_status == false)
              return;
          }
        }
        boolean answer = SolroTor_PermsWrapper.checkExtractPerms(values);
        if (answer == false) {
          MessageDialog.openError(window.getShell(), "Extract Into Project", "User " + (String)values.get(2) + " does not have permissions to extract files");
          return;
        }
        // we are ready now
        IRunnableContext context = null;
        context = new ProgressMonitorDialog(window.getShell());
        // The runnable is forked onto a worker thread and can be canceled, and run blocks until it
        // finishes. Any dialog inside it therefore has to go through the display thread.
        context.run(true, true, new IRunnableWithProgress() {
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
          try {
            result = new String();
            extract_result = new String();
            Vector files = new Vector();
            // Several selected folders give one progress tick each, for example 3 folders give 3
            // ticks. A single location gets 100 ticks, all reported at once.
            if(folders.size() > 1) {
              // one tick per selected folder
              monitor.beginTask("Collecting file information ...", folders.size());
            } else {
              // normal progress bar with 100 ticks
              monitor.beginTask("Collecting file information ...", 100);
            }
            // found out *which* SolroTor_Server
            SolroTor_Server teamserver = SolroTor_CorePlugin.getServerManager().getServer(server);
            int folderIndx = 0;
            IPath temp = null;
            if (flag2 == FROM_PROJECT) {
              temp = folder_project2.getLocation();
            } else if(flag2 == FROM_FOLDER) {
              temp = folder2.getLocation();
            }
            while (true) {
              temp = temp.removeTrailingSeparator();
              String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(), folder_project2);
              // A null, empty or "." repository path means the location is the repository root, so
              // the files of every remote folder on the server are gathered instead of a single
              // subtree.
              if (relpath == null || relpath.length() == 0 || relpath.equals(".")) {
                monitor.subTask("Collecting file information ...");
                // collect the files of every remote folder on the server
                Object[] ts_folders = teamserver.getFolders();
                for (int i = 0; i < ts_folders.length; i++) {
                  if (ts_folders[i] instanceof SolroTor_RemoteDir) {
                    Vector res = SolroTor_TreeWrapper.getAllFiles(((SolroTor_RemoteDir)ts_folders[i]).server, ((SolroTor_RemoteDir)ts_folders[i]).fullPath, true);
                    files.addAll(res);
                  }
                }
              } else {
                // valid relpath
                Vector res = SolroTor_TreeWrapper.getAllFiles(values, relpath, true);
                files.addAll(res);
              }
              // A project, or a single folder, finishes after one pass. With several folders,
              // folderIndx walks through the folders vector until it passes the end.
              if(flag2 != FROM_FOLDER || folders.size() <= 1) {
                monitor.worked(100);
                break;
              } else {
                monitor.worked(1);
              }
              folderIndx++;
              if(folderIndx >= folders.size()) {
                break;
              }
              temp = ((IFolder)folders.elementAt(folderIndx)).getLocation();
            } // while (true)
            int count_incoming = 0;
            // Progress restarts here with one tick per collected file row.
            monitor.beginTask("Analyzing project ... please standby ...", files.size());
            String root_dir_str = folder_project2.getLocation().toOSString();
            IPath root_dir = new Path(root_dir_str);
            for (int i = 0; i < files.size(); i++) {
              if (monitor.isCanceled()) {
                return;
              }
              Vector val = (Vector)files.get(i);
              // The project root's repository path is stripped from each remote directory. For
              // example, relpath "proj" and remote dir "proj/src/a" give "/src/a", and the file
              // lands at root/src/a plus the row's name (entry 1). A "." path strips nothing.
              String relpath = SolroTor_ServerManager.getRepositoryPath(root_dir_str, folder_project2);
              if (relpath.equals("."))
                relpath = "";
              String localRP = ((String)val.get(0)).substring(relpath.length());
              // formulate a fullpath
              IPath fullpath = root_dir.append(localRP).append((String)val.get(1));
              String fullpath_str = fullpath.toOSString();
              monitor.subTask("Analyzing file " + fullpath_str.substring(root_dir_str.length()));
              monitor.worked(1);
              // now we can check if the file exist locally
              File test = fullpath.toFile();
              // Only files with no local copy count as incoming; an existing local file is never
              // offered, whatever its content.
              if (test.exists() == false) {
                val.add(fullpath_str);
                // add to the Incoming Files vector
                incomingFiles.add(val); // a Vector
                count_incoming++;
              }
            }
            // syncExec blocks the worker until the dialog closes, so option and selectedRows are
            // set before they are read below.
            window.getShell().getDisplay().syncExec(new Runnable() {
              public void run() {
                // no files found => exiting
                if (incomingFiles.size() == 0) {
                  MessageDialog.openError(window.getShell(), "Nothing to extract", "There are no incoming files for the selected resource ");
                  return;
                }
                // show incoming files here ...
                SolroTor_ShowIncomingDialog input = new SolroTor_ShowIncomingDialog(window.getShell(), folder_project2, incomingFiles);
                // The dialog images are released right after the selected indexes are read.
                option = input.open();
                selectedRows = input.getSelectedRowIndexes();
                input.disposeImages();
              }
            });
            // get files to actually extract
            if (option != Dialog.OK) {
              return;
            } else {
            
              // With no rows chosen, the summary says so and the loop below does not run.
              if (selectedRows.size() == 0) {
                result = result + "Nothing to extract";
              } else {
                result = result + "Number of files selected: " + selectedRows.size();
                monitor.beginTask("Extracting files ... please standby ...", selectedRows.size());
              }

              for (int i = 0; i < selectedRows.size(); i++) {
                // A cancel between files refreshes the project so the files written so far become
                // visible, then stops; the summary still reports them.
                if (monitor.isCanceled()) {
                  // refresh what was extracted so far and stop
                  folder_project2.refreshLocal(IProject.DEPTH_INFINITE, new NullProgressMonitor());
                  break;
                }
                // Each selected index picks a row of incomingFiles. Its entry 0 is the remote
                // directory and entry 5 is the local target path; dropping the root length plus
                // the separator gives a project-relative name.
                int index = ((Integer)selectedRows.get(i)).intValue();
                Vector extract = (Vector)incomingFiles.get(index); 
                monitor.subTask("Extracting File " + ((String)extract.get(5)).substring(root_dir_str.length()+1));
                // write files out
                SolroTor_FileWrapper.writeFile(values, (String)extract.get(0), (String)extract.get(5));
                monitor.worked(1);
                count_extract++;
                extract_result = extract_result + ((String)extract.get(5)).substring(root_dir_str.length()+1) + "\n";
              }
            }
          } catch (Throwable te) {
            // Every failure is wrapped so that context.run rethrows it and the outer catch can
            // report it.
            throw new InvocationTargetException(te);
          } finally {
            monitor.done(); // by contract
          }
        }   // run
      }); // context.run()
      // A canceled dialog, an analysis canceled before the dialog, or a run with nothing incoming
      // ends here without a result dialog.
      if (option != Dialog.OK) {
        return;
      }
      // A refresh happens only when something was written, so the workspace shows the new files.
      if (count_extract > 0) {
        result = result + "\nNumber of files extracted: " + count_extract;
        result = result + "\n\nThe following files were extracted successfully:\n" + extract_result;
        folder_project2.refreshLocal(IProject.DEPTH_INFINITE, new NullProgressMonitor());
      }
      // show extract Into Project result
      SolroTor_ResultDialog rdialog = new SolroTor_ResultDialog(window.getShell(), "Result", "SolroTor Extract Files Into Project\nDetails:", result);
      rdialog.open();
      // Clearing the fields drops the row vectors held from this run.
      extract_result = null;
      result = null;
      // make room for the next time around
      incomingFiles = null;
      selectedRows = null;

      // normal return
      return;

      } catch (Throwable e) {
          String errMessage = "Unable to extract files ... \n";
          // Failures from the worker arrive wrapped, so the cause is unwrapped before choosing a
          // message by its type.
          if (e instanceof InvocationTargetException) {
              e = ((InvocationTargetException) e).getTargetException();
          }
          if (e instanceof CoreException) {
              errMessage += ((CoreException) e).getStatus().getMessage();
          } else if (e instanceof TeamException) {
              errMessage += ((TeamException) e).getStatus().getMessage();
          } else if (e instanceof OperationCanceledException) {
              errMessage += "Operation canceled by user";
          } else {
              errMessage += e.getMessage();
          }
          // need to refresh local now
          if (count_extract > 0) {
            errMessage += "\n\nNumber of files selected: " + selectedRows.size();
            errMessage += "\nNumber of files extracted: " + count_extract;
            errMessage += "\n\nThe following files were extracted successfully:\n" + extract_result;
            // refresh local
            try {
              // A refresh failure is ignored so that the error dialog is still shown.
              folder_project2.refreshLocal(IProject.DEPTH_INFINITE, new NullProgressMonitor());
            } catch (Exception e2) {
              // do nothing - just get on with life
            }
          }
          // show extract Into Project Exception & Result
          SolroTor_ResultDialog rdialog = new SolroTor_ResultDialog(window.getShell(), "Result", "SolroTor Extract Files Into Project\nDetails:", errMessage);
          rdialog.open();
          // make room for the next time around
          incomingFiles = null;
          selectedRows = null;
          errMessage = null;
          extract_result = null;
          result = null;
          return;
          }
      } // if (!this.selection.isEmpty())
  }   // run()
}
