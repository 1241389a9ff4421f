package jet.dataengine8.core.queryengine.transform;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.expression.tuple.BinaryConditionExpressionImpl;
import com.mirevo.dataservice.expression.tuple.op.EqualsImpl;
import com.mirevo.dataservice.expression.variable.ConstantImpl;
import com.mirevo.dataservice.expression.variable.FormulaImpl;
import com.mirevo.dataservice.relational.datasource.Formula;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.schema.relational.datasource.DSDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.query.ParameterValueList;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.universe.JetUFormula;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;

/**
 * Builds the attribute container of a dynamic query from its data description. When the
 * description names a catalog and a data source, the mapping names (with the fields and formulas
 * their formulas need), the filter's references, the parameters, the report's constant and pass-1
 * formulas and the catalog query's where formula are resolved in the catalog, as for a data source
 * query. Otherwise each mapping name is a column of the result set. The columns the bind info names
 * are read from the result set columns it gives.
 */
public class DynamicQueryAttContainerParser {

	/**
	 * The order of steps matters. Every add skips a name the container already holds, ignoring
	 * case, so the first element added under a name wins. Catalog fields come first, then
	 * parameters, then catalog formulas, then report formulas.
	 */
	public AttributeContainer parseDynamicContainer(JDynamicQuery query) throws DSException {
		DataDescription description = query.getDataDescription();
		String[] mappingNames = query.getMappingNames();
		JetUUniverse universe = description == null ? null : description.getCatalog();
		String dsName = description == null ? null : description.getDataSourceName();
		AttributeContainer container = new AttributeContainer();
		// Relation models that new fields join, keyed by name. They reach the container only at
		// the end, once every field has been made.
		Hashtable relation = new Hashtable();
		if (universe != null && dsName != null) {
			JetUQueriable queriable = null;
			if (description.getQueryName() != null) {
				// With no query name, queriable stays null. Parameters are then mapped with no
				// catalog query, and no where formula is set.
				queriable = universe.getQueriableByResourceName(dsName, description.getQueryName());
			}
			// the requested names first, then the fields and formulas their formulas need
			FormulaEnvTools needs = new FormulaEnvTools(mappingNames, new FormulaFetcher4Universe(universe, dsName,
					reportFormulas(query)));
			// One list of names, deduplicated ignoring case, with the requested names kept first.
			List names = new ArrayList();
			addNames(names, mappingNames);
			addNames(names, needs.getAllNeedDbFieldMappingNames());
			addNames(names, needs.getAllNeedFormulaMappingNames());
			// addField skips formulas and addFormula skips fields, so the same names are walked
			// twice: fields here, formulas after the parameters.
			for (int i = 0; i < names.size(); i++) {
				addField(container, universe, dsName, (String) names.get(i), relation);
			}
			IExpression filter = query.getFilters();
			if (filter != null) {
				String[] refs = ExpressionToolKit.getDependentRefNames(filter);
				for (int i = 0; refs != null && i < refs.length; i++) {
					addField(container, universe, dsName, refs[i], relation);
				}
			}
			ParameterValueList values = query.getParameterValues();
			if (values != null && values.size() > 0) {
				ParamDesc[] descs = values.getParameterDescriptions();
				for (int i = 0; i < descs.length; i++) {
					ParameterMapping mapping = QueryTransform.createParameterMapping(universe, dsName, queriable, descs[i]);
					// A parameter that yields no mapping is left out.
					if (mapping != null) {
						container.add(mapping);
					}
				}
			}
			for (int i = 0; i < names.size(); i++) {
				addFormula(container, universe, dsName, (String) names.get(i));
			}
			if (query.getReportFormulas() != null) {
				Iterator formulas = query.getReportFormulas().values().iterator();
				while (formulas.hasNext()) {
					JetUFormula formula = (JetUFormula) formulas.next();
					// Only constant and pass-1 formulas are added, and a catalog element of the
					// same name is kept in place of the report formula.
					if ((QueryTransform.isConstantFormula(formula) || QueryTransform.isPass1Formula(formula))
							&& !container.isContainsIgnoreCase(formula.getResourceName())) {
						container.add(QueryTransform.createFormulaMapping(formula));
					}
				}
			}
			if (filter != null) {
				// The filter's formula references, as opposed to the field references added above.
				String[] refs = ExpressionToolKit.getDependentForNames(filter);
				for (int i = 0; refs != null && i < refs.length; i++) {
					addFormula(container, universe, dsName, refs[i]);
				}
			}
			if (queriable instanceof JetUQuery) {
				setWhereFormula(container, ((JetUQuery) queriable).getWhereFormula());
			}
		}
		// This runs with or without a catalog. Names already held are skipped, so catalog elements
		// win over report formulas of the same name.
		addRptFormulas(container, description == null ? null : description.getFormulas());
		addRptFormulas(container, query.getPass1Formulas());
		// This comes after the report formulas, so a mapping name that is a formula is not turned
		// into a column.
		if ((universe == null || dsName == null) && mappingNames != null) {
			// no catalog: each mapping name that is no formula is a column of the result set,
			// typed from it
			for (int i = 0; i < mappingNames.length; i++) {
				if (!container.isContainsIgnoreCase(mappingNames[i])) {
					container.add(new RdbDataField(mappingNames[i]));
				}
			}
		}
		MappingNameBindInfo[] bindInfo = description == null ? null : description.getBindInfo();
		// Only data fields take the column index. A bound name that is a formula, a parameter or
		// absent is left unchanged.
		for (int i = 0; bindInfo != null && i < bindInfo.length; i++) {
			JAttribute attribute = container.getElementByAliasName(bindInfo[i].getMappingName());
			if (attribute instanceof DSDataField) {
				((DSDataField) attribute).setFieldIndex(bindInfo[i].getColumnIndex());
			}
		}
		Enumeration keys = relation.keys();
		while (keys.hasMoreElements()) {
			String name = (String) keys.nextElement();
			container.addRelationModelFromParse(name, (RelationModel) relation.get(name));
		}
		// These are the requested names as given, null when the query has none.
		container.setDisplayMappingNames(mappingNames);
		// The time zone is the JVM default, not one taken from the query.
		container.setTimeZone(TimeZone.getDefault());
		return container;
	}

