/*
 * Describes one file in a project and generic by its name, directory components and version, along
 * with the file type, CRC, character set, EOL and soft-delete state that travel with it. Path
 * strings are built by joining the directory components with the platform separator. equals
 * compares name, generic, project and each directory, and compares the version only when both
 * sides have one.
 */
package scm.transport;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

public class FileDescriptor_d implements Serializable
{
	public String cFile              = null;
	public Vector cDirs              = null;
	public String cGen               = null;
	public String cProj              = null;
	public String cVers              = null;
	public Vector cReadOnlyList      = null;
	public Vector cHideList          = null;
	/**
	 * An empty cSoftDeleted means the file is not deleted; setSoftDeleted stores SOFT_DELETED, and
	 * isDeleted tests for any non-empty value.
	 */
	public String cSearchResult      = "";
	public String cSoftDeleted       = "";
	public long   cCRC               = 0;
	public static final int FILE_TYPE_UNKNOWN = -1;
	public static final int FILE_TYPE_TEXT    =  0;
	public static final int FILE_TYPE_BINARY  =  1;
	public static final char GENERIC_FILE_SEPARATOR = '@';
	public static final String SOFT_DELETED   = " Yes";
	
	public int cFileType             = FILE_TYPE_UNKNOWN;  
	public String cCharSet           = null;
	public boolean cConvertEOLs      = true;
	
	//
	// Constructors:
	//
	public FileDescriptor_d(FileDescriptor_d copyFD)
	{
		// Copies only the name, directories, generic and project; the version becomes empty, the
		// type unknown, and the CRC, lists and flags take their field defaults. The directory
		// Vector is cloned, so later changes to either descriptor's list stay separate.
		cFile = copyFD.cFile;
		cDirs = (Vector)copyFD.cDirs.clone();
		cGen  = copyFD.cGen;
		cProj = copyFD.cProj;		
		cFileType = FILE_TYPE_UNKNOWN;
		cVers = "";
	}

	public FileDescriptor_d(String file, Vector dirs, String gen, String proj)
	{
		cFile = file;
		cDirs = new Vector(dirs);
		cGen  = gen;
		cProj = proj;
		cFileType = FILE_TYPE_UNKNOWN;
		cVers = "";
	}
	
	public FileDescriptor_d(String file, Vector dirs, String gen, String proj, String vers, int fileType)
	{
		cFile = file;
		cDirs = new Vector(dirs);
		cGen  = gen;
		cProj = proj;
		cVers = vers;
		cFileType = fileType;
	}
	
	public FileDescriptor_d(String file, Vector dirs, String gen, String proj, int fileType)
	{
		cFile = file;
		cDirs = new Vector(dirs);
		cGen  = gen;
		cProj = proj;
		cFileType = fileType;
		cVers = "";
	}
	
	public FileDescriptor_d(String file, Vector dirs, String gen, String proj, int fileType, long crc)
	{
		cFile = file;
		cDirs = new Vector(dirs);
		cGen  = gen;
		cProj = proj;
		cFileType = fileType;
		cVers = "";
		cCRC  = crc;
	}

	public FileDescriptor_d(String file, Vector dirs, String gen, String proj, int fileType, long crc, Vector readOnlyList, Vector hideList)
	{
		cFile = file;
		cDirs = new Vector(dirs);
		cGen  = gen;
		cProj = proj;
		cFileType = fileType;
		cVers = "";
		cCRC  = crc;
		// The directory list is copied, but the read-only and hide lists are kept by reference and
		// shared with the caller.
		cReadOnlyList = readOnlyList;
		cHideList     = hideList;
	}
	
	public FileDescriptor_d(String file, Vector dirs, String gen, String proj, int fileType, String vers, long crc, Vector readOnlyList, Vector hideList)
	{
		cFile = file;
		cDirs = new Vector(dirs);
		cGen  = gen;
		cProj = proj;
		cFileType = fileType;
		cVers = vers;
		cCRC  = crc;
		cReadOnlyList = readOnlyList;
		cHideList     = hideList;
	}
	
	
	//
	// Comparison method:
	//
	public boolean equals(FileDescriptor_d refFD)
	{
		int i;
		
		// cFile, cGen, cProj, cDirs and cVers must be non-null on both sides. Directory components
		// are compared in order, so ["a","b"] and ["b","a"] differ.
		if (!cFile.equals(refFD.cFile))
			return false;
		if (!cGen.equals(refFD.cGen))
			return false;
		if (!cProj.equals(refFD.cProj))
			return false;
		
		if (cDirs.size() != refFD.cDirs.size())
			return false;
		for (i=0; i<cDirs.size(); i++)
			if (!((String)cDirs.elementAt(i)).equals((String)refFD.cDirs.elementAt(i)))
				return false;
		// An empty version acts as a wildcard: "1.2" against "" matches, while "1.2" against "1.3"
		// does not.
		if (cVers.length() > 0 && refFD.cVers.length() > 0)
		{
			if (!cVers.equals(refFD.cVers))
			{
				return false;
			}
		}
		return true;
	}
	
	//
	// Setters:
	//
	public void setFileName(String file)
	{
		cFile = file;
	}
	
	public void setDirElements(Vector dirs)
	{
		cDirs = (Vector)dirs.clone();
	}
	
	public void setGeneric(String gen)
	{
		cGen = gen;
	}

	public void setProjectname(String proj)
	{
		cProj = proj;
	}

	public void setVersion(String vers)
	{
		cVers = vers;
	}

	public void setSearchResult(String res)
	{
		cSearchResult = res;
	}
	
	public void setSoftDeleted()
	{
		cSoftDeleted = SOFT_DELETED;
	}
	
	public boolean isDeleted()
	{
		if (cSoftDeleted!=null && cSoftDeleted.length()>0)
			return true;
		else
			return false;
	}
	
	//
	// Get path and name:
	//
	public String getPathAndName()
	{
		StringBuffer pathAndName;
		
		pathAndName = new StringBuffer();
		// With no directories the result starts with the separator, for example /Main.java.
		pathAndName.append(getPath());
		pathAndName.append(File.separator);
		pathAndName.append(cFile);
		
		return pathAndName.toString();
	}
	
	public String getPath()
	{
		StringBuffer path;
		int i;
		
		path = new StringBuffer();
		// No leading separator is added: ["src","util"] gives src/util on a system whose separator
		// is /, and an empty list gives an empty string.
		for (i=0; i<cDirs.size(); i++)
			if (i == 0)
				path.append((String)cDirs.get(i));
			else
				path.append(File.separator + (String)cDirs.get(i));
		
		return path.toString();
	}
	
	//
	// Prints all fields to standard output:
	//
	public void dump()
	{
		int i;
		
		System.out.println("File = "+cFile);
		System.out.println("Project = "+cProj);
		System.out.println("Generic = "+cGen);
		for (i=0; i<cDirs.size(); i++)
		{
			System.out.println("Directory = "+(String)cDirs.get(i));
		}
		System.out.println("Version  = "+cVers);
		System.out.println("Soft-del = "+cSoftDeleted);
		System.out.println("CRC      = "+cCRC);
		System.out.println("file-type= "+cFileType);
		System.out.println("char-set = "+cCharSet);
		System.out.println("convertEOLs = "+cConvertEOLs);
	}
}
