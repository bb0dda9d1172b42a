package scm.presentation.common;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
* Combo box look for FixedWidthComboBox: the box keeps its fixed width, and the
* popup list is as wide as its widest item even when the box is narrower.
*/
public class ComboBoxLookUI extends MetalComboBoxUI
{
	public Dimension getPreferredSize(JComponent c)
	{
		Dimension size = super.getPreferredSize(c);
		if (c instanceof FixedWidthComboBox && ((FixedWidthComboBox) c).fixedWidth > 0)
			size.width = ((FixedWidthComboBox) c).fixedWidth;
		return size;
	}

	protected ComboPopup createPopup()
	{
		return new BasicComboPopup(comboBox) {
			protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
				int width = list.getPreferredSize().width + scroller.getVerticalScrollBar().getPreferredSize().width;
				return super.computePopupBounds(px, py, Math.max(pw, width), ph);
			}
		};
	}
}
