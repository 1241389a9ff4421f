/*
 * Builds and runs one raw-data query against a catalog queriable and exposes its rows as relation
 * data. The constructor resolves the queriable and builds an attribute container of fields,
 * parameters and formulas. It then decides whether the filter and sort can go into the SQL, and
 * creates a catalog query engine plus the relation that will hold the rows. Rows are fetched at
 * once when a local sort, a UUDSEngine, user-defined SQL or useAsName() requires it; otherwise the
 * fetch waits for execute(), and memoryCleared records which happened. closeResource releases the
 * engine once, and cancel() stops the active relation and then the running statement.
 */
package jet.dataengine8.core.queryengine.impl;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JFieldMapping;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;
import com.mirevo.dataservice.expression.executor.conditiontools.ExpressionInit;
import com.mirevo.dataservice.expression.executor.conditiontools.RelationConditionTool;
import com.mirevo.dataservice.expression.tuple.BinaryConditionExpressionImpl;
import com.mirevo.dataservice.expression.tuple.op.EqualsImpl;
import com.mirevo.dataservice.expression.variable.ConstantImpl;
import com.mirevo.dataservice.expression.variable.FormulaImpl;
import com.mirevo.dataservice.relational.FakeRelationData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.RelationMetaDataFactory;
import com.mirevo.dataservice.relational.RelationOption;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.datasource.adapters.ResultSetStreamRelationData;
import com.mirevo.dataservice.relational.swap.Relation4ResultSetPool;
import com.mirevo.dataservice.schema.relational.datasource.DSDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;
import com.mirevo.util.JRLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.naming.NamingException;

import jet.connect.DbProcedure;
import jet.connect.DbQuery;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.pushdown.ExpPushDownParser;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.ProductQueryEngine;
import jet.dataengine8.core.queryengine.RawDataQueryTools;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.atapter.QueryOptionAtapter;
import jet.dataengine8.core.queryengine.sqltoolkit.DataEngineV8NameFinder;
import jet.dataengine8.core.queryengine.sqltoolkit.IExpressionBuilder4WhereString;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.dataengine8.core.queryengine.transform.FormulaEnvTools;
import jet.dataengine8.core.queryengine.transform.FormulaFetcher4Universe;
import jet.dataengine8.core.queryengine.transform.NormalQueryInfo;
import jet.dataengine8.core.queryengine.transform.PrepareInfoTools;
import jet.dataengine8.core.queryengine.transform.QueryTransform;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.query.DynamicQuery;
import jet.dataengine8.util.SFT;
import jet.datasource.JRColDesc;
import jet.exception.FormulaRingException;
import jet.exception.ParseFormulaFailedException;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.universe.JetUCompColQueryField;
import jet.universe.JetUConnection;
import jet.universe.JetUFileQuery;
import jet.universe.JetUFormula;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParamBuildInFileQuery;
import jet.universe.JetUParamBuildInUQuery;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUDSField;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.engine.UFileQueryEngine;
import jet.universe.engine.UProcedureEngine;
import jet.universe.engine.UPsqlQueryEngine;
import jet.universe.engine.UQueryEngine;
import jet.universe.engine.UUDSEngine;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.CannotUseGlobalVarInFrmlWhere;
import jet.universe.exception.FldNotFoundInQuery;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.QueryWhereFormulaGrammarError;
import jet.universe.exception.SubLinkError;
import jet.universe.psql.RptPsqlNameFinder;

import toolkit.db.gui.ConnectionsBroker;

/**
 * Data Engine
 *
 * The engine of collect data from the database, and convert to the <code>RelationData</code>
 */
public class ProductQueryEngineImpl extends AQueryEngine implements ProductQueryEngine {
    /**
     * Filled in createRelationData2 from attributeContainer.getAllElements(), after any update to
     * the column descriptions, so it reflects the final container.
     */
    private JAttribute[] allAttributes;//Contain all attributes (db fields, formula etc)
    /**
     * Stays null until fetchResultSet runs; getUDSMappingNames returns null while it is null.
     */
    protected ResultSet rs = null;//Fetched resultset
    /**
     * Built in init before buildWhereString, which reads it through QueryTransform.solveSQL.
     * updateAttributeContainer later rewrites its field indexes once the engine knows the real
     * column order.
     */
    protected AttributeContainer attributeContainer = null;//Contain all attributes (db fields, formula etc)
    /**
     * Created in createRelationData2 and set to null by closeResource. After that, fetchResultSet
     * throws UnsupportedOperationException and cancel() no longer reaches the statement.
     */
    protected UQueryEngine engine;

    //------------------------------------Helper Variable Definition-----------------------------------------

    private JCancelListener activeRelation;

    /**
     * Key given to both log.indent and log.deIndent, so the nesting opened by createRelationData2
     * and execute is closed under the same name.
     */
    private String logName = this.getClass().getName();

    /**
     * Kept for the whole life of the engine, because execute and getUDSMappingNames read it again
     * after init.
     */
    private DataSourceQuery dataSourceQuery;    //Input query

    //Filter expression that is evaluated locally (not pushed down)
    private ITupleExpression conditionExpression;
    //Sort expression that is evaluated locally (not pushed down)
    private ISetExpression sortExpression;
    /**
     * Null when nothing is pushed down. createQueryEngine hands it to the engine, together with
     * whereValues, only when it is not blank.
     */
    private String whereString;                 //Sql filter
    /**
     * Filled in the order of the pushed-down parts: additional condition, then raw-data filter,
     * then policy. That matches the order of their markers in whereString.
     */
    private Vector whereValues = new Vector();  //Values of the '?' markers of whereString
    /**
     * Two parallel vectors: index 0 holds column names and index 1 holds "ASC" or "DESC" for the
     * same position. Both are empty when no sort is pushed down.
     */
    private Vector[] sortColumns;               //Sql sort columns
    /**
     * Formula context taken from the query in init and passed to
     * QueryTransform.computeConstantFormulas.
     */
    private JavaFormula javaFormula;

    /**
     * Assigned in createRelationData2 from getUDSMappingNames. Once it is non-empty, that method
     * returns it without reading the result set again.
     */
    private String[] udsMappingNames = null; // Jet Mapping Names
    /**
     * Built in init from the catalog, data source, parameter values and report formulas.
     * getUDSMappingNames uses it to turn UDS resource names into mapping names.
     */
    private ResourceContainer resourceContainer = null;
    /**
     * Makes closeResource release the engine at most once, even when it is called from several
     * paths and from relation close listeners.
     */
    private boolean engineReleased = false;

    /**
     * Built in init from the query's option; maxRows and maxDuration are overwritten from the
     * catalog queriable.
     */
    private QueryOption queryOption = null;
    /**
     * True once the rows have been fully fetched into memory or replaced by an empty relation.
     * execute then only closes resources instead of fetching.
     */
    private boolean memoryCleared = false;

    /**
     * Set by cancel() from the statement's cancel result. While it is true, failures in init,
     * fetchResultSet and execute are logged instead of rethrown.
     */
    private boolean canceled = false;

    /**
     * Resolved once in init. A null value stops construction with DSException 4164.
     */
    private JetUQueriable queriable; //Real queryable.

    /**
     * Values of constant formulas computed in init. They are shared by the query info and by every
     * relation built here.
     */
    private DbValue[] computedValues;   //constant formula values.

    /**
     * Constructor
     *
     * @param query               raw data query object
     * @param conditionExpression additional filter expression
     * @param sortExpression      additional sort expression
     * @param fetchMessage        fetch statistics holder
     */
    public ProductQueryEngineImpl(DataSourceQuery query, ITupleExpression conditionExpression, ISetExpression sortExpression, FetchMessage fetchMessage) throws DSException {
        // fetchMessage must be assigned before init, because createRelationData2 and
        // createQueryEngine write timings and the SQL statement into it.
        if (log.isDebugEnabled())
            log.debug(name() + " ProductQueryEngineImpl construction.");
        this.fetchMessage = fetchMessage;
        init(query, conditionExpression, sortExpression);
    }

