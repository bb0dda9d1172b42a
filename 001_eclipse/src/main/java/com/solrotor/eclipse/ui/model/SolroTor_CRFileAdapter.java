/*
 * Presents a file of a change request as a leaf with no children. Its icon comes from the editor
 * registry by file name, with a checked-out overlay while the file is out for edit. Its label
 * shows the version only when the file is not out for edit.
 */
package com.solrotor.eclipse.ui.model;

import com.solrotor.eclipse.core.containers.SolroTor_CRFile;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.misc.SolroTor_ImageOverlay;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class SolroTor_CRFileAdapter implements IWorkbenchAdapter {

	public Object getParent(Object obj) {

		return ((SolroTor_CRFile) obj).getParent();

	}

	public Object[] getChildren(Object obj) {
	
		return new Object[0];
	}

	public ImageDescriptor getImageDescriptor(Object obj) {
	
		SolroTor_CRFile file = (SolroTor_CRFile) obj;

		if (file.isOutForEdit() == true) {
			ImageDescriptor fileType = PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(file.getName());
			ImageDescriptor checkedOut = SolroTor_UIPlugin.getUIPlugin().getImageDescriptor("CHECKED_OUT");
			return new SolroTor_ImageOverlay(fileType, checkedOut);
		}

		return PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(file.getName());

	}

	public String getLabel(Object obj) {

		SolroTor_CRFile file = (SolroTor_CRFile) obj;

		String label = "";

		if (file.isOutForEdit()) {
			label = file.getName();
		} else {
			// For example, a file x.java at version 3 reads "x.java [3] ", with a trailing space.
			label = file.getName() + " [" + file.getVersion() + "] ";
		}

		return label;

	}

}
