/*
 * Shows one page for choosing a custom report viewer path and passes the chosen path to the UI
 * plugin on finish. Failures are reported in an error dialog and keep the wizard open by returning
 * false.
 */
package com.solrotor.eclipse.ui.wizards;

import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.wizards.pages.SolroTor_ReportViewerPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.TeamException;

/** 
 * Wizard to choose custom report viewer.
 */
public class SolroTor_ReportViewerWizard extends Wizard {

	private SolroTor_ReportViewerPage page;
		

	/** 
	 * Creates the SolroTor_ReportViewerWizard object.
	 */
	public SolroTor_ReportViewerWizard() {
		super();
		
		setWindowTitle("SolroTor Report Viewer");
	}


	/** 
	 * Adds pages to wizard
	 */
	public void addPages() {
		// Places the wizard shell against its parent shell before the page is added. x is the
		// parent's horizontal centre minus 150 and y its vertical centre minus 130, and the shell
		// is then sized 420 by 300. For a parent at (0,0) sized 1000 by 800, this gives a shell at
		// (350, 270).
		Shell parent = (Shell) getShell().getParent(); 
		Rectangle rect = parent.getBounds(); 
		int x = (rect.x + (rect.width / 2)) - 150;
		int y = (rect.y + (rect.height / 2)) - 130;
		getShell().setBounds(x, y, 420, 300);
		
		page = new SolroTor_ReportViewerPage();
		addPage(page);
	}
	
	
	/** 
	 * performFinish()
	 *
	 * @return	<code>true</code> if page finished successfully, <code>false</code> otherwise.
	 */
	public boolean performFinish() {
		try {
			String path = page.getSelectedPath();
			SolroTor_UIPlugin.getUIPlugin().setReportViewer(path);
		} 
		catch (TeamException te) {
			ErrorDialog.openError(getContainer().getShell(), 
								  "Error", 
								  null, 
								  te.getStatus());
			return false;
		} 
		catch (Exception e) {
			// Other exceptions get a fixed prefix on their message and are wrapped in an ERROR
			// status for the UI plugin ID with code -6.
			ErrorDialog.openError(getContainer().getShell(), 
								  "Error", 
								  null, 
								  new Status(IStatus.ERROR, 
								  			 "com.solrotor.eclipse.ui", -6, 
								  			 "Failed to set custom report viewer. \n" + e.getMessage(), e));
			return false;
		} 	
		return true;
	}
}
