/*
 * Runs a menu action that merges one selected workspace file with its repository copy, for files
 * in projects shared with the SolroTor provider. setActivePart and selectionChanged store the part
 * and selection; run reads them, makes sure the user is logged in to the project's server, then
 * asks for a CR in a checkout wizard. A temporary repository copy is then either opened in a
 * compare editor beside the workspace file, or skipped in favour of checking the workspace file in
 * (force-load). The long work runs on a progress dialog's worker thread, with dialogs and editors
 * sent back to the UI thread through syncExec. The anonymous runnables share the cFile, selection,
 * wbenchpart and result fields.
 */
package com.solrotor.eclipse.ui.actions;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.core.teamclient.SolroTor_FileRelated;
import com.solrotor.eclipse.ui.SolroTor_Constants;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.dialogs.SolroTor_ResultDialog;
import com.solrotor.eclipse.ui.misc.SolroTor_CompareEditorInput;
import com.solrotor.eclipse.ui.misc.SolroTor_CompareElementFile;
import com.solrotor.eclipse.ui.misc.SolroTor_Decorator;
import com.solrotor.eclipse.ui.misc.SolroTor_PartListener;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;
import com.solrotor.eclipse.ui.views.SolroTor_ServerView;
import com.solrotor.eclipse.ui.wizards.SolroTor_AuthWizard;
import com.solrotor.eclipse.ui.wizards.SolroTor_CheckoutWizard;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.compare.CompareUI;
import org.eclipse.compare.ResourceNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

import scm.eclipse.wrappers.SolroTor_AuthManager;

/**
 * Compares differences between the local and a remote version of a file.
 *
 */

public class SolroTor_MergeAction implements IObjectActionDelegate {

	/**
	 * Supplies the workbench window whose shell parents the dialogs; run reads it, so
	 * setActivePart must have been called first.
	 */
	private IWorkbenchPart wbenchpart;
	/**
	 * Last structured selection; run uses its first element and passes the whole selection to the
	 * part listener and the unlock action.
	 */
	private IStructuredSelection selection;
	/**
	 * File being merged; assigned in run and read later by the worker and UI runnables.
	 */
	private IFile cFile = null;
	private boolean cHasDiffs = false;
	/**
	 * Text for the force-load result dialog; it is a field so the worker-thread runnable can
	 * assign it and the UI runnable can read it.
	 */
	private String result = null;

	/**
	 * Looked up in run from the UI plugin's listeners under "CR_VIEW"; its current selection goes
	 * to the checkout wizard, and the view is refreshed after a force-load.
	 */
	public SolroTor_CRView crView;

