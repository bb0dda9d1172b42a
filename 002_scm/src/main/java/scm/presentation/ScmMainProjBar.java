package scm.presentation;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import scm.interfaces.Project_int;
import scm.interfaces.User_int;
import scm.presentation.common.ChitRegistry;
import scm.presentation.common.ScmDialog;
import scm.utilities.ParsePerms;
import scm.utilities.ScmCompManager;
import scm.utilities.ScmLRDManager;

/**
* The bar under the main menu which selects the current project, generic, local root
* directory (kept per project and generic by ScmLRDManager) and active change request.
* Registered as component 4.
*/
public class ScmMainProjBar extends JPanel
{
	private User_int user;
	private String userId;
	private Project_int project = null;
	private String projectName = null;
	private String generic = null;
	private JComboBox projectBox;
	private JComboBox genericBox = new JComboBox();
	private JComboBox rootBox = new JComboBox();
	private JButton browseButton = new JButton("...");
	private ScmActiveCrList crList;
	/**
	 * Set while this bar refills or reselects its own boxes, so that the action events this fires
	 * do not re-enter selectProject, selectGeneric or setRootDir.
	 */
	private boolean loading = false;

	/**
	* @param user the logged-in user.
	* @param userId the user's id.
	* @param projects the names of the user's projects.
	* @param crList the active CR list shown in the bar.
	*/
	public ScmMainProjBar(User_int user, String userId, Vector projects, ScmActiveCrList crList)
	{
		super(new FlowLayout(FlowLayout.LEFT, 5, 2));
		this.user = user;
		this.userId = userId;
		this.crList = crList;
		setBorder(BorderFactory.createEtchedBorder());

		projectBox = new JComboBox(projects);
		rootBox.setEditable(true);
		rootBox.setPrototypeDisplayValue("/home/user/projects/workspace/root");
		browseButton.setToolTipText("Choose the local root directory");

		add(new JLabel("Project:"));
		add(projectBox);
		add(new JLabel("Generic:"));
		add(genericBox);
		add(new JLabel("Local Root:"));
		add(rootBox);
		add(browseButton);
		add(new JLabel("Active CR:"));
		add(crList);

		projectBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!loading)
					selectProject((String) projectBox.getSelectedItem(), null);
			}
		});
		genericBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!loading)
					selectGeneric();
			}
		});
		rootBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An edit confirmed in the editable box fires both "comboBoxEdited" and
				// "comboBoxChanged"; reacting to only the latter saves each choice once.
				if (!loading && e.getActionCommand().equals("comboBoxChanged"))
					setRootDir((String) rootBox.getSelectedItem());
			}
		});
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Starts at the selected local root, or at the user's home directory when none is
				// selected.
				JFileChooser chooser = new JFileChooser(getCurrentRootDir());
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setDialogTitle("Local Root Directory");
				if (chooser.showDialog(ScmMainProjBar.this, "Select") == JFileChooser.APPROVE_OPTION)
					setRootDir(chooser.getSelectedFile().getAbsolutePath());
			}
		});
	}

	/**
	* Makes a project current, with one of its generics.
	*
	* @param name the project.
	* @param genericName the generic, or null for the project's first.
	*/
	public void selectProject(String name, String genericName)
	{
		Vector generics;
		Project_int newProject;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			// The previous project stays current if loading fails here, because the fields are
			// replaced only after the generics are read.
			newProject = user.getProject(name, ChitRegistry.createChit(userId));
			generics = newProject.getGenerics();
		}
		catch (Exception ex)
		{
			ScmDialog.showError(this, "Failed to open project " + name + ".", ex);
			return;
		}
		finally
		{
			// Restored in finally so that a failed load does not leave the wait cursor showing.
			setCursor(Cursor.getDefaultCursor());
		}
		if (generics == null || generics.size() == 0)
		{
			ScmDialog.showError(this, "Project " + name + " has no generic you may view.", null);
			return;
		}
		// A requested generic the user cannot see is reported, and the project's first generic is
		// shown instead.
		if (genericName != null && !generics.contains(genericName))
		{
			ScmDialog.showError(this, "User does not have permissions to view generic " + genericName, null);
			genericName = null;
		}
		project = newProject;
		projectName = name;
		// Filling genericBox fires selection events for intermediate items; they are suppressed,
		// and selectGeneric runs once after the box is final.
		loading = true;
		projectBox.setSelectedItem(name);
		genericBox.removeAllItems();
		for (int i = 0; i < generics.size(); i++)
			genericBox.addItem(generics.get(i));
		genericBox.setSelectedItem(genericName == null ? generics.firstElement() : genericName);
		loading = false;
		selectGeneric();
	}

	/*
	* Shows the tree, local roots and active CRs of the selected generic.
	*/
	private void selectGeneric()
	{
		generic = (String) genericBox.getSelectedItem();
		if (generic == null)
			return;
		Vector roots = ScmLRDManager.getInstance().getLRDData(projectName, generic, false);
		loading = true;
		rootBox.removeAllItems();
		for (int i = 0; i < roots.size(); i++)
			rootBox.addItem(roots.get(i));
		loading = false;

		// The table still holds files of the previous generic, so it is emptied.
		ScmMainTable table = (ScmMainTable) ScmCompManager.locate(ScmCompManager.keyMainTable);
		if (table != null)
			table.showFiles(null, null);
		ScmTreeComponent tree = (ScmTreeComponent) ScmCompManager.locate(ScmCompManager.keyTree);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			tree.loadTree(project, projectName, generic);
		}
		catch (Exception ex)
		{
			ScmDialog.showError(this, "Failed to load the source tree of " + projectName + "->" + generic + ".", ex);
		}
		finally
		{
			setCursor(Cursor.getDefaultCursor());
		}
		// Active CRs are loaded even when the tree failed to load.
		crList.loadCrs(projectName, generic);
	}

	/*
	* Makes a directory the local root of the current project and generic, and remembers it.
	*/
	private void setRootDir(String dir)
	{
		// Blank input, or no generic selected yet, does nothing.
		if (dir == null || dir.trim().length() == 0 || generic == null)
			return;
		dir = dir.trim();
		// Only an existing directory is remembered.
		if (!new File(dir).isDirectory())
		{
			ScmDialog.showError(this, "Local root directory " + dir + " does not exist.", null);
			return;
		}
		try
		{
			ScmLRDManager lrd = ScmLRDManager.getInstance();
			lrd.getLRDData(projectName, generic, true);
			lrd.setLRDData(projectName, generic, dir);
		}
		catch (Exception ex)
		{
			ScmDialog.showError(this, "Failed to save the local root directory.", ex);
		}
		// The list is reread and the choice selected even if saving failed; loading keeps
		// setSelectedItem from calling this method again.
		Vector roots = ScmLRDManager.getInstance().getLRDData(projectName, generic, true);
		loading = true;
		rootBox.removeAllItems();
		for (int i = 0; i < roots.size(); i++)
			rootBox.addItem(roots.get(i));
		rootBox.setSelectedItem(dir);
		loading = false;
		((ScmTreeComponent) ScmCompManager.locate(ScmCompManager.keyTree)).examineExpandedNodes();
	}

	/**
	* @return the current project.
	*/
	public Project_int getCurrentProjectInt()
	{
		return project;
	}

	/**
	* @return the name of the current project.
	*/
	public String getCurrentProject()
	{
		return projectName;
	}

	/**
	* @return the current generic.
	*/
	public String getLastGeneric()
	{
		return generic;
	}

	/**
	* @return the local root directory of the current project and generic.
	*/
	public String getCurrentRootDir()
	{
		Object dir = rootBox.getSelectedItem();
		return dir == null ? System.getProperty("user.home") : dir.toString().trim();
	}

	/**
	* @return the user's permissions in the current project, or null if unknown.
	*/
	public ParsePerms getProjectPerms()
	{
		try
		{
			// The user's general permissions are combined with the project's user permissions; any
			// failure, such as no project being selected yet, gives null.
			return new ParsePerms(new ParsePerms(user.getPermissions()).combine(project.getPUserPerms()));
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
