/*
 * Keeps a list of ViewDefn_d filter definitions, looked up by filter name, together with the name
 * of the active filter. Each constructor stores the new object in the static cMe, which
 * getInstance returns. Adding goes through addFilter, which drops any entry with the same name
 * first, so cloneFilter, setNoView, renameObjs and removeObjs all replace rather than duplicate.
 * The active name may arrive with the ISFILTER suffix, and the setter and getters strip it before
 * use.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

public class ViewFilters_d implements Serializable {

	/**
	 * Holds ViewDefn_d objects; every lookup compares getFilterName with equals and the first
	 * match wins.
	 */
	public Vector cFilters;
	public String cFilterName = null;
	public String cActiveFilter = "";

	// Most recently constructed instance
	public static ViewFilters_d cMe = null;

	public static String NOFILTER = "View All...";
	public static String ISFILTER = "...";
	public static String FILTER = "<Filters";

	public ViewFilters_d() {
		cFilters = new Vector();
		this.cActiveFilter = ViewFilters_d.NOFILTER;
		cFilterName = ViewFilters_d.NOFILTER;
		cMe = this;
	}

	/**
	 * The caller's vector is cloned, so later adds and removes here leave it unchanged;
	 * cActiveFilter stays "".
	 */
	public ViewFilters_d(Vector lFilters) {
		if (lFilters != null) {
			cFilters = (Vector)lFilters.clone();
		}
		cMe = this;
	}
    
	public ViewFilters_d(Vector lFilters, String theActiveFilter) {
		if (lFilters != null) {
			cFilters = (Vector)lFilters.clone();
		}
		this.cActiveFilter = theActiveFilter;
		cMe = this;
	}

	public static ViewFilters_d getInstance() {
		return cMe;
	}

	/**
	 * At most one same-named entry is removed before the append, so a replaced filter moves to the
	 * end: adding a new B to [A,B,C] gives [A,C,B].
	 */
	public void addFilter(ViewDefn_d lViewDef) {
		for (int x = 0; x < cFilters.size(); x++) {
			ViewDefn_d lf = (ViewDefn_d)cFilters.get(x);
			if (lf.getFilterName().equals(lViewDef.getFilterName())){
				cFilters.removeElementAt(x);
				break;
			}
		}
		cFilters.add(lViewDef);
	}
	
	public void deleteFilter(String lName) {
		for (int x = 0; x < cFilters.size(); x++) {
			ViewDefn_d lf = (ViewDefn_d)cFilters.get(x);
			if (lf.getFilterName().equals(lName)){
				cFilters.removeElementAt(x);
			}
		}
	}
	
	public void renameFilter(String lFilter, String theNewName) {
		
		if(cFilters != null && cFilters.size() != 0) {
			for (int x = 0; x < cFilters.size(); x++){
				ViewDefn_d aFilter = (ViewDefn_d)cFilters.get(x);
				if(aFilter.getFilterName().equals(lFilter)){
					// The active name follows the rename so getActiveViewDef still finds the
					// renamed filter.
					if(this.cActiveFilter.equals(lFilter)){
						this.cActiveFilter = theNewName;	
					}
					aFilter.renameFilter(theNewName);
				}
			}
		}
	}
	
	/**
	 * If lFilter is not found nothing is added; otherwise the copy goes through addFilter,
	 * replacing any filter already named cloneFilter.
	 */
	public void cloneFilter(String lFilter, String cloneFilter) {
		if(cFilters == null || cFilters.size() == 0) return;
		ViewDefn_d lcFilter = null;
		for (int x = 0; x < cFilters.size(); x++){
			ViewDefn_d aFilter = (ViewDefn_d)cFilters.get(x);
			if(aFilter.getFilterName().equals(lFilter)) {
				lcFilter = new ViewDefn_d(cloneFilter, aFilter);
				break;
			}
		}
		
		if(lcFilter != null) {
			this.addFilter(lcFilter);
		}		
	}
	
	public ViewDefn_d getViewDef(String theViewDef) {
		
		for(int x=0; x < cFilters.size(); x++) {
			ViewDefn_d aFilter = (ViewDefn_d)cFilters.get(x);
			if(theViewDef.equals(aFilter.getFilterName())) {
				return aFilter;
			}
		}
		return null;
	}
	public boolean filterDefExists(String filterName) {
		boolean found_filter_def = false;
		for(int x=0; x < cFilters.size(); x++) {
			if(((ViewDefn_d)cFilters.get(x)).getFilterName().equals(filterName)) {
				found_filter_def = true;
				break;
			}
		}
		return found_filter_def;
	}
	
	public void setActiveView(String theName) {
		// NOFILTER itself ends with "...", so it is excluded to keep it whole. "Bugs..." becomes
		// "Bugs", and indexOf cuts at the first "...", so "a...b..." becomes "a".
		if(!theName.equals(ViewFilters_d.NOFILTER) && theName.endsWith(ViewFilters_d.ISFILTER)) {
			theName = theName.substring(0, theName.indexOf(ViewFilters_d.ISFILTER));
		}
		this.cActiveFilter = theName;
	}
    
	public void setNoView(String projectName) {
		// Registers a NOFILTER definition for the project, replacing an earlier one by the same
		// name.
		this.addFilter(new ViewDefn_d(ViewFilters_d.NOFILTER, projectName, null, null));
		this.cActiveFilter = ViewFilters_d.NOFILTER;
	}

	public String getActiveView() {
		if(!this.cActiveFilter.equals(ViewFilters_d.NOFILTER) && this.cActiveFilter.endsWith(ViewFilters_d.ISFILTER)) {
			this.cActiveFilter = this.cActiveFilter.substring(0, this.cActiveFilter.indexOf(ViewFilters_d.ISFILTER));
		}
		return this.cActiveFilter;
	}

	public ViewDefn_d getActiveViewDef() {
		// The stripped and trimmed name is written back to cActiveFilter before the search; null
		// is returned when no filter has that name.
		if(!this.cActiveFilter.endsWith(ViewFilters_d.NOFILTER) && this.cActiveFilter.endsWith(ViewFilters_d.ISFILTER)) {
			this.cActiveFilter = this.cActiveFilter.substring(0, this.cActiveFilter.indexOf(ViewFilters_d.ISFILTER));
		}
		this.cActiveFilter = this.cActiveFilter.trim();
		for(int x = 0; x < cFilters.size(); x++) {
			ViewDefn_d vwDef = (ViewDefn_d)cFilters.get(x);
			if(vwDef.getFilterName().equals(this.cActiveFilter)) {
				return vwDef;
			}
		}
		return null;
	}
    
	public Vector getFilters() {
		return cFilters;
	}
    
	public Vector getFilterNames() {
		Vector lFilterNames = new Vector();
		for(int x = 0; x < cFilters.size(); x++) {
			ViewDefn_d aFilter = (ViewDefn_d)cFilters.get(x);
			lFilterNames.add(aFilter.getFilterName()); 
		}
		return lFilterNames;
	}
    
	public ViewFilters_d renameObjs(String oldName, String newName) {
		// Loops over a clone because addFilter removes from and appends to cFilters while the loop
		// runs.
		for(ViewDefn_d vd : (Vector<ViewDefn_d>)this.cFilters.clone()) {
			if(vd.containsObj(oldName)) {
				addFilter(vd.renameObject(oldName, newName));
			}
		}
		
		return this;
	}
    
	public ViewFilters_d removeObjs(String oldName) {
		for(ViewDefn_d vd : (Vector<ViewDefn_d>)this.cFilters.clone()) {
			if(vd.containsObj(oldName)) {
				vd.removeObj(oldName);
				// When an edited filter has no objects left, the active view resets to NOFILTER,
				// whichever filter was active.
				if(vd.cFilterObject.size() == 0) {
					setActiveView(ViewFilters_d.NOFILTER);
				}
				// Re-adding the edited definition moves it to the end of the list.
				addFilter(vd);
			}
		}
		
		return this;
	}

	public void print() {
        System.out.println("Active Filter = " + this.cActiveFilter);
		for(int x = 0; x < cFilters.size(); x++) {
			ViewDefn_d aFilter = (ViewDefn_d)cFilters.get(x);
			aFilter.printViewDef();
		}
	}
}
