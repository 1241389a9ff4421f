package jet.dataengine8.core.queryengine.transform;

import jet.formula.JetRptFormula;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;

/**
 * Finds the formula a name stands for: first among the formulas the report defines, then among
 * the formulas of the catalog's data source.
 */
public class FormulaFetcher4Universe {

	private JetUUniverse universe;

	private String dataSourceName;

	private JetRptFormula[] reportFormulas;

	public FormulaFetcher4Universe(JetUUniverse universe, String dataSourceName, JetRptFormula[] reportFormulas) {
		this.universe = universe;
		this.dataSourceName = dataSourceName;
		this.reportFormulas = reportFormulas;
	}

	/**
	 * The formula of a mapping name, matched ignoring case; null when the name is not a formula
	 * (a field or a parameter).
	 */
	public JetRptFormula getFormula(String mappingName) {
		if (mappingName == null)
			return null;
		// Report formulas are searched first, so one of them hides a catalog formula of the same
		// name.
		if (reportFormulas != null) {
			for (int i = 0; i < reportFormulas.length; i++) {
				if (reportFormulas[i] != null && mappingName.equalsIgnoreCase(reportFormulas[i].getName()))
					return reportFormulas[i];
			}
		}
		if (universe == null)
			return null;
		// The catalog is searched by the upper case name; a resource that is no formula, or none
		// at all, gives null.
		JetUResourceEntity res = universe.getResourceByName(dataSourceName, null, mappingName.toUpperCase());
		if (res instanceof JetUFormula)
			return ((JetUFormula) res).getRptFormula();
		return null;
	}
}
