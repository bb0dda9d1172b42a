package scm.persistent;

import java.util.Vector;

/**
 * A stored version of a file, kept as its differences to the version before it
 * in the form of scm.utilities.Diff: deletes "<line>D<text>" of the old lines and
 * inserts "<line>I<text>" of the new ones, line numbers from 0 (Diff.ed applies them).
 * The first version inserts all its lines.
 */
public class VersionedFile_p extends File_p
{
	private Vector cDeletes;
	private Vector cInserts;

	/**
	 * Stores the current version of the given file and adds it to the file's versions.
	 * @param deletes the lines deleted from the version before
	 * @param inserts the lines inserted
	 */
	public VersionedFile_p(CurrentFile_p file, Vector deletes, Vector inserts)
	{
		cName = file.getName();
		cDirectory = file.getDirectory();
		cFileType = file.getFileType();
		cVersion = file.getVersion();
		cCreator = file.getCreator();
		cCreateTime = file.getCreateTime();
		cCreatorCR = file.getCreatorCR();
		cDeleted = file.isDeleted();
		cGenerics.addAll(file.getGenerics());
		cDeletes = deletes;
		cInserts = inserts;
		file.getVersions().add(this);
	}

	/**
	 * Adds the differences of this version to the one before it to the given vectors.
	 */
	public void getDiffs(Vector deletes, Vector inserts)
	{
		deletes.addAll(cDeletes);
		inserts.addAll(cInserts);
	}
}
