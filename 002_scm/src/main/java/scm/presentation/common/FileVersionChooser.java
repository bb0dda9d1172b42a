package scm.presentation.common;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import scm.interfaces.File_int;
import scm.interfaces.Project_int;
import scm.interfaces.Scmd_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmTreeComponent;
import scm.proxy.ClientToProxyManager;
import scm.transport.CurrentFile_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Pref_d;
import scm.utilities.SCMFileMgmt;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.ScmCompManager;

/**
 * Singleton object to support version displaying, selection and extraction.
 */

public class FileVersionChooser {

  public static FileVersionChooser instance = null;
  private JPanel panel = null;                         // main panel
  private JLabel label = null;                         // main panel label
  private JComboBox versionBox = null;                 // version list
  private File_int fileService = null;                 // implementation
  private Project_int project = null;                  // current project
  private FileDescriptor_d fileDescriptor = null;      // active file to check
  private GridBagLayout layout = null;
  private GridBagConstraints constraints = null;
  private Component parentComponent = null;
  private Vector versions = null;
  private boolean forGivenFile = false;
  private String selectedVersion = "";
  private Component ownerComponent = null;

  /**
   * Build the version selection layout.
   */
  public FileVersionChooser() {
    // The panel and combo box are built once and reused by every later dialog, because the class
    // keeps a single shared instance.
    buildLayout();
  }

  /**
   * Build and display a new file version dialog.
   */
  public static void showVersionDialog() {
    if (instance == null)
      instance = new FileVersionChooser();
    instance.forGivenFile = false;
    instance.ownerComponent = null;
    if (instance.loadVersions())
      instance.chooseVersion();
  }

  /**
   * Build and display a new file version dialog for the specified file.
   * @param owner Owner of dialog (can be null).
   * @param fileToVersion The file to version (null uses the tree selection).
   * @return Reference to the file version chooser.
   */
  public static FileVersionChooser showVersionDialogFor(Component owner, FileDescriptor_d fileToVersion) {
    if (instance == null)
      instance = new FileVersionChooser();
    instance.forGivenFile = true;
    instance.ownerComponent = owner;
    instance.fileDescriptor = fileToVersion;
    if (instance.loadVersions())
      instance.chooseVersion();
    // In given-file mode the dialog has already closed by this point. getSelectedVersion() can be
    // read right away, with no background thread involved.
    return instance;
  }

  /**
   * Retrieve the version chosen by the file chooser.
   * @return String representing the selected version of the file.
   */
  public static String getSelectedVersion() {
    // This returns "" after a cancel. Otherwise it holds the last version picked in given-file
    // mode. A plain dialog never updates it, so it can be left over from an earlier call. Calling
    // this before any dialog was shown dereferences a null instance.
    return instance.selectedVersion;
  }

  /**
   * Load the file's version history into the combo box.
   * @return TRUE if the history was successfully loaded.
   */
  private boolean loadVersions() {
    ScmTreeComponent tcomp =
      (ScmTreeComponent) ScmCompManager.locate(ScmCompManager.keyTree);
    if (ownerComponent == null)
      parentComponent = (Component) ScmCompManager.locate(ScmCompManager.keyMainDisplay);
    else
      parentComponent = ownerComponent;
    // A descriptor left from an earlier call would be reused here. Every cancel, failure and
    // completed extraction resets it to null, so the next plain dialog falls back to the tree
    // selection.
    if (fileDescriptor == null)
      fileDescriptor = tcomp.getSelectedFile();
    project = tcomp.getCurrentProject();
    // Check that we have a valid selection.
    if (fileDescriptor == null) {
      ScmDialog.showError(parentComponent, "No file selected.", null);
      return false;
    }
    // Retrieve the version dates for the file from the repository.
    try {
      fileService = project.getFile(fileDescriptor);
      versions = fileService.getVersions(fileDescriptor.cGen);
    }
    catch (Exception e) {
      ScmDialog.showError(parentComponent, "Failed to retrieve file version information.", e);
      fileDescriptor = null;
      return false;
    }
    // Add the version numbers to drop-down.
    if (versionBox.getItemCount() > 0)
      versionBox.removeAllItems();
    for (int i = 0; i < versions.size(); i++)
      versionBox.addItem((String) versions.get(i));
    return true;
  }

