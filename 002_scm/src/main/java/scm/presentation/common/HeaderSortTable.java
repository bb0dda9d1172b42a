package scm.presentation.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
* JTable contained in a scroll pane, with column headers which sort the rows when clicked.
* Tool-tips display the contents of a cell when they are wider than the column.
*/

public class HeaderSortTable extends JTable {

	/**
	* This table.
	*/

	private HeaderSortTable table = null;

	/**
	* The scroll pane containing the table.
	*/

	private JScrollPane scrollPane;

	/**
	* Font metrics of the table font.
	*/

	private FontMetrics fontMetrics;

	/**
	* The sorting state.  The sorted column is sortState / 2, the direction is sortState % 2
	* (even means ascending, odd means descending).  Defaults to zero.
	*/

	private int sortState = 0;

	/**
	* The down icon.  Loaded once and used by the renderer.
	*/

	private static ImageIcon downIcon = null;

	/**
	* The up icon.  Loaded once and used by the renderer.
	*/

	private static ImageIcon upIcon = null;

	/**
	* The cached scm.Scm class used to locate the icon resources.
	*/

	static Class scmClass;

/**
* Creates a JTable supporting mouse-over tooltip support for displaying table values.
*
* @param model the table model that the table will use to access data.
*/

public HeaderSortTable(TableModel model) {
	// Pass to super
	super(model);

	// Save data
	table = this;

	// Create the viewport
	scrollPane = new JScrollPane(this);

	// Obtain font metrics
	fontMetrics = getFontMetrics(getFont());

	// Load the sort icons scaled to the header font
	JTableHeader header = getTableHeader();
	// The sort icons are sized from the header font of the first table built. The static icons are
	// loaded only once and then shared by every later table.
	FontMetrics headerFontMetrics = header.getFontMetrics(header.getFont());
	// Icon height is 80% of the header line height, truncated: ascent 12 plus descent 3 gives 15,
	// so 12 pixels.
	int iconHeight = (int)((headerFontMetrics.getAscent() + headerFontMetrics.getDescent()) * 0.8);
	if (downIcon == null) {
		// The name is relative, so Class.getResource resolves it in the package of scm.Scm. A
		// missing scm.Scm class surfaces as NoClassDefFoundError.
		URL url = (scmClass == null ? (scmClass = classForName("scm.Scm")) : scmClass).getResource("images/Down.gif");
		downIcon = new ImageIcon(url);
		// A width of -1 keeps the image's aspect ratio at the new height.
		downIcon = new ImageIcon(downIcon.getImage().getScaledInstance(-1, iconHeight, Image.SCALE_SMOOTH));
	}
	if (upIcon == null) {
		URL url = (scmClass == null ? (scmClass = classForName("scm.Scm")) : scmClass).getResource("images/Up.gif");
		upIcon = new ImageIcon(url);
		upIcon = new ImageIcon(upIcon.getImage().getScaledInstance(-1, iconHeight, Image.SCALE_SMOOTH));
	}

	// Allocate the motion listener
	MouseMotionListener motionListener = new TooltipMotionListener(this);
	addMouseMotionListener(motionListener);

	// Allocate the sortable header
	if (model instanceof ItemList) {
		// Header sorting is only offered for ItemList models; other models keep the default header
		// with no click handling.
		DefaultTableCellRenderer cellRenderer = new SortHeaderRenderer(this);
		header.setDefaultRenderer(cellRenderer);
		MouseListener mouseListener = new SortClickListener(this);
		header.addMouseListener(mouseListener);
	}
}

/**
* Get the scroll pane.
*
* @return returns the JScrollPane.
*/

public JScrollPane getScrollPane() {
	return scrollPane;
}

/**
* Sets the view size.
*
* @param newSize defines the size of the client's view.
*/

public void setViewportSize(Dimension newSize) {
	scrollPane.getViewport().setPreferredSize(newSize);
}

/**
* Sets the column widths as a percentage of the total client's view width.
*
* @param widthPercentArray defines a percentage allocation out of 100 representing the desired width of the column.
*/

public void setColumnWidths(int widthPercentArray[]) {
	// Use the preferred viewport width as the total width
	setAutoResizeMode(AUTO_RESIZE_OFF);
	// Percentages apply to the viewport's preferred width, so call setViewportSize first. With
	// auto-resize off the preferred widths are taken as given. For example 600 pixels at 25 gives
	// 150, truncated, so the sum can fall a few pixels short.
	int resizeValue = (int)scrollPane.getViewport().getPreferredSize().getWidth();
	// Scale down the individual columns
	TableColumnModel model = getColumnModel();
	// The array may not hold more entries than the table has columns; getColumn throws on an index
	// past the last.
	for (int i = 0; i < widthPercentArray.length; i++) {
		model.getColumn(i).setPreferredWidth(resizeValue * widthPercentArray[i] / 100);
	}
	// Auto-resize is restored only after every width is set, so columns are not redistributed
	// between the calls.
	setAutoResizeMode(AUTO_RESIZE_SUBSEQUENT_COLUMNS);
}

/**
* Used to look up a class by name.
*
* @param className the name of a class in fully qualified format including package names.
* @return the java.lang.Class instance based on the name.
*/

static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		// The checked exception becomes an unchecked error, so callers need no handler.
		throw new NoClassDefFoundError(e.getMessage());
	}
}

