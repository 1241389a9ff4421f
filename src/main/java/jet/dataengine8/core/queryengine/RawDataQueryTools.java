/*
 * Validates raw data queries and turns a catalog query into a relation-algebra expression tree for
 * the data engine. The three query kinds (data source, demand, dynamic) are reduced to a catalog,
 * data source name and query name, which locate the queriable entity and its connection.
 * getRelationExpression ANDs the query's QBE conditions, an optional condition string and a filter
 * into one tuple condition, adds any fields that condition refers to, then stacks, from bottom to
 * top: model references, per-model PROJECT, joins grouped by JoinArithmetic, CARTESIAN products,
 * EXTEND for formulas, SELECT, SORT and a final renaming PROJECT. parseJoins, buildExpression and
 * buildVariable convert the unchecked join conditions of the query into checked expressions for
 * that tree. All builders share three static factories that ensureFactories creates lazily, so
 * each builder calls it before touching them.
 */
package jet.dataengine8.core.queryengine;

import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.expression.relational.ISingleRelationExpression;
import com.mirevo.dataservice.api.expression.relational.localrelation.IJoinOperator;
import com.mirevo.dataservice.api.expression.relational.op.IRelationOperator;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JDataField;
import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.api.schema.relational.JRelationalSchema;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;
import com.mirevo.dataservice.api.schema.relational.datasource.JTransformRelationSchema;
import com.mirevo.dataservice.expression.executor.conditiontools.ExpressionInit;
import com.mirevo.dataservice.expression.relational.BinaryRelationExpressionImpl;
import com.mirevo.dataservice.expression.relational.LocalJoinInformation;
import com.mirevo.dataservice.expression.relational.localrelation.ThetaJoinImpl;
import com.mirevo.dataservice.relational.datasource.ADataField;
import com.mirevo.dataservice.relational.datasource.AliasFieldMapping;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.schema.relational.datasource.DSDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlRelationModel;
import com.mirevo.dataservice.util.SFT;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRException;
import jet.connect.DbChar;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.MetadataContainer;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.IOperatorInforFactory;
import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.IUnCheckedExpression;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.OperatorToolKit;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedBinaryExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedMultiExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedSingleExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedTripleExpression;
import jet.dataengine.api.expression.tuple.op.IBinaryConditionOperator;
import jet.dataengine.api.expression.tuple.op.ISingleConditionOperator;
import jet.dataengine.api.expression.variable.IUnCheckedVariableExpression;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.queryengine.sqltoolkit.DataEngineV8NameFinder;
import jet.dataengine8.core.queryengine.sqltoolkit.IExpressionBuilder4WhereString;
import jet.dataengine8.core.queryengine.sqltoolkit.ParseParametersForQuery;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.dataengine8.core.queryengine.transform.JoinArithmetic;
import jet.dataengine8.core.queryengine.transform.JoinObject;
import jet.dataengine8.core.queryengine.transform.PrepareInfoTools;
import jet.dataengine8.core.queryengine.transform.QueryTransform;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.query.DemandQuery;
import jet.dataengine8.query.DynamicQuery;
import jet.exception.InvalidParameterException;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.universe.JetUCompColQueryField;
import jet.universe.JetUConnection;
import jet.universe.JetUDemandQuery;
import jet.universe.JetUField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.JetUWSOperationConnection;
import jet.universe.JetUWebServiceConnection;
import jet.universe.UMapTable;
import jet.universe.engine.UQueryEngine;
import jet.universe.psql.RptPsqlNameFinder;
import jet.universe.psql.RptPsqlQuery;

import toolkit.db.PsqlJoin;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;

/**
 * Holds only static members; the factory fields below are shared by every caller once
 * ensureFactories has filled them.
 */
public class RawDataQueryTools {

	/**
	 * Used by both getRelationExpression forms to print the join tree and the finished expression
	 * when debug logging is on.
	 */
	private static DSLog LOG = DSLog.getDSLog(RawDataQueryTools.class.getName());
	/**
	 * The only mode collectForQuery acts on; any other mode yields the shared empty list.
	 */
	private static final int VALIDATE_MODE = 0;

	/**
	 * Becomes true only after all three factories are assigned, so a true value means every
	 * factory is usable; createOP reads it before deciding to call ensureFactories.
	 */
	private static boolean initialized = false;
	/**
	 * Builds model references, single-relation and binary-relation expressions, constants,
	 * references, formulas and parameters.
	 */
	private static IExpressionFactory expressionFactory;
	/**
	 * Builds the PROJECT, join, CARTESIAN, EXTEND, SELECT, SORT and condition operators that wrap
	 * the expressions.
	 */
	private static IOperatorFactory operatorFactory;
	/**
	 * Builds the information objects (project name pairs, join conditions, extend lists, select
	 * conditions) that the operators are created from.
	 */
	private static IOperatorInforFactory operatorInfoFactory;

	/**
	 * Lazily creates the shared expression and operator factories.
	 */
	private static synchronized void ensureFactories() throws ConditionException {
		// The method is synchronized, so concurrent first callers wait here and only one of them
		// fetches the factories; later calls return at once.
		if (initialized) {
			return;
		}
		expressionFactory = ExpressionFactoryCreator.getIExpressionFactory();
		operatorFactory = ExpressionFactoryCreator.getIOperatorFactory();
		operatorInfoFactory = ExpressionFactoryCreator.getIOperatorInforFactory();
		initialized = true;
	}

	/**
	 * Returns the problems found as DSException objects in a list instead of throwing them, so a
	 * caller can report all of them at once.
	 */
	public static List queryValidata(JRawDataQuery query, MetadataContainer container) throws DSException {
		List result = new ArrayList();
		// Only data source and demand queries are validated; dynamic queries always give an empty
		// list, and other query types throw. A dynamic query is a data source query too, so it is
		// told apart first.
		if (query instanceof DynamicQuery) {
			result = SFT.ZERO_ARRAY_LIST;
		} else if (query instanceof DataSourceQuery || query instanceof DemandQuery) {
			// The collected errors are copied into the fresh list made above, so the list returned
			// for these two kinds is a new one.
			result.addAll(collectForQuery(query, VALIDATE_MODE));
		} else {
			// Any query that is neither dynamic, data source nor demand stops validation with a
			// plain runtime exception that carries no message.
			throw new RuntimeException();
		}
		return result;
	}

	/**
	 * Dispatches on the mode; in VALIDATE_MODE only data source and demand queries are checked,
	 * and another query type leaves the result null.
	 */
	private static List collectForQuery(JRawDataQuery query, int mode) throws DSException {
		List result = null;
		switch (mode) {
			case VALIDATE_MODE:
				if (query instanceof DataSourceQuery || query instanceof DemandQuery) {
					result = collectErrors(query);
				}
				break;
			default:
				// result is still null on this path because nothing earlier assigns it, so the
				// shared empty list is what every other mode returns.
				if (result == null) {
					result = SFT.ZERO_ARRAY_LIST;
				}
		}
		return result;
	}

	/**
	 * Adds one DSException per problem found: a JDBC connection, an entity that is not a
	 * JetUQuery, unions, DISTINCT, mapping names not shown, and each selected column that resolves
	 * to a computed column field. Only the non-JetUQuery case ends the checks early.
	 */
	private static List collectErrors(JRawDataQuery query) throws DSException {
		List result = new ArrayList();
		// getJetUQueriable yields null when the catalog, data source name or query name is
		// missing; null is not a JetUQuery, so that case is reported below and the method returns.
		JetUQueriable jetQryEntity = getJetUQueriable(query);
		// getConnection resolves the queriable a second time through the same query fields, so it
		// sees the same entity as the line above.
		JetUConnection conn = getConnection(query);
		if (conn instanceof JetUJDBCConnection) {
			result.add(new DSException(11402));
		}
		JetUQuery jetEntity = null;
		if (jetQryEntity instanceof JetUQuery) {
			jetEntity = (JetUQuery) jetQryEntity;
		} else {
			result.add(new DSException(11403));
			// The remaining checks read the psql query of the JetUQuery, so they cannot run
			// without one.
			return result;
		}
		JetUUniverse universe = null;
		String dsName = null;
		// Only data source and demand queries reach here through collectForQuery, so universe and
		// dsName are both set from one branch or the other.
		if (query instanceof DataSourceQuery) {
			DataSourceQuery q = (DataSourceQuery) query;
			universe = q.getCatalog();
			dsName = q.getDataSourceName();
		} else if (query instanceof DemandQuery) {
			DemandQuery q = (DemandQuery) query;
			dsName = q.getDataSourceName();
			universe = q.getCatalog();
		}
		RptPsqlQuery psqlQry = jetEntity.getPsqlQuery();
		List unions = psqlQry.getUnionVector();
		// A null union vector and an empty one are treated alike; only a non-empty one is
		// reported.
		if (unions != null && unions.size() > 0) {
			result.add(new DSException(11404));
		}
		if (psqlQry.isDistinct()) {
			result.add(new DSException(11405));
		}
		if (!psqlQry.isShowMappingName()) {
			result.add(new DSException(11406));
		}
		List selCols = psqlQry.getSelColsVector();
		int SIZE = selCols.size();
		PsqlSelColumn selCol = null;
		Object resource = null;
		// One exception is added per matching column, so a query with two computed columns gets
		// two entries of the same code.
		for (int i = 0; i < SIZE; i++) {
			selCol = (PsqlSelColumn) selCols.get(i);
			// The lookup passes no table name, so the mapping name alone within dsName picks the
			// resource.
			resource = universe.getResourceByName(dsName, null, selCol.getMappingName());
			if (resource instanceof JetUCompColQueryField) {
				result.add(new DSException(11407));
			}
		}
		return result;
	}

	/**
	 * Thin wrapper that asks the catalog for the queriable registered under the given data source
	 * and resource name.
	 */
	public static JetUQueriable getJetUQueriable(JetUUniverse universe, String dataSourceName,
					String queryResouceName) throws DSException {
		return universe.getQueriableByResourceName(dataSourceName, queryResouceName);
	}

