package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * Workflow arc to a target phase, plus the callouts to run for it.
 */
public class AssignModArc_d implements Serializable {
	private String target;
	private Vector callouts;

	/**
	 * default constructor
	 */
	public AssignModArc_d() {
		this.target = null;
		this.callouts = null;
	}

	/**
	 * constructor
	 * @param aTarget The name of the phase being arc'd to
	 */
	public AssignModArc_d(String aTarget) {
		this.target = aTarget;
		this.callouts = null;
	}

	// build from a workflow arc
	public AssignModArc_d(WorkflowArc_d anArc_d) {
		// A null or empty callout is not added, so callouts can stay null.
		this.target = anArc_d.getDestPhaseName();
		String callout = anArc_d.getCallout();
		if ( callout != null && callout.length() > 0 ) {
			addCallout(callout);
		}
	}

	/**
	 * set the name of the phase being arc'd to
	 * @param aTarget The name of the phase being arc'd to
	 */
	public void setTarget(String aTarget) {
		this.target = aTarget;
	}

	/**
	 * get the name of the phase being arc'd to
	 * @return The name of the phase being arc'd to
	 */
	public String getTarget() {
		return this.target;
	}

	/**
	 * add the name of a callout to be called for this arc
	 * @param aCalloutName The name of the callout to be called
	 */
	public void addCallout(String aCalloutName) {
		// Created on first add. Until then getCallouts returns null, not an empty Vector.
		if (this.callouts == null) {
			this.callouts = new Vector();
		}
		this.callouts.add(aCalloutName);
	}

	/**
	 * get the callouts for the arc
	 * @return Vector The callouts
	 */
	public Vector getCallouts() {
		// Returns the live Vector, so changes made by the caller show up here.
		return callouts;
	}

	public String toString() {
		return this.target;
	}

	public void dump() {
		String indent = "\t\t";
		System.out.println(indent + "Arc: " + this.target);
		if (callouts != null) {
			indent = "\t\t\t";
			for (int i = 0; i < this.callouts.size(); i++) {
				System.out.println(indent + "Callout: " + 
							this.callouts.get(i));
			}
		}
	}

}
