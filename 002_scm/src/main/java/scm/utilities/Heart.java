package scm.utilities;

import java.util.Hashtable;

import scm.interfaces.User_int;

/**
 * Keeps a user's session on the server alive: every DEFAULT_HEARTRATE
 * milliseconds it calls the user's remote object. It stops beating once
 * that call fails, e.g. after the user has logged off.
 */
public class Heart implements ScmTimer.ScmTimerInterface
{
	/** Time between two beats in milliseconds, also the socket ping delay */
	public static final int DEFAULT_HEARTRATE = 60000;

	/** The beating hearts, one per user session */
	private static Hashtable<User_int, Heart> hearts = new Hashtable<User_int, Heart>();

	/** The user's remote session */
	private User_int user;

	/** Timer raising the beats */
	private ScmTimer timer;

	/**
	 * Starts the heart for a user who has just logged in, unless it is
	 * already beating.
	 * @param user User_int the user's remote session
	 * @return Heart the user's heart
	 */
	public static Heart instance(User_int user)
	{
		synchronized (hearts)
		{
			Heart heart = hearts.get(user);
			if (heart == null)
			{
				heart = new Heart(user);
				hearts.put(user, heart);
				heart.timer.activate();
			}
			return heart;
		}
	}

	private Heart(User_int user)
	{
		this.user = user;
		this.timer = new ScmTimer(this, DEFAULT_HEARTRATE);
	}

	/**
	 * One beat: calls the user's remote object and schedules the next beat,
	 * or stops the heart if the call fails.
	 */
	public void timerExpired(ScmTimer c)
	{
		try
		{
			user.getUserId();
			timer.refresh();
		}
		catch (Exception e)
		{
			timer.deActivate();
			synchronized (hearts)
			{
				hearts.remove(user);
			}
		}
	}

	/**
	 * Not used, the timer is created without a context.
	 */
	public void timerExpired(ScmTimer c, Object context)
	{
		timerExpired(c);
	}
}
