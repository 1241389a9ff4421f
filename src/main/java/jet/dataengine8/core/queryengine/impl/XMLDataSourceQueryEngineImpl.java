/*
 * Runs a relation-expression query against XML data sources and exposes the result through a
 * LocalConvertRelationData shell. The constructor builds an executor environment from the query
 * info and derives result metadata, optionally widened by a fetch-time attribute. execute()
 * collects the XML relation-model leaves of the expression tree and has XMLQueryExecutor turn them
 * into relation data keyed by model. It then evaluates the tree bottom-up through operator
 * executors, optionally repools an extend result and appends the fetch-time column, then attaches
 * the result and records fetch statistics. Cancellation and the max-duration option are checked
 * between stages and swap in an empty pool; closeResource() releases the shell and the fetched
 * result sets under a lock.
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

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.OperatorToolKit;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.queryengine.XMLDataSourceQueryEngine;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.dataengine8.core.queryengine.transform.ExtendedDataProviderimpl;
import jet.dataengine8.core.queryengine.transform.XMLDataSourceQueryInfo;

/**
 * Query engine over an XML data source. The constructor installs a LocalConvertRelationData shell
 * whose real data is attached by execute(); every exit from execute() leaves that shell with
 * either the evaluated relation or an empty pool built on the same metadata (no data when the
 * constructor failed).
 */
public final class XMLDataSourceQueryEngineImpl extends AQueryEngine implements XMLDataSourceQueryEngine {
    private final DSLog logger = DSLog.getDSLog(getClass().getName());
    private XMLDataSourceQueryInfo info;
    /**
     * Volatile because cancel() may run on another thread while execute() polls this flag between
     * stages and before each operator.
     */
    private volatile boolean cancelled = false;
    private IExpressionExecutorEnv executorEnv;
    /**
     * Filled by fetchAllResultSets, read by evaluateExpression for model leaves, and closed by
     * closeResource.
     */
    private Map resultSets;
    /**
     * Non-null only while getAllResultSets runs, so cancelOperators can reach the fetch in
     * progress.
     */
    private XMLQueryExecutor queryExecutor;
    /**
     * Holds the most recently created operator executor, which is what cancelOperators cancels.
     */
    private IRelationOperatorExecutor operatorExecutor;
    /**
     * Set only in execute() when a positive max duration is configured; isTimedOut measures from
     * startTime.
     */
    private boolean hasMaxDuration;
    private long startTime;
    /**
     * Constructor failures are stored here instead of thrown and are rethrown by execute().
     */
    private DSException initError;

	public XMLDataSourceQueryEngineImpl(XMLDataSourceQueryInfo queryInfo) {
    	super(queryInfo);
		info = queryInfo;
        if (logger.isDebugEnabled())logger.debug(this.name() + " XMLDataSourceQueryEngineImpl construction.");
        // This one environment is shared by every operator executor that evaluateExpression
        // creates.
        executorEnv = new IExpressionExecutorEnv();
        executorEnv.setConstantFormulaValues(queryInfo.getConstantFormulaValues());
        executorEnv.setContainer(queryInfo.getAttributeContainer());
        executorEnv.setJavaFormula(queryInfo.getJavaFormula());
        executorEnv.setOptions(queryInfo.getOptions());
        executorEnv.setSpecialFields(queryInfo.getSpecialFields());

        JRelationMetaData expRMD = null;
        String expStr = null;
		// On failure expRMD stays null and the error is recorded, but construction continues so
		// the shell still exists.
		try { 
		    IRelationExpression expression = queryInfo.getRelationExpression();
		    expStr = expression.toExpString();
			expRMD = expression.getResultMetaData();
		} catch (ConditionException e) {
            isError = true;
            initError = new DSException(11314, e);
		}
		logger.info(1020, new Object[]{expStr});
	    long maxrec1 = Math.min(info.getOptions().getMaxRecords(), info.getOptions().getMaxRecords());
        int sqlType = this.encodingPattern();
        // Appends one attribute built from a fetch-time column description after the expression's
        // attributes; execute() later supplies its value through ExtendedDataProviderimpl. The
        // loop runs once because the array has length one.
        if (queryInfo.getNeedSystemRefreshTime()) {
        	try {
				DbColDesc timeCD = createColDescForFetchTime(expRMD);
			    JAttribute []specialAttribute = new JAttribute[1];
				for (int i = 0; i < specialAttribute.length; i++) {
					specialAttribute[i] = createJAttribue(timeCD);
				}
				expRMD = new RelationMetaData(expRMD, new RelationMetaData(specialAttribute));
			} catch (Exception e) {
	            isError = true;
	            initError = new DSException(11314, e);
			}
        }
		
        // Created even after an error, because setEmptyRealData and the fetch-time extension both
        // read their metadata from this shell.
        this.relationData = new LocalConvertRelationData(info.getTimeZone(), expRMD, maxrec1, sqlType);
	}

