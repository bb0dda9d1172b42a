/*
 * Registers the Eclipse team repository provider, identified by ID, that shared projects are
 * mapped to; configuring or deconfiguring a project does nothing, and linked resources are
 * accepted. File moves, deletes, edits and saves go to two hooks held in static fields, so every
 * provider instance hands out the same hook objects.
 */
package com.solrotor.eclipse.core;

import com.solrotor.eclipse.core.teamclient.SolroTor_ModifySaveHook;
import com.solrotor.eclipse.core.teamclient.SolroTor_MoveDeleteHook;

import org.eclipse.core.resources.IFileModificationValidator;
import org.eclipse.core.resources.team.IMoveDeleteHook;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.team.core.RepositoryProvider;

public class SolroTor_RepositoryProvider
    extends RepositoryProvider {
  public static String ID = "com.solrotor.eclipse.core.repositoryprovider";
  private static SolroTor_MoveDeleteHook moveDeleteHook = new SolroTor_MoveDeleteHook();
  private static SolroTor_ModifySaveHook modifySaveHook = new SolroTor_ModifySaveHook();

  public void configureProject()
      throws CoreException {}

  public void deconfigure()
      throws CoreException {}

  public String getID() {
    return SolroTor_RepositoryProvider.ID;
  }

  public IMoveDeleteHook getMoveDeleteHook() {
    return SolroTor_RepositoryProvider.moveDeleteHook;
  }

  public IFileModificationValidator getFileModificationValidator() {
    return SolroTor_RepositoryProvider.modifySaveHook;
  }

  public boolean canHandleLinkedResourceURI() {
    return true;
  }
}
