package jet.rptservice.engine;

import com.mirevo.api.objectmanager.CatalogKey;
import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import jet.connect.DbSecurityContext;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.cs.jacl.SecurityData;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataservice.api.JDataService;
import jet.dataservice.api.ShareInfo;
import jet.datasource.InputStreamFactory;
import jet.exception.EngingPreinitException;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.report.JetRptObject;
import jet.report.conditionalFormatting.JetRptReportUFormulaSet;
import jet.report.JetRptSubReport;
import jet.report.JetRptSystemVariable;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.DashboardEnv;
import jet.rptservice.api.EngineEnv;
import jet.rptservice.api.IDynamicQueryInfo;
import jet.rptservice.api.IDynamicQueryInfoProvider;
import jet.rptservice.api.IQueryBuilder;
import jet.rptservice.api.RSDBurstingProvidor;
import jet.rptservice.api.ScheduleListener;
import jet.rptservice.api.exception.JRScheduleException;
import jet.dataengine.api.DSException;
import jet.bean.JREngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.engine.infocenter.SubReportInfo;
import jet.rptservice.impl.EngineEnvImpl;
import jet.rptservice.manager.ParameterManager;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.pub.RSDInfo;
import jet.rptservice.pub.RSDInfoForSingleRptSet;
import jet.rptservice.util.ReportTools;
import jet.security.PageACL;
import jet.server.api.SecurityContext;
import jet.server.api.ServerInfo;
import jet.universe.JetUFormula;
import jet.universe.JetUUniverse;
import jet.util.CPUToken;
import jet.util.EngineErrorListener;
import jet.util.EngineExecuter;
import jet.util.JFieldValueNLSManager;
import jet.util.RuntimeInfo;
import jet.util.nls.NLSApplyParam;

/**
 * Engine of one report set. It owns the report set center and one JRSReportEngine per report, each
 * of which owns the view engines (JReportEngine) of its views. Run settings given by the bean
 * (UID, key, priority, parameters, encodings, listeners ...) are kept here and handed to the view
 * engines when they are created and run.
 */
public class JRptSetEngine {

	/** Plain run. Linked report runs are type 1, master-detail runs type 2. */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_LINKED = 1;
	public static final int TYPE_MASTER_DETAIL = 2;

	protected String rptSetName;
	protected JetRptReportSet reportSet;
	protected JetUUniverse universe;
	protected JDataService dataService;
	protected Object dataServiceOption;
	protected CatalogKey catalogKey;
	protected EngineEnv engineEnv;
	protected ReportSetCenter reportSetCenter;
	protected ParameterManager paramManager;
	protected IQueryBuilder queryBuilder;

	/** report name to its JRSReportEngine, in the order the reports were prepared */
	protected Hashtable reportEngines = new Hashtable();
	protected Vector reportOrder = new Vector();

	private boolean bursting;
	private boolean burstingFunction;
	private String currentBurstingSchemaName;
	private RSDInfo rsdInfo;
	private RSDInfoForSingleRptSet rsdInfoForRptSet;
	private RSDBurstingProvidor burstingProvidor;
	private int rsdKeyCounter = 0;

	private int type = TYPE_NORMAL;
	private String uid;
	private String key;
	private String callerId;
	private String clientName;
	private String jdbcDriversCfg;
	private boolean cacheZip;
	private CPUToken cpuToken;
	private int threadPriority = Thread.NORM_PRIORITY;
	private int sortMemorySize = -1;
	private int limitedRecNum = -1;
	private int convertFromEncoding = -1;
	private int convertToEncoding = -1;
	private boolean allowFFP;
	private boolean onDemandReport;
	private boolean dhtmlPipeline;
	private boolean dhtmlInteract;
	private boolean pipe;
	private boolean batchRun;
	private String paramValues;
	private String paramFile;
	private Map paramValueDescs;
	private JReportEngine parentEngine;
	private MasterDetailInfo masterDetailInfo;
	private LinkInfo linkInfo;
	private List linkInfos;
	private Vector listeners = new Vector();
	private Vector scheduleListeners = new Vector();
	private Hashtable streamFactories = new Hashtable();
	private Hashtable subRptSets = new Hashtable();
	private JetRptSystemVariable sysVariable = new JetRptSystemVariable();
	private ServerInfo serverInfo;
	private final Object priorityLocker = new Object();

	/** view engines that went through initRun, so a run starts them without preparing again */
	private Vector preparedEngines = new Vector();

	private volatile boolean running;
	private volatile boolean stopping;

	/** Used by sub report set engines, which take their settings from the main engine. */
	protected JRptSetEngine() {
	}

	public JRptSetEngine(String rptSetName, JetRptReportSet reportSet, JetUUniverse universe, JDataService dataService,
			Object dataServiceOption, EngineEnvImpl engineEnv) throws JRScheduleException {
		this(rptSetName, reportSet, universe, dataService, dataServiceOption, engineEnv, false);
	}

	public JRptSetEngine(String rptSetName, JetRptReportSet reportSet, JetUUniverse universe, JDataService dataService,
			Object dataServiceOption, EngineEnvImpl engineEnv, boolean bursting) throws JRScheduleException {
		if (reportSet == null) {
			throw new JRScheduleException(134854, new String[] { rptSetName }, null);
		}
		this.rptSetName = rptSetName;
		this.reportSet = reportSet;
		this.universe = universe != null ? universe : reportSet.getUniverse();
		if (this.universe == null) {
			throw new JRScheduleException(134853, new String[] { rptSetName }, null);
		}
		if (reportSet.getUniverse() == null) {
			reportSet.setUniverse(this.universe);
		}
		this.dataService = dataService;
		this.dataServiceOption = dataServiceOption;
		this.engineEnv = engineEnv;
		this.bursting = bursting;
		this.burstingFunction = bursting;
		this.catalogKey = registCatalog();
		ReportSetCenter rsc = new ReportSetCenter(this);
		rsc.setRptSetName(rptSetName);
	}

