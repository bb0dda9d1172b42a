package scm.presentation.common;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import scm.exceptions.ServerConnectionException;
import scm.interfaces.Generic_int;
import scm.interfaces.Project_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.UserSignal_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmTreeComponent;
import scm.proxy.ClientToProxyManager;
import scm.transport.CurrentFile_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Pref_d;
import scm.transport.ReleaseFileDescriptor_d;
import scm.transport.Release_d;
import scm.utilities.SCMFileMgmt;
import scm.utilities.SCMReleaseBOMGenerator;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.ScmCompManager;

/**
 * A GUI interface for extracting files from a Release.
 */
public class ReleaseExtractDialog implements UserSignal_int
{

    // A reference to this dialog.
    public ReleaseExtractDialog self = null;

    // The number of threads to run to download files from the server.
    private int threadCount = 4;

    // The panel where all the parts of the dialog are placed.
    private JPanel mainPanel = null;        // The main panel holding everything.

    // The UI components for the top panel: Generic and Release
    private JLabel genericLabel = null;                  // the generic combo label
    private JLabel releaseLabel = null;                  // the release combo label
    private JComboBox genericCombo = null;       // the generic combo box
    private JComboBox releaseCombo = null;       // the release combo box
    private JCheckBox createBomBox = null;       // the Create BOM check box
    private JCheckBox includeBaseBox = null;     // the Include Base check box

    private ScmTreeComponent treeComponent = null;
    private Project_int project = null;

    private GridBagLayout mainLayout = null;
    private GridBagConstraints constraints = null;

    private ScmMainDisplay display = null;  // top level display, used for messages

    private boolean listening = false;      // enables reloading releases when the generic changes

    // Information on the generic and release names
    private HashMap genericsByName = null;  // the Generic objects
    private HashMap failures = null;        // holds data on failed extracts

    // Vectors holding information on Generic components.
    private Vector genericNames = null;

    // Information on the set of files we're extracting
    private Vector workers = null;          // the worker threads
    private LinkedList files = null;        // the list of FileDescriptors to extract
    private String separator = null;        // the File.separator character
    private String rootDir = null;          // the target root download directory
    private String projectName = null;      // the name of the current project
    private int extractedCount = 0;         // number of files successfully extracted
    private int failedCount = 0;            // number of files failed to extract

    // The UI component for reporting thread progress
    private ProgressDialog resultWindow = null;

    // Server connectivity.
    private ScmClientReservationManager reservationManager = null;
    private ClientToProxyManager proxyManager = null;
    private Pref_d prefs = null;                    // user preferences
    private boolean useProxy = false;               // flags whether to use proxy

    private Generic_int generic = null;
    private ScmMainProjBar projBar = null;

    private boolean halted = false;         // flag to halt the operation


    /**
     * Choose this method to display the dialog.
     */
    public static void showDialog()
    {
        new ReleaseExtractDialog();
        return;
    }


    /**
     * Build a dialog to choose a Release to extract.
     */
    public ReleaseExtractDialog()
    {
        self = this;
        buildUi();          // build the UI
        initFailures();
        // runExtractDialog returns false only when loadGenerics fails; that method has already
        // shown its own error, so this adds a general message on top.
        if( !runExtractDialog() )
            ScmDialog.showError(null,  "Failed to load Release Extract information.", null);
    }


    /**
     * Initialize the HashMap for holding file extracts that failed.
     */
    private void initFailures()
    {
        failures = new HashMap();
    }


