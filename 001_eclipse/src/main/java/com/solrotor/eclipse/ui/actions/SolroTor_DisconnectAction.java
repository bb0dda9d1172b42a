/*
 * Disconnects a selected project from SolroTor after the user confirms. The target comes from the
 * first element of the last structured selection, adapted to IProject when needed. The server
 * manager performs the disconnect, and the decorator is refreshed so labels are redrawn.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.ui.misc.SolroTor_Decorator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Disconnects a project from SolroTor
 */
public class SolroTor_DisconnectAction implements IObjectActionDelegate
{
	private IWorkbenchPart wbenchpart;
	private IStructuredSelection selection;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		wbenchpart = targetPart;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Enablement is not changed here; run takes its shell from the part set by setActivePart.
		if (selection instanceof IStructuredSelection)
			this.selection = (IStructuredSelection) selection;
	}

	public void run(IAction action) {
		Object obj = selection.getFirstElement();
		// A non-project adaptable is asked for an IProject, and only a project result goes on to
		// the confirmation.
		if (!(obj instanceof IProject) && obj instanceof IAdaptable)
			obj = ((IAdaptable) obj).getAdapter(IProject.class);
		if (!(obj instanceof IProject))
			return;
		IProject project = (IProject) obj;

		// Nothing happens unless the user answers yes.
		if (!MessageDialog.openQuestion(wbenchpart.getSite().getShell(), "Disconnect",
				"Disconnect project " + project.getName() + " from SolroTor ?"))
			return;
		try {
			// The disconnect runs on the calling thread with a NullProgressMonitor, so no progress
			// is shown; a TeamException skips the decorator refresh and shows its own status.
			SolroTor_CorePlugin.getServerManager().disconnectProject(project, new NullProgressMonitor());
			SolroTor_Decorator.getDecorator().refresh();
		} catch (TeamException te) {
			ErrorDialog.openError(wbenchpart.getSite().getShell(), "Unable to disconnect project", null, te.getStatus());
		}
	}
}
