package scm.presentation.common;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
* The SCM standard button: text and icon buttons for dialogs, and icon-only
* buttons for tool bars.
*/
public class AlignButton extends JButton
{
/**
* Allocates a text button.
*
* @param text the button's label.
*/
public AlignButton(String text)
{
	super(text);
}

/**
* Allocates a button with an icon and a label, the icon left of the text.
*
* @param icon the button's icon.
* @param text the button's label.
*/
public AlignButton(Icon icon, String text)
{
	super(text, icon);
	setHorizontalTextPosition(SwingConstants.RIGHT);
	setIconTextGap(6);
}

/**
* Allocates an icon button.
*
* @param icon the button's icon.
* @param iconOnly true for a tool bar button: no border until the mouse is over it, no focus.
*/
public AlignButton(Icon icon, boolean iconOnly)
{
	super(icon);
	if (iconOnly)
	{
		setMargin(new Insets(2, 2, 2, 2));
		setFocusable(false);
		setRolloverEnabled(true);
	}
}
}