	@Override
	public void close() throws DSException {
        this.closeResource();
	}

	@Override
	public int type() {
		return 0;
	}

	@Override
	public void execute() throws DSException {
        if (logger.isDebugEnabled()) logger.debug(this.name() + " execute() begin...");
        // A stored constructor failure leaves the shell without data and ends execute() before any
        // fetch times are recorded.
        if (this.initError != null) {
            ((LocalConvertRelationData) this.relationData).setRealData(null);
            throw this.initError;
        }
        // Sets fetch date and time on specialFields as well as the message; specialFields is later
        // handed to RelationOption in the extend branch.
        this.updateFetchTimes();
        this.fetchMessage.setFetchStartTime(System.currentTimeMillis());
		long maxDuration = info.getOptions().getMaxDuration();
		// Only positive values enable the limit; for example 5000 makes isTimedOut report true
		// once more than 5000 ms have passed since startTime.
		if (maxDuration != -1 && maxDuration > 0) {
			hasMaxDuration = true;
			startTime = System.currentTimeMillis();
		}
        
        boolean isFinished = false;
		try {
			// An early return here still runs the finally block with isFinished false, so the
			// shell receives the empty pool.
			resultSets = fetchAllResultSets();
			if (isStopped())
				return;
		    
            // Returns null when cancellation or a timeout was seen during evaluation; the
            // isStopped check below then normally ends execute().
            IRelationData relation = evaluateExpression(resultSets, queryInfo.getRelationExpression());      
			if (isStopped())
				return;
            IExpression tempExp = queryInfo.getRelationExpression();
		    // When the top-level operator is an extend, the result is copied into a
		    // Relation4ResultSetPool over its own attributes and the source relation is closed, so
		    // the shell holds the pooled copy.
		    if (ExpressionToolKit.isSingleRelationExp(tempExp.expressionType())
		  		&& OperatorToolKit.isExtend(((ISingleRelationExpression)tempExp).getOperator().operatorType())){
		    		ResultSetAdapterRelationData  rsAdapterData = new ResultSetAdapterRelationData(relation);								  
	                AttributeContainer attContainer = new AttributeContainer();
	            	JAttribute[] att = ((RelationMetaData) relation.getMetaData()).getAttributes();
	                for (int i = 0; i < att.length; i++) {
						attContainer.add(att[i]);
					}
	                RelationOption rsPoolOption = new RelationOption(queryInfo.getOptions(),att,specialFields);
					Relation4ResultSetPool  rsPool = new Relation4ResultSetPool(attContainer, rsPoolOption);
					rsPool.fetchData(rsAdapterData);
					relation.close();
					relation = rsPool;
		    }
			if (isStopped())
				return;
			// Wraps each row with the value taken from fetchStartTime, matching the extra
			// attribute the constructor added to the shell's metadata.
			if(queryInfo.getNeedSystemRefreshTime()){
				DbValue[] data = createDbVavalueForFetchTimeByExistingRMD(fetchMessage.getFetchStartTime(),relationData.getMetaData());
				ExtendedDataProviderimpl provider = new ExtendedDataProviderimpl(data);
                relation = new ExtendableRelationData("extendFetchTime", relation,relationData.getMetaData(), provider);
			}
            ((LocalConvertRelationData) this.relationData).setRealData(relation);
            isFinished = true;
        } catch (ConditionException e) {
            throw new DSException(0);
        }
        finally {
        	// Any early return or exception leaves the shell holding an empty pool on its own
        	// metadata rather than no data.
        	if(!isFinished){
        		this.setEmptyRealData();
        	}
        	fetchMessage.setFetchEndTime(System.currentTimeMillis());
        	fetchMessage.setIoTime(0);
	        fetchMessage.setSqlStatement("XML data source have no sqlStatement");
	        // relationData is null only when closeResource has already run.
	        if (relationData == null) {
	            fetchMessage.setTotalFetchedRecord(0);
	            fetchMessage.setTotalRecord(0);
	        } else {
		        try
		        {
			        // Counts records by opening a relation over the shell and closing it again; a
			        // DSException zeroes both counts instead of propagating.
			        ARelation r = relationData.createRelation();
					int sizeVar = r.size();
					r.close();
		            fetchMessage.setTotalFetchedRecord(sizeVar);
		            fetchMessage.setTotalRecord(sizeVar);
		        }
		        catch (DSException e)
		        {
		            fetchMessage.setTotalFetchedRecord(0);
		            fetchMessage.setTotalRecord(0);
				}
	        }
        }
        if (logger.isDebugEnabled()) logger.debug(this.name() + " execute() end.");
	}

