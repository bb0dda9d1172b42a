package com.solrotor.eclipse.ui.wizards.pages;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_RepositoryProvider;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.viewers.ColumnWeightData;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.model.AdaptableList;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * A WizardPage for extracting files from the repository.  This class
 * presents the user with options on how to extract files including
 * support for shared projects, recursive extract, and target directory.
 */
public class SolroTor_ExtractPage extends WizardPage {

    /** The repository being accessed. */
    private String server_name;
    /** The UI plugin. */
    private SolroTor_UIPlugin plugin;
    /** The table containing the list of candidate workspace projects. */
    private TableViewer tableviewer;
    /** The selected project. */
    private IProject project;
    /** An error label. */
    private Label error_label;
    /** The recursive extract button. */
    private Button recurseCheck;
    /** The local root extract button. */
    private Button localRoot;
    /** Determines whether to perform a recursive extract. */
    private boolean isRecurse = true;
    /** Determines whether the local root should be used.  */
    private boolean useRoot = true;
    /** The type of extract. */
    private int type;

    /**
     * Construct the page and remember both the repository being accessed
     * and the type of extract.
     *
     * @param server_name the name of the repository from which to extract
     * @param type the type of extract
     */
    public SolroTor_ExtractPage(String server_name, int type) {

	// The title shows the repository reference followed by a line break.
	super("ExtractPage", //$NON-NLS-1$
	      "Repository Reference: " + server_name + "\n ", //$NON-NLS-1$ //$NON-NLS-2$
	      null);
	this.server_name = server_name;
	this.plugin = SolroTor_UIPlugin.getUIPlugin();
	this.type = type;

    }	// SolroTor_ExtractPage


