package scm.eclipse.wrappers;

import com.sun.net.ssl.internal.ssl.Provider;

import java.rmi.Naming;
import java.security.Security;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import scm.interfaces.Generic_int;
import scm.interfaces.Project_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.presentation.common.ChitRegistry;
import scm.transport.Pref_d;
import scm.utilities.Heart;
import scm.utilities.ParsePerms;
import scm.utilities.ParseThrowable;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.StringMuddle;

/**
 * SolroTor Authorization Manager keeps the login and project sessions
 * with SolroTor servers. Its entry points are used for login, logout,
 * and validate user methods.
 * 
 */
public class SolroTor_AuthManager
{
	/** Holds the list of currently active login session with the server */
	static private Map loginSessions = 
	Collections.synchronizedMap(new HashMap());
	/** Holds the list of currently active project sessions */
	static private Map projectSessions = 
	Collections.synchronizedMap(new HashMap());
	
	/**
	 * Validates server connectivity and the user's access to the project
	 * and generic.
	 * @param in Vector containing the servers validation parameters
	 * @param password String containing the user's password
	 * @return boolean indicating if the server is valid or not
	 */ 
	public static boolean validateServer (Vector in, String password) 
	throws Exception
	{
		boolean rc = false;
		
		Scmd_int conduit = null;
		User_int user = null;
			
		// The descriptor layout is in[0] host, in[1] port, in[2] user id, in[3] project and in[4]
		// generic. Every public method here reads it by these indexes.
		String url = 
			new String("rmi://" + (String)in.get(0) + ":" + 
			(String)in.get(1) + "/scmd");
		
		try
		{
			// addProvider returns -1 and changes nothing when a provider of that name is already
			// installed, so repeated calls are harmless.
			Security.addProvider(new Provider());
			
			conduit = (Scmd_int)Naming.lookup(url);

			user = conduit.login(
				(String)in.get(2), 
				StringMuddle.muddle(password), 
				ChitRegistry.createChit((String)in.get(2)));
						
			if ( user == null )
			{
				throw new Exception("Connection Refused: Invalid user <" + 
										(String)in.get(2)+ "> or password.");
			}
			
		// Verify that the user is part of the defined project on the server
		Vector<String> projects = user.getProjects();	
			
		boolean foundProject = false;
		for ( int i=0;i<projects.size();i++ )
		{
			if ( ((String)in.get(3)).equals( (String)projects.elementAt(i) ) )
			{
				foundProject = true;
				break;
			}
		}

		if ( !foundProject )
		{
			throw new Exception("Validation Error: User <" + 
				(String)in.get(2)+ "> " + "is not part of " + 
				"project <" + (String)in.get(3) + ">\n" + 
				"Check the user id, project name and permissions." +
				" User Id and\nproject are both case sensitive.");
		}
		
			
		Project_int project = user.getProject(
									(String)in.get(3), 
									ChitRegistry.createChit(user.getUserId()));
			
		Generic_int generic = null;
		String errorString = null;
		try
		{
			generic = project.getGeneric( (String)in.get(4) );
		}
		catch (Exception exGeneric)
		{
			errorString = ParseThrowable.tidyExceptionMessage(exGeneric);
		}
			
		// A failed lookup reports the server's message when there is one. Otherwise it reports
		// that the generic is missing.
		if ( generic == null )
		{
			if ( errorString != null )
				throw new Exception("Validation Error: " + errorString);
			else
				throw new Exception("Validation Error: " + 
					"Failed to locate generic <" + 
					(String)in.get(4) + ">");
		}
		
		// The generic must also appear in the project's generic list. A null list skips this
		// check, so only the lookup above applies.
		Vector<String> genList = project.getGenerics();
		if(genList != null)
		{
			int iGen = genList.indexOf((String)in.get(4));
			if(iGen == -1)
			{
				throw new Exception(	"User does not have permissions to view generic "+
										(String)in.get(4));
			}
		}
		
		// Validation logs in and off again without putting anything into loginSessions. The url
		// passed as the key is not a login key, so the cache is left unchanged.
		closeSession( 
			url, 
			user, 
			conduit, 
			(String)in.get(2) );
		rc = true;
	}
	catch (SecurityException se)
	{
		// These two handlers rethrow without calling closeSession. Only the general Exception
		// handler logs the user off.
		throw new Exception("SecurityManager will not allow adding " + 
			"SSL provider \n" + se.getMessage());
	}
	catch (ClassNotFoundException cnfe)
	{
		throw new Exception(
			"Unable to find default SSL Provider: " + cnfe.getMessage());
	}
	catch (Exception e)
	{
		closeSession( 
			url, 
			user, 
			conduit, 
			(String)in.get(2) );
		throw e;
	}
		return rc;
	}
	