    private void init(DataSourceQuery query, ITupleExpression conditionExpression, ISetExpression sortExpression) throws DSException {
        // Cleared first, so a failure during init leaves no query info from earlier state.
        queryInfo = null;
        queryEngineID = query.getQueryId();
        specialFields = query.getSpecialFields();
        this.dataSourceQuery = query;
        queriable = RawDataQueryTools.getJetUQueriable(query.getCatalog(), query.getDataSourceName(), query.getQueryName());
        // a query the catalog does not have is refused as the data service refuses it
        if (queriable == null)
            throw new DSException(4164, new Object[]{query.getDataSourceName(), query.getQueryName()});

        // Must run before buildWhereString, which reads attributeContainer when it resolves
        // special formulas in the pushed-down SQL.
        attributeContainer = createAttributeContainer(query);
        javaFormula = query.getJavaFormula();

        JetUUniverse catalog = query.getCatalog();
        String dataSourceName = query.getDataSourceName();
        resourceContainer = new ResourceContainer(catalog, dataSourceName,
                query.getParameterValues(), RawDataQueryTools.getReportDefineJetUFormulas(query));
        // Only a JetUJDBCConnection lets the filter or sort be pushed down. For any other
        // connection both flags stay false and connection stays null.
        JetUConnection jetUConnection = QueryTransform.getJetUConnection(queriable);

        boolean needPushDownExpress = false;    //Default No Push Down
        boolean needPushDownSort = false;       //Default No Push Down
        JetUJDBCConnection connection = null;
        if (jetUConnection instanceof JetUJDBCConnection) {
            connection = (JetUJDBCConnection) jetUConnection;

            needPushDownExpress = canPushDown(query, true); //Can push down or not
            needPushDownSort = canPushDown(query, false);   //Can push down or not

            if (log.isDebugEnabled())
                log.debug(name() + " ... is JetUJDBCConnection :  needPushDownExpress = " + needPushDownExpress + ", needPushDownSort = " + needPushDownSort);
        }

        // Besides returning the SQL filter, this assigns the conditionExpression field with
        // whatever must still be evaluated locally. It also fills whereValues.
        whereString = buildWhereString(query, connection, conditionExpression, needPushDownExpress);    //Push down where condition or not
        try {
            // Assigns the sortExpression field with any sort left for local evaluation. A
            // ConditionException from the sort parser becomes DSException 2135.
            sortColumns = getPushDownSort(query, connection, sortExpression, needPushDownSort);  //Push down sort or not
        } catch (ConditionException e) {
            throw new DSException(2135, e);
        }
        // Runs after the container is complete, so constant formulas can see every mapping it
        // holds.
        computedValues = QueryTransform.computeConstantFormulas(attributeContainer, specialFields, javaFormula);
        queryInfo = new NormalQueryInfo(attributeContainer, computedValues);

        try {
            // A limit below 1 means no limit and is stored as -1. For example, a catalog maxRows
            // of 0 becomes -1, while 500 stays 500.
            queryOption = QueryOptionAtapter.getOption(query.getOption());

            int maxRows = -1;
            int maxDuration = -1;
            // Looked up again by resource name rather than through the queriable field. The same
            // lookup is repeated for the duration.
            maxRows = query.getCatalog().getQueriableByResourceName(query.getDataSourceName(), query.getQueryName()).getMaxRows();
            maxDuration = query.getCatalog().getQueriableByResourceName(query.getDataSourceName(), query.getQueryName()).getMaxDuration();
            queryOption.setMaxRows(maxRows < 1 ? -1 : maxRows);
            queryOption.setMaxDuration(maxDuration < 1 ? -1 : maxDuration);
        } catch (DSException e) {
            isError = true;
            throw e;
        }
        try {
            // Order matters: whereString, whereValues, sortColumns and queryOption must all be set
            // before this, because createQueryEngine reads them.
            createRelationData2();
        } catch (Exception e) {
            // A failure caused by a cancel is only logged, so construction completes with whatever
            // relation state exists.
            if (!canceled) {
                throw new DSException(0, new String[]{e.getMessage()}, e);
            } else {
                log.debug("The statement was canceled.");
            }
        }
    }

    /**
     * Create Relation Data, the second version
     *
     * @throws DSException
     */
    private void createRelationData2() throws DSException {
        // Opens a log nesting level. createNoRecordRelation closes it in its finally block.
        log.indent(logName);
        if (log.isDebugEnabled())
            log.debug(name() + " createRelationData() begin...");

        // Both values get the same start time here. execute sets them again when the rows are
        // actually fetched.
        fetchMessage.setFetchDate(System.currentTimeMillis());
        fetchMessage.setFetchTime(System.currentTimeMillis());
        RelationMetaData metaData = null; //NOSONAR
        memoryCleared = false;
        // The no-record option never contacts the database. An empty relation is built from the
        // container, and execute will only close resources.
        if (queryOption.isNoRecrod()) {
            createNoRecordRelation();
            memoryCleared = true;
        } else {
            try {
                try {
                    // Building the engine also applies the pushed-down where string, values and
                    // order-by. Any failure here is reported as DSException 2136.
                    engine = createQueryEngine(dataSourceQuery);

                    // A procedure engine takes its limits on the DbProcedure; other engines take
                    // them on their DbQuery, and nothing is set when getDBQuery() returns null.
                    if (engine instanceof UProcedureEngine) {
                        ((UProcedureEngine) engine).getDbProcedure().setMaxDuration(queryOption.getMaxDuration());
                        ((UProcedureEngine) engine).getDbProcedure().setMaxRows(queryOption.getMaxRows());

                    } else {
                        DbQuery dbQuery = engine.getDBQuery();
                        if (dbQuery != null) {
                            dbQuery.setMaxDuration(queryOption.getMaxDuration());
                            dbQuery.setMaxRows(queryOption.getMaxRows());

                        }
                    }
                } catch (Exception e) {
                    isError = true;
                    throw new DSException(2136, new Object[]{e.getMessage()}, e);
                }
                // Field indexes must be corrected from the engine's columns before the metadata
                // and relation below read the container.
                updateAttributeContainer(queriable, engine, attributeContainer);

                if (log.isDebugEnabled() && attributeContainer.isPrepareSelColIndexs() && engine instanceof UPsqlQueryEngine) {
                    Vector selColMappingNamesFromParse = ((UPsqlQueryEngine) engine).getPsqlQuery().getSelColMappingNamesFromParse();
                    log.debug(name() + " for UPsqlQueryEngine Customized SQL Mode, the mappingName in select list is: " + selColMappingNamesFromParse);
                }

                // When the option asks not to cut data, the column descriptions are widened before
                // allAttributes is captured.
                if (dataSourceQuery.getOption() != null && !dataSourceQuery.getOption().isCutData()) {
                    if (log.isDebugEnabled())
                        log.debug(name() + " updateColDescWithNonCutData in attributeContainer.  rawQueryId = " + dataSourceQuery.getRawDataId());
                    attributeContainer.updateColDescWithNonCutData();
                }
                allAttributes = attributeContainer.getAllElements();

                // In this first branch the rows are fetched now only when a local sort is needed.
                // Otherwise a relation is built without a result set, memoryCleared stays false,
                // and execute fetches later.
                if (!(engine instanceof UUDSEngine) && !attributeContainer.isUserDefineSQLStatement() && !attributeContainer.useAsName()) {
                    metaData = RelationMetaDataFactory.create("", rs, attributeContainer);
                    RelationOption options = new RelationOption(queryOption, metaData.getAttributes(), specialFields);
                    checkExpression(conditionExpression);
                    // Fast pass streams rows without buffering; the result set is attached later
                    // in execute through setResultset.
                    if (queryOption.isFastPass()) {
                        assert sortExpression == null : "Fast Pass Can not contain local sort! " + sortExpression.toString();
                        relationData = new ResultSetStreamRelationData(conditionExpression, dataSourceQuery.getJavaFormula(), attributeContainer, computedValues, options, false, fetchMessage);
                    } else if (sortExpression != null) {
                        rs = fetchResultSet(dataSourceQuery);
                        if (rs != null) {
                            Relation4ResultSetPool relation4ResultSetPool = new Relation4ResultSetPool(conditionExpression, dataSourceQuery.getJavaFormula(), attributeContainer, options, computedValues, fetchMessage);
                            relation4ResultSetPool.fetchData(rs);
                            relationData = relation4ResultSetPool;
                            closeResource();
                            relationData = RelationConditionTool.getInstance(sortExpression, attributeContainer, dataSourceQuery.getJavaFormula(), specialFields).doAction(relationData);
                            memoryCleared = true;
                        } else {
                            createNoRecordRelation();
                            memoryCleared = true;
                        }
                    } else {
                        // Only adjusts the distinct flag on options; it does not replace engine.
                        createEngine(queriable, queryOption.isDistinct(), options);
                        relationData = new Relation4ResultSetPool(conditionExpression, dataSourceQuery.getJavaFormula(), attributeContainer, options, computedValues, fetchMessage);
                    }
                } else {
                    // A UUDSEngine, user-defined SQL or useAsName() container fetches immediately,
                    // because the metadata is built from the live result set.
                    rs = fetchResultSet(dataSourceQuery);

                    if (rs == null) {
                        createNoRecordRelation();
                        memoryCleared = true;
                    } else {
                        metaData = RelationMetaDataFactory.create("", rs, attributeContainer);
                        RelationOption options = new RelationOption(queryOption, metaData.getAttributes(), specialFields);
                        // Needs rs to be set already, which is why it comes after fetchResultSet
                        // in this branch.
                        udsMappingNames = getUDSMappingNames();
                        if (queryOption.isFastPass()) {
                            assert sortExpression == null : "Fast Pass Can not contain local sort! " + sortExpression.toString();
                            ResultSetStreamRelationData streamRelationData = new ResultSetStreamRelationData(conditionExpression, dataSourceQuery.getJavaFormula(), attributeContainer, computedValues, options, false, fetchMessage);
                            streamRelationData.setResultset(rs);
                            relationData = streamRelationData;
                        } else {
                            // Timing start for the pool's debug message below.
                            long currentTimeMillis = System.currentTimeMillis(); //NOSONAR
                            createEngine(queriable, queryOption.isDistinct(), options);
                            Relation4ResultSetPool relation4ResultSetPool = new Relation4ResultSetPool(rs, conditionExpression, dataSourceQuery.getJavaFormula(), attributeContainer, options, computedValues, true, fetchMessage);
                            if (log.isDebugEnabled())
                                log.debug("Fetch ResultSet Time for swap :" + (System.currentTimeMillis() - currentTimeMillis) + " ms");
                            relationData = relation4ResultSetPool;

                            ((Relation4ResultSetPool) relationData).fetchData();
                            closeResource();
                            if (sortExpression != null) {
                                relationData = RelationConditionTool.getInstance(sortExpression, attributeContainer, dataSourceQuery.getJavaFormula(), specialFields).doAction(relationData);
                            }

                        }
                        memoryCleared = true;
                    }

                    // Close listeners and the cancel target are registered only in this branch; in
                    // the first branch, execute registers the stream relation itself.
                    if (relationData instanceof Relation4ResultSetPool) {
                        ((Relation4ResultSetPool) relationData).addCloseResourceListener(this);
                        activeRelation = (Relation4ResultSetPool) relationData;
                    } else if (relationData instanceof ResultSetStreamRelationData) {
                        ((ResultSetStreamRelationData) relationData).addCloseResourceListener(this);
                        activeRelation = (ResultSetStreamRelationData) relationData;
                    }
                }
            } catch (DSException e) {
                // Marks any relation already built as finished before rethrowing, so consumers
                // waiting on appended rows are not left blocked.
                isError = true;
                if (relationData instanceof ResultSetStreamRelationData) {
                    ((ResultSetStreamRelationData) relationData).appendFinished();
                } else if (relationData instanceof Relation4ResultSetPool) {
                    ((Relation4ResultSetPool) relationData).appendFinished();
                }
                throw e;
            }
        }

        if (log.isDebugEnabled())
            log.debug(" Should create system refresh time column:" + dataSourceQuery.isNeedSystemRefreshTime());
        // Adds one extra column holding the fetch time, by wrapping relationData. Later code then
        // sees the wrapper in relationData.
        if (dataSourceQuery.isNeedSystemRefreshTime()) {
            DbValue[] valuesForExtraColumnIndexes = new DbValue[1];
            DbValue dbValue = createDbVavalueForFetchTime(fetchMessage.getFetchTime(), relationData.getMetaData());
            valuesForExtraColumnIndexes[0] = dbValue;
            relationData = createExtendableRelationData("extendFetchTime", relationData, valuesForExtraColumnIndexes);

            if (JRLog.isTrace(6))
                JRLog.trace(6, " meta data dump after ExtendableRelationData: " + relationData.getMetaData());
        }

        if (log.isDebugEnabled())
            log.debug(name() + " createRelationData() end.");
    }

