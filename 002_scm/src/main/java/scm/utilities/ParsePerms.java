/*
 * Wraps an 18-position permission string in a BitVector and offers one getter, setter and clearer
 * per position; the positions are the public int constants 0 to 17. Every getter reports true only
 * when its position reads exactly 1. A read of -1 is treated as undecided, and two such positions
 * are settled lazily on first query and written back: bit 9 is derived from bit 2, and bit 10
 * defaults to cleared. The static and instance combine methods merge a second permission string
 * into the bits through the BitVector's OR and return a string. All state lives in permissionBits,
 * which queries, setters, clearers and toString share.
 */
package scm.utilities;

/**
 * Class which parses an 18 bit Permission String.
 */
public class ParsePerms
{

    /**
     * Compared against 1 and -1 throughout the class; any other read value counts as not granted.
     */
    private BitVector permissionBits;

    //The following set the position of the relevant bit to true
    public static final int createNewCRs = 0; // = "Create New CRs";
    public static final int createNewProjects = 1; // = "Create New Projects";
    public static final int assignCRs = 2; // = "Assign CRs";
    public static final int createNewGeneric = 3; // = "Create New Generic";
    public static final int checkOutFiles = 4; // = "Check Out Files";
    public static final int addNewUsersToProject = 5; // = "Add New Users to Project";
    public static final int addNewFiles = 6; // = "Add New Files";
    public static final int addNewUsersToScm = 7; // = "Add New Users to SCM";
    public static final int deleteFiles = 8; // = "Delete Files";
    public static final int selfAssignCRs = 9; // = "Self Assign CRs";
    public static final int disableSources = 10; // = "Hide Source Tabs in Project Browser";
    public static final int renameSources = 11; // = "Allow Source File Rename";
    public static final int moveSources = 12; // = "Allow Source File move on the server";
    public static final int disableReports = 13; // = "Disable reports view";
    public static final int createWBS = 14; // = "Create WBS";
    public static final int accessControl = 15; // = "Access Control";
    public static final int deleteCRs = 16; // = "Delete CRs";
    public static final int shutdownServer = 17; // = "Shutdown the servers";
    /**
     * Each preset, and noPermissions, has one character for each of the positions 0 to 17.
     */
    public static final String presetPermissionsOne = "111111111101101111";
    public static final String presetPermissionsTwo = "111101000100000000";
    public static final String noPermissions = "000000000000000000";
    public static final String projectEngineerRole = "Project Engineer";

    /**
     * The BitVector is sized from the string itself, so the number of positions follows the input
     * length; a null string fails at length().
     */
    public ParsePerms(String permissions)
    {
        int permissionsLength = permissions.length();

        permissionBits = new BitVector(permissions, permissionsLength);
    } // ()

    /**
     * Merges two strings without keeping an instance: base supplies the starting bits and newstuff
     * is ORed in.
     */
    public static String combine(String base,
                                 String newstuff)
    {
        ParsePerms pp = new ParsePerms(base);

        return (pp.combine(newstuff));

    } // combine()

    /**
     * Returns whatever string BitVector.or produces for the merge.
     */
    public String combine(String newstuff)
    {
        return (permissionBits.or(newstuff));

    } // combine()

    /**
     * 10 ==>isSourceHidden()
     */
    public boolean isSourceHidden()
    {
        // The self-assign resolution runs first only for its side effect, and its returned flag is
        // discarded. Afterwards both bit 9 and bit 10 are written back, so an undecided bit 10
        // ends up cleared and the method returns false.
        boolean retVal = false;

        // Resolve the self assign bit (9) from the assign bit if it is unset (-1)
        IsSelfAssignCRsSet();

        // Calculate the value if not already set
        if (permissionBits.read(disableSources) == -1) permissionBits.clear(disableSources);

        if (permissionBits.read(disableSources) == 1) retVal = true;

        return (retVal);

    } // isSourceHidden()

    /**
     * 13 ==>isReportsViewDisabled()
     */
    public boolean isReportsViewDisabled()
    {
        boolean retVal = false;

        // Unlike isSourceHidden, nothing is resolved here, so an undecided bit 13 returns false
        // and stays undecided.
        if (permissionBits.read(disableReports) == 1) retVal = true;

        return (retVal);

    } // isReportsViewDisabled


    /**
     * 11 ==>isRenameFilesSet()
     */
    public boolean isRenameFilesSet()
    {
        boolean retVal = false;

        // Rename and move (bits 11 and 12) have no lazy default, unlike the hide-sources bit 10.
        if (permissionBits.read(renameSources) == 1) retVal = true;

        return (retVal);

    } // isRenameFilesSet


    /**
     * 12 ==>isMoveFilesSet()
     */
    public boolean isMoveFilesSet()
    {
        boolean retVal = false;

        if (permissionBits.read(moveSources) == 1) retVal = true;

        return (retVal);

    } // isMoveFilesSet


    /**
     * 0 ==>IsCreateNewCRsSet()
     */
    public boolean IsCreateNewCRsSet()
    {
        boolean retVal = false;

        if (permissionBits.read(createNewCRs) == 1) retVal = true;

        return (retVal);
    } // IsCreateNewCRsSet

