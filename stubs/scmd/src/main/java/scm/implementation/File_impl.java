package scm.implementation;

/*
 * Stands in for the SCM server's file handle: locks (hard and soft), check-in, versions,
 * move and soft delete of one file in one generic, for one user.
 */

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import scm.Scmd;
import scm.interfaces.File_int;
import scm.persistent.CurrentFile_p;
import scm.persistent.Directory_p;
import scm.persistent.Generic_p;
import scm.persistent.Softlock_p;
import scm.persistent.VersionedFile_p;
import scm.transport.FileHdr_d;
import scm.transport.FileHdr_dFactory;
import scm.transport.Reservation_d;

/**
 * A file of a generic as one user sees it. A concurrent check-out is a soft lock
 * (Softlock_p); for its check-in the soft lock becomes the hard lock for a while.
 */
public class File_impl extends UnicastRemoteObject implements File_int
{
	/** The soft locks turned into hard locks for a check-in, by file */
	private static Map<CurrentFile_p, Softlock_p> converted = new HashMap<CurrentFile_p, Softlock_p>();

	private ScmdData cData;
	private ScmdData.Project cProject;
	private CurrentFile_p cFile;
	private Generic_p cGeneric;
	private User_impl cUser;

	public File_impl(ScmdData data, ScmdData.Project project, CurrentFile_p file, Generic_p generic, User_impl user)
		throws RemoteException
	{
		super(0, null, Scmd.SOCKETS);
		cData = data;
		cProject = project;
		cFile = file;
		cGeneric = generic;
		cUser = user;
	}

	private boolean isMine()
	{
		return cFile.isOutForEdit() && cUser.getId().equals(cFile.getEditor());
	}

	private Softlock_p mySoftlock()
	{
		for (int i = 0; i < cFile.getSoftlocks().size(); i++)
		{
			Softlock_p lock = (Softlock_p)cFile.getSoftlocks().get(i);
			if (lock.getEditor().equals(cUser.getSoftLockName()))
				return lock;
		}
		return null;
	}

	/**
	 * @return 0 if the user does not have the file out for edit, 2 if the user has it out
	 *         for edit in this generic, 1 if in another generic it is common to
	 */
	public int getMyEditState() throws RemoteException
	{
		synchronized (cData)
		{
			if (!isMine())
				return 0;
			return (cFile.getEditGeneric() == cGeneric) ? 2 : 1;
		}
	}

	public String getEditor() throws RemoteException
	{
		return cFile.isOutForEdit() ? cFile.getEditor() : null;
	}

	public boolean isSoftLockedByUser() throws RemoteException
	{
		synchronized (cData)
		{
			return mySoftlock() != null;
		}
	}

	public int numberOfSoftLocks() throws RemoteException
	{
		return cFile.getSoftlocks().size();
	}

	/** Whether the file got a new version since the user's soft lock was taken */
	public boolean isMergeRequired() throws RemoteException
	{
		synchronized (cData)
		{
			Softlock_p lock = converted.get(cFile);
			if (lock == null || !isMine())
				lock = mySoftlock();
			return lock != null && !cFile.getVersion().equals(lock.getCheckoutMajor() + "." + lock.getCheckoutMinor());
		}
	}

	public boolean isSoftDeleted() throws RemoteException
	{
		return cFile.isDeleted();
	}

	public int getFileType() throws RemoteException
	{
		return cFile.getFileType();
	}

	/** The names of the generics the file is common to */
	public Vector getGenerics() throws RemoteException
	{
		Vector names = new Vector();
		for (int i = 0; i < cFile.getGenerics().size(); i++)
			names.add(((Generic_p)cFile.getGenerics().get(i)).getName());
		return names;
	}

	public FileHdr_d getFileHdr() throws RemoteException
	{
		synchronized (cData)
		{
			return FileHdr_dFactory.createFileHdr_d(cFile);
		}
	}

	/** The version numbers the file had in the generic, oldest first */
	public Vector getVersions(String genericName) throws RemoteException
	{
		Vector versions = new Vector();
		for (int i = 0; i < cFile.getVersions().size(); i++)
		{
			VersionedFile_p v = (VersionedFile_p)cFile.getVersions().get(i);
			for (int j = 0; j < v.getGenerics().size(); j++)
			{
				if (((Generic_p)v.getGenerics().get(j)).getName().equals(genericName))
					versions.add(v.getVersion());
			}
		}
		return versions;
	}

	public void unlockEditFlag() throws RemoteException
	{
		synchronized (cData)
		{
			if (!isMine())
				throw new RemoteException("File " + cFile.getName() + " is not checked out by " + cUser.getId());
			cFile.checkOut(null, null, null, null, null, false);
			ScmdData.changed(cProject);
		}
	}

	public void undoSoftLock() throws RemoteException
	{
		synchronized (cData)
		{
			Softlock_p lock = mySoftlock();
			if (lock == null)
				throw new RemoteException("File " + cFile.getName() + " has no concurrent check-out by " + cUser.getId());
			cFile.getSoftlocks().remove(lock);
			ScmdData.changed(cProject);
		}
	}

