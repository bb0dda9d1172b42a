package com.solrotor.eclipse.ui.dialogs;

import com.solrotor.eclipse.ui.SolroTor_UIPlugin;

import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Shell;

/**
 * Lists the workspace files that differ from the repository; the user overwrites
 * the selected ones with the repository version (0) or compares the first one (1).
 * Each row is a Vector [repository dir, name, version, type, CRC, local path].
 */
public class SolroTor_ShowOutOfSyncDialog extends SolroTor_ShowIncomingDialog
{
	public SolroTor_ShowOutOfSyncDialog(Shell sh, IResource res, Vector files) {
		super(sh, "Synchronize Files", "Out of sync files under " + res.getName(),
				new String[] {"Extract", "Compare", "Cancel"}, files, SolroTor_UIPlugin.MERGE_IMAGE_DESC);
	}
}
