package jet.rptengine;

import com.mirevo.util.JRLog;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.groupengine.GroupModel;
import jet.datastream.DSSubStream;
import jet.exception.EngingPreinitException;
import jet.formula.AggDesc;
import jet.formula.JavaFormula;
import jet.formula.JavaFormulaContainer;
import jet.formula.ParamDesc;
import jet.formula.fArray;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSubReport;
import jet.report.onTheFlyFormula.Scope;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptHDSDataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.util.EngineTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.accessor.group.GTAccessor;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSubReportMissedException;
import jet.rptservice.pub.ColumnNameDataResourceTypeInfo;
import jet.rptservice.pub.JDetailContainer;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.ReportViewRuntimeInfo;
import jet.rptservice.util.Tools;
import jet.universe.JetUConnection;
import jet.universe.JetUJDBCConnection;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.engine.UQueryEngine;
import jet.util.CPUToken;
import jet.util.EngineErrorListener;
import jet.util.EngineExecuter;
import jet.util.IntKeyHashtable;
import jet.util.JURL;
import jet.util.tokenChecker;

import toolkit.db.gui.ConnectionsBroker;

public class JReportEngine extends JEngineInitializer implements ReportEngine, Runnable,EngineInfo ,tokenChecker {
    public JCommunicator communicator;
    protected Vector listeners; // Vector of EngineErrorListener
    protected JRecord currentRecord;
    String clientName;
    private CPUToken cpuToken;
    boolean noToken = true;
    long tokenStartTime = 0;
    Vector finishedListeners;
    Vector refreshListeners;
    int dhtmlLevel;
    JetRptReportPanel subReportPanel;
    Hashtable subReportPanels;
    private IntKeyHashtable colsInRptTable = new IntKeyHashtable();
    private IntKeyHashtable widthFldInTable = new IntKeyHashtable();
    private MasterDetailInfo masterDetailInfo = null;
    private JDetailContainer detailContainer = null;
    protected GTAccessor gtAccessor = null;

    protected final Object lock = new Object();
    protected boolean canUsed = true;

    private boolean linkedRpt = false;
    private volatile boolean inBeforeRun = false;
    Hashtable javaFormulas;

    ReportViewRuntimeInfo rptViewRuntimeInfo = null;

    private boolean cacheParamValue = false;

    private JetRptReport rptReportRun = null;
    
    public DSObjectRecycler getRecycler() {
        return ((JDataStream) communicator.getMainDataStream()).getRecycler();
    }

    public void setSubLink(Vector subLink) {       
    }
    
    public DbValue getReturnValue(String cellName, int iDataStreamNo) throws JRStopEngineException {
        if (iDataStreamNo == -1) {
            // -1 means the current record of the main stream. Any other number reads the last
            // record of that sub stream. Cell names are looked up upper-cased.
            return currentRecord.getCell(cellName.toUpperCase());
        } else {
            return ((DSSubStream) getCommunicator().getDataStream(iDataStreamNo)).getLastRecord().getCell(cellName.
                    toUpperCase());
        }
    }

    /**
     * beforeRun event
     */
    public boolean beforeRun(EngineExecuter engineExecuter) throws Exception {
        boolean beforeRunSuccess = true;


        String URL = rptReport.beforeRun.get();
        // A null or empty URL counts as success. Unlike afterRun and afterInitParameter, "@"
        // arguments are not replaced here.
        if (URL != null && URL.length() != 0) {
            JURL jurl = new JURL(URL, engineExecuter);
            jurl.setClientName(clientName);
            beforeRunSuccess = jurl.exec();
        }
        return beforeRunSuccess;
    }

    public boolean afterRun() {
    	return afterRun(getRptSetEngine().getEngineExecuter());
    }
    
