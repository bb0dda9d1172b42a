/*
 * Handles the repository side of moving a file and the matching workspace move. validateMove
 * decides whether a move may go ahead: the file must exist, must not be linked, and its project's
 * server must be known and logged in, with the auth wizard offered if not. move checks pending
 * files in, moves the file in the repository under a CR, checks the destination out concurrently,
 * marks it CHECKED_OUT and opens it in an editor. moveLocal performs the workspace move through
 * the IResourceTree after closing the source's editor and clearing its read-only flag and status
 * property.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_ServerManager;
import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.misc.SolroTor_FileStorage;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.team.IResourceTree;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

import scm.eclipse.wrappers.SolroTor_AuthManager;

public class SolroTor_MoveAction {

    public SolroTor_CR selectedCR = null;
    public SolroTor_CRView crView;
    public Object crViewSelection = null;

    /**
     * Returns true only when the server is known and a login exists or is made through the wizard;
     * a null or linked file, an unknown server, a declined or failed login, or a CoreException
     * gives false.
     */
    public boolean validateMove(IFile resource, Shell shell)
    {
        boolean hasLogin = false;

        if(resource == null) {
            return false;
        }

        if(SolroTor_FileRelated.isFileLinked(resource)) {
            return false;
        }

        try {

            String server ;
            String resourceServerProperty = resource.getProject().getPersistentProperty(
                    new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"server"));
            SolroTor_ServerManager serverMgr = SolroTor_CorePlugin.getServerManager();

            server = resourceServerProperty;
            if(!serverMgr.checkName(server)) {
                return false;
            }

            String usrName;
            String hostName;
            String portNum;
            Vector values;

            values = serverMgr.getServer(server).getServerVector();
            usrName = (String)values.get(2)+"@";
            hostName = (String)values.get(0);
            portNum = (String)values.get(1);
            // The login key has the form index 2 + "@" + index 0 + ":" + index 1, for example
            // "u@h:99".
            usrName += hostName +":" + portNum;

            // DO LOGIN STUFF
            while(!hasLogin) {
                if(!SolroTor_AuthManager.getLoginStatus(usrName)) {

                    boolean choice =
                        MessageDialog.openQuestion(shell, "Login",
                                "User " + (String)values.get(2)
                                + " is not currently logged in to: "
                                + usrName
                                + "\nTo Rename the file in the Repository you would need to login."
                                + "\nDo you want to log in ?");

                    if(choice) {
                        SolroTor_AuthWizard wizard = new SolroTor_AuthWizard(server);
                        WizardDialog dialog = new WizardDialog(shell.getShell(), wizard);
                        dialog.open();

                        hasLogin = SolroTor_AuthManager.getLoginStatus(usrName);

                        if(hasLogin) {
                            return true;
                        }
                        else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                else {
                    hasLogin = true;
                }
            }
            return true;
        }
        catch (CoreException e) {
            return false;
        }
    }

    /**
     * A null checkoutCR makes the method ask the repository for the CR under which the source is
     * checked out; a non-null value is used as given.
     */
    public void move(IFile source, IFile destination, IProgressMonitor monitor, Shell curShell, boolean fromRefactor, boolean checkedOut , String checkoutCR)
    {
        SolroTor_CorePlugin corePlugin;
        String repository;
        String repositoryCR;
        corePlugin = SolroTor_CorePlugin.getCorePlugin();
        IFile[] files, filesToCheckin;
        try
        {
            repository = source.getProject().getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"server"));
            if (checkoutCR ==null)
            {
                repositoryCR = SolroTor_FileRelated.getCheckoutCR(repository, source);
            }
            else
            {
                repositoryCR = checkoutCR;
            }
            // For a refactor, the plugin's refactored files are checked in: with checkedOut the
            // source is appended to them, so {A,B} becomes {A,B,S}, and the listed files are
            // refreshed; without it the source is filtered out, so {A,S} becomes {A}.
            if( fromRefactor)
            {
                files = corePlugin.filesRefactored();
                if (checkedOut )
                {
                    filesToCheckin = new IFile[files.length + 1];
                    for(int i = 0; i < files.length; i++)
                    {
                        filesToCheckin[i] = files[i];
                        files[i].refreshLocal(IResource.DEPTH_ZERO, monitor);
                    }
                    filesToCheckin[files.length] = source;
                }
                else
                {
                    Vector filesVec = new Vector();
                    for(int i = 0; i < files.length; i++)
                    {
                        if(!files[i].equals(source))
                        {
                            filesVec.add(files[i]);
                        }
                    }
                    filesToCheckin = new IFile[filesVec.size()];
                    for(int i = 0; i < filesVec.size(); i++)
                    {
                        filesToCheckin[i] = (IFile)filesVec.elementAt(i);
                    }
                }
            }
            else
            {
                filesToCheckin = new IFile[1];
                filesToCheckin[0] = source;
            }

            // Nothing is checked in when neither flag is set or the list is empty; the check-in
            // uses an empty comment.
            if ((checkedOut || fromRefactor)&& filesToCheckin.length > 0 )
            {
                SolroTor_CheckinAction action = new SolroTor_CheckinAction();

                action.checkin(filesToCheckin, "",curShell,false);
            }

            // The steps are ordered so that the destination exists in the repository before it is
            // checked out, and it is refreshed before its status property is set and it is opened.
            SolroTor_FileRelated.moveFile(repository,source, destination, repositoryCR);
            SolroTor_FileRelated.checkoutFile(repository, destination, repositoryCR, /*CONCURRENT*/2, monitor);
            destination.refreshLocal(IResource.DEPTH_ZERO,monitor);
            destination.setPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "status") , "CHECKED_OUT");
            SolroTor_UIPlugin.openEditor(destination);
        }
        catch(Exception ignore) {
            ignore.printStackTrace();
            MessageDialog.openError(curShell, "Move",
                    "The file could not be moved in the Repository: " + ignore.getMessage());
        }
    }

    public void moveLocal(IFile source, IFile destination, int updateFlags, IProgressMonitor monitor, IResourceTree tree) {
        try {
            // The editor is closed and the source's read-only flag and status property are cleared
            // before the tree moves the file; the destination is then opened.
            SolroTor_UIPlugin.closeEditor(source);
            SolroTor_FileStorage.setReadOnly(source,false);
            source.setPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID,"status"),null);
            source.refreshLocal(IResource.DEPTH_ZERO,null);
            tree.standardMoveFile(source,destination,updateFlags, monitor);
            SolroTor_UIPlugin.openEditor(destination);
        }
        catch(CoreException ce) {
            // On a CoreException the status is passed to tree.failed instead of being thrown to
            // the caller.
            tree.failed(ce.getStatus());
        }
        return;
    }
}
