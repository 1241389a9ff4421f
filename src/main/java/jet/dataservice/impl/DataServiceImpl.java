/*
 * Sits between report callers and the data engine: callers register catalogs, send queries, then
 * read results, value lists and filtered data by query id. Raw data queries are first offered to
 * the CRD manager, keyed by QueryInformation, and, when auto cache is on, to its auto-cache store.
 * A hit becomes a DynamicQuery that reads the cached result set under the original query id; a
 * miss runs the query in the engine and may register its relation for later. Shared raw queries
 * run once as a filter-less base covering every BV field, and each caller gets an IterativeQuery
 * over that base. Data channels keep one OnScreenFilter per channel id, rebuilt, appended to or
 * reused after comparing each new channel with the stored one, and clear() waits for engine
 * threads before releasing everything.
 */
package jet.dataservice.impl;

import com.mirevo.api.crd.CRDManager;
import com.mirevo.api.crd.CRDResult;
import com.mirevo.api.crd.DataResult;
import com.mirevo.api.crd.QueryInformation;
import com.mirevo.api.objectmanager.CatalogKey;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.ResultSetAdapterRelationData;
import com.mirevo.dataservice.relational.swap.RelationPool;
import com.mirevo.dataservice.relational.toolkits.RelationToolkits;
import com.mirevo.util.JRLog;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.EnvironmentPropertiesFactory;
import jet.dataengine.api.GoProcessor;
import jet.dataengine.api.Group;
import jet.dataengine.api.SortProcessor;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JComponentFilterQuery;
import jet.dataengine.api.query.JCrossTableQuery;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JIterativeQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;
import jet.dataengine.groupengine.GroupImpl;
import jet.dataengine8.DataServiceEnvironmentProperties;
import jet.dataengine8.core.DataEngineImpl;
import jet.dataengine8.core.OnScreenFilter;
import jet.dataengine8.core.OnScreenFilterOriginalData;
import jet.dataengine8.core.ValueListTool;
import jet.dataengine8.dbbuffer.DbBufferDataImpl;
import jet.dataengine8.dbbuffer.DbBufferDataRefAdapterRelation;
import jet.dataengine8.dbbuffer.DbBufferRecordRef;
import jet.dataengine8.dbbuffer.DbBufferRecordRefAdapt;
import jet.dataengine8.dbbuffer.MetaDataTool;
import jet.dataengine8.query.AQuery;
import jet.dataengine8.query.ARawDataQuery;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.query.DynamicQuery;
import jet.dataengine8.query.GroupQuery;
import jet.dataengine8.query.HDSRawDataQuery;
import jet.dataengine8.query.IterativeQuery;
import jet.dataservice.api.CrosstabDetailInfo;
import jet.dataservice.api.DataServiceConfig;
import jet.dataservice.api.DetailBVDataInfo;
import jet.dataservice.api.GoDetailInfo;
import jet.dataservice.api.GroupDetailInfo;
import jet.dataservice.api.JDataChannel;
import jet.dataservice.api.JDataInfo;
import jet.dataservice.api.JDataService;
import jet.dataservice.api.JFilterCtrlInfo;
import jet.dataservice.api.JGTReuseInfo;
import jet.dataservice.api.JGoToInfo;
import jet.dataservice.api.JParameterCRD;
import jet.dataservice.api.JQueryFactory;
import jet.dataservice.api.JSortInfo;
import jet.dataservice.api.ParameterInfo;
import jet.dataservice.api.ShareInfo;
import jet.dataservice.api.adapter.AdapterInfo;
import jet.dataservice.api.adapter.CrosstabDataModel;
import jet.dataservice.api.adapter.DataFragment;
import jet.dataservice.api.adapter.JDataAdapter;
import jet.dataservice.api.autocachekey.AutoCacheKeyFactory;
import jet.dataservice.api.autocachekey.JAutoCacheKey;
import jet.dataservice.impl.adapter.AdapterFactory;
import jet.dataservice.util.DSTools;
import jet.exception.InvalidParameterException;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.formula.SpecFormulaInfo;
import jet.formula.fArray;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUFormula;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUQueryField;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.JBusinessView;
import jet.universe.tools.ParseParametersForQueryFactory;
import jet.util.DataEngineInfo;
import jet.util.DbValueComparer;
import jet.util.IntKeyHashtable;

import toolkit.db.ConnectionToolkit;
import toolkit.db.gui.ConnectionsBroker;

public class DataServiceImpl implements JDataService {

	/**
	 * Runs every prepared query and holds its results by query id; clear() sets it to null, after
	 * which closeQuery returns without doing anything.
	 */
	DataEngineImpl engine;

	/**
	 * Registered universes by CatalogKey; queries carry only the key and get their catalog
	 * resolved from here before they run.
	 */
	CatalogContainer catalogs;

	/**
	 * Hands out query ids and reference-counts shared raw queries; closeQuery asks it whether a
	 * base query may really be closed.
	 */
	QueryKeyManager queryKeys;

	QueryFactory queryFactory;

	/**
	 * Sort memory passed to SortProcessor.doSort in dataProcess; it stays -1 unless the config
	 * constructor sets it.
	 */
	int sortMemory = -1;

	/**
	 * Milliseconds that clear() waits for engine threads, polled in 500 ms steps, so the default
	 * of ten minutes allows 1200 polls.
	 */
	int timeOut = 10 * 60 * 1000; // 10 minutes

	/**
	 * Locale for the display values in CRD parameter maps and for the locale of the
	 * QueryInformation keys built here.
	 */
	Locale locale = Locale.getDefault();

	/**
	 * Optional; when null, every CRD and auto-cache lookup below is skipped and queries run
	 * directly in the engine.
	 */
	CRDManager crdManager = null;

	/**
	 * Read and written only through the synchronized setter and getter, so a change made on one
	 * thread is seen by queries on others.
	 */
	boolean autoCacheEnabled = false;

	/**
	 * Created lazily by createDataChannel; maps channel ids to the last stored channel and to its
	 * OnScreenFilter.
	 */
	private DataChannelManager channelManager = null;

	/**
	 * Status in compareChannels results meaning update: the stored channel is replaced and its
	 * filter data rebuilt from scratch.
	 */
	private static final int NO_CHANNEL = -1;

	private static final int MODE_PLAIN = 0;

	private static final int MODE_BOUND = 1;

	/**
	 * Modes for closeQuery: MODE_CLEAR marks that an iterative query was already closed, so only
	 * its base's reference count is lowered.
	 */
	private static final int MODE_DEFAULT = 0;

	private static final int MODE_CLEAR = 1;

	/**
	 * Schedules refresh tasks for realtime group queries, kept by query id so closeQuery can
	 * remove them.
	 */
	DSTimer timer;

	/**
	 * Leaves the engine, catalogs, query keys and factory null, so most methods need an instance
	 * built by the config constructor.
	 */
	public DataServiceImpl() {
	}

	/**
	 * Order matters: catalogs and queryKeys must exist before QueryFactory is built from them and
	 * from the engine's query manager, and the engine must exist before its thread priority is
	 * set.
	 */
	public DataServiceImpl(DataServiceConfig config) throws DSException {
		catalogs = new CatalogContainer();
		queryKeys = new QueryKeyManager();
		DataEngineOption option = new DataEngineOption();
		option.setJdbcDriversConfig(config.getJdbcDriversCofig());
		option.setSingleThread(config.isSingleThread());
		option.setCacheZip(config.isCacheZip());
		engine = new DataEngineImpl(option);
		engine.setThreadPriority(config.getThreadPriority());
		queryFactory = new QueryFactory(catalogs, queryKeys,
				engine.getQueryManager());
		timeOut = config.getTimeOut();
		// The temporary path is required: null or whitespace-only, such as "  ", throws 4171 after
		// the engine is already built, before sort memory, CRD manager and timer are set.
		if (config.getTemporaryPath() == null
				|| config.getTemporaryPath().trim().length() <= 0) {
			throw new DSException(4171);
		} else {
			// A static call, so the temporary path setting is not tied to this instance.
			EnvironmentPropertiesFactory
					.setEnviromentPropertiesClass(new DataServiceEnvironmentProperties(
							config.getTemporaryPath()));
			sortMemory = config.getSortMem();
			// May be null; every CRD and auto-cache branch checks for that and falls back to the
			// engine.
			crdManager = config.getCRDManager();
			timer = new DSTimer();
		}
		if (JRLog.isTrace(5)) {
			JRLog.trace(5, "DataService init "
					+ "JdbcDriversConfig:" + option.getJdbcDriversConfig()
					+ " SingleThread:" + option.isSingleThread() + " CacheZip:"
					+ option.isCacheZip() + " ThreadPriority:"
					+ config.getThreadPriority() + " TemporaryPath:"
					+ config.getTemporaryPath() + " SortMemorySize:" + sortMemory
					+ " TimeOut=" + timeOut + " CRDManager=" + crdManager
					+ " this=" + this);
		}
	}

	/**
	 * Turns the auto-cache fallback on for parameter values and for raw queries that CRD cannot
	 * serve.
	 */
	public synchronized void setEnableAutoCache(boolean enable) {
		autoCacheEnabled = enable;
	}

	synchronized boolean isAutoCacheEnabled() {
		return autoCacheEnabled;
	}

	/* JDataService */
	public ResultSet getDataResult(int queryId) throws DSException,
			JRStopEngineException {
		// A plain lookup: the query must already have been prepared, for example by sendQuery or
		// sendRawDataQuery.
		return engine.getResultSet(queryId);
	}

	/**
	 * Copies the detail records behind a group node or a crosstab cell into a new buffer laid out
	 * like the underlying raw query's record model, and returns it with the column names that are
	 * real fields of the source queriable.
	 */
	public DetailBVDataInfo getDetailDataResult(GoDetailInfo info)
			throws DSException, JRStopEngineException {
		int[] detailRecords = null;
		int baseId = -1;
		int queryId = info.getQueryId();
		JQuery jQuery = engine.getQuery(queryId);
		JRecord ref = null;
		// For a group, peek walks the group path, optionally including the root, and allOriRecords
		// gives indexes into the group's buffer.
		if (info instanceof GroupDetailInfo) {
			GroupDetailInfo gdInfo = (GroupDetailInfo) info;
			Group group = engine.getResult(queryId);
			GroupImpl peekGroup = (GroupImpl) group.peek(gdInfo.getGroupPath(),
					gdInfo.isIncludeRoot());
			detailRecords = peekGroup.allOriRecords();
			baseId = ((GroupQuery) jQuery).getBaseId();
			// The reference record reads rows of the source buffer by index; it is refreshed once
			// per detail index below.
			ref = group.getDbBuffer().createRecord();// create a reference
													// record.
		} else if (info instanceof CrosstabDetailInfo) {
			JCrossTableQuery ctQuery = (JCrossTableQuery) jQuery;
			baseId = ctQuery.getBaseId();
			CrosstabDataModel cdm = (CrosstabDataModel) engine
					.getResult(ctQuery);
			detailRecords = cdm.getDetailRecordsIndex(((CrosstabDetailInfo) info)
					.getAggId());
			// For a crosstab, the aggregate id selects the source rows and the model's cursor
			// supplies the reference record.
			ref = cdm.getBufferCursor().createRecord();// create a reference
														// record
		}
		JQuery baseQuery = engine.getQuery(baseId);
		// when the row/column field for the ctQuery is the dim field of the
		// FilterQuery, the
		// base row/column field should be the dim field of the FilterQuery's
		// base Query.
		if (baseQuery instanceof JComponentFilterQuery) {
			JComponentFilterQuery filterQuery = (JComponentFilterQuery) baseQuery;
			baseId = filterQuery.getBaseId();
			baseQuery = engine.getQuery(baseId);
		}
		// The base id is followed through at most one component filter query and then one
		// iterative query. Example: a crosstab over filter query 7, whose base is iterative query
		// 5 over raw query 3, ends with baseId 3.
		if (baseQuery instanceof JIterativeQuery) {
			JIterativeQuery iterQuery = (JIterativeQuery) baseQuery;
			baseId = iterQuery.getBaseId();
		}
		// Record model of the resolved raw query; the new buffer uses it, so copied records keep
		// that query's column layout.
		RecordModelInfo baseModelInfo = engine.getRecordModelInfo(baseId);
		// create a data -- JDbBufferData
		DbBufferDataImpl bdi = new DbBufferDataImpl(baseModelInfo, 0, 0);
		JDbBufferCursor tempcursor = bdi.createCursor();
		JRecord dRecord = tempcursor.createRecord();// a working record where
													// records get written to.
		if (info instanceof GroupDetailInfo) {
			DbBufferRecordRef dbRef = (DbBufferRecordRef) ref;
			// dRecord is reused for every index: each iteration overwrites it from the source row
			// and then appends it.
			for (int recordIndex : detailRecords) {
				dbRef.refreshAll(dRecord, recordIndex);
				bdi.addRecord(dRecord);
			}
		} else if (info instanceof CrosstabDetailInfo) {
			DbBufferRecordRefAdapt dbRef = (DbBufferRecordRefAdapt) ref;
			for (int paraMet : detailRecords) {
				dbRef.refreshAll(dRecord, paraMet);
				bdi.addRecord(dRecord);
			}
		}

		// The buffer is finished before its relation pool is taken and returned.
		bdi.finish();

		RelationPool rd = bdi.getRd();
		// The resolved base is cast to a raw data query; its subtype decides where the data source
		// name, query name and catalog come from.
		JRawDataQuery rawDataQuery = (JRawDataQuery) engine.getQuery(baseId);
		JetUUniverse catalog = null;
		String datasourceName = null;
		String queryName = null;
		if (rawDataQuery instanceof JDynamicQuery) {
			JDynamicQuery dynamicQuery = (JDynamicQuery) rawDataQuery;
			datasourceName = dynamicQuery.getDataDescription()
					.getDataSourceName();
			queryName = dynamicQuery.getDataDescription().getQueryName();
			catalog = dynamicQuery.getDataDescription().getCatalog();
		} else if (rawDataQuery instanceof JDataSourceQuery) {
			JDataSourceQuery dateSourceQuery = (JDataSourceQuery) rawDataQuery;
			datasourceName = dateSourceQuery.getDataSourceName();
			queryName = dateSourceQuery.getQueryName();
			catalog = dateSourceQuery.getCatalog();
		} else if (rawDataQuery instanceof JDemandQuery) {
			JDemandQuery demandQuery = (JDemandQuery) rawDataQuery;
			datasourceName = demandQuery.getDataSourceName();
			queryName = demandQuery.getQueryName();
			catalog = demandQuery.getCatalog();
		} else if (rawDataQuery instanceof JIterativeQuery) {
			JIterativeQuery iterativeQuery = (JIterativeQuery) rawDataQuery;
			datasourceName = iterativeQuery.getDataSourceName();
			queryName = iterativeQuery.getQueryName();
			catalog = iterativeQuery.getCatalog();
		} else if (!(rawDataQuery instanceof HDSRawDataQuery)) {
			// HDS raw queries pass without names; any other unknown subtype fails with 4167
			// carrying its class name.
			throw new DSException(4167, new Object[] { rawDataQuery.getClass().getName() });
		}
		List allColNames = new ArrayList();
		JetUQueriable queriableByResourceName = catalog
				.getQueriableByResourceName(datasourceName, queryName);
		DbColDesc[] columns = baseModelInfo.getColDescs();
		String[] colNames;
		try {
			// Only columns that exist as fields of the queriable, matched in upper case, are
			// reported, so the name list can be shorter than the buffer's columns.
			for (DbColDesc column : columns) {
				String fieldName = column.getColName();
				/*
				 * The joined/grouped query result may include a "Details"
				 * column though there is no such field in the queriable
				 * object.
				 */
				if (fieldName != null
						&& queriableByResourceName
								.getFieldByResourceName(fieldName.toUpperCase()) != null) {
					allColNames.add(fieldName);
				}
			}
			colNames = (String[]) allColNames
					.toArray(new String[allColNames.size()]);
		} catch (Exception e1) {
			throw new DSException(4185, e1);
		}
		return new DetailBVDataInfo(rd, colNames);
	}

