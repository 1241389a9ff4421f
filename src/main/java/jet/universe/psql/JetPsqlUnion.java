package jet.universe.psql;

import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.controls.JetString;

import toolkit.db.PsqlUnion;

/**
 * The saved form of a query joined to a query by UNION (PsqlUnion): the name of the query and
 * whether the union keeps duplicate rows (UNION ALL).
 */
public class JetPsqlUnion extends JetObject {
	public JetString unionQueryName = new JetString(this, "UnionQueryName");
	public JetBoolean bUnionAll = new JetBoolean(this, "UnionAll");

	public JetPsqlUnion() {
	}

	/**
	 * Only the union query's name and the ALL flag are kept, not the query itself.
	 */
	public JetPsqlUnion(PsqlUnion union) {
		unionQueryName.set(union.getUnionQuery());
		bUnionAll.set(union.isUnionAll());
	}

	public String getInstancePrefix() {
		return "PsqlUnion";
	}
}
