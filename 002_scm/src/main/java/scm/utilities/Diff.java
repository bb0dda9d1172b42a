/*
 * Computes a line-based difference between two texts and applies such differences back to a text.
 * Each constructor reads both sides into interned line vectors, then runs loadFileMaps,
 * markUniqueLines, run_diff, load_deletes and load_inserts in that order. Those steps fill the
 * caller's vectors with entries such as "4Dtext" and "2Itext"; delete numbers are 0-based old-file
 * indexes and insert numbers are 0-based new-file indexes. markUniqueLines strips lines found on
 * one side only, run_diff searches edit paths over the remaining lines under a step budget, and
 * markChangedLines maps the chosen path back to original positions through the offset arrays. The
 * static ed, edVerify and printDiffsAsHTML methods consume those entry vectors, reading them with
 * parseDelete and parseInsert.
 */
package scm.utilities;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The fields hold one diff run and each step overwrites them, so the constructors compute the
 * result for exactly one pair of inputs.
 */
public class Diff {

	/**
	 * Sizes of the compacted line lists, set by run_diff after markUniqueLines has removed
	 * unmatched lines; path coordinates run from 0 to these values.
	 */
	protected int oldLength;
	protected int newLength;
	/**
	 * Counts of steps taken in each direction; each matched line in a snake adds to both.
	 */
	protected int forwardMoves;
	protected int reverseMoves;
	/**
	 * markUniqueLines may replace oldLines and newLines with compacted vectors, so newLinesCopy
	 * keeps the full new list for load_inserts.
	 */
	protected Vector oldLines;
	protected Vector newLines;
	protected Vector newLinesCopy;

	/**
	 * Maps a line's hashCode to the lines sharing it, so a membership test only compares strings
	 * within one bucket.
	 */
	protected HashMap oldLineHashes;
	protected HashMap newLineHashes;
	/**
	 * Original old index to text for lines removed as unique; load_deletes uses it to tell those
	 * lines from ones flagged later by markChangedLines.
	 */
	protected HashMap deletedLines;

	/**
	 * Indexed by diagonal x - y + newLength, so it needs oldLength + newLength + 1 slots; each
	 * holds the last x recorded on that diagonal by moveDiagonal.
	 */
	protected int furthest[];

	/**
	 * For each compacted index i, the number of lines removed before it, so i + offset[i] is the
	 * original index. Example: old lines a, z, b with z unique give oldOffset {0, 1}, mapping
	 * compacted 1 (b) to original 2.
	 */
	protected int oldOffset[];
	protected int newOffset[];
	/**
	 * Indexed by original position; true once the line is to be reported as deleted or inserted.
	 */
	protected boolean oldDeleted[];
	protected boolean newInserted[];

	/**
	 * Cheapest path found so far; a placeholder with cost INFINITY until a finished path replaces
	 * it.
	 */
	protected EditPath bestPath = null;
	public static final int INFINITY = 999999;
	/**
	 * Rounds of advancePaths left before the search stops; matched lines refill it, but never past
	 * budgetLimit.
	 */
	private int budget = 0;
	private int budgetLimit = 0;

	//
	//    The following inner classes are for building edit paths
	//    through the decision graph.
	//
	protected class PathNode {
		public int x;
		public int y;
		/**
		 * Nodes form a backward-linked chain that branched paths share, since extending a path
		 * only prepends to it.
		 */
		public PathNode prev = null;

		public PathNode(int xarg, int yarg) {
			x = xarg;
			y = yarg;
			prev = null;
		}
	}

	/**
	 * Marks the first matched pair of a run in 1-based coordinates: Snake(x, y) stands for
	 * compacted old line x-1 and new line y-1.
	 */
	protected class Snake extends PathNode {

		public Snake(int xarg, int yarg) {
			super(xarg, yarg);
		}
	}

	/**
	 * Marks the last matched pair of a run, also 1-based; markChangedLines skips the lines between
	 * a Snake and its EndNode.
	 */
	protected class EndNode extends PathNode {

		public PathNode link = null;

		public EndNode(int xarg, int yarg) {
			super(xarg, yarg);
		}
	}

	/**
	 * One search candidate: its position (x, y) on the compacted lists, its diagonal, its cost in
	 * non-matching steps, and the head of its node chain.
	 */
	protected class EditPath {

		public PathNode head = null;
		public int cost = 0;
		public int diagonal = 0;
		public int x = 0;	    // Fast access to last decision point.
		public int y = 0;	    // Fast access to last decision point.

		/**
		 * Starts on diagonal newLength, where x - y is 0, with cost INFINITY; run_diff sets the
		 * cost of the real start path to 0.
		 */
		public EditPath(PathNode start) {
			cost = INFINITY;
			head = start;
			diagonal = newLength;
			x = start.x;
			y = start.y;
		}

		/**
		 * Branches a path: the copy shares prev's node chain, and because extendWith only
		 * prepends, extending either path leaves the other's chain intact.
		 */
		public EditPath(EditPath prev) {
			cost += prev.cost;
			diagonal = prev.diagonal;
			head = prev.getHead();
			x = prev.x;
			y = prev.y;
		}

		public void extendWith(PathNode deflection, boolean isSnake) {
			// Only add cost if it wasn't a snake.
			if (!isSnake) {
				cost++;
			}
			// Linking to the current head instead of copying the chain keeps the nodes shared with
			// branched paths valid.
			deflection.prev = head;
			head = deflection;
			x = deflection.x;
			y = deflection.y;
		}

		public PathNode getHead() {
			return head;
		}

		/**
		 * Returns nodes from start to head, but walks by moving head itself, so afterwards head is
		 * null and the path cannot be listed a second time.
		 */
		public Vector toList() {
			Vector v = new Vector();
			while (head != null) {
				v.insertElementAt(head, 0);
				head = head.prev;
			}
			return v;
		}

