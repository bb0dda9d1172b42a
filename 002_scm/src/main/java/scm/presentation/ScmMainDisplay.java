package scm.presentation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import scm.Scm;
import scm.interfaces.User_int;
import scm.presentation.common.ActionDispatcher;
import scm.presentation.common.ActionHandler;
import scm.presentation.common.CrExtractDialog;
import scm.presentation.common.EditorChooser;
import scm.presentation.common.ExtractDialog;
import scm.presentation.common.FileVersionChooser;
import scm.presentation.common.MainMenuBar;
import scm.presentation.common.PackageExtractFrame;
import scm.presentation.common.ReleaseExtractDialog;
import scm.presentation.common.ScmBaseFrame;
import scm.presentation.common.ScmDialog;
import scm.presentation.common.WrapTextDialog;
import scm.transport.EditCommand_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Pref_d;
import scm.utilities.SCMFileMgmt;
import scm.utilities.ScmCompManager;

/**
* The main window of the SolroTor client, registered as component 9: project bar,
* server tree, file table, server messages and status line, and the menus that open
* the client's dialogs.
*/
public class ScmMainDisplay extends ScmBaseFrame
{
	static final int windowWidth = 900;
	static final int windowHeight = 650;

	private User_int user;
	private String userId;
	private JLabel statusLine = new JLabel(" ");
	private ScmChatComponent chat = new ScmChatComponent();
	private ScmTreeComponent tree;
	private ScmMainTable table;
	private ScmMainProjBar projBar;