	/**
	 * Looks for parameter values in the CRD manager in two steps: first a parameter CRD keyed by
	 * the parameter name (its chain id when cascading), asked with the higher-level values; if
	 * none is registered, a query CRD keyed by query name and current parameter values, whose
	 * cached rows are rerun through a DynamicQuery filtered by the chain values. Returns null when
	 * the CRD manager is null, when neither exists, or when the found result is not of type 2.
	 */
	private ResultSet getResultSetFromCrd(ParameterInfo info,
			JetUParameter para, CatalogKey catalogKey, String dataSourceName,
			String queryName, JetUUniverse catalog, JetUDatabase db,
			String realUser, String realPwd, String realUrl, Properties jndi,
			DbValue[] values, ParameterValueList paraValues,
			ArrayList paraChain, SpecialFields dSpecialFds, JavaFormula fm)
			throws DSException, IOException, ConditionException {
		ResultSet rs = null;
		String paraName = info.getParaName();
		// Cascading parameters are looked up under their chain id instead of their own name.
		if (para.isCascading.get()) {
			paraName = para.chainID.get();
		}
		// Type 2 key carries no parameter values; only catalog key, name, data source and locale
		// identify it.
		QueryInformation queryInfo = new QueryInformation(catalogKey, paraName,
				2, dataSourceName, null,
				locale);
		// Any non-blank user, password or URL, or any JNDI properties, can add credentials or
		// configs to the key so a connection with other credentials gets its own CRD entry.
		if ((realUser != null && realUser.trim().length() > 0)
				|| (realPwd != null && realPwd.trim().length() > 0)
				|| (realUrl != null && realUrl.trim().length() > 0)
				|| jndi != null) {
			applyConnectionOverride(catalog, dataSourceName, realUser, realPwd,
					realUrl, queryInfo, jndi);
		}
		if (crdManager != null) {
			CRDResult crdResult = crdManager.getCRDResult(queryInfo);
			if (JRLog.isTrace(5)) {
				JRLog
						.trace(5,
								"DataService(parameter get CRD): get CRD result by queryinformation :"
										+ queryInfo + " CRD result: "
										+ crdResult + " parameter name:"
										+ para.getResourceName());
			}
			if (crdResult != null) {
				// Type 2 is the parameter kind; values holds the higher-level chain values,
				// ordered from the top level down, or null.
				if (crdResult.getType() == 2) {
					JParameterCRD parameterCRD = crdResult.getPrameterCRD();
					crdResult.releaseDataResult();
					rs = parameterCRD.getResult(values);
					if (JRLog.isTrace(5)) {
						JRLog.trace(5,
								"DataService(parameter use CRD): parameter name:"
										+ info.getParaName()
										+ " parameter CRD: " + crdResult
										+ " queryinformation:" + queryInfo);
					}
				}
			} else {
				// No parameter CRD: the key is rebuilt as a type 1 query key with the query's
				// current parameter display values.
				Map parameters = buildParameterMap(catalog, dataSourceName,
						queryName, paraValues);
				queryInfo = new QueryInformation(catalogKey, queryName,
						1, dataSourceName,
						parameters, locale);
				crdResult = crdManager.getCRDResult(queryInfo);
				if (crdResult != null) {
					if (JRLog.isTrace(5)) {
						JRLog
								.trace(5,
										"DataService(parameter get and use query CRD): parameter name:"
												+ info.getParaName()
												+ " use query CRD:" + crdResult
												+ " queryname:" + queryName
												+ " queryinformation:"
												+ queryInfo);
					}

					ResultSetAdapterRelationData rsar = (ResultSetAdapterRelationData) crdResult
							.generateDataResult()
							.getResultSet();
					crdResult.releaseDataResult();
					IExpression expr = null;
					// Each higher-level parameter adds one condition on its own column, operator 0
					// for a single value and 6 for a multiple value, and DSTools joins them with
					// AND.
					if (paraChain.size() > 0) {
						DbValueComparer valueComparer = null;
						String comparerColumn = null;
						ParamDesc paramDesc;
						String currentPara = null;
						DbValueComparer[] valueComparers = new DbValueComparer[paraChain
								.size()];
						String[] columns = new String[paraChain.size()];
						int index = 0;
						Iterator iterator = paraChain.iterator();
						while (iterator.hasNext()) {
							currentPara = (String) iterator.next();
							paramDesc = paraValues
									.getParameterDescription(currentPara);
							comparerColumn = paramDesc.getColumn();
							valueComparer = new DbValueComparer();
							valueComparer.columnName = comparerColumn;
							valueComparer.value = paramDesc.getValue();
							if (!paramDesc.isMultipleValue()) {
								valueComparer.operator = 0;
							} else {
								valueComparer.operator = 6;
							}
							valueComparers[index] = valueComparer;
							columns[index] = comparerColumn;
							index++;
						}
						expr = DSTools.getAndExpression(valueComparers,
								catalog, dataSourceName, queryName);
					}
					// buildDynamicQuery copies the raw query's id, so the rebuilt query is
					// prepared and read under the same id, honouring the parameter's distinct flag
					// and the chain filter.
					DynamicQuery query = buildDynamicQuery(info.getRawQuery(),
							rsar, catalog, dataSourceName, queryName,
							para.distinct.get(), null, expr, null, null);
					try {
						// Any failure preparing or reading the rebuilt query becomes DSException
						// 4176.
						engine.prepareQuery(new JQuery[] { query });
						rs = engine.getResultSet(query.getQueryId());
					} catch (Exception e1) {
						throw new DSException(4176, e1);
					}
				}
			}
		}
		return rs;
	}

	/**
	 * Auto-cache source for parameter values. A non-cascading parameter keys the cache by its raw
	 * query and caches the whole result as kind 1. A cascading parameter keys it by a copy
	 * retargeted to the query bound to the parameter, caches a kind 2 parameter CRD built from the
	 * chain, and answers with the rows for the higher-level values. Returns null when no key can
	 * be built or the CRD manager is null.
	 */
	private ResultSet getAutoCacheResultSet(JetUParameter para,
			JetUDatabase db, ParameterInfo info, DbValue[] values)
			throws DSException {
		ResultSet rs = null;
		JRawDataQuery rawDataQuery = info.getRawQuery();
		JAutoCacheKey autoKey = null;
		// A non-cascading parameter can use the raw query as its own cache key.
		if (para.isCascading.get() == false) {
			autoKey = AutoCacheKeyFactory.getAutoCacheKey(rawDataQuery);
			if (autoKey != null && crdManager != null) {
				CRDResult autoResult = crdManager.getAutoCacheResult(autoKey);
				if (JRLog.isTrace(5)) {
					JRLog
							.trace(
									5,
									"DataService:  parameter get auto cache data result from CRD manager by autocache key:"
											+ autoKey + " CRDesult:"
											+ autoResult + " parameter name:"
											+ info.getParaName()
											+ " raw query id:"
											+ rawDataQuery.getQueryId());
				}
				IRelationData relation = null;
				try {
					if (autoResult != null) {
						DataResult dr = autoResult
								.generateDataResult();
						// Cache hit: the result set is taken from the generated result before that
						// result is released.
						rs = (ResultSetAdapterRelationData) ((DataResultImpl) dr)
								.getResultSet();
						autoResult.releaseDataResult();
					} else {
						// run the raw query and register its data as auto cache.
						engine.prepareQuery(new JQuery[] { rawDataQuery });
						// Cache miss: the raw query runs now and its relation is registered under
						// the key, so a later call with the same key hits.
						relation = engine.getRelation(rawDataQuery
								.getQueryId());
						DataResultImpl dr = new DataResultImpl(relation,
								1, null);
						rs = dr.getResultSet();
						crdManager.registerDataResult(autoKey, dr);
						if (JRLog.isTrace(5)) {
							JRLog
									.trace(
											5,
											"DataService: parameter regist autocache data :"
													+ dr
													+ " autocache key:"
													+ autoKey
													+ " parameter name:"
													+ info.getParaName()
													+ " raw query id:"
													+ rawDataQuery
															.getQueryId());
						}
					}
					if (JRLog.isTrace(5)) {
						JRLog
								.trace(
										5,
										"DataService:  parameter use autocache data, parameter name:"
												+ info.getParaName());
					}
				} catch (Exception e1) {
					throw new DSException(4176, e1);
				}
			}
		} else {
			// a copy of the raw query bound to the cascading parameter's query.
			JRawDataQuery autoq = ((ARawDataQuery) rawDataQuery).duplicate();
			// A cascading parameter with no bound query fails with 4190.
			JetUQueriable currentQuery = db
					.getBindQueryWithParamName(info.getParaName());
			if (currentQuery == null) {
				throw new DSException(4190, new Object[] { info.getParaName() });
			}
			String queryName = currentQuery.getResourceName();// the name of the
																// query which
																// should be
																// used by the
																// autoCache
																// crd's key.
			Vector fields = currentQuery.getFields();
			String[] mappingnames = new String[fields.size()];
			for (int i = 0; i < fields.size(); i++) {
				mappingnames[i] = ((JetUResourceEntity) fields.elementAt(i))
						.getResourceName();
				if (JRLog.isTrace(5)) {
					JRLog
							.trace(
									5,
									"DataService: create cascading parameter autocache CRD , parameter name:"
											+ info.getParaName()
											+ " referenced query name:"
											+ queryName
											+ " mappingname:"
											+ mappingnames[i]);
				}
			}
			// The key is built only after mapping names and, for a DataSourceQuery, the query name
			// are replaced, so it differs from the raw query's own key.
			autoq.setMappingNames(mappingnames);
			JRawDataQuery autoQuery = autoq;
			if (autoQuery instanceof DataSourceQuery) {
				((DataSourceQuery) autoQuery).setQueryName(queryName);
			}
			// Other query subtypes keep their original query name in the key.
			autoKey = AutoCacheKeyFactory.getAutoCacheKey(autoQuery);
			if (autoKey != null && crdManager != null) {
				CRDResult autoResult = crdManager.getAutoCacheResult(autoKey);
				if (JRLog.isTrace(5)) {
					JRLog
							.trace(
									5,
									"DataService:  parameter get auto cache data result from CRD manager by autocache key:"
											+ autoKey + " CRDesult:"
											+ autoResult + "parameter name:"
											+ info.getParaName()
											+ " raw query id:"
											+ rawDataQuery.getQueryId());
				}
				IRelationData relation = null;
				try {
					JParameterCRD parameterCRD = null;
					if (autoResult != null) {
						if (autoResult.getType() == 2) {
							parameterCRD = autoResult.getPrameterCRD();
						}
						autoResult.releaseDataResult();
					} else {
						// build a parameter CRD from the bound query.
						autoQuery.setJavaFormula((JavaFormula) rawDataQuery
								.getJavaFormula().clone());
						// The copy gets its own java formula clone, a fresh id and the engine's
						// manager before it is prepared, so it runs apart from the raw query.
						queryKeys.getQueryId((AQuery) autoQuery);
						((AQuery) autoQuery).setManager(engine
								.getQueryManager());
						engine.prepareQuery(new JQuery[] { autoQuery });
						relation = engine.getRelation(autoQuery.getQueryId());
						// The chain starts at the parameter handed in and follows nextLevel; with
						// the relation it forms the parameter CRD, and the copy is closed once the
						// result is registered.
						ArrayList paraChain = buildParameterChain(db, para);
						DataResultImpl dr = new DataResultImpl(relation,
								2, paraChain);
						parameterCRD = dr.getParameterCRD();
						crdManager.registerDataResult(autoKey, dr);
						((AQuery) autoQuery).close();
						if (JRLog.isTrace(5)) {
							JRLog
									.trace(
											5,
											"DataService: parameter regist autocache data :"
													+ dr
													+ " autocache key:"
													+ autoKey
													+ " parameter name:"
													+ info.getParaName()
													+ " raw query id:"
													+ rawDataQuery
															.getQueryId()
													+ " autoQuery id:"
													+ autoQuery.getQueryId());
						}
					}
					// values selects the rows for the higher-level choices; it is null when the
					// requested parameter has no chain above it.
					rs = parameterCRD.getResult(values);
					if (JRLog.isTrace(5)) {
						JRLog
								.trace(
										5,
										"DataService:  parameter use autocache data, parameter name:"
												+ info.getParaName());
					}
				} catch (Exception e1) {
					throw new DSException(4176, e1);
				}
			}
		}
		return rs;
	}

	/**
	 * Returns the value list for a report parameter. It resolves catalog, names, credentials and
	 * formulas from the raw query, walks the previousLevel chain collecting higher-level values,
	 * then tries CRD unless the query rules it out, then auto cache when enabled, and finally runs
	 * the raw query in the engine.
	 */
	public ResultSet getDataResult(ParameterInfo info)
			throws ConditionException, DSException, IOException,
			JRStopEngineException {
		ResultSet rs = null;
		JRawDataQuery query = info.getRawQuery();
		CatalogKey catalogKey = null;
		String dataSourceName = null;
		String queryName = null;
		ParameterValueList paraValues = null;
		JetUUniverse catalog = null;
		SpecialFields specFields = null;
		JavaFormula fm = null;
		String password = null; 
		String username = null;
		String conUrl = null;
		Properties jndi = null;
		if (JRLog.isTrace(5)) {
			JRLog.trace(5, "DataService(parameter): query id:"
					+ query.getQueryId() + " query:" + query + " parameter name:"
					+ info.getParaName());
		}
		// Cleared by each disqualifying condition below; auto cache and the engine are still tried
		// afterwards.
		boolean shouldUseCRD = true;
		if (query instanceof JDynamicQuery) {
			DynamicQuery dynamicQuery = (DynamicQuery) query;
			DataDescription desc = dynamicQuery.getDataDescription();
			// Queries without a catalog type (result set / metadata) do not
			// use CRD.
			if (!desc.isNeedCatalogType()) {
				shouldUseCRD = false;
				if (JRLog.isTrace(5)) {
					JRLog
							.trace(
									5,
									"DataService(parameter): dynamic query id: "
											+ query.getQueryId() + " type:"
											+ desc.getType()
											+ "has not catalog and does not use CRD!");
				}
			}
			// A dynamic query without a catalog id fails with 4184, even when it was just found to
			// need no catalog type.
			if (dynamicQuery.getCatalogID() == null)
				throw new DSException(4184, new Object[] {
						String.valueOf(dynamicQuery.getQueryId()),
						String.valueOf(desc.getType()) });
			catalog = catalogs.getCatalog(desc.getCatalogID());
			dataSourceName = desc.getDataSourceName();
			catalogKey = desc.getCatalogID();
			// The live universe is set on the description so later steps resolve names against it.
			desc.setCatalog(catalog);
			// Queries with a policy string (RLS) do not use CRD.
			if ((desc.getType() & 0x100000) == 1048576) {
				if (desc.getPolicyString() != null) {
					shouldUseCRD = false;
					if (JRLog.isTrace(5))
						JRLog.trace(5,
								"DataService(parameter): dynamic query id: "
										+ query.getQueryId()
										+ " has policy String(RLS) and does not use CRD!");
				}
			}
			// Exact type 132864 with a result set supplied bypasses CRD.
			if (desc.getType() == 132864) {
				if (desc.getResultSet() != null) {
					shouldUseCRD = false;
					if (JRLog.isTrace(5))
						JRLog.trace(5,
								"DataService(parameter): dynamic query id: "
										+ query.getQueryId()
										+ " has resultset and does not use CRD!");
				}
			}
			// The 0x1000 type bit with a connection supplied also bypasses CRD.
			if ((desc.getType() & 0x1000) == 4096) {
				if (desc.getConnection() != null) {
					shouldUseCRD = false;
					if (JRLog.isTrace(5))
						JRLog.trace(5,
								"DataService(parameter): dynamic query id: "
										+ query.getQueryId()
										+ " has connection and does not use CRD!");
				}
			}
			paraValues = dynamicQuery.getParameterValues();
			specFields = dynamicQuery.getSpecialFields();
			fm = (JavaFormula) dynamicQuery.getJavaFormula().clone();
			queryName = desc.getQueryName();
			// Credentials and JNDI are read only when their type bit is set, so unset ones stay
			// null and cannot change the CRD key.
			int type = desc.getType();
			if ((type & 0x8000) == 32768) {
				username = desc.getUsername();
			}
			if ((type & 0x10000) == 65536) {
				password = desc.getPassword();
			}
			if ((type & 0x4000) == 16384) {
				conUrl = desc.getURL();
			}
			if ((type & 0x200000) == 2097152) {
				jndi = desc.getJNDI();
			}
		}

		else if (query instanceof JDataSourceQuery) {
			JDataSourceQuery dSourceQuery = (JDataSourceQuery) query;
			// Datasource queries take catalog and names directly; a policy string disqualifies
			// CRD.
			catalog = catalogs.getCatalog(dSourceQuery.getCatalogID());
			catalogKey = dSourceQuery.getCatalogID();
			dataSourceName = dSourceQuery.getDataSourceName();
			dSourceQuery.setCatalog(catalog);
			paraValues = dSourceQuery.getParameterValues();
			specFields = dSourceQuery.getSpecialFields();
			fm = (JavaFormula) dSourceQuery.getJavaFormula().clone();
			queryName = dSourceQuery.getQueryName();
			// Queries with a policy string (RLS) do not use CRD.
			if (dSourceQuery.getPolicy() != null) {
				shouldUseCRD = false;
				if (JRLog.isTrace(5))
					JRLog.trace(5,
							"DataService(parameter): datasource query id: "
									+ query.getQueryId()
									+ " has policy string(RLS) and does not use CRD!");

			}
		}
		// get the database from the common universe objs.
		JetUDatabase db = catalog.getDatabase(dataSourceName);
		// A missing data source fails with 4173 and a missing parameter with 4178.
		if (db == null)
			throw new DSException(4173, new Object[] { dataSourceName });
		// get cascading parameters
		JetUParameter para = db.getParameterByResourceName(info.getParaName());
		if (para == null)
			throw new DSException(4178, new Object[] { info.getParaName() });
		// Collects names upward: for C with previous B and B with previous A, requesting C gives
		// [B, A]. para is reassigned in the loop, so afterwards it is the top-level parameter.
		ArrayList paraChain = new ArrayList();
		String previous = para.previousLevel.get();
		while (previous != null && previous.trim().length() > 0) {
			paraChain.add(previous);
			para = db.getParameterByResourceName(previous);
			if (para == null)
				throw new DSException(4178, new Object[] { previous });
			previous = para.previousLevel.get();
		}
		DbValue[] values = null;
		// if parameter has chain .
		if (paraChain.size() > 0) {
			// get the most higher level parameter. so:
			// chain = [ chain 1st => 2nd => ... => n-th => <null> ]
			if (info.getParaName().equalsIgnoreCase(
					(String) paraChain.get(paraChain.size() - 1))) {
				// do nothing here. values will be null.
			} else {
				// Values are needed for the levels above, so a missing value list fails with 4179.
				if (paraValues == null)
					throw new DSException(4179);
				// Values run from the top level down: chain [B, A] gives values [value of A, value
				// of B].
				values = new DbValue[paraChain.size()];
				for (int i = paraChain.size() - 1, j = 0; i >= 0; i--, j++) {
					values[j] = paraValues.getValue((String) paraChain.get(i));
				}
			}
		}
		// Result stays null when CRD has nothing, so the next source is tried.
		if (shouldUseCRD) {
			rs = getResultSetFromCrd(info, para, catalogKey, dataSourceName,
					queryName, catalog, db, username, password, conUrl, jndi,
					values, paraValues, paraChain, specFields, fm);
		}
		// Auto cache is consulted only when CRD gave nothing, whether it was skipped or missed.
		if (isAutoCacheEnabled() && rs == null) {
			rs = getAutoCacheResultSet(para, db, info, values);
		}
		// if parameter didn't use CRD
		if (rs == null) {
			engine.prepareQuery(new JQuery[] { query });
			rs = engine.getResultSet(query.getQueryId());
			if (JRLog.isTrace(5))
				JRLog.trace(5, "DataService: parameter :"
						+ info.getParaName() + " does not use CRD!");
		}
		return rs;
	}

