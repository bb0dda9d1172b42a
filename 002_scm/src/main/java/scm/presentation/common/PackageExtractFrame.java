/*
 * Shows a dialog for picking a stored package and a local target directory, then extracts every
 * item of that package (a release, a lifecycle phase or a directory tree) from the server onto
 * disk. The constructor builds the form, fills the package list from the server's package XML, and
 * blocks in showExtractDialog until the user cancels or one extraction run ends. For each package
 * item, loadItem sets shared fields (project, generic, component, targetPath) that the extract
 * methods and worker threads all read. Releases and phases fill fileQueue and drain it with
 * ReleaseWorker threads. Directories stream descriptors into a shared Vector that DirectoryWorker
 * threads drain while the scan goes on. The halted flag, set by the stop button or a "Connection
 * failed" error, makes every worker stop taking files.
 */
package scm.presentation.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import scm.exceptions.ServerConnectionException;
import scm.interfaces.Generic_int;
import scm.interfaces.Project_int;
import scm.interfaces.ScmCR_int;
import scm.interfaces.ScmPackage_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.UserSignal_int;
import scm.interfaces.User_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmTreeComponent;
import scm.proxy.ClientToProxyManager;
import scm.transport.ChangeRequest_d;
import scm.transport.Chit_d;
import scm.transport.CurrentFile_d;
import scm.transport.DirectoryTree_d;
import scm.transport.Directory_d;
import scm.transport.FileDescriptor_d;
import scm.transport.InterimRelease_d;
import scm.transport.PackageItem_d;
import scm.transport.Packages_d;
import scm.transport.Pref_d;
import scm.transport.ReleaseFileDescriptor_d;
import scm.utilities.PackageXMLReader;
import scm.utilities.ParseThrowable;
import scm.utilities.SCMDateTime;
import scm.utilities.SCMFileMgmt;
import scm.utilities.SCMPackageBOMGenerator;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.ScmCompManager;

/**
 * Screen to extract all the items of a package.
 */

public class PackageExtractFrame extends ScmBaseFrame implements UserSignal_int    {

	/**
	 * Set to this in the constructor so anonymous listeners and error dialogs can name the frame
	 * as parent and stop-signal receiver.
	 */
	public PackageExtractFrame			owner							= null;
	/**
	 * Number of worker threads started per item, both by runWorkers and by extractDirectory.
	 */
	private int							threadCount						= 4;

	private GridBagLayout				layout;

	private JPanel						dialogPanel						= null;
	private JLabel						packageLabel					= null;
	private JLabel						targetDirLabel					= null;
	private JComboBox					packageCombo					= null;
	private JTextField					targetDirField					= null;
	private JButton						browseButton					= null;
	private JCheckBox					bomCheckBox						= null;

	private JFileChooser				fileChooser						= null;

	/**
	 * pendingCRs and qualifiedCRs are keyed by CR number string and rebuilt for each phase item;
	 * predecessorCache maps a CR number to its predecessor CR numbers and is rebuilt on each
	 * resolveCRDependencies call.
	 */
	private HashMap						pendingCRs						= null;
	private HashMap						qualifiedCRs					= null;
	private HashMap						predecessorCache				= null;

    /**
     * Maps a failed target path to its exception message. It is created once in the constructor,
     * so reportSummary lists failures from every item of the run. Workers update it while holding
     * its own lock.
     */
    private HashMap failures = null;
    /**
     * Release or phase file descriptors waiting to be extracted; takeNextFile drains it under the
     * frame lock and sets it to null once it is empty or halted.
     */
    private LinkedList fileQueue = null;
    private Vector threads = null;

	/**
	 * True from the start of showExtractDialog until a run ends or is cancelled; loadItem does
	 * nothing while it is false.
	 */
	private boolean						extracting						= false;
	private boolean						useProxy						= false;
	/**
	 * Tells DirectoryWorker threads that no more descriptors will be queued, so an empty queue
	 * then means they can finish instead of waiting.
	 */
	protected boolean					directoryScanDone				= false;

	private String						separator						= File.separator;	// default to platform native separator
	private String						baseDir							= null;
	private String						extractDir						= null;
	private String						targetPath						= null;
	private String						generic							= null;
	private String						project							= null;
	private String						component						= null;
	private String						itemType						= null;
	private String						packageName						= null;
	/**
	 * Action log built up item by item and sent to packageInterface.logAction once after all
	 * items.
	 */
	private String						log								= "";
	private String						userId 							= "";

	/**
	 * extractedInItem and failedCount are per-item counters reset by each extract method;
	 * extractedCount and failureCount are run totals that showExtractDialog sums after each item.
	 */
	private int							extractedInItem					= 0;
	private int							failedCount						= 0;
	private int							extractedCount					= 0;
	private int							failureCount					= 0;
	/**
	 * 1-based position of the current item and total item count, passed to the progress dialog so
	 * it can show progress across items.
	 */
	private int							itemIndex						= 0;
    private int                         itemCount                       = 0;

	private ProgressDialog				progressDialog					= null;

	private ScmClientReservationManager	reservationManager				= null;
	private ClientToProxyManager		proxyManager					= null;

	private ScmMainDisplay				mainDisplay						= null;

	private ScmPackage_int				packageInterface				= null;
	private ScmCR_int					crInterface						= null;
	private User_int					user							= null;
	private Project_int					projectInterface				= null;
	private Generic_int					genericInterface				= null;
	private	Packages_d					packages						= null;
	private	Pref_d						prefs							= null;
	private ScmMainProjBar				projBar							= null;
	private SCMPackageBOMGenerator		bomGenerator					= null;

	/**
	 * Set by stopSignalled or by a worker that sees a connection failure; takeNextFile,
	 * DirectoryWorker.run and the directory scan all check it.
	 */
	private boolean						halted							= false;

