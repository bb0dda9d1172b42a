package scm.presentation.common;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * FixedWidthComboBox is a JComboBox that has a fixed size
 * for all look and feels and themes.  This class extends 
 * JComboBox, like the other Default__Look_UIs.
 */
 public class FixedWidthComboBox extends JComboBox
 {
 	protected int fixedWidth;
 	
 	public FixedWidthComboBox() {
 		super();
 		// Every constructor installs ComboBoxLookUI and starts at width 0, which computeSize
 		// treats as "use the current size".
 		setUI(new ComboBoxLookUI());
 		fixedWidth = 0;
 	}
 	
 	public FixedWidthComboBox(ComboBoxModel aModel) {
 		super(aModel);
 		setUI(new ComboBoxLookUI());
 		fixedWidth = 0;
 	}
 
 	public FixedWidthComboBox(Object[] items) {
 		super(items);
 		setUI(new ComboBoxLookUI());
 		fixedWidth = 0;
 	}
 	
 	public FixedWidthComboBox(Vector items) {
 		super(items);
 		setUI(new ComboBoxLookUI());
 		fixedWidth = 0;
 	}
 	
 	/**
 	 * Sets the width of the FixedWidthComboBox.  Will
 	 * not work correctly if a value < 1 is used.
 	 */
 	public void setFixedWidth(int width) {
 		fixedWidth = width;
 	}
 	
 	/**
 	 * Computes the preferred size of the FixedWidthComboBox.
 	 * This method must NOT be called until AFTER setFixedWidth
 	 * has been called, or the resulting size could be VERY
 	 * unexpected.
 	 *
 	 * @return The preferred size
 	 */
 	public Dimension computeSize() {
 		Dimension d = getSize();
 		
 		// A width below 1 is replaced by the current width and kept, so later calls return that
 		// width: e.g. 0 on a 120-pixel box gives 120 from then on.
 		if (fixedWidth < 1)
 			fixedWidth = d.width; // Revert to original size
 		
 		return new Dimension(fixedWidth, d.height);
 	}
 }
