/*
 * Keeps the table of configured servers, keyed by a display name built from each server's
 * five-string vector, and persists it and a separate preference list as files of modified-UTF
 * strings in the core plugin's state location. Each write goes to a temporary file first, then the
 * old file is deleted and the temporary one renamed into place. The table and the current instance
 * are static, so constructing a manager empties the table, and loadServers must run afterwards, as
 * core startup does, to refill it. Sharing a project stores the chosen server and local root as
 * persistent project properties.
 */
package com.solrotor.eclipse.core;

import com.solrotor.eclipse.core.containers.SolroTor_Server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.UnmarshalException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;

import scm.eclipse.wrappers.SolroTor_AuthManager;

public class SolroTor_ServerManager {
  /**
   * Maps display name to server object; being a Hashtable, its iteration order in the saved file
   * and in returned arrays is unspecified.
   */
  private static Hashtable servers;
  private static SolroTor_ServerManager cMe;

  public SolroTor_ServerManager() {
    SolroTor_ServerManager.cMe = this;
    SolroTor_ServerManager.servers = new Hashtable();
  }

  /**
   * Validates the settings and password with the authentication manager before anything is stored,
   * rethrowing any failure as a TeamException with the original message. Only then is the name
   * checked, the server added and the whole table rewritten, so a failed save leaves the new entry
   * in memory.
   */
  public void addServer(Vector values,
                        String password)
      throws TeamException {
    try {
      SolroTor_AuthManager.validateServer(values,
                                             password);
    }
    catch (Exception e) {
      throw new TeamException(new Status(Status.ERROR,
                                         "com.solrotor.eclipse.ui",
                                         -6,
                                         e.getMessage(),
                                         e));
    }
    String name = SolroTor_ServerManager.cMe.buildName(values);
    boolean check = SolroTor_ServerManager.cMe.checkName(name);
    // Two vectors with the same five strings yield the same name, so identical settings cannot be
    // added twice.
    if (check) {
      throw new TeamException(new Status(Status.ERROR,
                                         "com.solrotor.eclipse.ui",
                                         -6,
                                         "Server Already Exists",
                                         null));
    }
    SolroTor_Server svr = new SolroTor_Server(name,
                                                    values);
    SolroTor_ServerManager.servers.put(name,
                                          svr);
    SolroTor_ServerManager.cMe.saveServers();
  }

  public void removeServer(SolroTor_Server svr)
      throws TeamException {
    // The lookup goes by name, not identity, so a copy from getServerRoots(boolean) removes the
    // stored entry; an unknown name returns without touching the file.
    if (!SolroTor_ServerManager.servers.containsKey(svr.getName())) {
      return;
    }
    SolroTor_ServerManager.servers.remove(svr.getName());
    SolroTor_ServerManager.cMe.saveServers();
  }

  /**
   * Joins the first five vector strings as v2@v0:v1 (v3->v4); the values a, b, c, d and e give
   * c@a:b (d->e). The vector must hold at least five entries or get throws.
   */
  public String buildName(Vector val) {
    String name = new StringBuffer(String.valueOf((String) val.get(2))).append(
        "@").toString();
    name = new StringBuffer(String.valueOf(name)).append( (String) val.get(0)).
        append(":").append( (String) val.get(1)).append(" (").toString();
    name = new StringBuffer(String.valueOf(name)).append( (String) val.get(3)).
        append("->").append( (String) val.get(4)).append(")").toString();
    return name;
  }

  /**
   * Same pattern as buildName without the bracketed part, so a, b, c, d and e give c@a:b.
   */
  public String buildShortName(Vector val) {
    String name = new StringBuffer(String.valueOf((String) val.get(2))).append(
        "@").toString();
    name = new StringBuffer(String.valueOf(name)).append( (String) val.get(0)).
        append(":").append( (String) val.get(1)).toString();
    return name;
  }

  public boolean checkName(String name) {
    return SolroTor_ServerManager.servers.containsKey(name);
  }

