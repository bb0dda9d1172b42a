package scm.presentation.common;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
* Presentation class for a generalized sortable table model.
*
* Child classes are responsible for implementing the basic TableModel methods, with getValueAt
* probably the most important.  Sorting reads getValueAt(row, column).toString() for each row,
* compares these strings case insensitively, and passes the reordered items back to the
* ItemList.
*/

public abstract class SortableTableModel extends AbstractTableModel implements scm.presentation.common.ItemList {

	/**
	* Sort ascending state always an even state number.
	*/

	public static int SORT_ASCENDING = 0;

	/**
	* Sort descending state always an odd state number.
	*/

	public static int SORT_DESCENDING = 1;

	/**
	* Replaces the items of the list with the given ones, in their order.
	*/

	public abstract void setItems(Vector items);

/**
* Sorts the items based on the supplied sorting key.
*
* @param sortState integer which encodes the column (sortState / 2)
* to sort and the direction of the sort (sortState % 2).  A sort state of zero means to
* sort by the first column in ascending order.  A sort state of 1 means to sort by the
* first column in descending order.  A sort state of 2 means to sort by the second
* column in ascending order.  A sort state of 3 means to sort by the second column in
* descending order.  Etc.
*/

public void sortItems(int sortState) {
	// Insertion sort on the string form of the sort column
	int sortColumn = 0;
	// This is an insertion sort: each row goes before the first kept string it precedes, so equal
	// strings keep their original order. Ascending, b, A, c gives [b], then [A, b], then [A, b,
	// c].
	int sortDirection = 0;
	Vector newItems = null;
	try {
		int count = getRowCount();
		// An empty table returns without calling setItems.
		if (count == 0) {
			return;
		}
		newItems = new Vector(count);
		Vector sortStrings = new Vector(getColumnCount());
		sortColumn = sortState / 2;
		sortDirection = sortState % 2;
		String nextStr = null;
		String nextStr2 = null;
		Object nextObj = null;
		Object nextObj2 = null;
		boolean replacedNext = false;
		for (int i=0; i<count; i++) {
			// Get the new string as a string and replace where appropriate
			nextStr = null;
			// Only the sort column is read, and its toString() value decides the order.
			nextObj = getValueAt(i, sortColumn);
			if (nextObj != null) {
				nextStr = nextObj.toString();
			}
			replacedNext = false;
			for (int j=0; j<sortStrings.size(); j++) {
				// Select string
				nextStr2 = (String)sortStrings.elementAt(j);
				// Compare depending on the direction (this is case insensitive)
				if (((sortDirection == SORT_ASCENDING) && (nextStr.compareToIgnoreCase(nextStr2) < 0))
				||  ((sortDirection == SORT_DESCENDING) && (nextStr.compareToIgnoreCase(nextStr2) > 0))) {
					// Insert
					replacedNext = true;
					sortStrings.insertElementAt(nextStr, j);
					// Items go in at the same index as their strings, so both vectors stay
					// aligned.
					newItems.insertElementAt(getItemAt(i), j);
					break;
				}
			}
			if (!replacedNext) {
				// Append to end
				sortStrings.add(nextStr);
				newItems.add(getItemAt(i));
			}
		}
	} catch (Exception e) {
		// On any failure the items are left unchanged.
		e.printStackTrace();
		return;
	}

	// Replace the items with the sorted ones
	setItems(newItems);
}

}
