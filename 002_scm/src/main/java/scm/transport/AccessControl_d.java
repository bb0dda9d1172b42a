/*
 * Serializable record of an access level for a generic, a directory within it, or a file within
 * that directory. The constructor chosen sets the scope by which names stay null, and isGeneric,
 * isDirectory and isFile read the scope back from that null pattern. Each constructor starts the
 * level at READ_WRITE.
 */
package scm.transport;

import java.io.Serializable;

public class AccessControl_d implements Serializable
{
    public String               cGen= null;               // Name of Generic
    public String               cDir= null;               // Name of Dir.
    public String               cFile= null;              // Name of File.
    /**
     * Meant to hold READ_WRITE, READ_ONLY or HIDE; setAccess stores any byte without checking it
     * against these.
     */
    public byte                 cAccess;                  // Access Control
    public static final byte    READ_WRITE  = 1;
    public static final byte    READ_ONLY   = 2;
    public static final byte    HIDE        = 3;

    public AccessControl_d(String aGeneric)
    {
        cGen = aGeneric;              
        cDir = null;       
        cFile = null;     

        cAccess = READ_WRITE;                   // default
    }

    public AccessControl_d(String aGeneric, String aDirectory)
    {
        cGen = aGeneric;              
        cDir = aDirectory;       
        cFile = null;     

        cAccess = READ_WRITE;                   // default
    }
    
    public AccessControl_d(String aGeneric, String aDirectory, String aFile)
    {
        cGen = aGeneric;              
        cDir = aDirectory;       
        cFile = aFile;     

        cAccess = READ_WRITE;                   // default
    }

    public void setAccess(byte anAccess)
    {
        cAccess = anAccess;
    }

    public byte getAccess()
    {
        return cAccess;
    }

    /**
     * For objects built with non-null arguments, exactly one of the three checks is true; a null
     * generic, or a file name given with a null directory, makes all three false.
     */
    public boolean isGeneric()
    {
        if (cGen != null && cDir == null && cFile == null) {
            return true;
        }
        return false;
    }

    public boolean isDirectory()
    {
        if (cGen != null && cDir != null && cFile == null) {
            return true;
        }
        return false;
    }

    public boolean isFile()
    {
        if (cGen != null && cDir != null && cFile != null) { 
            return true;
        }
        return false;
    }


    public String getGeneric()
    {
        return cGen;
    }

    public String getDirectory()
    {
        return cDir;
    }

    public String getFile()
    {
        return cFile;
    }
}
