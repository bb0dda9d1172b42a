package scm.transport;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

import scm.utilities.SCMDateTime;

public class FileHdr_d implements Serializable
{
    public String cName;
    public String cFullPath;
    public Vector cGenericList;
    public String cVersion;
    public String cCreator;
    public String cCreateTime;
    public String cCreateCR;
    public String cCRHeader;
    public boolean cOutForEdit;
    public String cEditor;
    public String cEditTime;
    public String cEditPlace;
    public String cEditCR;
    public String cEditGen;
    public boolean cCommon;
    public Vector cSoftLockUsers;
    public long cCRC;
    public boolean cSoftDeleted;

    public FileHdr_d()
    {
    }

    public FileHdr_d(String name, String fullPath, String version, String createTime, boolean outForEdit, boolean softDeleted)
    {
        cName = name;
        cFullPath = fullPath;
        cVersion = version;
        cCreateTime = createTime;
        cOutForEdit = outForEdit;
        cSoftDeleted = softDeleted;
    }

    /**
     * Only the sign of the result matters. The creation times decide first. If either time fails
     * to parse, they count as equal and the version numbers decide.
     */
    public int isNewer(FileHdr_d fileHdr)
    {
        int result;
        Date thisCreateTime;
        Date anotherCreateTime;

        try
        {
            thisCreateTime = SCMDateTime.yyyyMMdd_HHmmss.parse(cCreateTime);
            anotherCreateTime = SCMDateTime.yyyyMMdd_HHmmss.parse(fileHdr.cCreateTime);
            result = thisCreateTime.compareTo(anotherCreateTime);
        }
        catch(ParseException ex)
        {
            result = 0;
        }

        if (result != 0)
        {
            return result;
        }

        return compareVersionNums(fileHdr.cVersion);
    }

    // Compares this header's version number with the given one.
    // Return value: <0, this version is older than the other
    //               =0, both versions are the same
    //               >0, this version is newer
    public int compareVersionNums(String version)
    {
        int thisDotIdx;
        int anotherDotIdx;
        int thisMajorVersionNum;
        int thisMinorVersionNum;
        int anotherMajorVersionNum;
        int anotherMinorVersionNum;
        
        // Both cVersion and version must be non-null.
        thisDotIdx = cVersion.indexOf('.');
        anotherDotIdx = version.indexOf('.');

        // If both version numbers have '.', compare them as major/minor integers
        if (thisDotIdx != -1 && anotherDotIdx != -1)
        {
            try
            {
                // Compared as integers so that "1.10" is newer than "1.9". A string compare would
                // order them the other way.
                thisMajorVersionNum = Integer.parseInt(cVersion.substring(0, thisDotIdx));
                // The minor part is everything after the first dot, so "1.2.3" fails to parse and
                // falls back to a string compare.
                thisMinorVersionNum = Integer.parseInt(cVersion.substring(thisDotIdx+1));
                anotherMajorVersionNum = Integer.parseInt(version.substring(0, anotherDotIdx));
                anotherMinorVersionNum = Integer.parseInt(version.substring(anotherDotIdx+1));
            }
            catch (Exception e)
            {
                // Version number format is non-number string, do string compare
                return cVersion.compareTo(version);
            }

            if (thisMajorVersionNum != anotherMajorVersionNum)
            {
                return thisMajorVersionNum - anotherMajorVersionNum;
            }

            return thisMinorVersionNum - anotherMinorVersionNum;
        }

        // If either version number has no '.',
        // we just do the string compare for whole version string
        return cVersion.compareTo(version);
    }
}
