/*
 * Shows the given workspace files in a one-column, multi-select table inside a message dialog with
 * "Add Source" and "Cancel" buttons. The caller reads the chosen files through getSelectedFiles.
 * createCustomArea copies the incoming Vector into an IFile array. That array feeds the viewer and
 * is also what the "Select All" checkbox selects. A viewer selection listener rebuilds the result
 * on every change, and it unchecks the box whenever not every row is selected.
 */
package com.solrotor.eclipse.ui.dialogs;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.model.AdaptableList;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class SolroTor_ShowOutgoingDialog extends MessageDialog
{
	/**
	 * The caller's Vector of files; createCustomArea casts each element to IFile, so a non-IFile
	 * element throws ClassCastException there.
	 */
	private Vector files;
	
	private TableViewer tableviewer;
	/**
	 * Cleared and refilled on each selection change with only the IFile entries of the current
	 * selection.
	 */
	private Vector result = new Vector(); 
	private Button allCheck;
	private IFile[] allFiles;
	private Table table;
	
	public SolroTor_ShowOutgoingDialog(Shell sh, IResource res, Vector files) {
		super(sh, "Show Outgoing Files", null,
				"Outgoing files under " + res.getName(), MessageDialog.NONE,
				new String[] {"Add Source", "Cancel"}, 0);
		
		this.files = files;
	}
	
	public Control createCustomArea(Composite parent) {
		Composite composite = new Composite(parent, 0);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Set up layout. 
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);
		
		// set up table
		table = new Table(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 250;
		data.widthHint = 400;
		table.setLayoutData(data);
		TableLayout tableLayout = new TableLayout();
		tableLayout.addColumnData(new ColumnWeightData(100,true));
		table.setLayout(tableLayout);
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setResizable(true);
		
		tableviewer = new TableViewer(table);
		tableviewer.setContentProvider(new WorkbenchContentProvider());
		tableviewer.setLabelProvider(new WorkbenchLabelProvider());
		// This replaces the workbench label provider set on the line above, so rows are labelled
		// by SolroTorWorkspacePathLabelProvider.
		tableviewer.setLabelProvider(new SolroTorWorkspacePathLabelProvider());
		
		tableviewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				result.removeAllElements();
				Object[] curSelection = ((IStructuredSelection) tableviewer.getSelection()).toArray();
				for (int i = 0; i < curSelection.length; i++) {
					if (curSelection[i] instanceof IFile) {
						result.add((IFile) curSelection[i]);
					}
				}
				// This only ever unchecks the box: with 3 of 4 rows selected the lengths differ
				// and "Select All" goes off, while a manual selection of all rows leaves it as it
				// was.
				if (curSelection.length != allFiles.length)
					allCheck.setSelection(false);
			}
		});
		
		allFiles = new IFile[files.size()];
		for (int i = 0; i < files.size(); i++)
			allFiles[i] = (IFile) files.get(i);
		
		// AdaptableList wraps the array so WorkbenchContentProvider can report each file as a row.
		AdaptableList input = new AdaptableList(allFiles);
		tableviewer.setInput(input);
		
		// set up check-all button
		allCheck = new Button(composite, SWT.CHECK | SWT.LEFT);
		allCheck.setText("Select All");
		allCheck.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		allCheck.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				boolean all = allCheck.getSelection();
				if (all) {
					// The viewer's setSelection fires the selection listener above, which refills
					// result; the counts then match, so the box stays checked.
					tableviewer.setSelection(new StructuredSelection(allFiles), true);
				}
				else {
					// Unchecking clears the selection only when every row is still selected; a
					// selection the user already narrowed is kept.
					if (table.getSelectionCount() == allFiles.length) {
						tableviewer.setSelection(null, true);
					}
				}				
			}
		});
		allCheck.setSelection(false);
		
		return composite;
	}

	/**
	 * Returns the live result Vector that the listener keeps rebuilding, not a snapshot.
	 */
	public Vector getSelectedFiles() {
		return result;
	}
}
