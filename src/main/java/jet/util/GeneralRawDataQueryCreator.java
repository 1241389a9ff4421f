/*
 * Builds the raw-data query for a batch run of one universe data source and query, with its
 * columns given by mapping names. createRawDataQuery picks one of three query shapes. The first is
 * a dynamic query built only from the mapped formulas when all of them are constant. The second is
 * a plain data-source query. The third is a dynamic query fed by a result set, result set
 * provider, runner, connection or driver/URL taken from the dynamic query info. Whichever is built
 * is then given the mapping names, the report formulas, the data source's Java formula, the
 * parameter values matched by name and the special fields for user and timestamps.
 * setDynamicQueryInfo must be called before createRawDataQuery for any dynamic source to be used,
 * and subclasses supply report formulas and the constant check through protected hooks.
 */
package jet.util;

import com.mirevo.api.objectmanager.CatalogKey;
import com.mirevo.util.JRLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.dataengine.api.query.SpecialFields;
import jet.dataservice.api.JQueryFactory;
import jet.exception.InvalidParameterException;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.jetc.ReadFailureException;
import jet.rptservice.api.IDynamicQueryInfo;
import jet.rptservice.api.RawDataQueryCreator;
import jet.rptservice.api.ResultSetProvidor;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.util.DataTools;
import jet.rptservice.util.QueryParameterProvider;
import jet.universe.JetUDatabase;
import jet.universe.JetUFormula;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUQueriable;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.UniverseUtil;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.LoadJavaFormulaException;
import jet.universe.tools.UniverseTools;

/**
 * Implementation of RawDataQueryCreator.
 */
public class GeneralRawDataQueryCreator implements RawDataQueryCreator {
	/**
	 * Universe from which the database, queries, formulas, Java formula and parameter descriptors
	 * for dataSourceName are looked up.
	 */
	protected JetUUniverse unv;
	protected String dataSourceName;
	protected String queryName;
	/**
	 * Resource names of the formulas that make up the query's columns; the loops in getRptFormulas
	 * and isAllConstantFormula read its length, so it must not be null on those paths.
	 */
	protected String[] mappingNames;
	private String userName;
	/**
	 * getSpecialFields calls getTime() on this, so it must be set whenever the base
	 * getSpecialFields runs.
	 */
	private Date modifiedDate;
	/**
	 * String values keyed by parameter name, matched to query parameters ignoring case; when null
	 * or empty, the parameter descriptors are left as created.
	 */
	private Properties parameterValues;
	/**
	 * Copied into every query option by createQueryOption.
	 */
	private boolean singleThread;
	/**
	 * Stays null until setDynamicQueryInfo is called; while null, createRawDataQuery builds a
	 * data-source query unless all formulas are constant.
	 */
	protected IDynamicQueryInfo dqInfo;
	
	/**
	 * Sets only the four identity fields, so userName, modifiedDate and parameterValues stay null
	 * and singleThread stays false unless a subclass sets them.
	 */
	protected GeneralRawDataQueryCreator(JetUUniverse unv, String dataSourceName, String queryName, String[] mappingNames) {
		this.unv = unv;
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
		this.mappingNames = mappingNames;
	}
	
	public GeneralRawDataQueryCreator(JetUUniverse universe, 
							  String dataSourceName,
							  String queryName,
							  String[] mappingNames,
							  String userName,
							  Date modifiedDate, 
							  Properties parameterValues,
							  boolean singleThread) {
		this(universe, dataSourceName, queryName, mappingNames);
		this.userName = userName;
		this.modifiedDate = modifiedDate;
		this.parameterValues = parameterValues;
		this.singleThread = singleThread;
	}
	
	/**
	 * Must be called before createRawDataQuery to have any effect on the query it builds.
	 */
	public void setDynamicQueryInfo(IDynamicQueryInfo dqInfo) {
		this.dqInfo = dqInfo;
	}
	
