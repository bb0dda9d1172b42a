/*
 * Joins a string array into one comma-separated line and splits such a line back into a Vector,
 * escaping backslashes and commas with a backslash. fromCSV also accepts double-quoted fields that
 * contain commas, and strips their quotes. main round-trips its arguments and prints both forms.
 */
package scm.utilities;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class has several utility methods for converting string data
 * to/from quoted CSV.
 */
public class ScmCSVConverter {

   public static void main( String[] args )
   {
		String csvParams = ScmCSVConverter.toCSV( args );
		System.out.println( "csvParams={" + csvParams + "}" );
		
		Vector rptParams = ScmCSVConverter.fromCSV( csvParams );
		System.out.println( "rptParams.size=" + rptParams.size() );
		for( int i=0; i<rptParams.size(); i++ )
		{
		   System.out.println(
			  "rptParams[" + i + "]={" + rptParams.get(i) + "}" );
		}
   }


   public static String toCSV( String args[] )
   {
	  String result = "";
	  for( int i=0; args != null && i<args.length; i++ )
	  {
	     // Backslashes are doubled first, then commas are escaped, so a,b\c becomes a\,b\\c.
	     // Escaping in the other order would double the backslash added before each comma.
	     String currArg = args[i].replaceAll( "\\\\", "\\\\\\\\" );
         currArg = currArg.replaceAll( ",", "\\\\," );
		 if( i == 0 )
		    result = currArg;
	     else
		    result = result + "," + currArg;
	  }

	  return result;
   }
   
   public static Vector fromCSV( String theParams )
   {
	  // Delimiters are returned as tokens. isCommaSep marks a comma that only follows a field; a
	  // second comma in a row yields an empty entry, so a,,b gives a, empty, b.
	  StringTokenizer st = new StringTokenizer( theParams, ",", true );
	  Vector result = new Vector();
	  boolean inQuote = false, inEscape = false, isCommaSep = false;
	  while( st.hasMoreTokens() )
	  {
		 String token = (String)st.nextToken();
		 if( token.equals(",") )
		 {
			if( isCommaSep )
			{
			   isCommaSep = false;
			   continue;  // don't add comma separators
			}
			
			// else, this comma deserves a new token.
			token = "";
		 }
		 
		 // A token that follows an escaped comma, or that falls inside an open quote, is joined to
		 // the previous entry with the comma restored.
		 if( inEscape || inQuote )
		 {
			// add the token to the last entry
			String temp = (String)result.lastElement();
			result.setElementAt( temp + "," + token, result.size()-1 );

			if( inEscape )
			{
			   inEscape = false;
			}
			else if( inQuote )
			{
			   if( token.endsWith("\"") )
			   {
				  inQuote = false;
				  
				  // also, if still quoted, then strip off quotes
				  String lastStr = (String)result.lastElement();
				  if( lastStr.startsWith("\"") &&
					  lastStr.endsWith("\"") && lastStr.length() >= 3 )
				  {
					 result.setElementAt(
						lastStr.substring(1,lastStr.length()-1),
						result.size()-1 );
				  }
			   }
			}
		 }
		 else
		 {
			// add new entry.
			if( token.startsWith("\"") && token.endsWith("\"") &&
				token.length() >= 3 )
			{
			   // strip off quotes
			   token = token.substring(1,token.length()-1);
			}
			result.add( token );
		 }
		 
		 // An odd number of trailing backslashes means the next comma was escaped; for example, a\
		 // then , then b rejoins as a\,b.
		 if( endsWithEscape( token ) )
		 {
			inEscape = true;
		 }
		 else if( token.startsWith("\"") && !token.endsWith("\"") )
		 {
			inQuote = true;
		 }
		 
		 isCommaSep = true;
	  }
	  for( int i=0; i<result.size(); i++ )
	  {
		 // Removes one backslash before each backslash or comma, turning a\,b into a,b.
		 result.setElementAt(
			((String)result.get(i)).replaceAll( "\\\\([\\\\,])", "$1" ), i );
	  }
	  return result;
   }

   /**
    * Counts trailing backslashes; pairs are literal backslashes, and an odd one left over escapes
    * the following comma.
    */
   private static boolean endsWithEscape( String token )
   {
	  int count = 0;
	  for( int i=token.length()-1; i>=0 && token.charAt(i) == '\\'; i-- )
		 count++;
	  return count % 2 == 1;
   }
}
