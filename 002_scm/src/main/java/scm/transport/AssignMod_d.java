package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * Workflow assignment model for a project: its name, override group, enabled flag and phases.
 */
public class AssignMod_d implements Serializable {
	private String name;
	private String override;
	private Vector phases;
	private boolean enabled;

	/**
	 * default constructor
	 */
	public AssignMod_d() {
		this.name = null;
		this.override = null;
		this.phases = null;
		// Workflow starts disabled until setEnabled(true).
		this.enabled = false;
	}

	/**
	 * constructor
	 * @param aName The name of the project
	 */
	public AssignMod_d(String aName) {
		this.name = aName;
		this.override = null;
		this.phases = null;
		this.enabled = false;
	}

	/**
	 * set the project override group
	 * @param groupName The group
	 */
	public void setOverride(String groupName) {
		this.override = groupName;
	}

	/**
	 * get the project override group
	 * @return String The override group
	 */
	public String getOverride() {
		return this.override;
	}

	/**
	 * set the project name
	 * @param aName The name of the project
	 */
	public void setName(String aName) {
		this.name = aName;
	}

	/**
	 * get the project name
	 * @return String The name of the project
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * set whether the workflow is enabled or not
	 * @param enabled 
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * add a phase to the project
	 * @param aPhase The phase
	 */
	public void addPhase(AssignModPhase_d aPhase) {
		if (this.phases == null) {
			this.phases = new Vector();
		}
		this.phases.add(aPhase);
	}

	/**
	 * get a phase of the project
	 * @param phase The name of the phase
	 * @return AssignModPhase_d The phase requested
	 */
	public AssignModPhase_d getPhase(String phase) {
		// Returns the first phase with a matching name, or null when there are no phases or none
		// matches.
		if (this.phases == null) {
			return null;
		}
		AssignModPhase_d retVal = null;
		for (int i = 0; i < this.phases.size(); i++) {
			AssignModPhase_d currentPhase = 
					(AssignModPhase_d)this.phases.get(i);
			if (currentPhase.getName().equals(phase)) {
				retVal = currentPhase;
				break;
			}
		}
		return retVal;
	}

	public void dump() {
		System.out.println("Project: " + this.name);
		for (int i = 0; i < phases.size(); i++) {
			((AssignModPhase_d)phases.get(i)).dump();
		}
	}

}
