package scm.transport;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Dependency record for one change request. It holds the type bits, the level, the traffic-light
 * color and the ids of the change requests it depends on. It is ordered by m_crId only.
 */
public class CRDependency_d implements Comparable
{
  public String  m_crId;
  public String  m_crExternalRef;
  public int     m_depLevel;
  /**
   * Holds an OR of DEP_TYPE_* bits, so a record with both file and WBS dependencies holds 1 | 2 =
   * 3.
   */
  public int     m_depType;       // use bitmask
  public int     m_color;
  public Vector  m_deps;          // list of String
  
//=======================================================================================================================
  public static int DEP_TYPE_FILE  = 1; // 0001
  public static int DEP_TYPE_WBS   = 2; // 0010
	
  public static int DEP_COLOR_GREEN    = 0;
  public static int DEP_COLOR_YELLOW   = 1;
  public static int DEP_COLOR_RED      = 2;
  
//=======================================================================================================================
  public 
  CRDependency_d (String crId, String crExtRef, int depType, int color)
  {
     m_crId          = crId;
     m_crExternalRef = crExtRef;
     // we use -1 as undefined/inactive value 
     m_depLevel      = -1;
     m_depType       = depType;
     m_color         = color;
     
     m_deps = new Vector();
  }
  
//=======================================================================================================================
  public void
  addDependency (String depCrId)
  {
     // The linear scan keeps m_deps free of duplicates and in first-insertion order, at O(n) per
     // call.
     boolean found = false;
     
     for (String s : (Vector<String>)m_deps)
     {
        if (s.equals(depCrId) == true)
        {
      	   found = true;
      	   break;
        }
     }
     
     if (found == false)
     {
        m_deps.add(depCrId);
     }
  }
  
//=======================================================================================================================
  /*
   *  merges the current dep value with the new one using 
   *  depType  = or
   *  depLevel = smallest >= 0
   *  color    = max (0=green,1=yellow, 2=red)
   *  deps     = union
   */
  public void
  mergeDependency (CRDependency_d other)
  {
     // Type bits only accumulate: 1 merged with 2 gives 3, and no bit is ever cleared.
     m_depType = m_depType | other.m_depType;
     
     // -1 means unset and never wins the minimum. Merging 3 with -1 gives 3, 3 with 1 gives 1, and
     // -1 with -1 stays -1.
     if(m_depLevel == -1)
     {
	  m_depLevel = other.m_depLevel;
     }
     else
     {
	  if(other.m_depLevel != -1)
	  {
	      m_depLevel = Math.min(m_depLevel, other.m_depLevel);
	  }
     }
     
     // Color only rises (green 0 < yellow 1 < red 2), so red is never lowered by a merge.
     m_color =  Math.max(m_color, other.m_color);
     
     // Adding one by one through addDependency keeps the union free of duplicates.
     for (String s : (Vector<String>)other.m_deps)
     {
        addDependency(s);
     }
  }
  
//=======================================================================================================================
  /*
   *  merges the current dep value with the following one using 
   *  depType  = or
   *  depLevel = smallest >= 0
   *  color    = max (0=green,1=yellow, 2=red)
   */
  public void
  mergeDependency (int depType, int depLevel, int color)
  {
     m_depType = m_depType | depType;
     if(m_depLevel == -1)
     {
        m_depLevel = depLevel;
     }
     else if(depLevel != -1)
     {
        m_depLevel = Math.min(m_depLevel, depLevel);
     }
     m_color = Math.max(m_color, color);
  }
  
//=======================================================================================================================
  /*
   *  updates color based on a parents color using (0=green,1=yellow, 2=red)
   */
  public void
  setParentColor (int parentColor)
  {
     // Red always stays red. Any non-green parent lifts a green record to yellow, but a green
     // parent never turns yellow back to green.
     if(m_color == CRDependency_d.DEP_COLOR_RED)
       // still RED
       return;
     
     if(parentColor != CRDependency_d.DEP_COLOR_GREEN)
     {
        m_color = CRDependency_d.DEP_COLOR_YELLOW;
     }
  }
  
//=======================================================================================================================
  /*
   *  This method checks if the colors marked green really deserve this stamp.
   *  Since we use global scan methods for file or wbs dependencies, we have to rejoin the dependencies
   *  to check the color. This method does this check.
   *  
   *  A green change request with any (forward) dependency that is not green will be marked YELLOW.
   */
  @SuppressWarnings(value={"unchecked"})
  public static
  void doubleCheckCrColors(TreeMap crColors)
  {
	  // examined records every id already entered, so each id is resolved at most once and
	  // dependency cycles terminate.
	  TreeMap examined = new TreeMap();
		
	  Iterator it = crColors.keySet().iterator();
	  while(it.hasNext())
	  {
		  String crId = (String)it.next();
		  // check cr & set color
		  resolveColor(crId, crColors, examined);
	  }
  }
  
//=======================================================================================================================
  private static 
  int resolveColor(String crId, TreeMap crColors, TreeMap examined)
  {
	  int resultColor = CRDependency_d.DEP_COLOR_GREEN;
	  
	  // An id met again inside a cycle is not final yet and reports its current color, usually
	  // green. Results inside a cycle can therefore depend on the key order of crColors.
	  if(examined.get(crId) != null)
	  {
		  // already examined (or reached again through a cycle during recursion):
		  // propagate the currently known color
			
		  CRDependency_d depCrRec = (CRDependency_d)crColors.get(crId);
		  
		  return depCrRec.m_color;
	  }
	  
	  // not yet examined
	  
	  // put cr into list for cycle prevention
	  examined.put(crId, "SET");
	  
	  // Every id reachable through m_deps must be a key of crColors, or the dereference below
	  // throws.
	  CRDependency_d depCrRec = (CRDependency_d)crColors.get(crId);
	  
	  // Yellow and red records keep their color; only green ones are checked against their
	  // dependencies.
	  if(depCrRec.m_color != CRDependency_d.DEP_COLOR_GREEN)
	  {
		  resultColor = depCrRec.m_color; 
	  }
	  else
	  {
		  // check recursively
		  if(depCrRec.m_deps != null)
		  {
			  Iterator it = depCrRec.m_deps.iterator();
			  
			  // on first dep that is not green, set to yellow
			  while(it.hasNext())
			  {
				  String subDep = (String)it.next();
				  
				  // Recursion depth follows the longest dependency chain.
				  int subCol = resolveColor(subDep, crColors, examined); 
					  
				  if( subCol != CRDependency_d.DEP_COLOR_GREEN)
				  {
					  // found non-green dep => set to yellow
					  resultColor = CRDependency_d.DEP_COLOR_YELLOW;
					  depCrRec.m_color = CRDependency_d.DEP_COLOR_YELLOW;
					  crColors.put(crId, depCrRec);
					  // Stops at the first non-green dependency. The remaining ones are still
					  // resolved later by the outer loop in doubleCheckCrColors.
					  break;
				  }
			  }
		  }
	  }
	  
	  return resultColor;
  }

//=======================================================================================================================
  public boolean
  hasFileDep()
  {
	  return ((m_depType & CRDependency_d.DEP_TYPE_FILE) != 0);
  }
  
//=======================================================================================================================
  public boolean
  hasWBSDep()
  {
	  return ((m_depType & CRDependency_d.DEP_TYPE_WBS) != 0);
  }
  
//=======================================================================================================================
  public int
  compareTo( Object o )
  throws ClassCastException
  {
     CRDependency_d d = (CRDependency_d)o;
     
     // Records with equal ids compare as 0 whatever their other fields. Any non-CRDependency_d
     // argument throws ClassCastException.
     return this.m_crId.compareTo(d.m_crId);
  }

//=======================================================================================================================
  public String
  toString()
  {
     StringBuffer sb = new StringBuffer();

     sb.append(new StringBuffer().append("CR       = ").append(m_crId)          .append("\n").toString());
     sb.append(new StringBuffer().append("ExtRef   = ").append(m_crExternalRef) .append("\n").toString());
     sb.append(new StringBuffer().append("DepLevel = ").append(m_depLevel)       .append("\n").toString());
     sb.append(new StringBuffer().append("DepType  = ").append(m_depType)        .append(" (1=File, 2=WBS)\n").toString());
     sb.append(new StringBuffer().append("Color    = ").append(m_color)          .append(" (0=green, 1=yellow, 2=red)\n").toString());
     
     if(m_deps == null)
     {
    	 sb.append("Deps is null");
     }
     else
     {
	     if(m_deps.size() == 0)
	     {
	    	 sb.append("Deps is empty");
	     }
	     else
	     {
	    	 // Entries are separated by ", ", and only this non-empty branch ends the text with a
	    	 // newline.
	    	 sb.append("Deps is { ");
	    	 boolean first = true;
	    	 
	    	 for(String s: (Vector<String>)m_deps)
	    	 {
	    		 if(first)
	    		 {
	    			 sb.append(s);
	    			 first = false;
	    		 }
	    		 else
	    		 {
	    			 sb.append(new StringBuffer().append(", ").append(s).toString());
	    		 }
	    	 }
	    	 
	    	 sb.append("}\n");
	     }
     }
     return sb.toString();
  }
}
