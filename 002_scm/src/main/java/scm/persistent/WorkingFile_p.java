package scm.persistent;

/**
 * A file a user works on, standing for the current file it was taken from.
 */
public class WorkingFile_p
{
	private CurrentFile_p cCurrentFile;

	public WorkingFile_p(CurrentFile_p currentFile)
	{
		cCurrentFile = currentFile;
	}

	public CurrentFile_p getCurrentFile()
	{
		return cCurrentFile;
	}
}