  /**
   * Stores preferences as pairs of UTF strings, a marker --pref-- followed by the value, and
   * rewrites the whole file so that pref maps to val while other preferences are kept.
   */
  public void savePreference(String pref,
                             String val)
      throws TeamException {
    IPath stateLocation = SolroTor_CorePlugin.getCorePlugin().
        getStateLocation();
    File temp = stateLocation.append(".SolroTorPrefs.temp").toFile();
    File state = stateLocation.append(".SolroTorPrefs").toFile();
    try {
      DataOutputStream dos = new DataOutputStream(new FileOutputStream(temp));
      DataInputStream dis = null;
      try {
        if (state.exists()) {
          // Copy existing entries, dropping the old value of this preference,
          // then append the new value at the end.
          dis = new DataInputStream(new FileInputStream(state));
          String input = null;
          while (true) {
            try {
              input = dis.readUTF();
            }
            catch (EOFException e) {
              // End of the old file is the only way out of this loop, and the new pair is appended
              // there.
              dos.writeUTF(new StringBuffer("--").append(pref).append("--").
                           toString());
              dos.writeUTF(val);
              break;
            }
            if (input.equals(new StringBuffer("--").append(pref).append("--").
                             toString())) {
              // Reading the value without writing it drops the old pair; a file holding --a--, 1,
              // --b--, 2 with pref a set to 3 becomes --b--, 2, --a--, 3.
              dis.readUTF();
            }
            else {
              dos.writeUTF(input);
            }
          }
        }
        else {
          dos.writeUTF(new StringBuffer("--").append(pref).append("--").
                       toString());
          dos.writeUTF(val);
        }
      }
      finally {
        if (dos != null) {
          dos.close();
        }
        if (dis != null) {
          dis.close();
        }
      }
      // The streams are closed before the swap so the temporary file is complete; deleting the old
      // file clears the target for the rename, and a failed rename is reported as an error.
      if (state.exists()) {
        state.delete();
      }
      boolean renamed = temp.renameTo(state);
      if (!renamed) {
        throw new TeamException(new Status(Status.ERROR,
                                           "com.solrotor.eclipse.ui",
                                           -6,
                                           "Error Renaming Preferences File",
                                           null));
      }
    }
    catch (IOException e) {
      throw new TeamException(new Status(Status.ERROR,
                                         "com.solrotor.eclipse.ui",
                                         -6,
                                         new StringBuffer(
                                             "Error Saving Preference: ").
                                         append(e.getMessage()).toString(),
                                         e));
    }
  }

  /**
   * Returns null, not an empty map, when no preference file exists yet. Otherwise reads marker and
   * value pairs and cuts two characters from each end of the marker, so --a-- becomes the key a.
   */
  public HashMap getPreferences()
      throws TeamException {
    IPath stateLocation = SolroTor_CorePlugin.getCorePlugin().
        getStateLocation();
    File state = stateLocation.append(".SolroTorPrefs").toFile();
    if (!state.exists()) {
      return null;
    }
    try {
      DataInputStream dis = new DataInputStream(new FileInputStream(state));
      try {
        HashMap prefs = new HashMap();
        String key = null;
        String val = null;
        while (true) {
          try {
            key = dis.readUTF();
          }
          catch (EOFException e) {
            // End of file is the normal way out; the finally block still closes the stream.
            return prefs;
          }
          if (key.startsWith("--")) {
            val = dis.readUTF();
          }
          key = key.substring(2,
                              key.length() - 2);
          prefs.put(key,
                    val);
        }
      }
      finally {
        if (dis != null) {
          dis.close();
        }
      }
    }
    catch (IOException e) {
      throw new TeamException(new Status(Status.ERROR,
                                         "com.solrotor.eclipse.ui",
                                         -6,
                                         new StringBuffer(
                                             "Error Retrieving Preferences: ").
                                         append(e.getMessage()).toString(),
                                         e));
    }
  }

