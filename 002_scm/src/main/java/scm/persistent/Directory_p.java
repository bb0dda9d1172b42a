package scm.persistent;

import java.io.File;
import java.util.Vector;

/**
 * A directory in the tree of a generic. Directories are made by
 * Generic_p.getOrCreateDirFromPath.
 */
public class Directory_p
{
	private String cName;
	private String cFullPath;
	private Vector cReadOnlyList = new Vector();
	private Vector cHideList = new Vector();
	Vector cSubDirs = new Vector();
	private Vector cFiles = new Vector();

	Directory_p(Directory_p parent, String name)
	{
		cName = name;
		cFullPath = (parent == null) ? name : parent.getFullPath() + File.separator + name;
	}

	public String getName()
	{
		return cName;
	}

	/**
	 * The path from the top level directory of the generic down to this one.
	 */
	public String getFullPath()
	{
		return cFullPath;
	}

	/**
	 * The categories that may only read this directory; the server adds to it.
	 */
	public Vector getReadOnlyList()
	{
		return cReadOnlyList;
	}

	/**
	 * The categories this directory is hidden from; the server adds to it.
	 */
	public Vector getHideList()
	{
		return cHideList;
	}

	/**
	 * Adds the sub directories (Directory_p) to the given vector.
	 */
	public void getSubDirs(Vector subDirs)
	{
		subDirs.addAll(cSubDirs);
	}

	/**
	 * Adds the files (CurrentFile_p) to the given vector, but not the soft-deleted ones.
	 */
	public void getFiles(Vector files)
	{
		for (int i = 0; i < cFiles.size(); i++)
		{
			if (!((CurrentFile_p)cFiles.get(i)).isDeleted())
				files.add(cFiles.get(i));
		}
	}

	/**
	 * Adds every file listed here (CurrentFile_p), soft-deleted ones too, to the given vector.
	 */
	public void getAllFiles(Vector files)
	{
		files.addAll(cFiles);
	}

	/**
	 * Lists a file here, e.g. a file made common to this directory's generic.
	 */
	public void addFile(CurrentFile_p file)
	{
		cFiles.add(file);
	}

	/**
	 * Takes a file off this directory, e.g. when it is moved or split off its other generics.
	 */
	public void removeFile(CurrentFile_p file)
	{
		cFiles.remove(file);
	}
}
