/*
 * Models a connection between two workflow phases in a diagram. It holds the connection's label
 * position and display mode, an optional conditional expression tested against request attributes,
 * email notification settings and a promotion recipient. It also holds a chain of segments whose
 * inner joints are user-placed anchor points. The chain starts at firstSegment and is linked both
 * ways through the segments' source and destination links. restoreSegment appends anchors,
 * removeAnchor merges two neighbouring segments, and writeAsXML writes the settings plus one
 * segment element per anchor. parseConditional splits an expression into key, operator and value
 * triples joined by && or ||, which conditionalMatches then evaluates left to right.
 */
package scm.transport;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

public class WorkflowArc_d implements Serializable {

    private String name = null;
    /**
     * Set to the construction time in milliseconds as a decimal string; the copy constructor
     * assigns a fresh one rather than copying it.
     */
    private String id = null;

    private WorkflowPhase_d sourcePhase = null;
    private WorkflowPhase_d destPhase = null;

    /**
     * Label offsets are never negative because the setters clamp them at 0, and applyLabelDelta
     * treats the pair (0,0) as a label it must not move.
     */
    private int labelX = 0;
    private int labelY = 0;

    /**
     * Expression in the form parsed by parseConditional, e.g. "status == open && prio > 2"; null
     * or empty means the arc always matches.
     */
    private String conditional = null;
    private String callout = null;

    /**
     * One of the *_USER constants; getArcRecpType and writeAsXML replace a null value with
     * DEFAULT_USER.
     */
    private String arcRecpType = null;
    private String arcRecpId = null;

    private boolean useEMailDefault = true;
    private boolean eMailAssignee = true;

    /**
     * The three label setters keep at most one of these flags true.
     */
    private boolean arcLabelNamesOn = false;
    private boolean arcLabelConditionalsOn = false;

    /**
     * Lists of String values; either may be null until a role or user is added, and writeAsXML
     * casts each element to String.
     */
    private Vector eMailRoles = null;
    private Vector eMailUsers = null;

    private boolean bidirectional = false;

    private boolean primaryPath = false;

    /**
     * Head of the segment chain; it starts as one segment from the source phase to the destination
     * phase, and each later segment begins at an anchor point.
     */
    private WorkflowSegment_d firstSegment = null;

    /**
     * Values returned by getArcLabel and written as the label_type attribute.
     */
    public static String NAME = "NAME";
    public static String CONDITIONALS = "CONDITIONALS";
    public static String NONE = "NONE";

    public static String DEFAULT_USER = "default";
    public static String PREVIOUS_USER = "previous";
    public static String SPECIFIC_USER = "specific";
    public static String ATTRIBUTE_USER = "attribute";
    public static String ROLE_USER = "role";

    // XML tags
    public static String XML_ARC = "arc";

    public static String XML_PRIMARY = "primary_path";

    public static String XML_SEGMENT = "segment";

    public static String XML_NAME    = "name";
    public static String XML_ID      = "id";
    public static String XML_SOURCE  = "source";
    public static String XML_DESTINATION  = "destination";
    public static String XML_BIDIRECTIONAL = "bi-directional";
    public static String XML_CONDITIONAL = "if-attrib";
    public static String XML_CALLOUT = "callout";

    public static String XML_EMAILS = "emails";

    public static String XML_USE_EMAIL_DEFAULT = "use_default";
    public static String XML_EMAIL_ASSIGNEE = "email_assignee";
    public static String XML_EMAIL_ROLE = "email_role";
    public static String XML_EMAIL_USER = "email_user";

    public static String XML_LABEL_X = "label_x";
    public static String XML_LABEL_Y = "label_y";

    public static String XML_ARC_LABEL = "label_type";
    public static String XML_PROMO_RECP = "promotion_recipient";
    public static String XML_RECP_TYPE = "recp_type";
    public static String XML_RECP_ID = "recp_id";

