package jet.bean;

import com.mirevo.api.objectmanager.CatalogKey;
import com.mirevo.util.JRLog;

import java.io.File;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.ReportEnv;
import jet.datasource.InputStreamFactory;
import jet.datasource.JRExternalQueryRunner;
import jet.datastream.Communicator;
import jet.dataengine.api.DSException;
import jet.dataservice.api.DataServiceConfig;
import jet.dataservice.api.DataServiceFactory;
import jet.dataservice.api.JDataService;
import jet.exception.EngingPreinitException;
import jet.exception.JRExitFunctionException;
import jet.exception.JREngineErrorException;
import jet.formula.ParamDesc;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.ScheduleListener;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.universe.JetUUniverse;
import jet.util.CPUToken;
import jet.util.EngineErrorListener;
import jet.util.EngineExecuter;
import jet.util.JRInterruptedException;
import jet.util.RuntimeInfo;
import jet.util.nls.NLSApplyParam;

/**
 * The engine bean: it runs the reports of a report set file on a catalog and hands back the
 * communicator of each result. A caller sets the report home, the catalog, the report name,
 * the parameters and the UID and key of the engine product, then calls runReport().
 * <p>
 * The run goes through a JRSetEngine, which builds the report set engine from the settings
 * read here. The UID and key are checked with ReportEnv before any run; a run with a key that
 * does not pass is refused and the error goes to the error listeners.
 */
public class JREngine implements EngineExecuter {

    /** UDOs are registered once for the process. */
    private static boolean udoRegistered = false;

    private JRSetEngine setEngine;

    private String reportHome = "";
    private String templatePath = "";
    private String catName;
    private String reportName;

    private String uid;
    private String key;
    private String callerId;
    private String jdbcDriversCfg;
    private boolean cacheZip = false;

    String userName;
    private String clientName;
    private Locale locale = Locale.getDefault();
    private TimeZone timeZone = TimeZone.getDefault();
    private String encoding;
    private int convertFromEncoding = -1;
    private int convertToEncoding = -1;

    private String paramValues;
    private String paramFile;
    private Properties paramProperties;
    private Map paramValueDescs;
    private Vector paramDescs;

    private boolean singleThread = false;
    private boolean allowFFP = false;
    private boolean dhtmlInteract = false;
    private boolean dhtmlPipe = false;
    boolean isRsd = false;
    private int priority = Thread.NORM_PRIORITY;

    private String dataDriver;
    Hashtable dataDrivers;

    Hashtable whereName;
    Hashtable wherePortion;
    private int whereNameOption = 0;
    private int wherePortionOption = 0;

    private Hashtable runtimeInfos = new Hashtable();
    private String styleGroup;
    private NLSApplyParam nlsApplyParam;

    private JetUUniverse universe;
    private CatalogKey catalogKey;
    private JDataService dataService;
    private Object dataServiceOption;
    private Object catalogBean;

    private Hashtable xmlStreamFactories = new Hashtable();
    private Hashtable hdsStreamFactories = new Hashtable();
    private Vector scheduleListeners = new Vector();
    private Vector errorListeners = new Vector();
    private CPUToken token;
    private Vector communicators = new Vector();

    /** The last error of a run, null while the engine runs without error. */
    Exception engineError;

    /** Passes each error to the listeners the caller added and keeps it in engineError. */
    private final EngineErrorListener errorListener = new EngineErrorListener() {
        public void noteError(Thread thread, Exception e, int level, String msg) {
            synchronized (JREngine.this) {
                engineError = e;
            }
            for (int i = 0; i < errorListeners.size(); i++) {
                ((EngineErrorListener) errorListeners.elementAt(i)).noteError(thread, e, level, msg);
            }
        }
    };

    public JREngine() {
        setEngine = new JRSetEngine(this);
        nlsApplyParam = new NLSApplyParam();
    }

    /**
     * An engine with the product settings of another engine, as a linked or detail report
     * engine is made from the engine of its main report.
     */
    public JREngine(EngineProperties properties) {
        this();
        if (properties != null) {
            this.uid = properties.getUID();
            this.key = properties.getKey();
            this.callerId = properties.getCallerId();
            this.jdbcDriversCfg = properties.getJdbcDriversCfg();
            this.cacheZip = properties.isCacheZip();
        }
    }

