package scm.transport;

import java.io.Serializable;

/**
 * This is a representation/image of DeleteLog_p
 */


public class DeleteLog_d implements Serializable
{
	public String	cWho;			//who deleted
	public String	cWhen;			//when deleted
	/**
	 * Expected to be HOW_DELETE_SOFT, HOW_DELETE_HARD or RESTORED. Nothing here checks it.
	 */
	public int		cHow;			//how deleted - soft, hard, etc.
	public String	cDesc;			//description/information about this delete
	public String	cObjRef;

	public static final int HOW_DELETE_SOFT = 1;
	public static final int HOW_DELETE_HARD = 2;
	public static final int RESTORED = 3;

	public DeleteLog_d(String theWho, 
					   String theWhen, 
					   int theHow, 
					   String theDesc,
					   String theObjRef)
	{
		cWho = theWho;
		cWhen = theWhen;
		cHow = theHow;
		cDesc = theDesc;
		cObjRef = theObjRef;
	}

}//class DeleteLog_d
