package jet.rptengine;

import com.mirevo.util.JRLog;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import jet.controls.JetObject;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.groupengine.GroupModel;
import jet.dataservice.api.JDataService;
import jet.formula.FormulaQueue;
import jet.jetc.ReadFailureException;
import jet.report.JetRptDataContainer;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSectionObject;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.rptengine.util.EngineTools;
import jet.rptservice.engine.accessor.cube.CubeCursorAccessor;
import jet.rptservice.engine.accessor.group.GTAccessor;
import jet.rptservice.pub.JDetailContainer;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.SubLinkProcessor;
import jet.security.PageACL;
import jet.universe.JetUUniverse;
import jet.universe.exception.UniverseFileException;
import jet.util.CPUToken;
import jet.util.EngineErrorListener;
import jet.util.IntKeyHashtable;
import jet.util.JFieldValueNLSManager;
import jet.util.RuntimeInfo;
import jet.util.tokenChecker;

import timer.Clocker;

public class JReportEngine extends JEngineInitializer implements ReportEngine, Runnable, EngineInfo, tokenChecker {

    private boolean endFlag = false;

    private JetRptReport rptReportRun = null;
    public static final int LAYOUT = 1;
    public static final int GROUP = 16;
    public static final int MAINRPT = 1;
    public static final int SUBRPT = 16;
    public static final int DATAOBJ = 256;
    public StreamEngine streamEngine;
    public JCommunicator communicator;
    protected Vector listeners;
    protected Hashtable htLocalRawDataQuerys = new Hashtable();
    protected JRecord currentRecord;
    protected Group currentGroup;
    int hdsDatasetType = 0;
    protected Thread groupEngine;
    protected ArrayList threadGroup;
    Hashtable formulaCache;
    int unknownDatasetType;
    private CPUToken cpuToken;
    boolean active = true;
    long startTime = 0L;
    Vector dataList;
    Vector resultList;
    int activeCount;
    JetRptReportPanel reportPanel;
    Hashtable dbFieldTable;
    private IntKeyHashtable elementIndex = new IntKeyHashtable();
    private IntKeyHashtable formulaIndex = new IntKeyHashtable();
    public Hashtable fldToX;
    protected boolean reRun = false;
    protected boolean reRunSave = false;
    protected boolean bInitRun = false;
    private List paramList = null;
    private JSubLinkContainer subLinkContainer = null;
    private MasterDetailInfo masterDetailInfo = null;
    private JDetailContainer detailContainer = null;
    protected GTAccessor gtAccessor = null;
    protected CubeCursorAccessor cursorAccessor = null;
    protected final Object lock = new Object();
    protected boolean canUsed = true;

    public JReportEngine() {
    }

    public JReportEngine(String fileName, String url) throws ReadFailureException, UniverseFileException {
    }

    public JReportEngine(JetUUniverse srcUniverse, JetRptReportPanel srcReportPanel) {
        super(srcUniverse, (JetRptReport) srcReportPanel);
        String report_name = name();
        if (JRLog.isTrace(5)) {
            JRLog.trace(5, 5225014, new Object[]{report_name,
                new Boolean(singleThread)});
        }
        this.engineThreadGroup = new ThreadGroup("report thread group");
    }

