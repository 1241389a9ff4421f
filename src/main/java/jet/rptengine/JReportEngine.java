/*
 * Runs one report view: it prepares the queries, formula containers and filters of each data
 * container in a report template, then hands page building to a StreamEngine through a
 * JCommunicator. start() or restart() creates a fresh communicator and stream engine under lock.
 * runReport() then prepares this engine and its sub-report engines, refreshes parameters and calls
 * prepareQuery for every container. After that, run() executes inline or on a new thread,
 * depending on singleThread. Group trees are served on demand through getGroup and the GTAccessor,
 * and released per container by the freeGroupResource methods. endWork submits the accessors and
 * sub-engines and sets endFlag, which waitFinished waits for once the run has been handed to the
 * stream engine.
 */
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
import java.sql.Date;
import java.sql.Time;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import jet.JRStopEngineException;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.dataengine.api.query.JRawDataQuery;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.parameter.runtime.ParameterRuntime;
import jet.report.JetRptSubReport;
import jet.reportset.DataSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.util.ParameterTools;
import jet.rptservice.util.ReportTools;
import jet.util.NLSBundleInfo;
import jet.util.ValueListFetcherContextImpl;
import jet.connect.DbBuffer;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.datastream.Communicator;
import jet.formula.ExecutableJavaFormula;
import jet.formula.IGlobalVariableScope;
import jet.formula.JavaFormulaContainer;
import jet.formula.JetRptFormula;
import jet.report.JetRptSystemVariable;
import jet.report.onTheFlyFormula.Scope;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptHDSDataSet;
import jet.rptservice.engine.accessor.group.IGlobalVariableScopeImpl;
import jet.util.HashVector;
import jet.util.IntVector;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.group.GroupTool;
import jet.dataengine.groupengine.ParaGroupModel;
import jet.datastream.DSTemplatible;
import jet.exception.UserException;
import jet.reportset.JetRptReportSet;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.pub.MappingFieldContainer;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.ParameterNotResolved;
import jet.connect.DbBigInt;
import jet.connect.DbChar;
import jet.dataengine.api.query.JComponentFilterQuery;
import jet.rptservice.exception.JRSubReportMissedException;
import jet.rptservice.util.ContainerRunInfo;
import jet.rptservice.util.DataBufferRunInfo;
import jet.rptservice.util.DataBufferRunInfoImpl;
import jet.rptservice.util.ReportTree;
import jet.rptservice.util.ReportViewRuntimeInfo;
import jet.rptservice.util.RptViewEngineRunInfo;
import java.awt.Dimension;
import jet.connect.DbColDesc;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.exception.FormulaSyntaxErrorException;
import jet.report.JetRptCTCrossTab;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.pub.LinkInfo;
import jet.universe.JetUDBField;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.businesslogic.MeasureInfo;
import jet.util.DbValueComparer;
import java.sql.Connection;
import java.sql.SQLException;
import jet.datastream.DSSubStream;
import jet.exception.EngingPreinitException;
import jet.formula.AggDesc;
import jet.formula.fArray;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSection;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.pub.ColumnNameDataResourceTypeInfo;
import jet.rptservice.util.Tools;
import jet.universe.JetUConnection;
import jet.universe.JetUJDBCConnection;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.engine.UQueryEngine;
import jet.util.EngineExecuter;
import jet.util.JURL;
import toolkit.db.gui.ConnectionsBroker;
import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.groupengine.LeafGroupList;
import jet.rptservice.engine.accessor.cube.DimensionNameManager;
import java.util.Arrays;
import jet.report.JetRptFilterControl;
import jet.report.OnScreenFilter;
import jet.rptengine.util.DataChannelManager;
import jet.rptengine.util.FcWithDcManager;
import jet.rptengine.util.OnScreenFilterTool;
import jet.rptservice.api.DashboardEnv;
import jet.rptservice.api.IConditionControlExpander;
import jet.rptservice.util.ActionRelationInfo;
import jet.util.ExportEngineInfo;
import jet.util.ReportEngineInfo;
import jet.util.StreamEngineInfo;

/**
 * Much of the code branches on whether this object is a JSubReportEngine. Only a main engine
 * clears the communicator and stream engine, runs the stream, faults the communicator on error and
 * builds the data buffer summary. Every engine prepares its own containers and serves group trees.
 * The waitFinishLock flags carry the run state between the threads that start, stop and wait for
 * the engine.
 */
public class JReportEngine extends JEngineInitializer implements ReportEngine, Runnable, EngineInfo, tokenChecker {

    /**
     * Set by setEndFlag in the finally block of endWork and cleared by initEngineFlag. After the
     * run has been handed to the stream engine, waitFinished blocks until this flag is true.
     */
    private boolean endFlag = false;

    /**
     * Holds the template as it was when runReport last started. updateRptTemplate compares the new
     * template against it to decide whether the query containers must be rebound to the new
     * template objects.
     */
    private JetRptReport rptReportRun = null;
    /**
     * The LAYOUT/GROUP and MAINRPT/SUBRPT/DATAOBJ values are distinct powers of two (1, 16, 256),
     * so values of one set can be combined with bitwise OR.
     */
    public static final int LAYOUT = 1;
    public static final int GROUP = 16;
    public static final int MAINRPT = 1;
    public static final int SUBRPT = 16;
    public static final int DATAOBJ = 256;
    /**
     * Replaced on every start() and restart(). clearMem clears and drops it, but only on a main
     * engine. run() hands control to it through runStream, and waitFinished waits on it after the
     * handover.
     */
    public StreamEngine streamEngine;
    /**
     * Created in start() under commLock and reused by restart(). It receives the per-run settings
     * from setInfoIntoCommunicator and the group buffers from getGroup, and it is shared with the
     * stream engine.
     */
    public JCommunicator communicator;
    /**
     * Created on first addListener and set back to null once emptied. Every loop that notifies
     * listeners therefore checks for null before reading it.
     */
    protected Vector listeners;
    protected Hashtable htLocalRawDataQuerys = new Hashtable();
    /**
     * Filled in place by peekFirstRecord and replaced by setCurrentRecord. getReturnValue reads
     * from it when the stream number is -1. runReport resets it to null at the start of each run.
     */
    protected JRecord currentRecord;
    /**
     * Read through communicator.getReportEngine(subIdx).getCurrentGroup() by the group lookups of
     * inner containers. The chain from this group to the root gives the path they search for.
     */
    protected Group currentGroup;
    int hdsDatasetType = 0;
    /**
     * The thread that runs run() when singleThread is false. runReport resets it to null and
     * creates a new one on each multi-threaded run. setThreadPriority, stop, clear and clearMem
     * act on it while it is alive.
     */
    protected Thread groupEngine;
    /**
     * Created lazily. Every multi-threaded runReport appends the thread it starts, and
     * getAllThreads and getReportEngineInfo report the whole list.
     */
    protected ArrayList threadGroup;
    Hashtable formulaCache;
    int unknownDatasetType;
    /**
     * Set through setToken, which also sets noToken to false. preinitEngine checks it in and out
     * around the preinitialization, and clearMem releases it.
     */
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
    /**
     * Rerun flags. isReRun() decides whether setInfoIntoCommunicator passes the sub-report panels
     * on to the communicator.
     */
    protected boolean reRun = false;
    protected boolean reRunSave = false;
    protected boolean bInitRun = false;
    /**
     * The link infos given by setLinkInfo. isLinkTarget and getTargetingLinkInfos scan them to
     * find which containers a link report filters.
     */
    private List paramList = null;
    /**
     * Link container of a linked report (type 1). It supplies parameter values, branch filters and
     * the cache check through its sub-links.
     */
    private JSubLinkContainer subLinkContainer = null;
    /**
     * Master/detail description used when the report set type is 2. setDetailContainer needs it to
     * be set first to find the target containers.
     */
    private MasterDetailInfo masterDetailInfo = null;
    private JDetailContainer detailContainer = null;
    /**
     * Created once in prepareRun with the parameters current at that point, then initialized on
     * every run. Most group, query-id and buffer calls go through it. clear and clearMem drop it,
     * so the next prepareRun builds a new one.
     */
    protected GTAccessor gtAccessor = null;
    /**
     * Created lazily by prepareQuery when a container can use a cube. runReport calls init on it
     * (a sub engine calls submit first), and clear or clearMem close all its cube cursors.
     */
    protected CubeCursorAccessor cursorAccessor = null;
    /**
     * Serializes start, restart, initRun, the locked part of preinitEngine, clear and clearMem, so
     * that a run cannot begin while the engine is being cleared.
     */
    protected final Object lock = new Object();
    /**
     * Set to false only in the finally block of clearMem. start, restart, initRun and
     * preinitEngine then return at once, and a second clearMem does nothing.
     */
    protected boolean canUsed = true;

    public JReportEngine() {
    }

    public JReportEngine(String fileName, String url) throws ReadFailureException, UniverseFileException {
    }

    /**
     * Passes the panel to the initializer as a JetRptReport. The cast fails for a panel of another
     * kind. The thread group is always created on this path.
     */
    public JReportEngine(JetUUniverse srcUniverse, JetRptReportPanel srcReportPanel) {
        super(srcUniverse, (JetRptReport) srcReportPanel);
        String report_name = name();
        if (JRLog.isTrace(5)) {
            JRLog.trace(5, 5225014, new Object[]{report_name,
                new Boolean(singleThread)});
        }
        this.engineThreadGroup = new ThreadGroup("report thread group");
    }

