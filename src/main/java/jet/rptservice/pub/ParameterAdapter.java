package jet.rptservice.pub;

import com.mirevo.api.objectmanager.CatalogKey;
import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import jet.cs.jacl.SecurityData;
import jet.dataservice.api.JDataService;
import jet.exception.InvalidParameterException;
import jet.formula.ParamDesc;
import jet.parameter.runtime.ParameterRuntime;
import jet.reportLogic.objectInfo.SubRptParamInfo;
import jet.rptservice.api.IDynamicQueryInfo;
import jet.rptservice.api.IDynamicQueryInfoProvider;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.server.api.SecurityContext;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUUniverse;
import jet.util.ImportParamValues;
import jet.util.ValueListFetcherContextImpl;

import toolkit.db.ConnectionInfo;

/**
 * This class can be instanced to initialize one or more reports' parameters. The
 * user should set all the parameters need to be initialized via setters and then
 * use three <code>getReportParameters</code> methods to get the initialized
 * ParamDescs.
 * <p />
 * Notice: It's not allowed that multiple threads operate this class simultaneously.
 */
public class ParameterAdapter {
	/** To initial sort order parameter */
	private static String[] SORT_ORDERS = {"ASCENDING", "DESCENDING"};

	/////////////////////////////////parameter adapter////////////////////////////////
	/** The sub <code>ParameterAdapter</code>s to manage & works for this. */
	private ArrayList subParameterAdapters;

	/** The <code>JetUUniverse</code> used to prompt values for column parameter */
	private JetUUniverse universe = null;
	/** The name is used to restore sql query condition for dynamic query */
	private String userName = null;
	/**
	 * The security context used to prompt values for column parameter.
	 * (includes 2 kinds of context as follows,
	 *  1. A subinstance of <code>SecurityContext</code>, <code>SimpleSecurityContext</code>
	 *     (used in local report scheduler)
	 *  2. itself when the passed one is instance of <code>SecurityContext</code>
	 *     (used in remote report scheduler)
	 *  3. Null
	 */
	private SecurityContext securityContext = null;
	/**
	 * The security data for query execution.
	 * (includes 2 kinds of context as follows,
	 *  1. Converted from encrypt string. (used in remote report scheduler)
	 *  2. Null.
	 */
	private SecurityData securityData = null;

	/**
	 * The limited row number of query result
	 * <li> It's invalid if value is 0 or less than 0
	 */
	private int limitedRecNum = -1;

	/** The locale used to format values */
	private Locale locale = null;

	/** The data source used by parameter query or value list */
	private JDataService dataService = null;

	/** The data source used by parameter query or value list */
	private CatalogKey catalogKey = null;

	/** Provides used dynamic query info. */
	private IDynamicQueryInfoProvider dynamicQueryInfoProvider;

	/////////////////////////import param values//////////////////////////////////////
	/** Indicate if needs import parameter values automatically */
	private boolean paramListAuto = true;

	/**
	 * The class name of <code>ImportParamValues</code> used to import values for parameters
	 * <li> It's null if no need import values.
	 */
	private String importParamValuesClass;

	/////////////////////////backup the passed in parameters//////////////////////////
	/** Reports whose parameters need to be initialized */
	private ArrayList reportViews = new ArrayList();

	/** key: <code>KeyReportView</code>, value: <code>List</code> of all parameters' name */
	private HashMap rptViewParams = new HashMap();

	/** key: <code>KeyReportView</code>, value: <code>List</code> of parameter name */
	private HashMap paramWithoutDataSource = new HashMap();

	/** key: <code>KeyReportView</code>, value: <code>List</code> of parameter name */
	private HashMap allParams = new HashMap();

	/** key: <code>KeyReportView</code>, value: <code>List</code> of data set name */
	private HashMap dataSetNames = new HashMap();

	/** key: <code>KeyReportView</code>, value: <code>List</code> of query name */
	private HashMap queryNames = new HashMap();

	/** key: data set name, value: <code>List</code> of data set parameter name */
	private HashMap dataSetParams = new HashMap();

	/** key: <code>KeyDataSourceQuery</code>, value: <code>List</code> of parameter name */
	private HashMap queryParams = new HashMap();

	/** key: <code>KeyReportView</code>, value: <code>SubRptParamInfo</code> */
	private HashMap subRptParamInfos = new HashMap();

	/** key: <code>KeyReportView</code>, value: <code>Map</code> of group param info */
	private HashMap groupParamQueries = new HashMap();

	/** key: <code>KeyDataSourceQuery</code>, value: <code>List</code> of group info */
	private HashMap availableGroupFields = new HashMap();

	////////////////////////////in-process data/////////////////////////////////////
	/** key: parameter name, value: <code>ParamDesc</code> */
	private Hashtable paramBuff = new Hashtable();

	/** key: parameter name, value: <code>ParamDesc</code> */
	private Hashtable oriBuff = new Hashtable();

	/** key: <code>ParamInitRadicle</code>, value: <code>ParamDesc</code> */
	private Hashtable initializedParams = new Hashtable();

	/** key: name, value: <code>ParamDesc</code> */
	private HashMap extParams = new HashMap();

	/**
	 * Constructs a default instance of this class.
	 * @param rvs Reports whose parameters need to be initialized. It's invalid
	 *        if the its name or path is null.
	 */
	public ParameterAdapter(KeyReportView[] rvs) {
		reportViews.addAll(Arrays.asList(rvs));
	}

	/**
	 * Adds a sub <code>ParameterAdapter</code>.
	 * @param spa the sub <code>ParameterAdapter</code>
	 */
	public void addSubParamAdapter(SubParameterAdapter spa) {
		if (subParameterAdapters == null) {
			subParameterAdapters = new ArrayList();
		}
		subParameterAdapters.add(spa);
	}

	/**
	 * Gets the sub <code>ParameterAdapter</code>s of this.
	 * @return the sub <code>ParameterAdapter</code>s of this. But if there aren't
	 *         any sub <code>ParameterAdapter</code>, return null.
	 */
	protected SubParameterAdapter[] getSubParameterAdapters() {
		return (subParameterAdapters == null || subParameterAdapters.isEmpty()) ?
				null : (SubParameterAdapter[])subParameterAdapters.toArray(new SubParameterAdapter[0]);
	}

	/**
	 * Sets the universe.
	 * @param universe the universe
	 */
	public void setUniverse(JetUUniverse universe) {
		this.universe = universe;
	}

	/**
	 * Getst the universe
	 * @return the universe or null if there isn't any one
	 */
	public JetUUniverse getUniverse() {
		return universe;
	}

	/**
	 * Sets the security user name
	 * @param userName the name is used to restore sql query condition
	 *        for dynamic query
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Gets the security user name
	 * @return the security user name or null if there isn't any one
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Sets the security context
	 * @param securityContext (includes 2 kinds of context as follows,
	 *  1. A subinstance of <code>SecurityContext</code>, <code>SimpleSecurityContext</code>
	 *     (used in local report scheduler)
	 *  2. itself when the passed one is instance of <code>SecurityContext</code>
	 *     (used in remote report scheduler)
	 *  3. Null)
	 */
	public void setSecurityContext(SecurityContext securityContext) {
		this.securityContext = securityContext;
	}

	/**
	 * Get the security context
	 * @return the security context (includes 2 kinds of context as follows,
	 *                              1. A subinstance of <code>SecurityContext</code>, <code>SimpleSecurityContext</code>
	 *                                 (used in local report scheduler)
	 *                              2. itself when the passed one is instance of <code>SecurityContext</code>
	 *                                 (used in remote report scheduler)
	 *                              3. Null)
	 */
	public SecurityContext getSecurityContext() {
		return securityContext;
	}

	/**
	 * Sets the security data for query execution.
	 * @param sd the security data, null means that there isn't any security data.
	 */
	public void setSecurityData(SecurityData sd) {
		this.securityData = sd;
	}

	/**
	 * Gets the security data for query execution.
	 * @return the security data, null means that there isn't any security data.
	 */
	public SecurityData getSecurityData() {
		return securityData;
	}

	/**
	 * Sets the limited row number of query result
	 * @param limitedRecNum If input value is 0 or less than 0 the record number
	 *        is not limited.
	 */
	public void setLimitedRecNum(int limitedRecNum) {
		this.limitedRecNum = limitedRecNum;
	}

	/**
	 * Gets the limited row number of query result
	 * @return the limited row number of query result
	 */
	public int getLimitedRecNum() {
		return this.limitedRecNum;
	}

	/**
	 * Sets the locale
	 * @param locale the locale
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * Gets the locale
	 * @return The locale. It's default value is current system default one if
	 * the original one is null.
	 */
	public Locale getLocale() {
		// Falls back to the JVM default locale at each call, so a later change to the default
		// takes effect while no locale is set.
		return locale != null ? locale : java.util.Locale.getDefault();
	}

	/**
	 * Sets the jdata service
	 * @param dataService the jdata service.
	 */
	public void setDataService(JDataService dataService) {
		this.dataService = dataService;
	}

