/*
 * Holds one application-wide font in static state and pushes it into Swing. applyDefaultFont
 * builds a font from name, style and size strings, or falls back to the look-and-feel button font.
 * It writes that font into the UIManager defaults for many component types, notifies registered
 * listeners, then refreshes all frames. Three fixed monospaced presets are chosen by size name.
 * Fonts two points larger or smaller are derived on demand and memoized in one shared map keyed by
 * name, style and size.
 */
package scm.presentation.common;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import scm.interfaces.ScmFontChange_int;

public class FontManager 
{
    private static FontManager instance = null;

    private static Vector listeners = new Vector();
    private static HashMap fontCache = new HashMap();

    /**
     * Null until applyDefaultFont runs; getFont, currentFontFor and getCurrentFont return null
     * before that.
     */
    private static Font currentFont = null;
    /**
     * Stored apart from currentFont and never changes it by itself; fontForSize maps such a name
     * to a preset.
     */
    private static String sizeName = new String("medium");

    public static final Font smallFont = new Font("Monospaced", Font.PLAIN, 10);
    public static final Font mediumFont = new Font("Monospaced", Font.PLAIN, 14);
    public static final Font largeFont = new Font("Monospaced", Font.PLAIN, 18);

    public FontManager()
    {
        if (instance == null)
        {
            instance = this;
        }
    }

    /**
     * componentName is not consulted; every caller gets the same current font.
     */
    public static Font getFont(String componentName)
    {
        return currentFont;
    }

    public static Font currentFontFor(Font f)
    {
        return currentFont;
    }

    /**
     * The match is exact and case-sensitive: anything other than "small" or "medium" gives the
     * 18-point font, and null throws NullPointerException.
     */
    public static Font fontForSize(String sizeStr)
    {
        if (sizeStr.equals("small"))
        {
            return smallFont;
        }
        else if (sizeStr.equals("medium"))
        {
            return mediumFont;
        }
        else
        {
            return largeFont;
        }
    }

    public static Font createFont(String name, String style, String size)
    {
        if ((name != null) &&
            (style != null) &&
            (size != null))    // make sure incoming strings are valid
        {
            // A non-numeric size throws NumberFormatException, which is not caught here.
            int nSize = Integer.parseInt(size);
            int nStyle = Font.PLAIN;
            // Style is case-sensitive: anything but PLAIN or BOLD, including "bold", becomes
            // ITALIC.
            if (style.equals("PLAIN")) 
            {
                nStyle = Font.PLAIN;
            }
            else if (style.equals("BOLD"))
            {
                nStyle = Font.BOLD;
            }
            else
            {
                nStyle = Font.ITALIC;
            }
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            String fontNames[] = ge.getAvailableFontFamilyNames();
            boolean fontExists = false;

            // Family names are matched case-insensitively against installed families, yet the Font
            // is still built with the caller's spelling of name.
            for (int nFont=0; nFont < fontNames.length; nFont++)
            {
                if (fontNames[nFont].toLowerCase().equals(name.toLowerCase()))
                {
                    fontExists = true;
                    break;
                }
            }

            if (!fontExists) 
            {
                return null;
            }

            return new Font(name, nStyle, nSize);
        } 
        else
        {
            return null;
        }
    }

