/*
 * Answers the Eclipse client's permission questions for one user on one project view, each method
 * testing a different set of rights. Every method takes the same four-element vector (host, port,
 * user, project view) and follows the same steps. It builds a user@host:port key and refuses to go
 * on unless SolroTor_AuthManager reports a login for it. It then takes the session's user object,
 * makes sure the project session is cached under the key plus the view name, and merges the user's
 * and project's permissions. The class keeps no state of its own; all session and project caching
 * lives in SolroTor_AuthManager.
 */
package scm.eclipse.wrappers;

import java.util.Vector;

import scm.interfaces.Project_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.utilities.ParsePerms;

/**
 * 
 * The SolroTor_PermsWrapper checks the combined user and project
 * permissions of a logged in user for the requests of the Eclipse Client.
 *
 */
public class SolroTor_PermsWrapper
{
	/**
	 * checkExtractPerms - checks for Extraction (check out) Files Permissions
	 * @param _project - Vector of host, port, user and project parameters
	 * @return boolean permission result
	 * @throws Exception
	 */
	public static boolean checkExtractPerms(Vector _project) throws Exception
	{
		Scmd_int p_server = null;
		User_int p_user = null;
		Project_int p_project = null;
		
		try
		{
		    // Index 2 of the vector is the user name and indexes 0 and 1 are host and port, so
		    // user "dev" on host "scmhost" port "5000" gives the login key "dev@scmhost:5000"; a
		    // vector with fewer than four elements makes get throw ArrayIndexOutOfBoundsException.
		    String l_serverAddressStr = (String) _project.get(2)+"@";
		    String l_serverAddress = l_serverAddressStr+(String) _project.get(0)+":"+(String) _project.get(1);
		    
		    // A missing login ends the method with an exception rather than a false result, and it
		    // does so before the session lookup below, which is only reached for a logged-in key.
		    if(!SolroTor_AuthManager.getLoginStatus(l_serverAddress))
		    {
		    		throw new Exception("User <"+(String) _project.get(2)+">"+
		    							" needs to login to server: "+l_serverAddress);
		    }
			
		    // The login session vector holds the server object at index 0 and the user object at
		    // index 1; only the user is used for the permission test.
		    Vector l_sessionObjs = SolroTor_AuthManager.getLoginSession(l_serverAddress);
			p_server = (Scmd_int) l_sessionObjs.get(0);
			p_user = (User_int) l_sessionObjs.get(1);
		
		    String l_projectView = (String) _project.get(3);
		    // The project key extends the login key with the view name at index 3, for example
		    // "dev@scmhost:5000:main", so the same user can have a separate cached project per
		    // view.
		    String l_serverStreamAddress = l_serverAddress+":"+l_projectView;
		    
		    // The project session is created on first use by handing the whole request vector to
		    // the manager; later calls for the same key reuse it, and the lookup below depends on
		    // the same key.
		    if(!SolroTor_AuthManager.isProjectCached(l_serverStreamAddress))
		    {
		    	    SolroTor_AuthManager.cacheProjectSession(_project);
		    }
		        
		    p_project = (Project_int) 
					   SolroTor_AuthManager.getProjectSession(l_serverStreamAddress).get(0);
	
		    // The user's own permissions are merged with the per-user permissions stored on the
		    // project, and the merged result is parsed again so the flag queries below see the
		    // combined set.
		    ParsePerms l_userPerms = new ParsePerms(p_user.getPermissions());
		    ParsePerms l_localPerms = new ParsePerms(l_userPerms.combine(p_project.getPUserPerms()));
		    
		    //Verify
		    if (l_localPerms == null)
		    {
		    	    throw new Exception("Unable to determine user permissions");
		    }
		    
		    // Only the check-out flag decides the answer: false when it is not set in the combined
		    // permissions, true otherwise.
		    if (!(l_localPerms.IsCheckOutFilesSet()))
		    {
		    	    return false;
		    }
		}
		catch (Exception e)
		{
			throw e;
		}
		
		// Reached only when the required flag was set; exceptions from any step above reach the
		// caller unchanged instead of being turned into false.
		return true;
	}
	