	// result set, result set provider, runner, connection, driver/url
	private boolean isDynamicQueryType(IDynamicQueryInfo dqInfo) {
		// True only for the five types that createDataDescription has a case for; any other type
		// makes createRawDataQuery fall back to a data-source query.
		int queryType = dqInfo.getQueryType();
		
		return queryType == IDynamicQueryInfo.QUERY_TYPE_RESULT_SET
		|| queryType == IDynamicQueryInfo.QUERY_TYPE_RESULT_SET_PROVIDER
		|| queryType == IDynamicQueryInfo.QUERY_TYPE_RUNNER
		|| queryType == IDynamicQueryInfo.QUERY_TYPE_CONNECTION
		|| queryType == IDynamicQueryInfo.QUERY_TYPE_DRIVER_URL;
	}
	
	@Override
	public JRawDataQuery createRawDataQuery(JQueryFactory queryFactory, 	CatalogKey catKey, ISortExpression sorter) throws JRScheduleException {		
		if(JRLog.isTrace(6)) {
			JRLog.trace(6, "GeneralRawDataQueryCreator.createRawDataQuery()..., this: " + this + " queryFactory: " + queryFactory + " catKey: " + catKey + " sorter: " + sorter);				
		}
		
		// Fetched once and reused both for the constant check and for setReportFormulas, so a
		// subclass's hook runs a single time per call.
		Hashtable reportFormulas = getReportFormulas();
		JRawDataQuery rawDataQuery = null;
		try {
			// The constant check comes first, so when every column is constant the dynamic query
			// info is ignored entirely.
			if(isAllConstantFormula(reportFormulas)) {
				JRLog.trace(6, "all constant formula, create dynamic query.");
				rawDataQuery = newAllConstantQuery(queryFactory, catKey);
			} else {
				if(dqInfo == null || !isDynamicQueryType(dqInfo)) {
					JRLog.trace(6, "no dynamic query info, create datasource query.");
					rawDataQuery = newDataSourceQuery(queryFactory, catKey);
				} else {
					// Connection and driver/URL types fall back to a data-source query when this
					// universe query does not support user connections; result set, provider and
					// runner types always build a dynamic query.
					JetUQueriable unvQuery = unv.getQueriableByResourceName(dataSourceName, queryName);
					// connection (3) and driver/url (4) need user connection support
					if((dqInfo.getQueryType() == IDynamicQueryInfo.QUERY_TYPE_CONNECTION 
							|| dqInfo.getQueryType() == IDynamicQueryInfo.QUERY_TYPE_DRIVER_URL) 
							&& !UniverseUtil.supportUserConnection(unvQuery)) {
						JRLog.trace(6, "don't support connection and url, ignore connection or url and create data source query.");
						JRLog.trace(6, "dynamic query type: " + dqInfo.getQueryType());
						rawDataQuery = newDataSourceQuery(queryFactory, catKey);
					} else {
						JRLog.trace(6, "dynamic query info, create dynamic query.");
						rawDataQuery = newDynamicQuery(dqInfo, queryFactory, catKey);
					}
				}
			}
		} catch(DSException e) {
			throw new JRScheduleException(e);
		} catch (SQLException e) {
			throw new JRScheduleException(e);
		}
		
		// Report formulas are attached only when non-empty; the Java formula, batch mode,
		// parameter values and special fields are set on every query built.
		if(rawDataQuery != null) {
			try {
				rawDataQuery.setMappingNames(mappingNames);
				if(reportFormulas != null && !reportFormulas.isEmpty()) {
					rawDataQuery.setReportFormulas(reportFormulas);
				} 
				rawDataQuery.setJavaFormula(getJavaFormula());
				rawDataQuery.setBatchRun(true);
				try {
					// getParamValues returns null when the query has no parameters, and that null
					// is passed through as is.
					rawDataQuery.setParameterValues(getParamValues());
				} catch (InvalidParameterException e) {
					throw new JRScheduleException(e);
				}
				rawDataQuery.setSpecialFields(getSpecialFields());
				
				// Without a sorter the query keeps whatever ordering the factory gave it.
				if(sorter != null) {
					rawDataQuery.setSorter(sorter);
				}
				
			} catch (DSException e) {
				throw new JRScheduleException(e);
			}
		}
		
		if(JRLog.isTrace(6)) {
			JRLog.trace(6, "End of GeneralRawDataQueryCreator.createRawDataQuery(), return: " + rawDataQuery);
		}
		
		return rawDataQuery;
	}
	
