package com.solrotor.eclipse.ui.dialogs;

import org.eclipse.core.resources.IResource;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * The label provider of the checked out files table: each file shows its workspace path.
 */
class SolroTorShowAllCheckedOutLabelProvider extends WorkbenchLabelProvider {
	private final SolroTor_ShowAllCheckedOutDialog dialog;

	SolroTorShowAllCheckedOutLabelProvider(SolroTor_ShowAllCheckedOutDialog dialog) {
		this.dialog = dialog;
	}

	protected String decorateText(String input, Object element) {
		if (element instanceof IResource)
			return ((IResource) element).getFullPath().makeRelative().toString();
		return input;
	}
}
