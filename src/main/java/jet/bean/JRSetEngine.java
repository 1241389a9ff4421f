/*
 * Runs a report set for one JREngine by building and driving a JRptSetEngine. Connection details
 * from the setConnection overloads collect in a lazily created DynamicQueryInfoContainer, and each
 * new set engine receives it through its EngineEnvImpl. A run goes in a fixed order. It refuses if
 * the set engine is running or stopping, creates or reuses the set engine (load catalog, load
 * report set, build the environment, copy the JREngine settings in initEngine), calls beforeRun,
 * prepares engines at level 0 (parameters) or level 1 (run), then asks the set engine to run. The
 * fields setEngine, reportSet, runLevel and beforeRunFlag carry state between these calls. Stop
 * methods interrupt the set engine's threads, wait, then force the rest to stop.
 */
package jet.bean;

import com.mirevo.util.JRLog;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.ReportEnv;
import jet.controls.JetStringList;
import jet.cs.jacl.SecurityData;
import jet.dataengine.api.query.SpecialFields;
import jet.datasource.InputStreamFactory;
import jet.datasource.JRExternalQueryRunner;
import jet.datastream.Communicator;
import jet.exception.EngingPreinitException;
import jet.exception.JREngineErrorException;
import jet.exception.JRExitFunctionException;
import jet.formula.ParamDesc;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.reportLogic.objectLogic.DataContainerConvertor;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportLogic;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.RSDBurstingProvidor;
import jet.rptservice.api.ScheduleListener;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRSReportEngine;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.impl.EngineEnvImpl;
import jet.rptservice.impl.ParameterValueDescImpl;
import jet.rptservice.pub.DynamicQueryInfoContainer;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.pub.RSDInfo;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.ReportViewRuntimeInfo;
import jet.rptservice.util.Tools;
import jet.security.PageACL;
import jet.security.PageFilter;
import jet.server.api.SecurityContext;
import jet.udo.UDOManager;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.psql.RptPsqlQuery;
import jet.util.EngineExecuter;
import jet.util.JFieldValueNLSManager;
import jet.util.JRInterruptedException;
import jet.util.NLSResourceBundleManager;
import jet.util.ParameterValueDesc;
import jet.util.RuntimeInfo;
import jet.util.nls.NLSApplyParam;

/**
 * Class to operate report set. It controls the report execution and data rendering.
 * 
 * @see jet.bean.JREngine
 */

public class JRSetEngine {

    /**
     * Owning JREngine. It supplies every setting copied into the set engine (parameters, locale,
     * encoding, token, listeners, data drivers), and most failures here are reported back through
     * its reportError methods.
     */
    private JREngine engine;
 
    /**
     * Report set being run. It is set from outside through setReportSet, or loaded by
     * loadReportSet, loadFromInfo or loadFromProvidor. The create methods drop setEngine when this
     * no longer matches the set engine's own report set.
     */
    private JetRptReportSet reportSet = null;

    /**
     * Null until a create or load method builds it. Most getters return null, false or do nothing
     * while it is null, and clearMem sets it back to null.
     */
    private JRptSetEngine setEngine = null;

    /**
     * 0 by default. runLinkedReport sets 1 and runMasterDetail sets 2, and both values make
     * ignoreToken true. It is copied into the set engine with setType before each run.
     */
    private int runType = 0;
    
    /**
     * Passed into every EngineEnvImpl built here. initEngine also applies it to an existing
     * engine.
     */
    private SecurityContext securityContext = null;
    
    /**
     * Static, so one value is shared by all instances. It goes into every EngineEnvImpl and into
     * PageACL.get when page filters are built.
     */
    private static SecurityData securityData = null;    
    
    private boolean onDemand = false;
    
    /**
     * Remembers the report set handed in through setReportSet. clearMem frees the current report
     * set only when it is a different object, so a set supplied from outside is left intact.
     */
    private JetRptReportSet styleNlsSet = null;
    
    /**
     * Becomes true once a getParameters call returns a non-empty list. After that, needAllDataSets
     * always answers true.
     */
    private boolean beforeRunFlag = false;

    /**
     * Defaults to 2. needAllDataSets returns true at once for 2 and may raise a lower level to 2.
     * Every setEngine.runReport call receives the level together with clearMap.
     */
    private int runLevel = 2;
    
    /**
     * Stored by setRunLevel and handed unchanged to setEngine.runReport.
     */
    private Map clearMap;

    /**
     * Holds the priority even before a set engine exists, so initEngine can apply a value set
     * earlier.
     */
    private int threadPriority;
    
    /**
     * Lock shared by setThreadPriority and initEngine, so threadPriority and the set engine's
     * priority change together.
     */
    private Object monitor = new Object();
    
	/**
	 * Filled only through queryInfo(). Code that reads the field directly (initEngine and the
	 * EngineEnvImpl constructions) passes null when no connection setter has run yet.
	 */
	private DynamicQueryInfoContainer queryInfo;
	
    /**
     * Constructor.
     * 
     * @param engine
     */
    public JRSetEngine(JREngine engine) {
        this.engine = engine;
        // The default normal priority stays until setThreadPriority is called.
        threadPriority = Thread.NORM_PRIORITY;
    }

    /**
     * Return the JRptSetEngine obejct attribute.
     * 
     * @return the engine attribute.
     */
    JRptSetEngine getSetEngine() {
        return setEngine;
    }

    /**
     * Set the reportSet attribute.
     * 
     * @param reportSet
     *            The reportSet to set.
     */
    void setReportSet(JetRptReportSet reportSet) {

        this.reportSet = reportSet;
        // Recording the same object in styleNlsSet is what makes clearMem keep this externally
        // supplied set.
        styleNlsSet = reportSet;
    }

    /**
     * Decides by file suffix. It uses the loaded report set's full file name, or the engine's
     * report name when no set is loaded. For example, "sales.wls" gives true, "sales.cls" gives
     * false, and a null name gives false.
     */
    boolean isWls() {
        boolean isWls = false;
        String rptSetName = null;
        if (reportSet != null) {
            rptSetName = reportSet.getFullFileName();
        } else {
            rptSetName = engine.getReportName();
        }

        if (rptSetName != null && rptSetName.endsWith(".wls")) {
            isWls = true;
        }
        return isWls;
    }

    /**
     * Return the reportName attribute.
     * 
     * @return
     */
    String reportName() {
        return engine.getReportName();
    }

    /**
     * Set the runType attribute.
     * 
     * @param type
     */
    void setType(int type) {

        this.runType = type;
    }

    /**
     * Return the runType attribute.
     * 
     * @return the runType
     */
    int getType() {
        return runType;
    }

    /**
     * Set the SecurityContext, if have.
     * @param securityContext
     */
    void setSecurityContext(SecurityContext securityContext) {
    	this.securityContext = securityContext;
    }
    
    /**
     * Check the instance means RSD file or not.
     * @return
     */
    private boolean isRsd() {
    	// Returns a constant false. loadReportSet therefore passes true as its third argument, and
    	// cube conversion depends only on engine.isDhtmlInteract().
    	return false;
    }
    
    /**
     * Get the DynamicInfoProvidor.
     * @return
     */
    private DynamicQueryInfoContainer queryInfo(){
    	// Creates the container on first use, so all connection setters write into one shared
    	// object, and later engines see everything set before them.
    	if (queryInfo == null){
    		queryInfo = new DynamicQueryInfoContainer();
    	}
    	return queryInfo;
    }
    
    /**
	 * the maximum memory size can be used for sorting, default is -1.
	 */
    private int sortMemorySize = -1;

    /**
     * Set the maximum memory size can be used for sorting, default is -1.
     * 
     * @param sortMemorySize
     */
    public void setSortMemorySize(int sortMemorySize) {
    	this.sortMemorySize = sortMemorySize;
    	
		// No set engine may exist yet. In that case the stored value is applied when initEngine
		// runs later.
		if (setEngine != null) {
			setEngine.setSortMemorySize(this.sortMemorySize);
		}
	}
	
	/**
	 * Get the maximum memory size can be used for sorting, default is -1.
	 * @return
	 */
	public int getSortMemorySize(){
		return this.sortMemorySize;
	}

