/*
 * Models one phase of a workflow diagram: a name, a position clamped by the setters to be
 * non-negative, flags and neighbour names that mark where it sits relative to the last development
 * phase, and lists of assignable user and category strings. The copy constructor copies every
 * field, so a cloned diagram keeps these markers. writeAsXML turns the state into a "phase" DOM
 * element, using the public XML_* constants as tag and attribute names, and appends it to a
 * caller's element. isInActive reports whether the name matches one of two terminal state strings
 * held by ChangeRequest_d.
 */
package scm.transport;

import java.awt.Point;
import java.io.Serializable;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

//-------------------------------------------------------------------------------------------------
//	class WorkflowPhase_d
//-------------------------------------------------------------------------------------------------
public class WorkflowPhase_d implements Serializable
{
	/**
	 * Default position used by the one-argument constructor; the two-argument constructor stores
	 * its x and y as given, without the clamp applied in setX and setY.
	 */
	private int x = 10;
	private int y = 10;
	private String name = null;
	private boolean lastDevelopmentPhase = false;
	private boolean afterLastDevPhase = false;
	private String afterPhase = null;
	private String beforePhase = null;
	
	/**
	 * Holds Strings only: writeAsXML casts each entry to String when writing it.
	 */
	private Vector assignableUsers = null;		// String's
	private Vector assignableCategories = null;	// String's
	private String promotionUser = null;
	private String approvalAttrib = null;

	// XML tag and attribute names
	public static String XML_PHASE				= "phase";
	public static String XML_PHASE_CATEGORIES	= "userCategories";
	public static String XML_PHASE_USERS		= "users";
	public static String XML_PROMOTION_USER		= "promotion_user";
	public static String XML_APPROVAL_ATTRIB	= "approval_attrib";
	public static String XML_CATEGORY			= "category";
	public static String XML_USER				= "user";
	public static String XML_NAME				= "name";
	public static String XML_X					= "x";
	public static String XML_Y					= "y";
	public static String XML_LASTDEV			= "lastdev";
	public static String XML_AFTERDEV			= "afterdev";
	public static String XML_AFTERPHASE			= "afterPhase";
	public static String XML_BEFOREPHASE		= "beforePhase";
	public static String XML_VALUE				= "value";

	//-- class WorkflowPhase_d constructors -------------------------------------------------------------
	public WorkflowPhase_d(String inName)
	{
		name = inName;
		assignableCategories = new Vector();
		assignableUsers = new Vector();
	}
	
	public WorkflowPhase_d(String inName, int inX, int inY)
	{
		name = inName;
		x = inX;
		y = inY;
		assignableCategories = new Vector();
		assignableUsers = new Vector();
	}
	
	/**
	 * Builds new Vectors and adds the source's entries to them, so adding or removing users or
	 * categories later does not affect the source; the String entries themselves are shared.
	 */
	public WorkflowPhase_d(WorkflowPhase_d in)
	{
		this.name = in.getName();
		this.x = in.getX();
		this.y = in.getY();
		assignableCategories = new Vector();
		assignableUsers = new Vector();
		assignableCategories.addAll( in.getAssignableCategories() );
		assignableUsers.addAll( in.getAssignableUsers() );
		promotionUser = in.getPromotionUser();
		approvalAttrib = in.getApprovalAttrib();
		
		//Keep the Dev/Before/After phases if we clone the WorkFLow diagram
		
		this.lastDevelopmentPhase = in.getLastDevelopmentPhase();
		this.afterLastDevPhase = in.getAfterLastDevPhase();
		this.afterPhase = in.getAfterPhase();
		this.beforePhase = in.getBeforePhase();
		
	}//end constructor
	
	public void setPromotionUser( String inUser )
	{
		promotionUser = inUser;
	}
	
	public void setApprovalAttrib( String inAttrib )
	{
		approvalAttrib = inAttrib;
	}
	
	/**
	 * Stores the caller's Vector itself rather than a copy, so later changes made through either
	 * reference are seen by both.
	 */
	public void setAssignableUsers( Vector inVect )
	{
		assignableUsers = inVect;
	}
	
	public void setAssignableCategories( Vector inVect )
	{
		assignableCategories = inVect;
	}
	
	public String getPromotionUser()
	{
		return promotionUser;
	}
	
	public String getApprovalAttrib()
	{
		return approvalAttrib;
	}
	
	/**
	 * Returns the live Vector, so addUser calls and caller edits act on the same list.
	 */
	public Vector getAssignableUsers()
	{
		return assignableUsers;
	}
	
	public Vector getAssignableCategories()
	{
		return assignableCategories;
	}
	
	public void addCategory( String in )
	{
		assignableCategories.add( in );
	}

	public void addUser( String in )
	{
		assignableUsers.add( in );
	}
	
