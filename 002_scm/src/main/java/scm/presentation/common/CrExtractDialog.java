/*
 * Shows a modal option dialog in which the user picks a change request (CR) from a combo box, then
 * extracts every file version tied to that CR into the project's current root directory. Three
 * radio buttons choose which CR list is loaded; each load runs on its own thread, replaces the
 * shared crNumbers map and refills the combo. While a load runs, the glass pane blocks the mouse.
 * open() builds the instance, preselects the active list and starts a delayed load, then blocks in
 * selectChangeRequest until a valid CR is confirmed or the dialog is dismissed. extractFiles then
 * fetches each file from the server, directly or through a proxy, or writes the data that came
 * inline, and logs each result in a progress dialog whose stop button calls back stopSignalled.
 */
package scm.presentation.common;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import scm.exceptions.ServerConnectionException;
import scm.interfaces.Project_int;
import scm.interfaces.ScmCR_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.UserSignal_int;
import scm.interfaces.User_int;
import scm.presentation.ScmActiveCrList;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.proxy.ClientToProxyManager;
import scm.transport.ChangeRequest_d;
import scm.transport.CurrentFile_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Pref_d;
import scm.transport.ReleaseFileDescriptor_d;
import scm.utilities.SCMFileMgmt;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.ScmCompManager;

// This class allows mass extract of files based on a selected CR
public class CrExtractDialog implements UserSignal_int {
	/**
	 * Replaced by every call to open(), so it always refers to the most recently built dialog.
	 */
	private static CrExtractDialog instance = null;

	/**
	 * Maps the CR number strings shown in the combo to their Integer numbers; the loaders swap in
	 * a whole new map rather than editing this one.
	 */
	protected static TreeMap crNumbers = new TreeMap();
	
	private JPanel panel = null;
	private GridBagLayout layout = null;

	private ScmMainDisplay mainDisplay = null;

	protected JComboBox crCombo;
	protected JRadioButton tbaButton;
	protected JRadioButton activeButton;
	protected JRadioButton inactiveButton;

	protected ButtonGroup radioGroup;

	/**
	 * Written by the combo's item listener and read by loadChangeRequest; selectChangeRequest uses
	 * its own local of the same name.
	 */
	protected Integer selectedCrNumber;
	protected User_int user = null;
	protected ScmCR_int crInterface = null;
	protected Project_int project = null;

	protected JLabel numberLabel = null;
	protected JTextArea headerArea = null;

	protected TitledBorder crBorder = null;
	protected TitledBorder headerBorder = null;

	/**
	 * Records which of the three lists the last loader requested.
	 */
	protected int loadMode = LoadMode.TO_BE_ASSIGNED;
	protected ChangeRequest_d changeRequest = null;

	protected String projectName = null;
	protected String lastGeneric = null;

	protected ItemListener itemListener = null;
	protected String selectedCr = null;

	protected Cursor waitCursor = null;

	// dialog needed to display
	protected JOptionPane optionPane = null;
	protected JDialog dialog = null;
	protected JComponent glassPane = null;

	private ClientToProxyManager proxyManager = null;
	private Pref_d prefs = null;
	/**
	 * Set once the preferences ask for a proxy and never reset on this instance.
	 */
	private boolean useProxy = false;

	/**
	 * Written through stopSignalled and checked only at the top of each pass of the extract loop.
	 */
	private boolean stopped = false;

