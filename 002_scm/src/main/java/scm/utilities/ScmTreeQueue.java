package scm.utilities;

import java.util.LinkedList;

/**
 * First-in first-out queue of the tree nodes still to be filled, breadth first,
 * with the count of the tree items made so far. A count of -1 tells the fillers
 * that the tree grew too large and they must stop.
 */
public class ScmTreeQueue {

	private LinkedList nodes = new LinkedList();
	private int count = 0;

	public void insert(Object node) {
		nodes.addLast(node);
	}

	public Object remove() {
		return nodes.removeFirst();
	}

	public boolean isEmpty() {
		return nodes.isEmpty();
	}

	public int getCount() {
		return count;
	}

	public void incrementCount() {
		count++;
	}

	/**
	 * Marks the tree as too large: the count becomes -1.
	 */
	public void negateCount() {
		count = -1;
	}
}