    /**
     * With isvc true no thread group is created, and engineThreadGroup stays null.
     */
    public JReportEngine(JetUUniverse srcUniverse, JetRptReportPanel srcReportPanel, boolean isvc) {
        super(srcUniverse, (JetRptReport) srcReportPanel, isvc);
        String report_name = name();
        if (JRLog.isTrace(5)) {
            JRLog.trace(5, 5225014, new Object[]{report_name,
                new Boolean(isvc)});
        }
        if (!isvc) {
            this.engineThreadGroup = new ThreadGroup("report thread group");
        }
    }

    
    /**
     * The token is registered before the trace so that it is already in place when preinitEngine
     * runs. A null token leaves noToken true, and the CPU-token checks are skipped.
     */
    public JReportEngine(JetUUniverse srcUniverse, JetRptReportPanel srcReportPanel, boolean isvc, CPUToken token , JDataService dataService) {
        super(srcUniverse, (JetRptReport) srcReportPanel, isvc);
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
    /**
     * Run settings. The getters fall back to the report-set engine for any value that was not set
     * here. setInfoIntoCommunicator copies them into the communicator.
     */
    Locale locale;
    String encoding;
    TimeZone timeZone;
    /**
     * Passed to every JURL that beforeRun, afterRun and buildJURL create.
     */
    String clientName;
    /**
     * Created by the constructors unless the engine is built with isvc set. clearMem destroys it
     * only when it is not already destroyed and has no active threads.
     */
    ThreadGroup engineThreadGroup;

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * The value stored by setLocale, or the report-set engine's when none was set. getEncoding
     * and getTimeZone below do the same.
     */
    public Locale getLocale() {
        return locale != null ? locale : getRptSetEngine().getLocale();
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return encoding != null ? encoding : getRptSetEngine().getEncoding();
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone != null ? timeZone : getRptSetEngine().getTimeZone();
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientName() {
        return clientName;
    }

    /**
     * Only a multi-threaded engine has a thread group to cap. ThreadGroup.setMaxPriority limits
     * the priority of the threads in that group, not of threads elsewhere.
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
     * Collects every descendant JetRptDataContainer of the template and returns true at the first
     * section object or new table that has security turned on. Containers of other kinds are
     * skipped.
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

    /**
     * Listeners are kept in insertion order, and a listener that is already present is not added
     * twice.
     */
    @Override
    public void addListener(EngineErrorListener listener) {
        if (listeners == null) {
            listeners = new Vector(3);
        }
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    /**
     * Only the given listener is removed from this engine. The stream engine, however, loses all
     * of its listeners. The vector is set back to null when it becomes empty.
     */
    @Override
    public void removeListener(EngineErrorListener listener) {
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

    /**
     * Also strips all listeners from the stream engine. streamEngine.setListeners in start() hands
     * the stream engine this engine's current listeners again.
     */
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
    /**
     * Timing helper. run() always writes its elapsed-time message through it at the end, whether
     * the run succeeded or failed.
     */
    protected Clocker t = new Clocker();
    private boolean initialized = false;
    /**
     * Rebuilt from getParameters() in every runReport, after the parameter values have been
     * refreshed from the link or detail container.
     */
    protected SubLinkProcessor subLinkProcessor = null;

    public SubLinkProcessor getSubLinkProcessor() {
        return subLinkProcessor;
    }
    /**
     * The NLS manager handed to the communicator on each start or restart.
     */
    private JFieldValueNLSManager fieldNLSManager = null;

    public void setFieldNLSManager(JFieldValueNLSManager fieldNLSManager) {
        this.fieldNLSManager = fieldNLSManager;
    }

    public JFieldValueNLSManager getFieldNLSManager() {
        return fieldNLSManager;
    }

    /**
     * Delegates to the report view center, which must already be set. setInfoIntoCommunicator
     * passes the result to the communicator.
     */
    public RuntimeInfo getRuntimeInfo() {

        return rptViewCenter.getRuntimeInfo();
    }
    /**
     * Maps a data source name to its RuntimeDataSourceInfo (formula class and global scope). A
     * main engine clears it each run and gives the same table to its sub-report engines. A data
     * source loaded by one engine is therefore not loaded again by the others.
     */
    private Hashtable runtimeDataSourceInfo = new Hashtable();

    public void setRuntimeDataSourceInfo(Hashtable runtimeDataSourceInfo) {

        this.runtimeDataSourceInfo = runtimeDataSourceInfo;
    }

    public Hashtable getRuntimeDataSourceInfo() {

        return runtimeDataSourceInfo;
    }
    /**
     * Volatile because setThreadPriority can be called from any thread while the group and stream
     * threads read the value.
     */
    volatile int threadPriority = Thread.NORM_PRIORITY;

    /**
     * Stores the value first, so threads started later by runReport or start use it too. The value
     * is also applied at once to a live group thread and to the stream engine. Thread.setPriority
     * throws for a value outside MIN_PRIORITY..MAX_PRIORITY or without permission; that error is
     * logged and the stored value is kept.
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
     * Monitor for errorFlag, toStreamFlag, endFlag and isStopping. Every setter changes its flag
     * inside a synchronized block and calls notifyAll, so the loops in waitFinished test their
     * conditions again.
     */
    protected final Object waitFinishLock = new Object();
    /**
     * Volatile so isEngineFinished can read these flags without taking waitFinishLock.
     */
    private volatile boolean toStreamFlag = false;
    private volatile boolean errorFlag = false;
    /**
     * Guards the creation of the communicator in start() and the marking of the communicator as
     * finished in waitFinished, so these two steps do not interleave.
     */
    protected final Object commLock = new Object();

    /**
     * Clears the error, stream-handover and end flags for a new run. isStopping keeps its value.
     * notifyAll wakes waiters so they can re-test their loop conditions.
     */
    public void initEngineFlag() {
        synchronized (waitFinishLock) {
            errorFlag = false;
            toStreamFlag = false;
            endFlag = false;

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
     * Releases the first wait loop in waitFinished. clear() also calls it to release waiters, even
     * when no error occurred. isError() stays true until initEngineFlag runs.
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

    /**
     * Called by run() right before streamEngine.runStream. It ends the first wait in waitFinished
     * and starts the second phase, which waits on the stream engine.
     */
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

    /**
     * Called first in stop(), so threads in waitFinished wake up before the stream engine,
     * sub-engines and group thread are stopped.
     */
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

    /**
     * Always reached from the finally block of endWork, even when the engine is stopping or submit
     * fails. A waiter in the second phase of waitFinished therefore does not hang on those paths.
     */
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

    /**
     * Waits in two phases. It first blocks until stop, error or stream handover. After a handover
     * it waits for streamEngine.waitFinished and then for endFlag from endWork. On an error, with
     * no handover, the second phase is skipped. The communicator is marked finished last. An
     * InterruptedException is only logged, and it skips that marking.
     */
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

            // The second phase runs only when the handover happened and a stream engine exists.
            // After a stop or an error without a handover, the method goes straight to marking the
            // communicator.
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
                // endFlag is cleared by initEngineFlag when a run starts, so a run again waits
                // for its own endWork.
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
            // Done under commLock, so a start() that is replacing the communicator cannot
            // interleave with this step.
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

    /**
     * Non-blocking counterpart of waitFinished. A stop or an error counts as finished. After the
     * handover, the engine is finished once the stream engine is finished and endWork has set
     * endFlag. Before the handover, the result is false.
     */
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

            // When this line is reached, bStreamFinish is false, so the result is false until the
            // stream engine finishes.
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
     * Synchronized. Both comparisons are by reference, so passing the same template object changes
     * nothing. rptReport is compared against the current template; if it differs, every cached
     * object reference in the container infos is rebound. rptReportRun is compared against the
     * template of the last run; if it differs, the reused queries are rebound too.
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
        // runReport set rptReportRun to rptReport, so after a run a new template usually triggers
        // both refreshes.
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
     * Each template object held by the container infos, the sub-report list, the cached BL nodes
     * and the chart summary is replaced by the object with the same instance name in the current
     * template. Lookups go through findObject. The name cache is scoped per container, because the
     * lookups start from that container's new object.
     */
    private void refreshDataContainers() {

        if (this.rptViewCenter != null) {
            String[] containerNames = rptViewCenter.getAllDataContainerNames();
            Hashtable hashSectionObjects = new Hashtable();
            for (int i = 0; i < containerNames.length; i++) {
                // The cache is cleared for each container, because findObject first searches the
                // subtree of the new container before the whole report.
                hashSectionObjects.clear();
                String dataContainerName = containerNames[i];
                ContainerInfo curContainer = rptViewCenter.getContainerInfo(dataContainerName);
                if (curContainer != null) {
                    JetRptDataContainer oldContainer = curContainer.getContainer();
                    JetRptDataContainer newContainer =
                            (JetRptDataContainer) findObject(rptReport, oldContainer == null ? null
                            : oldContainer.getInstName(), hashSectionObjects);
                    // A container that cannot be found is set to null. findObject logs the
                    // failure.
                    curContainer.setContainer(newContainer);

                    oldContainer = curContainer.getParentContainer();
                    curContainer.setParentContainer(
                            (JetRptDataContainer) findObject(rptReport, oldContainer == null ? null
                            : oldContainer.getInstName(), hashSectionObjects));

                    // Values in the formula-to-section table are either Vectors or single
                    // JetObjects. Vectors are rebound in place, element by element, and single
                    // objects are looked up again. The rebuilt table then replaces
                    // formulaToSection.
                    Hashtable key2Obj = curContainer.getFormulaToSection();
                    {
                        Object o = null;
                        Hashtable key2ObjNew = new Hashtable();
                        for (Enumeration k2Enum = key2Obj.keys(); k2Enum.hasMoreElements();) {
                            Object key = k2Enum.nextElement();
                            Object value = key2Obj.get(key);
                            if (value instanceof Vector) {
                                Vector v = (Vector) value;
                                for (int j = 0; j < v.size(); j++) {
                                    JetObject paramObj = (JetObject) v.elementAt(j);
                                    if (paramObj != null) {
                                        v.setElementAt(findObject(newContainer,
                                                paramObj.getInstName(), hashSectionObjects), j);
                                    }
                                }
                                o = value;
                            } else if (value instanceof JetObject) {
                                o = findObject(newContainer,
                                        ((JetObject) value).getInstName(), hashSectionObjects);
                            }
                            if (o != null) {
                                key2ObjNew.put(key, o);
                            }
                            curContainer.formulaToSection = key2ObjNew;
                        }
                    }

                    // The section queue, the cross-tab formula queue and the field-to-formula
                    // table are keyed by template objects, so their keys are rebound. An entry
                    // whose key cannot be found is dropped.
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
                vecSubReports.set(i, (JetRptDataContainer) findObject(rptReport,
                        oldContainer.getInstName(), null));
            }
        }

        // refresh data object of cached bl nodes
        replaceKeyObjects(rptReport, cachedBLNodes, null);

        // refresh data object of chart summary info
        replaceKeyObjects(rptReport, chartSummaryInfo, null);
    }

    /**
     * For each container whose group queries gtAccessor reports as reused, the group model
     * creators and the formula-queue section keys of each query are rebound to the current
     * template. Containers that cannot be found are skipped. An error on one query is logged and
     * does not stop the remaining queries.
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
        	        JetObject container = findObject(rptReport, containerId, rptObjects);
        	        if (container == null) continue ;
        	        ArrayList list = (ArrayList)reUsedQueryIds.get(containerId);
        	        if (list != null) {
    	    	        for (int j = 0; j < list.size(); j++) {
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
     * Walks the chain of group models through nextToMe. Only creators that are JetObjects are
     * rebound, by instance name. A creator that cannot be found becomes null.
     */
    private void replaceModelCreaters(JetObject container, GroupModel model,
            Hashtable hashSectionObjects) {
        JetObject newM = null;
        for (GroupModel gm = model; gm != null; gm = gm.nextToMe()) {
        	Object mc = gm.getModelCreater();
            if (mc instanceof JetObject) {
                JetObject m = (JetObject) mc;
                newM = findObject(container, m == null ? null : m.getInstName(), hashSectionObjects);
                gm.setModelCreater(newM);
            }
        }
    }

    /**
     * Re-keys the table to the objects with the same names under the given container and keeps the
     * values. The new pairs are first collected in q; then queue is cleared and refilled, so
     * callers holding this table see the change. Example: keys {A→1, B→2} with only A found gives
     * {A'→1}.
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
                newK = findObject(container, key.getInstName(), hashSectionObjects);
                if (newK != null) {
                    q.put(newK, o);
                }
            }
            queue.clear();
            for (Enumeration e = q.keys(); e.hasMoreElements();) {
                Object k = e.nextElement();
                queue.put(k, q.get(k));
            }
        }
    }


	long reportType = 0L;
	/**
	 * Handed to each new communicator by setInfoIntoCommunicator.
	 */
	Vector	    finishedListeners;
	Vector	    refreshListeners;
	/**
	 * Sub-report panels keyed by name. When set from a Vector, the keys are the instance name plus
	 * ".cls". The communicator receives the table only on a rerun.
	 */
	Hashtable	subReportPanels;
	private boolean linkedRpt = false;
	/**
	 * This engine's own parameter buffer. While it is null, getParameters returns the report-set
	 * engine's buffer instead.
	 */
	Hashtable paramsBuff;
	/**
	 * canBeSharedInTempl and canCachedParamValue are reset to false by start() on a main engine.
	 */
	boolean canBeSharedInTempl = false;

	private boolean canCachedParamValue = false;

	/**
	 * Looks a name up in order: the cache, the subtree of obj, then the whole report. A hit is
	 * cached, and a miss is logged and returns null. A null name returns null at once without
	 * logging.
	 */
	private JetObject findObject(JetObject obj, String name, Hashtable nameTable ){

		JetObject object = null ;
		if( name == null ) {
			return object;
		}
		if( nameTable != null  ){
			object = ( JetObject  )nameTable.get( name ) ;
		}
		if( object == null ) {
			if( obj != null )
				object = obj.nameToObject( name ) ;
			if( object == null )
				object = rptReport.nameToObject( name ) ;
			if( object == null ) {
				if( JRLog.isError(3) ) {
					JRLog.error(3, name+"Can not find object {"+name+"} in the JetObject {"+obj+"}.") ;
				}
			}
			else if( nameTable != null )
				nameTable.put( name, object ) ;
		}
		return object ;
	}

	/**
	 * Falls back to the report-set engine's buffer while this engine has none. After
	 * initParameters, an empty local buffer is returned instead of falling back.
	 */
	@Override
	public Hashtable getParameters() {
		if (paramsBuff == null) {
			return getRptSetEngine().getParamsBuffer();
		} else {
			return paramsBuff;
		}
	}

	/**
	 * Collects the descriptors of the parameters this one imports. Names are upper-cased to look
	 * them up in paramsBuff. Imported names that are not in the buffer are skipped.
	 */
	private Hashtable collectRelatedParameters(ParamDesc parameter) {
		Hashtable params = new Hashtable();
		Vector importParams =  parameter.getImportParams();
		if (importParams != null) {
			for (int i=0;i<importParams.size();i++) {
				ParamDesc pd = (ParamDesc)
				paramsBuff.get(((String)importParams.get(i)).toUpperCase());
				if (pd != null) {
					params.put(pd.getName().toUpperCase(), pd);
				}

			}

		}
		return params;
	}

	/**
	 * Only parameters that have a runtime get a value-list fetcher. Its context holds the universe
	 * and the related parameters. The same descriptor is returned.
	 */
	private ParamDesc fetchValueList(ParamDesc param) {
		ParameterRuntime runtime = param.getParameterRuntime();
		if (runtime != null) {
			ValueListFetcherContextImpl context = new ValueListFetcherContextImpl();
			context.setUniverse(universe);
			context.setRelatedParameters(collectRelatedParameters(param));
			runtime.createValueListFetcher(dataService,
												  getRptSetEngine().getCatalogKey(),
												  context);
		}
		return param;
	}

	/**
	 * The parameter paramsBuff hides the field of the same name. For every parameter that imports
	 * others, addReferParamToVsortParams fills paramsWithRefer. A value-list fetcher is prepared
	 * for every parameter. Each collected name, upper-cased, is then added only when it is absent,
	 * so existing entries are kept.
	 */
	private void addReferredParams(Hashtable paramsMap, Hashtable paramsBuff) {
		if(paramsBuff == null) {
			return;
		}
		Vector paramsWithRefer = new Vector();
		Enumeration params = paramsBuff.elements();
		while (params.hasMoreElements()) {
			ParamDesc param = (ParamDesc)params.nextElement();
			if (param.getImportParams().size() != 0) {
				param.addReferParamToVsortParams(paramsMap, paramsBuff, paramsWithRefer);
			}
			param = fetchValueList(param);
		}

		for (int i=0;i<paramsWithRefer.size();i++) {
			if (paramsBuff.get(((String) paramsWithRefer.get(i)).toUpperCase()) == null) {
				paramsBuff.put(((String) paramsWithRefer.get(i)).toUpperCase(),
					paramsWithRefer.get(i));
			}
		}
	}

	private void printParamValues(Hashtable params) {
		Set entrySet = params.entrySet();
		Iterator it = entrySet.iterator();
		while(it.hasNext()) {
			Map.Entry me = (Map.Entry)it.next();
			System.out.println((String)me.getKey()+" : "+
							   ((ParamDesc)me.getValue()).getValue());
		}

	}

	/**
	 * Gives this engine its own buffer for the run. An existing buffer is emptied in place. It is
	 * then replaced by ParameterTools.cloneParamsBuffer of the report-set engine's buffer, if that
	 * buffer is non-empty. If the set engine has no parameters, the local buffer stays empty, and
	 * getParameters returns that empty table.
	 */
	private void initParameters() {
		if (JRLog.isTrace(5))
		{
			JRLog.trace(5, name() + "\t***deal paramBuffer***initParameters() begin... paramsBuff = " + paramsBuff);
		}
		if (paramsBuff == null)
		{
			paramsBuff = new Hashtable();
			if (JRLog.isTrace(5))
			{
				JRLog.trace(5, name() + "\t***deal paramBuffer***initParameters(): new Hashtable().");
			}
		} else {
			paramsBuff.clear();
			if (JRLog.isTrace(5))
			{
				JRLog.trace(5, name() + "\t***deal paramBuffer***initParameters(): paramsBuff.clear().");
			}
		}
		Hashtable paramsFromEngine = getRptSetEngine().getParamsBuffer();
		if (paramsFromEngine != null && !paramsFromEngine.isEmpty()) {
			paramsBuff = ParameterTools.cloneParamsBuffer(paramsFromEngine);
		}

		if (JRLog.isTrace(5))
		{
			JRLog.trace(5, name() + "\t***deal paramBuffer***initParameters() end. paramsBuff = " + paramsBuff);
		}
	}

	/**
	 * Resolves the shared raw-data query by data-set name through the report-set engine. A sub
	 * engine passes its sub-report to scope the lookup, and a main engine passes null. The result
	 * is null when the container has no data set.
	 */
	public JRawDataQuery getShareRawDataQuery(JetRptDataContainer container) throws JRScheduleException {
		JRawDataQuery query = null;
		DataSet dSet = ReportTools.getDataSet(container);
		if (dSet != null) {
			String dataSetName = dSet.getName();
			ReportSetCenter info = getReportSetCenter();
			JetRptSubReport jetRptSubReport = null;
			if (this instanceof JSubReportEngine) {
				jetRptSubReport = ((JSubReportEngine) this).getRptSubReport();
			}
			JRptSetEngine jRptSetEngine = info.getRptSetEngine();
			query = jRptSetEngine.getRawDataQuery(dataSetName, jetRptSubReport);
		}
		return query;
	}

	/**
	 * False when the container fails checkDataContainer, has no info, or the info does not allow a
	 * query. The exception is logged, not thrown.
	 */
	public boolean canGetGroupQuery(JetRptDataContainer container) {
		boolean canGetQuery = false;
		try {
			JetRptDataContainer cont = checkDataContainer(container);
			if (cont != null) {
				ContainerInfo cInfo = getContainerInfo(cont.getInstName());
				if (cInfo != null) {
					canGetQuery = cInfo.canGetQuery();
				}
			}

		} catch (JRScheduleException jRScheduleException) {
			if (JRLog.isError(2)) {
				JRLog.error(2, jRScheduleException);
			}
		}
		return canGetQuery;
	}


	private boolean paramsForLinkRptView = false;

	public boolean hasParamsForLinkRptView() {
		return paramsForLinkRptView;
	}

	public void setParamsForLinkRptView(boolean b) {
		paramsForLinkRptView = b;
	}

	public void setLinkInfo(List info) {
		paramList = info;
	}

	/**
	 * The first container named by the link container that has an info here supplies the link
	 * container's data set, and the loop stops there.
	 */
	public void setLinkContainer(JSubLinkContainer sRptEngine) {
		subLinkContainer = sRptEngine;
		if (subLinkContainer != null) {
			List conts = subLinkContainer.getDataContainerNames();
			if (conts != null) {
				for (int i=0;i<conts.size();i++) {
					ContainerInfo cInfo = getContainerInfo((String)conts.get(i));
					if (cInfo != null) {
						DataSet ds = ReportTools.getDataSet(cInfo.container);
						subLinkContainer.setDataSet(ds);
						break;
					}
				}
			}
		}
	}

	public void setDetailInfo(MasterDetailInfo info) {
		masterDetailInfo = info;
	}

	public MasterDetailInfo getDetailInfo() {
		return masterDetailInfo;
	}

	/**
	 * Needs setDetailInfo to be called first. Without masterDetailInfo, no data set is assigned.
	 * The first target container that has an info supplies the data set.
	 */
	public void setDetailContainer(JDetailContainer dhtmlSubRptEngine) {
		detailContainer = dhtmlSubRptEngine;
		if (detailContainer != null && masterDetailInfo!=null) {
			Vector detailConts = masterDetailInfo.getTargetCompName();
			if (detailConts == null) {
				return;
			}
			for (int i=0;i<detailConts.size();i++) {
				ContainerInfo cInfo = getContainerInfo((String)detailConts.get(i));
				if (cInfo != null) {
					DataSet ds = ReportTools.getDataSet(cInfo.container);
					detailContainer.setDataSet(ds);
					break;
				}
			}
		}
	}

	public JDataService getDataService() {
		return this.dataService;
	}

	/**
	 * Prefers the container info's queue when the container can get a group query. Otherwise the
	 * view center's queue for that name is used. On a JRScheduleException the result is null.
	 */
	public FormulaQueue getFormulaQueue(JetRptDataContainer container) {
		FormulaQueue queue = null;
		try {
			JetRptDataContainer cont = checkDataContainer(container);
			ContainerInfo cInfo = getContainerInfo(cont.getInstName());
			if (cInfo != null && canGetGroupQuery(cont)) {
				queue = cInfo.getFormulaQueue();
			}
			if (queue == null && rptViewCenter != null) {
				queue = rptViewCenter.getFormulaQueue(cont.getInstName());
			}
		} catch (JRScheduleException jRScheduleException) {
			if (JRLog.isError(2)) {
				JRLog.error(2, jRScheduleException);
			}
		}
		return queue;
	}

	public void setReRun(boolean reRun) {
		this.reRun = reRun;
	}

	public boolean isReRun() {
		return reRun;
	}

	public void setReRunSave(boolean reRunSave) {
		this.reRunSave = reRunSave;
	}

	public boolean isReRunSave() {
		return reRunSave;
	}

	public int getFromEncoding() {
		return getRptSetEngine().getConvertFromEncoding();
	}

	public int getToEncoding() {
		return getRptSetEngine().getConvertToEncoding();
	}

	// Fills the formula's modified date/time and bursting state from this engine.
	private void initFormulaSystemFields(JavaFormula formula) {
		if (formula.__sys__MODIFIEDDATE() == null) {
			formula.__sys__MODIFIEDDATE(new DbDate());
		}
		if (formula.__sys__MODIFIEDTIME() == null) {
			formula.__sys__MODIFIEDTIME(new DbTime());
		}
		if (getModifiedDate() != null) {
			formula.__sys__MODIFIEDDATE(new DbDate(new Date(getModifiedDate().getTime())));
			formula.__sys__MODIFIEDTIME(new DbTime(new Time(getModifiedDate().getTime())));
		}
		JRptSetEngine rptSetEngine = getRptSetEngine();
		if (rptSetEngine != null) {
			formula.setIsRunningBursting(rptSetEngine.isBurstingFunction());
			formula.setCurrentBurstingSchema(rptSetEngine.getCurrentBurstingSchemaName());
		}
	}

	/**
	 * Copies the per-run settings into the communicator. communicator must already exist: start()
	 * creates it, and restart() reuses the one from an earlier start. The link column maps are
	 * copied only where non-empty, and the sub-report panels only on a rerun.
	 */
	private void setInfoIntoCommunicator(Vector allocatedComms) {
		final JCommunicator comm = communicator;
		{
			comm.allocatedComms = allocatedComms;
			comm.reportId = id;
			comm.startTime = estart;

			Locale locale = getLocale();
			comm.locale = locale;

			String encoding = getEncoding();
			comm.encoding = encoding;

			TimeZone timezone = getTimeZone();
			comm.timeZone = timezone;

			// Registers this engine with the communicator. The group lookups later reach engines
			// again by index through getReportEngine.
			comm.addReportEngine(this);

			comm.finishedListeners = finishedListeners;

			comm.refreshListeners = refreshListeners;

			boolean isPipe = isPipe();
			// The communicator notifies listeners only when the engine runs as a pipe.
			comm.notifyListeners = isPipe;

			int fromEncoding =  getFromEncoding();
			int toEncoding = getToEncoding();
			comm.setFromEncoding(fromEncoding);
			comm.setToEncoding(toEncoding);


			if (linkedRpt) {
				comm.setLinkComm();
			}


			boolean isFFP = isFFP();
			comm.setFastPass(isFFP);

			boolean isPreDefinedCol = rptReport.columned.get();
			comm.setPreDefinedCol(isPreDefinedCol);

			comm.setFieldNLSManager(fieldNLSManager);

			JRptSetEngine rptSetEngine = getRptSetEngine();


			NLSBundleInfo NlsBundle=rptSetEngine.getNLSParam().getBundInfo();
			comm.setNlsBundle(NlsBundle);

			if(isReRun())
				comm.setSubReports(subReportPanels);

			comm.setRuntimeInfo(getRuntimeInfo());

			boolean bCachezip = rptSetEngine.isCacheZip();
			comm.setCacheZip(bCachezip);

			// copy only the non-empty link column maps into the communicator
			Hashtable linkMainColNameMap =  comm.getLinkMainColNameMap();
			Enumeration enum1 =  this.linkMainColNameMap.keys();
			while(enum1.hasMoreElements()) {
				String key = (String)enum1.nextElement();
				Hashtable value = (Hashtable)this.linkMainColNameMap.get(key);
				if( value.size() > 0 ) {
					linkMainColNameMap.put(key, value);
				}
			}

			Hashtable linkSubColNameMap =  comm.getLinkSubColNameMap();
			enum1 = this.linkSubColNameMap.keys();
			while(enum1.hasMoreElements()) {
				String key = (String)enum1.nextElement();
				Hashtable value = (Hashtable)this.linkSubColNameMap.get(key);
				if( value.size() > 0 ) {
					linkSubColNameMap.put(key, value);
				}
			}

			if (JRLog.isTrace(5))
			{
				JRLog.trace(5, name() + "\t"+"JReportEngine set info into Communicator...");
				JRLog.indent("PrintSetInforIntoCommunicator");
				JRLog.trace(5, "\t\t"+"reportEngine = "+this);
				JRLog.trace(5, "\t\t"+"communicator = "+comm);

				JRLog.trace(5, "\t\t"+"id = "+id);
				JRLog.trace(5, "\t\t"+"vAllocatedComms = "+allocatedComms);
				JRLog.trace(5, "\t\t"+"locale = "+locale);
				JRLog.trace(5, "\t\t"+"encoding = "+encoding);

				JRLog.trace(5, "\t\t"+"timezone = "+timezone);
				JRLog.trace(5, "\t\t"+"finished = "+finishedListeners);

				JRLog.trace(5, "\t\t"+"refresh = "+refreshListeners);
				JRLog.trace(5, "\t\t"+"isPipe = "+isPipe);

				JRLog.trace(5, "\t\t"+"fromEncoding = "+fromEncoding);
				JRLog.trace(5, "\t\t"+"toEncoding = "+toEncoding);
				JRLog.trace(5, "\t\t"+"isLinked = "+linkedRpt);

				JRLog.trace(5, "\t\t"+"isFFP = "+isFFP);
				JRLog.trace(5, "\t\t"+"isPreDefinedCol = "+isPreDefinedCol);
				JRLog.trace(5, "\t\t"+"fieldNLSManager = "+fieldNLSManager);
				JRLog.trace(5, "\t\t"+"NlsBundle = "+NlsBundle);
				JRLog.trace(5, "\t\t"+"isHighPrecision = "+getRuntimeInfo().isHighPrecision());
				JRLog.trace(5, "\t\t"+"bCachezip = " + bCachezip);
				JRLog.trace(5, "\t\t"+"linkMainColNameMap = "+comm.getLinkMainColNameMap());
				JRLog.trace(5, "\t\t"+"linkSubColNameMap = "+comm.getLinkSubColNameMap());
				JRLog.deIndent("PrintSetInforIntoCommunicator");
			}


		}
	}

	/**
	 * Under lock: returns early when the engine was cleared or is stopping. A main engine resets
	 * its sharing flags and restart state. The communicator and the stream engine are replaced,
	 * the settings are copied in, and runReport(true) runs. Any Throwable sets errorFlag, so
	 * waitFinished returns, and is reported to the listeners.
	 */
	@Override
	public void start() {
		try
		{
				synchronized(lock)
				{
					if (JRLog.isTrace(4))
					{
						long now = System.currentTimeMillis();
						JRLog.trace(4, name() + " start In JReportEngine!!!"+ " Begin at:" + new java.sql.Timestamp(now)+"\t, rptReport = " + EngineTools.printObject(rptReport) + " , singleThread = " + singleThread);
					}
					if(!(this instanceof JSubReportEngine)) {
						canBeSharedInTempl = false;
						canCachedParamValue = false;
					}
					if(!canUsed) return;
					if (isStopping())
					{
						if (JRLog.isError(2)) {
							JRLog.error(2, new JRStopEngineException());
						}
						return;
					}
					if(!(this instanceof JSubReportEngine)){
						bRestart = false;
					}
					if (JRLog.isTrace(4))
						startRun = System.currentTimeMillis();

					Vector allocatedComms = null;
					// For a non-DHTML run of type 1, the old communicator's allocated
					// communicators are kept and the old communicator is dropped. Because
					// communicator is now null, the clearMem block below is skipped in this case.
					if(!this.isDHTML() && communicator != null && getType() == 1)
					{
						allocatedComms = communicator.allocatedComms;
						communicator = null;
					}

					// For a main engine, the previous communicator's memory is cleared before it
					// is replaced. A sub engine just replaces its reference.
					if (communicator != null && !(this instanceof JSubReportEngine))
					{
						if (JRLog.isTrace(5)) 
		            	{
		        			long TMP_COM_CLEARMEM_TIME = System.currentTimeMillis();
		        			JRLog.trace(5, name() + " call communicator.clearMem()!!!"+ " Begin at:" + new java.sql.Timestamp(TMP_COM_CLEARMEM_TIME) + ", communicator is: " + communicator);
		            	}
						communicator.clearMem();
						communicator = null;
					}

					synchronized (commLock) {
						// The stop flag is checked again just before the communicator is created,
						// which narrows the window in which a stop could race with the
						// replacement.
						if (isStopping())
						{
							if (JRLog.isError(2)) {
								JRLog.error(2, new JRStopEngineException());
							}
							return;
						}

						communicator = new JCommunicator();
						if (JRLog.isTrace(5)) 
						{
		        			long TMP_COM_NEW_TIME = System.currentTimeMillis();
		        			JRLog.trace(5, name() + " new communicator()!!!"+ " at:" + new java.sql.Timestamp(TMP_COM_NEW_TIME) + ", communicator is: " + communicator);
		           	}
					}

					// Must follow the creation above: setInfoIntoCommunicator writes straight into
					// the communicator field.
					setInfoIntoCommunicator(allocatedComms);
					// Only a main engine clears its previous stream engine. A sub engine's old
					// stream engine is simply replaced below.
					if(streamEngine != null && !(this instanceof JSubReportEngine))
					{
						if (JRLog.isTrace(5)) 
		            	{
		        			long TMP_STM_CLEARMEM_TIME = System.currentTimeMillis();
		        			JRLog.trace(5, name() + " call streamEngine.clearMem()!!!"+ " Begin at:" + new java.sql.Timestamp(TMP_STM_CLEARMEM_TIME) + ", streamEngine is: " + streamEngine);
		            	}
						streamEngine.clearMem();
						streamEngine = null;
					}
					JReportEngineListener retinalistenner = new JReportEngineListener(this);

		        	// The stream engine shares the new communicator and reports back through a
		        	// listener bound to this engine. The priority and the listeners must be set
		        	// before runReport starts it.
		        	streamEngine = new StreamEngine(communicator, this, retinalistenner);
		        	if (JRLog.isTrace(5)) 
		        	{
		        		long TMP_STM_NEW_TIME = System.currentTimeMillis();
		        		JRLog.trace(5, name() + " new streamEngine()!!!"+ " at:" + new java.sql.Timestamp(TMP_STM_NEW_TIME) + ", streamEngine is: " + streamEngine);
		        	}
					streamEngine.setThreadPriority(threadPriority);
					if (JRLog.isTrace(5)) 
					{
						JRLog.trace(5, name() + "\t"+"JReportEngine set thread priority to streamEngine: " + threadPriority);
					}
					streamEngine.setListeners(listeners);
					runReport(true);
					if (JRLog.isTrace(4))
					{
						long now = System.currentTimeMillis();
						String name = name(); 
						JRLog.trace(4,5225006,new Object[]{name,new Long(now-startRun).toString()});
					}
			}
		}
		catch (Throwable e)
		{
			// errorFlag releases any thread blocked in waitFinished. The listeners then receive
			// the Throwable with the code 1 used throughout this class.
			setErrorFlag();
			if( JRLog.isError(1) ) {
				JRLog.error(1, e);
			}
			if (listeners!=null)
			{
				int cnt = listeners.size();
				for(int i=0; i<cnt; i++) {
					((EngineErrorListener)listeners.elementAt(i)).noteError(
						Thread.currentThread(), e, 1,
						"Failed to run report!"
					);
				}
			}
		}
	}

	/**
	 * True while a restart() run is in progress. start() resets it on a main engine, and runReport
	 * copies it to each sub-report engine.
	 */
	protected boolean bRestart = false;
	public void setRestart(boolean bRestart) {
		this.bRestart = bRestart;
	}
	public boolean isRestart() {
		return this.bRestart;
	}

	/**
	 * Reruns on the existing communicator instead of creating a new one. It must follow a
	 * successful start(), since the communicator is used directly. For type 2 the allocated
	 * communicators are carried over; for other types null is passed. A new stream engine is built
	 * as in start(), and failures are handled the same way.
	 */
	public void restart() {
		try {
			synchronized(lock)
			{
				long time = 0;
				if (JRLog.isTrace(4)) 
				{
					time = System.currentTimeMillis();
					JRLog.trace(4, name() + " restart In JReportEngine!!!"+ " Begin at:" + new java.sql.Timestamp(time));
				}
				if(!canUsed) return;
				if (isStopping())
				{
					if (JRLog.isError(2)) {
						JRLog.error(2, new JRStopEngineException());
					}
					return;
				}

				bRestart = true;
				Vector allocatedComms = null;
				if(communicator != null && getType() == 2) {
					allocatedComms = communicator.allocatedComms;
				}
				
				if (JRLog.isTrace(5)) 
            	{
        			long TMP_COM_CLEARFORREUSING_TIME = System.currentTimeMillis();
        			JRLog.trace(5, name() + " call communicator.clearForReusing()!!!"+ " Begin at:" + new java.sql.Timestamp(TMP_COM_CLEARFORREUSING_TIME) + ", communicator is: " + communicator);
            	}
				// clearForReusing must run before setInfoIntoCommunicator and prepareForReusing
				// afterwards, so the new settings land in a cleared communicator.
				communicator.clearForReusing();
				setInfoIntoCommunicator(allocatedComms);
				communicator.prepareForReusing();
				JReportEngineListener retinalistenner = new JReportEngineListener(this);
				streamEngine = new StreamEngine(communicator, this, retinalistenner);
				if (JRLog.isTrace(5)) 
	        	{
	        		long TMP_STR_NEW_TIME = System.currentTimeMillis();
	        		JRLog.trace(5, name() + " new streamEngine()!!!"+ " at:" + new java.sql.Timestamp(TMP_STR_NEW_TIME) + ", streamEngine is: " + streamEngine);
	        	}
				streamEngine.setThreadPriority(threadPriority);
				if (JRLog.isTrace(5)) 
				{
					JRLog.trace(5, name() + "\t"+"JReportEngine set thread priority to streamEngine: " + threadPriority);
				}
				streamEngine.setListeners(listeners);
				runReport(true);
				if (JRLog.isTrace(4)) {
					long t = System.currentTimeMillis();
					String n = name(); 
					JRLog.trace(4, n+", restart [ELAPSED]: " + new Long(t-time).toString() + " ms");
				}
			}
		} catch (Throwable e) {
			setErrorFlag();
			if( JRLog.isError(1) ) {
				JRLog.error(1, e);
			}
			if (listeners!=null){
				int cnt = listeners.size();
				for(int i=0; i<cnt; i++) {
					((EngineErrorListener)listeners.elementAt(i)).noteError(
						Thread.currentThread(), e, 1,
						"Failed to run report!"
					);
				}
			}
		}
	}

    public void restart(DbBuffer dbBuffer, JetRptReportPanel reportPanel) {
    	this.rptReport = (JetRptReport)reportPanel;
        // 0x10 is 16, the value of GROUP and SUBRPT.
        restart(dbBuffer, 0x10);
    }

    public void restart(DbBuffer dbBuffer, Group group, JetRptReportPanel reportPanel) {}
    public void restart(DbBuffer dbBuffer, int i) {}

    /**
     * Get the communicator of the report engine
     *
     * @return the communicator of this engine
     */
    public Communicator getCommunicator() {
        return communicator;
    }
    
    
	/**
	 * Prepares a run and launches it. The flags and the current record are reset. A main engine
	 * also prepares itself and each sub-report engine. Parameters are refreshed from the link or
	 * detail container, every data container is prepared, and cube cursors are initialized. run()
	 * then executes inline or on a new thread. A stop check before each stage returns quietly, and
	 * any Throwable sets errorFlag and notifies the listeners.
	 */
	protected void runReport(boolean runPreBuildDataStream) {
    	try{
			if (JRLog.isTrace(4)) {
				long startTime = System.currentTimeMillis();
				JRLog.trace(4, this.name() + " runReport In JReportEngine!!! Begin at:" + new Timestamp(startTime)+" , singleThread is "+this.singleThread);
			}	
			if (isStopping()){
				if (JRLog.isError(2)){
					JRLog.error(2, new JRStopEngineException());
				}
				return;
			}
			//Note that report panel will change sometimes
			this.rptReportRun = this.rptReport;
			if (JRLog.isTrace(5)) {
				JRLog.trace(5, this.name() + " *** the current report template in report enigne when runReport is:  rptReport ="+EngineTools.printObject(rptReport)+", rptReport_Run ="+EngineTools.printObject(this.rptReportRun));
			}
			

			//refresh the report engine related informantion 
			// a run again on this engine waits for its own handover, not the last run's
			initEngineFlag();
			long millis = 0l;
			// Per-run state: the record comes from the new group tree, and a new thread is created
			// below if needed.
			currentRecord = null;
			groupEngine = null;
			// The system variables receive the user name and modified date before any formula is
			// prepared.
			JetRptSystemVariable sysVal = this.getSystemVariable();
			sysVal.setUserName(this.getUserName());  
			sysVal.setModifiedDate(this.getModifiedDate());
			
			if (!(this instanceof JSubReportEngine)) {//report engine
				//clear the runtime data source infos
				runtimeDataSourceInfo.clear();
				//refresh the report engine related informantion
				this.prepareRun();
				
				//fetch the sub report engine object list of the current report engine				
				JSubReportEngine[] subReportEngines = rptViewCenter.getAllSubReportEngine();
				
				//refresh all the sub report engine related information
				int engineNum = (subReportEngines == null)?0:subReportEngines.length;
				for (int i = 0; i < engineNum; i ++) {
					if(subReportEngines[i] != null){
						subReportEngines[i].setRuntimeDataSourceInfo(runtimeDataSourceInfo);
						subReportEngines[i].prepareRun();
						subReportEngines[i].setRestart(bRestart);
					}
				}
			}
			//deal the filter in report filter and parameter buffer
			if (!getRptSetEngine().isDhtmlInteract() || this instanceof JSubReportEngine) {
				refreshParamValuesUsingRptFilter();
			}
			if (JRLog.isTrace(5)) {
				JRLog.trace(5, this.name()+"\t***deal paramBuffer***after refreshParamValuesUsingRptFilter() ...parambuffer is: " + paramsBuff);
			}
			// Built after the refresh, so the sub-link processor sees the updated parameter
			// values.
			this.subLinkProcessor = new SubLinkProcessor(getParameters());
			
			//whether stopped
			if (isStopping()){
				if (JRLog.isError(2)){
					JRLog.error(2, new JRStopEngineException());
				}
				return;
			}
			//prepare each of the DataContainers, if needed
			String[] dataContainerNames = rptViewCenter.getAllDataContainerNames();	
			// Each container is prepared without its join descendants (prepareJoinBuffer false),
			// because every container is in this list anyway.
			for (int i = 0; i < dataContainerNames.length; i++) {
				prepareQuery(dataContainerNames[i], false);
			}


			if(cursorAccessor != null){
				// A sub engine submits its cube accessor before initializing it again; a main
				// engine only initializes it.
				if(this instanceof JSubReportEngine){
					cursorAccessor.submit();
				}
				cursorAccessor.init();
			}
			
			if(isStopping()){
				if (JRLog.isError(2)){
					JRLog.error(2, new JRStopEngineException());
				}
				return;
			}
			
			// In single-thread mode run() executes on the caller's thread. Otherwise a new thread
			// is started, named after the current thread plus the "(set /report)" text from
			// canGetQuery, and added to threadGroup.
			if (singleThread) {
				this.run();	
			} else {
				groupEngine = new Thread(this, Thread.currentThread().getName() + " " + this.canGetQuery());
				try{
					groupEngine.setPriority(threadPriority);
				}catch(Throwable t){
					if (JRLog.isError(3)) {			
						JRLog.error(3, t);
					}

				}
				if (JRLog.isTrace(5)) {
					JRLog.trace(5, this.name() + "\tJReportEngine set thread priority to self thread: " + threadPriority);
				}
				groupEngine.start();
				if (threadGroup == null) threadGroup = new ArrayList();
				threadGroup.add(groupEngine);		
			}			

		
		} catch (Throwable e) {
			this.setErrorFlag();
			if (JRLog.isError(1)) {				
				JRLog.error(1, e);  // print the error
			}
			// Only a main engine owns the communicator, so only it marks the communicator as
			// faulted.
			if (!(this instanceof JSubReportEngine))
				((JCommunicator) getCommunicator()).fault(e);
			
			if (listeners != null) {
				int size = listeners.size();
				for (int i = 0; i < size; i++) {
					((EngineErrorListener) listeners.elementAt(i)).noteError(Thread.currentThread(), e, 1,"Failed to run report!");
				}
			}      	
		}
	}
 
    public void stopGroupQueryByRawDataQueryID(int rawDataQueryId) { }
    public void prepareGroupQuery(JetRptDataContainer dataContainer) throws JRScheduleException { }

    /**
     * Builds the run-time state of one container. It attaches a Java formula container, decides
     * whether a query is needed, and sets the group-cache and template-cache flags and the cached
     * data-set parameters. For non-cube containers it stores the record-level, drill, report and
     * browser filters; cube containers get a cube accessor. With prepareJoinBuffer, the
     * descendants are prepared one level further.
     */
    protected void prepareQuery(String path, boolean prepareJoinBuffer) throws JRScheduleException {
    	if (path == null) return;
    	JetRptSubReport subrpt = null;

    	if (rptViewCenter.containDataContainer(path)) {
    		ContainerInfo parent = null;
    		ContainerInfo containerInfo = rptViewCenter.getContainerInfo(path);

    		if (containerInfo != null) {
    		JetRptDataContainer container = containerInfo.getContainer();


    		JavaFormulaContainer jf = null;

    		//get the DataContainer's corresponding JavaFormula instance, being note that if its corresponding DataContainer is a SubReport, its corresponding JavaFomula should be determined on the basis of SubLinkKey	
    		if (this instanceof JSubReportEngine) { // subreport 	
    			String sk = containerInfo.getStrSubLinkKey();
    			subrpt = ((JSubReportEngine) this).getRptSubReport();

    			String ss = "";
    			if (subrpt != null)
    				ss = subrpt.getInstName(); // subLink的key值
    			// A cached formula is kept only when the stored key equals this sub-report's
    			// instance name. Otherwise the key is replaced and jf stays null, so a new one is
    			// built below. A stored key of null never equals.
    			if (ss.equals(sk)) {
    				jf = containerInfo.getJavaFormula();
    			} else {
    				containerInfo.setStrSubLinkKey(ss);
    			}
    		} else {
    			jf = containerInfo.getJavaFormula();
    		}		
    		String dataSourceName = containerInfo.getDataSourceName();
            // The scoped container uses path as its key for the slot-1 global scope. A raw
            // container with private scopes is built next to it. Containers without a data source
            // get no formula.
            if (dataSourceName != null && jf == null) {   
                jf = createJavaFormulaContainer(dataSourceName, containerInfo.getQueryName(), containerInfo.getBLName(), null, path);
                containerInfo.setJavaFormula(jf);                
                containerInfo.setJavaFormula_raw(buildJavaFormulaContainer(dataSourceName, containerInfo.getQueryName(), containerInfo.getBLName()));
            }
    		
    		boolean bGetQuery = false;
    		
            JetRptDataSet dataSet = (JetRptDataSet)ReportTools.getDataSet(container);
            String noQueryReason = null;
            if (dataSet != null) {
                // A query is needed only for a data set with mapping fields. Any DB field in the
                // parse engine is enough. Without one, any formula that is not page-level is
                // enough. Example: formulas A (page level) and B: B makes the result true.
                if (containerInfo.mappingFlds != null && containerInfo.mappingFlds.size() > 0) {
                	Hashtable fieldHt = containerInfo.parseEngine.getHtDbFields();
                	if (fieldHt != null && fieldHt.size() > 0) {
                		bGetQuery = true;
                	}
                    
                    if (!bGetQuery) {
                        HashVector formulas = null;
                		
                		if (containerInfo.parseEngine.getFormulaContainer() != null) {
                			formulas = containerInfo.parseEngine.getFormulaContainer().getFormulas();
                		}
                        
                        if (formulas != null) {
                        	int formulaSize = formulas.size();
                        	Vector pageLevelFormulaNames = null;
                        	FormulaQueue formulaQueue = getFormulaQueue(container);

                        	if(formulaQueue!= null){
                            	pageLevelFormulaNames = formulaQueue.getPageLevelFormulaNames();
                        	}
                        	
                        	for (int i = 0; i < formulaSize; i++) {
                        		// HashVector keeps its keys in order: elementAt gives the
                        		// formula's key and get gives the JetRptFormula.
                        		JetRptFormula pFormula = (JetRptFormula) formulas.get(formulas.elementAt(i));
                        
                        		if (pageLevelFormulaNames == null || !pageLevelFormulaNames.contains(pFormula.getName())) {
                        			bGetQuery = true;
                        			break;
                        		}
						    }
                        }
                    }

		            // For a non-HDS data set, the query also needs a shared raw-data query.
		            // Without one, bGetQuery becomes false.
		            if (bGetQuery && !(dataSet instanceof JetRptHDSDataSet)) {
        				bGetQuery = (getShareRawDataQuery(container) != null);
        				if(!bGetQuery){
        					noQueryReason = "The share raw data query is null. ";
        				}
		            }
                } 
                
            } else {
            	noQueryReason = "The dataSet is null. ";
            }
            
            if(JRLog.isTrace(5) && !bGetQuery){
            	if(noQueryReason==null){
            		noQueryReason = "There is no mappingFlds in the dataContainer, or" +
            		            " only pageLeverFormular/parameters in the component.";
            	}
            	JRLog.trace(5, this.name() + ", " +
            			      "******* Need not build query for " +
            			      EngineTools.printContainerInfor(container) + " , because : "+ noQueryReason);
            }
            
	        containerInfo.setGetQuery(bGetQuery);
	        
			//	It is here that determine whether to unloading the GroupPage into cached View
			boolean bcacheGroupP = true;
	    	Vector filterParamNames = collectFilterParamNames(containerInfo);
	    	if (filterParamNames != null && filterParamNames.size() > 0) {
	    		Vector grouparams = containerInfo.getGroupParams();
	    		if (grouparams != null) {
	    			int size = grouparams.size();
	    			for (int i = 0; i < size; i++) {
	    				String uname = ((String) grouparams.elementAt(i)).toUpperCase();
	    				if (filterParamNames.contains(uname)){
	    					bcacheGroupP = false;
	    					break;
	    				}
	    			}	    			
	    		}
	    	}
	    	
			containerInfo.setCacheGroupP(bcacheGroupP);
			
	        // The template-cache flag is later read by canReuseQueryResult and
	        // freePosterityGroupResource.
	        containerInfo.setCacheTempl(canBeSharedInTempl(container));

	        int queryId = -1;

			// Only a non-empty list of cached parameter names is stored, so getDataSetP stays as
			// it was for a data set without any.
			if (dataSet != null) {
				Vector dataSetP = collectCachedParamNames(
						dataSet.getName(),
						dataSet.getDataSourceName(),
						dataSet.getQueryName());
				if (!dataSetP.isEmpty())
					containerInfo.setDataSetP(dataSetP);
			}            
			
			
			if(JRLog.isTrace(5)){
				JRLog.trace(5, this.name() + ", " +
						      "runtimeInfo for " +
						      EngineTools.printContainerInfor(container) + " : " +
							  "dataInherit = " +
							  ReportTools.isRealDataInherit(container) + ", " +
							  "bGetQuery = " +
							  bGetQuery + ", " +
							  "canBeSharedInTempl = " +
							  containerInfo.isCacheTempl() + ", " +
							  "cacheGroupP = " +
							  containerInfo.isCacheGroupP()+", "+
							  "isCubeAble = " +
							  containerInfo.isCubeAble());
			}

            // Filters are built only for containers that cannot use a cube. A cube container
            // instead gets the shared CubeCursorAccessor, created on first need.
            if (!containerInfo.isCubeAble()) {
	            // parent is used only when the container inherits data. getIExpressionInFilter
	            // then ANDs the parent's stored filter of each type into this container's filter.
	            if (ReportTools.isRealDataInherit(container)) {
	                JetRptDataContainer parentContainer = containerInfo.getParentContainer();
	                if (parentContainer != null) {
	                    parent = getContainerInfo(parentContainer.getInstName());
	                }
	            } else {
	            	parent = null;
	            }
				// Non-HDS containers store expression filters. HDS containers store a
				// branch-to-filter table for the report filter only.
				if(containerInfo.dataSetType != ContainerInfo.DATASET_HDS) {
					try {
					    int filterContainerType = RptFilterInfoContainer.TYPE_CONTAINER_FILTER_IEXPRESSION;
			            IExpression containerfilter = getIExpressionInFilter(container, filterContainerType, parent);
                        containerInfo.setFilterInfo(filterContainerType, containerfilter);			            
			            
						if (JRLog.isTrace(5)) {
							JRLog.trace(5, this.name() + ", Get record level filter(TYPE_CONTAINER_FILTER_IEXPRESSION) for " + EngineTools.printContainerInfor(container) + " : "+containerfilter);
						}
						
	                    int filterDrillType = RptFilterInfoContainer.TYPE_CONTAINER_FILTER_DRILL;
			            IExpression li_dfilter = getIExpressionInFilter(container, filterDrillType, parent);       
			            if(dataSet != null){
			                // For data resource types 1 and 2, the drill filter is rewritten with
			                // qualified names, passing 0 and 1 respectively. Other types keep it
			                // as it is.
			                if(dataSet.getDataResourceType() == 1){
			                	li_dfilter = ExpressionToolKit.newExpWithQualifyNameExp(universe, this.rptReport, containerInfo.getDataSourceName(), containerInfo.getQueryName(), 0, containerInfo.getBLName(), li_dfilter);	
			                } else if(dataSet.getDataResourceType() == 2) 
			                {
			                	li_dfilter = ExpressionToolKit.newExpWithQualifyNameExp(universe, this.rptReport, containerInfo.getDataSourceName(), containerInfo.getQueryName(), 1, containerInfo.getBLName(), li_dfilter);	
			                }
			            }
                        containerInfo.setFilterInfo(filterDrillType, li_dfilter);

                        if (JRLog.isTrace(5)) {
							JRLog.trace(5, this.name() + ", Get record level filter(TYPE_CONTAINER_FILTER_DRILL) for " + EngineTools.printContainerInfor(container) + " : "+li_dfilter);
			            }
                        
			            // The record-level filter is container AND drill AND report filter. The
			            // drill part used is the rewritten one stored above.
			            containerfilter = ReportTools.getAndExpression(containerfilter, (IBooleanExpression)li_dfilter);
                        int filterReportType = RptFilterInfoContainer.TYPE_REPORT_FILTER;
			    		IExpression reportfilter = getIExpressionInFilter(container, filterReportType, parent);	
			    		containerInfo.setFilterInfo(filterReportType, reportfilter);		    		
			    		if (JRLog.isTrace(5)) {
			    			JRLog.trace(5, this.name() + ", Get record level filter(TYPE_REPORT_FILTER) for " + EngineTools.printContainerInfor(container) + " : "+reportfilter);
			    		}

			    		IExpression filter = ReportTools.getAndExpression(containerfilter, (IBooleanExpression)reportfilter);
						
			            containerInfo.setRecordLevelFilter(filter);
				    		
					} catch (ConditionException e) {
						// A ConditionException from any filter step becomes a JRScheduleException
						// naming the container path.
						throw new JRScheduleException(225002, new String[] {" DataContainer [" + path + "]"}, e);
					}						
	            } else {
	            	int filterReportType = RptFilterInfoContainer.TYPE_REPORT_FILTER;
	    			Hashtable reportfilter = getBranchToFilter(container, filterReportType, parent);	
					containerInfo.setFilterInfo(filterReportType, reportfilter);		    		
		    		if (JRLog.isTrace(5)) {
		    			JRLog.trace(5, this.name() + ", Get record level filter(TYPE_REPORT_FILTER):  for " + EngineTools.printContainerInfor(container) + " : "+reportfilter);
		    		}
	            }
				// The browser filter is stored under its own type and is not part of the
				// record-level filter.
				if(isApplyBrowserFilter(container)){
				    int filterBrowerType = RptFilterInfoContainer.TYPE_CONTAINER_FILTER_BROWSER;
		            IExpression browserfilter = getIExpressionInFilter(container, filterBrowerType, parent);	
				    containerInfo.setFilterInfo(filterBrowerType, browserfilter);
					if (JRLog.isTrace(5)) {
						JRLog.trace(5, this.name() + ", Get record level filter(TYPE_CONTAINER_FILTER_BROWSER):  for " + EngineTools.printContainerInfor(container) + " : "+browserfilter);
					}
				}
			} else {
				if (cursorAccessor == null) {
					this.cursorAccessor = new CubeCursorAccessor(this);
				}
			}
    		}
    	}
    	// Descendants are prepared with false, so the recursion stops one level down.
    	if (prepareJoinBuffer) {
    		String[] joinDataContainerNames = rptViewCenter.getDescendant(path);
    		for (int i = 0; i < joinDataContainerNames.length; i++) {
    			prepareQuery(joinDataContainerNames[i], false);
    		}
    	}
    
    }    
    
    /**
     * Maps a container key to the slot-1 global variable scope of its formulas. It is cleared at
     * the start of each prepareRun.
     */
    private Hashtable globalScopes = new Hashtable();
    
    /**
     * Returns the scope registered under the key, or creates and registers a new one, so repeated
     * calls share one scope.
     */
    private IGlobalVariableScope getGlobalScope(String key){
    	String nickKey = key;
    	if(globalScopes.containsKey(nickKey)){
    		return (IGlobalVariableScope)globalScopes.get(nickKey);
    	}
    	IGlobalVariableScope scope = new IGlobalVariableScopeImpl();
    	globalScopes.put(nickKey, scope);
    	return scope;
    }
    
    
	/**
	 * The scope is looked up under the given container's instance name. A formula container built
	 * in prepareQuery with that name as path shares the same slot-1 scope. The name mapping is
	 * applied when present. The result is null when the container has no info or the check fails.
	 */
	public JavaFormula buildJavaFormulaContainer(JetRptDataContainer dataContainer) {
		JavaFormula jf = null;
        try {
            JetRptDataContainer checkedContainer = this.checkDataContainer(dataContainer);
			ContainerInfo containerInfo = rptViewCenter.getContainerInfo(checkedContainer.getInstName());
			if (containerInfo != null) {
				//replace IGlobalVariableScope to reportScope 
				IGlobalVariableScope scope = this.getGlobalScope(dataContainer.getInstName());
				jf = createJavaFormulaContainer(containerInfo.getDataSourceName(), containerInfo
						.getQueryName(), containerInfo.getBLName(), scope, null);
				Hashtable ht = containerInfo.getJavaFormulaMapping();
				if (ht != null) {
					jf.setNameMapping(ht);
				}
			}
        } catch (JRScheduleException ex) {
			if (JRLog.isError(2)) {
				JRLog.error(2, ex); // print the error
			}
		}
		return jf;
    }

	/**
	 * Builds three formulas: the data source's class, the CF class and the on-the-fly class for
	 * the query and BL. All these classes are recorded by prepareRun, which must have run for this
	 * data source. Parameter values are applied to the container. Only the first formula gets
	 * scopes. Slot 0 is the data source's shared scope for user global variables.
	 */
	private JavaFormulaContainer createJavaFormulaContainer(String dataSourceName, String queryName, String businessLineName,IGlobalVariableScope reportScope,String nickKey) throws JRScheduleException{
		JavaFormulaContainer container = new JavaFormulaContainer();
        RuntimeDataSourceInfo rtdsi = (RuntimeDataSourceInfo)runtimeDataSourceInfo.get(dataSourceName);     
        JavaFormula jf = this.buildJavaFormula(rtdsi.getJavaFormulaClass()); 
		container.addJavaFormula((ExecutableJavaFormula) jf);
		
		
		RptRuntimeDataSourceInfo rrdsi = (RptRuntimeDataSourceInfo)this.getRptRuntimeDataSourceInfo().get(dataSourceName);
		
		container.addJavaFormula((ExecutableJavaFormula) this.buildJavaFormula(rrdsi.getCFJavaFormulaClass()));
		Class clazz = rrdsi.getFlyJavaFormulaClass(queryName, businessLineName);
		container.addJavaFormula((ExecutableJavaFormula) this.buildJavaFormula(clazz));
		this.prepareJavaFormula(container);
		jf.setScope(0, rtdsi.getIGlobalVariableScope());
		  // Slot 1 is chosen three ways. A given reportScope is used as is. With no reportScope
		  // but a nickKey, a new scope is registered under that key so a later getGlobalScope(nickKey)
		  // returns the same one. With neither, the scope is private to this container.
		  if(reportScope == null && nickKey != null){
			  IGlobalVariableScopeImpl gs = new IGlobalVariableScopeImpl();
			  jf.setScope(1, gs);
			  globalScopes.put(nickKey, gs);
		  }else if (reportScope == null && nickKey == null){
			  jf.setScope(1, new IGlobalVariableScopeImpl());
		  } else {
			  jf.setScope(1, reportScope);
		  }
	    return container;
	}
	
	/**
	 * No scope key, so slot 1 gets a new private scope.
	 */
	public JavaFormulaContainer buildJavaFormulaContainer(String dataSourceName, String queryName, String businessLineName) throws JRScheduleException {
		return createJavaFormulaContainer(dataSourceName, queryName, businessLineName, null, null);
	}


	/**
	 * Resets each container's run state: formulas, sub-link key, peak sizes, query ids and
	 * report-set raw query ids. The formula classes are loaded once per data source. The CF and
	 * fly classes are loaded per engine. The GTAccessor is created if needed, groups are closed
	 * for non-DHTML runs, and the accessor is initialized.
	 */
	protected void prepareRun() throws JRScheduleException {
		globalScopes.clear();
		if (JRLog.isTrace(5)) JRLog.trace(5, name() + "prepareRun() begin at:"+new Timestamp(System.currentTimeMillis()));
		Hashtable rrdsi = this.getRptRuntimeDataSourceInfo();
		rrdsi.clear();
		
		//prepare each ContainerInfo
		String[] dataContainerNames = rptViewCenter.getAllDataContainerNames();
		for (int i = 0; i < dataContainerNames.length; i++) {
			String dataContainerName = dataContainerNames[i];		
			ContainerInfo containerInfo = rptViewCenter.getContainerInfo(dataContainerName);
			//clear GroupJavaFormula in advance
			containerInfo.setJavaFormula(null);
			containerInfo.setJavaFormula_raw(null);
			containerInfo.setStrSubLinkKey(null);
			containerInfo.setMaxGSize(-1);
			containerInfo.setMaxRSize(-1);
			IntVector rptSetQueryIds = containerInfo.getRptSetRQueryIds();
			if(rptSetQueryIds != null){
				rptSetQueryIds.removeAllElements();
				containerInfo.setRptSetQueryIds(null);
			}
			
			// -1 marks no current query; fetchGroupTree and freeCurrentGroupResource test for it.
			containerInfo.setCurrQid(-1);
			containerInfo.setCurrPQId(-1);
			//prepare different JavaFormula for every data source
			String dataSourceName = containerInfo.getDataSourceName();
			if(dataSourceName != null){
                // The table is shared with the sub engines, so a data source is loaded only by the
                // first engine that meets it.
                if(!runtimeDataSourceInfo.containsKey(dataSourceName)){
                    //load the JavaFormula class
                    JavaFormula jf = loadJavaFormula(dataSourceName);
                    RuntimeDataSourceInfo rtdsi = new RuntimeDataSourceInfo(dataSourceName);
                    rtdsi.setIGlobalVariableScope(new IGlobalVariableScopeImpl());//for user define the global variable
                    Class clazz = jf.getClass();
                    rtdsi.setJavaFormulaClass(clazz);
                    this.runtimeDataSourceInfo.put(dataSourceName, rtdsi);
                }
                
                // The per-engine table is emptied at the top of this method, so the CF and fly
                // classes are loaded again for every run.
                RptRuntimeDataSourceInfo rtdsi = (RptRuntimeDataSourceInfo)rrdsi.get(dataSourceName);
                if(rtdsi ==null){
                    rtdsi = new RptRuntimeDataSourceInfo(dataSourceName);
                    rrdsi.put(dataSourceName, rtdsi);
                }
                if(rtdsi.getCFJavaFormulaClass() == null){
                    Class clazz = loadRptFormulaClass(dataSourceName);
                    rtdsi.setCFJavaFormulaClass(clazz);

                }
                // Fly classes are keyed by query and BL name. The class is loaded only when the
                // container has a data set, and the result is stored even when it is null.
                Class clazz = rtdsi.getFlyJavaFormulaClass(containerInfo.uQueryName, containerInfo.blName);
                if(clazz == null){
					// load the on-the-fly JavaFormula class
					JetRptDataContainer container = containerInfo.getContainer();
					Object dataset_ = container.getDataSet();
					if(dataset_ != null){
                      clazz = this.loadOnTheFlyJavaFormulaClass(new Scope(this.rptReport, this.universe, containerInfo.dataSourceName, 
                            containerInfo.uQueryName, containerInfo.blName, ((DataSet)dataset_).getDataResourceType()));
					}
                  rtdsi.setFlyJavaFormulaClass(containerInfo.uQueryName, containerInfo.blName, clazz);
                }
			}


		}
		if (this.getRptSetEngine().isDhtmlInteract()) {
			this.initParamWherePreinit();
		}
		//initialize the GTAccessor object of the current report engine if it does not initialize
		if (gtAccessor == null){
			gtAccessor = new GTAccessor(this, this.getParameters());
		}
		
		//here to determine whether to call closeAllGroups,
		if(!isDHTML())
		   this.closeAllGroups();
		
		//initialize the GTAccessor
		if(gtAccessor != null){
			gtAccessor.init();
		}
	}

    /**
     * Returns the distinct upper-cased mapping names used in the report filter or the sub-link
     * filter that are also parameter names. Example: report filter [Region, Year] with parameters
     * {REGION} gives [REGION].
     */
    private Vector collectFilterParamNames(ContainerInfo ci) {
        Vector buff = new Vector();
        String[] mappingFldsOfRptFilter = ci.getMappingNameInFilter(RptFilterInfoContainer.TYPE_REPORT_FILTER);
        String[] mappingFldsOfContainer = ci.getMappingNameInFilter(RptFilterInfoContainer.TYPE_CONTAINER_FILTER_SUBLINK);
        Hashtable htParams = getParameters();

        if (mappingFldsOfRptFilter != null) {
            for (int i = 0; i < mappingFldsOfRptFilter.length; i++) {
                String fldName = mappingFldsOfRptFilter[i].toUpperCase();
                if (htParams.containsKey(fldName)) {
                    if (!buff.contains(fldName))
                        buff.addElement(fldName);
                }
            }
        }

        if (mappingFldsOfContainer != null) {
            for (int i = 0; i < mappingFldsOfContainer.length; i++) {
                String fldName = mappingFldsOfContainer[i].toUpperCase();
                if (htParams.containsKey(fldName)) {
                    if (!buff.contains(fldName))
                        buff.addElement(fldName);
                }
            }
        }

        return buff;
    }

    /**
     * Returns "" when there is no set engine or report set.
     */
    public String getRptSetInstName() {
        String rptGuid = "";
        JRptSetEngine rse = getRptSetEngine();
        if (rse != null) {
            JetRptReportSet rptSet = rse.getReportSet();
            if (rptSet != null) {
                rptGuid = rptSet.getInstName();
            }
        }
        return rptGuid;
    }

    public String getRptSetName() {
        ReportSetCenter rsc = getReportSetCenter();
        if (rsc != null) {
            return rsc.getRptSetName();
        }
        return null;
    }

    public String getRptName() {
        ReportCenter rc = getReportCenter();
        if (rc != null) {
            return rc.getRptName();
        }
        return null;
    }

    public String getRptViewName() {
        ReportViewCenter rv = getReportViewCenter();
        if (rv != null) {
            return rv.getViewName();
        }
        return null;
    }

    public int getNewSeriaNo() {
        return getReportSetCenter().getSerialNo();
    }

    /**
     * Under lock: initializes the parameters, then prepares the parse engine of the report body
     * and of its descendants. A failure is logged and sent to the listeners. bInitRun is set even
     * after a failure.
     */
    public void initRun() {
        synchronized (lock) {
            if (!canUsed) {
                return;
            }
            if (JRLog.isTrace(4)) {
                long startTime = System.currentTimeMillis();
                JRLog.trace(4, name() + " initRun In JReportEngine!!! Begin at:" + new Timestamp(startTime));
            }

            if (JRLog.isTrace(5)) {
                JRLog.trace(5, name() + " *** the current report template in report enigne when initRun is:  rptReport = " + EngineTools.printObject(rptReport) + ", rptReport_Run = " + EngineTools.printObject(rptReportRun));
            }



            long startTime = 0;
            long endTime = 0;
            if (JRLog.isTrace(4)) {
                startTime = System.currentTimeMillis();
            }

            try {
                initParamWherePreinit();
                prepareParseEngines(rptReport.getRptBody().getInstName(), true);
            } catch (Throwable e) {
                if (JRLog.isError(1)) {
                    JRLog.error(1, e);
                }
                if (listeners != null) {
                    for (int i = 0, end = listeners.size(); i < end; i++) {
                        ((EngineErrorListener) listeners.elementAt(i)).noteError(Thread.currentThread(),
                                e, 1, "Failed to call initRun!");
                    }
                }
            }

            if (JRLog.isTrace(4)) {
                endTime = System.currentTimeMillis();
                String jrEngineName = name();
                JRLog.trace(4, 5225005, new Object[]{jrEngineName, new Long(endTime - startTime).toString()});
            }
            bInitRun = true;
        }
    }

    /**
     * Attaches the given container object to its info and prepares the parse engines of it and its
     * descendants. A container unknown to the view center is ignored.
     */
    public void prepareRawDataQueryInfo(JetRptDataContainer container) throws JRScheduleException {
        String guid = container.getInstName();
        if (rptViewCenter.containDataContainer(guid)) {
            ContainerInfo ci = rptViewCenter.getContainerInfo(guid);
            if (ci != null) {
                ci.container = container;
            }
            prepareParseEngines(container.getInstName(), true);
        }
    }


    /**
     * Prepares the named container, then, when asked, each name returned by getDescendant without
     * descending further.
     */
    private void prepareParseEngines(String containerGuid, boolean includeDescendant) throws JRScheduleException {
        if (containerGuid == null) {
            return;
        }
        if (rptViewCenter.containDataContainer(containerGuid)) {
            ContainerInfo ci = rptViewCenter.getContainerInfo(containerGuid);
            if (ci != null) {
                prepareParseEngine(ci);
            }
        }
        if (includeDescendant) {
            String[] guids = rptViewCenter.getDescendant(containerGuid);
            for (int j = 0; j < guids.length; j++) {
                prepareParseEngines(guids[j], false);
            }
        }
    }

    /**
     * Only a container with mapping or referred fields and a parse engine is parsed. The four
     * listed checked exceptions are rethrown in finally as a JRScheduleException. Parameters the
     * parse engine found are added upper-cased only when absent, so existing values win. The DB
     * field names, upper-cased, and the built formula queue go into the container's
     * MappingFieldContainer.
     */
    private void prepareParseEngine(ContainerInfo info) throws JRScheduleException {
        JetRptDataContainer rpc = info.container;
        Hashtable htDbFlds = null;
        HashVector formulaBuff = null;
        // Local copy for the trace; it hides the field paramsBuff.
        Hashtable paramsBuff = null;
        Object fmlTmp = null;

        FormulaQueue formulaQueue = null;

        JRLog.indent("PrepareRawDataQueryInfo");

        if (info.mappingFlds.size() > 0 || info.referredFields.size() > 0) {
            if (info.parseEngine != null) {
                Hashtable contextParams = getParameters();
                Exception e = null;
                try {
                    info.parseEngine.prepareStart(contextParams);
                } catch (ParameterNotResolved e1) {
                    e = e1;
                } catch (CannotFindFrmlRefFld e2) {
                    e = e2;
                } catch (FormulaHasGrammarError e3) {
                    e = e3;
                } catch (CannotFindEntity e4) {
                    e = e4;
                } finally {
                    if (e != null) {
                        throw new JRScheduleException(225015,
                                new Object[]{rpc.getInstName()}, e);
                    }
                }
                Hashtable paramsTmp = info.parseEngine.getParamsBuff();
                Enumeration keyList = paramsTmp.keys();
                while (keyList.hasMoreElements()) {
                    String key = (String) keyList.nextElement();
                    if (!contextParams.containsKey(key.toUpperCase())) {
                        contextParams.put(key.toUpperCase(), paramsTmp.get(key));
                    }
                }
                MappingFieldContainer mc = rptViewCenter.getMappingFieldContainer(rpc.getInstName());
                if (mc == null) {
                    mc = new MappingFieldContainer();
                    rptViewCenter.setMappingFieldContainer(rpc.getInstName(), mc);
                }

                htDbFlds = info.parseEngine.getHtDbFields();
                Enumeration keys = null;
                Object temp = null;
                keys = htDbFlds.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    mc.addDbField(key.toUpperCase());
                }
                formulaQueue = buildFormulaQueue(info, info.parseEngine.getFormulaContainer());
                mc.setFormulaQueue(formulaQueue);

                if (info.parseEngine.getFormulaContainer() != null)
                    formulaBuff = info.parseEngine.getFormulaContainer().getFormulas();
                paramsBuff = info.parseEngine.paramsBuff;

            }
        }
        //trace
        if (JRLog.isTrace(5)) {
            long startTime = System.currentTimeMillis();
            String jrEngineName = name();

            Hashtable buff = null;
            Object temp = null;
            if (formulaBuff != null) {
                buff = new Hashtable();
                for (int i = 0; i < formulaBuff.size(); i++) {
                    temp = formulaBuff.elementAt(i);
                    buff.put(temp, formulaBuff.get(temp));
                }
            }
            JRLog.trace(5, 5225017, new Object[]{jrEngineName, rpc.getInstName()});
            JRLog.trace(5, "\t\thtDbFields = " + htDbFlds);
            JRLog.trace(5, "\t\tparamsBuff = " + paramsBuff);
            JRLog.trace(5, "\t\tfrmlsBuff = " + buff);

            if (formulaQueue != null) {
                ContainerInfo.printFormulaQueue(formulaQueue);                
            }
        }
        JRLog.deIndent("PrepareRawDataQueryInfo");
    }

    /**
     * Gives the formula container the container's branch and section tables. checkDAG1 runs over
     * the formula-to-section map, with "REPORT" as the variable level and the current parameters.
     * A UserException becomes a JRScheduleException naming the container. The result is null when
     * there are no formulas.
     */
    private FormulaQueue buildFormulaQueue(ContainerInfo info, RptFormulaContainer pfc) throws JRScheduleException {
        Vector varPara = new Vector();
        varPara.addElement("REPORT");
        Hashtable groupIdBuff = new Hashtable();
        HashVector formulaBuff = null;

        FormulaQueue queue = null;
        if (pfc != null) {
            formulaBuff = pfc.getFormulas();
        }

        if (formulaBuff != null) {
            Hashtable fldToBranch = info.getFldToBranch();
            if (fldToBranch != null) {
                pfc.setFldToBranch(fldToBranch);
            }
            if (groupIdBuff.size() > 0) {
                pfc.setBranchToGroupIdx(groupIdBuff);
            }
            Hashtable reportTable = info.getFmlWithoutSec();
            if (reportTable != null) {
                pfc.setFmlWithoutSec(reportTable);
            }
            Hashtable hashtable = info.getFormulaToBreakContainer();
            if (hashtable != null) {
                pfc.setFormulaToBreakContainer(hashtable);
            }
            try {
                pfc.checkDAG1(null, info.getFormulaToSection(), varPara, getParameters());
            } catch (UserException e) {
                throw new JRScheduleException(225021,
                        new String[]{info.getContainer().getInstName()}, e);
            }
            queue = pfc.getFormulaQueue();
        }
        return queue;
    }

    /**
     * Same as getGroup.
     */
    public synchronized Group fetch(JetRptDataContainer container,
                                    boolean needRawData,
                                    JSubLinkContainer subLinkContainer,
                                    boolean isMainRpt,
                                    boolean haveMainRptField) throws JRScheduleException, JRStopEngineException {
        return getGroup(container, needRawData, subLinkContainer, isMainRpt, haveMainRptField);
    }


    /**
     * Refreshes the parameters from the sub-links first, then fetches or reuses the group tree. A
     * container with a filter is located by group values, and one without by position. An
     * unavailable tree still hands its buffer to the communicator but returns null. For the main
     * report the found group's buffer goes to the communicator.
     */
    public synchronized Group getGroup(JetRptDataContainer container,
                                       boolean needRawData,
                                       JSubLinkContainer subLinkContainer,
                                       boolean isMainRpt,
                                       boolean haveMainRptField) throws JRScheduleException, JRStopEngineException {

        refreshParamValuesFromSubLinks(subLinkContainer);

        long start = 0;
        if (JRLog.isTrace(4)) {
            start = System.currentTimeMillis();
        }

        Group result = null;
        boolean containerHasFilter = hasFilterInfo(container) || hasFilterInfoForAction(container);
        result = fetchGroupTree(container, subLinkContainer, needRawData, containerHasFilter);


        if (!result.isAvail()) {
            boolean sameToBuffer = result.getGroupModel().isSameToBuffer();
            this.communicator.setDbBuffer(result.getDbBuffer(), sameToBuffer, result.getParaDbBuffer(), container, 0);
            if (JRLog.isTrace(7)) {
                String jrEngineName = name();
                JRLog.trace(5, name() + " getGroup In JReportEngine!!! return null. Because the group tree may be marked with not avail after go to action. ");
            }
            if (JRLog.isTrace(4)) {
                String jrEngineName = name();
                long end = System.currentTimeMillis();
                JRLog.trace(4, 4300007,
                        new Object[]{EngineTools.printContainerInfor(container), new Long(end - start)});
            }
            return null;
        }


        if (containerHasFilter) {
            result = findGroupByValue(container, result);
        } else {
            result = findGroupByPosition(container, result);
        }

        if (result != null && isMainRpt) {
            boolean sameToBuffer = result.getGroupModel().isSameToBuffer();
            this.communicator.setDbBuffer(result.getDbBuffer(), sameToBuffer, result.getParaDbBuffer(), container, 0);
        }


        if (JRLog.isTrace(4)) {
            String jrEngineName = name();
            long end = System.currentTimeMillis();
            JRLog.trace(4, 4300007,
                    new Object[]{EngineTools.printContainerInfor(container), new Long(end - start)});
        }

        if (JRLog.isTrace(5)) {
            String jrEngineName = name();
            boolean isNoRecord = true;
            int recordSize = -1;
            if (result != null) {
                isNoRecord = result.isNoRecord();
                recordSize = result.sizeOfRecords();
            }
            JRLog.trace(5, name() + " getGroup In JReportEngine!!! .  group = " + result + " , isNoRecord = " + isNoRecord + ", recordNumber = " + recordSize);
        }
        return result;
    }

    /**
     * Reuses the stored result only in non-DHTML runs, for a container that inherits data, has no
     * filter and has a current query id. After a fresh fetch, the ancestor's query id is recorded.
     * Example: ancestor id 7 and recorded 7 reuse the result; a recorded 5 frees the old result
     * first. isMail is passed on as isSuperJoin.
     */
    private Group fetchGroupTree(JetRptDataContainer container,
                                     JSubLinkContainer subLinkContainer,
                                     boolean isMail,
                                     boolean hasFilterInfo) throws JRStopEngineException, JRScheduleException {
        Group result = null;
        int rawDataInherit = getInheritedQueryId(container);
        int pqQueryId;
        try {
            pqQueryId = getQueryId(container);
        } catch (JRScheduleException e) {
            pqQueryId = -1;
        }
        //if rawdata inherit is true,maybe reuse the last query
        if (!isDHTML() && ReportTools.isRealDataInherit(container) && !hasFilterInfo && pqQueryId != -1) {
            boolean clear = true;
            ContainerInfo ci = this.rptViewCenter.getContainerInfo(container.getInstName());
            if (ci != null) {
                clear = this.canReuseQueryResult(ci, pqQueryId);
                // The stored result is reused only when canReuseQueryResult() allows it and the query id
                // recorded for this container equals the nearest ancestor's query id; a recorded
                // id of -1 never matches.
                if (clear && ci.getCurrPQId() == rawDataInherit && rawDataInherit != -1) {
                    try {
                        result = this.getDataService().getResult(pqQueryId);
                    } catch (DSException dse) {
                        if (JRLog.isError(2)) {
                            JRLog.error(2, dse);
                        }
                    }
                } else if (clear) {
                    freeGroupResource(container, pqQueryId);
                }
            }
        }
        if (result == null) {
            result = getGroupTree(container, subLinkContainer, isMail);
            ContainerInfo ci = this.rptViewCenter.getContainerInfo(container.getInstName());
            ci.setCurrPQId(rawDataInherit);
        }
        return result;
    }

    /**
     * Walks up the ancestors to the first data container with a query id. The walk stops at the
     * first ancestor container that does not inherit data. Example: parent A (inherits, no id)
     * then B (id 9) gives 9. A non-inheriting container gives -1, and a failure in getQueryId
     * counts as -1.
     */
    private int getInheritedQueryId(JetRptDataContainer container) throws JRStopEngineException {
        int rawDataInherit = -1;
        JetObject temp = (JetObject) container.getParent();
        if (ReportTools.isRealDataInherit(container)) {
            while (temp != null) {
                if (temp instanceof JetRptDataContainer) {
                    try {
                        rawDataInherit = getQueryId((JetRptDataContainer) temp);
                    } catch (JRScheduleException jre) {
                    }
                    if (rawDataInherit != -1) {
                        return rawDataInherit;
                    }
                    if (!ReportTools.isRealDataInherit((JetRptDataContainer) temp)) {
                        return rawDataInherit;
                    }
                }
                temp = (JetObject) temp.getParent();
            }
        }
        return rawDataInherit;
    }

    /**
     * Waits for the whole tree when DHTML runs on demand without a pipeline, or when summary
     * formulas are referenced. A container that inherits data is located by the values of the
     * enclosing section's current group. The parents are climbed to a section object or table that
     * is registered with the communicator, and the search stops at a non-inheriting data
     * container. On a DSException the result is null.
     */
    private Group findGroupByValue(JetRptDataContainer container, Group group) throws JRStopEngineException {
        FormulaQueue fq = getFormulaQueue(container);
        if ((isDhtmlOnDemand() && !isDhtmlPipeLine()) || (fq != null && fq.hasSummaryReferncedFml())) {
            group.waitWholeReady();
            if (isStopping()) {
                throw new JRStopEngineException();
            }
        }

        if (!ReportTools.isRealDataInherit(container)) {
            return group;
        }

        Group result = group;
        boolean findLastDataField = false;
        int subIdx = -1;
        JetObject parent = (JetObject) container.getParent();
        // A registered section gives subIdx; an unregistered one moves up a level and the search
        // goes on.
        while (!findLastDataField && subIdx == -1) {
            while (parent != null && !(parent instanceof JetRptSectionObject) && !(parent instanceof JetRptNewTable)) {
                if (parent != null && parent instanceof JetRptDataContainer && !ReportTools.isRealDataInherit((JetRptDataContainer) parent)) {
                    findLastDataField = true;
                }
                JetObject prevParent = parent;
                parent = (JetObject) parent.getParent();
            }
            if (findLastDataField || parent == null) {
                break;
            }
            subIdx = communicator.getSubIdx((DSTemplatible) parent);
            if (subIdx == -1) {
                JetObject prevParent = parent;
                parent = (JetObject) parent.getParent();
            }
        }

        if (subIdx != -1) {
            Group lastDataFieldGroup = communicator.getReportEngine(subIdx).getCurrentGroup();
            ArrayList buff = new ArrayList();
            Group temp = lastDataFieldGroup;
            while (temp != null) {
                buff.add(temp);
                temp = temp.getParent();
            }
            // buff runs from the current group up to the root. Example: [g2, g1, root] gives
            // groupLen 2, keys ordered [g1, g2], outermost first. A branch index of -1 marks a
            // group model that is not a ParaGroupModel.
            int groupLen = buff.size() - 1; // exclude the root
            if (groupLen < 1) return group;
            int[] keyGroupIdxes = new int[groupLen];
            DbValue[] keyGroupValues = new DbValue[groupLen];
            for (int i = groupLen - 1; i >= 0; i--) {
                Group node = (Group) buff.get(i);
                keyGroupValues[(groupLen - 1) - i] = node.getGroupValue();
                GroupModel model = node.getGroupModel();
                if (model instanceof ParaGroupModel) {
                    keyGroupIdxes[(groupLen - 1) - i] = ((ParaGroupModel) model).getBranchIdx();
                } else {
                    keyGroupIdxes[(groupLen - 1) - i] = -1;
                }
            }
            try {
                group.waitWholeReady();
                if (isStopping()) {
                    throw new JRStopEngineException();
                }
                result = GroupTool.findGroupByGroupValues(keyGroupIdxes, keyGroupValues, group);
            } catch (DSException dse) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, dse);
                }
                return null;
            }
        }
        return result;
    }

    /**
     * Used when the container has no filter. The group is found by position: row 0 of path holds
     * branch indexes and row 1 holds group numbers, outermost first. A position whose innermost
     * value differs from the outer current group falls back to the value search in findGroupByValue().
     */
    private Group findGroupByPosition(JetRptDataContainer container, Group group) throws JRStopEngineException {
        // The same wait rules apply as in findGroupByValue.
        FormulaQueue fq = getFormulaQueue(container);
        if ((isDhtmlOnDemand() && !isDhtmlPipeLine()) || (fq != null && fq.hasSummaryReferncedFml())) {
            group.waitWholeReady();
            if (isStopping()) {
                throw new JRStopEngineException();
            }
        }
        Group result = group;
        int subIdx = -1;
        if (ReportTools.isRealDataInherit(container)) {
            boolean findLastDataField = false;
            JetObject parent = (JetObject) container.getParent();
            while (!findLastDataField && subIdx == -1) {
                while (parent != null && !(parent instanceof JetRptSectionObject) && !(parent instanceof JetRptNewTable)) {
                    if (parent != null && parent instanceof JetRptDataContainer && !ReportTools.isRealDataInherit((JetRptDataContainer) parent)) {
                        findLastDataField = true;
                    }
                    JetObject prevParent = parent;
                    parent = (JetObject) parent.getParent();
                }
                if (findLastDataField || parent == null) {
                    break;
                }
                subIdx = communicator.getSubIdx((DSTemplatible) parent);
                if (subIdx == -1) {
                    JetObject prevParent = parent;
                    parent = (JetObject) parent.getParent();
                }
            }

            if (subIdx != -1) {
                Group lastDataFieldGroup = communicator.getReportEngine(subIdx).getCurrentGroup();
                ArrayList buff = new ArrayList();
                Group temp = lastDataFieldGroup;
                while (temp != null) {
                    buff.add(temp);
                    temp = temp.getParent();
                }
                int groupLen = buff.size() - 1; // exclude the root
                if (groupLen > 0) {
                    DbValue lastGroupValue = null;
                    // Example: current group g2 under g1 gives path[1] = [g1.number, g2.number].
                    // lastGroupValue is g2's value, used to check the peeked group.
                    int[][] path = new int[2][groupLen];
                    for (int i = groupLen - 1; i >= 0; i--) {
                        Group node = (Group) buff.get(i);
                        path[1][(groupLen - 1) - i] = node.groupNumber();
                        GroupModel model = node.getGroupModel();
                        if (model instanceof ParaGroupModel) {
                            path[0][(groupLen - 1) - i] = ((ParaGroupModel) model).getBranchIdx();
                        } else {
                            path[0][(groupLen - 1) - i] = -1;
                        }
                        if (i == 0) {        // innermost (current) group

                            lastGroupValue = node.getGroupValue();
                        }
                    }
                    try {
                        group.waitWholeReady();
                        if (isStopping()) {
                            throw new JRStopEngineException();
                        }
                        result = result.peek(path);
                        DbValue peekGroupValue = result.getGroupValue();
                        if (lastGroupValue != null) {
                            if (peekGroupValue == null || !lastGroupValue.equals(peekGroupValue)) {
                                result = findGroupByValue(container, group);
                            }
                        }
                    } catch (DSException dse) {
                        if (JRLog.isError(2)) {
                            JRLog.error(2, dse);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the nearest ancestor data container, section objects excluded, that can get its own
     * group query. The climb passes only through containers that inherit data. The result is null
     * for a container that cannot get a group query itself or does not inherit, or when no such
     * ancestor exists.
     */
    public JetRptDataContainer getGroupRootContainer(JetRptDataContainer container) throws JRScheduleException {
        JetRptDataContainer result = null;
        JetRptDataContainer checkedDc = checkDataContainer(container);
        if (canGetGroupQuery(checkedDc) && ReportTools.isRealDataInherit(checkedDc)) {
            JetObject parent = (JetObject) checkedDc.getParent();
            while (parent != null) {
                if (parent instanceof JetRptDataContainer && !(parent instanceof JetRptSectionObject)) {
                    JetRptDataContainer pc = checkDataContainer((JetRptDataContainer) parent);
                    if (canGetGroupQuery(pc)) {
                        return pc;
                    }
                    if (ReportTools.isRealDataInherit(pc)) {
                        parent = (JetObject) pc.getParent();
                    } else {
                        break;
                    }
                } else {
                    parent = (JetObject) parent.getParent();
                }
            }
        }
        return result;
    }

    /**
     * Passes parameter values, not descriptors, keyed by parameter name. The map is null when
     * there are no parameters. The report-set center prepares the formula before the values are
     * set.
     */
    protected void prepareJavaFormula(JavaFormula formula) {
        if (formula != null) {
            Hashtable context = null;
            Hashtable contextParams = getParameters();
            if (contextParams != null && !contextParams.isEmpty()) {
                context = new Hashtable(contextParams.size());
                Object key = null;
                for (Enumeration keys = contextParams.keys(); keys.hasMoreElements(); ) {
                    key = keys.nextElement();
                    context.put(key, ((ParamDesc) contextParams.get(key)).getValue());
                }
            }
            ReportSetCenter rsc = getReportSetCenter();
            if (rsc != null) {
                rsc.prepareJavaFormula(formula);
            }
            formula.setParameters(context);
        }
    }
	int recordIndex=0;
	int errorCode;
	String dataLevel;
	//为false时, 把令牌交给流引擎
	boolean drillFilterEnabled = true;

	//存放第一条记录的JRecord进行预处理
	public boolean peekFirstRecord(jet.dataengine.api.Group group) {
		// currentRecord is filled in place, so it must already be set by setCurrentRecord. This
		// always returns true.
		group.peekFirstRecord(currentRecord);
		currentRecord.refresh(false);
		recordIndex = currentRecord.getRecordIndex();
		return true;
	}

	public void setCurrentGroup(Group g) {
		currentGroup = g;
	}

	public Group getCurrentGroup() {
		return currentGroup;
	}

	/**
	 * The record must be non-null; its index is cached in recordIndex.
	 */
	public void setCurrentRecord(JRecord record) {
		currentRecord = record;
		recordIndex = currentRecord.getRecordIndex();
	}

	public int getRecordLength() throws Exception {
		return 0;
	}

	public JRecord getCurrentRecord() {
		return currentRecord;
	}

	/**
	 * Returns the first non-blank SQL in the order of the containers in the center. Failures are
	 * logged and skipped. When none is found, the last value read is returned, or "" when there is
	 * no data service.
	 */
	public java.lang.String getOneSqlStatement() throws JRStopEngineException {
		String sql = "";
		if (this.getDataService() != null) {
			JetRptDataContainer[] dataContainers = this
					.getAllDataContainerInCenter();
			for (int index = 0; index < dataContainers.length; index++) {
				sql = "";
				try{
					sql = this.getSqlStatement(dataContainers[index]);
				}catch(JRScheduleException jrse){
					if(JRLog.isError(2)){
 
						JRLog.error(2,jrse);
					}
				}
				if (sql != null && sql.trim().length() > 0)
					return sql;
			}
		}
		return sql;
	}

	/**
	 * One line per container. Example: "(DataContainer: dc1 )SELECT …". A container without SQL or
	 * with an error contributes an empty statement.
	 */
	@Override
	public String getSqlStatement() throws JRStopEngineException {
		StringBuffer sqlBuffer = new StringBuffer("");
		String sql = "";
		if (this.getDataService() != null) {
			JetRptDataContainer[] dataContainers = this
					.getAllDataContainerInCenter();
			for (int index = 0; index < dataContainers.length; index++) {
				sql = "";
				try{
					sql = this.getSqlStatement(dataContainers[index]);
				}catch(JRScheduleException jrse){
					if(JRLog.isError(2)){
 
						JRLog.error(2,jrse);
					}
				}
				sqlBuffer.append("(DataContainer: ").append(dataContainers[index].getInstName()+" )").append(sql).append("\n");
			}
		}

		return sqlBuffer.toString();
	}
	/**
	 * Special field 1 of the current query holds the SQL text. A container that cannot get a group
	 * query gives "". Any error is wrapped together with the label "SQL Statement".
	 */
	public String getSqlStatement(JetRptDataContainer container) throws JRScheduleException, JRStopEngineException{
		String sql = "";
		try {
			if (this.getDataService() != null) {
				if (canGetGroupQuery(container)) {
					int queryId = getQueryId(container);
					sql = ((DbChar)this.getDataService().getSpecialField(queryId, 1)).get();
				}
			}
		} catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"SQL Statement", container.getInstName()}, e);
		}
		return sql;
	}
	/**
	 * Special fields 2 to 5 are read in the same way and labelled in the errors as Fetch Date,
	 * Fetch Time, Total Records and Total Fetch Records. Containers without a group query give
	 * null or 0.
	 */
	public java.util.Date getFetchDate(JetRptDataContainer container) throws JRScheduleException, JRStopEngineException {
		java.sql.Date fetchdate = null;
		try {
			if (this.getDataService() != null) {
				if (canGetGroupQuery(container)) {
					int queryId = getQueryId(container);
					fetchdate = ((DbDate)this.getDataService().getSpecialField(queryId, 2)).getDate();
				}
			}
		} catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"Fetch Date", container.getInstName()}, e);
		}
		return fetchdate;
	}

	public java.sql.Time getFetchTime(JetRptDataContainer container) throws JRScheduleException, JRStopEngineException {
		java.sql.Time fetchtime = null;
		try {
			if (this.getDataService() != null) {
				if (canGetGroupQuery(container)) {
					int queryId = getQueryId(container);
					fetchtime = ((DbTime)this.getDataService().getSpecialField(queryId, 3)).getTime();
				}
			}
		} catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"Fetch Time", container.getInstName()}, e);
		}
		return fetchtime;
	}