	/**
	 * Builds the data for a CRD key when the CRD manager asks: runs a query made from the key and
	 * wraps its relation as a type 1 query result or a type 2 parameter result with its chain. The
	 * query is closed before returning, after its relation has been taken.
	 */
	public DataResult getDataResult(QueryInformation queryInformation)
			throws DSException, JRStopEngineException, IOException,
			InvalidParameterException {
		JRawDataQuery query = buildQueryFromInformation(queryInformation);
		// Parameter keys turn off cut data on the query option before it runs.
		if (queryInformation.getType() == 2) {
			query.getOption().setCutData(false);
		}
		engine.prepareQuery(new JQuery[] { query });
		IRelationData relation = engine
				.getRelation(query.getQueryId());
		DataResultImpl dr = null;
		if (queryInformation.getType() == 1) {
			dr = new DataResultImpl(relation,
					1, null);
		} else if (queryInformation.getType() == 2) {
			JetUDatabase db = catalogs.getCatalog(
					queryInformation.getCatalogKey()).getDatabase(
					queryInformation.getDataSource());
			String parameterName = queryInformation.getName();
			JetUParameter parameter = db
					.getParameterByResourceName(parameterName);
			ArrayList paraChain = new ArrayList();
			// For a cascading key the name is a chain id: the loop finds a parameter with that
			// chain id, previousLevel is walked to the top, and the chain is built downward from
			// there.
			if (parameter == null || parameter.isCascading.get()) {
				Vector pvec = db.getParameters();
				String nextChainId;
				for (int i = 0; i < pvec.size(); i++) {
					parameter = (JetUParameter) pvec.get(i);
					nextChainId = parameter.chainID.get();
					if (nextChainId.equals(parameterName))
						break;
				}
				String previous = parameter.previousLevel.get();
				while (previous != null && previous.trim().length() > 0) {
					parameter = db.getParameterByResourceName(previous);
					previous = parameter.previousLevel.get();
				}
				paraChain = buildParameterChain(db, parameter);
				dr = new DataResultImpl(relation,
						2, paraChain);
			} else {
				// A single bound parameter stores one entry: its one mapping name with a null
				// second column, or the mapping names array itself when there are more.
				String[] mappingNames = query.getMappingNames();
				String[] parameterInfo = new String[2];
				if (mappingNames.length == 1) {
					parameterInfo[0] = mappingNames[0];
					parameterInfo[1] = null;
				} else {
					parameterInfo = mappingNames;
				}
				paraChain.add(parameterInfo);
				dr = new DataResultImpl(relation,
						2, paraChain);
			}
		}
		if (JRLog.isTrace(5))
			JRLog.trace(5,
					"DataService(create CRD): queryinformation: "
							+ queryInformation + " DataResult: " + dr
							+ " raw query id:" + query.getQueryId());
		((AQuery) query).close();
		return dr;
	}

	/**
	 * Lists each level from the given parameter down through nextLevel as a pair [column, first
	 * entry of columns]. Example: A with column X and columns [Y1], next B with column Z and
	 * columns [W1], gives [[X, Y1], [Z, W1]].
	 */
	private ArrayList buildParameterChain(JetUDatabase db,
			JetUParameter parameter) {
		ArrayList paraChain = new ArrayList();
		JetUParameter next = parameter;
		String nextLevel = next.nextLevel.get();
		String[] info = null;
		String btwColumn = null;
		Vector vec;
		vec = next.columns.get();
		if (vec != null && vec.size() >= 1) {
			btwColumn = (String) vec.elementAt(0);
		}
		info = new String[2];
		info[0] = next.column.get();
		info[1] = btwColumn;
		paraChain.add(info);
		while (nextLevel != null && nextLevel.trim().length() > 0) {
			next = db.getParameterByResourceName(nextLevel);
			vec = next.columns.get();
			if (vec != null && vec.size() >= 1) {
				btwColumn = (String) vec.elementAt(0);
			}
			info = new String[2];
			info[0] = next.column.get();
			info[1] = btwColumn;
			paraChain.add(info);
			nextLevel = next.nextLevel.get();
		}
		return paraChain;
	}

	/**
	 * Turns a CRD key into a raw query: mapping names and parameter values are resolved from the
	 * catalog by key type, then the query class follows the connection: explicit driver and URL
	 * with user and password give a DynamicQuery on those credentials, configs give a DynamicQuery
	 * on them, otherwise a DataSourceQuery on the catalog connection.
	 */
	private JRawDataQuery buildQueryFromInformation(
			QueryInformation queryInformation) throws DSException,
			InvalidParameterException {
		JetUUniverse buniverse = null;
		JRawDataQuery q = null;
		buniverse = catalogs.getCatalog(queryInformation.getCatalogKey());
		String dataSource = queryInformation.getDataSource();
		int type = queryInformation.getType();
		String queryName = null;
		String parameterName = null;
		String tempUser = queryInformation.getUser();
		String tempPwd = queryInformation.getPwd();
		String jdbcDriver = null;
		String jdbcUrl = null;
		String[] mappingnames = null;
		JetUDatabase db = buniverse.getDatabase(dataSource);
		if (db == null)
			throw new DSException(4173, new Object[] { dataSource });
		JetUConnection conn = db.getConnection();
		// Driver and URL are taken only when both user and password are non-blank and the catalog
		// connection is JDBC; this selects the credential branch below.
		if ((tempUser != null && tempUser.trim().length() > 0)
				&& (tempPwd != null && tempPwd.trim().length() > 0)) {
			if (conn != null && conn instanceof JetUJDBCConnection) {
				jdbcDriver = ((JetUJDBCConnection) conn).getJdbcDriver();
				jdbcUrl = ((JetUJDBCConnection) conn).getURL();
			}
		}
		ParameterValueList pvl = new ParameterValueList();

		Map pvs = queryInformation.getParamValues();
		if (JRLog.isTrace(5))
			JRLog.trace(5,
					"DataService(create CRD): queryinformation :"
							+ queryInformation);
		switch (type) {
		// Query keys: mapping names are the query's DB fields (or a table's fields), and every
		// parameter the query uses needs a value in the key, else 4178, 4182 or 4183.
		case 1:
			queryName = queryInformation.getName();
			JetUQueriable queryOrTable = db
					.getQueriableByResourceName(queryName);
			Vector fields = null;
			if (queryOrTable instanceof JetUQuery) {
				fields = ((JetUQuery) queryOrTable).getDBFields();
			} else {
				fields = queryOrTable.getFields();
			}
			mappingnames = new String[fields.size()];
			for (int i = 0; i < fields.size(); i++) {
				mappingnames[i] = ((JetUResourceEntity) fields.elementAt(i))
						.getResourceName();
				if (JRLog.isTrace(5)) {
					JRLog
							.trace(
									5,
									"DataService: create query CRD, query name:"
											+ queryName
											+ " field mappingname:"
											+ mappingnames[i]);
				}
			}
			String[] paraNames = ParseParametersForQueryFactory
					.CreateParseParametersForQuery(buniverse, dataSource,
							queryName).getParameterNamesInQuery();
			for (String s : paraNames) {
				JetUParameter paraObj = db.getParameterByResourceName(s);
				if (paraObj == null)
					throw new DSException(4178);
				ParamDesc paraDesc = paraObj.getNoRangeCheckParamDesc();
				if (pvs == null)
					throw new DSException(4182);
				Object o = pvs.get(paraObj.getResourceName());
				String[] stringPara = (String[]) o;
				if (stringPara == null)
					throw new DSException(4183, new Object[] { s });
				// Values arrive as strings; a single-value parameter uses only the first entry.
				if (paraDesc.isMultipleValue()) {
					paraDesc.setValue(stringPara, queryInformation.getLocale());
				} else {
					paraDesc.setValue(stringPara[0], queryInformation
							.getLocale());
				}
				pvl.addParameterValue(paraDesc);
				if (JRLog.isTrace(5))
					JRLog.trace(5, "DataService: query name: "
							+ queryName + " has parameter:" + s);
			}
			break;
		// Parameter keys: a cascading or unknown name uses the query bound to it with all its
		// fields, a plain parameter uses its bind column.
		case 2:
			parameterName = queryInformation.getName();
			JetUParameter para = db
					.getParameterByResourceName(parameterName);

			// if the same name parameter is cascading.
			if (para == null || para.isCascading.get() == true) {
				// the name of the query which should be used by the CRD.
				JetUQueriable referencedQuery = db.getBindQueryWithParamName(parameterName);
				// A name with no bound query fails with 4190.
				if (referencedQuery == null)
					throw new DSException(4190, new Object[] { parameterName });
				queryName = referencedQuery.getResourceName();
				Vector fieldsName = referencedQuery.getFields();
				mappingnames = new String[fieldsName.size()];
				for (int i = 0; i < fieldsName.size(); i++) {
					mappingnames[i] = ((JetUResourceEntity) fieldsName
							.elementAt(i)).getResourceName();
					if (JRLog.isTrace(5)) {
						JRLog
								.trace(
										5,
										"DataService: create cascading parameter CRD , parameter group name:"
												+ parameterName
												+ " referenced query name:"
												+ queryName
												+ " mappingname:"
												+ mappingnames[i]);
					}
				}

			} else {
				// if parameter has bind column
				ParamDesc paraDesc = para.getParamDesc();
				if (paraDesc.getDefinition() != null) {
					// No bind column yet: a temporary connection binds the parameter's query,
					// using the key's credentials when present, else the catalog JDBC connection,
					// and is freed through the same broker that opened it; no connection at all
					// fails with 4186.
					if (paraDesc.getDefinition().getBindColumn() == null) {
						Connection tempCon = null;
						if (jdbcDriver != null && jdbcUrl != null) {
							try {
								tempCon = ConnectionsBroker.getConnection(
										jdbcUrl, tempUser, tempPwd, jdbcDriver);
							} catch (Exception e) {
								throw new DSException(4185, e);
							}
						} else if (conn != null
								&& conn instanceof JetUJDBCConnection) {
							try {
								tempCon = ConnectionToolkit
										.getConnection((JetUJDBCConnection) conn);
							} catch (Exception e) {
								throw new DSException(4185, e);
							}
						}
						if (tempCon == null)
							throw new DSException(4186);

						try {
							para.bindQueryToParameter(paraDesc, tempCon);

							if (jdbcDriver != null && jdbcUrl != null) {
								ConnectionsBroker.freeConnection(tempCon);
							} else if (conn instanceof JetUJDBCConnection) {
								ConnectionToolkit.freeConnection(tempCon);
							}
						} catch (Exception e) {
							throw new DSException(4185, e);
						}
					}
					// After binding, the bind column supplies the query name and every column name
					// as mapping names.
					queryName = paraDesc.getDefinition().getBindColumn().getQueryName();
					mappingnames = paraDesc.getDefinition().getBindColumn().getAllColumnNames();
					if (JRLog.isTrace(5)) {
						for (String s : mappingnames)
							JRLog
									.trace(
											5,
											"DataService: create single bind parameter CRD , parameter name:"
													+ parameterName
													+ " referenced query name:"
													+ queryName
													+ " mappingname:"
													+ s);
					}
				} else {
					// A parameter without a definition cannot be bound, so the key fails with
					// 4174.
					throw new DSException(4174, new Object[] { parameterName });
				}
			}
			break;
		// Other key types leave queryName and mappingnames null.
		default:
			break;
		}
		// Both driver and URL must be non-blank for the credential DynamicQuery; each branch
		// registers an id and the engine's manager on the new query.
		if (jdbcDriver != null && jdbcDriver.trim().length() > 0
				&& jdbcUrl != null && jdbcUrl.trim().length() > 0) {
			DynamicQuery dq = new DynamicQuery();
			queryKeys.getQueryId(dq);
			dq.setManager(engine.getQueryManager());
			DataDescription dd = DataDescription.create(jdbcDriver, jdbcUrl,
					tempUser, tempPwd, buniverse, dataSource, queryName, null,
					null, null);
			dq.setDataDescription(dd);
			q = dq;
		} else if (queryInformation.getConfigs() != null) {
			DynamicQuery dq = new DynamicQuery();
			queryKeys.getQueryId(dq);
			dq.setManager(engine.getQueryManager());
			DataDescription dd = DataDescription.create(queryInformation
					.getConfigs(), buniverse, dataSource, queryName, null,
					null, null);
			dq.setDataDescription(dd);
			q = dq;
		} else {
			DataSourceQuery dsq = new DataSourceQuery();
			queryKeys.getQueryId(dsq);
			dsq.setManager(engine.getQueryManager());
			dsq.setCatalog(buniverse);
			dsq.setQueryName(queryName);
			dsq.setDataSourceName(dataSource);
			q = dsq;
		}
		// Every built query gets mapping names, parameter values when any exist, special fields
		// with an empty user and the current time, the engine's single-thread option and the data
		// source's java formula; a formula load failure becomes 4175.
		q.setMappingNames(mappingnames);
		if (pvl.size() > 0)
			q.setParameterValues(pvl);
		SpecialFields fs = new SpecialFields();
		fs.setUserName(new DbChar(""));
		// One timestamp feeds both modified date and time, so they agree.
		Long lg = (new Date()).getTime();
		fs.setModifiedDate(new DbDate(new java.sql.Date(lg.longValue())));
		fs.setModifiedTime(new DbTime(new Time(lg.longValue())));
		q.setSpecialFields(fs);
		RawDataQueryOption option = new RawDataQueryOption();
		option.setSingleThread(engine.getOption().isSingleThread());
		q.setOption(option);
		try {
			JavaFormula jf = buniverse.loadJavaFormula(dataSource);
			q.setJavaFormula(jf);
		} catch (Exception te) {
			throw new DSException(4175, te);
		}
		return q;
	}

