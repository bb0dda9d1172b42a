package scm.transport;

import java.io.Serializable;

/**
 * The ProcessQuery_d class carries the file, directory, editor and soft
 * lock details that allow the client to make a judgement about the
 * processing to be performed.
 *
 */
public class ProcessQuery_d implements Serializable {
    public String	cFile					= null;
    public String    cDir                    = null;
    public String	cEditor					= null;
    public boolean	cFileExists				= false;
    public boolean	cUserSoftLock			= false;
    /**
     * Counts soft locks held by other users only; the caller's own lock is kept separately in
     * cUserSoftLock.
     */
    public int		cOtherSoftLocks			= 0;

    /**
     * Creates an empty query for a file that does not exist.
     */
    public ProcessQuery_d() {
        // The no-argument form leaves cFileExists false and every name null, which reports the
        // file as absent.
        super();
        return;
    }

    /**
     * Creates a query for an existing file.
     *
     * @param   pFile           Client version of file name
     * @param   pDir            Client parent directory path and name
     * @param   pEditor         Command to use when editing file
     * @param   pUserLock       User holds soft lock
     * @param   pOtherLocks     Number of other users holding soft locks
     */
    public ProcessQuery_d(String pFile, String pDir, String pEditor,
                          boolean pUserLock, int pOtherLocks) {
        super();

        cFile = pFile;
        cDir = pDir;
        cEditor = pEditor;
        // This constructor always marks the file as existing. The lock details are stored exactly
        // as given.
        cFileExists = true;

        cUserSoftLock = pUserLock;
        cOtherSoftLocks = pOtherLocks;

        return;
    }

    /**
     * Get the file name element of the client version
     *
     * @return  Client file name
     */
    public String getFileName() { return cFile; }

    /**
     * Get the directory element of the client version
     *
     * @return  Full client directory name for this file
     */
    public String getDirectory() { return cDir; }

    /**
     * Get the editor that should be used for the processing
     *
     * @return  Editor command to execute on the file
     */
    public String getEditor() { return cEditor; }

    /**
     * Query on whether the user holds a soft lock on the file
     *
     * @return  True is user holds a soft lock, false otherwise
     */
    public boolean softLockedByUser() { return cUserSoftLock; }

    /**
     * Get the number of other soft locks on the file
     *
     * @return  Number of other soft locks
     */
    public int numberOfSoftLocks() { return cOtherSoftLocks; }

}
