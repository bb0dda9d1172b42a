/*
 * Mouse handler for the chooser's editor list. Each press selects the row under the pointer. A
 * double press clicks whichever of the edit or open buttons the chooser built, closing the dialog
 * with that choice.
 */
package scm.presentation.common;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Selects the pressed editor entry; a double click confirms the choice.
 */
class EditorListMouseHandler extends MouseAdapter
{

   private final EditorChooser chooser;

   public void mousePressed(MouseEvent e) {
      int selectedIndex = chooser.editorList.locationToIndex(e.getPoint());
      
      chooser.editorList.setSelectedIndex(selectedIndex);

      if (e.getClickCount() == 2) {
          
        if (chooser.editButton != null) {
          chooser.editButton.doClick();
        }
        else {
          chooser.openButton.doClick();
        }
        
      }   
   }

   EditorListMouseHandler(EditorChooser editorchooser) {
      super();
      chooser = editorchooser;
   }
}
