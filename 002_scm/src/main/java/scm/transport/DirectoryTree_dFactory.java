package scm.transport;

import com.odi.Transaction;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import scm.persistent.Directory_p;
import scm.persistent.File_p;
import scm.persistent.Generic_p;
import scm.utilities.SCMFileMgmt;
import scm.utilities.ScmTreeQueue;

/**
 *
 * This is the creation of tree nodes for the directory tree
 */
public class DirectoryTree_dFactory {
	
	/**
	 * Upper bound on files plus directories gathered in one fill pass, counted through
	 * ScmTreeQueue.
	 */
	private static final int MAX_ITEMS = 5000;
	
	/**
	 * Only creates a Directory_d and DOES not fill the subdirectories.
	 * This is when you need a placeholder to fill subdirectories later.
	 */
	public static DirectoryTree_d createDirectoryTree_d(Directory_p theDir) { 
		DirectoryTree_d directoryTree_d = new DirectoryTree_d();
		directoryTree_d.cSubDirs = new Vector();
		directoryTree_d.cFiles = new Vector();
		directoryTree_d.cThisDir = new Directory_d(theDir.getName(), theDir.getFullPath());
		directoryTree_d.isFilled = false;
		directoryTree_d.cThisDir.setAccessLists(theDir.getReadOnlyList(), theDir.getHideList());
		
		return directoryTree_d;
	}
	
	/**
	 * The recursive path builds directories only. cFiles stays null and isFilled stays false on
	 * every node it creates.
	 */
	public static DirectoryTree_d createDirectoryTree_d(Directory_p theDir,
														boolean includeSubDirs,
														boolean placeholderOnly) 
	{
		//if placeholderOnly is true, then it means it's just one node deep.
		if( placeholderOnly == true ) { 
			return createDirectoryTree_d(theDir);
		}
		
		Vector subDirs = new Vector();

		DirectoryTree_d directoryTree_d = new DirectoryTree_d();
		directoryTree_d.cSubDirs = new Vector();

		directoryTree_d.cThisDir = new Directory_d(theDir.getName(), theDir.getFullPath());
		
		//set up access lists
		directoryTree_d.cThisDir.setAccessLists(theDir.getReadOnlyList(), theDir.getHideList());

		if (includeSubDirs == true) { 
			
			// Recurses over the whole subtree with no item limit.
			theDir.getSubDirs(subDirs);

			for( int i = 0; i < subDirs.size(); i++ )
			{ 
				directoryTree_d.cSubDirs.add(createDirectoryTree_d((Directory_p)subDirs.get(i),
																			   includeSubDirs,
																			   placeholderOnly));
			}
		}
		 
		subDirs = null;
		
		return directoryTree_d;
	}//creatDirectoryTree_d(...)

	public static void fillDirectory(DirectoryTree_d theDirectoryTree_d, 
	 								 ScmTreeQueue theScmTreeQueue,
									 Generic_p generic)
	throws Exception
	{
		fillDirectory(theDirectoryTree_d, theScmTreeQueue, generic, null);
	}
	
	/**
	 * This is a method that is used as an "expand this directory line" function
	 * which gets all the subdirectories of this directory, and the files in it as well
	 * that will be stored in the DirectoryTree_d.
	 */
	public static void fillDirectory(DirectoryTree_d theDirectoryTree_d, 
					 				 ScmTreeQueue theScmTreeQueue,
									 Generic_p generic,
									 Vector nonRecursiveDirs)
	throws Exception
	{
		Directory_p dirInDb = null;
		Vector subDirs = new Vector();
		Vector files = new Vector();
		String theDirPath = theDirectoryTree_d.cThisDir.cFullPath;
		
		//first go back and re-retreive this information from the db
		//so we can get info from it
		dirInDb = generic.getOrCreateDirFromPath(SCMFileMgmt.getDirectoryElements(theDirPath), false);

		if( dirInDb == null )
			throw new Exception("Error retrieving directory information: " + theDirPath);

		//update the cache to reflect changes again
		Transaction.current().checkpoint(2);

		dirInDb.getSubDirs(subDirs);
		dirInDb.getFiles(files);
		
		// Example: count 4990, 6 subdirectories and 5 files give 5001, which is over 5000. Then
		// the node is left unfilled (isFilled false), and the count is negated so that the
		// caller's loop stops on -1.
		if( (theScmTreeQueue.getCount() + subDirs.size() + files.size()) > 
				DirectoryTree_dFactory.MAX_ITEMS ) {
			theScmTreeQueue.negateCount();
		
			dirInDb = null;
			subDirs = null;
			files = null;
			
			return;
		}
			
		//populate this node
		for(int i = 0;i < files.size();i++ ) { 
			theDirectoryTree_d.cFiles.add( TreeFileHdr_dFactory.createTreeFileHdr_d(
																(File_p) files.get(i)) );
			
			theScmTreeQueue.incrementCount();
		}
		
		//create this subdirectories
		for(int i = 0; i < subDirs.size(); i++) { 
			
			// With a null list, every subdirectory is added and queued for filling.
			if( nonRecursiveDirs != null ) { 
				boolean isDirectParent = false;
				
				// An empty list adds no subdirectories at all, though this node is still marked
				// filled.
				if( nonRecursiveDirs.size() < 1 )
					break;
				
				//if they are an exact match, then we want the children of
				//this item
				String subPath = SCMFileMgmt.convertFileSeparator(
								((Directory_p) subDirs.get(i)).getFullPath());
				String entry;
				
				Iterator iter = nonRecursiveDirs.iterator();
				
				while( iter.hasNext() ) { 
					entry = SCMFileMgmt.convertFileSeparator((iter.next()).toString());
					
					//several kinds of ways that we could match...
					if( (entry.endsWith(File.separator + "...") 
					&& subPath.startsWith(entry.substring(0, entry.indexOf("...")))) 
						|| entry.startsWith(subPath + File.separator) ||
														entry.equals(subPath) ) {
						isDirectParent = true;
						break;
					}
				}
				
				if( isDirectParent ){	
					//recursive on these subdirectories
					DirectoryTree_d directoryNode = 
							DirectoryTree_dFactory.createDirectoryTree_d((Directory_p) subDirs.get(i));
				
					//we still have to create a panel for these
					//sub-nodes, even if they are not part of our "tree queue"
					//it's just that we don't go through ALL the nodes, just the
					//ones in our paths.
					theDirectoryTree_d.cSubDirs.add(directoryNode);
					// Matching placeholders are queued, so the caller's loop fills them in a later
					// step.
					theScmTreeQueue.insert(directoryNode);
					theScmTreeQueue.incrementCount();
				}

			}
			else { 
				//recursive on these subdirectories
				DirectoryTree_d directoryNode = 
						DirectoryTree_dFactory.createDirectoryTree_d((Directory_p) subDirs.get(i));
			
				theDirectoryTree_d.cSubDirs.add(directoryNode);
				theScmTreeQueue.insert(directoryNode);
				theScmTreeQueue.incrementCount();
			}
		}

		theDirectoryTree_d.isFilled = true;

		dirInDb = null;
		subDirs = null;
		files = null;

	}//fillDirectory(...)

