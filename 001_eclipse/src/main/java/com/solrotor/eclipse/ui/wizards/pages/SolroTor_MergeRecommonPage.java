/*
 * Builds a wizard page where the user picks one change request and one generic from two
 * single-selection tables. The change requests are fetched from the named server, and the generic
 * names are passed in by the caller. Each table's selection listener stores its choice in
 * crSelection or genSelection, and the page counts as complete only when both are non-null; getCR
 * and getGeneric read those fields. Picking a change request also pushes it to the CR view
 * registered under "CR_VIEW". createControl ends by calling fillTableViewers, which loads both
 * tables; if the server is unknown, the fetch fails or no CRs come back, it shows an error and
 * disables the CR table.
 */
package com.solrotor.eclipse.ui.wizards.pages;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.core.containers.SolroTor_Server;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;

import java.util.Vector;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.model.AdaptableList;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import scm.eclipse.wrappers.SolroTor_CRWrapper;

/**
 *	This class defines and implements the wizard page which lets the user
 *	select a change request and a generic.
 */
public class SolroTor_MergeRecommonPage extends WizardPage 
{
	/**
	 * Looked up in the server manager by fillTableViewers, first to check it exists and then to
	 * fetch its CRs.
	 */
	private String server_name;

	private Table crTable;		
	/**
	 * Filled with one TableItem per generic string; the selected row's text becomes genSelection.
	 */
	Table genTable;		
	private TableViewer crTableViewer;
	/**
	 * Vector of Strings, each cast to String when its row is added; when null, the generic table
	 * stays empty.
	 */
	private Vector genData;
	/**
	 * Set from the constructor so fillTableViewers can preselect the matching row; the CR listener
	 * replaces it with the clicked CR's name, or null when nothing is selected.
	 */
	String crSelection;		
	/**
	 * Stays null until a generic row is clicked, so the page cannot complete before that.
	 */
	String genSelection;		

	private Label error_label;
	
	/**
	 * Only decides the wording of the generic label ("Source" for merges, "Other" otherwise).
	 */
	private boolean cForMerge = false;

	/**
	 * SolroTor_MergeRecommonPage constructor.
	 * 
	 * @param server_name - The server name.
	 * @param selectedCR - the previous selected CR
	 * @param generics - the generics the CR was associated to
	 * @param forMerge - Whether this window is for doing CR merges or changing CRs selection
	 *   
	 */
	public SolroTor_MergeRecommonPage(String server_name, String selectedCR, 
			Vector generics, boolean forMerge)
	{
		super("CheckoutPage", "CR and Generic Selection Page", null);
		this.server_name = server_name;
		this.cForMerge = forMerge;
		this.crSelection = selectedCR;
		this.genData = generics;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
  public void createControl(Composite parent) {
		// Create top-level composite to associate this page with.
		Composite com1 = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
 		layout.marginWidth = 10;
 		layout.numColumns = 2;
		com1.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		com1.setLayoutData(data);

		// Spans both grid columns; fillTableViewers writes its failure text here, next to the
		// wizard error message.
		error_label = new Label(com1, SWT.WRAP );
		error_label.setText(" "); // Start w/Blank Text Entry
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		error_label.setLayoutData(data);

		Label crLbl = new Label(com1, SWT.WRAP );
		crLbl.setText("Select Change Request:"); 
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		crLbl.setLayoutData(data);

		data = new GridData (GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		// Gives the table a starting height of 125 pixels inside the FILL_BOTH cell.
		data.heightHint = 125;
		crTable = new Table (com1, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.FULL_SELECTION | SWT.BORDER);
        crTable.setLayoutData(data);
        TableLayout tlayout = new TableLayout();
        // One column with weight 100, so that single column takes the full table width.
        ColumnWeightData cData = new ColumnWeightData(100, true);
        tlayout.addColumnData(cData);
        crTable.setLayout(tlayout);
        final TableColumn col = new TableColumn (crTable, SWT.NULL);
        col.setResizable (true);
        
        this.crTableViewer = new TableViewer (crTable);
        // Rows come from the children of the input AdaptableList, and labels come from the
        // workbench adapter of each element.
        this.crTableViewer.setContentProvider (new WorkbenchContentProvider());
        this.crTableViewer.setLabelProvider (new WorkbenchLabelProvider());

        this.crTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
			public void selectionChanged (SelectionChangedEvent event) {
            	// The table is SWT.SINGLE, so the first element is the whole selection; it is null
            	// when the selection is cleared.
            	IStructuredSelection is = (IStructuredSelection)crTableViewer.getSelection();
            	SolroTor_CR selectedCR = (SolroTor_CR)is.getFirstElement();
            	if (selectedCR != null) 
            	{
            		crSelection = selectedCR.getName();
            		// The view may not be registered, hence the null check; it receives a
            		// one-element Vector holding the selected CR.
            		SolroTor_CRView crView = 
            			(SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener(
            				"CR_VIEW");  
            		Vector crs = new Vector();
            		crs.add(selectedCR);
            		if (crView != null)
            			crView.setCurrentCR(crs);
            	} else
            		crSelection = null;
            	// Completion rule: both choices present. The generic listener repeats the same
            	// test, so either click can complete the page.
            	if ((crSelection != null)&&(genSelection != null)) 
            		setPageComplete(true);
            	else setPageComplete(false);
            }
        });

		Label gap1 = new Label(com1, SWT.WRAP );
		gap1.setText(""); 
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		gap1.setLayoutData(data);

		Label genLbl = new Label(com1, SWT.WRAP );
		if (cForMerge)
			genLbl.setText("Select Source Generic:"); 
		else genLbl.setText("Select Other Generic:"); 
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		genLbl.setLayoutData(data);

		data = new GridData (GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		data.heightHint = 125;
		genTable = new Table (com1, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.FULL_SELECTION | SWT.BORDER);
		genTable.setLayoutData(data);
	    TableLayout gtlayout = new TableLayout();
	    ColumnWeightData gcData = new ColumnWeightData(100, true);
	    gtlayout.addColumnData(gcData);
	    genTable.setLayout(gtlayout);
	    final TableColumn gcol = new TableColumn (genTable, SWT.NULL);
	    gcol.setResizable (true);
        genTable.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected (SelectionEvent event) {
            	// genSelection is the text of the first selected row, or null if the selection is
            	// empty.
            	TableItem sels[] = genTable.getSelection();
            	if ((sels != null) && (sels.length > 0))
            		genSelection = sels[0].getText();
            	else genSelection = null;
            	if ((crSelection != null)&&(genSelection != null)) 
            		setPageComplete(true);
            	else setPageComplete(false);
            }
        });

		Label gap2 = new Label(com1, SWT.WRAP );
		gap2.setText(""); 
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		gap2.setLayoutData(data);
		
		// Registers the composite as the page's control before setPageComplete(false) disables
		// Finish.
		setControl(com1);

		//Disable Finish Button.
		setPageComplete(false);
		// Runs last because it writes to error_label and fills both tables, which must already
		// exist.
		fillTableViewers();
	}
	
