/*
 * Runs a relational query against web-service XML data and exposes the result through a wrapper
 * whose real data is set once execution finishes. The constructor builds the executor environment
 * and the result metadata, adding one column when a system refresh time is requested. execute()
 * fetches one set of relations per XML instance source, evaluates the relation expression tree
 * over them, and then optionally repacks the result into a pool and appends the fetch-time column.
 * The cancel flag and the max-duration clock are checked between these stages. When execution
 * fails, is cancelled or times out, the wrapper is given an empty, finished pool instead.
 */
package jet.dataengine8.core.queryengine.impl;

import com.mirevo.dataservice.api.expression.relational.IBinaryRelationExpression;
import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.expression.relational.ISingleRelationExpression;
import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;
import com.mirevo.dataservice.api.expression.relational.op.ISingleRelationOperator;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JDataField;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.api.schema.relational.JRelationalSchema;
import com.mirevo.dataservice.expression.executor.IRelationOperatorExecutor;
import com.mirevo.dataservice.expression.executor.RelationOpExecutorFactory;
import com.mirevo.dataservice.expression.executor.XMLQueryExecutor;
import com.mirevo.dataservice.expression.executor.impl.IExpressionExecutorEnv;
import com.mirevo.dataservice.expression.variable.XMLRelationModelExpressionImpl;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.LocalConvertRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.RelationOption;
import com.mirevo.dataservice.relational.ResultSetAdapterRelationData;
import com.mirevo.dataservice.relational.localrelation.extend.ExtendableRelationData;
import com.mirevo.dataservice.relational.swap.Relation4ResultSetPool;
import com.mirevo.dataservice.relational.swap.RelationPool;
import com.mirevo.dataservice.schema.relational.TransformDataField;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.schema.relational.datasource.ITransformToRelation;
import com.mirevo.dataservice.schema.relational.datasource.xml.IXmlMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelation;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelationRule;
import com.mirevo.webservice.policy.PolicyMap;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.XMLInstanceSource;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.OperatorToolKit;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.queryengine.XMLDataSourceQueryEngine;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.dataengine8.core.queryengine.transform.ExtendedDataProviderimpl;
import jet.dataengine8.core.queryengine.transform.WebServiceDataSourceQueryInfo;
import jet.universe.JetUWebServiceConnection;
import jet.universe.webservice.policy.JetUPolicyMap;

import org.w3c.dom.Element;

public final class WebServiceDataSourceQueryEngineImpl extends AQueryEngine implements XMLDataSourceQueryEngine {
    private final DSLog logger = DSLog.getDSLog(getClass().getName());

    /**
     * Same object passed to the superclass constructor, kept under its concrete type for the
     * web-service-specific getters.
     */
    private WebServiceDataSourceQueryInfo webServiceQueryInfo;

    /**
     * Volatile because cancel() sets it from another thread while execute() polls it between
     * stages and inside the recursive evaluation.
     */
    private volatile boolean cancelled = false;

    private IExpressionExecutorEnv executorEnv;

    /**
     * Keyed by record model; filled by fetchAllResultSets() and read by executeExpression() at
     * each model leaf. closeResource() closes every value.
     */
    private Map resultSets;//result sets fetched from the xml data source

    /**
     * Non-null only while fetchAllResultSets() runs, so cancelExecutors() can reach the executors
     * still working.
     */
    private XMLQueryExecutor[] executors;

    /**
     * The most recently created operator executor, kept so cancel() can forward the event to the
     * operator currently running.
     */
    private IRelationOperatorExecutor currentOperatorExecutor;
    private boolean hasMaxDuration;
    /**
     * Clock reading taken in execute(); meaningful only when hasMaxDuration is true.
     */
    private long startTime;

    /**
     * Set when the constructor cannot build the metadata; execute() rethrows it before doing any
     * work.
     */
    private DSException initError;

