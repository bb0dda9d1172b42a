/*
 * Lets the user pick one entry from a vector of projects in a single-selection table, inside a
 * modeless, resizable dialog. The table listener keeps the index of the picked row. That index
 * starts at 0, so the first row is pre-selected. getSelectedProject maps the index back to the
 * vector.
 */
package com.solrotor.eclipse.ui.dialogs;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class is a message dialog used to choose a project.
 */
public class SolroTor_SelectProjectDialog extends MessageDialog {
	
	private static String[] cOptions = {"Ok", "Cancel"};
	private String selectedProject = null;
	/**
	 * Index of the picked row; rows are added in vector order, so it is also the index into
	 * projects.
	 */
	private int selection = 0;
	private Vector projects = null;
	private Table table;
	
	public SolroTor_SelectProjectDialog(Shell sh, Vector projects, String message) {
		super(sh, "Project Selection", null, message, SWT.NONE, cOptions, SWT.NONE);
		// Replaces MessageDialog's shell style, so this dialog is modeless and resizable.
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.MODELESS | SWT.BORDER | SWT.RESIZE);
		this.projects = projects;
	}
	
	 /**
	  * (non-Javadoc)
	  * 
	  * @see org.eclipse.jface.dialogs.MessageDialog#createCustomArea(org.eclipse.swt.widgets.Composite)
	  */
	 public Control createCustomArea(Composite parent) {
	  Composite com1 = new Composite(parent, SWT.NONE);
	  GridLayout layout = new GridLayout();
	  layout.marginWidth = 10;
	  layout.numColumns = 2;
	  com1.setLayout(layout);

	  GridData data = new GridData(GridData.FILL_BOTH);
	  com1.setLayoutData(data);

	  Label lbl = new Label(com1, SWT.WRAP);
	  lbl.setText("Select a Project: ");
	  
	  data = new GridData(GridData.FILL_HORIZONTAL);
	  data.horizontalSpan = 2;
	  lbl.setLayoutData(data);
	  data = new GridData(GridData.FILL_BOTH);
	  data.horizontalSpan = 2;
	  data.heightHint = 125;
	  table = new Table(com1, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE | SWT.FULL_SELECTION);
	  table.setLayoutData(data);
	  TableLayout tlayout = new TableLayout();
	  tlayout.addColumnData(new ColumnWeightData(100, true));
	  table.setLayout(tlayout);
	  
	  table.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
								
			}

			public void widgetSelected(SelectionEvent e) {
			    // Rows map one-to-one to projects, so this row index can be used directly with
			    // projects.get.
			    selection = table.getSelectionIndex();				
			 }
			  
		  });
	  
	  if (projects != null && projects.size() > 0){
		  String proj;
		  TableItem tI;
		  
		  for (int i = 0; i < projects.size(); i++){
		      // Rows are numbered from 1 for display, e.g. the first element shows as "1. Project:
		      // " followed by its toString, while its stored index stays 0.
		      proj = new StringBuffer(String.valueOf(i + 1)).append(". Project: ").append(projects.get(i).toString()).toString();
		      tI = new TableItem(table, SWT.NONE);
		      tI.setText(proj);
		  }				  
	  }//end if
	  // Pre-selects row 0 unless selection was changed before the area was built.
	  table.select(selection);
	  
	  return com1;
	}
	 
	 public String getSelectedProject(){
		 // Casts the element to String, so projects must hold strings and be non-empty even if the
		 // user never clicked a row.
		 selectedProject = (String)projects.get(selection);
		return selectedProject;		 
	 }
	
}
