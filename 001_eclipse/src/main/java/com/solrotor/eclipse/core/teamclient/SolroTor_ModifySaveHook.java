/*
 * Acts as Eclipse's file modification validator: before files are edited it asks the user to check
 * out, edit locally or cancel for files lacking a plugin "status" property, and it allows a save
 * only for files that are not read-only. A call arriving on a thread with no display is treated as
 * a refactoring, run synchronously on the workbench display, and answered with one combined
 * prompt, or refused if any file is checked out; a call on a display thread prompts per file.
 * Checking out goes through SolroTor_CheckoutAction, while editing locally calls
 * SolroTor_FileStorage.setReadOnly with false and removes the status property.
 */
package com.solrotor.eclipse.core.teamclient;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.ui.actions.SolroTor_CheckoutAction;
import com.solrotor.eclipse.ui.misc.SolroTor_FileStorage;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFileModificationValidator;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SolroTor_ModifySaveHook implements IFileModificationValidator
{
	/**
	 * This method is called when Eclipse wants to make changes to a file
	 * (e.g. doing a save operation, refactoring, etc.).
	 */
	public IStatus validateEdit(IFile[] files, Object context)
	{
		//	context is of type Shell 
		Display d = Display.findDisplay(Thread.currentThread());
	    // No display on this thread marks the call as coming from a refactoring; the dialogs must
	    // run on the workbench display thread.
	    if (d == null)
	    { 
	    	d = PlatformUI.getWorkbench().getDisplay();
	    	// A one-element array carries the result out of the Runnable, whose captured locals
	    	// must be final; syncExec blocks until run finishes, so uiResult[0] is set before it
	    	// is returned.
	    	final IStatus [] uiResult = new IStatus[1];
	    	final IFile[] uiFiles = files;
	    	final Shell uiShell = (Shell)context;
	    	d.syncExec(new Runnable(){
	    		public void run(){
	    			uiResult[0] = validateEditInternal(uiFiles, uiShell, true);
	    		}
	    	});
	        return uiResult[0];	    	
	    }
	    
		return validateEditInternal(files, (Shell)context, false);
	}
	private IStatus validateEditInternal(IFile[] files, Shell sh, boolean fromRefactor)
	{
		// Stays OK when every file is linked or, outside a refactoring, already has a status
		// value.
		IStatus stat = new Status(IStatus.OK, SolroTor_CorePlugin.Plugin_ID, 0, "OK", null);

		// Button positions 0, 1 and 2 are the values open() returns and the branches below test; 0
		// is also the default.
		String [] buttons = {"Check-Out", "Edit Locally", "Cancel"};

		String fileNames = "";
		String checkedOutFiles = "";
		boolean fileIsCheckedOut = false;

		Vector tmpFiles = new Vector();

		for (int i = 0; i < files.length; i++)
		{
			try
			{
				// First check to see if the file is externally changed/linked
				if (!SolroTor_FileRelated.isFileLinked(files[i]))
				{
					// Only unlinked files reach here, so linked files are never prompted, listed
					// or counted.
					fileNames += files[i].getName() + " ";
					tmpFiles.add(files[i]);

					if (fromRefactor)
					{
						// In a refactoring no per-file dialog appears; files whose status is
						// CHECKED_OUT are only collected for the check after the loop.
						if (files[i].getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "status")) != null &&
						    files[i].getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "status")).equals("CHECKED_OUT") )
						{
							checkedOutFiles += files[i] + " \n";
							fileIsCheckedOut = true;
						}
					}
					// check whether file is checked-out or not. if checked-out, simply pass through!
					else if (files[i] .getPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "status")) == null)
					{
						// Any non-null status value lets the file pass with no prompt; only a
						// missing property asks the user.
						MessageDialog checkOutDialog = new MessageDialog(sh,
								"Unable to edit file",
								MessageDialog.getImage(Dialog.DLG_IMG_MESSAGE_INFO),
								"File " + files[i].getName() + " is not Checked-Out.\n"+
								"Would you like to Check-Out the file?",
								MessageDialog.QUESTION, buttons, 0);

						int checkout = checkOutDialog.open();

						if (checkout == 0)
						{
							SolroTor_CheckoutAction action = new SolroTor_CheckoutAction();
							boolean checkedOut = action.checkout(new IFile[] { files[i] }, "", sh, false);

							if (checkedOut)
							{
								// refresh the file after check-out
								files[i].refreshLocal(IResource.DEPTH_ZERO, null); 
								// A CANCEL from an earlier file is never replaced, so with files A
								// and B, cancelling A and checking out B still returns CANCEL.
								if (stat.getSeverity() != IStatus.CANCEL)
									stat = new Status(IStatus.OK, SolroTor_CorePlugin.Plugin_ID, 0, "Checked-Out", null);
							}
							else
								stat = new Status(IStatus.CANCEL, SolroTor_CorePlugin.Plugin_ID, 8, "Cancel", null);
						}
						else if (checkout == 1)
						{
							// Allow user to make edits without having to check out.
							SolroTor_FileStorage.setReadOnly(files[i], false);
							// Removing the property means the next edit of this file prompts
							// again.
							files[i].setPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "status"), null);
							files[i].refreshLocal(IResource.DEPTH_ZERO, null);
							if (stat.getSeverity() != IStatus.CANCEL)
								stat = new Status(IStatus.OK, SolroTor_CorePlugin.Plugin_ID, 0, "Editable", null);
						}
						else
							stat = new Status(IStatus.CANCEL, SolroTor_CorePlugin.Plugin_ID, 8, "Cancel", null);
					}

				}
			}
			catch (CoreException ce) {
				// A CoreException stops the loop at once; answers already given for earlier files
				// stay applied.
				return ce.getStatus();
			}

		} // for:each file	

		if (tmpFiles.size() == 0)
			return stat;

		IFile [] localFiles = new IFile[tmpFiles.size()];
		for (int i = 0; i < tmpFiles.size(); i++)
		{
			localFiles[i] = (IFile)tmpFiles.get(i);
		}

		if (fromRefactor)
		{
			if (fileIsCheckedOut)
			{
				// One checked-out file is enough to cancel the whole refactoring.
				MessageDialog.openInformation(sh, "Unable to Refactor", 
				"The Following file(s) are checked-out:\n"+
				checkedOutFiles+"Please Check them In and try again!");
				stat = new Status(IStatus.CANCEL, SolroTor_CorePlugin.Plugin_ID, 8, "Cancel", null);
			}
			else
			{
				try
				{
					MessageDialog checkOutDialog;

					if (localFiles.length == 1) 
						checkOutDialog = new MessageDialog(sh,
								"Confirm to refactor file",
								MessageDialog.getImage(Dialog.DLG_IMG_MESSAGE_INFO),
								"Refactor/Move/Rename operation is requesting to edit file "
								+fileNames+", but it is not checked-out.\n"+
								"Would you like to check-out the file ?",
								MessageDialog.QUESTION, buttons, 0);
					else
						checkOutDialog = new MessageDialog(sh,
								"Confirm to refactor files",
								MessageDialog.getImage(Dialog.DLG_IMG_MESSAGE_INFO),
								"Refactor/Move/Rename operation is requesting to edit the following files -\n("
								+ fileNames +") however they are not checked-out.\n"+
								"Would you like to check-out the files ?",
								MessageDialog.QUESTION, buttons, 0);

					int checkout = checkOutDialog.open();

					if (checkout == 0) // check-out and edit
					{
						// Stamps are taken after a refresh and before check-out, then restored
						// after the refresh that follows it, so each file keeps the stamp it had
						// when the refactoring asked to edit it.
						long[] fileTimeStamp = new long[localFiles.length];
						for (int i = 0; i < localFiles.length; i++)
						{
							localFiles[i].refreshLocal(IResource.DEPTH_ZERO, null); 	
							fileTimeStamp[i] = localFiles[i].getModificationStamp();
						}

						SolroTor_CorePlugin corePlugin = SolroTor_CorePlugin.getCorePlugin();
						// The refactor flag is set before check-out, and after success the files
						// are stored with the CR chosen in the checkout action.
						corePlugin.setFromRefactor(true);
						SolroTor_CheckoutAction action = new SolroTor_CheckoutAction();
						boolean checkedOut = action.checkout(localFiles, "", sh, false);

						if (checkedOut)
						{
							for (int i = 0; i < localFiles.length; i++)
							{
								localFiles[i].refreshLocal(IResource.DEPTH_ZERO, null); 	
								localFiles[i].revertModificationStamp(fileTimeStamp[i]);
							}

							corePlugin.storeRefactorInfo(localFiles, action.selectedCR);

							stat = new Status(IStatus.OK, SolroTor_CorePlugin.Plugin_ID, 0, "Checked-Out", null);
							return stat;
						}
						else
						{
							stat = new Status(IStatus.CANCEL, SolroTor_CorePlugin.Plugin_ID, 8, "Cancel", null);
							return stat;
						}
					}
					else if (checkout == 1)
					{
						for (int i = 0; i < localFiles.length; i++)
						{
							SolroTor_FileStorage.setReadOnly(localFiles[i], false);
							localFiles[i].setPersistentProperty(new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "status"), null);
							localFiles[i].refreshLocal(IResource.DEPTH_ZERO, null);
						}
						stat = new Status(IStatus.OK, SolroTor_CorePlugin.Plugin_ID, 0, "Editable", null);
						return stat;
					}
					else
					{
						// Cancel falls through to the final return instead of returning here.
						stat = new Status(IStatus.CANCEL, SolroTor_CorePlugin.Plugin_ID, 8, "Cancel", null);
					}
				}
				catch (CoreException ce) {
					return ce.getStatus();
				}
			}
		}

		return stat;
	}

	/**
	 * This method is called when the file is dirty and user wants to save it. The save
	 * is allowed only if the file is not read-only.
	 */
	public IStatus validateSave(IFile file)
	{
		// Defaults to CANCEL with code 8; a file passes only when isReadOnly reports false.
		IStatus stat = new Status(IStatus.CANCEL, SolroTor_CorePlugin.Plugin_ID, 8, "Can't be Saved", null);
		if (!file.isReadOnly())
			stat = new Status(IStatus.OK, SolroTor_CorePlugin.Plugin_ID, 0, "its OK", null);

		return stat;
	}
}