    public JReportEngine(JetUUniverse srcUniverse, JetRptReportPanel srcReportPanel, boolean isvc) {
        super(srcUniverse, (JetRptReport) srcReportPanel, isvc);
        String report_name = name();
        if (JRLog.isTrace(5)) {
            JRLog.trace(5, 5225014, new Object[]{report_name,
                new Boolean(isvc)});
        }
        // The thread group is created only when isvc is false, so code that uses engineThreadGroup
        // relies on that path.
        if (!isvc) {
            this.engineThreadGroup = new ThreadGroup("report thread group");
        }
    }

    
    public JReportEngine(JetUUniverse srcUniverse, JetRptReportPanel srcReportPanel, boolean isvc, CPUToken token , JDataService dataService) {
        super(srcUniverse, (JetRptReport) srcReportPanel, isvc);
        // A null token leaves whatever token the superclass set up.
        if (token != null) setToken(token);
        String report_name = name();
        if (JRLog.isTrace(5)) {
            JRLog.trace(5, 5225014, new Object[]{report_name,
                new Boolean(isvc)});
        }
        if (!isvc) {
            this.engineThreadGroup = new ThreadGroup("report thread group");
        }
        this.dataService = dataService;
    }
    Locale locale;
    String encoding;
    TimeZone timeZone;
    String clientName;
    ThreadGroup engineThreadGroup;

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Reads from the report-set engine, not the value stored by setLocale. getEncoding and
     * getTimeZone below do the same.
     */
    public Locale getLocale() {
        return getRptSetEngine().getLocale();
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return getRptSetEngine().getEncoding();
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return getRptSetEngine().getTimeZone();
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientName() {
        return clientName;
    }

    /**
     * Changes nothing in single-thread mode. ThreadGroup.setMaxPriority caps threads created in
     * the group afterwards and does not lower the priority of threads already running.
     */
    @Override
    public void setPriority(int priority) {
        if (!this.singleThread) {
            this.engineThreadGroup.setMaxPriority(priority);
        }
    }

    PageACL pageACL;

    public PageACL getPageACL() {
        return pageACL;
    }

    public void setPageACL(PageACL pageACL) {
        this.pageACL = pageACL;
    }

    /**
     * Checks every descendant data container, but only section objects and new tables can mark the
     * report as secured. Returns true on the first one found.
     */
    public boolean hasSecurity() {
        Vector vec = new Vector();
        ObjectLogicFactory.getBasicComponentLogic().getAllPosterityComponentByClass(
                rptReport, JetRptDataContainer.class, vec);
        for (int i = 0; i < vec.size(); i++) {
            Object obj = vec.elementAt(i);
            if (obj instanceof JetRptSectionObject) {
                JetRptSectionObject sobj = (JetRptSectionObject) obj;
                if (sobj.isSecurity()) {
                    return true;
                }
            } else if (obj instanceof JetRptNewTable) {
                JetRptNewTable sobj = (JetRptNewTable) obj;
                if (sobj.isSecurity()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void addListener(EngineErrorListener listener) {
        // Created lazily. Adding a listener that is already registered has no effect.
        if (listeners == null) {
            listeners = new Vector(3);
        }
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    @Override
    public void removeListener(EngineErrorListener listener) {
        // The vector is dropped once empty, so getListeners returns null rather than an empty
        // Vector. Every listener on the stream engine is removed, not just this one.
        if (listeners != null) {
            listeners.removeElement(listener);
            if (listeners.size() == 0) {
                listeners = null;
            }
        }
        if (streamEngine != null) {
            streamEngine.removeAllListeners();
        }
    }

    public void removeAllListeners() {
        if (listeners != null) {
            listeners.removeAllElements();
        }
        listeners = null;
        if (streamEngine != null) {
            streamEngine.removeAllListeners();
        }
    }

    @Override
    public Vector getListeners() {
        return listeners;
    }
    protected Clocker t = new Clocker();
    private boolean initialized = false;
    protected SubLinkProcessor subLinkProcessor = null;

    public SubLinkProcessor getSubLinkProcessor() {
        return subLinkProcessor;
    }
    private JFieldValueNLSManager fieldNLSManager = null;

    public void setFieldNLSManager(JFieldValueNLSManager fieldNLSManager) {
        this.fieldNLSManager = fieldNLSManager;
    }

    public RuntimeInfo getRuntimeInfo() {

        return rptViewCenter.getRuntimeInfo();
    }
    private Hashtable runtimeDataSourceInfo = new Hashtable();

    public void setRuntimeDataSourceInfo(Hashtable runtimeDataSourceInfo) {

        this.runtimeDataSourceInfo = runtimeDataSourceInfo;
    }

    public Hashtable getRuntimeDataSourceInfo() {

        return runtimeDataSourceInfo;
    }
    volatile int threadPriority = Thread.NORM_PRIORITY;

    /**
     * The value is always stored, even with no running thread, and is passed on to the stream
     * engine as well. A failure to set the group engine thread's priority is logged, not thrown.
     */
    public void setThreadPriority(int priority) {
        threadPriority = priority;

        if (this.groupEngine != null && this.groupEngine.isAlive()) {
            try {
                this.groupEngine.setPriority(threadPriority);
            } catch (Throwable t) {
                if (JRLog.isError(3)) {
                    JRLog.error(3, t);
                }
            }
            if (JRLog.isTrace(5)) {
                JRLog.trace(5,
                        this.name() + "\tJReportEngine set thread priority to self thread: " + threadPriority);
            }
        }

        if (this.streamEngine != null) {
            this.streamEngine.setThreadPriority(threadPriority);
            if (JRLog.isTrace(5)) {
                JRLog.trace(5,
                        this.name() + "\tJReportEngine set thread priority to streamEngine: " + threadPriority);
            }
        }
    }

    public int getThreadPriority() {
        return threadPriority;
    }
    /**
     * Guards the isStopping, errorFlag, toStreamFlag and endFlag transitions that waitFinished
     * waits on.
     */
    protected final Object waitFinishLock = new Object();
    private volatile boolean toStreamFlag = false;
    private volatile boolean errorFlag = false;
    /**
     * Held while waitFinished marks the communicator finished.
     */
    protected final Object commLock = new Object();

    /**
     * Clears only the error and stream-handover flags. isStopping and endFlag keep their values.
     * notifyAll wakes waiters so they can re-test their loop conditions.
     */
    public void initEngineFlag() {
        synchronized (waitFinishLock) {
            errorFlag = false;
            toStreamFlag = false;

            if (JRLog.isTrace(5)) {
                String enginename = this.name();
                JRLog.trace(5, enginename
                        + " initEngineFlag() In JReportEngine!!!, errorflag is " + errorFlag
                        + ", tostreamflag is " + toStreamFlag);
            }
            waitFinishLock.notifyAll();
        }

    }

    /**
     * Every flag setter changes its flag under waitFinishLock and calls notifyAll, so a thread
     * blocked in waitFinished cannot miss the change.
     */
    public void setErrorFlag() {
        synchronized (waitFinishLock) {
            errorFlag = true;

            if (JRLog.isTrace(5)) {
                String enginename = this.name();
                JRLog.trace(5, enginename
                        + " setErrorFlag() In JReportEngine!!!, errorflag is " + errorFlag);
            }
            waitFinishLock.notifyAll();
        }

    }

    private void setToStreamFlag() {
        synchronized (waitFinishLock) {
            toStreamFlag = true;

            if (JRLog.isTrace(5)) {
                String enginename = this.name();
                JRLog.trace(5, enginename
                        + " setToStreamFlag() In JReportEngine!!!, tostreamflag is "
                        + toStreamFlag);
            }
            waitFinishLock.notifyAll();
        }

    }

    private void setStopFlag() {
        synchronized (waitFinishLock) {
            isStopping = true;

            if (JRLog.isTrace(5)) {
                String enginename = this.name();
                JRLog.trace(5, enginename
                        + " setStopFlag() In JReportEngine!!!, isStopping is "
                        + isStopping);
            }
            waitFinishLock.notifyAll();
        }

    }

    private void setEndFlag() {
        synchronized (waitFinishLock) {
            endFlag = true;

            if (JRLog.isTrace(5)) {
                String enginename = this.name();
                JRLog.trace(5, enginename
                        + " setEngFlag() In JReportEngine!!!, bEnd is "
                        + endFlag);
            }
            waitFinishLock.notifyAll();
        }
    }

    public void waitFinished() {
        long finstart = 0;
        long finend = 0;

        long ellapsed = 0;
        String enginename = "";
        if (JRLog.isTrace(5)) {
            finstart = System.currentTimeMillis();
            enginename = this.name();
            JRLog.trace(5, enginename
                    + " waitFinished In JReportEngine!!! Begin at:" + new Timestamp(finstart));
        }

        try {
            if (JRLog.isTrace(5)) {
                ellapsed = System.currentTimeMillis();
            }

            // block until the engine stops, fails or hands over to the stream engine
            synchronized (waitFinishLock) {
                // Loop rather than a single wait, so a spurious wakeup, or a notifyAll from
                // initEngineFlag that clears the flags, sends the caller back to waiting until one
                // of the three flags is actually set.
                while (!isStopping && !errorFlag && !toStreamFlag) {
                    waitFinishLock.wait();
                }
            }
            if (JRLog.isTrace(5)) {
                finend = System.currentTimeMillis();
                JRLog.trace(5, enginename
                        + " waitFinishLock.wait() In JReportEngine.waitFinished!!! [ELAPSED]: "
                        + new Long(finend - ellapsed).toString() + " ms");
            }

            // After a handover, the stream engine finishing is not enough. The caller also waits
            // for endFlag, set by setEndFlag, so it never returns while this engine is still
            // winding down.
            if (toStreamFlag && this.streamEngine != null) {

                if (JRLog.isTrace(5)) {
                    JRLog.trace(5, enginename
                            + " begin to call streamEngine.waitFinished() In JReportEngine.waitFinished()!!!");
                }
                streamEngine.waitFinished();

                if (JRLog.isTrace(5)) {
                    JRLog.trace(5, enginename
                            + " end to call streamEngine.waitFinished() In JReportEngine.waitFinished()!!!");
                }

                if (JRLog.isTrace(5)) {
                    JRLog.trace(5, enginename
                            + " begin to wait JReportEngine.endWork()finish In JReportEngine.waitFinished()!!!");
                }
                // endFlag is never reset in this class, so once set, later waitFinished calls pass
                // straight through here.
                synchronized (waitFinishLock) {
                    while (!endFlag) {
                        waitFinishLock.wait();
                    }
                }

                if (JRLog.isTrace(5)) {
                    JRLog.trace(5, enginename
                            + " end to wait JReportEngine.endWork()finish In JReportEngine.waitFinished()!!!");
                }
            }
            // The communicator is marked finished only after both waits have completed. If the
            // wait is interrupted, control jumps to the catch and the communicator is not marked
            // finished.
            synchronized (commLock) {
                if (communicator != null) {
                    communicator.setFinish(true);
                    if (JRLog.isTrace(5)) {
                        JRLog.trace(5, enginename
                                + " set communicator.finish is true In JReportEngine.waitFinished()!!! communicator is: " + communicator);
                    }
                }
            }

        } catch (InterruptedException ie) {
            if (JRLog.isError(2)) {
                JRLog.error(2, ie);
            }
        }
        if (JRLog.isTrace(5)) {
            finend = System.currentTimeMillis();
            JRLog.trace(5, enginename
                    + " waitFinished In JReportEngine!!! Ended.  [ELAPSED]: " + new Long(finend - finstart).toString() + " ms");
        }
    }

    public boolean isEngineFinished() {
        long finstart = 0;

        String enginename = "";
        if (JRLog.isTrace(5)) {
            finstart = System.currentTimeMillis();
            enginename = this.name();
            JRLog.trace(5, enginename
                    + " isEngineFinished In JReportEngine!!! Begin at:" + new Timestamp(finstart));
        }

        if (isStopping || errorFlag) {
            if (JRLog.isTrace(5)) {
                JRLog.trace(5, enginename
                        + " JReportEngine.isEngineFinished() return true! (isStopping || erorflag)");
            }
            return true;
        }

        // The flags are read without taking waitFinishLock. The volatile fields make each read
        // current, but the three reads are not one atomic snapshot.
        if (toStreamFlag && this.streamEngine != null) {
            boolean bStreamFinish = this.streamEngine.isEngineFinished();
            if (bStreamFinish) {
                if (JRLog.isTrace(5)) {
                    JRLog.trace(5, enginename
                            + " JReportEngine.isEngineFinished() return! (streamEngine.isEngineFinished() is true, then judge by the status for JReportEngine.endWork(), bEnd = " + endFlag);
                }
                return endFlag;
            }
            if (JRLog.isTrace(5)) {
                JRLog.trace(5, enginename
                        + " JReportEngine.isEngineFinished() return! (call streamEngine.isEngineFinished()), bStreamFinish = " + bStreamFinish);
            }

            // bStreamFinish is false at this point, because the true case returned above. So a
            // handed-over engine reports finished only once the stream engine is done and endFlag
            // is set.
            return bStreamFinish;
        }

        if (JRLog.isTrace(5)) {
            JRLog.trace(5, enginename
                    + " JReportEngine.isEngineFinished() return false! (isStopping && !errorflag && tostreamflag) ");
        }
        return false;


    }

    public boolean isError() {
        return errorFlag;
    }

    public JetRptReport getReport() {
        return rptReport;
    }

    /**
     * Templates are compared by identity. Passing the same instance again refreshes nothing, and
     * rptReport and rptReportRun are tracked separately, each triggering its own refresh.
     */
    public synchronized void updateRptTemplate(JetRptReport reportTemplate) {
        if (JRLog.isTrace(5)) {
            JRLog.trace(5, name() + " *** updateRptTemplate in report enigne ( rptReport ="
                    + EngineTools.printObject(reportTemplate) + ")");
        }
        boolean isReportChanged = false;
        if (rptReport != reportTemplate) {
            rptReport = reportTemplate;
            isReportChanged = true;
        }
        if (isReportChanged) {
            refreshDataContainers();
        }
        boolean isOpenChanged = false;
        if (rptReportRun != reportTemplate) {
            rptReportRun = reportTemplate;
            isOpenChanged = true;
        }
        if (isOpenChanged) {
            refreshQueryContainers();
        }
        if (JRLog.isTrace(5)) {
            JRLog.trace(5, name() + " *** the current report template in report enigne after updateRptTemplate is:  rptReport ="
                    + EngineTools.printObject(rptReport) + ", rptReport_Run ="
                    + EngineTools.printObject(rptReportRun));
        }
    }

    /**
     * Points every cached container reference, formula map, formula queue and sub-report entry at
     * the objects of the current rptReport, matched by instance name.
     */
    private void refreshDataContainers() {

        if (this.rptViewCenter != null) {
            String[] containerNames = rptViewCenter.getAllDataContainerNames();
            Hashtable hashSectionObjects = new Hashtable();
            for (int i = 0; i < containerNames.length; i++) {
                // The lookup table is cleared for each container, so entries that
                // resolveTargetObject collects for one container never carry over to the next.
                hashSectionObjects.clear();
                String dataContainerName = containerNames[i];
                ContainerInfo curContainer = rptViewCenter.getContainerInfo(dataContainerName);
                if (curContainer != null) {
                    JetRptDataContainer oldContainer = curContainer.getContainer();
                    JetRptDataContainer newContainer =
                            (JetRptDataContainer) resolveTargetObject(rptReport, oldContainer == null ? null
                            : oldContainer.getInstName(), hashSectionObjects);
                    curContainer.setContainer(newContainer);

                    oldContainer = curContainer.getParentContainer();
                    curContainer.setParentContainer(
                            (JetRptDataContainer) resolveTargetObject(rptReport, oldContainer == null ? null
                            : oldContainer.getInstName(), hashSectionObjects));

                    Hashtable key2Obj = curContainer.getFormulaToSection();
                    {
                        Object o = null;
                        Hashtable key2ObjNew = new Hashtable();
                        for (Enumeration k2Enum = key2Obj.keys(); k2Enum.hasMoreElements();) {
                            Object key = k2Enum.nextElement();
                            Object value = key2Obj.get(key);
                            // Vector values are updated in place, element by element. An element
                            // that fails to resolve stays in the vector as whatever
                            // resolveTargetObject returned.
                            if (value instanceof Vector) {
                                Vector v = (Vector) value;
                                for (int j = 0; j < v.size(); j++) {
                                    JetObject paramObj = (JetObject) v.elementAt(j);
                                    if (paramObj != null) {
                                        v.setElementAt(resolveTargetObject(newContainer,
                                                paramObj.getInstName(), hashSectionObjects), j);
                                    }
                                }
                                o = value;
                            } else if (value instanceof JetObject) {
                                o = resolveTargetObject(newContainer,
                                        ((JetObject) value).getInstName(), hashSectionObjects);
                            }
                            if (o != null) {
                                key2ObjNew.put(key, o);
                            }
                            // formulaToSection is replaced by a new table rather than edited, so
                            // keys whose value resolves to null are left out.
                            curContainer.formulaToSection = key2ObjNew;
                        }
                    }

                    FormulaQueue queue = rptViewCenter.getFormulaQueue(dataContainerName);
                    if (queue != null) {
                        replaceKeyObjects(newContainer, queue.getSectionQueue(), hashSectionObjects);
                    }

                    Hashtable ctFldFmlQueue = curContainer.getCTFldFmlQueue();
                    if (ctFldFmlQueue != null) {
                        replaceKeyObjects(newContainer, ctFldFmlQueue, hashSectionObjects);
                    }

                    Hashtable ctFldToFml = curContainer.ctFldToFml;
                    if (ctFldToFml != null) {
                        replaceKeyObjects(newContainer, ctFldToFml, hashSectionObjects);
                    }
                }
            }
        }

        // refresh sub reports
        for (int i = 0; i < this.vecSubReports.size(); i++) {
            JetObject oldContainer = (JetObject) vecSubReports.elementAt(i);
            if (oldContainer != null) {
                // Sub-reports are resolved against the whole report with no lookup table.
                vecSubReports.set(i, (JetRptDataContainer) resolveTargetObject(rptReport,
                        oldContainer.getInstName(), null));
            }
        }

        // refresh data object of cached bl nodes
        replaceKeyObjects(rptReport, cachedBLNodes, null);

        // refresh data object of chart summary info
        replaceKeyObjects(rptReport, chartSummaryInfo, null);
    }

    /**
     * For each container whose queries are reused, re-binds each query's group-model creators and
     * formula section queue to the objects of rptReport.
     */
    private void refreshQueryContainers() {
    	FormulaQueue queue = null;
    	if (gtAccessor != null) {  	 
    	    HashMap reUsedQueryIds = gtAccessor.getreUsedQueryIds();
    		if (reUsedQueryIds != null) {
        	    String []queryContainerIdArr = (String[])reUsedQueryIds.keySet().toArray(new String[0]);
        	    Hashtable rptObjects = new Hashtable();
        	    for (int i = 0; i < queryContainerIdArr.length; i++) {
        	    	rptObjects.clear();
        	        String containerId = queryContainerIdArr[i];
        	        JetObject container = resolveTargetObject(rptReport, containerId, rptObjects);
        	        // A container id that no longer resolves in the new template is skipped, along
        	        // with all of its queries.
        	        if (container == null) continue ;
        	        ArrayList list = (ArrayList)reUsedQueryIds.get(containerId);
        	        if (list != null) {
    	    	        for (int j = 0; j < list.size(); j++) {
    	    	        	// Entries in each list are boxed Integer query ids, unboxed here.
    	    	        	int queryId = (Integer)list.get(j);
    	    	        	try { 
    	    	        	    replaceModelCreaters(container, getDataService().getResult(queryId).getGroupModel(), rptObjects);
    	    	        	    JQuery query = getDataService().getQuery(queryId);
    	    	        	    if (query instanceof JGroupQuery) {
                                    queue = ((JGroupQuery)query).getFormulaQueue();
                                } else if (query instanceof JHDSQuery){
                                    queue = ((JHDSQuery)query).getFormulaQueue();
                                }
    	    	        	    
    	    	     		} catch (Exception ex) {
    	    	     			if (JRLog.isError(2)) {
    	    						JRLog.error(2, "Get DSException for dataContainer [" 
    	    								+ containerId + "], queryId = " + queryId , ex);
    	    					}
    	    	     		}
    	    	     		if (queue != null) replaceKeyObjects(container, queue.getSectionQueue(), rptObjects);
    	    	     	}
        	        }
        	    }
            }
        }
    }

    /**
     * Walks the whole model chain through nextToMe. Only creators that are JetObjects are
     * replaced, and an unresolved name leaves the creator set to the lookup result.
     */
    private void replaceModelCreaters(JetObject container, GroupModel model,
            Hashtable hashSectionObjects) {
        JetObject newM = null;
        for (GroupModel gm = model; gm != null; gm = gm.nextToMe()) {
        	Object mc = gm.getModelCreater();
            if (mc instanceof JetObject) {
                JetObject m = (JetObject) mc;
                newM = resolveTargetObject(container, m == null ? null : m.getInstName(), hashSectionObjects);
                gm.setModelCreater(newM);
            }
        }
    }

    /**
     * Re-keys the table in place: each key is looked up again by instance name under container,
     * and values are kept unchanged. Keys that no longer resolve are dropped. If two keys resolve
     * to the same object, only one entry survives.
     */
    private void replaceKeyObjects(JetObject container, Hashtable queue,
            Hashtable hashSectionObjects) {
        if (queue != null) {
            Hashtable q = new Hashtable();
            JetObject newK = null;
            Object o = null;
            for (Enumeration e = queue.keys(); e.hasMoreElements();) {
                Object k = e.nextElement();
                o = queue.get(k);
                JetObject key = (JetObject) k;
                newK = resolveTargetObject(container, key.getInstName(), hashSectionObjects);
                if (newK != null) {
                    q.put(newK, o);
                }
            }
            // The resolved pairs are collected in a separate table first, because the table cannot
            // be changed while its keys are being enumerated. The same Hashtable instance is then
            // refilled, so code still holding a reference to it sees the new keys.
            queue.clear();
            for (Enumeration e = q.keys(); e.hasMoreElements();) {
                Object k = e.nextElement();
                queue.put(k, q.get(k));
            }
        }
    }

    
}
