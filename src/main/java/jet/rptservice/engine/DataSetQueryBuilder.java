/*
 * Builds data-engine queries for one named data set of the engine's report set and re-prepares
 * them for later runs. buildRawQuery picks the query kind from the engine mode and the data set
 * settings: a dynamic query over a supplied or cached result set, a data source query, an
 * on-demand query, or a constant-formula query. It then applies mapping names, Java formulas,
 * parameters, special fields, report formulas, the sorter and the combined filters.
 * resetRawDataQuery takes a query already built here, refreshes its description, options,
 * parameters and Java formula, and rebuilds the filter from a per-query base filter kept in a weak
 * map. The helper methods derive bind info from result set metadata, detect formulas that
 * reference bursting, and build the one RawDataQueryOption shape that every raw query kind uses.
 */
package jet.rptservice.engine;

import com.mirevo.api.objectmanager.CatalogKey;
import com.mirevo.util.JRLog;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import jet.dataengine.api.DSException;
import jet.dataengine.api.DataBlock;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.query.CubeQueryOption;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.Dimension;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.query.MeasureMember;
import jet.dataengine.api.query.NormalKey;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.api.schema.olap.AggregationType;
import jet.dataservice.api.JQueryFactory;
import jet.datasource.InputStreamFactory;
import jet.formula.ExecutableJavaFormula;
import jet.formula.JavaFormula;
import jet.formula.JavaFormulaContainer;
import jet.formula.JetRptFormula;
import jet.ie.VersionException;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptOnDemandDataSet;
import jet.rptservice.api.EngineEnv;
import jet.rptservice.api.IDynamicQueryInfo;
import jet.rptservice.api.IDynamicQueryInfoProvider;
import jet.rptservice.api.ResultSetProvidor;
import jet.rptservice.api.IQueryBuilder;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.accessor.cube.CubeModel;
import jet.rptservice.engine.accessor.cube.subject.RptDimension;
import jet.rptservice.engine.accessor.cube.subject.RptMeasure;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.exception.JRSInvalidTemplateException;
import jet.rptservice.listener.DataSetListener;
import jet.rptservice.pub.JRecordSecurityContainer;
import jet.rptservice.util.DataTools;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.JetUFormula;
import jet.universe.JetUQueriable;
import jet.universe.JetUUniverse;
import jet.universe.UniverseUtil;
import jet.universe.businesslogic.BLException;
import jet.universe.dsdriver.UDSDriver;
import jet.universe.dsdriver.UDSDriverFormatException;
import jet.universe.resultfile.CachedQueryResult;

/**
 * It builds raw data query instance for data set.
 */
public class DataSetQueryBuilder implements IQueryBuilder {
	/**
	 * A data driver equal to this value is handled like an absent driver: the code skips loading a
	 * cached result file and falls through to the switch on the mapping list source.
	 */
	private static final String CATALOG_QUERY = "CatalogQuery";
	/**
	 * Source of the report set center, universe, mode flags, parameter values and limits; every
	 * method reads it and none replaces it.
	 */
	private JRptSetEngine engine;
	/**
	 * Maps each query passed to resetRawDataQuery to the filter it had at its first reset. Keys
	 * are matched by the query's equals and hashCode, and because the keys are weak, a query that
	 * is no longer referenced elsewhere can drop out of the map.
	 */
	private WeakHashMap baseFilters = new WeakHashMap();
	
	/**
	 * Constructor.
	 * @param engine JRptSetEngine
	 */
	DataSetQueryBuilder(JRptSetEngine engine) {
		this.engine = engine;
	}
	
