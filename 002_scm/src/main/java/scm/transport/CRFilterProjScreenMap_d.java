/*
 * Ties a project and a screen to a filter name, with all three strings starting out empty.
 * Non-empty fields are written as XML elements, using CRFilter_d.addFormat for pretty layout.
 * Entries sort by project, then screen, then filter, and equals compares the same three fields, so
 * equal entries compare as 0.
 */
package scm.transport;

import java.util.Comparator;
import java.util.Vector;

import scm.util.XmlUtil;

@SuppressWarnings({"unchecked","rawtypes"})
public class
CRFilterProjScreenMap_d
implements
	  Comparator
{
   // compare and equals call methods on these three fields, so they must stay non-null; the empty
   // defaults satisfy that.
   public String cProject = "";
   public String cScreen  = "";
   public String cFilter  = "";

   public static String ASSIGN_MOD    = "ASSIGN MOD";
   public static String MAIN_SCREEN   = "MAIN SCREEN";
   public static String CR_INTEGRATOR = "CR INTEGRATOR";
   public static String WBS_SCREEN    = "WORK BREAKDOWN";

//=======================================================================================================================
   public static Vector 
   getScreenNames()
   {
      // Each call builds a new Vector in fixed order, so a caller can change its copy without
      // affecting other callers.
      Vector screenNames = new Vector();
      screenNames.add(CRFilterProjScreenMap_d.ASSIGN_MOD);
      screenNames.add(CRFilterProjScreenMap_d.MAIN_SCREEN);
	  screenNames.add(CRFilterProjScreenMap_d.CR_INTEGRATOR);
	  screenNames.add(CRFilterProjScreenMap_d.WBS_SCREEN);
      return screenNames;
   }

//=======================================================================================================================
   public String 
   toXMLString(boolean isPrettyFormat, int nestingLevel)
   {
	   StringBuffer sb = new StringBuffer();
	   
	   // Null or empty fields are left out of the XML completely rather than written as empty
	   // elements.
	   if ((cProject != null) && (cProject.length() > 0))
	   {
		   if (isPrettyFormat)
		   {
	           CRFilter_d.addFormat(sb, nestingLevel);
		   }
		   sb.append(new StringBuffer().append("<Project>").append(XmlUtil.escape(cProject)).append("</Project>").toString());
	   }
	   if ((cScreen != null) && (cScreen.length() > 0))
	   {
		   if (isPrettyFormat)
		   {
	          CRFilter_d.addFormat(sb, nestingLevel);
		   }
		   sb.append(new StringBuffer().append("<Screen>").append(XmlUtil.escape(cScreen)).append("</Screen>").toString());
	   }
       if ((cFilter != null) && (cFilter.length() > 0))
	   {
		  if (isPrettyFormat)
		  {
	         CRFilter_d.addFormat(sb, nestingLevel);
		  }
		  sb.append(new StringBuffer().append("<Filter>").append(XmlUtil.escape(cFilter)).append("</Filter>").toString());
	   }
	   return sb.toString();
   }
   
   //=======================================================================================================================
   public int
   compare(Object o1, Object o2)
   {
	   // The comparator ignores its own fields and compares only the two arguments, so any
	   // instance can sort a list. Example: ("P1","MAIN SCREEN","A") against ("P1","ASSIGN
	   // MOD","Z") is decided by screen and is positive.
	   CRFilterProjScreenMap_d m1 = (CRFilterProjScreenMap_d)o1;
	   CRFilterProjScreenMap_d m2 = (CRFilterProjScreenMap_d)o2;

	   int cmp = 0;
	   if ((cmp = m1.cProject.compareTo(m2.cProject)) != 0)
	   {
		   return cmp;
	   }
	   
	   if ((cmp = m1.cScreen.compareTo(m2.cScreen)) != 0)
	   {
		   return cmp;
	   }
	   
	   if ((cmp = m1.cFilter.compareTo(m2.cFilter)) != 0)
	   {
		   return cmp;
	   }
	   
	   return 0;
   }
   
   //=======================================================================================================================
   public boolean
   equals(Object o)
   {
	   // The argument is cast without a type check, so it must be a CRFilterProjScreenMap_d.
	   CRFilterProjScreenMap_d other = (CRFilterProjScreenMap_d)o;
	   if (
			      (this.cProject.equals(other.cProject))
			   && (this.cScreen.equals(other.cScreen))
			   && (this.cFilter.equals(other.cFilter))
		  )
	   {
		   return true;
	   }
	   return false;
   }

//=======================================================================================================================
	public String
	toString()
	{
		// The output ends with a newline, so concatenated entries print one per line.
		StringBuffer sb = new StringBuffer();
		
		sb.append(new StringBuffer().append("project={").append(cProject).append("}").toString());
		sb.append(new StringBuffer().append(", screen={").append(cScreen).append("}").toString());
		sb.append(new StringBuffer().append(", filter={").append(cFilter).append("}").append("\n").toString());
		
		return sb.toString();
	}
}
