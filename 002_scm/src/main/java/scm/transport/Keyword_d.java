package scm.transport;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Holds the values used to expand $Keyword$ markers for one file, and records which markers have
 * already been handled.
 */
public class Keyword_d implements Serializable {

	//  All the expandable keywords.
  public static final String AUTHOR = "[$]Author[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@"
      + "#\\^()\\{\\}\\[\\]\\-_]*[$]";
  /**
   * Each pattern matches a dollar sign, the keyword name, any run of the listed characters, and a
   * closing dollar sign. So both "$Date$" and an expanded "$Date: ... $" match. The character
   * class has no $, so a match ends at the next dollar sign. A value holding a character outside
   * the class, such as + or =, stops the marker from matching.
   */
  public static final String DATE = "[$]Date[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@#"
      + "\\^()\\{\\}\\[\\]\\-_]*[$]";
  public static final String HEADER = "[$]Header[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`"
      + "~@#\\^()\\{\\}\\[\\]\\-_]*[$]";
  public static final String ID = "[$]Id[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@#\\^()"
      + "\\{\\}\\[\\]\\-_]*[$]";
  public static final String REVISION = "[$]Revision[\\sa-zA-Z0-9.:/\\\\,<>\\"
      + "?;'`~@#\\^()\\{\\}\\[\\]\\-_]*[$]";
  public static final String SOURCE = "[$]Source[\\sa-zA-Z0-9.:/\\\\,<>\\?;"
      + "'`~@#\\^()\\{\\}\\[\\]\\-_]*[$]";
  public static final String PATH = "[$]Path[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@#\\"
      + "^()\\{\\}\\[\\]\\-_]*[$]";

  // Additional keywords.
  public static final String CR = "[$]CR[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@#\\^()"
      + "\\{\\}\\[\\]\\-_]*[$]";
  public static final String STATE = "[$]State[\\sa-zA-Z0-9.:/\\\\,<>\\?;'`~@"
      + "#\\^()\\{\\}\\[\\]\\-_]*[$]";
  public static final String PROJECT = "[$]Project[\\sa-zA-Z0-9.:/\\\\,<>\\?;"
      + "'`~@#\\^()\\{\\}\\[\\]\\-_]*[$]";
  public static final String GENERIC = "[$]Generic[\\sa-zA-Z0-9.:/\\\\,<>\\?;"
      + "'`~@#\\^()\\{\\}\\[\\]\\-_]*[$]";

	// Variable names.
  private String author = null;
  private String date = null;
  private String path = null;
  private String source = null;
  private String revision = null;
  private String cr = null;
  private String state = null;
  private String project = null;
  private String generic = null;

	// List of all the keywords that have already been expanded or discovered.
  private Vector foundKeywords = null;

	// Cache of all the compiled patterns for the keywords.
  private static HashMap patternCache = null;

	// List of expandable keywords.
  private static String[] expandableKeywords = null;


  //  Constructor
  public Keyword_d(String aAuthor, String aDate,
      String aPath, String aSource, String aRev, String aCR, String aState,
      String aProject, String[] aGeneric) {

    //  Assign all the instance variables.
    author = aAuthor; 
    date = aDate; 
    path = aPath; 
    source = aSource; 
    revision = aRev; 
    cr = aCR; 
    state = aState;
    project = aProject;

		// Combine the generics into a string.
    generic = new String(); 
    // aGeneric must not be null. For {"a", "b"}, generic becomes "a, b".
    for (int i=0; i < aGeneric.length; i++) {

			// If this the last one then don't add a comma.
      if ((i+1) == aGeneric.length)
        generic = generic + aGeneric[i];

			// Otherwise add the comma and a space.
      else generic = generic + aGeneric[i] + ", ";

    }

		// Initialize the foundKeywords vector so it can be used.
    foundKeywords = new Vector(); 

		// Initialize the pattern cache so it can be used.
		patternCache = new HashMap();

  }

