/*
 * Builds a wizard page on which the user picks a change request and a checkout mode, then hands
 * those choices back through getters. Two constructors leave cr unset, so createControl builds a
 * single-selection table that fillTableViewer fills from the server's CR list. The third
 * constructor supplies a CR and sets crInstance, so a fixed label replaces the table and the page
 * is complete at once. Radio buttons and checkboxes write into prefFlag, openFlag and
 * cForceLoadFlag, which the wizard reads later. enableOpenFile and setForceLoad take effect only
 * if called before createControl.
 */
package com.solrotor.eclipse.ui.wizards.pages;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.core.containers.SolroTor_CRFile;
import com.solrotor.eclipse.core.containers.SolroTor_Server;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;

import java.util.Vector;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.model.AdaptableList;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import scm.eclipse.wrappers.SolroTor_CRWrapper;

public class SolroTor_CheckoutPage extends WizardPage {
    private String server_name;
    private TableViewer tableviewer;
    /**
     * Read only by fillTableViewer to preselect a row; null or empty means no preselection.
     */
    private ISelection crViewSelection;    
    /** The "Change Request" application table. */
    private Table table;
    /**
     * Chosen CR, set by the third constructor, the table's selection listener or the preselection
     * in fillTableViewer; until one of these runs it is null and getCR returns null.
     */
    private SolroTor_CR cr;

    private Label error_label;

    private Button commonCO;
    private Button uncommonCO;
    private Button commonconCO;

    private Button openFile;
    private Button forceLoad;

    /** Check-out preference flag: 1 = uncommon, 2 = common, 3 = common-concurrent */
    private int prefFlag = 1;

    /** Flag indicating whether the open-file option is enabled or not */
    private boolean enableOpenFile = false;

    /** Flag indicating whether the file selected in eclipse is opened after checkout */
    private boolean openFlag = false;

    /** Flag indicating the wizard was called From "Merge" operation */
    private boolean cForMerge = false;

    /** Flag indicating whether forceload is set or not. */
    private boolean cForceLoadFlag = false;
    
    /**
     * True only when the third constructor is used; createControl then shows a label instead of
     * the table and never calls fillTableViewer.
     */
    private boolean crInstance = false;
    
    /**
     * Constructor
     * @param server_name        Name of the configured server in eclipse
     * @param commonPref         Pre-existing Common checkout preference
     */

    public SolroTor_CheckoutPage(String server_name, int commonPref) {
        // This constructor leaves cForMerge false, so no Force-Load checkbox is built, and leaves
        // crViewSelection null, so no row is preselected.
        super("CheckoutPage", "CR Selection Page", null);
        this.server_name = server_name;
        // Only 2 preselects the Common radio; any other value, 3 included, shows Uncommon
        // selected, while getPrefFlag still returns the passed value until the user clicks a
        // radio.
        prefFlag = commonPref;
    }

    /**
     * Constructor
     * @param server_name Name of the configured server in eclipse
     * @param commonPref  Pre-existing common checkout preference
     * @param forMerge    Flag to indicate "Merge"
     * @param crViewSelection Current selection in the CR view, used to preselect a CR
     */
    public SolroTor_CheckoutPage(String server_name, int commonPref, boolean forMerge, ISelection crViewSelection) {
        super("CheckoutPage", "CR Selection Page", null);
        this.server_name = server_name;
        this.prefFlag = commonPref;
        this.cForMerge = forMerge;
        this.crViewSelection = crViewSelection;
    }
    
    /**
     * Constructor
     * @param server_name Name of the configured server in eclipse
     * @param commonPref  Pre-existing common checkout preference
     * @param forMerge    Flag to indicate "Merge"
     * @param cr          Change request to use instead of a selection table
     */
    public SolroTor_CheckoutPage(String server_name, int commonPref, boolean forMerge, SolroTor_CR cr) {
        super("CheckoutPage", "CR Selection Page", null);
        this.server_name = server_name;
        this.prefFlag = commonPref;
        this.cForMerge = forMerge;
        this.cr = cr;
         // createControl calls cr.getName() in this mode, so cr must be non-null here.
         this.crInstance = true;
    }

    /**
     * Enables the OpenFile check-box of the wizard.
     */
    public void enableOpenFile() {
        // Must run before createControl, which reads the flag once; after that the checkbox is not
        // updated.
        this.enableOpenFile = true;
    }

    public void setForceLoad(boolean forceFlag) {
        // Sets the Force-Load checkbox's starting state, and is the value getForceLoadFlag returns
        // when the page is not for merge and so has no checkbox.
        cForceLoadFlag = forceFlag;
    }