    public boolean afterRun(EngineExecuter engineExecuter) {        
        if (JRLog.isTrace(5)) {
            long tt = System.currentTimeMillis();
            JRLog.trace(5, name() + " afterRun() In JReportEngine!!! Begin at:" + (new Timestamp(tt)));
        }
        boolean afterRunSuccess = true;
        String URL = rptReport.afterRun.get();
        Exception exception = null;
        if (URL != null && URL.length() != 0) {
            // A failure in the call is reported to every error listener and not rethrown, and the
            // method still returns true in that case.
            try {
                JURL jurl = buildJURL(URL, engineExecuter);
                afterRunSuccess = jurl.exec();
            } catch (Exception e) {
                exception = e;
            } finally {
                if (exception != null && listeners != null) {
                    int size = listeners.size();
                    for (int i = 0; i < size; i++) {
                        ((EngineErrorListener)
                        listeners.elementAt(
                            i)).
                                noteError(Thread.currentThread(), exception, 1,
                                          "Failed to call afterRun!");
                    }
                }
            }
        }
        return afterRunSuccess;
    }

    public boolean afterInitParameter(EngineExecuter engineExecuter) throws Exception {
        boolean afterInitParameterSuccess = true;

        String URL = rptReport.afterInitParameter.get();
        // Unlike afterRun, exceptions from building or running the call propagate to the caller.
        if (URL != null && URL.length() != 0) {
            this.activeCount();
            JURL jurl = buildJURL(URL, engineExecuter);
            afterInitParameterSuccess = jurl.exec();
        }
        return afterInitParameterSuccess;
    }
    