	/**
	 * Writes this phase as a 'phase' element, with optional 'userCategories'
	 * and 'users' child elements, and appends it to the given element.
	 */
	public void writeAsXML( DocumentImpl xml_doc, Element element )
	{
		// write <phase> element
		Element phase_el = xml_doc.createElement( XML_PHASE );
		// getX() + "" turns the int into its decimal text, for example 120 becomes "120".
		phase_el.setAttribute( XML_NAME,  getName() );
		phase_el.setAttribute( XML_X,  getX()+"" );
		phase_el.setAttribute( XML_Y,  getY()+"" );
		if( promotionUser != null )
		{
			phase_el.setAttribute( XML_PROMOTION_USER, promotionUser );
		}
		if( approvalAttrib != null )
		{
			phase_el.setAttribute( XML_APPROVAL_ATTRIB, approvalAttrib );
		}
		
		//"lastdev" attribute with a "true/false" value
		if( lastDevelopmentPhase )
		{
			// Unlike the optional attributes, lastdev is always written, as "true" or "false".
			phase_el.setAttribute(XML_LASTDEV, "true" );
		}
		else
			phase_el.setAttribute(XML_LASTDEV, "false" );
		
		//Attributes: afterdev="true/false"	beforePhase="phasename"		afterPhase="phasename"
		if( afterLastDevPhase )
		{
			phase_el.setAttribute(XML_AFTERDEV, "true" );
		}
		else
			phase_el.setAttribute(XML_AFTERDEV, "false" );

		// An empty string is treated like null here, so afterPhase is written only when it has at
		// least one character.
		if(  afterPhase != null && afterPhase.length() > 0 )
		{
			phase_el.setAttribute(XML_AFTERPHASE, afterPhase );
		}
		if(  beforePhase != null && beforePhase.length() > 0 )
		{
			phase_el.setAttribute(XML_BEFOREPHASE, beforePhase );
		}
		
		// write <userCategories> element
		if( assignableCategories != null && assignableCategories.size() > 0 )
		{
			// The wrapper element is created only when at least one category exists, so a phase
			// with none has no userCategories child at all.
			Element category_el = xml_doc.createElement( XML_PHASE_CATEGORIES );
			phase_el.appendChild( category_el );
			for( int i=0; i<assignableCategories.size(); i++ )
			{
				Element cat_el = xml_doc.createElement( XML_CATEGORY );
				category_el.appendChild( cat_el );
				// Throws ClassCastException if the Vector holds anything other than a String.
				cat_el.setAttribute( XML_VALUE, (String)assignableCategories.get(i) );
			}
		}
		
		// write <users> element
		if( assignableUsers != null && assignableUsers.size() > 0 )
		{
			Element user_el = xml_doc.createElement( XML_PHASE_USERS );
			phase_el.appendChild( user_el );
			for( int i=0; i<assignableUsers.size(); i++ )
			{
				Element usr_el = xml_doc.createElement( XML_USER );
				user_el.appendChild( usr_el );
				usr_el.setAttribute( XML_VALUE, (String)assignableUsers.get(i) );
			}
		}
		
		// Attach <phase> to the parent element
		element.appendChild( phase_el );
	}
	
	//Written as the "lastdev" attribute
	public void setLastDevelopmentPhase(boolean b )
	{
		lastDevelopmentPhase = b;
	}
	
	public boolean getLastDevelopmentPhase()
	{
		return lastDevelopmentPhase;
	}

	public void setAfterLastDevPhase(boolean b )
	{
		afterLastDevPhase = b;
	}
	
	public boolean getAfterLastDevPhase()
	{
		return afterLastDevPhase;
	}
	
	public String getBeforePhase()
	{
		return beforePhase;
	}
	
	public String getAfterPhase(){ return afterPhase ; }
	
	/**
	 * Both names are set in one call; passing null or an empty string for either makes writeAsXML
	 * leave out that attribute.
	 */
	public void setBeforeAfterPhases(String before, String after)
	{
		beforePhase = before;
		afterPhase = after;
	}
	
	public String getName()
	{
		return name;
	}
	
	public Point getPosition()
	{
		return new Point( x, y );
	}
	
	public int getX()
	{
		return x;
	}
	
	public int getY()
	{
		return y;
	}
	
	public void setX( int in )
	{
		// Negative input is clamped: setX(-5) stores 0, while setX(0) and setX(30) store 0 and 30.
		x = (in > 0) ? in : 0;	// dont go below zero
	}
	
	public void setY( int in )
	{
		y = (in > 0) ? in : 0;	// dont go below zero
	}
	
	public void rename( String inName )
	{
		name = inName;
	}
	
	public boolean isInActive()
	{
		// True only when the name equals ChangeRequest_d's completed or killed state string; every
		// other name counts as active.
		if( name.equals(ChangeRequest_d.COMPLETEDSTATE_STRING) || name.equals(ChangeRequest_d.KILLEDSTATE_STRING) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public String toString()
	{
		return getName();
	}
}
