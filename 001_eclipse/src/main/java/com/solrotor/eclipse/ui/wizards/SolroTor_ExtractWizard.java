/*
 * Collects the target project, the recurse flag and whether to use the local root through one
 * extract page, and keeps them for the caller to read through the getters after the wizard closes.
 */
package com.solrotor.eclipse.ui.wizards;

import com.solrotor.eclipse.ui.wizards.pages.SolroTor_ExtractPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.Wizard;

/** 
 * Wizard used to extract SolroTor project to a local folder.
 */
public class SolroTor_ExtractWizard extends Wizard {

	private SolroTor_ExtractPage page;
	private IProject selectedProject = null;
	private	String server_name;
	private boolean isRecurse = true;
	private boolean useRoot = false;
	private int type;

	/** 
	 * Creates the SolroTor_ExtractWizard object.
	 */ 
	public SolroTor_ExtractWizard(String server_name, int type) {
		super();
		this.server_name = server_name;
		this.type = type;
		setWindowTitle("SolroTor Extract Into Project");
	}


	public void addPages() {
		page = new SolroTor_ExtractPage(server_name, type);
		addPage(page);
	}
	

	public boolean performFinish() {
		// Values are copied from the page only on finish. Before that, or after a cancel, the
		// getters return the initial defaults: a null project, recurse true and local root false.
		selectedProject = page.getProject();
		isRecurse = page.getRecurse();
		useRoot = page.useLocalRoot();
		return true;
	}


	public IProject getProject() {
		return selectedProject;
	}
	
	
	public boolean getRecurse() {
		return isRecurse;
	}
	
	public boolean useRoot() {
		return useRoot;
	}
}
