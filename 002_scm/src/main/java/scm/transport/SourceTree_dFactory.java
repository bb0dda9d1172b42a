/*
 * Builds SourceTree_d objects holding the tree of one named generic of a project, and caches them
 * in a static map keyed by project name and then by generic name. Every access to the map is
 * synchronized on the map. resetTreeFileHdr patches a file header inside a cached tree through
 * locateDirectory and locateFile, and the invalidate methods drop entries so that the next lookup
 * rebuilds them.
 */
package scm.transport;

import java.util.HashMap;
import java.util.Vector;

import scm.exceptions.DoesNotExistException;
import scm.persistent.Generic_p;
import scm.persistent.Project_p;

public class SourceTree_dFactory {
	
	static public HashMap SourceTreeMap = new HashMap();

	public static SourceTree_d createSourceTree_d( Project_p proj_p, String genName )
		throws Exception, DoesNotExistException
	{

		Vector projGens = new Vector();
		SourceTree_d temp = null;
		GenericTree_d tempGTree = null;
		Generic_p tempGen = null;
		String projName = proj_p.getName();
		
		synchronized ( SourceTreeMap )
		{
			HashMap genTrees = (HashMap)SourceTreeMap.get( projName );
			if( genTrees != null )
			{
				temp = (SourceTree_d)genTrees.get( genName );
			}
		}
		
		if( temp == null )
		{

			temp = new SourceTree_d();
			temp.cGenerics = new Vector();

			proj_p.getGenerics( projGens );

			// Only the first generic whose name matches is used; if none matches, the tree's
			// generic vector stays empty.
			for( int i = 0; i < projGens.size(); i++ )
			{
				tempGen = (Generic_p)projGens.get(i);
				if( tempGen.getName().equals( genName ) )
				{
					tempGTree = GenericTree_dFactory.createGenericTree_d( tempGen );
					temp.cGenerics.add( tempGTree);
					break;
				}
			}

			synchronized ( SourceTreeMap )
			{
				// trees of generics that are not cached are not stored
				if( tempGTree != null &&  !tempGTree.cCache )
				{
					return temp;
				}
				// A tree built with no matching generic is cached as well, so later calls return
				// it empty until it is invalidated.
				if( SourceTreeMap.get( projName ) == null )
				{
					SourceTreeMap.put( projName, new HashMap());
				}
				((HashMap)SourceTreeMap.get( projName )).put( genName, temp );
				return temp;
			}
		}
		return temp;

	}

	/**
	 * Builds through the view-aware GenericTree_dFactory call on each call, and never reads or
	 * writes SourceTreeMap.
	 */
	public static SourceTree_d createSourceTree_d( Project_p proj_p, String genName, ViewDefn_d viewDef )
		throws Exception
	{

		Vector projGens = new Vector();
		SourceTree_d temp = new SourceTree_d();
		temp.cGenerics = new Vector();
		GenericTree_d tempGTree = null;
		Generic_p tempGen = null;

		proj_p.getGenerics( projGens );

		for( int i = 0; i < projGens.size(); i++ )
		{
			tempGen = (Generic_p)projGens.get(i);
			if( tempGen.getName().equals( genName ) )
			{
				tempGTree = GenericTree_dFactory.createGenericTree_d( tempGen, viewDef );
				temp.cGenerics.add(tempGTree);
				break;
			}
		}

		return temp;

	}

	/**
	 * Copies CRC, version, edit flag, editor and soft-lock users onto the cached header with the
	 * same name, found by following pathFromGen from the generic's top directories. A missing
	 * project, generic, directory or file makes the call a no-op.
	 */
	public static void resetTreeFileHdr( TreeFileHdr_d fileHdr, Vector pathFromGen, String proj_name, String gen_name )
	{
		synchronized( SourceTreeMap )
		{
			HashMap genTrees = (HashMap)SourceTreeMap.get( proj_name );
			if( genTrees != null )
			{
				SourceTree_d temp = (SourceTree_d)genTrees.get( gen_name );				
				if( temp != null )
				{
					Vector cGens = temp.cGenerics;
					GenericTree_d tempGTree = null;
					for( int i = 0; i < cGens.size(); i++) {
						tempGTree = ( (GenericTree_d)cGens.get( i ) );
						if( tempGTree.cThisGeneric.cName.equals( gen_name ))
						{
							break;
						} else {
							// Reset on each miss, so tempGTree is non-null after the loop only if
							// a name matched.
							tempGTree = null;
						}
					}
					if( tempGTree != null )
					{
						DirectoryTree_d startDir = locateDirectory( tempGTree.cDirectories, pathFromGen, 0);
						if( startDir != null )
						{
							TreeFileHdr_d oldFile = locateFile( startDir, fileHdr ); 
							if( oldFile != null )
							{
								oldFile.cCRC = fileHdr.cCRC;
								oldFile.cVersion = fileHdr.cVersion;
								oldFile.cOutForEdit = fileHdr.cOutForEdit;
								oldFile.cEditor = fileHdr.cEditor;
								oldFile.cSoftLockUsers = fileHdr.cSoftLockUsers;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Searches only this directory's own files by name, skipping null entries.
	 */
	public static TreeFileHdr_d locateFile( DirectoryTree_d startDir, TreeFileHdr_d file) {
		
		TreeFileHdr_d curFile = null;
	
		for(int i=0; i<startDir.cFiles.size(); i++)
		{
			curFile = (TreeFileHdr_d)startDir.cFiles.get(i);
			if( curFile != null &&curFile.cName.equals( file.cName ) )
			{
				return curFile;
			}
	
		}
		return null;

	}

	/**
	 * Matches path[start] against the names in dirs and recurses into the match's subdirectories
	 * until the last element. For path [src, main], it finds src, then looks for main among src's
	 * subdirectories. A level with no match returns null, and an empty path throws from path.get.
	 */
	public static DirectoryTree_d locateDirectory( Vector dirs, Vector path, int start )
	{
		DirectoryTree_d curDir = null;
	
		for(int i=0; i<dirs.size(); i++)
		{
			curDir = (DirectoryTree_d)dirs.get(i);
			if( curDir.cThisDir.cName.equals((String)path.get(start)) )
			{
				if((path.size()-1) == start)
				{
					return curDir;
				}
				else
				{
					return locateDirectory( curDir.cSubDirs, path, ++start );
				}
	
	
			}
		}
		return null;
	}
	
	public static void invalidateSourceTree( String projName )
	{
		synchronized( SourceTreeMap )
		{
			SourceTreeMap.remove( projName );
		}
	}

	public static void invalidateGeneric( String projName, String genName )
	{
		synchronized( SourceTreeMap )
		{
			HashMap temp = (HashMap)SourceTreeMap.get( projName );
			if( temp != null )
				temp.remove( genName );
		}
	}

}
