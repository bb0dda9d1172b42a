/*
 * Static helpers that shorten exception messages. parseThrowableMessage drops the text before the
 * first colon and keeps the rest. tidyExceptionMessage repeatedly deletes a fixed list of RMI and
 * wrapper phrases until none is left. Both have entry points that take the Throwable or Exception
 * and use its message.
 */
package scm.utilities;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class ParseThrowable
{

    /**
     * Every method is static, so an instance carries no state.
     */
    public ParseThrowable() {       
    }

    
    /**
     * Returns null for a null throwable as well as for a throwable whose message is null.
     */
    public static String parseThrowable(Throwable t)    {
        
        if(t == null)
            return null;
            
        return parseThrowableMessage(t.getMessage());
        
    }
    
    public static String parseThrowableMessage(String throwableMessage) {
        if(throwableMessage == null)
            return null;
            
        // For example, "java.io.IOException: disk full" gives the tokens "java.io.IOException" and
        // " disk full", and the result is " disk full" with its leading space; "a:b:c" returns
        // "b:c". StringTokenizer skips empty tokens, so "a::b" returns "b". A message with no
        // colon, or an empty one, runs out of tokens and is returned unchanged.
        StringTokenizer st = new StringTokenizer(throwableMessage, ":");
        
        String messageOnly = "";
        try {
            String className = st.nextToken(); // nothing to do with that (hopefully...)
            messageOnly = st.nextToken();
            messageOnly += ":"; 
            // then take the rest in case
            while(st.hasMoreTokens()) {
                messageOnly += (String) st.nextToken();
                messageOnly += ":";
            }
            // strip the last one out
            messageOnly = messageOnly.substring(0, messageOnly.length()- 1);
        } catch (NoSuchElementException e) {
            // No more tokens, reached the end of my array
            messageOnly = throwableMessage;
        }       
        
        return messageOnly;
    }
    
    /**
     * A null exception gives null, but an exception with a null message goes through the String
     * overload and gives an empty string.
     */
    public static String tidyExceptionMessage(final Exception ex) {
        if(ex == null)
            return null;
        else
            return tidyExceptionMessage(ex.getMessage());
    }
    
    public static String tidyExceptionMessage(final String s) {
        // Add substrings which need to be eliminated
        final String [] elimineateThese = {
            "RemoteException occurred in server thread; ",
            "java.rmi.RemoteException: ",
            "java.lang.reflect.InvocationTargetException",
            "java.lang.Exception: ",
            "nested exception is: \n\t", 
            " ;",
        };
        
        if(s == null)
            return "";
            
        String retVal = s;
        boolean found = false;
        // Each pass tries every phrase once and removes its first occurrence, and the loop repeats
        // until a full pass removes nothing. Every phrase is non-empty, so each removal shortens
        // the string and the loop ends.
        do {
            found = false;
            for(int i = 0; i < elimineateThese.length; i++) {
                // search for string to eliminate
                int index = retVal.indexOf( elimineateThese[i] );
                int length = elimineateThese[i].length();
                if(index != -1) {
                    found = true;
                    // String found - delete it
                    if(elimineateThese[i].equals("java.lang.Exception: ")) {
                        // in this case remove proceeding stuff
                        String proceedinString = null;
                        // search for next semicolon, if exists
                        int semicolonIndex = retVal.indexOf(';', index + length);
                        if( semicolonIndex != -1) {
                            proceedinString = retVal.substring(index + length, semicolonIndex);
                        } else {
                            proceedinString = retVal.substring(index + length);
                        } 
                        
                        // If the text after the marker, up to the next semicolon or the end,
                        // already appears earlier, it is a repeat and is removed along with the
                        // marker, keeping the semicolon. For example, "boom; java.lang.Exception:
                        // boom" becomes "boom; ". Otherwise only the marker is removed.
                        int previousIndex = retVal.indexOf(proceedinString);
                        if(previousIndex >= 0 && previousIndex < index) {
                            // repeated value, we need to remove previous and following
                            if(semicolonIndex != -1) {
                                retVal = retVal.substring(0, index) + retVal.substring(semicolonIndex);
                            } else {
                                retVal = retVal.substring(0, index);
                            }
                        } else {
                            retVal = retVal.substring(0, index) + retVal.substring(index + length);
                        }
                        
                    } else {                    
                        retVal = retVal.substring(0, index) + retVal.substring(index + length);
                    }                   
                }
            }
        } while(found ==true);
        
        return retVal;
    }

}
