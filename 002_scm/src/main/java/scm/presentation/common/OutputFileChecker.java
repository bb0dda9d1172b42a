package scm.presentation.common;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;

import scm.utilities.SCMFileMgmt;

public class OutputFileChecker 
{
    /** Try to prepare for the output file.
     * @param parentWindow Parent window for prompt dialog.
     * @param filename File name.
     * @return 0 if the file can be created or overwritten. Otherwise the
     * dialog response, or 1 if the canonical path could not be generated.
     */
    public static int prepareOutputFile(JFrame parentWindow, String filename) 
    {
        int response;
        File file, absFile;

        file = new File(filename);
        try 
        {
            absFile = file.getCanonicalFile();
        }
        catch (IOException e) 
        {
            ScmDialog.showError(parentWindow, "Failed to generate file canonical path", e);
            return 1;
        }

        // A new file only needs its parent directory, which the user may decline to create.
        if (!absFile.exists()) 
        {
            File dir = absFile.getParentFile();
            if (!dir.isDirectory()) 
            {
                response = ScmDialog.confirmDialog(parentWindow, "Directory " +
                    dir.getAbsolutePath() + " does not exist,\n" +
                    "Do you want to create it?");
                // A nonzero dialog response is returned unchanged so the caller can tell a refusal
                // from success.
                if (response != 0) 
                {
                    return response;
                }
                SCMFileMgmt.mkdirs(dir);
            }
        } 
        else if (absFile.canWrite()) 
        {
            /* file exists and can be written */
            response = ScmDialog.confirmYesNo(parentWindow,
                absFile.getAbsolutePath() + " exists and is writeable,\n" +
                "Do you want to overwrite it?");
            // After consent the existing file is deleted before 0 is returned.
            if (response != 0) 
            {
                return response;
            }
            /* Try to remove the file. */
            absFile.delete();
        }
        // Also reached for an existing file that cannot be written, without any prompt.
        return 0;
    }
}