    /**
     * Create the SWT components on the composite.
     */
    public void createControl(Composite parent) {

	// create components
	Composite com = new Composite(parent, SWT.NULL);
	GridLayout layout = new GridLayout();
	layout.numColumns = 2;
	com.setLayout(layout);
	GridData data = new GridData(GridData.FILL_BOTH);
	com.setLayoutData(data);

	// error message
	error_label = new Label(com, SWT.WRAP);
	error_label.setText(" "); //$NON-NLS-1$
	data = new GridData(GridData.FILL_HORIZONTAL);
	data.horizontalSpan = 2;
	error_label.setLayoutData(data);

	// target project selector
	Label lblExtract = new Label(com, SWT.WRAP);
	lblExtract.setText("Select Project:"); //$NON-NLS-1$
	data = new GridData(GridData.FILL_HORIZONTAL);
	data.horizontalSpan = 2;
	lblExtract.setLayoutData(data);
	Table table = new Table(com,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
				| SWT.SINGLE);
	data = new GridData(GridData.FILL_BOTH);
	data.horizontalSpan = 2;
	// Give the table a reasonable default height.
	data.heightHint = 120;
	table.setLayoutData(data);
	TableLayout tlayout = new TableLayout();
	// A single column with weight 100 takes the full table width.
	tlayout.addColumnData(new ColumnWeightData(100,true));
	table.setLayout(tlayout);
	TableColumn col = new TableColumn(table, SWT.NONE);
	col.setResizable(true);
	tableviewer = new TableViewer(table);
	tableviewer.setContentProvider(new WorkbenchContentProvider());
	tableviewer.setLabelProvider(new WorkbenchLabelProvider());
	tableviewer
	    .addSelectionChangedListener(new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
		    // The table is single-select, so the first element is the whole selection. Any
		    // selection change marks the page complete.
		    project = (IProject) ((IStructuredSelection) tableviewer
			    .getSelection()).getFirstElement();
		    setPageComplete(true);
		}
	    });

	// filter drop-down list
	lblExtract = new Label(com, SWT.WRAP);
	lblExtract.setText("Filter Project List:"); //$NON-NLS-1$
	data = new GridData(GridData.FILL_HORIZONTAL);
	data.horizontalSpan = 1;
	lblExtract.setLayoutData(data);
	final Combo combo = new Combo(com, SWT.READ_ONLY);
	data = new GridData(GridData.FILL_HORIZONTAL);
	data.widthHint = 200;
	combo.setLayoutData(data);
	// Item order matters: index 0 lists unmapped projects plus those shared with this repository,
	// and index 1 lists only the shared ones, matching fillTableViewer's filter values.
	combo.addSelectionListener(new SolroTorExtractPageFilterListener(this, combo));
	combo.add("Show all valid target projects"); //$NON-NLS-1$
	combo.add("Show projects shared with the repository reference"); //$NON-NLS-1$
	combo.select(0);

	Label lblBlank0 = new Label(com, SWT.WRAP);
	lblBlank0.setText(""); //$NON-NLS-1$
	data = new GridData(GridData.FILL_HORIZONTAL);
	data.horizontalSpan = 2;
	lblBlank0.setLayoutData(data);

	// recursive directories (not offered for extract type 3)
	if (type != 3) {
	    recurseCheck = new Button(com, SWT.CHECK | SWT.LEFT);
	    recurseCheck.setText("Recursive"); //$NON-NLS-1$
	    data = new GridData(GridData.FILL_HORIZONTAL);
	    data.horizontalSpan = 2;
	    recurseCheck.setLayoutData(data);
	    recurseCheck.addListener(SWT.Selection, new Listener() {
		public void handleEvent(Event event) {
		    isRecurse = recurseCheck.getSelection();
		}
	    });
	    recurseCheck.setSelection(true);
	    if (type == 1) {
		recurseCheck.setEnabled(false);
	    }
	}

	// whether to use the local root
	localRoot = new Button(com, SWT.CHECK | SWT.LEFT);
	localRoot.setText("Use local root directory (if specified)"); //$NON-NLS-1$
	data = new GridData(GridData.FILL_HORIZONTAL);
	data.horizontalSpan = 2;
	localRoot.setLayoutData(data);
	localRoot.addListener(SWT.Selection, new Listener() {
	    public void handleEvent(Event event) {
		useRoot = localRoot.getSelection();
	    }
	});
	localRoot.setSelection(true);

	setControl(com);
	// The page stays incomplete until a project is picked from the table.
	setPageComplete(false);

	fillTableViewer(0);

    }	// createControl


    /**
     * Update the list of projects in the table.
     */
    final void fillTableViewer(int filter) {

	List validTargets = new ArrayList();
	try {
	    IResource[] projects =
		ResourcesPlugin.getWorkspace().getRoot().members();
	    for (int i = 0; i < projects.length; i++) {
		IResource resource = projects[i];
		if (resource instanceof IProject) {
		    IProject project = (IProject) resource;
		    if (project.isAccessible()) {
			RepositoryProvider provider
			    = RepositoryProvider.getProvider(project);
			// There are two possibilities.  If the project is
			// unmapped, then we want to make it valid no matter what
			// server it is accessing (filter 0).
			if (provider == null && filter == 0) {
			    validTargets.add(project);
			}
			// The other case is that the project is mapped
			// and the mapping server must be the same as the copied
			// project.
			else if (provider == null) {
			    // We are only interested in projects already
			    // shared with the given repository
			}
			else if (provider.getID().equals(SolroTor_RepositoryProvider.ID)) {
			    // A project matches only when its persistent "server" property under the core
			    // plugin ID equals server_name exactly.
			    QualifiedName qname = new QualifiedName(SolroTor_CorePlugin.Plugin_ID, "server"); //$NON-NLS-1$
			    String servername = (String) project.getPersistentProperty(qname);
			    if (servername.equals(server_name)) {
				validTargets.add(project);
			    }
			}
		    }
		}
	    }
	    // The projects are wrapped in an AdaptableList so the workbench content and label
	    // providers can supply the rows and their labels.
	    IAdaptable input =
		new AdaptableList((IProject[])validTargets.toArray
				  (new IProject[validTargets.size()]));
	    tableviewer.setInput(input);
	    // Refilling the table requires a fresh selection before the page can complete. The project
	    // field still holds the earlier choice.
	    setPageComplete(false);
	} catch (CoreException ce) {
	    // If the workspace members cannot be read, the cause goes in the page's label and the
	    // table is disabled, so no project can be chosen.
	    setErrorMessage("ERROR: \n"); //$NON-NLS-1$
	    error_label.setText(ce.getMessage() + "\n "); //$NON-NLS-1$
	    tableviewer.getTable().setEnabled(false);
	}

    }	// fillTableViewer


    /**
     * Return the user's selected target project.
     * @return a reference to the selected project
     */
    public IProject getProject() {

	return project;

    }	// getProject


    /**
     * Return whether the user selected a recursive extract.
     * @return whether the user selected a recursive extract
     */
    public boolean getRecurse() {

	return isRecurse;

    }	// getRecurse


    /**
     * Return whether the user selected to use the local root.
     * @return whether the user selected to use the local root
     */
    public boolean useLocalRoot( ) {

	return useRoot;

    }	// useLocalRoot

}	// class SolroTor_ExtractPage
