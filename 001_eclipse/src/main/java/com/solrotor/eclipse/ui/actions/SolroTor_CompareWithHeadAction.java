/*
 * Opens a compare editor between a workspace file and its repository version. run resolves the
 * file from setFile or the selection, rejects linked resources and projects of other providers,
 * and makes sure the user is logged in to the project's server. It then fetches the repository
 * copy into a temporary file inside a modal progress dialog and opens the comparison through
 * CompareUI on the UI thread. cHasDiffs records whether the compare found differences and can be
 * read through hasDiffs once run returns. When promptOnExit was called, a compare with differences
 * registers a SolroTor_PartListener on the active page, while one without differences runs
 * SolroTor_UnlockAction on the same file.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_Constants;
import com.solrotor.eclipse.ui.misc.SolroTor_CompareEditorInput;
import com.solrotor.eclipse.ui.misc.SolroTor_CompareElementStream;
import com.solrotor.eclipse.ui.misc.SolroTor_PartListener;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;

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
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import scm.eclipse.wrappers.SolroTor_AuthManager;

/**
 * Compares the selected IFile with the latest (head) version in the repository.
 * With promptOnExit() the file is a concurrent checkout being merged: closing the
 * compare editor asks to check in or unlock it, and when there are no differences
 * the file is unlocked at once.
 */
public class SolroTor_CompareWithHeadAction implements IObjectActionDelegate
{
  private IWorkbenchPart wbenchpart;
  private IStructuredSelection selection;
  private IFile cFile = null;
  /**
   * Set only by promptOnExit and never reset, so it applies to every later run of this instance.
   */
  private boolean cPromptOnExit = false;
  /**
   * Written on the worker thread inside run; it stays false if run stops before the compare is
   * opened.
   */
  private boolean cHasDiffs = false;

  public void setActivePart(IAction action, IWorkbenchPart targetPart)
  {
    wbenchpart = targetPart;
  }

  public void selectionChanged(IAction action, ISelection sel)
  {
    if (sel instanceof IStructuredSelection)
    {
      this.selection = (IStructuredSelection)sel;
      if (action != null)
      {
        action.setEnabled(this.selection.size() == 1);
      }
    }
  }

  /**
   * Sets the file directly, bypassing the selection
   */
  public void setFile(IFile file)
  {
    cFile = file;
  }

  /**
   * Ask to check in or unlock the file when the compare editor closes
   */
  public void promptOnExit()
  {
    cPromptOnExit = true;
  }

  /**
   * Did the last compare show differences?
   */
  public boolean hasDiffs()
  {
    return cHasDiffs;
  }

  public void run(IAction action)
  {
    // A file given through setFile wins over the selection; otherwise the first selected element
    // is used, adapted to an IResource if it is not already an IFile.
    Object firstElement = cFile;
    if (firstElement == null && selection != null && !selection.isEmpty())
    {
      firstElement = selection.getFirstElement();
      if (firstElement instanceof IAdaptable && !(firstElement instanceof IFile))
      {
        firstElement = ((IAdaptable)firstElement).getAdapter(IResource.class);
      }
    }
    if ( !(firstElement instanceof IFile))
    {
      return;
    }

    final IFile file = (IFile)firstElement;
    // Without an active part, the workbench's active window is used; this window also supplies the
    // shell and the page for the part listener.
    final IWorkbenchWindow window = wbenchpart != null ? wbenchpart.getSite().getWorkbenchWindow()
                                                       : PlatformUI.getWorkbench().getActiveWorkbenchWindow();

    // Linked resources are refused with an error dialog before any provider or server check.
    if (SolroTor_FileRelated.isFileLinked(file) == true)
    {
      ErrorDialog.openError(window.getShell(), "Unable to compare linked resources", null, new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, "Linked resource selected: " + file.getName(), null));
      return;
    }

    RepositoryProvider provider = RepositoryProvider.getProvider(file.getProject());
    if (provider == null || !provider.getID().equals(SolroTor_RepositoryProvider.ID))
    {
      return;
    }

    try
    {
      final String server = file.getProject().getPersistentProperty(SolroTor_Constants.SERVER_QUALIFIED_NAME);

      if (SolroTor_CorePlugin.getServerManager().checkName(server) == false)
      {
        ErrorDialog.openError(window.getShell(), "Unable to compare file", null, new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, "Server does not exist", null));
        return;
      }