	/**
	 * Shares raw data between reports: a realtime query, or a dynamic query without catalog type,
	 * is sent as is; otherwise a filter-less copy covering all BV fields is built, swapped for CRD
	 * or auto-cache data when available, prepared once per share key, and the caller's query id
	 * goes to an IterativeQuery that filters, formats and sorts the base rows.
	 */
	public void sendRawDataQuery(ShareInfo info, JRawDataQuery rawDataQuery)
			throws DSException, JRStopEngineException {
		// A missing share info or BV fails with 4163.
		if (info == null || info.getBV() == null) {
			throw new DSException(4163);
		}
		if (JRLog.isTrace(5)) {
			JRLog.trace(5,
					"DataService:  send raw query with BV to DataService, RawQueryinfo MappingNames:"
							+ rawDataQuery.getMappingNames()
							+ " ParameterValues:"
							+ rawDataQuery.getParameterValues()
							+ " SpecialFields:"
							+ rawDataQuery.getSpecialFields()
							+ " SecurityContext:"
							+ rawDataQuery.getSecurityContext() + " Sorter:"
							+ rawDataQuery.getSorter() + " Filter:"
							+ rawDataQuery.getFilters()
							+ " ReportFormulas:"
							+ rawDataQuery.getReportFormulas() + " JavaFormula:"
							+ rawDataQuery.getJavaFormula() + " raw query id:"
							+ rawDataQuery.getQueryId() + " query:"
							+ rawDataQuery + " isRealtimeQuery: "
							+ rawDataQuery.isRealtimeQuery());
			JRLog.trace(5,
					"DataService:  send shareinfo to data service , BV: "
							+ info.getBV() + " report:" + info.getReport()
							+ " session:" + info.getSession() + " user:"
							+ info.getUser() + " query id:"
							+ rawDataQuery.getQueryId() + " query:"
							+ rawDataQuery);
		}
		// Realtime queries are not shared, since their data is refreshed on a timer.
		boolean isRealtimeQuery = rawDataQuery.isRealtimeQuery();
		if (isRealtimeQuery) {
			sendQuery(rawDataQuery);
			return;
		} else if ((rawDataQuery instanceof JDynamicQuery)
				&& (!((JDynamicQuery) rawDataQuery).getDataDescription()
						.isNeedCatalogType())) {
			sendQuery(rawDataQuery);
			return;
		} else {
			IExpression filters = rawDataQuery.getFilters();
			Hashtable reportFormulas = rawDataQuery.getReportFormulas();
			// build a new maxQuery
			JRawDataQuery maxq = ((ARawDataQuery) rawDataQuery).duplicate();
			// The copy gets a new id, and its filters and report formulas are removed so the base
			// rows are not limited by this caller's conditions.
			queryKeys.getQueryId((AQuery) maxq);
			maxq.setFilters(null);
			maxq.setReportFormulas(null);
			JavaFormula jf = (JavaFormula) rawDataQuery.getJavaFormula()
					.clone();
			maxq.setJavaFormula(jf);
			// Collect the mappingNames for the combined max query.
			setMappingNamesFromQuery(maxq, info.getBV());
			// if the original data is available in CRD, build the query from
			// CRD; otherwise build it from the auto cache.
			JRawDataQuery useCRDQuery = cloneFromCrd(maxq);
			if (useCRDQuery != null) {
				maxq = useCRDQuery;
			} else {
				JRawDataQuery originalQuery = getOriginalDataQuery(maxq);
				if (originalQuery != null)
					maxq = originalQuery;
			}
			// Prepared only when getRawDataQueryId returns true; otherwise no new base runs and
			// the iterative query uses the id maxq carries after that call.
			if (queryKeys.getRawDataQueryId(info, ((AQuery) maxq))) {
				((AQuery) maxq).setManager(engine.getQueryManager());
				engine.prepareQuery(new JQuery[] { maxq });
				if (JRLog.isTrace(5)) {
					JRLog
							.trace(5,
									"DataService: send raw query with shareinfo :"
											+ rawDataQuery.getQueryId()
											+ " base query id:"
											+ maxq.getQueryId()
											+ " to DataEngine!");
				}
			}
			// The iterative query takes the caller's id, so later lookups and closeQuery on that
			// id reach it; the caller's filters and report formulas move here.
			IterativeQuery iterq = new IterativeQuery();
			iterq.setBaseId(maxq.getQueryId());
			iterq.setFilters(filters);
			iterq.setReportFormulas(reportFormulas);
			iterq.setQueryId(rawDataQuery.getQueryId());
			iterq.setManager(engine.getQueryManager());
			JQuery query = iterq;
			// Only max records and no-record carry over from the caller; single thread follows the
			// engine.
			RawDataQueryOption rawDataQueryOption = new RawDataQueryOption();
			RawDataQueryOption jueroption = rawDataQuery.getOption();
			rawDataQueryOption.setMaxRecords(jueroption
					.getMaxRecords());
			rawDataQueryOption.setNoRecord(jueroption
					.isNoRecord());
			rawDataQueryOption.setSingleThread(engine
					.getOption().isSingleThread());
			((JRawDataQuery) query).setOption(rawDataQueryOption);
			applyQueryCatalog(rawDataQuery, (((IterativeQuery) query)));
			if (JRLog.isTrace(5)) {
				JRLog.trace(5, "RawQueryOptionInfo MaxRecords:"
						+ jueroption.getMaxRecords() + " NoRecord:"
						+ jueroption.isNoRecord() + " SingleThread:"
						+ rawDataQueryOption.isSingleThread()
						+ " query id:" + ((IterativeQuery) query).getQueryId()
						+ " base query id:"
						+ ((IterativeQuery) query).getBaseId() + " ; "
						+ maxq.getQueryId());
			}
			((IterativeQuery) query)
					.setJavaFormula((JavaFormula) rawDataQuery.getJavaFormula()
							.clone());
			((IterativeQuery) query).setMappingNames(rawDataQuery
					.getMappingNames());
			((IterativeQuery) query).setSpecialFields(rawDataQuery
					.getSpecialFields());
			((IterativeQuery) query).setParameterValues(rawDataQuery
					.getParameterValues());
			((IterativeQuery) query).setSorter(rawDataQuery.getSorter());
			// transfer the formatCondition to iterative query.
			((IterativeQuery) query).setStringFormatCondition(((ARawDataQuery) rawDataQuery)
					.getStringFormatCondition());
			// Input mapping names come from the base query as the engine holds it under that id.
			JRawDataQuery baseQuery = (JRawDataQuery) engine.getQuery(maxq.getQueryId());
			((IterativeQuery) query).setInputMappingNames(baseQuery.getMappingNames());
			engine.prepareQuery(new JQuery[] { query });
			return;
		}
	}

	/**
	 * Returns the upper-case field names the BV of the named queriable needs, including fields its
	 * formulas refer to; fails with 4164 when the queriable is missing and 4165 when it has no BV.
	 */
	private ArrayList collectQueryFields(JRawDataQuery rawDataQuery,
			JetUUniverse catalog, String dataSourceName, String queryName,
			String bvName) throws DSException {

		JetUQueriable queryOrTable = catalog.getQueriableByResourceName(
				dataSourceName, queryName);
		if (queryOrTable == null)
			throw new DSException(4164, new Object[] { dataSourceName, queryName });
		JBusinessView bv = queryOrTable.getBV();
		ArrayList returnList = new ArrayList();
		boolean buildByBV = false;
		if (bv != null) {
			buildByBV = true;
		}
		if (buildByBV) {
			String[] mappingNames = bv.getAllAvailableNodes();
			collectFieldNames(rawDataQuery, mappingNames, returnList, catalog,
					dataSourceName, queryOrTable);
		} else {// BV was deleted!
			throw new DSException(4165, new Object[] { queryName });
		}
		return returnList;
	}

	/**
	 * Adds each mapping name once, upper-cased: a plain field goes in directly; otherwise it must
	 * be a catalog formula or a report formula, whose referenced fields are added through
	 * collectFormulaFields, else 4166.
	 */
	private void collectFieldNames(JRawDataQuery rawDataQuery,
			String[] mappingNames, ArrayList returnList, JetUUniverse catalog,
			String dataSourceName, JetUQueriable queryOrTable)
			throws DSException {
		JetUResourceEntity field;
		JetUFormula udsFormula = null;
		Hashtable reportFormulas = null;
		for (int i = 0; i < mappingNames.length; i++) {
			String mappingName = mappingNames[i].toUpperCase();
			field = queryOrTable.getFieldByResourceName(mappingName);
			if (field != null) {
				if (!returnList.contains(mappingName)) {
					returnList.add(mappingName);
				}
				continue;
			}
			udsFormula = (catalog.getDatabase(dataSourceName))
					.getFormulaByResourceName(mappingName);
			// reportFormulas is passed on only when the formula came from the report, so a catalog
			// formula's nested formulas are looked up in the catalog alone.
			reportFormulas = null;
			if (udsFormula == null) {
				reportFormulas = rawDataQuery.getReportFormulas();
				if (reportFormulas != null) {
					udsFormula = (JetUFormula) reportFormulas.get(mappingName);
				}
			}
			if (udsFormula == null) {
				throw new DSException(4166, new Object[] { dataSourceName, mappingName });
			}
			collectFormulaFields(reportFormulas, udsFormula, returnList,
					catalog, dataSourceName);
		}
	}

	/**
	 * Depth first: adds the formula's referenced DB fields, then recurses into referenced
	 * formulas. Example: F uses field A and formula G, and G uses field B, so the list gains A and
	 * then B.
	 */
	private void collectFormulaFields(Hashtable reportFormulas,
			JetUFormula formula, ArrayList list, JetUUniverse catalog,
			String dataSourceName) throws DSException {
		JetUFormula udsFormula = null;
		Vector vec = formula.getRefDbFld();
		String fieldName;
		for (int i = 0; i < vec.size(); i++) {
			fieldName = ((String) vec.elementAt(i)).toUpperCase();
			if (!list.contains(fieldName)) {
				list.add(fieldName);
			}
			continue;
		}

		vec = formula.getRefFormuFld();
		for (int i = 0; i < vec.size(); i++) {
			String formulaName = ((String) vec.elementAt(i)).toUpperCase();
			udsFormula = (catalog.getDatabase(dataSourceName))
					.getFormulaByResourceName(formulaName);
			if (udsFormula == null) {
				if (reportFormulas != null) {
					udsFormula = (JetUFormula) reportFormulas.get(formulaName);
				}
			}
			if (udsFormula != null) {
				collectFormulaFields(reportFormulas, udsFormula, list, catalog,
						dataSourceName);
				continue;
			} else {
				throw new DSException(4166, new Object[] { dataSourceName, formulaName });
			}
		}
	}

	/**
	 * Inherit the query's catalog to the IterativeQuery
	 * 
	 * @param sourcequery
	 *            JRawDataQuery
	 * @param iterativequery
	 *            IterativeQuery
	 * @throws DSException
	 */
	private void applyQueryCatalog(JRawDataQuery sourcequery,
			IterativeQuery iterativequery) throws DSException {
		// Copies catalog, data source and query name from the source query; all three must
		// resolve, else 4168, which is also where an HDS raw query ends because it carries none.
		String dataSourceName = null;
		String queryName = null;
		JetUUniverse universe = null;
		if (sourcequery instanceof JDynamicQuery) {
			dataSourceName = ((JDynamicQuery) sourcequery)
					.getDataDescription().getDataSourceName();
			queryName = ((JDynamicQuery) sourcequery).getDataDescription()
					.getQueryName();
			universe = catalogs.getCatalog(((JDynamicQuery) sourcequery)
					.getDataDescription().getCatalogID());
		} else if (sourcequery instanceof JDataSourceQuery) {
			dataSourceName = ((JDataSourceQuery) sourcequery)
					.getDataSourceName();
			queryName = ((JDataSourceQuery) sourcequery).getQueryName();
			universe = catalogs.getCatalog(((JDataSourceQuery) sourcequery)
					.getCatalogID());
		} else if (sourcequery instanceof JDemandQuery) {
			dataSourceName = ((JDemandQuery) sourcequery).getDataSourceName();
			queryName = ((JDemandQuery) sourcequery).getQueryName();
			universe = catalogs.getCatalog(((JDemandQuery) sourcequery)
					.getCatalogID());
		} else if (sourcequery instanceof JIterativeQuery) {
			dataSourceName = ((JIterativeQuery) sourcequery)
					.getDataSourceName();
			queryName = ((JIterativeQuery) sourcequery).getQueryName();
			universe = catalogs.getCatalog(((JIterativeQuery) sourcequery)
					.getCatalogID());
		} else if (!(sourcequery instanceof HDSRawDataQuery)) {
			throw new DSException(4167, new Object[] { sourcequery.getClass().getName() });
		}
		if (dataSourceName == null || queryName == null || universe == null) {
			throw new DSException(4168, new Object[] { dataSourceName, queryName, universe });
		}
		iterativequery.setCatalog(universe);
		iterativequery.setDataSourceName(dataSourceName);
		iterativequery.setQueryName(queryName);
		JetUQueriable queryOrTable = universe.getQueriableByResourceName(
				dataSourceName, queryName);
		// Some queries need distinct according to their definition.
		if (queryOrTable instanceof JetUQuery) {
			// Distinct follows the catalog query's definition; a table leaves the option as it
			// was.
			boolean isDistinct = ((JetUQuery) queryOrTable).getPsqlQuery()
					.isDistinct();
			(iterativequery.getOption()).setDistinct(isDistinct);
		}
	}

	/**
	 * Resolves the query's catalog into it and replaces its mapping names with every field its BV
	 * needs, so the base query covers all sharers.
	 */
	private void setMappingNamesFromQuery(JRawDataQuery q, String bvName)
			throws DSException {
		String dataSourceName = null;
		String queryName = null;
		JetUUniverse universe = null;
		if (q instanceof JDynamicQuery) {
			JDynamicQuery tempq = (JDynamicQuery) q;
			dataSourceName = tempq.getDataDescription().getDataSourceName();
			queryName = tempq.getDataDescription().getQueryName();
			universe = catalogs.getCatalog(tempq.getDataDescription()
					.getCatalogID());
			tempq.getDataDescription().setCatalog(universe);
			tempq.setDataDescription(((JDynamicQuery) q).getDataDescription());
		} else if (q instanceof JDataSourceQuery) {
			JDataSourceQuery tempq = (JDataSourceQuery) q;
			dataSourceName = tempq.getDataSourceName();
			queryName = tempq.getQueryName();
			universe = catalogs.getCatalog(tempq.getCatalogID());
			tempq.setCatalog(universe);
		} else if (q instanceof JDemandQuery) {
			JDemandQuery tempq = (JDemandQuery) q;
			dataSourceName = tempq.getDataSourceName();
			queryName = tempq.getQueryName();
			universe = catalogs.getCatalog(tempq.getCatalogID());
			tempq.setCatalog(universe);
			tempq.getDataDescription().setCatalog(universe);
		} else if (q instanceof JIterativeQuery) {
			JIterativeQuery tempq = (JIterativeQuery) q;
			dataSourceName = tempq.getDataSourceName();
			queryName = tempq.getQueryName();
			universe = catalogs.getCatalog(tempq.getCatalogID());
			tempq.setCatalog(universe);
		} else if (!(q instanceof HDSRawDataQuery)) {
			throw new DSException(4167, new Object[] { q.getClass().getName() });
		}
		// Collect the query fields from the BV, including the fields used by
		// formulas.
		ArrayList fieldList = collectQueryFields(q, universe, dataSourceName,
				queryName, bvName);
		String[] mappingNames = new String[fieldList.size()];
		fieldList.toArray(mappingNames);
		q.setMappingNames(mappingNames);
	}

