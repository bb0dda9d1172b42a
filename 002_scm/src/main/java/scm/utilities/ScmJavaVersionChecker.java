package scm.utilities;

import javax.swing.JOptionPane;

/**
 * Checks if the Java version supplied by the system property java.version matches the required version.
 *
 */

public class ScmJavaVersionChecker {
	/**
	 * Each entry also accepts versions that extend it with "_", "-" or ".", for example
	 * "1.5.0_06".
	 */
	private static String[] supportedVersions =
		{ "1.4.2", "1.5.0", "1.6.0" };

	// singleton pattern
	private static ScmJavaVersionChecker instance = null;

	/**
	 * Insures that no AWT nor Swing dialogs are used if AWT nor Swing cannot be loaded
	 *
	 */
	private boolean dialogEnabled = true;

	/**
	 * Command line entry point
	 */
	public static void main(String[] args) {
		// "-help" returns without System.exit, so the process ends with status 0.
		boolean verbose = false;
		boolean quiet = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-verbose"))
				verbose = true;
			else if (args[i].equals("-quiet"))
				quiet = true;
			else if (args[i].equals("-help")) {
				System.out.println("Usage: java scm.utilities.ScmJavaVersionChecker [-verbose] [-quiet]");
				return;
			}
		}
		boolean ret = check(verbose, quiet);
		System.exit(ret ? 0 : 1);
	}

	/**
	 * Standard Java Version Check Entry Point
	 *
	 * @param verbose - if true a correct Java Version will result in a message box.
	 * @param quiet - if true an incorrect invocation of Java will not result in an error declaration
	 * @return true if the Java Version is OK
	 */
	public static boolean check(boolean verbose, boolean quiet) {
		if (instance == null)
			instance = new ScmJavaVersionChecker();
		return instance.checkVersion(verbose, quiet);
	}

	/**
	 * Check and return the status of the appropriate Java Version
	 *
	 * @param verbose - if true a correct Java Version will result in a message box.
	 * @param quiet - if true an incorrect invocation of Java will not result in an error declaration
	 * @return true if the Java Version is OK
	 */
	private boolean checkVersion(boolean verbose, boolean quiet) {
		String javaVersion = System.getProperty("java.version");
		// Any value, even "false", turns the check off.
		String checkDisabled = System.getProperty("scm.disableJavaVersionCheck");
		String versionString = "";

		if (checkDisabled != null) {
			// This notice ignores the quiet flag.
			showMessage(
				"You are running Java version "
					+ javaVersion
					+ ", but the Java Version checker is disabled, "
					+ "returning good.");
			return true;
		}

		// The else pairs with the inner if, so versionString gathers every supported version when
		// none matches. Example: "1.5.01" matches nothing, because "1.5.0" must be followed by one
		// of the three separators.
		for (int i = 0; i < supportedVersions.length; i++)
			if (javaVersion.equals(supportedVersions[i])
				|| javaVersion.startsWith(supportedVersions[i] + "_")
				|| javaVersion.startsWith(supportedVersions[i] + "-")
				|| javaVersion.startsWith(supportedVersions[i] + ".")) {
				if (verbose)
					showMessage(
						"You are running Java version " + javaVersion + ", this is acceptable");
				return true;
		} else if (versionString.length() == 0)
				versionString = supportedVersions[i];
			else
				versionString += ", " + supportedVersions[i];

		if (!quiet)
			showMessage(
				"You are running Java version "
					+ javaVersion
					+ ", this is unfortunately "
					+ "not acceptable,\n"
					+ "it should be version "
					+ versionString
					+ " or one of its sub-versions ( \"_01\", \"_02\", etc)\n"
					+ "Please install an appropriate version of Java and retry.");
		return false;
	}

	/**
	 * Show Messages to the User
	 */
	private void showMessage(String message) {
		// An Error, for example a class that cannot be loaded, or an Exception from the dialog
		// turns dialogs off for this instance, and the text goes to standard output instead.
		if (dialogEnabled) {
			try {
				JOptionPane.showMessageDialog(null, message);
				return;
			} catch (Error e) {
				dialogEnabled = false;
			} catch (Exception e2) {
				dialogEnabled = false;
			}
		}
		System.out.println(message);
	}
}
