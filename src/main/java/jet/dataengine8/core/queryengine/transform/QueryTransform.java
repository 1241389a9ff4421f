package jet.dataengine8.core.queryengine.transform;
import com.mirevo.dataservice.api.schema.relational.JFunction;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSConnection;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.relational.datasource.relational.RDBJoin;
import com.mirevo.dataservice.relational.formulatool.FormulaExecutorFactory;
import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.RawDataQueryTools;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.atapter.QueryOptionAtapter;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.dataengine8.util.SFT;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.server.api.SecurityContext;
import jet.universe.JetUConnection;
import jet.universe.JetUDemandQuery;
import jet.universe.JetUFileQuery;
import jet.universe.JetUFormula;
import jet.universe.JetUHDSTable;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUJdbcSupportInfo;
import jet.universe.JetUJoinPath;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.businesslogic.BLException;
import jet.universe.businesslogic.joinpathtools.JoinPathFinderFactory;
import jet.universe.businesslogic.joinpathtools.JoinPathSetAPI;
import jet.universe.psql.RptPsqlQuery;
import toolkit.db.PsqlJoin;

public class QueryTransform {
	private DSLog GetQueryByResourceName = DSLog.getDSLog(this.getClass().getName());
	private JDSConnection SEDU;
	private ResourceContainer ZERO_RDBJOIN_ARRAY;
	private String ZERO_STRING_ARRAY;
	private JetUQueriable add;
	private String addAliasRelationModelFromParse;
	private AttributeContainer addAnd;
	private String[] addColumn;
	private IExpression addContentElement;
	private IExpression addElement;
	private JavaFormula addJoin;
	private JFunction[] addParameter;
	private JetUUniverse addPsqlJoin;
	private SecurityContext addPsqlTable;
	private QueryOption addQbeCriterion;
	private boolean addRelationModelFromParse;
	private SpecialFields addRelationModelFromQuery;
	private int addTable;
	private RelationModel[] addUsedRelationModel;
	private String append;
	private String appendColumn;
	private ParameterMapping[] appendFormulas;
	private String buildAndExpression;
	private DataDescription changeParam2Constant;
	private ParameterValueList charAt;
	private String[] checkRelationModels;
	private JetUConnection chkJoinPath;
	private String clear;
	private DbValue[] collectionFmlsInSecurityPolicy;
	private String computeConstantFormulas;
	private String containNullValueParameter;
	private JRawDataQuery contains;
	private FetchMessage containsAliasRelationModelInParse;

	public AQueryInfo getQueryInfo(JRawDataQuery rawQuery, ITupleExpression contentExp, ISortExpression exp, FetchMessage fetchMessage) throws DSException {
		this.contains = rawQuery;
		this.addTable = rawQuery.getRawDataId();
		this.containsAliasRelationModelInParse = fetchMessage;
		this.addRelationModelFromQuery = rawQuery.getSpecialFields();
		this.addPsqlTable = rawQuery.getSecurityContext();
		this.addContentElement = rawQuery.getFilters();
		this.addElement = exp;
		this.addQbeCriterion = QueryOptionAtapter.getOption(rawQuery.getOption());
		this.addRelationModelFromParse = rawQuery.isBatchRun();
		this.addJoin = rawQuery.getJavaFormula();
		AQueryInfo qi = $assertionsDisabled(contentExp, exp);
		qi.setJdbcDriversConfig(this.contains.getOption().getjdbcDriversConfig());
		qi.setNeedSystemRefreshTime(rawQuery.isNeedSystemRefreshTime());
		return qi;
	}

