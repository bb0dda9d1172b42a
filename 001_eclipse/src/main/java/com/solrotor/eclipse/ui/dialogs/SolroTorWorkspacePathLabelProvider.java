package com.solrotor.eclipse.ui.dialogs;

import org.eclipse.core.resources.IResource;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * The label provider of the checked out and the outgoing files tables: each file shows its workspace path.
 */
class SolroTorWorkspacePathLabelProvider extends WorkbenchLabelProvider {

	protected String decorateText(String input, Object element) {
		if (element instanceof IResource)
			return ((IResource) element).getFullPath().makeRelative().toString();
		return input;
	}
}