	/**
	 * The engine resolves the data by the data source and query names, using a fresh default
	 * option.
	 */
	private JDataSourceQuery newDataSourceQuery(JQueryFactory queryFactory, CatalogKey catKey) throws DSException {
		JDataSourceQuery dsQuery = queryFactory.createDataSourceQuery(catKey);
		dsQuery.setDataSourceName(dataSourceName);
		dsQuery.setQueryName(queryName);
		
		RawDataQueryOption rawDataQueryOption = createQueryOption();			
		dsQuery.setOption(rawDataQueryOption);
					
		return dsQuery;
	}
	
	/**
	 * The data comes from createDataDescription; only the fetch-support flag from the info is
	 * added to the default option.
	 */
	private JDynamicQuery newDynamicQuery(IDynamicQueryInfo dynamicQueryInfo, JQueryFactory queryFactory, CatalogKey catKey) throws DSException, JRScheduleException, SQLException {
		JDynamicQuery dynamicQuery = queryFactory.createDynammicQuery();
		DataDescription dataDescription = createDataDescription(dynamicQueryInfo, catKey, mappingNames);
		dynamicQuery.setDataDescription(dataDescription);
		RawDataQueryOption rawDataQueryOption = createQueryOption();
		rawDataQueryOption.setUseFetchSupportInfo(dynamicQueryInfo.isFetchSupportInfo());
		dynamicQuery.setOption(rawDataQueryOption);
		return dynamicQuery;
	}
	
	/**
	 * The data description is built only from the mapped report formulas, so no data-source
	 * connection or query is involved.
	 */
	private JDynamicQuery newAllConstantQuery(JQueryFactory queryFactory, CatalogKey catKey) throws DSException {
		JDynamicQuery dynamicQuery = queryFactory.createDynammicQuery();
		DataDescription dataDescription = DataDescription.create(getRptFormulas());
		dynamicQuery.setDataDescription(dataDescription);
		RawDataQueryOption rawDataQueryOption = createQueryOption();
		dynamicQuery.setOption(rawDataQueryOption);
		return dynamicQuery;
	}
	
	/**
	 * Looks up each mapping name as a formula in the data source's database and keeps the mapping
	 * order, so formula i matches column i.
	 */
	private JetRptFormula[] getRptFormulas() {
		JetUDatabase db = unv.getDatabase(dataSourceName);
		ArrayList list = new ArrayList();
		for(int i = 0; i < mappingNames.length; i++) {
			JetUFormula item = db.getFormulaByResourceName(mappingNames[i]);
			list.add(item.getRptFormula());
		}
		return (JetRptFormula[]) list.toArray(new JetRptFormula[0]);
	}
	