	private AQueryInfo $assertionsDisabled(ITupleExpression contentExp, ISortExpression exp) throws DSException {
		AQueryInfo qi = null;
		checkRelationModels = contains.getMappingNames();
		// A demand query.
		if (contains instanceof JDemandQuery) {
			JDemandQuery demandQuery = (JDemandQuery) contains;
			this.addPsqlJoin = demandQuery.getCatalog();
			this.addAliasRelationModelFromParse = demandQuery.getDataSourceName();
			if (!dump(addPsqlJoin, addAliasRelationModelFromParse, demandQuery)) {
				GetQueryByResourceName.debug("***error occur when use input stream factory parse data.The connecttion is not JetUXMLConnection.");
				throw new DSException(2145, new String[] { "An Erro occurd when use input stream factory parse data.The connection is not xml datasource connection" });
			}
			this.buildAndExpression = demandQuery.getQueryName();
			this.charAt = demandQuery.getParameterValues();
			add = addPsqlJoin.getQueriableByResourceName(addAliasRelationModelFromParse, buildAndExpression);
			addAnd = parseContainer(addPsqlJoin, contains, null);
			collectionFmlsInSecurityPolicy = computeConstantFormulas(addAnd, addRelationModelFromQuery, addJoin);
			// A limit below 1 on the queriable is stored as -1, so a limit of 0 or -5 becomes -1
			// while 200 stays 200.
			addQbeCriterion.setMaxRows(add.getMaxRows() < 1 ? -1 : add.getMaxRows());
			addQbeCriterion.setMaxDuration(add.getMaxDuration() < 1 ? -1 : add.getMaxDuration());
			ZERO_RDBJOIN_ARRAY = new ResourceContainer(addPsqlJoin, addAliasRelationModelFromParse, contains.getParameterValues(), RawDataQueryTools.getReportDefineJetUFormulas(contains));
			if (addContentElement != null) {
				if (contentExp != null) {
					try {
						contentExp = ExpressionToolKit.buildAndExpression(contentExp, addContentElement);
					} catch (ConditionException e) {
						throw new DSException(0, e);
					}
				} else {
					contentExp = (ITupleExpression) addContentElement;
				}
				// The raw filter is now part of contentExp, so it is cleared here to keep it from
				// being applied a second time.
				addContentElement = null;
			}
			String[] joinList = new String[0];
			try {
				// Join resolution failure is not fatal. For a demand-query queriable the joins of
				// the path named "Path1" are used, or the query's own join list when that path is
				// absent. For any other queriable joinList stays empty.
				joinList = GetQueryByResourceName(demandQuery, contentExp);
			} catch (Exception e) {
				// fall back to the joins of the default join path
				if (add instanceof JetUDemandQuery) {
					JetUJoinPath joinPath = ((JetUDemandQuery) add).getJoinPath("Path1");
					if (joinPath != null) {
						PsqlJoin[] joins = joinPath.getJoins();
						List temp = new ArrayList();
						for (int i = 0; i < joins.length; i++) {
							temp.add(joins[i].name);
						}
						joinList = (String[]) (String[]) temp.toArray(SFT.ZERO_STRING_ARRAY);
					} else {
						joinList = demandQuery.getJoinList();
					}
				}
			}
			// Parameters are replaced by constants only after join resolution, which sees the
			// expression with its parameter references still in place.
			ITupleExpression exe = (ITupleExpression) ExpressionToolKit.changeParam2Constant(contentExp, charAt.getParameterDescriptions());
			return addTable(demandQuery, (JetUDemandQuery) add, joinList, exe, exp);
		}
		// A dynamic query.
		else if (contains instanceof JDynamicQuery) {
			JDynamicQuery dynamicQuery = (JDynamicQuery) contains;
			this.charAt = dynamicQuery.getParameterValues();
			this.addColumn = dynamicQuery.getMappingNames();
			this.changeParam2Constant = dynamicQuery.getDataDescription();
			// A general dynamic query.
			if (changeParam2Constant.getType() != 6) {
				this.addPsqlJoin = changeParam2Constant.getCatalog();
				this.addAliasRelationModelFromParse = changeParam2Constant.getDataSourceName();
				addAnd = parseContainer(addPsqlJoin, dynamicQuery, null);
				if (addContentElement != null) {
					if (contentExp != null) {
						try {
							contentExp = ExpressionToolKit.buildAndExpression(contentExp, addContentElement);
						} catch (ConditionException e) {
							throw new DSException(0, e);
						}
					} else {
						contentExp = (ITupleExpression) addContentElement;
					}
				}
				// Unlike the demand branch, the combined expression is kept in the field rather
				// than cleared, and it is null when there was neither a filter nor a content
				// expression.
				this.addContentElement = contentExp;
				ITupleExpression exe = (ITupleExpression) ExpressionToolKit.changeParam2Constant(contentExp, charAt.getParameterDescriptions());
				String[] formulaNames = ExpressionToolKit.getDependentForNames(exe);
				// Formulas referenced by the filter are appended to the container so their values
				// exist when the filter is evaluated.
				DynamicQueryAttContainerParser.appendFormulas(addPsqlJoin, addAliasRelationModelFromParse, formulaNames, addAnd);
			} else {
				addAnd = parseContainer(addPsqlJoin, dynamicQuery, null);
			}
			collectionFmlsInSecurityPolicy = computeConstantFormulas(addAnd, addRelationModelFromQuery, addJoin);
			DynamicQueryInfoToolkit tool = new DynamicQueryInfoToolkit();
			tool.setMaxRows(addQbeCriterion, dynamicQuery, changeParam2Constant);
			tool.setUserDefineSQLStatement(dynamicQuery, addAnd);
			qi = tool.createDynamicQueryInfo(dynamicQuery, addAnd, this);
		} else if (contains instanceof JDataSourceQuery) {
			JDataSourceQuery rq = (JDataSourceQuery) contains;
			this.addPsqlJoin = rq.getCatalog();
			this.charAt = rq.getParameterValues();
			this.addAliasRelationModelFromParse = rq.getDataSourceName();
			if (!dump(addPsqlJoin, addAliasRelationModelFromParse, rq)) {
				GetQueryByResourceName.debug("***error occur when use input stream factory parse data.The connecttion is not JetUXMLConnection.");
				throw new DSException(2146, new String[] { "An Erro occurd when use input stream factory parse data.The connection is not xml datasource connection" });
			}
			this.buildAndExpression = rq.getQueryName();
			add = addPsqlJoin.getQueriableByResourceName(addAliasRelationModelFromParse, buildAndExpression);
			addAnd = parseContainer(addPsqlJoin, contains, null);
			collectionFmlsInSecurityPolicy = computeConstantFormulas(addAnd, addRelationModelFromQuery, addJoin);
			appendColumn = rq.getWherePortion();
			// A where portion that is blank after trimming is normalized to the empty string.
			if (StringTools.isEmptyStringWithTrim(appendColumn)) {
				appendColumn = "";
			}
			// The clock is read only when debug logging is on, so t stays 0 otherwise and is never
			// used.
			long t = 0;
			if (GetQueryByResourceName.isDebugEnabled()) {
				t = System.currentTimeMillis();
			}
			ZERO_RDBJOIN_ARRAY = new ResourceContainer(addPsqlJoin, addAliasRelationModelFromParse, contains.getParameterValues(), RawDataQueryTools.getReportDefineJetUFormulas(contains));
			if (GetQueryByResourceName.isDebugEnabled()) {
				GetQueryByResourceName.debug("Create ResourceContainer time : " + (System.currentTimeMillis() - t) + " (ms)");
			}
			this.addColumn = rq.getMappingNames();
			this.addParameter = convertDateString(rq);
			addQbeCriterion.setMaxRows(add.getMaxRows() < 1 ? -1 : add.getMaxRows());
			if (add instanceof JetUQuery) {
				qi = append((JetUQuery) add, contentExp, exp);
			} else if (add instanceof JetUFileQuery) {
				qi = addRelationModelFromQuery((JetUFileQuery) add);
			} else if (add instanceof JetUProcedure) {
				qi = addQbeCriterion((JetUProcedure) add);
			} else if (add instanceof JetUUserDataSource) {
				qi = addPsqlJoin((JetUUserDataSource) add);
			} else if (add instanceof JetUHDSTable) {
				if (GetQueryByResourceName.isDebugEnabled()) {
					GetQueryByResourceName.debug("DataSourceQueryInfo -> JetUHDSTable");
				}
				// Hierarchical tables and data sources are rejected for data source queries, with
				// a RuntimeException rather than a DSException.
				throw new RuntimeException("DataSourceQueryInfo -> JetUHDSTable");
			} else if (add instanceof JetUHierDataSource) {
				if (GetQueryByResourceName.isDebugEnabled()) {
					GetQueryByResourceName.debug("DataSourceQueryInfo -> JetUHierDataSource");
				}
				throw new RuntimeException("DataSourceQueryInfo -> JetUHierDataSource");
			} else {
				assert false : "Unknow Query Type: " + add.getClass().getName();
				throw new RuntimeException();
			}
		} else {
			throw new IllegalArgumentException("Unknow RawQuery!" + contains.getClass().getName());
		}
		// Reached only by the dynamic and data source branches, since the demand branch returns
		// earlier. A null qi from a helper would fail here with a NullPointerException.
		if (qi.getAttributeContainer() != null) {
			// Column descriptions are widened only when the option explicitly says data is not
			// cut; a null option leaves them unchanged.
			if ((contains != null) && (contains.getOption() != null) && (!contains.getOption().isCutData())) {
				if (GetQueryByResourceName.isDebugEnabled()) {
					GetQueryByResourceName.debug("QueryTransfor: updateColDescWithNonCutData in attributeContainer. rawQueryId = " + contains);
				}
				this.addAnd.updateColDescWithNonCutData();
			}
		}
		return qi;
	}

