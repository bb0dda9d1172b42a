package scm.eclipse.wrappers;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import scm.interfaces.Project_int;
import scm.transport.DirectoryTree_d;
import scm.transport.FileHdr_d;
import scm.transport.GenericTree_d;
import scm.transport.SourceTree_d;
import scm.transport.TreeFileHdr_d;

/** Static class which provides wrapper methods loading and parsing client side source
  * trees.  Various core methods used by the SCM extension are called as necessary
  * to make tree operations transparent.  No Eclipse code is used here.
  */
public class SolroTor_TreeWrapper
{
  /**
    * Cache of source tree information. Keyed by args[0] + ":" + args[1] + " (" +
    * args[3] + "->" + args[4] + ")" to the SourceTree_d.
    */
  private static Map cache = Collections.synchronizedMap(new HashMap());

  /**
    * List of FileHdr_d objects used to tag the files which are out for edit by 
    * the local client.
    */
  private static Vector userEditHeaders = new Vector();

  public SolroTor_TreeWrapper()
  {
  }

  /**
    * Loads and saves a client side source tree into cache.
    * @param args Vector The standard project argument vector
    * @throws Exception When errors interfering with functionality occur
    */
  public static void loadSourceTree(Vector args) throws Exception
  {
    try {
      // Make sure the user is logged in
      String user = (String)args.get(2)+
                    "@";
      String userServer = user+
                          (String)args.get(0)+
                          ":"+
                          (String)args.get(1);
      // The login check comes first, so no project session is created for a user who is not logged
      // in.
      if (!SolroTor_AuthManager.getLoginStatus(userServer)) {
        throw new Exception("User <"+
                            (String)args.get(2)+
                            ">"+
			    " needs to login to server: "+
                            userServer);
      }

      // Make sure project is logged
      String project = userServer+
	               ":"+
		       (String)args.get(3);
      // The session vector holds the Project_int at index 0 and the role labels at index 2, as
      // read here and in the getMembers methods.
      if (!SolroTor_AuthManager.isProjectCached(project)) {
	SolroTor_AuthManager.cacheProjectSession(args);
      }

      Vector session = SolroTor_AuthManager.getProjectSession(project);

      // Load Source Tree
      Project_int prjSession = (Project_int)session.get(0);

      SourceTree_d srcTree = prjSession.getSourceTree((String)args.get(4));
      if (srcTree == null) {
	throw new Exception("Failed to load source tree for "+
                            userServer);
      }

      String serverView = (String)args.get(0)+
                          ":"+
                          (String)args.get(1)+
                          " (";

      // Cache key, for example args [a, b, c, d, e] give "a:b (d->e)". The user name is not part
      // of the key, so users sharing server, project and generic share one cached tree.
      String prjView = serverView+
                        (String)args.get(3)+
			"->"+
			(String)args.get(4)+
			")";

      // Cache local fs tree
      cache.put(prjView,srcTree);
    } catch (Exception e) {
      // Pass on to caller
      throw e;
    }
  }

  /**
    * Returns the entire contents of the top Project level
    * @return The project top directories 
    * @param args The standard project arg vector
    * @exception Thrown if load of main tree failed or this module fails
    */
  public static Vector getMembers(Vector args) throws Exception
  {
    try {
      // Make sure the project session is cached
      String selector = (String)args.get(2)+
	                "@"+
                        (String)args.get(0)+
                        ":"+
                        (String)args.get(1)+
                        ":"+
			(String)args.get(3);
      if (!SolroTor_AuthManager.isProjectCached(selector)) {
	SolroTor_AuthManager.cacheProjectSession(args);
      }

      // Get some stuff from the session table 
      Vector sesInfo = SolroTor_AuthManager.getProjectSession(selector);

      // Role userCategories
      Vector userCategories = (Vector)sesInfo.get(2);
	
      // We need to make a "key" for the cache 
      String serverView = (String)args.get(0)+
                          ":"+
                          (String)args.get(1)+
                          " (";

      // Same key format as loadSourceTree; with args [a, b, c, d, e] it is "a:b (d->e)".
      // loadSourceTree must already have run for these args, otherwise cache.get returns null and
      // the cast chain throws NullPointerException.
      String prjView = serverView+
                        (String)args.get(3)+
			"->"+
			(String)args.get(4)+
			")";

      // Get main generic node and it's directory vector 
      Vector mainDirs = ((GenericTree_d)
	              ((SourceTree_d)cache.get(prjView)).
	              cGenerics.firstElement()).cDirectories;

      // Collect the top level dir nodes 
      Vector projectTop = new Vector();

      for (int ii=0;ii<mainDirs.size();ii++) {
        DirectoryTree_d firstLevel = (DirectoryTree_d)mainDirs.get(ii);

        // If this node is not hidden
        if (!allIncluded(firstLevel.cThisDir.cHideList,userCategories)) {
          // Add name of the directory to the return list
          Vector info = new Vector();
          info.add(firstLevel.cThisDir.cName);
	  // Path uses the local platform separator
          info.add(normalizeSeparators(firstLevel.cThisDir.cFullPath));
          projectTop.add(info);
        }
      }

      return projectTop;
    } catch (Exception e) {
      // Pass on to caller
      throw e;
    }
  }

