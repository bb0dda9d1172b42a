/*
 * Serializable map of a change request's attribute values by attribute name, with a helper that
 * reads the Severity entry.
 */
package scm.transport;

import java.io.Serializable;
import java.util.HashMap;

/*
 *
 * Change Request Attribute Vector Data Structure
 * Attribute values of a change request, keyed by attribute name
 */

public class CRAttribVector_d implements Serializable 
{
  public static final String SEVERITY = "Severity"; 
  public int m_CRNum;
  public HashMap m_Attributes;
    
  public CRAttribVector_d( int aCRNum, HashMap anAttVector )
  {
    m_CRNum = aCRNum;
    // Copies the caller's map into a new HashMap, so later changes to the argument map do not
    // reach this object; a null map throws NullPointerException.
    m_Attributes = new HashMap( anAttVector );
  }




  /**
   * m_CRNum keeps its default of 0 with this constructor.
   */
  public CRAttribVector_d( HashMap anAttVector )
  {
    m_Attributes = new HashMap( anAttVector );
  }




  public String getSeverity()
  {
    // A missing Severity key gives the empty string, while a non-String value under that key
    // throws ClassCastException from the cast.
    String severityString = 
        (String) (m_Attributes.get(SEVERITY));
    if (severityString == null)
        return "";
    return severityString;
  }

    public void setAttributeValue(String name, String value)
    {
        m_Attributes.put(name, value);
    }
}
