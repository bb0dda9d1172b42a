/*
 * Lists the checked-out files under a resource in a multi-selection table and offers Check In,
 * Unlock and Cancel as buttons 0, 1 and 2. A selection listener rebuilds the result vector from
 * the viewer on each selection change. A Select All check box selects every row or clears a full
 * selection. getSelectedFiles hands out that vector after the dialog closes, so callers act on the
 * last selection.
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

public class SolroTor_ShowAllCheckedOutDialog extends MessageDialog {
	
	private Vector files;
	private TableViewer tableviewer;
	/**
	 * Rebuilt on each selection change; getSelectedFiles returns this same instance.
	 */
	private Vector result = new Vector();
	private Button allCheck;
	/**
	 * Array form of files, used as viewer input and as the total for comparing selection counts.
	 */
	private IFile in[];
	private Table table;
	
	public SolroTor_ShowAllCheckedOutDialog(Shell sh, IResource res, Vector files) {
		super( sh, "Show All Checked Out Files", null,new StringBuffer("Checked out files under ").append(res.getName()).toString(),  SWT.NONE, new String[]{"Check In", "Unlock", "Cancel"}, SWT.NONE);
		this.files = files;
	}

	public Control createCustomArea(Composite parent) { 		
		Composite com1 = new Composite(parent, SWT.NONE);
		com1.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;		
		com1.setLayout(layout);
			
		//create the table viewer for files
		table = new Table(com1, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
    	GridData data = new GridData(GridData.FILL_BOTH);
    	data.heightHint = 250;
    	data.widthHint = 400;
    	table.setLayoutData(data);
    	TableLayout tlayout = new TableLayout();
	    tlayout.addColumnData(new ColumnWeightData(100, true));
	    table.setLayout(tlayout);
	    TableColumn col = new TableColumn(table, SWT.NONE);
	    col.setResizable(true);
	    
	    tableviewer = new TableViewer(table);
    	tableviewer.setContentProvider(new WorkbenchContentProvider());
		tableviewer.setLabelProvider(new WorkbenchLabelProvider());

	    // The viewer keeps only this later label provider.
	    tableviewer.setLabelProvider(new SolroTorWorkspacePathLabelProvider());
		
		tableviewer.addSelectionChangedListener(
            new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    // Cleared first so the vector matches the current selection exactly; only
                    // IFile elements are kept.
                    result.removeAllElements();
                    Object obj[] = ((IStructuredSelection)tableviewer.getSelection()).toArray();
                    for (int i = 0; i < obj.length; i++) {
                        if (obj[i] instanceof IFile)
                            result.add((IFile)obj[i]);
                    }
                    
                    // Any selection short of every row, e.g. 3 of 5 files, unticks Select All.
                    if (obj.length != in.length)
                        allCheck.setSelection(false);
                }
            });
                    
		in = new IFile[files.size()];
		// Each element of files must be an IFile, as each is cast.
		for (int i= 0; i < files.size(); i++)
			in[i] = (IFile)files.get(i);
		
		AdaptableList input = new AdaptableList(in);
	    tableviewer.setInput(input);
	    
	    allCheck = new Button(com1, SWT.CHECK | SWT.LEFT);
	    allCheck.setText("Select All");
	    allCheck.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    allCheck.addListener(SWT.Selection,new Listener() {

			public void handleEvent(Event event) {
				boolean all = allCheck.getSelection();
			
				// Ticking selects every file, which fires the listener above and fills result with
				// all of them; unticking clears the selection only when every row is selected, so
				// a partial selection made by hand is kept.
				if ( all )
					tableviewer.setSelection(new StructuredSelection(in),true);
				else
				    if (table.getSelectionCount() == in.length)
				        tableviewer.setSelection(null,true);
			}
	    	
	    });
	    allCheck.setSelection(false);
		return com1;				
	}
	
	public Vector getSelectedFiles()
	{
		// Empty if the user never selected a row.
		return result;
	}
}
