/*
 * Workbench object action that lets the user pick an earlier repository version of one selected
 * file, then opens a compare editor between the workspace file and a temporary copy of that
 * version. selectionChanged stores the structured selection and enables the action only for
 * exactly one element. run resolves that element to an IFile and checks that its project is shared
 * through SolroTor_RepositoryProvider. It then makes sure the user is logged in to the project's
 * server, asks for a version through SolroTor_VersionWizard, and fetches and opens the comparison
 * in a background runnable. setActivePart must have supplied the part before run, since the window
 * and shell come from it.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.misc.SolroTor_CompareEditorInput;
import com.solrotor.eclipse.ui.misc.SolroTor_CompareElementStream;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;
import com.solrotor.eclipse.ui.wizards.SolroTor_VersionWizard;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.compare.CompareUI;
import org.eclipse.compare.ResourceNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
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
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

import scm.eclipse.wrappers.SolroTor_AuthManager;

/**
 * This class implements the action to compare the selected IFile with a Version of this file that is previously checked in to the repository.
 */

public class SolroTor_CompareWithVerAction implements IObjectActionDelegate
{
  /**
   * Part supplied by setActivePart; run reaches the workbench window and its shell through this
   * part's site.
   */
  private IWorkbenchPart wbenchpart;
  /**
   * Last structured selection seen by selectionChanged; a non-structured selection leaves it and
   * the enabled state unchanged.
   */
  private IStructuredSelection selection;

  /**
   * Lazily filled cache of the IResource class object, shared by all instances and used as the
   * adapter type in run.
   */
  static Class iResourceClass;

  // ***********************************************************************************

  public SolroTor_CompareWithVerAction()
  {
  }

  public void setActivePart(IAction action, IWorkbenchPart targetPart)
  {
    wbenchpart = targetPart;
  }

  // ***********************************************************************************

  public void selectionChanged(IAction action, ISelection sel)
  {
    if (sel instanceof IStructuredSelection)
    {
      this.selection = (IStructuredSelection)sel;
      // The action is enabled only when exactly one element is selected; with none or several it
      // is disabled.
      if (this.selection.size() == 1)
      {
        if (action != null)
        {
          action.setEnabled(true);
        }
      }
      else
      {
        if (action != null)
        {
          action.setEnabled(false);
        }
      }
    }
  }

  // ***********************************************************************************

  public void run(IAction action)
  {
    if (selection.isEmpty() != true)
    {
      Object firstElement = selection.getFirstElement();

      if (firstElement != null)
      {
        // Elements that are not already files are adapted to IResource; the run ends quietly
        // unless the adapter yields an IFile, so folders and projects are ignored.
        if ( !(firstElement instanceof IFile))
        {
          IAdaptable adaptable = (IAdaptable)firstElement;
          Class clazz = iResourceClass;
          // Looks the class up by name once and stores it in the static field, so later runs reuse
          // it.
          if (clazz == null)
          {
            try
            {
              clazz = Class.forName("org.eclipse.core.resources.IResource");
            }
            catch (ClassNotFoundException ex)
            {
              throw new NoClassDefFoundError(ex.getMessage());
            }
            iResourceClass = clazz;
          }
          firstElement = adaptable.getAdapter(clazz);

          if (firstElement != null)
          {
            if (firstElement instanceof IFile)
            {
            }
            else
            {
              return;
            }
          }
          else
          {
            return;
          }
        }

        final IFile file = (IFile)firstElement;

        if (file == null)
        {
          return;
        }

        final IWorkbenchWindow window = wbenchpart.getSite().getWorkbenchWindow();

        // Linked resources are rejected before any repository access, with an error dialog naming
        // the file.
        if (SolroTor_FileRelated.isFileLinked(file) == true)
        {
          ErrorDialog.openError(window.getShell(), "Unable to compare linked resources", null, new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, "Linked resource selected: " + file.getName(), null));
          return;
        }

        // Projects with no team provider, or with a provider other than this one, end the action
        // without a message.
        RepositoryProvider provider = RepositoryProvider.getProvider(file.getProject());

        if (provider == null)
        {
          return;
        }
        else if ( !provider.getID().equals(SolroTor_RepositoryProvider.ID))
        {
          return;
        }

        try
        {
          // The server name is kept as a project persistent property under the core plugin id with
          // the key "server". It identifies the server for the manager, the login wizard and the
          // file calls below.
          final String server = file.getProject().getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "server"));

          if (SolroTor_CorePlugin.getServerManager().checkName(server) == false)
          {
            ErrorDialog.openError(window.getShell(), "Unable to compare file", null, new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, "Server does not exist", null));
            return;
          }
          else
          {
            java.util.Vector serVec = SolroTor_CorePlugin.getServerManager().getServer(server).getServerVector();
            // Builds the login key from the server vector as element 2, "@", element 0, ":",
            // element 1; for a vector starting ["h", "p", "u"] the key is "u@h:p".
            String set = serVec.get(2) + "@";
            set += serVec.get(0) + ":" + serVec.get(1);

            // If this key is not logged in, the user may open the modal SolroTor_AuthWizard. The
            // status is checked again after it closes, so a cancelled or failed login stops the
            // action.
            if (SolroTor_AuthManager.getLoginStatus(set) == false)
            {
              boolean proceed = MessageDialog.openQuestion(window.getShell(), "Login", "User " + serVec.get(2) + " is not currently logged in to: " + set + "\n" + "Do you want to log in ?");

              if (proceed == false)
              {
                return;
              }
              else
              {
                SolroTor_AuthWizard myWiz = new SolroTor_AuthWizard(server);
                WizardDialog dialog = new WizardDialog(window.getShell(), myWiz);
                dialog.open();
                if (SolroTor_AuthManager.getLoginStatus(set) == false)
                {
                  return;
                }
              }
            }
          }

