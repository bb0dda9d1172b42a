package com.solrotor.eclipse.ui.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * The KeyListener of the CR tree: F5 refreshes the view.
 */
class SpectrumSCMCRViewKeyListener extends KeyAdapter {
	private final SolroTor_CRView view;

	SpectrumSCMCRViewKeyListener(SolroTor_CRView view) {
		this.view = view;
	}

	public void keyReleased(KeyEvent e) {
		// Every other key is ignored; F5 runs the same refresh action the view holds.
		if (e.keyCode == SWT.F5) {
			view.refreshActionItem.run();
		}
	}
}
