/*
 * Copies the state of a persistent File_p into a new TreeFileHdr_d. The local-state flags such as
 * cOutOfSync and cMissing are left false.
 */
package scm.transport;

import scm.persistent.CurrentFile_p;
import scm.persistent.File_p;

public class TreeFileHdr_dFactory 
{
	
	public static TreeFileHdr_d createTreeFileHdr_d(File_p pFile_p)
	{
		TreeFileHdr_d temp= new TreeFileHdr_d();

		temp.cName = pFile_p.getName();
		temp.cVersion = pFile_p.getVersion();
		temp.cNumberOfGenerics = pFile_p.getNumberOfGenerics();

		// file type 1 marks a binary file
		if( pFile_p.getFileType() == FileDescriptor_d.FILE_TYPE_BINARY )
			temp.cBinary = true;
		else 
			temp.cBinary = false;

		// The argument must be a CurrentFile_p at runtime; any other File_p throws
		// ClassCastException after the name, version, count and type have been read.
		CurrentFile_p tempCurrent = (CurrentFile_p)pFile_p;
		temp.cCRC = tempCurrent.getCRC();

		temp.cReadOnlyList = tempCurrent.getReadOnlyList();
		temp.cHideList     = tempCurrent.getHideList();

		temp.cCreateTime   = tempCurrent.getCreateTime();
		temp.cOutForEdit   = tempCurrent.isOutForEdit();
		temp.cEditor       = tempCurrent.getEditor();
		temp.cSoftLockUsers = tempCurrent.getSoftLockUsers();


        
		return temp;
	}
}
