package com.solrotor.eclipse.ui.views;

import com.solrotor.eclipse.core.containers.SolroTor_RemoteDir;
import com.solrotor.eclipse.core.containers.SolroTor_RemoteFile;
import com.solrotor.eclipse.core.containers.SolroTor_Server;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Sort the server names, directories and files of the repository view
 */
public class SolroTor_FileSorter extends ViewerSorter {

	public SolroTor_FileSorter() {
		super();
	}

	/**
	 * Returns the category of the given element.  Server objects
	 * come first, then directories, then files.
	 *
	 * @param element the element
	 * @return a category
	 */
	public int category(Object element) {
		
		if (element instanceof SolroTor_Server)
			return 1;
		else if (element instanceof SolroTor_RemoteDir)
			return 2;
		else if (element instanceof SolroTor_RemoteFile)
			return 3;
		else
			return 4;

	}

	/**
	 * Compares two elements for sorting purposes. Elements
	 * are separated into categories by SolroTor type.
	 * Directories and files are sorted by name in ascending order,
	 * everything else by its label text in ascending order.
	 *
	 */
	public int compare(Viewer viewer, Object obj1, Object obj2) {

		int cat1 = category(obj1);
		int cat2 = category(obj2);

		if (cat1 != cat2)
			return cat1 - cat2;
		
		String name1;
		String name2;

		if (obj1 instanceof SolroTor_RemoteDir) {
			name1 = ((SolroTor_RemoteDir) obj1).getName();
			name2 = ((SolroTor_RemoteDir) obj2).getName();
		}
		else if (obj1 instanceof SolroTor_RemoteFile) {
			name1 = ((SolroTor_RemoteFile) obj1).getName();
			name2 = ((SolroTor_RemoteFile) obj2).getName();
		}
		else {
			WorkbenchLabelProvider lp = (WorkbenchLabelProvider) ((TreeViewer) viewer).getLabelProvider();

			name1 = lp.getText(obj1);
			name2 = lp.getText(obj2);
		}

		if (name1 == null) 
			name1= "";
		if (name2 == null) 
			name2= "";

		return name1.compareToIgnoreCase(name2);
	}
}
