package com.solrotor.eclipse.core.teamclient;

import com.solrotor.eclipse.core.SolroTor_CorePlugin;
import com.solrotor.eclipse.core.SolroTor_ServerManager;
import com.solrotor.eclipse.core.containers.SolroTor_Server;
import com.solrotor.eclipse.ui.SolroTor_Constants;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.team.core.Team;
import org.eclipse.team.core.TeamException;

import scm.eclipse.wrappers.SolroTor_FileWrapper;
import scm.exceptions.DoesNotExistException;
import scm.transport.FileHdr_d;
import scm.utilities.SCMFileMgmt;

/**
 * Utility class to wrap all file related calls
 */
public class SolroTor_FileRelated
{

	/**
	 * Unlocks the given file on the server
	 * @param server the server to connect to and use
	 * @param resource a file on the filesystem
	 * @param monitor the progress monitor that should track this operation
     *
     * @throws TeamException if an error occurs
	 */
	public static void unlockFile(String server, IFile resource, IProgressMonitor monitor) throws TeamException{
		try {
			if(!SolroTor_CorePlugin.getServerManager().checkName(server)){
				throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,"Error Unlocking File: Server does not exist",null));
			}
		    SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server);

			// The location minus its last segment is the folder holding the file, and that folder
			// is what getRepositoryPath maps. For example, /ws/proj/src/A.java gives /ws/proj/src.
			// The file name travels separately. Every file method in this class derives its
			// repository path this way.
			IPath temp = resource.getLocation();
			temp = temp.removeLastSegments(1);

			String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(),resource.getProject());

			SolroTor_FileWrapper.unlockFile(svr.getServerVector(),relpath,resource.getName());
		}catch (CoreException ce){
		    // TeamException extends CoreException, so the "server does not exist" exception thrown
		    // inside the try lands here too. It is rethrown with its own status rather than
		    // rewrapped under code -6. The same holds in every method of this class.
		    throw new TeamException(ce.getStatus());
		}
		catch (Exception e)
		{
		    // Any other failure is wrapped with code -6 under the ui plugin id, and its message
		    // and cause are kept.
		    throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
		}
	}


	/**
	 * Unlocks a "temporary file" retrieved earlier.
	 * @param values a server vector
	 * @param path representing the path of the temporary file.
	 * @param filename name of the temporary file.
	 * @param monitor a monitor to monitor progress
     *
     * @throws TeamException if an error occurs
	 */
	public static void unlockTempFile(Vector values, String path, String filename, IProgressMonitor monitor)throws TeamException
	{
		try
		{
			// This uses the server vector and the path and filename given to
			// checkoutToTempFile(Vector, ...), so the lock taken there is released.
			SolroTor_FileWrapper.unlockFile(values,path,filename);
		}
		catch(CoreException ce)
		{
			throw new TeamException(ce.getStatus());
		}
		catch(Exception e)
		{
			throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
		}
	}

	/**
	 * Checks out an item from the server
	 * @param server the server to connect ot and use
	 * @param resource the item on the filesystem that corresponds to an item on the server.
	 * @param cr the cr to check out under
     * @param prefFlag the checkout preference flag
	 * @param monitor the progress monitor to use
     *
     * @throws TeamException if an error occurs
	 */
	public static void checkoutFile(String server, IFile resource, String cr, int prefFlag, IProgressMonitor monitor)throws TeamException{
		try {
			if(!SolroTor_CorePlugin.getServerManager().checkName(server)){
				throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",-6,"Error Checking Out File: Server does not exist",null));
			}
			// Get the server and data
			SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server);

			IPath temp = resource.getLocation();
			temp = temp.removeLastSegments(1);

			String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(),resource.getProject());

			//Send the checkout info request
			SolroTor_FileWrapper.checkoutFile(svr.getServerVector(),relpath,resource.getLocation().toOSString(),cr,prefFlag);
		}catch (CoreException ce)
		{
		    throw new TeamException(ce.getStatus());
		}catch (Exception e)
		{
		    throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
		}
	}




	/**
	 * Checks out the given file into a new temporary directory.
	 * @param server the server to connect to and use
	 * @param resource the item on the filesystem that corresponds to an item on the server
	 * @param cr a cr as a reason for the temporary file
	 * @param prefFlag the checkout preference flag
	 * @param forRecommon whether the checkout is for a recommon
	 * @param monitor the progress monitor to use
	 *
	 * @return the full path to the temporary file
	 *
	 * @throws TeamException if an error occurs
	 */
	public static String checkoutToTempFile(String server, IFile resource, String cr, int prefFlag, boolean forRecommon, IProgressMonitor monitor)throws TeamException
	{
		try
		{
			if(!SolroTor_CorePlugin.getServerManager().checkName(server))
			{
				throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",-6,"Error Checking Out File: Server does not exist",null));
			}
			// Get the server and data
			SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server);

			IPath temp = resource.getLocation();
			temp = temp.removeLastSegments(1);

			String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(),resource.getProject());

			//Send the checkout info request
			return checkoutToTempFile(svr.getServerVector(), relpath, resource.getName(), cr,prefFlag,forRecommon,monitor);
		}
		catch (CoreException ce)
		{
			throw new TeamException(ce.getStatus());
		}
		catch (Exception e)
		{
			throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
		}
	}


	/** Create a temporary file and returns that temp file.<br/>
	 *  The file should be unlocked with <code>unlockTempFile()</code> as soon as the file
	 *  is not needed anymore.
	 *
	 *  @param values a server vector
	 *  @param path repository containing the file.
	 *  @param filename an existing file from the repository.
	 *  @param cr a cr as a reason for the temporary file.
	 *  @param prefFlag if file is checked out to common or not.
	 *  @param forRecommon checking out for building or for recommon pseudo checkout?
	 *  @param monitor a progress monitor
	 *
     *  @return the full path to the file
	 *
     *  @throws TeamException as an common exception.
	 */
	public static String checkoutToTempFile(Vector values, String path, String filename, String cr, int prefFlag, boolean forRecommon, IProgressMonitor monitor)throws TeamException
	{
		String tmpDirStr = System.getProperty("java.io.tmpdir");
		File tmpDir = null;

		if(tmpDirStr != null){
			/** Looking for a name not in use. */
			for(int i=1;i<=99999;i++){
				tmpDir = new File(tmpDirStr+File.separator+"sscmDir"+i);
				if(!tmpDir.exists()){
					break;
				}
			}
		}
		// The null test must come first: when the property is missing, tmpDir is still null and is
		// never dereferenced. If all 99999 names are in use, tmpDir is the last candidate, which
		// exists, so the method throws.
		if(tmpDirStr == null || tmpDir.exists())
		{
			throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,"Error Checking Out To Temp File: Couldnt find or create temporary directory ("+tmpDirStr+")",null));
		}else{
			tmpDir.mkdir();
			// The returned path is the key the caller later hands to deleteTempFile.
			// unlockTempFile needs the same path and filename that were passed in here.
			String checkoutFileName = tmpDir.getAbsolutePath()+File.separator+filename;
			try{
				// Failures here are wrapped after the directory was already created; the directory
				// is not removed on this path.
				SolroTor_FileWrapper.checkoutFile(values,path,checkoutFileName,cr,prefFlag,forRecommon);
			}catch(CoreException ce){
				throw new TeamException(ce.getStatus());
			}catch(Exception e){
				throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
			}
			return checkoutFileName;
		}
	}




	/**
	 * Checks in an item to the server
     *
     * Includes ability to concurrent check in to a different cr
	 *
     * @param server the server to connect to/use
	 * @param resource An item on the filesystem that corresponds to an item on the server.
	 * @param concurrent whether or not we're concurrent checking in.
	 * @param monitor a monitor to track this operation
     *
     * @throws TeamException if an error occurs
	 */
	public static void checkinFile(String server, IFile resource, boolean concurrent, IProgressMonitor monitor)throws TeamException{
		try {
			if(!SolroTor_CorePlugin.getServerManager().checkName(server)){
				throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",-6,"Error Checking In File: Server does not exist",null));
			}

			SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server);

			IPath temp = resource.getLocation();
			temp = temp.removeLastSegments(1);

			String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(),resource.getProject());

			String fileLocation = resource.getLocation().toOSString();
			// A concurrent checkin goes through checkinConcurrent. Otherwise the standard checkin
			// is used, and both receive the same repository path and local location.
			if(concurrent){
				//force the checkin
				SolroTor_FileWrapper.checkinConcurrent(svr.getServerVector(),relpath,fileLocation);
			}else{
				//Standard checkin
				SolroTor_FileWrapper.checkinFile(svr.getServerVector(),relpath,fileLocation);
			}

		}catch (CoreException ce)
		{
		    throw new TeamException(ce.getStatus());
		}catch (Exception e)
		{
		    throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
		}
	}




    /**
     * Perform a recommon check in against another generic
     *
     * @param server the server to use and connect to
     * @param resource the file on the filesystem to do this with
     * @param otherGeneric the other generic to check into
     * @param monitor a progress monitor to display this progress
     *
     * @throws TeamException if an error occurs
     */
    public static void checkinRecommon(String server, IFile resource, String otherGeneric, IProgressMonitor monitor)throws TeamException{
        try {
            if(!SolroTor_CorePlugin.getServerManager().checkName(server)){
                throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",-6,"Error Checking In Recommon File: Server does not exist",null));
            }

            SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server);

            IPath temp = resource.getLocation();
            temp = temp.removeLastSegments(1);

            String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(),resource.getProject());
            // The full local path of the file is sent together with the target generic.
            String fileLocation = resource.getLocation().toOSString();
            SolroTor_FileWrapper.checkinRecommon(svr.getServerVector(),relpath,fileLocation, otherGeneric);

        }catch (CoreException ce)
        {
            throw new TeamException(ce.getStatus());
        }catch (Exception e)
        {
            throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
        }
    }

	/** Adds a source item to the server.
	 * @param server the server to issue checkin on.
	 * @param resource An item on the server that correponds to an item on the filesystem.
	 * @param cr why the source was added
	 * @param commonGens generics to check it into
	 * @param monitor Progress monitor.
	 *
     *  @throws TeamException representign the resons something went wrong
	 */
	public static void addSource(String server,IFile resource, String cr, Vector commonGens, IProgressMonitor monitor)
			throws TeamException
	{
		try
		{
			if(!SolroTor_CorePlugin.getServerManager().checkName(server))
			{
				throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",
						-6, "Error Adding File: Server does not exist", null));
			}
			SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server);
			IPath temp = resource.getLocation();
			temp = temp.removeLastSegments(1);

			String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(), resource.getProject());
			// The common generics vector is forwarded unchanged.
			SolroTor_FileWrapper.addSource(svr.getServerVector(), relpath, resource.getLocation().toOSString(), cr, commonGens);
		}
		catch(CoreException ce)
		{
			throw new TeamException(ce.getStatus());
		}
		catch(Exception e)
		{
			throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
		}
	}




	/** Is the file suitable for addition?
	 * @param server the server to database
	 * @param resource an item on the filesystem.
	 *
	 * @return true for all items which are not in the database
	 *
     * @throws TeamException if an adverse condition occurs
	 */
	public static boolean isOutgoingFile(String server,IFile resource)
	throws TeamException
	{
		boolean canAdd = false;
		try
		{
			if(!SolroTor_CorePlugin.getServerManager().checkName(server))
			{
				throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",
						-6, "Error Adding File: Server does not exist", null));
			}

			// Ignored resources return false without contacting the server. The server name check
			// above still runs first, so an unknown server throws even for an ignored file.
			if (SolroTor_FileRelated.isIgnored(resource)) {
				return false;
			}

			SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server);
			IPath temp = resource.getLocation();
			temp = temp.removeLastSegments(1);

			String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(), resource.getProject());
			canAdd = SolroTor_FileWrapper.isFileForAdd(svr.getServerVector(), relpath,resource.getLocation().toOSString());
		}
		catch(CoreException ce)
		{

			throw new TeamException(ce.getStatus());
		}

		catch(Exception e)
		{
			throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",
					-6, e.getMessage(), e));
		}
		return canAdd;
	}




	/** <p>Is the file out for edit by the user (is the user in a cr and the file
	 *  checked out under that cr?)</p>
	 *
	 * @param server the server to check cred/crfile.
	 * @param resource an item on the filesystem.
     *
	 * @return true if item is outfor edit by this user.
	 *
     * @throws TeamException if an error condition occurs
	 */
	public static boolean isFileOutForEdit(String server,IFile resource)
	throws TeamException
	{
		boolean isOutForEdit = false;
		try
		{
			if(!SolroTor_CorePlugin.getServerManager().checkName(server))
			{
				throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",
						-6, "Error in isFileOutForEdit: Server does not exist", null));
			}

			// Ignored resources are never reported as out for edit and cause no server call. As
			// above, an unknown server still throws first.
			if (SolroTor_FileRelated.isIgnored(resource)) {
				return false;
			}

			SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server);
			Vector svrVec = svr.getServerVector();
			IPath temp = resource.getLocation();
			temp = temp.removeLastSegments(1);

			String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(), resource.getProject());
			FileHdr_d fileHdr = SolroTor_FileWrapper.getFileHdr(svrVec, relpath, resource.getName());

			// The file counts as out for edit here only when all three match: it is flagged out
			// for edit, the editor equals the user name stored in the server vector, and the edit
			// place equals this file's full local path. A checkout by the same user into another
			// directory therefore gives false.
			if (fileHdr.cOutForEdit) {
				String userId = (String)svrVec.get(SolroTor_Server.VEC_USER_NAME_INDEX);

				if ((fileHdr.cEditor.equals(userId)) &&
					(fileHdr.cEditPlace.equals(resource.getLocation().toOSString()))) {
					isOutForEdit = true;
				}
			}
		}
		catch(DoesNotExistException e)
		{
			/** the file is not in the repository, so it cannot be out for edit */
			return isOutForEdit;
		}
		catch(CoreException ce)
		{

		    throw new TeamException(ce.getStatus());
		}

		catch(Exception e)
		{
		    throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
		}
		return isOutForEdit;
	}


	/**
	 * Calls the remote database to get all files found out for edit and keeps
	 * those whose edit place lies below the given resource.
	 * @param server string name representing the server name to use and connect to
	 * @param searchRoot the resource below which files out for edit are searched.
	 *
	 * @return Vector of paths (relative to the project's local root, if set) of the files found out for edit.
	 */
	public static Vector getFilesOutForEdit(String server, IResource searchRoot) throws TeamException
	{

		Vector results = new Vector();

		try
		{
			if(!SolroTor_CorePlugin.getServerManager().checkName(server))
			{
				throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",
						-6, "Error in isFileOutForEdit: Server does not exist", null));
			}
			SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server);
			Vector svrVec = svr.getServerVector();

			String searchPath;
			IProject iProj;
			// A file searches from its parent folder. A folder searches from itself. Anything else
			// (a project) searches from the project location.
			if (searchRoot instanceof IFile)
			{
				IContainer ifi = ((IFile)searchRoot).getParent();
				searchPath = ifi.getLocation().toOSString();
				iProj = ifi.getProject();
			}
			else if (searchRoot instanceof IFolder)
			{
				 searchPath = ((IFolder)searchRoot).getLocation().toOSString();
				 iProj = ((IFolder)searchRoot).getProject();
			}
			else
			{
				iProj = searchRoot.getProject();
				searchPath = iProj.getLocation().toOSString();
			}

			String localRoot =
				iProj.getPersistentProperty(SolroTor_Constants.LOCAL_ROOT_QUALIFIED_NAME);

			// The local root and each repository path both pass through convertFileSeparator, so
			// the startsWith test compares strings in the same form.
			localRoot = SCMFileMgmt.convertFileSeparator(localRoot);

			//call the server
			Vector editFiles = SolroTor_FileWrapper.getFilesOutForEdit(svrVec);

			// A null list from the server yields an empty result instead of an exception.
			for(int i = 0; (editFiles != null) && (i<editFiles.size()); i++)
			{
				FileHdr_d fhd = (FileHdr_d)editFiles.get(i);
				// Matching is a plain string prefix test on the local edit place. A file as search
				// root searches its whole parent folder, so every file out for edit in that folder
				// is returned, not only the given file.
				if (fhd.cEditPlace.startsWith(searchPath))
				{
					String reposFile = fhd.cFullPath + File.separator + fhd.cName;
					reposFile = SCMFileMgmt.convertFileSeparator(reposFile);

					String localFile = reposFile;
					if ((localRoot != null) && (!localRoot.equals("")))
					{
						if (reposFile.startsWith(localRoot))
						{
							// The +1 skips the separator that follows the local root. For example,
							// root "/Main/App" and repository file "/Main/App/src/A.java" give
							// "src/A.java".
							localFile = reposFile.substring(localRoot.length() + 1);
						}
						else
						{
							// When a local root is set, files out for edit outside it are left out
							// of the result. Without a local root, the full repository path is
							// returned.
							continue;
						}
					}
					results.add(localFile);
				}
			}
		}
		catch(CoreException ce)
		{
			throw new TeamException(ce.getStatus());
		}
		catch(Exception e)
		{
			throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
		}
		return results;
	}


	/**
	 * Replaces the contents of a file with an archived version.
	 * @param server the server we're connected to and should read
	 * @param resource a file on the filesystem to use.
	 * @param version the version we're writing to the file
	 * @param monitor this monitor
     *
     * @throws TeamException if an error occurs
	 */

	public static void replacewithFile(String server, IFile resource, String version, IProgressMonitor monitor)
	throws TeamException
	{

		try
		{
			if(!SolroTor_CorePlugin.getServerManager().checkName(server))
			{
				throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",
						-6, "Error Checking In File: Server does not exist", null));
			}

			SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server);
			IPath temp = resource.getLocation();
			temp = temp.removeLastSegments(1);

			String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(), resource.getProject());
			SolroTor_FileWrapper.replacewithFile(svr.getServerVector(), relpath, resource.getLocation().toOSString(), version);
		}
		catch(CoreException ce)
		{
			throw new TeamException(ce.getStatus());
		}
		catch(Exception e)
		{
			throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
		}
	}


	/** Return a list of all file versions.
	 * @param server a string representing the server name
	 * @param resource the resource to track down.
	 *
	 * @return Vector describing the versions of the file in the database.
     * @throws TeamException if the trouble occurs
	 */
	public static Vector getFileVersions(String server, IFile resource) throws TeamException
	{

		try
		{
			if(!SolroTor_CorePlugin.getServerManager().checkName(server))
			{
				throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",
						-6, "Error Retrieving File Versions: Server does not exist", null));
			}
			SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server);

			IPath temp = resource.getLocation();
			temp = temp.removeLastSegments(1);

			String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(), resource.getProject());

			// The full local path is passed here, whereas createTempFile passes only the file
			// name.
			return SolroTor_FileWrapper.getFileVersions(svr.getServerVector(), relpath, resource.getLocation().toOSString());
		}
		catch(CoreException ce)
		{
			throw new TeamException(ce.getStatus());
		}
		catch(Exception e)
		{
			throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
		}
	}


	/**
	 * Call the scm.wrappers API.
	 * @param server the string naming the server connection
	 * @param resource the resource to access on the filesystem
	 * @param version the version in the database to 'checkout'
	 * @param monitor the monitor to show progress.
     *
     * @return the result of the temporary file creation
     *
     * @throws TeamException if an error occurs
	 */
	public static Vector createTempFile(String server, IFile resource, String version, IProgressMonitor monitor)
	throws TeamException
	{
		try
		{
			if(!SolroTor_CorePlugin.getServerManager().checkName(server))
			{
				throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",
						-6, "Error Creating Temp File: Server does not exist", null));
			}
			SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server);

			IPath temp = resource.getLocation();
			temp = temp.removeLastSegments(1);

			String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(), resource.getProject());

			// Only the name is passed; the folder part is carried by relpath.
			return SolroTor_FileWrapper.createTempFile(svr.getServerVector(), relpath, resource.getName(), version);
		}
		catch(CoreException ce)
		{
			throw new TeamException(ce.getStatus());
		}
		catch(Exception e)
		{
			throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
		}
	}

	/**
	 * Creates a temporary file, using the provided server values vector
	 * @param values the values
	 * @param path the path of the file
	 * @param filename the name of the file
	 * @param version the version
	 * @param monitor the monitor, if any, to track this operation
     *
     * @return the result of the temporary file creation
     *
     * @throws TeamException if an error occurs
	 */
	public static Vector createTempFile(Vector values, String path, String filename, String version, IProgressMonitor monitor)
	throws TeamException
	{
		try
		{
			return SolroTor_FileWrapper.createTempFile(values,path,filename,version);
		}
		catch(CoreException ce)
		{
			throw new TeamException(ce.getStatus());
		}
		catch(Exception e)
		{
			throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
		}
	}


    /**
     * Is the file ignored by the team provider?
     *
     * @param resource the file to retrieve
     * @return true if it is ignored, false if otherwise
     */
    public static boolean isIgnored(IResource resource)
    {
        // This asks the team ignore settings only; the server is not consulted.
        return Team.isIgnoredHint(resource);
    }

	/** Static helper function.
	 * @param tempFilePath full path to a temporary file, which should be deleted.
	 * A temporary file is returned from checkoutToTempFile.
	 */
	public static void deleteTempFile(String tempFilePath) {
		File f = new File(tempFilePath);
		File dir = f.getParentFile();
		// The file must go first, otherwise the directory is never empty.
		f.delete();
		//remove the temporary directory once it is empty
		if( dir.list().length == 0  ) {
			dir.delete();
		}
	}




	/**
	 * Delete a file on the associated server.
	 * @param server the server to target
	 * @param resource The resource on the filesystem.
	 * @param cr the cr describing why.
	 * @param commonFlag whether the delete applies to common
	 * @param monitor Progress monitor
     *
     * @throws TeamException if something occurs
	 */
	public static void deleteFile(String server, IFile resource, String cr, boolean commonFlag, IProgressMonitor monitor)throws TeamException
	{
		try
		{
			if(!SolroTor_CorePlugin.getServerManager().checkName(server))
			{
				throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",
						-6, "Error Checking Out File: Server does not exist", null));
			}
			SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server);

			IPath temp = resource.getLocation();
			temp = temp.removeLastSegments(1);

			String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(), resource.getProject());

			// A true commonFlag sends 2, otherwise 1 is sent. deleteFolder maps the flag the same
			// way.
			int prefFlag = 1;
			if (commonFlag) {
				prefFlag = 2;
			}

			SolroTor_FileWrapper.deleteFile(svr.getServerVector(), relpath, resource.getName(), cr, prefFlag);
		}
		catch(CoreException ce)
		{
			throw new TeamException(ce.getStatus());
		}
		catch(Exception e)
		{
			throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
		}
	}




    /**
     * Delete a folder in the namespace.
     *
     * @param server the target server
     * @param resource The folder on the filesystem.
     * @param cr the cr used to issue this folder.
     * @param commonFlag whether the delete applies to common
     * @param monitor a progress monitor to track this operation
     *
     * @throws TeamException if an exceptional condition occurs
     */
    public static void deleteFolder(String server, IFolder resource,String cr, boolean commonFlag, IProgressMonitor monitor)throws TeamException
    {
        try
        {
            if(!SolroTor_CorePlugin.getServerManager().checkName(server))
            {
                throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",
                        -6, "Error Checking Out File: Server does not exist", null));
            }
            SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server);
            // Unlike the file methods, no segment is removed here, because the folder itself is
            // the item to delete on the server.
            IPath temp = resource.getLocation();
            String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(), resource.getProject());
            int prefFlag = 1;
            if (commonFlag) {
                prefFlag = 2;
            }
            SolroTor_FileWrapper.deleteFolder(svr.getServerVector(), relpath, cr, prefFlag);
        }
        catch(CoreException ce)
        {
            throw new TeamException(ce.getStatus());
        }
        catch(Exception e)
        {
            throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
        }
    }




    /** Move a file in the namespace.
     * @param server the target server
     * @param resource the resource to rename on the filesystem.
     * @param newResource the new resource that should be set.
     * @param cr the cr describing the rename
     *
     * @throws TeamException if something bad happens
     */
	public static void moveFile(String server, IFile resource, IFile newResource, String cr)
	throws TeamException
	{
		try
		{
			if(!SolroTor_CorePlugin.getServerManager().checkName(server))
			{
				throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",
						-6, "Error Checking Out File: Server does not exist", null));
			}
			SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server);

			// The old and new repository paths are each taken from the parent folder, with names
			// passed separately. A rename within one folder therefore sends equal relpath and
			// newRelpath values that differ only in name.
			IPath temp = resource.getLocation();
			temp = temp.removeLastSegments(1);
			String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(), resource.getProject());

			temp = newResource.getLocation();
			temp = temp.removeLastSegments(1);
			String newRelpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(), newResource.getProject());

			SolroTor_FileWrapper.moveFile(svr.getServerVector(), relpath, newRelpath, resource.getName(), newResource.getName(), cr);
		}
		catch(CoreException ce)
		{
			throw new TeamException(ce.getStatus());
		}
		catch(Exception e)
		{
			throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
		}
	}


    /** Return the CR used to check out anyone content of the item.
     * @param server the target server
     * @param resource an item of inspection
     *
     * @return the cr used to check out any content for this item.
     *
     * @throws TeamException if an error occurs
     */
	public static String getCheckoutCR(String server, IFile resource)
	throws TeamException
	{
		try
		{
			if(!SolroTor_CorePlugin.getServerManager().checkName(server))
			{
				throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",
						-6, "Error Checking Out File: Server does not exist", null));
			}
			SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server);

			IPath temp = resource.getLocation();
			temp = temp.removeLastSegments(1);

			String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(), resource.getProject());

			String cr = SolroTor_FileWrapper.getCheckoutCR(svr.getServerVector(), relpath, resource.getName());

			return cr;
		}
		catch(CoreException ce)
		{
			throw new TeamException(ce.getStatus());
		}
		catch(Exception e)
		{
			throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
		}
	}


	/**
	 * Get the CRC from the server for this file
     * @param server the server to QI for this information
     * @param resource the file we're analyzing
     *
     * @return the CRC value, retrieved from the server
     * @throws TeamException if an error occurs
	 */
	public static String getServerFileCRC(String server, IFile resource)
	throws TeamException
	{
		try
		{
			if(!SolroTor_CorePlugin.getServerManager().checkName(server))
			{
				throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",
						-6, "Error Checking Out File: Server does not exist", null));
			}
			SolroTor_Server svr = SolroTor_CorePlugin.getServerManager().getServer(server);

			IPath temp = resource.getLocation();
			temp = temp.removeLastSegments(1);

			String relpath = SolroTor_ServerManager.getRepositoryPath(temp.toOSString(), resource.getProject());
			String crc = SolroTor_FileWrapper.getServerFileCRC(svr.getServerVector(), relpath, resource.getName());

			return crc;
		}
		catch(CoreException ce)
		{
			throw new TeamException(ce.getStatus());
		}
		catch(Exception e)
		{
			throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
		}
	}


	/** Get the CRC for a file in the local disk.
     * @param server the server to use to perform this task
     * @param resource the file to analyze on the filesystem
     *
     * @return the CRC of this file
     *
     * @throws Exception if an error has occured
	 */
	public static String getCRC(String server, IFile resource)
	throws Exception
	{

		try
		{
			// The server is only checked for existence here. The checksum is computed from the
			// local file alone.
			if(!SolroTor_CorePlugin.getServerManager().checkName(server))
			{
				throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui",
						-6, "Error Checking Out File: Server does not exist", null));
			}
			IPath temp = resource.getLocation();
			String fullpath = temp.toOSString();
			// Binary files are summed with FILE_TYPE_BINARY. Every other file passes an empty
			// type.
			String type = "";
			if(SolroTor_FileWrapper.isBinary(fullpath))
			{
				type = SolroTor_FileWrapper.FILE_TYPE_BINARY;
			}
			String crc = SolroTor_FileWrapper.getCRC(fullpath, type);

			return crc;
		}
		catch(CoreException ce)
		{
			throw new TeamException(ce.getStatus());
		}
		catch(Exception e)
		{
			throw new TeamException(new Status(IStatus.ERROR,"com.solrotor.eclipse.ui",-6,e.getMessage(),e));
		}
	}

	/**
	 * @param resource the IResource to test
	 * @return true if the resource or one of its parents below the project is linked
	 */
	public static boolean isFileLinked(IResource resource)
	{
		// A project is never linked for this purpose.
		if(resource instanceof IProject)
			return false;
		else if ((resource instanceof IFolder) && (resource.isLinked()))
		{
			return true;
		}
		else if ((resource instanceof IFile) && (resource.isLinked()))
		{
			return true;
		}
		// Parents are walked upward until a linked one is found or the project is reached. A file
		// directly under the project checks only the project, which returns false above, so the
		// loop body never runs.
		IResource parent = resource.getParent();
		boolean isLinked = parent.isLinked();
		while(!(parent instanceof IProject) && isLinked == false)
		{
			parent = parent.getParent();
			isLinked = parent.isLinked();
		}
		return isLinked;
	}
}
