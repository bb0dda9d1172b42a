/*
 * Builds and validates a wizard page that collects a new self-assigned change request: header,
 * identified phase, attribute values, target phase and description. createControl lays out the
 * form from crvector (all phases, valid target phases, attribute map) and from server, whose
 * entries 0 to 4 feed the info labels. Editing the header runs validateHeader, and choosing an
 * attribute value runs revalidatePhases, which asks SolroTor_CrRelated for the allowed target
 * phases and rebuilds that combo. The page starts incomplete, and only these two methods can mark
 * it complete. getValues then packs the entered data into a Vector.
 */
package com.solrotor.eclipse.ui.wizards.pages;

import com.solrotor.eclipse.core.teamclient.SolroTor_CrRelated;
import com.solrotor.eclipse.ui.SolroTor_UIPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.team.core.TeamException;

public class SolroTor_CreateCRPage
extends WizardPage {
	
	private SolroTor_UIPlugin plugin;
	
	/**
	 * Expected layout: index 0 is a Vector of all phase names, index 1 a Vector of valid target
	 * phases, and index 2 a Map from attribute name to a Vector of its values.
	 */
	private Vector crvector;
	/**
	 * Index 2 is shown before "@", indexes 0 and 1 are joined by ":", and index 3 and index 4 fill
	 * the Project and Generic labels. The whole vector is also passed to getValidPhasesVector.
	 */
	private Vector server;
	private Text header;
	private Text desc;
	private Combo identPhases;
	private Combo targetPhases;
	/**
	 * Holds one combo per attribute map entry, in key-set iteration order. Each combo's data is
	 * the attribute name with any "$$E$$" prefix removed, and getValues and both validators read
	 * it back as the name.
	 */
	private Combo[] attribsCombo;
	private final String phaseError = "There are no valid phase transitions " +
			"specified in your current lifecycle\n that comply with your " +
			"attribute settings.";
	private final String headerError = "Header cannot be empty";
	/**
	 * Holds the target phase the user last picked, so revalidatePhases can restore it after
	 * refilling the list. It is null until a pick is made or after a refill that no longer offers
	 * it.
	 */
	private String lastSelection;
	
	public SolroTor_CreateCRPage(Vector crvector,				
						   Vector server) {
		super("CreateCRPage", 
				"Create New Self-Assigned Change Request", null);
		lastSelection = null;
		plugin = SolroTor_UIPlugin.getUIPlugin();

		this.crvector = crvector;		
		this.server = server;
	}
	
	/**
	 * Reads crvector by position, so it needs the three-element layout described at the field. No
	 * validation runs until the user edits the header or picks an attribute.
	 */
	public void createControl(Composite parent) {		
		Vector allPhases = (Vector) crvector.get(0);
		Vector validPhases = (Vector) crvector.get(1);
		Map attribs = (Map) crvector.get(2);
		
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		mainComposite.setLayout(layout);

		// Server and project info
		String name;
		
		Group scrolledGroup1 = createGroup(mainComposite, null, 1, false);
		ScrolledComposite sc1 = new ScrolledComposite(scrolledGroup1, SWT.V_SCROLL |
				SWT.H_SCROLL );         
		sc1.setLayoutData(new GridData( SWT.FILL, SWT.CENTER, true, true, 1, 1 ));

		Composite group1 = createComposite(sc1, 2);

		createLabel(group1, "Server:", 1);
		// For example, server entries "h", "p" and "u" at indexes 0, 1 and 2 produce the label
		// "u@h:p".
		name = (String) server.get(2) + "@";
		name += (String) server.get(0) + ":" + (String) server.get(1);
		createLabel(group1, name, 1);
		createLabel(group1, "Project:", 1);
		createLabel(group1, (String) server.get(3), 1);
		createLabel(group1, "Generic:", 1);
		createLabel(group1, (String) server.get(4), 1);

			createLabel(group1, " ", 2);
			createLabel(group1, "Header:", 1);

						header = new Text(group1, SWT.SINGLE | SWT.BORDER);
						GridData data = new GridData(GridData.FILL_HORIZONTAL);
						data.verticalAlignment = GridData.CENTER;
						data.grabExcessVerticalSpace = false;
						data.grabExcessHorizontalSpace = true;
						data.widthHint = 200;
						header.setLayoutData(data);
						
						// Listener for keyboard input to perform validation
						header.addModifyListener(new ModifyListener() {
							public void modifyText(ModifyEvent me){
								validateHeader();
							}
						});
						header.addFocusListener( new FocusListener() {
							public void focusLost( FocusEvent fe )  {
								validateHeader();
							}
							
							public void focusGained( FocusEvent fe )  {
								validateHeader();
							}            
			});
						
			createLabel(group1, "Identified Phase:", 1);

						identPhases = createCombo(group1, SWT.READ_ONLY);
						for(int i=0;i<allPhases.size();i++)
							identPhases.add((String) allPhases.get(i));
						identPhases.select(0);
						
		sc1.setContent(group1);
		sc1.setExpandHorizontal(true);
		sc1.setExpandVertical(true);
		// The minimum size is the content's natural size, so the scrolled area shows scrollbars
		// only when it is made smaller than its content.
		sc1.setMinSize(group1.computeSize( SWT.DEFAULT, SWT.DEFAULT));
				
		
		// Attributes
		Group scrolledGroup2 = createGroup(mainComposite, "Attributes", 1, true);
		ScrolledComposite sc2 = new ScrolledComposite(scrolledGroup2, SWT.V_SCROLL |
				SWT.H_SCROLL );         
		sc2.setLayoutData(new GridData( SWT.FILL, SWT.CENTER, true, true, 1, 1 ));
		Composite group2 = createComposite(sc2, 2);
			
						
						attribsCombo = new Combo[attribs.size()];
						Set keySet = attribs.keySet();
						Iterator iter = keySet.iterator();
						int num = 0;
						while(iter.hasNext())
						{
							String attribName = (String) iter.next();
							Vector attribValues = (Vector) attribs.get(attribName);
							// An attribute with no values gets the placeholder "Select a value".
							// The placeholder is added to the Vector inside the map itself, and
							// getValues and both validators treat this text, compared trimmed and
							// ignoring case, as a missing value.
							if (attribValues.size() == 0)
							{
								attribValues.add("Select a value");
							}
							
							// Attributes prefixed with "$$E$$" get an editable combo
							int style = SWT.READ_ONLY; 
							// For example, the key "$$E$$Owner" gets an editable combo labelled
							// "Owner:" with data "Owner". Other keys get a read-only combo.
							if (attribName.startsWith("$$E$$"))
							{
								style = SWT.NONE;
								attribName = attribName.substring("$$E$$".length());
							}

							createLabel(group2, attribName + ":", 1);
							attribsCombo[num] = createCombo(group2, style); // Create a combo box
							// Every attribute change goes through revalidatePhases, which queries
							// the phase list again instead of reusing crvector index 1.
							attribsCombo[num].addSelectionListener(new SelectionListener() { // OnSelect event that triggers the phase recalculation
								public void widgetSelected(SelectionEvent e) {
									revalidatePhases();
								}

								public void widgetDefaultSelected(SelectionEvent e) {
									revalidatePhases();
								}
							});
							for(int i=0;i<attribValues.size();i++)
								attribsCombo[num].add((String) attribValues.get(i));
							if (attribValues.size() > 0) attribsCombo[num].select(0);
							attribsCombo[num].setData(attribName);
							num++;
						}
		
		sc2.setContent(group2);
		sc2.setExpandHorizontal(true);
		sc2.setExpandVertical(true);
		sc2.setMinSize(group2.computeSize( SWT.DEFAULT, SWT.DEFAULT));
		

		// Assigned to controls
		Group assignGroup = createGroup(mainComposite, "Assign to: ", 2, false);
		createLabel(assignGroup, "Phase:", 1);

					targetPhases = createCombo(assignGroup, SWT.READ_ONLY);
					// Simple listener for selecting the user's phase target selection
					targetPhases.addSelectionListener(new SelectionListener() {
						public void widgetSelected(SelectionEvent e) {
							// Only user selections are recorded here. The target combo filled in
							// createControl starts with lastSelection still null.
							lastSelection = targetPhases.getText();
						}

						public void widgetDefaultSelected(SelectionEvent e) {
							lastSelection = targetPhases.getText();
						}
					});

					if ((validPhases == null) || (validPhases.isEmpty()))
					{
						setErrorMessage(phaseError);
					}
					for(int i=0;i<validPhases.size();i++)
						targetPhases.add( (String) validPhases.get(i));
					targetPhases.select(0);
					
		// Description
		Group scrolledGroup3 = createGroup(mainComposite, "Description", 1, false);
		ScrolledComposite sc3 = new ScrolledComposite(scrolledGroup3, SWT.V_SCROLL |
				SWT.H_SCROLL );          
		sc3.setLayoutData(new GridData( SWT.FILL, SWT.CENTER, true, true, 1, 1 ));
			Composite group3 = createComposite(sc3, 1);

				desc = new Text(group3, SWT.WRAP | SWT.MULTI | 
						SWT.BORDER | SWT.V_SCROLL);
				data = new GridData(GridData.FILL_HORIZONTAL);
				data.verticalAlignment = GridData.CENTER;
				data.grabExcessVerticalSpace = false;
				data.grabExcessHorizontalSpace = true;
				data.widthHint = 200;
				data.heightHint = 75;
				desc.setLayoutData(data);
			
		sc3.setContent(group3);
		sc3.setExpandHorizontal(true);
		sc3.setExpandVertical(true);
		sc3.setMinSize(group3.computeSize( SWT.DEFAULT, SWT.DEFAULT));
		
		setControl(mainComposite);
		// The header starts empty, so the page begins incomplete until validateHeader or
		// revalidatePhases marks it complete.
		setPageComplete(false);
	}
	
	/**
	 * Adds a wrapping label that spans the given number of grid columns.
	 */
	private void createLabel(Composite parent, String text, int span) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(text);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL);
		data.horizontalSpan = span;
		label.setLayoutData(data);
	}
	
	/**
	 * Each group spans both columns of the main composite and splits its own area into cols
	 * equal-width columns. grabVertical is true only for the Attributes group, so that group takes
	 * the spare height.
	 */
	private Group createGroup(Composite parent, String text, int cols, boolean grabVertical)
	{
		Group group = new Group(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);	
		data.grabExcessVerticalSpace = grabVertical;
		data.horizontalSpan = 2;
		group.setLayoutData(data);
		if (text != null) group.setText(text);
		GridLayout grplayout = new GridLayout();
		grplayout.numColumns = cols;
		grplayout.makeColumnsEqualWidth = true;
		group.setLayout(grplayout);
		return group;
	}
	
	/**
	 * Builds the inner content for a ScrolledComposite, which needs one child composite passed to
	 * setContent.
	 */
	private Composite createComposite(Composite parent, int cols)
	{
		Composite group = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);	
		data.horizontalSpan = 2;
		group.setLayoutData(data);
		GridLayout grplayout = new GridLayout(cols, true);
		grplayout.makeColumnsEqualWidth = true;
		group.setLayout(grplayout);
		return group;
	}
	
	private Combo createCombo(Composite parent, int style)
	{
		Combo combo = new Combo(parent, style);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		combo.setLayoutData(data);
		return combo;
	}

	/**
	 * Returns a Vector holding the header, identified phase, target phase, description and a
	 * HashMap of attribute name to trimmed value, in that order. It throws an Exception carrying a
	 * user-facing message at the first failing check. Checks run in this order: header, identified
	 * phase, target phase, then each attribute in combo order. The header and description are
	 * stored untrimmed, even though the checks trim them.
	 */
	public Vector getValues() throws Exception
	{
		Vector values = new Vector();
		
		// Header
		if (header.getText().trim().length() == 0){
			throw new Exception("Header cannot be empty");
		}
		// Phases
		if (identPhases.getText().trim().length() == 0){
			throw new Exception("A valid identified phase must be selected.");
		}
		if (targetPhases.getText().trim().length() == 0){
			throw new Exception("A valid destination phase must be selected.");	
		}
 
		values.add(header.getText());
		values.add(identPhases.getText());
		values.add(targetPhases.getText());
		values.add(desc.getText());
				
		HashMap attribs = new HashMap();
		for(int i=0; i< attribsCombo.length;i++)
		{
			String name = (String) attribsCombo[i].getData();
			String val = attribsCombo[i].getText().trim();
			// A placeholder value counts as missing even in an editable combo, where the user
			// could type that text.
			if (val.equalsIgnoreCase("Select a value"))
			{
				throw new Exception("Please enter a value for attribute " + name);
			}
			else
			{
				attribs.put(name, val);
			}
		}
		values.add(attribs);
		
		return values;
	}

	/**
	 * Steps are: read every attribute value and stop at the first placeholder, query the valid
	 * phases from the start phase, set the page state from the header, then refill the target
	 * combo. Each early return leaves the target list as it was, except when no phases come back.
	 */
	private void revalidatePhases()
	{
		try {
		// List of attributes to be filled with all the attributes in the attrib combos
			HashMap attribs = new HashMap();		
			
			// Retrieve the attributes selected on the GUI and error out if any of them is empty
			for(int i=0; i< attribsCombo.length;i++)
			{
				String name = (String) attribsCombo[i].getData();
				String val = attribsCombo[i].getText().trim();
				if (val.equalsIgnoreCase("Select a value"))
				{
					// This is the validation
					setErrorMessage("Please enter a value for attribute \"" + name + "\"");
					setPageComplete(false);
					return;
				}
				else
				{
					attribs.put(name, val);
				}
			}
			
			// Recompute the valid CR phases
			Vector phases = SolroTor_CrRelated.getValidPhasesVector(
					server,  // Server vector
					SolroTor_CrRelated.START_PHASE, // This is just for new CR
					attribs, // The attributes with their selected value
					true);
			// The combo is emptied here, so a later validateHeader sees zero items and keeps
			// reporting phaseError.
			if ((phases == null) || (phases.isEmpty()))
			{
				// Erase existing phases since an empty list means no phases.
				targetPhases.removeAll();
				
				// No valid phase, so activate the error section and invalidate the page
				setErrorMessage(phaseError);
				setPageComplete(false);
				return;
			}
			
			// They are not empty. Test of the header text. Header text may have been empty next to the phases list,
			// so the header must be evaluated first
			if ((header.getText() != null) && (header.getText().length() > 0)) // Dont forget that this tab has more than 1 field
			{
				setPageComplete(true);
				setErrorMessage(null);
			} 
			else
			{
				// Header is empty, invalidate the page
				setErrorMessage(headerError);
				setPageComplete(false);
			}
			
			// The new phases might be different from the previous ones, in which case the entire list must be redrawn
			if (targetPhases != null) 
			{
			    // For example, with lastSelection "C", a new list [B, C] gives index 1 and keeps C
			    // selected. A new list [A, B] gives index 0 and clears lastSelection.
			    int selectionIndex = 0;
				boolean found = false;
				targetPhases.removeAll();
				for(int i=0; i<phases.size();i++)
				{
					// Keep track of the position of the previously selected phase
					String phase = (String) phases.get(i);
					if ((lastSelection != null)&&(lastSelection.equals(phase)))
					{
						found = true;
						selectionIndex = i;
					}
					targetPhases.add(phase);
				}
				if (!found)
				{
					lastSelection = null; // Dont allow the lastSelection to be sticky across unfamiliar values
				}
				targetPhases.select(selectionIndex);
			}
		} catch (TeamException e) {
			// A TeamException from the phase query opens an error dialog. The page state and the
			// target combo are left as they were before this call.
			ErrorDialog.openError(
					getContainer().getShell(), 
					"Create CR Error", e.getMessage(), 
					e.getStatus());
		}
	}
	
	/**
	 * Does not query the server. It relies on the target combo's item count from createControl or
	 * the last revalidatePhases, and then checks each attribute for the placeholder. Its
	 * empty-header test is untrimmed, as in revalidatePhases.
	 */
	private void validateHeader()
	{
		if ((header.getText() == null) || (header.getText().length() == 0))
		{
			// Header is empty, invalidate the page
			setPageComplete(false);
			setErrorMessage(headerError);
		}
		else
		{
			// Target phases are available, check that every attribute has a value
			if ((targetPhases != null)&&(targetPhases.getItemCount() > 0))
			{
				for(int i=	0; i< attribsCombo.length;i++)
				{
					String name = (String) attribsCombo[i].getData();
					String val = attribsCombo[i].getText().trim();
					if (val.equalsIgnoreCase("Select a value"))
					{
						// An attribute still has no value
						setErrorMessage("Please enter a value for attribute \"" + name + "\"");
						setPageComplete(false);
						return;
					}
				}
				
				setPageComplete(true);
				setErrorMessage(null);
			}
			else // Invalidate since we don't have a phase assignment
			{
				setPageComplete(false);
				setErrorMessage(phaseError);
			}
		}
	}
}