	/**
	 * Logs the user in to the server which allows the subsequent calls for 
	 * user specific commands without having to create or lookup the 
	 * connection specific details again
	 * @param in Vector containing the servers required login parameters
	 * @param password String containing the user's password
	 */ 
	public static void login (Vector in, String password)
	throws Exception
	{
		Scmd_int conduit = null;
		User_int user = null;
		
		String url = 
			new String("rmi://" + (String)in.get(0) + ":" + 
			(String)in.get(1) + "/scmd");
		
		// Login sessions are keyed "user@host:port", so host "srv", port "1099" and user "u1" give
		// "u1@srv:1099". Project keys append ":project", giving "u1@srv:1099:core". One user may
		// hold sessions on several servers at once.
		String sessionKey = (String)in.get(2) + "@";
		sessionKey = sessionKey + (String)in.get(0) + ":" + (String)in.get(1);
		
		try
		{
			// Attempt to establish the server's security details
			Security.addProvider(new Provider());
			
			conduit = (Scmd_int)Naming.lookup(url);

			user = conduit.login(
				(String)in.get(2), 
				StringMuddle.muddle(password), 
				ChitRegistry.createChit((String)in.get(2)));

			// A null user means the server refused the credentials. It goes through the general
			// handler below, so the session is closed first.
			if ( user == null )
			{
				throw new Exception("Login Failure");
			}

			Boolean sslEnabled = new Boolean(conduit.isSSLEnabled());
			
			// The user is now authenticated, record all of this info into the
			// cache
			Vector cacheEntry = new Vector();
			cacheEntry.addElement(conduit);
			cacheEntry.addElement(user);
			cacheEntry.addElement(sslEnabled);
			// Stored before the project is cached, because cacheProjectSession reads the conduit
			// and user back from this entry by the same key. The entry layout is [conduit, user,
			// Boolean SSL flag], and getSSLStatus, logoff and shutdown read it by index.
			loginSessions.put( sessionKey, cacheEntry );
			
			// create the full project session key
			String projectSessionKey = 
				sessionKey + ":" + (String)in.get(3);
			
			// cache the project information if it doesn't already exist
			if ( !isProjectCached(projectSessionKey) )
			{
				cacheProjectSession(in);
			}
	
			// Use the Project & Generic details to determine if the user has
			//the appropriate access to the Generic
			Project_int project = 
				(Project_int)getProjectSession(projectSessionKey).get(0);
			Vector<String> genList = project.getGenerics();
			if(genList != null)
			{
				int iGen = genList.indexOf((String)in.get(4));
				if(iGen == -1)
				{
					throw new Exception(	"User does not have permissions to view generic "+
											(String)in.get(4));
				}
			}
	
			// Start the heart process for the user
			Heart.instance(user);
		}
		catch (SecurityException se)
		{
			throw new Exception("SecurityManager will not allow adding " + 
				"SSL provider \n" + se.getMessage());
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new Exception(
				"Unable to find default Provider: " + cnfe.getMessage());
		}
		catch (Exception e)
		{
			// A failure at any later step logs off and removes the login entry just stored, so no
			// half-built session stays cached. A project entry cached before the failure is not
			// removed here.
			closeSession(
				sessionKey, 
				user, 
				conduit, 
				(String)in.get(2) );

			throw e;
		}
	}
	
	public static boolean getLoginStatus(String sessionKey)
	{
		return loginSessions.containsKey(sessionKey);
	}
	
	public static boolean getSSLStatus(String sessionKey)
	{
		// Precondition: the key must be logged in. An unknown key gives a null entry and a
		// NullPointerException.
		Vector cacheEntry = (Vector)loginSessions.get(sessionKey);
		return ( ((Boolean)cacheEntry.get(2)).booleanValue() );
	}
	
	/**
	 * Returns the generics of the project named in the session descriptor
	 * @param in Vector of strings containing the full session descriptor
	 * @return Vector of Strings of generic names
	 */ 
	public static Vector getGenerics(Vector in)
	throws Exception
	{
		Scmd_int conduit = null;
		User_int user = null;
		Vector<String> genList = null;

		try
		{
			String sessionKey = (String)in.get(2) + "@";
			sessionKey = sessionKey + (String)in.get(0) + ":" + (String)in.get(1);
	
			if ( !getLoginStatus( sessionKey ) )
			{
				throw new Exception("User <" + (String)in.get(2)+ ">" + 
							" needs to login to server: " + sessionKey );
			}
			
			Vector cacheEntry = getLoginSession(sessionKey);
			conduit = (Scmd_int)cacheEntry.get(0);
			user = (User_int)cacheEntry.get(1);
			
			// create the full project session key
			String projectSessionKey = 
			sessionKey + ":" + (String)in.get(3);
			
			// cache the project information if it doesn't already exist
			if ( !isProjectCached(projectSessionKey) )
			{
				cacheProjectSession(in);
			}
	
			// Use the cached project details to get the list of generics
			Vector projectEntry = getProjectSession(projectSessionKey);
			Project_int project = (Project_int)projectEntry.get(0);
			
			genList = project.getGenerics();
		}
		catch (Exception e)
		{
			throw e;
		}
		
		return genList;
	}
	
