package scm.presentation;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
* Message panel of the main display: shows the messages the server pushes over the
* reservation socket (ClientSocketManager), from other users or from the system.
* Registered as component 5.
*/
public class ScmChatComponent extends JPanel
{
	private JTextArea messages = new JTextArea(3, 40);

	public ScmChatComponent()
	{
		super(new BorderLayout());
		messages.setEditable(false);
		messages.setLineWrap(true);
		messages.setWrapStyleWord(true);
		JScrollPane scroller = new JScrollPane(messages);
		scroller.setPreferredSize(new Dimension(400, 60));
		add(scroller, BorderLayout.CENTER);
	}

	/**
	* Shows a message sent by a user.
	*
	* @param userId the sender.
	* @param message the message text.
	*/
	public void messageFromServer(String userId, String message)
	{
		append(userId + ": " + message);
	}

	/**
	* Shows a system message from the server.
	*
	* @param message the message text.
	*/
	public void messageFromServer(String message)
	{
		append("SolroTor: " + message);
	}

	private void append(final String line)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (messages.getDocument().getLength() > 0)
					messages.append("\n");
				messages.append(line);
				messages.setCaretPosition(messages.getDocument().getLength());
			}
		});
	}
}