	/**
	 * Gets the jdata service
	 * @return The jdata service
	 */
	public JDataService getDataService() {
		return this.dataService;
	}

	/**
	 * Sets the catalog key (folder & name)
	 * @param catalogKey the catalog key
	 */
	public void setCatalogKey(CatalogKey catalogKey) {
		this.catalogKey = catalogKey;
	}

	/**
	 * Gets the catalog key (folder & name)
	 * @return The catalog key
	 */
	public CatalogKey getCatalogKey() {
		return this.catalogKey;
	}

	/**
	 * Sets dynamic query info for current source view.
	 * @param engine main report set engine.
	 */
	public void setDynamicQueryInfo(JRptSetEngine engine) {
		this.dynamicQueryInfoProvider = engine.getMainRptSetEngine().getIDynamicQueryInfoProvider();
	}

	/**
	 * Gets used dynamic query info for current source view.
	 * @param dataSource data source name.
	 * @return used dynamic query info for current source view,null if not use dynamic query
	 */
	public IDynamicQueryInfo getUsedDynamicQueryInfo(String dataSource) {
		return this.dynamicQueryInfoProvider == null ? null : this.dynamicQueryInfoProvider.getDynamicQueryInfo(dataSource);
	}

	/**
	 * @return the extParams
	 */
	protected HashMap getExtParams() {
		return extParams;
	}

	/**
	 * Determines if needs to import values for the parameters automatically.
	 * @param paramListAuto true: prompt values automatically.
	 *        false: doesn't prompt values.
	 */
	public void setParaListAuto(boolean paramListAuto) {
		this.paramListAuto = paramListAuto;
	}

	/**
	 * Determines if needs to import values for the parameters automatically.
	 * @return true: prompt values automatically.
	 *         false: doesn't prompt values.
	 */
	protected boolean isParamListAuto() {
    	return paramListAuto;
	}

	/**
	 * Sets the class name of <code>ImportParamValues</code> used to import values for parameters
	 * @param importParamValuesClass the class name of <code>ImportParamValues</code> used to
	 *        import values for parameters
	 */
	public void setImportParamValuesClass(String importParamValuesClass) {
		this.importParamValuesClass = importParamValuesClass;
	}

	/**
	 * Gets the class name of <code>ImportParamValues</code> used to import values for parameters
	 * @return the class name of <code>ImportParamValues</code> used to import values for parameters
	 */
	protected String getImportParamValuesClass() {
		return importParamValuesClass;
	}

	/**
	 * Sets all used parameter names of the report view.
	 * @param key The report view to set.
	 * @param value all used parameter names, null removes the entry.
	 */
	public void setRptViewParam(KeyReportView key, List value) {
		if(value == null) {
			rptViewParams.remove(key);
		} else {
			rptViewParams.put(key, new ArrayList(value));
		}
	}

	/**
	 * Sets all parameters' name which doesn't have any properties of their
	 * data sources in one report.
	 * @param key The report view to set.
	 * @param value the parameter names, null removes the entry.
	 */
	public void setParamWithoutDataSource(KeyReportView key, List value) {
		if(value == null) {
			paramWithoutDataSource.remove(key);
		} else {
			paramWithoutDataSource.put(key, new ArrayList(value));
		}
	}

	/**
	 * Sets all parameter names of one report.
	 * @param key The report view to set.
	 * @param value the parameter names, null removes the entry.
	 */
	public void setAllParam(KeyReportView key, List value) {
		if(value == null) {
			allParams.remove(key);
		} else {
			allParams.put(key, new ArrayList(value));
		}
	}

	/**
	 * Set all data set names which are used in report views
	 * @param key the report view
	 * @param value the data set names
	 */
	public void setDataSetName(KeyReportView key, List value) {
		dataSetNames.put(key, value);
	}

	/**
	 * Set all query names which are used in report views
	 * @param key the report view
	 * @param value the query names
	 */
	public void setQueryName(KeyReportView key, List value) {
		queryNames.put(key, value);
	}

	/**
	 * Sets all parameter names of the data set
	 * @param dataSetName the data set name
	 * @param value All parameter names
	 */
	public void setDataSetParam(String dataSetName, List value) {
		dataSetParams.put(dataSetName, value);
	}

	/**
	 * Set all parameters of the query. No include those from data set.
	 * @param key the data source and query name of query
	 * @param value All parameter names
	 */
	public void setQueryParam(KeyDataSourceQuery key, List value) {
		queryParams.put(key, value);
	}

	/**
	 * Set the sub report parameter information of a report
	 * @param key the report view
	 * @param value the sub report parameter information
	 */
	public void setSubRptParamInfo(KeyReportView key, SubRptParamInfo value) {
		subRptParamInfos.put(key, value);
	}

	/**
	 * Set all parameters related to groups that will be used in getting value list
	 * @param key the report view
	 * @param value all parameters & groups
	 */
	public void setGroupParamQueries(KeyReportView key, Map value) {
		groupParamQueries.put(key, value);
	}

	/**
	 * Set all group information of one query
	 * @param key the data source and query name of query
	 * @param value all group names (includes group name & formula type)
	 */
	public void setAvailableGroupFields(KeyDataSourceQuery key, List value) {
		availableGroupFields.put(key, value);
	}

	/**
	 * Sets extend parameters, keyed by their upper-case names. An extend
	 * parameter is used as it is instead of being initialized.
	 * @param extParams extend <code>ParamDesc</code>s
	 */
	public void setExtParams(ParamDesc[] extParams) {
		if(extParams != null && extParams.length > 0) {
			HashMap map = getExtParams();
			for(int i = 0; i < extParams.length; i++) {
				// Keys are upper-cased so later lookups by upper-cased name find the parameter; a
				// later entry with the same name ignoring case replaces an earlier one.
				map.put(extParams[i].getName().toUpperCase(), extParams[i]);
			}
		}
	}

	/**
	 * Restores parameters that have been backed up before calling this method.
	 * Only parameters not yet in the parameter buffer are restored.
	 * @param paramBuffback The stored parameters.
	 */
	public void restoreBackupedParameters(Hashtable paramBuffback) {
		if (paramBuffback != null && !paramBuffback.isEmpty()) {
			Hashtable paramBuff = getParamBuff();
			String name;
			// 不会修改originBuffer的值，所以不需要再克隆一份
			for (Iterator iter = paramBuffback.keySet().iterator(); iter.hasNext();) {
				name = (String) iter.next();
				// Entries already in the buffer win; only missing names are copied back, and the
				// ParamDesc objects themselves are shared, not cloned.
				if (!paramBuff.containsKey(name)) {
					paramBuff.put(name, paramBuffback.get(name));
				}
			}
		}
	}

	/**
	 * Gets all original buffered <code>ParamDesc</code>s, SO NEVER CHANGE ANY
	 * PROPERTY OF <code>ParamDesc</code>
	 * @return all original buffered <code>ParamDesc</code>s with parameter
	 * name as key, <code>ParamDesc</code> as value
	 */
	public Hashtable getOriBuff() {
		return oriBuff;
	}

	/**
	 * Gets all buffered <code>ParamDesc</code>s that will be modified after
	 * calling methods of this class, which means the <code>ParamDesc</code>s
	 * in getOriBuff can be changed after calling methods of this class
	 * @return all original buffered <code>ParamDesc</code>s with parameter
	 * name as key, <code>ParamDesc</code> as value
	 */
	public Hashtable getParamBuff() {
		return paramBuff;
	}

	/**
	 * Gets all <code>KeyReportView</code>s of one or more reports which have
	 * the inputted report names
	 * @param keys report names
	 * @return <code>KeyReportView</code>s of all reports
	 */
	private KeyReportView[] getViewsByName(String[] keys) {
		if(keys == null || keys.length == 0) {
			return null;
		}

		ArrayList vector = new ArrayList();
		for (int i = 0; i < keys.length; i++) {
			for (Iterator itor = reportViews.iterator(); itor.hasNext();) {
				KeyReportView key = (KeyReportView) itor.next();
				// Several views may share a report name, and all of them are returned; a null
				// result means no name matched.
				if (keys[i].equals(key.getRptName())) {
					vector.add(key);
				}
			}
		}
		return vector.isEmpty() ? null :
				(KeyReportView[])vector.toArray(new KeyReportView[0]);
	}

	/**
	 * Gets all <code>KeyReportView</code>s of all reports which need to init
	 * their parameters
	 * @return all <code>KeyReportView</code>s of all reports
	 */
	public KeyReportView[] getAllReportViews() {
		return (KeyReportView[])reportViews.toArray(new KeyReportView[0]);
	}

	/**
	 * Checks if the inputted parameter is an extend <code>ParamDesc</code>
	 * @param paramName the parameter's name
	 * @return true if the parameter is an extend <code>ParamDesc</code>;
	 *         false otherwise
	 */
	private boolean isExtParam(String paramName) {
		HashMap extParams = getExtParams();
		return extParams != null && extParams.containsKey(paramName);
	}

