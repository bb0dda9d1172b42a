package scm.persistent;

import java.util.Vector;

/**
 * The current state of a file: its latest version, who has it out for edit,
 * its soft locks and its stored versions.
 */
public class CurrentFile_p extends File_p
{
	private long cCRC;
	private boolean cOutForEdit = false;
	private String cEditor;
	private String cEditTime;
	private String cEditPlace;
	private boolean cCommoned = false;
	private Generic_p cEditGeneric;
	private ChangeRequest_p cEditCR;
	private Vector cSoftlocks = new Vector();
	private Vector cVersions = new Vector();
	private Vector cReadOnlyList = new Vector();
	private Vector cHideList = new Vector();

	/**
	 * Makes a file in the given directory and generic; its first version comes with checkIn.
	 * @param fileType 1 for a binary file, 0 for a text file
	 */
	public CurrentFile_p(Directory_p directory, String name, int fileType, Generic_p generic)
	{
		cDirectory = directory;
		cName = name;
		cFileType = fileType;
		cGenerics.add(generic);
		directory.addFile(this);
	}

	/**
	 * Makes the given version the current one and ends the edit.
	 */
	public void checkIn(String version, long crc, String creator, String createTime, ChangeRequest_p cr)
	{
		cVersion = version;
		cCRC = crc;
		cCreator = creator;
		cCreateTime = createTime;
		cCreatorCR = cr;
		checkOut(null, null, null, null, null, false);
	}

	/**
	 * Marks the file out for edit by the given editor, or not out for edit if editor is null.
	 * @param commoned whether the edit goes to all the generics the file is common to
	 */
	public void checkOut(String editor, String editTime, String editPlace, Generic_p generic,
						 ChangeRequest_p cr, boolean commoned)
	{
		cOutForEdit = (editor != null);
		cEditor = editor;
		cEditTime = editTime;
		cEditPlace = editPlace;
		cEditGeneric = generic;
		cEditCR = cr;
		cCommoned = commoned;
	}

	/**
	 * Gives the file a new name and directory; the caller lists it in the directories.
	 */
	public void moveTo(Directory_p directory, String name)
	{
		cDirectory = directory;
		cName = name;
	}

	public long getCRC()
	{
		return cCRC;
	}

	public boolean isOutForEdit()
	{
		return cOutForEdit;
	}

	public String getEditor()
	{
		return cEditor;
	}

	public String getEditTime()
	{
		return cEditTime;
	}

	public String getEditPlace()
	{
		return cEditPlace;
	}

	public boolean isCommoned()
	{
		return cCommoned;
	}

	public Generic_p getEditGeneric()
	{
		return cEditGeneric;
	}

	public ChangeRequest_p getEditCR()
	{
		return cEditCR;
	}

	/**
	 * The soft locks (Softlock_p) on this file; a Softlock_p adds itself, the server removes it.
	 */
	public Vector getSoftlocks()
	{
		return cSoftlocks;
	}

	/**
	 * The users holding a soft lock on this file.
	 */
	public Vector getSoftLockUsers()
	{
		Vector users = new Vector();
		for (int i = 0; i < cSoftlocks.size(); i++)
		{
			users.add(((Softlock_p)cSoftlocks.get(i)).getEditor());
		}
		return users;
	}

	/**
	 * The stored versions (VersionedFile_p), oldest first; a VersionedFile_p adds itself.
	 */
	public Vector getVersions()
	{
		return cVersions;
	}

	/**
	 * The categories that may only read this file; the server adds to it.
	 */
	public Vector getReadOnlyList()
	{
		return cReadOnlyList;
	}

	/**
	 * The categories this file is hidden from; the server adds to it.
	 */
	public Vector getHideList()
	{
		return cHideList;
	}
}
