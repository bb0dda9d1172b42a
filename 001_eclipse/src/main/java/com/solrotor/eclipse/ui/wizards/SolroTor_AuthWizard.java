package com.solrotor.eclipse.ui.wizards;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.ui.wizards.pages.SolroTor_AuthPage;

import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.team.core.TeamException;

/** 
 * Wizard to log in to a SolroTor server.
 */
public class SolroTor_AuthWizard extends Wizard {

	private SolroTor_AuthPage page;
	private String server_name;


	/** 
	 * Creates the SolroTor_AuthWizard object.
	 *
	 * @param server_name	the server name, user@host:port (project->generic)
	 */
	public SolroTor_AuthWizard(String server_name) {
		super();
		this.server_name = server_name;
		setWindowTitle("SolroTor Login");
	}


	/** 
	 * Adds pages to wizard
	 */
	public void addPages() {
		page = new SolroTor_AuthPage(server_name);
		addPage(page);
	}


	/** 
	 * performFinish()
	 *
	 * @return	<code>true</code> if the login succeeded, <code>false</code> otherwise.
	 */
	public boolean performFinish() {
		try {
			SolroTor_CorePlugin.getServerManager().login(server_name, page.getPassword());
		} 
		catch (TeamException te) {
			ErrorDialog.openError(getContainer().getShell(), "Unable to login", null, te.getStatus());
			return false;
		} 
		return true;
	}
}
