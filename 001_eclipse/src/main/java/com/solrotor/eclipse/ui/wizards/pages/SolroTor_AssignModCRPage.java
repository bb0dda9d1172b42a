/*
 * Builds a wizard page that shows a change request's summary, lets the user edit its attributes,
 * pick one of three actions (assign, progress or change attributes only), and for assignment
 * choose a target phase and user, plus free modification text. createControl builds every widget
 * from the vectors and maps passed to the constructor. After that, attribute edits call
 * revalidatePhases, which asks SolroTor_CrRelated for the phases the current attribute values
 * allow and then calls revalidateUsers. That method asks SolroTor_CRWrapper for the users allowed
 * in the chosen phase. validateAttributes and the user combo listener set the page's completion
 * flag and error message from the placeholder text still shown in the attribute and user combos.
 * The owning wizard reads the result through the getters once createControl has run.
 */
package com.solrotor.eclipse.ui.wizards.pages;

import com.solrotor.eclipse.core.containers.SolroTor_CR;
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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.team.core.TeamException;

import scm.eclipse.wrappers.SolroTor_CRWrapper;

/**
 * This dialog displays the data for the currently selected CR and the
 * data necessary to assign the CR to a user.
 */
public class SolroTor_AssignModCRPage extends WizardPage
{
	/**
	 * Values of crActionType; the radio button listeners set them and getCrActionType hands them
	 * to the wizard.
	 */
	public static final int CRASSIGN = 0;
	public static final int CRPROGRESS = 1;
	public static final int CRMODIFY = 2;

	/**
	 * Placeholder for combos with no real choice; validateAttributes, getNewAttributes and the
	 * user listener treat a combo still showing it as unset, attributes being compared after
	 * trimming and ignoring case.
	 */
	private static final String SELECT_VALUE = "Select a value";

	private SolroTor_UIPlugin plugin;

	/**
	 * Index 1 holds the Vector of phase names offered first, index 2 a Map from attribute name to
	 * a Vector of allowed values; names prefixed with "$$E$$" get an editable combo.
	 */
	private Vector crvector;
	/**
	 * Taken from the CR; index 2 is the current user, indexes 0, 1, 3 and 4 only appear in the
	 * summary labels, and the whole vector is passed to the phase and user queries.
	 */
	private Vector server;
	private Vector users;
	
	private Text modInfo;
	private Combo targetPhases;
	private Combo usersCmb;
	/**
	 * One combo per attribute in the map's key order; each combo's data holds the attribute name
	 * without the "$$E$$" prefix, which becomes the key in the maps built from them.
	 */
	private Combo attribsCombo[];
	
	private Button assignButton;
	private Button progressButton;
	private Button modifyButton;
	
		
	// default is CRASSIGN, value can become CRPROGRESS or CRMODIFY if the user
	// chooses this on the UI
	private int crActionType; 

	// the CR being acted upon
	private SolroTor_CR cr;
	
	private String currentUser;
	/**
	 * Current attribute values of the CR, looked up by the name with any "$$E$$" prefix removed to
	 * preselect each combo.
	 */
	private HashMap crAttributes;
	
	private String userError = "A valid user must be selected in order to assign the CR.";

	/**
	 * True when the constructor was told the user lacks assign permission; the user combo then
	 * lists only the current user, and the phase query receives this flag.
	 */
	private boolean selfAssignOnly = false;

	/**
	 * Phase the user last picked in targetPhases, so revalidatePhases can keep that choice after
	 * rebuilding the list; reset to null when the new list no longer holds it.
	 */
	private String lastSelection = null;
	
	public SolroTor_AssignModCRPage(SolroTor_CR selectedCR, 
										Vector crvector, 
										Vector users,
										boolean hasAssginPerms)
	{
		super( "AssignModCRPage", "Assign/Modify Change Request: " + "\"" + selectedCR.getName() + "\"", null );
		this.plugin = SolroTor_UIPlugin.getUIPlugin();
		this.crvector = crvector;	
		this.server = selectedCR.getServer();
		this.users = users;
		this.cr = selectedCR;
		this.crAttributes = selectedCR.getAttributes();
		// The current user comes from index 2 of the server vector; createControl later also reads
		// indexes 0, 1, 3 and 4.
		this.currentUser = (String)this.server.get(2);
		this.selfAssignOnly = !hasAssginPerms;
	}