	/**
	 * Generate raw data query.
	 * @param factory JQueryFactory
	 * @param dataSetName String
	 * @param sortExpression ISortExpression
	 * @param ifAddDataBlock boolean Whether add datablock to the query?
	 * @throws JRScheduleException
	 */
	public JRawDataQuery buildRawQuery(JQueryFactory factory, CatalogKey key, String dataSetName, ISortExpression sortExpression, boolean ifAddDataBlock) throws JRScheduleException{
		if (JRLog.isTrace(6))
			JRLog.trace(6, "DataSetQueryBuilder.buildRawQuery()..., dataSetName: " + dataSetName + "useDataBlock: " + ifAddDataBlock);
		// The center for the named data set supplies the data set, whose data source name and
		// query name (model) feed every branch below.
		ReportSetCenter centerSet = engine.getReportSetCenter();
        DataSetCenter center = centerSet.getDataSetCenter(dataSetName);
        JetUUniverse universe = engine.getUniverse();
		
		JetRptDataSet dataSet = center.getDataSet();
		String dsName = dataSet.getDataSourceName();
		String model = dataSet.getQueryName();
		JRawDataQuery query = null;
		
		String[] fields = null;
		
		IBooleanExpression iPreExpr = null;
		
		// initialization before before data is fetched and added into current report.
		center.setRawDataListener(new DataSetListener());
		
		// The branches are tried in order. Data sets with db fields or pass-1 formulas get a data
		// query; otherwise those with constant global formulas get a constant-formula query;
		// otherwise null is returned and no query is built. Inside the first branch, bursting with
		// a data block is checked first, then RSD, then engine type 3, and last the driver and
		// mapping-source path.
		if(center.hasDbFieldOrPass1Formula()){
			// This path needs both bursting mode and ifAddDataBlock. With bursting alone, the
			// query is built by the later branches.
			if (engine.isBursting() && ifAddDataBlock) {
				// $BurstingRunMode: Ignore unbind-field in bursting data query.
	            DataBlock dataBlock = center.getDataBlock();
	            try {
		            ResultSet resultSet = dataBlock.createResultSet();
		            // Columns whose formulas reference bursting built-ins are left out. For
		            // example, with result columns A, B and F, where F calls
		            // CURRENTBURSTINGSCHEMA, bindInfo becomes {{A,B},{A,B}}. The final true skips
		            // the where-string check, so a where portion or ACL string does not raise an
		            // exception here.
		            String[][] bindInfo = getBurstingBindInfo(resultSet, dataSetName);
		            query = createDynamicQueryFromResultSet(factory, dataSetName, resultSet, bindInfo, false, true);
	            } catch (DSException err) {
	            	throw new JRScheduleException(220011, 
	            			new String[]{dataSetName}, err);
	            }catch(SQLException err){
	            	throw new JRScheduleException(220011, 
	            			new String[]{dataSetName}, err);
	            }
			} else if(engine.isBurstingRsd() || (engine.isRsd() && center.getRsdResultSet() != null)){// if there is a resultset shared by rsd,use
				try{
					String[][] bindInfo = null;
					ResultSet resultSet = null;
				   
					if(engine.isBurstingRsd()){
						ResultSetProvidor reportSetProvider = engine.getReportSetEnv().getResultSetProvidor(dataSetName);
						resultSet = reportSetProvider.getResultSet();
						bindInfo = reportSetProvider.getBindInfo();
					}else{
						resultSet = center.getRsdResultSet().getResultSet();
						bindInfo = center.getBindInfo();
					}
				   
					// createDynamicQuery does not skip the where check, so a where portion or ACL
					// where string makes it throw. If bindInfo is null, the bind infos are derived
					// from all mapping fields of the data set.
					query = createDynamicQuery(factory, dataSetName, resultSet, bindInfo, false);
					
					if(JRLog.isTrace(6)){
						JRLog.trace(6, "isBurstingRsd(): " + engine.isBurstingRsd() +  " isRsd(): " + engine.isRsd());
						JRLog.trace(6, "bindInfo: " + Tools.toString(bindInfo));
						JRLog.trace(6, "trace rsd query... createQuery, rawDataQuery: " + query + " resultSet: " + resultSet);
						JRLog.trace(6, "create dynamic query(RSD|BurstingRsd)");
					}
				} catch (DSException err) {
					throw new JRScheduleException(220011, 
							new String[]{dataSetName}, err);
				} catch(SQLException e){
					throw new JRScheduleException(220011, 
	            			new String[]{dataSetName}, e);
				} catch (VersionException err) {
					throw new JRScheduleException(220011, 
	            			new String[]{dataSetName}, err);
				}
			} else if (engine.getType() == 3) {
				// detail engine: the query is built on the result set of the dynamic query info.
				Tools.logTrace(6, "goto detail engine, create dynamic query.");
				// For engine type 3, the result set comes from the provider's dynamic query info
				// for the data source name. A missing provider, info or result set ends in the
				// same JRScheduleException with no cause.
				IDynamicQueryInfoProvider provider = engine.getEngineEnv().getDynamicQueryInfoProvider();
				IDynamicQueryInfo queryInfo = null;
				if (provider != null)
					queryInfo = provider.getDynamicQueryInfo(dsName);
				ResultSet resultSet = null;
				if (queryInfo != null)
					resultSet = queryInfo.getResultSet();
				if (resultSet == null)
					throw new JRScheduleException(220011, new String[]{dataSetName}, null);
				try {
					// Rewinding the cursor makes the query start at the first row even if the
					// result set was read before. On a forward-only JDBC result set this throws
					// SQLException, which is wrapped below.
					resultSet.beforeFirst();
					// buildBindInfo binds each upper-cased column name to itself.
					query = createDynamicQuery(factory, dataSetName, resultSet, buildBindInfo(resultSet), false);
				} catch (DSException err) {
					throw new JRScheduleException(220011, 
							new String[]{dataSetName}, err);
				} catch(SQLException err){
					throw new JRScheduleException(220011, 
							new String[]{dataSetName}, err);
				}
			} else {
				// The mapping list source picks the query kind, but only when no usable data
				// driver is found below.
				int queryType = dataSet.getMappingListSrc();
				String url = null;

				IBooleanExpression iSecExpr = null;
				// Category 0 means no record security applies. When the container reports no
				// record for security, the expression stays null and buildRawDataOption sets the
				// noRecord option instead.
				JRecordSecurityContainer secContainer = center.getSecContainer();
				int category = secContainer.getCategory();
				if (category != 0) {
					if(secContainer.isNoRecordForSecurity())
						iSecExpr = null;
					else {
						try{
		                	iSecExpr = secContainer.getIExpressionForRecord(universe, dsName, model);
						}catch (JRScheduleException e){
							// A JRScheduleException is logged and rethrown unchanged; a
							// ConditionException is logged and wrapped.
							JRLog.error(2,  e);
							throw e;
						}catch(ConditionException e){
							JRLog.error(2, e);
							throw new JRScheduleException(220011, 
									new String[]{dataSetName}, e);
						}
		            }		
				}
				
				// The center's driver takes precedence, and the data set property is used only
				// when the center returns null. An empty string from the center is kept, so the
				// test below fails and the switch is used.
				url = centerSet.getDataDriver(dataSetName);
				if (url == null) {
					Tools.logTrace(6, "get data driver from center is null.");
					url = dataSet.dataDriver.get();
				}
				// A non-empty driver other than CATALOG_QUERY is parsed as a UDS driver URL. Its
				// last parameter names the cached result file that the dynamic query reads.
				if (url != null && url.length() > 0 && !(url.equals(DataSetQueryBuilder.CATALOG_QUERY))) {// generate query, based on cached query result set
					Tools.logTrace(6, "data driver is not null.");
					ResultSet resultSet = null;
					String file = null;
					try{
						// A malformed driver URL becomes a JRScheduleException carrying the
						// parser's message.
						file = getDriverResultFile(url);
					}catch(UDSDriverFormatException err){
						throw new JRScheduleException(220053, new String[]{err.getMessage()}, err);
					}
					JRLog.trace(6, "generate dynamic query based on cached query result set. url: " + url + " file: " + file);
					try {
						// The loaded result set is bound column-to-itself by buildBindInfo before
						// the dynamic query is created, so the where-string check in
						// createDynamicQuery also applies here.
						resultSet = CachedQueryResult.loadResult(file);
						String[][] bindInfo = buildBindInfo(resultSet);
						query = createDynamicQuery(factory, dataSetName, resultSet, bindInfo, false);
						Tools.logTrace(6,"create dynamic query(ResultSet).");
					} catch (DSException err) {
		            	throw new JRScheduleException(220011, 
		            			new String[]{dataSetName}, err);
		            }catch(SQLException e){
		            	throw new JRScheduleException(220011, 
		            			new String[]{dataSetName}, e);
		            }
				}else {
					IDynamicQueryInfo queryInfo = null;
					switch(queryType) {
						case 1:
							// The info comes from the engine's used dynamic query info. A null
							// info, or an info whose type is -1, leads to a plain data source
							// query.
							queryInfo = engine.getUsedDynamicQueryInfo(dsName);
							try {
								if (queryInfo != null && queryInfo.getQueryType() != -1) {
									JetUQueriable queriable = universe.getQueriableByResourceName(dsName, model);
									// Because && binds tighter than ||, a dynamic query is built
									// when the info type is neither 3 nor 4, or whenever the
									// queriable supports user connections. Otherwise the info's
									// connection or URL is ignored. For example, type 4 without
									// user-connection support gives a data source query.
									if(queryInfo != null && queryInfo.getQueryType() != 3 
											&& queryInfo.getQueryType() != 4 
											|| UniverseUtil.supportUserConnection(queriable)) {
										Tools.logTrace(6, "dynamic query info, create dynamic query.");
										query = createDynamicQueryByInfo(factory, dataSetName, queryInfo, false);
									} else {
										Tools.logTrace(6, "don't support connection and url, ignore connection or url and create data source query.");
										Tools.logTrace(6, "dynamic query type: " + queryInfo.getQueryType());
										query = createDataSourceQuery(factory, key, dataSetName, false);
										// A stream factory registered for the data source name is
										// attached only to data source queries; dynamic queries
										// built from info do not get one.
										InputStreamFactory fac=engine.getStreamFactory(dsName);
		                                if(fac!=null){
		                                    ((JDataSourceQuery)query).setInputStreamFactory(fac);
		                                }
									} 
								} else {
									Tools.logTrace(6, "no dynamic query info, create datasource query.");
									query = createDataSourceQuery(factory, key, dataSetName, false);
									InputStreamFactory fac=engine.getStreamFactory(dsName);
		                            if(fac!=null){
		                                ((JDataSourceQuery)query).setInputStreamFactory(fac);
		                            }
								} 
								// Every branch of case 1 assigns query before this line, so the id
								// can be read here.
								Tools.logTrace(6, "create raw data query, raw data query id: " + query.getRawDataId());
							} catch (DSException err) {
								throw new JRScheduleException(220011, 
										new String[]{dataSetName}, err);
							} catch(SQLException err){
								throw new JRScheduleException(220011, 
				            			new String[]{dataSetName}, err);
							}
							break;
						case 3:
							// Returning here skips mapping names, formulas, parameters and filters
							// entirely; the caller receives null.
							Tools.logTrace(6, "hds data set need not to do first interaction, dataSetName: " + center.getDataSetName());
							return null;
						case 4:
							// The info from the environment's provider may stay null. In that case
							// createDemandQuery sets no data description.
							EngineEnv env = engine.getEngineEnv();
							if (env != null) {
								IDynamicQueryInfoProvider provider = env.getDynamicQueryInfoProvider();
								if (provider != null)
									queryInfo = provider.getDynamicQueryInfo(dsName);
							}
							try {
								query = createDemandQuery(factory, key, dataSetName, queryInfo, false);
								InputStreamFactory fac=engine.getStreamFactory(dsName);
	                            if(fac!=null){
	                                ((JDemandQuery)query).setInputStreamFactory(fac);
	                            }
								// DataTools.getJoins recomputes the join names from the mapping
								// fields and the data set's own join names, and the result
								// replaces the query's join list.
								String[] fas = centerSet.getDbFieldFormulaMappingFields(dataSetName);
								String[] joinNames = (String[])((JetRptOnDemandDataSet)dataSet).getJoinNames().toArray(new String[0]);
								joinNames = DataTools.getJoins(universe,dsName,model,fas,joinNames);
								((JDemandQuery)query).setJoinList(joinNames);
								Tools.logTrace(6, "create on demond query, raw data query id: " + query.getRawDataId());
								Tools.logTrace(6, "joinNames: " + Tools.toString(joinNames));
							} catch (DSException err) {
								throw new JRScheduleException(220011, 
										new String[]{dataSetName},err);
							} catch (BLException err) {
								throw new JRScheduleException(220011, 
										new String[]{dataSetName},err);
							}
							break;
						default:
							// Any other mapping list source is treated as an invalid template.
							throw new JRSInvalidTemplateException(220003);
					} 
				}
				try {
					Tools.logTrace(6, "Query: " + query.getQueryId() + " sec expression: " + iSecExpr);
					// Outside bursting with a data block, the security expression is stored as the
					// query's filter. The filter step below reads it back through getFilters and
					// ANDs it into the final filter, so this is how it reaches that step. The
					// security context is set in every case.
					if(!(engine.isBursting() && ifAddDataBlock))query.setFilters(iSecExpr);// $BurstingRunMode: Ignore where string and permission script filter in bursting data query.
					//set security context
					query.setSecurityContext(engine.getSecurityContext());
				} catch (DSException err) {
					throw new JRScheduleException(220011, 
							new String[]{dataSetName}, err);
				} 
			}

			// The mapping names for data queries are the db field and formula mapping fields of
			// the data set.
			fields = centerSet.getDbFieldFormulaMappingFields(dataSetName);
			
		}else if(center.hasConstantGlobalFormula()){
			try {
				// The constant-formula query has no data source; its rows come from the constant
				// global formulas, whose names become the mapping names.
				query = createConstantFormulaQuery(factory, dataSetName, false);
			} catch (DSException e) {
				throw new JRScheduleException(220011,
						new String[]{dataSetName}, e);
			}
			fields = center.getConstantGlobalFormulaNames();
		}else{
            Tools.logTrace(6, "no db fields and formula. error.");
            return null;
        }
		
		if(JRLog.isTrace(6)){
			JRLog.trace(6, "rptSetName: " + centerSet.getRptSetName());
			JRLog.trace(6, "dataSourceName: " + dsName + " queryName: " + model);
			JRLog.trace(6, "raw data query mapping name: " + Tools.toString(fields));
		}
		
		try {
			// Everything from here down is applied to every query kind built above.
			query.setMappingNames(fields);
			// The container holds the data source's Java formula first, then the global and then
			// the local Java formulas collected for this data set, in that order.
			// prepareJavaFormula runs before the container is set on the query.
			JavaFormula javaFormula = centerSet.getJavaFormula(dsName);
			ArrayList globalJavaFormula = new ArrayList();
			engine.collectGlobalJavaFormulas(globalJavaFormula,dataSetName);
			engine.collectLocalJavaFormulas(globalJavaFormula,dataSetName);
			JavaFormulaContainer javaFormulaContainer = new JavaFormulaContainer();
			javaFormulaContainer.addJavaFormula((ExecutableJavaFormula)javaFormula);
			if(!globalJavaFormula.isEmpty())
			{
				for(int i=0;i<globalJavaFormula.size();i++){
				javaFormulaContainer.addJavaFormula((ExecutableJavaFormula)globalJavaFormula.get(i));
				}
			}
			centerSet.prepareJavaFormula(javaFormulaContainer);
			query.setJavaFormula(javaFormulaContainer);
			
			Tools.logTrace(6, "set java formula: " + javaFormula);
			
			query.setBatchRun(engine.isBatchRun());
			// Local values are passed as null here; resetRawDataQuery supplies them from its
			// "parameters" entry.
			query.setParameterValues(engine.getParameterValues(dataSetName, null));
			SpecialFields specialFields = engine.getSpecialFields();
			// The same SpecialFields instance is given to both the center and the query.
			center.setSpecialFields(specialFields);
			
			query.setSpecialFields(specialFields);
			//set report formula.
			Hashtable formulas = engine.getReportFormulas(center);
			
			query.setReportFormulas(formulas);
				
			// The sorter is set only when one is given; null leaves the query's ordering
			// unchanged.
			if (sortExpression != null) {
				query.setSorter(sortExpression);
			}
		} catch (DSException err) {
			throw new JRScheduleException(220011, 
					new String[]{dataSetName}, err);
		}
		
		IExpression finalExpr = null;
		
		// Outside bursting with a data block, the pre-expression and the data set expression are
		// ANDed, and then the record security filter read back from the query is ANDed onto the
		// result. For example, post filter P, pre filter Q and security filter S give (P AND Q)
		// AND S. In bursting with a data block, no filter is set at all.
		if(!(engine.isBursting() && ifAddDataBlock)){
			// $BurstingRunMode: Ignore where string and permission script filter in bursting data query.
			try {
				IBooleanExpression fExpression = null;
				IBooleanExpression postFilter = null;
				iPreExpr = (IBooleanExpression) dataSet.getPreIExpression(true);
				postFilter = (IBooleanExpression) dataSet.getIExpression(true);
				
				Tools.logTrace(6, "data set filter: " + postFilter);
				
				fExpression = (IBooleanExpression) ReportTools.getAndExpression(postFilter, iPreExpr);
				finalExpr = fExpression;
			} catch (ConditionException err) {
				throw new JRScheduleException(220011, 
						new String[]{dataSetName}, err);
			} 		
			
			try {
				IBooleanExpression recordSecExpression = (IBooleanExpression)query.getFilters(); 
				Tools.logTrace(6, "record security filter: " + recordSecExpression);
				if(recordSecExpression!=null){
					finalExpr = ReportTools.getAndExpression(finalExpr,recordSecExpression);
				}
				Tools.logTrace(6, "set raw data query filter, id: " + query.getQueryId() + " expression: " + finalExpr);
			
				// This replaces the security-only filter set earlier with the combined expression.
				query.setFilters(finalExpr);
			} catch (DSException err) {
				// Filter failures use a different error code from query construction failures, and
				// they report the center's data set name.
				throw new JRScheduleException(220012, 
						new String[]{center.getDataSetName()}, err);
			}catch(ConditionException err){
				throw new JRScheduleException(220012, new String[]{center.getDataSetName()}, err);
			}
		}
		
		if(JRLog.isTrace(6))
            JRLog.trace(6, "End of DataSetQueryBuilder.buildRawQuery(), return: " + query);
		return query;
	}
	