    public WebServiceDataSourceQueryEngineImpl(WebServiceDataSourceQueryInfo xmlQueryInfo) {
        super(xmlQueryInfo);
        this.webServiceQueryInfo = xmlQueryInfo;

        if (logger.isDebugEnabled()) {
            logger.debug(name() + " WebServiceDataSourceQueryEngineImpl construction.");
        }

        // Environment shared by every operator executor that executeExpression() creates, carrying
        // formulas, options and special fields from the query info.
        executorEnv = new IExpressionExecutorEnv();
        executorEnv.setConstantFormulaValues(xmlQueryInfo.getConstantFormulaValues());
        executorEnv.setContainer(xmlQueryInfo.getAttributeContainer());
        executorEnv.setJavaFormula(xmlQueryInfo.getJavaFormula());
        executorEnv.setOptions(xmlQueryInfo.getOptions());
        executorEnv.setSpecialFields(xmlQueryInfo.getSpecialFields());

		JRelationMetaData relationMetaData = null;
		String relationExpression = null;

		// A ConditionException here leaves relationMetaData null and stores the error instead of
		// throwing, so the engine can still be built and report the failure from execute().
		try {
			IRelationExpression relExp = queryInfo.getRelationExpression();
			relationExpression = relExp.toExpString();
			
			//get the relation meta data
			relationMetaData = relExp.getResultMetaData();
		} catch (ConditionException e) {
			isError = true;
			initError = new DSException(11314, e);
		}

		// relationExpression is still null here if the expression could not be read.
		logger.info(1020, new Object[]{relationExpression});
        
        // Caps how many records the wrapper will take.
        long maxFetchRecord = Math.min(webServiceQueryInfo.getOptions().getMaxRecords(), webServiceQueryInfo.getOptions().getMaxRecords());
        int encodingPattern = getEncodingPattern();
        
        // Adds exactly one attribute for the fetch time after the query's own columns; execute()
        // later fills its value through ExtendableRelationData.
        if (xmlQueryInfo.getNeedSystemRefreshTime()) {
            try {
                // extend the meta data
                DbColDesc[] dbColDesc = new DbColDesc[1];
                dbColDesc[0] = createColDescForFetchTime(relationMetaData);

                JAttribute[] jattribute = new JAttribute[1];
                for (int i = 0; i < jattribute.length; i++) {
                    jattribute[i] = createJAttribue(dbColDesc[i]);
                }

                relationMetaData = new RelationMetaData(relationMetaData, new RelationMetaData(jattribute));
            } catch(Exception e) {
                isError = true;
            	initError = new DSException(11314, e);
            }
        }
        
        // The wrapper holds only metadata for now; execute() or finishWithEmptyPool() later
        // supplies the real data.
        relationData = new LocalConvertRelationData(webServiceQueryInfo.getTimeZone(), relationMetaData, maxFetchRecord, encodingPattern);
    }

    /**
     * Delegates to closeResource(), which runs under the lock.
     */
    public void close() throws DSException {
        closeResource();
    }

    public int type() {
        return 0;
    }

