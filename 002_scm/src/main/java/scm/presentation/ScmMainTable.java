package scm.presentation;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import scm.presentation.common.HeaderSortTable;
import scm.presentation.common.SortableTableModel;
import scm.transport.FileDescriptor_d;
import scm.transport.TreeFileHdr_d;
import scm.utilities.ScmCompManager;

/**
* The files of the directory selected in the server tree, in a table sorted by a
* click on a column header. Registered as component 18.
*/
public class ScmMainTable extends HeaderSortTable
{
	/**
	 * The path of the shown directory, below its generic; descriptors of the selected rows are
	 * built from it.
	 */
	private Vector dirs = new Vector();

	public ScmMainTable()
	{
		super(new FileTableModel());
		((FileTableModel) getModel()).table = this;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	* Shows the files of a directory.
	*
	* @param dirs the path elements of the directory below its generic.
	* @param files the files, as TreeFileHdr_d.
	*/
	public void showFiles(Vector dirs, Vector files)
	{
		// Null directories or files are shown as an empty table.
		this.dirs = dirs == null ? new Vector() : dirs;
		((FileTableModel) getModel()).setItems(files == null ? new Vector() : files);
	}

	/**
	* @return the file of the selected row, or null if no row is selected.
	*/
	public FileDescriptor_d getSelectedItemFileDescriptor()
	{
		int row = getSelectedRow();
		ScmTreeComponent tree = (ScmTreeComponent) ScmCompManager.locate(ScmCompManager.keyTree);
		if (row < 0 || tree == null)
			return null;
		// Null when the main tree is not registered.
		return tree.descriptor((TreeFileHdr_d) ((FileTableModel) getModel()).getItemAt(row), dirs);
	}

	/*
	* The rows: one TreeFileHdr_d each.
	*/
	private static class FileTableModel extends SortableTableModel
	{
		private static final String[] columns = {"Name", "Version", "Type", "Out for Edit", "Generics", "Local"};
		private Vector items = new Vector();
		private JTable table;

		public int getRowCount()
		{
			return items.size();
		}

		public int getColumnCount()
		{
			return columns.length;
		}

		public String getColumnName(int column)
		{
			return columns[column];
		}

		public Object getValueAt(int row, int column)
		{
			TreeFileHdr_d file = (TreeFileHdr_d) items.get(row);
			switch (column)
			{
				case 0: return file.cName;
				case 1: return file.cVersion == null ? "" : file.cVersion;
				case 2: return file.cBinary ? "Binary" : "Text";
				// The editor is shown only when the file is out for edit and the editor is known.
				case 3: return file.cOutForEdit && file.cEditor != null ? file.cEditor : "";
				case 4: return String.valueOf(file.cNumberOfGenerics);
				// Priority order: Missing first, then Different, then Writable. A file whose
				// checksum differs shows Different even if it is writable.
				default: return file.cMissing ? "Missing" : file.cOutOfSync ? "Different"
					: file.cLocalWritable ? "Writable" : "Same";
			}
		}

		public void setItems(Vector newItems)
		{
			// Copied, so that later changes to the caller's vector do not alter the rows without a
			// change event.
			items = new Vector(newItems);
			fireTableDataChanged();
		}

		public Object getItemAt(int index)
		{
			return items.get(index);
		}

		public void setSelectedItem(Object item)
		{
			// An item that is not among the rows leaves the selection unchanged.
			int row = items.indexOf(item);
			if (row >= 0)
				table.setRowSelectionInterval(row, row);
		}
	}
}
