package scm.utilities;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation of ScmTimer, this class allows the developer to add an interface to a standard
 * Timer Task. It is an improvement over java.util.Timer, java.util.TimerTask for the following:<br><br>
 * 1) Ability to pass a context object when initialized. This allows the callback event to
 * have similar context as the code creating the timer.<br>
 * 2) Interval is specified during instance creation, basically the creation and activation have been
 * separated. This allows the re-use of the ScmTimer.
 */
public final class ScmTimer {

	/**
	 * Delay in milliseconds before the single run. A change takes effect at the next activate.
	 */
	private long interval;

	private ScmTimerInterface callback;
	private Object context;

	private Timer timer;
	private TimerTask task;

	/**
	 * Constructor
	 *
	 * @param callback - ScmTimerInterface
	 */
	public ScmTimer(ScmTimerInterface callback) {
		this(callback, 0, null);
	}

	/**
	 * Constructor
	 *
	 * @param callback - ScmTimerInterface
	 * @param interval - long
	 */
	public ScmTimer(ScmTimerInterface callback, long interval) {
		this(callback, interval, null);
	}

	/**
	 * Constructor
	 *
	 * @param callback - ScmTimerInterface
	 * @param contextValue - Object
	 */
	public ScmTimer(ScmTimerInterface callback, Object contextValue) {
		this(callback, 0, contextValue);
	}

	/**
	 * Constructor
	 *
	 * @param callback - ScmTimerInterface
	 * @param interval - long
	 * @param contextValue - Object
	 */
	public ScmTimer(ScmTimerInterface callback, long interval, Object contextValue) {
		this.interval = interval;
		this.callback = callback;
		this.context = contextValue;

		// Daemon thread, so a pending timer does not keep the JVM alive.
		this.timer = new Timer(true);
		this.task = new ScmTimerTask(this, this.callback, this.context);
	}

	/**
	 * Sets the Interval property
	 *
	 * @param interval - long
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * Activates the timer, the specified interval time must elapse before the timer callback
	 * routine is raised.
	 */
	public void activate() {
		if (task == null)
			task = new ScmTimerTask(this, callback, context);
		// A TimerTask can be scheduled only once. A second activate without cancel or refresh
		// throws IllegalStateException, and so does any activate after deActivate. A negative
		// interval throws IllegalArgumentException.
		timer.schedule(task, interval);
	}

	/**
	 * De-activates the internal java.util.Timer, discarding any scheduled task that has
	 * not yet run.
	 */
	public void deActivate() {
		// Stops the underlying Timer for good. This ScmTimer cannot be activated again afterwards.
		timer.cancel();
	}

	/**
	 * Cancels the current timer task of this ScmTimer instance.
	 * A task that has completed the call-back to ScmTimerInterface.timerExpired()
	 * will not be affected.
	 */
	public void cancel() {
		if (task != null)
			task.cancel();
		// Cleared so the next activate builds a new task rather than rescheduling a cancelled one.
		task = null;
	}

	/**
	 * Refreshes the ScmTimer object: the pending task is cancelled,
	 * a new java.util.TimerTask is created and scheduled again.
	 */
	public void refresh() {
		cancel();
		task = new ScmTimerTask(this, callback, context);
		activate();
	}

	/**
	 * The TimerTask class represents a task to run at a specified time.
	 */
	private static class ScmTimerTask extends java.util.TimerTask {

		private ScmTimerInterface callback;
		private ScmTimer timer;
		private Object context;

		ScmTimerTask(ScmTimer timer, ScmTimerInterface callback, Object contextValue) {
			// the actions to perform.
			this.timer = timer;
			this.callback = callback;
			this.context = contextValue;
		}

		ScmTimerTask(ScmTimer timer, ScmTimerInterface callback) {
			this(timer, callback, null);
		}

		/**
		 * The action to be performed by this timer task.
		 */
		public void run() {
			// Runs on the Timer's background thread, not the thread that called activate.
			if (callback == null)
				return;

			// A null context selects the one-argument callback, so a null context value can never
			// be delivered.
			if (context == null)
				callback.timerExpired(timer);
			else
				callback.timerExpired(timer, context);
		}

	}

	/**
	 * Empty implementation of the timer interface
	 *
	 */
	public static class ScmTimerAdapter implements ScmTimerInterface {
		/**
		 * The action to be performed by this timer task.
		 */
		public void timerExpired(ScmTimer c) {
		}

		/**
		 * The action to be performed by this timer task.
		 */
		public void timerExpired(ScmTimer s, Object o) {
		}
	}

	/**
	 * Timer Interface, call back functionality in which time events can be responded to
	 *
	 */
	public static interface ScmTimerInterface {
		/**
		 * The action to be performed by this timer task.
		 */
		public void timerExpired(ScmTimer c);

		/**
		 * The action to be performed by this timer task.
		 */
		public void timerExpired(ScmTimer c, Object b);
	}

}