	/**
	 * Dynamic queries yield a name only for the listed description types. For any other type or
	 * query class the assert fires when assertions are enabled; with them disabled, the method
	 * returns null.
	 */
	public static String getDataSourceName(JRawDataQuery query) throws DSException {
		String dsName = null;
		if (query instanceof DataSourceQuery) {
			dsName = ((DataSourceQuery) query).getDataSourceName();
		} else if (query instanceof DemandQuery) {
			dsName = ((DemandQuery) query).getDataSourceName();
		} else if (query instanceof DynamicQuery) {
			DataDescription dataDescription = ((DynamicQuery) query).getDataDescription();
			// The same list of accepted description types is repeated in getUniverse, getQueryName
			// and getJetUQueriable; a type added here has to be added to all four switches.
			switch (dataDescription.getType()) {
				case 1:
				case 6:
				case 1797:
				case 2818:
				case 132864:
				case 139011:
				case 257796:
				case 1840903:
				case 1959688:
					dsName = dataDescription.getDataSourceName();
					break;
				default:
					assert false : "Unknow DataDescription Type " + dataDescription.getType();
			}
		} else {
			assert false : "Unknow QueryType Type " + query.getClass().getName();
		}
		return dsName;
	}

	/**
	 * Follows the same dispatch as getDataSourceName but returns the catalog; an unknown kind
	 * gives null when assertions are disabled.
	 */
	public static JetUUniverse getUniverse(JRawDataQuery query) throws DSException {
		JetUUniverse universe = null;
		if (query instanceof DataSourceQuery) {
			universe = ((DataSourceQuery) query).getCatalog();
		} else if (query instanceof DemandQuery) {
			universe = ((DemandQuery) query).getCatalog();
		} else if (query instanceof DynamicQuery) {
			DataDescription dataDescription = ((DynamicQuery) query).getDataDescription();
			switch (dataDescription.getType()) {
				case 1:
				case 6:
				case 1797:
				case 2818:
				case 132864:
				case 139011:
				case 257796:
				case 1840903:
				case 1959688:
					universe = dataDescription.getCatalog();
					break;
				default:
					assert false : "Unknow DataDescription Type " + dataDescription.getType();
			}
		} else {
			assert false : "Unknow QueryType Type " + query.getClass().getName();
		}
		return universe;
	}

	/**
	 * Follows the same dispatch as getDataSourceName but returns the query name; an unknown kind
	 * gives null when assertions are disabled.
	 */
	public static String getQueryName(JRawDataQuery query) throws DSException {
		String queryName = null;
		if (query instanceof DataSourceQuery) {
			queryName = ((DataSourceQuery) query).getQueryName();
		} else if (query instanceof DemandQuery) {
			queryName = ((DemandQuery) query).getQueryName();
		} else if (query instanceof DynamicQuery) {
			DataDescription dataDescription = ((DynamicQuery) query).getDataDescription();
			switch (dataDescription.getType()) {
				case 1:
				case 6:
				case 1797:
				case 2818:
				case 132864:
				case 139011:
				case 257796:
				case 1840903:
				case 1959688:
					queryName = dataDescription.getQueryName();
					break;
				default:
					assert false : "Unknow DataDescription Type " + dataDescription.getType();
			}
		} else {
			assert false : "Unknow QueryType Type " + query.getClass().getName();
		}
		return queryName;
	}

	/**
	 * Resolves the queriable from catalog, data source name and query name, read the same way as
	 * in the three getters above.
	 */
	public static JetUQueriable getJetUQueriable(JRawDataQuery query) throws DSException {
		JetUUniverse universe = null;
		String demandName = null;
		String subTableName = null;
		if (query instanceof DataSourceQuery) {
			DataSourceQuery q = (DataSourceQuery) query;
			universe = q.getCatalog();
			demandName = q.getDataSourceName();
			subTableName = q.getQueryName();
		} else if (query instanceof DemandQuery) {
			DemandQuery q = (DemandQuery) query;
			universe = q.getCatalog();
			demandName = q.getDataSourceName();
			subTableName = q.getQueryName();
		} else if (query instanceof DynamicQuery) {
			DataDescription dataDescription = ((DynamicQuery) query).getDataDescription();
			switch (dataDescription.getType()) {
				case 1:
				case 6:
				case 1797:
				case 2818:
				case 132864:
				case 139011:
				case 257796:
				case 1840903:
				case 1959688:
					universe = dataDescription.getCatalog();
					demandName = dataDescription.getDataSourceName();
					subTableName = dataDescription.getQueryName();
					break;
				default:
					assert false : "Unknow DataDescription Type " + dataDescription.getType();
			}
		} else {
			assert false : "Unknow QueryType Type " + query.getClass().getName();
		}
		// A blank query name counts as missing, like a null one, so for example "  " returns null
		// without asking the catalog.
		if (universe != null && demandName != null && !StringTools.isEmptyStringWithTrim(subTableName)) {
			return universe.getQueriableByResourceName(demandName, subTableName);
		} else {
			return null;
		}
	}

	/**
	 * Returns null when no queriable is found; otherwise it reads the connection through the
	 * queriable's database.
	 */
	public static JetUConnection getConnection(JRawDataQuery query) throws DSException {
		JetUConnection conn = null;
		JetUQueriable entity = getJetUQueriable(query);
		if (entity != null) {
			conn = entity.getDatabase().getConnection();
		}
		return conn;
	}

	/**
	 * Resolves relationName within dataSourceName to an attribute. A plain field becomes a
	 * JDataField, either built on a new RdbRelationModel when no schema is given or taken from the
	 * schema's model. A query field becomes an AliasFieldMapping, and that path dereferences
	 * transformRelationSchema, so it must not be null there. Other entities, or names the catalog
	 * lacks, give null.
	 */
	public static JAttribute getDataField(JTransformRelationSchema transformRelationSchema, JetUUniverse universe, String dataSourceName, String relationName, Hashtable modelHashtable) throws DSException {
		JetUResourceEntity entity = universe.getResourceByName(dataSourceName, null, relationName);
		if (entity == null) {
			return null;
		}
		JDataField field = null;
		JRelationModel model = null;
		if (entity instanceof JetUField) {
			JetUField jetUField = (JetUField) entity;
			String matchFldName = jetUField.getFldName();
			String matchRelModelName = jetUField.getTable().getTableName();
			if (transformRelationSchema == null) {
				// createRdbDataFiledWithoutRebRelationModel fills this array; only slots 2 and 3
				// are read back, as the model's catalog and schema names.
				String catalogSchema[] = new String[4];
				field = QueryTransform.createRdbDataFiledWithoutRebRelationModel(entity, catalogSchema);
				// A new model is built on every call, even when modelHashtable already holds one
				// under the same table name.
				model = new RdbRelationModel(matchRelModelName);
				// The alias is set and the model registered only when the table name is not in the
				// table yet, so the first model registered for a table stays there.
				if (modelHashtable != null && modelHashtable.get(matchRelModelName) == null) {
					model.setAliasName(jetUField.getTable().getResourceName());
					modelHashtable.put(matchRelModelName, model);
				}
				((RdbRelationModel) model).setCatalogName(catalogSchema[2]);
				((RdbRelationModel) model).setSchemaName(catalogSchema[3]);
				model.addContentElement(field);
				((RdbDataField) field).setRelationModel((RelationModel) model);
			} else {
				// The schema is searched by the field's table name, not by relationName.
				model = transformRelationSchema.getRelationModel(matchRelModelName);
				
				// A model missing from the schema returns null.
				if (model == null) {
					return null;
				} else if (modelHashtable != null) {
					// With a schema, the model replaces any earlier entry for that table name in
					// the table.
					modelHashtable.put(matchRelModelName, model);
				}

				field = model.getDataField(matchFldName);
			}
			// The attribute takes the name it was looked up by, so callers can find it in the
			// container under relationName.
			field.setAliasName(relationName);
			return field;
		} else if (entity instanceof JetUFldQueryField) {
			String dsName = null;
			String aliasName = null;
			AliasFieldMapping mapping = null;
			ADataField aliasField = null;

			JetUFldQueryField fldQryField = (JetUFldQueryField) entity;
			// getFldName gives the column's name inside the displayed relation model, and
			// getResourceName gives the name the mapping is exposed under.
			aliasName = fldQryField.getFldName();
			dsName = fldQryField.getCorrName();
			String relationName2 = fldQryField.getTableName();
			String aliasMappingName = fldQryField.getResourceName();
			// The field is taken from the model named by the query field's table name, looked up
			// in the single schema.
			JRelationModel dispModle = transformRelationSchema.getRelationModel(relationName2);
			aliasField = (ADataField) dispModle.getDataField(aliasName);

			mapping = new AliasFieldMapping(aliasName, aliasField, aliasMappingName, dsName);
			return mapping;
		}

		return null;
	}

	/**
	 * Same resolution as the single-schema form, but a model is taken from the first schema that
	 * holds it. In the no-schema branch the new model is registered under its alias (the table's
	 * resource name) instead of its table name.
	 */
	public static JAttribute getDataField(JTransformRelationSchema[] transformRelationSchemas, JetUUniverse universe, String dataSourceName, String relationName, Hashtable modelHashtable) throws DSException {
		JetUResourceEntity entity = universe.getResourceByName(dataSourceName, null, relationName);
		if (entity == null) {
			return null;
		}
		JDataField field = null;
		JRelationModel model = null;
		if (entity instanceof JetUField) {
			JetUField jetUField = (JetUField) entity;
			String matchFldName = jetUField.getFldName();
			String matchRelModelName = jetUField.getTable().getTableName();
			// A null array means no schemas at all, so the field is built on a fresh RDB model as
			// in the single-schema form.
			if (transformRelationSchemas != null) {
				for (int i = 0; i < transformRelationSchemas.length; i++) {
					model = transformRelationSchemas[i].getRelationModel(matchRelModelName);
					// Schemas lacking the table are skipped; the first one that holds it wins and
					// is recorded in modelHashtable.
					if (model == null) {
						continue;
					} else {
						if (modelHashtable != null) {
							modelHashtable.put(matchRelModelName, model);
						}
						break;
					}
				}
				// If no schema holds the table, model is still null after the loop and nothing is
				// returned.
				if (model == null) {
					return null;
				}

				field = model.getDataField(matchFldName);
			} else {
				String catalogSchema[] = new String[4];
				field = QueryTransform.createRdbDataFiledWithoutRebRelationModel(entity, catalogSchema);
				model = new RdbRelationModel(matchRelModelName);
				if (modelHashtable != null && modelHashtable.get(matchRelModelName) == null) {
					model.setAliasName(jetUField.getTable().getResourceName());
					modelHashtable.put(model.getAliasName(), model);
				}
				((RdbRelationModel) model).setCatalogName(catalogSchema[2]);
				((RdbRelationModel) model).setSchemaName(catalogSchema[3]);
				model.addContentElement(field);
				((RdbDataField) field).setRelationModel((RelationModel) model);
			}
			field.setAliasName(relationName);
			return field;
		} else if (entity instanceof JetUFldQueryField) {
			String dsName = null;
			String aliasName = null;
			AliasFieldMapping mapping = null;
			ADataField aliasField = null;

			JetUFldQueryField fldQryField = (JetUFldQueryField) entity;
			aliasName = fldQryField.getFldName();
			dsName = fldQryField.getCorrName();
			String relationName2 = fldQryField.getTableName();
			String aliasMappingName = fldQryField.getResourceName();
			// A schema not holding relationName2 is skipped; the loop stops at the first one
			// giving the field.
			for (int i = 0; i < transformRelationSchemas.length; i++) {
				JRelationModel dispModle = transformRelationSchemas[i].getRelationModel(relationName2);
				if (dispModle == null) {
					continue;
				}
				aliasField = (ADataField) dispModle.getDataField(aliasName);
				if (aliasField != null) {
					break;
				}
			}
			// If no schema holds the field, aliasField is still null and the mapping is built with
			// a null field.
			mapping = new AliasFieldMapping(aliasName, aliasField, aliasMappingName, dsName);
			return mapping;
		}

		return null;
	}

