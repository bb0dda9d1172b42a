package scm.utilities;

/**
 * Class which parses an 18 bit Permission String.
 */
public class ParsePerms
{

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
    public static final String presetPermissionsOne = "111111111101101111";
    public static final String presetPermissionsTwo = "111101000100000000";
    public static final String noPermissions = "000000000000000000";
    public static final String projectEngineerRole = "Project Engineer";

    public ParsePerms(String permissions)
    {
        int permissionsLength = permissions.length();

        permissionBits = new BitVector(permissions, permissionsLength);
    } // ()

    public static String combine(String base,
                                 String newstuff)
    {
        ParsePerms pp = new ParsePerms(base);

        return (pp.combine(newstuff));

    } // combine()

    public String combine(String newstuff)
    {
        return (permissionBits.or(newstuff));

    } // combine()

    /**
     * 10 ==>isSourceHidden()
     */
    public boolean isSourceHidden()
    {
        boolean retVal = false;

        // Resolve the self assign bit (9) from the assign bit if it is unset (-1)
        IsSelfAssignCRsSet();

        // Calculate the value if not already set
        if (permissionBits.read(10) == -1) permissionBits.clear(10);

        if (permissionBits.read(10) == 1) retVal = true;

        return (retVal);

    } // isSourceHidden()

    /**
     * 13 ==>isReportsViewDisabled()
     */
    public boolean isReportsViewDisabled()
    {
        boolean retVal = false;

        if (permissionBits.read(13) == 1) retVal = true;

        return (retVal);

    } // isReportsViewDisabled


    /**
     * 11 ==>isRenameFilesSet()
     */
    public boolean isRenameFilesSet()
    {
        boolean retVal = false;

        if (permissionBits.read(11) == 1) retVal = true;

        return (retVal);

    } // isRenameFilesSet


    /**
     * 12 ==>isMoveFilesSet()
     */
    public boolean isMoveFilesSet()
    {
        boolean retVal = false;

        if (permissionBits.read(12) == 1) retVal = true;

        return (retVal);

    } // isMoveFilesSet


    /**
     * 0 ==>IsCreateNewCRsSet()
     */
    public boolean IsCreateNewCRsSet()
    {
        boolean retVal = false;

        if (permissionBits.read(0) == 1) retVal = true;

        return (retVal);
    } // IsCreateNewCRsSet

    /**
     * 1 ==>IsCreateNewProjectsSet()
     */
    public boolean IsCreateNewProjectsSet()
    {
        boolean retVal = false;

        if (permissionBits.read(1) == 1) retVal = true;

        return (retVal);
    } // IsCreateNewProjectsSet()


    /**
     * 2 ==>IsAssignCRsSet()
     */
    public boolean IsAssignCRsSet()
    {
        boolean retVal = false;

        if (permissionBits.read(2) == 1) retVal = true;

        return (retVal);
    } // IsAssignCRsSet()

    /**
     * 9 ==>IsSelfAssignCRsSet()
     */
    public boolean IsSelfAssignCRsSet()
    {
        boolean retVal = false;

        // Calculate the value if not already set
        if (permissionBits.read(9) == -1)
        {
            if (permissionBits.read(2) == 1)
            {
                permissionBits.set(9);
            }
            else
            {
                permissionBits.clear(9);
            }
        }

        if (permissionBits.read(9) == 1) retVal = true;

        return (retVal);
    } // IsSelfAssignCRsSet

    /**
     * 3 ==>IsCreateNewGenericSet()
     */
    public boolean IsCreateNewGenericSet()
    {
        boolean retVal = false;

        if (permissionBits.read(3) == 1) retVal = true;

        return (retVal);
    } // IsCreateNewGenericSet

    /**
     * 4 ==>IsCheckOutFilesSet()
     */
    public boolean IsCheckOutFilesSet()
    {
        boolean retVal = false;

        if (permissionBits.read(4) == 1) retVal = true;

        return (retVal);
    } // IsCheckOutFilesSet()

    /**
     * 5 ==>IsAddNewUsersToProjectSet()
     */
    public boolean IsAddNewUsersToProjectSet()
    {
        boolean retVal = false;

        if (permissionBits.read(5) == 1) retVal = true;

        return (retVal);
    } // IsAddNewUsersToProjectSet()

    /**
     * 15 ==>IsSetAccessControl()
     */
    public boolean IsSetAccessControl()
    {
        boolean retVal = false;

        if (permissionBits.read(15) == 1) retVal = true;

        return (retVal);
    } // IsSetAccessControl()

    /**
     * 14 ==>IsCreateWBS()
     */
    public boolean IsCreateWBS()
    {
        boolean retVal = false;

        if (permissionBits.read(14) == 1) retVal = true;

        return (retVal);
    } // IsCreateWBS()

    /**
     * 6 ==>IsAddNewFilesSet()
     */
    public boolean IsAddNewFilesSet()
    {
        boolean retVal = false;

        if (permissionBits.read(6) == 1) retVal = true;

        return (retVal);
    } // IsAddNewFilesSet()

    /**
     * 7 ==>IsAddNewUsersToScmSet()
     */
    public boolean IsAddNewUsersToScmSet()
    {
        boolean retVal = false;

        if (permissionBits.read(7) == 1) retVal = true;

        return (retVal);
    } // IsAddNewUsersToScmSet()