	/**
	 * Auto-cache path for a raw query: builds a filter-less query over all needed fields, finds or
	 * creates its cached result, and returns a DynamicQuery reading that result under the raw
	 * query's id with its filters and formulas. Returns null when no key can be made, the CRD
	 * manager is null, or the query is iterative.
	 */
	private JDynamicQuery getOriginalDataQuery(JRawDataQuery maxQ)
			throws DSException, JRStopEngineException {
		ResultSet rsar = null;
		JRawDataQuery query = buildAutoCacheQuery(maxQ);
		JAutoCacheKey autoKey = null;
		if (query != null) {
			autoKey = AutoCacheKeyFactory.getAutoCacheKey(query);
		}
		if (autoKey != null && crdManager != null) {
			CRDResult autoResult = crdManager.getAutoCacheResult(autoKey);
			if (JRLog.isTrace(5)) {
				JRLog.trace(5,
						"DataService: get auto cache CRD from CRD manager by autocachekey:"
								+ autoKey + " auto cache CRD: " + autoResult
								+ " raw query id:" + maxQ.getQueryId());
			}
			IRelationData relation = null;
			try {
				if (autoResult != null) {
					DataResult dr = autoResult
							.generateDataResult();
					rsar = (ResultSetAdapterRelationData) ((DataResultImpl) dr)
							.getResultSet();
					autoResult.releaseDataResult();
					if (JRLog.isTrace(5)) {
						JRLog.trace(5,
								"DataService: raw query id :"
										+ maxQ.getQueryId()
										+ " use auto cache CRD!");
					}
				} else {
					// run the auto cache query and register its data.
					queryKeys.getQueryId((AQuery) query);
					((AQuery) query).setManager(engine.getQueryManager());
					// The built query gets its own id and manager, runs, registers its relation
					// and is closed again.
					engine.prepareQuery(new JQuery[] { query });
					relation = engine.getRelation(query.getQueryId());
					DataResultImpl dr = new DataResultImpl(relation,
							1, null);
					rsar = dr.getResultSet();
					crdManager.registerDataResult(autoKey, dr);
					((AQuery) query).close();
					if (JRLog.isTrace(5)) {
						JRLog.trace(5,
								"DataService:  regist auto cache data result by autocachekey:"
										+ autoKey
										+ " data result:"
										+ dr
										+ " raw query id:" + maxQ.getQueryId());
					}
					if (JRLog.isTrace(5)) {
						JRLog.trace(5,
								"DataService: raw query id :"
										+ maxQ.getQueryId()
										+ " dose not use auto cache CRD!");
					}
				}
			} catch (Exception e1) {
				throw new DSException(4176, e1);
			}
		}
		if (rsar != null) {
			String dataSourceName = null;
			String queryName = null;
			JetUUniverse catalog = null;
			JetRptFormula[] formulas = null;
			String wherePortion = null;
			String policyString = null;
			if (maxQ instanceof JDynamicQuery) {
				DynamicQuery tempQuery = (DynamicQuery) maxQ;
				DataDescription dataDes = tempQuery.getDataDescription();
				catalog = tempQuery.getCatalog();
				queryName = tempQuery.getQueryName();
				dataSourceName = tempQuery.getDataSourceName();
				formulas = tempQuery.getPass1Formulas();
				// Where portion and policy string are taken only when their type bits are set.
				if ((dataDes.getType() & 0x40000) == 262144) {
					wherePortion = dataDes.getWherePortionString();
				}
				if ((dataDes.getType() & 0x100000) == 1048576) {
					policyString = dataDes.getPolicyString();
				}
			}

			else if (maxQ instanceof JDemandQuery) {
				JDemandQuery tempQuery = (JDemandQuery) maxQ;
				catalog = tempQuery.getCatalog();
				dataSourceName = tempQuery.getDataSourceName();
				queryName = tempQuery.getQueryName();
				DataDescription dd = tempQuery.getDataDescription();
				if (dd != null
						&& (dd.getType() & 0x40000) == 262144) {
					wherePortion = dd.getWherePortionString();
				}
				if (dd != null
						&& (dd.getType() & 0x100000) == 1048576) {
					policyString = dd.getPolicyString();
				}
			}

			else if (maxQ instanceof JDataSourceQuery) {
				JDataSourceQuery tempQuery = (JDataSourceQuery) maxQ;
				catalog = tempQuery.getCatalog();
				dataSourceName = tempQuery.getDataSourceName();
				queryName = tempQuery.getQueryName();
				policyString = tempQuery.getPolicy();
				formulas = tempQuery.getPass1Formulas();
				wherePortion = tempQuery.getWherePortion();
			} else if (maxQ instanceof JIterativeQuery) {
				// Iterative queries get null here even when cached data exists.
				return null;
			}
			return buildDynamicQuery(maxQ, rsar, catalog, dataSourceName,
					queryName, false, formulas, null, wherePortion,
					policyString);
		} else {
			return null;
		}
	}

	/**
	 * Builds a DynamicQuery that reads from a result set instead of the database. Each mapping
	 * name binds to the first column matching it ignoring case, by 1-based index; a name with no
	 * column is left out of the bindings but kept as a mapping name. Example: names [A, C] over
	 * columns (a, b, c) bind A to 1 and C to 3.
	 */
	private DynamicQuery buildDynamicQuery(JRawDataQuery maxQ,
			ResultSet rsar, JetUUniverse catalog, String dataSourceName,
			String queryName, boolean distinct, JetRptFormula[] formulas,
			IExpression fl, String wherePortion, String pString)
			throws DSException {
		ArrayList list = new ArrayList();
		MappingNameBindInfo[] infos;
		try {
			ResultSetMetaData meta = rsar.getMetaData();
			for (String name : maxQ.getMappingNames()) {
				// JDBC columns run from 1 to the column count, hence the upper bound of count plus
				// one.
				int len = meta.getColumnCount() + 1;
				for (int i = 1; i < len; i++) {
					if (name.equalsIgnoreCase(meta.getColumnName(i))) {
						list.add(new MappingNameBindInfo(name, i));
						break;
					}
				}
			}
			infos = (MappingNameBindInfo[]) list.toArray(new MappingNameBindInfo[list.size()]);
		} catch (Exception e1) {
			throw new DSException(4177, e1);
		}
		DynamicQuery dList = new DynamicQuery();
		// The new query keeps maxQ's id, so it stands in for the original when prepared.
		dList.setQueryId(maxQ.getQueryId());
		dList.setCatalog(catalog);
		dList.setManager(engine.getQueryManager());
		dList.setDataSourceName(dataSourceName);
		// An explicit filter replaces the query's own; otherwise the original filters are kept.
		if (fl != null)
			dList.setFilters(fl);
		else
			dList.setFilters(maxQ.getFilters());
		dList.setJavaFormula((JavaFormula) maxQ.getJavaFormula().clone());
		dList.setMappingNames(maxQ.getMappingNames());

		RawDataQueryOption option = new RawDataQueryOption();
		RawDataQueryOption jueroption = maxQ.getOption();
		option.setMaxRecords(jueroption.getMaxRecords());
		option.setNoRecord(jueroption.isNoRecord());
		// the single thread option follows the engine's option.
		option.setSingleThread(engine.getOption().isSingleThread());
		
		// Distinct comes from the caller, not from maxQ's option.
		option.setDistinct(distinct);
		dList.setOption(option);
		dList.setParameterValues(maxQ.getParameterValues());
		dList.setPass1Formulas(formulas);
		dList.setPolicy(pString);
		dList.setQueryName(queryName);
		dList.setReportFormulas(maxQ.getReportFormulas());
		dList.setSecurityContext(maxQ.getSecurityContext());
		dList.setShare(maxQ.isShare());
		dList.setSorter(maxQ.getSorter());
		dList.setSpecialFields(maxQ.getSpecialFields());
		dList.setStringFormatCondition(((ARawDataQuery) maxQ)
				.getStringFormatCondition());
		dList.setWherePortion(wherePortion);
		DataDescription dataDesc = DataDescription.create(rsar, catalog,
				dList.getDataSourceName(), dList.getQueryName(), infos);
		dList.setDataDescription(dataDesc);

		return dList;
	}

	/**
	 * Returns a filter-less copy of maxQ, without pass-1 formulas, whose mapping names also cover
	 * every field its filter refers to; it is the source of the auto-cache key. Returns null when
	 * auto cache is off, the CRD manager is null, or the query has no catalog type, an input
	 * stream factory, a policy string, a supplied result set or connection, or is iterative.
	 */
	private JRawDataQuery buildAutoCacheQuery(JRawDataQuery maxQ)
			throws DSException {
		JRawDataQuery query = null;
		if (isAutoCacheEnabled() && crdManager != null) {
			String dataSourceName = null;
			String queryName = null;
			JetUUniverse catalog = null;
			String[] withOutFilterMappingNames = null;
			DataDescription dataDes = null;
			query = ((ARawDataQuery) maxQ).duplicate();
			query.setJavaFormula((JavaFormula) maxQ.getJavaFormula().clone());
			query.setFilters(null);
			if (maxQ instanceof JDynamicQuery) {
				DynamicQuery tempQuery = (DynamicQuery) maxQ;
				dataDes = tempQuery.getDataDescription();
				// Queries without a catalog type (result set / metadata) do
				// not use the auto cache.
				if (!dataDes.isNeedCatalogType()) {
					if (JRLog.isTrace(5))
						JRLog.trace(5,
								"DataService: dynamic query id: "
										+ maxQ.getQueryId() + " type:"
										+ dataDes.getType()
										+ "has not catalog and does not use auto cache!");
					return null;
				}
				catalog = tempQuery.getCatalog();
				queryName = tempQuery.getQueryName();
				dataSourceName = tempQuery.getDataSourceName();
				withOutFilterMappingNames = tempQuery.getMappingNames();
				((DynamicQuery) query).setPass1Formulas(null);
			}

			else if (maxQ instanceof JDemandQuery) {
				JDemandQuery tempQuery = (JDemandQuery) maxQ;
				dataDes = tempQuery.getDataDescription();
				catalog = tempQuery.getCatalog();
				dataSourceName = tempQuery.getDataSourceName();
				queryName = tempQuery.getQueryName();
				withOutFilterMappingNames = tempQuery.getMappingNames();
				if (tempQuery.hasInputStreamFactory()) {
					if (JRLog.isTrace(5))
						JRLog
								.trace(
										5,
										"DataService: demand query id: "
												+ maxQ.getQueryId()
												+ " has inputstreamFactory and does not use auto cache!");
					return null;
				}
			}

			else if (maxQ instanceof JDataSourceQuery) {
				JDataSourceQuery tempQuery = (JDataSourceQuery) maxQ;
				catalog = tempQuery.getCatalog();
				dataSourceName = tempQuery.getDataSourceName();
				queryName = tempQuery.getQueryName();
				withOutFilterMappingNames = tempQuery.getMappingNames();
				((JDataSourceQuery) query).setPass1Formulas(null);
			} else if (maxQ instanceof JIterativeQuery) {
				return null;
			}

			if (dataDes != null) {
				if ((dataDes.getType() & 0x100000) == 1048576) {
					if (dataDes.getPolicyString() != null) {
						if (JRLog.isTrace(5))
							JRLog.trace(5,
									"DataService: demand query id: "
											+ maxQ.getQueryId()
											+ " has policy string(RLS) and does not use auto cache!");
						return null;
					}
				}
				if (dataDes.getType() == 132864) {
					if (dataDes.getResultSet() != null) {
						if (JRLog.isTrace(5))
							JRLog.trace(5,
									"DataService: raw query id: "
											+ maxQ.getQueryId()
											+ " has resultset and does not use auto cache!");
						return null;
					}
				}
				if ((dataDes.getType() & 0x1000) == 4096) {
					if (dataDes.getConnection() != null) {
						if (JRLog.isTrace(5))
							JRLog.trace(5,
									"DataService: raw query id: "
											+ maxQ.getQueryId()
											+ " has connection and does not use auto cache!");
						return null;
					}
				}
			}
			// build a query with all the needed fields.
			// collect the cols of the query, the filter , the shared formula.
			if (withOutFilterMappingNames != null
					&& withOutFilterMappingNames.length > 0) {
				JetUQueriable queryOrTable = catalog.getQueriableByResourceName(
						dataSourceName, queryName);
				if (queryOrTable == null)
					throw new DSException(4164, new Object[] { dataSourceName, queryName });

				ArrayList fieldsNameList = new ArrayList();
				collectFieldNames(maxQ, withOutFilterMappingNames,
						fieldsNameList, catalog, dataSourceName, queryOrTable);
				// Filter fields are added so the cached rows still hold what the original filter
				// needs when it is applied later.
				if (maxQ.getFilters() != null) {
					String[] refFields = ExpressionToolKit
							.getDependentRefNames(maxQ.getFilters(), catalog,
									dataSourceName, queryOrTable
											.getResourceName());
					if (refFields != null) {
						for (String fieldName : refFields) {
							fieldName = fieldName.toUpperCase();
							if (!fieldsNameList.contains(fieldName)) {
								fieldsNameList.add(fieldName);
							}
							continue;
						}
					}
				}
				String[] names = new String[fieldsNameList.size()];
				query.setMappingNames((String[]) fieldsNameList.toArray(names));
			}
		}
		return query;
	}

	/**
	 * Prepares any query in the engine. A raw query is first swapped for a CRD-backed DynamicQuery
	 * or, when not realtime, an auto-cache one; HDS queries get their catalog from the key; a
	 * realtime group query is then scheduled for refresh.
	 */
	public void sendQuery(JQuery q) throws DSException, JRStopEngineException {
		if (JRLog.isTrace(5)) {
			JRLog.trace(5,
					"DataService: send query id:" + q.getQueryId() + " query :"
							+ q + " DataService:" + this + " to DataService!");
		}
		JQuery jquery = null;
		if (q instanceof JRawDataQuery) {
			JRawDataQuery rawq = (JRawDataQuery) q;
			jquery = cloneFromCrd(rawq);
			if (jquery != null) {
				q = jquery;
			} else if (!rawq.isRealtimeQuery()) {// if cloneFromCrd
				// returns null and this is not a
				// realtime query, use
				// getOriginalDataQuery
				// to use the auto cache.
				jquery = getOriginalDataQuery(rawq);
				if (jquery != null) {
					q = jquery;
				}
			}
		}
		if (q instanceof JHDSQuery) {

			// JHDSQuery because the query may be a JHDSQuery once created and
			// serialized in client side, need to set catalog for it in server
			// side
			// after the query is returned back from server.
			((JHDSQuery) q).setCatalog(catalogs
					.getCatalog(((JHDSQuery) q).getCatalogID()));
		}
		if (JRLog.isTrace(5)) {
			JRLog.trace(5, "DataService: send query :"
					+ q.getQueryId() + " to DataEngine!");
		}
		engine.prepareQuery(new JQuery[] { q });
		if (q instanceof JGroupQuery && ((JGroupQuery) q).isRealtimeQuery()) {
			JGroupQuery jGroupQuery = (JGroupQuery) q;
			long firstTimeLong = System.currentTimeMillis();
			// Seconds become milliseconds: an interval of 30 gives 30000, with the current time
			// passed as the first time.
			long interval = jGroupQuery.getRefreshInterval() * 1000;// change
																	// seconds
																	// to
																	// millisecond.
			DSTimerTask task = new DSTimerTask(q.getQueryId(), firstTimeLong,
					interval, engine);
			timer.addTask(task);
			if (JRLog.isTrace(5)) {
				JRLog.trace(5,
						"After DataService schedule timer task : " + task);
			}
			// The task is also kept by query id so closeQuery can remove it.
			timer.putTask(q.getQueryId(), task);
		}

	}

	/**
	 * Extracts a data fragment through an adapter. The first id picks the kind: crosstab and group
	 * use that query only, component filter and raw queries use the relation of every id; other
	 * kinds return null. Any error becomes 4169.
	 */
	public DataFragment getResult(int[] queryId, AdapterInfo adapterInfo)
			throws DSException, JRStopEngineException {
		DataFragment datafragment = null;
		JQuery query = null;
		try {
			JDataAdapter adapter = AdapterFactory.createAdapter(adapterInfo);
			query = engine.getQuery(queryId[0]);
			if (query instanceof JCrossTableQuery) {
				datafragment = adapter.extract((CrosstabDataModel) engine
						.getResult((JCrossTableQuery) query), adapterInfo);
			} else if (query instanceof JGroupQuery) {
				Group group = engine.getResult(queryId[0]);
				datafragment = adapter.extract(group,
						adapterInfo);
				// A realtime group's result is released after extraction, and on failure below
				// too, so it is not kept between refreshes.
				if (((JGroupQuery) query).isRealtimeQuery()) {
					engine.releaseResult(queryId[0]);
					if (JRLog.isTrace(6)) {
						JRLog.trace(6,
								"DataService release result of realtime query, group query id: "
										+ queryId[0] + " system time(Date): "
										+ new Date(System.currentTimeMillis())
										+ " records number in group tree="
										+ group.sizeOfRecords());
					}
				}
			} else if (query instanceof JComponentFilterQuery
					|| query instanceof JRawDataQuery) {
				IRelationData[] relation = new IRelationData[queryId.length];
				for (int i = 0; i < queryId.length; i++) {
					relation[i] = engine.getRelation(queryId[i]);
				}
				datafragment = adapter.extract(relation, adapterInfo);
			}
		} catch (Throwable e) {
			if (query != null && query instanceof JGroupQuery) {
				if (((JGroupQuery) query).isRealtimeQuery()) {
					engine.releaseResult(queryId[0]);
					if (JRLog.isTrace(6)) {
						JRLog.trace(6,
								"DataService release result of realtime query, group query id: "
										+ queryId[0] + " system time(Date): "
										+ new Date(System.currentTimeMillis()));
					}
				}
			}
			throw new DSException(4169, e);
		}
		return datafragment;
	}

	public Group getResult(int queryId) throws DSException,
			JRStopEngineException {
		return engine.getResult(queryId);
	}

	public CubeView createCubeView(int queryId) throws DSException,
			JRStopEngineException {
		return engine.createCubeView(queryId);
	}

	public IRelationData getRelation(int queryId) throws DSException,
			JRStopEngineException {
		return engine.getRelation(queryId);
	}

	public JQuery getQuery(int queryId) throws DSException {
		return engine.getQuery(queryId);
	}

