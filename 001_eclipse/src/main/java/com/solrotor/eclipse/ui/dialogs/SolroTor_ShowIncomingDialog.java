/*
 * A message dialog whose custom area is a single-column, multi-select table of file rows with a
 * "Select All" check box below it. Every table selection or check-box change rebuilds result from
 * the table's selection, and callers read it through getSelectedRowIndexes after open returns. The
 * protected constructor lets a subclass reuse the list with other buttons and another row image.
 * The row image is created in createCustomArea and is released only when the caller calls
 * disposeImages.
 */
package com.solrotor.eclipse.ui.dialogs;

import com.solrotor.eclipse.ui.SolroTor_UIPlugin;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.swt.widgets.TableItem;

/**
 * Lists the repository files missing from the workspace; the user picks the ones to extract.
 * Each row is a Vector [repository dir, name, version, type, CRC, local path].
 */
public class SolroTor_ShowIncomingDialog extends MessageDialog
{
	/**
	 * Each element is a row Vector whose first three entries are read as strings for the label.
	 */
	private Vector files;
	/**
	 * This one Vector is reused: it is cleared and refilled, and returned by reference.
	 */
	private Vector result = new Vector();
	private String imageKey;
	/**
	 * Non-null from createCustomArea until disposeImages frees it.
	 */
	private Image checkOutImage = null;
	private Button allCheck;
	private Table table;
	
	public SolroTor_ShowIncomingDialog(Shell sh, IResource res, Vector files) {
		this(sh, "Show Incoming Files", "Incoming files under " + res.getName(),
				new String[] {"Extract", "Cancel"}, files, SolroTor_UIPlugin.CHECK_OUT_IMAGE_DESC);
	}
	
	/**
	 * A list of the given rows, each shown with the image of imageKey, under these buttons
	 */
	protected SolroTor_ShowIncomingDialog(Shell sh, String title, String message, String[] buttons,
			Vector files, String imageKey) {
		// There is no title image and no dialog icon, and button 0 is the default.
		super(sh, title, null, message, MessageDialog.NONE, buttons, 0);
		
		// The resize style is added on top of the inherited shell style.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.files = files;
		this.imageKey = imageKey;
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
		// A single weighted column spans the whole table width.
		tableLayout.addColumnData(new ColumnWeightData(100,true));
		table.setLayout(tableLayout);
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setResizable(true);
		
		// A new image is created from the descriptor for imageKey; it is disposed only through
		// disposeImages.
		checkOutImage = SolroTor_UIPlugin.getUIPlugin().getImageDescriptor(imageKey).createImage();
		for (int i = 0; i < files.size(); i++) {
			Vector row = (Vector) files.get(i);
			TableItem tableItem = new TableItem(table, SWT.NONE);
			// For example, a row with dir "src", name "A.java" and version "3" shows "src/A.java
			// [3]" where the file separator is "/".
			tableItem.setText((String) row.get(0) + File.separator + (String) row.get(1) + "  [" + (String) row.get(2) + "]");
			tableItem.setImage(checkOutImage);
		}
		
		// Each selection change in the table rebuilds result.
		table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				handleTableSelection();
			}
		});
		
		// set up check-all button
		allCheck = new Button(composite, SWT.CHECK | SWT.LEFT);
		allCheck.setText("Select All");
		allCheck.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		allCheck.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Checking the box selects every row. Unchecking clears the selection only while
				// all rows are still selected.
				if (allCheck.getSelection())
					table.selectAll();
				else if (table.getSelectionCount() == files.size())
					table.deselectAll();
				// Programmatic selectAll and deselectAll do not raise SWT Selection events, so
				// result is refreshed explicitly here.
				handleTableSelection();
			}
		});
		allCheck.setSelection(false);
		
		return composite;
	}

	private void handleTableSelection() {
		// result is emptied and refilled so that it always mirrors the table's current selection.
		result.removeAllElements();
		int[] indices = table.getSelectionIndices();
		for (int i = 0; i < indices.length; i++)
			result.add(new Integer(indices[i]));
		// Deselecting any row unchecks Select All. Selecting every row by hand does not check it.
		if (indices.length != files.size())
			allCheck.setSelection(false);
	}

	/**
	 * Returns the indexes (Integer) of the selected rows
	 */
	public Vector getSelectedRowIndexes() {
		// This is the live Vector of Integer indexes into files. It is empty when no row was
		// chosen.
		return result;
	}

	/**
	 * Setting the field to null makes later calls do nothing.
	 */
	public void disposeImages() {
		if (checkOutImage != null) {
			checkOutImage.dispose();
			checkOutImage = null;
		}
	}
}