  /**
   * Writes each server as the marker --NEW--, its name, then exactly the first five strings of its
   * vector, the same layout loadServers reads back.
   */
  private void saveServers()
      throws TeamException {
    IPath stateLocation = SolroTor_CorePlugin.getCorePlugin().
        getStateLocation();
    File temp = stateLocation.append(".SolroTorState.temp").toFile();
    File state = stateLocation.append(".SolroTorState").toFile();
    try {
      DataOutputStream dos = new DataOutputStream(new FileOutputStream(temp));
      try {
        Enumeration keys = SolroTor_ServerManager.servers.keys();
        while (keys.hasMoreElements()) {
          String key = (String) keys.nextElement();
          SolroTor_Server svr = (SolroTor_Server) SolroTor_ServerManager.
              servers.get(key);
          Vector value = svr.getServerVector();
          dos.writeUTF("--NEW--");
          dos.writeUTF(key);
          for (int i = 0; i < 5; i++) {
            dos.writeUTF( (String) value.get(i));
          }
        }
      }
      finally {
        dos.close();
      }
      if (state.exists()) {
        state.delete();
      }
      boolean renamed = temp.renameTo(state);
      if (!renamed) {
        throw new TeamException(new Status(Status.ERROR,
                                           "com.solrotor.eclipse.ui",
                                           -6,
                                           "Error Renaming State File",
                                           null));
      }
    }
    catch (IOException e) {
      throw new TeamException(new Status(Status.ERROR,
                                         "com.solrotor.eclipse.ui",
                                         -6,
                                         new StringBuffer("Error Saving Server: ").
                                         append(e.getMessage()).toString(),
                                         e));
    }
  }

  /**
   * Adds entries from the state file to the current table and leaves it unchanged when no file
   * exists. Strings other than --NEW-- are read and passed over, and end of file ends the loop, so
   * a record cut off midway is dropped.
   */
  public void loadServers()
      throws TeamException {
    IPath stateLocation = SolroTor_CorePlugin.getCorePlugin().
        getStateLocation();
    File state = stateLocation.append(".SolroTorState").toFile();
    if (state.exists()) {
      try {
        DataInputStream dis = new DataInputStream(new FileInputStream(state));
        Vector values = null;
        String input = null;
        String name = null;
        SolroTor_Server svr = null;
        try {
          while (true) {
            input = dis.readUTF();
            if (input.equals("--NEW--")) {
              values = new Vector();
              name = dis.readUTF();
              for (int i = 0; i < 5; i++) {
                values.add(dis.readUTF());
              }
              svr = new SolroTor_Server(name,
                                           values);
              SolroTor_ServerManager.servers.put(name,
                  svr);
            }
          }
        }
        catch (EOFException e) {
          dis.close();
        }
      }
      catch (IOException e) {
        throw new TeamException(new Status(Status.ERROR,
                                           "com.solrotor.eclipse.ui",
                                           -6,
                                           new StringBuffer(
                                               "Error Loading Servers: ").
                                           append(e.getMessage()).toString(),
                                           e));
      }
    }
  }

  /**
   * Returns fresh copies carrying the given view flag, so setting the flag for one view changes
   * neither the stored servers nor those handed to another view.
   */
  public SolroTor_Server[] getServerRoots(boolean isCRView) {
    SolroTor_Server[] obj = (SolroTor_Server[]) SolroTor_ServerManager.servers.
        values().toArray(new SolroTor_Server[0]);
    for (int i = 0; i < obj.length; i++) {
      obj[i] = new SolroTor_Server(obj[i].getName(),
                                      obj[i].getServerVector());
      obj[i].setViewFlag(isCRView);
    }
    return obj;
  }

  /**
   * Unlike the flagged overload, returns the stored server objects themselves.
   */
  public SolroTor_Server[] getServerRoots() {
    return (SolroTor_Server[]) SolroTor_ServerManager.servers.values().
        toArray(new SolroTor_Server[0]);
  }

  public SolroTor_Server getServer(String server) {
    return (SolroTor_Server) SolroTor_ServerManager.servers.get(server);
  }

  public boolean hasServers() {
    if (SolroTor_ServerManager.servers.size() != 0) {
      return true;
    }
    return false;
  }

