package scm.presentation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import scm.interfaces.Project_int;
import scm.interfaces.User_int;
import scm.presentation.common.DirectorySelectPanel;
import scm.presentation.common.HighlightTree;
import scm.presentation.common.ScmDialog;
import scm.presentation.common.ScmTreePanel;
import scm.presentation.common.TriStateTreeNode;
import scm.transport.DirectoryTree_d;
import scm.transport.FileDescriptor_d;
import scm.transport.GenericTree_d;
import scm.transport.SourceTree_d;
import scm.transport.TreeFileHdr_d;
import scm.utilities.SCMFileMgmt;
import scm.utilities.ScmCompManager;

/**
* The repository tree: project, generic, its directories and files, loaded from
* Project_int.getSourceTree and filled directory by directory with fillDirectoryNode.
* The main display's tree is component 2. The same class serves two embedded modes:
* SELECT_DIR (5), the directories of a generic for DirectorySelectPanel, and
* CHECK_TREE (6), all directories of a generic with tri-state check boxes for ScmTreePanel.
* Nodes and files hidden from all of the user's categories are not shown.
*/
public class ScmTreeComponent extends JPanel
{
	/** The main display's tree of directories and files. */
	public static final int MAIN_TREE = 0;

	/** Directory selection for DirectorySelectPanel. */
	public static final int SELECT_DIR = 5;

	/** Directory check tree for ScmTreePanel. */
	public static final int CHECK_TREE = 6;

	private int mode;
	private HighlightTree tree;
	private DefaultTreeModel model;
	private DefaultMutableTreeNode root;
	/**
	 * Level 1 of the tree. Root is level 0, and every directory or file lies at level 2 or below;
	 * pathOf, getCurrentDirectory and isGeneric depend on this.
	 */
	private DefaultMutableTreeNode genericNode = null;
	private Project_int project = null;
	private String projectName = null;
	private String generic = null;
	/**
	 * Empty means nothing is hidden (administrator, or no user registered).
	 */
	private Vector categories = new Vector();

	/**
	* Allocates the main display's tree, empty until loadTree.
	*/
	public ScmTreeComponent()
	{
		this(MAIN_TREE, null, null);
	}