	public static String[] chkJoinPath(JetUUniverse catalog, String aliasName, String queryName, String[] joinList, String[] refNames) throws BLException {
		String[] real = JoinPathFinderFactory.createJoinPathFinder(catalog, aliasName, queryName).getCandidateJoinPathsQualifyName(joinList, refNames);
		return real;
	}

	public static String[] getJoins(JetUUniverse catalog, String aliasName, String queryName, String[] refNames, String[] joinList) throws BLException {
		JoinPathSetAPI joinSet = JoinPathFinderFactory.createJoinPathFinder(catalog, aliasName, queryName).findJoinPaths(joinList, refNames);
		int len = joinSet.getSectionCount();
		ArrayList array = new ArrayList();
		// Join path sections are numbered from 1, so the loop runs from 1 to the section count
		// inclusive.
		for (int i = 1; i <= len; ++i) {
			String[] arr = joinSet.getSections(i).getJoins();
			for (String join : arr) {
				array.add(join);
			}
		}
		String[] joins = new String[array.size()];
		array.toArray(joins);
		return joins;
	}

	private static String[] GetQueryByResourceName(JDemandQuery demand, ITupleExpression exp) throws DSException, BLException {
		Set s = new HashSet();
		JetUUniverse catalog = demand.getCatalog();
		String aliasName = demand.getDataSourceName();
		String queryName = demand.getQueryName();
		// A set is used so a name that appears both in the mappings and in the expression is
		// passed to the join finder only once.
		add(s, demand.getMappingNames());
		if (exp != null) {
			add(s, ExpressionToolKit.getDependentRefNames(exp));
			String[] formulaNames = ExpressionToolKit.getDependentForNames(exp);
			add(s, formulaNames);
			// The database fields behind referenced formulas are added as well, so joins are found
			// for tables used only inside formulas.
			add(s, ZERO_STRING_ARRAY(catalog, aliasName, queryName, formulaNames));
		}
		String[] refNames = (String[]) (String[]) s.toArray(SFT.ZERO_STRING_ARRAY);
		String[] currentJoins = new String[0];
		String[] candidateJoins = null;
		while (true) {
			// Asks for candidate joins given the joins chosen so far and adds only the first
			// candidate each round, so the path grows one join at a time until the finder returns
			// null or an empty array. If the finder keeps returning candidates, this loop never
			// ends.
			if (null == (candidateJoins = chkJoinPath(catalog, aliasName, queryName, currentJoins, refNames)) || candidateJoins.length <= 0) {
				break;
			}
			currentJoins = ZERO_RDBJOIN_ARRAY(currentJoins, candidateJoins[0]);
		}
		String[] realJoins = getJoins(catalog, aliasName, queryName, refNames, currentJoins);
		String[] userJoins = demand.getJoinList();
		// SEDU sorts both arrays in place, so after this call userJoins and realJoins are in
		// sorted order whether or not they match.
		if (SEDU(userJoins, realJoins)) {
			return userJoins;
		}
		// When the lists differ, the user's joins win only if there are strictly more of them; a
		// tie or a shorter user list returns the computed joins.
		if (userJoins.length > realJoins.length) {
			return userJoins;
		}
		return realJoins;
	}

