package scm.transport;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Keeps the most recent entries for each project/generic pair, newest first and at most maxHistory
 * long. Keys have the form project + ":" + generic.
 */
public class LRDData_d implements Serializable {
  
  private TreeMap data = null;
  
	// Store the maximum number of history elements per key
  private static int maxHistory = 5;

	// String used to separate different sections of a key
	private static String separator = ":";
  
	// Constructor
  public LRDData_d() {
    data = new TreeMap();
  }

	// Get the LRD data for the given project/generic combination
  public Vector getLRDData(String aProject, String aGeneric) {
    
    // When a pair has no entry, a new list holding only the user's home directory is returned. It
    // is not stored, so changes to it are lost.
    Vector lrdData = (Vector) data.get(aProject + separator + aGeneric);

    // If the lrdData doesn't exist then create it
    if (lrdData == null) {
      lrdData = new Vector();
      lrdData.add(System.getProperty("user.home"));
    }
    
    return lrdData;
  }
  
	// Add the specified entry to the LRD data
  public void setLRDData(String aProject, String aGeneric, String aEntry) {
    
    Vector lrdData = null;
    lrdData = ((Vector) data.get(aProject + separator + aGeneric)); 

    // If lrdData doesn't exist then initialize it
    if (lrdData == null) {
      lrdData = new Vector();
      // A new pair starts with just this entry; the home-directory default is not added.
      lrdData.add(aEntry);
      data.put(aProject + separator + aGeneric, lrdData);
    } else {
  
			// If the entry doesn't exist in lrdData then add it.
      if (!lrdData.contains(aEntry)) {
        // Either branch leaves aEntry at index 0. Trimming from the end drops the oldest, so
        // adding a sixth distinct entry removes the fifth-oldest.
        lrdData.insertElementAt(aEntry, 0);
      } else {
				// If the entry does exist in lrdData then remove it and 
				// insert it at the beginning of the list.
        lrdData.remove(aEntry);
        lrdData.insertElementAt(aEntry, 0);
      }
    
			// Remove any entries from lrdData that make it larger than maxHistory   
      while (lrdData.size() > maxHistory) {
        lrdData.remove(lrdData.size()-1);
      }
    }
    
  }

	// Rename a given project.
  public void renameProject(String aOldName, String aNewName) {

		// Don't do anything if the project names are the same.
		if (aNewName.equals(aOldName))
			return;

		// Get the size of the old name.
		int oldNameSize = aOldName.length();

		// Get the keys from the data hash.
		Vector keys = new Vector(data.keySet());

		// Search through the hash.  Each key is in the format:
		// project.separator.generic.
		String check = null;
		String newKey = null;
		// The loop walks a copy of the keys because it puts and removes keys in data. The +1 in
		// the substring skips the one-character separator.
		for (int z=0; keys != null && z < keys.size(); z++) {

			// Get the name.
			check = (String) keys.elementAt(z);

			// Does the check start with old project name plus separator?
			if (check.startsWith(aOldName + separator)) {

				// It did; change the project name.
				newKey =
					aNewName + separator + check.substring(oldNameSize + 1);

				// Add to the hash.
				data.put(newKey, data.get((String) check));

				// Remove the old one.
				data.remove(check);

			}

		}

	}

	// Rename a given generic.
  public void renameGeneric(String aProject, String aOldName, String aNewName) {

    // If oldName has no entry, put stores a null value under newName, and getLRDData then treats
    // that pair as empty.
    String oldName = aProject + separator + aOldName;
    String newName = aProject + separator + aNewName;

		// Don't do anything if the generic names are the same.
		if (newName.equals(oldName))
			return;

		// Add to the hash.
		data.put(newName, data.get(oldName));

		// Remove the old one.
		data.remove(oldName);

	}
  
  /**
   * Keys come out in TreeMap sort order, one line per key.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    Iterator iter = data.keySet().iterator();
    
    while (iter.hasNext()) {
      String key = (String) iter.next();
      
      buf.append("lrdKey={"+key+"}, value=" + 
        data.get(key) + "\n");
    }
    
    return buf.toString();
  }
  
  // Serializable ID
  public static final long serialVersionUID = 124251889360445912L;
}
