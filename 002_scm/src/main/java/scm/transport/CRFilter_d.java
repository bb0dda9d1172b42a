/*
 * Holds a named filter as an ordered Vector of CRFilterExpression_d terms and renders it as
 * concatenated plain text or as XML with <Name> and <Expression> elements. It also provides
 * addFormat, the newline-and-tabs helper the other transport classes use for pretty XML. compare
 * and equals look only at the name, and needsExtendedQuery reports whether any term tests an
 * attribute.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Vector;

import scm.util.XmlUtil;

@SuppressWarnings({"unchecked","rawtypes"})
public class
CRFilter_d
implements
      Comparator,
      Serializable
{
	  public String cName = null;
	  // Holds CRFilterExpression_d terms in evaluation order; the brace counts and connectors only
	  // make sense in sequence.
	  public Vector cExp = null;
    
	  // Bit flags meant to be combined; ALL_CRS is 1 | 2 | 4 = 7.
	  public static final int ACTIVE_CRS = 1;
	  public static final int TBA_CRS = 2;
	  public static final int INACTIVE_CRS = 4;
	  public static final int ALL_CRS = ACTIVE_CRS | TBA_CRS | INACTIVE_CRS;
	  
//=======================================================================================================================
  public String 
  expressionToString()
  {
	  StringBuffer sb = new StringBuffer();
	  
	  if ((this.cExp == null) || (this.cExp.size() <= 0)) 
	  {}
	  else
	  {
		  // No separator is added, because each term's plain text already ends with its connector
		  // and spacing.
		  for(int i = 0; i<this.cExp.size(); i++)
		  {
			  sb.append(((CRFilterExpression_d)this.cExp.elementAt(i)).toString());
		  }
	  }
	  
	  return sb.toString();
  }

//=======================================================================================================================
  public String 
  toXMLString(boolean isPrettyFormat, int nestingLevel)
  {
	  StringBuffer sb = new StringBuffer();
	  
	  if ((cName == null) || (cName.length() <= 0)) 
	  {}
	  else
	  {
		  if (isPrettyFormat)
		  {
	          // Name and Expression sit one level below nestingLevel, and the terms inside sit two
	          // levels below.
	          CRFilter_d.addFormat(sb, nestingLevel + 1);
		  }
         sb.append(new StringBuffer().append("<Name>").append(XmlUtil.escape(cName)).append("</Name>").toString());
	  }
      
	  if ((cExp == null) || (cExp.size() <= 0)) 
	  {}
	  else
	  {
		  if (isPrettyFormat)
		  {
	          CRFilter_d.addFormat(sb, nestingLevel + 1);
		  }
		  sb.append("<Expression>");
		  for (int i = 0; i < cExp.size(); i++)
		  {
			  sb.append(((CRFilterExpression_d)cExp.elementAt(i)).toXMLString(isPrettyFormat, nestingLevel + 2));
		  }
		  
		  if (isPrettyFormat)
		  {
	          CRFilter_d.addFormat(sb, nestingLevel + 1);
		  }
		  sb.append("</Expression>");
	  }
	  
	  return sb.toString();
  }
  
//=======================================================================================================================
  static public void 
  addFormat(StringBuffer sb, int nestingLevel)
  {
	  // The newline comes first, so every element starts on its own line; level 0 gives a bare
	  // newline.
	  sb.append("\n");
	  for (int i = 0; i < nestingLevel; i++)
	  {
         sb.append("\t");
	  }
  }
  
  //=======================================================================================================================
  public int
  compare(Object o1, Object o2)
  {
	  // Two filters with the same name but different expressions compare as 0 and are equal; a
	  // null cName cannot be compared here.
	  CRFilter_d f1 = (CRFilter_d)o1;
	  CRFilter_d f2 = (CRFilter_d)o2;

	  // we only look at the names for comparison
	  return f1.cName.compareTo(f2.cName);
  }
  
  //=======================================================================================================================
  public boolean
  equals(Object o)
  {
	   CRFilter_d other = (CRFilter_d)o;
	   if (this.cName.equals(other.cName))
	   {
		   return true;
	   }
	   return false;
  }
  
//=======================================================================================================================
	  public boolean
	  needsExtendedQuery()
	  {
		  // Null or empty expression lists need no extended query.
		  if ((this.cExp == null) || (this.cExp.size() <= 0)) 
		  {
			  return false;
		  }
		  
		  for(int i = 0; i<this.cExp.size(); i++)
		  {
			  CRFilterExpression_d exp = (CRFilterExpression_d)this.cExp.elementAt(i);
			  
			  // Matches the exact prefix "ATTRIBUTE: ", e.g. "ATTRIBUTE: Priority" returns true;
			  // every term's cLHS must be non-null.
			  if(exp.cLHS.startsWith(CRFilterExpression_d.FILTER_ATTRIBUTE) == true)
			  {
				  return true;
			  }
		  }
		  
		  return false;
	  }
}
