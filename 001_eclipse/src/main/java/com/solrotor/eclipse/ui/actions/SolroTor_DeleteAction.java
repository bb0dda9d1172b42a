/*
 * Decides, while a workspace resource is being deleted, whether and under which CR it is also
 * deleted from the repository, and performs that repository delete. deleteResource returns DELETE
 * (0) after the repository step, CONTINUE (1) when that step is skipped or fails, and CANCEL (2)
 * when the user declines, lacks permission or picks no CR. Along the way it logs the user in if
 * needed and checks delete permission. It then shows SolroTor_DeleteDialog seeded with the CR
 * view's selection, and afterwards refreshes the server and CR views.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.core.containers.SolroTor_Server;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.dialogs.SolroTor_DeleteDialog;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;
import com.solrotor.eclipse.ui.views.SolroTor_ServerView;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;

import scm.eclipse.wrappers.SolroTor_AuthManager;
import scm.eclipse.wrappers.SolroTor_PermsWrapper;

public class SolroTor_DeleteAction
{
  public SolroTor_CR crNumber;
  /**
   * CR view found through the UI plugin's listener registry under "CR_VIEW"; null when no such
   * view is registered.
   */
  public SolroTor_CRView crView;
  /**
   * Selection of the CR view at the time of the call, passed on to the delete dialog.
   */
  public Object crViewSelection;

  private int DELETE = 0;
  private int CONTINUE = 1;
  private int CANCEL = 2;

  public SolroTor_DeleteAction()
  {

  }

  // ****************************************************************************

  public int deleteResource(IResource resource, IProgressMonitor m, Shell shell)
  {
    
    // Linked resources are never deleted from the repository; the call returns CANCEL at once.
    if( SolroTor_FileRelated.isFileLinked(resource) ) {
      return CANCEL;
    }
    
    crView = (SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
    if (crView != null)
    {
      crViewSelection = crView.getViewSite().getSelectionProvider().getSelection();
    }

    // Resources outside projects shared through this team provider return CONTINUE without
    // touching the repository.
    RepositoryProvider provider = RepositoryProvider.getProvider(resource.getProject());
    if (provider == null)
    {
      return CONTINUE;
    }
    else if ( !provider.getID().equals(SolroTor_RepositoryProvider.ID))
    {
      return CONTINUE;
    }

    try
    {
      String server = resource.getProject().getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "server"));

      java.util.Vector serVec = SolroTor_CorePlugin.getServerManager().getServer(server).getServerVector();
      // The login key is element 2, "@", element 0, ":", element 1 of the server vector.
      String set = serVec.get(2) + "@";
      set += serVec.get(0) + ":" + serVec.get(1);

      if (SolroTor_CorePlugin.getServerManager().checkName(server) == false)
      {
        return CONTINUE;
      }
      else
      {
        // When not logged in, the dialog offers "Login" (index 0, also the default) or "Delete
        // Locally Only". Any choice other than Login, including closing the dialog, returns
        // CANCEL, and so does a login that still fails after the wizard.
        if (SolroTor_AuthManager.getLoginStatus(set) == false)
        {
          // ask whether to log in or delete locally only
          String[] buttons =
          {
              "Login", "Delete Locally Only"
          };
          MessageDialog loginToDeleteDialog = new MessageDialog(shell, "Delete resource " + resource.getName(), MessageDialog.getImage(Dialog.DLG_IMG_MESSAGE_INFO), "Would you like to delete " + resource.getName() + " from the repository as well?\n" + "If so you would need to login.", MessageDialog.QUESTION, buttons, 0);

          int choice = loginToDeleteDialog.open();

          if (choice != 0)
          {
            return CANCEL;
          }
          else
          {
            SolroTor_AuthWizard authWizard = new SolroTor_AuthWizard(server);
            WizardDialog dialog = new WizardDialog(shell.getShell(), authWizard);
            dialog.open();
            if (SolroTor_AuthManager.getLoginStatus(set) == false)
            {
              return CANCEL;
            }
          }
        }
        // see if we have the permissions first!
        boolean deletePermission = SolroTor_PermsWrapper.checkDeletePerms(serVec);
        if (deletePermission == false)
        {
          MessageDialog.openInformation(shell, "Permissions not Valid!", "You currently do not have permissions to " + "delete resources from the repository.");
          return CANCEL;
        }
        String proj = (String)serVec.get(SolroTor_Server.VEC_PROJECT_INDEX);
        String gen = (String)serVec.get(SolroTor_Server.VEC_GENERIC_INDEX);
        // The checkout preference stored for this login, project and generic is passed to both the
        // dialog and the repository delete calls.
        boolean common = SolroTor_AuthManager.getCheckoutPref(set, proj, gen);
        SolroTor_DeleteDialog deleteDiag = null;
        deleteDiag = new SolroTor_DeleteDialog(shell, server, common, (ISelection)crViewSelection);

        // set mode to delete hook so it knows under what conditions it
        // is being called
        deleteDiag.setDeleteHookMode();

        int returnCode = deleteDiag.open();

        // Any dialog return code other than 0, which is OK in JFace, returns CONTINUE without a
        // repository delete.
        if (returnCode != 0)
        {
          return CONTINUE;
        }

        SolroTor_CR selectedCR = deleteDiag.getCR();

        // Confirming the dialog without a selected CR returns CANCEL.
        if (selectedCR == null)
        {
          return CANCEL;
        }
        else
        {
          try
          {
            // Files and folders use separate repository calls. Other resource types, such as
            // projects, skip both calls but still reach the view refresh and return DELETE.
            if (resource instanceof IFile)
            {
              SolroTor_FileRelated.deleteFile(server, (IFile)resource, selectedCR.getName(), common, m);
            }
            if (resource instanceof IFolder)
            {
              SolroTor_FileRelated.deleteFolder(server, (IFolder)resource, selectedCR.getName(), common, m);
            }
            SolroTor_ServerView serverView = (SolroTor_ServerView)SolroTor_UIPlugin.getUIPlugin().getListener("SERVER_VIEW");
            if (serverView != null)
            {
              serverView.refreshTree();
            }
            if (crView != null)
            {
              // Switches the CR view to show only the CR used for this delete.
              Vector cr = new Vector();
              cr.add(selectedCR);
              crView.setCurrentCR(cr);
              crView.refreshTree();
            }
          }
          catch (TeamException e)
          {
            // A TeamException from the repository delete returns CONTINUE instead of DELETE.
            return CONTINUE;
          }
        }
      }
    }
    catch (Throwable th)
    {
      // Any other exception or error raised during the steps above also returns CONTINUE.
      return CONTINUE;
    }

    // Reached only when the repository step ran without throwing.
    return DELETE;
  }
}
