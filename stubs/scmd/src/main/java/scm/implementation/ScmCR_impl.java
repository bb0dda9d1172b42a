package scm.implementation;

/*
 * Stands in for the SCM server's change request service and its CR report
 * (scm.implementation.reports.XMLCRReport): CRs move through the project's life cycle.
 */

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import scm.Scmd;
import scm.interfaces.ScmCR_int;
import scm.interfaces.XMLReports_int;
import scm.persistent.ChangeRequest_p;
import scm.persistent.CurrentFile_p;
import scm.persistent.Generic_p;
import scm.persistent.Softlock_p;
import scm.persistent.VersionedFile_p;
import scm.transport.CRAssign_d;
import scm.transport.CRAttribVector_d;
import scm.transport.CRHeader_d;
import scm.transport.CRHistory_d;
import scm.transport.ChangeRequest_d;
import scm.transport.FileHdr_dFactory;
import scm.transport.ReleaseFileDescriptor_d;
import scm.transport.WorkflowArc_d;
import scm.transport.WorkflowPhase_d;
import scm.utilities.SCMDateTime;
import scm.utilities.SCMFileMgmt;
import scm.utilities.SCMLog;
import scm.utilities.XMLWriter;

/**
 * The change requests of the projects, for one user. A CR is in a phase of the project's
 * life cycle (or TBA, Completed, Killed); progressing it follows the life cycle's arcs
 * whose conditions its attributes meet, and completes it after a phase with no way on.
 */
public class ScmCR_impl extends UnicastRemoteObject implements ScmCR_int, XMLReports_int
{
	/** The one report this server knows */
	public static final String CR_REPORT = "scm.implementation.reports.XMLCRReport";

	private ScmdData cData;
	private User_impl cUser;

	public ScmCR_impl(ScmdData data, User_impl user) throws RemoteException
	{
		super(0, null, Scmd.SOCKETS);
		cData = data;
		cUser = user;
	}

	private ChangeRequest_d record(ScmdData.Project project, int crNumber) throws RemoteException
	{
		ChangeRequest_d cr = project.cCRRecords.get(crNumber);
		if (cr == null)
			throw new RemoteException("Change request " + crNumber + " does not exist in project " + project.cProject.getName());
		return cr;
	}

	// ----- attributes ------------------------------------------------------------------------

	public Vector getProjectCRAttributeNames(String project) throws RemoteException
	{
		return new Vector(cData.getProject(project).cAttributes.keySet());
	}

	public Vector getProjectCRAttributeValues(String project, String attributeName) throws RemoteException
	{
		Vector values = cData.getProject(project).cAttributes.get(attributeName);
		return (values == null) ? null : new Vector(values);
	}

	public boolean getProjectCRAttributeEditStatus(String project, String attributeName) throws RemoteException
	{
		return cData.getProject(project).cEditableAttributes.contains(attributeName);
	}

	public void updateCRAttribSet(String project, CRAttribVector_d attributes) throws RemoteException
	{
		synchronized (cData)
		{
			record(cData.getProject(project), attributes.m_CRNum).m_Attributes = attributes;
		}
	}

	// ----- create, workflow ------------------------------------------------------------------

	/** Checks that the phase is one the CR may be assigned to, and the user a project member */
	private void checkAssignment(ScmdData.Project project, CRAssign_d assign) throws RemoteException
	{
		String phase = assign.m_CurrState;
		if (project.cModel.getPhaseByName(phase) == null && !phase.equals(ChangeRequest_d.COMPLETEDSTATE_STRING)
			&& !phase.equals(ChangeRequest_d.KILLEDSTATE_STRING))
			throw new RemoteException("Phase " + phase + " is not in the life cycle " + project.cLifeCycle);
		if (!project.cMemberPerms.containsKey(assign.m_CurrUser))
			throw new RemoteException("User " + assign.m_CurrUser + " is not a member of project " + project.cProject.getName());
		if (ScmdData.getGeneric(project, assign.m_BelongsToGeneric) == null)
			throw new RemoteException("Generic " + assign.m_BelongsToGeneric + " does not exist");
	}

