/*
 * Workbench adapter for remote directories that fetches their members inside a runnable context.
 * If the fetch fails, it reports the error in an ErrorDialog. getChildren blocks the caller until
 * the fetch ends and then returns whatever members were gathered.
 */
package com.solrotor.eclipse.ui.model;

import com.solrotor.eclipse.core.containers.SolroTor_RemoteDir;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class SolroTor_RemoteDirAdapter implements IWorkbenchAdapter {

	public Object getParent(Object obj) {

		return ((SolroTor_RemoteDir) obj).getParent();

	}

	public Object[] getChildren(Object obj) {
		// A temporary shell serves as parent for the error dialogs; the finally block disposes of
		// it.
		Shell sh = new Shell(Display.getDefault());

		final SolroTor_RemoteDir dir = (SolroTor_RemoteDir) obj;
		// The runnable cannot return a value, so it adds the members to this shared vector.
		final Vector res = new Vector();

		try {
			IRunnableContext context = null;
			IWorkbenchWindow window = SolroTor_UIPlugin.getUIPlugin().getWorkbench().getActiveWorkbenchWindow();
			// The active window is used as the context when it is an ApplicationWindow; otherwise
			// a progress dialog over its shell is used. The call runs the fetch forked and not
			// cancelable.
			if (window instanceof ApplicationWindow) {
				context = window;
			} else {
				context = new ProgressMonitorDialog(window.getShell());
			}
			context.run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {

						Object[] obj = dir.getMembers();

						for (int i = 0; i < obj.length; i++)
							res.add(obj[i]);

					} catch (TeamException te) {

						// A TeamException is wrapped here because IRunnableWithProgress.run may
						// only throw InvocationTargetException.
						throw new InvocationTargetException(te);

					}
				}
			});
		} catch (Throwable t) {
			Throwable e = t;

			// The wrapped exception is unwrapped so that its own status or message is reported.
			if (e instanceof InvocationTargetException) {
				e = ((InvocationTargetException) e).getTargetException();
			}

			// Exceptions that carry a status, TeamException among them, show that status directly.
			if (e instanceof CoreException) {
				ErrorDialog.openError(
					sh, 
					"Unable to retrieve children",
					null,
					((CoreException) e).getStatus());
			} else {
				// Any other Throwable is wrapped in an error Status with the plugin ID and code
				// -6.
				ErrorDialog.openError(
					sh,
					"Unable to retrieve children",
					null,
					new Status(Status.ERROR, "com.solrotor.eclipse.ui", -6, e.getMessage(), e));
			}
		} finally {
			sh.dispose();
		}

		// On failure this is the partial list, possibly empty, so the tree shows no children
		// instead of an error.
		return res.toArray();
	}

	public ImageDescriptor getImageDescriptor(Object obj) {

		return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER);

	}

	public String getLabel(Object obj) {

		return ((SolroTor_RemoteDir) obj).getName();

	}

}
