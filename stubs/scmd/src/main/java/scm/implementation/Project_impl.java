package scm.implementation;

/*
 * Stands in for the SCM server's project handle: trees, files, check-out, add source,
 * recommon and delete of a project, for the user who asked for it.
 */

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import scm.Scmd;
import scm.exceptions.DoesNotExistException;
import scm.interfaces.File_int;
import scm.interfaces.Generic_int;
import scm.interfaces.PUser_int;
import scm.interfaces.Project_int;
import scm.persistent.ChangeRequest_p;
import scm.persistent.CurrentFile_p;
import scm.persistent.Directory_p;
import scm.persistent.Generic_p;
import scm.persistent.Softlock_p;
import scm.transport.CurrentFile_d;
import scm.transport.DirectoryTree_d;
import scm.transport.DirectoryTree_dFactory;
import scm.transport.FileDescriptor_d;
import scm.transport.FileHdr_dFactory;
import scm.transport.Reservation_d;
import scm.transport.SourceTree_d;
import scm.transport.SourceTree_dFactory;

/**
 * A project as one user sees it; also the user's record in the project (PUser_int).
 */
public class Project_impl extends UnicastRemoteObject implements Project_int, PUser_int
{
	private ScmdData cData;
	private ScmdData.Project cProject;
	private User_impl cUser;

	public Project_impl(ScmdData data, ScmdData.Project project, User_impl user) throws RemoteException
	{
		super(0, null, Scmd.SOCKETS);
		cData = data;
		cProject = project;
		cUser = user;
	}

	public String getName() throws RemoteException
	{
		return cProject.cProject.getName();
	}

	public Vector<String> getGenerics() throws RemoteException
	{
		Vector generics = new Vector();
		cProject.cProject.getGenerics(generics);
		Vector<String> names = new Vector<String>();
		for (int i = 0; i < generics.size(); i++)
			names.add(((Generic_p)generics.get(i)).getName());
		return names;
	}

	public Generic_int getGeneric(String genericName) throws RemoteException
	{
		Generic_p generic = ScmdData.getGeneric(cProject, genericName);
		return (generic == null) ? null : new Generic_impl(cData, cProject, generic);
	}

	public Vector getPUsers() throws RemoteException
	{
		return new Vector(cProject.cMemberPerms.keySet());
	}

	public Vector<String> getCategories(String userId) throws RemoteException
	{
		Vector<String> categories = cProject.cCategories.get(userId);
		return (categories == null) ? new Vector<String>() : new Vector<String>(categories);
	}

	public PUser_int getPUser() throws RemoteException
	{
		return this;
	}

	/** The stand-in keeps no local root directories for its users */
	public Vector getCurntDir() throws RemoteException
	{
		return new Vector();
	}

	public String getPUserPerms() throws RemoteException
	{
		return cProject.cMemberPerms.get(cUser.getId());
	}

	public String getLifeCycle() throws RemoteException
	{
		return cProject.cLifeCycle;
	}

	public Vector getLifeCyclePhases() throws RemoteException
	{
		return User_impl.phaseNames(cProject.cModel);
	}

	public int getCRNumberFromString(String crId) throws RemoteException
	{
		return cProject.cCRNumbers.parseCRNum(crId);
	}

	// ----- trees -------------------------------------------------------------------------

	private Generic_p generic(String name) throws RemoteException
	{
		Generic_p generic = ScmdData.getGeneric(cProject, name);
		if (generic == null)
			throw new RemoteException("Generic " + name + " does not exist in project " + getName());
		return generic;
	}

	public SourceTree_d getSourceTree(String genericName) throws RemoteException
	{
		if (ScmdData.getGeneric(cProject, genericName) == null)
			return null;
		synchronized (cData)
		{
			try
			{
				return SourceTree_dFactory.createSourceTree_d(cProject.cProject, genericName);
			}
			catch (Exception e)
			{
				throw new RemoteException("Failed to build the source tree of " + genericName, e);
			}
		}
	}

	public DirectoryTree_d fillDirectoryNode(String genericName, String dirFullPath) throws RemoteException
	{
		synchronized (cData)
		{
			try
			{
				return DirectoryTree_dFactory.fillDirectoryNode(generic(genericName), dirFullPath);
			}
			catch (RemoteException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new RemoteException(e.getMessage(), e);
			}
		}
	}

	/** The directory (or, for no elements, the top level directories) with its sub directories */
	public Vector getDirectoryTree(String genericName, Vector dirElements, boolean recursive) throws RemoteException
	{
		synchronized (cData)
		{
			Generic_p generic = generic(genericName);
			Vector dirs = new Vector();
			if (dirElements.isEmpty())
				generic.getDirectories(dirs);
			else if (generic.getOrCreateDirFromPath(dirElements, false) != null)
				dirs.add(generic.getOrCreateDirFromPath(dirElements, false));
			Vector trees = new Vector();
			for (int i = 0; i < dirs.size(); i++)
				trees.add(DirectoryTree_dFactory.createDirectoryTree_d((Directory_p)dirs.get(i), recursive, false));
			return trees;
		}
	}

