package scm.presentation;

import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JComboBox;

import scm.interfaces.ScmCR_int;
import scm.interfaces.User_int;
import scm.presentation.common.ScmDialog;
import scm.utilities.ScmCompManager;

/**
* The active change request: the CR the user works on, chosen among the active CRs
* of the current project and generic. Registered as component 14.
*/
public class ScmActiveCrList extends JComboBox
{
	public ScmActiveCrList()
	{
		setToolTipText("Active change request");
	}

	/**
	* Lists the active CRs of a project and generic.
	*/
	public void loadCrs(String project, String generic)
	{
		// Clear the list first, so that a failed fetch leaves it empty rather than still showing
		// the CRs of the previous project and generic.
		removeAllItems();
		try
		{
			ScmCR_int crs = ((User_int) ScmCompManager.locate(ScmCompManager.keyUser)).getScmCRInterface();
			TreeMap numbers = crs == null ? null : crs.getAllAvailableCRNumbers(project, generic);
			// The items are the CR ids (the map's keys) in ascending id order. A missing CR
			// service or a null map leaves the list empty without any error.
			for (Iterator i = numbers == null ? null : numbers.keySet().iterator(); i != null && i.hasNext(); )
				addItem(i.next());
		}
		catch (Exception ex)
		{
			ScmDialog.showError(this, "Failed to retrieve the active CRs of " + project + "->" + generic + ".", ex);
		}
	}

	/**
	* @return the id of the active CR, or null if none.
	*/
	public String getSelectedItem()
	{
		return (String) super.getSelectedItem();
	}
}
