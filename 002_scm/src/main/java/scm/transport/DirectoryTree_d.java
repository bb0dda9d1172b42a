package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 *
 * This is a serialized representation of a tree of the
 * Directory_p.java objects
 */
public class DirectoryTree_d implements Serializable
{
	public Directory_d cThisDir;
	/**
	 * The default constructor leaves both Vectors null; the factory methods set them.
	 */
	public Vector cSubDirs;
	public Vector cFiles;
	public boolean isFilled;		//if the children have been filled
	
	public DirectoryTree_d(){}
	
}//class DirectoryTree_d
