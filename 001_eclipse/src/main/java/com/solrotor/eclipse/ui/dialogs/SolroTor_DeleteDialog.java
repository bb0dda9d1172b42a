/*
 * Presents a modal question dialog that lists the change requests on a named server, leaving out
 * those in testing state, and lets the user pick one together with a common or uncommon delete
 * mode. Both choices are read back through getCR and getCommonPref once the dialog closes. open
 * calls create first, which builds the custom area and fills the table, and only then sets the
 * button labels and enabled state. Because of that order, a CR preselected from the caller's
 * selection leaves the first button enabled. Choosing a row stores the CR, passes it to the CR
 * view if one is registered, and enables the first button.
 */
package com.solrotor.eclipse.ui.dialogs;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.containers.SolroTor_CR;
import com.solrotor.eclipse.core.containers.SolroTor_CRFile;
import com.solrotor.eclipse.core.containers.SolroTor_Server;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.views.SolroTor_CRView;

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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.model.AdaptableList;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import scm.eclipse.wrappers.SolroTor_CRWrapper;

/**
 * SolroTor_DeleteDialog
 * Makes the dialog window with a table viewer to choose the CR and the
 * common/uncommon mode for a delete from the repository
 */

public class SolroTor_DeleteDialog extends MessageDialog {

  /**
   * Labels written over the two buttons in open unless delete-hook mode is on; index 0 is the
   * confirming button.
   */
  private static String options[] = { "Finish", "Cancel" };
  /**
   * Button labels handed to MessageDialog at construction, so they stay visible in delete-hook
   * mode; button 0 is the default.
   */
  private static String deleteHookOptions[] = {"Delete from Repository", "Delete Locally Only"};
  private String server_name;
  private TableViewer tableviewer; 
  private ISelection crViewSelection;
  private Table table;
  /**
   * Chosen CR; stays null until a row is picked or preselected, and it decides whether the first
   * button starts enabled.
   */
  private SolroTor_CR cr = null;
  private Label error_label;
  private Button commonCO;
  private Button uncommonCO;
  /**
   * First button, looked up in open after create, so it is still null while createCustomArea and
   * fillTableViewer run.
   */
  private Button cRepDelete = null;
  /**
   * Starts from the caller's preference and is changed by the radio listeners; read back through
   * getCommonPref.
   */
  private boolean cCommonPref = false;
  private boolean cDeleteHookMode = false;

  public SolroTor_DeleteDialog( Shell parent,
       String server_name, boolean commonPref, ISelection crViewSelection
       ) {
      super(parent,"Delete From Repository",null,"Please select the CR to record this operation against,\nand the appropriate common/uncommon mode", MessageDialog.QUESTION,deleteHookOptions, 0);
      this.server_name = server_name;
      cCommonPref = commonPref;
      this.crViewSelection = crViewSelection;
  }
  
  /**
   * Only has an effect when called before open; once set, the buttons keep the delete-hook labels.
   */
  public void setDeleteHookMode() {
    cDeleteHookMode = true;
  }

  public int open() {
      // create builds the button bar and custom area, and fillTableViewer may already set cr
      // during it, which is why the cr check comes after.
      create();
      if (!cDeleteHookMode)
        for (int i = 0; i < options.length; i++) {
            Button b = getButton(i);            
            b.setText(options[i]);      
        }
      cRepDelete = getButton(0);
      if (cr == null)
          cRepDelete.setEnabled(false); 
      // MessageDialog returns the index of the pressed button, so 0 means the confirming button
      // under either label set.
      return super.open();
  }
  
