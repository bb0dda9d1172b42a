/*
 * Information dialog with a single OK button that adds a resizable, scrolling, read-only text area
 * below the message for per-file details. The constructor stores the details string, and
 * createCustomArea places it into the text area when MessageDialog builds its contents.
 */
package com.solrotor.eclipse.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the result of an operation on several files
 */
public class SolroTor_ResultDialog extends MessageDialog
{
	private String details;
	
	/**
	 * No image is passed, and OK is the only button and the default (index 0).
	 */
	public SolroTor_ResultDialog(Shell sh, String title, String message, String details) {
		super(sh, title, null, message, MessageDialog.INFORMATION,
				new String[] {IDialogConstants.OK_LABEL}, 0);
		
		// RESIZE is added so the user can enlarge the dialog, and the text area grows with it.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.details = details;
	}
	
	public Control createCustomArea(Composite parent) {
		Composite composite = new Composite(parent, 0);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Set up layout. 
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);
		
		// the details, read-only
		Text text = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_BOTH);
		// The 400 by 250 pixel hints set the initial size of the text area.
		data.heightHint = 250;
		data.widthHint = 400;
		text.setLayoutData(data);
		// A null details string shows as an empty area.
		text.setText(details == null ? "" : details);
		
		return composite;
	}
}
