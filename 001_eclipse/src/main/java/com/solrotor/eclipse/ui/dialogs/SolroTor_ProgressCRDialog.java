/*
 * Shows a change request's header, creator, creation date, creation phase and current phase as
 * label pairs, with a multi-line text box for modification info. close() copies that text into a
 * field before the widgets are disposed, so getModInfo can still be read after the dialog returns.
 */
package com.solrotor.eclipse.ui.dialogs;

import com.solrotor.eclipse.core.containers.SolroTor_CR;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SolroTor_ProgressCRDialog extends MessageDialog {
	
	private SolroTor_CR cr;
	private String result = new String("");
	private Text txt;
	private Combo usercombo;
	private Combo phasecombo;
	
	/**
	 * Uses no dialog image and makes Progress, index 0, the default button; cr is dereferenced for
	 * the message, so it must not be null.
	 */
	public SolroTor_ProgressCRDialog(Shell sh, SolroTor_CR cr) { 
		//message string
		super(sh, "Progress Change Request", null," Change Request Number " + cr.getName(), SWT.NONE, new String[]{"Progress","Cancel"}, SWT.NONE);
		this.cr = cr;
	}
	
	
	public Control createCustomArea(Composite parent)
	{	
		Composite com1 = new Composite(parent, SWT.NONE);
		com1.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;		
		com1.setLayout(layout);
		
		Group group1 = createGroup(com1, null, 2);
		createLabel(group1, "Header:",   1);
		// Each caption is followed by its value in the two-column grid, giving one row per field.
		createLabel(group1, cr.header, 1);
		createLabel(group1, "Created By:", 1);
		createLabel(group1, cr.creator,    1);
		createLabel(group1, "Creation Date:", 1);
		createLabel(group1, cr.createDate, 1);
		createLabel(group1, "Creation Phase:", 1);
		createLabel(group1, cr.createPhase, 1);
		createLabel(group1, "Current Phase:", 1);
		createLabel(group1, cr.currentPhase, 1);
		
		Group group3 = createGroup(com1, "Enter Modification Info", 1);
		txt = new Text(group3, SWT.MULTI | SWT.BORDER | SWT.WRAP);

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessVerticalSpace = false;
		data.grabExcessHorizontalSpace = true;		
		data.widthHint = 200;
		data.heightHint = 75;		
		txt.setLayoutData(data);
				
		return com1;
	}
	
	/**
	 * Labels wrap and are hinted at 225 pixels wide, so a long value such as the header wraps
	 * instead of widening the dialog.
	 */
	private void createLabel(Composite com1, String text, int span)
	{
		Label label = new Label(com1, SWT.WRAP);
		label.setText(text);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL);
		data.horizontalSpan = span;
		data.widthHint = 225;
		label.setLayoutData(data);
	}
	/**
	 * The group spans both columns of com1; a null text, as for the details group, leaves it
	 * untitled.
	 */
	private Group createGroup(Composite com1, String text, int cols)
	{
		Group group = new Group(com1, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		group.setLayoutData(data);
		if (text != null)
			group.setText(text);
		GridLayout grplayout = new GridLayout();
		grplayout.numColumns = cols;
		grplayout.makeColumnsEqualWidth = true;
		group.setLayout(grplayout);
		
		return group;
	}
	public boolean close()
	{	
		// Reads the text before super.close disposes the widgets, after which txt can no longer be
		// read.
		result = txt.getText();
		return super.close();
	}
	
	/**
	 * Returns the modification info entered by the user.
	 */
	public String getModInfo(){
		// Empty string until close has run.
		return result;
	}	
}
