/*
 * Turns a JDBC ResultSet into the relation data that the rest of the engine reads. The ResultSet
 * comes either straight from a factory or from a delegated upstream engine. The constructor does
 * most of the work: init picks a result set or an engine from the query-info class and its type
 * code, derives the filter and sort expressions, and builds a fake, pooled, streamed or sorted
 * relation, which may be wrapped to append a fetch-time value. execute later fills a pool that was
 * left unfetched, then releases the result set and the factory through closeResource. The
 * fetchedRelation flag carries state from construction to execute.
 */
package jet.dataengine8.core.queryengine.impl;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.expression.executor.conditiontools.RelationConditionTool;
import com.mirevo.dataservice.relational.FakeRelationData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.RelationMetaDataFactory;
import com.mirevo.dataservice.relational.RelationOption;
import com.mirevo.dataservice.relational.datasource.adapters.ResultSetStreamRelationData;
import com.mirevo.dataservice.relational.localrelation.extend.ExtendableRelationData;
import com.mirevo.dataservice.relational.swap.Relation4ResultSetPool;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.listener.JCancelListener;
import jet.dataengine8.core.queryengine.ResultSetQueryEngine;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.dataengine8.core.queryengine.transform.DynamicQueryInfo;
import jet.dataengine8.core.queryengine.transform.JRExternalRunnerQueryInfo;
import jet.dataengine8.core.queryengine.transform.ResultSetQueryInfo;
import jet.dataengine8.core.queryengine.transform.UDCatQueryInfo;
import jet.formula.JavaFormula;
import jet.universe.engine.UQueryEngine;
import jet.universe.engine.UUDSEngine;

public class ResultSetQueryEngineImpl extends ADynamicQueryEngine implements ResultSetQueryEngine {
	/**
	 * Set by init for the direct factory types or by openResultSet for engine types;
	 * closeResultSet sets it back to null.
	 */
	private ResultSet resultSet;
	/**
	 * True only when init took an engine branch; it selects the top-level path in
	 * createRelationData.
	 */
	private boolean usesEngine;
	private DyQueryResultSetFactory resultSetFactory;
	private AttributeContainer attributeContainer;
	private JavaFormula javaFormula;
	private ISetExpression sortExpression;
	private ITupleExpression filterExpression;
	/**
	 * True only when createRelationData has already fetched the data itself; execute then skips
	 * its own fetch.
	 */
	private boolean fetchedRelation;

	/**
	 * Both constructors log through name() and then run the same init.
	 */
	public ResultSetQueryEngineImpl(UDCatQueryInfo queryInfo, Vector[] prevEngines) throws DSException {
		super(queryInfo);
		if (log.isDebugEnabled()) {
			log.debug(name() + " ResultSetQueryEngineImpl(UDCatQueryInfo) construction.");
		}
		init(queryInfo, prevEngines);
	}

	public ResultSetQueryEngineImpl(ResultSetQueryInfo queryInfo, Vector[] prevEngines) throws DSException {
		super(queryInfo);
		if (log.isDebugEnabled()) {
			log.debug(name() + " ResultSetQueryEngineImpl(ResultSetQueryInfo) construction.");
		}
		init(queryInfo, prevEngines);
	}

