/*
 * Builds a VersionFile_d from a VersionedFile_p, turning its generics into names and letting it
 * fill the delete and insert vectors.
 */
package scm.transport;

import java.util.Vector;

import scm.persistent.Generic_p;
import scm.persistent.VersionedFile_p;
import scm.utilities.SCMLog;

public class VersionFile_dFactory
{

	public static VersionFile_d createVersionFile_d( VersionedFile_p vfile)
	{
		
		VersionFile_d result = new VersionFile_d();


		result.cFile = vfile.getName();
		result.cVersion = vfile.getVersion();
		result.cDeletes = new Vector();
		result.cInserts = new Vector();
		result.cGenerics = new Vector();
		
		Vector gens = vfile.getGenerics();
		for( int i=0; i < gens.size(); i++ )
		{
			result.cGenerics.add( ((Generic_p)gens.get(i)).getName());
		}
	
		// A failure while reading diffs is logged and swallowed, so the result is still returned
		// with whatever the vectors held at that point.
		try
		{
			vfile.getDiffs( result.cDeletes, result.cInserts );
		}
		catch( Exception e)
		{
			SCMLog.log( "VersionFile_dFactory.createVersionFile_d:  Failed to retrieve diffs from versioned file. " + e.getMessage()); 
		}		

		return result;

	}

}
