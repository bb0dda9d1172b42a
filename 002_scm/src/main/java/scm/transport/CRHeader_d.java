/*
 * Holds a change request's summary row as plain fields set by the constructor, with the cReleases
 * list of Release_d attached separately. getDisplayState adds the previous state when the state
 * equals ChangeRequest_d.TBA_STATE_STRING. getReleaseText builds a comma-separated release list
 * and can move the release of a given generic to the front.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

@SuppressWarnings({"unchecked"})
public class
CRHeader_d
implements
      Serializable
{
  public int    cCRNum;
  public int    cAttachments;
  public int    cNumFiles;

  public String cStringCR;
  public String cHeader;
  public String cState;
  public String cLastState;
  public String cSeverity;
  public String cGeneric;
  public String cCurrUser;
  public String cCreator;
  public String cCreationPhase;
  public String cCreationDate;
  // Starts as null; isInRelease and getReleaseText treat null and an empty list the same.
  public Vector cReleases = null;
  public boolean cInTestingState = false;
  public static String  PREV_STATE_NONE = "None";
  
//=======================================================================================================================
  public
  CRHeader_d(int crNum, 
		     int attachments, 
		     int numFiles, 
		     String stringCr, 
             String header, 
             String state, 
             String lastState, 
             String severity, 
             String generic, 
             String currUser, 
             String creator, 
             String creationPhase, 
             String creationDate )
  {
	  cCRNum         = crNum;
      cAttachments   = attachments;
      cNumFiles      = numFiles;
      cStringCR      = stringCr;
      cHeader        = header; 
      cState         = state;
      cLastState     = lastState;
      cSeverity      = severity;
      cGeneric       = generic;
      cCurrUser      = currUser;
      cCreator       = creator;
      cCreationPhase = creationPhase;
      cCreationDate  = creationDate;
  }
  
//=======================================================================================================================
  public String
  getDisplayState() 
  {
     String stateValue = cState;

     // cState must be non-null; for the TBA state the result is the state followed by the last
     // state in parentheses.
     if (cState.equals(ChangeRequest_d.TBA_STATE_STRING))
     {
      stateValue = new StringBuffer().append(cState).append("(").append(cLastState).append(")").toString();
     }

     return stateValue;
  }

//=======================================================================================================================
  public boolean
  isInRelease() 
  {
    if ((cReleases == null) || (cReleases.size() == 0)) 
    {
      return false;
    }
    return true;
  }

//=======================================================================================================================
  public String
  getReleaseText() 
  {
    // Passing null means no preferred generic, so releases keep their list order.
    return getReleaseText(null);
  }

//=======================================================================================================================
  public String
  getReleaseText(String generic) 
  {
    if ((cReleases == null) || (cReleases.size() == 0)) 
    {
      return "";
    }
    StringBuffer rel = new StringBuffer();
    String matchingRelease = null;

    Iterator iter = cReleases.iterator();
    
    while (iter.hasNext()) 
    {
      Release_d r = (Release_d)iter.next();
      
      // the matching release is put in front later, so it gets no separator here
      if ((rel.length() > 0) && ((generic == null) || !r.cGeneric.equals(generic))) 
      {
        rel.append(",");
      }
      
      if (generic == null) 
      {
        // A single release for the header's own generic shows just its name. Example with cGeneric
        // G1: [R1/G1] gives "R1", and [R1/G1, R2/G2] gives "R1(G1),R2(G2)".
        if ((cReleases.size() == 1)
             && (r.cGeneric.equals(cGeneric))) 
        {
          rel.append(r.cRelease);
        }
        else 
        {
          rel.append(new StringBuffer().append(r.cRelease).append("(").append(r.cGeneric).append(")").toString());
        }
      }
      else 
      {
        // Example with generic G2 and releases R1/G1, R2/G2, R3/G3: rel becomes "R1(G1),R3(G3)",
        // matchingRelease is "R2(G2)", and the result is "R2(G2),R1(G1),R3(G3)".
        if (r.cGeneric.equals(generic)) 
        {
          matchingRelease = new StringBuffer().append(r.cRelease).append("(").append(r.cGeneric).append(")").toString();
        }
        else 
        {
          rel.append(new StringBuffer().append(r.cRelease).append("(").append(r.cGeneric).append(")").toString());
        }
      }
    }
    
    if (generic == null) 
    {
      return rel.toString();
    }
    
    // Joins the matching release in front with a comma; the cases below cover a match with no
    // other releases, or other releases with no match.
    if ((matchingRelease != null) && (rel.length() > 0)) 
    {
      return new StringBuffer().append(matchingRelease).append(",").append(rel.toString()).toString();
    }
    
    if (matchingRelease != null) 
    {
      return matchingRelease;
    }
    
    return rel.toString();
  }
}
