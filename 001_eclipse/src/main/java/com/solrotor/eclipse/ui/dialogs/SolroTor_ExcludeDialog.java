/*
 * Lets the user edit two lists of comma-separated entries for a project, an exclude list and an
 * include list, which the constructor reads from the project's persistent properties.
 * createCustomArea builds a text field, a tab folder with one single-column table per list, and
 * Add, Modify and Remove buttons. Each table mirrors a Vector (outData for Exclude, inData for
 * Include), and every button handler changes the Vector and the table rows together. Whichever
 * table is currently visible decides which list a button acts on. The dialog never writes the
 * properties back; getIncludeData and getExcludeData join the Vectors into comma-separated strings
 * again.
 */
package com.solrotor.eclipse.ui.dialogs;

import com.solrotor.eclipse.ui.SolroTor_Constants;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SolroTor_ExcludeDialog extends MessageDialog {
	private Text regExTxt;
	/**
	 * Button labels in order, so the index MessageDialog.open returns is 0 for Ok and 1 for
	 * Cancel.
	 */
	private static String[] cOptions = { "Ok", "Cancel" };
	private TabFolder tabFolder;
	private Table inTable;
	private Table outTable;
	private Button	add;
	private Button	remove;	
	private Button	modify;	
	
	/**
	 * Entries shown in inTable and outTable, held as strings and matched to table rows by text.
	 * parseListData never returns null, so these stay null only if reading the properties threw;
	 * the Add handler then creates them on demand.
	 */
	private Vector inData = null;
	private Vector outData = null;
	
	/**
	 * Entries passed in by the caller; a non-empty Vector is joined with commas and placed in the
	 * text field as the starting value.
	 */
	private Vector selectedFiles;

	/**
	 * A missing property comes back as null, which parseListData turns into an empty Vector. Any
	 * exception is swallowed, and the Vector not yet assigned stays null.
	 */
	public SolroTor_ExcludeDialog(Shell sh, IProject proj, Vector files, String message) {
		super(sh, "Include/Exclude Files", null, message, MessageDialog.NONE, cOptions, -1);
		this.setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);
		this.selectedFiles = files;
		try {
			String outList = proj.getPersistentProperty(SolroTor_Constants.EXCLUDE_FILES_QUALIFIED_NAME);
			this.outData = parseListData(outList);
			String inList = proj.getPersistentProperty(SolroTor_Constants.INCLUDE_FILES_QUALIFIED_NAME);
			this.inData = parseListData(inList);
		} catch (Exception ex) {
		}

	}

	/**
	 * Rows are filled in creation order in a three-column grid: label and text field first, then
	 * the tab folder spanning all three columns, then the button group in the first cell of the
	 * last row.
	 */
	public Control createCustomArea(Composite parent) {
		// Composite
		Composite com1 = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 10;
		layout.numColumns = 3;
		com1.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		com1.setLayoutData(data);
		
		// Regular Expression Text
		Label lbl_1 = new Label(com1, SWT.WRAP);
		lbl_1.setText("Regular Expression:");
		lbl_1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		this.regExTxt = new Text(com1, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessVerticalSpace = false;
		data.grabExcessHorizontalSpace = true;
		data.widthHint = 200;
		this.regExTxt.setLayoutData(data);
		
		if (this.selectedFiles != null) {
			if (this.selectedFiles.size() > 0) {
				this.regExTxt.setText(writeListData(this.selectedFiles));
			}
		}
		
		// TabFolder
		this.tabFolder = new TabFolder(com1, SWT.NONE);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 3;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		this.tabFolder.setLayoutData(data);
		
		TabItem excludeTab = new TabItem(this.tabFolder, SWT.NONE);
		excludeTab.setText("Exclude");
		
		// Create Exclude Table
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 1;
		data.heightHint = 200;
		
		this.outTable = new Table(this.tabFolder, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		this.outTable.setLayoutData(data);
		
		TableLayout tlayout = new TableLayout();
		tlayout.addColumnData(new ColumnWeightData(100, true));
		this.outTable.setLayout(tlayout);
		
		TableColumn col = new TableColumn(this.outTable, SWT.NONE);
		col.setResizable(true);
		
		final TableEditor outEditor = new TableEditor(this.outTable);
	    outEditor.horizontalAlignment = SWT.LEFT;
	    outEditor.grabHorizontal = true;
	    outEditor.minimumWidth = 50;
	    // Remove works on one or more selected rows, but Modify needs exactly one, so a multi-row
	    // selection enables only Remove.
	    this.outTable.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			public void widgetSelected(SelectionEvent e) {
			    TableItem []items = outTable.getSelection();
			    if (items.length == 1) {
			    	remove.setEnabled(true);
			    	modify.setEnabled(true);
			    } else if (items.length > 1) {
			    	remove.setEnabled(true);
			    	modify.setEnabled(false);
			    } else {
			    	remove.setEnabled(false);
			    	modify.setEnabled(false);
			    }
			}
	    });

		// Populate Exclude Table
		if (this.outData != null) {
			if (this.outData.size() > 0) {
				for (int i=0;i<this.outData.size();i++) {
					String file = this.outData.get(i).toString();
					TableItem tI = new TableItem(this.outTable, SWT.NONE);
					tI.setText(file);
				}
			}
		}
		
		excludeTab.setControl(outTable);

		// Create Include Tab
		TabItem includeTab = new TabItem(this.tabFolder, SWT.NONE);
		includeTab.setText("Include");
		
		// Create Include Table
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 1;
		data.heightHint = 200;
		
		this.inTable = new Table(this.tabFolder, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		this.inTable.setLayoutData(data);
		
		TableLayout inTLayout = new TableLayout();
		inTLayout.addColumnData(new ColumnWeightData(100, true));
		this.inTable.setLayout(inTLayout);
		
		TableColumn inCol = new TableColumn(this.inTable, SWT.NONE);
		inCol.setResizable(true);
		
		final TableEditor inEditor = new TableEditor(this.inTable);
	    inEditor.horizontalAlignment = SWT.LEFT;
	    inEditor.grabHorizontal = true;
	    inEditor.minimumWidth = 50;
	    this.inTable.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			public void widgetSelected(SelectionEvent e) {
				TableItem []items = inTable.getSelection();
				if (items.length == 1) {
					remove.setEnabled(true);
					modify.setEnabled(true);
				} else if (items.length > 1) {
					remove.setEnabled(true);
					modify.setEnabled(false);
				} else {
					remove.setEnabled(false);
					modify.setEnabled(false);
				}
			}
		});

		// Populate Include Table
		if (this.inData != null) {
			if (this.inData.size() > 0) {
				for (int i=0;i<this.inData.size();i++) {
					String file = this.inData.get(i).toString();
					TableItem tI = new TableItem(this.inTable, SWT.NONE);
					tI.setText(file);
				}
			}
		}
		includeTab.setControl(inTable);

		// Each table keeps its own selection across tab switches. Both buttons are cleared and
		// then recomputed from the newly shown table, chosen by the tab text "Exclude"; any other
		// tab means the include table.
		this.tabFolder.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			public void widgetSelected(SelectionEvent e) {
				TabItem []tabItem = tabFolder.getSelection();
				remove.setEnabled(false);
				modify.setEnabled(false);
				if (tabItem.length == 1) {
					String tabName = tabItem[0].getText();
					if (tabName.equals("Exclude")) {
						if (outTable.getSelectionCount() == 1) {
					    	remove.setEnabled(true);
					    	modify.setEnabled(true);
					    } else if (outTable.getSelectionCount() > 1) {
					    	remove.setEnabled(true);
					    	modify.setEnabled(false);
					    } else {
					    	remove.setEnabled(false);
					    	modify.setEnabled(false);
					    }
					} else {
						if (inTable.getSelectionCount() == 1) {
							remove.setEnabled(true);
							modify.setEnabled(true);
						} else if (inTable.getSelectionCount() > 1) {
							remove.setEnabled(true);
							modify.setEnabled(false);
						} else {
							remove.setEnabled(false);
							modify.setEnabled(false);
						}
					}
				}
			}
		});
		
		// The buttons go into a separate group so that they share its equal-width columns rather
		// than the outer grid's.
		Group buttonGroup = createButtonGroup(com1);
		
		this.add = new Button(buttonGroup, SWT.PUSH | SWT.CENTER);
		this.add.setText("Add to List");
		data = new GridData();
		data.horizontalSpan = 1;
		data.horizontalAlignment = SWT.CENTER;
		this.add.setLayoutData(data);
		this.add.setEnabled(true);
		this.add.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			// Text containing a comma is split by parseListData; for example "a.java, b.*,"
			// becomes ["a.java", "b.*"]. Text without a comma is added as typed, untrimmed.
			// Entries already in the target Vector are skipped, so no duplicate row is added. The
			// field is cleared afterwards, even when every entry was a duplicate.
			public void widgetSelected(SelectionEvent e) {
				String regEx = regExTxt.getText();
				if ((regEx != null) && (regEx.length() > 0)) {
					Vector tmpRegExs = new Vector();
					if (regEx.indexOf(",") != -1) {
						tmpRegExs = parseListData(regEx);
					} else {
						tmpRegExs.add(regEx);
					}
					// Only the selected tab's table is visible, so this picks the list on the
					// active tab.
					if (inTable.isVisible()) {
						Iterator regExIter = tmpRegExs.iterator();
						while (regExIter.hasNext()) {
							regEx = (String)regExIter.next();
							if (inData == null) {
								inData = new Vector();
							}
							if (!inData.contains(regEx)) {
								inData.add(regEx);
								TableItem tI = new TableItem(inTable, SWT.NONE);
								tI.setText(regEx);
							}
						}
					} else {
						Iterator regExIter = tmpRegExs.iterator();
						while (regExIter.hasNext()) {
							regEx = (String)regExIter.next();
							if (outData == null) {
								outData = new Vector();
							}
							if (!outData.contains(regEx)) {
								outData.add(regEx);
								TableItem tI = new TableItem(outTable, SWT.NONE);
								tI.setText(regEx);
							}
						}
					}
					regExTxt.setText("");
				}
			}
		});	
		
		this.modify = new Button(buttonGroup, SWT.PUSH | SWT.CENTER);
		this.modify.setText("Modify Item");
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 1;
		data.horizontalAlignment = SWT.CENTER;
		this.modify.setLayoutData(data);
		this.modify.setEnabled(false);
		this.modify.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			public void widgetSelected(SelectionEvent e) {
				// Opens an inline Text editor over the single selected row. The entry is first
				// removed from the Vector, and each keystroke is copied into the row. When the
				// editor loses focus, the row's current text is appended to the end of the Vector.
				// An edited entry therefore moves to the end of the joined result, even though its
				// row stays in place.
				final Text newEditor;
				if (inTable.isVisible()) {
					TableItem []items = inTable.getSelection();
					inTable.forceFocus();
					
					if (items.length == 1) {
						// Only one editor per table can be open; an earlier one is disposed before
						// the new one is attached.
						Control oldEditor = inEditor.getEditor();
						if (oldEditor != null) {
							oldEditor.dispose();
						}
						
						TableItem item = items[0];
						if (item == null) {
							return;
						}
						// The entry is re-added with its edited text when the editor loses focus
						inData.remove(item.getText());
						newEditor = new Text(inTable, SWT.NONE);
						newEditor.setText(item.getText(0));
						newEditor.addModifyListener(new ModifyListener() {    
							public void modifyText(ModifyEvent me) {    
								Text text = (Text)inEditor.getEditor();    
								inEditor.getItem().setText(0, text.getText());    
							}    
						});
						newEditor.addFocusListener(new FocusListener() {
							public void focusLost(FocusEvent fe) {
								newEditor.dispose();
								inData.add(inEditor.getItem().getText());
							}
							
							public void focusGained(FocusEvent fe) {
							}
						});
						// Enter moves focus to the Modify button, which makes the editor lose
						// focus and runs the commit in focusLost.
						newEditor.addKeyListener(new KeyListener() {
							public void keyPressed(KeyEvent ke) {
								if ((ke.keyCode == SWT.CR) ||
									(ke.keyCode == SWT.KEYPAD_CR)) {
									modify.setFocus();
								}
							}
							
							public void keyReleased(KeyEvent fe) {
							}
						});
						newEditor.selectAll();
						newEditor.setFocus();
						newEditor.clearSelection();
						// Attaching the editor to column 0 of the item makes the TableEditor
						// position the Text over that cell and size it, using the alignment
						// settings made when the table was built.
						inEditor.setEditor(newEditor, item, 0);
					}
				} else {
					TableItem []items = outTable.getSelection();
					outTable.forceFocus();
					
					if (items.length == 1) {
						Control oldEditor = outEditor.getEditor();
						if (oldEditor != null) {
							oldEditor.dispose();
						}
						
						TableItem item = items[0];
						if (item == null) {
							return;
						}
						// Same edit cycle as for the include table: remove now, re-add the edited
						// text on focus loss.
						outData.remove(item.getText());
						newEditor = new Text(outTable, SWT.NONE);
						newEditor.setText(item.getText(0));
						newEditor.addModifyListener(new ModifyListener() {    
							public void modifyText(ModifyEvent me) {    
								Text text = (Text)outEditor.getEditor();    
								outEditor.getItem().setText(0, text.getText());    
							}    
						});
						newEditor.addFocusListener(new FocusListener() {
							public void focusLost(FocusEvent fe) {
								newEditor.dispose();
								outData.add(outEditor.getItem().getText());
							}
							
							public void focusGained(FocusEvent fe) {
							}
						});
						newEditor.addKeyListener(new KeyListener() {
							public void keyPressed(KeyEvent ke) {
								if ((ke.keyCode == SWT.CR) ||
									(ke.keyCode == SWT.KEYPAD_CR)) {
									modify.setFocus();
								}
							}
							
							public void keyReleased(KeyEvent fe) {
							}
						});
						newEditor.selectAll();
						newEditor.setFocus();
						newEditor.clearSelection();
						outEditor.setEditor(newEditor, item, 0);
					}
				}
			}
		});
		
		this.remove = new Button(buttonGroup, SWT.PUSH | SWT.CENTER);
		this.remove.setText("Remove Item");
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 1;
		data.horizontalAlignment = SWT.CENTER;
		this.remove.setLayoutData(data);
		this.remove.setEnabled(false);
		this.remove.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			// Both buttons are disabled first because the selection they depend on is about to be
			// deleted. Vector.remove(Object) drops the first entry equal to the row text. The row
			// index is looked up per item because indices shift after each removal.
			public void widgetSelected(SelectionEvent e) {
				remove.setEnabled(false);
				modify.setEnabled(false);
				if (inTable.isVisible()) {
					TableItem []items = inTable.getSelection();
					for (int i=0;i<items.length;i++) {
						String file = items[i].getText();
						inData.remove(file);
						inTable.remove(inTable.indexOf(items[i]));
					}
				} else {
					TableItem []items = outTable.getSelection();
					for (int i=0;i<items.length;i++) {
						String file = items[i].getText();
						outData.remove(file);
						outTable.remove(outTable.indexOf(items[i]));
					}
				}
			}
		});
		
		return com1;
	}

	/**
	 * Three equal-width columns, one for each button in creation order: Add, Modify, Remove.
	 */
	private Group createButtonGroup(Composite com1) {
		Group group = new Group(com1, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 1;
		group.setLayoutData(data);
		
		GridLayout grplayout = new GridLayout(3, true);
		grplayout.makeColumnsEqualWidth = true;
		group.setLayout(grplayout);
		return group;
	}
	
	 // Splits a comma-separated list into trimmed entries
	 public static Vector parseListData(String list) {
		if (list == null) {
			return new Vector();
		}
		if (list.endsWith(",")) {
			list = list.substring(0, list.length()-1).trim();
		}
		Vector data = new Vector();
		int comma = list.indexOf(',');
		if (comma == -1) {
			data.add(list);
		} else {
			do {
				String tmpFile = list.substring(0, comma).trim();
				data.add(tmpFile);
				list = list.substring(comma+1).trim();
				comma = list.indexOf(',');
			} while (comma != -1);
			data.add(list.trim());
		}
		return data;
	 }

	 /**
	  * Joins each entry's toString with bare commas, for example [a, b] gives "a,b". A null or
	  * empty Vector gives null rather than a string. For trimmed, comma-free entries,
	  * parseListData returns the same entries.
	  */
	 public static String writeListData(Vector data) {
		String list = null;
		if ((data != null) && (data.size() > 0)) {
			list = data.get(0).toString();
			for (int i=1;i<data.size();i++) {
				 list += ("," + data.get(i).toString());
			}
			return list;
		} else {
			return list;
		}
	 }
	 
	/**
	 * The Vectors are edited in place while the dialog is open, so these return the edited lists
	 * whichever button closed it, and null when a list is empty.
	 */
	public String getIncludeData() {
		return writeListData(this.inData);
	}

	public String getExcludeData() {
		return writeListData(this.outData);
	}
}
