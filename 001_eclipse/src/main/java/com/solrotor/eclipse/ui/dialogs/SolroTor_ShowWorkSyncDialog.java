/*
 * Lists the differences between the workspace and the repository for one project, one table row
 * per item, each with an icon for its kind of difference. Action buttons are enabled and
 * relabelled according to the selected rows. createCustomArea builds the table and fills it
 * through setTableData, which also creates the icons and decides whether rename is allowed. It
 * then adds the buttons and calls handleTableSelection to set their first state. Every later
 * selection change also passes through handleTableSelection, which rebuilds the selected items and
 * recomputes the buttons by comparing each row's image against the stored icons. widgetSelected
 * turns a button click into a numeric code for MessageDialog.buttonPressed, which makes that code
 * the dialog's return code and closes the dialog. Callers then read the return code and
 * getSelectedFiles.
 */
package com.solrotor.eclipse.ui.dialogs;

import com.solrotor.eclipse.ui.SolroTor_UIPlugin;
import com.solrotor.eclipse.ui.actions.SolroTor_WorkspaceSync;

import java.io.File;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SolroTor_ShowWorkSyncDialog extends MessageDialog implements SelectionListener, MouseTrackListener
{
    /**
     * The only dialog button is "Cancel", at index 0, so its return code is 0, the same code
     * widgetSelected uses for an unknown source.
     */
    private static String[] cOptions = { "Cancel" };
	/**
	 * Keys are Integer difference types matched against SolroTor_WorkspaceSync constants; values
	 * are Vectors of IFile or String items. TreeMap iteration groups the rows by ascending key.
	 */
	private TreeMap cSyncDiffs;
	private IFile cInitialSelection = null;
	/**
	 * Set by setTableData; true only when both the OUTGOING_NEW and the INCOMING_NEW groups are
	 * present.
	 */
	private boolean cAllowRename = false;
    /**
     * Items behind the rows, added in table order; only IFile and String items are stored.
     */
    private Vector cTableRows;
    private Vector result = new Vector();
	/**
	 * Created lazily in setTableData; rows are told apart by comparing their image to these by
	 * identity in handleTableSelection and mouseHover.
	 */
	private Image addSourceImage = null, checkInImage = null, checkOutImage = null, mergeImage = null;
	private Label ignoredFiles;
	private int numFilesIgnored;
	
	private Button allCheck;
    
	private Button includeButt;
    /**
     * These codes go to buttonPressed and become the dialog's return code.
     */
    public static int includeCode = 10;

	private Button extractButt;
    public static int extractCode = 1;

	private Button addSourceButt;
    public static int addSourceCode = 2;

    private Button checkInButt;
    public static int checkInCode = 3;

    private Button unlockButt;
    public static int unlockCode = 4;

    private Button compareButt;
    public static int compareCode = 5;

    private Button mergeButt;
    public static int mergeCode = 6;

    private Button forceLoadButt;
    public static int forceLoadCode = 7;

	private static String AddSourceButtTxt = "Add Source";
	private static String DelSourceButtTxt = "Delete Source";
	public static int deleteSourceCode = 8;

	private static String CheckInButtTxt = "Check In";
	private static String CheckInAsRenameTxt = "Rename from ...";
	public static int checkInAsRenameCode = 9;

	Table table;
		
    /**
     * The three constructors differ only in how the project name is found and in whether a file is
     * to be preselected.
     */
    public SolroTor_ShowWorkSyncDialog(Shell sh, IProject proj, TreeMap syncDiffs, int ignFiles)
    {
        super(sh, "Synchronize Files", null,
            "Files out of sync for project " + proj.getName(),
            MessageDialog.NONE, cOptions, 0);
        
		// RESIZE lets the user enlarge the dialog, and the FILL_BOTH table grows with it.
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);

		cSyncDiffs = syncDiffs;
		cInitialSelection = null;
		numFilesIgnored = ignFiles;
    }

    public SolroTor_ShowWorkSyncDialog(Shell sh, IFolder folder, TreeMap syncDiffs, int ignFiles)
    {
        super(sh, "Synchronize Files", null,
            "Files out of sync for project " + folder.getProject().getName(),
            MessageDialog.NONE, cOptions, 0);
        
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);

		cSyncDiffs = syncDiffs;
		cInitialSelection = null;
		numFilesIgnored = ignFiles;
    }

    public SolroTor_ShowWorkSyncDialog(Shell sh, IFile file, TreeMap syncDiffs, int ignFiles)
    {
        super(sh, "Synchronize Files", null,
            "Files out of sync for project " + file.getProject().getName(),
            MessageDialog.NONE, cOptions, 0);
        
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);

		cSyncDiffs = syncDiffs;
		// The row for this file is selected while the table is filled.
		cInitialSelection = file;
		numFilesIgnored = ignFiles;
    }
    
    
    public Control createCustomArea(Composite parent) {
        Composite composite = new Composite(parent, 0);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // Set up layout.
        GridLayout layout = new GridLayout();
        // The table and the checkbox span all four columns, and the eight push buttons fill two
        // rows of four. When the ignored-files label is shown it takes one cell, so the four-wide
        // table cannot fit beside it and starts on the next row.
        layout.numColumns = 4;
        layout.makeColumnsEqualWidth = true;
        composite.setLayout(layout);
		
		if (numFilesIgnored > 0) {
			ignoredFiles = new Label(composite, SWT.WRAP);
			ignoredFiles.setText(new StringBuffer(String.valueOf(numFilesIgnored)).append(" files ignored").toString());
			ignoredFiles.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}

        table = new Table(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL |
            SWT.BORDER | SWT.FULL_SELECTION);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 250;
        data.widthHint = 400;
		data.horizontalSpan = 4;
        table.setLayoutData(data);
        TableLayout tableLayout = new TableLayout();
        tableLayout.addColumnData(new ColumnWeightData(100,true));
        table.setLayout(tableLayout);
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setResizable(true);
		
		table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				handleTableSelection();
			}
		});
		
		table.addControlListener(new SolroTorShowWorkSyncResizeListener(this));
		
		// Deal with tooltips.
		table.addMouseTrackListener(this);
		
		// Must run before the checkbox listener and handleTableSelection, because both read
		// cTableRows.
		setTableData();
		
		// set up check-all button
		allCheck = new Button(composite, SWT.CHECK | SWT.TOP | SWT.LEFT);
		allCheck.setText("Select All");
		data = new GridData(GridData.GRAB_HORIZONTAL);
		data.horizontalSpan = 4;
		allCheck.setLayoutData(data);
		allCheck.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				boolean all = allCheck.getSelection();
				if (all) {
					// SWT sends no Selection event for programmatic selection, so the event is
					// sent by hand to run handleTableSelection.
					table.selectAll();
					table.notifyListeners(SWT.Selection, new Event());
				}
				else {
					// Deselects only when every row is still selected, so a partial selection
					// survives unchecking the box.
					if (table.getSelectionCount() == cTableRows.size()) {
						table.deselectAll();
						table.notifyListeners(SWT.Selection, new Event());
					}
				}				
			}
		});
		allCheck.setSelection(false);
		
		// set up Include button
		includeButt = new Button(composite, SWT.PUSH | SWT.CENTER);
		includeButt.setText("Include/Exclude");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		includeButt.setLayoutData(data);
		// This button stays enabled; handleTableSelection never touches it.
		includeButt.setEnabled(true);
		includeButt.addSelectionListener(this);
		
		// set up extract button
        extractButt = new Button(composite, SWT.PUSH | SWT.CENTER);
        extractButt.setText("Extract");
        data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
        extractButt.setLayoutData(data);
        extractButt.setEnabled(false);
        extractButt.addSelectionListener(this);
		
		// set up 'add source' button
        addSourceButt = new Button(composite, SWT.PUSH | SWT.CENTER);
        addSourceButt.setText(AddSourceButtTxt);
        data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
        addSourceButt.setLayoutData(data);
        addSourceButt.setEnabled(false);
        addSourceButt.addSelectionListener(this);

        checkInButt = new Button(composite, SWT.PUSH | SWT.CENTER);
        checkInButt.setText(CheckInButtTxt);
        data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
        checkInButt.setLayoutData(data);
        checkInButt.setEnabled(false);
        checkInButt.addSelectionListener(this);

        unlockButt = new Button(composite, SWT.PUSH | SWT.CENTER);
        unlockButt.setText("Unlock");
        data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
        unlockButt.setLayoutData(data);
        unlockButt.setEnabled(false);
        unlockButt.addSelectionListener(this);

        compareButt = new Button(composite, SWT.PUSH | SWT.CENTER);
        compareButt.setText("Compare");
        data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
        compareButt.setLayoutData(data);
        compareButt.setEnabled(false);
        compareButt.addSelectionListener(this);

        mergeButt = new Button(composite, SWT.PUSH | SWT.CENTER);
        mergeButt.setText("Merge");
        data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
        mergeButt.setLayoutData(data);
        mergeButt.setEnabled(false);
        mergeButt.addSelectionListener(this);

        forceLoadButt = new Button(composite, SWT.PUSH | SWT.CENTER);
        forceLoadButt.setText("Force Load");
        data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
        forceLoadButt.setLayoutData(data);
        forceLoadButt.setEnabled(false);
        forceLoadButt.addSelectionListener(this);
		
		// Runs after every button exists, because it enables and disables them. It sets their
		// state for the row preselected from cInitialSelection, or greys them all out when nothing
		// is selected.
		handleTableSelection();

        return composite;
    }
    
    /**
     * Returns the live Vector kept by handleTableSelection; its elements are IFile or String
     * items.
     */
    public Vector getSelectedFiles() {
        return result;
    }

	/**
	 * Frees the four icons and nulls them; createCustomArea creates them again on demand, but only
	 * while they are null.
	 */
	public void disposeImages() {
        if (addSourceImage != null) {
            addSourceImage.dispose();
            addSourceImage = null;
        }
        if (checkInImage != null) {
            checkInImage.dispose();
            checkInImage = null;
        }
        if (checkOutImage != null) {
            checkOutImage.dispose();
            checkOutImage = null;
        }
        if (mergeImage != null) {
            mergeImage.dispose();
            mergeImage = null;
        }
	}
    
	/**
	 * Buttons are reset first, then each selected row, in index order, sets them again. A later
	 * row overrides an earlier one, except that addSourceMode and checkInMode stop opposite modes
	 * from mixing. Example: a checkout row followed by an add-source row sets the mode to delete
	 * first, then disables addSourceButt, which keeps its "Delete Source" text.
	 */
	private void handleTableSelection() {
		result.removeAllElements();
		int[] indices = table.getSelectionIndices();
		if (indices.length != cTableRows.size())
			allCheck.setSelection(false);
			
		// grey out all buttons by default
		extractButt.setEnabled(false);
		addSourceButt.setEnabled(false);
		addSourceButt.setText(AddSourceButtTxt);
		checkInButt.setEnabled(false);
		checkInButt.setText(CheckInButtTxt);
		unlockButt.setEnabled(false);
		compareButt.setEnabled(false);
		mergeButt.setEnabled(false);
		forceLoadButt.setEnabled(false);

		// "install" buttons based on row icons
		int addSourceMode = -1;
		int checkInMode = -1;
		for (int i = 0; i < indices.length; i++) {
			// Each selected index is looked up in cTableRows by position.
			result.add(cTableRows.elementAt(indices[i]));
			TableItem item = table.getItem(indices[i]);
			if (item != null) {
				Image img = item.getImage();
				if (img == addSourceImage) {
					extractButt.setEnabled(false);
					
					if (addSourceMode != deleteSourceCode) {
						addSourceMode = addSourceCode;
						addSourceButt.setEnabled(true);
					}
					else {
						addSourceButt.setEnabled(false);
					}
					
					// Rename is offered only when exactly one row is selected and the table holds
					// both new-outgoing and new-incoming items.
					if (cAllowRename && checkInMode != checkInCode && indices.length == 1) {
						checkInButt.setText(CheckInAsRenameTxt);
						checkInMode = checkInAsRenameCode;
						checkInButt.setEnabled(true);
					}
					else
						checkInButt.setEnabled(false);
					
					unlockButt.setEnabled(false);
					compareButt.setEnabled(false);
					mergeButt.setEnabled(false);
					forceLoadButt.setEnabled(false);
				}
				else if (img == checkInImage) {
					extractButt.setEnabled(false);
					addSourceButt.setEnabled(false);
					
					if (checkInMode != checkInAsRenameCode) {
						checkInMode = checkInCode;
						checkInButt.setEnabled(true);
					}
					else
						checkInButt.setEnabled(false);
					
					unlockButt.setEnabled(true);
					compareButt.setEnabled(true);
					mergeButt.setEnabled(false);
					forceLoadButt.setEnabled(false);
				}
				else if (img == checkOutImage) {
					extractButt.setEnabled(true);
					
					if (addSourceMode != addSourceCode) {
						addSourceButt.setText(DelSourceButtTxt);
						addSourceMode = deleteSourceCode;
						addSourceButt.setEnabled(true);
					}
					else {
						addSourceButt.setEnabled(false);
					}
					
					checkInButt.setEnabled(false);
					unlockButt.setEnabled(false);
					compareButt.setEnabled(false);
					mergeButt.setEnabled(false);
					forceLoadButt.setEnabled(false);
				}
				else if (img == mergeImage) {
					extractButt.setEnabled(true);
					addSourceButt.setEnabled(false);
					checkInButt.setEnabled(false);
					unlockButt.setEnabled(false);
					compareButt.setEnabled(true);
					mergeButt.setEnabled(true);
					forceLoadButt.setEnabled(true);
				}
				else {
					extractButt.setEnabled(false);
					addSourceButt.setEnabled(false);
					checkInButt.setEnabled(false);
					unlockButt.setEnabled(false);
					compareButt.setEnabled(false);
					mergeButt.setEnabled(false);
					forceLoadButt.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Adds one row per item in every group. Each row's text is a leading space, the group's
	 * keyText, " - ", then the item's path. The method also records whether rename applies.
	 */
	private void setTableData() {
        IFile ifi;
        String tmpVal;
        
        cTableRows = new Vector();
		boolean hasOutgoingNew = false, hasIncomingNew = false;
        
		Iterator iter = cSyncDiffs.keySet().iterator();
		while (iter.hasNext()) {
			Integer diffType = (Integer) iter.next();
			Vector vals =(Vector) cSyncDiffs.get(diffType);

			Image img = null;
			String keyText = "";
			
			SolroTor_UIPlugin uiPlugin = SolroTor_UIPlugin.getUIPlugin();
			
			if (diffType.equals(SolroTor_WorkspaceSync.OUTGOING_NEW)) {
				if (addSourceImage == null) {
					addSourceImage = uiPlugin.getImageDescriptor(SolroTor_UIPlugin.ADD_SOURCE_IMAGE_DESC).createImage();
				}
				img = addSourceImage;
				keyText = "Add Source";
				hasOutgoingNew = true;
			}
			else if (diffType.equals(SolroTor_WorkspaceSync.CHECKED_OUT)) {
				if (checkInImage == null) {
					checkInImage = uiPlugin.getImageDescriptor(SolroTor_UIPlugin.CHECK_IN_IMAGE_DESC).createImage();
				}
				img = checkInImage;
				keyText = "Check-in    ";
			}
			else if (diffType.equals(SolroTor_WorkspaceSync.INCOMING_NEW)) {
				if (checkOutImage == null) {
					checkOutImage = uiPlugin.getImageDescriptor(SolroTor_UIPlugin.CHECK_OUT_IMAGE_DESC).createImage();
				}
				img = checkOutImage;
				keyText = "Extract       ";
				hasIncomingNew = true;
			}
			else if (diffType.equals(SolroTor_WorkspaceSync.OUT_OF_SYNC)) {
				if (mergeImage == null) {
					mergeImage = uiPlugin.getImageDescriptor(SolroTor_UIPlugin.MERGE_IMAGE_DESC).createImage();
				}
				img = mergeImage;
				keyText = "Merge       ";
			}
			
			Iterator valIter = vals.iterator();
			while (valIter.hasNext()) {
				Object val = valIter.next();
				TableItem tableItem = new TableItem(table, SWT.NONE);
				if (val instanceof IFile) {
					ifi = (IFile) val;
					// For example " Merge        - src/A.java"; mouseHover later strips everything
					// up to the first " - ".
					tableItem.setText(new StringBuffer(" ").append(keyText).append(" - ").append(ifi.getProjectRelativePath().toString()).toString());
					cTableRows.add(ifi);
					if (cInitialSelection != null && ifi.equals(cInitialSelection)) {
						// Table selection replaces any earlier selection and sends no event;
						// handleTableSelection picks it up at the end of createCustomArea.
						table.setSelection(cTableRows.size() - 1);
					}
				}
				else if (val instanceof String) {
					tmpVal = (String) val;
					if (!File.separator.equals("/")) {
						// On platforms whose separator is not "/", backslashes become slashes,
						// e.g. "src\\a\\B.java" becomes "src/a/B.java"; the converted string is
						// also what is stored.
						tmpVal = tmpVal.replaceAll("\\\\", "/");
					}
					tableItem.setText(new StringBuffer(" ").append(keyText).append(" - ").append(tmpVal).toString());
					cTableRows.add(tmpVal);
				}
				else {
					// Items of other types get a labelled row but are not added to cTableRows.
					tableItem.setText(new StringBuffer("Invalid item type [").append(val.getClass().getName()).append("]").toString());
				}
				// img is still null for a key that matches none of the four types, so those rows
				// fall into the "unrecognized" branches.
				tableItem.setImage(img);
			}
		}
		
		// Special case: rename.
		if (hasOutgoingNew && hasIncomingNew) {
			cAllowRename = true;
		}
		else
			cAllowRename = false;
	}
    
	/**
	 * Returns the stored Vector for that difference type, or null when the map has no such key.
	 */
	public Vector getTableRows(Integer diffType) {
		return (Vector) cSyncDiffs.get(diffType);
	}
    
	///////////////////////////////////////////////////////////////////
	//
	//  SelectionListener and MouseTrackListener members

	public void widgetSelected(SelectionEvent e) {
		// The current label of the add-source and check-in buttons, set by handleTableSelection,
		// decides which of their two codes is sent; an unknown source sends 0, the same as Cancel.
		if (e.getSource() == extractButt)
			buttonPressed(extractCode);
		else if (e.getSource() == addSourceButt) {
			if (addSourceButt.getText().equals(DelSourceButtTxt))
				buttonPressed(deleteSourceCode);
			else
				buttonPressed(addSourceCode);
		}
		else if (e.getSource() == checkInButt) {
			if (checkInButt.getText().equals(CheckInAsRenameTxt))
				buttonPressed(checkInAsRenameCode);
			else
				buttonPressed(checkInCode);
		}
		else if (e.getSource() == unlockButt)
			buttonPressed(unlockCode);
		else if (e.getSource() == compareButt)
			buttonPressed(compareCode);
		else if (e.getSource() == mergeButt)
			buttonPressed(mergeCode);
		else if (e.getSource() == forceLoadButt)
			buttonPressed(forceLoadCode);
		else if (e.getSource() == includeButt)
			buttonPressed(includeCode);
		else
			buttonPressed(0);
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {		
	}
	
	public void mouseEnter(MouseEvent e) {
	}
	
    public void mouseExit(MouseEvent e) {
    }
    
    /**
     * The tooltip follows the hovered row's icon. The text after the first " - " is taken as the
     * item name; when a row has no " - ", its whole text is used.
     */
    public void mouseHover(MouseEvent e) {
		TableItem item = table.getItem(new Point(e.x, e.y));
		
		if (item == null) {
			table.setToolTipText(null);
			return;
		}
		
		int row = table.indexOf(item);
		if (row == -1) {
			table.setToolTipText(null);
			return;
		}
		
		Image img = item.getImage();
		String txt = item.getText();
		int ind = txt.indexOf(" - ");
		if (ind != -1)
			txt = txt.substring(ind + 3);
		
		if (img == addSourceImage) {
			table.setToolTipText(new StringBuffer(String.valueOf(txt)).append("\nItem is new to the Eclipse workspace and needs to be added to the SolroTor repository.\nOr, item can possibly be re-linked as a renamed or moved repository resource.").toString());
		}
		else if (img == checkInImage) {
			table.setToolTipText(new StringBuffer(String.valueOf(txt)).append("\nItem is checked-out to the Eclipse workspace and needs to be checked back into to the SolroTor repository").toString());
		}
		else if (img == checkOutImage) {
			table.setToolTipText(new StringBuffer(String.valueOf(txt)).append("\nItem is new to the SolroTor repository and needs to be extracted into the Eclipse workspace.\nOr, item can possibly be deleted from the SolroTor repository.").toString());
		}
		else if (img == mergeImage) {
			table.setToolTipText(new StringBuffer(String.valueOf(txt)).append("\nItem is different between the Eclipse workspace and the SolroTor repository and therefore needs to be merged or loaded").toString());
		}
		else {
			table.setToolTipText(new StringBuffer(String.valueOf(txt)).append("\nUnrecognized image on row ").append(row).toString());
		}
	}
}
