package scm.eclipse.wrappers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import scm.interfaces.Project_int;
import scm.interfaces.ScmCR_int;
import scm.interfaces.ScmMngeLifeCycle_int;
import scm.interfaces.User_int;
import scm.transport.CRAssign_d;
import scm.transport.CRAttribVector_d;
import scm.transport.CRHeader_d;
import scm.transport.ChangeRequest_d;
import scm.transport.FileHdr_d;
import scm.transport.WorkflowArc_d;
import scm.transport.WorkflowPhase_d;
import scm.utilities.LifeCycleModel;
import scm.utilities.NoDupVector;
import scm.utilities.ProjectLifeCycleManager;
import scm.utilities.ProjectXMLReader;

/**
 * Static entry points for change-request operations. Each method expects conn_info to hold server
 * (0), port (1), user (2), project (3) and category (4). Each checks that the login session exists
 * before touching the project. Exceptions from the server calls propagate to the caller.
 */
public class SolroTor_CRWrapper
{
    /** Gets all life cycle phases, the phases which are valid from the current state and given conditions,
     *  and the CR attribute values of the project
     *
     * @param conn_info     connection info vector with server, port, user, project, and category
     * @param state         state from which we are transitioning ("State" attribute)
     * @param conditions    conditions to apply to workflow arcs (the first value of each attribute if null)
     * @param only_to_user  filter arcs to project users who are assignable for the destination phase
     *
     * @return              vector of all life cycle phases, valid destination phases and CR attribute values
     *
     * @exception Exception thrown if the user is not logged in or on error obtaining the CR attributes
     *                      or the life cycle phases
     */
    public static Vector getCRVector(Vector conn_info, String state, HashMap conditions, boolean only_to_user) throws Exception
    {
        ScmCR_int crMngr = null;
        User_int uMngr = null;
        Project_int proj = null;
        ScmMngeLifeCycle_int lcMgr = null;

        Vector retVect = new Vector();
        // Keyed by attribute name, with "$$E$$" prepended for editable attributes. Values are the
        // attribute's value vectors.
        LinkedHashMap initValues = new LinkedHashMap();
        String sProj = (String)conn_info.get(3);

        try
        {
            // make sure the user is currently logged in
            String sUserId = (String)conn_info.get(2) + '@';
            // The login session key has the form user@server:port. For example, user "jo", server
            // "host" and port "1234" give "jo@host:1234".
            String sSSName = sUserId + (String)conn_info.get(0)+':'+(String)conn_info.get(1);

            if (!SolroTor_AuthManager.getLoginStatus(sSSName))
                throw new Exception("User <"+(String)conn_info.get(2)+">"+" needs to login to server: "+sSSName);
            else
            {
                Vector sess = SolroTor_AuthManager.getLoginSession(sSSName);
                uMngr = (User_int)sess.get(1);
            }

            // get the project interface
            String mProjectName = sSSName + ':' + sProj;
            if (!SolroTor_AuthManager.isProjectCached(mProjectName))
                SolroTor_AuthManager.cacheProjectSession(conn_info);
            Vector sess2 = SolroTor_AuthManager.getProjectSession(mProjectName);
            proj = (Project_int)sess2.get(0);

            // get the CR interface
            crMngr = uMngr.getScmCRInterface();
            if (crMngr == null)
                throw new Exception("Error obtaining CR interface");

            String sLifeCycle = null;
            sLifeCycle = proj.getLifeCycle();
            if (sLifeCycle == null)
                throw new Exception("Error obtaining project life cycle");

            HashMap attrDef = new HashMap();
            Vector attributeNames = crMngr.getProjectCRAttributeNames(sProj);

            if (attributeNames == null || attributeNames.isEmpty())
                throw new Exception("Unable to obtain CR attributes");
            else
            {
                String anAttributeName;
                for (int an = 0; an < attributeNames.size(); an++)
                {
                    anAttributeName = (String)attributeNames.get(an);
                    Vector attributeValues = crMngr.getProjectCRAttributeValues(sProj, anAttributeName);
                    boolean bAttributeEditability = crMngr.getProjectCRAttributeEditStatus(sProj, anAttributeName);
                    // Only an editable attribute may have an empty value list. A non-editable
                    // attribute with no values fails the whole call, and a null list always fails.
                    if (attributeValues == null || ((!bAttributeEditability) && attributeValues.isEmpty()))
                        throw new Exception("Unable to obtain attribute values");
                    else
                    {
                        // Editable attributes are returned under their name prefixed with "$$E$$",
                        // and the same prefixed key goes into the default conditions map. Callers
                        // must strip the prefix to recover the server attribute name, and any
                        // workflow condition on an editable attribute is matched against the
                        // prefixed key.
                        if (bAttributeEditability)
                            anAttributeName = "$$E$$" + anAttributeName;
                        initValues.put(anAttributeName, attributeValues);
                        // The default conditions hold only the first value of each attribute.
                        // Editable attributes with no values are left out of the map entirely.
                        if (!attributeValues.isEmpty())
                            attrDef.put(anAttributeName, attributeValues.get(0));
                    }
                }
            }

            // get the LC interface
            lcMgr = uMngr.getScmMngeLifeCycle();

            // get all life cycle phases (for return)
            Vector phases = lcMgr.getLifeCyclePhases(sLifeCycle);
            if (phases == null || phases.isEmpty())
                throw new Exception("No life cycle phases have been defined for the project");
            // Completed and Killed are always offered, even when the lifecycle does not define
            // them. They are appended to the vector the lifecycle manager returned.
            if (!phases.contains("Completed"))
                phases.add("Completed");
            if (!phases.contains("Killed"))
                phases.add("Killed");

            // get phases for specified arc
            if (conditions == null)
                conditions = attrDef;
            Vector destPhases = getValidPhasesForArc(state, uMngr.getUserId(), proj, lcMgr, conditions, only_to_user);
            // Only a null result falls back to every phase. That happens when the project XML or
            // the source phase is missing, or when an exception occurs before any arc is examined.
            // If no arc matches, the result is an empty vector, which is returned as is.
            if (destPhases == null)
                destPhases = phases;

            // Callers rely on this order: 0 all phases, 1 valid destination phases, 2 attribute
            // values keyed by possibly prefixed name. The LinkedHashMap keeps the server's
            // attribute order.
            retVect.add(phases);
            retVect.add(destPhases);
            retVect.add(initValues);
        }
        catch (Exception e)
        {
            throw e;
        }

        return retVect;
    }

