/*
 * Adds a repository server reference from a single page, optionally logs in to it, and refreshes
 * the server and CR views. performFinish rejects an empty password and then registers the server.
 * It logs in only if the page asks for a login and no login exists yet for the name built from the
 * page values; after that login it keeps the password as a session property on the workspace root.
 * Errors from any step are shown in an error dialog, and returning false keeps the wizard open.
 */
package com.solrotor.eclipse.ui.wizards;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;
import com.solrotor.eclipse.ui.views.SolroTor_ServerView;
import com.solrotor.eclipse.ui.wizards.pages.SolroTor_NewServerPage;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IWorkbench;

import scm.eclipse.wrappers.SolroTor_AuthManager;

/** 
 * Wizard to add a new SolroTor Server.
 */
public class SolroTor_NewWizard extends Wizard {

	private SolroTor_NewServerPage page;	


/** 
 * Creates the SolroTor_NewWizard object.
 */
	public SolroTor_NewWizard() {
		super();
		setWindowTitle("New Repository Reference");
	}
	
	
	/** 
	 * init()
	 */ 
	public void init(IWorkbench workbench, IProject project) {}


	/** 
	 * Adds pages to wizard
	 */
	public void addPages() {
		page = new SolroTor_NewServerPage();
		addPage(page);
	}
	
	
	/** 
	 * performFinish()
	 *
	 * @return bool  <code>true</code> if page finished successfully, <code>false</code> otherwise.
	 */
	public boolean performFinish() {
		try {
			String password = page.getPassword();
			// Checked before anything else so that no server is registered without a password;
			// returning false leaves the page open for another try.
			if (password == null || password.length() == 0) {
				MessageDialog.openInformation(getContainer().getShell(), 
											  "Login Error", 
											  "Please specify a password");
				return false;
			}
			
			Vector values = page.getValues();
			// The server is registered before any login, so an exception from the login step is
			// reported after the reference has already been added.
			SolroTor_CorePlugin.getServerManager().addServer(values, password);
			// Login status is looked up by a name built as element 2 + "@" + element 0 + ":" +
			// element 1 of the page values; for values {"h", "p", "u"} this gives "u@h:p".
			String name = (String)values.get(2) + "@";
			name += (String)values.get(0) + ":" + (String)values.get(1);
			
			if (page.getLogin()) { 
				if (false == SolroTor_AuthManager.getLoginStatus(name)) {
					SolroTor_AuthManager.login(values, password);
					
					try {
						// save password for current session
						String user = (String)values.get(2);
						// The password is stored under a key made from the core plugin ID and the
						// user name. Any failure here is ignored, so it cannot turn a successful
						// login into an error.
						QualifiedName USER_QUALIFIED_NAME = new QualifiedName(SolroTor_CorePlugin.Plugin_ID, user);	
		 				SolroTor_UIPlugin plugin = SolroTor_UIPlugin.getUIPlugin();
		 				plugin.getWorkspaceRoot().setSessionProperty(USER_QUALIFIED_NAME, password);
					}
					catch (Exception ignore){}
					
	
				}
			}
			//	reload views
			SolroTor_ServerView sv = (SolroTor_ServerView)SolroTor_UIPlugin.getUIPlugin().getListener("SERVER_VIEW");
			// Both views are found through the plugin's listener registry; each refresh is skipped
			// when its view is not registered.
			if(sv != null)
			    sv.refreshAsync();
			
			SolroTor_CRView cv = (SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
			if(cv != null)
			    cv.refreshAsync();
			    
		} 
		catch (TeamException te) {
			ErrorDialog.openError(getContainer().getShell(), "Unable to add reference", null, te.getStatus());
			return false;
		} 
		catch (Exception e) {
			ErrorDialog.openError(getContainer().getShell(), "Unable to add reference", null, new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, e.getMessage(), e));
			return false;
		} 
		return true;
	}
	
}