    /**
     * Creates a new PackageExtractFrame object.
     */
    public PackageExtractFrame()    {
    	// Title is passed to ScmBaseFrame.
    	super("Package Extraction", true);

    	owner = this;

        // Any failure while locating components is swallowed, leaving the remaining fields null,
        // including baseDir, which seeds the target field.
        try    {
	        user = (User_int)ScmCompManager.locate(ScmCompManager.keyUser);
	        userId = user.getUserId();
	        mainDisplay = (ScmMainDisplay)ScmCompManager.locate(ScmCompManager.keyMainDisplay);
	        crInterface = user.getScmCRInterface();
	        packageInterface = user.getScmPackage();
	        projBar = (ScmMainProjBar)ScmCompManager.locate(ScmCompManager.keyProjectBar);
	        baseDir = projBar.getCurrentRootDir(); 	// default to current root dir for this project
        }
        catch (Exception exc)   {
        }

        // Must precede showExtractDialog, because loadPackageList fills packageCombo and the
        // option dialog shows dialogPanel.
        buildLayout();
        initFailures();

        // The whole extraction runs inside this call, so the constructor returns only after the
        // dialog is cancelled or a run finishes.
        if (!showExtractDialog())   {
			ScmDialog.showError(null, "Failed to load Release Extract information.", null);
        }
    }

    //---------------------------------------------------------------------------
    // launch: static entry point
    //---------------------------------------------------------------------------
    public static void launch ()    {
        // The new frame is not kept; the constructor does all the work.
        new PackageExtractFrame();
    }

    /**
     * Called once per frame, so failures collected across all items of a run stay together.
     */
    private void initFailures()    {
    	failures = new HashMap();
    }

    /**
     * Runs the modal option dialog, then extracts every item of the chosen package in order. It
     * returns after one run, after a package with no items, or after a cancel.
     */
    private boolean showExtractDialog()    {
		String options[] = {
			"Extract files",
			"Cancel"
		};

		extractedCount = 0;
		failureCount = 0;
		extracting = true;

		loadPackageList();

		// The dialog is shown again only when "Extract files" is pressed with no package selected;
		// every other path returns.
		while (true)	{
			JOptionPane optPane = new JOptionPane(
					dialogPanel,
					JOptionPane.QUESTION_MESSAGE,
					JOptionPane.YES_NO_OPTION,
					null,
					options,
					options[0]);

	        JDialog dlg = optPane.createDialog(mainDisplay, "Extract Files ");

	        // Save default size of dialog, before it grows; the resize listener requires this.

	        int iStartDlgHeight = dlg.getHeight();
	        PackageExtractResizeListener resizeListener = new PackageExtractResizeListener(this, iStartDlgHeight);

			dlg.addComponentListener(resizeListener);
	        dlg.setResizable(true);
	        // Width is fixed at 525 pixels while the height keeps the packed default the resize
	        // listener was given.
	        dlg.setSize(525, iStartDlgHeight);
			dlg.setVisible(true);

	        // setVisible on the modal dialog blocks until it closes, so the listener is removed
	        // only after the user has answered.
	        dlg.removeComponentListener(resizeListener);

	        Object obj = null;
	        // getValue yields the chosen option string, or null if the dialog was closed from its
	        // window; only "Extract files" goes on.
	        obj = optPane.getValue();

	        if (!(obj == null) && obj.equals(options[0]))	{
	        	if (packageCombo.getSelectedItem() == null)	{
	        		ScmDialog.showError(mainDisplay, "Please select a package first.", null);
	        		continue;
	        	}
	        	// Whatever is in the text field, typed or filled by the browse button, becomes the
	        	// base directory for this run.
	        	this.baseDir = targetDirField.getText();

				// packageName comes from the combo's action listener, not from reading the combo
				// here.
				Vector items = packages.getPackageItems(packageName);
                if (items.size() > 0)   {
                    itemCount = items.size();
					// Opens the progress dialog that every message below writes to, and connects
					// to the server and, if set, the proxy.
					initConnections();
					if (this.bomCheckBox.isSelected()) {
						// The BOM header is written before any item; each item adds its files
						// through createBOM, and the footer follows the last item.
						this.bomGenerator = new SCMPackageBOMGenerator(this.packageName, this.baseDir);
						this.bomGenerator.addBOMHeader();
					}

 					String dateTime = SCMDateTime.getDateTime();
                    log = dateTime + " | " + this.userId + " | " +
                    	"extracting package \"" + this.packageName + "\" " +
                    	"to base directory \"" + this.baseDir + "\" . " +
                    	"Package containing-\n";

					// Example: with 3 items, itemIndex takes 1, 2 and 3, and each value goes to
					// the progress dialog together with itemCount 3.
					for (int i = 0 ; i < items.size() ; i++)	{
						this.itemIndex = i + 1;
						PackageItem_d curItem = (PackageItem_d)items.get(i);
						loadItem(curItem);
						// loadItem nulls both interfaces when the project or generic lookup fails;
						// such an item is reported and skipped without extraction.
						if (this.projectInterface == null || this.genericInterface == null)	{
							progressDialog.appendMessage(
								"\n" +
								"  Unable to load project or generic for package item: " + this.component +
								"\n");
							continue;
						}
						progressDialog.appendMessage(
							"\n" +
							"  Starting extraction of package item: " + this.component + " " +
							"\n");
						log += dateTime + " | " + this.userId + " | " +
							"package " + this.packageName + " item (" +
							(i + 1) + ") " +
							"project " + this.project +
							", generic " + this.generic +
							" " + this.itemType + " \"" + this.component +
							"\"; extracted to: " + this.targetPath +
                            "\n";
						// The three type checks are independent; a type matching none of them is
						// logged but extracts nothing.
						if (this.itemType.equals(PackageItem_d.ITEM_TYPE_RELEASE))	{
							extractRelease();
						}
						if (this.itemType.equals(PackageItem_d.ITEM_TYPE_PHASE))	{
							extractPhase();
						}
						if (this.itemType.equals(PackageItem_d.ITEM_TYPE_DIR))	{
							extractDirectory();
						}
						// Per-item counters set by the extract method just run are folded into the
						// run totals that reportSummary prints.
						failureCount+=failedCount;
						extractedCount+=extractedInItem;
					}

					reportSummary();
                	progressDialog.finish();

					// A failure to record the log on the server is ignored; the extraction result
					// stands.
					try	{
						packageInterface.logAction(this.log);
                    }
                    catch( RemoteException exc )  {
                    }

                    // Asks the project tree to re-examine its expanded nodes once the files are on
                    // disk.
                    ScmTreeComponent tree = (ScmTreeComponent)ScmCompManager.locate(ScmCompManager.keyTree);
                    tree.examineExpandedNodes();

					if (this.bomCheckBox.isSelected()) {
						this.bomGenerator.addBOMFooter();
					}
					extracting = false;
					return true;
                }
                else	{
                	// Returns without opening the progress dialog or touching the disk.
                	ScmDialog.showError(owner, "Package \"" + this.packageName + "\" has no components to be extracted.");
					return true;
                }
            }
            else    {
            	extracting = false;
                return true;
            }
        }
    }

