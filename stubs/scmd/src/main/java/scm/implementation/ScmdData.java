package scm.implementation;

/*
 * Stands in for the SCM server's database (ObjectStore): the server stand-in scm.Scmd
 * keeps its repository in memory, in the scm.persistent objects, starting from a data file.
 */

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import scm.persistent.ChangeRequest_p;
import scm.persistent.CurrentFile_p;
import scm.persistent.Directory_p;
import scm.persistent.File_p;
import scm.persistent.Generic_p;
import scm.persistent.Project_p;
import scm.persistent.Release_p;
import scm.persistent.VersionedFile_p;
import scm.transport.ChangeRequest_d;
import scm.transport.CRNumDef_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Pref_d;
import scm.transport.Reservation_d;
import scm.transport.SourceTree_dFactory;
import scm.utilities.Diff;
import scm.utilities.LifeCycleModel;
import scm.utilities.ProjectLifeCycleManager;
import scm.utilities.ProjectXMLReader;
import scm.utilities.SCMDateTime;
import scm.utilities.SCMFileMgmt;

/**
 * The repository of the server stand-in: users, projects with their generics, files,
 * versions and change requests. File versions are kept as VersionedFile_p; a text
 * version holds its Diff to the one before, a binary version its bytes here.
 * All changes are made while holding the lock of this object.
 */
public class ScmdData
{
	/** A user of the server as the data file defines it */
	static class User
	{
		String cPassword;
		String cPerms;
		boolean cAdmin;
		boolean cProjEng;
		Pref_d cPrefs;
	}

	/** A project with what the persistent model does not keep */
	static class Project
	{
		Project_p cProject;
		String cLifeCycle;
		LifeCycleModel cModel;
		CRNumDef_d cCRNumbers;
		/** user id to project permissions */
		Map<String, String> cMemberPerms = new LinkedHashMap<String, String>();
		/** user id to categories */
		Map<String, Vector<String>> cCategories = new HashMap<String, Vector<String>>();
		/** attribute name to values, the first one the default */
		Map<String, Vector<String>> cAttributes = new LinkedHashMap<String, Vector<String>>();
		Vector<String> cEditableAttributes = new Vector<String>();
		Vector<String> cCommonCheckout = new Vector<String>();
		/** CR number to the CR and its record */
		Map<Integer, ChangeRequest_p> cCRs = new LinkedHashMap<Integer, ChangeRequest_p>();
		Map<Integer, ChangeRequest_d> cCRRecords = new HashMap<Integer, ChangeRequest_d>();
	}

	String cCharSet;
	int cCompressionThreshold;
	int cPingDelay;
	Map<String, User> cUsers = new LinkedHashMap<String, User>();
	Map<String, Project> cProjects = new LinkedHashMap<String, Project>();
	/** the package definitions of the Swing client, as XML */
	byte[] cPackages = null;

	/** bytes of the current version of each CurrentFile_p and of each binary VersionedFile_p */
	private Map<File_p, byte[]> cContents = new HashMap<File_p, byte[]>();
	/** uploads received over the socket, by reservation id */
	private Map<Integer, byte[]> cUploads = new ConcurrentHashMap<Integer, byte[]>();
	/** contents waiting to be fetched over the socket, by reservation id */
	private Map<Integer, Download> cDownloads = new ConcurrentHashMap<Integer, Download>();

	/** The content of a file a client is to fetch over the socket */
	static class Download
	{
		byte[] cData;
		boolean cBinary;
	}

