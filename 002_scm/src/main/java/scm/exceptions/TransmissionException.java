package scm.exceptions;

/**
 * Thrown by the client's socket layer (ClientSocketManager and its subclasses)
 * when a file cannot be sent to or received from the server.
 */
public class TransmissionException extends Exception
{
	/**
	 * Creates the exception with a message for the user.
	 * @param message String describing the failure
	 */
	public TransmissionException(String message)
	{
		super(message);
	}
}
