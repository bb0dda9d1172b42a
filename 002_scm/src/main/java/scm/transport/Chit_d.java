package scm.transport;

import java.io.Serializable;

import scm.utilities.SCMDateTime;

/**
 * This represents a chit issued for a user
 */

public class Chit_d implements Serializable {

	public String cUserId;
	/**
	 * Stamped at construction time, not when the chit is sent.
	 */
	public long cDate;	//date of issue

	public Chit_d (String theUserId) {
		cUserId = theUserId;
		cDate = SCMDateTime.getLongTime();
	}
}