	/**
	 * Has one case per dynamic query type; a type with no case leaves the result null.
	 */
	private DataDescription createDataDescription(
			IDynamicQueryInfo dynamicQueryInfo, CatalogKey catKey, String[] mappingNames) throws SQLException, DSException, JRScheduleException {
		DataDescription dataDescription = null;
		switch (dynamicQueryInfo.getQueryType()) {
			case IDynamicQueryInfo.QUERY_TYPE_RESULT_SET: {
				if(JRLog.isTrace(6)) {
					JRLog.trace(6, "QUERY_TYPE_RESULT_SET, resultSet: " + dynamicQueryInfo.getResultSet() + "bindInfo: " + dynamicQueryInfo.getBindInfo());
				}
				// Bind info supplied by the caller takes precedence; otherwise DataTools derives
				// it from the result set together with the mapping names and the universe query.
				MappingNameBindInfo[] bindInfo = dynamicQueryInfo.getBindInfo();
				if(bindInfo == null) {
					bindInfo = DataTools.getMappingNameBindInfos(dynamicQueryInfo.getResultSet(), mappingNames, unv, dataSourceName, queryName);
				}
				dataDescription = DataDescription.create(dynamicQueryInfo.getResultSet(), 
						   							  catKey,
						   							  dataSourceName,
						   							  queryName,
						   							  bindInfo);
				break;
			}
			case IDynamicQueryInfo.QUERY_TYPE_RUNNER: {
				if(JRLog.isTrace(6)) {
					JRLog.trace(6, "QUERY_TYPE_RUNNER, runner: " + dynamicQueryInfo.getExternalQueryRunner());
				}				
				dataDescription = DataDescription.create(dynamicQueryInfo.getExternalQueryRunner(), 
					   														catKey,
					   														dataSourceName,
					   														queryName);
				break;
			}
			case IDynamicQueryInfo.QUERY_TYPE_CONNECTION: {
				if(JRLog.isTrace(6)) {
					JRLog.trace(6, "QUERY_TYPE_CONNECTION, connection: " + dynamicQueryInfo.getConnection());
				}
				dataDescription = DataDescription.create(dynamicQueryInfo.getConnection(), 
														 catKey,
														 dataSourceName,
														 queryName,
														 null,
														 null,
														 null);
				break;
			}
			case IDynamicQueryInfo.QUERY_TYPE_DRIVER_URL: {
				if(JRLog.isTrace(6)) {
					// The password is masked in the trace while the driver, URL and user id are
					// logged.
					JRLog.trace(6, "QUERY_TYPE_DRIVER_URL," +
							new StringBuffer().append(" jdbcDriver: " + dynamicQueryInfo.getJdbcDriver())
											  .append(" url: " + dynamicQueryInfo.getUrl())
											  .append(" userId: " + dynamicQueryInfo.getUserId())
											  .append(" passwd: ******").toString());
				}				
				String jdbcDriver = dynamicQueryInfo.getJdbcDriver();
				String url = dynamicQueryInfo.getUrl();
				// Blank driver or URL strings are treated as missing; for example, driver "D" with
				// URL "   " makes url null, so the data source's connection is fetched and its URL
				// is used together with driver "D".
				if(jdbcDriver != null && jdbcDriver.trim().length() == 0) {
					jdbcDriver = null;
				}				
				if(url != null && url.trim().length() == 0) {
					url = null;
				}
				JetUJDBCConnection conGot = null;
				if(jdbcDriver == null || url == null) {
					// The data source's connection is fetched only when something is missing, and
					// the cast requires it to be a JDBC connection.
					conGot = (JetUJDBCConnection) (unv.getDatabase(dataSourceName).getConnection());
				}
				if(jdbcDriver == null) {
					jdbcDriver = conGot.getJdbcDriver();
				}
				if(url == null) {
					url = conGot.getURL();
				}				
				dataDescription = DataDescription.create(jdbcDriver,
						 									url,
						 									dynamicQueryInfo.getUserId(),
						 									dynamicQueryInfo.getPassword(),
						 									catKey,
						 									dataSourceName,
						 									queryName,
						 									null,
						 									null,
						 									null);
				break;
			}
			case IDynamicQueryInfo.QUERY_TYPE_RESULT_SET_PROVIDER: {
				if(JRLog.isTrace(6)) {					
					JRLog.trace(6, "QUERY_TYPE_RESULT_SET_PROVIDER, resultSetProvider: " + dynamicQueryInfo.getResultSetProvider() + "bindInfo: " + dynamicQueryInfo.getBindInfo());
				}
				MappingNameBindInfo[] bindInfo = null;
				ResultSetProvidor resultSetProvidor = dynamicQueryInfo.getResultSetProvider();
				ResultSet resultSet = resultSetProvidor.getResultSet();
				String[][] resultSetBindInfo = resultSetProvidor.getBindInfo();
				// The provider must supply both a result set and bind info; if either is missing,
				// a JRScheduleException with no message or cause is thrown.
				if(resultSet != null && resultSetBindInfo != null) {
					bindInfo = DataTools.getMappingNameBindInfos(resultSetBindInfo, resultSet);
				} else {
					throw new JRScheduleException();
				}
				dataDescription = DataDescription.create(resultSet,
													     catKey,
														 dataSourceName,
														 queryName,
														 bindInfo);
				break;
			}
			
		}
		return dataDescription;
	}
	
