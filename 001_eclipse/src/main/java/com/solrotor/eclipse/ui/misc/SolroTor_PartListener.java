/*
 * Watches workbench parts for the closing of one compare editor, matched by its input, and then
 * finishes the work left open by that comparison. If a recommon generic was set, it runs the
 * comparison again; when differences remain it asks whether to keep the left file, resolve the
 * differences or unlock, and it may reopen the same editor. Otherwise it goes through the left and
 * right sides in turn and offers checkin or unlock for each side that is checked out. The listener
 * removes itself from the active page after handling a case, but not when it reopens the editor,
 * so the next close of that editor is handled again.
 */
package com.solrotor.eclipse.ui.misc;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.containers.SolroTor_Server;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_Constants;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.actions.SolroTor_CheckinConcurrentAction;
import com.solrotor.eclipse.ui.actions.SolroTor_RecommonGenericAction;
import com.solrotor.eclipse.ui.actions.SolroTor_UnlockAction;

import java.util.Vector;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

public class SolroTor_PartListener implements IPartListener
{
    /**
     * Compared by reference in partClosed and later cast to SolroTor_CompareEditorInput, so it
     * must be an instance of that class.
     */
    private IEditorInput cInput = null;
    private Shell cShell = null;
    private IWorkbenchPart cWbenchPart = null;
    private IStructuredSelection cSelection = null;
    /**
     * Null means a plain comparison; when set through setRecommonOp, it selects the recommon path
     * and names the other generic used for the unlock and the completion.
     */
    private String cRecommonGeneric = null;

    public SolroTor_PartListener(IEditorInput input, Shell shell,
    		                        IWorkbenchPart part, IStructuredSelection selection)
    {
        this.cInput         = input;
        this.cShell         = shell;
        this.cWbenchPart    = part;
        this.cSelection     = selection;
    }

    public void setRecommonOp(String recommonGeneric)
    {
        cRecommonGeneric = recommonGeneric;
    }

    /**
     * Only partClosed does any work; the other IPartListener callbacks are empty.
     */
    public void partOpened(IWorkbenchPart part)
    {
    }