    /**
     * Create the nothing record relation data, this is called while query not get resultSet.
     *
     * @throws DSException DSException
     */
    private void createNoRecordRelation() throws DSException {

        try {
            // The metadata comes from the attribute container alone, since no result set exists.
            RelationMetaData metaData = RelationMetaDataFactory.create("", attributeContainer);
            // An empty relation with zero rows. All fetch statistics are zeroed, and the start and
            // end stamps are set to the current time.
            relationData = new FakeRelationData("", 0, metaData);
            fetchMessage.setIoTime(0);
            fetchMessage.setResultSetTime(0);
            fetchMessage.setSqlStatement("");
            fetchMessage.setFetchStartTime(System.currentTimeMillis());
            fetchMessage.setFetchEndTime(System.currentTimeMillis());
            fetchMessage.setTotalFetchedRecord(0);
            if (log.isDebugEnabled())
                log.debug("This is NoRecord Query!");

            memoryCleared = true;
        } catch (DSException e) {
            isError = true;
            throw e;
        } finally {
            // Closes the log level opened in createRelationData2, whether or not creating the
            // empty relation failed.
            log.deIndent(logName);
        }
    }

    /**
     * Get <code>groupby</code> and Sort Vector
     *
     * @param query the query is to run
     * @return Sort Vector
     * @throws jet.dataengine.api.DSException DSException
     */
    private Vector[] getPushDownSort(DataSourceQuery query, JetUJDBCConnection jetUJDBCConnection, ISetExpression sortExpr, boolean needPushDownSort) throws DSException, ConditionException {
        if (log.isDebugEnabled())
            log.debug(name() + "\tgetPushDownSort... : needPushDownSort = " + needPushDownSort + ", addtionSortExp = " + sortExpr);
        // The two vectors are always allocated, so callers can check sortColumns[0].size() without
        // a null test.
        Vector[] orderby = new Vector[2];
        orderby[0] = new Vector();
        orderby[1] = new Vector();

        // Without pushdown, the whole sort stays local and no columns go to SQL.
        if (!needPushDownSort) {
            sortExpression = sortExpr;
        } else {
            // A null sort with pushdown enabled leaves both vectors empty and sortExpression
            // untouched.
            if (sortExpr != null) {
                JRdbConnection connection = QueryTransform.parseConnection(jetUJDBCConnection);
                String pushDownSortString =
                        ExpPushDownParser.getInstance(sortExpr, resourceContainer, connection, jetUJDBCConnection.getSupportInfo()).getSQLSortString();

                // The parser's SQL string is only a signal that the sort can be pushed. The
                // columns themselves are read from the sort operator's collector.
                if (!StringTools.isEmptyStringWithTrim(pushDownSortString)) {
                    if (ExpressionToolKit.isSortExp(sortExpr.expressionType())) {
                        ISortOperator sortOperator = (ISortOperator) ((ISortExpression) sortExpr).getOperator();
                        ISortInformationCollector sortInfoCollector = (ISortInformationCollector) sortOperator.getOperatorInformation();
                        int size = sortInfoCollector.size();
                        for (int i = 0; i < size; ++i) {
                            ISortInformation sortInfo = sortInfoCollector.getSortInformation(i);
                            // Only sort types 1 and 2 are pushed, as ASC and DESC; other types are
                            // skipped. For example, Name type 1 and Amount type 2 give [Name,
                            // Amount] and [ASC, DESC].
                            if (sortInfo.getSortType() == 1 || sortInfo.getSortType() == 2) {
                                orderby[0].add(sortInfo.getReference().getName());
                                orderby[1].add(sortInfo.getSortType() == 1 ? "ASC" : "DESC");
                            }
                        }
                    }
                } else {
                    // The parser produced no SQL, so the full sort is kept for local evaluation.
                    sortExpression = sortExpr;
                }
            }
        }

        if (log.isDebugEnabled()) {
            log.debug(name() + " getPushDownSort: ***[ " + orderby + " ]***");
            log.debug(name() + " addtionSortExp: ***[ " + sortExpression + " ]***");
        }
        return orderby;
    }