    /**
     * Called through UserSignal_int by the progress dialog's stop button, registered in
     * initConnections; workers see the flag before taking their next file.
     */
    public void stopSignalled() {
    	this.halted = true;
    }

    /**
     * Clears the combo and refills it with package names parsed from the server's package XML, if
     * a package store exists.
     */
    private void loadPackageList()	{
        if (packageCombo.getItemCount() != 0)   {
            packageCombo.removeAllItems();
        }

        try {
			if (packageInterface.doesPackageExist())	{
				PackageXMLReader parser = new PackageXMLReader();
		    	byte[] packageXML;
		    	if ((packageXML = packageInterface.retrievePackageXML()) != null)	{
		    		parser.parseArray(packageXML);

		    		Vector reposDescs = parser.getPackages();
		    		Vector reposPackageNames = parser.getPackageNames();

		    		this.packages = new Packages_d(reposDescs);

		    		// Names are sorted case-insensitively before being shown. The loop bound is
		    		// the descriptor count, so both vectors are expected to have the same length.
		    		Collections.sort(reposPackageNames, String.CASE_INSENSITIVE_ORDER);

		    		for (int i = 0 ; i < reposDescs.size() ; i++)	{
		    			this.packageCombo.addItem(reposPackageNames.elementAt(i).toString());
		    		}
		    	}
			}
		}
        catch (Exception excp) {
        	// Any failure while retrieving or parsing is reported, and the combo keeps whatever
        	// was added before the error.
        	ScmDialog.showError(this.owner, "Exception caught retrieving package names\n" +
        		"Exception: " + ParseThrowable.tidyExceptionMessage(excp), excp);
        }

	}

    /**
     * Copies one package item into the shared fields, builds its target path and looks up its
     * project and generic interfaces.
     */
    private void loadItem(PackageItem_d curItem)	{
    	if (!extracting) {
    		return;
    	}
    	this.project = curItem.project;
    	this.generic = curItem.generic;
    	this.itemType = curItem.type;
    	this.component = curItem.component;
    	this.extractDir = curItem.extractToDir;

    	// A leading separator is dropped so joining with baseDir gives exactly one separator.
    	// Example: baseDir "/work" and extractDir "/src" give "/work/" + "src" = "/work/src".
    	if (this.extractDir.startsWith(File.separator))	{
    		this.extractDir = this.extractDir.substring(1);
    	}
        if (!this.baseDir.endsWith(File.separator)) {
			this.baseDir = this.baseDir + File.separator;
		}

		this.targetPath = this.baseDir + this.extractDir;

		try	{
	    	// On any failure both interfaces become null, which showExtractDialog reads as "skip
	    	// this item".
	    	projectInterface = user.getProject(this.project, new Chit_d(user.getUserId()));
	    	genericInterface = projectInterface.getGeneric(this.generic);
        }
        catch (Exception exc)   {
        	projectInterface = null;
        	genericInterface = null;
        }

    }

