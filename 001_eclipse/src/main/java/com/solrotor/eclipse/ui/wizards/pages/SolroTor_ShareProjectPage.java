/*
 * Builds a wizard page where the user picks one server from the core plugin's server list and
 * types a location relative to the repository root. createControl lays out the widgets and then
 * fills the table, so the selection listener is already attached when the first server is
 * preselected. That listener stores the chosen server and marks the page complete. The wizard
 * reads the results through getSelectedServer and getRootDir, which normalizes the typed path.
 */
package com.solrotor.eclipse.ui.wizards.pages;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.containers.SolroTor_Server;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.AdaptableList;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class SolroTor_ShareProjectPage extends WizardPage {
	private SolroTor_UIPlugin plugin = SolroTor_UIPlugin.getUIPlugin();
	/**
	 * Initial text of the location field. It should not be null, because createControl passes it
	 * straight to Text.setText.
	 */
	private String local_root_dir;
	private TableViewer tableviewer;
	private Text rootDir;
	/**
	 * Stays null until a selection event fires, so it is null when there are no servers.
	 */
	private SolroTor_Server server;
	/**
	 * @param rootdir initial repository relative location
	 */
	public SolroTor_ShareProjectPage(String rootdir) {
		super("ShareProjectPage","Share Project with SolroTor",null);
		local_root_dir = rootdir;
	}

	/**
	 * The two-column grid lets the location label and its text field share a row, while the other
	 * widgets span both columns.
	 */
	public void createControl(Composite parent) {
		//Create main composite
		Composite com1 = new Composite(parent,SWT.NONE);
			//Create Main Layout
			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			com1.setLayout(layout);
			GridData data = new GridData(GridData.FILL_BOTH);
			com1.setLayoutData(data);
		Label lbl_1 = new Label(com1,SWT.WRAP);
			lbl_1.setText("Select Server:");
			data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = 2;
			lbl_1.setLayoutData(data);
		Table table = new Table(com1,SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.SINGLE | SWT.H_SCROLL | SWT.BORDER);
			data = new GridData(GridData.FILL_BOTH);
	    	data.horizontalSpan = 2;
	    	table.setLayoutData(data);
	    	TableLayout tlayout = new TableLayout();
			// The table has a single column with weight 100, so it takes the full table width.
			tlayout.addColumnData(new ColumnWeightData(100, true));
			table.setLayout(tlayout);
			TableColumn col = new TableColumn(table,SWT.NONE);
			col.setResizable(true);
			tableviewer = new TableViewer(table);
			tableviewer.setContentProvider(new WorkbenchContentProvider());
			tableviewer.setLabelProvider(new WorkbenchLabelProvider());
			tableviewer.addSelectionChangedListener(new ISelectionChangedListener()
			{
				public void selectionChanged(SelectionChangedEvent event)
				{
					// Reads the first element of the viewer's selection, which is single because
					// the table uses SWT.SINGLE.
					server = (SolroTor_Server)((IStructuredSelection)tableviewer.getSelection()).getFirstElement();
					setPageComplete(true);
				}			
			});
		Label gap = new Label(com1,SWT.WRAP);
			gap.setText(" ");
			data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = 2;
			gap.setLayoutData(data);
		Label lbl_2 = new Label(com1,SWT.WRAP);
			lbl_2.setText("Repository Relative Location: ");
			lbl_2.setLayoutData(new GridData());
			lbl_2.setToolTipText("Relative location within SolroTor repository. View help for more information.");
		rootDir = new Text(com1,SWT.SINGLE | SWT.BORDER);
			data = new GridData(GridData.FILL_HORIZONTAL);
			data.verticalAlignment = GridData.CENTER;
			data.grabExcessVerticalSpace = false;
			data.grabExcessHorizontalSpace = true;
			data.widthHint = 200;
			rootDir.setLayoutData(data);
			rootDir.setText(local_root_dir);
			rootDir.setToolTipText("Relative location within SolroTor repository. View help for more information.");
		setControl(com1);
		// This runs after the listener is added, so preselecting the first server stores it and
		// completes the page with no click.
		fillTableViewer();
	}
	
	private void fillTableViewer()
	{
		// The array is wrapped in an AdaptableList so the workbench content and label providers
		// can list it and show each server's label.
		SolroTor_Server[] servers = SolroTor_CorePlugin.getServerManager().getServerRoots();
		AdaptableList input = new AdaptableList(servers);
		tableviewer.setInput(input);
		// With an empty array nothing is selected, so the server stays null.
		if(servers.length > 0)
			tableviewer.setSelection(new StructuredSelection(servers[0]));	
	}	
	
	public void performHelp()
	{
		// The dialog has one button, and index 0 makes it the default.
		String[] buttons = {"Ok"}; 
		MessageDialog helpDialog = new MessageDialog(getShell(),
				"Relative Location",
				MessageDialog.getImage(Dialog.DLG_IMG_MESSAGE_INFO),
				new StringBuffer("If your local project is the same as the SolroTor repository project root no relative location needs to be defined (leave blank).  If the your project is a directory within the SolroTor project root specify the appropiate location with respect to the root.\n\n").append("For example if your directory location in the repository is project").append(File.separator).append("dirX").append(File.separator).append("subDirX the relative location ").append("would be dirX\\subDirX.  Where subDirX is your local project name.").toString(),
				MessageDialog.INFORMATION,
				buttons,
				0);
		helpDialog.open();
	}
	
	public SolroTor_Server getSelectedServer()
	{
		return server;
	}
	
	/**
	 * Valid only after createControl, which creates the text field.
	 */
	public String getRootDir()
	{
		// Trims the text, then turns every slash of either kind into the platform separator, so
		// mixed input works on any OS.
		String relativeLocation = rootDir.getText().trim();
		if(File.separator.equals("\\"))
		{
			relativeLocation = relativeLocation.replace('/','\\');
		}
		else
		{
			relativeLocation = relativeLocation.replace('\\','/');
		}
		// Strips at most one leading and one trailing separator. For example, " /dirX\subDirX/ "
		// becomes "dirX/subDirX" on Unix.
		if(relativeLocation.startsWith(File.separator))
			relativeLocation = relativeLocation.substring(1);
		if(relativeLocation.endsWith(File.separator))
			relativeLocation = relativeLocation.substring(0,relativeLocation.length() - 1);
		
		return relativeLocation;
	}
}