  /**
   * Saves the server name and local root directory on the project before mapping it to the
   * repository provider; getRepositoryPath later reads the local root back.
   */
  public void shareProject(IProject project,
                           String server_name,
                           String lrd,
                           IProgressMonitor monitor)
      throws TeamException {
    try {
      project.setPersistentProperty(new QualifiedName(SolroTor_CorePlugin.
          Plugin_ID, "server"), server_name);
      project.setPersistentProperty(new QualifiedName(SolroTor_CorePlugin.
          Plugin_ID, "localroot"), lrd);
      RepositoryProvider.map(project,
                             SolroTor_RepositoryProvider.ID);
    }
    catch (CoreException ce) {
      throw new TeamException(ce.getStatus());
    }
  }

  /**
   * Clears only the server property; the stored local root stays on the project after it is
   * unmapped.
   */
  public void disconnectProject(IProject project,
                                IProgressMonitor monitor)
      throws TeamException {
    try {
      project.setPersistentProperty(new QualifiedName(SolroTor_CorePlugin.
          Plugin_ID, "server"), null);
      RepositoryProvider.unmap(project);
    }
    catch (CoreException ce) {
      throw new TeamException(ce.getStatus());
    }
  }

  /**
   * Logs in with the stored vector of the named server through the authentication manager.
   */
  public void login(String server_name,
                    String password)
      throws TeamException {
    try {
      if (!hasServers() || getServer(server_name) == null) {
        throw new TeamException(new Status(Status.ERROR,
                                           "com.solrotor.eclipse.ui",
                                           -6,
                                           "Login Error: Server does not exist",
                                           null));
      }
      SolroTor_AuthManager.login(getServer(server_name).getServerVector(),
                                    password);
    }
    catch (java.rmi.UnmarshalException marshalEx) {
      // An UnmarshalException from the remote call is reported as a mismatch between plugin and
      // server versions; every other exception is wrapped with a Login Error prefix.
      String msg =
          "Login Exception: Your SolroTor-Eclipse plugin version does not correlate\nwith the SolroTor server version. Please check the site -\n    http://www.vendor.example/eclipse/plugins/index.html\nfor the version correlation table, or contact SolroTor support for\nfurther assistance.";
      throw new TeamException(new Status(Status.ERROR,
                                         "com.solrotor.eclipse.ui",
                                         -6,
                                         msg,
                                         marshalEx));
    }
    catch (Exception e) {
      throw new TeamException(new Status(Status.ERROR,
                                         "com.solrotor.eclipse.ui",
                                         -6,
                                         new StringBuffer("Login Error: ").
                                         append(e.getMessage()).toString(),
                                         e));
    }
  }

  /**
   * Builds the path of fullPath relative to the project's local root, using the platform
   * separator. For a project at /w/proj with local root /w, /w/proj/src/A.java becomes
   * proj/src/A.java; with no local root, or one equal to the project location, it becomes
   * src/A.java.
   */
  public static String getRepositoryPath(String fullPath,
                                         IProject project) {
    String relpath = "";
    try {
      String rootDir = project.getLocation().toOSString();
      // Path of the project root below the configured local root directory
      relpath = project.getPersistentProperty(new QualifiedName(
          SolroTor_CorePlugin.Plugin_ID, "localroot"));
      if (relpath == null || relpath.equals(rootDir)) {
        relpath = "";
      }
      else if (relpath != null && relpath.length() > 0) {
        if (rootDir.startsWith(relpath)) {
          relpath = project.getLocation().toOSString().substring(relpath.length());
          // What is left after cutting the local root prefix starts with a separator, which is
          // removed.
          if (relpath.startsWith(File.separator)) {
            relpath = relpath.substring(1);
          }
        }
      }
      // fullPath must begin with the project location plus one separator, since that many
      // characters are cut off.
      if (!fullPath.equals(rootDir)) {
        if (relpath.length() != 0) {
          relpath = new StringBuffer(String.valueOf(relpath)).append(File.
              separator).append(fullPath.substring(rootDir.length() + 1)).
              toString();
        }
        else {
          relpath = fullPath.substring(rootDir.length() + 1);
        }
      }
    }
    catch (Exception e) {
      // Any exception, such as a fullPath shorter than the project location, leaves an empty path.
      relpath = "";
    }
    // An empty result, for the project root itself or after a failure, becomes the single dot.
    if (relpath == null || relpath.length() == 0) {
      relpath = ".";
    }
    return relpath;
  }
}