	/**
	 * Adds to the container the catalog formulas of the given names that it does not hold yet,
	 * with the formulas and database fields they need.
	 */
	public static void appendFormulas(JetUUniverse universe, String dsName, String[] formulaNames,
			AttributeContainer container) throws DSException {
		// A null or empty list leaves the container untouched.
		if (formulaNames == null || formulaNames.length == 0) {
			return;
		}
		// No report formulas are given here, so only catalog formulas are resolved.
		FormulaEnvTools needs = new FormulaEnvTools(formulaNames, new FormulaFetcher4Universe(universe, dsName, null));
		// new fields join the relation models the container already has
		Hashtable relation = new Hashtable();
		// Existing models are seeded by alias, so new fields join them rather than new ones.
		// Models with no alias are not seeded.
		RelationModel[] models = container.getAllRelationModelsFromParse();
		for (int i = 0; i < models.length; i++) {
			if (models[i].getAliasName() != null) {
				relation.put(models[i].getAliasName(), models[i]);
			}
		}
		String[] fields = needs.getAllNeedDbFieldMappingNames();
		for (int i = 0; i < fields.length; i++) {
			addField(container, universe, dsName, fields[i], relation);
		}
		String[] formulas = needs.getAllNeedFormulaMappingNames();
		for (int i = 0; i < formulas.length; i++) {
			addFormula(container, universe, dsName, formulas[i]);
		}
		Enumeration keys = relation.keys();
		while (keys.hasMoreElements()) {
			String name = (String) keys.nextElement();
			RelationModel model = (RelationModel) relation.get(name);
			// Only models that are new to the container are added.
			if (!container.containsRelationModelInParse(model)) {
				container.addRelationModelFromParse(name, model);
			}
		}
	}

