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
 * A WizardPage for entering the information when creating a generic CR.
 * The contents of the page are initialized in the constructor and the
 * accessors are included.
 *
 */
public class SolroTor_CreateGenCRPage extends WizardPage {

    private SolroTor_UIPlugin plugin;
    /** The select "dummy" value. */
    private final static String SELECT_VALUE = "Select a value";
    /** The CR information retrieved from the server. */
    private Vector crvector;
    /** The repository variables. */
    private Vector server;
    /** The list of all system users. */
    private Vector users;
    /** The widget for the CR header. */
    private Text header;
    /** The widget for the CR description. */
    private Text desc;
    /** The widget for the CR identified phases. */
    private Combo identPhases;
    /** The widget for the valid target (assigned) phases. */
    private Combo targetPhases;
    /** The widget for the valid (assigned) users. */
    private Combo usersCmb;
    /** A list of the generic attribute combo boxes. */
    private Combo[] attribsCombo;
    /** The widget for setting the automatic assignment. */
    private Button assignButton;
    /** Whether this is an assigned CR. */
    private boolean isAssignSet = false;
    /** The "header is empty" message. */
    private final String headerError = "Header cannot be empty";
    /** The message shown when assignment is enabled but no user is selected. */
    private String userError
	= "A valid user must be selected in order to assign the CR.";
    /** Indicates the last selected target phase for comparison. */
    private String lastSelection = null;


    /**
     * Create the page and initialize the CR information.
     *
     * @param crvector the CR information retrieved from the server
     * @param users the list of all system users
     * @param server the repository variables
     */
    public SolroTor_CreateGenCRPage(Vector crvector, Vector users,
				       Vector server) {

	super("CreateGenCRPage", //$NON-NLS-1$
	      "Create New Change Request", //$NON-NLS-1$
	      null);
	this.plugin = SolroTor_UIPlugin.getUIPlugin();
	this.crvector = crvector;
	this.server = server;
	this.users = users;

    }	// SolroTor_CreateGenCRPage


