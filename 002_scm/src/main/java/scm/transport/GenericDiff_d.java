/*
 * Pairs the two sides of a file comparison between generics with their change requests and an
 * access-control byte. The name and path accessors take side a when present and otherwise side b,
 * and return "UNKNOWN" when both are null.
 */
package scm.transport;

import java.io.File;
import java.io.Serializable;

//
// This class represents the difference between the same file in
// two generic branches.  If either file version is null, the file
// is treated as new.  The commonVersion field describes where common
// parentage between the generics stops.
//

public class GenericDiff_d implements Serializable
{
	public CRHeader_d    aCR;
	public FileDescriptor_d aFileVersion;
	public CRHeader_d    bCR;
	public FileDescriptor_d bFileVersion;
	public String        commonVersion;
	public Byte accessControl;
	
	public GenericDiff_d(CRHeader_d aCR, FileDescriptor_d aFV, CRHeader_d bCR, FileDescriptor_d bFV, String commonVersion)
	{
		this.aCR    = aCR;
		aFileVersion= aFV;
		this.bCR    = bCR;
	    bFileVersion= bFV;
		this.commonVersion   = commonVersion;
		// Every new diff starts as READ_WRITE; setAccessControl changes it later, and
		// getAccessControl unboxes this field.
		accessControl = new Byte(AccessControl_d.READ_WRITE);

	}
	
	public GenericDiff_d(GenericDiff_d other)
	{
		// A shallow copy: both diffs share the same descriptors and CR headers, so a change to a
		// descriptor through one is seen by the other.
		aCR = other.aCR;
		aFileVersion = other.aFileVersion;
		bCR = other.bCR;
		bFileVersion = other.bFileVersion;
		commonVersion = other.commonVersion;
		accessControl = other.accessControl;
	}
	
	public void setAccessControl(byte i)
	{
		accessControl = new Byte(i);
	}

	public String getFileName()
	{
		if (aFileVersion != null)
			return aFileVersion.cFile;
		else if (bFileVersion != null)
			return bFileVersion.cFile;
		else
	   		return "UNKNOWN";
	}
	
	public String getFilePath()
	{
		if (aFileVersion != null)
			return aFileVersion.getPath();
		else if (bFileVersion != null)
			return bFileVersion.getPath();
		else
	   		return "UNKNOWN";
	}
	
	public String getFilePathAndName()
	{
		// With a null and b holding directories ["x"] and file f, the result is x/f on a system
		// whose separator is /.
		if (aFileVersion != null)
			return aFileVersion.getPath()+File.separator+aFileVersion.cFile;
		else if (bFileVersion != null)
			return bFileVersion.getPath()+File.separator+bFileVersion.cFile;
		else
	   		return "UNKNOWN";
	}
	
	public byte getAccessControl()
	{
		return accessControl.byteValue();
	}
	
	public boolean isNewFile()
	{
		if (aFileVersion == null || bFileVersion == null)
			return true;
		else
			return false;
	}
}