	/**
	 * Order matters: the result set or engine must be assigned before the relation is built,
	 * because metadata without bind info is read from this.resultSet. If the type code matches no
	 * case, neither field is set and usesEngine stays false.
	 */
	private void init(DynamicQueryInfo info, Vector[] prevEngines) throws DSException {
		this.resultSetFactory = new DyQueryResultSetFactory(this.log);

		this.fetchMessage.setSqlStatement(info.getSqlStatement());
		this.fetchMessage.setFetchDate(System.currentTimeMillis());
		this.fetchMessage.setFetchTime(System.currentTimeMillis());

		this.attributeContainer = info.getAttributeContainer();
		if (attributeContainer == null) {
			throw new IllegalStateException("att container was null");
		}
		try {
			if ((info instanceof UDCatQueryInfo)) {
				UDCatQueryInfo query = (UDCatQueryInfo) info;
				switch (query.queryInfoType()) {
				case 147456:
				case 1196032:

					// The factory result set is required here, because the pool built later in
					// createRelationData reads from it.
					this.resultSet = this.resultSetFactory.getResultSet(query, prevEngines);

					if (resultSet == null) {
						throw new IllegalStateException("result set was null");
					}

					this.usesEngine = false;
					break;
				case 2244608:
				case 4341760:
				case 67256320:
					// In engine branches no result set exists yet; openResultSet obtains one later
					// from this engine.
					this.engine = resultSetFactory.getQueryEngine(query, prevEngines);

					// The queriable is looked up by data source and query name and then used to
					// update the shared attribute container.
					ProductQueryEngineImpl
							.updateAttributeContainer(
									((UDCatQueryInfo) info).getCatlogObj().getQueriableByResourceName(
											((UDCatQueryInfo) info).getDataSourceName(),
											((UDCatQueryInfo) info).getQueryName()), engine, attributeContainer);

					this.usesEngine = true;
					break;
				}
			} else if ((info instanceof ResultSetQueryInfo)) {
				ResultSetQueryInfo query = (ResultSetQueryInfo) info;
				switch (query.queryInfoType()) {
				case 81920:
					this.resultSet = this.resultSetFactory.getResultSet(query, prevEngines);
					if (resultSet == null) {
						throw new IllegalStateException("result set was null");
					}

					this.usesEngine = false;
					break;
				case 1130496:
				case 2179072:
				case 134299648:
					this.engine = resultSetFactory.getQueryEngine(query, prevEngines);

					// ResultSetQueryInfo has no catalog object, so null is passed in place of the
					// queriable.
					ProductQueryEngineImpl
							.updateAttributeContainer((null), engine, attributeContainer);

					this.usesEngine = true;
					break;
				}
			}
		} catch (DSException e) {
			// Only a DSException sets the break-down flag before being rethrown; the
			// IllegalStateExceptions above propagate without it.
			setBreakDown(true);
			throw e;
		}

		javaFormula = info.getJavaFormula();
		if (javaFormula == null) {
			log.debug("java formula was null");
		}
		this.filterExpression = getFilterExpression(info.getLocalConditionsExpression());

		this.sortExpression = getSetExpression(info.getLocalSortExpression());

		// With the no-record option an empty relation is built and no fetch takes place.
		if (info.getOptions().isNoRecrod()) {
			this.relationData = createFakeRelationData(info);
		} else {
			this.relationData = createRelationData(info, createRelationMetaData(info).getAttributes());
		}

		// The relation is registered for cancellation before the fetch-time wrap below replaces
		// relationData, because the wrapper itself is not checked.
		if ((this.relationData instanceof Relation4ResultSetPool)) {
			setCancelListener((Relation4ResultSetPool) this.relationData);
		} else if ((this.relationData instanceof ResultSetStreamRelationData)) {
			setCancelListener((ResultSetStreamRelationData) this.relationData);
		}

		if (info.getNeedSystemRefreshTime()) {

			// The fetch-time value is built from the inner relation's metadata; execute later
			// unwraps it again through getInputRelationData.
			DbValue value = createDbVavalueForFetchTime(this.fetchMessage.getFetchTime(),
					this.relationData.getMetaData());
			DbValue[] fetchValue = { value };
			this.relationData = createExtendableRelationData("extendFetchTime", this.relationData, fetchValue);
		}
	}

	/**
	 * Synchronized, so concurrent closes run one at a time. Setting the factory to null makes a
	 * repeated call skip it. This runs from execute's finally block and also as the close-resource
	 * listener for stream and pool relations.
	 */
	public synchronized void closeResource() throws DSException {
		if (log.isDebugEnabled()) {
			log.debug(name() + " closeResource() begin...");
		}
		closeResultSet();

		if (this.resultSetFactory != null) {
			synchronized (this.resultSetFactory) {
				this.resultSetFactory.close();
				this.resultSetFactory = null;
			}
		}

		if (log.isDebugEnabled()) {
			log.debug(name() + "  closeResource() end.");
		}
	}

	/**
	 * Wraps the engine's result set together with the engine itself. On any failure it ends the
	 * engine, ignoring an SQLException from end(), and rethrows the failure as DSException 2136.
	 */
	private ResultSet openResultSet(UQueryEngine prevEngine) throws DSException {
		try {
			return new DynamicQueryResultSet(prevEngine.getResultSet(), prevEngine);
		} catch (Exception e) {
			try {
				prevEngine.end();
			} catch (SQLException localSQLException) {
			}
			throw new DSException(2136, e);
		}
	}