	/**
	 * Cube query
	 * @param factory JQueryFactory
	 * @param dataSetName String
	 * @return JCubeQuery
	 * @throws DSException
	 * @throws JRScheduleException
	 */
	JCubeQuery buildCubeQuery(JQueryFactory factory, String dataSetName) throws DSException, JRScheduleException{
		if(JRLog.isTrace(6))
            JRLog.trace(6, "DataSetQueryBuilder.buildCubeQuery()...");
		
		// The cube query is built only from the center's cube model. Unlike buildRawQuery, it
		// applies no filters, parameters, formulas or security.
		ReportSetCenter centerSet = engine.getReportSetCenter();
        DataSetCenter center = centerSet.getDataSetCenter(dataSetName);
		CubeModel cubeModel = center.getCubeModel();
		
		JCubeQuery query = createCubeQuery(factory, cubeModel);
		
		if(JRLog.isTrace(6))
            JRLog.trace(6, "End of DataSetQueryBuilder.buildCubeQuery(), return: " + query);
		
		return query;
	}
	
	/**
	 * Reset raw data query.
	 * @param dataSetName String
	 * @param rawQuery JRawDataQuery
	 * @param paramList Hashtable
	 * @throws JRScheduleException
	 */
	public void resetRawDataQuery(String dataSetName, JRawDataQuery rawQuery, Hashtable paramList) throws JRScheduleException{
		if(JRLog.isTrace(6))
            JRLog.trace(6, "JRptSetEngine.resetRawDataQuery()..., dataSetName: " + dataSetName + "params: " + paramList);
        
        // The data set must exist, and the "java_formula" and "is_fast_pass" keys must be present.
        // The other keys are read with get, so a missing one yields null.
        checkParameters(dataSetName, paramList);
        	
        // Each entry is cast to its expected type, so a value of the wrong type raises
        // ClassCastException.
        JavaFormula formula = (JavaFormula) paramList.get("java_formula");
		Boolean isFastPass = (Boolean) paramList.get("is_fast_pass");
		JetRptFormula[] Formulas = (JetRptFormula[]) paramList.get("rpt_formulas");
		String[] mappingNames = (String[]) paramList.get("mapping_names");
		Hashtable localVal = (Hashtable)paramList.get("parameters");
		IBooleanExpression postFilter = (IBooleanExpression) paramList.get("filter");
		JetUUniverse universe = engine.getUniverse();
        ReportSetCenter centerSet = engine.getReportSetCenter();
        DataSetCenter center = centerSet.getDataSetCenter(dataSetName);
		try {
			if (JRLog.isTrace(6))
				JRLog.trace(6, "set java formula: " + formula + " to raw data query, id: " + rawQuery.getRawDataId());
			// The Java formula and the parameter values are replaced on every reset, before any
			// branch is chosen; the local values come from the "parameters" entry.
			rawQuery.setJavaFormula(formula);
			rawQuery.setParameterValues(engine.getParameterValues(dataSetName, localVal));
			if(center.hasDbFieldOrPass1Formula()){
				JetRptDataSet dataSet = center.getDataSet();
			String url = null;
			String dsName = dataSet.getDataSourceName();
			String model = dataSet.getQueryName();
			IDynamicQueryInfo queryInfo = null;

			// The info is looked up once from the environment's provider and is used by the type-3
			// branch and by case 1 below.
			EngineEnv env = engine.getEngineEnv();
			if (env != null) {
				IDynamicQueryInfoProvider provider = env.getDynamicQueryInfoProvider();
				if (provider != null)
					queryInfo = provider.getDynamicQueryInfo(dsName);
			}
				
				// Here bursting alone selects the data-block branch, and the query is cast to
				// JDynamicQuery. The block's result set gets plain bind info from buildBindInfo,
				// not the bursting-filtered version, and a new description and option replace the
				// old ones.
				if(engine.isBursting()){
					// $BurstingRunMode: Ignore unbind-field in bursting data query.
		            DataBlock dataBlock = center.getDataBlock();
		            try {
			            ResultSet resultSet = dataBlock.createResultSet();
			            String[][] bindInfo = buildBindInfo(resultSet);
			            
	                    MappingNameBindInfo[] bindInfos = DataTools.getMappingNameBindInfos(bindInfo, resultSet);
			            DataDescription description = DataDescription.create(resultSet, engine.getCatalogKey(), dsName, model, bindInfos);
			            ((JDynamicQuery)rawQuery).setDataDescription(description);
			            RawDataQueryOption option = buildRawDataOption(dataSetName, isFastPass);
			            ((JDynamicQuery)rawQuery).setOption(option);
		            } catch (DSException err) {
		            	throw new JRScheduleException(220011, 
		            			new String[]{dataSetName}, err);
		            }catch(SQLException err){
		            	throw new JRScheduleException(220011, 
		            			new String[]{dataSetName}, err);
		            }
					Tools.logTrace(6, "reset dynamic query(bursting), raw data query id: " + rawQuery.getRawDataId());
				}else if (engine.isBurstingRsd() || (engine.isRsd() && center.getRsdResultSet()!=null)) {
					String[][] bindInfo = null;
					ResultSet resultSet = null;
					if(engine.isBurstingRsd()){
						ResultSetProvidor reportSetProvider = engine.getReportSetEnv().getResultSetProvidor(dataSetName);
						resultSet = reportSetProvider.getResultSet();
						bindInfo = reportSetProvider.getBindInfo();
					}else{
						resultSet = center.getRsdResultSet().getResultSet();
						bindInfo = center.getBindInfo();
					}
					
					MappingNameBindInfo[] bindInfos = null;
					// In RSD mode with no bind info, the bind infos are derived from all mapping
					// fields through the universe. Otherwise, including bursting-RSD with null
					// bind info, they are derived from the bind info given.
					if(engine.isRsd() && bindInfo == null){
						bindInfos = DataTools.getMappingNameBindInfos(resultSet, centerSet.getAllMappingFields(center.getDataSetName()), universe, dsName, model);
					}else{
						bindInfos = DataTools.getMappingNameBindInfos(bindInfo, resultSet);
					}
					DataDescription description = DataDescription.create(resultSet, engine.getCatalogKey(), dsName, model, bindInfos);
					   
					((JDynamicQuery)rawQuery).setDataDescription(description);
					RawDataQueryOption option = buildRawDataOption(dataSetName, isFastPass);
					((JDynamicQuery)rawQuery).setOption(option);
					
					if(JRLog.isTrace(6)){
						JRLog.trace(6, "isBurstingRsd(): " + engine.isBurstingRsd() + " isRsd(): " + engine.isRsd());
						JRLog.trace(6, "trace rsd query... resetQuery, rawDataId: " + rawQuery.getRawDataId() + " rawDataQuery: " + rawQuery + " resultSet: " + resultSet);
						JRLog.trace(6, "reset dynamic query(RSD/BurstingRs), raw data query id: " + rawQuery.getRawDataId());
					}
				} else if (engine.getType() == 3) {
					// detail engine: rewind the result set of the dynamic query info.
					Tools.logTrace(6, "goto detail engine, create dynamic query.");
					// Type 3 only rewinds the info's result set; the description and option built
					// earlier are kept.
					ResultSet resultSet = queryInfo.getResultSet();
					if (resultSet == null)
						throw new JRScheduleException(220011, new String[]{dataSetName}, null);
					try {
						resultSet.beforeFirst();
					} catch (SQLException err) {
						throw new JRScheduleException(220011, 
								new String[]{dataSetName}, err);
					}
				} else {
				// The driver is resolved as in buildRawQuery: the center first, then the data set
				// property.
				url = centerSet.getDataDriver(dataSetName);
					// As in buildRawQuery, the data set property is used only when the center
					// returns null.
					if (url == null) {
						Tools.logTrace(6, "get data driver from center is null.");
						url = dataSet.dataDriver.get();
					}
				if (url != null && url.length() > 0 && !(url.equals(DataSetQueryBuilder.CATALOG_QUERY))) {
					Tools.logTrace(6, "data driver is not null.");
					ResultSet resultSet = null;
					String file = null;
					try{
						file = getDriverResultFile(url);
					}catch(UDSDriverFormatException err){
						throw new JRScheduleException(220053, new String[]{err.getMessage()}, err);
					}
					Tools.logTrace(6, "reset raw data query based on cached query result set. url: " + url + " file: " + file);
							// The cached result is reloaded from its file on each reset, and the
							// dynamic query's description and option are rebuilt from it.
							resultSet = CachedQueryResult.loadResult(file);
							
							String[][] bindInfo = buildBindInfo(resultSet);
							MappingNameBindInfo[] mappingNameInfos = null;
							if(bindInfo == null) {
								mappingNameInfos = DataTools.getMappingNameBindInfos(resultSet, centerSet.getAllMappingFields(center.getDataSetName()), universe, dsName, model);
							} else {
								mappingNameInfos = DataTools.getMappingNameBindInfos(bindInfo, resultSet);			
							}

							DataDescription description = DataDescription.create(resultSet, engine.getCatalogKey(), dsName, model, mappingNameInfos);
							((JDynamicQuery)rawQuery).setDataDescription(description);
							RawDataQueryOption option = buildRawDataOption(dataSetName, isFastPass);
							((JDynamicQuery)rawQuery).setOption(option);
					Tools.logTrace(6,"reset dynamic query(ResultSet), raw data query id: " + rawQuery.getRawDataId());
				} else {
					int queryType = dataSet.getMappingListSrc();
					RawDataQueryOption option = null;
					// Case 1 rebuilds the option. The condition picks the same
					// data-source-or-dynamic outcome as buildRawQuery, since && binds tighter than
					// ||. The only difference between the two outcomes is that the dynamic one
					// copies the info's fetch-support flag into the option.
					switch (queryType) {
					case 1:
						option = buildRawDataOption(dataSetName, isFastPass);
						if (queryInfo != null && queryInfo.getQueryType() != -1) {
							JetUQueriable queriable = universe.getQueriableByResourceName(dsName, model);
							if(queryInfo == null || (queryInfo.getQueryType() == 3 
									|| queryInfo.getQueryType() == 4) 
									&& !UniverseUtil.supportUserConnection(queriable)) {
								Tools.logTrace(6, "dynamic query info with uds");
								Tools.logTrace(6,"reset data source query, raw data query id: " + rawQuery.getRawDataId());
							} else {
								Tools.logTrace(6,"dynamic query info");
								Tools.logTrace(6,"reset dynamic query, raw data query id: " + rawQuery.getRawDataId());
								option.setUseFetchSupportInfo(queryInfo.isFetchSupportInfo());
							}
						} else {
							Tools.logTrace(6,"reset data source query, raw data query id: " + rawQuery.getRawDataId());
						}
						rawQuery.setOption(option);
						break;
					// For on-demand queries only the option is rebuilt; the join list and
					// description set at build time are kept.
					case 4:
						option = buildRawDataOption(dataSetName, isFastPass);
						rawQuery.setOption(option);
						Tools.logTrace(6,"reset on demand query.");
						break;
					// Any other source, including 3, for which buildRawQuery returned null,
					// changes nothing here.
					default:
						break;
					}
				}

		}
		}else if(center.hasConstantGlobalFormula()){
			// A constant-formula query only gets a fresh option.
			RawDataQueryOption option = buildRawDataOption(dataSetName, isFastPass);
			rawQuery.setOption(option);
		}
			// The new post filter is ANDed onto the filters the query had before its first
			// reset, so filters from earlier resets do not accumulate.
			if (baseFilters.containsKey(rawQuery))
				rawQuery.setFilters((IExpression) baseFilters.get(rawQuery));
			else
				baseFilters.put(rawQuery, rawQuery.getFilters());
			// For example, a query with filter F: the first reset with P1 stores F and sets F AND
			// P1; a second reset with P2 restores F and sets F AND P2.
			rawQuery.setFilters(ReportTools.getAndExpression(rawQuery.getFilters(), postFilter));
		} catch (VersionException err) {
            // Each checked failure in the reset is wrapped with the same code and without the data
            // set name.
            throw new JRScheduleException(220024, err);
		} catch (DSException err) {
			throw new JRScheduleException(220024, err);
		} catch(SQLException err){
			throw new JRScheduleException(220024, err);
		}catch(ConditionException err){
			throw new JRScheduleException(220024, err);
		}
		
		Tools.logTrace(6, "End of DataSetQueryBuilder.resetRawDataQuery().");
	}
	