	/**
	 * Builds the full relation expression for one query over a single schema. The condition, the
	 * source models, the joins, formulas, the filter and the sort are added layer by layer, and
	 * each layer wraps the one before it. aco is changed along the way: fields and formulas that
	 * the condition needs are added to it.
	 */
	public static IRelationExpression getRelationExpression(JTransformRelationSchema schema, JetUQuery jetQuery, AttributeContainer aco, ResourceContainer rc, ITupleExpression exp, ISortExpression sort, ParameterValueList pvl, String PsqlName, String jqueryName, JetUUniverse universe, String others, boolean isFilterOnlyCondition, String[] joinNames, SpecialFields specialFields) throws ConditionException, DSException {
		ensureFactories();
		ITupleExpression tuple = null;

		// With isFilterOnlyCondition set, the query's own QBE conditions and the others string are
		// ignored and only exp filters rows.
		if (isFilterOnlyCondition) {
			if (exp != null) {
				tuple = exp;
			}
		} else {
			// Null when the query defines no QBE predicates or search conditions.
			IExpression qbe = getQBEConditionExpression(jetQuery, jqueryName, PsqlName, universe, pvl);
			
			tuple = (ITupleExpression) qbe;
			// The others string is parsed against aco and the psql query; a blank string gives
			// null.
			ITupleExpression other = (ITupleExpression) parseOptionalCondition(others, aco, jetQuery.getPsqlQuery());
			if (tuple != null) {
				if (other != null) {
					// The result is QBE AND others AND exp, with null parts dropped. For example,
					// QBE "A > 1", others blank and exp "B < 2" give (A > 1) AND (B < 2).
					tuple = ExpressionToolKit.buildAndExpression(tuple, other);
				}
			} else {
				if (other != null) {
					tuple = other;
				}
			}

			if (tuple != null) {
				if (exp != null) {
					tuple = ExpressionToolKit.buildAndExpression(tuple, exp);
				}
			} else {
				if (exp != null) {
					tuple = exp;
				}
			}
		}

		if (tuple != null) {
			// The condition may name fields the query does not select; each one not yet in aco
			// (ignoring case) is resolved and added so later steps can read it.
			String names[] = ExpressionToolKit.getDependentRefNames(tuple);
			if (names != null) {
				RdbRelationModel models[] = aco.getAllRelationModelsFromQuery();
				Hashtable tableh = new Hashtable();
				for (int i = 0, n = models.length; i < n; i++) {
					// Keys are upper-cased aliases of the models already known from the query, so
					// getDataField can find and reuse a model under that key.
					tableh.put(models[i].getAliasName().toUpperCase(), models[i]);
				}
				for (int i = 0, n = names.length; i < n; i++) {
					if (!aco.isContainsIgnoreCase(names[i])) {
						JAttribute attribute = getDataField(schema, universe, jqueryName, names[i], tableh);
						if (attribute != null) {
							aco.add(attribute);
						}
					}
				}
			}

			// Formula names in the condition are added as FormulaMapping attributes, but only when
			// rc knows the name and reports it as a formula.
			names = ExpressionToolKit.getDependentForNames(tuple);
			if (names != null) {
				FormulaMapping mapping = null;
				for (int i = 0, n = names.length; i < n; i++) {
					if (rc.containsIgnoreCase(names[i])) {
						if (rc.wasFormula()) {
							mapping = (FormulaMapping) rc.getJAttribute();
							if (mapping != null) {
								aco.add(mapping);
							}
						}
					}
				}
			}
		}

		// Each transform model gets a model reference named after itself; RDB and XML models are
		// rejected at this stage.
		RelationModel models[] = aco.getAllRelationModelsFromParse();
		Hashtable relMap = new Hashtable();
		List attrNames = new ArrayList();
		IRelationExpression smExpression = null;
		// The loop below reads models[i] with the same index as attrNames, so both follow the
		// order of this array.
		for (int i = 0, n = models.length; i < n; i++) {
			if (models[i] instanceof TransformRelationModel) {
				smExpression = expressionFactory.createRelationModelExp(models[i].getName(), models[i].getName(), schema, models[i]);
				attrNames.add(smExpression.getName());
				relMap.put(models[i].getName(), smExpression);
			} else if (models[i] instanceof RdbRelationModel) {
				throw new UnsupportedOperationException();
			} else if (models[i] instanceof XmlRelationModel) {
				throw new UnsupportedOperationException();
			}
		}

		Hashtable operExpMap = new Hashtable();
		String relNameInDSs[][] = null;
		List relNames = new ArrayList();
		List relNameInDS = new ArrayList();
		List operationNames = new ArrayList();
		IRelationExpression opExpression = null;

		// For each model, only the fields whose name in the data source is present in aco are
		// projected. Row 0 of relNameInDSs holds the source names and row 1 the alias names.
		// Example: a model with fields ID and AMOUNT, where aco holds only AMOUNT, gets a PROJECT
		// of one column.
		for (int i = 0, n = attrNames.size(); i < n; i++) {
			JDataField mapings[] = models[i].getDataFields();
			for (int j = 0, m = mapings.length; j < m; j++) {
				Object mapping = aco.getElementByNameInDsName(((DSDataField) mapings[j]).getNameInDs());
				if (mapping != null) {
					relNames.add(mapings[j].getAliasName());// field's type mapping name
					relNameInDS.add(((JDSDataField) mapings[j]).getName());
				}
			}

			relNameInDSs = new String[2][relNames.size()];
			for (int j = 0, m = relNames.size(); j < m; j++) {
				relNameInDSs[0][j] = (String) relNameInDS.get(j);
				relNameInDSs[1][j] = (String) relNames.get(j);
			}
			// The name "PROJECT(model)" is also the key in operExpMap, and the join step builds
			// the same string to fetch the projection.
			String expName = "PROJECT(" + (String) attrNames.get(i) + ")";
			operationNames.add(expName);
			opExpression = expressionFactory.createSingleRelationExp(expName, operatorFactory.createProjectOp(operatorInfoFactory.createProjectInfo(relNameInDSs)), (IRelationExpression) relMap.get((String) attrNames.get(i)));
			operExpMap.put(expName, opExpression);
			// The two lists are reused for the next model, so they must be empty before it starts.
			relNames.clear();
			relNameInDS.clear();
		}

		// Alias models get model references under their alias names, so two aliases of one model
		// remain separate relations.
		models = aco.getAllAliasRelationModels();
		String[] aliasModelNames = aco.getAllAliasRelationModelNames();
		for (int i = 0, n = models.length; i < n; i++) {
			if (models[i] instanceof TransformRelationModel) {
				smExpression = expressionFactory.createRelationModelExp(aliasModelNames[i], aliasModelNames[i], schema, models[i]);
				attrNames.add(smExpression.getName());
				relMap.put(aliasModelNames[i], smExpression);
			} else if (models[i] instanceof RdbRelationModel) {
				throw new UnsupportedOperationException();
			} else if (models[i] instanceof XmlRelationModel) {
				throw new UnsupportedOperationException();
			}
		}

		// Each group of alias field mappings becomes one PROJECT over the relation its first
		// mapping names, so every group must hold at least one mapping.
		AliasFieldMapping[][] groupMappings = aco.getAllAliasFieldMappingDispenseRelationModels();
		for (int group = 0, n = groupMappings.length; group < n; group++) {
			for (int i = 0, m = groupMappings[group].length; i < m; i++) {
				relNameInDS.add(groupMappings[group][i].getName());
				relNames.add(groupMappings[group][i].getAliasName());
			}

			// This name must match a key placed in relMap above, or the projection gets no input
			// relation.
			String relationModelName = groupMappings[group][0].getRelationModelName();

			relNameInDSs = new String[2][relNames.size()];
			for (int j = 0, m = relNames.size(); j < m; j++) {
				relNameInDSs[0][j] = (String) relNameInDS.get(j);
				relNameInDSs[1][j] = (String) relNames.get(j);
			}

			String expName = "PROJECT(" + relationModelName + ")";
			operationNames.add(expName);
			opExpression = expressionFactory.createSingleRelationExp(expName, operatorFactory.createProjectOp(operatorInfoFactory.createProjectInfo(relNameInDSs)), (IRelationExpression) relMap.get(relationModelName));
			operExpMap.put(expName, opExpression);
			relNames.clear();
			relNameInDS.clear();
		}

		/*
		* ******************************************************************************
		* The sequence of join clause
		* ******************************************************************************
		*/
		IRelationExpression joinExpression = null;
		IRelationExpression tempJoinExp = null;
		JoinObject obj3 = null;
		// JoinArithmetic groups the joins; each inner array is folded in order into one join
		// expression, and the groups are combined by CARTESIAN.
		JoinObject[] allJoins = parseJoins(jetQuery, joinNames);
		JoinObject[][] joins = new JoinArithmetic(allJoins).getSortedJoin();
		JoinObject[] subJoins = null;
		IJoinOperator joinOP = null;
		IRelationExpression tempExpression = null;
		IRelationExpression tempExpression2 = null;
		String[] names = null;

		for (int i1 = 0, n = joins.length; i1 < n; i1++) {

			subJoins = joins[i1];
			for (int i = 0, n1 = subJoins.length; i < n1; i++) {
				obj3 = subJoins[i];
				// A group starts from model 1 of its first join. The projection is removed from
				// operExpMap so it is not added again as a CARTESIAN term later.
				if (i == 0) {
					tempExpression = (ISingleRelationExpression)operExpMap.get("PROJECT(" + obj3.getRelationModelName1() + ")");
					operExpMap.remove("PROJECT(" + obj3.getRelationModelName1() + ")");
				}else{
					tempExpression = joinExpression;
				}

				// If the chain already includes model 1, the new side is model 2, otherwise model
				// 1. Example: with the chain holding A, a join (B, A) has model 1 = B, which is
				// not in the chain, so PROJECT(B) is taken.
				names = ExpressionToolKit.getDependentRelationModelExpressionNames(tempExpression);
				if(StringTools.contains(obj3.getRelationModelName1(), names)){
					tempExpression2 = (ISingleRelationExpression)operExpMap.get("PROJECT(" + obj3.getRelationModelName2() + ")");
					operExpMap.remove("PROJECT(" + obj3.getRelationModelName2() + ")");
				}else{
					tempExpression2 = (ISingleRelationExpression)operExpMap.get("PROJECT(" + obj3.getRelationModelName1() + ")");
					operExpMap.remove("PROJECT(" + obj3.getRelationModelName1() + ")");
				}
				// A null here means the other side has already been taken, so both models are in
				// the chain. The join condition is ANDed into the top theta join; if the top is
				// not a theta join, the condition is not applied.
				if (tempExpression2 == null) {
					if (tempExpression instanceof BinaryRelationExpressionImpl) {
						IRelationOperator op = ((BinaryRelationExpressionImpl)tempExpression).getOperator();
						if (op instanceof ThetaJoinImpl) {
							LocalJoinInformation info = (LocalJoinInformation)((ThetaJoinImpl)op).getOperatorInformation();
							
							info.setJoinConditionExpression(ExpressionToolKit.buildAndExpression(info.getJoinConditionExpression(), obj3.getJoinExp()));
						}
					}
					joinExpression = tempExpression;
					continue;
				}
				// The states come from parseJoins: 0 inner and 4 self both use a theta join, 2 is
				// left outer, 3 right outer and 1 full outer.
				switch (obj3.getJoinState()) {
					case 0:
					case 4:
						joinOP = operatorFactory.createThetaJoinOp(operatorInfoFactory.createThetaJoinInfo(obj3.getJoinExp(),1));
						break;
					case 2:
						joinOP = operatorFactory.createLeftOuterJoinOp(operatorInfoFactory.createLeftOuterJoinInfo(obj3.getJoinExp(),1));
						break;
					case 3:
						joinOP = operatorFactory.createRightOuterJoinOp(operatorInfoFactory.createRightOuterJoinInfo(obj3.getJoinExp(),1));
						break;
					case 1:
						joinOP = operatorFactory.createFullOuterJoinOp(operatorInfoFactory.createFullOuterJoinInfo(obj3.getJoinExp(),1));
						break;
					default:
						throw new UnsupportedOperationException();
				}
				// The name nests the two sides' names around the join type text, so the debug
				// output shows the whole join tree.
				joinExpression = expressionFactory.createBinaryRelationExp("(" + tempExpression.getName() + JoinObject.getJoinType(obj3.getJoinState()) + tempExpression2.getName() + ")", joinOP, tempExpression, tempExpression2);
			}
			// Separate join groups share no join condition, so they are combined as a Cartesian
			// product in group order.
			if (tempJoinExp != null) {
				tempJoinExp = expressionFactory.createBinaryRelationExp("(" + tempJoinExp.getName() + " CARTESIAN " + joinExpression.getName() + ")", operatorFactory.createCartesianOp(), tempJoinExp, joinExpression);
			} else {
				tempJoinExp = joinExpression;
			}
		}

		// Projections that appear in the join tree are removed from operationNames; operExpMap
		// already lost them above, so both now list only unjoined models.
		if (tempJoinExp != null) {
			String removeNames[] = ExpressionToolKit.getDependentRelationModelExpressionNames(tempJoinExp);
			for (int i = 0, n = removeNames.length; i < n; i++) {
				operationNames.remove("PROJECT(" + removeNames[i] + ")");
			}
		}

		// Models in no join are multiplied on in operationNames order. Example: a tree (A join B)
		// plus an unjoined C gives ((A join B) CARTESIAN PROJECT(C)); with no joins at all, the
		// first projection starts the chain.
		if (operExpMap.size() > 0) {
			if (tempJoinExp != null) {
				for (int i = 0, n = operationNames.size(); i < n; i++) {
					tempJoinExp = expressionFactory.createBinaryRelationExp("(" + tempJoinExp.getName() + " CARTESIAN " + (String) operationNames.get(i) + ")", operatorFactory.createCartesianOp(), tempJoinExp, (IRelationExpression) operExpMap.get(operationNames.get(i)));
				}
			} else {
				for (int i = 0, n = operationNames.size(); i < n; i++) {
					if (i == 0) {
						tempJoinExp = (IRelationExpression) operExpMap.get(operationNames.get(i));
					} else {
						tempJoinExp = expressionFactory.createBinaryRelationExp("(" + tempJoinExp.getName() + " CARTESIAN " + (String) operationNames.get(i) + ")", operatorFactory.createCartesianOp(), tempJoinExp, (IRelationExpression) operExpMap.get(operationNames.get(i)));
					}
				}
			}
		}
		if (LOG.isDebugEnabled()) {
			// tempJoinExp is null when aco gave no models and no joins, which this line and the
			// layers below do not handle.
			LOG.debug("JOIN EXPRESSION:[ " + tempJoinExp.toExpString() + "]");
		}

		/*
		* *************************************************************************
		* join end
		* *************************************************************************
		*/
		IRelationExpression resultExp = tempJoinExp;

		// Function formulas are added as computed columns by one EXTEND over the joined relation;
		// their aliases are kept to filter the constant formulas below.
		FormulaMapping formulaMappings[] = aco.getAllFunctions();
		Vector formualNames = new Vector();
		if (formulaMappings.length > 0) {
			String formualTypeName[] = new String[formulaMappings.length];
			for (int i = 0, n = formulaMappings.length; i < n; i++) {
				formualTypeName[i] = formulaMappings[i].getAliasName();
				formualNames.addElement(formualTypeName[i]);
			}
			resultExp = expressionFactory.createSingleRelationExp("EXTEND (" + resultExp.getName() + ")", operatorFactory.createExtendOp(operatorInfoFactory.createExtendInfo(formualTypeName, formulaMappings)), resultExp);
		}

		formulaMappings = aco.getConstantFormula();

		if (formulaMappings.length > 0) {
			String formualTypeName[] = new String[formulaMappings.length];
			Vector newFormualTypeName = new Vector();
			Vector newMappings = new Vector();

			for (int i = 0, n = formulaMappings.length; i < n; i++) {
				formualTypeName[i] = formulaMappings[i].getAliasName();
				// A constant formula whose alias was already extended as a function is skipped.
				// Example: functions F1 and F2 with constants F2 and C1 extend only C1 here.
				if(formualNames.size()==0||!formualNames.contains(formualTypeName[i])){
					newFormualTypeName.addElement(formualTypeName[i]);
					newMappings.addElement(formulaMappings[i]);
				}
			}

			if (newFormualTypeName.size() > 0) {
				resultExp = expressionFactory.createSingleRelationExp("EXTEND (" + resultExp.getName() + ")", operatorFactory.createExtendOp(operatorInfoFactory.createExtendInfo((String[]) newFormualTypeName.toArray(new String[0]), (FormulaMapping[]) newMappings.toArray(new FormulaMapping[0]))), resultExp);
			}
		}

		if (tuple != null) {
			// The condition is bound to aco's attributes, then its constants get the JVM default
			// time zone and its parameters are replaced by constants from pvl; this happens before
			// SELECT is built, so the operator holds final values.
			ITupleExpression resultTuple = (ITupleExpression) new ExpressionInit(aco).check(tuple);
			ExpressionToolKit.applyAllConstantTimeZone(resultTuple, TimeZone.getDefault());
			resultTuple = (ITupleExpression) ExpressionToolKit.changeParam2Constant(resultTuple, pvl.getParameterDescriptions());
			PrepareInfoTools.setSpecialFieldsValue(resultTuple, specialFields);
			
			resultExp = expressionFactory.createSingleRelationExp("SELECT (" + resultExp.getName() + ")", operatorFactory.createSelectOp(operatorInfoFactory.createSelectInfo(resultTuple)), resultExp);
		}

		if (sort != null) {
			// The sort's information is either a collector of several keys or a single key; each
			// kind takes its own factory overload.
			IOperatorInformation oInfo = ((ISortOperator)sort.getOperator()).getOperatorInformation();
			if (OperatorInfoToolkit.isSortInformationCollector(oInfo.informationType())) {
				resultExp = expressionFactory.createSingleRelationExp("SORT(" + resultExp.getName() + ")", operatorFactory.createRelationSortOp((ISortInformationCollector)oInfo), resultExp);
			} else if (OperatorInfoToolkit.isSortInformation(oInfo.informationType())) {
				resultExp = expressionFactory.createSingleRelationExp("SORT(" + resultExp.getName() + ")", operatorFactory.createRelationSortOp((ISortInformation)oInfo), resultExp);
			} else {
				assert false : "Unknow Sort Info";
			}
		}

		// aco can hold more fields than the query shows, for example ones added only for the
		// condition. Example: display names A and B with an extra C give 3 > 2, so a PROJECT keeps
		// A and B.
		if (aco.getAllElementsExceptParameters().length > aco.getDisplayMappingNames().length) {
			//need project for query
			String renames[] = aco.getDisplayMappingNames();
			String projectNames[][] = new String[2][renames.length];
			for (int i = 0, n = renames.length; i < n; i++) {
				// Row 0 holds each element's alias as found by display name and row 1 the display
				// name, so a mismatch in case or form is renamed here.
				projectNames[0][i] = aco.getElementByAliasName(renames[i]).getAliasName();
				projectNames[1][i] = renames[i];
			}
			resultExp = expressionFactory.createSingleRelationExp("PROJECT(" + resultExp.getName() + ")", operatorFactory.createProjectOp(operatorInfoFactory.createProjectInfo(projectNames)), resultExp);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Relation exp: " + resultExp.toExpString());
		}
		return resultExp;
	}