	/**
	 * A failed close becomes an IllegalStateException. Nulling the field makes a second call do
	 * nothing.
	 */
	private void closeResultSet() throws DSException {
		try {
			if (this.resultSet != null) {
				synchronized (this.resultSet) {
					try {
						this.resultSet.close();
					} catch (SQLException e) {
						throw new IllegalStateException("result set has been closed illegally.");
					}

					// For this type code the query info is cast to JRExternalRunnerQueryInfo, and
					// its external object receives the closed result set back.
					if (this.queryInfo.queryInfoType() == 1196032) {
						((JRExternalRunnerQueryInfo) this.queryInfo).getExternalObj().releaseResultSet(this.resultSet);
					}

					this.resultSet = null;
				}
			}
		} catch (SQLException e) {
			throw new DSException(2619, new Object[] { "close result set error" }, e);
		}
	}

	/**
	 * Fetch times are stamped again here, so they reflect the run and not construction.
	 */
	public void execute() throws DSException {
		this.log.info(2616, new Object[] { "DYQ resultSet query engine start running" });
		if (this.log.isDebugEnabled()) {
			this.log.debug(name() + " execute() begin...");
		}
		this.isFinished = false;
		this.fetchMessage.setFetchDate(System.currentTimeMillis());
		this.fetchMessage.setFetchTime(System.currentTimeMillis());

		try {
			// A cancellation at this point is only logged and the run continues.
			tryCanceled();
		} catch (DSException e) {
			this.log.info(2617, new Object[] { "constant formula execute canceled" });
		}

		if (!this.fetchedRelation) {
			IRelationData inputData = null;

			// The pool may sit behind the fetch-time wrapper, so the wrapper's input is checked as
			// well.
			if ((this.relationData instanceof ExtendableRelationData)) {
				inputData = ((ExtendableRelationData) this.relationData).getInputRelationData();
			}

			if (((this.relationData instanceof Relation4ResultSetPool))
					|| ((inputData != null) && ((inputData instanceof Relation4ResultSetPool)))) {
				Relation4ResultSetPool resultPool = null;
				if ((this.relationData instanceof Relation4ResultSetPool)) {
					resultPool = (Relation4ResultSetPool) this.relationData;
				} else {
					resultPool = (Relation4ResultSetPool) inputData;
				}

				try {
					// Direct types already hold a result set; engine types open it here.
					if (this.resultSet == null) {
						this.resultSet = openResultSet(this.engine);
					}
					resultPool.fetchData(resultSet);
				} catch (DSException e) {
					log.error(2618, new Object[] { "resultSet query engine interrupted by dsexception!" }, e);
					throw e;
				} finally {
					resultPool.appendFinished();
					closeResource();
				}
			}
		}
		// Reached only on normal completion; a DSException from the fetch leaves isFinished false.
		this.isFinished = true;

		if (log.isDebugEnabled()) {
			log.debug(name() + " execute() end.");
		}
	}

	/**
	 * Empty name, zero records, and start and end times stamped together, so the fetch statistics
	 * report an empty fetch of about zero duration.
	 */
	private IRelationData createFakeRelationData(DynamicQueryInfo info) throws DSException {
		FakeRelationData fakeRelationData = null;

		try {
			fakeRelationData = new FakeRelationData("", 0, createRelationMetaData(info));

			this.fetchMessage.setFetchStartTime(System.currentTimeMillis());
			this.fetchMessage.setFetchEndTime(System.currentTimeMillis());

			this.fetchMessage.setTotalFetchedRecord(0L);
		} catch (DSException e) {
			throw e;
		}

		return fakeRelationData;
	}

	/**
	 * With bind info the column names come from the container's display mapping names. Without it
	 * they are read from this.resultSet, which in the engine branches has not been opened yet when
	 * init calls this.
	 */
	private RelationMetaData createRelationMetaData(DynamicQueryInfo info) throws DSException {
		RelationMetaData metaData;

		if (info.hasBindInfo()) {
			metaData = RelationMetaDataFactory.create("", info.getAttributeContainer().getDisplayMappingNames(),
					info.getAttributeContainer());
		} else {

			metaData = RelationMetaDataFactory.create("", this.resultSet, info.getAttributeContainer());
		}

		return metaData;
	}

