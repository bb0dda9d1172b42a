/*
 * Represents one straight piece of a workflow connector, running from a source phase or free point
 * to a destination phase or free point. Pieces are chained by srcSegment and dstSegment links, so
 * a connector bent at control points is a doubly linked list of segments. The splitting
 * constructor inserts a new piece at a given point and rewires the links, and setSrcX and setSrcY
 * push a moved start onto the previous piece's end so that adjacent pieces stay joined.
 */
package scm.transport;

import java.awt.geom.Point2D;
import java.io.Serializable;

//-------------------------------------------------------------------------------------------------
//	class WorkflowSegment_d
//-------------------------------------------------------------------------------------------------
public class WorkflowSegment_d implements Serializable {
	private WorkflowPhase_d srcPhase = null;
	private WorkflowPhase_d dstPhase = null;
	private int srcX = 0;
	private int srcY = 0;
	private int dstX = 0;
	private int dstY = 0;
	private WorkflowSegment_d srcSegment = null;
	private WorkflowSegment_d dstSegment = null;
	
	//-- WorkflowSegment_d contructors ------------------------------------------------------------------
	public WorkflowSegment_d ( WorkflowPhase_d inSrc, WorkflowPhase_d inDst ) {
		srcPhase = inSrc;
		dstPhase = inDst;
	}
	
	private WorkflowSegment_d () {
	}
	
	/**
	 * Splits inCopy at inPoint, and the new segment becomes the second half. Example: inCopy runs
	 * from (10,10) to phase P and inPoint is (50,20); afterwards inCopy ends at the free point
	 * (50,20) with no destination phase, and this segment starts at (50,20) and ends at P, linked
	 * both ways. The coordinates are set before setSrcSegment, so setSrcX does not yet propagate,
	 * and inCopy's end is set explicitly instead.
	 */
	public WorkflowSegment_d ( WorkflowSegment_d inCopy, Point2D inPoint ) {
		// here we insert a series of two segments into the former segment
		if( inCopy.getDstPhase() != null ) {
			this.setDstPhase( inCopy.getDstPhase() );	// the new segment inherets the end point
			this.setSrcX( (int)inPoint.getX() );		// the new src point is the given point
			this.setSrcY( (int)inPoint.getY() );
			this.setSrcSegment( inCopy );
			inCopy.setDstX( (int)inPoint.getX() );		// now set inCopy's dstPoint where we got the start point
			inCopy.setDstY( (int)inPoint.getY() );
			inCopy.setDstPhase(null);					// remove the destination node
			inCopy.setDstSegment( this );
		}
		else 										// no destination phase, it's just one of our control points
		{
			this.setSrcX( (int)inPoint.getX() );		// move this point to the given point
			this.setSrcY( (int)inPoint.getY() );
			this.setDstX( inCopy.getDstX() );			// take over inCopy's destination point
			this.setDstY( inCopy.getDstY() );
			// In the control-point case this segment is placed between inCopy and its old
			// successor, and all four links are updated.
			this.setSrcSegment( inCopy );
			this.setDstSegment( inCopy.getDstSegment() );
			inCopy.setDstX( (int)inPoint.getX() );		// now make inCopy's destination the given point
			inCopy.setDstY( (int)inPoint.getY() );
			inCopy.getDstSegment().setSrcSegment( this);
			inCopy.setDstSegment( this );
		}
	}
	//------------------------------------------------------------------------------------------------
	
	public WorkflowSegment_d getSrcSegment()
	{
		return srcSegment;
	}
	
	public WorkflowSegment_d getDstSegment()
	{
		return dstSegment;
	}
	
	public void setSrcSegment( WorkflowSegment_d in )
	{
		srcSegment = in;
	}
	
	public void setDstSegment( WorkflowSegment_d in )
	{
		dstSegment = in;
	}
	
	public WorkflowPhase_d getSrcPhase() {
		return srcPhase;
	}
	
	public WorkflowPhase_d getDstPhase() {
		return dstPhase;
	}
	
	public void setDstPhase( WorkflowPhase_d in ) {
		dstPhase = in;
	}	
	
	/**
	 * Keeps the chain joined: the previous segment's end moves to this segment's new start.
	 */
	public void setSrcX( int in ) {
		if( srcSegment != null ) srcSegment.setDstX(in);
		srcX = in;
	}
	public void setSrcY( int in ) {
		if( srcSegment != null ) srcSegment.setDstY(in);
		srcY = in;
	}
	public void setDstX( int in ) {
		dstX = in;
	}
	public void setDstY( int in ) {
		dstY = in;
	}
	
	/**
	 * Only ends that are not attached to a phase move, and each moved coordinate is clamped at 0;
	 * with srcX 5 and inDx -8, srcX becomes 0. An end attached to a phase is left for the phase's
	 * own position to define.
	 */
	public void applyDelta( int inDx, 
		int inDy ) {
		if( srcPhase == null ) {
			srcX += inDx;
			if( srcX < 0 ) srcX = 0;
			srcY += inDy;
			if( srcY < 0 ) srcY = 0;
		}
		if( dstPhase == null ) {
			dstX += inDx;
			if( dstX < 0 ) dstX = 0;
			dstY += inDy;
			if( dstY < 0 ) dstY = 0;
		}
	}
	
	public Point2D getSrcPoint() {
		return new Point2D.Double( srcX, srcY );
	}
	
	public Point2D getDstPoint() {
		return new Point2D.Double( dstX, dstY );
	}
	
	/**
	 * Goes through the Point2D and back to int, which gives back the stored int unchanged.
	 */
	public int getSrcX() {
		return (int)getSrcPoint().getX();
	}
	public int getSrcY() {
		return (int)getSrcPoint().getY();
	}
	public int getDstX() {
		return (int)getDstPoint().getX();
	}
	public int getDstY() {
		return (int)getDstPoint().getY();
	}
	
	/**
	 * Takes a WorkflowSegment_d parameter, so it is chosen only when the argument's static type is
	 * WorkflowSegment_d. A phase is compared, by name, only when this segment has one; if this
	 * side's phase is null, the other side's is not checked. All four coordinates must also match.
	 */
	public boolean equals( WorkflowSegment_d in ) {
		if( srcPhase != null ) {
			if( in.srcPhase == null || !srcPhase.getName().equals( in.srcPhase.getName() ) ) {
				return false;
			}
		}
		if( dstPhase != null ) {
			if( in.dstPhase == null || !dstPhase.getName().equals( in.dstPhase.getName() ) ) {
				return false;
			}
		}
		if( srcX == in.srcX &&
			srcY == in.srcY &&
			dstX == in.dstX &&
			dstY == in.dstY ) {
			return true;
		}
		return false;
	}
	
	public String toString() {
		String ret_str = "";
		if( srcPhase != null && dstPhase != null ) {
			ret_str = "(" + srcPhase.getName() + " -> " + dstPhase.getName() + ")";
		}
		else if( srcPhase != null ) {
			ret_str = "(" + srcPhase.getName() + " -> null)";
		}
		else if( dstPhase != null ) {
			ret_str = "(null -> " + dstPhase.getName() + ")";
		}
		else {
			ret_str = "(null -> null)";
		}
		// For example, "(Dev -> null) [10, 10] -- [50, 20] ".
		ret_str += " [" + getSrcX() + ", " + getSrcY() + "] -- [" + getDstX() + ", " + getDstY() + "] ";
		return ret_str;
	}
}
