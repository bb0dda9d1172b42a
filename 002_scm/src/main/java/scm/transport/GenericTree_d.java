/*
 * Serializable holder for a Generic_d, its directory Vector and a cache flag.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

public class GenericTree_d implements Serializable
{
	public Generic_d cThisGeneric;
	public Vector    cDirectories;
	public boolean   cCache;
}
