/*
 * Presents a repository server in workbench trees, keyed in the authentication manager by a string
 * built from its server vector, with icon and label reflecting login and SSL status. Fetching
 * children first requires a login. If the user is not logged in, a prompt can open the login
 * wizard; either way the matching view is refreshed and an empty list is returned. Once logged in,
 * children are loaded through a progress context as either change requests or folders, depending
 * on the server's view flag.
 */
package com.solrotor.eclipse.ui.model;

import com.solrotor.eclipse.core.containers.SolroTor_RemoteDir;
import com.solrotor.eclipse.core.containers.SolroTor_Server;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;
import com.solrotor.eclipse.ui.views.SolroTor_ServerView;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.model.IWorkbenchAdapter;

import scm.eclipse.wrappers.SolroTor_AuthManager;

public class SolroTor_ServerAdapter implements IWorkbenchAdapter {

	public Object getParent(Object obj) {

		return null;

	}

	public Object[] getChildren(Object obj) {

		Shell sh = new Shell(Display.getDefault());

		final SolroTor_Server server = (SolroTor_Server) obj;
		final Vector res = new Vector();

		// The key has the form third@first:second, built from the vector's entries; for entries a,
		// b, c it is "c@a:b". getImageDescriptor and getLabel build the same key.
		Vector values = server.getServerVector();
		String name = (String) values.get(2) + "@";
		name += (String) values.get(0) + ":" + (String) values.get(1);

		try {
			if (!SolroTor_AuthManager.getLoginStatus(name)) {
				boolean choice;

					choice = MessageDialog.openQuestion(sh,
							"Login",
							"User "+(String) server.getServerVector().get(2)+
							" is not currently logged in to: " + name +
							"\nDo you want to log in ?");
				// Declining returns no children; the view selected by this server's view flag is
				// still refreshed asynchronously.
				if (!choice) {

					if (server.getViewFlag()) {
						SolroTor_CRView cv = (SolroTor_CRView) SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
						if (cv != null) {
							cv.refreshAsync();
						}
					} else {
						SolroTor_ServerView sv = (SolroTor_ServerView) SolroTor_UIPlugin.getUIPlugin().getListener("SERVER_VIEW");
						if (sv != null) {
							sv.refreshAsync();
						}
					}

					return res.toArray();
				} else {
					SolroTor_AuthWizard wizard = new SolroTor_AuthWizard(server.getName());
	
					WizardDialog dialog = new WizardDialog(SolroTor_UIPlugin.getActiveShell(), wizard);
					dialog.open();

					// After the wizard closes, whether or not login succeeded, the view is
					// refreshed asynchronously and this call still returns an empty array.
					// Children therefore come only from a later getChildren call made while logged
					// in.
					if (server.getViewFlag()) {
						SolroTor_CRView cv = (SolroTor_CRView) SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
						if (cv != null) {
							cv.refreshAsync();
						}
					} else {
						SolroTor_ServerView sv = (SolroTor_ServerView) SolroTor_UIPlugin.getUIPlugin().getListener("SERVER_VIEW");
						if (sv != null) {
							sv.refreshAsync();
						}
					}

					return res.toArray();
				}
			}

			IRunnableContext context = null;
			IWorkbenchWindow window = SolroTor_UIPlugin.getUIPlugin().getWorkbench().getActiveWorkbenchWindow();
			if (window instanceof ApplicationWindow) {
				context = window;
			} else {
				context = new ProgressMonitorDialog(window.getShell());
			}
			// run forks the work off the UI thread and cannot be cancelled; res is a synchronized
			// Vector filled there and read after run returns.
			context.run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						Object[] obj;
						if (server.getViewFlag()) {
							obj = server.getCRs();

							for (int i = 0; i < obj.length; i++) {
								res.add(obj[i]);
							}

						} else {
							// The "." folder is flattened: for folders "." (holding a and b) and
							// src, the children are a, b and src.
							obj = server.getFolders();
							Object[] obj1;

							for (int i = 0; i < obj.length; i++) {
								// the members of the "." folder are shown directly under the server
								if (((SolroTor_RemoteDir) obj[i]).getName().equals(".")) {
									obj1 = ((SolroTor_RemoteDir) obj[i]).getMembers();

									for (int j = 0; j < obj1.length; j++)
										res.add(obj1[j]);
								} else {
									res.add(obj[i]);
								}
							}
						}

					} catch (TeamException te) {

						throw new InvocationTargetException(te);

					}
				}
			});

		} catch (Throwable t) {

			// A TeamException from getCRs, getFolders or getMembers reaches here wrapped in an
			// InvocationTargetException and is unwrapped first. Anything that is not a
			// CoreException is reported with a status built from its message.
			Throwable e = t;

			if (e instanceof InvocationTargetException) {
				e = ((InvocationTargetException) e).getTargetException();
			}

			if (e instanceof CoreException) {
				ErrorDialog.openError(sh, "Unable to retrieve children", null,
						((CoreException) e).getStatus());
			} else if (e instanceof CoreException) {
				ErrorDialog.openError(sh, "Unable to retrieve children", null,
						((TeamException) e).getStatus());
			} else {
				ErrorDialog.openError(
						sh,
						"Unable to retrieve children",
						null,
						new Status(Status.ERROR, "com.solrotor.eclipse.ui", -6,
								e.getMessage(), e));
			}
		} finally {

			sh.dispose();

		}

		return res.toArray();
	}

	public ImageDescriptor getImageDescriptor(Object obj) {

		SolroTor_Server server = (SolroTor_Server) obj;

		Vector values = server.getServerVector();

		String name = (String) values.get(2) + "@";
		name += (String) values.get(0) + ":" + (String) values.get(1);

		// Not logged in gives REPOSITORY; logged in with SSL gives REPOSITORY_SSL; logged in
		// without SSL gives REPOSITORY_IN.
		if (!SolroTor_AuthManager.getLoginStatus(name)) {

			return SolroTor_UIPlugin.getUIPlugin().getImageDescriptor(
					"REPOSITORY");
		}

		if (SolroTor_AuthManager.getSSLStatus(name)) {
			return SolroTor_UIPlugin.getUIPlugin().getImageDescriptor(
					"REPOSITORY_SSL");
		}

		return SolroTor_UIPlugin.getUIPlugin().getImageDescriptor(
				"REPOSITORY_IN");

	}

	public String getLabel(Object obj) {

		SolroTor_Server server = (SolroTor_Server) obj;

		Vector values = server.getServerVector();

		String name = (String) values.get(2) + "@";
		name += (String) values.get(0) + ":" + (String) values.get(1);

		String label = server.getName();

		// The suffix is added only when both login status and SSL status are true for the key.
		if (SolroTor_AuthManager.getLoginStatus(name)
				&& SolroTor_AuthManager.getSSLStatus(name)) {
			label += " (SSL Enabled)";
		}

		return label;
	}

}