    public static String XML_SEGSRCX = "srcX";
    public static String XML_SEGSRCY = "srcY";

    /**
     * Each separator includes its surrounding spaces and is matched literally, so "a==b" contains
     * no operator and does not parse.
     */
    public static String CONDITIONAL_SEP_EQ  = " == ";
    public static String CONDITIONAL_SEP_NE  = " <> ";
    public static String CONDITIONAL_SEP_LT  = " < ";
    public static String CONDITIONAL_SEP_GT  = " > ";
    public static String CONDITIONAL_SEP_AND = " && ";
    public static String CONDITIONAL_SEP_OR  = " || ";
    
    /**
     * Creates an arc with no anchors: the chain is a single segment spanning sp to dp.
     */
    public WorkflowArc_d( String n, WorkflowPhase_d sp, WorkflowPhase_d dp, boolean bi )
    {
        name = n;
        id = new StringBuffer().append(new Date().getTime()).append("").toString();
        setSourcePhase( sp );
        setDestPhase( dp );
        setBidirectional( bi );

        firstSegment =
            new WorkflowSegment_d( sp, dp );
    }

    /**
     * Copies every setting of orig onto new endpoint phases np1 and np2. The role and user Vectors
     * are cloned, so adding entries to the copy leaves the original's lists unchanged.
     */
    public WorkflowArc_d( WorkflowArc_d orig, WorkflowPhase_d np1,
                          WorkflowPhase_d np2 )
    {
        name = orig.getName();
        id = new StringBuffer().append(new Date().getTime()).append("").toString();
        sourcePhase = np1;
        destPhase = np2;
        bidirectional = orig.getBidirectional();
        primaryPath = orig.onPrimaryPath();
        labelX = orig.getLabelX();
        labelY = orig.getLabelY();
        conditional = orig.getConditional();
        callout = orig.getCallout();
        useEMailDefault = orig.getUseEMailDefault();
        eMailAssignee =  orig.getEMailAssignee();
        arcLabelNamesOn = orig.getArcLabelNamesOn();
        arcLabelConditionalsOn = orig.getArcLabelConditionalsOn();
        arcRecpType = orig.getArcRecpType();
        arcRecpId = orig.getArcRecpId();

        Vector tVector = orig.getEMailRoles();
        if( tVector == null ) {
            eMailRoles = null;
        } else {
            eMailRoles = (Vector)tVector.clone();
        }
        
        tVector = orig.getEMailUsers();
        if( tVector == null ) {
            eMailUsers = null;
        } else {
            eMailUsers = (Vector)tVector.clone();
        }

        // Now make a copy of the anchor points. This involves walking
        // the (potentially empty) segment chain hooked up to the
        // original.
        firstSegment = new WorkflowSegment_d( sourcePhase, destPhase );
        // Each segment after the original's head starts at an anchor, so its source point is
        // appended here in order. For example, anchors (10,20) then (30,40) give np1 to (10,20) to
        // (30,40) to np2.
        WorkflowSegment_d walker = orig.getFirstSegment();
        while (walker != null) {
            WorkflowSegment_d dest = walker.getDstSegment();
            if ( dest != null ) {
                restoreSegment( dest.getSrcPoint() );
            }
            walker = walker.getDstSegment();
        }
    }

    public void setLabelX( int x ) {
        // Negative values clamp to 0, e.g. -5 becomes 0.
        if ( x < 0 ) {
            labelX = 0;
        } else {
            labelX = x;
        }
    }

    public void setLabelY( int y ) {
        if ( y < 0 ) {
            labelY = 0;
        } else {
            labelY = y;
        }
    }

    /**
     * A label at exactly (0,0) is left alone. Otherwise both offsets shift and clamp, so (5,8)
     * with delta (-10,3) becomes (0,11); a label clamped to (0,0) stops moving on later deltas.
     */
    public void applyLabelDelta( int dx, int dy ) {
        if ( ( labelX == 0 ) && ( labelY == 0 ) ) {
            return;
        }
        setLabelX( labelX + dx );
        setLabelY( labelY + dy );
    }