	/**
	 * checkCreatePerms - checks for Create & Self Assign CRs Permissions
	 * @param _project - Vector of host, port, user and project parameters
	 * @return boolean permission result
	 * @throws Exception
	 */
	public static boolean checkCreatePerms(Vector _project) throws Exception
	{		
		Scmd_int p_server = null;
		User_int p_user = null;
		Project_int p_project = null;
		
		try
		{
		    String l_serverAddressStr = (String) _project.get(2)+"@";
		    // Same login key as in checkExtractPerms, so a user logged in once can be checked for
		    // any of these rights without logging in again.
		    String l_serverAddress = l_serverAddressStr+(String) _project.get(0)+":"+(String) _project.get(1);
		    
		    if(!SolroTor_AuthManager.getLoginStatus(l_serverAddress))
		    {
		    		throw new Exception("User <"+(String) _project.get(2)+">"+
		    							" needs to login to server: "+l_serverAddress);
		    }
			
		    Vector l_sessionObjs = SolroTor_AuthManager.getLoginSession(l_serverAddress);
			p_server = (Scmd_int) l_sessionObjs.get(0);
			p_user = (User_int) l_sessionObjs.get(1);
		
		    String l_projectView = (String) _project.get(3);
		    String l_serverStreamAddress = l_serverAddress+":"+l_projectView;
		    
		    // The project session cached here is shared with every other check on the same user,
		    // server and view.
		    if(!SolroTor_AuthManager.isProjectCached(l_serverStreamAddress))
		    {
		    	    SolroTor_AuthManager.cacheProjectSession(_project);
		    }
		        
		    p_project = (Project_int) 
					   SolroTor_AuthManager.getProjectSession(l_serverStreamAddress).get(0);
	
		    // Permissions are merged the same way as in every other check here, so the methods
		    // differ only in which flags they test.
		    ParsePerms l_userPerms = new ParsePerms(p_user.getPermissions());
		    ParsePerms l_localPerms = new ParsePerms(l_userPerms.combine(p_project.getPUserPerms()));
		    
		    //Verify
		    if (l_localPerms == null)
		    {
		    	    throw new Exception("Unable to determine user permissions");
		    }
		    
		    // Both rights are needed: a user who may create change requests but not assign them to
		    // themselves gets false, and so does one with only the self-assign flag.
		    if (
		           !(l_localPerms.IsCreateNewCRsSet()) || !(l_localPerms.IsSelfAssignCRsSet())
		       )
		    {
		    		return false;
		    }
		}
		catch (Exception e)
		{
			throw e;
		}
		
		return true;
	}
	
	/**
	 * checkGenCreatePerms - checks for Create & Assign CRs Permissions
	 * @param _project - Vector of host, port, user and project parameters
	 * @return boolean permission result
	 * @throws Exception
	 */
	public static boolean checkGenCreatePerms(Vector _project) throws Exception
	{		
		Scmd_int p_server = null;
		User_int p_user = null;
		Project_int p_project = null;
		
		try
		{
		    String l_serverAddressStr = (String) _project.get(2)+"@";
		    // Login key built as user@host:port from indexes 2, 0 and 1 of the request vector.
		    String l_serverAddress = l_serverAddressStr+(String) _project.get(0)+":"+(String) _project.get(1);
		    
		    if(!SolroTor_AuthManager.getLoginStatus(l_serverAddress))
		    {
		    		throw new Exception("User <"+(String) _project.get(2)+">"+
		    							" needs to login to server: "+l_serverAddress);
		    }
			
		    Vector l_sessionObjs = SolroTor_AuthManager.getLoginSession(l_serverAddress);
			p_server = (Scmd_int) l_sessionObjs.get(0);
			p_user = (User_int) l_sessionObjs.get(1);
		
		    String l_projectView = (String) _project.get(3);
		    String l_serverStreamAddress = l_serverAddress+":"+l_projectView;
		    
		    if(!SolroTor_AuthManager.isProjectCached(l_serverStreamAddress))
		    {
		    	    // Cached on demand, as in the other checks, before the project is read from
		    	    // the manager.
		    	    SolroTor_AuthManager.cacheProjectSession(_project);
		    }
		        
		    p_project = (Project_int) 
					   SolroTor_AuthManager.getProjectSession(l_serverStreamAddress).get(0);
	
		    ParsePerms l_userPerms = new ParsePerms(p_user.getPermissions());
		    ParsePerms l_localPerms = new ParsePerms(l_userPerms.combine(p_project.getPUserPerms()));
		    
		    //Verify
		    if (l_localPerms == null)
		    {
		    	    throw new Exception("Unable to determine user permissions");
		    }
		    
		    // Unlike checkCreatePerms, this pairs creating change requests with the general assign
		    // flag instead of self-assign, so a user with create and self-assign but not assign
		    // gets false here.
		    if (
		            !(l_localPerms.IsCreateNewCRsSet()) || !(l_localPerms.IsAssignCRsSet())
		       )
		    {
		    		return false;
		    }
		}
		catch (Exception e)
		{
			throw e;
		}
		
		return true;
	}
	