    public void execute() throws DSException {
        if (logger.isDebugEnabled()) {
            logger.debug(name() + " execute() begin...");
        }

        // The wrapper gets null data so readers see that no result exists, and the construction
        // error is raised.
        if (initError != null) {
        	((LocalConvertRelationData) relationData).setRealData(null);
        	throw initError;
        }
        
        setFetchTimes();

        fetchMessage.setFetchStartTime(System.currentTimeMillis());

        // Only a positive max duration switches on the timeout checks; -1 and 0 both mean no
        // limit.
        long duration = webServiceQueryInfo.getOptions().getMaxDuration();
        if (duration != -1 && duration > 0) {
            hasMaxDuration = true;
            startTime = System.currentTimeMillis();
        }

        // Cleared only after the real data is set. Exceptions and the early returns after
        // isStopped() both leave it true, so the finally block installs an empty pool.
        boolean abnormalExit = true;

        try {
            //fetch result sets that act as the data source
            resultSets = fetchAllResultSets();

            // Each stop check also installs the empty pool, so an early return still leaves the
            // wrapper with readable data.
            if (isStopped())
                return;

            //evaluate the expression and get the final results
            IRelationData rawRelationData = executeExpression(resultSets, queryInfo.getRelationExpression());

            if (isStopped())
                return;

            IExpression expression = queryInfo.getRelationExpression();
            int expressionType = expression.expressionType();
            // For a single-operand extend operator, the raw result is copied into a
            // Relation4ResultSetPool built from its own attributes. The raw data is closed and
            // replaced by the pool.
            if (ExpressionToolKit.isSingleRelationExp(expressionType) && OperatorToolKit.isExtend(((ISingleRelationExpression)expression).getOperator().operatorType())) {
                RelationOption option = null;
                Relation4ResultSetPool pool = null;
                ResultSetAdapterRelationData data = new ResultSetAdapterRelationData(rawRelationData);
                AttributeContainer container = new AttributeContainer();

                RelationMetaData rmd = (RelationMetaData)rawRelationData.getMetaData();
                JAttribute[] attrs = rmd.getAttributes();
                for (int i = 0; i < attrs.length; i++) {
                    container.add(attrs[i]);
                }

                option = new RelationOption(queryInfo.getOptions(), attrs, specialFields);
                pool = new Relation4ResultSetPool(container, option);

                pool.fetchData(data);

                rawRelationData.close();
                rawRelationData = pool;
            }

            if (isStopped())
                return;

            // Wraps the result so every row also carries the fetch start time in the extra column
            // that the constructor added to the metadata.
            if (queryInfo.getNeedSystemRefreshTime()) {

                DbValue[] dbValues = createDbVavalueForFetchTimeByExistingRMD(fetchMessage.getFetchStartTime(), relationData.getMetaData());

                ExtendedDataProviderimpl dataProvider = new ExtendedDataProviderimpl(dbValues);
                rawRelationData = new ExtendableRelationData("extendFetchTime", rawRelationData, relationData.getMetaData(), dataProvider);
            }

            ((LocalConvertRelationData)relationData).setRealData(rawRelationData);
            abnormalExit = false;
        } catch (ConditionException e) {
            // The condition error is not passed on; callers see a DSException with code 0.
            throw new DSException(0);
        } finally {
            if (abnormalExit) {
                finishWithEmptyPool();
            }
            fetchMessage.setFetchEndTime(System.currentTimeMillis());
            fetchMessage.setIoTime(0L);
            fetchMessage.setSqlStatement("XML data source have no sqlStatement");
            // relationData can be null if closeResource() ran during execution.
            if (relationData == null) {
                fetchMessage.setTotalFetchedRecord(0L);
                fetchMessage.setTotalRecord(0L);
            } else {
                try {
                    // Counts the rows by opening a relation on the final data and closing it
                    // again. If this fails, both totals are reported as zero.
                    ARelation relation = relationData.createRelation();
                    int size = relation.size();
                    relation.close();
                    fetchMessage.setTotalFetchedRecord(size);
                    fetchMessage.setTotalRecord(size);
                } catch (DSException e) {
                    fetchMessage.setTotalFetchedRecord(0L);
                    fetchMessage.setTotalRecord(0L);
                }
            }

        }

        if (logger.isDebugEnabled()) {
            logger.debug(name() + " execute() end.");
        }
    }

    /** Gives the empty result and true when the query was cancelled or ran past its time. */
    private boolean isStopped() {
        if (cancelled) {
            handleCancelled();
            return true;
        }
        if (isDurationExceeded()) {
            timeOutHandle();
            return true;
        }
        return false;
    }

    /**
     * Compares elapsed milliseconds with the limit using strict greater-than. With a limit of 5000
     * and a start at t, the check is false at t+5000 and true at t+5001.
     */
    private boolean isDurationExceeded() {
        if (hasMaxDuration) {
            long maxDuration = webServiceQueryInfo.getOptions().getMaxDuration();
            if (System.currentTimeMillis() - startTime > maxDuration)
                return true;
        }
        return false;
    }
    
    /**
     * Reads the pattern from the connection of the database that the universe registers under this
     * query's data source name.
     */
    private int getEncodingPattern() {
        String dataSourceName = webServiceQueryInfo.getDataSourceName();
		return webServiceQueryInfo.getUniverse().getDatabase(dataSourceName).getConnection().getEncodingPattern();
    }

    private void handleCancelled() {
        finishWithEmptyPool();
    }

    /**
     * Builds a pool over the wrapper's metadata and marks appending finished, so readers get a
     * complete result with zero rows. If an exception occurs, rp stays null and the wrapper
     * receives null.
     */
    private void finishWithEmptyPool() {
        RelationPool rp = null;

        try {
            IRelationExpression expression;
            expression = webServiceQueryInfo.getRelationExpression();
            // The returned metadata is not used, but a ConditionException from this call skips
            // creating the pool.
            expression.getResultMetaData();
            JRelationMetaData metaData = relationData.getMetaData();
            rp = new RelationPool("", metaData);
            rp.appendFinished();
        } catch (ConditionException e) {
        } catch (DSException e) {
        }
        ((LocalConvertRelationData) relationData).setRealData(rp);
    }

