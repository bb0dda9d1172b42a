package scm.transport;

import java.io.Serializable;

public class Reservation_d implements Serializable
{
	public boolean cValid = true;
	
	// unique id per process
	private  int requestID = 0 ;
    private int callbackCode = 0 ;
	/**
	 * One counter shared by every instance in the JVM. It is public and non-final, so writes
	 * outside generateUniqueId skip its lock.
	 */
	public static int LAST_ID = 1;

	// default constructor
	public Reservation_d()
	{
		requestID = generateUniqueId();		
    }
    
    // constructor with a callback code
	public Reservation_d( int pCallbackCode )
	{
        callbackCode = pCallbackCode;
		requestID = generateUniqueId();

		
	}

	public int getCallbackCode()
	{
		return callbackCode;
	}

	public int getRequestID()
	{
		return requestID;
	}

	public void setValid( boolean pValid )
	{
		cValid = pValid;
	}

	public boolean isValid()
	{
		return cValid;
	}
	
	// generates unique id for each message
	
	public static synchronized int generateUniqueId()
	{
		// wrap around to 1 before reaching Integer.MAX_VALUE
		if (LAST_ID == Integer.MAX_VALUE -1)
			LAST_ID = 1;
		else
			LAST_ID++;

		// The first id issued is 2. After Integer.MAX_VALUE - 1 the next id is 1, so ids repeat
		// only after about two billion calls.
		return LAST_ID;
	}
	

}