	/**
	 * Create cube query.
	 * @param factory
	 * @param cubeModel
	 * @return
	 */
	private JCubeQuery createCubeQuery(JQueryFactory factory, CubeModel cubeModel) throws DSException, JRScheduleException{
		// Exceptions from the factory and the constructors are rethrown unchanged after tracing
		// the failing names.
		JRLog.trace(6, "DataSetQueryBuilder.buildCubeQuery(..).. CubeModel: " + cubeModel);
		
		JCubeQuery query = null;
		try {
			query = factory.createCubeQuery();
		} catch (DSException err) {
			throw err;
		} 
		
		// set dimension
		RptDimension[] srcDims = cubeModel.getDimensions();
		// A null dimension array gives an empty array, not null; the same holds for measures
		// below.
		int size = ( srcDims == null ? 0 : srcDims.length);
		Dimension[] dstDims = new Dimension[size];
		String mappingName = null;
		String name = null;
		for(int i=0; i<size; i++){
			name = srcDims[i].getName();
			mappingName = srcDims[i].getmappingName();
			try {
				// Each dimension is keyed by a NormalKey on its mapping name; the third argument
				// is left null.
				dstDims[i] = new Dimension(name, new NormalKey(mappingName), null);
			} catch (DSException err) {
				JRLog.trace(5, "dimension name: " + name + " mapping name: " + mappingName);
				throw err;
			}
		}
		
		// add measure
		RptMeasure[] rptMeasures = cubeModel.getMeasures();
		size = ( rptMeasures == null ? 0 : rptMeasures.length );
		MeasureMember[] measureMembers = new MeasureMember[size];
		for(int i=0; i<size; i++){
			// The measure's function code is mapped first, so an unknown code aborts the build
			// before any measure member is created.
			AggregationType funType = toAggregationType(rptMeasures[i].getFunctionType());
			name = rptMeasures[i].getName();
			mappingName = rptMeasures[i].getmappingName();
			try {
				measureMembers[i] = new MeasureMember(name, mappingName, funType);
			} catch (DSException err) {
				JRLog.trace(5, "measure name: " + name + " mapping name: " + mappingName);
				throw err;
			}
		}
		
		try {
			// The measures are set before the dimensions. The option turns off group pushdown,
			// order pushdown and value change.
			query.setMeasureMembers(measureMembers);
			query.setDimensions(dstDims);
			CubeQueryOption option = new CubeQueryOption();
			option.setPushdownGroup(false);
			option.setValueChange(false);
			option.setPushdownOrder(false);
			query.setOption(option);
		} catch (DSException err) {
			throw err;
		} 
		return query;
	}