    /**
     * Build where clause
     *
     * @param query the query is to run
     * @return Where string
     * @throws jet.dataengine.api.DSException DSException
     */
    private String buildWhereString(DataSourceQuery query, JetUJDBCConnection jetUJDBCConnection, ITupleExpression addtionConditionExp, boolean needPushDownExpress) throws DSException {
        String pushDownConditionString = null;
        JetUUniverse catalog = query.getCatalog();
        String dataSourceName = query.getDataSourceName();
        // A fresh container, separate from the field: escape characters are set on it for the
        // policy parse and must not leak into the shared one.
        ResourceContainer curResourceContainer = new ResourceContainer(catalog, dataSourceName,
                query.getParameterValues(), RawDataQueryTools.getReportDefineJetUFormulas(query));

        IExpression filterOnRawDataQuery = query.getFilters();
        String policyString = query.getPolicy();
        if (log.isDebugEnabled())
            log.debug(name() + "\tgetPushDownWhereString... : needPushDownExpress = " + needPushDownExpress + ", addtionConditionExp = " + addtionConditionExp + ", filterOnRawDataQuery = " + filterOnRawDataQuery + ", policyString = " + policyString);

        // Without pushdown, the additional condition, the raw-data filter and the policy are ANDed
        // into the local conditionExpression, and the method returns null.
        if (!needPushDownExpress) {
            conditionExpression = addtionConditionExp;
            if (filterOnRawDataQuery != null) {
                if (conditionExpression != null) {
                    try {
                        // Either part may be null, so the AND is built only when both exist;
                        // otherwise the single non-null part is used.
                        conditionExpression = (ITupleExpression) ExpressionToolKit.buildAndExpression(conditionExpression, filterOnRawDataQuery);
                    } catch (ConditionException e) {
                        throw new DSException(2058, e);
                    }
                } else {
                    conditionExpression = (ITupleExpression) filterOnRawDataQuery;
                }
            }

            // The policy text is parsed against the query's SQL names into an expression. Only a
            // JetUQuery queriable is handled; other types add no policy.
            if (!StringTools.isEmptyStringWithTrim(policyString)) {
                JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(query.getCatalog(), query.getDataSourceName(), query.getQueryName());
                try {
                    if (queriable instanceof JetUQuery) {
                        JetUQuery jetUQuery = (JetUQuery) queriable;
                        RptPsqlNameFinder rptPsqlNameFinder = new RptPsqlNameFinder(jetUQuery.getPsqlQuery());
                        DataEngineV8NameFinder dataEngineV8NameFinder = new DataEngineV8NameFinder(rptPsqlNameFinder);
                        IExpressionBuilder4WhereString builder4WhereString = new IExpressionBuilder4WhereString(curResourceContainer);
                        builder4WhereString.parser(dataEngineV8NameFinder, policyString);
                        IExpression whereExp = builder4WhereString.getAllExpression();

                        if (whereExp != null) {
                            if (conditionExpression != null) {
                                try {
                                    conditionExpression = (ITupleExpression) ExpressionToolKit.buildAndExpression(conditionExpression, whereExp);
                                } catch (ConditionException e) {
                                    throw new DSException(2058, e);
                                }
                            } else {
                                conditionExpression = (ITupleExpression) whereExp;
                            }
                            // Names are rewritten against the JDBC connection's database, so this
                            // path needs a non-null connection; a null one throws here and is
                            // reported by the catch below.
                            conditionExpression = (ITupleExpression) ExpressionToolKit.replaceAllName(jetUJDBCConnection.getDatabase(), conditionExpression);

                            conditionExpression = (ITupleExpression) ExpressionToolKit.changeParam2Constant(conditionExpression, dataSourceQuery.getParameterValues().getParameterDescriptions());
                        }
                    }
                } catch (Exception e) {
                    if (log.isDebugEnabled())
                        log.debug("Parser where portion string error! : " + policyString);
                    throw new DSException(0, new String[]{e.getMessage()}, e);
                }
            }
        } else {
            // With pushdown, each of the three parts is split by ExpPushDownParser into SQL text
            // with '?' values plus a local remainder expression.
            String strEscapeCharacters = jetUJDBCConnection.getEscapeCharacter();
            String strEscapeReplaced = jetUJDBCConnection.getEscapeReplaced();
            if (log.isDebugEnabled()) {
                log.debug(name() + "\tgetPushDownWhereString...  ###EscapeReplaceCharacters### *** strEscapeCharacters =" + strEscapeCharacters + "; strEscapeReplaced =" + strEscapeReplaced);
            }

            JRdbConnection connection = QueryTransform.parseConnection(jetUJDBCConnection);
            if (addtionConditionExp != null) {
                ITupleExpression exp = null;
                // A non-empty escape character switches to the overload that also rewrites escapes
                // inside parameter constants.
                if (strEscapeCharacters != null && strEscapeCharacters.length() > 0) {
                    exp = (ITupleExpression) ExpressionToolKit.changeParam2Constant(addtionConditionExp, dataSourceQuery.getParameterValues().getParameterDescriptions(), strEscapeCharacters, strEscapeReplaced);
                } else {
                    exp = (ITupleExpression) ExpressionToolKit.changeParam2Constant(addtionConditionExp, dataSourceQuery.getParameterValues().getParameterDescriptions());
                }
                if (log.isDebugEnabled()) {
                    log.debug(name() + "\tgetPushDownWhereString...  ###EscapeReplaceCharacters### after do, *** addtionConditionExp =" + exp);
                }

                // Special fields must be filled in before the parser inspects the expression.
                PrepareInfoTools.setSpecialFieldsValue(exp, query.getSpecialFields());
                ExpPushDownParser explorer = ExpPushDownParser.getInstance(exp, curResourceContainer, connection, jetUJDBCConnection.getSupportInfo());
                IExpression localExp = explorer.getLocalConditionExpression();
                if (localExp != null) {
                    if (ExpressionToolKit.isTupleExp(localExp.expressionType())) {
                        // The additional condition is handled first, so its local remainder simply
                        // becomes conditionExpression; later remainders are ANDed onto it.
                        conditionExpression = (ITupleExpression) localExp;
                    } else {
                        assert false : "Unknow expression type!";
                    }
                }
                pushDownConditionString = explorer.getSQLConditionString(); //Push Down SQL
                // Values are appended right after each SQL part is produced, which keeps them
                // aligned with the marker order.
                whereValues.addAll(explorer.getSQLConditionValues());
            }

            if (filterOnRawDataQuery != null) {
                IExpression exp = null;

                if (strEscapeCharacters != null && strEscapeCharacters.length() > 0) {
                    exp = ExpressionToolKit.changeParam2Constant(filterOnRawDataQuery, dataSourceQuery.getParameterValues().getParameterDescriptions(), strEscapeCharacters, strEscapeReplaced);
                } else {
                    exp = ExpressionToolKit.changeParam2Constant(filterOnRawDataQuery, dataSourceQuery.getParameterValues().getParameterDescriptions());
                }
                if (log.isDebugEnabled()) {
                    log.debug(name() + "\tgetPushDownWhereString...  ###EscapeReplaceCharacters###  after do, *** filterOnRawDataQuery =" + exp);
                }

                PrepareInfoTools.setSpecialFieldsValue(exp, query.getSpecialFields());
                ExpPushDownParser explorer = ExpPushDownParser.getInstance(exp, curResourceContainer, connection, jetUJDBCConnection.getSupportInfo());
                IExpression localExp = explorer.getLocalConditionExpression();
                if (localExp != null) {
                    if (ExpressionToolKit.isTupleExp(localExp.expressionType())) {
                        if (conditionExpression != null) {
                            try {
                                conditionExpression = (ITupleExpression) ExpressionToolKit.buildAndExpression(conditionExpression, localExp);
                            } catch (ConditionException e) {
                                throw new DSException(2058, e);
                            }
                        } else {
                            conditionExpression = (ITupleExpression) localExp;
                        }
                    } else {
                        assert false : "Unknow expression type!";
                    }
                }

                String rawDataQueryString = explorer.getSQLConditionString(); //Push Down SQL
                whereValues.addAll(explorer.getSQLConditionValues());
                if (!StringTools.isEmptyStringWithTrim(rawDataQueryString)) {
                    if (!StringTools.isEmptyStringWithTrim(pushDownConditionString)) {
                        // Parts are combined with parentheses. For example, "x > ?" and "y = ?"
                        // give "( x > ? ) AND (y = ? )" with whereValues [v1, v2].
                        pushDownConditionString = "( " + pushDownConditionString + " ) AND (" + rawDataQueryString + " )";
                    } else {
                        pushDownConditionString = rawDataQueryString;
                    }
                }
            }
            if (!StringTools.isEmptyStringWithTrim(policyString)) {
                JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(query.getCatalog(), query.getDataSourceName(), query.getQueryName());
                try {
                    if (queriable instanceof JetUQuery) {
                        JetUQuery jetUQuery = (JetUQuery) queriable;
                        RptPsqlNameFinder rptPsqlNameFinder = new RptPsqlNameFinder(jetUQuery.getPsqlQuery());
                        DataEngineV8NameFinder dataEngineV8NameFinder = new DataEngineV8NameFinder(rptPsqlNameFinder);
                        IExpressionBuilder4WhereString builder4WhereString = new IExpressionBuilder4WhereString(curResourceContainer);
                        builder4WhereString.parser(dataEngineV8NameFinder, policyString);
                        IExpression whereExp = builder4WhereString.getAllExpression();
                        PrepareInfoTools.setSpecialFieldsValue(whereExp, query.getSpecialFields());
                        // The escape settings go on this local container before the policy is
                        // parsed for pushdown.
                        curResourceContainer.setEscapeCharacters(strEscapeCharacters);
                        curResourceContainer.setEscapeReplaced(strEscapeReplaced);

                        ExpPushDownParser explorer =
                                ExpPushDownParser.getInstance(whereExp, curResourceContainer, connection, jetUJDBCConnection.getSupportInfo());
                        String policyPushDownStr = explorer.getSQLConditionString();
                        whereValues.addAll(explorer.getSQLConditionValues());

                        if (log.isDebugEnabled()) {
                            log.debug(name() + "\tgetPushDownWhereString...  ###EscapeReplaceCharacters###  after do, *** pushdownPolicyString =" + policyPushDownStr);
                        }

                        if (!StringTools.isEmptyStringWithTrim(policyPushDownStr)) {
                            if (!StringTools.isEmptyStringWithTrim(pushDownConditionString)) {
                                pushDownConditionString = "( " + pushDownConditionString + " ) AND (" + policyPushDownStr + " )";
                            } else {
                                pushDownConditionString = policyPushDownStr;
                            }
                        }

                        IExpression localExp = explorer.getLocalConditionExpression();
                        if (localExp != null) {
                            if (conditionExpression != null) {
                                try {
                                    conditionExpression = (ITupleExpression) ExpressionToolKit.buildAndExpression(conditionExpression, localExp);
                                } catch (ConditionException e) {
                                    throw new DSException(2058, e);
                                }
                            } else {
                                conditionExpression = (ITupleExpression) localExp;
                            }
                        }
                    }
                } catch (Exception e) {
                    if (log.isDebugEnabled())
                        log.debug("Parser where portion string error! : " + policyString);
                    // If the policy cannot be parsed, its raw text is appended to the SQL as it
                    // stands, using the same parenthesised AND form.
                    if (!StringTools.isEmptyStringWithTrim(query.getPolicy())) {
                        if (!StringTools.isEmptyStringWithTrim(pushDownConditionString)) {
                            pushDownConditionString = "( " + pushDownConditionString + " ) AND (" + query.getPolicy() + " )";
                        } else {
                            pushDownConditionString = query.getPolicy();
                        }
                    }
                }
            }
        }

        if (!StringTools.isEmptyStringWithTrim(pushDownConditionString)) {
            // Special formula references in the combined SQL are resolved against the attribute
            // container.
            pushDownConditionString = QueryTransform.solveSQL(query, attributeContainer, pushDownConditionString); //Solve special formula
        }
        if (log.isDebugEnabled()) {
            if (conditionExpression != null) {
                log.debug("Filter exp: " + conditionExpression.toString()); //NOSONAR
            }
        }

        if (conditionExpression != null) {
            // Any parameter still referenced locally becomes a constant with its current value, so
            // the local filter needs no parameter lookup.
            conditionExpression = (ITupleExpression) ExpressionToolKit.changeParam2Constant(conditionExpression, dataSourceQuery.getParameterValues().getParameterDescriptions());
        }

        // Runs even when conditionExpression is null; the tool receives it as is.
        PrepareInfoTools.setSpecialFieldsValue(conditionExpression, query.getSpecialFields());

        if (log.isDebugEnabled()) {
            log.debug(name() + " getPushDownWhereString: ***[ " + pushDownConditionString + " ]***");
            log.debug(name() + " addtionConditionExp: ***[ " + conditionExpression + " ]***");
        }
        return pushDownConditionString;
    }

    /**
     * Whether the filter or sort of the query can be pushed down to the database.
     *
     * @param query        the query is to run
     * @param isExpression true for the filter expression, false for the sort
     * @return boolean
     */
    private boolean canPushDown(DataSourceQuery query, boolean isExpression) throws DSException {
        boolean isExpressionPushDown = false;
        if (isExpression) {
            // The filter and the sort each use the same six checks. Pushdown is allowed only when
            // the queriable is none of: object-driver, user-defined SQL, procedure, union query,
            // file query, user data source.
            isExpressionPushDown = !isObjectDriver(query) &&
                    !isUserDefinedQuery(query) &&
                    !isProcedure(query) &&
                    !hasUnion(query) &&
                    !isFileQuery(query) &&
                    !isUserDataSource(query);
        } else {
            isExpressionPushDown = !isObjectDriver(query) &&
                    !isUserDefinedQuery(query) &&
                    !isProcedure(query) &&
                    !hasUnion(query) &&
                    !isFileQuery(query) &&
                    !isUserDataSource(query);
        }
        return isExpressionPushDown;
    }


    private boolean hasSqlStmtCreator(DataSourceQuery query) throws DSException {
        // True only for a JetUQuery whose SQL statement creator flag is set.
        JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(query.getCatalog(), query.getDataSourceName(), query.getQueryName());
        if (queriable instanceof JetUQuery) {
            return ((JetUQuery) queriable).enableSQLStmtCreator.get();
        }
        return false;
    }

    private boolean isUserDataSource(DataSourceQuery query) throws DSException {
        JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(query.getCatalog(), query.getDataSourceName(), query.getQueryName());
        return queriable instanceof JetUUserDataSource;
    }

    private boolean isFileQuery(DataSourceQuery query) throws DSException {
        JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(query.getCatalog(), query.getDataSourceName(), query.getQueryName());
        return queriable instanceof JetUFileQuery;
    }