	/**
	 * The catalog is known to the data service under a key made of its file, the time it was
	 * changed and its version. An option that is already a key is used as it is.
	 */
	private CatalogKey registCatalog() {
		CatalogKey ck;
		if (dataServiceOption instanceof CatalogKey) {
			ck = (CatalogKey) dataServiceOption;
		} else {
			String path = universe.getFullFileName();
			long modified = path == null ? 0 : new java.io.File(path).lastModified();
			ck = new CatalogKey(path, modified, 0);
		}
		if (dataService != null) {
			CatalogKey registed = dataService.registCatalog(ck, universe);
			if (registed != null) {
				ck = registed;
			}
		}
		return ck;
	}

	// ---------------------------------------------------------------- objects

	public JetRptReportSet getReportSet() {
		return reportSet;
	}

	public JetUUniverse getUniverse() {
		return universe;
	}

	public JDataService getDataService() {
		return dataService;
	}

	public CatalogKey getCatalogKey() {
		return catalogKey;
	}

	public EngineEnv getEngineEnv() {
		return engineEnv;
	}

	public ReportSetCenter getReportSetCenter() {
		return reportSetCenter;
	}

	public void setReportSetCenter(ReportSetCenter reportSetCenter) {
		this.reportSetCenter = reportSetCenter;
		this.paramManager = null;
	}

	public ParameterManager getParameterManager() {
		if (paramManager == null && reportSetCenter != null) {
			paramManager = new ParameterManager(reportSetCenter);
		}
		return paramManager;
	}

	public Hashtable getParamsBuffer() {
		ParameterManager pm = getParameterManager();
		return pm == null ? null : pm.getParamBuff();
	}

	public IQueryBuilder getQueryBuilder() {
		if (queryBuilder == null) {
			queryBuilder = new DataSetQueryBuilder(this);
		}
		return queryBuilder;
	}

	/** The main engine of a set is itself; sub report set engines answer their main engine. */
	public JRptSetEngine getMainRptSetEngine() {
		return this;
	}

	public JetRptSystemVariable getSysVariable() {
		return sysVariable;
	}

	public Date getModifyDate() {
		return sysVariable.getModifiedDate();
	}

	public ServerInfo getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	public Object getPriorityLocker() {
		return priorityLocker;
	}