	/** Sets the CR's phase, user and generic and whether it is being tested */
	private void assign(ScmdData.Project project, ChangeRequest_d cr, String phase, String user, String generic)
	{
		cr.m_AssignInfo = new CRAssign_d(cr.m_CRNum, phase, user, generic);
		cr.m_Generic = generic;
		WorkflowPhase_d p = project.cModel.getPhaseByName(phase);
		project.cCRs.get(cr.m_CRNum).setInTestingState(p != null && p.getAfterLastDevPhase());
	}

	/** Adds a history entry: the state the CR was in since the last entry, and what happened */
	private void history(ChangeRequest_d cr, String user, String state, String text)
	{
		String begin = cr.m_HistoryInfo.isEmpty() ? cr.m_DateCreated
			: ((CRHistory_d)cr.m_HistoryInfo.lastElement()).m_EndDate;
		cr.m_HistoryInfo.add(new CRHistory_d(user, begin, SCMDateTime.getDateTime(), state, (text == null) ? "" : text));
	}

	/**
	 * Numbers the CR and files it; without an assignment it waits in TBA.
	 * @return the CR's id
	 */
	public String createChangeRequest(String project, ChangeRequest_d cr) throws RemoteException
	{
		synchronized (cData)
		{
			ScmdData.Project p = cData.getProject(project);
			if (cr.m_AssignInfo != null)
				checkAssignment(p, cr.m_AssignInfo);
			cr.m_CRNum = ++p.cCRNumbers.m_CurrVal;
			cr.m_StringCRNo = p.cCRNumbers.stringifyCR(cr.m_CRNum);
			cr.m_DateCreated = SCMDateTime.getDateTime();
			cr.m_HistoryInfo = new Vector();
			cr.m_Attributes.m_CRNum = cr.m_CRNum;
			p.cCRs.put(cr.m_CRNum, new ChangeRequest_p(cr.m_StringCRNo, cr.m_Header));
			p.cCRRecords.put(cr.m_CRNum, cr);
			if (cr.m_AssignInfo == null)
				assign(p, cr, ChangeRequest_d.TBA_STATE_STRING, ChangeRequest_d.BLANK_USER, ChangeRequest_d.NO_GENERIC);
			else
				assign(p, cr, cr.m_AssignInfo.m_CurrState, cr.m_AssignInfo.m_CurrUser, cr.m_AssignInfo.m_BelongsToGeneric);
			history(cr, cUser.getId(), cr.m_CreatedState, "Created");
			return cr.m_StringCRNo;
		}
	}

	/** The arc out of the phase whose condition the attributes meet, the primary one first; or null */
	private static WorkflowArc_d nextArc(ScmdData.Project project, String phaseName, ChangeRequest_d cr)
		throws RemoteException
	{
		WorkflowPhase_d phase = project.cModel.getPhaseByName(phaseName);
		if (phase == null)
			return null;
		Vector arcs = project.cModel.getArcsForSourcePhase(phase);
		WorkflowArc_d found = null;
		for (int i = 0; i < arcs.size(); i++)
		{
			WorkflowArc_d arc = (WorkflowArc_d)arcs.get(i);
			try
			{
				if (arc.conditionalMatches(cr.m_Attributes.m_Attributes) && (found == null || arc.onPrimaryPath()))
					found = arc;
			}
			catch (Exception e)
			{
				throw new RemoteException("Condition " + arc.getConditional() + " of arc " + arc.getName() + " is wrong", e);
			}
		}
		return found;
	}

	/** The arc a new CR would take out of the phase it is created in */
	public WorkflowArc_d evaluateWorkflow(String project, ChangeRequest_d cr) throws RemoteException
	{
		return nextArc(cData.getProject(project), cr.m_CreatedState, cr);
	}

	/** This stand-in has no CR transition plug-ins; the call is logged */
	public void callPluginsCRTransitions(String project, String crIdOrState) throws RemoteException
	{
		cData.getProject(project);
		SCMLog.log(cUser.getId() + ": no CR transition plug-ins to call for " + crIdOrState);
	}

