package jet.rptservice.engine.infocenter;

import java.util.Vector;

import jet.util.DbValueComparer;

/**
 * Where a viewer asked a data container to go: the conditions (DbValueComparers on the group
 * columns, outer level first) that select the groups of the container to show. The group tree of
 * the container is restricted to the groups that meet them.
 */
public class GoToInfo {

	private String objName;
	private Vector conditions = new Vector();

	public GoToInfo(String objName) {
		this.objName = objName;
	}

	/** The instance name of the data container. */
	public String getObjName() {
		return objName;
	}

	public void addCondition(DbValueComparer condition) {
		// Null conditions are dropped, so positions count only real conditions, outer level first.
		if (condition != null) {
			conditions.addElement(condition);
		}
	}

	/** The conditions, outer group level first. */
	public Vector getConditions() {
		// The live Vector, not a copy.
		return conditions;
	}

	public String toString() {
		return "GoToInfo[" + objName + ", " + conditions.size() + " conditions]";
	}
}
