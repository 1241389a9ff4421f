/*
 * Turns a raw data query (demand, dynamic or data-source) into the AQueryInfo object the engine
 * runs, picking the query-info class from the raw query type, the catalog queriable and the kind
 * of connection. getQueryInfo copies per-request state from the raw query into fields, and
 * createRawQueryInfo then branches; each branch builds an AttributeContainer of the needed fields,
 * parameters and formulas and evaluates constant formulas once. For relational sources it builds
 * SQL text: filters are split into a part pushed into the WHERE clause, whose '?' values gather in
 * sqlValues, and a local part kept in localConditionExp and localSortExp. solveSQL finally
 * replaces special fields, parameters and formula references with SQL literals. The per-call
 * results live in fields, and sqlValues is only appended to, never cleared.
 */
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
import com.mirevo.dataservice.util.SFT;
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
import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;
import com.mirevo.dataservice.api.schema.relational.datasource.JTransformRelationSchema;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;
import com.mirevo.dataservice.expression.tuple.BinaryConditionExpressionImpl;
import com.mirevo.dataservice.expression.tuple.op.EqualsImpl;
import com.mirevo.dataservice.expression.variable.ConstantImpl;
import com.mirevo.dataservice.expression.variable.FormulaImpl;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.datasource.AParameter;
import com.mirevo.dataservice.relational.datasource.AliasFieldMapping;
import com.mirevo.dataservice.relational.datasource.Formula;
import com.mirevo.dataservice.relational.datasource.NormalParameter;
import com.mirevo.dataservice.relational.datasource.ProcedureParameter;
import com.mirevo.dataservice.relational.datasource.relational.SqlBuilder;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.schema.relational.TransformRelationSchema;
import com.mirevo.dataservice.schema.relational.datasource.DSDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TimeZone;
import javax.xml.parsers.ParserConfigurationException;
import jet.JRException;
import jet.connect.Db;
import jet.connect.DbBigInt;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbColumnLink;
import jet.connect.DbDate;
import jet.connect.DbDouble;
import jet.connect.DbInteger;
import jet.connect.DbReal;
import jet.connect.DbRecordModel;
import jet.connect.DbSmallInt;
import jet.connect.DbTableLink;
import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.controls.JetContainable;
import jet.dataengine.api.datasource.xml.InstanceStreamInfo;
import jet.dataengine.api.datasource.xml.XMLInstanceSource;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine8.core.pushdown.ExpPushDownParser;
import jet.dataengine8.core.queryengine.querybuilder.info.NamingTools;
import jet.dataengine8.core.queryengine.querybuilder.info.SQLBuilderInfo;
import jet.dataengine8.core.queryengine.sqltoolkit.DataEngineV8NameFinder;
import jet.dataengine8.core.queryengine.sqltoolkit.IExpressionBuilder4WhereString;
import jet.dataengine8.core.queryengine.sqltoolkit.ParseParametersForQuery;
import jet.dataengine8.dbbuffer.MetaDataTool;
import jet.dataengine8.dbbuffer.RecordImpl;
import jet.dataengine8.dbbuffer.RecordModel;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.query.DemandQuery;
import jet.dataengine8.query.DynamicQuery;
import jet.formula.FormulaInfo;
import jet.formula.JetRptFormula;
import jet.universe.JetUCompColQueryField;
import jet.universe.JetUField;
import jet.universe.JetUFileQueryField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUParameter;
import jet.universe.JetUProcField;
import jet.universe.JetUProcParameter;
import jet.universe.JetUSupportInfo;
import jet.universe.JetUTableView;
import jet.universe.JetUUDSField;
import jet.universe.JetUWSOperationConnection;
import jet.universe.JetUWebServiceConnection;
import jet.universe.JetUXMLConnection;
import jet.universe.UMapTable;
import jet.universe.psql.FileQuery;
import jet.universe.psql.JoinsImpl;
import jet.universe.psql.PointEx;
import jet.universe.psql.RptPsqlNameFinder;
import jet.universe.webservice.JetUWSElement;
import org.w3c.dom.Element;
import toolkit.db.DbTools;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.PsqlUnion;
import toolkit.db.api.QueryInfo;
import toolkit.db.api.SQLStmtCreator;
import toolkit.db.gui.MappingSQLType;

public class QueryTransform {
	/**
	 * Logger for this class; the timing, dump and parse-failure messages below are built only when
	 * debug output is enabled.
	 */
	private DSLog debugLog = DSLog.getDSLog(this.getClass().getName());
	/**
	 * Relational form of the catalog connection, made by parseConnection or
	 * parseConnection4Procedure; it stays null until a branch sets it, which is why each
	 * query-info constructor is followed by a null check before its time zone is copied.
	 */
	private JDSConnection connection;
	/**
	 * Name lookup over the data source's resources, parameter values and report formulas; created
	 * only in the demand and data-source branches, and read by resolveParameters and by the
	 * where-string parser in buildSqlStatement.
	 */
	private ResourceContainer resourceContainer;
	/**
	 * Passed to NormalQueryInfo as is; no method here assigns it.
	 */
	private String extraSql;
	/**
	 * Catalog entity found by data-source name and query name; its subtype (query, file query,
	 * procedure, user data source) picks the query-info builder in createRawQueryInfo.
	 */
	private JetUQueriable queriable;
	/**
	 * Data-source name in the catalog; every resource, formula and parameter lookup in this class
	 * is scoped by it.
	 */
	private String aliasName;
	/**
	 * Fields, parameters, formulas and relation models the query needs; the XML and web-service
	 * paths replace it with one parsed against a transform schema.
	 */
	private AttributeContainer attributeContainer;
	/**
	 * Mapping names in output order; addColumns uses their positions as sort ranks and
	 * createTableLinks links only these and the join columns.
	 */
	private String[] columnNames;
	/**
	 * Filter left for in-memory evaluation after the pushable part has gone into SQL;
	 * buildSqlStatement rewrites it several times as conditions are split.
	 */
	private IExpression localConditionExp;
	/**
	 * Sort left for in-memory evaluation after the pushable part has become the SQL sort string.
	 */
	private IExpression localSortExp;
	/**
	 * Formula runtime taken from the raw query; the constant-formula executor runs with it.
	 */
	private JavaFormula javaFormula;
	/**
	 * Pass-1 and constant report formulas collected by collectFormulas; only the data-source
	 * branch fills it, so other query infos receive null or a stale value.
	 */
	private JFunction[] functions;
	private JetUUniverse universe;
	private SecurityContext securityContext;
	/**
	 * Run options adapted from the raw query; max rows and max duration are overwritten from the
	 * catalog queriable, with -1 meaning no limit.
	 */
	private QueryOption queryOption;
	private boolean batchRun;
	/**
	 * User name and modified date and time that replaceSpecialFields and the expression helpers
	 * put into SQL and conditions.
	 */
	private SpecialFields specialFields;
	private int rawDataId;
	/**
	 * Relation models actually used by the query; cast to RdbRelationModel[] when handed to the
	 * relational query infos.
	 */
	private RelationModel[] usedRelationModels;
	/**
	 * SQL text built so far; createProcedureQueryInfo, createImportSqlQueryInfo, buildSqlStatement
	 * and createDemandQueryInfo each overwrite it.
	 */
	private String sqlStatement;
	// the values of the '?' markers of the pushed-down conditions in sqlStatement, in their order
	private Vector sqlValues = new Vector();
	/**
	 * Extra where text of a data-source query, normalised to an empty string when blank; set only
	 * in the data-source branch.
	 */
	private String wherePortion;
	/**
	 * Parameters of the container; findParameterValue and addParameters read it, so it must be
	 * assigned before either runs.
	 */
	private ParameterMapping[] parameterMappings;
	private String queryName;
	/**
	 * Set only for dynamic queries, where its type decides whether a catalog is used.
	 */
	private DataDescription dataDescription;
	/**
	 * Parameter values of the request; their descriptions turn parameter references in conditions
	 * into constants.
	 */
	private ParameterValueList parameterValues;
	/**
	 * Names requested by the query; the XML and web-service paths extend it with names used by
	 * join conditions before rebuilding the container.
	 */
	private String[] mappingNames;
	/**
	 * Catalog connection of the data source; its class picks the XML, web-service or relational
	 * path, and it is passed to getTimeZone.
	 */
	private JetUConnection joinPathConnection;
	/**
	 * Name of the where portion addAndConditions looks up in the catalog before falling back to
	 * the query's own search groups.
	 */
	private String whereName;
	/**
	 * One value per constant formula, in the container's getConstantFormula order; handed to the
	 * push-down parser and to the query infos.
	 */
	private DbValue[] constantFormulaValues;
	/**
	 * Message of the last where-string or policy parse failure; building goes on with the raw text
	 * and the message is readable through getWarning.
	 */
	private String warning;
	/**
	 * ORDER BY text produced by the push-down parsers; handed to SQLBuilderInfo.
	 */
	private String sortString;
	private JRawDataQuery rawQuery;
	private FetchMessage fetchMessage;


	/**
	 * Entry point: stores the request state in fields, builds the query info for the query's type,
	 * and adds the driver configuration and refresh-time flag to whatever query info comes back.
	 */
	public AQueryInfo getQueryInfo(JRawDataQuery rawQuery, ITupleExpression contentExp, ISortExpression exp, FetchMessage fetchMessage) throws DSException {
		// The builders read these fields rather than taking them as arguments, so all of them must
		// be set before createRawQueryInfo runs.
		this.rawQuery = rawQuery;
		this.rawDataId = rawQuery.getRawDataId();
		this.fetchMessage = fetchMessage;
		this.specialFields = rawQuery.getSpecialFields();
		this.securityContext = rawQuery.getSecurityContext();
		this.localConditionExp = rawQuery.getFilters();
		// The sort argument, not one held by the raw query, is the starting local sort.
		this.localSortExp = exp;
		// The branches below overwrite max rows (and, for demand queries, max duration) on this
		// option object from the catalog queriable.
		this.queryOption = QueryOptionAtapter.getOption(rawQuery.getOption());
		this.batchRun = rawQuery.isBatchRun();
		this.javaFormula = rawQuery.getJavaFormula();
		AQueryInfo qi = createRawQueryInfo(contentExp, exp);
		// Set after the branch returns, so every query-info kind gets the driver configuration of
		// the raw query's options.
		qi.setJdbcDriversConfig(this.rawQuery.getOption().getjdbcDriversConfig());
		qi.setNeedSystemRefreshTime(rawQuery.isNeedSystemRefreshTime());
		return qi;
	}

	/**
	 * Branches on the raw query type, fills the per-query fields and returns the query info built
	 * for it; a demand query returns from inside its branch, other kinds fall through to the
	 * cut-data step at the end.
	 */
	private AQueryInfo createRawQueryInfo(ITupleExpression contentExp, ISortExpression exp) throws DSException {
		AQueryInfo qi = null;
		// Read once here; the XML and web-service paths later extend this array with join column
		// names.
		mappingNames = rawQuery.getMappingNames();
		// A demand query.
		if (rawQuery instanceof JDemandQuery) {
			JDemandQuery demandQuery = (JDemandQuery) rawQuery;
			this.universe = demandQuery.getCatalog();
			this.aliasName = demandQuery.getDataSourceName();
			// An input-stream factory is allowed only on an XML connection; without a factory
			// supportsInputStream returns true and the check passes.
			if (!supportsInputStream(universe, aliasName, demandQuery)) {
				debugLog.debug("***error occur when use input stream factory parse data.The connecttion is not JetUXMLConnection.");
				throw new DSException(2145, new String[] { "An Erro occurd when use input stream factory parse data.The connection is not xml datasource connection" });
			}
			this.queryName = demandQuery.getQueryName();
			this.parameterValues = demandQuery.getParameterValues();
			// Later steps cast this to JetUDemandQuery, so the demand query must name a demand
			// queriable in the catalog.
			queriable = universe.getQueriableByResourceName(aliasName, queryName);
			// With a null schema the container is built from catalog resources, then rebuilt with
			// every db field and formula its formulas need.
			attributeContainer = parseContainer(universe, rawQuery, null);
			// Constants are evaluated before any SQL is built so the push-down parser can fold
			// their values into pushed conditions.
			constantFormulaValues = computeConstantFormulas(attributeContainer, specialFields, javaFormula);
			// A catalog limit below 1 means no limit and is stored as -1; for example 0 becomes -1
			// while 500 stays 500.
			queryOption.setMaxRows(queriable.getMaxRows() < 1 ? -1 : queriable.getMaxRows());
			queryOption.setMaxDuration(queriable.getMaxDuration() < 1 ? -1 : queriable.getMaxDuration());
			// Resolves names of the data source together with the request's parameter values and
			// the report's own formulas.
			resourceContainer = new ResourceContainer(universe, aliasName, rawQuery.getParameterValues(), RawDataQueryTools.getReportDefineJetUFormulas(rawQuery));
			// The raw query's filters are ANDed into the content expression and the field is
			// cleared, so the demand path hands all filtering to SQL building through contentExp.
			if (localConditionExp != null) {
				if (contentExp != null) {
					try {
						contentExp = ExpressionToolKit.buildAndExpression(contentExp, localConditionExp);
					} catch (ConditionException e) {
						throw new DSException(0, e);
					}
				} else {
					contentExp = (ITupleExpression) localConditionExp;
				}
				localConditionExp = null;
			}
			// Starts empty so that a failed join search on a queriable that is not a demand query
			// ends with no joins.
			String[] joinList = new String[0];
			try {
				// Joins are chosen from the names the query and its condition depend on; any
				// exception from the search falls back to the joins of a stored path.
				joinList = findJoinNames(demandQuery, contentExp);
			} catch (Exception e) {
				// fall back to the joins of the default join path
				if (queriable instanceof JetUDemandQuery) {
					// The fallback takes every join of the demand query's path named "Path1", or
					// the raw query's own join list when no such path exists.
					JetUJoinPath joinPath = ((JetUDemandQuery) queriable).getJoinPath("Path1");
					if (joinPath != null) {
						PsqlJoin[] joins = joinPath.getJoins();
						List temp = new ArrayList();
						for (int i = 0; i < joins.length; i++) {
							temp.add(joins[i].name);
						}
						joinList = (String[]) temp.toArray(SFT.ZERO_STRING_ARRAY);
					} else {
						joinList = demandQuery.getJoinList();
					}
				}
			}
			// Parameter references in the condition become constants using the request's parameter
			// descriptions before SQL is built.
			ITupleExpression exe = (ITupleExpression) ExpressionToolKit.changeParam2Constant(contentExp, parameterValues.getParameterDescriptions());
			// The demand queriable and the chosen join names go to createDemandQueryInfo, which
			// picks the XML, web-service or relational builder.
			return createDemandQueryInfo(demandQuery, (JetUDemandQuery) queriable, joinList, exe, exp);
		}
		// A dynamic query.
		else if (rawQuery instanceof JDynamicQuery) {
			JDynamicQuery dynamicQuery = (JDynamicQuery) rawQuery;
			// Dynamic queries take their output column list from the mapping names.
			this.parameterValues = dynamicQuery.getParameterValues();
			this.columnNames = dynamicQuery.getMappingNames();
			this.dataDescription = dynamicQuery.getDataDescription();
			// A general dynamic query.
			if (dataDescription.getType() != 6) {
				this.universe = dataDescription.getCatalog();
				this.aliasName = dataDescription.getDataSourceName();
				// Builds the container through the dynamic-query parser, since parseContainer
				// hands JDynamicQuery to DynamicQueryAttContainerParser.
				attributeContainer = parseContainer(universe, dynamicQuery, null);
				if (localConditionExp != null) {
					if (contentExp != null) {
						try {
							contentExp = ExpressionToolKit.buildAndExpression(contentExp, localConditionExp);
						} catch (ConditionException e) {
							throw new DSException(0, e);
						}
					} else {
						contentExp = (ITupleExpression) localConditionExp;
					}
				}
				// Unlike the demand branch, the combined filter is kept as the local condition,
				// still in its parameter form rather than the constant form built next.
				this.localConditionExp = contentExp;
				ITupleExpression exe = (ITupleExpression) ExpressionToolKit.changeParam2Constant(contentExp, parameterValues.getParameterDescriptions());
				// Formulas the filter refers to are appended to the container so they are
				// available when the filter is evaluated.
				String[] formulaNames = ExpressionToolKit.getDependentForNames(exe);
				DynamicQueryAttContainerParser.appendFormulas(universe, aliasName, formulaNames, attributeContainer);
			} else {
				attributeContainer = parseContainer(universe, dynamicQuery, null);
			}
			// Constants are computed after the filter's formulas have been appended, so those
			// formulas are included if they are constant.
			constantFormulaValues = computeConstantFormulas(attributeContainer, specialFields, javaFormula);
			DynamicQueryInfoToolkit tool = new DynamicQueryInfoToolkit();
			tool.setMaxRows(queryOption, dynamicQuery, dataDescription);
			tool.setUserDefineSQLStatement(dynamicQuery, attributeContainer);
			// The toolkit receives this object and reads the prepared fields through the public
			// getters.
			qi = tool.createDynamicQueryInfo(dynamicQuery, attributeContainer, this);
		} else if (rawQuery instanceof JDataSourceQuery) {
			JDataSourceQuery rq = (JDataSourceQuery) rawQuery;
			this.universe = rq.getCatalog();
			this.parameterValues = rq.getParameterValues();
			this.aliasName = rq.getDataSourceName();
			if (!supportsInputStream(universe, aliasName, rq)) {
				debugLog.debug("***error occur when use input stream factory parse data.The connecttion is not JetUXMLConnection.");
				throw new DSException(2146, new String[] { "An Erro occurd when use input stream factory parse data.The connection is not xml datasource connection" });
			}
			this.queryName = rq.getQueryName();
			queriable = universe.getQueriableByResourceName(aliasName, queryName);
			attributeContainer = parseContainer(universe, rawQuery, null);
			constantFormulaValues = computeConstantFormulas(attributeContainer, specialFields, javaFormula);
			wherePortion = rq.getWherePortion();
			// A null or all-blank where portion is stored as an empty string so later string joins
			// need no null checks.
			if (StringTools.isEmptyStringWithTrim(wherePortion)) {
				wherePortion = "";
			}
			// The container build is timed only when debug output is on; otherwise t stays 0 and
			// no clock call is made.
			long t = 0;
			if (debugLog.isDebugEnabled()) {
				t = System.currentTimeMillis();
			}
			resourceContainer = new ResourceContainer(universe, aliasName, rawQuery.getParameterValues(), RawDataQueryTools.getReportDefineJetUFormulas(rawQuery));
			if (debugLog.isDebugEnabled()) {
				debugLog.debug("Create ResourceContainer time : " + (System.currentTimeMillis() - t) + " (ms)");
			}
			this.columnNames = rq.getMappingNames();
			// Must run after universe and aliasName are set, since each pass-1 formula is looked
			// up in the catalog by name.
			this.functions = collectFormulas(rq);
			// Same limit rule as the demand branch: below 1 becomes -1; max duration is not set on
			// this path.
			queryOption.setMaxRows(queriable.getMaxRows() < 1 ? -1 : queriable.getMaxRows());
			// The queriable's subtype picks the builder; hierarchical tables and hierarchical data
			// sources are rejected with a runtime exception.
			if (queriable instanceof JetUQuery) {
				qi = createQueryInfo((JetUQuery) queriable, contentExp, exp);
			} else if (queriable instanceof JetUFileQuery) {
				qi = createImportSqlQueryInfo((JetUFileQuery) queriable);
			} else if (queriable instanceof JetUProcedure) {
				qi = createProcedureQueryInfo((JetUProcedure) queriable);
			} else if (queriable instanceof JetUUserDataSource) {
				qi = createUserDefineDataSourceQueryInfo((JetUUserDataSource) queriable);
			} else if (queriable instanceof JetUHDSTable) {
				if (debugLog.isDebugEnabled()) {
					debugLog.debug("DataSourceQueryInfo -> JetUHDSTable");
				}
				throw new RuntimeException("DataSourceQueryInfo -> JetUHDSTable");
			} else if (queriable instanceof JetUHierDataSource) {
				if (debugLog.isDebugEnabled()) {
					debugLog.debug("DataSourceQueryInfo -> JetUHierDataSource");
				}
				throw new RuntimeException("DataSourceQueryInfo -> JetUHierDataSource");
			} else {
				// The assertion fires only when assertions are enabled; either way the call ends
				// with a RuntimeException.
				assert false : "Unknow Query Type: " + queriable.getClass().getName();
				throw new RuntimeException();
			}
		} else {
			throw new IllegalArgumentException("Unknow RawQuery!" + rawQuery.getClass().getName());
		}
		// Runs only when the returned query info carries a container and the raw query's options
		// say data is not cut; it then updates the column descriptions of this instance's
		// container.
		if (qi.getAttributeContainer() != null) {
			if ((rawQuery != null) && (rawQuery.getOption() != null) && (!rawQuery.getOption().isCutData())) {
				if (debugLog.isDebugEnabled()) {
					debugLog.debug("QueryTransfor: updateColDescWithNonCutData in attributeContainer. rawQueryId = " + rawQuery);
				}
				this.attributeContainer.updateColDescWithNonCutData();
			}
		}
		return qi;
	}

	/**
	 * Asks the join-path finder which join names could extend joinList toward refNames;
	 * findJoinNames calls it until no candidates are left.
	 */
	public static String[] chkJoinPath(JetUUniverse catalog, String aliasName, String queryName, String[] joinList, String[] refNames) throws BLException {
		return JoinPathFinderFactory.createJoinPathFinder(catalog, aliasName, queryName).getCandidateJoinPathsQualifyName(joinList, refNames);
	}

