package jet.universe.psql;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.formula.ParamDesc;
import jet.log.JRLogger;
import jet.universe.JetUConnection;
import jet.universe.JetUJdbcSupportInfo;
import jet.universe.JetUParameter;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.util.StringTools;
import toolkit.db.DbTools;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.PsqlUnion;
import toolkit.db.QueryIntf;
import toolkit.db.sql.CritNode;
import toolkit.db.sql.MappingName;

/**
 * Report query that resolves its where clauses against a universe, including
 * the queries it is joined with by UNION.
 */
public class RptPsqlQuery extends PsqlQuery implements QueryIntf {
	private transient Vector elements = null;

	/**
	 * logger
	 */
	private static JRLogger LOG = JRLogger.getLogger(RptPsqlQuery.class.getName());

	private static final String ALL_VALUE = "ALLVALUE";

	private final int NODE = 0;

	private final int PO_PAIRS = 1;

	private final int V_POS = 2;

	private transient boolean resolved = false;

	private transient JetUUniverse universe = null;

	private transient JetUConnection uConnection = null;

	private transient String resolvedQueryScopeMappingName = null;

	private transient String separator = "";

	private transient String tableToPsqlTable = "";

	private transient boolean sysUsername = false;

	private transient boolean getLogic = false;

	private transient boolean makeAndLine = false;

	/**
	 * Set once the where clause has been prepared.
	 */
	private transient boolean prepared = false;

	private transient boolean elementAdded = false;

	private transient Vector psqlColumns = new Vector(2);

	private transient Hashtable paramValues = new Hashtable(5);

	private transient Hashtable paramObjects = new Hashtable(5);

	private transient Hashtable fldQueryFields = new Hashtable(5);

	private transient Hashtable fmlQueryFields = new Hashtable(5);

	private transient Hashtable formulas = new Hashtable(5);

	/**
	 * Parameters parsed from the sAndExpression field.
	 */
	private transient Hashtable formulasByName = null;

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

	private transient Vector andExpressionColumns = null;

	private transient Vector stringColumns = null;

	private transient Vector expressionColumns = null;

	private transient Vector extWhereColumns = null;

	private transient Vector replWhereColumns = null;

	private transient Vector parsedColumns = null;

	private transient Vector compressed = null;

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

	private transient JetRptPsqlQuery jetQuery = null;

	private String strExtraNameChar = DbTools.sExtraNameChar;

	private String strQuoteChar = DbTools.sQuoteChar;

	private String strExtraKeywords = DbTools.strExtraKeywords;

	private transient Hashtable debug = new Hashtable();

	private transient Hashtable defaultValue = new Hashtable();

	private boolean bGotSTW = false;

	/**
	 * datasource that this query belongs to.
	 */
	String dataSourceName = "";

	private transient String pendingDelete = "";

	protected JetUJdbcSupportInfo userSupportInfo = null;

	private String rptUserName;

	public RptPsqlQuery() {
		// A query built without a JetRptPsqlQuery starts out resolved.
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
	 * This constructor does not call this(), so resolved is not set to true here.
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
		// A null universe also clears the connection.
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
		PsqlTable psqlTable;
		// get DBMS SQL pattern
		uConnection = getUConnection();
		// Without a connection, the quoting characters keep their previous values, which start as
		// the DbTools defaults.
		if (uConnection != null) {
			strExtraNameChar = getSupportInfo().getExtraNameChar();
			strQuoteChar = getSupportInfo().getQuoteChar();
			strExtraKeywords = getSupportInfo().getExtraKeywords();
		}

		String s = "";
		StringBuffer stringbuffer = new StringBuffer(s);
		StringBuffer stringbuffer1 = new StringBuffer(s);
		boolean firstConditionInGroup = false;
		boolean firstGroup = true;
		// skip predicates whose parameters have null values
		boolean useTrim = makeAndLine && bIgnorePredicateIfParamIsNull && elementAdded && searchGroups != null
				&& searchGroups.size() != 0;

		int iTotalSize = vSelCols.size();

		if (iTotalSize <= 0) {
			return s;
		}
		// Condition index j1 forms group j1, so only the first 30 conditions of each column are
		// ever read. For example, column A with conditions "=1" and "=2" and column B with "=3"
		// give "(A =1) AND (B =3) OR (A =2)", with a table qualifier before each name when a
		// connection is set.
		for (int j1 = 0; j1 < 0x1e; j1++) {
			stringbuffer1.setLength(0);
			firstConditionInGroup = true;
			for (int i1 = 0; i1 < iTotalSize; i1++) {
				PsqlSelColumn psqlselcolumn = (PsqlSelColumn) vSelCols.elementAt(i1);
				Vector searchConditions = psqlselcolumn.getConditionsVector();
				if (searchConditions == null || searchConditions.size() <= j1) {
					continue;
				}
				String sCondition = (String) searchConditions.elementAt(j1);
				if (!StringTools.nullOrAllSpaces(sCondition)) {
					if (useTrim && hasNullValueParamInThisPredicate(new String[] { sCondition }, searchGroups)) {
						continue;
					}
					if (firstConditionInGroup) {
						firstConditionInGroup = false;
					} else {
						if (bFormat) {
							stringbuffer1.append("\n");
						}
						stringbuffer1.append(" AND ");
					}
					stringbuffer1.append("(");

					psqlTable = psqlselcolumn.getPsqlTable();
					// The table qualifier needs both a table and a connection, because the
					// qualified name pattern comes from the connection.
					if (psqlTable != null && uConnection != null) {
						stringbuffer1.append(psqlTable.getQaulifiedNameCorr(uConnection.getQualifiedNamePattern(),
								strExtraNameChar, strQuoteChar, strExtraKeywords, sqlMapInfo));
						stringbuffer1.append(".");
					}

					// Formula columns are written unqualified by the table, with an "@" before the
					// name.
					if (psqlselcolumn instanceof RptPsqlFormulaColumn) {
						stringbuffer1.append("@");
						stringbuffer1.append(
								DbTools.quotedWhenNeed(psqlselcolumn.getName(), strExtraNameChar, strQuoteChar,
										strExtraKeywords) + " ");
					}
					else if (psqlselcolumn.getExpressionOfCompCol() == null) {
						stringbuffer1.append(
								DbTools.quotedWhenNeed(psqlselcolumn.getName(sqlMapInfo), strExtraNameChar,
										strQuoteChar, strExtraKeywords) + " ");
					} else {
						// A computed column contributes its expression with the mapping names
						// resolved, in place of a column name.
						String resolvedExpr = psqlselcolumn.getExpressionOfCompCol();
						stringbuffer1.append(this.resolveMappingNames(resolvedExpr, null) + " ");
					}

					stringbuffer1.append(sCondition);
					stringbuffer1.append(")");
				}
			}
			// A group with no usable condition is dropped, so no empty operand is placed around an
			// OR.
			if (stringbuffer1.length() == 0) {
				continue;
			}
			if (firstGroup) {
				firstGroup = false;
			} else {
				if (bFormat) {
					stringbuffer.append("\n");
				}
				stringbuffer.append(" OR ");
			}
			stringbuffer.append(stringbuffer1.toString());
		}
		return stringbuffer.toString();
	}

