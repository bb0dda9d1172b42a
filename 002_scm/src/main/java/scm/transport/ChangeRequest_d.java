/*
 * Carries a change request as a serializable value: number, text id, header, description, creator,
 * dates, generic, releases, attachments, attributes, and optionally history and assignment. Two
 * constructors build it, one from full stored data and one for a new, not yet numbered request.
 * The assignment record drives the helpers getState, getCurrGeneric, getAssignedUser and isActive,
 * which read its current state and fall back to an empty string or true when it is absent. dump
 * and toString render it as text.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This is a serialized representation of ChangeRequest_p.java
 */
public class ChangeRequest_d implements Serializable {
	/**
	 * Local representation of the following strings
	 */
	public static final String START_STATE_STRING = "START";
	/**
	 * TBA, Completed and Killed are compared exactly, by equals, against the assignment's current
	 * state in the helpers below.
	 */
	public static final String TBA_STATE_STRING = "TBA";
	public static final String COMPLETEDSTATE_STRING = "Completed";
	public static final String KILLEDSTATE_STRING = "Killed";
	public static final String BLANK_USER = " ";
	public static final String NO_USER = "No User";
	public static final String NO_GENERIC = "No Generic";	
	public static final String NO_STATE = "No State";
	public static final String NOTE_STATE = " Note";
	public static final String RELEASEDSTATE_STRING = "Released";
	
	/**
	 * -1 for a request built by the short constructor, which has no number yet.
	 */
	public int m_CRNum;
	
	//string representation of the change request number;
	public String m_StringCRNo;
	
	public String m_Header;
	public String m_Description;
	public String m_Creator;
	public String m_DateCreated;
	public String m_CreatedState;
	public String m_Generic;
	
	public Vector m_Releases;
	public Vector m_Attachments;
	
	public CRAttribVector_d m_Attributes;
	
	//only have these if requested
	public Vector m_HistoryInfo = null;
	public CRAssign_d m_AssignInfo = null;	
	
	//a string that is to be filled when the cr is "gathered" as a result of a search
	//in it is a brief description of why the cr is in result set
	public String m_searchResult;
	
	private String lastModified;
	/**
	 * When true, getCurrGeneric reports the generic even for a TBA request.
	 */
	public boolean m_SourcesModified = false;
	public boolean m_InWBS = false;
	
	public ChangeRequest_d(int numOfCR, String header, String desc, String creator, String stringCRNo,
				Vector histInfo, CRAttribVector_d attribInfo, String createdState,
				CRAssign_d assignInfo, String dateCreated, String lastModified, String generic,
				Vector releases, Vector attachments)
	{
		m_CRNum = numOfCR;
		// Placeholder text only; callers must overwrite it, for example with
		// CRNumDef_d.stringifyCR(m_CRNum), before showing the id.
		m_StringCRNo = "Run CRNumDef for a proper Value of this";
		m_Header = header;
		m_Description = desc;
		m_Creator = creator;
		// histInfo, releases and attachments must be non-null; each Vector is cloned, which copies
		// the list but shares its elements with the caller.
		m_HistoryInfo = (Vector) histInfo.clone();
		m_Attributes = attribInfo;
		m_CreatedState = createdState;		
		m_AssignInfo = assignInfo;
		m_DateCreated = dateCreated;	
		this.lastModified = lastModified;
		m_Generic = generic;
		m_Releases = (Vector) releases.clone();
		m_Attachments = (Vector) attachments.clone();
	}
	
	public ChangeRequest_d(String Header, String Desc, String Creator,
			CRAttribVector_d AttribInfo, String CreatedState,
			CRAssign_d theCRAssign)
	{
		// Here m_HistoryInfo, m_Generic, m_Releases, m_Attachments and the dates stay null;
		// Header, Desc, Creator and AttribInfo must be non-null or the copies below throw
		// NullPointerException.
		m_CRNum = -1;
		m_Header = new String(Header);
		m_Description = new String(Desc);
		m_Creator = new String(Creator);
		m_Attributes = new CRAttribVector_d(AttribInfo.m_Attributes);
		m_AssignInfo = theCRAssign;
		
		//set createState to be nothing if createdState = null
		if( CreatedState == null ) { 
			m_CreatedState = "";
		}
		else { 
			m_CreatedState = new String(CreatedState);
		}
	}
	
	private String nullToString(String str)
	{
		if( str == null )
			return "null";
		else
			return str;
	}
	