    private boolean hasUnion(DataSourceQuery query) throws DSException {
        JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(query.getCatalog(), query.getDataSourceName(), query.getQueryName());
        if (queriable instanceof JetUQuery) {
            // A JetUQuery with a non-empty union vector counts as a union; any other queriable
            // type does not.
            return ((JetUQuery) queriable).getPsqlQuery().getUnionVector().size() != 0;
        }
        return false;
    }

    private boolean isProcedure(DataSourceQuery query) throws DSException {
        JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(query.getCatalog(), query.getDataSourceName(), query.getQueryName());
        return queriable instanceof JetUProcedure;
    }

    /**
     * build attribute container
     *
     * @return AttributeContainer
     */
    private AttributeContainer buildAttributeContainer(DataSourceQuery query) throws DSException {
        // First-pass container built only from the displayed mapping names.
        // createAttributeContainer uses it to learn which output formulas are needed.
        String[] nameArr = query.getMappingNames();
        JetUUniverse catalog = query.getCatalog();
        String dataSourceName = query.getDataSourceName();

        DSDataField dbField = null;
        JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(query.getCatalog(), query.getDataSourceName(), query.getQueryName());
        Hashtable relationModels = new Hashtable();
        AttributeContainer container = new AttributeContainer();
        JetUResourceEntity resourceEntity = null;
        int size = nameArr.length;
        for (int i = 0; i < size; i++) {
            // Names the catalog cannot resolve are skipped. Composite query fields are looked up
            // again scoped to the query.
            resourceEntity = catalog.getResourceByName(dataSourceName, null, nameArr[i]);
            if (resourceEntity == null)
                continue;
            if (resourceEntity instanceof JetUCompColQueryField) {
                resourceEntity = catalog.getResourceByName(dataSourceName, query.getQueryName(), nameArr[i]);
            }
            // The shared relationModels table collects the models created while building fields.
            // In this first pass they are not added to the container.
            dbField = QueryTransform.createRdbDataField(resourceEntity, relationModels);
            if (dbField != null) {
                container.add(dbField);
            }
        }

        // Every parameter description gets a mapping, even when the list is empty.
        ParamDesc[] paraDesc = query.getParameterValues().getParameterDescriptions();
        for (ParamDesc param : paraDesc) {
            container.add(QueryTransform.createParameterMapping(catalog, dataSourceName, queriable, param));
        }

        FormulaMapping formulaMapping = null;
        for (String mapName : nameArr) {
            resourceEntity = catalog.getResourceByName(dataSourceName, null, mapName);
            if (resourceEntity instanceof JetUFormula) {
                formulaMapping = QueryTransform.createFormulaMapping((JetUFormula) resourceEntity);
                if (log.isDebugEnabled())
                    formulaMapping.dump();
                container.add(formulaMapping);
            }
        }

        //Add the report's constant and pass 1 formulas
        for (Object obj : query.getReportFormulas().values()) {
            JetUFormula formula = (JetUFormula) obj;
            // Only the report's constant and pass-1 formulas are added; other report formulas are
            // left out.
            if (QueryTransform.isConstantFormula(formula) || QueryTransform.isPass1Formula(formula)) {
                container.add(QueryTransform.createFormulaMapping(formula));
            }
        }

        container.setDisplayMappingNames(nameArr);

        // A where formula becomes the expression "formula = true". A ConditionException here only
        // trips an assertion and leaves the container without it.
        if (queriable instanceof JetUQuery) {
            FormulaMapping formula = QueryTransform.createFormulaMapping(((JetUQuery) queriable).getWhereFormula());
            if (null != formula) {
                try {
                    FormulaImpl formulaExp = new FormulaImpl(formula.getAliasName());
                    EqualsImpl eqExp = new EqualsImpl();
                    IConstant con = new ConstantImpl("");
                    con.setValue("true");
                    container.setWhereFormulaExpression(new BinaryConditionExpressionImpl(eqExp, formulaExp, con));//NOSONAR
                    container.setWhereFormula(formula);
                } catch (ConditionException e) {
                    assert false : "Build where formula expression error!";
                }
            }
        }

        return container;
    }

    /**
     * Build where clause
     *
     * @param query the query is to run
     * @return Where string
     * @throws jet.dataengine.api.DSException
     */
    private String buildWhereClause(DataSourceQuery query) throws DSException {
        // The where portion is resolved through solveSQL; a blank portion gives null.
        String rptPolocyStr = query.getWherePortion();
        return StringTools.isEmptyStringWithTrim(rptPolocyStr) ? null : QueryTransform.solveSQL(query, attributeContainer, rptPolocyStr);
    }

    /**
     * get fields name list
     *
     * @return Vector of the db field alias names
     */
    private Vector fieldAliases(AttributeContainer container) throws DSException {
        // The order of the aliases is the container's field order, and it becomes the select list
        // passed to UQueryEngine.createEngine.
        JDSDataField[] dbFields = container.getAllDBFields();
        Vector fieldAlias = new Vector();
        for (JDSDataField dbf : dbFields) {
            fieldAlias.add(dbf.getAliasName());
        }
        return fieldAlias;
    }

    private Vector parameterNames(DataSourceQuery query) throws DSException {
        return RawDataQueryTools.getParameterName4QueryEngine(query.getParameterValues());
    }

    /**
     * Gets the ResultSet coming from fetching JetUUniverse Engine
     *
     * @param query data query
     * @return ResultSet the resultset
     * @throws jet.dataengine.api.DSException DSException
     */
    private ResultSet fetchResultSet(DataSourceQuery query) throws DSException {
        if (log.isDebugEnabled())
            log.debug(name() + " begin to getResultSet...");

        ResultSet res = null;

        // The engine must exist, so this is valid only between createQueryEngine and
        // closeResource.
        if (engine == null) {
            throw new UnsupportedOperationException();
        }

        try {
            log.debug("###SQLStatement: " + fetchMessage.getSqlStatement());
            if (log.isDebugEnabled()) {
            }

            long begin = System.currentTimeMillis();

            // These two flags bracket the blocking getResultSet call, so fetchMessage can show
            // whether the database call has started and whether it returned.
            fetchMessage.setBeginGetResultSet(true);

            // The query's security context is applied before every fetch.
            engine.setSecurityContext(query.getSecurityContext());

            res = engine.getResultSet();

            fetchMessage.setHasGottenResultSet(true);

            long end = System.currentTimeMillis();

            // Elapsed milliseconds for getting the result set. For example, a begin of 1000 and an
            // end of 1250 record 250.
            long result = (end - begin);
            fetchMessage.setResultSetTime(result);

            if (log.isInfoEnabled())
                log.info(2014, new String[]{"" + result});
        } catch (java.sql.SQLException e) {
            // An SQLException after a cancel is only logged, and the method returns null. execute
            // checks for null together with canceled.
            if (!canceled) {
                isError = true;
                throw new DSException(2139, new Object[]{e.getMessage()}, e);
            } else {
                log.debug("The statement was canceled.");
            }
        } catch (ClassNotFoundException e) {
            isError = true;
            throw new DSException(11413, new Object[]{e.getMessage()}, e);
        } catch (Exception e) {
            isError = true;
            throw new DSException(2136, new Object[]{e.getMessage()}, e);
        }

        if (log.isDebugEnabled())
            log.debug(name() + " end to getResultSet.");

        return res;
    }