	public JDbBufferData getValueList(int[] queryIds, String mappingName,
			boolean repetition) throws DSException {
		return engine.getValueList(queryIds, mappingName, repetition);
	}

	public String[] getUDSMappingNames(int queryId) throws DSException {
		return engine.getUDSMappingNames(queryId);
	}

	/**
	 * Codes 1 to 5 select SQL text, fetch date, fetch time, total records and total fetched
	 * records; any other code returns null.
	 */
	public DbValue getSpecialField(int queryId, int field)
			throws DSException, JRStopEngineException {
		DbValue ret = null;
		switch (field) {
		case 1:
			ret = new DbChar();
			((DbChar) ret).setValue(engine.getSqlStatement(queryId));
			if (JRLog.isTrace(5))
				JRLog.trace(5,
						"DataService:  getSqlStatement value is: " + ret);
			break;
		case 2:
			ret = engine.getFetchData(queryId);
			if (JRLog.isTrace(5))
				JRLog.trace(5,
						"DataService:  getFetchDate value is: " + ret);
			break;
		case 3:
			ret = engine.getFetchTime(queryId);
			if (JRLog.isTrace(5))
				JRLog.trace(5,
						"DataService:  getSqlFetchTime value is: " + ret);
			break;
		case 4:
			ret = engine.getTotalRecords(queryId);
			if (JRLog.isTrace(5))
				JRLog.trace(5,
						"DataService:  getTotalRecords value is: " + ret);
			break;
		case 5:
			ret = engine.getTotalFetchedRecords(queryId);
			if (JRLog.isTrace(5))
				JRLog.trace(5,
						"DataService:  getTotalFetchedRecords value is: " + ret);
			break;
		default:
			break;
		}
		return ret;
	}

	public DataCacheInfo getDataCacheInfo(int queryId) throws DSException,
			JRStopEngineException {
		return engine.getDataCacheInfo(queryId);
	}

	public void getEngineInfo(DataEngineInfo info) {
		engine.getEngineInfo(info);
	}

	public long getIOTime(int queryId) throws DSException,
			JRStopEngineException {
		return engine.getIOTime(queryId);
	}

	public String[][] getBindInfo(int queryId) throws DSException {
		return engine.getBindInfo(queryId);
	}

	/**
	 * Applies a sort, go-to or reuse setting to the group result of the given group query; other
	 * info types only load the group.
	 */
	public void dataProcess(JDataInfo dataInfo) throws DSException,
			JRStopEngineException {
		int groupQueryId = dataInfo.getGroupQueryid();
		Group grp = engine.getResult(groupQueryId);
		if (JRLog.isTrace(5)) {
			JRLog.trace(5,
					"DataService dataProcess: group query id is "
							+ groupQueryId);
		}
		if (dataInfo instanceof JSortInfo) {
			JSortInfo jSortInfo = (JSortInfo) dataInfo;
			SortProcessor sortProcessor = new SortProcessor();
			IntKeyHashtable[] sortInfo = jSortInfo.getSortInfo();
			if (JRLog.isTrace(5)) {
				JRLog.trace(5,
						"DataService dataProcess, sortinfo: " + sortInfo);
			}
			// A null sort info resets the whole group instead of sorting it.
			if (sortInfo != null) {
				sortProcessor.doSort(sortInfo, grp, sortMemory);
			} else {
				sortProcessor.resetWholeGroup(grp);
			}
		} else if (dataInfo instanceof JGoToInfo) {
			JGoToInfo jGoToInfo = (JGoToInfo) dataInfo;
			new GoProcessor().doProcess(jGoToInfo.getGoToInfo(), grp,
					jGoToInfo.getJavaFormula(), jGoToInfo.isNeedReset());
			if (JRLog.isTrace(5)) {
				JRLog.trace(5, "DataService dataProcess, gotoinfo: "
						+ jGoToInfo.getGoToInfo() + " isNeedReset:"
						+ jGoToInfo.isNeedReset());
			}
		} else if (dataInfo instanceof JGTReuseInfo) {
			JGTReuseInfo jGTReuseInfo = (JGTReuseInfo) dataInfo;
			engine.setGTReuse(groupQueryId, jGTReuseInfo.isReuse());
			if (JRLog.isTrace(5)) {
				JRLog.trace(5, "DataService dataProcess, gtReuseinfo: "
						+ jGTReuseInfo.isReuse());
			}

		}
	}

	public void closeQuery(int queryId) {
		closeQuery(queryId, false);
	}

	/**
	 * Closing depends on kind: HDS queries and non-raw queries close at once, realtime groups
	 * first losing their timer task; raw queries are reference counted by queryKeys, and a plain
	 * raw query closes only when reduceReferCount returns false. DSException is logged, not
	 * thrown.
	 */
	public void closeQuery(int queryId, boolean ignoreExpire) {
		if (engine != null) {
			if (JRLog.isTrace(5)) {
				JRLog.trace(5, "DataService close query id(1): "
						+ queryId + " ignoreExpire: " + ignoreExpire
						+ " Dataservice:" + this);
			}
			try {
				AQuery query = (AQuery) engine.getQuery(queryId);
				if (query == null)
					return;
				if (query instanceof JHDSQuery
						|| query instanceof HDSRawDataQuery) {
					query.close();
					if (JRLog.isTrace(5)) {
						JRLog.trace(5, "DataService close query id(2): "
								+ queryId + " query: " + query);
					}
					return;
				} else if (!(query instanceof JRawDataQuery)) {
					if (query instanceof JGroupQuery) {
						if (((JGroupQuery) query).isRealtimeQuery()) {
							timer.removeTask(queryId);
							if (JRLog.isTrace(5)) {
								JRLog
										.trace(5,
												"DataService close realtime task, group query id:"
														+ query.getQueryId());
							}
						}
					}
					query.close();
					if (JRLog.isTrace(5)) {
						JRLog.trace(5, "DataService close query id(3): "
								+ queryId + " query: " + query);
					}
					return;
				} else {
					if (queryKeys == null) {
						return;
					}
					int mode = MODE_DEFAULT;
					if (query instanceof JIterativeQuery) {
						if (JRLog.isTrace(5)) {
							JRLog.trace(5, "DataService close query id(4): "
									+ queryId
									+ " query: "
									+ query
									+ " base query id:"
									+ ((JIterativeQuery) query).getBaseId());
						}
						queryId = ((JIterativeQuery) query).getBaseId();
						query.close();
						// The base's count is still lowered below, since reduceReferCount runs
						// before the mode test, but the base itself is not closed on this path.
						mode = MODE_CLEAR;
					}
					// an iterative query has already been closed above.
					if (queryKeys.reduceReferCount(queryId, ignoreExpire)
							|| mode != MODE_DEFAULT) {
						return;
					} else {
						query.close();
						if (JRLog.isTrace(5)) {
							JRLog.trace(5, "DataService close query id(5): "
									+ queryId + " query: " + query
									+ " ignoreExpire:" + ignoreExpire);
						}
						return;
					}
				}
			} catch (DSException e) {
				if (JRLog.isError(2))
					JRLog.error(2, e);
			}
		}
	}

	/**
	 * Returns the key the container gives back for the registered universe.
	 */
	public CatalogKey registCatalog(CatalogKey catalogKey, JetUUniverse universe) {
		return catalogs.regist(catalogKey, universe);
	}

	public void unregistCatalog(CatalogKey catalogKey) throws DSException {
		catalogs.unregist(catalogKey);
	}

	/**
	 * A failed lookup is logged at trace level and gives null instead of an exception.
	 */
	public JetUUniverse getCatalog(CatalogKey catalogKey) {
		JetUUniverse universe = null;
		try {
			universe = catalogs.getCatalog(catalogKey);
		} catch (Exception e) {
			if (JRLog.isTrace(5)) {
				JRLog
						.trace(5,
								"Getcatalog and has not catalog which match with CatalogKey:"
										+ catalogKey);
			}
		}
		return universe;
	}

	public JQueryFactory getQueryFactory() {
		return queryFactory;
	}

	/*
	 * Builds the parameter map for the CRD key: parameter name => display
	 * values.
	 */
	private Map buildParameterMap(JetUUniverse catalog, String dataSourceName,
			String queryName, ParameterValueList paraValues)
			throws DSException {
		// Returns null when the query uses no parameters; otherwise each one needs a value (4179
		// when the list is missing, 4189 when one is), matched ignoring case and stored under the
		// list's spelling. Example: query parameter region with list entry Region set to X yields
		// Region mapped to the display string of X.
		Map map = null;
		String[] paraNames = ParseParametersForQueryFactory
				.CreateParseParametersForQuery(catalog, dataSourceName,
						queryName).getParameterNamesInQuery();
		if (paraNames.length > 0) {
			map = new HashMap();
			if (paraValues == null)
				throw new DSException(4179);
			String newParaName = null;
			String stringParaName;
			ParamDesc paramDesc;
			ParamDesc[] paramDescs;
			for (String name : paraNames) {
				newParaName = name;
				paramDesc = null;
				paramDescs = paraValues.getParameterDescriptions();
				for (ParamDesc desc : paramDescs) {
					stringParaName = desc.getName();
					if (newParaName.equalsIgnoreCase(stringParaName)) {
						paramDesc = paraValues.getParameterDescription(desc
								.getName());
						newParaName = desc.getName();
						break;
					}
				}
				if (paramDesc == null)
					throw new DSException(4189, new Object[] { name });
				if (paramDesc.isMultipleValue()) {
					String[] stringPara = paramDesc.getMultiDisplayValue(
							(fArray) paramDesc.getValue(), locale);
					map.put(newParaName, stringPara);
				} else {
					String stringPara = paramDesc.getDisplayValue(paramDesc
							.getValue(), locale);
					map.put(newParaName, new String[] { stringPara });
				}
				if (JRLog.isTrace(5))
					JRLog.trace(5, "DataService: query name: "
							+ queryName + " has parameter:" + newParaName);
			}
		}
		return map;
	}

	/**
	 * Adds credentials to the CRD key when they differ from the catalog's JDBC connection: user
	 * and URL are compared ignoring case, the password exactly. If none differs, JNDI properties
	 * of connection type JDBC are compared the same way, and type JNDI always counts as different,
	 * putting the properties on the key as configs. A non-JDBC catalog connection leaves the key
	 * unchanged.
	 */
	private void applyConnectionOverride(JetUUniverse universe,
			String dataSourceName, String realUser, String realPwd,
			String realUrl, QueryInformation queryInfo, Properties jndi) {
		JetUDatabase database = universe.getDatabase(dataSourceName);
		// if the request transfer user/password is different with the
		// database connection,should create new CRD.
		boolean diff = false;
		JetUConnection connection = database.getConnection();
		if (connection != null && connection instanceof JetUJDBCConnection) {

			JetUJDBCConnection connn = (JetUJDBCConnection) connection;
			String dbUser = connn.getUID().trim();
			String dbPwd = connn.getPSWD().trim();
			String dbUrl = connn.getURL().trim();
			if (realUser != null && realUser.trim().length() > 0) {
				diff = !(realUser.trim().equalsIgnoreCase(dbUser));
			}
			if (realPwd != null && realPwd.trim().length() > 0) {
				// Once diff is true later checks keep it true; blank values are not compared at
				// all.
				diff = diff ? diff : !realPwd.trim().equals(dbPwd);
			}
			if (realUrl != null && realUrl.trim().length() > 0) {
				diff = diff ? diff : !realUrl.equalsIgnoreCase(dbUrl);
			}
			if (diff) {
				queryInfo.setUser(realUser);
				queryInfo.setPwd(realPwd);
				queryInfo.setJdbcUrl(realUrl);
			} else if (jndi != null) {
				// Reached only when the direct credentials match; the properties then go on the
				// key only if they differ.
				if ("JDBC".equalsIgnoreCase(jndi
						.getProperty("jrs.catalog_connection_type"))) {
					String realUserJNDI = jndi
							.getProperty("jrs.ds_user");
					String realPwdJNDI = jndi
							.getProperty("jrs.ds_pswd");
					String realUrlJNDI = jndi
							.getProperty("jrs.jdbc_url");

					if (realUserJNDI != null && realUserJNDI.trim().length() > 0) {
						diff = !(realUserJNDI.trim().equalsIgnoreCase(dbUser));
					}
					if (realPwdJNDI != null && realPwdJNDI.trim().length() > 0) {
						diff = diff ? diff : !realPwdJNDI.trim().equals(dbPwd);
					}
					if (realUrlJNDI != null && realUrlJNDI.trim().length() > 0) {
						diff = diff ? diff : !realUrlJNDI.equalsIgnoreCase(dbUrl);
					}
				} else if ("JNDI".equalsIgnoreCase(jndi
						.getProperty("jrs.catalog_connection_type"))) {
					diff = true;
				}

				if (diff) {
					queryInfo.setConfigs(jndi);
				}
			}
		}
	}