    // Builds the JURL, replacing "@name" arguments by the display value of that parameter
    JURL buildJURL(String URL, EngineExecuter engineExecuter) throws Exception {
        JURL jurl = new JURL(URL, engineExecuter);

        String[] args = jurl.getParams();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                // An argument starting with "@" is replaced by the display value of the parameter
                // with that name, upper-cased and formatted with the default locale. If no such
                // parameter exists, the argument is left as it is and only logged.
                if (args[i].startsWith("@")) { //$NON-NLS-1$
                    String para = args[i].substring(1).toUpperCase();
                    
                    ParamDesc param = getParameter(para);
                    if (param != null) {
                        DbValue paramValue = param.getValue();
                        // Multi-value parameters join all their display values into one string.
                        if (param.isMultipleValue()) {
                            args[i] = Tools.toString(
                                    param.getMultiDisplayValue((fArray) paramValue, Locale.getDefault()));
                        } else {
                            args[i] = param.getDisplayValue(paramValue, Locale.getDefault());
                        }
                    } else if (JRLog.isError(2)) {
                        JRLog.error(2, "Can not find parameter : " + args[i].substring(1).toUpperCase());
                    }
                }
            }
        }
        jurl.setClientName(clientName);
        return jurl;
    }

    /**
     * Preinitializes the engine, holding the CPU token (if one is set) while doing so.
     */
    @Override
    public boolean preinitEngine(boolean isSync) throws EngingPreinitException {
        boolean rc = false;
        // When canUsed is false nothing is initialized and false is returned.
        if (canUsed) {

            if (JRLog.isTrace(5)) {
                JRLog.trace(5, this.name() +
                            " *** the current report template in report enigne when preinitEngine is:  rptReport = " + EngineTools.printObject(rptReport) + ", rptReport_Run = " +
                            EngineTools.printObject(this.rptReportRun) + " , singleThread is " + singleThread);
            }
            super.setNameInfo(this.name()); //pass the name info to the super class
            long tt = 0;
            // Token accounting runs only after a non-null token has been given to setToken; the
            // check-in happens before the lock is taken, so waiting for a token never holds the
            // lock.
            if (!noToken) { //we only do the token when we use cpu tokens
                try {
                    cpuToken.checkToken(this, tt, true); //true means we check the resource in.
                    tokenStartTime = System.currentTimeMillis();
                } catch (JRStopEngineException nee) {
                    if (JRLog.isError(1)) {
                        JRLog.error(1, nee);
                    }
                    throw new EngingPreinitException(nee);
                }
            }
            try {
                // The lock serializes preinitialization on this engine, so two callers never run
                // the superclass preinit at the same time.
                synchronized (lock) {
                    rc = super.preinitEngine(isSync);
                }
            } finally {
                // The check-out runs in finally, so the token is handed back even when preinit
                // throws. If the check-out itself fails, its EngingPreinitException replaces any
                // exception already thrown by the preinit.
                if (!noToken) {
                    // The elapsed time reported at check-out is measured from the check-in. For
                    // example, checking in at 1000 ms and out at 1250 ms reports 250.
                    tt = System.currentTimeMillis() - tokenStartTime;
                    try {
                        cpuToken.checkToken(this, tt, false); //false means we check the resource out.
                    } catch (JRStopEngineException nee) {
                        if (JRLog.isError(1)) {
                            JRLog.error(1, nee);
                        }
                        throw new EngingPreinitException(nee);
                    }
                }
            }
        }
        return rc;
    }
    
    private String[] collectDataSourceNames() {
        Vector dsNames = new Vector();
        JetRptDataContainer[] dataContainers = getAllDataContainerInCenter();
        for (int i = 0; i < dataContainers.length; i++) {
            String dsName = ReportTools.getDataSourceName(dataContainers[i]);
            // Returns distinct data source names in order of first appearance, skipping containers
            // that have none.
            if (dsName != null && !dsNames.contains(dsName)) {
                dsNames.addElement(dsName);
            }
        }
        String[] retStrs = (String[]) dsNames.toArray(new String[0]);
        return retStrs;
    }

	public JavaFormula getJavaFormula() {
		JetRptDataContainer rootContainer = rptReport.getRptBody();
		return getJavaFormula(rootContainer);
    }

	public JavaFormula getJavaFormula(JetRptDataContainer rdc) {
        JavaFormulaContainer jfc = null;
		try {
			rdc = checkDataContainer(rdc);
			ContainerInfo ci = rptViewCenter.getContainerInfo(rdc.getInstName());
			if (ci != null) {
				jfc = ci.getJavaFormula();
            }
		} catch (JRScheduleException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
        }
        return jfc;
    }
    
    public JavaFormula getFlyJavaFormula(String sDSName, String flyName, String returnType) {
        JavaFormula jf = null;
        try{
        RptRuntimeDataSourceInfo runDSInfo = (RptRuntimeDataSourceInfo)getRptRuntimeDataSourceInfo().get(sDSName);
        if(runDSInfo!=null) {
            jf = buildJavaFormula(runDSInfo.getFlyJavaFormulaClass(flyName, returnType));
        }
        }catch(Throwable e){
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
            
        }
        return jf;
    }

    public JavaFormula getCFJavaFormula(String sDSName) {
        JavaFormula jf = null;
        try{
        RptRuntimeDataSourceInfo runDSInfo = (RptRuntimeDataSourceInfo)getRptRuntimeDataSourceInfo().get(sDSName);
        if(runDSInfo!=null) {
            jf = buildJavaFormula(runDSInfo.getCFJavaFormulaClass());
        }
        }catch(Throwable e){
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
            
        }
        return jf;
    }

    /**
     * Return connection use by this report.
     * @return connection use by this report
     */
    @Override
    public Connection getUsedConnection() {
        Connection conn = getConnection();
        String url = strURL;
        String user = strUID;
        String pwd = strPSWD;
        String driver = strJdbcDriver;
        JetUConnection jucon = null;
        JetUJDBCConnection jdconn = null;
        // An existing connection is returned as is, without opening a new one.
        if (conn != null) {
            return conn;
        }

        jucon = universe.getDatabase(dataSourceName).getConnection();
        if (jucon != null && jucon instanceof JetUJDBCConnection) {
            jdconn = (JetUJDBCConnection) jucon;
            // Values set explicitly on this engine take precedence. Only the null ones are filled
            // in from the universe's JDBC connection.
            if (url == null) {
                url = jdconn.getURL();
            }
            if (user == null) {
                user = jdconn.getUID();
            }
            if (pwd == null) {
                pwd = jdconn.getPSWD();
            }
            if (driver == null) {
                driver = jdconn.getJdbcDriver();
            }
        }
        try {
        	conn = ConnectionsBroker.getConnection(url, user, pwd, driver, jdconn.getTransactionIsolation(), jdconn.getReadOnly());
        } catch (SQLException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
        } catch (ClassNotFoundException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
        }
        return conn;
    }
    public void setToken(CPUToken cpuToken) {
        this.cpuToken = cpuToken;
        // A non-null token turns on token accounting and registers this engine as a holder of it.
        if (cpuToken != null) {
            noToken = false;
            cpuToken.register(this); //register myself as a token holder
        }
    }
    public int getIOTime() {
        return 0;
    }
    public long getDataIOTime(JetRptDataContainer dc) throws JRScheduleException, JRStopEngineException {
        long timer = 0;
        try {
            JetRptDataSet ds = (JetRptDataSet) ReportTools.getDataSet(dc);
            // HDS data sets report zero I/O time without asking the data service.
            if (ds instanceof JetRptHDSDataSet) {
                return 0;
            }
            if (getDataService() != null) {
                int queryId = getQueryId(dc);
                timer = getDataService().getIOTime(queryId);
            }
        } catch (DSException e) {
            // Data service failures are rethrown as scheduling error 225001, naming the container.
            throw new JRScheduleException(225001,
                                          new String[] {
                                          " DataContainer [" +
                                          dc.getInstName() + "]"}, e);
        }
        return timer;
    }
    public void addFinishedListener(FinishedListener listener) {
        if (finishedListeners == null) {
            finishedListeners = new Vector(3);
        }
        // The list is created on first use and duplicates are ignored, so each listener is
        // notified once.
        if (!finishedListeners.contains(listener)) {
            finishedListeners.addElement(listener);

        }
    }
    public void addRefreshListener(EngineRefreshListener listener) {
        if (refreshListeners == null) {
            refreshListeners = new Vector(3);
        }
        if (!refreshListeners.contains(listener)) {
            refreshListeners.addElement(listener);

        }
    }
    public String getInnerJoinCnd() {
        return null;
    }
    public String getWhereCnd() {
        return "";
    }

    public UQueryEngine getQueryEngine() {
        return null;
    }
    
    public IntKeyHashtable getColsInRptTable() {
        return colsInRptTable;
    }

    public IntKeyHashtable getWidthFldInTable() {
        return widthFldInTable;
    }

    public void setDHTMLLevel(int dhtmlLevel) {
        this.dhtmlLevel = dhtmlLevel;
    }

    public int getDHTMLLevel() {
        return dhtmlLevel;
    }

    public void setSubReportPanel(JetRptReportPanel subReportPanel) {
        this.subReportPanel = subReportPanel;
    }

    public JetRptReportPanel getSubReportPanel(String instName) {
        if (subReportPanels != null) {
            return (JetRptReportPanel) subReportPanels.get(instName);
        }
        return null;
    }
    
    public Vector getSubReportPanels() {
        Vector panels = new Vector();
        if (subReportPanels != null) {
            Enumeration enume = subReportPanels.elements();
            while (enume.hasMoreElements()) {
                panels.addElement(enume.nextElement());
            }
        }
        return panels;
    }
    
    public void setSubReportPanel(Vector vec) {
        if (vec != null) {
            if (subReportPanels == null) {
                subReportPanels = new Hashtable();
            } else {
                if (subReportPanels.size() > 0) {
                    subReportPanels.clear();
                }
            }
            for (int i = 0; i < vec.size(); i++) {
                JetRptReportPanel rp = (JetRptReportPanel) vec.elementAt(i);
                // Keys get a ".cls" suffix, so lookups through getSubReportPanel must pass the
                // instance name with that suffix. A null vector leaves the current panels
                // unchanged. A non-null vector replaces them all.
                subReportPanels.put(rp.getInstName() + ".cls", rp);
            }
        }
    }

    public void setSubReportPanel(Hashtable subReportPanels) {
        // This keeps the caller's table itself, so later changes the caller makes to it are seen
        // here.
        this.subReportPanels = subReportPanels;
    }

    public void setLinkedRpt(boolean linkedRpt) {
        this.linkedRpt = linkedRpt;
    }

    private boolean localSort = false;

    public void setLocalSort(boolean isLocalSort) {
        localSort = isLocalSort;
    }

    protected Vector getMappingNameInSubLinks(List subLinks, Hashtable dynOrgBluToRefMappingMapping, Scope scope, int id)
            throws JRScheduleException {
        Vector mappingNames = new Vector();
        Vector colsInfo = EngineTools.getSubColNameInSubLinks(subLinks, id);
        for (ColumnNameDataResourceTypeInfo colInfo : (Vector<ColumnNameDataResourceTypeInfo>) colsInfo) {
            String mappingName = null;
            // A non-zero resource type marks a business-logic column. It needs a scope and a
            // non-zero id, or error 225034 is thrown.
            if (colInfo.getDataResourceType() != 0) { //do with BL...
                if (scope == null || id == 0) {
                    throw new JRScheduleException(225034,
                                                  new String[] {colInfo.getColumnName()}, null);
                }
                BLNode blNode = scope.getBLNodeByBLQualifyName(colInfo.getColumnName());
                // Only data elements yield a mapping name, and each one is also recorded in the
                // caller's table under the upper-cased column name. Other node types add nothing.
                if (blNode instanceof DataElementInfo) {
                    mappingName = ((DataElementInfo) blNode).getRefMappingName();
                    dynOrgBluToRefMappingMapping.put(colInfo.getColumnName().toUpperCase(), mappingName);
                }
            } else { //directly get mappingName or alias
                mappingName = colInfo.getColumnName();
            }

            if (mappingName != null) {
                ReportTools.addMappingNames(mappingNames, mappingName);
            }
        }
        return mappingNames;
    }

	public Vector getMappingFldsInTemplate(JetRptDataContainer rdc) {
		Vector mappingNames = null;

		try {
			rdc = checkDataContainer(rdc);
			ContainerInfo ci = rptViewCenter.getContainerInfo(rdc.getInstName());
			if (ci != null) {
				Vector sourceMappingNames = ci.mappingFlds;
				if (sourceMappingNames != null) {
					// The list is cloned so that adding the group preprocess and reprocess columns
					// does not change the container's own mappingFlds.
					mappingNames = (Vector) sourceMappingNames.clone();
                } else {
                    mappingNames = new Vector();
                }
				GroupModel model = ci.getGroupModel();
				if (model != null) {
					for (; model != null; model = model.nextToMe()) {
							DbColDesc preprocess = model.getPreprocess();
							if (preprocess != null) {
								ReportTools.addMappingNames(mappingNames, preprocess.getColName());
							}
							DbColDesc reprocess = model.getReprocess();
							if (reprocess != null) {
								ReportTools.addMappingNames(mappingNames, reprocess.getColName());
                            }
                    }
				}
			}
		} catch (JRScheduleException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
        }
        // Null when the container has no info or a scheduling error was logged. Callers must
        // handle that as well as an empty vector.
        return mappingNames;
    }

    public Vector getCurrGroupLevelValue(JetRptDataContainer dc) {
        return ReportTools.getGroupLevelValue(getFormulaQueue(dc), 0);
    }

    /**
     * Judge whether the subreport is shared.
     *
     * @param subReport JetRptSubReport
     * @return whether the subreport is shared
     */
    private boolean isSharedSubReport(JetRptSubReport subReport) {
        String instName = null;
        ReportViewCenter viewCenter = null;
        JRptSetEngine jRptSetEngine = this.getRptSetEngine();
        if (jRptSetEngine instanceof JSubRptSetEngine) {
            viewCenter = ((JSubRptSetEngine) jRptSetEngine).getMainViewEngine().getReportViewCenter();
        } else {
            viewCenter = this.rptViewCenter;
        }
        boolean subCurror = false;
        if (this instanceof JSubReportEngine) {
            // Shared subreports opened from inside a subreport engine are registered under this
            // engine's toString() plus "_" plus the instance name. A top-level engine uses the
            // bare instance name.
            instName = this.toString() + "_" + subReport.getInstName();
        } else {
            instName = subReport.getInstName();
        }
        subCurror = viewCenter.isShared(instName);
        return subCurror;
    }

    /**
     * Get sub report engine
     *
     * @param subReport JetRptSubReport
     * @return JSubReportEngine
     */
    public JSubReportEngine getSubReportEngine(JetRptSubReport subReport) throws JRSubReportMissedException {
        JSubReportEngine re = null;
        ReportViewCenter viewCenter = null;
        boolean subCurror = false;
        subCurror = isSharedSubReport(subReport);
        if (!subCurror) {
            re = this.rptViewCenter.getSubReportEngine(subReport.getInstName());
            subCurror = false;
        } else {
            JRptSetEngine jRptSetEngine = this.getRptSetEngine();
            if (jRptSetEngine instanceof JSubRptSetEngine) {
                viewCenter = ((JSubRptSetEngine) jRptSetEngine).getMainViewEngine().getReportViewCenter();
            } else {
                viewCenter = this.rptViewCenter;
            }
            re = viewCenter.getSharedSubReportEngine(subReport);
            subCurror = true;
        }
        // No engine was found. If a load failure was recorded it is thrown as 220051. Otherwise
        // null is returned.
        if(re==null){
            this.checkMissedSubReport(subReport,subCurror);
        }
        return re;
    }

    // Throws the recorded exception if the subreport could not be loaded
    private void checkMissedSubReport(JetRptSubReport subReport,boolean subCurror) throws JRSubReportMissedException {
        JRptSetEngine jRptSetEngine = this.getRptSetEngine();
        ReportViewCenter viewCenter = null;
        if (jRptSetEngine instanceof JSubRptSetEngine) {
            viewCenter = ((JSubRptSetEngine) jRptSetEngine).getMainViewEngine().getReportViewCenter();
        } else {
            viewCenter = this.rptViewCenter;
        }
        ReportCenter rptCenter = viewCenter.getRptCenter();
        if (subCurror) {
            // Failures of shared subreports are recorded under the report set path followed by the
            // subreport's report set name. Non-shared ones are recorded under the instance name.
            String rname = subReport.reportSet.get();
            String rp = viewCenter.getReportViewEngine().getRptSetEngine().getReportSet().getPath();
            Exception e = rptCenter.getMissedSharedSubReportException(rp + rname);
            if (e != null) {
                throw new JRSubReportMissedException(220051, e);
            }
        } else {
            Exception e = rptCenter.getMissedNoSharedSubReportException(subReport.getInstName());

            if (e != null) {
                throw new JRSubReportMissedException(220051, e);
            }
        }
    }  
    
    /**
     * Get the valid state of break name when printTemplate.
     *
     * @param valueFld JetObject
     * @param breakName String
     * @return boolean
     */
    public boolean checkBreakNameValidationInTemplate(JetObject valueFld, String breakName) {
        boolean isTrue = false;
        JetRptSection secion = getSectionByObject(valueFld);
        if (secion == null || secion.getParent() == null) {
            return isTrue;
        }
        if (!(secion.getParent() instanceof JetRptGroupPanel)) {
            return isTrue;
        }
        JetRptGroupPanel panel = (JetRptGroupPanel) secion.getParent();
        String breakNameBasedGroupBy = "";
        JetRptDataContainer contianer = getContainerByObject(valueFld);
        GroupModel gm = null;

        if (contianer != null) {
            ContainerInfo info = rptViewCenter.getContainerInfo(contianer.getInstName());
            if (info != null) {
                gm = info.getGroupModel();
                String dsName = info.getDataSourceName();
                String query = info.getQueryName();
                String blName = info.getBLName();
                breakNameBasedGroupBy = JGroupInitializer.getBasedGroupByInfofromGroupPanel(panel,
                        universe, dsName, query, blName);
            }
        }
        // A blank group-by or a missing group model means the break name can't be checked, so it
        // counts as invalid.
        if (breakNameBasedGroupBy == null || breakNameBasedGroupBy.trim().length() <= 0) {
            return isTrue;
        }
        if (null == gm) {
            return isTrue;
        }
        // find the group model of the section's group panel
        while (true) {
            String groupByName = gm.getFullGroupByName();
            if (groupByName.equals(breakNameBasedGroupBy)
                    || groupByName.startsWith(breakNameBasedGroupBy + AggDesc.delim)
                    || breakNameBasedGroupBy.startsWith(groupByName + AggDesc.delim)) {
                break;
            }
            gm = gm.nextToMe();
            if (null == gm) {
                break;
            }
        }
        // the break name is valid if it names that group or an outer one
        while (true) {
            if (null == gm) {
                break;
            }
            String groupByName = gm.getFullGroupByName();
            if ((groupByName.equals(breakName))
                    || (groupByName.startsWith(breakName + AggDesc.delim))
                    || (breakName.startsWith(groupByName + AggDesc.delim))) {
                isTrue = true;
                break;
            }
            GroupModel tmp = gm.prevGroupModel();
            gm = tmp;
        }

        return isTrue;
    }    
    
    public int getQueryIndex(JetRptDataContainer dc, Group group) throws JRScheduleException, JRStopEngineException {

        return this.gtAccessor.getQueryIndex(dc, group);
    }
}