    public int getLabelX() {
        return( labelX );
    }

    public int getLabelY() {
        return( labelY );
    }

    /**
     * Each of these three setters writes both flags, so names and conditionals never show
     * together.
     */
    public void setArcLabelNamesOn() {
        arcLabelNamesOn = true;
        arcLabelConditionalsOn = false;
    }

    public void setArcLabelConditionalsOn() {
        arcLabelNamesOn = false;
        arcLabelConditionalsOn = true;
    }

    public void setNoLabels() {
        arcLabelNamesOn = false;
        arcLabelConditionalsOn = false;
    }

    public boolean getArcLabelNamesOn() {
        return( arcLabelNamesOn );
    }

    public boolean getArcLabelConditionalsOn() {
        return( arcLabelConditionalsOn );
    }

    /**
     * Names are checked first and win if both flags are true.
     */
    public String getArcLabel() {
        if ( getArcLabelNamesOn() ) {
            return( NAME );
        } else if ( getArcLabelConditionalsOn() ) {
            return( CONDITIONALS );
        } else {
            return( NONE );
        }
    }

    /**
     * Appends one arc element under e. It reads both phases' names, so both phases must be set
     * before writing.
     */
    public void writeAsXML( DocumentImpl doc, Element e ) {
        Element tElement = doc.createElement( XML_ARC );
        tElement.setAttribute( XML_NAME, getName() );
        tElement.setAttribute( XML_ID, getId() );
        tElement.setAttribute( XML_SOURCE, sourcePhase.getName() );
        tElement.setAttribute( XML_DESTINATION, destPhase.getName() );
        tElement.setAttribute( XML_CONDITIONAL, getConditional() );
        tElement.setAttribute( XML_CALLOUT, getCallout() );
        tElement.setAttribute( XML_LABEL_X, "" + getLabelX() );
        tElement.setAttribute( XML_LABEL_Y, "" + getLabelY() );
        tElement.setAttribute( XML_ARC_LABEL, getArcLabel() );

        if( primaryPath ) {
            tElement.setAttribute( XML_PRIMARY, "true" );
        } else {
            tElement.setAttribute( XML_PRIMARY, "false" );
        }

        if( bidirectional ) {
            tElement.setAttribute( XML_BIDIRECTIONAL, "true" );
        } else {
            tElement.setAttribute( XML_BIDIRECTIONAL, "false" );
        }

        Iterator iter;
        Element tElement2;
        // The emails child carries the two flags as attributes and one child per role and per
        // user, each holding its string in a value attribute.
        Element tElement3 = doc.createElement( XML_EMAILS );
        if( useEMailDefault ) {
            tElement3.setAttribute( XML_USE_EMAIL_DEFAULT, "true" );
        } else {
            tElement3.setAttribute( XML_USE_EMAIL_DEFAULT, "false" );
        }
        if( eMailAssignee ) {
            tElement3.setAttribute( XML_EMAIL_ASSIGNEE, "true" );
        } else {
            tElement3.setAttribute( XML_EMAIL_ASSIGNEE, "false" );
        }

        if ( ( eMailRoles != null ) &&
             ( eMailRoles.size() > 0 ) ) {
            iter = eMailRoles.iterator();
            while( iter.hasNext() ) {
                tElement2 = doc.createElement( XML_EMAIL_ROLE );
                tElement2.setAttribute( "value", (String)iter.next() );
                tElement3.appendChild( tElement2 );
            }
        }
            
        if ( ( eMailUsers != null ) &&
             ( eMailUsers.size() > 0 ) ) {
            iter = eMailUsers.iterator();
            while( iter.hasNext() ) {
                tElement2 = doc.createElement( XML_EMAIL_USER );
                tElement2.setAttribute( "value", (String)iter.next() );
                tElement3.appendChild( tElement2 );
            }
        }

        tElement.appendChild( tElement3 );

        tElement3 = doc.createElement( XML_PROMO_RECP );

        // Writing also changes the arc: a null or empty recipient type becomes DEFAULT_USER and
        // the recipient id is cleared to an empty string.
        if ( ( arcRecpType == null) ||
             ( arcRecpType.equals( "" ) ) ) {
            arcRecpType = DEFAULT_USER;
            arcRecpId = "";
        }

        tElement3.setAttribute( XML_RECP_TYPE, arcRecpType );
        tElement3.setAttribute( XML_RECP_ID, arcRecpId );
        tElement.appendChild( tElement3 );
        
        // The head segment is skipped because it starts at the source phase. Each later segment
        // starts at an anchor, and its coordinates are written in chain order so that calling
        // restoreSegment with them in the same order rebuilds the chain.
        WorkflowSegment_d current_seg = firstSegment.getDstSegment();
        while ( current_seg != null ) {
            tElement2 = doc.createElement( XML_SEGMENT );
            tElement2.setAttribute( XML_SEGSRCX, current_seg.getSrcX() + "" );
            tElement2.setAttribute( XML_SEGSRCY, current_seg.getSrcY() + "" );
            tElement.appendChild( tElement2 );
            current_seg = current_seg.getDstSegment();
        }
        
        e.appendChild( tElement );
    }