	/**
	 * Same build as the single-schema form, but each model reference is given the schema found for
	 * its model by findSchemaFor; a model in none of them gets a null schema.
	 */
	public static IRelationExpression getRelationExpression(JTransformRelationSchema[] schemas, JetUQuery jetQuery, AttributeContainer aco, ResourceContainer rc, ITupleExpression exp, ISortExpression sort, ParameterValueList pvl, String PsqlName, String jqueryName, JetUUniverse universe, String others, boolean isFilterOnlyCondition, String[] joinNames, SpecialFields specialFields) throws ConditionException, DSException {
		ensureFactories();
		ITupleExpression tuple = null;
		// As in the single-schema form, the filter-only flag drops the QBE and others conditions.
		if (isFilterOnlyCondition) {
			if (exp != null) {
				tuple = exp;
			}
		} else {
			Object obj = getQBEConditionExpression(jetQuery, jqueryName, PsqlName, universe, pvl);
			tuple = (ITupleExpression) obj;
			ITupleExpression other = (ITupleExpression) parseOptionalCondition(others, aco, jetQuery.getPsqlQuery());
			if (tuple != null) {
				if (other != null) {
					tuple = ExpressionToolKit.buildAndExpression(tuple, other);
				}
			} else {
				if (other != null) {
					tuple = other;
				}
			}

			if (tuple != null) {
				if (exp != null) {
					tuple = ExpressionToolKit.buildAndExpression(tuple, exp);
				}
			} else {
				if (exp != null) {
					tuple = exp;
				}
			}
		}

		if (tuple != null) {
			String names[] = ExpressionToolKit.getDependentRefNames(tuple);
			if (names != null) {
				RdbRelationModel models[] = aco.getAllRelationModelsFromQuery();
				Hashtable tableh = new Hashtable();
				for (int i = 0, n = models.length; i < n; i++) {
					tableh.put(models[i].getAliasName().toUpperCase(), models[i]);
				}
				for (int i = 0, n = names.length; i < n; i++) {
					if (!aco.isContainsIgnoreCase(names[i])) {
						// Unknown field references are resolved through the schema array, so the
						// first schema holding a table supplies its model.
						JAttribute attribute = getDataField(schemas, universe, jqueryName, names[i], tableh);
						if (attribute != null) {
							aco.add(attribute);
						}
					}
				}
			}

			names = ExpressionToolKit.getDependentForNames(tuple);
			if (names != null) {
				FormulaMapping mapping = null;
				for (int i = 0, n = names.length; i < n; i++) {
					if (rc.containsIgnoreCase(names[i])) {
						if (rc.wasFormula()) {
							mapping = (FormulaMapping) rc.getJAttribute();
							if (mapping != null) {
								aco.add(mapping);
							}
						}
					}
				}
			}
		}

		RelationModel models[] = aco.getAllRelationModelsFromParse();
		Hashtable relMap = new Hashtable();
		List attrNames = new ArrayList();
		IRelationExpression smExpression = null;
		for (int i = 0, n = models.length; i < n; i++) {
			if (models[i] instanceof TransformRelationModel) {
				// The schema is searched for each model by name instead of one schema serving all
				// models.
				smExpression = expressionFactory.createRelationModelExp(models[i].getName(), models[i].getName(), findSchemaFor(models[i].getName(), schemas), models[i]);
				attrNames.add(smExpression.getName());
				relMap.put(models[i].getName(), smExpression);
			} else if (models[i] instanceof RdbRelationModel) {
				throw new UnsupportedOperationException();
			} else if (models[i] instanceof XmlRelationModel) {
				throw new UnsupportedOperationException();
			}
		}

		Hashtable operExpMap = new Hashtable();
		String relNameInDSs[][] = null;
		List relNames = new ArrayList();
		List relNameInDS = new ArrayList();
		List operationNames = new ArrayList();
		IRelationExpression opExpression = null;

		// The same index pairing of models and attrNames as in the single-schema form applies
		// here.
		for (int i = 0, n = attrNames.size(); i < n; i++) {
			JDataField mapings[] = models[i].getDataFields();
			for (int j = 0, m = mapings.length; j < m; j++) {
				Object mapping = aco.getElementByNameInDsName(((DSDataField) mapings[j]).getNameInDs());
				if (mapping != null) {
					relNames.add(mapings[j].getAliasName());
					relNameInDS.add(((JDSDataField) mapings[j]).getName());
				}
			}

			relNameInDSs = new String[2][relNames.size()];
			for (int j = 0, m = relNames.size(); j < m; j++) {
				relNameInDSs[0][j] = (String) relNameInDS.get(j);
				relNameInDSs[1][j] = (String) relNames.get(j);
			}
			String expName = "PROJECT(" + (String) attrNames.get(i) + ")";
			operationNames.add(expName);
			opExpression = expressionFactory.createSingleRelationExp(expName, operatorFactory.createProjectOp(operatorInfoFactory.createProjectInfo(relNameInDSs)), (IRelationExpression) relMap.get((String) attrNames.get(i)));
			operExpMap.put(expName, opExpression);
			relNames.clear();
			relNameInDS.clear();
		}

		models = aco.getAllAliasRelationModels();
		String[] aliasModelNames = aco.getAllAliasRelationModelNames();
		for (int i = 0, n = models.length; i < n; i++) {
			if (models[i] instanceof TransformRelationModel) {
				// Alias models look up their schema by the underlying model name, not by the alias
				// name.
				smExpression = expressionFactory.createRelationModelExp(aliasModelNames[i], aliasModelNames[i], findSchemaFor(models[i].getName(), schemas), models[i]);
				attrNames.add(smExpression.getName());
				relMap.put(aliasModelNames[i], smExpression);
			} else if (models[i] instanceof RdbRelationModel) {
				throw new UnsupportedOperationException();
			} else if (models[i] instanceof XmlRelationModel) {
				throw new UnsupportedOperationException();
			}
		}

		AliasFieldMapping[][] groupMappings = aco.getAllAliasFieldMappingDispenseRelationModels();
		for (int group = 0, n = groupMappings.length; group < n; group++) {
			for (int i = 0, m = groupMappings[group].length; i < m; i++) {
				relNameInDS.add(groupMappings[group][i].getName());
				relNames.add(groupMappings[group][i].getAliasName());
			}

			String relationModelName = groupMappings[group][0].getRelationModelName();

			relNameInDSs = new String[2][relNames.size()];
			for (int j = 0, m = relNames.size(); j < m; j++) {
				relNameInDSs[0][j] = (String) relNameInDS.get(j);
				relNameInDSs[1][j] = (String) relNames.get(j);
			}

			String expName = "PROJECT(" + relationModelName + ")";
			operationNames.add(expName);
			opExpression = expressionFactory.createSingleRelationExp(expName, operatorFactory.createProjectOp(operatorInfoFactory.createProjectInfo(relNameInDSs)), (IRelationExpression) relMap.get(relationModelName));
			operExpMap.put(expName, opExpression);
			relNames.clear();
			relNameInDS.clear();
		}

		/*
		* ******************************************************************************
		* The sequence of join clause
		* ******************************************************************************
		*/
		IRelationExpression joinExpression = null;
		IRelationExpression tempJoinExp = null;

		JoinObject obj3 = null;
		// Join parsing and grouping do not depend on the schemas, so the join tree is built
		// exactly as in the single-schema form.
		JoinObject[] allJoins = parseJoins(jetQuery, joinNames);
		JoinObject[][] joins = new JoinArithmetic(allJoins).getSortedJoin();
		JoinObject[] subJoins = null;
		IJoinOperator joinOP = null;
		IRelationExpression tempExpression = null;
		IRelationExpression tempExpression2 = null;

		String[] names = null;

		for (int i1 = 0, n = joins.length; i1 < n; i1++) {
			subJoins = joins[i1];

			for (int i = 0, n1 = subJoins.length; i < n1; i++) {
				obj3 = subJoins[i];

				if (i == 0) {
					tempExpression = (ISingleRelationExpression)operExpMap.get("PROJECT(" + obj3.getRelationModelName1() + ")");
					operExpMap.remove("PROJECT(" + obj3.getRelationModelName1() + ")");
				}else{
					tempExpression = joinExpression;
				}

				names = ExpressionToolKit.getDependentRelationModelExpressionNames(tempExpression);
				if(StringTools.contains(obj3.getRelationModelName1(), names)){
					tempExpression2 = (ISingleRelationExpression)operExpMap.get("PROJECT(" + obj3.getRelationModelName2() + ")");
					operExpMap.remove("PROJECT(" + obj3.getRelationModelName2() + ")");
				}else{
					tempExpression2 = (ISingleRelationExpression)operExpMap.get("PROJECT(" + obj3.getRelationModelName1() + ")");
					operExpMap.remove("PROJECT(" + obj3.getRelationModelName1() + ")");
				}

				// Both sides already being in the chain again merges the condition into the top
				// theta join instead of adding a new join.
				if (tempExpression2 == null) {
					if (tempExpression instanceof BinaryRelationExpressionImpl) {
						IRelationOperator op = ((BinaryRelationExpressionImpl)tempExpression).getOperator();
						if (op instanceof ThetaJoinImpl) {
							LocalJoinInformation info = (LocalJoinInformation)((ThetaJoinImpl)op).getOperatorInformation();
							info.setJoinConditionExpression(ExpressionToolKit.buildAndExpression(info.getJoinConditionExpression(), obj3.getJoinExp()));
						}
					}
					joinExpression = tempExpression;
					continue;
				}

				switch (obj3.getJoinState()) {
					case 0:
					case 4:
						joinOP = operatorFactory.createThetaJoinOp(operatorInfoFactory.createThetaJoinInfo(obj3.getJoinExp(),1));
						break;
					case 2:
						joinOP = operatorFactory.createLeftOuterJoinOp(operatorInfoFactory.createLeftOuterJoinInfo(obj3.getJoinExp(),1));
						break;
					case 3:
						joinOP = operatorFactory.createRightOuterJoinOp(operatorInfoFactory.createRightOuterJoinInfo(obj3.getJoinExp(),1));
						break;
					case 1:
						joinOP = operatorFactory.createFullOuterJoinOp(operatorInfoFactory.createFullOuterJoinInfo(obj3.getJoinExp(),1));
						break;
					default:
						throw new UnsupportedOperationException();
				}
				joinExpression = expressionFactory.createBinaryRelationExp("(" + tempExpression.getName() + JoinObject.getJoinType(obj3.getJoinState()) + tempExpression2.getName() + ")", joinOP, tempExpression, tempExpression2);
			}
			if (tempJoinExp != null) {
				tempJoinExp = expressionFactory.createBinaryRelationExp("(" + tempJoinExp.getName() + " CARTESIAN " + joinExpression.getName() + ")", operatorFactory.createCartesianOp(), tempJoinExp, joinExpression);
			} else {
				tempJoinExp = joinExpression;
			}
		}

		if (tempJoinExp != null) {
			String removeNames[] = ExpressionToolKit.getDependentRelationModelExpressionNames(tempJoinExp);
			for (int i = 0, n = removeNames.length; i < n; i++) {
				operationNames.remove("PROJECT(" + removeNames[i] + ")");
			}
		}

		// Remaining unjoined projections are combined by CARTESIAN the same way as in the
		// single-schema form.
		if (operExpMap.size() > 0) {
			if (tempJoinExp != null) {
				for (int i = 0, n = operationNames.size(); i < n; i++) {
					tempJoinExp = expressionFactory.createBinaryRelationExp("(" + tempJoinExp.getName() + " CARTESIAN " + (String) operationNames.get(i) + ")", operatorFactory.createCartesianOp(), tempJoinExp, (IRelationExpression) operExpMap.get(operationNames.get(i)));
				}
			} else {
				for (int i = 0, n = operationNames.size(); i < n; i++) {
					if (i == 0) {
						tempJoinExp = (IRelationExpression) operExpMap.get(operationNames.get(i));
					} else {
						tempJoinExp = expressionFactory.createBinaryRelationExp("(" + tempJoinExp.getName() + " CARTESIAN " + (String) operationNames.get(i) + ")", operatorFactory.createCartesianOp(), tempJoinExp, (IRelationExpression) operExpMap.get(operationNames.get(i)));
					}
				}
			}
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("JOIN EXPRESSION:[ " + tempJoinExp.toExpString() + "]");
		}

		/*
		* *************************************************************************
		* join end
		* *************************************************************************
		*/
		IRelationExpression resultExp = tempJoinExp;

		FormulaMapping formulaMappings[] = aco.getAllFunctions();
		Vector formualNames = new Vector();

		if (formulaMappings.length > 0) {
			String formualTypeName[] = new String[formulaMappings.length];
			for (int i = 0, n = formulaMappings.length; i < n; i++) {
				formualTypeName[i] = formulaMappings[i].getAliasName();
				formualNames.addElement(formualTypeName[i]);
			}

			resultExp = expressionFactory.createSingleRelationExp("EXTEND (" + resultExp.getName() + ")", operatorFactory.createExtendOp(operatorInfoFactory.createExtendInfo(formualTypeName, formulaMappings)), resultExp);
		}

		formulaMappings = aco.getConstantFormula();

		if (formulaMappings.length > 0) {
			String formualTypeName[] = new String[formulaMappings.length];
			Vector newFormualTypeName = new Vector();
			Vector newMappings = new Vector();

			for (int i = 0, n = formulaMappings.length; i < n; i++) {
				formualTypeName[i] = formulaMappings[i].getAliasName();
				// Constant formulas are filtered against the function aliases as above, so no
				// alias is extended twice.
				if(formualNames.size()==0||!formualNames.contains(formualTypeName[i])){
					newFormualTypeName.addElement(formualTypeName[i]);
					newMappings.addElement(formulaMappings[i]);
				}
			}

			if (newFormualTypeName.size() > 0) {
				resultExp = expressionFactory.createSingleRelationExp("EXTEND (" + resultExp.getName() + ")", operatorFactory.createExtendOp(operatorInfoFactory.createExtendInfo((String[]) newFormualTypeName.toArray(new String[0]), (FormulaMapping[]) newMappings.toArray(new FormulaMapping[0]))), resultExp);
			}
		}

		// The condition is prepared in the same order as above: bound to aco, time zone applied,
		// parameters replaced, special fields set.
		if (tuple != null) {
			ITupleExpression resultTuple = (ITupleExpression) new ExpressionInit(aco).check(tuple);
			ExpressionToolKit.applyAllConstantTimeZone(resultTuple, TimeZone.getDefault());
			resultTuple = (ITupleExpression) ExpressionToolKit.changeParam2Constant(resultTuple, pvl.getParameterDescriptions());
			PrepareInfoTools.setSpecialFieldsValue(resultTuple, specialFields);

			resultExp = expressionFactory.createSingleRelationExp("SELECT (" + resultExp.getName() + ")", operatorFactory.createSelectOp(operatorInfoFactory.createSelectInfo(resultTuple)), resultExp);
		}

		if (sort != null) {
			IOperatorInformation oInfo = ((ISortOperator)sort.getOperator()).getOperatorInformation();
			if (OperatorInfoToolkit.isSortInformationCollector(oInfo.informationType())) {
				resultExp = expressionFactory.createSingleRelationExp("SORT(" + resultExp.getName() + ")", operatorFactory.createRelationSortOp((ISortInformationCollector)oInfo), resultExp);
			} else if (OperatorInfoToolkit.isSortInformation(oInfo.informationType())) {
				resultExp = expressionFactory.createSingleRelationExp("SORT(" + resultExp.getName() + ")", operatorFactory.createRelationSortOp((ISortInformation)oInfo), resultExp);
			} else {
				assert false : "Unknow Sort Info";
			}
		}

		// The final renaming PROJECT is added under the same rule as in the single-schema form.
		if (aco.getAllElementsExceptParameters().length > aco.getDisplayMappingNames().length) {
			//need project for query
			String renames[] = aco.getDisplayMappingNames();
			String projectNames[][] = new String[2][renames.length];
			for (int i = 0, n = renames.length; i < n; i++) {
				projectNames[0][i] = aco.getElementByAliasName(renames[i]).getAliasName();
				projectNames[1][i] = renames[i];
			}
			resultExp = expressionFactory.createSingleRelationExp("PROJECT(" + resultExp.getName() + ")", operatorFactory.createProjectOp(operatorInfoFactory.createProjectInfo(projectNames)), resultExp);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Relation exp: " + resultExp.toExpString());
		}
		return resultExp;
	}