	/**
	 * Gets all used parameters' name of all query used in the passed in views
	 * <li> No any order. </li>
	 * <li> Includes data set param, query param, prompt param & parameter used
	 * in query</li>
	 * @param rps the inputted report views
	 * @return The all used parameters' name
	 */
	protected List getAllUsedParamNames(KeyReportView[] rps) {
		if(rps == null || rps.length == 0) {
			return null;
		}

		List result = new ArrayList();
		List sub;
		for (int i = 0; i < rps.length; i++) {
			sub = (List) rptViewParams.get(rps[i]);
			if (sub != null && !sub.isEmpty()) {
				// Remove then add moves an already present name to the end instead of duplicating
				// it, so the result holds each name once; for example [A,B] merged with [B,C]
				// gives [A,B,C].
				result.removeAll(sub);
				result.addAll(sub);
			}
		}

		return result;
	}

	/**
	 * Gets all parameters related to groups that will be used in getting value list
	 * @param rps the inputted report views
	 * @return all parameters related to groups that will be used in getting value list
	 */
	protected Map getGroupParamQueries(KeyReportView[] rps) {
		HashMap map = new HashMap();
		for (int i = 0; i < rps.length; i++) {
			Map sub = (Map)groupParamQueries.get(rps[i]);
			if (sub != null && !sub.isEmpty()) {
				String groupName;
				List subvt, result;
				for (Iterator iter = sub.keySet().iterator(); iter.hasNext();) {
					groupName = (String) iter.next();
					subvt = (List) sub.get(groupName);
					result = (List) map.get(groupName);
					// The first view to contribute a group's list is copied, so later merges never
					// change the caller's list.
					if (result == null) {
						map.put(groupName, new ArrayList(subvt));
					} else {
						String proName;
						for (Iterator iterator = subvt.iterator(); iterator.hasNext();) {
							proName = (String) iterator.next();
							if (!result.contains(proName)) {
								result.add(proName);
							}
						}
					}
				}
			}
		}

		return map;
	}

	/**
	 * Returns all <code>SubRptParamInfo</code>s of the passed in reports
	 * @param rvs reports
	 * @return all <code>SubRptParamInfo</code>s of the passed in reports
	 */
	protected SubRptParamInfo getSubRptParamInfo(KeyReportView[] rvs) {
		ArrayList infos = new ArrayList();
		for (int i = 0; i < rvs.length; i++) {
			SubRptParamInfo info = (SubRptParamInfo)subRptParamInfos.get(rvs[i]);
			if (info != null) {
				infos.add(info);
			}
		}
		return ReportTools.mergeSubRptParamInfos(infos);
	}

	/**
	 * Creates <code>ParamInitRadicle</code>s of specified para names
	 * @param paraNames specified parameter names
	 * @param rvs reports
	 * @return <code>ParamInitRadicle</code>s of specified para names
	 */
	private ParamInitRadicle[] createRadicles(String[] paraNames, KeyReportView[] rvs) {
		if(paraNames == null) {
			return null;
		}

		Map groupParamQueries = getGroupParamQueries(rvs);
		SubRptParamInfo subRptParamInfo = getSubRptParamInfo(rvs);

		ParamInitRadicle[] radicles = new ParamInitRadicle[paraNames.length];
		for (int i = 0; i < radicles.length; i++) {
			ParamDesc pd = (ParamDesc)getOriBuff().get(paraNames[i]);
			radicles[i] = new ParamInitRadicle();
			radicles[i].init(pd, groupParamQueries, subRptParamInfo,
					paramListAuto, importParamValuesClass);
		}

		// set parameters referenced by others
		for (int i = 0; i < radicles.length; i++) {
			radicles[i].afterInit(radicles, getParamBuff());
		}

		return radicles;
	}

	private List getNonSubRptParamNames(ParamInitRadicle[] radicles) {
		List nonSubRptParamNames = new ArrayList();
		for (int i = 0; i < radicles.length; i++) {
			if (!radicles[i].inParamToSubRpt()) {
				nonSubRptParamNames.add(radicles[i].getParamName());
			}
		}
		return nonSubRptParamNames;
	}

	private List getSubRptParamNames(ParamInitRadicle[] radicles) {
		List subRptParamNames = new ArrayList();
		for (int i = 0; i < radicles.length; i++) {
			if (radicles[i].inSubRptParams()) {
				subRptParamNames.add(radicles[i].getParamName());
			}
		}
		return subRptParamNames;
	}

	/**
	 * Gets import parameter values result.
	 * @param classNameOfImportValueClass class used to import parameter values.
	 * @param listParamName listParamName
	 * @param importParamValuesRst Import parameter values results
	 * @return the result of importing values.
	 * @throws JRScheduleException when error occurs
	 */
	private Hashtable getImportParamValues(String classNameOfImportValueClass,
			List listParamName, HashMap importParamValuesRst)
					throws JRScheduleException {
		String[] names = (listParamName != null && !listParamName.isEmpty()) ?
				(String[])listParamName.toArray(new String[0]) : null;
		KeyImportParamValues key = new KeyImportParamValues(
				classNameOfImportValueClass, names);
		if (importParamValuesRst.containsKey(key)) {
			return (Hashtable) importParamValuesRst.get(key);
		}

		Hashtable result = executeImportParamValues(classNameOfImportValueClass, names);
		importParamValuesRst.put(key, result);
		return result;
	}