    public void setPrimaryPath( boolean bool1 ) {
        primaryPath = bool1;
    }

    public boolean onPrimaryPath() {
        return primaryPath;
    }

    public String getId() {
        return id;
    }

    /**
     * Splits the tail segment at srcPoint: the tail now ends at the point and loses its
     * destination phase, and a new tail runs from the point to the old destination. For example,
     * chain A to B with point (10,20) becomes A to (10,20) to B. Coordinates are truncated to int,
     * and anchors must be restored from source to destination.
     */
    public void restoreSegment( Point2D srcPoint ) {
        WorkflowSegment_d tseg = firstSegment;

        while ( tseg.getDstSegment() != null ) {
            tseg = tseg.getDstSegment();
        }

        // The new segment gets a null source phase; removeAnchor relies on this to tell inner
        // segments from the head, whose source phase is set.
        WorkflowSegment_d newSeg = new WorkflowSegment_d( null, tseg.getDstPhase() );
        newSeg.setDstPhase( tseg.getDstPhase() );
        newSeg.setSrcX( (int)srcPoint.getX() );
        newSeg.setSrcY( (int)srcPoint.getY() );
        newSeg.setSrcSegment( tseg );

        tseg.setDstX( (int)srcPoint.getX() );
        tseg.setDstY( (int)srcPoint.getY() );
        tseg.setDstPhase( null );
        tseg.setDstSegment( newSeg );
    }

    public boolean containsPhase( WorkflowPhase_d phase )
    {
        // Compares by reference, not by name.
        if ( ( sourcePhase == phase ) ||
             ( destPhase == phase ) )
            return true;

        return false;
    }
    
    public void setBidirectional( boolean b ) {
        bidirectional = b;
    }

    public boolean getBidirectional() {
        return bidirectional;
    }
    
    public String getSourcePhaseName()
    {
        return sourcePhase.getName();
    }

    public String getDestPhaseName()
    {
        return destPhase.getName();
    }

    public WorkflowPhase_d getSourcePhase()
    {
        return sourcePhase;
    }

    public WorkflowPhase_d getDestPhase()
    {
        return destPhase;
    }
    
