/*
 * Serializable record of one relocated file revision: its name, directory, version, date, an
 * external reference, a head flag, a type code and a list of generics. The constructor stores its
 * arguments and trims the directory path. addGeneric grows the generic list, and toString reports
 * only the version.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

public class Relocator_d implements Serializable
{
        
    public String cFileName          = null;
    public String cDirectoryPath     = null;
    public String cVersion           = null;
    public String cDate              = null;
    public String cExternalRef       = null;
    public boolean cHeadRevision     = false;
    public int    cType              = -1;       
    public Vector  cGenerics         = null; 
                    
    
    
    public Relocator_d( String relLocation, String fileName,String dirPath, int relType, boolean isHead, String version, String date, Vector generics)
    {

       cExternalRef  = relLocation;

       cFileName = fileName;
       cDirectoryPath = dirPath;

       cHeadRevision = isHead;
       cType         = relType;
       cVersion      = version;
       cDate         = date;
       cGenerics     = generics;

       // drop the trailing character of the directory path
       int lIndex = cDirectoryPath.length();
       // The path must be non-null and non-empty: null throws NullPointerException and an empty
       // string makes substring(0, -1) throw; "src/app/" becomes "src/app".
       cDirectoryPath = cDirectoryPath.substring( 0, (lIndex-1)); 


     }

        
        
    public void addGeneric( String genericName)
    {
        // The vector is created on first use, so an object built with a null generics vector still
        // accepts additions.
        if(( cGenerics == null))
           cGenerics = new Vector();

        cGenerics.add( genericName);
    }






    public String toString()
    {
       return cVersion;
    }

}
