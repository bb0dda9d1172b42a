package scm.persistent;

import java.util.Vector;

/**
 * A project of the repository with its generics.
 */
public class Project_p
{
	private String cName;
	Vector cGenerics = new Vector();

	public Project_p(String name)
	{
		cName = name;
	}

	public String getName()
	{
		return cName;
	}

	/**
	 * Adds the generics of this project (Generic_p) to the given vector.
	 */
	public void getGenerics(Vector generics)
	{
		generics.addAll(cGenerics);
	}
}