	public EngineExecuter getEngineExecuter() {
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.elementAt(i) instanceof EngineExecuter) {
				return (EngineExecuter) listeners.elementAt(i);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- environment

	private EngineEnvImpl envImpl() {
		return engineEnv instanceof EngineEnvImpl ? (EngineEnvImpl) engineEnv : null;
	}

	public String getUserName() {
		EngineEnvImpl env = envImpl();
		return env == null ? null : env.getUserName();
	}

	public Locale getLocale() {
		EngineEnvImpl env = envImpl();
		Locale loc = env == null ? null : env.getLocale();
		return loc == null ? Locale.getDefault() : loc;
	}

	public TimeZone getTimeZone() {
		EngineEnvImpl env = envImpl();
		TimeZone tz = env == null ? null : env.getTimeZone();
		return tz == null ? TimeZone.getDefault() : tz;
	}

	public String getEncoding() {
		EngineEnvImpl env = envImpl();
		return env == null ? null : env.getEncoding();
	}

	public NLSApplyParam getNLSParam() {
		EngineEnvImpl env = envImpl();
		return env == null ? null : env.getNLSParam();
	}

	public SecurityContext getSecurityContext() {
		EngineEnvImpl env = envImpl();
		return env == null ? null : env.getSecurityContext();
	}

	public SecurityData getSecurityData() {
		EngineEnvImpl env = envImpl();
		return env == null ? null : env.getSecurityData();
	}

	public DashboardEnv getDashboardEnv() {
		EngineEnvImpl env = envImpl();
		return env == null ? null : env.getDashboardEnv();
	}

	public boolean isSingleThread() {
		EngineEnvImpl env = envImpl();
		return env != null && env.isSingleThread();
	}

	public void setSingleThread(boolean singleThread) {
		EngineEnvImpl env = envImpl();
		if (env != null) {
			env.setSingleThread(singleThread);
		}
	}

	public boolean isDHTML() {
		EngineEnvImpl env = envImpl();
		return env != null && env.getDhtmlLevel() > 0;
	}

	public RuntimeInfo getRuntimeInfo(String rptName, String viewName) {
		return engineEnv == null ? null : engineEnv.getRuntimeInfo(rptName);
	}

	/** The where portion given for the data source and query of a data set center. */
	public String getWherePortion(DataSetCenter dsCenter) {
		if (engineEnv == null || dsCenter == null) {
			return null;
		}
		JetRptDataSet ds = dsCenter.getDataSet();
		if (ds == null) {
			return null;
		}
		return engineEnv.getWherePortion(ds.getDataSourceName(), ds.getQueryName());
	}

	public IDynamicQueryInfoProvider getIDynamicQueryInfoProvider() {
		return engineEnv == null ? null : engineEnv.getDynamicQueryInfoProvider();
	}

	public IDynamicQueryInfo getUsedDynamicQueryInfo(String dsName) {
		IDynamicQueryInfoProvider p = engineEnv == null ? null : engineEnv.getDynamicQueryInfoProvider();
		return p == null ? null : p.getDynamicQueryInfo(dsName);
	}

	// ---------------------------------------------------------------- settings

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUID() {
		return uid;
	}

	public void setUID(String uid) {
		this.uid = uid;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public String getJdbcDriversCfg() {
		return jdbcDriversCfg;
	}

	public void setJdbcDriversCfg(String jdbcDriversCfg) {
		this.jdbcDriversCfg = jdbcDriversCfg;
	}

	public boolean isCacheZip() {
		return cacheZip;
	}

	public void setCacheZip(boolean cacheZip) {
		this.cacheZip = cacheZip;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public void setCPUToken(CPUToken token) {
		this.cpuToken = token;
	}

	public void setThreadPriority(int priority) {
		this.threadPriority = priority;
		JReportEngine[] engines = getAllViewEngines();
		for (int i = 0; i < engines.length; i++) {
			engines[i].setThreadPriority(priority);
		}
	}

	public int getPriority() {
		return threadPriority;
	}

	public int getSortMemorySize() {
		return sortMemorySize;
	}

	public void setSortMemorySize(int size) {
		this.sortMemorySize = size;
	}

	public int getLimitedRecNum() {
		return limitedRecNum;
	}

	public void setLimitedRecNum(int num) {
		this.limitedRecNum = num;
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

	public void setAllowFFP(boolean allowFFP) {
		this.allowFFP = allowFFP;
	}

	public boolean isAllowFFP() {
		return allowFFP;
	}

	public void setOnDemandReport(boolean onDemand) {
		this.onDemandReport = onDemand;
	}

	public boolean isOnDemandReport() {
		return onDemandReport;
	}

	public void setIsDhtmlPipeline(boolean b) {
		this.dhtmlPipeline = b;
	}

	public boolean isDhtmlPipeline() {
		return dhtmlPipeline;
	}

	public void setDhtmlInteract(boolean b) {
		this.dhtmlInteract = b;
	}

	public boolean isDhtmlInteract() {
		return dhtmlInteract;
	}

	public void setPipe(boolean pipe) {
		this.pipe = pipe;
	}

	public boolean isPipe() {
		return pipe;
	}

	public boolean isBatchRun() {
		return batchRun;
	}

	public void setBatchRun(boolean batchRun) {
		this.batchRun = batchRun;
	}

	/** The parameter values of the run in the text form the parameter manager reads. */
	public void setParamValues(String values) {
		this.paramValues = values;
	}

	public String getParamValues() {
		return paramValues;
	}

	public void setParamFile(String paramFile) {
		this.paramFile = paramFile;
	}

	public String getParamFile() {
		return paramFile;
	}

	public void setParamValueDescs(Map descs) {
		this.paramValueDescs = descs;
	}

	public Map getParamValueDescs() {
		return paramValueDescs;
	}

	public void setParentEngine(JReportEngine parentEngine) {
		this.parentEngine = parentEngine;
	}

	public JReportEngine getParentEngine() {
		return parentEngine;
	}

	public void setMasterDetailInfo(MasterDetailInfo info) {
		this.masterDetailInfo = info;
	}

	public MasterDetailInfo getMasterDetailInfo() {
		return masterDetailInfo;
	}

	public void setLinkInfo(LinkInfo li) {
		this.linkInfo = li;
	}

	public LinkInfo getLinkInfo() {
		return linkInfo;
	}

	public void setLinkInfos(List infos) {
		this.linkInfos = infos;
	}

	public List getLinkInfos() {
		return linkInfos;
	}

	public void addEngineListener(EngineErrorListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void setScheduleListener(ScheduleListener listener) {
		if (listener != null && !scheduleListeners.contains(listener)) {
			scheduleListeners.addElement(listener);
		}
	}

	public void setDataDriver(String driverName) {
		if (reportSetCenter != null) {
			reportSetCenter.setDataDriver(driverName);
		}
	}

	public void setDataDriver(String instName, String driverName) {
		if (reportSetCenter != null) {
			reportSetCenter.setDataDriver(instName, driverName);
		}
	}

	public void setStreamFactory(String dsName, InputStreamFactory factory) throws JRScheduleException {
		if (dsName != null && factory != null) {
			streamFactories.put(dsName, factory);
		}
	}

	public void setStreamFactory(String dsName, String queryName, InputStreamFactory factory)
			throws JRScheduleException {
		if (dsName != null && factory != null) {
			streamFactories.put(queryName == null ? dsName : dsName + "\u0007" + queryName, factory);
		}
	}

	public InputStreamFactory getStreamFactory(String dsName) {
		return dsName == null ? null : (InputStreamFactory) streamFactories.get(dsName);
	}

	/** The factory set for the query, else the one set for its data source. */
	public InputStreamFactory getStreamFactory(String dsName, String queryName) {
		if (dsName == null) {
			return null;
		}
		InputStreamFactory f = queryName == null ? null : (InputStreamFactory) streamFactories.get(dsName + "\u0007" + queryName);
		return f != null ? f : (InputStreamFactory) streamFactories.get(dsName);
	}

	// ---------------------------------------------------------------- RSD and bursting

	public boolean isBursting() {
		return bursting;
	}

	public boolean isBurstingFunction() {
		return burstingFunction;
	}

	public String getCurrentBurstingSchemaName() {
		return currentBurstingSchemaName;
	}

	public void setCurrentBurstingSchemaName(String name) {
		this.currentBurstingSchemaName = name;
	}

	public boolean isRsd() {
		return rsdInfo != null && burstingProvidor == null;
	}

	public boolean isBurstingRsd() {
		return burstingProvidor != null;
	}

	public RSDInfo getRSDInfo() {
		return rsdInfo;
	}

	public void setRSDInfo(RSDInfo info) {
		this.rsdInfo = info;
	}

	public RSDInfoForSingleRptSet getRSDInfoForRptSet() {
		return rsdInfoForRptSet;
	}

	public void setRSDInfoForRptSet(RSDInfoForSingleRptSet info) {
		this.rsdInfoForRptSet = info;
	}

	public RSDBurstingProvidor getBurstingRSDProvidor() {
		return burstingProvidor;
	}

	public void setBurstingRSDProvidor(RSDBurstingProvidor p) {
		this.burstingProvidor = p;
	}

	/** What the bursting provider gives for this report set (the set of RSD key 0 for a main engine). */
	public RSDBurstingProvidor.ReportSetEnv getReportSetEnv() {
		RSDBurstingProvidor p = getMainRptSetEngine().getBurstingRSDProvidor();
		if (p == null) {
			return null;
		}
		return p.getReportSetEnv(this instanceof JSubRptSetEngine ? ((JSubRptSetEngine) this).getRSDKey() : 0);
	}

	/** The RSD key of a sub report set that is not part of an RSD: unique within this main engine. */
	public synchronized int genRSDKey() {
		return ++rsdKeyCounter;
	}

	// ---------------------------------------------------------------- reports and views

	public String[] getReportNames() {
		return reportSet.getAllReportsName();
	}

	public Vector[] getViewNames(String[] rptNames) {
		if (rptNames == null) {
			return null;
		}
		Vector[] views = new Vector[rptNames.length];
		for (int i = 0; i < rptNames.length; i++) {
			views[i] = new Vector();
			JetRptReport rpt = reportSet.getReport(rptNames[i]);
			String[] names = rpt == null ? null : rpt.getAllViewName();
			for (int j = 0; names != null && j < names.length; j++) {
				views[i].addElement(names[j]);
			}
		}
		return views;
	}

	protected JRSReportEngine createReportEngine(String rptName, JetRptReport report) {
		return new JRSReportEngine(this, rptName, report);
	}

	/** The engine of a report, created with its report center when it is first asked for. */
	public synchronized JRSReportEngine getReportEngine(String rptName) {
		if (rptName == null) {
			return null;
		}
		JRSReportEngine re = (JRSReportEngine) reportEngines.get(rptName);
		if (re == null) {
			JetRptReport report = reportSet.getReport(rptName);
			if (report == null) {
				return null;
			}
			re = createReportEngine(rptName, report);
			reportEngines.put(rptName, re);
			reportOrder.addElement(rptName);
		}
		return re;
	}

	public boolean hasReportViewEngine(String rptName, String viewName) {
		JRSReportEngine re = (JRSReportEngine) reportEngines.get(rptName);
		return re != null && re.hasViewEngine(viewName);
	}

	public JReportEngine getReportViewEngine(String rptName, String viewName) {
		JRSReportEngine re = getReportEngine(rptName);
		return re == null ? null : re.getViewEngine(viewName);
	}

	public Vector getReportViewEngines(String[] rptNames, Vector[] viewNames) {
		Vector vec = new Vector();
		for (int i = 0; rptNames != null && i < rptNames.length; i++) {
			JRSReportEngine re = getReportEngine(rptNames[i]);
			if (re == null) {
				continue;
			}
			Vector views = viewNames == null || viewNames.length <= i ? null : viewNames[i];
			if (views == null) {
				views = new Vector();
				views.addElement(re.getReport().getCurViewName());
			}
			for (int j = 0; j < views.size(); j++) {
				JReportEngine ve = re.getViewEngine((String) views.elementAt(j));
				if (ve != null) {
					vec.addElement(ve);
				}
			}
		}
		return vec;
	}

	public Vector getAllReportViewEngines() {
		Vector vec = new Vector();
		for (int i = 0; i < reportOrder.size(); i++) {
			JRSReportEngine re = (JRSReportEngine) reportEngines.get(reportOrder.elementAt(i));
			if (re != null) {
				vec.addAll(re.getCreatedViewEngines());
			}
		}
		return vec;
	}

	protected JReportEngine[] getAllViewEngines() {
		Vector vec = getAllReportViewEngines();
		return (JReportEngine[]) vec.toArray(new JReportEngine[vec.size()]);
	}

	/** The view engine of the detail report of a master-detail run. */
	public JReportEngine getDetailReportViewEngine() {
		if (masterDetailInfo == null) {
			return null;
		}
		return getReportViewEngine(masterDetailInfo.getDetailRptName(), masterDetailInfo.getDetailViewName());
	}

	/**
	 * Creates the engines of all reports and their current views. A report whose engine cannot be
	 * made is logged and the rest are still made.
	 */
	public void prepareReportEngines() {
		String[] names = getReportNames();
		for (int i = 0; names != null && i < names.length; i++) {
			prepareReportEngineLogged(names[i]);
		}
	}

	private void prepareReportEngineLogged(String rptName) {
		try {
			prepareReportEngines(rptName, null);
		} catch (JRScheduleException e) {
			JRLog.error(2, e);
		}
	}

	public void prepareReportEngines(String rptName, String viewName) throws JRScheduleException {
		JRSReportEngine re = getReportEngine(rptName);
		if (re == null) {
			throw new JRScheduleException(2230044, new String[] { rptName }, null);
		}
		if (viewName == null) {
			viewName = re.getReport().getCurViewName();
		}
		boolean existed = re.hasViewEngine(viewName);
		if (re.getViewEngine(viewName) == null) {
			throw new JRScheduleException(2230044, new String[] { rptName + "." + viewName }, null);
		}
		// a new view takes the style group and the NLS parameter the engine was given before
		if (!existed) {
			applyStyleNls(rptName, viewName);
		}
	}

	public void prepareReportEngines(String[] rptNames, Vector[] viewNames) throws JRScheduleException {
		for (int i = 0; rptNames != null && i < rptNames.length; i++) {
			Vector views = viewNames == null || viewNames.length <= i ? null : viewNames[i];
			if (views == null || views.isEmpty()) {
				prepareReportEngines(rptNames[i], null);
			} else {
				for (int j = 0; j < views.size(); j++) {
					prepareReportEngines(rptNames[i], (String) views.elementAt(j));
				}
			}
		}
	}

	/**
	 * An RSD run: the report sets of the RSD share the catalog and the result sets the RSD gives.
	 * This engine runs the first report set (RSD key 0); the engines of its main reports are made.
	 */
	public void prepareReportEngines(RSDInfo info) {
		this.rsdInfo = info;
		this.burstingProvidor = null;
		this.rsdInfoForRptSet = info == null ? null : info.getRSDInfoForRptSet(0);
		java.util.Iterator it = info == null ? null : info.getMainReportInfos().keySet().iterator();
		while (it != null && it.hasNext()) {
			String rptName = (String) it.next();
			if (reportSet.getReport(rptName) != null) {
				prepareReportEngineLogged(rptName);
			}
		}
	}

	/** A bursting RSD run: the reports of the provider's first report set get their engines. */
	public void prepareReportEngines(RSDBurstingProvidor p) {
		this.burstingProvidor = p;
		RSDBurstingProvidor.ReportSetEnv env = p == null ? null : p.getReportSetEnv(0);
		String[] names = env == null ? null : env.getReportNames();
		for (int i = 0; names != null && i < names.length; i++) {
			prepareReportEngineLogged(names[i]);
		}
	}

	/** Hands the run settings of this engine to a view engine it created. */
	void initViewEngine(JReportEngine viewEngine) {
		viewEngine.setSingleThread(isSingleThread());
		viewEngine.setLocale(getLocale());
		viewEngine.setTimeZone(getTimeZone());
		viewEngine.setEncoding(getEncoding());
		viewEngine.setClientName(clientName);
		viewEngine.setThreadPriority(threadPriority);
		if (cpuToken != null) {
			viewEngine.setToken(cpuToken);
		}
		for (int i = 0; i < listeners.size(); i++) {
			viewEngine.addListener((EngineErrorListener) listeners.elementAt(i));
		}
	}

	/**
	 * The manager of the localized field values of a view. It reads the mapping files of the report
	 * set's folder for the engine's locale and is created when first asked for.
	 */
	public JFieldValueNLSManager getNLSManager(String rptName, String viewName) {
		JReportEngine ve = getReportViewEngine(rptName, viewName);
		if (ve == null) {
			return null;
		}
		if (ve.getFieldNLSManager() == null) {
			ve.setFieldNLSManager(new JFieldValueNLSManager(reportSet.getPath(), getLocale()));
		}
		return ve.getFieldNLSManager();
	}

	/**
	 * Applies the style group and the NLS parameter to the view and gives the view engine the NLS
	 * manager of the engine's locale.
	 */
	public void applyStyleNls(String rptName, String viewName) {
		JReportEngine ve = getReportViewEngine(rptName, viewName);
		if (ve != null) {
			ve.setFieldNLSManager(new JFieldValueNLSManager(reportSet.getPath(), getLocale()));
			ve.getReportViewCenter().applyNLSorDynamicStyle();
		}
	}

	public boolean hasSecurity(String rptName, String viewName) {
		JReportEngine ve = getReportViewEngine(rptName, viewName);
		return ve != null && ve.hasSecurity();
	}

	public PageACL getPageACL(String rptName, String viewName) {
		JReportEngine ve = getReportViewEngine(rptName, viewName);
		return ve == null ? null : ve.getPageACL();
	}

	public SpecialFields getSpecialFields() {
		SpecialFields sf = new SpecialFields();
		// the data engine reads the user name of every query: without a user it is a null text
		sf.setUserName(new DbChar(getUserName()));
		Date modified = getModifyDate();
		if (modified != null) {
			sf.setModifiedDate(new DbDate(new java.sql.Date(modified.getTime())));
		}
		return sf;
	}

	public SpecialFields getSpecialFields(String rptName) {
		return getSpecialFields();
	}

	/** The mapping names of the data set behind a report object, which a drill can go by. */
	public String[] getAvailableDrillMappingName(String rptName, JetRptObject obj) {
		if (obj == null || reportSetCenter == null) {
			return null;
		}
		DataSet ds = ReportTools.getDataSet(obj);
		return ds == null ? null : reportSetCenter.getAllMappingFields(ds.getName());
	}

	public String[] getAllAvailableGroupFieldName(JetRptDataSet ds) {
		if (ds == null || reportSetCenter == null) {
			return new String[0];
		}
		Vector v = reportSetCenter.getAvlGroupFields(ds.getDataSourceName(), ds.getQueryName());
		return v == null ? new String[0] : (String[]) v.toArray(new String[v.size()]);
	}

	/** The data sets the views of the reports prepared use (only those reports have a report center). */
	public Vector getUsedDataSetNames() {
		String[] names = reportSetCenter == null ? null : reportSetCenter.getReportNames();
		return names == null ? new Vector() : reportSetCenter.getUsedDataSet(names, getViewNames(names));
	}

	// ---------------------------------------------------------------- parameters

	public Vector getParameters(String rptName) {
		return getParameters(new String[] { rptName });
	}

	/** The parameters the reports use, as ParamDesc objects in the order the reports ask them. */
	public Vector getParameters(String[] rptNames) {
		Vector result = new Vector();
		ParameterManager pm = getParameterManager();
		if (pm == null) {
			return result;
		}
		try {
			List params = pm.getReportParameters(rptNames);
			if (params != null) {
				result.addAll(params);
			}
		} catch (JRScheduleException e) {
			JRLog.error(2, e);
		}
		return result;
	}

	/**
	 * The parameters of the run as the queries take them: the buffered parameters of the engine,
	 * where a local parameter (a sub report's) of the same name takes the place of the buffered one.
	 * Each is a copy, so that a query keeps the values it was sent with.
	 */
	public ParameterValueList getParameterValues(String dataSetName, Hashtable localValues) {
		ParameterValueList list = new ParameterValueList();
		Hashtable buff = getParamsBuffer();
		if (buff != null) {
			for (java.util.Enumeration en = buff.keys(); en.hasMoreElements();) {
				Object name = en.nextElement();
				Object pd = localValues == null ? null : localValues.get(name);
				if (!(pd instanceof ParamDesc)) {
					pd = buff.get(name);
				}
				if (pd instanceof ParamDesc) {
					list.addParameterValue((ParamDesc) ((ParamDesc) pd).clone());
				}
			}
		}
		if (localValues != null) {
			for (java.util.Enumeration en = localValues.keys(); en.hasMoreElements();) {
				Object name = en.nextElement();
				Object pd = localValues.get(name);
				if ((buff == null || !buff.containsKey(name)) && pd instanceof ParamDesc) {
					list.addParameterValue((ParamDesc) ((ParamDesc) pd).clone());
				}
			}
		}
		return list;
	}

	/** Names of the parameters the query uses; empty when it uses none. */
	public Vector getParamNamesUsedInQuery(String dsName, String queryName) {
		Vector v = new Vector();
		try {
			String[] names = reportSetCenter == null ? null : reportSetCenter.getQueryParamsWithCache(dsName, queryName);
			for (int i = 0; names != null && i < names.length; i++) {
				v.addElement(names[i]);
			}
		} catch (JRScheduleException e) {
			JRLog.error(2, e);
		}
		return v;
	}

	public boolean importParamValues(boolean bQRY, String[] rptNames, Vector[] viewNames) throws JRScheduleException {
		ParameterManager pm = getParameterManager();
		if (pm == null) {
			return false;
		}
		if (pm.getParamAdapter() == null) {
			// the parameters read before a run: the buffer a run fills, with the parameters' defaults
			pm.initParamBuff(rptNames, viewNames);
		}
		if (paramValues != null || paramFile != null || paramValueDescs != null) {
			pm.genValidValues(paramValues, paramFile, paramValueDescs);
		}
		return pm.importParamValues(rptNames, viewNames);
	}

	public void notifyChangedParameter(String[] rptNames) {
		if (reportSetCenter == null) {
			return;
		}
		for (int i = 0; rptNames != null && i < rptNames.length; i++) {
			ReportCenter rc = reportSetCenter.getReportCenter(rptNames[i]);
			String[] views = rc == null ? null : rc.getViewNames();
			for (int j = 0; views != null && j < views.length; j++) {
				reportSetCenter.resetParameter(rptNames[i], views[j]);
			}
		}
		reportSetCenter.resetParameterInDataSetInfo();
		reportSetCenter.resetParameterInQueryInfo();
	}

	public void prepareRunningEnv(String[] rptNames, Vector[] viewNames) throws JRScheduleException {
		prepareRunningEnv(null, rptNames, viewNames);
	}

	/**
	 * Fills the parameter buffer, with extra parameters when given, then sets the values given to
	 * the engine (value text, parameter file or value descriptors) on the parameters; a value that
	 * does not fit its parameter is refused.
	 */
	public void prepareRunningEnv(ParamDesc[] extParams, String[] rptNames, Vector[] viewNames) throws JRScheduleException {
		ParameterManager pm = getParameterManager();
		if (pm == null) {
			return;
		}
		if (extParams != null) {
			pm.initParamBuff(extParams, rptNames, viewNames);
		} else {
			pm.initParamBuff(rptNames, viewNames);
		}
		if (paramValues != null || paramFile != null || paramValueDescs != null) {
			pm.genValidValues(paramValues, paramFile, paramValueDescs);
			pm.importParamValues(rptNames, viewNames);
			pm.setValidValues();
		}
	}

	// ---------------------------------------------------------------- run

	public boolean beforeRun(String[] rptNames, Vector[] viewNames, EngineExecuter executer) throws Exception {
		Vector engines = getReportViewEngines(rptNames, viewNames);
		for (int i = 0; i < engines.size(); i++) {
			if (!((JReportEngine) engines.elementAt(i)).beforeRun(executer)) {
				return false;
			}
		}
		return true;
	}

	public boolean afterInitParameter(String[] rptNames, Vector[] viewNames, JREngine bean) throws Exception {
		Vector engines = getReportViewEngines(rptNames, viewNames);
		EngineExecuter executer = bean instanceof EngineExecuter ? (EngineExecuter) bean : getEngineExecuter();
		for (int i = 0; i < engines.size(); i++) {
			if (!((JReportEngine) engines.elementAt(i)).afterInitParameter(executer)) {
				return false;
			}
		}
		return true;
	}

	/** Parameter level: only the main view engine of each report is preinitialized. */
	public void preinitMainEngine(String[] rptNames, Vector[] viewNames, boolean bQRY) throws EngingPreinitException, JRScheduleException {
		prepareReportEngines(rptNames, null);
		for (int i = 0; rptNames != null && i < rptNames.length; i++) {
			JReportEngine ve = getReportViewEngine(rptNames[i], null);
			if (ve != null) {
				ve.preinitEngine(bQRY);
			}
		}
	}

	public void preinitEngine(String[] rptNames, Vector[] viewNames, boolean bQRY) throws EngingPreinitException, JRScheduleException {
		prepareReportEngines(rptNames, viewNames);
		Vector engines = getReportViewEngines(rptNames, viewNames);
		for (int i = 0; i < engines.size(); i++) {
			JReportEngine ve = (JReportEngine) engines.elementAt(i);
			ve.preinitEngine(bQRY);
			// the data set centers take the fields the view's containers map, found by the preinit
			ve.getReportViewCenter().refreshDataSet();
			initSubReports(ve, bQRY);
		}
	}

	/**
	 * Makes and preinitializes the engines of the sub reports the view's preinit found, once a
	 * view, as the tree of the view's sub report infos. A sub report of no report set or of this
	 * one runs a report of this set; another set is loaded from the view's report path, and a set
	 * that cannot be loaded is recorded for the sub report's creator.
	 */
	void initSubReports(JReportEngine ve, boolean bQRY) throws EngingPreinitException {
		ReportViewCenter rvc = ve.getReportViewCenter();
		Vector subs = ve.getRptSubReports();
		if (rvc.hasInitSubReport() || subs == null || subs.isEmpty()) {
			return;
		}
		rvc.setInitSubReport();
		SubReportInfo root = new SubReportInfo(null, reportSet, rptSetName, rptSetName, ve.getReport().getInstName(), 0, false);
		rvc.setSubRptInfo(root);
		for (int i = 0; i < subs.size(); i++) {
			JetRptSubReport sub = (JetRptSubReport) subs.elementAt(i);
			String setName = sub.reportSet.get();
			JetRptReportSet set = reportSet;
			String fullPath = rptSetName;
			if (setName != null && setName.trim().length() > 0 && !setName.equals(rptSetName)) {
				fullPath = ve.getRptPath() + setName;
				try {
					set = ReportTools.loadReportSet(fullPath, null, true, universe);
				} catch (Exception e) {
					rvc.getRptCenter().addMissedNoSharedSubReport(sub.getInstName(), e);
					continue;
				}
			}
			SubReportInfo sri = new SubReportInfo(sub, set, setName, fullPath, sub.report.get(), 0, false);
			root.add(sri);
			rvc.initSubReportEngine(this, sri, ve, false);
			JSubReportEngine se = sri.getSubRptViewEngine();
			if (se != null) {
				se.preinitEngine(bQRY);
				se.getReportViewCenter().refreshDataSet();
				// the sub report's parameters, with their default values
				try {
					ReportViewCenter sc = se.getReportViewCenter();
					se.getRptSetEngine().prepareRunningEnv(new String[] { sc.getRptName() }, new Vector[] { toVector(sc.getViewName()) });
				} catch (JRScheduleException e) {
					throw new EngingPreinitException(e);
				}
			}
		}
		rvc.setUpSubRptInfoMap();
		rvc.setUpSubRptShareMap();
	}

	public void initRunEngine(String[] rptNames, Vector[] viewNames, boolean bQRY) {
		Vector engines = getReportViewEngines(rptNames, viewNames);
		for (int i = 0; i < engines.size(); i++) {
			((JReportEngine) engines.elementAt(i)).initRun();
			// the data set centers take the fields initRun found in the view's containers
			((JReportEngine) engines.elementAt(i)).getReportViewCenter().refreshDataSet();
			// the engines of the view's sub reports run with it
			JSubReportEngine[] subs = ((JReportEngine) engines.elementAt(i)).getReportViewCenter().getAllSubReportEngine();
			for (int j = 0; j < subs.length; j++) {
				if (subs[j] != null) {
					subs[j].initRun();
					subs[j].getReportViewCenter().refreshDataSet();
				}
			}
			preparedEngines.addElement(engines.elementAt(i));
		}
	}

	/** Runs the current view of one report; a failure is logged. */
	public void runReport(String rptName, String viewName) {
		try {
			runReport(new String[] { rptName }, viewName == null ? null : new Vector[] { toVector(viewName) }, 2, null);
		} catch (JRScheduleException e) {
			JRLog.error(2, e);
		}
	}

	/**
	 * Starts the views of the reports. The bean prepares the engines of the opened reports before
	 * it runs them; a view whose engine was not prepared yet is prepared here first (preinit, the
	 * running environment and initRun), binding all data sets when level is 2. A view whose
	 * report name maps to Boolean.TRUE in clearMap is cleared before it starts.
	 */
	public void runReport(String[] rptNames, Vector[] viewNames, int level, Map clearMap) throws JRScheduleException {
		if (stopping) {
			throw new JRScheduleException(new jet.JRStopEngineException());
		}
		running = true;
		try {
			Vector engines = getReportViewEngines(rptNames, viewNames);
			boolean prepared = preparedEngines.containsAll(engines);
			if (!prepared) {
				try {
					preinitEngine(rptNames, viewNames, level == 2);
				} catch (EngingPreinitException e) {
					throw new JRScheduleException(e);
				}
				prepareRunningEnv(rptNames, viewNames);
				initRunEngine(rptNames, viewNames, level == 2);
			}
			for (int i = 0; i < engines.size(); i++) {
				JReportEngine ve = (JReportEngine) engines.elementAt(i);
				if (stopping) {
					break;
				}
				if (clearMap != null && Boolean.TRUE.equals(clearMap.get(ve.getReportViewCenter().getRptCenter().getRptName()))) {
					ve.clearMem();
				}
				ve.start();
			}
		} finally {
			running = false;
		}
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isStopping() {
		return stopping;
	}

	public Thread[] getAllThreads() {
		ArrayList list = new ArrayList();
		JReportEngine[] engines = getAllViewEngines();
		for (int i = 0; i < engines.length; i++) {
			Thread[] ts = engines[i].getAllThreads();
			for (int j = 0; ts != null && j < ts.length; j++) {
				list.add(ts[j]);
			}
		}
		return (Thread[]) list.toArray(new Thread[list.size()]);
	}

	public boolean stop() {
		return stop(getAllViewEngines());
	}

	public boolean stop(String rptName, String viewName) {
		JReportEngine ve = getReportViewEngine(rptName, viewName);
		return ve == null || stop(new JReportEngine[] { ve });
	}

	public boolean stop(String[] rptNames, Vector[] viewNames) {
		Vector v = getReportViewEngines(rptNames, viewNames);
		return stop((JReportEngine[]) v.toArray(new JReportEngine[v.size()]));
	}

	/**
	 * Stops the engines and waits until their layout has left, so the caller may clear them
	 * after.
	 */
	private boolean stop(JReportEngine[] engines) {
		stopping = true;
		try {
			for (int i = 0; i < engines.length; i++) {
				engines[i].stop();
			}
			for (int i = 0; i < engines.length; i++) {
				engines[i].waitFinished();
			}
		} finally {
			stopping = false;
		}
		return true;
	}

	/**
	 * Clears the run state of this engine and of its view engines (a stopped engine lets go of its
	 * stop); the engines stay and can run again.
	 */
	public void clear() {
		running = false;
		stopping = false;
		JReportEngine[] engines = getAllViewEngines();
		for (int i = 0; i < engines.length; i++) {
			engines[i].clear();
		}
	}

	public void clearMem() {
		JReportEngine[] engines = getAllViewEngines();
		for (int i = 0; i < engines.length; i++) {
			engines[i].clearMem();
		}
		reportEngines.clear();
		reportOrder.clear();
		preparedEngines.clear();
		if (reportSetCenter != null) {
			reportSetCenter.clearMem();
		}
		subRptSets.clear();
		queryBuilder = null;
		paramManager = null;
	}

	public void clearMem(String rptName) {
		JRSReportEngine re = (JRSReportEngine) reportEngines.remove(rptName);
		reportOrder.remove(rptName);
		if (re != null) {
			preparedEngines.removeAll(re.getCreatedViewEngines());
			re.clearMem();
		}
		if (reportSetCenter != null) {
			reportSetCenter.removeRptCenter(rptName);
		}
	}

	// ---------------------------------------------------------------- data

	/**
	 * The raw data query a data set's containers share; it is built for the data set center when
	 * the center has none yet (runDataSet sends it to the data service).
	 */
	public JRawDataQuery getRawDataQuery(String dataSetName, JetRptSubReport subReport) throws JRScheduleException {
		if (reportSetCenter == null) {
			return null;
		}
		DataSetCenter dsc = reportSetCenter.getDataSetCenter(dataSetName);
		if (dsc != null && dsc.getRawDataQuery() == null && dataService != null) {
			buildRawDataQuery(dsc, dataSetName);
		}
		Integer id = reportSetCenter.getRawDataId(dataSetName, subReport);
		return id == null ? null : reportSetCenter.getRawDataQuery(id.intValue(), subReport);
	}

	private JRawDataQuery buildRawDataQuery(DataSetCenter dsc, String dataSetName) throws JRScheduleException {
		JRawDataQuery query = getQueryBuilder().buildRawQuery(dataService.getQueryFactory(), catalogKey, dataSetName, null, false);
		if (query == null) {
			return null;
		}
		dsc.setRawDataQuery(query);
		try {
			dsc.setRawDataId(query.getRawDataId());
		} catch (DSException e) {
			throw new JRScheduleException(e);
		}
		dsc.setNeedInitQuery(true);
		return query;
	}

	public void resetRawDataQuery(String dataSetName, JRawDataQuery query, Hashtable paramList) {
		JRLog.trace(6, "JRptSetEngine.resetRawDataQuery()..., dataSetName: " + dataSetName + "params: " + paramList);
		if (query != null) {
			query.setParameterValues(getParameterValues(dataSetName, paramList));
		}
	}

	/**
	 * Sends the raw data query of a data set to the data service, building it first when the data
	 * set center has none. A query already sent is sent again when the center asks for it or when
	 * forced. When the crosstabs on the data set make a cube of it (the center's cube model), the
	 * cube query over the raw data is built and sent too, and its id kept for the cube views.
	 */
	public void runDataSet(String dataSetName, boolean force) throws JRScheduleException {
		DataSetCenter dsc = reportSetCenter == null ? null : reportSetCenter.getDataSetCenter(dataSetName);
		if (dsc == null || dataService == null) {
			return;
		}
		JRawDataQuery query = dsc.getRawDataQuery();
		boolean built = false;
		if (query == null) {
			query = buildRawDataQuery(dsc, dataSetName);
			if (query == null) {
				return;
			}
			built = true;
		}
		// a query is sent once, and again when the center asks for it (its data changed) or when forced
		if (built || force || dsc.needInitQuery()) {
			try {
				dataService.sendQuery(query);
			} catch (Exception e) {
				throw new JRScheduleException(e);
			}
			dsc.setNeedInitQuery(false);
		}
		if (dsc.getCubeModel() != null && (built || force || dsc.needInitCubeQuery() || dsc.getCubeQueryId() == null)
				&& getQueryBuilder() instanceof DataSetQueryBuilder) {
			try {
				dsc.closeCubeData(dataService);
				JCubeQuery cube = ((DataSetQueryBuilder) getQueryBuilder()).buildCubeQuery(dataService.getQueryFactory(),
						dataSetName);
				cube.setBaseId(query.getRawDataId());
				dataService.sendQuery(cube);
				dsc.setCubeQuery(cube);
				dsc.setCubeQueryId(cube.getQueryId());
				dsc.setNeedInitCubeQuery(false);
			} catch (Exception e) {
				throw new JRScheduleException(e);
			}
		}
	}

	public void closeUnusedRawQueries() {
		if (reportSetCenter != null) {
			reportSetCenter.closeAllRawDatas();
		}
	}

	public ShareInfo generateShareInfo(String dataSetInstName) {
		return new ShareInfo(String.valueOf(catalogKey), rptSetName + "/" + dataSetInstName, uid, getUserName());
	}

	/**
	 * The formulas the reports of this set define themselves (kept in their formula sets) for the
	 * data source of the data set, by upper-cased name. The queries take them beside the catalog's.
	 */
	public Hashtable getReportFormulas(DataSetCenter dsCenter) {
		Hashtable formulas = new Hashtable();
		String dsName = dsCenter == null || dsCenter.getDataSet() == null ? null : dsCenter.getDataSet().getDataSourceName();
		Vector reports = getRunReports();
		for (int i = 0; i < reports.size(); i++) {
			JetRptReport rpt = (JetRptReport) reports.elementAt(i);
			Vector children = rpt == null ? null : rpt.getChildren();
			for (int j = 0; children != null && j < children.size(); j++) {
				if (!(children.elementAt(j) instanceof JetRptReportUFormulaSet)) {
					continue;
				}
				JetRptReportUFormulaSet set = (JetRptReportUFormulaSet) children.elementAt(j);
				if (dsName != null && set.getDataSourceName() != null && !dsName.equalsIgnoreCase(set.getDataSourceName())) {
					continue;
				}
				for (int k = 0; k < set.size(); k++) {
					if (set.get(k) instanceof JetUFormula) {
						JetUFormula f = (JetUFormula) set.get(k);
						formulas.put(f.getResourceNameInUpperCase(), f);
					}
				}
			}
		}
		return formulas;
	}

	/**
	 * The reports the view engines run (each a copy of its report in the set, where the run
	 * compiles the report's conditional formats), and the set's own report where no view engine
	 * was made yet.
	 */
	private Vector getRunReports() {
		Vector reports = new Vector();
		String[] rptNames = reportSet.getAllReportsName();
		for (int i = 0; rptNames != null && i < rptNames.length; i++) {
			JRSReportEngine re = (JRSReportEngine) reportEngines.get(rptNames[i]);
			Vector views = re == null ? new Vector() : re.getCreatedViewEngines();
			for (int j = 0; j < views.size(); j++) {
				reports.addElement(((JReportEngine) views.elementAt(j)).getReport());
			}
			if (views.isEmpty()) {
				reports.addElement(reportSet.getReport(rptNames[i]));
			}
		}
		return reports;
	}

	/** Adds the catalog's own Java formula (the one not bound to a data source). */
	public void collectGlobalJavaFormulas(ArrayList list, String dataSetName) {
		if (universe == null) {
			return;
		}
		try {
			JavaFormula jf = universe.loadJavaFormula();
			if (jf != null && !list.contains(jf)) {
				list.add(jf);
			}
		} catch (Exception e) {
			JRLog.error(2, e);
		}
	}

	/**
	 * Adds the Java formula classes the reports of this set compiled for the data source of the
	 * data set (their report formulas), so the data set's query computes them.
	 */
	public void collectLocalJavaFormulas(ArrayList list, String dataSetName) {
		JetRptDataSet ds = reportSet.getDataSet(dataSetName);
		Vector reports = getRunReports();
		for (int i = 0; ds != null && i < reports.size(); i++) {
			try {
				Class c = ReportTools.loadRptFormulaClass(ds.getDataSourceName(), (JetRptReport) reports.elementAt(i));
				if (c != null) {
					list.add(c.newInstance());
				}
			} catch (Exception e) {
				JRLog.error(2, e);
			}
		}
	}

	// ---------------------------------------------------------------- sub report sets

	/** Keeps a loaded sub report set under its full path until a sub report engine takes it. */
	public void addSubRptSet(String fullPath, JetRptReportSet rptSet) {
		if (fullPath != null && rptSet != null) {
			subRptSets.put(fullPath, rptSet);
		}
	}

	public JetRptReportSet removeSubRptSet(String fullPath) {
		return fullPath == null ? null : (JetRptReportSet) subRptSets.remove(fullPath);
	}

	static Vector toVector(String s) {
		Vector v = new Vector(1);
		v.addElement(s);
		return v;
	}

	public String toString() {
		return "JRptSetEngine[" + rptSetName + "]";
	}
}