	/**
	 * Build bind info of data set.
	 * @param rs ResultSet
	 * @return String[][]
	 * @throws SQLException
	 */
    private String[][] buildBindInfo(ResultSet rs) throws SQLException{
        // Row 0 holds the upper-cased column names and row 1 copies them; JDBC column indexes are
        // 1-based while the array is 0-based. For example, columns "id" and "Name" give
        // {{ID,NAME},{ID,NAME}}. Zero columns give a 2x0 array; the result is never null.
        String[][] bindInfo = null;
		try {
            int colCount = rs.getMetaData().getColumnCount();
            bindInfo = new String[2][colCount];

            for (int i = 0; i < colCount; i++) {
                String columnName = rs.getMetaData().getColumnName(i + 1).toUpperCase();
                bindInfo[0][i] = columnName;
                bindInfo[1][i] = bindInfo[0][i];
            }
		} catch (SQLException err) {
			throw err;
		}

        return bindInfo;
    }
    
	/**
	 * Works like buildBindInfo but leaves out the columns that resolve to a formula referencing
	 * bursting built-ins. The remaining columns keep their result set order.
	 */
	private String[][] getBurstingBindInfo(ResultSet rs, String dataSetName) throws SQLException{
		if(JRLog.isTrace(6))
			JRLog.trace(6, "DataSetQueryBuilder.getBurstingBindInfo()...");
		
		JetUUniverse universe = engine.getUniverse();
		DataSetCenter center = engine.getReportSetCenter().getDataSetCenter(dataSetName);
		JetRptDataSet dataSet = center.getDataSet();
		String dsName = dataSet.getDataSourceName();
		String[][] bindInfo = null;

		try {
            int colCount = rs.getMetaData().getColumnCount();
            
            // The constant and fly formulas are merged under upper-cased names so that they match
            // the upper-cased column names. Fly formulas are merged second, so one overwrites a
            // constant formula whose name upper-cases the same.
            Hashtable allReportFormulas = new Hashtable();
    		Hashtable constantFormula = center.getCFFormulas();
    		Hashtable flyFormulas = center.getFlyFormulas();
    		Hashtable[] formulasHashtables = new Hashtable[]{constantFormula, flyFormulas};
    		for(int i=0; i<formulasHashtables.length; i++){
    			if(formulasHashtables[i] != null){
    				Set keySet = formulasHashtables[i].keySet();
    				String formulaName = null;
    				for(Iterator it=keySet.iterator(); it.hasNext(); ){
    					formulaName = (String)it.next();
    					allReportFormulas.put(formulaName.toUpperCase(), formulasHashtables[i].get(formulaName));
    				}
    			}
    		}
            ArrayList bindSet = new ArrayList();
            

            // 1, search field for bind field except for 
			// 1-1) unbind-field
			// 1-2) field formula refers to "CURRENTBURSTINGSCHEMA"
            for (int i = 0; i < colCount; i++) {
                String columnName = rs.getMetaData().getColumnName(i + 1).toUpperCase();
                
        		//Check if it is formula.
        		JetUFormula formula = findFormula(columnName, dsName, allReportFormulas);
        		
        		// A column that resolves to no formula is always kept.
        		if(formula != null && refersToBursting(formula, dsName, allReportFormulas)){
        			if (JRLog.isTrace(6)) {
        				JRLog.trace(6, "column " + columnName + " is referenced to bursting build in function, don't set to bind info.");
        			}
            		continue;
        		}
        		
            	bindSet.add(columnName);
            }
            
            // 2, set found field in bindinfo
            bindInfo = new String[2][bindSet.size()];
            for (int i = 0; i < bindSet.size(); i++) {
                bindInfo[0][i] = (String)bindSet.get(i);
                bindInfo[1][i] = bindInfo[0][i];
            }
		} catch (SQLException err) {
			throw err;
		}
		
		if(JRLog.isTrace(6))
			JRLog.trace(6, "End of DataSetQueryBuilder.getBurstingBindInfo(), return: " + Tools.toString(bindInfo));

        return bindInfo;
    }
	
