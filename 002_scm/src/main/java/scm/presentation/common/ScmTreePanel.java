package scm.presentation.common;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.tree.TreeNode;

import scm.presentation.ScmTreeComponent;
import scm.utilities.SCMFileMgmt;

/**
* This Class adds the dynamically built tree which is a CheckTree,
* to the panel i.e, a new instance of ScmTreeComponent, the tree
* is of CheckTree type and so it can be refernced as a CheckTree.
*/
public class ScmTreePanel extends JPanel {

	/* Dynamically built tree. */
	private ScmTreeComponent tree = null;

	/* Panel holding the tree. */
	private JPanel treePanel = null;

	/* instance of ScmTreePanel to reference within the class */
	public  static ScmTreePanel instance = null;

	/** The root of the dynamically built tree. */
	private TriStateTreeNode root = null;

	/**
	* Constructor.
	* @param rootLabel The label of the root of the tree.
	* @param genericName The generic whose directories are shown.
	* @param initialSelection The paths to select initially, or null.
	*/
	public ScmTreePanel(String rootLabel, String genericName, Vector initialSelection) {

		super (new GridBagLayout());
		// Must be assigned first, because addTreePanel and the calls below all go through the
		// static instance.
		instance = this;
		Dimension size = new Dimension (250,350);
		instance.setPreferredSize(size); // Set the preferred height and width of the panel.

		addTreePanel();

		instance.tree = new ScmTreeComponent (ScmTreeComponent.CHECK_TREE, rootLabel, genericName);

		instance.configureTree();
		if (initialSelection != null) {
			// applySelection walks root, which only setRoot assigns, so the root must be set by
			// this point.
			instance.applySelection(initialSelection);
		}
		instance.layoutTree();
	}

	/**
	* @return instance The current instance of ScmTreePanel.
	*/
	public static ScmTreePanel getInstance() {

		return instance;
	}
	/**
	* Function internal to this panel and doesn't have to be public
	* because this method links the panel and the dynamically created tree.
	*/
	private void configureTree () {

		tree.useInCheckTree (this);
		tree.setDynamicFont(FontManager.currentFontFor(FontManager.getCurrentFont()));
		tree.unsetSelected();
	}

	/**
	* Function internal to this panel and doesn't have to be public
	* to add a panel within the ScmTreePanel to hold the tree.
	*/
	private void addTreePanel() {

		GridBagConstraints constraints = new GridBagConstraints();
		treePanel = new JPanel();
		constraints.insets = new Insets (5, 10, 5, 10);
		constraints.weightx = 50.0;
		constraints.weighty = 50.0;
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = GridBagConstraints.RELATIVE;
		constraints.fill = GridBagConstraints.BOTH;

		instance.add (treePanel, constraints);
	}

	/**
	* Function to layout the tree on the panel.
	*/
	private void layoutTree() {

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		treePanel.setLayout (layout);

		constraints.gridx = 0;
		constraints.gridy = 0;
 	        constraints.weightx = 1.0; // Remain same size expanding/contracting.
 	        constraints.weighty = 1.0; // Remain same size expanding/contracting.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight=GridBagConstraints.REMAINDER;
		constraints.fill=GridBagConstraints.BOTH; //Fill in horizontal and vertical directions.

		layout.setConstraints (tree,constraints);
		treePanel.add (tree);
	}