  /**
    * Returns the contents (files & directories) of the select Project Level.
    * @return The directory contents, empty if the path was not found
    * @param args The standard project arg vector
    * @param path The tree path to list
    * @exception Thrown if load of main tree failed or this module fails
    */
  public static Vector getMembers(Vector args, String path) throws Exception
  {
    try {
      // We need to make a "key" for the cache 
      String serverView = (String)args.get(0)+
                          ":"+
                          (String)args.get(1)+
                          " (";

      String prjView = serverView+
                        (String)args.get(3)+
			"->"+
			(String)args.get(4)+
			")";

      // Get main generic node and it's directory vector 
      Vector mainDirs = ((GenericTree_d)
	              ((SourceTree_d)cache.get(prjView)).
	              cGenerics.firstElement()).cDirectories;

      String selector = (String)args.get(2)+
                        "@"+
                        (String)args.get(0)+
                        ":"+
                        (String)args.get(1)+
                        ":"+
			(String)args.get(3);

      if (!SolroTor_AuthManager.isProjectCached(selector)) {
	SolroTor_AuthManager.cacheProjectSession(args);
      }

      // Get this projects hide list & roles
      Vector session = SolroTor_AuthManager.getProjectSession(selector);
      Vector userCategories = (Vector)session.get(2);

      // The first element of a non-null result is the count vector, so callers can tell an empty
      // directory ([[0, 0]]) from a missing path (empty vector).
      Vector dirs = listDirectory(mainDirs,path,args,userCategories);
      if (dirs != null) {
	return dirs;
      } else {
	// Path not found in the cached tree
	return new Vector();
      }
    } catch (Exception e) {
      // Pass on to caller
      throw e;
    }
  }