	/** The files of the directory that are not soft-deleted */
	public Vector getFilesForDirectory(Vector dirElements, String genericName, boolean recursive) throws RemoteException
	{
		synchronized (cData)
		{
			Directory_p dir = generic(genericName).getOrCreateDirFromPath(dirElements, false);
			Vector files = new Vector();
			Vector fds = new Vector();
			if (dir != null)
				dir.getFiles(files);
			for (int i = 0; i < files.size(); i++)
			{
				CurrentFile_p file = (CurrentFile_p)files.get(i);
				if (!file.isDeleted())
					fds.add(new FileDescriptor_d(file.getName(), dirElements, genericName, getName(), file.getFileType(),
												 file.getVersion(), file.getCRC(), null, null));
			}
			return fds;
		}
	}

	/** The headers of the files the user has out for edit, hard or soft locked */
	public Vector getEditData() throws RemoteException
	{
		synchronized (cData)
		{
			Vector files = ScmdData.allFiles(cProject, null);
			Vector headers = new Vector();
			for (int i = 0; i < files.size(); i++)
			{
				CurrentFile_p file = (CurrentFile_p)files.get(i);
				if (file.isOutForEdit() && cUser.getId().equals(file.getEditor()))
					headers.add(FileHdr_dFactory.createFileHdr_d(file));
				for (int j = 0; j < file.getSoftlocks().size(); j++)
				{
					Softlock_p lock = (Softlock_p)file.getSoftlocks().get(j);
					if (lock.getEditor().equals(cUser.getSoftLockName()))
						headers.add(FileHdr_dFactory.createFileHdr_d(lock));
				}
			}
			return headers;
		}
	}

	// ----- files ---------------------------------------------------------------------------

	/** The file the descriptor names, or a RemoteException saying it is not there */
	private CurrentFile_p file(Generic_p generic, FileDescriptor_d fd) throws RemoteException
	{
		CurrentFile_p file = ScmdData.findFile(generic, fd.cDirs, fd.cFile);
		if (file == null)
			throw new RemoteException("Error locating file " + fd.getPathAndName() + " in generic " + generic.getName());
		return file;
	}

	public File_int getFile(FileDescriptor_d fd) throws DoesNotExistException, RemoteException
	{
		Generic_p generic = generic(fd.cGen);
		CurrentFile_p file = ScmdData.findFile(generic, fd.cDirs, fd.cFile);
		if (file == null)
			throw new DoesNotExistException("Error locating file " + fd.getPathAndName() + " in generic " + fd.cGen);
		return new File_impl(cData, cProject, file, generic, cUser);
	}

	/** What a client gets for a file: its header data and a reservation to fetch the bytes */
	private CurrentFile_d answer(FileDescriptor_d fd, CurrentFile_p file, String version, byte[] data)
	{
		FileDescriptor_d out = new FileDescriptor_d(file.getName(), fd.cDirs, fd.cGen, cProject.cProject.getName(), version, file.getFileType());
		out.cCharSet = cData.getCharSet();
		out.cCRC = file.getCRC();
		if (file.isDeleted())
			out.setSoftDeleted();
		CurrentFile_d current = new CurrentFile_d(null, out, version);
		current.cReservation = cData.offerDownload(data, file.getFileType());
		return current;
	}

	public CurrentFile_d getSource(FileDescriptor_d fd, String dirPath) throws RemoteException
	{
		return getSource(fd, false, null, null, false, false);
	}

	public CurrentFile_d getSource(FileDescriptor_d fd, boolean forEdit, String editPlace, String crId) throws RemoteException
	{
		return getSource(fd, forEdit, editPlace, crId, false, false);
	}

	/**
	 * The latest version; for edit the file is locked for the user under the CR, and with
	 * uncommon a file common to other generics is first split off for this generic.
	 */
	public CurrentFile_d getSource(FileDescriptor_d fd, boolean forEdit, String editPlace, String crId,
								   boolean forRecommon, boolean uncommon) throws RemoteException
	{
		synchronized (cData)
		{
			Generic_p generic = generic(fd.cGen);
			CurrentFile_p file = file(generic, fd);
			if (forEdit)
			{
				if (file.isDeleted())
					throw new RemoteException("File " + fd.getPathAndName() + " is soft-deleted");
				if (file.isOutForEdit())
					throw new RemoteException("File " + fd.getPathAndName() + " is already checked out by " + file.getEditor());
				ChangeRequest_p cr = ScmdData.getCR(cProject, crId);
				if (uncommon && file.getNumberOfGenerics() > 1)
					file = cData.uncommon(file, generic, fd.cDirs);
				file.checkOut(cUser.getId(), ScmdData.now(), editPlace, generic, cr, file.getNumberOfGenerics() > 1);
				ScmdData.changed(cProject);
			}
			return answer(fd, file, file.getVersion(), cData.getContent(file));
		}
	}

