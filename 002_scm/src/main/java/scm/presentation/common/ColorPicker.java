package scm.presentation.common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;

/**
* Modal colour chooser.
*/
public class ColorPicker
{
	/**
	* Lets the user choose a colour.
	*
	* @param parent the component the dialog is centred on.
	* @param initial the colour selected at first.
	* @return the chosen colour, or null if the user cancelled.
	*/
	public static Color chooseColor(Component parent, Color initial)
	{
		return JColorChooser.showDialog(parent, "Choose a Color", initial);
	}
}
