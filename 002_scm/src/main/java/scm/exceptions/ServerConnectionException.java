package scm.exceptions;

/**
 * Thrown when no connection to the server's file transfer socket, or to the
 * user's proxy, can be established.
 */
public class ServerConnectionException extends Exception
{
	/**
	 * Creates the exception with a message for the user.
	 * @param message String describing the failure
	 */
	public ServerConnectionException(String message)
	{
		super(message);
	}
}