    /**
     * Called when the max duration runs out; the caller stops at the same point it would on
     * cancellation.
     */
    protected void timeOutHandle() {
        finishWithEmptyPool();
    }

    /**
     * Recursively evaluates the relation expression; operator nodes
     * return null once the query is cancelled or the max duration is exceeded.
     */
    private IRelationData
    executeExpression(Map resultSets, IRelationExpression expression) throws DSException, ConditionException {
        // A null return is safe for parents: cancellation and timeout never reverse, so every
        // enclosing node repeats the same check and also returns null before it uses its children.
        int expressionType = expression.expressionType();

        if (ExpressionToolKit.isRelationModelExp(expressionType)) {
            XMLRelationModelExpressionImpl modelExp = (XMLRelationModelExpressionImpl) expression;

            // Leaves are looked up by record model in the map built by fetchAllResultSets(). A
            // model with no fetched entry yields null.
            return (IRelationData) resultSets.get(modelExp.getRecordModel());
        } else if (ExpressionToolKit.isBinaryExp(expressionType)) {
            IBinaryRelationOperator binaryOp = null;

            IBinaryRelationExpression binaryExp = (IBinaryRelationExpression) expression;

            // Left is evaluated before right. collectRecordModels() walks the tree in the same
            // order.
            IRelationData left = executeExpression(resultSets, binaryExp.getExpression1());
            IRelationData right = executeExpression(resultSets, binaryExp.getExpression2());
            if (cancelled || isDurationExceeded()) return null;

            binaryOp = binaryExp.getOperator();
            JRelationMetaData resultMetaData = binaryExp.getResultMetaData();

            // Stored in the field before execute() runs so that a concurrent cancel() can reach
            // this operator.
            currentOperatorExecutor =
                RelationOpExecutorFactory.getBinaryRelationOpExecutor(
                    binaryOp,
                    "anonymous",
                    left,
                    right,
                    resultMetaData,
                    executorEnv);

            return currentOperatorExecutor.execute();
        } else if (ExpressionToolKit.isSingleExp(expressionType)) {
            ISingleRelationOperator singleOp;
            ISingleRelationExpression singleExp = (ISingleRelationExpression) expression;

            IRelationData relationData = executeExpression(resultSets, singleExp.getExpression());
            if (cancelled || isDurationExceeded()) return null;

            singleOp = singleExp.getOperator();
            JRelationMetaData resultMetaData = singleExp.getResultMetaData();

            currentOperatorExecutor =
                RelationOpExecutorFactory.getSingleRelationOpExecutor(
                    singleOp,
                    "anonymous",
                    relationData,
                    resultMetaData,
                    executorEnv);

            return currentOperatorExecutor.execute();
        }

        // Reached only for a node type that none of the branches handle. It returns null when
        // assertions are disabled.
        assert (false) : ("a expression is not binaryExp,SingleExp,XMLRELATIONMODELEXP");
        return null;
    }