  /**
    * Recursive method to find a directory list
    * @param startTree Vector of directory nodes to search
    * @param path The tree path to list
    * @param args The standard project arg vector, required for filling directory nodes
    * @param hideList The role hide list
    * @return Vector of nodes, the first element holding the directory and file counts
    * @exception Thrown if load of main tree fails
    */
  private static Vector listDirectory(Vector startTree,
                                      String path,
				      Vector args,
				      Vector hideList) throws Exception
  {
    String user = (String)args.get(2);
    String userServer = user+
		        "@"+
		        (String)args.get(0)+
                        ":"+
                        (String)args.get(1);

    String generic  = (String)args.get(4);
    
    String userPrj =  userServer+
		      ":"+
		      (String)args.get(3);


    for (int ii=0;ii<startTree.size();ii++) {
      DirectoryTree_d dInfo = (DirectoryTree_d)startTree.get(ii);
      
      // Make sure paths use the local separator before comparing
      path = normalizeSeparators(path);

      // Is this the start of the path ???
      if (normalizeSeparators(dInfo.cThisDir.cFullPath).equals(path)) {
        // If this is not filled we need to get it from the server
        if (!dInfo.isFilled) {
	  // If project is not logged in then do it via this wrapper
	  if (!SolroTor_AuthManager.isProjectCached(userPrj)) {
	    SolroTor_AuthManager.cacheProjectSession(args);
	  }

	  Vector session = SolroTor_AuthManager.getProjectSession(userPrj);

	  // Fire method on interface
	  Project_int prjSession = (Project_int)session.get(0);

	  // Replaces the unfilled node with the server's filled node, in the same slot, so later
	  // listings of this path do not go back to the server.
	  dInfo = prjSession.fillDirectoryNode(generic,dInfo.cThisDir.cFullPath);

	  // Swap into this cache 
	  startTree.removeElementAt(ii);
	  startTree.insertElementAt(dInfo,ii);
        }

	// This is the dir that we want to list
        Vector dirInfo = new Vector();

	// Sub directories & files here 
	Vector subdir = dInfo.cSubDirs;
	Vector files = dInfo.cFiles;

	// How many dirs & files included
	int dirIncludes=0;
	int fileIncludes=0;

	for (int ix=0;ix<subdir.size();ix++) {
	  DirectoryTree_d nDir = (DirectoryTree_d)subdir.get(ix);

	  // Is this dir in the hide list
	  if (!allIncluded(nDir.cThisDir.cHideList,hideList)) {
	    Vector info = new Vector();
	    info.add(nDir.cThisDir.cName);
	    info.add(normalizeSeparators(nDir.cThisDir.cFullPath));
	    dirInfo.add(info);
	    dirIncludes++;
	  }
	}

	for (int fx=0;fx<files.size();fx++) {
	  TreeFileHdr_d nFile = (TreeFileHdr_d)files.get(fx);

	  // If it is not hidden then add it
	  if (!allIncluded(nFile.cHideList,hideList)) {
	    // path is already normalized, so lookFor uses the local separator throughout.
	    String lookFor = path +
		             File.separator +
			     nFile.cName;

	    Vector info = new Vector();
	    info.add(nFile.cName);
	    info.add(new Boolean(nFile.cBinary));
	    info.add(nFile.cVersion);
	    info.add(Long.toString(nFile.cCRC));
	    info.add(new Integer(nFile.cNumberOfGenerics));

	    // Indicate if out for editing and who has it!
	    // Null indicates not out for edit
	    if (nFile.cOutForEdit) {
	      info.add(nFile.cEditor);
	    } else {
	      info.add(null);
	    }

	    // Indicate who has soft locked this file
	    int softLockState=0;
	    // softLockState temporarily holds the user count. It stays 0 only when nobody holds a soft
	    // lock, and any holder makes it at least 1.
	    if ((softLockState = nFile.cSoftLockUsers.size()) > 0) {
	      softLockState=1;

	      // Is it soft locked by this user ???
	      for (int soft=0;soft<nFile.cSoftLockUsers.size();soft++) {
		String softLockUser = (String)nFile.cSoftLockUsers.get(soft);
		// Lock holders are compared against the user@args[0]:args[1] form, not the bare user name.
		if (softLockUser.equals(userServer)) {
		  softLockState=2;
		  break;
		}
	      }
	    }
	  
	    // Soft lock state (0=none, 1=soft locked, 2=soft locked by this user)
	    info.add(new Integer(softLockState));

	    // Clear any place flag
	    String userEditPlace = null;

	    // Look up the local edit place for files out for edit or soft locked by this user
	    if (nFile.cOutForEdit || softLockState==2) {
	      // Get original file path to look for in edit path list
	      for (int zz=0;zz<userEditHeaders.size();zz++) {
		FileHdr_d editHdr = (FileHdr_d)userEditHeaders.get(zz);

		// Header paths are not normalized, so a match needs them to use the local separator
		// already, as lookFor does.
		String listHeaderPath = editHdr.cFullPath+
				        File.separator+
					editHdr.cName;

		if (listHeaderPath.equals(lookFor)) {
		  userEditPlace = editHdr.cEditPlace;
		  break;
		}
	      }
	    }
	    // Null when no edit header matches. The file entry is [name, binary, version, crc string,
	    // generic count, editor or null, soft lock state, edit place or null].
	    info.add(userEditPlace);
	    dirInfo.add(info);
	    fileIncludes++;
	  }
	}

	// Make the ordering vector for the dir info 
	Vector orderInfo = new Vector();
	orderInfo.add(new Integer(dirIncludes));
	orderInfo.add(new Integer(fileIncludes));
	// Element 0 is [dirCount, fileCount], followed by dirCount directory entries and then
	// fileCount file entries. For example 2 visible subdirectories and 3 visible files give a
	// vector of 6 with element 0 = [2, 3].
	dirInfo.add(0,orderInfo);

	return dirInfo;
      } else {
	// Depth-first search. The first match wins, and null means this branch holds no node with that
	// path.
	Vector sub = listDirectory(dInfo.cSubDirs,path,args,hideList);
        if (sub != null) {
          return sub;
        }
      }
    }

    return null;
  }