	// ----- progress, assign, notes ----------------------------------------------------------

	public boolean isAnyFileForEdit(String project, int crNumber) throws RemoteException
	{
		synchronized (cData)
		{
			ScmdData.Project p = cData.getProject(project);
			ChangeRequest_p cr = p.cCRs.get(crNumber);
			Vector files = ScmdData.allFiles(p, null);
			for (int i = 0; i < files.size(); i++)
			{
				CurrentFile_p file = (CurrentFile_p)files.get(i);
				if (file.isOutForEdit() && file.getEditCR() == cr)
					return true;
				for (int j = 0; j < file.getSoftlocks().size(); j++)
				{
					if (((Softlock_p)file.getSoftlocks().get(j)).getChangeRequest() == cr)
						return true;
				}
			}
			return false;
		}
	}

	/**
	 * Progresses the CR: it leaves its phase by the arc its attributes meet, to the arc's
	 * recipient if the arc names one; with no arc it is completed. The comment goes in the history.
	 */
	public void addCRHistory(String project, int crNumber, String userId, String comment) throws RemoteException
	{
		synchronized (cData)
		{
			ScmdData.Project p = cData.getProject(project);
			ChangeRequest_d cr = record(p, crNumber);
			String from = cr.getState();
			if (!cr.isActive() || p.cModel.getPhaseByName(from) == null)
				throw new RemoteException("Change request " + cr.m_StringCRNo + " is in state " + from + " and cannot be progressed");
			WorkflowArc_d arc = nextArc(p, from, cr);
			String user = cr.m_AssignInfo.m_CurrUser;
			if (arc != null && WorkflowArc_d.SPECIFIC_USER.equals(arc.getArcRecpType()))
				user = arc.getArcRecpId();
			history(cr, userId, from, comment);
			assign(p, cr, (arc == null) ? ChangeRequest_d.COMPLETEDSTATE_STRING : arc.getDestPhaseName(), user,
				   cr.m_AssignInfo.m_BelongsToGeneric);
		}
	}

	public void updateCRAssignInfo(String project, CRAssign_d assignInfo, String comment) throws RemoteException
	{
		synchronized (cData)
		{
			ScmdData.Project p = cData.getProject(project);
			ChangeRequest_d cr = record(p, assignInfo.m_CRNum);
			checkAssignment(p, assignInfo);
			history(cr, cUser.getId(), cr.getState(), "Assigned to " + assignInfo.m_CurrUser + " in phase "
					+ assignInfo.m_CurrState + ": " + comment);
			assign(p, cr, assignInfo.m_CurrState, assignInfo.m_CurrUser, assignInfo.m_BelongsToGeneric);
		}
	}

	public void addCRNote(String project, int crNumber, String userId, String note, boolean flag) throws RemoteException
	{
		synchronized (cData)
		{
			history(record(cData.getProject(project), crNumber), userId, ChangeRequest_d.NOTE_STATE, note);
		}
	}

	// ----- queries ---------------------------------------------------------------------------

	/** The active CRs assigned to the user */
	public Vector getUserCRs(String project, String userId) throws RemoteException
	{
		synchronized (cData)
		{
			ScmdData.Project p = cData.getProject(project);
			Vector headers = new Vector();
			for (ChangeRequest_d cr : p.cCRRecords.values())
			{
				if (!cr.isActive() || !userId.equals(cr.m_AssignInfo.m_CurrUser))
					continue;
				String last = CRHeader_d.PREV_STATE_NONE;
				for (int i = 0; i < cr.m_HistoryInfo.size(); i++)
				{
					CRHistory_d h = (CRHistory_d)cr.m_HistoryInfo.get(i);
					if (!h.m_State.equals(ChangeRequest_d.NOTE_STATE) && !h.m_State.equals(cr.getState()))
						last = h.m_State;
				}
				CRHeader_d header = new CRHeader_d(cr.m_CRNum, 0, files(p, null, cr.m_StringCRNo).size(), cr.m_StringCRNo,
												   cr.m_Header, cr.getState(), last, cr.m_Attributes.getSeverity(),
												   cr.m_AssignInfo.m_BelongsToGeneric, cr.m_AssignInfo.m_CurrUser,
												   cr.m_Creator, cr.m_CreatedState, cr.m_DateCreated);
				header.cInTestingState = p.cCRs.get(cr.m_CRNum).isInTestingState();
				headers.add(header);
			}
			return headers;
		}
	}

