package com.solrotor.eclipse.ui.dialogs;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * The ControlListener of the synchronize table: its single column keeps the table's width.
 */
class SolroTorShowWorkSyncResizeListener extends ControlAdapter {
	private final SolroTor_ShowWorkSyncDialog dialog;

	SolroTorShowWorkSyncResizeListener(SolroTor_ShowWorkSyncDialog dialog) {
		this.dialog = dialog;
	}

	public void controlResized(ControlEvent e) {
		// On every resize the only column takes the whole client area width, so it never leaves an
		// empty strip.
		dialog.table.getColumn(0).setWidth(dialog.table.getClientArea().width);
	}
}