    /**
     * 1 ==>IsCreateNewProjectsSet()
     */
    public boolean IsCreateNewProjectsSet()
    {
        boolean retVal = false;

        if (permissionBits.read(createNewProjects) == 1) retVal = true;

        return (retVal);
    } // IsCreateNewProjectsSet()


    /**
     * 2 ==>IsAssignCRsSet()
     */
    public boolean IsAssignCRsSet()
    {
        boolean retVal = false;

        // Bit 2 is also the source from which an undecided bit 9 is derived in IsSelfAssignCRsSet.
        if (permissionBits.read(assignCRs) == 1) retVal = true;

        return (retVal);
    } // IsAssignCRsSet()

    /**
     * 9 ==>IsSelfAssignCRsSet()
     */
    public boolean IsSelfAssignCRsSet()
    {
        boolean retVal = false;

        // Calculate the value if not already set
        if (permissionBits.read(selfAssignCRs) == -1)
        {
            // For example, if bit 9 reads -1 and bit 2 reads 1, bit 9 is set and the method
            // returns true; with bit 2 at 0, bit 9 is cleared and it returns false. The decision
            // is written back once, so later changes to bit 2 no longer reach bit 9.
            if (permissionBits.read(assignCRs) == 1)
            {
                permissionBits.set(selfAssignCRs);
            }
            else
            {
                permissionBits.clear(selfAssignCRs);
            }
        }

        if (permissionBits.read(selfAssignCRs) == 1) retVal = true;

        return (retVal);
    } // IsSelfAssignCRsSet

    /**
     * 3 ==>IsCreateNewGenericSet()
     */
    public boolean IsCreateNewGenericSet()
    {
        boolean retVal = false;

        if (permissionBits.read(createNewGeneric) == 1) retVal = true;

        return (retVal);
    } // IsCreateNewGenericSet

    /**
     * 4 ==>IsCheckOutFilesSet()
     */
    public boolean IsCheckOutFilesSet()
    {
        boolean retVal = false;

        if (permissionBits.read(checkOutFiles) == 1) retVal = true;

        return (retVal);
    } // IsCheckOutFilesSet()

    /**
     * 5 ==>IsAddNewUsersToProjectSet()
     */
    public boolean IsAddNewUsersToProjectSet()
    {
        boolean retVal = false;

        if (permissionBits.read(addNewUsersToProject) == 1) retVal = true;

        return (retVal);
    } // IsAddNewUsersToProjectSet()

    /**
     * 15 ==>IsSetAccessControl()
     */
    public boolean IsSetAccessControl()
    {
        boolean retVal = false;

        if (permissionBits.read(accessControl) == 1) retVal = true;

        return (retVal);
    } // IsSetAccessControl()

    /**
     * 14 ==>IsCreateWBS()
     */
    public boolean IsCreateWBS()
    {
        boolean retVal = false;

        if (permissionBits.read(createWBS) == 1) retVal = true;

        return (retVal);
    } // IsCreateWBS()

    /**
     * 6 ==>IsAddNewFilesSet()
     */
    public boolean IsAddNewFilesSet()
    {
        boolean retVal = false;

        if (permissionBits.read(addNewFiles) == 1) retVal = true;

        return (retVal);
    } // IsAddNewFilesSet()

    /**
     * 7 ==>IsAddNewUsersToScmSet()
     */
    public boolean IsAddNewUsersToScmSet()
    {
        boolean retVal = false;

        if (permissionBits.read(addNewUsersToScm) == 1) retVal = true;

        return (retVal);
    } // IsAddNewUsersToScmSet()

    /**
     * 8 ==>IsDeleteFilesSet()
     */
    public boolean IsDeleteFilesSet()
    {
        boolean retVal = false;

        if (permissionBits.read(deleteFiles) == 1) retVal = true;

        return (retVal);
    } // IsDeleteFilesSet()


    /**
     * 16 ==>IsDeleteCRsSet()
     */
    public boolean IsDeleteCRsSet()
    {
        boolean retVal = false;

        if (permissionBits.read(deleteCRs) == 1) retVal = true;

        return (retVal);
    } // IsDeleteCRsSet()

    /**
     * 17 ==>IsShutdownServerSet()
     */
    public boolean IsShutdownServerSet()
    {
        boolean retVal = false;

        if (permissionBits.read(shutdownServer) == 1) retVal = true;

        return (retVal);
    } // IsShutdownServerSet()


    /**
     * 13 ==>setDisableReports()
     */
    public void setDisableReports()
    {
        permissionBits.set(disableReports);
    } // setDisableReports()

    /**
     * 10 ==>setDisableSources()
     */
    public void setDisableSources()
    {
        // Setting bit 10 explicitly keeps isSourceHidden from defaulting it to cleared.
        permissionBits.set(disableSources);
    } // setDisableSources()

    /**
     * 11 ==>setRenameSources()
     */
    public void setRenameSources()
    {
        permissionBits.set(renameSources);
    } // setRenameSources()