    /**
     * Create JetUUniverse engine
     *
     * @param query data query
     * @throws DSException DSException
     */
    private UQueryEngine createQueryEngine(DataSourceQuery query) throws DSException, CannotFindEntity, CannotFindFrmlRefFld, FormulaHasGrammarError, CannotUseGlobalVarInFrmlWhere, FormulaRingException, ParseFormulaFailedException, QueryWhereFormulaGrammarError, FldNotFoundInQuery, CannotFindQuery, SubLinkError {
        if (log.isDebugEnabled())
            log.debug(name() + " createQueryengine() begin...");

        JetUUniverse catalog = query.getCatalog();
        // Select fields come from the container's database fields, and parameter names from the
        // query's parameter values.
        Vector<String> fields = fieldAliases(attributeContainer);
        Vector<String> parameters = parameterNames(query);

        UQueryEngine engine = UQueryEngine.createEngine(catalog, query.getDataSourceName(), query.getQueryName(), fields, parameters, null, false);
        engine.setJavaFormula(query.getJavaFormula());
        // a dynamic query brings its own connection description.
        if (query instanceof DynamicQuery) {
            DataDescription dataDescription = ((DynamicQuery) query).getDataDescription();
            // A ready Connection is handed over, so the engine is told not to close it.
            if (dataDescription.getType() == 1840903) {
                engine.setConnection(dataDescription.getConnection());
                engine.setNeedCloseSettingConnection(false);
            } else if (dataDescription.getType() == 1959688) {
                // The engine opens a connection from URL, user, password and driver, and must
                // close it itself.
                engine.setConnection(dataDescription.getURL(), dataDescription.getUsername(), dataDescription.getPassword(), dataDescription.getDriver());
                engine.setNeedCloseSettingConnection(true);
            } else if (dataDescription.getType() == 3933963) {
                Properties prop = dataDescription.getJNDI();
                Connection connection = null;
                try {
                    // If connection_type is missing, no connection is looked up; lookup errors are
                    // only traced, leaving connection null.
                    if ("JDBC".equalsIgnoreCase(prop.getProperty("jrs.catalog_connection_type")))
                        connection = ConnectionsBroker.getConnection((String) prop.get("jrs.jdbc_url"),
                                (String) prop.get("jrs.ds_user"),
                                (String) prop.get("jrs.ds_pswd"),
                                (String) prop.get("jrs.jdbc_driver"));
                    else if ("JNDI".equalsIgnoreCase(prop.getProperty("jrs.catalog_connection_type")))
                        connection = ConnectionsBroker.getJNDIConnection((String) prop.get("jrs.jndi_datasource"),
                                (String) prop.get("jrs.ds_user"),
                                (String) prop.get("jrs.ds_pswd"));
                } catch (NamingException nx) {
                    JRLog.trace(5, nx);
                } catch (SQLException sx) {
                    JRLog.trace(5, sx);
                } catch (ClassNotFoundException cx) {
                    JRLog.trace(5, cx);
                }
                // Set even when no connection was obtained, so the engine then receives null.
                engine.setConnection(connection);
                engine.setNeedCloseSettingConnection(true);
            }
        }

        String sqlWhere = buildWhereClause(query);

        // The report user name is passed only when it is not blank.
        if (!StringTools.isEmptyStringWithTrim(query.getSpecialFields().getUserName().get()))
            engine.setRptUserName(query.getSpecialFields().getUserName().get());

        //Pass the JDBCDriversConfig file path to engine.
        engine.setJdbcDriversConfig(query.getOption().getjdbcDriversConfig());

        engine.setWherePortionString(sqlWhere);
        // For this specific UDS class the engine also receives the JDBC connection of the
        // queriable's database.
        if (engine instanceof UUDSEngine) {
            UUDSEngine udsEngine = (UUDSEngine) engine;
            //if queryable is OracleProcedureUDS, set UUDSEngine's jetujdbcconnection.
            if (queriable instanceof JetUUserDataSource
                    && "jet.datasource.oracle.OracleProcedureUDS".equals(((JetUUserDataSource) queriable).className.get())) {
                JetUConnection jetUConnection = queriable.getDatabase().getConnection();

                if (jetUConnection instanceof JetUJDBCConnection) {
                    udsEngine.setJetUJDBCConnection((JetUJDBCConnection) jetUConnection);
                }
            }
        }
        // The order-by is set before initialize and again after start, so the sort columns are
        // present on the engine both times.
        if (sortColumns != null && sortColumns[0].size() != 0) {
            engine.setOrderBy(sortColumns[0], sortColumns[1]);
        }
        try {
            engine.initialize();
        } catch (java.sql.SQLException e) {
            isError = true;
            throw new DSException(2139, new Object[]{e.getMessage()}, e);
        } catch (Exception e) {
            isError = true;
            throw new DSException(2136, new Object[]{e.getMessage()}, e);
        }

        // Parameters and the pushed-down where string with its values must be set after initialize
        // and before start.
        setQueryParameters(engine, query);            //Set parameter values
        if (!StringTools.isEmptyStringWithTrim(whereString)) {
            engine.setAddtionWhereString(whereString);
            engine.setAddtionWhereValues(whereValues);
        }

        try {
            engine.start();
        } catch (java.sql.SQLException e) {
            isError = true;
            throw new DSException(2139, new Object[]{e.getMessage()}, e);
        } catch (Exception e) {
            isError = true;
            throw new DSException(2136, new Object[]{e.getMessage()}, e);
        }

        if (sortColumns != null && sortColumns[0].size() != 0) {
            engine.setOrderBy(sortColumns[0], sortColumns[1]);
        }

        //Set the sql statement into fetchMessage
        fetchMessage.setSqlStatement(engine.getSqlStatement());
        if (log.isDebugEnabled()) {
            String engineClass = engine == null ? "" : engine.getClass().getName();
            log.debug(name() + " createQueryengine() end. engine is " + engineClass);
        }

        return engine;
    }

    /**
     * Set query parameters
     *
     * @param engine JetUUniverse engine
     * @param query  data query
     * @throws DSException DSException
     */
    private void setQueryParameters(UQueryEngine engine, DataSourceQuery query) throws DSException {
        // Delegates; parameter values are set after initialize, as createQueryEngine requires.
        RawDataQueryTools.setParameterToProductQueryEngine(engine, query.getParameterValues());
    }

    /**
     * Close JetUUniverse relation data and engine.
     *
     * @throws DSException DSException
     */
    @Override
    public void close() throws DSException {
        // The relation is closed before the engine, and the engine release is guarded by
        // engineReleased.
        if (relationData != null) {
            relationData.close();
        }
        this.closeResource();
    }

    /**
     * The type of <code>IQueryEngine</code>
     *
     * @return type of <code>IQueryEngine</code>
     */
    @Override
    public int type() {
        // Fixed type code for this engine; it does not vary between instances.
        return 524288;
    }

    /**
     * Set input relation data, and fetch data from JetUUniverse engine and FileReader.
     *
     * @throws DSException DSException
     */
    @Override
    public void execute() throws DSException {
        if (log.isDebugEnabled())
            log.debug(name() + " execute() begin...");

        log.indent(logName);

        // Deferred fetch: memoryCleared is false only when createRelationData2 left a relation
        // waiting for rows.
        if (!memoryCleared) {
            try {
                try {
                    rs = fetchResultSet(dataSourceQuery);
                    // A null result set after a cancel returns early, but the outer finally still
                    // marks the relation finished and closes the log level.
                    if (rs == null && canceled) {
                        return;
                    }
                } catch (Exception e) {
                    // Marks the input relation finished before failing, so its consumers stop
                    // waiting.
                    IRelationData relationData = getInputRelationData();

                    if (relationData instanceof ResultSetStreamRelationData) {
                        ((ResultSetStreamRelationData) relationData).appendFinished();
                    } else if (relationData instanceof Relation4ResultSetPool) {
                        ((Relation4ResultSetPool) relationData).appendFinished();
                    }
                    throw new DSException(2136, new Object[]{e.getMessage()}, e);
                }

                fetchMessage.setFetchDate(System.currentTimeMillis());
                fetchMessage.setFetchTime(System.currentTimeMillis());

                // Check the procedure Params isPushDown.
                boolean pushDowanDuration = false;
                boolean pushDowanMaxRows = false;
                // The pushdown flags for duration and max rows are read from the procedure or
                // query object and copied onto the relation. Both stay false when no DbQuery
                // exists.
                if (engine instanceof UProcedureEngine) {
                    DbProcedure dbProcedure = ((UProcedureEngine) engine).getDbProcedure();
                    pushDowanDuration = dbProcedure.isPushDowanDuration();
                    pushDowanMaxRows = dbProcedure.isPushDowanMaxRows();
                } else {
                    DbQuery dbQuery = engine.getDBQuery();
                    if (dbQuery != null) {
                        pushDowanDuration = dbQuery.isPushDowanDuration();
                        pushDowanMaxRows = dbQuery.isPushDowanMaxRows();
                    }
                }

                IRelationData inputRelationData = getInputRelationData();

                if (inputRelationData instanceof Relation4ResultSetPool) {
                    Relation4ResultSetPool pool = (Relation4ResultSetPool) inputRelationData;
                    pool.setPushDownDuration(pushDowanDuration);
                    pool.setPushDownMaxRows(pushDowanMaxRows);

                    // The pool reads all rows into memory, after which the engine can be released
                    // right away.
                    pool.fetchData(rs);
                    closeResource();
                } else if (inputRelationData instanceof ResultSetStreamRelationData) {
                    ResultSetStreamRelationData streamRelationData = (ResultSetStreamRelationData) inputRelationData;
                    streamRelationData.setPushDownDuration(pushDowanDuration);
                    streamRelationData.setPushDownMaxRows(pushDowanMaxRows);
                    try {
                        // The stream relation keeps reading from rs, so the engine is not released
                        // here. Release comes through the close listener registered below.
                        streamRelationData.setResultset(rs);
                    } catch (DSException dse) {
                        streamRelationData.appendFinished();
                        throw new DSException(2136, new Object[]{dse.getMessage()}, dse);
                    } finally {
                        streamRelationData.addCloseResourceListener(this);
                        // The stream relation itself is the cancel target, even when the field
                        // relationData holds a wrapper around it.
                        activeRelation = streamRelationData;
                    }
                }
            } catch (DSException e) {
                // Failures after a cancel are only logged, so a cancelled run ends without an
                // exception.
                if (!canceled) {
                    isError = true;
                    throw e;
                } else {
                    log.debug("The statement was canceled.");
                }
            } finally {
                // Runs on every path, including the early return, so relationData is always marked
                // finished.
                if (relationData instanceof Relation4ResultSetPool) {
                    ((Relation4ResultSetPool) relationData).appendFinished();
                } else if (relationData instanceof ResultSetStreamRelationData) {
                    ((ResultSetStreamRelationData) relationData).appendFinished();
                }
                log.deIndent(logName);

            }
        } else {
            try {
                // Rows are already in memory, so only the engine needs releasing.
                closeResource();
            } catch (DSException e) {
                isError = true;
                throw e;
            } finally {
                log.deIndent(logName);
            }
        }

        if (log.isDebugEnabled())
            log.debug(name() + " execute() end.");
    }

    /**
     * Check whether expression is built correctly
     *
     * @param exp expression
     * @throws DSException DSException
     */
    private void checkExpression(IExpression exp) throws DSException {
        if (exp != null) {
            // Checks the expression against the attribute container; a null expression is not
            // checked.
            ExpressionInit expInit = new ExpressionInit(attributeContainer);
            expInit.check(exp);
        }
    }

