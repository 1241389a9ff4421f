package jet.dataengine8.core.queryengine.sqltoolkit;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.datasource.Formula;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.query.ParameterValueList;
import jet.formula.ParamDesc;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;

/**
 * The names an expression or SQL text of a data source may use: the report's own formulas, the
 * parameters of the parameter value list, and the resources (fields, formulas, parameters) of the
 * data source in the catalog, looked for in that order. containsIgnoreCase makes the name found
 * the current one; the other methods tell about the current name.
 */
public class ResourceContainer {

	private static final int NONE = 0;

	private static final int FIELD = 1;

	private static final int FORMULA = 2;

	private static final int PARAMETER = 3;

	private JetUUniverse universe;

	private String dataSourceName;

	private ParameterValueList parameters;

	private JetUFormula[] reportFormulas;

	private int currentKind = NONE;

	private String currentName;

	private JetUFormula currentFormula;

	private String escapeCharacters;

	private String escapeReplaced;

	public ResourceContainer(JetUUniverse universe, String dataSourceName, ParameterValueList parameters)
			throws DSException {
		this(universe, dataSourceName, parameters, new JetUFormula[0]);
	}

	public ResourceContainer(JetUUniverse universe, String dataSourceName, ParameterValueList parameters,
			JetUFormula[] reportFormulas) throws DSException {
		if (universe == null)
			throw new DSException(8484, new Object[] { "no catalog" });
		this.universe = universe;
		this.dataSourceName = dataSourceName;
		// Null parameters and formulas become an empty list and array, so the lookups need no null
		// checks.
		this.parameters = parameters == null ? ParameterValueList.NULL_ParameterList : parameters;
		this.reportFormulas = reportFormulas == null ? new JetUFormula[0] : reportFormulas;
	}

	/** Whether the name (any case) is known; the name found becomes the current one. */
	public boolean containsIgnoreCase(String name) {
		// The current name is cleared first. After a failed lookup the was methods are all false
		// and getCurrentMappingName is null.
		currentKind = NONE;
		currentName = null;
		currentFormula = null;
		if (name == null)
			return false;
		// Report formulas come first, so one shadows a parameter or catalog resource of the same
		// name.
		for (int i = 0; i < reportFormulas.length; i++) {
			if (reportFormulas[i] != null && name.equalsIgnoreCase(reportFormulas[i].getResourceName())) {
				currentKind = FORMULA;
				currentFormula = reportFormulas[i];
				currentName = reportFormulas[i].getResourceName();
				return true;
			}
		}
		// A parameter of the value list shadows a catalog resource of the same name.
		ParamDesc desc = parameters.getParameterDescription(name);
		if (desc != null) {
			currentKind = PARAMETER;
			currentName = desc.getName();
			return true;
		}
		JetUResourceEntity entity = universe.getResourceByName(dataSourceName, null, name);
		if (entity == null)
			return false;
		currentName = entity.getResourceName();
		if (entity instanceof JetUFormula) {
			currentKind = FORMULA;
			currentFormula = (JetUFormula) entity;
		} else if (entity instanceof JetUParameter) {
			currentKind = PARAMETER;
		} else {
			// Any resource that is neither a formula nor a parameter counts as a field.
			currentKind = FIELD;
		}
		return true;
	}

	/** The current name as the report or catalog writes it. */
	public String getCurrentMappingName() {
		return currentName;
	}

	public boolean wasFormula() {
		return currentKind == FORMULA;
	}

	public boolean wasParameter() {
		return currentKind == PARAMETER;
	}

	public boolean wasField() {
		return currentKind == FIELD;
	}

	/**
	 * The attribute of the current formula, under its own name; null for the other kinds, which
	 * the query's container already holds.
	 */
	public JAttribute getJAttribute() {
		if (currentKind != FORMULA)
			return null;
		// This builds a new mapping on each call, with the formula's name as both alias and
		// formula name.
		FormulaMapping mapping = new FormulaMapping(currentName,
				new Formula(currentName, currentFormula.createNewJetRptFmlInstance()));
		DbColDesc colDesc = currentFormula.getColDesc();
		// Without a column description the mapping keeps its default case sensitivity.
		if (colDesc != null)
			mapping.setCaseSensitive(!colDesc.isIgnoreCase());
		return mapping;
	}

	/** The value of the current parameter as text (null when it has none); the name otherwise. */
	public String getStringValue() {
		if (currentKind == PARAMETER) {
			// A value in the parameter value list wins. Otherwise the catalog parameter's own
			// value is used.
			DbValue value = parameters.getValue(currentName);
			if (value == null) {
				JetUResourceEntity entity = universe.getResourceByName(dataSourceName, null, currentName);
				if (entity instanceof JetUParameter && ((JetUParameter) entity).getParamDesc() != null)
					value = ((JetUParameter) entity).getParamDesc().getValue();
			}
			// An SQL null value gives null, as does no value at all.
			return value == null || value.isNull() ? null : value.toString();
		}
		return currentName;
	}

	public JetUUniverse getUniverse() {
		return universe;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public ParameterValueList getParameterValues() {
		return parameters;
	}

	/** The characters that escape the wildcards of like in the data source's SQL. */
	public String getEscapeCharacters() {
		return escapeCharacters;
	}

	public void setEscapeCharacters(String escapeCharacters) {
		this.escapeCharacters = escapeCharacters;
	}

	/** What an escaped wildcard is written as. */
	public String getEscapeReplaced() {
		return escapeReplaced;
	}

	public void setEscapeReplaced(String escapeReplaced) {
		this.escapeReplaced = escapeReplaced;
	}
}