    /**
     * Lays the form out in the frame's content pane and then puts that pane into dialogPanel,
     * which is what the option dialog shows.
     */
    private void buildLayout()    {
        this.dialogPanel = new JPanel();

        layout = new GridBagLayout();
        getContentPane().setLayout(layout);

        GridBagConstraints constraints = new GridBagConstraints();

        //----------------------------------------------------------------------
        // Package to be extracted label and drop-down box
        //----------------------------------------------------------------------

        this.packageLabel = new JLabel("Package to be extracted: ");

        // Row 0 holds the package label and combo.
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.gridwidth = 1;
		constraints.weightx = 0.0D;
        constraints.insets = new Insets(5, 5, 5, 5);
		constraints.anchor = GridBagConstraints.WEST;

		getContentPane().add(packageLabel, constraints);
        Dimension comboSize = new Dimension(150, 25);
        this.packageCombo = new JComboBox();
		packageCombo.setMinimumSize(comboSize);
        packageCombo.setPreferredSize(comboSize);
        constraints.gridx++;
		constraints.weightx = 10.0D;
		// REMAINDER makes the combo the last cell of row 0.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.NONE;

		getContentPane().add(packageCombo, constraints);

        //----------------------------------------------------------------------
        // Target Extract Directory label, JTextField and directory browser button
        //----------------------------------------------------------------------

        this.targetDirLabel = new JLabel("Target Extract Directory: ");

        // Row 1 holds the target label, the text field and the browse button.
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.gridwidth = 1;
		constraints.weightx = 0.0D;
		constraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(targetDirLabel, constraints);

        Dimension targDirFieldSize = new Dimension(250, 25);
        targetDirField = new JTextField();
        targetDirField.setPreferredSize(targDirFieldSize);
        targetDirField.setText(this.baseDir);
        constraints.gridx++;
        constraints.gridwidth = 1;
		constraints.weightx = 10.0D;
		constraints.anchor = GridBagConstraints.WEST;
		// The text field takes the horizontal stretch of row 1, weight 10 against 0 for the label
		// and button.
		constraints.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(targetDirField, constraints);

        Dimension browseButDim = new Dimension(25, 25);
        this.browseButton = new JButton("...  ");
        this.browseButton.setPreferredSize(browseButDim);
        constraints.gridx++;
        constraints.gridwidth = 1;
		constraints.weightx = 0.0D;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.NONE;
		getContentPane().add(browseButton, constraints);

		// Horizontal glue box below the input rows
		constraints.insets = new Insets(1, 1, 1, 1);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 45.0D;
		constraints.weighty = 0.0D;
		constraints.gridx = 0;
		constraints.gridy++;
		// The glue fills the rest of column 0 below the input rows, so the check box that follows
		// lines up under the text field.
		constraints.gridheight = GridBagConstraints.REMAINDER;
		constraints.gridwidth = 1;
		Component glue = Box.createHorizontalGlue();
		getContentPane().add(glue, constraints);

		constraints.weightx = 10.0D;
		constraints.weighty = 0.0D;
		constraints.gridx = 1;
		constraints.gridy++;
		// Placed in column 1 one row further down; it starts selected, so a BOM is made unless the
		// user clears it.
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		this.bomCheckBox = new JCheckBox("Create BOM");
		this.bomCheckBox.setSelected(true);
		getContentPane().add(this.bomCheckBox, constraints);

        // Moves the laid-out content pane into dialogPanel so the JOptionPane can show it as its
        // message.
        this.dialogPanel.add(getContentPane());

        //----------------------------------------------------------------------
        // Event handlers
        //----------------------------------------------------------------------
		packageCombo.addActionListener(
			new ActionListener()	{
				// Keeps packageName equal to the current selection; showExtractDialog reads only
				// this field.
				public void actionPerformed(ActionEvent e) {
					packageName = packageCombo.getSelectedItem().toString();
				}
            });

        browseButton.addActionListener(new ActionListener()   {
            public void actionPerformed(ActionEvent e)  {

            	// The chooser is built once and reused, so later browses open where the last one
            	// ended.
            	if (fileChooser == null)    {
                	fileChooser = new JFileChooser(baseDir);
                	fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                }

                int status = fileChooser.showDialog(owner, "Select Directory Name");
                if (status == JFileChooser.APPROVE_OPTION)  {
                    String fileName = new String(fileChooser.getSelectedFile().getAbsolutePath());
                    baseDir = fileName;
                    targetDirField.setText(baseDir);
			        // The trailing separator is trimmed from baseDir only; the field keeps the
			        // untrimmed text, and loadItem adds a separator back when it builds each
			        // item's path.
			        if (baseDir.endsWith(File.separator)) {
						baseDir = baseDir.substring(0, baseDir.length() - 1);
					}
                    // Only a preview; loadItem rebuilds targetPath for each item from the field's
                    // value.
                    targetPath = baseDir + extractDir;
                }
            }
        });

	}

    /**
	 * Extract the file identified by the given ReleaseFileDescriptor_d
	 * @param descriptor
	 */
	private void extractReleaseFile(ReleaseFileDescriptor_d descriptor) {
		// Make a FileDescriptor_d from the ReleaseFileDescriptor_d
		String directoryPath = SCMFileMgmt.joinDirectoryElements(descriptor.getVersionDirectories());
		String fullPath = this.targetPath + separator + directoryPath + separator + descriptor.getVersionName();

		FileDescriptor_d fileDescriptor = new FileDescriptor_d(descriptor.getCurrentName(),
				descriptor.getCurrentDirectories(), descriptor.getCurrentGeneric(),
				this.project, descriptor.getVersionVersion(), FileDescriptor_d.FILE_TYPE_UNKNOWN);

		CurrentFile_d fileData;

		try {
			// Checked before any server call or write; a path that resolves outside baseDir, for
			// example through ".." parts, becomes an IOException and is counted as a failed file.
			if (!isInsideBaseDir(fullPath)) {
				throw new IOException("Target path is outside the base directory: " + fullPath);
			}

			// Asks for the source of the exact version given in the release descriptor.
			fileData = this.projectInterface.getVersionSource(fileDescriptor,
					fileDescriptor.cVers);

			File targetFile = new File(fullPath);
			SCMFileMgmt.mkdirs(new File(targetFile
					.getParent()));

			// Content arrives one of three ways: a reservation fetched through the proxy, a
			// reservation fetched through the direct reservation manager, or inline data written
			// here.
			if (fileData.cReservation != null) {
				if (this.useProxy) {
					// The returned version is copied into the descriptor before the proxy request
					// is made.
					fileData.cFileDesc.cVers = fileData.cVersion;
					proxyManager.getFile(fileData.cFileDesc,
							fileData.cReservation, fullPath, false);
				} else {

					FileDescriptor_d fd = fileData.cFileDesc;
					reservationManager.retrieveFileAndStore(
							fileData.cReservation, fullPath, fd.cFileType,
							fd.cCharSet, fd.cConvertEOLs, false);

				}
			} else {

				SCMFileMgmt.writeFile(fullPath, fileData.cData,
						fileData.cFileDesc.cFileType, false);
			}
		}
		catch (Exception err) {
			// An exception was thrown trying to extract the file.
			synchronized (this.progressDialog) {
				this.failedCount++;
				progressDialog.appendMessage("Failed to extract: " + fullPath);
				progressDialog.appendMessage("\t" + err.getMessage());
				// Only an InterruptedException whose message is "Connection failed" halts the
				// whole run; any other error fails just this file.
				if ((err instanceof InterruptedException)
						&& (err.getMessage().equalsIgnoreCase("Connection failed"))) {
					this.halted = true;
				}
			}
			// Keyed by target path, so a second failure for the same path overwrites the first
			// message.
			synchronized (this.failures) {
				failures.put(fullPath, err.getMessage());
			}
			return;
		}

		// Progress and the success counter are updated under the same lock as the failure path.
		synchronized (this.progressDialog) {
			progressDialog.appendMessage("Successfully extracted: " + fullPath + " " + descriptor.getVersionVersion());
			progressDialog.advanceProgress(this.itemIndex, this.itemCount);

			this.extractedInItem++;
		}
	}