	/**
	 * The relation expression of a query that takes all of its own joins, with condition, a
	 * further condition on the rows (null for none), ANDed onto the filter exp.
	 */
	public static IRelationExpression getRelationExpression(JTransformRelationSchema schema, JetUQuery jetQuery, AttributeContainer aco, ResourceContainer rc, ITupleExpression exp, ISortExpression sort, ParameterValueList pvl, String PsqlName, String jqueryName, JetUUniverse universe, String others, boolean isFilterOnlyCondition, IExpression condition, SpecialFields specialFields) throws ConditionException, DSException {
		// Passes a null join-name array, so a demand query gets no joins from parseJoins, while
		// other queries use all of their psql joins.
		return getRelationExpression(schema, jetQuery, aco, rc, andCondition(exp, condition), sort, pvl, PsqlName, jqueryName, universe, others, isFilterOnlyCondition, (String[]) null, specialFields);
	}

	/**
	 * As the single-schema form with a further condition, each model's schema found among
	 * several schemas.
	 */
	public static IRelationExpression getRelationExpression(JTransformRelationSchema[] schemas, JetUQuery jetQuery, AttributeContainer aco, ResourceContainer rc, ITupleExpression exp, ISortExpression sort, ParameterValueList pvl, String PsqlName, String jqueryName, JetUUniverse universe, String others, boolean isFilterOnlyCondition, IExpression condition, SpecialFields specialFields) throws ConditionException, DSException {
		// Passes a null join-name array like the single-schema wrapper, with the same effect on
		// demand queries.
		return getRelationExpression(schemas, jetQuery, aco, rc, andCondition(exp, condition), sort, pvl, PsqlName, jqueryName, universe, others, isFilterOnlyCondition, (String[]) null, specialFields);
	}

