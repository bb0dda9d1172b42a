package scm.utilities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
  A helper class that makes it easier to deal with command
  line parameters.
 */

public class Args
{
  public static final String version		= new String("@(#)Args.java\t4.1.2.3 3/9/98 10:34:17 - Pat Example");
  
  /**
   * All state is static, one set per JVM. parseArgs replaces args and unassocArgs but adds to
   * options. Entries from an earlier initialize stay until uninitialize is called.
   */
  static Hashtable options 		= new Hashtable();
  static Vector args;
  static Vector unassocArgs;
  static String processName;

  /*
    Parses the arguments and records the class name of the given object
    as the process name.
  */
  public static void initialize(Object o, String[] a) 
  {
   	parseArgs(a);
    recordProcessName(o);
  }
  
  public static void initialize(String s, String[] a)
  {
	parseArgs(a);
  	processName = s;
  }

  public static void uninitialize() 
  {
  	options = new Hashtable();
  	args = null;
  	unassocArgs = null;
  	processName = null;
  }
  
  /**
   * Example: "-v -o out.txt file1 -x" gives options v="" and o="out.txt", and unassociated file1
   * and -x. After the first unassociated argument, everything that follows is unassociated. args
   * always keeps every argument.
   */
  private static void parseArgs(String[] a) 
  {
 	boolean mode          		= false; 	// true when the next argument is the value of curOption
 	boolean unassocArgsMode = false;
  	String curOption			= null;
  	int argc 					=  a.length;


    // instance variable args
    args = new Vector(argc);

    // instance variable unassocArgs
    unassocArgs = new Vector(argc);

    for( int i = 0; i < argc; ++i ) 
    {
    	// First, add to list of all args
		args.addElement( new String(a[i]) );

		if( unassocArgsMode != true )	// May be already set from previous iteration
		{
			// The length check comes first so that an empty argument is taken as a value instead
			// of failing on charAt(0).
			if(a[i].length() == 0 || a[i].charAt(0) != '-' )
      		{
        		if( mode == true )
        		{
          			options.put(curOption, a[i]);
					mode = false;
        		}
        		else
        		{
          			unassocArgs.addElement(new String(a[i]));	// NOT associated with Option	
          			unassocArgsMode = true;	// So that ALL following args taken as unassoc
        		}
      		}
		    else if( a[i].charAt(0) == '-' )
    		{
      			// A lone "-" records an option under the empty name "".
      			if( a[i].length() == 1 ) // '-' by itself means default
      			{
    				if(  mode == true ) 
    					options.put(curOption, "");
        	
					mode = true;	// Means next arguement must be Parm
      				curOption ="";
      			}
      			else 
      			{
        			if( a[i].charAt(1) != '-' )
        			{
        				if( mode == true ) 
          					options.put(curOption, "");
          			
          				// Option names are lower-cased, so lookups must be lower-cased too. A
          				// repeated option keeps its last value, e.g. "-a x -a y" gives a="y".
          				curOption = a[i].substring(1).toLowerCase(); 
        				mode = true;  					// Means next arguement must be Parm
        			}
        			else		// "--" ends option parsing
        			{
        				// "--" itself goes only into args, not into unassocArgs.
        				if( mode == true )
        				{
          					options.put(curOption, "");
        				}
        				mode = false;
          				unassocArgsMode =  true;	// ALL following arguments are taken as unassociated Args
        			}//end else
				}//end else
			}//end else
		}
		else
		{
			unassocArgs.addElement( new String(a[i]) );
		}
  	}	//end for

	// record the option if at the end of parsing
  	if( mode == true )
  	{
  		options.put(curOption, "");
  	}	
    args.trimToSize();
    unassocArgs.trimToSize();
  }
  
  private static void recordProcessName(Object o)
  {
    Class c = o.getClass();
    processName = c.getName();
  }

  /** 
      Returns the arguments in an array
      
      @return String[]
      @see #getArgs
      @see #getArg
   */
  public static String[] args()
  {
    String[] r;
    int i, size;
    
    size = args.size();
    r = new String[size];
    
    for(i=0; i<size; ++i)
      {
	r[i] = (String) args.elementAt(i);
      }

    return r;
  }
  