	/**
	 * A new option is created on each call, so the fetch-support flag set in newDynamicQuery never
	 * carries over to another query.
	 */
	private RawDataQueryOption createQueryOption() throws DSException {
		RawDataQueryOption QryOption = new RawDataQueryOption();                
		QryOption.setEngineInfo(null);
		QryOption.setErrorlisteners(null);
		QryOption.setFastPass(false);
		QryOption.setLazyRun(false);
		QryOption.setMaxRecords(-1);
		QryOption.setMaxPageNumber(-1);
		QryOption.setRecordsPerPage(-1);
		QryOption.setSingleThread(singleThread);
		QryOption.setNoRecord(false);
			
		return QryOption;
	}
	
	/**
	 * Hook for subclasses; null here means no report formulas are attached.
	 */
	protected Hashtable getReportFormulas(){
		return null;
	}
	
	/**
	 * Every kind of load failure is wrapped the same way, as a JRScheduleException with code
	 * 220009 and the data source name as its only argument.
	 */
	protected JavaFormula getJavaFormula() throws JRScheduleException {
		JavaFormula javaFormula = null;
		try {
			javaFormula = unv.loadJavaFormula(dataSourceName);

		} catch (ReadFailureException e) {
			throw new JRScheduleException(220009, new String[] {dataSourceName}, e);
		} catch (FileNotFoundException e) {
			throw new JRScheduleException(220009, new String[] {dataSourceName}, e);
		} catch (GenerateFormulasCodeException e) {
			throw new JRScheduleException(220009, new String[] {dataSourceName}, e);
		} catch (ClassNotFoundException e) {
			throw new JRScheduleException(220009, new String[] {dataSourceName}, e);
		} catch (IOException e) {
			throw new JRScheduleException(220009, new String[] {dataSourceName}, e);
		} catch (InstantiationException e) {
			throw new JRScheduleException(220009, new String[] {dataSourceName}, e);
		} catch (IllegalAccessException e) {
			throw new JRScheduleException(220009, new String[] {dataSourceName}, e);
		} catch (LoadJavaFormulaException e) {
			throw new JRScheduleException(220009, new String[] {dataSourceName}, e);
		}

		return javaFormula;
	}
	

//	set query parameter values to query..
	protected ParameterValueList getParamValues() throws DSException, InvalidParameterException {
		// Returns null when the query has no parameters; otherwise each descriptor is filled from
		// parameterValues before being added, in the order createParamDescs built them.
		Vector params = createParamDescs();
		if(params == null) {
			return null;
		} else {
			ParameterValueList result = new ParameterValueList();
			for(int i = 0; i < params.size(); i++) {
				ParamDesc paramDesc = (ParamDesc) params.elementAt(i);
				applyParameterValue(paramDesc, parameterValues);
				result.addParameterValue(paramDesc);
			}
			return result;
		}
	}
	