	/**
	 * Executes import values for parameter.
	 * @param classNameOfImportValueClass The class name of import parameter values.
	 * @param paramNames parameter names.
	 * @return values of parameters.
	 * @throws JRScheduleException when error occurs
	 */
	private Hashtable executeImportParamValues(String classNameOfImportValueClass,
			String[] paramNames) throws JRScheduleException {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6,
					"ParameterAdapter.executeImportParamValues()..., " +
					"className: " + classNameOfImportValueClass +
					" paramNames: " + Tools.toString(paramNames));
		}

		Hashtable ht = null;
		// With no names nothing is imported and null is returned, which importValues treats as
		// having no values.
		if (paramNames != null && paramNames.length > 0) {
			ImportParamValues importor = null;
			try {
				// Any reflective failure to load or instantiate the class is reported as schedule
				// error 220014.
				importor = (ImportParamValues)Class.forName(classNameOfImportValueClass).newInstance();
			} catch (ClassNotFoundException e) {
				throw new JRScheduleException(220014, e);
			} catch (InstantiationException e) {
				throw new JRScheduleException(220014, e);
			} catch (IllegalAccessException e) {
				throw new JRScheduleException(220014, e);
			}

			ht = importor.promptValues(paramNames);
		}

		if (JRLog.isTrace(6)) {
			JRLog.trace(6,
					"End of ParameterAdapter.executeImportParamValues()..., return: " + ht);
		}
		return ht;
	}

	/**
	 * Imports parameter values by {@link ImportParamValues}
	 * @param pd The <code>ParamDesc</code> to be set values
	 * @param classNameOfImportValueClass the class name of <code>ImportParamValues</code>
	 * @param importParamValuesRst Import parameter values results
	 * @param listParamName list parameter's name
	 * @throws JRScheduleException when error occurs
	 */
	private void importValues(ParamDesc pd,
			String classNameOfImportValueClass, List listParamName,
			HashMap importParamValuesRst) throws JRScheduleException {
		long startTime = 0L;
		if (JRLog.isTrace(6)) {
			startTime = System.currentTimeMillis();
			Tools.logTrace(6,
					"ParameterAdapter.importValues()...," +
					" pd: " + pd +
					" className: " + classNameOfImportValueClass +
					" listParamName: " + listParamName);
		}

		String parameterName = pd.getName();
		// Values are imported only when the parameter is in the list being imported, compared
		// ignoring case.
		if (!containsName(parameterName, listParamName)) {
			return;
		}

		// Results are cached under class name plus the sorted parameter names, so the same class
		// with the same set of names in any order runs once per cache map.
		Hashtable ht = getImportParamValues(classNameOfImportValueClass,
				listParamName, importParamValuesRst);

		if (ht != null) {
			Enumeration keys = ht.keys();
			while (keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				if (!key.equalsIgnoreCase(parameterName)) continue;

				Vector paramValues = (Vector)ht.get(key);

				// 对于当前时间，忽略导入值
				if (pd.getBeColumn() == 5 ||
						pd.isUseCurrentDate() || pd.isUseCurrentDateWhenBlank() ||
						isExtParam(key.toUpperCase())) {
					continue;
				}

				boolean isValueEmpty = paramValues.isEmpty();
				boolean beColumn = pd.isColumn();
				try {
					// if it's column parameter and have value(s), or it's not column parameter.
					if(!beColumn || (beColumn && !isValueEmpty)) {
						// set values for pd
						if (pd.getBeColumn() == 4 && !isValueEmpty) {
							try{
								Vector realValues = null;
								Vector displayValues = (Vector)paramValues.elementAt(0);
								if (paramValues.size() > 1) {
									realValues = (Vector)paramValues.elementAt(1);
								}

								pd.setValues(displayValues, null);
								pd.setShowValues(realValues != null
										&& displayValues.size() == realValues.size() ?
												realValues : displayValues);


							}catch(ClassCastException ex) {
								Tools.logTrace(5, ex);
							}
						} else {
							pd.setValues(paramValues, null);
							// A type 1 parameter that receives imported values is switched to type
							// 3.
							if(pd.getBeColumn() == 1) {
								pd.setBeColumn(3);
							}
						}
					}
				}catch (InvalidParameterException e) {
					throw new JRScheduleException(220014, e);
				}

				// Any non-empty import selects the first value as default, unless every value of a
				// multi-valued parameter is selected.
				if (!isValueEmpty) {
					resetDefaultIndex(pd, 0);
				}
			}
		}

		if (JRLog.isTrace(6)) {
			Tools.logTrace(6,
					"import values, cost time: " + (System.currentTimeMillis() - startTime) + "[ms]");
	    	Tools.logTrace(6,
	    			"End of ParameterAdapter.importValues().");
		}
	}

	/**
	 * Checks if parameter's name in listParamName
	 * @param parameterName The current parameterName.
	 * @param listParamName List of parameter Names in list parameters.
	 * @return true if the parameter's name is in the list
	 */
	private boolean containsName(String parameterName, List listParamName) {
		if(listParamName != null && !listParamName.isEmpty()) {
			for(int i = 0; i < listParamName.size(); i++) {
				if(parameterName.equalsIgnoreCase(
						(String)listParamName.get(i))) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}

	/**
	 * Gets the main group fields of the passed query
	 * @param dataSourceName Data source name
	 * @param queryNames Name of queries
	 * @return the main group fields of all queries
	 */
	private Vector getMainGroupFields(String dataSourceName, List queryNames) {
		long startTime = 0L;
		if (JRLog.isTrace(6)) {
			startTime = System.currentTimeMillis();
			JRLog.trace(6,
					"ParameterAdapter.getMainGroupFields()...," +
					" dataSourceName: " + dataSourceName +
					" queryNames: " + queryNames);
		}
		if(queryNames == null || queryNames.isEmpty()) {
			Tools.logTrace(6,
					"End of ParameterAdapter.getMainGroupFields(), return null.");
			return null;
		}

		Vector mainGroupNames = null;
		List subGroupVt;
		for (Iterator iter = queryNames.iterator(); iter.hasNext();) {
			String queryName = (String) iter.next();
			if(queryName == null) {
				continue;
			}
			subGroupVt = (List) availableGroupFields.get(new KeyDataSourceQuery(dataSourceName, queryName));
			// A query with no known group fields makes the whole result an empty Vector instead of
			// null, so callers can tell there is no common group field apart from the case of no
			// queries.
			if(subGroupVt == null || subGroupVt.isEmpty()) {
				return new Vector();
			}

			if (mainGroupNames == null) {
				mainGroupNames = new Vector(subGroupVt);
			} else {
				// The result is the set of group fields common to all queries; the loop stops
				// early once that intersection becomes empty.
				if (mainGroupNames.retainAll(subGroupVt) && mainGroupNames.isEmpty()) {
					break;
				}
			}
		}

		if (JRLog.isTrace(6)) {
			Tools.logTrace(6,
					"get group fields, cost time: " +
					(System.currentTimeMillis() - startTime) + "[ms]");
			Tools.logTrace(6,
					"End of ParameterAdapter.getMainGroupFields(), return: " + mainGroupNames);
		}
		return mainGroupNames;
	}

	/**
	 * Resets the default index unless the parameter is multi-valued with all
	 * values selected.
	 * @param pd Param desc that will be reset.
	 * @param defaultIndex new default index value.
	 */
	private void resetDefaultIndex(ParamDesc pd, int defaultIndex) {
		// A multi-valued parameter with all values selected keeps its selection state untouched.
		if (!pd.isMultipleValue() || !pd.isAllSelected()) {
			pd.setDefaultIndex(defaultIndex);
		}
	}

	/**
	 * Applies column values to the passed Column parameters
	 * @param columns the column parameter names
	 * @param pds all <code>ParamDesc</code>s
	 */
	private void applyColumnValues(Vector columns, ParamDesc[] pds) throws InvalidParameterException {
		if(columns != null) {
			int size = columns.size();
			for(int j = pds.length-1; j >= 0; j--) {
				ParamDesc pd = pds[j];
				// skip external parameter.
				if(isExtParam(pd.getName().toUpperCase())) {
					continue;
				}

				if(pd != null && pd.getBeColumn() == 1) {
					try {
						// keep the old default value selected if it is still among the columns
						String oldDefaultValue = pd.getDefaultValue();
						pd.setValues(columns, null);
						// The old default stays selected when it is still among the new values;
						// otherwise the first column becomes the default, for example old "B" with
						// columns [A,B] gives index 1 and old "X" gives 0.
						int defaultIndex = columns.indexOf(oldDefaultValue);
						defaultIndex = defaultIndex == -1 ? 0 : defaultIndex;
						pd.setDefaultIndex(defaultIndex);

						// Type 1 becomes type 2 once column values are applied; a later call
						// therefore leaves the parameter alone.
						pd.setBeColumn(2);
					} catch (InvalidParameterException e) {
						throw e;
					}
				}
			}
		}
	}

	/**
	 * Initializes parameter
	 * @param radicle the radicle of <code>ParameterDesc</code>
	 * @param radicles all radicles
	 * @param importParamValuesRst the result of importing values for parameters
	 * @param subRptParamInfo the sub report parameter information
	 * @return all <code>ParamDesc</code>s
	 * @throws JRScheduleException when error occurs
	 */
	protected ParamDesc initParameter(ParamInitRadicle radicle,
			ParamInitRadicle[] radicles, HashMap importParamValuesRst,
			SubRptParamInfo subRptParamInfo) throws JRScheduleException {
		if (JRLog.isTrace(6)) {
			Tools.logTrace(6,
					"ParameterAdapter.initParameter()..., " +
					"radicle: " + radicle +
					" allRadicles: " + Tools.toString(radicles) +
					" importParamValuesRst: " + importParamValuesRst +
					" subRptParamInfo: " + subRptParamInfo);
		}

		String parameterName = radicle.getParamName();
		// Results are memoized per radicle for the lifetime of this adapter, so a second call with
		// an equal radicle returns the same ParamDesc object without re-initializing it;
		// initializedParams is never cleared here except by free or clearMem.
		if (initializedParams.containsKey(radicle)) {
			return (ParamDesc)initializedParams.get(radicle);
		}

		Vector valuesV = null;
		// if it's external parameter
		if (isExtParam(parameterName)) {
			ParamDesc ret = (ParamDesc) getExtParams().get(parameterName);
			initializedParams.put(radicle, ret);
			return ret;
		}

		// Work on a clone so the entry in oriBuff stays untouched; oriBuff is the pristine source
		// that every later initialization clones from again.
		ParamDesc pd = (ParamDesc) ((ParamDesc) (getOriBuff().get(parameterName))).clone();

		// set type for parameters.
		int type = radicle.getParamType();
		// Type 1 from the radicle does not override the stored type; any other type does.
		if(type != 1) {
			pd.setBeColumn(type);
		}

		// initialize type sort order parameters, set values for it.
		if(type == 5) {
			try {
				initSortOrderParam(pd);
			} catch (InvalidParameterException e) {
				throw new JRScheduleException(220057, new String[]{parameterName}, e);
			}
		}

		// normal parameter, inGroupParams.
		if(radicle.inGroupParams() &&
				type == 1) {
			pd.setBeColumn(1);
		}
		// Parameters not passed to sub-reports import against the non-sub-report names; those
		// passed on are forced to type 1 when the radicle type is 1.
		if (!radicle.inParamToSubRpt()) {
			List nonSubRptParamNames = getNonSubRptParamNames(radicles);
			List listParamName = radicle.getImportParamValuesNames();
			if (listParamName != null && !listParamName.isEmpty()) {
				for (Iterator iter = listParamName.iterator(); iter.hasNext();) {
					String classNameOfImportValueClass = (String) iter.next();
					importValues(pd, classNameOfImportValueClass, nonSubRptParamNames,
							importParamValuesRst);
				}
			}
		} else if(type == 1) {
			pd.setBeColumn(1);
		}
		if (radicle.inSubRptParams()) {
			List subRptParamNames = getSubRptParamNames(radicles);
			List listParamName = radicle.getImportParamValuesNames();
			if (listParamName != null && !listParamName.isEmpty()) {
				for (Iterator iter = listParamName.iterator(); iter.hasNext();) {
					String classNameOfImportValueClass = (String) iter.next();
					importValues(pd, classNameOfImportValueClass, subRptParamNames,
							importParamValuesRst);
				}
			}
		}
		if(radicle.inParamToSubRpt()) {
			// set column values for parameters used in both summary and sub-report
			Hashtable subRptAvlGrp = subRptParamInfo.getSubRptAvlGrp();
			if (subRptAvlGrp != null && !subRptAvlGrp.isEmpty()) {
				List inOrderSubRptNames = radicle.getBeColInSubRptNames();
				if (inOrderSubRptNames != null && !inOrderSubRptNames.isEmpty()) {
					for (Iterator iter = inOrderSubRptNames.iterator(); iter.hasNext();) {
						String subRptName = (String) iter.next();
						Map subRptParam = (Map) subRptAvlGrp.get(subRptName);
						// Every sub-report name listed on the radicle must have an entry in
						// subRptAvlGrp, or this line throws NullPointerException.
						if (!subRptParam.containsKey(parameterName)) {
							continue;
						}
						valuesV = (Vector) subRptParam.get(parameterName);
						try {
							// Each sub-report that knows the parameter applies its columns in
							// turn; since applyColumnValues acts only on type 1 and moves the
							// parameter to type 2, only the first matching sub-report takes
							// effect.
							applyColumnValues(valuesV, new ParamDesc[]{pd});
						} catch (InvalidParameterException e) {
							throw new JRScheduleException(220014, e);
						}
					}
				}
			}
		} else if(radicle.inGroupParams()) {
			// set column values for parameters used in summary
			List inOrderQueryNames = radicle.getQueryNames();
			valuesV = getMainGroupFields(pd.getDataSource(), inOrderQueryNames);
			try {
				applyColumnValues(valuesV, new ParamDesc[]{pd});
			} catch (InvalidParameterException e) {
				throw new JRScheduleException(220014, e);
			}
		}

		initializedParams.put(radicle, pd);

		if (JRLog.isTrace(6)) {
			Tools.logTrace(6,
					"End of ParameterAdapter.initParameter(), return: " + pd);
		}
		return pd;
	}

	/**
	 * Imports parameter values of one report which inputted
	 * @param paraNames the reference parameter names, null means to init values
	 * 					for all parameters of all source views.
	 * @param rvs source views whose parameters' values need to be initialized.
	 * @return <code>true</code> if initialized successfully, <code>false</code> otherwise
	 * @throws JRScheduleException when <code>ParamDesc</code> types are unsupported
	 */
	public boolean importParamValues(String[] paraNames, KeyReportView[] rvs)
			throws JRScheduleException {
		long startTime = 0L;
	    if (JRLog.isTrace(6)) {
	    	startTime = System.currentTimeMillis();
	    	JRLog.trace(6,
	    			"ParameterAdapter.importParamValues()..., rvs: " + Tools.toString(rvs));
	    }

	    if(paraNames == null) {
	    	List ps = getAllUsedParamNames(rvs);
	    	// With no explicit names, every used parameter of the views is taken and widened to
	    	// include the parameters they bind to or import.
	    	paraNames = getReferencedParamNames((ps == null || ps.isEmpty()) ? null :
	    			(String[])ps.toArray(new String[0]));
		}

	    Hashtable paramBuff = getParamBuff();
	    if(paraNames != null && paraNames.length > 0) {
	    	// create radicles for all parameters which may be affected by specified parameters
	    	ParamInitRadicle[] radicles = createRadicles(paraNames, rvs);
	    	SubRptParamInfo subRptParamInfo = getSubRptParamInfo(rvs);
	    	for(int i = 0; i < radicles.length; i++) {
	    		String paramName = radicles[i].getParamName();
	        	ParamDesc oldPd = (ParamDesc)paramBuff.get(paramName);
	        	// A new import-result cache is created per radicle, so ImportParamValues results
	        	// are reused only within one initParameter call, not across parameters.
	        	ParamDesc newPd = initParameter(radicles[i], radicles, new HashMap(), subRptParamInfo);
	        	// Identity comparison: a memoized or extend ParamDesc already stored in the buffer
	        	// is left in place, while any freshly cloned one replaces the old entry.
	        	if(newPd != oldPd) {
	        		paramBuff.put(paramName, newPd);
	        	}
	    	}
	    }

	    SubParameterAdapter[] subParaAdapters = getSubParameterAdapters();
	    if (subParaAdapters != null && subParaAdapters.length > 0) {
	    	List specParaNames = (paraNames != null && paraNames.length > 0) ?
	    			new ArrayList(Arrays.asList(paraNames)) : new ArrayList();
	        for (int i = 0; i < subParaAdapters.length; i++) {
	        	// Sub adapters get the same names as a fresh mutable list, or an empty list when
	        	// no names were resolved.
	        	subParaAdapters[i].importParamValues(specParaNames);
			}
	    }

	    // initialize param query and parameter for cascading at last
	    buildRuntimeReference(paramBuff);

	    if (JRLog.isTrace(6)) {
	    	long endTime = System.currentTimeMillis();
	        JRLog.trace(6,
	        		"End of ParameterAdapter.importParamValues(), return: " + true +
	        		" elapsed time: " + (endTime-startTime));
	    }
	    return true;
	}

	/**
	 * Gets all parameters of all reports which this can deal with.
	 * @return all parameters of all reports which this can deal with
	 * @throws JRScheduleException when error occurs
	 */
	public List getReportParameters() throws JRScheduleException {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6,
					"ParameterAdapter.getReportParameters()...");
		}

		List ret = getReportParameters(getAllReportViews());

		if (JRLog.isTrace(6)) {
			JRLog.trace(6,
					"End of ParameterAdapter.getReportParameters(), return: " + ret);
		}
		return ret;
	}

	/**
	 * Gets parameters of one report which named reportName
	 * @param rptNames name of report to get parameters
	 * @return parameters of this report with the inputted name
	 * @throws JRScheduleException when <code>ParamDesc</code> types are unsupported
	 */
	public List getReportParameters(String[] rptNames) throws JRScheduleException {
		if (JRLog.isTrace(6)) {
	    	JRLog.trace(6,
	    			"ParameterAdapter.getReportParameters()..., " +
	    			"rptNames: " + Tools.toString(rptNames));
	    }

		KeyReportView[] rvs = getViewsByName(rptNames);
		if(rvs == null || rvs.length == 0) {
			if (JRLog.isTrace(6)) {
				JRLog.trace(6,
						"End of ParameterAdapter.getReportParameters(), " +
						"no such report, return null");
			}
			return null;
		}

		List ret = getReportParameters(rvs);
		if (JRLog.isTrace(6)) {
			JRLog.trace(6,
					"End of ParameterAdapter.getReportParameters(), return: " + ret);
		}
		return ret;
	}

	/**
	 * Gets parameters of the inputted source reports
	 * @param rps the inputted report views.
	 * @return parameters of the inputted source reports
	 * @throws JRScheduleException when <code>ParamDesc</code> types are unsupported
	 */
	public List getReportParameters(KeyReportView[] rps)
			throws JRScheduleException {
		importParamValues(null, rps);

		// Interact names are resolved after importing, so the list returned reflects the buffer as
		// importParamValues left it; a name absent from the buffer yields a null element in the
		// result.
		String[] pNames = getReferencedParamNames(getInteractParamNames(rps));
		if(pNames == null || pNames.length == 0) {
			return null;
		}
		else {
			ArrayList alPs = new ArrayList();
			for(int i = 0; i < pNames.length; i++) {
				alPs.add(this.getParamBuff().get(pNames[i]));
			}

			return alPs;
		}
	}

	/**
	 * Checks if there are column parameters for value binding, which means
	 * parameters whose <code>ParamDesc</code> type is multi-bind.
	 * @return true if there is such a parameter in the parameter buffer,
	 *		   false otherwise.
	 */
    public boolean hasBindColumnParam() {
    	boolean result = false;
    	Hashtable paramBuff = getParamBuff();
    	if (paramBuff != null && !paramBuff.isEmpty()) {
	    	ParamDesc pd = null;
    		Collection coll = paramBuff.values();
		    for (Iterator iter = coll.iterator(); iter.hasNext();) {
		    	pd = (ParamDesc) iter.next();
		    	if(pd.getBeColumn() == 4) {
		    		result = true;
		    		break;
		    	}
	        }
    	}
    	return result;
    }

    /**
     * Merges all elements in col2 to col1 which aren't in col1.
     * @param col1 merge to.
     * @param col2 The collection which will merges.
     */
   	private void mergeInto(List col1, List col2) {
   		if (col2 != null && !col2.isEmpty()) {
   			// Same remove-then-add trick: col1 ends with no duplicates of col2's elements, and
   			// those elements sit at the end in col2's order.
   			col1.removeAll(col2);
   			col1.addAll(col2);
   		}
   	}

    /**
     * Gets the names of all data sets used in the passed in reports.
     * @param rps the passed in reports.
     * @return the names of all data sets used in the passed in reports.
     */
   	private List getDataSetNames(KeyReportView[] rps) {
        /** all names of all data sets used in the passed in reports */
        List names = new ArrayList();
        if (dataSetNames != null && !dataSetNames.isEmpty()) {
	        List subNames = null;
			for (int i = 0; i < rps.length; i++) {
				subNames = (List) dataSetNames.get(rps[i]);
				if (subNames == null || subNames.isEmpty()) {
					continue;
				}

				names.removeAll(subNames);
				names.addAll(subNames);
	        }
        }
        return names.isEmpty() ? null : names;
    }

    /**
     * Gets the names of all queries used in the passed in reports.
     * @param rps the passed in reports.
     * @return the names of all queries used in the passed in reports.
     */
    private List getQueryNames(KeyReportView[] rps) {
        List names = new ArrayList();
        if (queryNames != null && !queryNames.isEmpty()) {
	        List subNames = null;
			for (int i = 0; i < rps.length; i++) {
				subNames = (List) queryNames.get(rps[i]);
				if (subNames == null || subNames.isEmpty()) {
					continue;
				}

				names.removeAll(subNames);
				names.addAll(subNames);
	        }
        }
        return names.isEmpty() ? null : names;
    }

    /**
     * Gets all used parameters' names of all data sets used in the passed
     * in reports.
     * @param rps the passed in reports.
     * @return all names of all used parameters of all data sets used in the passed
     *         in reports.
     * @throws JRScheduleException when error occurs
     */
    private List getDataSetParams(KeyReportView[] rps)
    		throws JRScheduleException {
		List ret = new ArrayList();
		List names = getDataSetNames(rps);
		if(names != null && !names.isEmpty()) {
			List sub = null;
			for (Iterator iter = names.iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				sub = (List) dataSetParams.get(key);
				if (sub == null || sub.isEmpty()) {
					continue;
				}

				ret.removeAll(sub);
				ret.addAll(sub);
			}
		}
		return ret;
	}

    /**
     * Gets all used parameters' names of all queries used in the passed
     * in reports.
     * @param rps the passed in reports.
     * @return all names of all used parameters of all queries used in the
     *         passed in reports.
     * @throws JRScheduleException when error occurs
     */
    private List getQueryParams(KeyReportView[] rps)
    		throws JRScheduleException {
		List ret = new ArrayList();
		List names = getQueryNames(rps);
		if(names != null && !names.isEmpty()) {
			List sub = null;
			for (Iterator iter = names.iterator(); iter.hasNext();) {
				KeyDataSourceQuery key = (KeyDataSourceQuery) iter.next();
				sub = (List) queryParams.get(key);
				if (sub == null || sub.isEmpty()) {
					continue;
				}

				ret.removeAll(sub);
				ret.addAll(sub);
			}
		}
		return ret;
	}

	/**
	 * Gets parameters of the inputted reports
	 * @param rps the inputted reports which will get parameter(s) from
	 * @return parameters of the inputted reports which will get parameter(s) from
	 * @throws JRScheduleException when <code>ParamDesc</code> types are unsupported
	 */
	private String[] getInteractParamNames(KeyReportView[] rps)
			throws JRScheduleException {
		if (JRLog.isTrace(6)) {
	    	JRLog.trace(6,
	    			"ParameterAdapter.getInteractParamNames()..., " +
	    			"rvs: " + Tools.toString(rps));
	    }

		String[] names = null;
		List all = new ArrayList();
		List allWithDS = new ArrayList(); // parameters with data source
		List allWithoutDS = new ArrayList(); // parameters without data source

		List subParams, subParamWithoutDS, subParamWithDS;
		for (int i = 0; i < rps.length; i++) {
			subParams = (List) this.allParams.get(rps[i]);
			subParamWithoutDS = (List) this.paramWithoutDataSource.get(rps[i]);
			subParamWithDS = (subParams == null || subParams.isEmpty()) ?
					new ArrayList() : new ArrayList(subParams);
			if (subParamWithoutDS != null && !subParamWithoutDS.isEmpty()) {
				subParamWithDS.removeAll(subParamWithoutDS);
			}

			mergeInto(all, subParams);
			mergeInto(allWithDS, subParamWithDS);
		}
		// Names without a data source are all names minus every name that has a data source in at
		// least one view; a name sourced in any view is treated as sourced.
		allWithoutDS.addAll(all);
		allWithoutDS.removeAll(allWithDS);

		if (JRLog.isTrace(6)) {
			JRLog.trace(6,
					"all: : " + all +
					"\nwith data source: " + allWithDS +
					"\nwithout data source: " + allWithoutDS);
		}

		String[][] params = new String[2][];
		List dataSetParams = getDataSetParams(rps);
		params[0] = (dataSetParams == null || dataSetParams.isEmpty()) ?
				null : (String[])dataSetParams.toArray(new String[0]);
		List queryParams = getQueryParams(rps);
		params[1] = (queryParams == null || queryParams.isEmpty()) ?
				null : (String[])queryParams.toArray(new String[0]);
		if (JRLog.isTrace(6)) {
			JRLog.trace(6,
					"data set params: " + Tools.toString(params[0]) +
					"\nquery params: " + Tools.toString(params[1]));
		}

		// filter data set & query parameter.
		for (int i = 0; i < params.length; i++) {
			if (params[i] == null || params[i].length <= 0) {
				continue;
			}
			for (int j = 0; j < params[i].length; j++) {
				if (!allWithDS.contains(params[i][j])
						&& !allWithoutDS.contains(params[i][j])) {
					allWithoutDS.add(params[i][j]);
				}
			}
		}

		// Only the unsourced names (plus the data set and query names added above) are returned;
		// sourced parameters are left out.
		names = (String[])allWithoutDS.toArray(new String[0]);

		if (JRLog.isTrace(6)) {
			JRLog.trace(6,
					"params before get reference: " + Tools.toString(names));
		}

		// Adds the parameters referenced by binding or imported by the collected ones
		names = getReferencedParamNames(names);

		if (JRLog.isTrace(6)) {
			JRLog.trace(6,
					"End of ParameterAdapter.getInteractParamNames(), " +
					"return: " + Tools.toString(names));
		}
		return names;
	}

	/**
	 * Gets the name of all parameter need be imported value.
	 * @param defaultName the name of all reference(default) parameters
	 * @return the upper-case names of the buffered parameters among defaultName
	 * 			and of the parameters they refer to.
	 */
	private String[] getReferencedParamNames(String[] defaultName) {
		// Null or empty input is passed straight back, so callers must handle both null and an
		// empty array.
		if(defaultName == null || defaultName.length == 0) {
			return defaultName;
		}

		List result = new ArrayList();
		for (int i = 0; i < defaultName.length; i++) {
	        // Lookup is by the exact string given, while collected names are upper-cased; a name
	        // not stored under that exact key in the buffer is silently dropped.
	        ParamDesc pd = (ParamDesc)getParamBuff().get(defaultName[i]);
	        if (pd != null) {
	        	collectParamNames(result, pd);
	        }
		}

		return (String[])result.toArray(new String[result.size()]);
	}

	/**
	 * Collect all names of the specified parameter description and sub descriptions
	 * for specified parameter description.
	 * @param collected collected parameter names
	 * @param pd the specified parameter description
	 */
	private void collectParamNames(List collected, ParamDesc pd) {
		String name = pd.getName().toUpperCase();
		// The contains check stops infinite recursion when parameters import each other in a
		// cycle.
		if (collected.contains(name)) {
			return;
		}
		collected.add(name);

		// A binding target is added by name only, without recursing into its own bindings or
		// imports.
		String externalParam = pd.getBinding();
		if (externalParam != null && !externalParam.equals("")) {
			externalParam = externalParam.toUpperCase();
			if (!collected.contains(externalParam)) {
				ParamDesc referred = (ParamDesc)getParamBuff().get(externalParam);
				if (referred != null) {
					collected.add(referred.getName().toUpperCase());
				}
			}
		}

		Vector visitor = pd.getImportParams();
		if(visitor != null && !visitor.isEmpty()) {
			for(int i = 0; i < visitor.size(); i++) {
				// Imported parameters are followed recursively, so the result is the transitive
				// closure over imports; for example A importing B and B importing C gives [A, B,
				// C].
				String refParamName = ((String) visitor.elementAt(i)).toUpperCase();
				if (!collected.contains(refParamName)) {
					ParamDesc refParamDesc = (ParamDesc)getParamBuff().get(refParamName);
					if (refParamDesc != null) {
						collectParamNames(collected, refParamDesc);
					}
				}
			}
		}
	}

	/**
	 * Init all params's list parameter runtimes,include data query and values
	 * list set.
	 * <li>Initializes <code>ParameterRuntime</code> for query in parameter
	 * and value list in parameter.</li>
	 * @param paramBuff all parameters of report.
	 */
	public void buildRuntimeReference(Hashtable paramBuff) {
		if (paramBuff == null || paramBuff.isEmpty()) {
			return;
		}

		ParamDesc param;
		Collection coll = paramBuff.values();
	    for (Iterator iter = coll.iterator(); iter.hasNext();) {
	    	param = (ParamDesc) iter.next();
	    	initParamRuntimeEnv(param, paramBuff);
		}

	    addCascadedParams(paramBuff, paramBuff);
	}

	/**
	 * Init runtime env for parameter
	 * @param paramDesc parameter desc
	 * @param paramBuff all parameters
	 */
	public void initParamRuntimeEnv(ParamDesc paramDesc, Hashtable paramBuff) {
		// Initializes <code>ParameterRuntime</code> for query in parameter
		// and value list in parameter.
		ParameterRuntime parameterRuntime = paramDesc.getParameterRuntime();
		if (parameterRuntime != null) {
			ValueListFetcherContextImpl context = new ValueListFetcherContextImpl();
			context.setUniverse(getUniverse());
			context.setRelatedParameters(getRelatedParameters(paramDesc, paramBuff));
			context.setUserName(getUserName());
			context.setSecurityContext(paramDesc.getSecurityEntry(), getSecurityContext());
			context.setSecurityData(getSecurityData());
			// Zero or a negative limit is passed on unchanged and means no limit on the number of
			// items.
			context.setMaxItemCount(getLimitedRecNum());
			context.setLocale(getLocale());
			setDynamicQueryContext(paramDesc.getDataSource(), context);
			context.setParamUsedByQuery(getParamsUsedByQuery(paramDesc, paramBuff));
			parameterRuntime.createValueListFetcher(
					getDataService(), getCatalogKey(), context);
		}
	}

	/**
	 * Sets dynamic query info to value list fetcher context.
	 * @param datasoucreName data source name
	 * @param context value list fetcher context.
	 */
	private void setDynamicQueryContext(String datasoucreName, ValueListFetcherContextImpl context) {
		IDynamicQueryInfo dynamicQueryInfo = dynamicQueryInfoProvider == null ? null :
			dynamicQueryInfoProvider.getDynamicQueryInfo(datasoucreName);

		if (dynamicQueryInfo != null) {
			int queryType = dynamicQueryInfo.getQueryType();
			Properties prop = new Properties();

			switch(queryType) {
			// Type 3 passes a ready connection through; type 4 builds JDBC connection properties;
			// any other type adds nothing to the context.
			case 3:
				context.setConnection(dynamicQueryInfo.getConnection());
				break;
			case 4:
				String driverName = dynamicQueryInfo.getJdbcDriver();
				String url = dynamicQueryInfo.getUrl();

				JetUJDBCConnection connection = null;
				if (null == driverName || null == url) {
					// A universe with a database of this name is required whenever the dynamic
					// query supplies neither a driver nor a URL.
					connection = (JetUJDBCConnection)getUniverse().getDatabase(datasoucreName).getConnection();
				}

				// If only one of driver and URL was missing, the missing one is taken from the
				// universe connection.
				driverName = (null == driverName) ? connection.getJdbcDriver() : driverName;
				url = (null == url) ? connection.getURL() : url;

				prop.put("jrs.catalog_connection_type", "JDBC");
				if(null != url) prop.put("jrs.jdbc_url", url);
				if(null != driverName) prop.put("jrs.jdbc_driver", driverName);
				if (null != dynamicQueryInfo.getUserId()) {
					prop.put("jrs.ds_user", dynamicQueryInfo.getUserId());
				}
				if (null != dynamicQueryInfo.getPassword()) {
					prop.put("jrs.ds_pswd", dynamicQueryInfo.getPassword());
				}
				// connInfo is built and filled, but only prop is handed on to the context.
				ConnectionInfo connInfo = new ConnectionInfo(url,
						dynamicQueryInfo.getUserId(), dynamicQueryInfo.getPassword());
				if(null != driverName) {
					connInfo.setDriver(driverName);
				}
				context.setConnectionInfo(prop);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Gets all parameter descs related to specified param
	 * @param paramDesc specified param
	 * @param paramBuff all parameters
	 * @return parameter descs that may affect the specified param's value list
	 */
	private Hashtable getRelatedParameters(ParamDesc paramDesc, Hashtable paramBuff) {
		Hashtable result = new Hashtable();
		Vector importParams = paramDesc.getImportParams();
		ParamDesc refDesc = null;
		if(importParams != null) {
			for (int i = 0; i < importParams.size(); i++) {
				refDesc = (ParamDesc) paramBuff.get(((String) importParams.get(i)).toUpperCase());
				if(refDesc != null) {
					result.put(refDesc.getName().toUpperCase(), refDesc);
				}
			}
		}
		return result;
	}

	/**
	 * Gets all parameter descs used in specified param 's query string
	 * @param paramDesc specified param
	 * @param paramBuff all parameters
	 * @return parameter descs used in specified param 's query string
	 */
	private Vector getParamsUsedByQuery(ParamDesc paramDesc, Hashtable paramBuff) {
        Vector usedParams = new Vector();

        // Callers reach this only when the parameter runtime is non-null, as in
        // initParamRuntimeEnv.
        Vector paramUsedInQuery = paramDesc.getParameterRuntime().getParamsUsedInQuery();
        if(paramUsedInQuery == null || paramUsedInQuery.isEmpty()) {
        	return null;
        }

        ParamDesc pd;
        for (Iterator iter = paramUsedInQuery.iterator(); iter.hasNext();) {
        	String param = (String) iter.next();
        	pd = (ParamDesc)paramBuff.get(param.toUpperCase());
        	if (pd != null && !usedParams.contains(pd)) {
        		usedParams.add(pd);
        	}
        }

        return usedParams;
	}

	/**
	 * Adds depended parameter descs of specified target into the target.
	 *    Note: all params included in target will be cascaded.
	 * @param allParams all parameters
	 * @param target specified target
	 */
	private void addCascadedParams(Hashtable allParams, Hashtable target) {
		if (target == null) return;
		ParamDesc pd;
		Enumeration e = target.elements();
		Vector newVt = new Vector();
		while (e.hasMoreElements()) {
			pd = (ParamDesc) e.nextElement();
			// Every buffered ParamDesc must return a non-null import list here.
			if(pd.getImportParams().size() != 0) {
				pd.addReferParamToVsortParams(allParams, target, newVt);
			}
			ParameterRuntime paramRuntime = pd.getParameterRuntime();
			if(paramRuntime != null) {
				paramRuntime.cascadeParams(allParams, target, newVt);
			}
		}

		// Parameters found while cascading are added after the loop, because adding to target
		// while its enumeration runs would be unsafe; existing entries under the same upper-case
		// name are kept.
		for (int i = 0; i < newVt.size(); i++) {
			Object found = newVt.get(i);
			ParamDesc newPd = (found instanceof ParamDesc) ? (ParamDesc) found
					: (ParamDesc) allParams.get(((String) found).toUpperCase());
			if (newPd != null && target.get(newPd.getName().toUpperCase()) == null) {
				target.put(newPd.getName().toUpperCase(), newPd);
			}
		}
	}

	/**
	 * Initializes sort-order type parameter
	 * <li>Ascending</li>
	 * <li>Descending</li>
	 * @param pd <code>ParamDesc</code> which will init values
	 * @return true if it's an external parameter, false otherwise.
	 * @throws InvalidParameterException when setting the values fails.
	 */
	private boolean initSortOrderParam(ParamDesc pd)
			throws InvalidParameterException {
		if (JRLog.isTrace(6)) {
			Tools.logTrace(6,
					"ParameterAdapter.initSortOrderParameter()..., " +
					"pd: " + pd);
		}

		// check if it's external parameter
		if (isExtParam(pd.getName().toUpperCase())) {
			if (JRLog.isTrace(6)) {
				JRLog.trace(6,
						"End of ParameterAdapter.initSortOrderParameter(), " +
						"external parameter, return true!");
			}
			return true;
		}

		if (pd.getBeColumn() != 5) {
			if (JRLog.isTrace(6)) {
				Tools.logTrace(6,
						"pd.getBeColumn(): " + pd.getBeColumn());
				Tools.logTrace(6,
						"End of ParameterAdapter.initSortOrderParameter(), " +
						"not sort order parameter, return false!");
			}
			return false;
		}

		Vector values = new Vector();
		for (int i = 0; i < SORT_ORDERS.length; i++) {
			values.addElement(SORT_ORDERS[i]);
		}
		pd.setValues(values, getLocale());

		// set default value
		resetDefaultIndex(pd, 0);

		if (JRLog.isTrace(6)) {
			JRLog.trace(6,
					"End of ParameterAdapter.initSortOrderParameter(), return true.");
		}
		// A return of false here does not mean failure: the values and default index are already
		// set.
		return false;
	}

	/**
	 * Clears all elements of the list; elements that are
	 * <code>ParameterAdapter</code>s are freed first.
	 * @param list the list that will be cleared.
	 */
	private void clearList(List list) {
    	if (list != null) {
    		for (int i = 0; i < list.size(); i++) {
				Object o = list.get(i);
				if (o instanceof ParameterAdapter) {
					((ParameterAdapter)o).free();
				}
			}
        	list.clear();
    	}
    }

	/**
	 * Clears all elements of the map and all elements(if they are list or map)
	 * in the map will be cleared before it be cleared.
	 * @param map the map that will be cleared.
	 */
    private void clearMap(Map map) {
    	if (map != null && !map.isEmpty()) {
    		Collection coll = map.values();
		    for (Iterator iter = coll.iterator(); iter.hasNext();) {
	        	clearObject(iter.next());
	        }
        	map.clear();
    	}
    }

    /**
     * Clear specified obj.</br>
     * For list, then clears all elements of it.</br>
     * For map, then clears all elements of it and all elements(if they are
	 * list or map) in it will be cleared before its clearance.
     * @param obj the object that will be cleared.</br>
     */
    private void clearObject(Object obj) {
    	if (obj != null) {
    		if (obj instanceof List) {
				clearList((List)obj);
			} else if (obj instanceof Map) {
				clearMap((Map)obj);
			}
    	}
    }

	/**
	 * Frees out the space occupied by this object in memory,
	 * it isn't necessary to use the method usually.
	 */
    public void free() {
    	this.universe = null;
    	this.userName = null;
    	this.securityContext = null;
    	this.securityData = null;
    	this.limitedRecNum = -1;
		this.locale = null;
		this.dataService = null;
		this.catalogKey = null;

    	// dynamicQueryInfoProvider is not reset here and survives free.
    	this.paramListAuto = true;
    	this.importParamValuesClass = null;

		// Inner lists and maps are cleared recursively, and nested ParameterAdapters found in
		// lists are freed as well; the collections themselves are kept so the instance stays
		// usable.
		Object[] objs = new Object[]{subParameterAdapters, reportViews,
				rptViewParams, paramWithoutDataSource, allParams, dataSetNames,
				queryNames, dataSetParams, queryParams, subRptParamInfos,
				groupParamQueries, availableGroupFields,
				paramBuff, oriBuff, initializedParams, extParams};
		for (int i = 0; i < objs.length; i++) {
			clearObject(objs[i]);
		}
    }

    /**
	 * This method will complete release all object fields' references in this
	 * instance object in molecular level.</br>
	 * Caution:this release all object fields' references in this,if you will reuse
	 * this instance,you must recreate it.
	 */
    public void clearMem() {
    	// After this every collection field is null, so any method that touches them throws
    	// NullPointerException; a new instance is required.
    	free();
    	reportViews = null;
    	rptViewParams = null;

    	// key: <code>KeyReportView</code>, value: <code>List</code> of parameter name
    	this.paramWithoutDataSource = null;
    	// key: <code>KeyReportView</code>, value: <code>List</code> of parameter name
    	this.allParams = null;
    	// key: <code>KeyReportView</code>, value: <code>List</code> of data set name
    	this.dataSetNames = null;
    	// key: <code>KeyReportView</code>, value: <code>List</code> of query name
    	this.queryNames = null;
    	// key: data set name, value: <code>List</code> of data set parameter name
    	this.dataSetParams = null;
    	// key: <code>KeyDataSourceQuery</code>, no include those from data set, or data source
    	this.queryParams = null;
    	// key: <code>KeyReportView</code>, value: <code>SubRptParamInfo</code>
    	this.subRptParamInfos = null;
    	// key: <code>KeyReportView</code>, value: parameters related to groups
    	this.groupParamQueries = null;
    	// key: <code>KeyDataSourceQuery</code>, value: <code>List</code> of group info
    	this.availableGroupFields = null;

    	////////////////////////////in-process data/////////////////////////////////////
    	// key: <String/*short name or Fully name*/>, value: <ParamDesc>
    	this.paramBuff = null;
    	// key: parameter name, value: ParamDesc, no change in no event.
    	this.oriBuff = null;

    	// key: <ParamInitRadicle>, value: <ParamDesc>
    	this.initializedParams = null;

    	// key: <String/*short name*/>, value: <ParamDesc>
    	this.extParams = null;
    }

    /**
     * Copy list to new one.
     * @param list The one which will be copied.
     * @return the copied list, null if the passed one is null.
     */
    private ArrayList copyList(List list) {
        ArrayList arr = null;
		if(list != null) {
			arr = new ArrayList(list);
		}
		return arr;
    }

    /**
     * Copy map to new one.
     * @param map The one which will be copied.
     * @return the copied map, null if the passed one is null.
     */
    private HashMap copyMap(Map map) {
		// copy all maps.
		HashMap hsmpResult = null;
		if (map != null) {
			hsmpResult = new HashMap();
            if (!map.isEmpty()) {
				for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
					// keys are not cloned; list and map values are copied
					Object key = iter.next();
					hsmpResult.put(key, copyValue(map.get(key)));
				}
            }
		}

	    return hsmpResult;
    }

    /**
     * Clones one object's value(Deep Copy), if the object is List, copy it to a new
     * one, if the object is Map, clone it to a new one.
     * @param obj source object.
     * @return The clone object.
     */
    private Object copyValue(Object obj) {
    	Object result = obj;
    	if (obj != null) {
	    	// Only lists and maps are copied, one level per call with recursion into map values;
	    	// any other value, such as a SubRptParamInfo, is shared.
	    	if (obj instanceof List) {
				result = copyList((List)obj);
			} else if (obj instanceof Map) {
				result = copyMap((Map)obj);
			}
    	}
    	return result;
    }

    /**
	 * This method will create a duplicate of this object.
	 * @return A duplicate of this object.
	 */
    public ParameterAdapter cloneIt() {
    	// The report views are re-wrapped into a new list, while the settings are shared by
    	// reference.
    	ParameterAdapter paramAdapter = new ParameterAdapter((KeyReportView[]) reportViews.toArray(new KeyReportView[0]));
    	paramAdapter.universe = this.universe;
    	paramAdapter.userName = this.userName;
    	paramAdapter.securityContext = this.securityContext;
    	paramAdapter.securityData = this.securityData;
    	paramAdapter.limitedRecNum = this.limitedRecNum;
    	paramAdapter.locale = this.locale;
    	paramAdapter.dataService = this.dataService;
    	paramAdapter.catalogKey = this.catalogKey;
    	paramAdapter.dynamicQueryInfoProvider = this.dynamicQueryInfoProvider;
    	paramAdapter.paramListAuto = this.paramListAuto;
    	paramAdapter.importParamValuesClass = this.importParamValuesClass;
    	paramAdapter.rptViewParams = copyMap(this.rptViewParams);
    	paramAdapter.paramWithoutDataSource = copyMap(this.paramWithoutDataSource);
    	paramAdapter.allParams = copyMap(this.allParams);
    	paramAdapter.dataSetNames = copyMap(this.dataSetNames);
    	paramAdapter.queryNames = copyMap(this.queryNames);
    	paramAdapter.dataSetParams = copyMap(this.dataSetParams);
    	paramAdapter.queryParams = copyMap(this.queryParams);
    	paramAdapter.subRptParamInfos = copyMap(this.subRptParamInfos);
    	paramAdapter.groupParamQueries = copyMap(this.groupParamQueries);
    	paramAdapter.availableGroupFields = copyMap(this.availableGroupFields);
    	// The buffers are shallow Hashtable clones: the same ParamDesc objects are shared with the
    	// original, so changing one through either adapter shows in both.
    	paramAdapter.paramBuff = (this.paramBuff == null) ? null : (Hashtable)this.paramBuff.clone();
    	paramAdapter.oriBuff = (this.oriBuff == null) ? null : (Hashtable)this.oriBuff.clone();
    	paramAdapter.initializedParams = (this.initializedParams == null) ? null : (Hashtable)this.initializedParams.clone();
    	// Sub adapters are not copied, so the clone starts with none.
    	paramAdapter.extParams = copyMap(this.extParams);

    	return paramAdapter;
     }

    /** Key of a map that saves values returned by importing parameter values */
    protected class KeyImportParamValues{
    	/** name of import class */
    	private String className;
    	/** name of all parameters */
    	private ArrayList paramNames = null;

    	/**
         * constructor of <code>KeyImportParamValues</code>
         * @param className name of import class
         * @param names names of all params
         */
        private KeyImportParamValues(String className, String[] names){
        	this.className = className;
        	// Names are sorted, so the key does not depend on the order of the names; null and
        	// empty name arrays both give a null list and are therefore equal keys.
        	if(names != null && names.length > 0) {
        		this.paramNames = new ArrayList(Arrays.asList(names));
        		Collections.sort(this.paramNames);
        	}
        }

    	/**
    	 * @see java.lang.Object#equals(Object)
    	 */
    	public boolean equals(Object obj) {
    		if (obj == this)
    			return true;
    		if (obj instanceof KeyImportParamValues) {
    			KeyImportParamValues struTmp = (KeyImportParamValues)obj;
    			return (className == null ? struTmp.className == null : className.equals(struTmp.className)) &&
    					(paramNames == null ? struTmp.paramNames == null : paramNames.equals(struTmp.paramNames));
    		} else {
    			return false;
    		}
    	}

    	/**
    	 * Because we only allow comparing with same type,JUST override this method
    	 * directly.
    	 * @see java.lang.Object#hashCode()
    	 */
    	public int hashCode() {
    		// Consistent with equals: both fields are null-safe, and the sorted list gives the
    		// same hash for any order of the names.
    		return ((this.className == null ? 0 : this.className.hashCode()) * 31
    				+ (this.paramNames == null ? 0 : this.paramNames.hashCode()));
    	}

    	/**
    	 * @see java.lang.Object#toString()
    	 */
    	public String toString() {
    		return "className: " + className + " alParamName: " + this.paramNames;
    	}
    }
}
