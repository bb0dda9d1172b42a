/*
 * Builds a directory chooser: a tree from ScmTreeComponent sits above a "Directory:" label and an
 * editable path field. The panel turns that field's comma-separated text into a Vector of paths
 * and back. The constructor lays out the outer grid, then creates the tree, configures it and
 * places it in the inner panel. That order matters because layoutComponents creates the panel and
 * field the later steps use. Each new panel replaces the static instance, which the static
 * isValidPath relies on. parsePaths rewrites each path to use the platform's separator.
 */
package scm.presentation.common;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import scm.presentation.ScmTreeComponent;

public class DirectorySelectPanel extends JPanel
{
    /**
     * Set by each constructor call, so it refers to the most recently built panel; getInstance and
     * isValidPath read it, and isValidPath needs a panel to exist.
     */
    public static DirectorySelectPanel instance = null;
    private ScmTreeComponent tree = null;
    private JPanel treePanel = null;
    private JLabel label = new JLabel("Directory: ");
    private JTextField pathField = null;
	
    public DirectorySelectPanel(String scmHost, String genericName, boolean useMultiselect)
    {
        super(new GridBagLayout());

        instance = this;
        // The 250 by 350 pixel preferred size covers the whole panel, tree and path row together.
        Dimension treeSize = new Dimension(250, 350);
        instance.setPreferredSize(treeSize);

        // Must run before the tree is built and laid out: it creates treePanel and pathField,
        // which layoutTreePanel and the path accessors use.
        layoutComponents();
        instance.tree = new ScmTreeComponent(ScmTreeComponent.SELECT_DIR, scmHost, genericName);
        instance.setupTree(scmHost, genericName, useMultiselect);

        instance.layoutTreePanel();
    }

    public static DirectorySelectPanel getInstance()
    {
        return instance;
    }

    private void setupTree(String scmHost, String genericName, boolean useMultiselect)
    {
        // Registers this panel with the tree for directory selection, with multiselect on or off
        // as asked; the font comes from FontManager's current font, which stays null until
        // applyDefaultFont has run.
        tree.useInSelectDir(this, useMultiselect);
        tree.setDynamicFont(FontManager.currentFontFor(FontManager.getCurrentFont()));
        tree.unsetSelected();
    }

    private void layoutComponents()
    {
        GridBagConstraints constraints = new GridBagConstraints();

        treePanel = new JPanel();

        constraints.insets = new Insets(5, 10, 5, 10);

        // Weights of 50 against 0 for the bottom row give the tree row all extra height and width;
        // REMAINDER spans every column, so the label and field sit below it.
        constraints.weightx = 50;
        constraints.weighty = 50;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = GridBagConstraints.RELATIVE;
        constraints.fill = GridBagConstraints.BOTH;
        instance.add(treePanel, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        instance.add(label, constraints);

        pathField = new JTextField();

        constraints.gridx++;
        constraints.gridwidth = 1;
        // Only the text field has horizontal weight in the bottom row, so it stretches while the
        // label keeps its natural width.
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        instance.add(pathField, constraints);
    }

    private void layoutTreePanel()
    {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        treePanel.setLayout(layout);

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.BOTH;
        // The tree fills the whole inner panel and grows with it in both directions.
        layout.setConstraints(tree, constraints);
        treePanel.add(tree);
    }

    /**
     * Null or empty input clears the field; otherwise each element's toString is trimmed and
     * joined with a comma and a space, so ["a ", " b"] shows as "a, b".
     */
    public void setPaths(Vector paths)
    {
        String s = "";

        if (paths != null)
        {
            if (paths.size() > 0)
            {
                s = paths.elementAt(0).toString().trim();
                for (int nFile=1; nFile < paths.size(); nFile++)
                {
                    s = s + ", " + paths.elementAt(nFile).toString().trim();
                }
            }
        }
        pathField.setText(s);
    }

    /**
     * Returns the field text as one string, trimmed and with at most one trailing comma removed;
     * unlike getPaths it neither splits the text nor converts separators.
     */
    public String getPath()
    {
        String s = pathField.getText().trim();
        if (s.endsWith(","))
        {
            s = s.substring(0, s.length() - 1);
            s = s.trim();
        }
        return (s);
    }

    /* Get the selected paths. */
    public Vector getPaths()
    {
        String paths = pathField.getText().trim();
        if (paths.endsWith(","))
        {
            // parsePaths strips one more trailing comma, so text ending in two commas, such as
            // "a,,", still yields just ["a"].
            paths = paths.substring(0, paths.length() - 1);
        }
        return parsePaths(paths);
    }

    /**
    * Break up the string into an array of paths. The data is expected to be
    * separated by commas with whitespace around the commas. The resulting
    * paths must have all whitespace stripped from the beginning and the end
    * of the individual path segments.
    */
    public static Vector parsePaths(String paths)
    {
        Vector selectedFiles = null;
        int begin = 0;
        int end = 0;

        String temp = paths.trim();
        if (temp.endsWith(","))
        {
            temp = temp.substring(0, temp.length() - 1);
            temp = temp.trim();
        }

        // Empty input yields a one-element Vector holding the empty string, never an empty Vector;
        // empty segments between commas, as in "a,,b", are kept as empty strings too.
        selectedFiles = new Vector();
        end = temp.indexOf(',');
        if (end == -1)
        {
            selectedFiles.addElement(temp);
        }
        else
        {
            do
            {
                selectedFiles.addElement(temp.substring(begin, end).trim());
                temp = temp.substring(end + 1).trim();
                end = temp.indexOf(',');
            } while (end != -1);
            selectedFiles.addElement(temp.trim());
        }

        // Converts every slash to the platform separator, then drops one leading and one trailing
        // separator; on a '/' platform, " a\b/ , /c ," becomes ["a/b", "c"].
        for (int nindex=0; nindex < selectedFiles.size(); nindex++)
        {
            String s2, separator;
            s2 = selectedFiles.elementAt(nindex).toString();
            separator = File.separator;
            if (separator.equals("/"))
            {
                // change backslashes to forward slashes
                s2 = s2.replace('\\', '/');
            }
            else
            {
                // change forward slashes to backslashes
                s2 = s2.replace('/', '\\');
            }
            if (s2.startsWith(separator))
            {
                s2 = s2.substring(1);
            }
            if (s2.endsWith(separator))
            {
                // lastIndexOf finds the trailing separator here, so only that last character is
                // removed; a path of just "/" was already emptied by the leading strip.
                s2 = s2.substring(0, s2.lastIndexOf(separator));
            }
            selectedFiles.setElementAt(s2, nindex);
        }

        return selectedFiles;
    }

    public static boolean isValidPath(String path)
    {  //returns true if path valid, false otherwise
        // a null or empty path is an error too
        if( path == null || path.equals(""))
	{
           return false;
	}

        String temp = path.trim();

        // "." is accepted without asking the tree; any other non-empty path is checked by the tree
        // of the panel held in instance.
        if (temp.equals("."))
        {
            return true;
        }
        else
        {
	   return instance.tree.isValidPath(temp);
        }
    }

}
