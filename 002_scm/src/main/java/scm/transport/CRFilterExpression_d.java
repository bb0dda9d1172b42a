/*
 * Holds one term of a change-request filter: counts of opening braces, a left-hand field, an
 * operator code, a right-hand value, counts of closing braces and an AND/OR joining the next term.
 * CRFilter_d keeps these terms in order and concatenates their output. Each term renders as plain
 * text, as indented pretty text, or as an XML fragment. Pretty text returns the indent level
 * reached after the term's braces, so the caller can carry nesting into the next term. Operator
 * codes are 1-based positions in Filter_OP_values, which opStringToInt uses to turn a name back
 * into a code.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

import scm.util.XmlUtil;

@SuppressWarnings({"unchecked","rawtypes"})
public class
CRFilterExpression_d
implements
      Serializable
{
	  // Number of "(" written before the term; null and 0 both write none.
	  public Integer cStartBrace;
	  public String cLHS;
	  // Compared with equals, not ==, so any Integer with the same value as an OP_ constant (1 to
	  // 8) matches; other values render no operator.
	  public Integer cOp;
	  public String cRHS;
	  public Integer cEndBrace;
	  // Joins this term to the next one; null writes no connector.
	  public Integer cCompOp;

	  
	  public static String FILTER_CR           = "CR";
	  public static String FILTER_CREATED_BY   = "CREATED BY";
	  public static String FILTER_CREATE_DATE  = "CREATE DATE";
	  public static String FILTER_ASSIGNEE     = "ASSIGNEE";
	  public static String FILTER_IDENT_PHASE  = "IDENT PHASE";
	  public static String FILTER_CURR_PHASE   = "CURR PHASE";
	  public static String FILTER_PREV_PHASE   = "PREV PHASE";
	  public static String FILTER_GENERIC      = "GENERIC";
	  public static String FILTER_NUM_FILES    = "NUM FILES";
	  public static String FILTER_RELEASE      = "RELEASE";
	  // Prefix for attribute-based left-hand sides; it is not in Filter_LHS_values, and
	  // CRFilter_d.needsExtendedQuery looks for it.
	  public static String FILTER_ATTRIBUTE    = "ATTRIBUTE: ";
	  public static String FILTER_CURRENT      = "CURRENT";
	  public static String FILTER_NONE         = "<NONE>";
	  public static String[] Filter_LHS_values = {
		  FILTER_CR,
		  FILTER_CREATED_BY,
		  FILTER_CREATE_DATE,
		  FILTER_ASSIGNEE,
		  FILTER_IDENT_PHASE,
		  FILTER_CURR_PHASE,
		  FILTER_PREV_PHASE,
		  FILTER_GENERIC,
		  FILTER_NUM_FILES,
		  FILTER_RELEASE};
	  
	  // In plain and pretty text this value is written without quotes, while every other
	  // right-hand value is quoted.
	  public static String[]  Filter_RHS_values   = {FILTER_CURRENT};
	  
	  // Codes are position + 1 in Filter_CompOp_values: AND is 1, OR is 2.
	  public static Integer OP_AND = new Integer(1);
	  public static Integer OP_OR  = new Integer(2);
	  
	  public static String[] Filter_CompOp_values = {"AND","OR"};
	  
	  public static Integer OP_EQ        = new Integer(1);
	  public static Integer OP_NE        = new Integer(2);
	  public static Integer OP_GT        = new Integer(3);
	  public static Integer OP_GE        = new Integer(4);
	  public static Integer OP_LT        = new Integer(5);
	  public static Integer OP_LE        = new Integer(6);
	  public static Integer OP_MATCH     = new Integer(7);
	  public static Integer OP_NOT_MATCH = new Integer(8);

	  // Index i holds the name for code i + 1, e.g. "ge" sits at index 3 and matches OP_GE (4);
	  // opStringToInt depends on this order.
	  public static String[] Filter_OP_values = {"eq","ne","gt","ge","lt","le","match","not match"};

	  // Padding is cut out of the ten-character spaces string, so indentWidth and any count passed
	  // to appendSpaces must stay between 0 and 10.
	  private static int indentWidth = 4;
	  private static String spaces = "          ";
	  
//=======================================================================================================================
	   public 
	   CRFilterExpression_d()
	   {
		   // With every field null, buildText produces an empty plain string.
		   cStartBrace = null;
		   cLHS = null;
		   cOp = null;
		   cRHS = null;
		   cEndBrace = null;
		   cCompOp = null;
	   }
	   
//=======================================================================================================================
	   public 
	   CRFilterExpression_d(CRFilterExpression_d otherExpr)
	   {
		   // Integer fields get their own objects via copyInteger; the String fields are
		   // immutable, so sharing them is enough.
		   this.cStartBrace = copyInteger(otherExpr.cStartBrace);
		   this.cLHS = otherExpr.cLHS;
		   this.cOp = copyInteger(otherExpr.cOp);
		   this.cRHS = otherExpr.cRHS;
		   this.cEndBrace = copyInteger(otherExpr.cEndBrace);
		   this.cCompOp = copyInteger(otherExpr.cCompOp);
	   }

//=======================================================================================================================
	   private Integer
	   copyInteger(Integer i)
	   {
		   if (i == null)
		   {
			   return null;
		   }
		   return new Integer(i.intValue());
	   }
	   
//=======================================================================================================================
	   public String 
	   toString()
	   {	      
		   // Plain format at level 0; only the text element of the result is used and the indent
		   // level is dropped.
		   Vector v = buildText(false, 0);
		   return (String)v.elementAt(0);
	   }
	   
//=======================================================================================================================
	   public Vector 
	   toPrettyString(int startIndentLevel)
	   {
		   // Returns the text and the end indent level; passing that level as the next term's
		   // start keeps indentation continuous across a filter.
		   return buildText(true,startIndentLevel);
	   }

//=======================================================================================================================
	   /**
	    * gets a character representation of the filter (plain text or pretty printing format)
	    * 
	    * @param isPrettyFormat brings the string in a easier to understand format
	    * @param nestingLevel indentation from the caller 
	    * 
	    * @return a vector (first parameter: string, second: numeric end indentation level)
	    */
	   private Vector
	   buildText(boolean isPrettyFormat, int nestingLevel)
	   {
		   // Rises by one per opening brace and falls by one per closing brace; the final value is
		   // returned as element 1.
		   int indent = nestingLevel;
		   StringBuffer sb = new StringBuffer();
			  
		   if (cStartBrace != null)
		   {
			   for (int i = 0; i < cStartBrace.intValue(); i++)
			   {
				   if (isPrettyFormat)
				   {
					   // "(" plus indentWidth - 1 = 3 spaces takes four columns, the same width as
					   // one indent step.
					   sb.append("(");
					   appendSpaces(sb, indentWidth - 1);
				   }
				   else
				   {
					   sb.append("( ");
				   }
				   indent++;
			   }
		   }
		   
		   // A null or empty left-hand side writes nothing, and neither does an empty right-hand
		   // side below.
		   if ((cLHS == null) || (cLHS.length() <= 0)) 
		   {}
		   else
		   {
            sb.append(cLHS);
		   }
		   if (cOp != null)
		   {
			   if (cOp.equals(OP_EQ))
			   {
				   sb.append(" eq ");
			   }
			   else if (cOp.equals(OP_NE))
			   {
				   sb.append(" ne ");
			   }
			   else if (cOp.equals(OP_GT))
			   {
				   sb.append(" gt ");
			   }
			   else if (cOp.equals(OP_GE))
			   {
				   sb.append(" ge ");
			   }
			   else if (cOp.equals(OP_LT))
			   {
				   sb.append(" lt ");
			   }
			   else if (cOp.equals(OP_LE))
			   {
				   sb.append(" le ");
			   }
			   else if (cOp.equals(OP_MATCH))
			   {
				   sb.append(" match ");
			   }
			   else if (cOp.equals(OP_NOT_MATCH))
			   {
				   sb.append(" not match ");
			   }
		   }   
		   
		   if ((cRHS == null) || (cRHS.length() <= 0))
		   {}
		   else
		   {
			   // Example in plain format: one opening brace, CR, OP_EQ, "123", one closing brace
			   // and AND give ( CR eq "123" ) AND followed by a space.
			   if (cRHS.equals(FILTER_CURRENT))
			   {
				   sb.append(FILTER_CURRENT);
			   }
			   else
			   {
			      sb.append(new StringBuffer().append("\"").append(cRHS).append("\"").toString());
			   }
		   }  
		   
		   if (isPrettyFormat)
		   {
              // In pretty format the term ends its line here, so each closing brace gets its own
              // line.
              sb.append("\n");
		   }
		   
		   if (cEndBrace != null)
		   {
			   for (int i = 0; i < cEndBrace.intValue(); i++)
			   {
				   // The level drops before indenting, so ")" lines up with its "(" line: a term
				   // that starts at level 0 and opens one brace reaches 1 and writes the ")" at
				   // column 0.
				   indent--;
				   if (isPrettyFormat)
				   {
                       appendIndent(sb, indent);
                       sb.append(")\n");
				   }
				   else
				   {
					   sb.append(" )");
				   }
			   }
		   }
		   
		   if (isPrettyFormat)
		   {
			   // Indents the following line: the connector when there is one, otherwise the next
			   // term's line.
			   appendIndent(sb, indent);
		   }
		   
		   if (cCompOp != null)
		   {
			   if (!isPrettyFormat)
			   {
				   sb.append(" ");
			   }
			   
			   if (cCompOp.equals(OP_AND))
			   {
				   sb.append("AND");
			   }
			   else if (cCompOp.equals(OP_OR))
			   {
				   sb.append("OR");
			   }
			   
			   if (isPrettyFormat)
			   {
				   // Example in pretty format at level 0 with one open brace: "(   CR eq \"1\"",
				   // newline, four spaces, AND, newline, four spaces; it returns level 1.
				   sb.append("\n");
				   appendIndent(sb, indent);
			   }
			   else
			   {
				   sb.append(" ");
			   }
		   }
		   
		   // Element 0 is the String and element 1 is the Integer end level, the layout toString
		   // and toPrettyString read.
		   Vector v = new Vector();
		   v.add(sb.toString());
		   v.add(new Integer(indent));
		   return v;
	   }

