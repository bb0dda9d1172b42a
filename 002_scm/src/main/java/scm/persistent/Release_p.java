package scm.persistent;

/**
 * A release, the base a generic may branch from.
 */
public class Release_p
{
	private String cName;

	public Release_p(String name)
	{
		cName = name;
	}

	public String getName()
	{
		return cName;
	}
}