    public static void applyDefaultFont(String name, String style, String size)
    {
        Font newFont = null;

        newFont = createFont(name, style, size);

        if (newFont == null)
        {
            // When the requested font cannot be built, the look-and-feel's current button font
            // becomes the application font, and is then re-stored under every key below.
            currentFont = (Font) UIManager.get("Button.font");
        }
        else
        {
            currentFont = newFont;
        }
        // Wrapping in FontUIResource marks the font as a look-and-feel default, which components
        // take up when their UI is refreshed below.
        FontUIResource f = new FontUIResource(currentFont);

		UIManager.put("Button.font", f);
		UIManager.put("ScmButton.font", f);
		UIManager.put("RadioButton.font", f);
		UIManager.put("CheckBox.font", f);
		UIManager.put("ColorChooser.font", f);
		UIManager.put("ComboBox.font", f);
		UIManager.put("EditorPane.font", f);
		UIManager.put("Label.font", f);
		UIManager.put("List.font", f);
		UIManager.put("Menu.font", f);
		UIManager.put("MenuBar.font", f);
		UIManager.put("MenuItem.font", f);
		UIManager.put("CheckBoxMenuItem.font", f);
		UIManager.put("OptionPane.font", f);
		UIManager.put("JOptionPane.font", f);
		UIManager.put("Panel.font", f);
		UIManager.put("PasswordField.font", f);
		UIManager.put("PopupMenu.font", f);
		UIManager.put("ProgressBar.font", f);
		UIManager.put("ScrollPane.font", f);
		UIManager.put("Table.font", f);
		UIManager.put("TableHeader.font", f);
		UIManager.put("Text.font", f);
		UIManager.put("TextArea.font", f);
		UIManager.put("TextPane.font", f);
		UIManager.put("TextField.font", f);
		UIManager.put("TitledBorder.font", f);
		UIManager.put("ToggleButton.font", f);
		UIManager.put("ToolBar.font", f);
		UIManager.put("ToolTip.font", f);
		UIManager.put("Tree.font", f);
		UIManager.put("TabbedPane.font", f);

        // Listeners are told first, then every frame's UI is refreshed so the new UIManager
        // entries take effect.
        notifyFontChanged(currentFont);
        ScmBaseFrame.updateAllUi();

        return;
    }

    public static void setSizeName(String name)
    {
        sizeName = new String(name);
    }

    public static Font getCurrentFont() 
    {
        return currentFont;
    }

    public static String getSizeName()
    {
        return sizeName;
    }

    /**
     * Vector permits duplicates, so a listener added twice is notified twice; nothing here removes
     * listeners.
     */
    public synchronized static void addFontChangeListener(ScmFontChange_int listener)
    {
        listeners.add(listener);
    }

    public static void notifyFontChanged(Font newFont)
    {
        // Listeners are called in registration order on the caller's thread.
        for (int nindex=0; nindex < listeners.size(); nindex++)
        {
            ((ScmFontChange_int) listeners.elementAt(nindex)).changeFont(newFont);
        }
    }

    public static Font getLargerFont(Font base)
    {
        if (base == null)
        {
            return null;
        }

        // The key joins name, style constant and target size with colons; a 14-point plain font
        // asks for size 16 under style 0.
        String key = base.getFontName() + ":" + base.getStyle() + ":" + (base.getSize() + 2);
        Font larger = (Font) fontCache.get(key);

        if (larger == null)
        {
            larger = new Font(base.getFontName(), base.getStyle(), base.getSize() + 2);
            fontCache.put(key, larger);
        }

        return larger;
    }

    public static Font getSmallerFont(Font base)
    {
        // Shares the cache with getLargerFont: shrinking an 18-point font and enlarging a 14-point
        // one of the same name and style both give the size-16 key and the same Font object.
        String key = base.getFontName() + ":" + base.getStyle() + ":" + (base.getSize() - 2);
        Font smaller = (Font) fontCache.get(key);

        if (smaller == null)
        {
            smaller = new Font(base.getFontName(), base.getStyle(), base.getSize() - 2);
            fontCache.put(key, smaller);
        }

        return smaller;
    }

    public static float getHeightRatio(Component comp, Font largerFont)
    {
        FontMetrics currentFontMetrics = comp.getFontMetrics(currentFont);
        FontMetrics largerFontMetrics = comp.getFontMetrics(largerFont);

        // Ratio of line heights as measured for comp, so heights of 20 and 16 give 1.25;
        // currentFont must be set first.
        return (float) ((float) largerFontMetrics.getHeight() / (float) currentFontMetrics.getHeight());
    }
}