    public void partClosed(IWorkbenchPart part)
    {
        if (part != null)
        {
            if (part instanceof IEditorPart)
            {
                IEditorInput input = ((IEditorPart)part).getEditorInput();
                if (input != null)
                {
                    // Only the editor opened with this exact input object triggers the handling
                    // below.
                    if (input == this.cInput)
                    {
                        final SolroTor_CompareEditorInput cei = (SolroTor_CompareEditorInput)input;
                        if (cRecommonGeneric != null)
                        {
                            try
                            {
                                // Running the input again recomputes the differences from the
                                // current contents, so getCompareResult reflects edits saved
                                // before closing; on failure the listener stays registered.
                                cei.run(new NullProgressMonitor());
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                return;
                            }

                            boolean checkInOp = true;
                            // A non-null result means the two recommon files still differ.
                            if (cei.getCompareResult() != null)
                            {
                                String[] options = { "Use Left-hand file", "Resolve differences","Unlock"};
                                MessageDialog warn = new MessageDialog(this.cShell,
                                                                       "Recommon Files are still different",
                                                                       null,
                                                                       "Recommon files are still different, do you want to resolve these differences ?\nIf not, the left-hand file will be used as the recommoned file. Unlock will\nabort the recommon operation altogether and unlock the files from their edits.",
                                                                       MessageDialog.WARNING,
                                                                       options,
                                                                       1);
                                int choice = warn.open();
                                
                                if (choice == 0)
                                {
                                	checkInOp = true;
                                }
                                else if (choice == 2)
                                {
                                	// Unlock
                                    checkInOp = false;
                                }
                                else
                                {
                                    // Resolve differences, or the dialog was closed
                                	this.cShell.getDisplay().syncExec(new Runnable() {
                                        public void run()
                                        {
                                        	CompareUI.openCompareEditor(cei);
                                        }
                                    });
                                    return;
                                }
                            }

                            // A true result means the user cancelled or the server could not be
                            // found, so the editor is reopened to let the operation continue.
                            boolean opCancelled = checkInOrUnlockRecommonOp(cei,checkInOp);
                            if (opCancelled)
                            {
                            	this.cShell.getDisplay().syncExec(new Runnable() {
                                    public void run()
                                    {
                                    	CompareUI.openCompareEditor(cei);
                                    }
                                });
                            }
                        }
                        else
                        {
                        	IFile ifi = null;
                        	// Pass 0 handles the left side and pass 1 the right side; both use the
                        	// same workspace file, and only the checked-out test differs between
                        	// them.
                        	for (int i=0; i<2; i++)
                        	{
                               String side = null;
                               boolean outForEdit = false;
                        	   try
                               {
                                   ifi = cei.getFile();
                                   if (i == 0)
                                   {
                                       side = "left";
                                       outForEdit = cei.isLeftCheckedOut();
                                   }
                                   else
                                   {
                                       side = "right";
                                       outForEdit = cei.isRightCheckedOut();
                                   }
                               }
                               catch (Exception e)
                               {
                                   // If reading the compare input fails, the first element of the
                                   // original selection is used instead, which must then be an
                                   // IFile.
                                   ifi = null;
                               }
                               IFile file;
                               if (ifi != null)
                               {
                                   file = ifi;
                               }
                               else
                               {
                                   file = (IFile)cSelection.getFirstElement();
                               }
                               if (outForEdit)
                                {
                                    String[] options = { "Checkin", "Unlock", "Cancel"};
                                    // Overwritten by the dialog result: 0 is Checkin, 1 is Unlock,
                                    // and 2 or a closed dialog changes nothing.
                                    int index = 2;
                                    MessageDialog dialog = new MessageDialog(this.cShell, "Checkin/Unlock", null,
                                                                             "File " + file.getName() + " is checked out for edit.\n" +
                                                                             "Do you want to checkin or unlock the file ?",
                                                                             MessageDialog.QUESTION,
                                                                             options,
                                                                             0);
                                    index = dialog.open();
                                    if (index == 0) // Checkin
                                    {
                                        SolroTor_CheckinConcurrentAction checkin = 
                                            new SolroTor_CheckinConcurrentAction();
                                        
                                        if (side.equals("right"))
                                        {
                                            // In this case, we should transfer the contents of the temp-file to this file (the left-hand file)
                                            // before calling checkin
                                            try
                                            {
                                                // The read-only flag is cleared first so that
                                                // setContents can write; the call forces the write
                                                // and keeps local history.
                                                if (file.isReadOnly())
                                                {
                                                	SolroTor_FileStorage.setReadOnly(file, false);
                                                }
                                                file.setContents(cei.getRightStream(), true, true, null);
                                            }
                                            catch (Exception e)
                                            {
                                                Status errorStat = new Status(IStatus.ERROR,
                                                                              "PartListener::partClosed",
                                                                              IStatus.OK,
                                                                              "Unable to open stream to right file, exception: " + e.getMessage(),
                                                                              e);
                                                SolroTor_UIPlugin.logStatus(errorStat);
                                                // If the copy fails, the checkin is skipped, and so
                                                // are the temp-file deletion and the listener
                                                // removal for this side.
                                                continue;
                                            }
                                        }
                                        
                                        checkin.setFile(file);
                                        checkin.setActivePart(null, this.cWbenchPart);
                                        checkin.selectionChanged(null, this.cSelection);
                                        checkin.run(null);
                                    }
                                    else if (index == 1) // Unlock
                                    {
                                        SolroTor_UnlockAction unlock = new SolroTor_UnlockAction ();
                                        unlock.setFile (file);
                                        unlock.setActivePart(null, cWbenchPart);
                                        unlock.selectionChanged(null, cSelection);
                                        unlock.run(null);
                                    }
                                    // Else - Cancel. Do nothing, leave as is.
                                    
                                    // Cleanup
                                    if (side.equals("right"))
                                    {
                                        cei.deleteTempFile();
                                    }
                                    // This runs only for a side that is checked out; when neither
                                    // side is, the listener stays registered.
                                    SolroTor_UIPlugin.getActivePage().removePartListener(this);
                                }
                        	}
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the caller should reopen the compare editor, because the dialog was
     * cancelled or closed or the project's server is unknown; it returns false otherwise, even
     * after a logged checkin or unlock error.
     */
    private boolean checkInOrUnlockRecommonOp(SolroTor_CompareEditorInput compareEditor, boolean checkInOp)
	{
	    String[] options = { "Checkin", "Unlock", "Cancel"};
	    int index = 2;

	    IFile file = compareEditor.getFile();
	    // When checkInOp is false the user has already chosen Unlock, so index is set to 1 without
	    // asking again.
	    if (checkInOp)
	    {
			MessageDialog dialog = new MessageDialog(this.cShell, "Recommon edit Checkin/Unlock", null,
			                                         "File " + file.getName() + " was checked out for the recommon operation.\n" +
                                                            "Do you want to checkin or unlock/disgard this edit ?",
                                                     MessageDialog.QUESTION,
                                                     options,
                                                     0);
	        index = dialog.open();
	        // Cancel (2) or a dialog closed without a button returns early, and the listener stays
	        // registered.
	        if ((index != 0) && (index != 1))
	        {
		        return true;
	        }
	    }
	    else
	    {
	    	index = 1;
	    }

	    try
	    {
	    	// The server name is stored as a persistent property on the file's project; if the
	    	// server manager does not know it, an error dialog is shown and true is returned.
	    	String serverStr = file.getProject().getPersistentProperty(SolroTor_Constants.SERVER_QUALIFIED_NAME);
	    	if (SolroTor_CorePlugin.getServerManager().checkName(serverStr) == false)
	    	{
	    	    ErrorDialog.openError(this.cShell,
	    	                          "Unable to retrieve server information for file",
	    	                          null,
	    	                          new Status(IStatus.ERROR,
                                                 "com.solrotor.eclipse.ui",
                                                 -6,
                                                 "Server (" +serverStr + ") does not exist",
                                                 null));
	    	    return true;
	    	}
	    	Vector serverVec = (SolroTor_CorePlugin.getServerManager().getServer(serverStr)).getServerVector();
	    	if (index == 1) // unlock
	    	{
	    	    // First unlock the TEMP file
	    	    SolroTor_CompareElementFile rightFile = compareEditor.getRightFile();
	    	    if (rightFile != null)
	    	    {
    	    	    // The path is the project-relative path of the folder that contains the file.
    	    	    String filePath = file.getParent().getProjectRelativePath().toString();

    	            // Unlock with the other recommoned generic as the temp file was checked out *FROM*
    	    	    // the other generic, we need to unlock it from that generic
    	    	    Vector otherGenericVec = (Vector)serverVec.clone();
                    // Only the cloned vector gets the other generic in its generic slot, so the
                    // server's own vector keeps its value.
                    otherGenericVec.setElementAt(this.cRecommonGeneric, SolroTor_Server.VEC_GENERIC_INDEX);

                    SolroTor_FileRelated.unlockTempFile(otherGenericVec, 
                    		                               filePath, 
		                                                   file.getName(), 
		                                                   new NullProgressMonitor());
	    	    }

			    // After the temporary copy has been unlocked, the workspace file is unlocked
			    // through the normal unlock action.
			    SolroTor_UnlockAction unlock = new SolroTor_UnlockAction ();
			    unlock.setFile (file);
			    unlock.setActivePart(null, cWbenchPart);
			    unlock.selectionChanged(null, cSelection);
			    unlock.run(null);
			}
	    	else // CheckIn
	    	{
			    SolroTor_RecommonGenericAction recommon = new SolroTor_RecommonGenericAction();
			    recommon.setFile(file);
			    recommon.setActivePart(null, this.cWbenchPart);
			    recommon.selectionChanged(null, this.cSelection);
			    // For checkin, the recommon action completes the operation against the other
			    // generic instead of doing a plain checkin.
			    recommon.complete(this.cRecommonGeneric);
			}
	    }
	    catch (TeamException e)
	    {
            Status errorStat = new Status(IStatus.ERROR,
                                          "PartListener::partClosed",
                                          IStatus.OK,
                                          "Unable to check-in/unlock recommon operation, exception: " + e.getMessage(),
                                          e);
            SolroTor_UIPlugin.logStatus(errorStat);
	    }
	    catch (CoreException e)
	    {
            Status errorStat = new Status(IStatus.ERROR,
                                          "PartListener::partClosed",
                                          IStatus.OK,
                                          "Unable to check-in/unlock recommon operation, exception: " + e.getMessage(),
                                          e);
            SolroTor_UIPlugin.logStatus(errorStat);
	    }

	    // Cleanup
	    try
	    {
	    	// Any error here, such as having no active page, is ignored so that the method still
	    	// returns false.
	    	SolroTor_UIPlugin.getActivePage().removePartListener(this);
	    }
	    catch (Exception e)
	    {
	    }

	    return false;
	}

	public void partActivated(IWorkbenchPart part)
    {
    }
    public void partDeactivated(IWorkbenchPart part)
    {
    }

	public void partBroughtToTop(IWorkbenchPart part)
	{
	}
}
