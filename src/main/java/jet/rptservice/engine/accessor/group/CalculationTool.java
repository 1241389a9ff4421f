package jet.rptservice.engine.accessor.group;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.JIterativeQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine8.query.IterativeQuery;
import jet.formula.JavaFormulaContainer;
import jet.universe.JetUFormula;
import jet.universe.JetUUniverse;
import jet.util.HashVector;

/**
 * Decides whether the constant and record level formulas of a data container can be read from a
 * shared raw data query as it is, and else builds the iterative query on it that computes them.
 */
public class CalculationTool {

	private JRawDataQuery rawQuery;
	private QueryManager queryManager;
	// formula name -> formula, of the formulas the container needs per record
	private HashVector formulas;
	private Hashtable parameters;
	private JavaFormulaContainer formulaContainer;
	private JetUUniverse universe;
	private String dataSourceName;
	private String queryName;

	public CalculationTool(JRawDataQuery rawQuery, QueryManager queryManager, HashVector formulas,
			Hashtable parameters, JavaFormulaContainer formulaContainer, JetUUniverse universe,
			String dataSourceName, String queryName) {
		this.rawQuery = rawQuery;
		this.queryManager = queryManager;
		this.formulas = formulas;
		this.parameters = parameters;
		this.formulaContainer = formulaContainer;
		this.universe = universe;
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
	}

	/** The names of the formulas the raw data query does not compute. */
	private Vector getMissingFormulas() {
		Vector missing = new Vector();
		// With no raw query every formula counts as missing, but needBuildIterativeQuery still
		// answers false then.
		Hashtable computed = rawQuery == null ? null : rawQuery.getReportFormulas();
		String[] columns = rawQuery == null ? null : rawQuery.getMappingNames();
		for (Enumeration e = formulas.keys(); e.hasMoreElements(); ) {
			String name = (String) e.nextElement();
			// Report formula keys are checked both as given and upper case, since
			// createIterativeQuery stores its own keys upper case.
			if (computed != null && (computed.containsKey(name) || computed.containsKey(name.toUpperCase())))
				continue;
			boolean found = false;
			// A column of the same name, in any case, also supplies the formula.
			for (int i = 0; columns != null && i < columns.length && !found; i++)
				found = name.equalsIgnoreCase(columns[i]);
			if (!found)
				missing.addElement(name);
		}
		return missing;
	}

	/** True when some formula is not computed by the raw data query. */
	public boolean needBuildIterativeQuery() {
		return rawQuery != null && formulas != null && getMissingFormulas().size() > 0;
	}

	/**
	 * An iterative query on the raw data query that reads its columns and computes the missing
	 * formulas too; it is not yet sent.
	 */
	public JIterativeQuery createIterativeQuery(CatalogKey catalogKey) throws DSException {
		JIterativeQuery query = queryManager.newIterativeQuery(catalogKey);
		IterativeQuery iQuery = (IterativeQuery) query;
		// The new query takes its records from the raw query, found by its id.
		iQuery.setBaseId(rawQuery.getQueryId());
		iQuery.setDataSourceName(dataSourceName);
		iQuery.setQueryName(queryName);
		if (universe != null)
			query.setCatalog(universe);

		Vector missing = getMissingFormulas();
		Hashtable reportFormulas = new Hashtable();
		// A copy, so putting the missing formulas in leaves the raw query's own table unchanged.
		if (rawQuery.getReportFormulas() != null)
			reportFormulas.putAll(rawQuery.getReportFormulas());
		String[] columns = rawQuery.getMappingNames();
		int n = columns == null ? 0 : columns.length;
		// Raw columns come first, then the missing formulas in order; e.g. 3 columns and 2 missing
		// give 5 names, with the formulas at 3 and 4.
		String[] mappingNames = new String[n + missing.size()];
		if (n > 0)
			System.arraycopy(columns, 0, mappingNames, 0, n);
		for (int i = 0; i < missing.size(); i++) {
			String name = (String) missing.elementAt(i);
			// the data engine reads a report formula of the catalog as the catalog's formula
			Object formula = universe == null ? null : universe.getResourceByName(dataSourceName, null, name);
			reportFormulas.put(name.toUpperCase(), formula instanceof JetUFormula ? formula : formulas.get(name));
			mappingNames[n + i] = name;
		}
		query.setReportFormulas(reportFormulas);
		query.setMappingNames(mappingNames);
		query.setParameterValues(rawQuery.getParameterValues());
		query.setSpecialFields(rawQuery.getSpecialFields());
		if (formulaContainer != null) {
			// Parameters go onto the container before it is attached, so the formulas see this
			// run's values.
			formulaContainer.setParameters(parameters);
			query.setJavaFormula(formulaContainer);
		}
		return query;
	}
}