	/**
	 * Values stored in loadMode, one per radio button.
	 */
	public interface LoadMode {
		public static final int TO_BE_ASSIGNED = 1;
		public static final int ACTIVE = 2;
		public static final int INACTIVE = 3;
	}
	
	
	/**
	 * Looks up the project, generic, root directory, user and CR interface in the component
	 * registry before building any UI.
	 */
	public CrExtractDialog() {

		String rootDirectory = "";
		try {
			ScmMainProjBar projectBar = ((ScmMainProjBar) ScmCompManager.locate(ScmCompManager.keyProjectBar));
			project = projectBar.getCurrentProjectInt();
			projectName = projectBar.getCurrentProject();
			lastGeneric = projectBar.getLastGeneric();
			rootDirectory = projectBar.getCurrentRootDir();

			mainDisplay = (ScmMainDisplay) ScmCompManager.locate(ScmCompManager.keyMainDisplay);
			user = (User_int) ScmCompManager.locate(ScmCompManager.keyUser);
			crInterface = user.getScmCRInterface();
		 } catch (Exception ex) {
			ScmDialog.showError(mainDisplay, "Unable to Load The Interface Objects.", ex);
			// Returning here leaves dialog null, which open() checks before using the instance.
			return;
		}

		// wait cursor during connect phase
		waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

		buildLayout();
		String[] options = {"Extract Files", "Cancel"};
		// The pane's value becomes the clicked option's string, with "Extract Files" as the
		// default button.
		optionPane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
		dialog = optionPane.createDialog(mainDisplay, "Extract files to " + rootDirectory);

		// glass pane, to be visible during load phase
		glassPane = (JPanel) dialog.getGlassPane();
		glassPane.setVisible(false);
		glassPane.setCursor(waitCursor);
		// The empty listeners make the glass pane consume mouse events, so clicks cannot reach the
		// dialog while a list is loading.
		glassPane.addMouseListener(new MouseAdapter() { });
		glassPane.addMouseMotionListener(new MouseMotionAdapter() { });
	}

	public static void open() {
		instance = new CrExtractDialog();
		// the constructor already reported an error if the interfaces could not be loaded
		if (instance.dialog == null) {
			return;
		}
		// setSelected fires no ActionEvent, so the button's loader never starts and startLoading
		// is called next instead.
		instance.activeButton.setSelected(true);
		// The load starts on another thread before the blocking show below.
		instance.startLoading();
		instance.selectChangeRequest();
	}

	/**
	 * Keeps reshowing the dialog until the user cancels or confirms with a CR that is in the
	 * current map.
	 */
	private void selectChangeRequest() {
		// selected Change Request 
		String selectedCr = null;
		Integer selectedCrNumber = null;

		// dialog adjustment
		while (true) {
			// The height is captured on each pass so the resize listener can keep it fixed while
			// allowing wider widths; dragging to 450 wide snaps back to 600 at the same height.
			int height = dialog.getHeight();
			ComponentAdapter adapter = new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					try {
						JDialog dialog ;
						dialog = (JDialog) e.getComponent();
						int width = dialog.getWidth();
						if (width < 600) {
							width = 600;
						}
						dialog.setSize(width, height);
					}
					catch (Exception ex) {
					}
				}};
			dialog.addComponentListener(adapter);
			dialog.setResizable(true);
			dialog.setSize(600 , height);
			// The dialog from createDialog is modal, so this blocks until an option is clicked or
			// the window is closed.
			dialog.show();
			// Removed here so the next pass does not stack a second listener holding an older
			// height.
			dialog.removeComponentListener(adapter);

			// the dialog was either confirmed or canceled
			String value = null;
			value = (String) optionPane.getValue();
			// A null value means the window was closed; "Cancel" also ends here without
			// extracting.
			if (value == null || !value.equals("Extract Files")) {
				return;
			}