	/**
	 * exp AND condition; either alone when the other is null.
	 */
	private static ITupleExpression andCondition(ITupleExpression exp, IExpression condition) throws ConditionException {
		if (condition == null) {
			return exp;
		}
		if (exp == null) {
			// condition is cast to a tuple expression, so a non-tuple condition with a null exp
			// fails here with a ClassCastException.
			return (ITupleExpression) condition;
		}
		// Both parts present gives exp AND condition, in that order.
		return ExpressionToolKit.buildAndExpression(exp, condition);
	}

	/**
	 * Returns the first schema that holds a model of that name, or null when none does.
	 */
	private static JRelationalSchema findSchemaFor(String string, JTransformRelationSchema[] transformRelationSchemas) throws DSException {
		for (int i = 0; i < transformRelationSchemas.length; i++) {
			if (transformRelationSchemas[i].getRelationModel(string) != null) {
				return transformRelationSchemas[i];
			}
		}
		return null;
	}

	/**
	 * Turns a query's joins into JoinObjects. A demand query uses only the joins named in
	 * joinNames, and an empty or missing list gives none. Other queries take every psql join.
	 * Joins that JoinObject.equals treats as equal are merged into one object.
	 */
	public static JoinObject[] parseJoins(JetUQuery query, String[] joinNames) throws DSException, ConditionException {
		ensureFactories();
		List fpsv = new ArrayList();
		RptPsqlQuery prq = null;
		if (query instanceof JetUDemandQuery) {
			JetUDemandQuery jetQ = (JetUDemandQuery) query;
			//let Relation expression must have joinNames
			if (StringTools.isEmptyStringArray(joinNames)) {
				return SFT.ZERO_JOINOBJECT_ARRAY;
			}
			for (int i = 0; i < joinNames.length; i++) {
				fpsv.add(jetQ.getJoin(joinNames[i]));
			}
		} else {
			prq = query.getPsqlQuery();
			fpsv = prq.getPsqlJoinsVector();
		}
		// An empty join list returns the shared empty array before the catalog is read.
		if (fpsv.size() == 0) {
			return SFT.ZERO_JOINOBJECT_ARRAY;
		}
		/*
		* create join expressions
		*/
		IUnCheckedExpression tempExpression = null;
		List joinObjs = new ArrayList();
		JoinObject object = null;
		PsqlJoin psqlJoin = null;

		JetUUniverse universe = query.getUniverse();
		String universeName = query.getDatabase().getResourceName();

		String tableName = query.getResourceName();
		for (int i = 0, n = fpsv.size(); i < n; i++) {
			psqlJoin = (PsqlJoin) fpsv.get(i);
			tempExpression = (IUnCheckedExpression) psqlJoin.getJoinCondition();
			String psqlJoinExp = ExpressionToolKit.getJoinCondition(psqlJoin, tempExpression, universe, universeName, tableName);
			psqlJoinExp = StringTools.replaceAllIngnoreCase(psqlJoinExp, "TransformatSchema.", "");
			// The unchecked condition is converted into a checked tuple expression that refers to
			// catalog resource names.
			ITupleExpression joinExp = (ITupleExpression) buildExpression(tempExpression, universe, universeName, tableName);
			// State codes: 0 inner, 2 left outer, 3 right outer, 1 full outer, 4 self;
			// getRelationExpression reads them back in its join switch.
			if (!psqlJoin.isOuterJoin()) {
				object = new JoinObject(psqlJoin.getTableFrom().getNameCorr(), psqlJoin.getTableTo().getNameCorr(), joinExp, 0);
			} else if (psqlJoin.isLeftOuterJoin()) {
				object = new JoinObject(psqlJoin.getTableFrom().getNameCorr(), psqlJoin.getTableTo().getNameCorr(), joinExp, 2);
			} else if (psqlJoin.isRightOuterJoin()) {
				object = new JoinObject(psqlJoin.getTableFrom().getNameCorr(), psqlJoin.getTableTo().getNameCorr(), joinExp, 3);
			} else if (psqlJoin.isFullOuterJoin()) {
				object = new JoinObject(psqlJoin.getTableFrom().getNameCorr(), psqlJoin.getTableTo().getNameCorr(), joinExp, 1);
			} else if (psqlJoin.isSelfJoin()) {
				object = new JoinObject(psqlJoin.getTableFrom().getNameCorr(), psqlJoin.getTableTo().getNameCorr(), joinExp, 4);
			}
			// Each equal earlier object is folded into the new one and removed, so a later add
			// leaves one object. Example: two joins between the same pair of tables end as one
			// merged object.
			if (joinObjs.contains(object)) {
				JoinObject oo = null;
				for (int i2 = 0; i2 < joinObjs.size(); i2++) {
					oo = (JoinObject) joinObjs.get(i2);
					if (oo.equals(object)) {
						object = object.merge(oo);
						// Decrementing i2 compensates for the shift caused by the removal, so the
						// next element is not skipped.
						joinObjs.remove(i2--);
					} else {
						continue;
					}
				}
			}
			joinObjs.add(object);
		}
		// Objects keep their first-seen order, except that merged ones move to the position of the
		// latest join.
		JoinObject[] joinObjects = new JoinObject[joinObjs.size()];
		for (int i = 0, n = joinObjs.size(); i < n; i++) {
			joinObjects[i] = (JoinObject) joinObjs.get(i);
		}
		return joinObjects;
	}

