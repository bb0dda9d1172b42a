package scm;

/*
 * Stands in for the SCM server (scm.Scmd): binds "scmd" in an RMI registry on this machine
 * and serves the reservation socket for file content, with its data kept in memory.
 */

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import scm.exceptions.PortAllocationException;
import scm.implementation.ReservationServer;
import scm.implementation.ScmdData;
import scm.implementation.User_impl;
import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.transport.Chit_d;
import scm.transport.License_d;
import scm.transport.SoftwareVersion_d;
import scm.utilities.SCMLog;
import scm.utilities.StringMuddle;

/**
 * The server's root object. Start it with
 * <pre>java -cp ... scm.Scmd &lt;rmi port&gt; &lt;socket port&gt; &lt;data file&gt;</pre>
 * The host name clients use is java.rmi.server.hostname (default localhost); the
 * server listens on that address only. It logs to $SCM_VAR/logs (-Dscm.var=..., by
 * default the folder scmd in java.io.tmpdir). A line "release &lt;project&gt; &lt;generic&gt;
 * &lt;name&gt;" typed on its standard input makes a release.
 */
public class Scmd extends UnicastRemoteObject implements Scmd_int
{
	/** Listens on the server's own address only */
	private static class HostSocketFactory implements RMIServerSocketFactory, Serializable
	{
		public ServerSocket createServerSocket(int port) throws IOException
		{
			return new ServerSocket(port, 50, InetAddress.getByName(host));
		}

		public boolean equals(Object o)
		{
			return o instanceof HostSocketFactory;
		}

		public int hashCode()
		{
			return 1;
		}
	}

	/** The host name clients reach the server by */
	public static String host;
	/** How the remote objects are exported */
	public static final RMIServerSocketFactory SOCKETS = new HostSocketFactory();

	private ScmdData cData;
	private int cRMIPort;
	private int cSocketPort;
	/** The users logged in */
	private Vector<User_impl> cSessions = new Vector<User_impl>();

	private Scmd(ScmdData data, int rmiPort, int socketPort) throws RemoteException
	{
		super(0, null, SOCKETS);
		cData = data;
		cRMIPort = rmiPort;
		cSocketPort = socketPort;
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length != 3)
		{
			System.err.println("usage: scm.Scmd <rmi port> <socket port> <data file>");
			System.exit(2);
		}
		Scmd scmd = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), new File(args[2]));
		System.out.println("scmd ready: rmi://" + host + ":" + args[0] + "/scmd, socket port " + args[1]);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;)
		{
			if (line.trim().length() > 0)
				System.out.println(scmd.command(line));
		}
	}

	/**
	 * Does what the administrator typed on the console: "release &lt;project&gt; &lt;generic&gt;
	 * &lt;name&gt;" makes a release of the generic.
	 * @return the line to print
	 */
	public String command(String line)
	{
		String[] words = line.trim().split("\\s+");
		if (words.length != 4 || !words[0].equals("release"))
			return "usage: release <project> <generic> <name>";
		try
		{
			return cData.makeRelease(words[1], words[2], words[3]);
		}
		catch (RemoteException e)
		{
			return e.getMessage();
		}
	}

	/**
	 * Reads the data file, opens the socket, creates the registry and binds "scmd".
	 */
	public static Scmd start(int rmiPort, int socketPort, File dataFile) throws Exception
	{
		if (System.getProperty("scm.var") == null && System.getProperty("SCM_VAR") == null)
			System.setProperty("scm.var", new File(System.getProperty("java.io.tmpdir"), "scmd").getPath());
		// SCMLog writes to $SCM_VAR/logs
		new File(System.getProperty("scm.var", System.getProperty("SCM_VAR")), "logs").mkdirs();
		host = System.getProperty("java.rmi.server.hostname", "localhost");
		System.setProperty("java.rmi.server.hostname", host);
		ScmdData data = new ScmdData(dataFile);
		Thread reservationThread = new Thread(new ReservationServer(data, SOCKETS.createServerSocket(socketPort)), "scmd-reservations");
		reservationThread.setDaemon(true);
		reservationThread.start();
		Scmd scmd = new Scmd(data, rmiPort, socketPort);
		Registry registry = LocateRegistry.createRegistry(rmiPort, null, SOCKETS);
		registry.rebind("scmd", scmd);
		SCMLog.log("scmd started on " + host + ", RMI port " + rmiPort + ", socket port " + socketPort);
		return scmd;
	}

	/**
	 * @return the user's session, or null if there is no such user or the password is wrong
	 */
	public User_int login(String userId, String password, Chit_d chit) throws RemoteException
	{
		if (!cData.checkPassword(userId, StringMuddle.muddle(password)))
		{
			SCMLog.log("Login refused for " + userId);
			return null;
		}
		User_impl session = new User_impl(cData, userId, chit, host + ":" + cRMIPort);
		cSessions.add(session);
		return session;
	}

	/**
	 * Forgets the sessions of the user that were opened with one of the chits and have
	 * logged off; the others keep working. (A client logs its own session off first, then
	 * hands in every chit it has made.)
	 */
	public void logoff(String userId, Vector chits) throws RemoteException
	{
		synchronized (cSessions)
		{
			for (int i = cSessions.size() - 1; i >= 0; i--)
			{
				if (cSessions.get(i).issuedWith(userId, chits))
					cSessions.remove(i).logoff();
			}
		}
	}

	/** This stand-in has no SSL */
	public boolean isSSLEnabled() throws RemoteException
	{
		return false;
	}

	public int getServerPortNumber() throws PortAllocationException, RemoteException
	{
		return cSocketPort;
	}

	public int getCompressionThreshold() throws RemoteException
	{
		return cData.getCompressionThreshold();
	}

	/** Knows scm.charset, the encoding of text files */
	public String getSCMProperty(String key) throws RemoteException
	{
		return "scm.charset".equals(key) ? cData.getCharSet() : null;
	}

	/** No licence is loaded in this stand-in */
	public License_d getLicenseData() throws RemoteException
	{
		throw new RemoteException("No license is loaded on this server");
	}

	public SoftwareVersion_d getSoftwareVersion() throws RemoteException
	{
		return new SoftwareVersion_d(1.0, 1.0, "SCM server stand-in (scm.Scmd) @ " + host + ":" + cRMIPort, "", "");
	}
}