    /**
     * Post the dialog and handle the results.
     */
    private boolean runExtractDialog()
    {
        // Build the list of button names
        Object options[] = { "Extract files", "Cancel" };

        // Reset the counters
        extractedCount = 0;
        failedCount = 0;

        // Get the Generic and Release data.
        if( !loadGenerics() )
            return false;

        // Update the generic combo box.
        if( genericCombo.getItemCount() != 0 )
            genericCombo.removeAllItems();
        Iterator it = genericsByName.keySet().iterator();
        while( it.hasNext() )
            genericCombo.addItem( (String) it.next() );

        // Set the ComboBoxes first time through
        ScmMainProjBar proj = (ScmMainProjBar) ScmCompManager.locate(ScmCompManager.keyProjectBar);
        // This local shadows the rootDir field and is used only in the dialog title;
        // extractRelease reads the root directory again into the field.
        String rootDir = proj.getCurrentRootDir();
        String lastGen = proj.getLastGeneric();
        // listening is still false, so the action events fired while filling the combo and
        // selecting the last generic are ignored. loadReleases is called once explicitly below
        // instead.
        genericCombo.setSelectedItem(lastGen);

        // start listening for item events in the comboboxes
        listening = true;
        loadReleases();

        // Post the dialog
        while( true )
        {
            JOptionPane op = new JOptionPane(mainPanel, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[0]);
            // createDialog returns a modal dialog, so setVisible below blocks until a button is
            // pressed or the window is closed.
            JDialog dlg = op.createDialog(display, "Extract Files to " + rootDir);
            // Captured by the resize listener so every resize restores the original height. For
            // example, a drag to 300 x 500 comes back as 400 x the original height.
            int dlgHgt = dlg.getHeight();
            // Keep the dialog height fixed and its width at least 400 while resizing
            ComponentAdapter ca = new ComponentAdapter() {
                public void componentResized(ComponentEvent evt) {
                    try {
                        JDialog dlg1 = (JDialog) evt.getComponent();
                        int dlgWdt = dlg1.getWidth();
                        if( dlgWdt < 400 )
                            dlgWdt = 400;
                        dlg1.setSize(dlgWdt, dlgHgt);
                    } catch(Exception e) {}
                }
            };            
            dlg.addComponentListener(ca);
            dlg.setResizable(true);
            dlg.setSize(400, dlgHgt);
            dlg.setVisible(true);
            // The listener is removed because each pass of the loop builds a new dialog with its
            // own listener.
            dlg.removeComponentListener(ca);
            Object ret = null;                      // selected button
            ret = op.getValue();

            // Process the button selection. Anything but the extract button ends the dialog.
            if( ret != null && ret.equals(options[0]) )
            {
                // Extract the release, if a selection was made
                if( releaseCombo.getSelectedItem() != null )
                {
                    // Only one extract runs per dialog; the dialog is not posted again afterwards.
                    extractRelease();
                    listening = false;
                    return true;
                }
                else
                {
                    ScmDialog.showError(display, "Please select a release first.", null);
                }
            }
            else
                break;
        }

        listening = false;
        return true;
    }

    public void stopSignalled()
    {
        // set my flag to halt the extract
        halted = true;
    }

    
    /**
     * Load new releases in the Releases combo box when the Generic
     * has been selected or changed by the user.
     */
    private void loadReleases()
    {
        Vector relList = null;

        // discard resulting events that result from combo box populating
        if( !listening )
            return;

        // get the releases of the selected generic
        generic = (Generic_int) genericsByName.get(genericCombo.getSelectedItem());
        // If the releases cannot be read, the release combo keeps whatever it held before.
        try {
            relList = generic.getReleases();
        } catch( Exception e ) {
            return;
        }

        // remove all the already-existing releases from the combo box
        if( releaseCombo.getItemCount() != 0 )
            releaseCombo.removeAllItems();

        // add each release to the combo box
        for( int i=relList.size()-1; i>=0; i-- )
        {
            Release_d rel = (Release_d) relList.get(i);
            releaseCombo.addItem(rel.cRelease);
        }
    }