	/**
	 * checkSelfAssignPerms - checks Self Assign Permissions
	 * @param _project - Vector of host, port, user and project parameters
	 * @return boolean permission result
	 * @throws Exception
	 */
	public static boolean checkSelfAssignPerms(Vector _project) throws Exception
	{		
		Scmd_int p_server = null;
		User_int p_user = null;
		Project_int p_project = null;
		
		try
		{
		    String l_serverAddressStr = (String) _project.get(2)+"@";
		    // The request vector must hold String values at indexes 0 to 3; any other type fails
		    // with ClassCastException at these casts.
		    String l_serverAddress = l_serverAddressStr+(String) _project.get(0)+":"+(String) _project.get(1);
		    
		    if(!SolroTor_AuthManager.getLoginStatus(l_serverAddress))
		    {
		    		throw new Exception("User <"+(String) _project.get(2)+">"+
		    							" needs to login to server: "+l_serverAddress);
		    }
			
		    Vector l_sessionObjs = SolroTor_AuthManager.getLoginSession(l_serverAddress);
			p_server = (Scmd_int) l_sessionObjs.get(0);
			p_user = (User_int) l_sessionObjs.get(1);
		
		    String l_projectView = (String) _project.get(3);
		    String l_serverStreamAddress = l_serverAddress+":"+l_projectView;
		    
		    if(!SolroTor_AuthManager.isProjectCached(l_serverStreamAddress))
		    {
		    	    SolroTor_AuthManager.cacheProjectSession(_project);
		    }
		        
		    p_project = (Project_int) 
					   SolroTor_AuthManager.getProjectSession(l_serverStreamAddress).get(0);
	
		    // The combined permission set is rebuilt on every call rather than stored, so changes
		    // to the user's or project's permissions show up on the next check.
		    ParsePerms l_userPerms = new ParsePerms(p_user.getPermissions());
		    ParsePerms l_localPerms = new ParsePerms(l_userPerms.combine(p_project.getPUserPerms()));
		    
		    //Verify
		    if (l_localPerms == null)
		    {
		    	    throw new Exception("Unable to determine user permissions");
		    }
		    
		    // Tests self-assign alone; checkCreatePerms tests the same flag together with create.
		    if (!(l_localPerms.IsSelfAssignCRsSet()))
		    {
		    	    return false;
		    }
		}
		catch (Exception e)
		{
			throw e;
		}
		
		return true;
	}
	
	/**
	 * checkAssignToUserPerms - checks Assign To User Permissions
	 * @param _project - Vector of host, port, user and project parameters
	 * @return boolean permission result
	 * @throws Exception
	 */
	public static boolean checkAssignToUserPerms(Vector _project) throws Exception
	{		
		Scmd_int p_server = null;
		User_int p_user = null;
		Project_int p_project = null;
		
		try
		{
		    String l_serverAddressStr = (String) _project.get(2)+"@";
		    // Same login key as in the other checks; the user name from index 2 also appears in
		    // the login error message.
		    String l_serverAddress = l_serverAddressStr+(String) _project.get(0)+":"+(String) _project.get(1);
		    
		    if(!SolroTor_AuthManager.getLoginStatus(l_serverAddress))
		    {
		    		throw new Exception("User <"+(String) _project.get(2)+">"+
		    							" needs to login to server: "+l_serverAddress);
		    }
			
		    Vector l_sessionObjs = SolroTor_AuthManager.getLoginSession(l_serverAddress);
			p_server = (Scmd_int) l_sessionObjs.get(0);
			p_user = (User_int) l_sessionObjs.get(1);
		
		    String l_projectView = (String) _project.get(3);
		    String l_serverStreamAddress = l_serverAddress+":"+l_projectView;
		    
		    if(!SolroTor_AuthManager.isProjectCached(l_serverStreamAddress))
		    {
		    	    SolroTor_AuthManager.cacheProjectSession(_project);
		    }
		        
		    p_project = (Project_int) 
					   SolroTor_AuthManager.getProjectSession(l_serverStreamAddress).get(0);
	
		    ParsePerms l_userPerms = new ParsePerms(p_user.getPermissions());
		    ParsePerms l_localPerms = new ParsePerms(l_userPerms.combine(p_project.getPUserPerms()));
		    
		    //Verify
		    if (l_localPerms == null)
		    {
		    	    throw new Exception("Unable to determine user permissions");
		    }
		    
		    // Tests the general assign flag alone, the same flag checkGenCreatePerms requires
		    // together with create.
		    if (!(l_localPerms.IsAssignCRsSet()))
		    {
		    	    return false;
		    }
		}
		catch (Exception e)
		{
			throw e;
		}
		
		return true;
	}
	
