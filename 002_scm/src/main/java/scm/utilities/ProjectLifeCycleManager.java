/*
 * Keeps a map from project name to its LifeCycleModel and answers lookups by project and by model
 * name, plus listings of project names and models; reset drops every mapping.
 */
package scm.utilities;

import java.util.HashMap;
import java.util.Vector;

/**
 * This class holds life cycle model for each project.
 */
public class ProjectLifeCycleManager {

	private HashMap <String, LifeCycleModel>lifeCycleByProject = null;

	public  ProjectLifeCycleManager() {
		
		lifeCycleByProject = new HashMap <String, LifeCycleModel>(); 
		
	}
	
	public void reset () {
		lifeCycleByProject = new HashMap <String, LifeCycleModel>();
	}
	
	public LifeCycleModel getLifeCycleForProject (String projectname) {
		
		// Returns null for a project with no mapping.
		return (LifeCycleModel) lifeCycleByProject.get(projectname);
		
	}
	
	public Vector getProjectNames() {
		Vector retVal = new Vector();
		
		for( String s : lifeCycleByProject.keySet())
			retVal.add(s);
			
		return retVal;
	}
	
	public Vector getProjectNamesForLifeCycle(String lifeCycleName) {
		Vector retVal = new Vector();

		for (String project : lifeCycleByProject.keySet()) {
			// Matches the model's name by exact, case-sensitive equality, and each project is
			// listed at most once.
			LifeCycleModel lcm = (LifeCycleModel) lifeCycleByProject.get(project);

			if (lcm.getName().equals(lifeCycleName)) {
				retVal.add(project);
			}
		}
		
		return retVal;
	}
	
	public void deleteLifeCycleForProject(String projectname) {

		lifeCycleByProject.remove(projectname);
	}

	public void setLifeCycleForProject(String projectname, LifeCycleModel lifeCycle) {

		lifeCycleByProject.put (projectname, lifeCycle);
		
	}
	
	public Vector getModels() {
		Vector retVal = new Vector ();
		
		// Lists one entry per project, so a model shared by several projects appears once for
		// each.
		for ( LifeCycleModel lcm : lifeCycleByProject.values() ) {
			retVal.add(lcm);
		}
		
		return retVal;
	}
}
