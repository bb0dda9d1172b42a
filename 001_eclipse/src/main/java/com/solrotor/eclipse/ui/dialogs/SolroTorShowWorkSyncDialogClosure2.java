package com.solrotor.eclipse.ui.dialogs;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * The ControlListener of the synchronize table: its single column keeps the table's width.
 */
class SolroTorShowWorkSyncDialogClosure2 extends ControlAdapter {
	private final SolroTor_ShowWorkSyncDialog dialog;

	SolroTorShowWorkSyncDialogClosure2(SolroTor_ShowWorkSyncDialog dialog) {
		this.dialog = dialog;
	}

	public void controlResized(ControlEvent e) {
		dialog.table.getColumn(0).setWidth(dialog.table.getClientArea().width);
	}
}