	/**
	 * This creates the node
	 */
	public static DirectoryTree_d fillDirectoryNode(Generic_p generic, String theDirPath)
	throws Exception
	{
		Directory_p dirInDb = null;
		Vector subDirs = new Vector();
		Vector files = new Vector();

		DirectoryTree_d theNodeToReturn = null;
		
		boolean setupQueue = false;
		ScmTreeQueue aQueue = null;

		//first go back and re-retreive this information from the db
		//so we can get info from it
		dirInDb = generic.getOrCreateDirFromPath(SCMFileMgmt.getDirectoryElements(theDirPath), false);

		if( dirInDb == null )
			throw new Exception("Error retrieving directory information: " + theDirPath);

		//update the cache to reflect changes again
		Transaction.current().checkpoint(2);

		theNodeToReturn = new DirectoryTree_d();
		theNodeToReturn.cSubDirs = new Vector();
		theNodeToReturn.cFiles = new Vector();
		theNodeToReturn.cThisDir = new Directory_d(dirInDb.getName(), dirInDb.getFullPath());
		theNodeToReturn.isFilled = false;

		//set data access information up
		theNodeToReturn.cThisDir.setAccessLists(dirInDb.getReadOnlyList(), dirInDb.getHideList());

		dirInDb.getSubDirs(subDirs);
		dirInDb.getFiles(files);
		
		//create a queue if we have less the MAX_ITEMS in the queue
		if( (subDirs.size() + files.size()) < DirectoryTree_dFactory.MAX_ITEMS ) {
			aQueue = new ScmTreeQueue();	
			setupQueue = true;
		}
		
		//populate this node
		for( int i = 0;i < files.size();i++ )
		{
			theNodeToReturn.cFiles.add( TreeFileHdr_dFactory.createTreeFileHdr_d(
														(File_p) files.get(i)) );
			if( setupQueue )
				aQueue.incrementCount();
		}
		
		//create this subdirectories
		for(int i = 0; i < subDirs.size(); i++) 
		{
			//recursive on these subdirectories
			DirectoryTree_d newNode = DirectoryTree_dFactory.createDirectoryTree_d((Directory_p) subDirs.get(i));
			// Subdirectories are added even without a queue. They stay unfilled placeholders.
			theNodeToReturn.cSubDirs.add(newNode);
			
			if( setupQueue ) { 
				aQueue.insert(newNode);
				aQueue.incrementCount();
			}
		}
		
		theNodeToReturn.isFilled = true;

		dirInDb = null;
		subDirs = null;
		files = null;

		if( setupQueue ) { 
			//fill queue in a loop to get all the trees
			while( !aQueue.isEmpty() ) {
				DirectoryTree_dFactory.fillDirectory((DirectoryTree_d) aQueue.remove(),
														 aQueue,
														 generic);
				
				// fillDirectory negates the count when the limit would be passed. That count is
				// then read as -1 here and ends the loop.
				if( aQueue.getCount() == -1 )
					break;
			}
			
			aQueue = null;
			
			return theNodeToReturn;
		}
		else 
			return theNodeToReturn;
	}//fillDirectoryNode(...)
}//class DirectoryTree_dFactory