    /** Gets the project life cycle phases vector
     *
     * @param conn_info     connection info vector with server, port, user, project, and category
     *
     * @return              all life cycle phases
     *
     * @exception Exception thrown if the user is not logged in or on error obtaining the life cycle phases
     */
    public static Vector getLCPhases(Vector conn_info) throws Exception
    {
        User_int uMngr = null;
        Project_int proj = null;
        ScmMngeLifeCycle_int lcMgr = null;

        Vector retVect = null;
        try
        {
            // make sure the user is currently logged in
            String sUserId = (String)conn_info.get(2) + '@';
            String sSSName = sUserId + (String)conn_info.get(0)+':'+(String)conn_info.get(1);
            if (!SolroTor_AuthManager.getLoginStatus(sSSName))
                throw new Exception("User <"+(String)conn_info.get(2)+">"+" needs to login to server: "+sSSName);
            else
            {
                Vector sess = SolroTor_AuthManager.getLoginSession(sSSName);
                uMngr = (User_int)sess.get(1);
            }

            // get the project interface
            String mProjectName = sSSName + ':' +(String)conn_info.get(3);
            if (!SolroTor_AuthManager.isProjectCached(mProjectName))
                SolroTor_AuthManager.cacheProjectSession(conn_info);
            Vector sess2 = SolroTor_AuthManager.getProjectSession(mProjectName);
            proj = (Project_int)sess2.get(0);

            String sLifeCycle = null;
            sLifeCycle = proj.getLifeCycle();
            if (sLifeCycle == null)
                throw new Exception("Error obtaining project life cycle");

            // get the LC interface
            lcMgr = uMngr.getScmMngeLifeCycle();

            // get all life cycle phases (for return)
            retVect = lcMgr.getLifeCyclePhases(sLifeCycle);
            // A project whose lifecycle has no phases is reported as an error rather than returned
            // empty.
            if (retVect.isEmpty())
                throw new Exception("No life cycle phases have been defined for the project");
        }
        catch (Exception e)
        {
            throw e;
        }

        return retVect;
    }

    /** Gets the users who belong to the project
     *
     * @param conn_info     connection info vector with server, port, user, project, and category
     *
     * @return              all user ids who belong to the project
     *
     * @exception Exception thrown if the user is not logged in or no users have been assigned to the project
     */
    public static Vector getProjectUsers(Vector conn_info) throws Exception
    {
        Project_int proj = null;

        Vector retUsers = null;
        try
        {
            // make sure the user is currently logged in
            String sUserId = (String)conn_info.get(2) + '@';
            String sSSName = sUserId + (String)conn_info.get(0)+':'+(String)conn_info.get(1);
            if (!SolroTor_AuthManager.getLoginStatus(sSSName))
                throw new Exception("User <"+(String)conn_info.get(2)+">"+" needs to login to server: "+sSSName);
            else
                SolroTor_AuthManager.getLoginSession(sSSName);

            // get the project interface
            String mProjectName = sSSName + ':' +(String)conn_info.get(3);
            if (!SolroTor_AuthManager.isProjectCached(mProjectName))
                SolroTor_AuthManager.cacheProjectSession(conn_info);
            Vector sess2 = SolroTor_AuthManager.getProjectSession(mProjectName);
            proj = (Project_int)sess2.get(0);

            retUsers = proj.getPUsers();
            // An empty user list is treated as an error.
            if (retUsers.isEmpty())
                throw new Exception("No users have been assigned to the project");
        }
        catch (Exception e)
        {
            throw e;
        }

        return retUsers;
    }

