/*
 * Holds the on-the-fly formulas and measures of one data source as its children, kept in the order
 * they were added. Scope walks getChildren to find a node by its qualified display name. The four
 * string and number properties say which data source the set serves.
 */
package jet.report.onTheFlyFormula;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.report.JetRptObject;

/**
 * The on-the-fly formulas and measures a report adds to one data source (data source, query,
 * resource class and data source type), with the class they are compiled into.
 */
public class JetRptFlyFormulaMeasureSet extends JetRptObject implements JetContainable {

	/**
	 * Scope asks the report for a set by data source, business logic, query and type, the values
	 * these properties hold.
	 */
	public JetString datasourceName;
	public JetString queryName;
	public JetString rcName;
	public JetNumber dataSourceType;

	/**
	 * getChildren returns this Vector itself, so callers see and share its changes.
	 */
	Vector children = new Vector();

	public JetRptFlyFormulaMeasureSet() {
		datasourceName = new JetString(this, "DatasourceName");
		queryName = new JetString(this, "QueryName");
		rcName = new JetString(this, "RCName");
		dataSourceType = new JetNumber(this, "DataSourceType");
	}

	public String getInstancePrefix() {
		return "FlyFormulaMeasureSet";
	}

	public String getDatasourceName() {
		return datasourceName.get();
	}

	public String getQueryName() {
		return queryName.get();
	}

	public String getRCName() {
		return rcName.get();
	}

	public int getDataSourceType() {
		return dataSourceType.get();
	}

	/**
	 * A child already here is left in place; otherwise it is first taken from its old parent, so
	 * it belongs to one container at a time.
	 */
	public JetObject add(JetObject child) {
		if (!children.contains(child)) {
			JetContainable parent = child.getParent();
			if (parent != null)
				parent.remove(child);
			children.addElement(child);
			child.setParent(this);
		}
		return child;
	}

	public JetObject remove(JetObject child) {
		if (children.contains(child)) {
			// beforeRemoved runs while the child is still attached; a non-child gives null and
			// nothing changes.
			child.beforeRemoved();
			child.setParent(null);
			children.removeElement(child);
			return child;
		}
		return null;
	}

	public void broadcast(JetObject root, int type) {
	}

	public Vector getChildren() {
		return children;
	}
}
