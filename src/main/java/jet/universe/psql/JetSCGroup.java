package jet.universe.psql;

import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetVector;

/**
 * A search condition group of the older saved form of a query: the search condition was kept as
 * groups, each a list of its parts. Loading a query with such groups makes its search condition
 * from them; queries are no longer saved in this form.
 */
public class JetSCGroup extends JetObject {
	/**
	 * Holds the parts of the group; "Group" is the name the parts are kept under in the saved form
	 * of the query.
	 */
	public JetVector group = new JetVector(this, "Group");

	public JetSCGroup() {
	}

	/** The parts of the group, or null when the group has none. */
	public Vector getGroup() {
		return group.get();
	}

	public String getInstancePrefix() {
		return "SCGroup";
	}
}