	/** The catalog field of the name, when it is one and the container has no element of it. */
	private static void addField(AttributeContainer container, JetUUniverse universe, String dsName, String name,
			Hashtable relation) throws DSException {
		if (name == null || container.isContainsIgnoreCase(name)) {
			return;
		}
		JetUResourceEntity ref = universe.getResourceByName(dsName, null, name);
		// Names the catalog does not know are skipped silently; formulas are left to addFormula.
		if (ref == null || ref instanceof JetUFormula) {
			return;
		}
		DSDataField field = QueryTransform.createRdbDataField(ref, relation);
		if (field != null) {
			container.add(field);
		}
	}

	/** The catalog formula of the name, when it is one and the container has no element of it. */
	private static void addFormula(AttributeContainer container, JetUUniverse universe, String dsName, String name)
			throws DSException {
		if (name == null || container.isContainsIgnoreCase(name)) {
			return;
		}
		JetUResourceEntity ref = universe.getResourceByName(dsName, null, name);
		if (ref instanceof JetUFormula) {
			container.add(QueryTransform.createFormulaMapping((JetUFormula) ref));
		}
	}

	/** Formulas given as report formulas, each under its own name. */
	private static void addRptFormulas(AttributeContainer container, JetRptFormula[] formulas) {
		for (int i = 0; formulas != null && i < formulas.length; i++) {
			// Null entries are skipped. The formula's name serves as both the alias and the
			// formula name.
			if (formulas[i] == null || container.isContainsIgnoreCase(formulas[i].getName())) {
				continue;
			}
			FormulaMapping mapping = new FormulaMapping(formulas[i].getName(), new Formula(formulas[i].getName(),
					formulas[i]));
			container.add(mapping);
		}
	}

	/** The catalog query's where formula, kept as the condition "formula = 'true'". */
	private static void setWhereFormula(AttributeContainer container, JetUFormula formula) throws DSException {
		FormulaMapping where = QueryTransform.createFormulaMapping(formula);
		// With no mapping, the container keeps no where condition.
		if (where == null) {
			return;
		}
		try {
			// The formula's value is compared with the constant "true".
			IConstant value = new ConstantImpl("");
			value.setValue("true");
			container.setWhereFormulaExpression(new BinaryConditionExpressionImpl(new EqualsImpl(), new FormulaImpl(
					where.getAliasName()), value));
			container.setWhereFormula(where);
		} catch (ConditionException e) {
			// A condition that cannot be built is reported as DSException 2136.
			throw new DSException(2136, e);
		}
	}

	private static JetRptFormula[] reportFormulas(JDynamicQuery query) {
		Hashtable formulas = query.getReportFormulas();
		// Gives null when the query has no report formulas, and an empty array when none of its
		// values is a JetUFormula.
		if (formulas == null) {
			return null;
		}
		List list = new ArrayList();
		Iterator it = formulas.values().iterator();
		while (it.hasNext()) {
			Object formula = it.next();
			if (formula instanceof JetUFormula) {
				list.add(((JetUFormula) formula).getRptFormula());
			}
		}
		return (JetRptFormula[]) list.toArray(new JetRptFormula[list.size()]);
	}

	private static void addNames(List names, String[] more) {
		for (int i = 0; more != null && i < more.length; i++) {
			boolean found = false;
			for (int j = 0; j < names.size() && !found; j++) {
				// Names are compared ignoring case. Duplicates within more collapse too, since
				// names grows as they are added.
				found = more[i].equalsIgnoreCase((String) names.get(j));
			}
			if (!found) {
				names.add(more[i]);
			}
		}
	}
}
