/*
 * Builds a GenericTree_d transport tree from a persistent Generic_p. It copies the generic's
 * descriptive fields into a Generic_d and wraps each of its directories in a DirectoryTree_d. When
 * a view definition filters this generic, it keeps only directories on the path to a listed
 * directory. For fewer than 5000 directories, the kept entries go onto a ScmTreeQueue, which
 * DirectoryTree_dFactory.fillDirectory drains to fill their subtrees before the tree is marked
 * cached. Larger trees are returned with only those entries and cCache false.
 */
package scm.transport;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import scm.persistent.Directory_p;
import scm.persistent.Generic_p;
import scm.persistent.Release_p;
import scm.utilities.SCMFileMgmt;
import scm.utilities.ScmTreeQueue;

public class GenericTree_dFactory
{
    /**
     * Directory count at which subtree filling is skipped: 4999 directories are filled here, while
     * 5000 or more are not.
     */
    private static final int directoryQueueThreshold = 5000;

    /**
     * Same as the two-argument form with no view definition, so no directory is filtered out.
     */
    public static GenericTree_d createGenericTree_d(Generic_p generic) throws Exception
    {
        return createGenericTree_d( generic, null );
    }

    public static GenericTree_d createGenericTree_d(Generic_p generic, ViewDefn_d viewDefn) throws Exception
    {
        Generic_d         genericDesc;
        DirectoryTree_d   dirDesc;
        DirectoryTree_d   found;
        GenericTree_d     topTreeItem;
        Vector            directories;
        Directory_p       directory;
        String            predName;
        String            baseRelName = "";
        ScmTreeQueue      queue = null;
        boolean           cacheDirTree = false;
        Release_p         baseRelease;
        Vector            dirs = null;
        String            fullPath;
        String            pathInViewDefn;

        directories = new Vector();
        topTreeItem = new GenericTree_d();
        predName = "";

        // A missing base release or predecessor leaves its name as the empty string in the
        // Generic_d.
        baseRelease = generic.getBaseRelease();
        if ( baseRelease != null )
        {
           baseRelName = baseRelease.getName();
        }

        if ( generic.getPredecessor() != null )
        {
             predName = generic.getPredecessor().getName();
        }
        topTreeItem.cDirectories = new Vector();
        genericDesc = new Generic_d( generic.getName(),
                                     generic.getDesc(),
                                     predName,
                                     generic.getCreatedOnDateTime(),
                                     baseRelName,
                                     generic.getProject().getName()
                                   );
        topTreeItem.cThisGeneric = genericDesc;
        genericDesc.setAccessLists( generic.getReadOnlyList(), generic.getHideList() );
        // cacheDirTree is still false at this point; cCache only becomes true after the queue has
        // been drained below.
        topTreeItem.cCache = cacheDirTree;
        generic.getDirectories( directories );

        // Small trees are filled and cached right away
        if ( directories.size() < directoryQueueThreshold )
        {
          queue = new ScmTreeQueue();
          cacheDirTree = true;
        }

        for ( int i = 0; i < directories.size(); i++ )
        {
          directory = (Directory_p)directories.get( i );
          // The filter check and the directory list are fetched again on every pass. A null list
          // becomes empty, so a filtered generic with no listed directories keeps none.
          if ( viewDefn != null && viewDefn.genericIsFiltered( generic.getName() ) )
          {
           dirs = viewDefn.getDirs( generic.getName() );
           if ( dirs == null )
           {
               dirs = new Vector();
           }

           fullPath = SCMFileMgmt.convertFileSeparator( directory.getFullPath() );
           Iterator itr = dirs.iterator();
           pathInViewDefn = null;
           while ( itr.hasNext() )
           {
             String filteredDir = SCMFileMgmt.convertFileSeparator( itr.next().toString() );
                 // A directory is kept when it equals a listed path or is an ancestor of one. With
                 // separator "/", "src" matches "src" and "src/util/a" but not "srcold".
                 if ( filteredDir.startsWith( fullPath + File.separator ) || filteredDir.equals( fullPath ) )
                 {
                    pathInViewDefn = fullPath;
                    break;
                 }
           }

           // Build a tree of all directories having either a child or parent in
           // the ViewDefn or which is in the view defn.

           if ( pathInViewDefn != null )
           {
             dirDesc = DirectoryTree_dFactory.createDirectoryTree_d( directory );
             topTreeItem.cDirectories.add( dirDesc );
             if ( cacheDirTree == true )
             {
                 queue.insert( dirDesc );
                 queue.incrementCount();
             }
           }
          }
          else
          {
           dirDesc = DirectoryTree_dFactory.createDirectoryTree_d( directory );
           topTreeItem.cDirectories.add( dirDesc );
           if ( cacheDirTree == true )
           {
               queue.insert( dirDesc );
               queue.incrementCount();
           }
          }
        }
        if ( cacheDirTree == true )
        {
            while ( !queue.isEmpty() )
            {
             found = (DirectoryTree_d)queue.remove();
               // fillDirectory gets the queue itself, the generic and the view's directory list,
               // which is null when the generic is not filtered.
               DirectoryTree_dFactory.fillDirectory( found,
                                                     queue,
                                                     generic,
                                                     dirs
                                                   );
             // A count of -1 after a fill ends the drain early, yet the tree is still marked
             // cached below.
             if ( queue.getCount() == -1 )
             {
                 queue = null;
                 break;
             }
            }
            topTreeItem.cCache = true;
            queue = null;
        }
        return (topTreeItem);

    }
}