		/**
		 * Shifts the diagonal by offset (+1 right, -1 down, 0 after a snake) and records x as that
		 * diagonal's furthest point, overwriting any larger value already there.
		 */
		public void moveDiagonal(int offset) {
			diagonal = diagonal + offset;
			furthest[diagonal] = x;
		}
	}

	/////////////////////////////////// PUBLIC //////////////////////////////////

	public static void main(String[] args) {
		boolean printVerbose = false;
		boolean useCharSet = false;
		String charSet = null;
		String fileName1;
		String fileName2;

		Vector deletes = new Vector();
		Vector inserts = new Vector();

		Args.initialize("scm.utilities.Diff", args);
		try {
			if (Args.isOption("v")) {
				printVerbose = true;
			}
			if (Args.isOption("cs")) {
				useCharSet = true;
				charSet = Args.getOptionArg("cs");
			}
			// The -v flag takes one argument slot and -cs with its value takes two. Example: with
			// -v -cs UTF-8 a b the offset is 3, so five arguments are required and the names are
			// read at positions 3 and 4.
			int newArgOffset = (printVerbose ? 1 : 0) + (useCharSet ? 2 : 0);
			if (args.length != 2 + newArgOffset) {
				System.err.println("Usage error: Diff "
								+ "[-v] [-cs charSet] fileName1 fileName2");
				return;
			}
			fileName1 = Args.getArg(0 + newArgOffset);
			fileName2 = Args.getArg(1 + newArgOffset);
		} catch (Exception e) {
			System.err.println("Usage error: Diff "
							+ "[-v] [-cs charSet] fileName1 fileName2");
			return;
		}

		// Without -cs the platform default encoding decodes both files.
		if (charSet == null) {
			charSet = System.getProperty("file.encoding");
		}

		try {
			Diff diff = new Diff(fileName1, fileName2, charSet, deletes, inserts);

			// With -v the deltas are applied back to the first file and the rebuilt text is
			// printed so it can be compared with the second file; otherwise the deltas themselves
			// are listed.
			if (printVerbose == true) {
				edVerify(fileName1, deletes, inserts);
			} else {
				diff.print_deltas(deletes, inserts);
			}

		} catch (Exception e) {
			System.err.println("Exception caught: " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Reads both files with the platform default charset; a missing file is reported as a plain
	 * Exception naming its path.
	 */
	public Diff(String fileName1, String fileName2, Vector deletes, Vector inserts)
					throws Exception, java.io.IOException {
		oldLines = new Vector();
		newLines = new Vector();

		java.io.FileInputStream fis1 = null;
		java.io.BufferedReader br1 = null;
		try {
			fis1 = new java.io.FileInputStream(fileName1);
			br1 = new java.io.BufferedReader(
							new java.io.InputStreamReader(fis1), 4096);
		} catch (java.io.FileNotFoundException e) {
			throw new Exception("File <" + fileName1 + "> not found");
		}

		java.io.FileInputStream fis2 = null;
		java.io.BufferedReader br2 = null;
		try {
			fis2 = new java.io.FileInputStream(fileName2);
			br2 = new java.io.BufferedReader(
							new java.io.InputStreamReader(fis2), 4096);
		} catch (java.io.FileNotFoundException e) {
			throw new Exception("File <" + fileName2 + "> not found");
		}

		// readLine drops line terminators, so lines differing only in terminator style compare
		// equal.
		diffReaders(br1, br2, deletes, inserts);

		// Close failures are ignored, because the result has already been stored in deletes and
		// inserts.
		try {
			br1.close();
			fis1.close();
			br2.close();
			fis2.close();
		} catch (Exception ce) {
			;
		}
		br1 = null;
		fis1 = null;
		br2 = null;
		fis2 = null;
	}

	/**
	 * Decodes both files with charSetName. An unknown name makes Charset.forName throw before the
	 * first file is opened; the exception is printed and rethrown.
	 */
	public Diff(String fileName1, String fileName2, String charSetName, Vector deletes, Vector inserts)
					throws Exception, java.io.IOException {
		oldLines = new Vector();
		newLines = new Vector();

		java.io.FileInputStream fis1 = null;
		java.io.InputStreamReader isr1;
		java.io.BufferedReader br1;
		try {
			java.nio.charset.Charset ch = java.nio.charset.Charset.forName(charSetName);
			fis1 = new java.io.FileInputStream(fileName1);
			isr1 = new java.io.InputStreamReader(fis1, ch);
			br1 = new java.io.BufferedReader(isr1, 4096);
		} catch (java.io.FileNotFoundException e) {
			throw new Exception("File <" + fileName1 + "> not found");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}


		java.io.FileInputStream fis2 = null;
		java.io.InputStreamReader isr2;
		java.io.BufferedReader br2;
		try {
			fis2 = new java.io.FileInputStream(fileName2);
			isr2 = new java.io.InputStreamReader(fis2, charSetName);
			br2 = new java.io.BufferedReader(isr2, 4096);
		} catch (java.io.FileNotFoundException e) {
			throw new Exception("File <" + fileName2 + "> not found");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		diffReaders(br1, br2, deletes, inserts);

		try {
			br1.close();
			isr1.close();
			fis1.close();
			br2.close();
			isr2.close();
			fis2.close();
		} catch (Exception ce) {
			;
		}
		br1 = null;
		isr1 = null;
		fis1 = null;
		br2 = null;
		isr2 = null;
		fis2 = null;
	}

	/**
	 * Diffs two in-memory byte arrays decoded with charSetName, using the same pipeline as the
	 * file constructors.
	 */
	public Diff(byte[] oldByteArray, byte[] newByteArray, String charSetName, Vector deletes, Vector inserts)
					throws Exception, java.io.IOException {
		oldLines = new Vector();
		newLines = new Vector();

		java.io.ByteArrayInputStream bais1 = null;
		java.io.BufferedReader br1 = null;
		bais1 = new java.io.ByteArrayInputStream(oldByteArray);
		br1 = new java.io.BufferedReader(
						new java.io.InputStreamReader(bais1, charSetName), 4096);

		java.io.ByteArrayInputStream bais2 = null;
		java.io.BufferedReader br2 = null;
		bais2 = new java.io.ByteArrayInputStream(newByteArray);
		br2 = new java.io.BufferedReader(
						new java.io.InputStreamReader(bais2, charSetName), 4096);

		diffReaders(br1, br2, deletes, inserts);

		try {
			br1.close();
			bais1.close();
			br2.close();
			bais2.close();
		} catch (Exception ce) {
			;
		}
		br1 = null;
		bais1 = null;
		br2 = null;
		bais2 = null;

	}

	/**
	 * Interning makes equal lines share one instance. The later steps depend on this order: the
	 * hash maps feed markUniqueLines, its compacted lists feed run_diff, and the resulting flags
	 * feed the two load methods.
	 */
	private void diffReaders(java.io.BufferedReader br1,
					java.io.BufferedReader br2, Vector deletes, Vector inserts)
					throws Exception, java.io.IOException {
		oldLines = new Vector();
		newLines = new Vector();
		deletedLines = new HashMap();
		String line = null;
		while ((line = br1.readLine()) != null) {
			oldLines.add(line.intern());
		}

		line = null;

		while ((line = br2.readLine()) != null) {
			newLines.add(line.intern());
		}

		loadFileMaps();
		markUniqueLines();
		run_diff();
		load_deletes(deletes);
		load_inserts(inserts);
		// deletedLines is needed only until load_deletes has read it.
		deletedLines.clear();
		deletedLines = null;
	}

	/**
	 * Diffs caller-supplied vectors of Strings. markUniqueLines assigns new compacted vectors to
	 * the fields rather than editing the arguments.
	 */
	public Diff(Vector oldLinesArg, Vector newLinesArg, Vector deletes,
					Vector inserts) {
		oldLines = oldLinesArg;
		newLines = newLinesArg;
		deletedLines = new HashMap();
		loadFileMaps();
		markUniqueLines();
		run_diff();
		load_deletes(deletes);
		load_inserts(inserts);
	}

	//
	//    Marks lines found in only one of the two files and removes them
	//    from the line lists before the path search.
	//
	protected void markUniqueLines() {
		// The offset arrays are sized for the full lists, but only the first compacted-length
		// slots get filled.
		oldOffset = new int[oldLines.size()];
		newOffset = new int[newLines.size()];
		oldDeleted = new boolean[oldLines.size()];
		newInserted = new boolean[newLines.size()];
		newLinesCopy = (Vector) newLines.clone();
		int oldSize = oldLines.size();
		int newSize = newLines.size();
		int oldMac = 0;
		int newMac = 0;
		String aLine = null;
		String bLine = null;
		// An old line counts as shared when some new line equals it; the bucket narrows the
		// search, and equals inside contains settles hash collisions.
		for (int oldPos = 0; oldPos < oldSize; oldPos++) {
			aLine = (String) oldLines.get(oldPos);
			Integer h = new Integer(aLine.hashCode());
			Vector v = null;
			if ((v = (Vector) newLineHashes.get(h)) != null) {
				if (v.contains(aLine)) {
					oldDeleted[oldPos] = false;
				} else {
					oldDeleted[oldPos] = true;
					((Vector) oldLineHashes.get(h)).remove(aLine);
				}
			} else {
				oldDeleted[oldPos] = true;
			}
		}
		// New lines are checked against the old buckets in the same way.
		for (int newPos = 0; newPos < newSize; newPos++) {
			bLine = (String) newLines.get(newPos);
			Integer h = new Integer(bLine.hashCode());
			Vector v = null;
			if ((v = (Vector) oldLineHashes.get(h)) != null) {
				if (v.contains(bLine)) {
					newInserted[newPos] = false;
				} else {
					newInserted[newPos] = true;
				}
			} else {
				newInserted[newPos] = true;
			}
		}

		int zeroPos = 0;
		Vector v = new Vector();
		Vector nv = new Vector();
		// Compaction pass. Example: old a, x, b, y, c with x and y unique gives v = a, b, c,
		// oldOffset {0, 1, 2}, and deletedLines holding entries 1 and 3.
		if (oldDeleted.length > 0) {
			zeroPos = 0;
			oldMac = 0;
			boolean linesDeleted = false;
			for (int oldPos = 0; oldPos < oldSize; oldPos++) {
				if (oldDeleted[oldPos]) {
					linesDeleted = true;
					deletedLines.put(new Integer(oldPos), oldLines.get(oldPos));
					zeroPos++;
				} else {
					v.add(oldLines.get(oldPos));
					oldOffset[oldMac++] = zeroPos;
				}
			}
			// When nothing was removed the original vector is kept; this matches the compacted
			// form because every offset is zero.
			if (linesDeleted == true) {
				oldLines = v;
			}
		}
		// Unique new lines are only flagged here, because load_inserts reads their text from
		// newLinesCopy.
		if (newInserted.length > 0) {
			zeroPos = 0;
			newMac = 0;
			boolean linesReplaced = false;
			for (int newPos = 0; newPos < newSize; newPos++) {
				if (newInserted[newPos]) {
					linesReplaced = true;
					zeroPos++;
				} else {
					nv.add(newLines.get(newPos));
					newOffset[newMac++] = zeroPos;
				}
			}
			if (linesReplaced == true) {
				newLines = nv;
			}
		}
	}

	//
	//    Controlling function.
	//
	public void run_diff() {
		Vector nodes = new Vector();
		EditPath newPath;

		oldLength = oldLines.size();
		newLength = newLines.size();

		forwardMoves = 0;
		reverseMoves = 0;
		// Example: 10,000 old lines give a square root of 100, which is raised to the 512 floor;
		// the square root only takes effect from 262,144 lines on.
		budget = (int) Math.sqrt(oldLength);
		budgetLimit = budget;
		if (budget < 512) {
			budget = 512;
			budgetLimit = budget;
		}

		// One slot per diagonal, from 0 (newLength down steps and no right steps) to oldLength +
		// newLength.
		furthest = new int[oldLength + newLength + 1];

		for (int i = 0; i < oldLength + newLength + 1; i++) {
			furthest[i] = 0;
		}
		// bestPath is only a placeholder with cost INFINITY; newPath is the real start at cost 0.
		bestPath = new EditPath(new PathNode(0, 0));
		newPath = new EditPath(new PathNode(0, 0));
		newPath.cost = 0;
		nodes.add(newPath);

		// Each call advances the whole frontier by one round; null means the frontier emptied or
		// the budget ran out.
		while (nodes != null) {
			nodes = advancePaths(nodes);
		}

		// Turns the chosen path into oldDeleted and newInserted flags at original positions.
		markChangedLines();
	}

	/**
	 * Buckets every line of both lists by hashCode and keeps duplicates, so a bucket may hold the
	 * same text several times. It must run before markUniqueLines, which reads these maps.
	 */
	public void loadFileMaps() {
		oldLineHashes = new HashMap();
		newLineHashes = new HashMap();
		int oldSize = oldLines.size();
		int newSize = newLines.size();
		String aLine = null;
		String bLine = null;
		for (int oldPos = 0; oldPos < oldSize; oldPos++) {
			aLine = (String) oldLines.get(oldPos);
			Integer h = new Integer(aLine.hashCode());
			if (!oldLineHashes.containsKey(h)) {
				oldLineHashes.put(h, new Vector());
			}
			((Vector) oldLineHashes.get(h)).add(aLine);
		}
		for (int newPos = 0; newPos < newSize; newPos++) {
			bLine = (String) newLines.get(newPos);
			Integer h = new Integer(bLine.hashCode());
			if (!newLineHashes.containsKey(h)) {
				newLineHashes.put(h, new Vector());
			}
			((Vector) newLineHashes.get(h)).add(bLine);
		}
	}

	/**
	 * Emits "<index>D<text>" per flagged original old line in ascending order. Unique lines are
	 * found in deletedLines; otherwise the text comes from the compacted list at oldPos minus
	 * zeroPos, the count of unique lines before it. Example: original a, x, b with x unique and b
	 * flagged: at oldPos 2 zeroPos is 1, so compacted index 1 yields b.
	 */
	public void load_deletes(Vector deletes) {
		int oldPos = 0;
		int oldSize = oldDeleted.length;
		int zeroPos = 0;
		String loadString = null;

		for (oldPos = 0; oldPos < oldSize; oldPos++) {
			if (oldDeleted[oldPos]) {
				loadString = (String) deletedLines.get(new Integer(oldPos));
				if (loadString == null) {
					loadString = (String) oldLines.get(oldPos - zeroPos);
				} else {
					zeroPos++;
				}
				deletes.add(oldPos + "D" + loadString);
			}
		}
	}

	/**
	 * Emits "<index>I<text>" for each flagged new line, reading from newLinesCopy because newLines
	 * may be compacted.
	 */
	public void load_inserts(Vector inserts) {
		int newSize = newInserted.length;
		String loadString = null;
		for (int newPos = 0; newPos < newSize; newPos++) {
			if (newInserted[newPos]) {
				loadString = (String) newLinesCopy.get(newPos);
				inserts.add(newPos + "I" + loadString);
			}
		}
	}

	//
	//    Helper functions.
	//
	protected void markChangedLines() {
		// Each node is paired with the one after it. The lines between a node and the next,
		// excluding the matched pair the next node stands for, are unmatched.
		PathNode current = bestPath.getHead();
		PathNode seg = null;
		PathNode next = null;
		int mark_x = 0;
		int mark_y = 0;
		int loop_x = 0;
		int loop_y = 0;

		// Walk the nodes of the best path from its start.
		Iterator nodes = bestPath.toList().iterator();
		if (nodes.hasNext()) {
			seg = (PathNode) nodes.next();
		}
		while (seg != null) {
			current = seg;
			if (nodes.hasNext()) {
				next = (PathNode) nodes.next();
			} else {
				next = null;
			}

			// On an EndNode, continue from it with the node after it.
			if (next instanceof EndNode) {
				current = next;
				seg = next;
				if (nodes.hasNext()) {
					next = (PathNode) nodes.next();
				} else {
					next = null;
				}
			}

			if (seg != null && next != null) {
				// Fill the gap between these two nodes.
				mark_x = seg.x;
				mark_y = seg.y;
				loop_x = next.x;
				loop_y = next.y;
				for (int x = mark_x; x < loop_x - 1; x++) {
					// Compacted index plus its offset gives the original index under which the
					// flags are kept.
					oldDeleted[x + oldOffset[x]] = true;
				}
				for (int y = mark_y; y < loop_y - 1; y++) {
					newInserted[y + newOffset[y]] = true;
				}
			} else {
				break;
			}
			seg = next;
		}

		// Mark tail lines to end of file.
		mark_x = current.x;
		mark_y = current.y;

		for (int x = mark_x; x < oldLength; x++) {
			oldDeleted[x + oldOffset[x]] = true;
		}
		for (int y = mark_y; y < newLength; y++) {
			newInserted[y + newOffset[y]] = true;
		}
	}

	protected Vector advancePaths(Vector nodes) {
		// Each frontier path either follows a snake or takes a right step, a down step, or both,
		// and the results go into the returned vector.
		int nNodes = nodes.size();
		Vector newNodes = null;

		newNodes = new Vector(nNodes * 2);
		if (nodes.size() == 0) {
			return null;
		}

		// When the budget runs out, keep the cheapest path found so far.
		if (--budget == 0) {
			for (int i = 0; i < nNodes; i++) {
				if (((EditPath) nodes.get(i)).cost < bestPath.cost) {
					bestPath = (EditPath) nodes.get(i);
				}
			}
			return null;
		}

		for (int nodeNum = 0; nodeNum < nNodes; nodeNum++) {
			EditPath currNodePath = (EditPath) nodes.get(nodeNum);
			int x = currNodePath.x;
			int y = currNodePath.y;
			boolean didOutAMove = false;

			// Is this path worth trying?
			if (currNodePath.cost <= bestPath.cost) {
				// Is this path done?
				if (x >= oldLength && y >= newLength) {
					// Ties go to the later path, since the test is <= rather than <.
					if (currNodePath.cost <= bestPath.cost) {
						bestPath = currNodePath;
					}
					continue;
				}

				// Is this path backed by a snake? Then stick with it.
				if (x + 1 <= oldLength && y + 1 <= newLength) {
					// A snake is followed only when this path is at least as far along as any path
					// recorded on its diagonal; the path then keeps its own object and stays on
					// that diagonal.
					if (x >= furthest[currNodePath.diagonal] && followSnake(currNodePath)) {
						currNodePath.moveDiagonal(0);
						newNodes.add(currNodePath);
						continue;
					}
				}

				// Move right => x++
				if (x + 1 <= oldLength && !nodeVisitedForward(currNodePath, x, y, 1)) {
					// The right step copies the path. The down step may then reuse the original
					// object, since no other branch still holds it.
					EditPath newNode = new EditPath(currNodePath);
					newNode.x++;
					newNode.cost++;
					newNode.moveDiagonal(1);
					newNodes.add(newNode);
					forwardMoves++;
					didOutAMove = true;
				}

				// Move down => y++
				if (y + 1 <= newLength && !nodeVisitedForward(currNodePath, x, y, -1)) {
					EditPath newNode = null;
					if (didOutAMove) {
						newNode = currNodePath;
					} else {
						newNode = new EditPath(currNodePath);
					}
					newNode.y++;
					newNode.cost++;
					newNode.moveDiagonal(-1);
					newNodes.add(newNode);
					reverseMoves++;
				}
			}
		}
		return newNodes;
	}

	/**
	 * Returns false when the step should be taken. A down step is always allowed at x = 0 and a
	 * right step at y = 0; otherwise a step is allowed only when this path holds the furthest x on
	 * its diagonal and the target diagonal's recorded x is smaller. Example: furthest[d] = 5 and
	 * furthest[d+1] = 3 allow a right step at x = 5 but not at x = 4.
	 */
	public boolean nodeVisitedForward(EditPath currNodePath, int x, int y, int incr) {
		if (incr < 0) {
			if (x == 0) {
				return false;
			}
			if ((furthest[currNodePath.diagonal - 1] < furthest[currNodePath.diagonal])
							&& (x == furthest[currNodePath.diagonal])) {
				return false;
			}
			return true;
		} else {
			if (y == 0) {
				return false;
			}
			if ((furthest[currNodePath.diagonal + 1] < furthest[currNodePath.diagonal])
							&& (x == furthest[currNodePath.diagonal])) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Starts comparing at compacted indexes x and y, i.e. 1-based (x+1, y+1). The first match
	 * prepends a Snake and moves the path there; later matches only set isSimple. Returns true
	 * when a run of two or more ends, or when a run reaches the end of either list; in both cases
	 * an EndNode closes the run at its last matched pair.
	 */
	protected boolean followSnake(EditPath newPath) {
		boolean hadSnake = false;
		boolean isSimple = false;
		int x, y;

		x = newPath.x + 1;
		y = newPath.y + 1;

		if (x <= oldLength && y <= newLength) {
			// The loop stops at the first mismatch; the end-of-list test inside it returns before
			// x or y can run past a list.
			while (((String) oldLines.get(x - 1)).equals(newLines.get(y - 1))) {
				if (hadSnake == false) {
					newPath.extendWith(new Snake(x, y), true);
					hadSnake = true;
				} else {
					isSimple = true;
				}
				// Increase budget for finding a better path.
				budget++;
				// The cap stops budget from growing past its starting value, so matches only give
				// back rounds already used.
				if (budget > budgetLimit) {
					budget = budgetLimit;
				}

				forwardMoves++;
				reverseMoves++;

				// Is the path done??
				if ((x >= oldLength && y >= newLength)
								|| (x + 1 > oldLength || y + 1 > newLength)) {
					// A run touching the end of either list makes the path a candidate even if
					// lines remain on the other side; markChangedLines flags those lines as tail.
					if (newPath.cost <= bestPath.cost) {
						bestPath = newPath;
					}
					newPath.extendWith(new EndNode(x, y), true);
					return true;
				}
				x++;
				y++;
			}
			// A single matching line is recorded but does not count as a snake.
			if (isSimple == true) {
				newPath.extendWith(new EndNode(x - 1, y - 1), true);
				return true;
			}
		}
		return false;
	}

	/**
	 * Prints each entry vector under a heading, or a "No ..." line when the vector is null or
	 * empty.
	 */
	public void print_deltas(Vector deletes, Vector inserts) {
		if (deletes == null || (deletes != null && deletes.size() == 0)) {
			System.out.println("No deletes");
		} else {
			System.out.println("Deletes");
			System.out.println("=======");
			for (int i = 0; i < deletes.size(); i++) {
				System.out.println("  " + (String) deletes.get(i));
			}
			System.out.println("");
		}
		if (inserts == null || (inserts != null && inserts.size() == 0)) {
			System.out.println("No inserts");
		} else {
			System.out.println("Inserts");
			System.out.println("=======");
			for (int i = 0; i < inserts.size(); i++) {
				System.out.println("  " + (String) inserts.get(i));
			}
		}
	}

	/**
	 * Combine the deleted and inserted lines, in sorted, interleaved order, into HTML
	 */
	public String printDiffsAsHTML(Vector deletes, Vector inserts) {
		// Works like the merge step of a merge sort. Each round compares the next delete's line
		// number with the next insert's and emits the smaller, choosing the delete on ties.
		// Numbers are displayed 1-based even though the two sides count in different files.
		int d_ndx = 0;
		int i_ndx = 0;
		int last_d_ndx = -1;
		int last_i_ndx = -1;
		int d_line = -1;
		int i_line = -1;
		int use_d = -1; // -1 => unknown, 1 => delete, 0 => insert
		String h_insert = null;
		String h_delete = null;
		String dtext[] = new String[1];
		String ditext[] = new String[1];
		StringBuffer html;

		html = new StringBuffer();

		while ((deletes != null && d_ndx < deletes.size())
						|| (inserts != null && i_ndx < inserts.size())) {
			if (deletes != null && d_ndx < deletes.size()) {
				// The formatted entry is cached and rebuilt only when its index moves, since the
				// other side may be emitted several times in between.
				if (d_ndx != last_d_ndx) {
					int dlines[] = new int[2];
					dtext[0] = null;
					String one_del = (String) deletes.elementAt(d_ndx);
					last_d_ndx = d_ndx;
					parseDelete(one_del, dlines, dtext);

					d_line = dlines[0];
					int d_line_end = dlines[1];
					String deleted_text = dtext[0];
					// Only range entries leave the text null. Example: "2-4D" is shown as "3-5-",
					// while "4Dfoo" becomes a red "5-" followed by spaces and the escaped text.
					if (deleted_text == null) {
						// A range of lines was deleted
						h_delete = "<font color=red>" + (d_line + 1);
						if (d_line_end != d_line) {
							h_delete += "-" + (d_line_end + 1);
						}
						h_delete += "-" + "</font>";
					} else {
						// A single line was deleted, shown with its text
						h_delete = "<font color=red>" + (d_line + 1) + "-</font>"
										+ "&nbsp;&nbsp;&nbsp;&nbsp;" + escapeHtml(deleted_text);
					}
				}
			} else {
				d_line = -1;
			}

			if (inserts != null && i_ndx < inserts.size()) {
				if (i_ndx != last_i_ndx) {
					int ilines[] = new int[1];
					ditext[0] = null;
					String one_ins = (String) inserts.elementAt(i_ndx);
					last_i_ndx = i_ndx;
					parseInsert(one_ins, ilines, ditext);

					i_line = ilines[0];
					String inserted_text = ditext[0];
					h_insert = "<font color=blue>" + (i_line + 1) + "+</font>"
									+ "&nbsp;&nbsp;&nbsp;&nbsp;"
									+ escapeHtml(inserted_text);
				}
			} else {
				i_line = -1;
			}
			// Sanity check
			if (d_line == -1 && i_line == -1) {
                                return html.toString();
                        }

			// Each entry is followed by a '<br>' unless it already ends with one.
			use_d = 0;

			// When one vector is exhausted, the other side is emitted regardless of its number.
			if (d_line == -1 || i_line == -1) {
				if (d_line != -1) {
					use_d = 1;
				} else {
					use_d = 0;
				}
			} else if (d_line <= i_line) {
				use_d = 1;
			}

			if (use_d == 1) {
				if (h_delete.endsWith("<br>")) {
					html.append(h_delete);
				} else {
					html.append(h_delete + "<br>");
				}
				d_ndx++;
			} else {
				if (h_insert.endsWith("<br>")) {
					html.append(h_insert);
				} else {
					html.append(h_insert + "<br>");
				}
				i_ndx++;
			}
		}
                return html.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities so line text is shown literally;
	 * null passes through.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	//Edit/edit and edit/verify begin here.
	public static void edVerify(String fileName1, Vector deletes, Vector inserts)
					throws Exception {
		// Rebuilds the new text from fileName1 and the entries with the default charset, then
		// prints it one line per row.
		Vector oldLines = new Vector();
		Vector newLines = new Vector();

		java.io.FileInputStream fis1 = null;
		java.io.BufferedReader br1 = null;
		try {
			fis1 = new java.io.FileInputStream(fileName1);
			br1 = new java.io.BufferedReader(
							new java.io.InputStreamReader(fis1));
		} catch (java.io.FileNotFoundException e) {
			throw new Exception("File <" + fileName1
							+ "> not found");
		}

		String line = null;
		while ((line = br1.readLine()) != null) {
			oldLines.add(line.intern());
		}
		line = null;

		mergeEdits(oldLines, deletes, inserts, newLines);

		try {
			br1.close();
			fis1.close();
		} catch (Exception ce) {
			;
		}
		br1 = null;
		fis1 = null;

		for (int i = 0; i < newLines.size(); i++) {
			System.out.println((String) newLines.elementAt(i));
		}
	}

	/**
	 * Applies entries to oldFile and writes the result to a temporary file that is deleted when
	 * the JVM exits. The charset comes from the argument, else the scm.charset setting, else the
	 * platform default.
	 */
	public static File ed(File oldFile, String charSetName, Vector deletes,
					Vector inserts)
					throws Exception {
		java.io.File tempFile = null;
		String lineEndStr = System.getProperty("line.separator");

		Vector oldLines = new Vector();
		Vector newLines = new Vector();

		if (charSetName == null) {
			charSetName = SCMEnv.getEnv("scm.charset");
			if (charSetName == null) {
				charSetName = System.getProperty("file.encoding");
			}
		}

		java.io.FileInputStream fis1 = null;
		java.io.BufferedReader br1 = null;
		try {
			fis1 = new java.io.FileInputStream(oldFile);
			br1 = new java.io.BufferedReader(
							new java.io.InputStreamReader(fis1, charSetName));
		} catch (java.io.FileNotFoundException e) {
			throw new Exception("File <"
							+ oldFile.getAbsolutePath() + "> not found");
		}

		String line = null;
		while ((line = br1.readLine()) != null) {
			oldLines.add(line.intern());
		}
		line = null;

		try {
			br1.close();
			fis1.close();
		} catch (Exception ce) {
			;
		}
		br1 = null;
		fis1 = null;

		mergeEdits(oldLines, deletes, inserts, newLines);

		tempFile = java.io.File.createTempFile("diff", ".out");
		tempFile.deleteOnExit();
		java.io.FileOutputStream fos = null;
		java.io.BufferedOutputStream bos = null;
		fos = new java.io.FileOutputStream(tempFile.getAbsolutePath());
		bos = new java.io.BufferedOutputStream(fos);

		// Each getBytes call may emit a byte order mark. When FileHelper reports one on the
		// encoded separator, it is removed there and from every line after the first, so only the
		// file's start carries a mark. Lines no longer than the mark are written unchanged.
		byte[] lineEndBytes = lineEndStr.getBytes(charSetName);
		byte[] lineEndWithoutBom = null;
		byte[] lineWithoutBom = null;
		byte[] lineBytes = null;
		int bom_len = -1;
		boolean has_bom = false;
		// Strip the byte order mark the charset puts before each encoded string.
		if ((bom_len = FileHelper.byteOrderMarkLength(lineEndBytes)) != -1) {
			has_bom = true;
			lineEndWithoutBom = new byte[lineEndBytes.length - bom_len];
			System.arraycopy(lineEndBytes, bom_len, lineEndWithoutBom, 0, lineEndBytes.length - bom_len);
			lineEndBytes = lineEndWithoutBom;
		}
		for (int i = 0; i < newLines.size(); i++) {
			lineBytes = ((String) newLines.get(i)).getBytes(charSetName);
			if (has_bom == true && i > 0 && lineBytes.length > bom_len) {
				lineWithoutBom = new byte[lineBytes.length - bom_len];
				System.arraycopy(lineBytes, bom_len, lineWithoutBom, 0, lineBytes.length - bom_len);
				lineBytes = lineWithoutBom;
			}
			bos.write(lineBytes);
			bos.write(lineEndBytes);
		}

		bos.close();
		fos.close();

		bos = null;
		fos = null;

		return tempFile;
	}

	/**
	 * Works like the file variant but in memory and without byte order mark handling; every line,
	 * including the last, is followed by the platform line separator.
	 */
	public static byte[] ed(byte[] oldBytes, String charSetName, Vector deletes,
					Vector inserts)
					throws Exception {
		String lineEndStr = System.getProperty("line.separator");
		java.io.ByteArrayOutputStream baos = null;

		Vector oldLines = new Vector();
		Vector newLines = new Vector();

		if (charSetName == null) {
			charSetName = SCMEnv.getEnv("scm.charset");
			if (charSetName == null) {
				charSetName = System.getProperty("file.encoding");
			}
		}

		java.io.ByteArrayInputStream bais1 = null;
		java.io.BufferedReader br1 = null;
		bais1 = new java.io.ByteArrayInputStream(oldBytes);
		br1 = new java.io.BufferedReader(
						new java.io.InputStreamReader(bais1, charSetName));

		String line = null;
		while ((line = br1.readLine()) != null) {
			oldLines.add(line.intern());
		}
		line = null;

		br1.close();
		bais1.close();
		br1 = null;
		bais1 = null;

		mergeEdits(oldLines, deletes, inserts, newLines);

		baos = new java.io.ByteArrayOutputStream();
		byte[] lineEndBytes = lineEndStr.getBytes(charSetName);
		for (int i = 0; i < newLines.size(); i++) {
			baos.write(((String) newLines.elementAt(i)).getBytes(charSetName));
			baos.write(lineEndBytes);
		}

		byte[] theBytes = baos.toByteArray();

		baos.close();
		baos = null;

		return theBytes;
	}

	/**
	 * Deletes go first and remove lines from a full copy, with off counting earlier removals so
	 * later original indexes still hit the right element. Example: "1Da" then "3Dc" on five lines
	 * removes index 1, then index 3 - 1 = 2. Inserts then go in at new-file indexes, or are
	 * appended when the index is past the end.
	 */
	private static void patchLines(Vector oldLines, Vector deletes, Vector inserts,
					Vector newLines) {
		int pos_i = 0;
		int pos_d = 0;
		int start = 0;
		int end = 0;
		int off = 0;
		int ndx = -1;
		for (pos_i = 0; pos_i < oldLines.size(); pos_i++) {
			newLines.add(oldLines.get(pos_i));
		}

		int delSize = deletes.size();
		off = 0;
		ndx = 0;
		String s = null;
		String ndx_string = null;
		for (pos_i = 0; pos_i < delSize; pos_i++) {
			String aDelete = (String) deletes.get(pos_i);
			ndx = aDelete.indexOf('D');
			s = null;
			// An entry with no '-' anywhere names a single index; otherwise its prefix is read as
			// start-end and each index in that range is removed.
			if (aDelete.indexOf('-') == -1) {
				// One line changed
				newLines.removeElementAt(Integer.decode(aDelete.substring(0, ndx)).intValue() - off);
				off++;
			} else {
				int sub_ndx = -1;
				s = aDelete.substring(0, ndx);
				ndx_string = s;
				// Range to delete
				sub_ndx = ndx_string.indexOf('-');
				start = Integer.decode(ndx_string.substring(0, sub_ndx));
				end = Integer.decode(ndx_string.substring(sub_ndx + 1));
				for (pos_d = start; pos_d <= end; pos_d++) {
					newLines.removeElementAt(pos_d - off);
					off++;
				}
			}
		}

		int insertSize = inserts.size();
		ndx = 0;
		for (pos_i = 0; pos_i < insertSize; pos_i++) {
			String strIns = (String) inserts.get(pos_i);
			ndx = strIns.indexOf('I');
			Integer ins_line = Integer.decode(strIns.substring(0, ndx));
			String aLine = strIns.substring(ndx + 1);
			if (ins_line.intValue() > newLines.size()) {
				newLines.add(aLine);
			} else {
				newLines.insertElementAt(aLine, ins_line);
			}
		}

	}

	/**
	 * Builds the new text in one pass over the old lines, holding at most one pending delete and
	 * one pending insert. Deletes use old indexes and inserts use new ones, so an insert's old
	 * position is its index plus off, where off is lines deleted minus lines inserted so far.
	 */
	private static void mergeEdits(Vector oldLines, Vector deletes, Vector inserts,
					Vector newLines) {
		int pos_i = 0;
		int pos_d = 0;
		int off = 0;
		int lineNo = 0;
		int d_ndx = -1;
		int i_ndx = -1;
		int d_line = -1;
		int i_line = -1;
		int d_line_end = -1;
		String dtext[] = new String[1];
		String ditext[] = new String[1];
		String aLine = "";

		newLines.clear();

		lineNo = 0;
		// The loop runs through lineNo equal to oldLines.size(), so inserts after the last old
		// line are still emitted.
		while (lineNo <= oldLines.size()) {
			if (d_ndx == -1 && pos_d < deletes.size()) {
				int dlines[] = new int[2];
				dtext[0] = null;
				String one_del = (String) deletes.elementAt(pos_d++);
				parseDelete(one_del, dlines, dtext);
				d_line = dlines[0];
				d_line_end = dlines[1];
				d_ndx = d_line;
				// A single-line delete gets end -1, so the range tests below clear it after one
				// line.
				if (d_line_end == d_line) {
					d_line_end = -1;
				}
			}

			if (i_ndx == -1 && pos_i < inserts.size()) {
				int ilines[] = new int[1];
				ditext[0] = null;
				String one_ins = (String) inserts.elementAt(pos_i++);
				parseInsert(one_ins, ilines, ditext);
				i_line = ilines[0];
				aLine = ditext[0];
				i_ndx = i_line + off;
			}

			// Check done.
			if (d_ndx == -1 && i_ndx == -1 && lineNo == oldLines.size()) {
				break;
			}

			// Example: old a, b, c with "1Db" and "1Ix" meet at lineNo 1, so x replaces b, off
			// stays unchanged, and the result is a, x, c.
			if (lineNo == d_ndx && lineNo == i_ndx) {
				// Addition after delete.
				newLines.add(aLine);
				// Advance the delete cursor.
				if (d_line_end > d_ndx) {
					d_ndx++;
				} else {
					d_ndx = -1;
				}
				i_ndx = -1;
			} else if (lineNo == d_ndx) {
				// Swallow the deleted line, adjust insert if
				// needed, increase off, and advance the delete cursor.
				if (d_line_end > d_ndx) {
					d_ndx++;
				} else {
					d_ndx = -1;
				}
				// The pending insert's position was computed with the old off; one more deleted
				// line before it moves its old position one further.
				if (i_ndx != -1) {
					i_ndx++;
				}
				off++;
			} else if (lineNo == i_ndx) {
				// Add the inserted line and adjust offset
				// without advancing lineNo.
				newLines.add(aLine);
				i_ndx = -1;
				// Because lineNo stays put, several consecutive inserts can land before the same
				// old line.
				off--;
				continue;
			} else {
				// Restore the line at lineNo as is.
				newLines.add(oldLines.elementAt(lineNo));
			}
			lineNo++;
		}
	}

	/**
	 * Splits an entry into start and end in dlines and, for single entries, its text in dtext. A
	 * '-' after the 'D' belongs to the text, so only a dash before 'D' marks a range such as
	 * "2-4D", whose end is read up to the last character. The text is "" when the entry ends at
	 * 'D'; range entries leave dtext as it was.
	 */
	public static void parseDelete(String oneDelete, int dlines[], String dtext[]) {
		int dash_pos = oneDelete.indexOf('-');
		int del_pos = oneDelete.indexOf('D');
		if (dash_pos == -1 || dash_pos > del_pos) {
			dlines[0] = Integer.decode(oneDelete.substring(0, del_pos));
			dlines[1] = dlines[0];
			if (del_pos == oneDelete.length() - 1) {
				dtext[0] = "";
			} else {
				dtext[0] = oneDelete.substring(del_pos + 1);
			}
		} else {
			dlines[0] = Integer.decode(oneDelete.substring(0, dash_pos));
			dlines[1] = Integer.decode(
							oneDelete.substring(dash_pos + 1, oneDelete.length() - 1));
		}
	}

	/**
	 * Splits at the first 'I', which follows the digits, so the text itself may contain 'I'.
	 */
	public static void parseInsert(String oneInsert, int ilines[], String ditext[]) {
		int ins_pos = oneInsert.indexOf('I');
		ilines[0] = Integer.decode(oneInsert.substring(0, ins_pos));
		ditext[0] = oneInsert.substring(ins_pos + 1);
	}
}