	private void applySelection(Vector selectedNodes) {
		for (Enumeration enumeration = root.breadthFirstEnumeration(); enumeration.hasMoreElements(); ) {
			TriStateTreeNode node = (TriStateTreeNode) enumeration.nextElement();
			// Level 1 nodes are handled below. Other nodes are named by their path from index 2
			// on, joined with File.separator: root, top, src, a gives "src/a". The root itself
			// gets an empty name.
			if (node.getLevel() != 1) {
				TreeNode[] path = node.getPath();
				String pathName = "";
				if (path.length > 2) {
					pathName = path[2].toString();
					for (int i = 3; i < path.length; i++) {
						pathName = pathName + File.separator + path[i].toString();
					}
				}
				Iterator iterator = selectedNodes.iterator();
				while (iterator.hasNext()) {
					String selectedNode = SCMFileMgmt.convertFileSeparator(iterator.next().toString());
					// An entry ending in separator plus "..." selects that directory and
					// everything under it. The added separator keeps "src/ab" from matching
					// "src/a".
					if (selectedNode.endsWith(File.separator + "...")) {
						String comparableName = selectedNode.substring(0, selectedNode.lastIndexOf
							(File.separator + "..."));
						if (pathName.equals(comparableName) || pathName.startsWith(comparableName + File.separator)) {
							node.setState(TriStateTreeNode.STATE_SELECTED);
							node.setSelected(true);
							node.refreshAncestors(node);
							break;
						}
					} else if (pathName.equals(selectedNode)) {
						node.setState(TriStateTreeNode.STATE_PARTIAL);
						node.setSelected(true);
						node.refreshAncestors(node);
						break;
					}
				}
			} else {
				// "." marks the level 1 node partly selected. An empty selection means everything
				// is selected and ends the walk.
				if (selectedNodes.contains ( "." )) {
					node.setState(TriStateTreeNode.STATE_PARTIAL);
					node.setSelected(true);
				} else if (selectedNodes.isEmpty()) {
					node.setState(TriStateTreeNode.STATE_SELECTED);
					node.setSelected(true);
					break;
				}
			}
		}
		tree.revalidate();
		tree.repaint();
	}


	/**
	* Function to get the selected paths in the tree.
	* @return a Vector with all file names.
	*/
	public Vector getSelectedPaths() {

		Vector	selections = new Vector();
		Vector unhandledPath = new Vector();
		for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements();)
        	{
          		TriStateTreeNode node = (TriStateTreeNode) e.nextElement();

			// A fully selected level 1 node returns an empty Vector, which applySelection reads
			// back as everything selected.
			if(node.getLevel() == 1 && node.getSelected()) {
				if (node.getState() == TriStateTreeNode.STATE_SELECTED) {
					return new Vector();
				}
				else if(node.getState() == TriStateTreeNode.STATE_PARTIAL) {
					selections.add(".");
				} 
			}
			if (node.getSelected()) {
				TreeNode[] path = node.getPath();
				String pathName = "";
				boolean added = false;


				if (path.length > 2) {
					pathName = path[2].toString();

					// Breadth-first order visits ancestors first, so when a selected ancestor
					// already has a "..." entry, this node adds nothing.
					if(node.getState() == TriStateTreeNode.STATE_SELECTED) {
						if(selections.contains(pathName+ File.separator+"...")){
							added = true;
						}
						for (int i=3; i<path.length; i++) {
							pathName = pathName + File.separator + path[i].toString();
							if(selections.contains(pathName + File.separator+"...")){
								added = true;
								break;
							}
						}
						if (!added) {
							selections.add(pathName + File.separator + "...");
						}
					} else {	
						for (int i=3; i<path.length; i++) {
							pathName = pathName + File.separator + path[i].toString();
						}	
						// Partly selected paths wait until every "..." entry is known.
						unhandledPath.add (pathName);
					}	
				}
			}
		}
			for (Iterator iterator = unhandledPath.iterator(); iterator.hasNext();) {
				boolean matchingFound = false;
				String unhandledName = iterator.next().toString();
				for (Iterator iterator2 = selections.iterator(); iterator2.hasNext(); ) {
					if ((iterator2.next().toString().startsWith(unhandledName + File.separator))) {
						matchingFound = true;
						break;
					}
				}

				// A partly selected path is kept only if no other entry lies beneath it: e.g.
				// "src" is dropped when "src/a/..." exists.
				if (!matchingFound) {
					selections.add(unhandledName);
				}
			}
		
		return selections;
	}

	/**
	 * This method is used to set the root.
	 */
	public void setRoot(TriStateTreeNode root) {
		this.root = root;
	}
}