    /**
     * Gather the file descriptors for a Release and send the client relevant
     * descriptors to extract it.
     */
    private void extractRelease()
    {
        // Get the Generic object since we'll be using it a lot here
        generic = (Generic_int) genericsByName.get( genericCombo.getSelectedItem() );

        // Load the filenames and directory names
        display.showBusyMessage( "Extracting release information..." );
        try {
            files = new LinkedList( generic.getReleaseFds(
                                        (String) releaseCombo.getSelectedItem(),
                                        includeBaseBox.isSelected()) );
        } catch(Exception e) {
            display.clearBusyMessage();
            ScmDialog.showError(display, "Failed to retrieve file information.", e);
            return;
        }
        projBar = (ScmMainProjBar)ScmCompManager.locate(ScmCompManager.keyProjectBar);
        separator = File.separator;
        rootDir = projBar.getCurrentRootDir();

        // Create the Release BOM if requested
        if( createBomBox.isSelected() )
            SCMReleaseBOMGenerator.createReleaseBOM(files, projBar.getCurrentProject(), (String) genericCombo.getSelectedItem(),
                        (String) releaseCombo.getSelectedItem(), rootDir);

        display.clearBusyMessage();

        // Display the progress bar window
        resultWindow = new ProgressDialog("Extract Release Results");
        // The Stop button calls stopSignalled on this object, which sets halted. Workers finish
        // their current file and then get null from nextFile.
        resultWindow.setStopAction("Stop release extract", this);
        resultWindow.setMinimum(0);
        resultWindow.setMaximum(files.size());
        resultWindow.initDisplay();
        resultWindow.showWindow();

        // Get a connection to the reservation manager
        Scmd_int scmd = (Scmd_int) ScmCompManager.locate(ScmCompManager.keyServer);
        try {
            reservationManager = ScmClientReservationManager.getInstance(scmd);
        } catch(ServerConnectionException e) {
            display.clearBusyMessage();
            ScmDialog.showError(display, "Failed to connect to server.", e);
            // The progress window is already open at this point, so each early return must finish
            // it.
            resultWindow.finish();
            return;
        }

        // if the user wants to use a proxy, get a connection to it.
        prefs = (Pref_d) ScmCompManager.locate(ScmCompManager.keyPreferences);
        if( prefs.cUseProxy ) {
            useProxy = true;
            try {
                // A non-numeric proxy port throws here and is reported as a proxy connection
                // failure.
                int port = Integer.valueOf(prefs.cProxyPort).intValue();
                proxyManager = ClientToProxyManager.getInstance(prefs.cProxyHost,port);
            } catch(Exception e) {
                display.clearBusyMessage();
                ScmDialog.showError(display, "Failed to connect to proxy.", e);
                resultWindow.finish();
                return;
            }
        }

        // Start the threads
        workers = new Vector();
        for( int i=0; i<threadCount; i++ )
        {
            ExtractWorker worker = new ExtractWorker();
            Thread t = new Thread(worker);
            workers.add(t);
            t.start();
        }

        // Wait for the threads to finish
        Iterator it = workers.iterator();
        while( it.hasNext() )
        {
            try {
                Thread t = (Thread) it.next();
                t.join();
            } catch(Exception e) {}
        }
        resultWindow.disableStop();

        // Print summary messages
        if( halted )
            resultWindow.appendMessage( "** Release extract halted manually **" );
        else if( failedCount > 0 )
        {
            resultWindow.appendMessage("*** Extract of release fails. Failed to retrieve " + failedCount + " files. ***");
            resultWindow.appendMessage( "\n--------------- Failure Summary ---------------" );
            Iterator fit = null;
            // Keys are full target file names and values are the exception messages. HashMap gives
            // no particular order.
            fit = failures.keySet().iterator();
            while( fit.hasNext() )
            {
                String k = (String) fit.next();
                resultWindow.appendMessage( "File: " + k + ": " + failures.get(k) );
            }
        }
        else
            resultWindow.appendMessage( "*** Extract of release completes successfully (" + extractedCount + " files) ***" );

        // Finish the progress window
        resultWindow.finish();

        // update the tree to show that the releases are downloaded
        ScmTreeComponent treeComponent = (ScmTreeComponent) ScmCompManager.locate(ScmCompManager.keyTree);
        treeComponent.examineExpandedNodes();
    }