	/**
	 * CRD path for a raw query: builds a type 1 key from catalog id, query name, data source and
	 * parameter display values plus any connection override, and on a hit returns a DynamicQuery
	 * over the cached data that keeps maxQ's id, filters and formulas. Returns null for iterative
	 * queries, queries without catalog type, demand queries with an input stream factory, policy
	 * strings, supplied result sets or connections, and on a miss.
	 */
	private JRawDataQuery cloneFromCrd(JRawDataQuery maxQ)
			throws DSException {
		DataDescription dataDes = null;
		QueryInformation queryInfo = null;
		JetRptFormula[] formulas = null;
		String wherePortion = null;
		JetUUniverse catalog = null;
		ResultSetAdapterRelationData rsar = null;
		JetUQueriable queryOrTable = null;
		boolean distinct = false;
		if (maxQ instanceof JDynamicQuery) {
			DynamicQuery tempQuery = (DynamicQuery) maxQ;
			dataDes = tempQuery.getDataDescription();
			// Queries without a catalog type (result set / metadata) do not
			// use CRD.
			if (!dataDes.isNeedCatalogType()) {
				if (JRLog.isTrace(5))
					JRLog.trace(5, "DataService: dynamic query id: "
							+ maxQ.getQueryId() + " type:" + dataDes.getType()
							+ "has not catalog and does not use CRD!");
				return null;
			}
			if (tempQuery.getCatalogID() == null)
				throw new DSException(4184, new Object[] {
						String.valueOf(tempQuery.getQueryId()),
						String.valueOf(dataDes.getType()) });
			catalog = catalogs.getCatalog(tempQuery.getCatalogID());
			dataDes.setCatalog(catalog);
			tempQuery.setCatalog(catalog);
			Map map = buildParameterMap(catalog, tempQuery.getDataSourceName(),
					tempQuery.getQueryName(), tempQuery.getParameterValues());
			queryInfo = new QueryInformation(tempQuery.getCatalogID(),
					tempQuery.getQueryName(), 1,
					tempQuery.getDataSourceName(), map, locale);
			String tempUser = null;
			String tempPwd = null;
			String tempUrl = null;
			Properties jndi = null;
			int type = dataDes.getType();
			if ((type & 0x8000) == 32768) {
				tempUser = dataDes.getUsername();
			}
			if ((type & 0x10000) == 65536) {
				tempPwd = dataDes.getPassword();
			}
			if ((type & 0x4000) == 16384) {
				tempUrl = dataDes.getURL();
			}
			if ((type & 0x200000) == 2097152) {
				jndi = dataDes.getJNDI();
			}

			if ((tempUser != null && tempUser.trim().length() > 0)
					|| (tempPwd != null && tempPwd.trim().length() > 0)
					|| (tempUrl != null && tempUrl.trim().length() > 0)
					|| jndi != null) {
				applyConnectionOverride(catalog, tempQuery.getDataSourceName(),
						tempUser, tempPwd, tempUrl, queryInfo, jndi);
			}
			formulas = tempQuery.getPass1Formulas();
			if ((dataDes.getType() & 0x40000) == 262144) {
				wherePortion = dataDes.getWherePortionString();
			}
		} else if (maxQ instanceof JDemandQuery) {
			JDemandQuery tempQuery = (JDemandQuery) maxQ;
			catalog = catalogs.getCatalog(tempQuery.getCatalogID());
			tempQuery.setCatalog(catalog);
			if (tempQuery.hasInputStreamFactory()) {
				if (JRLog.isTrace(5))
					JRLog
							.trace(
									5,
									"DataService: demand query id: "
											+ maxQ.getQueryId()
											+ " has inputstreamFactory and does not use CRD!");
				return null;
			}
			dataDes = tempQuery.getDataDescription();
			if (dataDes != null
					&& (dataDes.getType() & 0x40000) == 262144) {
				wherePortion = dataDes.getWherePortionString();
			}
			String tempUser = null;
			String tempPwd = null;
			if (dataDes != null
					&& (dataDes.getType() & 0x8000) == 32768) {
				tempUser = dataDes.getUsername();
			}
			if (dataDes != null
					&& (dataDes.getType() & 0x10000) == 65536) {
				tempPwd = dataDes.getPassword();
			}
			Map map = buildParameterMap(catalog, tempQuery.getDataSourceName(),
					tempQuery.getQueryName(), tempQuery.getParameterValues());
			queryInfo = new QueryInformation(tempQuery.getCatalogID(),
					tempQuery.getQueryName(), 1,
					tempQuery.getDataSourceName(), map, locale);
		} else if (maxQ instanceof JDataSourceQuery) {
			JDataSourceQuery tempQuery = (JDataSourceQuery) maxQ;
			catalog = catalogs.getCatalog(tempQuery.getCatalogID());
			tempQuery.setCatalog(catalog);
			if (tempQuery.getPolicy() != null) {
				if (JRLog.isTrace(5))
					JRLog
							.trace(
									5,
									"DataService: datasource query id: "
											+ maxQ.getQueryId()
											+ " has policy string(RLS) and does not use CRD!");
				return null;
			}
			formulas = tempQuery.getPass1Formulas();
			Map map = buildParameterMap(catalog, tempQuery.getDataSourceName(),
					tempQuery.getQueryName(), tempQuery.getParameterValues());
			queryInfo = new QueryInformation(tempQuery.getCatalogID(),
					tempQuery.getQueryName(), 1,
					tempQuery.getDataSourceName(), map, locale);
			wherePortion = tempQuery.getWherePortion();
		} else if (maxQ instanceof JIterativeQuery) {
			// The catalog is set on the iterative query before it returns null.
			JIterativeQuery tempQuery = (JIterativeQuery) maxQ;
			JetUUniverse universe = catalogs
					.getCatalog(tempQuery.getCatalogID());
			tempQuery.setCatalog(universe);
			if (JRLog.isTrace(5))
				JRLog.trace(5, "DataService: iterative query id: "
						+ maxQ.getQueryId() + " does not use CRD!");
			return null;
		}
		if (dataDes != null) {
			if ((dataDes.getType() & 0x100000) == 1048576) {
				if (dataDes.getPolicyString() != null) {
					if (JRLog.isTrace(5))
						JRLog.trace(5,
								"DataService: demand query id: "
										+ maxQ.getQueryId()
										+ " has policy string(RLS) and does not use CRD!");
					return null;
				}
			}
			if (dataDes.getType() == 132864) {
				if (dataDes.getResultSet() != null) {
					if (JRLog.isTrace(5))
						JRLog.trace(5,
								"DataService: raw query id: "
										+ maxQ.getQueryId()
										+ " has resultset and does not use CRD!");
					return null;
				}
			}
			if ((dataDes.getType() & 0x1000) == 4096) {
				if (dataDes.getConnection() != null) {
					if (JRLog.isTrace(5))
						JRLog.trace(5,
								"DataService: raw query id: "
										+ maxQ.getQueryId()
										+ " has connection and does not use CRD!");
					return null;
				}
			}
		}

		if (queryInfo != null && crdManager != null) {
			CRDResult crdResult = crdManager.getCRDResult(queryInfo);
			if (JRLog.isTrace(5))
				JRLog.trace(5,
						"DataService(use CRD): get CRD result by queryinformation :"
								+ queryInfo + " CRD result: " + crdResult
								+ " query id:" + maxQ.getQueryId());
			if (crdResult != null) {
				try {
					DataResult dr = crdResult
							.generateDataResult();
					rsar = (ResultSetAdapterRelationData) ((DataResultImpl) dr)
							.getResultSet();
					crdResult.releaseDataResult();
					queryOrTable = catalog.getQueriableByResourceName(queryInfo
							.getDataSource(), queryInfo.getName());
					if (queryOrTable instanceof JetUQuery) {
						JetUQuery tempQuery = (JetUQuery) queryOrTable;
						// Distinct is needed only if the catalog query is distinct and the
						// requested names differ from its DB fields.
						boolean jDistinct = tempQuery.getPsqlQuery().isDistinct();
						if (jDistinct)
							distinct = isDistinctRequired(tempQuery, maxQ
									.getMappingNames());
					}
				} catch (Exception e1) {
					throw new DSException(4176, e1);
				}
			}
		}
		if (rsar != null) {
			DynamicQuery dList = buildDynamicQuery(maxQ, rsar, catalog,
					queryInfo.getDataSource(), queryInfo.getName(), distinct,
					formulas, null, wherePortion, null);
			if (JRLog.isTrace(5))
				JRLog.trace(5, "DataService: raw query id :"
						+ maxQ.getQueryId() + " Distinct:" + distinct
						+ " use CRD!");
			return dList;
		} else {
			if (JRLog.isTrace(5))
				JRLog.trace(5, "DataService: raw query id :"
						+ maxQ.getQueryId() + " does not use CRD!");
			return null;
		}
	}

	/**
	 * True when the mapping names are not exactly the query's DB fields: fewer names, an equal
	 * count with a name not among the fields, or more names with some field missing. Example:
	 * fields [A, B] and names [A] give true; names [B, A] give false.
	 */
	private boolean isDistinctRequired(JetUQuery tempQuery,
			String[] mappingNames) {
		boolean distinct = false;
		Vector v = tempQuery.getDBFields();
		if (mappingNames.length >= v.size()) {
			Vector fieldsName = new Vector();
			JetUQueryField uuQueryField = null;
			for (int i = 0; i < v.size(); i++) {
				uuQueryField = (JetUQueryField) v.elementAt(i);
				fieldsName.add(uuQueryField.getResourceName());
			}
			if (mappingNames.length == v.size()) {
				for (String s : mappingNames) {
					if (!fieldsName.contains(s)) {
						return true;
					}
				}

			} else {
				Vector qFieldV = new Vector();
				for (String s : mappingNames) {
					qFieldV.add(s);
				}
				Iterator itr = fieldsName.iterator();
				while (itr.hasNext()) {
					String qField = (String) itr.next();
					if (!qFieldV.contains(qField)) {
						return true;
					}
				}
			}
			return distinct;
		} else {
			distinct = true;
		}
		return distinct;
	}

	/**
	 * Returns a distinct view over the named columns when the names are not exactly the query's DB
	 * fields, or always when no catalog query is given; otherwise returns null.
	 */
	private ResultSet distinctResultSet(JetUQuery tempQuery,
			IRelationData rd, String[] mappingNames) throws Exception {
		ResultSetAdapterRelationData rsar = null;
		boolean useDistinct = true;
		if (tempQuery != null) {
			Vector v = tempQuery.getDBFields();
			useDistinct = mappingNames.length < v.size();
			if (mappingNames.length == v.size()) {
				ArrayList fieldsName = new ArrayList();
				JetUQueryField uuQueryField = null;
				for (int i = 0; i < v.size(); i++) {
					uuQueryField = (JetUQueryField) v.elementAt(i);
					fieldsName.add(uuQueryField.getResourceName());
				}
				for (String s : mappingNames) {
					if (!fieldsName.contains(s)) {
						useDistinct = true;
						break;
					} else {
						useDistinct = false;
					}
				}

			}
		}
		if (useDistinct) {
			JRelationMetaData metaData = rd.getMetaData();
			ArrayList columns = new ArrayList();
			for (String name : mappingNames) {
				// Names missing from the relation are skipped rather than failing.
				int index = metaData.findColumn(name);
				if (index != -1) {
					columns.add(metaData.getAttribute(index));
				}
			}
			long start = 0;
			long end = 0;
			if (JRLog.isTrace(5)) {
				start = System.nanoTime();
				JRLog.trace(5, "DataService(distinct): start nanotime:"
						+ start);
			}
			IRelationData distinctRd = RelationToolkits.distinct(rd,
					new RelationMetaData((JAttribute[]) columns
							.toArray(new JAttribute[columns.size()])));
			// Nanoseconds become milliseconds: 2,500,000 ns logs as 2 ms.
			if (JRLog.isTrace(5)) {
				end = System.nanoTime();
				JRLog.trace(5, "DataService(distinct): end nanotime: "
						+ end + " distinct elapse time(ms): "
						+ (end - start) / 1000000L);
			}
			rsar = new ResultSetAdapterRelationData(distinctRd);
		}
		return rsar;

	}

