/*
 * Holds the core plugin's static instance, creates the server manager at startup and loads the
 * saved server list into it, and keeps a small piece of refactoring state that other code fills
 * and reads. That state is set in separate calls: storeRefactorInfo fills the files and the CR
 * object, setFromRefactor sets the flag, and clearRefactorInfo resets all three together.
 */
package com.solrotor.eclipse.core;

import com.solrotor.eclipse.core.containers.SolroTor_CR;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.team.core.TeamException;

import scm.eclipse.wrappers.SolroTor_AuthManager;

public class SolroTor_CorePlugin extends Plugin {
  public static String Plugin_ID = "com.solrotor.eclipse.core";
  private static SolroTor_CorePlugin cMe;
  private SolroTor_ServerManager
      server_manager;
  private IFile[] files;
  private boolean refactor = false;
  private SolroTor_CR cr;

  public SolroTor_CorePlugin(IPluginDescriptor desc) {
    super(desc);
    cMe = this;
  }

  public static SolroTor_CorePlugin getCorePlugin() {
    return cMe;
  }

  public void startup()
      throws CoreException {
    super.startup();
    this.server_manager = new SolroTor_ServerManager();
    try {
      this.server_manager.loadServers();
    }
    catch (TeamException te) {
      // A failure to read the saved server list aborts startup, and the TeamException status is
      // reused as the CoreException status.
      throw new CoreException(te.getStatus());
    }
  }

  public void shutdown()
      throws CoreException {
    super.shutdown();
    SolroTor_AuthManager.shutdown();
  }

  public static SolroTor_ServerManager getServerManager() {
    // Relies on the instance set in the constructor and on the manager created in startup, so it
    // returns null until startup has run.
    return SolroTor_CorePlugin.cMe.server_manager;
  }

  public static void coreDebug(String message) {
    // Opens the log file in append mode for each message and closes it afterwards; any failure,
    // such as an unwritable file, is dropped without a trace.
    try {
      FileOutputStream fos = new FileOutputStream("/tmp/eclipse.log",
                                                  true);
      PrintWriter logger = new PrintWriter(fos,
                                           true);
      logger.println(message);
      fos.close();
    }
    catch (Exception e) {}
  }

  public boolean isRefactorCall() {
    return this.refactor;
  }

  public SolroTor_CR selectedCR() {
    return this.cr;
  }

  public IFile[] filesRefactored() {
    return this.files;
  }

  public void storeRefactorInfo(IFile[] files,
                                SolroTor_CR cr) {
    this.cr = cr;
    this.files = files;
  }

  public void clearRefactorInfo() {
    // Clears only when files, the CR object and the refactor flag are all set; if any one is
    // missing, all three keep their current values.
    if (this.files != null && this.cr != null && this.refactor) {
      this.refactor = false;
      this.files = null;
      this.cr = null;
    }
  }

  public void setFromRefactor(boolean fromRefactor) {
    this.refactor = fromRefactor;
  }
}
