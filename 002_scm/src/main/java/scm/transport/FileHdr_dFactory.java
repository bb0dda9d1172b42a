/*
 * Builds FileHdr_d transfer objects from persistent file records. The File_p overload checks the
 * runtime type and forwards to the matching overload, and falls back to the common fields alone
 * when no type matches. Each specific overload first fills those common fields through
 * populateFileHdr, then overwrites or adds the edit, lock and CRC details its source carries.
 */
package scm.transport;

import java.util.Vector;

import scm.persistent.CurrentFile_p;
import scm.persistent.File_p;
import scm.persistent.Generic_p;
import scm.persistent.Softlock_p;
import scm.persistent.VersionedFile_p;
import scm.persistent.WorkingFile_p;

public class FileHdr_dFactory
{
    public static FileHdr_d createFileHdr_d(File_p file)
    {
        FileHdr_d fileHdr = new FileHdr_d();

        if (file instanceof CurrentFile_p)
        {
            return createFileHdr_d((CurrentFile_p)file);
        }
        else if (file instanceof VersionedFile_p)
        {
            return createFileHdr_d((VersionedFile_p)file);
        }
        else if ((Object)file instanceof WorkingFile_p)
        {
            return createFileHdr_d((WorkingFile_p)(Object)file);
        }
        else
        {
            populateFileHdr(fileHdr, file);
        }

        return fileHdr;
    }

    public static FileHdr_d createFileHdr_d(CurrentFile_p currFile)
    {
        FileHdr_d fileHdr = new FileHdr_d();

        populateFileHdr(fileHdr, currFile);
        fileHdr.cOutForEdit = currFile.isOutForEdit();
        fileHdr.cEditor = currFile.getEditor();
        fileHdr.cEditTime = currFile.getEditTime();
        fileHdr.cEditPlace = currFile.getEditPlace();
        fileHdr.cCommon = currFile.isCommoned();
        fileHdr.cCRC = currFile.getCRC();
        fileHdr.cSoftDeleted = currFile.isDeleted();
        // A null edit generic or edit CR leaves the matching header field null instead of failing.
        if (currFile.getEditGeneric() == null)
        {
            fileHdr.cEditGen = null;
        }
        else
        {
            fileHdr.cEditGen = currFile.getEditGeneric().getName();
        }
        if (currFile.getEditCR() == null)
        {
            fileHdr.cEditCR = null;
        }
        else
        {
            fileHdr.cEditCR = currFile.getEditCR().getCRId();
        }
        fileHdr.cSoftLockUsers = currFile.getSoftLockUsers();

        return fileHdr;
    }

    public static FileHdr_d createFileHdr_d(VersionedFile_p verFile)
    {
        FileHdr_d fileHdr = new FileHdr_d();

        populateFileHdr(fileHdr, verFile);
        fileHdr.cSoftDeleted = verFile.isDeleted();

        return fileHdr;
    }

    public static FileHdr_d createFileHdr_d(WorkingFile_p workFile)
    {
        return createFileHdr_d(workFile.getCurrentFile());
    }

    public static FileHdr_d createFileHdr_d(Softlock_p softlock)
    {
        FileHdr_d fileHdr = new FileHdr_d();

        populateFileHdr(fileHdr, softlock.getFile());
        fileHdr.cOutForEdit = true;
        fileHdr.cEditor = softlock.getEditor();
        fileHdr.cEditTime = softlock.getEditTime();
        fileHdr.cEditPlace = softlock.getEditPlace();
        fileHdr.cCommon = true;
        fileHdr.cEditGen = softlock.getGeneric().getName();
        fileHdr.cEditCR = softlock.getChangeRequest().getCRId();
        fileHdr.cVersion = softlock.getCheckoutMajor() + "." + softlock.getCheckoutMinor();
        fileHdr.cSoftLockUsers = softlock.getFile().getSoftLockUsers();

        return fileHdr;
    }

    /**
     * Requires a directory and a creator CR on the file. Generics are stored by name only, in the
     * order getGenerics returns them, so the header carries no persistent objects.
     */
    private static void populateFileHdr(FileHdr_d fileHdr, File_p file)
    {
        fileHdr.cName = file.getName();
        fileHdr.cFullPath = file.getDirectory().getFullPath();
        fileHdr.cVersion = file.getVersion();
        fileHdr.cCreator = file.getCreator();
        fileHdr.cCreateTime = file.getCreateTime();
        fileHdr.cCreateCR = file.getCreatorCR().getCRId();
        fileHdr.cCRHeader = file.getCreatorCR().getHeader();
        fileHdr.cSoftDeleted = file.isDeleted();
        Vector generics = file.getGenerics();
        fileHdr.cGenericList = new Vector();
        for (int i=0; i < generics.size(); i++)
        {
            Generic_p g = (Generic_p)generics.elementAt(i);
            fileHdr.cGenericList.add(g.getName());
        }
    }
}