    /**
     * Fetch all result sets from the xml data sources,each instance will occupy one 
     * XMLQueryExecutor
     */
    private Map fetchAllResultSets() throws DSException {
        // Models are checked and gathered in left-to-right tree order.
        TransformRelationModel[] transFormModels = collectModels();
        JRelationalSchema[] relationalSchema = webServiceQueryInfo.getRelationalSchemas();

        Vector pool0 = new Vector();
        Vector pool1 = new Vector();

        for (int i = 0; i < transFormModels.length; i++) {
            pool1.addElement(transFormModels[i]);
        }

        TransformRelationModel inputModel = null;
        int len = relationalSchema.length;
        Vector[] vector = new Vector[len];

        // assign each model to the first schema that contains it
        for (int i = 0; i < len; i++) {
            JRelationalSchema schema = relationalSchema[i];
            vector[i] = new Vector();

            for (int j = 0; j < pool1.size(); j++) {
                TransformRelationModel relModel = (TransformRelationModel) pool1.elementAt(j);
                JRelationModel schemaRelationModel = schema.getRelationModel(relModel.getName());

                if (schemaRelationModel != null) {
                    vector[i].addElement(relModel);
                } else {
                    pool0.addElement(relModel);
                }
            }

            // pool0 holds the leftovers from this pass and becomes the input for the next schema.
            pool1.clear();

            for (int j = 0; j < pool0.size(); j++) {
                pool1.addElement(pool0.elementAt(j));
            }

            pool0.clear();
        }

        //collect the result sets
        Map results = new HashMap();
        
        XMLInstanceSource[] instanceSource = webServiceQueryInfo.getInstanceSource();
 
        // The cast requires the data source's connection to be a web-service connection. The
        // connection supplies the optional policy map and the WSDL version.
        JetUWebServiceConnection con = (JetUWebServiceConnection)webServiceQueryInfo.getUniverse().getDatabase(webServiceQueryInfo.getDataSourceName()).getConnection();
        JetUPolicyMap jetUPolicyMap = con.getJetUPolicyMap();
        PolicyMap policyMap = null;
        
        if (jetUPolicyMap != null) {
        	policyMap = jetUPolicyMap.getPolicyMap();
        }
        String version = con.getWsdlVersion();
        Hashtable htSecurityInfos = webServiceQueryInfo.getSecurityInfos();
      
 
        Element[][] inputElements = webServiceQueryInfo.getInputElements();
        
        // Index i pairs instance source i with the model group of schema i and with
        // inputElements[i]. This requires at least as many schemas and input-element rows as
        // instance sources.
        executors = new XMLQueryExecutor[instanceSource.length];

        for (int i = 0; i < instanceSource.length; i++) {

			XMLQueryExecutor theExecutor = new XMLQueryExecutor();
			executors[i] = theExecutor;

			TransformRelationModel[] relModels = (TransformRelationModel[]) vector[i].toArray(new TransformRelationModel[0]);

			if (logger.isDebugEnabled()) {
				logger.debug(name() + "  handleXmlExp(): for instanceSource[" + i + "]: " + instanceSource[i]
						+ ", transModels: " + vector[i] + ", inputElements: " + inputElements + ", policyMap: " + policyMap
						+ ", htSecurityInfos = " + htSecurityInfos + ", version = " + version);
			}

			// Maps from all instances are merged into one. If two instances return the same key,
			// the later one wins.
			Map theResults = theExecutor.getAllResultSets(relModels, instanceSource[i], inputElements[i], policyMap, htSecurityInfos, version);
			results.putAll(theResults);

			// The slot is cleared once this instance finishes, so cancel() only reaches executors
			// that are still fetching.
			executors[i] = null;
		}

        executors = null;

        return results;
    }

    /**
     * Every leaf of the expression tree must be an XMLRelationModelExpressionImpl whose record
     * model is a TransformRelationModel; otherwise the casts fail.
     */
    private TransformRelationModel[] collectModels() {
        IRelationExpression expression = webServiceQueryInfo.getRelationExpression();

        List list = new ArrayList();
        collectRecordModels(list, expression);

        int listSize = list.size();
        TransformRelationModel[] models = new TransformRelationModel[listSize];

        for (int i = 0; i < listSize; i++) {
            XMLRelationModelExpressionImpl modelExp = (XMLRelationModelExpressionImpl) list.get(i);
            JRelationModel relationModel = modelExp.getRecordModel();
            assert (relationModel instanceof TransformRelationModel);

            models[i] = (TransformRelationModel) relationModel;

            checkModel(models[i]);
        }

        return models;
    }

    /**
     * Dumps the model, then uses assertions to check that its transform type code is 1 and that
     * each XML rule has one mapping per transform field. Each mapping's target must name an
     * existing data field. With assertions disabled, only the dump and the casts have any effect.
     */
    private void checkModel(TransformRelationModel rm) {
        rm.dump();

        ITransformToRelation tr = rm.getTransformToRelation();
        TransformDataField[] fields = rm.getTransformDataFields();

        assert (tr.getType() == 1);

        XmlTransformToRelation transformToRelation = (XmlTransformToRelation) tr;

        XmlTransformToRelationRule[] rules = transformToRelation.getXmlTransformRules();

        for (int i = 0; i < rules.length; i++) {
            XmlTransformToRelationRule rule = rules[i];
            IXmlMappingRule[] mappingRules = rule.getXmlMappingRules();

            assert (mappingRules.length == fields.length);

            for (int m = 0; m < mappingRules.length; m++) {
                IXmlMappingRule mappingRule = mappingRules[m];
                JDataField dataField = rm.getDataField(mappingRule.getXmlTransformTarget().getTransformDataFieldName());

                assert (dataField != null);
            }
        }
    }

