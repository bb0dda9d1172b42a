package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import scm.exceptions.DoesNotExistException;
import scm.transport.CurrentFile_d;
import scm.transport.DirectoryTree_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Reservation_d;
import scm.transport.SourceTree_d;

/**
 * Remote handle of one project, returned by User_int.getProject. It gives
 * access to the project's generics, users, life cycle, source trees and
 * files. File contents travel either inline in a CurrentFile_d or over the
 * file transfer socket, named by a Reservation_d.
 */
public interface Project_int extends Remote
{
	/**
	 * @return String the project's name
	 */
	public String getName()
	throws RemoteException;

	/**
	 * @return Vector of the names (String) of the generics the user may view,
	 * or null if the user may view every generic
	 */
	public Vector<String> getGenerics()
	throws RemoteException;

	/**
	 * @param genericName String containing the generic's name
	 * @return Generic_int the generic, or null if there is none of that name
	 */
	public Generic_int getGeneric(String genericName)
	throws RemoteException;

	/**
	 * @return Vector of the ids (String) of the project's users
	 */
	public Vector getPUsers()
	throws RemoteException;

	/**
	 * @param userId String containing a user's id
	 * @return Vector of the categories (String) the user belongs to in this
	 * project; the client may change the returned Vector
	 */
	public Vector<String> getCategories(String userId)
	throws RemoteException;

	/**
	 * @return PUser_int the calling user's record in this project, or null
	 */
	public PUser_int getPUser()
	throws RemoteException;

	/**
	 * @return String the calling user's permission bits in this project, in
	 * the format of User_int.getPermissions
	 */
	public String getPUserPerms()
	throws RemoteException;

	/**
	 * @return String the name of the project's life cycle, or null if it has
	 * none
	 */
	public String getLifeCycle()
	throws RemoteException;

	/**
	 * @return Vector of the names (String) of the phases of the project's life
	 * cycle
	 */
	public Vector getLifeCyclePhases()
	throws RemoteException;

	/**
	 * @param crId String containing a change request id
	 * @return int the number of that change request
	 */
	public int getCRNumberFromString(String crId)
	throws RemoteException;

	/**
	 * @param genericName String containing the generic's name
	 * @return SourceTree_d holding one GenericTree_d, the directory tree of the
	 * generic (sub directories may be left unfilled), or null
	 */
	public SourceTree_d getSourceTree(String genericName)
	throws RemoteException;

	/**
	 * @param genericName String containing the generic's name
	 * @param dirFullPath String containing the directory's full path
	 * @return DirectoryTree_d the directory with its files and sub directories
	 * filled in
	 */
	public DirectoryTree_d fillDirectoryNode(String genericName, String dirFullPath)
	throws RemoteException;

	/**
	 * @param genericName String containing the generic's name
	 * @param dirElements Vector of the directory's path elements (String);
	 * empty for the generic's root
	 * @param recursive boolean true to include every level below
	 * @return Vector of DirectoryTree_d, the directories below the directory
	 */
	public Vector getDirectoryTree(String genericName, Vector dirElements, boolean recursive)
	throws RemoteException;

	/**
	 * @param dirElements Vector of the directory's path elements (String)
	 * @param genericName String containing the generic's name
	 * @param recursive boolean true to include the files of sub directories
	 * (the client passes false)
	 * @return Vector of FileDescriptor_d, the files of the directory
	 */
	public Vector getFilesForDirectory(Vector dirElements, String genericName, boolean recursive)
	throws RemoteException;

	/**
	 * @return Vector of FileHdr_d, the files the calling user has out for
	 * edit, or null
	 */
	public Vector getEditData()
	throws RemoteException;

	/**
	 * @param fd FileDescriptor_d naming the file, its directory and generic
	 * @return File_int the file, or null if there is none
	 * @throws DoesNotExistException if the file does not exist
	 */
	public File_int getFile(FileDescriptor_d fd)
	throws DoesNotExistException, RemoteException;

	/**
	 * Reads the latest version of a file.
	 * @param fd FileDescriptor_d naming the file
	 * @param dirPath String containing the file's directory path, or null
	 * @return CurrentFile_d holding the contents, or a Reservation_d to
	 * fetch them over the file transfer socket
	 */
	public CurrentFile_d getSource(FileDescriptor_d fd, String dirPath)
	throws RemoteException;

	/**
	 * Reads the latest version of a file, optionally checking it out.
	 * @param fd FileDescriptor_d naming the file
	 * @param forEdit boolean true to check the file out (hard lock)
	 * @param editPlace String containing where the client keeps its copy
	 * @param crId String containing the change request id of the edit
	 * @return CurrentFile_d holding the contents, or a Reservation_d to
	 * fetch them over the file transfer socket
	 */
	public CurrentFile_d getSource(FileDescriptor_d fd, boolean forEdit, String editPlace, String crId)
	throws RemoteException;

	/**
	 * Reads the latest version of a file, optionally checking it out.
	 * @param fd FileDescriptor_d naming the file
	 * @param forEdit boolean true to check the file out (hard lock)
	 * @param editPlace String containing where the client keeps its copy
	 * @param crId String containing the change request id of the edit
	 * @param forRecommon boolean true if checked out to be recommoned
	 * @param uncommon boolean true if checked out to be uncommoned from the
	 * other generics
	 * @return CurrentFile_d holding the contents, or a Reservation_d to
	 * fetch them over the file transfer socket
	 */
	public CurrentFile_d getSource(FileDescriptor_d fd, boolean forEdit, String editPlace, String crId,
			boolean forRecommon, boolean uncommon)
	throws RemoteException;

	/**
	 * Reads one version of a file.
	 * @param fd FileDescriptor_d naming the file
	 * @param version String naming the version
	 * @return CurrentFile_d holding the contents, or a Reservation_d to
	 * fetch them over the file transfer socket
	 */
	public CurrentFile_d getVersionSource(FileDescriptor_d fd, String version)
	throws RemoteException;

	/**
	 * Adds a new file to the repository.
	 * @param genericName String containing the generic's name
	 * @param dirElements Vector of the directory's path elements (String)
	 * @param fileName String containing the file's name
	 * @param reservation Reservation_d of the contents already sent over the
	 * file transfer socket
	 * @param contentsType int 1 for binary, 0 for text
	 * @param charSet String naming the text encoding, or null
	 * @param crId String containing the change request id of the addition
	 * @param commonGenerics Vector of the names (String) of the generics the
	 * file is common to
	 * @return boolean true if the file was added
	 */
	public boolean addSource(String genericName, Vector dirElements, String fileName, Reservation_d reservation,
			int contentsType, String charSet, String crId, Vector commonGenerics)
	throws RemoteException;

	/**
	 * Checks in the same contents for a file the user has checked out in two
	 * generics, making the file common to both again.
	 * @param fd FileDescriptor_d naming the file in its first generic
	 * @param recommonGeneric String naming the second generic
	 * @param reservation Reservation_d of the contents for the file's generic
	 * @param recommonReservation Reservation_d of the contents for the
	 * recommon generic
	 */
	public void recommon(FileDescriptor_d fd, String recommonGeneric, Reservation_d reservation,
			Reservation_d recommonReservation)
	throws RemoteException;

	/**
	 * Soft deletes a directory and everything below it.
	 * @param dirElements Vector of the directory's path elements (String)
	 * @param genericName String containing the generic's name
	 * @param crId String containing the change request id of the deletion
	 * @param level int delete level (the client passes 17)
	 */
	public void deleteDirectory(Vector dirElements, String genericName, String crId, int level)
	throws RemoteException;
}
