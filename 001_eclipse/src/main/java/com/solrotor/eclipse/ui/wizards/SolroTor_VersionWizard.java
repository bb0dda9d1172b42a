package com.solrotor.eclipse.ui.wizards;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;

/** 
 * Wizard to choose one version of a file.
 */
public class SolroTor_VersionWizard extends Wizard {

	private IFile file;
	private Vector versions;
	private List list;
	private String version = null;


	/** 
	 * Creates the SolroTor_VersionWizard object.
	 *
	 * @param file		the workspace file
	 * @param versions	its versions (String)
	 */
	public SolroTor_VersionWizard(IFile file, Vector versions) {
		super();
		this.file = file;
		this.versions = versions;
		setWindowTitle("SolroTor File Versions");
	}


	/** 
	 * Adds the page listing the versions
	 */
	public void addPages() {
		addPage(new WizardPage("VersionPage", "Select a version of " + file.getName(), null) {
			public void createControl(Composite parent) {
				Composite com1 = new Composite(parent, SWT.NONE);
				com1.setLayout(new GridLayout());
				com1.setLayoutData(new GridData(GridData.FILL_BOTH));

				list = new List(com1, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
				list.setLayoutData(new GridData(GridData.FILL_BOTH));
				for (int i = 0; i < versions.size(); i++)
					list.add((String) versions.get(i));
				list.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						setPageComplete(list.getSelectionIndex() != -1);
					}
				});

				setControl(com1);
				setPageComplete(false);
			}
		});
	}


	/** 
	 * performFinish()
	 *
	 * @return	<code>true</code>
	 */
	public boolean performFinish() {
		version = list.getItem(list.getSelectionIndex());
		return true;
	}


	/** 
	 * Returns the chosen version, null if the wizard was cancelled
	 */
	public String getVersion() {
		return version;
	}
}