	/**
	 * Converts an unchecked expression tree recursively: variables go through buildVariable,
	 * single conditions accept only NOT, binary and triple operators are built from their operator
	 * text, and multi expressions accept only AND and OR. Any other kind throws.
	 */
	private static IExpression buildExpression(IUnCheckedExpression unCheckedExpression, JetUUniverse universe, String universeName, String tableName) throws ConditionException {
		if (ExpressionToolKit.isVariableExp(unCheckedExpression.expressionType())) {
			return buildVariable((IUnCheckedVariableExpression) unCheckedExpression, universe, universeName, tableName);
		} else if (ExpressionToolKit.isSingleConditionExp(unCheckedExpression.expressionType())) {
			String op = unCheckedExpression.getOperator().getOperationString();
			IUnCheckedSingleExpression or = (IUnCheckedSingleExpression) unCheckedExpression;
			// The operator text is searched for "not" ignoring case; any other single-operand
			// operator throws with its text.
			if (StringTools.indexOf4IngnoreCase(op, "not") > -1) {
				return expressionFactory.createSingleConditionExp((ISingleConditionOperator) operatorFactory.createNotOp(), buildVariable((IUnCheckedVariableExpression) or.getExpression(), universe, universeName, tableName));
			} else {
				throw new RuntimeException("op " + op);
			}
		} else if (ExpressionToolKit.isBinaryExp(unCheckedExpression.expressionType())) {
			String op = unCheckedExpression.getOperator().getOperationString();
			IUnCheckedBinaryExpression binary = (IUnCheckedBinaryExpression) unCheckedExpression;
			IUnCheckedExpression express1 = null;
			IUnCheckedExpression express2 = null;
			express1 = binary.getExpression1();
			express2 = binary.getExpression2();

			IExpression e1 = buildExpression(express1, universe, universeName, tableName);
			IExpression e2 = buildExpression(express2, universe, universeName, tableName);
			// Both operands are built before the operator, so an error in either side stops the
			// whole join condition.
			return ExpressionToolKit.createBinaryExpression(OperatorToolKit.createOPerator(op), e1, e2);
		} else if (ExpressionToolKit.isTripleExp(unCheckedExpression.expressionType())) {
			String op = unCheckedExpression.getOperator().getOperationString();
			IUnCheckedTripleExpression binary = (IUnCheckedTripleExpression) unCheckedExpression;
			IUnCheckedExpression express1 = null;
			IUnCheckedExpression express2 = null;
			IUnCheckedExpression express3 = null;

			express1 = binary.getExpression1();
			express2 = binary.getExpression2();
			express3 = binary.getExpression3();

			IExpression e1 = buildExpression(express1, universe, universeName, tableName);
			IExpression e2 = buildExpression(express2, universe, universeName, tableName);
			IExpression e3 = buildExpression(express3, universe, universeName, tableName);

			return ExpressionToolKit.createTripleExpression(OperatorToolKit.createOPerator(op), e1, e2, e3);
		} else if (ExpressionToolKit.isMultiExp(unCheckedExpression.expressionType())) {
			String op = unCheckedExpression.getOperator().getOperationString();
			IUnCheckedMultiExpression multi = (IUnCheckedMultiExpression) unCheckedExpression;
			IUnCheckedExpression express[] = multi.getExpressions();
			IExpression subExp[] = new IExpression[express.length];
			IOperator operator = OperatorToolKit.createOPerator(op);
			for (int i = 0; i < express.length; i++) {
				subExp[i] = buildExpression(express[i], universe, universeName, tableName);
			}
			// Multi expressions fold all their operands into one AND or OR; any other operator
			// throws IllegalArgumentException.
			if (OperatorToolKit.isAnd(operator.operatorType())) {
				return ExpressionToolKit.buildAndExpression(subExp);
			} else if (OperatorToolKit.isOr(operator.operatorType())) {
				return ExpressionToolKit.buildOrExpression(subExp);
			} else {
				throw new IllegalArgumentException("Unknow operator " + operator.getClass().getName());
			}
		}

		throw new RuntimeException("Unknow exp Type:" + unCheckedExpression.getClass().getName());
	}

	private static IVariableExpression buildVariable(IUnCheckedVariableExpression unCheckedExpression, JetUUniverse universe, String universeName, String tableName) throws ConditionException {
		String value = unCheckedExpression.getValue();
		int index = value.lastIndexOf(".");
		JetUResourceEntity resource = null;
		// Only a dot after the first character counts; ".X" goes to the else branch and ends as
		// the constant ".X".
		if (index > 0) {
			// Only the text after the last dot is looked up. Example: "T.AMOUNT" looks up "AMOUNT"
			// within tableName.
			resource = universe.getResourceByName(universeName, tableName, value.substring(value.lastIndexOf(".") + 1));
			if (resource != null) {
				return expressionFactory.createReference(resource.getResourceName());
			}
		} else {
			if (StringTools.isStartAndEndWithSpecialChar(value, '\'')) {
				return expressionFactory.createConstant(StringTools.removeChar4BeginAndEnd(value, '\''));
			} else if (value.startsWith("@\"")) {
				// substring(2, length - 1) drops the leading @" and the closing quote. Example:
				// @"P1" looks up P1.
				resource = universe.getResourceByName(universeName, tableName, value.substring(2, value.length() - 1));
				if (resource instanceof JetUFormula) {
					return expressionFactory.createFormula(resource.getResourceName());
				} else if (resource instanceof JetUParameter) {
					return expressionFactory.createParameter(resource.getResourceName(), false);
				}
			} else if (value.startsWith("@")) {
				resource = universe.getResourceByName(universeName, tableName, value.substring(1, value.length()));
				if (resource instanceof JetUFormula) {
					return expressionFactory.createFormula(resource.getResourceName());
				} else if (resource instanceof JetUParameter) {
					return expressionFactory.createParameter(resource.getResourceName(), false);
				}
			}
		}
		// Resolved names that are neither formula nor parameter also end here as a constant of the
		// original text.
		return expressionFactory.createConstant(unCheckedExpression.getValue());
	}

	/**
	 * Builds the QBE condition string and parses it against the query and a resource container
	 * over universe and pvl; a blank string gives null.
	 */
	public static IExpression getQBEConditionExpression(JetUQuery jetQuery, String queryResourceName, String PsqlName, JetUUniverse universe, ParameterValueList pvl) throws DSException {
		String exp = buildQBEConditionString(jetQuery, queryResourceName, PsqlName, universe, pvl);
		if (StringTools.isEmptyStringWithTrim(exp)) {
			return null;
		} else {
			return getExpresion(exp, jetQuery.getPsqlQuery(), new ResourceContainer(universe, queryResourceName, pvl));
		}
	}

	/**
	 * Keeps only constant and pass-1 formulas among the report's formulas; the order follows the
	 * hashtable's values.
	 */
	public static JetUFormula[] getReportDefineJetUFormulas(JRawDataQuery rawdataQuery) {
		Hashtable formulas = rawdataQuery.getReportFormulas();
		Object[] keys = formulas.values().toArray();
		JetUFormula formula = null;
		List tem = new ArrayList();
		for (int i = 0; i < keys.length; i++) {
			formula = (JetUFormula) keys[i];
			if (QueryTransform.isConstantFormula(formula) || QueryTransform.isPass1Formula(formula)) {
				tem.add(formula);
			}
		}
		return (JetUFormula[]) tem.toArray(new JetUFormula[0]);
	}
	
	/**
	 * Uses the same filter as getReportDefineJetUFormulas but returns a new JetRptFormula instance
	 * made from each kept formula.
	 */
	public static JetRptFormula[] getReportDefineJetRptFormulas(JRawDataQuery rawdataQuery) {
		Hashtable formulas = rawdataQuery.getReportFormulas();
		Object[] keys = formulas.values().toArray();
		JetUFormula formula = null;
		List tem = new ArrayList();
		for (int i = 0; i < keys.length; i++) {
			formula = (JetUFormula) keys[i];
			if (QueryTransform.isConstantFormula(formula) || QueryTransform.isPass1Formula(formula)) {
				tem.add(formula.createNewJetRptFmlInstance());
			}
		}
		return (JetRptFormula[]) tem.toArray(new JetRptFormula[0]);
	}

	/**
	 * A blank condition string gives null, so callers can treat a missing condition and an empty
	 * one alike.
	 */
	private static IExpression parseOptionalCondition(String qbeCondition, AttributeContainer ac, RptPsqlQuery query) throws DSException {
		if (StringTools.isEmptyStringWithTrim(qbeCondition)) {
			return null;
		}
		return parseCondition(qbeCondition, query, ac);
	}

