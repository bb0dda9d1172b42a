package scm;

import java.awt.GridLayout;
import java.net.URL;
import java.rmi.Naming;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.common.ChitRegistry;
import scm.presentation.common.ScmDialog;
import scm.presentation.common.ScmInitialFocusSetter;
import scm.transport.Pref_d;
import scm.utilities.Args;
import scm.utilities.Heart;
import scm.utilities.SSLState;
import scm.utilities.ScmCompManager;
import scm.utilities.StringMuddle;

/**
* The SolroTor client. Runs as an applet (parameters SERVER, PORT, USER, PROJECT,
* GENERIC, USE_SSL) or as an application:
*
* <pre>
* java scm.Scm -server host -port rmiPort [-user id] [-password pw] [-project name] [-generic name] [-help url] [-ssl]
* </pre>
*
* It logs the user in to the server's scmd RMI object, registers the session in the
* ScmCompManager registry (3 = this, 8 = Scmd_int, 1 = User_int, 11 = Pref_d) and shows
* the main display; the session is logged off when the client ends. It is also the anchor
* of the client's images (scm/images/).
*/
public class Scm extends JApplet
{
	/** The default RMI registry port of the server. */
	public static final int DEFAULT_PORT = 1099;

	/**
	 * Static, shared by every instance; main clears it before anything else runs.
	 */
	private static boolean applet = true;
	private static String serverName = null;
	/**
	 * Stays 1099 unless -port or the PORT parameter gives another value.
	 */
	private static int serverPort = DEFAULT_PORT;

	private String helpRoot = null;
	private String userId = null;
	private String password = null;
	private String projectName = null;
	private String genericName = null;

	/**
	* @return the host name of the server.
	*/
	public static String getServerName()
	{
		return serverName;
	}

	/**
	* @return the RMI registry port of the server.
	*/
	public static int getServerPort()
	{
		return serverPort;
	}

	/**
	* @return true when the client runs as an applet.
	*/
	public static boolean isApplet()
	{
		return applet;
	}

	/**
	* @return the URL of the help directory, ending with a separator, or null if unknown.
	*/
	public String getHelpRoot()
	{
		return helpRoot;
	}

	/**
	* Starts the client as an application.
	*
	* @param args the command line, options in the -name value form.
	*/
	public static void main(String[] args)
	{
		applet = false;
		final Scm scm = new Scm();
		try
		{
			Args.initialize(scm, args);
			serverName = option("server", "localhost");
			// A non-numeric port throws here and ends with the usage text and exit code 2; an
			// empty value falls back to the default.
			serverPort = Integer.parseInt(option("port", String.valueOf(DEFAULT_PORT)));
			scm.userId = option("user", null);
			scm.password = option("password", null);
			scm.projectName = option("project", null);
			scm.genericName = option("generic", null);
			scm.helpRoot = option("help", null);
		}
		catch (Exception ex)
		{
			System.err.println("Usage: java scm.Scm -server host -port rmiPort [-user id] [-password pw]"
				+ " [-project name] [-generic name] [-help url] [-ssl]");
			System.exit(2);
		}
		if (scm.helpRoot == null)
		{
			URL index = Scm.class.getResource("/help/index.html");
			if (index != null)
				scm.helpRoot = index.toString().substring(0, index.toString().length() - "index.html".length());
		}
		// Exit code 1 is a failed start, 2 a bad command line.
		if (!scm.connect(args))
			System.exit(1);
	}

	/**
	* Starts the client as an applet, on a thread of its own.
	*/
	public void init()
	{
		serverName = getParameter("SERVER");
		// Without SERVER the applet talks to the host it was loaded from.
		if (serverName == null)
			serverName = getCodeBase().getHost();
		if (getParameter("PORT") != null)
			serverPort = Integer.parseInt(getParameter("PORT"));
		// An applet never reads a password, so it always prompts.
		userId = getParameter("USER");
		projectName = getParameter("PROJECT");
		genericName = getParameter("GENERIC");
		// connect runs on its own thread so init returns at once; its result is ignored here.
		new Thread(new Runnable() {
			public void run() {
				connect(null);
			}
		}).start();
	}

