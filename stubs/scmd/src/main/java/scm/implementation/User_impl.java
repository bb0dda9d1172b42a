package scm.implementation;

/*
 * Stands in for the SCM server's user session: the User_int a login returns, which also
 * serves the life cycles (ScmMngeLifeCycle_int) and the package store (ScmPackage_int).
 */

import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

import scm.Scmd;
import scm.interfaces.Project_int;
import scm.interfaces.ScmCR_int;
import scm.interfaces.ScmMngeLifeCycle_int;
import scm.interfaces.ScmPackage_int;
import scm.interfaces.User_int;
import scm.interfaces.XMLReports_int;
import scm.transport.Chit_d;
import scm.transport.Pref_d;
import scm.utilities.LifeCycleModel;
import scm.utilities.SCMLog;

/**
 * The session of one login.
 */
public class User_impl extends UnicastRemoteObject implements User_int, ScmMngeLifeCycle_int, ScmPackage_int
{
	private ScmdData cData;
	private String cUserId;
	private Chit_d cChit;
	private String cServer;
	private boolean cLoggedOff = false;
	private ScmCR_impl cCRs = null;

	/**
	 * @param server host:port of the RMI registry, as clients name the server
	 */
	public User_impl(ScmdData data, String userId, Chit_d chit, String server) throws RemoteException
	{
		super(0, null, Scmd.SOCKETS);
		cData = data;
		cUserId = userId;
		cChit = chit;
		cServer = server;
	}

	/** The user's id, as the user's locks and records name the user */
	String getId()
	{
		return cUserId;
	}

	/** The name of the user's soft locks: user@host:port, as the tree wrapper matches them */
	String getSoftLockName()
	{
		return cUserId + "@" + cServer;
	}

	ScmdData.User getUser()
	{
		return cData.cUsers.get(cUserId);
	}

	/** @return whether this session is the user's, was opened with one of the chits and has logged off */
	public boolean issuedWith(String userId, Vector chits)
	{
		for (int i = 0; i < chits.size(); i++)
		{
			Chit_d chit = (Chit_d)chits.get(i);
			if (cLoggedOff && cUserId.equals(userId) && chit.cUserId.equals(cChit.cUserId) && chit.cDate == cChit.cDate)
				return true;
		}
		return false;
	}

	/** Fails once the user has logged off, which stops the client's heart beat */
	public String getUserId() throws RemoteException
	{
		if (cLoggedOff)
			throw new RemoteException("User " + cUserId + " has logged off");
		return cUserId;
	}

	public void logoff() throws RemoteException
	{
		cLoggedOff = true;
	}

	public void log(String message, Exception e) throws RemoteException
	{
		SCMLog.log(cUserId + ": " + message, e);
	}

	public Vector<String> getProjects() throws RemoteException
	{
		Vector<String> projects = new Vector<String>();
		for (ScmdData.Project project : cData.cProjects.values())
		{
			if (project.cMemberPerms.containsKey(cUserId))
				projects.add(project.cProject.getName());
		}
		return projects;
	}

	public Project_int getProject(String projectName, Chit_d chit) throws RemoteException
	{
		ScmdData.Project project = cData.getProject(projectName);
		if (!project.cMemberPerms.containsKey(cUserId))
			throw new RemoteException("User " + cUserId + " is not a member of project " + projectName);
		return new Project_impl(cData, project, this);
	}

	public boolean isAdministrator() throws RemoteException
	{
		return getUser().cAdmin;
	}

	public boolean isProjectEng() throws RemoteException
	{
		return getUser().cProjEng;
	}

	public String getPermissions() throws RemoteException
	{
		return getUser().cPerms;
	}

	public Pref_d getPreferences() throws RemoteException
	{
		return getUser().cPrefs;
	}

	public void setPreferences(Pref_d prefs) throws RemoteException
	{
		getUser().cPrefs = prefs;
	}

	public synchronized ScmCR_int getScmCRInterface() throws RemoteException
	{
		if (cCRs == null)
			cCRs = new ScmCR_impl(cData, this);
		return cCRs;
	}

	public ScmMngeLifeCycle_int getScmMngeLifeCycle() throws RemoteException
	{
		return this;
	}

	public ScmPackage_int getScmPackage() throws RemoteException
	{
		return this;
	}

	public XMLReports_int getXMLReportsInterface() throws RemoteException
	{
		return (XMLReports_int)getScmCRInterface();
	}

	// ----- ScmMngeLifeCycle_int ------------------------------------------------------------

	/** The phase names of the life cycle in their order, or null if there is no such life cycle */
	public Vector getLifeCyclePhases(String lifeCycleName) throws RemoteException
	{
		for (ScmdData.Project project : cData.cProjects.values())
		{
			if (project.cLifeCycle.equals(lifeCycleName))
				return phaseNames(project.cModel);
		}
		return null;
	}

	static Vector phaseNames(LifeCycleModel model)
	{
		return new Vector(model.getPhasesInOrder());
	}

	/** The project's life cycle as XML, a LifeCycle in a Project element, or null */
	public byte[] retrieveProjectXML(String projectName) throws RemoteException
	{
		ScmdData.Project project = cData.cProjects.get(projectName);
		if (project == null || project.cModel == null)
			return null;
		try
		{
			DocumentImpl doc = new DocumentImpl();
			Element element = doc.createElement("Project");
			element.setAttribute("name", projectName);
			doc.appendChild(element);
			project.cModel.writeAsXML(doc, element);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
			return out.toByteArray();
		}
		catch (Exception e)
		{
			throw new RemoteException("Failed to write the life cycle of " + projectName, e);
		}
	}

	// ----- ScmPackage_int ------------------------------------------------------------------

	public boolean doesPackageExist() throws RemoteException
	{
		return cData.cPackages != null;
	}

	public byte[] retrievePackageXML() throws RemoteException
	{
		return cData.cPackages;
	}

	public void writePackageXML(byte[] xml) throws RemoteException
	{
		cData.cPackages = xml;
	}

	public void logAction(String logText) throws RemoteException
	{
		SCMLog.log(cUserId + ": " + logText);
	}
}