	private Vector createParamDescs() throws DSException {
		Vector values = new Vector();
		QueryParameterProvider queryParamProvider = new QueryParameterProvider(null, true);
		
		// Returns null rather than an empty vector when the query declares no parameters.
		String[] qryParamNames = queryParamProvider.getQueryParamNames(unv, dataSourceName, queryName);
		if(qryParamNames == null || qryParamNames.length == 0)
			return null;
		
		Vector names = new Vector();
		for(int i = 0; i < qryParamNames.length; i++) {
			// Names are upper-cased before deduplication, so "Region" and "REGION" produce a
			// single descriptor, looked up as "REGION".
			String string = qryParamNames[i].toUpperCase();
			if(!names.contains(string)) {
				names.addElement(string);
				ParamDesc paramDesc = UniverseTools.getParamDesc(string, unv, dataSourceName);
				values.addElement(paramDesc);
			}
		}
		
		return values;
	}
	
	private void applyParameterValue(ParamDesc paramDesc, Properties paramValues) throws InvalidParameterException {
		// With no supplied values, the descriptor keeps whatever value UniverseTools gave it.
		if(paramValues == null || paramValues.isEmpty()) {
			return;
		}
		
		String paramName = paramDesc.getName();		
		Enumeration keys = paramValues.keys();
		while(keys.hasMoreElements()) {
			// The first key that matches ignoring case wins; because the iteration order of the
			// Properties table is unspecified, it is undefined which one applies if both "region"
			// and "Region" are present.
			String nextParamName = (String) keys.nextElement();
			if(nextParamName.equalsIgnoreCase(paramName)) {
				// The string is parsed into the parameter's value using the JVM default locale.
				paramDesc.setValue((String) paramValues.get(nextParamName), Locale.getDefault());
				break;
			}
		}
	}
	
	/**
	 * The modified date and time come from the same modifiedDate instant, and the print date and
	 * time from a single current Date, so each pair agrees.
	 */
	protected SpecialFields getSpecialFields() {
		SpecialFields result = new SpecialFields();
		result.setUserName(new DbChar(userName));
		Date currentTime = new Date();
		result.setModifiedDate(new DbDate(new java.sql.Date(modifiedDate.getTime())));
		result.setModifiedTime(new DbTime(new Time(modifiedDate.getTime())));
		result.setPrintDate(new DbDate(new java.sql.Date(currentTime.getTime())));
		result.setPrintTime(new DbTime(new Time(currentTime.getTime())));
		return result;
	}
	
	/**
	 * Hook for subclasses; returning false means the all-constant path is never taken in this
	 * class.
	 */
	protected boolean isAllConstantFormula(Hashtable reportFormulas) {
		return false;
	}
	
	/**
	 * True only when every mapping name resolves to a constant formula; an empty mappingNames
	 * array gives true.
	 */
	protected final boolean isAllConstantFormula(JetUUniverse unv, 
										   String dataSourceName,
										   String queryName, 
										   Hashtable parameterValue,
										   String[] mappingNames) {
		for(int i = 0; i < mappingNames.length; i++) {
			JetUFormula formula = findFormula(unv, dataSourceName, queryName, parameterValue, mappingNames[i]);
			if(formula == null || !formula.isConstant()) {
				return false;
			}
		}
		return true;
	}
	
	private JetUFormula findFormula(JetUUniverse findUni,
							   String datasourceName,
							   String queryName,
							   Hashtable parameterValue,
							   String mappingName) {
		JetUFormula formula = null;
		// An entry in parameterValue keyed by the mapping name overrides the database lookup, and
		// that entry must be a JetUFormula for the cast to succeed.
		if(parameterValue == null || !parameterValue.containsKey(mappingName)) {
			JetUDatabase db = findUni.getDatabase(datasourceName);
			JetUResourceEntity resourceEntity = db.getResourceByName(mappingName);
			// A resource that is absent or is not a formula leaves the result null, which
			// isAllConstantFormula treats as non-constant.
			if(resourceEntity != null && resourceEntity instanceof JetUFormula) {
				formula = (JetUFormula) resourceEntity;
			}
		} else {
			formula = (JetUFormula) parameterValue.get(mappingName);
		}
		return formula;
	}
}
