/*
 * Collects the details for a new repository reference: server address, port, project and generic
 * in one group, and login and password in another, plus a "login after validation" checkbox.
 * createControl builds the widgets, then initValues fills the address and port from
 * SolroTor_Constants and ticks the checkbox. The getters read the widgets directly, so they work
 * only after createControl has run. getValues returns a Vector in the fixed order address, port,
 * login, project, generic, while the password comes separately from getPassword.
 */
package com.solrotor.eclipse.ui.wizards.pages;

import com.solrotor.eclipse.ui.SolroTor_Constants;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;

import java.util.Vector;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 *	This class defines and implements the new source repository wizard page, 
 *	which gets input for creating a new repository reference.
 */
public class SolroTor_NewServerPage extends WizardPage 
{
	private SolroTor_UIPlugin plugin	= SolroTor_UIPlugin.getUIPlugin();
	/**
	 * The field numbers do not follow screen order: txt_3 is the login field in the user group,
	 * and txt_4 and txt_5 are project and generic in the server group.
	 */
	private Text txt_1;
	private Text txt_2;
	private Text txt_3;
	private Text txt_4;
	private Text txt_5;
	private Text txt_6;
	private Button loginCheck;

	/**
	 * SolroTor_NewServerPage constructor.
	 */
	public SolroTor_NewServerPage()
	{
		super("NewServerPage", "Add New SolroTor Repository Reference", null);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
  public void createControl(Composite parent) {
		// Create top-level composite to associate NewServerPage with.
		Composite com1 = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		com1.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		com1.setLayoutData(data);

		//Create the Server group.
		Group group1 = createGroup(com1, "Server Info", 2);

		// Each row of the two-column group is a label followed by its text field.
		Label lbl_1 = new Label(group1, SWT.WRAP );
		lbl_1.setText("Server Address:"); 
		lbl_1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txt_1 = new Text(group1, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessVerticalSpace = false;
		data.grabExcessHorizontalSpace = true;
		// The widthHint of 200 sets the field's preferred width, and grabExcessHorizontalSpace
		// lets it widen with the dialog.
		data.widthHint = 200;
		txt_1.setLayoutData(data);
		
		Label lbl_2 = new Label(group1, SWT.WRAP );
		lbl_2.setText("Port Number:"); 
		lbl_2.setLayoutData(new GridData (GridData.FILL_HORIZONTAL));
		txt_2 = new Text(group1, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessVerticalSpace = false;
		data.grabExcessHorizontalSpace = true;
		data.widthHint = 200;
		txt_2.setLayoutData(data);
		
		Label lbl_4 = new Label(group1, SWT.WRAP);
		lbl_4.setText("Project:");
		lbl_4.setLayoutData(new GridData (GridData.FILL_HORIZONTAL));
		txt_4 = new Text(group1, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessVerticalSpace = false;
		data.grabExcessHorizontalSpace = true;
		data.widthHint = 200;
		txt_4.setLayoutData(data);

		Label lbl_5 = new Label(group1, SWT.WRAP);
		lbl_5.setText("Generic:");
		lbl_5.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txt_5 = new Text(group1, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessVerticalSpace = false;
		data.grabExcessHorizontalSpace = true;
		data.widthHint = 200;
		txt_5.setLayoutData(data);

		//Empty Labels.
		Label lbl1 = new Label(com1, SWT.WRAP );
		// A blank label spanning both columns puts vertical space between the two groups.
		lbl1.setText(" "); // Start w/Blank Text Entry
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		lbl1.setLayoutData(data);

		// Create the User group.
		Group group2 = createGroup(com1, "User Info", 2);

		Label lbl_3 = new Label(group2, SWT.WRAP );
		lbl_3.setText("Login:"); 
		lbl_3.setLayoutData(new GridData (GridData.FILL_HORIZONTAL));
		txt_3 = new Text(group2, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessVerticalSpace = false;
		data.grabExcessHorizontalSpace = true;
		data.widthHint = 200;
		txt_3.setLayoutData(data);
		
		Label lbl_6 = new Label(group2, SWT.WRAP );
		lbl_6.setText("Password:        "); 
		lbl_6.setLayoutData(new GridData (GridData.FILL_HORIZONTAL));
		txt_6 = new Text (group2, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessVerticalSpace = false;
		data.grabExcessHorizontalSpace = true;
		data.widthHint = 200;
		txt_6.setLayoutData(data);
		// Masks typed characters with '*'; getPassword still returns the real text.
		txt_6.setEchoChar('*');
		
		// Empty Labels.
		Label lbl2 = new Label(com1, SWT.WRAP );
		lbl2.setText(" "); // Start w/Blank Text Entry
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		lbl2.setLayoutData(data);

		loginCheck = new Button(com1, SWT.CHECK | SWT.LEFT);
		loginCheck.setText("Login user after validation");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		loginCheck.setLayoutData(data);
		
		// Must come after the text fields and checkbox exist, because it writes into them.
		initValues();
		setControl(com1);
	}

	private void initValues() {
		txt_1.setText(SolroTor_Constants.SERVER_ADDRESS);
		txt_2.setText(SolroTor_Constants.PORT_NUMBER);
		// The checkbox starts ticked, so getLogin returns true unless the user clears it.
		loginCheck.setSelection(true);
	}

	/**
	 * Get data filled in by the user.
	 * @return Vector
	 */
	public Vector getValues() {
		// Callers depend on this index order: 0 address, 1 port, 2 login, 3 project, 4 generic.
		// The password is not included.
		Vector values = new Vector();

		values.add(txt_1.getText());
		values.add(txt_2.getText());
		values.add(txt_3.getText());	
		values.add(txt_4.getText());	
		values.add(txt_5.getText());	

		return values;
	}

	/**
	 * Get user Password
	 * @return  String
	 */

	public String getPassword() {
		// Returned as typed, without trimming.
		return txt_6.getText();
	}

	/**
	 * Get User choice. Whether to login the user.
	 */
	public boolean getLogin() {
		return loginCheck.getSelection();
	}

	/**
	 * Method createGroup.
	 *
	 * @param com1 Composite
	 * @param text String
	 * @param cols int
	 * @return Group
	 * This method sets up the various composite windows for the page.
	 */
	private Group createGroup (Composite com1, String text, int cols) {

		// The group spans both parent columns and gets its own grid with cols columns; a null
		// title leaves it unlabeled.
		Group group = new Group (com1, SWT.NULL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2; 
		group.setLayoutData(data);

		if (text != null) group.setText(text);
		GridLayout grplayout = new GridLayout();
		grplayout.numColumns = cols;
		group.setLayout(grplayout);
		return group;
	}
}
