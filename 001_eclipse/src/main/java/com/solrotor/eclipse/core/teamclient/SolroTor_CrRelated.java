/*
 * Gives static access to the permission checks and change request queries of the permission and CR
 * wrappers for a given server vector. Every method forwards to one wrapper call and converts its
 * failures to TeamException: a CoreException keeps its own status, and any other exception becomes
 * an ERROR status with code -6 and the exception as cause.
 */
package com.solrotor.eclipse.core.teamclient;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.team.core.TeamException;

import scm.eclipse.wrappers.SolroTor_CRWrapper;
import scm.eclipse.wrappers.SolroTor_PermsWrapper;

public class SolroTor_CrRelated
{
	/**
	 * Source phase used by the two-argument getCrVector overload.
	 */
	public static final String START_PHASE = "START";

	/**
     * Check whether the user may create CRs
     */
	public static boolean hasCreatePerms(Vector server) throws TeamException 
	{
		// The false start value is never returned: the call either assigns flag or throws.
		boolean flag = false;

		// The CoreException catch has to precede the Exception catch, since Java rejects a catch
		// for a subclass placed after its superclass.
		try { flag = SolroTor_PermsWrapper.checkCreatePerms(server); }
		catch(CoreException ce) { throw new TeamException(ce.getStatus()); }
		catch (Exception e) {
			throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", 
										-6, e.getMessage(), e));
		}

		return flag;
	}

	/**
     * Check whether the user may create generic CRs
     */
	public static boolean hasGenCreatePerms(Vector server) throws TeamException 
	{
		boolean flag = false;

		// Same conversion as hasCreatePerms, applied to the generic CR permission check.
		try { flag = SolroTor_PermsWrapper.checkGenCreatePerms(server); }
		catch(CoreException ce) { throw new TeamException(ce.getStatus()); }
		catch (Exception e) {
			throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", 
										-6, e.getMessage(), e));
		}

		return flag;
	}

	/**
     * Check whether the user may assign CRs to himself
     */
	public static boolean hasSelfAssignPerms(Vector server) throws TeamException 
	{
		boolean flag = false;

		try { flag = SolroTor_PermsWrapper.checkSelfAssignPerms(server); }
		catch(CoreException ce) { throw new TeamException(ce.getStatus()); }
		catch (Exception e) {
			throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", 
										-6, e.getMessage(), e));
		}

		return flag;
	}

	/**
     * Check whether the user may assign CRs to other users
     */
	public static boolean hasAssignToUserPerms(Vector server) throws TeamException 
	{
		boolean flag = false;

		try { flag = SolroTor_PermsWrapper.checkAssignToUserPerms(server); }
		catch(CoreException ce) { throw new TeamException(ce.getStatus()); }
		catch (Exception e) {
			throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", 
										-6, e.getMessage(), e));
		}
	
		return flag;
	}
	
	/**
     * Get the CR vector starting from the START phase
     */
	public static Vector getCrVector(Vector server, boolean selfAssign) throws TeamException
	{
		// Starts from START with no attribute filter: the attributes map is passed as null.
		return getCrVector(server, START_PHASE, null, selfAssign);
	}

	/**
     * Get the CR vector for the given source phase and attribute values
     */
	public static Vector getCrVector(Vector server, String sourcePhase, HashMap attributeValues, boolean selfAssign) throws TeamException
	{
		Vector vec;

		// Whatever vector the wrapper returns, including null, is passed back as is.
		try { vec = SolroTor_CRWrapper.getCRVector(server, sourcePhase, attributeValues, selfAssign); }
		catch(CoreException ce) { throw new TeamException(ce.getStatus()); }
		catch (Exception e) {
			throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", 
										-6, e.getMessage(), e));
		}
		return vec;
	}
	
	/**
     * Get the phases valid from the given source phase
     */
	public static Vector getValidPhasesVector(Vector server, String sourcePhase, HashMap attributes, boolean selfAssign) throws TeamException
	{
		Vector vec;

		// Same contract as getCrVector: the wrapper's vector is returned directly, and selfAssign
		// is forwarded unchanged.
		try { vec = SolroTor_CRWrapper.getValidPhasesVector(server, sourcePhase, attributes, selfAssign); }
		catch(CoreException ce) { throw new TeamException(ce.getStatus()); }
		catch (Exception e) {
			throw new TeamException(new Status(IStatus.ERROR, "com.solrotor.eclipse.ui", 
										-6, e.getMessage(), e));
		}
		return vec;
	}
	

}
