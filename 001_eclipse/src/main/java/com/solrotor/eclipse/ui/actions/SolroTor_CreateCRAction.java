/*
 * View action that lets a user create a self-assigned CR on the server selected in a view. run
 * takes the first selected element as a SolroTor_Server and builds a login key of the form
 * element2@element0:element1 from its server Vector. If the user is not logged in, it offers the
 * login wizard. It then checks create permission through SolroTor_CrRelated and opens
 * SolroTor_CreateCRWizard for that server.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.containers.SolroTor_Server;
import com.solrotor.eclipse.core.teamclient.SolroTor_CrRelated;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;
import com.solrotor.eclipse.ui.wizards.SolroTor_CreateCRWizard;

import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

import scm.eclipse.wrappers.SolroTor_AuthManager;

/**
 * Action to create a self-assigned CR
 */
public class SolroTor_CreateCRAction implements IViewActionDelegate
{
  /**
   * The last structured selection delivered by the view; run reads only its first element.
   */
  private IStructuredSelection selection;

  // ***********************************************************************************

  public void init(IViewPart view)
  {
  }

  public void selectionChanged(IAction action, ISelection sel)
  {
    if (sel instanceof IStructuredSelection)
    {
      this.selection = (IStructuredSelection)sel;
      if (action != null)
      {
        // The action is enabled only when exactly one element is selected.
        action.setEnabled(this.selection.size() == 1);
      }
    }
  }

  // ***********************************************************************************

  public void run(IAction action)
  {
    // An empty selection does nothing.
    if (selection.isEmpty() != true)
    {
      // The first element must be a SolroTor_Server; the cast happens before the try block, so it
      // is not covered by the error dialog.
      SolroTor_Server server = (SolroTor_Server)selection.getFirstElement();

      Vector servVec = server.getServerVector();

      // The key is built here by hand, e.g. [host, 1234, dev] gives "dev@host:1234", and it has to
      // match the key under which the auth manager records logins.
      String set = servVec.get(2) + "@";
      set += servVec.get(0) + ":" + servVec.get(1);

      try
      {
        if (SolroTor_AuthManager.getLoginStatus(set) == false)
        {
          boolean proceed = MessageDialog.openQuestion(SolroTor_UIPlugin.getActiveShell(), "Login", "User " + servVec.get(2) + " is not currently logged in to: " + set + "\n" + "Do you want to log in ?");

          if (proceed == false)
          {
            return;
          }
          // The wizard is given the server's name while login status is looked up by the set key,
          // so the status is checked again after the dialog closes.
          SolroTor_AuthWizard myWiz = new SolroTor_AuthWizard(server.getName());
          WizardDialog dialog = new WizardDialog(SolroTor_UIPlugin.getActiveShell(), myWiz);
          dialog.open();
          if (SolroTor_AuthManager.getLoginStatus(set) == false)
          {
            return;
          }
        }

        // Permission is checked only once the user is logged in; without it a message is shown and
        // no wizard opens.
        if (SolroTor_CrRelated.hasCreatePerms(servVec) == false)
        {
          MessageDialog.openError(SolroTor_UIPlugin.getActiveShell(), "Create CR", "Sorry " + servVec.get(2) + " you do not have permissions to create a Self-Assigned CR.");
          return;
        }

        // The wizard receives the whole server object.
        SolroTor_CreateCRWizard wizard = new SolroTor_CreateCRWizard(server);
        WizardDialog dialog = new WizardDialog(SolroTor_UIPlugin.getActiveShell(), wizard);
        dialog.open();
      }
      catch (Exception e)
      {
        // The exception is wrapped in a TeamException only to build the status shown in the error
        // dialog.
        TeamException t = new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, e.getMessage(), e));
        ErrorDialog.openError(SolroTor_UIPlugin.getActiveShell(), "Unable to create CR", null, t.getStatus());
      }
    }
  }
}