	/**
	 * 0x14000 is 81920 and 0x24000 is 147456, so each test passes only when both mask bits are set
	 * and ignores other bits. For example, 1196032 is 0x124000, and 0x124000 & 0x24000 gives
	 * 147456, so the result is true.
	 */
	private boolean isResultSetType() {
		boolean ret = false;
		if ((this.queryInfo.queryInfoType() & 0x14000) == 81920)
			ret = true;
		else if ((this.queryInfo.queryInfoType() & 0x24000) == 147456) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Checks for cancellation before and after the build. The metaData argument is not read; the
	 * metadata is rebuilt from the result set instead.
	 */
	private IRelationData createRelationData(DynamicQueryInfo info, JAttribute[] metaData) throws DSException {
		tryCanceled();

		RelationOption relationOption = null;
		RelationMetaData newMetaData = null;

		if (this.usesEngine) {
			// Taken for engines that are not UUDSEngine when the SQL is not user-defined. Here
			// fast-pass streams the data, a sort fetches at once and sorts the result, and
			// otherwise an empty pool is left for execute to fill.
			if (!((this.engine instanceof UUDSEngine)) && !this.attributeContainer.isUserDefineSQLStatement()) {
				newMetaData = RelationMetaDataFactory.create("", this.resultSet, this.attributeContainer);

				relationOption = new RelationOption(this.queryInfo.getOptions(), newMetaData.getAttributes(),
						this.specialFields);

				if (this.queryInfo.getOptions().isFastPass()) {
					this.resultSet = openResultSet(this.engine);
					ResultSetStreamRelationData streamRelationData = new ResultSetStreamRelationData(
							this.filterExpression, info.getJavaFormula(), this.attributeContainer,
							this.queryInfo.getConstantFormulaValues(), relationOption, false, this.fetchMessage);
					streamRelationData.setResultset(this.resultSet);
					// Registering this engine lets the stream trigger closeResource when it
					// closes.
					streamRelationData.addCloseResourceListener(this);
					this.relationData = streamRelationData;
				}

				else if (this.sortExpression != null) {
					this.resultSet = openResultSet(this.engine);
					if (resultSet != null) {
						IRelationData localRelationData = new Relation4ResultSetPool(this.filterExpression,
								this.queryInfo.getJavaFormula(), this.attributeContainer, relationOption,
								this.queryInfo.getConstantFormulaValues(), this.fetchMessage);
						((Relation4ResultSetPool) localRelationData).fetchData(resultSet);

						this.relationData = RelationConditionTool.getInstance(this.sortExpression,
								this.attributeContainer, this.queryInfo.getJavaFormula(),
								this.specialFields).doAction(localRelationData);
					}

				}

				else {
					this.relationData = new Relation4ResultSetPool(this.filterExpression,
							this.queryInfo.getJavaFormula(), this.attributeContainer, relationOption,
							this.queryInfo.getConstantFormulaValues(), this.fetchMessage);
				}

				// False, so execute still checks the resulting relation for a pool to fill.
				this.fetchedRelation = false;
			} else {
				// Opened immediately; a null result set produces an empty fake relation in place
				// of a pool.
				this.resultSet = openResultSet(this.engine);

				if (this.resultSet == null) {
					this.relationData = createFakeRelationData(info);
				} else {
					newMetaData = RelationMetaDataFactory.create("", this.resultSet, this.attributeContainer);

					relationOption = new RelationOption(this.queryInfo.getOptions(), newMetaData.getAttributes(),
							this.specialFields);

					if (this.queryInfo.getOptions().isFastPass()) {
						ResultSetStreamRelationData streamRelationData = new ResultSetStreamRelationData(
								this.filterExpression, info.getJavaFormula(), this.attributeContainer,
								info.getConstantFormulaValues(), relationOption, false, this.fetchMessage);
						streamRelationData.setResultset(this.resultSet);

						this.relationData = streamRelationData;
					} else {
						Relation4ResultSetPool swapRelationData;
						long time = 0L;

						if (this.log.isDebugEnabled()) {
							time = System.currentTimeMillis();
						}

						// This constructor takes the result set with the flag true and is filled
						// right away by fetchData(); the debug timing covers only the
						// construction.
						swapRelationData = new Relation4ResultSetPool(this.resultSet, this.filterExpression,
								info.getJavaFormula(), this.attributeContainer, relationOption,
								info.getConstantFormulaValues(), true, this.fetchMessage);

						if (this.log.isDebugEnabled()) {
							this.log.debug("Fetch ResultSet Time for swap :" + (System.currentTimeMillis() - time)
									+ " ms");
						}

						this.relationData = swapRelationData;

						swapRelationData.fetchData();

						if (this.sortExpression != null) {
							this.relationData = RelationConditionTool.getInstance(this.sortExpression,
									this.attributeContainer, info.getJavaFormula(),
									this.specialFields).doAction(this.relationData);
						}

					}

					// True only on this non-null result-set path, so execute does no second fetch.
					this.fetchedRelation = true;
				}
			}
		} else {
			// Direct factory types: the pool wraps the factory result set with the flag false and
			// is filled later by execute.
			newMetaData = RelationMetaDataFactory.create("", this.resultSet, this.attributeContainer);

			relationOption = new RelationOption(this.queryInfo.getOptions(), newMetaData.getAttributes(),
					this.specialFields);

			this.relationData = new Relation4ResultSetPool(this.resultSet, this.filterExpression,
					info.getJavaFormula(), this.attributeContainer, relationOption,
					this.queryInfo.getConstantFormulaValues(), false, this.fetchMessage);

			this.fetchedRelation = false;
		}
		tryCanceled();

		return this.relationData;
	}

	/**
	 * Applies the sort expression using the javaFormula field and registers the result for
	 * cancellation when it supports it.
	 */
	private IRelationData applyRelationCondition(IRelationData relationData) throws DSException {
		IRelationData result = null;

		result = RelationConditionTool.getInstance(this.sortExpression, this.attributeContainer, this.javaFormula,
				this.specialFields).doAction(relationData);

		if ((result instanceof JCancelListener)) {
			setCancelListener((JCancelListener) result);
		}

		return result;
	}

	/**
	 * In fast-pass mode it builds a stream; otherwise it builds a pool on this.resultSet. Both
	 * register this engine for close, and the relation's IO time is copied into the fetch message
	 * right after construction.
	 */
	private IRelationData createFetchRelation(DynamicQueryInfo info, RelationOption option) throws DSException {
		IRelationData relationData = null;
		try {
			if (this.queryInfo.getOptions().isFastPass()) {
				relationData = new ResultSetStreamRelationData(this.filterExpression, info.getJavaFormula(),
						this.attributeContainer, this.queryInfo.getConstantFormulaValues(), option, false,
						this.fetchMessage);
				try {
					((ResultSetStreamRelationData) relationData).setResultset(this.resultSet);
				} catch (Exception e) {
					((ResultSetStreamRelationData) relationData).appendFinished();
					throw new DSException(2136, new Object[] { e.getMessage() }, e);
				}

				((ResultSetStreamRelationData) relationData).addCloseResourceListener(this);
			} else {
				relationData = new Relation4ResultSetPool(this.resultSet, this.filterExpression, info.getJavaFormula(),
						this.attributeContainer, option, this.queryInfo.getConstantFormulaValues(), false,
						this.fetchMessage);

				((Relation4ResultSetPool) relationData).addCloseResourceListener(this);
			}

			this.fetchMessage.setIoTime(relationData.getIOTime());
		} catch (DSException e) {
			throw e;
		}

		if ((relationData instanceof JCancelListener)) {
			setCancelListener((JCancelListener) relationData);
		}

		return relationData;
	}

	public int type() {
		return 262400;
	}

	/**
	 * Builds a diagnostic label for the log messages. The defaults "" and -1 remain when queryInfo
	 * is null, of another class, or any getter throws; the Throwable is swallowed so reading the
	 * values cannot fail the log call.
	 */
	public String name() {
		String dsName = "";
		String qName = "";
		int rid = -1;
		int qType = -1;
		if (this.queryInfo != null) {
			try {
				if ((this.queryInfo instanceof UDCatQueryInfo)) {
					UDCatQueryInfo info = (UDCatQueryInfo) this.queryInfo;
					dsName = info.getDataSourceName();
					qName = info.getQueryName();
					rid = info.getRawDataId();
					qType = info.queryInfoType();
				} else if ((this.queryInfo instanceof ResultSetQueryInfo)) {
					ResultSetQueryInfo info = (ResultSetQueryInfo) this.queryInfo;
					dsName = info.getDataSourceName();
					qName = info.getQueryName();
					rid = info.getRawDataId();
					qType = info.queryInfoType();
				}
			} catch (Throwable th) {
			}
		}
		return "ResultSetQueryEngineImpl(dataSourceName:" + dsName + "/queryName:" + qName + "/rid:" + rid + "/type:"
				+ qType + ")";
	}
}