	/**
	 * Builds five stacked groups: summary, attributes, CR action radios, assignment combos and
	 * modification text. Each scrolled section takes its minimum size from its content's preferred
	 * size, so scroll bars appear once the group is smaller than that.
	 */
	public void createControl( Composite parent ) 
	{
		Vector validPhases = (Vector)this.crvector.get(1);
		Map attribs  = (Map)this.crvector.get(2);
			
		Composite root = new Composite( parent , SWT.NONE );
		root.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		root.setLayout( layout );

		Group scrolledGroup;
		Composite subGroup;
		
		/* +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ */
		/* +                        Summary information                    + */
		/* +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ */

		scrolledGroup = createGroup( root, null, 1, false );

		ScrolledComposite summaryScroll = new ScrolledComposite(scrolledGroup, SWT.H_SCROLL | SWT.V_SCROLL);
		summaryScroll.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		
		Composite summaryComposite = new Composite( summaryScroll , SWT.NONE);
		GridLayout groupLayout = new GridLayout();
		groupLayout.horizontalSpacing = 15;
		groupLayout.verticalSpacing = 10;
		groupLayout.marginLeft = 10;
		groupLayout.marginRight = 10;
		groupLayout.numColumns = 3;		
		summaryComposite.setLayout( groupLayout );

		String name = (String) this.server.get(2) + '@';
		name += (String)this.server.get(0) + ':' + (String)this.server.get(1);
		String serverStr = "Server: " + name;
		createLabel(summaryComposite, serverStr, 1);

		String project = "Project: " + (String)this.server.get(3);
		createLabel(summaryComposite, project, 1);

		String generic = "Generic: " + this.server.get(4);
		createLabel(summaryComposite, generic, 1);

		String crName = "CR Number: " + this.cr.getName();
		createLabel(summaryComposite, crName, 1);

		String stateStr = "Current State: " + this.cr.getCurrentPhase();
		createLabel(summaryComposite, stateStr, 2);

		String headerStr = "Header: " + this.cr.getHeader();
		createLabel(summaryComposite, headerStr, 3);
		
		summaryScroll.setContent(summaryComposite);
		summaryScroll.setExpandHorizontal(true);
		summaryScroll.setExpandVertical(true);
		summaryScroll.setMinSize(summaryComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		/* +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ */
		/* +                        Attributes information                 + */
		/* +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ */

		scrolledGroup = createGroup(root, "Attributes", 1, true );
	
		ScrolledComposite attribScroll = new ScrolledComposite(scrolledGroup, SWT.H_SCROLL | SWT.V_SCROLL);
		attribScroll.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		subGroup = createComposite( attribScroll, 4 );
		this.attribsCombo = new Combo[attribs.size()];

		Set keySet=attribs.keySet();
		Iterator iter=keySet.iterator();
		int num = 0;
		while(iter.hasNext()) 
		{
			String attribName = (String) iter.next();
			Vector attribValues = (Vector) attribs.get(attribName);
			// An attribute with no allowed values gets the placeholder so its combo is not empty
			// and validateAttributes reports it as unset; this adds to the Vector held in the
			// crvector map itself.
			if (attribValues.size() == 0)
			{
				attribValues.add(SELECT_VALUE);
			}
			
			int style = SWT.READ_ONLY;
			if (attribName.startsWith("$$E$$"))
			{
				// we are supposed to allow the user to type in the value
				// of this attribute (ie: not just choose from a pre-
				// selected set of values
				style = SWT.NONE;
				attribName = attribName.substring("$$E$$".length());
			}
			
			createLabel( subGroup,  attribName + ":", 1 );
			this.attribsCombo[num] = createCombo( subGroup, style);
			// Any attribute change recomputes the allowed phases, and in assign mode also the
			// users, since both follow from the attribute values.
			this.attribsCombo[num].addSelectionListener(new SelectionListener()
					{
						public void widgetSelected( SelectionEvent e )
						{
							revalidatePhases();
						}
						public void widgetDefaultSelected( SelectionEvent e )
						{
							revalidatePhases();
						}
					}
				);
					
			String currentValue = (String) this.crAttributes.get(attribName);
			int currentValueIndex = 0;
			boolean found = false;
			for (int i = 0; i < attribValues.size(); i++)
			{
				String tmpValue = (String) attribValues.get(i);
				if ((currentValue != null) && currentValue.equals(tmpValue))
				{
					found = true;
					currentValueIndex = i;
				}
					
				this.attribsCombo[num].add( tmpValue );
			}
			
			// A current value outside the allowed list is kept by appending and selecting it.
			// Example: allowed [A, B] with current C gives items A, B, C and selection index 2; a
			// null or empty current value leaves index 0 selected.
			if (!found && (currentValue != null) && (currentValue.length() > 0))
			{
				this.attribsCombo[num].add(currentValue);
				currentValueIndex = this.attribsCombo[num].getItemCount() - 1;
			}
			
			if (this.attribsCombo[num].getItemCount() > 0)
			{
				this.attribsCombo[num].select(currentValueIndex);
			}
			this.attribsCombo[num].setData(attribName);
			num++;
		}

		attribScroll.setContent(subGroup);
		attribScroll.setExpandHorizontal(true);
		attribScroll.setExpandVertical(true);
		attribScroll.setMinSize(subGroup.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		/* +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ */
		/* +                     CR Action                                 + */
		/* +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ */
		scrolledGroup = createGroup( root, "CR Action", 3, false );

		// radio button for assigning the CR
		this.assignButton = new Button( scrolledGroup, SWT.RADIO | SWT.LEFT );
		this.assignButton.setText("Assign CR");
		// SWT sends Selection to both the newly selected and the deselected radio, so this
		// listener also handles deselection by disabling the phase and user combos. Reselecting it
		// runs revalidatePhases, which resets the user to the placeholder.
		this.assignButton.addListener( SWT.Selection, 
				new Listener() { 
					public void handleEvent( Event event ) 
					{
						if(assignButton.getSelection()) 
						{
							crActionType = CRASSIGN;
							
							usersCmb.setEnabled(true);
							targetPhases.setEnabled(true);
							if (modInfo != null)
							{
								modInfo.setEnabled(true);
							}
							revalidatePhases();
						}
						else
						{
							usersCmb.setEnabled(false);
							targetPhases.setEnabled(false);
						}
					}
				}
		);
		// setSelection fires no Selection event, so the initial mode is also stored directly.
		this.assignButton.setSelection(true);
		this.crActionType = CRASSIGN;
		 
		// radio button for progressing the CR
		this.progressButton = new Button( scrolledGroup, SWT.RADIO | SWT.LEFT );
		this.progressButton.setText("Progress CR");
		this.progressButton.addListener( SWT.Selection, 
				new Listener() { 
					public void handleEvent( Event event ) 
					{
						if(progressButton.getSelection()) 
						{
							crActionType = CRPROGRESS;
							
							usersCmb.setEnabled(false);
							targetPhases.setEnabled(false);
							if (modInfo != null)
							{
								modInfo.setEnabled(true);
							}
							// Progress and modify only need valid attributes and ignore the user
							// combo, so choosing one completes the page when no attribute shows
							// the placeholder.
							validateAttributes();
						}
					}
				}
		);
		
		// radio button for changing only the attributes of the CR
		this.modifyButton = new Button( scrolledGroup, SWT.RADIO | SWT.LEFT );
		this.modifyButton.setText("Change Attributes Only");
		this.modifyButton.addListener( SWT.Selection, 
				new Listener() { 
					public void handleEvent( Event event ) 
					{
						if(modifyButton.getSelection()) 
						{
							crActionType = CRMODIFY;

							usersCmb.setEnabled(false);
							targetPhases.setEnabled(false);
							if (modInfo != null)
							{
								// Only this mode disables the modification text, though getModInfo
								// still returns whatever it holds.
								modInfo.setEnabled(false);
							}
							validateAttributes();
						}
					}
				}
		);

		/* +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ */
		/* +                Assignment user and phase information          + */
		/* +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ */

		scrolledGroup = createGroup( root, "Assign to:", 1, false );

		ScrolledComposite assignScroll = new ScrolledComposite(scrolledGroup, SWT.H_SCROLL | SWT.V_SCROLL);
		assignScroll.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		/* +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ */
		/* +                Assignment information                         + */
		/* +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ */
		Composite assignGroup = createComposite(assignScroll, 4);
		
		// Create the Phases
		createLabel( assignGroup, "Phase:", 1 );
		this.targetPhases = createCombo( assignGroup , SWT.READ_ONLY);
		this.targetPhases.addSelectionListener(new SelectionListener()
				{
					public void widgetSelected( SelectionEvent e )
					{
						lastSelection = targetPhases.getText();
						revalidateUsers();
					}
					public void widgetDefaultSelected( SelectionEvent e )
					{
						lastSelection = targetPhases.getText();
						revalidateUsers();
					}
				}
			);
		
		for (int i = 0; i < validPhases.size(); i++)
		{
			String tmpPhase = (String) validPhases.get(i);
			this.targetPhases.add( tmpPhase );
		}
		
		// The CR may be at a phase which is not valid in the workflow
		// so, we must add this phase to the drop down
		this.targetPhases.add(this.cr.getCurrentPhase());
		
		// Index 0 is the first valid phase, or the current phase when validPhases is empty.
		this.targetPhases.select( 0 );
		this.targetPhases.setEnabled(true);
		
		// Create the users
		createLabel( assignGroup, "User:", 1 );
		this.usersCmb = createCombo( assignGroup , SWT.READ_ONLY);
		
		// With assign rights the list starts with the placeholder and then all given users, so the
		// initial selection is the placeholder and a user must still be picked.
		if (!this.selfAssignOnly)
		{
			// Configurator can assign to anybody
			this.usersCmb.add(SELECT_VALUE);
			
			boolean foundUser = false;
			for (int i = 0; i < this.users.size(); i++)
			{
				String tmpUser = (String) this.users.get(i);
				if (this.currentUser.equals(tmpUser))
				{
					foundUser = true;
				}

				this.usersCmb.add(tmpUser);
			}
			
			// Developder/Integrator can only assign back to themself if the
			// phase of the CR matches the phase which the CR will be assigned to
			String currentPhase = this.cr.getCurrentPhase();
			// Here getText() is the phase at index 0, so the current user is added only when that
			// phase equals the CR's current phase, as when validPhases is empty or begins with it.
			if (!foundUser && currentPhase.equals(this.targetPhases.getText()))
			{
				this.usersCmb.add(this.currentUser);
			}
			this.usersCmb.select(0);
		}
		else
		{
			// Developder/Integrator can only assign to themself
			this.usersCmb.add(this.currentUser);
			this.usersCmb.select(0);
		}
		this.usersCmb.setEnabled(true);
		// Picking the placeholder blocks the page with userError; any real user hands completion
		// to validateAttributes, which clears the error only if every attribute holds a value.
		this.usersCmb.addSelectionListener(new SelectionListener()
				{
					public void widgetSelected( SelectionEvent e )
					{
						if (usersCmb.getText().equals(SELECT_VALUE))
						{
							setPageComplete(false);
							setErrorMessage(userError);
						}
						else
						{
							validateAttributes();
						}
					}
					public void widgetDefaultSelected( SelectionEvent e )
					{
						if (usersCmb.getText().equals(SELECT_VALUE))
						{
							setPageComplete(false);
							setErrorMessage(userError);
						}
						else
						{
							validateAttributes();
						}
					}
				}
			);

		assignScroll.setContent(assignGroup);
		assignScroll.setExpandHorizontal(true);
		assignScroll.setExpandVertical(true);
		assignScroll.setMinSize(assignGroup.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		/* +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ */
		/* +                Modification Information                       + */
		/* +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ */

		scrolledGroup = createGroup( root, "Modification Info", 1, false);

		ScrolledComposite modInfoScroll = new ScrolledComposite(scrolledGroup, SWT.H_SCROLL | SWT.V_SCROLL);
		modInfoScroll.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		subGroup = createComposite( modInfoScroll, 1 );
		// Create multi-line edit for modification information/status
		this.modInfo = new Text( subGroup, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP );
		GridData data = new GridData( GridData.FILL_HORIZONTAL );
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessVerticalSpace = false;
		data.grabExcessHorizontalSpace = true;
		data.widthHint = 200;
		data.heightHint = 75;
		this.modInfo.setLayoutData( data );

		modInfoScroll.setContent(subGroup);
		modInfoScroll.setExpandHorizontal(true);
		modInfoScroll.setExpandVertical(true);
		modInfoScroll.setMinSize(subGroup.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// All controls are created, now set the control to make
		// them appear
		setControl( root );

		// validate the selection
		if (!this.selfAssignOnly)
		{
			if (validateAttributes() != null)
			{
				setPageComplete(false);
				setErrorMessage(userError);
			}
		}
	}

	private void createLabel( Composite parent, String text, int span )
	{
		Label label = new Label(parent, SWT.WRAP );
		label.setText( text );
		GridData data = new GridData( GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING );
		data.horizontalSpan = span;
		label.setLayoutData( data );
	}

	private Group createGroup( Composite parent, String text, int cols, boolean grabVertical)
	{
		Group group = new Group( parent , SWT.NONE );
		GridData data = new GridData( GridData.FILL_BOTH );
		data.grabExcessVerticalSpace = grabVertical;
		data.horizontalSpan = 1;
		group.setLayoutData(data);
		if (text != null)
		{
			group.setText( text );
		}
		GridLayout grplayout = new GridLayout();
		grplayout.numColumns = cols;
		grplayout.makeColumnsEqualWidth = true;
		group.setLayout( grplayout );
		return group;
	}

	private Composite createComposite( Composite parent, int cols )
	{
		Composite group = new Composite( parent , SWT.NONE );
		GridData data = new GridData( GridData.FILL_BOTH );
		data.horizontalSpan = 1;
		group.setLayoutData(data);
		GridLayout grplayout = new GridLayout(cols, false);
		group.setLayout( grplayout );
		return group;
	}

	private Combo createCombo( Composite parent , int style)
	{
		Combo combo = new Combo( parent, style);
		GridData data = new GridData( GridData.FILL_HORIZONTAL );
		data.widthHint = 200;
		combo.setLayoutData( data );
		return combo;
	}

	/**
	 * Returns the displayed text unchecked; it can still be the placeholder outside assign mode.
	 */
	public String getToUser() throws Exception
	{
		String toUser = this.usersCmb.getText();
		return toUser; 
	}

	public String getToPhase() throws Exception
	{
		String toPhase = this.targetPhases.getText();
		return toPhase; 
	}

	/**
	 * Builds the same name-to-value map as validateAttributes without touching page messages;
	 * returns null when any combo still shows the placeholder, and an empty map when there are no
	 * attributes.
	 */
	public HashMap getNewAttributes()
	{
		String name;
		String val;
		
		HashMap attribs = new HashMap();
		for (int i = 0; i < this.attribsCombo.length; i++)
		{
			name = (String) this.attribsCombo[i].getData();
			val = this.attribsCombo[i].getText().trim();
			if (val.equalsIgnoreCase(SELECT_VALUE))
			{
				return null;
			}
			attribs.put(name, val);
		}
		return attribs;
	}
	
	/**
	 * Returns the map of trimmed values and marks the page complete with no error, or stops at the
	 * first combo showing the placeholder, names that attribute in the error message and returns
	 * null.
	 */
	private HashMap validateAttributes()
	{
		String name;
		String val;
		
		HashMap attribs = new HashMap();
		for (int i = 0; i < attribsCombo.length; i++)
		{
			name = (String) this.attribsCombo[i].getData();
			val = this.attribsCombo[i].getText().trim();
			if (val.equalsIgnoreCase(SELECT_VALUE))
			{
				setErrorMessage("Please enter a value for attribute \"" + name + "\"");
				setPageComplete(false);
				return null;
			}
			attribs.put(name, val);
		}
		setPageComplete(true);
		setErrorMessage(null);
		return attribs;
	}
	
	/**
	 * Recomputes the phase list from the current attribute values while Assign CR is selected; in
	 * the other modes valid attributes simply complete the page. Nothing changes while any
	 * attribute is unset.
	 */
	private void revalidatePhases()
	{
		try
		{
			HashMap attribs = validateAttributes();
			if (attribs == null)
			{
				return;
			}
			
			if (this.assignButton.getSelection())
			{
				// A null or empty result leaves the current phase as the only choice.
				Vector phases = SolroTor_CrRelated.getValidPhasesVector(this.server, this.cr.getCurrentPhase(), attribs, this.selfAssignOnly);
				if (phases == null || phases.isEmpty())
				{
					this.targetPhases.removeAll();
					this.targetPhases.add(this.cr.getCurrentPhase());
					this.targetPhases.select(0);
					revalidateUsers();
				}
				else
				{
					boolean found = false;
					// Example: the query returns [Test, Done], the current phase is Dev and
					// lastSelection is Done, so the list becomes Test, Done, Dev with index 1
					// selected; with lastSelection Review, index 0 is selected and lastSelection
					// is cleared.
					if (!phases.contains(this.cr.getCurrentPhase()))
					{
						// we need to add the current phase of the CR as a valid
						// place it can be assigned back to
						phases.add(this.cr.getCurrentPhase());
					}
										
					if (this.targetPhases != null)
					{
						int selectionIndex = 0;
						
						this.targetPhases.removeAll();
						for (int i = 0; i < phases.size(); i++)
						{
							String phase = (String) phases.get(i);
							if (this.lastSelection != null && this.lastSelection.equals(phase))
							{
								found = true;
								selectionIndex = i;
							}
							
							this.targetPhases.add( phase );
						}
						
						if (found == false)
						{
							this.lastSelection = null;
						}
						this.targetPhases.select(selectionIndex);
						revalidateUsers();
					}
				}				
			}
			else
			{
				this.setErrorMessage(null);
				this.setPageComplete(true);
			}
		}
		catch (Exception e)
		{
			// Any failure from the query is shown in an error dialog over the wizard's shell; the
			// combos keep whatever state they had reached.
			TeamException te = new TeamException( e.getMessage() );
			ErrorDialog.openError( this.getContainer().getShell() , "Assign/Modify CR Error", e.getMessage(), te.getStatus() );;
		}
	}

	/**
	 * Refills the user combo for the phase now shown. Self-assign pages list only the current user
	 * and keep the completion state validateAttributes set; otherwise the list is rebuilt with the
	 * placeholder selected, so the page ends incomplete until a user is picked.
	 */
	private void revalidateUsers()
	{
		if (this.selfAssignOnly)
		{
			// nothing to do really
			this.usersCmb.removeAll();
			this.usersCmb.add(this.currentUser);
			this.usersCmb.select(0);
			return;
		}
		
		String destPhase = this.targetPhases.getText();
		try
		{
			Vector validUsers = SolroTor_CRWrapper.getValidUsersVector(this.server, destPhase);
			if (validUsers == null)
			{
				validUsers = new Vector();
			}
			// The placeholder goes in at index 0 of the returned Vector and is selected below.
			validUsers.add(0, SELECT_VALUE);

			if (destPhase.equals(this.cr.getCurrentPhase()))
			{
				// we must make sure that the user is one of the users in this
				// list as they are at the currentPhase and can thus move back
				// to themself
				if (!validUsers.contains(this.currentUser))
				{
					validUsers.add(this.currentUser);
				}
			}
			
			// Example: destination equals the current phase, the query returns [u1, u2] and the
			// current user is me, so the combo lists the placeholder, u1, u2, me.
			this.usersCmb.removeAll();
			for (int i = 0; i < validUsers.size(); i++)
			{
				String tmpUser = (String) validUsers.get(i);
				this.usersCmb.add(tmpUser);
			}
			this.usersCmb.select(0);
			this.setErrorMessage(this.userError);
			this.setPageComplete(false);
		}
		catch (Exception e)
		{
			TeamException te = new TeamException( e.getMessage() );
			ErrorDialog.openError( this.getContainer().getShell() , "Create General CR Error", e.getMessage(), te.getStatus() );;
		}
	}
	
	/**
	 * Matches the radio last selected; CRASSIGN until the user picks another.
	 */
	public int getCrActionType()
	{
		return this.crActionType;
	}

	public String getModInfo()
	{
		return this.modInfo.getText();
	}
}
