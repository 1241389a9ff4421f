/*
 * Models a report query over a universe catalog. It keeps the tables, select columns, joins,
 * unions and several kinds of where text inherited from PsqlQuery, binds them to the catalog's
 * tables, fields and formulas, and turns them into SQL. prepareWhereClauseString parses each
 * active where text into a CritNode, or into parameter and column tables when no node can be
 * built, and fills the shared tables paramValues, paramObjects, formulaWheres and mappingFormulas.
 * getWhereClauseString then pushes parameter values (prepareJoinConditions) and formula SQL
 * (resolveFormulaWhere) into the parsed nodes and joins their server parts into serverCondition,
 * while local parts go to formulaSelection; union queries are looked up by name and prepared with
 * the same values. Other paths rebuild the query from a parsed SELECT tree, merge other queries
 * in, copy it, and format formulas and parameter values as SQL literals, with whereChanged,
 * whereResolved and makeAndLine deciding when cached text is reused.
 */
package jet.universe.psql;
import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;
import com.mirevo.jdbc.model.ParameterDesc;
import com.mirevo.jdbc.obj.ObjectConnection;
import jet.JResource;
import jet.connect.DbChar;
import jet.connect.DbDateTime;
import jet.connect.DbTableLink;
import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IBinary;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IMulti;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.ISingle;
import jet.dataengine.api.expression.IUnCheckedExpression;
import jet.dataengine.api.expression.variable.IUnCheckedVariableExpression;
import jet.dataengine8.core.queryengine.querybuilder.info.NamingTools;
import jet.dataengine8.core.queryengine.transform.QueryTransform;
import jet.formula.DataTypeDef;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.formula.SqlwNode;
import jet.formula.fArray;
import jet.log.JRLogger;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUJdbcSupportInfo;
import jet.universe.JetUParameter;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUQueryField;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSupportInfo;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;
import jet.universe.JetUXMLConnection;
import jet.universe.UMapTable;
import jet.universe.UniverseUtil;
import jet.universe.businesslogic.filter.UFilterExpression;
import jet.universe.businesslogic.filter.convert.Jet2IExpression;
import jet.universe.exception.CannotFindEntity;
import jet.util.CharBinaryFormat;
import jet.util.HashVector;
import jet.util.SQLTraveler;
import jet.util.StringTools;
import toolkit.db.ConnectionToolkit;
import toolkit.db.DbTools;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.PsqlUnion;
import toolkit.db.QueryIntf;
import toolkit.db.ReloadQueryException;
import toolkit.db.api.SQLMapInfo;
import toolkit.db.query.parser.ASTAllColumnsOfOneTable;
import toolkit.db.query.parser.ASTAsterisk;
import toolkit.db.query.parser.ASTBooleanFactor;
import toolkit.db.query.parser.ASTBooleanTerm;
import toolkit.db.query.parser.ASTColumnReference;
import toolkit.db.query.parser.ASTColumnReferenceAbstract;
import toolkit.db.query.parser.ASTCrossJoinClause;
import toolkit.db.query.parser.ASTDerivedColumn;
import toolkit.db.query.parser.ASTExplicitBoolean;
import toolkit.db.query.parser.ASTFromClause;
import toolkit.db.query.parser.ASTGroupByClause;
import toolkit.db.query.parser.ASTHavingClause;
import toolkit.db.query.parser.ASTJRColumnReference;
import toolkit.db.query.parser.ASTJoinPredicate;
import toolkit.db.query.parser.ASTLocalColumnReference;
import toolkit.db.query.parser.ASTLocalTableReference;
import toolkit.db.query.parser.ASTNamedColumnsJoin;
import toolkit.db.query.parser.ASTOrderByClause;
import toolkit.db.query.parser.ASTPredicate;
import toolkit.db.query.parser.ASTQualifiedJoinClause;
import toolkit.db.query.parser.ASTQueryStatement;
import toolkit.db.query.parser.ASTSearchCondition;
import toolkit.db.query.parser.ASTSelectList;
import toolkit.db.query.parser.ASTSelectListContainer;
import toolkit.db.query.parser.ASTSetQuantifier;
import toolkit.db.query.parser.ASTTableReference;
import toolkit.db.query.parser.ASTWhereClause;
import toolkit.db.query.parser.Node;
import toolkit.db.query.parser.ParseException;
import toolkit.db.query.parser.QueryParser;
import toolkit.db.query.parser.Token;
import toolkit.db.sql.ColumnReference;
import toolkit.db.sql.CritNode;
import toolkit.db.sql.MappingName;
import toolkit.db.sql.SQLSearchConditionParser;
import toolkit.db.sql.SqlTools;
import toolkit.db.sql.ValueExpressionPrimary;

/**
 * Report query that resolves its where clauses against a universe, including
 * the queries it is joined with by UNION.
 */
public class RptPsqlQuery extends PsqlQuery implements QueryIntf {
	/**
	 * logger
	 */
	private static JRLogger LOG = JRLogger.getLogger(RptPsqlQuery.class.getName());

	private static final String ALL_VALUE = "ALLVALUE";

	/**
	 * Index of the CritNode in the three-element Vector that parseWhereClause returns; that
	 * element is null when the clause could not be parsed into a node.
	 */
	private final int NODE = 0;

	/**
	 * Index of the parameter Hashtable in parseWhereClause's result. It is filled only when the
	 * NODE slot is null and FileQuery.parseStatement succeeds, and is null otherwise.
	 */
	private final int PO_PAIRS = 1;

	/**
	 * Index of the column Vector in parseWhereClause's result, under the same rule as PO_PAIRS:
	 * the two slots are either both filled or both null.
	 */
	private final int V_POS = 2;

	/**
	 * True once tables, columns, joins and formula columns are bound to the catalog. The
	 * no-argument constructor sets it, getFromJetObject clears it, and resolveAll and each of its
	 * steps set it from whether resolve errors were collected; merge, getCopy and replaceFldName
	 * call resolveAll first when it is false.
	 */
	private transient boolean resolved = false;

	/**
	 * Catalog the query resolves against; getDatabase picks the data source database from it, and
	 * union queries and referenced queries are looked up in it by name.
	 */
	private transient JetUUniverse universe = null;

	/**
	 * Cached connection. getUConnection returns it as is once set, so the many methods that assign
	 * uConnection = getUConnection() keep whatever was found first; setUniverse, merge,
	 * addUFieldEntity and resolveAll can replace it, and getSupportInfo reads it when no user
	 * support info is set.
	 */
	private transient JetUConnection uConnection = null;

	/**
	 * Name of the connection the query runs on.
	 */
	private transient String connectionName = null;

	/**
	 * SQL of the formula selection, built with the where clause.
	 */
	private transient String formulaSelection = "";

	/**
	 * The where clause built for the server side, kept until a setter changes
	 * a where part.
	 */
	private transient String serverCondition = "";

	/**
	 * Set by the where setters, setModified, setUserSupportInfo, merge and the add methods. While
	 * it is set, getServerSideCondition and getFormulaSelectionString rebuild the condition on
	 * every call and getWhereClauseString skips its cached serverCondition.
	 */
	private transient boolean whereChanged = false;

	/**
	 * True after getWhereClauseString has built serverCondition; together with whereChanged false
	 * it lets that method return the cached text. The where setters, setReparse,
	 * setUserSupportInfo and buildCompColumnSql clear it.
	 */
	private transient boolean whereResolved = false;

	/**
	 * True after prepareWhereClauseString has parsed the where clauses. While it is true,
	 * getWhereClauseString does not prepare again, and prepareWhereClauseString returns early
	 * unless null-valued predicates are ignored and the set of empty parameters changed;
	 * getWhereClauseString clears it at the end of each build.
	 */
	private transient boolean makeAndLine = false;

	/**
	 * Set once the where clause has been prepared.
	 */
	private transient boolean prepared = false;

	/**
	 * Result of the last collectEmptyParameters call that received parameter values: true when the
	 * set of parameters with empty values differs from the previous set. It forces a new prepare
	 * and enables dropping predicates on those parameters.
	 */
	private transient boolean elementAdded = false;

	/**
	 * Queries merged into this one.
	 */
	private transient Vector mergedQueries = new Vector(2);

	/**
	 * Parameter value pairs: parameter to value.
	 */
	private transient Hashtable paramValues = new Hashtable(5);

	/**
	 * Parameter object pairs: mapping names to the parameter.
	 */
	private transient Hashtable paramObjects = new Hashtable(5);

	/**
	 * Formula value pairs: formula to its SQL.
	 */
	private transient Hashtable formulaWheres = new Hashtable(5);

	/**
	 * Mapping name formula pairs.
	 */
	private transient Hashtable mappingFormulas = new Hashtable(5);

	/**
	 * Formula table handed to FileQuery.parseStatement each time a where text is parsed without a
	 * node; nothing here clears it, so entries from earlier parses stay.
	 */
	private transient Hashtable formulas = new Hashtable(5);

	/**
	 * Parameters parsed from the sAndExpression field.
	 */
	private transient Hashtable formulasByName = null;

	/**
	 * Parameters parsed from the conditions of the selected columns.
	 */
	private transient Hashtable formulaEntities = null;

	/**
	 * Parameters parsed from the search condition groups.
	 */
	private transient Hashtable expressionParams = null;

	/**
	 * Parameters present in the sExtWhere field, the extended where.
	 */
	private transient Hashtable extWhereParams = null;

	/**
	 * Parameters present in the sReplWhere field, the replaced where.
	 */
	private transient Hashtable replWhereParams = null;

	/**
	 * Parameters parsed from the user defined statement or the alternative
	 * where clause.
	 */
	private transient Hashtable parsedParams = null;

	private transient Hashtable unionAll = null;

	/**
	 * Columns found in sAndExpression when it could not be parsed into a CritNode; used with
	 * formulasByName to resolve that text. The five Vectors below hold the same for their own
	 * clauses and are filled under the same rule.
	 */
	private transient Vector andExpressionColumns = null;

	private transient Vector stringColumns = null;

	private transient Vector expressionColumns = null;

	private transient Vector extWhereColumns = null;

	private transient Vector replWhereColumns = null;

	private transient Vector parsedColumns = null;

	/**
	 * Upper case resource names of the parameters whose value was null or an empty string in the
	 * last collectEmptyParameters call, or null when there were none; predicates that refer to
	 * them are dropped when bIgnorePredicateIfParamIsNull is set.
	 */
	private transient Vector previousNames = null;

	/**
	 * Parsed model of the sAndExpression field.
	 */
	private transient CritNode andExpressionNode = null;

	/**
	 * Parsed model of the conditions string built from the selected columns.
	 */
	private transient CritNode stringNode = null;

	/**
	 * Parsed model of the search condition groups.
	 */
	private transient CritNode expressionNode = null;

	/**
	 * Parsed model of the Extended Where.
	 */
	private transient CritNode extWhereNode = null;

	/**
	 * Parsed model of the Replacement Where.
	 */
	private transient CritNode replWhereNode = null;

	/**
	 * Parsed model of the alternative where clause.
	 */
	private transient CritNode altWhereNode = null;

	private transient CritNode dateStringNode = null;

	/**
	 * String generated from the search condition groups.
	 */
	private transient String expressionString = null;

	/**
	 * String generated from the conditions of the selected columns.
	 */
	private transient String stringExpression = null;

	/**
	 * Errors in search conditions syntax collected while parsing the where
	 * clauses.
	 */
	private transient String parseErrors = null;

	/**
	 * A Vector of search condition groups.
	 */
	private transient Vector searchGroups = null;

	/**
	 * The JetRptPsqlQuery this query was loaded from. createJetObject returns it unchanged when
	 * the query does not resolve, so a query whose tables are missing from the catalog is written
	 * back as it was read; getCopy shares it with the copy.
	 */
	private transient JetRptPsqlQuery loadedJetQuery = null;

	/**
	 * Identifier quoting settings passed to DbTools.quotedWhenNeed and the qualified-name
	 * builders. They start from the DbTools defaults and are refreshed from getSupportInfo
	 * whenever a connection is known, so the most recent refresh decides the quoting of everything
	 * written afterwards.
	 */
	private String strExtraNameChar = DbTools.sExtraNameChar;

	private String strQuoteChar = DbTools.sQuoteChar;

	private String strExtraKeywords = DbTools.strExtraKeywords;

	/**
	 * The simple where of each table of the query.
	 */
	private transient Hashtable simpleTableWheres = new Hashtable();

	private transient Hashtable defaultValues = new Hashtable();

	/**
	 * Whether simpleTableWheres holds the result of collectSimpleTableWhere. getWhereClauseString
	 * clears it before it prepares; a prepare run inside that build collects the conditions again
	 * and sets it, and getSimpleTableWhere recomputes when it is still false.
	 */
	private boolean bGotSTW = false;

	/**
	 * datasource that this query belongs to.
	 */
	String dataSourceName = "";

	private transient String pathName = "";

	/**
	 * When set, getSupportInfo returns it instead of the connection's own support info, which
	 * changes quoting, date literals and the concatenation operator of every SQL text built
	 * afterwards.
	 */
	protected JetUJdbcSupportInfo userSupportInfo = null;

	/**
	 * User name given to formula evaluation as the system USERNAME value and passed to
	 * FileQuery.parseStatement when where texts are parsed.
	 */
	private String rptUserName;

	/**
	 * Join part of getRawWhereClauseString's last result, trimmed; null until that method has run,
	 * which getInnerJoinCnd uses to compute it lazily.
	 */
	private String joinCnd;

	/**
	 * Where part of getRawWhereClauseString's last result, with query references replaced by
	 * subqueries when postProcess was set; null until computed.
	 */
	private String whereCnd;

	/**
	 * SQL text of the last non-constant formula checked by getLocalId; null when that formula
	 * could not be expressed in SQL.
	 */
	private String strFormula;

	// state of rebuilding the query from a parsed statement

	private transient Vector tables = null;

	/**
	 * Select columns gathered by the last reload, in the order columnsByName enumerates its keys;
	 * clearForRebuild copies them into vSelCols.
	 */
	private transient Vector selectColumns = null;

	/**
	 * Joins gathered by a reload, from JOIN ... ON clauses and from column-equals-column
	 * predicates taken out of the WHERE clause; clearForRebuild copies them into vPsqlJoin.
	 */
	private transient Vector elements = null;

	/**
	 * Search condition groups, each a Vector of String[4] lines {logic, left, operator, right}.
	 * getFromJetObject fills it from old stored group objects and buildAndOrGroups from a reloaded
	 * WHERE clause; getSearchConditionGroupsAsQuaternion returns it.
	 */
	private transient Vector groups = null;

	/**
	 * DISTINCT seen in the reloaded statement; clearForRebuild copies it into bDistinct and the
	 * reload resets it to false afterwards.
	 */
	private transient boolean distinct = false;

	/**
	 * Upper case mapping name of each reloaded table to its qualified name as written in the
	 * statement; createSelColumn uses it to write the expression of a duplicated column.
	 */
	private transient Hashtable tableNames = null;

	/**
	 * Reloaded select columns keyed by upper case mapping name; createSelColumn and
	 * addExpressionColumn check it so each new column gets a name not yet taken.
	 */
	private transient HashVector columnsByName = null;

	/**
	 * Per upper case column name, how many numbered duplicates createSelColumn has made so far,
	 * which gives the next suffix.
	 */
	private transient Hashtable duplicateCounts = null;

	private static final String FIELD_TEXT = "Field";

	/**
	 * Next number for a generated FieldN name; it only grows during one reload and is reset to 0
	 * afterwards.
	 */
	private transient int fieldCounter = 0;

	/**
	 * Connection whose catalog createTable searches; set at the start of each processFromClause
	 * and cleared when a reload finishes.
	 */
	private transient JetUConnection reloadConnection = null;

	/**
	 * Mode given to WhereClauseParser by checkConditions and by the class initializer.
	 */
	private static final int FIND_MODE = 0;

	private static final int FORMAT_MODE = 1;

	private static final int FORMULA_INFO_MODE = 2;

	private static final int format = 1;


	/**
	 * Nothing is loaded yet, so the empty query counts as resolved and resolveAll returns at once
	 * unless checkId is set.
	 */
	public RptPsqlQuery() {
		resolved = true;
	}

	public RptPsqlQuery(JetUUniverse universe) {
		this();
		this.universe = universe;
	}

	public RptPsqlQuery(String mappingName) {
		this();
		this.mappingName = mappingName;
	}

	/**
	 * Loading through getFromJetObject marks the query unresolved; resolveAll must run with a
	 * universe before its tables and columns are bound to the catalog.
	 */
	public RptPsqlQuery(JetRptPsqlQuery createStmt) {
		getFromJetObject(createStmt);
	}

	public JetUUniverse getUniverse() {
		return universe;
	}

	/**
	 * Sets the universe and takes the connection from its database.
	 * 
	 * @param universe
	 *            JetUUniverse
	 */
	public void setUniverse(JetUUniverse universe) {
		this.universe = universe;
		// The connection comes from the universe's default database, while the two-argument form
		// asks getDatabase, which picks the database named by dataSourceName.
		uConnection = universe == null ? null : universe.getDatabase().getConnection();
	}

	public void setUniverse(JetUUniverse universe, String dataSourceName) {
		this.universe = universe;
		this.dataSourceName = dataSourceName;
		if (universe != null) {
			uConnection = getDatabase().getConnection();
		} else {
			uConnection = null;
		}
	}

	public void setUConnection(JetUConnection uConnection) {
		this.uConnection = uConnection;
	}

	public boolean isResolved() {
		return resolved;
	}

	public void setResolved(boolean isResolved) {
		resolved = isResolved;
	}

	public void setRptUserName(String rptUserName) {
		this.rptUserName = rptUserName;
	}

	public String getRptUserName() {
		return rptUserName;
	}

	/**
	 * Builds the conditions of the selected columns: the conditions at the same
	 * index are joined with AND, the resulting groups with OR.
	 */
	private String buildConditionsString(Vector searchGroups, boolean bFormat) {
		// Each select column holds a vector of condition strings. Conditions at the same index
		// across columns form one group joined with AND, and groups are joined with OR. For
		// example column T.A with conditions ["> 1", "= 5"] and T.B with ["< 3"] give (T.A > 1)
		// AND (T.B < 3) OR (T.A = 5). Each condition is prefixed by its column, qualified by its
		// table when a connection is known, and blank conditions are skipped.
		PsqlTable psqlTable;
		// get DBMS SQL pattern
		uConnection = getUConnection();
		// Quoting settings are refreshed first because the table and column names written below
		// are quoted with them.
		if (uConnection != null) {
			strExtraNameChar = getSupportInfo().getExtraNameChar();
			strQuoteChar = getSupportInfo().getQuoteChar();
			strExtraKeywords = getSupportInfo().getExtraKeywords();
		}

		String s = "";
		StringBuffer result = new StringBuffer(s);
		StringBuffer groupText = new StringBuffer(s);
		boolean firstConditionInGroup = false;
		boolean firstGroup = true;
		// skip predicates whose parameters have null values
		boolean useTrim = makeAndLine && bIgnorePredicateIfParamIsNull && elementAdded && searchGroups != null
				&& searchGroups.size() != 0;

		// With no select column there is nothing to build and the empty string is returned;
		// searchGroups only takes part in deciding whether predicates may be dropped.
		int iTotalSize = vSelCols.size();

		if (iTotalSize <= 0) {
			return s;
		}
		// Only condition indexes 0 to 29 are read (0x1e groups), so conditions beyond a column's
		// thirtieth are not part of the result. An index where every column's condition is blank
		// or missing adds no group and no OR.
		for (int j1 = 0; j1 < 0x1e; j1++) {
			groupText.setLength(0);
			firstConditionInGroup = true;
			for (int i1 = 0; i1 < iTotalSize; i1++) {
				PsqlSelColumn psqlselcolumn = (PsqlSelColumn) vSelCols.elementAt(i1);
				Vector searchConditions = psqlselcolumn.getConditionsVector();
				if (searchConditions == null || searchConditions.size() <= j1) {
					continue;
				}
				String sCondition = (String) searchConditions.elementAt(j1);
				if (!StringTools.nullOrAllSpaces(sCondition)) {
					// When null-valued predicates are ignored and the empty-parameter set has just
					// changed, a condition that refers to one of the previousNames parameters is
					// left out of its group.
					if (useTrim && hasNullValueParamInThisPredicate(new String[] { sCondition }, searchGroups)) {
						continue;
					}
					if (firstConditionInGroup) {
						firstConditionInGroup = false;
					} else {
						if (bFormat) {
							groupText.append("\n");
						}
						groupText.append(" AND ");
					}
					groupText.append("(");

					psqlTable = psqlselcolumn.getPsqlTable();
					// The table prefix follows the connection's qualified-name pattern and
					// sqlMapInfo; without a connection the column name is written unqualified.
					if (psqlTable != null && uConnection != null) {
						groupText.append(psqlTable.getQaulifiedNameCorr(uConnection.getQualifiedNamePattern(),
								strExtraNameChar, strQuoteChar, strExtraKeywords, sqlMapInfo));
						groupText.append(".");
					}

					// A formula column is written as an @ reference so it can later be replaced by
					// the formula's SQL; a computed column writes its expression with mapping
					// names resolved; any other column writes its mapped name.
					if (psqlselcolumn instanceof RptPsqlFormulaColumn) {
						groupText.append("@");
						groupText.append(
								DbTools.quotedWhenNeed(psqlselcolumn.getName(), strExtraNameChar, strQuoteChar,
										strExtraKeywords) + " ");
					}
					else if (psqlselcolumn.getExpressionOfCompCol() == null) {
						groupText.append(
								DbTools.quotedWhenNeed(psqlselcolumn.getName(sqlMapInfo), strExtraNameChar,
										strQuoteChar, strExtraKeywords) + " ");
					} else {
						String resolvedExpr = psqlselcolumn.getExpressionOfCompCol();
						groupText.append(this.resolveMappingNames(resolvedExpr, null) + " ");
					}

					groupText.append(sCondition);
					groupText.append(")");
				}
			}
			if (groupText.length() == 0) {
				continue;
			}
			// The first non-empty group starts the text; each later one is preceded by OR, on a
			// new line when formatting.
			if (firstGroup) {
				firstGroup = false;
			} else {
				if (bFormat) {
					result.append("\n");
				}
				result.append(" OR ");
			}
			result.append(groupText.toString());
		}
		return result.toString();
	}

	/**
	 * Prepares the where clause without parameter values to convert.
	 */
	public void prepareWhereClauseString(boolean getFieldObjects) {
		// Same as the two-argument form without parameter values, so collectEmptyParameters
		// returns at once and the empty-parameter set stays as it was.
		prepareWhereClauseString(null, getFieldObjects);
	}

	/**
	 * Parses the where clauses of the query. For each clause a CritNode is
	 * generated; if the clause cannot be parsed that way, a Hashtable of
	 * parameters and a Vector of columns are generated instead.
	 * 
	 * @param all
	 *            Hashtable of parameter values keyed by the upper case
	 *            resource name of the parameter, or null.
	 * @param getFieldObjects
	 *            boolean passed on to the where clause parsing.
	 */
	public void prepareWhereClauseString(Hashtable all, boolean getFieldObjects) {
		// Recording empty parameters first lets elementAdded tell whether the set of null-valued
		// parameters changed, which decides below whether the earlier parse can be kept.
		collectEmptyParameters(all);
		// A prepared query is parsed again only when null-valued predicates are ignored and the
		// empty set changed; otherwise the nodes, tables and parameter values from the earlier
		// prepare stay in use.
		if (makeAndLine) {
			if (!bIgnorePredicateIfParamIsNull || !elementAdded) {
				return;
			}
		}
		// The four shared tables are emptied before parsing so this prepare records only the
		// parameters and formulas of the current clauses.
		formulaWheres.clear();
		mappingFormulas.clear();
		paramValues.clear();
		paramObjects.clear();

		parseErrors = null;
		// The where sources are used in priority order: a user defined statement, then the
		// alternative where clause, then the replaced where, and only without all of these the and
		// expression, search condition groups, column conditions and extended where together.
		if (!StringTools.nullOrAllSpaces(userDefinedQueryStmt)) {
			Hashtable params = new Hashtable(5);
			Vector columns = new Vector(5);

			if (FileQuery.parseStatement(userDefinedQueryStmt, paramValues, params, formulas, columns, universe,
					dataSourceName, uConnection, getSupportInfo(), sqlMapInfo)) {
				parsedParams = params;
				parsedColumns = columns;
			}
		} else if (altWhereClause != null) {
			if (!StringTools.allSpaces(altWhereClause)) {
				Vector whereClauses = parseWhereClause(altWhereClause, getFieldObjects);
				altWhereNode = (CritNode) whereClauses.elementAt(NODE);
				if (altWhereNode == null) {
					parsedParams = (Hashtable) whereClauses.elementAt(PO_PAIRS);
					parsedColumns = (Vector) whereClauses.elementAt(V_POS);
				}
			}
		} else if (sReplWhere != null) {
			if (!StringTools.allSpaces(sReplWhere)) {
				Vector whereClauses = parseWhereClause(sReplWhere, getFieldObjects);
				replWhereNode = (CritNode) whereClauses.elementAt(NODE);
				if (replWhereNode == null) {
					replWhereParams = (Hashtable) whereClauses.elementAt(PO_PAIRS);
					replWhereColumns = (Vector) whereClauses.elementAt(V_POS);
				}
			}
		} else {
			if (!StringTools.nullOrAllSpaces(sAndExpression)) {
				Vector clauses = parseWhereClause(sAndExpression, getFieldObjects);
				andExpressionNode = (CritNode) clauses.elementAt(NODE);
				if (andExpressionNode == null) {
					formulasByName = (Hashtable) clauses.elementAt(PO_PAIRS);
					andExpressionColumns = (Vector) clauses.elementAt(V_POS);
				}
			}
			// The group text drops lines on previousNames parameters only when the query ignores
			// predicates whose parameters are null.
			expressionString = getStringOfSearchConditionGroups(previousNames);
			if (!StringTools.nullOrAllSpaces(expressionString)) {
				Vector searchConditionClause = parseWhereClause(expressionString, getFieldObjects);
				expressionNode = (CritNode) searchConditionClause.elementAt(NODE);
				if (expressionNode == null) {
					expressionParams = (Hashtable) searchConditionClause.elementAt(PO_PAIRS);
					expressionColumns = (Vector) searchConditionClause.elementAt(V_POS);
				}
			}
			// getFieldObjects doubles as the format flag here, so preparing with it set puts line
			// breaks into the column-condition text.
			stringExpression = buildConditionsString(searchGroups, getFieldObjects);
			if (!StringTools.nullOrAllSpaces(stringExpression)) {
				Vector stringClauses = parseWhereClause(stringExpression, getFieldObjects);
				stringNode = (CritNode) stringClauses.elementAt(NODE);
				if (stringNode == null) {
					formulaEntities = (Hashtable) stringClauses.elementAt(PO_PAIRS);
					stringColumns = (Vector) stringClauses.elementAt(V_POS);
				}
			}
			if (!StringTools.nullOrAllSpaces(sExtWhere)) {
				Vector clauses = parseWhereClause(sExtWhere, getFieldObjects);
				extWhereNode = (CritNode) clauses.elementAt(NODE);
				if (extWhereNode == null) {
					extWhereParams = (Hashtable) clauses.elementAt(PO_PAIRS);
					extWhereColumns = (Vector) clauses.elementAt(V_POS);
				}
			}
		}

		// Simple table conditions are collected from the nodes just parsed; for the object
		// protocol loadConnectionParams then replaces simpleTableWheres with each table's
		// parameters.
		collectClauseColumns();
		if (isMirevoObjProtocal())
			loadConnectionParams();
		// Marked prepared before the unions are handled, so getWhereClauseString, which prepares
		// only while this flag is false, does not parse the clauses again.
		makeAndLine = true;
		if (hasUnion()) {
			int size = vUnion.size();
			if (size > 0) {
				// Each union query found by name in this data source is prepared with the same
				// values, and its parameter values and parameter objects are copied into this
				// query's tables, replacing entries with the same key.
				for (int i = 0; i < size; i++) {
					RptPsqlQuery parameters;
					PsqlUnion union = (PsqlUnion) vUnion.elementAt(i);

					JetUQuery query = universe.GetQueryByResourceName(dataSourceName, union
							.getUnionQuery());
					if (query != null) {
						RptPsqlQuery jetuquery = query.getPsqlQuery();
						jetuquery.prepareWhereClauseString(all, false);
						parameters = jetuquery;
						Hashtable hv1 = parameters.getParameterValuePairs();
						Enumeration enu1 = hv1.keys();
						while (enu1.hasMoreElements()) {
							Object parmText = enu1.nextElement();
							paramValues.put(parmText, hv1.get(parmText));
						}
						Hashtable hv = parameters.getParameterObjectPairs();
						Enumeration enu = hv.keys();
						while (enu.hasMoreElements()) {
							Object mappingParms = enu.nextElement();
							paramObjects.put((MappingName[]) mappingParms,
									(JetUParameter) hv.get(mappingParms));
						}
					}
				}
			}
		}

		prepared = true;
		// take over the given values for parameters that have no ParamDesc yet
		if (all != null) {
			// Values given by the caller replace those of parameters whose entry is not yet a
			// ParamDesc, matched by upper case resource name; keys that are not JetUParameter and
			// parameters missing from all stay untouched.
			Enumeration parmText = paramValues.keys();
			while (parmText.hasMoreElements()) {
				Object key = parmText.nextElement();
				if (key instanceof JetUParameter) {
					Object item = paramValues.get(key);
					Object otherItem = all.get(((JetUParameter) key).getResourceNameInUpperCase());
					if (!(item instanceof ParamDesc)) {
						if (otherItem != null)
							paramValues.put(key, otherItem);
					}
				}
			}
		}
	}

	public boolean getRepreparedStatus() {
		return prepared;
	}

	/**
	 * Parses a where clause. The result holds the CritNode at NODE; if no node
	 * could be built, the parameters at PO_PAIRS and the columns at V_POS.
	 */
	private Vector parseWhereClause(String clause, boolean getFieldObjects) {
		// Each call adds the parser's errors to parseErrors, separated by newlines, so one prepare
		// can report errors from several clauses. When no node is built the text goes to
		// FileQuery.parseStatement with paramValues itself as the value table.
		Vector result = new Vector(3);
		Hashtable columnToParams = paramValues;
		if (makeAndLine) {
			if (bIgnorePredicateIfParamIsNull && elementAdded) {
			}
		}
		int withRowIdSource = universe.getSingleThread() ? 0 : 10000;
		WhereClauseParser parser = new WhereClauseParser(withRowIdSource);
		CritNode node = parser.parse(this, clause);
		String errors = parser.getErrors();
		if (errors != null) {
			parseErrors = (parseErrors == null) ? errors : parseErrors + "\n" + errors;
		}
		// A parsed node fills the NODE slot and leaves the other two null; callers test NODE first
		// and read PO_PAIRS and V_POS only when it is null.
		if (node != null) {
			result.addElement(node);
			result.addElement(null);
			result.addElement(null);
		} else {
			result.addElement(null);
			Hashtable params = new Hashtable(5);
			Vector columns = new Vector(5);
			// When the fallback parse fails too, both slots stay null and getWhereClauseString
			// resolves the raw text with resolveStatement instead.
			if (FileQuery.parseStatement(clause, columnToParams, params, formulas, columns, universe,
					dataSourceName, uConnection, getSupportInfo(), sqlMapInfo, rptUserName)) {
				result.addElement(params);
				result.addElement(columns);
			} else {
				result.addElement(null);
				result.addElement(null);
			}
		}
		return result;
	}