	/**
	 * Returns the relative generics of the generic named in the session
	 * descriptor
	 * @param in Vector of strings containing the full session descriptor
	 * @return Vector of Strings of relative generic names
	 */ 
	public static Vector getRelativeGenerics(Vector in)
	throws Exception
	{
		Scmd_int conduit = null;
		User_int user = null;
		Vector<String> relGenList = null;

		try
		{
			String sessionKey = (String)in.get(2) + "@";
			sessionKey = sessionKey + (String)in.get(0) + ":" + (String)in.get(1);
	
			if ( !getLoginStatus( sessionKey ) )
			{
				throw new Exception("User <" + (String)in.get(2)+ ">" + 
							" needs to login to server: " + sessionKey );
			}
			
			Vector cacheEntry = getLoginSession(sessionKey);
			conduit = (Scmd_int)cacheEntry.get(0);
			user = (User_int)cacheEntry.get(1);
			
			// create the full project session key
			String projectSessionKey = 
			sessionKey + ":" + (String)in.get(3);
			
			// cache the project information if it doesn't already exist
			if ( !isProjectCached(projectSessionKey) )
			{
				cacheProjectSession(in);
			}
	
			// Use the Project & Generic details to find the specific generic
			// in question and get its relative generics
			Vector projectEntry = getProjectSession(projectSessionKey);
			Project_int project = (Project_int)projectEntry.get(0);
			Generic_int generic = project.getGeneric( (String)in.get(4) );
			if ( generic == null )
			{
				throw new Exception(
					"Failed to locate generic <" + (String)in.get(4) + ">");
			}
	
			relGenList = generic.getRelativeGenerics();
	
			// Remove the generic itself from the list of relative generics
			relGenList.removeElement( (String)in.get(4) );
		}
		catch (Exception e)
		{
			throw e;
		}
		
		return relGenList;
	}
	
