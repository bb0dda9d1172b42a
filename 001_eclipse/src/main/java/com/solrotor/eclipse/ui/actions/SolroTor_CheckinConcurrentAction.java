/*
 * Forces a check-in of one workspace file from a project shared with the SolroTor provider. The
 * file comes from setFile if it was called, otherwise from the first element of the last
 * structured selection, adapted to a resource when needed. run then resolves the project's server
 * and makes sure the user is logged in, offering the login wizard if not. The check-in runs in a
 * modal progress dialog off the UI thread, after which the decorator and any open server and CR
 * views are refreshed. A failure at any of these steps ends in an error dialog.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_Constants;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.misc.SolroTor_Decorator;
import com.solrotor.eclipse.ui.misc.SolroTor_FileStorage;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;
import com.solrotor.eclipse.ui.views.SolroTor_ServerView;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

import scm.eclipse.wrappers.SolroTor_AuthManager;

/**
 * Checks in a file that is checked out concurrently (soft lock), forcing the check-in.
 */
public class SolroTor_CheckinConcurrentAction implements IObjectActionDelegate
{
	private IWorkbenchPart wbenchpart;
	private IStructuredSelection selection;
	/**
	 * Once set through setFile, this takes precedence over the selection; it is never cleared, so
	 * it stays in effect for later runs of this instance.
	 */
	private IFile cFile = null;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		wbenchpart = targetPart;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			this.selection = (IStructuredSelection) selection;
			// The action is enabled only for exactly one selected element, since run uses just the
			// first.
			if (action != null)
				action.setEnabled(this.selection.size() == 1);
		}
	}

	/**
	 * Sets the file directly, bypassing the selection
	 */
	public void setFile(IFile file) {
		cFile = file;
	}

	public void run(IAction action) {
		IFile file = cFile;
		if (file == null && selection != null && !selection.isEmpty()) {
			Object obj = selection.getFirstElement();
			// A non-file adaptable is asked for its IResource, and only an IFile result is used.
			if (obj instanceof IAdaptable && !(obj instanceof IFile))
				obj = ((IAdaptable) obj).getAdapter(IResource.class);
			if (obj instanceof IFile)
				file = (IFile) obj;
		}
		if (file == null)
			return;

		final IFile theFile = file;
		// Falls back to the plugin's active shell when setActivePart has not supplied a part.
		Shell shell = wbenchpart != null ? wbenchpart.getSite().getShell() : SolroTor_UIPlugin.getActiveShell();

		RepositoryProvider provider = RepositoryProvider.getProvider(theFile.getProject());
		// Files in projects not shared with this provider are ignored without a message.
		if (provider == null || !provider.getID().equals(SolroTor_RepositoryProvider.ID))
			return;

		try {
			final String server = theFile.getProject().getPersistentProperty(SolroTor_Constants.SERVER_QUALIFIED_NAME);
			// The server name is stored as a persistent property of the project; a name unknown to
			// the server manager stops here with an error.
			if (!SolroTor_CorePlugin.getServerManager().checkName(server)) {
				ErrorDialog.openError(shell, "Unable to checkin file", null,
						new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, "Server does not exist", null));
				return;
			}
			Vector values = SolroTor_CorePlugin.getServerManager().getServer(server).getServerVector();
			// The short name is the key for login status, and index 2 of values is the user name
			// shown in the prompt.
			String name = SolroTor_CorePlugin.getServerManager().buildShortName(values);
			if (!SolroTor_AuthManager.getLoginStatus(name)) {
				if (!MessageDialog.openQuestion(shell, "Login", "User " + (String) values.get(2)
						+ " is not currently logged in to: " + name + "\nDo you want to log in ?"))
					return;
				WizardDialog dialog = new WizardDialog(shell, new SolroTor_AuthWizard(server));
				dialog.open();
				// Login status is checked again after the wizard closes, because the user may
				// cancel or fail to authenticate.
				if (!SolroTor_AuthManager.getLoginStatus(name))
					return;
			}

			// With fork=true and cancelable=false, the work runs on a worker thread and cannot be
			// cancelled; the task has 2 units, one after the check-in and one after the local
			// updates.
			new ProgressMonitorDialog(shell).run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						monitor.beginTask("Checking in " + theFile.getProjectRelativePath().toOSString() + " ... please standby ...", 2);
						SolroTor_FileRelated.checkinFile(server, theFile, true, monitor);
						monitor.worked(1);
						// The status property is cleared and the file made read-only only after
						// checkinFile returns without throwing, so a failed check-in leaves local
						// state as it was.
						theFile.setPersistentProperty(SolroTor_Constants.STATUS_QUALIFIED_NAME, null);
						SolroTor_FileStorage.setReadOnly(theFile, true);
						// Refreshing makes the workspace pick up the changed read-only flag.
						theFile.refreshLocal(IResource.DEPTH_ZERO, null);
						monitor.worked(1);
					} catch (Exception e) {
						throw new InvocationTargetException(e);
					} finally {
						// done runs in finally so the progress dialog finishes even when the
						// check-in throws.
						monitor.done();
					}
				}
			});

			// These refreshes run on the UI thread after the progress dialog returns, and only on
			// success, since any failure jumps to the catch.
			SolroTor_Decorator.getDecorator().refresh(theFile);
			SolroTor_ServerView serverView = (SolroTor_ServerView) SolroTor_UIPlugin.getUIPlugin().getListener("SERVER_VIEW");
			// Views are looked up by key in the UI plugin's listener registry and may be null, so
			// each one is checked.
			if (serverView != null)
				serverView.refreshTree();
			SolroTor_CRView crView = (SolroTor_CRView) SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
			if (crView != null)
				crView.refreshTree();
		} catch (Throwable t) {
			Throwable e = t;
			// Failures inside the worker arrive wrapped in InvocationTargetException; unwrapping
			// lets a CoreException show its own status, while anything else gets a generic status
			// with code -6.
			if (e instanceof InvocationTargetException)
				e = ((InvocationTargetException) e).getTargetException();
			if (e instanceof CoreException)
				ErrorDialog.openError(shell, "Unable to checkin file", null, ((CoreException) e).getStatus());
			else
				ErrorDialog.openError(shell, "Unable to checkin file", null,
						new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, e.getMessage(), e));
		}
	}
}
