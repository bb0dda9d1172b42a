/*
 * Adds SolroTor state to the workbench labels of resources in projects shared with the SolroTor
 * provider. The decorate method reads persistent properties that it does not itself set: the
 * server name for a project, and the check-out status for a file. The static field remembers the
 * last instance constructed, so other code can get the workbench's decorator and ask it to
 * refresh. Refresh events are posted to the display thread before listeners are told.
 */
package com.solrotor.eclipse.ui.misc;

import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.ui.SolroTor_Constants;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.PlatformUI;

/**
 * Decorates the resources of projects shared with SolroTor: a shared project
 * shows its server, a checked out file shows " [Checked Out]" and the checked
 * out overlay.
 */
public class SolroTor_Decorator extends LabelProvider implements ILightweightLabelDecorator
{
	/**
	 * Key used to look this decorator up in the workbench decorator manager.
	 */
	public static String ID = "com.solrotor.eclipse.ui.decorator";

	/**
	 * Set by every constructor call, so it holds the most recently built instance.
	 */
	private static SolroTor_Decorator decorator = null;

	public SolroTor_Decorator()
	{
		super();
		// Registering here means the instance the workbench builds is the one getDecorator hands
		// out.
		decorator = this;
	}

	/**
	 * Get the decorator the workbench uses
	 */
	public static SolroTor_Decorator getDecorator()
	{
		// the workbench creates it here when the decoration is enabled
		PlatformUI.getWorkbench().getDecoratorManager().getBaseLabelProvider(ID);
		// If the workbench built none, a private instance is made so callers never get null.
		if (decorator == null)
			decorator = new SolroTor_Decorator();
		return decorator;
	}

	public void decorate(Object element, IDecoration decoration)
	{
		IResource resource = null;
		if (element instanceof IResource)
			resource = (IResource)element;
		else if (element instanceof IAdaptable)
			resource = (IResource)((IAdaptable)element).getAdapter(IResource.class);

		// Elements that are not resources, or are not in a project such as the workspace root, get
		// no decoration.
		if (resource == null || resource.getProject() == null)
			return;

		// Only projects mapped to the SolroTor provider ID are decorated.
		if (RepositoryProvider.getProvider(resource.getProject(), SolroTor_RepositoryProvider.ID) == null)
			return;

		try
		{
			// Folders match neither branch and stay undecorated.
			if (resource.getType() == IResource.PROJECT)
			{
				String server = resource.getPersistentProperty(SolroTor_Constants.SERVER_QUALIFIED_NAME);
				if (server != null)
					decoration.addSuffix(" [" + server + "]");
			}
			else if (resource.getType() == IResource.FILE)
			{
				String status = resource.getPersistentProperty(SolroTor_Constants.STATUS_QUALIFIED_NAME);
				// Calling equals on the constant keeps a file with no status property, where
				// status is null, undecorated.
				if (SolroTor_Constants.CHECKED_OUT_TAG.equals(status))
				{
					decoration.addSuffix(" " + SolroTor_Constants.CHECKED_OUT_TEXT);
					decoration.addOverlay(SolroTor_UIPlugin.getUIPlugin().getImageDescriptor(SolroTor_UIPlugin.CHECKED_OUT_IMAGE_DESC));
				}
			}
		}
		catch (CoreException e)
		{
			// If reading a property fails, the failure is logged and that element keeps whatever
			// was added before the failure.
			SolroTor_UIPlugin.logStatus(e.getStatus());
		}
	}

	/**
	 * Redecorate every resource
	 */
	public void refresh()
	{
		post(new LabelProviderChangedEvent(this));
	}

	/**
	 * Redecorate one resource; may be called from any thread
	 */
	public void refresh(IResource resource)
	{
		post(new LabelProviderChangedEvent(this, resource));
	}

	private void post(final LabelProviderChangedEvent event)
	{
		// The listeners are fired on the UI thread through asyncExec, which is what lets both
		// refresh methods be called from a background thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				fireLabelProviderChanged(event);
			}
		});
	}
}