	/**
	* Allocates a tree of the current project (the project bar's).
	*
	* @param mode SELECT_DIR or CHECK_TREE (MAIN_TREE: empty tree).
	* @param rootLabel SELECT_DIR: the server host (shown as the root); CHECK_TREE: the label of the root.
	* @param genericName the generic whose directories are shown; null for the project bar's generic.
	*/
	public ScmTreeComponent(int mode, String rootLabel, String genericName)
	{
		super(new BorderLayout());
		this.mode = mode;
		root = newNode(rootLabel == null ? " " : rootLabel, true);
		// asksAllowsChildren: a directory node shows as expandable before its contents are loaded.
		// Expanding it is what calls fill.
		model = new DefaultTreeModel(root, true);
		tree = new HighlightTree(model);
		// The cast gives both branches of the conditional one type.
		tree.setCellRenderer(mode == CHECK_TREE ? (DefaultTreeCellRenderer) new CheckRenderer() : new NodeRenderer());
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e) {
				// Loads the contents before the node opens, so that they are shown on first
				// expansion.
				fill((DefaultMutableTreeNode) e.getPath().getLastPathComponent());
			}
			public void treeWillCollapse(TreeExpansionEvent e) {
			}
		});
		add(new JScrollPane(tree), BorderLayout.CENTER);

		ScmMainProjBar bar = (ScmMainProjBar) ScmCompManager.locate(ScmCompManager.keyProjectBar);
		// The embedded modes load right away from the project bar's current project. The main tree
		// stays empty until loadTree.
		if (mode != MAIN_TREE && bar != null && bar.getCurrentProjectInt() != null)
		{
			try
			{
				load(bar.getCurrentProjectInt(), bar.getCurrentProject(),
					genericName == null ? bar.getLastGeneric() : genericName);
			}
			catch (Exception ex)
			{
				ScmDialog.showError(this, "Failed to load the directories of " + genericName + ".", ex);
			}
		}
	}

	/**
	* Shows the tree of a generic.
	*
	* @param project the project.
	* @param projectName the project's name, the root of the tree.
	* @param generic the generic.
	*/
	public void loadTree(Project_int project, String projectName, String generic) throws Exception
	{
		load(project, projectName, generic);
		// Unlike load, also compares the files with the local root.
		examineExpandedNodes();
	}

	private void load(Project_int project, String projectName, String generic) throws Exception
	{
		this.project = project;
		this.projectName = projectName;
		this.generic = generic;
		categories = userCategories(project);

		// Only the main tree shows the project name at the root; the embedded modes keep their
		// rootLabel.
		if (mode == MAIN_TREE)
			root.setUserObject(projectName);
		root.removeAllChildren();
		genericNode = newNode(generic, true);
		root.add(genericNode);

		if (mode == CHECK_TREE)
		{
			// The check tree receives the whole directory tree at once. addDirectories adds every
			// directory with its contents and marks it filled, so fill never fetches anything in
			// this mode.
			addDirectories(genericNode, project.getDirectoryTree(generic, new Vector(), true));
		}
		else
		{
			SourceTree_d source = project.getSourceTree(generic);
			// A source tree with no generic is an error; only the first generic's directories are
			// used.
			if (source == null || source.cGenerics == null || source.cGenerics.size() == 0)
				throw new Exception("Failed to load source tree of " + projectName + "->" + generic);
			addDirectories(genericNode, ((GenericTree_d) source.cGenerics.firstElement()).cDirectories);
		}
		// The nodes were changed directly rather than through the model, so the model must
		// announce the new structure.
		model.nodeStructureChanged(root);
		tree.expandPath(new TreePath(genericNode.getPath()));
	}

	/*
	* The user's categories: a node hidden from all of them is not shown. Administrators see all.
	*/
	private static Vector userCategories(Project_int project) throws Exception
	{
		User_int user = (User_int) ScmCompManager.locate(ScmCompManager.keyUser);
		Vector result = new Vector();
		if (user == null || user.isAdministrator())
			return result;
		Vector categories = project.getCategories(user.getUserId());
		if (categories != null)
			result.addAll(categories);
		// A project engineer also counts as category "Project Engineer", added only once.
		if (user.isProjectEng() && !result.contains("Project Engineer"))
			result.add("Project Engineer");
		return result;
	}

	private boolean hidden(Vector hideList)
	{
		// A node is hidden only when its hide list covers every one of the user's categories. For
		// categories {A, B}, a hide list {A} shows the node and {A, B, C} hides it.
		if (categories.size() == 0 || hideList == null || hideList.size() == 0)
			return false;
		return hideList.containsAll(categories);
	}

	private DefaultMutableTreeNode newNode(Object userObject, boolean allowsChildren)
	{
		// In the check tree every node must be a TriStateTreeNode, since CheckRenderer and
		// useInCheckTree cast to it.
		if (mode == CHECK_TREE)
			return new TriStateTreeNode(userObject, allowsChildren, false);
		return new DefaultMutableTreeNode(userObject, allowsChildren);
	}

	/*
	* Adds directory nodes, and the contents of those already filled. A directory
	* without a name stands for the generic itself: its contents go to the parent.
	*/
	private void addDirectories(DefaultMutableTreeNode parent, Vector directories)
	{
		if (directories == null)
			return;
		for (int i = 0; i < directories.size(); i++)
		{
			DirectoryTree_d dir = (DirectoryTree_d) directories.get(i);
			// An unnamed directory gets no node and no hide check. Its contents are merged into
			// the parent, so every directory node has a named cThisDir.
			if (dir.cThisDir == null || dir.cThisDir.cName == null || dir.cThisDir.cName.length() == 0)
			{
				addContents(parent, dir);
				continue;
			}
			if (hidden(dir.cThisDir.cHideList))
				continue;
			DefaultMutableTreeNode node = newNode(new TreeUserObject(dir), true);
			parent.add(node);
			// An unfilled directory is added without children; fill loads them when the node is
			// expanded. Marking it filled stops fill from fetching it again.
			if (dir.isFilled || mode == CHECK_TREE)
			{
				addContents(node, dir);
				dir.isFilled = true;
			}
		}
	}

	private void addContents(DefaultMutableTreeNode node, DirectoryTree_d dir)
	{
		addDirectories(node, dir.cSubDirs);
		// Only the main tree shows files; the embedded modes show directories alone.
		if (mode != MAIN_TREE || dir.cFiles == null)
			return;
		for (int i = 0; i < dir.cFiles.size(); i++)
		{
			TreeFileHdr_d file = (TreeFileHdr_d) dir.cFiles.get(i);
			if (!hidden(file.cHideList))
				node.add(newNode(new TreeUserObject(file), false));
		}
	}

	/*
	* Loads the contents of a directory node from the server if they are not there yet.
	*/
	private void fill(DefaultMutableTreeNode node)
	{
		// Root and generic nodes hold plain strings and have nothing to fill.
		if (!(node.getUserObject() instanceof TreeUserObject))
			return;
		TreeUserObject item = (TreeUserObject) node.getUserObject();
		// Already loaded, so only the local states are refreshed.
		if (item.isFile() || item.directory.isFilled)
		{
			examineFiles(node);
			return;
		}
		try
		{
			// The node's directory data is replaced by the server's answer. On failure the node
			// stays unfilled, and the next expansion tries again.
			item.directory = project.fillDirectoryNode(generic, item.directory.cThisDir.cFullPath);
			item.directory.isFilled = true;
		}
		catch (Exception ex)
		{
			ScmDialog.showError(this, "Failed to load directory " + item.directory.cThisDir.cFullPath + ".", ex);
			return;
		}
		// Children are rebuilt from scratch, so the model must be told that the node's structure
		// changed.
		node.removeAllChildren();
		addContents(node, item.directory);
		model.nodeStructureChanged(node);
		examineFiles(node);
	}

	/**
	* Listens to the selection of the tree.
	*/
	public void addTreeSelectionListener(TreeSelectionListener listener)
	{
		tree.addTreeSelectionListener(listener);
	}

	/**
	* @return the number of selected nodes.
	*/
	public int getSelectionCount()
	{
		return tree.getSelectionCount();
	}

	/**
	* @return the selected node, the directory of a selected file, or null.
	*/
	public DefaultMutableTreeNode getCurrentTreeNode()
	{
		TreePath path = tree.getSelectionPath();
		return path == null ? null : directoryNode((DefaultMutableTreeNode) path.getLastPathComponent());
	}

	/**
	* @return the selected nodes (for files, their directories).
	*/
	public Vector getCurrentTreeNodes()
	{
		Vector nodes = new Vector();
		TreePath[] paths = tree.getSelectionPaths();
		for (int i = 0; paths != null && i < paths.length; i++)
		{
			DefaultMutableTreeNode node = directoryNode((DefaultMutableTreeNode) paths[i].getLastPathComponent());
			// Two files selected in one directory give a single directory node.
			if (!nodes.contains(node))
				nodes.add(node);
		}
		return nodes;
	}

	private static DefaultMutableTreeNode directoryNode(DefaultMutableTreeNode node)
	{
		// A file stands for its parent directory.
		if (node.getUserObject() instanceof TreeUserObject && ((TreeUserObject) node.getUserObject()).isFile())
			return (DefaultMutableTreeNode) node.getParent();
		return node;
	}

	/**
	* @return the path elements of the selected directory, the last its name; null if none
	* or if the root or the generic is selected.
	*/
	public Vector getCurrentDirectory()
	{
		DefaultMutableTreeNode node = getCurrentTreeNode();
		// Level below 2 means the root or the generic is selected.
		return node == null || node.getLevel() < 2 ? null : pathOf(node);
	}

	/**
	* @return the path elements of each selected directory.
	*/
	public Vector getCurrentDirectories()
	{
		Vector result = new Vector();
		Vector nodes = getCurrentTreeNodes();
		for (int i = 0; i < nodes.size(); i++)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.get(i);
			if (node.getLevel() >= 2)
				result.add(pathOf(node));
		}
		return result;
	}

	/*
	* Directory names from below the generic down to the node.
	*/
	private static Vector pathOf(DefaultMutableTreeNode node)
	{
		Vector path = new Vector();
		Object[] objects = node.getUserObjectPath();
		// Skips the root and the generic: for root/gen/src/util the result is [src, util].
		for (int i = 2; i < objects.length; i++)
			path.add(objects[i].toString());
		return path;
	}

	/**
	* @return the files shown under the selected directory, as TreeFileHdr_d.
	*/
	public Vector getCurrentFiles()
	{
		Vector files = new Vector();
		DefaultMutableTreeNode node = getCurrentTreeNode();
		if (node == null)
			return files;
		// Loads the directory first if needed, so the files are not missing merely because the
		// node was never expanded.
		fill(node);
		for (Enumeration e = node.children(); e.hasMoreElements(); )
		{
			Object item = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
			if (item instanceof TreeUserObject && ((TreeUserObject) item).isFile())
				files.add(((TreeUserObject) item).file);
		}
		return files;
	}

	/**
	* @return true if the root of the tree is selected.
	*/
	public boolean isRootSelected()
	{
		return tree.isPathSelected(new TreePath(root));
	}

	/**
	* @return true if the generic is selected.
	*/
	public boolean isGenericSelected()
	{
		return genericNode != null && tree.isPathSelected(new TreePath(genericNode.getPath()));
	}

	/**
	* @return true if the node stands for a generic.
	*/
	public static boolean isGeneric(DefaultMutableTreeNode node)
	{
		return node != null && node.getLevel() == 1;
	}

	/**
	* @return the generic of the tree.
	*/
	public String getGenericNameFromPath()
	{
		return generic;
	}

	/**
	* @return the project of the tree.
	*/
	public Project_int getCurrentProject()
	{
		return project;
	}

	/**
	* @return the selected file, or null if no file is selected.
	*/
	public FileDescriptor_d getSelectedFile()
	{
		TreePath path = tree.getSelectionPath();
		if (path == null)
			return null;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		if (!(node.getUserObject() instanceof TreeUserObject) || !((TreeUserObject) node.getUserObject()).isFile())
			return null;
		// The parent of a file node is a directory, or the generic, which gives an empty path.
		return descriptor(((TreeUserObject) node.getUserObject()).file, pathOf((DefaultMutableTreeNode) node.getParent()));
	}

	/**
	* @return the descriptor of a file of this tree.
	*/
	FileDescriptor_d descriptor(TreeFileHdr_d file, Vector dirs)
	{
		return new FileDescriptor_d(file.cName, dirs, generic, projectName, file.cVersion,
			file.cBinary ? FileDescriptor_d.FILE_TYPE_BINARY : FileDescriptor_d.FILE_TYPE_TEXT);
	}

	/**
	* Compares the files of the expanded directories with their copies in the local
	* root directory and shows whether they are missing, different or writable.
	*/
	public void examineExpandedNodes()
	{
		// Deferred to the event thread, so it runs after the current event, including the tree
		// changes of a load.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Enumeration paths = tree.getExpandedDescendants(new TreePath(root));
				while (paths != null && paths.hasMoreElements())
					examineFiles((DefaultMutableTreeNode) ((TreePath) paths.nextElement()).getLastPathComponent());
				DefaultMutableTreeNode node = getCurrentTreeNode();
				if (node != null)
					examineFiles(node);
				repaintTree();
				Object table = ScmCompManager.locate(ScmCompManager.keyMainTable);
				if (table instanceof ScmMainTable)
					((ScmMainTable) table).repaint();
			}
		});
	}

	private void examineFiles(DefaultMutableTreeNode node)
	{
		ScmMainProjBar bar = (ScmMainProjBar) ScmCompManager.locate(ScmCompManager.keyProjectBar);
		// Only the main tree shows local state; the root node has no directory to compare.
		if (mode != MAIN_TREE || bar == null || node.getLevel() < 1)
			return;
		String dir = bar.getCurrentRootDir() + File.separator + SCMFileMgmt.joinDirectoryElements(pathOf(node));
		for (Enumeration e = node.children(); e.hasMoreElements(); )
		{
			Object item = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
			if (!(item instanceof TreeUserObject) || !((TreeUserObject) item).isFile())
				continue;
			TreeFileHdr_d file = ((TreeUserObject) item).file;
			File local = new File(dir, file.cName);
			// Missing unless a regular file exists. Writable is only possible for a file that is
			// present.
			file.cMissing = !local.isFile();
			file.cLocalWritable = !file.cMissing && local.canWrite();
			// Reset, so that a result from an earlier local root does not linger.
			file.cOutOfSync = false;
			// A stored CRC of 0 skips the comparison. A local copy that cannot be read counts as
			// different.
			if (!file.cMissing && file.cCRC != 0)
			{
				try
				{
					file.cOutOfSync = SCMFileMgmt.calculateCRCValue(local, file.cBinary ? FileDescriptor_d.FILE_TYPE_BINARY : FileDescriptor_d.FILE_TYPE_TEXT) != file.cCRC;
				}
				catch (Exception ex)
				{
					file.cOutOfSync = true;
				}
			}
		}
	}

	/**
	* Repaints the tree.
	*/
	public void repaintTree()
	{
		tree.repaint();
	}

	/**
	* Sets the font of the tree; null keeps the current one.
	*/
	public void setDynamicFont(Font font)
	{
		if (font != null)
			tree.setFont(font);
	}

	/**
	* Clears the selection.
	*/
	public void unsetSelected()
	{
		tree.clearSelection();
	}

	/**
	* @param path a directory path below the generic, / or \ separated.
	* @return true if the directory exists in the generic.
	*/
	public boolean isValidPath(String path)
	{
		if (genericNode == null)
			return false;
		Vector elements = SCMFileMgmt.getDirectoryElements(path);
		DefaultMutableTreeNode node = genericNode;
		// Stops at the first element with no matching directory; node then becomes null. An empty
		// path means the generic itself and is valid.
		for (int i = 0; node != null && i < elements.size(); i++)
		{
			// Each level is loaded from the server as it is walked, so unexpanded directories are
			// found too.
			fill(node);
			DefaultMutableTreeNode next = null;
			for (Enumeration e = node.children(); next == null && e.hasMoreElements(); )
			{
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
				Object item = child.getUserObject();
				if (item instanceof TreeUserObject && !((TreeUserObject) item).isFile()
					&& item.toString().equals(elements.get(i)))
					next = child;
			}
			node = next;
		}
		return node != null;
	}

	/**
	* Reports each selection to a DirectorySelectPanel: the selected directory paths,
	* "." for the generic.
	*
	* @param panel the host panel.
	* @param multiSelect true to allow several directories.
	*/
	public void useInSelectDir(final DirectorySelectPanel panel, boolean multiSelect)
	{
		tree.getSelectionModel().setSelectionMode(multiSelect
			? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION : TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				Vector paths = new Vector();
				Vector nodes = getCurrentTreeNodes();
				for (int i = 0; i < nodes.size(); i++)
				{
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.get(i);
					// The generic is reported as "."; a selected root is left out.
					if (isGeneric(node))
						paths.add(".");
					else if (node.getLevel() >= 2)
						paths.add(SCMFileMgmt.joinDirectoryElements(pathOf(node)));
				}
				panel.setPaths(paths);
			}
		});
	}

	/**
	* Hands the root to a ScmTreePanel and lets a click on a node cycle its state:
	* clear, selected with its subtree, selected alone (partial).
	*
	* @param panel the host panel.
	*/
	public void useInCheckTree(ScmTreePanel panel)
	{
		panel.setRoot((TriStateTreeNode) root);
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				// Clicks on the root, or outside any node, are ignored.
				if (path == null || path.getPathCount() < 2)
					return;
				TriStateTreeNode node = (TriStateTreeNode) path.getLastPathComponent();
				// Cycles through the states: clear becomes selected with its subtree, selected
				// becomes partial, and partial becomes clear.
				if (!node.getSelected())
					node.setState(TriStateTreeNode.STATE_SELECTED);
				else if (node.getState() == TriStateTreeNode.STATE_SELECTED)
					node.setState(TriStateTreeNode.STATE_PARTIAL);
				else
					node.setState(TriStateTreeNode.STATE_CLEAR);
				// The selected flag is false only in the clear state. Ancestors are refreshed
				// after each change.
				node.setSelected(node.getState() != TriStateTreeNode.STATE_CLEAR);
				node.refreshAncestors(node);
				tree.repaint();
			}
		});
	}

	/**
	* User object of the directory and file nodes; its string is the node's name,
	* a path element.
	*/
	public static class TreeUserObject
	{
		private DirectoryTree_d directory = null;
		private TreeFileHdr_d file = null;

		public TreeUserObject(DirectoryTree_d directory)
		{
			this.directory = directory;
		}

		public TreeUserObject(TreeFileHdr_d file)
		{
			this.file = file;
		}

		/** @return the directory, null for a file. */
		public DirectoryTree_d getDirectory()
		{
			return directory;
		}

		/** @return the file header, null for a directory. */
		public TreeFileHdr_d getFile()
		{
			return file;
		}

		/** @return true for a file. */
		public boolean isFile()
		{
			return file != null;
		}

		public String toString()
		{
			// A directory node always has a named cThisDir, since addDirectories creates no node
			// for an unnamed one.
			return file != null ? file.cName : directory.cThisDir.cName;
		}
	}

	/*
	* Shows files with their version, who has them out for edit, and their local state:
	* grey when missing from the local root, red when different, blue when writable.
	*/
	private static class NodeRenderer extends DefaultTreeCellRenderer
	{
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			Object item = ((DefaultMutableTreeNode) value).getUserObject();
			if (item instanceof TreeUserObject && ((TreeUserObject) item).isFile())
			{
				TreeFileHdr_d file = ((TreeUserObject) item).file;
				String text = file.cName + "  " + file.cVersion;
				if (file.cOutForEdit)
					text += "  [" + file.cEditor + "]";
				setText(text);
				// Selected cells keep the selection colours.
				if (!sel)
					setForeground(file.cMissing ? Color.gray : file.cOutOfSync ? Color.red
						: file.cLocalWritable ? Color.blue : getTextNonSelectionColor());
			}
			return this;
		}
	}

	/*
	* Check box per node: ticked when selected with its subtree, ticked and grey
	* when selected alone.
	*/
	private static class CheckRenderer extends DefaultTreeCellRenderer
	{
		/**
		 * One check box is reused to paint every cell.
		 */
		private JCheckBox box = new JCheckBox();

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			TriStateTreeNode node = (TriStateTreeNode) value;
			// The root is drawn without a check box.
			if (node.getLevel() == 0)
				return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			box.setText(String.valueOf(node.getUserObject()));
			box.setSelected(node.getSelected());
			box.setForeground(node.getSelected() && node.getState() == TriStateTreeNode.STATE_PARTIAL
				? Color.gray : tree.getForeground());
			box.setBackground(tree.getBackground());
			box.setFont(tree.getFont());
			return box;
		}
	}
}
