package com.solrotor.eclipse.ui.views;

import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.core.containers.SolroTor_CRFile;
import com.solrotor.eclipse.core.containers.SolroTor_Server;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Sort the CRs, CR files, and server names 
 */
public class SolroTor_CRSorter extends ViewerSorter {

	public SolroTor_CRSorter() {
		super();
	}

	/**
	 * Returns the category of the given element.  This is to
	 * sort the attr type container before the CRs and CR_files;
	 * put Server objects first
	 *
	 * @param element the element
	 * @return a category
	 */
	public int category(Object element) {
		
		if (element instanceof SolroTor_Server)
			return 1;
		else if (element instanceof SolroTor_CR)
			return 2;
		else if (element instanceof SolroTor_CRFile)
			return 3;
		else
			return 4;

	}

	/**
	 * Compares two elements for sorting purposes. Elements
	 * are separated into categories by SolroTor type.
	 * CRs and CR files are sorted by name in descending order,
	 * everything else by its label text in ascending order.
	 *
	 */
	public int compare(Viewer viewer, Object obj1, Object obj2) {

		int cat1 = category(obj1);
		int cat2 = category(obj2);

		// Objects of different categories order only by category number. Servers come first, then
		// CRs, then CR files, then everything else. The numbers run from 1 to 4, so the
		// subtraction cannot overflow.
		if (cat1 != cat2)
			return cat1 - cat2;
		
		// The -1 multiplier reverses the case-insensitive comparison, which lists CRs and CR files
		// in descending name order.
		int order = -1;
		
		if (obj1 instanceof SolroTor_CR) {
			String stringObj1 = ((SolroTor_CR) obj1).getName();
			String stringObj2 = ((SolroTor_CR) obj2).getName();

			// A null name is treated as empty, so in this descending order it sorts after every
			// non-empty name.
			if (stringObj1 == null) 
				stringObj1= "";
			if (stringObj2 == null) 
				stringObj2= "";

			order = order * stringObj1.compareToIgnoreCase(stringObj2);		

			return order;
		}
		else if (obj1 instanceof SolroTor_CRFile) {
			String stringObj1 = ((SolroTor_CRFile) obj1).getName();
			String stringObj2 = ((SolroTor_CRFile) obj2).getName();

			if (stringObj1 == null) 
				stringObj1= "";
			if (stringObj2 == null) 
				stringObj2= "";

			order = order * stringObj1.compareToIgnoreCase(stringObj2);		

			return order;
		}
		else {
			// This requires a TreeViewer with a WorkbenchLabelProvider, as the view sets up; any
			// other viewer or provider throws ClassCastException here.
			WorkbenchLabelProvider lp = (WorkbenchLabelProvider) ((TreeViewer) viewer).getLabelProvider();

			String name1 = lp.getText(obj1);
			String name2 = lp.getText(obj2);

			if (name1 == null) 
				name1= "";
			if (name2 == null) 
				name2= "";

			return name1.compareToIgnoreCase(name2);
		}
	}
}
