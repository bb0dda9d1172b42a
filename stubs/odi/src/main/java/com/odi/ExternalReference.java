package com.odi;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for com.odi.ExternalReference of ObjectStore PSE Pro for Java (proprietary).
 * It names an object of the server's in-memory store in string form: the same object
 * always gets the same name, two objects never share one.
 */
public class ExternalReference {
	private static final Map ids = new WeakHashMap();
	private static long lastId = 0;

	private final String ref;

	public ExternalReference(Object obj) {
		Long id;
		synchronized (ids) {
			id = (Long) ids.get(obj);
			if (id == null) {
				id = Long.valueOf(++lastId);
				ids.put(obj, id);
			}
		}
		ref = obj.getClass().getName() + ":" + id;
	}

	public String toString() {
		return ref;
	}
}