    private AttributeContainer createAttributeContainer(DataSourceQuery query) throws DSException {
        // First pass: the container for the displayed names provides the output formula names
        // whose dependencies must be resolved.
        AttributeContainer atc = buildAttributeContainer(query);

        JetUUniverse catalog = query.getCatalog();
        String dataSourceName = query.getDataSourceName();
        String[] allMapppingNames = query.getMappingNames();
        String[] allFormulaNeeded = atc.getOutputFunctionMappingNames();

        // Resolves the formulas needed by those outputs into the database fields and further
        // formulas they depend on.
        FormulaEnvTools tranformTool = new FormulaEnvTools(allFormulaNeeded, new FormulaFetcher4Universe(catalog, dataSourceName, RawDataQueryTools.getReportDefineJetRptFormulas(query)));
        String[] needDbFieldMappingNames = tranformTool.getAllNeedDbFieldMappingNames();
        String[] needFormulaMappingNames = tranformTool.getAllNeedFormulaMappingNames();
        List mappinNames = new java.util.ArrayList();
        for (String allMapppingName : allMapppingNames) {
            mappinNames.add(allMapppingName);
        }

        // Dependencies are merged case-insensitively without duplicates, keeping the displayed
        // names first. For example, [A, F1], where F1 needs b and F2, gives [A, F1, b, F2].
        for (int i = 0, n = needDbFieldMappingNames.length; i < n; i++) {    //Include DB and Common formula's db dependents
            String needDbFieldMappingName = needDbFieldMappingNames[i];
            boolean hasFound = false;
            for (int k = 0; k < mappinNames.size(); k++) {
                if (needDbFieldMappingName.equalsIgnoreCase((String) mappinNames.get(k))) {
                    hasFound = true;
                    break;
                }
            }
            if (!hasFound)
                mappinNames.add(needDbFieldMappingNames[i]);
        }

        for (int i = 0, n = needFormulaMappingNames.length; i < n; i++) {
            String needFormulaMappingName = needFormulaMappingNames[i];
            boolean hasFound = false;
            for (int k = 0; k < mappinNames.size(); k++) {
                if (needFormulaMappingName.equalsIgnoreCase((String) mappinNames.get(k))) {
                    hasFound = true;
                    break;
                }
            }
            if (!hasFound)
                mappinNames.add(needFormulaMappingNames[i]);
        }
        // Second pass over the extended names. The display names are reset so that only the
        // requested names are shown.
        AttributeContainer result = createContainer(query, (String[]) mappinNames.toArray(SFT.ZERO_STRING_ARRAY));
        result.setDisplayMappingNames(query.getMappingNames());
        if (isObjectDriver(query)) {
            result.setIsOOJDBC(true);
        } else {
            result.setIsOOJDBC(false);
        }
        // A user-defined SQL query also takes the connection's qualified name pattern.
        if (isUserDefinedQuery(query)) {
            //Get QualifiedNameOption
            result.setQlfOpt(catalog.getDatabase(dataSourceName).getConnection().getQualifiedNamePattern());
            result.setUserDefineSQLStatement(true);
        } else {
            result.setUserDefineSQLStatement(false);
        }
        return result;
    }

    /**
     * Check whether user defined query or not.
     *
     * @param query the query is to run
     * @return boolean  whether user defined query or not.
     * @throws DSException
     */
    private boolean isUserDefinedQuery(DataSourceQuery query) throws DSException {
        JetUQueriable queriable = RawDataQueryTools
                .getJetUQueriable(query.getCatalog(), query.getDataSourceName(), query.getQueryName());

        if (queriable instanceof JetUQuery) {
            JetUQuery jetUQuery = (JetUQuery) queriable;

            JetUConnection jetUConnection = jetUQuery.getDatabase().getConnection();

            // An object-driver connection never counts as user-defined, even when the query has
            // its own statement.
            if (jetUConnection instanceof JetUJDBCConnection
                    && "com.mirevo.jdbc.obj.ObjectDriver".equals(((JetUJDBCConnection) jetUConnection)
                    .getConnectionInfo().getDriver())) {
                return false;
            }

            String uds = jetUQuery.getPsqlQuery().getUserDefinedQueryStmt();
            // The query is user-defined when its user-defined statement text is not blank.
            return !StringTools.isEmptyStringWithTrim(uds);
        }
        return false;
    }

    /**
     * Check whether object driver of not.
     *
     * @return boolean whether object driver of not
     * @throws DSException
     */
    private boolean isObjectDriver(DataSourceQuery query)
            throws DSException {
        JetUQueriable queriable = RawDataQueryTools
                .getJetUQueriable(query.getCatalog(), query.getDataSourceName(), query.getQueryName());

        // Any queriable whose database connection is a JDBC connection with the object driver
        // class, compared ignoring case, counts as object-driver.
        JetUConnection jetUConnection = queriable.getDatabase().getConnection();

        if (jetUConnection instanceof JetUJDBCConnection
                && ((JetUJDBCConnection) jetUConnection).getJdbcDriver()
                .equalsIgnoreCase("com.mirevo.jdbc.obj.ObjectDriver")) {
            return true;
        }
        return false;
    }

    private AttributeContainer createContainer(DataSourceQuery query, String[] mappingNames) throws DSException {
        String[] nameArr = query.getMappingNames();
        JetUUniverse catalog = query.getCatalog();
        String dataSourceName = query.getDataSourceName();
        Hashtable relationModels = new Hashtable();
        AttributeContainer container = new AttributeContainer();
        DSDataField dbField = null;
        JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(query.getCatalog(), query.getDataSourceName(), query.getQueryName());
        // The raw-data filter's dependencies are added below, so the local filter can be evaluated
        // against the container.
        IExpression flrCondExp = query.getFilters();
        JetUResourceEntity resourceEntity = null;

        int size = mappingNames.length;
        for (int i = 0; i < size; i++) {
            resourceEntity = catalog.getResourceByName(dataSourceName, null, mappingNames[i]);
            if (resourceEntity == null) {
                continue;
            }
            if (resourceEntity instanceof JetUCompColQueryField) {
                resourceEntity = catalog.getResourceByName(dataSourceName, query.getQueryName(),
                        mappingNames[i]);
            }
            dbField = QueryTransform.createRdbDataField(resourceEntity, relationModels);
            if (dbField != null) {
                container.add(dbField);
            }

        }

        String[] formulaNames = null;
        FormulaEnvTools tranformTool = null;
        if (flrCondExp != null) {
            // Fields referenced directly by the filter are added only if no element with that
            // alias exists yet.
            String[] constExpNames = ExpressionToolKit.getDependentRefNames(flrCondExp);
            if (constExpNames != null) {
                for (int i = 0, n = constExpNames.length; i < n; i++) {
                    if (container.getElementByAliasName(constExpNames[i]) == null) {
                        resourceEntity = catalog.getResourceByName(dataSourceName, null, constExpNames[i]);
                        if (resourceEntity == null) {
                            continue;
                        }
                        dbField = QueryTransform.createRdbDataField(resourceEntity, relationModels);
                        if (dbField != null) {
                            container.add(dbField);
                        }
                    }
                }
            }

            String[] needToFind = null;
            // Formulas used by the filter are resolved to the database fields they need, which are
            // added the same way.
            formulaNames = ExpressionToolKit.getDependentForNames(flrCondExp);
            if (formulaNames != null) {
                tranformTool = new FormulaEnvTools(formulaNames, new FormulaFetcher4Universe(catalog, dataSourceName, RawDataQueryTools.getReportDefineJetRptFormulas(query)));
                needToFind = tranformTool.getAllNeedDbFieldMappingNames();
            }

            if (needToFind != null) {
                for (int i = 0, n = needToFind.length; i < n; i++) {
                    if (container.getElementByAliasName(needToFind[i]) == null) {
                        resourceEntity = catalog.getResourceByName(dataSourceName, null, needToFind[i]);
                        if (resourceEntity == null) {
                            continue;
                        }
                        dbField = QueryTransform.createRdbDataField(resourceEntity, relationModels);
                        if (dbField != null) {
                            container.add(dbField);
                        }
                    }
                }
            }
        }

        ParameterValueList parameters = query.getParameterValues();
        // Unlike buildAttributeContainer, parameters are added only when the list is non-null and
        // non-empty.
        if (parameters != null && parameters.size() > 0) {
            ParamDesc[] paraDesc = parameters.getParameterDescriptions();
            for (ParamDesc param : paraDesc) {
                container.add(QueryTransform.createParameterMapping(catalog, dataSourceName, queriable, param));
            }
        }

        FormulaMapping formulaMapping = null;
        for (String mapName : mappingNames) {
            resourceEntity = catalog.getResourceByName(dataSourceName, null, mapName);
            if (resourceEntity instanceof JetUFormula) {
                formulaMapping = QueryTransform.createFormulaMapping((JetUFormula) resourceEntity);
                formulaMapping.dump();
                container.add(formulaMapping);
            }
        }

        for (Object obj : query.getReportFormulas().values()) {
            JetUFormula formula = (JetUFormula) obj;
            if (QueryTransform.isConstantFormula(formula) || QueryTransform.isPass1Formula(formula)) {
                container.add(QueryTransform.createFormulaMapping(formula));
            }
        }

        //add dependent formulas into attribute container.
        if (flrCondExp != null && formulaNames != null) {
            for (int i = 0, n = formulaNames.length; i < n; i++) {
                if (container.getElementByAliasName(formulaNames[i]) == null) {
                    resourceEntity = catalog.getResourceByName(dataSourceName, null, formulaNames[i]);
                    if (resourceEntity instanceof JetUFormula) {
                        if (container.getElementByAliasName(formulaNames[i]) == null) {
                            formulaMapping = QueryTransform.createFormulaMapping((JetUFormula) resourceEntity);
                            if (log.isDebugEnabled())
                                formulaMapping.dump();
                            container.add(formulaMapping);
                        }
                    }
                }
            }
            String[] allFormulas = tranformTool.getAllNeedFormulaMappingNames();
            if (allFormulas != null && allFormulas.length > 0) {
                for (int i = 0, n = allFormulas.length; i < n; i++) {
                    if (container.getElementByAliasName(allFormulas[i]) == null) {
                        resourceEntity = catalog.getResourceByName(dataSourceName, null, allFormulas[i]);
                        if (resourceEntity instanceof JetUFormula) {
                            if (container.getElementByAliasName(allFormulas[i]) == null) {
                                formulaMapping = QueryTransform.createFormulaMapping((JetUFormula) resourceEntity);
                                if (log.isDebugEnabled())
                                    formulaMapping.dump();
                                container.add(formulaMapping);
                            }
                        }
                    }
                }

            }
        }

        if (queriable instanceof JetUQuery) {
            FormulaMapping formula = QueryTransform.createFormulaMapping(((JetUQuery) queriable).getWhereFormula());
            if (null != formula) {
                try {
                    FormulaImpl formulaExp = new FormulaImpl(formula.getAliasName());
                    EqualsImpl eqExp = new EqualsImpl();
                    IConstant con = new ConstantImpl("");
                    con.setValue("true");
                    container.setWhereFormulaExpression(new BinaryConditionExpressionImpl(eqExp, formulaExp, con));//NOSONAR
                    container.setWhereFormula(formula);
                } catch (ConditionException e) {
                    assert false : "Build where formula expression error!";
                }
            }
        }

        // The relation models collected while building fields are registered with the container
        // under their keys.
        Enumeration keys = relationModels.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            container.addRelationModelFromParse(key, (RdbRelationModel) relationModels.get(key));
        }

