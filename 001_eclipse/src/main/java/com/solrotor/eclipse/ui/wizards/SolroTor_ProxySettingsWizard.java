package com.solrotor.eclipse.ui.wizards;

import com.solrotor.eclipse.ui.wizards.pages.SolroTor_ProxySettingsPage;

import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.Wizard;

import scm.eclipse.wrappers.SolroTor_AuthManager;

/** 
 * Wizard to change the user's proxy settings on a server.
 */
public class SolroTor_ProxySettingsWizard extends Wizard {

	private SolroTor_ProxySettingsPage page;
	private String sessionKey;
	private Vector prefs;


	/** 
	 * Creates the SolroTor_ProxySettingsWizard object.
	 *
	 * @param sessionKey	user@host:port
	 * @param prefs			the current settings: proxy host, proxy port, use proxy (Boolean)
	 */
	public SolroTor_ProxySettingsWizard(String sessionKey, Vector prefs) {
		super();
		this.sessionKey = sessionKey;
		this.prefs = prefs;
		setWindowTitle("SolroTor Proxy Settings");
	}


	/** 
	 * Adds pages to wizard
	 */
	public void addPages() {
		page = new SolroTor_ProxySettingsPage((String) prefs.get(0), (String) prefs.get(1), ((Boolean) prefs.get(2)).booleanValue());
		addPage(page);
	}
	
	
	/** 
	 * performFinish()
	 *
	 * @return	<code>true</code> if page finished successfully, <code>false</code> otherwise.
	 */
	public boolean performFinish() {
		try {
			Vector values = new Vector();
			values.add(page.getProxyHost());
			values.add(page.getProxyPort());
			values.add(Boolean.valueOf(page.getUseProxy()));
			SolroTor_AuthManager.setProxyPrefs(sessionKey, values);
		} 
		catch (Exception e) {
			ErrorDialog.openError(getContainer().getShell(), 
								  "Error", 
								  null, 
								  new Status(IStatus.ERROR, 
								  			 "com.solrotor.eclipse.ui", -6, 
								  			 "Failed to save the proxy settings. \n" + e.getMessage(), e));
			return false;
		} 	
		return true;
	}
}