	public ChangeRequest_d getChangeRequest(String project, int crNumber) throws RemoteException
	{
		return cData.getProject(project).cCRRecords.get(crNumber);
	}

	/** The files (of the generic, or all) that have a version made under the CR or are out for edit under it */
	private static Vector files(ScmdData.Project project, Generic_p generic, String crId)
	{
		Vector all = ScmdData.allFiles(project, generic);
		Vector files = new Vector();
		for (int i = 0; i < all.size(); i++)
		{
			CurrentFile_p file = (CurrentFile_p)all.get(i);
			boolean attached = file.getEditCR() != null && file.getEditCR().getCRId().equals(crId);
			for (int j = 0; j < file.getVersions().size(); j++)
				attached |= ((VersionedFile_p)file.getVersions().get(j)).getCreatorCR().getCRId().equals(crId);
			if (attached)
				files.add(file);
		}
		return files;
	}

	public Vector getFileHdr_d(String project, String crId) throws RemoteException
	{
		synchronized (cData)
		{
			Vector files = files(cData.getProject(project), null, crId);
			Vector headers = new Vector();
			for (int i = 0; i < files.size(); i++)
				headers.add(FileHdr_dFactory.createFileHdr_d((CurrentFile_p)files.get(i)));
			return headers;
		}
	}

	/** For each file of the generic the CR changed, the newest version the CR made */
	public Vector getCrFileDescriptors(String project, String genericName, int crNumber) throws RemoteException
	{
		synchronized (cData)
		{
			ScmdData.Project p = cData.getProject(project);
			String crId = record(p, crNumber).m_StringCRNo;
			Vector files = files(p, ScmdData.getGeneric(p, genericName), crId);
			Vector fds = new Vector();
			for (int i = 0; i < files.size(); i++)
			{
				CurrentFile_p file = (CurrentFile_p)files.get(i);
				Vector dirs = SCMFileMgmt.getDirectoryElements(file.getDirectory().getFullPath());
				for (int j = file.getVersions().size() - 1; j >= 0; j--)
				{
					VersionedFile_p v = (VersionedFile_p)file.getVersions().get(j);
					if (v.getCreatorCR().getCRId().equals(crId))
					{
						fds.add(new ReleaseFileDescriptor_d(dirs, file.getName(), file.getVersion(), genericName,
															dirs, v.getName(), v.getVersion(), v.getCreateTime()));
						break;
					}
				}
			}
			return fds;
		}
	}

	/** CR id to number of the CRs of the generic that are active (1), inactive (0) or TBA (2) */
	private TreeMap numbers(String project, String genericName, int which) throws RemoteException
	{
		TreeMap numbers = new TreeMap();
		for (ChangeRequest_d cr : cData.getProject(project).cCRRecords.values())
		{
			boolean tba = cr.getState().equals(ChangeRequest_d.TBA_STATE_STRING);
			if (!tba && !genericName.equals(cr.m_AssignInfo.m_BelongsToGeneric))
				continue;
			if ((which == 2) ? tba : (!tba && cr.isActive() == (which == 1)))
				numbers.put(cr.m_StringCRNo, new Integer(cr.m_CRNum));
		}
		return numbers;
	}

	public TreeMap getTBACRNumbers(String project, String genericName) throws RemoteException
	{
		return numbers(project, genericName, 2);
	}

	public TreeMap getAllAvailableCRNumbers(String project, String genericName) throws RemoteException
	{
		return numbers(project, genericName, 1);
	}

	public TreeMap getInActiveCRNumbers(String project, String genericName) throws RemoteException
	{
		return numbers(project, genericName, 0);
	}

