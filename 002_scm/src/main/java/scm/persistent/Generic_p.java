package scm.persistent;

import java.util.Vector;

/**
 * A generic (a line of development) of a project with its tree of directories.
 */
public class Generic_p
{
	private Project_p cProject;
	private String cName;
	private String cDesc;
	private Generic_p cPredecessor;
	private Release_p cBaseRelease;
	private String cCreatedOnDateTime;
	private Vector cReadOnlyList = new Vector();
	private Vector cHideList = new Vector();
	private Vector cDirectories = new Vector();
	private Vector cReleases = new Vector();

	/**
	 * Makes a generic and adds it to its project.
	 * @param predecessor the generic it branches from, or null
	 * @param baseRelease the release it branches from, or null
	 */
	public Generic_p(Project_p project, String name, String desc, Generic_p predecessor,
					 Release_p baseRelease, String createdOnDateTime)
	{
		cProject = project;
		cName = name;
		cDesc = desc;
		cPredecessor = predecessor;
		cBaseRelease = baseRelease;
		cCreatedOnDateTime = createdOnDateTime;
		project.cGenerics.add(this);
	}

	public String getName()
	{
		return cName;
	}

	public String getDesc()
	{
		return cDesc;
	}

	public String getCreatedOnDateTime()
	{
		return cCreatedOnDateTime;
	}

	public Release_p getBaseRelease()
	{
		return cBaseRelease;
	}

	public Generic_p getPredecessor()
	{
		return cPredecessor;
	}

	public Project_p getProject()
	{
		return cProject;
	}

	/**
	 * The categories that may only read this generic; the server adds to it.
	 */
	public Vector getReadOnlyList()
	{
		return cReadOnlyList;
	}

	/**
	 * The categories this generic is hidden from; the server adds to it.
	 */
	public Vector getHideList()
	{
		return cHideList;
	}

	/**
	 * Adds the releases made of this generic (Release_p), oldest first, to the given vector.
	 */
	public void getReleases(Vector releases)
	{
		releases.addAll(cReleases);
	}

	public void addRelease(Release_p release)
	{
		cReleases.add(release);
	}

	/**
	 * Adds the top level directories (Directory_p) to the given vector.
	 */
	public void getDirectories(Vector directories)
	{
		directories.addAll(cDirectories);
	}

	/**
	 * Walks the directory tree down the given path.
	 * @param pathElements the directory names from the top level down
	 * @param create whether to make the directories that are missing
	 * @return the directory, or null if it is not there and create is false
	 */
	public Directory_p getOrCreateDirFromPath(Vector pathElements, boolean create)
	{
		Directory_p dir = null;
		Vector level = cDirectories;

		for (int i = 0; i < pathElements.size(); i++)
		{
			String name = (String)pathElements.get(i);
			Directory_p next = null;
			for (int j = 0; j < level.size() && next == null; j++)
			{
				if (((Directory_p)level.get(j)).getName().equals(name))
					next = (Directory_p)level.get(j);
			}
			if (next == null)
			{
				if (!create)
					return null;
				next = new Directory_p(dir, name);
				level.add(next);
			}
			dir = next;
			level = dir.cSubDirs;
		}
		return dir;
	}
}
