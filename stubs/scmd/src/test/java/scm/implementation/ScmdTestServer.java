package scm.implementation;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Vector;

import scm.Scmd;
import scm.eclipse.wrappers.SolroTor_AuthManager;
import scm.eclipse.wrappers.SolroTor_CRWrapper;
import scm.eclipse.wrappers.SolroTor_FileWrapper;

/**
 * Starts the server stand-in once per test JVM on free local ports, with the shipped
 * data file, and builds what the plug-in hands the wrappers.
 */
public class ScmdTestServer
{
	static String port = null;
	static Scmd scmd = null;

	/** Starts the server if it is not running yet */
	public static synchronized void start() throws Exception
	{
		if (port != null)
			return;
		ServerSocket a = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		ServerSocket b = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int rmi = a.getLocalPort();
		int socket = b.getLocalPort();
		a.close();
		b.close();
		scmd = Scmd.start(rmi, socket, new File("scmd-data.xml"));
		port = String.valueOf(rmi);
	}

	/** The plug-in's server vector: host, RMI port, user, project, generic */
	public static Vector vector(String user, String generic)
	{
		Vector v = new Vector();
		v.add("localhost");
		v.add(port);
		v.add(user);
		v.add("Demo");
		v.add(generic);
		return v;
	}

	/** Starts the server and logs the user in to the generic */
	public static Vector login(String user, String password, String generic) throws Exception
	{
		start();
		Vector v = vector(user, generic);
		SolroTor_AuthManager.login(v, password);
		return v;
	}

	/** Writes a local file, replacing a read-only one */
	public static File write(File file, byte[] data) throws Exception
	{
		file.getParentFile().mkdirs();
		file.delete();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/** A new empty folder under target */
	public static File folder(String name) throws Exception
	{
		File dir = new File("target/work/" + name + System.nanoTime());
		dir.mkdirs();
		return dir.getCanonicalFile();
	}

	/** Creates a CR assigned to the user in the phase, as the create wizard does; returns its id */
	public static String newCR(Vector v, String header, String phase, String severity) throws Exception
	{
		HashMap attributes = new HashMap();
		attributes.put("Severity", severity);
		Vector values = new Vector();
		values.add(header);
		values.add("Open");
		values.add(phase);
		values.add("Description of " + header);
		values.add(attributes);
		SolroTor_CRWrapper.createCR(v, values);
		Vector crs = SolroTor_CRWrapper.getCRs(v);
		for (int i = 0; i < crs.size(); i++)
		{
			if (((Vector)crs.get(i)).get(2).equals(header))
				return (String)((Vector)crs.get(i)).get(1);
		}
		throw new AssertionError("CR " + header + " not listed");
	}

	/** Writes a local file in the folder and adds it to the repository path */
	public static File added(Vector v, String cr, File root, String path, String name, byte[] data) throws Exception
	{
		File file = write(new File(root, path + File.separator + name), data);
		SolroTor_FileWrapper.addSource(v, path, file.getPath(), cr, new Vector());
		return file;
	}
}
