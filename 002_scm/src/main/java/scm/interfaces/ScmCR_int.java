package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.TreeMap;
import java.util.Vector;

import scm.transport.CRAssign_d;
import scm.transport.CRAttribVector_d;
import scm.transport.ChangeRequest_d;
import scm.transport.WorkflowArc_d;

/**
 * Remote change request (CR) service, returned by
 * User_int.getScmCRInterface. The first argument of every method names the
 * project.
 */
public interface ScmCR_int extends Remote
{
	/**
	 * @param project String containing the project's name
	 * @return Vector of the names (String) of the project's CR attributes
	 */
	public Vector getProjectCRAttributeNames(String project)
	throws RemoteException;

	/**
	 * @param project String containing the project's name
	 * @param attributeName String naming the attribute
	 * @return Vector of the attribute's allowed values (String), the first
	 * one being the default
	 */
	public Vector getProjectCRAttributeValues(String project, String attributeName)
	throws RemoteException;

	/**
	 * @param project String containing the project's name
	 * @param attributeName String naming the attribute
	 * @return boolean true if the attribute takes free text rather than one
	 * of its listed values
	 */
	public boolean getProjectCRAttributeEditStatus(String project, String attributeName)
	throws RemoteException;

	/**
	 * Stores the attribute values of a CR.
	 * @param project String containing the project's name
	 * @param attributes CRAttribVector_d holding the CR number and its
	 * attribute values
	 */
	public void updateCRAttribSet(String project, CRAttribVector_d attributes)
	throws RemoteException;

	/**
	 * Creates a new CR.
	 * @param project String containing the project's name
	 * @param cr ChangeRequest_d holding the new CR
	 * @return String the id of the new CR
	 */
	public String createChangeRequest(String project, ChangeRequest_d cr)
	throws RemoteException;

	/**
	 * Finds the workflow arc a CR would take out of its state.
	 * @param project String containing the project's name
	 * @param cr ChangeRequest_d holding the CR
	 * @return WorkflowArc_d the arc, or null if there is none
	 */
	public WorkflowArc_d evaluateWorkflow(String project, ChangeRequest_d cr)
	throws RemoteException;

	/**
	 * Runs the server's CR transition plug-ins.
	 * @param project String containing the project's name
	 * @param crIdOrState String containing the id of a new CR, or the state
	 * a CR has moved to
	 */
	public void callPluginsCRTransitions(String project, String crIdOrState)
	throws RemoteException;

	/**
	 * @param project String containing the project's name
	 * @param crNumber int the CR's number
	 * @return boolean true if any file is checked out for edit under the CR
	 */
	public boolean isAnyFileForEdit(String project, int crNumber)
	throws RemoteException;

	/**
	 * Adds an entry to a CR's history when the CR is progressed.
	 * @param project String containing the project's name
	 * @param crNumber int the CR's number
	 * @param userId String containing the id of the user progressing the CR
	 * @param comment String containing the transition's comment
	 */
	public void addCRHistory(String project, int crNumber, String userId, String comment)
	throws RemoteException;

	/**
	 * Assigns a CR to a user.
	 * @param project String containing the project's name
	 * @param assignInfo CRAssign_d holding the CR number, phase, user and
	 * generic of the assignment
	 * @param comment String containing the assignment's comment
	 */
	public void updateCRAssignInfo(String project, CRAssign_d assignInfo, String comment)
	throws RemoteException;

	/**
	 * Adds a note to a CR.
	 * @param project String containing the project's name
	 * @param crNumber int the CR's number
	 * @param userId String containing the id of the note's author
	 * @param note String containing the note
	 * @param flag boolean option, meaning unknown (the client passes false)
	 */
	public void addCRNote(String project, int crNumber, String userId, String note, boolean flag)
	throws RemoteException;

	/**
	 * @param project String containing the project's name
	 * @param userId String containing a user's id
	 * @return Vector of CRHeader_d, the CRs assigned to the user, or null
	 */
	public Vector getUserCRs(String project, String userId)
	throws RemoteException;

	/**
	 * @param project String containing the project's name
	 * @param crNumber int the CR's number
	 * @return ChangeRequest_d the CR, or null if there is none
	 */
	public ChangeRequest_d getChangeRequest(String project, int crNumber)
	throws RemoteException;

	/**
	 * @param project String containing the project's name
	 * @param crId String containing the CR's id
	 * @return Vector of FileHdr_d, the files changed under the CR
	 */
	public Vector getFileHdr_d(String project, String crId)
	throws RemoteException;

	/**
	 * @param project String containing the project's name
	 * @param genericName String containing the generic's name
	 * @param crNumber int the CR's number
	 * @return Vector of ReleaseFileDescriptor_d, the file versions of the CR
	 * in the generic
	 */
	public Vector getCrFileDescriptors(String project, String genericName, int crNumber)
	throws RemoteException;

	/**
	 * @param project String containing the project's name
	 * @param genericName String containing the generic's name
	 * @return TreeMap of CR id (String) to CR number (Integer), the CRs of
	 * the generic still to be assigned
	 */
	public TreeMap getTBACRNumbers(String project, String genericName)
	throws RemoteException;

	/**
	 * @param project String containing the project's name
	 * @param genericName String containing the generic's name
	 * @return TreeMap of CR id (String) to CR number (Integer), the active
	 * CRs of the generic
	 */
	public TreeMap getAllAvailableCRNumbers(String project, String genericName)
	throws RemoteException;

	/**
	 * @param project String containing the project's name
	 * @param genericName String containing the generic's name
	 * @return TreeMap of CR id (String) to CR number (Integer), the inactive
	 * (completed or killed) CRs of the generic
	 */
	public TreeMap getInActiveCRNumbers(String project, String genericName)
	throws RemoteException;

	/**
	 * @param project String containing the project's name
	 * @param crNumber int the CR's number
	 * @param genericName String containing the generic's name
	 * @return Vector of the ids (String) of the CRs this CR depends on
	 */
	public Vector getCRPredecessors(String project, int crNumber, String genericName)
	throws RemoteException;
}
