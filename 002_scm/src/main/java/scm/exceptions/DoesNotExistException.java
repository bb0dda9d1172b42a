package scm.exceptions;

/**
 * Thrown when a file or directory asked for does not exist, by
 * Project_int.getFile on the server and by SCMFileMgmt on the client.
 */
public class DoesNotExistException extends Exception
{
	/**
	 * Creates the exception with a message for the user.
	 * @param message String describing the failure
	 */
	public DoesNotExistException(String message)
	{
		super(message);
	}
}