	/**
	* Logs in and shows the main display.
	*
	* @param args the command line, or null for an applet.
	* @return false if the client could not start.
	*/
	boolean connect(String[] args)
	{
		String url = "rmi://" + serverName + ":" + serverPort + "/scmd";
		Scmd_int conduit;
		User_int user = null;

		try
		{
			// args is null for an applet.
			SSLState.initialize(this, args);
		}
		catch (Exception ex)
		{
			return fail("Unable to set up SSL.", ex);
		}

		try
		{
			conduit = (Scmd_int) Naming.lookup(url);
		}
		catch (Exception ex)
		{
			return fail("Unable to connect to the SolroTor server at " + serverName + ":" + serverPort
				+ " (" + url + ").\nCheck that the server is running and the host and port are right.", ex);
		}

		// With both a user id and a password given there is no prompt and only one attempt; a
		// refused login ends the start.
		boolean prompted = userId == null || password == null;
		// At most 3 attempts; cancelling the prompt ends at once.
		for (int tries = 0; user == null && tries < 3; tries++)
		{
			if (prompted && !promptLogin())
				return false;
			try
			{
				// The password is always passed through StringMuddle.muddle before it is sent.
				user = conduit.login(userId, StringMuddle.muddle(password), ChitRegistry.createChit(userId));
			}
			catch (Exception ex)
			{
				// An exception ends the start without retrying; only a refused login (null user)
				// is retried.
				return fail("Login to " + serverName + ":" + serverPort + " failed.", ex);
			}
			if (user == null)
			{
				ScmDialog.showError(null, "Connection Refused: Invalid user <" + userId + "> or password.");
				System.err.println("Connection Refused: Invalid user <" + userId + "> or password.");
				if (!prompted)
					return false;
			}
		}
		// Reached after three refusals.
		if (user == null)
			return false;

		Pref_d prefs;
		Vector projects;
		try
		{
			prefs = user.getPreferences();
			projects = user.getProjects();
		}
		catch (Exception ex)
		{
			return fail("Unable to retrieve the user's settings from the server.", ex);
		}
		if (prefs == null)
			return fail("Unable to retrieve user preferences.", null);
		if (projects == null || projects.size() == 0)
			return fail("User <" + userId + "> is not part of any project.", null);
		// A given project must be one of the user's projects; otherwise the saved current project
		// is used if the user is still in it, else the first one.
		if (projectName == null)
			projectName = prefs.cCurrentProj != null && projects.contains(prefs.cCurrentProj)
				? prefs.cCurrentProj : (String) projects.firstElement();
		else if (!projects.contains(projectName))
			return fail("User <" + userId + "> is not part of project <" + projectName + ">.\n"
				+ "Check the user id, project name and permissions. User Id and\n"
				+ "project are both case sensitive.", null);

		// Nothing is registered until every check has passed, so a failed start leaves the
		// registry untouched.
		ScmCompManager.register(ScmCompManager.keyApplet, this);
		ScmCompManager.register(ScmCompManager.keyServer, conduit);
		ScmCompManager.register(ScmCompManager.keyUser, user);
		ScmCompManager.register(ScmCompManager.keyPreferences, prefs);
		Heart.instance(user);

		final Vector projectList = projects;
		final User_int loggedIn = user;
		final Scmd_int server = conduit;
		// Logs off the user and the server session when the JVM ends; errors are ignored because
		// the server may already be gone.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try
				{
					loggedIn.logoff();
					server.logoff(userId, ChitRegistry.chits);
				}
				catch (Exception ex)
				{
					// the server is gone already
				}
			}
		});
		try
		{
			// The display is built on the event thread, and connect returns only once it exists.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					new ScmMainDisplay(loggedIn, userId, projectList, projectName, genericName);
				}
			});
		}
		catch (Exception ex)
		{
			return fail("Unable to open the main display.", ex);
		}
		return true;
	}

	/*
	* Asks for the user id and password.
	*/
	private boolean promptLogin()
	{
		// The user id defaults to the OS user name, and focus goes to the password when the id is
		// already known.
		JTextField userField = new JTextField(userId == null ? System.getProperty("user.name") : userId, 15);
		JPasswordField passwordField = new JPasswordField(15);
		JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));
		panel.add(new JLabel("User Id:"));
		panel.add(userField);
		panel.add(new JLabel("Password:"));
		panel.add(passwordField);

		JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = pane.createDialog(null, "SolroTor Login: " + serverName + ":" + serverPort);
		ScmInitialFocusSetter.setInitialFocus(dialog, userId == null ? userField : passwordField);
		dialog.setVisible(true);
		dialog.dispose();
		// Cancel or closing the dialog leaves a value other than OK_OPTION, so the login is
		// abandoned.
		if (!new Integer(JOptionPane.OK_OPTION).equals(pane.getValue()))
			return false;
		// The id is trimmed; the password is kept exactly as typed.
		userId = userField.getText().trim();
		password = new String(passwordField.getPassword());
		return true;
	}

	/*
	* Reports a failure to start, on the console and in a dialog.
	*/
	private boolean fail(String message, Exception ex)
	{
		// ex may be null when there is no exception to show.
		System.err.println(message + (ex == null ? "" : "\n" + ex));
		ScmDialog.showError(null, message, ex);
		return false;
	}

	/*
	* Value of a command line option, or the default.
	*/
	private static String option(String name, String defaultValue) throws Exception
	{
		String value = Args.getOptionArg(name);
		// An empty value counts as absent.
		return value == null || value.length() == 0 ? defaultValue : value;
	}
}