  /**
    * Method to collect all files of interest, filling the cache as required
    * @param args The standard project arg vector
    * @param startDir Tree path to start 
    * @param recursive Does it recurse down the tree
    * @return Vector of files 
    * @exception Thrown if any problem occur communicating with server.
    */
  public static Vector getAllFiles(Vector args,
                                   String startDir,
				   boolean recursive) throws Exception
  {
    try {
      // Make sure tree is loaded 
      loadSourceTree(args);

      String serverView = (String)args.get(0)+
                          ":"+
                          (String)args.get(1)+
                          " (";

      String prjView = serverView+
                       (String)args.get(3)+
		       "->"+
		       (String)args.get(4)+
		       ")";

      // Get main generic node and it's directory vector 
      DirectoryTree_d mainDir = findDirectory(((GenericTree_d)
	              ((SourceTree_d)cache.get(prjView)).
	              cGenerics.firstElement()).cDirectories,startDir,args);

      // A path not present in the tree is an error here, whereas getMembers(args, path) returns an
      // empty vector instead.
      if (mainDir == null) {
	throw new Exception("Could not locate directory  "+startDir);
      }

      String selector = (String)args.get(2)+
                        "@"+
                        (String)args.get(0)+
                        ":"+
                        (String)args.get(1)+
                        ":"+
			(String)args.get(3);
      if (!SolroTor_AuthManager.isProjectCached(selector)) {
	SolroTor_AuthManager.cacheProjectSession(args);
      }

      // Get this projects hide list & roles
      Vector session = SolroTor_AuthManager.getProjectSession(selector);
      Vector userCategories = (Vector)session.get(2);

      Vector files = new Vector();
      collectFiles(mainDir,files,recursive,args,userCategories);
      return files;
    } catch (Exception e) {
      // Pass on to caller
      throw e;
    }
  }
  /**
    * Hand cranked recursion method to collect all files of interest. Files are
    * returned as Vectors [0]dir path [1]name [2]Version [3]ASCII/BINARY [4]CRC.
    * @param dir Starting directory
    * @param files Vector used to accumulate answer 
    * @param recursive Should the recursion pick up sub directories
    * @param args The standard project arg vector
    * @param hideList The role hide list
    * @exception Thrown if any problem occur communicating with server.
    */
  private static void collectFiles(DirectoryTree_d dir,
                                   Vector files,
				   boolean recursive,
				   Vector args,
                                   Vector hideList) throws Exception
  {
    // Get file and sub directory vectors 
    Vector dirFiles = dir.cFiles;
    Vector subDir = dir.cSubDirs;

    // Get the path of this directory 
    String dirPath = dir.cThisDir.cFullPath;

    for (int ii=0;ii<dirFiles.size();ii++) {
      TreeFileHdr_d tFile = (TreeFileHdr_d)dirFiles.get(ii);

      // Skip files hidden by the hide list
      if (!allIncluded(tFile.cHideList,hideList)) {
	// Info vector has [Path name version type crc]
	Vector info = new Vector();
	info.add(normalizeSeparators(dirPath));
	info.add(tFile.cName);
	info.add(tFile.cVersion);
        if (tFile.cBinary) {
	  info.add("BINARY");
	} else {
	  info.add("ASCII");
        }
	info.add(Long.toString(tFile.cCRC));
        files.add(info);
      }
    }

    // In the non-recursive case this returns before any subdirectory is filled from the server.
    if (!recursive) {
      return;
    }

    for (int ii=0;ii<subDir.size();ii++) {
      DirectoryTree_d nDir = (DirectoryTree_d)subDir.get(ii);

      // Should we recurse on this dir
      if (!allIncluded(nDir.cThisDir.cHideList,hideList)) {
	// Vital that this tree node also becomes filled at same time
	if (!nDir.isFilled) {
	  // Fill this dir of cache tree
	  String user = (String)args.get(2)+
			"@";
	  String userServer = user+
			      (String)args.get(0)+
			      ":"+
			      (String)args.get(1);
	  String generic  = (String)args.get(4);
	  
	  String userPrj =  userServer+
			    ":"+
			    (String)args.get(3);

	  // If project is not logged in then do it via this wrapper
	  if (!SolroTor_AuthManager.isProjectCached(userPrj)) {
	    SolroTor_AuthManager.cacheProjectSession(args);
	  }

	  // Fire method on interface
	  Vector session = SolroTor_AuthManager.getProjectSession(userPrj);
	  Project_int prjSession = (Project_int)session.get(0);
	  DirectoryTree_d mDir = prjSession.
				 fillDirectoryNode(generic,
				                   nDir.cThisDir.cFullPath);

	  // Swap into this cache 
	  subDir.removeElementAt(ii);
	  // The recursion below reads subDir.get(ii) again, so it walks the newly filled node, not the
	  // stale nDir.
	  subDir.insertElementAt(mDir,ii);
	}

	// Okay now recurse down !!! 
	collectFiles((DirectoryTree_d)subDir.get(ii),files,recursive,args,hideList);
      }
    }
  }

