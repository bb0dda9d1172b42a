/*
 * The repository view action that opens the new repository reference wizard in a modal dialog,
 * parented to the view's tree shell.
 */
package com.solrotor.eclipse.ui.views;

import com.solrotor.eclipse.ui.wizards.SolroTor_NewWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * The "New Repository Reference ..." action of the repository view.
 */
class SolroTorNewReferenceAction extends Action {
	private final SolroTor_ServerView view;

	SolroTorNewReferenceAction(SolroTor_ServerView view, String text, ImageDescriptor image) {
		super(text, image);
		this.view = view;
	}

	public void run() {
		SolroTor_NewWizard wizard = new SolroTor_NewWizard();
		// This reads view.viewer, so the view's tree must already exist when the action runs.
		WizardDialog dialog = new WizardDialog(view.viewer.getTree().getShell(), wizard);
		dialog.open();
	}
}
