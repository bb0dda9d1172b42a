/*
 * Serializable request holding only a callback code, set once and read through getCallbackCode.
 */
package scm.transport;

import java.io.Serializable;

public class ReservationRequest_d implements Serializable
{
    public int cCallbackCode =0;
    
	public ReservationRequest_d( int pCallbackCode )
	{
		cCallbackCode = pCallbackCode;
	}
	
	public int getCallbackCode()
    {
        return cCallbackCode;
    }
}