  /**
   * Handle the dialog for choosing the file version.
   */
  private void chooseVersion() {
    String[] options = {"Select Version", "Cancel"};
    int choice =
      JOptionPane.showOptionDialog(parentComponent,
                                   panel,
                                   "Choose File Version",
                                   JOptionPane.YES_NO_OPTION,
                                   JOptionPane.QUESTION_MESSAGE,
                                   null,
                                   options,
                                   options[0]);
    // Both Cancel (1) and closing the window (CLOSED_OPTION, -1) land here.
    if (choice != 0) { // "Select" not hit
      fileDescriptor = null;
      selectedVersion = "";
      return;
    }
    // Retrieve the version chosen; extract it from the repository
    // unless the dialog was opened for a given file.
    String version = (String) versionBox.getSelectedItem();
    if (forGivenFile) {
      // Simply store the version found in the selection box. It's up to the caller of this class
      // to work with this information on its own.
      selectedVersion = version;
      fileDescriptor = null;
    }
    else // call the version extractor to get it from the repository.
      extractVersion(version);
  }

  /**
   * Retrieve the selected version from the repository and store it
   * in the local project.
   * @param version The version of the file to retrieve.
   */
  private void extractVersion(String version) {
    
    // Start the retrieval in a separate thread to not block the UI.
    VersionExtractor extractor = new VersionExtractor(version);
    
    // The parent is only a ScmBaseFrame in some cases, for example not when a caller passes its
    // own owner. A failed cast is swallowed, so the wait message is optional.
    try {
      ((ScmBaseFrame)parentComponent).showWaitMessage("Retrieving version file, please wait...");
    }
    catch (Exception exc) {
    }
    Thread exThread = new Thread(extractor);
    
    try {
      // The method returns as soon as the thread starts. The file is written, and the success or
      // error dialog appears, only after showVersionDialog() has returned.
      exThread.start();
    }
    catch (Exception e) {
      // Undo the wait message.
      e.printStackTrace();
      try {
        ((ScmBaseFrame)parentComponent).hideWaitMessage();
      }
      catch (Exception exc) {
      }
    }
  }

  /**
   * Build the initial version selection layout.
   */
  private void buildLayout() {
    panel = new JPanel();
    layout = new GridBagLayout();
    constraints = new GridBagConstraints();

    panel.setLayout(layout);

    constraints.insets = new Insets(1, 1, 1, 1);
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    label = new JLabel("Versions");
    layout.setConstraints(label, constraints);
    panel.add(label);

    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.gridx = 1;
    constraints.gridy = 0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    versionBox = new JComboBox();
    layout.setConstraints(versionBox, constraints);
    panel.add(versionBox);
  }

  /**
   * Retrieve the specified version from the repository, commit it to disk,
   * and update the tree.  This is invoked in a separate thread.
   */
  private class VersionExtractor implements Runnable {

    String version;

    VersionExtractor(String ver) {
      version = ver;
    }

    /////////////////////////////
    // Implement the Runnable abstract method.
    /////////////////////////////