	public int getTotalRecords(JetRptDataContainer container) throws JRScheduleException {
		int totalRecords = 0;
		try {
			if (this.getDataService() != null) {
				if (canGetGroupQuery(container)) {
					int queryId = getQueryId(container);
					totalRecords = ((DbBigInt)this.getDataService().getSpecialField(queryId, 4)).intValue();
				}
			}
		} catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"Total Records", container.getInstName()}, e);
		}
		return totalRecords;
	}

	public int getTotalFecthRecords(JetRptDataContainer container) throws JRScheduleException {
		int fetchedRecords = 0;
		try {
			if (this.getDataService() != null) {
				if (canGetGroupQuery(container)) {
					int queryId = getQueryId(container);
					fetchedRecords = ((DbBigInt)this.getDataService().getSpecialField(queryId, 5)).intValue();
				}
			}
		} catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"Total Fetch Records", container.getInstName()}, e);
		}
		return fetchedRecords;
	}
	public void setFldToX(Hashtable fldToX){
		this.fldToX = fldToX;
	}

	@Override
	public String getSqlStatementOnly() throws JRStopEngineException{
		return getSqlStatement();
	}


	/**
	 * run() starts the stream only for main engines. Multi-threaded, the stream is handed over
	 * first, then the accessor preprocesses and waiters on this engine are notified.
	 * Single-threaded, the order is preprocess then stream. When drill filtering is off, a main
	 * engine passes its CPU token to the stream engine first.
	 */
	@Override
	public void run() {
		try {
			if(!drillFilterEnabled){
				if (!(this instanceof JSubReportEngine) && streamEngine!=null)
					streamEngine.setToken(this.cpuToken);
			}
			long t = 0;

			if (!singleThread &&  !(this instanceof JSubReportEngine)) {
				if (JRLog.isTrace(4))
					t = System.currentTimeMillis();

				if(isStopping()){
					if(JRLog.isError(2)){
						JRLog.error(2,new JRStopEngineException());
					}
					return ;
				}
				if(streamEngine!=null){
					setToStreamFlag();
					streamEngine.runStream();
				}

				if (JRLog.isTrace(4)) {
					String tt = this.name();
					JRLog.trace(4, 5225007, new Object[]{tt, new Long(System.currentTimeMillis() - t).toString()});
				}
			}
			if(isStopping()){
				if(JRLog.isError(2)){
					JRLog.error(2,new JRStopEngineException());
				}
				return ;
			}
			if (gtAccessor != null) {
				gtAccessor.preprocess();
			}
			// Wakes any thread waiting on this engine's monitor, once preprocessing is done.
			if (!singleThread) {
				synchronized (this) {
					notifyAll();
				}
			}

			if (singleThread &&  !(this instanceof JSubReportEngine)) {
				if (JRLog.isTrace(4)) {
					String tt = this.name();

					t = System.currentTimeMillis();
				}

				if(isStopping()){
					if(JRLog.isError(2)){
						JRLog.error(2,new JRStopEngineException());
					}
					return ;
				}

				if(streamEngine != null){
					setToStreamFlag();
					streamEngine.runStream();
				}
				if (JRLog.isTrace(4)) {
					String tt = this.name();
					JRLog.trace(4, 5225007, new Object[]{tt, new Long(System.currentTimeMillis() - t).toString()});
				}
			}

			if (rptReport != null)
				rptReport.errorMsg="";
		} catch(final Throwable e) {
			this.setErrorFlag();
			if (JRLog.isError(1)) {
				JRLog.error(1, e);
			}

			errorCode = 100;
			if (singleThread) {
				if(listeners != null){
					int ls = listeners.size();
					for(int i=0; i<ls; i++) {
						((EngineErrorListener)(listeners.elementAt(i))).noteError(Thread.currentThread(), e, 1, "Failed to run report!"); 
					}
				}

			} else {
				new Thread(
					new Runnable() {
						@Override
						public void run() {
							if(listeners != null){
								int ls = listeners.size();
								for(int i=0; i<ls; i++) {
									((EngineErrorListener)(listeners.elementAt(i)))
									.noteError(Thread.currentThread(), e, 1, "Failed to run report!"); 
								}
							}
						}
					}
				).start();
			}

			if (!(this instanceof JSubReportEngine)) {
				if (communicator != null) {
					communicator.fault(e);
				}
			}
		}
		String msg = (!(this instanceof JSubReportEngine)) ? "Running MainEngine" : "Running SubEngine";
		// t here is the Clocker field. The long t declared inside the try block is no longer in
		// scope.
		t.output(msg);
		EngineListenerTool.sendMsgOut(listeners, msg); 
	}

	/**
	 * Built by processRuntimeBufferInfoForMainEngine after a successful main run. It stays null
	 * otherwise.
	 */
	ReportViewRuntimeInfo dataBufferRuntimeInfo = null;
	public boolean hasRunSuccess() {
		return this.runSuccess;
	}
	boolean runSuccess = false;
	public ReportViewRuntimeInfo getDataBufferRuntimeInfo() {
		return dataBufferRuntimeInfo;
	}

	/**文档引擎全部运行结束的时候调用, 表单引擎在它的owner模型运行完毕且父文档引擎发布方法endWork()时调用*/
	protected void submit() {
		// Submits the accessors, then every sub-report engine, recursively. Only a main engine
		// whose communicator reports success builds the buffer summary and sets runSuccess. Errors
		// are logged and not rethrown.
		try {
			if (JRLog.isTrace(5)) {
				long current = System.currentTimeMillis();
				JRLog.trace(5, this.name() + " submit() In JReportEngine!!! Begin at:" + new Timestamp(current));
			}
			if (gtAccessor != null) {
				gtAccessor.submit();
			}
			if (cursorAccessor != null) {
				cursorAccessor.submit();
			}
			JSubReportEngine[] subEngines = this.rptViewCenter.getAllSubReportEngine();
			int len = subEngines == null ? 0 : subEngines.length;
			for (int i = 0; i < len; i++) {
				if (subEngines[i] != null) {
					subEngines[i].submit();
				}
			}

			if(! (this instanceof JSubReportEngine)){
				if (communicator != null && !communicator.isSuccess()) 
					return;

				processRuntimeBufferInfoForMainEngine();
				this.runSuccess = true;
			}
		} catch (Throwable e) {

			if (JRLog.isError(2)) {
				JRLog.error(2, e);
			}
		}
		if (JRLog.isTrace(5)) {
			long current = System.currentTimeMillis();
			JRLog.trace(5, this.name() + " submit() In JReportEngine!!! End at:" + new Timestamp(current));
		}
	}

	/**
	 * While the engine is stopping, submit and afterRun are skipped. The finally block always sets
	 * endFlag. For type 1 a main engine then closes the unused raw queries and clears each
	 * container's run info.
	 */
	public void endWork() {
		try {
			if (JRLog.isTrace(5)) {
				long current = System.currentTimeMillis();
				JRLog.trace(5, this.name() + " endWork() In JReportEngine!!! Begin at:" + new Timestamp(current));
			}
			if(isStopping()){
				if(JRLog.isTrace(5)){
					JRLog.trace(5, this.name()+" STOP In JReportEngine.endWork().");
				}
			}else{
				this.submit();
				afterRun();
			}
		} catch (Throwable e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, e);
			}
		}finally{
			setEndFlag();
//			释放未使用的rawQuery In JReportEngine.endWork().
			if(!(this instanceof JSubReportEngine)){
				JRptSetEngine rse=getRptSetEngine();
				if(rse != null && rse.getType() == 1){
					if(JRLog.isTrace(5)){
						JRLog.trace(5, this.name() + " for link report and non-subreport, after layout finish, call rptSetEngine.closeUnusedRawQueries() to close shared and unUsed rawQuery In JReportEngine.endWork().");
					}
					rse.closeUnusedRawQueries();
					//Incrementally clear memory when each main report is finished
					ReportViewCenter rvc = getReportViewCenter();
					if(rvc != null){
						String [] dcNames = rvc.getAllDataContainerNames();
						if(dcNames != null){
							if(JRLog.isTrace(5)){
								JRLog.trace(5, this.name() + " for link report and non-subreport, after layout finish, clearMem of runtimeInfo for all of containerInfo In JReportEngine.endWork().");
							}
							ContainerInfo curCI = null;
							for(int j = 0 ; j < dcNames.length; j++){
								curCI =rvc.getContainerInfo(dcNames[j]);
								if(curCI != null)
									curCI.clearMemForRunInfo();
							}
						}
					}
				}
			}
		}
		if (JRLog.isTrace(5)) {
			long current = System.currentTimeMillis();
			JRLog.trace(5, this.name() + " endWork() In JReportEngine!!! End at:" + new Timestamp(current));
		}
	}

	/** 结束所有引擎运行后, 处理运行时的buffer信息. 它将在文档引擎的submit方法中被调用
	 * @throws JRStopEngineException */
	protected void processRuntimeBufferInfoForMainEngine() throws JRScheduleException, JRStopEngineException {
		long t = 0;
		if (JRLog.isTrace(5)) {
			t = System.currentTimeMillis();
		}
        // Shared by all engines, so each report-set raw query id is counted only once in the
        // summary.
        IntVector rIdHasParsedIV = new IntVector();
		Hashtable nodeInfoTable = new Hashtable();

		String key = this.getEngineKeyWord();
		nodeInfoTable.put(key, this.getEngineDataBufferInfo(rIdHasParsedIV));

		JSubReportEngine[] subEngines = this.rptViewCenter.getAllSubReportEngine();
		int len = subEngines == null ? 0 : subEngines.length;
		for (int i = 0; i < len; i++) {
			if (subEngines[i] != null) {
				RptViewEngineRunInfo nodeInfo = subEngines[i].getEngineDataBufferInfo(rIdHasParsedIV);
				nodeInfoTable.put(subEngines[i].getEngineKeyWord(), nodeInfo);
			}
		}

		// The tree's root is named "<set name>_<report display name>". Nodes are keyed by engine
		// keyword and match the keys of nodeInfoTable.
		String reportName = this.getRptSetName() + "_" + this.rptReport.getDisplayName();
		ReportTree tree = new ReportTree(reportName);

		tree.setKey(key);
		this.buildReportTree(tree);

		ReportViewRuntimeInfo rptFrml = new ReportViewRuntimeInfo();
		rptFrml.setReportTree(tree);
		rptFrml.setReportNodeInfo(nodeInfoTable);
		this.dataBufferRuntimeInfo = rptFrml;

		if (JRLog.isTrace(5)) {
			t = System.currentTimeMillis() -t;
			JRLog.trace(5, this.name() + " process runtime data buffer information, [ELAPSED]: "+ t + " ms.");
		}
	}
	/**
	 * Adds one child node per sub-report, with the sub engine's keyword as its key, and fills each
	 * node recursively through that engine. A missing engine is logged.
	 */
	protected void buildReportTree(ReportTree tree){
		Vector subReports = getRptSubReports();
		JSubReportEngine subEngine = null;
		ReportTree[] trees = null;
		Vector subReportInfo = new Vector();
		ReportTree subTree = null;
		JetRptSubReport subReport = null;
		for (int i = 0; i < subReports.size(); i++) {
			subReport = (JetRptSubReport) subReports.elementAt(i);
			subTree = new ReportTree(subReport.getInstName());
			try {
				subEngine = this.getSubReportEngine(subReport);
			} catch (JRSubReportMissedException e) {
				if(JRLog.isError(2)){
					JRLog.error(2,"",e);
				}
			}
			if (subEngine != null) {
				subTree.setKey(subEngine.getEngineKeyWord());
				subEngine.buildReportTree(subTree);
			}
			subReportInfo.addElement(subTree);
		}
		if (subReportInfo.size() > 0) {
			trees = (ReportTree[]) subReportInfo.toArray(new ReportTree[0]);
			tree.setSubReports(trees);
		}
	}

	/**
	 * Throws when the engine is stopping. For each container that can query, the used memory of
	 * every current group id is summed. Example: two ids using 100 each give a size of 200 and a
	 * count of 2. For a reusable result the root raw query is counted too. The report-set raw ids
	 * not yet counted and the recorded peak sizes are added.
	 */
	protected RptViewEngineRunInfo getEngineDataBufferInfo(IntVector rIdHasParsedIV) throws JRScheduleException, JRStopEngineException {
		if(this.isStopping()){
			if(JRLog.isTrace(5)){
				JRLog.trace(5, this.name()+" STOP In JReportEngine.getEngineDataBufferInfo().");
			}
			throw new JRStopEngineException(225026, new String[]{"engine is stopped when get engine data buffer information."}, null);
		}
		RptViewEngineRunInfo engineRunInfo = new RptViewEngineRunInfo(this.getRptSetName(), this.rptReport.getInstName(), this.rptReport.getDisplayName());

		if (this.rptViewCenter != null) {
			String[] allDataCs = this.rptViewCenter.getAllDataContainerNames();
			List curGIDs = null;

			int gid, rid = -1;
			int containerSize = allDataCs.length;
			
			String containerName = null;
			ContainerInfo ci = null;
			JetRptDataContainer container = null;
			DataBufferRunInfo runInfo = null;
			ContainerRunInfo containerRunInfo = null;
			Vector containerRunInfoVector = new Vector();
			
			for (int i = 0; i < containerSize; i ++) {
				containerName = allDataCs[i];
				ci = this.rptViewCenter.getContainerInfo(containerName);
				container = ci.getContainer();
				int maxGroupBufferSize = 0;
				int maxRawBufferSize = 0;
				int maxGroupBufferNum = 0;
				int maxRawBufferNum = 0;
				if (ci.canGetQuery()) {
					if (this.gtAccessor != null) {
						curGIDs = getCurQueryIds(container);
					}
					if(curGIDs != null){
						for (int j = 0; j < curGIDs.size(); j++) {
							gid = ((Integer) curGIDs.get(j)).intValue();
			//				由列表缓冲的清除策略决定清除的容器的GID
							boolean clear = this.canReuseQueryResult(ci, gid);
							
							try{
				//				得到缓冲池分配的内存大小.
								maxGroupBufferSize += this.getDataService().getDataCacheInfo(gid).getUsedMemory(); //获取gid实际占用的内存大小
								maxGroupBufferNum ++;
								//若要清除缓冲池,则不应该得到rid的信息.
								if(!clear){
									JQuery query = this.getDataService().getQuery(gid);
									if(query instanceof JGroupQuery){
										//过滤器的GID的Bid为真实GID,真实GID的Baseid为RID.
										int baseId = ((JGroupQuery)query).getOriginalBaseId();
										JComponentFilterQuery filterQuery = (JComponentFilterQuery)this.getDataService().getQuery(baseId);
										rid = filterQuery.getBaseId();
										rid = ReportTools.getRootRawQuery(
													rid, this.getDataService()).getQueryId();
										maxRawBufferSize += this.getDataService().getDataCacheInfo(rid).getUsedMemory(); //获取rid实际占用的内存大小
										maxRawBufferNum ++;
									}
								}
							}catch(DSException e){
				//				缓冲池分配的内存存在问题.
								if(JRLog.isError(2)){
									JRLog.error(2,"get data buffer information (gid: "+ gid + " ; rid: "+ rid +" ) error! " ,e);
								}
							}
						}
			
						IntVector rptSetRQIds = ci.getRptSetRQueryIds(); 
						if (rptSetRQIds != null) {
							for (int j = 0; j < rptSetRQIds.size(); j ++) {
								rid = rptSetRQIds.elementAt(j);
								if (!rIdHasParsedIV.contains(rid)) {
									try {
										maxRawBufferSize += this.getDataService().getDataCacheInfo(rid).getUsedMemory();
										maxRawBufferNum ++;
									}catch(DSException e){
				//						缓冲池分配的内存存在问题.
										if(JRLog.isError(2)){
											JRLog.error(2,"get data buffer information (rid: "+ rid + " ) error! " ,e);
										}
									}
									rIdHasParsedIV.addElement(rid);
								}
							}
						}
			
						int rSizeForParameter = ci.getMaxRSize();
						if(rSizeForParameter != -1){
							maxRawBufferSize += rSizeForParameter;
							maxRawBufferNum ++;
						}
						int gSizeForParameter = ci.getMaxGSize();
						if(gSizeForParameter != -1){
							maxGroupBufferSize += gSizeForParameter;
							maxGroupBufferNum ++;
						}
						JetRptDataSet dataSet = (JetRptDataSet)ReportTools.getDataSet(container);
						runInfo = new DataBufferRunInfoImpl(dataSet.getName(), dataSet.getDisplayName());
						runInfo.setMaxPageNumber(dataSet.maxPageNumber.get());
						runInfo.setRecordsPerPage(dataSet.recordsPerPage.get());
				
						//gid的当前实际占缓冲池的空间.
						runInfo.setMaxGroupBufferSize(maxGroupBufferSize);
						runInfo.setMaxGroupBufferNum(maxGroupBufferNum);
						//rid的当前实际占缓冲池的空间.
						runInfo.setMaxRawBufferSize(maxRawBufferSize);
						runInfo.setMaxRawBufferNum(maxRawBufferNum);
						containerRunInfo = new ContainerRunInfo(containerName, container.getDisplayName(), ReportTools.isRealDataInherit(container), runInfo);
						containerRunInfoVector.addElement(containerRunInfo);
						
						if (JRLog.isTrace(5)) {
							JRLog.trace(5, this.name() + "\tJReportEngine collect data buffer information...");
							JRLog.indent("PrintDataBufferInformation");
							JRLog.trace(5, "\t\tdatacontainer = " + containerName + ", (disName: " + container.getDisplayName() + ")");
							JRLog.trace(5, "\t\t" + runInfo);
							JRLog.deIndent("PrintDataBufferInformation");
						}
					}
				}
			}
			if(containerRunInfoVector.size() > 0){
				ContainerRunInfo[] infos = (ContainerRunInfo[])containerRunInfoVector.toArray(new ContainerRunInfo[0]);
				engineRunInfo.setDataContainersInfo(infos);
			}
		}

		return engineRunInfo;
	}

	/**
	 * Type 1 uses the link infos, type 2 the master/detail info. Other types return null.
	 */
	@Override
	protected Vector parseRptFilter(JetRptDataContainer container){
		Vector vt = null;
		if(this.getType() == 1){
			vt = getLinkFilterMappingNames(container);
		}else if(this.getType() == 2){
			vt = getDetailFilterMappingNames(container);
		}
		return vt;
	}

    /**
     * For a container targeted by a link, collects the mapping names of the sub-links aimed at it.
     * A BL scope is built only for data resource types 1 and 2. The container's sub-column map is
     * created when missing and filled while parsing. Errors in one link are logged and the next
     * link is tried.
     */
    private Vector getLinkFilterMappingNames(JetRptDataContainer container) {
        Vector mappingNames = null;
        if (isLinkTarget(container)) {
            Scope scope = null;
            DataSet dataSet = container.getDataSet();
            int dataResourceType = -1;
            if(dataSet != null){
	            dataResourceType = dataSet.getDataResourceType();
            	if(dataResourceType == 2
            		|| dataResourceType == 1){
            		scope = new Scope(
            				rptReport,
            				universe,
    	                    dataSet.getDataSourceName(),
    	                    dataSet.getQueryName(),
    	                    dataSet.getBlName(),
    	                    dataResourceType
            				);
            	}
            }
            String targetCompName = container.getInstName();
            Hashtable subColNameMap = (Hashtable) linkSubColNameMap.get(targetCompName);
            if (subColNameMap == null) {
                subColNameMap = new Hashtable();
                linkSubColNameMap.put(targetCompName, subColNameMap);
            }
            Vector linkInfos = getTargetingLinkInfos(container);
            mappingNames = new Vector();
            for(jet.rptservice.pub.LinkInfo linkInfo : (Vector<LinkInfo>)linkInfos){
                try {
                    List subLinks = linkInfo.getSubLinks(targetCompName);
                    Vector exprs = getMappingNameInSubLinks(subLinks, subColNameMap, scope, dataResourceType);
                    for(String expr : ((Vector<String>)exprs)){
                    	ReportTools.addMappingNames(mappingNames, expr);
                    }
                }
                catch (JRScheduleException ex) {
                    if (JRLog.isError(2))
                        JRLog.error(2,
                                    "Parse mappingName of link report's linkInfo error on DataContainer [" +
                                    targetCompName + "] .", ex);
                }
            }
        }
        return mappingNames;
    }

    /**
     * For a detail target: the detail join, each detail column and each detail parameter add their
     * mapping names. Other containers give null.
     */
    private Vector getDetailFilterMappingNames(JetRptDataContainer container){
		Vector mappingNames = null;
		if(isDetailTarget(container)){
			mappingNames = new Vector();
			ReportTools.addMappingNames(mappingNames, masterDetailInfo.getDetailJoin());
			Vector detailCols = masterDetailInfo.getDetailCols();
			if(detailCols != null && detailCols.size() > 0){
				for(int i = 0; i < detailCols.size(); i++){
					ReportTools.addMappingNames(mappingNames, (String)detailCols.elementAt(i));
				}
			}
			Vector paraInDetail = masterDetailInfo.getParaInDetail();
			if(paraInDetail != null && paraInDetail.size() > 0) {
				for(int i = 0; i < paraInDetail.size(); i++){
					ReportTools.addMappingNames(mappingNames, (String)paraInDetail.elementAt(i));
				}
			}
		}
		return mappingNames;
	}

    protected boolean hasRptFilter(JetRptDataContainer container) {
		boolean bHas = false;
		if(getType() == 1){
			bHas = isLinkTarget(container);
		} else if(getType() == 2){
			bHas = isDetailTarget(container);
		}
		return bHas;
	}

    /**
     * True when any link info lists the container's instance name among its targets. The scan
     * stops at the first match.
     */
    private boolean isLinkTarget(JetRptDataContainer container){
    	boolean bIsTarget = false;
    	String sInstName = container.getInstName();
    	if(paramList != null && paramList.size()>0){
			for (Iterator<LinkInfo> it = paramList.iterator(); it.hasNext();) {
				jet.rptservice.pub.LinkInfo linkInfo = it.next();
				Vector targetName = linkInfo.getTargetName();
				if(targetName != null){
					bIsTarget = targetName.contains(sInstName);
				}
				if(bIsTarget){
					break;
				}
			}
		}
    	return bIsTarget;
    }
    private Vector getTargetingLinkInfos(JetRptDataContainer container){
		Vector linkInfos = new Vector();
		String sInstName = container.getInstName();
		if(paramList != null && paramList.size()>0){
			for (Iterator<LinkInfo> it = paramList.iterator(); it.hasNext();) {
				jet.rptservice.pub.LinkInfo linkInfo = it.next();
				Vector targetName = linkInfo.getTargetName();
				if(targetName != null && targetName.contains(sInstName)){
					linkInfos.addElement(linkInfo);
				}
			}
		}
		return linkInfos;
	}
    private boolean isDetailTarget(JetRptDataContainer container){
    	boolean bIsTarget = false;
    	String sInstName = container.getInstName();
    	if(masterDetailInfo != null){
	    	Vector vTargetName = masterDetailInfo.getTargetCompName();
	    	if(vTargetName != null){
				bIsTarget = vTargetName.contains(sInstName);
	    	}
    	}
    	return bIsTarget;
    }

    /**
     * Type 1 builds the filter from the link container through the sub-link processor, type 2 from
     * the detail container. Other types give null.
     */
    protected IExpression getRptFilter(JetRptDataContainer container) throws JRScheduleException{
		IExpression iExpression = null;
		if(getType() == 1){
			iExpression = ReportTools.getIExpression(container, subLinkContainer, subLinkProcessor, getUniverse());
		} else if(getType() == 2){
			iExpression = getDetailFilter(container);
		}
		return iExpression;
	}

    protected void refreshParamValuesUsingRptFilter() {
		if(getType() == 1){
			refreshParamValuesFromSubLinks(subLinkContainer);
		} else if(getType() == 2){
			beforeRun(detailContainer);
		}
	}

	/**
	 * Each sub-link's column name, upper-cased, names a parameter whose value is overwritten with
	 * the sub-link value. Example: a sub-link on "region" = 'East' sets REGION to East. Names that
	 * are not parameters are skipped.
	 */
	void refreshParamValuesFromSubLinks(JSubLinkContainer subLinkContainer) {
		if(JRLog.isTrace(5)){
			JRLog.trace(5, name()+"	***deal paramBuffer***refreshParamValueUsingRptFilter(JSubLinkContainer) begin...subLinkContainer = " +
					subLinkContainer +
					", paramsBuff = " +
					paramsBuff
					);
		}
		if (subLinkContainer != null) {
			List subLinks = subLinkContainer.getSubLinks();
			if (subLinks != null && subLinks.size() > 0) {
				for(int i = 0; i < subLinks.size(); i++){
					DbValueComparer dvc = (DbValueComparer)subLinks.get(i);
	                String paramName = dvc.getColumnName();
	    			ParamDesc paramValue = getParameter(paramName.toUpperCase());
	    			if(JRLog.isTrace(5)){
	    				JRLog.trace(5, name()+"	***deal paramBuffer***get parameter from subLinks is: " + paramName.toUpperCase() +
	    						", value = " + dvc.getValue());
	    			}
	    			if(paramValue != null){
	    				paramValue.set(dvc.getValue());
	    				if(JRLog.isTrace(5)){
	        				JRLog.trace(5, name()+"	***deal paramBuffer***set parameter is: " + paramValue.getName() +
	        						", value = " + paramValue.getValue());
	        			}
	    			}else{
	    				if(JRLog.isTrace(5)){
	    					JRLog.trace(5, "Parameter" + paramName + "in sublink have not used in report");
	    				}
	    			}
	            }
			}
		}
		if(JRLog.isTrace(5)){
			JRLog.trace(5, name()+"	***deal paramBuffer***refreshParamValueUsingRptFilter(JSubLinkContainer) end. paramsBuff = " +
					getParameters()
					);
		}
	}

    /**
     * Same as refreshParamValuesFromSubLinks, but the values come from the detail container's
     * parameter map, whose keys are looked up upper-cased.
     */
    void beforeRun(JDetailContainer detailContainer) {
		if(JRLog.isTrace(5)){
			JRLog.trace(5, name()+"	***deal paramBuffer***refreshParamValueUsingRptFilter(JDetailContainer) begin...detailContainer = " +
					detailContainer +
					", paramsBuff = " +
					paramsBuff
					);
		}
		if(detailContainer != null){
			Map map = detailContainer.getParamValues();
			if(map != null && map.size() > 0){
				Object[] keys = map.keySet().toArray(new String[]{});
				for(int i = 0; i < keys.length; i++){
					String paramName = (String)keys[i];
					ParamDesc paramValue = getParameter(paramName.toUpperCase());
					if(paramValue != null){
						DbValue value = (DbValue)map.get(paramName);
						if(JRLog.isTrace(5)){
		    				JRLog.trace(5, name()+"	***deal paramBuffer***get parameter from detailContainer is: " + paramName +
		    						", value = " + value);
		    			}
						paramValue.set(value);
						if(JRLog.isTrace(5)){
		    				JRLog.trace(5, name()+"	***deal paramBuffer***set parameter is: " + paramValue.getName() +
		    						", value = " + paramValue.getValue());
		    			}
					}else{
						if(JRLog.isTrace(5)){
	    					JRLog.trace(5, "Parameter" + paramName + "in sublink have not used in report");
	    				}
					}
				}
			}
		}
		if(JRLog.isTrace(5)){
			JRLog.trace(5, name()+"	***deal paramBuffer***refreshParamValueUsingRptFilter(JDetailContainer) end. paramsBuff = " +
					getParameters()
					);
		}
	}

	/**
	 * True only when the data set applies browse filters and the view center holds a browse filter
	 * for the container.
	 */
	public boolean hasFilterInfoForAction(JetRptDataContainer container){
    	boolean has = false;
    	if(isApplyBrowserFilter(container)){
    		Object filter = rptViewCenter.getBrowseFilter(container.getInstName());
    		if(filter != null){
    			has = true;
    		}
    	}
    	return has;
    }

    public boolean isApplyBrowserFilter(JetRptDataContainer container){
    	boolean apply = false;
    	DataSet dataSet = ReportTools.getDataSet(container);
    	if(dataSet != null){
    		String queryName = dataSet.getName();
	    	DataSetCenter dsc = getReportSetCenter().getDataSetCenter(queryName);
	    	if(dsc != null){
	    		apply = dsc.isApplyBrowseFilter();
	    	}
    	}
    	return apply;
    }

    /**
     * Chooses the filter source by type: report, container, drill or browser. An unknown type
     * gives null. containerInfo is the parent's info. Its stored filter of the same type is ANDed
     * in when it is boolean. Example: a report filter x>1 and a parent filter y=2 give (x>1 AND
     * y=2). A ConditionException becomes a JRScheduleException naming the container.
     */
    public IExpression getIExpressionInFilter(JetRptDataContainer container, int type, ContainerInfo containerInfo) throws JRScheduleException{
		IExpression iExpression = null;
		Object filter = null;
		try {
			IExpression rptFilter = null;
			if(type == RptFilterInfoContainer.TYPE_REPORT_FILTER){
				// report filter
				rptFilter = getRptFilter(container);
	       	} else if(type == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_IEXPRESSION){
	        	// container filter
	        	rptFilter = ReportTools.getDataContainerLogic(container).getIExpression(container);
	        } else if(type == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_DRILL){
	        	//drill filter
	        	rptFilter = ReportTools.getDataContainerLogic(container).getDrillIExpression(container);
	        } else if(type == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_BROWSER){
	        	//browser filter
	        	rptFilter = rptViewCenter.getBrowseFilter(container.getInstName());
	        }else {
	    		return iExpression;
	    	}

	    	IExpression simpleFilter = null;

	    	if(containerInfo != null){
	    		simpleFilter = (IExpression) containerInfo.getFilterInfo(type);
	    	}
	    	if (simpleFilter instanceof IBooleanExpression) {
				iExpression = ReportTools.getAndExpression(rptFilter,(IBooleanExpression) simpleFilter);
			} else {
				iExpression = rptFilter;
			}
		} catch (ConditionException ex) {
			throw new JRScheduleException(
				225002,
				new String[] { " DataContainer [" + container.getInstName() + "]" },
			    ex);
		}
		return iExpression;
	}

	/**
	 * Only the report filter type is handled; other types give null. The branch table from the
	 * link container is merged with the parent's stored table.
	 */
	public  Hashtable getBranchToFilter(JetRptDataContainer container, int type, ContainerInfo containerInfo) throws JRScheduleException{
		Hashtable branchToFilter = null;
		Object filter = null;
		if(type == RptFilterInfoContainer.TYPE_REPORT_FILTER){
			Hashtable rptFilter = getBranchToFilter(container);
	    	Hashtable simpleFilter = null;
	    	if(containerInfo != null){
	    		filter = containerInfo.getFilterInfo(type);
	    		simpleFilter = (Hashtable) filter;
	    	}
	    	branchToFilter = ReportTools.mergeBranchToFilter(rptFilter, simpleFilter);
		}
		return branchToFilter;
	}

	/**
	 * Built only for type 1 with a link container. It maps branches to filters, using the
	 * container's field-to-branch and formula-to-branch tables, the parameters and the universe.
	 */
	public Hashtable getBranchToFilter(JetRptDataContainer container) throws JRScheduleException{
		Hashtable branchToFilter = null;
		if(getType() == 1 && subLinkContainer != null){
			branchToFilter = new Hashtable();
			String targetName = container.getInstName();
			ContainerInfo containerInfo = getContainerInfo(targetName);
			ReportTools.getBranchToFilter(targetName,
					containerInfo == null ? null : containerInfo.fldToBranch,
					containerInfo == null ? null : containerInfo.getFmlToBranch(),
							subLinkContainer,
							branchToFilter, getParameters(), getUniverse());
		}

		return branchToFilter;
	}

	/**
	 * Built only when the container is a detail target and both the detail info and the detail
	 * container are set. Otherwise null.
	 */
	private IExpression getDetailFilter(JetRptDataContainer container) throws JRScheduleException{
		IBooleanExpression iExpression = null;
		if(masterDetailInfo != null && detailContainer != null){
			String targetName = container.getInstName();
			Vector vTargetName = masterDetailInfo.getTargetCompName();
			if(vTargetName != null && vTargetName.contains(targetName)){
				try {
					iExpression = ReportTools.getExpression(detailContainer, getUniverse());
				} catch (ConditionException ex){
					throw new JRScheduleException(
						225002,
						new String[] { " DataContainer [" + container.getInstName() + "]" },
						ex);
				}
			}
		}
		return iExpression;
	}

    /**
     * A sub engine ignores report filters; a main engine adds them for link and detail targets.
     */
    @Override
    protected boolean hasFilterInfo(JetRptDataContainer container){
		boolean bHas = false;
		if(super.hasFilterInfo(container)){
			bHas = true;
		}else if(!(this instanceof JSubReportEngine)){
			bHas = hasRptFilter(container);
		}
		return bHas;
	}

    public ContainerInfo getContainerInfo(String instName) {
		ContainerInfo result = null;
        if (rptViewCenter != null) {
          result = rptViewCenter.getContainerInfo(instName);
        }
        return result;
    }

	/**
	 * Synchronized. A stopping engine throws instead of building. Otherwise gtAccessor builds the
	 * tree.
	 */
	public synchronized Group getGroupTree(JetRptDataContainer dc, JSubLinkContainer rpt, boolean isSuperJoin)
			throws JRScheduleException, JRStopEngineException {
		Group root = null;
		if (isStopping()) {
			if (JRLog.isTrace(5)) {
				JRLog.trace(5, name() + " STOP In JReportEngine.getGroupTree().");
			}
			throw new JRStopEngineException(
					225026,
					new String[] { "engine is stopped when getting group  tree." },
					null);
		}
		root = gtAccessor.getGroupTree(dc,rpt, isSuperJoin);
		return root;
	}

    public Group getGroupTree(JetRptDataContainer container, int bufferIndex) throws
        JRScheduleException, JRStopEngineException {
		Group root = null;
        container = checkDataContainer(container);
        if (container != null) {
          root = gtAccessor.getGroupTree(container, bufferIndex);
        }
        return root;
    }

	/**
	 * Splits the container's fields into vs[0], names found among the type-0 mapping fields, and
	 * vs[1], names in the record-level formula queue.
	 */
	private Vector[] buildJavaFormula(ContainerInfo containerInfo) {
		JetRptDataContainer dc = containerInfo.container;
		Vector vs[] = new Vector[2];
		for (int j = 0; j < vs.length; j++) {
			vs[j] = new Vector();
		}
		Vector javaFormulaNames = rptViewCenter
				.getMappingFields(0,
						containerInfo.container.getInstName());
		HashVector formulas = containerInfo.getFrmlsBuff();
		FormulaQueue fq = getFormulaQueue(dc);
		Vector formulaMapping = null;
		if (fq != null) {
			formulaMapping = fq.getByRecordQueue(0);
		}
		buildJavaFormulaContainer(containerInfo.mappingFlds,
				containerInfo.calcFlds, javaFormulaNames, formulaMapping,
				formulas, vs);
		return vs;
	}

	// Sorts the upper-cased column names into sqlExpressionVectors[0] (found in source)
	// or [1] (found in javaFormulaContainer); other formulas are expanded into their references.
	private void buildJavaFormulaContainer(Vector cols, Vector calcCols,
			Vector source, Vector javaFormulaContainer,
			HashVector formulas, Vector[] sqlExpressionVectors) {
		JetRptFormula formula;
		Vector unique = new Vector();
		// Names are upper-cased and deduplicated, mapping columns first, then calculated columns.
		// A name that is in neither list and is not a formula is dropped.
		for (int i = 0; i < cols.size(); i++) {
			String col = (String) cols.elementAt(i);
			if (!unique.contains(col.toUpperCase()))
				unique.addElement(col.toUpperCase());
		}
		for (int i = 0; i < calcCols.size(); i++) {
			String col = (String) calcCols.elementAt(i);
			if (!unique.contains(col.toUpperCase())) {
				unique.addElement(col.toUpperCase());
			}
		}
		Vector db = null;
		Vector formu = null;
		Vector pureFormulas = null;
		for (int i = 0; i < unique.size(); i++) {
			String formulaName = (String) unique.elementAt(i);
			if (source != null && source.contains(formulaName)) {
				sqlExpressionVectors[0].addElement(formulaName);
			} else if (javaFormulaContainer != null
					&& javaFormulaContainer.contains(formulaName)) {
				sqlExpressionVectors[1].addElement(formulaName);
			} else if (formulas != null && formulas.contains(formulaName)) {
				formula = (JetRptFormula) formulas.get(formulaName);
				buildJavaFormulaContainer(formula.getRefDbFld(), formula
						.getRefFormuFld(), javaFormulaContainer,
						source, formulas, sqlExpressionVectors);
			}
		}
	}

    /**
     * Uses the inherited data-source and query-name fields.
     */
    public DbColDesc getSQLType(String colName) {
		return getSQLType(dataSourceName, uQueryName, colName);
	}

    public DbColDesc getSQLType(String sds, String queryName, String colName) {
		return universe.getSQLType(sds, queryName, colName);
	}

    /**
     * A container of unknown data-set type gives null. The universe is tried first, then the
     * container's on-the-fly formulas under the upper-cased name. A found descriptor has its
     * column name set to colName, and a miss is logged.
     */
    public DbColDesc getSQLType(ContainerInfo ci, String colName) {
    	DbColDesc colDesc = null;
    	if (ci.dataSetType != ContainerInfo.DATASET_UNKNOWN) {
	    	colDesc = getSQLType(ci.dataSourceName, ci.uQueryName, colName);
	    	if(colDesc == null){
		    	Hashtable flyFormulas = getHtJetRptFlyFormulaCollection(ci);
		    	if(flyFormulas != null){
					JetUFormula formula = (JetUFormula) flyFormulas.get(colName.toUpperCase());
					if(formula != null){
						colDesc = formula.getColDesc();
					}
		    	}
	    	}

	    	if(colDesc == null){
	    		if (JRLog.isError(2)) {
	    			JRLog.error(2, new String[]{"Can not find SQLType for: colName = "+colName
							+"  , dataSource = " + ci.dataSourceName
							+"\t, queryName = " + ci.uQueryName}, null);
	    		}

	    	}else{
	    		colDesc.setColName(colName);
	    	}
    	}
        return colDesc;
    }

    /**
     * Builds a report formula from the measure's BL node. A syntax error is logged and gives null.
     * A formula that does not parse gives no descriptor.
     */
    protected DbColDesc getMeasureSQLType(ContainerInfo ci, String colName) {
    	DbColDesc colDesc = null;
    	if (ci.dataSetType != ContainerInfo.DATASET_UNKNOWN) {
    		MeasureInfo measureInfo = (MeasureInfo) getBLNode(ci, colName);
			JetRptFormula formula;
    		try {
    			formula = ReportTools.buildRptFormula(colName, measureInfo, ci.parseEngine==null ? null : ci.parseEngine.getFormulaContainer());
    		} catch (FormulaSyntaxErrorException e1) {
				if (JRLog.isError(2)) {
					JRLog.error(2, e1);
				}
				return null;
			}
			if (formula.formulainfo.parseOK){
				colDesc = formula.getColDesc();
			}
			if (colDesc != null) {
				colDesc.setColName(colName);
			}
    	}
        return colDesc;
    }

	/**
	 * Collects the leading group columns that are DB fields, in order, with ASC or DESC when their
	 * order maps. The walk stops at a column that is not a DB field, one with a specified order or
	 * one with a special function. The last LeafGroupModel met is returned. Example: groups A
	 * (DB), B (formula) collect only A.
	 */
	private LeafGroupModel buildReportTree(GroupModel gm, Vector colName,
			Vector orderStr, ContainerInfo dp) {
		GroupModel firstGroupModel = gm;
		LeafGroupModel lgm = null;
		JetUResourceEntity entity = null;
		while (true) {
			String groupColumnName = firstGroupModel.getGroupByName();
			Object oEntity = getResourceEntity(dp, groupColumnName);
			if(oEntity instanceof JetUResourceEntity){
				entity = (JetUResourceEntity) oEntity;
			}
			if (entity == null || !(entity instanceof JetUDBField)) {
				break;
			}
			if (firstGroupModel.isSpecifiedOrder()
					|| firstGroupModel.getSpecFunc() != null) {
				break;
			}
			String order = mapOrderToDBMS(firstGroupModel.getOrderBeforeGrouping());
			if(order != null){
				colName.addElement(groupColumnName);
				orderStr.addElement(order);
			}
			if (firstGroupModel instanceof LeafGroupModel) {
				lgm = (LeafGroupModel) firstGroupModel;
			}
			firstGroupModel = firstGroupModel.nextGroupModel();
			if (firstGroupModel == null) {
				break;
			}
		}
		return lgm;
	}

    /**
     * 0 maps to "ASC", 1 to "DESC", and any other value to null. Callers skip the column on null.
     */
    public static String mapOrderToDBMS(int order) {
        String strOrder = null;
        switch (order) {
        case 0:
            strOrder = "ASC";
            break;
        case 1:
            strOrder = "DESC";
            break;
        }
        return strOrder;
    }
    
    public int getFetchingCount(){
        return 0;
    }

    public int getGroupingCount(){        
        return 0;
    }

    /**
     * 0 before any communicator exists, -1 once it has finished, otherwise the current page
     * number.
     */
    public int getPagingCount() {
        return communicator == null? 0 : communicator.isEngineFinished()? -1: communicator.getCurPageNum();
    }

    public boolean isNoRecord() throws JRStopEngineException, UnsupportedOperationException{
    	return false;
	}
    
    /**
     * Defaults to true, which is also the result after an error. A cross tab that can use a cube
     * asks its cursor; other containers ask the root group of their current query.
     */
    public boolean isNoRecord(JetRptDataContainer container) throws JRStopEngineException {
        boolean noRecord = true;
        try {
        	if (getDataService() != null && canGetGroupQuery(container)) {
        		if(!(container instanceof JetRptCTCrossTab) || !canGetCubeCursor(container.getInstName())) {
	        		int queryID = getQueryId(container);
	        		Group rootGT = getDataService().getResult(queryID);
	        		if(rootGT != null) {
	        			noRecord = rootGT.isNoRecord();
	        		}
        		} else {
        			if (cursorAccessor != null) {
        				CubeCursor cursor = cursorAccessor.getCubeViewCursor((JetRptCTCrossTab) container);
        				if(cursor != null) {
        					noRecord = cursor.isNoRecord();
        				}
        			}
        		}
        		
        	}
        } catch (jet.dataengine.api.DSException dse) {
        	if (JRLog.isError(2)) {
        		JRLog.error(2, new String[] {"DSException in JReportEngine.isNoRecord(..)" }, dse);
        	}
        } catch (JRScheduleException jre) {
        	if (JRLog.isError(2)) {
        		JRLog.error(2, new String[] {"JRScheduleException in JReportEngine.isNoRecord(..)" }, jre);
        	}
        } 
        return noRecord;
    }
    
    public Dimension getAppletSize(){
    	return new Dimension(rptReport.appletWidth.get(), rptReport.appletHeight.get());
    }
    /**
     * Stays true until setToken receives a non-null token. preinitEngine skips the token checks
     * while it is true.
     */
    boolean noToken = true;
    long tokenStartTime = 0;
    int dhtmlLevel;
    JetRptReportPanel subReportPanel;
    private IntKeyHashtable colsInRptTable = new IntKeyHashtable();
    private IntKeyHashtable widthFldInTable = new IntKeyHashtable();
    
    public DSObjectRecycler getRecycler() {
        return ((JDataStream) communicator.getMainDataStream()).getRecycler();
    }

    public void setSubLink(Vector subLink) {       
    }
    
    /**
     * -1 reads from the current record. Any other number reads the last record of that data
     * stream. The cell name is upper-cased first.
     */
    public DbValue getReturnValue(String cellName, int iDataStreamNo) throws JRStopEngineException {
        if (iDataStreamNo == -1) {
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
    
    /**
     * Runs the afterRun URL with "@" arguments resolved. An exception is reported to the
     * listeners, and the result stays true.
     */
    public boolean afterRun(EngineExecuter engineExecuter) {        
        if (JRLog.isTrace(5)) {
            long tt = System.currentTimeMillis();
            JRLog.trace(5, name() + " afterRun() In JReportEngine!!! Begin at:" + (new Timestamp(tt)));
        }
        boolean afterRunSuccess = true;
        String URL = rptReport.afterRun.get();
        Exception exception = null;
        if (URL != null && URL.length() != 0) {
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

    /**
     * The parameters are initialized before the URL is built, so "@" arguments resolve to current
     * values.
     */
    public boolean afterInitParameter(EngineExecuter engineExecuter) throws Exception {
        boolean afterInitParameterSuccess = true;

        String URL = rptReport.afterInitParameter.get();
        if (URL != null && URL.length() != 0) {
            this.initParamWherePreinit();
            JURL jurl = buildJURL(URL, engineExecuter);
            afterInitParameterSuccess = jurl.exec();
        }
        return afterInitParameterSuccess;
    }
    
    // Builds the JURL, replacing "@name" arguments by the display value of that parameter
    JURL buildJURL(String URL, EngineExecuter engineExecuter) throws Exception {
        // Example: argument "@region" reads parameter REGION and becomes its display value in the
        // default locale. Multi-value parameters are joined by Tools.toString. Unknown names are
        // logged and the argument stays as it was. Arguments are rewritten in the array returned
        // by getParams.
        JURL jurl = new JURL(URL, engineExecuter);

        String[] args = jurl.getParams();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (args[i].startsWith("@")) { //$NON-NLS-1$
                    String para = args[i].substring(1).toUpperCase();
                    
                    ParamDesc param = getParameter(para);
                    if (param != null) {
                        DbValue paramValue = param.getValue();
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
        if (canUsed) {

            if (JRLog.isTrace(5)) {
                JRLog.trace(5, this.name() +
                            " *** the current report template in report enigne when preinitEngine is:  rptReport = " + EngineTools.printObject(rptReport) + ", rptReport_Run = " +
                            EngineTools.printObject(this.rptReportRun) + " , singleThread is " + singleThread);
            }
            super.setNameInfo(this.name()); //pass the name info to the super class
            long tt = 0;
            // The token is checked in with an elapsed time of 0, then checked out in finally with
            // the milliseconds spent. A failure in either check becomes an EngingPreinitException.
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
                synchronized (lock) {
                    rc = super.preinitEngine(isSync);
                }
            } finally {
                if (!noToken) {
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
    
    /**
     * Distinct data source names of the containers, in first-seen order.
     */
    private String[] collectDataSourceNames() {
        Vector dsNames = new Vector();
        JetRptDataContainer[] dataContainers = getAllDataContainerInCenter();
        for (int i = 0; i < dataContainers.length; i++) {
            String dsName = ReportTools.getDataSourceName(dataContainers[i]);
            if (dsName != null && !dsNames.contains(dsName)) {
                dsNames.addElement(dsName);
            }
        }
        return (String[]) dsNames.toArray(new String[0]);
    }

	public JavaFormula getJavaFormula() {
		JetRptDataContainer rootContainer = rptReport.getRptBody();
		return getJavaFormula(rootContainer);
    }

	/**
	 * Returns the container's JavaFormulaContainer. It is null until prepareQuery has attached
	 * one, or when the check fails.
	 */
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
    
    /**
     * A new instance of the stored fly class on each call. The result is null when the data source
     * is unknown, and any error is logged.
     */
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
        // An existing connection is returned as is. Otherwise the engine's explicit URL, user,
        // password and driver are used, with any gap filled from the universe's JDBC connection. A
        // connection that is not JDBC gives null. SQL and driver errors are logged and give null.
        Connection conn = getConnection();
        String url = strURL;
        String user = strUID;
        String pwd = strPSWD;
        String driver = strJdbcDriver;
        JetUConnection jucon = null;
        JetUJDBCConnection jdconn = null;
        if (conn != null) {
            return conn;
        }

        jucon = universe.getDatabase(dataSourceName).getConnection();
        if (jucon != null && jucon instanceof JetUJDBCConnection) {
            jdconn = (JetUJDBCConnection) jucon;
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
        if (jdconn == null) {
            return conn;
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
    /**
     * The engine registers itself with the token. noToken then enables the checks in
     * preinitEngine.
     */
    public void setToken(CPUToken cpuToken) {
        this.cpuToken = cpuToken;
        if (cpuToken != null) {
            noToken = false;
            cpuToken.register(this); //register myself as a token holder
        }
    }
    public int getIOTime() {
        return 0;
    }
    /**
     * HDS data sets report 0. Otherwise the data service's I/O time for the current query is
     * returned, with DSException wrapped.
     */
    public long getDataIOTime(JetRptDataContainer dc) throws JRScheduleException, JRStopEngineException {
        long timer = 0;
        try {
            JetRptDataSet ds = (JetRptDataSet) ReportTools.getDataSet(dc);
            if (ds instanceof JetRptHDSDataSet) {
                return 0;
            }
            if (getDataService() != null) {
                int queryId = getQueryId(dc);
                timer = getDataService().getIOTime(queryId);
            }
        } catch (DSException e) {
            throw new JRScheduleException(225001,
                                          new String[] {
                                          " DataContainer [" +
                                          dc.getInstName() + "]"}, e);
        }
        return timer;
    }
    /**
     * Added once each; the communicator receives the vector on the next start or restart.
     */
    public void addFinishedListener(FinishedListener listener) {
        if (finishedListeners == null) {
            finishedListeners = new Vector(3);
        }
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

    /**
     * The key must match how the table was filled. The Vector setter stores keys as the instance
     * name plus ".cls".
     */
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
    
    /**
     * A null vector leaves the table as it is. Otherwise it is emptied and refilled. Example: a
     * panel named "sub1" is stored under "sub1.cls".
     */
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
                subReportPanels.put(rp.getInstName() + ".cls", rp);
            }
        }
    }

    public void setSubReportPanel(Hashtable subReportPanels) {
        this.subReportPanels = subReportPanels;
    }

    public void setLinkedRpt(boolean linkedRpt) {
        this.linkedRpt = linkedRpt;
    }

    private boolean localSort = false;

    public void setLocalSort(boolean isLocalSort) {
        localSort = isLocalSort;
    }

    /**
     * BL columns (resource type not 0) need a scope and a non-zero id, or a JRScheduleException is
     * thrown. A data element gives its reference mapping name, which is recorded in the map under
     * the upper-cased BL name. Other BL nodes add nothing. Plain columns use their name directly.
     */
    protected Vector getMappingNameInSubLinks(List subLinks, Hashtable dynOrgBluToRefMappingMapping, Scope scope, int id)
            throws JRScheduleException {
        Vector mappingNames = new Vector();
        Vector colsInfo = EngineTools.getSubColNameInSubLinks(subLinks, id);
        for (ColumnNameDataResourceTypeInfo colInfo : (Vector<ColumnNameDataResourceTypeInfo>) colsInfo) {
            String mappingName = null;
            if (colInfo.getDataResourceType() != 0) { //do with BL...
                if (scope == null || id == 0) {
                    throw new JRScheduleException(225034,
                                                  new String[] {colInfo.getColumnName()}, null);
                }
                BLNode blNode = scope.getBLNodeByBLQualifyName(colInfo.getColumnName());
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

	/**
	 * Starts from a clone of the mapping fields, so the additions do not change the container
	 * info. The preprocess and reprocess columns of every group model in the chain are then added.
	 */
	public Vector getMappingFldsInTemplate(JetRptDataContainer rdc) {
		Vector mappingNames = null;

		try {
			rdc = checkDataContainer(rdc);
			ContainerInfo ci = rptViewCenter.getContainerInfo(rdc.getInstName());
			if (ci != null) {
				Vector sourceMappingNames = ci.mappingFlds;
				if (sourceMappingNames != null) {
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
        // When the set engine is a sub set engine, the shared registry is the main view engine's
        // view center. A sub engine looks up its name prefixed with its own toString and "_".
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
        // When no engine is found, a recorded load failure is rethrown; if nothing was recorded,
        // null is returned.
        if(re==null){
            this.checkMissedSubReport(subReport,subCurror);
        }
        return re;
    }

    // Throws the recorded exception if the subreport could not be loaded
    private void checkMissedSubReport(JetRptSubReport subReport,boolean subCurror) throws JRSubReportMissedException {
        // A shared sub-report's failure is looked up by the set path plus its reportSet name; an
        // unshared one by its instance name.
        JRptSetEngine jRptSetEngine = this.getRptSetEngine();
        ReportViewCenter viewCenter = null;
        if (jRptSetEngine instanceof JSubRptSetEngine) {
            viewCenter = ((JSubRptSetEngine) jRptSetEngine).getMainViewEngine().getReportViewCenter();
        } else {
            viewCenter = this.rptViewCenter;
        }
        ReportCenter rptCenter = viewCenter.getRptCenter();
        if (subCurror) {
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
        // False unless the field sits in a section whose parent is a group panel, the panel maps
        // to a non-empty group-by name, and the container has a group model.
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
        if (breakNameBasedGroupBy == null || breakNameBasedGroupBy.trim().length() <= 0) {
            return isTrue;
        }
        if (null == gm) {
            return isTrue;
        }
        // find the group model of the section's group panel
        while (true) {
            String groupByName = gm.getFullGroupByName();
            // Names match exactly, or when one is the other followed by AggDesc.delim. Example:
            // "A" matches "A"+delim+"B". The walk goes inward through nextToMe.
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
            // Walks outward through prevGroupModel, so only the matched group and the groups
            // enclosing it qualify.
            GroupModel tmp = gm.prevGroupModel();
            gm = tmp;
        }

        return isTrue;
    }    
    
    public int getQueryIndex(JetRptDataContainer dc, Group group) throws JRScheduleException, JRStopEngineException {

        return this.gtAccessor.getQueryIndex(dc, group);
    }



    /**
     * Delegates to gtAccessor for the checked container. The trace records the id and the elapsed
     * time.
     */
    public int getQueryId(JetRptDataContainer rptDataContainer) throws JRScheduleException,
            JRStopEngineException {
        long start = 0;
        if (JRLog.isTrace(5)) {
            start = System.currentTimeMillis();

        }
        JetRptDataContainer checkedContainer = checkDataContainer(rptDataContainer);
        int qid = -1;
        qid = gtAccessor.getCurrQueryId(checkedContainer);
        if (JRLog.isTrace(5)) {
            long end = System.currentTimeMillis();
            JRLog.trace(5, 5225019,
                    new Object[] {name(), rptDataContainer.getInstName(), new Integer(qid),
                            new Long(end - start).toString()});
        }
        return qid;
    }

    public int getQueryIndex(JetRptDataContainer desDatacontainer, int srcQueryIndex)
            throws JRScheduleException, JRStopEngineException {
        int queryIndex = -1;
        long start = 0;
        if (JRLog.isTrace(5)) {
            start = System.currentTimeMillis();
        }
        if (gtAccessor != null) {
            queryIndex = gtAccessor.getQueryIndex(desDatacontainer, srcQueryIndex);
        }
        // -1 from the accessor, or a missing accessor, becomes a JRScheduleException naming the
        // container and the source index.
        if (queryIndex == -1) {
            throw new JRScheduleException(225025, new Object[] {
                    desDatacontainer.getInstName(), new Integer(srcQueryIndex)}, null);
        }
        if (JRLog.isTrace(5)) {
            long end = System.currentTimeMillis();
            JRLog.trace(5, 5225021,
                    new Object[] {name(), desDatacontainer.getInstName(), new Integer(srcQueryIndex),
                            new Integer(queryIndex), new Long(end - start).toString()});
        }
        return queryIndex;
    }

    protected boolean canCacheFilter(JetRptDataContainer rptDataContainer) {
        Vector rptSubLinkRangeContainers = new Vector();
        getRptSubLinkContainers(rptSubLinkRangeContainers);
        return canCachedParamValue(rptDataContainer, rptSubLinkRangeContainers);
    }

    public void getRptSubLinkContainers(List rptSubLinkRangeContainers) {
        if (this.getType() == 1) {
            if (subLinkContainer != null) {
                rptSubLinkRangeContainers.add(subLinkContainer);
            }
        } else if (this.getType() == 2) {
            if (detailContainer != null) {
                rptSubLinkRangeContainers.add(detailContainer);
            }
        }
    }

    /**
     * True when there is no link or detail container, or the data set's query uses no parameters.
     * False as soon as a sub-link column or detail parameter name, upper-cased, is both a current
     * parameter and used by the query. Example: a sub-link on REGION with a query using REGION
     * gives false.
     */
    public boolean canCachedParamValue(JetRptDataContainer rptDataContainer,
            List rptSubLinkRangeContainers) {
        boolean canCached = true;
        if (rptSubLinkRangeContainers == null || rptSubLinkRangeContainers.size() == 0) {
            return canCached;
        }
        Vector parameterNames = null;
        JetRptDataSet rptDataSet = (JetRptDataSet) ReportTools.getDataSet(rptDataContainer);
        if (rptDataSet != null) {
            parameterNames = getRptSetEngine().getParamNamesUsedInQuery(
                    rptDataSet.getDataSourceName(), rptDataSet.getQueryName());
        }
        if (parameterNames == null || parameterNames.size() == 0) {
            return canCached;
        }
        Object drillContainer = null, detailcontainer = null;
        for (int i = 0; i < rptSubLinkRangeContainers.size(); i++) {
            Object obj = rptSubLinkRangeContainers.get(i);
            if (obj instanceof JSubLinkContainer) {
                List links = ((JSubLinkContainer) obj).getSubLinks();
                for (int j = 0; j < links.size(); j++) {
                    DbValueComparer comparer = (DbValueComparer) links.get(j);
                    String key = comparer.getColumnName().toUpperCase();
                    if (getParameters().containsKey(key)
                            && parameterNames.contains(key)) {
                        return false;
                    }
                }
            } else if (obj instanceof JDetailContainer) {
                Map paramValues = ((JDetailContainer) obj).getParamValues();
                if (paramValues != null && paramValues.size() > 0) {
                    String[] keys = (String[]) paramValues.keySet().toArray(new String[0]);
                    for (int k = 0; k < keys.length; k++) {
                        String key = keys[k].toUpperCase();
                        if (getParameters().containsKey(key)
                                && parameterNames.contains(key)) {
                            return false;
                        }
                    }
                }
            }

        }

        return canCached; // 都没有则说明可以使用cache
    }

    String describeEngine() {

        // Example: set "S1" and report "Sales" give "(S1 /Sales)" followed by this object's
        // toString. name() wraps it as "[MainEngine …]: ".
        return canGetQuery() + this;
    }

    String canGetQuery() {
        String rptSetInstName = getRptSetInstName();
        String reportName = rptReport == null ? null : rptReport.getDisplayName();
        return "(" + rptSetInstName + " /" + reportName + ")";
    }

    @Override
    public String name() {
        return "[MainEngine " + describeEngine() + "]: ";
    }

    /**
     * 创建自定义公式对象
     * 
     * @return 自定义公式对象
     * @param className 自定义公式类
     */
    public JavaFormula buildJavaFormula(Class className) throws JRScheduleException {
        JavaFormula formula = null;
        ReflectiveOperationException cause = null;
        try {
            // A null class gives null. Instantiation errors are logged and also give null.
            if (className != null) {
                formula = (JavaFormula) className.newInstance();
            }
        } catch (InstantiationException ex) {
            cause = ex;
        } catch (IllegalAccessException ex) {
            cause = ex;
        } finally {
            if (cause != null && JRLog.isError(2)) {
                JRLog.error(2, cause);
            }
        }
        return formula;
    }

    public String getEngineKeyWord() {
        return rptViewCenter.getEngineKeyWord();
    }

    /**
     * -1 when the container has no data set.
     */
    public int getCubeQueryId(JetRptCTCrossTab dataContainer) {
        int qid = -1;
        DataSet subDs = ReportTools.getDataSet(dataContainer);
        if (subDs != null) {
            String dsInstName = subDs.getName();
            qid = getReportSetCenter().getDataSetCenter(dsInstName).getCubeQueryId();
        }
        return qid;
    }

    public boolean canGetCubeCursor(String rptDataContainer) {
        ContainerInfo cinfo = rptViewCenter.getContainerInfo(rptDataContainer);
        if (cinfo != null) {
            return cinfo.isCubeAble();
        }
        return false;
    }

    public CubeCursor getCubeViewCursor(JetRptCTCrossTab rptDataContainer)
            throws JRScheduleException, JRStopEngineException {
        return cursorAccessor.getCubeViewCursor(rptDataContainer);
    }

    private DimensionNameManager getDimensionNameManager(DataSet ds) {
        String instName = ds.getName();
        return getReportViewCenter().getDimensionNameManager(instName);
    }

    public String getMappingNameByDimName(DataSet ds, String dimName) {
        return getDimensionNameManager(ds).getMappingNameByDimName(dimName);
    }



    public String getDimNameByMappingName(DataSet ds, String mappingName) {
        return getDimensionNameManager(ds).getDimNameByMappingName(mappingName);
    }

    // 获取数据容器当前查询或原始组件查询中指定列的值列表

    public JDbBufferData getValueList(JetRptDataContainer dataContainer, String valueString,
            boolean isOrigin, boolean removeNull) throws JRScheduleException, JRStopEngineException {
        // isOrigin selects the component queries; otherwise the current ones are used. With no
        // queries the result is null. A non-HDS origin list goes straight to the data service.
        // Otherwise every group is waited for completely and its leaf model is used. For HDS the
        // leaf of the chosen root branch is used when present.
        try {
            JetRptDataContainer checkedContainer = checkDataContainer(dataContainer);
            if (checkedContainer == null) {
                return null;
            }
            ContainerInfo cinfo = getContainerInfo(checkedContainer.getInstName());
            Object entitysQuery = null;
            List egroups = null;
            if (!isOrigin) {
                egroups = getCurQueryIds(dataContainer);
            } else {
                egroups = getComponentQueryIds(dataContainer);
            }
            if (egroups != null && egroups.size() > 0) {
                String root = "";
                if (cinfo.dataSetType == ContainerInfo.DATASET_HDS) {
                    String fldToBranch = ReportTools.getAvailableBranch(valueString, cinfo
                            .getFldToBranch(), cinfo.getFmlToBranch());
                    // The root is the first branch that matches the field's branch by equality or
                    // prefix, or any branch when either name is blank. If none matches, the last
                    // branch is used.
                    Vector vector = cinfo.getBranchNames();
                    if (vector != null) {
                        for (int i = 0; i < vector.size(); i++) {
                            String str = (String) vector.elementAt(i);
                            root = str;
                            if (str.startsWith(fldToBranch + ".") || str.equals(fldToBranch)
                                    || str.trim().length() == 0 || fldToBranch.trim().length() == 0) {
                                break;
                            }
                        }
                    }
                }

                if (cinfo.dataSetType != ContainerInfo.DATASET_HDS && isOrigin) {
                    int[] qids = new int[egroups.size()];
                    for (int i = 0; i < qids.length; i++) {
                        qids[i] = ((Integer) egroups.get(i)).intValue();
                    }
                    return getDataService().getValueList(qids, valueString, removeNull);
                } else { // HDS或非原始值列表
                    int size = egroups.size();
                    Group[] groups = new Group[size];
                    GroupModel[] models = new GroupModel[size];
                    for (int i = 0; i < size; i++) {
                        int qId = ((Integer) egroups.get(i)).intValue();
                        JQuery jquery = getDataService().getQuery(qId);
                        groups[i] = getDataService().getResult(qId);
                        groups[i].waitWholeReady();
                        if (isStopping()) {
                            if (JRLog.isTrace(5)) {
                                JRLog.trace(5, name() + " STOP In JReportEngine.getValueList.");
                            }
                            throw new JRStopEngineException(225026,
                                    new String[] {"engine is stopped when getting value list."}, null);
                        }
                        GroupModel m = groups[i].getGroupModel();
                        if (cinfo.dataSetType == ContainerInfo.DATASET_HDS) {
                            LeafGroupList leafGroupList = (LeafGroupList) ((JHDSQuery) jquery)
                                    .getRecordModel().getGroupables().get(root);
                            if (leafGroupList != null) {
                                models[i] = leafGroupList.getLeafModel();
                            } else {
                                models[i] = m.getLeaf();
                            }

                        } else {
                            models[i] = m.getLeaf();
                        }
                    }
                    if (isOrigin) {
                        return GroupTool.getOriginalValueList(groups, models, valueString,
                                removeNull);
                    }
                    return GroupTool.getValueList(groups, models, valueString, removeNull);
                }
            } else
                return null;
        } catch (DSException dse) {
            throw new JRScheduleException(225001, new String[] {
                    " DataContainer [" + dataContainer.getInstName() + "]"}, dse);
        }

    }

    private List getComponentQueryIds(JetRptDataContainer dataContainer) throws JRScheduleException {
        dataContainer = checkDataContainer(dataContainer);
        return gtAccessor.getComponentQueryIds(dataContainer);
    }

    public List getCurQueryIds(JetRptDataContainer dataContainer) throws JRScheduleException {
        dataContainer = checkDataContainer(dataContainer);
        return gtAccessor.getCurQueryIds(dataContainer);
    }



    /**
     * 获取数据容器中所有用于分组或过滤的dataService查询ID
     */
    public List getQueryIds(JetRptDataContainer dataContainer, boolean isComponent)
            throws JRScheduleException {
        // Null when the accessor is not yet created. isComponent selects the component queries,
        // otherwise the grouping queries.
        if (gtAccessor == null) {
            return null;
        }
        dataContainer = checkDataContainer(dataContainer);
        return isComponent ? gtAccessor.getComponentQueryIds(dataContainer) : gtAccessor
                .getGroupQueryIds(dataContainer);
    }


    /**
     * 关闭数据容器中用于显示或分组的DataService查询
     */
    public void closeQuerysForSelf(String dpath, boolean isComponent) throws JRScheduleException {
        // Cube cursors are closed only for display queries, not for component queries.
        if (cursorAccessor != null && !isComponent) {
            cursorAccessor.closeCubeViewCursor(dpath);
        }
        if (gtAccessor != null) {
            if (isComponent) {
                gtAccessor.closeComponentQuery(dpath);
            }

            else {
                gtAccessor.closeGroupQuery(dpath);
            }
        }
    }


    public void closeAllGroups() {
        if (JRLog.isTrace(5)) {
            String str0 = "closeAllGroups() begin at:";
            str0 = name() + str0 + new Timestamp(System.currentTimeMillis());
            JRLog.trace(5, str0);
        }
        if (gtAccessor != null) {
            gtAccessor.closeAllGroups();
        }

    }

    public void freeCurrentGroupResource(JetRptDataContainer rptDataContainer) {
        if (JRLog.isTrace(5)) {
            String str1 = "\t... freeCurrentGroupResource...";
            String str2 = "begin at: ";
            long start = System.currentTimeMillis();
            String str = name() + str1 + str2 + new Timestamp(start);
            str = str + " , rptDataContainer =  " + EngineTools.printContainerInfor(rptDataContainer);
            JRLog.trace(5, str);
        }
        int qid = -1;

        try {
            if (gtAccessor != null && !isDHTML()) { // 发布为DHTML时则不释放
                JetRptDataContainer dataContainer = checkDataContainer(rptDataContainer);
                if (dataContainer != null) {
                    qid = gtAccessor.getCurrQueryId(dataContainer);
                    // A container that has on-screen filter controls, directly or through a
                    // control whose root container resolves to it, keeps its buffers.
                    if (htDcToFilterControls != null) {
                        String instName = dataContainer.getInstName();
                        if (htDcToFilterControls.containsKey(instName)) {
                            return;
                        }
                        for (Enumeration enumeration = htDcToFilterControls.keys(); enumeration
                                .hasMoreElements();) {
                            try {
                                String originDpath = (String) enumeration.nextElement();
                                JetRptDataContainer _root = (JetRptDataContainer) rptReport
                                        .nameToObject(originDpath);
                                _root = checkDataContainer(_root);
                                if (_root != null && _root.getInstName().equalsIgnoreCase(instName))
                                    return;
                            } catch (JRScheduleException ex) {
                                if (JRLog.isError(3)) {
                                    JRLog.error(3,
                                            "Free Current Group Resource error! for dataContainer[ "
                                                    + rptDataContainer.getInstName()
                                                    + "]  ---- when checking on screen filter for the dataContainer, Message: "
                                                    + ex.getMessage(), null);
                                }
                            }
                        }
                    }
                    if (qid!=-1) {
                        int rid = -1;
                        int rootBaseID = -1;
                        ContainerInfo cinfo = getContainerInfo(dataContainer.getInstName());
                        boolean canUsed = canReuseQueryResult(cinfo,qid);
                        boolean tag = ReportTools.isRealDataInherit(dataContainer);
                        // The buffer is closed when the container does not inherit real data, has
                        // filter info of either kind, or canReuseQueryResult(cinfo, qid) returned false.
                        if (!tag || hasFilterInfo(dataContainer)
                                || hasFilterInfoForAction(dataContainer) || !canUsed) {
                            JQuery query = getDataService().getQuery(qid);
                            if (query instanceof JGroupQuery) {
                                int gbaseID = ((JGroupQuery) query).getOriginalBaseId();
                                rid = ((JComponentFilterQuery) getDataService().getQuery(
                                        gbaseID)).getBaseId();
                                rootBaseID = ReportTools.getRootRawQuery(rid, getDataService())
                                        .getQueryId();// 根查询的rawQId
                            }
                            // The larger of the recorded peak and the current used memory is kept
                            // for the buffer summary before the buffer is closed.
                            int maxGSize = cinfo.getMaxGSize();
                            DataCacheInfo cacheInfo = getDataService().getDataCacheInfo(qid);
                            int useRealSize = 0;
                            if (cacheInfo != null) {
                                useRealSize = cacheInfo.getUsedMemory();
                            }
                            if (useRealSize > maxGSize) {
                                cinfo.setMaxGSize(useRealSize);
                            }
                            IntVector result = gtAccessor.closeDataBuffer(rptDataContainer
                                    .getInstName(), qid, rootBaseID);
                            cinfo.setCurrQid(-1);
                            // The root raw query is closed only when one was found and canReuseQueryResult(...)
                            // returned false.
                            if (rootBaseID != -1 && !canUsed) {
                                int maxRsize = cinfo.getMaxRSize();
                                int useRawRealSize = getDataService().getDataCacheInfo(rootBaseID)
                                        .getUsedMemory();
                                if (useRawRealSize > maxRsize) {
                                    cinfo.setMaxGSize(useRawRealSize);
                                }
                                if (result != null && result.size() > 0) {
                                    // Children that share the same root raw query are closed
                                    // first, then the local raw query itself.
                                    freePosterityGroupResource(rptDataContainer, result, rootBaseID);
                                }
                                gtAccessor.closeLocalRQueryByRawId(rootBaseID);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            if (JRLog.isError(2)) {
                JRLog.error(2, "Free Current Group Resource error! for dataContainer[ "
                        + rptDataContainer.getInstName() + "]", ex);
            }
        }
        if (JRLog.isTrace(5)) {
            String str1 = "\t... freeCurrentGroupResource end at: ";
            String str2 = " , rptDataContainer = ";
            long end = System.currentTimeMillis();
            String str = name() + str1 + new Timestamp(end);
            str = str + str2 + EngineTools.printContainerInfor(rptDataContainer) + ", currQid = "
                    + qid;
            JRLog.trace(5, str);
        }
    }

    /**
     * Closes, among the direct child containers that inherit data and can be cached in the
     * template, each current query listed in gIdsWithSameRid. The list is replaced by what each
     * close returns, and the walk stops once it is empty.
     */
    private void freePosterityGroupResource(JetRptDataContainer rptDataContainer, IntVector gIdsWithSameRid, int rid) {
        String rootDpath = rptDataContainer.getInstName();
        if (JRLog.isTrace(5)) {
            String str1 = "\t... freePosterityGroupResourceBy begin at: ";
            String str2 = " , root rptDataContainer =  ";
            String str3 = ", gIdsWithSameRid = ";
            long start = System.currentTimeMillis();
            String str = name() + str1 + new Timestamp(start);
            str = str + str2 + rootDpath + str3 + gIdsWithSameRid + ", rid = " + rid;
            JRLog.trace(5, str);
        }
        String[] instNames = rptViewCenter.getChildrenDataContainerNames(rootDpath);
        JetRptDataContainer ndc = null;
        ContainerInfo cinfo = null;
        for (int i = 0; i < instNames.length; i++) {
            String preDpath = instNames[i];
            cinfo = getContainerInfo(preDpath);
            if (cinfo == null)
                continue;
            ndc = cinfo.getContainer();
            if (!ReportTools.isRealDataInherit(ndc) || !cinfo.isCacheTempl())
                continue;
            List egroups = gtAccessor.getCurQueryIds(ndc);
            if (egroups == null)
                continue;
            for (int j = 0; j < egroups.size(); j++) {
                int qid = ((Integer) egroups.get(j)).intValue();
                if (!gIdsWithSameRid.contains(qid))
                    continue;
                gIdsWithSameRid = gtAccessor.closeDataBuffer(ndc.getInstName(), qid, rid);
                if (gIdsWithSameRid.size() == 0)
                    return;
            }
        }
    }

    /**
     * Records the peak group memory, closes the group buffer, and resolves the root raw query id
     * through the group query, its original base (a component filter query) and that query's base.
     * Errors are logged. DHTML runs keep everything.
     */
    public void freeGroupResource(JetRptDataContainer rptDataContainer, int qid) {
        if (JRLog.isTrace(5)) {
            String str1 = "\t... freeGroupResource...";
            String str2 = " , rptDataContainer =  ";
            String str3 = ", queryId = ";
            String str = name() + str1 + str2;
            str += rptDataContainer.getInstName() + str3 + qid;
            JRLog.trace(5, str);
        }
        try {
            if (gtAccessor != null && !isDHTML()) { // 发布为DHTML时则不释放
                int rid = -1;
                ContainerInfo cinfo= getContainerInfo(rptDataContainer.getInstName());
                JQuery query = getDataService().getQuery(qid);
                if (query instanceof JGroupQuery) {
                    int gbaseID = ((JGroupQuery) query).getOriginalBaseId();
                    rid = ((JComponentFilterQuery) getDataService().getQuery(gbaseID)).getBaseId();
                    rid = ReportTools.getRootRawQuery(rid, getDataService()).getQueryId();// 根查询的rawQId
                }
                int maxGSize = cinfo.getMaxGSize();
                int useRealSize = getDataService().getDataCacheInfo(qid).getUsedMemory();
                if (useRealSize > maxGSize) {
                    cinfo.setMaxGSize(useRealSize);
                }
                gtAccessor.closeDataBuffer(rptDataContainer.getInstName(), qid, rid);
                // Because of short-circuit evaluation, canReuseQueryResult(cinfo, qid) is only evaluated when a
                // root raw id was found.
                if (rid != -1 && !canReuseQueryResult(cinfo, qid)) {
                    int maxRsize = cinfo.getMaxRSize();
                    int useRawRealSize = getDataService().getDataCacheInfo(rid).getUsedMemory();
                    if (useRawRealSize > maxRsize) {
                        cinfo.setMaxGSize(useRawRealSize);
                    }
                    gtAccessor.closeLocalRQueryByRawId(rid);
                }
            }
        } catch (Exception ex) {
            if (JRLog.isError(2)) {
                JRLog.error(2, "Free Group Resource error! for dataContainer[ "
                        + rptDataContainer.getInstName() + "]", ex);
            }
        }
    }

    /**
     * 显示完成，释放数据容器当前的分组资源
     */
    public void freeGroupResource(JetRptDataContainer rptDataContainer, Group result) {
        // result is not used; the container's current group resource is freed.
        freeCurrentGroupResource(rptDataContainer);
    }

    /**
     * 引擎停止时的处理：停止stream引擎、子引擎及Group引擎
     */
    @Override
    public void stop() {
        // Setting the stop flag first wakes waitFinished and makes the running steps see
        // isStopping. Then the communicator, the stream engine, the shared and exclusive
        // sub-engines, the group accessor and the group thread are stopped, in that order.
        setStopFlag();
        long start=0;
        if (JRLog.isTrace(5)) {
            start = System.currentTimeMillis();
            String str = " Stop In JReportEngine!!! Begin at:";
            JRLog.trace(5, name() + str + new Timestamp(start));
        }
        if (!(this instanceof JSubReportEngine)) {
            if (communicator != null)
                communicator.setBeStopping(true);
        }
        if (streamEngine != null)
            streamEngine.stop();
        if (rptViewCenter != null) {
            JSubRptSetEngine[] sharedEngs = rptViewCenter.getSharedSubEngines();
            int n = sharedEngs==null?0:sharedEngs.length;
            for (int ind = 0; ind < n; ind++) {
                if (sharedEngs[ind] != null) {
                    sharedEngs[ind].stop();
                    if (JRLog.isTrace(5)) {
                        String str = " Stop share SubRptSetEngines: ";
                        String str1 = ", in JReportEngine!!! ";
                        str1 = str1 + "Begin at:";
                        String prf = name() + str + sharedEngs[ind] + str1;
                        JRLog.trace(5, prf + new Timestamp(System.currentTimeMillis()));
                    }
                }
            }
            JSubReportEngine[] exclusiveEngs = rptViewCenter.getExclusiveSubEngines();
            n =exclusiveEngs==null?0: exclusiveEngs.length;
            for (int ind = 0; ind < n; ind++) {
                if (exclusiveEngs[ind] != null) {
                    exclusiveEngs[ind].stop();
                }
            }
        }
        if (gtAccessor != null)
            gtAccessor.stopRunning();
        if (groupEngine != null) {
            try {
                // interrupt only asks the thread to stop. The reference is dropped only when
                // access is denied.
                groupEngine.interrupt();
            } catch (java.lang.SecurityException e) {
                if (JRLog.isTrace(2)) {
                    JRLog.trace(2, "can not stop groupEngine started by JReportEngine");
                }
                groupEngine = null;
            }
        }
        if (JRLog.isTrace(5)) {
            long end = System.currentTimeMillis();
            JRLog.trace(5, 5225010, new Object[] {name(),
                    new Long(end - start).toString()});
            JRLog.trace(5, name() + "Stop In JReportEngine!!! End at:" + new Timestamp(System.currentTimeMillis()));
        }
    }

    /**
     * 停止进行层展示处理 只停止stream引擎
     */
    public void stopLayoutOnly() {
        if (JRLog.isTrace(5)) {
            String str = "\t... stopLayoutOnly() begin at:";
            JRLog.trace(5, name() + str + new Timestamp(System.currentTimeMillis()));
        }
        // Stops only page building; the data side keeps running.
        if (streamEngine != null)
            streamEngine.stop();
    }

  /**
   * clear this engine.
   */
  public void clear() { 
    synchronized (lock) {
    	long startRun = 0;
    	if(JRLog.isTrace(5)) {
    		startRun = System.currentTimeMillis();
    		JRLog.trace(5, name() + " Clear In JReportEngine!!! Begin at:" + new Timestamp(startRun));
    	}
    	
	    // Shared sub set engines and exclusive sub-engines are cleared before this engine's
	    // accessors are dropped.
	    if (rptViewCenter != null) {
	    	JSubRptSetEngine[] shareSubRptSetEngines = rptViewCenter.getSharedSubEngines();
	    	int len = shareSubRptSetEngines == null ? 0 : shareSubRptSetEngines.length;
	    	for (int i = 0; i < len; i++) {
	    		if (shareSubRptSetEngines[i] != null) {
	    			shareSubRptSetEngines[i].clear();
	    			if(JRLog.isTrace(5)) {
	    				JRLog.trace(5, name() + " Clear share SubRptSetEngines: "+shareSubRptSetEngines[i]+ ", in JReportEngine!!! Begin at:" + new Timestamp(System.currentTimeMillis()));
	    			}
	    		}
	    	}
	    	
			JSubReportEngine[] exclusiveSubReportEngines = rptViewCenter.getExclusiveSubEngines();
			len = exclusiveSubReportEngines == null ? 0 : exclusiveSubReportEngines.length;
			for (int i = 0; i < len; i++) {
				if (exclusiveSubReportEngines[i] != null) {
					exclusiveSubReportEngines[i].clear();
				}
			}
		}

	    if (gtAccessor != null) { 
	      gtAccessor.clearMem();
	      gtAccessor = null;
	    }
    	
	    if(cursorAccessor!=null){
	    	cursorAccessor.closeAllCubeViewCursor();
	    	cursorAccessor = null;
	    }

	    if (groupEngine != null && groupEngine.isAlive()) {
	      groupEngine.stop();
	    }
	    
		if (JRLog.isTrace(5)) {
			JRLog.trace(5, name() + 
			    " Clear In JReportEngine!!! pls ignore the below code for setting error flag, however no error here. ");
		}
	    // Releases any thread in waitFinished. isError() then reports true until initEngineFlag
	    // runs again.
	    setErrorFlag(); 
	    
	    // Clearing the stop flag after the error flag lets the engine be started again, since
	    // canUsed is left unchanged.
	    clearStopFlag();
	    
		if (JRLog.isTrace(5)) {
			JRLog.trace(5, name() + " Clear In JReportEngine!!! End at:" + new Timestamp(System.currentTimeMillis()));
		}

	    if (JRLog.isTrace(5)){
			long endRun = System.currentTimeMillis(); 
		  	String name = name();
		  	Object[] params = new Object[] {
		  		name, new Long(endRun - startRun).toString()
		  	};
		    JRLog.trace(5, 
		    	5225009, params);
	    }
    }
  }
  
  /**
   * clear memory of the engine.
   * 
   * <p>All of the handled resources in the engine are cleared if they exist and set to null.
   * The engine cannot be used afterwards.
   */
  @Override
  public void clearMem() { 
  	if(! canUsed) {
  		return;
  	}

  	long startRun = 0;
  	if(JRLog.isTrace(5)){
		startRun = System.currentTimeMillis();
    	JRLog.trace(5, name() + " ClearMem In JReportEngine!!! Begin at:" + new Timestamp(System.currentTimeMillis()));
	} 
    
    try {
    	synchronized (lock) {
		    
		    // Releases the data channels and the sub-link first, then drops the template and the
		    // universe. Only a main engine clears the communicator, the stream engine and the
		    // shared data-source table.
		    if(dataChannelManager != null) {
		    	dataChannelManager.closeAllDataChannels();
		    }
		    
		    if(subLink != null) {
		    	subLink.clear();
		    }
		    
		    currentRecord = null;
		    currentGroup = null;
		    vecSubReports.clear();
		
		    javaFormula = null;
		    
		    rptReport = null;
			rptReportRun = null;
		    universe = null; 
		    if (! (this instanceof JSubReportEngine)) {
			    if (communicator != null) {
			    	if (JRLog.isTrace(5)) {
			    		long startTime = System.currentTimeMillis();
			    		JRLog.trace(5, name() + " call communicator.clearMem()!!! In JReportEngine.clearMem() Begin at:" + new Timestamp(startTime) + ", communicator is: " + communicator);
			    	}
			    	communicator.clearMem();
			    	communicator = null;
			    }
			    if(streamEngine != null) {
			    	if (JRLog.isTrace(5)) {
			    		long startTime = System.currentTimeMillis();
			    		JRLog.trace(5, name() + " call streamEngine.clearMem()!!! In JReportEngine.clearMem() Begin at:" + new Timestamp(startTime) + ", streamEngine is: " + streamEngine);
			    	}
			    	streamEngine.clearMem();
					streamEngine = null;
			    }
			    if(runtimeDataSourceInfo != null){
					runtimeDataSourceInfo.clear();
				}
			}
	    
		    if(linkMainColNameMap != null) {
		    	linkMainColNameMap.clear();
		    }
		    if(linkSubColNameMap != null) {
		    	linkSubColNameMap.clear();
		    }
		    if(htLinkObjectLinkInfos != null) {
		    	htLinkObjectLinkInfos.clear();
		    }
		    if (gtAccessor != null) { 
		      gtAccessor.clearMem();
		      gtAccessor = null;
		    }  
		    if(cursorAccessor!=null){
		    	cursorAccessor.closeAllCubeViewCursor();
		    	cursorAccessor = null;
		    }
		    if(engineThreadGroup != null) {
		    	// ThreadGroup.destroy throws for a group that still has threads or is already
		    	// destroyed, so both conditions are checked first.
		    	if(!engineThreadGroup.isDestroyed() && engineThreadGroup.activeCount() == 0){
		    		engineThreadGroup.destroy();
		    	}
		    	engineThreadGroup = null;
		    }
		    if(groupEngine != null && groupEngine.isAlive()) {
		    	groupEngine.stop();
		    	groupEngine = null;
		    }
    	}
	} catch(Throwable t) {
		if (JRLog.isError(2)) {
			JRLog.error(2, t);
		}
	} finally {
		// release the CPU token held by this engine
		if(cpuToken != null) {
			cpuToken.release(this);
		}		
		canUsed = false;	
    	if (JRLog.isTrace(5)) {
			long endRun = System.currentTimeMillis();
			String name = name();
		    Object[] params = new Object[] {
		    	name, new Long(endRun - startRun).toString()
		    };
			JRLog.trace(5, 
		    	5225008, params);
			JRLog.trace(5, name + " ClearMem In JReportEngine!!! End at:" + new Timestamp(endRun));
		}
	}
  }

  // Clears the stop flag and wakes up the threads waiting on waitFinishLock.
  private void clearStopFlag() {
  	synchronized(waitFinishLock) {
		isStopping = false;
		if (JRLog.isTrace(5)) {
			String name = name();
			JRLog.trace(5, 
				name + " clearStopFlag() In JReportEngine!!!, isStopping is " + isStopping);
		}
		waitFinishLock.notifyAll();
  	}
  }
	
  /**
   * Includes this engine's group threads, the stream engine's threads and, recursively, those of
   * every sub-report engine.
   */
  public Thread[] getAllThreads() {
    List threads = new ArrayList();
    if (threadGroup != null) {
      for (int i = 0; i < threadGroup.size(); i++) {
        threads.add(threadGroup.get(i));
      }
    }

    if (streamEngine != null) {
      Thread[] threads2 = streamEngine.getAllThreads();
      int len = threads2 == null ? 0 : threads2.length;
      for (int i = 0; i < len; i++) {
        threads.add(threads2[i]);
      }
    }
    if (rptViewCenter != null) {
      JSubReportEngine[] subEngines = rptViewCenter.getAllSubReportEngine();
      int len = subEngines == null ? 0 : subEngines.length;
      for (int i = 0; i < len; i++) {
        if (subEngines[i] != null) {
          Thread[] threads2 = subEngines[i].getAllThreads();
          int subLen = threads2 == null ? 0 : threads2.length;
          for (int j = 0; j < subLen; j++) {
            threads.add(threads2[j]);
          }
        }
      }
    }
    return (Thread[]) threads.toArray(new Thread[0]);
  }

  public void getReportEngineInfo(ReportEngineInfo info) {
    if (threadGroup != null) {
      info.setAllThreads((Thread[]) threadGroup.toArray(new Thread[0]));
    }
    info.setEngineID(id);
    info.setEngineName(getRptViewName());
    
    if (streamEngine != null) {
      StreamEngineInfo streamInfo = new StreamEngineInfo();
      streamEngine.getStreamEngineInfo(streamInfo);
      info.setStreamEngineInfo(streamInfo);
    }
    if (communicator != null) {
      ExportEngineInfo exportInfo = new ExportEngineInfo();
      communicator.getExportEngineInfo(exportInfo);
      info.setExportEngineInfo(exportInfo);
    }
  }

  public int getLimitedRecNum() {
    return getRptSetEngine().getLimitedRecNum();
  }

  /**
   * In this class, 1 selects link handling and 2 master/detail handling.
   */
  public int getType() {
    return getRptSetEngine().getType();
  }

  /**
   * Follows getMainEngine up through nested sub engines until it reaches a main engine.
   */
  public JReportEngine getMainReportEngine() {	
    if (!(this instanceof JSubReportEngine)) {
      return this;
    }
    JReportEngine cur = this;
    while (cur instanceof JSubReportEngine) {
      cur = ((JSubReportEngine) cur).getMainEngine();
    }
    return cur;
  }
  
  /**
   * Only section objects and new tables have parameter names; any other container, or a parse
   * engine without parameters, gives null.
   */
  public String[] getParamNameList(JetRptDataContainer container) {
  	String[] paras = null;
    if (container instanceof JetRptSectionObject || container instanceof JetRptNewTable) {
  		JetRptDataContainer con = null;
    	try {
    		con = checkDataContainer(container);
    		if (con != null) {
    			ContainerInfo info = getContainerInfo(con.getInstName());
    			MappingFldsParseTool parseEngine = info.getParseEngine();
    			if (parseEngine != null) {
    				Set p = parseEngine.getParamsBuff().keySet();
					if (p != null && p.size() > 0) {
						paras = (String[])p.toArray(new String[0]);
					}
    			}
    		}
    	} catch (JRScheduleException ex) {
    		if (JRLog.isError(2)) {
    			JRLog.error(2, ex);
    		}
    	}
    }
    return paras;
  }
  
  public int getSortMemorySize() {
  	return getRptSetEngine().getSortMemorySize();
  }
  
  /**
   * detailCnt is a query id. Reuse is allowed when the container may be cached in the template,
   * unless it does not inherit data, has cached data-set parameters, and the accessor reports that
   * id as not cached by parameter value. Example: a non-inheriting container with params and a
   * not-cached id gives false.
   */
  private boolean canReuseQueryResult(ContainerInfo containerInfo, int detailCnt) {  
	boolean canClear = containerInfo.isCacheTempl();
	if (canClear) {
		boolean isPvalue = ReportTools.isRealDataInherit(containerInfo.getContainer());
		boolean hasDataSetP = false;
		Vector dataSetPs = containerInfo.getDataSetP();
		if (dataSetPs != null && dataSetPs.size() > 0) {
			hasDataSetP = true;
		}
		if ((! isPvalue) && hasDataSetP && gtAccessor.isNoCachedByPValue(detailCnt)) {
			canClear = false;
		}
	}
	
	return canClear;
  }

  /**
   * Unlike updateRptTemplate, only the reference is replaced and no cached objects are rebound.
   */
  public synchronized void updateRptTemplateAbso(JetRptReport rptReport) {
  	if (JRLog.isTrace(5)) {
  		JRLog.trace(5, name() + " *** updateRptTemplateAbso in report enigne ( " + EngineTools.printObject(rptReport) + " )");
  	}
  	if (this.rptReport != rptReport) {
  		this.rptReport = rptReport;
  	}
  	if(JRLog.isTrace(5)){
  		JRLog.trace(5, name() + " *** the current report template in report enigne after updateRptTemplateAbso is: "
  				+" rptReport = "+EngineTools.printObject(this.rptReport)
  				+", rptReport_Run = "+EngineTools.printObject(rptReportRun) 
  				);
  	}
  }
  
  /**
   * Containers that are null are skipped. Each one adds its related action entries through
   * parseContainer.
   */
  public ActionRelationInfo[] doActionInfo(ActionRelationInfo[] actionInfos) 
			throws JRScheduleException, JRStopEngineException {
  	Vector v = new Vector();
  	for (int i = 0; i < actionInfos.length; i++) {
  		JetRptDataContainer con = actionInfos[i].getContainer();
  		if (con == null) continue;
  		parseContainer(con, actionInfos[i].getDataLevel(), v);
  	}
  	return (ActionRelationInfo[])v.toArray(new ActionRelationInfo[0]);
  }
  
  /**
   * Finds the view node whose container is obj, or that includes it. It then lists obj, each
   * descendant, and the parent container found at both data levels R1 and R2. Mapping names for
   * the parent are added afterwards. A node without info throws.
   */
  public Vector parseTemplate(JetRptDataContainer obj, JetRptDataContainer parent) 
  		throws JRScheduleException, JRStopEngineException {
  	Vector v = new Vector();
  	String currentInstName = obj.getInstName(); 
  	parent.getInstName();
  	String[] nodes = getAllDataContainerNodes();
  	String currentExp = null;
  	String currentReal = null;
  	String currentNode = null;
  	ContainerInfo currentInfo;
  	for (int i = 0; i < nodes.length; i++) {
  		currentNode = nodes[i];
		currentInfo = rptViewCenter.getContainerInfo(currentNode);
		if (currentInfo == null) {
			throw new JRScheduleException(225005,
				new String[] {currentNode}, null);
		} 
		if (currentInfo.getContainer().getInstName().equals(currentInstName)) {
			//real container
			currentReal = null; 
			if (currentInfo.getParentContainer() != null) {
				currentExp = currentInfo.getParentContainer().getInstName();
			}
			break;
		} else if (currentInfo.includingDC.contains(currentInstName)) {
			//contained in sub report and has its own info
			currentReal = currentInfo.getContainer().getInstName();
			currentExp = currentReal;
			break;
		}
  	}
  	
  	v.addElement(new ActionRelationInfo(obj, ActionRelationInfo.DataLevel_R1));
  	v.addElement(new ActionRelationInfo(obj, ActionRelationInfo.DataLevel_R2));
  	String[] descendant = rptViewCenter.getDescendant(currentInstName);
  	JetRptDataContainer objDescendant = null;
  	for (int i = 0; i < descendant.length; i++) {
  		objDescendant = (JetRptDataContainer)obj.nameToObject(descendant[i]);
  		v.addElement(new ActionRelationInfo(objDescendant, ActionRelationInfo.DataLevel_R1));
  		v.addElement(new ActionRelationInfo(objDescendant, ActionRelationInfo.DataLevel_R2));
  	}

  	JetRptDataContainer mainObj = null;
  	if (currentExp != null) {
  		mainObj = (JetRptDataContainer)rptReport.nameToObject(currentExp);
  		v.addElement(new ActionRelationInfo(mainObj, ActionRelationInfo.DataLevel_R1));
  		v.addElement(new ActionRelationInfo(mainObj, ActionRelationInfo.DataLevel_R2));
		addMappingNamesForReport(rptViewCenter.getContainerInfo(currentExp).getParentContainer(), 
			mainObj, true);
  	}
  	return v;
  }
  
  public void parseContainer(JetRptDataContainer con, int iDataLevel, Vector v) 
  		throws JRScheduleException, JRStopEngineException {
	String currentInstName = con.getInstName();
	String currentExp = null;
	String currentReal = null;
	String currentNode = null;
	boolean isContainedInSubReport = false;

	String[] nodes = getAllDataContainerNodes();
	ContainerInfo currentInfo = null; 
	boolean flag = false;
	boolean isInMainReport = false;
	// A node is real when its own container is con, and in a sub-report when con is only in its
	// including list. currentExp is the parent container, or the including node.
	for (int i = 0; i < nodes.length; i++) {
		currentNode = nodes[i];
		currentInfo = rptViewCenter.getContainerInfo(currentNode);
		if (currentInfo == null) {
			throw new JRScheduleException(225005,
				new String[] {currentNode}, null);
		}
		if (currentInfo.getContainer().getInstName().equals(currentInstName)) {
			//real container
			isContainedInSubReport = false;
			currentReal = null; 
			if (currentInfo.getParentContainer() != null) {
				currentExp = currentInfo.getParentContainer().getInstName();
			}
			flag = true;
			break;
		} else if (currentInfo.includingDC.contains(currentInstName)) {
			//contained in sub report and has its own info
			isContainedInSubReport = true;
			currentReal = currentInfo.getContainer().getInstName();
			currentExp = currentReal;
			flag = true;
			break;
		}
	}
  
  	if (rptReport.nameToObject(currentInstName) != null) {
		isInMainReport = true;
	}
  	
  	boolean canMergeWithMainReport = false;
  	if (isInMainReport) {
  		// Merging is considered only for containers found in the main report.
  		canMergeWithMainReport = !isNotMergeable(con, true, true);
  	}
    
    // resolve the data container of the main report
    JetRptDataContainer realMainDataContainer = null;
    // The main container is the parent or including node when one was found. Otherwise, for an
    // expression in the main report, it is the container that owns con.
    if (currentExp != null) {
		realMainDataContainer = (JetRptDataContainer)rptReport.nameToObject(currentExp);
	} else if (isInMainReport && !flag) {
		realMainDataContainer = checkDataContainer(ObjectLogicFactory.getDataContainerLogic()
			.getDataContainer(con, true));
	}
    
    boolean doMain = false;
    // Example: a real container in the main report, not in a sub-report, at level R1 and
    // mergeable, adds (con, R2) and (main, R1). Not mergeable, it adds (con, R1) only.
    if (flag) {	//real
    	if (isInMainReport) {
    		if (iDataLevel == ActionRelationInfo.DataLevel_R1) {
    			if (isContainedInSubReport) {
    				if (!canMergeWithMainReport) {
    					v.addElement(new ActionRelationInfo(realMainDataContainer, ActionRelationInfo.DataLevel_R1));
			    		doMain = true;
    				}
    			} else {
    				if (canMergeWithMainReport) {
    					v.addElement(new ActionRelationInfo(con, ActionRelationInfo.DataLevel_R2));
			    		v.addElement(new ActionRelationInfo(realMainDataContainer, ActionRelationInfo.DataLevel_R1));
			    		doMain = true;
    				} else {
    					v.addElement(new ActionRelationInfo(con, ActionRelationInfo.DataLevel_R1));
    				}
    			}
    		} else if (iDataLevel == ActionRelationInfo.DataLevel_R2) {
    			if (isContainedInSubReport) {
    				v.addElement(new ActionRelationInfo(realMainDataContainer, ActionRelationInfo.DataLevel_R1));
		    		doMain = true;
    			} else {
    				if (canMergeWithMainReport) {
			    		v.addElement(new ActionRelationInfo(con, ActionRelationInfo.DataLevel_R2));
			    		v.addElement(new ActionRelationInfo(realMainDataContainer, ActionRelationInfo.DataLevel_R1));
			    		doMain = true;
    				} else {
    					v.addElement(new ActionRelationInfo(con, ActionRelationInfo.DataLevel_R2));
    				}
    			}
    		}
    	} else {
    		if (!isContainedInSubReport) {
    			v.addElement(new ActionRelationInfo(con, ActionRelationInfo.DataLevel_R2));
    		}
    	}
    } else {
    	//expression
    	if (isInMainReport) {
    		if (canMergeWithMainReport) {
	    		v.addElement(new ActionRelationInfo(realMainDataContainer, ActionRelationInfo.DataLevel_R1));
	    		doMain = true;
    		}
    	} 
    }
  }
  
  /**
   * Returns the cross-tab formula queue, or null when the container has none or the check fails.
   */
  public Hashtable getCtFormulaQueue(JetRptDataContainer obj) {
	Hashtable tb = null;
  	try {
	    JetRptDataContainer dc = checkDataContainer(obj); 
		ContainerInfo info = getContainerInfo(dc.getInstName());
		if (info != null) {
			tb = info.getCTFldFmlQueue();
		}
  	} catch (JRScheduleException ex) {
  		if (JRLog.isError(2)) {
  			JRLog.error(2, ex);
  		}
  	}
  	return tb;
  }
  
  /**
   * Collects the cached parameter names of the data set, upper-cased, then those of the query as they are.
   */
  private Vector collectCachedParamNames(String dataSetName, String dataSourceName, String queryName)
  		throws JRScheduleException {
  	Vector v = new Vector();
  	JRptSetEngine rptset = getRptSetEngine();
	String[] param;
  	if (dataSetName != null) {
		param = rptset.getReportSetCenter().getDataSetParamsWithCache(dataSetName);
		if (param != null) 
			for (int i = 0; i < param.length; i++)
				v.add(param[i].toUpperCase());
	}
  	// The query parameters come from the main set engine's center.
  	if (dataSourceName != null && queryName != null ) {
  		param = rptset.getMainRptSetEngine().getReportSetCenter()
  				.getQueryParamsWithCache(dataSourceName, queryName);
		if (param != null) v.addAll(Arrays.asList(param));
  	}
   	
  	return v;
  }
  
  public List getCurrValue(String instName) {
  	return rptViewCenter.getCurrValue(instName);
  }
  
  /**
   * With a dashboard environment, only filter controls are served, from the dashboard, and any
   * other filter throws. Otherwise the data-channel and filter-control managers are created on
   * first use and reused.
   */
  public synchronized JDbBufferData getValueList(OnScreenFilter filter, String field, boolean isSpecField) 
  		throws JRScheduleException, JRStopEngineException, ConditionException, DSException {
  	DashboardEnv dashboardEnv = getRptSetEngine().getDashboardEnv();
  	if (dashboardEnv != null) {
  		if (filter instanceof JetRptFilterControl) {
  			return dashboardEnv.getFilterControlValueList(((JetRptFilterControl)filter).getInstName());
  		} else {
  			throw new JRScheduleException(225033, null, null);
  		}
  	} else {
  		if(dataChannelManager == null){
  			dataChannelManager = new DataChannelManager(dataService, gtAccessor);
  		}  		
  		if(fcWithDcManager == null) {
  			fcWithDcManager = new FcWithDcManager(universe, rptReport, 
				htDcToFilterControls);
  		}
  		return OnScreenFilterTool.getValueList(universe, rptReport, rptViewCenter, 
  				dataChannelManager, fcWithDcManager,
  				filter, field, isSpecField);
  	}
  }
  
  /**
   * A copy of the mapping field names, empty for an unknown container.
   */
  public List getUsedMappingNamesInDataContainer(String instName) {
  	List l = new Vector();
  	ContainerInfo info = getContainerInfo(instName);
  	if (info != null) {
  		Vector flds = info.mappingFlds;
  		for (int i = 0; i < flds.size(); i++) {
  			l.add((String)flds.get(i));
  		}
  	}
  	return l;
  }
  
  /**
   * Null when the container fails the check. Otherwise the accessor's group query for that level
   * is returned.
   */
  public JGroupQuery getGroupQuery(JetRptDataContainer con, int level) 
  		throws JRScheduleException, JRStopEngineException {
  	JGroupQuery q = null;
  	JetRptDataContainer dc = checkDataContainer(con);
  	if (dc != null) {
  		q = gtAccessor.getGroupQuery(dc, level);
  	}
  	return q;
  }
  
  public IConditionControlExpander getConditionCtrlExpander(){
	  ReportViewCenter viewCenter = getReportViewCenter();
	  return viewCenter == null ? null : viewCenter.getConditionCtrlExpander();
  }
}
