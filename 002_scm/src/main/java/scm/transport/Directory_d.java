package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 *
 * This is the representation of Directory_p.java, it is held
 * in this form when the directory information can be accessed by
 * the user.
 */
public class Directory_d implements Serializable
{
	public String cName = null;

	//store this info with the directory information...
	//since if we have access to a directory, then we still
	//have access to this information
	public String cFullPath;
	public Vector cReadOnlyList;
	public Vector cHideList;
	
	public Directory_d(String theName, String theFullPath) {
		cName = theName;
		cFullPath = theFullPath;
	}
	
	public void setAccessLists(Vector readOnlyList, Vector hideList) {
		cReadOnlyList = readOnlyList;
		cHideList = hideList;
	}
}