	public CurrentFile_d getVersionSource(FileDescriptor_d fd, String version) throws RemoteException
	{
		synchronized (cData)
		{
			CurrentFile_p file = file(generic(fd.cGen), fd);
			try
			{
				return answer(fd, file, version, cData.getVersionContent(file, version));
			}
			catch (RemoteException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new RemoteException("Failed to rebuild version " + version + " of " + fd.getPathAndName(), e);
			}
		}
	}

	/**
	 * Adds a file with the uploaded content as its first version, common to the generic
	 * and the given other generics.
	 */
	public boolean addSource(String genericName, Vector dirElements, String fileName, Reservation_d reservation,
							 int contentsType, String charSet, String crId, Vector commonGenerics) throws RemoteException
	{
		if (dirElements.isEmpty())
			throw new RemoteException("File " + fileName + " must be added to a directory of the generic");
		synchronized (cData)
		{
			Vector generics = new Vector();
			generics.add(generic(genericName));
			for (int i = 0; commonGenerics != null && i < commonGenerics.size(); i++)
			{
				Generic_p other = generic((String)commonGenerics.get(i));
				if (!generics.contains(other))
					generics.add(other);
			}
			for (int i = 0; i < generics.size(); i++)
			{
				CurrentFile_p existing = ScmdData.findFile((Generic_p)generics.get(i), dirElements, fileName);
				if (existing != null)
					throw new RemoteException("File " + fileName + " already exists in generic "
											  + ((Generic_p)generics.get(i)).getName() + (existing.isDeleted() ? " (soft-deleted)" : ""));
			}
			ChangeRequest_p cr = ScmdData.getCR(cProject, crId);
			try
			{
				byte[] data = cData.takeUpload(reservation, contentsType);
				Generic_p generic = (Generic_p)generics.get(0);
				CurrentFile_p file = new CurrentFile_p(generic.getOrCreateDirFromPath(dirElements, true), fileName, contentsType, generic);
				for (int i = 1; i < generics.size(); i++)
				{
					file.getGenerics().add(generics.get(i));
					((Generic_p)generics.get(i)).getOrCreateDirFromPath(dirElements, true).addFile(file);
				}
				cData.newVersion(file, data, cUser.getId(), cr);
			}
			catch (RemoteException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new RemoteException("Failed to add " + fileName, e);
			}
			ScmdData.changed(cProject);
			return true;
		}
	}

	/**
	 * Checks the uploaded content in as the next version of the file and makes it common
	 * again to the generics of the file in the other generic, which it replaces there.
	 * Both must be checked out by the user.
	 */
	public void recommon(FileDescriptor_d fd, String recommonGeneric, Reservation_d reservation,
						 Reservation_d recommonReservation) throws RemoteException
	{
		synchronized (cData)
		{
			CurrentFile_p file = file(generic(fd.cGen), fd);
			CurrentFile_p other = file(generic(recommonGeneric), fd);
			if (file == other)
				throw new RemoteException("File " + fd.getPathAndName() + " is already common to " + recommonGeneric);
			if (!cUser.getId().equals(file.getEditor()) || !cUser.getId().equals(other.getEditor()))
				throw new RemoteException("File " + fd.getPathAndName() + " must be checked out by you in both generics");
			try
			{
				byte[] data = cData.takeUpload(reservation, file.getFileType());
				cData.takeUpload(recommonReservation, file.getFileType());
				cData.newVersion(file, data, cUser.getId(), file.getEditCR());
			}
			catch (RemoteException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new RemoteException("Failed to recommon " + fd.getPathAndName(), e);
			}
			Vector generics = new Vector(other.getGenerics());
			for (int i = 0; i < generics.size(); i++)
			{
				Directory_p dir = ((Generic_p)generics.get(i)).getOrCreateDirFromPath(fd.cDirs, false);
				dir.removeFile(other);
				dir.addFile(file);
				if (!file.getGenerics().contains(generics.get(i)))
					file.getGenerics().add(generics.get(i));
			}
			ScmdData.changed(cProject);
		}
	}

	/** Soft-deletes every file under the directory; none may be out for edit */
	public void deleteDirectory(Vector dirElements, String genericName, String crId, int level) throws RemoteException
	{
		synchronized (cData)
		{
			ScmdData.getCR(cProject, crId);
			Directory_p dir = generic(genericName).getOrCreateDirFromPath(dirElements, false);
			if (dir == null)
				throw new RemoteException("Directory " + dirElements + " does not exist in generic " + genericName);
			Vector dirs = new Vector();
			dirs.add(dir);
			Vector files = new Vector();
			ScmdData.collectFiles(dirs, files);
			for (int i = 0; i < files.size(); i++)
			{
				CurrentFile_p file = (CurrentFile_p)files.get(i);
				if (file.isOutForEdit() || file.getSoftlocks().size() > 0)
					throw new RemoteException("File " + file.getName() + " is checked out and cannot be deleted");
			}
			for (int i = 0; i < files.size(); i++)
				((CurrentFile_p)files.get(i)).setDeleted(true);
			ScmdData.changed(cProject);
		}
	}
}
