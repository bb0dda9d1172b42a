/*
 * Asks the user to pick a change request, and in the synchronizer case also a move/rename source,
 * to record a move or rename against. The change request table is filled from the CRs the named
 * server returns. A row is pre-selected when its name matches the change request view's selection.
 * Selection listeners on both tables write the chosen CR and source into fields, report the CR
 * back to the CR view, and enable the first button once that mode's choices are made. open() must
 * run create() before showing, so that this button can start disabled or enabled. getCR and
 * getRenameFile read the fields after the dialog closes.
 */
package com.solrotor.eclipse.ui.dialogs;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.core.containers.SolroTor_CRFile;
import com.solrotor.eclipse.core.containers.SolroTor_Server;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.model.AdaptableList;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import scm.eclipse.wrappers.SolroTor_CRWrapper;

public class SolroTor_MoveDialog extends MessageDialog {
	
	//default options for the dialog	
	private static String[] options = {"Move/Rename in Repository", "Move/Rename Locally Only"};
	private String server_name;
	private ISelection crViewSelection;
	/**
	 * Non-applied move sources as path strings; null marks the plain constructor, and the CR
	 * listener uses that null to enable the first button without a source being chosen.
	 */
	private Vector cRenameFiles;
	
	//crTable widgets
	private Table crTable;
	private TableViewer crTableViewer;
	
	//renameFilesTable widgets	
	private Table renameFilesTable;
	private TableViewer renameFilesViewer;
	
	/**
	 * Chosen CR, set either by pre-selection in fillCrTableViewer or by the CR table listener;
	 * stays null if no CR is chosen.
	 */
	private SolroTor_CR cr = null;
	/**
	 * Text of the selected rename-source row, with backslashes already turned to slashes by
	 * fillRenameFileTable; null until the user picks a row.
	 */
	private String cRenameSelection;
	
	/**
	 * Set only by the synchronizer constructor; it puts the CR table in a group, adds the source
	 * table and relabels the second button.
	 */
	private boolean calledFromSynchronizer = false;
	/**
	 * Set by fillCrTableViewer when a CR was pre-selected and no source is still needed; open()
	 * uses it as the first button's starting state.
	 */
	private boolean crPreselected = false;
	
	/**
	 * Shows server, lookup and empty-list errors; it is created in createCustomArea before
	 * fillCrTableViewer writes to it.
	 */
	private Label error_label;
		
	/**
	 * 
	 * @param parent - parent shell.
	 * @param server_name - server name.
	 * @param crViewSelection - current selection in the change request view.
	 */
	public SolroTor_MoveDialog(Shell parent, String server_name, ISelection crViewSelection) {
		// MessageDialog gives each option button its index as id, so index 0 is the repository
		// move and index 1 the local-only move; type 3 is MessageDialog.QUESTION and the default
		// button index SWT.NONE is 0.
		super(parent, "Move/Rename in the Repository", null, "Please select the CR to record this operation against,\n", 3, options, SWT.NONE);
		this.server_name = server_name;
		this.crViewSelection = crViewSelection;
		this.cRenameFiles = null;
		this.cRenameSelection = null;
		
	}
	
	/**
	 * Constuctor used when called from the synchronizer.
	 * @param parent - parent shell.
	 * @param server_name - server name.
	 * @param crViewSelection - current selection in the change request view.
	 * @param renameFiles - the non applied file moves.
	 * @param renameTarget - the selected file, passed so that the informational message can be made complete.
	 */
	public SolroTor_MoveDialog(Shell shell, String server_name, ISelection crViewSelection, Vector renameFiles, String renameTarget) {		
        // The message names the target file, e.g. renameTarget "src/A.java" ends the message with
        // a line reading "File: src/A.java".
        super(shell, "Move/Rename in the Repository", null, 
                new StringBuffer("Please select the CR and rename source for -\n").append("File: ").append(renameTarget).toString(), 3, options, SWT.NONE);
        this.server_name = server_name;
		this.crViewSelection = crViewSelection;	
		this.calledFromSynchronizer = true;
		this.cRenameFiles = renameFiles;
		this.cRenameSelection = null;
	}
	
	/** 
	 * Overriding open, in order to enable the "Move/Rename in Repository" button at the right time.
	 * The button is enabled if no sources are available, or a valid CR is present, otherwise its
	 * disabled.
	 */	
	public int open()
	{
		// Builds the shell and buttons now, because getButton only returns widgets after creation;
		// Window.open then skips creating the shell again.
		this.create();
		Button moveInRep = getButton(0);
		
		// Starts disabled unless a CR was matched from the view selection; the table listeners
		// enable it later.
		moveInRep.setEnabled(crPreselected);
		if (this.calledFromSynchronizer)
		    this.getButton(1).setText("Cancel");
		return super.open();
	}

