package scm.utilities;

import java.util.HashMap;

/**
 * Provides interfaces to an object registry intended to allow lookup of program components
 * by component key.
 */
public class ScmCompManager {

	/**
	 * Keys are plain ints, so two constants with the same value address the same registry slot.
	 */
	public static final int keyUser = 1;

	/** Server tree component (ScmTreeComponent) */
	public static final int keyTree = 2;

	public static final int keyApplet = 3;

	public static final int keyProjectBar = 4;

	public static final int keyChat = 5;

	public static final int keySix = 6;

	public static final int keySixB = 6;

	public static final int keySeven = 7;

	public static final int keyServer = 8;

	/** Main display (ScmMainDisplay) */
	public static final int keyMainDisplay = 9;

	public static final int keyTen = 10;

	public static final int keyPreferences = 11;

	public static final int keyTwelve = 12;

	public static final int keyThirteen = 13;

	public static final int keyActiveCRList = 14;

	public static final int keyFifteen = 15;

	public static final int keySixteen = 16;

	public static final int keySeventeen = 17;

	public static final int keyMainTable = 18;
	public static final int keyNineteen = 19;
	public static final int keyTwenty = 20;
	public static final int keyTwentyOne = 21;
	public static final int keyTwentyTwo = 22;
	public static final int keyTwentyThree = 23;
	public static final int keyTwentyFour = 24;
	public static final int keyTwentyFive = 25;

	/**
	 * Maps Integer key to component; a key with no entry reads back as null from locate.
	 */
	private static HashMap registry = new HashMap();

	/**
	 * Locates the requested component
	 *
	 * @param keyValue - int
	 * @return Object - provides the requested component
	 */
	public synchronized static Object locate(int keyValue) {
		return registry.get(new Integer(keyValue));
	}

	/**
	 * Removes all registered items from the registry
	 */
	public synchronized static void clearAll() {
		registry = new HashMap();
	}

	/**
	 * Registers an object with the component manager
	 *
	 * @param keyValue - int
	 * @param obj - Object
	 */
	public synchronized static void register(int keyValue, Object obj) {
		Integer key;
		Object testObj;

		// Reentrant call: the lock on this class is already held, so the check and the put happen
		// as one step.
		testObj = locate(keyValue);

		if (testObj == null) {
			key = new Integer(keyValue);
			registry.put(key, obj);
		} // end if null
	}

	/**
	 * De-registers an object with the component manager
	 *
	 * @param keyValue - int
	 */
	public synchronized static void deregister(int keyValue) {
		Object testObj;

		testObj = locate(keyValue);

		if (testObj != null) {
			registry.remove(new Integer(keyValue));
		} // end if null
	}
}