  /** 
      Returns the number of arguments
      
      @return int the number of args
      @see #getArg
      @see #getArgs
   */
  public static int getNumberOfArgs() throws Exception
  {
    if(args == null)
      {
	throw new Exception("Args class not initialized");
      }
    
    return args.size();
  }

  /** 
      Returns the specified argument
      
      @return String specified argument
      @see #getNumberOfArgs
      @see #getArgs
   */

  public static String getArg(int idx) throws Exception
  {
    if(args == null)
      {
	throw new Exception("Args class not initialized");
      }
    
    return (String) args.elementAt(idx);
  }

  /** 
      Returns enumeration of arguments.  The enumeration is over
      a set of CLASS String objects 
      
      @return an enumeration of String objects
      @see #getNumberOfArgs
      @see #getArg
   */
  public static Enumeration getArgs( ) throws Exception
  {
    if(args == null)
      {
	throw new Exception("Args class not initialized");
      }
    return args.elements();
  }

  /** 
      Returns the number of options
      @return int the number of options passed
      @see #getOptions   
   */
  public static int getNumberOfOptions( ) throws Exception
  {
    // options starts as an empty table, so before initialize this normally returns 0 rather than
    // throwing.
    if(options == null)
      {
	throw new Exception("Args class not initialized");
      }
    return options.size();
  }
  
  /**
     Returns an Enumeration of options in String forms
     
     @return Enumeration a set of String objects
     @see #getNumberOfOptions
     @see #getOptionArg
   */

  public static Enumeration getOptions( ) throws Exception
  {
    if(options == null)
      {
	throw new Exception("Args class not initialized");
      }
    return options.keys();
  }

  /**
     Returns the string value of the option. The name is looked up in lower case.
     @param name the name of the option specified on the command line
     @return String the arg for the option "-name arg"
     @see #getNumberOfOptions
     @see #getOptions
  */
  public static String getOptionArg(String name) throws Exception
  {
    if(options == null)
      {
	throw new Exception("Args class not initialized");
      }

    // Returns null when the option was not given, and "" when it was given without a value.
    return (String) options.get(name.toLowerCase());
  }

 /**
    Returns true if the value of the arg is specified on the
    command line as an option.
    
    @return boolean true if specified
    @see #getOptionArg    
    @see #getOptions
  */
  public static boolean isOption(String value) throws Exception 
  {
    Enumeration e = getOptions();
    while(e.hasMoreElements() )
      {
        // Matching here ignores case. isUnassocArg matches case-sensitively.
        if(((String) e.nextElement()).equals(value.toLowerCase()) )
	  {
	    return true;
	  }
      }
    return false;
  }
  
  /**
     returns the number of unassociated arguments
     
     @return int number of unassociated arguments
     @see #getUnassocArg
     @see #getUnassocArgs
   */
  public static int numberOfUnassocArgs() throws Exception
  {
    if(unassocArgs == null) throw new Exception("Args class not initialized");

    return unassocArgs.size();
  }
  
  /**
     
     Gets the specified unassociated argument.
     @param idx is the nth element of list of unassociated args. 0 .. size-1
     @return String unassociated arg
     @see #numberOfUnassocArgs
     @see #getUnassocArgs
   */
  public static String getUnassocArg(int idx) throws Exception
  {
    if(unassocArgs == null) throw new Exception("Args class not initialized");

    return (String) unassocArgs.elementAt( idx );
  }
  
  /**
     
     Returns an Enumeration of Strings of unassociated arguments
     
     @return Enumeration
     @see #numberOfUnassocArgs
     @see #getUnassocArg
   */
  
  public static Enumeration getUnassocArgs() throws Exception
  {
    if(unassocArgs == null) throw new Exception("Args class not initialized");

    return unassocArgs.elements();
  }
  
    /**
     Returns true if the value of the arg is specified on the
     * command line as an unassociatedArg.
    
     */
  public static boolean isUnassocArg(String value) throws Exception 
  {
    Enumeration e = getUnassocArgs();
    while(e.hasMoreElements() )
      {
        if(((String) e.nextElement()).equals(value) )
	  {
	    return true;
	  }
      }
    return false;
  }
    
  /**
     Returns the process name 
   */
  public static String getProcessName() throws Exception
  {
    if(processName == null) throw new Exception("Args class not initialized");
    
    return processName;
  }
}
