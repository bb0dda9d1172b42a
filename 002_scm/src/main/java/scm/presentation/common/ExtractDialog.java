package scm.presentation.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import scm.exceptions.ServerConnectionException;
import scm.interfaces.Project_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.UserSignal_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmTreeComponent;
import scm.proxy.ClientToProxyManager;
import scm.transport.CurrentFile_d;
import scm.transport.DirectoryTree_d;
import scm.transport.Directory_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Pref_d;
import scm.utilities.ParseThrowable;
import scm.utilities.SCMFileMgmt;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.ScmCompManager;

/**
 * Extract dialog
 *
 * handles the job of extracting the files themselves, if that
 * is what is required
 */


public class ExtractDialog implements UserSignal_int{

    /**
     * Label for all
     */
    private static String ALL_LABEL = "<ALL>";

    /**
     * Threads for extract
     */
    private static int threadCount = 4;

    /**
     * Panel presented to user
     */
    private JPanel panel = null;

    /**
     * Label for directory
     */
    private JLabel directoryLabel = null;

    /**
     * Directory name label value
     */
    private JLabel directoryValueLabel = null;

    /**
     * Recursive check box
     */
    private JCheckBox recursiveBox = null;

    /**
     * Tree component
     */
    private ScmTreeComponent treeComponent = null;

    /**
     * Current project
     */
    private Project_int project = null;

    /**
     * Root directory
     */
    private String rootDir = null;

    /**
     * Path to single file extracting
     */
    private String singleFilePath = null;

    /**
     * Layout
     */
    private GridBagLayout layout = null;

    /**
     * Constraints
     */
    private GridBagConstraints constraints = null;

    /**
     * Main display
     */
    private ScmMainDisplay display = null;

    /**
     * Proxy manager, if proxies in use
     */
    private ClientToProxyManager proxyManager = null;

    /**
     * Preferences (for proxy optioning)
     */
    private Pref_d prefs = null;

    /**
     * Proxies in use
     */
    private boolean useProxy = false;

    /**
     * Failures on the load
     */
    private HashMap failures = null;

    /**
     * Set once all files have been queued
     */
    protected boolean loadingComplete = false;

    /**
     * If someone wants to stop
     */
    protected boolean stopRequested = false;

    /**
     * Current directories
     */
    Vector currentDirectories = null;

    /**
     * Constructor
     */
    public ExtractDialog(){
        buildPanel();
        initFailures();
    }

    /**
     * Static method to just launch the dialog
     */
    public static void launch(){

        // One time use
        ExtractDialog dlg = new ExtractDialog();
        // A fresh instance per use, because the failures map, the flags and rootDir are
        // per-extract state.
        dlg.promptAndExtract();

    }

    /**
     * Initializes the map of failed downloads
     */
    private void initFailures(){

        failures = new HashMap();

    }