    /**
     * Build the GUI for the extraction dialog. The generics are loaded first.
     * the dialog consists of two rows of panels:
     * Row 1: Generic and Release
     * Row 2: The Create BOM and Include Base options
     */
    private void buildUi()
    {
        // First, check to see if we're able to access the server
        if( !loadGenerics() )
            return;

        // The main panel and the UI components
        mainPanel = new JPanel();
        JPanel genericPanel = new JPanel();
        JPanel optionsPanel = new JPanel();
        mainLayout = new GridBagLayout();
        constraints = new GridBagConstraints();

        // Layouts and constraints for the two panels
        GridBagLayout genLayout = new GridBagLayout();
        GridBagConstraints genCons = new GridBagConstraints();
        GridBagLayout optLayout = new GridBagLayout();
        GridBagConstraints optCons = new GridBagConstraints();

        // assign the panel layouts
        mainPanel.setLayout(mainLayout);
        genericPanel.setLayout(genLayout);
        optionsPanel.setLayout(optLayout);

        // define the general constraints
        constraints.insets = new Insets(1,1,1,1);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 100;
        constraints.weighty = 100;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = GridBagConstraints.RELATIVE;
        mainLayout.setConstraints(genericPanel, constraints);
        mainPanel.add(genericPanel);

        // Define the next row: options
        constraints.gridy = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = GridBagConstraints.REMAINDER;
        mainLayout.setConstraints(optionsPanel, constraints);
        mainPanel.add(optionsPanel);

        // Define the Generic/Release row.
        genCons.insets = new Insets(1,1,1,1);
        genCons.fill = GridBagConstraints.BOTH;
        genCons.anchor = GridBagConstraints.WEST;
        genCons.weightx = 0;
        genCons.weighty = 0;
        genCons.gridx = 0;
        genCons.gridy = 0;
        genCons.gridwidth = 1;
        genCons.gridheight = GridBagConstraints.RELATIVE;

        // Define the Generic label
        genericLabel = new JLabel("Generic:");
        genLayout.setConstraints(genericLabel, genCons);
        genericPanel.add(genericLabel);

        // Define the Generic combo.
        genCons.weightx = 50;
        genCons.weighty = 0;
        genCons.gridx = 1;
        genCons.gridy = 0;
        genCons.gridwidth = 1;
        genericCombo = new JComboBox();
        genLayout.setConstraints(genericCombo, genCons);
        genericPanel.add(genericCombo);

        // Add an invisible strut to separate the generic and release controls
        genCons.weightx = 0;
        genCons.weighty = 0;
        genCons.gridx = 2;
        genCons.gridy = 0;
        genCons.gridwidth = 1;
        Component strut = Box.createHorizontalStrut(10);
        genLayout.setConstraints(strut, genCons);
        genericPanel.add(strut);

        // Define the Release label
        genCons.weightx = 0;
        genCons.weighty = 0;
        genCons.gridx = 3;
        genCons.gridy = 0;
        genCons.gridwidth = GridBagConstraints.RELATIVE;
        releaseLabel = new JLabel("Release:");
        genLayout.setConstraints(releaseLabel, genCons);
        genericPanel.add(releaseLabel);

        // Define the Release combo.
        genCons.weightx = 50;
        genCons.weighty = 0;
        genCons.gridx = 4;
        genCons.gridy = 0;
        genCons.gridwidth = GridBagConstraints.REMAINDER;
        releaseCombo = new JComboBox();
        genLayout.setConstraints(releaseCombo, genCons);
        genericPanel.add(releaseCombo);


        // Define the options panel glue.
        optCons.insets = new Insets(1,1,1,1);
        optCons.fill = GridBagConstraints.BOTH;
        optCons.anchor = GridBagConstraints.WEST;
        optCons.weightx = 45;
        optCons.weighty = 0;
        optCons.gridx = 0;
        optCons.gridy = 1;
        optCons.gridheight = GridBagConstraints.REMAINDER;
        optCons.gridwidth = 1;
        Component pushR = Box.createHorizontalGlue();
        optLayout.setConstraints(pushR, optCons);
        optionsPanel.add(pushR);

        // Define the Create BOM check box. Default it as selected.
        optCons.weightx = 10;
        optCons.weighty = 0;
        optCons.gridx = 1;
        optCons.gridy = 1;
        optCons.gridwidth = GridBagConstraints.RELATIVE;
        createBomBox = new JCheckBox("Create BOM");
        createBomBox.setSelected(true);
        optLayout.setConstraints(createBomBox, optCons);
        optionsPanel.add(createBomBox);

        // Define the Include Base check box. Default it as selected.
        optCons.weightx = 10;
        optCons.weighty = 0;
        optCons.gridx = 3;
        optCons.gridy = 1;
        optCons.gridwidth = GridBagConstraints.RELATIVE;
        includeBaseBox = new JCheckBox("Include Base");
        includeBaseBox.setToolTipText("<html>Include all the releases on which this one is based.<br>" +
                                      "If not, only the CRs specifically in this release will be extracted.");
        includeBaseBox.setSelected(true);
        optLayout.setConstraints(includeBaseBox, optCons);
        optionsPanel.add(includeBaseBox);

        // Define the options panel glue.
        optCons.weightx = 45;
        optCons.weighty = 0;
        optCons.gridx = 2;
        optCons.gridy = 1;
        optCons.gridwidth = GridBagConstraints.REMAINDER;
        pushR = Box.createHorizontalGlue();
        optLayout.setConstraints(pushR, optCons);
        optionsPanel.add(pushR);

        // Catch the Generic combo box selection event so we can update the Release combo box
        genericCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadReleases();
            }
        } );
    }


    /**
     * Load the generic names and generic objects into the class.
     * These are used to populate the appropriate combo boxes.
     */
    public boolean loadGenerics()
    {
        // obtain access to the tree objects
        treeComponent = (ScmTreeComponent) ScmCompManager.locate(ScmCompManager.keyTree);
        display = (ScmMainDisplay) ScmCompManager.locate(ScmCompManager.keyMainDisplay);
        project = treeComponent.getCurrentProject();

        // Load the Generic information
        try {
            genericNames = project.getGenerics();
            projectName = project.getName();
        } catch(Exception e) {
            ScmDialog.showError(display, "Failed to locate Generic names.", e);
            return false;
        }

        // Create the generic map, or clear it if it already exists
        if( genericsByName == null )
            genericsByName = new HashMap();
        else
            genericsByName.clear();

        for( int i=0; i<genericNames.size(); i++ )
        {
            if( !genericsByName.containsKey(genericNames.get(i)) )
            {
                try {
                    String gen = (String) genericNames.get(i);
                    genericsByName.put( gen, project.getGeneric(gen) );
                } catch(Exception e) {
                    ScmDialog.showError(display, "Failed to locate Generic.", e);
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Extract a single file to the current root directory.
     */
    private void extractFile(ReleaseFileDescriptor_d fd)
    {
        CurrentFile_d tmpFile = null;           // the retrieved file content
        FileDescriptor_d tmpFd = null;          // temp variable to avoid lengthy var names
        String fullFileName = null;             // the details...
        String relPath = null;                  //   ...of the file name
        File file = null;                       // the new file to write to disk

        // Build the full file name
        relPath = SCMFileMgmt.joinDirectoryElements( fd.getVersionDirectories() );
        // For example, rootDir "/w", relPath "src/a" and version name "X.java" give
        // "/w/src/a/X.java". The file is written under the version's name and directories.
        fullFileName = rootDir + separator + relPath + separator + fd.getVersionName();

        // Get the FileDescriptor for the item to be retrieved, all other fields are irrelevant here.
        tmpFd = new FileDescriptor_d( fd.getCurrentName(), fd.getCurrentDirectories(),
                    fd.getCurrentGeneric(), projectName, fd.getVersionVersion(), FileDescriptor_d.FILE_TYPE_UNKNOWN );

        // Retrieve the file
        try {
            tmpFile = project.getVersionSource( tmpFd, tmpFd.cVers );

            // Create the file object
            file = new File(fullFileName);
            // A path that resolves outside rootDir, for example through ".." elements, is treated
            // as a failed extract and nothing is written.
            if( !isUnderRootDir(file) )
                throw new IOException("File path is outside the root directory: " + fullFileName);
            SCMFileMgmt.mkdirs( new File(file.getParent()) );

            // Write the file
            if( tmpFile.cReservation != null )
            {
                // The proxy path gets the returned version through the descriptor itself. The
                // direct path passes the file type, character set and EOL settings as separate
                // arguments.
                if( useProxy )
                {
                    tmpFile.cFileDesc.cVers = tmpFile.cVersion;
                    proxyManager.getFile(tmpFile.cFileDesc,tmpFile.cReservation,fullFileName,false);
                }
                else
                {
                    FileDescriptor_d fdesc = tmpFile.cFileDesc;
                    reservationManager.retrieveFileAndStore(tmpFile.cReservation, fullFileName,
                            fdesc.cFileType,   fdesc.cCharSet,         fdesc.cConvertEOLs,
                            false
                            );
                }
            }
            else        // the file content came back with the source
            {
                SCMFileMgmt.writeFile(fullFileName, tmpFile.cData, tmpFile.cFileDesc.cFileType, false);
            }

        } catch(Exception e) {
            // failedCount, extractedCount and the progress window are changed only while holding
            // the resultWindow monitor, because several workers report at once.
            synchronized(resultWindow)
            {
                failedCount++;
                resultWindow.appendMessage( "Failed to extract: " + fullFileName );
                resultWindow.appendMessage( "\t" + e.getMessage() );
                // An InterruptedException with the message "Connection failed" stops the whole
                // extract, not just this file. nextFile then hands out no more files.
                if( ( e instanceof InterruptedException ) &&
                ("Connection failed".equalsIgnoreCase(e.getMessage())) )
                    halted = true;
            }

            // The failures map has its own lock, separate from the counter lock above.
            synchronized(failures)
            {
                failures.put(fullFileName, e.getMessage());
            }

            return;
        }

        // Print the message letting the user know it was successfully retrieved
        synchronized(resultWindow)
        {
            resultWindow.appendMessage( "Successfully extracted: " + fullFileName + " " + fd.getVersionVersion() );
            resultWindow.incrementProgress();
            extractedCount++;
        }

        return;
    }


    /**
     * Check that a file resolves to a location under the current root directory.
     */
    private boolean isUnderRootDir(File file) throws IOException
    {
        String base = new File(rootDir + separator).getCanonicalPath();
        String target = file.getCanonicalPath();
        // The trailing separator keeps a sibling with the same prefix out. For example, with base
        // "/w/rel", the target "/w/release/x" does not start with "/w/rel/" and is rejected.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }


    /**
     * Get the next FileDescriptor to extract for a thread.
     */
    private synchronized ReleaseFileDescriptor_d nextFile()
    {
        // Called by every worker under this object's monitor, so each descriptor goes to exactly
        // one thread. Once the list is empty or halted is set, files becomes null and every later
        // call returns null.
        if( files == null || files.size() <= 0 || halted )
        {
            files = null;
            return null;
        }

        return (ReleaseFileDescriptor_d) files.remove(0);
    }


    /**
     * Main method to run the dialog as a stand-alone.
     */
    public static void main(String[] args)
    {
        ReleaseExtractDialog.showDialog();
    }


    /******** Extraction Worker Thread **********/
    private class ExtractWorker implements Runnable
    {
        public void run()
        {
            ReleaseFileDescriptor_d fd = null;

            // Each worker runs until nextFile returns null, which happens when the list is empty
            // or a halt has been requested.
            while( (fd=nextFile()) != null )
                extractFile(fd);
        }
    }
    
}
