package scm.utilities;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import scm.interfaces.PUser_int;
import scm.interfaces.Project_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmTreeComponent;
import scm.presentation.common.ScmDialog;
import scm.transport.LRDData_d;

/**
 * Manages the Local Root Directory data
 *
 */
public class ScmLRDManager {
	/**
	 * Null until a file has been read or getLRDData creates an empty set.
	 */
	private LRDData_d lrdData = null;
	private static ScmLRDManager instance = null;

	private static String dataFileName = ".SCMlrdData";

	/**
	 * Returns an instance of the ScmLRDManager class
	 * (singleton pattern)
	 *
	 * @return ScmLRDManager - singleton
	 */
	public static ScmLRDManager getInstance() {
		// Reloads from disk on every call. A successful read replaces the data in memory; a failed
		// read leaves it unchanged.
		if (instance == null)
			instance = new ScmLRDManager();

		instance.loadData();

		return instance;
	}

	/**
	 * Loads the persisted data from disk
	 */
	public void loadData() {
		// Path is user.home/.SCMlrdData, then ".userId" if scm.useScmLoginForLRD is set, then
		// scm.lrdDataFileExtension appended exactly as given, with no dot added. saveData must
		// build the same path.
		String configFileLocation =
			System.getProperty("user.home")
				+ java.io.File.separator
				+ ScmLRDManager.dataFileName;

		// append the login user id to the file name if requested
		if (System.getProperty("scm.useScmLoginForLRD") != null) {
			ScmMainDisplay display =
				(ScmMainDisplay) ScmCompManager.locate(ScmCompManager.keyMainDisplay);
			// If the main display is not registered, the user id is skipped and the file without
			// the suffix is read.
			try {
				String userId = display.getUserId();
				configFileLocation = configFileLocation + "." + userId;

			} catch (Exception e) {
				// who cares
			}
		}

		String configFileExtension = System.getProperty("scm.lrdDataFileExtension");

		if (configFileExtension != null) {
			configFileLocation = configFileLocation + configFileExtension;
		}

		ObjectInputStream ois = null;
		try {
			// A missing or unreadable file leaves lrdData as it was.
			ois = new ObjectInputStream(new FileInputStream(configFileLocation));

			lrdData = (LRDData_d) ois.readObject();
		} catch (Exception e) {
			// don't care
		} finally {
			try {
				// ois is null when opening failed; the resulting exception is swallowed here.
				ois.close();
			} catch (Exception e) {
				// don't care
			}
		}

	}

	/**
	 * Unlike loadData, a missing main display here throws instead of falling back to the
	 * unsuffixed file.
	 */
	public void saveData() throws Exception {
		String configFileLocation =
			System.getProperty("user.home")
				+ java.io.File.separator
				+ ScmLRDManager.dataFileName;

		// append the login user id to the file name if requested
		if (System.getProperty("scm.useScmLoginForLRD") != null) {
			ScmMainDisplay display =
				(ScmMainDisplay) ScmCompManager.locate(ScmCompManager.keyMainDisplay);
			String userId = display.getUserId();
			configFileLocation = configFileLocation + "." + userId;
		}

		String configFileExtension = System.getProperty("scm.lrdDataFileExtension");
		if (configFileExtension != null) {
			configFileLocation = configFileLocation + configFileExtension;
		}

		ObjectOutputStream oos = null;

		// Nothing has been loaded or created, so no file is written.
		if (lrdData == null)
			return;

		try {
			oos =
				new ObjectOutputStream(new FileOutputStream(configFileLocation));

			oos.writeObject(lrdData);
		} finally {
			try {
				// oos is null when the file could not be opened; the open failure still
				// propagates.
				oos.close();
			} catch (Exception e) {
				// don't care
			}
		}
	}

	/**
	 * Return LRD Data for the specified project and generic
	 *
	 * @project String
	 * @generic String
	 * @return Vector
	 */
	public Vector getLRDData(String project, String generic, boolean silenced) {
		int showDialog = 0;
		// The notice can appear only while nothing has been loaded or created. Once the empty set
		// is assigned here, later calls skip it.
		if (lrdData == null) {
			lrdData = new LRDData_d();
			if (!silenced) {

				showDialog = 0;

				// locate Swing components
				ScmMainDisplay display =
					(ScmMainDisplay) ScmCompManager.locate(ScmCompManager.keyMainDisplay);
				ScmTreeComponent serverTree =
					(ScmTreeComponent) ScmCompManager.locate(ScmCompManager.keyTree);
				if (serverTree != null) {
					Project_int proj = serverTree.getCurrentProject();
					// Any failure, such as no current project, suppresses the notice. It is shown
					// only when the user already has local directories.
					try {
						PUser_int pUser = proj.getPUser();
						if (pUser != null) {
							Vector p = pUser.getCurntDir();
							if (p != null && p.size() > 0) {
								// We have a valid set of local roots, raise the dialog
								showDialog = 1;
							}
						}
					} catch (Exception e) {
						showDialog = 0;
					}

				}

				if (showDialog != 0)
					ScmDialog.showInfo(
						display,
						"** NOTE **\n\n"
							+ "As of release 2.2.1 of SolroTor, Local Root Directory information\n"
							+ "is now tied directly to a combination of the selected Project, Generic and\n"
							+ "workstation. Users may now customize local root directory information\n"
							+ "for specific workstations and project/generic combinations\n\n"
							+ "Please take a moment to reset your Local Root Directory information\n"
							+ "for all of your current projects and generics on each workstation\n"
							+ "that you use regularly.\n\n"
							+ "Once you have reset your local root directory on each workstation that you\n"
							+ "use, this popup will no longer appear.");
			}
			return lrdData.getLRDData(project, generic);
		} else
			return lrdData.getLRDData(project, generic);
	}

	/**
	 * Stores LRD Data for the specified project and generic
	 *
	 * @project String
	 * @generic String
	 */
	public void setLRDData(String project, String generic, String localRoot)
		throws Exception {
		// Requires lrdData to be loaded or created by getLRDData first. Every change is written to
		// disk straight away.
		lrdData.setLRDData(project, generic, localRoot);
		this.saveData();
	}

	/**
	 * Renames a project's LRD Data
	 *
	 * @param oldName String
	 * @param newName String
	 */
	public void renameProject(String oldName, String newName) throws Exception {
		lrdData.renameProject(oldName, newName);
		this.saveData();
	}

	/**
	 * Renames a generic's LRD Data
	 *
	 * @param project String
	 * @param oldName String
	 * @param newName String
	 */
	public void renameGeneric(String project, String oldName, String newName)
		throws Exception {
		lrdData.renameGeneric(project, oldName, newName);
		this.saveData();
	}

	/**
	 * Private constructor for singleton pattern
	 */
	private ScmLRDManager() {
	}
}