	/**
	 * checkDeletePerms - checks File Deletion Permissions
	 * @param _project - Vector of host, port, user and project parameters
	 * @return boolean permission result
	 * @throws Exception
	 */
	public static boolean checkDeletePerms(Vector _project) throws Exception
	{		
		Scmd_int p_server = null;
		User_int p_user = null;
		Project_int p_project = null;
		
		try
		{
		    String l_serverAddressStr = (String) _project.get(2)+"@";
		    // As in every check, the request is rejected with an exception if this key has no
		    // login.
		    String l_serverAddress = l_serverAddressStr+(String) _project.get(0)+":"+(String) _project.get(1);
		    
		    if(!SolroTor_AuthManager.getLoginStatus(l_serverAddress))
		    {
		    		throw new Exception("User <"+(String) _project.get(2)+">"+
		    							" needs to login to server: "+l_serverAddress);
		    }
			
		    Vector l_sessionObjs = SolroTor_AuthManager.getLoginSession(l_serverAddress);
			p_server = (Scmd_int) l_sessionObjs.get(0);
			p_user = (User_int) l_sessionObjs.get(1);
		
		    String l_projectView = (String) _project.get(3);
		    String l_serverStreamAddress = l_serverAddress+":"+l_projectView;
		    
		    if(!SolroTor_AuthManager.isProjectCached(l_serverStreamAddress))
		    {
		    	    // The project is cached on first use; the next call with the same key reads it
		    	    // from the manager instead.
		    	    SolroTor_AuthManager.cacheProjectSession(_project);
		    }
		        
		    p_project = (Project_int) 
					   SolroTor_AuthManager.getProjectSession(l_serverStreamAddress).get(0);
	
		    ParsePerms l_userPerms = new ParsePerms(p_user.getPermissions());
		    ParsePerms l_localPerms = new ParsePerms(l_userPerms.combine(p_project.getPUserPerms()));
		    
		    //Verify
		    if (l_localPerms == null)
		    {
		    	    throw new Exception("Unable to determine user permissions");
		    }
		    
		    // Only the delete-files flag from the combined permissions decides the result.
		    if (!(l_localPerms.IsDeleteFilesSet()))
		    {
		    	    return false;
		    }
		}
		catch (Exception e)
		{
			throw e;
		}
		
		return true;
	}
	
	
	/**
	 * checkMoveRenamePerms - checks Check Out, Move & Rename Permissions
	 * @param _project - Vector of host, port, user and project parameters
	 * @return boolean permission result
	 * @throws Exception
	 */
	public static boolean checkMoveRenamePerms(Vector _project) throws Exception
	{		
		Scmd_int p_server = null;
		User_int p_user = null;
		Project_int p_project = null;
		
		try
		{
		    String l_serverAddressStr = (String) _project.get(2)+"@";
		    // The request vector has the same layout here: host at 0, port at 1, user at 2 and
		    // view at 3.
		    String l_serverAddress = l_serverAddressStr+(String) _project.get(0)+":"+(String) _project.get(1);
		    
		    if(!SolroTor_AuthManager.getLoginStatus(l_serverAddress))
		    {
		    		throw new Exception("User <"+(String) _project.get(2)+">"+
		    							" needs to login to server: "+l_serverAddress);
		    }
			
		    Vector l_sessionObjs = SolroTor_AuthManager.getLoginSession(l_serverAddress);
			p_server = (Scmd_int) l_sessionObjs.get(0);
			p_user = (User_int) l_sessionObjs.get(1);
		
		    String l_projectView = (String) _project.get(3);
		    String l_serverStreamAddress = l_serverAddress+":"+l_projectView;
		    
		    if(!SolroTor_AuthManager.isProjectCached(l_serverStreamAddress))
		    {
		    	    // The project session is created here on first use, as in the other checks.
		    	    SolroTor_AuthManager.cacheProjectSession(_project);
		    }
		        
		    p_project = (Project_int) 
					   SolroTor_AuthManager.getProjectSession(l_serverStreamAddress).get(0);
	
		    ParsePerms l_userPerms = new ParsePerms(p_user.getPermissions());
		    // The flags below are read from the combined user and project permissions.
		    ParsePerms l_localPerms = new ParsePerms(l_userPerms.combine(p_project.getPUserPerms()));
		    
		    //Verify
		    if (l_localPerms == null)
		    {
		    	    throw new Exception("Unable to determine user permissions");
		    }
		    
		    // All three rights are needed, so missing check-out, move or rename alone is enough to
		    // return false; for example, a user with check-out and move but no rename is refused.
		    if (
		           !(l_localPerms.IsCheckOutFilesSet()) ||
		           !(l_localPerms.isMoveFilesSet()) ||
		           !(l_localPerms.isRenameFilesSet())
		       )
		    {
		    		return false;
		    }
		}
		catch (Exception e)
		{
			throw e;
		}
		
		// True only after all three flags were found set.
		return true;
	}
	
}
