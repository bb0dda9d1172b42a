/*
 * Answers whether a tree node can expand without fetching its children: null and files never can,
 * a change request asks itself, and every other element, such as servers and folders, is assumed
 * to have children.
 */
package com.solrotor.eclipse.ui.model;

import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.core.containers.SolroTor_CRFile;
import com.solrotor.eclipse.core.containers.SolroTor_RemoteFile;

import org.eclipse.ui.model.WorkbenchContentProvider;

public class SolroTor_ContentProvider extends WorkbenchContentProvider {

	public boolean hasChildren(Object element) {

		if (element == null) {
			return false;
		}

		if (element instanceof SolroTor_RemoteFile) {
			return false;
		} else
		if (element instanceof SolroTor_CR) {
			return ((SolroTor_CR) element).hasChildren();
		} else
		if (element instanceof SolroTor_CRFile) {
			return false;
		}

		return true;

	}

}