	/** The CRs that made the versions the CR's versions in the generic were made from */
	public Vector getCRPredecessors(String project, int crNumber, String genericName) throws RemoteException
	{
		synchronized (cData)
		{
			ScmdData.Project p = cData.getProject(project);
			String crId = record(p, crNumber).m_StringCRNo;
			Vector files = files(p, ScmdData.getGeneric(p, genericName), crId);
			Vector predecessors = new Vector();
			for (int i = 0; i < files.size(); i++)
			{
				Vector versions = ((CurrentFile_p)files.get(i)).getVersions();
				for (int j = 1; j < versions.size(); j++)
				{
					String by = ((VersionedFile_p)versions.get(j)).getCreatorCR().getCRId();
					String before = ((VersionedFile_p)versions.get(j - 1)).getCreatorCR().getCRId();
					if (by.equals(crId) && !before.equals(crId) && !predecessors.contains(before))
						predecessors.add(before);
				}
			}
			return predecessors;
		}
	}

	// ----- the CR report -------------------------------------------------------------------

	/**
	 * Runs a report; this server has one, the CR report (parameters: project, CR id), as
	 * HTML in the layout ScmRptHTMLConverter reads (date, title, table) or else as XML.
	 */
	public String executeReport(String reportClassName, Vector params, boolean html) throws RemoteException
	{
		if (!CR_REPORT.equals(reportClassName))
			throw new RemoteException("Report " + reportClassName + " is not installed on this server");
		synchronized (cData)
		{
			ScmdData.Project p = cData.getProject((String)params.get(0));
			ChangeRequest_d cr = record(p, p.cCRNumbers.parseCRNum((String)params.get(1)));
			StringBuffer out = new StringBuffer(html ? "<html><head><title>CR Report " : "<?xml version=\"1.0\"?>\n<crReport id=\"");
			out.append(cr.m_StringCRNo).append(html ? "</title></head><body>\n<div align=right>" + SCMDateTime.getDateTime()
					   + "</div>\n<center><b>Change request " + cr.m_StringCRNo + "</b></center>\n<table border>\n" : "\">\n");
			row(out, html, "Header", cr.m_Header);
			row(out, html, "Description", cr.m_Description);
			row(out, html, "Creator", cr.m_Creator);
			row(out, html, "Created", cr.m_DateCreated + " in " + cr.m_CreatedState);
			row(out, html, "State", cr.getState());
			row(out, html, "Assigned to", cr.m_AssignInfo.m_CurrUser);
			row(out, html, "Generic", cr.m_AssignInfo.m_BelongsToGeneric);
			for (Iterator i = new TreeMap(cr.m_Attributes.m_Attributes).entrySet().iterator(); i.hasNext();)
			{
				Map.Entry e = (Map.Entry)i.next();
				row(out, html, "Attribute " + e.getKey(), String.valueOf(e.getValue()));
			}
			for (int i = 0; i < cr.m_HistoryInfo.size(); i++)
			{
				CRHistory_d h = (CRHistory_d)cr.m_HistoryInfo.get(i);
				row(out, html, "History", h.m_EndDate + " " + h.m_User + " [" + h.m_State.trim() + "] " + h.m_AuxInfo);
			}
			Vector files = files(p, null, cr.m_StringCRNo);
			for (int i = 0; i < files.size(); i++)
			{
				CurrentFile_p file = (CurrentFile_p)files.get(i);
				row(out, html, "File", file.getDirectory().getFullPath() + "/" + file.getName() + " " + file.getVersion());
			}
			return out.append(html ? "</table>\n</body></html>\n" : "</crReport>\n").toString();
		}
	}

	private static void row(StringBuffer out, boolean html, String label, String value)
	{
		value = XMLWriter.xmlSanitize((value == null) ? "" : value);
		if (html)
			out.append("<tr><td>").append(label).append("</td><td>").append(value).append("</td></tr>\n");
		else
			out.append("<field name=\"").append(label).append("\">").append(value).append("</field>\n");
	}
}