    /**
     * 8 ==>IsDeleteFilesSet()
     */
    public boolean IsDeleteFilesSet()
    {
        boolean retVal = false;

        if (permissionBits.read(8) == 1) retVal = true;

        return (retVal);
    } // IsDeleteFilesSet()


    /**
     * 16 ==>IsDeleteCRsSet()
     */
    public boolean IsDeleteCRsSet()
    {
        boolean retVal = false;

        if (permissionBits.read(16) == 1) retVal = true;

        return (retVal);
    } // IsDeleteCRsSet()

    /**
     * 17 ==>IsShutdownServerSet()
     */
    public boolean IsShutdownServerSet()
    {
        boolean retVal = false;

        if (permissionBits.read(17) == 1) retVal = true;

        return (retVal);
    } // IsShutdownServerSet()


    /**
     * 13 ==>setDisableReports()
     */
    public void setDisableReports()
    {
        permissionBits.set(13);
    } // setDisableReports()

    /**
     * 10 ==>setDisableSources()
     */
    public void setDisableSources()
    {
        permissionBits.set(10);
    } // setDisableSources()

    /**
     * 11 ==>setRenameSources()
     */
    public void setRenameSources()
    {
        permissionBits.set(11);
    } // setRenameSources()

    /**
     * 12 ==>setMoveSources()
     */
    public void setMoveSources()
    {
        permissionBits.set(12);
    } // setMoveSources


    /**
     * 0 ==>SetCreateNewCRs()
     */
    public void SetCreateNewCRs()
    {
        permissionBits.set(0);
    } // SetCreateNewCRs 

    /**
     * 1 ==>SetCreateNewProjects()
     */
    public void SetCreateNewProjects()
    {
        permissionBits.set(1);
    } // SetCreateNewProjects 


    /**
     * 9 ==>SetSelfAssignCRs()
     */
    public void SetSelfAssignCRs()
    {
        permissionBits.set(9);
    } // SetSelfAssignCRs

    /**
     * 2 ==>SetAssignCRs()
     */
    public void SetAssignCRs()
    {
        permissionBits.set(2);
    } // SetAssignCRs


    /**
     * 15 ==>SetAccessControl()
     */
    public void SetAccessControl()
    {
        permissionBits.set(15);
    } // SetAccessControl

    /**
     * 14 ==>SetCreateWBS()
     */
    public void SetCreateWBS()
    {
        permissionBits.set(14);
    } // SetCreateWBS

    /**
     * 3 ==>SetCreateNewGeneric()
     */
    public void SetCreateNewGeneric()
    {
        permissionBits.set(3);
    } // SetCreateNewGeneric

    /**
     * 4 == > SetCheckOutFiles()
     */
    public void SetCheckOutFiles()
    {
        permissionBits.set(4);
    } // SetCheckOutFiles

    /**
     * 5 ==> SetAddNewUsersToProject();
     */
    public void SetAddNewUsersToProject()
    {
        permissionBits.set(5);
    } // SetAddNewUsersToProject


    /**
     * 6 ==> SetAddNewFiles()
     */
    public void SetAddNewFiles()
    {
        permissionBits.set(6);
    } // SetAddNewFiles

    /**
     * 7 ==> SetAddNewUsersToScm()
     */
    public void SetAddNewUsersToScm()
    {
        permissionBits.set(7);
    } // SetAddNewUsersToScm

    /**
     * 8 ==> SetDeleteFiles()
     */
    public void SetDeleteFiles()
    {
        permissionBits.set(8);
    } // SetDeleteFiles

    /**
     * 16 ==> SetDeleteCRs()
     */
    public void SetDeleteCRs()
    {
        permissionBits.set(16);
    } // SetDeleteCRs


    /**
     * 17 ==> SetShutdownServer()
     */
    public void SetShutdownServer()
    {
        permissionBits.set(17);
    } // SetShutdownServer



    public void clearDisableReports() { permissionBits.clear(13); }
    public void clearDisableSources() { permissionBits.clear(10); }
    public void clearRenameSources() { permissionBits.clear(11); }
    public void clearMoveSources() { permissionBits.clear(12); }
    public void ClearCreateNewCRs() { permissionBits.clear(0); }
    public void ClearCreateNewProjects() { permissionBits.clear(1); }
    public void ClearAssignCRs() { permissionBits.clear(2); }
    public void ClearSelfAssignCRs() { permissionBits.clear(9); }
    public void ClearCreateNewGeneric() { permissionBits.clear(3); }
    public void ClearCheckOutFiles() { permissionBits.clear(4); }
    public void ClearAddNewUsersToProject() { permissionBits.clear(5); }
    public void ClearAddNewFiles() { permissionBits.clear(6); }
    public void ClearAddNewUsersToScm() { permissionBits.clear(7); }
    public void ClearDeleteFiles() { permissionBits.clear(8); }
    public void ClearDeleteCRs() { permissionBits.clear(16); }
    public void ClearCreateWBS() { permissionBits.clear(14); }
    public void ClearSetAccessControl() { permissionBits.clear(15); }
    public void ClearShutdownServer() { permissionBits.clear(17); }
    public String toString()
    {
        return (permissionBits.toString());

    } // toString()

}
