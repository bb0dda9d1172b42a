/*
 * Serializable status message pairing a status code with a callback code.
 */
package scm.transport;

import java.io.Serializable;

public class TransmissionStatus_d implements Serializable
{
    
    /**
     * SUCCESS, FAILED and SHUTDOWN are distinct bits, but TERMINATE (6) equals FAILED|SHUTDOWN, so
     * a bit test for FAILED also matches TERMINATE.
     */
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;
    public static final int SHUTDOWN = 4;
    public static final int TERMINATE = 6;
    
    public int cStatus = 0;
    public int cCallbackCode = 0;

	public TransmissionStatus_d( int pStatus, int pCallbackCode )
	{
		cStatus = pStatus;
        cCallbackCode = pCallbackCode;
	}

	public int getCallbackCode()
    {
        return cCallbackCode;
    }

}