	/**
	* Builds and shows the main display of a logged-in user.
	*
	* @param user the logged-in user.
	* @param userId the user's id.
	* @param projects the names of the user's projects.
	* @param project the project to show first.
	* @param generic the generic to show first, or null for the project's first.
	*/
	public ScmMainDisplay(User_int user, String userId, Vector projects, String project, String generic)
	{
		super("SolroTor - " + userId + "@" + Scm.getServerName() + ":" + Scm.getServerPort(),
			true, ScmCompManager.keyMainDisplay, windowWidth, windowHeight);
		this.user = user;
		this.userId = userId;

		MainMenuBar mm = getMainMenuBar();
		mm.getQuitItem().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				closeWindow();
			}
		});
		addActionItem(mm, 0, "Extract Folders...", new ActionHandler() {
			public void ScmActionPerformed(ActionEvent event) {
				ExtractDialog.launch();
			}
		});
		addActionItem(mm, 1, "Extract Release...", new ActionHandler() {
			public void ScmActionPerformed(ActionEvent event) {
				ReleaseExtractDialog.showDialog();
			}
		});
		addActionItem(mm, 2, "Extract CR Files...", new ActionHandler() {
			public void ScmActionPerformed(ActionEvent event) {
				CrExtractDialog.open();
			}
		});
		addActionItem(mm, 3, "Extract Package...", new ActionHandler() {
			public void ScmActionPerformed(ActionEvent event) {
				PackageExtractFrame.launch();
			}
		});
		addActionItem(mm, 4, "Extract File Version...", new ActionHandler() {
			public void ScmActionPerformed(ActionEvent event) {
				FileVersionChooser.showVersionDialog();
			}
		});
		addActionItem(mm, 5, "Open With...", new ActionHandler() {
			public void ScmActionPerformed(ActionEvent event) {
				openWith();
			}
		});
		mm.insertActionItem(null, 6);
		mm.rebuildHelpMenu("index.html");

		tree = new ScmTreeComponent();
		table = new ScmMainTable();
		ScmActiveCrList crList = new ScmActiveCrList();
		projBar = new ScmMainProjBar(user, userId, projects, crList);
		ScmCompManager.register(ScmCompManager.keyTree, tree);
		ScmCompManager.register(ScmCompManager.keyMainTable, table);
		ScmCompManager.register(ScmCompManager.keyActiveCRList, crList);
		ScmCompManager.register(ScmCompManager.keyProjectBar, projBar);
		ScmCompManager.register(ScmCompManager.keyChat, chat);

		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				table.showFiles(tree.getCurrentDirectory(), tree.getCurrentFiles());
			}
		});

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tree, table.getScrollPane());
		split.setDividerLocation(300);
		JPanel south = new JPanel(new BorderLayout());
		south.add(chat, BorderLayout.CENTER);
		statusLine.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		south.add(statusLine, BorderLayout.SOUTH);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(projBar, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);

		setVisible(true);
		projBar.selectProject(project, generic);
	}

	/*
	* Adds an item to the Action menu whose action runs on a thread of its own.
	*/
	private static void addActionItem(MainMenuBar mm, int position, String label, ActionHandler handler)
	{
		JMenuItem item = new JMenuItem(label);
		item.addActionListener(new ActionDispatcher(handler));
		mm.insertActionItem(item, position);
	}

	/*
	* Opens the local copy of the selected file with the editor the user chooses.
	*/
	private void openWith()
	{
		// A file selected in the tree takes precedence over one selected in the table.
		FileDescriptor_d fd = tree.getSelectedFile();
		if (fd == null)
			fd = table.getSelectedItemFileDescriptor();
		if (fd == null)
		{
			ScmDialog.showError(this, "Please select a file to open.", null);
			return;
		}
		EditorChooser chooser = new EditorChooser(this, fd);
		Object button = chooser.chooseEditor(true);
		String editor = chooser.getSelectedEditor();
		// Cancelling, or closing the chooser without picking an editor, returns without any
		// message.
		if (!chooser.isOpenButton(button) || editor == null)
			return;

		// The file is opened only from the local root directory and is never fetched from the
		// server here, so it must already have been extracted.
		File local = new File(projBar.getCurrentRootDir() + File.separator
			+ SCMFileMgmt.joinDirectoryElements(fd.cDirs), fd.cFile);
		if (!local.isFile())
		{
			ScmDialog.showError(this, "File " + local + " is not in the local root directory; extract it first.", null);
			return;
		}
		try
		{
			if (editor.equals(EditorChooser.DEFAULT_EDITOR_NAME))
			{
				new WrapTextDialog(fd.cFile, this, 600, 450).showWithText(new String(SCMFileMgmt.readFile(local.getPath())));
				return;
			}
			Pref_d prefs = (Pref_d) ScmCompManager.locate(ScmCompManager.keyPreferences);
			// This marks only the chosen editor's command line as the open-with one and clears the
			// flag on all the others. The flags stay set on the shared preferences object held by
			// ScmCompManager.
			for (int i = 0; i < prefs.cEditorCmdLines.size(); i++)
			{
				EditCommand_d command = (EditCommand_d) prefs.cEditorCmdLines.get(i);
				command.setOpenWithFlag(command.getName().equals(editor));
			}
			String commandLine = prefs.findBestCmdLine(local.getPath(), true);
			// Append %f when the command line lacks it, so the file path is always passed. For
			// example, "vi" becomes "vi %f".
			if (commandLine.indexOf("%f") == -1)
				commandLine += " %f";
			Vector words = new Vector();
			// The command line is split on whitespace. A token that is exactly %f becomes the path
			// as a single argument, even if the path holds spaces. A %f inside a token is replaced
			// in place, so "--file=%f" becomes "--file=/work/a.txt".
			for (StringTokenizer st = new StringTokenizer(commandLine); st.hasMoreTokens(); )
			{
				String word = st.nextToken();
				words.add(word.equals("%f") ? local.getPath() : word.replace("%f", local.getPath()));
			}
			// The array form of exec starts the editor directly, with no shell, and does not wait
			// for it to exit.
			Runtime.getRuntime().exec((String[]) words.toArray(new String[words.size()]));
			showStatus("Opened " + local + " with " + editor);
		}
		catch (Exception ex)
		{
			ScmDialog.showError(this, "Failed to open " + local + " with " + editor + ".", ex);
		}
	}

	/**
	* @return the id of the logged-in user.
	*/
	public String getUserId() throws Exception
	{
		// This asks the server, so it can throw RemoteException, unlike the userId field kept by
		// the constructor.
		return user.getUserId();
	}

	/**
	* Shows a message in the status line.
	*/
	public void showStatus(final String message)
	{
		// Posted to the event thread, so this may be called from any thread, including the threads
		// that run the Action menu items.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				statusLine.setText(message);
			}
		});
	}

	/**
	* Clears the status line.
	*/
	public void clearStatus()
	{
		// A single space rather than an empty string keeps the label's text height, so the status
		// line does not collapse.
		showStatus(" ");
	}

	/**
	* Clears the status line.
	*/
	public void resetStatus()
	{
		clearStatus();
	}

	/**
	* Shows a message in the status line.
	*/
	public void showStatusMessage(String message)
	{
		showStatus(message);
	}

	/**
	* Clears the status line.
	*/
	public void clearStatusMessage()
	{
		clearStatus();
	}

	/**
	* Shows a message in the status line and over the window, which takes no input until
	* clearBusyMessage.
	*/
	public void showBusyMessage(String message)
	{
		showStatus(message);
		showWaitMessage(message);
	}

	/**
	* Clears the busy message.
	*/
	public void clearBusyMessage()
	{
		hideWaitMessage();
		clearStatus();
	}
}
