package scm.transport;

import java.io.Serializable;

/**
 * <p>
 * The ProxyRequest_d class is used to store and transport proxy requests.
 *
 */
public class ProxyRequest_d implements Serializable {
    public String	cRelativePath = null;
    public String	cFileName = null;
    public String	cVersion = null;
    public long		cCRC = 0;
    /**
     * The file type stays unknown only until the constructor runs, since the constructor
     * overwrites every field.
     */
    public int		cFileType = FileDescriptor_d.FILE_TYPE_UNKNOWN;
    public String	cCharSet = null;
    public boolean	cConvertEOLs = true;
    public Reservation_d		cReservation = null;
    public boolean	cUpdateOnly = false;

    /**
     * Build a proxy request for a single file version.
     *
     * @param pRelPath is the relative path to use for the file.
     * @param pFileName is simple file name without any path information.
     * @param pVersion is the file version identification string.
     * @param pFileType is the file type
     * @param pCharSet is the Java identifed character set
     * @param pConvEOLs is whether end of line characters should be converted
     * @param pCRC is the CRC for the revision number
     * @param pReservation is the reservation details to be returned
     */
    public ProxyRequest_d(String pRelPath, String pFileName, String pVersion,
                          int pFileType, String pCharSet, boolean pConvEOLs,
                          long pCRC, Reservation_d pReservation) {
        super();
        cRelativePath = pRelPath;
        cFileName = pFileName;
        cVersion = pVersion;
        cFileType = pFileType;
        cCharSet = pCharSet;
        cConvertEOLs = pConvEOLs;
        cCRC = pCRC;
        cReservation = pReservation;
        // Every new request starts as a full request. setUpdateOnly is the only way to mark it
        // update only, and nothing here clears that flag again.
        cUpdateOnly = false;
        return;
    }

    /**
     * Mark this request as update only
     */
    public void setUpdateOnly() {
        cUpdateOnly = true;
    }
}