	/**
	 * Order-insensitive equality of two name arrays. Two nulls are equal, null and non-null are
	 * not, and different lengths fail before any sorting happens.
	 */
	private static boolean SEDU(String[] e1, String[] e2) {
		if (e1 == null)
			return e2 == null;
		if (e2 == null)
			return false;
		if (e1.length != e2.length)
			return false;
		// Sorting changes the caller's arrays; a caller that relies on the original order must
		// pass copies.
		Arrays.sort(e1);
		Arrays.sort(e2);
		for (int i = 0; i < e1.length; i++) {
			if (!e1[i].equals(e2[i]))
				return false;
		}
		return true;
	}

	private static String[] ZERO_RDBJOIN_ARRAY(String[] currentJoins, String candidate) {
		List ret = new ArrayList();
		for (int i = 0; i < currentJoins.length; i++) {
			ret.add(currentJoins[i]);
		}
		ret.add(candidate);
		return (String[]) (String[]) ret.toArray(SFT.ZERO_STRING_ARRAY);
	}

	private static String[] ZERO_STRING_ARRAY(JetUUniverse catalog, String aliasName, String queryName, String[] formulaNames) {
		// A null list yields an empty array, so the caller adds nothing.
		if (formulaNames == null)
			return SFT.ZERO_STRING_ARRAY;
		Set allDbFields = new HashSet();
		JetUFormula formula = null;
		JetUResourceEntity res = null;
		Vector dbFields = null;
		for (int i = 0; i < formulaNames.length; ++i) {
			// Every dependent name must resolve to a formula in the catalog; any other resource
			// type is treated as a programming error and throws.
			if (!((res = catalog.getResourceByName(aliasName, null, formulaNames[i])) instanceof JetUFormula))
				throw new RuntimeException("Coding error! , " + formulaNames[i] + " id not a formula");
			formula = (JetUFormula) res;
			dbFields = formula.getRefDbFld();
			for (int j = 0; j < dbFields.size(); ++j) {
				allDbFields.add(dbFields.get(j));
			}
		}
		return (String[]) (String[]) allDbFields.toArray(SFT.ZERO_STRING_ARRAY);
	}

