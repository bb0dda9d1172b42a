/*
 * Progresses the one CR selected in a view to its next phase. selectionChanged stores the
 * structured selection that run later reads, so run relies on a selection having arrived first.
 * run builds the login session key from the CR's server vector and offers the login wizard if that
 * key is not logged in. It then shows the progress dialog and hands the CR and the dialog's
 * modification info to the wrapper. On success it reports to the user and refreshes the CR view;
 * any exception from these steps is shown in an error dialog.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.dialogs.SolroTor_ProgressCRDialog;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;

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
import scm.eclipse.wrappers.SolroTor_CRWrapper;

/**
 * Action to progress a CR to its next phase
 * 
 */
public class SolroTor_ProgressCRAction implements IViewActionDelegate
{
    /**
     * Written only by selectionChanged and read by run.
     */
    private IStructuredSelection selection;
    
    /**
     * Method init.
     * @param view (IViewPart)
     */
    public void init(IViewPart view) {
    }
    
    /**
     * Method selectionChanged.
     * @param action (IAction)
     * @param selection (ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) 
    {
        if (selection instanceof IStructuredSelection) {
            this.selection = (IStructuredSelection) selection;
            // Enabled only for exactly one element, which is why run looks at nothing past the
            // first element.
            if (action != null)
                action.setEnabled(this.selection.size() == 1);
         }
    }

    /**
     * Method run.
     * @param action (IAction)
     */
    public void run(IAction action)
    {
        if (selection.isEmpty())
            return;
        // The cast assumes the selected element is a CR.
        SolroTor_CR cr = (SolroTor_CR)selection.getFirstElement();
        Vector<String> values = cr.getServer();
        // The server vector is read as [host, port, user, project, generic]. For example,
        // ["localhost","23099","alice","Proj","main"] gives the session key
        // "alice@localhost:23099".
        String id = values.get(2); id+="@";
        id+=values.get(0)+":"+values.get(1);
        // The same example yields "alice@localhost:23099 (Proj->main)". The login wizard gets this
        // full name, while login status is always checked with the short id.
        String serverName = id+" ("+values.get(3)+"->"+values.get(4)+")";
        try
        {
            if (!SolroTor_AuthManager.getLoginStatus(id))
            {
                boolean status = MessageDialog.openQuestion(SolroTor_UIPlugin.getActiveShell(),
                    "Login",
                    "User "+values.get(2)+" is not currently logged in to: "+id+
                    "\nDo you want to log in ?");
                if (!status)
                    return;
                SolroTor_AuthWizard wizard = new SolroTor_AuthWizard(serverName);
                WizardDialog dialog = new WizardDialog(SolroTor_UIPlugin.getActiveShell(), wizard);
                // The wizard's outcome is not read here. Cancel and a failed login both leave the
                // session logged out, which the re-check below catches.
                dialog.open();
                //
                // If still not logged in, return silently
                //
                if (!SolroTor_AuthManager.getLoginStatus(id))
                    return;                
            }

            SolroTor_ProgressCRDialog dialog = new SolroTor_ProgressCRDialog(SolroTor_UIPlugin.getActiveShell(), cr);
            // Any return other than 0 stops without progressing the CR.
            if (dialog.open() != 0)
                return;
            // If this throws, the catch block runs instead, so neither the success message nor the
            // view refresh happens.
            SolroTor_CRWrapper.progressCR(values, cr.getName(), cr.getNumber(), dialog.getModInfo());
            MessageDialog.openInformation(SolroTor_UIPlugin.getActiveShell(), "CR Progressed",
                "CR " + cr.getName() + " has been progressed succesfully!");

            // The CR view is looked up by the key "CR_VIEW"; the null check skips the refresh when
            // no view comes back.
            SolroTor_CRView cv = (SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
            if (cv != null)
                cv.refreshAsync();
        }
        catch(Exception e)
        {
            // The exception is wrapped with the plugin id and code -6, so the error dialog shows
            // its message with the cause attached.
            TeamException te = new TeamException(new Status(IStatus.ERROR,
                "com.solrotor.eclipse.ui", -6, e.getMessage(), e));
            ErrorDialog.openError(SolroTor_UIPlugin.getActiveShell(), "Unable to progress CR", te.getMessage(), te.getStatus());
        }
    }
}
