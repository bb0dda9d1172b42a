package scm.presentation.common;

/**
 * Interface that defines methods to manipulate item selections within the
 * Swing UI tree and table.
 */

public interface ItemList {

  /**
   * Sort the items of the list component.
   * @param sortState The column to sort by (sortState / 2) and the direction (sortState % 2).
   */
  public void sortItems(int sortState);

  /**
   * Retrieve the item at the specified index on the list. 
   * If this occurs in a table, all the information about the item is retrieved from 
   * its underlying descriptor object. If it occurs in a tree, it will return either 
   * a <code>FileDescriptor_d</code> or a tree label, in which case it is simply a 
   * <code>String</code>.
   * @param index The item index within the underlying list component.
   * @return The object associated with the position in the list. The caller needs
   *         to verify its type before using it.
   */
  public Object getItemAt(int index);
  
  /**
   * Set the selected item with the one that is passed. 
   * @param item The new value.
   */
  public void setSelectedItem(Object item);

}
