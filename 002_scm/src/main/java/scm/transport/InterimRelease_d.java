/*
 * Serializable holder for two Vectors, cQueryQualified and cQualifyWithDeps, which the constructor
 * stores by reference without copying.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

public class InterimRelease_d implements Serializable
{
  public Vector cQueryQualified  = null;
	public Vector cQualifyWithDeps = null;

	public InterimRelease_d( Vector queryQualified, Vector qualifyWithDeps )
	{
		this.cQueryQualified = queryQualified;
		this.cQualifyWithDeps = qualifyWithDeps;
    }
    
	
}
