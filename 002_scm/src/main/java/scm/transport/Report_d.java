/*
 * Serializable description of a report: name, description, help text and four vectors about its
 * arguments, all stored as given. The KW_ constants are fixed keyword strings, and DUMMY_STRING is
 * a fixed label.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

public class Report_d implements Serializable
{

    public String cName;
    public String cDescription;
    /**
     * Prompts, values, keywords and tooltips are separate vectors; the constructor stores them
     * without checking their lengths against each other.
     */
    public Vector cArgPrompts;
    public Vector cArgValues;
    public Vector cArgKeyWords;
    public Vector cArgToolTips;
    public String cHelpText;
    
    /**
     * The value of each keyword constant is its name without the KW_ prefix.
     */
    final public static String KW_FILENAME = "FILENAME";
    final public static String KW_FILEPATH = "FILEPATH";
    final public static String KW_PROJECT = "PROJECT";
    final public static String KW_GENERIC = "GENERIC";
    final public static String KW_CHANGE_REQ = "CHANGE_REQ";
    final public static String KW_USER = "USER";
    final public static String KW_SEVERITY = "SEVERITY";
    final public static String KW_TBA = "TBA";
    final public static String KW_GENERIC_RELEASE = "GENERIC_RELEASE";
    final public static String KW_RELEASE = "RELEASE";
    final public static String KW_CRSTATE = "CRSTATE";
    final public static String KW_STARTDATE = "STARTDATE";
    final public static String KW_ENDDATE = "ENDDATE";
    final public static String KW_SORTORDER = "SORTORDER";

    final public static String DUMMY_STRING = "Current Value";
    
    
    public Report_d( String name, String desc, Vector pVals, Vector aVals, Vector akeyword, 
                     Vector atooltip, String help)
    {
        cName = name;
        cDescription = desc;
        cArgPrompts = pVals;
        cArgValues  = aVals;
        cArgKeyWords = akeyword;
        cArgToolTips = atooltip;
        cHelpText    = help;
    }
}