    /** Creates a CR assigned to the current user
     *
     * @param conn_info     connection info vector with server, port, user, project, and category
     * @param modelVect     CR values: the assigned phase at index 2 and the attribute map at index 4
     *
     * @exception Exception thrown if the user is not logged in <br>
     *                      on error creating the CR
     */
    public static void createCR(Vector conn_info, Vector modelVect) throws Exception
    {
        User_int uMngr = null;
        ScmCR_int crMngr = null;

        try
        {
            // make connection
            String sUserId = (String)conn_info.get(2) + '@';
            String sSSName = sUserId + (String)conn_info.get(0)+':'+(String)conn_info.get(1);
            if (!SolroTor_AuthManager.getLoginStatus(sSSName))
                throw new Exception("User <"+(String)conn_info.get(2)+">"+" needs to login to server: "+sSSName);
            else
            {
                Vector sess = SolroTor_AuthManager.getLoginSession(sSSName);
                uMngr = (User_int)sess.get(1);
            }

            // get the project interface
            String mProjectName = sSSName + ':' +(String)conn_info.get(3);
            if (!SolroTor_AuthManager.isProjectCached(mProjectName))
                SolroTor_AuthManager.cacheProjectSession(conn_info);
            SolroTor_AuthManager.getProjectSession(mProjectName);

            // get the CR interface
            crMngr = uMngr.getScmCRInterface();

            // The new CR is assigned to the calling user, in the phase at index 2 and the category
            // at index 4.
            CRAssign_d AssignInfo = new CRAssign_d((String)modelVect.get(2), (String)conn_info.get(2), (String)conn_info.get(4));
            ChangeRequest_d newCRM = new ChangeRequest_d(
                    (String)modelVect.get(0),
                    (String)modelVect.get(3),
                    (String)conn_info.get(2),
                    new CRAttribVector_d((HashMap)modelVect.get(4)),
                    (String)modelVect.get(1),
                    AssignInfo);

            String crId = crMngr.createChangeRequest((String)conn_info.get(3), newCRM);
            // The plugins run only after the CR exists, using the id returned by the server.
            crMngr.callPluginsCRTransitions((String)conn_info.get(3), crId);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /** Creates a CR for a project category
     *
     * @param conn_info     connection info vector with server, port, user, project, and category
     * @param wizInfo       CR values: the assigned phase at index 2, the attribute map at index 4
     *                      and the assigned user at index 5
     *
     * @exception Exception thrown if the user is not logged in <br>
     *                      on error creating the CR
     */
    public static void createGenCR(Vector conn_info, Vector wizInfo) throws Exception
    {
        User_int uMngr = null;
        ScmCR_int crMngr = null;

        // Index 5 must hold a String. An empty string means "not assigned".
        String assignedTo = (String)wizInfo.get(5);
        String sUserId = (String)conn_info.get(2);
        String sProject = (String)conn_info.get(3);

        try
        {
            // make connection
            String sSSName = sUserId + '@' + (String)conn_info.get(0)+':'+(String)conn_info.get(1);
            if (!SolroTor_AuthManager.getLoginStatus(sSSName))
                throw new Exception("User <"+(String)conn_info.get(2)+">"+" needs to login to server: "+sSSName);
            else
            {
                Vector sess = SolroTor_AuthManager.getLoginSession(sSSName);
                uMngr = (User_int)sess.get(1);
            }

            // get the project interface
            String mProjectName = sSSName + ':' +(String)conn_info.get(3);
            if (!SolroTor_AuthManager.isProjectCached(mProjectName))
                SolroTor_AuthManager.cacheProjectSession(conn_info);
            SolroTor_AuthManager.getProjectSession(mProjectName);

            // get the CR interface
            crMngr = uMngr.getScmCRInterface();

            CRAssign_d AssignInfo = null;
            ChangeRequest_d altAssignCRM = new ChangeRequest_d(
				(String)wizInfo.get(0),
				(String)wizInfo.get(3),
				sUserId,
				new CRAttribVector_d((HashMap)wizInfo.get(4)),
				(String)wizInfo.get(1),
				AssignInfo);
            WorkflowArc_d arcCT = null;
            // Workflow evaluation failures are logged and treated as "no arc" rather than aborting
            // creation. A failure while logging is also swallowed.
            try
            {
                arcCT = crMngr.evaluateWorkflow(sProject, altAssignCRM);
            }
            catch (Exception e)
            {
                try
                {
                    uMngr.log(e.getMessage(), e);
                }
                catch (Exception ex)
                {}
                arcCT = null;
            }

            if (arcCT != null)
            {
                String generic = (String)conn_info.get(4);
                AssignInfo = new CRAssign_d(arcCT.getDestPhaseName(), arcCT.getArcRecpId(), generic);
                altAssignCRM.m_AssignInfo = AssignInfo;
            }

            AssignInfo = null;
            // An explicit assignment is made only when a phase is given at index 2 and the
            // assigned user is non-empty. Otherwise the CR is created with no assignment info.
            if (wizInfo.get(2) != null && assignedTo.length() > 0)
                AssignInfo = new CRAssign_d((String)wizInfo.get(2), assignedTo, (String)conn_info.get(4));
            ChangeRequest_d newCRM = new ChangeRequest_d(
                    (String)wizInfo.get(0),
                    (String)wizInfo.get(3),
                    sUserId,
                    new CRAttribVector_d((HashMap)wizInfo.get(4)),
                    (String)wizInfo.get(1),
                    AssignInfo);

            String crId = crMngr.createChangeRequest(sProject, newCRM);
            crMngr.callPluginsCRTransitions((String)conn_info.get(3), crId);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /** Adds CR History entry for specified CR
     *
     * @param conn_info     connection info vector with server, port, user, project, and category
     * @param sNewState     value passed to the CR transition plugins
     * @param cr_num        CR number
     * @param comment       transition comments
     *
     * @exception Exception thrown on error making connection <br>
     *                      on error adding CR history
     */
    public static void progressCR(Vector conn_info, String sNewState, int cr_num, String comment) throws Exception
    {
        User_int uMngr = null;
        ScmCR_int crMngr = null;

        try
        {
            // make connection
            String sUserId = (String)conn_info.get(2) + '@';
            String sSSName = sUserId + (String)conn_info.get(0)+':'+(String)conn_info.get(1);
            if (!SolroTor_AuthManager.getLoginStatus(sSSName))
                throw new Exception("User <"+(String)conn_info.get(2)+">"+" needs to login to server: "+sSSName);
            else
            {
                Vector sess = SolroTor_AuthManager.getLoginSession(sSSName);
                uMngr = (User_int)sess.get(1);
            }

            // get the project interface
            String mProjectName = sSSName + ':' +(String)conn_info.get(3);
            if (!SolroTor_AuthManager.isProjectCached(mProjectName))
                SolroTor_AuthManager.cacheProjectSession(conn_info);
            SolroTor_AuthManager.getProjectSession(mProjectName);

            // get the CR interface
            crMngr = uMngr.getScmCRInterface();

            // Progress is refused while any file of the CR is checked out for edit. The check runs
            // before the history entry, so a refusal records nothing.
            if (crMngr.isAnyFileForEdit((String)conn_info.get(3), cr_num))
                throw new Exception("Cannot progress CR. Files under this CR are checked out for edit");

            // add history entry
            crMngr.addCRHistory((String)conn_info.get(3), cr_num, (String)conn_info.get(2), comment);

            // call the CR transition plugins
            crMngr.callPluginsCRTransitions((String)conn_info.get(3), sNewState);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /** Assigns (or reassigns) CR
     *
     * @param conn_info     connection info vector with server, port, user, project, and category
     * @param sNewState     destination state (NOT USED)
     * @param cr_num        CR number
     * @param sCRUser       assigned user
     * @param sCRPhase      assigned phase
     * @param comment       transition comments
     *
     * @exception Exception thrown on error making connection <br>
     *                      on error updating user and phase assignment
     */
    public static void assignCR(Vector conn_info, String sNewState, int cr_num, String sCRUser, String sCRPhase, String comment) throws Exception
    {
        User_int uMngr = null;
        ScmCR_int crMngr = null;

        try
        {
            // make connection
            String sUserId = (String)conn_info.get(2) + '@';
            String sSSName = sUserId + (String)conn_info.get(0)+':'+(String)conn_info.get(1);
            if (!SolroTor_AuthManager.getLoginStatus(sSSName))
                throw new Exception("User <"+(String)conn_info.get(2)+">"+" needs to login to server: "+sSSName);
            else
            {
                Vector sess = SolroTor_AuthManager.getLoginSession(sSSName);
                uMngr = (User_int)sess.get(1);
            }

            // get the project interface
            String mProjectName = sSSName + ':' +(String)conn_info.get(3);
            if (!SolroTor_AuthManager.isProjectCached(mProjectName))
                SolroTor_AuthManager.cacheProjectSession(conn_info);
            SolroTor_AuthManager.getProjectSession(mProjectName);

            // get the CR interface
            crMngr = uMngr.getScmCRInterface();

            // This uses the same edit-checkout guard as progressCR. The assignment is not changed
            // while files are out for edit.
            if (crMngr.isAnyFileForEdit((String)conn_info.get(3), cr_num))
                throw new Exception("Cannot progress CR. Files under this CR are checked out for edit");

            CRAssign_d AssignInfo = new CRAssign_d(cr_num, sCRPhase, sCRUser, (String)conn_info.get(4));
            crMngr.updateCRAssignInfo((String)conn_info.get(3), AssignInfo, comment);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /** Adds note to the CR history table
     *
     * @param conn_info     connection info vector with server, port, user, project, and category
     * @param unused        transition state (NOT USED)
     * @param cr_num        CR number
     * @param note          transition comments
     *
     * @exception Exception thrown on error making connection <br>
     *                      on error adding note
     */
    public static void addCRNote(Vector conn_info, String unused, int cr_num, String note) throws Exception
    {
        User_int uMngr = null;
        ScmCR_int crMngr = null;

        try
        {
            // make connection
            String sUserId = (String)conn_info.get(2) + '@';
            String sSSName = sUserId + (String)conn_info.get(0)+':'+(String)conn_info.get(1);
            if (!SolroTor_AuthManager.getLoginStatus(sSSName))
                throw new Exception("User <"+(String)conn_info.get(2)+">"+" needs to login to server: "+sSSName);
            else
            {
                Vector sess = SolroTor_AuthManager.getLoginSession(sSSName);
                uMngr = (User_int)sess.get(1);
            }

            // get the project interface
            String mProjectName = sSSName + ':' +(String)conn_info.get(3);
            if (!SolroTor_AuthManager.isProjectCached(mProjectName))
                SolroTor_AuthManager.cacheProjectSession(conn_info);
            SolroTor_AuthManager.getProjectSession(mProjectName);

            crMngr = uMngr.getScmCRInterface();
            crMngr.addCRNote((String)conn_info.get(3), cr_num, (String)conn_info.get(2), note, false);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /** Runs the CR report
     *
     * @param conn_info     connection info vector with server, port, user, project, and category
     * @param parm_info     report parameters
     *
     * @return              report XML
     *
     * @exception Exception thrown on error making connection <br>
     *                      on error running CR report
     */
    public static String runReport(Vector conn_info, Vector parm_info) throws Exception
    {
        User_int uMngr = null;

        String retVect = null;
        try
        {
            // make connection
            String sUserId = (String)conn_info.get(2) + '@';
            String sSSName = sUserId + (String)conn_info.get(0)+':'+(String)conn_info.get(1);
            if (!SolroTor_AuthManager.getLoginStatus(sSSName))
                throw new Exception("User <"+(String)conn_info.get(2)+">"+" needs to login to server: "+sSSName);
            else
            {
                Vector sess = SolroTor_AuthManager.getLoginSession(sSSName);
                uMngr = (User_int)sess.get(1);
            }

            // This needs only the login session, not the project session. The report class is
            // selected by its fully qualified name.
            retVect = uMngr.getXMLReportsInterface().executeReport("scm.implementation.reports.XMLCRReport", parm_info, true);
        }
        catch (Exception e)
        {
            throw e;
        }

        return retVect;
    }

    /** Gets all user CRs for specified category
     *
     * @param conn_info     connection info vector with server, port, user, project, and category
     *
     * @return              all user CRs
     *
     * @exception Exception thrown on error connecting to server <br>
     *                      on error getting CR <br>
     *                      on error parsing CR
     */
    public static Vector getCRs(Vector conn_info) throws Exception
    {
        User_int uMngr = null;
        ScmCR_int crMngr = null;

        try
        {
            // make connection
            String sUserId = (String)conn_info.get(2) + '@';
            String sSSName = sUserId + (String)conn_info.get(0)+':'+(String)conn_info.get(1);
            if (!SolroTor_AuthManager.getLoginStatus(sSSName))
                throw new Exception("User <"+(String)conn_info.get(2)+">"+" needs to login to server: "+sSSName);
            else
            {
                Vector sess = SolroTor_AuthManager.getLoginSession(sSSName);
                uMngr = (User_int)sess.get(1);
            }

            // get the project interface
            String mProjectName = sSSName + ':' +(String)conn_info.get(3);
            if (!SolroTor_AuthManager.isProjectCached(mProjectName))
                SolroTor_AuthManager.cacheProjectSession(conn_info);
            SolroTor_AuthManager.getProjectSession(mProjectName);

            // get the CR interface
            crMngr = uMngr.getScmCRInterface();

            Vector ucrm = crMngr.getUserCRs((String)conn_info.get(3), (String)conn_info.get(2));
            Vector ret = new Vector();
            if (ucrm != null)
            {
                Vector s;
                Vector projFileHdrVect;
                Vector sFileHdrVect = null;
                FileHdr_d AFile = null;
                Boolean bres = false;

                CRHeader_d AUCRM;
                for (int id = 0; id < ucrm.size(); id++)
                {
                    s = new Vector();
                    AUCRM = (CRHeader_d)ucrm.elementAt(id);
                    // CRs whose category differs from the one in conn_info are skipped.
                    if (!AUCRM.cGeneric.equals((String)conn_info.get(4)))
                        continue;

                    // This makes one extra server call for each CR in the category, so the cost
                    // grows with the number of CRs.
                    ChangeRequest_d CRModel = crMngr.getChangeRequest((String)conn_info.get(3), AUCRM.cCRNum);
                    // Row layout: 0 CR number (Integer), 1 CR string, 2 header, 3 description, 4
                    // creator, 5 creation date, 6 created state, 7 current state, 8 attribute map,
                    // 9 file rows, 10 in-testing flag (Boolean).
                    s.add(new Integer(AUCRM.cCRNum));
                    s.add(AUCRM.cStringCR);
                    s.add(AUCRM.cHeader);
                    s.add(CRModel.m_Description);
                    s.add(CRModel.m_Creator);
                    s.add(CRModel.m_DateCreated);
                    s.add(CRModel.m_CreatedState);
                    s.add(AUCRM.cState);
                    s.add(CRModel.m_Attributes.m_Attributes);

                    projFileHdrVect = crMngr.getFileHdr_d((String)conn_info.elementAt(3), AUCRM.cStringCR);
                    sFileHdrVect = new Vector();
                    for (Iterator iter = projFileHdrVect.iterator(); iter.hasNext(); AFile = null)
                    {
                        Vector r = new Vector();
                        AFile = (FileHdr_d)iter.next();
                        // Soft-deleted files are left out. Each file row is name, version, full
                        // path and out-for-edit flag (Boolean).
                        if (!AFile.cSoftDeleted)
                        {
                            r.add(AFile.cName);
                            r.add(AFile.cVersion);
                            r.add(AFile.cFullPath);
                            bres = new Boolean(AFile.cOutForEdit);
                            r.add(bres);
                            sFileHdrVect.add(r);
                        }
                    }

                    s.add(sFileHdrVect);
                    bres = new Boolean(AUCRM.cInTestingState);
                    s.add(bres);
                    ret.add(s);

                    sFileHdrVect = null;
                    s = null;
                }
            }

            return ret;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /** Gets a vector of phases which are valid from the current state
     *
     * @param conn_info     connection info vector with server, port, user, project, and category
     * @param state         state from which we are transitioning ("State" attribute)
     * @param conditions    conditions to apply to workflow arcs
     * @param only_to_user  filter arcs to project users who are assignable for the destination phase
     *
     * @return              valid destination phases, or all life cycle phases if the workflow gives none
     *
     * @exception Exception thrown if the user is not logged in or on error obtaining the project life cycle
     */
    public static Vector getValidPhasesVector(Vector conn_info, String state, HashMap conditions, boolean only_to_user) throws Exception
    {
        User_int uMngr = null;
        Project_int proj = null;
        ScmMngeLifeCycle_int lcMgr = null;

        Vector retPhases = null;
        String sProj = (String)conn_info.get(3);
        try
        {
            // make sure the user is currently logged in
            String sUserId = (String)conn_info.get(2) + '@';
            String sSSName = sUserId + (String)conn_info.get(0)+':'+(String)conn_info.get(1);
            if (!SolroTor_AuthManager.getLoginStatus(sSSName))
                throw new Exception("User <"+(String)conn_info.get(2)+">"+" needs to login to server: "+sSSName);
            else
            {
                Vector sess = SolroTor_AuthManager.getLoginSession(sSSName);
                uMngr = (User_int)sess.get(1);
            }

            // get the project interface
            String mProjectName = sSSName + ':' + sProj;
            if (!SolroTor_AuthManager.isProjectCached(mProjectName))
                SolroTor_AuthManager.cacheProjectSession(conn_info);
            Vector sess2 = SolroTor_AuthManager.getProjectSession(mProjectName);
            proj = (Project_int)sess2.get(0);

            // get the LC interface
            lcMgr = uMngr.getScmMngeLifeCycle();

            retPhases = getValidPhasesForArc(state, uMngr.getUserId(), proj, lcMgr, conditions, only_to_user);

            // if no workflow phases could be determined, retrieve everything
            if (retPhases == null)
            {
                String sLifeCycle = null;
                sLifeCycle = proj.getLifeCycle();
                if (sLifeCycle == null)
                    throw new Exception("Error obtaining project life cycle");

                // get all phases
                retPhases = lcMgr.getLifeCyclePhases(sLifeCycle);
                // A null phase list from the lifecycle manager is returned as null.
                if (retPhases != null)
                {
                    if (!retPhases.contains("Completed"))
                        retPhases.add("Completed");
                    if (!retPhases.contains("Killed"))
                        retPhases.add("Killed");
                }
            }
        }
        catch (Exception e)
        {
            throw e;
        }

        return retPhases;
    }

    /**
     *  Gets valid phases for the arc.
     *
     * @param	srcPhase				the name of the src phase.
     * @param    userId                    the id of the user.
     * @param	project                 the current project.
     * @param    LCManager            the lifecycle manager interface.
     * @param	conditions			the conditions to apply to the rules.
     * @param    only_to_user            if true, the candidate phases are restricted to those for which
     *                                    the given userId is an assignable user
     * @return	a vector of valid phases for the arcs, or null if the project XML or the source phase is not found.
     */
    private static Vector getValidPhasesForArc(String srcPhase, String userId, Project_int project, ScmMngeLifeCycle_int LCManager,
                                                HashMap conditions, boolean only_to_user)
    {
        // Stays null unless the arc scan starts. If an exception is thrown during the scan, it is
        // printed and the phases collected so far are returned.
        Vector vRet = null;

        try
        {
            // parse project model
            String projectName = project.getName();
            Vector times = new Vector();
            byte[] xmlBytes = LCManager.retrieveProjectXML(projectName);
            if (xmlBytes == null)
                return null;

            ProjectLifeCycleManager projManager = new ProjectLifeCycleManager();
            ProjectXMLReader xmlReader = new ProjectXMLReader(projManager);
            xmlReader.parseArray(xmlBytes);
            LifeCycleModel aModel = projManager.getLifeCycleForProject(projectName);

            // find source phase
            WorkflowPhase_d aPhase = aModel.getPhaseByName(srcPhase);
            if (aPhase == null)
                return null;

            // get all arcs leading from source phase
            Vector sourceArcs = aModel.getArcsForSourcePhase(aPhase);
            String conditional1 = null;
            vRet = new Vector();
            for (int i = 0; i < sourceArcs.size(); i++)
            {
                WorkflowArc_d anArc = (WorkflowArc_d)sourceArcs.get(i);

                // filter for phases which have assignable users in the given user list
                if (only_to_user)
                {
                    String recUser = anArc.getArcRecpId();
                    WorkflowPhase_d arcDestPhase = anArc.getDestPhase();
                    Vector assignableUsers = getValidUsersForPhase(project, arcDestPhase);
                    // Arcs are kept only if userId can be assigned to the destination phase. That
                    // is decided by getValidUsersForPhase, which falls back to all project users
                    // when the phase names no one, so such arcs are never filtered out.
                    if (!assignableUsers.contains(userId))
                        continue;
                }

                // evaluate condition
                conditional1 = anArc.getConditional();
                // An arc with no conditional is always offered. An arc with a conditional is
                // offered only when it matches the given conditions.
                if (conditional1 == null || conditional1.length() == 0)
                {
                    // Primary-path arcs are inserted at the front, so they come before all other
                    // destinations. Among several primary arcs, the last one seen ends up first.
                    // For example, arcs A (primary), B and C (primary) give [C, A, B].
                    if (anArc.onPrimaryPath())
                        vRet.add(0, anArc.getDestPhaseName());
                    else
                        vRet.add(anArc.getDestPhaseName());

                    continue;
                }

                if (!anArc.conditionalMatches(conditions))
                    continue;

                if (anArc.onPrimaryPath())
                    vRet.add(0, anArc.getDestPhaseName());
                else
                    vRet.add(anArc.getDestPhaseName());
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return vRet;
    }

    /** Gets valid users (assignable users or all project users)
     *
     * @param conn_info     connection info vector with server, port, user, project, and category
     * @param phase         phase from which we are assigning users to
     *
     * @return              assignable users for the phase
     *
     * @exception Exception thrown on error reading LifeCycle XML data
     */
    public static Vector getValidUsersVector(Vector conn_info, String phase) throws Exception
    {
        User_int uMngr = null;
        Project_int proj = null;
        ScmMngeLifeCycle_int lcMgr = null;

        String sProj = (String)conn_info.get(3);
        try
        {
            // make sure the user is currently logged in
            String sUserId = (String)conn_info.get(2) + '@';
            String sSSName = sUserId + (String)conn_info.get(0)+':'+(String)conn_info.get(1);
            if (!SolroTor_AuthManager.getLoginStatus(sSSName))
                throw new Exception("User <"+(String)conn_info.get(2)+">"+" needs to login to server: "+sSSName);
            else
            {
                Vector sess = SolroTor_AuthManager.getLoginSession(sSSName);
                uMngr = (User_int)sess.get(1);
            }

            // get the project interface
            String mProjectName = sSSName + ':' + sProj;
            if (!SolroTor_AuthManager.isProjectCached(mProjectName))
                SolroTor_AuthManager.cacheProjectSession(conn_info);
            Vector sess2 = SolroTor_AuthManager.getProjectSession(mProjectName);
            proj = (Project_int)sess2.get(0);

            // get the LC interface
            lcMgr = uMngr.getScmMngeLifeCycle();

            WorkflowPhase_d pDest = null;

            // parse project model
            byte[] xmlBytes = lcMgr.retrieveProjectXML(sProj);
            // If there is no project XML, or the phase name is not found, pDest stays null and all
            // project users are returned.
            if (xmlBytes != null)
            {
                ProjectLifeCycleManager projManager = new ProjectLifeCycleManager();
                ProjectXMLReader xmlReader = new ProjectXMLReader(projManager);
                xmlReader.parseArray(xmlBytes);
                LifeCycleModel aModel = projManager.getLifeCycleForProject(sProj);

                pDest = aModel.getPhaseByName(phase);
            }

            return getValidUsersForPhase(proj, pDest);
        }
        catch (Exception e)
        {
            // The stack trace is printed and the same exception is still propagated to the caller.
            e.printStackTrace();
            throw e;
        }
    }

    /** Gets valid users (assignable users or all project users)
     *
     * @param project       handle to the Spectrum project
     * @param phase         phase from which we are assigning users to
     *
     * @return              assignable users for the phase
     *
     * @exception Exception thrown on error reading the project users or their categories
     */
    private static Vector getValidUsersForPhase(Project_int project, WorkflowPhase_d phase) throws Exception
    {
        HashMap catUserMap = new HashMap();
        Vector vUserCategories = null;
        Vector vAssignableUsers = null;
        Vector assignableCategories = null;

        Vector vPUsers = project.getPUsers();
        // With no phase (unknown name or no project XML), every project user is assignable.
        if (phase == null)
            return vPUsers;

        // associate users with categories
        for (int i = 0; i < vPUsers.size(); i++)
        {
            String sKey = (String)vPUsers.get(i);
            vUserCategories = project.getCategories(sKey);
            for (int x = 0; x < vUserCategories.size(); x++)
            {
                String cat = (String)vUserCategories.get(x);
                // Each category maps to a NoDupVector, so a user listed twice under one category
                // is stored once.
                if (catUserMap.get(cat) == null)
                    catUserMap.put(cat, new NoDupVector());
                Vector userVect = (Vector)catUserMap.get(cat);
                userVect.add(sKey);
            }
        }

        // get assignable users for phase
        if ((vAssignableUsers = phase.getAssignableUsers()) != null)
        {
            // The vector returned by getAssignableUsers is sorted and pruned in place. The sort
            // must come before the category merge below.
            Collections.sort(vAssignableUsers);
            for (Iterator iter = vAssignableUsers.iterator(); iter.hasNext();)
            {
                String key = (String)iter.next();
                // Named assignable users who are not members of the project are dropped.
                if (!vPUsers.contains(key))
                    iter.remove();
            }
        }
        else
            vAssignableUsers = new Vector();

        // add the users of the categories which are assignable for the phase, keeping the list sorted
        assignableCategories = phase.getAssignableCategories();
        if (assignableCategories != null)
        {
            Iterator set1;
            for (Iterator iter = assignableCategories.iterator(); iter.hasNext();)
            {
                String catKey = (String)iter.next();
                Vector users = new Vector();
                // A category that no project user belongs to contributes no users.
                if (catUserMap.get(catKey) != null)
                    users.addAll((Vector)catUserMap.get(catKey));
                // This merge relies on vAssignableUsers having been sorted above. Each category
                // user is inserted before the first larger name, skipped if already present, or
                // appended after the last entry, so the list stays sorted and has no duplicates.
                // For example, [ann, cy] plus bo, cy and dan gives [ann, bo, cy, dan].
                for (set1 = users.iterator(); set1.hasNext();)
                {
                    String user = (String)set1.next();
                    boolean foundInSet = false;
                    for (int i1 = 0; i1 < vAssignableUsers.size(); i1++)
                    {
                        int cmp = user.compareTo((String)vAssignableUsers.elementAt(i1));
                        if (cmp < 0)
                        {
                            vAssignableUsers.insertElementAt(user, i1);
                            foundInSet = true;
                            break;
                        }
                        if (cmp == 0)
                        {
                            foundInSet = true;
                            break;
                        }
                    }

                    if (!foundInSet)
                        vAssignableUsers.add(user);
                }

            }

        }

        // An empty result falls back to every project user, so a phase always yields someone as
        // long as the project has users.
        return vAssignableUsers != null && !vAssignableUsers.isEmpty() ? vAssignableUsers : vPUsers;
    }

    /** Saves the CR attributes, adding appropriate notes if attribute is changed
     *
     * @param conn_info     connection info vector with server, port, user, project, and category
     * @param unused        transition state (NOT USED)
     * @param cr_num        CR number
     * @param old_attr      (key,value) pairs of old attributes
     * @param new_attr      (key,value) pairs of new attributes
     *
     * @exception Exception thrown on error connecting to server <br>
     *                      on error updating CR attribute set
     */
    public static void saveCRAttributes(Vector conn_info, String unused, int cr_num, HashMap old_attr, HashMap new_attr) throws Exception
    {
        User_int uMngr = null;
        ScmCR_int crMngr = null;

        try
        {
            // make connection
            String sUserId = (String)conn_info.get(2) + '@';
            String sSSName = sUserId + (String)conn_info.get(0)+':'+(String)conn_info.get(1);
            if (!SolroTor_AuthManager.getLoginStatus(sSSName))
                throw new Exception("User <"+(String)conn_info.get(2)+">"+" needs to login to server: "+sSSName);
            else
            {
                Vector sess = SolroTor_AuthManager.getLoginSession(sSSName);
                uMngr = (User_int)sess.get(1);
            }

            // get the project interface
            String mProjectName = sSSName + ':' +(String)conn_info.get(3);
            if (!SolroTor_AuthManager.isProjectCached(mProjectName))
                SolroTor_AuthManager.cacheProjectSession(conn_info);
            SolroTor_AuthManager.getProjectSession(mProjectName);

            // get the CR interface
            crMngr = uMngr.getScmCRInterface();

            // The attributes are saved before the note is written, so a failure while adding the
            // note leaves the new values stored without a history entry.
            CRAttribVector_d AnAttribV = new CRAttribVector_d(cr_num, new_attr);
            crMngr.updateCRAttribSet((String)conn_info.get(3), AnAttribV);

            // now, add all changes as notes to the CR History table
            Iterator attr_iter = new_attr.keySet().iterator();
            String new_note = new String();
            int num_attr = new_attr.size();
            int count = 0;
            while (attr_iter.hasNext())
            {
                String an_attr = (String)attr_iter.next();
                // Attribute values must be Strings; any other type throws ClassCastException here.
                String new_attval = (String)new_attr.get(an_attr);
                String old_attval = (String)old_attr.get(an_attr);
                // Null and empty values both become "<NULL>", so a change between null and empty
                // is not reported. Keys present only in old_attr are never reported.
                if (old_attval == null || old_attval.length() == 0)
                    old_attval = new String("<NULL>");
                if (new_attval == null || new_attval.length() == 0)
                    new_attval = new String("<NULL>");

                String temp_note = new String();
                if (!old_attval.equals(new_attval))
                    temp_note += "Attribute "+an_attr+" changed from "+old_attval+" to "+new_attval;
                if (temp_note.length() > 0)
                {
                    new_note += temp_note;
                    // A newline is added after each changed attribute unless its key is the last
                    // one iterated. So if the last key is unchanged, the note ends with a newline.
                    // For example, keys a, b, c with only a and b changed give "a...\nb...\n".
                    // HashMap iteration order also makes the line order unspecified.
                    if (count != num_attr-1)
                        new_note += "\n";
                }

                count++;
            }

            // A note is added only when at least one attribute actually changed.
            if (new_note != null && new_note.length() > 0)
                crMngr.addCRNote((String)conn_info.get(3), cr_num, (String)conn_info.get(2), new_note, false);
        }
        catch (Exception e)
        {
            throw e;
        }
    }
}