    // ------------------------------------------------------------------ files

    /** The folder the report and catalog names are taken from when they are not absolute. */
    public void setReportHome(String reportHome) {
        this.reportHome = reportHome == null ? "" : reportHome;
    }

    public String getReportHome() {
        return reportHome;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath == null ? "" : templatePath;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    /** Sets the catalog file; the catalog is loaded at the next run. */
    public void setCatalog(String catName) {
        this.catName = catName;
        setUniverse(null);
    }

    public String getCatName() {
        return resolve(catName);
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /** @return the report file name, joined to the template path or report home when relative */
    public String getReportName() {
        if (reportName == null || reportName.length() == 0) {
            return reportName;
        }
        if (new File(reportName).isAbsolute() || templatePath.length() == 0) {
            return resolve(reportName);
        }
        return new File(templatePath, reportName).getPath();
    }

    private String resolve(String name) {
        if (name == null || name.length() == 0 || reportHome.length() == 0
                || new File(name).isAbsolute()) {
            return name;
        }
        return new File(reportHome, name).getPath();
    }

    // ---------------------------------------------------------------- catalog

    public void setUniverse(JetUUniverse universe) {
        this.universe = universe;
    }

    /** @return the catalog of the runs, or null before it is loaded */
    public JetUUniverse getCatalog() {
        return universe;
    }

    public JetUUniverse getCurUniverse() {
        return universe;
    }

    /**
     * Loads the catalog file set by setCatalog. A failure goes to the error listeners.
     *
     * @return whether a catalog is loaded
     */
    public boolean loadCatalog() {
        String name = getCatName();
        if (name == null || name.length() == 0) {
            reportError(new JRScheduleException(134853, new String[] { name }, null));
            return false;
        }
        try {
            universe = JetUUniverse.LoadUniverse(name);
        } catch (JRInterruptedException e) {
            throw e;
        } catch (Exception e) {
            reportError(e);
            return false;
        }
        return universe != null;
    }

    public void setCatalogBean(Object catalogBean) {
        this.catalogBean = catalogBean;
    }

    /**
     * Runs on a catalog the data service already knows (a linked or detail run): the key is handed
     * to the report set engine as the data service option, so it is not registered again.
     */
    public void setDataService(CatalogKey catalogKey, JetUUniverse universe, JDataService dataService) {
        this.catalogKey = catalogKey;
        if (catalogKey != null) {
            this.dataServiceOption = catalogKey;
        }
        this.universe = universe;
        this.dataService = dataService;
    }

    /**
     * @return the data service the reports run their queries in: the one given with setDataService,
     *         else one made for this engine on first use (cache files in the temporary folder, its
     *         queries run in the engine's thread when the engine runs in a single thread)
     */
    public JDataService getDataService() {
        if (dataService == null) {
            try {
                DataServiceConfig config = new DataServiceConfig(jdbcDriversCfg,
                        System.getProperty("java.io.tmpdir") + File.separator, null);
                config.setSingleThread(singleThread);
                dataService = DataServiceFactory.createDataSerivce(config);
            } catch (DSException e) {
                reportError(e);
            }
        }
        return dataService;
    }

    public Object getDataServiceOption() {
        return dataServiceOption;
    }

    public void setDataServiceOption(Object option) {
        this.dataServiceOption = option;
    }

    public void setReportSet(JetRptReportSet reportSet) {
        setEngine.setReportSet(reportSet);
    }

    public JetRptReportSet getReportSet() {
        return setEngine.getReportSet();
    }

    public JRptSetEngine getRptSetEngine() {
        return setEngine.getSetEngine();
    }

    // ---------------------------------------------------------------- product

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getUID() {
        return uid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getJdbcDriversCfg() {
        return jdbcDriversCfg;
    }

    public boolean isCacheZip() {
        return cacheZip;
    }

    /**
     * Checks the UID and key with ReportEnv for the engine product. A refusal goes to the
     * error listeners.
     */
    private boolean checkProduct() {
        Object[] result = ReportEnv.check(this, uid, key, ReportEnv.ENGINE_API);
        int code = ((Integer) result[0]).intValue();
        if (code == this.hashCode() % ReportEnv._cm + ReportEnv._cp) {
            return true;
        }
        JREngineErrorException e = new JREngineErrorException();
        reportErrorDetail(e, result.length > 1 && result[1] != null ? result[1].toString() : "invalid uid or key");
        return false;
    }

    public void setToken(CPUToken token) {
        this.token = token;
    }

    public CPUToken getToken() {
        return token;
    }

    // ------------------------------------------------------------- parameters

    /** Parameter values in the text form "name=value" pairs the report set engine reads. */
    public void setParamValues(String paramValues) {
        this.paramValues = paramValues;
    }

    public String getParamValues() {
        return paramValues;
    }

    public void setParamFile(String paramFile) {
        this.paramFile = paramFile;
    }

    /** @return the parameter file, joined to the report home when relative */
    public String getParamFile() {
        return resolve(paramFile);
    }

    public void setParamProperties(Properties props) {
        this.paramProperties = props;
    }

    public Properties getParamProperties() {
        return paramProperties;
    }

    public void setParamValueDescs(Map descs) {
        this.paramValueDescs = descs;
    }

    public Map getParamValueDescs() {
        return paramValueDescs;
    }

    /** Sets the parameter descriptions a run takes in place of the reports' own. */
    public void setParamDescs(Vector paramDescs) {
        this.paramDescs = paramDescs;
    }

    public Vector retrieveParamDescs() {
        return paramDescs;
    }

    /** Clears the error of the last run before the parameters are asked for. */
    public void prepareParameters() {
        clearErrorListenerStatus();
    }

    /** @return the parameters of all reports of the report set, with their names and types */
    public Vector getParameters() {
        return setEngine.getParameters();
    }

    /**
     * Keeps the descriptions that a run may ask for: ones bound to a column only when
     * withBindColumn, cascading ones only when withCascading, ones hidden on a single value only
     * when withHidden; with distinct, each name (in any case) once.
     */
    public Vector filterParamDescs(Vector descs, boolean withBindColumn, boolean withCascading,
            boolean withHidden, boolean distinct) {
        Vector result = new Vector();
        Vector names = new Vector();
        for (int i = 0; descs != null && i < descs.size(); i++) {
            ParamDesc pd = (ParamDesc) descs.get(i);
            if (!withBindColumn && pd.isBindColumn()) {
                continue;
            }
            if (!withCascading && pd.isCascading()) {
                continue;
            }
            if (!withHidden && pd.isHideParameterWhenSingleValueReturn()) {
                continue;
            }
            if (distinct) {
                String name = pd.getName().toUpperCase();
                if (names.contains(name)) {
                    continue;
                }
                names.add(name);
            }
            result.add(pd);
        }
        return result;
    }

    /** As filterParamDescs, with every name once. */
    public Vector filterReportParamDescs(Vector descs, boolean withBindColumn, boolean withCascading,
            boolean withHidden) {
        return filterParamDescs(descs, withBindColumn, withCascading, withHidden, true);
    }

    // ---------------------------------------------------------- environment

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** @return the user (session) the reports run for */
    public String getSID() {
        return userName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientName() {
        return clientName;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setConvertEncoding(int from, int to) {
        this.convertFromEncoding = from;
        this.convertToEncoding = to;
    }

    public int getConvertFromEncoding() {
        return convertFromEncoding;
    }

    public int getConvertToEncoding() {
        return convertToEncoding;
    }

    public NLSApplyParam getNLSApplyParamInfo() {
        return nlsApplyParam;
    }

    public void setNLSApplyParamInfo(NLSApplyParam param) {
        this.nlsApplyParam = param;
    }

    public void setSingleThread(boolean singleThread) {
        this.singleThread = singleThread;
    }

    public boolean getSingleThread() {
        return singleThread;
    }

    public void setAllowFFP(boolean allowFFP) {
        this.allowFFP = allowFFP;
    }

    public boolean isAllowFFP() {
        return allowFFP;
    }

    public void setDhtmlInteract(boolean dhtmlInteract) {
        this.dhtmlInteract = dhtmlInteract;
    }

    public boolean isDhtmlInteract() {
        return dhtmlInteract;
    }

    public void setDHtmlPipe(boolean dhtmlPipe) {
        this.dhtmlPipe = dhtmlPipe;
    }

    public boolean isDHtmlPipe() {
        return dhtmlPipe;
    }

    /** A priority of -1 keeps the priority the threads of the engine get. */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setThreadPriority(int priority) {
        setEngine.setThreadPriority(priority);
    }

    public void setSortMemorySize(int size) {
        setEngine.setSortMemorySize(size);
    }

    public void setStyleGroup(String styleGroup) {
        this.styleGroup = styleGroup;
    }

    public String getStyleGroup() {
        return styleGroup;
    }

    public void setRuntimeInfo(String rptName, RuntimeInfo info) {
        if (info == null) {
            runtimeInfos.remove(rptName);
        } else {
            runtimeInfos.put(rptName, info);
        }
    }

    public RuntimeInfo getRuntimeInfo(String rptName) {
        return rptName == null ? null : (RuntimeInfo) runtimeInfos.get(rptName);
    }

    /**
     * @return for a result set run, the one runtime info when there is exactly as many as the
     *         count given, otherwise null
     */
    public RuntimeInfo getRuntimeInfo(int count) {
        if (runtimeInfos.size() != count) {
            return null;
        }
        return (RuntimeInfo) runtimeInfos.elements().nextElement();
    }

    public Hashtable getRuntimeInfos() {
        return runtimeInfos;
    }

    // ------------------------------------------------------------ data

    public void setDataDriver(String driver) {
        this.dataDriver = driver;
    }

    /** Sets the driver of one data source; the first one also becomes the default driver. */
    public void setDataDriver(String dataSourceName, String driver) {
        if (dataDrivers == null) {
            dataDrivers = new Hashtable();
        }
        dataDrivers.put(dataSourceName, driver);
        if (dataDriver == null) {
            dataDriver = driver;
        }
    }

    public String getDataDriver() {
        return dataDriver;
    }

    public void setWhereNames(Hashtable names, int option) {
        this.whereName = names;
        this.whereNameOption = option;
    }

    public int getWhereNameOption() {
        return whereNameOption;
    }

    public void setWherePortions(Hashtable portions, int option) {
        this.wherePortion = portions;
        this.wherePortionOption = option;
    }

    public int getWherePortionOption() {
        return wherePortionOption;
    }

    public void setConnection(String dataSourceName, Connection connection) {
        setEngine.setConnection(dataSourceName, connection);
    }

    public void setConnection(String dataSourceName, String user, String password) {
        setEngine.setConnection(dataSourceName, user, password);
    }

    public void setConnection(String dataSourceName, String url, String user, String password,
            String driver) {
        setEngine.setConnection(dataSourceName, url, user, password, driver);
    }

    public void setFetchSupportInfo(boolean fetchSupportInfo) {
        setEngine.setFetchSupportInfo(fetchSupportInfo);
    }

    public void setExternalQueryRunner(String dataSourceName, JRExternalQueryRunner runner) {
        setEngine.setExternalQueryRunner(dataSourceName, runner);
    }

    public void setXmlStreamFactory(String dataSourceName, InputStreamFactory factory) {
        xmlStreamFactories.put(dataSourceName, factory);
    }

    public InputStreamFactory getXmlStreamFactory(String dataSourceName) {
        return (InputStreamFactory) xmlStreamFactories.get(dataSourceName);
    }

    public Hashtable getXmlStreamFactories() {
        return xmlStreamFactories;
    }

    public void setHDSStreamFactory(String dataSourceName, String queryName, InputStreamFactory factory) {
        hdsStreamFactories.put(dataSourceName + "\u0000" + queryName, factory);
    }

    public InputStreamFactory getHDSStreamFactory(String dataSourceName, String queryName) {
        return (InputStreamFactory) hdsStreamFactories.get(dataSourceName + "\u0000" + queryName);
    }

    public Hashtable getHDSStreamFactories() {
        return hdsStreamFactories;
    }

    // ------------------------------------------------------------ listeners

    public void addScheduleListener(ScheduleListener listener) {
        scheduleListeners.add(listener);
    }

    public Vector getScheduleListeners() {
        return scheduleListeners;
    }

    public void addEngineListener(EngineErrorListener listener) {
        if (listener != null && !errorListeners.contains(listener)) {
            errorListeners.add(listener);
        }
    }

    public void removeEngineListener(EngineErrorListener listener) {
        errorListeners.remove(listener);
    }

    /** @return the listener the report set engine reports its errors to */
    public EngineErrorListener getErrorListener() {
        return errorListener;
    }

    public synchronized void clearErrorListenerStatus() {
        engineError = null;
    }

    /** @return the last error of the runs, or null */
    public synchronized Exception getEngineError() {
        return engineError;
    }

    public void reportError(Exception e) {
        if (JRLog.isError(3)) {
            JRLog.error(3, e);
        }
        errorListener.noteError(Thread.currentThread(), e, 1, null);
    }

    public void reportError(JRScheduleException e) {
        reportError((Exception) e);
    }

    public void reportError(JRStopEngineException e) {
        reportError((Exception) e);
    }

    public void reportError(JRInterruptedException e) {
        errorListener.noteError(Thread.currentThread(), e, 1, null);
    }

    public void reportError(JRExitFunctionException e) {
        reportError((Exception) e);
    }

    public void reportErrorDetail(Exception e, String detail) {
        if (JRLog.isError(3)) {
            JRLog.error(3, detail);
            JRLog.error(3, e);
        }
        errorListener.noteError(Thread.currentThread(), e, 1, detail);
    }

    public void reportErrorDetail(JRScheduleException e, String detail) {
        reportErrorDetail((Exception) e, detail);
    }

    public void reportErrorDetail(EngingPreinitException e, String detail) {
        reportErrorDetail((Exception) e, detail);
    }

    public void reportErrorDetail(JREngineErrorException e, String detail) {
        reportErrorDetail((Exception) e, detail);
    }

    // --------------------------------------------------------------- UDO

    public boolean isUDORegistered() {
        return udoRegistered;
    }

    public void markUDORegistered() {
        udoRegistered = true;
    }

    // ---------------------------------------------------------------- runs

    /**
     * Runs the opened reports of the report set. Nothing runs when the UID and key do not
     * pass the check of the engine product.
     */
    public void runReport() throws JRScheduleException {
        if (!checkProduct()) {
            return;
        }
        setEngine.runReport();
    }

    /** Runs the reports named, each on its current view. */
    public void runReport(Vector rptNames) throws JREngineErrorException, JRScheduleException {
        if (!checkProduct()) {
            return;
        }
        setEngine.runReport(rptNames);
    }

    public void runReport(String[] rptNames, Vector[] viewNames) throws JRScheduleException {
        if (!checkProduct()) {
            return;
        }
        setEngine.runReport(rptNames, viewNames);
    }

    public boolean createLinkedReportEngine(LinkInfo linkInfo, List linkDomain, JReportEngine parentEngine) {
        try {
            return setEngine.runLinkedReport(linkInfo, linkDomain, parentEngine);
        } catch (JRScheduleException e) {
            reportError(e);
            return false;
        }
    }

    public boolean createDetailReportEngine(MasterDetailInfo info, JReportEngine parentEngine) {
        try {
            return setEngine.runMasterDetail(info, parentEngine);
        } catch (JRScheduleException e) {
            reportError(e);
            return false;
        }
    }

    /** @return the result of the report and view, or null when it has not run */
    public Communicator getCommunicator(String rptName, String viewName) {
        return setEngine.getCommunicator(rptName, viewName);
    }

    /** @return the result of the current view of the current report */
    public Communicator getCommunicator() {
        JetRptReportSet rs = getReportSet();
        if (rs == null) {
            return null;
        }
        String rptName = rs.getCurReportId();
        return getCommunicator(rptName, rs.getReport(rptName).getCurViewName());
    }

    /** Whether results may be handed out: not while the engine stops or after exit. */
    public boolean isCommunicatorAvailable() {
        return setEngine != null;
    }

    /** Keeps the communicators handed out under page security, so exit can release them. */
    public void registerCommunicator(Communicator communicator) {
        if (!communicators.contains(communicator)) {
            communicators.add(communicator);
        }
    }

    /** Stops the runs, frees their memory and releases the catalog. */
    public void exit() {
        if (setEngine == null) {
            return;
        }
        setEngine.stopReportSet();
        setEngine.clearMem();
        communicators.clear();
        setEngine = null;
    }
}