	/**
	 * A universe formula found by resource name in the data source's database wins over a report
	 * formula with the same name. Report formulas are matched by exact key, so callers pass
	 * upper-cased names.
	 */
	private JetUFormula findFormula(String fldName, String dsName, Hashtable reportFormulas){
		JetUFormula jetUFormula = null;
		//Check if it is universe formula
		JetUUniverse universe = engine.getUniverse();

		jetUFormula = universe.getDatabase(dsName).getFormulaByResourceName(fldName);
		
		//Check if it is report formula
		if(jetUFormula == null){
			if(reportFormulas != null && reportFormulas.containsKey(fldName)){
				jetUFormula = (JetUFormula)reportFormulas.get(fldName);
			}
		}
		
		return jetUFormula;
	}
	
	/**
	 * Returns true when the formula's referenced built-in functions include either name, or when
	 * any formula it references does, checked depth-first. For example, A references B and B calls
	 * ISRUNBURSTING, so A returns true.
	 */
	private boolean refersToBursting(JetUFormula jetUFormula, String dsName, Hashtable reportFormulas){
		String burstingVarStr = "CURRENTBURSTINGSCHEMA";
		String burstingModeStr = "ISRUNBURSTING";
		
		Vector refBuildInFuncs = jetUFormula.getFormulaInfo().getRefBuildInFunctions();
		if(refBuildInFuncs.contains(burstingVarStr)
				|| refBuildInFuncs.contains(burstingModeStr)){
			return true;
		}
		
		//Next to check if it references to a formula that refers to bursting var
		Vector refFormuFld = jetUFormula.getRefFormuFld();
		if(refFormuFld != null && !refFormuFld.isEmpty()){
			for(int i=0; i<refFormuFld.size(); i++){
				// Referenced names are upper-cased so that they match the report formula keys
				// built in getBurstingBindInfo.
				JetUFormula actualFormula = findFormula(((String)refFormuFld.get(i)).toUpperCase(), dsName, reportFormulas);
				// findFormula can return null for a reference that resolves to nothing; such a
				// reference is skipped.
				if(actualFormula != null && refersToBursting(actualFormula, dsName, reportFormulas)){
					return true;
				}
			}
		}
		
		return false;
	}


	/**
	 * Get result file from url.
	 * @param url String
	 * @return String
	 * @throws UDSDriverFormatException
	 */
	private String getDriverResultFile(String url) throws UDSDriverFormatException{
		// The URL format is checked by the UDSDriver constructor, and its parse error is rethrown
		// unchanged.
		UDSDriver uds = null;
		try {
			uds = new UDSDriver(url);
		} catch (UDSDriverFormatException err) {
			throw err;
		} 
		String[] params = uds.getParams();
		// The last parameter of the driver URL is taken as the cached result file path.
		return params[params.length-1];
	}
	
