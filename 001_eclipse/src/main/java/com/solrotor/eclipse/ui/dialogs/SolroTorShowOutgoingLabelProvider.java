package com.solrotor.eclipse.ui.dialogs;

import org.eclipse.core.resources.IResource;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * The label provider of the outgoing files table: each file shows its workspace path.
 */
class SolroTorShowOutgoingLabelProvider extends WorkbenchLabelProvider {
	private final SolroTor_ShowOutgoingDialog dialog;

	SolroTorShowOutgoingLabelProvider(SolroTor_ShowOutgoingDialog dialog) {
		this.dialog = dialog;
	}

	protected String decorateText(String input, Object element) {
		if (element instanceof IResource)
			return ((IResource) element).getFullPath().makeRelative().toString();
		return input;
	}
}