	private static Set add(Set s, String[] array) {
		if (array == null)
			return s;
		for (int i = 0; i < array.length; ++i) {
			s.add(array[i]);
		}
		return s;
	}

	private RDBJoin[] addAliasRelationModelFromParse(String[] joinNames) throws DSException {
		RDBJoin[] ret = new RDBJoin[joinNames.length];
		if (add instanceof JetUDemandQuery) {
			JetUDemandQuery demand = (JetUDemandQuery) add;
			for (int i = 0, len = joinNames.length; i < len; ++i) {
				ret[i] = createDynamicQueryInfo(demand.getJoin(joinNames[i]));
			}
		} else {
			// Only demand queriables carry named joins; for any other type an empty array is
			// returned regardless of how many names were given.
			return SFT.ZERO_RDBJOIN_ARRAY;
		}
		return ret;
	}

	private static Hashtable addAnd(JavaFormula formula, AttributeContainer container, SpecialFields sp, ParameterValueList par) throws DSException {
		Hashtable ret = new Hashtable();
		// Any missing input yields an empty table, not null, so callers can always look values up.
		if (formula == null || container == null || sp == null)
			return ret;
		FormulaMapping[] constantForMappings = container.getConstantFormula();
		if (constantForMappings.length <= 0)
			return ret;
		Record record = addParameter(container);
		FormulaExecutorFactory.getConstantFormulaExecutor(formula, container, record, sp).exec();
		String alias = null;
		DbValue value = null;
		for (int i = 0, len = constantForMappings.length; i < len; ++i) {
			alias = constantForMappings[i].getAliasName();
			// Record cell i is assumed to line up with constant mapping i. Null results are left
			// out, so a missing key means the formula evaluated to null.
			if ((value = record.getCell(i)) != null) {
				ret.put(alias, value);
			}
		}
		return ret;
	}

