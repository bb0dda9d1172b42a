package scm.transport;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

import scm.utilities.SCMFileMgmt;

/**
* A ReleaseFileDescriptor_d stores the information about a single 
* file within a Release. The contained 
* data relates to the current or working versions of the file and also
* to the version it is compared with.
*
*/
public class ReleaseFileDescriptor_d implements Serializable {
    // Working (or current) file information
    public Vector	cCurDirs = null;
    public String	cCurFile = null;
    public String	cCurVersion = null;
    public String	cCurGeneric = null;

    // Comparison version information
    public Vector	cVerDirs = null;
    public String	cVerFile = null;
    public String	cVerVersion = null;
    /**
     * The comparison time is stored as a string with no format enforced here, and no getter reads
     * it.
     */
    public String	cVerTime = null;

    /**
     * ReleaseFileDescriptor_d constructor.
     * @param  pCurDirs  is the directory elements for the current version
     * @param  pCurFile  is the filename for the current version
     * @param  pCurVersion is the version number of the current file
     * @param  pCurGeneric is the generic name for the current file
     * @param  pVerDirs  is the directory elements for the diff version
     * @param  pVerFile  is the filename for the diff version
     * @param  pVerVersion is the version number of the diff file
     * @param  pVerTime is the time for the diff file version
     */
    public ReleaseFileDescriptor_d(Vector pCurDirs, String pCurFile, String pCurVersion, String pCurGeneric,
                                   Vector pVerDirs, String pVerFile, String pVerVersion, String pVerTime) {
        super();

        // The vectors are stored by reference, not copied. Later changes to the caller's directory
        // vectors show up in this descriptor and in the derived paths.
        cCurDirs = pCurDirs;
        cCurFile = pCurFile;
        cCurVersion = pCurVersion;
        cCurGeneric = pCurGeneric;

        cVerDirs = pVerDirs;
        cVerFile = pVerFile;
        cVerVersion = pVerVersion;
        cVerTime = pVerTime;
    }

    /**
     * getCurrentVersion method
     * @return String is the version number of the working version of the file
     */
    public String getCurrentVersion() { return cCurVersion; }

    /**
     * getCurrentDirectories method
     * @return Vector is the directory elements for the working version of the file
     */
    public Vector getCurrentDirectories() { return cCurDirs; }

    /**
     * getCurrentName method
     * @return String is the filename for the working version of the file
     */
    public String getCurrentName() { return cCurFile; }

    /**
     * getCurrentPathAndName method
     * @return String is the path and filename for the working version of the file
     */
    public String getCurrentPathAndName() { 
        // The path is the joined directory elements, the platform separator and the file name. A
        // null cCurFile ends the path with the text "null".
        return SCMFileMgmt.joinDirectoryElements(cCurDirs) + File.separator + cCurFile; 
    }

    /**
     * getCurrentGeneric method
     * @return String is the generic name for the working version of the file
     */
    public String getCurrentGeneric() { return cCurGeneric; }

    /**
     * getVersionVersion method
     * @return String is the version number of the version to compared with the working
     *                version of the file
     */
    public String getVersionVersion() { return cVerVersion; }

    /**
     * getVersionDirectories method
     * @return Vector is the directory elements for the version to compared with the working
     *                version of the file
     */
    public Vector getVersionDirectories() { return cVerDirs; }

    /**
     * getVersionName method
     * @return String is the filename for the version to compared with the working
     *                version of the file
     */
    public String getVersionName() { return cVerFile; }

    /**
     * getVersionPathAndName method
     * @return String is the path and filename for the version to compared with the working
     *                version of the file
     */
    public String getVersionPathAndName() { 
        // Built the same way as the current path, but from cVerDirs and cVerFile. A null cVerFile
        // likewise ends the path with "null".
        return SCMFileMgmt.joinDirectoryElements(cVerDirs) + File.separator + cVerFile; 
    }
}