    public void setName( String n )
    {
        name = n;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Arc endpoints come from the phases' current coordinates, not from the segment chain.
     */
    public int getSrcX() {
        return sourcePhase.getX();
    }

    public int getSrcY() {
        return sourcePhase.getY();
    }

    public int getDstX() {
        return destPhase.getX();
    }

    public int getDstY() {
        return destPhase.getY();
    }

    public Point2D.Double getSrcPoint()
    {
        return new Point2D.Double( getSrcX(), getSrcY() );
    }

    public Point2D.Double getDestPoint()
    {
        return new Point2D.Double( getDstX(), getDstY() );
    }

    public void setSourcePhase( WorkflowPhase_d wp )
    {
        sourcePhase = wp;
    }

    public void setDestPhase( WorkflowPhase_d wp )
    {
        destPhase = wp;
    }

    public void setConditional( String cond ) {
        conditional = cond;
    }

    public void setCallout( String callout ) {
        this.callout = callout;
    }

    public void setUseEMailDefault( boolean val ) {
        useEMailDefault = val;
    }
    
    public void setEMailAssignee( boolean val ) {
        eMailAssignee = val;
    }

    public void setEMailRoles( Vector data ) {
        // Stores the caller's Vector itself, so later changes the caller makes to it show up here.
        eMailRoles = data;
    }

    public void addEMailRole( String data ) {
        if ( eMailRoles == null ) {
            eMailRoles = new Vector();
        }
        eMailRoles.add( data );
    }

    public void setEMailUsers( Vector data ) {
        eMailUsers = data;
    }

    public void setArcPromoRecp( String type, String id ) {
        arcRecpType = type;
        arcRecpId = id;
    }

    public void addEMailUser( String data ) {
        if ( eMailUsers == null ) {
            eMailUsers = new Vector();
        }
        eMailUsers.add( data );
    }

    public String getConditional() {
        return conditional;
    }

    public String getCallout() {
        return callout;
    }
    
    public boolean getUseEMailDefault() {
        return useEMailDefault;
    }

    public boolean getEMailAssignee() {
        return eMailAssignee;
    }

    public Vector getEMailRoles() {
        return eMailRoles;
    }

    public Vector getEMailUsers() {
        return eMailUsers;
    }

    public String getArcRecpType() {
        // Fills in DEFAULT_USER on first read; the id may still be null.
        if( arcRecpType == null ) {
            arcRecpType = DEFAULT_USER;
        }
        return arcRecpType;
    }

    public String getArcRecpId() {
        return arcRecpId;
    }
    
    public WorkflowSegment_d getFirstSegment() {
        return this.firstSegment;
    }
    
    public WorkflowSegment_d getLastSegment() {
        // Returns the segment with no successor; the result is null only if firstSegment is null.
        WorkflowSegment_d walker = firstSegment;

        while ( walker != null ) {
            if ( walker.getDstSegment() == null ) {
                return walker;
            }
            walker = walker.getDstSegment();
        }

        return null;
    }

    public Vector getSegmentChain() {
        // Lists segments from head to tail; a constructed arc yields at least one element.
        Vector retVec = new Vector();
        WorkflowSegment_d walker = firstSegment;

        while ( walker != null ) {
            retVec.add( walker );
            walker = walker.getDstSegment();
        }

        return retVec;
    }

    public void removeAnchors() {
        // Drops every anchor by replacing the chain with one straight segment between the phases.
        firstSegment = new WorkflowSegment_d( sourcePhase, destPhase );
    }

    /**
     * Removes the anchor at the start of the given segment by merging that segment with the one
     * before it. It returns false when there are no anchors or no later segment equals anchor; the
     * head can never match because last must be non-null. For example, A to p1 to p2 to B with the
     * segment starting at p1 becomes A to p2 to B.
     */
    public boolean removeAnchor( WorkflowSegment_d anchor ) {

        WorkflowSegment_d current = firstSegment;
        WorkflowSegment_d last = null;

        if ( ( firstSegment == null  ) || ( firstSegment.getDstSegment() == null ) ) {
            return false;
        }

        while ( current != null ) {
            if ( ( last != null ) && current.equals( anchor ) ) {
                // We have a match
                WorkflowSegment_d action = new WorkflowSegment_d( last.getSrcPhase(), current.getDstPhase() );
                action.setSrcX( last.getSrcX() );
                action.setSrcY( last.getSrcY() );
                action.setSrcSegment( last.getSrcSegment() );
                action.setDstX( current.getDstX() );
                action.setDstY( current.getDstY() );
                action.setDstSegment( current.getDstSegment() );

                // Relinks the following segment back to the merged one so the chain stays linked
                // both ways.
                if ( current.getDstSegment() != null ) {
                    current.getDstSegment().setSrcSegment( action );
                }

                // A previous segment with a source phase is the head, so the merged segment
                // becomes the new head; otherwise the segment before it is pointed at the merged
                // one.
                if ( last.getSrcPhase() != null ) {
                    firstSegment = action;
                } else {
                    last.getSrcSegment().setDstSegment( action );
                }
                return true;
            } else {
                last = current;
                current = current.getDstSegment();
            }
        }
        return false;
    }

    
    public void applySegmentDelta( int dx, int dy ) {
        // Shifts every segment in the chain, including the head.
        WorkflowSegment_d wsd = firstSegment;
        while ( wsd != null ) {
            wsd.applyDelta( dx, dy );
            wsd = wsd.getDstSegment();
        }
    }

    public String toString() {
        // Gives the destination phase's name as the arc's text form.
        return getDestPhaseName();
    }

    /**
     * Returns null for null or empty input, or when any clause lacks a comparison operator.
     * Otherwise it returns a flat list: "a == 1 && b > 2" gives a, " == ", 1, " && ", b, " > ", 2.
     * No precedence is recorded; the joins sit between the triples in order.
     */
    public static Vector parseConditional( String conditional ) {
        int sepsize = CONDITIONAL_SEP_EQ.length();
        int andsize = CONDITIONAL_SEP_AND.length();
        Vector elements = new Vector();

        if ( ( conditional == null ) ||
             ( conditional.length() == 0 ) ) {
            return null;
        }

        boolean done = false;
        boolean error = false;
        while( ! done ) {
            // Picks the earliest comparison operator in the remaining text; if " == " is absent,
            // the first other operator found seeds the search.
            int point = conditional.indexOf( CONDITIONAL_SEP_EQ );
            sepsize = CONDITIONAL_SEP_EQ.length();
            String ops[] = { CONDITIONAL_SEP_NE, CONDITIONAL_SEP_LT, CONDITIONAL_SEP_GT };
            for( int i = 0; i < ops.length; i++ ) {
                int temp = conditional.indexOf( ops[ i ] );
                if ( point == -1 ) {
                    point = temp;
                    sepsize = ops[ i ].length();
                } else if ( ( temp != -1 ) &&
                            ( temp < point ) ){
                    point = temp;
                    sepsize = ops[ i ].length();
                }
            }
            if ( point == -1 ) {
                error = true;
                break;
            }
    
            String key = conditional.substring( 0, point );
            String match = conditional.substring( point, point+sepsize );
            String value = null;
            String sep = null;
    
            // Joins are searched in the remaining text, and the earlier of && and || ends the
            // value; both are four characters, so andsize serves for either.
            int nOr = conditional.indexOf( CONDITIONAL_SEP_OR );
            int nAnd = conditional.indexOf( CONDITIONAL_SEP_AND );

            if ( ( nAnd == -1 ) && ( nOr == -1 ) ) {
                value = conditional.substring( point+sepsize );
                elements.add( key );
                elements.add( match );
                elements.add( value );
                done = true;
            } else {
                if ( nAnd == -1 ) {
                    nAnd = nOr;
                } else if ( nOr != -1 ) {
                    nAnd = Math.min( nAnd, nOr );
                }
    
                value = conditional.substring( point+sepsize, nAnd );
                sep = conditional.substring( nAnd, nAnd+andsize );
                elements.add( key );
                elements.add( match );
                elements.add( value );
                elements.add( sep );
                // Drops the parsed clause and its join so the next pass starts at the following
                // key.
                conditional = conditional.substring( nAnd+andsize );
            }
        }

        if ( error ) {
            return null;
        } else {
            return elements;
        }
    }
    
    /**
     * Returns true when there is no conditional or no requests; otherwise every request's
     * attribute map must match. Any exception, such as an element that is not a ChangeRequest_d or
     * an unknown operator, is printed and counts as a match.
     */
    public boolean conditionalMatches( Vector requests ) {
        // Get out quick if there are no conditionals or requests
        if ( ( conditional == null ) ||
             ( conditional.length() == 0 ) ||
             ( requests == null ) ||
             ( requests.size() == 0 ) ) {
            return true;
        }

        // Step through each request; every request has to match
        // the conditionals.
        boolean retVal = true;
        try {
            Iterator iter = requests.iterator();
            while( iter.hasNext() ) {
                retVal = conditionalMatches(((ChangeRequest_d)iter.next()).m_Attributes.m_Attributes);
                // Stops at the first request that fails.
                if( ! retVal ) {
                    break;
                }
            }
        } catch( Exception e ) {
            e.printStackTrace();
            retVal = true;
        }
        return retVal;
    }

    /**
     * Evaluates clauses left to right without precedence. After a false clause, && ends the
     * evaluation and returns false; after a true clause, || ends it and returns true; after a
     * false clause, || resets met to true so the next clause decides. For example, with a=1 and
     * b=3, "a == 1 && b > 2" gives true.
     */
    public boolean conditionalMatches( HashMap attribs )
        throws Exception {

        if ( ( conditional == null ) || ( conditional.length() == 0 ) ) {
            return true;
        }

        // A conditional that does not parse leaves elements null, so the size check below throws.
        Vector elements = parseConditional( conditional );

        boolean met = true;
        String attrName;
        String attrOp;
        String attrValue;
        int index = 0;
        // Runs only while a full key, operator and value triple remains.
        while ( ( index + 2 ) < elements.size() ) {
            attrName = (String)elements.elementAt( index++ );
            attrOp   = (String)elements.elementAt( index++ );
            attrValue= (String)elements.elementAt( index++ );

            String value = (String)attribs.get( attrName );
            // A clause whose attribute is absent from attribs fails.
            if ( value == null ) {
                met = false;
            } else {
                // Comparisons
                if ( attrOp.equals( CONDITIONAL_SEP_EQ ) ) {
                    if ( ! value.equals( attrValue ) ) {
                        met = false;
                    }
                } else if ( attrOp.equals( CONDITIONAL_SEP_NE ) ) {
                    if ( value.equals( attrValue ) ) {
                        met = false;
                    }
                } else if ( attrOp.equals( CONDITIONAL_SEP_LT ) ) {
                    // < and > compare strings lexicographically, so "10" < "9" holds.
                    if ( value.compareTo( attrValue ) >= 0 ) {
                        met = false;
                    }
                } else if ( attrOp.equals( CONDITIONAL_SEP_GT ) ) {
                    if ( value.compareTo( attrValue ) <= 0 ) {
                        met = false;
                    }
                } else {
                    throw new Exception(
                        "Unknown conditional operand {" + attrOp + "}" );
                }
            }

            // Reads the join, if any, that follows the clause just tested.
            if ( elements.size() > index ) {
                String tAttr = (String)elements.elementAt( index++ );
                // Logical operators AND/OR
                if ( tAttr.equals( CONDITIONAL_SEP_AND ) ) {
                    if ( ! met ) {
                        break;
                    }
                } else if ( tAttr.equals( CONDITIONAL_SEP_OR ) ) {
                    if ( met ) {
                        break;
                    } else {
                        // Resets met so the clause after || decides the result, e.g. "a == x || b
                        // == 2" with a=1 and b=2 gives true.
                        met = true;
                    }
                } else {
                    throw new Exception(
                        "Unknown conditional join {" + tAttr + "}" );
                }
            }
        }

        return met;
    }
}