	/**
	 * Set JDBC connection.
	 * 
	 * @param datasourceName
	 * @param userDbConnection
	 */
	void setConnection(String datasourceName, Connection userDbConnection) {
		// Logged only at trace level 6. The connection is stored under the given data source name.
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + "setConnection():datasourceName=" + datasourceName
					+ ",userDbConnection=" + userDbConnection);
		}

		this.queryInfo().setConnection(datasourceName, userDbConnection);
	}
	
	/**
	 * Stores a connection without a data source name, as the container's default.
	 */
	void setConnection(Connection userDbConnection) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + "setConnection():userDbConnection=" + userDbConnection);
		}

		this.queryInfo().setConnection(userDbConnection);
	}
	/**
	 * Set JDBC connection.
	 * 
	 *@param datasourceName
	 * @param userDbConnection	 
	 * @param fetchSupportInfo
	 * whether the connection support fetch method, true -- support, false -- not support. 
	 */
	void setConnection(String datasourceName,Connection userDbConnection,boolean fetchSupportInfo) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + "setConnection():datasourceName=" + datasourceName
					+ ",userDbConnection=" + userDbConnection+",fetchSupportInfo="+fetchSupportInfo);
		}

		// The fetch-support flag is stored under the same data source name as the connection.
		this.queryInfo().setConnection(datasourceName, userDbConnection);
		this.queryInfo().setFetchSupportInfo(datasourceName, fetchSupportInfo);
	}
	
	void setConnection(Connection userDbConnection,boolean fetchSupportInfo) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + "setConnection():" + userDbConnection+",fetchSupportInfo="+fetchSupportInfo);
		}

		this.queryInfo().setConnection(userDbConnection);
		this.queryInfo().setFetchSupportInfo(fetchSupportInfo);
	}

	/**
	 * Set JDBC connection.
	 * 
	 * @param datasourceName
	 * @param strUID
	 *            user name
	 * @param strPSWD
	 *            password
	 */
	void setConnection(String datasourceName, String strUID, String strPSWD) {
		// The password is masked as *** in the trace output.
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + "setConnection():datasourceName=" + datasourceName
					+ ",strUID=" + strUID + ",strPSWD=***");
		}
		
		// Only user and password change for this data source; any URL or driver stored earlier
		// stays.
		this.queryInfo().setUserId(datasourceName, strUID);
		this.queryInfo().setPassword(datasourceName, strPSWD);
	}

	/**
	 * Set JDBC connection.
	 * 
	 *  
	 * @param strUID
	 *            user name
	 * @param strPSWD
	 *            password
	 */
	void setConnection(String strUID, String strPSWD) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + "setConnection():strUID=" + strUID
					+ ",strPSWD=***");
		}
		// Default user and password, not tied to a data source name.
		this.queryInfo().setUserId(strUID);
		this.queryInfo().setPassword(strPSWD);
	}

	/**
	 * Set JDBC connection.
	 * 
	 * @param datasourceName
	 * @param strURL
	 *            JDBC URL
	 * @param strUID
	 *            user name
	 * @param strPSWD
	 *            password
	 * @param strJdbcDriver
	 */
	void setConnection(String datasourceName, String strURL, String strUID, String strPSWD, String strJdbcDriver) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + "setConnection():datasourceName=" + datasourceName
					+ ",strUID=" + strUID + ",strPSWD=***");
		}
		// All four values are stored under the same data source name.
		this.queryInfo().setUrl(datasourceName, strURL);
		this.queryInfo().setUserId(datasourceName, strUID);
		this.queryInfo().setPassword(datasourceName, strPSWD);
		this.queryInfo().setJdbcDriver(datasourceName, strJdbcDriver);
	}

	/**
	 * Set JDBC connection.
	 * 
	 *  
	 * @param strURL
	 *            JDBC URL
	 * @param strUID
	 *            user name
	 * @param strPSWD
	 *            password
	 * @param strJdbcDriver
	 */
	void setConnection(String strURL, String strUID, String strPSWD, String strJdbcDriver) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + "setConnection():strURL=" + strURL
					+ ",strUID=" + strUID + ",strPSWD=***" + ",strJdbcDriver=" + strJdbcDriver);
		}
		// Default URL, user, password and driver, used when no data source name is given.
		this.queryInfo().setUrl(strURL);
		this.queryInfo().setUserId(strUID);
		this.queryInfo().setPassword(strPSWD);
		this.queryInfo().setJdbcDriver(strJdbcDriver);
	}

	/**
	 * Set JDBC connection.
	 * 
	 * @param datasourceName
	 * @param strURL
	 *            JDBC URL
	 * @param strUID
	 *            user name
	 * @param strPSWD
	 *            password
	 * @param strJdbcDriver
	 */
	void setConnection(String datasourceName, String strURL, String strUID, String strPSWD, String strJdbcDriver,
			boolean fetchSupportInfo) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + "setConnection():dataSourceName=" + datasourceName + ",strURL=" + strURL
					+ ",strUID=" + strUID + ",strPSWD=***" + ",strJdbcDriver=" + strJdbcDriver+",fetchSupportInfo="
					+ fetchSupportInfo);
		}
		// Same as the four-value overload, plus the per-data-source fetch-support flag.
		this.queryInfo().setUrl(datasourceName, strURL);
		this.queryInfo().setUserId(datasourceName, strUID);
		this.queryInfo().setPassword(datasourceName, strPSWD);
		this.queryInfo().setJdbcDriver(datasourceName, strJdbcDriver);
		this.queryInfo().setFetchSupportInfo(datasourceName, fetchSupportInfo);
	}

	/**
	 * Set JDBC connection.
	 * 
	 *  
	 * @param strURL
	 *            JDBC URL
	 * @param strUID
	 *            user name
	 * @param strPSWD
	 *            password
	 * @param strJdbcDriver
	 */
	void setConnection(String strURL, String strUID, String strPSWD, String strJdbcDriver, boolean fetchSupportInfo) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + "setConnection():strURL=" + strURL
					+ ",strUID=" + strUID + ",strPSWD=***" + ",strJdbcDriver=" + strJdbcDriver+",fetchSupportInfo="
					+ fetchSupportInfo);
		}
		// Returns without storing anything, not even the fetch flag, when all four strings are
		// null or empty. For example, (null, "", null, "", true) changes nothing.
		if (((strURL == null || strURL.length() == 0) && (strUID == null || strUID.length() == 0)
				&& (strPSWD == null || strPSWD.length() == 0) && (strJdbcDriver == null || strJdbcDriver.length() == 0))) {
			return;
		}

		this.queryInfo().setUrl(strURL);
		this.queryInfo().setUserId(strUID);
		this.queryInfo().setPassword(strPSWD);
		this.queryInfo().setJdbcDriver(strJdbcDriver);
		this.queryInfo().setFetchSupportInfo(fetchSupportInfo);

	}
	
	/**
	 * set fetch support info.
	 * @param fetchSupportInfo
	 */
	void setFetchSupportInfo(boolean fetchSupportInfo){
		// Default fetch-support flag, not tied to a data source.
		this.queryInfo().setFetchSupportInfo(fetchSupportInfo);
	}

	/**
	 * Set user ResultSet object.
	 * 
	 * @param userResultSet
	 */
	void setUserResultSet(ResultSet userResultSet) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + "setUserResultSet():userResultSet=" + userResultSet);
		}

		// Stores a caller-supplied result set in the shared query info.
		this.queryInfo().setResultSet(userResultSet);
	}

	/**
	 * Set the JRExternalQueryRunner object.
	 * 
	 * @param ueqRunner
	 */
	void setExternalQueryRunner(JRExternalQueryRunner ueqRunner) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + "setExternalQueryRunner():ueqRunner=" + ueqRunner);
		}

		// Default external query runner, not tied to a data source.
		this.queryInfo().setExternalQueryRunner(ueqRunner);
	}

	/**
	 * Set the JRExternalQueryRunner object.
	 * 
	 * @param dataSourceName
	 * @param ueqRunner
	 */
	void setExternalQueryRunner(String dataSourceName, JRExternalQueryRunner ueqRunner) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + "setExternalQueryRunner():dataSourceName="
					+ dataSourceName + ",ueqRunner=" + ueqRunner);
		}

		// External query runner stored under the given data source name.
		this.queryInfo().setExternalQueryRunner(dataSourceName, ueqRunner);
	}

	/**
	 * Set the thread priority of RunEngine and QryEngine.
	 * @param threadPriority RunEngine and QryEngine thread priority
	 */
	void setThreadPriority (int threadPriority) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + "setThreadPriority():threadPriority=" + threadPriority);
		}
		
		// Holding the monitor makes the stored value and the set engine's value change together
		// with respect to initEngine.
		synchronized(monitor) {
			this.threadPriority = threadPriority;
			if (setEngine != null) {
				setEngine.setThreadPriority(threadPriority);
			}
		}
	}
	
	/**
	 * Stored here and applied to the set engine by initEngine through setOnDemandReport.
	 */
	void setOnDemand(boolean onDemand){
		this.onDemand = onDemand;
	}

    /**
	 * Gets the parameter value descriptors specified by setParamValueDescs api.
	 * 
	 * @return The parameter value descriptors.
	 */
    private Map paramValueMap() {
        // Builds the map in two passes. Parameter properties are first wrapped as
        // ParameterValueDescImpl. Descriptors from getParamValueDescs then overwrite the same
        // keys. For example, if the properties hold region=east and the descriptors also hold
        // region, the descriptor wins. A null descriptor value is skipped, so the property value
        // stays.
        HashMap map = new HashMap();
        if (this.engine.getParamProperties() != null) {
            Properties props = engine.getParamProperties();
            Iterator itr = props.stringPropertyNames().iterator();
            String key = null;
            for (; itr.hasNext();) {
                key = (String) itr.next();
                String value = props.getProperty(key);
                map.put(key, new ParameterValueDescImpl(value));
            }
        }

        if (this.engine.getParamValueDescs() != null) {
            Map params = engine.getParamValueDescs();
            String key = null;
            Object value = null;
            for (Iterator iter = params.keySet().iterator(); iter.hasNext();) {
                key = (String) iter.next();
                value = params.get(key);

				if (value != null) {
					// Each non-null value must be a ParameterValueDesc, otherwise the cast throws
					// ClassCastException.
					map.put(key, (ParameterValueDesc) value);
				 }
            }
        }

        return map;
    }

    /**
     * Initialize the JRptSetEngine object.
     */
    private void initEngine() {
        // Copies the JREngine's settings into the set engine. It runs on new engines and again
        // when an engine is reused, so later changes to the JREngine reach the set engine. It does
        // nothing without a set engine.
        if (setEngine == null) {
            return;
        }
        
        synchronized(monitor) {
        	setEngine.setThreadPriority(threadPriority);
        }

        // The UDO file is registered once per JREngine and marked only after success, so a failed
        // attempt is retried next time. Interruption is rethrown, and any other failure is only
        // logged, so the run goes on.
        if (!engine.isUDORegistered()) {
            try {
                UDOManager.RegisterUDO(ReportEnv.libPath + "udo.ini");
                engine.markUDORegistered();
            } catch (JRInterruptedException e) {
                throw e;
            } catch (Exception ex) {
                if (JRLog.isError(3)) {
                    JRLog.error(3, ex);
                }
            }
        }
        
        /* Add schedule listeners. */
        Vector vlistener = engine.getScheduleListeners();
        if (vlistener != null) {
            for (int i = 0; i < vlistener.size(); i++) {
                setEngine.setScheduleListener((ScheduleListener) vlistener.get(i));
            }
        }

        // Parameters come from three sources: plain values, a parameter file, and the merged
        // descriptor map built by paramValueMap.
        setEngine.setParamValues(engine.getParamValues());
        setEngine.setParamFile(engine.getParamFile());
        setEngine.setParamValueDescs(this.paramValueMap());
        setEngine.setSingleThread(engine.getSingleThread());
        
        ((EngineEnvImpl) setEngine.getEngineEnv()).setDynamicQueryInfoProvider(queryInfo);
        ((EngineEnvImpl) setEngine.getEngineEnv()).setSecurityContext(this.securityContext);

        NLSApplyParam nlsInfo = engine.getNLSApplyParamInfo();
		try {
			// Loads the report's NLS bundle for the requested locale. When no locale was given,
			// the engine's locale is filled in afterwards. An IOException is only logged, and the
			// run continues without a new bundle.
			nlsInfo.setNLSBundle(NLSResourceBundleManager.loadReportNLSBundle(engine.getReportName(), nlsInfo == null ? null : nlsInfo.getLocale(), null));
			if (nlsInfo.getLocale() == null) {				
				nlsInfo.setLocale(engine.getLocale());
			}
		} catch (IOException e) {
			JRLog.error(5, e);
		}

        ((EngineEnvImpl) setEngine.getEngineEnv()).setNLSParam(nlsInfo);        
        ((EngineEnvImpl) setEngine.getEngineEnv()).setUserName(engine.getSID());
        setEngine.setOnDemandReport(this.onDemand);
        // The modified date is the file time of the catalog, or of the report when no catalog name
        // is set. File.lastModified gives 0 for a missing file, which yields the epoch date.
        setEngine.getSysVariable().setModifiedDate(new Date(new File((engine.getCatName() == null || engine.getCatName().length() == 0) ? engine.getReportName() : engine.getCatName()).lastModified()));
        setEngine.setAllowFFP(engine.isAllowFFP());
        ((EngineEnvImpl) setEngine.getEngineEnv()).setLocale(engine.getLocale());
        ((EngineEnvImpl) setEngine.getEngineEnv()).setEncoding(engine.getEncoding());
        setEngine.setClientName(engine.getClientName());        
        ((EngineEnvImpl) setEngine.getEngineEnv()).setTimeZone(engine.getTimeZone());

		// Drivers are copied only when a default driver is set. A per-data-source map replaces the
		// single default driver.
		if (engine.getDataDriver() != null) {
			if (engine.dataDrivers != null) {
				String dsName;
				for (Iterator iter = engine.dataDrivers.keySet().iterator(); iter.hasNext();) {
					dsName = (String) iter.next();
					setEngine.setDataDriver(dsName, (String) engine.dataDrivers.get(dsName));
				}
			} else {
				setEngine.setDataDriver(engine.getDataDriver());
			}
		}
		setEngine.setConvertEncoding( engine.getConvertFromEncoding(), engine.getConvertToEncoding());

        ((EngineEnvImpl) setEngine.getEngineEnv()).setWhereNames(
        		engine.whereName, engine.getWhereNameOption());
        ((EngineEnvImpl) setEngine.getEngineEnv()).setWherePortions(
        		engine.wherePortion, engine.getWherePortionOption());

		// Clears the error listener's status before attaching it, so errors from a previous run
		// are not seen again.
		engine.clearErrorListenerStatus();
        setEngine.addEngineListener(engine.getErrorListener());

		// Needs reportSet to be loaded, because setupDataSets reads its data sets.
		setupDataSets();
        
        setEngine.setIsDhtmlPipeline(engine.isDHtmlPipe());
        setEngine.setSortMemorySize(sortMemorySize);
        
        // Key, UID and caller id are copied last. runLinkedReport and runMasterDetail set them
        // again after creating their engines.
        setEngine.setKey(engine.getKey());
		setEngine.setUID(engine.getUID());
		setEngine.setCallerId(engine.getCallerId());
    }

	/**
	 * Get all datasource names on specified type
	 * 
	 * @param type
	 *            0: current report 1: all opened reports 2: all reports
	 * @return Datasource names
	 */
	private String[] dataSourceNames(int type, JetRptReportSet rptset) {
		// Collects distinct data source names, in first-seen order, from the data containers of
		// every view. Type 0 covers the current report, 1 the opened reports and 2 all reports. A
		// null set gives an empty array and an unknown type gives null.
		String[] datasourceNames = new String[0];
		String[] rptNames = null;
		String[][] viewNames = null;
		Vector datasourceNameVec = new Vector();

		if (rptset == null) {
			return datasourceNames;
		}

		switch (type) {
		case 0:
			rptNames = new String[1];
			rptNames[0] = rptset.getCurReportId();
			viewNames = new String[1][];
			viewNames[0] = rptset.getReport(rptNames[0]).getViews().getAllViewNames();
			break;
		case 1:
			rptNames = rptset.getOpenedRptNames();
			viewNames = new String[rptNames.length][];
			for (int i = 0; i < rptNames.length; i++) {
				viewNames[i] = rptset.getReport(rptNames[i]).getViews().getAllViewNames();
			}
			break;
		case 2:
			rptNames = rptset.getAllReportsName();
			viewNames = new String[rptNames.length][];
			for (int i = 0; i < rptNames.length; i++) {
				viewNames[i] = rptset.getReport(rptNames[i]).getViews().getAllViewNames();
			}
			break;
		default:
			return null;
		}

		// Collect name of all datasource using on given type.
		for (int i = 0; i < rptNames.length; i++) {
			for (int j = 0; j < viewNames[i].length; j++) {
				JetRptReport rpt = rptset.getReportView(rptNames[i], viewNames[i][j]);
				Vector dataContainers = ObjectLogicFactory.getReportSetLogic().getDataContainers(rpt);
				for (int k = 0; k < dataContainers.size(); k++) {
					String datasourceName = ReportTools
							.getDataSourceName((JetRptDataContainer) dataContainers.elementAt(k));
					// Null names and duplicates are skipped, so two views on the same source add
					// one entry.
					if (datasourceName != null && !datasourceNameVec.contains(datasourceName)) {
						datasourceNameVec.add(datasourceName);
					}
				}
			}
		}

		datasourceNames = new String[datasourceNameVec.size()];
		datasourceNameVec.copyInto(datasourceNames);

		return datasourceNames;
	}

	/**
	 * Set the XML and HDS stream factories on the set engine.
	 */
	private void setupDataSets() {
		// Returns early when there are no XML and no HDS stream factories, or no set engine. In
		// the second case it runs again from initEngine once an engine exists.
		if ((engine.getXmlStreamFactories() == null || engine.getXmlStreamFactories().isEmpty())
				&& (engine.getHDSStreamFactories() == null || engine.getHDSStreamFactories().isEmpty())) {
		    return;
		}
		
		if (this.setEngine == null) {
			return;
		}
		
		DataSet[] ds = this.reportSet.getAllDataSet();
		
		Vector datasourceNames = new Vector();
		InputStreamFactory streamFactory = null;

		if (ds != null) {
			for (int i = 0; i < ds.length; i++) {
				String datasourceName = ds[i].getDataSourceName();
				// Collects distinct data source names so each XML factory is registered once per
				// source.
				if (!datasourceNames.contains(datasourceName)) {
					datasourceNames.add(datasourceName);
				}
			}
			
			for (int i = 0; i < datasourceNames.size(); i++) {
				streamFactory = engine.getXmlStreamFactory((String) datasourceNames.get(i));
				if (streamFactory != null) {
					try {
						// A failure to register one factory is reported to the engine, and the
						// remaining data sources are still processed.
						this.setEngine.setStreamFactory(
								(String)datasourceNames.get(i), streamFactory);
					} catch (JRScheduleException e) {
						engine.reportError(e);
					}
				}
				// For every data source name, each HDS data set is checked. The engine's HDS
				// factory lookup is keyed by that data source name and the data set's query name.
				for (int j = 0; j < ds.length; j++) {
					if (ds[j].isHDS()) {
						streamFactory = engine.getHDSStreamFactory((String) datasourceNames.get(i),ds[j].getQueryName());
						if (streamFactory != null) {							
							try {
								this.setEngine.setStreamFactory(
										(String)datasourceNames.get(i),
										ds[j].getQueryName(), streamFactory);
							} catch (JRScheduleException e) {
								engine.reportError(e);
							}
						}
					}
				}
			}
		}
	}
    
    
    /**
     * To apply style group and locale.
     */
    private void applyStyleNls() {
        // Reduced form of initEngine used by loadFromInfo and loadFromProvidor. It applies the UDO
        // registration, environment, error listener, pipeline and sort settings, but no
        // parameters, data drivers, listeners or where options.
        if (setEngine == null) {
            return;
        }

        if (!engine.isUDORegistered()) {
            try {
                UDOManager.RegisterUDO(ReportEnv.libPath + "udo.ini");
                engine.markUDORegistered();
            } catch (JRInterruptedException e) {
                throw e;
            } catch (Exception ex) {
                if (JRLog.isError(3)) {
                    JRLog.error(3, ex);
                }
            }
        }

        
        
        ((EngineEnvImpl) setEngine.getEngineEnv()).setSingleThread(engine.getSingleThread());        
        ((EngineEnvImpl) setEngine.getEngineEnv()).setUserName(engine.getSID());
        setEngine.getSysVariable().setModifiedDate(new Date(new File((engine.getCatName() == null || engine.getCatName().length() == 0) ? engine.getReportName() : engine.getCatName()).lastModified()));
        ((EngineEnvImpl) setEngine.getEngineEnv()).setLocale(engine.getLocale());
        ((EngineEnvImpl) setEngine.getEngineEnv()).setEncoding(engine.getEncoding());
        ((EngineEnvImpl) setEngine.getEngineEnv()).setTimeZone(engine.getTimeZone());
        
		engine.clearErrorListenerStatus();
        setEngine.addEngineListener(engine.getErrorListener());
        setEngine.setIsDhtmlPipeline(engine.isDHtmlPipe());
        setEngine.setSortMemorySize(sortMemorySize);
    }
    

    /**
     * Load reportset.
     * 
     * @return
     */
    private boolean loadReportSet() {
    	// Loads the report set for the engine's report name with its catalog. Interruption is
    	// rethrown. Any other failure is reported and gives false. On success the catalog is
    	// attached as the set's universe.
    	long start = System.currentTimeMillis(); 
    	Timestamp startTime = new Timestamp(start);
    	String s = this.toString() + '@';
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, s + "load reportset at@" + startTime);
        }

        try {
            if (this.isRsd()) {
                reportSet = ReportTools.loadReportSet(reportName(), null,
                        false, engine.getCatalog());
            } else {
                reportSet = ReportTools.loadReportSet(reportName(), null, true,
                        engine.getCatalog());
            }
        } catch (JRInterruptedException e) {
            throw e;
        } catch (Exception e) {
            engine.reportError(e);
            return false;
        }

		long end = System.currentTimeMillis();
		Timestamp endTime = new Timestamp(end);
        // Elapsed load time is traced at level 4 in milliseconds.
        if (JRLog.isTrace(4)) {
            JRLog.trace(4, s + "SCHEDULE_LOADRPTSET, [ELAPSED]:" + (end - start) + "[ms]");
        }

        reportSet.setUniverse(engine.getCatalog());
        
        return true;
    }

    /**
     * Initialize the engines of all opened reports on the given level.
     * 
     * @param level
     * @throws JRScheduleException
     */
    private void initOpenedReports(int level) throws JRScheduleException {
        // Prepares the current views of opened reports (type 1) at the given level.
        this.initReportSet(level, 1);
    }

    /**
     * Prepare the engines of the reports selected by type.
     * 
     * @param level
     * @param type 0: current report, 1: opened reports, 2: all reports
     * @throws JRScheduleException
     */
    private void initReportSet(int level, int type) throws JRScheduleException {
        // Builds the report and view lists for the type (0 current, 1 opened, 2 all), prepares
        // missing view engines, then runs prepareEngines. No reports for the type throws error
        // 2230047 carrying the type.
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, this.toString() + "initRptSetEngine():level=" + level + ", rptStatus=" + type);
        }

        String[] rptNames = null;
        switch (type) {
        case 0:
            rptNames = new String[] { reportSet.getCurReportId() };
            break;
        case 1:
            rptNames = reportSet.getOpenedRptNames();
            break;
        case 2:
            rptNames = reportSet.getAllReportsName();
            break;
        default:
            break;
        }

        if (rptNames == null || rptNames.length == 0) {
            throw new JRScheduleException(2230047, new Integer[] { new Integer(type) }, null);
        }

        // vRptViews[i] holds the view names of rptNames[i]. For example, with type 1 and a report
        // opened in views v1 and v2, the entry is [v1, v2]. A report whose view list is null keeps
        // an empty vector.
        Vector[] vRptViews = new Vector[rptNames.length];
        for (int i = 0; i < rptNames.length; i++) {
            JetRptReport jrpt = reportSet.getReport(rptNames[i]);
            vRptViews[i] = new Vector();
            String[] viewNames = null;
            switch (type) {
            case 0:
                viewNames = new String[] { jrpt.getCurViewName() };
                break;
            case 1:
                viewNames = jrpt.getOpenedViewNames();
                break;
            case 2:
            	viewNames = jrpt.getAllViewName();
                break;
            default:
                // The condition never occurs.
                throw new JRScheduleException(2230047, new Integer[] { new Integer(type) }, null);
            }

            if (viewNames == null) {
                continue;
            }
            for (int j = 0; j < viewNames.length; j++) {
                vRptViews[i].addElement(viewNames[j]);
            }
        }
        
        Vector v = null;
        for (int i = 0; i < rptNames.length; i++) {
            v = vRptViews[i];
            for (int j = 0; j < v.size(); j++) {
                String viewName = (String) v.get(j);
                // Only views without an engine are prepared, and their style group is set first.
                // Views that already have an engine are left as they are.
                if (this.setEngine != null && !this.setEngine.hasReportViewEngine(rptNames[i], viewName)) {
                    new Vector().add(viewName);
                    setStyleGroups(setEngine, new String[] { rptNames[i] });
                    setEngine.prepareReportEngines(rptNames[i], viewName);
                }
            }
        }

		this.prepareEngines(level, rptNames, vRptViews);
        
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, this.toString() + "end of initRptSetEngine():rptNames=" + Tools.toString(rptNames));
        }
    }

    public Hashtable getParamsBuffer() {
        if (setEngine != null) {
            return setEngine.getParamsBuffer();
        }

        return null;
    }

    /**
     * Initial all engine for set engine.
     * 
     * @param rptNames
     *            Report names.
     * @param vRptViews
     *            Report view names.
     * @param level
     *            level
     * @throws JRScheduleException
     */
    private void prepareEngines(int level, String[] rptNames, Vector[] vRptViews) throws JRScheduleException {

		// Delegates with the RSD flag taken from the JREngine.
		prepareEngines(level, rptNames, vRptViews, engine.isRsd);
	}

	/**
	 * Initial all engine for set engine.
	 * 
	 * @param rptNames Report names.
	 * @param vRptViews Report view names.
	 * @param level level
	 * @param isRsd Is RSD file or not.
	 * 
	 * @throws JRScheduleException
	 */
	private void prepareEngines(int level, String[] rptNames, Vector[] vRptViews, boolean isRsd)
			throws JRScheduleException {

		// Level 0 prepares parameter handling and level 1 prepares a full run. Any other level
		// only copies settings through initEngine.
		long preinit = System.currentTimeMillis();
		if (JRLog.isTrace(4)) {
			JRLog.trace(
					4,
					this.toString() + "SCHEDULE_INITENGINE, [START]: rptNames = " + Tools.toString(rptNames)
							+ " vRptViews = " + Tools.toString(vRptViews) + ",level=" + level + ", isRsd=" + isRsd);
		}

		// Settings are copied before any preinit step, so the engines see the current parameters,
		// locale and connections.
		initEngine();

		int bBind = 0;

		if (setEngine == null) {
			return;
		}

		switch (level) {
		case 0: {
			// Decides whether all data sets are bound. This also depends on runLevel, on
			// beforeRunFlag and on record security.
			boolean bQRY = needAllDataSets(rptNames, vRptViews);

			try {
				// Failures in either step are reported with a "LEVEL_PARAMETER" detail and
				// rethrown as JRScheduleException.
				setEngine.preinitMainEngine(rptNames, vRptViews, bQRY);
				
			
				
				long preininit = System.currentTimeMillis();
				if (JRLog.isTrace(4)) {
					JRLog.trace(4, "SCHEDULE_PREININGINE, [ELAPSED]: " + (preininit - preinit) + " [ms]");
				}

				// Import parameter value in parameter level
				setEngine.importParamValues(bQRY, rptNames, vRptViews);
				
				
			} catch (EngingPreinitException e) {
				engine.reportErrorDetail(e, "init LEVEL_PARAMETER engine failed . ");
				throw new JRScheduleException(e);
			} catch (JRScheduleException e) {
				engine.reportErrorDetail(e, "init LEVEL_PARAMETER engine failed . ");
				throw e;
			}
			break;
		}
		case 1: {
			boolean bQRY = needAllDataSets(rptNames, vRptViews);

			try {
				RuntimeInfo tmpInfo = null;
				// For RSD runs, runtime info 1 is shared by every report when present. Otherwise,
				// and for non-RSD runs, each report gets its own info, and reports without one are
				// skipped.
				if (isRsd) {
					tmpInfo = engine.getRuntimeInfo(1);
					if (tmpInfo != null) {
						for (int i = 0; i < rptNames.length; i++) {
							((EngineEnvImpl) setEngine.getEngineEnv()).setRuntimeInfo(rptNames[i], tmpInfo);
						}
					} else {
						for (int i = 0; i < rptNames.length; i++) {
							tmpInfo = engine.getRuntimeInfo(rptNames[i]);
							if (tmpInfo != null) {
								((EngineEnvImpl) setEngine.getEngineEnv()).setRuntimeInfo(rptNames[i], tmpInfo);
							}
						}
					}
				} else {
					for (int i = 0; i < rptNames.length; i++) {
						tmpInfo = engine.getRuntimeInfo(rptNames[i]);
						if (tmpInfo != null) {
							((EngineEnvImpl) setEngine.getEngineEnv()).setRuntimeInfo(rptNames[i], tmpInfo);
						}
					}
				}
				
				// Convert cube.
				if (engine.isDhtmlInteract() || isRsd()) {
					// Cubes are converted before preinit so that the engines are built on the
					// converted data containers.
					this.convertCubes(setEngine.getReportSet());
				}
				
				setEngine.preinitEngine(rptNames, vRptViews, bQRY);

				Vector rptParams = engine.retrieveParamDescs();
				// When the JREngine has parameter descriptors, they are passed to the running
				// environment. Otherwise the set engine uses only report names and views.
				if (rptParams != null) {
					setEngine.prepareRunningEnv((ParamDesc[]) rptParams.toArray(new ParamDesc[0]), rptNames, vRptViews);
				} else {
					setEngine.prepareRunningEnv(rptNames, vRptViews);
				}
			} catch (EngingPreinitException e) {
				engine.reportErrorDetail(e, "init LEVEL_RUN_REPORT engine failed . ");
				throw new JRScheduleException(e);
			} catch (JRScheduleException e) {
				engine.reportErrorDetail(e, "init LEVEL_RUN_REPORT engine failed . ");
				throw e;
			}

			long preininit = System.currentTimeMillis();
			if (JRLog.isTrace(4)) {
				JRLog.trace(4, "SCHEDULE_PREININGINE, [ELAPSED]: " + (preininit - preinit) + " [ms]");
			}

			long end = System.currentTimeMillis();
			try {
				// A false result from afterInitParameter, or any exception from it, ends in a
				// JRScheduleException before initRunEngine is reached.
				if (!setEngine.afterInitParameter(rptNames, vRptViews, engine)) {
					JRExitFunctionException exitEx = new JRExitFunctionException(2230051);
					engine.reportError(exitEx);
					throw new JRScheduleException(exitEx);
				}
			} catch (Exception ex) {
				engine.reportErrorDetail(ex, "init LEVEL_RUN_REPORT engine failed caused by afterInitParameter funtion error. ");
				throw new JRScheduleException(ex);
			}

			// Run engines are initialised only after parameters passed afterInitParameter.
			setEngine.initRunEngine(rptNames, vRptViews, bQRY);

			preininit = System.currentTimeMillis();
			if (JRLog.isTrace(4)) {
				JRLog.trace(4, "SCHEDULE_INENGINE, [ELAPSED]: " + (preininit - end) + " [ms]");
			}
			break;
		}
		default:
			break;
		}

		if (JRLog.isTrace(4)) {
			JRLog.trace(
					4,
					"end of SCHEDULE_INITENGINE, [START]: rptNames = " + Tools.toString(rptNames) + " vRptViews = "
							+ Tools.toString(vRptViews) + ",level=" + level + ", isRsd=" + isRsd);
		}
	}

	/**
	 * Convert the cube if need to dynamic convert to hds
	 * 
	 * @param rptSet
	 */
	private void convertCubes(JetRptReportSet rptSet) {
		// Converts data containers across the whole set. Interruption is reported and rethrown.
		// Any other Throwable is only logged at level 2, and the run continues with the containers
		// as they were.
		try {
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, "Convert cube automatically: " + rptSet);
			}

			DataContainerConvertor.getConvertInstant().doConvertDataContainerInReportSet(rptSet);
		} catch (JRInterruptedException e) {
			engine.reportError(e);
			throw e;
		} catch (Throwable e) {
			JRLog.error(2, e);
		}
	}

    /**
     * Sends the state to every schedule listener of the JREngine. The create methods send 1 before
     * the catalog step and 2 before the report set step.
     */
    private void notifyListeners(int state) {
		Vector vlistener = engine.getScheduleListeners();
		if (vlistener != null) {
			for (int i = 0; i < vlistener.size(); i++) {
				((ScheduleListener) vlistener.get(i)).notifyMessage(state);
			}
		}
	}

    /**
     * Linked and master-detail runs ignore the token.
     * 
     * @return
     */
    boolean ignoreToken() {

        // Linked (1) and master-detail (2) runs skip token registration and the CPU token.
        boolean b = (this.runType == 1 || this.runType == 2);

        if (JRLog.isTrace(6)) {
            JRLog.trace(6, this.toString() + "ignoreToken():" + b);
        }

        return b;
    }

    /**
	 * Create set engine.
	 * 
	 * @return
	 */
    private boolean createSetEngine() {

        // Returns true with a ready set engine. It gives false when the catalog or report set
        // cannot be loaded or the engine cannot be built, and those errors are already reported.
        // Unlike createEngine, it prepares engines for every report.
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, this.toString() + "createRptSetEngine()");
        }

        // The token is registered on every call, including when the engine is reused.
        if (!this.ignoreToken() && engine.getToken() != null) {
            engine.getToken().register(engine);
        }

        // The engine belongs to another report set, for example after setReportSet, so its memory
        // is freed and a new one is built below.
        if (setEngine != null && reportSet != null && reportSet != setEngine.getReportSet()) {
            setEngine.clearMem();
            setEngine = null;
        }

        // Reuse path. Both listener states are still sent, the current report's style group and
        // runtime info are refreshed, and initEngine copies the settings again.
        if (setEngine != null) {
            notifyListeners(1);
			notifyListeners(2);

			// Returns the current report name at index 0 and its view name at index 1.
			String[] rptName = ReportTools.getCurrentReportName(reportSet);
            // Set the style group.
            setStyleGroups(setEngine, new String[] { rptName[0] });

            RuntimeInfo roleInfo = engine.getRuntimeInfo(rptName[0]);
            if (roleInfo != null) {
                ((EngineEnvImpl) setEngine.getEngineEnv()).setRuntimeInfo(rptName[0], roleInfo);
            }
            this.initEngine();
            return true;
        }

        notifyListeners(1);

        // The catalog is loaded only when no universe is current yet.
        if (engine.getCurUniverse() == null && !engine.loadCatalog()) {
            return false;
        }
        
        notifyListeners(2);
        if (reportSet == null && !loadReportSet()) {
            return false;
		}
        
		long rptset = System.currentTimeMillis();
        try {
            // The environment carries session id, locale, time zone, encoding, NLS settings,
            // security data, where options, runtime infos and the shared query info into the new
            // engine.
            EngineEnvImpl engineEnv = new EngineEnvImpl(engine.getSID(), engine.getLocale(), engine.getTimeZone(), engine.getEncoding(), engine.getNLSApplyParamInfo(), -1, this.securityContext, securityData, 
									engine.whereName, engine.wherePortion, engine.getWherePortionOption(), engine.getWhereNameOption(), engine.getRuntimeInfos(), null, null, queryInfo, engine.getSingleThread());
            this.setEngine = new JRptSetEngine(engine.getReportName(), reportSet, engine.getCatalog(), engine.getDataService(), engine.getDataServiceOption(), engineEnv);
            
        } catch (JRScheduleException e) {
        	engine.reportError(e);
            return false;
        }

		// Linked and master-detail runs get no CPU token.
		if (!this.ignoreToken() && engine.getToken() != null) {
			this.setEngine.setCPUToken(engine.getToken());
		}

        this.initEngine();

        String[] rptName = ReportTools.getCurrentReportName(reportSet);
        // Set the style group.
        this.setStyleGroups(setEngine, new String[] { rptName[0] });
        RuntimeInfo roleInfo = engine.getRuntimeInfo(rptName[0]);
		if (roleInfo != null) {
			((EngineEnvImpl) setEngine.getEngineEnv()).setRuntimeInfo(rptName[0], roleInfo);
		}

        // Prepares engines for all reports in the set, not just the current one.
        setEngine.prepareReportEngines();
        
        long end = System.currentTimeMillis();
        if (JRLog.isTrace(4)) {
            JRLog.trace(4, "SCHEDULE_CRERPTENGINE, [ELAPSED]: " + (end - rptset) + " [ms]");
        }
        
        return true;
    }

    /**
     * Create engine for certain report view.
     * 
     * @param rptName
     *            The report name.
     * @param viewName
     *            The name of report view.
     * @return true if it success.
     * @throws JRScheduleException
     */
    private boolean createEngine(String rptName, String viewName) throws JRScheduleException {
		// Delegates with bursting off.
		return this.createEngine(rptName, viewName, false);
	}

	/**
	 * Create engine for certain report view.
	 * 
	 * @param rptName
	 *            The report name.
	 * @param viewName
	 *            The name of report view.
	 * @param isBurst
	 *            If in Bursting turn.
	 * @return true if it success.
	 * @throws JRScheduleException
	 */
	private boolean createEngine(String rptName, String viewName, boolean isBurst) throws JRScheduleException {
        // Like createSetEngine, but for one report view. It throws instead of returning false:
        // 134853 with the catalog name when the catalog fails, and 134854 with the report name
        // when the report set fails. It returns false only when the token check stops the engine.
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, this.toString() + "createRptSetEngine():rptName=" + rptName + ", viewName=" + viewName + ", isBursting=" + isBurst);
        }

        if (!this.ignoreToken() && engine.getToken() != null) {
            engine.getToken().register(engine);
        }

        long rptset = System.currentTimeMillis();
        if (setEngine != null && reportSet != null && reportSet != setEngine.getReportSet()) {
            setEngine.clearMem();
            setEngine = null;
        }

        if (setEngine != null) {
            notifyListeners(1);
            notifyListeners(2);
            
            setStyleGroups(setEngine, new String[] { rptName });

            RuntimeInfo roleInfo = engine.getRuntimeInfo(rptName);
            if (roleInfo != null) {
                ((EngineEnvImpl) setEngine.getEngineEnv()).setRuntimeInfo(
                        rptName, roleInfo);
            }
            this.initEngine();
            return true;
        }

        notifyListeners(1);
        
        if (engine.getCurUniverse() == null && !engine.loadCatalog()) {
			throw new JRScheduleException(134853, new String[] { engine.getCatName() }, null);
        }

        notifyListeners(2);
        if (reportSet == null && !loadReportSet()) {
            throw new JRScheduleException(134854, new String[] { engine.getReportName() }, null);
        }

        // Check the token before the engine is created.
        if (engine.getToken() != null) {
			long current = System.currentTimeMillis();
			try {
				// Passes the milliseconds spent since the method started. A JRStopEngineException
				// here returns false before any engine is built.
				engine.getToken().checkToken(engine, current - rptset, false);
			} catch (JRStopEngineException e) {
				return false;
			}
        }

        boolean didLoadReportSet = true;

        long start = System.currentTimeMillis();

		EngineEnvImpl engineEnv = new EngineEnvImpl(engine.getSID(), engine.getLocale(), engine.getTimeZone(),
				engine.getEncoding(), engine.getNLSApplyParamInfo(), -1,
				this.securityContext, securityData, engine.whereName, engine.wherePortion, engine.getWherePortionOption(), engine.getWhereNameOption(),
				engine.getRuntimeInfos(), null, null, queryInfo, engine.getSingleThread());
		// Bursting runs use the constructor variant that takes a trailing true.
		if (isBurst) {
			this.setEngine = new JRptSetEngine(engine.getReportName(), reportSet, engine.getCatalog(),
					engine.getDataService(), engine.getDataServiceOption(), engineEnv, true);
		} else {
			this.setEngine = new JRptSetEngine(engine.getReportName(), reportSet, engine.getCatalog(),
					engine.getDataService(), engine.getDataServiceOption(), engineEnv);
		}

		if (!this.ignoreToken() && engine.getToken() != null) {
			this.setEngine.setCPUToken(engine.getToken());
		}

		this.initEngine();

        setStyleGroups(setEngine, new String[] { rptName });
        // Prepares only the requested report view.
        setEngine.prepareReportEngines(rptName, viewName);

        if (didLoadReportSet) {
	        long end = System.currentTimeMillis();
	        if (JRLog.isTrace(4)) {
	            JRLog.trace(4, "SCHEDULE_CRERPTENGINE, [ELAPSED]: " + (end - start) + " [ms]");
	        }
        }
        return true;
    }

    /**
     * Create engine on report level.
     * 
     * @param rptNames
     * @param vRptViews
     * @return
     * @throws JRScheduleException
     */
    private boolean createEngine(String[] rptNames, Vector[] vRptViews) throws JRScheduleException {
        // Multi-report form of createEngine. It has the same reuse, reload and error codes, but
        // sets no runtime info on the reuse path.
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, this.toString() + "createRptSetEngine():rptName=" + Tools.toString(rptNames) + ", viewName=" + Tools.toString(vRptViews));
        }

        if (!this.ignoreToken() && engine.getToken() != null) {
            engine.getToken().register(engine);
        }

        if (setEngine != null && reportSet != null && reportSet != setEngine.getReportSet()) {
            setEngine.clearMem();
            setEngine = null;
        }

        if (setEngine != null) {
            notifyListeners(1);
            notifyListeners(2);
            
            setStyleGroups(setEngine, rptNames);
            this.initEngine();
            return true;
        }

        notifyListeners(1);
        
        if (engine.getCurUniverse() == null && !engine.loadCatalog()) {
			throw new JRScheduleException(134853, new String[] { engine.getCatName() }, null);
        }

        notifyListeners(2);
        if (reportSet == null && !loadReportSet()) {
            throw new JRScheduleException(134854, new String[] { engine.getReportName() }, null);
        }

        long start = System.currentTimeMillis();

        EngineEnvImpl engineEnv = new EngineEnvImpl(engine.getSID(), engine.getLocale(), engine.getTimeZone(), engine.getEncoding(), engine.getNLSApplyParamInfo(), -1, this.securityContext, securityData, 
				engine.whereName, engine.wherePortion, engine.getWherePortionOption(), engine.getWhereNameOption(), engine.getRuntimeInfos(), null, null, queryInfo, engine.getSingleThread());
        this.setEngine = new JRptSetEngine(engine.getReportName(), reportSet, engine.getCatalog(), engine.getDataService(), engine.getDataServiceOption(), engineEnv);

        if (!this.ignoreToken() && engine.getToken() != null) {
            this.setEngine.setCPUToken(engine.getToken());
        }

        this.initEngine();

        setStyleGroups(setEngine, rptNames);
        RuntimeInfo roleInfo = null;

		// A report's runtime info is set only when the report has at least one view listed, and
		// setting it again for further views repeats the same call.
		for (int i = 0; i < rptNames.length; i++) {
			roleInfo = engine.getRuntimeInfo(rptNames[i]);
			if (roleInfo != null) {
				for (int j = 0; j < vRptViews[i].size(); j++) {
					((EngineEnvImpl) setEngine.getEngineEnv()).setRuntimeInfo(rptNames[i], roleInfo);
				}
			}
		}

        // Prepares engines only for the listed reports and views.
        setEngine.prepareReportEngines(rptNames, vRptViews);
        long end = System.currentTimeMillis();

        if (JRLog.isTrace(6)) {
            JRLog.trace(6, this.toString() + "end of createRptSetEngine():rptName=" + Tools.toString(rptNames) + ", viewName=" + Tools.toString(vRptViews));
        }

        return true;
    }

    /**
     * Set style group.
     * 
     * @param rptSetEngine
     * @param rptNames
     */
    void setStyleGroups(JRptSetEngine rptSetEngine, String[] rptNames) {
        // Every listed report gets the JREngine's single style group.
        for (int i = 0; i < rptNames.length; i++) {
            ((EngineEnvImpl) rptSetEngine.getEngineEnv()).setStyleGroup(rptNames[i], engine.getStyleGroup());
        }
    }

    /**
     * Set style group for dhtml report.
     * 
     * @param rptSetEngine
     * @param rptNames
     */
    void applyDhtmlStyleGroups(JRptSetEngine rptSetEngine, String[] rptNames) {
		// Replaces a report's style group with its StyleGroupOfDHTML property when that value is
		// not blank. Whitespace-only values are ignored. Calling it after setStyleGroups is what
		// lets these values win.
		for (int i = 0; i < rptNames.length; i++) {
			JetRptReport rpt = rptSetEngine.getReportSet().getReport(rptNames[i]);
			String styleGroup = null;
			if (rpt != null && rpt.nameToProperty("StyleGroupOfDHTML") != null) {
				styleGroup = ((JetStringList) rpt.nameToProperty("StyleGroupOfDHTML")).get();
			}
			if (styleGroup != null && styleGroup.trim().length() > 0) {
				((EngineEnvImpl) rptSetEngine.getEngineEnv()).setStyleGroup(rptNames[i], styleGroup);
			}
		}
	}

    /**
     * Returns null while no set engine exists.
     */
    public JFieldValueNLSManager getNlsManager(String name, String view) {
        if (setEngine != null) {
            return setEngine.getNLSManager(name, view);
        }

        return null;
    }

    /**
     * Notify delete SetEngine of the report.
     * 
     * @param rptName
     *            The report name.
     */
    public void notifyDelete(String rptName) {
        // Frees memory for one report in the set engine, if there is one.
        if (setEngine != null) {
            setEngine.clearMem(rptName);
        }
    }

	/**
	 * Create the set engine from the given RSDInfo.
	 * 
	 * @param rsdInfo
	 *            The RSDInfo object.
	 * 
	 * @return true if the engine is ready, otherwise false.
	 */
    private boolean loadFromInfo(RSDInfo rsdInfo) {
        // Get current reportset.
        reportSet = rsdInfo.getRptSet(0);
        // The info's universe becomes the JREngine's universe before any engine is built.
        engine.setUniverse(rsdInfo.getUniverse());
        if (!this.ignoreToken() && engine.getToken() != null) {
            engine.getToken().register(engine);
        }

        // Check if set engine need clear memory.
        if (setEngine != null) {
            // An existing engine is kept as is when it already serves this report set or when the
            // info has no first set. In that case no listeners fire and no settings are applied
            // again.
            if (reportSet == null || reportSet == setEngine.getReportSet()) {
                return true;
            }
            setEngine.clearMem();
            setEngine = null;
        }

        notifyListeners(1);
        notifyListeners(2);

        long start = System.currentTimeMillis();
        // Convert cube automatically when needed.
        if (engine.isDhtmlInteract() || this.isRsd()) {
            JetRptReportSet[] rptSets = rsdInfo.getRptSets();
            for (int i = 0; i < rptSets.length; i++) {
                this.convertCubes(rptSets[i]);
            }
        }

        try {
            EngineEnvImpl engineEnv = new EngineEnvImpl(engine.getSID(), engine.getLocale(), engine.getTimeZone(), engine.getEncoding(), engine.getNLSApplyParamInfo(), -1, this.securityContext, securityData, 
					engine.whereName, engine.wherePortion, engine.getWherePortionOption(), engine.getWhereNameOption(), engine.getRuntimeInfos(), null, null, queryInfo, engine.getSingleThread());
            // The engine uses the info's first set name, its first report set and its universe.
            setEngine = new JRptSetEngine(rsdInfo.getRptSetNames()[0], rsdInfo.getRptSet(0), rsdInfo.getUniverse(),
                    engine.getDataService(), engine.getDataServiceOption(), engineEnv);
        } catch (JRScheduleException e) {
        	engine.reportError(e);
            return false;
        }

        // Uses the reduced applyStyleNls, not initEngine, so parameters and data drivers are not
        // copied for these runs.
        this.applyStyleNls();
        
        Map rpts = rsdInfo.getMainReportInfos();
        // Copies the main report names into an array. They serve as keys for the style group steps
        // below.
        String[] keys = new String[rpts.size()];
        Iterator iter = rpts.keySet().iterator();
        int i = 0;
        while (iter.hasNext()) {
            keys[i] = (String) iter.next();
            i++;
        }

        setStyleGroups(setEngine, keys);
        // DHTML style groups override the default group set just before.
        this.applyDhtmlStyleGroups(setEngine, keys);
        setEngine.prepareReportEngines(rsdInfo);

        long end = System.currentTimeMillis();
        if (JRLog.isTrace(4)) {
            JRLog.trace(4, "SCHEDULE_CRERPTENGINE, [ELAPSED]: " + (end - start) + " [ms]");
        }
        return true;
    }

    /**
	 * Create the set engine from the given bursting providor.
	 * 
	 * @param p
	 *            The RSDBurstingProvidor object.
	 * 
	 * @return true if the engine is ready, otherwise false.
	 */
    private boolean loadFromProvidor(RSDBurstingProvidor p) {
        // Get current reportset.
        reportSet = p.getReportSetEnv(0).getRptSetProvidor().getReportSet();
        // Same flow as loadFromInfo, with the report set and catalog coming from the bursting
        // provider.
        engine.setUniverse(p.getCatalogProvidor().getCatalog());
        if (!this.ignoreToken() && engine.getToken() != null) {
            engine.getToken().register(engine);
        }

        // Check if set engine need clear memory.
        if (setEngine != null) {
            if (reportSet == null || reportSet == setEngine.getReportSet()) {
                return true;
            }
            setEngine.clearMem();
            setEngine = null;
        }

        notifyListeners(1);
        notifyListeners(2);

        long start = System.currentTimeMillis();
        // Convert cube automatically when needed.
        if (engine.isDhtmlInteract() || this.isRsd()) {
            String[] rptSetNames = p.getReportSetNames();
            JetRptReportSet rptSet = null;
            for (int i = 0; i < rptSetNames.length; i++) {
				rptSet = p.getReportSetEnv(i).getRptSetProvidor().getReportSet();
                this.convertCubes(rptSet);
            }
        }

        try {
            EngineEnvImpl engineEnv = new EngineEnvImpl(engine.getSID(), engine.getLocale(), engine.getTimeZone(), engine.getEncoding(), engine.getNLSApplyParamInfo(), -1, this.securityContext, securityData, 
					engine.whereName, engine.wherePortion, engine.getWherePortionOption(), engine.getWhereNameOption(), engine.getRuntimeInfos(), null, null, queryInfo, engine.getSingleThread());
            // The engine name is the provider's first report set name.
            setEngine = new JRptSetEngine(p.getReportSetEnv(0).getReportSetName(), reportSet, engine.getCatalog(),
                    engine.getDataService(), engine.getDataServiceOption(), engineEnv);
        } catch (JRScheduleException e) {
        	engine.reportError(e);
            return false;
        }

        this.applyStyleNls();
        // Set the style groups
        String[] reportNames = p.getReportSetEnv(0).getReportNames();
        // Same steps as setStyleGroups followed by applyDhtmlStyleGroups, applied to the report
        // names of the first report set env.
        for (int i = 0; i < reportNames.length; i++) {
            ((EngineEnvImpl) setEngine.getEngineEnv()).setStyleGroup(
                    reportNames[i], engine.getStyleGroup());
        }
        for (int i = 0; i < reportNames.length; i++) {
            JetRptReport rpt = setEngine.getReportSet().getReport(reportNames[i]);
            String styleGroup = null;

            if (rpt != null && rpt.nameToProperty("StyleGroupOfDHTML") != null) {
                styleGroup = ((JetStringList) rpt.nameToProperty("StyleGroupOfDHTML")).get();
            }
            if (styleGroup != null && styleGroup.trim().length() > 0) {
                ((EngineEnvImpl) setEngine.getEngineEnv()).setStyleGroup(reportNames[i], styleGroup);
            }
        }
        this.setEngine.prepareReportEngines(p);

        long end = System.currentTimeMillis();
        if (JRLog.isTrace(4)) {
            JRLog.trace(4, "SCHEDULE_CRERPTENGINE, [ELAPSED]: " + (end - start) + " [ms]");
        }
        return true;
    }
    
    /**
     * Runs the report set.
     * 
     * @throws JRScheduleException
     *             The exception may be thrown to indicate that the JReportSet
     *             is not created or there is no current report in the JReportSet
     *             or failed to run the current report.
     */
    public void runReport() throws JRScheduleException {
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, this.toString() + "runReport()");
        }

        // A second run while the engine is running or stopping is refused. The
        // JRStopEngineException is reported, not thrown.
        if (setEngine != null && (setEngine.isRunning() || setEngine.isStopping())) {
			engine.reportError(new JRStopEngineException());
			return;
		}

        // A false result has already been reported, so the method just returns.
        if (!this.createSetEngine()) {
            return;
        }

        setEngine.setType(this.runType);

        // Report and view names come from the set engine, not from the arguments or the current
        // report.
        String[] reportNames = setEngine.getReportNames();
        if(reportNames == null) 
        	return;
        Vector[] vRptViews = setEngine.getViewNames(reportNames);

        String curRptName = reportSet.getCurReportId();
        String curRptView = reportSet.getReport(curRptName).getCurViewName();

        for (int i = 0; i < reportNames.length; i++) {
            if (!this.isReportAvailable(reportNames[i])) {
				JRScheduleException jrse = new JRScheduleException(2230044, new String[] { reportNames[i] }, null);
				if (JRLog.isError(3)) {
					JRLog.error(3, jrse);
				}
				throw jrse;
            }
        }

        try {
            // Any exception from beforeRun, including the exit case (2230050) for a false result,
            // is reported, logged and rethrown wrapped in JRScheduleException.
            if (!this.beforeRun(reportNames, vRptViews, (EngineExecuter) engine)) {
                JRExitFunctionException ex = new JRExitFunctionException(2230050);
                engine.reportError(ex);
                throw new JRScheduleException(ex);
            }
        } catch (Exception e) {
            engine.reportError(e);
            if (JRLog.isError(3)) {
                JRLog.error(3, e);
            }
            throw new JRScheduleException(e);
        }
        
        // Prepares the current views of opened reports at run level before the run starts.
        this.initOpenedReports(1);
        
        this.setEngine.getReportSetCenter().getUsedDataSet(1);

        // Prepare engine and running.
        this.setEngine.runReport(reportNames, vRptViews, runLevel, this.clearMap);
    }
    
    /** 
     * just get SQL statement  
     *
     */
    String getSql() {
    	// Returns the SQL of the current report view's engine. It gives "" when the catalog or
    	// report set cannot load or no set engine exists. A JRStopEngineException from the engine
    	// also leaves "".
    	String sql = "";
		if (engine.getCurUniverse() == null) {
			if (!engine.loadCatalog()) {
				return sql;
			}
		}

    	if (this.reportSet == null) {
    		if (!this.loadReportSet()) return sql; 
    	} 
    	
    	String[] rptName = ReportTools.getCurrentReportName(reportSet);
    	String[] rptNames = new String[] {rptName[0]};
    	Vector vec = new Vector();
    	vec.add(rptName[1]);
    	Vector[] vRptViews = new Vector[] {vec};
    	
    	if(this.setEngine != null){
    		try{
                JReportEngine je = this.getReportEngine(rptName[0], rptName[1]);
                sql = je.getOneSqlStatement();
            }catch(JRStopEngineException je){
            }
    	}
    	
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "JRSetEngine getSQL() " + sql);
		}
    	return sql;
    }
    /** 
     * Get Factory of oneQuery
     */
    private RptPsqlQuery getPsqlQuery(){
    	// Finds the query of the current report's first used data set. It looks up the data source
    	// in the catalog, then the queriable by query name. A factory results only when that
    	// queriable is a JetUQuery. It gives null when the report set fails, there are no data
    	// sets, or the queriable is something else.
    	JetUUniverse universe = engine.getCatalog();
    	if (universe == null && engine.loadCatalog()){
    		universe = engine.getCatalog();    		
    	}
    	
    	if (this.reportSet == null) {
    		if (!this.loadReportSet()) return null; 
    	}
    	
    	RptPsqlQuery queryFactory = null;
		if (this.reportSet != null){
			ReportLogic logic = ObjectLogicFactory.getReportLogic();
			List dataSets = logic.getUsedDataSet(this.reportSet.getCurReport());
			if (dataSets.size() > 0){
				JetRptDataSet dataSet = (JetRptDataSet)dataSets.get(0);
    			JetUQueriable queriable = universe.getDatabase(dataSet.getDataSourceName())
    					.getQueriableByResourceName(dataSet.getQueryName());
    			if (queriable != null){
    				if (queriable instanceof JetUQuery){
    					JetUQuery query = (JetUQuery) queriable;
						queryFactory = query.getPsqlQuery();
    				}
    			}
    		}
    	}  
    	
    	return queryFactory;

    }
    
    /**
     * Returns the where condition from the query factory, or null when there is none.
     */
    String getWhereCnd(){
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + " getWhereCnd()");
		}
		RptPsqlQuery factory = getPsqlQuery();
		if (factory != null){
			String whereCnd = factory.getWhereCnd();
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, this.toString() + " getWhereCnd():" + whereCnd);
			}
			return whereCnd;
		}
		return null;
	}
	
	/**
	 * Returns the inner-join condition from the query factory, or null when there is none.
	 */
	String getInnerJoinCnd(){
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + " getInnerJoinCnd()");
		}

		RptPsqlQuery factory = getPsqlQuery();
		if (factory != null){
			String innerJoinCnd = factory.getInnerJoinCnd();
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, this.toString() + " getInnerJoinCnd():" + innerJoinCnd);
			}
			return innerJoinCnd;
		}

		return null;
	}
    /**
	 * Open all report views of the current report set, then run it.
	 * @throws JRScheduleException 
	 * 
	 */
	public void runAllReport() throws JRScheduleException {
		// Opens every view first, so runReport, which takes report and view names from the set
		// engine, runs them all.
		ReportTools.openAllReportView(reportSet);
		this.runReport();
	}

    private boolean isReportAvailable(String reportName) {
        // Reports are always treated as available.
        return true;
    }

    /**
     * Run current report and notifies ScheduleListener.class.
     * 
     * @exception JRScheduleException
     */
    public void runCurrentReport() throws JRScheduleException {
		// Runs only the current report view. Listeners get state 1 or 2 only when the catalog or
		// report set has to load here. createEngine then checks both again.
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + "runCurrentReport()");
		}

		if (setEngine != null && (setEngine.isRunning() || setEngine.isStopping())) {
			engine.reportError(new JRStopEngineException());
			return;
		}
		
        if (engine.getCurUniverse() == null) {
            this.notifyListeners(1);
            if (!engine.loadCatalog()) {
                return;
            }
        }

        if (reportSet == null) {
            this.notifyListeners(2);
            if (!this.loadReportSet()) {
                return;
            }
        }

        String[] rptName = ReportTools.getCurrentReportName(reportSet);
        String[] rptNames = new String[] { rptName[0] };
        Vector vec = new Vector();
        vec.add(rptName[1]);
        Vector[] vRptViews = new Vector[] { vec };
        if (!this.isReportAvailable(rptName[0])) {
        	JRScheduleException jse = new JRScheduleException(
					2230044,
					new String[] { rptName[0] }, null);
        	if (JRLog.isError(3)) {
        		JRLog.error(3, jse);
			}
			throw jse;
        }

        // A false result means the token check stopped the engine, and the run ends silently.
        if (!this.createEngine(rptName[0], rptName[1])) {
            return;
        }
        
		this.setEngine.setType(this.runType);

		try {
			// Interruption is rethrown wrapped. Every other exception, including the exit case
			// built for a false result, is reported and ends the run without an exception.
			if (!this.beforeRun(rptNames, vRptViews, (EngineExecuter) engine)) {
				JRExitFunctionException ex = new JRExitFunctionException(
						2230050);
				engine.reportError(ex);
				throw new JRScheduleException(ex);
			}
		} catch (JRInterruptedException e) {
			engine.reportError(e);
			throw new JRScheduleException(e);
		} catch (Exception e) {
			engine.reportError(e);
			return;
		}

        // Prepares at run level and then runs only the current report view.
        this.prepareEngines(1, rptNames, vRptViews);
        
		this.setEngine.runReport(rptNames, vRptViews, runLevel, this.clearMap);
    }
    
	/**
	 * Run the specified report in the report set. All the current views of
	 * specified reports will be run.
	 * A RuntimeInfo object can be set to each report view in JRSetEngine.
	 * So, all RuntimeInfo object belong to a specified report should be
	 * same.
	 * 
	 * @param rptNames
	 *            Name of the report to be run.
	 * 
	 * @throws JREngineErrorException
	 * 
	 */
	public void runReport(Vector rptNames) throws JREngineErrorException, JRScheduleException {
		// A null or empty list is reported and thrown as JREngineErrorException. Otherwise each
		// named report runs in its current view.
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, this.toString() + "runReport " + rptNames);
		}

		// When there are not report to be run
		if (rptNames == null || rptNames.size() == 0) {
			engine.reportErrorDetail(new JREngineErrorException(), "void reports name list:" + rptNames);
			throw new JREngineErrorException();
		} else {
			// A busy engine is reported with JRStopEngineException and the call returns.
			if (setEngine != null && (setEngine.isRunning() || setEngine.isStopping())) {
				engine.reportError(new JRStopEngineException());
				return;
			}

		    if (engine.getCurUniverse() == null) {
	            if (!engine.loadCatalog()) {
	                return;
	            }
	        }
			
			// toArray always gives an array here, so runReport receives each name with its current
			// view from getAllViewNames.
			String[] names = (String[]) rptNames.toArray(new String[0]);
			if(names != null){
			    runReport(names, getAllViewNames(names));
			}
		}
	}
    
    /**
     * Run the specified reports in the report set. All the current views of
     * specified reports will be run.
     * A RuntimeInfo object can be set to each report view in JRSetEngine.
     * So, all RuntimeInfo object belong to a specified report should be
     * same.
     * @param rptNames Names of the reports to be run.
     * @param viewNames Names of the report views to be run
     * 
     */
    public void runReport(String[] rptNames, Vector[] viewNames) throws JRScheduleException {
        // Runs the given reports and views. The engine is created before the availability check.
        // beforeRun failures are handled as in runCurrentReport: interruption is rethrown wrapped,
        // everything else is reported and returns.
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, this.toString() + "runReport " + Tools.toString(rptNames));
        }
		
		if (setEngine != null && (setEngine.isRunning() || setEngine.isStopping())) {
			engine.reportError(new JRStopEngineException());
			return;
		}

        if (!this.createEngine(rptNames, viewNames)) {
            return;
        }
        
		for (int i = 0; i < rptNames.length; i++) {
			if (!this.isReportAvailable(rptNames[i])) {
				JRScheduleException jse = new JRScheduleException(
						2230044,
						new String[] { rptNames[i] }, null);
				if (JRLog.isError(3)) {
					JRLog.error(3, jse);
				}
				throw jse;
			}
		}

		this.setEngine.setType(runType);
		try {
			if (!this.beforeRun(rptNames, viewNames, (EngineExecuter) engine)) {
				JRExitFunctionException ex = new JRExitFunctionException(2230050);
				engine.reportError(ex);
				throw new JRScheduleException(ex);
			}
		} catch (JRInterruptedException e) {
			engine.reportError(e);
			throw new JRScheduleException(e);
		} catch (Exception e) {
			engine.reportError(e);
			if (JRLog.isError(3)) {
				JRLog.error(3, e);
			}
			return;
		}

        this.prepareEngines(1, rptNames, viewNames);
		this.setEngine.getUsedDataSetNames();

		this.setEngine.runReport(rptNames, viewNames, runLevel, this.clearMap);
    }

    /**
     * Check whether any data set used by the reports has record security.
     * @param rptNames
     * @param vRptViews
     * @return true if record security is found.
     */
    private boolean hasRecordSecurity(String[] rptNames, Vector[] vRptViews) {
        // Returns true as soon as a used data set has record security, or its report has record
        // security in a sub-report. Reports with no used data sets are skipped, so their
        // sub-reports are not checked.
        JetRptReport rpt = null;
        ReportLogic rLogic = ObjectLogicFactory.getReportLogic();

        Vector used = null;
        JetRptDataSet jds = null;
        for (int i = 0; i < rptNames.length; i++) {
            rpt = reportSet.getReport(rptNames[i]);
            List usedDS = rLogic.getUsedDataSet(rpt);
            used = new Vector(usedDS);

            // No used Dataset.
            if (used.isEmpty()) {
                continue;
            }

            for (int j = 0; j < used.size(); j++) {
                jds = (JetRptDataSet) used.get(j);

                if (jds.hasRecSec() || rLogic.hasRecSecInSubReport(rpt)) {
                    return true;
                }
            }
        }

        return false;
    }

	/**
	 * Check whether all data sets should be bound.
	 * 
	 * @param rptNames
	 * @param rptViewNames
	 * 
	 * @return
	 */
    private boolean needAllDataSets(String[] rptNames, Vector[] rptViewNames) {
		// Level 2 always binds all data sets. Below that, all are bound when parameters were
		// fetched (beforeRunFlag) or record security exists. Otherwise a catalog with
		// cross-reference applied raises runLevel to 2 and binds all. Example: level 1, no
		// parameters fetched, no record security, no cross-reference gives false.
		boolean ret = false;
		if (this.runLevel == 2) {
			return true;
		}

		if (!this.beforeRunFlag && !this.hasRecordSecurity(rptNames, rptViewNames)) {
			if (this.engine.getCatalog() != null && this.engine.getCatalog().isCrossRefApply()) {
				this.runLevel = 2;
				ret = true;
			} else if (this.runLevel == 2) {
				ret = true;
			}
		} else {
			ret = true;
		}

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "JRSetEngine check parse template: " + ret + ", level is " + this.runLevel);
		}

		return ret;
	}
    
    /**
     * Use a RSDInfo to the report set.
     * 
     * @param rsdInfo
     *            The RSDInfo object.
     */
    public void runReport(RSDInfo rsdInfo) {
        // Runs every opened report of the info in its current view. No beforeRun step takes place.
        // Failures are reported, not thrown.
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, this.toString() + "runReport " + rsdInfo);
        }
        
        if (!this.loadFromInfo(rsdInfo)) {
            return;
        }

        this.setEngine.setType(this.runType);
        ReportSetCenter rptSetCenter = setEngine.getReportSetCenter();
        String[] rptNames = setEngine.getReportSet().getOpenedRptNames();
        Vector[] arrRptViews = new Vector[rptNames.length];
        for (int i = 0; i < rptNames.length; i++) {
            JetRptReport rpt = rptSetCenter.getReportCenter(rptNames[i]).getReport();
            Vector vRptViews = new Vector();
            vRptViews.addElement(rpt.getCurViewName());
            arrRptViews[i] = vRptViews;
        }
        try {
			// A preparation failure is reported and nothing runs.
			this.prepareEngines(1, rptNames, arrRptViews);
		} catch (JRScheduleException e) {
			engine.reportError(e);
			return;
		}

        Vector vRptViews = null;
        for (int i = 0; i < rptNames.length; i++) {
            vRptViews = arrRptViews[i];
            for (int j = 0; j < vRptViews.size(); j++) {
                String rptName = rptNames[i];
                String viewName = (String) vRptViews.elementAt(j);
                // Each report view is started by its own call, in report order.
                this.setEngine.runReport(rptName, viewName);
            }
        }
    }

    /**
     * Use a RSDBurstingProvidor to the report set.
     * 
     * @param p
     *            The RSDBurstingProvidor object.
     */
    public void runPLSReportResult(RSDBurstingProvidor p) {
        // Same as the RSDInfo run, with the engine built from a bursting provider.
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, this.toString() + "runReport " + p);
        }
        
        if (!this.loadFromProvidor(p)) {
            return;
        }

        this.setEngine.setType(this.runType);
        ReportSetCenter rptSetCenter = setEngine.getReportSetCenter();
        String[] rptNames = setEngine.getReportSet().getOpenedRptNames();
        Vector[] arrRptViews = new Vector[rptNames.length];
        for (int i = 0; i < rptNames.length; i++) {
            JetRptReport rpt = rptSetCenter.getReportCenter(rptNames[i]).getReport();
            Vector vRptViews = new Vector();
            vRptViews.addElement(rpt.getCurViewName());
            arrRptViews[i] = vRptViews;
        }
        try {
			this.prepareEngines(1, rptNames, arrRptViews);
		} catch (JRScheduleException e) {
			engine.reportError(e);
			return;
		}

        Vector vRptViews = null;
        for (int i = 0; i < rptNames.length; i++) {
            vRptViews = arrRptViews[i];
            for (int j = 0; j < vRptViews.size(); j++) {
                String rptName = rptNames[i];
                String viewName = (String) vRptViews.elementAt(j);
                this.setEngine.runReport(rptName, viewName);
            }
        }
    }
    
    /**
     * Loads and prepares the opened reports of the info at run level without running them. Reports
     * without a report center keep a null entry in the view array.
     */
    public void preRunReport(RSDInfo rsdInfo) {
        if (!this.loadFromInfo(rsdInfo)) {
            return;
        }

        this.setEngine.setType(this.runType);
        ReportSetCenter rptSetCenter = setEngine.getReportSetCenter();
        String[] rptNames = setEngine.getReportSet().getOpenedRptNames();
        Vector[] arrRptViews = new Vector[rptNames.length];
        for (int i = 0; i < rptNames.length; i++) {
            ReportCenter reportCenter = rptSetCenter.getReportCenter(rptNames[i]);
            if (reportCenter == null) {
                continue;
            }

            JetRptReport rpt = reportCenter.getReport();
            Vector vRptViews = new Vector();
            vRptViews.addElement(rpt.getCurViewName());
            arrRptViews[i] = vRptViews;
        }

        try {
			this.prepareEngines(1, rptNames, arrRptViews);
		} catch (JRScheduleException e) {
			engine.reportError(e);
            return;
		}
    }

    /**
     * Gets the current report reportSet.
     * 
     * @return The current reportSet.
     */
    public JetRptReportSet getReportSet() {
        return reportSet;
    }
    
    /**
     * A null view name means the report's current view. It returns null when there is no set
     * engine, no engine for the report, or no report to read the current view from.
     */
    JReportEngine getReportEngine(String rptName, String viewName) {
		if (setEngine != null) {
			JRSReportEngine rptEngine = setEngine.getReportEngine(rptName);
			if (rptEngine != null) {
				if (viewName == null) {
					JetRptReport jrpt = rptEngine.getReport();
					if (jrpt == null) {
						return null;
					}
					viewName = jrpt.getCurViewName();
				}
				return rptEngine.getViewEngine(viewName);
			}
		}

		return null;
    }

	/**
	 * This function returns the error Code of the current report engine
	 * 
	 * @return the error Code if found and -1 if no engine.
	 */

	public int getEngineErrorCode() {
		// Uses the current report of the loaded set.
		return getEngineErrorCode(reportSet.getCurReportId());
	}

	/**
	 * This function returns the error Code of the specified report's report engine
	 * 
	 * @param rptName
	 * @return the error Code if found and -1 if no engine.
	 */

	public int getEngineErrorCode(String rptName) {
		// Uses the current view of the named report.
		return getEngineErrorCode(rptName, reportSet.getReport(rptName).getCurViewName());
	}

	/**
	 * Returns 0 when a communicator exists and the JREngine holds no error. It returns -1 when
	 * getting the communicator fails, it is null, or an error is set. The communicator is
	 * requested with a page filter.
	 */
	public int getEngineErrorCode(String reportName, String viewName) {
		Communicator comm = null;
		
		try {
			comm = this.getCommunicator(reportName, viewName, true);	
		} catch(JRInterruptedException e) {
			engine.reportError(e);
			throw e;
		} catch(Exception e) {
			JRLog.error(5, e);
			return -1;
		}
		if (engine.engineError == null && comm != null) {
			if (!engine.getSingleThread()) {
				// With several threads, the error is checked again while holding the
				// communicator's lock. An error that appeared meanwhile faults the communicator
				// and gives -1.
				synchronized (comm) {
					if (engine.engineError != null) {
						try {
							((JCommunicator)comm).fault();
						} catch(JRInterruptedException e) {
							engine.reportError(e);
							throw e;
						} catch(Exception e) {
							JRLog.error(5, e);
						}
						return -1;
					} 
					
					return 0;
				}
			} else {
				return 0;
			}
		} 
		return -1;
	}

	/**
	 * To runLevel only get all parameters.
	 * 
	 * @param type
	 *            It maybe 0: current report; 1: all opened reports and 2:
	 *            all reports in report set.
	 * @return
	 */
	Vector getParameters(int type) {
		// Prepares engines at parameter level for the reports chosen by type (0 current, 1 opened,
		// 2 all) and returns their parameter descriptors. It gives null on any failure or unknown
		// type. A non-empty result sets beforeRunFlag, which makes later runs bind all data sets.
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "getParameters() rptStatus=" + type);
		}

		engine.prepareParameters();
		if (!this.createSetEngine()) {
			return null;
		}

		this.setEngine.setType(this.runType);
		try {
			this.initReportSet(0, type);
		} catch (JRScheduleException e) {
			engine.reportError(e);
			return null;
		}

		String[] rptNames = null;
		switch (type) {
		case 0:
			rptNames = new String[] { reportSet.getCurReportId() };
			break;
		case 1:
			rptNames = reportSet.getOpenedRptNames();
			break;
		case 2:
			rptNames = reportSet.getAllReportsName();
			break;
		default:
			return null;
		}

		if (rptNames == null || rptNames.length == 0) {
			return null;
		}

		Vector parameterDesc = setEngine.getParameters(rptNames);

		if (parameterDesc != null && parameterDesc.size() > 0) {
			beforeRunFlag = true;
		}
		
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "end getParameters() " + parameterDesc);
		}
		return parameterDesc;

	}
	
	@Override
	public String toString() {
		return this.getClass().getName() + '@' + engine + '@';
	}
    
	/**
	 * Get all parameter names of report view.
	 * @param type
	 * @return
	 */
    Hashtable getParameterNames(int type) {
        // Maps each report name to its parameter names. An initReportSet failure is reported, but
        // the method still continues. A single report is filtered with filterParamDescs, and
        // several reports with filterReportParamDescs.
        engine.prepareParameters();
        if (!this.createSetEngine()) {
            return null;
        }
        
        this.setEngine.setType(this.runType);
    
        try {
            this.initReportSet(0, type);
        } catch (JRScheduleException e) {
            engine.reportError(e);
        }
    
        String[] rptNames = null;
        switch (type) {  	
        case 0:
            rptNames = new String[] { reportSet.getCurReportId() };
            break;
        case 1:
            rptNames = reportSet.getOpenedRptNames();
            break;
        case 2:
            rptNames = reportSet.getAllReportsName();
            break;
        default:
            return null;
        }
    
        if (rptNames == null || rptNames.length == 0) {
            return null;
        }
    
        Hashtable sets = new Hashtable();
        if (rptNames.length == 1) {
            Vector paramDesc = setEngine.getParameters(rptNames[0]);
            // A report without parameters still gets an entry, with an empty list.
            if (paramDesc == null) {
                paramDesc = new Vector();
            }
            Vector vec = new Vector();
            Vector param = engine.filterParamDescs(paramDesc, false, true, false, true);
            
			for (int i = 0; i < param.size(); i++) {
				vec.add(((ParamDesc) param.get(i)).getName());
			}
            
            sets.put(rptNames[0], vec);
            return sets;
        }
    
        for (int i = 0; i < rptNames.length; i++) {
            Vector paramDesc = setEngine.getParameters(rptNames[i]);
            if (paramDesc == null) {
                paramDesc = new Vector();
            }
    
            Vector vec = new Vector();
            Vector param = engine.filterReportParamDescs(paramDesc, false, true, true);
			for (int j = 0; j < param.size(); j++) {
				vec.add(((ParamDesc) param.get(j)).getName());
			}
            
            sets.put(rptNames[i], vec);
        }
    
        return sets;
    }

    /**
	 * Get the parameter descriptions of the reports list. The rport can run by
	 * user with this method.
	 * 
	 * @param rptNames
	 *            It maybe one or more report names list or report set name.
	 *            Each in list will to be obtained parameter descriptions.
	 * @return the parameter descriptions of the reports.
	 */
    Vector getParameters(String[] rptNames) throws JRScheduleException {

    	// Prepares the named reports at parameter level in their current views. A null or empty
    	// list gives null, but only after the set engine has been created.
    	if (JRLog.isTrace(6)){
    		JRLog.trace(6, "getParameters() rptNames=" + Tools.toString(rptNames));
    	}

        engine.prepareParameters();
        
        if (!this.createSetEngine()) {
            return null;
        }
        
        this.setEngine.setType(this.runType);

		if (rptNames == null || rptNames.length == 0) {
			return null;
		}

		// getAllViewNames throws for an unknown report name, so a bad name stops the call before
		// any parameters are read.
		this.prepareEngines(0, rptNames, this.getAllViewNames(rptNames));
        Vector param = setEngine.getParameters(rptNames);
		if (param != null && param.size() > 0) {
			beforeRunFlag = true;
		}
		if (JRLog.isTrace(6)){
			JRLog.trace(6, "end getParameters() rptNames=" + Tools.toString(rptNames));
		}

		return param;
	}

    /**
     * Covers all reports in the set (type 2).
     */
    public Vector getParameters() {
        return getParameters(2);
    }
    
	/**
	 * Returns the engine's communicator without any page filtering. It gives null when there is no
	 * set engine, no view engine, or communicators are not available.
	 */
	public Communicator getCommunicator(String rptName, String viewName) {
        Communicator communicator = null;
        if (setEngine != null) {
            JReportEngine jre = this.getReportEngine(rptName, viewName);
            if (jre != null && engine.isCommunicatorAvailable()) {
                communicator = jre.getCommunicator();
            }
        }
        return communicator;
    }
    
    public Communicator getCommunicator(String rptName, String viewName, 
    		boolean isAddPageFilter) {
		if (setEngine == null){
			return null;
		}
		
		JReportEngine jre = getReportEngine(rptName, viewName);
		if (jre != null && engine.isCommunicatorAvailable()) {            
			Communicator communicator = jre.getCommunicator();
			boolean hasSecurity = jre.hasSecurity();

            // Filtering applies only when the view has security and a session id exists. The
            // communicator is then registered with the JREngine even if no filter is requested.
            if (communicator != null && hasSecurity && engine.getSID()!= null) {  
            	engine.registerCommunicator(communicator);
            	PageACL acl = null;
            	if (isAddPageFilter) {
            		acl = jre == null ? null : jre.getPageACL();
            	}            	
                if (acl != null) {
                    int[] result = acl.get(
							engine.getSID(), securityData);
                    if (result != null) {
                        // Wraps the communicator so only the pages returned by the ACL for this
                        // session stay visible. A null page list becomes an empty array.
                        communicator = new PageFilter(communicator, result);
                    } else {
                        communicator = new PageFilter(communicator,
                                new int[0]);
                    }
                }
            }
			return communicator;
		} else {
			return null;
		}
    }
    
    
    /**
     * Get all drill mapping names of the specified object in the report.
     * @param rptName
     * @param jrpto
     * @return
     */
    String[] getDrillMappingNames(String rptName, JetRptObject jrpto){
        // Drill mapping names come from the set engine, or null without one.
        if(setEngine != null){
            return setEngine.getAvailableDrillMappingName(rptName, jrpto);
        }else{
            return null;
        }
    }
    
    /**
     * Return the available group field of current view.
     */
    Vector getAvlGroupFields() {
        // Tries to create the set engine when missing and returns null if that fails. Group fields
        // are read from the data set bound to the body of the current report view.
        if (setEngine == null) {
            this.createSetEngine();
        }
        if (setEngine == null) {
            return null;
        }

        this.setEngine.setType(this.runType);
        String[] rptName = ReportTools.getCurrentReportName(reportSet);
        ReportCenter rptCenter = this.setEngine.getReportSetCenter().getReportCenter(rptName[0]);
        JetRptDataSet ds = (JetRptDataSet) rptCenter.getReportViewCenter(rptName[1]).getReportView().getRptBody().dataSet.getObject();
        return Tools.toVector(setEngine.getAllAvailableGroupFieldName(ds));
    }
    
    /**
     * Run the report view, which the engine can not be created current.
     * @param li
     * @param tmpLinkDomain
     * @param parentEngine
     * @throws JRScheduleException
     */
    boolean runLinkedReport(LinkInfo li, List tmpLinkDomain, JReportEngine parentEngine) throws JRScheduleException {
        // Marks the run as linked (runType 1) so no token is used. When the link asks for it, the
        // parent's style group is copied to the JREngine before the engine is created. The engine
        // is prepared but not run here.
        this.runType = 1;

        String destRpt = li.getRptName(reportSet);
        String destRptView = li.getViewName(reportSet);
        String[] rptNames = new String[] { destRpt };
        
        Vector[] vRptViews = new Vector[] { new Vector() };
        vRptViews[0].addElement(destRptView);

        if (li.isTransferStyle()) {
            String styleGroup = parentEngine.getReportViewCenter().getStyleGroup();
            engine.setStyleGroup(styleGroup);
        }

        if (!this.createEngine(rptNames, vRptViews)) {
            return false;
        }

        this.setEngine.setType(1);
        this.setEngine.setParentEngine(parentEngine);
        this.setEngine.setLinkInfo(li);
        this.setEngine.setLinkInfos(tmpLinkDomain);
        ((EngineEnvImpl) this.setEngine.getEngineEnv()).setUserName(engine.userName);
        // The report set shares the parent set engine's universe, so the linked report resolves
        // against the same catalog.
        reportSet.setUniverse(parentEngine.getReportViewCenter().getRptCenter().getRptSetCenter().getRptSetEngine().getUniverse());

        this.setEngine.setKey(engine.getKey());
		this.setEngine.setUID(engine.getUID());
		this.setEngine.setCallerId(engine.getCallerId());
		
        this.prepareEngines(1, rptNames, vRptViews);
		// Style and NLS are applied to the linked view only when the parent is not DHTML.
		if (!parentEngine.isDHTML()) {
			this.setEngine.applyStyleNls(destRpt, destRptView);
		}
		
		this.setEngine.setSortMemorySize(sortMemorySize);

        NLSApplyParam nlsInfo = engine.getNLSApplyParamInfo();
		try {
			// Reloads the NLS bundle as initEngine does, and then sets it on the environment
			// again.
			nlsInfo.setNLSBundle(NLSResourceBundleManager.loadReportNLSBundle(engine.getReportName(), nlsInfo == null ? null : nlsInfo.getLocale(), null));
			if (nlsInfo.getLocale() == null) {				
				nlsInfo.setLocale(engine.getLocale());
			}
		} catch (IOException e) {
			JRLog.error(5, e);
		}
        ((EngineEnvImpl) this.setEngine.getEngineEnv()).setNLSParam(nlsInfo);

		return true;
    }
    
    /**
     * Run the detail report view of a master-detail relation.
     * @param mdInfo
     * @param parentEngine
     * @throws JRScheduleException
     */
    boolean runMasterDetail(MasterDetailInfo mdInfo, JReportEngine parentEngine) throws JRScheduleException {
        // Master-detail form of runLinkedReport (runType 2). It transfers no style and applies no
        // style NLS to the view.
        this.runType = 2;

        String destRpt = mdInfo.getDetailRptName();
        String destRptView = mdInfo.getDetailViewName();
        String[] rptNames = new String[] { destRpt };
        Vector[] vRptViews = new Vector[] { new Vector() };
        vRptViews[0].addElement(destRptView);

        if (!this.createEngine(rptNames, vRptViews)) {
            return false;
        }

        this.setEngine.setType(2);
        this.setEngine.setParentEngine(parentEngine);
        this.setEngine.setMasterDetailInfo(mdInfo);
        ((EngineEnvImpl) this.setEngine.getEngineEnv()).setUserName(engine.userName); 
        reportSet.setUniverse(parentEngine.getReportViewCenter().getRptCenter().getRptSetCenter().getRptSetEngine().getUniverse());

		this.setEngine.setSortMemorySize(sortMemorySize);
		
		this.setEngine.setKey(engine.getKey());
		this.setEngine.setUID(engine.getUID());
		this.setEngine.setCallerId(engine.getCallerId());
		
        this.prepareEngines(1, rptNames, vRptViews);

        NLSApplyParam nlsInfo = engine.getNLSApplyParamInfo();
		try {
			nlsInfo.setNLSBundle(NLSResourceBundleManager.loadReportNLSBundle(engine.getReportName(), nlsInfo == null ? null : nlsInfo.getLocale(), null));
			if (nlsInfo.getLocale() == null) {				
				nlsInfo.setLocale(engine.getLocale());
			}
		} catch (IOException e) {
			JRLog.error(5, e);
		}
		((EngineEnvImpl) this.setEngine.getEngineEnv()).setNLSParam(nlsInfo);
		return true;
    }

    /**
     * Stop all reports run in set.
     * 
     */
	public void stopReportSet() {
        // Stops every report once. A second call while stopping returns at once. Each report's
        // current-view communicator is marked as stopping. The engine is cleared only when stop
        // returned true.
        if (setEngine != null) {
            if(setEngine.getReportSet() == null)
                return;
            
            String[] rptNames = setEngine.getReportSet().getAllReportsName();
            
			if (setEngine.isStopping()) {
				return;
			}
            // Do the stop actions.
            boolean result = setEngine.stop();
            
            Communicator coms = null;
            for (int i = 0; i < rptNames.length; i++) {
                coms = getCommunicator(rptNames[i], null);
                
                if (coms != null) {
                    coms.setBeStopping(true);
                }
            }	
			if (result) {
				setEngine.clear();
			}
		}
	}

    /**
     * Stop the specified reports run in report set.
     * @param rptNames
     * @param vRptViews the view names want to be stoped in the rpt.
     * 
     */
	public void stopReport(String[] rptNames, Vector[] vRptViews) {
		// A null view array means each report's current view. If that lookup fails, the error is
		// only logged.
		if (setEngine == null) {
			return;
		}

		if (setEngine.isStopping()) {
			return;
		}
		
		// Get the current view of each report if null is passed.
		if (vRptViews == null) {
			try{
				vRptViews = getAllViewNames(rptNames);		
			} catch (JRScheduleException jse) {
				JRLog.error(5, jse);
			}
		}
		// Do the stop actions.
		boolean result = setEngine.stop(rptNames, vRptViews);

		Communicator coms = null;
		Vector tmp = null;
		for (int i = 0; i < rptNames.length; i++) {
			// Marks the communicator of every stopped view, so readers see that the run is ending.
			tmp = vRptViews[i];
			for (int j = 0; j < tmp.size(); j++) {
				coms = getCommunicator(rptNames[i], (String) tmp.get(j));

				if (coms != null) {
					coms.setBeStopping(true);
				}
			}
		}	
		if (result) {
			setEngine.clear();
		}
	}
	
	/**
	 * Get current view name of given report.
	 * 
	 * @param rptName
	 * @return
	 */
	String currentViewName(String rptName){
		// Returns null when there is no report set or the report is unknown.
		if (reportSet != null) {
			JetRptReport jrpt = reportSet.getReport(rptName);
			return jrpt == null ? null : jrpt.getCurViewName();
		}
		return null;
	}
	
	/**
	 * Stop the specified report run in report set.
	 * @param rptName
	 * @param viewName
	 * 
	 */
	public void stopReport(String rptName, String viewName) {
		// Stops one view. A null view means the report's current view. The engine is cleared only
		// when stop returned true.
		if (setEngine != null) {
			if (setEngine.isStopping()) {
				return;
			}

			if (viewName == null) {
				viewName = this.currentViewName(rptName);
			}

			// Do the stop actions.
			boolean result = setEngine.stop(rptName, viewName);

			Communicator coms = getCommunicator(rptName, viewName);
			if (coms != null) {
				coms.setBeStopping(true);
			}

			if (result) {
				setEngine.clear();
			}
		}
    }
	
	/**
	 * The calling thread is ignored, so a report thread that stops its own set does not wait on
	 * itself.
	 */
	private boolean hasAliveThreads(){
        if (setEngine != null) {
        	Thread[] threads = setEngine.getAllThreads();
        	if (threads  != null && threads.length > 0) {
        		for (int i = 0; i < threads.length; i++) {
        			if (threads[i] != null && threads[i] != Thread.currentThread()) {
        				if (threads[i].isAlive()){
        					return true;
        				}       				
        			} 
        		}
        	}
        }
		
		return false;
	}
    
	/**
	 * Interrupt all threads of the reportset, wait for them to end,
	 * then force the remaining ones to stop.
	 * @param timeOut_ms the max time(milliseconds) for waiting 
	 *        the running threads stop
	 * @throws JRInterruptedException when exception occur sometimes
	 */
	public void stopAllThreads(int timeOut_ms) {
		// Interrupts every thread, then waits in 500 ms steps while any thread other than the
		// caller is alive. The number of steps is timeOut_ms / 500, so 1800 gives 3 steps (at most
		// 1500 ms) and anything under 500 gives no wait. Threads still alive are then forced to
		// stop.
		if (setEngine == null) {
			return;
		}
		
		int duration = 500;
		int maxTime = timeOut_ms / duration;
		int curTime = 0;
		
		Thread[] threads = setEngine.getAllThreads();
		
		JRInterruptedException exception = null;
		
		if (threads  != null && threads.length > 0) {
			for (int i = 0; i < threads.length; i++) {
				if (threads[i] != null) {
					try {
						if (JRLog.isTrace(6)) {
							JRLog.trace(6, 
									"interrupt thread: " + threads[i].toString());
						}
						// A JRInterruptedException from interrupt is kept and rethrown at the end.
						// Any other Throwable is ignored so the remaining threads still get
						// interrupted.
						threads[i].interrupt();
					} catch (JRInterruptedException ex) {
						exception = ex;
					} catch (Throwable e) {
					
					}	
				}
			}
		}
		
		synchronized(this) {
			while(curTime < maxTime && hasAliveThreads()){
				try {
					// Waiting on this object releases its lock between checks. An interrupted wait
					// is not counted as a step.
					this.wait(duration);
					curTime++;
				} catch (InterruptedException e) {
					
				}
			}
		}
		
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "wait stop threads in : " 
					+ curTime * duration + "ms");
		}
		
		// Fetch the threads again and force the remaining ones to stop.
		threads = setEngine.getAllThreads();
		if (threads  != null && threads.length > 0) {
			for (int i = 0; i < threads.length; i++) {
				if (threads[i] != null) {
					if (threads[i].isAlive()) {
						try {
							if (JRLog.isTrace(6)) {
								JRLog.trace(6, 
										"stop thread: " + threads[i].toString());
							}
							threads[i].stop();
						} catch (JRInterruptedException ex) {
							exception = ex;
						} catch (Throwable e) {
						
						}			
					}	
				}
			}
		}
		
		if (exception != null) {
			throw exception;
		}
	}
	
	/**
	 * Interrupt all threads of the reportset, wait for them to end,
	 * then force the remaining ones and the given thread to stop.
	 * 
	 * @param t the current thread.
	 * @param timeOut_ms the max time(milliseconds) for waiting 
	 *        the running threads stop
	 * @throws JRInterruptedException when exception occur sometimes
	 */
	public void stopAllThreads(Thread t, int timeOut_ms) {
		// Same as stopAllThreads(int), except the forced stop uses the first thread list and
		// ignores every Throwable. Afterwards the given thread is also stopped, unless it is the
		// caller.
		if (setEngine == null) {
			return;
		}
		Thread[] threads = setEngine.getAllThreads();
		
		int duration = 500;
		int maxTime = timeOut_ms / duration;
		int curTime = 0;
		
		JRInterruptedException exception = null;
		
		if (threads  != null && threads.length > 0) {
			for (int i = 0; i < threads.length; i++) {
				if (threads[i] != null) {
					try {
						if (JRLog.isTrace(6)) {
							JRLog.trace(6, 
									"interrupt thread: " + threads[i].toString());
						}
						threads[i].interrupt();
					} catch (JRInterruptedException ex) {
						exception = ex;
					} catch (Throwable e) {
					
					}	
				}
			}
		}
		
		synchronized(this) {
			while(curTime < maxTime && hasAliveThreads()){
				try {
					this.wait(duration);
					curTime++;
				} catch (InterruptedException e) {
					
				}
			}
		}
		
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "wait stop threads in : " 
					+ curTime * duration + "ms");
		}
		
		if (threads  != null && threads.length > 0) {
			for (int i = 0; i < threads.length; i++) {
				if (threads[i] != null) {
					if (threads[i].isAlive()) {
						try {
							if (JRLog.isTrace(6)) {
								JRLog.trace(6, 
										"stop thread: " + threads[i].toString());
							}
							threads[i].stop();
						} catch (Throwable e) {
						
						}			
					}	
				}
			}
		}
		
		// The caller's own thread is skipped, so this method cannot stop the thread running it.
		if (t != null && t != Thread.currentThread()) {
			try {
				if (JRLog.isTrace(6)) {
					JRLog.trace(6, "stop user thread: " 
							+ t.toString());
				}
				t.stop();
			} catch (Throwable e) { }
		}
		
		if (exception != null) {
			throw exception;
		}
	}
	
	
	/**
	 * Release the set engine and, unless it was set from outside, the loaded report set.
	 * 
	 */
	public void clearMem(){
		// Releases the set engine. It frees the report set only when it was loaded here (not the
		// set passed to setReportSet), after detaching its universe.
		if (setEngine != null){
			setEngine.clearMem();
		}
		
		if (this.reportSet != null && styleNlsSet != reportSet) {
			this.reportSet.setUniverse(null);
			this.reportSet.free();
			this.reportSet = null;
		}
		setEngine = null;
	}
	
	/**
	 * Gives false when no set engine exists, so the run methods report their exit case.
	 */
	boolean beforeRun(String[] rptNames, Vector[] vRptViews, EngineExecuter eexecuter)
			throws Exception {
		boolean flag = false;
		if (setEngine != null) {
			flag = setEngine.beforeRun(rptNames, vRptViews, eexecuter);
		}
		return flag;
	}
	
	/**
	 * Maps each report name to a one-element vector holding its current view. It gives null when
	 * the report set cannot load. An unknown name is reported and thrown as JRScheduleException.
	 */
	private Vector[] getAllViewNames(String[] rptNames) throws JRScheduleException {
        if (reportSet == null) {
            if (!this.loadReportSet()) {
            	return null;
            }
        }
		
        if (reportSet != null) {

        	Vector[] vRptViews = new Vector[rptNames.length];

            JetRptReport jrdr;
            for (int i = 0; i < rptNames.length; i++) {
                jrdr = reportSet.getReport(rptNames[i]);

				if (jrdr == null) {
					JREngineErrorException e = new JREngineErrorException();
					engine.reportErrorDetail(e, "void report name " + rptNames[i]);
					throw new JRScheduleException();
				}

				Vector vRptViews2 = new Vector();
				vRptViews2.add(jrdr.getCurViewName());
				vRptViews[i] = vRptViews2;
			}

			return vRptViews;
		}
        
        return null;
    }
	
	/**
	 * A null report name returns the set-level special fields.
	 */
	SpecialFields getSpecialFields(String rptName) {
		if (this.setEngine != null) {
			return rptName == null ? this.setEngine.getSpecialFields()
					: this.setEngine.getSpecialFields(rptName);
		}
		return null;
	}
	
	/**
	 * Get the page-level security attribute of the current report view.
	 * @return
	 */
	public PageACL getPageACL(){
		// Uses the current report and its current view. It returns null without a set engine.
		PageACL acl = null;
		if (this.setEngine != null) {
			String rptName = this.reportSet.getCurReportId();
			String viewName = this.reportSet.getReport(rptName).getCurViewName();
			acl = setEngine.getPageACL(rptName, viewName);
		}
		
		return acl;
	}
	
	/**
	 * Get the page-level security attribute of the specified report view
	 * @param rptName
	 * @param viewName
	 * @return
	 */
	public PageACL getPageACL(String rptName, String viewName){
		PageACL acl = null;
		if (this.setEngine != null) {
			acl = setEngine.getPageACL(rptName, viewName);
		}
		
		return acl;
	}
	
	/**
	 * Verify whether the current report has the page-level security.
	 * @return
	 * @throws JRScheduleException
	 */
	public boolean hasSecurity() throws JRScheduleException {
		// Checks the current report's current view, and gives false without a set engine.
		boolean has = false;
		if (this.setEngine != null) {
			String rptName = this.reportSet.getCurReportId();
			String viewName = this.reportSet.getReport(rptName).getCurViewName();
			has = setEngine.hasSecurity(rptName, viewName);
		}
		
		return has;
	}
	
	/**
	 * Verify whether the specified report view of current has the page-level security.
	 * @param rptName
	 * @param viewName
	 * @return
	 * @throws JRScheduleException
	 */
	public boolean hasSecurity(String rptName, String viewName) throws JRScheduleException {
		boolean has = false;
		if (this.setEngine != null) {
			has = setEngine.hasSecurity(rptName, viewName);
		}
		
		return has;
	}
	
	/**
	 * Both values take effect at the next run. needAllDataSets may still raise the level to 2.
	 */
	public void setRunLevel(int runLevel, Map map) {
		this.runLevel = runLevel;
		this.clearMap = map;
	}
	
	public int getRunLevel() {
		return this.runLevel;
	}
	
	/**
	 * Notify the set engine that the parameters of the given reports will change.
	 * @param reportNames the names of the reports will be change the parameters
	 * 
	 */
	public void notifyChangedParameter(String[] reportNames) {
		// Does nothing before a set engine exists.
		if (setEngine != null) {
			this.setEngine.notifyChangedParameter(reportNames);
		}
	}
	
	/**
	 * Get the specified view runtime information of dataBuffer.
	 * @param rptName
	 * @param viewName
	 * @return
	 * @throws JRScheduleException
	 */
	public ReportViewRuntimeInfo getReportViewRuntimeInfo(String rptName, String viewName) throws JRScheduleException {
		// Needs a view engine that has run successfully. Otherwise it throws 2230042 (no engine,
		// with report and view names) or 2230043 (not run). Read failures are wrapped with
		// 2230045, and interruption is wrapped without a code.
		ReportViewRuntimeInfo rvrInfo = null;
		JReportEngine jre = this.getReportEngine(rptName, viewName);
		if (jre != null) {
			if (jre.hasRunSuccess()) {
				try {
					rvrInfo = jre.getDataBufferRuntimeInfo();
				} catch (JRInterruptedException e) {
					throw new JRScheduleException(e);
				} catch (Exception e) {
					throw new JRScheduleException(2230045, e);
				}
			} else {
				throw new JRScheduleException(2230043);
			}
		} else {
			throw new JRScheduleException(2230042, new String[]{rptName, viewName}, null);
		}
		
		return rvrInfo;
	}
}
