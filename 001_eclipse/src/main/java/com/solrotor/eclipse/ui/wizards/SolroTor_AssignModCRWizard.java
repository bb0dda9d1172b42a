/*
 * Runs a wizard that edits a change request's attributes and can also assign or progress it.
 * addPages asks the server for the CR data and the users allowed for the target phase. If that
 * fails, it adds an error page instead and leaves page null. performFinish then saves any changed
 * attributes and carries out the chosen action, reports the result in one message, and
 * asynchronously refreshes the listener registered as "CR_VIEW".
 */
package com.solrotor.eclipse.ui.wizards;

import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.core.teamclient.SolroTor_CrRelated;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;
import com.solrotor.eclipse.ui.wizards.pages.SolroTor_AssignModCRPage;
import com.solrotor.eclipse.ui.wizards.pages.SolroTor_CreateCRErrorPage;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.team.core.TeamException;

import scm.eclipse.wrappers.SolroTor_CRWrapper;

public class SolroTor_AssignModCRWizard extends Wizard{
    private SolroTor_AssignModCRPage    page = null;
    private SolroTor_CR cr = null;
	/**
	 * Server details are taken from the CR; element 2 is read as the current user's name.
	 */
	private Vector server;
	private boolean hasAssignModPerms;

	/**
	 * Configure this wizard
	 * 
	 * @param cr
	 * @param assignPerms
	 */
	public SolroTor_AssignModCRWizard(SolroTor_CR cr, boolean assignPerms) { 
		super();
		server=cr.getServer();
		this.cr = cr;
		hasAssignModPerms = assignPerms;
		setWindowTitle( "SolroTor Assign/Modify CR" );
	}
	
    /* (non-Javadoc)
     * Method declared on IWizard.
     */
	public void addPages()
	{
		try
		{
			// The last flag is the negation of the permission flag; element 1 of the result is
			// read as the list of valid phases.
			Vector crvector = SolroTor_CrRelated.getCrVector(server, cr.getCurrentPhase(), cr.getAttributes(), !hasAssignModPerms );
			String currentUser = (String) server.get(2);
			Vector validUsers = new Vector();
			// With permissions, the target phase is the first valid phase, or the CR's current
			// phase if that list is null or empty. For example, ["Review","Test"] gives "Review",
			// and an empty list keeps the current phase.
			if(hasAssignModPerms){
				Vector validPhases = (Vector) crvector.get(1);
				String destPhase = cr.getCurrentPhase();
				if( validPhases != null && validPhases.size()>0){
					destPhase = (String)validPhases.get(0);
				} 
				validUsers = SolroTor_CRWrapper.getValidUsersVector(server, destPhase);
				// A null answer from the server leaves the current user as the only choice.
				if (validUsers == null){
					validUsers = new Vector();
					validUsers.add(currentUser);
				}
			} else {
				// Without permissions, the current user is the only user offered.
				validUsers.add(currentUser);
			}
			
			page = new SolroTor_AssignModCRPage(cr, crvector, validUsers, hasAssignModPerms);			
			addPage( page );
		}catch(TeamException te){
			// For a TeamException the page shows its status message; any other exception shows
			// getMessage.
			addPage( new SolroTor_CreateCRErrorPage(te.getStatus().getMessage()) );
		}catch( Exception e ){
			addPage( new SolroTor_CreateCRErrorPage(e.getMessage()) );
		}
	}
	
	/*
	 * Finish the wizard..
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	
	public boolean performFinish() {
		// page is null when addPages fell back to the error page; Finish then closes without any
		// server call.
		if(page != null){
        	try{
        		int crAction = page.getCrActionType();
        		String message = new String();
        		String title = new StringBuffer("Change Request ").append(cr.getName()).toString();
        		boolean modifiedAtts = false;
        		// IF NEW ATTS != OLD ATTS > ATTEMPT TO SAVE CR
				HashMap newAttributes = page.getNewAttributes();				
				// Attributes are saved only when the page returns a non-null map whose entries
				// differ from the CR's current ones.
				if ( newAttributes != null && !newAttributes.equals(cr.getAttributes()) ) 
				{
					message = "Changes to the CR attributtes have been saved. \n";
					SolroTor_CRWrapper.saveCRAttributes(server, cr.getName(), cr.getNumber(), cr.getAttributes(), newAttributes);
					modifiedAtts = true;
				}
				// The assign or progress call runs after the attribute save. If it throws, the
				// saved attributes stay saved and only the error is shown.
				if(crAction == SolroTor_AssignModCRPage.CRASSIGN) {
					// ok..  lets do the assign thing.					
					SolroTor_CRWrapper.assignCR(server, cr.getName(), cr.getNumber(), page.getToUser(), page.getToPhase(), page.getModInfo());
					message = message+"The CR has been succesfully assigned to user "+page.getToUser()+" phase: "+page
					.getToPhase()+".";
					title = title + " Assigned";
				} else if  (crAction == SolroTor_AssignModCRPage.CRPROGRESS) {
					//CR is being progressed
					SolroTor_CRWrapper.progressCR(server, cr.getName(), cr.getNumber(), page.getModInfo());
					message = message + " CR has been progressed succesfully!";
					title = title + " Progressed";					
				} else {
					// no action... if attributes were not modified, say so
					if(!modifiedAtts){
						message = "No Changes to the CR attributtes were detected.";						
					}
				}
				
				MessageDialog.openInformation(getContainer().getShell(), title, message);
				
				// The registered listener is cast to the CR view; if none is registered, no
				// refresh happens.
				SolroTor_CRView cv =(SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
			    if ( cv != null ) cv.refreshAsync();
				
			} catch( TeamException te ) { 
				ErrorDialog.openError(
						getContainer().getShell(),
						"Assign/Modify CR Error",
						null,
						te.getStatus() );
                // Returning false keeps the wizard open so the user can retry.
                return false;
			} catch( Exception e ) { 
				ErrorDialog.openError(
						getContainer().getShell(),
						"Assign/Modify CR Error",
						null,
						new Status( IStatus.ERROR, "com.solrotor.eclipse.ui", -6, e.getMessage(), e ) );
                return false;
			}
		}		
		return true;
	}
}
