package com.odi;

/**
 * Stand-in for com.odi.Transaction of ObjectStore PSE Pro for Java (proprietary).
 * Each thread has its own transaction. The server's objects (scm.persistent) live in
 * memory, where a change is seen at once: a checkpoint has nothing to write out and,
 * like ObjectStore's, leaves the transaction open.
 */
public class Transaction {
	private static final ThreadLocal current = new ThreadLocal() {
		protected Object initialValue() {
			return new Transaction();
		}
	};

	public static Transaction current() {
		return (Transaction) current.get();
	}

	/** Commits and goes on in the same transaction; retain says how objects stay in the cache. */
	public void checkpoint(int retain) {
		// nothing to write out: the objects live in memory and every change is already seen
	}
}