          // A null or empty version list is reported and stops the action before the version
          // wizard opens.
          Vector versions = SolroTor_FileRelated.getFileVersions(server, file);

          if (versions == null || versions.size() == 0)
          {
            MessageDialog.openError(window.getShell(), "Replace with revision", "Error retrieving file versions (Number of versions = 0)");
            return;
          }

          SolroTor_VersionWizard wizard = new SolroTor_VersionWizard(file, versions);
          WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
          dialog.setPageSize(250, 250);

          dialog.open();

          // A null version means the wizard closed without a choice, and nothing is compared.
          final String version = wizard.getVersion();

          if (version == null)
          {
            return;
          }

          IRunnableContext runContext;

          // A workbench window that is an ApplicationWindow runs the task with its own progress
          // reporting; otherwise a ProgressMonitorDialog on the window's shell provides the
          // context.
          if (window instanceof ApplicationWindow)
          {
            runContext = (ApplicationWindow)window;
          }
          else
          {
            runContext = new ProgressMonitorDialog(window.getShell());
          }

          // Runs forked on a non-UI thread and cannot be cancelled; exceptions thrown inside reach
          // the outer catch wrapped in InvocationTargetException.
          runContext.run(true, false, new IRunnableWithProgress()
          {
            public void run(IProgressMonitor monitor) throws InvocationTargetException
            {
              try
              {
                monitor.beginTask("Comparing file ... please standby", 5);

                monitor.subTask("Extracting file information ...");
                monitor.worked(1);

                // Copies the chosen version into a temporary file. The returned vector holds the
                // temp location at index 0, the file name at 1, the path at 2 and the version at
                // 3, which the label reads.
                java.util.Vector vec = SolroTor_FileRelated.createTempFile(server, file, version, new SubProgressMonitor(monitor, 2));
                String tempFileLoc = (String)vec.get(0);
                String label = "(Repository) - File: " + (String)vec.get(1) + "  Version: " + (String)vec.get(3) + "  Path: " + (String)vec.get(2);

                monitor.worked(3);

                monitor.subTask("Preparing input ...");
                final SolroTor_CompareElementStream input = new SolroTor_CompareElementStream(file, tempFileLoc, label);

                // Synchronises the workspace resource with the file on disk, so the resource node
                // and the read-only check see its current state.
                file.refreshLocal(IResource.DEPTH_ZERO, null);

                // The third argument is true only when the workspace file is writable.
                final SolroTor_CompareEditorInput input1 = new SolroTor_CompareEditorInput(new ResourceNode(file), input, !file.isReadOnly());

                monitor.worked(5);

                // Opening an editor has to happen on the UI thread. syncExec blocks this worker
                // until the editor is open, so the refresh below runs after it.
                window.getShell().getDisplay().syncExec(new Runnable()
                {
                  public void run()
                  {
                    CompareUI.openCompareEditor(input1);
                  }
                });

                file.refreshLocal(IResource.DEPTH_ZERO, null);
              }
              catch (Throwable th)
              {
                // Every failure, runtime errors included, is wrapped so that runContext.run
                // rethrows it to the outer handler.
                throw new InvocationTargetException(th);
              }
              finally
              {
                monitor.done();
              }
            }
          });
        }

        catch (Throwable th)
        {
          // Unwraps the task's failure so Core and Team exceptions show their own status. Anything
          // else, including an InterruptedException from run, gets a generic error status carrying
          // its message.
          if (th instanceof InvocationTargetException)
          {
            th = ((InvocationTargetException)th).getTargetException();
          }
          if (th instanceof CoreException)
          {
            ErrorDialog.openError(window.getShell(), "Unable to compare file", null, ((CoreException)th).getStatus());
          }
          else if (th instanceof TeamException)
          {
            ErrorDialog.openError(window.getShell(), "Unable to compare file", null, ((TeamException)th).getStatus());
          }
          else
          {
            ErrorDialog.openError(window.getShell(), "Unable to compare file", null, new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, th.getMessage(), th));
          }
        }
      }
    }
  }
}