	/**
	 * Create data source query.
	 * @param factory JQueryFactory
	 * @param key CatalogKey
	 * @param dataSetName String
	 * @param useFastPass boolean
	 * @return JDataSourceQuery
	 * @throws DSException
	 */
	private JDataSourceQuery createDataSourceQuery(JQueryFactory factory, CatalogKey key, 
			String dataSetName, boolean useFastPass) throws DSException{

		// The where portion and the ACL where string are passed to the data source query as its
		// where portion and policy; the result-set based builders instead reject them.
		Tools.logTrace(6, "DataSetQueryBuilder.genDataSourceQuery()...");
		
		ReportSetCenter rptSetCenter = engine.getReportSetCenter();
        DataSetCenter dsCenter = rptSetCenter.getDataSetCenter(dataSetName);
        JetRptDataSet dataSet = dsCenter.getDataSet();
        String dsName =  dataSet.getDataSourceName();
        String model =  dataSet.getQueryName();

        JDataSourceQuery datasourceQuery = null;
        // The catalog key is the one passed to buildRawQuery, not the engine's own catalog key.
        datasourceQuery = factory.createDataSourceQuery(key); 

        datasourceQuery.setDataSourceName(dsName);
        datasourceQuery.setQueryName(model);
        datasourceQuery.setPass1Formulas(rptSetCenter.getConstantPass1Formulas(dataSetName));

        String wherePortion = engine.getWherePortion(dsCenter);
        String policy = dsCenter.getSecContainer().getWhereStringForAcl();

        //set where portion
		Tools.logTrace(6, "set where string: " + wherePortion);
        datasourceQuery.setWherePortion(wherePortion);
		Tools.logTrace(6, "set security where string: " + policy);
        datasourceQuery.setPolicy(policy);
        
        datasourceQuery.setOption(buildRawDataOption(dataSetName, useFastPass));

		Tools.logTrace(6, "End of DataSetQueryBuilder.genDataSourceQuery().");
        
		return datasourceQuery;
	}
	
	/**
	 * Create demand query.
	 * @param factory JQueryFactory
	 * @param key CatalogKey
	 * @param dataSetName String
	 * @param queryInfo IDynamicQueryInfo
	 * @param useFastPass boolean
	 * @return JDemandQuery
	 * @throws DSException
	 */
	private JDemandQuery createDemandQuery(JQueryFactory factory, CatalogKey key, 
			String dataSetName, IDynamicQueryInfo queryInfo, boolean useFastPass) throws DSException{
		Tools.logTrace(6, "DataSetQueryBuilder.genDemandQuery()...");
		JetRptDataSet dataSet = engine.getReportSetCenter().getDataSetCenter(dataSetName).getDataSet();
		String dsName = dataSet.getDataSourceName();
		String model = dataSet.getQueryName();
		// The on-demand query takes its data source, query name and option the same way as the
		// data source query, but gets no where portion or policy.
		JDemandQuery doq = factory.createDemandQuery(key);
		doq.setDataSourceName(dsName);
		doq.setQueryName(model);
		RawDataQueryOption option = buildRawDataOption(dataSetName, useFastPass);
		doq.setOption(option);

		// Only info types 3 and 4 produce a description: type 3 from the info's connection, and
		// type 4 from its JDBC driver, URL, user and password. Other types leave the query without
		// one.
		if (queryInfo != null) {
			DataDescription description = null;
			switch(queryInfo.getQueryType()) {
				case 3:
					queryInfo.getConnection();
					description = DataTools.genDataDescription(queryInfo.getConnection());
					break;
				case 4:
					description = DataTools.genDataDescription(engine.getUniverse(), dsName, 
							queryInfo.getJdbcDriver(), queryInfo.getUrl(), queryInfo.getUserId(), queryInfo.getPassword());
					break;
			}
			if (description != null)
				doq.setDataDescription(description);
		}
		Tools.logTrace(6, "End of DataSetQueryBuilder.genDemandQuery()...");
		return doq;
	}
	
	/**
	 * Create dynamic query based on dynamic query info.
	 * @param factory JQueryFactory
	 * @param dataSetName String
	 * @param info IDynamicQueryInfo
	 * @param useFastPass boolean
	 * @return JDynamicQuery
	 * @throws SQLException
	 * @throws DSException
	 */
	private JDynamicQuery createDynamicQueryByInfo(JQueryFactory factory, String dataSetName, 
			IDynamicQueryInfo info, boolean useFastPass) throws SQLException, DSException, JRScheduleException{

		Tools.logTrace(6, "DataSetQueryBuilder.genDynamicQuery()..., DynamicQueryInfo");

		ReportSetCenter rptSetCenter = engine.getReportSetCenter();
        DataSetCenter dsCenter = rptSetCenter.getDataSetCenter(dataSetName);
        JetUUniverse universe = engine.getUniverse();
        
		DataSet dataSet = dsCenter.getDataSet();
		String dsName = dataSet.getDataSourceName();
		String model = dataSet.getQueryName();
        // Unlike the result-set path, this path has no where check. The where portion and policy
        // go into the generated description, together with all mapping fields of the data set.
        JDynamicQuery rquery = factory.createDynammicQuery();
        rquery.setPass1Formulas(rptSetCenter.getConstantPass1Formulas(dataSetName));
        String[] normalMappingFields = rptSetCenter.getAllMappingFields(dataSetName);
        String wherePortion = engine.getWherePortion(dsCenter);
        String policy = dsCenter.getSecContainer().getWhereStringForAcl();
        DataDescription description = DataTools.genDataDescription(info, universe, engine.getCatalogKey(), dsName, model, normalMappingFields, wherePortion, null, policy);
        rquery.setDataDescription(description);
        RawDataQueryOption option = buildRawDataOption(dataSetName, useFastPass);
        // The info's fetch-support flag is carried into the option; resetRawDataQuery copies it
        // again on the dynamic path.
        option.setUseFetchSupportInfo(info.isFetchSupportInfo());
        rquery.setOption(option);

		Tools.logTrace(6, "end of DataSetQueryBuilder.genDynamicQuery()");
        
		return rquery;
	}
	
	/**
	 * Create dynamic query based on resultset.
	 * @param factory JQueryFactory
	 * @param dataSetName String
	 * @param resultSet java.sql.ResultSet
	 * @param bindInfo String[][]
	 * @param useFastPass boolean
	 * @param ignoreWhereCheck boolean
	 * @return JDynamicQuery
	 * @throws DSException
	 * @throws SQLException
	 */
	private JDynamicQuery createDynamicQueryFromResultSet(JQueryFactory factory, String dataSetName, 
			ResultSet resultSet, String[][] bindInfo, boolean useFastPass, boolean ignoreWhereCheck) throws DSException, SQLException, JRScheduleException{

		Tools.logTrace(6, "DataSetQueryBuilder.genDynamicQuery()..., resultSet");
		ReportSetCenter rptSetCenter = engine.getReportSetCenter();
        DataSetCenter dsCenter = rptSetCenter.getDataSetCenter(dataSetName);
        
        // Unless the check is skipped, a where portion or ACL where string makes this method throw
        // before any query is created.
        if (!ignoreWhereCheck && DataTools.hasWhereStr(engine.getWherePortion(dsCenter), null, dsCenter.getSecContainer().getWhereStringForAcl()))
        	throw new JRScheduleException(220030);
        
        JetUUniverse universe = engine.getUniverse();
        
		DataSet dataSet = dsCenter.getDataSet();
		String dsName = dataSet.getDataSourceName();
		String model = dataSet.getQueryName();
		
        JDynamicQuery rquery = factory.createDynammicQuery();
        MappingNameBindInfo[] mappingNameInfos = null;
        // With no bind info, the bind infos come from the data set's mapping fields looked up
        // through the universe; otherwise they pair each bind entry with the result set columns.
        if(bindInfo == null) {
        	mappingNameInfos = DataTools.getMappingNameBindInfos(resultSet, engine.getReportSetCenter().getAllMappingFields(dsCenter.getDataSetName()), universe, dsName, model);
        } else {
        	mappingNameInfos = DataTools.getMappingNameBindInfos(bindInfo, resultSet);
        }

        DataDescription description = DataDescription.create(resultSet, engine.getCatalogKey(), dsName, model, mappingNameInfos);
        rquery.setDataDescription(description);

        RawDataQueryOption option = buildRawDataOption(dataSetName, useFastPass);

        rquery.setOption(option);
		// The pass-1 formulas are set after the option, so the order of these calls does not
		// affect the description.
		rquery.setPass1Formulas(rptSetCenter.getConstantPass1Formulas(dsCenter.getDataSetName()));
		
		Tools.logTrace(6, "end of DataSetQueryBuilder.genDynamicQuery()");
        
		return rquery;
	}


