package scm.exceptions;

/**
 * Thrown by Scmd_int.getServerPortNumber when the server has no port for its
 * file transfer socket.
 */
public class PortAllocationException extends Exception
{
	/**
	 * Creates the exception with a message for the user.
	 * @param message String describing the failure
	 */
	public PortAllocationException(String message)
	{
		super(message);
	}
}