//=======================================================================================================================
	   private void
	   appendSpaces(StringBuffer sb, int numSpaces)
	   {
		   sb.append(spaces.substring(0, numSpaces));
	   }

//=======================================================================================================================
	   private void
	   appendIndent(StringBuffer sb, int indent)
	   {
		   // Each level is indentWidth spaces; a level of 0 or less writes nothing.
		   for (int i = 0; i < indent; i++)
		   {
            sb.append(spaces.substring(0, indentWidth));
		   }
	   }

//=======================================================================================================================
	   public String 
	   toXMLString(boolean isPrettyFormat, int nestingLevel)
	   {
		   // One <BRACE> is written per opening count and one </BRACE> per closing count. A brace
		   // opened in one term is closed by a later term, so a single term's fragment need not
		   // balance.
		   StringBuffer sb = new StringBuffer();
			  
		   if (cStartBrace != null)
		   {
			   for (int i = 0; i < cStartBrace.intValue(); i++)
			   {
			      if (isPrettyFormat)
			      {
				      // Each element starts on a new line indented with nestingLevel tabs; unlike
				      // buildText, brace depth does not change the indent here.
				      CRFilter_d.addFormat(sb, nestingLevel);
			      }
			      sb.append("<BRACE>");
			   }
		   }
		   
		   if ((cLHS == null) || (cLHS.length() <= 0)) 
		   {}
		   else
		   {
			   if (isPrettyFormat)
			   {
				   CRFilter_d.addFormat(sb, nestingLevel);
			   }
            // Free-text values are escaped, while operator and connector names are fixed words
            // written as they are.
            sb.append(new StringBuffer().append("<LHS>").append(XmlUtil.escape(cLHS)).append("</LHS>").toString());
		   }
		   if (cOp != null)
		   {
			   if (isPrettyFormat)
			   {
		          CRFilter_d.addFormat(sb, nestingLevel);
			   }
			   
			   sb.append("<OP>");
			   if (cOp.equals(OP_EQ))
			   {
				   sb.append("eq");
			   }
			   else if (cOp.equals(OP_NE))
			   {
				   sb.append("ne");
			   }
			   else if (cOp.equals(OP_GT))
			   {
				   sb.append("gt");
			   }
			   else if (cOp.equals(OP_GE))
			   {
				   sb.append("ge");
			   }
			   else if (cOp.equals(OP_LT))
			   {
				   sb.append("lt");
			   }
			   else if (cOp.equals(OP_LE))
			   {
				   sb.append("le");
			   }
			   else if (cOp.equals(OP_MATCH))
			   {
				   sb.append("match");
			   }
			   else if (cOp.equals(OP_NOT_MATCH))
			   {
				   sb.append("not match");
			   }
			   sb.append("</OP>");
		   }      
		   
		   // FILTER_CURRENT gets no special case in XML; it is written inside <RHS> like any other
		   // value.
		   if ((cRHS == null) || (cRHS.length() <= 0)) 
		   {}
		   else
		   {
			   if (isPrettyFormat)
			   {
				   CRFilter_d.addFormat(sb, nestingLevel);
			   }
            sb.append(new StringBuffer().append("<RHS>").append(XmlUtil.escape(cRHS)).append("</RHS>").toString());
		   }   
		   
		   if (cEndBrace != null)
		   {
			   for (int i = 0; i < cEndBrace.intValue(); i++)
			   {
				   if (isPrettyFormat)
				   {
					   CRFilter_d.addFormat(sb, nestingLevel);
				   }
				   sb.append("</BRACE>");
			   }
		   }
		   
		   if (cCompOp != null)
		   {
			   if (isPrettyFormat)
			   {
				   CRFilter_d.addFormat(sb, nestingLevel);
			   }
			   sb.append("<Comp_op>");
			   if (cCompOp.equals(OP_AND))
			   {
				   sb.append("AND");
			   }
			   else if (cCompOp.equals(OP_OR))
			   {
				   sb.append("OR");
			   }
			   sb.append("</Comp_op>");
		   }
		   
		   return sb.toString();
	   }

//=======================================================================================================================
	   static public Integer
	   opStringToInt(String value)
	   {
		   // Exact, case-sensitive linear search: "ge" is found at index 3 and returns 4 (OP_GE);
		   // an unknown name returns null.
		   for (int i = 0; i < Filter_OP_values.length; i++)
		   {
			   if (value.equals(Filter_OP_values[i]))
			   {
				   return new Integer(i+1);
			   }
		   }
		   
		   return null;
	   }
}
