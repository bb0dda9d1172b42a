/*
 * Carries one entry of a change request's history (user, begin and end dates, state and auxiliary
 * text) as a serializable value, with a console dump and a multi-line text form.
 */
package scm.transport;

import java.io.Serializable;

/**
 *
 * This is a structure used to pass information about the change request history
 */
public class CRHistory_d implements Serializable {
	
	public String m_User;
	public String m_BeginDate;
	public String m_EndDate;
	public String m_State;
	public String m_AuxInfo;
	
	public CRHistory_d(String user,
					   String beginDate,
					   String endDate,
					   String state,
					   String auxInfo) {
		
		// user, state, auxInfo and beginDate must be non-null, since new String on null throws
		// NullPointerException; only endDate may be null, and then it stays null.
		this.m_User = new String(user);
		this.m_State = new String(state);
		this.m_AuxInfo = new String(auxInfo);
		this.m_BeginDate = new String(beginDate);
		this.m_EndDate = (endDate != null) ? new String(endDate) : null;
	}
	
	public void dump()
	{
		System.out.println("User\t" + m_User);
		System.out.println("BeginDate\t" + m_BeginDate);
		System.out.println("AuxInfo\t" + m_AuxInfo);
		
		if( m_EndDate != null ) { 
			System.out.println("EndDate\t" + m_EndDate);
		}
		else {
			System.out.println("EndDate is null ");
		}
	}
	
	public String toString() {
		
		String stringifiedObj = new String();
		
		stringifiedObj = stringifiedObj + "\tUser = " + m_User + "\n";
		stringifiedObj = stringifiedObj + "\tBeginDate = " + m_BeginDate + "\n";
		
		// A null end date drops the EndDate line entirely rather than printing null.
		if( m_EndDate != null ) { 
			stringifiedObj = stringifiedObj + "\tEndDate = " + m_EndDate + "\n";
		}
		
		stringifiedObj = stringifiedObj + "\tState = " + m_State + "\n";
		stringifiedObj = stringifiedObj + "\tAux = " + m_AuxInfo;
		
		return stringifiedObj;
	}
	
}