      Vector serVec = SolroTor_CorePlugin.getServerManager().getServer(server).getServerVector();
      // set is the short name used as the login key, and index 2 of serVec is the user name.
      String set = SolroTor_CorePlugin.getServerManager().buildShortName(serVec);

      if (SolroTor_AuthManager.getLoginStatus(set) == false)
      {
        if (MessageDialog.openQuestion(window.getShell(), "Login", "User " + serVec.get(2) + " is not currently logged in to: " + set + "\n" + "Do you want to log in ?") == false)
        {
          return;
        }
        WizardDialog dialog = new WizardDialog(window.getShell(), new SolroTor_AuthWizard(server));
        dialog.open();
        if (SolroTor_AuthManager.getLoginStatus(set) == false)
        {
          return;
        }
      }

      // fork=true runs the work off the UI thread, so every UI call inside goes through syncExec;
      // the 5 units are 1 for setup, 2 consumed by createTempFile through its sub-monitor, and 2
      // after the input is prepared.
      new ProgressMonitorDialog(window.getShell()).run(true, false, new IRunnableWithProgress()
      {
        public void run(IProgressMonitor monitor) throws InvocationTargetException
        {
          try
          {
            monitor.beginTask("Comparing file ... please standby", 5);

            monitor.subTask("Extracting file information ...");
            monitor.worked(1);

            // The returned Vector holds the temp path, name, repository path and version at
            // indices 0 to 3.
            Vector vec = SolroTor_FileRelated.createTempFile(server, file, null, new SubProgressMonitor(monitor, 2));
            // For example, name A.java, version 1.4 and path /src give "(Repository) - File:
            // A.java  Version: 1.4  Path: /src".
            String label = "(Repository) - File: " + (String)vec.get(1) + "  Version: " + (String)vec.get(3) + "  Path: " + (String)vec.get(2);

            monitor.subTask("Preparing input ...");
            SolroTor_CompareElementStream right = new SolroTor_CompareElementStream(file, (String)vec.get(0), label);

            // Refreshing first makes the isReadOnly check below reflect the file's current state
            // on disk.
            file.refreshLocal(IResource.DEPTH_ZERO, null);

            // The workspace side is editable only when the file is not read-only.
            final SolroTor_CompareEditorInput input = new SolroTor_CompareEditorInput(new ResourceNode(file), right, !file.isReadOnly());

            monitor.worked(2);

            // syncExec blocks this worker until openCompareEditor returns on the UI thread, and
            // the compare result is read only after that.
            window.getShell().getDisplay().syncExec(new Runnable()
            {
              public void run()
              {
                CompareUI.openCompareEditor(input);
              }
            });

            // A non-null compare result is treated as differences being present; null is treated
            // as the two sides matching.
            cHasDiffs = (input.getCompareResult() != null);

            if (cPromptOnExit)
            {
              window.getShell().getDisplay().syncExec(new Runnable()
              {
                public void run()
                {
                  if (cHasDiffs)
                  {
                    // The listener receives the input, shell, part and selection so it can act on
                    // the file when the compare editor closes.
                    window.getActivePage().addPartListener(new SolroTor_PartListener(input, window.getShell(), wbenchpart, selection));
                  }
                  else
                  {
                    // nothing to merge: give up the concurrent checkout
                    SolroTor_UnlockAction unlock = new SolroTor_UnlockAction();
                    // The unlock action gets the file, part and selection the way the workbench
                    // would supply them, then runs at once on the UI thread with a null IAction.
                    unlock.setFile(file);
                    unlock.setActivePart(null, wbenchpart);
                    unlock.selectionChanged(null, selection);
                    unlock.run(null);
                  }
                }
              });
            }
          }
          catch (Throwable th)
          {
            // Any throwable, errors included, is wrapped so that the progress dialog rethrows it
            // to the outer handler.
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
      if (th instanceof InvocationTargetException)
      {
        // Unwrapping lets a CoreException show its own status; any other throwable gets a generic
        // status with code -6.
        th = ((InvocationTargetException)th).getTargetException();
      }
      if (th instanceof CoreException)
      {
        ErrorDialog.openError(window.getShell(), "Unable to compare file", null, ((CoreException)th).getStatus());
      }
      else
      {
        ErrorDialog.openError(window.getShell(), "Unable to compare file", null, new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, th.getMessage(), th));
      }
    }
  }
}