    /**
     * Called by extractRelease and extractPhase once fileQueue is filled. The BOM is built from
     * the full queue before any worker starts removing entries. It then starts threadCount
     * ReleaseWorker threads and waits for all of them, so it returns only when the queue is empty
     * or the run is halted.
     */
    public void runWorkers()    {
		if (this.bomCheckBox.isSelected()) {
	    	this.bomGenerator.createBOM(this.fileQueue, this.project, this.generic, this.component, this.extractDir, this.itemType);
        }
        mainDisplay.clearStatusMessage();
        // The total is the queue size before any worker has taken a file.
        progressDialog.setFileTotal(this.fileQueue.size());

        this.threads = new Vector();
        for (int i = 0; i < this.threadCount; i++) {
            ReleaseWorker releaseWorker = new ReleaseWorker();
            Thread thread = new Thread(releaseWorker);
            this.threads.add(thread);
            thread.start();
        }

        // Joining every thread makes the item's counters final before showExtractDialog adds them
        // up; an interrupted join is ignored.
        for (Iterator it = this.threads.iterator(); it.hasNext();)   {
        	try	{
				((Thread)it.next()).join();
			} catch (Exception e) {
				// Intentionally left empty.
			}
        }
    }

	/**
	 * Opens the progress dialog with a stop button wired to this frame, then gets the reservation
	 * manager and, when preferences ask for it, the proxy manager. Both are kept in fields that
	 * extractReleaseFile uses.
	 */
	private void initConnections()	{
		this.progressDialog = new ProgressDialog("Extract Package Results");
		this.progressDialog.addStopButton("Stop package extract", owner);
		this.progressDialog.setProgressValue(0);
		this.progressDialog.setFileTotal(0);
		this.progressDialog.buildDisplay();
		this.progressDialog.showDisplay();

		Scmd_int server = (Scmd_int)ScmCompManager.locate(ScmCompManager.keyServer);
		try	{
			reservationManager = ScmClientReservationManager.getInstance(server);
		}
		catch (ServerConnectionException excp)	{
			mainDisplay.clearStatusMessage();
			ScmDialog.showError(mainDisplay, "Failed to connect to server.", excp);
			// On a connection failure the progress dialog is closed and the method returns without
			// telling its caller.
			this.progressDialog.finish();
			return;
		}

		this.prefs = (Pref_d)ScmCompManager.locate(ScmCompManager.keyPreferences);

		// useProxy is only ever set true here; extractDirectory sets it again from the preferences
		// for its own item.
		if (this.prefs.cUseProxy)	{
			useProxy = true;
			try	{
				// The port is kept as a string in preferences; a non-numeric value throws here and
				// is reported as a proxy connection failure.
				int proxyPort = Integer.valueOf(this.prefs.cProxyPort).intValue();
				proxyManager			= ClientToProxyManager.getInstance(this.prefs.cProxyHost, proxyPort);
			}
			catch (Exception excp)	{
				mainDisplay.clearStatusMessage();
				ScmDialog.showError(mainDisplay, "Failed to connect to proxy.", excp);
				this.progressDialog.finish();
				return;
			}
		}
	}

    /**
     * After a manual or connection halt only the halt message is shown. Otherwise it lists every
     * collected failure, then the run totals.
     */
    private void reportSummary()   {
        progressDialog.stopProgress();
        if (this.halted) {
			progressDialog.appendMessage("** Release extract halted manually **");
        }
        else    {
        	if (this.failureCount > 0)  {
	            progressDialog.appendMessage("\n--------------- Failure Summary ---------------");
	            String     key = null;
	            // Lists the failures field, which holds entries from every item of the run.
	            for (Iterator i = failures.keySet().iterator(); i.hasNext();)   {
	                key = (String) i.next();
	                progressDialog.appendMessage("File: " + key + ": " + failures.get(key));
	            }
	        }

	        progressDialog.appendMessage("\n ");
	        progressDialog.appendMessage("*** Extract of package completed ***");
	        String result = "  " + Integer.toString(extractedCount)  + " files extracted successfully. \n " +
	                        "  " + Integer.toString(failureCount) + " files failed to extract. \n ";

	        progressDialog.appendMessage(result);
        }
    }

    /**
     * Repeatedly takes a descriptor from the shared fileQueue through takeNextFile and extracts
     * it; the thread ends when takeNextFile returns null.
     */
    private class ReleaseWorker implements Runnable {

        public ReleaseWorker() {
        }

        public void run() {
        	ReleaseFileDescriptor_d descriptor = null;
        	while ((descriptor = takeNextFile()) != null) {
        		extractReleaseFile(descriptor);
        	}
        }
    }