	/**
	 * Reads the starting data from the data file.
	 */
	public ScmdData(File dataFile) throws Exception
	{
		ProjectLifeCycleManager lifeCycles = new ProjectLifeCycleManager();
		new ProjectXMLReader(lifeCycles).parseFile(dataFile.getPath());

		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement();
		cCharSet = root.getAttribute("charset");
		cCompressionThreshold = Integer.parseInt(root.getAttribute("compressionThreshold"));
		cPingDelay = Integer.parseInt(root.getAttribute("pingDelay"));
		NodeList users = root.getElementsByTagName("user");
		for (int i = 0; i < users.getLength(); i++)
		{
			Element e = (Element)users.item(i);
			User user = new User();
			user.cPassword = e.getAttribute("password");
			user.cPerms = e.getAttribute("perms");
			user.cAdmin = "true".equals(e.getAttribute("administrator"));
			user.cProjEng = "true".equals(e.getAttribute("projectEngineer"));
			user.cPrefs = new Pref_d("Metal", "12", "Monospaced", "", "", null, false, false, false, "", "",
									 "localhost", "1102", false, "text", null, 0, 0, 800, 600, 200, 0, 0, 0,
									 "", e.getAttribute("unlockOption"), 4, false, null, null);
			cUsers.put(e.getAttribute("id"), user);
		}
		NodeList projects = root.getElementsByTagName("project");
		for (int i = 0; i < projects.getLength(); i++)
		{
			Element e = (Element)projects.item(i);
			Project project = new Project();
			project.cProject = new Project_p(e.getAttribute("name"));
			project.cLifeCycle = e.getAttribute("lifeCycle");
			project.cModel = lifeCycles.getLifeCycleForProject(project.cProject.getName());
			project.cCRNumbers = new CRNumDef_d(e.getAttribute("crPrefix"), e.getAttribute("crFormat"), 0);
			NodeList list = e.getElementsByTagName("generic");
			for (int j = 0; j < list.getLength(); j++)
			{
				Element g = (Element)list.item(j);
				new Generic_p(project.cProject, g.getAttribute("id"), g.getAttribute("desc"),
							  getGeneric(project, g.getAttribute("predecessor")), null, now());
				if ("true".equals(g.getAttribute("checkoutCommon")))
					project.cCommonCheckout.add(g.getAttribute("id"));
			}
			list = e.getElementsByTagName("member");
			for (int j = 0; j < list.getLength(); j++)
			{
				Element m = (Element)list.item(j);
				project.cMemberPerms.put(m.getAttribute("user"), m.getAttribute("perms"));
				project.cCategories.put(m.getAttribute("user"), split(m.getAttribute("categories")));
			}
			list = e.getElementsByTagName("attribute");
			for (int j = 0; j < list.getLength(); j++)
			{
				Element a = (Element)list.item(j);
				project.cAttributes.put(a.getAttribute("id"), split(a.getAttribute("values")));
				if ("true".equals(a.getAttribute("editable")))
					project.cEditableAttributes.add(a.getAttribute("id"));
			}
			cProjects.put(project.cProject.getName(), project);
		}
		NodeList packages = root.getElementsByTagName("Packages");
		if (packages.getLength() > 0)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(packages.item(0)), new StreamResult(out));
			cPackages = out.toByteArray();
		}
	}

	/** @return whether there is such a user with that password */
	public boolean checkPassword(String userId, String password)
	{
		User user = cUsers.get(userId);
		return user != null && user.cPassword.equals(password);
	}

	public String getCharSet()
	{
		return cCharSet;
	}

	public int getCompressionThreshold()
	{
		return cCompressionThreshold;
	}

	private static Vector<String> split(String values)
	{
		Vector<String> v = new Vector<String>();
		for (String s : values.split(",", -1))
			v.add(s.trim());
		return v;
	}

	/** The time now, as SCMDateTime.yyyyMMdd_HHmmss */
	static String now()
	{
		synchronized (SCMDateTime.yyyyMMdd_HHmmss)
		{
			return SCMDateTime.yyyyMMdd_HHmmss.format(new java.util.Date());
		}
	}

	Project getProject(String name) throws RemoteException
	{
		Project project = cProjects.get(name);
		if (project == null)
			throw new RemoteException("Project " + name + " does not exist");
		return project;
	}

	/** @return the generic, or null if the project has none of that name */
	static Generic_p getGeneric(Project project, String name)
	{
		Vector generics = new Vector();
		project.cProject.getGenerics(generics);
		for (int i = 0; i < generics.size(); i++)
		{
			if (((Generic_p)generics.get(i)).getName().equals(name))
				return (Generic_p)generics.get(i);
		}
		return null;
	}

	/** @return the release of that name of the generic, or null */
	static Release_p getRelease(Generic_p generic, String name)
	{
		Vector releases = new Vector();
		generic.getReleases(releases);
		for (int i = 0; i < releases.size(); i++)
		{
			if (((Release_p)releases.get(i)).getName().equals(name))
				return (Release_p)releases.get(i);
		}
		return null;
	}

	/**
	 * Makes a release of the generic, as the server's administrator does: the newest
	 * version of each of its files that is not deleted.
	 * @return what to tell the administrator
	 */
	public synchronized String makeRelease(String projectName, String genericName, String name) throws RemoteException
	{
		Project project = getProject(projectName);
		Generic_p generic = getGeneric(project, genericName);
		if (generic == null)
			throw new RemoteException("Generic " + genericName + " does not exist in project " + projectName);
		if (getRelease(generic, name) != null)
			throw new RemoteException("Release " + name + " already exists in " + projectName + "->" + genericName);
		Release_p release = new Release_p(name);
		Vector files = allFiles(project, generic);
		int count = 0;
		for (int i = 0; i < files.size(); i++)
		{
			CurrentFile_p file = (CurrentFile_p)files.get(i);
			if (!file.isDeleted())
			{
				release.addFile(file, (VersionedFile_p)file.getVersions().lastElement());
				count++;
			}
		}
		generic.addRelease(release);
		return "Release " + name + " of " + projectName + "->" + genericName + " made of " + count + " files";
	}

	/** @return the file of that name in the directory of the generic, or null */
	static CurrentFile_p findFile(Generic_p generic, Vector dirs, String name)
	{
		Directory_p dir = generic.getOrCreateDirFromPath(dirs, false);
		if (dir == null)
			return null;
		Vector files = new Vector();
		dir.getAllFiles(files);
		for (int i = 0; i < files.size(); i++)
		{
			if (((CurrentFile_p)files.get(i)).getName().equals(name))
				return (CurrentFile_p)files.get(i);
		}
		return null;
	}

	/** Adds every file under the directories (Directory_p) to files, once */
	static void collectFiles(Vector dirs, Vector files)
	{
		for (int i = 0; i < dirs.size(); i++)
		{
			Vector here = new Vector();
			((Directory_p)dirs.get(i)).getFiles(here);
			for (int j = 0; j < here.size(); j++)
			{
				if (!files.contains(here.get(j)))
					files.add(here.get(j));
			}
			Vector subDirs = new Vector();
			((Directory_p)dirs.get(i)).getSubDirs(subDirs);
			collectFiles(subDirs, files);
		}
	}

	/** Every file (CurrentFile_p) of the project, or of one generic if generic is not null */
	static Vector allFiles(Project project, Generic_p generic)
	{
		Vector generics = new Vector();
		if (generic != null)
			generics.add(generic);
		else
			project.cProject.getGenerics(generics);
		Vector files = new Vector();
		for (int i = 0; i < generics.size(); i++)
		{
			Vector dirs = new Vector();
			((Generic_p)generics.get(i)).getDirectories(dirs);
			collectFiles(dirs, files);
		}
		return files;
	}

	/** The CR with the given id, e.g. DEMO00001 */
	static ChangeRequest_p getCR(Project project, String crId) throws RemoteException
	{
		ChangeRequest_p cr = (crId == null) ? null : project.cCRs.get(project.cCRNumbers.parseCRNum(crId));
		if (cr == null)
			throw new RemoteException("Change request " + crId + " does not exist");
		return cr;
	}

	/** The trees the clients were given no longer hold: make them afresh */
	static void changed(Project project)
	{
		SourceTree_dFactory.invalidateSourceTree(project.cProject.getName());
	}

	// ----- file contents -----------------------------------------------------------------

	/** The bytes of the current version of the file */
	byte[] getContent(CurrentFile_p file)
	{
		return cContents.get(file);
	}

	/**
	 * Makes the given bytes the next version of the file: stores the version, gives the
	 * file its number, CRC, creator and CR. The first version is 1.0.
	 */
	synchronized void newVersion(CurrentFile_p file, byte[] data, String user, ChangeRequest_p cr) throws Exception
	{
		byte[] old = cContents.get(file);
		Vector deletes = new Vector();
		Vector inserts = new Vector();
		if (file.getFileType() == FileDescriptor_d.FILE_TYPE_TEXT)
		{
			// a text version is its difference to the one before; what is kept is what Diff rebuilds
			new Diff((old == null) ? new byte[0] : old, data, cCharSet, deletes, inserts);
			data = Diff.ed((old == null) ? new byte[0] : old, cCharSet, deletes, inserts);
		}
		String version = "1.0";
		if (file.getVersion() != null)
		{
			int dot = file.getVersion().indexOf('.');
			version = file.getVersion().substring(0, dot + 1) + (Integer.parseInt(file.getVersion().substring(dot + 1)) + 1);
		}
		file.checkIn(version, crc(data, file.getFileType()), user, now(), cr);
		VersionedFile_p stored = new VersionedFile_p(file, deletes, inserts);
		if (file.getFileType() == FileDescriptor_d.FILE_TYPE_BINARY)
			cContents.put(stored, data);
		cContents.put(file, data);
	}

	/**
	 * Splits a file off the other generics it is common to: the generic gets a file of its
	 * own, in the directory of the given path, with the same versions.
	 */
	CurrentFile_p uncommon(CurrentFile_p file, Generic_p generic, Vector dirs)
	{
		Directory_p dir = generic.getOrCreateDirFromPath(dirs, false);
		dir.removeFile(file);
		file.getGenerics().remove(generic);
		CurrentFile_p own = new CurrentFile_p(dir, file.getName(), file.getFileType(), generic);
		own.getVersions().addAll(file.getVersions());
		own.checkIn(file.getVersion(), file.getCRC(), file.getCreator(), file.getCreateTime(), file.getCreatorCR());
		cContents.put(own, cContents.get(file));
		return own;
	}

	/** The bytes of the given version of the file, rebuilt from the diffs for a text file */
	synchronized byte[] getVersionContent(CurrentFile_p file, String version) throws Exception
	{
		byte[] data = new byte[0];
		Vector versions = file.getVersions();
		for (int i = 0; i < versions.size(); i++)
		{
			VersionedFile_p v = (VersionedFile_p)versions.get(i);
			if (file.getFileType() == FileDescriptor_d.FILE_TYPE_BINARY)
			{
				data = cContents.get(v);
			}
			else
			{
				Vector deletes = new Vector();
				Vector inserts = new Vector();
				v.getDiffs(deletes, inserts);
				data = Diff.ed(data, cCharSet, deletes, inserts);
			}
			if (v.getVersion().equals(version))
				return data;
		}
		throw new RemoteException("Version " + version + " of " + file.getName() + " does not exist");
	}

	/** The CRC of the data, as SCMFileMgmt computes it for a local file */
	static long crc(byte[] data, int fileType) throws Exception
	{
		File temp = File.createTempFile("scmd", ".crc");
		try
		{
			FileOutputStream out = new FileOutputStream(temp);
			out.write(data);
			out.close();
			return SCMFileMgmt.calculateCRCValue(temp, fileType);
		}
		finally
		{
			temp.delete();
		}
	}

	// ----- the reservation socket ------------------------------------------------------------

	/** Keeps an upload that arrived over the socket until a remote call takes it */
	void uploaded(int reservationId, byte[] data)
	{
		cUploads.put(reservationId, data);
	}

	/**
	 * Takes the upload of the reservation: a binary file came gzipped if it is gzipped now.
	 */
	byte[] takeUpload(Reservation_d reservation, int fileType) throws Exception
	{
		byte[] data = (reservation == null) ? null : cUploads.remove(reservation.getRequestID());
		if (data == null)
			throw new RemoteException("No file content was received for this request");
		if (fileType == FileDescriptor_d.FILE_TYPE_BINARY && isGzip(data))
		{
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			data = out.toByteArray();
		}
		return data;
	}

	static boolean isGzip(byte[] data)
	{
		return data.length > 1 && data[0] == (byte)0x1f && data[1] == (byte)0x8b;
	}

	/** Makes a reservation by which a client fetches the data over the socket */
	Reservation_d offerDownload(byte[] data, int fileType)
	{
		Download download = new Download();
		download.cData = data;
		download.cBinary = (fileType == FileDescriptor_d.FILE_TYPE_BINARY);
		Reservation_d reservation = new Reservation_d();
		cDownloads.put(reservation.getRequestID(), download);
		return reservation;
	}

	/** @return what to send for the reservation, or null if there is none */
	Download takeDownload(int reservationId)
	{
		return cDownloads.remove(reservationId);
	}

	/** Drops whatever waits for an aborted reservation */
	void abort(int reservationId)
	{
		cDownloads.remove(reservationId);
	}
}