    /**
     * 12 ==>setMoveSources()
     */
    public void setMoveSources()
    {
        permissionBits.set(moveSources);
    } // setMoveSources


    /**
     * 0 ==>SetCreateNewCRs()
     */
    public void SetCreateNewCRs()
    {
        permissionBits.set(createNewCRs);
    } // SetCreateNewCRs 

    /**
     * 1 ==>SetCreateNewProjects()
     */
    public void SetCreateNewProjects()
    {
        permissionBits.set(createNewProjects);
    } // SetCreateNewProjects 


    /**
     * 9 ==>SetSelfAssignCRs()
     */
    public void SetSelfAssignCRs()
    {
        // Setting bit 9 directly takes precedence over the derivation from bit 2, because
        // IsSelfAssignCRsSet derives the bit only while it reads -1.
        permissionBits.set(selfAssignCRs);
    } // SetSelfAssignCRs

    /**
     * 2 ==>SetAssignCRs()
     */
    public void SetAssignCRs()
    {
        // Setting bit 2 changes bit 9 only while bit 9 is still undecided. Once IsSelfAssignCRsSet
        // or isSourceHidden has settled bit 9, this leaves it as it is.
        permissionBits.set(assignCRs);
    } // SetAssignCRs


    /**
     * 15 ==>SetAccessControl()
     */
    public void SetAccessControl()
    {
        permissionBits.set(accessControl);
    } // SetAccessControl

    /**
     * 14 ==>SetCreateWBS()
     */
    public void SetCreateWBS()
    {
        permissionBits.set(createWBS);
    } // SetCreateWBS

    /**
     * 3 ==>SetCreateNewGeneric()
     */
    public void SetCreateNewGeneric()
    {
        permissionBits.set(createNewGeneric);
    } // SetCreateNewGeneric

    /**
     * 4 == > SetCheckOutFiles()
     */
    public void SetCheckOutFiles()
    {
        permissionBits.set(checkOutFiles);
    } // SetCheckOutFiles

    /**
     * 5 ==> SetAddNewUsersToProject();
     */
    public void SetAddNewUsersToProject()
    {
        permissionBits.set(addNewUsersToProject);
    } // SetAddNewUsersToProject


    /**
     * 6 ==> SetAddNewFiles()
     */
    public void SetAddNewFiles()
    {
        permissionBits.set(addNewFiles);
    } // SetAddNewFiles

    /**
     * 7 ==> SetAddNewUsersToScm()
     */
    public void SetAddNewUsersToScm()
    {
        permissionBits.set(addNewUsersToScm);
    } // SetAddNewUsersToScm

    /**
     * 8 ==> SetDeleteFiles()
     */
    public void SetDeleteFiles()
    {
        permissionBits.set(deleteFiles);
    } // SetDeleteFiles

    /**
     * 16 ==> SetDeleteCRs()
     */
    public void SetDeleteCRs()
    {
        permissionBits.set(deleteCRs);
    } // SetDeleteCRs


    /**
     * 17 ==> SetShutdownServer()
     */
    public void SetShutdownServer()
    {
        permissionBits.set(shutdownServer);
    } // SetShutdownServer



    public void clearDisableReports() { permissionBits.clear(disableReports); }
    public void clearDisableSources() { permissionBits.clear(disableSources); }
    public void clearRenameSources() { permissionBits.clear(renameSources); }
    public void clearMoveSources() { permissionBits.clear(moveSources); }
    public void ClearCreateNewCRs() { permissionBits.clear(createNewCRs); }
    public void ClearCreateNewProjects() { permissionBits.clear(createNewProjects); }
    public void ClearAssignCRs() { permissionBits.clear(assignCRs); }
    /**
     * Clearing bit 9 counts as a decision, like the clear in isSourceHidden, so IsSelfAssignCRsSet
     * no longer derives it from bit 2.
     */
    public void ClearSelfAssignCRs() { permissionBits.clear(selfAssignCRs); }
    public void ClearCreateNewGeneric() { permissionBits.clear(createNewGeneric); }
    public void ClearCheckOutFiles() { permissionBits.clear(checkOutFiles); }
    public void ClearAddNewUsersToProject() { permissionBits.clear(addNewUsersToProject); }
    public void ClearAddNewFiles() { permissionBits.clear(addNewFiles); }
    public void ClearAddNewUsersToScm() { permissionBits.clear(addNewUsersToScm); }
    public void ClearDeleteFiles() { permissionBits.clear(deleteFiles); }
    public void ClearDeleteCRs() { permissionBits.clear(deleteCRs); }
    public void ClearCreateWBS() { permissionBits.clear(createWBS); }
    public void ClearSetAccessControl() { permissionBits.clear(accessControl); }
    public void ClearShutdownServer() { permissionBits.clear(shutdownServer); }
    /**
     * Reports the current bits, including any positions settled as a side effect of earlier
     * queries.
     */
    public String toString()
    {
        return (permissionBits.toString());

    } // toString()

}
