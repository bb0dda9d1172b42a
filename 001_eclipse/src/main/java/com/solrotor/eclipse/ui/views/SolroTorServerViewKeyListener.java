/*
 * Handles key releases on the repository tree. F5 runs the view's refresh action. DEL asks for
 * confirmation and then removes the selected repository reference through the core server manager.
 */
package com.solrotor.eclipse.ui.views;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.containers.SolroTor_Server;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.team.core.TeamException;

/**
 * The KeyListener of the repository tree: F5 refreshes the view,
 * DEL removes the selected repository reference.
 */
class SolroTorServerViewKeyListener extends KeyAdapter {
	private final SolroTor_ServerView view;

	SolroTorServerViewKeyListener(SolroTor_ServerView view) {
		this.view = view;
	}

	public void keyReleased(KeyEvent e) {
		if (e.keyCode == SWT.F5) {
			view.refreshActionItem.run();
		}
		else if (e.character == SWT.DEL) {
			// Only the first selected element counts, and anything other than a server, such as a
			// directory or a file, is ignored.
			Object obj = ((IStructuredSelection) view.viewer.getSelection()).getFirstElement();
			if (!(obj instanceof SolroTor_Server))
				return;
			SolroTor_Server server = (SolroTor_Server) obj;
			if (!MessageDialog.openQuestion(view.viewer.getTree().getShell(),
					"Remove Repository Reference",
					"Remove the repository reference " + server.getName() + " ?"))
				return;
			try {
				// A failed removal is reported in an error dialog, but the refresh below still
				// runs.
				SolroTor_CorePlugin.getServerManager().removeServer(server);
			}
			catch (TeamException te) {
				ErrorDialog.openError(view.viewer.getTree().getShell(), "Unable to remove reference", null, te.getStatus());
			}
			// The view is refreshed so the tree no longer lists the removed reference.
			view.refreshActionItem.run();
		}
	}
}