    /**
     * Returns the server side where condition and, as a side effect, sets formulaSelection to the
     * parts that must be evaluated locally. Joins come first, then each active clause in
     * parentheses, joined with AND; for example a join (A.ID = B.ID) and an and expression x > 1
     * give (A.ID = B.ID) AND (x > 1). The formula argument is used only to build the SQL of
     * formulas referred to in the conditions.
     */
    public String getWhereClauseString(boolean newLine, JavaFormula formula)
    {
        uConnection = getUConnection();
        if(uConnection != null)
        {
            strExtraNameChar = getSupportInfo().getExtraNameChar();
            strQuoteChar = getSupportInfo().getQuoteChar();
            strExtraKeywords = getSupportInfo().getExtraKeywords();
        }
        // The cached text is reused only while nothing has changed and a build has completed; the
        // quoting refresh above runs either way.
        if(!whereChanged && whereResolved)
            return serverCondition;
        bGotSTW = false;
        // The where clauses (unless a prepare has done so), joins and formula conditions must be
        // prepared before the join string and the per-clause nodes are read below.
        if (!makeAndLine)
            prepareWhereClauseString(false);
        // Parameter values and then formula SQL are stored into the parsed MappingName nodes here,
        // so the condition strings read below are built after both.
        prepareJoinConditions();
        resolveFormulaWhere(formula);
        Object obj = null;
        Object otherObj = null;
        StringBuffer buffer = new StringBuffer();
        boolean hasCondition = false;
        boolean objProtocol = isMirevoObjProtocal();
        // Under the object protocol the join text is written with && separators and ends up in
        // formulaSelection rather than in the SQL.
        String joinString = getJoinString(newLine, uConnection != null ? uConnection.getQualifiedNamePattern() : 0, strExtraNameChar, strQuoteChar, strExtraKeywords, objProtocol, sqlMapInfo);
        String condition = null;
        formulaSelection = "";
        serverCondition = "";
        // The alternative where clause replaces everything else, the joins included.
        if(altWhereClause != null)
        {
            if(altWhereNode == null)
            {
                // Unparsed text goes whole to formulaSelection under the object protocol;
                // otherwise it is resolved with the parameter tables from the parse when they
                // exist, or by plain @ reference replacement.
                if(objProtocol)
                    formulaSelection = altWhereClause;
                else
                if(paramValues != null && parsedParams != null && parsedColumns != null)
                    condition = FileQuery.getResolvedStatement(altWhereClause, paramValues, parsedParams, formulaWheres, parsedColumns, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
                else
                    condition = resolveStatement(altWhereClause);
            } else
            {
                // A parsed node splits into a server part, written to SQL, and a local part, kept
                // as a formula string.
                CritNode serverNode = altWhereNode.getServerNode();
                CritNode localNode = altWhereNode.getLocalNode();
                formulaSelection = localNode.getFormulaString();
                condition = serverNode.getConditionString();
            }
            if(!StringTools.nullOrAllSpaces(condition))
                buffer.append(condition);
        } else
        {
            if(!StringTools.nullOrAllSpaces(joinString))
                if(objProtocol)
                {
                    formulaSelection = joinString;
                } else
                {
                    hasCondition = true;
                    buffer.append(joinString);
                }
            // Without a replaced where the and expression, the search condition groups, the column
            // conditions and the extended where are each added in parentheses; with one, only the
            // joins and the replaced where are used.
            if(sReplWhere == null)
            {
                if(!StringTools.nullOrAllSpaces(sAndExpression))
                {
                    String resolvedStatement;
                    if(andExpressionNode == null)
                    {
                        if(paramValues != null && formulasByName != null && andExpressionColumns != null)
                            resolvedStatement = FileQuery.getResolvedStatement(sAndExpression, paramValues, formulasByName, formulaWheres, andExpressionColumns, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
                        else
                            resolvedStatement = resolveStatement(sAndExpression);
                    } else
                    {
                        CritNode serverNode = andExpressionNode.getServerNode();
                        CritNode localNode = andExpressionNode.getLocalNode();
                        String formulaString = localNode.getFormulaString();
                        // Local parts accumulate in formulaSelection, each in parentheses and
                        // joined by &&; local parts f1 then f2 give (f1) && (f2).
                        if(!StringTools.allSpaces(formulaString))
                            if(!StringTools.allSpaces(formulaSelection))
                            {
                                if(newLine)
                                    formulaSelection += "\n";
                                formulaSelection += " && (" + formulaString + ")";
                            } else
                            {
                                formulaSelection = "(" + formulaString + ")";
                            }
                        resolvedStatement = serverNode.getConditionString();
                    }
                    if(!StringTools.allSpaces(resolvedStatement))
                    {
                        if(hasCondition)
                        {
                            if(newLine)
                                buffer.append("\n");
                            buffer.append(" AND ");
                        }
                        hasCondition = true;
                        buffer.append("(");
                        buffer.append(resolvedStatement);
                        buffer.append(")");
                    }
                }
                if(!StringTools.nullOrAllSpaces(expressionString))
                {
                    String resolvedStatement;
                    if(expressionNode == null)
                    {
                        if(paramValues != null && expressionParams != null && expressionColumns != null)
                            resolvedStatement = FileQuery.getResolvedStatement(expressionString, paramValues, expressionParams, formulaWheres, expressionColumns, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
                        else
                            resolvedStatement = resolveStatement(expressionString);
                        // Under the object protocol an unparsed search-group text is moved whole
                        // to formulaSelection and nothing is written to the SQL side.
                        if(objProtocol)
                        {
                            if(!StringTools.allSpaces(formulaSelection))
                            {
                                if(newLine)
                                    formulaSelection += "\n";
                                formulaSelection += " && (" + resolvedStatement + ")";
                            } else
                            {
                                formulaSelection = "(" + resolvedStatement + ")";
                            }
                            resolvedStatement = "";
                        }
                    } else
                    {
                        CritNode serverNode = expressionNode.getServerNode();
                        CritNode localNode = expressionNode.getLocalNode();
                        String formulaString = localNode.getFormulaString();
                        if(!StringTools.allSpaces(formulaString))
                            if(!StringTools.allSpaces(formulaSelection))
                            {
                                if(newLine)
                                    formulaSelection += "\n";
                                formulaSelection += " && (" + formulaString + ")";
                            } else
                            {
                                formulaSelection = "(" + formulaString + ")";
                            }
                        resolvedStatement = serverNode.getConditionString();
                    }
                    if(!StringTools.allSpaces(resolvedStatement))
                    {
                        if(hasCondition)
                        {
                            if(newLine)
                                buffer.append("\n");
                            buffer.append(" AND ");
                        }
                        hasCondition = true;
                        buffer.append("(");
                        buffer.append(resolvedStatement);
                        buffer.append(")");
                    }
                }
                if(!StringTools.nullOrAllSpaces(stringExpression))
                {
                    String resolvedStatement;
                    if(stringNode == null)
                    {
                        if(paramValues != null && formulaEntities != null && stringColumns != null)
                            resolvedStatement = FileQuery.getResolvedStatement(stringExpression, paramValues, formulaEntities, formulaWheres, stringColumns, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
                        else
                            resolvedStatement = resolveStatement(stringExpression);
                        if(objProtocol)
                        {
                            if(!StringTools.allSpaces(formulaSelection))
                            {
                                if(newLine)
                                    formulaSelection += "\n";
                                formulaSelection += " && (" + resolvedStatement + ")";
                            } else
                            {
                                formulaSelection = "(" + resolvedStatement + ")";
                            }
                            resolvedStatement = "";
                        }
                    } else
                    {
                        CritNode serverNode = stringNode.getServerNode();
                        CritNode localNode = stringNode.getLocalNode();
                        String formulaString = localNode.getFormulaString();
                        if(!StringTools.allSpaces(formulaString))
                            if(!StringTools.allSpaces(formulaSelection))
                            {
                                if(newLine)
                                    formulaSelection += "\n";
                                formulaSelection += " && (" + formulaString + ")";
                            } else
                            {
                                formulaSelection = "(" + formulaString + ")";
                            }
                        resolvedStatement = serverNode.getConditionString();
                    }
                    if(!StringTools.allSpaces(resolvedStatement))
                    {
                        if(hasCondition)
                        {
                            if(newLine)
                                buffer.append("\n");
                            buffer.append(" AND ");
                        }
                        hasCondition = true;
                        buffer.append("(");
                        buffer.append(resolvedStatement);
                        buffer.append(")");
                    }
                }
                // The extended where goes through the shared helper; its return value is not
                // needed because it is the last part added.
                if(!StringTools.nullOrAllSpaces(sExtWhere))
                    appendResolvedCondition(buffer, extWhereNode, sExtWhere, hasCondition, newLine, extWhereParams, extWhereColumns);
            } else
            if(!StringTools.allSpaces(sReplWhere))
            {
                if(replWhereNode == null)
                {
                    // An unparsed replaced where goes to formulaSelection under the object
                    // protocol as written, without @ resolution.
                    if(objProtocol)
                    {
                        if(!StringTools.allSpaces(formulaSelection))
                        {
                            if(newLine)
                                formulaSelection += "\n";
                            formulaSelection += " && (" + sReplWhere + ")";
                        } else
                        {
                            formulaSelection = "(" + sReplWhere + ")";
                        }
                    } else
                    if(paramValues != null && replWhereParams != null && replWhereColumns != null)
                        condition = FileQuery.getResolvedStatement(sReplWhere, paramValues, replWhereParams, formulaWheres, replWhereColumns, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
                    else
                        condition = resolveStatement(sReplWhere);
                } else
                {
                    CritNode serverNode = replWhereNode.getServerNode();
                    CritNode localNode = replWhereNode.getLocalNode();
                    if(!StringTools.allSpaces(formulaSelection))
                    {
                        if(newLine)
                            formulaSelection += "\n";
                        formulaSelection += " && (" + localNode.getFormulaString() + ")";
                    } else
                    {
                        formulaSelection = "(" + localNode.getFormulaString() + ")";
                    }
                    condition = serverNode.getConditionString();
                }
                if(!StringTools.allSpaces(condition))
                {
                    if(hasCondition)
                    {
                        if(newLine)
                            buffer.append("\n");
                        buffer.append(" AND ");
                    }
                    hasCondition = true;
                    buffer.append("(");
                    buffer.append(condition);
                    buffer.append(")");
                }
            }
        }
        // The result is cached and makeAndLine cleared, so the next build after a change parses
        // the clauses again.
        serverCondition = buffer.toString();
        whereResolved = true;
        makeAndLine = false;
        return serverCondition;
    }

    /**
     * Writes the conditions of the query's joins, each in parentheses, separated by AND, or &&
     * under the object protocol, with a newline and indent when asked; two joins give (c1) AND
     * (c2). SQL-92 outer joins are left out, and inner joins are left out too when the
     * connection's inner join spell type is 2.
     */
    public String getJoinString(boolean newLine, int qualifiedNamePattern, String extraNameChar, String quoteChar, String extraKeywords, boolean objProtocol, SQLMapInfo mapInfo)
    {
        StringBuffer buffer = new StringBuffer("");
        boolean started = false;
        int counter = 0;
        Object obj = null;
        int spellType = -1;
        // The spell type stays -1 for a connection that is not JDBC, so no inner join is skipped
        // then.
        JetUConnection connection = getDatabase().getConnection();
        if(connection instanceof JetUJDBCConnection)
            spellType = ((JetUJDBCConnection)connection).getInnerJoinSpellType();
        int count = vPsqlJoin.size();
        for(int index = 0; index < count; index++)
        {
            PsqlJoin join = (PsqlJoin)vPsqlJoin.elementAt(index);
            // skip SQL-92 outer joins, and inner joins when the inner join spell type is 2
            if(join.isOuterJoin() && join.isSql92() || !join.isOuterJoin() && spellType == 2)
                continue;
            if(started)
            {
                if(newLine)
                    buffer.append("\n  ");
                else
                    buffer.append(" ");
                buffer.append(objProtocol ? "&& " : "AND ");
            } else
            {
                started = true;
            }
            join.getOperatorString(isMirevoObjProtocal());
            // The condition text comes from ExpressionToolKit, which is given the universe, the
            // data source and this query's mapping name to resolve the join's columns.
            String joinCondition = ExpressionToolKit.getJoinCondition(join, (IUnCheckedExpression)join.getJoinCondition(), universe, dataSourceName, getMappingName());
            buffer.append("(").append(joinCondition).append(")");
        }

        return buffer.toString();
    }

    /**
     * Builds the condition without line breaks and without a formula when it is stale, then
     * returns the cached server text.
     */
    public String getServerSideCondition()
    {
        if(whereChanged || !whereResolved)
            getWhereClauseString(false, null);
        return serverCondition;
    }

    @Override
    public void setExtendedWhere(String where)
    {
        // The flags are set before the superclass stores the text so the next read rebuilds; the
        // parsed nodes themselves are replaced only when the where clauses are prepared again.
        whereChanged = true;
        whereResolved = false;
        super.setExtendedWhere(where);
    }

    @Override
    public void setReplacedWhere(String where)
    {
        whereChanged = true;
        whereResolved = false;
        super.setReplacedWhere(where);
    }

    @Override
    public void setAltWhereClause(String where)
    {
        whereChanged = true;
        whereResolved = false;
        super.setAltWhereClause(where);
    }

    /**
     * Same staleness rule as getServerSideCondition; the local part is produced as a side effect
     * of building the server condition.
     */
    public String getFormulaSelectionString()
    {
        if(whereChanged || !whereResolved)
            getWhereClauseString(false, null);
        return formulaSelection;
    }

    public Hashtable getSimpleTableWhere()
    {
        // Recomputed when bGotSTW is false; a where build clears it, and a prepare inside that
        // build collects the conditions again.
        if(!bGotSTW)
            collectSimpleTableWhere();
        return simpleTableWheres;
    }

    /**
     * Gathers the conditions that getSTW yields as Object[] {MappingName, String, String} from the
     * parsed nodes and groups them by table name into SimpleTableWhereImpl arrays; conditions on
     * CUSTOMER.ID and CUSTOMER.NAME give CUSTOMER mapped to an array of two. The alternative where
     * node is used, else without a replaced where the and, group and column-condition nodes, else
     * the replaced where node; unparsed clauses contribute nothing.
     */
    private void collectSimpleTableWhere()
    {
        bGotSTW = true;
        Vector conditions = new Vector();
        simpleTableWheres.clear();
        if(altWhereClause != null)
        {
            if(altWhereNode != null)
                altWhereNode.getSTW(conditions);
        } else
        if(sReplWhere == null)
        {
            if(andExpressionNode != null)
                andExpressionNode.getSTW(conditions);
            if(expressionNode != null)
                expressionNode.getSTW(conditions);
            if(stringNode != null)
                stringNode.getSTW(conditions);
        } else
        if(replWhereNode != null)
            replWhereNode.getSTW(conditions);
        int count = conditions.size();
        for(int index = 0; index < count; index++)
        {
            String tableName = null;
            String columnName = null;
            Object entry[] = (Object[])conditions.elementAt(index);
            MappingName mappingName = (MappingName)entry[0];
            // The table and column come from a column reference with quotes removed, from a
            // catalog field, or from the select column of a query field; an entry where neither is
            // found is dropped.
            if(mappingName instanceof ColumnReference)
            {
                tableName = SqlTools.removeQuotes(((ColumnReference)mappingName).tab);
                columnName = SqlTools.removeQuotes(((ColumnReference)mappingName).col);
            } else
            if(mappingName.obj != null)
                if(mappingName.obj instanceof JetUField)
                {
                    tableName = ((JetUField)mappingName.obj).getTableName();
                    columnName = ((JetUField)mappingName.obj).getFldName();
                } else
                if(mappingName.obj instanceof JetUFldQueryField)
                {
                    PsqlSelColumn selColumn = ((JetUFldQueryField)mappingName.obj).getPsqlSelColumn();
                    if(selColumn != null)
                    {
                        tableName = selColumn.getTableName();
                        columnName = selColumn.getName();
                    }
                }
            if(tableName != null && columnName != null)
            {
                Vector tableConditions = (Vector)simpleTableWheres.get(tableName);
                if(tableConditions == null)
                {
                    tableConditions = new Vector();
                    simpleTableWheres.put(tableName, tableConditions);
                }
                tableConditions.addElement(new SimpleTableWhereImpl(columnName, (String)entry[1], (String)entry[2]));
            }
        }

        // replace each table's vector of conditions by an array
        Hashtable hashtable = new Hashtable();
        Enumeration enumeration = simpleTableWheres.keys();
        while(enumeration.hasMoreElements())
        {
            Object key = enumeration.nextElement();
            Vector tableConditions = (Vector)simpleTableWheres.get(key);
            int size = tableConditions.size();
            SimpleTableWhereImpl impls[] = new SimpleTableWhereImpl[size];
            for(int i = 0; i < size; i++)
                impls[i] = (SimpleTableWhereImpl)tableConditions.elementAt(i);

            hashtable.put(key, impls);
        }

        // The map is rebuilt instead of being changed while it is enumerated; afterwards each
        // value is an array rather than a Vector.
        simpleTableWheres = hashtable;
    }

    public String getParseErrors()
    {
        return parseErrors;
    }

    /**
     * Appends one resolved clause to buffer in parentheses, preceded by AND when hasCondition is
     * set, and adds the local part of a parsed node to formulaSelection. Returns whether anything
     * was appended, so a caller can carry hasCondition forward.
     */
    private boolean appendResolvedCondition(StringBuffer buffer, CritNode node, String statement, boolean hasCondition, boolean newLine, Hashtable hashtable, Vector vector)
    {
        boolean appended = false;
        if(!StringTools.nullOrAllSpaces(statement))
        {
            Object obj = null;
            Object otherObj = null;
            Object thirdObj = null;
            String resolvedStatement;
            if(node == null)
            {
                // Unlike the inline clauses, an unparsed text here is not moved to
                // formulaSelection under the object protocol; it is resolved and written to the
                // SQL side.
                if(paramValues != null && hashtable != null && vector != null)
                    resolvedStatement = FileQuery.getResolvedStatement(statement, paramValues, hashtable, formulaWheres, vector, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
                else
                    resolvedStatement = resolveStatement(statement);
            } else
            {
                CritNode serverNode = node.getServerNode();
                CritNode localNode = node.getLocalNode();
                String formulaString = localNode.getFormulaString();
                if(!StringTools.allSpaces(formulaString))
                    if(!StringTools.allSpaces(formulaSelection))
                    {
                        if(newLine)
                            formulaSelection += "\n";
                        formulaSelection += " && (" + formulaString + ")";
                    } else
                    {
                        formulaSelection = "(" + formulaString + ")";
                    }
                resolvedStatement = serverNode.getConditionString();
            }
            if(!StringTools.allSpaces(resolvedStatement))
            {
                if(hasCondition)
                {
                    if(newLine)
                        buffer.append("\n");
                    buffer.append(" AND ");
                }
                appended = true;
                buffer.append("(");
                buffer.append(resolvedStatement);
                buffer.append(")");
            }
        }
        return appended;
    }

    public String getRawWhereClauseString(boolean newLine)
    {
        return getRawWhereClauseString(newLine, false);
    }

    /**
     * Builds the condition from the stored texts as written, without parsing or parameter values;
     * the join part and the where part are cached in joinCnd and whereCnd and joined with AND. One
     * join A.X = B.X and an and expression a > 1 give ((A.X = B.X)) AND (a > 1), the join text
     * being wrapped once per join and once more as a whole. The alternative and replaced where are
     * not used.
     */
    public String getRawWhereClauseString(boolean newLine, boolean postProcess)
    {
        uConnection = getUConnection();
        if(uConnection != null)
        {
            strExtraNameChar = getSupportInfo().getExtraNameChar();
            strQuoteChar = getSupportInfo().getQuoteChar();
            strExtraKeywords = getSupportInfo().getExtraKeywords();
        }
        StringBuffer buffer = new StringBuffer("");
        buffer.setLength(0);
        int hasJoin = 0;
        boolean objProtocol = isMirevoObjProtocal();
        // No SQL map info is passed, so table and column names in the join text are not mapped.
        String joinString = getJoinString(newLine, uConnection != null ? uConnection.getQualifiedNamePattern() : 0, strExtraNameChar, strQuoteChar, strExtraKeywords, objProtocol, null);
        if(!StringTools.nullOrAllSpaces(joinString))
        {
            hasJoin = 1;
            buffer.append("(");
            buffer.append(joinString);
            buffer.append(")");
        }
        joinCnd = buffer.toString().trim();
        buffer.setLength(0);
        int hasWhere = 0;
        if(!StringTools.nullOrAllSpaces(sAndExpression))
        {
            if(hasWhere != 0)
            {
                if(newLine)
                    buffer.append("\n");
                buffer.append(" AND ");
            }
            hasWhere = 1;
            buffer.append("(");
            buffer.append(sAndExpression);
            buffer.append(")");
        }
        // Search condition groups are added only when the query holds a search condition
        // expression.
        if(searchConditionExpression != null)
        {
            String groupsString = getStringOfSearchConditionGroups();
            if(!StringTools.nullOrAllSpaces(groupsString))
            {
                if(hasWhere != 0)
                {
                    if(newLine)
                        buffer.append("\n");
                    buffer.append(" AND ");
                }
                hasWhere = 1;
                buffer.append("(");
                buffer.append(groupsString);
                buffer.append(")");
            }
        }
        // Column conditions and the extended where come together from getExtraWhereString, already
        // joined with AND.
        String extraWhere = getExtraWhereString(null, newLine);
        if(!StringTools.nullOrAllSpaces(extraWhere))
        {
            if(hasWhere != 0)
            {
                if(newLine)
                    buffer.append("\n");
                buffer.append(" AND ");
            }
            hasWhere = 1;
            buffer.append("(");
            buffer.append(extraWhere);
            buffer.append(")");
        }
        whereCnd = buffer.toString().trim();
        // With postProcess, references to universe queries in the where part are replaced by their
        // SQL in parentheses; the join part is never changed.
        if(postProcess && whereCnd.length() > 0)
            whereCnd = replaceQueriesWithSql(whereCnd, newLine);
        if(joinCnd.length() == 0)
            return whereCnd;
        if(whereCnd.length() == 0)
            return joinCnd;
        return joinCnd + (newLine ? "\n" : "") + " AND " + whereCnd;
    }

    public String getInnerJoinCnd()
    {
        // Whichever of this and getWhereCnd runs first computes both parts with line breaks and
        // query replacement; both then return the cached values until getRawWhereClauseString runs
        // again.
        if(joinCnd == null)
            getRawWhereClauseString(true, true);
        return joinCnd;
    }

    public String getWhereCnd()
    {
        if(whereCnd == null)
            getRawWhereClauseString(true, true);
        return whereCnd;
    }

    /**
     * Runs the resolve steps with checkId set, so problems are recorded as errors while tables and
     * columns are kept, then parses the where texts and returns the collected errors. checkId is
     * left true, so later resolveAll calls run even when resolved and also keep unresolved
     * elements.
     */
    public String check()
    {
        checkId = true;
        errors = "";
        checkTables(universe);
        checkFields();
        checkJoins();
        checkConditions();
        checkId = true;
        return getResolveErrors();
    }

    public void resolveAll()
    {
        resolveAll(universe);
    }

    static 
    {
        LOG = JRLogger.getLogger(jet.universe.psql.RptPsqlQuery.class.getName());
    }


    public void resolveAll(JetUUniverse universe) {
        // Skipped when already resolved unless checkId is set; a null universe leaves the query as
        // it is.
        if (resolved && !checkId) return;
        if (universe == null) return;
        this.universe = universe;
        // Without a stored connection name the connection found from the tables or the database is
        // used and its name remembered; with one, the connection is looked up by that name in the
        // data source database, falling back the same way.
        if (StringTools.nullOrAllSpaces(connectionName)){
            uConnection = getUConnection();
            if (uConnection != null)
                connectionName = uConnection.getResourceName();
        }
        else
             uConnection = universe.getDatabase(dataSourceName).
                getConnectionByResourceName(connectionName);
        if (uConnection == null){
            uConnection = getUConnection();
        }
        if (uConnection != null){
            errors = "";
            // Tables are resolved first because select columns are bound to tables by index and
            // name; joins and formula columns follow.
            resolveTables(universe);
            resolveSelColumns();
            resolveJoins();
            resolveFormulaColumns();
        }else {
            // Without any connection nothing is resolved and the missing connection is the only
            // error added.
            errors += JResource.getMessage("CAT_PSQL_1", connectionName) + "\n";
            if (LOG.isErrorEnabled())
                LOG.error(JResource.getMessage("CAT_PSQL_1", connectionName));
        }
        // The steps each set resolved as well, but the final state depends only on whether any
        // resolve errors were collected.
        if (getResolveErrors() != null){
            resolved = false;
            if (LOG.isErrorEnabled())
                LOG.error("Resolve PSQL\n" + errors);
        }
        else
            resolved = true;
    }

    /**
     * Binds each table to its catalog view by mapping name and rebuilds its column list from the
     * view's fields. A table missing from the catalog is reported and, unless checkId is set,
     * removed with its select columns, while later columns' table indexes are shifted by
     * removeColumnsOfTable. Returns at once when the database has no connections.
     */
    private void resolveTables(JetUUniverse universe) {
        if (universe == null) return;
        Vector connections = getDatabase().getConnections();
        if (connections == null) return;
        int cnt = connections.size();
        if (cnt <= 0) return;
        // Walking backwards keeps the indexes of tables not yet visited valid when one is removed.
        for (int i = vTables.size() - 1; i>=0; i--){
            PsqlTable table = (PsqlTable) vTables.elementAt(i);
            if (table == null){
                errors += JResource.getMessage("CAT_PSQL_2", new Object[]{String.valueOf(i), getMappingName()}) + "\n";
                if (!checkId){
                    vTables.removeElementAt(i);
                    removeColumnsOfTable(i, null);
                }
                if (LOG.isErrorEnabled())
                    LOG.error(JResource.getMessage("CAT_PSQL_2", new Object[]{String.valueOf(i), getMappingName()}));
            }
            else {
                JetUTableView view = uConnection.GetTableOrViewByResourceName(table.getMappingName());
                if (view == null) {
                    errors += JResource.getMessage("CAT_PSQL_3", table.getMappingName()) + "\n";
                    if (!checkId){
                        vTables.removeElementAt(i);
                        removeColumnsOfTable(i, table.getMappingName());
                    }
                    table.setNotResolved();
                    if (LOG.isErrorEnabled())
                        LOG.error(JResource.getMessage("CAT_PSQL_3", table.getMappingName()));
                }
                else {
                    table.setName(view.getTableName());
                    table.qualifier = view.getQualifier();
                    table.owner = view.getOwner();
                    table.setShowMappingName(isShowMappingName());
                    table.setDataObj(view.getConnection());
                    Vector fields = view.getFields();
                    if (fields != null){
                        int count = fields.size();
                        // Columns are replaced, not merged, so a column dropped from the catalog
                        // disappears from the table; the field's precision serves as both
                        // precision and length.
                        table.getColumns().removeAllElements();
                        for (int j = 0; j < count; j ++){
                            JetUField field = (JetUField)fields.elementAt(j);
                            PsqlColumn column = new PsqlColumn(field.getFldName(), field.getSqlType(), null,
                                    field.getPrecision(), field.getPrecision(), field.getScale(), 10,
                                    field.getNullable(), null, field.getArray());
                            column.setMappingName(field.getResourceName());
                            column.setShowMappingName(isShowMappingName());
                            table.addPsqlColumn(column);
                        }
                    }
                }
            }
        }
        if (getResolveErrors() != null)
            resolved = false;
        else
            resolved = true;
    }

    /**
     * Binds each select column to its table and copies the catalog column's type, precision,
     * length, scale, nullability and array flag onto it. Version 0 queries match by real names,
     * later versions by mapping names. Unresolved columns are reported and, unless checkId is set,
     * removed; the loop runs backwards so removals do not shift unvisited columns.
     */
    private void resolveSelColumns() {
        for (int i=vSelCols.size()-1; i>=0; i--){
            PsqlSelColumn column = (PsqlSelColumn)vSelCols.elementAt(i);
            if (column == null) continue;
            // A computed column without an expression stands for a formula named like the column;
            // a plain column object is replaced by a RptPsqlFormulaColumn that keeps its mapping
            // name and conditions. Computed columns with an expression need no table.
            if (column.isCompCol()) {
                if (column.getExpressionOfCompCol() == null) {
                    JetUFormula formula = getDatabase().getFormulaByResourceName(column.getName());
                    if (formula != null) {
                        if (column instanceof RptPsqlFormulaColumn) {
                            ((RptPsqlFormulaColumn) column).setUFormulaEntity(formula);
                        }
                        else {
                            RptPsqlFormulaColumn newCol = new RptPsqlFormulaColumn(formula);
                            newCol.setMappingName(column.getMappingName());
                            newCol.vConditions = column.vConditions;
                            vSelCols.setElementAt(newCol, i);
                        }
                    }
                    else {
                        errors += JResource.getMessage("CAT_PSQL_4", column.getName()) + "\n";
                        if (!checkId){
                            vSelCols.removeElementAt(i);
                        }
                        column.setNotResolved();
                        if (LOG.isErrorEnabled())
                            LOG.error(JResource.getMessage("CAT_PSQL_4", column.getName()));
                    }
                }
                continue;
            }
            if (column.table == null) {
                // The stored table index is tried first and accepted only if that table's name,
                // its mapping name from version 1 on, equals the column's table name; version 0
                // then falls back to a search by qualifier, owner, name and correlation name.
                if (column.tableIndex < vTables.size()) {
                    column.table = (PsqlTable) vTables.elementAt(column.tableIndex);
                    if ((ver >= 1 ? column.table.getMappingName() : column.table.getName()).equals(column.getTableName())) {
                    }
                    else {
                        column.table = null;
                    }
                }
                if ((ver == 0) && (column.table == null)) {
                    column.table = PsqlTable.getTableByName(vTables, column.getQualifier(),
                            column.getOwner(), column.getTableName(),
                            column.getTableCorrName(), false);
                }
            }
            else
                if (vTables.indexOf(column.table) < 0) {
                // A column bound to a table object no longer in vTables is moved to the equal
                // table found by name.
                column.table = PsqlTable.getTableByName(vTables, column.table.getQualifier(),
                        column.table.getOwner(), column.table.getName(),
                        column.table.getCorrelationName(), false);
            }
            if (column.table == null) {
                errors += JResource.getMessage("CAT_PSQL_5", new Object[]{(column.getTableCorrName() == null ? column.getTableName() : column.getTableCorrName()), column.getName()}) + "\n";
                if (!checkId) vSelCols.removeElementAt(i);
                column.setNotResolved();
                String tableCorrName = column.getTableCorrName();
                if ((tableCorrName == null) || (tableCorrName.length() == 0)) column.getTableName();
            }
            else {
                PsqlColumn newColumn = null;
                if (ver > 0) newColumn = column.table.getColumnByMappingName(column.getSuperMappingName());
                else newColumn = column.table.getColumnByName(column.getName());
                if (newColumn != null) {
                    if (ver > 0) column.setName(newColumn.getName());
                    column.type = newColumn.type;
                    column.precision = newColumn.precision;
                    column.length = newColumn.length;
                    column.scale = newColumn.scale;
                    column.nullable = newColumn.nullable;
                    column.array = newColumn.array;
                    column.setShowMappingName(column.table.isShowMappingName());
                    column.setSuperMappingName(newColumn.getMappingName());
                }
                else {
                    // In check mode a missing column is only reported; otherwise a later-version
                    // query retries by the column's real name before reporting and removing the
                    // column.
                    if (checkId) {
                        errors += JResource.getMessage("CAT_PSQL_6", new Object[]{column.getMappingName(), column.table.getMappingName() == null ? column.table.getName() : column.table.getMappingName()}) + "\n";
                        column.setNotResolved();
                    }
                    else if (ver > 0) {
                        // fall back to matching the column by its real name
                        newColumn = column.table.getColumnByName(column.getName());
                        if (newColumn != null) {
                            if (ver > 0) column.setName(newColumn.getName());
                            column.type = newColumn.type;
                            column.precision = newColumn.precision;
                            column.length = newColumn.length;
                            column.scale = newColumn.scale;
                            column.nullable = newColumn.nullable;
                            column.array = newColumn.array;
                            column.setShowMappingName(column.table.isShowMappingName());
                            column.setSuperMappingName(newColumn.getMappingName());
                        }
                        else {
                            errors += JResource.getMessage("CAT_PSQL_6", new Object[]{column.getMappingName(), column.table.getMappingName() == null ? column.table.getName() : column.table.getMappingName()}) + "\n";
                            vSelCols.removeElementAt(i);
                            column.setNotResolved();
                            if (LOG.isErrorEnabled())
                                LOG.error(JResource.getMessage("CAT_PSQL_6", new Object[]{column.getMappingName(), column.table.getMappingName() == null ? column.table.getName() : column.table.getMappingName()}));
                        }
                    }
                }
            }
        }
        if (getResolveErrors() != null) resolved = false;
        else resolved = true;
    }

    /**
     * Rebinds each formula column to the formula of the same name in the data source database,
     * reporting and, unless checkId is set, removing those whose formula is gone.
     */
    private void resolveFormulaColumns() {
        for (int i=vSelCols.size()-1; i>=0; i--){
            PsqlSelColumn column = (PsqlSelColumn)vSelCols.elementAt(i);
            if (column == null) continue;
            if (column.isCompCol() && column instanceof RptPsqlFormulaColumn) {
                JetUFormula formula = getDatabase().getFormulaByResourceName(column.getName());
                if (formula != null)
                    ((RptPsqlFormulaColumn) column).setUFormulaEntity(formula);
                else {
                    errors += JResource.getMessage("CAT_PSQL_4", column.getName()) + "\n";
                    if (!checkId) vSelCols.removeElementAt(i);
                    column.setNotResolved();
                }
            }
        }
        if (getResolveErrors() != null)
            resolved = false;
        else
            resolved = true;
    }

    private void resolveJoins() {
        // Rebinding the joins is left to PsqlQuery.updatePsqlJoins; only the resolved flag is set
        // here.
        super.updatePsqlJoins();
        if (getResolveErrors() != null)
            resolved = false;
        else
            resolved = true;
    }

    private void removeColumnsOfTable(int deletedTableIndex, String tableName){
        // Keeps tableIndex in step after the table at deletedTableIndex was removed: for tables
        // [T0, T1, T2] with T1 removed, a column with index 2 becomes 1, and columns of T1 are
        // reported and, unless checkId is set, removed.
        for (int i = vSelCols.size() - 1; i >= 0; i--){
            PsqlSelColumn column = (PsqlSelColumn)vSelCols.elementAt(i);
            if (column == null) continue;
            if (column.tableIndex > deletedTableIndex)
                column.tableIndex--;
            else if (column.tableIndex == deletedTableIndex){
                errors += JResource.getMessage("CAT_PSQL_5", new Object[]
                                {tableName, column.getMappingName()}) + "\n";
                if (!checkId)
                    vSelCols.removeElementAt(i);
                column.setNotResolved();
            }
        }
    }

    /**
     * Copies the stored properties and child objects into this query's collections, which are
     * appended to, not cleared. Blank extended and replaced where texts become null, so the rest
     * of the class can treat null as absent. The query is marked unresolved and needs resolveAll
     * before use.
     */
    public void getFromJetObject(JetObject jo) {
        // Nothing is loaded from a null object.
        if (jo == null) return;
        if (jo instanceof JetRptPsqlQuery) {
            resolved = false;
            JetRptPsqlQuery query = (JetRptPsqlQuery)jo;
            loadedJetQuery = query;
            ver = query.ver.get();
            mappingName = query.mappingName.get();
            bDistinct = query.bDistinct.get();
            bIgnorePredicateIfParamIsNull = query.bIgnorePredicateIfParamIsNull.get();
            bStateOfUnqualifiedName = query.bStateOfUnqualifiedName.get();
            bStateOfJoinOnForeignKeys = query.bStateOfJoinOnForeignKeys.get();
            bStateOfJoinOnPrimaryKey = query.bStateOfJoinOnPrimaryKey.get();
            bStateOfJoinOnLikeName = query.bStateOfJoinOnLikeName.get();
            bStateOfProhibitCartesianProducts = query.bStateOfProhibitCartesianProducts.get();
            bStateOfShowTableNames = query.bStateOfShowTableNames.get();
            bShowMappingName = query.bShowMappingName.get();
            connectionName = query.connection.get();
            sExtWhere = query.extWhere.get();
            if (StringTools.nullOrAllSpaces(sExtWhere)) sExtWhere = null;
            sReplWhere = query.replWhere.get();
            if (StringTools.nullOrAllSpaces(sReplWhere)) sReplWhere = null;
            username = query.username.get();
            password = query.password.get();
            share = query.share.get();

            // When the current connection uses the object driver class, the qualifier and owner of
            // each loaded table and column are overwritten with fixed values before they are
            // built.
            boolean obj = false;
            if (uConnection instanceof JetUJDBCConnection)
                obj = ((JetUJDBCConnection)uConnection).getJdbcDriver().equals("com.mirevo.jdbc.obj.ObjectDriver");

            Vector list = query.getChildren();
            int childCount = list.size();
            boolean isOldSCGroup = false;
            for (int i=0; i < childCount; i++) {
                JetObject childJO = (JetObject)list.elementAt(i);
                if (childJO instanceof JetPsqlTable) {
                    if (obj) {
                        ((JetPsqlTable)childJO).qlf.set("mirevo");
                        ((JetPsqlTable)childJO).owner.set("object");
                    }
                    PsqlTable table = ((JetPsqlTable)childJO).makePsqlTable(ver);
                    vTables.addElement(table);
                }
                else if (childJO instanceof JetPsqlSelColumn) {
                    if (obj) {
                        ((JetPsqlSelColumn)childJO).qlf.set("mirevo");
                        ((JetPsqlSelColumn)childJO).owner.set("object");
                    }
                    PsqlSelColumn selCol = ((JetPsqlSelColumn)childJO).makePsqlSelColumn(ver);
                    vSelCols.addElement(selCol);
                }
                else if (childJO instanceof JetStmtSelCol) {
                    if (obj) {
                        ((JetStmtSelCol)childJO).qlf.set("mirevo");
                        ((JetStmtSelCol)childJO).owner.set("object");
                    }
                    PsqlSelColumn selCol = ((JetStmtSelCol)childJO).makeCompCol();
                    vSelCols.addElement(selCol);
                }
                else if (childJO instanceof JetPsqlJoin){
                    PsqlJoin join = ((JetPsqlJoin)childJO).makePsqlJoin(ver);
                    vPsqlJoin.addElement(join);
                }
                else if (childJO instanceof JetPsqlAndCondition){
                    // Each stored and-condition adds four strings in the order logic, left,
                    // operator, right, which DbTools.convertToAndExpressionString later joins into
                    // sAndExpression.
                    vAndExpression.addElement(((JetPsqlAndCondition)childJO).logic.get());
                    vAndExpression.addElement(((JetPsqlAndCondition)childJO).left.get());
                    vAndExpression.addElement(((JetPsqlAndCondition)childJO).operator.get());
                    vAndExpression.addElement(((JetPsqlAndCondition)childJO).right.get());
                }
                else if (childJO instanceof UFilterExpression) {
                    // A filter expression that fails to convert leaves the search condition
                    // expression null.
                    Jet2IExpression toIExp = new Jet2IExpression();
                    IExpression toExp = null;
                    try {
                        toExp = toIExp.convert((UFilterExpression)childJO, null, null, null);
                    } catch (ConditionException e) {
                    }
                    searchConditionExpression = toExp;
                }
                else if (childJO instanceof JetSCGroup) {
                    // Old-style groups are collected into groups and converted once after the
                    // loop, replacing any filter expression loaded before, and
                    // convertFromOldSCGroup records that conversion.
                    isOldSCGroup = true;
                    Vector vGroup = ((JetSCGroup)childJO).getGroup();
                    if (vGroup != null){
                        if (groups == null) groups = new Vector();
                        groups.addElement(vGroup);
                    }
                }
                else if (childJO instanceof JetPsqlUnion) {
                    PsqlUnion union = new PsqlUnion(
                            ((JetPsqlUnion)childJO).unionQueryName.get(),
                            ((JetPsqlUnion)childJO).bUnionAll.get());
                    vUnion.addElement(union);
                }
            }
            if (isOldSCGroup) {
                searchConditionExpression = scGroup2scExpression(groups);
                convertFromOldSCGroup = true;
            }
            sAndExpression = DbTools.convertToAndExpressionString(vAndExpression);
            userDefinedQueryStmt = query.getUserDefinedQueryStmt();
            vecSelColMappingNames = query.getParsedMappingNames();
        }
    }

    public JetObject createJetObject() {
        // resolveAll runs first so the written form reflects the catalog; an unresolved query with
        // a loaded original returns that original unchanged.
        resolveAll();
        // an unresolved query is written back as it was loaded
        if (!isResolved() && loadedJetQuery != null) {
            return loadedJetQuery;
        }
        JetRptPsqlQuery query = new JetRptPsqlQuery();
        query.mappingName.set(mappingName);
        if (uConnection != null) {
            // Only the mapping name and connection name are set here; the rest comes from
            // initFromPsqlQuery.
            query.connection.set(uConnection.getResourceName());
        }
        query.initFromPsqlQuery(this);
        return query;
    }

    /**
     * Rebuilds the query from a parsed SELECT statement. FROM is read in a first pass so the
     * select list and WHERE can find their tables; then DISTINCT, the select list and WHERE are
     * mapped, and completeReload replaces the query's tables, columns, joins and conditions. GROUP
     * BY, HAVING, ORDER BY and ALL throw ReloadQueryException before the query's tables, columns
     * and joins are replaced.
     */
    @Override
    public void reloadFromQueryTree(ASTQueryStatement tree) throws ReloadQueryException {
        tables = new Vector();
        selectColumns = new Vector();
        elements = new Vector();
        groups = new Vector();
        tableNames = new Hashtable();
        columnsByName = new HashVector();
        duplicateCounts = new Hashtable();
        // the FROM clauses are read first so the other clauses can refer to their tables
        int regChildCount = tree.jjtGetNumChildren();
        for (int i=0; i<regChildCount; i++){
            Node currentNode = tree.jjtGetChild(i);
            if (currentNode instanceof ASTFromClause){
                processFromClause((ASTFromClause)currentNode);
            }
        }
        int childCount = tree.jjtGetNumChildren();
        for (int i=0; i<childCount; i++){
            Node currentNode = tree.jjtGetChild(i);
            if (currentNode instanceof ASTSetQuantifier){
                processSetQuantifier((ASTSetQuantifier)currentNode);
            }
            else if (currentNode instanceof ASTSelectList){
                processSelectList((ASTSelectList)currentNode);
            }
            else if (currentNode instanceof ASTFromClause){
            }
            else if (currentNode instanceof ASTWhereClause) {
                processWhereClause((ASTWhereClause)currentNode);
                // processWhereClause may remove an emptied WHERE node from the tree, so the count
                // and index are stepped back to visit the node that moved into its place.
                if (currentNode.jjtGetNumChildren() == 0){childCount--; i--;}
            }
            else if (currentNode instanceof ASTGroupByClause){
                throw new ReloadQueryException("Do not support GROUP specification!");
            }
            else if (currentNode instanceof ASTHavingClause){
                throw new ReloadQueryException("Do not support HAVING specification!");
            }
            else if (currentNode instanceof ASTOrderByClause){
                throw new ReloadQueryException("Do not support ORDER specification!");
            }
            else {
                throw new ReloadQueryException("Unexpected node: '"+currentNode.getClass().getName()+"' in query statement!");
            }
        }
        completeReload();
        // The temporary reload state is released; groups is kept and stays readable through
        // getSearchConditionGroupsAsQuaternion.
        tables.removeAllElements();
        tables = null;
        selectColumns.removeAllElements();
        selectColumns = null;
        elements.removeAllElements();
        elements = null;
        distinct = false;
        tableNames.clear();
        tableNames = null;
        columnsByName.clear();
        columnsByName = null;
        duplicateCounts.clear();
        duplicateCounts = null;
        fieldCounter = 0;
        reloadConnection = null;
    }
;

    /**
     * Process FROM CLAUSE of a query
     * 
     * @param ASTFromClause clause
     * @return void
     * @exception ReloadQueryException
     */
    private final void processFromClause(ASTFromClause clause)
        throws ReloadQueryException
    {
        // Each plain table reference becomes a catalog table. A JOIN ... ON clause adds its table
        // and a join whose left column is looked up in table1, the table of the last plain table
        // reference, and whose right column in the joined table; FROM A JOIN B ON A.X = B.Y gives
        // a join A.X = B.Y marked as an SQL-92 join of the parsed type.
        reloadConnection = getDatabase().getConnection();
        PsqlTable table1 = null;
        PsqlTable table2 = null;
        PsqlColumn uentitycol1 = null;
        PsqlColumn uentitycol2 = null;
        int joinType = 0;
        int FromItemChids = clause.jjtGetNumChildren();
        for(int m = 0; m < FromItemChids; m++)
        {
            Node item = clause.jjtGetChild(m);
            if(item instanceof ASTTableReference)
            {
                ASTTableReference tableRef = (ASTTableReference)item;
                
                table1 = createTable(tableRef);
                tables.addElement(table1);
                // The qualified name as written is kept per upper case mapping name for the
                // expressions createSelColumn writes.
                tableNames.put(table1.getMappingName().toUpperCase(), tableRef.getQualifiedName());
            } else
            if(item instanceof ASTLocalTableReference)
                throw new ReloadQueryException("Do not support local table reference!");
            else
            if(item instanceof ASTQualifiedJoinClause)
            {
                Node tableRefNode = item.jjtGetChild(0);
                if(tableRefNode instanceof ASTTableReference)
                {
                    ASTTableReference tableRef = (ASTTableReference)tableRefNode;
                    table2 = createTable(tableRef);
                    tables.addElement(table2);
                    tableNames.put(table2.getMappingName().toUpperCase(), tableRef.getQualifiedName());
                } else
                if(tableRefNode instanceof ASTLocalTableReference)
                    throw new ReloadQueryException("Do not support local table reference!");
                else
                    throw new ReloadQueryException("Unexpected node: '" + tableRefNode.getClass().getName() + "' in FROM clause! '");
                ASTQualifiedJoinClause join = (ASTQualifiedJoinClause)item;
                joinType = join.getJoinType();
                // Only a column-to-column predicate is supported as join specification;
                // named-column joins, cross joins and local references throw.
                Node join_spec = item.jjtGetChild(1);
                if(join_spec instanceof ASTJoinPredicate)
                {
                    ASTJoinPredicate joinPred = (ASTJoinPredicate)join_spec;
                    ASTColumnReferenceAbstract oneTableRef = joinPred.getColumnFrom();
                    if(oneTableRef instanceof ASTColumnReference)
                        uentitycol1 = findColumn(table1, oneTableRef);
                    else
                    if(oneTableRef instanceof ASTLocalColumnReference)
                        throw new ReloadQueryException("Do not support local column reference!");
                    else
                        throw new ReloadQueryException("Unexpected node: '" + oneTableRef.getClass().getName() + "' in join condition! ");
                    String opr = joinPred.getOperator();
                    ASTColumnReferenceAbstract anotherTableRef = joinPred.getColumnTo();
                    if(anotherTableRef instanceof ASTColumnReference)
                        uentitycol2 = findColumn(table2, anotherTableRef);
                    else
                    if(anotherTableRef instanceof ASTLocalColumnReference)
                        throw new ReloadQueryException("Do not support local column reference!");
                    else
                        throw new ReloadQueryException("Unexpected node: '" + anotherTableRef.getClass().getName() + "' in join condition! ");
                    PsqlJoin link = new PsqlJoin(tables, table1, table2,
                        uentitycol1, uentitycol2, opr);
                    link.setOuterJoin(joinType);
                    // written as JOIN ... ON, so it stays an SQL-92 join
                    link.setSql92(true);
                    elements.addElement(link);
                    
                } else
                if(join_spec instanceof ASTNamedColumnsJoin)
                    throw new ReloadQueryException("Do not support named columns join specification!");
                else
                    throw new ReloadQueryException("Unexpected node: '" + join_spec.getClass().getName() + "' in join specification! ");
            } else
            if(item instanceof ASTCrossJoinClause)
                throw new ReloadQueryException("Do not support cross join specification!");
            else
                throw new ReloadQueryException("Unexpected node: '" + item.getClass().getName() + "' in FROM clause! '");
        }

    }

    /**
     * Perform mapping to the clause
     * 
     * @param ASTSetQuantifier clause
     * @return void
     * @exception ReloadQueryException
     */
    private final void processSetQuantifier(ASTSetQuantifier clause)
        throws ReloadQueryException
    {
        // Only DISTINCT is accepted; ALL and anything else throw, so a statement with an explicit
        // ALL cannot be reloaded.
        String quantifier = clause.getQuantifier();
        if(quantifier.equalsIgnoreCase("DISTINCT"))
            distinct = true;
        else
        if(quantifier.equalsIgnoreCase("ALL"))
            throw new ReloadQueryException("Do not support ALL quantifier!");
        else
            throw new ReloadQueryException("Unexpected specifier '" + quantifier + "' in SET QUANTIFIER clause!");
    }

    /**
     * Perform mapping to column list
     * 
     * @param ASTSelectList clause
     * @return void
     * @exception ReloadQueryException
     */
    private void processSelectList(ASTSelectList clause)
        throws ReloadQueryException
    {
        // An asterisk adds the columns of every FROM table, T.* those of one table, and other
        // items are mapped one by one; columns are gathered in columnsByName first so duplicates
        // get new names, then copied into selectColumns.
        int SelectItemNum = clause.jjtGetNumChildren();
        for(int i = 0; i < SelectItemNum; i++)
        {
            Node item = clause.jjtGetChild(i);
            if(item instanceof ASTAsterisk)
                addAllTables(tables);
            else
            if(item instanceof ASTAllColumnsOfOneTable)
            {
                Node tableRefNode = item.jjtGetChild(0);
                if(tableRefNode instanceof ASTTableReference)
                    addTableColumns(findTable(tables, (ASTTableReference)tableRefNode));
                else
                if(tableRefNode instanceof ASTLocalTableReference)
                    throw new ReloadQueryException("Do not support local table reference!");
                else
                    throw new ReloadQueryException("Unexpected node '" + item.getClass().getName() + "' in SELECT clause!");
            } else
            if(item instanceof ASTDerivedColumn)
                addDerivedColumn((ASTDerivedColumn)item);
            else
                throw new ReloadQueryException("Unexpected node '" + item.getClass().getName() + "' in SELECT clause!");
        }

        Enumeration column_names = columnsByName.elements();
        while(column_names.hasMoreElements()) // Add the columns in result columns
            selectColumns.addElement(columnsByName.get(column_names.nextElement()));
    }

    /**
     * Perform mapping to column list for the customized SQL model,
     * which accepts derived columns only
     * 
     * @param ASTSelectList clause
     * @return void
     * @exception ReloadQueryException
     */
    private void processCustomSelectList(ASTSelectList clause)
        throws ReloadQueryException
    {
        int SelectItemNum = clause.jjtGetNumChildren();
        for(int i = 0; i < SelectItemNum; i++)
        {
            Node item = clause.jjtGetChild(i);
            if(item instanceof ASTAsterisk)
                throw new ReloadQueryException("Do not support select tasterisk for new Customized SQL Model!");
            else
            if(item instanceof ASTAllColumnsOfOneTable)
            {
                Node tableRefNode = item.jjtGetChild(0);
                if(tableRefNode instanceof ASTTableReference)
                {
                    findTable(tables, (ASTTableReference)tableRefNode);
                    throw new ReloadQueryException("Do not support select tasterisk from special table for new Customized SQL Model!");
                } else
                if(tableRefNode instanceof ASTLocalTableReference)
                    throw new ReloadQueryException("Do not support local table reference!");
                else
                    throw new ReloadQueryException("Unexpected node '" + item.getClass().getName() + "' in SELECT clause!");
            } else
            if(item instanceof ASTDerivedColumn)
                addDerivedColumn((ASTDerivedColumn)item);
            else
                throw new ReloadQueryException("Unexpected node '" + item.getClass().getName() + "' in SELECT clause!");
        }

        Enumeration column_names = columnsByName.elements();
        while(column_names.hasMoreElements()) // Add the columns in result columns
            selectColumns.addElement(columnsByName.get(column_names.nextElement()));
    }

    /**
     * Join predicates are moved out of the condition and its text rewritten first; if that leaves
     * the WHERE node empty it is removed from the statement, otherwise the remaining condition is
     * split into search groups.
     */
    private final void processWhereClause(ASTWhereClause clause)
        throws ReloadQueryException
    {
         ASTSearchCondition root;
        root = (ASTSearchCondition)clause.jjtGetChild(0);
        altWhereClause(root);
        if(clause.jjtGetNumChildren() == 0)
            clause.jjtGetParent().jjtRemoveChild(clause);
        else
            buildAndOrGroups(root);
    }

    // For processFromClause
    private final PsqlTable createTable(ASTTableReference tableRef)
        throws ReloadQueryException
    {
        // Looks the table up in the reload connection's catalog by catalog, schema and table name,
        // retrying with catalog and schema swapped. Exactly one match is required; none or several
        // throw. The alias, if any, becomes the correlation name.
        PsqlTable unvTable = null;
        Vector tables = reloadConnection.getTableViewsBy3PartName(tableRef
                                                                   .getCatalogName(), tableRef.getSchemaName(), tableRef
                                                                   .getTableName(), 15);
        // retry with catalog and schema swapped
        if(tables.size() == 0)
            tables.addAll(reloadConnection.getTableViewsBy3PartName(tableRef
                                                                     .getSchemaName(), tableRef.getCatalogName(), tableRef
                                                                     .getTableName(), 15));
        if(tables.size() == 0)
            throw new ReloadQueryException(JResource.getMessage("CAT_PSQL_3", new String[] {
                tableRef.getQualifiedName()
            }));
        if(tables.size() > 1)
            throw new ReloadQueryException("Ambiguous table defined: '" + tableRef.getQualifiedName() + "'!");
        unvTable = RptPsqlTools.UTableToPsqlTable((JetUTableView)tables.elementAt(0), bShowMappingName);
        if(tableRef.getAliasName() != null)
            unvTable.setCorrelationName(tableRef.getAliasName());
        return unvTable;
    }

    private final static PsqlTable findTable(Vector unvTables, ASTTableReference tableRef)
        throws ReloadQueryException
    {
        // Resolves a T.* prefix among the tables already read from FROM; zero or several matches
        // throw.
        Vector tables = findMatchingTables(unvTables, tableRef.getCatalogName(), tableRef
                                                                                     .getSchemaName(), tableRef.getTableName());
        if(tables.size() == 0)
            throw new ReloadQueryException("The table of '" + tableRef.getQualifiedName() + "' does not match with a table name or alias name used in the query.");
        if(tables.size() > 1)
            throw new ReloadQueryException("Ambiguous table defined: '" + tableRef.getQualifiedName() + "'!");
        else
            return (PsqlTable)tables.elementAt(0);
    }

    private final void addAllTables(Vector tables)
        throws ReloadQueryException
    {
        int count = tables.size();
        for(int i = 0; i < count; i++)
            addTableColumns((PsqlTable)tables.elementAt(i));

    }

    private final void addTableColumns(PsqlTable table)
        throws ReloadQueryException
    {
        // Each column of the table goes through createSelColumn, so a column whose name is already
        // taken gets a numbered computed column instead.
        Vector columns = table.getColumns();
        int count = columns.size();
        PsqlColumn column = null;
        PsqlSelColumn result = null;
        for(int i = 0; i < count; i++)
        {
            column = (PsqlColumn)columns.elementAt(i);
            result = createSelColumn(table, column);
            columnsByName.put(result.getMappingName().toUpperCase(), result);
        }

    }

    private final void addDerivedColumn(ASTDerivedColumn item)
        throws ReloadQueryException
    {
        // A derived column whose expression parses as a single column reference is bound to that
        // column; any other expression becomes a computed column holding the expression text.
        String expression = item.getExpression();
        String superColName = item.getAliasName();
        ASTColumnReferenceAbstract column_reference = 
            QueryParser.parseColumn(expression);
        if(column_reference != null)
            if(column_reference instanceof ASTColumnReference)
                addColumnReference((ASTColumnReference)column_reference,
                    superColName);
            else
			if(column_reference instanceof ASTLocalColumnReference)
                throw new ReloadQueryException("Do not support local column reference!");
            else
			if(column_reference instanceof ASTJRColumnReference)
                addJRColumnReference(item, (ASTJRColumnReference)column_reference, superColName);
            else
                throw new ReloadQueryException("Unexpected node: '" + column_reference.getClass().getName() + "'! ");
        else
            addExpressionColumn(item);
    }

    private final void addColumnReference(ASTColumnReference column_reference, String superName)
        throws ReloadQueryException
    {
        // All matching tables are searched for the column name, case insensitive; a name found
        // more than once throws as ambiguous, and a name found nowhere throws.
        Vector tables = findMatchingTables(this.tables, column_reference.getCatalogName(), 
            column_reference.getSchemaName(), column_reference.getTableName());
        // retry with catalog and schema swapped
        if(tables.size() == 0)
            tables.addAll(findMatchingTables(this.tables, column_reference.getSchemaName(), 
                column_reference.getCatalogName(), column_reference.getTableName()));
        PsqlTable selTable = null;
        PsqlColumn selColumn = null;
        String name = column_reference.getColumnName();
        for(int i = 0; i < tables.size(); i++)
        {
            PsqlTable unvTable = (PsqlTable)tables.elementAt(i);
            Vector unvColumns = unvTable.getColumns();
            for(int j = 0; j < unvColumns.size(); j++)
            {
                PsqlColumn curColumn = (PsqlColumn)unvColumns.elementAt(j);
                if(name.equalsIgnoreCase(curColumn.getName()))
                {
                    if(selColumn != null)
                        throw new ReloadQueryException("Ambiguous column defined: '" + column_reference.getQualifiedName() + "' in SELECT clause!");
                    selTable = unvTable;
                    selColumn = curColumn;
                }
            }

        }

        if(selColumn == null)
            throw new ReloadQueryException("Cannot find column '" + column_reference.getQualifiedName() + "' in any table!");
        PsqlSelColumn result = null;
        // With an alias the column becomes a computed column named by the alias whose expression
        // is the qualified reference, so SELECT A.X AS TOTAL gives TOTAL with expression A.X;
        // without one it is a plain table column.
        if(superName != null)
        {
            result = new PsqlSelColumn();
            result.setName(superName);
            result.setMappingName(superName);
            result.setCompCol(true);
            result.setExpressionOfCompCol(column_reference.getQualifiedName());
            result.setShowMappingName(selTable.isShowMappingName());
        } else
        {
            result = createSelColumn(selTable, selColumn);
        }
        columnsByName.put(result.getMappingName().toUpperCase(), result);
    }

    private final void addJRColumnReference(ASTDerivedColumn item, ASTJRColumnReference column, String superName)
    {
        String columnName = column.getColumnName();
        // Without an alias, a reference that names a formula in this query's scope becomes a
        // formula column; anything else, an aliased formula included, is kept as an expression
        // column.
        if(superName == null && getDatabase().getResourceByName(mappingName, columnName) instanceof JetUFormulaInterface)
        {
            RptPsqlFormulaColumn result = new RptPsqlFormulaColumn();
            result.setName(columnName);
            result.setMappingName(columnName);
            result.setCompCol(true);
            columnsByName.put(result.getMappingName().toUpperCase(), result);
        } else
        {
            addExpressionColumn(item);
        }
    }

    private final void addExpressionColumn(ASTDerivedColumn item)
    {
        PsqlSelColumn result = null;
        result = new PsqlSelColumn();
        String columnName = item.getAliasName();
        // Unnamed expressions get FieldN names not yet taken: with Field0 already present the
        // counter yields Field0, finds it taken and uses Field1, leaving the counter at 2. Each
        // expression column is flagged with setAggregateColumn when its expression is an
        // aggregate.
        if(columnName == null)
        {
            // generate a field name not yet in use
            columnName = "Field" + fieldCounter++;
            while(columnsByName.get(columnName.toUpperCase()) != null)
                columnName = "Field" + fieldCounter++;
        }
        result.setName(columnName);
        result.setMappingName(columnName);
        result.setExpressionOfCompCol(item.getExpression());
        result.setCompCol(true);
        result.setAggregateColumn( PsqlSelColumn.isAggrExpression(result.getExpressionOfCompCol()) );
        columnsByName.put(result.getMappingName().toUpperCase(), result);
    }

    private final PsqlSelColumn createSelColumn(PsqlTable table, PsqlColumn column)
        throws ReloadQueryException
    {
        PsqlSelColumn result = null;
        // The result is named by the correlation name and an underscore before the column's
        // mapping name, so column mapping name ID of alias a gives a_ID.
        String accessPrefix = table.getCorrelationName() == null ? "" : table.getCorrelationName() + "_";
        String resultName = accessPrefix + column.getMappingName();
        String resultNameUp = resultName.toUpperCase();
        if(!columnsByName.containsKey(resultNameUp))
        {
            result = new PsqlSelColumn(table, column);
            result.setSuperMappingName(column.getMappingName());
            result.setMappingName(resultName);
            result.setShowMappingName(table.isShowMappingName());
        } else
        {
            // name already used: add a numbered computed column instead
            Integer duplicated = (Integer)duplicateCounts.get(resultNameUp);
            // A repeated name gets a numbered computed column that refers to the table as written:
            // a second column with mapping name ID gives ID_0, a third ID_1.
            int dpNum = 0;
            if(duplicated == null)
            {
                dpNum = 0;
                duplicateCounts.put(resultNameUp, new Integer(1));
            } else
            {
                dpNum = duplicated.intValue();
                duplicateCounts.put(resultNameUp, new Integer(dpNum + 1));
            }
            result = new PsqlSelColumn();
            result.setName(resultName + "_" + dpNum);
            result.setMappingName(resultName + "_" + dpNum);
            result.setCompCol(true);
            result.setExpressionOfCompCol(tableNames.get(table.getMappingName().toUpperCase()) + "." + column.getName(null));
            result.setShowMappingName(table.isShowMappingName());
        }
        return result;
    }

    private final static PsqlTable findColumnTable(Vector unvtables, ASTColumnReference column_reference)
        throws ReloadQueryException
    {
        // Finds the table named by a column reference's prefix among the FROM tables; zero or
        // several matches throw.
        Vector tables = findMatchingTables(unvtables, column_reference.getCatalogName(), 
            column_reference.getSchemaName(), column_reference.getTableName());
        if(tables.size() == 0)
            throw new ReloadQueryException("The column prefix of '" + column_reference.getQualifiedName() + "' does not match with a table name or alias name used in the query.");
        if(tables.size() > 1)
            throw new ReloadQueryException("Ambiguous column defined: '" + column_reference.getQualifiedName() + "'!");
        else
            return (PsqlTable)tables.elementAt(0);
    }

    // Tables with a correlation name match by that name only; others by name, owner and qualifier
    private final static Vector findMatchingTables(Vector tables, String qualifier, String owner, String name)
    {
        // A table with a correlation name matches only an unqualified reference equal to that
        // name. An unaliased table matches any reference without a name; otherwise its name must
        // match, case insensitive, the owner is checked only when given and the qualifier only
        // together with an owner. So S.T matches table T with owner S whatever its qualifier.
        Vector selTables = new Vector();
        for(int i = 0; i < tables.size(); i++)
        {
            PsqlTable unvTable = (PsqlTable)tables.elementAt(i);
            if(unvTable.getCorrelationName() != null)
            {                                                                             
                if(qualifier == null && owner == null && unvTable.getCorrelationName().equalsIgnoreCase(name))
                    selTables.addElement(unvTable);
                continue;
            }
            if(name == null)
            {
                selTables.addElement(unvTable);
                continue;
            }
            if(!name.equalsIgnoreCase(unvTable.getName()))
                continue;
            if(owner != null)
            {
                if(!owner.equalsIgnoreCase(unvTable.getOwner()))
                    continue;
                if(qualifier != null && !qualifier.equalsIgnoreCase(unvTable.getQualifier()))
                    continue;
            }
            selTables.addElement(unvTable);
        }

        return selTables;
    }

    /**
     * A plain column reference is matched by its name; an ASTJRColumnReference is first turned
     * into the real field name through this query's scope in the data source database. The first
     * table column whose real name matches, case insensitive, is returned, and no match throws.
     */
    private final PsqlColumn findColumn(PsqlTable table, ASTColumnReferenceAbstract column_reference)
        throws ReloadQueryException
    {
        PsqlColumn selColumn = null;
        String columnName = null;
        if(column_reference instanceof ASTColumnReference)
			 columnName = column_reference.getColumnName();
        else
        if(column_reference instanceof ASTLocalColumnReference)
                throw new ReloadQueryException("Do not support local column reference!");
	    else
	    if(column_reference instanceof ASTJRColumnReference)
				{
					String mappingName = ((ASTJRColumnReference)column_reference).getColumnName();
					JetUField field = (JetUField)getDatabase().getResourceByName(this.mappingName, mappingName);
					 columnName = field.getFldName();
				}
				else
                throw new ReloadQueryException("Unexpected node: '" + column_reference.getClass().getName() + "'! ");
        Vector tableColumns = table.getColumns();
        int count = tableColumns.size();
        PsqlColumn column = null;
        for(int i = 0; i < count; i++)
        {
            column = (PsqlColumn)tableColumns.elementAt(i);
            if(!column.getName(null).equalsIgnoreCase(columnName))
                continue;
            selColumn = column;
            break;
        }

        if(selColumn == null)
            throw new ReloadQueryException("Can not find column '" + column_reference.getColumnName() + 
                "' in table '" + table.getName() + "'!");
        return selColumn;
    }

    /**
     * Join predicates are taken out before the text is rebuilt, so the rebuilt text holds only the
     * remaining conditions.
     */
    private final void altWhereClause(ASTSearchCondition root)
        throws ReloadQueryException
    {
        flattenConditions(root);
        buildConditionString(root);
    }

    /**
     * Restructure the query conditions. Remove join nodes.
     * 
     * @param ASTSearchCondition condition
     * @exception ReloadQueryException 
     * @return void 
     */
    private final void flattenConditions(ASTSearchCondition node)
        throws ReloadQueryException
    {
        // Only a condition of a single term, that is without a top-level OR, gives up its joins:
        // factors that compare two columns become joins and are removed from the tree. A.X = B.X
        // AND C > 1 leaves C > 1 and adds a join. Parenthesised factors are searched the same way.
        if(node.jjtGetNumChildren() > 1)
            return;
        ASTBooleanTerm boolTerm = (ASTBooleanTerm)node.jjtGetChild(0);
        ASTBooleanFactor factor = null;
        // Factors are visited from last to first so removing one does not shift those still to
        // visit.
        for(int i = boolTerm.jjtGetNumChildren() - 1; i >= 0; i--)
        {
            factor = (ASTBooleanFactor)boolTerm.jjtGetChild(i);
            PsqlJoin join = joinFromFactor(factor);
            if(join != null)
            {
                elements.addElement(join);
                boolTerm.jjtRemoveChild(i);
                // remove the nodes left empty up to the WHERE clause
                Node pathNode = boolTerm;
                // Removal climbs the tree while the node left behind is empty, stopping at the
                // WHERE clause, which can itself end with no children.
                while(!(pathNode instanceof ASTWhereClause) && pathNode.jjtGetNumChildren() == 0)
                {
                    Node child = pathNode;
                    pathNode = pathNode.jjtGetParent();
                    pathNode.jjtRemoveChild(child);
                }
            } else
            if(factor.jjtGetChild(0) instanceof ASTSearchCondition)
                flattenConditions((ASTSearchCondition)factor.jjtGetChild(0));
        }

    }


    /**
     * return PsqlJoin or null if failed
     */
    private final PsqlJoin joinFromFactor(ASTBooleanFactor factor) throws ReloadQueryException {
        // Only a bare factor, without prefix or postfix, whose predicate is of type 3 and has a
        // plain column reference on each side can become a join; otherwise null leaves it in the
        // condition. Each side's table must match exactly one FROM table, or this throws.
        if(factor.getPrefix() != null || factor.getPostfix() != null) {
            return null;
        }
        if(!(factor.jjtGetChild(0) instanceof ASTPredicate)) {
            return null;
        }
        ASTPredicate predicate;
        predicate = (ASTPredicate)factor.jjtGetChild(0);
        if(predicate.getType() != 3) {
            return null;
        }
        PsqlTable psqlTable1 = null, psqlTable2 = null;
        PsqlColumn psqlCol1 = null, psqlCol2 = null;
        String operator = null;
        //get LHS and RHS
        ASTColumnReferenceAbstract lhs, rhs;
        if((lhs = QueryParser.parseColumn(predicate.getLeftExpression())) == null) {
            return null;
        } else if(lhs instanceof ASTColumnReference) {
            lhs = (ASTColumnReference)lhs;
        } else {
            return null;
        }

        if((rhs = QueryParser.parseColumn(predicate.getRightExpression())) == null) {
            return null;
        } else if(rhs instanceof ASTColumnReference) {
            rhs = (ASTColumnReference)rhs;
        } else {
            return null;
        }

        //get tables and columns related to LHS and RHS
        psqlTable1 = RptPsqlQuery.findColumnTable(tables, (ASTColumnReference)lhs);
        // Each side's table is looked up in tables, so tables must be filled before this is
        // called.
        psqlCol1 = findColumn(psqlTable1, lhs);    //Note: may throw ReloadQueryException
        operator = predicate.getOperator();// e.g. "=", "<", ">"...

        psqlTable2 = RptPsqlQuery.findColumnTable(tables, (ASTColumnReference)rhs);
        psqlCol2 = findColumn(psqlTable2, rhs);   //Note: may throw ReloadQueryException

        return new PsqlJoin(tables,
                        psqlTable1, psqlTable2, psqlCol1, psqlCol2, operator);
    }

    /**
     * Writes the text of a search condition from its tree: factors joined by AND, terms by OR,
     * parenthesised subconditions rebuilt first and stored as their factor's body. Terms [a=1,
     * b=2] and [c=3] give a=1 AND b=2 OR c=3. A condition left with no text gets null as its
     * expression.
     */
    private final static String rebuildExpression(ASTSearchCondition searchCondition) throws ReloadQueryException {
        StringBuffer expression = new StringBuffer(searchCondition.getExpression().length());
        ASTBooleanTerm term;
        ASTBooleanFactor factor;
        Node leaf;
        int termCount, factorCount;
        termCount = searchCondition.jjtGetNumChildren();
        for(int i_term=0; i_term<termCount; i_term++) {
            term = (ASTBooleanTerm)(searchCondition.jjtGetChild(i_term));
            factorCount = term.jjtGetNumChildren();
            for(int i_factor=0; i_factor<factorCount; i_factor++) {
                factor = (ASTBooleanFactor)(term.jjtGetChild(i_factor));
                if(factor.getPrefix() != null)
                    expression.append(factor.getPrefix()).append(' ');
                if(factor.jjtGetNumChildren() == 0) {
                    // factor without children: use its body text
                    expression.append(factor.getBody());
                } else {
                    leaf = factor.jjtGetChild(0);
                    if(leaf instanceof ASTSearchCondition) {
                        String subExpression = rebuildExpression((ASTSearchCondition)leaf);
                        factor.setBody(subExpression);
                        expression.append('(').append(subExpression).append(')');
                    } else if ( leaf instanceof ASTPredicate ) {
                        expression.append(((ASTPredicate)leaf).getExpression());
                    } else {
                        throw new ReloadQueryException(
                            "Unexpected node '" + leaf.getClass().getName() +
                                "' encountered in where close while reseting expression of search condition!");
                    }
                }
                if(factor.getPostfix() != null)
                    expression.append(' ').append(factor.getPostfix());
                if(i_factor<factorCount-1)
                    expression.append(" AND ");
            }
            if(i_term < termCount-1)
                expression.append(" OR ");
        }
        String mExp = expression.toString();
        if(mExp.length() == 0) {
            mExp = null;
        }
        searchCondition.setExpression(mExp);
        searchCondition.initImage(); // Note: reset image
        return mExp;
    }

    /**
     * Splits the search condition into AND groups; a parenthesized condition
     * without postfix becomes a group of its own.
     */
    private final void buildAndOrGroups(ASTSearchCondition searchCondition) throws ReloadQueryException {
        // First descends through wrappers of one term with one factor holding a parenthesised
        // condition, so ((a=1 OR b=2)) is treated as a=1 OR b=2. Then each term starts a group of
        // lines; a parenthesised factor without postfix gets a group of its own holding its inner
        // lines, and a new group follows for the factors after it. Empty groups are dropped.
        ASTSearchCondition subSC = null;
        Node current = searchCondition;
        while(current.jjtGetNumChildren() <= 1) {
            if(current.jjtGetNumChildren() == 0) {
                throw new ReloadQueryException("No child in search condition node!");
            }
            current = current.jjtGetChild(0);
            if(current.jjtGetNumChildren() > 1) {
                break;
            } else if(current.jjtGetNumChildren() == 0) {
                throw new ReloadQueryException("No child in boolean term node!");
            }
            current = current.jjtGetChild(0).jjtGetChild(0);
            if(!(current instanceof ASTSearchCondition)) {
                break;
            }
            searchCondition = (ASTSearchCondition)current;
        }

        // Discard the upper search condition, build groups and scan again
        ASTBooleanTerm term;
        ASTBooleanFactor factor;
        ASTBooleanTerm subTerm;
        ASTBooleanFactor subFactor;
        int termCount, factorCount;
        Vector searchGroup = null;
        termCount = searchCondition.jjtGetNumChildren();

        for(int i_term=0; i_term<termCount; i_term++) {
            term = (ASTBooleanTerm)(searchCondition.jjtGetChild(i_term));
            factorCount = term.jjtGetNumChildren();
            searchGroup = new Vector();
            groups.addElement(searchGroup);
            for(int i_factor=0; i_factor<factorCount; i_factor++) {
                factor = (ASTBooleanFactor)(term.jjtGetChild(i_factor));
                Node onlyChild = factor.jjtGetChild(0);
                if (onlyChild instanceof ASTExplicitBoolean
                        || onlyChild instanceof ASTPredicate
                        || (onlyChild instanceof ASTSearchCondition && factor.getPostfix() != null)) {
                    searchGroup.addElement(_makeAndLine(
                            factor, onlyChild, _getLogic(factor, 1)));
                } else if (onlyChild instanceof ASTSearchCondition && factor.getPostfix() == null) {
                    // Inside such a group the first factor of each later inner term carries OR, so
                    // (a=1 OR b=2) becomes the lines AND a=1 and OR b=2 in one group.
                    searchGroup = new Vector();
                    groups.addElement(searchGroup);
                    subSC = (ASTSearchCondition)onlyChild;
                    for(int i_sterm=0; i_sterm<subSC.jjtGetNumChildren(); i_sterm++) {
                        subTerm = (ASTBooleanTerm)(subSC.jjtGetChild(i_sterm));
                        for(int i_sfactor=0; i_sfactor<subTerm.jjtGetNumChildren(); i_sfactor++) {
                            subFactor = (ASTBooleanFactor)(subTerm.jjtGetChild(i_sfactor));
                            searchGroup.addElement(_makeAndLine(
                                    subFactor, subFactor.jjtGetChild(0), _getLogic(subFactor, 2)));
                        }
                    }
                    searchGroup = new Vector();
                    groups.addElement(searchGroup);
                } else {
                    throw new ReloadQueryException("Unexpected node '" + onlyChild.getClass().getName() +
                    "' in search condition!");
                }
            }
        }
        //remove empty groups
        for(int index = groups.size()-1; index >= 0; index--) {
            if(((Vector)groups.elementAt(index)).size() == 0) {
                groups.removeElementAt(index);
            }
        }
        // searchGroups, which clearForRebuild turns into the search condition, is built from the
        // terms of the condition directly, one group per term; the groups built above go to the
        // groups field.
        searchGroups = convertASTSearchCondition2Vector(searchCondition);
    }

    /**
     * Puts what a reload has read into the query: its tables, select columns, joins, distinct
     * flag and search condition groups take the place of those the query held.
     */
    private void completeReload() {
        clearForRebuild();
    }

    /**
     * Writes the text of the search condition again after the join predicates were taken out of
     * its tree.
     */
    private final void buildConditionString(ASTSearchCondition root) throws ReloadQueryException {
        rebuildExpression(root);
    }

    /**
     * The logic that joins a factor to the line before it in its group: AND, or OR for the first
     * factor of a later term of a parenthesized condition (level 2), whose terms share one group.
     * A NOT prefix gives "AND NOT" or "OR NOT".
     */
    private final static String _getLogic(ASTBooleanFactor factor, int level) {
        // In (a=1 OR b=2) at level 2, b=2 opens the second inner term and gets OR; a factor with a
        // prefix gets its logic followed by NOT.
        String logic = "AND";
        if (level == 2) {
            Node term = factor.jjtGetParent();
            if (term.jjtGetChild(0) == factor && term.jjtGetParent().jjtGetChild(0) != term)
                logic = "OR";
        }
        return factor.getPrefix() == null ? logic : logic + " NOT";
    }

    /**
     * One line of a search condition group: {logic, left, operator, right}. A comparison gives its
     * three parts; any other condition is the left part alone, as written, with operator and right
     * null.
     */
    private final static String[] _makeAndLine(ASTBooleanFactor factor, Node child, String logic) {
        // The comparison a >= 5 gives {AND, a, >=, 5}; a predicate of another kind or a postfixed
        // factor keeps its body text, and a parenthesised condition is wrapped in parentheses.
        if (child instanceof ASTPredicate && factor.getPostfix() == null
                && ((ASTPredicate)child).getType() == ASTPredicate.COMPARISON) {
            ASTPredicate predicate = (ASTPredicate)child;
            return new String[] {logic, predicate.getLeftExpression(), predicate.getOperator(), predicate.getRightExpression()};
        }
        String text = child instanceof ASTSearchCondition ? "(" + factor.getBody() + ")" : factor.getBody();
        if (factor.getPostfix() != null)
            text = text + " " + factor.getPostfix();
        return new String[] {logic, text, null, null};
    }

    /**
     * The groups of a search condition: one group a term, one line a factor.
     */
    private final static Vector convertASTSearchCondition2Vector(ASTSearchCondition searchCondition) {
        // Returns null for a null condition; otherwise one Vector per term with each line made at
        // level 1, so every logic is AND or AND NOT.
        if (searchCondition == null)
            return null;
        Vector result = new Vector();
        for (int i = 0; i < searchCondition.jjtGetNumChildren(); i++) {
            Node term = searchCondition.jjtGetChild(i);
            Vector group = new Vector();
            for (int j = 0; j < term.jjtGetNumChildren(); j++) {
                ASTBooleanFactor factor = (ASTBooleanFactor)term.jjtGetChild(j);
                group.addElement(_makeAndLine(factor, factor.jjtGetChild(0), _getLogic(factor, 1)));
            }
            result.addElement(group);
        }
        return result;
    }

    /**
     * The text of the search condition groups: the lines of a group joined by their logic, the
     * groups by OR. A line that refers to a parameter named (upper case) in nullParameterNames is
     * left out; a group left with no line is dropped. Null when there are no groups.
     */
    private final static String searchConditionGroupsText(Vector groups, Vector nullParameterNames) {
        // Groups [a = 1, b = @p] and [c = 2] give (a = 1 AND b = @p) OR c = 2. With P in
        // nullParameterNames the comparison b = @p is dropped, the first group keeps one line and
        // loses its parentheses, giving a = 1 OR c = 2.
        if (groups == null)
            return null;
        StringBuffer result = new StringBuffer();
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            Vector group = (Vector)groups.elementAt(i);
            StringBuffer text = new StringBuffer();
            int lines = 0;
            for (int j = 0; j < group.size(); j++) {
                String[] line = (String[])group.elementAt(j);
                String logic = line[0] == null ? "AND" : line[0].trim().toUpperCase();
                String condition = line[2] == null ? line[1] : line[1] + " " + line[2] + " " + line[3];
                // a sub-condition loses only its own predicates on the null parameters
                if (refersToParameter(new String[] {condition}, nullParameterNames))
                    condition = line[2] == null ? withoutPredicatesOn(condition, nullParameterNames) : null;
                if (condition == null)
                    continue;
                if (lines++ > 0)
                    text.append(logic.startsWith("OR") ? " OR " : " AND ");
                text.append(logic.endsWith("NOT") ? "NOT (" + condition + ")" : condition);
            }
            if (text.length() == 0)
                continue;
            if (count++ > 0)
                result.append(" OR ");
            // A group is parenthesised only when there is more than one group and it kept more
            // than one line.
            result.append(groups.size() > 1 && lines > 1 ? "(" + text + ")" : text.toString());
        }
        return result.toString();
    }

    /**
     * The text of a condition without its predicates that refer to a parameter named in names:
     * its parts joined by AND or OR outside parentheses are kept or left out one by one, a part
     * in parentheses on its own parts. Null when no part is left.
     */
    private final static String withoutPredicatesOn(String condition, Vector names) {
        // With P among names, a = 1 AND b = @p OR c = 2 gives a = 1 OR c = 2: a part left out
        // between AND and OR leaves OR. Parenthesised parts are trimmed on their own parts, and a
        // wholly parenthesised text keeps its parentheses around what is left.
        String text = condition.trim();
        if (text.startsWith("(") && closingParenthesis(text, 0) == text.length() - 1) {
            String inner = withoutPredicatesOn(text.substring(1, text.length() - 1), names);
            return inner == null ? null : "(" + inner + ")";
        }
        StringBuffer result = new StringBuffer();
        String logic = null;
        int start = 0;
        boolean between = false;
        for (int i = 0; i <= text.length(); i++) {
            String word = null;
            if (i < text.length()) {
                char c = text.charAt(i);
                if (c == '(') {
                    i = closingParenthesis(text, i);
                    continue;
                }
                if (c == '\'' || c == '"') {
                    int end = text.indexOf(c, i + 1);
                    i = end < 0 ? text.length() - 1 : end;
                    continue;
                }
                // Only a word starting with a letter and standing alone between spaces or
                // parentheses can split the text; quoted strings and parenthesised parts are
                // skipped whole.
                if (!Character.isLetter(c))
                    continue;
                int end = i;
                while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end))
                        || "_$.@".indexOf(text.charAt(end)) >= 0))
                    end++;
                boolean alone = (i == 0 || Character.isWhitespace(text.charAt(i - 1)) || text.charAt(i - 1) == ')')
                    && (end == text.length() || Character.isWhitespace(text.charAt(end)) || text.charAt(end) == '(');
                word = alone ? text.substring(i, end).toUpperCase() : "";
                if (word.equals("BETWEEN"))
                    between = true;
                // the AND of a BETWEEN belongs to it
                if (word.equals("AND") && between) {
                    between = false;
                    word = "";
                }
                if (!word.equals("AND") && !word.equals("OR")) {
                    i = end - 1;
                    continue;
                }
            }
            String part = text.substring(start, i).trim();
            if (part.startsWith("(") && closingParenthesis(part, 0) == part.length() - 1)
                part = withoutPredicatesOn(part, names);
            else if (refersToParameter(new String[] {part}, names))
                part = null;
            if (part != null) {
                if (result.length() > 0)
                    result.append(" ").append(logic).append(" ");
                result.append(part);
            }
            if (word != null) {
                // a part left out between two others leaves the looser of their logics
                if (part != null || logic == null || word.equals("OR"))
                    logic = word;
                // The next part starts after the separator word; i is set one before it because
                // the loop increments it.
                start = i + word.length();
                i = start - 1;
            }
        }
        return result.length() == 0 ? null : result.toString();
    }

    /** The index of the parenthesis that closes the one at open; the last index when none does. */
    private final static int closingParenthesis(String text, int open) {
        // Counts nesting from open and skips single-quoted text; in (a) b the parenthesis at 0 is
        // closed at 2. An unclosed parenthesis or quote gives the last index.
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                i = text.indexOf('\'', i + 1);
                if (i < 0)
                    break;
            } else if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                return i;
            }
        }
        return text.length() - 1;
    }

    /**
     * The text of the query's search condition groups. When the query ignores the predicates
     * whose parameters are null, the lines that refer to a parameter named (upper case) in
     * nullParameterNames are left out. Null when the query has no groups.
     */
    public String getStringOfSearchConditionGroups(Vector nullParameterNames) {
        // nullParameterNames is applied only when the query ignores predicates whose parameters
        // are null; otherwise every line is kept.
        return searchConditionGroupsText(currentSearchConditionGroups(),
            isIgnorePredicateIfParamIsNull() ? nullParameterNames : null);
    }

    /**
     * The text of the query's search condition groups.
     */
    private final String getStringOfSearchConditionGroups() {
        return searchConditionGroupsText(currentSearchConditionGroups(), null);
    }

    /**
     * The groups of the query's search condition as it is now: a load or a reload sets the
     * condition itself, setSearchConditionGroups sets both it and vSCGrps.
     */
    private final Vector currentSearchConditionGroups() {
        // The groups are derived from the search condition expression on each call when one is
        // set, so changes to it show here; if conversion throws, vSCGrps is used.
        if (searchConditionExpression != null) {
            try {
                return convertExpression2Vector(searchConditionExpression);
            } catch (RuntimeException e) {
                // the groups last set are used
            }
        }
        return vSCGrps;
    }

    /**
     * Drops the joins of the query.
     */
    public void removeJoins() {
        vPsqlJoin.removeAllElements();
    }

    /**
     * Collects, from the clauses just parsed, the conditions each table's columns must meet.
     */
    private void collectClauseColumns() {
        collectSimpleTableWhere();
    }

    /**
     * Checks the tables of the query against the catalog, reporting those it cannot find.
     */
    private void checkTables(JetUUniverse universe) {
        resolveTables(universe);
    }

    /**
     * Checks the select columns, formula columns included, against the tables of the query.
     */
    private void checkFields() {
        resolveSelColumns();
        resolveFormulaColumns();
    }

    /**
     * Checks the joins against the tables and columns of the query.
     */
    private void checkJoins() {
        resolveJoins();
    }

    /**
     * Parses each where clause of the query and adds the errors found to the resolve errors.
     */
    private void checkConditions() {
        if (universe == null)
            return;
        // Every non-blank where text is checked, including ones the source priority would not use
        // when building the condition.
        String[] clauses = {altWhereClause, sReplWhere, sAndExpression, sExtWhere};
        for (int i = 0; i < clauses.length; i++) {
            if (StringTools.nullOrAllSpaces(clauses[i]))
                continue;
            WhereClauseParser parser = new WhereClauseParser(FIND_MODE);
            parser.parse(this, clauses[i]);
            if (parser.getErrors() != null)
                errors += parser.getErrors() + "\n";
        }
    }

    /**
     * The conditions of the selected columns and the extended where, each in parentheses, joined
     * with AND; with a formula their mapping names are resolved through it.
     */
    private String getExtraWhereString(JavaFormula formula, boolean newLine) {
        StringBuffer buffer = new StringBuffer();
        // Column conditions are built with newLine as their format flag, and mapping names are
        // resolved only when a formula is given; both parts present give (cond) AND (ext).
        String[] parts = {buildConditionsString(searchGroups, newLine), sExtWhere};
        for (int i = 0; i < parts.length; i++) {
            if (StringTools.nullOrAllSpaces(parts[i]))
                continue;
            if (buffer.length() > 0) {
                if (newLine)
                    buffer.append("\n");
                buffer.append(" AND ");
            }
            buffer.append("(").append(formula == null ? parts[i] : resolveMappingNames(parts[i], formula)).append(")");
        }
        return buffer.toString();
    }

    /**
     * Whether one of the predicates refers (by @name or :name) to a parameter whose value was
     * found empty, as collectEmptyParameters recorded in previousNames.
     */
    private boolean hasNullValueParamInThisPredicate(String[] predicates, Vector searchGroups) {
        // searchGroups plays no part; the predicates are checked against previousNames.
        return refersToParameter(predicates, previousNames);
    }

    /**
     * Whether one of the predicates refers (by @name or :name) to a parameter whose upper case
     * name is in names.
     */
    private final static boolean refersToParameter(String[] predicates, Vector names) {
        // Tokens of kind PARAMETER are compared after dropping their first character and any
        // surrounding double quotes, so @"Start Date" matches START DATE. A predicate the
        // tokenizer cannot read counts as having no reference.
        if (names == null || names.size() == 0)
            return false;
        for (int i = 0; i < predicates.length; i++) {
            Vector tokens;
            try {
                tokens = QueryParser.getTokens(predicates[i]);
            } catch (ParseException e) {
                continue;
            }
            for (int j = 0; j < tokens.size(); j++) {
                Token tok = (Token)tokens.elementAt(j);
                if (tok.kind != Token.PARAMETER || tok.image.length() < 2)
                    continue;
                String name = tok.image.substring(1);
                if (name.charAt(0) == '"' && name.length() >= 2)
                    name = name.substring(1, name.length() - 1);
                if (names.contains(name.toUpperCase()))
                    return true;
            }
        }
        return false;
    }

    /**
     * The search condition of groups of lines {logic, left, operator, right}, as unchecked
     * expressions: a line is a comparison, or the text of another condition; the lines of a group
     * are joined by their logic (AND binds before OR), the groups by OR. Null when there is no
     * line or an expression cannot be made.
     */
    private final static IExpression scGroup2scExpression(Vector groups) {
        // Builds the expression line by line: NOT wraps its line, and an OR line closes the AND
        // run so far. Lines a=1, OR b=2, AND NOT c=3 give OR(a=1, AND(b=2, NOT c=3)). Every group
        // adds its runs to the same OR list; ConditionException gives null.
        if (groups == null)
            return null;
        try {
            IExpressionFactory factory = ExpressionFactoryCreator.getIExpressionFactory();
            IOperatorFactory operators = ExpressionFactoryCreator.getIOperatorFactory();
            Vector ors = new Vector();
            for (int i = 0; i < groups.size(); i++) {
                Vector group = (Vector)groups.elementAt(i);
                Vector ands = new Vector();
                for (int j = 0; j < group.size(); j++) {
                    String[] line = (String[])group.elementAt(j);
                    String logic = line[0] == null ? "AND" : line[0].trim().toUpperCase();
                    IUnCheckedExpression exp = line[2] == null
                        ? (IUnCheckedExpression)factory.createUnCheckedVariableExpression(line[1], false)
                        : factory.createUnCheckedBinaryExpression(operators.createUnCheckedOperator(line[2]),
                            factory.createUnCheckedVariableExpression(line[1], false),
                            factory.createUnCheckedVariableExpression(line[3], false));
                    if (logic.endsWith("NOT"))
                        exp = factory.createUnCheckedSingleExpression(operators.createUnCheckedOperator("NOT"), exp);
                    if (logic.startsWith("OR") && ands.size() > 0) {
                        ors.addElement(joinUnChecked(factory, operators, "AND", ands));
                        ands = new Vector();
                    }
                    ands.addElement(exp);
                }
                if (ands.size() > 0)
                    ors.addElement(joinUnChecked(factory, operators, "AND", ands));
            }
            return ors.size() == 0 ? null : joinUnChecked(factory, operators, "OR", ors);
        } catch (ConditionException e) {
            return null;
        }
    }

    /**
     * One expression is returned as is; two or more become one multi expression with the given
     * operator.
     */
    private final static IUnCheckedExpression joinUnChecked(IExpressionFactory factory, IOperatorFactory operators,
            String logic, Vector exps) throws ConditionException {
        if (exps.size() == 1)
            return (IUnCheckedExpression)exps.elementAt(0);
        IUnCheckedExpression[] array = new IUnCheckedExpression[exps.size()];
        exps.copyInto(array);
        return factory.createUnCheckedMultiExpression(operators.createUnCheckedOperator(logic), array);
    }

    /**
     * The groups of lines {logic, left, operator, right} of a search condition: one group for each
     * operand of its top OR, one line for each operand of the AND in a group. A NOT gives the logic
     * "AND NOT"; what is not a comparison of two values is one line of its text.
     */
    private final static Vector convertExpression2Vector(IExpression expression) {
        // OR(AND(a=1, NOT b<2), c=3) gives groups [{AND, a, =, 1}, {AND NOT, b, <, 2}] and [{AND,
        // c, =, 3}]. Only the top OR and the AND under each operand are split; an OR inside an AND
        // becomes one text line.
        if (expression == null)
            return null;
        Vector groups = new Vector();
        IExpression[] operands = operandsOf(expression, "OR");
        for (int i = 0; i < operands.length; i++) {
            Vector group = new Vector();
            IExpression[] lines = operandsOf(operands[i], "AND");
            for (int j = 0; j < lines.length; j++) {
                IExpression line = lines[j];
                String logic = "AND";
                if (line instanceof ISingle && isOperation((ISingle)line, "NOT")) {
                    logic = "AND NOT";
                    line = ((ISingle)line).getExpression();
                }
                if (line instanceof IBinary && !isOperation(((IBinary)line).getOperator(), "AND")
                        && !isOperation(((IBinary)line).getOperator(), "OR")) {
                    IBinary binary = (IBinary)line;
                    group.addElement(new String[] {logic, textOf(binary.getExpression1()),
                        binary.getOperator().getOperationString(), textOf(binary.getExpression2())});
                } else {
                    group.addElement(new String[] {logic, textOf(line), null, null});
                }
            }
            groups.addElement(group);
        }
        return groups;
    }

    /**
     * A multi expression of the logic yields its own operands; a binary one is split on both sides
     * recursively, so AND(AND(a, b), c) gives [a, b, c]. Anything else is a single operand.
     */
    private final static IExpression[] operandsOf(IExpression expression, String logic) {
        if (expression instanceof IMulti && isOperation(((IMulti)expression).getOperator(), logic))
            return ((IMulti)expression).getExpressions();
        if (expression instanceof IBinary && isOperation(((IBinary)expression).getOperator(), logic)) {
            IExpression[] left = operandsOf(((IBinary)expression).getExpression1(), logic);
            IExpression[] right = operandsOf(((IBinary)expression).getExpression2(), logic);
            IExpression[] all = new IExpression[left.length + right.length];
            System.arraycopy(left, 0, all, 0, left.length);
            System.arraycopy(right, 0, all, left.length, right.length);
            return all;
        }
        return new IExpression[] {expression};
    }

    private final static boolean isOperation(ISingle single, String logic) {
        return isOperation(single.getOperator(), logic);
    }

    /** Whether the operator is the logic given, written as a word or as &&, || or !. */
    private final static boolean isOperation(IOperator operator, String logic) {
        // Words compare case insensitive after trimming; &&, || and ! count as AND, OR and NOT.
        if (operator == null || operator.getOperationString() == null)
            return false;
        String s = operator.getOperationString().trim();
        return s.equalsIgnoreCase(logic) || (logic.equals("AND") && s.equals("&&"))
            || (logic.equals("OR") && s.equals("||")) || (logic.equals("NOT") && s.equals("!"));
    }

    /**
     * An unchecked variable gives its raw text, any other expression its toString, and null gives
     * null.
     */
    private final static String textOf(IExpression expression) {
        if (expression instanceof IUnCheckedVariableExpression)
            return ((IUnCheckedVariableExpression)expression).getValue();
        return expression == null ? null : expression.toString();
    }

    static {    //initialize WhereClauseParser
        // Parses a trivial condition once at class load so the parsers are set up, unless os.name
        // names one of the systems listed. Any Throwable is printed and swallowed so the class
        // still loads.
        try {
            // For initialize the parser
            new SQLSearchConditionParser(new ByteArrayInputStream(" ".getBytes()));

            // Define OS that invalidate parsing
            String OS = System.getProperties().getProperty("os.name");
            boolean canInitParser = true;
            if (OS != null) {
                OS = OS.toLowerCase();
                if (OS.indexOf("os400") >= 0 || OS.indexOf("os 400") >= 0
                        || OS.indexOf("os/400") >= 0 || OS.indexOf("as/400") >= 0
                        || OS.indexOf("as400") >= 0 || OS.indexOf("os 400") >= 0) {
                    canInitParser = false;
                }
            }

            if (canInitParser) {
                new WhereClauseParser(FIND_MODE).parse(null, "1=1");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Used to rebuild the WherePhrase
     */
    private void clearForRebuild() {
        // Moves the reload results into the query: tables, select columns and joins replace the
        // old contents and grouping and ordering columns are emptied. The search condition becomes
        // the compressed expression built from searchGroups, and the and, having, extended,
        // replaced and alternative where texts, the unions and the user statement are cleared, so
        // that condition is the only one left.
        copyElements(vTables, tables);
        copyElements(vSelCols, selectColumns);
        vGroupbySelCols.removeAllElements();
        vOrderbySelCols.removeAllElements();
        copyElements(vPsqlJoin, elements);

        //we need reset here.
        searchConditionExpression = scGroup2scExpression(searchGroups);
        searchConditionExpression = ExpressionToolKit.compressExpression(searchConditionExpression);

        sAndExpression = null;
        vAndExpression.removeAllElements();
        sHavingExpression = null;
        vHavingExpression.removeAllElements();
        vUnion.removeAllElements();
        sExtWhere = null;
        sReplWhere = null;
        altWhereClause = null;
        userDefinedQueryStmt = ""; // reset userDefinedQueryStmt

        bDistinct = distinct;

        expressionString = null;
    }

    /**
     * dest is emptied and refilled from src in order, so it ends up holding the same objects as
     * src.
     */
    private void copyElements(Vector dest, Vector src) {
        if (dest != null) {
            dest.removeAllElements();
        } else {
            dest = new Vector();
        }
        for (int i=0;i<src.size();i++) {
            dest.addElement(src.elementAt(i));
        }
    }

    /**
     *  Add the specified UQueryField or UField instance to this query.
     *  @return PsqlSelColumn if successful, otherwise return null.
     */
    public PsqlSelColumn addUFieldByName(JetUResourceEntity entity, String correlationName) {
        // The entity kind is tested in this order and the first match decides. For a plain field
        // the second argument is passed as its mapping name with no correlation name; for a
        // formula it is taken as the formula's resource name; query fields merge their query and
        // return null.
        if (entity instanceof JetUFldQueryField) {
            return addUFldQueryFieldEntity(
                            (JetUFldQueryField)entity, correlationName);
        } else if (entity instanceof JetUFmlQueryField) {
            return addUFmlQueryFieldEntity(
                            (JetUFmlQueryField)entity, correlationName);
        } else if (entity instanceof JetUField ) {
            return addUFieldEntity((JetUField)entity, correlationName, null);
        } else if (entity instanceof JetUFormula) {
            return addUFormulaByName(correlationName);
        } else {
            return null;
        }
    }

    /**
     *  Add the specified UQueryField or UField instance to this query.
     *  @return PsqlSelColumn if successful, otherwise return null.
     */
    public PsqlSelColumn addUFieldByName(String resourceEntityName) {
        // The entity is looked up by name in the data source database and the same name becomes
        // the new column's mapping name; a missing universe, database or entity gives null.
        if (resourceEntityName == null || universe == null) {
            return null;
        }
        JetUDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        JetUResourceEntity entity = db.getResourceByName(resourceEntityName);
        if (entity == null) {
            return null;
        } else if (entity instanceof JetUFldQueryField) {
            return addUFldQueryFieldEntity(
                            (JetUFldQueryField)entity, resourceEntityName);
        } else if (entity instanceof JetUFmlQueryField) {
            return addUFmlQueryFieldEntity(
                            (JetUFmlQueryField)entity, resourceEntityName);
        } else if (entity instanceof JetUField ) {
            return addUFieldEntity((JetUField)entity, resourceEntityName, null);
        } else if (entity instanceof JetUFormula) {
            return addUFormulaByName(resourceEntityName);
        } else {
            return null;
        }
    }

    /**
     * The fields of the catalog query of this SQL model (the query of the mapping name in the
     * database), by their resource names, in the order of the query's fields. Empty when the
     * query is not in the catalog.
     */
    public UMapTable getMapTable() {
        UMapTable table = new UMapTable();
        JetUDatabase db = universe == null ? null : getDatabase();
        JetUQuery query = db == null ? null : db.GetQueryByResourceName(getMappingName());
        if (query != null) {
            Vector fields = query.getFields();
            for (int i = 0; i < fields.size(); i++) {
                Object field = fields.elementAt(i);
                if (field instanceof JetUQueryField)
                    table.put(((JetUQueryField) field).getResourceName(), field);
            }
        }
        return table;
    }

    /**
     * Only query fields are removed; a name that resolves to another kind of entity gives null.
     */
    public PsqlSelColumn removeQueryFieldByName(String resourceName) {
        if (resourceName == null || universe == null) {
            return null;
        }
        JetUDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        JetUResourceEntity entity = db.getResourceByName(resourceName);
        if (entity == null) {
            return null;
        } else if (entity instanceof JetUQueryField) {
            return removeQueryField((JetUQueryField)entity);
        }
        return null;
    }

    /**
     * The first select column whose mapping name matches the given column's is removed and
     * returned; null when none matches.
     */
    public PsqlSelColumn removeQueryField(PsqlSelColumn column1) {
        PsqlSelColumn toRemove = null;

        if(column1 != null) {
            toRemove = PsqlSelColumn.getSelColByMappingName(vSelCols, column1.getMappingName());
            if (toRemove != null) {
                vSelCols.removeElement(toRemove);
            }
        }
        return toRemove;
    }

    public PsqlSelColumn removeQueryField(JetUQueryField entity) {
        if(entity == null) return null;

        return removeQueryField(entity.getPsqlSelColumn());
    }

    /**
     *  Add the specified formula to this query.
     *  @return RptPsqlFormulaColumn if successful, otherwise return null.
     */
    public RptPsqlFormulaColumn addUFormulaByName(String resourceEntityName) {
        // Null when the formula is not found or already has a formula column.
        if (resourceEntityName == null || universe == null) {
            return null;
        }
        JetUDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        JetUFormula entity = db.getFormulaByResourceName(resourceEntityName);
        return addUFormula(entity);
    }

    /**
     * Merges the query found by resource name in the data source database; false when anything
     * along the way is missing or merge refuses.
     */
    public boolean mergeWithUQueryByName(String resourceName) {
        if (resourceName == null || universe == null) {
            return false;
        }
        JetUDatabase db = getDatabase();
        if (db == null) {
            return false;
        }
        JetUQuery UQ = db.GetQueryByResourceName(resourceName);
        if (UQ == null) {
            return false;
        }
        RptPsqlQuery psqlQ;
        if((psqlQ = UQ.getPsqlQuery()) == null) {
            return false;
        }
        return merge(psqlQ);
    }

    public Vector getPsqlTables() {
        return vTables;
    }

    /**
     *  Merge another query instance with this query.
     */
    public boolean merge(RptPsqlQuery q2)
    {
        return merge(q2, true, false);
    }

    public void addPsqlTable(PsqlTable psqlTable) {
        if (psqlTable != null) {
            vTables.addElement(psqlTable);
        }
    }

    /**
     * Adds a copy of q2's tables, select columns, joins and and-conditions to this query. A query
     * that is, or shares a mapping name with, one merged before is refused when ifTestMap is set;
     * otherwise a new one is recorded in mergedQueries. Tables already present are not duplicated,
     * and select columns are skipped when one with the same table.column name exists, unless
     * ifReset is set.
     */
    private boolean merge( RptPsqlQuery q2, boolean ifTestMap, boolean ifReset) {
    	if(q2 != null && q2 != this) {
            if(!resolved) {
                resolveAll();
            }

            if(containsSameMapping(q2)) {
                if(ifTestMap) {
                    return false;
                }
            } else {
                mergedQueries.addElement(q2);
            }

            int tableIndex;
            tableIndex = 0;
            int size1, size2;   // psql collection size

            // Working on a copy keeps q2's own objects unchanged; getCopy resolves q2 first when
            // needed.
            RptPsqlQuery retQuery = q2.getCopy();

            //vTables
            Vector vTemp = retQuery.getPsqlTablesVector();
            size1 = vTemp.size();
            for (int k = 0; k < size1; k++) {
                PsqlTable table = (PsqlTable)vTemp.elementAt(k);
                if (PsqlTable.getTableByTable(vTables, table) == null) {
                    vTables.addElement(table.getCopy());
                }
            }

            //vSelCols
            Vector test = retQuery.getSelColsVector();
            size1 = test.size();
            for (int k = 0; k < size1; k++) {
                PsqlSelColumn psqlSelCol = (PsqlSelColumn)test.elementAt(k);
                if (!ifReset && PsqlSelColumn.getSelColByDBColumnName(
                        vSelCols, psqlSelCol.getTableName() + "." + psqlSelCol.getName()) != null) {
                    //column exist, do none
                } else {// don't exist
                    PsqlSelColumn cloneCol = null;
                    if (psqlSelCol instanceof RptPsqlFormulaColumn) {
                        cloneCol = ((RptPsqlFormulaColumn)psqlSelCol).getFmlColumnCopy(vTables);
                    } else {
                        cloneCol = ((PsqlSelColumn)test.elementAt(k)).getCopy(vTables);
                        cloneCol.table = PsqlTable.getTableByTable(vTables, cloneCol.getPsqlTable());
                    }
                    // Merged columns lose their mapping name so that merging several queries does
                    // not produce clashing names.
                    cloneCol.setMappingName(null);    //dropping mappingName, for multi-merge support
                    vSelCols.addElement(cloneCol);
                }
            }

            //vPsqlJoin
            test = retQuery.getPsqlJoinsVector();
            size1 = test.size();
            for (int k = 0; k < size1; k++) {
                // Each copied join is rebound to the equal table of this query, with its stored
                // index and its columns looked up by name on that table.
                PsqlJoin pj = ((PsqlJoin)test.elementAt(k)).getCopy();
                vPsqlJoin.addElement(pj);
                PsqlTable result = null;
                result = PsqlTable.getTableByTable(vTables, pj.getTableFrom());
                tableIndex = vTables.indexOf(result);
                if (tableIndex >= 0) {
                    pj.setIndexOfTableFrom(tableIndex);
                }
                pj.setTableFrom(result);
                pj.setColumnFrom(result.getColumnByName(pj.getColumnFrom().getName()));

                result = PsqlTable.getTableByTable(vTables, pj.getTableTo());
                tableIndex = vTables.indexOf(result);
                if (tableIndex >= 0) {
                    pj.setIndexOfTableTo(tableIndex);
                }
                pj.setTableTo(result);

                pj.setColumnTo(result.getColumnByName(pj.getColumnTo().getName()));
            }

            //And Expression
            test = retQuery.getAndExpressionVector();

            String firstAndExpression = null;
            size2 = test.size();
            // When both queries have and-conditions, the first logic string of the merged ones is
            // prefixed with and, so an empty logic becomes and and a logic not becomes and not,
            // chaining them after the existing conditions.
            if (vAndExpression.size() > 0 && size2 > 0) {
                firstAndExpression = (String)test.elementAt(0);
                if (firstAndExpression != null) {
                    if (firstAndExpression.length() == 0)
                        firstAndExpression = "and";
                    else
                        firstAndExpression = "and " + firstAndExpression;
                } else {
                    firstAndExpression = "and";
                }
            }
            for (int k = 0; k < size2; k++) {
                vAndExpression.addElement(k == 0 && firstAndExpression != null ? firstAndExpression : test.elementAt(k));
            }

            // The merged query's uConnection is taken only when this query has no uConnection name
            // yet.
            if (connectionName == null || connectionName.length() == 0) {
                connectionName = retQuery.getConnectionName();
                uConnection = retQuery.getUConnection();
            }
            // Only whereChanged is set; whereResolved keeps its value, and getWhereClauseString
            // rebuilds because of the changed flag.
            whereChanged = true;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * True when p0 is one of the merged queries or has the same mapping name as one, compared by
     * DbTools.isStringSame.
     */
    private boolean containsSameMapping(RptPsqlQuery p0) {
        if(p0 == null) return false;

        int size = mergedQueries.size();
        for(int i = 0; i < size; i++) {
            RptPsqlQuery pq1 = (RptPsqlQuery)mergedQueries.elementAt(i);
            if(pq1 == p0) return true;
            if(DbTools.isStringSame(pq1.getMappingName(),
                            p0.getMappingName())) {
                return true;
            }
        }
        return false;
    }

    public PsqlSelColumn addUFieldEntity(JetUField field, String mappingName, String correlationName) {
        if (field == null)
            return null;

        JetUConnection uConnection = getDatabase().getConnectionByResourceName(field.getConnectionName());
        if (uConnection == null) {
            return null;
        }
        // The field must belong to a uConnection and a table known to the database, or null is
        // returned.
        JetUTableView table = uConnection.GetTableOrViewByResourceName(field.getTable().getResourceName());
        if (table == null) {
            return null;
        }
        // The query's uConnection becomes the field's uConnection, so the last field added decides
        // it.
        this.connectionName = uConnection.getResourceName();
        this.uConnection = uConnection;
        Object columnPsqlTable = null;
        //correlationName should be handled here.
        String qualifier = table.getQualifier();
        String owner = table.getOwner();
        String tableOrViewName = table.getResourceName();
        // A table already in the query with the same qualifier, owner, resource name and
        // correlation name is reused; otherwise it is built from the catalog view and added.
        PsqlTable psqlTable = PsqlTable.getTableByName(vTables,
                        qualifier,
                        owner,
                        tableOrViewName, correlationName, true);
        if (psqlTable == null) {
            psqlTable = RptPsqlTools.UTableToPsqlTable(table, isShowMappingName());
            if (psqlTable != null) {
                if (correlationName != null) {
                    psqlTable.setCorrelationName(correlationName);
                }
                vTables.addElement(psqlTable);
            }
        }
        // The field's precision serves as both precision and length of the new column, and the
        // field's resource name becomes its super mapping name.
        PsqlSelColumn psqlColumn = new PsqlSelColumn(psqlTable,
                        field.getFldName(),
                        field.getSqlType(),
                        null,
                        field.getPrecision(),
                        field.getPrecision(),
                        field.getScale(),
                        /* warning, no actual ones available */10,
                        field.getNullable(),
                        null,
                        field.getArray());
        psqlColumn.table = psqlTable;
        psqlColumn.setMappingName(mappingName);
        psqlColumn.setSuperMappingName(field.getResourceName());
        vSelCols.addElement(psqlColumn);
        whereChanged = true;
        return psqlColumn;
    }

    /**
     * Adds a select column built from the given table column.
     */
    public PsqlSelColumn addUFieldEntity(PsqlTable psqlTable, PsqlColumn psqlColumn) {
        // psqlTable is not added to vTables here, and the column gets no mapping name of its own;
        // only the table column's mapping name is recorded as super mapping name.
        PsqlSelColumn c = new PsqlSelColumn(
                psqlTable,
                psqlColumn.getName(),
                psqlColumn.getType(),
                null,
                psqlColumn.getPrecision(),
                psqlColumn.getPrecision(),
                psqlColumn.getScale(),
                10,
                psqlColumn.getNullable(),
                null,
                psqlColumn.getArray());
        c.setSuperMappingName(psqlColumn.getMappingName());
        c.table = psqlTable;
        vSelCols.addElement(c);
        whereChanged = true;
        return c;
    }

    /**
     * Returns null for a null formula or for one that already has a formula column, so through
     * this method a formula is selected at most once.
     */
    public RptPsqlFormulaColumn addUFormula(JetUFormula entity) {
        if (entity == null)
            return null;
        else if (entity != null) {
            if (RptPsqlTools.getPsqlFmlCol(vSelCols, entity) != null)
                return null;
        }
        return addUFormulaEntity(entity);
    }


	/**
	 * Adds the formula as a select column with what it needs: the catalog tables it refers to, the
	 * fields it refers to that are not yet selected, the queries of referenced query fields,
	 * merged, and referenced formulas, added the same way. The formula's column is added before
	 * its references are followed, so two formulas referring to each other stop once both are
	 * present.
	 */
	public RptPsqlFormulaColumn addUFormulaEntity(JetUFormula formula)
	{
		if (formula == null)
			return null;
		JetUDatabase db = getDatabase();

		// make sure every table the formula refers to is part of the query
		Vector refTables = RptPsqlTools.getRefTablesOfFormula(universe, formula);
		int nTables = refTables.size();
		for (int ii = 0; ii < nTables; ++ii)
		{
			JetUTableView view = (JetUTableView) refTables.elementAt(ii);
			if (view == null)
				continue;
			String qualifier = view.getQualifier();
			String owner = view.getOwner();
			String tableName = view.getTableName();
			if (PsqlTable.getTableByName(vTables, qualifier, owner, tableName, false) == null)
			{
				PsqlTable table = RptPsqlTools.UTableToPsqlTable(view, isShowMappingName());
				if (table != null)
					vTables.addElement(table);
			}
		}

		RptPsqlFormulaColumn column = new RptPsqlFormulaColumn(formula);
		vSelCols.addElement(column);

		// add the fields, query fields and formulas the formula refers to
		Vector refNames = DbTools.concatVectors(formula.getRefDbFld(), formula.getRefFormuFld());
		int nNames = refNames.size();
		for (int ii = 0; ii < nNames; ++ii)
		{
			String refName = (String) refNames.elementAt(ii);
			if (refName == null)
				continue;
			JetUResourceEntity entity = db.getResourceByName(refName);
			if (entity == null)
				continue;
			if (entity instanceof JetUField)
			{
				JetUField fld = (JetUField) entity;
				String colName = fld.getTable().getTableName() + "." + fld.getFldName();
				// A field counts as selected when a select column has the same table.column name;
				// then it is not added again.
				if (PsqlSelColumn.getSelColByDBColumnName(vSelCols, colName) == null)
					addUFieldEntity(fld, fld.getResourceName(), null);
			}
			else if (entity instanceof JetUQueryField)
			{
				merge(((JetUQueryField) entity).getQuery().getPsqlQuery());
			}
			else if (entity instanceof JetUFormula)
			{
				JetUFormula refFormula = (JetUFormula) entity;
				if (RptPsqlTools.getPsqlFmlCol(vSelCols, refFormula) == null)
					addUFormulaEntity(refFormula);
			}
		}
		whereChanged = true;
		return column;
	}

	public PsqlSelColumn addUFldQueryFieldEntity(JetUFldQueryField field, String name)
	{
		if (field == null)
			return null;
		merge(field.getQuery().getPsqlQuery());
		return null;
	}

	public PsqlSelColumn addUFmlQueryFieldEntity(JetUFmlQueryField field, String name)
	{
		if (field == null)
			return null;
		merge(field.getQuery().getPsqlQuery());
		return null;
	}

	/**
	 * Renames a table mapping name, compared case insensitive, in the tables and in the table
	 * names of the select columns; returns whether anything matched.
	 */
	public boolean replaceTabName(String strName, String strNewName) {
		boolean bFound = false;
		Vector vecTables = getPsqlTables();
		int numberOfTables = vecTables == null ? 0 : vecTables.size();
		for (int iLoop = 0; iLoop < numberOfTables; iLoop++) {
			PsqlTable tab = (PsqlTable) vecTables.elementAt(iLoop);
			if (tab.getMappingName().equalsIgnoreCase(strName)) {
				tab.setMappingName(strNewName);
				bFound = true;
			}
		}

		int numberOfCols = vSelCols == null ? 0 : vSelCols.size();
		for (int iLoop = 0; iLoop < numberOfCols; iLoop++) {
			PsqlSelColumn col = (PsqlSelColumn) vSelCols.elementAt(iLoop);
			if (col.sTableName.equalsIgnoreCase(strName)) {
				col.sTableName = strNewName;
				bFound = true;
			}
		}
		return bFound;
	}

	/**
	 * Renames a field, parameter or formula name in every stored text and list: the extended,
	 * replaced, and and having expressions, catalog column mapping names, select columns' super
	 * mapping names and conditions, formula and computed columns, and the select mapping names. A
	 * non-null result from UniverseUtil counts as a replacement, and names compare case
	 * insensitive.
	 */
	public boolean replaceFldName(String strName, String strNewName) {

		if(!resolved)
			resolveAll();
		boolean bFound = false;

		String replaced;
		if (sExtWhere != null)
		{
			if ((replaced = UniverseUtil.replaceName(sExtWhere, strName,
					strNewName)) != null)
			{
				sExtWhere = replaced;
				bFound = true;
			}
			if ((replaced = UniverseUtil.replaceParamName(sExtWhere, strName,
					strNewName)) != null)
			{
				sExtWhere = replaced;
				bFound = true;
			}
		}

		if (sReplWhere != null)
		{
			if ((replaced = UniverseUtil.replaceName(sReplWhere, strName,
					strNewName)) != null)
			{
				sReplWhere = replaced;
				bFound = true;
			}
			if ((replaced = UniverseUtil.replaceParamName(sReplWhere, strName,
					strNewName)) != null)
			{
				sReplWhere = replaced;
				bFound = true;
			}
		}

		int intQSize = vTables == null ? 0 : vTables.size();
		for (int intIndex = 0; intIndex < intQSize; intIndex++)
		{
			PsqlTable qtb = (PsqlTable) vTables.elementAt(intIndex);
			Vector vecCols = qtb.getColumns();
			int tmpIndex = vecCols == null ? 0 : vecCols.size();
			for (int jj = 0; jj < tmpIndex; jj++)
			{
				PsqlColumn aColumn = (PsqlColumn) vecCols.elementAt(jj);
				if (aColumn.getMappingName().equalsIgnoreCase(strName))
				{
					aColumn.setMappingName(strNewName);
					bFound = true;
				}
			}
		}

		if (sAndExpression != null)
		{
			if ((replaced = UniverseUtil.replaceName(sAndExpression, strName,
					strNewName)) != null)
			{
				sAndExpression = replaced;
				bFound = true;
			}
			if ((replaced = UniverseUtil.replaceParamName(sAndExpression,
					strName, strNewName)) != null)
			{
				sAndExpression = replaced;
				bFound = true;
			}
		}

		String temp;
		String replacedParam;
		int iLoop, lenth = vAndExpression == null ? 0 : vAndExpression.size();
		// Each changed element is removed and the new text inserted at the same index, so the
		// vector keeps its order.
		for (iLoop = lenth - 1; iLoop >= 0; iLoop--)
		{
			temp = (String) vAndExpression.elementAt(iLoop);
			replaced = UniverseUtil.replaceName(temp, strName, strNewName);
			if (replaced != null)
			{
				vAndExpression.removeElementAt(iLoop);
				replacedParam = UniverseUtil.replaceParamName(replaced, strName, strNewName);
				if (replacedParam != null)
					vAndExpression.insertElementAt(replacedParam, iLoop);
				else
					vAndExpression.insertElementAt(replaced, iLoop);

				bFound = true;
			}
			else
			{
				replacedParam = UniverseUtil.replaceParamName(temp, strName, strNewName);
				if (replacedParam != null)
				{
					vAndExpression.removeElementAt(iLoop);
					vAndExpression.insertElementAt(replacedParam, iLoop);

					bFound = true;
				}
			}
		}

		if (sHavingExpression != null)
		{
			if ((replaced = UniverseUtil.replaceName(sHavingExpression,
					strName, strNewName)) != null)
			{
				sHavingExpression = replaced;
				bFound = true;
			}
			if ((replaced = UniverseUtil.replaceParamName(sHavingExpression,
					strName, strNewName)) != null)
			{
				sHavingExpression = replaced;
				bFound = true;
			}
		}

		lenth = vHavingExpression == null ? 0 : vHavingExpression.size();
		for (iLoop = 0; iLoop < lenth; iLoop++)
		{
			temp = (String) vHavingExpression.elementAt(iLoop);
			replaced = UniverseUtil.replaceName(temp, strName, strNewName);
			if (replaced != null)
			{
				vHavingExpression.removeElementAt(iLoop);
				replacedParam = UniverseUtil.replaceParamName(replaced, strName, strNewName);
				if (replacedParam != null)
					vHavingExpression.insertElementAt(replacedParam, iLoop);
				else
					vHavingExpression.insertElementAt(replaced, iLoop);

				bFound = true;
			}
			else
			{
				replacedParam = UniverseUtil.replaceParamName(temp, strName, strNewName);
				if (replacedParam != null)
				{
					vHavingExpression.removeElementAt(iLoop);
					vHavingExpression.insertElementAt(replacedParam, iLoop);

					bFound = true;
				}
			}
		}

		int intPSqlSize = vSelCols == null ? 0 : vSelCols.size();
		for (int intIndex = 0; intIndex < intPSqlSize; intIndex++)
		{
			PsqlSelColumn c = (PsqlSelColumn) vSelCols
					.elementAt(intIndex);
			if (c.getSuperMappingName() == null)
			{
				// A formula column of the old name is rebound to the resource of the new name, and
				// an unbound computed column with the old mapping name takes the new one.
				if (c instanceof RptPsqlFormulaColumn && strName.equalsIgnoreCase(c.getName()))
				{
					((RptPsqlFormulaColumn) c)
							.setUFormulaEntity((JetUFormula) uConnection
									.getDatabase().getResourceByName(strNewName));
					c.setSuperMappingName(strNewName);
					c.setName(strNewName);
				}
				else if (!(c instanceof RptPsqlFormulaColumn) && c.isCompCol() && c.getMappingName().equalsIgnoreCase(strName))
				{
					c.mappingName = strNewName;
				}
			}
			else if (c.getSuperMappingName().equalsIgnoreCase(strName))
			{
				c.setSuperMappingName(strNewName);
				bFound = true;
			}

			String strTemp;
			Vector vecConditions = c.getConditionsVector();
			int intConSize = vecConditions == null ? 0 : vecConditions.size();

			// Name and parameter replacements are applied one after the other to the same
			// condition, which is written back only when one of them hit.
			for (int jj = intConSize - 1; jj >= 0; jj--)
			{
				boolean returnHitFlag = false;

				strTemp = (String) vecConditions.elementAt(jj);

				if (strTemp != null)
				{
					replaced = UniverseUtil.replaceName(strTemp, strName,
							strNewName);
					if (replaced != null)
					{
						strTemp = replaced;
						bFound = true;
						returnHitFlag = true;
					}

					replaced = UniverseUtil.replaceParamName(strTemp, strName,
							strNewName);
					if (replaced != null)
					{
						strTemp = replaced;
						bFound = true;
						returnHitFlag = true;
					}
				}

				if (returnHitFlag)
				{
					vecConditions.removeElementAt(jj);
					vecConditions.insertElementAt(strTemp, jj);
				}
			}
		}

		lenth = vecSelColMappingNames == null ? 0 : vecSelColMappingNames
				.size();
		for (iLoop = 0; iLoop < lenth; iLoop++)
		{
			temp = (String) vecSelColMappingNames.elementAt(iLoop);

			if (temp.equalsIgnoreCase(strName))
			{
				vecSelColMappingNames.set(iLoop, strNewName);
			}
		}
		return bFound;
	}

	/**
	 * Resolves this query first, then builds a copy. Tables, select columns, resolved joins and
	 * unions get their own copies. The expression vectors are new vectors holding the same
	 * strings. The universe, connection, loadedJetQuery and objConnectInfo are shared with the
	 * original.
	 */
	public RptPsqlQuery getCopy()
	{

		// The copy starts resolved from the no-argument constructor; after its tables, columns and
		// joins are copied, resolveJoins and resolveFormulaColumns run on it, which clear that
		// flag if resolve errors are collected.
		RptPsqlQuery copy = new RptPsqlQuery();

		if(!resolved)
			resolveAll();

		copy.ver = this.ver;

		copy.loadedJetQuery = this.loadedJetQuery;

		copy.universe = this.universe;

		copy.dataSourceName = this.dataSourceName;

		copy.mappingName = this.mappingName;

		copy.sExtWhere = this.sExtWhere;

		copy.sReplWhere = this.sReplWhere;

		copy.altWhereClause = this.altWhereClause;

		copy.bDistinct = this.bDistinct;

		copy.bIgnorePredicateIfParamIsNull = this.bIgnorePredicateIfParamIsNull;

		copy.rptUserName = this.rptUserName;

		copy.username = this.username;

		copy.password = this.password;

		copy.share = this.share;

		// Tables
		int nTables = this.vTables.size();
		copy.vTables = new Vector(nTables);
		for (int ii = 0; ii < nTables; ++ii)
		{
			PsqlTable tab = (PsqlTable) this.vTables.elementAt(ii);
			copy.vTables.addElement(tab.getCopy());
		}

		try {
			copy.searchConditionExpression = ExpressionToolKit.cloneExpression(this.searchConditionExpression);
		} catch (ConditionException e) {
		}

		copy.sAndExpression = this.sAndExpression;

		copy.vAndExpression = this.vAndExpression == null ? null
				: (Vector)this.vAndExpression.clone();

		copy.sHavingExpression = this.sHavingExpression;

		copy.vHavingExpression = this.vHavingExpression == null ? null
				: (Vector)this.vHavingExpression.clone();

		copy.userDefinedQueryStmt = this.userDefinedQueryStmt;

		int nColNames = this.vecSelColMappingNames.size();
		for (int ii = 0; ii < nColNames; ++ii)
		{
			String colName = (String)this.vecSelColMappingNames.elementAt(ii);
			if (colName != null)
				copy.vecSelColMappingNames.addElement(colName);
		}

		copy.bStateOfUnqualifiedName = this.bStateOfUnqualifiedName;

		copy.bStateOfJoinOnForeignKeys = this.bStateOfJoinOnForeignKeys;
		copy.bStateOfJoinOnPrimaryKey = this.bStateOfJoinOnPrimaryKey;
		copy.bStateOfJoinOnLikeName = this.bStateOfJoinOnLikeName;
		copy.bStateOfProhibitCartesianProducts = this.bStateOfProhibitCartesianProducts;
		copy.bStateOfShowTableNames = this.bStateOfShowTableNames;

		copy.bShowMappingName = this.bShowMappingName;

		copy.objConnectInfo = this.objConnectInfo;
		copy.uConnection = this.uConnection;

		copy.connectionName = this.connectionName;

		// The copy's merged list also holds this query, so merging this query back into the copy
		// is refused.
		copy.mergedQueries = (Vector)this.mergedQueries.clone();
		copy.mergedQueries.addElement(this);

		int nSCols = this.vSelCols.size();
		for (int ii = 0; ii < nSCols; ++ii)
		{
			PsqlSelColumn col = (PsqlSelColumn) this.vSelCols.elementAt(ii);

			if (col != null) {
				PsqlSelColumn copyColumn = col.getCopy(copy.vTables);
				copy.vSelCols.addElement(copyColumn);
			}
		}

		int nJoins = this.vPsqlJoin.size();
		for (int ii = 0; ii < nJoins; ++ii)
		{
			PsqlJoin join = (PsqlJoin) this.vPsqlJoin.elementAt(ii);
			// Unresolved joins are not copied.
			if (join != null && !join.isNotResolved())
				copy.vPsqlJoin.addElement(join.getCopy());
		}

		copy.resolveJoins();

		copy.resolveFormulaColumns();

		int nUnion = this.vUnion.size();
		copy.vUnion = new Vector(nUnion);
		for (int ii = 0; ii < nUnion; ++ii)
		copy.vUnion.addElement(((PsqlUnion) this.vUnion.elementAt(ii)).getCopy());

		copy.pathName = this.pathName;

		return copy;
	}

	/**
	 * Returns the cached connection if there is one. Otherwise it returns the connection of the
	 * last table that resolves to one. Without that it falls back to the database connection when
	 * universe is set, and returns null when nothing is found.
	 */
	public JetUConnection getUConnection()
	{
		if (uConnection != null)
			return uConnection;

		JetUConnection conn = null;
		int size = vTables.size();
		// Tables are searched from the last back; the connection found is returned but not stored
		// in uConnection.
		for (int ii = size - 1; ii >= 0; --ii)
		{
			PsqlTable table = (PsqlTable) vTables.elementAt(ii);
			if (table == null)
				continue;

			JetUTableView jTable = getDatabase().GetTableOrViewByRealName(table
					.getConnection(), table.getName());
			if (jTable != null)
			{
				conn = jTable.getConnection();
				if (conn != null)
					return conn;
			}
		}

		if (universe != null)
			conn = getDatabase().getConnection();
		return conn;
	}

    public String getConnectionName() {
		return connectionName;
	}

	/**
	 * Replaces every @name reference in the given text by its quoted table.column form.
	 */
	private String resolveStatement(String paramValue)
	{
		// A small scanner: @ starts a name of letters, digits and underscores, or a double-quoted
		// name, and each name is replaced by resolveReference. @Amount > 5 becomes ORDERS.AMOUNT >
		// 5 when Amount is a field of table ORDERS; unknown names stay as written. Under the
		// object protocol the text comes back unchanged.
		if (StringTools.nullOrAllSpaces(paramValue) || this.isMirevoObjProtocal())
			return paramValue;
		StringBuffer strBuf = new StringBuffer();
		StringBuffer nameBuf = new StringBuffer();
		int state = 0;
		int i = 0;
		int len = paramValue.length();
		char ch = 0;
		while (i < len)
		{
			ch = paramValue.charAt(i);
			switch (state)
			{
			case 0:
				if (ch == '@')
				{
					state = 1;
					nameBuf.setLength(0);
					i++;
				}
				else
				{
					strBuf.append(ch);
					i++;
				}
				break;
			// A character outside the name ends it without being consumed, so state 0 copies it on
			// the next pass.
			case 1:
				if (ch == '"')
				{
					state = 2;
					nameBuf.append(ch);
					i++;
				}
				else if (Character.isLetterOrDigit(ch) || ch == '_')
				{
					nameBuf.append(ch);
					i++;
				}
				else
				{
					// end of the name; the current character is handled again in state 0
					state = 0;
					strBuf.append(resolveReference(nameBuf.toString()));
				}
				break;
			case 2:
				nameBuf.append(ch);
				i++;
				if (ch == '"')
				{
					state = 0;
					strBuf.append(resolveReference(nameBuf.toString()));
				}
				break;
			}
		}
		// A name that runs to the end of the text is resolved too.
		if (state != 0)
		{
			strBuf.append(resolveReference(nameBuf.toString()));
		}
		return strBuf.toString();
	}

	/**
	 * Gives the quoted table.column form for a field or query-field key. Any other key, and every
	 * key when universe is null, comes back as "@" + key, so the reference stays
	 * as written. Quoting characters are refreshed from the connection on each call.
	 */
	private String resolveReference(String key)
	{

		uConnection = getUConnection();
		if (uConnection != null)
		{
			strExtraNameChar = getSupportInfo().getExtraNameChar();
			strQuoteChar = getSupportInfo().getQuoteChar();
			strExtraKeywords = getSupportInfo().getExtraKeywords();
		}

		// The table name comes from sqlMapInfo's table map, by the field's upper case table
		// resource name, when a map is set.
		if (universe == null)
			return "@" + key;

		JetUResourceEntity obj = getDatabase().getResourceByName(SqlTools.removeQuotes(
				key));
		if (obj != null)
		{
			if (obj instanceof JetUField)
			{
				JetUField fld = (JetUField) obj;
				return DbTools.quotedWhenNeed(sqlMapInfo == null ? fld.getTable()
						.getTableName() : (String) sqlMapInfo.getTabMap().get(
						fld.getTable().getResourceName().toUpperCase()),
						strExtraNameChar, strQuoteChar, strExtraKeywords)
						+ "."
						+ DbTools.quotedWhenNeed(fld.getFldName(), strExtraNameChar,
								strQuoteChar, strExtraKeywords);
			}
			else if (obj instanceof JetUFldQueryField)
			{
				JetUFldQueryField nqf = (JetUFldQueryField) obj;
				return DbTools.quotedWhenNeed(nqf.getTable().getTableName(),
						strExtraNameChar, strQuoteChar, strExtraKeywords)
						+ "."
						+ DbTools.quotedWhenNeed(nqf.getFldName(), strExtraNameChar,
								strQuoteChar, strExtraKeywords);
			}
		}
		return "@" + key;
	}

	/**
	 * @return Returns the parameter value pairs.
	 */
	public Hashtable getParameterValuePairs()
	{
		return paramValues;
	}

	/**
	 * @return Returns the parameter object pairs.
	 */
	public Hashtable getParameterObjectPairs()
	{
		return paramObjects;
	}

	/**
	 * @return Returns the formula value pairs.
	 */
	public Hashtable getFormulaValuePairs()
	{
		return formulaWheres;
	}

	/**
	 * @return Returns the mapping name formula pairs.
	 */
	public Hashtable getMappingNameFormulaPairs()
	{
		return mappingFormulas;
	}

	/**
	 * Applies each parameter entry to the first mapping name of its MappingName[] key, then does
	 * the same for every union query. Keys of paramObjects must be MappingName[] arrays or the
	 * cast fails. Union queries that cannot be found by dataSourceName and name are skipped.
	 */
	private void prepareJoinConditions()
	{
		Object objKey = null;
		Object objValue = null;

		// Values go to the nodes recorded by parsing. For each union query, its parameter objects
		// are replaced by this query's parameter with the same single mapping name and its values
		// by this query's values for the same keys, and the union query then applies them in turn.
		for (Enumeration enum1 = paramObjects.keys(); enum1
				.hasMoreElements();)
		{
			objKey = enum1.nextElement();
			objValue = paramObjects.get(objKey);
			if (objValue != null && objValue instanceof JetUParameter)
			{
				applyParameterValue(((MappingName[]) objKey)[0], paramValues.get(objValue),
						(JetUParameter) objValue);
			}
		}

		int count = vUnion.size();
		if (count > 0)
		{
			PsqlUnion union = null;

			for (int i = 0; i < count; i++)
			{
				union = (PsqlUnion) vUnion.elementAt(i);
				JetUQuery unionUQuery = universe.GetQueryByResourceName(dataSourceName, union.getUnionQuery());

				if (unionUQuery != null)
				{
					RptPsqlQuery unionQuery = unionUQuery.getPsqlQuery();

					// pass this query's parameters and their values on to the union query
					Enumeration enuKey = unionQuery.paramObjects.keys();
					while(enuKey.hasMoreElements())
					{
						Object oldPO = enuKey.nextElement();
						unionQuery.paramObjects.put((MappingName[]) oldPO,
								(JetUParameter) findBySingleName(paramObjects, (MappingName[]) oldPO));
					}

					enuKey = unionQuery.paramValues.keys();
					while(enuKey.hasMoreElements())
					{
						Object oldPValue = enuKey.nextElement();
						unionQuery.paramValues.put(oldPValue, paramValues.get(oldPValue));
					}
					unionQuery.prepareJoinConditions();
				}
			}
		}
	}

	private void applyParameterValues(Hashtable params,
			Hashtable pairs)
	{
		Object objKey = null;
		Object objValue = null;
		for (Enumeration enu = params.keys(); enu.hasMoreElements();)
		{
			objKey = enu.nextElement();
			objValue = params.get(objKey);
			if (objValue != null && objValue instanceof JetUParameter)
			{
				applyParameterValue(objKey, paramValues.get(objValue), (JetUParameter) objValue);
			}
		}
	}


    /**
     * Stores the SQL text of a parameter's value in a mapping name node. The value is the recorded
     * ParamDesc's when there is one, otherwise the parameter's own. An all-values array sets
     * isAll4Parm instead of a value; any other value is formatted by type with escaping, and a
     * non-null formatted value clears localId.
     */
    private void applyParameterValue(Object critNode, Object paramDesc, JetUParameter parm) {
        if (LOG.isDebugEnabled()) {
            String parmName = (parm == null) ? "" : parm.name.get();
            LOG.debug(toName() + "\tsetParameterValue... for parameter:" + parmName);
        }
        if (critNode != null) {
            if (critNode instanceof MappingName) {
                DbValue aValue = null;
                if ((paramDesc != null) && (paramDesc instanceof ParamDesc)) {
                    aValue = ((ParamDesc) paramDesc).getValue();
                } else {
                    aValue = parm.getValue();
                }

                if ((aValue instanceof fArray) && (((fArray) aValue).isAll())) {
                    ((MappingName) critNode).isAll4Parm = true;
                } else {
                    ((MappingName) critNode).paramVal = this.getValueOfRptParameter(parm.type.get(), aValue, this.universe, this.uConnection, ((MappingName) critNode).isSqlParam, this.getSupportInfo(), true);
                    ((MappingName) critNode).isAll4Parm = false;
                }
                if (((MappingName) critNode).paramVal != null) {
                    ((MappingName) critNode).localId = false;
                }
            } else if ((critNode instanceof ValueExpressionPrimary) && (paramDesc != null) && (paramDesc instanceof ParamDesc)) {
                ((ValueExpressionPrimary) critNode).paramValue = this.getValueOfRptParameter(((ParamDesc) paramDesc).type, ((ParamDesc) paramDesc).getValue(), this.universe, this.uConnection, ((MappingName) critNode).isSqlParam, this.getSupportInfo());

            }
        }
    }

    public static String getSqlStringOfFormula(JetUFormula aFormula, Hashtable parmList, JetUUniverse universe,
            JetUConnection uConnection, JetUJdbcSupportInfo supportInfo) {
        return RptPsqlQuery.getSqlStringOfFormula(aFormula, parmList, universe, uConnection, false, supportInfo);
    }

    public static String getSqlStringOfFormula(JetUFormula aFormula, Hashtable parmList, JetUUniverse universe,
            JetUConnection uConnection, boolean fromedp, JetUJdbcSupportInfo supportInfo) {
        return RptPsqlQuery.getSqlStringOfFormula(aFormula, parmList, universe, uConnection, fromedp, supportInfo, "", null);
    }

    /**
     * A constant formula is evaluated with the given parameters and formatted as a literal;
     * otherwise its SQL tree is converted, without the user name and loaded formula. A formula
     * that yields no SQL comes back as @ and its resource name, so the reference stays.
     */
    public static String getSqlStringOfFormula(JetUFormula aFormula, Hashtable parmList, JetUUniverse universe,
            JetUConnection uConnection, boolean fromedp, JetUJdbcSupportInfo supportInfo, String rptUserName, JavaFormula jfml) {
        String nodeSql = null;
        SqlwNode node = null;
        if (aFormula.isConstant()) {
            nodeSql = RptPsqlQuery.getSqlStringOfNode(aFormula, node, parmList, universe, uConnection, fromedp, supportInfo, rptUserName, jfml);
        } else {
            try {
                node = aFormula.getSqlWhere();
            } catch (Exception e) {
                if (RptPsqlQuery.LOG.isErrorEnabled()) {
                    RptPsqlQuery.LOG.error("", e);
                }
            }
            nodeSql = RptPsqlQuery.getSqlStringOfNode(aFormula, node, parmList, universe, uConnection, supportInfo);
        }

        if (nodeSql == null) {
            nodeSql = "@" + aFormula.getResourceName();
        }
        return nodeSql;
    }

    /**
     * Recomputes the SQL of each formula key of formulaWheres with the given parameters, storing
     * the empty string when there is none; a non-constant formula whose SQL tree cannot be read
     * keeps its previous entry.
     */
    public void getSqlWhereOfFormula(Hashtable parmList, JavaFormula jfml) {
        SqlwNode node = null;
        String strFmla = null;
        Enumeration emu = this.formulaWheres.keys();
        while (emu.hasMoreElements()) {
            JetUFormula fml = (JetUFormula) emu.nextElement();
            if (fml != null) {
                if (fml.isConstant()) {
                    strFmla = RptPsqlQuery.getSqlStringOfNode(fml, node, parmList, this.universe, this.uConnection, (JetUJdbcSupportInfo) this.getSupportInfo(), this.rptUserName, jfml);
                    this.formulaWheres.put(fml, strFmla == null ? "" : strFmla);
                } else {
                    try {
                        node = fml.getSqlWhere();
                    } catch (Exception e) {
                        if (RptPsqlQuery.LOG.isErrorEnabled()) {
                            RptPsqlQuery.LOG.error("", e);
                        }
                        continue;
                    }
                    strFmla = RptPsqlQuery.getSqlStringOfNode(fml, node, parmList, this.universe, this.uConnection, (JetUJdbcSupportInfo) this.getSupportInfo(), this.rptUserName, jfml);
                    this.formulaWheres.put(fml, strFmla == null ? "" : strFmla);
                }
            }
        }
    }

    /**
     * Same as the two-argument form but through buildNodeSql, which takes parameter values from
     * paramValues and also handles constant formulas.
     */
    public void getSqlWhereOfFormula(JavaFormula jfml) {
        SqlwNode node = null;
        String strFmla = null;
        Enumeration emu = this.formulaWheres.keys();
        while (emu.hasMoreElements()) {
            JetUFormula fml = (JetUFormula) emu.nextElement();

            if (fml != null) {
                try {
                    node = fml.getSqlWhere();
                } catch (Exception e) {
                    if (RptPsqlQuery.LOG.isErrorEnabled()) {
                        RptPsqlQuery.LOG.error("", e);
                    }
                    continue;
                }
                strFmla = this.buildNodeSql(fml, node, jfml);
                this.formulaWheres.put(fml, strFmla == null ? "" : strFmla);
            }
        }
    }

    /**
     * Gives each mapping name that refers to a formula that formula's SQL and clears its localId;
     * a formula without SQL sets localId instead.
     */
    public void resolveFormulaWhere(JavaFormula jfml) {
        this.getSqlWhereOfFormula(jfml);
        String strWhere = null;

        Enumeration emu = this.mappingFormulas.keys();
        while (emu.hasMoreElements()) {
            MappingName critNode = (MappingName) emu.nextElement();
            JetUFormula aFormula = (JetUFormula) this.mappingFormulas.get(critNode);

            if ((aFormula != null) && (critNode != null)) {
                strWhere = (String) this.formulaWheres.get(aFormula);
                if ((strWhere != null) && (strWhere.length() > 0)) {
                    critNode.paramVal = strWhere;
                    critNode.localId = false;
                } else {
                    critNode.localId = true;
                }
            }
        }
    }

    /**
     * Like resolveFormulaWhere(JavaFormula) but with the given parameters; SQL equal to the
     * ALLVALUE literal sets isAll4Parm on the mapping name instead of a value.
     */
    public void resolveFormulaWhere(Hashtable parmList, JavaFormula jfml) {
        this.getSqlWhereOfFormula(parmList, jfml);
        String strWhere = null;

        Enumeration emu = this.mappingFormulas.keys();
        while (emu.hasMoreElements()) {
            MappingName critNode = (MappingName) emu.nextElement();
            JetUFormula aFormula = (JetUFormula) this.mappingFormulas.get(critNode);
            if ((aFormula != null) && (critNode != null)) {
                strWhere = (String) this.formulaWheres.get(aFormula);
                if ((strWhere != null) && (strWhere.length() > 0)) {
                    if (strWhere == "ALLVALUE") {
                        critNode.isAll4Parm = true;
                    } else {
                        critNode.paramVal = strWhere;
                        critNode.isAll4Parm = false;
                    }
                    critNode.localId = false;
                } else {
                    critNode.localId = true;
                }
            }
        }
    }

    public String getFormulaString() {
        return this.strFormula;
    }

    /**
     * True when the formula cannot be given as SQL: always under the object protocol. A constant
     * formula gives false and records its referenced parameters in paramValues with their
     * ParamDesc. Other formulas give true when their SQL tree cannot be read or converted, and the
     * converted text is kept in strFormula.
     */
    public boolean getLocalId(JetUFormula aFormula) {
        if (this.isMirevoObjProtocal()) {
            return true;
        }

        boolean localId = false;
        if (aFormula != null) {
            if (aFormula.isConstant()) {
                JetUParameter aParm = null;
                Vector refParamFld = aFormula.getRefParamFld();
                for (int i = 0; i < refParamFld.size(); i++) {
                    String name = (String) refParamFld.elementAt(i);
                    aParm = (JetUParameter) this.universe.getResourceByName(this.dataSourceName,
                            this.mappingName, name);
                    this.paramValues.put(aParm, aParm.getParamDesc());
                }
                return false;
            } else {
                SqlwNode node = null;
                try {
                    node = aFormula.getSqlWhere();
                } catch (Exception e) {
                    return true;
                }
                this.strFormula = RptPsqlQuery.getSqlStringOfNode(aFormula, node, null, this.universe,
                    this.uConnection, this.getSupportInfo(), this.rptUserName, null);
                if (this.strFormula == null) {
                    localId = true;
                }
            }
        }

        return localId;
    }

    public static String getValueOfRptParameter(String type, DbValue aValue, JetUUniverse universe,
            JetUConnection uConnection, boolean isSqlType, JetUSupportInfo supportInfo) {
        return RptPsqlQuery.getValueOfRptParameter(type, aValue, universe, uConnection, isSqlType, supportInfo,
                false);
    }

    /**
     * Formats a value as SQL text by type name, compared case insensitive. A null value gives the
     * null placeholder for arrays and toString otherwise. An all-values array gives its
     * placeholder followed by or 1=1, such as (1) or 1=1 for numbers. Other arrays become
     * parenthesised lists, so values whose text is 1 and 2 give ( 1,2).
     */
    public static String getValueOfRptParameter(String type, DbValue aValue, JetUUniverse universe,
            JetUConnection uConnection, boolean isSqlType, JetUSupportInfo supportInfo, boolean isEscape) {
        if (aValue.bNull) {
            if (aValue instanceof fArray) {
                return RptPsqlQuery.getMutiValueParameterNullStringValue(uConnection,
                        ((fArray) aValue).getSqlType(), universe, supportInfo);
            } else {
                return aValue.toString();
            }
        } else {
            if ((aValue instanceof fArray) && ((fArray) aValue).isAll()) {
                String nullValue = RptPsqlQuery.getMutiValueParameterNullStringValue(uConnection,
                        ((fArray) aValue).getSqlType(), universe, supportInfo);
                return nullValue + " or 1=1";
            } else if (type.equalsIgnoreCase("string")) {
                String escapeChars = null;
                String escapeReplaced = null;
                if (isEscape && uConnection instanceof JetUJDBCConnection) {
                    escapeChars = ((JetUJDBCConnection) uConnection).getEscapeCharacter();
                    escapeReplaced = ((JetUJDBCConnection) uConnection).getEscapeReplaced();
                }
                if (aValue instanceof fArray) {
                    DbValue[] temp = ((fArray) aValue).value;
                    StringBuffer buf = new StringBuffer();
                    buf.append("( ");
                    for (int i = 0; i < temp.length; i++) {
                        String strTmp = new CharBinaryFormat("XX").format(temp[i]);
                        if ((escapeChars != null) && (strTmp != null)) {
                            String oriVal = strTmp;
                            strTmp = strTmp.replace(escapeChars, escapeReplaced);
                            if (RptPsqlQuery.LOG.isDebugEnabled()) {
                                RptPsqlQuery.LOG.debug(
                                        "\t###EscapeReplaceCharacters### RptPsqlQuery.getValueOfRptParameter()... replace string-type of multi parameter's value: oriVal =" + oriVal + ", newVal =" + strTmp + "; strEscapeCharacters =" + escapeChars + ", strEscapeReplaced=" + escapeReplaced);
                            }
                        }
                        buf.append(convertStringString(strTmp));
                        buf.append(",");
                    }
                    // The trailing comma is removed; for an empty array the space after the
                    // opening parenthesis goes instead, giving ().
                    buf.deleteCharAt(buf.length() - 1);
                    buf.append(")");
                    return buf.toString();
                } else {
                    String strTmp = new CharBinaryFormat("XX").format(aValue);
                    if (isSqlType) {
                        return strTmp;
                    }
                    if ((escapeChars != null) && (strTmp != null)) {
                        String oriVal = strTmp;
                        strTmp = strTmp.replace(escapeChars, escapeReplaced);
                        if (RptPsqlQuery.LOG.isDebugEnabled()) {
                            RptPsqlQuery.LOG.debug(
                                    "\t###EscapeReplaceCharacters### RptPsqlQuery.getValueOfRptParameter()... replace string-type of parameter's value: oriVal =" + oriVal + ", newVal =" + strTmp + "; strEscapeCharacters =" + escapeChars + ", strEscapeReplaced=" + escapeReplaced);
                        }
                    }
                    return convertStringString(strTmp);
                }
            } else if (type.equalsIgnoreCase("date")) {
                // Dates, times and timestamps are written with the connection's date, time or
                // timestamp format and passed to convertDateString.
                if (aValue instanceof fArray) {
                    DbValue[] temp = ((fArray) aValue).value;
                    StringBuffer buf = new StringBuffer();
                    buf.append("( ");
                    for (int i = 0; i < temp.length; i++) {
                        String strTmp = ((DbDateTime) temp[i]).toFormatString(uConnection.getDateFormat());
                        buf.append(convertDateString(strTmp, universe, uConnection, supportInfo));
                        buf.append(",");
                    }
                    buf.deleteCharAt(buf.length() - 1);
                    buf.append(")");
                    return buf.toString();
                } else {
                    String strTmp = ((DbDateTime) aValue).toFormatString(uConnection.getDateFormat());
                    return convertDateString(strTmp, universe, uConnection, supportInfo);
                }
            } else if (type.equalsIgnoreCase("time")) {
                if (aValue instanceof fArray) {
                    DbValue[] temp = ((fArray) aValue).value;
                    StringBuffer buf = new StringBuffer();
                    buf.append("( ");
                    for (int i = 0; i < temp.length; i++) {
                        String strTmp = ((DbDateTime) temp[i]).toFormatString(uConnection.getTimeFormat());
                        buf.append(convertDateString(strTmp, universe, uConnection, supportInfo));
                        buf.append(",");
                    }
                    buf.deleteCharAt(buf.length() - 1);
                    buf.append(")");
                    return buf.toString();
                } else {
                    String strTmp = ((DbDateTime) aValue).toFormatString(uConnection.getTimeFormat());
                    return convertDateString(strTmp, universe, uConnection, supportInfo);
                }
            } else if (type.equalsIgnoreCase("datetime")) {
                if (aValue instanceof fArray) {
                    DbValue[] temp = ((fArray) aValue).value;
                    StringBuffer buf = new StringBuffer();
                    buf.append("( ");
                    for (int i = 0; i < temp.length; i++) {
                        String strTmp = ((DbDateTime) temp[i]).toFormatString(uConnection.getTimestampFormat());
                        buf.append(convertDateString(strTmp, universe, uConnection, supportInfo));
                        buf.append(",");
                    }
                    buf.deleteCharAt(buf.length() - 1);
                    buf.append(")");
                    return buf.toString();
                } else {
                    String strTmp = ((DbDateTime) aValue).toFormatString(uConnection.getTimestampFormat());
                    return convertDateString(strTmp, universe, uConnection, supportInfo);
                }
            } else if ((aValue instanceof fArray) && ((fArray) aValue).isAll()) {
                return "ALLVALUE";
            } else if (aValue instanceof fArray) {
                DbValue[] temp = ((fArray) aValue).value;
                StringBuffer buf = new StringBuffer();
                buf.append("( ");
                for (int i = 0; i < temp.length; i++) {
                    buf.append(temp[i].toString());
                    buf.append(",");
                }
                buf.deleteCharAt(buf.length() - 1);
                buf.append(")");
                return buf.toString();
            } else {
                return aValue.toString();
            }
        }

    }

    /**
     * Placeholder list for a multi-value parameter without values: (1) for numeric and boolean
     * types, ('') for strings, the current moment in the connection's format for date and time
     * types, and the empty string otherwise.
     */
    public static String getMutiValueParameterNullStringValue(JetUConnection uConnection, int type,
            JetUUniverse universe, JetUSupportInfo supportInfo) {
        // Types.DATE, Time, Datetime
        if (Types.isNumeric(type)) {
            return "(1)";
        } else if (Types.isStringType(type)) {
            return "('')";
        } else if (Types.isTimeType(type)) {
            DateFormat df = null;
            String timeStr = null;
            String format = null;
            if (Types.isDate(type)) {
                format = uConnection.getDateFormat();
            } else if (Types.isTime(type)) {
                format = uConnection.getTimeFormat();
            } else if (Types.isTimestamp(type)) {
                format = uConnection.getTimestampFormat();
            }
            df = new SimpleDateFormat(format);
            timeStr = df.format(new Date());
            return "(" + convertDateString(timeStr, universe, uConnection, supportInfo) + ")";
        } else if (Types.isBoolean(type)) {
            return "(1)";
        } else {
            return "";
        }
    }

    /**
     * Wraps a formatted date for the database kind of the support info: cdate('...') for DB_ACCESS
     * and DB_EXCEL, a single-quoted string otherwise.
     */
    public static String convertDateString(String date, JetUUniverse universe, JetUConnection uConnection,
            JetUSupportInfo supportInfo) {
        String answer = null;
        int db = RptPsqlQuery.isWhichDB(supportInfo);
        switch (db) {
            case DbTools.DB_ACCESS:
            case DbTools.DB_EXCEL:
                answer = "cdate('" + date + "')";
                break;
            default:
                answer = "'" + date + "'";
        }

        return answer;
    }

    /**
     * + for DB_SQLSERVER and DB_ACCESS, || for every other database kind, including when no
     * support info is given.
     */
    public static String getConcatOP(JetUSupportInfo supportInfo) {
        int db = RptPsqlQuery.isWhichDB(supportInfo);
        String answer = " || ";
        switch (db) {
            case DbTools.DB_SQLSERVER:
            case DbTools.DB_ACCESS:
                answer = " + ";
                break;
            default:
        }

        return answer;
    }

    public String convertDateString(String date) {
        return RptPsqlQuery.convertDateString(date, this.universe, this.uConnection, this.getSupportInfo());
    }

    public static String convertStringString(String str) {
        return DbTools.makeSqlString(str);
    }

    /**
     * Builds the SQL expression of a formula node, or returns null when it cannot be expressed in SQL.
     */
    private String buildNodeSql(JetUFormula fml, SqlwNode node, JavaFormula jfml) {
        // Converts a formula's SQL tree to SQL. A constant formula is evaluated instead, with
        // parameter values taken from the ParamDesc entries of paramValues keyed by upper case
        // name, and its value formatted by the formula's data type. Binary nodes write their right
        // child first: a subtraction node with left b and right a gives (a - b). Null means the
        // formula cannot be written in SQL.
        this.uConnection = this.getUConnection();
        JavaFormula jfml0 = jfml;
        if (this.uConnection != null) {
            this.strExtraNameChar = this.getSupportInfo().getExtraNameChar();
            this.strQuoteChar = this.getSupportInfo().getQuoteChar();
            this.strExtraKeywords = this.getSupportInfo().getExtraKeywords();
        }

        if ((fml != null) && (fml.isConstant())) {
            DbValue dbValue = null;
            String strDataType = null;
            JetRptFormula rptFml = fml.createNewJetRptFmlInstance();
            try {
                if (jfml0 == null) {
                    jfml0 = this.universe.loadJavaFormula(this.dataSourceName);
                }
                jfml0.__sys__USERNAME().set(this.rptUserName);
                Hashtable parmList = new Hashtable(this.paramValues.size());

                Object value = null;
                Enumeration emu = this.paramValues.elements();
                while (emu.hasMoreElements()) {
                    Object aParamDesc = emu.nextElement();
                    if (aParamDesc instanceof ParamDesc) {
                        value = ((ParamDesc) aParamDesc).getValue();
                        parmList.put(((ParamDesc) aParamDesc).getName().toUpperCase(), value);
                    }
                }
                jfml0.setParameters(parmList);

                try {
                    jfml0.setCurrentExecutingFormula(rptFml);
                    dbValue = rptFml.execConstFML(jfml0);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed evaluation gives the empty string, which resolveFormulaWhere treats
                    // as having no SQL.
                    return "";
                }
                // The type name may come quoted and is unquoted before formatting.
                strDataType = DataTypeDef.toString(rptFml.formulainfo.formulatype.getDataType());
                if (strDataType.startsWith("'")) {
                    strDataType = strDataType.substring(1, strDataType.length());
                }
                if (strDataType.endsWith("'")) {
                    strDataType = strDataType.substring(0, strDataType.length() - 1);
                }

                return RptPsqlQuery.getValueOfRptParameter(strDataType, dbValue, this.universe, this.uConnection, false, this.getSupportInfo());
            } catch (Throwable e) {
                if (RptPsqlQuery.LOG.isErrorEnabled()) {
                    RptPsqlQuery.LOG.error("", e);
                }
            }

        }

        // Any other failure on the constant path falls through to converting the tree; without a
        // node or a universe there is no SQL.
        if ((node == null) || (this.universe == null)) {
            return null;
        }

        int type = fml.formulainfo.formulatype.getDataType();

        String strAttr = null;
        String tabName = null;
        String fldName = null;
        switch (node.getAttr()) {
            case 0:
                // Addition becomes the database's concatenation operator when the formula's data
                // type is 5.
                if (type == 5) {
                    strAttr = RptPsqlQuery.getConcatOP(this.getSupportInfo());
                } else {
                    strAttr = " + ";
                }
                break;
            case 1:
                strAttr = " - ";
                break;
            case 2:
                strAttr = " * ";
                break;
            case 3:
                strAttr = " / ";
                break;
            case 6:
                strAttr = " < ";
                break;
            case 7:
                strAttr = " > ";
                break;
            case 8:
                strAttr = " = ";
                break;
            case 9:
                strAttr = " <= ";
                break;
            case 10:
                strAttr = " >= ";
                break;
            case 11:
                strAttr = " <> ";
                break;
            case 12:
                strAttr = " AND ";
                break;
            case 13:
                strAttr = " OR ";
                break;
            case 14: {
                String leftSql = this.buildNodeSql(fml, node.getRchild(), jfml0);
                if (leftSql != null) {
                    return "( NOT " + "(" + leftSql + ")" + ")";
                }
                return null;
            }
            case 20:
                return node.getValue();
            // An identifier node names a catalog entity: fields and query fields become quoted
            // table.column, parameters their formatted value, formulas their own SQL, and anything
            // else null.
            case 21: {
                JetUResourceEntity obj = this.getDatabase().getResourceByName(node.getValue());
                if (obj != null) {
                    Object objDecs = null;
                    if (obj instanceof JetUFldQueryField) {
                        tabName = ((JetUFldQueryField) obj).getTable().getTableName();
                        fldName = ((JetUFldQueryField) obj).getFldName();
                    } else if (obj instanceof JetUField) {
                        tabName = ((JetUField) obj).getTable().getTableName();
                        fldName = ((JetUField) obj).getFldName();
                    } else if (obj instanceof JetUParameter) {
                        JetUParameter aParm = (JetUParameter) obj;
                        String parmName = aParm.getResourceName();

                        if (parmName != null) {
                            objDecs = this.paramValues.get(aParm);
                            if ((objDecs != null) && (objDecs instanceof ParamDesc)) {
                                return RptPsqlQuery.getValueOfRptParameter(((ParamDesc) objDecs).type, ((ParamDesc) objDecs).getValue(), this.universe, this.uConnection, false, this.getSupportInfo());
                            } else {
                                return RptPsqlQuery.getValueOfRptParameter(aParm.type.get(), aParm.getValue(), this.universe, this.uConnection, false, this.getSupportInfo());
                            }
                        } else {
                            return "@" + DbTools.quotedWhenNeed(parmName, this.strExtraNameChar, this.strQuoteChar, this.strExtraKeywords);
                        }

                    } else if (obj instanceof JetUFormula) {
                        JetUFormula rf = (JetUFormula) obj;
                        SqlwNode node1 = null;
                        try {
                            node1 = rf.getSqlWhere();
                        } catch (Exception e) {
                            return null;
                        }
                        return this.buildNodeSql(rf, node1, jfml0);
                    }
                    if ((tabName != null) && (fldName != null)) {
                        return DbTools.quotedWhenNeed(tabName, this.strExtraNameChar, this.strQuoteChar, this.strExtraKeywords) + "." + DbTools.quotedWhenNeed(fldName, this.strExtraNameChar, this.strQuoteChar, this.strExtraKeywords);
                    }
                }
            }
            return null;
            default:
                return null;
        }
        // Either child without SQL makes the whole node null.
        String leftSql = this.buildNodeSql(fml, node.getLchild(), jfml0);
        String rightSql = this.buildNodeSql(fml, node.getRchild(), jfml0);
        if ((leftSql != null) && (rightSql != null)) {
            return "(" + rightSql + strAttr + leftSql + ")";
        } else {
            return null;
        }
    }


    public static String getSqlStringOfNode(JetUFormula f, SqlwNode n, Hashtable hash,
        JetUUniverse uni, JetUConnection conn, JetUSupportInfo supportInfo)
    {
        return getSqlStringOfNode(f, n, hash, uni, conn, supportInfo, "", null);
    }

    /**
     * Static core method that takes JetUFormula, SqlNode, params hash etc and transforms into SQL string.
     * Merges in constant expressions into parental expression.
     *
     * @param f
     *          JetUFormula, expression for which SQL string is needed.
     * @param n
     *          SqlwNode, expression for which SQL string is needed.
     * @param hash
     *          parameters hash table.
     * @param uni
     *          JetUUniverse, universe.
     * @param conn
     *          JetUConnection, uConnection.
     * @param supportInfo
     *          JetUSupportInfo, information about database features.
     * @param jfml
     *          javaFormula
     * @return SQL string for given expression.
     */
    public static String getSqlStringOfNode(JetUFormula f, SqlwNode n, Hashtable hash,
        JetUUniverse uni, JetUConnection conn, JetUSupportInfo supportInfo, String sUserName, JavaFormula jfml)
    {
        return getSqlStringOfNode(f, n, hash, uni, conn, false, supportInfo, sUserName, jfml);
    }

    /**
     * Static core method that takes JetUFormula, SqlNode, params hash etc and transforms into SQL string.
     * Merges in constant expressions into parental expression.
     *
     * @param f
     *          JetUFormula, expression for which SQL string is needed.
     * @param n
     *          SqlwNode, expression for which SQL string is needed.
     * @param hash
     *          parameters hash table.
     * @param uni
     *          JetUUniverse, universe.
     * @param conn
     *          JetUConnection, uConnection.
     * @param supportInfo
     *          JetUSupportInfo, information about database features.
     * @param jfml
     *          javaFormula
     * @return SQL string for given expression.
     */
    public static String getSqlStringOfNode(JetUFormula f, SqlwNode n, Hashtable hash,
        JetUUniverse uni, JetUConnection conn, boolean bShortDate, JetUSupportInfo supportInfo, String sUserName, JavaFormula jfml)
    {
        // Without support info, names are quoted with double quotes and no extra name characters
        // or keywords.
        String ExtraNameChar = "";
        String QuoteChar     = "\"";
        String ExtraKeywords = "";
        if (supportInfo != null) {
            ExtraNameChar = supportInfo.getExtraNameChar();
            QuoteChar     = supportInfo.getQuoteChar();
            ExtraKeywords = supportInfo.getExtraKeywords();
        }

        //try to merge in constant expressions
        if ((f != null) && (f.isConstant())) {
            // Parameter keys that are JetUParameter become upper case resource names with the
            // ParamDesc value or the parameter's own ParamDesc value; other values are passed as
            // text. bShortDate reaches the formatting as its isSqlType flag.
            JetRptFormula rf = f.createNewJetRptFmlInstance();
            try {
                if (jfml == null) {
                    jfml = uni.loadJavaFormula(f.getDatabase().getResourceName());
                }
                jfml.__sys__USERNAME().set(sUserName);
                Hashtable hash1 = new Hashtable(hash.size());
                Object name = null;
                for (Enumeration e=hash.keys(); e.hasMoreElements(); ) {
                    Object nameO = e.nextElement();
                    if (nameO instanceof JetUParameter) {
                        name = ((JetUParameter)nameO).getResourceName().toUpperCase();
                    } else {
                        name = nameO;
                    } //if

                    Object o1 = hash.get(nameO);
                    if (o1 instanceof ParamDesc) {
                        hash1.put(name, ((ParamDesc)o1).getValue());
                    } else if (nameO instanceof JetUParameter) {
                        hash1.put(name,((JetUParameter)nameO).getParamDesc().getValue());
                    } else {
                        hash1.put(name, o1.toString());
                    }
                }
                jfml.setParameters(hash1);

                jfml.setCurrentExecutingFormula(rf);

                DbValue dv = rf.execConstFML(jfml);
                String sType = DataTypeDef.toString(rf.formulainfo.formulatype.getDataType());
                if (sType.startsWith("'")) {
                    sType = sType.substring(1, sType.length());
                }
                if (sType.endsWith("'")) {
                    sType = sType.substring(0, sType.length()-1);
                }
                return getValueOfRptParameter(sType, dv, uni, conn, bShortDate, supportInfo);
            } catch (Throwable e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("", e);
                }
            }
        }

        // A failed evaluation is logged and the tree is converted instead; without a node or a
        // universe the result is null.
        if ((n == null) || (uni == null)) {
            return null;
        }

        String op2 = null;
        String value1 = null;
        String value2 = null;

        int iDataType = f.formulainfo.formulatype.getDataType();

        // operator codes of the parsed node
        switch (n.getAttr()) {
            case 0: // plus, or concatenation for strings
                switch (iDataType) {
                    case 5:
                        op2 = getConcatOP(supportInfo);
                        break;
                    default:
                        op2 = " + ";
                        break;
                }
                break;
            case 1:
                op2 = " - ";
                break;
            case 2:
                op2 = " * ";
                break;
            case 3:
                op2 = " / ";
                break;
            case 12:
                op2 = " AND ";
                break;
            case 13:
                op2 = " OR ";
                break;
            case 6:
                op2 = " < ";
                break;
            case 7:
                op2 = " > ";
                break;
            case 8:
                op2 = " = ";
                break;
            case 9:
                op2 = " <= ";
                break;
            case 10:
                op2 = " >= ";
                break;
            case 11:
                op2 = " <> ";
                break;
            case 14: // not
            {
                // The recursive calls use the six-argument form, so nested nodes are converted
                // with an empty user name, no loaded formula and bShortDate false.
                String s = getSqlStringOfNode(f, n.getRchild(), hash, uni, conn, supportInfo);
                if (s != null) {
                    s = "( NOT ("+s+"))";
                }
                return s;
            }
            case 20: // value
                return n.getValue();
            case 21: // identifier
                // Identifiers are resolved by name against the uConnection's database, so conn must
                // be non-null once this case is reached.
                JetUResourceEntity o = conn.getDatabase().getResourceByName(n.getValue());
                if (o != null) {
                    if (o instanceof JetUFldQueryField) {
                        JetUFldQueryField queryfield = (JetUFldQueryField)o;
                        value1 = queryfield.getTable().getTableName();
                        value2 = queryfield.getFldName();
                    } else if (o instanceof JetUField) {
                        JetUField field = (JetUField)o;
                        value1 = field.getTable().getTableName();
                        value2 = field.getFldName();
                    } else if (o instanceof JetUParameter) {
                        String paraName = ((JetUParameter)o).getResourceName();
                        if ((paraName == null) || (hash == null)) {
                            return "@"+DbTools.quotedWhenNeed(paraName, ExtraNameChar, QuoteChar,
                                ExtraKeywords);
                        } else {
                            // A parameter is replaced by its value only when the table holds a
                            // ParamDesc under its upper case name; otherwise the identifier gives
                            // null.
                            Object paraVal = hash.get(paraName.toUpperCase());
                            if (paraVal instanceof ParamDesc) {
                                return getValueOfRptParameter(((ParamDesc)paraVal).type, ((ParamDesc)paraVal).getValue(),
                                    uni,
                                    conn,
                                    false,
                                    supportInfo);
                            }
                        }
                    } else if (o instanceof JetUFormula) {
                        JetUFormula ff = (JetUFormula)o;
                        SqlwNode nn = null;
                        try {
                            nn = ff.getSqlWhere();
                        } catch (Exception ex) {
                            return null;
                        }
                        return getSqlStringOfNode(ff, nn, hash, uni, conn, supportInfo);
                    } // if

                    if ((value1 != null) && (value2 != null)) {
                        return DbTools.quotedWhenNeed(value1, ExtraNameChar, QuoteChar, ExtraKeywords)+
                        "."+DbTools.quotedWhenNeed(value2, ExtraNameChar, QuoteChar, ExtraKeywords);
                    }
                } // if
                return null;
            default:
                return null;
        } // switch

        // As in buildNodeSql, the right child is written before the operator and the left after
        // it.
        String s1 = getSqlStringOfNode(f, n.getLchild(), hash, uni, conn, supportInfo);
        String s2 = getSqlStringOfNode(f, n.getRchild(), hash, uni, conn, supportInfo);
        if ((s1 != null) && (s2 != null)) {
            return "("+s2+op2+s1+")";
        } else {
            return null;
        } // if
    } // getSqlStringOfNode

    public static int isWhichDB(JetUSupportInfo supportInfo) {
        // Returns DB_OTHER when no support info is available.
        return (supportInfo != null) ? DbTools.isWhichDB(supportInfo.getDatabaseName()) : DbTools.DB_OTHER;
    }

    /**
     * Sets a flag that this query has been changed and
     * needs to be validated.
     */
    public void setModified() {
        whereChanged = true;
    } //setModified()

    /**
     * Sets a flag that this query has been changed and
     * needs to be parsed.
     */
    public void setReparse() {
        whereResolved = false;
        makeAndLine = false;
    } //setReparse()

    private final void setAddingElement(boolean bValue) {
        elementAdded = bValue;
    } //setAddingElement(boolean)

    /**
     * Removes all tables that are not referenced by selected
     * columns returns true if tables have been removed.
     */
    public boolean removeUnselectedTables() {
        // A table counts as selected only when some select column holds that very table object, so
        // tables used only by computed or formula columns are removed too; checkId then drops
        // joins to removed tables and reindexes the rest.
        boolean bRemoved = false;

        // removes all tables that are not referenced in the select statement
        for (int i = vTables.size() - 1; i >= 0; i--) {
            PsqlTable tbl = (PsqlTable)vTables.elementAt(i);
            int j = 0;
            for (; j < vSelCols.size(); j++) {
                if (((PsqlSelColumn)vSelCols.elementAt(j)).getPsqlTable() == tbl) {
                    break;
                }
            } //for
            if (j == vSelCols.size()) {
                vTables.removeElement(tbl);
                bRemoved = true;
            } //if
        } //for

        if (bRemoved) {
            checkId();
        } //if
        return bRemoved;
    } //removeUnselectedTables()

    /**
     * Removes specified PSQL table from this query.
     *
     * @param tbl - specified PSQL table.
     * @return true if successful
     */
    public boolean removePsqlTable(PsqlTable tbl) {
        // Removes the table with all its select columns, then checkId removes the joins that
        // referred to it. Returns false only for null.
        boolean result = false;

        if (tbl != null) {
            for (int v = vSelCols.size() - 1; v >= 0; v--) {
                PsqlSelColumn col = (PsqlSelColumn) vSelCols.elementAt(v);
                if (col.getPsqlTable() == tbl) {
                    vSelCols.removeElement(col);
                } // if
            } //for

            vTables.removeElement(tbl);
            result = true;
            checkId();
        } // if

        return result;
    } // removePsqlTable

    public boolean removeUnusedTables() {
        boolean bRemoved = false;

        Vector joinTables = getRefTablesVectorOfJoins();

        for (int i = 0, n = joinTables.size(); i < n; i++) {
            PsqlTable table = (PsqlTable)joinTables.elementAt(i);
        }

        // removes all tables that are not referenced in the select statement
        Vector v = getColumnTables(true);

        // A table is removed when no select column uses it, the tables of formula columns'
        // formulas included, and no join refers to it.
        for (int i = 0, n = v.size(); i < n; i++) {
            PsqlTable tbl = (PsqlTable)v.elementAt(i);
            if (!joinTables.contains(tbl)) {
                vTables.removeElement(tbl);
                bRemoved = true;
            }
        } //for

        if (bRemoved) {
            checkId();
        } //if
        return bRemoved;
    } //removeUnusedTables()

    /**
     * @param unreferenced - true to get the tables that no selected column references,
     *               false to get the tables that selected columns reference
     * @return vector of tables
     */
    private Vector getColumnTables(boolean unreferenced) {
        // Walks the select columns once, taking each referenced table out of a copy of vTables;
        // formula columns count for every catalog table their formula refers to.
        Vector vector = new Vector();

        Vector clone = (Vector)vTables.clone();

        for (int index = 0 , size = vSelCols.size(); index < size; index++) {

            PsqlSelColumn column = (PsqlSelColumn)vSelCols.elementAt(index);

            if (column != null) {

                if (column.isCompCol()) {
                    JetUFormula formula = getDatabase().getFormulaByResourceName(column.getName());
                    if (formula != null) {
                        Vector vTbl = RptPsqlTools.getRefTablesOfFormula(universe, formula);
                        PsqlTable tbl = null;

                        for (int i = 0, n = vTbl.size(); i < n; i++) {
                            tbl = getTableByUTable((JetUTableView)vTbl.elementAt(i));
                            if  ((tbl != null) && clone.contains(tbl)) {
                                clone.removeElement(tbl);
                                if (!unreferenced) {
                                    vector.addElement(tbl);
                                }
                            }
                        }
                    }
                } else {

                    PsqlTable tbl = column.getPsqlTable();

                    if  ((tbl != null) && clone.contains(tbl)) {
                        clone.removeElement(tbl);
                        if (!unreferenced) {
                            vector.addElement(tbl);
                        }
                    }
                }
            }
        }
        // With unreferenced true the leftover tables are returned. Otherwise the referenced
        // ones are returned in order of first reference.
        return unreferenced ? clone : vector;
    }

    /**
     * Returns actual Vector of PsqlTables referenced by the joins of the query.
     *
     * @return actual Vector of PsqlTables referenced by the joins of the query.
     */
    public Vector getRefTablesVectorOfJoins() {
        // Tables are taken by the join's stored indexes into vTables; an index past the end is
        // skipped, and the to-table is considered only when the from-table was found.
        Vector vReturn = new Vector();
        int iTableSize = vTables.size();
        for (int i = vPsqlJoin.size() - 1; i >= 0; i--) {
            PsqlTable tbl;
            PsqlJoin join = (PsqlJoin)vPsqlJoin.elementAt(i);
            int j = join.getIndexOfTableFrom();
            if (j < iTableSize) {
                tbl = (PsqlTable)vTables.elementAt(j);
                if(tbl != null) {
                    if (!vReturn.contains(tbl)) {
                    vReturn.addElement(tbl);
                    }
                    j = join.getIndexOfTableTo();
                    if (j < iTableSize) {
                        tbl = (PsqlTable)vTables.elementAt(j);
                        if (tbl != null && !vReturn.contains(tbl)) {
                        vReturn.addElement(tbl);
                        }
                    } //if
                } //if
            } //if
        } //for
        return vReturn;
    } //getRefTablesVectorOfJoins()

    public PsqlTable getTableByUTable(JetUTableView tbl) {
        return (tbl != null) ? PsqlTable.getTableByName(vTables,tbl.getQualifier(),tbl.getOwner(),tbl.getResourceName(),true) : null;
    }

    public boolean isMergedQueries() {
        return (mergedQueries.size() > 0);
    } //isMergedQueries()

    public void clearMergedQueries() {
        mergedQueries.removeAllElements();
    }

    /**
     * Checks query for integrity after removing tables etc.
     */
    private void checkId() {
        // Drops each join whose from or to table is no longer in vTables and updates the stored
        // indexes of those kept, walking backwards so removals do not shift joins not yet visited.
        for (int v = getPsqlJoinsVector().size() - 1; v >= 0; v--) {
            PsqlJoin join = (PsqlJoin)getPsqlJoinsVector().elementAt(v);
            PsqlTable table = join.getTableFrom();
            if (!vTables.contains(join.getTableFrom())) {
                getPsqlJoinsVector().removeElementAt(v);
            } else {
                join.setIndexOfTableFrom(vTables.indexOf(table));
                join.setTableFrom(table);
                table = join.getTableTo();
                if (!vTables.contains(table)) {
                    getPsqlJoinsVector().removeElementAt(v);
                } else {
                    join.setIndexOfTableTo(vTables.indexOf(table));
                    join.setTableTo(table);
                } //if
            } //if
        } //for
    } //checkId()

    /**
     * Tells whether the column can be removed, that is whether no
     * formula column refers to it.
     *
     * @return boolean
     */
    public boolean canRemove(PsqlSelColumn col) {
        if (col == null) {
            return true;
        } //if

        // A column cannot be removed when a formula column refers to its field.
        Vector v = getRefSelColsOfFmlCols();

        if (v.contains(col)) {
            return false;
        } //if
        return true;
    } //canRemove(PsqlSelColumn)

    public Vector getRefSelColsOfFmlCols() {
        Vector vReturn = new Vector();
        int size = vSelCols.size();
        for (int i = 0; i < size; i++) {
            PsqlSelColumn sc = (PsqlSelColumn)vSelCols.elementAt(i);
            if (sc instanceof RptPsqlFormulaColumn) {
                collectFormulaColumns(sc, vReturn);
            } //if
        } //for
        return vReturn;
    } //getRefSelColsOfFmlCols()

    /**
     * Collects matched columns in SelCols to the vector
     *
     * @param col - given column
     */
    private void collectFormulaColumns(PsqlSelColumn col,  Vector vector) {
        // Adds each select column whose table.column name equals a field the formula uses; other
        // entity kinds are ignored.
        if (col == null || vector == null) {
            return;
        } //if

        if (col instanceof RptPsqlFormulaColumn) {
            RptPsqlFormulaColumn fmlCol = (RptPsqlFormulaColumn)col;
            Vector v = new Vector();
            RptPsqlTools.getColumnsOfFormula(universe, fmlCol.getUFormulaEntity(), v);
            PsqlSelColumn psc = null;
            JetUResourceEntity o = null;
            String clmnName = null;
            for (int i = 0, n = v.size(); i < n; i++) {
                clmnName = (String) v.elementAt(i);
                if (clmnName != null) {
                    o = getDatabase().getResourceByName(clmnName);
                    if (o != null && o instanceof JetUField) {
                        JetUField field = (JetUField)o;
                        psc = PsqlSelColumn.getSelColByDBColumnName(vSelCols,
                            field.getTable().getTableName() + "." + field.getFldName());
                        if (psc != null) {
                            vector.addElement(psc);
                        } //if
                    } //if
                } //if
            } //for
        } //if
    } //collectFormulaColumns(PsqlSelColumn)

    /**
     * Constructs SQL string from the query and returns it.
     *
     * @param bNoTabsTrick    indicates whether TABs to replace \n can or cant be used
     *
     * @return SQL string.
     */
    public String getRawQueryString(boolean bNoTabsTrick) {

        // a user-defined statement replaces the generated one
        if (userDefinedQueryStmt != null && userDefinedQueryStmt.length() > 0) {
            return userDefinedQueryStmt;
         }

        if (uConnection != null) {
            // Quoting settings are refreshed from the uConnection's support info and kept in
            // fields. This happens only when the uConnection field is already set, which
            // getSelectList does on an earlier call.
            strExtraNameChar   = getSupportInfo().getExtraNameChar();
            strQuoteChar       = getSupportInfo().getQuoteChar();
            strExtraKeywords   = getSupportInfo().getExtraKeywords();
        }

        Vector tablesClone = (Vector)vTables.clone();

        StringBuffer sb = new StringBuffer("SELECT ");
        // distinct stmt
        if (isDistinct()) {
            sb.append("DISTINCT ");
        }

        // JoinsImpl gives two table lists: getNon_JoinedTables comes first in FROM, followed by a
        // comma and getJoinedTables when both are non-empty.
        JoinsImpl joins = new JoinsImpl(universe,dataSourceName,mappingName);
        joins.setDbQuery(this);
        joins.setSupportInfo(strExtraNameChar,strQuoteChar,strExtraKeywords);
        Vector v = getPsqlJoinsVector();

        for (int i = 0, n = v.size(); i < n; i++) {
            joins.addPsqlJoin((PsqlJoin)v.elementAt(i));
        } //for

        String sJoinString     = joins.getJoinedTables();
        String sNonJoinVector  = joins.getNon_JoinedTables();

        // columns to be selected
        sb.append(getSelectList(true));

        // tables
        if ((bNoTabsTrick)) {
            sb.append("\n");
        } else {
            sb.append(" ");
        }
        sb.append("FROM ");

        sb.append(sNonJoinVector);
        if (sJoinString.length() > 0) {
            if (sNonJoinVector.length() > 0) {
                sb.append(",");
            }
            sb.append(sJoinString);
        }

        // where logica expression
        String sLogic = getRawWhereClauseString(bNoTabsTrick);
        // The where is the raw, unresolved text without query replacement.
        if (sLogic.length() > 0) {
            if ((bNoTabsTrick)) {
                sb.append("\n");
            } else {
                sb.append(" ");
            }
            sb.append("WHERE ");
            sb.append(sLogic);
        }

        int iCntUnion = vUnion.size();
        PsqlUnion uni;
        JetUQuery q;

        // Each union query found by name appends UNION, or UNION ALL, and its own raw query string
        // with line breaks; missing ones are skipped.
        if (iCntUnion > 0) {
            StringBuffer sbOrderPart = new StringBuffer(128);

            for (int i = 0, n = iCntUnion; i < n; i++) {
                uni = (PsqlUnion)vUnion.elementAt(i);
                q = universe.GetQueryByResourceName(dataSourceName,uni.getUnionQuery());
                if (q != null) {
                    String uniQueryString = q.getPsqlQuery().getRawQueryString(true);

                    sb.append(bNoTabsTrick ? "\n" : "").append(" UNION ")
                    .append(uni.isUnionAll()? "ALL " : "")
                    .append(bNoTabsTrick ? "\n" : "").append(uniQueryString);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Constructs SQL string from the query with the given where clause and returns it.
     *
     * @param bNoTabsTrick    indicates whether TABs to replace \n can or cant be used
     * @param sWhere          where clause of the query
     *
     * @return SQL string.
     */
    public String getUnionQueryString(boolean bNoTabsTrick, String sWhere) {
        // Builds the same SELECT and FROM as getRawQueryString but with the caller's where text,
        // which must not be null; unions are not added.
        if (uConnection != null) {
            strExtraNameChar   = getSupportInfo().getExtraNameChar();
            strQuoteChar       = getSupportInfo().getQuoteChar();
            strExtraKeywords   = getSupportInfo().getExtraKeywords();
        }

        Vector tablesClone = (Vector)vTables.clone();

        StringBuffer sb = new StringBuffer("SELECT ");
        // distinct stmt
        if (isDistinct()) {
            sb.append("DISTINCT ");
        }

        JoinsImpl joins = new JoinsImpl(universe,dataSourceName,mappingName);
        joins.setDbQuery(this);
        joins.setSupportInfo(strExtraNameChar,strQuoteChar,strExtraKeywords);
        Vector v = getPsqlJoinsVector();

        for (int i = 0, n = v.size(); i < n; i++) {
            joins.addPsqlJoin((PsqlJoin)v.elementAt(i));
        } //for

        String sJoinString     = joins.getJoinedTables();
        String sNonJoinVector  = joins.getNon_JoinedTables();

        // columns to be selected
        sb.append(getSelectList(true));

        // tables
        if ((bNoTabsTrick)) {
            sb.append("\n");
        } else {
            sb.append(" ");
        }
        sb.append("FROM ");

        sb.append(sNonJoinVector);
        if (sJoinString.length() > 0) {
            if (sNonJoinVector.length() > 0) {
                sb.append(",");
            }
            sb.append(sJoinString);
        }

        // where logica expression
        String sLogic = sWhere;
        if (sLogic.length() > 0) {
            if ((bNoTabsTrick)) {
                sb.append("\n");
            } else {
                sb.append(" ");
            }
            sb.append("WHERE ");
            sb.append(sLogic);
        }

        return sb.toString();
    }

    /**
     * Builds the comma separated select list of this query.
     *
     * @param bHmm - whether formula columns are written as parameter references
     * @return the select list.
     */
    public String getSelectList(boolean bHmm) {
        // This overwrites the uConnection field, which the query-string builders read before
        // calling this method.
        uConnection = this.getUConnection();
        if (uConnection != null) {
            strExtraNameChar   = getSupportInfo().getExtraNameChar();
            strQuoteChar       = getSupportInfo().getQuoteChar();
            strExtraKeywords   = getSupportInfo().getExtraKeywords();
        }

        StringBuffer sb = new StringBuffer();

        PsqlSelColumn sc;
        int size = vSelCols.size(), iQualifiedNamePattern;
        PsqlTable tbl;

        // Pattern 0 is used when there is no uConnection.
        iQualifiedNamePattern = ((uConnection == null) ? 0 : uConnection.getQualifiedNamePattern());

        // Formula columns without a table are written as @ references when bHmm is set, named by
        // the first of mapping name, super mapping name, formula resource name or column name that
        // is not null; computed columns write their expression, then AS and the quoted name; table
        // columns are qualified by the connection's name pattern.
        for (int i = 0; i < size; i++) {
            sc = (PsqlSelColumn)vSelCols.elementAt(i);
            tbl = sc.getPsqlTable();
            //comma
            if (sb.length() > 0) {
                sb.append(", ");
            }

            if (tbl == null) {
                if (bHmm && (sc instanceof RptPsqlFormulaColumn)) {
                    String sFmlExpr = null;
                    // first name found among mapping, super mapping, formula and column name
                    if (sc.getMappingName() != null) {
                        sFmlExpr = sc.getMappingName();
                    } else if (sc.getSuperMappingName() != null) {
                        sFmlExpr = sc.getSuperMappingName();
                    } else if (((RptPsqlFormulaColumn)sc).getUFormulaEntity() != null) {
                        sFmlExpr = ((RptPsqlFormulaColumn)sc).getUFormulaEntity().getResourceName();
                    } else {
                        sFmlExpr = sc.getName();
                    }

                    if (sFmlExpr != null) {
                        sb.append("@").append(DbTools.quotedWhenNeed(sFmlExpr, strExtraNameChar, strQuoteChar, strExtraKeywords));
                    }
                } else if (sc.isCompCol()) {
                    sb.append(sc.getExpressionOfCompCol());
                    if ((sc.getName() != null) && (sc.getName().length() != 0)) {
                        sb.append(" AS ").append(DbTools.quotedWhenNeed(sc.getName(),strExtraNameChar, strQuoteChar, strExtraKeywords));
                    }
                }
            } else {
                // A table column is written as the table name in the uConnection's qualified-name
                // pattern, a dot, and the column name, each quoted when needed.
                sb.append(tbl.getQaulifiedNameCorr(iQualifiedNamePattern, strExtraNameChar, strQuoteChar, strExtraKeywords, null));
                sb.append(".");
                sb.append(DbTools.quotedWhenNeed(sc.getName(), strExtraNameChar, strQuoteChar, strExtraKeywords));
            }
        }
        return sb.toString();
    }

	
	public String setCompColsType() {
		// For a JDBC connection the types of computed columns are read from the database and any
		// error message is returned; an XML connection gives null.
		uConnection = getUConnection();
		if (uConnection instanceof JetUJDBCConnection) {
			return buildCompColumnSql();
		} else if (uConnection instanceof JetUXMLConnection) {
			return null;
		} else {
			assert false;
		}
		return null;
	}
	
	private String buildCompColumnSql() {
		// Takes each computed column that is not a formula and has no type yet, writes its
		// expression with mapping names resolved, and runs a SELECT of just these columns over the
		// query's tables, joins and server condition. The result metadata then gives each column
		// its type, precision, scale, length and nullability. Returns null on success or the
		// exception message.
		JetUJDBCConnection objConn = (JetUJDBCConnection) getUConnection();
		if (objConn != null) {
			strExtraNameChar = getSupportInfo().getExtraNameChar();
			strQuoteChar = getSupportInfo().getQuoteChar();
			strExtraKeywords = getSupportInfo().getExtraKeywords();
		}
		
		String sRet = null;
		Vector vCompCol = new Vector();
		StringBuffer sbSelectCols = new StringBuffer();
		Connection con = null;
		PsqlSelColumn psqlCol;
		int column_count = 0;
		int i = 0;
		column_count = vSelCols.size();
		for (i = 0; i < column_count; i++) {
			psqlCol = (PsqlSelColumn) vSelCols.elementAt(i);
			PsqlTable table = psqlCol.getPsqlTable();
			if (table == null) {
				if (psqlCol.isCompCol() && !(psqlCol instanceof RptPsqlFormulaColumn)) {
					if(psqlCol.isTypeSet)
						continue;  //the matches are already found
					if (sbSelectCols.length() > 0) {
						sbSelectCols.append(",");
					}
					String sCompCol;
					// Mapping names are first resolved by FileQuery, then remaining @ references
					// are turned into data source names; a failure of the second step is logged
					// and the first result used.
					sCompCol = FileQuery.getResolvedStatement(psqlCol.getExpressionOfCompCol(),
						null, universe, dataSourceName,objConn,	getSupportInfo(),sqlMapInfo, null);
					try {
						sCompCol = ResolvedQueryScopeMappingName(sCompCol);
					} catch (Exception e) {
						if (LOG.isErrorEnabled()) LOG.error(e.getMessage());
					}
					sbSelectCols.append(sCompCol);
					if(psqlCol.getName() != null && psqlCol.getName().length() != 0) {
						sbSelectCols.append(" AS ");
						sbSelectCols.append(DbTools.quotedWhenNeed(psqlCol.getName(),
							strExtraNameChar, strQuoteChar, strExtraKeywords));
					}
					vCompCol.addElement(psqlCol);
				}
			}
		}
		if (vCompCol.size() > 0) { //there are some comp columns
			JoinsImpl jo = new JoinsImpl(universe, dataSourceName, mappingName);
			jo.setDbQuery(this);
			jo.setSupportInfo(strExtraNameChar, strQuoteChar, strExtraKeywords);
			//adding psql joins
			Vector psqlJoins = getPsqlJoinsVector();
			int count = psqlJoins.size();
			for (i = 0; i < count; i++) {
				PsqlJoin psqlJoin = (PsqlJoin) psqlJoins.elementAt(i);
				jo.addPsqlJoin(psqlJoin);
			}
			String tableList = jo.getJoinedTables();			//J
			String non_tableList = jo.getNon_JoinedTables();	//NJ

			StringBuffer sbQuery = new StringBuffer("SELECT ");
			if (isDistinct())
				sbQuery.append("DISTINCT "); 

			String sWherePart = null; //string
			// The condition is prepared afresh for this statement; makeAndLine and whereResolved
			// are cleared after reading it, so the next getWhereClauseString parses and builds
			// again.
			prepareWhereClauseString(false);
			prepareJoinConditions();
			resolveFormulaWhere(null);
			sWherePart = getServerSideCondition();
			makeAndLine = false;
			whereResolved = false;

			sbQuery.append(sbSelectCols.toString());
			sbQuery.append(" FROM ");
			sbQuery.append(non_tableList);

			if (tableList.length() > 0) {
				if (non_tableList.length() > 0) {
					//there are some tables joined just quoted by the 'FROM' clause, others
					sbQuery.append(',');
				}
				sbQuery.append(tableList);
			}

			if (sWherePart != null && sWherePart.length() > 0) {
				sbQuery.append(" WHERE ");
				sbQuery.append(sWherePart);
			}

			Statement stmt = null;
			ResultSet rs = null;
			try {
				con = ConnectionToolkit.getConnection(objConn);
				DatabaseMetaData dbmd = con.getMetaData();
				stmt = con.createStatement();
				rs = stmt.executeQuery(sbQuery.toString());
				//now the sbQuery is executed successfully and the types of
				//the comp columns are got
				ResultSetMetaData metaData = rs.getMetaData();
				int totalCols = metaData.getColumnCount();
				new Vector();
				PsqlSelColumn psqlCol2;
				int type=0, precision=0, scale=0;
				String type_name = null;
				for (i = 0; i < totalCols; i++) {
					// The i-th result column belongs to the i-th computed column collected above,
					// since the SELECT lists them in that order.
					psqlCol2 = (PsqlSelColumn) vCompCol.elementAt(i);  
					//vCompCol contains all comp columns according to the sequence
					//i.e., elementAt(i) corresponds to the ith column in the
					//ResultSet
					if (psqlCol2 == null)
						continue;
					try {
						//sometimes this information is not availabe, in which
						//situation a null string is returned
						psqlCol2.qualifier = metaData.getCatalogName(i + 1);
						psqlCol2.owner = metaData.getSchemaName(i + 1);
						psqlCol2.sTableName = metaData.getTableName(i + 1);
					} catch (Exception e) {   //no such metadata information available
						psqlCol2.qualifier = null;
						psqlCol2.owner = null;
						psqlCol2.sTableName = null;
					}

					int dispLen = metaData.getColumnDisplaySize(i + 1);
					precision = metaData.getPrecision(i + 1);
					scale = metaData.getScale(i + 1);
					type = metaData.getColumnType(i + 1);
					type_name = metaData.getColumnTypeName(i + 1);
					
					//hsql patch
					if (objConn.getJdbcDriver().toLowerCase().equals(
						"org.hsqldb.jdbcdriver") &&
						precision == 0 && type == java.sql.Types.VARCHAR) {
						precision = 255;
					}
					if ((dbmd.getDatabaseProductName().toUpperCase()).indexOf("ORACLE")!=-1) {
					    if (type == java.sql.Types.NUMERIC) {
					         if (scale == -127) {//Oracle NUMBER without declared precision
						        type = java.sql.Types.DOUBLE;
						        type_name = "DOUBLE";
						        scale = 0;
					         }
					        else if (scale == 0) {
						        if (precision == 0) { //Oracle does not provide the info regarding
							          type = java.sql.Types.DOUBLE;//if the number is int or decimal
							          type_name = "DOUBLE";
							          precision = 126;//Oracle's DOUBLE precision is 126
						        } else {
							          type = java.sql.Types.DECIMAL;
							          type_name = "DECIMAL";
						        }
					        } else { //scale != 0, the other default values for the original type numeric
						          type = java.sql.Types.DECIMAL;
						          type_name = "DECIMAL";
					        }
				        }
					}
					// A missing precision falls back to the display size and a negative scale to
					// 0; length is precision plus one, so display size 20 with precision 0 gives
					// precision 20 and length 21.
					if (precision <= 0 && dispLen > 0) {
						precision = dispLen;
					}
					if(scale < 0)
					    scale = 0;
					psqlCol2.precision = precision;
					psqlCol2.scale = scale;
		psqlCol2.name = metaData.getColumnName(i + 1);
		psqlCol2.type = type;
		psqlCol2.type_name = type_name;
		psqlCol2.length = precision + 1;
		psqlCol2.nullable = metaData.isNullable(i + 1);
        psqlCol2.isTypeSet = true;
		if (type == java.sql.Types.ARRAY) { 
			psqlCol2.array = true; 
		} 

	}   // for (i=0; i< totalCols; ++i)
				
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;
				ConnectionToolkit.freeConnection(con);
				con = null;
			} // try
			catch (Exception e) {
				sRet = e.getMessage();
			} finally {
				try { if (rs != null) rs.close(); } catch (Exception ex) { }
				try { if (stmt != null) stmt.close(); } catch (Exception ex) { }
				try { if (con != null) ConnectionToolkit.freeConnection(con); } catch (Exception ex) { }
			}
		}
		return sRet;
	}

	public String ResolvedQueryScopeMappingName(String sql)
		throws CannotFindEntity {
		RdbConnection rdbConn = null;
		// Replaces each @ reference by the data source name that NamingTools gives the select
		// column of that mapping name. An unknown name throws CannotFindEntity; a column without a
		// data source name keeps its reference. If the connection cannot be parsed, the text is
		// returned unchanged.
		try {
			rdbConn = (RdbConnection) QueryTransform.parseConnection(uConnection);
		} catch (DSException e) {
			return sql;
		}

		String result = sql, tmp = null;
		//start position
		int start = 0;
		//buffer to save the referenced mapping name
		StringBuffer sb = new StringBuffer();
		//mark the next "@" position
        int n = jet.dataengine.util.StringTools.getReferenceIndex(result, start, sb);
        tmp = sb.toString();
		while (!jet.dataengine.util.StringTools.isEmptyStringWithTrim(tmp)) {
			PsqlSelColumn psqlCol = findColumnByMappingName(tmp);
			if (psqlCol == null)
				throw new CannotFindEntity(tmp);

			String dsName = NamingTools.getDSName(rdbConn, psqlCol);
			//if no canonical name can be generated, leave the reference as is
			if (jet.dataengine.util.StringTools.isEmptyStringWithTrim(dsName)) {
				sb.setLength(0);
                n = jet.dataengine.util.StringTools.getReferenceIndex(result, n + tmp.length(), sb);
				tmp = sb.toString();
				continue;
			}

			// Both the bare and the double-quoted form of the reference are replaced, searching
			// from just before the found index.
			result = jet.dataengine.util.StringTools.replace(result, "@" + sb, dsName, n - 1);
            result = jet.dataengine.util.StringTools.replace(result, "@\"" + sb + "\"", dsName, n - 1);
			sb.setLength(0);
            n = jet.dataengine.util.StringTools.getReferenceIndex(result, n + tmp.length(), sb);
			tmp = sb.toString();
		}
		return result;
	}

	private PsqlSelColumn findColumnByMappingName(String mn) {
		// Mapping names compare case insensitive; the first match is returned.
		int count = vSelCols.size();
		for (int i = 0; i < count; i++) {
			PsqlSelColumn psqlCol = (PsqlSelColumn) vSelCols.elementAt(i);
			if (psqlCol.getMappingName().equalsIgnoreCase(mn))
				return psqlCol;
		}
		return null;
	}

	/**
	 * Parses the expressions of the computed select columns, collecting the
	 * involved parameters into the parameter defaults cache.
	 */	
	private void parseCompColumns() {
		int column_count = vSelCols.size();
		PsqlSelColumn psqlCol;

		for (int i = 0; i < column_count; i++) {
			psqlCol = (PsqlSelColumn) vSelCols.elementAt(i);
			if (psqlCol.getPsqlTable() == null) {
				if (psqlCol.isCompCol() &&
					!(psqlCol instanceof RptPsqlFormulaColumn)) {
						FileQuery.parseStatement(psqlCol.getExpressionOfCompCol(), 
						paramValues, new Hashtable(3), 
						new Hashtable(3), new Vector(3), 
						universe,dataSourceName, uConnection, 
						getSupportInfo(), sqlMapInfo, rptUserName);
				}
			}
		}

	}

	/**
	 * Builds the SELECT statement of this query from its select list, joined
	 * tables and server side condition.
	 */
	public String getResolvedStatement() {
		uConnection = getUConnection();
		if (uConnection != null) {
			strExtraNameChar = getSupportInfo().getExtraNameChar();
			strQuoteChar = getSupportInfo().getQuoteChar();
			strExtraKeywords = getSupportInfo().getExtraKeywords();
		}
		// The server condition is taken first and is rebuilt only when stale.
		String sWherePart = getServerSideCondition();
		int column_count = vSelCols.size();

		JoinsImpl jo = new JoinsImpl(universe, dataSourceName, mappingName);
		jo.setDbQuery(this);
		jo.setSupportInfo(strExtraNameChar, strQuoteChar, strExtraKeywords);
		//adding psql joins
		Vector psqlJoins = getPsqlJoinsVector();
		int count = psqlJoins.size();
		for (int i = 0; i < count; i++) {
			PsqlJoin psqlJoin = (PsqlJoin) psqlJoins.elementAt(i);
			jo.addPsqlJoin(psqlJoin);
		}

		String tableList = jo.getJoinedTables();			//J
		String non_tableList = jo.getNon_JoinedTables();	//NJ

		StringBuffer sbQuery = new StringBuffer("SELECT ");
		if (isDistinct()) {
			sbQuery.append("DISTINCT "); 
		}

		// With false, formula columns are not written as @ references.
		sbQuery.append(getSelectList(false));
		sbQuery.append(" FROM ");
		sbQuery.append(non_tableList);
		if (tableList.length() > 0) {
			if (non_tableList.length() > 0) {
				sbQuery.append(',');
			}
			sbQuery.append(tableList);
		}
		if (sWherePart != null && sWherePart.length() > 0) {
			sbQuery.append(" WHERE ");
			sbQuery.append(sWherePart);
		}

		return sbQuery.toString();
	}

	public String getSQL() {
		String sqlStatement = getResolvedStatement();
		StringBuffer stringBuf = new StringBuffer(sqlStatement);
		int unionCount = vUnion.size();
		if (unionCount > 0) {
			PsqlUnion union = null;
			JetUQuery query = null;
			String unionStatement = null;
			for (int i = 0; i < unionCount; i++) {
				union = (PsqlUnion) vUnion.elementAt(i);
				// Each union query found by name appends its resolved statement after UNION or
				// UNION ALL; missing ones are skipped.
				query = universe.GetQueryByResourceName(dataSourceName, union.getUnionQuery());
				if (query != null) {
					unionStatement = query.getPsqlQuery().getResolvedStatement();
					stringBuf.append(" UNION ")
					         .append(union.isUnionAll() ? "ALL " : "")
					         .append(unionStatement);
				}
			}
		}
		return stringBuf.toString();
	}

	/**
	 * Resolves the mapping names in the given statement.
	 * @param statement a <B>String</B> the origin statement
	 * @param formula a <B>JavaFormula</B> associated formula (optional)
	 */
	public String resolveMappingNames(String statement, JavaFormula formula) {
		return FileQuery.getResolvedStatement(statement, paramValues, universe,
			dataSourceName, uConnection, getSupportInfo(), sqlMapInfo, formula);
	}

	public void clearMem() {
		// Drops references to the universe, connection, loaded object and parsed nodes and empties
		// the shared tables; later calls that read those tables find them null.
		universe = null;
		uConnection = null;
		loadedJetQuery = null;
		andExpressionNode =  null;
		stringNode = null;
		expressionNode = null;
		extWhereNode = null;
		replWhereNode = null;
		
		if (mergedQueries != null) {
			mergedQueries.removeAllElements();
			mergedQueries = null;
		}
		if (paramValues != null) {
			paramValues.clear();
			paramValues = null;
		}		
		if (paramObjects != null) {
			paramObjects.clear();
			paramObjects = null;
		}		
		if (formulaWheres != null) {
			formulaWheres.clear();
			formulaWheres = null;
		}		
		if (mappingFormulas != null) {
			mappingFormulas.clear();
			mappingFormulas = null;
		}		
		if (simpleTableWheres != null) {
			simpleTableWheres.clear();
			simpleTableWheres = null;
		}		
		if (defaultValues != null) {
			defaultValues.clear();
			defaultValues = null;
		}		
	}	
	
	/** 
	 * Checks the connection against MIREVO object protocol
	 */
	public boolean isMirevoObjProtocal() {
		uConnection = getUConnection();
		// The protocol is decided from the JDBC URL; any other kind of connection, or none, is not
		// the object protocol.
		return (uConnection != null && uConnection instanceof JetUJDBCConnection)
			? DbTools.isMirevoObjProtocal(((JetUJDBCConnection) uConnection).getURL())
			: false;
	}
	
	/**
	 * Collects the table parameters when the query runs on a JDBC connection.
	 */
	private void loadConnectionParams() {		
		// Only a JDBC connection has table parameters; other connections leave simpleTableWheres
		// as collected.
		uConnection = getUConnection();
		if (uConnection instanceof JetUJDBCConnection) {
			collectTableParameters();
		} else {
			assert false;
		}
	}	
	
	/**
	 * Fills up the parameter defaults cache and the parameters referenced by
	 * each table of the query, grouped by table names.
	 */
	private void collectTableParameters() {		
		// Parameters of the connection's database are keyed "objName.paramName", and entries with
		// an empty part are left out. A table without links looks its parameters up by
		// "tableName.paramName" in that map; a linked table uses its own bound parameter. The cast
		// of dbConn requires the connection to be an ObjectConnection. Any Throwable is logged,
		// and the connection is still freed.
		JetUJDBCConnection conn = (JetUJDBCConnection) getUConnection();			
		if (conn != null) {
			Connection dbConn = null;
			Connection sysConn = null;
			try {
                dbConn = ConnectionToolkit.getConnection(conn);
				sysConn = dbConn;
				
				Vector systemParams = conn.getDatabase().getParameters();
				
				// system hash
				Hashtable systemHash = null;
				JetUParameter objParameter = null;
				int i = 0, j = 0, count = 0;
				String jetObjName = null;
				String jetParamName = null;
				systemHash = new Hashtable();
				count = systemParams.size();
				// Parameters of the database are indexed by objName.paramName.
				for (i = 0; i < count; i++) {
					objParameter = (JetUParameter) systemParams.elementAt(i);
					jetObjName = objParameter.objName.get();
					jetParamName = objParameter.objParamName.get();
					if (jetObjName != null && jetObjName.length() > 0) {
						if (jetParamName != null && jetParamName.length() > 0) {
							systemHash.put(jetObjName + "." + jetParamName, objParameter);
						}
					}
				}
				JetUTableView enhancedTable = null;
				Vector vecParams = null;

				count = vTables.size();
				simpleTableWheres.clear(); 
				vecParams = new Vector();
				for (i = 0; i < count; i++) {
					PsqlTable psqlTable = (PsqlTable) vTables.elementAt(i);
					// For each query table the driver's parameters are matched to universe
					// parameters, defaults are recorded as text for parameters that have no value
					// yet, and the pairs {parameter, driver name} are stored under the table's
					// name.
					enhancedTable = conn.GetTableByResourceName(psqlTable.getMappingName());  
					Vector tableParams = ((ObjectConnection) dbConn).getTableParameters(psqlTable.getName());
					int paramCount = (tableParams == null) ? 0 : tableParams.size();
					JetUParameter objUParam;
					for (j = 0; j < paramCount; j++) {
						ParameterDesc param = (ParameterDesc) tableParams.elementAt(j);						
						//tables without links take the parameter from the
						//connection's parameter list
						if (enhancedTable.isEmptyLinks()) {
							objUParam = (JetUParameter) systemHash.get(psqlTable.getName() + "." + param.name);	
						} else {
							objUParam = enhancedTable.getBindParameter(param.name);
						}
						if (objUParam != null && paramValues.get(objUParam) == null) {
							String value = (param.defaultValue == null) ? "" : param.defaultValue.toString();
							if (value == null) {
								value = "";
							}
							paramValues.put(objUParam, value);
						}
						if (objUParam != null) {
							vecParams.addElement(new Object[] {objUParam, param.name});
						}
					}
					// table embedded parameters
					simpleTableWheres.put(psqlTable.getName(), toObjectArray(vecParams)); 
					// vecParams is reused for the next table; toObjectArray has copied its
					// elements, so clearing it leaves the stored array intact.
					vecParams.removeAllElements();
				}
				
				if (sysConn != null) {
					ConnectionToolkit.freeConnection(sysConn);
					sysConn = null;
				}				
			} catch (Throwable th) {
				if (LOG.isErrorEnabled()) {
					LOG.error("", th);
				}
			} finally {
				try { if (sysConn != null) ConnectionToolkit.freeConnection(sysConn); } catch (Exception ex) { }
			}
		}
	}
	
	/**
	 * Converts <B>Vector</B> to <B>Object</B> array.
	 * @param vector vector to convert.
	 * @return converted <B>Object</B> array.
	 */
	private static Object[] toObjectArray(Vector vector) {
		int count = vector.size();
		Object[] array = new Object[count];
		for (int i = 0; i < count; i++) {
			array[i] = vector.elementAt(i);
		}
		return array;
	}
	
	/**
	 * Creates <B>Hashtable</B> containing mapping from table names as
	 * keys to vectors of driver specific parameters. To do so it uses prepared vectors
	 * of parameters for involved tables.
	 */
	public Hashtable getObjDrvParams() {
		// Builds, per table, driver parameter descriptions with current values. Only parameters
		// whose paramValues entry is a ParamDesc are included, so text defaults stored by
		// collectTableParameters are left out, and tables without any are omitted.
		// simpleTableWheres must hold the Object[] pairs that collectTableParameters stores.
		Hashtable backend = new Hashtable();
		String tableName = null;
		Object[] params = null;
		JetUParameter objParam = null;
		Vector drvParamsVec = null;
		ParameterDesc drvPrmDesk = null;
		drvParamsVec = null;
		Object defaultVal = null;
				
		// iterates tables
		for (Enumeration tableIter = simpleTableWheres.keys(); tableIter.hasMoreElements();) {
			tableName = (String) tableIter.nextElement();
			params = (Object[]) simpleTableWheres.get(tableName);
			
			// creates driver specific parameters, only parameters with a
			// ParamDesc value get included in final list
			drvParamsVec = new Vector(3);

			for (int k = 0; k < params.length; k++) {
				objParam = (JetUParameter) ((Object[]) params[k])[0];
				defaultVal = paramValues.get(objParam);
				if (defaultVal instanceof ParamDesc) {
					drvPrmDesk = new ParameterDesc((String) ((Object[]) params[k])[1],
							-1,
							((ParamDesc) defaultVal).getValue());
					drvParamsVec.addElement(drvPrmDesk);
				}
			}
			
			// maps data objects set parameters to appropriate tables
			if (drvParamsVec.size() > 0) {
				backend.put(tableName, drvParamsVec);
			}
		}
		
		return backend;
	}
	
	/**
	 * Returns query qualified names settings of query processing.
	 * 
	 * @return <code>int</code> qualified names pattern
	 */
	@Override
	public int getQlfOpt() {
		// Reads the cached connection without refreshing it; 0 without one.
		return (uConnection == null)
			? 0
			: uConnection.getQualifiedNamePattern();
	}	
	/**
	 * Returns a <b>DbTableLink</b> for each table of this query.
	 * 
	 * @return <b>Vector</b> containing <b>DbTableLink</b> nodes
	 */		
	@Override
	public Vector getTableLinksVector() {
		Vector vTables = getPsqlTablesVector();
		int count = vTables.size();
		Vector tableLinks = new Vector();
		PsqlTable objUTableView; 
		
		uConnection = getUConnection();
		if (uConnection != null) {
			strExtraNameChar = getSupportInfo().getExtraNameChar();
			strQuoteChar = getSupportInfo().getQuoteChar();
			strExtraKeywords = getSupportInfo().getExtraKeywords();
		}
		for ( int i = 0; i < count; i++ ) {
			objUTableView = (PsqlTable) vTables.elementAt( i );
			// Each table becomes a DbTableLink carrying the quoting settings refreshed above.
			tableLinks.addElement(new DbTableLink(objUTableView.getQualifier(), 
				objUTableView.getOwner(), objUTableView.getName(), 
				objUTableView.getCorrelationName(), objUTableView.getMappingName(), 
				strExtraNameChar, strQuoteChar, strExtraKeywords));
		}
		return tableLinks;
	} 	

	public void setUserSupportInfo(JetUJdbcSupportInfo userSupport) {
		if (userSupport != null) {
			JRLogger logger=LOG;
		}
		userSupportInfo = userSupport;
		// A new support info can change quoting, so the cached condition is invalidated.
		whereChanged = true;
		whereResolved = false;
	}
	
	public JetUSupportInfo getSupportInfo() {
		// User support info overrides the connection's own info. Without it, uConnection must
		// already be set.
		return userSupportInfo == null ? uConnection.getSupportInfo() : userSupportInfo;
	}
		
	private String replaceQueriesWithSql(String statement, boolean keepSelect) {
		String queryName = null;
		JetUQuery query = null;
		Vector pos_infos = null;
		SQLTraveler.Position pos = null;
		int end = 0;
		int nn1 = 0;
		
		// Finds references to universe queries and replaces each, from its leader through the end
		// of the name, a closing double quote included, by the query's SQL in parentheses.
		// Positions are processed from last to first so a replacement does not move those before
		// it. Names that are not queries stay.
		pos_infos = SQLTraveler.find(statement);
		for (int k = pos_infos.size() - 1; k >= 0; k--) {
			pos = (SQLTraveler.Position) pos_infos.elementAt(k);
			queryName = statement.substring(pos.start, pos.end);
			JetUQueriable objUQueriable = universe.getQueriableByResourceName(dataSourceName, queryName);
			if (objUQueriable != null && objUQueriable instanceof JetUQuery) {
				query = (JetUQuery) objUQueriable;
				String subQuery = query.getSQLString();
				nn1 = statement.lastIndexOf(pos.leader, pos.start);
				end = (statement.charAt(pos.end) == '"') ? pos.end + 1 : pos.end;
				statement = wrapSubquery(statement, nn1, end, subQuery);
			}
		}
		return statement;
	}
	
	private String wrapSubquery(String statEment, int from, int to, String subQuery) {
		// Splices subQuery in place of the text between from and to: statement a IN Q with from 5
		// and to 6 gives a IN ( sub ), sub being the query SQL.
		StringBuffer bufr = new StringBuffer();
		
		bufr.append(statEment.substring(0, from)); 
		bufr.append("( " + subQuery + " )");
		bufr.append(statEment.substring(to));
		return bufr.toString();
	}

    
    public SQLMapInfo createSQLMapInfo( )
    {
        // Both maps are keyed by upper case mapping names with empty values: tables, select
        // columns with a mapping name, and the two columns of every join.
        SQLMapInfo info = new SQLMapInfo();
        info.setQlfOpt( getQlfOpt() );

        Hashtable table=info.getTabMap();
        for( Enumeration e = vTables.elements(); e.hasMoreElements(); )
            table.put( ((PsqlTable)e.nextElement()).getMappingName().toUpperCase(), "" );

        table=info.getColMap();
        for( Enumeration e = vSelCols.elements(); e.hasMoreElements(); )
        {
            Object sel = e.nextElement();
            // Only PsqlSelColumn entries of vSelCols with a mapping name contribute column names;
            // other entries are skipped.
            if( sel instanceof PsqlSelColumn && ((PsqlColumn)sel).getMappingName() != null )
                table.put( ((PsqlColumn)sel).getMappingName().toUpperCase(), "" );
        }
        for( Enumeration e = vPsqlJoin.elements(); e.hasMoreElements(); )
        {
            PsqlJoin join = (PsqlJoin)e.nextElement();
            table.put( join.getColumnFrom().getMappingName().toUpperCase(), "" );
            table.put( join.getColumnTo().getMappingName().toUpperCase(), "" );
        }
        return info;
    } 

  /**
   * Collects the names of the parameters whose value in the given table is null or an empty string,
   * and records whether they differ from the previously collected names.
   */
  private final void collectEmptyParameters( Hashtable aHTPVPairs )
  {
    // Kick off invalid cases.
    if ( aHTPVPairs == null || aHTPVPairs.size() == 0 )
      return;

    // Each parameter in paramValues is looked up in aHTPVPairs by its upper-case resource
    // name. Parameters missing from aHTPVPairs are skipped. parameterValuePairs must be non-null
    // here.
    Vector vResults = new Vector( 5 );
    Object key = null;
    Enumeration iter = null;
    // Get parent parameter.
    iter = paramValues.keys();
    while ( iter.hasMoreElements() )
    {
      JetUParameter jPara = (JetUParameter)iter.nextElement();
      key = jPara.getResourceNameInUpperCase();
      Object jPValue = aHTPVPairs.get( key );

      boolean needToAdd = false;
      // A value counts as empty when it is null or a DbChar of length 0; START with a null value
      // and NAME with an empty string give [START, NAME]. Every key of paramValues must be a
      // JetUParameter and every value found a ParamDesc.
      if ( jPValue != null )
      {
        DbValue jValue = ((ParamDesc)jPValue).getValue();
        if ( jValue.isNull() )
          needToAdd = true;
        else if ( jValue instanceof DbChar )
        {
          if ( ((DbChar)jValue).get().length() == 0 )
            needToAdd = true;
        }
      }

      if ( needToAdd )
        vResults.addElement( key );
    }

    // elementAdded is recomputed only when aHTPVPairs is non-empty; the early return leaves both
    // it and previousNames unchanged.
    elementAdded = !sameElements( previousNames,
        vResults );
    if ( vResults.size() == 0 )
      previousNames = null;
    else
      previousNames = vResults;
  }

  /*
   * Check the aVector's elements match with vParentParas's or not
   */
  private final boolean sameElements( Vector vParentParas,
      Vector aVector )
  {
    // Compares as sets: order does not matter and null equals empty, so [A, B] and [B, A] are the
    // same.
    if ( vParentParas == null || vParentParas.size() == 0 )
    {
      if ( aVector == null || aVector.size() == 0 )
        return true;
      else
        return false;
    }
    if ( aVector == null || aVector.size() == 0 )
      return false;
    // Search in vParentPara
    Enumeration iter = aVector.elements();
    while ( iter.hasMoreElements() )
      if ( !vParentParas.contains( iter.nextElement() ) )
        return false;

    // Search in aVector
    iter = vParentParas.elements();
    while ( iter.hasMoreElements() )
      if ( !aVector.contains( iter.nextElement() ) )
        return false;

    return true;
  }

    private String describePairs() {
    StringBuffer stringBuffer = new StringBuffer();
    Enumeration iter = null;
    Object key = null;
    Object jValue = null;
    boolean needNL = false;

    // paramValues
    stringBuffer.append( "\r\nhtPVPairs = " );
    if ( paramValues != null && !paramValues.isEmpty() )
    {
      iter = paramValues.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = paramValues.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // paramObjects
    stringBuffer.append( "\r\nhtPOPairs = " );
    if ( paramObjects != null && !paramObjects.isEmpty() )
    {
      iter = paramObjects.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = paramObjects.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        // The keys of paramObjects are MappingName arrays, and only the first element of each key
        // is printed. An empty key array would throw here.
        stringBuffer.append( ((MappingName[])key)[0].toString() ).append( "=" ).append( jValue.toString() ).append(
            ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // formulaWheres
    stringBuffer.append( "\r\nhtFVPairs = " );
    if ( formulaWheres != null && !formulaWheres.isEmpty() )
    {
      iter = formulaWheres.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = formulaWheres.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // mappingFormulas
    stringBuffer.append( "\r\nhtMFPairs = " );
    if ( mappingFormulas != null && !mappingFormulas.isEmpty() )
    {
      iter = mappingFormulas.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = mappingFormulas.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // formulas
    stringBuffer.append( "\r\nhtUVPairs = " );
    if ( formulas != null && !formulas.isEmpty() )
    {
      iter = formulas.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = formulas.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // formulasByName
    stringBuffer.append( "\r\nhtPOPairsAnd = " );
    if ( formulasByName != null && !formulasByName.isEmpty() )
    {
      iter = formulasByName.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = formulasByName.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // formulaEntities
    stringBuffer.append( "\r\nhtPOPairsGrid = " );
    if ( formulaEntities != null && !formulaEntities.isEmpty() )
    {
      iter = formulaEntities.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = formulaEntities.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // expressionParams
    stringBuffer.append( "\r\nhtPOPairsSCGrps = " );
    if ( expressionParams != null && !expressionParams.isEmpty() )
    {
      iter = expressionParams.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = expressionParams.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // extWhereParams
    stringBuffer.append( "\r\nhtPOPairsExt = " );
    if ( extWhereParams != null && !extWhereParams.isEmpty() )
    {
      iter = extWhereParams.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = extWhereParams.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // replWhereParams
    stringBuffer.append( "\r\nhtPOPairsRepl = " );
    if ( replWhereParams != null && !replWhereParams.isEmpty() )
    {
      iter = replWhereParams.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = replWhereParams.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // parsedParams
    stringBuffer.append( "\r\nhtPOPairsAlt = " );
    if ( parsedParams != null && !parsedParams.isEmpty() )
    {
      iter = parsedParams.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = parsedParams.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // andExpressionColumns
    stringBuffer.append( "\r\nvposAnd = " ).append( andExpressionColumns == null ? "NULL" : andExpressionColumns.toString() ).append(
        "\r\n" );
    // stringColumns
    stringBuffer.append( "\r\nvposGrid = " ).append( stringColumns == null ? "NULL" : stringColumns.toString() )
        .append( "\r\n" );
    // expressionColumns
    stringBuffer.append( "\r\nvposSCGrps = " ).append(
        expressionColumns == null ? "NULL" : expressionColumns.toString() ).append( "\r\n" );
    // extWhereColumns
    stringBuffer.append( "\r\nvposExt = " ).append( extWhereColumns == null ? "NULL" : extWhereColumns.toString() ).append(
        "\r\n" );
    // replWhereColumns
    stringBuffer.append( "\r\nvposRepl = " ).append( replWhereColumns == null ? "NULL" : replWhereColumns.toString() )
        .append( "\r\n" );
    // parsedColumns
    stringBuffer.append( "\r\nvposAlt = " ).append( parsedColumns == null ? "NULL" : parsedColumns.toString() ).append(
        "\r\n" );

    stringBuffer.append( "\r\n" );
    return stringBuffer.toString();
  }

  public JetUDatabase getDatabase()
  {
    // A null data source name uses the universe's default database; the universe must be set.
    return dataSourceName == null ? universe.getDatabase() : universe.getDatabase( dataSourceName );
  }

  public String getDataSourceName()
  {
    return dataSourceName;
  }

  public void setPathName(String pathName)
  {
      this.pathName=pathName;;
  }

  public String getPathName(){
    return pathName;
  }

  public Vector getSearchConditionGroupsAsQuaternion(){
    // Groups from old stored group objects or from the last reloaded WHERE clause; null when
    // neither has run.
    return groups;
  }
  
  /**
   * Override the super PsqlQuery.setSearchConditionGroups method
   * 
   * @param anIExp
   *          the search condition groups expression.
   */
  @Override
  public void setSearchConditionGroups( IExpression anIExp )
  {
    // The conversion keeps vSCGrps in step with the new expression; on failure the message
    // replaces errors and the old groups stay.
    convertFromOldSCGroup = false;
    try {
      vSCGrps = convertExpression2Vector(anIExp);
    } catch (Throwable t) {
      errors = t.getMessage();
    }
    super.setSearchConditionGroups(anIExp);
  }

  public boolean isConvertFromOldSCGroup(){
    return convertFromOldSCGroup;
  }

  public void setParameterValuePairs(Hashtable ht){
    // The given table is used as is, so later changes by this query are seen by the caller and the
    // other way round.
    this.paramValues = ht;
  }

  private Object findBySingleName( Hashtable aHt, MappingName[] aMapNodes )
  {
    // Looks for a key of exactly one mapping name equal to the single name given; with several
    // equal keys the last one enumerated wins, and no match gives null.
    Object ret = null;
    if ( aHt != null && aMapNodes.length == 1 )
    {
      Enumeration attsIter = aHt.keys();
      while ( attsIter.hasMoreElements() )
      {
        MappingName[] mNames = (MappingName[])attsIter.nextElement();
        if ( mNames.length == 1 && mNames[0].equals( aMapNodes[0] ) )
          ret = aHt.get( mNames );
      }
    }
    return ret;
  }

  /**
   * Parses the FROM clause and select list, records the mapping names of the select columns
   * and releases the temporary parse state.
   */
  private void collectSelectColumnNames( ASTFromClause aASTFromClause, ASTSelectList aASTSelectList )
      throws ReloadQueryException
  {
    // Records the upper case mapping names that the FROM clause and select list would give,
    // without changing the query's tables or columns.
    tables = new Vector( );
    selectColumns = new Vector( );
    elements = new Vector( );
    groups = new Vector( );
    tableNames = new Hashtable( );
    columnsByName = new HashVector( );
    duplicateCounts = new Hashtable( );

    processFromClause( aASTFromClause );
    processSelectList( aASTSelectList );
    
    int size = selectColumns.size( );
    Object obj = null;
    for ( int i = 0; i < size; i++ )
    {
      obj = selectColumns.elementAt( i );
      vecSelColMappingNames.addElement( ((PsqlSelColumn)obj).getMappingName( ).toUpperCase( ) );
    }
    
    tables.removeAllElements( );
    tables = null;
    
    selectColumns.removeAllElements( );
    selectColumns = null;
    
    elements.removeAllElements( );
    elements = null;

    distinct = false;
    
    tableNames.clear( );
    tableNames = null;
    
    columnsByName.clear( );
    columnsByName = null;
    
    duplicateCounts.clear( );
    duplicateCounts = null;

    fieldCounter = 0;
    
    reloadConnection = null;
  }

  @Override
  public void setUserDefinedQueryStmt( String aUserDefinedQueryStmt, ASTSelectListContainer aASTSelectListParser )
  {
    if ( LOG.isDebugEnabled( ) )
      LOG.debug( toName( ) + " SetUserDefinedQueryStmt...begin.  aSTSelectListContainer = " + aASTSelectListParser
          + " , the userDefinedQueryStmt is: " + aUserDefinedQueryStmt );

    setUserDefinedQueryStmt( aUserDefinedQueryStmt );

    // The mapping name list is emptied before parsing, so a statement that cannot be analysed
    // leaves it empty.
    if ( vecSelColMappingNames != null )
      vecSelColMappingNames.removeAllElements( );
    else
      vecSelColMappingNames = new Vector( );

    if ( aASTSelectListParser != null )
    {
      ASTFromClause fromClause = aASTSelectListParser.getFromClause( );
      ASTSelectList selectList = aASTSelectListParser.getSelectList( );
      if ( selectList == null || fromClause == null )
      {
        if ( LOG.isDebugEnabled( ) )
          LOG
              .debug( toName( )
                  + " SetUserDefinedQueryStmt... Can not analysis the Select columns because can not get Select List sentence and From Clause from parser. aSTFromClause = "
                  + fromClause + ", aSTSelectList = " + selectList );
      }
      else
      {
        // Any failure while analysing the columns is logged as a warning and does not undo setting
        // the statement.
        try
        {
          collectSelectColumnNames( fromClause, selectList );
        }
        catch ( Throwable t )
        {
          if ( LOG.isWarnEnabled( ) )
            LOG
                .warn( toName( )
                    + " SetUserDefinedQueryStmt... Can not analysis the Select columns because has exception when getting Select sentence and From sentence.",
                    t );
        }
      }
    }

    if ( LOG.isDebugEnabled( ) )
      LOG.debug( toName( ) + " SetUserDefinedQueryStmt...end.   vecSelColMappingNames = " + vecSelColMappingNames );
  }

  @Override
  public String toName( )
  {
    // Used as the prefix of this query's log messages.
    return "RptPsqlQuery(dataSourceName:" + dataSourceName + "/mappingName:" + mappingName + "):";
  }

	private static String replaceEscaped(String str, String strSearch, String strReplacement) {
		String replacePatternSearch = "\\\\";
		String replacePatternReplacement = "\\\\\\\\";
		strSearch = strSearch.replaceAll(replacePatternSearch, replacePatternReplacement);
		strReplacement = strReplacement.replaceAll(replacePatternSearch, replacePatternReplacement);
		return str.replaceAll(strSearch, strReplacement);
	}
} // end of RptPsqlQuery class
