/*
 * Invisible tree root whose children are the server roots that the server manager returns for
 * either the CR view or the repository view. It adapts only to IWorkbenchAdapter.
 */
package com.solrotor.eclipse.ui.model;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * The invisible root of the repository and CR trees: its children are the defined servers.
 */
public class SolroTor_AllRootsElement implements IWorkbenchAdapter, IAdaptable {

	private boolean isCRView;

	public SolroTor_AllRootsElement(boolean isCRView) {
		this.isCRView = isCRView;
	}

	public Object[] getChildren(Object obj) {

		// The flag chosen at construction decides which kind of server roots is listed.
		return SolroTor_CorePlugin.getServerManager().getServerRoots(isCRView);

	}

	public ImageDescriptor getImageDescriptor(Object obj) {

		// The root is never shown, so it has no image, label or parent.
		return null;

	}

	public String getLabel(Object obj) {

		return null;

	}

	public Object getParent(Object obj) {

		return null;

	}

	public Object getAdapter(Class adapter) {

		// Any other adapter type gives null.
		if (adapter == IWorkbenchAdapter.class)
			return this;

		return null;

	}

}