	/**
	 * Fetches the directory tree under the item's component and flattens it. For each directory it
	 * creates the local folder and appends that directory's files to a Vector that DirectoryWorker
	 * threads are already draining. Once the scan is done it sets directoryScanDone, waits for the
	 * workers and derives the item's counts from their failure totals.
	 */
	private	void	extractDirectory	()	{
		this.progressDialog.startItemProgress(0 , this.itemIndex , this.itemCount);
		boolean isRecursive = true;	// we'll always expand recursively
		this.extractedInItem = 0;
		this.failedCount = 0;
		int				totalFileCount = 0;

		this.directoryScanDone = false;

		Vector				directoryTree	= null;
		Vector				files			= null;
		Vector				components		= null;
		Vector				dirs			= new Vector();

		try	{
			// "." stands for the generic's root, asked for with an empty element list; any other
			// component is split into path elements.
			if (this.component.equals(".")) {
				components = new Vector ();
				directoryTree = this.projectInterface.getDirectoryTree(this.generic, components, isRecursive);
			}
			else {
				components = SCMFileMgmt.getDirectoryElements(this.component);
				directoryTree = this.projectInterface.getDirectoryTree(this.generic, components, isRecursive);
			}
		}
        catch (Exception e) {
            ScmDialog.showError(this.mainDisplay, "Failed to retrieve directory structure from the server for " +
            	this.component + ".", e);
            return;
        }

        progressDialog.setFileTotal(totalFileCount);

		// A trailing separator is removed because every path built below adds its own separator
		// after targetPath.
		if (this.targetPath.endsWith(File.separator)) {
			this.targetPath = this.targetPath.substring(0, this.targetPath.length() - 1);
		}

		// This local reservation manager is handed to each DirectoryWorker rather than stored in
		// the field.
		Scmd_int server = (Scmd_int)ScmCompManager.locate(ScmCompManager.keyServer);
		ScmClientReservationManager reservationMgr = null;
		try	{
			reservationMgr	= ScmClientReservationManager.getInstance(server);
		}
		catch	(ServerConnectionException excp)	{
			ScmDialog.showError(this.mainDisplay, "Failed to connect to server.", excp);
			return;
		}

		this.prefs = (Pref_d)ScmCompManager.locate(ScmCompManager.keyPreferences);
		// Reset before reading preferences, so this item uses the proxy only if the current
		// preferences enable it.
		this.useProxy = false;

		if (this.prefs.cUseProxy)	{
			this.useProxy = true;
			try	{
				int proxyPort = Integer.valueOf(this.prefs.cProxyPort).intValue();
				this.proxyManager			= ClientToProxyManager.getInstance(this.prefs.cProxyHost, proxyPort);
			}
			catch (Exception excp)	{
				mainDisplay.clearStatusMessage();
				ScmDialog.showError(mainDisplay, "Failed to connect to proxy.", excp);
				return;
			}
		}

		// This local map collects each worker's failure count keyed by the worker object; it is
		// separate from the failures field, which holds per-path messages.
		HashMap failures = new HashMap();
		Vector workers = new Vector();
		Vector filesToExtract = new Vector();
		Vector allFiles = new Vector();
		// Workers start before anything is queued and sleep one second at a time until files
		// appear or the scan is marked done.
		for (int i = 0; i < this.threadCount; i++) {
			DirectoryWorker worker = new DirectoryWorker(filesToExtract, this.progressDialog, failures, reservationMgr);
			Thread thread = new Thread(worker);
			workers.add(thread);
			thread.start();
		}

		Directory_d		curDir			= null;

		for (int i = 0 ; i < directoryTree.size() ; i++)	{
			// Flattens every returned tree depth-first, each directory before its subdirectories.
			collectDirectories((DirectoryTree_d)directoryTree.elementAt(i), dirs);
		}

		Vector dirElements = null;
		String	releaseFDIR = this.targetPath;

		for (int i = 0 ; i < dirs.size() ; i++)	{
			curDir = (Directory_d)dirs.get(i);
			dirElements = SCMFileMgmt.getDirectoryElements(curDir.cFullPath);

			try	{
				files = this.projectInterface.getFilesForDirectory(dirElements, this.generic, false);
			}
            catch (Exception e) {
                ScmDialog.showError(this.mainDisplay, "Failed to retrieve file information.", e);
                return;
            }

			// Rebuilt for each directory. Example: targetPath "/work/app" and elements ["src",
			// "util"] give "/work/app/src/util".
			releaseFDIR = this.targetPath;
			for (int j = 0 ; j < dirElements.size() ; j++)	{
				releaseFDIR += File.separator + (String)dirElements.get(j);
			}

			File dirFile = new File(releaseFDIR);
			// A missing directory is created and reported only when it lies inside baseDir.
			if (!dirFile.exists() && isInsideBaseDir(releaseFDIR))	{
				SCMFileMgmt.mkdirs(dirFile);
				synchronized (this.progressDialog) {
                    progressDialog.appendMessage("Created directory: " + dirFile.getAbsolutePath());
				}
			}

			// allFiles keeps every descriptor for the BOM, while filesToExtract is consumed by the
			// workers as it grows.
			allFiles.addAll(files);
			filesToExtract.addAll(files);
			totalFileCount += files.size();
            this.progressDialog.setFileTotal(totalFileCount);
            // A halt stops the scan after the current directory; workers then stop on the same
            // flag.
            if (this.halted) {
            	break;
            }
		}

		// fileQueue becomes a copy of all scanned files so the BOM generator can read the item's
		// file list.
		this.fileQueue = new LinkedList(allFiles);

		if (this.bomCheckBox.isSelected()) {
	    	this.bomGenerator.createBOM(this.fileQueue, this.project, this.generic, this.component, this.extractDir, this.itemType);
        }
		// Starts from the number of files queued and is lowered below by each worker's failures.
		// Example: 10 files and worker failure counts 1 and 2 give extractedInItem 7 and
		// failedCount 3.
		this.extractedInItem = totalFileCount;
		// From here an empty queue means a worker can exit instead of sleeping.
		this.directoryScanDone = true;
		for (Iterator j = workers.iterator(); j.hasNext();)   {
			try	{
				((Thread)j.next()).join();
			} catch (Exception e) {
				// Intentionally left empty.
			}
		}
		for (Iterator j = failures.values().iterator(); j.hasNext();)   {
			Integer currentFailures = (Integer)j.next();
			this.failedCount += currentFailures.intValue();
			this.extractedInItem -= currentFailures.intValue();
		}
	}

	/**
	 * Loads the file descriptors of the release named by component, then extracts them through
	 * runWorkers. If the list cannot be fetched the item ends with both counters at zero.
	 */
	private void extractRelease()	{
		this.progressDialog.startItemProgress(0 , this.itemIndex , this.itemCount);
		this.extractedInItem = 0;
		this.failedCount = 0;

                mainDisplay.showStatusMessage("Extracting release information...");
                try {
					this.fileQueue = new LinkedList(this.genericInterface.getReleaseFds(this.component, true));
                }
                catch (Exception e) {
                	mainDisplay.clearStatusMessage();
                    ScmDialog.showError(mainDisplay, "Failed to retrieve file information.", e);
                    return;
                }
                runWorkers();
	}