	/** Gives the empty result and true when the query was cancelled or ran past its time. */
	private boolean isStopped() {
		// Cancellation is checked before the time limit; both paths install the empty pool before
		// returning true.
		if (cancelled) {
			useEmptyData();
			return true;
		}
		if (isTimedOut()) {
			timeOutHandle();
			return true;
		}
		return false;
	}

	/**
	 * Re-reads the max duration on every call. Example: startTime 1000, now 6200, limit 5000 gives
	 * 5200 elapsed, which is over the limit; exactly 5000 elapsed does not time out.
	 */
	private boolean isTimedOut() {
		if (hasMaxDuration) {
			long curMaxDuration = info.getOptions().getMaxDuration();
			long escapeTime = System.currentTimeMillis() - startTime;
			if (escapeTime > curMaxDuration) {
				return true;
			}
		}
		return false;
	}
	
    /**
     * Looks up the connection of the named data source in the universe; the result is passed to
     * the shell as its sqlType.
     */
    private int encodingPattern(){
        String dataSourceName = info.getDataSourceName();
        return info.getUniverse().getDatabase(dataSourceName).getConnection().getEncodingPattern();
    }

	private void useEmptyData() {
		setEmptyRealData(); 
	}
	
	/**
	 * Builds a finished, empty RelationPool on the shell's metadata so readers see zero rows with
	 * the expected columns; if either exception is caught, the shell gets null data instead.
	 */
	private void setEmptyRealData() {
		RelationPool defaultRelational = null;
		try {
			IRelationExpression exp = info.getRelationExpression();
			exp.getResultMetaData();
			JRelationMetaData rmd = relationData.getMetaData();
			defaultRelational = new RelationPool("" , rmd);
			defaultRelational.appendFinished();
		} catch (ConditionException e) {
		} catch (DSException e) {
		}
	    ((LocalConvertRelationData) this.relationData).setRealData(defaultRelational);
	}
	
    /**
     * Timeout path; it has the same effect as the cancellation path.
     */
    protected void timeOutHandle() {
        setEmptyRealData();
    }