    /**
     * Presents the panel and collects info
     */
    private void promptAndExtract(){

        String options[] = {"Extract files", "Cancel"};

        // Look up the selected directories
        int selCount = treeComponent.getSelectionCount();
        // Several selections give a Vector of path Vectors. A single selection gives one path
        // Vector whose last element is the directory's own name.
        if (selCount > 1){

            currentDirectories = treeComponent.getCurrentDirectories();

        } else {

            currentDirectories = treeComponent.getCurrentDirectory();

        }

        if (treeComponent.isRootSelected() || treeComponent.isGenericSelected()){

            directoryValueLabel.setText(ALL_LABEL);
            recursiveBox.setSelected(true);

        } else if (currentDirectories != null){

            // A single selection shows its name, several are joined
            // with commas
            if (selCount == 1){

                directoryValueLabel.setText((String)currentDirectories.get(currentDirectories.size()-1));

            } else {

                String answer = "";
                for (int i = 0; i != currentDirectories.size(); i++){

                    Vector dirPath = (Vector)currentDirectories.elementAt(i);
                    String toAdd = (String)dirPath.get(dirPath.size()-1);
                    if (i > 0){
                        answer = answer + ", " + toAdd;
                    } else {
                        answer = toAdd;
                    }
                }

                // Set the text
                directoryValueLabel.setText(answer);

            }
            recursiveBox.setSelected(false);

        } else {

            // Nothing selected, so return
            ScmDialog.showError(display, "Please select a directory to extract.", null);
            return;

        }

        // Build the dialog box
        ScmMainProjBar projBar = (ScmMainProjBar)ScmCompManager.locate(ScmCompManager.keyProjectBar);
        String rootDirName = projBar.getCurrentRootDir();

        JOptionPane pane = new JOptionPane(panel, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[0]);
        JDialog dialog = pane.createDialog(display, "Extract Files to " + rootDirName);
        // The height is taken once from the packed dialog and restored on every resize, so only
        // the width can change.
        final int height = dialog.getHeight();
        // Keeps the dialog at a fixed height and at least 300 wide
        ComponentAdapter adapter = new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                try {
                    JDialog c = (JDialog) evt.getComponent();
                    int newWidth = c.getWidth();
                    if (newWidth < 300) newWidth = 300;
                    c.setSize(newWidth, height);
                } catch (Exception e) {
                }
            }
        };
        dialog.addComponentListener(adapter);
        dialog.setResizable(true);
        dialog.setSize(300, height);
        dialog.setVisible(true);
        // setVisible blocks until the modal dialog closes, so the listener is removed only after
        // the user answers.
        dialog.removeComponentListener(adapter);

        Object selectedValue = pane.getValue();
        // The value is null when the window is closed without a button. Anything other than
        // "Extract files" cancels.
        if (selectedValue == null || !selectedValue.equals(options[0])) {

            return;

        }

        // OK, lets start the extraction
        startExtraction();
    }

    /**
     * Extract the files
     */
    private void startExtraction(){

        // Recursive?
        boolean recursive = recursiveBox.isSelected();

        // Nothing to extract for generic/root without recursion
        DefaultMutableTreeNode currentNode = treeComponent.getCurrentTreeNode();
        // A generic or root node has no files of its own, so without recursion nothing would be
        // queued.
        if ((ScmTreeComponent.isGeneric(currentNode) || currentNode.isRoot()) &&
             !recursive){

            // Error
            ScmDialog.showInfo(null, "No files to extract since generic/root is\nselected but recursion is turned off.");
            return;

        }

        Vector nodes = treeComponent.getCurrentTreeNodes();

        ScmMainProjBar projBar = (ScmMainProjBar)ScmCompManager.locate(ScmCompManager.keyProjectBar);
        rootDir = projBar.getCurrentRootDir();
        singleFilePath = null;

        // Get rid of last separator if root dir ends with
        // one
        if (rootDir.endsWith(File.separator)){

            // Removes a trailing separator so the later joins with File.separator do not double
            // it. For example, "C:\out\" becomes "C:\out".
            rootDir = rootDir.substring(0, rootDir.length()-1);

        }

        // Extract
        extractNodes(nodes, recursive);

    }

    /**
     * Extracts the files to the specified location and returns back the
     * number successfully retrieved.
     *
     * @param filesToExtract is the Vector of File objects
     * @return the number retrieved (may be less than passed in)
     */
    public static int extractTo(Vector filesToExtract, File destinationDir){

        ExtractDialog dlg = new ExtractDialog();

        // Start the extraction
        int extractCount = 0;
        try {

            // Set the parts that aren't normally set
            dlg.rootDir = destinationDir.getCanonicalPath();
            // Only the first file is used. Its parent decides how much of each file's directory
            // path is dropped under the destination.
            if (filesToExtract.size() >= 1){

                File firstFile = (File)filesToExtract.firstElement();
                dlg.singleFilePath = firstFile.toString();

            }

            // Do the thing
            Vector nodes = dlg.treeComponent.getCurrentTreeNodes();
            extractCount = dlg.extractNodes(nodes, true);

        } catch (Exception ex) {

            // Whoops
            String message = "Error extracting specified files/folders\n" +
                             "Exception: " + ParseThrowable.tidyExceptionMessage(ex);
            ScmDialog.showError(dlg.display, message, ex);
            // Both this method and extractNodes return -1 on setup errors, which callers can tell
            // apart from a count of zero.
            return -1;

        }

        return extractCount;
    }

    /**
     * Extracts the nodes
     *
     * @param nodes are the nodes
     * @param recursive is whether to do recursive or not
     */
    private int extractNodes(Vector nodes, boolean recursive){

        // Totals
        int failCount =0;
        int extractedCount = 0;
        int successCount = 0;
        Integer integer;
        DefaultMutableTreeNode node = null;
        DirectoryTree_d tree = null;

        String generic = treeComponent.getGenericNameFromPath();

        // Get the trees
        Vector dirTree = null;
        try {

            // Directory lookup
            Vector dirs;
            dirTree = new Vector();
            for (int i = 0; i != nodes.size(); i++){

                node = (DefaultMutableTreeNode)nodes.elementAt(i);
                dirs = getNodePath(node);
                // Trees from every selected node are concatenated. Any failure here aborts before
                // the progress dialog is shown and returns -1.
                Vector additions = project.getDirectoryTree(generic, dirs, recursive);
                dirTree.addAll(additions);

            }

        } catch (Exception ex) {

            ScmDialog.showError(display, "Failed to retrieve directory structure from the server.", ex);
            return -1;
        }

        // Show the progress bar!
        final ProgressDialog prog = new ProgressDialog("Extract File Results");
        prog.addStopButton("Stop Source Extract", this);
        prog.setProgressValue(0);
        // The maximum starts at zero and grows as each directory's files are queued, because the
        // total is not known in advance.
        prog.setProgressMaximum(0);
        prog.buildDisplay();
        prog.showDisplay();

        // Get the stuff required to get the files,
        // means the reservation manager
        Scmd_int scmdProxy = (Scmd_int)ScmCompManager.locate(ScmCompManager.keyServer);
        ScmClientReservationManager manager = null;
        try {

            manager = ScmClientReservationManager.getInstance(scmdProxy);

        } catch (ServerConnectionException sce){

            ScmDialog.showError(display, "Failed to connect to server.", sce);
            prog.finish();
            return -1;

        }

        // Locate the proxy manager, if needed
        prefs = (Pref_d)ScmCompManager.locate(ScmCompManager.keyPreferences);
        useProxy = false;
        if (prefs.cUseProxy){

            useProxy = true;
            try {

                // A port that is not a number is caught here and reported as a failure to connect
                // to the proxy.
                int proxyPort = Integer.valueOf(prefs.cProxyPort).intValue();
                proxyManager = ClientToProxyManager.getInstance(prefs.cProxyHost, proxyPort);

            } catch (Exception ex) {

                display.resetStatus();
                ScmDialog.showError(display, "Failed to connect to proxy.", ex);
                prog.finish();
                return -1;

            }

        }

        // Start the worker threads
        HashMap results = new HashMap();
        Vector activeThreads = new Vector();
        Vector sync = new Vector();
        ExtractWorker worker = null;
        Thread thread = null;
        // Workers start before any files are queued and poll the shared queue, so downloads
        // overlap the per-directory server lookups below.
        for (int i = 0; i != threadCount; i++){

            worker = new ExtractWorker(sync, prog, results, manager);
            thread = new Thread(worker);
            activeThreads.add(thread);
            thread.start();

        }

        // Progress
        int progress = 0;

        // Collect the information
        Vector dirs = new Vector();
        for (int i = 0; i != dirTree.size(); i++){

            // Get the tree
            tree = (DirectoryTree_d)dirTree.elementAt(i);
            collectDirectories(tree, dirs);

        }

        // For each directory update, create it
        Vector files_v = null;
        Directory_d directory = null;
        File f1 = null;
        String fullDir = null;
        Vector pathVector = null;
        for (int i = 0; i != dirs.size(); i++){

            // Create the directory and queue its files
            directory = (Directory_d)dirs.get(i);
            pathVector = SCMFileMgmt.getDirectoryElements(directory.cFullPath);

            // Update all the files for the path vector
            try {

                files_v = project.getFilesForDirectory(pathVector, generic, false);

            } catch (Exception ex) {

                // Setting the flag makes the already started workers leave their loops instead of
                // polling forever.
                stopRequested = true;
                ScmDialog.showError(display, "Failed to retrieve file information.", ex);
                prog.finish();
                return -1;

            }

            // Create the directory if new
            fullDir = rootDir;
            // In single file mode the server directory structure is not mirrored, so every
            // directory resolves to the extract root itself.
            if (singleFilePath == null){

                for (int j = 0; j != pathVector.size(); j++){

                    fullDir = fullDir + File.separator + (String)pathVector.get(j);

                }

            }
            f1 = new File(fullDir);
            boolean insideRoot;
            try {

                // Checked before mkdirs so no directory is created outside the root. A path that
                // cannot be canonicalized counts as outside.
                insideRoot = isInsideRoot(rootDir, fullDir);

            } catch (IOException ex) {

                insideRoot = false;

            }
            if (!insideRoot){

                // Directory would land outside the extract root
                synchronized(prog){

                    prog.log("Skipped directory outside extract root: " + fullDir);

                }

            } else if (!f1.exists()){

                // Create the directory
                SCMFileMgmt.mkdirs(f1);

                // Log
                synchronized(prog){

                    prog.log("Created directory: " + f1.getAbsolutePath());

                }

            }

            // Hand the files to the workers
            sync.addAll(files_v);

            // Update progress with amount extracting
            progress += files_v.size();
            prog.setProgressMaximum(progress);

            // If stopping...
            if (stopRequested){

                // The stop is checked only after the current directory's files are queued.
                break;

            }

        }
        // Starts as the number of files queued, and each worker's failures are subtracted after
        // the join. For example, 10 queued and 2 failed gives 8.
        extractedCount = progress;

        // The loading is complete at this point
        loadingComplete = true;

        // Now join with all of the threads, to make sure they completed
        // successfully
        for (Iterator it = activeThreads.iterator(); it.hasNext();){

            try {

                thread = (Thread)it.next();
                thread.join();

            } catch (Exception ex) {

                // Ignore
            }

        }

        // Now collect results from the threads
        for (Iterator it = results.values().iterator(); it.hasNext(); ){

            integer = (Integer)it.next();
            failCount += integer.intValue();
            extractedCount -= integer.intValue();

        }

        // If we stopped...
        String message = null;
        if (stopRequested){

            message = "** Source load extract halted by user **";
            synchronized(prog){

                // Log it
                prog.log(message);

            }

        } else if (failCount > 0){

            message = "** Extract complete, failed to retrieve " + failCount + " files, " +
                      extractedCount + " were successful. **";
            synchronized(prog){

                // Log it
                prog.log(message);

                prog.log("\n--------------- Failure Summary ---------------");
                String filename = null;
                for (Iterator it = failures.keySet().iterator(); it.hasNext(); ){

                    filename = (String)it.next();
                    prog.log("File: " + filename + ": " + failures.get(filename));

                }

            }

            // Clear garbage
            failures = null;

        } else {

            message = "** Extract complete. Successfully retrieved " + extractedCount + " files. **";
            synchronized(prog){

                // Log it
                prog.log(message);

            }

        }

        // Stop the progress
        prog.finish();

        // And update the node icons accordingly
        ScmTreeComponent treeComponent = (ScmTreeComponent)ScmCompManager.locate(ScmCompManager.keyTree);
        treeComponent.examineExpandedNodes();

        // Return the number successfully extracted
        successCount = extractedCount;
        return successCount;

    }

    /**
     * Stop was signalled
     */
    public void stopSignalled(){

        stopRequested = true;


    }

    /**
     * Checks whether a path resolves to a location inside the root directory
     *
     * @param root is the extract root (empty means the file system root)
     * @param path is the path to check
     * @return true if the path is the root or lies beneath it
     */
    private static boolean isInsideRoot(String root, String path) throws IOException {

        // Paths are compared in canonical form, which resolves "..", "." and symbolic links, so a
        // name such as "out/../etc" is judged by where it really lands. An empty root stands for
        // the file system root, which is what stripping the trailing separator from "/" in
        // startExtraction leaves behind.
        File base = new File(root.length() == 0 ? File.separator : root).getCanonicalFile();
        // Walks from the path up through each parent until getParentFile returns null. For
        // example, with root "/tmp/out", the path "/tmp/out/../etc" becomes "/tmp/etc", and
        // neither "/tmp" nor "/" equals the base, so it is rejected.
        for (File f = new File(path).getCanonicalFile(); f != null; f = f.getParentFile()){

            if (f.equals(base)){

                return true;

            }

        }
        return false;

    }

    /**
     * Recursively collects the directories
     *
     * @param thisTree
     * @param thisDirs
     */
    private void collectDirectories(DirectoryTree_d thisTree, Vector thisDirs){

        thisDirs.add(thisTree.cThisDir);
        for (int i = 0; i != thisTree.cSubDirs.size(); i++){

            collectDirectories((DirectoryTree_d)thisTree.cSubDirs.get(i), thisDirs);

        }

    }

    /**
     * gets the path into a vector
     *
     * @param node
     * @return Vector
     */
    private Vector getNodePath(DefaultMutableTreeNode node){

        // Pack the path into a vector
        Vector dirs = new Vector();
        Object[] path = node.getUserObjectPath();
        ScmTreeComponent.TreeUserObject userObject = null;
        // getUserObjectPath runs from the root down to the node. Entries that are not
        // TreeUserObject are skipped, so only named directories form the path.
        for (int j = 0; j != path.length; j++){

            // Lets give this a shot
            if (path[j] != null){

                try {

                    userObject = (ScmTreeComponent.TreeUserObject)path[j];
                    dirs.add(userObject.toString());

                } catch (Exception ex) {

                   // Just ignore if we cant cast it

                }

            }

        }

        return dirs;

    }

    /**
     * Builds the panel to present
     */
    private void buildPanel(){

        // Locate the components
        locateComponents();

        // Create the panel
        panel = new JPanel();
        layout = new GridBagLayout();
        constraints = new GridBagConstraints();
        panel.setLayout(layout);
        constraints.insets = new Insets(1, 1, 1, 1);
        constraints.fill = GridBagConstraints.BOTH;

        // Directory label
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        constraints.gridx = 0;
        constraints.gridy = 0;
        // -1 is GridBagConstraints.RELATIVE, which places the label next to the last cell in its
        // row.
        constraints.gridwidth = -1;
        directoryLabel = new JLabel("Directory:");
        layout.setConstraints(directoryLabel, constraints);
        panel.add(directoryLabel);

        constraints.weightx = 1.0D;
        constraints.weighty = 0.0D;
        constraints.gridx = 1;
        constraints.gridy = 0;
        // 0 is GridBagConstraints.REMAINDER, which lets the value label fill the rest of the row.
        constraints.gridwidth = 0;
        // This gives the initial text only. promptAndExtract replaces it with the actual
        // selection.
        currentDirectories = treeComponent.getCurrentDirectory();
        if (currentDirectories != null){

            directoryValueLabel = new JLabel((String)currentDirectories.get(currentDirectories.size()-1));

        } else {

            directoryValueLabel = new JLabel(" ");

        }
        layout.setConstraints(directoryValueLabel, constraints);
        panel.add(directoryValueLabel);

        // Recursive box
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = -1;
        recursiveBox = new JCheckBox("Recursive");
        layout.setConstraints(recursiveBox, constraints);
        panel.add(recursiveBox);

    }

    /**
     * Locates the stuff in the component manager
     */
    public void locateComponents(){

        treeComponent = (ScmTreeComponent)ScmCompManager.locate(ScmCompManager.keyTree);
        display = (ScmMainDisplay)ScmCompManager.locate(ScmCompManager.keyMainDisplay);
        project = treeComponent.getCurrentProject();

    }

    /**
     * Thread that does the extract
     */
    private class ExtractWorker implements Runnable {

        /**
         * Files to extract
         */
        private Vector pending = null;

        /**
         * Progress dialog to update
         */
        private ProgressDialog log = null;

        /**
         * Results
         */
        private HashMap results = null;

        /**
         * Errors
         */
        private int failureCount = 0;

        /**
         * Manager
         */
        private ScmClientReservationManager retriever = null;

        /**
         * Constructor
         *
         * @param pending queue of files to extract
         */
        public ExtractWorker(Vector pending, ProgressDialog log, HashMap results, ScmClientReservationManager retriever){

            this.pending = pending;
            this.log = log;
            this.results = results;
            this.retriever = retriever;

        }

        /**
         * Run method
         */
        public void run(){

            // Work the queue
            FileDescriptor_d fd = null;
            ScmMainProjBar projBar = (ScmMainProjBar)ScmCompManager.locate(ScmCompManager.keyProjectBar);
            while (!stopRequested){

                // The size check and the removal happen under one lock, so two workers never take
                // the same descriptor. loadingComplete is read here as well, so a worker leaves
                // only when the queue is empty and nothing more will be added.
                synchronized(pending){


                    // Work while we have files
                    if ((pending.size() == 0) && loadingComplete){

                        break;

                    } else if (pending.size() > 0){

                        // Ah ha, a file to extract
                        fd = (FileDescriptor_d)pending.remove(0);

                    } else {

                        // Nothing to work on...
                        fd = null;
                    }

                }

                if (fd != null){

                    extractFile(fd, projBar);
                    continue;

                } else {

                    // Nothing queued yet, wait
                    try {

                        // Wait a second
                        Thread.sleep(1000);

                    } catch (InterruptedException ex) {

                        // Keep polling

                    }

                }

            }

            // Shove into the results
            synchronized(results){

                // Each worker posts its failure count once, keyed by itself, so the map ends with
                // one entry per thread.
                results.put(this, new Integer(failureCount));

            }

        }

        /**
         * Extracts a file
         *
         * @param FileDescriptor_d fd
         */
        public void extractFile(FileDescriptor_d fd, ScmMainProjBar projBar){

            // Locate the destination
            String fullPath = null;
            String rootDirectory = rootDir;
            String separator = File.separator;
            String dirsString = SCMFileMgmt.joinDirectoryElements(fd.cDirs);
            if (singleFilePath != null){

                // Use the full path of the file
                File singleFile = new File(singleFilePath);
                String parent = singleFile.getParent();

                // If parent null, then this is probably a root file
                if (parent == null){

                    fullPath = rootDirectory + separator + dirsString + separator + fd.cFile;

                } else {

                    // Relies on dirsString beginning with the single file's parent followed by one
                    // separator. For example, a parent of "src/a" gives startPath 6, so the dirs
                    // "src/a/b" become "b".
                    int startPath = parent.length()+1;
                    String relPath = dirsString.substring(startPath);

                    // The full path is given as the root name
                    fullPath = rootDirectory + separator + relPath + separator + fd.cFile;

                }

            } else {

                // Just reconstruct the file
                fullPath = rootDirectory + separator + dirsString+ separator + fd.cFile;

            }

            // Retrieve from server
            CurrentFile_d file = null;
            try {

                // Checked before getSource, so rejected paths are never fetched from the server.
                // The thrown IOException is counted and logged like any other failed file.
                if (!isInsideRoot(rootDirectory, fullPath)){

                    throw new IOException("Destination is outside the extract root: " + fullPath);

                }

                file = project.getSource(fd, dirsString);

                // Create the destination
                File destFile = new File(fullPath);
                // Creates any missing parent directories of the destination, which single file
                // mode and skipped directories may not have made.
                SCMFileMgmt.mkdirs(new File(destFile.getParent()));
                // With a reservation, the content is streamed separately, through the proxy or
                // through the reservation manager. Without one, the data arrives inline in cData
                // and is written directly.
                if (file.cReservation != null){

                    if (useProxy){

                        // Last stored revision
                        file.cFileDesc.cVers = file.cVersion;

                        // Pull the file off the server (though the proxy)
                        proxyManager.getFile(file.cFileDesc,
                                             file.cReservation,
                                             fullPath,
                                             false);

                    } else {

                        // Just retrieve and store
                        FileDescriptor_d fileDesc = file.cFileDesc;
                        retriever.retrieveFileAndStore(file.cReservation,
                                                       fullPath,
                                                       fileDesc.cFileType,
                                                       fileDesc.cCharSet,
                                                       fileDesc.cConvertEOLs,
                                                       false);

                    }

                } else {

                    // Have to copy it over
                    SCMFileMgmt.writeFile(fullPath, file.cData, file.cFileDesc.cFileType, false);

                }

            } catch (Exception ex){

                // Failure
                synchronized(log){

                    log.log("Failed to extract: " + fullPath);
                    log.log("\t" + ex.getMessage());

                    // Check for connection failure
                    if (ex instanceof InterruptedException){

                        String msg = ex.getMessage();
                        if (msg.equalsIgnoreCase("Connection failed")){

                            stopRequested = true;

                        }

                    }

                }

                // And store the message in the failure map
                synchronized(failures){

                    // Keyed by destination path, so a repeated path keeps only the last message.
                    failures.put(fullPath, ex.getMessage());

                }

                failureCount++;
                return;

            }

            // Show details
            synchronized(log){

                log.log("Successfully extracted: " + fullPath);
                log.incrementProgress();

            }

        }

    }

    public static void main (String[] args) {

        // launch the dialog
        launch();

    }

}

/* END OF FILE */
