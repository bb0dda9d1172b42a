package scm.presentation.common;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
* Renders the bullet styles of a list (Disc, Circle, Square) with their bullet
* in front of the name.
*/
public class StyleRenderer extends DefaultListCellRenderer
{
	public Component getListCellRendererComponent(JList list, Object value, int index,
		boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		String name = String.valueOf(value);
		String bullet = "";
		if (name.equals("Disc"))
			bullet = "\u25cf  ";
		else if (name.equals("Circle"))
			bullet = "\u25cb  ";
		else if (name.equals("Square"))
			bullet = "\u25a0  ";
		setText(bullet + name);
		return this;
	}
}