	/**
	 * Overriding this method to add a call to fillCrTableViewer
	 * @see MessageDialog#createCustomArea(Composite)
	 */
	public Control createCustomArea(Composite parent)
	{
		Composite com1 = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 10;
		layout.numColumns = 2;		
		com1.setLayout(layout);
		
		GridData data = new GridData(GridData.FILL_BOTH);
		com1.setLayoutData(data);
		
		error_label = new Label(com1, SWT.WRAP);
		error_label.setText(" ");	
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		error_label.setLayoutData(data);
		
		Composite upperContainer = null;
		// In synchronizer mode the CR table sits in a titled group; otherwise it sits under a
		// plain label directly in com1.
		if (calledFromSynchronizer)
		    upperContainer = createGroup(com1, "Select Change Request:", 2);
		else {
		    Label lbl = new Label(com1, SWT.WRAP);
		    lbl.setText("Select Change Request:");		    
		    data = new GridData(GridData.FILL_HORIZONTAL);
		    data.horizontalSpan = 2;
		    lbl.setLayoutData(data);
		    upperContainer = com1;
		}
		    data = new GridData(GridData.FILL_BOTH);
		    data.horizontalSpan = 2;
		    data.heightHint = 125;
		    // Single selection, so the listener only needs the first selected element.
		    crTable = new Table(upperContainer, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE | SWT.FULL_SELECTION);
		    crTable.setLayoutData(data);
		    TableLayout tlayout = new TableLayout();
		    tlayout.addColumnData(new ColumnWeightData(100, true));
		    crTable.setLayout(tlayout);
		    
		    TableColumn col = new TableColumn(crTable, SWT.NONE);
		    col.setResizable(true);
		    
		    crTableViewer = new TableViewer(crTable);
		    crTableViewer.setContentProvider(new WorkbenchContentProvider());
		    crTableViewer.setLabelProvider(new WorkbenchLabelProvider());		    
		    crTableViewer.addSelectionChangedListener(
	                new ISelectionChangedListener() {
	                    public void selectionChanged(SelectionChangedEvent event) {
	                        // Reads from the viewer, so cr is the SolroTor_CR element itself; an
	                        // empty selection gives null.
	                        cr = (SolroTor_CR)((IStructuredSelection)crTableViewer.getSelection()).getFirstElement();
	                        // Reports the chosen CR to the view registered as "CR_VIEW" as a
	                        // one-element vector, if that view is present.
	                        SolroTor_CRView crView = (SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
	                        Vector crs = new Vector();
	                        crs.add(cr);
	                        if (crView != null) crView.setCurrentCR(crs);
	                        // Enables the first button at once in plain mode, or in synchronizer
	                        // mode only once a rename source has also been picked.
	                        if (cRenameFiles == null || cRenameSelection != null) {
	                            Button moveInRep = getButton(0);
	                            moveInRep.setEnabled(true);
	                        }
	                    }
	                });
		    // Runs after the listener is attached and after error_label exists, because it writes
		    // to the label and disables the table on failure.
		    fillCrTableViewer();
		Label gap1 = new Label(com1, SWT.WRAP);
		gap1.setText("");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		gap1.setLayoutData(data);
		
		if (calledFromSynchronizer) {
		    Group group2 = createGroup(com1, "Select Move/Rename Source:", 2);		    
		    data = new GridData(GridData.FILL_BOTH);
		    data.horizontalSpan = 2;
		    data.heightHint = 125;
		    renameFilesTable = new Table(group2, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE | SWT.FULL_SELECTION);
		    renameFilesTable.setLayoutData(data);
		    TableLayout rtlayout = new TableLayout();
		    rtlayout.addColumnData(new ColumnWeightData(100, true));
		    renameFilesTable.setLayout(rtlayout);
		    
		    TableColumn renCol = new TableColumn(renameFilesTable, SWT.NONE);
		    renCol.setResizable(true);
		    
		    renameFilesViewer = new TableViewer(renameFilesTable);
		    renameFilesViewer.setContentProvider(new WorkbenchContentProvider());
		    renameFilesViewer.setLabelProvider(new WorkbenchLabelProvider());		    
		    renameFilesViewer.addSelectionChangedListener(
	                new ISelectionChangedListener() {
	                    public void selectionChanged(SelectionChangedEvent event) {
	                        TableItem[] selection = renameFilesTable.getSelection();
	                        // The table is SWT.SINGLE, so the first selected item is the one
	                        // picked; its text is the slash-normalised path.
	                        cRenameSelection = selection[0].getText();
	                        Button moveInRep = getButton(0);
	                        // A source alone is not enough: the button waits until a CR is also
	                        // chosen.
	                        if (cr != null) moveInRep.setEnabled(true);
	                        else moveInRep.setEnabled(false);                        
	                    }
	                });
		    fillRenameFileTable();
		} else {
		    Label gap2 = new Label(com1, SWT.WRAP);
		    gap2.setText("");
		    data = new GridData(GridData.FILL_HORIZONTAL);
		    data.horizontalSpan = 2;
		    gap2.setLayoutData(data);
		}

		return com1;
	}
	
	
	/**
	 * Builds a group spanning both columns of com1, with its own grid of cols equal-width columns;
	 * a null text leaves it untitled.
	 */
	private Group createGroup(Composite com1, String text, int cols)
	{
		Group group = new Group(com1, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		group.setLayoutData(data);
		if (text != null)
			group.setText(text);
		GridLayout grplayout = new GridLayout();
		grplayout.numColumns = cols;
		grplayout.makeColumnsEqualWidth = true;
		group.setLayout(grplayout);
		
		return group;
	}
	/**
	 * fills the Change request table with the CR defined for the user.
	 */	
	private void fillCrTableViewer() {
		//find the server in the server manager and use its server vector to get a list of crs
		if (!SolroTor_CorePlugin.getServerManager().checkName(server_name))
		{
			// Without a known server name the table is disabled and cr stays null, so the first
			// button stays disabled.
			error_label.setText("Server does not exist !! \n ");
			crTableViewer.getTable().setEnabled(false);
			return;
		}
		SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server_name); 
		 Vector in = null;
		 // Each element of the returned vector is itself a vector of CR fields, turned into a
		 // SolroTor_CR below.
		 try
		 {
			in = SolroTor_CRWrapper.getCRs(svr.getServerVector());
		 } 
		 catch (Exception e)
		 {
		 	// String.valueOf turns a null exception message into the text "null" instead of
		 	// failing.
		 	error_label.setText(new StringBuffer(String.valueOf(e.getMessage())).append("\n ").toString());
		 	crTableViewer.getTable().setEnabled(false);
			return;				 	
		 }
		if (in != null && in.size() != 0) {
		    SolroTor_CR result[] = new SolroTor_CR[in.size()];
		    AdaptableList input = new AdaptableList();
		    // Walks backwards, so the list order is reversed: CRs returned as A, B, C are listed
		    // as C, B, A; CRs in testing state are left out.
		    for (int i = in.size() - 1; i >= 0; i--) {
		        Vector val = (Vector)in.get(i);
		        result[i] = new SolroTor_CR(val, svr.getServerVector());
		        if (!result[i].inTestingState())
		        	input.add(result[i]);
		    }
		    if (input.size() == 0) {
		    	error_label.setText("There are no valid CRs currently assigned to the user \n ");
		    	crTableViewer.getTable().setEnabled(false);
		    	return;
		    }
		    crTableViewer.setInput(input);
		    
		    // Takes the view's first selected element, using a file's parent CR or the CR itself,
		    // and matches it against listed CRs by name.
		    if (crViewSelection != null && !crViewSelection.isEmpty()) {
		        SolroTor_CR crFromViewer = null;
		        Object tempObject = ((IStructuredSelection)crViewSelection).getFirstElement();
		        if (tempObject instanceof SolroTor_CRFile)
		            crFromViewer = ((SolroTor_CRFile)tempObject).getParent();
		        if (tempObject instanceof SolroTor_CR)
		            crFromViewer = (SolroTor_CR)tempObject;
		        if (crFromViewer != null) {
		            for (int i = 0; i < input.size(); i++) {
		                // Index i follows the viewer's element order, which is the order of input
		                // since no sorter is set.
		                SolroTor_CR tempCR = (SolroTor_CR)crTableViewer.getElementAt(i);
		                if (tempCR.getName().equals(crFromViewer.getName())) {
		                    crTable.select(i);
		                    cr = tempCR;
		                    // In synchronizer mode a source is still needed, so the row is
		                    // selected but crPreselected stays false; the source listener enables
		                    // the button later.
		                    if (cRenameFiles != null && cRenameSelection == null) return;
		                    else {
		                        crPreselected = true;
		                        return;
		                    }
		                }
		            }
		        }
		    }
		}
		else
		{			
			error_label.setText("There are no CRs currently assigned to the user \n ");
			crTableViewer.getTable().setEnabled(false);
		}
	}
	/**
	 * fills the rename file table with the non applied moves. 		
	 */
	private void fillRenameFileTable() {
	    for (Iterator rfIter = cRenameFiles.iterator(); rfIter.hasNext(); ) {
	        String renameFile = (String)rfIter.next();
	        TableItem tableItem = new TableItem(renameFilesTable, SWT.NONE);	        
	        // On platforms whose separator is not a slash each backslash becomes a slash, so
	        // src\a\B.java is shown and later returned as src/a/B.java.
	        if (!File.separator.equals("/")) {
	            renameFile = renameFile.replaceAll("\\\\","/");
	        }
	        tableItem.setText(renameFile);
	        tableItem.setImage(SolroTor_UIPlugin.getUIPlugin().getImageDescriptor(SolroTor_UIPlugin.MERGE_IMAGE_DESC).createImage());
	    }
	}
	/**
	 * returns the selected CR
	 * @return cr the selected CR
	 */
	public SolroTor_CR getCR()
	{
		// Null when the dialog closes with no CR chosen.
		return cr;
	}
	
	/**
	 * returns the selected Rename Source
	 * @return the currently selected rename source.
	 */
	public String getRenameFile() {
	    // Null in plain mode and until a source row is picked.
	    return cRenameSelection;
	}

}