	/**
	 * Checks the phase name against the project's lifecycle phases and gathers the change requests
	 * that qualify for that phase. Qualified CRs that depend on pending ones are removed, and
	 * runWorkers then extracts the files of the remaining CRs.
	 */
	private void extractPhase()	{
		this.progressDialog.startItemProgress(0 , this.itemIndex , this.itemCount);
		this.extractedInItem = 0;
		this.failedCount = 0;

        Vector 	phases = new Vector();

		// If the phase list cannot be fetched, only a message is printed and extraction goes on
		// without the check.
		try	{
			phases = projectInterface.getLifeCyclePhases();
			if (!phases.contains(this.component))	{
				ScmDialog.showError(this.owner, "Invalid phase <" + this.component + "> specified.");
				return;
			}
		}
        catch (Exception e) {
            System.err.println("Unable to locate project lifecycle phases.");
        }

		try	{
			this.qualifiedCRs = new HashMap();
			this.pendingCRs = new HashMap();
			String phaseName = this.component;
			InterimRelease_d interimRelease = this.genericInterface.retrieveCRsForInterimRelease(phaseName);

			ChangeRequest_d currentCR = null;

			// Qualified CRs are keyed by their CR number string, the same key predecessor lists
			// use.
			for (int i = 0; i < interimRelease.cQueryQualified.size(); i++) {
				currentCR = (ChangeRequest_d) interimRelease.cQueryQualified.get(i);
				this.qualifiedCRs.put(currentCR.m_StringCRNo, currentCR);
			} // for

			// The CRs in cQualifyWithDeps become pending, and qualified CRs whose predecessors are
			// pending drop out of qualifiedCRs.
			resolveCRDependencies(interimRelease.cQualifyWithDeps);
			Vector crIds = new Vector();
			String key = null;
			// Only CR numbers still in qualifiedCRs after dependency resolution decide which files
			// are extracted.
			for (Iterator i = this.qualifiedCRs.keySet().iterator(); i.hasNext();) {
				key = (String) i.next();
				crIds.add(key);
			}

			try	{
				this.fileQueue = new LinkedList(this.genericInterface.getInterimReleaseFDs(crIds, true));
			}
            catch (Exception e) {
            	mainDisplay.clearStatusMessage();
                ScmDialog.showError(mainDisplay, "Failed to retrieve file information.", e);
                return;
            }
		} // try
        catch (Exception exc) {
            System.err.println("Unable to locate interim release information: " + exc.getMessage());
            return;
        } // catch

		runWorkers();
	}

	// Moves qualified CRs that depend on a pending, unqualified CR into the pending set
	private void resolveCRDependencies( Vector crs )
	throws Exception {

		// Always true, so each condition that tests it comes down to its other part.
		boolean				enforceCRDependencies = true;
		Vector				crPredecessors 	= null;
		String				currentPredecessor = null;
		String 				genericInstance = this.generic;
		String 				projectInstance = this.project;
		String				currentCRNo		= null;

		ChangeRequest_d		crObj 			= null;

		// The cache is rebuilt on each call, so each CR's predecessors are fetched from the server
		// at most once per call.
		this.predecessorCache = new HashMap();

		for  (int i = 0; i < crs.size(); i++) {
			crObj = (ChangeRequest_d)crs.get(i);

			if ((crPredecessors = (Vector)this.predecessorCache.get(crObj.m_StringCRNo)) == null) {
				crPredecessors = (Vector)this.crInterface.getCRPredecessors(
					projectInstance, crObj.m_CRNum, genericInstance);
				this.predecessorCache.put(crObj.m_StringCRNo, crPredecessors);
			}
			if ((this.pendingCRs.get(crObj.m_StringCRNo) == null) &&
				(enforceCRDependencies)) {
				this.pendingCRs.put(crObj.m_StringCRNo, crObj);
			}
		}

		Iterator it = (this.qualifiedCRs.keySet()).iterator();
		while (it.hasNext()) {
			crObj = (ChangeRequest_d)this.qualifiedCRs.get(it.next());
			if ((crPredecessors = (Vector)this.predecessorCache.get(crObj.m_StringCRNo)) == null) {
				crPredecessors = (Vector) this.crInterface.getCRPredecessors(
					projectInstance, crObj.m_CRNum, genericInstance);
				this.predecessorCache.put(crObj.m_StringCRNo, crPredecessors);
			}
		} // while( qualifiedCR iterator )

		// Repeats until a pass moves nothing. Example: A qualified with pending predecessor B
		// moves in pass 1. C, whose predecessor is A, passes in pass 1 because removals apply only
		// after the pass, and moves in pass 2; pass 3 changes nothing and ends the loop.
		boolean quit = false;
		Vector removals = new Vector();
		do {
			quit = true;
			for (Iterator i = this.qualifiedCRs.keySet().iterator(); i.hasNext();) {
				currentCRNo = (String) i.next();
				crObj = (ChangeRequest_d) this.qualifiedCRs.get(currentCRNo);
				crPredecessors = (Vector) this.predecessorCache.get(currentCRNo);
				for (int k = 0; k < crPredecessors.size(); k++) {
					currentPredecessor = (String) crPredecessors.get(k);

					// A predecessor known to neither map does not block the CR.
					if ((this.qualifiedCRs.get(currentPredecessor) == null)
							&& (this.pendingCRs.get(currentPredecessor) == null)) {
						continue;
					}
					// A predecessor that is pending and not qualified makes the CR pending; one
					// such predecessor is enough, so the scan of its list stops.
					if ((this.qualifiedCRs.get(currentPredecessor) == null)
							&& (enforceCRDependencies)) {
						this.pendingCRs.put(crObj.m_StringCRNo, crObj);
						removals.add(currentCRNo);
						quit = false;
						break;
					}
				} // for( predecessor check )
			} // for( qualifiedCR iterator
			// Removal happens after the key-set iteration, since removing from the HashMap while
			// iterating its key set would throw ConcurrentModificationException.
			for (int l = 0; l < removals.size(); l++) {
				this.qualifiedCRs.remove(removals.get(l));
			}
		} while (quit == false);
	} // resolveCRDependencies()