        // Display names are the query's original names, not the extended list.
        container.setDisplayMappingNames(nameArr);
        return container;
    }


    public static void updateAttributeContainer(JetUQueriable queriable, UQueryEngine engine, AttributeContainer attributeContainer) throws DSException {
        if (engine instanceof UUDSEngine) {

            // A user data source with specified metadata keeps its indexes as they are. Any other
            // UUDSEngine marks the container as user SQL and resets database field indexes to -1.
            if (queriable instanceof JetUUserDataSource
                    && ((JetUUserDataSource) queriable).isSpecifyMetaData())
                return;
            attributeContainer.setUserDefineSQLStatement(true);
            JDSDataField[] dsDataFields = attributeContainer.getAllDBFields();
            for (int i = 0; i < dsDataFields.length; i++) {
                if (dsDataFields[i] instanceof RdbDataField) {
                    ((RdbDataField) dsDataFields[i]).setFieldIndex(-1);
                }
            }
        } else if (engine instanceof UFileQueryEngine
                || engine instanceof UProcedureEngine) {
            //Do nothing
        } else {
            if (attributeContainer.isUserDefineSQLStatement()) {
                // Update the fieldIndex in attributeContainer.
                if (engine instanceof UPsqlQueryEngine) {
                    // For customized SQL, indexes follow the parsed select list from 1. For
                    // example, [C, A] gives C 1 and A 2; names not found still use up an index.
                    Vector selColMappingNamesFromParse = ((UPsqlQueryEngine) engine).getPsqlQuery().getSelColMappingNamesFromParse();
                    int index = 1;
                    if (selColMappingNamesFromParse != null && selColMappingNamesFromParse.size() > 0) {
                        // The select list order of a customized query may differ from the container, so reset the fieldIndex.
                        attributeContainer.setPrepareSelColIndexs(true);
                        for (int i = 0; i < selColMappingNamesFromParse.size(); i++) {
                            JAttribute attr = attributeContainer.getElementByAliasName((String) selColMappingNamesFromParse.elementAt(i));
                            if (attr instanceof DSDataField) {
                                ((DSDataField) attr).setFieldIndex(index);
                            } else if (attr instanceof JFieldMapping) {
                                ((JFieldMapping) attr).setFieldIndex(index);
                            }
                            index++;
                        }
                    }
                }
            } else {
                // Otherwise indexes follow the engine's columns, starting at colDescs[1]. Only
                // matched attributes advance the index: for [x, A, Z, B] with Z unknown, A is 1
                // and B is 2.
                JRColDesc[] colDescs = engine.getColDescs();
                int index = 0;
                for (int i = 1, n = colDescs.length; i < n; i++) {
                    JAttribute attr = attributeContainer.getElementByAliasName(colDescs[i].getColName());
                    if (attr instanceof DSDataField) {
                        ((DSDataField) attr).setFieldIndex(++index);
                    } else if (attr instanceof JFieldMapping) {
                        ((JFieldMapping) attr).setFieldIndex(++index);
                    }
                }
            }
        }
    }

    /**
     * Close JetUUniverse related resources
     *
     * @throws DSException DSException
     */
    @Override
    public void closeResource() throws DSException {
        if (log.isDebugEnabled())
            log.debug(name() + " closeResource() begin...");

        // clearMem comes before end. An SQLException from end is only logged, and the engine
        // reference is dropped in any case.
        if (engine != null) {
            if (!engineReleased) {
                engineReleased = true;
                engine.clearMem();
                try {
                    engine.end();    //clear associated db handles
                } catch (SQLException e) {
                    if (log.isDebugEnabled())
                        log.debug("Close ResultSet Error ! " + e.getMessage());
                }
            }
            engine = null;
        }

        if (log.isDebugEnabled())
            log.debug(name() + "  closeResource() end.");
    }


    /**
     * This method need be invoked after the resultset
     *
     * @return Mapping names of specified data source
     * @throws DSException DSException
     */
    @Override
    public String[] getUDSMappingNames() throws DSException {
        // Only meaningful after a result set is fetched; before that it returns null.
        if (rs == null) {
            return null;
        }

        if (!StringTools.isEmptyStringArray(udsMappingNames)) {
            return udsMappingNames;
        }

        try {
            List mappingNameList = new ArrayList();
            JetUQueriable queriable = RawDataQueryTools.getJetUQueriable(dataSourceQuery);
            if (queriable instanceof JetUUserDataSource) {
                JetUUserDataSource jetUUserDataSource = (JetUUserDataSource) queriable;
                if (jetUUserDataSource.isSpecifyMetaData()) {
                    // With specified metadata, the resource name of every declared column is
                    // returned in declared order, without reading the result set.
                    List udsFields = jetUUserDataSource.getColumns();
                    for (int i = 0; i < udsFields.size(); i++) {
                        mappingNameList.add(((JetUUDSField) udsFields.get(i)).getResourceName());
                    }
                    return (String[]) mappingNameList.toArray(SFT.ZERO_STRING_ARRAY);
                } else {
                    Vector udsFields = jetUUserDataSource.getColumns();
                    ResultSetMetaData meta = rs.getMetaData();
                    int colCount = meta.getColumnCount();
                    String mappingName = null;
                    for (int i = 0; i < colCount; i++) {
                        // Result set columns are 1-based, hence i + 1.
                        mappingName = meta.getColumnName((i + 1));
                        String resourceName = this.findResourceName(mappingName, udsFields);//NOSONAR
                        // containsIgnoreCase must run first, because getCurrentMappingName reads
                        // the match it just found. Columns with no UDS field or no mapping are
                        // dropped.
                        if (!StringTools.isEmptyStringWithTrim(resourceName) && resourceContainer.containsIgnoreCase(resourceName)) {
                            mappingNameList.add(resourceContainer.getCurrentMappingName());
                        }
                    }
                    return (String[]) mappingNameList.toArray(SFT.ZERO_STRING_ARRAY);
                }
            } else {
                // Non-UDS queriables give an empty array, not null.
                return SFT.ZERO_STRING_ARRAY;
            }
        } catch (SQLException e) {
            throw new DSException(2086, e);
        }
    }

    private String findResourceName(String originColName, List udsFields) {
        // The first field whose column name matches, ignoring case, wins. The empty string means
        // no match, which the caller rejects.
        for (int j = 0; j < udsFields.size(); j++) {
            if (originColName.equalsIgnoreCase(((JetUUDSField) udsFields.get(j)).colName.get())) {
                return ((JetUUDSField) udsFields.get(j)).getResourceName();
            }
        }
        return "";
    }

    /**
     * cancel
     *
     * @param event query cancel event
     */
    @Override
    public void cancel(CancelEvent event) throws DSException {
        // The active relation is stopped first, under its monitor, then the running statement.
        // canceled takes the statement's return value, which later silences fetch errors.
        cancelEvent = event;
        if (activeRelation != null) {
            synchronized (activeRelation) {
                try {
                    activeRelation.cancel(event);
                } catch (DSException exception) {
                    if (log.isDebugEnabled())
                        log.debug("Cancel relation data error occurs!");
                    throw exception;
                }
            }
        } else {
            if (relationData instanceof Relation4ResultSetPool) {
                ((Relation4ResultSetPool) relationData).cancel(event);
            }
            if (relationData instanceof ResultSetStreamRelationData) {
                ((ResultSetStreamRelationData) relationData).cancel(event);
            }
        }

        // Cancel the running statement.
        if (engine instanceof UProcedureEngine) {
            DbProcedure dbProcedure = ((UProcedureEngine) engine).getDbProcedure();
            canceled = dbProcedure.cancel();
        } else {
            // No statement cancel happens once closeResource has cleared the engine, or when the
            // engine has no DbQuery.
            if (engine != null) {
                DbQuery dbQuery = engine.getDBQuery();
                if (dbQuery != null) {
                    canceled = dbQuery.cancel(event);
                }
            }
        }
    }

    // A parameter-built-in query has its distinct pushed down to the database, so the local distinct is turned off.
    private void createEngine(JetUQueriable queriable, boolean localDistinct, RelationOption relationOption) {
        // When localDistinct is false, or the queriable is of another type, the options stay as
        // built.
        if (localDistinct && (queriable instanceof JetUParamBuildInUQuery || queriable instanceof JetUParamBuildInFileQuery)) {
            relationOption.setDistinct(false);
            if (log.isDebugEnabled())
                log.debug(name() + "  resetLocalDistinct... to bind parameter value, the distinct has been push down dbms, so need not do local again.");
        }
    }

    /**
     * Return query engine name.
     *
     * @return name with data source, query and raw data id
     */
    public String name() {
        String dsName = "";
        String qName = "";
        int rId = -1;
        // Any Throwable from the query getters is ignored, leaving the defaults. For example, a
        // missing query prints "dataSourceName:/queryName:/rid:-1".
        if (dataSourceQuery != null) {
            try {
                dsName = dataSourceQuery.getDataSourceName();
                qName = dataSourceQuery.getQueryName();
                rId = dataSourceQuery.getRawDataId();
            } catch (Throwable e) {
            }
        }
        return "ProductQueryEngineImpl(dataSourceName:" + dsName + "/queryName:" + qName + "/rid:" + rId + ")";

    }
}