    /**
     * Perform the version extraction.
     */
    public void run() {

      ScmMainProjBar pbar;
      ScmMainDisplay pdisp;
      String pathToFile, fdirs, breakerCh;
      CurrentFile_d currentFileData;
      ScmTreeComponent tcomp =
        (ScmTreeComponent) ScmCompManager.locate(ScmCompManager.keyTree);

      // If the dialog was opened for a given file, simply note the version chosen.
      // Otherwise, retrieve the file and store it in the local project.
      if (forGivenFile) {
        selectedVersion = new String(version);
        try {
          ((ScmBaseFrame)parentComponent).hideWaitMessage();
        }
        catch (Exception exc) {
        }
        return;
      }

      // Extract the version from the project.
      currentFileData = null;
      try {
        currentFileData = project.getVersionSource(fileDescriptor, version);
      }
      catch (Exception e) {
        ScmDialog.showError(parentComponent, "Failed to retrieve file version.", e);
        try {
          ((ScmBaseFrame)parentComponent).hideWaitMessage();
        }
        catch (Exception exc) {
        }
        fileDescriptor = null;
        return;
      }
      
      // Write the file to disk once the output file is prepared.
      pbar = (ScmMainProjBar) ScmCompManager.locate(ScmCompManager.keyProjectBar);
      pdisp = (ScmMainDisplay) ScmCompManager.locate(ScmCompManager.keyMainDisplay);
      breakerCh = File.separator;
      pathToFile = pbar.getCurrentRootDir();
      fdirs = SCMFileMgmt.joinDirectoryElements(fileDescriptor.cDirs);
      // Example: root "/work", joined dirs "src/a" and file "Foo.java" give "/work/src/a/Foo.java"
      // on a system whose separator is "/".
      pathToFile += breakerCh + fdirs + breakerCh + fileDescriptor.cFile;
      // A nonzero result means the output file could not be prepared, so nothing is written.
      if (OutputFileChecker.prepareOutputFile(pdisp, pathToFile) != 0) {
        try {
          ((ScmBaseFrame)parentComponent).hideWaitMessage();
        }
        catch (Exception exc) {
        }
        return;
      }
      
      Pref_d pref = (Pref_d) ScmCompManager.locate(ScmCompManager.keyPreferences);
      try {
        // A reservation means the content was not returned inline and must be fetched separately.
        // Without one, cData already holds the file content.
        if (currentFileData.cReservation != null) {
          // Retrieve the reserved file.
          if (pref.cUseProxy) {
            int pport;
            try {
              // An unparsable proxy port falls back to 0.
              pport = Integer.valueOf(pref.cProxyPort).intValue();
            }
            catch (NumberFormatException e) {
              pport = 0;
            }
            // Retrieve through the proxy manager
            currentFileData.cFileDesc.cVers = currentFileData.cVersion;
            ClientToProxyManager.getInstance(pref.cProxyHost, pport).getFile(currentFileData.cFileDesc,
                                                                             currentFileData.cReservation,
                                                                             pathToFile,
                                                                             false);
          }
          else {
            // Retrieve through the reservation manager, with the file's type, charset and EOL settings.
            Scmd_int scmd =
              (Scmd_int) ScmCompManager.locate(ScmCompManager.keyServer);
            FileDescriptor_d file = currentFileData.cFileDesc;
            ScmClientReservationManager resMgr = ScmClientReservationManager.getInstance(scmd);
            resMgr.retrieveFileAndStore(currentFileData.cReservation,
                                        pathToFile, 
                                        file.cFileType,
                                        file.cCharSet,
                                        file.cConvertEOLs,
                                        false);
          }
        }
        else {
          // Write out data that was retrieved.
          SCMFileMgmt.writeFile(pathToFile, 
                               currentFileData.cData, 
                               currentFileData.cFileDesc.cFileType,
                               false);
        }
        ScmDialog.showInfo(parentComponent,
                           "Version " + version + " of file " + fileDescriptor.cFile + " successfully extracted");
        // Rescans the expanded tree nodes so the extracted file shows up.
        tcomp.examineExpandedNodes();
      }
      catch (Exception e) {
        ScmDialog.showError(parentComponent, "Failed to write file version to disk.", e);
      }
      finally {
        try {
          ((ScmBaseFrame)parentComponent).hideWaitMessage();
        }
        catch (Exception exc) {
        }
        // This runs on success and on write failure, so the next plain dialog uses the current
        // tree selection.
        fileDescriptor = null;
      }
    }
  }

  /**
   * Show the file version dialog.
   */
  public static void main(String[] args) {
    FileVersionChooser.showVersionDialog();
  }
}