    /**
     * Creates the control (widgets) for the wizard page.
     * @param parent Object of Composite class 
     */
    public void createControl(Composite parent) {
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
        
        // Table mode: the CR is chosen from a list that fillTableViewer fills at the end of this
        // method.
        if(!crInstance){
	        Label lbl = new Label(com1, SWT.WRAP);
	        lbl.setText("Select Change Request:");
	        data = new GridData(GridData.FILL_HORIZONTAL);
	        data.horizontalSpan = 2;
	        lbl.setLayoutData(data);
	        data = new GridData(GridData.FILL_BOTH);
	        data.horizontalSpan = 2;
	        data.heightHint = 125;
	        // SWT.SINGLE ensures getFirstElement in the listener is the one selected CR.
	        table = new Table(com1, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
	        table.setLayoutData(data);
	        TableLayout tlayout = new TableLayout();
	        // A single column with weight 100 takes the whole table width.
	        tlayout.addColumnData(new ColumnWeightData(100, true));
	        table.setLayout(tlayout);
	        TableColumn col = new TableColumn(table, SWT.NONE);
	        col.setResizable(true);
	        tableviewer = new TableViewer(table);
	        // The content provider reads children of the AdaptableList that fillTableViewer sets
	        // as input, and rows are labelled through the workbench adapter framework.
	        tableviewer.setContentProvider(new WorkbenchContentProvider());
	        tableviewer.setLabelProvider(new WorkbenchLabelProvider());
	        tableviewer.addSelectionChangedListener(
		        new ISelectionChangedListener() {
		            public void selectionChanged(SelectionChangedEvent event) {
		    	        cr = (SolroTor_CR) ((IStructuredSelection) tableviewer.getSelection()).getFirstElement();
		    	        // The CR view is looked up by its registered key and may be null; then
		    	        // only this page's state changes.
		    	        SolroTor_CRView crView = (SolroTor_CRView) SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
		    	        Vector crs = new Vector();
		    	        crs.add(cr); 
		    	        if (crView != null){
		    	            crView.setCurrentCR(crs);
		    	        }
		                // Selecting a row is what makes the page complete in table mode, since
		                // createControl set it incomplete before filling.
		                setPageComplete(true);
		            }
		        });
        }
        else {
            Label lbl = new Label(com1, SWT.WRAP);
            lbl.setText(new StringBuffer("Change Request: ").append(cr.getName()).toString());            
            data = new GridData(GridData.FILL_HORIZONTAL);
            data.horizontalSpan = 1;
            lbl.setLayoutData(data);
            // With a fixed CR nothing remains to choose, so the page is complete at once.
            setPageComplete(true);
        }

        Label gap1 = new Label(com1, SWT.WRAP);
        gap1.setText("");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        gap1.setLayoutData(data);

        // Three columns put the three radio buttons on one row.
        Group group1 = createGroup(com1, "Checkout Preference", 3);

        uncommonCO = new Button(group1, SWT.RADIO | SWT.LEFT);
        uncommonCO.setText("Uncommon");
        data = new GridData(GridData.FILL_HORIZONTAL);
        uncommonCO.setLayoutData(data);
        uncommonCO.addListener(SWT.Selection,
                               new Listener() {
                                   public void handleEvent(Event event) {
                                       prefFlag = 1;
                                   }
                               });

        commonCO = new Button(group1, SWT.RADIO | SWT.LEFT);
        commonCO.setText("Common");
        data = new GridData(GridData.FILL_HORIZONTAL);
        commonCO.setLayoutData(data);
        commonCO.addListener(SWT.Selection,
                             new Listener() {
                                 public void handleEvent(Event event) {
                                     prefFlag = 2;
                                 }
                             });
        // Starting radio state, set before commonconCO exists; see the constructor note on values
        // other than 2.
        if (prefFlag == 2) {
            uncommonCO.setSelection(false);
            commonCO.setSelection(true);
        }
        else {
            uncommonCO.setSelection(true);
            commonCO.setSelection(false);
        }

        commonconCO = new Button(group1, SWT.RADIO | SWT.LEFT);
        commonconCO.setText("Common-Concurrent");
        data = new GridData(GridData.FILL_HORIZONTAL);
        commonconCO.setLayoutData(data);
        commonconCO.addListener(SWT.Selection,
                             new Listener() {
                                 public void handleEvent(Event event) {
                                     prefFlag = 3;
                                 }
                             });
        // Common-Concurrent is never preselected, even when prefFlag starts at 3.
        commonconCO.setSelection(false);

        Label gap2 = new Label(com1, SWT.WRAP);
        gap2.setText("");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        gap2.setLayoutData(data);

        openFile = new Button(com1, SWT.CHECK | SWT.LEFT);
        openFile.setText("Open file after checkout");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 1;
        openFile.setLayoutData(data);
        openFile.addListener(SWT.Selection,
                             new Listener() {
                                 public void handleEvent(Event event) {
                                     openFlag = openFile.getSelection();
                                 }
                             });

        // openFlag is set to match the checkbox so getOpenFlag is correct even if the user never
        // clicks it.
        if (enableOpenFile) {
            openFile.setEnabled(true);
            openFile.setSelection(true);
            openFlag = true;
        }
        else {
            openFile.setEnabled(false);
            openFile.setSelection(false);
            openFlag = false;
        }

        // The Force-Load checkbox exists only for merge; otherwise cForceLoadFlag keeps the value
        // from setForceLoad.
        if (cForMerge == true) {
            forceLoad = new Button(com1, SWT.CHECK);
            forceLoad.setText("Force-Load");
            forceLoad.setSelection(cForceLoadFlag);
            forceLoad.setLayoutData(new GridData());
            forceLoad.addListener(SWT.Selection,
                                  new Listener() {
                                      public void handleEvent(Event event) {
                                          cForceLoadFlag = forceLoad.getSelection();
                                      }
                                  });
        }
        setControl(com1);
        // setPageComplete(false) must come before fillTableViewer, because a preselected row there
        // sets it back to true; in the reverse order a preselected CR would leave the page
        // incomplete.
        if(!crInstance){
        setPageComplete(false);
        fillTableViewer();
        }
    }

    /** Fill the CR table. */
    @SuppressWarnings("deprecation")
	private void fillTableViewer() {

        // If the configured server name is unknown, the table is disabled and the page stays
        // incomplete.
        if (!SolroTor_CorePlugin.getServerManager().checkName(server_name)) {
            setErrorMessage("ERROR: \n");
            error_label.setText("Server does not exist !! \n ");
            tableviewer.getTable().setEnabled(false);
            return;
        }

        SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server_name);
        Vector in = null;
        // getCRs returns a Vector of row Vectors; each row becomes a SolroTor_CR below, together
        // with the server's vector.
        try {
            in = SolroTor_CRWrapper.getCRs(svr.getServerVector());
        }
        catch (Exception e) {
            setErrorMessage("ERROR: \n");
               error_label.setText(e.getMessage() + "\n ");
               tableviewer.getTable().setEnabled(false);
               return;
        }

        // A null or empty list means no CRs; the table is disabled and the page cannot finish.
        if (in == null || in.size() == 0) {
            setErrorMessage("ERROR: \n");
            error_label.setText("There are no CRs currently assigned to the user \n ");
            tableviewer.getTable().setEnabled(false);
            return;
        }

        // Every row is built into result, but only rows not in testing state reach the table.
        SolroTor_CR result[] = new SolroTor_CR[in.size()];  
        AdaptableList input = new AdaptableList();
        // Walking backwards fills result at the same index but adds to input in reverse order:
        // rows A, B, C with B in testing give the table C then A.
        for (int i = in.size() - 1;
                i >= 0; i--) {
            Vector val = (Vector) in.get(i);
            result[i] = new SolroTor_CR(val, svr.getServerVector());
            if (result[i].inTestingState()) {
                continue;
            }
            input.add(result[i]);
        }
        // Reached when every CR was in testing state.
        if (input.size() == 0) {
            setErrorMessage("ERROR: \n");
            error_label.setText("There are no valid CRs currently assigned to the user \n ");
            tableviewer.getTable().setEnabled(false);
            return;
        }   
        tableviewer.setInput(input);
        
        // With no selection from the CR view, the page waits for a row click.
        if ((crViewSelection == null) || (crViewSelection.isEmpty())) {
            return;
        }
        
        //check if selection is contained in input - if it is, select that table cell
        SolroTor_CR crFromViewer = null;
        Object tempObject = ((IStructuredSelection) crViewSelection).getFirstElement();
        // A selected CR file stands for its parent CR, while a selected CR is used directly; any
        // other element gives no preselection.
        if (tempObject instanceof SolroTor_CRFile) {
        	crFromViewer = ((SolroTor_CRFile) tempObject).getParent();
        }
        if (tempObject instanceof SolroTor_CR) {
        	crFromViewer = (SolroTor_CR) tempObject;
        }
        if (crFromViewer != null) {
        	SolroTor_CR tempCR;
        	// No sorter or filter is set on the viewer, so element index i equals table row i;
        	// matching is by CR name, and the first match wins.
        	for (int i = 0; i < input.size(); i++) {
        		tempCR = (SolroTor_CR) tableviewer.getElementAt(i);
        		//is the crName equal to the currently selected crName
        		if (tempCR.getName().equals(crFromViewer.getName())) {
        			// Selecting through the SWT table fires no viewer selection event, so cr and
        			// page completion are set here by hand and the CR view is not updated.
        			table.select(i);
        			cr = tempCR;
                    setPageComplete(true);
        			return;
        		}
        	}
        }
    }
    
    /**
     * The group spans both columns of the parent's two-column grid; a null text leaves it
     * untitled.
     */
    private Group createGroup(Composite com1, String text, int cols) {
        Group group = new Group(com1, SWT.NONE);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        group.setLayoutData(data);
        if (text != null) {
            group.setText(text);
        }
        GridLayout grplayout = new GridLayout();
        grplayout.marginWidth = 10;
        grplayout.numColumns = cols;
        group.setLayout(grplayout);
        return group;
    }

    /**
     * Null until a CR is given or selected.
     */
    public SolroTor_CR getCR() {
        return cr;
    }

    /**
     * Returns 1 for Uncommon, 2 for Common, 3 for Common-Concurrent once a radio is clicked,
     * otherwise the constructor's value.
     */
    public int getPrefFlag() {
        return prefFlag;
    }

    public boolean getOpenFlag() {
        return openFlag;
    }


    public boolean getForceLoadFlag() {
        return cForceLoadFlag;
    }
}