	/**
	 * Resolves join paths for the chosen joins and referenced names and flattens the joins of
	 * every section, in section order, into one array; a join that appears in two sections is
	 * listed twice.
	 */
	public static String[] getJoins(JetUUniverse catalog, String aliasName, String queryName, String[] refNames, String[] joinList) throws BLException {
		JoinPathSetAPI joinSet = JoinPathFinderFactory.createJoinPathFinder(catalog, aliasName, queryName).findJoinPaths(joinList, refNames);
		int len = joinSet.getSectionCount();
		ArrayList array = new ArrayList();
		// Sections are numbered from 1 through getSectionCount, inclusive.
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

	/**
	 * Collects every name the query depends on (mapping names, field and formula references of the
	 * condition, and db fields those formulas read), grows a join list greedily, and returns
	 * either the found joins or the user's own list.
	 */
	private static String[] findJoinNames(JDemandQuery demand, ITupleExpression exp) throws DSException, BLException {
		Set s = new HashSet();
		JetUUniverse catalog = demand.getCatalog();
		String aliasName = demand.getDataSourceName();
		String queryName = demand.getQueryName();
		addNames(s, demand.getMappingNames());
		if (exp != null) {
			addNames(s, ExpressionToolKit.getDependentRefNames(exp));
			String[] formulaNames = ExpressionToolKit.getDependentForNames(exp);
			addNames(s, formulaNames);
			addNames(s, formulaDbFieldNames(catalog, aliasName, queryName, formulaNames));
		}
		// The set removes duplicate names; their order is that of HashSet iteration, which the
		// join finder receives as is.
		String[] refNames = (String[]) s.toArray(SFT.ZERO_STRING_ARRAY);
		String[] currentJoins = new String[0];
		String[] candidateJoins = null;
		// Each pass appends the first candidate and asks again; for example candidates [J2, J5],
		// then [J7], then none give [J2, J7].
		while (true) {
			if (null == (candidateJoins = chkJoinPath(catalog, aliasName, queryName, currentJoins, refNames)) || candidateJoins.length <= 0) {
				break;
			}
			currentJoins = appendJoinName(currentJoins, candidateJoins[0]);
		}
		// The greedy list is expanded into the full set of joins along the found paths.
		String[] realJoins = getJoins(catalog, aliasName, queryName, refNames, currentJoins);
		String[] userJoins = demand.getJoinList();
		// equalsIgnoreOrder sorts both arrays in place, so after this call userJoins and realJoins are in
		// sorted order whether or not they match.
		if (equalsIgnoreOrder(userJoins, realJoins)) {
			return userJoins;
		}
		// When the lists differ the user's list wins only if it is longer; for example 3 user
		// joins against 2 found return the user list, while equal lengths return the found joins.
		if (userJoins.length > realJoins.length) {
			return userJoins;
		}
		return realJoins;
	}

	/**
	 * Null equals only null; otherwise both arrays need the same length and the same elements
	 * after sorting, so repeated names must repeat equally often.
	 */
	private static boolean equalsIgnoreOrder(String[] e1, String[] e2) {
		if (e1 == null)
			return e2 == null;
		if (e2 == null)
			return false;
		if (e1.length != e2.length)
			return false;
		Arrays.sort(e1);
		Arrays.sort(e2);
		for (int i = 0; i < e1.length; i++) {
			if (!e1[i].equals(e2[i]))
				return false;
		}
		return true;
	}

	/**
	 * Returns a new array one longer than currentJoins with the candidate last; the input array is
	 * left unchanged.
	 */
	private static String[] appendJoinName(String[] currentJoins, String candidate) {
		List ret = new ArrayList();
		for (int i = 0; i < currentJoins.length; i++) {
			ret.add(currentJoins[i]);
		}
		ret.add(candidate);
		return (String[]) ret.toArray(SFT.ZERO_STRING_ARRAY);
	}

	/**
	 * Gathers the db field names read by each named formula; a name that does not resolve to a
	 * formula in the catalog is a RuntimeException, and a null name array gives an empty result.
	 */
	private static String[] formulaDbFieldNames(JetUUniverse catalog, String aliasName, String queryName, String[] formulaNames) {
		if (formulaNames == null)
			return SFT.ZERO_STRING_ARRAY;
		Set allDbFields = new HashSet();
		JetUFormula formula = null;
		JetUResourceEntity res = null;
		Vector dbFields = null;
		for (int i = 0; i < formulaNames.length; ++i) {
			if (!((res = catalog.getResourceByName(aliasName, null, formulaNames[i])) instanceof JetUFormula))
				throw new RuntimeException("Coding error! , " + formulaNames[i] + " id not a formula");
			formula = (JetUFormula) res;
			dbFields = formula.getRefDbFld();
			for (int j = 0; j < dbFields.size(); ++j) {
				allDbFields.add(dbFields.get(j));
			}
		}
		return (String[]) allDbFields.toArray(SFT.ZERO_STRING_ARRAY);
	}

	/**
	 * A null array adds nothing; the same set is returned so calls can be chained.
	 */
	private static Set addNames(Set s, String[] array) {
		if (array == null)
			return s;
		for (int i = 0; i < array.length; ++i) {
			s.add(array[i]);
		}
		return s;
	}

	/**
	 * Builds one RDBJoin per name in the given order; each createJoin call also registers both
	 * joined tables as used relation models in the container. A queriable that is not a demand
	 * query yields the shared empty array.
	 */
	private RDBJoin[] createDemandJoins(String[] joinNames) throws DSException {
		RDBJoin[] ret = new RDBJoin[joinNames.length];
		if (queriable instanceof JetUDemandQuery) {
			JetUDemandQuery demand = (JetUDemandQuery) queriable;
			for (int i = 0, len = joinNames.length; i < len; ++i) {
				ret[i] = createJoin(demand.getJoin(joinNames[i]));
			}
		} else {
			return SFT.ZERO_RDBJOIN_ARRAY;
		}
		return ret;
	}

	/**
	 * Runs the constant-formula executor once on a scratch record whose columns are the
	 * container's constant formulas, then maps each formula alias to its computed cell. Returns an
	 * empty table when the formula runtime, container or special fields are null, or when there
	 * are no constant formulas.
	 */
	private static Hashtable evalConstantFormulas(JavaFormula formula, AttributeContainer container, SpecialFields sp, ParameterValueList par) throws DSException {
		Hashtable ret = new Hashtable();
		if (formula == null || container == null || sp == null)
			return ret;
		FormulaMapping[] constantForMappings = container.getConstantFormula();
		if (constantForMappings.length <= 0)
			return ret;
		Record record = createConstantRecord(container);
		FormulaExecutorFactory.getConstantFormulaExecutor(formula, container, record, sp).exec();
		String alias = null;
		DbValue value = null;
		for (int i = 0, len = constantForMappings.length; i < len; ++i) {
			alias = constantForMappings[i].getAliasName();
			// Cell i belongs to mapping i because the record was built from the same
			// getConstantFormula array; null cells are skipped because Hashtable rejects null
			// values.
			if ((value = record.getCell(i)) != null) {
				ret.put(alias, value);
			}
		}
		return ret;
	}

	/**
	 * Finds constant formulas referenced in the where clause, adds their mappings to the
	 * container, evaluates all constant formulas and puts each value's SQL literal in place of its
	 * reference.
	 */
	private static String replaceFormulas(JetUUniverse catalog, String aliasName, JavaFormula formula, SpecialFields sp, ParameterValueList par, RdbConnection rdbConn, JetUConnection jConn, AttributeContainer attributeContainer, String whereClause) throws DSException {
		FormulaMapping[] mappings = buildConstantFormulaMappings(catalog, aliasName, whereClause);
		String[] alias = new String[mappings.length];
		// add the formula mappings to the container and collect their aliases.
		for (int i = 0, len = mappings.length; i < len; ++i) {
			// The mappings stay in the container after this call, so later getConstantFormula
			// calls on it include them.
			attributeContainer.add(mappings[i]);
			alias[i] = mappings[i].getAliasName();
		}
		FormulaMapping[] constantForMappings = attributeContainer.getConstantFormula();
		// The constants are evaluated here into a separate array, and evalConstantFormulas then evaluates them
		// again for the where clause.
		DbValue[] constantValues = new DbValue[constantForMappings.length];
		if (constantForMappings.length > 0) {
			Record record = createConstantRecord(attributeContainer);
			FormulaExecutorFactory.getConstantFormulaExecutor(formula, attributeContainer, record, sp).exec();
			for (int i = 0, len = record.size(); i < len; ++i) {
				constantValues[i] = record.getCell(i);
			}
		}
		// Each @name or @"name" whose alias has a value becomes that value's SQL literal;
		// references without a value are left in the text.
		return replaceConstantValues(rdbConn, jConn, whereClause, evalConstantFormulas(formula, attributeContainer, sp, par));
	}

	private static String replaceParameterValues(JetUUniverse catalog, String aliasName, String queryName, ParamDesc[] filterParamDescs, JetUConnection jConn, String errorColName) throws DSException {
		String returnErrorColName = errorColName;
		JetUFormula[] formulas = findReferencedFormulas(catalog, aliasName, errorColName);
		Hashtable ht = new Hashtable();
		for (int i = 0; i < filterParamDescs.length; ++i) {
			// Keys are upper-cased so the formula-to-SQL step can match parameter names regardless
			// of case.
			ht.put(filterParamDescs[i].getName().toUpperCase(), filterParamDescs[i]);
		}
		JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(catalog, aliasName, queryName);
		for (int i = 0, len = formulas.length; i < len; ++i) {
			if (!formulas[i].isConstant()) {
				String sqlString = null;
				// SQL for a formula is produced only when the queriable is a JetUQuery, and the
				// connection is then cast to a JDBC connection.
				if (queriable instanceof JetUQuery) {
					sqlString = RptPsqlQuery.getSqlStringOfFormula(formulas[i], ht, catalog, (JetUJDBCConnection) jConn, (JetUJdbcSupportInfo) jConn.getSupportInfo());
				}
				returnErrorColName = StringTools.replaceAllIngnoreCase(StringTools.replaceAllIngnoreCase(returnErrorColName, "@\"" + formulas[i].getResourceName() + "\"", sqlString), "@" + formulas[i].getResourceName(), sqlString);
			}
		}
		return returnErrorColName;
	}

	/**
	 * Scans the text for references with StringTools.getReferenceIndex, strips each to its alias,
	 * and keeps those that resolve, upper-cased, to formulas in the catalog. The set removes
	 * repeats, so the array follows set iteration order rather than text order.
	 */
	private static JetUFormula[] findReferencedFormulas(JetUUniverse catalog, String aliasName, String errorColName) throws DSException {
		List points = new ArrayList();
		int j = 0;
		StringBuffer referencedNameBuffer = new StringBuffer();
		j = StringTools.getReferenceIndex(errorColName, j, referencedNameBuffer);
		String referenceName = referencedNameBuffer.toString();
		while (!StringTools.isEmptyStringWithTrim(referenceName)) {
			String noAt = StringTools.getAliasName(referenceName);
			points.add(noAt);
			referencedNameBuffer.setLength(0);
			// The next search starts just past the name just found, so each reference is read
			// once.
			j = StringTools.getReferenceIndex(errorColName, j + referenceName.length(), referencedNameBuffer);
			referenceName = referencedNameBuffer.toString();
		}
		Set alwaysRef = new HashSet();
		for (int i = 0, len = points.size(); i < len; ++i) {
			JetUResourceEntity referedEntity = null;
			// Names are upper-cased before the lookup, and the query name is passed as null.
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

    /**
     * Same reference scan as findReferencedFormulas, but keeps only formulas marked constant and
     * returns a new mapping for each one; the order follows HashSet iteration.
     */
    private static FormulaMapping[] buildConstantFormulaMappings(JetUUniverse universe, String resultTableName, String sqlParam) throws DSException {
        List aliasNames = new ArrayList();

        int pos = 0;
        StringBuffer ref = new StringBuffer();
        pos = StringTools.getReferenceIndex(sqlParam, pos, ref);
        String s = ref.toString();
        while (!StringTools.isEmptyStringWithTrim(s)) {
            aliasNames.add(StringTools.getAliasName(s));
            ref.setLength(0);
            pos = StringTools.getReferenceIndex(sqlParam, pos + s.length(), ref);
            s = ref.toString();
        }
        JetUResourceEntity jetUResourceEntity;
        HashSet list = new HashSet();
        for (int i = 0, size = aliasNames.size(); i < size; i++) {
            jetUResourceEntity = null;
            String aliasName = (String) aliasNames.get(i);
            // Only references that resolve to formulas are considered; fields and parameters with
            // the same spelling are ignored here.
            if ((jetUResourceEntity = universe.getResourceByName(resultTableName, null, aliasName.toUpperCase())) instanceof JetUFormula) {
                JetUFormula formula = (JetUFormula) jetUResourceEntity;
                if (formula.isConstant()) {
                    list.add(formula);
                }
            }
        }

        FormulaMapping[] formulaMappings = new FormulaMapping[list.size()];
        int i = 0;
        for (Iterator iter = list.iterator(); iter.hasNext(); i++) {
            JetUFormula formula = (JetUFormula) iter.next();
            formulaMappings[i] = createFormulaMapping(formula);
        }
        return formulaMappings;
    }


    /**
     * One-row record whose columns are the container's constant formulas, in getConstantFormula
     * order; the executor fills its cells by that position.
     */
    private static Record createConstantRecord(AttributeContainer attributeContainer) throws DSException {
        FormulaMapping[] formulaMappings = attributeContainer.getConstantFormula();
        return new RecordImpl(new RecordModel(MetaDataTool.getCols(new RelationMetaData(formulaMappings))));
    }

    /**
     * Resolves parameter references in the user data source's parameter text, then builds a
     * UserDefineDataSourceQueryInfo with the implementing class name and the resolved text.
     */
    private AQueryInfo createUserDefineDataSourceQueryInfo(JetUUserDataSource dataSource) throws DSException {
    	String parameter = dataSource.getParameter();
    	// Must come before resolveParameters, because findParameterValue reads this field.
    	parameterMappings = attributeContainer.getAllParameters();
    	String resolvedParameter = resolveParameters(parameter);
    	String udsImplementedClass = dataSource.getUDSClassName();
        AQueryInfo queryInfo = new UserDefineDataSourceQueryInfo(rawDataId, specialFields,
            attributeContainer, securityContext, localConditionExp, localSortExp, queryOption,
            constantFormulaValues, batchRun,
            (JRdbConnection) connection, aliasName, functions, javaFormula,
            columnNames, queryName, (RdbRelationModel[]) usedRelationModels,
            sqlStatement, universe, wherePortion, resourceContainer,udsImplementedClass,resolvedParameter,getTimeZone(joinPathConnection),fetchMessage);
        if (connection != null) {
            queryInfo.setDataSourceTimeZone(connection.getDataSourceTimeZone());
        }

        return queryInfo;
    }

    /**
     * Replaces parameter references in the statement with their values and
     * special fields with the current user name.
     */
	private String resolveParameters(String statement) throws DSException {
        // The parameter scan works on its own buffer, and the output is assembled separately in
        // sb.
        StringBuffer statement1 = new StringBuffer(statement);
        StringBuffer perfix = new StringBuffer();
        String s;
        StringBuffer sb = new StringBuffer("");
        // Each call yields the next parameter name and fills perfix with text that is appended
        // before the substituted value; the loop ends when no name is left, and perfix is appended
        // once more after it.
        while ((s = DbTools.getFirstParameterNameInString(statement1, perfix)) != null) {
            // A name known to the resource container is substituted only when it is a parameter;
            // any other resource contributes neither its prefix nor a value.
            if (resourceContainer.containsIgnoreCase(s)) {
                resourceContainer.getStringValue();
                if (resourceContainer.wasParameter()) {
                    sb.append(perfix);
                    String paramValue = findParameterValue(s);
                    sb.append(paramValue);
                }
            } else {
                // When isSpecialField returns 0 the current user name is substituted, or an empty
                // string if it is null; any other name is dropped together with its prefix.
                if (DbTools.isSpecialField(s) == 0) {
                    sb.append(perfix);
                    String currentUserName = specialFields.getUserName().get();
                    sb.append(currentUserName==null?"":currentUserName);
                }
            }
        }
        sb.append(perfix);
        return sb.toString();
	}

    /**
     * Makes the procedure-call SQL with SqlBuilder from the procedure name, owner, qualifier and
     * parameter mappings, then builds a ProcedureQueryInfo around it.
     */
    private AQueryInfo createProcedureQueryInfo(JetUProcedure procedure) throws DSException {
        // parseConnection4Procedure also makes the procedure's qualifier the current catalog when
        // it is not blank.
        connection = parseConnection4Procedure(procedure);
        if (debugLog.isDebugEnabled()) {
            connection.dump();
        }
        String procedureSql = procedure.getProcedureName();
        parameterMappings = attributeContainer.getAllParameters();
        // The owner and qualifier from the catalog procedure place the call in the right schema
        // and catalog.
        SqlBuilder sb = new SqlBuilder((RdbConnection)connection, procedureSql, procedure.getOwner(), procedure.getQualifier(), attributeContainer.getAllParameters());
        sqlStatement = sb.getSqlStatement();
        AQueryInfo queryInfo = new ProcedureQueryInfo(rawDataId, specialFields,
                attributeContainer, securityContext, localConditionExp, localSortExp, queryOption,
                constantFormulaValues, batchRun,
                connection, aliasName, functions, javaFormula,
                columnNames, queryName, (RdbRelationModel[]) usedRelationModels,
                sqlStatement, universe, wherePortion, resourceContainer,parameterMappings ,getTimeZone(joinPathConnection),fetchMessage);
        if (connection != null) {
            queryInfo.setDataSourceTimeZone(connection.getDataSourceTimeZone());
        }
        return queryInfo;
        

    }
    
    /**
     * Case-insensitive search for the first parameter with this alias, returning its value's
     * string form; an empty string stands for no match. parameterMappings must already be set.
     */
    private String findParameterValue(String aliasName) {
        int length = parameterMappings.length;
        for (int i = 0; i < length; i++) {
            if (parameterMappings[i].getAliasName().equalsIgnoreCase(aliasName)) {
                return parameterMappings[i].getDbValue().toString();
            }
        }
        
        return "";
    }

    /**
     * Takes the SQL stored in the file query, resolves special fields, parameters and formula
     * references in it through solveSQL, and wraps it in an ImportSqlQueryInfo.
     */
    private AQueryInfo createImportSqlQueryInfo(JetUFileQuery fileQuery) throws DSException {
        connection = parseConnection(fileQuery.getConnection());
        // Set so getTimeZone and later steps receive the file query's own catalog connection.
        joinPathConnection = fileQuery.getConnection();
        if (debugLog.isDebugEnabled()) {
            connection.dump();
        }
        String sql = fileQuery.getFileQuery().getStatement();
        parameterMappings = attributeContainer.getAllParameters();
        // parameterMappings is assigned just above because solveSQL fills parameter references
        // from the container's parameters.
        sqlStatement = solveSQL(rawQuery,attributeContainer, sql);
        AQueryInfo queryInfo = new ImportSqlQueryInfo(
            rawDataId, specialFields, attributeContainer, securityContext, localConditionExp, localSortExp, queryOption,
            constantFormulaValues, batchRun, (JRdbConnection) connection, aliasName, functions,
            javaFormula, columnNames, queryName, (RdbRelationModel[]) usedRelationModels,
            sqlStatement, universe, wherePortion, resourceContainer,getTimeZone(joinPathConnection),fetchMessage);
            
        if (connection != null) {
            queryInfo.setDataSourceTimeZone(connection.getDataSourceTimeZone());
        }
        return queryInfo;
        
    }

    /*
     * Builds the query info for a demand query, depending on the kind of connection:
     * XML, web service, object JDBC driver or plain relational database.
     */
    private AQueryInfo createDemandQueryInfo(JDemandQuery query, JetUDemandQuery demandQuery, String[] srcNameList,
            ITupleExpression expression, ISortExpression sortExpression) throws DSException {
        // Both forms are kept: the catalog connection decides the XML, web-service or relational
        // path and goes to getTimeZone, while the parsed relational form supplies naming and
        // quoting.
        this.joinPathConnection = this.universe.getDatabase(this.aliasName).getConnection();
        this.connection = parseConnection(this.joinPathConnection);
        DataDescription dataDescription = query.getDataDescription();
        // A data description overrides connection settings only when the parsed connection is
        // relational.
        if (dataDescription != null && this.connection instanceof RdbConnection) {
            RdbConnection dsConnection = (RdbConnection) this.connection;
            int type = dataDescription.getType();
            switch (type) {
                // Each case code selects which fields of the description are copied; any other
                // code throws, so a new description type has to be added here before it can reach
                // a relational query. Each kind is taken in both codes: the demand one and the
                // one DataDescription.create gives it (with the catalog, data source, query, where,
                // formula and policy bits set), which the report engine hands to a demand query.
                case 4106: case 1840903:
                    dsConnection.setUserConnection(dataDescription.getConnection());
                    break;
                case 122889: case 1959688:
                    dsConnection.setUrl(dataDescription.getURL());
                    dsConnection.setDriver(dataDescription.getDriver());
                    dsConnection.setUser(dataDescription.getUsername());
                    dsConnection.setPassword(dataDescription.getPassword());
                    break;
                case 2097165: case 3933963:
                    Properties jndiP = dataDescription.getJNDI();
                    // The catalog connection type is compared ignoring case; a JNDI property set
                    // without this key, or a value other than JDBC or JNDI, leaves the connection
                    // unchanged.
                    if ("JDBC".equalsIgnoreCase(jndiP.getProperty("jrs.catalog_connection_type"))) {
                        dsConnection.setUrl((String) jndiP.get("jrs.jdbc_url"));
                        dsConnection.setDriver((String) jndiP.get("jrs.jdbc_driver"));
                        dsConnection.setUser((String) jndiP.get("jrs.ds_user"));
                        dsConnection.setPassword((String) jndiP.get("jrs.ds_pswd"));
                    } else if ("JNDI".equalsIgnoreCase(jndiP.getProperty("jrs.catalog_connection_type"))) {
                        dsConnection.setJNDIName((String) jndiP.get("jrs.jndi_datasource"));
                        dsConnection.setUser((String) jndiP.get("jrs.ds_user"));
                        dsConnection.setPassword((String) jndiP.get("jrs.ds_pswd"));
                    }
                    break;
                default:
                    throw new IllegalArgumentException("DataDescription type error for JDemandQuery[" + type + "]");
            }
        }

        // The stored query supplies tables, joins and object-driver settings; the relational path
        // below works on a copy of it.
        RptPsqlQuery rptPsqlQuery = demandQuery.getPsqlQuery();

        JoinsImpl baseJoins = new JoinsImpl(this.universe, this.aliasName, this.queryName);

        // Joins and tables of the copy are cleared so that only the tables of parsed relation
        // models and the chosen joins are added back further down.
        RptPsqlQuery newRptPsqlQuery = rptPsqlQuery.getCopy();
        newRptPsqlQuery.removeJoins();
        newRptPsqlQuery.vTables.clear();


        if (this.joinPathConnection instanceof JetUXMLConnection) {
            JetUXMLConnection tmpConnection = (JetUXMLConnection) this.joinPathConnection;
            // Validation errors are chained into one exception: each later error is wrapped under
            // the previous error key, and the last wrapper is thrown.
            List tmpList = RawDataQueryTools.queryValidata(this.rawQuery, tmpConnection.getXMLMetadata());
            if (tmpList.size() > 0) {
                DSException ex = null;
                int count = tmpList.size();
                for (int i = 0; i < count; i++) {
                    if (ex != null) {
                        ex = new DSException(ex.getErrorKey(), (DSException) tmpList.get(i));
                    } else {
                        ex = (DSException) tmpList.get(i);
                    }
                }
                throw ex;
            }
            JoinObject[] joins = null;
            try {
                // A ConditionException while parsing joins is only printed.
                joins = RawDataQueryTools.parseJoins(demandQuery, srcNameList);
            } catch (ConditionException cex) {
                cex.printStackTrace();
            }

            // Names used by the join conditions are appended to the mapping names, compared
            // ignoring case, so both sides of each join are fetched; for example [A] with join A =
            // B gives [A, B].
            List nameList = new ArrayList();
            int oldSize = this.mappingNames.length;
            for (int i = 0; i < oldSize; i++) {
                nameList.add(this.mappingNames[i]);
            }

            boolean _exist = false;
            int length = joins.length;
            for (int i = 0; i < length; i++) {
                String[] names = ExpressionToolKit.getDependentRefNames(joins[i].getJoinExp());
                if (names != null) {
                    for (String name : names) {
                        _exist = false;
                        int nameSize = nameList.size();
                        for (int j = 0; j < nameSize; j++) {
                            if (name.equalsIgnoreCase((String) nameList.get(j))) {
                                _exist = true;
                                break;
                            }
                        }
                        if (!_exist) {
                            nameList.add(name);
                        }
                    }
                }
            }

            this.mappingNames = (String[]) nameList.toArray(SFT.ZERO_STRING_ARRAY);

            TransformRelationSchema relationSchema = null;

            try {
                relationSchema = tmpConnection.getTransformRelationSchema().getTransformRelationSchema();
            } catch (JRException e) {
                throw new DSException(11410, e);
            }

            // The container is rebuilt against the XML transform schema, replacing the
            // catalog-based one from createRawQueryInfo.
            this.attributeContainer = parseContainer(this.universe, relationSchema, this.rawQuery);

            // Any mapping name the container still lacks is resolved against the schema; its
            // relation model, or the aliased model for an alias field, is registered once before
            // the attribute is added. Exceptions here are only printed.
            try {
                oldSize = this.mappingNames.length;
                for (int i = 0; i < oldSize; i++) {
                    if (this.attributeContainer.getElementByAliasName(this.mappingNames[i]) == null) {
                        JAttribute jAttribute = RawDataQueryTools.getDataField(relationSchema, this.universe, this.aliasName, this.mappingNames[i], null);
                        if ((jAttribute instanceof DSDataField)) {
                            RelationModel relationModel = ((DSDataField) jAttribute).getRelationModel();
                            if (!this.attributeContainer.containsRelationModelInParse(relationModel)) {
                                this.attributeContainer.addRelationModelFromParse(relationModel.getName(), relationModel);
                            }
                        } else if ((jAttribute instanceof AliasFieldMapping)) {
                            AliasFieldMapping ali = (AliasFieldMapping) jAttribute;
                            RelationModel relationModel = ((DSDataField) ali.getDataField()).getRelationModel();
                            if (!this.attributeContainer.containsAliasRelationModelInParse(ali.getRelationModelName())) {
                                this.attributeContainer.addAliasRelationModelFromParse(ali.getRelationModelName(), relationModel);
                            }
                        }
                        this.attributeContainer.add(jAttribute);
                    }
                }
            } catch (Exception exx) {
                exx.printStackTrace();
            }

            TransformRelationSchema destRelationSchema = null;

            try {
                // This schema is the one the relation expression and the XML query info are built
                // on.
                destRelationSchema = tmpConnection.getTransformRelationSchema().getTransformRelationSchema();
            } catch (JRException e) {
                throw new DSException(11410, e);
            }


            // Parameters, the query's table models and the used models are read from the rebuilt
            // container.
            this.parameterMappings = this.attributeContainer.getAllParameters();

            this.addRelationModels(demandQuery.getPsqlQuery());

            this.usedRelationModels = this.attributeContainer.getAllRelationModelsFromQuery();


            IRelationExpression contentExpression = null;
            try {
                // The raw query's filters are ANDed with the content expression and parameters
                // become constants before the relation expression is built.
                if (this.rawQuery.getFilters() != null) {
                    if (expression != null) {
                        expression = ExpressionToolKit.buildAndExpression(expression, this.rawQuery.getFilters());
                    } else {
                        expression = (ITupleExpression) this.rawQuery.getFilters();
                    }
                }
                ITupleExpression changeConstExp = (ITupleExpression) ExpressionToolKit.changeParam2Constant(expression, this.parameterValues.getParameterDescriptions());

                // An empty policy and true are passed on this path, together with the chosen join
                // names.
                contentExpression = RawDataQueryTools.getRelationExpression(destRelationSchema, demandQuery, this.attributeContainer, this.resourceContainer, changeConstExp, sortExpression, this.parameterValues, this.queryName, this.aliasName, this.universe, "", true, srcNameList, this.specialFields);
            } catch (ConditionException e) {
                throw new DSException(11411, e);
            }


            XMLInstanceSource xmlSource = tmpConnection.getXMLMetadata().getInstSource();

            // The instance source receives the parameter values and, when the query has one, the
            // input-stream factory.
            xmlSource.setParamValueList(this.parameterValues);
            if (((JDemandQuery) this.rawQuery).hasInputStreamFactory()) {
                xmlSource.setStreamInfo(new InstanceStreamInfo(((JDemandQuery) this.rawQuery).getInputStremFactory()));
            }

            // Constants are recomputed because the container was rebuilt.
            this.constantFormulaValues =

                    computeConstantFormulas(this.attributeContainer, this.specialFields, this.javaFormula);


            return new XMLDataSourceQueryInfo(this.rawDataId, destRelationSchema, contentExpression, this.javaFormula, this.specialFields, this.attributeContainer, this.queryOption, this.constantFormulaValues, this.batchRun, xmlSource, getTimeZone(this.joinPathConnection), this.universe, this.aliasName, this.queryName, this.fetchMessage);


        }

        // Web-service path: one transform schema and one instance source per operation connection,
        // with request elements built from constant formula values.
        if (this.joinPathConnection instanceof JetUWebServiceConnection) {
            JetUWebServiceConnection wsConn = (JetUWebServiceConnection) this.joinPathConnection;

            JoinObject[] joins = null;
            try {
                joins = RawDataQueryTools.parseJoins(demandQuery, srcNameList);
            } catch (ConditionException cex) {
                cex.printStackTrace();
            }

            List nameList = new ArrayList();
            int oldSize = this.mappingNames.length;
            for (int i = 0; i < oldSize; i++) {
                nameList.add(this.mappingNames[i]);
            }

            boolean _exist = false;
            int length = joins.length;
            for (int i = 0; i < length; i++) {
                String[] names = ExpressionToolKit.getDependentRefNames(joins[i].getJoinExp());
                if (names != null) {
                    for (String name : names) {
                        _exist = false;
                        int nameSize = nameList.size();
                        for (int j = 0; j < nameSize; j++) {
                            if (name.equalsIgnoreCase((String) nameList.get(j))) {
                                _exist = true;
                                break;
                            }
                        }
                        if (!_exist) {
                            nameList.add(name);
                        }
                    }
                }
            }

            this.mappingNames = (String[]) nameList.toArray(SFT.ZERO_STRING_ARRAY);


            // Finds the operation connection that matches each table of the stored query.
            JetUWSOperationConnection[] operConn = RawDataQueryTools.getCorrOperationConnection(rptPsqlQuery.getPsqlTables(), wsConn);


            JTransformRelationSchema[] tranSchemas = new JTransformRelationSchema[operConn.length];

            XMLInstanceSource[] instanceSources = new XMLInstanceSource[operConn.length];
            JetUWSElement[][] wsElements = new JetUWSElement[operConn.length][
                    ];
            // Collects formula names referenced by request elements and by the connection's
            // security policy, so that parseContainer adds those formulas.
            Vector inFormulas = new Vector();
            for (int i = 0; i < operConn.length; i++) {
                try {
                    tranSchemas[i] = operConn[i].getTransformRelationSchema().getTransformRelationSchema();
                } catch (JRException e) {
                    throw new DSException(11410, e);
                }

                instanceSources[i] = operConn[i].getXMLMetadata().getInstSource();
                wsElements[i] = instanceSources[i].getWSElement();
                if (wsElements[i] != null) {
                    for (int j = 0; j < wsElements[i].length; j++) {
                        WSElementToolkit.getDependentRefFormulaNames(wsElements[i][j], inFormulas);
                    }
                }

                // A failure to set parameter values on an instance source is only logged at debug
                // level.
                try {
                    instanceSources[i].setParamValueList(this.parameterValues);
                } catch (DSException em) {
                    if (this.debugLog.isDebugEnabled()) {
                        this.debugLog.debug(em.getMessage(), em);
                    }
                }

                if (((JDemandQuery) this.rawQuery).hasInputStreamFactory()) {
                    instanceSources[i].setStreamInfo(new InstanceStreamInfo(((JDemandQuery) this.rawQuery).getInputStremFactory()));
                }
            }

            PrepareInfoTools.collectionFmlsInSecurityPolicy(wsConn, inFormulas);
            // The extra formula names are appended to the container only when it does not already
            // hold them.
            this.attributeContainer = parseContainer(this.universe, tranSchemas, this.rawQuery, inFormulas);

            try {
                oldSize = this.mappingNames.length;
                for (int i = 0; i < oldSize; i++) {
                    if (this.attributeContainer.getElementByAliasName(this.mappingNames[i]) == null) {
                        JAttribute jAttribute = RawDataQueryTools.getDataField(tranSchemas, this.universe, this.aliasName, this.mappingNames[i], null);
                        if ((jAttribute instanceof DSDataField)) {
                            RelationModel relationModel = ((DSDataField) jAttribute).getRelationModel();
                            if (!this.attributeContainer.containsRelationModelInParse(relationModel)) {
                                this.attributeContainer.addRelationModelFromParse(relationModel.getName(), relationModel);
                            }
                        } else if ((jAttribute instanceof AliasFieldMapping)) {
                            AliasFieldMapping ali = (AliasFieldMapping) jAttribute;
                            RelationModel relationModel = ((DSDataField) ali.getDataField()).getRelationModel();
                            if (!this.attributeContainer.containsAliasRelationModelInParse(ali.getRelationModelName())) {
                                this.attributeContainer.addAliasRelationModelFromParse(ali.getRelationModelName(), relationModel);
                            }
                        }
                        this.attributeContainer.add(jAttribute);
                    }
                }
            } catch (Exception exx) {
                exx.printStackTrace();
            }

            this.parameterMappings = this.attributeContainer.getAllParameters();

            this.addRelationModels(demandQuery.getPsqlQuery());

            this.usedRelationModels = this.attributeContainer.getAllRelationModelsFromQuery();


            IRelationExpression contentExpression = null;
            try {
                if (this.rawQuery.getFilters() != null) {
                    if (expression != null) {
                        expression = ExpressionToolKit.buildAndExpression(expression, this.rawQuery.getFilters());
                    } else {
                        expression = (ITupleExpression) this.rawQuery.getFilters();
                    }
                }
                ITupleExpression changeConstExp = (ITupleExpression) ExpressionToolKit.changeParam2Constant(expression, this.parameterValues.getParameterDescriptions());

                contentExpression = RawDataQueryTools.getRelationExpression(tranSchemas, demandQuery, this.attributeContainer, this.resourceContainer, changeConstExp, sortExpression, this.parameterValues, this.queryName, this.aliasName, this.universe, "", true, srcNameList, this.specialFields);
            } catch (ConditionException e) {
                throw new DSException(11411, e);
            }


            // Constants are recomputed on the rebuilt container before request elements are filled
            // from them.
            this.constantFormulaValues =

                    computeConstantFormulas(this.attributeContainer, this.specialFields, this.javaFormula);

            // Constant values are keyed by upper-case column name for the element builder and the
            // security policy map.
            Hashtable fmls = new Hashtable();
            for (int i = 0; i < constantFormulaValues.length; i++) {
                fmls.put(constantFormulaValues[i].getColDesc().getColName().toUpperCase(), constantFormulaValues[i]);
            }

            // One element array per operation; an operation without elements gets null, and an
            // element whose parser configuration fails stays null.
            Element[][] e = new Element[operConn.length][
                    ];
            WSElementToolkit wsToolkit = new WSElementToolkit(fmls, this.parameterValues, this.joinPathConnection);
            for (int i = 0; i < e.length; i++) {
                Element[] es = null;
                if ((wsElements[i] != null) && (wsElements[i].length > 0)) {
                    es = new Element[wsElements[i].length];
                    for (int j = 0; j < wsElements[i].length; j++) {
                        try {
                            es[j] = wsToolkit.createW3CElement(wsElements[i][j]);
                        } catch (ParserConfigurationException exv) {
                            if (this.debugLog.isDebugEnabled()) {
                                this.debugLog.debug(exv.getMessage(), exv);
                            }
                        }
                    }
                }
                e[i] = es;
            }

            // Maps the connection's security-policy entries using the constant values.
            Hashtable uniMaps = PrepareInfoTools.getSecurityPolicyMap(wsConn, fmls);

            return new WebServiceDataSourceQueryInfo(this.rawDataId, tranSchemas, contentExpression, this.javaFormula, this.specialFields, this.attributeContainer, this.queryOption, this.constantFormulaValues, this.batchRun, instanceSources, getTimeZone(this.joinPathConnection), this.universe, this.aliasName, this.queryName, this.fetchMessage, e, uniMaps);
        }

        // Relational path for a database connection.
        RDBJoin[] rDBJoins;
        // A connection whose driver is the object JDBC driver named in the literal gets an OOJDBC
        // query info built from table links rather than SQL text.
        if (((JRdbConnection) this.connection).getDriver().equals("com.mirevo.jdbc.obj.ObjectDriver")) {
            rDBJoins = this.createDemandJoins(srcNameList);
            // The displayed mapping names become the column list that createTableLinks links.
            this.columnNames = this.attributeContainer.getDisplayMappingNames();

            Vector simpleWhereClauseVector = this.createTableLinks(rptPsqlQuery);

            this.attributeContainer.setIsOOJDBC(true);

            AQueryInfo queryInfo = new OOJDBCQueryInfo(this.rawDataId, this.specialFields, this.queryName, (JRdbConnection) this.connection, this.queryOption, this.attributeContainer, this.javaFormula, (int[]) null, rptPsqlQuery.getObjDrvParams(), rptPsqlQuery.getSimpleTableWhere(), (JetRptFormula) null, (DbRecordModel) null, rptPsqlQuery.getPsqlJoinsVector(), simpleWhereClauseVector, this.constantFormulaValues, this.batchRun, getTimeZone(this.joinPathConnection), this.fetchMessage);
            if (this.connection != null) {
                queryInfo.setDataSourceTimeZone(this.connection.getDataSourceTimeZone());
            }
            return queryInfo;
        }
        // The joins are created first so that both tables of each join are registered in the
        // container before the relation models are read.
        rDBJoins = this.createDemandJoins(srcNameList);
        RelationModel[] copyUsedRelationModels = this.attributeContainer.getAllRelationModelsFromParse();
        int i = 0;

        Vector demandQueryTables = demandQuery.getTables();
        // Tables of the parsed relation models are copied from the demand query's tables, matched
        // by mapping name ignoring case; a model with no matching table is skipped.
        for (i = 0; i < copyUsedRelationModels.length; i++) {
            PsqlTable copyTable = findPsqlTable(copyUsedRelationModels[i].getAliasName(), demandQueryTables);
            if (copyTable != null) {
                newRptPsqlQuery.addPsqlTable(copyTable);
            }
        }

        PsqlJoin join = null;
        // Each chosen join goes both to the join builder and to the copied query.
        for (i = 0; i < srcNameList.length; i++) {
            join = demandQuery.getJoin(srcNameList[i]);
            baseJoins.addPsqlJoin(join);
            newRptPsqlQuery.vPsqlJoin.add(join);
        }
        baseJoins.setDbQuery(newRptPsqlQuery);
        // Quoting and extra name characters of the connection decide how the table names are
        // written.
        baseJoins.setSupportInfo(((RdbConnection) this.connection).getExtraNameChar(), ((RdbConnection) this.connection).getQuoteChar(), ((RdbConnection) this.connection).getExtraKeyWords());
        String joinedTables = baseJoins.getJoinedTables();
        String non_JoinedTables = baseJoins.getNon_JoinedTables();
        // The FROM list is the non-joined tables, a comma, then the joined-table text; for example
        // "T3" and "T1 JOIN T2 ON ..." give "T3,T1 JOIN T2 ON ...", with no comma when the first
        // part is empty.
        StringBuffer tmpBuffer = new StringBuffer();
        tmpBuffer.append(non_JoinedTables);
        if (!StringTools.isEmptyStringWithTrim(joinedTables)) {
            if (non_JoinedTables.length() > 0) {
                tmpBuffer.append(",");
            }
            tmpBuffer.append(joinedTables);
        }
        String tmpTables = tmpBuffer.toString();

        // add the tables of parsed relation models that are not yet in the table list
        int csLength = copyUsedRelationModels.length;
        for (int m = 0; m < csLength; m++) {
            // The check is a case-insensitive search for the whole name, so a model whose name
            // appears only inside another table name is still appended.
            if (!containsTableName(tmpTables, copyUsedRelationModels[m].getName())) {
                if (!StringTools.isEmptyStringWithTrim(tmpTables)) {
                    // NamingTools writes the model's qualified name for this connection, appended
                    // after a comma.
                    tmpTables = tmpTables + "," + NamingTools.getDSName((RdbConnection) this.connection, copyUsedRelationModels[m]);
                } else {
                    tmpTables = NamingTools.getDSName((RdbConnection) this.connection, copyUsedRelationModels[m]);
                }
            }
        }

        ITupleExpression changeConstExp = (ITupleExpression) ExpressionToolKit.changeParam2Constant(expression, this.parameterValues.getParameterDescriptions());

        // No where string is given, so buildSqlStatement parses the query's own condition; the
        // assembled table list is the FROM part and the demand joins are the join paths.
        String builtSql = buildSqlStatement(this.universe, this.attributeContainer, this.aliasName, this.queryName, null, changeConstExp, sortExpression, tmpTables, false, false, rDBJoins, this.rawQuery.getSpecialFields());

        // Resolves special fields, parameters and formula references in the built SQL.
        this.sqlStatement = solveSQL(this.rawQuery, this.attributeContainer, builtSql);

        // The local condition is evaluated in memory, so its parameters become constants and its
        // special fields get the request's values.
        this.localConditionExp =

                (ITupleExpression) ExpressionToolKit.changeParam2Constant(this.localConditionExp, this.parameterValues.getParameterDescriptions());

        PrepareInfoTools.setSpecialFieldsValue(this.localConditionExp, this.rawQuery.getSpecialFields());

        DemandQueryInfo info = new DemandQueryInfo(this.rawDataId, (JRdbConnection) this.connection, this.javaFormula, this.specialFields, this.attributeContainer, this.localConditionExp, this.localSortExp, this.queryOption, this.constantFormulaValues, this.batchRun, this.sqlStatement, getTimeZone(this.joinPathConnection), this.fetchMessage);
        // The '?' markers in the SQL are bound from these values, in order.
        info.setSqlValues(sqlValues);

        if (this.connection != null) {
            info.setDataSourceTimeZone(this.connection.getDataSourceTimeZone());
        }
        return info;
    }


    /**
     * Whole-word, case-insensitive search: a match counts only when the characters on both sides
     * are not letters, digits or underscores. For example "ORDERS" in "ORDERS_ARCHIVE,ORDERS"
     * fails at index 0 (followed by '_') and succeeds at 15. An empty name always counts as found.
     */
    private static boolean containsTableName(String tables, String name) {
        String text = tables.toUpperCase();
        String target = name.toUpperCase();
        if (target.length() == 0) {
            return true;
        }
        int index = text.indexOf(target);
        while (index != -1) {
            int end = index + target.length();
            boolean before = index == 0 || !(Character.isLetterOrDigit(text.charAt(index - 1)) || text.charAt(index - 1) == '_');
            boolean after = end == text.length() || !(Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_');
            if (before && after) {
                return true;
            }
            // The next search starts one character further on, so overlapping occurrences are also
            // tried.
            index = text.indexOf(target, index + 1);
        }
        return false;
    }

    /**
     * Returns the first PsqlTable whose mapping name equals the given name ignoring case; other
     * entry types are skipped and null means no match.
     */
    private PsqlTable findPsqlTable(String relationModelName, Vector tables) {
        PsqlTable psqlTable = null;
        for (int i = 0, tableSize = tables.size(); i < tableSize; i++) {
            Object obj = tables.get(i);
            if (obj instanceof PsqlTable
                    && ((PsqlTable) obj).getMappingName().equalsIgnoreCase(relationModelName)) {
                psqlTable = (PsqlTable) obj;
                break;
            }
        }
        return psqlTable;
    }

    /**
     * Builds the query info that matches the connection type of the query.
     */
    private AQueryInfo createQueryInfo(JetUQuery psqlQuery, ITupleExpression filterExpr, ISortExpression sortExpr) throws DSException {

        AQueryInfo queryInfo = null;

        // The class of the data source's catalog connection picks the XML, web-service or
        // relational branch below.
        joinPathConnection = universe.getDatabase(aliasName).getConnection();
        // Stays null and is passed to getRelationExpression on both the XML and web-service paths.
        IExpression dbExpression = null;
        if (joinPathConnection instanceof JetUXMLConnection) {
            final JetUXMLConnection xmlConnection = (JetUXMLConnection) joinPathConnection;
            // Validation errors are chained into one exception, each wrapping the previous one
            // under its error key.
            List errList = RawDataQueryTools.queryValidata(rawQuery, xmlConnection.getXMLMetadata());
            if (errList.size() > 0) {
                int errSize = errList.size();
                DSException dse = null;
                for (int k = 0; k < errSize; k++) {
                    if (dse != null) {
                        dse = new DSException(dse.getErrorKey(), (DSException) errList.get(k));
                    } else {
                        dse = (DSException) errList.get(k);
                    }
                }
                throw dse;
            }

            JoinObject[] joinObjects = null;
            try {
                joinObjects = RawDataQueryTools.parseJoins(psqlQuery, null);
            } catch (ConditionException e1) {
                e1.printStackTrace();
            }

            List list = new ArrayList();

            // Join condition names are appended to the mapping names, compared ignoring case, so
            // the joined fields are fetched too.
            int len = mappingNames.length;

            for (int i = 0; i < len; i++) {
                list.add(mappingNames[i]);
            }

            String[] refNames = null;
            len = joinObjects.length;
            for (int i = 0; i < len; i++) {
                refNames = ExpressionToolKit.getDependentRefNames(joinObjects[i].getJoinExp());
                if (refNames != null) {
                    for (String name : refNames) {
                        boolean finded = false;
                        int listSize = list.size();
                        for (int j = 0; j < listSize; j++) {
                            if (name.equalsIgnoreCase((String) list.get(j))) {
                                finded = true;
                                break;
                            }
                        }
                        if (!finded) {
                            list.add(name);
                        }
                    }
                }
            }

            mappingNames = (String[]) list.toArray(SFT.ZERO_STRING_ARRAY);

            TransformRelationSchema relSchema = null;
            try {
                relSchema = xmlConnection.getTransformRelationSchema().getTransformRelationSchema();
            } catch (JRException e) {
                throw new DSException(11410, e);
            }
            // Only the data-source branch calls this method, so the cast to JDataSourceQuery
            // holds.
            attributeContainer = parseContainer(universe, relSchema, (JDataSourceQuery) rawQuery);

            try {
                len = mappingNames.length;
                for (int i = 0; i < len; i++) {
                    // A missing name is resolved against the schema; its relation model is
                    // registered once, and null attributes are not added.
                    if (attributeContainer.getElementByAliasName(mappingNames[i]) == null) {
                        JAttribute jattribute = RawDataQueryTools.getDataField(relSchema,
                                universe, aliasName, mappingNames[i], null);
                        RelationModel relationModel = null;
                        if (jattribute instanceof DSDataField) {
                            relationModel = ((DSDataField) jattribute).getRelationModel();
                            if (!attributeContainer.containsRelationModelInParse(relationModel)) {
                                attributeContainer.addRelationModelFromParse(relationModel.getName(), relationModel);
                            }
                        } else if (jattribute instanceof AliasFieldMapping) {
                            AliasFieldMapping aliasFieldMapping = (AliasFieldMapping) jattribute;
                            relationModel = ((DSDataField) aliasFieldMapping.getDataField()).getRelationModel();
                            if (!attributeContainer.containsAliasRelationModelInParse(aliasFieldMapping.getRelationModelName())) {
                                attributeContainer.addAliasRelationModelFromParse(aliasFieldMapping.getRelationModelName(), relationModel);
                            }
                        }

                        if (jattribute != null) {
                            attributeContainer.add(jattribute);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            TransformRelationSchema schema = null;
            try {
                schema = xmlConnection.getTransformRelationSchema().getTransformRelationSchema();
            } catch (JRException e) {
                throw new DSException(11410, e);
            }
            parameterMappings = attributeContainer.getAllParameters();
            addRelationModels(psqlQuery.getPsqlQuery());
            usedRelationModels = attributeContainer.getAllRelationModelsFromQuery();
            IRelationExpression relationExpression = null;
            try {
                if (rawQuery.getFilters() != null) {
                    if (filterExpr != null) {
                        filterExpr = ExpressionToolKit.buildAndExpression(filterExpr, rawQuery.getFilters());
                    } else {
                        filterExpr = (ITupleExpression) rawQuery.getFilters();
                    }
                }
                // Filters are merged and parameters made constant before the relation expression
                // is built with the query's policy.
                filterExpr = (ITupleExpression) ExpressionToolKit.changeParam2Constant(filterExpr, parameterValues.getParameterDescriptions());

                relationExpression = RawDataQueryTools.getRelationExpression(schema, psqlQuery,
                        attributeContainer, resourceContainer, filterExpr,
                        sortExpr, parameterValues, queryName, aliasName,
                        universe, ((JDataSourceQuery) rawQuery).getPolicy(), false, dbExpression, specialFields);
            } catch (ConditionException e3) {
                throw new DSException(11411, e3);
            }

            XMLInstanceSource instSource = xmlConnection.getXMLMetadata().getInstSource();

            try {
                // A failure to set parameter values is only logged at debug level.
                instSource.setParamValueList(parameterValues);
            } catch (DSException e) {
                if (debugLog.isDebugEnabled()) {
                    debugLog.debug(e.getMessage(), e);
                }
            }

            if (((JDataSourceQuery) rawQuery).hasInputStreamFactory()) {
                instSource.setStreamInfo(new InstanceStreamInfo(((JDataSourceQuery) rawQuery).getInputStremFactory()));
            }
            // Throws when a schema field's type differs from the catalog column type, before any
            // query info is built.
            checkDataTypes(attributeContainer);
            constantFormulaValues = computeConstantFormulas(attributeContainer, specialFields, javaFormula);
            queryInfo = new XMLDataSourceQueryInfo(rawDataId, schema, relationExpression, javaFormula,
                    specialFields, attributeContainer, queryOption, constantFormulaValues,
                    batchRun, instSource, getTimeZone(joinPathConnection), universe,
                    aliasName, queryName, fetchMessage);
        } else if (joinPathConnection instanceof JetUWebServiceConnection) {
            JetUWebServiceConnection jetUWebServiceConnection = (JetUWebServiceConnection) joinPathConnection;
            JoinObject[] joinObjects = null;
            try {
                joinObjects = RawDataQueryTools.parseJoins(psqlQuery, null);
            } catch (ConditionException e1) {
                e1.printStackTrace();
            }

            List list = new ArrayList();

            int len = mappingNames.length;

            for (int i = 0; i < len; i++) {
                list.add(mappingNames[i]);
            }

            String[] refNames = null;
            len = joinObjects.length;
            for (int i = 0; i < len; i++) {
                refNames = ExpressionToolKit.getDependentRefNames(joinObjects[i].getJoinExp());
                if (refNames != null) {
                    for (String name : refNames) {
                        boolean finded = false;
                        int listSize = list.size();
                        for (int j = 0; j < listSize; j++) {
                            if (name.equalsIgnoreCase((String) list.get(j))) {
                                finded = true;
                                break;
                            }
                        }
                        if (!finded) {
                            list.add(name);
                        }
                    }
                }
            }

            mappingNames = (String[]) list.toArray(SFT.ZERO_STRING_ARRAY);

            // Finds the operation connection that matches each table of the stored query.
            JetUWSOperationConnection[] opConnections = RawDataQueryTools.getCorrOperationConnection(psqlQuery.getPsqlQuery().getPsqlTables(),
                    jetUWebServiceConnection);
            len = opConnections.length;
            JTransformRelationSchema[] schemas = new JTransformRelationSchema[len];
            XMLInstanceSource[] xmlInstanceSources = new XMLInstanceSource[len];
            JetUWSElement[][] jetUWSElements = new JetUWSElement[len][];
            // Collects formula names used by request elements and by the connection's security
            // policy, so the container includes those formulas.
            Vector secPolicyFormulas = new Vector();
            for (int i = 0; i < len; i++) {
                try {
                    schemas[i] = opConnections[i].getTransformRelationSchema().getTransformRelationSchema();
                } catch (JRException e) {
                    throw new DSException(11410, e);
                }
                xmlInstanceSources[i] = opConnections[i].getXMLMetadata().getInstSource();

                jetUWSElements[i] = xmlInstanceSources[i].getWSElement();

                if (jetUWSElements[i] != null) {
                    for (int j = 0; j < jetUWSElements[i].length; j++) {
                        WSElementToolkit.getDependentRefFormulaNames(jetUWSElements[i][j], secPolicyFormulas);
                    }
                }

                try {
                    xmlInstanceSources[i].setParamValueList(parameterValues);
                } catch (DSException e) {
                    if (debugLog.isDebugEnabled()) {
                        debugLog.debug(e.getMessage(), e);
                    }
                }

                if (((JDataSourceQuery) rawQuery).hasInputStreamFactory()) {
                    xmlInstanceSources[i].setStreamInfo(new InstanceStreamInfo(((JDataSourceQuery) rawQuery).getInputStremFactory()));
                }
            }

            PrepareInfoTools.collectionFmlsInSecurityPolicy(jetUWebServiceConnection, secPolicyFormulas);
            attributeContainer = parseContainer(universe, schemas, (JDataSourceQuery) rawQuery, secPolicyFormulas);
            try {
                len = mappingNames.length;
                for (int i = 0; i < len; i++) {
                    if (attributeContainer.getElementByAliasName(mappingNames[i]) == null) {
                        JAttribute jattribute = RawDataQueryTools.getDataField(schemas, universe,
                                aliasName, mappingNames[i], null);
                        RelationModel relationModel = null;
                        if (jattribute instanceof DSDataField) {
                            relationModel = ((DSDataField) jattribute).getRelationModel();
                            if (!attributeContainer.containsRelationModelInParse(relationModel)) {
                                attributeContainer.addRelationModelFromParse(relationModel.getName(), relationModel);
                            }
                        } else if (jattribute instanceof AliasFieldMapping) {
                            AliasFieldMapping aliasFieldMapping = (AliasFieldMapping) jattribute;
                            relationModel = ((DSDataField) aliasFieldMapping.getDataField()).getRelationModel();
                            if (!attributeContainer.containsAliasRelationModelInParse(aliasFieldMapping.getRelationModelName())) {
                                attributeContainer.addAliasRelationModelFromParse(aliasFieldMapping.getRelationModelName(), relationModel);
                            }
                        }

                        if (jattribute != null) {
                            attributeContainer.add(jattribute);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            parameterMappings = attributeContainer.getAllParameters();
            addRelationModels(psqlQuery.getPsqlQuery());
            usedRelationModels = attributeContainer.getAllRelationModelsFromQuery();
            IRelationExpression relationExpression = null;
            try {
                if (rawQuery.getFilters() != null) {
                    if (filterExpr != null) {
                        filterExpr = ExpressionToolKit.buildAndExpression(filterExpr, rawQuery.getFilters());
                    } else {
                        filterExpr = (ITupleExpression) rawQuery.getFilters();
                    }
                }

                filterExpr = (ITupleExpression) ExpressionToolKit.changeParam2Constant(filterExpr, parameterValues.getParameterDescriptions());

                relationExpression = RawDataQueryTools.getRelationExpression(schemas, psqlQuery,
                        attributeContainer, resourceContainer, filterExpr,
                        sortExpr, parameterValues, queryName, aliasName,
                        universe, ((JDataSourceQuery) rawQuery).getPolicy(), false, dbExpression, specialFields);
            } catch (ConditionException e3) {
                throw new DSException(11411, e3);
            }

            // Type mismatches stop the build before the web-service query info is made.
            checkDataTypes(attributeContainer);
            constantFormulaValues = computeConstantFormulas(attributeContainer, specialFields, javaFormula);
            // Constant values keyed by upper-case column name feed the request elements and the
            // security-policy map.
            Hashtable securityPolicyTab = new Hashtable();
            for (int i = 0; i < constantFormulaValues.length; i++) {
                securityPolicyTab.put(constantFormulaValues[i].getColDesc().getColName().toUpperCase(), constantFormulaValues[i]);
            }
            Element[][] w3CElements = new Element[opConnections.length][];
            WSElementToolkit wsElementToolkit = new WSElementToolkit(securityPolicyTab, parameterValues, joinPathConnection);

            // One element array per operation; null when the operation has no elements, and an
            // element whose parser configuration fails stays null.
            for (int i = 0; i < w3CElements.length; i++) {
                Element[] w3CElements2 = null;
                if (jetUWSElements[i] != null && jetUWSElements[i].length > 0) {
                    w3CElements2 = new Element[jetUWSElements[i].length];
                    for (int j = 0; j < jetUWSElements[i].length; j++) {
                        try {

                            w3CElements2[j] = wsElementToolkit.createW3CElement(jetUWSElements[i][j]);
                        } catch (ParserConfigurationException e) {
                            if (debugLog.isDebugEnabled()) {
                                debugLog.debug(e.getMessage(), e);
                            }
                        }
                    }
                }
                w3CElements[i] = w3CElements2;
            }

            Hashtable securityPolicyMap = PrepareInfoTools.getSecurityPolicyMap(jetUWebServiceConnection, securityPolicyTab);

            queryInfo = new WebServiceDataSourceQueryInfo(rawDataId, schemas, relationExpression, javaFormula,
                    specialFields, attributeContainer, queryOption, constantFormulaValues,
                    batchRun, xmlInstanceSources, getTimeZone(joinPathConnection), universe,
                    aliasName, queryName, fetchMessage, w3CElements, securityPolicyMap);
        } else {
            connection = parseConnection(joinPathConnection);
            RptPsqlQuery psqlQuery1 = psqlQuery.getPsqlQuery();
            psqlQuery1.getStringOfSearchConditionGroups(new Vector());
            // When the query delegates SQL creation to a statement creator, the query info
            // receives the current sqlStatement and no relation models are added here.
            if (psqlQuery.enableSQLStmtCreator.get()) {
                queryInfo = new JreportDynamicQueryInfo(rawDataId,
                        specialFields, aliasName, queryName, attributeContainer,
                        queryOption, (JRdbConnection) connection,
                        javaFormula, columnNames, (JFunction[]) null, localConditionExp,
                        localSortExp, resourceContainer, universe, sqlStatement,
                        constantFormulaValues, batchRun, getTimeZone(joinPathConnection), fetchMessage);
                if (connection != null) {
                    queryInfo.setDataSourceTimeZone(connection
                            .getDataSourceTimeZone());
                }
            } else if (((JRdbConnection) connection).getDriver().equals(
                    "com.mirevo.jdbc.obj.ObjectDriver")) {
                // The object driver reads table links rather than SQL text; the fields listed in
                // them get running indexes.
                Vector nameVector = createTableLinks(psqlQuery1);
                attributeContainer.setIsOOJDBC(true);
                queryInfo = new OOJDBCQueryInfo(rawDataId,
                        specialFields, queryName,
                        (JRdbConnection) connection, queryOption,
                        attributeContainer, javaFormula, (int[]) null, psqlQuery1
                        .getObjDrvParams(), psqlQuery1
                        .getSimpleTableWhere(), (JetRptFormula) null, (DbRecordModel) null, psqlQuery1
                        .getPsqlJoinsVector(), nameVector,
                        constantFormulaValues,
                        batchRun, getTimeZone(joinPathConnection), fetchMessage);
                if (connection != null) {
                    queryInfo.setDataSourceTimeZone(connection
                            .getDataSourceTimeZone());
                }
            } else {
                // Plain relational query: the container gets the query's tables as relation models
                // and checks them before the used models are taken.
                parameterMappings = attributeContainer.getAllParameters();
                addRelationModels(psqlQuery.getPsqlQuery());
                attributeContainer.checkRelationModels();
                usedRelationModels = attributeContainer.getAllRelationModelsFromQuery();
                queryInfo = new NormalQueryInfo(rawDataId, specialFields,
                        attributeContainer, securityContext, localConditionExp,
                        localSortExp, queryOption, constantFormulaValues,
                        batchRun, (JRdbConnection) connection,
                        aliasName,
                        functions,
                        javaFormula, columnNames, queryName,
                        (RdbRelationModel[]) usedRelationModels, sqlStatement,
                        universe, wherePortion,
                        resourceContainer, extraSql, getTimeZone(joinPathConnection),
                        fetchMessage);

                if (connection != null) {
                    queryInfo.setDataSourceTimeZone(connection.getDataSourceTimeZone());
                }
            }
        }

        return queryInfo;
    }

    /**
     * Does the data type check.
     *
     * @param attributeContainer the given attributeContainer
     * @throws DSException
     */
    private void checkDataTypes(AttributeContainer attributeContainer) throws DSException {
        // Every db field in the container must exist in the catalog under its alias with the same
        // data type.
        JDSDataField[] dbFields = attributeContainer.getAllDBFields();
        for (int i = 0; i < dbFields.length; i++) {

            String columnName = dbFields[i].getAliasName();
            JetUResourceEntity entity = universe.getResourceByName(
                    aliasName, queryName, columnName);
            int dataType = dbFields[i].getDataType();
            // A field missing from the catalog is compared with its own type but still fails
            // because entity is null; the error carries the column, the relation model and both
            // types written as name[code].
            int sqlType = entity != null ? entity.getColDesc().getSqlType() : dataType;
            if (entity == null || dataType != sqlType) {
                throw new DSException(2140,
                        new String[]{
                                columnName,
                                dbFields[i].getRelationModel().getName(),
                                Db.toTypeString(sqlType)
                                        + '[' + sqlType + ']',
                                Db.toTypeString(dataType)
                                        + '['
                                        + dataType + ']'});
            }
        }

    }

    /**
     * Fills a QueryInfo for an external SQL statement creator: connection settings, distinct flag,
     * tables with their columns, selected columns ranked by columnNames, joins, QBE criteria, AND
     * condition groups and parameters. joinPathConnection must be a JDBC connection and
     * parameterMappings must already be set.
     */
    private QueryInfo buildQueryInfo(JetUQuery psqlQuery) {
        final QueryInfo queryInfo = new QueryInfo();
        RptPsqlQuery rptPsqlQuery = psqlQuery.getPsqlQuery();

        queryInfo.setQueryName(queryName);

        setConnectionInfo(queryInfo, (JetUJDBCConnection) joinPathConnection);

        queryInfo.setDistinct(isDistinct(psqlQuery));

        queryInfo.setIgnorePredicateIfParamIsNull(rptPsqlQuery
                .isIgnorePredicateIfParamIsNull());

        addTables(queryInfo, rptPsqlQuery.getPsqlTablesVector());

        addColumns(queryInfo, rptPsqlQuery.getSelColsVector(), columnNames);

        addJoins(queryInfo, rptPsqlQuery.getPsqlJoinsVector());

        addQbeCriteria(queryInfo, rptPsqlQuery.getSelColsVector());

        addAndConditions(queryInfo, rptPsqlQuery);

        buildAndExpression(queryInfo, rptPsqlQuery);

        addParameters(queryInfo);

        changeParam2Constant(queryInfo);


        return queryInfo;
    }

    private void buildAndExpression(QueryInfo queryInfo, RptPsqlQuery rptPsqlQuery) {
    }

    private void changeParam2Constant(QueryInfo queryInfo) {
    }

    /**
     * Adds each parameter as its alias, type name and value text; it throws NullPointerException
     * if parameterMappings has not been set yet or a parameter has no value.
     */
    private void addParameters(QueryInfo queryInfo) {
        int l = parameterMappings.length;
        for (int i = 0; i < l; i++) {
            queryInfo.addParameter(
                    parameterMappings[i].getAliasName(),
                    Types.getDataTypeName(parameterMappings[i].getDataType()),
                    parameterMappings[i].getDbValue().toString()
            );
        }

    }

    /**
     * A where portion stored in the catalog under whereName takes precedence over the query's own
     * search groups; the last argument is true only for the last condition of each group.
     */
    private void addAndConditions(QueryInfo queryInfo, RptPsqlQuery psqlQuery) {
        Vector andConditions = null;
        if (this.universe.getUWherePortion(this.aliasName, this.whereName) != null) {
            andConditions = this.universe.getUWherePortion(this.aliasName, this.whereName).getGroups();
        } else {
            andConditions = psqlQuery.getSearchConditionGroupsAsQuaternion();
        }
        if (null == andConditions) {
            return;
        }
        for (int i = 0; i < andConditions.size(); ++i) {
            Vector and = (Vector) andConditions.elementAt(i);
            for (int j = 0; j < and.size(); ++j) {
                String[] strings = (String[]) and.elementAt(j);
                // Each condition is four strings, passed to addAnd in their stored order.
                queryInfo.addAnd(strings[0], strings[1], strings[2], strings[3], j == and.size() - 1);
            }
        }
    }

    /**
     * Blank criteria are skipped while j keeps its position, so indexes can have gaps; for example
     * ["", ">5"] adds only ">5", at index 1.
     */
    private void addQbeCriteria(QueryInfo queryInfo, Vector fields) {
        for (int i = 0; i < fields.size(); ++i) {
            PsqlSelColumn ps = (PsqlSelColumn) fields.elementAt(i);
            String name = ps.getMappingName();
            Vector qbes = ps.getConditionsVector();
            for (int j = 0; j < qbes.size(); ++j) {
                String qbe = (String) qbes.elementAt(j);
                if (qbe != null && !qbe.trim().equals("")) {
                    queryInfo.addQbeCriterion(name, j, qbe);
                }
            }

        }
    }

    /**
     * Each join passes its two columns' mapping names, operator, outer-join kind, SQL-92 flag and
     * self-join flag.
     */
    private static void addJoins(QueryInfo queryInfo, Vector joins) {
        for (int i = 0; i < joins.size(); ++i) {
            PsqlJoin join = (PsqlJoin) joins.elementAt(i);
            queryInfo.addJoin(join.getColumnFrom().getMappingName(), join.getOperator(), join.getColumnTo().getMappingName(), join.getOuterJoin(), join.isSql92(), join.isSelfJoin());
        }
    }

    /**
     * The integer settings come from the catalog connection's properties as Integer objects.
     */
    private void setConnectionInfo(QueryInfo queryInfo, JetUJDBCConnection conn) {
        queryInfo.setConnection(conn.drv.get(), conn.url.get(), conn.user.get(), conn.password.get(), conn.dateFormat.get(), conn.timeFormat.get(), conn.timestampFormat.get(), (Integer) conn.transactionIsolation.get(), (Integer) conn.readOnly.get(),
                (Integer) conn.qualifiedNamePattern.get(), (Integer) conn.extraNamePattern.get(), (Integer) conn.encodingPattern.get());
    }

    /**
     * Every table is added with all its columns, each as a plain column with no expression and
     * Integer.MIN_VALUE as sort order.
     */
    private void addTables(QueryInfo queryInfo, Vector tables) {
        PsqlTable table = null;
        for (int i = 0; i < tables.size(); ++i) {
            table = (PsqlTable) tables.elementAt(i);
            queryInfo.addTable(table.getMappingName(), table.getName(), table.getCorrelationName(), table.getOwner(), table.getQualifier());

            Vector vtColumns = table.getColumns();
            for (int j = 0; j < vtColumns.size(); ++j) {
                PsqlColumn column = (PsqlColumn) vtColumns.elementAt(j);
                queryInfo.addColumn(column.getMappingName(), column.getName(), null, false, table.getMappingName(), Integer.MIN_VALUE);
            }
        }
    }

    /**
     * A column's sort order is the index of the last entry of sortColumns equal to its mapping
     * name ignoring case, or -2147483647 when none matches; for example sortColumns [B, A] gives
     * column A order 1.
     */
    private static void addColumns(QueryInfo queryInfo, Vector columns, String[] sortColumns) {
        for (int i = 0; i < columns.size(); ++i) {
            PsqlSelColumn column = (PsqlSelColumn) columns.elementAt(i);
            String longName = column.getMappingName();
            int sortOrder = -2147483647;
            for (int j = 0; j < sortColumns.length; ++j) {
                if (sortColumns[j].equalsIgnoreCase(longName)) {
                    sortOrder = j;
                }
            }
            // A computed column carries its expression and flag; a column without a table gets a
            // null table mapping name.
            queryInfo.addColumn(column.getMappingName(), column.getName(), column.getExpressionOfCompCol(), column.isCompCol(), column.getPsqlTable() == null ? null : column.getPsqlTable().getMappingName(), sortOrder);
        }
    }

    /**
     * Builds one DbTableLink per parsed relation model for the object driver, listing only the
     * fields used by joins or output columns; each listed field gets a running 1-based index
     * across all tables.
     */
    private Vector createTableLinks(RptPsqlQuery sdmc) throws DSException {
        sdmc.getTableLinksVector();
        RelationModel[] models = this.attributeContainer.getAllRelationModelsFromParse();

        // create Hashtable<aliasName,RelationModel>
        Hashtable aliasNameMappedHashTable = new Hashtable();
        RelationModel model;

        for (int i = 0, count = models.length; i < count; i++) {
            model = models[i];
            aliasNameMappedHashTable.put(model.getAliasName(), model);
        }
        List outtedNames = new ArrayList();
        RdbRelationModel aModel = null;
        Vector vtJoins = sdmc.getPsqlJoinsVector();
        // for no duplication
        HashSet allUsedFieldsMappingNames = new HashSet();
        PsqlJoin joinModel;
        // Both endpoints of every join are collected so the joined fields are linked even when
        // they are not output columns.
        for (int joinIndex = 0, joinCount = vtJoins.size(); joinIndex < joinCount; joinIndex++) {
            joinModel = (PsqlJoin) vtJoins.get(joinIndex);
            allUsedFieldsMappingNames.add(joinModel.getColumnFrom().mappingName);
            allUsedFieldsMappingNames.add(joinModel.getColumnTo().mappingName);
        }
        for (int colIndex = 0, colCount = this.columnNames.length; colIndex < colCount; colIndex++) {
            allUsedFieldsMappingNames.add(columnNames[colIndex]);
        }
        for (String name : (HashSet<String>) allUsedFieldsMappingNames) {
            outtedNames.add(name);
        }
        List convertedFormulas = new ArrayList();
        // Each used name is made into a data field attached to the model whose alias matches its
        // table, so it appears among that model's attributes below.
        for (String name : (HashSet<String>) allUsedFieldsMappingNames) {
            convertedFormulas.add(createRdbDataField(
                    universe.getResourceByName(aliasName, null, name),
                    aliasNameMappedHashTable));
        }
        Vector tableLinks = new Vector();
        DbTableLink link;
        String[] usedFields = (String[]) outtedNames.toArray(SFT.ZERO_STRING_ARRAY);
        int fieldCount = 0;
        for (int tableIndex = 0, tableCount = models.length; tableIndex < tableCount; tableIndex++) {
            if (models[tableIndex] instanceof RdbRelationModel) {
                aModel = (RdbRelationModel) models[tableIndex];
            } else {
                assert false : "This is not RDBRelationModel!";
            }
            String name = aModel.getName();
            link = new DbTableLink(
                    aModel.getCatalogName(),
                    aModel.getSchemaName(),
                    name,
                    aModel.getTableName(),
                    aModel.getAliasName(),
                    ((JRdbConnection) this.connection).getExtraNameChar(),
                    ((JRdbConnection) this.connection).getQuoteChar(),
                    ((JRdbConnection) this.connection).getExtraKeyWords());
            JAttribute[] attributes = aModel.getAttributes();
            for (int attrIndex = 0, attrCount = attributes.length; attrIndex < attrCount; attrIndex++) {
                // Only RdbDataField attributes whose alias is among the used names, ignoring case,
                // are linked; for example two tables with 2 and 3 used fields get indexes 1–2 and
                // 3–5.
                if (StringTools.indexOfStringArrayIngoreCase(usedFields, attributes[attrIndex].getAliasName()) != -1 &&
                        attributes[attrIndex] instanceof RdbDataField) {
                    RdbDataField field = (RdbDataField) attributes[attrIndex];
                    link.appendColumn(createColumnLink(field));
                    fieldCount++;
                    field.setFieldIndex(fieldCount);
                }
            }
            tableLinks.add(link);
        }
        return tableLinks;
    }

    /**
     * The link pairs the field's alias with its column name.
     */
    private DbColumnLink createColumnLink(RdbDataField convertedFormula) {
        return new DbColumnLink(convertedFormula.getAliasName(), convertedFormula.getName());
    }

    /**
     * Registers one relation model per table of the stored query under its alias: the correlation
     * name when set, otherwise the mapping name.
     */
    private void addRelationModels(RptPsqlQuery sdmc) throws DSException {
        List tables = sdmc.getPsqlTables();
        PsqlTable table = null;
        RdbRelationModel model = null;
        for (int tableIndex = 0, tableCount = tables.size(); tableIndex < tableCount; tableIndex++) {
            table = (PsqlTable) tables.get(tableIndex);
            model = createRelationModel(table);
            attributeContainer.addRelationModelFromQuery(model.getAliasName(), model);
        }
    }

    /**
     * Works in two passes: a first container from the requested names reveals the formulas in
     * play, then createContainerWithRelations rebuilds it with those names plus every db field and
     * formula the formulas need. Dynamic queries go to their own parser instead.
     */
    public static AttributeContainer parseContainer(JetUUniverse universe, JRawDataQuery query, JTransformRelationSchema userModifiedRelationModel) throws DSException {

        AttributeContainer container = null;
        String[] mappingNames = query.getMappingNames();
        // The display names stay the requested ones, so helper fields added later are fetched but
        // not shown.
        String[] displayNames = query.getMappingNames();

        String dsName = null;

        // support dynamic query
        if (query instanceof JDynamicQuery) {
            DynamicQueryAttContainerParser qtc = new DynamicQueryAttContainerParser();
            return qtc.parseDynamicContainer((JDynamicQuery) query);
        }
        if (query instanceof JDataSourceQuery) {
            JDataSourceQuery dataSrcQuery = (JDataSourceQuery) query;
            dsName = dataSrcQuery.getDataSourceName();
            container = buildContainer(universe, dataSrcQuery, mappingNames, null);
        } else if (query instanceof JDemandQuery) {
            JDemandQuery demandQuery = (JDemandQuery) query;
            dsName = demandQuery.getDataSourceName();
            container = buildContainer(universe, demandQuery, mappingNames, null);
        } else {
            throw new IllegalArgumentException("Query type error in JRawDataQuery " + query.getClass().getName());
        }
        container.setDisplayMappingNames(displayNames);
        AttributeContainer container2 = createContainerWithRelations(universe, dsName, query, container, mappingNames, userModifiedRelationModel);
        // The returned container uses the JVM's default time zone.
        container2.setTimeZone(TimeZone.getDefault());
        return container2;
    }


    /**
     * Same two-pass build as the catalog version, but the first container resolves names against
     * the given transform schema.
     */
    public static AttributeContainer parseContainer(JetUUniverse universe, JTransformRelationSchema userModifiedRelationModel, JRawDataQuery query) throws DSException {

        AttributeContainer container = null;
        String[] mappingNames = query.getMappingNames();
        String[] displayNames = query.getMappingNames();
        String dsName = RawDataQueryTools.getDataSourceName(query);

        container = buildTransformedContainer(universe, userModifiedRelationModel, query, mappingNames);

        container.setDisplayMappingNames(displayNames);
        AttributeContainer container2 = createContainerWithRelations(universe, dsName, query, container, mappingNames, userModifiedRelationModel);
        container2.setTimeZone(TimeZone.getDefault());
        return container2;
    }

    /**
     * Builds a new container holding the given mapping names together with all db fields and
     * formulas that the container's formulas need.
     */
    private static AttributeContainer createContainerWithRelations(JetUUniverse universe, String dsName,
                                                                   JRawDataQuery query,
                                                                   AttributeContainer container,
                                                                   String[] mappingNames,
                                                                   JTransformRelationSchema jTransformRelationSchema) throws DSException {
        //1. collect all formula mapping names need fields
        String[] allFormulaMappingNames = container.getAllFormulaMappingNames();
        FormulaEnvTools fft = new FormulaEnvTools(allFormulaMappingNames,
                new FormulaFetcher4Universe(universe,
                        dsName,
                        RawDataQueryTools.getReportDefineJetRptFormulas(query)));
        //2. all db field mapping names

        String[] allNeedDbFieldMappingNames = fft.getAllNeedDbFieldMappingNames();

        String[] allNeedFormulaMappingNames = fft.getAllNeedFormulaMappingNames();

        List outtedMappingNames = new ArrayList();

        // The merged list keeps the requested names first, then missing db fields, then missing
        // formulas, compared ignoring case; for example [A, F] where formula F reads A and B gives
        // [A, F, B].
        for (String mappingName : mappingNames) {
            outtedMappingNames.add(mappingName);
        }
        boolean listed = false;
        for (int i = 0, length = allNeedDbFieldMappingNames.length; i < length; i++) {
            listed = false;
            String name = allNeedDbFieldMappingNames[i];
            for (int j = 0; j < outtedMappingNames.size(); j++) {
                if (name.equalsIgnoreCase((String) outtedMappingNames.get(j))) {
                    listed = true;
                    break;
                }
            }
            if (!listed) {
                outtedMappingNames.add(allNeedDbFieldMappingNames[i]);
            }

        }
        for (int i = 0, length = allNeedFormulaMappingNames.length; i < length; i++) {
            listed = false;
            String name = allNeedFormulaMappingNames[i];
            for (int j = 0; j < outtedMappingNames.size(); j++) {
                if (name.equalsIgnoreCase((String) outtedMappingNames.get(j))) {
                    listed = true;
                    break;
                }
            }
            if (!listed) {
                outtedMappingNames.add(allNeedFormulaMappingNames[i]);
            }
        }
        JTransformRelationSchema[] joinRelationships = null;
        // A single schema is wrapped in an array; with null, buildContainer resolves names from
        // the catalog.
        if (jTransformRelationSchema != null) {
            joinRelationships = new JTransformRelationSchema[1];
            joinRelationships[0] = jTransformRelationSchema;
        }

        AttributeContainer container2 = buildContainer(universe,
                query,
                (String[]) outtedMappingNames.toArray(SFT.ZERO_STRING_ARRAY), joinRelationships);
        container2.setDisplayMappingNames(query.getMappingNames());
        return container2;

    }

    /**
     * Holds one slot per constant formula; the array is empty when there are none, otherwise it is
     * filled from one run of the executor. Callers index it in getConstantFormula order.
     */
    public static DbValue[] computeConstantFormulas(AttributeContainer container, SpecialFields sf, JavaFormula jetrptFormula)
            throws DSException {
        FormulaMapping[] constantFormula = container.getConstantFormula();
        DbValue[] recordsCache = new DbValue[constantFormula.length];
        if (constantFormula.length > 0)// has constant formula
        {
            Record cfRr = createConstantRecord(container);
            FormulaExecutorFactory.getConstantFormulaExecutor(jetrptFormula, container, cfRr, sf).exec();
            for (int i = 0; i < cfRr.size(); i++) {
                recordsCache[i] = cfRr.getCell(i);
            }
        }
        return recordsCache;
    }

    /**
     * parse the JetUConnection definition and return a JRdbConnection instance.
     *
     * @param jetUConnection JetUConnection
     * @return JRdbConnection
     */
    public static JRdbConnection parseConnection(JetUConnection jetUConnection) throws DSException {
        if (jetUConnection instanceof JetUJDBCConnection) {
            JetUJDBCConnection jetUJDBCConnection = (JetUJDBCConnection) jetUConnection;
            // A JDBC connection copies credentials, driver, naming rules and date formats; the XML
            // and web-service branches copy only naming rules and formats.
            RdbConnection connection = new RdbConnection(jetUConnection.name.get());
            connection.setUser(jetUJDBCConnection.getUID());
            connection.setUrl(jetUJDBCConnection.getURL());
            connection.setPassword(jetUJDBCConnection.getPSWD());
            connection.setDriver(jetUJDBCConnection.getJdbcDriver());
            connection.setQuoteChar(jetUJDBCConnection.getSupportInfo().getQuoteChar());
            connection.setExtraKeyWords(jetUJDBCConnection.getSupportInfo().getExtraKeywords());
            connection.setExtraNameChar(jetUJDBCConnection.getSupportInfo().getExtraNameChar());
            connection.setDatabaseName(jetUJDBCConnection.getSupportInfo().getDatabaseName());
            // format information
            connection.setTimeFormatString(jetUJDBCConnection.getTimeFormat());
            connection.setDateFormatString(jetUJDBCConnection.getDateFormat());
            connection.setTimeStampFormatString(jetUJDBCConnection.getTimestampFormat());
            int qualifiedNamePattern = jetUJDBCConnection.getConnectionInfo().getQualifiedNamePattern();
            // map the qualified name pattern to the qualify name type
            switch (qualifiedNamePattern) {

                case 0:
                    connection.setDBQualifyNameType(1);
                    break;
                case 1:
                    connection.setDBQualifyNameType(2);
                    break;
                case 2:
                    connection.setDBQualifyNameType(3);
                    break;
                // Pattern codes 0, 1 and 2 map to qualify types 1, 2 and 3; any other code throws
                // instead of falling back.
                default:
                    throw new RuntimeException("Unknow table qualified pattern! :" + qualifiedNamePattern);
            }
            // initConnection runs after every setting has been copied, and dump runs whether or
            // not debug output is on.
            connection.initConnection();
            connection.dump();
            return connection;


        } else if (jetUConnection instanceof JetUXMLConnection) {
            JetUXMLConnection jetUXMLConnection = (JetUXMLConnection) jetUConnection;
            RdbConnection connection = new RdbConnection(jetUConnection.name.get());

            connection.setQuoteChar(jetUXMLConnection.getSupportInfo().getQuoteChar());
            connection.setExtraKeyWords(jetUXMLConnection.getSupportInfo().getExtraKeywords());
            connection.setExtraNameChar(jetUXMLConnection.getSupportInfo().getExtraNameChar());
            connection.setDatabaseName(jetUXMLConnection.getSupportInfo().getDatabaseName());
            // format information
            connection.setTimeFormatString(jetUXMLConnection.getTimeFormat());
            connection.setDateFormatString(jetUXMLConnection.getDateFormat());
            connection.setTimeStampFormatString(jetUXMLConnection.getTimestampFormat());
            int qualifiedNamePattern = jetUXMLConnection.getQualifiedNamePattern();
            // map the qualified name pattern to the qualify name type
            switch (qualifiedNamePattern) {

                case 0:
                    connection.setDBQualifyNameType(1);
                    break;
                case 1:
                    connection.setDBQualifyNameType(2);
                    break;
                case 2:
                    connection.setDBQualifyNameType(3);
                    break;
                default:
                    throw new RuntimeException("Unknow table qualified pattern! :" + qualifiedNamePattern);

            }
            connection.initConnection();
            connection.dump();
            return connection;
        } else if (jetUConnection instanceof JetUWebServiceConnection) {
            JetUWebServiceConnection webservice = (JetUWebServiceConnection) jetUConnection;
            RdbConnection connection = new RdbConnection(jetUConnection.name.get());

            connection.setQuoteChar(webservice.getSupportInfo().getQuoteChar());
            connection.setExtraKeyWords(webservice.getSupportInfo().getExtraKeywords());
            connection.setExtraNameChar(webservice.getSupportInfo().getExtraNameChar());
            connection.setDatabaseName(webservice.getSupportInfo().getDatabaseName());
            // format information
            connection.setTimeFormatString(webservice.getTimeFormat());
            connection.setDateFormatString(webservice.getDateFormat());
            connection.setTimeStampFormatString(webservice.getTimestampFormat());
            int qualifiedNamePattern = webservice.getQualifiedNamePattern();
            // map the qualified name pattern to the qualify name type
            switch (qualifiedNamePattern) {

                case 0:
                    connection.setDBQualifyNameType(1);
                    break;
                case 1:
                    connection.setDBQualifyNameType(2);
                    break;
                case 2:
                    connection.setDBQualifyNameType(3);
                    break;
                default:
                    throw new RuntimeException("Unknow table qualified pattern! :" + qualifiedNamePattern);

            }
            connection.initConnection();
            connection.dump();
            return connection;
        }
        else {
            // A null connection or any other connection class is a RuntimeException.
            throw new RuntimeException("Unknow jetUConnection type or jetUConnection is null :" + (jetUConnection == null ? "" : jetUConnection.getClass().getName()));
        }
    }


    /**
     * Pass-1 formulas named by the query come first and are skipped when the catalog has no such
     * formula; report formulas follow, added only when constant or pass-1.
     */
    private JFunction[] collectFormulas(JDataSourceQuery jQuery) throws DSException {
        List formulaList = new ArrayList();
        Formula function = null;

        //collect pass1 formula
        for (int i = 0, len = jQuery.getPass1Formulas().length; i < len; i++) {

            JetUFormula jetUFormula = (JetUFormula) universe.getMaterialByName(aliasName, jQuery.getPass1Formulas()[i].getName());
            if (null != jetUFormula) {

                function = new Formula(jQuery.getPass1Formulas()[i].getName(), jetUFormula);
                formulaList.add(function);
            }
        }
        //collect report formulas that are constant or pass1
        for (JetUFormula jf : (Collection<JetUFormula>) jQuery.getReportFormulas().values()) {
            if ((isConstantFormula(jf) || isPass1Formula(jf))) {
                function = new Formula(jf.getResourceName(), jf);
                formulaList.add(function);
            }
        }
        return (JFunction[]) formulaList.toArray(new JFunction[0]);
    }

    /**
     * returns whether the formula neither groups, nor uses page variables, nor refers to
     * next/previous records, nor is called when there is no record
     */
    public static boolean isPass1Formula(JetUFormula formula) {
        FormulaInfo info = formula.getFormulaInfo();

        return info.refDBfield.size() >= 0 &&
                !info.isGroupby &&
                !info.isUsePageVar() &&
                !info.isNextPrev() &&
                !info.isNoRecordCalled();
    }

    /**
     * returns whether the formula is constant
     */
    public static boolean isConstantFormula(JetUFormula formula) {
        return formula.isConstant();

    }

    /**
     * creates an array of RDBJoin objects used for linking tables of query
     */
    private RDBJoin[] createJoins(JetUQuery query) throws DSException {
        List sqJoins = query.getPsqlQuery().getPsqlJoinsVector();
        PsqlJoin sqJoin = null;
        RDBJoin[] joins = new RDBJoin[sqJoins.size()];
        for (int i = 0, size = sqJoins.size(); i < size; i++) {
            sqJoin = (PsqlJoin) sqJoins.get(i);
            joins[i] = createJoin(sqJoin);
        }
        return joins;
    }

    /**
     * this method create RDBJoin from PsqlJoin
     */
    private RDBJoin createJoin(PsqlJoin sq1) throws DSException {
        RDBJoin join;
        if (sq1 != null) {
            // Both tables are registered as used relation models before their join fields are made
            // and attached to them.
            RdbRelationModel fmFrom = createRelationModel(sq1.getTableFrom());
            attributeContainer.addUsedRelationModel(fmFrom.getAliasName(), fmFrom);
            RdbDataField from = (RdbDataField) createRdbDataField(
                    universe.getResourceByName(aliasName, null, sq1.getColumnFrom().mappingName), fmFrom);
            RdbRelationModel fmTo = createRelationModel(sq1.getTableTo());
            attributeContainer.addUsedRelationModel(fmTo.getAliasName(), fmTo);
            RdbDataField to = (RdbDataField) createRdbDataField(
                    universe.getResourceByName(aliasName, null, sq1.getColumnTo().mappingName), fmTo);
            // The first three name arguments are empty; the join carries the operator, both
            // fields, outer-join kind, self-join and SQL-92 flags and the join condition.
            join = new RDBJoin("", "", "", sq1.getOperator(), from, to, sq1.getOuterJoin(), sq1.isSelfJoin(), sq1.isSql92(), sq1.getJoinCondition());
        } else {
            throw new RuntimeException("PSqlJion is null in QueryTransfrom::createRDBJoin() ");
        }
        return join;
    }

    /**
     * creates the relation model of a query table
     */
    private RdbRelationModel createRelationModel(PsqlTable st) throws DSException {
        RdbRelationModel model = null;
        assert st != null;
        String catName = st.name;
        String schName = st.getOwner();
        String dbName = st.getQualifier();
        // The model is named by the table's name field when it is not blank, otherwise by getName.
        if (!StringTools.isEmptyStringWithTrim(catName)) {
            model = new RdbRelationModel(catName);
        } else {
            model = new RdbRelationModel(st.getName());
        }
        String tableName = st.correlationName;

        // A correlation name becomes the alias and marks the model as aliased; otherwise the
        // mapping name is the alias.
        if (!StringTools.isEmptyStringWithTrim(tableName)) {
            model.setAliasName(tableName);
            model.setAlias(true);
        } else {
            model.setAliasName(st.getMappingName());
        }

        // Owner and qualifier become schema and catalog names only when not blank.
        if (!StringTools.isEmptyStringWithTrim(schName)) {
            model.setSchemaName(schName);
        }
        if (!StringTools.isEmptyStringWithTrim(dbName)) {
            model.setCatalogName(dbName);
        }

        return model;
    }

  /**
   * Builds the SQL for a catalog query in one of three ways: a user-defined statement with
   * parameters filled in, an external statement creator, or SqlBuilder with conditions split into
   * pushed and local parts. Every path ends with solveSQL, and the local condition and sort fields
   * are updated as a side effect.
   */
  private String buildSqlStatement(JetUUniverse metaData, AttributeContainer attributeContainer, String model, String table, String strWhere, IExpression contentExpression, IExpression elementExpression, String fromList, boolean isJoinTable, boolean isCorrelated, RDBJoin[] joinPaths, SpecialFields fmlValues) throws DSException
  {
    // model and table are the data-source and query names; for a queriable that is not a JetUQuery
    // only solveSQL is applied to the current sqlStatement.
    JetUQueriable dbEntity = metaData.getQueriableByResourceName(model, table);
    IExpression tmpContentExpression = null;
    IExpression tmpElementExpression = null;
    JoinsImpl joinsImpl;
    RptPsqlNameFinder psqlNameFinder = null;
    DataEngineV8NameFinder nameFinder = null;
    IExpressionBuilder4WhereString strWhereParser = null;
    boolean distinct = false;
    boolean isUnionQuery = false;
    if (dbEntity instanceof JetUQuery) {
      JetUQuery query = (JetUQuery) dbEntity;
      RptPsqlQuery rptPsqlquery = query.getPsqlQuery();

      String userSQL = rptPsqlquery.getUserDefinedQueryStmt();

      // A user-defined statement is used as written apart from parameter substitution, so filters
      // and sort stay local.
      if (!StringTools.isEmptyStringWithTrim(userSQL)) {
        userSQL = FileQuery.removeString(userSQL);
        Hashtable RDBResources = new Hashtable(5);
        Hashtable reqs = new Hashtable(5);
        Hashtable fregs = new Hashtable(5);
        Hashtable eregs = new Hashtable();
        Vector addSpecialVec = new Vector(2);

        // The first connection of the catalog database is taken as the JDBC connection for
        // parsing.
        JetUJDBCConnection database = (JetUJDBCConnection) metaData.getDatabase()
            .getConnections().elementAt(0);
        JetUJdbcSupportInfo jdbcSupportInfo = (JetUJdbcSupportInfo)
            database.getSupportInfo();
        boolean retVal = FileQuery.parseStatement(userSQL, RDBResources, reqs, fregs, eregs,
            addSpecialVec, metaData, aliasName, database, jdbcSupportInfo, null,
            table);

        if (retVal) {
          int specialCount = addSpecialVec.size();
          // Each special point that refers to a parameter gets the parameter's literal, raw or
          // quoted as the point requires, before the statement is resolved.
          for (int i = 0; i < specialCount; i++) {

            PointEx addSpecial = (PointEx) addSpecialVec.elementAt(i);
            Object o = reqs.get(addSpecial);
            if (o instanceof JetUParameter) {

              ParamDesc param = parameterValues.getParameterDescription( ( (JetUParameter) o).
                  getResourceName());

              String strValue = RptPsqlQuery.getValueOfRptParameter(param.type, param.
                  getValue(), metaData, database, addSpecial.isRawReplce(), jdbcSupportInfo);
              RDBResources.put(o, strValue);
            }
          }

          userSQL = FileQuery.getResolvedStatement(userSQL, RDBResources, reqs, fregs, eregs,
              addSpecialVec, metaData, aliasName, database, jdbcSupportInfo, null);
        }

        sqlStatement = userSQL;

        this.attributeContainer.setUserDefineSQLStatement(true);

        // The statement is not rewritten, so for a non-join build the whole condition and sort are
        // evaluated in memory.
        if (!isJoinTable) {
          this.localConditionExp = contentExpression;
          this.localSortExp = elementExpression;
        }
      }
      else if (query.enableSQLStmtCreator.get()) {
        // buildQueryInfo reads parameterMappings, so it is set before that call.
        parameterMappings = this.attributeContainer.getAllParameters();
        SQLStmtCreator sqlStmtCreator = metaData.createSQLStmtCreator(aliasName);
        QueryInfo queryInfo = buildQueryInfo(query);
        if (sqlStmtCreator == null) {
          throw new RuntimeException("Can not found the sqlStmtCreator class for Query -- " + aliasName + "!");
        }
        // The creator builds the SQL alone, so the condition and sort remain local.
        if (!isJoinTable) {
          this.localConditionExp = contentExpression;
          this.localSortExp = elementExpression;
        }
        sqlStatement = sqlStmtCreator.getSQLStmt(queryInfo);
      }
      else {
        // A query with unions does not push filters or sort into SQL unless this is a join-table
        // build.
        Vector unions = rptPsqlquery.getUnionVector();
        int unionCount = unions.size();
        if (unionCount > 0 && !isJoinTable) {
          isUnionQuery = true;
        }

        StringBuffer fromPart = new StringBuffer();
        // A given FROM list is used as is; otherwise one is made from the stored joins: non-joined
        // tables, a comma, then the joined-table text.
        if (!StringTools.isEmptyStringWithTrim(fromList)) {
          fromPart.append(fromList);
        }
        else {

          joinsImpl = new JoinsImpl(universe, aliasName, table);
          joinsImpl.setDbQuery(rptPsqlquery);
          joinsImpl.setSupportInfo(((RdbConnection) connection).getExtraNameChar(),
                                   ((RdbConnection) connection).getQuoteChar(),
                                   ((RdbConnection) connection).getExtraKeyWords());

          Vector joinsVec = rptPsqlquery.getPsqlJoinsVector();
          int jlen = joinsVec.size();
          for (int i = 0; i < jlen; i++) {
            PsqlJoin psqlJoin = (PsqlJoin) joinsVec.elementAt(i);
            joinsImpl.addPsqlJoin(psqlJoin);
          }
          String joined = joinsImpl.getJoinedTables();
          String non_joined = joinsImpl.getNon_JoinedTables();

          fromPart.append(non_joined);
          if (joined.length() > 0) {
            if (non_joined.length() > 0) {
              fromPart.append(",");
            }
            fromPart.append(joined);
          }

        }

        List psqlTables = rptPsqlquery.getPsqlTables();
        String tableNames[] = new String[psqlTables.size()];
        int fieldCount = psqlTables.size();
        for (int i = 0; i < fieldCount; i++) {
          Object o = psqlTables.get(i);
          if (o instanceof PsqlTable) {
            tableNames[i] = ( (PsqlTable) o).getName();
          }
        }

        psqlNameFinder = new RptPsqlNameFinder(rptPsqlquery);
        nameFinder = new DataEngineV8NameFinder(psqlNameFinder);
        strWhereParser = new IExpressionBuilder4WhereString(resourceContainer);

        // Joins taken from the query itself; SQLBuilderInfo uses them instead of joinPaths when
        // isCorrelated is set.
        RDBJoin[] correlatedJoins = createJoins(query);

        distinct = isDistinct(query);

        IExpression rawWhereExpression = null;

        // Without a given where string, the query's own condition is parsed into a pushed-down part and a local part
        if (StringTools.isEmptyStringWithTrim(strWhere)) {
          String psqlWhere = buildCondition(dbEntity);

          try {
            strWhereParser.parser(nameFinder, psqlWhere);
            psqlWhere = strWhereParser.getPushDownExpString();
            rawWhereExpression = strWhereParser.getLocalExpression();
            if (tmpContentExpression != null && rawWhereExpression != null) {
              try {
              	tmpContentExpression = ExpressionToolKit.buildAndExpression(tmpContentExpression, rawWhereExpression);
              }
              catch (ConditionException e) {
                throw new DSException(2056, e);
              }
            }
            else if (rawWhereExpression != null) {
              // The part of the query's own condition that cannot be pushed becomes the local
              // condition, replacing any earlier one.
              this.localConditionExp = rawWhereExpression;
            }

            if (!StringTools.isEmptyStringWithTrim(psqlWhere)) {
              strWhere = psqlWhere;
            }
            else {
              strWhere = "";
            }
          }
          catch (Throwable e) {
            if (debugLog.isDebugEnabled()) {
              debugLog.debug("Parser condition string error! : " + psqlWhere);
            }
            warning = e.getMessage();
            strWhere = psqlWhere;
          }
        }

        if (this.localConditionExp != null) {

        // Special fields get the request's values before the parser decides which parts can become
        // SQL.
        PrepareInfoTools.setSpecialFieldsValue(this.localConditionExp, fmlValues);

        ExpPushDownParser parser = ExpPushDownParser.getInstance(this.localConditionExp,
            resourceContainer, connection, joinPathConnection.getSupportInfo(),
            this.constantFormulaValues);

          // What cannot be pushed stays in the temporary content expression for in-memory
          // evaluation.
          IExpression localCondition = parser.getLocalConditionExpression();


          if (localCondition != null) {
            if (tmpContentExpression != null) {
              try {
            	  tmpContentExpression = ExpressionToolKit.buildAndExpression(tmpContentExpression, localCondition);
              }
              catch (ConditionException e) {
                throw new DSException(2057, e);
              }
            }
            else {
              tmpContentExpression = localCondition;
            }
          }

          String whereStr = parser.getSQLConditionString();
          // Values are appended in the same order their condition text is appended to strWhere, so
          // the '?' markers and sqlValues stay aligned.
          sqlValues.addAll(parser.getSQLConditionValues());
          if (!StringTools.isEmptyStringWithTrim(whereStr)) {
            if (!StringTools.isEmptyStringWithTrim(strWhere)) {
              // For example strWhere "a = 1" and whereStr "b = ?" give "(a = 1) AND (b = ?)".
              strWhere = "(" + strWhere + ") AND (" + whereStr + ")";
            }
            else {
              strWhere = "(" + whereStr + ")";
            }
          }

          this.sortString = parser.getSQLSortString();
          tmpElementExpression = parser.getLocalSetExpression();

        }

        IExpression filerExp;
        if (contentExpression != null) {

          filerExp = contentExpression;

        PrepareInfoTools.setSpecialFieldsValue(filerExp, fmlValues);
          // With unions the whole content expression stays local and nothing is pushed.
          if (isUnionQuery) {
            this.localConditionExp = contentExpression;
          }
          else {

            ExpPushDownParser parser = ExpPushDownParser.getInstance(filerExp, resourceContainer,
                connection, joinPathConnection.getSupportInfo(),
                this.constantFormulaValues);

            filerExp = parser.getLocalConditionExpression();

            if (filerExp != null) {
              if (tmpContentExpression != null) {
                try {
              	  tmpContentExpression = ExpressionToolKit.buildAndExpression(tmpContentExpression, filerExp);
                }
                catch (ConditionException e) {
                  throw new DSException(2057, e);
                }
              }
              else {
                tmpContentExpression = filerExp;
              }
            }

            String whereStr = parser.getSQLConditionString();
            sqlValues.addAll(parser.getSQLConditionValues());

            if (!StringTools.isEmptyStringWithTrim(whereStr)) {
              if (!StringTools.isEmptyStringWithTrim(strWhere)) {
                strWhere = "(" + strWhere + ") AND (" + whereStr + ")";
              }
              else {
                strWhere = "(" + whereStr + ")";
              }
            }

          }

        }

        // The pushable part of the sort becomes the SQL sort string, replacing the earlier one
        // only when not blank; the rest is merged into the temporary sort expression.
        if (elementExpression != null) {

          if (isUnionQuery) {
            this.localSortExp = elementExpression;
          }
          else {

            ExpPushDownParser parser = ExpPushDownParser.getInstance(elementExpression,
                resourceContainer, connection, joinPathConnection.getSupportInfo());

            this.localSortExp = parser.getLocalSetExpression();

            if (this.localSortExp != null) {
              if (tmpElementExpression != null) {
                try {
                    ((ISetExpression) tmpElementExpression).setExpression(this.localSortExp);
                }
                catch (ConditionException e) {
                  throw new DSException(2057, e);
                }
              }
              else {
                tmpElementExpression = this.localSortExp;
              }
            }
            String sqlSortStr = parser.getSQLSortString();

            if (!StringTools.isEmptyStringWithTrim(sqlSortStr)) {
              sortString = sqlSortStr;
            }

            // The local condition and sort fields take the accumulated temporary expressions.
            this.localConditionExp = tmpContentExpression;
            this.localSortExp = tmpElementExpression;

          }
        }


        // Only the runtime DataSourceQuery class applies a security policy; its pushable part is
        // ANDed into the WHERE text and its local part into the local condition.
        if (this.rawQuery instanceof DataSourceQuery) {
          DataSourceQuery dataSourceQuery = (DataSourceQuery) this.rawQuery;
          String policy = dataSourceQuery.getPolicy();
          if (!StringTools.isEmptyStringWithTrim(policy)) {
            try {
              strWhereParser.parser(nameFinder, policy);
            }
            catch (Exception e) {
              if (debugLog.isDebugEnabled()) {
                debugLog.debug("Parser where portion string error! : " + strWhere);
              }
              warning = e.getMessage();
              // the policy that cannot be parsed is ANDed into the SQL as written
              if (!StringTools.isEmptyStringWithTrim(strWhere)) {
                strWhere = "( " + strWhere + " ) AND (" + policy + " )";
              }
              else {
                strWhere = policy;
              }
            }
            IExpression policyExpression = strWhereParser.getLocalExpression();
            IExpression pushDownExp = strWhereParser.getPushDownExpression();
            PrepareInfoTools.setSpecialFieldsValue(pushDownExp,
                dataSourceQuery.getSpecialFields());
            ExpPushDownParser parser = ExpPushDownParser.getInstance(pushDownExp,
                resourceContainer, connection, joinPathConnection.getSupportInfo());
            // Policy values are appended after the earlier values, matching the order of their
            // text in strWhere.
            String s = parser.getSQLConditionString();
            sqlValues.addAll(parser.getSQLConditionValues());

            if (!StringTools.isEmptyStringWithTrim(s)) {
              if (!StringTools.isEmptyStringWithTrim(strWhere)) {
                strWhere = "( " + strWhere + " ) AND (" + s + " )";
              }
              else {
                strWhere = s;
              }
            }
            if (policyExpression != null) {
            	if (this.localConditionExp != null)
            		try {
            			this.localConditionExp = ExpressionToolKit.buildAndExpression(this.localConditionExp, policyExpression);
            		} catch (ConditionException e) {
            			throw new DSException(2058, e);
            		}
            	else
            		this.localConditionExp = policyExpression;
            }
          }
        }

        // A temporary content expression, when present, replaces the local condition set by the
        // steps above.
        if (tmpContentExpression != null) {
          this.localConditionExp = tmpContentExpression;
        }

        // Each union query's SQL is fetched from the catalog by name and passed to the builder.
        String[] unionStmt = new String[unionCount];
        for (int t = 0; t < unionCount; t++) {
          PsqlUnion psqlUnion = (PsqlUnion) unions.elementAt(t);
          unionStmt[t] = metaData.GetQueryByResourceName(aliasName,
              psqlUnion.getUnionQuery()).getSQLString();
        }

        String fromSQL = fromPart.toString();

        SQLBuilderInfo builderInfo;
        // Correlated builds use the query's own joins; others use the join paths passed in.
        if (isCorrelated) {
          builderInfo = new SQLBuilderInfo(
              (RdbConnection) connection, resourceContainer,
              this.attributeContainer.getAllDBFields(),
              this.attributeContainer.getAllRelationModelsFromParse(),
              strWhere,
              rawWhereExpression, correlatedJoins, (RdbDataField[]) null,
              sortString, unionStmt, distinct,
              this.attributeContainer.useAsName(),
              fromSQL, universe, aliasName, queryName);
        }

        else {
          builderInfo = new SQLBuilderInfo( (RdbConnection) connection, resourceContainer,
                                           this.attributeContainer.getAllDBFields(),
                                           this.attributeContainer.getAllRelationModelsFromParse(),
                                           strWhere,
                                           rawWhereExpression, joinPaths,
                                           (RdbDataField[]) null,
                                           sortString, unionStmt,
                                           distinct, this.attributeContainer.useAsName(),
                                           fromSQL,
                                           universe, aliasName, queryName);
        }

        SqlBuilder builder = new SqlBuilder(builderInfo);
        sqlStatement = builder.getSqlStatement();
      }
    }
    // Every path, including the user-statement and creator paths, ends by resolving special
    // fields, parameters and formula references.
    sqlStatement = solveSQL(this.rawQuery, this.attributeContainer, sqlStatement);

    return sqlStatement;
  }

  /**
   * Replaces field references in the text with qualified column names: a reference that resolves
   * to a JetUField in the catalog is written by NamingTools from its table information; other
   * references, and fields whose qualified name is blank, are left alone.
   */
  private static String replaceDataSourceFormulas(JetUUniverse metaData,String model, RdbConnection dsConnection, String str) throws DSException {

    StringBuffer strbu = new StringBuffer();

    int start = 0;

    String retValue = str;

      strbu.setLength(0);
      start = StringTools.getReferenceIndex(retValue, start, strbu);
      String refInfo = strbu.toString();

      while (!StringTools.isEmptyStringWithTrim(refInfo)) {
        // Looked up with an empty query name, so only data-source-level resources match.
        JetUResourceEntity rptResource = metaData.getResourceByName(model, "", refInfo);
        String tablename = "";
        String modelname = "";
        String databaseName = "";
        RdbDataField rdbField;
        String dataField;
        if (rptResource instanceof JetUField) {

          String[] fldModelInfo = new String[4];
          rdbField = createRdbDataFiledWithoutRebRelationModel(rptResource, fldModelInfo);

          // The helper fills slot 0 with the table name, slot 2 with the qualifier and slot 3 with
          // the owner.
          modelname = fldModelInfo[0];
          databaseName = fldModelInfo[2];
          tablename = fldModelInfo[3];
          dataField = rdbField.getName();
          dataField = NamingTools.getDSName(dsConnection, databaseName, tablename,  modelname, dataField);

          if (StringTools.isEmptyStringWithTrim(dataField)) {
            strbu.setLength(0);
            start = StringTools.getReferenceIndex(retValue, start + refInfo.length(), strbu);
            refInfo = strbu.toString();
            continue;
          }
        }
        else {
          strbu.setLength(0);
          start = StringTools.getReferenceIndex(retValue, start + refInfo.length(), strbu);
          refInfo = strbu.toString();
          continue;
        }

        // Both the bare and quoted spellings are replaced, starting one character before the
        // reference index.
        retValue = StringTools.replace(retValue, "@" + refInfo, dataField, start - 1);
        retValue = StringTools.replace(retValue, "@\"" + refInfo + "\"", dataField, start - 1);

        strbu.setLength(0);
        start = StringTools.getReferenceIndex(retValue, start + refInfo.length(), strbu);
        refInfo = strbu.toString();
      }

    return retValue;
  }

  /**
   * Replaces each reference that names a parameter mapping with its SQL literal; @ forms and :
   * forms are both handled, and the search for the next reference starts just past the current
   * one.
   */
  private static String replaceParameterMappings(RdbConnection dsConnection,JetUConnection connection,
		                                       String frm, ParameterMapping[] parameterMappings) throws DSException {

    StringBuffer strbu = new StringBuffer();

    int start = 0;

    String retValue = frm;

    int len = Integer.MAX_VALUE;

     strbu.setLength(0);
     start = StringTools.getReferenceIndex(retValue, start, strbu);
     String refInfo = strbu.toString();

     while (!StringTools.isEmptyStringWithTrim(refInfo)) {
       String dataField = parameterSqlValue(dsConnection,connection,refInfo,
           parameterMappings);
       if (dataField == null) {
         strbu.setLength(0);
         start = StringTools.getReferenceIndex(retValue, start + refInfo.length(), strbu);
         refInfo = strbu.toString();
         continue;
       }
       int paramNum = parameterMappings.length;

       for(int i =0;i<paramNum;i++) {
           ParameterMapping parameterMapping = parameterMappings[i];
           if(refInfo.equalsIgnoreCase(parameterMapping.getAliasName())) {
               // len is always reassigned here, because parameterSqlValue already returned
               // non-null only for an alias that matches a mapping.
               len = parameterMapping.getDataType();
               break;
           }
       }
       // string values are quoted for @ references; : references always get the bare value
       if(len!=Types.VARCHAR) {

         retValue = StringTools.replace(retValue,"@"+ ParseParametersForQuery.quatoWhenNeeded(refInfo),dataField,start - 1);
         retValue = StringTools.replace(retValue,"@\"" + refInfo + "\"",dataField,start - 1);
         retValue = StringTools.replace(retValue,":"+ ParseParametersForQuery.quatoWhenNeeded(refInfo),StringTools.removeChar4BeginAndEnd(dataField,'\''),start - 1);
         retValue = StringTools.replace(retValue,":\"" + refInfo + "\"",StringTools.removeChar4BeginAndEnd(dataField,'\''),start - 1);
       } else {
         retValue = StringTools.replace(retValue,"@"+ ParseParametersForQuery.quatoWhenNeeded(refInfo),StringTools.getSQLString(dataField),start - 1);
         retValue = StringTools.replace(retValue,"@\"" + refInfo + "\"",StringTools.getSQLString(dataField),start - 1);
         retValue = StringTools.replace(retValue,":"+ ParseParametersForQuery.quatoWhenNeeded(refInfo),StringTools.removeChar4BeginAndEnd(dataField,'\''),start - 1);
         retValue = StringTools.replace(retValue,":\"" + refInfo + "\"",StringTools.removeChar4BeginAndEnd(dataField,'\''),start - 1);
       }
       strbu.setLength(0);
       start = StringTools.getReferenceIndex(retValue, start + refInfo.length(), strbu);
       refInfo = strbu.toString();
     }

   return retValue;
 }
  /**
   * The last mapping whose alias matches ignoring case wins; null means no parameter of that name.
   * The literal comes from the parameter's description type and value.
   */
  private static String parameterSqlValue(RdbConnection dsConnection,
      JetUConnection connection
      ,String refInfo,ParameterMapping[] parameterMappings) throws DSException {
      ParameterMapping parameterMapping = null;
      int paramNum = parameterMappings.length;
      int rightParam = -1;
      for(int i =0;i<paramNum;i++) {
          parameterMapping = parameterMappings[i];
          if(refInfo.equalsIgnoreCase(parameterMapping.getAliasName())) {
              rightParam = i;
          }
      }
      if(rightParam == -1)
          return null;
      parameterMapping = parameterMappings[rightParam];

      String type = parameterMapping.getParameter().getParamDesc().type;
      DbValue value = parameterMapping.getDbValue();
      String strValue = RptPsqlQuery.getValueOfRptParameter( type, value, connection.getUniverse(), connection,
                                                           false, connection.getSupportInfo());
      return strValue;
  }
  private static String replaceConstantValues(RdbConnection dsConnection,
      JetUConnection connection
      ,String str,Hashtable fields) throws DSException {

    StringBuffer strbu = new StringBuffer();

    int start = 0;

    String retValue = str;

     strbu.setLength(0);
     start = StringTools.getReferenceIndex(retValue, start, strbu);
     String refInfo = strbu.toString();

     while (!StringTools.isEmptyStringWithTrim(refInfo)) {
       String dataField = getParameterSqlValue(dsConnection,connection,refInfo,
           fields);
       if (dataField == null) {
         strbu.setLength(0);
         start = StringTools.getReferenceIndex(retValue, start + refInfo.length(), strbu);
         refInfo = strbu.toString();
         continue;
       }

         retValue = StringTools.replace(retValue,"@"+ ParseParametersForQuery.quatoWhenNeeded(refInfo),dataField,start - 1);
         retValue = StringTools.replace(retValue,"@\"" + refInfo + "\"",dataField,start - 1);
       strbu.setLength(0);
       start = StringTools.getReferenceIndex(retValue, start + refInfo.length(), strbu);
       refInfo = strbu.toString();
     }

   return retValue;
 }

	/**
	 * Returns the SQL literal of the value stored under the given name (case-insensitive).
	 */
	private static String getParameterSqlValue(RdbConnection connection, JetUConnection jetUConnection, String name,
			Hashtable valueTable) throws DSException {
		// Every key is checked, so when keys differ only in case the last match in iteration order
		// wins.
		Set keys = valueTable.keySet();
		String sqlValue = null;
		String quoteChar = connection.getQuoteChar();
		for (Object keyObject : keys) {
			String key = (String) keyObject;
			if (key.equalsIgnoreCase(name)) {
				DbValue value = (DbValue) valueTable.get(key);
				// An array value cannot be written as one literal and is an error.
				if (value.getColDesc().isArray()) {
					throw new DSException(2134);
				}
				int type = Types.sqlTypeToType(value.getSqlType());
				// The branch is picked by the value's class: bit, big integer, integer, small
				// integer, real and double values give their number text, for example a DbInteger
				// 42 gives "42".
				switch (type) {
					case -7:
					case -6:
						sqlValue = String.valueOf(((DbBit) value).value);
						break;
					case -5:
						sqlValue = String.valueOf(((DbBigInt) value).longValue());
						break;
					case -2:
					case 2003:
					case 2004:
					case 2005:
						assert false : "data type : " + Types.getDataTypeName(type);
						break;
					// A type that sets no text leaves sqlValue null, and the caller then leaves
					// that reference unchanged.
					case 3:
						break;
					case 4:
						sqlValue = String.valueOf(((DbInteger) value).intValue());
						break;
					case 5:
						sqlValue = String.valueOf(((DbSmallInt) value).shortValue());
						break;
					case 6:
						sqlValue = String.valueOf(((DbReal) value).floatValue());
						break;
					case 8:
						sqlValue = String.valueOf(((DbDouble) value).doubleValue());
						break;
					case 12: {
						DbChar dbChar = (DbChar) value;
						String text = dbChar.value;
						if (text != null && quoteChar != null && quoteChar.length() > 0) {
							// double embedded quote characters so the value stays one literal
							text = text.replace(quoteChar, quoteChar + quoteChar);
						}
						// For example with quote character ' the text O'Neil gives 'O''Neil'.
						sqlValue = quoteChar + text + quoteChar;
						break;
					}
					// Date, time and timestamp values are formatted with the connection's patterns
					// and wrapped in the database's literal syntax; the catalog connection must be
					// a JDBC connection.
					case 91:
						sqlValue = convertDateString(((DbDate) value).toFormatString(connection.getDateFormatString()),
								((JetUJDBCConnection) jetUConnection).getSupportInfo(), type);
						break;
					case 92:
						sqlValue = convertDateString(((DbTime) value).toFormatString(connection.getTimeFormatString()),
								((JetUJDBCConnection) jetUConnection).getSupportInfo(), type);
						break;
					case 93:
						sqlValue = convertDateString(((DbTimestamp) value)
								.toFormatString(connection.getTimeStampFormatString()),
								((JetUJDBCConnection) jetUConnection).getSupportInfo(), type);
						break;
					default:
						assert false : "Unknow data type : " + type;
						break;
				}
			}
		}
		return sqlValue;
	}

	private boolean isDistinct(JetUQuery query) {
		return query.getPsqlQuery().isDistinct();
	}

	/**
	 * Returns null for a null queriable; file queries and plain queries get buildQueryCondition,
	 * while hierarchical sources, procedures and user data sources get an empty string.
	 */
	private String buildCondition(JetUQueriable queriable) throws DSException {
		if (queriable == null) {
			return null;
		}
		String condition = "";
		if (queriable instanceof JetUFileQuery) {
			condition = condition + buildQueryCondition((JetUQuery) queriable);
		} else if (!(queriable instanceof JetUHDSTable) && !(queriable instanceof JetUHierDataSource)
				&& !(queriable instanceof JetUProcedure)) {
			if (queriable instanceof JetUQuery) {
				condition = buildQueryCondition((JetUQuery) queriable);
			} else if (queriable instanceof JetUUserDataSource) {
				// nothing to add for user data sources
			}
		}
		return condition;
	}

	/**
	 * Builds the WHERE condition of a query from its column conditions and search condition groups.
	 */
	private String buildQueryCondition(JetUQuery query) throws DSException {
		RptPsqlQuery psqlQuery = query.getPsqlQuery();
		boolean ignorePredicateIfParamIsNull = psqlQuery.isIgnorePredicateIfParamIsNull();
		Vector<String> nullParameterNames = new Vector<>();
		ParamDesc[] paramDescs = parameterValues.getParameterDescriptions();
		int paramCount = paramDescs.length;
		// A parameter counts as null when its value is null or an empty character value; names are
		// kept upper-case for containNullValueParameter.
		for (int i = 0; i < paramCount; i++) {
			DbValue value = paramDescs[i].getValue();
			if (value.isNull() || value instanceof DbChar && ((DbChar) value).get().length() == 0) {
				nullParameterNames.addElement(paramDescs[i].getName().toUpperCase());
			}
		}
		// Conditions naming a null parameter are dropped only when the query asks for it and at
		// least one parameter is null.
		boolean skipNullConditions = ignorePredicateIfParamIsNull && nullParameterNames.size() != 0;
		UMapTable mapTable = query.getMapTable();
		List<String[][]> columnConditions = new ArrayList<>();
		String columnName = null;
		Enumeration enumeration = mapTable.elements();
		while (enumeration.hasMoreElements()) {
			Object element = enumeration.nextElement();
			if (element instanceof JetUFldQueryField) {
				JetUFldQueryField fldQueryField = (JetUFldQueryField) element;
				// The column is written with its qualifier, owner and table only for a relational
				// connection.
				if (connection instanceof JRdbConnection) {
					columnName = NamingTools.getDSName((RdbConnection) connection, fldQueryField.getTable().getQualifier(),
							fldQueryField.getTable().getOwner(), fldQueryField.getTable().getTableName(),
							fldQueryField.getFldName());
				}
				// Blank conditions are dropped; a column whose conditions are all blank adds no
				// entry.
				List conditionsVector = fldQueryField.getPsqlSelColumn().getConditionsVector();
				List<String> conditions = new ArrayList<>();
				int conditionCount = conditionsVector.size();
				for (int i = 0; i < conditionCount; i++) {
					String condition = (String) conditionsVector.get(i);
					if (!StringTools.isEmptyStringWithTrim(condition)) {
						conditions.add(condition);
					}
				}
				if (!conditions.isEmpty()) {
					String[] conditionArray = conditions.toArray(SFT.ZERO_STRING_ARRAY);
					columnConditions.add(new String[][]{{columnName}, conditionArray});
				}
			}
		}
		// Each column's conditions are ORed and the columns ANDed; for example column C with
		// ["=1", ">5"] gives " ( ( C =1 ) OR ( C >5 ) )".
		StringBuffer buffer = new StringBuffer();
		int columnCount = columnConditions.size();
		for (int i = 0; i < columnCount; i++) {
			String[][] entry = columnConditions.get(i);
			String name = entry[0][0];
			boolean grouped = entry[1].length > 1;
			int columnStart = buffer.length();
			// The extra parentheses are added only when the column has more than one condition.
			if (grouped) {
				buffer.append(" ( ");
			}
			int conditionsStart = buffer.length();
			int conditionCount = entry[1].length;
			for (int j = 0; j < conditionCount; j++) {
				if (!skipNullConditions || !containNullValueParameter(entry[1][j], nullParameterNames)) {
					buffer.append("( ");
					buffer.append(name);
					buffer.append(" ");
					buffer.append(entry[1][j]);
					buffer.append(" ) OR ");
				}
			}
			if (buffer.length() > conditionsStart) {
				// drop the trailing " OR "
				buffer = buffer.delete(buffer.length() - 4, buffer.length());
				if (grouped) {
					buffer.append(" )");
				}
				buffer.append(" AND ");
			} else {
				// every condition of this column was skipped
				buffer.setLength(columnStart);
			}
		}
		// The trailing " AND " is removed only when something precedes it.
		if (buffer.length() > 5) {
			// drop the trailing " AND "
			buffer = buffer.delete(buffer.length() - 5, buffer.length());
		}
		String columnCondition = buffer.toString();
		ParseParametersForQuery parser = new ParseParametersForQuery(universe, aliasName, queryName);
		// The column conditions have their references expanded into SQL by the parser.
		String fullString = parser.getFullString(columnCondition);
		buffer.setLength(0);
		buffer.append(fullString);
		// The query's search groups are rendered without conditions on null parameters, expanded
		// except for formulas, and ANDed in parentheses after the column conditions.
		String fullStringExceptFormula = parser
				.getFullStringExceptFormula(psqlQuery.getStringOfSearchConditionGroups(nullParameterNames));
		if (!StringTools.isEmptyStringWithTrim(fullStringExceptFormula)) {
			if (buffer.length() > 0) {
				buffer.append(" AND (");
			} else {
				buffer.append("(");
			}
			buffer.append(fullStringExceptFormula);
			buffer.append(" )");
		}
		return buffer.toString();
	}

	/**
	 * Names are matched ignoring case: USERNAME gives a quoted SQL string, MODIFIEDDATE and
	 * MODIFIEDTIME give date and time literals, and any other name gives null.
	 */
	private static String getSpecialFieldValue(RdbConnection connection, JetUConnection jetUConnection, String name,
			SpecialFields fields) throws DSException {
		String value = null;
		if (name.equalsIgnoreCase("USERNAME")) {
			value = StringTools.getSQLString(fields.getUserName().value);
		} else if (name.equalsIgnoreCase("MODIFIEDDATE")) {
			value = convertDateString(fields.getModifiedDate().toFormatString(connection.getDateFormatString()),
					jetUConnection.getSupportInfo(), 91);
		} else if (name.equalsIgnoreCase("MODIFIEDTIME")) {
			value = convertDateString(fields.getModifiedTime().toFormatString(connection.getTimeFormatString()),
					jetUConnection.getSupportInfo(), 92);
		}
		return value;
	}

	/**
	 * Replaces the special field references (@name) in the text by their SQL values.
	 */
	private static String replaceSpecialFields(RdbConnection connection, JetUConnection jetUConnection, String text,
			SpecialFields fields) throws DSException {
		String result = text;
		int startIndex = 0;
		StringBuffer buffer = new StringBuffer();
		int referenceIndex = StringTools.getReferenceIndex(result, startIndex, buffer);
		String referenceName = buffer.toString();
		while (!StringTools.isEmptyStringWithTrim(referenceName)) {
			String value = getSpecialFieldValue(connection, jetUConnection, referenceName, fields);
			// A reference with no value, such as one that is not a special field, is left in the
			// text.
			if (!StringTools.isEmptyStringWithTrim(value)) {
				result = StringTools.replace(result, "@" + ParseParametersForQuery.quatoWhenNeeded(referenceName),
						value, referenceIndex - 1);
			}
			buffer.setLength(0);
			referenceIndex = StringTools.getReferenceIndex(result, referenceIndex + referenceName.length(), buffer);
			referenceName = buffer.toString();
		}
		return result;
	}

	/**
	 * Returns true as soon as a reference in s names a parameter in the list; for example a
	 * condition referring to p1 with list [P1] is true, because the name is upper-cased first.
	 */
	public static boolean containNullValueParameter(String s, List list) {
		int index = 0;
		String referenceName;
		while ((referenceName = ParseParametersForQuery.getReferenceName(s, index)) != null) {
			// the names of the list are upper case
			if (list.contains(referenceName.toUpperCase())) {
				return true;
			}
			// the search goes on after this reference
			index = StringTools.indexOf4IngnoreCase(s, referenceName, index) + referenceName.length();
		}
		return false;
	}

	/**
	 * Parses the procedure's connection and makes its qualifier the current catalog when the
	 * qualifier is not blank.
	 */
	public static JRdbConnection parseConnection4Procedure(JetUProcedure procedure) throws DSException {
		JRdbConnection connection = parseConnection(procedure.getConnection());
		if (!StringTools.isEmptyStringWithTrim(procedure.getQualifier())) {
			connection.setCurrentCatalog(procedure.getQualifier());
		}
		return connection;
	}

	/**
	 * Copies column metadata from any field resource kind into a new RdbDataField and writes the
	 * table information into relationModelInfo, which needs at least 4 slots: 0 table name, 1
	 * table resource name or alias, 2 qualifier, 3 owner. Formulas and parameters give null.
	 */
	public static RdbDataField createRdbDataFiledWithoutRebRelationModel(JetUResourceEntity jetUDsResource, String[] relationModelInfo) throws DSException {
		String colName = null;
		String aliasName = null;
		int colIndex = -1;
		int sqlType = -1;
		int isNullable = -1;
		int precision = -1;
		int scale = -1;
		int length = -1;
		int fromEncoding = -1;
		int baseType = -1;
		DbColDesc colDesc = null;
		boolean isNotAutoEncode = false;
		boolean isEncode = false;
		boolean useExpression = false;
		String expression = null;
		if (jetUDsResource instanceof JetUFormula || jetUDsResource instanceof JetUParameter) {
			return null;
		} else if (jetUDsResource instanceof JetUField) {
			JetUField jetUField = (JetUField) jetUDsResource;
			colDesc = jetUField.getColDesc();
			colName = jetUField.getFldName();
			// Array columns store the array code as type and the element type as base type; other
			// columns store their converted type and base type stays -1.
			if (colDesc.isArray()) {
				// array column
				sqlType = 2003;
				baseType = Types.sqlTypeToType(jetUField.getSqlType());
			}
			else {
				sqlType = Types.sqlTypeToType(jetUField.getSqlType());
			}
			colIndex = colDesc.getColIndex();
			isNullable = jetUField.getNullable();
			precision = jetUField.getPrecision();
			// In every branch the length is taken from the precision.
			length = jetUField.getPrecision();
			scale = jetUField.getScale();
			aliasName = jetUField.getResourceName();

			// Catalog fields and field-query fields also fill slots 2 and 3 with qualifier and
			// owner; the other kinds leave them null.
			relationModelInfo[0] = jetUField.getTable().getTableName();
			relationModelInfo[1] = jetUField.getTable().getResourceName();

			relationModelInfo[2] = jetUField.getTable().getQualifier();
			relationModelInfo[3] = jetUField.getTable().getOwner();

			fromEncoding = colDesc.getFromEncoding();
			colDesc.getToEncoding();
			isNotAutoEncode = colDesc.isNotAutoEncode();
			isEncode = colDesc.isEncode();
		} else if (jetUDsResource instanceof JetUFileQueryField) {
			JetUFileQueryField fileQueryField = (JetUFileQueryField) jetUDsResource;
			colDesc = fileQueryField.getColDesc();
			colName = fileQueryField.getFldName();
			if (colDesc.isArray()) {
				sqlType = 2003;
				baseType = Types.sqlTypeToType(fileQueryField.getSqlType());
			}
			else {
				sqlType = Types.sqlTypeToType(fileQueryField.getSqlType());
			}
			colIndex = fileQueryField.getColIndex();
			isNullable = fileQueryField.getNullable();
			precision = fileQueryField.getPrecision();
			length = fileQueryField.getPrecision();
			scale = fileQueryField.getScale();
			aliasName = fileQueryField.getResourceName();

			relationModelInfo[0] = fileQueryField.getTableName();
			relationModelInfo[1] = fileQueryField.getResourceName();

			fromEncoding = colDesc.getFromEncoding();
			colDesc.getToEncoding();
			isNotAutoEncode = colDesc.isNotAutoEncode();
			isEncode = colDesc.isEncode();
		} else if (jetUDsResource instanceof JetUProcField) {
			JetUProcField jetUProcField = (JetUProcField) jetUDsResource;
			colDesc = jetUProcField.getColDesc();
			colName = jetUProcField.getFldName();
			if (colDesc.isArray()) {
				sqlType = 2003;
				baseType = Types.sqlTypeToType(jetUProcField.getSqlType());
			}
			else {
				sqlType = Types.sqlTypeToType(jetUProcField.getSqlType());
			}
			colIndex = jetUProcField.getColIndex();
			isNullable = jetUProcField.getNullable();
			precision = jetUProcField.getPrecision();
			length = jetUProcField.getPrecision();
			scale = jetUProcField.getScale();
			aliasName = jetUProcField.getResourceName();

			relationModelInfo[0] = jetUProcField.getTableName();
			relationModelInfo[1] = jetUProcField.getResourceName();

			fromEncoding = colDesc.getFromEncoding();
			colDesc.getToEncoding();
			isNotAutoEncode = colDesc.isNotAutoEncode();
			isEncode = colDesc.isEncode();
		} else if (jetUDsResource instanceof JetUUDSField) {
			JetUUDSField udsField = (JetUUDSField) jetUDsResource;
			colDesc = udsField.getColDesc();
			colName = udsField.getFldName();
			if (colDesc.isArray()) {
				sqlType = 2003;
				baseType = Types.sqlTypeToType(udsField.getSqlType());
			}
			else {
				sqlType = Types.sqlTypeToType(udsField.getSqlType());
			}
			colIndex = udsField.getColIndex();
			isNullable = udsField.getNullable();
			precision = udsField.getPrecision();
			length = udsField.getPrecision();
			scale = udsField.getScale();
			aliasName = udsField.getResourceName();

			relationModelInfo[0] = udsField.getTableName();
			relationModelInfo[1] = udsField.getResourceName();

			fromEncoding = colDesc.getFromEncoding();
			colDesc.getToEncoding();
			isNotAutoEncode = colDesc.isNotAutoEncode();
			isEncode = colDesc.isEncode();
		} else if (jetUDsResource instanceof JetUFldQueryField) {
			JetUFldQueryField fldQueryField = (JetUFldQueryField) jetUDsResource;
			colDesc = fldQueryField.getColDesc();
			colName = fldQueryField.getFldName();
			if (colDesc.isArray()) {
				sqlType = 2003;
				baseType = Types.sqlTypeToType(fldQueryField.getSqlType());
			}
			else {
				sqlType = Types.sqlTypeToType(fldQueryField.getSqlType());
			}
			// Field-query and computed fields have no column index here, so it stays -1.
			isNullable = fldQueryField.getNullable();
			precision = fldQueryField.getPrecision();
			length = fldQueryField.getPrecision();
			scale = fldQueryField.getScale();
			aliasName = fldQueryField.getResourceName();

		    relationModelInfo[0] = fldQueryField.getPsqlSelColumn().getPsqlTable().name;
			// For a field-query field, slot 1 is the table alias of the query rather than a
			// resource name.
			relationModelInfo[1] = fldQueryField.getTableAlias();

			relationModelInfo[2] = fldQueryField.getTable().getQualifier();
			relationModelInfo[3] = fldQueryField.getTable().getOwner();

			fromEncoding = colDesc.getFromEncoding();
			colDesc.getToEncoding();
			isNotAutoEncode = colDesc.isNotAutoEncode();
			isEncode = colDesc.isEncode();
		} else if (jetUDsResource instanceof JetUCompColQueryField) {
			JetUCompColQueryField jetUCompCol = (JetUCompColQueryField) jetUDsResource;
			colDesc = jetUCompCol.getColDesc();
			colName = jetUCompCol.getFldName();
			if (colDesc.isArray()) {
				sqlType = 2003;
				baseType = Types.sqlTypeToType(jetUCompCol.getSqlType());
			}
			else {
				sqlType = Types.sqlTypeToType(jetUCompCol.getSqlType());
			}
			isNullable = jetUCompCol.getNullable();
			precision = jetUCompCol.getPrecision();
			length = jetUCompCol.getPrecision();
			scale = jetUCompCol.getScale();
			aliasName = jetUCompCol.getResourceName();

			expression = jetUCompCol.getExpression();
			fromEncoding = colDesc.getFromEncoding();
			colDesc.getToEncoding();
			isNotAutoEncode = colDesc.isNotAutoEncode();
			isEncode = colDesc.isEncode();

			// A computed column must carry an expression; the field is then marked to be selected
			// by that expression instead of by column name.
			if (StringTools.isEmptyStringWithTrim(expression)) {
				throw new  RuntimeException("jetUCompColQueryField.expression is null or \"\"!");
			}

			useExpression = true;
		} else if (jetUDsResource instanceof JetUFmlQueryField) {
			JetUFmlQueryField jetUFmlQueryField = (JetUFmlQueryField) jetUDsResource;
			colDesc = jetUFmlQueryField.getColDesc();
			colName = jetUFmlQueryField.getFldName();
			if (colDesc.isArray()) {
				sqlType = 2003;
				baseType = Types.sqlTypeToType(jetUFmlQueryField.getSqlType());
			}
			else {
				sqlType = Types.sqlTypeToType(jetUFmlQueryField.getSqlType());
			}
			isNullable = jetUFmlQueryField.getNullable();
			precision = jetUFmlQueryField.getPrecision();
			length = jetUFmlQueryField.getPrecision();
			scale = jetUFmlQueryField.getScale();
			aliasName = jetUFmlQueryField.getResourceName();

			expression = jetUFmlQueryField.getExpression();
			fromEncoding = colDesc.getFromEncoding();
			colDesc.getToEncoding();
			isNotAutoEncode = colDesc.isNotAutoEncode();
			isEncode = colDesc.isEncode();

			if (StringTools.isEmptyStringWithTrim(expression)) {
				throw new  RuntimeException("JetUFmlQueryField.expression is null or \"\"!");
			}

			useExpression = true;

		}

		// The field is named by the column name and aliased by the resource name.
		RdbDataField rdbDataField = new RdbDataField(colName);

		rdbDataField.setFieldIndex(colIndex);
		rdbDataField.setDataType(sqlType);
		rdbDataField.setIsNullable(isNullable);
		rdbDataField.setLength(length);
		rdbDataField.setPrecision(precision);
		rdbDataField.setScale(scale);
		rdbDataField.setAliasName(aliasName);


		rdbDataField.setFromEncoding(fromEncoding);
		rdbDataField.setBaseType(baseType);

		// Encoding choice: a column not encoded automatically uses type 1 when encoding is on and
		// 2 when it is off; all others use 0.
		if (isNotAutoEncode) {
			if (isEncode) {
				rdbDataField.setUseEncodingType(1);
			} else {
				rdbDataField.setUseEncodingType(2);
			}
		} else {
			rdbDataField.setUseEncodingType(0);
		}

		// Case sensitivity is the inverse of the column's ignore-case flag; without a column
		// description it is left unset.
		if (colDesc != null) {
			rdbDataField.setCaseSensitive(!colDesc.isIgnoreCase());
		}
		if (useExpression) {
			rdbDataField.setUseExpression(true);
			rdbDataField.setExpression(expression);
		}

		return rdbDataField;
	}


	/**
	 * Creates a <code>RdbDataField</code> and adds it to the given relation model.
	 * @param jetUDsResource
	 * @param rdbRelationModel
	 * @return the created field
	 * @throws DSException
	 */
	public static DSDataField createRdbDataField(JetUResourceEntity jetUDsResource, RdbRelationModel rdbRelationModel) throws DSException {
		String[] strs = new String[4];
		RdbDataField rdbDataField = createRdbDataFiledWithoutRebRelationModel(jetUDsResource, strs);
		// The field is added to the model only when the model has no field of that name, but it
		// always points to the model.
		if (!rdbRelationModel.contains(rdbDataField.getName())) {
			rdbRelationModel.addContentElement(rdbDataField);
		}
		rdbDataField.setRelationModel(rdbRelationModel);

		DSLog.getDSLog("");
		return rdbDataField;

	}

	/**
	 * Finds or creates the relation model of the field's table, keyed by slot 1 of the table
	 * information: an existing entry is reused, otherwise a model named by slot 0 is created and
	 * stored. Returns null for a null resource and for formulas or parameters.
	 */
	public static DSDataField createRdbDataField(JetUResourceEntity jetUDsResource, Hashtable rdbRelationModelTable) throws DSException {
		if (jetUDsResource == null) {
			return null;
		}

		String[] strs = new String[4];
		RdbDataField rdbDataField = createRdbDataFiledWithoutRebRelationModel(jetUDsResource, strs);
		if (rdbDataField == null) {
			return null;
		}
		RdbRelationModel rdbRelationModel = null;

		// A blank table name with no stored model leaves the field without a relation model.
		if (!StringTools.isEmptyStringWithTrim(strs[1]) && rdbRelationModelTable.get(strs[1]) != null) {
			rdbRelationModel = (RdbRelationModel)rdbRelationModelTable.get(strs[1]);
		} else if (!StringTools.isEmptyStringWithTrim(strs[0])) {
			rdbRelationModel = new RdbRelationModel(strs[0]);

			rdbRelationModel.setAliasName(strs[1]);

            boolean isalias = false;
            JetContainable parent = jetUDsResource.getParent();
            if( parent != null && parent instanceof JetUTableView ) {
                isalias = ((JetUTableView)parent).isAlias();
            }
            // The new model is marked as aliased for field-query fields and for fields whose
            // parent table view is an alias.
            if ((jetUDsResource instanceof JetUFldQueryField) || isalias) {
                rdbRelationModel.setAlias(true);
            } else {
                rdbRelationModel.setAlias(false);
            }
            
			rdbRelationModelTable.put(strs[1], rdbRelationModel);
		}

		if (rdbRelationModel != null) {
			// Qualifier and owner fill in catalog and schema names only when not blank, also on a
			// reused model.
			if (!StringTools.isEmptyStringWithTrim(strs[2])) {
				rdbRelationModel.setCatalogName(strs[2]);
			}
			if (!StringTools.isEmptyStringWithTrim(strs[3])) {
				rdbRelationModel.setSchemaName(strs[3]);
			}
			// The field is added only when the model lacks one of that name; in both cases it
			// points to the model.
			if (!rdbRelationModel.contains(rdbDataField.getName())) {
				rdbRelationModel.addContentElement(rdbDataField);
				rdbDataField.setRelationModel(rdbRelationModel);
			} else if (rdbRelationModel.contains(rdbDataField.getName())){
				rdbDataField.setRelationModel(rdbRelationModel);
			}
		}

		return rdbDataField;
	}


	//buildContainer
	private static AttributeContainer buildTransformedContainer( JetUUniverse universe, JTransformRelationSchema relationSchema, JRawDataQuery query, String[] mappingNames ) throws DSException{
		Hashtable alsAndDMMap = new Hashtable( );
		
		String[] includeMappingNames = query.getMappingNames();
		
		AttributeContainer container = new AttributeContainer( );
		String dsName = RawDataQueryTools.getDataSourceName( query );
		JetUQueriable rawDataQuery = universe.getQueriableByResourceName( dsName, RawDataQueryTools.getQueryName( query ) );
					
		//Make the Field Attribute
		JAttribute attribute;
		IExpression resolvedFilter = query.getFilters( );
		for ( String mappingName : mappingNames )
		{
			// alsAndDMMap collects the relation models created while resolving names, keyed by
			// name, and is registered in the container at the end.
			attribute = RawDataQueryTools.getDataField( relationSchema, universe, dsName, mappingName, alsAndDMMap );
			if ( attribute != null )
			{
				container.add( attribute );
			}
		}

		if ( resolvedFilter != null )
		{
			String[] refNames = ExpressionToolKit.getDependentRefNames( resolvedFilter ); 
			if ( refNames != null )
			{
				for (int i = 0, count = refNames.length; i < count; i++)
				{
					// Filter references already held under any letter case are not added twice.
					if ( !container.isContainsIgnoreCase( refNames[i] ) )
					{
						attribute = RawDataQueryTools.getDataField( relationSchema, universe, dsName, refNames[i], alsAndDMMap );
						if(attribute!=null)container.add( attribute );
					}
				}
			}
				
				
		}
		
		ParameterValueList pvl = query.getParameterValues( );
		if ( pvl!=null && pvl.size( )>0 )
		{
		//Make the Parameter Attribute
			ParamDesc[] paramDescs = pvl.getParameterDescriptions( );
			ParameterMapping  parameter;
			for ( ParamDesc paramDesc : paramDescs )
			{
				parameter = createParameterMapping( universe, dsName, rawDataQuery, paramDesc );
				if(parameter!=null)container.add( parameter );	
			}
		}
		
		//Make the FormulaMapping
		JetUResourceEntity resource;
		FormulaMapping formulaMapping;
		
		
		for ( String mappingName : mappingNames )
		{
			resource = universe.getResourceByName( dsName, null, mappingName );
			if ( resource instanceof JetUFormula )
			{
				formulaMapping = createFormulaMapping( (JetUFormula) resource );
		    	if(formulaMapping!= null){
		    		container.add( formulaMapping );
		    	}
			}
		}
 
		for ( JetUFormula formula : (Collection<JetUFormula>) query.getReportFormulas( ).values( ) )
		{
			// Report formulas that are neither constant nor pass-1 are left out of the container.
			if ( !isConstantFormula( formula ) && !isPass1Formula( formula ) )
			{
				continue;
			}
			formulaMapping = createFormulaMapping( formula );
			container.add( formulaMapping );
		}
		if ( resolvedFilter != null )
		{
			String[] forNames = ExpressionToolKit.getDependentForNames( resolvedFilter );
			for (int i = 0, forNamesLength = forNames.length; i < forNamesLength; i++)
			{
				if ( !container.isContainsIgnoreCase( forNames[i] ) )
				{
					resource = universe.getResourceByName( dsName, null, forNames[i] );
					if ( resource instanceof JetUFormula )
					{
						formulaMapping = createFormulaMapping( (JetUFormula) resource );
						formulaMapping.dump( );
						container.add( formulaMapping );
					}	
				}
			}				
		}
		
		//Make the where formula mapping and the condition: where formula = true
		if ( rawDataQuery instanceof JetUQuery )
		{
			JetUFormula whereFormula = ( (JetUQuery) rawDataQuery ).getWhereFormula( );
			// A query without a where formula gives null here, and no condition is set.
			formulaMapping = createFormulaMapping( whereFormula );
			if( formulaMapping != null )
			{
				IExpression whereExpression;
				try
				{
					FormulaImpl leftValue = new FormulaImpl( formulaMapping.getAliasName( ) );
					EqualsImpl operator = new EqualsImpl( );
					IConstant rightValue = new ConstantImpl( "" );
					
					// The condition compares the where formula with the constant "true", so only
					// rows for which it holds pass.
					rightValue.setValue( "true" ); 
					whereExpression = new BinaryConditionExpressionImpl( operator, leftValue, rightValue );
					container.setWhereFormulaExpression( whereExpression );
					container.setWhereFormula( formulaMapping );
				}
				catch ( ConditionException e )
				{
					assert false : "Build where formula expression error!";
				}
			}
		}

		
		//AddRelationModel with als
		Enumeration keys = alsAndDMMap.keys( );
		
		while(keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			// Every model gathered from the schema is assumed to be a TransformRelationModel.
			container.addRelationModelFromParse( key, (TransformRelationModel)alsAndDMMap.get(key) );
		}

	    container.setDisplayMappingNames( includeMappingNames );
	    return container;		
	}
	
	

	/**
	 * Create an ParameterMapping
	 */
	public static ParameterMapping createParameterMapping(JetUUniverse universe,String dsName, JetUQueriable queryResource, ParamDesc paramDesc )
			throws DSException
	{
		JetUResourceEntity resource = null;
		ParameterMapping parameterMapping = null;
		// File queries, queries and user data sources get a NormalParameter typed from the
		// description's type name, with -1 for precision, scale and length; a name that is not a
		// catalog parameter gives null.
		if( ( queryResource instanceof JetUFileQuery )||(queryResource instanceof JetUQuery)||(queryResource instanceof JetUUserDataSource) )
		{
		    resource = universe.getMaterialByName( dsName, paramDesc.getName() );
		
			if ( !( resource instanceof JetUParameter ) )
			{
				return null;
			}

			JetUParameter tempParameter = (JetUParameter)resource;
		    String alias = paramDesc.getName();
		    AParameter nativeParameter = new NormalParameter( paramDesc.getName(), paramDesc.isReferedBy(),paramDesc.getValue( ), Types.sqlTypeToType(MappingSQLType
				.mapSQLTypeToInt( paramDesc.getType() )), paramDesc.getFormat(), -1, -1, -1, paramDesc);
		    parameterMapping = new ParameterMapping( nativeParameter.getName( ), nativeParameter );
		    parameterMapping.setAliasName( alias );   
		    parameterMapping.dump( );
		}else if(queryResource instanceof JetUProcedure){
			Vector parameters = ((JetUProcedure)queryResource).getParameters();
			 resource = universe.getMaterialByName( dsName, paramDesc.getName() );
			if ( resource instanceof JetUParameter)
			{
				String alias = paramDesc.getName();
				AParameter nativeParameter;
				// A parameter declared on the procedure becomes a ProcedureParameter with its
				// index, precision, scale and length and the SQL type of the value; other
				// parameters are treated as normal ones using the catalog's description.
				if(hasProcParameter(parameters,alias)){
					JetUProcParameter jetUProcParameter = findProcParameter(parameters,alias);
					nativeParameter = new ProcedureParameter( paramDesc.getName(), 
							jetUProcParameter.getIndex(), 
							paramDesc.getValue( ).getSqlType(),
							paramDesc.getFormat( ),
							jetUProcParameter.getPrecision( ),
							jetUProcParameter.getScale( ),
							jetUProcParameter.getLength(),paramDesc,paramDesc.getValue( ));
				}else{
					JetUParameter tempParameter = (JetUParameter)resource;
					int sqlType = Types.sqlTypeToType(MappingSQLType.mapSQLTypeToInt( paramDesc.getType()));
					nativeParameter = new NormalParameter( paramDesc.getName(),paramDesc.isReferedBy(),paramDesc.getValue( ),
							sqlType,
							paramDesc.getFormat(),
							-1,
							-1,
							-1,tempParameter.getParamDesc());
				}
				parameterMapping = new ParameterMapping( nativeParameter.getName( ), nativeParameter );
				parameterMapping.setAliasName( alias );
				parameterMapping.dump( );
			}
		}
		
		// Queriable kinds not listed above give null.
		return parameterMapping;
	}
	

	/**
	 * A null formula gives null; otherwise a fresh report-formula instance is wrapped, aliased by
	 * the resource name, and made case sensitive unless its column ignores case.
	 */
	public static FormulaMapping createFormulaMapping( JetUFormula jetUFormula )
			throws DSException
	{
		if( jetUFormula == null)return null;

		JetUFormula formula = null;
		String formulaName = jetUFormula.getResourceName( );
		formula = jetUFormula;
		JetRptFormula rptFormula = null;
		rptFormula = formula.createNewJetRptFmlInstance( );

		Formula nativeFormula = new Formula( formulaName, rptFormula );
		FormulaMapping formulaMapping = new FormulaMapping( nativeFormula
				.getName( ), nativeFormula );
		formulaMapping.setAliasName( formulaName );
		formulaMapping.setCaseSensitive( !jetUFormula.getColDesc( ).isIgnoreCase( ) );
		return formulaMapping;
	}

	
	
	/**
	 * Returns the first procedure parameter whose resource name matches ignoring case, or null.
	 */
	private static JetUProcParameter findProcParameter(List jetFormulaParaDescs, String paraName) {
		JetUProcParameter jetUProcParameter = null;
		for ( int i = 0, count = jetFormulaParaDescs.size(); i<count; i++ )
		{
			Object vj = jetFormulaParaDescs.get(i);
			if(vj instanceof JetUProcParameter && paraName.equalsIgnoreCase(((JetUProcParameter)vj).getResourceName()))
				return (JetUProcParameter)vj;
		}
		return jetUProcParameter;
	}
	
	/**
	 * True when some procedure parameter's resource name matches ignoring case.
	 */
	private static boolean hasProcParameter(List jetFormulaParaDescs, String paraName) {
		for ( int i = 0, count = jetFormulaParaDescs.size(); i<count; i++ )
		{
			Object vj = jetFormulaParaDescs.get(i);
			if(vj instanceof JetUProcParameter && paraName.equalsIgnoreCase(((JetUProcParameter)vj).getResourceName()))
				return true;
		}
		return false;
	}
	
	/**
	 * Wraps a formatted date, time or timestamp string in the literal syntax for the database kind
	 * from DbTools.isWhichDB, doubling single quotes except in the # form. Kind 2 turns timestamps
	 * into #MM/dd/yyyy HH:mm:ss# and other values into cdate('v'); kind 4 uses cdate; kind 5 uses
	 * to_date or to_timestamp with fixed patterns; any other kind gives 'v'.
	 */
	public static String convertDateString(String dateStr, JetUSupportInfo connectionInfo, int type) throws DSException {
		String newSql1 = null;
		int databaseType = databaseType(connectionInfo);
		String after = "MM/dd/yyyy HH:mm:ss";
		String nozero = "yyyy-MM-dd";
		String timeStr = "HH24:MI:SS";
		String nanos = "YYYY-MM-DD HH24:MI:SS.FF3";
		switch (databaseType) {
			case 2:
				if (type == 93) {
					// The incoming string must follow the connection's timestamp pattern, because
					// it is parsed with that pattern before being reformatted.
					String timestampFormat = ((JetUConnection) connectionInfo.getParent()).getTimestampFormat();
					SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(timestampFormat);
					SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat(after);
					Date parse;
					try {
						parse = simpleDateFormat2.parse(dateStr);
					} catch (ParseException e) {
						throw new DSException(11414, new String[] { e.getMessage() }, e);
					}
					dateStr = simpleDateFormat3.format(parse);
					newSql1 = "#" + dateStr + "#";
				} else {
					newSql1 = "cdate('" + escapeQuotes(dateStr) + "')";
				}
				break;
			case 4:
				newSql1 = "cdate('" + escapeQuotes(dateStr) + "')";
				break;
			case 5:
				// For kind 5 a date value v gives to_date('v','yyyy-MM-dd'); a value of another
				// type is only quoted.
				if (type == 91) {
					newSql1 = "to_date('" + escapeQuotes(dateStr) + "','" + nozero + "')";
				} else if (type == 92) {
					newSql1 = "to_timestamp('" + escapeQuotes(dateStr) + "','" + timeStr + "')";
				} else if (type == 93) {
					newSql1 = "to_timestamp('" + escapeQuotes(dateStr) + "','" + nanos + "')";
				} else {
					newSql1 = "'" + escapeQuotes(dateStr) + "'";
				}
				break;
			default:
				newSql1 = "'" + escapeQuotes(dateStr) + "'";
				break;
		}
		return newSql1;
	}
	
	/**
	 * A null value passes through unchanged.
	 */
	private static String escapeQuotes(String value) {
		return (value == null) ? value : value.replace("'", "''");
	}
	
	
	/**
	 * Formats the date with a pattern chosen by type: fixed patterns for database kind 5,
	 * otherwise the connection's timestamp, date or time format; the text then goes through the
	 * string version for its literal syntax.
	 */
	public static String convertDateString(Date date, int type, JetUSupportInfo connectionInfo) throws DSException {
		String pattern = null;
		int databaseType = databaseType(connectionInfo);
		switch (type) {
			case 93:
				if (databaseType == 5) {
					pattern = "yyyy-MM-dd HH:mm:ss.SSS";
					break;
				}
				pattern = ((JetUConnection) connectionInfo.getParent()).getTimestampFormat();
				break;
			case 91:
				if (databaseType == 5) {
					pattern = "yyyy-MM-dd";
					break;
				}
				pattern = ((JetUConnection) connectionInfo.getParent()).getDateFormat();
				break;
			case 92:
				if (databaseType == 5) {
					pattern = "HH:mm:ss";
					break;
				}
				pattern = ((JetUConnection) connectionInfo.getParent()).getTimeFormat();
				break;
		}
		return convertDateString(new SimpleDateFormat(pattern).format(date), connectionInfo, type);
	}
	
	/**
	 * A null support info gives kind 0, which falls to the plain quoted literal.
	 */
	private static int databaseType(JetUSupportInfo connectionInfo) {
		return (connectionInfo != null) ? DbTools.isWhichDB(connectionInfo.getDatabaseName()) : 0;
	}
	
	
	public String getWarning() {
		return this.warning;
	}

		/**
		 * For a demand query returns the table keys of the fields named directly or needed by
		 * named formulas, in Hashtable enumeration order; a field that cannot be made becomes a
		 * BLException carrying its name. Other queriables give an empty array.
		 */
		public String[] getUsedTableMappingName( JetUUniverse universe,
			String classifierPath, String dataSourceName, String[] mappingNames )
			throws BLException
	{
		Hashtable dataFieldHashTable = new Hashtable();
		
		JetUQueriable rawDataQuery = universe.getQueriableByResourceName( classifierPath, dataSourceName );
		JetUResourceEntity resource;
		List avaliableTableIds = new ArrayList();
		String[] neededTableIds = null;
		if ( rawDataQuery instanceof JetUDemandQuery )
		{
			List usedFormulas = new ArrayList( );
			FormulaEnvTools formulaEnvTools = null;
			for ( int m = 0, n = mappingNames.length; m < n; m++ )
			{
				// Catalog fields and field-query fields are made directly; formulas are set aside
				// so the fields they need can be found.
				resource = universe.getResourceByName( classifierPath, null, mappingNames[m] );
								
				if((resource instanceof JetUField) || ( resource instanceof JetUFldQueryField ) )
				{
					try
					{
						createRdbDataField( resource, dataFieldHashTable );
					}
					catch ( DSException e )
					{
						throw new BLException( 2132,
								new String[]{
									mappingNames[m]
								} );
					}
				}
				else if ( resource instanceof JetUFormula )
				{
					usedFormulas.add( mappingNames[m] );
				}
			}
			if ( !usedFormulas.isEmpty( ) )
			{	
				if( formulaEnvTools == null )
				{
					FormulaFetcher4Universe fetcher = new FormulaFetcher4Universe( universe, classifierPath, null );
					formulaEnvTools = new FormulaEnvTools( (String[]) usedFormulas.toArray( SFT.ZERO_STRING_ARRAY ), fetcher );
				}
				
				String[] allNeedDbFieldMappingNames = formulaEnvTools.getAllNeedDbFieldMappingNames( );

				for ( int m = 0, n = allNeedDbFieldMappingNames.length; m < n; m++ )
				{
					resource = universe.getResourceByName( classifierPath, null, allNeedDbFieldMappingNames[m] );
					// Only catalog fields among the formulas' needs are made here.
					if ( resource instanceof JetUField )
					{
						try
						{
							createRdbDataField( resource, dataFieldHashTable );
						}
						catch ( DSException e )
						{
							throw new BLException( 2133,
									new String[]{
										allNeedDbFieldMappingNames[m]
									} );
						}
					}
				}
			}
			
			Enumeration keys = dataFieldHashTable.keys( );
			while ( keys.hasMoreElements( ) )
			{
				avaliableTableIds.add( (String) keys.nextElement( ) );
			}			
			neededTableIds = (String[]) avaliableTableIds.toArray( SFT.ZERO_STRING_ARRAY );
		}
		else
		{
			neededTableIds = SFT.ZERO_STRING_ARRAY;
		}
		
		return neededTableIds;
	}
	

	/**
	 * Applies the same five steps for each runtime query class, each on the previous step's
	 * output: special fields, non-constant formulas as SQL, constant formula values, field
	 * references as qualified columns, then parameter literals. Other query classes, or a
	 * queriable with no connection, get the SQL back unchanged.
	 */
	public static String solveSQL(JRawDataQuery query, AttributeContainer container, String sql) throws DSException
	{
		if (query instanceof DataSourceQuery)
    	{
			DataSourceQuery q = (DataSourceQuery)query;
			JetUQueriable jetUQueriable = RawDataQueryTools.getJetUQueriable(q.getCatalog(), q.getDataSourceName(), q.getQueryName());
			JetUConnection jetUConnection = getJetUConnection(jetUQueriable);
			if(jetUConnection==null) return sql;
			// A new relational connection is parsed on each call and used only for naming, quoting
			// and date formats.
			RdbConnection connection = (RdbConnection)parseConnection(jetUConnection);
			String newSql = replaceSpecialFields(connection, jetUConnection , sql, q.getSpecialFields());
			
			newSql = replaceParameterValues(q.getCatalog(), q.getDataSourceName(), q.getQueryName(), q.getParameterValues().getParameterDescriptions(),jetUConnection,newSql);
			
			newSql = replaceFormulas(q.getCatalog(), q.getDataSourceName(), q.getJavaFormula(), q.getSpecialFields(), q.getParameterValues(), connection, jetUConnection, container, newSql);
			
			newSql = replaceDataSourceFormulas(q.getCatalog(), q.getDataSourceName(), connection, newSql);
			sql = replaceParameterMappings(connection,jetUConnection,newSql,container.getAllParameters());
    	}
		else if (query instanceof DynamicQuery)
    	{
			DynamicQuery q = (DynamicQuery)query;
			
			DataDescription dataDescription = q.getDataDescription();
			JetUQueriable jetUQueriable = RawDataQueryTools.getJetUQueriable(dataDescription.getCatalog(), dataDescription.getDataSourceName(), dataDescription.getQueryName());
			JetUConnection jetUConnection = getJetUConnection(jetUQueriable);
			if(jetUConnection==null) return sql;
			RdbConnection connection = (RdbConnection)parseConnection(jetUConnection);
			String newSql = replaceSpecialFields(connection, jetUConnection , sql, q.getSpecialFields());
			newSql = replaceParameterValues(dataDescription.getCatalog(), dataDescription.getDataSourceName(), dataDescription.getQueryName(), q.getParameterValues().getParameterDescriptions(),jetUConnection,newSql);
			newSql = replaceFormulas(dataDescription.getCatalog(), dataDescription.getDataSourceName(), q.getJavaFormula(), q.getSpecialFields(), q.getParameterValues(), connection, jetUConnection, container, newSql);
			
			newSql = replaceDataSourceFormulas(dataDescription.getCatalog(), dataDescription.getDataSourceName(), connection, newSql);
			sql = replaceParameterMappings(connection,jetUConnection,newSql,container.getAllParameters());
    	}
		else if (query instanceof DemandQuery)
    	{
			DemandQuery q = (DemandQuery)query;
			
			JetUQueriable jetUQueriable = RawDataQueryTools.getJetUQueriable(q.getCatalog(), q.getDataSourceName(), q.getQueryName());
			JetUConnection jetUConnection = getJetUConnection(jetUQueriable);
			if(jetUConnection==null) return sql;
			RdbConnection connection = (RdbConnection)parseConnection(jetUConnection);
			String newSql = replaceSpecialFields(connection, jetUConnection , sql, q.getSpecialFields());
			newSql = replaceParameterValues(q.getCatalog(), q.getDataSourceName(), q.getQueryName(), q.getParameterValues().getParameterDescriptions(),jetUConnection,newSql);
			newSql = replaceFormulas(q.getCatalog(), q.getDataSourceName(), q.getJavaFormula(), q.getSpecialFields(), q.getParameterValues(), connection, jetUConnection, container, newSql);
			
			newSql = replaceDataSourceFormulas(q.getCatalog(), q.getDataSourceName(), connection, newSql);
			sql = replaceParameterMappings(connection,jetUConnection,newSql,container.getAllParameters());
			
    	}

		return sql;
	}
	
	/**
	 * Returns the catalog database connection of a file query, query, procedure or user data
	 * source, and null for any other queriable.
	 */
	public static JetUConnection getJetUConnection(JetUQueriable jetUQueriable){
		JetUConnection jetUConnection = null;
		if(jetUQueriable instanceof JetUFileQuery){
			jetUConnection =((JetUFileQuery)jetUQueriable).getDatabase().getConnection();
		}else if(jetUQueriable instanceof JetUQuery){
			jetUConnection = ((JetUQuery)jetUQueriable).getDatabase().getConnection();
		}else if(jetUQueriable instanceof JetUProcedure){
			jetUConnection = ((JetUProcedure)jetUQueriable).getDatabase().getConnection();
		}else if(jetUQueriable instanceof JetUUserDataSource){
			jetUConnection = ((JetUUserDataSource)jetUQueriable).getDatabase().getConnection();
		}
		return jetUConnection;
	}

	public int getRawDataId()
	{
		return rawDataId;
	}

	

    public SpecialFields getSpecialFields()
    {
    	return specialFields;
    }
    public AttributeContainer getAttributeContainer()
    {
    	return attributeContainer;
    }

    
    public SecurityContext getSecurityContext()
    {
    	return securityContext;
    }

    public IExpression getLocalConditionExp()
    {
    	return localConditionExp;
    }

    public IExpression getLocalSortExp() {    	
    	return localSortExp;
    }	

	public QueryOption getQueryOption() {
		return queryOption;
	}
	
	public DbValue[] getConstantFormulaValues()
	{
		return constantFormulaValues;
	}

	public boolean isBatchRun()
	{
		return batchRun;
	}
	
	public JavaFormula getJavaFormula()
	{
		return javaFormula;
	}
	
	public DataDescription getDataDescription()
	{
		return dataDescription;
	}
	/**
	 * Returns the GMT+00:00 zone whatever connection is passed.
	 */
	public static TimeZone getTimeZone( JetUConnection jetUConnection )
	{
		return TimeZone.getTimeZone( "GMT+00:00" );
	}
	
	/**
	 * A query with an input-stream factory is allowed only on an XML connection; a query without
	 * one always passes.
	 */
	private boolean supportsInputStream(JetUUniverse universe, String dataSourceName, JRawDataQuery q) {
		JetUConnection usManager = universe.getDatabase(dataSourceName).getConnection();
		if(q instanceof JDemandQuery && ((JDemandQuery)q).hasInputStreamFactory())
		{
			return usManager instanceof JetUXMLConnection;
		}
		else
		{
			if(q instanceof JDataSourceQuery && ((JDataSourceQuery)q).hasInputStreamFactory())
			{
				return usManager instanceof JetUXMLConnection;
			}
		}
		return true;
	}

	public FetchMessage getFetchMessage()
	{
		return fetchMessage;
	}
	/**
	 * Same as the four-argument form with no extra formula names.
	 */
	public static AttributeContainer parseContainer( JetUUniverse universe, JTransformRelationSchema[] relationSchemas, JRawDataQuery query ) throws DSException{
		return parseContainer( universe, relationSchemas, query,null);
	}

	/**
	 * Two-pass build against transform schemas: createAttributeContainer resolves names, filters,
	 * parameters and formulas, and completeAttributeContainer rebuilds with every db field and
	 * formula those formulas need. sps holds extra formula names that must be present.
	 */
	public static AttributeContainer parseContainer( JetUUniverse universe, JTransformRelationSchema[] relationSchemas,JRawDataQuery query, Vector sps) throws DSException
	{
		//Mapping
		String[] mappingNames = null;

		mappingNames = query.getMappingNames();
		String[] siMappingNames = query.getMappingNames( );

		String dsName = RawDataQueryTools.getDataSourceName( query );
		AttributeContainer container = createAttributeContainer( universe, relationSchemas, query, mappingNames ,sps);
		
		container.setDisplayMappingNames( siMappingNames );
		AttributeContainer attributeContext = completeAttributeContainer(universe, dsName, query, container,mappingNames, relationSchemas); 
		attributeContext.setTimeZone( TimeZone.getDefault( ) );
		
		return attributeContext; 
	}

    /**
     * Fills a container in a fixed order: named fields, filter fields, parameters, named formulas,
     * constant and pass-1 report formulas, filter formulas, the where formula as formula = "true",
     * the extra formula names, then the relation models gathered while resolving fields.
     */
    private static AttributeContainer createAttributeContainer(JetUUniverse universe, JTransformRelationSchema[] relationSchemas, JRawDataQuery rdQuery, String[] xnames, Vector xcreateExpressions) throws DSException {
        Hashtable relation = new Hashtable();
        String[] mappingNames = rdQuery.getMappingNames();
        AttributeContainer container = new AttributeContainer();
        String dsName = RawDataQueryTools.getDataSourceName(rdQuery);
        JetUQueriable q = universe.getQueriableByResourceName(dsName, RawDataQueryTools.getQueryName(rdQuery));
        IExpression whereExpression = rdQuery.getFilters();

        String[] additional = null;

        // additional
        for (String name : xnames) {
            JAttribute jAtt = RawDataQueryTools.getDataField(relationSchemas, universe, dsName, name, relation);
            if (jAtt != null) {
                container.add(jAtt);
            }
        }

        // filters
        if (whereExpression != null) {
            String[] semis = ExpressionToolKit.getDependentRefNames(whereExpression);
            if (semis != null) {
                for (int i = 0, slen = semis.length; i < slen; i++) {
                    // A filter reference already held under any letter case is not resolved again.
                    if (!container.isContainsIgnoreCase(semis[i])) {
                        JAttribute rdsef = RawDataQueryTools.getDataField(relationSchemas, universe, dsName, semis[i], relation);
                        if (rdsef != null) {
                            container.add(rdsef);
                        }
                    }
                }
            }
        }
        // parameters
        ParameterValueList filltab = rdQuery.getParameterValues();
        if (filltab != null && filltab.size() > 0) {
            ParamDesc[] jpg = filltab.getParameterDescriptions();
            for (ParamDesc jpg1 : jpg) {
                {
                    ParameterMapping jpgma =
                            createParameterMapping(universe, dsName, q, jpg1);
                    if (jpgma != null) {
                        container.add(jpgma);
                    }
                }
            }
        }



        // additional
        for (String name : xnames) {
            JetUResourceEntity ref = universe.getResourceByName(dsName, null, name);
            if (ref instanceof JetUFormula) {
                FormulaMapping formulaMapping = createFormulaMapping((JetUFormula) ref);
                container.add(formulaMapping);
            }
        }

        // preformula in rawdataquery
        additional = null;
        Iterator itor = rdQuery.getReportFormulas().values().iterator();
        while (itor.hasNext()) {
            JetUFormula jpfdq = (JetUFormula) itor.next();
            if (QueryTransform.isConstantFormula(jpfdq) || QueryTransform.isPass1Formula(jpfdq)) {
                FormulaMapping formulaMapping = createFormulaMapping(jpfdq);
                container.add(formulaMapping);
            }
        }
        // filters
        if (whereExpression != null) {
            String[] semis = ExpressionToolKit.getDependentForNames(whereExpression);
            for (int i = 0, slen = semis.length; i < slen; i++) {
                if (!container.isContainsIgnoreCase(semis[i])) {
                    JetUResourceEntity ref = universe.getResourceByName(dsName, null, semis[i]);
                    if (ref instanceof JetUFormula) {
                        FormulaMapping formulaMapping = createFormulaMapping((JetUFormula) ref);
                        formulaMapping.dump();
                        container.add(formulaMapping);
                    }
                }
            }
        }

        if (q instanceof JetUQuery) {
            // where
            FormulaMapping where = createFormulaMapping(((JetUQuery) q).getWhereFormula());
            if (where != null) {
                try {
                    FormulaImpl formul = new FormulaImpl(where.getAliasName());
                    EqualsImpl equals = new EqualsImpl();
                    IConstant fconstr = new ConstantImpl("");
                    fconstr.setValue("true");
                    BinaryConditionExpressionImpl e = new BinaryConditionExpressionImpl(equals, formul, fconstr);
                    container.setWhereFormulaExpression(e);
                    container.setWhereFormula(where);
                } catch (ConditionException cnx) {
                    assert (false) : "Build where formula expression error!";
                }
            }
        }

        // temp fml
        if (xcreateExpressions != null) {
            int ilen = xcreateExpressions.size();
            for (int i = 0; i < ilen; i++) {
                // Extra formula names already in the container are skipped; names that are not
                // formulas are ignored.
                if (!container.isContainsIgnoreCase((String) xcreateExpressions.elementAt(i))) {
                    JetUResourceEntity ref = universe.getResourceByName(dsName, null, (String) xcreateExpressions.elementAt(i));
                    if (ref instanceof JetUFormula) {
                        FormulaMapping formulaMapping = createFormulaMapping((JetUFormula) ref);
                        formulaMapping.dump();
                        container.add(formulaMapping);
                    }
                }
            }
        }

        // relation
        Enumeration keys = relation.keys();
        while (keys.hasMoreElements()) {
            String qName = (String) keys.nextElement();
            container.addRelationModelFromParse(qName, (TransformRelationModel) relation.get(qName));
        }
        container.setDisplayMappingNames(mappingNames);
        return container;
    }

    /**
     * Merges the given names with every db field and formula needed by the container's formulas,
     * compared ignoring case and in that order, then rebuilds the container from the merged list.
     */
    private static AttributeContainer completeAttributeContainer(JetUUniverse universe, String dsName, JRawDataQuery rdQuery, AttributeContainer container, String[] additional, JTransformRelationSchema[] relationSchemas) throws DSException {
        String[] mappingNames = container.getAllFormulaMappingNames();
        FormulaEnvTools jft = new FormulaEnvTools(mappingNames,
                new FormulaFetcher4Universe(universe, dsName, RawDataQueryTools.getReportDefineJetRptFormulas(rdQuery)));
        String[] dbNames = jft.getAllNeedDbFieldMappingNames();
        String[] mftNames = jft.getAllNeedFormulaMappingNames();
        List list = new ArrayList();
        for (String s : additional) {
            list.add(s);
        }

        boolean listed;
        for (int ai = 0, size = dbNames.length; ai < size; ai++) {
            String t = dbNames[ai];
            listed = false;
            for (int i = 0; i < list.size(); i++) {
                if (t.equalsIgnoreCase((String) list.get(i))) {
                    listed = true;
                    break;
                }
            }
            if (!listed) {
                list.add(dbNames[ai]);
            }
        }

        for (int ai = 0, size = mftNames.length; ai < size; ai++) {
            String t = mftNames[ai];
            listed = false;
            for (int i = 0; i < list.size(); i++) {
                if (t.equalsIgnoreCase((String) list.get(i))) {
                    listed = true;
                    break;
                }
            }
            if (!listed) {
                list.add(mftNames[ai]);
            }
        }

        additional = (String[]) list.toArray(SFT.ZERO_STRING_ARRAY);
        AttributeContainer ret = buildContainer(universe, rdQuery, additional, relationSchemas);
        ret.setDisplayMappingNames(rdQuery.getMappingNames());
        return ret;
    }

    /**
     * build raw data query transform (sql) schema
     */
    private static AttributeContainer buildContainer(JetUUniverse universe, JRawDataQuery rawDataQuery, String[] xnames,
                                                   JTransformRelationSchema[] relationSchemas) throws DSException {
        // relation collects the relation models made while resolving fields and is registered in
        // the container at the end.
        Hashtable relation = new Hashtable();
        String[] mappingNames = rawDataQuery.getMappingNames();
        AttributeContainer container = new AttributeContainer();
        IExpression whereExpression = rawDataQuery.getFilters();
        int i, len;
        if (rawDataQuery instanceof JDataSourceQuery) {
            String dsName = ((JDataSourceQuery) rawDataQuery).getDataSourceName();
            JetUQueriable twangQueriable = universe.getQueriableByResourceName(dsName, ((JDataSourceQuery) rawDataQuery).getQueryName());
            String[] seml = null;
            // additional
            for (i = 0, len = xnames.length; i < len; i++) {
                JAttribute jAtt;
                // Without schemas, each name is looked up in the catalog and made into a field
                // grouped by its table; names the catalog lacks are skipped.
                if (relationSchemas == null) {
                    JetUResourceEntity ref = universe.getResourceByName(dsName, null, xnames[i]);
                    if (ref == null)
                        continue;
                    jAtt = createRdbDataField(ref, relation);
                } else {
                    jAtt = RawDataQueryTools.getDataField(relationSchemas, universe, dsName, xnames[i], relation);
                }
                if (jAtt != null) {
                    container.add(jAtt);
                }
            }
            //filters
            if (whereExpression != null) {
                String[] semis = ExpressionToolKit.getDependentRefNames(whereExpression);
                if (semis != null) {
                    for (i = 0, len = semis.length; i < len; i++) {
                        if (!container.isContainsIgnoreCase(semis[i])) {
                            JAttribute rdsef;
                            if (relationSchemas == null) {
                                rdsef = createRdbDataField(universe.getResourceByName(dsName, null, semis[i]), relation);
                            } else {
                                rdsef = RawDataQueryTools.getDataField(relationSchemas, universe, dsName, semis[i], relation);
                            }
                            if (rdsef != null) {
                                container.add(rdsef);
                            }
                        }
                    }
                }
            }
            //parameters
            ParameterValueList filltab = rawDataQuery.getParameterValues();
            if (filltab != null && filltab.size() > 0) {
                ParamDesc[] jpg = filltab.getParameterDescriptions();
                for (ParamDesc jpg1 : jpg) {
                    // Parameters that do not resolve to catalog parameters give null and are not
                    // added.
                    ParameterMapping jpgma = createParameterMapping(universe, dsName, twangQueriable, jpg1);
                    if (jpgma != null) {
                        container.add(jpgma);
                    }
                }
            }

            //additional
            seml = null;
            for (String name : xnames) {
                JetUResourceEntity ref = universe.getResourceByName(dsName, null, name);
                if (ref instanceof JetUFormula) {
                    FormulaMapping formulaMapping = createFormulaMapping((JetUFormula) ref);
                    formulaMapping.dump();
                    container.add(formulaMapping);
                }
            }

            //querypre formula
            seml = null;
            Iterator itor = rawDataQuery.getReportFormulas().values().iterator();
            while (itor.hasNext()) {
                JetUFormula jpfdq = (JetUFormula) itor.next();
                // Only constant and pass-1 report formulas are added.
                if (QueryTransform.isConstantFormula(jpfdq) || QueryTransform.isPass1Formula(jpfdq)) {
                    FormulaMapping formulaMapping = createFormulaMapping(jpfdq);
                    container.add(formulaMapping);
                }
            }
            // filters
            if (whereExpression != null) {
                String[] semis = ExpressionToolKit.getDependentForNames(whereExpression);
                for (i = 0, len = semis.length; i < len; i++) {
                    if (!container.isContainsIgnoreCase(semis[i])) {
                        JetUResourceEntity ref = universe.getResourceByName(dsName, null, semis[i]);
                        if (ref instanceof JetUFormula) {
                            FormulaMapping formulaMapping = createFormulaMapping((JetUFormula) ref);
                            formulaMapping.dump();
                            container.add(formulaMapping);
                        }
                    }
                }
            }

            // where
            if (twangQueriable instanceof JetUQuery) {
                // A query's where formula becomes the condition formula = "true"; without one
                // nothing is set.
                FormulaMapping where = createFormulaMapping(((JetUQuery) twangQueriable).getWhereFormula());
                if (where != null) {
                    try {
                        FormulaImpl formul = new FormulaImpl(where.getAliasName());
                        EqualsImpl equals = new EqualsImpl();
                        IConstant fconstr = new ConstantImpl("");
                        fconstr.setValue("true");
                        BinaryConditionExpressionImpl e = new BinaryConditionExpressionImpl(equals, formul, fconstr);
                        container.setWhereFormulaExpression(e);
                        container.setWhereFormula(where);
                    } catch (ConditionException cnx) {
                        assert (false) : "Build where formula expression error!";
                    }
                }
            }

        } else if (rawDataQuery instanceof JDemandQuery) {
            JDemandQuery demand = ((JDemandQuery) rawDataQuery);
            String dsName = demand.getDataSourceName();
            JetUQueriable twangQueriable = universe.getQueriableByResourceName(dsName, demand.getQueryName());
            String[] seml = null;
            // additional
            for (i = 0, len = xnames.length; i < len; i++)
            {
                JAttribute jAtt;
                if (relationSchemas == null) {
                    // On the demand path each name goes through createRdbDataField, which returns
                    // null for names the catalog lacks and for formulas or parameters.
                    jAtt = createRdbDataField(universe.getResourceByName(dsName, null, xnames[i]), relation);
                } else {
                    jAtt = RawDataQueryTools.getDataField(relationSchemas, universe, dsName, xnames[i], relation);
                }
                if (jAtt != null) {
                    container.add(jAtt);
                }
            }
            if (whereExpression != null) {
                String[] semis = ExpressionToolKit.getDependentRefNames(whereExpression);
                if (semis != null) {
                    for (i = 0, len = semis.length; i < len; i++) {
                        if (!container.isContainsIgnoreCase(semis[i])) {
                            JAttribute rdsef = RawDataQueryTools.getDataField(relationSchemas, universe, dsName, semis[i], relation);
                            if (rdsef != null) {
                                container.add(rdsef);
                            }
                        }
                    }
                }
            }
            //parameters
            ParameterValueList filltab = demand.getParameterValues();
            if (filltab != null && filltab.size() > 0) {
                ParamDesc[] jpg = filltab.getParameterDescriptions();
                for (ParamDesc jpg1 : jpg) {
                    {
                        ParameterMapping jpgma = createParameterMapping(universe, dsName, twangQueriable, jpg1);
                        container.add(jpgma);
                    }
                }
            }
            //additional
            seml = null;
            for (String name : xnames) {
                JetUResourceEntity ref = universe.getResourceByName(dsName, null, name);
                if (ref instanceof JetUFormula) {
                    FormulaMapping formulaMapping = createFormulaMapping((JetUFormula) ref);
                    formulaMapping.dump();
                    container.add(formulaMapping);
                }
            }
            //querypre formula
            seml = null;
            Iterator itor = demand.getReportFormulas().values().iterator();
            while (itor.hasNext()) {
                JetUFormula jpfdq = (JetUFormula) itor.next();
                if (QueryTransform.isConstantFormula(jpfdq) || QueryTransform.isPass1Formula(jpfdq)) {
                    FormulaMapping formulaMapping = createFormulaMapping(jpfdq);
                    container.add(formulaMapping);
                }
            }
            for (String name : xnames) {
                JetUResourceEntity ref = universe.getResourceByName(dsName, null, name);
                if (ref instanceof JetUFormula) {
                    FormulaMapping formulaMapping = createFormulaMapping((JetUFormula) ref);
                    formulaMapping.dump();
                    container.add(formulaMapping);
                }
            }
            // filters
            if (whereExpression != null) {
                String[] semis = ExpressionToolKit.getDependentForNames(whereExpression);
                if (semis != null) {
                    for (i = 0, len = semis.length; i < len; i++) {
                        if (!container.isContainsIgnoreCase(semis[i])) {
                            JetUResourceEntity ref = universe.getResourceByName(dsName, null, semis[i]);
                            if (ref instanceof JetUFormula) {
                                FormulaMapping formulaMapping = createFormulaMapping((JetUFormula) ref);
                                formulaMapping.dump();
                                container.add(formulaMapping);
                            }
                        }
                    }
                }
            }
        }
        // relation
        Enumeration keys = relation.keys();
        while (keys.hasMoreElements()) {
            String qName = (String) keys.nextElement();
            // Each model is registered under the key it was gathered with.
            container.addRelationModelFromParse(qName, (RelationModel) relation.get(qName));
        }

        container.setDisplayMappingNames(mappingNames);
        return container;
    }
}