	/**
	 * Prepares the where clause without parameter values to convert.
	 */
	public void prepareWhereClauseString(boolean getFieldObjects) {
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
		convertParameterValues(all);
		// Once a prepare has finished, makeAndLine is true and later calls stop here unless
		// predicates with null parameters are to be ignored and an element was added. The
		// parameter values above are still converted on those calls.
		if (makeAndLine) {
			if (!bIgnorePredicateIfParamIsNull || !elementAdded) {
				return;
			}
		}
		// These tables must be emptied before any parsing, because parseWhereClause and
		// FileQuery.parseStatement fill paramValues directly.
		fldQueryFields.clear();
		fmlQueryFields.clear();
		paramValues.clear();
		paramObjects.clear();

		parseErrors = null;
		// Only one source is parsed, in this order: the user defined statement, then the
		// alternative where, then the replaced where, then the other clauses together. An
		// alternative where that is all spaces still hides the later sources.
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
			expressionString = getStringOfSearchConditionGroups(searchGroups);
			if (!StringTools.nullOrAllSpaces(expressionString)) {
				Vector searchConditionClause = parseWhereClause(expressionString, getFieldObjects);
				expressionNode = (CritNode) searchConditionClause.elementAt(NODE);
				if (expressionNode == null) {
					expressionParams = (Hashtable) searchConditionClause.elementAt(PO_PAIRS);
					expressionColumns = (Vector) searchConditionClause.elementAt(V_POS);
				}
			}
			// getFieldObjects also decides whether line breaks are placed before AND and OR.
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

		collectClauseColumns();
		if (isMirevoObjProtocal())
			compressObjProtocolExpressions();
		// Set before the unions are handled, so a later call on this query takes the early return
		// above.
		makeAndLine = true;
		if (hasUnion()) {
			int size = vUnion.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					RptPsqlQuery parameters;
					PsqlUnion union = (PsqlUnion) vUnion.elementAt(i);

					// Requires a non-null universe whenever the query has unions.
					JetUQuery query = universe.GetQueryByResourceName(dataSourceName, union
							.getUnionQuery());
					if (query != null) {
						RptPsqlQuery jetuquery = query.getPsqlQuery();
						// Union queries are always prepared without field objects. Their parameter
						// entries are merged into this query's tables and replace this query's
						// entries when the keys are equal.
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
							// Every key of the union query's object pairs must be a MappingName[],
							// or this cast throws.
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
		// The result always has three elements: the node at NODE, and the parameters and columns
		// at PO_PAIRS and V_POS. The last two are null when a node was built or the fallback parse
		// failed.
		Vector result = new Vector(3);
		Hashtable columnToParams = paramValues;
		if (makeAndLine) {
			if (bIgnorePredicateIfParamIsNull && elementAdded) {
			}
		}
		// This dereferences universe, so every parse needs a universe to be set.
		int withRowIdSource = universe.getSingleThread() ? 0 : 10000;
		WhereClauseParser parser = new WhereClauseParser(withRowIdSource);
		CritNode node = parser.parse(this, clause);
		String errors = parser.getErrors();
		if (errors != null) {
			// Errors from all clauses of one prepare are joined with line breaks. The list is
			// reset at the start of each prepare.
			parseErrors = (parseErrors == null) ? errors : parseErrors + "\n" + errors;
		}
		if (node != null) {
			result.addElement(node);
			result.addElement(null);
			result.addElement(null);
		} else {
			result.addElement(null);
			Hashtable params = new Hashtable(5);
			Vector columns = new Vector(5);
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
} // end of RptPsqlQuery class