	// Mark the specified keyword so we know it's been found and/or expanded.
  public void markFound(String aKeyword) {
    // Duplicates are kept; alreadyFound only tests membership.
    foundKeywords.add(aKeyword);
  }

	// Check to see if the specified keyword has already been found and/or
	// expanded.
  public boolean alreadyFound(String aKeyword) {
    // The test uses equals, so callers must pass the same string that was given to markFound.
    return foundKeywords.contains(aKeyword);
  }

  // Return an array containing all the keywords that can be expanded.
	// The array is created on the first call.
  public String[] getExpandableKeywords() {

    // The array is static and built on the first call. Every caller gets the same array, so
    // changing an element changes it for all. GENERIC must stay last, matching the fall-through
    // order in getExpandableKeyword and getExpandedKey.
    if (expandableKeywords == null) {

      // Create the array.
      expandableKeywords = new String[11];

      // Add each of the keywords to the array.
      expandableKeywords[0] = AUTHOR;
      expandableKeywords[1] = DATE;
      expandableKeywords[2] = HEADER;
      expandableKeywords[3] = ID;
      expandableKeywords[4] = REVISION;
      expandableKeywords[5] = SOURCE;
      expandableKeywords[6] = PATH;
      expandableKeywords[7] = CR;
      expandableKeywords[8] = STATE;
      expandableKeywords[9] = PROJECT;
      expandableKeywords[10] = GENERIC;

    }

    return expandableKeywords;

  }

	// Return a pattern for the keyword.  The static variable patternCache
	// is used to store all the keywords that have already been compiled so
	// they don't have to be compiled twice.
  public Pattern getExpandableKeyword(String aKeyword) {

		// Initialize a temporary storage variable.
		Pattern pattern = null;

    // Patterns are cached under their own source string. Any argument that equals none of the
    // named constants falls through to the GENERIC pattern.
    if (aKeyword.equals(AUTHOR)) {
			pattern = findCachedPattern(AUTHOR);
			// Two threads can both miss and compile. The later put only replaces an equal pattern.
			if (pattern == null) {
				pattern = Pattern.compile(AUTHOR);
				cachePattern(AUTHOR, pattern);
			}
			return pattern;
		}

    else if (aKeyword.equals(DATE)) {
			pattern = findCachedPattern(DATE);
			if (pattern == null) {
				pattern = Pattern.compile(DATE);
				cachePattern(DATE, pattern);
			}
			return pattern;
		}

    else if (aKeyword.equals(HEADER)) {
			pattern = findCachedPattern(HEADER);
			if (pattern == null) {
				pattern = Pattern.compile(HEADER);
				cachePattern(HEADER, pattern);
			}
			return pattern;
		}

    else if (aKeyword.equals(ID)) {
			pattern = findCachedPattern(ID);
			if (pattern == null) {
				pattern = Pattern.compile(ID);
				cachePattern(ID, pattern);
			}
			return pattern;
		}

    else if (aKeyword.equals(REVISION)) {
			pattern = findCachedPattern(REVISION);
			if (pattern == null) {
				pattern = Pattern.compile(REVISION);
				cachePattern(REVISION, pattern);
			}
			return pattern;
		}

    else if (aKeyword.equals(SOURCE)) {
			pattern = findCachedPattern(SOURCE);
			if (pattern == null) {
				pattern = Pattern.compile(SOURCE);
				cachePattern(SOURCE, pattern);
			}
			return pattern;
		}

    else if (aKeyword.equals(PATH)) {
			pattern = findCachedPattern(PATH);
			if (pattern == null) {
				pattern = Pattern.compile(PATH);
				cachePattern(PATH, pattern);
			}
			return pattern;
		}

    else if (aKeyword.equals(CR)) {
			pattern = findCachedPattern(CR);
			if (pattern == null) {
				pattern = Pattern.compile(CR);
				cachePattern(CR, pattern);
			}
			return pattern;
		}

    else if (aKeyword.equals(STATE)) {
			pattern = findCachedPattern(STATE);
			if (pattern == null) {
				pattern = Pattern.compile(STATE);
				cachePattern(STATE, pattern);
			}
			return pattern;
		}

    else if (aKeyword.equals(PROJECT)) {
			pattern = findCachedPattern(PROJECT);
			if (pattern == null) {
				pattern = Pattern.compile(PROJECT);
				cachePattern(PROJECT, pattern);
			}
			return pattern;
		}
    
		// Reached both for GENERIC and for any unrecognised keyword.
		pattern = findCachedPattern(GENERIC);
		if (pattern == null) {
			pattern = Pattern.compile(GENERIC);
			cachePattern(GENERIC, pattern);
		}
		return pattern;

  }

