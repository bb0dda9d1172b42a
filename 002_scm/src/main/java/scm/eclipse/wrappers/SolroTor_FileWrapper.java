package scm.eclipse.wrappers;

import java.io.File;
import java.util.Vector;

import scm.exceptions.DoesNotExistException;
import scm.interfaces.File_int;
import scm.interfaces.Project_int;
import scm.interfaces.ScmCR_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.proxy.ClientToProxyManager;
import scm.transport.CurrentFile_d;
import scm.transport.FileDescriptor_d;
import scm.transport.FileHdr_d;
import scm.transport.Reservation_d;
import scm.utilities.FileHelper;
import scm.utilities.ParsePerms;
import scm.utilities.SCMFileMgmt;
import scm.utilities.ScmClientReservationManager;

// Wrappers - generic file access between client and interface layer
// -----------------------------------------------------------------------------
public class SolroTor_FileWrapper
{
    // Defines
    // ---------------------------------
    public static String FILE_TYPE_BINARY = "BINARY";
    /**
     * getCRC compares its fileType argument against FILE_TYPE_BINARY with equals. These are
     * strings, unlike the int constants of FileDescriptor_d that the repository calls take.
     */
    public static String FILE_TYPE_TEXT = "TEXT";

    // Unlock File
    // -----------------------------------------------------------------------
    public static void unlockFile(Vector userInfo, String folderPath, String filePath) throws Exception
    {
        // Variables
        Scmd_int scmd = null;
        User_int user = null;
        Vector loginSession = null;
        Vector projectSession = null;
        Project_int projectObj = null;
        File_int file;
        String userServer;
        String projectServer;
        String fileUser;

        // The file must exist, must not be in edit state 1, and must be out for edit by this user.
        // A soft lock is released with undoSoftLock and a hard lock with unlockEditFlag. Here
        // filePath goes into the descriptor as given, not reduced to its last name element as in
        // the other methods.
        try
        {
            // Need to be able to get project object, and get the file
            // object out of that. Once we have that, all operations are
            // simply calls to method on that object

            // Build up userID
            userServer = (String) userInfo.get(2) + "@";
            // The session key is user@<index 0>:<index 1>. For example, userInfo ["srv", "7000",
            // "dev", "PRJ", "main"] gives "dev@srv:7000", and the project key appends ":PRJ" to
            // make "dev@srv:7000:PRJ". A userInfo with fewer than five elements throws
            // ArrayIndexOutOfBoundsException from Vector.get.
            userServer = userServer + (String) userInfo.get(0) + ":" + (String) userInfo.get(1);

            // See if user is logged in first
            if (!SolroTor_AuthManager.getLoginStatus(userServer))
            {
                // This should not happen, they you should not be able to
                // access the file without having logged in
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " needs to login to server: " + userServer);
            }

            // Get the login session
            loginSession = SolroTor_AuthManager.getLoginSession(userServer);

            // Should have 2 vars in the session list, scmd and user interface
            // handles
            scmd = (Scmd_int) loginSession.get(0);
            user = (User_int) loginSession.get(1);

            // See if we have a session for the project cached
            projectServer = userServer + ":" + (String) userInfo.get(3);

            // If project not in cache, add it
            if (!SolroTor_AuthManager.isProjectCached(projectServer))
                SolroTor_AuthManager.cacheProjectSession(userInfo);

            // Get project session from cache - can't be null at this point
            projectSession = SolroTor_AuthManager.getProjectSession(projectServer);

            // Should have objects
            projectObj = (Project_int) projectSession.get(0);

            // Get the file interface object
            file = projectObj
                    .getFile(new FileDescriptor_d(filePath, SCMFileMgmt.getDirectoryElements(folderPath), (String) userInfo
                            .get(4), (String) userInfo.get(3)));

            // File should not be null
            if (file == null)
                throw new Exception("UnlockError: Unable to obtain file " + filePath);

            // If the file is checked out to the desktop (edit state 1), it
            // cannot be unlocked
            if (file.getMyEditState() == 1)
                throw new Exception("UnlockError: File " + filePath + " is currently checked out to the desktop "
                        + "and cannot be unlocked");

            // OK, can unlock files now
            fileUser = null;

            // See if this is a soft lock
            boolean isSoftLock = file.isSoftLockedByUser();

            // Can't get edit user off of soft-lock file, the current user
            // is assumed to be the editor
            if (isSoftLock)
                fileUser = (String) userInfo.get(2);
            else
                fileUser = file.getEditor();

            // null is returned if no user editing file
            if (fileUser == null)
                throw new Exception("UnlockError: File " + filePath + " is not out for edit");

            // String.equals is case-sensitive. For a soft lock, fileUser was just set from
            // userInfo, so this only rejects hard locks held by someone else.
            if (!fileUser.equals((String) userInfo.get(2)))
                throw new Exception("UnlockError: Sorry, the file " + filePath + " is checked out by " + fileUser
                        + " and can only be unlocked by that user");

            // Release the lock for file
            if (isSoftLock)
                file.undoSoftLock();
            else
                file.unlockEditFlag();
        } catch (Exception e)
        {
            // The exception is rethrown unchanged, so its type and message reach the caller as the
            // repository layer raised them.
            throw e;
        }
    }

    // Checkout File
    // -----------------------------------------------------------------------
    public static void checkoutFile(Vector userInfo, String folderPath, String filePath, String crId, int lockType) throws Exception
    {
        // This delegates with forRecommon false, so getSource is asked for a normal checkout.
        checkoutFile(userInfo, folderPath, filePath, crId, lockType, false);
    }

    // Checkout File
    // -----------------------------------------------------------------------
    public static void checkoutFile(Vector userInfo, String folderPath, String filePath, String crId, int lockType,
            boolean forRecommon) throws Exception
    {
        // Variables
        Scmd_int scmd = null;
        User_int user = null;
        Vector loginSession = null;
        Vector projectSession = null;
        Project_int projectObj = null;
        FileDescriptor_d fileDesc;
        CurrentFile_d scmFile;
        ScmClientReservationManager reservationManager;
        File_int file;

        String userServer;
        String projectServer;
        String fileName = null;
        String filePathAbs = null;
        String proxyHost;
        String proxyPort;

        boolean isUnlocked;
        boolean useProxy;

        int portNumber;
        int editLock;

        File localFile;

        // Order: session and project lookup, permission check, refusal of a locally writable file,
        // file lookup, concurrent-editor check, proxy settings, getSource, local write, then the
        // lockType 3 conversion. File.canWrite is false for a path that does not exist yet, so a
        // first checkout passes; only an existing writable file is refused. If any write step
        // throws, the conversion to a soft lock is skipped.
        try
        {
            // Need to be able to get project object, and get the file
            // object out of that. Once we have that, all operations are
            // simply calls to method on that object

            // Build up userID
            userServer = (String) userInfo.get(2) + "@";
            userServer = userServer + (String) userInfo.get(0) + ":" + (String) userInfo.get(1);

            // See if user is logged in first
            if (!SolroTor_AuthManager.getLoginStatus(userServer))
            {
                // This should not happen, they you should not be able to
                // access the file without having logged in
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " needs to login to server: " + userServer);
            }

            // Get the login session
            loginSession = SolroTor_AuthManager.getLoginSession(userServer);

            // Should have 2 vars in the session list, scmd and user interface
            // handles
            scmd = (Scmd_int) loginSession.get(0);
            user = (User_int) loginSession.get(1);

            // See if we have a session for the project cached
            projectServer = userServer + ":" + (String) userInfo.get(3);

            // If project not in cache, add it
            if (!SolroTor_AuthManager.isProjectCached(projectServer))
                SolroTor_AuthManager.cacheProjectSession(userInfo);

            // Get project session from cache - can't be null at this point
            projectSession = SolroTor_AuthManager.getProjectSession(projectServer);

            // Should have objects
            projectObj = (Project_int) projectSession.get(0);

            // Get reservation manager for interface
            reservationManager = (ScmClientReservationManager) projectSession.get(1);

            // Create new file handle to get absolute path info
            localFile = new File(filePath);

            // Get absolute path to file
            filePathAbs = localFile.getAbsolutePath();

            // Get the local file name
            fileName = localFile.getName();

            // Verify user has permissions to checkout files from
            // repository
            ParsePerms perms = new ParsePerms(user.getPermissions());
            // The user's own permissions are combined with projectObj.getPUserPerms() and
            // reparsed. The check below applies to the combined set, not to either one alone.
            perms = new ParsePerms(perms.combine(projectObj.getPUserPerms()));
            if (!perms.IsCheckOutFilesSet())
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " does not have permissions to check out files");

            // Verify the file is NOT writable on the current client
            // machine since it is never okay to overwrite a locally
            // writable file
            if (localFile.canWrite())
                throw new Exception("File " + fileName + " is writable and cannot be checked out");

            // Get the file interface object
            fileDesc = new FileDescriptor_d(fileName, SCMFileMgmt.getDirectoryElements(folderPath),
                    (String) userInfo.get(4), (String) userInfo.get(3));

            // Get the file object
            file = projectObj.getFile(fileDesc);

            // Verify the locking to see how to handle result
            // lockType: 1 = no lock, 2 = hard lock, 3 = concurrent lock
            // (hard lock converted to soft lock afterwards)
            // editLock: 0 = none, 1 = hard
            editLock = 0;

            // Only 1, 2 and 3 set the lock values. Any other lockType leaves editLock at 0, so
            // getSource is called as for lockType 1, but the concurrent-editor check below is
            // skipped for it.
            if (lockType == 1)
            {
                editLock = 0;
                isUnlocked = true;
            } else if ((lockType == 2) || (lockType == 3))
            {
                editLock = 1;
                isUnlocked = false;
            }

            // Don't care if check-out concurrent, or check-out hard-lock,
            // we only care if trying and uncommon somebody else's changes
            if (lockType == 1)
            {
                // See if multiple concurrent edits
                if ((file.getGenerics().size() > 1) && (file.numberOfSoftLocks() > 0))
                    throw new Exception("File " + fileName + " has multiple concurrent editors and " + "cannot be uncommoned");
            }

            // Use proxy?
            java.util.Vector proxyInfo = SolroTor_AuthManager.getProxyPrefs(userServer);
            // Proxy preferences are positional: index 0 host, index 1 port as a string, index 2 a
            // Boolean enable flag. A null or non-Boolean flag makes the cast or booleanValue throw
            // before any file is fetched.
            proxyHost = (String) proxyInfo.get(0);
            proxyPort = (String) proxyInfo.get(1);
            useProxy = ((Boolean) proxyInfo.get(2)).booleanValue();

            // Port defaults to 0 when not a number
            portNumber = 0;

            // Integer.valueOf throws NumberFormatException for null, an empty string, surrounding
            // spaces or a non-number. Each of these leaves the port at 0, which is still passed to
            // the proxy when the proxy is enabled. For example "8080" gives 8080, and both "" and
            // " 8080" give 0.
            try
            {
                portNumber = Integer.valueOf(proxyPort).intValue();
            } catch (NumberFormatException e)
            {
            }

            // Get file from SCM
            if (forRecommon)
            {
                // For a recommon the fifth getSource argument is true and the sixth false.
                // Otherwise the fifth is false, and the sixth is true only when editLock is 0,
                // that is for lockType 1 or an unrecognised lockType.
                scmFile = projectObj.getSource(fileDesc, true, filePathAbs, crId, true, false);
            } else
                scmFile = projectObj.getSource(fileDesc, true, filePathAbs, crId, false, (editLock == 0));

            // A reservation means the content is fetched separately, through the proxy or the
            // reservation manager. Without one, cData already holds it. All three writers get
            // localFile.toString(), the path as passed in, while getSource above was given
            // filePathAbs. They also get a trailing true, where writeFile, replacewithFile and
            // createTempFile pass false.
            if (scmFile.cReservation != null)
            {
                // First determine if this is a proxy request, or straight to
                // server
                if (useProxy)
                {
                    // Get the file from the proxy server
                    scmFile.cFileDesc.cVers = scmFile.cVersion;
                    // cVers must be copied from cVersion before the proxy call, so the proxy is
                    // asked for the version the server just returned.
                    ClientToProxyManager proxyInstance = ClientToProxyManager.getInstance(proxyHost, portNumber);
                    proxyInstance.getFile(scmFile.cFileDesc, scmFile.cReservation, localFile.toString(), true);
                } else
                {
                    // Retrieve the file through the reservation and store it locally
                    FileDescriptor_d scmFileDesc = scmFile.cFileDesc;
                    // Type, charset and end-of-line handling come from the descriptor the server
                    // returned, not from the request descriptor built above.
                    reservationManager.retrieveFileAndStore(scmFile.cReservation, localFile.toString(), scmFileDesc.cFileType,
                            scmFileDesc.cCharSet, scmFileDesc.cConvertEOLs, true);
                }
            } else
            {
                // No reservation, the file contents came back inline
                // Writes file based off of whether it is binary or text
                SCMFileMgmt.writeFile(localFile.toString(), scmFile.cData, scmFile.cFileDesc.cFileType, true);
            }

            // Convert hard-lock to soft
            if (lockType == 3)
                projectObj.getFile(fileDesc).convertHardLockToSoftLock();

        } catch (Exception e)
        {
            throw e;
        }
    }

    // Check in a file
    // ---------------------------------------------------------------------------
    public static void checkinFile(Vector userInfo, String folderPath, String filePath) throws Exception
    {
        // Variables
        Scmd_int scmd = null;
        User_int user = null;
        Vector loginSession = null;
        Vector projectSession = null;
        Project_int projectObj = null;
        ScmClientReservationManager reservationManager;
        String userServer;
        String projectServer;
        String fileUser;
        boolean isSoftLock;
        int fileType;

        // Order matters. Lookup, edit-state check, soft-lock handling, editor check, transfer,
        // checkIn, read-only, then proxy refresh. A soft lock is converted to a hard lock before
        // the editor is checked, so checkIn always runs against a hard lock. A merge-required file
        // is put back to its soft lock before the error is raised.
        try
        {
            // Need to be able to get project object, and get the file
            // object out of that. Once we have that, all operations are
            // simply calls to method on that object

            // Build up userID
            userServer = (String) userInfo.get(2) + "@";
            userServer = userServer + (String) userInfo.get(0) + ":" + (String) userInfo.get(1);

            // See if user is logged in first
            if (!SolroTor_AuthManager.getLoginStatus(userServer))
            {
                // This should not happen, they you should not be able to
                // access the file without having logged in
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " needs to login to server: " + userServer);
            }

            // Get the login session
            loginSession = SolroTor_AuthManager.getLoginSession(userServer);

            // Should have 2 vars in the session list, scmd and user interface
            // handles
            scmd = (Scmd_int) loginSession.get(0);
            user = (User_int) loginSession.get(1);

            // See if we have a session for the project cached
            projectServer = userServer + ":" + (String) userInfo.get(3);

            // If project not in cache, add it
            if (!SolroTor_AuthManager.isProjectCached(projectServer))
                SolroTor_AuthManager.cacheProjectSession(userInfo);

            // Get project session from cache - can't be null at this point
            projectSession = SolroTor_AuthManager.getProjectSession(projectServer);

            // Should have objects
            projectObj = (Project_int) projectSession.get(0);

            // Get reservation manager for interface
            reservationManager = (ScmClientReservationManager) projectSession.get(1);

            // Create new file handle
            File localFile = new File(filePath);

            // Get the local file name
            filePath = localFile.getName();

            // Get the file interface object
            FileDescriptor_d fileDesc = new FileDescriptor_d(filePath, SCMFileMgmt.getDirectoryElements(folderPath),
                    (String) userInfo.get(4), (String) userInfo.get(3));

            // Get the file object
            File_int file = projectObj.getFile(fileDesc);

            // File should not be null
            if (file == null)
                throw new Exception("CheckinError: Unable to obtain file " + filePath);

            // If the file is checked out to the desktop (edit state 1), it
            // cannot be checked in here
            if (file.getMyEditState() == 1)
                throw new Exception("CheckinError: File " + filePath + " is currently checked out to the desktop "
                        + "and cannot be unlocked");

            // OK, can check in files now
            fileUser = null;

            // See if this is a soft lock
            isSoftLock = file.isSoftLockedByUser();

            // Can't get edit user off of soft-lock file, the current user
            // is assumed to be the editor
            if (isSoftLock)
            {
                // Assume this is going to be the case
                fileUser = (String) userInfo.get(2);

                // Convert soft lock to hard lock
                file.convertSoftLockToHardLock();

                // Merge is required
                if (file.isMergeRequired())
                {
                    // Reverting before the throw puts the file back under the soft lock it had on
                    // entry. Without it the file would stay hard-locked by the conversion above,
                    // while the caller is only told that a merge is needed.
                    file.revertToPreviousSoftLock();
                    throw new Exception("ConcurrentCheckout: File " + filePath + " is checked out concurrently "
                            + "and requires merging");
                }
            } else
                fileUser = file.getEditor();

            // null is returned if no user editing file
            if (fileUser == null)
                throw new Exception("CheckinError: File " + filePath + " is not out for edit");

            // For a soft lock, fileUser was set from userInfo above and always matches, so only a
            // hard lock held by another user fails here.
            if (!fileUser.equals((String) userInfo.get(2)))
                throw new Exception("CheckinError: Sorry, the file " + filePath + " is checked out by " + fileUser
                        + " and can only be unlocked by that user");

            // Reservation variables
            Reservation_d serverReservation = null;

            // Get the file type
            fileType = file.getFileType();

            // Generate reservation for file transfer
            serverReservation = reservationManager.getServerSideReservation();

            // Transfer file to server
            if (serverReservation != null)
                reservationManager.transmitResourceToServer(serverReservation, localFile, fileType);

            String fileCRC = "";

            // Check the file in
            file.checkIn(serverReservation, false, false);

            // Set the local file read only after checkin
            localFile.setReadOnly();

            // Update proxy cache
            // --------------------------
            // Use proxy?
            java.util.Vector proxyInfo = SolroTor_AuthManager.getProxyPrefs(userServer);
            String proxyHost = (String) proxyInfo.get(0);
            String proxyPort = (String) proxyInfo.get(1);
            boolean useProxy = ((Boolean) proxyInfo.get(2)).booleanValue();

            // Port defaults to 0 when not a number
            int portNumber = 0;

            try
            {
                portNumber = Integer.valueOf(proxyPort).intValue();
            } catch (NumberFormatException e)
            {
            }

            // Update proxy if in use
            if (useProxy)
            {
                try
                {
                    // Get from server
                    CurrentFile_d scmFile = projectObj.getSource(fileDesc, null);
                    // The source is read again after check-in so that the proxy receives the
                    // version just created, with cVers copied before updateFile.
                    scmFile.cFileDesc.cVers = scmFile.cVersion;

                    ClientToProxyManager proxyInstance = ClientToProxyManager.getInstance(proxyHost, portNumber);
                    proxyInstance.updateFile(scmFile.cFileDesc, scmFile.cReservation);
                } catch (Exception e)
                {
                    // By this point checkIn has already run and the local file is read-only. So
                    // this message means the repository holds the new version and only the proxy
                    // copy is out of date. The original exception is dropped and only this text
                    // reaches the caller.
                    throw new Exception("Failed to update proxy cache");
                }
            }
            // --------------------------

        } catch(DoesNotExistException e)
        {
            // filePath holds only the file name here, because it was reassigned above. For
            // example, folder "src" and "dir/A.java" are reported as "src" + File.separator +
            // "A.java". This catch covers a DoesNotExistException from any step in the try, not
            // only the lookup.
            throw new Exception("File: " + folderPath + File.separator + filePath + " does not exist in the repository to check-in, did you mean to use \"Add Source\" instead ?", e);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    // Check in concurrent file
    // ---------------------------------------------------------------------------
    public static void checkinConcurrent(Vector userInfo, String folderPath, String filePath) throws Exception
    {
        // Variables
        Scmd_int scmd = null;
        User_int user = null;
        Vector loginSession = null;
        Vector projectSession = null;
        Project_int projectObj = null;
        ScmClientReservationManager reservationManager;
        String userServer;
        String projectServer;
        String fileUser;
        boolean isSoftLock;
        int fileType;

        // This runs the same steps as checkinFile, with two differences. After a soft lock is
        // converted to a hard lock, isMergeRequired is not consulted. And a DoesNotExistException
        // is rethrown unchanged, without the "Add Source" wording.
        try
        {
            // Need to be able to get project object, and get the file
            // object out of that. Once we have that, all operations are
            // simply calls to method on that object

            // Build up userID
            userServer = (String) userInfo.get(2) + "@";
            userServer = userServer + (String) userInfo.get(0) + ":" + (String) userInfo.get(1);

            // See if user is logged in first
            if (!SolroTor_AuthManager.getLoginStatus(userServer))
            {
                // This should not happen, they you should not be able to
                // access the file without having logged in
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " needs to login to server: " + userServer);
            }

            // Get the login session
            loginSession = SolroTor_AuthManager.getLoginSession(userServer);

            // Should have 2 vars in the session list, scmd and user interface
            // handles
            scmd = (Scmd_int) loginSession.get(0);
            user = (User_int) loginSession.get(1);

            // See if we have a session for the project cached
            projectServer = userServer + ":" + (String) userInfo.get(3);

            // If project not in cache, add it
            if (!SolroTor_AuthManager.isProjectCached(projectServer))
                SolroTor_AuthManager.cacheProjectSession(userInfo);

            // Get project session from cache - can't be null at this point
            projectSession = SolroTor_AuthManager.getProjectSession(projectServer);

            // Should have objects
            projectObj = (Project_int) projectSession.get(0);

            // Get reservation manager for interface
            reservationManager = (ScmClientReservationManager) projectSession.get(1);

            // Create new file handle
            File localFile = new File(filePath);

            // Get the local file name
            filePath = localFile.getName();

            // Get the file interface object
            FileDescriptor_d fileDesc = new FileDescriptor_d(filePath, SCMFileMgmt.getDirectoryElements(folderPath),
                    (String) userInfo.get(4), (String) userInfo.get(3));

            // Get the file object
            File_int file = projectObj.getFile(fileDesc);

            // File should not be null
            if (file == null)
                throw new Exception("CheckinError: Unable to obtain file " + filePath);

            // If the file is checked out to the desktop (edit state 1), it
            // cannot be checked in here
            if (file.getMyEditState() == 1)
                throw new Exception("CheckinError: File " + filePath + " is currently checked out to the desktop "
                        + "and cannot be unlocked");

            // OK, can check in files now
            fileUser = null;

            // See if this is a soft lock
            isSoftLock = file.isSoftLockedByUser();

            // Can't get edit user off of soft-lock file, the current user
            // is assumed to be the editor
            if (isSoftLock)
            {
                // Assume this is going to be the case
                fileUser = (String) userInfo.get(2);

                // Convert soft lock to hard lock
                file.convertSoftLockToHardLock();
            } else
                fileUser = file.getEditor();

            // null is returned if no user editing file
            if (fileUser == null)
                throw new Exception("CheckinError: File " + filePath + " is not out for edit");

            // As in checkinFile, the soft-lock branch always passes this check; only a hard lock
            // held by another user fails.
            if (!fileUser.equals((String) userInfo.get(2)))
                throw new Exception("CheckinError: Sorry, the file " + filePath + " is checked out by " + fileUser
                        + " and can only be unlocked by that user");

            // Reservation variables
            Reservation_d serverReservation = null;

            // Get the file type
            fileType = file.getFileType();

            // Generate reservation for file transfer
            serverReservation = reservationManager.getServerSideReservation();

            // Transfer file to server
            if (serverReservation != null)
                reservationManager.transmitResourceToServer(serverReservation, localFile, fileType);

            String fileCRC = "";

            // Check the file in
            file.checkIn(serverReservation, false, false);

            // Set the local file read only after checkin
            localFile.setReadOnly();

            // Update proxy cache
            // --------------------------
            // Use proxy?
            java.util.Vector proxyInfo = SolroTor_AuthManager.getProxyPrefs(userServer);
            String proxyHost = (String) proxyInfo.get(0);
            String proxyPort = (String) proxyInfo.get(1);
            boolean useProxy = ((Boolean) proxyInfo.get(2)).booleanValue();

            // Port defaults to 0 when not a number
            int portNumber = 0;

            try
            {
                portNumber = Integer.valueOf(proxyPort).intValue();
            } catch (NumberFormatException e)
            {
            }

            // Update proxy if in use
            if (useProxy)
            {
                try
                {
                    // Get from server
                    CurrentFile_d scmFile = projectObj.getSource(fileDesc, null);

                    // cVers must be set before updateFile so the proxy caches the version produced
                    // by this check-in.
                    scmFile.cFileDesc.cVers = scmFile.cVersion;

                    ClientToProxyManager proxyInstance = ClientToProxyManager.getInstance(proxyHost, portNumber);
                    proxyInstance.updateFile(scmFile.cFileDesc, scmFile.cReservation);
                } catch (Exception e)
                {
                    // The check-in has already completed when this is thrown; only the proxy copy
                    // failed, and the cause is not attached.
                    throw new Exception("Failed to update proxy cache");
                }
            }
            // --------------------------

        } catch (Exception e)
        {
            throw e;
        }
    }

    // Check in a file into its generic and recommon it with another generic
    // ---------------------------------------------------------------------------
    public static void checkinRecommon(Vector userInfo, String folderPath, String filePath, String recommonGen) throws Exception
    {
        // Variables
        Scmd_int scmd = null;
        User_int user = null;
        Vector loginSession = null;
        Vector projectSession = null;
        Project_int projectObj = null;
        ScmClientReservationManager reservationManager;
        String userName;
        String userServer;
        String projectServer;
        int fileType;
        boolean isSoftLock;
        boolean isSoftLockRecommon;

        // Both files, one per generic, must be in edit state 2, hard-locked and held by this user,
        // before either transfer starts. The other methods reject edit state 1 instead. Any
        // exception is logged through the user handle, if one was obtained, and then rethrown.
        try
        {
            // Need to be able to get project object, and get the file
            // object out of that. Once we have that, all operations are
            // simply calls to method on that object

            // Build up userID
            userName = (String) userInfo.get(2);
            // userName is kept separately because both editors are compared against it below.
            userServer = userName + "@";
            userServer = userServer + (String) userInfo.get(0) + ":" + (String) userInfo.get(1);

            // See if user is logged in first
            if (!SolroTor_AuthManager.getLoginStatus(userServer))
            {
                // This should not happen, they you should not be able to
                // access the file without having logged in
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " needs to login to server: " + userServer);
            }

            // Get the login session
            loginSession = SolroTor_AuthManager.getLoginSession(userServer);

            // Should have 2 vars in the session list, scmd and user interface
            // handles
            scmd = (Scmd_int) loginSession.get(0);
            user = (User_int) loginSession.get(1);

            // See if we have a session for the project cached
            String project = (String) userInfo.get(3);
            projectServer = userServer + ":" + project;

            // If project not in cache, add it
            if (!SolroTor_AuthManager.isProjectCached(projectServer))
                SolroTor_AuthManager.cacheProjectSession(userInfo);

            // Get project session from cache - can't be null at this point
            projectSession = SolroTor_AuthManager.getProjectSession(projectServer);

            // Should have objects
            projectObj = (Project_int) projectSession.get(0);

            // Get reservation manager for interface
            reservationManager = (ScmClientReservationManager) projectSession.get(1);

            // Create new file handle
            File localFile = new File(filePath);

            // Get the local file name
            filePath = localFile.getName();

            // Get the file interface object
            String initGen = (String) userInfo.get(4);

            // The two descriptors differ only in generic: initGen from userInfo index 4 and
            // recommonGen from the caller.
            FileDescriptor_d fileDesc = new FileDescriptor_d(filePath, SCMFileMgmt.getDirectoryElements(folderPath), initGen,
                    project);

            // Get recommon file descriptor
            FileDescriptor_d fileDescRecommon = new FileDescriptor_d(filePath, SCMFileMgmt.getDirectoryElements(folderPath),
                    recommonGen, project);

            // Get the file objects in both generics
            File_int fileInit = projectObj.getFile(fileDesc);
            File_int fileRecommon = projectObj.getFile(fileDescRecommon);

            // File should not be null
            if (fileInit == null)
                throw new Exception("CheckinError: Unable to obtain file " + filePath + " for generic " + initGen);

            // File should not be null
            if (fileRecommon == null)
                throw new Exception("CheckinError: Unable to obtain file " + filePath + " for generic " + recommonGen);

            // Both files must be checked out to the desktop (edit state 2)
            if ((fileInit.getMyEditState() != 2)
                    || (fileRecommon.getMyEditState() != 2))
                throw new Exception("CheckinError: File " + filePath + " is not currently checked out to the desktop.\n"
                        + "It should be to allow the recommon operation to complete.");

            // See if this is a soft lock
            isSoftLock = fileInit.isSoftLockedByUser();
            // Both flags must be false; a soft lock in either generic stops the recommon before
            // any reservation is requested.
            isSoftLockRecommon = fileRecommon.isSoftLockedByUser();

            // Soft-locked files cannot be recommoned
            if (isSoftLock || isSoftLockRecommon)
                throw new Exception("CheckinError: File " + filePath + " is checked out concurrent (soft-lock).");

            // Get the edit users
            String fUser = fileInit.getEditor();
            // A null editor fails the check below just like a different user, with the same
            // message naming the generic.
            String fUserRecommon = fileRecommon.getEditor();

            // null is returned if no user editing file
            if ((fUser == null) || (!fUser.equals(userName)))
                throw new Exception("CheckinError: Sorry, the file " + filePath + " is not checked out by you in generic "
                        + initGen);

            // Recommon
            if ((fUserRecommon == null) || (!fUserRecommon.equals(userName)))
                throw new Exception("CheckinError: Sorry, the file " + filePath + " is not checked out by you in generic "
                        + recommonGen);

            // Reservation variables
            Reservation_d serverReservationInit = null;
            Reservation_d serverReservationRecommon = null;

            // Get the file type
            fileType = fileInit.getFileType();

            // Generate reservation for tranfer to the server
            serverReservationInit = reservationManager.getServerSideReservation();
            // Two separate reservations are taken, one for each generic's copy of the content.
            serverReservationRecommon = reservationManager.getServerSideReservation();

            // Both reservations must exist before anything is sent. In checkinFile a null
            // reservation just skips the transfer. Here, if either reservation is null, the
            // recommon stops with nothing transmitted.
            if ((serverReservationInit == null) || (serverReservationRecommon == null))
                throw new Exception("RecommonError: Failed to generate server reservations,\n"
                        + "please retry, check log file for more details, or contact SolroTor support for assistance.");

            // Transfer file to server
            reservationManager.transmitResourceToServer(serverReservationInit, localFile, fileType);
            // The same local file is sent twice, once per reservation. The type read from the
            // initial generic's file is used for both transfers.
            reservationManager.transmitResourceToServer(serverReservationRecommon, localFile, fileType);

            // Recommon the file
            projectObj.recommon(fileDesc, recommonGen, serverReservationInit, serverReservationRecommon);

            // Update proxy cache
            // --------------------------
            // Use proxy?
            java.util.Vector proxyInfo = SolroTor_AuthManager.getProxyPrefs(userServer);
            String proxyHost = (String) proxyInfo.get(0);
            String proxyPort = (String) proxyInfo.get(1);
            boolean useProxy = ((Boolean) proxyInfo.get(2)).booleanValue();

            // Port defaults to 0 when not a number
            int portNumber = 0;

            try
            {
                portNumber = Integer.valueOf(proxyPort).intValue();
            } catch (NumberFormatException e)
            {
            }

            // Update proxy if in use
            if (useProxy)
            {
                try
                {
                    // Get from server
                    CurrentFile_d scmFile = projectObj.getSource(fileDesc, null);
                    // Only the initial generic's descriptor is re-read and pushed to the proxy;
                    // the copy in recommonGen is not updated in the proxy here.
                    scmFile.cFileDesc.cVers = scmFile.cVersion;

                    ClientToProxyManager proxyInstance = ClientToProxyManager.getInstance(proxyHost, portNumber);
                    proxyInstance.updateFile(scmFile.cFileDesc, scmFile.cReservation);
                } catch (Exception e)
                {
                    throw new Exception("Failed to update proxy cache");
                }
            }
            // --------------------------

        } catch (Exception e)
        {
            // user is still null if the failure came before the login session was read, for
            // example when not logged in, and then nothing is logged.
            try
            {
                if (user != null)
                {
                    // A failure while logging is swallowed, so the exception rethrown below is
                    // always the original one.
                    user.log("Exception occurred during SolroTor_FileWrapper::checkinRecommon",
                            (Exception) e);
                }
            } catch (Exception e1)
            {
            }

            throw e;
        }
    }

    // Writefile - creates a writable copy in the client system
    // ---------------------------------------------------------------------------
    public static void writeFile(Vector userInfo, String folderPath, String filePath) throws Exception
    {
        // Variables
        Scmd_int scmd = null;
        User_int user = null;
        Vector loginSession = null;
        Vector projectSession = null;
        Project_int projectObj = null;
        String userServer;
        String projectServer;
        String fileName;
        ScmClientReservationManager reservationManager;
        FileDescriptor_d fileDesc;
        CurrentFile_d scmFile;

        // Parent directories are created before the permission and writable checks, so they remain
        // even when either check throws. canWrite is false for a file that does not exist yet, so
        // a fresh extraction passes.
        try
        {
            // Need to be able to get project object, and get the file
            // object out of that. Once we have that, all operations are
            // simply calls to method on that object

            // Build up userID
            userServer = (String) userInfo.get(2) + "@";
            userServer = userServer + (String) userInfo.get(0) + ":" + (String) userInfo.get(1);

            // See if user is logged in first
            if (!SolroTor_AuthManager.getLoginStatus(userServer))
            {
                // This should not happen, they you should not be able to
                // access the file without having logged in
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " needs to login to server: " + userServer);
            }

            // Get the login session
            loginSession = SolroTor_AuthManager.getLoginSession(userServer);

            // Should have 2 vars in the session list, scmd and user interface
            // handles
            scmd = (Scmd_int) loginSession.get(0);
            user = (User_int) loginSession.get(1);

            // See if we have a session for the project cached
            projectServer = userServer + ":" + (String) userInfo.get(3);

            // If project not in cache, add it
            if (!SolroTor_AuthManager.isProjectCached(projectServer))
                SolroTor_AuthManager.cacheProjectSession(userInfo);

            // Get project session from cache - can't be null at this point
            projectSession = SolroTor_AuthManager.getProjectSession(projectServer);

            // Should have objects
            projectObj = (Project_int) projectSession.get(0);

            // Get reservation manager for interface
            reservationManager = (ScmClientReservationManager) projectSession.get(1);

            // Create new file handle
            File localFile = new File(filePath);

            // Get the local file name
            fileName = localFile.getName();

            // Create parent directory (if doesn't exist)
            File parentDir = localFile.getParentFile();

            // Make sure parent dirs are created too
            if (parentDir != null)
                parentDir.mkdirs();

            // Verify user has permissions to checkout files from
            // repository
            ParsePerms perms = new ParsePerms(user.getPermissions());
            perms = new ParsePerms(perms.combine(projectObj.getPUserPerms()));
            if (!perms.IsCheckOutFilesSet())
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " does not have permissions to check out files");

            // Verify the file is NOT writable on the current client
            // machine since it is never okay to overwrite a locally
            // writable file
            if (localFile.canWrite())
                throw new Exception("File " + fileName + " is writable and cannot be checked out");

            // Get the file interface object
            fileDesc = new FileDescriptor_d(fileName, SCMFileMgmt.getDirectoryElements(folderPath), (String) userInfo
                    .get(4), (String) userInfo.get(3));

            // GET PROXY INFO
            java.util.Vector proxyInfo = SolroTor_AuthManager.getProxyPrefs(userServer);
            String proxyHost = (String) proxyInfo.get(0);
            String proxyPort = (String) proxyInfo.get(1);
            boolean useProxy = ((Boolean) proxyInfo.get(2)).booleanValue();

            // Port defaults to 0 when not a number
            int portNumber = 0;

            try
            {
                portNumber = Integer.valueOf(proxyPort).intValue();
            } catch (NumberFormatException e)
            {
            }

            // Read the contents of the file
            scmFile = projectObj.getSource(fileDesc, false, fileName, null);

            // The trailing false on each writer marks a plain extraction; checkoutFile passes true
            // for the same calls.
            if (scmFile.cReservation != null)
            {
                // First determine if this is a proxy request, or straight to
                // server
                if (useProxy)
                {
                    // Get the file from the proxy server
                    scmFile.cFileDesc.cVers = scmFile.cVersion;
                    // The version is copied into the descriptor before the proxy call, so the
                    // proxy looks up the version the server resolved.
                    ClientToProxyManager proxyInstance = ClientToProxyManager.getInstance(proxyHost, portNumber);
                    proxyInstance.getFile(scmFile.cFileDesc, scmFile.cReservation, localFile.toString(), false);
                } else
                {
                    // Retrieve the file through the reservation and store it locally
                    FileDescriptor_d scmFileDesc = scmFile.cFileDesc;
                    reservationManager.retrieveFileAndStore(scmFile.cReservation, localFile.toString(), scmFileDesc.cFileType,
                            scmFileDesc.cCharSet, scmFileDesc.cConvertEOLs, false);
                }
            } else
            {
                // No reservation, the file contents came back inline
                // Writes file based off of whether it is binary or text
                SCMFileMgmt.writeFile(localFile.toString(), scmFile.cData, scmFile.cFileDesc.cFileType, false);
            }
        } catch (Exception e)
        {
            throw e;
        }
    }

    // Replace the local file with the latest or a given version from the repository
    // -----------------------------------------------------------------------------
    public static void replacewithFile(Vector userInfo, String folderPath, String filePath, String version) throws Exception
    {
        // Variables
        Scmd_int scmd = null;
        User_int user = null;
        Vector loginSession = null;
        Vector projectSession = null;
        Project_int projectObj = null;
        String userServer;
        String projectServer;
        String fileName;
        ScmClientReservationManager reservationManager;
        FileDescriptor_d fileDesc;
        CurrentFile_d scmFile;

        // A null version fetches the latest source; any other string is passed as is to
        // getVersionSource. No writable-file check is made before the local file is written.
        try
        {
            // Need to be able to get project object, and get the file
            // object out of that. Once we have that, all operations are
            // simply calls to method on that object

            // Build up userID
            userServer = (String) userInfo.get(2) + "@";
            userServer = userServer + (String) userInfo.get(0) + ":" + (String) userInfo.get(1);

            // See if user is logged in first
            if (!SolroTor_AuthManager.getLoginStatus(userServer))
            {
                // This should not happen, they you should not be able to
                // access the file without having logged in
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " needs to login to server: " + userServer);
            }

            // Get the login session
            loginSession = SolroTor_AuthManager.getLoginSession(userServer);

            // Should have 2 vars in the session list, scmd and user interface
            // handles
            scmd = (Scmd_int) loginSession.get(0);
            user = (User_int) loginSession.get(1);

            // See if we have a session for the project cached
            projectServer = userServer + ":" + (String) userInfo.get(3);

            // If project not in cache, add it
            if (!SolroTor_AuthManager.isProjectCached(projectServer))
                SolroTor_AuthManager.cacheProjectSession(userInfo);

            // Get project session from cache - can't be null at this point
            projectSession = SolroTor_AuthManager.getProjectSession(projectServer);

            // Should have objects
            projectObj = (Project_int) projectSession.get(0);

            // Get reservation manager for interface
            reservationManager = (ScmClientReservationManager) projectSession.get(1);

            // Create new file handle
            File localFile = new File(filePath);

            // Get the local file name
            fileName = localFile.getName();

            // Verify user has permissions to checkout files from
            // repository
            ParsePerms perms = new ParsePerms(user.getPermissions());
            perms = new ParsePerms(perms.combine(projectObj.getPUserPerms()));
            if (!perms.IsCheckOutFilesSet())
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " does not have permissions to extract files");

            // Get the file interface object
            fileDesc = new FileDescriptor_d(fileName, SCMFileMgmt.getDirectoryElements(folderPath), (String) userInfo
                    .get(4), (String) userInfo.get(3));

            // GET PROXY INFO
            java.util.Vector proxyInfo = SolroTor_AuthManager.getProxyPrefs(userServer);
            String proxyHost = (String) proxyInfo.get(0);
            String proxyPort = (String) proxyInfo.get(1);
            boolean useProxy = ((Boolean) proxyInfo.get(2)).booleanValue();

            // Port defaults to 0 when not a number
            int portNumber = 0;

            try
            {
                portNumber = Integer.valueOf(proxyPort).intValue();
            } catch (NumberFormatException e)
            {
            }

            // Check if need to extract a specific version or latest
            if (version == null)
                scmFile = projectObj.getSource(fileDesc, false, fileName, null);
            else
                scmFile = projectObj.getVersionSource(fileDesc, version);

            // The same three delivery paths as writeFile, with the same false flag on each writer.
            if (scmFile.cReservation != null)
            {
                // First determine if this is a proxy request, or straight to
                // server
                if (useProxy)
                {
                    // Get the file from the proxy server
                    scmFile.cFileDesc.cVers = scmFile.cVersion;
                    ClientToProxyManager proxyInstance = ClientToProxyManager.getInstance(proxyHost, portNumber);
                    proxyInstance.getFile(scmFile.cFileDesc, scmFile.cReservation, localFile.toString(), false);
                } else
                {
                    // Retrieve the file through the reservation and store it locally
                    FileDescriptor_d scmFileDesc = scmFile.cFileDesc;
                    reservationManager.retrieveFileAndStore(scmFile.cReservation, localFile.toString(), scmFileDesc.cFileType,
                            scmFileDesc.cCharSet, scmFileDesc.cConvertEOLs, false);
                }
            } else
            {
                // No reservation, the file contents came back inline
                // Writes file based off of whether it is binary or text
                SCMFileMgmt.writeFile(localFile.toString(), scmFile.cData, scmFile.cFileDesc.cFileType, false);
            }
        } catch (Exception e)
        {
            throw e;
        }
    }

    // Get the version list of the file from the passed in filePath
    // -----------------------------------------------------------------------------
    public static Vector getFileVersions(Vector userInfo, String folderPath, String filePath) throws Exception
    {
        // Variables
        Scmd_int scmd = null;
        User_int user = null;
        Vector loginSession = null;
        Vector projectSession = null;
        Project_int projectObj = null;
        String userServer;
        String projectServer;
        String fileName;
        FileDescriptor_d fileDesc;

        // The list covers only the descriptor's generic, built from userInfo index 4. Reading
        // versions requires the check-out permission, not a separate one.
        try
        {
            // Need to be able to get project object, and get the file
            // object out of that. Once we have that, all operations are
            // simply calls to method on that object

            // Build up userID
            userServer = (String) userInfo.get(2) + "@";
            userServer = userServer + (String) userInfo.get(0) + ":" + (String) userInfo.get(1);

            // See if user is logged in first
            if (!SolroTor_AuthManager.getLoginStatus(userServer))
            {
                // This should not happen, they you should not be able to
                // access the file without having logged in
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " needs to login to server: " + userServer);
            }

            // Get the login session
            loginSession = SolroTor_AuthManager.getLoginSession(userServer);

            // Should have 2 vars in the session list, scmd and user interface
            // handles
            scmd = (Scmd_int) loginSession.get(0);
            user = (User_int) loginSession.get(1);

            // See if we have a session for the project cached
            projectServer = userServer + ":" + (String) userInfo.get(3);

            // If project not in cache, add it
            if (!SolroTor_AuthManager.isProjectCached(projectServer))
                SolroTor_AuthManager.cacheProjectSession(userInfo);

            // Get project session from cache - can't be null at this point
            projectSession = SolroTor_AuthManager.getProjectSession(projectServer);

            // Should have objects
            projectObj = (Project_int) projectSession.get(0);

            // Create new file handle
            File localFile = new File(filePath);

            // Get the local file name
            fileName = localFile.getName();

            // Verify user has permissions to checkout files from
            // repository
            ParsePerms perms = new ParsePerms(user.getPermissions());
            perms = new ParsePerms(perms.combine(projectObj.getPUserPerms()));
            if (!perms.IsCheckOutFilesSet())
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " does not have permissions to extract files");

            // Get the file interface object
            fileDesc = new FileDescriptor_d(fileName, SCMFileMgmt.getDirectoryElements(folderPath), (String) userInfo
                    .get(4), (String) userInfo.get(3));

            // Get all versions of the file in its generic
            return projectObj.getFile(fileDesc).getVersions(fileDesc.cGen);
        } catch (Exception e)
        {
            throw e;
        }
    }

    // Show relative generics based off of current user
    // -----------------------------------------------------------------------------
    public static Vector getFileRecommonGenerics(Vector userInfo, String folderPath, String filePath) throws Exception
    {
        // Variables
        Scmd_int scmd = null;
        User_int user = null;
        Vector loginSession = null;
        Vector projectSession = null;
        Project_int projectObj = null;
        File_int file;
        String userServer;
        String projectServer;
        String fileName;
        FileDescriptor_d fileDesc;

        // The result is the relative generics of the generic at userInfo index 4, minus those the
        // file already exists in. For example, relative [A, B, C] with the file in [B] returns [A,
        // C].
        try
        {
            // Need to be able to get project object, and get the file
            // object out of that. Once we have that, all operations are
            // simply calls to method on that object

            // Build up userID
            userServer = (String) userInfo.get(2) + "@";
            userServer = userServer + (String) userInfo.get(0) + ":" + (String) userInfo.get(1);

            // See if user is logged in first
            if (!SolroTor_AuthManager.getLoginStatus(userServer))
            {
                // This should not happen, they you should not be able to
                // access the file without having logged in
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " needs to login to server: " + userServer);
            }

            // Get the login session
            loginSession = SolroTor_AuthManager.getLoginSession(userServer);

            // Should have 2 vars in the session list, scmd and user interface
            // handles
            scmd = (Scmd_int) loginSession.get(0);
            user = (User_int) loginSession.get(1);

            // See if we have a session for the project cached
            projectServer = userServer + ":" + (String) userInfo.get(3);

            // If project not in cache, add it
            if (!SolroTor_AuthManager.isProjectCached(projectServer))
                SolroTor_AuthManager.cacheProjectSession(userInfo);

            // Get project session from cache - can't be null at this point
            projectSession = SolroTor_AuthManager.getProjectSession(projectServer);

            // Should have objects
            projectObj = (Project_int) projectSession.get(0);

            // Get relative generics from initial generic
            Vector relativeGenerics = projectObj.getGeneric((String) userInfo.get(4)).getRelativeGenerics();

            // Create new file handle
            File localFile = new File(filePath);

            // Get the local file name
            fileName = localFile.getName();

            // Verify user has permissions to checkout files from
            // repository
            ParsePerms perms = new ParsePerms(user.getPermissions());
            perms = new ParsePerms(perms.combine(projectObj.getPUserPerms()));
            if (!perms.IsCheckOutFilesSet())
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " does not have permissions to extract files");

            // Get the file interface object
            fileDesc = new FileDescriptor_d(fileName, SCMFileMgmt.getDirectoryElements(folderPath), (String) userInfo
                    .get(4), (String) userInfo.get(3));

            file = projectObj.getFile(fileDesc);

            // Each element is cast to String in the loop; a non-String element throws
            // ClassCastException.
            Vector fileGenerics = file.getGenerics();

            // Remove the generics the file is already in
            for (String fileGeneric : (Vector<String>)fileGenerics)
            {
                // Vector.removeElement removes only the first equal element, so a generic listed
                // twice among the relative generics keeps one entry.
                if (relativeGenerics.contains(fileGeneric))
                    relativeGenerics.removeElement(fileGeneric);
            }

            // Return the available generics
            return relativeGenerics;
        } catch (Exception e)
        {
            throw e;
        }
    }

    // Write a temp file, and set it to readonly
    // ---------------------------------------------------------------------------
    public static Vector createTempFile(Vector userInfo, String folderPath, String fileName, String version) throws Exception
    {
        // Variables
        Scmd_int scmd = null;
        User_int user = null;
        Vector loginSession = null;
        Vector projectSession = null;
        Project_int projectObj = null;
        String userServer;
        String projectServer;
        ScmClientReservationManager reservationManager;
        FileDescriptor_d fileDesc;
        CurrentFile_d scmFile;
		// File.createTempFile needs a prefix of at least three characters; "scm_temp" has eight.
		String prefix = "scm_temp";

        // The temp file is created in the default temporary directory, named from the prefix, a
        // generated part and fileName as the suffix, for example "scm_temp123A.java". It is
        // created before the permission check, so a refused user still leaves an empty read-only
        // temp file for which deleteOnExit was never registered.
        try
        {
            // Need to be able to get project object, and get the file
            // object out of that. Once we have that, all operations are
            // simply calls to method on that object

            // Build up userID
            userServer = (String) userInfo.get(2) + "@";
            userServer = userServer + (String) userInfo.get(0) + ":" + (String) userInfo.get(1);

            // See if user is logged in first
            if (!SolroTor_AuthManager.getLoginStatus(userServer))
            {
                // This should not happen, they you should not be able to
                // access the file without having logged in
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " needs to login to server: " + userServer);
            }

            // Get the login session
            loginSession = SolroTor_AuthManager.getLoginSession(userServer);

            // Should have 2 vars in the session list, scmd and user interface
            // handles
            scmd = (Scmd_int) loginSession.get(0);
            user = (User_int) loginSession.get(1);

            // See if we have a session for the project cached
            projectServer = userServer + ":" + (String) userInfo.get(3);

            // If project not in cache, add it
            if (!SolroTor_AuthManager.isProjectCached(projectServer))
                SolroTor_AuthManager.cacheProjectSession(userInfo);

            // Get project session from cache - can't be null at this point
            projectSession = SolroTor_AuthManager.getProjectSession(projectServer);

            // Should have objects
            projectObj = (Project_int) projectSession.get(0);

            // Get reservation manager for interface
            reservationManager = (ScmClientReservationManager) projectSession.get(1);

            // Create a new temp file
            File localFile = File.createTempFile(prefix, fileName);
            // The file is made read-only before any content is written and again afterwards, so
            // the writers below are given a path that is already read-only.
            localFile.setReadOnly();

            // Verify user has permissions to checkout files from
            // repository
            ParsePerms perms = new ParsePerms(user.getPermissions());
            perms = new ParsePerms(perms.combine(projectObj.getPUserPerms()));
            if (!perms.IsCheckOutFilesSet())
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " does not have permissions to extract files");

            // Get the file interface object
            fileDesc = new FileDescriptor_d(fileName, SCMFileMgmt.getDirectoryElements(folderPath), (String) userInfo
                    .get(4), (String) userInfo.get(3));

            // GET PROXY INFO
            java.util.Vector proxyInfo = SolroTor_AuthManager.getProxyPrefs(userServer);
            String proxyHost = (String) proxyInfo.get(0);
            String proxyPort = (String) proxyInfo.get(1);
            boolean useProxy = ((Boolean) proxyInfo.get(2)).booleanValue();

            // Port defaults to 0 when not a number
            int portNumber = 0;

            try
            {
                portNumber = Integer.valueOf(proxyPort).intValue();
            } catch (NumberFormatException e)
            {
            }

            // Check if need to extract a specific version or latest
            if (version == null)
                scmFile = projectObj.getSource(fileDesc, false, fileName, null);
            else
                scmFile = projectObj.getVersionSource(fileDesc, version);

            if (scmFile.cReservation != null)
            {
                // First determine if this is a proxy request, or straight to
                // server
                if (useProxy)
                {
                    // Get the file from the proxy server
                    scmFile.cFileDesc.cVers = scmFile.cVersion;
                    ClientToProxyManager proxyInstance = ClientToProxyManager.getInstance(proxyHost, portNumber);
                    proxyInstance.getFile(scmFile.cFileDesc, scmFile.cReservation, localFile.toString(), false);
                } else
                {
                    // Retrieve the file through the reservation and store it locally
                    FileDescriptor_d scmFileDesc = scmFile.cFileDesc;
                    reservationManager.retrieveFileAndStore(scmFile.cReservation, localFile.toString(), scmFileDesc.cFileType,
                            scmFileDesc.cCharSet, scmFileDesc.cConvertEOLs, false);
                }
            } else
            {
                // No reservation, the file contents came back inline
                // Writes file based off of whether it is binary or text
                SCMFileMgmt.writeFile(localFile.toString(), scmFile.cData, scmFile.cFileDesc.cFileType, false);
            }

            // Verify the file is set to read only
            localFile.setReadOnly();

            // Setup deletion on exit
            localFile.deleteOnExit();

            // Temp file path, repository file name, repository path and version
            Vector tempFiles = new Vector();

            // Name, path and version in the result come from the descriptor the server returned.
            // With a null version argument, index 3 holds the latest version actually resolved.
            FileDescriptor_d fileD = scmFile.cFileDesc;

            // Index 0 is the temp path, the only element that refers to the local disk.
            tempFiles.add(localFile.toString());
            tempFiles.add(fileD.cFile);
            tempFiles.add(fileD.getPath());
            tempFiles.add(scmFile.cVersion);

            return tempFiles;
        } catch (Exception e)
        {
            throw e;
        }
    }

    // Add a source file
    // ---------------------------------------------------------------------------
    public static void addSource(Vector userInfo, String folderPath, String filePath, String cr, Vector props) throws Exception
    {
        // Variables
        Scmd_int scmd = null;
        User_int user = null;
        Vector loginSession = null;
        Vector projectSession = null;
        Project_int projectObj = null;
        String userServer;
        String projectServer;
        ScmClientReservationManager reservationManager;
        String filePathAbs;

        // Order: existence check, soft-delete refusal, content transfer, add-permission check,
        // then addSource, then read-only. The content is sent before IsAddNewFilesSet is checked,
        // so a refused user has already transmitted the file.
        try
        {
            // Need to be able to get project object, and get the file
            // object out of that. Once we have that, all operations are
            // simply calls to method on that object

            // Build up userID
            userServer = (String) userInfo.get(2) + "@";
            userServer = userServer + (String) userInfo.get(0) + ":" + (String) userInfo.get(1);

            // See if user is logged in first
            if (!SolroTor_AuthManager.getLoginStatus(userServer))
            {
                // This should not happen, they you should not be able to
                // access the file without having logged in
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " needs to login to server: " + userServer);
            }

            // Get the login session
            loginSession = SolroTor_AuthManager.getLoginSession(userServer);

            // Should have 2 vars in the session list, scmd and user interface
            // handles
            scmd = (Scmd_int) loginSession.get(0);
            user = (User_int) loginSession.get(1);

            // See if we have a session for the project cached
            projectServer = userServer + ":" + (String) userInfo.get(3);

            // If project not in cache, add it
            if (!SolroTor_AuthManager.isProjectCached(projectServer))
                SolroTor_AuthManager.cacheProjectSession(userInfo);

            // Get project session from cache - can't be null at this point
            projectSession = SolroTor_AuthManager.getProjectSession(projectServer);

            // Should have objects
            projectObj = (Project_int) projectSession.get(0);

            // Get reservation manager for interface
            reservationManager = (ScmClientReservationManager) projectSession.get(1);

            // Set the file path and create a file handle
            filePathAbs = filePath;
            // filePathAbs is the path exactly as passed, relative or not. FileHelper.isBinary
            // reads it, and localFile, built from the same string, is what gets transmitted.
            File localFile = new File(filePath);

            // Get the local file name
            String fileName = localFile.getName();

            // File descriptor
            FileDescriptor_d fileDescAdd = new FileDescriptor_d(fileName, SCMFileMgmt.getDirectoryElements(folderPath),
                    (String) userInfo.get(4), (String) userInfo.get(3));

            // If file exists, cannot add to repository
            boolean canAdd;
            boolean isSoftDeleted = false;

            // Absence of the file is recognised three ways. getFile returns null, throws
            // DoesNotExistException, or throws an exception whose message contains "is not a file"
            // or "Error locating file".
            try
            {
                File_int fileInfo = projectObj.getFile(fileDescAdd);

                // If file info is returned, this means that it exists
                // in the repository, cannot add
                if (fileInfo == null)
                    canAdd = true;
                else if (fileInfo.isSoftDeleted())
                {
                    // File exists but is soft-deleted
                    canAdd = true;
                    // Recording this lets the caller get the un-delete hint below instead of the
                    // generic "already exists" message.
                    isSoftDeleted = true;
                } else
                    canAdd = false;
            } 
            catch(DoesNotExistException e) {
            	// This is expected, means the file does not exist on the server
            	canAdd = true;
            }
            catch (Exception e)
            {
                // Check to see what exception was thrown, these messages
                // mean the file does not exist
                if ((e.getMessage().indexOf("is not a file") != -1) || (e.getMessage().indexOf("Error locating file") != -1))
                    canAdd = true;
                else
                {
                    // Log event
                    user.log("Exception caught in SolroTor_FileWrapper, exception: " +
                            e.getMessage(), (Exception)e);

                    // Any other lookup failure is logged and then reported as "already exists" by
                    // the check below.
                    canAdd = false;
                }
            }

            // This is tested before canAdd because a soft-deleted file also has canAdd true.
            if (isSoftDeleted)
            {
                throw new Exception("Cannot add file " + fileName + ", it already exists in the repository but is" +
                        " soft-deleted.\n" +
                        "Use the un-delete option from the delete log to re-enable the file.");
            }

            if (!canAdd)
                throw new Exception("File " + fileName + " already exists in the repository");

            // Copy the file from the client to the server
            Reservation_d serverReservation = null;

            // 1 = binary, 0 = text
            int fileType = FileHelper.isBinary(filePathAbs) ? FileDescriptor_d.FILE_TYPE_BINARY : FileDescriptor_d.FILE_TYPE_TEXT;

            // A null reservation skips the transfer, and addSource is then called with a null
            // reservation.
            serverReservation = reservationManager.getServerSideReservation();

            if (serverReservation != null)
                reservationManager.transmitResourceToServer(serverReservation, localFile, fileType);

            // Add the file to the repository
            ParsePerms perms = new ParsePerms(user.getPermissions());
            perms = new ParsePerms(perms.combine(projectObj.getPUserPerms()));
            if (!perms.IsAddNewFilesSet())
                throw new Exception("Sorry ... User does not have permissions to add new files");

            // A false return from addSource is reported only as this generic message; the local
            // file stays writable because setReadOnly is not reached.
            if (!projectObj.addSource((String) userInfo.get(4), SCMFileMgmt.getDirectoryElements(folderPath), fileName, serverReservation,
                    fileType, null, cr, props))
                throw new Exception("Unable to add file to repository");

            // File added, set the local file read only
            localFile.setReadOnly();

        } catch (Exception e)
        {
            throw e;
        }
    }

    // Checks whether the file can be added, without actually adding the file
    // ---------------------------------------------------------------------------
    public static boolean isFileForAdd(Vector userInfo, String folderPath, String filePath) throws Exception
    {
        // Variables
        Scmd_int scmd = null;
        User_int user = null;
        Vector loginSession = null;
        Vector projectSession = null;
        Project_int projectObj = null;
        String userServer;
        String projectServer;
        String filePathAbs;

        // This uses the same lookup rules as addSource, except that a soft-deleted file counts as
        // addable.
        try
        {
            // Need to be able to get project object, and get the file
            // object out of that. Once we have that, all operations are
            // simply calls to method on that object

            // Build up userID
            userServer = (String) userInfo.get(2) + "@";
            userServer = userServer + (String) userInfo.get(0) + ":" + (String) userInfo.get(1);

            // See if user is logged in first
            if (!SolroTor_AuthManager.getLoginStatus(userServer))
            {
                // This should not happen, they you should not be able to
                // access the file without having logged in
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " needs to login to server: " + userServer);
            }

            // Get the login session
            loginSession = SolroTor_AuthManager.getLoginSession(userServer);

            // Should have 2 vars in the session list, scmd and user interface
            // handles
            scmd = (Scmd_int) loginSession.get(0);
            user = (User_int) loginSession.get(1);

            // See if we have a session for the project cached
            projectServer = userServer + ":" + (String) userInfo.get(3);

            // If project not in cache, add it
            if (!SolroTor_AuthManager.isProjectCached(projectServer))
                SolroTor_AuthManager.cacheProjectSession(userInfo);

            // Get project session from cache - can't be null at this point
            projectSession = SolroTor_AuthManager.getProjectSession(projectServer);

            // Should have objects
            projectObj = (Project_int) projectSession.get(0);

            // Set the file path and create a file handle
            filePathAbs = filePath;
            File localFile = new File(filePath);

            // Get the local file name
            String fileName = localFile.getName();

            // File descriptor
            FileDescriptor_d fileDescAdd = new FileDescriptor_d(fileName, SCMFileMgmt.getDirectoryElements(folderPath),
                    (String) userInfo.get(4), (String) userInfo.get(3));

            // If file exists and is not soft-deleted, cannot add to repository
            boolean canAdd = true;

            try
            {
                File_int fileInfo = projectObj.getFile(fileDescAdd);

                // If file info is returned and not soft-deleted, this means
                // that it exists in the repository, cannot add
                if ((fileInfo == null) || (fileInfo.isSoftDeleted()))
                    canAdd = true;
                else
                    canAdd = false;
            } 
            catch(DoesNotExistException e) {
            	// This is expected, means the file does not exist on the server
            	canAdd = true;
            }
            catch (Exception e)
            {
                // Check to see what exception was thrown, these messages
                // mean the file does not exist
                if ((e.getMessage().indexOf("is not a file") != -1) || (e.getMessage().indexOf("Error locating file") != -1))
                    canAdd = true;
                else
                {
                    // Log event
                    user.log("Exception caught in SolroTor_FileWrapper, exception: " +
                            e.getMessage(), (Exception)e);

                    canAdd = false;
                }
            }

            // This is true for soft-deleted files too, which addSource refuses, so a true result
            // does not mean addSource will accept the file.
            return canAdd;
        } catch (Exception e)
        {
            throw e;
        }
    }

    // Verify if file is binary or text
    // ---------------------------------------------------------------------------
    public static boolean isBinary(String filePath) throws Exception
    {
        // Variables
        boolean retVal = false;

        // The type is decided only by FileHelper.isBinary on the local content; any exception it
        // raises propagates.
        try
        {
            // 1 = binary, 0 = text
            int fileType = FileHelper.isBinary(filePath) ? FileDescriptor_d.FILE_TYPE_BINARY : FileDescriptor_d.FILE_TYPE_TEXT;
            if (fileType == FileDescriptor_d.FILE_TYPE_BINARY)
                retVal = true;
        } catch (Exception e)
        {
            throw e;
        }

        return retVal;
    }

    // Get CRC for file
    // ---------------------------------------------------------------------------
    public static String getCRC(String filePath, String fileType) throws Exception
    {
        // Variables
        long crcVal;

        // Only an exact, case-sensitive "BINARY" selects binary; any other string, "TEXT"
        // included, is hashed as text. A null fileType throws NullPointerException.
        // getCanonicalFile resolves "." and ".." and may throw IOException.
        try
        {
            // Get absolute path to file, create canonical file
            File checkFile = (new File(filePath)).getCanonicalFile();

            // Get the CRC value for the file (1 = binary, 0 = text)
            if (fileType.equals(FILE_TYPE_BINARY))
                crcVal = SCMFileMgmt.calculateCRCValue(checkFile, FileDescriptor_d.FILE_TYPE_BINARY);
            else
                crcVal = SCMFileMgmt.calculateCRCValue(checkFile, FileDescriptor_d.FILE_TYPE_TEXT);
        } catch (Exception e)
        {
            throw e;
        }

        // The result is decimal with a leading minus for negative values. getServerFileCRC formats
        // cCRC the same way, so the two strings can be compared directly.
        return Long.toString(crcVal);
    }

    // Soft delete a file from the repository
    // ---------------------------------------------------------------------------
    public static void deleteFile(Vector userInfo, String pathDel, String fileDel, String crId, int lockType)
            throws Exception
    {
        // Variables
        Scmd_int scmd;
        User_int user;
        Vector loginSession;
        Vector projectSession;
        ScmCR_int crScm;
        ScmClientReservationManager reservationManager;

        // Strings
        String filePathAbs;
        String userName;
        String fileName;
        String userServer;
        String projectServer;
        String note;
        String generic;
        String projectPrefix;

        // Miscellaneous
        boolean isUnlocked;

        scmd = null;
        user = null;
        loginSession = null;

        // lockType 1 gives deleteFlag false, 2 or 3 gives true, and any other value also gives
        // false. The CR note is written only after softDelete returns, so if addCRNote throws, the
        // delete has already happened.
        try
        {
            // Need to be able to get project object, and get the file
            // object out of that. Once we have that, all operations are
            // simply calls to method on that object

            // Build up userID
            userName = (String) userInfo.get(2);
            generic = (String) userInfo.get(4);
            userServer = userName + "@";
            userServer = userServer + (String) userInfo.get(0) + ":" + (String) userInfo.get(1);

            // See if user is logged in first
            if (!SolroTor_AuthManager.getLoginStatus(userServer))
            {
                // This should not happen, they you should not be able to
                // access the file without having logged in
                throw new Exception("User <" + userName + ">" + " needs to login to server: " + userServer);
            }

            // Get the login session
            loginSession = SolroTor_AuthManager.getLoginSession(userServer);

            // Should have 2 vars in the session list, scmd and user interface
            // handles
            scmd = (Scmd_int) loginSession.get(0);
            user = (User_int) loginSession.get(1);

            // Get CR interface
            crScm = user.getScmCRInterface();

            // See if we have a session for the project cached
            projectPrefix = (String) userInfo.get(3);
            projectServer = userServer + ":" + projectPrefix;

            // If project not in cache, add it
            if (!SolroTor_AuthManager.isProjectCached(projectServer))
                SolroTor_AuthManager.cacheProjectSession(userInfo);

            // Get project session from cache - can't be null at this point
            projectSession = SolroTor_AuthManager.getProjectSession(projectServer);

            // Should have objects
            Project_int projectInt = (Project_int) projectSession.get(0);

            // Get reservation manager for interface
            reservationManager = (ScmClientReservationManager) projectSession.get(1);

            // Create new file handle to get absolute path info
            File localFile = new File(fileDel);

            // Get absolute path to file
            filePathAbs = localFile.getAbsolutePath();

            // Get the local file name
            fileName = localFile.getName();

            // Verify user has permissions to delete files from repository
            ParsePerms perms = new ParsePerms(user.getPermissions());
            perms = new ParsePerms(perms.combine(projectInt.getPUserPerms()));
            if (!perms.IsDeleteFilesSet())
                throw new Exception("User <" + userName + ">" + " does not have permissions " +
                        "to Delete files from repository.");

            // Get the file interface object
            FileDescriptor_d fileDescDel = new FileDescriptor_d(fileName, SCMFileMgmt.getDirectoryElements(pathDel), generic, projectPrefix);

            // Get the file object
            File_int fileInfo = projectInt.getFile(fileDescDel);

            // Check lock type
            isUnlocked = false;

            // Logical flag
            boolean deleteFlag = false;

            // Determine the delete flag from the delete type (1, or 2 / 3)
            if (lockType == 1)
            {
                isUnlocked = true;
                deleteFlag = false;
            } else if ((lockType == 2) || (lockType == 3))
            {
                isUnlocked = false;
                deleteFlag = true;
            }

            // Perform delete
            fileInfo.softDelete(generic, crId, deleteFlag);

            // Write CR annotation
            note = "SOFT DELETE: File <" + fileDescDel.getPathAndName() + "> " +
                    "soft deleted by user <" + userName + ">";
            // crId is converted to a CR number by the project before the note is added under
            // projectPrefix.
            crScm.addCRNote(projectPrefix, ((Project_int)projectInt).getCRNumberFromString(crId), userName, note, false);

        } catch (Exception e)
        {
            throw e;
        }
    }


    // Soft delete a folder from the repository
    // ---------------------------------------------------------------------------
    public static void deleteFolder(Vector userInfo, String folderDel, String crId, int deleteLevel) throws Exception
    {
        // Variables
        Scmd_int scmd;
        User_int user;
        Vector loginSession;
        Vector projectSession;
        ScmCR_int crScm;
        ScmClientReservationManager reservationManager;

        // Strings
        String userName;
        String userServer;
        String projectServer;
        String note;
        String generic;
        String projectPrefix;

        scmd = null;
        user = null;
        loginSession = null;

        // The directory is deleted before the CR note is written; a failure in addCRNote leaves
        // the directory deleted without a note.
        try
        {
            // Need to be able to get project object, and get the file
            // object out of that. Once we have that, all operations are
            // simply calls to method on that object

            // Build up userID
            userName = (String) userInfo.get(2);
            generic = (String) userInfo.get(4);
            userServer = userName + "@";
            userServer = userServer + (String) userInfo.get(0) + ":" + (String) userInfo.get(1);

            // See if user is logged in first
            if (!SolroTor_AuthManager.getLoginStatus(userServer))
            {
                // This should not happen, they you should not be able to
                // access the file without having logged in
                throw new Exception("User <" + userName + ">" + " needs to login to server: " + userServer);
            }

            // Get the login session
            loginSession = SolroTor_AuthManager.getLoginSession(userServer);

            // Should have 2 vars in the session list, scmd and user interface
            // handles
            scmd = (Scmd_int) loginSession.get(0);
            user = (User_int) loginSession.get(1);

            // Get CR interface
            crScm = user.getScmCRInterface();

            // See if we have a session for the project cached
            projectPrefix = (String) userInfo.get(3);
            projectServer = userServer + ":" + projectPrefix;

            // If project not in cache, add it
            if (!SolroTor_AuthManager.isProjectCached(projectServer))
                SolroTor_AuthManager.cacheProjectSession(userInfo);

            // Get project session from cache - can't be null at this point
            projectSession = SolroTor_AuthManager.getProjectSession(projectServer);

            // Should have objects
            Project_int projectInt = (Project_int) projectSession.get(0);

            // Get reservation manager for interface
            reservationManager = (ScmClientReservationManager) projectSession.get(1);

            // Verify user has permissions to delete files from repository
            ParsePerms perms = new ParsePerms(user.getPermissions());
            perms = new ParsePerms(perms.combine(projectInt.getPUserPerms()));
            if (!perms.IsDeleteFilesSet())
                throw new Exception("User <" + userName + ">" + " does not have permissions " +
                        "to Delete resources from repository.");

            // Perform delete; the level is always 17, deleteLevel is not used
            projectInt.deleteDirectory(SCMFileMgmt.getDirectoryElements(folderDel),
                    generic, crId, 17);

            // Write CR annotation
            note = "SOFT DELETE: Directory " + "\"" + folderDel + "\" soft deleted by user <" + userName + ">";
            // The note quotes folderDel exactly as passed, not the split directory elements.
            crScm.addCRNote(projectPrefix, projectInt.getCRNumberFromString(crId), userName, note, false);
        } catch (Exception e)
        {
            throw e;
        }
    }


    // Move file from one path and filename location to another
    // ---------------------------------------------------------------------------
    public static void moveFile(Vector userInfo, String oldPath, String newPath, String oldFileName, String newFileName,
            String crId) throws Exception
    {
        // Variables
        Scmd_int scmd;
        Vector loginSession;
        Vector projectSession;
        Project_int projectObj;
        ScmCR_int crScm;
        ScmClientReservationManager reservationManager;

        // Strings
        String userName;
        String userServer;
        String projectServer;
        String note;
        String separator;
        String generic;
        String projectPrefix;

        scmd = null;
        loginSession = null;

        // Only the last name elements of oldFileName and newFileName are used; the directories
        // come from oldPath and newPath. The move happens before the note is built, so a note
        // failure leaves the file moved without a note.
        try
        {
            // Build up userID
            userName = (String) userInfo.get(2);
            projectPrefix = (String) userInfo.get(3);
            generic = (String) userInfo.get(4);
            userServer = userName + "@";
            userServer = userServer + (String) userInfo.get(0) + ":" + (String) userInfo.get(1);

            // See if user is logged in first
            if (!SolroTor_AuthManager.getLoginStatus(userServer))
            {
                // This should not happen, they you should not be able to
                // access the file without having logged in
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " needs to login to server: " + userServer);
            }

            // Get the login session
            loginSession = SolroTor_AuthManager.getLoginSession(userServer);

            // Should have 2 vars in the session list, scmd and user interface
            // handles
            scmd = (Scmd_int) loginSession.get(0);
            crScm = ((User_int) loginSession.get(1)).getScmCRInterface();

            // See if we have a session for the project cached
            projectServer = userServer + ":" + projectPrefix;

            // If project not in cache, add it
            if (!SolroTor_AuthManager.isProjectCached(projectServer))
                SolroTor_AuthManager.cacheProjectSession(userInfo);

            // Get project session from cache - can't be null at this point
            projectSession = SolroTor_AuthManager.getProjectSession(projectServer);

            // Should have objects
            projectObj = (Project_int) projectSession.get(0);

            // Get reservation manager for interface
            reservationManager = (ScmClientReservationManager) projectSession.get(1);

            // If the new path and old path are the same, then we do a simple
            // rename, otherwise we also move
            File oldFile = new File(oldFileName);
            File newFile = new File(newFileName);

            // Get the file names
            String oldName = oldFile.getName();
            String newName = newFile.getName();

            // Get the file object
            File_int fileObj = projectObj.getFile(new FileDescriptor_d(oldName, SCMFileMgmt.getDirectoryElements(oldPath),
                    generic, projectPrefix));

            // Move and rename the file
            fileObj.moveAndRename(SCMFileMgmt.getDirectoryElements(newPath), crId, false, newName);

            // Verify if path has changed
            separator = File.separator;

            // This is an exact string comparison, so "src" and "src/" are noted as a move even
            // though moveAndRename received the same directory elements. For example, "src",
            // "A.java" to "B.java" gives "Renamed file src/A.java to B.java".
            if (oldPath.equals(newPath))
            {
                // Just renaming the file
                note = "Renamed file " + oldPath + separator + oldName + " to " + newName;
            } else
            {
                // Renaming and moving the file
                note = "Renamed and moved file " + oldPath + separator + oldName + " to " + newPath
                        + separator + newName;
            }

            // Write CR annotation
            crScm.addCRNote(projectPrefix, projectObj.getCRNumberFromString(crId), userName, note, false);

        } catch (Exception e)
        {
            throw e;
        }

    }

    // Get file hdr information
    // ---------------------------------------------------------------------------
    public static FileHdr_d getFileHdr(Vector userInfo, String path, String fileName) throws Exception
    {
        // Vars
        String userName;
        String generic;
        String userServer;
        String projectServer;
        String project;

        // Open up session to get access to objects
        Vector loginSession = null;
        Scmd_int scmd = null;

        // A null file object is returned as a null header; callers below treat null as "no
        // information".
        try
        {
            // Get the user, current generic and build the user@host credentials
            userName = (String) userInfo.get(2) + "@";
            generic = (String) userInfo.get(4);
            project = (String) userInfo.get(3);

            // userName already ends in "@" here, so the key comes out as in the other methods, for
            // example "dev@srv:7000".
            userServer = userName + (String) userInfo.get(0) + ":" + (String) userInfo.get(1);

            // See if user is logged in first
            if (!SolroTor_AuthManager.getLoginStatus(userServer))
            {
                // This should not happen, they you should not be able to
                // access the file without having logged in
                throw new Exception("User <" + (String) userInfo.get(2) + ">" + " needs to login to server: " + userServer);
            }

            // Get the login session
            loginSession = SolroTor_AuthManager.getLoginSession(userServer);

            // Should have 2 vars in the session list, scmd and user interface
            // handles
            scmd = (Scmd_int) loginSession.get(0);
            User_int userInt = (User_int) loginSession.get(1);

            // See if we have a session for the project cached
            projectServer = userServer + ":" + project;

            // If project not in cache, add it
            if (!SolroTor_AuthManager.isProjectCached(projectServer))
                SolroTor_AuthManager.cacheProjectSession(userInfo);

            // Get project session from cache - can't be null at this point
            Vector projectSession = SolroTor_AuthManager.getProjectSession(projectServer);

            // Should have objects
            Project_int projectInt = (Project_int) projectSession.get(0);

            // Get reservation manager for interface
            ScmClientReservationManager reservationManager = (ScmClientReservationManager) projectSession.get(1);

            // Get the file name
            fileName = new File(fileName).getName();

            // Get the file object
            File_int fileInfo = projectInt.getFile(new FileDescriptor_d(fileName, SCMFileMgmt.getDirectoryElements(path),
                    generic, project));

            // Verify if the file information exists
            if (fileInfo == null)
                return null;

            // Return hdr
            return fileInfo.getFileHdr();

        } catch (Exception e)
        {
            throw e;
        }

    }

    // Get the CR the file is checked out under
    // ---------------------------------------------------------------------------
    public static String getCheckoutCR(Vector userInfo, String path, String fileName)
    {
        // Variables
        String getCRText = "";

        // Every failure is swallowed, so "" means not logged in, no header, or any other error. A
        // header whose cEditCR is null returns null rather than "".
        try
        {
            // Get the information for the fileHeader in the provided generic
            FileHdr_d fileHdrInfo = SolroTor_FileWrapper.getFileHdr(userInfo, path, fileName);

            // Verify fileHeader is not null
            if (fileHdrInfo != null)
            {
                // Get the checkout CR
                getCRText = fileHdrInfo.cEditCR;
            }

        } catch (Exception e)
        {
        }

        return getCRText;
    }

    // Get the CRC of the file on the server
    // ---------------------------------------------------------------------------
    public static String getServerFileCRC(Vector userInfo, String path, String fileName)
    {
        // Variables
        String getCRCText = "";

        // As in getCheckoutCR, "" covers both a missing header and any failure.
        try
        {
            // Get the information for the fileHeader in the provided generic
            FileHdr_d fileHdrInfo = SolroTor_FileWrapper.getFileHdr(userInfo, path, fileName);

            // Verify fileHeader is not null
            if (fileHdrInfo != null)
            {
                // Get the CRC
                getCRCText = Long.toString(fileHdrInfo.cCRC);
            }

        } catch (Exception e)
        {
        }

        return getCRCText;
    }

    // getFilesOutForEdit - simplest way to get a list of files is to call in here
    public static Vector getFilesOutForEdit(Vector userInfo) throws Exception
    {
        // This reads no login session and applies no permission check. It returns the project's
        // edit data as a whole, without filtering by user here.
        try
        {
            // Build up userID
            String userName = (String) userInfo.get(2);
            String projectPrefix = (String) userInfo.get(3);
            // For example ["srv", "7000", ...] gives "srv:7000"; the login error names this
            // address rather than the full user key.
            String serverAddress = (String) userInfo.get(0) + ":" + (String) userInfo.get(1);
            String userServer = userName + "@" + serverAddress;

            // See if user is logged in first
            if (!SolroTor_AuthManager.getLoginStatus(userServer))
            {
                // This should not happen, they you should not be able to
                // access the file without having logged in
                throw new Exception("User <" + userName + ">" + " needs to login to server: " + serverAddress);
            }

            // Open up project
            String projectServer = userServer + ":" + projectPrefix;

            // If project not in cache, add it
            if (!SolroTor_AuthManager.isProjectCached(projectServer))
                SolroTor_AuthManager.cacheProjectSession(userInfo);

            // Get project session from cache
            Vector projectSession = SolroTor_AuthManager.getProjectSession(projectServer);

            // Should have objects
            Project_int projectInt = (Project_int) projectSession.get(0);

            // getEditData
            return projectInt.getEditData();
        } catch (Exception e)
        {
            throw e;
        }
    }

    // END OF CLASS
}