    //collect all leaf expressions that contain a relation model
    private final void collectRecordModels(List list, IRelationExpression expression) {
        int expType = expression.expressionType();

        assert (ExpressionToolKit.isRelationExp(expType));

        // Nodes with this type code are collected as leaves without descending further.
        if (expType == 229440) {
            list.add(expression);
        } else if (ExpressionToolKit.isBinaryExp(expType)) {
            collectRecordModels(list, ((IBinaryRelationExpression) expression).getExpression1());
            collectRecordModels(list, ((IBinaryRelationExpression) expression).getExpression2());
        } else if (ExpressionToolKit.isSingleExp(expType)) {
            collectRecordModels(list, ((ISingleRelationExpression) expression).getExpression());
        } else {
            assert (false) : ("a expression is not binaryExp,SingleExp,XMLRELATIONMODELEXP");
        }
    }

    /**
     * The fetch message and the special fields each read the clock separately, so their values can
     * differ by a few milliseconds.
     */
    private final void setFetchTimes() {
        fetchMessage.setFetchDate(System.currentTimeMillis());
        fetchMessage.setFetchTime(System.currentTimeMillis());

        // Converted to java.sql Date and Time so the special fields can hold them as DbDate and
        // DbTime values.
        specialFields.setFetchDate(new DbDate(new Date(new java.util.Date().getTime())));
        specialFields.setFetchTime(new DbTime(new Time(new java.util.Date().getTime())));
    }

    /**
     * Serializes closeResource(), so two closes cannot race on relationData and the fetched result
     * sets.
     */
    private Object lock = new Object();

    public void closeResource() throws DSException {
        if (logger.isDebugEnabled()) {
            logger.debug(name() + " closeResource() begin...");
        }

        synchronized (lock) {
            // The wrapper is closed only if it is still open, then dropped. The fetched result
            // sets are closed on every call.
            if (relationData != null && !relationData.isClosed()) {
                relationData.close();
            }
            
            relationData = null;

            if (resultSets != null) {
                Iterator iter = resultSets.values().iterator();

                while (iter.hasNext()) {
                    IRelationData relData = (IRelationData) iter.next();
                    relData.close();
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug(name() + "  closeResource() end.");
        }
    }

    /**
     * The flag is set before the executors are cancelled, so execute() and executeExpression()
     * stop at their next check even if forwarding the cancel fails.
     */
    public void cancel(CancelEvent event) throws DSException {
        this.cancelEvent = event;

        cancelled = true;

        cancelExecutors(event);
    }

    /**
     * Both targets may be null or partly cleared at any moment because execute() nulls them as it
     * goes, so each one is checked before use.
     */
    private void cancelExecutors(CancelEvent event) throws DSException {
        if (executors != null) {
            for (int i = 0; i < executors.length; i++) {
                if (executors[i] != null) {
                    executors[i].cancel();
                }
            }
        }

        if (currentOperatorExecutor != null) {
            currentOperatorExecutor.cancel(event);
        }
    }

    /**
     * Used as the prefix of every debug line. Any failure while reading the query info falls back
     * to empty names and rid -1, so logging never throws.
     */
    public String name() {
        String dataSourceName = "";
        String queryName = "";
        int rid = -1;
        if (webServiceQueryInfo != null) {
            try {
                dataSourceName = webServiceQueryInfo.getDataSourceName();
                queryName = webServiceQueryInfo.getQueryName();
                rid = webServiceQueryInfo.getRawDataId();
            } catch (Throwable t) {
            }
        }
        
        return "WebServiceDataSourceQueryEngineImpl" + "(dataSourceName:" + dataSourceName + "/queryName:" + queryName + "/rid:" + rid + ")";
    }
}
