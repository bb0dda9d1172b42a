package scm.presentation.common;

import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Attach this class as the column editor in a JTable to dispatch a per-row
 * editor component.
 */
public class ColumnEditorDispatcher implements TableCellEditor {
  /**
   * Keys are boxed row indexes as the table passes them. Rows with no entry share the single
   * defaultEditor.
   */
  protected Hashtable editorsByRow = new Hashtable();
  protected TableCellEditor activeEditor;
  protected TableCellEditor defaultEditor = new DefaultCellEditor(new JTextField());

  /**
   * Construct a new dispatcher for a JTable.
   */
  public ColumnEditorDispatcher() {
    activeEditor = defaultEditor;
  }

  /**
   * Set an editor for a particular row.
   */
  public void setRowEditor(int row, TableCellEditor edit) {
    // A later call for the same row replaces the earlier editor.
    editorsByRow.put(new Integer(row), edit);
  }

  /**
   * Get the editor component for a particular row.
   */
  public java.awt.Component getTableCellEditorComponent(
      javax.swing.JTable table,
      java.lang.Object value,
      boolean isSelected,
      int row,
      int column) {
    // The editor chosen here becomes activeEditor, and every CellEditor call below forwards to it
    // until the next cell is edited.
    activeEditor = (TableCellEditor) editorsByRow.get(new Integer(row));
    if (null == activeEditor) {
      activeEditor = defaultEditor;
    }
    return activeEditor.getTableCellEditorComponent(
        table,
        value,
        isSelected,
        row,
        column);
  }

  // From CellEditor
  //
  public Object getCellEditorValue() {
    return activeEditor.getCellEditorValue();
  }

  public boolean stopCellEditing() {
    return activeEditor.stopCellEditing();
  }

  public void cancelCellEditing() {
    activeEditor.cancelCellEditing();
  }

  // From CellEditor
  //
  public boolean isCellEditable(EventObject event) {
    return activeEditor.isCellEditable(event);
  }

  /**
   * A listener is attached only to the editor that is active at the time of this call.
   */
  public void addCellEditorListener(CellEditorListener listener) {
    activeEditor.addCellEditorListener(listener);
  }

  public void removeCellEditorListener(CellEditorListener listener) {
    activeEditor.removeCellEditorListener(listener);
  }

  public boolean shouldSelectCell(EventObject event) {
    return activeEditor.shouldSelectCell(event);
  }

}
