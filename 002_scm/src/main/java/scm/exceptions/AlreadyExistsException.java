package scm.exceptions;

/**
 * Thrown when an item to be added already exists, such as a workflow arc
 * in LifeCycleModel.addArc.
 */
public class AlreadyExistsException extends Exception
{
	/**
	 * Creates the exception with a message for the user.
	 * @param message String describing the failure
	 */
	public AlreadyExistsException(String message)
	{
		super(message);
	}
}
