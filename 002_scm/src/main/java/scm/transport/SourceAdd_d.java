/*
 * Serializable request to add a source file, naming the generic, directory elements, file name,
 * contents type, character set, change-request id, common generics and a reservation.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Vector;

public class SourceAdd_d implements Serializable
{
	
	public Vector          dirElements = null;
	public Vector	      commonGens  = null;
	public String          fileName    = null;
	public String 		  crId		  = null;
	
	public String  	      genericName = null;
	public Reservation_d  reservation = null;
	public int     		  contentsType   = -1;
	public String		  charSet     = null;
	/**
	 * jobPath and exception are transient, so they are not serialized and arrive as null after
	 * deserialization.
	 */
	public transient String        jobPath = null;
    public transient Exception   exception = null;

	public SourceAdd_d( String pGenericName, Vector pDirElements, 
				 		String pFileName, String pJobPath, Reservation_d pReservation,
						int pContentsType, String pCharSet, String pCrId, Vector pCommonGens)
	{
		genericName = pGenericName;
		dirElements = pDirElements;
		fileName = pFileName;

		reservation = pReservation;
		contentsType = pContentsType;
		charSet       = pCharSet;
		crId		  = pCrId;
		commonGens    = pCommonGens;
		jobPath = pJobPath;
	}
}
