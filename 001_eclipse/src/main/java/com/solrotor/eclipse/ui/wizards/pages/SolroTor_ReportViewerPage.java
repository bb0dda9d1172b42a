/*
 * Lets the user choose between the internal report viewer and an external program given by its
 * full path. Two radio buttons switch the path field and the "Browse ..." button on and off. The
 * path is seeded from the plugin's stored viewer, and a null or empty stored value preselects the
 * internal option. reportViewer becomes "" when internal is clicked and the chosen file when
 * browsing, and getSelectedPath rereads the text field whenever external is selected. Widgets are
 * placed with fixed pixel bounds.
 */
package com.solrotor.eclipse.ui.wizards.pages;

import com.solrotor.eclipse.ui.SolroTor_UIPlugin;

import java.io.File;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 *	This class defines and implements the wizard page which lets the user
 *	choose between the internal and an external report viewer.
 */
public class SolroTor_ReportViewerPage extends WizardPage 
{
	private SolroTor_UIPlugin plugin	= SolroTor_UIPlugin.getUIPlugin();
	private Text txt_1;
	private Button chooser;
	private Button internal;
	private Button external;
	/**
	 * Returned by getSelectedPath. It stays null if internal was preselected and never clicked and
	 * the user never browsed.
	 */
	private String reportViewer;

	/**
	 * SolroTor_ReportViewerPage constructor.
	 */
	public SolroTor_ReportViewerPage()
	{
		super("ReportViewerPage", "SolroTor Report Viewer", null);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
  public void createControl(Composite parent) {
		initializeDialogUnits (parent);
		// Create top-level composite to associate this page with.
		Composite com1 = new Composite(parent, SWT.NULL);
		GridData data = new GridData(GridData.FILL_BOTH);
		com1.setLayoutData(data);

    this.internal = new Button (com1, SWT.RADIO);
    this.internal.setText ("Use Internal Viewer");
    // Fixed pixel position; the path field and browse button are placed the same way below it.
    this.internal.setBounds (10, 5, 180, 25);
    setButtonLayoutData (this.internal);
    this.internal.addListener (SWT.Selection, new Listener() {
		@Override
		public void handleEvent (Event event) {
			// Choosing internal disables path entry and sets reportViewer to "" through
			// internalSelected.
			txt_1.setEnabled (false);
			chooser.setEnabled (false);
			internalSelected();
			return;
			}
		});

    this.external = new Button (com1, SWT.RADIO);
    this.external.setText ("Enter full path of External Viewer");
    this.external.setBounds (10, 45, 180, 25);
    setButtonLayoutData (this.external);
    this.external.addListener (SWT.Selection, new Listener() {
		@Override
		public void handleEvent (Event event) {
			txt_1.setEnabled (true);
			chooser.setEnabled (true);
			chooser.setFocus();
			// Rereads the stored viewer on each click; when it is null, the field keeps its
			// current text.
			String viewer = SolroTor_UIPlugin.getUIPlugin().getReportViewer();
			if (viewer != null)
				txt_1.setText (viewer);
			return;
			}
		});

    this.txt_1 = new Text (com1, SWT.SINGLE | SWT.BORDER);
    this.txt_1.setBounds (10, 80, 310, 20);

	String viewer = SolroTor_UIPlugin.getUIPlugin().getReportViewer();
	// Stored value null or empty means internal; otherwise the path field is filled and external
	// is preselected.
	if(viewer == null || viewer.length() == 0) 
		this.internal.setSelection (true);
	else {
		this.txt_1.setText (viewer);
		this.external.setSelection (true);
		}

    // Created after the initial radio choice, so its enabled state is not set from that choice at
    // start.
    this.chooser = new Button(com1, SWT.PUSH);
    this.chooser.setText ("Browse ...");
    setButtonLayoutData (this.chooser);
    this.chooser.setBounds (330, 79, 62, 22);
    this.chooser.addListener (SWT.Selection, new Listener() {
		@Override
		public void handleEvent (Event event) {
			fileChooserSelected();
			return;
			}
		});
		setControl(com1);
	}

	private void fileChooserSelected() {
		// A SAVE-style dialog parented to the wizard's shell; open() returns the chosen path, or
		// null when cancelled.
		FileDialog dialog = new FileDialog (getContainer().getShell(), SWT.SAVE);
		String selectedFileName;

		dialog.setText ("Select HTML viewer:");
		File ie = new File ("c:\\Program Files\\Internet Explorer");
		// Starts browsing in that folder only when os.name begins with "Win" (case-insensitive)
		// and the folder exists.
		if (System.getProperty("os.name").substring(0,3).equalsIgnoreCase("Win") &&
			ie.exists()) {
			dialog.setFilterPath (ie.getAbsolutePath());
		}

		selectedFileName = dialog.open();
		if (selectedFileName != null) {
			// Clears any earlier wizard error once a file is picked; on cancel, nothing changes.
			this.setErrorMessage(null);
			this.txt_1.setText(selectedFileName.trim());
			this.reportViewer = this.txt_1.getText();
		}
	}

	private void internalSelected() {
        this.reportViewer = "";
	}

	/**
	 * Return the path of the selected viewer.
	 */
	public String getSelectedPath() {
		// With external selected, the typed field wins over any earlier browse result. Example:
		// browsing to a path and then editing the text returns the edited, trimmed text.
		if (this.external.getSelection())
			this.reportViewer = this.txt_1.getText().trim();
		return this.reportViewer;
	}
}
