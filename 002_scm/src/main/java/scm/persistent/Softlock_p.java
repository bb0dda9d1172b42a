package scm.persistent;

/**
 * A soft lock: a concurrent check-out of a file that is already out for edit.
 * It remembers the version the file had when the lock was taken.
 */
public class Softlock_p
{
	private CurrentFile_p cFile;
	private String cEditor;
	private String cEditTime;
	private String cEditPlace;
	private Generic_p cGeneric;
	private ChangeRequest_p cChangeRequest;
	private int cCheckoutMajor;
	private int cCheckoutMinor;

	/**
	 * Takes a soft lock on the file at its current version and adds it to the file's soft locks.
	 */
	public Softlock_p(CurrentFile_p file, String editor, String editTime, String editPlace,
					  Generic_p generic, ChangeRequest_p cr)
	{
		cFile = file;
		cEditor = editor;
		cEditTime = editTime;
		cEditPlace = editPlace;
		cGeneric = generic;
		cChangeRequest = cr;
		String version = file.getVersion();
		int dot = version.indexOf('.');
		cCheckoutMajor = Integer.parseInt(version.substring(0, dot));
		cCheckoutMinor = Integer.parseInt(version.substring(dot + 1));
		file.getSoftlocks().add(this);
	}

	public CurrentFile_p getFile()
	{
		return cFile;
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

	public Generic_p getGeneric()
	{
		return cGeneric;
	}

	public ChangeRequest_p getChangeRequest()
	{
		return cChangeRequest;
	}

	public int getCheckoutMajor()
	{
		return cCheckoutMajor;
	}

	public int getCheckoutMinor()
	{
		return cCheckoutMinor;
	}
}