/************************************************************************************************************************
* The class listens for mouse motion and sets the tool-tip text to the table cell value when the mouse is over a cell.
*/

private static class TooltipMotionListener extends MouseMotionAdapter {

	private final HeaderSortTable outer;

	/*********************************************************************************************************************
	* Allocates a new instance of the listener class.
	*/

	private TooltipMotionListener(HeaderSortTable outer) {
		this.outer = outer;
	}

	/*********************************************************************************************************************
	* Processes the mouse move event by setting the tool-tip of the table to the contents of the cell over which the
	* event occurred, if they are wider than the column.
	*
	* @param event the mouse move event.
	*/

	public void mouseMoved(MouseEvent event) {
		int row = outer.table.rowAtPoint(event.getPoint());
		int col = outer.table.columnAtPoint(event.getPoint());
		// Outside any cell the method returns early and leaves the previous tool-tip in place.
		if (row == -1 || col == -1) {
			return;
		}
		// Cell values must be Strings; any other type fails this cast.
		String cellContents = (String)outer.table.getValueAt(row, col);
		if (outer.fontMetrics.stringWidth(cellContents) > outer.table.getColumnModel().getColumn(col).getWidth()) {
			outer.table.setToolTipText(cellContents);
		} else {
			// Null removes the tool-tip, so cells that fit their column show none.
			outer.table.setToolTipText(null);
		}
	}
}

/************************************************************************************************************************
* The class listens for mouse clicks on the header and manages the order in which the rows are drawn.
*/

private static class SortClickListener extends MouseAdapter {

	private final HeaderSortTable outer;

	/*********************************************************************************************************************
	* Allocates a new instance of the listener class.
	*/

	private SortClickListener(HeaderSortTable outer) {
		this.outer = outer;
	}

	/*********************************************************************************************************************
	* Toggles the sort direction when the sorted column is clicked, otherwise sorts the clicked column ascending.
	*
	* @param event the mouse click event.
	*/

	public void mouseClicked(MouseEvent event) {
		int currentColumn = outer.table.columnAtPoint(event.getPoint());
		// Decode the current state, for example 5 is column 2 descending.
		int sortColumn = outer.sortState / 2;
		int sortFlag = outer.sortState % 2;
		// A click on the sorted column flips its direction, so 4 becomes 5 and 5 becomes 4. A
		// click on another column starts it ascending, so column 1 gives 2.
		if (currentColumn == sortColumn) {
			if (sortFlag == SortableTableModel.SORT_ASCENDING) {
				outer.sortState = 2 * sortColumn + SortableTableModel.SORT_DESCENDING;
			} else {
				outer.sortState = 2 * sortColumn + SortableTableModel.SORT_ASCENDING;
			}
		} else {
			outer.sortState = 2 * currentColumn + SortableTableModel.SORT_ASCENDING;
		}
		// The header repaints before sorting, so the icon moves even when the sort below fails.
		outer.table.getTableHeader().repaint();
		// Sort the list based on the column selection
		try {
			((SortableTableModel)outer.table.getModel()).sortItems(outer.sortState);
		} catch (Throwable thr) {
			// The listener is installed for any ItemList model, but only a SortableTableModel
			// sorts. A failed cast and any sort error are printed and swallowed here.
			thr.printStackTrace();
		}
	}
}

/************************************************************************************************************************
* Renderer that draws the column headers, with an up or down icon on the sorted column.
*/

private static class SortHeaderRenderer extends DefaultTableCellRenderer {

	private final HeaderSortTable outer;

	/*********************************************************************************************************************
	* Allocates a new instance of the renderer class.
	*/

	private SortHeaderRenderer(HeaderSortTable outer) {
		this.outer = outer;
	}

	/*********************************************************************************************************************
	* Returns a label showing the column name, with the sort icon when the column is the sorted one.
	*
	* @param table the table requesting the renderer.
	* @param text the header value.
	* @param isSelected the cell is currently selected.
	* @param inFocus the cell currently has the focus.
	* @param row the row of the cell.
	* @param col the column of the cell.
	* @return the JLabel representing the column header, with attributes manipulated.
	*/

	public Component getTableCellRendererComponent(JTable table, Object text, boolean isSelected, boolean inFocus, int row, int col) {
		// Set colors of the header
		if (table != null) {
			JTableHeader header = table.getTableHeader();
			if (header != null) {
				setForeground(header.getForeground());
				setBackground(header.getBackground());
				setFont(header.getFont());
			}
		}
		// Lookup the value from the model
		String value = table.getColumnName(col);
		setText(value);
		// One renderer draws every header cell, so the icon is set or cleared on each call.
		// Otherwise it would carry over to other columns.
		if (outer.sortState / 2 == col) {
			// The text sits left of the icon with a 10 pixel gap.
			setHorizontalTextPosition(JLabel.LEFT);
			setIconTextGap(10);
			// An even state (ascending) shows the down icon and an odd one the up icon. With the
			// default state 0, column 0 shows the down icon before any click.
			if (outer.sortState % 2 == 0) {
				setIcon(downIcon);
			} else {
				setIcon(upIcon);
			}
		} else {
			setIcon(null);
		}
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setHorizontalAlignment(SwingConstants.CENTER);
		return this;
	}
}

}