    /**
     * Compares canonical forms, which resolve "." and ".." parts. Example: base "/work" and path
     * "/work/../etc/x" resolve to "/etc/x", which lacks the prefix "/work/", so the result is
     * false. The appended separator keeps "/work2" from matching base "/work". An IOException
     * counts as outside.
     */
    private boolean isInsideBaseDir(String path) {
    	try {
    		String base = new File(this.baseDir).getCanonicalPath();
    		String target = new File(path).getCanonicalPath();
    		String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
    		return target.equals(base) || target.startsWith(basePrefix);
    	}
    	catch (IOException e) {
    		return false;
    	}
    }

    /**
     * Synchronized on the frame so each descriptor goes to exactly one ReleaseWorker. Once the
     * queue is empty or a halt is seen, fileQueue is set to null, so every later call returns null
     * and each worker loop ends.
     */
    private synchronized ReleaseFileDescriptor_d takeNextFile() {
		ReleaseFileDescriptor_d fd = null;
        if (this.fileQueue == null || this.fileQueue.size() <= 0 ) {
            this.fileQueue = null;
        }
        else if (this.halted) {
			this.fileQueue = null;
        }
        else {
            fd = (ReleaseFileDescriptor_d)this.fileQueue.remove(0);
        }
        return fd;
    }

    /**
     * Appends this directory, then recurses into each subdirectory, giving a pre-order list with
     * parents ahead of their children.
     */
    private void collectDirectories(DirectoryTree_d directoryTree, Vector dirs)	{
		dirs.add(directoryTree.cThisDir);

		for (int i = 0 ; i < directoryTree.cSubDirs.size() ; i++)	{
			collectDirectories((DirectoryTree_d)directoryTree.cSubDirs.get(i), dirs);
		}
	}

    /**
     * Polls the shared Vector fed by extractDirectory, extracting files until the scan is done and
     * the queue is empty or the run is halted. It counts its own failures and reports the total
     * into the shared map, keyed by itself, when it ends.
     */
    private class DirectoryWorker implements Runnable {

        private Vector queue = null;
        private ProgressDialog results = null;
        private HashMap resultsMap = null;
		private int failedCount = 0;
		private ScmClientReservationManager reservations = null;

        public DirectoryWorker(Vector queue, ProgressDialog results,
				HashMap failures,
				ScmClientReservationManager reservationMgr) {
        	this.queue = queue;
        	this.results = results;
        	this.resultsMap = failures;
        	this.reservations = reservationMgr;
        }

        public void run() {
        	FileDescriptor_d fileDescriptor = null;
        	// Exits when halted, or when the queue is empty after the scan finished; an empty
        	// queue during the scan means sleep one second and check again.
        	while (!halted) {
        		// Locking the queue makes the size check and removal one step, so two workers
        		// never take the same descriptor.
        		synchronized(this.queue) {
					if (this.queue.size() == 0 && directoryScanDone)
						break;
					else if ( this.queue.size() > 0 ) {
						fileDescriptor = (FileDescriptor_d)this.queue.remove(0);
					} else {
						fileDescriptor = null;
					}
        		}
        		if (fileDescriptor != null) {
        			extractFile(fileDescriptor);
        		} else {
        			try {
        				Thread.sleep(1000l);
        			} catch (Exception e) {
        				//	Intentionally left empty.
        			}
        		}
        	}
        	// The failure count is recorded even when the loop ended on a halt; extractDirectory
        	// reads it after joining.
        	synchronized(this.resultsMap) {
        		this.resultsMap.put(this, new Integer(this.failedCount));
        	}
        }

        /**
         * Builds the target path from the file's current directories and name and fetches its
         * current source. Delivery follows the same three routes as extractReleaseFile.
         */
        public void extractFile(FileDescriptor_d fileDescriptor) {
        	String separator = File.separator;

        	String file_directory = SCMFileMgmt.joinDirectoryElements(fileDescriptor.cDirs);
            String full_name = targetPath + separator + file_directory + separator + fileDescriptor.cFile;

            CurrentFile_d 		getSourceResponse;

			try	{
				// Same containment check as for release files, done before any server call or
				// write.
				if (!isInsideBaseDir(full_name)) {
					throw new IOException("Target path is outside the base directory: " + full_name);
				}

				getSourceResponse = projectInterface.getSource(fileDescriptor, file_directory);

				File targetFile = null;
			    targetFile = new File (full_name);
			    SCMFileMgmt.mkdirs(new File(targetFile.getParent()));

			    if (getSourceResponse.cReservation != null)	{
					if (useProxy) {
						getSourceResponse.cFileDesc.cVers = getSourceResponse.cVersion;
			            proxyManager.getFile(getSourceResponse.cFileDesc, getSourceResponse.cReservation, full_name, false);
					} else {

						FileDescriptor_d fd = getSourceResponse.cFileDesc;
			        	reservations.retrieveFileAndStore(getSourceResponse.cReservation, full_name, fd.cFileType, fd.cCharSet, fd.cConvertEOLs, false);

					}
			    } else {

			        SCMFileMgmt.writeFile(full_name, getSourceResponse.cData,
			        		getSourceResponse.cFileDesc.cFileType, false);
			    }
			}
	        catch (Exception err) {
	        	// The progress dialog is shared by all DirectoryWorker threads, so its messages
	        	// are written under its lock.
	        	synchronized (this.results) {
					this.results.appendMessage("Failed to extract: " + full_name);
					this.results.appendMessage("\t" + err.getMessage());
	            	if ((err instanceof InterruptedException) && (err.getMessage().equalsIgnoreCase("Connection failed"))) {
						halted = true;
	            	}
	        	}
	        	// This is the frame's failures field (per-path messages), not this worker's
	        	// resultsMap.
	        	synchronized (failures) {
	        		failures.put(full_name, err.getMessage());
	        	}
	        	// Only this worker's thread touches its own failedCount, so no lock is needed.
	        	this.failedCount++;
				return;
	        }
			synchronized (this.results) {
				this.results.appendMessage("Successfully extracted: " + full_name);
				this.results.advanceProgress(itemIndex, itemCount);
			}
        }
    }
    
    /**
     * Runs the whole extraction through launch; no arguments are read.
     */
    public static void main (String[] args)    {
    	launch();
    }

}	// end of class
