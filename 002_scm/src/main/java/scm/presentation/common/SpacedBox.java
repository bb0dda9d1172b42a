package scm.presentation.common;

import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
* The class extends Box by adding spaces between items on horizontal layouts.
*
* The following methods may be used in addition to standard Box methods:
*
* addItem(AlignButton button)										:	Add the specified button with space.
* addItemWithGap(AlignButton button, int sep)	:	Add the specified button with a special gap.
*/

public class SpacedBox extends Box {

	/**
	* Collection of the items in the box.
	*/

	private Vector items = new Vector();

	/**
	* Horizontal spacing between items, in pixels.
	*/

	static final int SPACING = 10;

/**
* Constructs a new horizontal Box.
*/

public SpacedBox() {
	super(BoxLayout.X_AXIS);
}

/**
* Add the specified button with space.
*
* @param button input parameter containing the button to add.
* @return true if successful.
*/

public boolean addItem(AlignButton button) {
	// addItem puts the gap before each item except the first, so SPACING pixels appear only
	// between items.
	if (items.size() == 0) {
		// Just append the button without a gap
		super.add(button);
		items.add(button);
	} else {
		// Append with gap
		super.add(Box.createHorizontalStrut(SPACING));
		super.add(button);
		items.add(button);
	}
	return true;
}

/**
* Add the specified button followed by a special gap.
*
* @param button input parameter containing the button to add.
* @param sep input parameter containing the size of the separator.
* @return true if successful.
*/

public boolean addItemWithGap(AlignButton button, int sep) {
	// Append
	super.add(button);
	// Here the gap follows the button, so a later addItem adds SPACING on top of sep.
	super.add(Box.createHorizontalStrut(sep));
	// items tracks the buttons only, not the struts.
	items.add(button);
	return true;
}

}
