package scm.presentation.common;

import java.util.Vector;

import scm.transport.Chit_d;

/**
* This class creates chits and keeps a registry of all chits created through it.
*/

public class ChitRegistry {

	/**
	* All chits created here.
	*/

	static public Vector chits = new Vector();

/**
* Creates and registers a new chit.
*
* @param action input parameter passed to the chit constructor.
* @return the chit.
*/

static public Chit_d createChit(String action) {
	// Create the chit
	Chit_d chit = new Chit_d(action);

	// Register it
	chits.add(chit);
	// This class only adds to the public shared vector and nothing here removes a chit, so each
	// one stays reachable from it.
	return chit;
}

}
