package jet.reportLogic.objectLogic;

import java.util.Vector;

import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.onTheFlyFormula.JetRptFlyFormulaClass;
import jet.report.onTheFlyFormula.JetRptFlyFormulaMeasureSet;
import jet.report.onTheFlyFormula.JetRptFlyMeasure;
import jet.report.onTheFlyFormula.Scope;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.tools.UniverseTools;

/**
 * The formulas and measures a report defines on the fly for one of its data sources (a scope):
 * they are kept in the report's formula and measure set of that scope, with the class they are
 * compiled into.
 */
class OnTheFlyFormulaMeasureLogicImpl implements OnTheFlyFormulaMeasureLogic {

	/**
	 * The node of the scope with the qualified name: one of the business logic (or view) of the
	 * scope, else one of the report's on-the-fly formulas and measures; null when there is none.
	 */
	public BLNode getBLNodeByBLQualifyName(Scope scope, String name) {
		if (scope == null || name == null)
			return null;
		JBusinessLogic bl = getBusinessLogic(scope);
		// A business logic node wins over an on-the-fly node of the same name. Only the fallback
		// below compares names ignoring case.
		BLNode node = bl == null ? null : bl.get(name);
		if (node != null)
			return node;
		JetRptFlyFormulaMeasureSet set = scope.getFlyFormulaMeasureSet();
		if (set == null)
			return null;
		Vector v = set.getChildren();
		// The nodes are searched in the order of the set, so the first node with the name wins.
		for (int i = 0; i < v.size(); i++) {
			Object o = v.elementAt(i);
			if (o instanceof BLNode && name.equalsIgnoreCase(((BLNode) o).getBLQualifyName()))
				return (BLNode) o;
		}
		return null;
	}

	// the business logic (type 1) or view (type 2) of the scope; a query scope has none
	static JBusinessLogic getBusinessLogic(Scope scope) {
		JetUUniverse universe = scope.getUniverse();
		if (universe == null)
			return null;
		if (scope.getScopeType() == 1)
			return UniverseTools.getBusinessLogic(universe, scope.getDataSourceName(), scope.getQueryName());
		if (scope.getScopeType() == 2)
			return UniverseTools.getBusinessView(universe, scope.getDataSourceName(), scope.getQueryName());
		return null;
	}

	public JetRptFlyFormulaClass getJetRptFlyFormulaClass(Scope scope) {
		// Only the first formula class in the set counts. The result is null for a null scope, a
		// scope without a set, or a set without a class.
		Vector v = children(scope);
		for (int i = 0; i < v.size(); i++) {
			if (v.elementAt(i) instanceof JetRptFlyFormulaClass)
				return (JetRptFlyFormulaClass) v.elementAt(i);
		}
		return null;
	}

	public Vector getJetRptFlyFormulaList(Scope scope) {
		return collect(scope, JetRptFlyFormula.class);
	}

	public Vector getJetRptFlyMeasureList(Scope scope) {
		return collect(scope, JetRptFlyMeasure.class);
	}

	public JetRptFlyFormula getOnTheFlyFormulaByMappingName(Scope scope, String mappingName) {
		return scope == null ? null : scope.getOnTheFlyFormulaByMappingName(mappingName);
	}

	/**
	 * Builds a new vector on each call, so callers may change it without touching the set. It is
	 * empty, never null, when the scope or set is null.
	 */
	private Vector collect(Scope scope, Class type) {
		Vector ret = new Vector();
		Vector v = children(scope);
		for (int i = 0; i < v.size(); i++) {
			if (type.isInstance(v.elementAt(i)))
				ret.addElement(v.elementAt(i));
		}
		return ret;
	}

	/**
	 * Never null: an empty vector stands for a null scope or a scope without a set.
	 */
	private Vector children(Scope scope) {
		JetRptFlyFormulaMeasureSet set = scope == null ? null : scope.getFlyFormulaMeasureSet();
		return set == null ? new Vector() : set.getChildren();
	}
}