	/**
	 * Parses the condition with names resolved through the psql query and attributes taken from
	 * aco; this is the form getRelationExpression uses for the others string.
	 */
	private static IExpression parseCondition(String qbeCondition, RptPsqlQuery query, AttributeContainer aco) throws DSException {
		RptPsqlNameFinder rptNameFinder = new RptPsqlNameFinder(query);
		DataEngineV8NameFinder nameFinder = new DataEngineV8NameFinder(rptNameFinder);
		IExpressionBuilder4WhereString eBuilder = new IExpressionBuilder4WhereString(aco);
		eBuilder.parser(nameFinder, qbeCondition);
		return eBuilder.getAllExpression();
	}

	/**
	 * Same parse as parseCondition, but names resolve through a resource container instead of an
	 * attribute container.
	 */
	public static IExpression getExpresion(String qbeCondition, RptPsqlQuery query, ResourceContainer resourceContainer) throws DSException {
		RptPsqlNameFinder rptNameFinder = new RptPsqlNameFinder(query);
		DataEngineV8NameFinder nameFinder = new DataEngineV8NameFinder(rptNameFinder);
		IExpressionBuilder4WhereString eBuilder = new IExpressionBuilder4WhereString(resourceContainer);
		eBuilder.parser(nameFinder, qbeCondition);
		return eBuilder.getAllExpression();
	}

	/**
	 * Builds the WHERE text. Predicates on one column are ORed, columns are ANDed, and the query's
	 * search condition groups are appended in parentheses. Example: column A with ">1" and "<5"
	 * plus column B with "=2" gives " ( ( A >1 ) OR ( A <5 ) ) AND ( B =2 )".
	 */
	private static String buildQBEConditionString(JetUQuery jetQuery, String queryResourceName, String PsqlName, JetUUniverse universe, ParameterValueList pvl) throws DSException {
		RptPsqlQuery query = jetQuery.getPsqlQuery();
		boolean ignorePredicateIfParamIsNull = query.isIgnorePredicateIfParamIsNull();
		String exp = null; // the complete select Condition arrayList expression String
		// parameters whose value is null or an empty string
		Vector areNullParameters = new Vector();
		ParamDesc[] pvs = pvl.getParameterDescriptions();
		for (int i = 0, n = pvs.length; i < n; i++) {
			DbValue v = pvs[i].getValue();
			// A parameter counts as null when its value is null or a zero-length character value;
			// names are upper-cased for matching.
			if (v.isNull() || (v instanceof DbChar && ((DbChar)v).get().length() == 0)) {
				areNullParameters.addElement(pvs[i].getName().toUpperCase());
			}
		}
		// Predicates are skipped only when the query asks for it and at least one parameter is
		// null.
		boolean well = ignorePredicateIfParamIsNull && areNullParameters.size() != 0;
		/*
		* Get the expression map
		*/
		UMapTable mapTable = query.getMapTable();
		List conditionList = new ArrayList();
		List conditionsVector = null;

		Enumeration enume = mapTable.elements();
		Object oo = null;
		while (enume.hasMoreElements()) {
			oo = enume.nextElement();
			if (oo instanceof JetUFldQueryField) {
				JetUFldQueryField obj = (JetUFldQueryField) oo;
				String columnName = obj.getFldName();
				conditionsVector = obj.getPsqlSelColumn().getConditionsVector();
				List temp = new ArrayList();
				String astring = null;
				int len = conditionsVector.size();
				for (int i3 = 0; i3 < len; i3++) {
					astring = (String) conditionsVector.get(i3);
					if (!StringTools.isEmptyStringWithTrim(astring)) {
						temp.add(astring);
					}
				}
				// Columns with only blank predicates add nothing to the list, so they do not
				// appear in the condition.
				if (!temp.isEmpty()) {
					String[] temp_ = (String[]) temp.toArray(SFT.ZERO_STRING_ARRAY);
					conditionList.add(new String[][] { { columnName }, temp_ });
				}
			}
		}
		StringBuffer qbeCondition = new StringBuffer();
		int len = conditionList.size();
		for (int i = 0; i < len; i++) {
			String[][] aString = (String[][]) conditionList.get(i);
			String columnName = aString[0][0];
			// Parentheses around a column are added only when it has more than one predicate.
			boolean moreThan = (aString[1].length) > 1;
			int columnStart = qbeCondition.length();
			if (moreThan) {
				qbeCondition.append(" ( ");
			}
			int predicatesStart = qbeCondition.length();
			int length = aString[1].length;
			for (int i2 = 0; i2 < length; i2++) {
				// When skipping applies, a predicate that uses a null parameter is left out and
				// the column's other predicates remain.
				if (!well || !QueryTransform.containNullValueParameter(aString[1][i2], areNullParameters)) {
					qbeCondition.append("( ");
					qbeCondition.append(columnName);
					qbeCondition.append(" ");
					qbeCondition.append(aString[1][i2]);
					qbeCondition.append(" ) OR ");
				}
			}
			if (qbeCondition.length() > predicatesStart) {
				// Drops the trailing " OR " (4 chars) left by the last appended predicate.
				qbeCondition = qbeCondition.delete(qbeCondition.length() - 4, qbeCondition.length());
				if (moreThan) {
					qbeCondition.append(" )");
				}
				qbeCondition.append(" AND ");
			} else {
				// every predicate of this column was skipped
				qbeCondition.setLength(columnStart);
			}
		}
		// Drops the trailing " AND " (5 chars) left after the last column; with no columns the
		// buffer is empty and nothing is removed.
		if (qbeCondition.length() > 5) {
			qbeCondition = qbeCondition.delete(qbeCondition.length() - 5, qbeCondition.length());
		}
		exp = qbeCondition.toString();
		ParseParametersForQuery paramParser = new ParseParametersForQuery(universe, queryResourceName, PsqlName);
		// Parameter references are expanded except formulas; a condition that holds a subquery is
		// rejected with an exception.
		exp = paramParser.getFullStringExceptFormula(exp);
		if (paramParser.isContainsSubQuery()) {
			throw new DSException(11409);
		}
		// The buffer is reused and now holds only the expanded column predicates.
		qbeCondition.setLength(0);
		qbeCondition.append(exp);
		// The search condition groups also receive the null parameter names, so they can be
		// reduced the same way before expansion.
		exp = query.getStringOfSearchConditionGroups(areNullParameters);
		exp = paramParser.getFullStringExceptFormula(exp);
		if (paramParser.isContainsSubQuery()) {
			throw new DSException(11409);
		}
		if (!StringTools.isEmptyStringWithTrim(exp)) {
			// The groups are ANDed after the column predicates, or stand alone when there are
			// none.
			if (qbeCondition.length() > 0) {
				qbeCondition.append(" AND (");
			} else {
				qbeCondition.append("(");
			}
			qbeCondition.append(exp);
			qbeCondition.append(" )");
		}
		return qbeCondition.toString();
	}

	/**
	 * Maps an operator text to a binary condition operator. Matching is exact, so text with
	 * spaces, such as " = ", or any other operator throws UnsupportedOperationException.
	 */
	public static IBinaryConditionOperator createOP(String op) throws ConditionException {
		if (!initialized) {
			ensureFactories();
		}
		if (op.equals("=")) {
			return operatorFactory.createBinaryConditionOp(556793872);
		} else if (op.equals(">")) {
			return operatorFactory.createBinaryConditionOp(556793920);
		} else if (op.equals("<")) {
			return operatorFactory.createBinaryConditionOp(556794112);
		} else if (op.equals(">=")) {
			return operatorFactory.createBinaryConditionOp(556793984);
		} else if (op.equals("<=")) {
			return operatorFactory.createBinaryConditionOp(556794368);
		} else if (op.equals("<>")) {
			return operatorFactory.createBinaryConditionOp(556793888);
		}

		throw new UnsupportedOperationException("unsupport join operator: " + op);
	}

	/**
	 * Returns the parameter names upper-cased in description order; pvl.size() is taken to equal
	 * the number of descriptions.
	 */
	public static Vector getParameterName4QueryEngine(ParameterValueList pvl) {
		Vector names = new Vector();
		for (int i = 0, n = pvl.size(); i < n; i++) {
			names.add(pvl.getParameterDescriptions()[i].getName().toUpperCase());
		}
		return names;
	}

	/**
	 * Sets each value under the upper-cased name; the first value the engine rejects stops the
	 * loop, and its exception is wrapped in a DSException.
	 */
	public static void setParameterToProductQueryEngine(UQueryEngine engine, ParameterValueList pvl) throws DSException {
		ParamDesc[] pvs = pvl.getParameterDescriptions();
		try {
			for (int i = 0, n = pvs.length; i < n; i++) {
				engine.setParameterValue(pvs[i].getName().toUpperCase(), pvl.getValue(pvs[i]));
			}
		} catch (InvalidParameterException e) {
			throw new DSException(2137, e);
		}

	}

	/**
	 * Returns the resource names of the queriable's fields in the order the field list gives them.
	 */
	public static Vector getFieldMappigNames(JetUQueriable queriable) throws DSException {
		List list = queriable.getFields();
		Vector names = new Vector();
		for (Iterator it = list.iterator(); it.hasNext();) {
			names.add(((JetUResourceEntity)it.next()).getResourceName());
		}
		return names;
	}

	/**
	 * Collects the operation connections whose schema holds one of the given tables.
	 */
	public static JetUWSOperationConnection[] getCorrOperationConnection(List tableList, JetUWebServiceConnection jetUWebServiceConnection) throws DSException {
		JetUWSOperationConnection[] everyConns = jetUWebServiceConnection.getWSOperationConnections();
		JTransformRelationSchema[] schemas = new JTransformRelationSchema[everyConns.length];
		String tempTableName = null;
		List result = new ArrayList();
		JRelationModel jTem = null;
		try {
			for (int i = 0; i < tableList.size(); i++) {
				tempTableName = ((PsqlTable) tableList.get(i)).getName();
				for (int j = 0; j < everyConns.length; j++) {
					// The schema is fetched again for every table; schemas only holds the latest
					// fetch and is not read after the loop.
					schemas[j] = everyConns[j].getTransformRelationSchema().getTransformRelationSchema();
					jTem = schemas[j].getRelationModel(tempTableName);
					if (jTem != null) {
						if (!result.contains(everyConns[j])) {
							result.add(everyConns[j]);
						}
						break;
					}
				}
			}
		} catch (JRException e) {
			// A failure to read a connection's schema ends the search and is rethrown as a
			// DSException.
			throw new DSException(11410, e);
		}
		return (JetUWSOperationConnection[]) result.toArray(new JetUWSOperationConnection[result.size()]);
	}

}
