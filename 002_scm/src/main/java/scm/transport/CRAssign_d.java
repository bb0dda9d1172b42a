/*
 * Serializable record of a change request's number, current state, current user and owning
 * generic, with a dump method that prints each field to standard output.
 */
package scm.transport;

import java.io.Serializable;

/*
 * Current state and user of a change request
 */

public class CRAssign_d implements Serializable 
{
  public int m_CRNum  = 0;
  public String m_CurrState;
  public String m_BelongsToGeneric;
  public String m_CurrUser;

  public CRAssign_d( 
      int   aCRNum, 
      String aCurrState, 
      String aCurrUser,
      String aBelongsToGeneric)
  {
    m_CRNum = aCRNum;
    m_CurrState = aCurrState;
    m_CurrUser = aCurrUser;
    m_BelongsToGeneric = aBelongsToGeneric;
  }

	/**
	 * Leaves m_CRNum at its default of 0; each argument is copied with new String, which throws
	 * NullPointerException if any argument is null.
	 */
	public CRAssign_d( 
				String aCurrState, 
				String aCurrUser,
				String aBelongsToGeneric) {

		m_CurrState = new String(aCurrState);
		m_CurrUser = new String(aCurrUser);
		m_BelongsToGeneric = new String(aBelongsToGeneric);
	}

  public void
  dump()
  {


  // A null field is printed as a NULL message instead of its value, so dump works on partly filled
  // objects.
  System.out.println("CR Num\t" + m_CRNum);
  if(m_CurrState != null)
    System.out.println("CurrState\t" + m_CurrState);
  else
    System.out.println("CurrState is NULL ");

   if(m_CurrUser != null)
    System.out.println("CurrUser\t" + m_CurrUser);
  else
    System.out.println("CurrUser is NULL ");
   if(m_BelongsToGeneric != null)
    System.out.println("Generic Name \t" + m_BelongsToGeneric );
  else
    System.out.println("Generic is NULL ");
    


  }

}
