package scm.interfaces;

import java.awt.Font;

/**
 * Local (not remote) listener told by FontManager when the user changes the
 * font.
 */
public interface ScmFontChange_int
{
	/**
	 * Called when the font has changed.
	 * @param newFont Font the new font
	 */
	public void changeFont(Font newFont);
}
