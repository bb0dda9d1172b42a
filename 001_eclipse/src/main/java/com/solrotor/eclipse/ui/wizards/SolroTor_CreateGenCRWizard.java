/*
 * Builds a wizard with one page for entering a general CR, filling that page with CR data and
 * valid users fetched from the server in addPages, and on finish sends the page's values to the
 * server to create the CR and refreshes the CR view. addPages must run before performFinish
 * because it sets the page field. When fetching fails, addPages adds an error page instead and
 * leaves the field null, so performFinish does nothing and returns true. Failures during creation
 * are shown in an error dialog and keep the wizard open by returning false.
 */
package com.solrotor.eclipse.ui.wizards;

import com.solrotor.eclipse.core.containers.SolroTor_Server;
import com.solrotor.eclipse.core.teamclient.SolroTor_CrRelated;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;
import com.solrotor.eclipse.ui.wizards.pages.SolroTor_CreateCRErrorPage;
import com.solrotor.eclipse.ui.wizards.pages.SolroTor_CreateGenCRPage;

import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.team.core.TeamException;

import scm.eclipse.wrappers.SolroTor_CRWrapper;

/** 
 * Wizard to create a general CR.
  */
public class SolroTor_CreateGenCRWizard extends Wizard {

	/**
	 * Stays null when addPages falls back to the error page, which is why performFinish checks it
	 * before reading values.
	 */
	private SolroTor_CreateGenCRPage page = null;
	private SolroTor_Server server;
	
	
	/** 
	 * Creates the SolroTor_CreateGenCRWizard object
	 *
	 * @param	server Server defined under the Repositories view.
	 */
	public SolroTor_CreateGenCRWizard(SolroTor_Server server) {
		super();
		this.server = server;
		setWindowTitle("SolroTor Create General CR");
	}
	
	
	/** 
	 * Adds pages to wizard
	 */
	public void addPages() {
		try
		{
			Vector crvector = SolroTor_CrRelated.getCrVector(server.getServerVector(), false);	
			// The phase used to look up valid users is the first element of the Vector held at
			// index 1 of the CR vector. A shorter vector or a non-String there throws, and that
			// ends in the generic error page below.
			String destPhase = (String)((Vector)crvector.get(1)).get(0);	
			Vector projUsers = SolroTor_CRWrapper.getValidUsersVector(server.getServerVector(), destPhase);
			page = new SolroTor_CreateGenCRPage(crvector, projUsers, server.getServerVector());
			addPage(page);
		} 
		catch (TeamException te) {
			// The TeamException's status message is shown on a page in place of the entry page, so
			// the wizard still has a page to display.
			addPage(new SolroTor_CreateCRErrorPage(te.getStatus().getMessage()));
		} 
		catch (Exception e) {
			addPage(new SolroTor_CreateCRErrorPage(e.getMessage()));
		} 	
	}
	

	/** 
	 * Method performFinish()
	 *
	 * @return	<code>true</code> if page finished successfully, <code>false</code> otherwise.
	 */
	public boolean performFinish() {
		if (page != null) {
			try {
				Vector values = page.getValues(); 
				// The success message and view refresh below run only if createGenCR returns
				// without throwing.
				SolroTor_CRWrapper.createGenCR(server.getServerVector(), values);
				
				MessageDialog.openInformation(getContainer().getShell(), "CR", "CR creation successful");
				// The CR view is looked up in the UI plugin's listener registry under the key
				// CR_VIEW; the null check skips the refresh when nothing is registered there.
				SolroTor_CRView cv = (SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
				if(cv != null)
				    cv.refreshAsync();
			} 
			catch (TeamException te) {
				ErrorDialog.openError(getContainer().getShell(), 
									  "Create CR Error", 
									  null, 
									  te.getStatus());
				return false;
			} 
			catch (Exception e) {
				// Any other exception is wrapped in an ERROR status for the UI plugin ID with code
				// -6 so ErrorDialog can show its message.
				ErrorDialog.openError(getContainer().getShell(), 
									  "Create CR Error", 
									  null, new Status(IStatus.ERROR, 
									  					"com.solrotor.eclipse.ui", -6, e.getMessage(), e));
				return false;
			} 	
		}
		return true;
	}
}
