package scm.interfaces;

/**
 * Local (not remote) callback of a stop button: a long running job passes
 * itself to its progress dialog, which calls it when the user asks to stop.
 */
public interface UserSignal_int
{
	/**
	 * Called when the user has asked the job to stop.
	 */
	public void stopSignalled();
}
