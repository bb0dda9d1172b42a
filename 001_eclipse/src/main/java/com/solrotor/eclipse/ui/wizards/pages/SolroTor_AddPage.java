/*
 * Lets the user pick one change request from a named server and, optionally, several generics in a
 * wizard page. createControl builds a vertical sash with a single-selection CR table on top and a
 * multi-selection generics table below. It then fills both tables from the server given at
 * construction. Choosing a CR stores it, passes it to the view registered as "CR_VIEW" if one
 * exists, and marks the page complete. Choosing generics rebuilds commonGenerics from the selected
 * row texts, and callers read both results through getCR and getCommonGenerics.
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
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.model.AdaptableList;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import scm.eclipse.wrappers.SolroTor_AuthManager;
import scm.eclipse.wrappers.SolroTor_CRWrapper;

public class SolroTor_AddPage extends WizardPage
{

	private String server_name;
	/**
	 * Texts of the generics now selected; it is cleared and refilled on every selection event, so
	 * it never keeps rows the user has deselected.
	 */
	private Vector commonGenerics = new Vector();
	private SolroTor_UIPlugin plugin;
	private SolroTor_CRView crView;
	private TableViewer tableviewer;
	private Table gentable;
	private Table table;
	/**
	 * Set only by the second constructor, where it drives preselection in fillTableViewer; with
	 * the first constructor it stays null and nothing is preselected.
	 */
	private ISelection crViewSelection;
	private SolroTor_CR cr;
	private Label error_label;

	/**
	* This is the constructor for the add page.
	*/
	public SolroTor_AddPage(String server_name)
	{
		super("AddPage", "CR Selection Page", null);
		this.server_name = server_name;
		plugin = SolroTor_UIPlugin.getUIPlugin();
	}

	public SolroTor_AddPage(String server_name, ISelection crViewSelection)
	{
		super("AddPage", "CR Selection Page", null);
		this.server_name = server_name;
		plugin = SolroTor_UIPlugin.getUIPlugin();
		this.crViewSelection = crViewSelection;
	}

	/**
	* This method will draw the add page SWT canvas.
	*/
	public void createControl(Composite parent)
	{
		//create the composite to hold the widgets
		SashForm layout = new SashForm(parent, SWT.VERTICAL);

		Composite topComp = new Composite(layout, SWT.NONE);
		Composite bottomComp = new Composite(layout, SWT.NONE);

		GridLayout topGrid = new GridLayout();
		GridLayout bottomGrid = new GridLayout();

		// Gives the top pane 60% of the height and the bottom 40%; SashForm needs one weight per
		// child, so this must come after both composites exist.
		int[] topBottomWeights = { 60, 40 };

		layout.setWeights(topBottomWeights);

		topGrid.numColumns = 1;
		GridData topData = new GridData(GridData.FILL_BOTH);
		topComp.setLayout(topGrid);
		topComp.setLayoutData(topData);

		bottomGrid.numColumns = 1;
		GridData bottomData = new GridData(GridData.FILL_BOTH);
		bottomComp.setLayout(bottomGrid);
		bottomComp.setLayoutData(bottomData);

		// fillTableViewer and fillGenericsTable write the error detail here, since the wizard
		// message itself only says "ERROR:".
		error_label = new Label(topComp, SWT.WRAP);
		error_label.setText(" ");
		error_label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label lbl = new Label(topComp, SWT.WRAP);
		lbl.setText("Select Change Request:");
		lbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		table = new Table(
			topComp,
			SWT.V_SCROLL
				| SWT.BORDER
				| SWT.FULL_SELECTION
				| SWT.SINGLE
				| SWT.H_SCROLL);
		topData = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(topData);

		TableLayout tlayout = new TableLayout();
		tlayout.addColumnData(new ColumnWeightData(100, true));
		table.setLayout(tlayout);

		TableColumn col = new TableColumn(table, SWT.NONE);
		col.setResizable(true);

		tableviewer = new TableViewer(table);
		tableviewer.setContentProvider(new WorkbenchContentProvider());
		tableviewer.setLabelProvider(new WorkbenchLabelProvider());
		tableviewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				// The cast holds because fillTableViewer only puts SolroTor_CR objects into the
				// viewer input.
				cr =
					(
						SolroTor_CR) ((IStructuredSelection) tableviewer.getSelection())
						.getFirstElement();

				// The view is looked up on each change rather than cached, so a CR view opened
				// after this page was built is still reached.
				crView =
					(SolroTor_CRView) SolroTor_UIPlugin
						.getUIPlugin()
						.getListener(
						"CR_VIEW");

				// setCurrentCR takes a Vector, so the single chosen CR is wrapped in a one-element
				// list.
				Vector crs = new Vector();
				crs.add(cr);

				if (crView != null)
					crView.setCurrentCR(crs);

				setPageComplete(true);
			}
		});

		Label gap = new Label(bottomComp, SWT.WRAP);
		gap.setText("");
		bottomData = new GridData(GridData.FILL_HORIZONTAL);
		gap.setLayoutData(bottomData);

		Label genlbl = new Label(bottomComp, SWT.WRAP);
		genlbl.setText("Add Common to Generics:");
		genlbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		gentable =
			new Table(
				bottomComp,
				SWT.V_SCROLL
					| SWT.H_SCROLL
					| SWT.BORDER
					| SWT.FULL_SELECTION
					| SWT.MULTI);
		bottomData = new GridData(GridData.FILL_BOTH);
		gentable.setLayoutData(bottomData);

		TableLayout genlayout = new TableLayout();
		genlayout.addColumnData(new ColumnWeightData(100, true));
		gentable.setLayout(genlayout);

		new TableColumn(gentable, SWT.NONE);
		col.setResizable(true);

		gentable.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				commonGenerics.removeAllElements();
				TableItem[] selected = gentable.getSelection();
				for (int i = 0; i < selected.length; i++)
				{
					commonGenerics.add(selected[i].getText());
				}
			}
		});

		// DefaultSelection (double-click or Enter) repeats the same rebuild, so either event
		// leaves commonGenerics matching the table.
		gentable.addListener(SWT.DefaultSelection, new Listener()
		{
			public void handleEvent(Event e)
			{
				commonGenerics.removeAllElements();
				TableItem[] selected = gentable.getSelection();
				for (int i = 0; i < selected.length; i++)
				{
					commonGenerics.add(selected[i].getText());
				}
			}
		});

		setControl(layout);
		// Must run before fillTableViewer, which may set the page complete when it preselects a
		// CR; reversing the order would undo that.
		setPageComplete(false);
		fillTableViewer();
		fillGenericsTable();
	}

	/**
	 * Each failure path (unknown server, exception from getCRs, null or empty list) shows a
	 * message, disables the table and returns, which leaves the page incomplete.
	 */
	private void fillTableViewer()
	{
		if (!SolroTor_CorePlugin
			.getServerManager()
			.checkName(server_name))
		{
			setErrorMessage("ERROR: \n");
			error_label.setText("Server does not exist !! \n ");
			tableviewer.getTable().setEnabled(false);
			return;
		}

		SolroTor_Server svr =
			SolroTor_CorePlugin.getServerManager().getServer(server_name);
		Vector crList = null;
		try
		{
			crList = SolroTor_CRWrapper.getCRs(svr.getServerVector());
		}
		catch (Exception e)
		{
			setErrorMessage("ERROR: \n");
			error_label.setText(e.getMessage() + "\n ");
			tableviewer.getTable().setEnabled(false);
			return;
		}

		if ((crList == null) || (crList.size() == 0))
		{
			setErrorMessage("ERROR: \n");
			error_label.setText(
				"There are no CRs currently assigned to the user \n ");
			tableviewer.getTable().setEnabled(false);
			return;
		}
		// CRs in the test state are not offered for selection.
		SolroTor_CR[] result = new SolroTor_CR[crList.size()];

		// result holds every CR built, but only those not in testing state are added to the viewer
		// input.
		AdaptableList input = new AdaptableList();

		// Walking backwards adds the kept CRs in reverse order. For example, crList A,B,C with all
		// three eligible gives input C,B,A, and no sorter is set to change that.
		for (int i = crList.size() - 1; i >= 0; i--)
		{
			Vector data = (Vector) crList.get(i);
			result[i] = new SolroTor_CR(data, svr.getServerVector());

			if (!result[i].inTestingState())
				input.add(result[i]);
		}

		tableviewer.setInput(input);

		if ((crViewSelection != null) && !crViewSelection.isEmpty())
		{
			SolroTor_CR crFromViewer = null;
			Object tempObject =
				((IStructuredSelection) crViewSelection).getFirstElement();

			// When a file is selected in the view, its parent CR is used as the one to preselect.
			if (tempObject instanceof SolroTor_CRFile)
			{
				crFromViewer = ((SolroTor_CRFile) tempObject).getParent();
			}
			if (tempObject instanceof SolroTor_CR)
			{
				crFromViewer = (SolroTor_CR) tempObject;
			}

			if (crFromViewer != null)
			{
				// Matching is by name because the CRs in the viewer were freshly built above and
				// are never the same objects as those in the view. Viewer index i equals table row
				// i because no sorter or filter is set.
				for (int i = 0; i < input.size(); i++)
				{
					SolroTor_CR tempCR =
						(SolroTor_CR) tableviewer.getElementAt(i);
					if (tempCR.getName().equals(crFromViewer.getName()))
					{
						// A programmatic select sends no selection event, so cr and page
						// completion are set here directly and the CR view is not updated.
						table.select(i);
						cr = tempCR;
						setPageComplete(true);
						break;
					}
				}
			}
		}
	}

	private void fillGenericsTable()
	{
		SolroTor_Server svr =
			SolroTor_CorePlugin.getServerManager().getServer(server_name);

		Vector genList = null;
		Vector values = null;
		try
		{
			// values is read outside fillTableViewer's checks; if the server name is unknown, svr
			// may be null and this call fails into the catch below.
			values = svr.getServerVector();

			genList = SolroTor_AuthManager.getRelativeGenerics(values);

		}
		catch (Exception e)
		{
			setErrorMessage("ERROR: \n");
			error_label.setText(e.getMessage() + "\n ");
			gentable.setEnabled(false);
			return;
		}

		// A null list disables the table without any message, unlike the exception path.
		if (genList == null)
		{
			gentable.setEnabled(false);
			return;
		}

		// The list entry equal to element 4 of the server vector is not offered. That get sits
		// outside the try, so the vector must have at least five elements.
		genList.removeElement((String) values.get(4));

		if (genList.size() == 0)
		{
			gentable.setEnabled(false);
			return;
		}
		else
		{
			for (int i = 0; i < genList.size(); i++)
			{
				TableItem tableItem = new TableItem(gentable, SWT.NONE);
				tableItem.setText((String) genList.get(i));
			}
		}
	}

	/**
	 * Returns null until the user selects a CR or one is preselected from crViewSelection.
	 */
	public SolroTor_CR getCR()
	{
		return cr;
	}

	/**
	 * Returns the live vector, not a copy, so later selections in the table change what the caller
	 * holds.
	 */
	public Vector getCommonGenerics()
	{
		return commonGenerics;
	}

}