    /**
     * Recursive post-order evaluation: leaves look up their model in resultSets, while binary and
     * single nodes evaluate their children first and then run an executor built from the node's
     * operator, result metadata and the shared environment. Returns null when stopped before an
     * operator runs or when a leaf's model has no entry.
     */
    private IRelationData evaluateExpression(Map resultSets, IRelationExpression expression) throws DSException,
            ConditionException {
        int expressionType = expression.expressionType();
        if (ExpressionToolKit.isRelationModelExp(expressionType)) {
            return (IRelationData) resultSets.get(((XMLRelationModelExpressionImpl) expression).getRecordModel());
        } else {
            if (ExpressionToolKit.isBinaryExp(expressionType)) {
                IBinaryRelationExpression binaryExp = (IBinaryRelationExpression) expression;
                IRelationData dataS1 = evaluateExpression(resultSets, binaryExp.getExpression1());
                IRelationData dataS2 = evaluateExpression(resultSets, binaryExp.getExpression2());
                // Children are evaluated even after cancellation; the check only prevents creating
                // and running this node's operator.
                if (!cancelled && !isTimedOut()) {
                    IBinaryRelationOperator binaryOp = binaryExp.getOperator();
                    operatorExecutor = RelationOpExecutorFactory.getBinaryRelationOpExecutor(binaryOp, "anonymous",
                            dataS1, dataS2, binaryExp.getResultMetaData(), executorEnv);
                    return operatorExecutor.execute();
                } else {
                    return null;
                }
                
            } else {
                if (ExpressionToolKit.isSingleExp(expressionType)) {
                    ISingleRelationExpression singleExp = (ISingleRelationExpression) expression;
                    IRelationData dataS = evaluateExpression(resultSets, singleExp.getExpression());
                    if (!cancelled && !isTimedOut()) {
                        ISingleRelationOperator singleOp = singleExp.getOperator();
                        operatorExecutor = RelationOpExecutorFactory.getSingleRelationOpExecutor(singleOp, "anonymous",
                                dataS, singleExp.getResultMetaData(), executorEnv);
                        return operatorExecutor.execute();
                    } else {
                        return null;
                    }
                    
                } else {
                	// Assertions fire only when enabled; otherwise an unknown expression type
                	// yields null.
                	assert false : "a expression is not binaryExp,SingleExp,XMLRELATIONMODELEXP";
                }
            }
        }
        return null;
    }

    /**
     * The returned map is keyed by relation model, the same key evaluateExpression uses for
     * leaves.
     */
    private Map fetchAllResultSets() throws DSException {
        TransformRelationModel[] trms = collectModels();
        queryExecutor = new XMLQueryExecutor(); 
        if (logger.isDebugEnabled()) {
        	// Builds a comma-separated list of the models for the debug message only.
        	String temp = "";
        	if (trms != null) {
				for (int i = 0;i<trms.length;i++) {
					if (i != 0) {
						temp += ",";
					}
					temp += trms[i];
				}
        	}
        	logger.debug(this.name() + " handleXmlExp(): transformRelationModels: " + temp + 
        			", instanceSource: " + info.getInstanceSource());
        }
        Map map = queryExecutor.getAllResultSets(trms, info.getInstanceSource());
        queryExecutor = null;
        return map;
    }

    /**
     * Gathers leaf models in the left-to-right order that collectModelExpressions visits; a model
     * appearing twice gives two entries. Each model is validated before it is returned.
     */
    private TransformRelationModel[] collectModels() {
        IRelationExpression relationExp = info.getRelationExpression();
        List exps = new ArrayList();
        collectModelExpressions(exps, relationExp);
        TransformRelationModel[] models = new TransformRelationModel[exps.size()];
        for (int i = 0; i < models.length; i++) {
            IExpression exp = (IExpression) exps.get(i);
            JRelationModel m = ((XMLRelationModelExpressionImpl) exp).getRecordModel();
            assert m instanceof TransformRelationModel;
            models[i] = (TransformRelationModel) m;
            validateModel(models[i]);
        }
        return models;
    }