    /**
     * Create the SWT components on the composite.
     */
    public void createControl(Composite parent) {

	// The CR vector must hold all phases at index 0, the phases valid as an assignment target at
	// index 1, and a Map from attribute name to a Vector of its values at index 2.
	Vector allPhases = (Vector) crvector.get(0);
	Vector validPhases = (Vector) crvector.get(1);
	Map attribs = (Map) crvector.get(2);

	Composite com = new Composite(parent,SWT.NULL);
	com.setLayoutData(new GridData(GridData.FILL_BOTH));
	GridLayout layout = new GridLayout();
	layout.numColumns = 1;
	com.setLayout(layout);

	// server information
	Composite group = new Composite(com,SWT.NULL);
	GridLayout grplayout = new GridLayout();
	grplayout.horizontalSpacing = 30;
	grplayout.marginLeft = 10;
	grplayout.marginRight = 10;
	grplayout.numColumns = 5;
	group.setLayout(grplayout);
	// The server label is built from server elements 2, 0 and 1 as "e2@e0:e1", so elements [h, p,
	// u, proj, g] give "u@h:p"; element 3 is shown as the project and element 4 as the generic.
	String name = (String)server.get(2) + "@"; //$NON-NLS-1$
	name += (String)server.get(0) + ":" + (String)server.get(1); //$NON-NLS-1$
	String servString = "Server: " + name; //$NON-NLS-1$
	createLabel(group,servString,1);
	String projString = "Project: " + (String)server.get(3); //$NON-NLS-1$
	createLabel(group," ",1); //$NON-NLS-1$
	createLabel(group,projString,1);
	createLabel(group," ",1); //$NON-NLS-1$
	String genString = "Generic: " + server.get(4); //$NON-NLS-1$
	createLabel(group,genString,1);

	// header and identified phase
	Group sgroup = createGroup(com,null,1,false);
	ScrolledComposite sc = new ScrolledComposite(sgroup,SWT.H_SCROLL
						     | SWT.V_SCROLL);
	sc.setLayoutData(new GridData(SWT.FILL,
				      SWT.CENTER,
				      true,
				      true,
				      1,
				      1));
	group = new Composite(sc,SWT.NULL);
	// grplayout is the same GridLayout instance already set on the server row, so these changes
	// apply to both composites at their next layout.
	grplayout.horizontalSpacing = 10;
	grplayout.numColumns = 5;
	group.setLayout(grplayout);
	createLabel(group,"Header:",1); //$NON-NLS-1$
	header = new Text(group,SWT.SINGLE | SWT.BORDER);
	GridData data = new GridData(GridData.FILL_HORIZONTAL);
	data.verticalAlignment = GridData.CENTER;
	data.grabExcessVerticalSpace = false;
	data.grabExcessHorizontalSpace = false;
	data.widthHint = 200;
	header.setLayoutData(data);

	CHeaderModifyListener myModifyListener = new CHeaderModifyListener();
	header.addModifyListener( myModifyListener );

	// Validating on both focus gain and loss shows the header error as soon as the field is
	// entered.
	FocusListener myFocusListener = new FocusListener(){
		public void focusLost(FocusEvent fe){
		    validateHeader();
		}
		public void focusGained(FocusEvent fe){
		    validateHeader();
		}
	    };
	header.addFocusListener(myFocusListener);

	createLabel(group,"  ",1); //$NON-NLS-1$
	createLabel(group,"Identified Phase:",1); //$NON-NLS-1$
	identPhases = createCombo(group,SWT.READ_ONLY);
	for (int i = 0; i < allPhases.size(); i++) {
	    identPhases.add((String)allPhases.get(i));
	}
	// On an empty phase list, SWT ignores an out-of-range select, so nothing is selected.
	identPhases.select(0);

	sc.setContent(group);
	sc.setExpandHorizontal(true);
	sc.setExpandVertical(true);
	sc.setMinSize(group.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	// attributes
	sgroup = createGroup(com,"Attributes",1,true); //$NON-NLS-1$
	sc = new ScrolledComposite(sgroup,SWT.H_SCROLL | SWT.V_SCROLL);
	sc.setLayoutData(new GridData(SWT.FILL,
				      SWT.CENTER,
				      true,
				      true,
				      1,
				      1));
	group = createComposite(sc,4);

	// The combos follow the key set's iteration order, which also fixes their display order.
	attribsCombo = new Combo[attribs.size()];
	Set keySet = attribs.keySet();
	Iterator iter = keySet.iterator();
	int num = 0;
	while (iter.hasNext()) {
	    String attribName = (String) iter.next();
	    Vector attribValues = (Vector) attribs.get(attribName);
	    // An attribute with no values gets the placeholder, which blocks completion until a real
	    // value is typed. This changes the Vector inside the caller's map.
	    if (attribValues.size() == 0) {
		attribValues.add(SELECT_VALUE);
	    }

	    // this handles the $$E$$ escapes (editable combo)
	    int style = SWT.READ_ONLY;
	    // A "$$E$$" prefix makes the combo editable, so the user can type a free value. The prefix
	    // is stripped before it becomes the label and the combo data, so "$$E$$Severity" is shown
	    // and returned as "Severity".
	    if (attribName.startsWith("$$E$$")) { //$NON-NLS-1$
		style = SWT.NONE;
		attribName = attribName.substring("$$E$$".length());  //$NON-NLS-1$
	    }
	    createLabel(group,attribName + ":",1); //$NON-NLS-1$
	    attribsCombo[num] = createCombo(group,style);
	    // Any attribute change asks the server again for the valid target phases, because they
	    // depend on the full set of attribute values.
	    attribsCombo[num].addSelectionListener(new SelectionListener() {
		    public void widgetSelected(SelectionEvent e) {
			revalidatePhases();
		    }
		    public void widgetDefaultSelected(SelectionEvent e) {
			revalidatePhases();
		    }
		});

	    for (int i = 0; i < attribValues.size(); i++) {
		attribsCombo[num].add((String)attribValues.get(i));
	    }
	    if (attribValues.size() > 0) {
		attribsCombo[num].select(0);
	    }
	    // The combo data carries the attribute name, which getValues, revalidatePhases and
	    // validateHeader use as the key and in their messages.
	    attribsCombo[num].setData(attribName);
	    num++;
	}

	sc.setContent(group);
	sc.setExpandHorizontal(true);
	sc.setExpandVertical(true);
	sc.setMinSize (group.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	// assignment
	sgroup = createGroup(com,"Assign to:",1,false); //$NON-NLS-1$
	sc = new ScrolledComposite(sgroup,SWT.H_SCROLL | SWT.V_SCROLL);
	sc.setLayoutData(new GridData(SWT.FILL,
				      SWT.CENTER,
				      true,
				      true,
				      1,
				      1));
	group = createComposite(sc,5);
	assignButton = new Button(group,SWT.CHECK | SWT.LEFT);
	assignButton.setText("Assign CR"); //$NON-NLS-1$
	data = new GridData(GridData.FILL_HORIZONTAL);
	data.horizontalSpan = 1;
	assignButton.setLayoutData(data);
	// Turning assignment on reloads the users for the current phase. That resets the user choice
	// and leaves the page incomplete until a user is picked. Turning it off revalidates so the
	// user error is cleared.
	assignButton.addListener(SWT.Selection, new Listener() {
		public void handleEvent(Event event) {
		    isAssignSet = assignButton.getSelection();
		    if (isAssignSet) {
			usersCmb.setEnabled(true);
			targetPhases.setEnabled(true);
			revalidateUsers();
		    }
		    else {
			usersCmb.setEnabled(false);
			targetPhases.setEnabled(false);
			validateHeader();
		    }
		}
	    });
	assignButton.setSelection(false);
	// Assignment is offered only when the server returned at least one valid target phase.
	assignButton.setEnabled(validPhases.size() > 0);
	createLabel(group,"Phase:",1); //$NON-NLS-1$
	targetPhases = createCombo(group,SWT.READ_ONLY);
	targetPhases.addSelectionListener(new SelectionListener() {
		public void widgetSelected(SelectionEvent e) {
		    lastSelection = targetPhases.getText();
		    revalidateUsers();
		}
		public void widgetDefaultSelected(SelectionEvent e) {
		    lastSelection = targetPhases.getText();
		    revalidateUsers();
		}
	    });
	for (int i = 0; i < validPhases.size(); i++) {
	    targetPhases.add((String)validPhases.get(i));
	}
	targetPhases.select(0);
	targetPhases.setEnabled(false);
	createLabel(group,"User:",1); //$NON-NLS-1$
	usersCmb = createCombo(group,SWT.READ_ONLY);
	// The placeholder sits at index 0 so that "no user chosen" can be detected by text.
	usersCmb.add(SELECT_VALUE);
	for (int i = 0; i < users.size(); i++) {
	    usersCmb.add((String)users.get(i));
	}
	usersCmb.select(0);
	usersCmb.setEnabled(false);

	SelectionListener mySelectionListener = new SelectionListener() {
		public void widgetSelected(SelectionEvent e) {
		    validateHeader();
		}
		public void widgetDefaultSelected(SelectionEvent e) {
		    validateHeader();
		}
	    };
	usersCmb.addSelectionListener(mySelectionListener);

	sc.setContent(group);
	sc.setExpandHorizontal(true);
	sc.setExpandVertical(true);
	sc.setMinSize (group.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	// description
	sgroup = createGroup(com,"Description",1,false); //$NON-NLS-1$
	sc = new ScrolledComposite(sgroup,SWT.H_SCROLL | SWT.V_SCROLL);
	sc.setLayoutData(new GridData(SWT.FILL,
				      SWT.CENTER,
				      true,
				      true,
				      1,
				      1));
	group = createComposite(sc,1);
	desc = new Text(group,SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
	data = new GridData(GridData.FILL_HORIZONTAL);
	data.verticalAlignment = GridData.CENTER;
	data.grabExcessVerticalSpace = false;
	data.grabExcessHorizontalSpace = true;
	data.widthHint = 200;
	data.heightHint = 75;
	desc.setLayoutData(data);

	sc.setContent(group);
	sc.setExpandHorizontal(true);
	sc.setExpandVertical(true);
	sc.setMinSize (group.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	setControl(com);

    }	// createControl


    /**
     * Create and set the label.
     *
     * @param comp the parent composite
     * @param name the label text
     * @param span the horizontal span to use in the layout
     */
    private void createLabel(Composite comp, String name, int span) {

	Label label = new Label(comp,SWT.WRAP);
	label.setText(name);
	GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING
				     | GridData.GRAB_HORIZONTAL);
	data.horizontalSpan = span;
	label.setLayoutData(data);

    }	// createLabel


    /**
     * Create a group (container).
     *
     * @param comp the parent composite
     * @param name the group label
     * @param cols the number of columns of the group's layout
     * @param grabVert whether the group grabs excess vertical space
     * @return the new Group object
     */
    private Group createGroup(Composite comp, String name, int cols,
			      boolean grabVert) {

	Group group = new Group(comp,SWT.NONE);

	GridData data = new GridData(GridData.FILL_BOTH);
	data.grabExcessVerticalSpace = grabVert;
	data.horizontalSpan = 1;
	group.setLayoutData(data);
	if (name != null) {
	    group.setText(name);
	}

	GridLayout grplayout = new GridLayout();
	grplayout.numColumns = cols;
	grplayout.makeColumnsEqualWidth = true;
	group.setLayout(grplayout);

	return group;

    }	// createGroup


    /**
     * Create a composite (container).
     *
     * @param comp the parent composite
     * @param cols the number of columns of the composite's layout
     * @return the new Composite object
     */
    private Composite createComposite(Composite comp, int cols) {

	Composite group = new Composite(comp,SWT.NULL);

	GridData data = new GridData(GridData.FILL_BOTH);
	data.horizontalSpan = 1;
	group.setLayoutData(data);
	GridLayout grplayout = new GridLayout(cols,false);
	group.setLayout(grplayout);
	return group;

    }	// createComposite


    /**
     * Create and configure a combo box.
     *
     * @param comp the parent composite
     * @param style the combo style
     * @return the new Combo object
     */
    private Combo createCombo(Composite comp, int style) {

	Combo combo = new Combo(comp,style);
	GridData data = new GridData(GridData.FILL_HORIZONTAL);
	data.widthHint = 200;
	combo.setLayoutData(data);
	return combo;

    }	// createCombo


    /**
     * Return the data from the page.
     *
     * @return the data as a set of String and Map objects
     */
    public Vector getValues() throws Exception {

	// The result holds, in order: header, identified phase, target phase or null, description,
	// attribute map, and assigned user or "".
	Vector values = new Vector();
	// A header that is empty after trimming is rejected with the same message the page shows.
	if (header.getText().trim().length() == 0) {
	    throw new Exception(headerError);
	}
	values.add(header.getText());
	values.add(identPhases.getText());
	if (isAssignSet) {
	    values.add(targetPhases.getText());
	}
	else {
	    values.add(null);
	}
	values.add(desc.getText());

	HashMap h = new HashMap();
	for (int i = 0; i < attribsCombo.length; i++) {
	    String name = (String)attribsCombo[i].getData();
	    String val = attribsCombo[i].getText().trim();
	    // The comparison trims and ignores case, so a value typed as "select a value" into an
	    // editable combo also counts as unset.
	    if (val.equalsIgnoreCase(SELECT_VALUE)) {
		throw new Exception("Please enter a value for attribute "
				    + name);
	    }
	    h.put(name,val);
	}
	values.add(h);

	if (isAssignSet) {
	    values.add(usersCmb.getText());
	}
	else {
	    values.add("");
	}

	return values;

    }	// getValues


    /**
     * Redetermine the valid target phases when an attribute changes.
     */
    private void revalidatePhases() {

	try {
	    HashMap h = new HashMap();
	    for (int i=0; i<attribsCombo.length; i++) {

		String name = (String)attribsCombo[i].getData();
		String val = attribsCombo[i].getText().trim();
		if (val.equalsIgnoreCase(SELECT_VALUE)) {

 		    setErrorMessage( "Please enter a value for attribute "
				     +"\""+name+"\"" );
		    setPageComplete(false);
		    return;
		}
		h.put(name,val);
	    }
	    // Valid phases are looked up from the start phase using all the current attribute values.
	    // A null or empty result clears the phase list and turns assignment off, because there is
	    // nothing to assign to.
	    Vector ret = SolroTor_CrRelated.getValidPhasesVector
		(server,SolroTor_CrRelated.START_PHASE,h,false); //$NON-NLS-1$
	    if (ret == null || ret.isEmpty()) {
		targetPhases.removeAll();
		isAssignSet = false;
		assignButton.setSelection(isAssignSet);
		assignButton.setEnabled(false);
		targetPhases.setEnabled(false);
		usersCmb.setEnabled(false);
		return;
	    }
	    else {
		// When phases exist, the user's assignment choice is kept rather than reset.
		assignButton.setSelection(isAssignSet);
		assignButton.setEnabled(true);
		targetPhases.setEnabled(isAssignSet);
		usersCmb.setEnabled(isAssignSet);
	    }
	    // lastSelection survives the list refresh only if it is still offered. Otherwise the first
	    // phase is selected and lastSelection is cleared.
	    if (targetPhases != null) {
		// Keep the previous phase selection if it is still a choice
		int selectionIndex = 0;
		boolean bFound = false;
		targetPhases.removeAll();
		for (int i=0; i<ret.size(); i++) {
		    String valPhase = (String)ret.get(i);
		    if (null != lastSelection && lastSelection.equals(valPhase))
		    {
			bFound = true;
			selectionIndex = i;
		    }
		    targetPhases.add(valPhase);
		}
		if (false == bFound)
		    lastSelection = null;
		targetPhases.select(selectionIndex);
		// revalidateUsers resets the user to the placeholder and marks the page incomplete. The
		// validateHeader call after it recomputes the real state, so an unassigned CR can become
		// complete again.
		revalidateUsers();
	    }
	    validateHeader();

	}
	catch (Exception e) {
	    // Any failure, including the server lookup, is only reported. The widgets keep whatever
	    // state they had reached.
	    TeamException te = new TeamException(e.getMessage());
	    ErrorDialog.openError(this.getContainer().getShell(),
				  "Create General CR Error",
				  e.getMessage(),te.getStatus());
	}

    }	// revalidatePhases


    /**
     * Redetermine the valid assigned users when the phase changes.
     */
    private void revalidateUsers() {

	String destPhase = this.targetPhases.getText();
	try {
	    Vector _users
		= SolroTor_CRWrapper.getValidUsersVector(server,destPhase);
	    usersCmb.removeAll();
	    if (_users == null) {
		_users= new Vector();
	    }
	    // The placeholder must equal SELECT_VALUE, because validateHeader compares against that
	    // constant. It is inserted into the Vector returned by the lookup.
	    _users.add(0, "Select a value");
	    for (int i = 0; i < _users.size(); i++) {
		    usersCmb.add((String)_users.get(i));
	    }
            usersCmb.select(0);
	    // The user selection has just been reset to the placeholder, so the page stays incomplete
	    // until a user is chosen or validateHeader runs again.
	    setErrorMessage( userError );
	    setPageComplete(false);
	}
	catch (Exception _e) {
	    TeamException te = new TeamException(_e.getMessage());
	    ErrorDialog.openError(this.getContainer().getShell(),
				  "Create General CR Error",
				  _e.getMessage(),
				  te.getStatus());
	}

    }	// revalidateUsers


    /**
     * Validate the header, the attribute values and the assigned user,
     * and update the page state accordingly.
     */
    private void validateHeader() {

	// Checks run in order (header, then attributes, then user), and only the first failure's
	// message is shown. Unlike getValues, a header of only blanks passes here.
	if ((header.getText() == null) || (header.getText().length() <= 0)) {
	  setPageComplete(false);
	  setErrorMessage(headerError);
	  return;
	}
	for (int i = 0; i < attribsCombo.length; i++) {
	    String name = (String)attribsCombo[i].getData();
	    String val = attribsCombo[i].getText().trim();
	    if (val.equalsIgnoreCase(SELECT_VALUE)) {

 		setErrorMessage( "Please enter a value for attribute "
				     +"\""+name+"\"" );
		setPageComplete(false);
		return;
	    }
	}
	// assignButton.getSelection() matches isAssignSet, because the button listener keeps the two
	// in step.
	if( assignButton.getSelection() 
	    && usersCmb.getText().equalsIgnoreCase(SELECT_VALUE) ) {

	    setPageComplete(false);
	    setErrorMessage(userError);
	    return;
	}
	setPageComplete(true);
	setErrorMessage(null);

    }	// validateHeader


    /**
     * Our CHeaderModifyListener triggers a reevaluation of the state
     * of the page which will determine whether the page is complete
     * and from that select whether or not the next button can be
     * enabled or not.
     */
    private class CHeaderModifyListener
	implements ModifyListener
    {
	CHeaderModifyListener(){
	}

	public void modifyText(ModifyEvent me)
	{
	    validateHeader();
	}
    }


}	// class SolroTor_CreateGenCRPage
