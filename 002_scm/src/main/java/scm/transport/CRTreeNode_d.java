/*
 * Serializable tree node for a change request, holding its number, text id, cached header and
 * flags, and child nodes added one at a time.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 *
 * This is serialized Tree node representation of ChangeRequest_p.java
 */
public class CRTreeNode_d implements Serializable
{
	public int cCRNum;
	public String cStringCR;
	
	//here for caching these values.
	public String cHeader;
	public boolean cHasChildren;
	public boolean cHasPeers;
	
	public Vector cChildren;
	
	public CRTreeNode_d(int numOfCR, String CRId)
	{
		cCRNum = numOfCR;
		cStringCR = CRId;
	}
	
	public void fillInfo(String header, 
					 boolean hasChildren, 
					 boolean hasPeers)
	{
		this.cHeader = header;
		this.cHasChildren = hasChildren;
		this.cHasPeers = hasPeers;
	}
	
	public void addChild(CRTreeNode_d node)
	{
		// cChildren stays null until the first child is added, so readers must check for null on
		// leaf nodes.
		if( cChildren == null ) {
			cChildren = new Vector();
		}
		
		cChildren.addElement(node);
	}
}
