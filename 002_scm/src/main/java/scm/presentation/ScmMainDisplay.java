package scm.presentation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import scm.Scm;
import scm.interfaces.User_int;
import scm.presentation.common.MainMenuBar;
import scm.presentation.common.ScmBaseFrame;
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
			true, 9, windowWidth, windowHeight);
		this.user = user;
		this.userId = userId;

		MainMenuBar mm = getMainMenuBar();
		mm.getQuitItem().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				closeWindow();
			}
		});
		mm.rebuildHelpMenu("index.html");

		ScmCompManager.register(5, chat);

		JPanel south = new JPanel(new BorderLayout());
		south.add(chat, BorderLayout.CENTER);
		statusLine.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		south.add(statusLine, BorderLayout.SOUTH);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(south, BorderLayout.SOUTH);

		setVisible(true);
	}

	/**
	* @return the id of the logged-in user.
	*/
	public String getUserId() throws Exception
	{
		return user.getUserId();
	}

	/**
	* Shows a message in the status line.
	*/
	public void showStatus(String message)
	{
		statusLine.setText(message);
	}

	/**
	* Clears the status line.
	*/
	public void clearStatus()
	{
		statusLine.setText(" ");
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
