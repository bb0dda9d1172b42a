package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import scm.transport.FileHdr_d;
import scm.transport.Reservation_d;

/**
 * Remote handle of one repository file in one generic, returned by
 * Project_int.getFile. Locks, check-in, move and delete of the file go
 * through it.
 */
public interface File_int extends Remote
{
	/**
	 * @return int the calling user's edit state of the file: 0 when not out
	 * for edit; the client refuses to unlock or check in a file in state 1
	 * (checked out to the desktop) and needs state 2 to recommon it
	 */
	public int getMyEditState()
	throws RemoteException;

	/**
	 * @return String the id of the user holding the hard lock, or null if
	 * the file is not out for edit
	 */
	public String getEditor()
	throws RemoteException;

	/**
	 * @return boolean true if the calling user holds a soft lock (concurrent
	 * check-out) on the file
	 */
	public boolean isSoftLockedByUser()
	throws RemoteException;

	/**
	 * @return int the number of soft locks held on the file
	 */
	public int numberOfSoftLocks()
	throws RemoteException;

	/**
	 * @return boolean true if the file changed since the calling user's soft
	 * lock was taken, so the user's copy must be merged before check-in
	 */
	public boolean isMergeRequired()
	throws RemoteException;

	/**
	 * @return boolean true if the file is soft deleted
	 */
	public boolean isSoftDeleted()
	throws RemoteException;

	/**
	 * @return int 1 for a binary file, 0 for a text file
	 */
	public int getFileType()
	throws RemoteException;

	/**
	 * @return Vector of the names (String) of the generics the file is
	 * common to
	 */
	public Vector getGenerics()
	throws RemoteException;

	/**
	 * @return FileHdr_d the header of the file's latest version
	 */
	public FileHdr_d getFileHdr()
	throws RemoteException;

	/**
	 * @param genericName String containing the generic's name
	 * @return Vector of the names (String) of the file's versions
	 */
	public Vector getVersions(String genericName)
	throws RemoteException;

	/**
	 * Releases the hard lock (check-out) of the file.
	 */
	public void unlockEditFlag()
	throws RemoteException;

	/**
	 * Releases the calling user's soft lock of the file.
	 */
	public void undoSoftLock()
	throws RemoteException;

	/**
	 * Turns the calling user's hard lock into a soft lock (concurrent
	 * check-out).
	 */
	public void convertHardLockToSoftLock()
	throws RemoteException;

	/**
	 * Turns the calling user's soft lock into a hard lock, before check-in.
	 */
	public void convertSoftLockToHardLock()
	throws RemoteException;

	/**
	 * Undoes convertSoftLockToHardLock, when a merge is required.
	 */
	public void revertToPreviousSoftLock()
	throws RemoteException;

	/**
	 * Checks in a new version of the file and releases its lock.
	 * @param reservation Reservation_d of the contents already sent over the
	 * file transfer socket, or null
	 * @param flag1 boolean option, meaning unknown (the client passes false)
	 * @param flag2 boolean option, meaning unknown (the client passes false)
	 */
	public void checkIn(Reservation_d reservation, boolean flag1, boolean flag2)
	throws RemoteException;

	/**
	 * Moves and/or renames the file.
	 * @param newDirElements Vector of the new directory's path elements
	 * (String)
	 * @param crId String containing the change request id of the move
	 * @param flag boolean option, meaning unknown (the client passes false)
	 * @param newFileName String containing the file's new name
	 */
	public void moveAndRename(Vector newDirElements, String crId, boolean flag, String newFileName)
	throws RemoteException;

	/**
	 * Soft deletes the file.
	 * @param genericName String containing the generic's name
	 * @param crId String containing the change request id of the deletion
	 * @param inCommonGenerics boolean true to delete it in every generic it
	 * is common to
	 */
	public void softDelete(String genericName, String crId, boolean inCommonGenerics)
	throws RemoteException;
}