			// now the selected CR
			selectedCr = (String) crCombo.getSelectedItem();
			// Null when the combo is empty or its text is not a key of the current map.
			selectedCrNumber = (Integer) crNumbers.get(selectedCr);
			if (selectedCrNumber == null) {
				ScmDialog.showError(mainDisplay, "Please select a change request", null);
				// Resetting the value means the next click on "Extract Files" is a change again;
				// otherwise setting an equal value would not close the reshown dialog.
				optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
			}
			else {
				break;
			}
		}

		extractFiles(selectedCrNumber);
	}
	
	/**
	 * Called through the progress dialog's stop button; the file being extracted at that moment
	 * still finishes.
	 */
	public void stopSignalled() {
		// user asked to stop the extract by clicking the stop button
		stopped = true;
	}
	
	/**
	 * Fetches the CR's descriptors, opens the progress dialog, connects to the server and, if
	 * configured, the proxy, then extracts file by file.
	 */
	private void extractFiles(Integer selectedCrNumber) {

		int successCount = 0;
		int failCount = 0;

		// get file descriptors corresponding to the CR
		mainDisplay.showStatus("Extracting file information...");
		Vector fileDescriptors;
		try {					
			 fileDescriptors = crInterface.getCrFileDescriptors(projectName, lastGeneric, selectedCrNumber);
		} 
		catch (Exception ex) {
			mainDisplay.clearStatus();
			ScmDialog.showError(mainDisplay, "Failed to retrieve CR file descriptors", ex);
			return ;
		}
		mainDisplay.clearStatus();

		//	get destination root dir
		ScmMainProjBar projectBar = ((ScmMainProjBar) ScmCompManager.locate(ScmCompManager.keyProjectBar));
		String fs = File.separator;
		String rootDirectory = projectBar.getCurrentRootDir();

		// start progress dialog for extract
		ProgressDialog progressDialog = new ProgressDialog("Extract Files by CR Results");
		progressDialog.addStopButton("Stop CR Extract", this);
		progressDialog.setMinimum(0);
		// The bar only steps on success, so 10 files with 2 failures end at 8 of 10.
		progressDialog.setMaximum(fileDescriptors.size());
		progressDialog.prepare();
		progressDialog.display();

		// reservation manager for files stored on the server
		Scmd_int scmServer = (Scmd_int) ScmCompManager.locate(ScmCompManager.keyServer);

		ScmClientReservationManager crm = null;
		try {
			// Any failure to reach the server aborts before a single file is written.
			crm = ScmClientReservationManager.getInstance(scmServer);
		} 
		catch (ServerConnectionException se) {
			mainDisplay.clearStatus();
			ScmDialog.showError(mainDisplay, "Failed to connect to server.", se);
			progressDialog.finish();
			return ;
		}

		// check whether the proxy server is used
		prefs = (Pref_d) ScmCompManager.locate(ScmCompManager.keyPreferences);
		if (prefs.cUseProxy) {
			useProxy = true; 
			try {
				// A non-numeric port raises NumberFormatException, which the catch turns into an
				// abort.
				int portNumber = Integer.valueOf(prefs.cProxyPort).intValue();
				proxyManager = ClientToProxyManager.getInstance(prefs.cProxyHost, portNumber);
			} 
			catch (Exception ex) {
				mainDisplay.clearStatus();
				ScmDialog.showError(mainDisplay, "Failed to connect to proxy", ex);
				progressDialog.finish();
				return ;
			}
		}

		// Extract files from DB for each file descriptor
		for (int i = 0; i < fileDescriptors.size() && !stopped; i++) {
			ReleaseFileDescriptor_d desc = (ReleaseFileDescriptor_d) fileDescriptors.get(i);
			String dest_path = SCMFileMgmt.joinDirectoryElements(desc.getVersionDirectories());
			// The target is the root directory, the joined version directories and the version
			// name, separated by File.separator, while the lookup below uses the current name and
			// directories.
			String destFullPath = rootDirectory + fs + dest_path + fs + desc.getVersionName();

			FileDescriptor_d fileDesc = new FileDescriptor_d(
					desc.getCurrentName(), desc.getCurrentDirectories(), 
					lastGeneric, projectName, desc.getVersionVersion(), FileDescriptor_d.FILE_TYPE_UNKNOWN);			
			CurrentFile_d source;
			try {
				// The source carries either a reservation id for server-stored content or the file
				// data itself.
				source = project.getVersionSource(fileDesc, fileDesc.cVers);

				File destDir = new File(destFullPath);
				// Creates any missing parent directories so the writes below have a place to go.
				SCMFileMgmt.mkdirs(new File(destDir.getParent()));

				// if source reservation id is set, file is stored on the server
				if (source.cReservation != null) {
					// when a proxy is configured, get file from proxy server
					if (useProxy) {
						// The version is copied into the descriptor sent to the proxy so it asks
						// for the same version just resolved.
						source.cFileDesc.cVers = source.cVersion;
						proxyManager.getFile(source.cFileDesc, source.cReservation, destFullPath, false);
					} 
					else {
						// fileDesc is swapped for the source's descriptor, so the success message
						// reports that descriptor's version.
						fileDesc = source.cFileDesc;
						crm.retrieveFileAndStore(source.cReservation, destFullPath, fileDesc.cFileType, fileDesc.cCharSet, fileDesc.cConvertEOLs, false);
					}
				} 
				else {
					// Write the file in the requested place as the data is included in the transfered object
					SCMFileMgmt.writeFile(destFullPath, source.cData, source.cFileDesc.cFileType, false);
				}
			} 
			catch(Exception ex) {
				failCount++;
				progressDialog.addMessage("Failed to extract: " + destFullPath);
				progressDialog.addMessage(" > " + ex.getMessage());

				// Only an InterruptedException whose message is "Connection failed" halts the
				// remaining files; any other error just skips to the next file.
				if (ex instanceof InterruptedException) {
					if ("Connection failed".equalsIgnoreCase(ex.getMessage())) {
						stopped = true;
					}
				}
				// Skips the step and success count for this file.
				continue;
			}

			progressDialog.addMessage("Successfully extracted: " + destFullPath + " (Version: " + fileDesc.cVers + ")" );
			progressDialog.step();
			successCount++;
		}

		// A halt takes priority in the summary; otherwise any failure reports the failure count,
		// and zero successes with zero failures means the CR has no files.
		progressDialog.complete();
		if (stopped) {
			progressDialog.addMessage("** Extract of files by CR manually halted **");
		} else {
			if (failCount > 0) { 
				progressDialog.addMessage("*** Extract files by CR fails. Failed to retrieve " + failCount + " files. ***");
			} 
			else if (successCount == 0) { 
				progressDialog.addMessage("*** Extract files by CR completes successfully ***\n*** The CR is not associated with any files ***");
			} 
			else {
				progressDialog.addMessage("*** Extract files by CR completes successfully (" + successCount + " files) ***");
			}
		}

		progressDialog.finish();
	}

	/**
	 * Shows the blocking glass pane and starts a delayed active-CR load, so open() can reach the
	 * dialog's show while the loader sleeps.
	 */
	private void startLoading() {
		// glass pane with wait cursor
		glassPane.setVisible(true);
		ActiveCrLoader aloader = new ActiveCrLoader(true);
		Thread th = new Thread(aloader);
		th.start();
	}

	/**
	 * Runs off the calling thread and does nothing unless its button is still selected when it
	 * runs.
	 */
	private class TbaCrLoader implements Runnable {	
		public TbaCrLoader() {
		}

		public void run() {
			if (tbaButton.isSelected()) {
				try {
					loadMode = LoadMode.TO_BE_ASSIGNED;
					crNumbers = crInterface.getTBACRNumbers(projectName, lastGeneric);
				} 
				catch (Exception ex) {
					ScmDialog.showError(mainDisplay, 
							"Failed to retrieve TBA Change Requests from the system.", ex);
					glassPane.setVisible(false);
					return ;
				}

				// if no change requests are found, just clear the CR list
				if (crNumbers.size() <= 0) {
					clearCrList();
					glassPane.setVisible(false);
					return;
				} 

				try {
					refreshCrList();
				} 
				catch (Exception ex) {
					glassPane.setVisible(false);
					return;
				}
			}
			glassPane.setVisible(false);
		}
	}

	/**
	 * Loads the active CR list; built through the boolean constructor it first sleeps 2 seconds.
	 */
	private class ActiveCrLoader implements Runnable {	
		private boolean delayed = false;
		public ActiveCrLoader() {
		}
		public ActiveCrLoader(boolean delayed) { 
			this.delayed = true;
		}

		public void run() {
			if (delayed) {
				try { Thread.sleep(2000); } catch (Exception ex) { }
			}

			if (activeButton.isSelected()) {
				loadMode = LoadMode.ACTIVE;
				try {
					// A failure here only hides the glass pane, with no message shown.
					crNumbers = crInterface.getAllAvailableCRNumbers(projectName, lastGeneric);
				} 
				catch (Exception ex) {
					glassPane.setVisible(false);
					return ;
				}

				try {
					refreshCrList();
				} 
				catch (Exception ex) {
					glassPane.setVisible(false);
					return;
				}
			}
			glassPane.setVisible(false);
		}
	}

	/**
	 * Unlike the TBA loader, an empty result still goes through refreshCrList, which leaves the
	 * combo empty.
	 */
	private class InactiveCrLoader implements Runnable {	
		public InactiveCrLoader() {
		}

		public void run() {
			if (inactiveButton.isSelected()) {
				loadMode = LoadMode.INACTIVE;
				try {
					crNumbers = crInterface.getInActiveCRNumbers(projectName, lastGeneric);
				} 
				catch (Exception ex) {
					glassPane.setVisible(false);
					return ;
				}

				try {
					refreshCrList();
				} 
				catch (Exception ex) {
					glassPane.setVisible(false);
					return;
				}
			}
			glassPane.setVisible(false);
		}
	}

	/**
	 * Empties both the header text and the combo.
	 */
	protected void clearCrList() {
		headerArea.setText("");
		// remove the existing entries
		if (crCombo.getItemCount() > 0) {		
			crCombo.removeAllItems();
		}
	}

	/**
	 * Any exception from populateCrList is shown and swallowed here, so callers never receive it.
	 */
	protected void refreshCrList() throws Exception {
		try {
			populateCrList();
		} 
		catch (Exception ce) {
			ScmDialog.showError(mainDisplay, "Failed To Load TBA Change Requests from DB to GUI.", ce);
			return ;
		}
	}

	/**
	 * Stacks the CR selection row above the read-only header, then wires the listeners.
	 */
	private void buildLayout() {
		panel = new JPanel();
		layout = new GridBagLayout();
		panel.setLayout(layout);

		// CR section --> ChangeRequest section border etc
		JPanel crPanel = new JPanel(new GridBagLayout());
		numberLabel = new JLabel("Number ");
		crBorder = new TitledBorder(new EtchedBorder(), "Change Requests");
		crPanel.setBorder(crBorder);

		// cr number combo
		crCombo = new JComboBox();
		JPanel numberPanel = new JPanel();
		numberPanel.setLayout(new BoxLayout(numberPanel, BoxLayout.X_AXIS));
		numberPanel.add(numberLabel);
		numberPanel.add(crCombo);
		// Weight 1.0 and 100 pixels of internal padding give the number combo the spare width of
		// the row.
		crPanel.add(numberPanel,
				createConstraints(0, 0, 1, 1, 1.0, 0.0, 100, 0,
						GridBagConstraints.NONE, GridBagConstraints.WEST,
						new Insets(0, 5, 0, 20)));

		// radio buttons
		radioGroup = new ButtonGroup();
		tbaButton = new JRadioButton("To Be Assigned");
		activeButton = new JRadioButton("Active CRs");
		inactiveButton = new JRadioButton("InActive CRs");

		radioGroup.add(tbaButton);
		radioGroup.add(activeButton);
		radioGroup.add(inactiveButton);

		crPanel.add(tbaButton, createConstraints(3, 0, 1, 1, 0.0, 0.0, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.EAST, new Insets(
						0, 0, 0, 5)));
		
		crPanel.add(activeButton, createConstraints(4, 0, 1, 1, 0.0, 0.0, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(
						0, 0, 0, 5)));
		
		crPanel.add(inactiveButton, createConstraints(5, 0, 1, 1, 0.0, 0.0, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(
						0, 0, 0, 5)));

		// RELATIVE places each panel on the row below the previous one.
		panel.add(crPanel,
				createConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, 0, 0,
						GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
						new Insets(0, 0, 10, 0)));

		// header of the CR -> description
		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));

		headerBorder = new TitledBorder(new EtchedBorder(), "Header");
		headerPanel.setBorder(headerBorder);

		headerArea = new JTextArea();
		headerArea.setEditable(false);
		headerArea.setLineWrap(true);
		headerArea.setWrapStyleWord(true);
		headerArea.setRows(2);

		// A transparent, non-opaque area lets the header text sit on the panel background.
		headerArea.setOpaque(false);
		headerArea.setBackground(new Color(0, 0, 0, 0));

		headerPanel.add(headerArea);

		panel.add(headerPanel,
				createConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, 0, 0,
						GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
						new Insets(0, 0, 10, 0)));
		addListeners();
	}

	protected void addListeners() {
		// Each click starts a fresh loader thread; a thread that finds its button no longer
		// selected simply hides the glass pane.
		tbaButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				glassPane.setVisible(true);

				TbaCrLoader loader = new TbaCrLoader();
				Thread th = new Thread(loader);
				th.start();
			}
		});

		activeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				glassPane.setVisible(true);
				ActiveCrLoader aloader = new ActiveCrLoader();
				Thread th = new Thread(aloader);
				th.start();
			}
		});

		inactiveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				glassPane.setVisible(true);
				InactiveCrLoader iLoader = new InactiveCrLoader();
				Thread th = new Thread(iLoader);
				th.start();
			}
		});

		// Adding the first item to an empty combo selects it, so every repopulation also loads
		// that entry's header.
		itemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				// get the selected change request
				if (ie.getStateChange() == ItemEvent.SELECTED) {
					if (ie.getItem() != null) {
						selectedCr = (String) crCombo.getSelectedItem();
						// Null when the combo text is missing from the current map.
						selectedCrNumber = (Integer) crNumbers.get(selectedCr);

						if (selectedCrNumber == null) {
							ScmDialog.showError(mainDisplay,
								"Internal Error: Unable To find the selected CR in the CR vector :" + selectedCr, null);
							return;
						}

						loadChangeRequest();
					}
				}
			}
		};
		crCombo.addItemListener(itemListener);
	}

	/**
	 * Fetches the CR for selectedCrNumber and shows its header; on failure the previous header
	 * text stays.
	 */
	protected void loadChangeRequest() {
		try {
			changeRequest = crInterface.getChangeRequest(projectName, selectedCrNumber);
		} 
		catch (Exception ex) {
			ScmDialog.showError(mainDisplay, "Getting Change Request Info Failed.", ex);
			return;
		}

		headerArea.setText("");
		if (changeRequest != null) {
			headerArea.setText(changeRequest.m_Header);
		}
	}

	/**
	 * Rebuilds the combo from crNumbers and preselects the CR that is selected in the main active
	 * CR list, if it is present.
	 */
	protected void populateCrList() throws Exception {
		// lets clear the existing list
		if (crCombo.getItemCount() > 0) {		
			crCombo.removeAllItems();
		}

		ScmActiveCrList acrl = 
			(ScmActiveCrList) ScmCompManager.locate(ScmCompManager.keyActiveCRList);	
		
		String activeCrNumber = acrl.getSelectedItem();
		// TreeMap keys come out in string order, so "10" is listed before "9".
		for (String crNumber : (Set<String>) crNumbers.keySet()) {
			// add copy of  index, not as reference
			crCombo.addItem(new String(crNumber));
			if (activeCrNumber != null && activeCrNumber.equals(crNumber)) {
				crCombo.setSelectedItem(activeCrNumber);
			}
		}

		// By now changeRequest holds whatever the item listener last loaded, usually the
		// preselected or first entry.
		headerArea.setText("");
		if (changeRequest != null) {
			headerArea.setText(changeRequest.m_Header);
		}
	}

	/**
	 * Opens the dialog directly; it needs the component registry to be populated first.
	 */
	public static void main(String[] args) {
		CrExtractDialog.open();
	}

	/**
	 * Copies each argument onto a new GridBagConstraints; the Insets object is stored as passed,
	 * not copied.
	 */
	public GridBagConstraints createConstraints(int gridx, int gridy,
			int gridwidth, int gridheight, double weightx, double weighty,
			int ipadx, int ipady, int fill, int anchor, Insets insets) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.ipadx = ipadx;
		gbc.ipady = ipady;
		gbc.fill = fill;
		gbc.anchor = anchor;
		gbc.insets = insets;

		return gbc;
	}
}
