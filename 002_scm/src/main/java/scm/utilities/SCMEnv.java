package scm.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import scm.presentation.common.ScmDialog;

/**
 *
 * Utility class to manage SCM specific environment variables.
 *
 */
public class SCMEnv {
  private static final String propertiesFileName = "scm.properties";
  private static final String fileSeparator = java.io.File.separator;
  public static final String dependencyDebugFlag = "DEPENDENCY_DEBUG";
  public static final String deleteDebugFlag = "DELETE_DEBUG";
  public static final String connectDebugFlag = "CONNECT_DEBUG";
  public static final String releaseDebugFlag = "RELEASE_DEBUG";

  private static TreeMap envCache = new java.util.TreeMap();

  /**
   * Method that returns "true" if the SCM_DEBUG system property contains the given flag, false otherwise.
   */
  public static boolean isDebuggingOn(String debugFlag) {
    // SCM_DEBUG holds the enabled debug flags.
    String scmDebugStr = System.getProperty("SCM_DEBUG");
    if ( (scmDebugStr == null) || (scmDebugStr.length() == 0) ) {
      return false;
    }
    // Matching is by substring, so any separator works in SCM_DEBUG, and a flag inside a longer
    // word also matches.
    if (scmDebugStr.indexOf(debugFlag) != -1) {
      return true;
    }
    return false;
  }

  public static int getRMIPort() {
    String portString = getEnv("scm.rmi.portnumber");
    if (portString == null) {
      return 0;
    }
    return Integer.parseInt(portString);
  }
  public static int getTransportPort() {
    String portString = getEnv("scm.transport.portnumber");
    if (portString == null) {
      return 1101;
    }
    return Integer.parseInt(portString);
  }
  /**
   * Returns the value of scm.reservations.cleanup_interval, or 12 if it is unset or "0".
   */
  public static int getCleanupInterval() {
    String cleanupIntervalStr = getEnv("scm.reservations.cleanup_interval");
    // "0" counts as unset. A non-numeric value throws NumberFormatException, as it does for the
    // port getters.
    if ((cleanupIntervalStr == null) || (cleanupIntervalStr.trim().equals("0"))) {
      return 12;
    } else {
      return Integer.parseInt(cleanupIntervalStr.trim());
    }
  }
  /**
   * Returns the value of an environment setting from the system properties, caching the result.
   */
  public static synchronized String getEnv(String token) {
    String envValue = "";

    // Null results are cached too, so each token is looked up only once. Later System.setProperty
    // calls, including those in obtainProperties, are not seen for a token already read.
    if (envCache.containsKey(token)) {
      return (String) envCache.get(token);
    }
    try {
      // "SCM_ROOT" is looked up as "scm.root" first, then as "SCM_ROOT".
      if (token.startsWith("SCM_")) {
        // "SCM_XXX" is looked up as "scm.xxx" first, then under its own name.
        envValue = System.getProperty("scm." + token.substring(4, token.length()).toLowerCase());
        if (envValue == null) {
          envValue = System.getProperty(token);
        }
      }
      else if (token.startsWith("scm.ssl.")) {
        // The old name without the "scm." prefix takes precedence, with a deprecation warning.
        envValue = System.getProperty(token.substring(4, token.length()));
        // For "scm.ssl.keystore" the old name is "ssl.keystore"; the new name is consulted only
        // when the old one is absent.
        if (envValue == null) {
          envValue = System.getProperty(token);
        }
        else {
          System.err.println("Deprecated SSL property \"" + token.substring(4, token.length()) +
                             "\" detected.");
          System.err.println("Use \"" + token + "\" instead.");
        }
      }
      else {
        envValue = System.getProperty(token);
      }
    }
    catch (SecurityException e) {
      envValue = null;
    }
    envCache.put(token, envValue);
    return envValue;
  }
  /**
   * Sets the cached value of an environment setting.
   */
  public static synchronized void setEnv(String token, String value) {
    // Only the cache changes. The system property is left as is, and this value is returned by
    // every later getEnv for the token.
    envCache.put(token, value);
  }
  /**
   * Loads etc/scm.properties under the given root directory into the system properties and resets
   * scm.root from the file.  Exits the VM if the file can't be read or scm.root is not specified.
   */
  public static void obtainProperties(File rootDir) {
    File propertyFile = null;
    try {
      propertyFile = new File(rootDir + fileSeparator + "etc" + fileSeparator + propertiesFileName);
      if (!propertyFile.exists())
      {
        String msg = "Unable to read " + propertiesFileName + " file.\n" +
                     "A possible cause of this is that the SCM installation has been manually removed or edited.\n";
        msg += "To resolve -\n";
        msg += "   Either remove the \"" + System.getProperty("user.home") + File.separator + ".SCMserver"
            + "\" file\n";
        msg += "     and re-install the product (note - this will re-initialize your SCM database too),\n";
        msg += "   Or contact Northwind support for further assistance (support@northwind.example).\n";
        ScmDialog.showError(null, msg);
        System.err.println(msg);
        System.exit(1);
      }
      // System properties serve as defaults, so file entries override them and every other
      // property is still visible after setProperties.
      Properties p = new Properties(System.getProperties());
      BufferedInputStream in = new BufferedInputStream(new FileInputStream(propertyFile));
      p.load(in);
      System.setProperties(p);
    }
    catch (Exception e) {
      System.err.println("Unable to read scm.properties due to " + e.getMessage());
      System.exit(1);
    }
    if (System.getProperty("scm.root") == null) {
      System.err.println("scm.root not specified.");
      System.exit(1);
    }
    // scm.root is read again from the raw file because Properties.load treats backslashes as
    // escapes, while the raw value keeps them, as in Windows paths. Only a "scm.root<TAB>value"
    // line is recognised; otherwise the loaded value stays.
    String rootSetting = readSettingFromFile("scm.root", propertyFile);
    if (rootSetting != null) {
      System.setProperty("scm.root", rootSetting);
    }
  }

  /**
   * The root is the parent of the directory holding the first classpath entry containing
   * scmServer.jar or scmUI.jar, so "/opt/scm/bin/scmUI.jar" gives "/opt/scm". An entry like
   * "bin/scmUI.jar" has no second parent, so this returns null, as it does when no entry matches.
   */
  public static String obtainRootFromClasspath() {
    String scmRoot = null;
    // look for the SCM jars in the classpath
    StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path"), System.getProperty(
        "path.separator"));
    String next = null;
    while (st.hasMoreTokens()) {
      next = st.nextToken();
      if (next.indexOf("scmServer.jar") != -1 || next.indexOf("scmUI.jar") != -1) {
        try {
          File tmpFile = new File(next);
          File bindir = tmpFile.getParentFile();
          File rootdir = bindir.getParentFile();
          scmRoot = rootdir.getAbsolutePath();
        }
        catch (Exception e) {
          return null;
        }
        break;
      }
    }
    return scmRoot;
  }

  private static String readSettingFromFile(String property, File propertyFile) {
    try {
      BufferedReader br = new BufferedReader(new FileReader(propertyFile));
      // Returns the token after the first tab-separated key equal to the property, if that token
      // is non-empty. Read errors are printed and give null.
      while (br.ready() == true) {
        String line = br.readLine();
        StringTokenizer st = new StringTokenizer(line, "\t");
        while (st.hasMoreTokens() == true) {
          String nextToken = st.nextToken();
          if (nextToken.trim().equals(property) == true && st.hasMoreTokens() == true) {
            String value = st.nextToken();
            if (value.length() > 0) {
              return value;
            }
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
