package com.solrotor.eclipse.ui.wizards.pages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * The SelectionListener of the project filter: refills the project list with the chosen filter.
 */
class SolroTorExtractPageFilterListener extends SelectionAdapter {
	private final SolroTor_ExtractPage page;
	private final Combo combo;

	SolroTorExtractPageFilterListener(SolroTor_ExtractPage page, Combo combo) {
		this.page = page;
		this.combo = combo;
	}

	public void widgetSelected(SelectionEvent e) {
		// The index is passed as it is; SWT gives -1 when nothing is selected.
		page.fillTableViewer(combo.getSelectionIndex());
	}
}
