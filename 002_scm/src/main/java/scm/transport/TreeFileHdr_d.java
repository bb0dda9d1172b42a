/*
 * Serializable per-file header for source trees: name, version, creation time, CRC, local-state
 * flags, edit and soft-lock state, and read-only and hide lists.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

public class TreeFileHdr_d implements Serializable 
{
	public String  cName;
	public String  cVersion;
	public String  cCreateTime;
	public long		cCRC = 0;
	
	public boolean cBinary= false;
	public boolean cOutOfSync = false;
	public boolean cLocalWritable = false;
	public boolean cLocalNewer = false;
	public boolean cMissing = false;
	/**
	 * Fields without an initializer default to false, 0 or null.
	 */
	public boolean cOutForEdit;
	public String  cEditor;
	public Vector  cReadOnlyList;
	public Vector  cHideList;
	public Vector  cSoftLockUsers;


	public int     cNumberOfGenerics;
	
}