	private static String addColumn(JetUUniverse catalog, String aliasName, JavaFormula formula, SpecialFields sp, ParameterValueList par, RdbConnection rdbConn, JetUConnection jConn, AttributeContainer attributeContainer, String whereClause) throws DSException {
		FormulaMapping[] mappings = addJoin(catalog, aliasName, whereClause);
		String[] alias = new String[mappings.length];
		// add the formula mappings to the container and collect their aliases.
		for (int i = 0, len = mappings.length; i < len; ++i) {
			attributeContainer.add(mappings[i]);
			alias[i] = mappings[i].getAliasName();
		}
		FormulaMapping[] constantForMappings = attributeContainer.getConstantFormula();
		// The constants are evaluated here into a separate array, and addAnd then evaluates them
		// again for the where clause.
		DbValue[] constantValues = new DbValue[constantForMappings.length];
		if (constantForMappings.length > 0) {
			Record record = addParameter(attributeContainer);
			FormulaExecutorFactory.getConstantFormulaExecutor(formula, attributeContainer, record, sp).exec();
			for (int i = 0, len = record.size(); i < len; ++i) {
				constantValues[i] = record.getCell(i);
			}
		}
		return createRdbDataFiledWithoutRebRelationModel(rdbConn, jConn, whereClause, addAnd(formula, attributeContainer, sp, par));
	}

	private static String addContentElement(JetUUniverse catalog, String aliasName, String queryName, ParamDesc[] filterParamDescs, JetUConnection jConn, String errorColName) throws DSException {
		String returnErrorColName = errorColName;
		JetUFormula[] formulas = addElement(catalog, aliasName, errorColName);
		Hashtable ht = new Hashtable();
		for (int i = 0; i < filterParamDescs.length; ++i) {
			// Parameter descriptions are keyed by upper-cased name, so lookups are
			// case-insensitive. A later duplicate name replaces an earlier one.
			ht.put(filterParamDescs[i].getName().toUpperCase(), filterParamDescs[i]);
		}
		JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(catalog, aliasName, queryName);
		for (int i = 0, len = formulas.length; i < len; ++i) {
			// Constant formulas are left in the text; only non-constant formulas are expanded into
			// SQL.
			if (!formulas[i].isConstant()) {
				String sqlString = null;
				if (queriable instanceof JetUQuery) {
					sqlString = RptPsqlQuery.getSqlStringOfFormula(formulas[i], ht, catalog, (JetUJDBCConnection) jConn, (JetUJdbcSupportInfo) jConn.getSupportInfo());
				}
				// Both the quoted form @"name" and the bare form @name are replaced, quoted first
				// so the bare pattern does not match inside the quoted one. sqlString is non-null
				// only when the queriable is a JetUQuery.
				returnErrorColName = StringTools.replaceAllIngnoreCase(StringTools.replaceAllIngnoreCase(returnErrorColName, "@\"" + formulas[i].getResourceName() + "\"", sqlString), "@" + formulas[i].getResourceName(), sqlString);
			}
		}
		return returnErrorColName;
	}

	private static JetUFormula[] addElement(JetUUniverse catalog, String aliasName, String errorColName) throws DSException {
		List points = new ArrayList();
		int j = 0;
		StringBuffer referencedNameBuffer = new StringBuffer();
		j = StringTools.getReferenceIndex(errorColName, j, referencedNameBuffer);
		String referenceName = referencedNameBuffer.toString();
		while (!StringTools.isEmptyStringWithTrim(referenceName)) {
			String noAt = StringTools.getAliasName(referenceName);
			points.add(noAt);
			referencedNameBuffer.setLength(0);
			// The scan resumes after the reference just read, so each @ reference in the text is
			// visited once, in order.
			j = StringTools.getReferenceIndex(errorColName, j + referenceName.length(), referencedNameBuffer);
			referenceName = referencedNameBuffer.toString();
		}
		// Collected in a set, so a formula referenced several times is expanded once. Iteration
		// order of the resulting array is not defined.
		Set alwaysRef = new HashSet();
		for (int i = 0, len = points.size(); i < len; ++i) {
			JetUResourceEntity referedEntity = null;
			// Names are upper-cased before lookup, so references are matched without regard to
			// case. Names that are not formulas are skipped silently.
			referedEntity = catalog.getResourceByName(aliasName, null, ((String) points.get(i)).toUpperCase());
			if (referedEntity instanceof JetUFormula)
				alwaysRef.add(referedEntity);
		}
		JetUFormula[] formulas = new JetUFormula[alwaysRef.size()];
		int k = 0;
		for (Iterator it = alwaysRef.iterator(); it.hasNext();) {
			formulas[k] = (JetUFormula) it.next();
			k++;
		}
		return formulas;
	}
}