	//-------------------------------------------------------------------------
	// This method will return the Pattern associated with the specified key.
	// If the Pattern can't be found or hasn't been compiled, null will be
	// returned.
	//-------------------------------------------------------------------------
	private Pattern findCachedPattern(String aKey) {

		// Synchronize on patternCache so a thread doesn't try to access the
		// HashMap at the same time as another thread.
		Pattern matchingPattern = null;
		// patternCache is null until a Keyword_d has been constructed, so these helpers rely on
		// the constructor having run.
		synchronized (patternCache) {
			matchingPattern = (Pattern) patternCache.get(aKey);
		}
		return matchingPattern;

	}

	//-------------------------------------------------------------------------
	// This method will cache the specified Pattern.
	//-------------------------------------------------------------------------
	private void cachePattern(String aKey, Pattern aPattern) {

		// Synchronize on patternCache so a thread doesn't try to cache or
		// access a Pattern at the same time as another thread.
		synchronized (patternCache) {
			patternCache.put(aKey, aPattern);
		}
		return;

	}

  // Return the expanded format of a keyword.
  public String getExpandedKey(String aKeyword) {

    // As in getExpandableKeyword, an argument matching no named constant yields the Generic
    // expansion.
    if (aKeyword.equals(AUTHOR))
      return getAuthor();

    else if (aKeyword.equals(DATE))
      return getDate();

    else if (aKeyword.equals(HEADER))
      return getHeader();

    else if (aKeyword.equals(ID))
      return getId();

    else if (aKeyword.equals(REVISION))
      return getRev();

    else if (aKeyword.equals(SOURCE))
      return getSrc();

    else if (aKeyword.equals(PATH))
      return getPath();

    else if (aKeyword.equals(CR))
      return getCR();

    else if (aKeyword.equals(STATE))
      return getState();

    else if (aKeyword.equals(PROJECT))
      return getProject();

    else return getGeneric();

  }

  //  The following methods return the expanded keywords:
  public String getAuthor() { return "$Author: " + author + " $"; }
  /**
   * A null field appears as the text "null", for example "$Date: null $".
   */
  public String getDate() { return "$Date: " + date + " $"; }
  public String getSrc() { return "$Source: " + source + " $"; }
  public String getPath() { return "$Path: " + path + " $"; }
  public String getRev() { return "$Revision: " + revision + " $"; }
  public String getCR() { return "$CR: " + cr + " $"; }
  public String getState() { return "$State: " + state + " $"; }
  public String getProject() { return "$Project: " + project + " $"; }
  public String getGeneric() { return "$Generic: " + generic + " $"; }
  /**
   * path is followed directly by source with no space. Revision, date, author, cr and state
   * follow, separated by single spaces.
   */
  public String getHeader() { 
    return "$Header: " + path + source + " " + revision + " " + date + " " +
      author + " " + cr + " " + state + " $";
  }
  /**
   * Same layout as the Header expansion, but without path.
   */
  public String getId() {
    return "$Id: " + source + " " + revision + " " + date + " " +
      author + " " + cr + " " + state + " $";
  }

}
