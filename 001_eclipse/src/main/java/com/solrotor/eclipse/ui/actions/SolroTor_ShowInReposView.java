/*
 * Opens the repository server view on the first selected workspace file or folder and selects the
 * matching node there. selectionChanged keeps the selection and toggles the action's enablement.
 * setActivePart keeps the part whose window supplies shells and pages. run reads both fields, so
 * both must have been set before it is invoked. run looks up the server tied to the project,
 * offers a login wizard if the user is not logged in, then builds the node path and asks the view
 * to select it, reporting every failure through a dialog instead of throwing.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_ServerManager;
import com.solrotor.eclipse.ui.SolroTor_Constants;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.views.SolroTor_ServerView;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

import scm.eclipse.wrappers.SolroTor_AuthManager;

/** SolroTor_ShowInReposView - hotlink to a file/view in the repository
  */
public class SolroTor_ShowInReposView implements IObjectActionDelegate {

	/**
	 * Last structured selection seen; run looks only at its first element.
	 */
	private IStructuredSelection selection;
	private IWorkbenchPart wbenchpart;
     
    public SolroTor_ShowInReposView(){
        super();
    }
    public void setActivePart(IAction action, IWorkbenchPart part) {
    	 wbenchpart = part;
    }
    
    /**
     * Non-structured selections are ignored, leaving the previous selection and the action's
     * enabled state as they were.
     */
    public void selectionChanged(IAction action,ISelection selection){
        if (selection instanceof IStructuredSelection) {
            this.selection = (IStructuredSelection) selection;
            if(this.selection.size() >= 1 && action != null){
                action.setEnabled(true);
            } else if (action != null) {
                action.setEnabled(false);
            }
        }
    }
    public void run(IAction action){
    
    	IFile ifi = null;
    	IFolder ifold = null; 
    	IProject iproj = null;
    	String itemPath = null;
    	
    	// Only the first element is examined: anything other than a file or folder ends the action
    	// silently, and otherwise the loop breaks after one pass.
    	for (Iterator selIter = selection.iterator(); selIter.hasNext();) {
    		Object o = selIter.next();
    		if( o instanceof IFile ){
    			ifi = (IFile) o;
    			iproj = ifi.getProject();
    			// Project-relative path such as "src/A.java", later prefixed with the local root
    			// and the server long name.
    			itemPath = ifi.getProjectRelativePath().toString();
    		}
    		else if (o instanceof IFolder){
    			ifold = (IFolder) o;
    			iproj = ifold.getProject();
    			itemPath = ifold.getProjectRelativePath().toString();
    		 }
    		else{
    			return; //we only handle files and folders
    		}
    		break; //just pick the first one in the selection
    	}
		IWorkbenchWindow window = wbenchpart.getSite().getWorkbenchWindow();
        try {
        	
        	// The project's persistent property names the server; checkName must accept it before
        	// the server object is fetched.
        	String serverName = iproj.getPersistentProperty(SolroTor_Constants.SERVER_QUALIFIED_NAME);
        	SolroTor_ServerManager serverMgr = SolroTor_CorePlugin.getServerManager();

        	if( !serverMgr.checkName( serverName ) ){
            	ErrorDialog.openError(window.getShell(), "Unable to server information", null, 
                        new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, "Server " + serverName + " does not exist", null));
            	return;
        	}
        	
        	// Vector elements 0 and 1 are joined with ":" into the server id and element 2 is the
        	// user id, so elements "a", "b", "u" give the login id "u@a:b".
        	Vector serverVector = serverMgr.getServer(serverName).getServerVector();
    		String userId = (String) serverVector.get(2) ; 
    		String serverId = (String) serverVector.get(0) + ":" + (String) serverVector.get(1); 
   			String loginId = userId + "@" + serverId;
   			boolean isLoggedIn = SolroTor_AuthManager.getLoginStatus(loginId);
   			
   			if( !isLoggedIn ){
                boolean choice = 
                    MessageDialog.openQuestion(
                        window.getShell(),
                        "Login",
                        "User " + userId + " is not currently logged in to: " + serverId +
                        "\nDo you want to log in ?");
                if (!choice)
                    return;
                SolroTor_AuthWizard wizard = new SolroTor_AuthWizard(serverName);
                WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
                dialog.open();
                // Status is read again after the wizard closes, because the dialog may end without
                // a successful login; the action stops unless login now holds.
                isLoggedIn = SolroTor_AuthManager.getLoginStatus(loginId);
                if(!isLoggedIn){
                	return;
                }
  			}
           // Get the repos view window
            window.getActivePage().showView(SolroTor_ServerView.SERVER_VIEW_ID);
            // The view is shown first so that it is open and active when its listener is fetched
            // under the "SERVER_VIEW" key.
            SolroTor_ServerView sv = (SolroTor_ServerView) SolroTor_UIPlugin.getUIPlugin().getListener("SERVER_VIEW");
            //now, prepend the local root onto the itemPath
            String localRoot = iproj.getPersistentProperty(SolroTor_Constants.LOCAL_ROOT_QUALIFIED_NAME);
            // A missing or empty local root leaves the path unchanged; root "trunk" with
            // "src/A.java" gives "trunk/src/A.java".
            if(localRoot != null && localRoot.length() > 0){
            	itemPath = localRoot + "/" + itemPath;
            }
            //get the server's longname
            String svrLongName = serverMgr.buildName(serverVector);
            
            // selectItem receives the full node path, long name plus "/" plus item path, and
            // returns whether a node matched.
            boolean found = sv.selectItem( svrLongName + "/" + itemPath);
            if(! found){
            	// dump out error message
            	StringBuffer msg = new StringBuffer("The selected node -\n");
            	msg.append(svrLongName).append(": ").append(itemPath)
            	.append(" was not found in the repository view, ")
            	.append("has it been checked-in yet ?\n\n")
            	.append("Alternatively, check your local root setting to make sure ")
            	.append("it is correct/appropriate (project -> properties -> SolroTor).");
            	
            	// Not-found is reported with INFO severity, though it is shown through the error
            	// dialog.
            	ErrorDialog.openError(window.getShell(), "Node not found", null, 
                        new Status(IStatus.INFO, "com.solrotor.eclipse.ui", -6, msg.toString(), null));
            }
            	
        }
        catch (Exception e) {
            // Any exception inside the try, including failures from property lookups or showView,
            // ends up in this one generic dialog, with the exception attached to the status.
            ErrorDialog.openError(window.getShell(), "Error", null, 
                    new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", -6, "Exception caught in ShowInReposView", e));
        }
    }

}
