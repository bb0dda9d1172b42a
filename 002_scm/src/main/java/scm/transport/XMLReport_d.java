/*
 * Holds the class name, display name, description and help text that describe one XML report, set
 * once by the constructor, together with string constants for hyperlink target kinds.
 */
package scm.transport;

import java.io.Serializable;

public class XMLReport_d implements Serializable
{
    // instance variables
    public String cClassName;
    public String cName;
    public String cDescription;
    public String cHelpText;

    public static final String HYP_TYPE_CR = "cr";
    public static final String HYP_TYPE_CRDETAIL = "crdetail";
    public static final String HYP_TYPE_DEPENDENCY = "dependency";
    public static final String HYP_TYPE_FILE = "file";
    public static final String HYP_TYPE_REPORT = "report";
    public static final String HYP_TYPE_ATTACHMENT = "attachment";    

   // constructors
    public XMLReport_d( String className, String name, String desc, String helppage )
    {
    	cClassName = className;
    	cName = name;
    	cDescription = desc;
    	cHelpText = helppage;
    }
}