  /**
    * Find a directory in the cache. Method is called with a vector of directories to
    * search and path of interest with the search starting from the root.
    * @param dirTree Vector of starting front directories
    * @param dirPath Path of directory interested in 
    * @param args Standard project arg vector used to fill directory nodes
    * as required.
    * @return The directory node, or null if not found
    * @exception Thrown if any problem occur communicating with server.
    */
  private static DirectoryTree_d findDirectory(Vector dirTree,String dirPath,Vector args) throws Exception
  {
    for (int dirIndex=0;dirIndex<dirTree.size();dirIndex++) {
      DirectoryTree_d dInfo = (DirectoryTree_d)dirTree.get(dirIndex);

      // Is this the start of the path
      if (normalizeSeparators(dInfo.cThisDir.cFullPath).equals(normalizeSeparators(dirPath))) {
        // If this is not filled we need to get it from the server
        if (!dInfo.isFilled) {
	  // Fill this dir of cache tree
	  String user = (String)args.get(2)+
			"@";
	  String userServer = user+
			      (String)args.get(0)+
			      ":"+
			      (String)args.get(1);
	  String generic  = (String)args.get(4);
	  
	  String userPrj =  userServer+
			    ":"+
			    (String)args.get(3);

	  // If project is not logged in then do it via this wrapper
	  if (!SolroTor_AuthManager.isProjectCached(userPrj)) {
	    SolroTor_AuthManager.cacheProjectSession(args);
	  }

	  Vector session = SolroTor_AuthManager.getProjectSession(userPrj);

	  // Fire method on interface
	  Project_int prjSession = (Project_int)session.get(0);

	  dInfo = prjSession.
	                      fillDirectoryNode(generic,dInfo.cThisDir.cFullPath);

	  // Swap into this cache 
	  dirTree.removeElementAt(dirIndex);
	  dirTree.insertElementAt(dInfo,dirIndex);
        }

	// This is the dir that we want
	return dInfo;
      } else {
	// Searches only children already present in the cache. Unfilled nodes are filled only when
	// they are the target.
	dInfo = findDirectory(dInfo.cSubDirs,dirPath,args);
        if (dInfo != null) {
          return dInfo;
        }
      }
    }

    return null;
  }

  /**
   * Checks whether every label in the second vector is contained in the first one.
   * Used to determine if a directory or file is hidden in a given view.
   * A null or empty vector on either side gives false.
   * @param editVec Vector of labels on the directory or file
   * @param stand Vector of labels in the role hide list
   * @return True if all labels of stand are in editVec
   */
  private static boolean allIncluded(Vector editVec,Vector stand) 
  {
    Vector label=null;

    // An empty or null role list means nothing is ever hidden.
    if (stand == null || stand.size() == 0) {
      return false;
    } else {
      label = stand;
    }

    if (editVec == null || editVec.size() == 0) {
      return false;
    }

    // Hidden only when every role label appears in the item's hide list. For example, item [A, B]
    // with roles [A] gives true (hidden), and with roles [A, C] gives false.
    for (int stx=0;stx<label.size();stx++) {
      String label1 = (String)label.get(stx);
      if (!editVec.contains(label1)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Converts the path separators of a path to the separator of the local
   * platform. Used where paths are compared to find directories in the tree.
   * @param path The path to translate
   * @return The translated string
   */
  private static String normalizeSeparators(String path)
  {
    // A null path throws NullPointerException.
    if (File.separator.equals("/")) {
      return path.replace('\\','/');
    } else {
      return path.replace('/','\\');
    }
  }

  /**
    * Sets the files out for edit by the local client so they can be tagged
    * when listed by the getMembers methods.
    * @param checkEdits The FileHdr_d objects of the files out for edit.
    */
  public static void applyFilterForUserEdits(Vector checkEdits)
  {
    // Stores the caller's vector itself, so later changes the caller makes to it show up in
    // listings. Passing null makes listings throw once a file is out for edit or soft locked by
    // this user.
    userEditHeaders = checkEdits;
  }
}
