package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * One workflow phase, holding its recipients and its outgoing arcs.
 */
public class AssignModPhase_d implements Serializable {
	private String name;
	private Vector recipients;
	private Vector arcs;

	/**
	 * default constructor
	 */
	public AssignModPhase_d() {
		this.name = null;
		this.recipients = null;
		this.arcs = null;
	}

	/**
	 * constructor
	 * @param aName The name of the phase
	 */
	public AssignModPhase_d(String aName) {
		this.name = aName;
		this.recipients = null;
		this.arcs = null;
	}

	/**
	 * set the name of the phase
	 * @param aName The name of the phase
	 */
	public void setName(String aName) {
		this.name = aName;
	}

	/**
	 * get the name of the phase
	 * @return The name of the phase
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * add a recipient to the phase
	 * @param aRecipient The recipient
	 */
	public void addRecipient(AssignModRecip_d aRecipient) {
		// Both Vectors are created lazily. The getters return null until the first add.
		if (this.recipients == null) {
			this.recipients = new Vector();
		}
		this.recipients.add(aRecipient);
	}

	/**
	 * get the recipients of the phase
	 * @return Vector The recipients
	 */
	public Vector getRecipients() {
		return this.recipients;
	}

	/**
	 * add an arc to the phase
	 * @param anArc The arc
	 */
	public void addArc(AssignModArc_d anArc) {
		if (this.arcs == null) {
			this.arcs = new Vector();
		}
		this.arcs.add(anArc);
	}

	/**
	 * get the arcs of the phase
	 * @return Vector The arcs
	 */
	public Vector getArcs() {
		return this.arcs;
	}

	/**
	 * Prints the phase at one tab, and its recipients and arcs at two.
	 */
	public void dump() {
		String indent = "\t";
		System.out.println(indent + "Phase: " + name);

		for (int i = 0; i < recipients.size(); i++) {
			((AssignModRecip_d)recipients.get(i)).dump();
		}
		for (int i = 0; i < arcs.size(); i++) {
			((AssignModArc_d)arcs.get(i)).dump();
		}
	}

}