	/**
	 * IResource class, loaded on first use and shared by all instances as the adapter key.
	 */
	static Class cachedResourceClass;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		wbenchpart = targetPart;
	}

	/**
	 * Enablement follows the size of the selection: one element enables the action, two or more
	 * disable it. A selection that is not structured leaves the stored selection and the
	 * enablement unchanged.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (action != null)
			action.setToolTipText("Merge workspace file into repository");
		if (selection instanceof IStructuredSelection) {
			this.selection = (IStructuredSelection) selection;
			if (this.selection.size() == 1) {
				if (action != null)
					action.setEnabled(true);
			} else {
				if (action != null)
					action.setEnabled(false);
			}
		}
	}

	public boolean hasDiffs() {
		return cHasDiffs;
	}

	/**
	 * Returns silently when the element is not a file, the project has no provider or another
	 * provider, or the user declines or fails to log in, or cancels the wizard without a CR.
	 */
	public void run(IAction action) {
		if (!selection.isEmpty()) {
			Object obj = selection.getFirstElement();
			// Elements that are not files, such as tree nodes, are adapted to IResource; anything
			// that does not yield an IFile ends the action.
			if ((obj != null) && (!(obj instanceof IFile))) {
				IAdaptable adaptable = (IAdaptable) obj;
				Class resourceClass = (Class) cachedResourceClass;
				if (resourceClass == null) {
					try {
						resourceClass = Class
								.forName("org.eclipse.core.resources.IResource");
						cachedResourceClass = resourceClass;
					} catch (ClassNotFoundException ex) {
						// A missing IResource class is rethrown as an error, since the action
						// cannot work without it.
						throw new NoClassDefFoundError(ex.getMessage());
					}
				}
				obj = adaptable.getAdapter(resourceClass);
				if (obj == null || !(obj instanceof IFile))
					return;
			}

			cFile = (IFile) obj;
			if (cFile == null)
				return;
			final IWorkbenchWindow window = wbenchpart.getSite()
					.getWorkbenchWindow();

			// Linked resources are rejected with an error dialog before any server lookup.
			if (SolroTor_FileRelated.isFileLinked(cFile)) {
				ErrorDialog
						.openError(
								window.getShell(),
								"Unable to merge linked resources",
								null,
								new Status(
										IStatus.ERROR,
										"com.solrotor.eclipse.ui",
										-6,
										"Linked resource selected: "
												+ cFile.getName(), null));
				return;
			}

			// Determine if this file belongs to the SolroTor Provider
			RepositoryProvider provider = RepositoryProvider.getProvider(cFile
					.getProject());

			if (provider == null)
				return;

			// Only projects mapped to the SolroTor provider are handled; other providers are
			// ignored silently.
			if (!provider.getID().equals(SolroTor_RepositoryProvider.ID)) {
				return;
			}

			try {
				QualifiedName qn = new QualifiedName(
						SolroTor_CorePlugin.Plugin_ID, "server");
				// The server name is stored on the project as a persistent "server" property, and
				// checkName rejects names the server manager no longer knows.
				String server = cFile.getProject().getPersistentProperty(qn);

				if (!SolroTor_CorePlugin.getServerManager()
						.checkName(server)) {
					ErrorDialog.openError(window.getShell(),
							"Unable to compare file", null, new Status(
									IStatus.ERROR, "com.solrotor.eclipse.ui",
									-6,
									"Server does not exist", null));
					return;
				}

				Vector values = SolroTor_CorePlugin.getServerManager().getServer(
						server).getServerVector();
				// Build the login key (user@...:...) from the stored server entry
				String userspecserver = (String) values.get(2) + "@";
				// Entries 2, 0 and 1 of the server vector form the login key; for example "u", "a"
				// and "b" give "u@a:b".
				userspecserver += (String) values.get(0) + ":"
						+ (String) values.get(1);
				if (!SolroTor_AuthManager.getLoginStatus(userspecserver)) {
					boolean answer = MessageDialog.openQuestion(window
							.getShell(), "Login", "User "
							+ (String) values.get(2)
							+ " is not currently logged in to: "
							+ userspecserver + "\nDo you want to log in ?");
					if (!answer) {
						return;
					}
					SolroTor_AuthWizard wizard = new SolroTor_AuthWizard(
							server);
					WizardDialog dialog = new WizardDialog(window.getShell(),
							wizard);
					dialog.open();
					// Login status is checked again after the modal wizard closes, because the
					// user may have cancelled it.
					if (!SolroTor_AuthManager.getLoginStatus(userspecserver)) {
						return;
					}
				}
				String proj = (String) values.get(3);
				String gen = (String) values.get(4);
				// The checkout preference is looked up per login key and entries 3 and 4, and
				// passed on to the wizard.
				boolean checkoutCommon = SolroTor_AuthManager
						.getCheckoutPref(userspecserver, proj, gen);
				crView = (SolroTor_CRView) SolroTor_UIPlugin.getUIPlugin()
						.getListener("CR_VIEW");
				ISelection crViewSelection = null;
				if (crView != null) {
					crViewSelection = crView.getViewSite().getSelectionProvider()
							.getSelection();
				}
				SolroTor_CheckoutWizard wizard = new SolroTor_CheckoutWizard(
						server, checkoutCommon, true, crViewSelection);
				wizard.enableOpenFile();
				WizardDialog dialog = new WizardDialog(SolroTor_UIPlugin
						.getActiveShell(), wizard);
				dialog.setPageSize(250, 300);
				dialog.open();
				// CR and flags are read after the modal dialog closes; a null CR ends the action.
				final SolroTor_CR cr = wizard.getCR();
				final boolean forceLoadFlag = wizard.getForceLoadFlag();
				final int prefFlag = wizard.getPrefFlag();
				if (cr == null)
					return;
				IRunnableContext context = null;

				context = new ProgressMonitorDialog(window.getShell());

				// Forks a non-cancelable operation; anything thrown inside comes back as
				// InvocationTargetException and is unwrapped in the outer catch.
				context.run(true, false, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException {
						try {

							SolroTor_CompareEditorInput input;

							monitor.beginTask("Comparing file ... please standby", 5);

							// Extract version of file from the repository
							monitor.subTask("Extracting file information ..."); // set
																				// 1st
																				// subtask
							monitor.worked(1); // increment progress bar
							// The repository checkout reports into a two-unit share of the parent
							// monitor.
							SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 2);
							// Returns the name of the temporary repository copy, which becomes the
							// right side of the compare or is deleted after a force-load.
							final String name = SolroTor_FileRelated
									.checkoutToTempFile(server, cFile, cr.getName(), prefFlag, false, subMonitor);

							if (forceLoadFlag == false) {
								monitor.worked(3); // increment progress bar
								monitor.subTask("Preparing input ..."); // set 2nd
																		// subtask

								// Create compare input object
								String title = "(Repository) - File: "
										+ cFile.getName() + " "
										+ SolroTor_Constants.CHECKED_OUT_TEXT;
								final SolroTor_CompareElementFile remoteFile = new SolroTor_CompareElementFile(
										cFile, name, title);
								remoteFile.setEditable(true);
								// Workspace file on the left, editable only when it is not
								// read-only; the repository copy on the right is editable too.
								input = new SolroTor_CompareEditorInput(
										new ResourceNode(cFile), remoteFile,
										!cFile.isReadOnly());

								// Create part listener to react when the user
								// is done with the compare editor
								SolroTor_PartListener partListener = new SolroTor_PartListener(input,
										window.getShell(), wbenchpart,
										selection);
								window.getActivePage().addPartListener(
										partListener);

								// Marks the file as checked out, and refreshLocal lets the
								// decorator pick up the new status.
								cFile.setPersistentProperty(
										SolroTor_Constants.STATUS_QUALIFIED_NAME,
										SolroTor_Constants.CHECKED_OUT_TAG);
								// notify decorator that this file has a new status
								cFile.refreshLocal(IResource.DEPTH_ZERO, null);

								monitor.worked(5); // increment progress bar
								// syncExec blocks the worker until the decorator is refreshed and
								// the editor has been opened on the UI thread.
								window
										.getShell()
										.getDisplay()
										.syncExec(new Runnable() {
											public void run() {
												// The compare editor must be
												// opened from the UI thread
												SolroTor_Decorator
														.getDecorator().refresh(cFile); // notify
																						// decorator
																						// that
																						// this
																						// file
																						// has
																						// a
																						// new
																						// status
												CompareUI
														.openCompareEditor(input);
											}
										});

								boolean hasDiffs;
								// A non-null compare result counts as differences found; null
								// means there is nothing to merge.
								if (input.getCompareResult() != null) {
									hasDiffs = true;
								} else {
									hasDiffs = false;
								}

								// nothing to merge: release the checkout again
								if (!hasDiffs) {
									// The unlock action is set up as the menu would set it up,
									// with part and selection, before run, so it works on the same
									// file.
									window
											.getShell()
											.getDisplay()
											.syncExec(new Runnable() {
												public void run() {
													SolroTor_UnlockAction unlockAction = new SolroTor_UnlockAction();
													unlockAction.setFile(cFile);
													unlockAction.setActivePart(
															null, wbenchpart);
													unlockAction.selectionChanged(
																	null, selection);
													unlockAction.run(null);
												}
											});
								}

							} else { // force-load file
								// Force-load path: the workspace file is checked in directly, with
								// no compare; failure is both reported to the user and logged.
								try {
									subMonitor = new SubProgressMonitor(monitor, 2);
									SolroTor_FileRelated.checkinFile(server, cFile, false, subMonitor);
									result = "Checkin successful for "
										+ cFile.getProjectRelativePath()
												.toString();
								} catch (TeamException te) {
									result = "Checkin failed for "
											+ cFile.getProjectRelativePath()
													.toString()
											+ "\n"
											+ "Exception: " + te.getMessage();
									Status errStatus = new Status(
											IStatus.ERROR,
											"MergeAction::forceLoad",
											0,
											"Exception: " + te.getMessage(), te);
									SolroTor_UIPlugin.logStatus(errStatus);
								}

								// The result dialog must be opened on the UI thread, and it shows
								// success or failure text from result.
								window.getShell().getDisplay().syncExec(
										new Runnable() {
											public void run() {
												SolroTor_ResultDialog rdialog = new SolroTor_ResultDialog(
														window.getShell(),
														"Result",
														"SolroTor Force-Load Files ",
														result);
												rdialog.open();
											}
										});

								// The temporary copy is deleted only on this path; in the compare
								// path the compare element still refers to it.
								SolroTor_FileRelated.deleteTempFile(name);
								// update server- and changerequests-views
								SolroTor_ServerView serverview = (SolroTor_ServerView) SolroTor_UIPlugin
										.getUIPlugin().getListener(
												"SERVER_VIEW");
								// Views are refreshed only if they are registered with the UI
								// plugin.
								if (serverview != null) {
									serverview.refreshTree();
								}
								if (crView != null) {
									crView.refreshTree();
								}
							}

						} catch (Throwable t) {
							// Wrapped so that context.run rethrows any failure to the caller as
							// InvocationTargetException.
							throw new InvocationTargetException(t);
						}
					}
				});

			} catch (Throwable t) {
				// Core and team exceptions show their own status; any other failure is wrapped in
				// an error status with code -6 and its message.
				Throwable receiver = t;
				if (t instanceof InvocationTargetException) {
					receiver = ((InvocationTargetException) t)
							.getTargetException();
				}
				if (receiver instanceof CoreException) {
					ErrorDialog.openError(window.getShell(),
							"Unable to compare file", null,
							((CoreException) receiver).getStatus());
				} else if (receiver instanceof TeamException) {
					ErrorDialog.openError(window.getShell(),
							"Unable to compare file", null,
							((TeamException) receiver).getStatus());
				} else {
					ErrorDialog.openError(window.getShell(),
							"Unable to compare file", null, new Status(
									IStatus.ERROR, "com.solrotor.eclipse.ui",
									-6, receiver
											.getMessage(), receiver));
				}
			}
		}
	}
}
