/*
 * Connects a local project to a server chosen on a share page, storing a location relative to the
 * project that is derived from the page's root directory. init must run first: it records the
 * project and whether any servers exist. addPages uses that flag to show either the share page,
 * prefilled from the project's stored localroot property, or a page saying no servers are defined.
 * performFinish validates the selection and asks for confirmation when the relative location is
 * blank. It then normalises the location and shares the project in a runnable on the wizard
 * container, unwrapping any failure into an error dialog.
 */
package com.solrotor.eclipse.ui.wizards;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.ui.misc.SolroTor_Decorator;
import com.solrotor.eclipse.ui.wizards.pages.SolroTor_NoServersDefinedPage;
import com.solrotor.eclipse.ui.wizards.pages.SolroTor_ShareProjectPage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.team.core.TeamException;
import org.eclipse.team.ui.IConfigurationWizard;
import org.eclipse.ui.IWorkbench;

/** 
 * Bind local project to SolroTor wizard.
  */
public class SolroTor_SharingWizard
	extends Wizard
	implements IConfigurationWizard {

	/**
	 * Set by init; both performFinish and addPages read its location, so init must be called
	 * before either.
	 */
	private IProject project;
	/**
	 * Decides in addPages which page is shown, and makes performFinish a no-op when false.
	 */
	private boolean servers_defined = false;
	private SolroTor_ShareProjectPage sharePage;


	/** 
	 * Creates the SolroTor_SharingWizard object.
	 */
	public SolroTor_SharingWizard() {
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle("Share Project");
	}


	/** 
	 * Implementation of IConfigurationWizard. Initializes the wizard.
	 *
	 * @param 	workbench IWorkbench
	 * @param 	project  IProject
	 */
	public void init(IWorkbench workbench, IProject project) {
		this.project = project;
		servers_defined = SolroTor_CorePlugin.getServerManager().hasServers();
	}


	/**
	 * Method canFinish()
	 *
	 * @return	<code>true</code> if the wizard can finish, <code>false </code> otherwise
	 */
	public boolean canFinish() {
		return super.canFinish();
	}


	/**
	 * Method performFinish()
	 *
	 * @return	<code>true</code> if page finished successfully, <code>false</code> otherwise.
	 */
	public boolean performFinish() {
		// With no servers or no share page there is nothing to share, so finishing simply closes
		// the wizard.
		if(servers_defined == false)
			return true;

		if(sharePage == null) 
			return true;
			
		if(sharePage.getSelectedServer() == null) {
			MessageDialog.openError(getContainer().getShell(), 
									"Sharing error", 
									"No server selected.\nPlease select the SolroTor server instance (defined under the Repository View) that you wish to connect this project to.");
			
			return false;
		}
		
		if(sharePage.getRootDir() == null || sharePage.getRootDir().length() == 0) {
			// Button index 1 is Continue and is also the default. Any other result from open
			// returns the user to the page by answering false.
			String[] buttons = {"< Back",	"Continue"};
			MessageDialog confirmRL = new MessageDialog(getContainer().getShell(),
														"Relative Location",
														MessageDialog.getImage(Dialog.DLG_IMG_MESSAGE_INFO),
														"Relative location is blank.  This means your local project is the same as the SolroTor repository project.\n\nIf this is correct hit Continue.",
														MessageDialog.QUESTION,
														buttons,
														1);
			int yes = confirmRL.open();
			if (yes != 1) {
				return false;
			}
		}
		
		final IProject proj = project;
		final String   server_name = sharePage.getSelectedServer().getName();
		
		String tmpRelativeLocation = sharePage.getRootDir();
		// Turns the root directory into a location relative to the project. A value equal to the
		// project location becomes empty, and a prefix of it becomes the remainder. For example,
		// root /ws with project /ws/app gives /app, which the trim below reduces to app. A root
		// that is neither is kept as typed.
		if(tmpRelativeLocation.equals(project.getLocation().toOSString()))
		{
			tmpRelativeLocation = "";
		}
		else 
		{		
			if ((tmpRelativeLocation.length() > 0) && (project.getLocation().toOSString().startsWith(tmpRelativeLocation))) 
			{
				tmpRelativeLocation = project.getLocation().toOSString().substring(tmpRelativeLocation.length());
			}
		}
			
		// Only one leading and one trailing separator are removed, so //app would still start with
		// a separator.
		if (tmpRelativeLocation.startsWith(File.separator)) 
		{
			tmpRelativeLocation = tmpRelativeLocation.substring(1);
		}
	
		if (tmpRelativeLocation.endsWith(File.separator)) 
		{
			tmpRelativeLocation = tmpRelativeLocation.substring(0, tmpRelativeLocation.length() - 1);
		}
		
		// Final copies are needed because the anonymous runnable below captures them.
		final String lrd = tmpRelativeLocation;
		
		try {
			// run(false, false, ...) executes the runnable in the UI thread with no cancel button.
			// The runnable wraps TeamException in InvocationTargetException, which is the checked
			// exception IRunnableWithProgress allows.
			getContainer().run(false, false, 
				new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException {
						try {
							monitor.beginTask("", 100);
							// shareProject gets a sub-monitor worth 50 of the 100 units. After it
							// returns, the decorator is refreshed if one exists.
							SolroTor_CorePlugin.getServerManager().shareProject(proj, server_name, lrd, new SubProgressMonitor(monitor, 50));
		            		//Refresh decorator
		            		if(SolroTor_Decorator.getDecorator() != null)
		            			SolroTor_Decorator.getDecorator().refresh();
		        		} 
						catch (TeamException te) {
							throw new InvocationTargetException(te);
						} 
						finally {
							// done is called in finally so the progress ends even when sharing
							// throws.
							monitor.done();
						}
					}
				}
			);
		} 
		catch (Throwable e) {
			// Unwraps InvocationTargetException to the exception thrown inside the runnable, so
			// the dialog shows that exception's own status. Exceptions without a status are
			// wrapped in an ERROR status with code -6.
			Throwable e1 = e;
			if (e1 instanceof InvocationTargetException) {
				e1 = ((InvocationTargetException) e1).getTargetException();
			}
			if (e1 instanceof CoreException) {
				ErrorDialog.openError(getContainer().getShell(), 
									  "Unable to share project", 
									  null, 
									  ((CoreException)e1).getStatus());
			} 
			else if (e1 instanceof TeamException) {
				ErrorDialog.openError(getContainer().getShell(), 
									  "Unable to share project", 
									  null, 
									  ((TeamException)e1).getStatus());
			} 
			else {
				ErrorDialog.openError(getContainer().getShell(), 
									  "Unable to share project", 
									  null, 
									  new Status(IStatus.ERROR, 
									  			 "com.solrotor.eclipse.ui", -6, 
									  			 e1.getMessage(), e1));
			}
			// Returning false keeps the wizard open after any failure, so the user can change the
			// page and try again.
			return false;
		}
		return true;
	}


	/**
	 * Method addPages()
	 */
	public void addPages() {
		if(servers_defined) {
			// The stored localroot property is converted much as in performFinish, but the prefix
			// test comes before the equality test. A value equal to the project location therefore
			// takes the prefix branch and also yields an empty string.
			String relativeRoot = "";
			try {
				relativeRoot = project.getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "localroot"));
				if(relativeRoot == null) {
					relativeRoot = "";
				} 
				else if ((relativeRoot.length() > 0) && (project.getLocation().toOSString().startsWith(relativeRoot))) {
					relativeRoot = project.getLocation().toOSString().substring(relativeRoot.length());
				}
				else if(relativeRoot.equals(project.getLocation().toOSString())) {
					relativeRoot = "";
				}			
			
				if (relativeRoot.startsWith(File.separator)) {
					relativeRoot = relativeRoot.substring(1);
				}
				
				if (relativeRoot.endsWith(File.separator)) {
					relativeRoot = relativeRoot.substring(0, relativeRoot.length() - 1);
				}
			}
			catch (Exception e) {
				// Any exception while reading or converting the property leaves the share page
				// starting with an empty relative root.
				relativeRoot = "";
			}
			// Slashes are unified to the platform separator; where the separator is a backslash,
			// a/b becomes a\b. The one-character trim is repeated afterwards because the
			// replacement can create a new leading or trailing separator.
			if(File.separator.equals("\\"))
			 	// Replace forward slashes with back slashes for Windows/Unix compatibility
			 	relativeRoot = relativeRoot.replace('/','\\');
			else
			 	relativeRoot = relativeRoot.replace('\\','/');
	
			if (relativeRoot.startsWith(File.separator))
				relativeRoot = relativeRoot.substring(1);
					
			if (relativeRoot.endsWith(File.separator))
				relativeRoot = relativeRoot.substring(0, relativeRoot.length() - 1);
				

			// The share page starts from the converted relative root, which performFinish later
			// reads back through getRootDir.
			sharePage = new SolroTor_ShareProjectPage(relativeRoot);
			addPage(sharePage);
		}
		else {
			addPage(new SolroTor_NoServersDefinedPage());
		}
	}
}
