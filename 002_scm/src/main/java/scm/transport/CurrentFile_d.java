package scm.transport;

import java.io.Serializable;

/**
 *
 * The Representation of the Current File (a File_p representation)
 */
public class CurrentFile_d implements Serializable
{
	public FileDescriptor_d cFileDesc;
    // contains the metadata associated with the file.

  	public byte [] cData;
    // contains the data associated with the file.

  	public Reservation_d cReservation = null;
    // the current reservation for this file

  	public String cVersion;
    // the current versionID

	public long cDataSize = 0;

	/**
	 * theData is kept by reference, not copied. theVersion must be non-null. cDataSize stays 0
	 * when theData is null.
	 */
	public CurrentFile_d(byte [] theData,
						 FileDescriptor_d theFileDesc,
						 String theVersion)
	{
		super();
		cFileDesc = theFileDesc;

		cVersion = new String(theVersion);

		if(theData == null)
			cData = null;
		else
		{
			cData = theData;
			cDataSize = cData.length;
		}

	}

	/**
	 * Copies the bytes into this object's own array, reusing it when the lengths match. theData
	 * must be non-null.
	 */
	public void setData(byte [] theData)
	{
		if(cData == null || cData.length != theData.length)
			cData = new byte[theData.length];
		System.arraycopy(theData, 0, cData, 0, theData.length);
		cDataSize = cData.length;

	}//setData( byte [] theData)

}
