package scm.persistent;

import java.util.Vector;

/**
 * A release of a generic: the version each of its files had when it was made; also the
 * base a generic may branch from.
 */
public class Release_p
{
	private String cName;
	private Vector cFiles = new Vector();
	private Vector cVersions = new Vector();

	public Release_p(String name)
	{
		cName = name;
	}

	public String getName()
	{
		return cName;
	}

	/**
	 * Adds a file to the release with the version it has in the release.
	 */
	public void addFile(CurrentFile_p file, VersionedFile_p version)
	{
		cFiles.add(file);
		cVersions.add(version);
	}

	/**
	 * Adds the files of the release (CurrentFile_p) and, at the same places, their
	 * versions (VersionedFile_p) to the given vectors.
	 */
	public void getFiles(Vector files, Vector versions)
	{
		files.addAll(cFiles);
		versions.addAll(cVersions);
	}
}