	/**
	 *	Method fillTableViewers.
	 */
	@SuppressWarnings("unchecked")
  private void fillTableViewers() {

		// On this path and the two early returns below, the generic table is never filled, because
		// the generics loop comes at the end.
		if (!SolroTor_CorePlugin.getServerManager().checkName(this.server_name)) {
			this.setErrorMessage("ERROR: \n");
			error_label.setText("Server does not exist !! " + "\n " );
			crTableViewer.getTable().setEnabled(false);
			return;
		}
		SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(this.server_name);
		Vector crsFromServer;
		
		try {
			// Any exception from the fetch ends the load, and its message is shown in error_label.
			crsFromServer = SolroTor_CRWrapper.getCRs(svr.getServerVector());
		} catch (Exception e) {
			this.setErrorMessage("ERROR: \n");
			error_label.setText(e.getMessage() + "\n "); 
			crTableViewer.getTable().setEnabled(false);
			return;
		}
		
		// A null result and an empty result are both reported as having no CRs.
		if (crsFromServer == null || crsFromServer.size() == 0) {
			this.setErrorMessage("ERROR: \n");
			error_label.setText("There are no CRs currently assigned to the user " + "\n "); 
			crTableViewer.getTable().setEnabled(false);
			return;
		}
	
		// crData keeps the server's order: crData[i] wraps element i of crsFromServer.
		SolroTor_CR [] crData = new SolroTor_CR[crsFromServer.size()];
		AdaptableList crList = new AdaptableList();
		Vector val;
		
		// Walking backwards adds the last server entry to crList first. Example: server order A,
		// B, C gives crData [A, B, C] and table rows C, B, A.
		for (int i = crsFromServer.size()-1; i>=0; i--) {
			val = (Vector)crsFromServer.get(i);
			crData[i] = new SolroTor_CR(val, svr.getServerVector());
			crList.add (crData[i]);
		}
		crTableViewer.setInput(crList);
    // The list holds the CRs in reverse order, so map the index accordingly.
    if (crSelection != null)
    {
      for(int i = 0; i < crData.length; i++)
      {
        // With the example order, a match on A at i = 0 selects row 3 - 1 - 0 = 2. crSelection
        // keeps the constructor value, because the listener does not reassign it here.
        if (crData[i].name.equals(crSelection)) 
        {
          crTable.select(crData.length - 1 - i);
          break;
        }
      }
    }
		// Generic rows keep the order of the caller's Vector.
		if (genData != null)
			for(int i = 0; i < genData.size(); i++)
			{
				String genItem = (String)genData.elementAt(i);
				TableItem ti = new TableItem(genTable, SWT.NONE);
				ti.setText(genItem);
			}
	}

	/**
	 * Method getCR
	 *
	 * @return String - The selected CR
	 */
	public String getCR()
	{
		// Returns the constructor's value if the user never touched the CR table, and null if the
		// selection was cleared.
		return crSelection;
	}

	/**
	 * Method getGeneric
	 *
	 * @return String - The selected generic
	 */
	public String getGeneric()
	{
		return genSelection;
	}
}