	public void dump() { 
		System.out.println("CR Num\t" + m_CRNum);
		System.out.println("Header\t" + nullToString(m_Header));
		System.out.println("Description\t" + nullToString(m_Description));
		System.out.println("Creator \t" + nullToString(m_Creator));
		System.out.println("CreatedState\t" + nullToString(m_CreatedState));
		System.out.println("Creation Date\t" + nullToString(m_DateCreated));
		System.out.println("Last Modified Date\t" + nullToString(lastModified));
		
		if( m_HistoryInfo != null ) { 
			System.out.println("No of CR History\t" + m_HistoryInfo.size());
		}
		else { 
			System.out.println("CR History is null ");
		}
		
		if( m_Attributes != null ) { 
			System.out.println("No. of Attrib\t" + m_Attributes.m_Attributes.size());
		}
		else { 
			System.out.println("Attributes are null ");
		}
		
		if( m_AssignInfo != null ) { 
			m_AssignInfo.dump();
		}
		else { 
			System.out.println("Assign Info is null ");
		}
	}
	
	public String toString()
	{
		String stringifiedObj = new String();
		
		stringifiedObj = stringifiedObj + "CRNum = <" + m_CRNum + ">\n";
		stringifiedObj = stringifiedObj + "CRId = <" + m_StringCRNo + ">\n";
		stringifiedObj = stringifiedObj + "Header = <" + m_Header + ">\n";
		stringifiedObj = stringifiedObj + "Description = <" + m_Description + ">\n";
		stringifiedObj = stringifiedObj + "Creator = <" + m_Creator + ">\n";
		stringifiedObj = stringifiedObj + "CreatedState = <" + m_CreatedState + ">\n";
		stringifiedObj = stringifiedObj + "DateCreated = <" + m_DateCreated + ">\n";
		stringifiedObj = stringifiedObj + "CurrentGeneric = <" + m_Generic + ">\n";
		
		if( m_Attributes != null ) { 
			// Keys and values of the attribute map are cast to String, so a non-String entry
			// throws ClassCastException here.
			Iterator iter = m_Attributes.m_Attributes.keySet().iterator();
			
			while( iter.hasNext() ) {
				String key = (String)iter.next();
				String value = (String)m_Attributes.m_Attributes.get(key);
				
				stringifiedObj = stringifiedObj + "Attribute[" + key + "] = <" + value + ">\n";
			}
		}
		
		if( m_HistoryInfo != null ) { 
			// Each history element must be a CRHistory_d; its multi-line text is indented by that
			// class's tabs.
			for( int i = 0;i < m_HistoryInfo.size();i++ ) {
				CRHistory_d history_d = (CRHistory_d) m_HistoryInfo.get(i);
				
				stringifiedObj =  stringifiedObj + 
								  "History item " + i + "\n" +
								  history_d.toString() + "\n"; 
			}
		}

		if( m_AssignInfo != null ) { 
			stringifiedObj = stringifiedObj + "CurrentState = <" + m_AssignInfo.m_CurrState + ">\n";			
			stringifiedObj = stringifiedObj + "CurrentGeneric = <" + m_AssignInfo.m_BelongsToGeneric + ">\n";
			stringifiedObj = stringifiedObj + "CurrentUser = <" + m_AssignInfo.m_CurrUser + ">\n";
		}
		
		return stringifiedObj;
	}	
	
	/**
	 * Helper call to get the current state
	 */
	public String getState() { 
		if( m_AssignInfo != null ) { 
			return m_AssignInfo.m_CurrState;
		}
		
		// Empty string, not null, when there is no assignment, so callers can compare without a
		// null check.
		return "";
	}
	
	/**
	 * Helper call to get the current generic
	 */
	public String getCurrGeneric() { 
		String currState;

		if( m_AssignInfo != null ) { 
			// currState must be non-null, as equals is called on it.
			currState = m_AssignInfo.m_CurrState;
			
			// Killed always hides the generic; TBA hides it unless m_SourcesModified is set; any
			// other state returns the assigned generic, so a TBA request with modified sources
			// still reports its generic.
			if( currState.equals(KILLEDSTATE_STRING) )
				return "";
			else if( currState.equals(TBA_STATE_STRING) ) {
				if( !m_SourcesModified )
					return "";
			}
			
			return m_AssignInfo.m_BelongsToGeneric;
		}
		else { 
			return "";
		}
	}
	
	/**
	 * Helper call to get the assigned user
	 */
	public String getAssignedUser() {
		String currState;

		if( m_AssignInfo != null ) { 
			currState = m_AssignInfo.m_CurrState;
			
			// No user is reported for TBA, Completed or Killed; a START request, for example,
			// returns m_CurrUser.
			if( currState.equals(TBA_STATE_STRING)
				|| currState.equals(COMPLETEDSTATE_STRING)
				|| currState.equals(KILLEDSTATE_STRING) )
				return "";
			else
				return m_AssignInfo.m_CurrUser;
		}
		else { 
			return "";
		}
	}
	
	/**
	 * Helper call to determine if the cr is active
	 */
	public boolean isActive() { 
		String currState;

		// A request without assignment info counts as active; only Completed and Killed make it
		// inactive.
		if( m_AssignInfo != null ) { 
			currState = m_AssignInfo.m_CurrState;
			
			if( currState.equals(COMPLETEDSTATE_STRING)
				|| currState.equals(KILLEDSTATE_STRING) )
				return false;
		}
		
		return true;
	}
}
