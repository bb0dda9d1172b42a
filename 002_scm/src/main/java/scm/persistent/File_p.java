package scm.persistent;

import java.util.Vector;

/**
 * What the current state of a file (CurrentFile_p) and its stored versions
 * (VersionedFile_p) have in common.
 */
public abstract class File_p
{
	protected String cName;
	protected Directory_p cDirectory;
	protected int cFileType;
	protected String cVersion;
	protected String cCreator;
	protected String cCreateTime;
	protected ChangeRequest_p cCreatorCR;
	protected boolean cDeleted = false;
	protected Vector cGenerics = new Vector();

	public String getName()
	{
		return cName;
	}

	public Directory_p getDirectory()
	{
		return cDirectory;
	}

	/**
	 * @return 1 for a binary file, 0 for a text file
	 */
	public int getFileType()
	{
		return cFileType;
	}

	/**
	 * The version number, major.minor.
	 */
	public String getVersion()
	{
		return cVersion;
	}

	public String getCreator()
	{
		return cCreator;
	}

	/**
	 * When this version was made, in the form of SCMDateTime.yyyyMMdd_HHmmss.
	 */
	public String getCreateTime()
	{
		return cCreateTime;
	}

	public ChangeRequest_p getCreatorCR()
	{
		return cCreatorCR;
	}

	/**
	 * Whether the file is soft-deleted.
	 */
	public boolean isDeleted()
	{
		return cDeleted;
	}

	public void setDeleted(boolean deleted)
	{
		cDeleted = deleted;
	}

	/**
	 * The generics (Generic_p) this file is common to; the server adds to it.
	 */
	public Vector getGenerics()
	{
		return cGenerics;
	}

	public int getNumberOfGenerics()
	{
		return cGenerics.size();
	}
}