	/**
	 * Create dynamic query based on resultset.
	 * @param factory JQueryFactory
	 * @param dataSetName String
	 * @param resultSet java.sql.ResultSet
	 * @param bindInfo String[][]
	 * @param useFastPass boolean
	 * @return JDynamicQuery
	 * @throws DSException
	 * @throws SQLException
	 */
	private JDynamicQuery createDynamicQuery(JQueryFactory factory, String dataSetName, 
			ResultSet resultSet, String[][] bindInfo, boolean useFastPass) throws DSException, SQLException, JRScheduleException{

		// This wrapper always keeps the where check; only the bursting path in buildRawQuery skips
		// it.
		return createDynamicQueryFromResultSet(factory, dataSetName, resultSet, bindInfo, useFastPass, false);
	}

	/**
	 * Create a query to deal with constant global formula.
	 * @param factory JQueryFactory
	 * @param dataSetName String
	 * @param useFastPass boolean
	 * @return JDynamicQuery
	 * @throws DSException
	 */
    private JDynamicQuery createConstantFormulaQuery(JQueryFactory factory, String dataSetName, 
			boolean useFastPass) throws DSException, JRScheduleException{

		Tools.logTrace(6, "DataSetQueryBuilder.genDynamicQueryOfConstantFormula()...");
		DataSetCenter dsCenter = engine.getReportSetCenter().getDataSetCenter(dataSetName);
        JetUUniverse universe = engine.getUniverse();
        // The same where-string rule applies here, with its own error code.
        if (DataTools.hasWhereStr(engine.getWherePortion(dsCenter), null, dsCenter.getSecContainer().getWhereStringForAcl()))
        	throw new JRScheduleException(220033);
        
        JDynamicQuery rquery = factory.createDynammicQuery();
        // The description is built from the center's constant global formulas, resolved against
        // the universe and the report formulas.
        DataDescription description = DataDescription.create(dsCenter.getConstantGlobalFormulas(universe, engine.getReportFormulas(dsCenter)));
        rquery.setDataDescription(description);
        RawDataQueryOption option = buildRawDataOption(dataSetName, useFastPass);
        rquery.setOption(option);
		
		Tools.logTrace(6, "end of DataSetQueryBuilder.genDynamicQueryOfConstantFormula()");
        
		return rquery;
	}

    /**
     * Construct build option.
     * @param dataSetName String
     * @param useFastPass boolean
     * @return RawDataQueryOption
     * @throws DSException
     */
    private RawDataQueryOption buildRawDataOption(String dataSetName, boolean useFastPass)throws DSException{
        DataSetCenter dsCenter = engine.getReportSetCenter().getDataSetCenter(dataSetName);
        JetRptDataSet dataSet = dsCenter.getDataSet();
        // Every raw query kind built or reset in this class gets its option here, so a change to
        // this method affects all of them. Lazy run is always on. The record limits and page
        // settings come from the engine and the data set properties.
        RawDataQueryOption option = new RawDataQueryOption();
        option.setFastPass(useFastPass);
        option.setLazyRun(true);	

        int maxRecord = engine.getLimitedRecNum();
		Tools.logTrace(6, "maxRecord: " + maxRecord);
        
        option.setMaxRecords(maxRecord);
        
        int pages = dataSet.maxPageNumber.get();
        option.setMaxPageNumber(pages);

        int records = dataSet.recordsPerPage.get();
        option.setRecordsPerPage(records);
        option.setSingleThread(engine.isSingleThread());

        // This is how the no-record security case reaches the engine, because buildRawQuery leaves
        // the security filter null in that case.
        boolean isNoRecord = isNoRecord(dsCenter.getSecContainer());
		Tools.logTrace(6, "set no record: " + isNoRecord);
        
        option.setNoRecord(isNoRecord);
        
        return option;
	}
    
    /**
     * Whether record security existed?
     * @param secContainer JRecordSecurityContainer
     * @return boolean
     */
    private boolean isNoRecord(JRecordSecurityContainer secContainer){
        // Returns true only when the container exists, its category is non-zero and it reports no
        // record. For example, category 0 gives false even if isNoRecordForSecurity is true.
        return ((secContainer != null)
		    && secContainer.getCategory() != 0
		    && secContainer.isNoRecordForSecurity()) ? true : false;
    }

	/**
	 * Check if all parameters are valid.
	 * @param dataSetName String
	 * @throws JRScheduleException
	 */
	private void checkParameters(String dataSetName, Hashtable params) throws JRScheduleException{
	    // An unknown data set name is reported with its name; a missing required key is reported
	    // without detail.
	    if(engine.getReportSetCenter().getDataSetCenter(dataSetName) == null){
	        throw new JRSInvalidParameterException(220022,
	                new String[]{dataSetName}, null);
	    }
	    if(!params.containsKey("java_formula")) throw new JRSInvalidParameterException(220023);
	    if(!params.containsKey("is_fast_pass"))  throw new JRSInvalidParameterException(220023);
	    return;
	}
	
	/**
     * Cube's function type.
     * @param functionType int
     * @return AggregationType
     * @throws JRScheduleException
     */
    private AggregationType toAggregationType(int functionType) throws JRScheduleException{
        // Codes 0 to 9 map one-to-one onto the listed aggregation types; any other code throws
        // with the code as the message argument.
        AggregationType result = null;
        switch(functionType){
	        case 0: {
	            result=AggregationType.COUNT;
	            break;
	        }
	        case 1: {
	            result=AggregationType.SUM;
	            break;
	        }
	        case 2: {
	            result=AggregationType.MIN;
	            break;
	        }
	        case 3:{
	            result=AggregationType.MAX;
	            break;
	        }
	        case 4:{
	            result=AggregationType.DISTINCTCOUNT;
	            break;
	        }
	        case 5:{
	            result=AggregationType.AVERAGE;
	            break;
	        }
	        case 6:{
	            result=AggregationType.POPULATIONSTDDEV;
	            break;
	        }
	        case 7:{
	            result=AggregationType.POPULATIONVARIANCE;
	            break;
	        }
	        case 8:{
	            result=AggregationType.STDDEV;
	            break;
	        }
	        case 9:{
	            result=AggregationType.VARIANCE;
	            break;
	        }
	        default:{
	            throw new JRScheduleException(220027, 
	                    new String[]{String.valueOf(functionType)}, null);
	         }   
        }
        return result;
    }
}
