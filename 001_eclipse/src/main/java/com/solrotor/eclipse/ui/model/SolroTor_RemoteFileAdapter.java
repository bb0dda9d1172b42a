/*
 * Presents a remote file as a leaf whose label is its name plus its version in brackets. Its icon
 * is the editor-registry image for its name, with an overlay for a checkout, a soft lock or common
 * status.
 */
package com.solrotor.eclipse.ui.model;

import com.solrotor.eclipse.core.containers.SolroTor_RemoteFile;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.misc.SolroTor_ImageOverlay;

import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class SolroTor_RemoteFileAdapter implements IWorkbenchAdapter {

	public Object getParent(Object obj) {

		return ((SolroTor_RemoteFile) obj).getParent();

	}

	public Object[] getChildren(Object obj) {
	
		return new Object[0];

	}

	public ImageDescriptor getImageDescriptor(Object obj) {

		ImageDescriptor fileType = PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(((SolroTor_RemoteFile) obj).getName());
			SolroTor_UIPlugin uiPlug = SolroTor_UIPlugin.getUIPlugin();

			SolroTor_RemoteFile file = (SolroTor_RemoteFile) obj;
			String editor = file.getEditor();
	
		// An editor entry takes precedence over the soft lock state and the common flag. The
		// editor is compared with the third entry of the parent's server vector to choose between
		// the CHECKED_OUT and CHECKED_OUT_OTHER overlays.
		if (editor != null && editor.length() > 0) {
			
			Vector vec = file.getParent().server;

			ImageDescriptor desc = null;
		
			if (editor.equals(vec.get(2))) {
				desc = uiPlug.getImageDescriptor(SolroTor_UIPlugin.CHECKED_OUT_IMAGE_DESC);
			} else {
				desc = uiPlug.getImageDescriptor(SolroTor_UIPlugin.CHECKED_OUT_OTHER_IMAGE_DESC);
			}
	
			return new SolroTor_ImageOverlay(fileType, desc);
		
		} else
		if (file.getSoftLockState() != 0) {

			ImageDescriptor desc = null;

			// A state of 2 gets the checked-out overlay and any other nonzero state gets the soft
			// overlay; a state of 0 falls through to the common check.
			if (file.getSoftLockState() == 2) {
				desc = uiPlug.getImageDescriptor(SolroTor_UIPlugin.CHECKED_OUT_IMAGE_DESC);
			} else {
				desc = uiPlug.getImageDescriptor(SolroTor_UIPlugin.CHECKED_OUT_SOFT_IMAGE_DESC);
			}
	
			return new SolroTor_ImageOverlay(fileType, desc);
		}

		if (file.isCommon()) {

			ImageDescriptor desc = uiPlug.getImageDescriptor(SolroTor_UIPlugin.COMMON_IMAGE_DESC);

			return new SolroTor_ImageOverlay(fileType, desc);

		}

		return fileType;

	}

	public String getLabel(Object obj) {

		SolroTor_RemoteFile file = (SolroTor_RemoteFile) obj;

		String label = file.getName() + "  [" + file.getVersion() + "]";

		return label;

	}

}