	/** Turns the user's check-out into a concurrent one, so others may check the file out too */
	public void convertHardLockToSoftLock() throws RemoteException
	{
		synchronized (cData)
		{
			if (!isMine())
				throw new RemoteException("File " + cFile.getName() + " is not checked out by " + cUser.getId());
			new Softlock_p(cFile, cUser.getSoftLockName(), cFile.getEditTime(), cFile.getEditPlace(),
						   cFile.getEditGeneric(), cFile.getEditCR());
			cFile.checkOut(null, null, null, null, null, false);
			ScmdData.changed(cProject);
		}
	}

	/** Makes the user's soft lock the hard lock, for a check-in; refused while another user holds it */
	public void convertSoftLockToHardLock() throws RemoteException
	{
		synchronized (cData)
		{
			Softlock_p lock = mySoftlock();
			if (lock == null)
				throw new RemoteException("File " + cFile.getName() + " has no concurrent check-out by " + cUser.getId());
			if (cFile.isOutForEdit())
				throw new RemoteException("File " + cFile.getName() + " is being checked in by " + cFile.getEditor());
			cFile.getSoftlocks().remove(lock);
			converted.put(cFile, lock);
			cFile.checkOut(cUser.getId(), lock.getEditTime(), lock.getEditPlace(), lock.getGeneric(),
						   lock.getChangeRequest(), cFile.getNumberOfGenerics() > 1);
		}
	}

	/** Gives the user back the soft lock a check-in took */
	public void revertToPreviousSoftLock() throws RemoteException
	{
		synchronized (cData)
		{
			Softlock_p lock = converted.remove(cFile);
			if (lock == null || !isMine())
				throw new RemoteException("File " + cFile.getName() + " has no concurrent check-out to go back to");
			cFile.checkOut(null, null, null, null, null, false);
			cFile.getSoftlocks().add(lock);
		}
	}

	/**
	 * Makes the uploaded content the next version of the file under the CR of the check-out;
	 * only the user who has the file checked out may.
	 */
	public void checkIn(Reservation_d reservation, boolean flag1, boolean flag2) throws RemoteException
	{
		synchronized (cData)
		{
			if (!isMine())
				throw new RemoteException("File " + cFile.getName() + " is not checked out by " + cUser.getId()
										  + " and cannot be checked in");
			try
			{
				cData.newVersion(cFile, cData.takeUpload(reservation, cFile.getFileType()), cUser.getId(), cFile.getEditCR());
			}
			catch (RemoteException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new RemoteException("Failed to check in " + cFile.getName(), e);
			}
			converted.remove(cFile);
			ScmdData.changed(cProject);
		}
	}

	/**
	 * Moves and renames the file in every generic it is common to.
	 */
	public void moveAndRename(Vector newDirElements, String crId, boolean flag, String newFileName) throws RemoteException
	{
		synchronized (cData)
		{
			ScmdData.getCR(cProject, crId);
			if (cFile.isOutForEdit() || cFile.getSoftlocks().size() > 0)
				throw new RemoteException("File " + cFile.getName() + " is checked out and cannot be moved");
			Vector generics = cFile.getGenerics();
			for (int i = 0; i < generics.size(); i++)
			{
				if (ScmdData.findFile((Generic_p)generics.get(i), newDirElements, newFileName) != null)
					throw new RemoteException("File " + newFileName + " already exists in " + newDirElements);
			}
			Vector oldDirs = scm.utilities.SCMFileMgmt.getDirectoryElements(cFile.getDirectory().getFullPath());
			Directory_p first = null;
			for (int i = 0; i < generics.size(); i++)
			{
				Generic_p generic = (Generic_p)generics.get(i);
				generic.getOrCreateDirFromPath(oldDirs, false).removeFile(cFile);
				Directory_p dir = generic.getOrCreateDirFromPath(newDirElements, true);
				dir.addFile(cFile);
				if (first == null)
					first = dir;
			}
			cFile.moveTo(first, newFileName);
			ScmdData.changed(cProject);
		}
	}

	/**
	 * Soft-deletes the file; if only in this generic, a file common to others is split off first.
	 */
	public void softDelete(String genericName, String crId, boolean inCommonGenerics) throws RemoteException
	{
		synchronized (cData)
		{
			ScmdData.getCR(cProject, crId);
			if (cFile.isOutForEdit() || cFile.getSoftlocks().size() > 0)
				throw new RemoteException("File " + cFile.getName() + " is checked out and cannot be deleted");
			CurrentFile_p file = cFile;
			if (!inCommonGenerics && file.getNumberOfGenerics() > 1)
			{
				Vector dirs = scm.utilities.SCMFileMgmt.getDirectoryElements(file.getDirectory().getFullPath());
				file = cData.uncommon(file, cGeneric, dirs);
			}
			file.setDeleted(true);
			ScmdData.changed(cProject);
		}
	}
}
