/*
 * Each mapping name of the PartialData is sorted once, in the constructor: it is upper-cased,
 * tried as a field of the catalog query named by the data source and query, and otherwise looked
 * up as a parameter or formula of the data source. A name that matches none of these is dropped,
 * with only a trace. The getters just copy the lists, each of which holds a name at most once.
 */
package jet.rptservice.engine.infocenter;

import java.util.List;
import java.util.Vector;

import com.mirevo.util.JRLog;

import jet.formula.FormulaInfo;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUQueriable;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;

/**
 * The columns a sub report takes from a data set through its sub links (a PartialData), sorted
 * by what they are in the catalog: DB fields of the query, parameters, and formulas by when
 * they are computed (constant, global, group-by, pass 2 for formulas that aggregate or use page
 * variables, pass 1 for the rest). Names are upper case; a kind without names gives null.
 */
public class PartialDataSet {

	private PartialData partialData;
	private Vector dbFields = new Vector();
	private Vector parameters = new Vector();
	private Vector pass1Formulas = new Vector();
	private Vector constantFormulas = new Vector();
	private Vector globalFormulas = new Vector();
	private Vector pass2Formulas = new Vector();
	private Vector groupFormulas = new Vector();

	public PartialDataSet(PartialData pd, JetUUniverse unv) {
		this.partialData = pd;
		String dsName = pd.getDataSourceName();
		String queryName = pd.getQueryName();
		// With a null universe nothing can be found, so every name is dropped and every getter
		// returns null.
		JetUQueriable queriable = unv == null ? null : unv.getQueriableByResourceName(dsName, queryName);
		List names = pd.getMappingNames();
		for (int i = 0; names != null && i < names.size(); i++) {
			String name = ((String) names.get(i)).toUpperCase();
			// Because of the continue, a field of the query wins over a parameter or formula with
			// the same name.
			if (queriable != null && queriable.getFieldByResourceName(name) != null) {
				add(dbFields, name);
				continue;
			}
			JetUResourceEntity entity = unv == null ? null : unv.getMaterialByName(dsName, name);
			if (entity instanceof JetUParameter) {
				add(parameters, name);
			} else if (entity instanceof JetUFormula) {
				add(formulaKind((JetUFormula) entity), name);
			} else if (JRLog.isTrace(6)) {
				JRLog.trace(6, "PartialDataSet: column " + name + " is not in query " + dsName + "." + queryName);
			}
		}
	}

	/**
	 * The tests run in order and the first match decides. A constant formula that is also global
	 * goes to the constant list, and a group-by formula that aggregates goes to the group list,
	 * not pass 2.
	 */
	private Vector formulaKind(JetUFormula formula) {
		FormulaInfo info = formula.getFormulaInfo();
		if (formula.isConstant())
			return constantFormulas;
		if (info != null && info.isGlobal)
			return globalFormulas;
		if (formula.isGroupBy())
			return groupFormulas;
		// A formula whose FormulaInfo is null falls through to pass 1.
		if (info != null && ((info.refAggregation != null && !info.refAggregation.isEmpty())
				|| info.aggdesc != null || info.isUsePageVar()))
			return pass2Formulas;
		return pass1Formulas;
	}

	private static void add(Vector v, String name) {
		if (!v.contains(name))
			v.addElement(name);
	}

	private static String[] toArray(Vector v) {
		// Each call builds a new array, and an empty list gives null rather than an empty array,
		// so callers must test for null.
		return v.isEmpty() ? null : (String[]) v.toArray(new String[v.size()]);
	}

	public PartialData getPartialData() {
		return partialData;
	}

	public String[] getDbFields() {
		return toArray(dbFields);
	}

	public String[] getParameters() {
		return toArray(parameters);
	}

	public String[] getPass1Formulas() {
		return toArray(pass1Formulas);
	}

	public String[] getConstantFormulas() {
		return toArray(constantFormulas);
	}

	public String[] getGlobalFormulas() {
		return toArray(globalFormulas);
	}

	public String[] getPass2Formulas() {
		return toArray(pass2Formulas);
	}

	public String[] getGroupFormulas() {
		return toArray(groupFormulas);
	}

	public String toString() {
		return "PartialDataSet[" + partialData.getDataSetName() + ": dbFields=" + dbFields
				+ " parameters=" + parameters + " pass1=" + pass1Formulas + " constant="
				+ constantFormulas + " global=" + globalFormulas + " pass2=" + pass2Formulas
				+ " group=" + groupFormulas + "]";
	}
}
