package scm.utilities;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import scm.transport.WorkflowPhase_d;

/**
 * Contains the Life Cycle Models for the system
 *
 */
public class SystemLifeCycleManager {
	/**
	 * Models are keyed by name; HashMap order is unspecified, so the name and model lists come
	 * back in no fixed order.
	 */
	private HashMap models = null;

	public SystemLifeCycleManager() {
		models = new HashMap();
	}

	/**
	 * Removes all Life Cycles
	 */
	public void reset() {
		models = new HashMap();
	}

	/**
	 * Returns the specified Life Cycle
	 *
	 * @param name String
	 * @return LifeCycleModel
	 */
	public LifeCycleModel getLifeCycle(String name) {
		// Null when no model has this name.
		LifeCycleModel lcm = (LifeCycleModel) models.get(name);
		return lcm;
	}

	/**
	 * Returns the Life Cycle Names
	 *
	 * @return Vector
	 */
	public Vector getLifeCycles() {
		Vector lcs = new Vector();
		Set keys = models.keySet();

		for (Iterator iter = keys.iterator(); iter.hasNext();) {
			Object key = iter.next();
			lcs.add(key);
		}

		return lcs;
	}

	/**
	 * Removes a Life Cycle
	 *
	 * @param name String
	 */
	public void deleteLifeCycle(String name) {
		models.remove(name);
	}

	/**
	 * Creates a Life Cycle
	 *
	 * @param name String
	 */
	public void createLifeCycle(String name) {
		// Replaces any model already held under this name.
		LifeCycleModel model = new LifeCycleModel(name);

		model.addPhase(new WorkflowPhase_d("Completed", 150, 100));
		model.addPhase(new WorkflowPhase_d("Killed", 425, 100));

		models.put(name, model);
	}

	/**
	 * Adds a Life Cycle
	 *
	 * @param lcModel LifeCycleModel
	 */
	public void setLifeCycle(LifeCycleModel lcModel) {
		// Keyed by the model's own name; replaces any model with that name.
		models.put(lcModel.getName(), lcModel);
	}

	/**
	 * Returns the models
	 *
	 * @return Vector - vector of LifeCycleModel's
	 */
	public Vector getModels() {
		Vector results = new Vector();
		Collection values = models.values();

		for (Iterator iter = values.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			results.add(obj);
		}

		return results;
	}

	/**
	 * Returns the models
	 *
	 * @return Vector - vector of LifeCycleModel names
	 */
	public Vector getModelNames() {
		Vector results = new Vector();
		Set modelSet = models.keySet();

		for (Iterator iter = modelSet.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			results.add(obj);
		}

		return results;
	}

	/**
	 * Creates a checkpoint
	 *
	 * @return SystemLifeCycleManager
	 */
	public SystemLifeCycleManager createCheckpoint() {
		SystemLifeCycleManager returnVal = new SystemLifeCycleManager();

		// Copies only the map. The LifeCycleModel objects are shared, so a restore undoes adds,
		// removes and replacements but not edits inside a model.
		returnVal.models = new HashMap(this.models);

		return returnVal;
	}

	/**
	 * Restores the checkpoint
	 *
	 * @param checkpoint SystemLifeCycleManager
	 */
	public void restoreCheckpoint(SystemLifeCycleManager checkpoint) {
		// Copied again so that later changes here do not alter the checkpoint.
		this.models = new HashMap(checkpoint.models);
	}
}