	/**
	 * Retrieves the user's preference for the unlock option
	 * @param sessionKey String containing the login session key
	 * @return String of the unlock option
	 */ 
	public static String getUnlockPref(String sessionKey)
	throws Exception
	{
		Vector prefs = null;
		
		try
		{
			if ( !getLoginStatus( sessionKey ) )
			{
				throw new Exception("User needs to " + 
							"login to server: " + sessionKey );
			}
			
			Vector cacheEntry = getLoginSession(sessionKey);
			User_int user = (User_int)cacheEntry.get(1);
	
			// Get the preferences for the user and return it
			Pref_d pref_d = user.getPreferences();
			if ( pref_d == null )
				throw new Exception("Unable to retrieve user preferences.");
			
			return pref_d.cUnlockOption;
		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * Determines whether the generic uses the common check-out preference
	 * @param sessionKey String containing the login session key
	 * @param projName String containing the project name
	 * @param genName String containing the generic name
	 * @return boolean of the generic's check-out preference
	 */ 
	public static boolean getCheckoutPref(String sessionKey,
											String projName,
											String genName)
	throws Exception
	{
		Vector prefs = null;
		
		try
		{
			if ( !getLoginStatus( sessionKey ) )
			{
				throw new Exception("User needs to " + 
							"login to server: " + sessionKey );
			}
			
			Vector cacheEntry = getLoginSession(sessionKey);
			User_int user = (User_int)cacheEntry.get(1);

			// Project & Generic details to find the specific generic
			// in question
			Project_int project = user.getProject( projName, 
												ChitRegistry.createChit(user.getUserId()));
			Generic_int generic = project.getGeneric( genName );
	
			// Determine the auto checkout option that the generic wants to
			// use
			
			return generic.isCheckOutPreferenceCommon();
		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * Retrieves a vector of proxy settings for connecting to the server
	 * @param String containing the full session descriptor
	 * @return Vector of the proxy strings
	 */ 
	public static Vector getProxyPrefs(String sessionKey)
	throws Exception
	{
		String proxyHost = null;
		String proxyPort = null;
		Pref_d prefs = null;
		Vector prefVect = null;
		
		try
		{
			if ( !getLoginStatus( sessionKey ) )
			{
				throw new Exception("User needs to " + 
							"login to server: " + sessionKey );
			}

			Vector cacheEntry = getLoginSession(sessionKey);
			User_int user = (User_int)cacheEntry.get(1);
	
			// Get the preferences for the user and return it
			prefs = user.getPreferences();
			if ( prefs == null )
				throw new Exception("Unable to retrieve user preferences.");
			
			// The returned layout is [host, port, Boolean useProxy]. A null host or port falls
			// back to "localhost" and "1102".
			proxyHost = prefs.cProxyHost;
			if(proxyHost == null)
				proxyHost = "localhost";
			proxyPort = prefs.cProxyPort;
			if(proxyPort == null)
				proxyPort = "1102";
			
			Boolean useAsProxy = new Boolean(prefs.cUseProxy);
			prefVect = new Vector();
			prefVect.add(proxyHost);
			prefVect.add(proxyPort);
			prefVect.add(useAsProxy);
		
		}
		catch (Exception e)
		{
			throw e;
		}
		
		return prefVect;
	}

	/**
	 * Sets the proxy settings for connecting to the server
	 * @param String containing the full session descriptor
	 * @param Vector of the proxy strings
	 */ 
	public static void setProxyPrefs(String sessionKey, Vector proxyPrefVect)
	throws Exception
	{
		try
		{
			if ( !getLoginStatus( sessionKey ) )
			{
				throw new Exception("User needs to " + 
							"login to server: " + sessionKey );
			}
			
			Vector cacheEntry = getLoginSession(sessionKey);
			User_int user = (User_int)cacheEntry.get(1);
	
			// Get the preferences for the user
			Pref_d pref_d = user.getPreferences();
			if ( pref_d == null )
				throw new Exception("Unable to retrieve user preferences.");
			
			// The input must use the same layout as getProxyPrefs returns. Null host or port
			// entries get the same defaults.
			String proxyHost = (String)proxyPrefVect.get(0);
			if(proxyHost == null)
				proxyHost = "localhost";
			String proxyPort = (String)proxyPrefVect.get(1);
			if(proxyPort == null)
				proxyPort = "1102";
			
			Boolean useAsProxy = (Boolean)proxyPrefVect.get(2);

			pref_d.cProxyHost = proxyHost;
			pref_d.cProxyPort = proxyPort;
			pref_d.cUseProxy = useAsProxy;
		
			// Changes to pref_d take effect only through this call back to the user handle.
			user.setPreferences(pref_d);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	
	/**
	 * Returns the specified login session record from the cache
	 * @param String of the session key
	 * @return Vector containing the Session records
	 */ 
	static Vector getLoginSession (String sessionKey)
	{
		return (Vector)loginSessions.get(sessionKey);
	}

	/**
	 * See if the specified project is cached in the client's project session
	 * @param String of the session key
	 * @return Boolean indicating if the project exists or not
	 */ 
	static boolean isProjectCached (String projectSessionKey)
	{
		return projectSessions.containsKey(projectSessionKey);
	}


	/**
	 * Creates project session to the server which allows the subsequent calls 
	 * for project specific commands without having to create or lookup the 
	 * project specific details again
	 * @param in Vector containing the project's required login parameters
	 */ 
	static void cacheProjectSession (Vector in)
	throws Exception
	{
		Scmd_int conduit = null;
		User_int user = null;
			
		String projectSessionKey = null;
			
		String url = 
			new String("rmi://" + (String)in.get(0) + ":" + 
			(String)in.get(1) + "/scmd");
		
		String sessionKey = (String)in.get(2) + "@";
		sessionKey = sessionKey + (String)in.get(0) + ":" + (String)in.get(1);
		
		try
		{
			// Precondition: a login session for this key already exists. Otherwise cacheEntry is
			// null and this throws.
			Vector cacheEntry = getLoginSession(sessionKey);
			conduit = (Scmd_int)cacheEntry.get(0);
			user = (User_int)cacheEntry.get(1);
			
			// Record all of the project info into the cache based on the
			// user's project session key
			projectSessionKey = sessionKey + ":" + (String)in.get(3);
			
			String userId = user.getUserId();
			Project_int project = 
			user.getProject( (String)in.get(3), ChitRegistry.createChit(userId));
			ScmClientReservationManager res = ScmClientReservationManager.getInstance( 
				conduit,
				(String)in.get(0) );
			
			// The project entry layout is [project, reservation manager, categories]. Readers
			// fetch these by index 0, 1 and 2.
			Vector projectEntry = new Vector();
			projectEntry.addElement(project);
			projectEntry.addElement(res);
			
			// Determine the full list of categories that the user can see
			Vector<String> categories = project.getCategories( userId );
			// The project engineer role is added at most once, even if the server already lists
			// it.
			if ( user.isProjectEng() 
					&& 
					( categories.indexOf(ParsePerms.projectEngineerRole) == -1 ) 
				 )
			{
				categories.add(ParsePerms.projectEngineerRole);
			}
			// For an administrator the list is emptied. An empty category list therefore stands
			// for "all categories", not "none".
			if ( user.isAdministrator() )
			{
				// If you are an administrator, you can see all of the categories!
				categories.clear();
			}
			
			// Add the categories into the projectEntry
			projectEntry.addElement(categories);
			
			// Cache the project information based on the key
			projectSessions.put(
				projectSessionKey, 
				projectEntry);
		}
		catch (Exception e)
		{
			throw e;
		}
	}


	/**
	 * Returns a the sessions Project record from the cache
	 * @param String containing the current project sessionKey
	 * @return Vector containing the sessions specific details required
	 * within a project walking the tree
	 */ 
	static Vector getProjectSession (String sessionKey)
	{
		return (Vector)projectSessions.get(sessionKey);
	}

	/**
	 * Shutdown the Authorization Manager and logoff server connections
	 */ 
	public static void shutdown ()
	{
		String userId = null;

		Vector cacheEntry = null;
		User_int user = null;
		Scmd_int conduit = null;

		int numLogins = loginSessions.size();
		// Iterating over a snapshot array keeps the loop away from the live map. Each logoff
		// failure is ignored, so every remaining session is still attempted.
		Object[] loginArray = loginSessions.values().toArray();
		for ( int i=0;i<loginArray.length;i++ )
		{
			cacheEntry = (Vector)loginArray[i];
			conduit = (Scmd_int)cacheEntry.get(0);
			user = (User_int)cacheEntry.get(1);
			
			try
			{
				userId = user.getUserId();
				user.logoff();
				conduit.logoff(
								userId, 
								ChitRegistry.chits);
			}
			catch (Exception se_logoff)
			{
			}
		}

		ScmClientReservationManager.shutDown();

		// After shutdown both maps are null, so any later call into this class will fail. Shutdown
		// must be the last call.
		loginSessions = null;
		projectSessions = null;
	}
	
	/**
	 * Logoff a server connection
	 */ 
	public static void logoff (String sessionKey)
	{
		String userId = null;

		Vector cacheEntry = (Vector)loginSessions.get(sessionKey);
		Scmd_int conduit = (Scmd_int)cacheEntry.get(0);
		User_int user = (User_int)cacheEntry.get(1);

		try
		{
			userId = user.getUserId();
			
			if ( (conduit == null) || (userId == null) )
				return;
			
			if(user != null)
				user.logoff();
				
			if(conduit != null)
				conduit.logoff(userId, ChitRegistry.chits);
		}
		catch (Exception se_logoff)
		{
		}
		
		// Remove the connection
		loginSessions.remove(sessionKey);

		// Remove all project sessions associated with this connection
		synchronized(projectSessions)
		{
			// The iteration has to be synchronized on the map itself, because the keySet of a
			// synchronizedMap is not locked while it is iterated. Project keys begin with the
			// login key, so a prefix match drops every project of this login.
			for(Iterator i = projectSessions.keySet().iterator(); i.hasNext(); ) 
			{
				String key = (String)i.next();
				if (key.startsWith(sessionKey))
				{
					i.remove();
				}
 			}
		}
	}
	
	/**
	 * Close a session, logging off the user and the server connection and
	 * removing the login session from the cache
	 * 
	 * @param sessionKey The key of the login session
	 * @param user The user's remote handle
	 * @param conduit The server's remote handle
	 * @param userId The owner of the session
	 */ 
	private static void closeSession (String sessionKey, 
									User_int user,
									Scmd_int conduit,
									String userId)
	{
		// With no conduit or user id, nothing is logged off and the cache entry stays in place.
		if ( (conduit == null) || (userId == null) )
			return;
		
		try
		{
			if(user != null)
			{
				// When a user handle exists, the server's user id replaces the one passed in.
				userId = user.getUserId();
				user.logoff();
			}
			if(conduit != null)
				conduit.logoff(userId, ChitRegistry.chits);
				
			// The entry is removed only if both logoffs succeed. A remote failure leaves it
			// cached.
			loginSessions.remove(sessionKey);
		}
		catch (Exception se_logoff)
		{
		}
	}
}