  public Control createCustomArea(Composite parent) {
    
    Composite com1 = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginWidth = 10;
    layout.numColumns= 2;
    com1.setLayout(layout);
    GridData data = new GridData(GridData.FILL_BOTH);    
    com1.setLayoutData(data);
    
    error_label = new Label(com1,SWT.WRAP);
    error_label.setText(" ");
    data = new GridData( GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    error_label.setLayoutData(data);

    Label lbl = new Label(com1,SWT.WRAP);
    lbl.setText("Select Change Request:");
    data = new GridData( GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    lbl.setLayoutData(data);
    
    data = new GridData(GridData.FILL_BOTH);
    data.horizontalSpan = 2;
    data.heightHint = 125;
    
    // SINGLE selection means getFirstElement in the listener below yields the only chosen CR.
    table = new Table(com1,SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
    table.setLayoutData(data);
 
    TableLayout tlayout = new TableLayout();
    // One weighted column that stretches to fill the table width.
    tlayout.addColumnData(new ColumnWeightData(100,true));

    table.setLayout(tlayout);
        
    TableColumn col = new TableColumn(table,SWT.NULL);
    col.setResizable(true);
   
    tableviewer = new TableViewer(table);
    tableviewer.setContentProvider(new WorkbenchContentProvider());
   
    tableviewer.setLabelProvider(new WorkbenchLabelProvider());
   
    tableviewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
	  cr = (SolroTor_CR )((IStructuredSelection)tableviewer.getSelection()).getFirstElement();
          // The CR view is optional; when it is registered it receives the pick as a one-element
          // Vector.
          SolroTor_CRView crView = (SolroTor_CRView)SolroTor_UIPlugin.getUIPlugin().getListener("CR_VIEW");
          Vector crs = new Vector();
          crs.add(cr);
          if (crView != null)
              crView.setCurrentCR(crs);
	  // cRepDelete is assigned in open before the dialog is shown, so a user click always finds it
	  // set.
	  cRepDelete.setEnabled(true); 
      }
    });
    
    Label gap1 = new Label(com1,SWT.WRAP);
    gap1.setText("");
    data = new GridData( GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    gap1.setLayoutData(data);

    Group group1 = createGroup(com1, "Delete Mode", 3);
    uncommonCO = new Button(group1,SWT.RADIO | SWT.LEFT);
    uncommonCO.setText("Uncommon");
    data = new GridData(GridData.FILL_HORIZONTAL);
    uncommonCO.setLayoutData(data);
    uncommonCO.addListener( SWT.Selection, new Listener() {
      public void handleEvent (Event event) {
      	cCommonPref = false;
      } });
    
    commonCO = new Button(group1,SWT.RADIO | SWT.LEFT);
    commonCO.setText("Common");
    data = new GridData(GridData.FILL_HORIZONTAL);
    commonCO.setLayoutData(data);
    commonCO.addListener( SWT.Selection, new Listener() {
      public void handleEvent (Event event) {
      	cCommonPref = true;
      } });

    // Puts the incoming preference into the radio pair so the initial display matches cCommonPref.
    if (cCommonPref)
    {
	uncommonCO.setSelection(false);
	commonCO.setSelection(true);
    }
    else
    {
	uncommonCO.setSelection(true);
	commonCO.setSelection(false);
    }

    // Label to provide required spacing 
    Label gap2 = new Label(com1,SWT.WRAP);
    gap2.setText("");
    data = new GridData( GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    gap2.setLayoutData(data);

    fillTableViewer();
    return com1;
  }
  
  private void fillTableViewer() {
     
    // An unknown server name disables the table with a message; cr stays null, so the first button
    // stays disabled.
    if (!SolroTor_CorePlugin.getServerManager().checkName(server_name)) {
        error_label.setText("Server does not exist !! \n ");
        tableviewer.getTable().setEnabled(false);
        return;
    }
    SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server_name);
    
    Vector in;

    try {
      // Strip out 'testing' CRs 
      Vector tmpIn = SolroTor_CRWrapper.getCRs(svr.getServerVector());
      in = null;
      // Keeps the raw row vectors whose CR is not in testing state; in stays null when none pass,
      // which the check below treats like an empty list.
      for (int i = 0; i < tmpIn.size(); i++) {
          Vector val = (Vector)tmpIn.get(i);
          SolroTor_CR tmpCR = new SolroTor_CR(val, svr.getServerVector());
          if (!(tmpCR.inTestingState())) {
              if (in == null)
                  in = new Vector();
              in.add(tmpIn.get(i));
          }
      }
    } 
    catch (Exception e) {
      // Any exception while fetching or building CRs is shown as its message and disables the
      // table.
      error_label.setText(e.getMessage()+"\n ");
      tableviewer.getTable().setEnabled(false);
      return;
    }

    if ((in == null) || (in.size() == 0)) {
      error_label.setText("There are no CRs currently assigned to the user \n ");
      tableviewer.getTable().setEnabled(false);
      return;
    }
    
    SolroTor_CR result[] = new SolroTor_CR[in.size()];
       
    AdaptableList input = new AdaptableList();   
      
    // Walks backward, so the order is reversed: rows A, B, C in in appear as C, B, A in the table.
    for (int i = in.size() - 1; i >= 0; i--) {
      Vector val = (Vector)in.get(i);
      result[i] = new SolroTor_CR(val, svr.getServerVector());
      if (!result[i].inTestingState()) 
        input.add(result[i]);
    }    
    
    tableviewer.setInput(input);
    
    // Preselection is optional; with no caller selection no row is chosen and cr stays null.
    if ((crViewSelection == null) || (crViewSelection.isEmpty()))
        return;
    SolroTor_CR crFromViewer = null;
    Object tempObject = ((IStructuredSelection)crViewSelection).getFirstElement();
    // A selected file stands for its parent CR; any other element type leaves crFromViewer null.
    if (tempObject instanceof SolroTor_CRFile)
        crFromViewer = ((SolroTor_CRFile)tempObject).getParent();
    if (tempObject instanceof SolroTor_CR)
        crFromViewer = (SolroTor_CR)tempObject;
    
    if (crFromViewer == null)
        return;
    
    // Matches by name against the viewer's rows, selects the first hit and stores it in cr
    // directly, so open finds it set and leaves the first button enabled.
    for (int i = 0; i < input.size(); i++) {
        SolroTor_CR tempCR = (SolroTor_CR)tableviewer.getElementAt(i);
        if (tempCR.getName().equals(crFromViewer.getName())) {
            table.select(i);
            cr = tempCR;
            break;
        }
    }
  }

  /**
   * Builds a group spanning both columns of the parent grid, laid out with the given column count;
   * a null title leaves it untitled.
   */
  private Group createGroup(Composite com1, String text, int cols) {
    Group group = new Group(com1,SWT.NONE);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan=2;
    group.setLayoutData(data);
    if (text!=null) group.setText(text);
    GridLayout grplayout = new GridLayout();
    grplayout.marginWidth=10;
    grplayout.numColumns=cols;
    group.setLayout(grplayout);

    return group;
  }

  /**
   * Returns the picked or preselected CR, or null when neither happened.
   */
  public SolroTor_CR getCR() {
    return cr;
  }
  
  public boolean getCommonPref() {
    return cCommonPref;
  }
}
