/*
 * Serializable value holder describing one generic: its names, description, project, creation
 * time, access lists and branched and locked flags, filled through the constructor and setters.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

public class Generic_d implements Serializable
{
  public static final String NONE = "NONE";
  public static final String ALL  = "ALL";

  public String    cName;
  public String    cDescription;
  public String    cPredName;
  public String    cProject;
  public String    cCreateDateTime;
  public String    cBaseRelease;
  public boolean   cBranchedByRelease = false;
  public boolean   cLocked            = false;
  public Vector    cReadOnlyList;
  public Vector    cHideList;

  /**
   * The project comes last in the parameters, after the base release.
   */
  public Generic_d( String name, String description, String predName, String createDateTime, String baseRelease, String project )
  {
    this.cName         = name;
    this.cDescription  = description;
    this.cPredName     = predName;
    this.cProject      = project;
    this.cCreateDateTime = createDateTime;
    this.cBaseRelease  = baseRelease;
  }

  /**
   * Stores both Vectors by reference, so later changes to the caller's lists show through here.
   */
  public void setAccessLists( Vector readOnly, Vector hide )
  {
   this.cReadOnlyList = readOnly;
   this.cHideList     = hide;
  }

  public void setBranchedByRelease( boolean flag )
  {
   this.cBranchedByRelease = flag;
  }

  public void setLocked( boolean flag )
  {
   this.cLocked = flag;
  }
}
