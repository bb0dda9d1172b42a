/*
 * Builds a CRDependency_d for a persistent change request, using its id and the string form of an
 * ExternalReference to it. One overload derives the color from the request's testing state. The
 * other takes the color from the caller.
 */
package scm.transport;

import com.odi.ExternalReference;

import scm.persistent.ChangeRequest_p;

public class CRDependency_dFactory
{

//=======================================================================================================================
  public static CRDependency_d
  createCRDependencyRecord(ChangeRequest_p cr, int depType)
  {
	  CRDependency_d record = null;
	  
	  // -1 is only a placeholder, because both branches below overwrite it.
	  int color = -1;
	  
	  // A request in testing state starts green and any other state starts red; since merges keep
	  // the larger color and setParentColor leaves red alone, a red record stays red.
	  if(cr.isInTestingState())
	  {
		  color = CRDependency_d.DEP_COLOR_GREEN;
	  }
	  else
	  {
		  color = CRDependency_d.DEP_COLOR_RED;
	  }
	  
	  // The constructor sets the dependency level to -1, the undefined value, so levels come only
	  // from later merges.
	  record = new CRDependency_d(cr.getCRId(), 
			                      new ExternalReference(cr).toString(), 
			                      depType, 
			                      color);
	  
	  return record;
  }

//=======================================================================================================================
	  public static CRDependency_d
	  createCRDependencyRecord(ChangeRequest_p cr, int depType, int color)
	  {
		  return new CRDependency_d(cr.getCRId(), 
				                    new ExternalReference(cr).toString(), 
				                    depType, 
				                    color);
	  }
}