	/**
	 * Null slots are skipped; one live thread is enough to return true.
	 */
	boolean hasAliveThread(Thread[] threads) {
		for (Thread thread : threads) {
			if (thread != null) {
				if (thread.isAlive()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * clear() checks each resource for null, so a call on an already cleared instance does little
	 * more than clear the timer again.
	 */
	protected void finalize() throws Throwable {
		if (JRLog.isTrace(5)) {
			JRLog.trace(5, "Dataservice finalize:" + this);
		}
		clear();
	}

	/**
	 * Waits up to timeOut for the engine's threads in 500 ms steps, stops any still alive, then
	 * closes the engine and drops catalogs and query keys; the timer is cleared but kept. After
	 * this the engine is null, so closeQuery returns without work.
	 */
	public void clear() throws DSException {
		if (JRLog.isTrace(5)) {
			JRLog.trace(5, "Dataservice clear:" + this);
		}
		if (engine != null) {
			try {
				Thread[] threads = engine.getAllThreads();
				int count = 0;
				int total = timeOut / 500;
				// wait needs this object's monitor, so the polling loop runs inside a synchronized
				// block.
				synchronized (this) {
					while (count < total) {
						if (hasAliveThread(threads)) {
							try {
								wait(500);
								count++;
							} catch (Throwable e) {
								if (JRLog.isError(2))
									JRLog.error(2, e);
							}
						} else
							break;
					}
				}
				if (threads != null && threads.length > 0) {
					for (Thread thread : threads) {
						if (thread != null) {
							if (thread.isAlive()) {
								thread.stop();
							}
						}
					}
				}
			} catch (Throwable e) {
				if (JRLog.isError(2))
					JRLog.error(2, e);
			}
			engine.close();
			engine = null;
		}
		if (catalogs != null) {
			catalogs.clear();
			catalogs = null;
		}
		if (queryKeys != null) {
			queryKeys.close();
			queryKeys = null;
		}
		if (timer != null) {
			timer.clear();
		}
	}

	/**
	 * Only hands out an id; the channel itself is stored when prepareFilter first sees it.
	 */
	public JDataChannel createDataChannel() {		
		if (null == channelManager) {
			channelManager = new DataChannelManager();
		}		
		JDataChannel dc = new DataChannelImpl(channelManager.nextChannelId());		
		if(JRLog.isTrace(5)){			
			JRLog.trace(5, "DataService:  createDataChannel, channelId: " +	dc.getChannelId());
		}
		return dc;
	}

	/**
	 * Compares a new channel with the current one. Key 0 of the result holds
	 * the state (-1 update, 0 reuse, 1 append); for append, key 1 holds the
	 * original data of the appended queries.
	 */
	private Hashtable compareChannels(JDataChannel channelObj,
			JDataChannel currChannelObj, boolean includeRelationData)
			throws DSException {
		// The new channel must contain every current query id with the same dhtml filter and every
		// new column must already exist; otherwise the state is update.
		if (JRLog.isTrace(6)) {
			JRLog.trace(6,
					"DataService:  compareDataChannel, new channel id is "
							+ channelObj.getChannelId()
							+ " current channel id is "
							+ currChannelObj.getChannelId());
		}
		Hashtable result = new Hashtable();
		int[] channelQueryIds = channelObj.getComponetQueryIds();
		int[] currentChannelIds = currChannelObj.getComponetQueryIds();
		// judge whether the query id and dhtml filter are same, if is not same,
		// return state update.
		if (channelQueryIds.length < currentChannelIds.length) {
			// Fewer query ids than the current channel can never contain all of them, so this is
			// update.
			result.put(Integer.valueOf(0), Integer.valueOf(NO_CHANNEL));
			if (JRLog.isTrace(6)) {
				JRLog.trace(6,
						"DataService:  compareDataChannel return Update, "
								+ " new query id nubmer is "
								+ channelQueryIds.length
								+ "  current query id number is "
								+ currentChannelIds.length);
			}
			return result;
		}
		ArrayList queryList = new ArrayList();
		ArrayList currQList = new ArrayList();
		// currQList starts with every index of the new channel; indexes matched to a current query
		// are removed, leaving the appended ones.
		for (int i = 0; i < channelQueryIds.length; i++) {
			queryList.add(Integer.valueOf(channelQueryIds[i]));
			currQList.add(Integer.valueOf(i));
		}
		IExpression[] channelFilters = channelObj.getDhtmlFilters();
		IExpression[] currentChannelFilters = currChannelObj.getDhtmlFilters();
		// whether query ids is append or reduce
		int idx = -1;
		for (int i = 0; i < currentChannelIds.length; i++) {
			idx = queryList.indexOf(Integer.valueOf(currentChannelIds[i]));
			if (idx == -1) {
				result.put(Integer.valueOf(0), Integer.valueOf(NO_CHANNEL));
				if (JRLog.isTrace(6)) {
					JRLog
							.trace(
									6,
									"DataService:  compareDataChannel return update,"
											+ " new query id is not curren query id. Currnet query id "
											+ currentChannelIds[i]
											+ " new query ids are " + queryList);
				}
				return result;
			}
			// new Integer(idx) removes by value, not by position; the filters are then compared
			// pairwise, new index idx against current index i.
			currQList.remove(new Integer(idx));
			// whether dhtmlfilters is same
			if (!ExpressionToolKit.equals(channelFilters[idx],
					currentChannelFilters[i])) {
				result.put(Integer.valueOf(0), Integer.valueOf(NO_CHANNEL));
				if (JRLog.isTrace(6)) {
					JRLog
							.trace(
									6,
									"DataService:  compareDataChannel return update, "
											+ "dhtmlfilter is not same,return update status."
											+ "new dhtmlfilter is "
											+ channelFilters[idx]
											+ " current dhtml filter is "
											+ currentChannelFilters[i]);
				}
				return result;
			}
		}
		if (result.size() == 0) {
			// whether columns is same
			String[] currCols = channelObj.getColums();
			// Columns are matched ignoring case; extra current columns do not matter.
			String[] cCurrCols = currChannelObj.getColums();
			boolean columnFound = true;
			for (String element : currCols) {
				columnFound = false;
				for (String element2 : cCurrCols) {
					if (element.equalsIgnoreCase(element2)) {
						columnFound = true;
						break;
					}
				}
				if (!columnFound) {
					result.put(Integer.valueOf(0), Integer.valueOf(NO_CHANNEL));
					if (JRLog.isTrace(6)) {
						JRLog
								.trace(6,
										"DataService:  compareDataChannel return update, "
												+ "can not find new column "
												+ element);
					}
					return result;
				}
			}
			if (result.size() == 0) {
				// Appended queries get their original data here with their new filter and
				// parameters. Example: current [10, 11] and new [10, 11, 12] leave index 2, giving
				// append with data for 12.
				if (currQList.size() > 0) {
					OnScreenFilterOriginalData[] datas = new OnScreenFilterOriginalData[currQList
							.size()];
					int i = 0;
					ParameterValueList parameters = null;
					IRelationData rd = null;
					Iterator itr = currQList.iterator();
					try {
						while (itr.hasNext()) {
							idx = ((Integer) itr.next()).intValue();
							parameters = ((JComponentFilterQuery) engine
									.getQuery(channelQueryIds[idx]))
									.getParameterValues();
							if (includeRelationData) {
								rd = getExtendedRelation(channelQueryIds[idx],
										currCols);
							} else {
								rd = engine.getRelation(channelQueryIds[idx]);
							}
							datas[i] = new OnScreenFilterOriginalData(rd,
									channelFilters[idx], parameters);
							i++;
						}
					} catch (Exception e) {
						throw new DSException(4185, e);
					}
					result.put(Integer.valueOf(0), Integer.valueOf(1));
					result.put(Integer.valueOf(1), datas);
					if (JRLog.isTrace(6)) {
						JRLog.trace(6,
								"DataService:  compareDataChannel return append!");
					}
				} else {
					// Same queries, filters and columns: the stored filter is reused untouched.
					result.put(Integer.valueOf(0), Integer.valueOf(0));
					if (JRLog.isTrace(6)) {
						JRLog.trace(6,
								"DataService:  compareDataChannel return reuse!");
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the query's relation, or, when some requested columns are missing from it, a new
	 * buffer that adds those columns from the base raw query's record model. The base is reached
	 * through at most one component filter and one iterative query; a column missing there too
	 * fails with 4262.
	 */
	private IRelationData getExtendedRelation(int queryId, String[] columns)
			throws DSException, JRStopEngineException {
		ArrayList unCacheColName = new ArrayList();
		IRelationData resultRd = engine.getRelation(queryId);
		JRelationMetaData metaData = resultRd.getMetaData();
		IRelationData tempRd = resultRd;
		long start = 0;
		long end = 0;
		if (JRLog.isTrace(6)) {
			start = System.nanoTime();
			JRLog.trace(6, "DataService: " + " getExtendRelationData start time(ms):" + (start / 1000000L));
		}
		for (String name : columns) {
			int index = metaData.findColumn(name);
			if (index == -1) {
				unCacheColName.add(name);
			}
		}
		if (unCacheColName.size() > 0) {
			DbColDesc[] cols = MetaDataTool.getCols(metaData);
			int newQueryId = -1;
			ArrayList colList = new ArrayList();
			JQuery currentQuery = engine.getQuery(queryId);
			if (currentQuery instanceof JComponentFilterQuery) {
				newQueryId = ((JComponentFilterQuery) currentQuery).getBaseId();
				currentQuery = engine.getQuery(newQueryId);
			}
			if (currentQuery instanceof JIterativeQuery) {
				newQueryId = ((JIterativeQuery) currentQuery).getBaseId();
			}
			RecordModelInfo modelInfo = engine.getRecordModelInfo(newQueryId);
			for (String name : (ArrayList<String>) unCacheColName) {
				int index = modelInfo.indexOfCell(name);
				if (index == -1) {
					throw new DSException(4262, new Object[] { name, Integer.valueOf(newQueryId) });
				}
				DbColDesc desc = modelInfo.getColDesc(index);
				colList.add(desc);
			}
			// Existing columns keep their positions and missing ones follow. Example: cols (A, B)
			// plus missing C gives (A, B, C).
			DbColDesc[] newCols = new DbColDesc[cols.length + colList.size()];
			System.arraycopy(cols, 0, newCols, 0, cols.length);
			for (int i = cols.length, j = 0; i < newCols.length; i++, j++) {
				newCols[i] = ((DbColDesc) colList.get(j));
			}
			RecordModelInfo newModelInfo = new RecordModelInfo(newCols);
			DbBufferDataImpl relationData = new DbBufferDataImpl(newModelInfo,
					0, 0);
			JRecord rRecord = relationData.createCursor().createRecord();
			JDbBufferCursor bufferCursor = new DbBufferDataRefAdapterRelation(
					resultRd, false, new DbValue[0], engine
							.getRelation(newQueryId)).createCursor();
			DbBufferRecordRefAdapt bufferRecord = (DbBufferRecordRefAdapt) bufferCursor
					.createRecord();
			// Each row is read through an adapter over the result relation and the base relation,
			// refreshed into one working record and appended.
			while (bufferCursor.next()) {
				bufferRecord.refreshAll(rRecord, bufferCursor.getPosition());
				relationData.addRecord(rRecord);
			}
			relationData.finish();
			tempRd = relationData.getRd();
		}
		if (JRLog.isTrace(6)) {
			end = System.nanoTime();
			JRLog.trace(6, "DataService: " + " getExtendRelationData elapse time(ms):" + ((end - start) / 1000000L));
		}
		return tempRd;
	}

	/**
	 * One entry per component query, in channel order, pairing its relation (extended when asked)
	 * with its dhtml filter and parameter values; a query of neither kind keeps the previous
	 * query's parameters.
	 */
	private OnScreenFilterOriginalData[] buildOriginalData(JDataChannel dc,
			boolean includeRelationData) throws DSException {
		int size = dc.getComponetQueryIds().length;
		OnScreenFilterOriginalData[] rts = new OnScreenFilterOriginalData[size];
		int[] queryIds = dc.getComponetQueryIds();
		IExpression[] flts = dc.getDhtmlFilters();
		IRelationData rd = null;
		JQuery query;
		ParameterValueList parameters = null;
		JRawDataQuery rawQuery;
		JComponentFilterQuery cfq;
		try {
			for (int i = 0; i < size; i++) {
				query = engine.getQuery(queryIds[i]);
				if (query instanceof JComponentFilterQuery) {
					cfq = (JComponentFilterQuery) query;
					parameters = cfq.getParameterValues();
				} else if (query instanceof JRawDataQuery) {
					rawQuery = (JRawDataQuery) query;
					parameters = rawQuery.getParameterValues();
				}
				if (includeRelationData) {
					rd = getExtendedRelation(queryIds[i], dc.getColums());
				} else {
					rd = engine.getRelation(queryIds[i]);
				}
				rts[i] = new OnScreenFilterOriginalData(rd, flts[i], parameters);
			}

		} catch (Exception e) {
			throw new DSException(4185, e);
		}
		return rts;
	}

	/**
	 * Filters a deep copy, so the copy, not the caller's channel, is what gets stored; returns
	 * what filter returns for the channel's on-screen filter.
	 */
	public boolean isEmpty(JDataChannel dc) throws DSException {
		if (JRLog.isTrace(5)) {
			JRLog.trace(5,
					"DataService:  isEmpty datachannel: " + dc);
		}
		OnScreenFilter cc = prepareFilter(dc.deepDup(), false);
		return cc.filter(dc.getOnScreenFlt(),
				ParameterValueList.NULL_ParameterList, new Hashtable());
	}

	/**
	 * Stores the channel and returns its OnScreenFilter, updated as compareChannels decides:
	 * update rebuilds the data, append adds the new queries' data, reuse keeps it. Needs
	 * channelManager from createDataChannel; null component ids fail with 4252.
	 */
	private OnScreenFilter prepareFilter(JDataChannel dc,
			boolean includeRelationData) throws DSException {

		if (dc.getComponetQueryIds() == null) {
			throw new DSException(4252, new Object[] { Integer.valueOf(dc.getChannelId()) });
		}
		int channelId = dc.getChannelId();
		JDataChannel dcUse = channelManager.getChannel(channelId);
		int status = 0;
		OnScreenFilterOriginalData[] newData = null;
		if (null != dcUse) {
			Hashtable dataResult = compareChannels(dc, dcUse,
					includeRelationData);
			status = ((Integer) dataResult.get(Integer.valueOf(0)))
					.intValue();
			if (status == 1) {
				newData = (OnScreenFilterOriginalData[]) dataResult
						.get(Integer.valueOf(1));
			}
			// Reuse keeps the older stored channel, since it has the same queries, filters and
			// columns.
			if (status == NO_CHANNEL || status == 1) {
				channelManager.putChannel(channelId, dc);
			}

		} else {
			channelManager.putChannel(channelId, dc);
		}
		OnScreenFilter osf = channelManager.getFilter(channelId);
		// A missing filter is built from the whole channel whatever the status.
		if (osf == null) {
			osf = new OnScreenFilter();
			OnScreenFilterOriginalData[] rts = buildOriginalData(dc,
					includeRelationData);
			osf.setOriginalData(rts, dc.getColums());
			channelManager.putFilter(channelId, osf);
		} else {
			if (status == NO_CHANNEL) {
				OnScreenFilterOriginalData[] rts = buildOriginalData(dc,
						includeRelationData);
				osf.setOriginalData(rts, dc.getColums());
			} else if (status == 1) {
				osf.appendOriginalData(newData);
			}
		}
		return osf;

	}

	/**
	 * Wraps the buffer variant in an adapter fragment; adapter failures become 4169.
	 */
	public DataFragment getFCValueList(JFilterCtrlInfo[] pFiltCtrlInfos,
			String mappingName, boolean bIncludeNull, boolean includeRelationData,
			AdapterInfo adapterInfo) throws DSException {
		JDbBufferData data = getFCValueList(pFiltCtrlInfos, mappingName,
				bIncludeNull, includeRelationData);
		DataFragment datafragment = null;
		try {
			JDataAdapter adapter = AdapterFactory.createAdapter(adapterInfo);
			datafragment = adapter.extract(data, adapterInfo);
		} catch (Throwable e) {
			throw new DSException(4169, e);
		}
		return datafragment;
	}

	/**
	 * Same wrapping for the variant without extended relation data.
	 */
	public DataFragment getFCValueList(
			JFilterCtrlInfo[] filterControlInfos, String mappingName,
			boolean bIncludeNull, AdapterInfo adapterInfo) throws DSException {
		JDbBufferData data = getFCValueList(filterControlInfos, mappingName,
				bIncludeNull);
		DataFragment datafragment = null;
		try {
			JDataAdapter adapter = AdapterFactory.createAdapter(adapterInfo);
			datafragment = adapter.extract(data, adapterInfo);
		} catch (Throwable e) {
			throw new DSException(4169, e);
		}
		return datafragment;
	}

	/**
	 * Uses only the relations already cached, without extending them by missing columns.
	 */
	public JDbBufferData getFCValueList(JFilterCtrlInfo[] pFiltCtrlInfos,
			String mappingName, boolean bIncludeNull) throws DSException {
		return getFCValueList(pFiltCtrlInfos, mappingName, bIncludeNull, false);
	}

	/**
	 * Each filter control gives one FilterCtrlObj: every channel is deep-copied, filtered by its
	 * on-screen filter with special formula info keyed by target column, and the values available
	 * for its targets collected. ValueListTool then merges all controls into the value list for
	 * mappingName.
	 */
	public JDbBufferData getFCValueList(JFilterCtrlInfo[] pFiltCtrlInfos,
			String mappingName, boolean bIncludeNull, boolean includeRelationData)
			throws DSException {
		JDbBufferData bufferData = null;
		FilterCtrlObj[] ctrlObjs = new FilterCtrlObj[pFiltCtrlInfos.length];
		long start = 0;
		long end = 0;
		if (JRLog.isTrace(6)) {
			start = System.nanoTime();
			JRLog.trace(6,
					"DataService:  getFCValueList, start time(ms): " + (start / 1000000L) + 
					" mappingName: " + mappingName + " bIncludeNull: " + bIncludeNull +
					" checkCols: "+ includeRelationData);
		}
		for (int i = 0; i < pFiltCtrlInfos.length; i++) {
			JFilterCtrlInfo filtCtrlInfo = pFiltCtrlInfos[i];
			JDataChannel[] components = filtCtrlInfo.getDataChannel();
			String[] targets = filtCtrlInfo.getColumnName();
			SpecFormulaInfo[] sfInfos = filtCtrlInfo.getSpecFmlInfo();
			Hashtable sfHahtable = new Hashtable();
			// sfInfos is read by target index, so it must be at least as long as targets; null
			// entries are skipped.
			if (null != sfInfos && sfInfos.length > 0) {
				for (int j = 0; j < targets.length; j++) {
					if (null != sfInfos[j]) {
						sfHahtable.put(targets[j], sfInfos[j]);
					}
				}
			}
			if (JRLog.isTrace(5)) {
				JRLog.trace(5,
						"DataService:  getFCValueList, JFilterCtrlInfo[" + i
								+ "]: " + filtCtrlInfo);
			}
			OnScreenFilter osf = null;
			IRelationData[] rds = new IRelationData[components.length];
			JDataChannel[] cc = new JDataChannel[components.length];
			try {
				for (int c = 0; c < components.length; c++) {
					long filterStart = 0;
					// Filtering a deep copy leaves the caller's channel unchanged, and the copy is
					// what prepareFilter stores.
					cc[c] = components[c].deepDup();
					osf = prepareFilter(cc[c], includeRelationData);
					if (JRLog.isTrace(6)) {
						filterStart = System.nanoTime();
					}
					osf.filter(cc[c].getOnScreenFlt(),
							ParameterValueList.NULL_ParameterList, sfHahtable);
					rds[c] = osf.getAvailableValues(targets, bIncludeNull);
					if (JRLog.isTrace(6)) {
						JRLog.trace(6,
								"DataService:  getFCValueList, OnScreenFilter["
										+ c
										+ "] elapsed time(ms): "
										+ ((System.nanoTime() - filterStart) / 1000000L));
					}
				}
				ctrlObjs[i] = new FilterCtrlObj(rds, targets);
			} catch (Exception e) {
				throw new DSException(4185, e);
			}
		}
		long toolStart = 0;
		if (JRLog.isTrace(6)) {
			toolStart = System.nanoTime();
			JRLog.trace(6, "DataService: ValueListTool start time(ms): " + (toolStart / 1000000L));
		}
		bufferData = ValueListTool.getFilterCtrlValLst(ctrlObjs, mappingName,
				bIncludeNull);
		if (JRLog.isTrace(6)) {
			end = System.nanoTime();
			JRLog.trace(6,
					"DataService:  getFCValueList, end time(ms): " + (end / 1000000L) + 
					" elapsed time(ms): " + ((end - start) / 1000000L) +
					" ValueListTool elapsed time(ms): " + ((end - toolStart) / 1000000L));
		}
		return bufferData;
	}

	/**
	 * Single-column variant: each channel is filtered with no special formulas, its available
	 * values for mappingName collected, and ValueListTool merges them.
	 */
	public JDbBufferData getFCValueList(JDataChannel[] dataChannels,
			String mappingName, boolean bIncludeNull) throws DSException {
		if (JRLog.isTrace(5)) {
			JRLog.trace(5,
					"DataService:  getFCValueList, column: " + mappingName
							+ " bIncludeNull: " + bIncludeNull);
			for (JDataChannel element : dataChannels) {
				JRLog.trace(5,
						"DataService:  getFCValueList, JDataChannel: "
								+ element);
			}
		}
		long start = 0;
		long end = 0;
		if (JRLog.isTrace(6)) {
			start = System.nanoTime();
			JRLog.trace(6, "DataService:  getFCValueList, start time(ms): " + (start / 1000000L));
		}
		JDbBufferData bufferData = null;
		OnScreenFilter osf = null;
		IRelationData[] rds = new IRelationData[dataChannels.length];
		JDataChannel[] cc = new JDataChannel[dataChannels.length];
		try {
			for (int i = 0; i < dataChannels.length; i++) {
				long filterStart = 0;
				cc[i] = dataChannels[i].deepDup();
				osf = prepareFilter(cc[i], false);
				if (JRLog.isTrace(6)) {
					filterStart = System.nanoTime();
				}
				osf.filter(cc[i].getOnScreenFlt(),
						ParameterValueList.NULL_ParameterList, new Hashtable());
				rds[i] = osf.getAvailableValues(new String[] { mappingName },
						bIncludeNull);
				if (JRLog.isTrace(6)) {
					JRLog.trace(6, "DataService:  getFCValueList, OnScreenFilter elapsed time(ms): " + ((System.nanoTime() - filterStart) / 1000000L));
				}
			}
		} catch (Exception e) {
			throw new DSException(4185, e);
		}
		bufferData = ValueListTool.getOnScreenFltValLst(rds, mappingName,
				bIncludeNull);
		if (JRLog.isTrace(6)) {
			end = System.nanoTime();
			JRLog.trace(6, "DataService:  getFCValueList, end time(ms): " + (end / 1000000L) + 
					" elapsed time(ms): " + ((end - start) / 1000000L));
		}
		return bufferData;
	}

	/**
	 * Builds fieldName NOT IN (values) as a binary condition; each value must be a String, and
	 * factory errors become 4185.
	 */
	private IExpression createNotInExpression(String fieldName,
			ArrayList values) throws DSException {
		IExpression notInExpression = null;
		try {
			IExpressionFactory fact = ExpressionFactoryCreator
					.getIExpressionFactory();
			IOperatorFactory opFact = ExpressionFactoryCreator
					.getIOperatorFactory();
			IReference reference = fact.createReference(fieldName);
			IVariableList valueList = fact
					.createVariableList("ForUnavailableList");
			for (Object value2 : values) {
				String value = (String) value2;
				valueList.addConstant(fact.createConstant(value));
			}
			notInExpression = fact.createBinaryConditionExp(opFact
					.createNotInOp(), reference, valueList);
		} catch (Exception e) {
			throw new DSException(4185, e);
		}
		return notInExpression;
	}

	public DataFragment getFCValueList(JDataChannel[] dataChannels,
			String mappingName, boolean bIncludeNull, AdapterInfo adapterInfo)
			throws DSException {
		JDbBufferData data = getFCValueList(dataChannels, mappingName,
				bIncludeNull);
		DataFragment datafragment = null;
		try {
			JDataAdapter adapter = AdapterFactory.createAdapter(adapterInfo);
			datafragment = adapter.extract(data, adapterInfo);
		} catch (Throwable e) {
			throw new DSException(4169, e);
		}
		return datafragment;

	}

	/**
	 * Clears the channel's filter before removing the channel; needs channelManager from
	 * createDataChannel.
	 */
	public void destroy(JDataChannel dc) {
		int channelId = dc.getChannelId();
		if (JRLog.isTrace(5)) {
			JRLog.trace(5, "DataService:  destroy data channel id: "
					+ channelId);
		}
		OnScreenFilter of = channelManager.getFilter(channelId);
		if (of != null) {
			of.clear();
			if (JRLog.isTrace(5)) {
				JRLog.trace(5, "DataService:  clear OnScreenFilter: " + of);
			}
		}
		channelManager.removeChannel(channelId);
	}
}