    /**
     * Apart from the dump and the casts, the checks are assertions. They require transform type 1,
     * one mapping rule per transform data field, and that each rule's target names an existing
     * data field.
     */
    private void validateModel(TransformRelationModel m) {
    	m.dump();
    	
        ITransformToRelation ttore = m.getTransformToRelation();        
        TransformDataField[] transformDataFields = m.getTransformDataFields();
        assert ttore.getType() == 1;
        // A non-XML transform fails here with ClassCastException even when assertions are
        // disabled.
        XmlTransformToRelation xttore = (XmlTransformToRelation) ttore;
        XmlTransformToRelationRule[] xtttoreRules = xttore.getXmlTransformRules();
        for (int i = 0; i < xtttoreRules.length; i++) {
            IXmlMappingRule[] rules = xtttoreRules[i].getXmlMappingRules();
            assert rules.length == transformDataFields.length;
            for (int j = 0; j < rules.length; j++) {
                JDataField df = m.getDataField(rules[j].getXmlTransformTarget().getTransformDataFieldName());
                assert df != null;
            }
        }
    }

    /**
     * Visits nodes in the same order as evaluateExpression, second operand after first.
     */
    private final void collectModelExpressions(List result, IRelationExpression exp) {
        int oper = exp.expressionType();
        assert ExpressionToolKit.isRelationExp(oper);
        // 229440: expression type of an XML relation model expression
        if (oper == 229440) {
        	 result.add(exp);
        } else if (ExpressionToolKit.isBinaryExp(oper)) {
            IBinaryRelationExpression binaryExp = (IBinaryRelationExpression) exp;
            this.collectModelExpressions(result, binaryExp.getExpression1());
            this.collectModelExpressions(result, binaryExp.getExpression2());
        } else if (ExpressionToolKit.isSingleExp(oper)) {
            ISingleRelationExpression singleExp = (ISingleRelationExpression) exp;
            this.collectModelExpressions(result, singleExp.getExpression());
        } else {
        	assert false : "a expression is not binaryExp,SingleExp,XMLRELATIONMODELEXP";
        }
    }

    /**
     * The message and specialFields each take their own clock reading, so the stored values can
     * differ by a few milliseconds.
     */
    private final void updateFetchTimes() {
        this.fetchMessage.setFetchDate(System.currentTimeMillis());
        this.fetchMessage.setFetchTime(System.currentTimeMillis());
        this.specialFields.setFetchDate(new DbDate(new Date(new java.util.Date().getTime())));
        this.specialFields.setFetchTime(new DbTime(new Time(new java.util.Date().getTime())));
    }
    
    /**
     * Serialises closeResource calls so the shell and result sets are closed under one lock.
     */
    private Object lock = new Object(); 

    @Override
    public void closeResource() throws DSException {
        if (logger.isDebugEnabled()) logger.debug(this.name() + " closeResource() begin...");
        synchronized (lock) {
            if (relationData != null && !relationData.isClosed()) {
                relationData.close();
            }
            relationData = null;

            if (resultSets != null) {
                for (IRelationData element : (Collection<IRelationData>) resultSets.values()) {
                    element.close();
                }
            }
        }
        if (logger.isDebugEnabled()) logger.debug(this.name() + " closeResource() end.");
    }

	@Override
	public void cancel(CancelEvent event) throws DSException {
		cancelEvent = event;
		cancelled = true;
		cancelOperators(event);
	}
    private void cancelOperators(CancelEvent event) throws DSException {
        if (queryExecutor != null)
            queryExecutor.cancel();
           if (operatorExecutor != null) {
        	operatorExecutor.cancel (event);
        }
    }

    /**
     * Any Throwable from the query info is swallowed so naming for log messages never fails;
     * missing values show as empty strings and rid -1.
     */
    public String name() {
        String dataSourceName = "";
        String queryName = "";
        int rid = -1;
        if (this.info != null) {
	        try {
	            dataSourceName = this.info.getDataSourceName();
	            queryName = this.info.getQueryName();
	            rid = this.info.getRawDataId();
	        } catch(Throwable ex) {}
        }
        return "XMLDataSourceQueryEngineImpl(dataSourceName:" + dataSourceName + "/queryName:" + queryName + "/rid:" + rid + ")";
    }
}
