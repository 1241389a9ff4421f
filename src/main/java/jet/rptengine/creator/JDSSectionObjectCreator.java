/*
 * Lays out one banded section object: a nested band whose rows come from its own sub-report engine
 * and which is placed page by page inside the layout manager of its container. init binds the
 * template to a recycled result object, links the sub engine to the parent record and builds a
 * horizontal or vertical section layout manager; collectSections then files every header, detail,
 * footer, group panel and page control under its parent. The first doLayout call runs run(), which
 * fetches the root group, assigns data branches when the buffer is parallel, and walks the group
 * tree through layoutGroup, feeding sections to the layout manager. Whenever the layout manager
 * reports a non-zero status, the walk saves its panel, phase and indexes and unwinds, and later
 * doLayout calls resume it through resumeLayout. finish copies return values back to the main
 * report, pops a pushed page panel and clears the sub engine; the suspend fields, group cache and
 * section lists are state shared by all these calls.
 */
package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBit;
import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.connect.DbNumber;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordConvertor;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.datastream.DSSubReport;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.formula.FormulaQueue;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.log.JRLoggingUtil;
import jet.report.JRObjectTemplate;
import jet.report.JetRptBreakContainer;
import jet.report.JetRptColumn;
import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptFooterPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptHeaderPanel;
import jet.report.JetRptPageBreaker;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPageFooterPanel;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptQueryComponent;
import jet.report.JetRptSection;
import jet.report.JetRptSectionColumnInfo;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPageFooter;
import jet.report.JetRptSectionPageHeader;
import jet.report.JetRptSectionPagePanel;
import jet.report.JetRptSubReturnValue;
import jet.reportset.JetRptReport;
import jet.rptengine.EngineListener;
import jet.rptengine.EngineListenerTool;
import jet.rptengine.JCommunicator;
import jet.rptengine.JDSSubReport;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.SynRecord;
import jet.rptengine.fakeObj.FakeRecord;
import jet.rptengine.layoutManager.JSectionObjectFLM;
import jet.rptengine.layoutManager.JSectionObjectHorizonFLM;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.layoutManager.SubReportBodyLayoutManager;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.JRInterruptedException;
import jet.util.ThreadErrorListener;
import jet.util.TreeIterater;

import timer.Clocker;

/**
 * Relies on inherited state: stateCode, which init sets to 3 and which is set to 0 when the object
 * is suppressed, empty, failed, served from cache or finished; env; layoutManager; and the
 * bStopping flag that every layout loop checks.
 */
public class JDSSectionObjectCreator extends ContainerCreator {
    // kinds of entries in the section order lists
    private static final short SECTION_HEADER = -1;
    /**
     * The same -1, 0 and 1 codes are stored as Integers in sectionOrders and serve as
     * suspendedPhase values; layoutGroup and resumeLayout test the literal values.
     */
    private static final short SECTION_DETAIL = 0;
    private static final short SECTION_FOOTER = 1;

    private JReportEngine mainEngine;
    /**
     * Taken from the main engine in init; it hands out the data buffers per branch, registers the
     * sub root and the total page indexes, and receives the listener list.
     */
    JCommunicator communicator;
    int engineId;
    /**
     * Sub-report engine returned by communicator.initSectionObject; the layout reads its current
     * group and current record, and finish reads parameters and return values from it.
     */
    JSubReportEngine subEngine;
    /**
     * Layout manager for this object's pages; a getLayoutStatus value of 0 lets the walk go on,
     * and any other value makes the walk suspend.
     */
    private JSectionObjectFLM sectionFLM = null;
    private JSectionObjectHorizonFLM horizonFLM = null;
    private JetRptSectionObject sectionObject = null;
    /**
     * Result object for the section; null marks a suppressed or empty object, and doLayout then
     * returns null.
     */
    private JDSSubReport dsSubReport = null;
    private LayoutManager parentFLM = null;
    /**
     * Parent record wrapped for the main engine; it evaluates the Suppressed and SuppressEmpty
     * properties and receives return values in finish. A FakeRecord parent leaves the previous
     * value in place.
     */
    private SynRecord parentRecord;
    /**
     * Copied from the parent environment. In this mode later doLayout calls lay the root group out
     * again from its first record instead of resuming, page controls are not collected, and panels
     * are read for block index and block size.
     */
    private boolean logicPage = false;
    /**
     * Branch whose buffer is currently active; -1 until switchBranch first runs.
     */
    int curBranchIdx = -1;
    /**
     * True from suspend until resumeLayout runs again; layout loops break as soon as it is set.
     */
    private boolean suspended = false;
    private boolean noSubData = false;
    private JetRptGroupPanel suspendedPanel;
    /**
     * -1 headers, 0 details, 1 footers, or -2 when the walk is done and only finishPageBreaking
     * still has to complete.
     */
    private int suspendedPhase = -1;
    /**
     * Position in the suspended panel's section list at which resumeLayout continues.
     */
    private int suspendedIndex = -1;
    /**
     * Last index of the detail range being laid out when a detail phase suspended, or -1 for no
     * limit.
     */
    private int suspendedEndIndex = -1;
    /**
     * Position of the current leaf group in leafGroupList; paddingRecord writes it into cell 0 of
     * converted records.
     */
    private int leafGroupIndex;
    private LeafGroupList leafGroupList;
    /**
     * Static lower bound for a usable branch index; a lookup below it is retried with the
     * communicator's original record model.
     */
    static int minBranchIdx = 0;
    /**
     * One slot per branch, filled by prepareBranches; a non-null convertor means a record is
     * converted into the branch's padding record instead of being added with its own position.
     */
    private RecordConvertor[] convertors;
    private JRecord[] paddingRecords;
    private JDbBufferWriteAbleCursor writableBuffer;
    private JDbBufferCursor dbBuffer;
    /**
     * End position of the writable buffer before this object appended records; it is given to
     * dsSubReport and to every page result.
     */
    private int begRecord = 0;
    private Group rootGroup;
    /**
     * Maps each object of a sectioned column layout to its shifted x, or -1 when its column is
     * hidden; built by prepareFldToX and passed to the sub engine only when not empty.
     */
    private Hashtable fldToX = null;
    /**
     * Logging context captured in the constructor; run restores it when the current context
     * differs.
     */
    private String ndc;
    private int subIdx;
    /**
     * Query index stored on every page result in DHTML mode; -1 leaves results untouched.
     */
    private int gRootIdx = -1;
    /**
     * Suppress-empty setting inherited from a sub-report body parent; run suppresses an empty
     * object when this or the object's own SuppressEmpty is true.
     */
    private boolean parentSuppressEmpty = false;
    long createTime;
    long baseTime;
    private Vector listeners;

    private ExecuteEnv parentEnv;

    /**
     * True only when the constructor pushed the section's page panel; finish pops it, and
     * finishPageBreaking receives the flag.
     */
    boolean pagePanelPushed = false;
    /**
     * Chosen in run: false when the root group has no buffer or one different from the
     * communicator's, in which case fetched records are copied as padding records into the
     * writable buffer; true otherwise.
     */
    boolean sortByServer = false;
    private boolean horizontal;
    /**
     * Set at the end of a successful init; keeps preinitEngine and collectSections from running a
     * second time.
     */
    boolean initialized = false;
    /**
     * Selects the first-pass branch of doLayout; init sets it and doLayout clears it after every
     * call.
     */
    private boolean firstLayout = true;

    /**
     * Groups that are the last child of their parent; their sections are laid out with the
     * last-iteration flag when isIterateLastTime is true.
     */
    private HashSet lastGroups = new HashSet();

    private Clocker layoutClocker;

    @Override
    public void clear() {
        // Requires init to have built sectionFLM, since it is unlinked from this creator without a
        // null check; the page index and caches are reset so a later run starts from scratch.
        tpageIndex = 0;
        begRecord = 0;
        this.dsSubReport = null;
        sectionFLM.setCreator(null);
        this.sectionFLM = null;
        this.layoutManager = null;
        parentFLM = null;
        suspendedGroups.clear();
        groupCache.clear();
        controlByPage.removeAllElements();
        lastGroups.clear();
        fakeRecords.clear();
    }

    /**
     * Builds a child environment that follows the parent's NLS setting, and remembers the logging
     * context for run.
     */
    JDSSectionObjectCreator(JetRptSectionObject section, ExecuteEnv p) {
        parentEnv = p;
        this.env = new ExecuteEnv(parentEnv);
        this.env.setNeedNLS(parentEnv.isNeedNLS());
        ndc = JRLoggingUtil.getNDC();

        if (JRLog.isTrace(5)) {
            createTime = System.currentTimeMillis();
            engineId = parentEnv.engine.id;
            JRLog.trace(5, 5300011, new Boolean(parentEnv.engine.singleThread));
        }

        // push the page panel of the section object so that it is laid out in its page context
        JetRptSectionPagePanel pagePanel = section.getPage();
        // Only a top-level engine with no page context yet pushes the section's page panel and
        // opens a new page context; otherwise the parent's context is used and finish has nothing
        // to pop.
        if (!(parentEnv.engine instanceof JSubReportEngine) && parentEnv.getPageContextSize() == 0 && pagePanel != null) {
            try {
                parentEnv.pushPagePanel(pagePanel);
                parentEnv.startANewPageContext();
                pagePanelPushed = true;
            } catch (JRInterruptedException e) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, "get JRInterruptedException ", e);
                }
                // Interruption is rethrown so the engine stops; any other failure is only logged
                // and leaves pagePanelPushed false.
                throw e;
            } catch (Exception e) {
                if (JRLog.isError(1)) {
                    JRLog.error(1, e);
                }
            }
        }

        sectionObject = section;
        logicPage = p.isLogicPage();
    }

    /**
     * Appends a copy of the record to the writable buffer through the branch's padding record and
     * returns that padding record. A negative branch uses slot 0. With a convertor the record is
     * converted and cell 0 receives leafGroupIndex; without one the padding record is added
     * together with the source record's position and then refreshed. The same JRecord object is
     * returned for every call on a branch, so each call overwrites the previous copy.
     */
    private JRecord paddingRecord(JRecord record, int branchIdx) throws DSException {
        JRecord rec = null;
        if (branchIdx < 0) {
            branchIdx = 0;
        }
        if (convertors[branchIdx] != null) {
            convertors[branchIdx].convert(record, paddingRecords[branchIdx]);
            // Cell 0 of a converted record must be an integer cell, since it is cast to DbInteger
            // to hold the leaf group index.
            DbInteger leafIndexCell = (DbInteger) paddingRecords[branchIdx].getCell(0);
            leafIndexCell.set(leafGroupIndex);

            int position = writableBuffer.addRecord(paddingRecords[branchIdx]);
            paddingRecords[branchIdx].setPosition(position);
        } else {
            int position = writableBuffer.addRecord(paddingRecords[branchIdx], record.getPosition());
            paddingRecords[branchIdx].setPosition(position);
            paddingRecords[branchIdx].refresh();
        }
        rec = paddingRecords[branchIdx];
        return rec;
    }

    /**
     * Sets the main report engine.
     *
     * @param engine the main report engine.
     */
    public void setMainEngine(JReportEngine engine) {
        this.mainEngine = engine;
    }

    /**
     * Sets the reference of parent record.
     * for put current record's value
     * when do data preprocess
     *
     * @param parentRecord the parent record.
     */
    public void setParentRecord(JRecord parentRecord) {
        // Nothing is wrapped without a main engine, and a FakeRecord parent is ignored, leaving
        // any earlier parentRecord in place.
        if (parentRecord != null && this.mainEngine != null) {
            if (!(parentRecord instanceof FakeRecord)) {
                this.parentRecord = new SynRecord(this.mainEngine, parentRecord);
            }
        }
    }

    /**
     * Sets the parent layout manager and takes the engine and the current record from it.
     *
     * @param manager the parent layout manager.
     */
    public void setParentFLM(LayoutManager manager) {
        // Also replaces mainEngine with the manager's engine, so init depends on this call for the
        // communicator and the recycler.
        parentFLM = manager;
        this.mainEngine = manager.getEngine();
        JRecord currentRecord = manager.getCurrentRecord();
        if (currentRecord != null) {
            if (!(currentRecord instanceof FakeRecord)) {
                parentRecord = new SynRecord(this.mainEngine, currentRecord);
            }
        }
    }

    /**
     * Init Creator.
     *
     * @param manager layout manager.
     */
    @Override
    public final void init(LayoutManager manager) throws JRStopEngineException {
        // stateCode stays 3 until suppression, an empty result, a failure or finish sets it to 0.
        stateCode = 3;
        firstLayout = true;

        // reset a suspension left over from a previous layout
        if (suspended) {
            suspended = false;
        }

        setParentFLM(manager);
        communicator = mainEngine.communicator;

        // A result object of the template's type is taken from the recycler and bound to the
        // template and the main engine before Suppressed can be evaluated against the parent
        // record.
        dsSubReport = (JDSSubReport) mainEngine.getRecycler().recycleADSObject(sectionObject.getObjectType());
        dsSubReport.setTemplate(sectionObject);
        dsSubReport.setDataContainer(mainEngine, sectionObject);
        // A suppressed object gets stateCode 0 and a null result; the first doLayout call then
        // registers nothing and returns null.
        if (((JetBoolean) dsSubReport.getPropertyByName("Suppressed", parentRecord)).get()) {
            stateCode = 0;
            dsSubReport = null;
            return;
        }

        try {
            JetRptReport report = JetRptReport.getReport(sectionObject);
            // The instance name joins the report's runtime alias and the template name with a
            // double underscore; the communicator keys the sub engine and subIdx by it.
            String instName = report.getRuntimeReportAlias() + "__" + sectionObject.getInstName();
            sectionObject.runTimeInstName.set(instName);

            dsSubReport.setWidth(sectionObject.width.getUnit());
            dsSubReport.setHeight(sectionObject.height.getUnit());

            subEngine = (JSubReportEngine) communicator.initSectionObject(mainEngine, sectionObject, instName);
            // A subIdx of -1 means the communicator has no data for this instance; noSubData is
            // then set and the layout manager is marked empty.
            subIdx = communicator.subIndex(instName);

            if (JRLog.isTrace(6)) {
                JRLog.trace(6, "for BandedObject, BandedObject is:" + sectionObject + ","
                        + " the instanceName is:" + sectionObject.getInstName() + ", it's subIdx is:" + subIdx);
            }

            dsSubReport.setSubIdx(subIdx);
            env.engine = subEngine;

            if (subIdx != -1) {
                if (!initialized) {
                    subEngine.preinitEngine();
                }
                // Passes the parent record so the sub engine's links take the parent's current
                // values before any fetch.
                subEngine.refreshSubLink(mainEngine, parentRecord);
            } else {
                noSubData = true;
            }

            int objectType = manager.currentResult.getTemplate().getObjectType();
            // isInDetail is true only when the container's template type is 514 or 517; it is
            // handed to the layout manager constructor.
            boolean isInDetail = objectType == 514 || objectType == 517;

            this.horizontal = sectionObject.horizontal.get();
            // The horizontal property picks the layout manager class; both receive the same
            // arguments and this creator as owner.
            if (horizontal) {
                sectionFLM = new JSectionObjectHorizonFLM(manager, dsSubReport, isInDetail, horizontal);
            } else {
                sectionFLM = new JSectionObjectFLM(manager, dsSubReport, isInDetail, horizontal);
            }
            sectionFLM.setCreator(this);
            sectionFLM.setEmbed(manager.isEmbeded());
            layoutManager = sectionFLM;
            if (noSubData) {
                sectionFLM.setEmpty(0);
            }

            if (manager instanceof SubReportBodyLayoutManager) {
                sectionFLM.setParentSubReport(true);
                // Inside a sub-report body the parent's suppress-empty setting is inherited, so
                // run also drops an empty object when the parent does.
                parentSuppressEmpty = manager.isSuppressEmpty();
            }

            if (!initialized) {
                // Section lists are built once per creator; a later init keeps them, including the
                // branch indexes prepareBranches stored on the sections.
                collectSections(sectionObject);
            }

            initialized = true;

        } catch (JRInterruptedException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, "get JRInterruptedException ", e);
            }
            throw e;
        } catch (Exception e) {
            if (JRLog.isError(1)) {
                JRLog.error(1, e);
            }
            // Any other failure is logged and reported through notifyError, which faults the
            // communicator and tells the listeners the engine finished.
            notifyError(e);
        }
    }

    /**
     * Finishes the Creator.
     */
    @Override
    public void finish() throws JRStopEngineException {
        // Publishes this object's total page count under its registered index before stateCode
        // drops to 0.
        putTotalPageNumber();

        stateCode = 0;

        // cache the first page of a page header/footer section object
        if ((this.sectionObject.getParent() instanceof JetRptSectionPageHeader
                || this.sectionObject.getParent() instanceof JetRptSectionPageFooter) &&
                this.sectionObject.cache.get()) {
            // The cache is filled only when the sub engine has no links to the parent record and
            // nothing is cached yet; the cached copy reports one total page, matching the one-page
            // reuse in doLayout.
            if (this.dsSubReport != null && !this.subEngine.hasSubLink() &&
                    this.subEngine.getDSSubRpt(this.sectionObject) == null) {
                DSSubReport dss = this.dsSubReport.getCacheDSSubReport();
                dss.setTotalPageNumber(1);
                this.subEngine.setDSSubRpt(this.sectionObject, dss);
            }
        }

        try {
            if (pagePanelPushed) {
                parentEnv.popPagePanel();
            }
        } catch (JRInterruptedException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, "get JRInterruptedException ", e);
            }
            throw e;
        } catch (Exception e) {
            if (JRLog.isError(1)) {
                JRLog.error(1, e);
            }
        }

        // Each return-value child copies a value from the sub engine to the main report: a sub
        // parameter of that name takes precedence over a sub return value, and the target is a
        // main parameter when one exists, else the parent record's cell, which is then updated.
        Vector children = sectionObject.getChildren();
        int size = children.size();
        Object child;
        for (int i = 0; i < size; i++) {
            child = children.elementAt(i);
            if (child instanceof JetRptSubReturnValue) {
                JetRptSubReturnValue returnValue = (JetRptSubReturnValue) child;
                DbValue value = null;
                // Sub column names are looked up upper-cased, while the main column name is used
                // exactly as written.
                String column = returnValue.subColumn.toString().toUpperCase();
                ParamDesc param = subEngine.getParameter(column);
                if (param != null) {
                    value = param.getValue();
                } else {
                    value = subEngine.getReturnValue(column, subIdx);
                }
                String mainColumn = returnValue.mainColumn.toString();
                ParamDesc myParam = mainEngine.getParameter(mainColumn);
                // When the result object is null, the value is set to null before it is assigned
                // to the main report.
                if (dsSubReport == null) {
                    value.setNull();
                }
                if (myParam != null) {
                    myParam.set(value);
                } else {
                    String name = returnValue.mainColumn.toString();
                    parentRecord.getCell(name).setValue(value);
                    parentRecord.update(name);
                }
            }
        }
        // Group resources are released through the sub engine only for a fetched root whose
        // records were copied (sortByServer false).
        if (rootGroup != null && !sortByServer) {
            subEngine.freeGroupResource(sectionObject, rootGroup);
        }
        // free service context
        try {
            subEngine.clear();
        } catch (JRInterruptedException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, "get JRInterruptedException ", e);
            }
            throw e;
        } catch (Exception e) {
            if (JRLog.isError(1)) {
                JRLog.error(1, e);
            }
        }
    }

    /**
     * remove all the listeners from this Section Object Creator.
     */
    public void removeAllListeners() {
        // Also drops the communicator's listener list, which run and notifyError set to this
        // creator's list.
        if (listeners != null) {
            listeners.removeAllElements();
            listeners = null;
        }
        if (communicator.listeners != null) {
            communicator.listeners.removeAllElements();
            communicator.listeners = null;
        }

    }

    /**
     * Creates a section object per the specified layout constraints within
     * the specified layout manager.
     *
     * @param existUpdateObject true:The previous section contains UpdateObject that must be
     *                          executed before the current section.
     * @return the created section object
     */
    @Override
    public JRVisiableResult doLayout(boolean existUpdateObject) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        JRLog.indent("JDSSectionObjectCreator");
        if (JRLog.isTrace(5)) {
            JRLog.trace(5, 5300012);
        }

        // The first call either returns the suppressed null result, reuses a cached page header or
        // footer result, or runs the whole first pass; later calls either lay out again (logic
        // page) or resume the layout manager and the suspended walk.
        long startTime = System.currentTimeMillis();
        DSSubReport result = null;

        if (firstLayout) {
            // existUpdateObject is only applied on the first call, before any section is laid out.
            if (existUpdateObject && sectionFLM != null) {
                sectionFLM.setExistUpdateArea(existUpdateObject);
            }

            // the section object was suppressed in init
            if (dsSubReport == null) {
                // The null result is still passed to registerPageNumber, which registers nothing
                // for a suppressed object.
                registerPageNumber(dsSubReport);
                return dsSubReport;
            }

            // initialized stays false when init threw before its end, so init is retried here with
            // the stored parent manager.
            if (!initialized) {
                init(parentFLM);
            }
            // reuse the cached result of a page header/footer section object
            if (this.sectionObject.cache.get() &&
                    (this.sectionObject.getParent() instanceof JetRptSectionPageHeader
                            || this.sectionObject.getParent() instanceof JetRptSectionPageFooter)) {
                JetRptSectionObject sectionObj = this.sectionObject;
                // A clone of the cached result is returned with stateCode 0, so no sub data is
                // fetched and no page is registered.
                if (!this.subEngine.hasSubLink() &&
                        this.subEngine.getDSSubRpt(sectionObj) != null) {
                    result = (DSSubReport) this.subEngine.getDSSubRpt(sectionObj).clone();
                    stateCode = 0;
                    return result;
                }
            }
            run();
        } else {
            // In logic-page mode each later call rewinds the root group cursor to 0, fetches its
            // first record again and lays out the whole tree.
            if (logicPage) {
                try {
                    JRecord aRec = null;
                    if (rootGroup != null) {
                        rootGroup.setCursor(0);
                        int index = -1;
                        if (parallel) {
                            index = getFirstBranchIdx(headers, this.sectionObject);
                        }
                        aRec = fetchFirstRecord(rootGroup, index);
                    }
                    // rootGroup may be null here; layoutGroup then uses the section object's own
                    // order list with a null record.
                    layoutGroup(rootGroup, aRec, false);
                } catch (DSException e) {
                    if (JRLog.isError(1)) {
                        JRLog.error(1, e);
                    }
                    notifyError(e);
                }
            } else {
                // Status 2 resumes the layout manager with true, any other status with false; the
                // status is read again because resume changes it.
                int status = sectionFLM.getLayoutStatus();
                if (status == 2) {
                    sectionFLM.resume(true);
                } else {
                    sectionFLM.resume(false);
                }

                try {
                    status = sectionFLM.getLayoutStatus();
                    // Only status 0 lets the walk continue; phase -2 means the walk already ended
                    // and only page breaking had been pending.
                    if (status == 0) {
                        if (suspendedPhase != -2) {
                            resumeLayout();
                        } else {
                            sectionFLM.finishPageBreaking(pagePanelPushed);
                            status = sectionFLM.getLayoutStatus();
                            if (status == 0) {
                                finish();
                            }
                        }
                    }
                } catch (DSException e) {
                    if (JRLog.isError(1)) {
                        JRLog.error(1, e);
                    }
                    notifyError(e);
                }

            }
        }

        firstLayout = false;

        if (dsSubReport == null) {
            return null;
        }
        // While the layout manager reports status 2 no page is taken from dsSubReport, so result
        // stays null for this call.
        if (sectionFLM.getLayoutStatus() != 2) {
            result = dsSubReport.nextPage();
        }

        if (JRLog.isTrace(5)) {
            JRLog.trace(5, 5300015, new Object[]{result, new Integer(stateCode)});
        }
        if (result != null) {
            // The first page records the main report's current page number as the start page of
            // the result object.
            if (result.getPageNum() == 1) {
                dsSubReport.setStartPage(communicator.getCurPage().getPageNum());
            }
            if (gRootIdx != -1) {
                result.setGRootIdx(gRootIdx);
            }
        }

        if (JRLog.isTrace(6)) {
            long endTime = System.currentTimeMillis();
            JRLog.trace(6, 6300008, new Object[]{this.getTemplate(), new Long(endTime - startTime)});
        }
        JRLog.deIndent("JDSSectionObjectCreator");

        // An AUL on the layout manager makes the creator non-public, and the report creator then
        // updates its security.
        if (!this.isPublic()) {
            env.getReportCreator().updateSecurity(this);
        }

        if (result != null) {
            // A break for a public page discards this page: the result is dropped, the flag is
            // restored and the current page is marked as a first part.
            if (sectionFLM.isBreakForPublicPage()) {
                result = null;
                sectionFLM.restoreBreakForPublicPage();
                dsSubReport.getCurPage().setFirstPart(true);
            } else {
                // Every kept page gets the shared negative total-page index and the start record
                // position.
                registerPageNumber(result);
                result.setBegRecord(begRecord);
            }
        }
        return result;
    }

    // returns the branch index of the first section in the list mapped to the given key
    private int getFirstBranchIdx(Hashtable branchIdx, Object section) {
        int returnVal = -1;
        if (parallel) {
            // A key without a list falls back to the section object's list; page controls before
            // the first section are skipped, and a list without sections gives -1.
            Vector children = (Vector) branchIdx.get(section);
            if (children == null) {
                children = (Vector) branchIdx.get(sectionObject);
            }
            int size = children.size();
            Object child = null;
            for (int i = 0; i < size; i++) {
                child = children.elementAt(i);
                if (child instanceof JetRptSection) {
                    return ((JetRptSection) child).getBranchIdx();
                }
            }
            return returnVal;
        }
        return returnVal;
    }

    /**
     * Stops the thread.
     */
    @Override
    public void stop() {
        // Only sets the flag the layout loops check; loops already running break at their next
        // check.
        bStopping = true;
        if (JRLog.isTrace(5)) {
            long endTime = System.currentTimeMillis();
            Timestamp stopTime = new Timestamp(endTime);
            JRLog.trace(5, 5300017, new Object[]{toString(), stopTime, new Long(endTime - baseTime)});
        }
    }

    private final void layoutHeaders(JetRptGroupPanel groupPanel, JRecord record) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        addHeaderSections(groupPanel, record);
    }

    /**
     * The headers and footers of a group show its value in the column its level groups by, where
     * the column holds values of its kind: the group of the others shows its name, not that of a
     * group it gathered (a level of named ranges leaves the record its own).
     */
    private void setGroupValue(Group g, JRecord record) {
        GroupModel model = g.getGroupModel();
        // The column comes from the special function when the model has one, else from the
        // preprocess column; a specified-order model, a missing column or a null group value skips
        // the write.
        DbColDesc by = model.getSpecFunc() != null ? model.getSpecFunc() : model.getPreprocess();
        DbValue value = g.getGroupValue();
        int at = by == null || value == null || model.isSpecifiedOrder() ? -1 : record.indexOfCell(by.getColName());
        // The cell is overwritten only when its value class equals the group value's class, so a
        // cell of another type keeps the record's own value.
        if (at >= 0 && record.getCell(at).getClass() == value.getClass()) {
            record.getCell(at).set(value);
        }
    }

    /**
     * Lays out the footers of the given group.
     */
    public final void addGroupFooters(Group group, JetRptGroupPanel groupPanel) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        // Makes the group current so the footer sections and peekLastRecord work on it.
        subEngine.setCurrentGroup(group);
        // Only groups whose hasGlobalF is true get their current record refreshed first; in
        // parallel mode the record's branch is activated before the refresh.
        if (!noSubData && group.hasGlobalF()) {
            JRecord record = subEngine.getCurrentRecord();
            if (parallel) {
                int index = -1;
                try {
                    // Branch lookup tries the record's own model, then the communicator's original
                    // model when the first gives less than minBranchIdx; failures are logged and
                    // leave -1, which skips the switch.
                    index = paraDbBuffer.getIndexByRM(record.getRecordModel());
                    if (index < minBranchIdx) {
                        index = paraDbBuffer.getIndexByRM(communicator.getOriginalRM(record.getRecordModel()));
                    }
                } catch (JRInterruptedException e) {
                    if (JRLog.isError(2)) {
                        JRLog.error(2, "get JRInterruptedException ", e);
                    }
                    throw e;
                } catch (Exception e) {
                    if (JRLog.isError(1)) {
                        JRLog.error(1, e);
                    }
                }
                if (index >= minBranchIdx) {
                    if (index != curBranchIdx) {
                        // switchBranch reloads buffer, leaf list and formulas; when the branch is
                        // unchanged only the data stream is reset.
                        switchBranch(index);
                    } else {
                        setDataStream(index);
                    }
                }
            }
            if (!sortByServer) {
                record.getRecordModel();
                record.refresh(false);
            } else {
                record.refresh(false);
            }
        }
        // The group value is written into the current record only for group panels, not for the
        // top level.
        if (groupPanel != null) {
            setGroupValue(group, subEngine.getCurrentRecord());
        }
        addFooterSections(groupPanel, subEngine.getCurrentRecord());
    }

    /**
     * Activates the record's branch, swaps in its padding copy when records are copied, makes it
     * the sub engine's current record and adds the detail sections from currentIndex to nextIndex.
     */
    private final void addDetailRecord(JRecord record, JetRptGroupPanel groupPanel, boolean isAdded, int currentIndex, int nextIndex) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        int index = -1;
        if (parallel) {
            try {
                index = paraDbBuffer.getIndexByRM(record.getRecordModel());
                if (index < minBranchIdx) {
                    index = paraDbBuffer.getIndexByRM(communicator.getOriginalRM(record.getRecordModel()));
                }
            } catch (JRInterruptedException e) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, "get JRInterruptedException ", e);
                }
                throw e;
            } catch (Exception e) {
                if (JRLog.isError(1)) {
                    JRLog.error(1, e);
                }
            }
            if (index != -1) {
                if (index != curBranchIdx) {
                    switchBranch(index);
                } else {
                    setDataStream(index);
                }
            }
        }
        // isAdded is false for a first record taken from the cache and for the no-data case, so
        // those records are not appended to the buffer again.
        if (isAdded && !sortByServer) {
            record = this.paddingRecord(record, index);
        }
        subEngine.setCurrentRecord(record);
        addDetailSections(groupPanel, record, currentIndex, nextIndex);
    }


    /**
     * Makes a branch current: the layout manager's data stream, the branch buffer and its leaf
     * group list, the writable buffer when records are copied, and the summary formulas all follow
     * it.
     */
    private void switchBranch(int index) {
        curBranchIdx = index;
        sectionFLM.setCurDataStream(curBranchIdx, this.subEngine);
        dbBuffer = communicator.getDbBuffer(curBranchIdx, this.subEngine);
        leafGroupList = (LeafGroupList) dbBuffer.getRecordModel().getGroupable();
        if (!sortByServer) {
            // With sortByServer the writable buffer keeps the value it had before.
            writableBuffer = (JDbBufferWriteAbleCursor) dbBuffer;
        }
        sectionFLM.initFormulas(dbBuffer);
    }

    private void setDataStream(int index) {
        sectionFLM.setCurDataStream(index, subEngine);
    }

    /**
     * Groups whose walk in layoutGroup was cut off; inner calls push first while unwinding, so the
     * outermost group is on top and resuming re-enters inner groups from its detail loop.
     */
    Stack suspendedGroups = new Stack();
    /**
     * Maps a group to its first fetched record, to a child group (serial) or to a list of child
     * groups (parallel); fetchFirstRecord fills it and the layout walk consumes it.
     */
    private HashMap groupCache = new HashMap();
    /**
     * Order-list index at which each suspended group stopped; the null group uses nullGroupKey.
     */
    private HashMap suspendedIndexes = new HashMap();
    /**
     * Fake records keyed by branch index, so a branch's fake record is padded only the first time.
     */
    private HashMap fakeRecords = new HashMap();
    /**
     * Detail-list position per suspended group where its detail loop re-enters.
     */
    private Hashtable detailPositions = new Hashtable();
    /**
     * Marker index meaning the report header and afterAddReportHeader are done; resuming with it
     * makes addHeaderSectionsFrom return at once.
     */
    private static int headerDoneIndex = 1000;

    /**
     * Records where the walk stopped and sets suspended; with a panel or an index the caller
     * unwinds and resumeLayout continues from the saved fields.
     */
    private void suspend(JetRptGroupPanel panel, int index, int phase, int endIndex) {
        suspended = true;

        suspendedPanel = panel;
        suspendedPhase = phase;
        suspendedIndex = index;
        suspendedEndIndex = endIndex;

        if (JRLog.isTrace(6)) {
            JRLog.trace(6, 6300009, panel);
        }
        try {
            // Only a call with neither panel nor index tries to complete page breaking here,
            // finishing at once on status 0 and otherwise marking phase -2.
            if (panel != null || index != -1) {
                return;
            }
            sectionFLM.finishPageBreaking(pagePanelPushed);
            int status = sectionFLM.getLayoutStatus();
            if (status == 0) {
                finish();
                return;
            }
            suspendedPhase = -2;
        } catch (JRInterruptedException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, "get JRInterruptedException ", e);
            }
            throw e;
        } catch (Exception e) {
            if (JRLog.isError(1)) {
                JRLog.error(1, e);
            }
            notifyError(e);
        }

    }

    /**
     * Key used for the null group in suspendedIndexes and detailPositions; detailPositions is a
     * Hashtable, which rejects null keys.
     */
    private String nullGroupKey = "FakeG";

    /**
     * The stack accepts a null group, while its index is stored under nullGroupKey.
     */
    private void pushSuspendedGroup(Group group, int index) {
        suspendedGroups.push(group);
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, 6300010, new Object[]{group, new Integer(index)});
        }
        if (group != null) {
            suspendedIndexes.put(group, new Integer(index));
        } else {
            suspendedIndexes.put(this.nullGroupKey, new Integer(index));
        }
    }

    /**
     * Continues the interrupted phase with the sub engine's current record, then, if nothing
     * suspended again, resumes the stacked groups and completes page breaking.
     */
    private void resumeLayout() throws UserException, DSException, JRStopEngineException, JRScheduleException {
        suspended = false;
        JRecord record = subEngine.getCurrentRecord();

        if (JRLog.isTrace(6)) {
            JRLog.trace(6, 6300011, new Object[]{new Integer(suspendedPhase), suspendedPanel, new Integer(suspendedIndex), subEngine.getCurrentGroup()});
        }
        switch (suspendedPhase) {
            case -1:
                addHeaderSectionsFrom(suspendedPanel, record, suspendedIndex);
                break;
            case 0:
                addDetailSections(suspendedPanel, record, suspendedIndex, suspendedEndIndex);
                break;
            case 1:
                // A footer phase that completes also closes the group and clears its dirty info,
                // as layoutGroup does after addGroupFooters.
                this.addFooterSectionsFrom(suspendedPanel, record, suspendedIndex);
                if (sectionFLM.getLayoutStatus() == 0) {
                    if (suspendedPanel instanceof JetRptGroupPanel) {
                        sectionFLM.addGroupEnd(suspendedPanel, subEngine.getCurrentGroup());
                    }
                    if (!noSubData) {
                        communicator.removeDirtyInfo(subEngine.getCurrentGroup().getGroupByName());
                    }
                }
                break;
            default:
                break;
        }
        // Suspend fields are cleared only when this resume did not suspend again, since suspend
        // has just rewritten them otherwise.
        if (!suspended) {
            suspendedPanel = null;
            suspendedIndex = -1;
            suspendedPhase = -1;
        }
        if (!suspended && suspendedGroups.size() != 0) {
            // The stacked groups continue from the order-list positions saved for them.
            this.layoutGroup(null, null, true);
        }

        if (!suspended) {
            sectionFLM.finishPageBreaking(pagePanelPushed);
            int status = sectionFLM.getLayoutStatus();
            if (status != 0) {
                suspendedPhase = -2;
                return;
            }
            finish();
        }
    }

    /**
     * Walks one group's order list, where -1 adds headers, 0 the detail list and 1 footers,
     * recursing into child groups from the detail list. With fetch false it starts at index 0 with
     * the given group and record; with fetch true it pops a group from suspendedGroups, takes the
     * sub engine's current record and restarts at the saved index. On suspend it pushes the group
     * with the current order index.
     */
    private void layoutGroup(Group g, JRecord aRec, boolean fetch) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        int finRec = 0;
        JetRptGroupPanel viewTemp = null;

        if (fetch) {
            if (!this.suspendedGroups.empty()) {
                g = (Group) this.suspendedGroups.pop();
            }
            aRec = subEngine.getCurrentRecord();
            if (g != null) {
                finRec = ((Integer) suspendedIndexes.get(g)).intValue();
            } else {
                finRec = ((Integer) suspendedIndexes.get(this.nullGroupKey)).intValue();
            }
        }

        if (g != null) {
            viewTemp = (JetRptGroupPanel) g.getGroupModel().getModelCreater();
        }
        Vector ags = null;

        if (viewTemp != null) {
            ags = (Vector) sectionOrders.get(viewTemp);
        } else {
            ags = (Vector) sectionOrders.get(sectionObject);
        }

        // A group panel without an order list of its own falls back to the section object's list
        // and is treated as the top level.
        if (ags == null) {
            ags = (Vector) sectionOrders.get(sectionObject);
            viewTemp = null;
        }

        // A header or footer step that resumeLayout already finished is skipped, while a detail
        // step is re-entered; with no sub data any step is skipped. Example: order list [-1, 0, 1]
        // suspended at 0 restarts at 1, suspended at 1 restarts at 1 with the saved detail
        // position.
        if (fetch) {
            int fin = ((Integer) ags.elementAt(finRec)).intValue();
            if (fin == -1 || fin == 1 || noSubData) {
                finRec = finRec + 1;
            }
        }

        for (int i = finRec; i < ags.size(); i++) {
            switch (((Integer) ags.elementAt(i)).intValue()) {
                case 1:
                    // The last-iteration flag is set only around this group's footers and only for
                    // the last child of its parent.
                    sectionFLM.setCurSecIterateLastTime(isIterateLastTime() && lastGroups.contains(g));
                    addGroupFooters(g, viewTemp);
                    sectionFLM.setCurSecIterateLastTime(false);
                    if (sectionFLM.getLayoutStatus() == 0) {
                        if (viewTemp instanceof JetRptGroupPanel) {
                            sectionFLM.addGroupEnd(viewTemp, g);
                        }
                        if (!noSubData) {
                            communicator.removeDirtyInfo(g.getGroupByName());
                        }
                    }
                    if (!noSubData) {
                        communicator.removeDirtyInfo(g.getGroupByName());
                    }
                    break;
                case -1:
                    subEngine.setCurrentGroup(g);
                    // the section may be nested in the group, so first add the group
                    if (viewTemp instanceof JetRptGroupPanel) {
                        sectionFLM.addGroup(viewTemp, g, aRec);
                    }
                    // The first detail row reads the record again.
                    if (viewTemp instanceof JetRptGroupPanel) {
                        setGroupValue(g, aRec);
                    }
                    sectionFLM.setCurSecIterateLastTime(isIterateLastTime() && lastGroups.contains(g));
                    layoutHeaders(viewTemp, aRec);
                    sectionFLM.setCurSecIterateLastTime(false);
                    break;
                case 0: {
                    Vector d;
                    if (viewTemp != null) {
                        d = (Vector) details.get(viewTemp);
                    } else {
                        d = (Vector) details.get(sectionObject);
                    }
                    // get fetch position for that group
                    subEngine.setCurrentGroup(g);

                    // A resumed detail loop starts at the position saved for this group, which is
                    // then removed; a fresh walk starts at 0.
                    int start = 0;
                    if (fetch && this.detailPositions != null) {
                        Integer tmpRecord = null;
                        if (g != null) {
                            tmpRecord = (Integer) this.detailPositions.get(g);
                        } else {
                            tmpRecord = (Integer) this.detailPositions.get(this.nullGroupKey);
                        }

                        if (tmpRecord != null) {
                            start = tmpRecord.intValue();
                            this.detailPositions.remove(g);
                        }
                    }

                    int last = d.size();
                    for (int j = start; j < last; j++) {
                        Object childObj = d.elementAt(j);
                        int blockIndex = 0;
                        int blockSize = -1;
                        // In logic-page mode a panel may show just one block of rows; the block
                        // index and items per block come from the panel, or from record cells when
                        // those properties are formula-controlled.
                        if (logicPage) {
                            if (childObj instanceof JetRptGroupPanel) {
                                blockIndex = this.getIntValue(aRec, ((JetRptGroupPanel) childObj).currentBlockIndex);
                                blockSize = this.getIntValue(aRec, ((JetRptGroupPanel) childObj).itemsPerBlock);
                            } else if (childObj instanceof JetRptDetailPanel) {
                                blockIndex = this.getIntValue(aRec, ((JetRptDetailPanel) childObj).currentBlockIndex);
                                blockSize = this.getIntValue(aRec, ((JetRptDetailPanel) childObj).itemsPerBlock);
                            }
                            if (blockSize > 0) {
                                // wait until all data is fetched, then the total record count is known
                                g.waitWholeReady();
                                int curSize = g.size();
                                // The total block count is set once, from the first blocked panel,
                                // whose name is stored. Example: 23 rows in blocks of 10 give 3
                                // blocks, 20 rows give 2.
                                if (dsSubReport.getTotalBlockNum() == -1) {
                                    int totalBlock = 0;
                                    if (curSize % blockSize == 0) {
                                        totalBlock = curSize / blockSize;
                                    } else {
                                        totalBlock = curSize / blockSize + 1;
                                    }
                                    dsSubReport.setTotalBlockNum(totalBlock);
                                    if (dsSubReport.getTotalBlockNum() != -1) {
                                        dsSubReport.setBlockedInstName(((JetObject) childObj).getInstName());
                                    }
                                }
                                // A block index past the data is clamped to the last block: with
                                // 23 rows and 10 per block, index 5 becomes 2; with 20 rows it
                                // becomes 1.
                                if (curSize < blockIndex * blockSize) {
                                    if (curSize % blockSize == 0) {
                                        blockIndex = curSize / blockSize - 1;
                                    } else {
                                        blockIndex = curSize / blockSize;
                                    }
                                }

                            }
                        }
                        // move the cursor to the first record of the block
                        if (blockIndex > 0 && blockSize > 0) {
                            // The cache is cleared so no record fetched before the cursor jump is
                            // reused.
                            this.groupCache.clear();
                            g.setCursor(blockIndex * blockSize);
                        }
                        if (childObj instanceof JetRptGroupPanel) {
                            Group changerG = null;
                            Group sibling = g;
                            int gindex = -1;

                            // In parallel mode a child group panel bound to another branch works
                            // on g's sibling for that branch; with no sibling the panel is skipped
                            // and g is restored.
                            if (parallel) {
                                gindex = getFirstBranchIdx(headers, childObj);
                                if (gindex != -1 && (gindex != g.getBranchIdx())) {
                                    g = g.fetchSibling(gindex);
                                }
                                if (g == null) {
                                    g = sibling;
                                    continue;
                                }
                            }
                            // On a resume the stacked inner groups are finished first; a new
                            // suspend stops this loop again.
                            if (fetch && !this.suspendedGroups.empty()) {
                                this.layoutGroup(null, null, true);
                                if (this.bStopping || this.suspended) {
                                    break;
                                }
                            }

                            // For the first block, the child group fetchFirstRecord already took
                            // from g is laid out first, because g's cursor has moved past it;
                            // parallel mode takes the next cached child instead.
                            if (blockIndex <= 0) {
                                if (parallel) {
                                    changerG = this.nextChildGroup(g);
                                } else {
                                    Object tmpG = this.groupCache.get(g);
                                    if (tmpG != null && tmpG instanceof Group) {
                                        changerG = (Group) tmpG;
                                    }
                                }

                                JRecord drecord = aRec;
                                // In parallel mode the cached child is used only when it is on the
                                // panel's branch, the panel has no branch, or no sibling switch
                                // happened.
                                if (changerG != null && (gindex == -1 || gindex == changerG.getBranchIdx() || g == sibling)) {
                                    if (!parallel) {
                                        groupCache.remove(g);
                                    } else {
                                        drecord = this.fetchFirstRecord(changerG, gindex);
                                        this.switchBranch(gindex);
                                        if (drecord == null) {
                                            drecord = this.createEmptyRecord();
                                        }
                                    }
                                    // A child whose groupNumber plus one equals g.size() is
                                    // recorded as the last child for the last-iteration flag.
                                    if (changerG.groupNumber() + 1 == g.size()) {
                                        lastGroups.add(changerG);
                                    }
                                    this.layoutGroup(changerG, drecord, false);
                                    if (this.bStopping || this.suspended) {
                                        break;
                                    }
                                }
                                // blockSize counts down per laid-out child; its starting value -1
                                // never reaches 0, so without blocks every child is laid out.
                                if (blockSize > 0) {
                                    blockSize--;
                                }
                            }
                            Group cg = null;
                            if (parallel) {
                                cg = this.nextChildGroup(g);
                            } else {
                                cg = g.fetchGroup();
                            }

                            // A child of group type 2 ends the loop, as do stopping, suspending or
                            // a used-up block.
                            while (!this.bStopping && !this.suspended && cg != null && cg.getGroupType() != 2 && blockSize != 0) {
                                JRecord drecord = this.fetchFirstRecord(cg, gindex);
                                if (parallel) {
                                    this.switchBranch(gindex);
                                    if (drecord == null) {
                                        drecord = this.createEmptyRecord();
                                    }
                                }
                                if (cg.groupNumber() + 1 == g.size()) {
                                    lastGroups.add(cg);
                                }
                                this.layoutGroup(cg, drecord, false);
                                if (blockSize > 0) {
                                    blockSize--;
                                }
                                if (this.bStopping || this.suspended) {
                                    break;
                                }
                                if (this.parallel) {
                                    cg = this.nextChildGroup(g);
                                } else {
                                    cg = g.fetchGroup();
                                }
                            }
                        } else if (childObj instanceof JetRptDetailPanel) {
                            boolean cont = false;
                            int begin = -1;
                            int end = -1;
                            // With no sub data one detail pass runs on the current record and the
                            // rest of the list is skipped.
                            if (this.noSubData) {
                                addDetailRecord(this.subEngine.getCurrentRecord(), viewTemp, false, begin, end);
                                break;
                            }
                            // find the beginning and end of the objects with the same branch index
                            int tmpidx = ((JetRptDetailPanel) childObj).getBranchIdx();

                            begin = j;
                            // Example: list [D0 b1, D1 b1, PageEnd, D2 b2] from D0 gives end 2 in
                            // parallel mode, since page controls extend the range but a detail of
                            // another branch stops it; serially it gives end 3.
                            if (parallel) {
                                for (end = j; end + 1 < last; end++) {
                                    Object next = d.elementAt(end + 1);
                                    if ((!(next instanceof JetRptDetailPanel) || ((JetRptDetailPanel) next).getBranchIdx() != tmpidx)
                                            && !(next instanceof JetRptPageEnd) && !(next instanceof JetRptPageBreaker)
                                            && !(next instanceof JetRptPageStart)) {
                                        break;
                                    }
                                }
                            } else {
                                for (end = j; end + 1 < last; end++) {
                                    Object next = d.elementAt(end + 1);
                                    if (!(next instanceof JetRptDetailPanel) && !(next instanceof JetRptPageEnd)
                                            && !(next instanceof JetRptPageBreaker) && !(next instanceof JetRptPageStart)) {
                                        break;
                                    }
                                }
                            }
                            // include the page controls before the details
                            for (; begin - 1 >= 0; begin--) {
                                Object prev = d.elementAt(begin - 1);
                                if (!(prev instanceof JetRptPageEnd) && !(prev instanceof JetRptPageBreaker)
                                        && !(prev instanceof JetRptPageStart)) {
                                    break;
                                }
                            }

                            Group sibling = g;
                            // switch to the sibling group of the detail's branch
                            if (tmpidx != -1 && g.getBranchIdx() != tmpidx) {
                                g = g.fetchSibling(tmpidx);
                                // With no sibling on the detail's branch the detail range is
                                // skipped and g is restored.
                                if (g == null || g.getBranchIdx() != tmpidx) {
                                    g = sibling;
                                    continue;
                                } else {
                                    this.subEngine.setCurrentGroup(g);
                                }
                            }

                            // A group whose type is not 1 has no rows of its own: the detail range
                            // is laid out once with the record cached for it, following cached
                            // children down to a record.
                            if (g.getGroupType() != 1) {
                                Object groupR = this.groupCache.get(g);
                                while (!(groupR instanceof JRecord) && (groupR != null)) {
                                    if (parallel && !(((List) groupR).isEmpty())) {
                                        groupR = this.groupCache.get(((List) groupR).get(0));
                                    } else {
                                        groupR = this.groupCache.get(groupR);
                                    }
                                }
                                if (groupR != null && groupR instanceof JRecord) {
                                    this.addDetailRecord((JRecord) groupR, viewTemp, false, begin, end);
                                }
                                continue;
                            }
                            JRecord drecord = null;

                            // A first record cached by fetchFirstRecord is reused only when it
                            // belongs to this detail's branch; cont then marks it as already
                            // appended so it is not padded again.
                            if (blockIndex <= 0) {
                                drecord = (JRecord) this.groupCache.get(g);
                                // the cached record may come from another branch
                                boolean isGood = true;
                                if (parallel && drecord != null) {
                                    try {
                                        isGood = this.paraDbBuffer.getIndexByRM(this.communicator.getOriginalRM(drecord.getRecordModel())) == tmpidx;
                                    } catch (JRInterruptedException e) {
                                        if (JRLog.isError(2)) {
                                            JRLog.error(2, "get JRInterruptedException ", e);
                                        }
                                        throw e;
                                    } catch (Exception e) {
                                        if (JRLog.isError(1)) {
                                            JRLog.error(1, e);
                                        }
                                    }
                                }
                                if ((drecord != null) && isGood) {
                                    this.groupCache.remove(g);
                                    // the record the headers showed the group's value in
                                    drecord.refresh();
                                    cont = true;
                                } else {
                                    drecord = g.fetchRecord();
                                }
                            } else {
                                drecord = g.fetchRecord();
                            }

                            // When records are copied, the leaf group is appended to the branch's
                            // leaf list unless it is already last, and leafGroupIndex points at
                            // it. Example: list of 3 ending in g gives index 2; otherwise g is
                            // appended at index 3.
                            if (!sortByServer && tmpidx != -1) {
                                this.switchBranch(tmpidx);
                                Vector gp = this.leafGroupList.getLeafGroups();
                                this.leafGroupIndex = gp.size();
                                if (gp.isEmpty() || gp.lastElement() != g) {
                                    gp.addElement(g);
                                } else {
                                    this.leafGroupIndex -= 1;
                                }
                            }
                            if (drecord != null) {
                                // Adds every record of the leaf group; the last-iteration flag is
                                // set only for the last record index of a last group, and a
                                // used-up block also ends the loop.
                                do {
                                    if (this.isIterateLastTime() && this.lastGroups.contains(g) && drecord.getRecordIndex() == g.getRecordIndexs().lastElement()) {
                                        this.sectionFLM.setCurSecIterateLastTime(true);
                                    }
                                    this.addDetailRecord(drecord, viewTemp, !cont, begin, end);
                                    this.sectionFLM.setCurSecIterateLastTime(false);
                                    cont = false;
                                    if (blockSize > 0) {
                                        blockSize--;
                                    }
                                } while (!this.bStopping && !this.suspended && (drecord = g.fetchRecord()) != null
                                        && (blockSize < 0 || blockSize > 0));
                            }
                            // the details up to the end of the range are done
                            if (j < end && !this.bStopping && !this.suspended) {
                                j = end;
                            }
                        } else {
                            continue;
                        }
                        // On suspend the current detail index is saved for this group so a resume
                        // re-enters the same detail entry.
                        if (this.bStopping || this.suspended) {
                            if (this.suspended) {
                                if (g == null) {
                                    this.detailPositions.put(this.nullGroupKey, new Integer(j));
                                } else {
                                    this.detailPositions.put(g, new Integer(j));
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            if (this.bStopping) {
                break;
            }
            // The order index i is pushed so the resume restarts at this step.
            if (this.suspended) {
                this.pushSuspendedGroup(g, i);
                break;
            }
        }
    }

    private void addHeaderSections(JetRptGroupPanel groupPanel, JRecord record) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        addHeaderSectionsFrom(groupPanel, record, 0);
    }


    /**
     * Adds the header list of a group panel, or of the section object when groupPanel is null (the
     * report header), starting at currentIndex and suspending with phase -1 at the first non-zero
     * layout status.
     */
    private void addHeaderSectionsFrom(JetRptGroupPanel groupPanel, JRecord record, int currentIndex) throws UserException, DSException, JRStopEngineException, JRScheduleException {

        // headerDoneIndex means this report header and its closing step are already done.
        if (currentIndex == headerDoneIndex) {
            return;
        }

        // Here the original record model is tried first and the record's own model second, the
        // reverse of the detail and footer lookups.
        if (parallel) {
            int index = -1;
            try {
                index = paraDbBuffer.getIndexByRM(communicator.getOriginalRM(record.getRecordModel()));
                if (index < minBranchIdx) {
                    index = paraDbBuffer.getIndexByRM(record.getRecordModel());
                }
            } catch (JRInterruptedException e) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, "get JRInterruptedException ", e);
                }
                throw e;
            } catch (Exception e) {
                if (JRLog.isError(1)) {
                    JRLog.error(1, e);
                }
            }
            if (index != -1) {
                if (index != curBranchIdx) {
                    switchBranch(index);
                } else {
                    setDataStream(index);
                }
            }
        }

        sectionFLM.setRecord(record);
        int size = 0;

        Vector c;
        if (groupPanel != null) {
            c = (Vector) headers.get(groupPanel);
        } else {
            c = (Vector) headers.get(sectionObject);
        }
        size = c.size();
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        // The report header is bracketed by beforeAddReportHeader and afterAddReportHeader; a
        // group header starting at 0 applies the panel's security first.
        if (groupPanel == null && currentIndex == 0) {
            sectionFLM.beforeAddReportHeader();
        } else if (currentIndex == 0) {
            sectionFLM.security(groupPanel, true);
        }

        int addCur = -1;
        JetRptHeaderPanel group = null;
        for (int i = currentIndex; i < size && !bStopping; i++) {
            // The status is checked before each entry, so a suspend here resumes at the same entry
            // i.
            if (sectionFLM.getLayoutStatus() != 0) {
                this.suspend(groupPanel, i, -1, -1);
                break;
            }

            addCur = curBranchIdx;

            Object grpChange = c.elementAt(i);
            if (!(grpChange instanceof JetRptSection)) {
                this.processPageControl(grpChange);
                if (this.bStopping) {
                    break;
                }
                // stop in going page panel
                if (sectionFLM.getLayoutStatus() != 0) {
                    // After a page control the resume index is i + 1, since the control has
                    // already taken effect.
                    this.suspend(groupPanel, i + 1, -1, -1);
                    break;
                }
                continue;
            }

            group = (JetRptHeaderPanel) grpChange;
            int tmpidx = group.getBranchIdx();
            // A header bound to another branch fetches that branch's first record in the current
            // group, or an empty record, and lays out with it.
            if (tmpidx != -1) {
                if (addCur != tmpidx) {
                    Group grp = subEngine.getCurrentGroup();
                    JRecord rd = this.fetchFirstRecord(grp, tmpidx);
                    this.switchBranch(tmpidx);
                    if (rd == null) {
                        rd = this.createEmptyRecord();
                    }
                    sectionFLM.setRecord(rd);
                } else {
                    this.setDataStream(tmpidx);
                }
            }
            // in parallel mode a failing header is logged and skipped
            if (parallel) {
                try {
                    if (groupPanel == null) {
                        sectionFLM.addReportHeader(group);
                    } else {
                        sectionFLM.addSectionToStreamOut(group);
                    }
                } catch (JRInterruptedException e) {
                    if (JRLog.isError(2)) {
                        JRLog.error(2, "get JRInterruptedException ", e);
                    }
                    throw e;
                } catch (Exception e) {
                    if (JRLog.isError(2)) {
                        JRLog.error(2, e);
                    }
                }
            } else {
                if (groupPanel == null) {
                    sectionFLM.addReportHeader(group);
                } else {
                    sectionFLM.addSectionToStreamOut(group);
                }
            }
        }
        // A status change after the last entry suspends at size, so resuming adds no further
        // headers.
        if (!suspended) {
            if (sectionFLM.getLayoutStatus() != 0) {
                this.suspend(groupPanel, size, -1, -1);
                return;
            }
        }

        // afterAddReportHeader runs once per report header; if it changes the status, suspending
        // at headerDoneIndex makes the resume skip the headers entirely.
        if (groupPanel == null && !suspended) {
            sectionFLM.afterAddReportHeader();
            int status = sectionFLM.getLayoutStatus();
            if (status != 0) {
                this.suspend(null, headerDoneIndex, -1, -1);
            }
        }
    }

    /**
     * Page controls act only for a top-level engine: a page start sets the control object and
     * pushes its page panel, a page end clears it and pops, and a page breaker marks a break.
     */
    private void processPageControl(Object obj) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        if (parentEnv.engine instanceof JSubReportEngine) {
            return;
        }
        if (obj instanceof JetRptPageStart) {
            JetRptPagePanel pagePanel = ((JetRptPageStart) obj).getPagePanel();
            this.sectionFLM.setControlObj(pagePanel, false);
            parentEnv.pushPagePanel(pagePanel);
        } else if (obj instanceof JetRptPageEnd) {
            this.sectionFLM.setControlObj(null, false);
            parentEnv.popPagePanel();
        } else if (obj instanceof JetRptPageBreaker) {
            this.sectionFLM.setControlObj(null, true);
        }
    }

    /**
     * Adds the detail entries from currentIndex through finishIndex, or to the end when
     * finishIndex is negative. Example: 6 entries with finishIndex 2 give last 3, so entries 0 to
     * 2 are added.
     */
    private void addDetailSections(JetRptGroupPanel groupPanel, JRecord record, int currentIndex, int finishIndex) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        sectionFLM.setRecord(record);
        Vector d;
        if (groupPanel != null) {
            d = (Vector) details.get(groupPanel);
        } else {
            d = (Vector) details.get(sectionObject);
        }

        int last = d.size();
        if (finishIndex >= 0) {
            last = Math.min(last, finishIndex + 1);
        }

        if (currentIndex < 0) {
            currentIndex = 0;
        }

        // Resuming at the end of the range only runs detailEnd for underlay details and suspends
        // again if the status is still non-zero.
        if (currentIndex == last) {
            if (detailUnderlay) {
                if (sectionFLM.getLayoutStatus() == 0) {
                    sectionFLM.detailEnd();
                }
            }
            if (sectionFLM.getLayoutStatus() != 0) {
                this.suspend(groupPanel, last, 0, finishIndex);
            }
            return;
        }

        for (int j = currentIndex; j < last; j++) {
            Object childObj = d.elementAt(j);
            if (!(childObj instanceof JetRptSection)) {
                this.processPageControl(childObj);
            } else {
                sectionFLM.addSectionToStreamOut((JetRptSection) childObj);
            }
            if (this.bStopping) {
                break;
            }
            // With underlay details, detailEnd follows the last entry of the range while the
            // status is 0.
            if (detailUnderlay && (j == last - 1)) {
                if (sectionFLM.getLayoutStatus() == 0) {
                    sectionFLM.detailEnd();
                }
            }
            if (sectionFLM.getLayoutStatus() != 0) {
                // The resume index is j + 1 and finishIndex is kept, so the same range is
                // completed later.
                this.suspend(groupPanel, j + 1, 0, finishIndex);
                break;
            }
        }
    }

    private void addFooterSections(JetRptGroupPanel p, JRecord aRec) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        addFooterSectionsFrom(p, aRec, 0);
    }

    /**
     * Adds the footer list of a group panel or of the section object from currentIndex, suspending
     * with phase 1 whenever the status becomes non-zero.
     */
    private void addFooterSectionsFrom(JetRptGroupPanel groupPanel, JRecord record, int currentIndex) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        if (parallel) {
            int index = -1;
            try {
                index = paraDbBuffer.getIndexByRM(record.getRecordModel());
                if (index < minBranchIdx) {
                    index = paraDbBuffer.getIndexByRM(communicator.getOriginalRM(record.getRecordModel()));
                }
            } catch (JRInterruptedException e) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, "get JRInterruptedException ", e);
                }
                throw e;
            } catch (Exception e) {
                if (JRLog.isError(1)) {
                    JRLog.error(1, e);
                }
            }
            if (index != -1) {
                if (index != curBranchIdx) {
                    switchBranch(index);
                } else {
                    setDataStream(index);
                }
            }
        }
        sectionFLM.setRecord(record);
        Vector c;
        if (groupPanel != null) {
            c = (Vector) footers.get(groupPanel);
        } else {
            c = (Vector) footers.get(sectionObject);
        }
        int size = c.size();
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        JetRptSection group = null;
        Object grpChange = null;
        for (int i = currentIndex; i < size; i++) {
            int addCur = curBranchIdx;
            grpChange = c.elementAt(i);
            if (!(grpChange instanceof JetRptSection)) {
                this.processPageControl(grpChange);
                if (this.bStopping) {
                    return;
                }
                if (sectionFLM.getLayoutStatus() != 0) {
                    this.suspend(groupPanel, i + 1, 1, -1);
                    return;
                }
                continue;
            }

            group = (JetRptSection) grpChange;
            // Before the first footer of this call, underlay headers trigger beforeFooter; a
            // non-zero status then suspends on this same footer.
            if (i == currentIndex) {
                if (headerUnderlay) {
                    if (sectionFLM.getLayoutStatus() == 0) {
                        sectionFLM.beforeFooter(group);
                    }
                }
                if (sectionFLM.getLayoutStatus() != 0) {
                    this.suspend(groupPanel, i, 1, -1);
                    return;
                }
            }
            int tmpidx = group.getBranchIdx();
            if (tmpidx != -1) {
                // A footer on another branch uses the last record of the current group, or of its
                // sibling on that branch, and switches to that branch.
                if (addCur != tmpidx) {
                    Group grp = subEngine.getCurrentGroup();
                    if (tmpidx != grp.getBranchIdx()) {
                        Group changerG = grp.fetchSibling(tmpidx);
                        if (changerG != null) {
                            grp = changerG;
                        }
                    }
                    JRecord rd = grp.peekLastRecord(tmpidx);
                    this.sectionFLM.setRecord(rd);
                    this.switchBranch(tmpidx);
                    // A branch whose buffer has no current end has nothing to show, so the footer
                    // is skipped.
                    if (this.dbBuffer.getCurrentEnd() == 0) {
                        continue;
                    }
                    if (!this.sortByServer) {
                        // When records are copied, the record is positioned at the buffer's
                        // current end.
                        rd.setPosition(this.dbBuffer.getCurrentEnd());
                    }
                    try {
                        // When the buffer's isNoRecord returns 2 the record is also appended as a
                        // padding record; failures other than interruption are only logged.
                        if (this.dbBuffer.isNoRecord() == 2) {
                            paddingRecord(rd, tmpidx);
                        }
                    } catch (JRInterruptedException e) {
                        if (JRLog.isError(2)) {
                            JRLog.error(2, "get JRInterruptedException ", e);
                        }
                        throw e;
                    } catch (Exception e) {
                        if (JRLog.isError(1)) {
                            JRLog.error(1, e);
                        }
                    }
                } else {
                    this.setDataStream(tmpidx);
                }
            }
            this.sectionFLM.addSectionToStreamOut(group);

            if (this.bStopping) {
                return;
            }
            if (sectionFLM.getLayoutStatus() != 0) {
                this.suspend(groupPanel, i + 1, 1, -1);
                return;
            }
        }
    }

    /**
     * Reports the failure to the report listener and every thread error listener, faults the
     * communicator, then signals finished in reverse list order, the same tail that run's finally
     * block performs.
     */
    private void notifyError(Exception ex) {
        if (env.getRptListener() != null) {
            env.getRptListener().noteError(Thread.currentThread(), ex, 0, ex.getMessage());
        }

        communicator.fault();
        if (listeners != null) {
            int n = listeners.size();
            for (int i = 0; i < n; i++) {
                ((ThreadErrorListener) listeners.elementAt(i)).threadError(Thread.currentThread(), ex);
            }
        }

        EngineListenerTool.sendMsgOut(listeners, "Mem Paging");
        communicator.listeners = listeners;
        communicator.isEngineFinished();
        if (listeners != null) {
            int n = listeners.size();
            while (--n >= 0) {
                ((EngineListener) listeners.elementAt(n)).finished();
            }
        }
    }

    /**
     * Performs the first layout pass from fetch to either finish or a suspend.
     */
    public void run() throws UserException, JRStopEngineException, JRScheduleException {
        // Restores the logging context captured in the constructor when the current one differs.
        if (ndc != null && !ndc.equals(JRLoggingUtil.getNDC())) {
            JRLoggingUtil.setNDC(ndc);
        }
        Clocker timer = new Clocker();
        timer.reset();

        try {
            boolean isEmpty;

            if (!noSubData) {
                long startTime = System.currentTimeMillis();
                // Fetches the root group, using the template's cache flag; a null root suppresses
                // the object with stateCode 0 and a null result.
                rootGroup = subEngine.fetch(sectionObject, sectionObject.cache.get(), true, false);
                dsSubReport.setParameterKey(env.getParameterKey(sectionObject));
                if (rootGroup == null) {
                    if (JRLog.isTrace(5)) {
                        JRLog.trace(5, 5300062, new Object[] {sectionObject});
                    }
                    stateCode = 0;
                    dsSubReport = null;
                    return;
                }

                // isIterateLastTime is known only after the fetch
                env.registerIterateInfo(sectionObject, isIterateLastTime());

                // Control filters need every record, so the whole fetch is awaited first.
                if (env.ifControlFilterInvolved(sectionObject)) {
                    rootGroup.waitWholeReady();
                }

                // in DHTML mode, remember the query index of the current block
                if (subEngine.isDHTML) {
                    int qId = subEngine.getReportEngine().getQueryId(this.sectionObject);
                    gRootIdx = subEngine.getReportEngine().getQueryIndex(this.sectionObject, qId);
                }
                // runCount is static and shared by all creators; getGTNum returns it.
                runCount++;
                long endTime = System.currentTimeMillis();
                if (JRLog.isTrace(5)) {
                    JRLog.trace(5, 5300019, new Object[] {this.getTemplate(), new Long(endTime - startTime)});
                }

                isEmpty = rootGroup.isNoRecord();

                dbBuffer = communicator.getDbBuffer(subIdx);
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, "the dbbuffer got from jcommunicator is:" + dbBuffer);
                }

                leafGroupList = (LeafGroupList) dbBuffer.getRecordModel().getGroupable();
            } else {
                isEmpty = true;
                dbBuffer = null;
                leafGroupList = null;
            }

            env.setNoRecord(isEmpty);

            // An empty object is dropped when its SuppressEmpty property or the inherited parent
            // setting says so; the root is still registered and finish runs, so return values
            // reach the main report as null.
            if ((noSubData || isEmpty)
                && (((JetBoolean) dsSubReport.getPropertyByName("SuppressEmpty", parentRecord)).get() || parentSuppressEmpty)) {

                stateCode = 0;
                dsSubReport = null;

                if (!noSubData) {
                    communicator.addSubRoot(subIdx, rootGroup);
                }
                finish();
                return;
            }

            // Records are copied into the communicator's buffer when the root group has no buffer
            // or a different one; otherwise they are used as fetched.
            if (rootGroup != null &&
                (rootGroup.getDbBuffer() == null || dbBuffer != null && dbBuffer != rootGroup.getDbBuffer())) {
                writableBuffer = (JDbBufferWriteAbleCursor) dbBuffer;
                sortByServer = false;
            } else {
                sortByServer = true;
            }
            if (JRLog.isTrace(5)) {
                JRLog.trace(5, 5300031, new Boolean(sortByServer));
            }

            // create the TOC node when the section object is an anchor
            if (this.sectionObject.getTocAnchorProperty().booleanValue()) {
                this.env.createTOCNode(this.parentFLM, this.sectionFLM, this.sectionObject);
                this.env.setTOCNodeInfo(this.sectionFLM, dsSubReport, parentRecord);
            }

            // beforePageBreaking receives sortByServer, so it must follow the choice above.
            sectionFLM.beforePageBreaking(subEngine, sortByServer, env);
            // Initialize the summary stuff.
            sectionFLM.initFormulas(dbBuffer);

            JRecord record = null;

            if (!noSubData) {
                communicator.addSubRoot(subIdx, rootGroup);
            }
            // begRecord marks where this object's appended records start in the writable buffer.
            if (writableBuffer != null) {
                begRecord = dbBuffer.getCurrentEnd();
            }

            dsSubReport.setBegRecord(begRecord);

            subEngine.setCurrentGroup(rootGroup);
            layoutClocker = new Clocker();
            layoutClocker.pause();

            // Sets parallel, the padding records and the branch indexes; fetchFirstRecord below
            // depends on all three.
            prepareBranches();

            if (!noSubData && !parallel) {
                sectionFLM.setCurDataStream(sectionObject);
            }
            if (rootGroup != null) {
                int index = -1;
                if (parallel) {
                    index = getFirstBranchIdx(headers, sectionObject);
                }
                record = fetchFirstRecord(rootGroup, index);

                if (parallel) {
                    switchBranch(index);
                }
                // With no first record, an empty record is created and, when a writable buffer
                // exists, appended to it, so headers have a record to read.
                if (record == null) {
                    if (dbBuffer != null) {
                        record = dbBuffer.createRecord();
                        if (writableBuffer != null) {
                            int position = writableBuffer.addRecord(record);
                            record.setPosition(position);
                        } else {
                            record.setPosition(1);
                        }
                    }
                    this.subEngine.setCurrentRecord(record);
                }
            } else {
                // Without a root group, a FakeRecord serves as the current record.
                record = new FakeRecord();
                this.subEngine.setCurrentRecord(record);
            }

            this.prepareFldToX(record);

            // An empty column map is discarded instead of being passed to the sub engine.
            if (fldToX != null) {
                if (fldToX.isEmpty()) {
                    fldToX = null;
                } else {
                    subEngine.setFldToX(fldToX);
                }
            }
            layoutGroup(rootGroup, record, false);

            // A suspended walk leaves page breaking and finish to later doLayout calls.
            if (suspended) {
                return;
            }

            sectionFLM.finishPageBreaking(pagePanelPushed);
            int status = sectionFLM.getLayoutStatus();
            if (status == 0) {
                finish();
                return;
            }
            // -2 tells doLayout that only page breaking remains to be completed.
            suspendedPhase = -2;
        } catch (JRInterruptedException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, "get JRInterruptedException ", e);
            }
            throw e;
        } catch (Throwable ex) {
            stateCode = 0;
            // Engine stops, schedule errors and user errors with the listed keys propagate; any
            // other failure is logged and sent to the thread error listeners only.
            if (ex instanceof JRStopEngineException) {
                throw (JRStopEngineException) ex;
            } else if (ex instanceof UserException &&
                (((UserException) ex).getErrorKey() == 300002
                 || ((UserException) ex).getErrorKey() == 300027
                 || ((UserException) ex).getErrorKey() == 300007
                 || ((UserException) ex).getErrorKey() == 300005
                 || ((UserException) ex).getErrorKey() == 300015)) {
                throw (UserException) ex;
            } else if (ex instanceof JRScheduleException) {
                throw (JRScheduleException) ex;
            } else {
                if (JRLog.isError(1)) {
                    JRLog.error(1, ex);
                }
                if (listeners != null) {
                    int n = listeners.size();
                    for (int i = 0; i < n; i++) {
                        ((ThreadErrorListener) listeners.elementAt(i)).threadError(Thread.currentThread(), ex);
                    }
                }
            }
        } finally {
            // Runs after a return as well as after an exception, so listeners always learn the
            // engine finished.
            EngineListenerTool.sendMsgOut(listeners, "Mem Paging");
            communicator.listeners = listeners;
            communicator.isEngineFinished();
            if (listeners != null) {
                int n = listeners.size();
                while (--n >= 0) {
                    ((EngineListener) listeners.elementAt(n)).finished();
                }
            }
        }
    }

    /**
     * Keyed by the parent container, a group panel or the section object; each value is that
     * parent's ordered list of sections and page controls.
     */
    private Hashtable headers = new Hashtable(5);
    private Hashtable footers = new Hashtable(5);
    private Hashtable details = new Hashtable(5);
    /**
     * Per parent, the order in which its header (-1), detail (0) and footer (1) lists were first
     * created, plus a footer entry added for trailing page controls.
     */
    private Hashtable sectionOrders = new Hashtable(5);

    /**
     * Set when any detail or header has underlay set or formula-controlled; drives detailEnd and
     * beforeFooter.
     */
    private boolean detailUnderlay = false;
    private boolean headerUnderlay = false;
    /**
     * Sections that had a branch index while being collected; outside parallel mode
     * prepareBranches resets them to -1.
     */
    Vector boundSections = new Vector();

    // sorts the sections of the section object into headers, details and footers per parent
    private final void collectSections(JetRptSectionObject sectionObj) {
        // Walks the template tree; a query component's branch is skipped entirely.
        TreeIterater iter = new TreeIterater(sectionObj, false, true);

        Vector v;
        Vector d;
        Vector f;
        Vector c;

        JetContainable parent = null;
        JetObject child = null;
        while ((child = (JetObject) iter.next()) != null) {

            if (child instanceof JetRptQueryComponent) {
                iter.skipBranch();
                continue;
            }

            if (child instanceof JetRptSection) {
                parent = child.getParent();

                if (child instanceof JetRptHeaderPanel) {

                    // A formula-controlled underlay counts as set, because the formula may turn it
                    // on.
                    if (((JetRptSection) child).underlay.isChangeByOther() || ((JetRptSection) child).underlay.get()) {
                        headerUnderlay = true;
                    }

                    v = (Vector) headers.get(parent);

                    if (v == null) {
                        v = new Vector();
                        headers.put(parent, v);
                        c = (Vector) sectionOrders.get(parent);
                        if (c == null) {
                            c = new Vector();
                            sectionOrders.put(parent, c);
                        }
                        // The order code is added only when the list is created, so several
                        // headers of one parent add one entry.
                        c.addElement(new Integer(-1));
                    }
                    v.addElement(child);
                } else if (child instanceof JetRptFooterPanel) {
                    d = (Vector) footers.get(parent);

                    if (d == null) {
                        d = new Vector();
                        footers.put(parent, d);
                        // When a footer list is created after the detail list, page controls
                        // around the details are first moved between header, detail and footer
                        // lists.
                        f = (Vector) details.get(parent);
                        if (f != null) {
                            movePageControls((Vector) headers.get(parent), f, d);
                        }
                        c = (Vector) sectionOrders.get(parent);
                        if (c == null) {
                            c = new Vector();
                            sectionOrders.put(parent, c);
                        }
                        c.addElement(new Integer(1));
                    }
                    d.addElement(child);
                } else if (child instanceof JetRptDetailPanel) {
                    if (((JetRptSection) child).underlay.isChangeByOther() || ((JetRptSection) child).underlay.get()) {
                        detailUnderlay = true;
                    }
                    // Details inside a page panel are filed under the page panel's parent.
                    if (parent instanceof JetRptPagePanel) {
                        parent = ((JetRptBreakContainer) parent).getParent();
                    }

                    d = (Vector) details.get(parent);
                    if (d == null) {
                        d = new Vector();
                        details.put(parent, d);
                        c = (Vector) sectionOrders.get(parent);
                        if (c == null) {
                            c = new Vector();
                            sectionOrders.put(parent, c);
                        }
                        c.addElement(new Integer(0));
                    }
                    d.addElement(child);
                }

                // get the section object which has bind field
                if (((JetRptSection) child).getBranchIdx() != -1) {
                    boundSections.add((JetRptSection) child);
                }

            } else if (!logicPage &&
                       (child instanceof JetRptPageEnd
                        || child instanceof JetRptPageBreaker
                        || child instanceof JetRptPageStart)) {
                // Outside logic-page mode a page control joins the latest list of its parent:
                // footers if present, else details, else headers, creating the header list if
                // needed.
                parent = child.getParent();
                if (parent instanceof JetRptPagePanel) {
                    parent = ((JetRptBreakContainer) parent).getParent();
                }

                d = (Vector) footers.get(parent);
                if (d != null) {
                    d.addElement(child);
                    continue;
                }
                f = (Vector) details.get(parent);
                if (f != null) {
                    f.addElement(child);
                    continue;
                }
                v = (Vector) headers.get(parent);

                if (v == null) {
                    v = new Vector();
                    headers.put(parent, v);
                    c = (Vector) sectionOrders.get(parent);
                    if (c == null) {
                        c = new Vector();
                        sectionOrders.put(parent, c);
                    }
                    c.addElement(new Integer(-1));
                }
                v.addElement(child);
            } else if (child instanceof JetRptGroupPanel) {
                // Group panels are filed as detail entries of their parent, looking through a
                // section page panel.
                parent = child.getParent();
                if (parent instanceof JetRptSectionPagePanel) {
                    parent = ((JetRptSectionPagePanel) parent).getParent();
                }

                d = (Vector) details.get(parent);
                if (d == null) {
                    d = new Vector();
                    details.put(parent, d);
                    c = (Vector) sectionOrders.get(parent);
                    if (c == null) {
                        c = new Vector();
                        sectionOrders.put(parent, c);
                    }
                    c.addElement(new Integer(0));
                }
                d.addElement(child);
            }
        }

        // parents without footers may still get the trailing page controls of their details as footers
        Enumeration enums = sectionOrders.keys();
        while (enums.hasMoreElements()) {
            Object key = enums.nextElement();
            v = (Vector) headers.get(key);
            d = (Vector) footers.get(key);
            f = (Vector) details.get(key);
            boolean dCreateByMySelf = false;
            if (d == null) {
                d = new Vector();
                dCreateByMySelf = true;
            }
            if (v == null) {
                v = new Vector();
            }
            // Only parents without their own footer list; the new footer list is kept only if page
            // controls were moved into it.
            if (dCreateByMySelf && f != null) {
                movePageControls(v, f, d);
                if (!d.isEmpty()) {
                    ((Vector) sectionOrders.get(key)).addElement(new Integer(1));
                    footers.put(key, d);
                }
            }
        }
    }

    // moves page controls between the header, detail and footer lists so that page starts and ends stay paired
    private void movePageControls(Vector vv, Vector oo, Vector dd) {
        Vector v = vv;
        Vector f = oo;
        Vector d = dd;
        if (f == null) {
            return;
        }
        // The first pass finds the first and last section in the detail list and the first page
        // start.
        int addBookPage = 0;
        int closePage = 0;
        int startIndex = -1;
        int endIndex = -1;
        int firstPageStart = -1;
        int lastSection = -1;
        int size1 = f.size();
        for (int i = 0; i < size1; i++) {
            Object o = f.elementAt(i);
            if (o instanceof JetRptSection) {
                if (startIndex < 0) {
                    startIndex = i;
                }
                if (i > lastSection) {
                    lastSection = i;
                }
            } else if (o instanceof JetRptPageStart) {
                if (firstPageStart < 0) {
                    firstPageStart = i;
                }
            }
        }
        // Page ends between the first section and the bound count as pages to close only when the
        // detail list has no page start.
        int minBound = 0;
        if (firstPageStart < 0) {
            minBound = lastSection;
        } else {
            minBound = Math.min(lastSection, firstPageStart);
        }

        for (int i = startIndex + 1; i < minBound; i++) {
            Object o = f.elementAt(i);
            if (o instanceof JetRptPageEnd) {
                if (endIndex < 0) {
                    endIndex = i;
                }
                if (firstPageStart < 0) {
                    closePage++;
                }
            }
        }

        // For each page to close, a trailing page start of the header list moves to the front of
        // the detail list, pairing it with its end.
        for (int i = v.size() - 1; i >= 0; i--) {
            Object o = v.elementAt(i);
            if (o instanceof JetRptPageStart) {
                if (closePage > 0) {
                    f.add(0, o);
                    v.removeElementAt(i);
                    closePage--;
                } else {
                    break;
                }
            } else {
                break;
            }
        }

        // Counts the page starts and page ends of the detail list for the move below.
        for (int i = 0; i < size1; i++) {
            Object o = f.elementAt(i);
            if (o instanceof JetRptPageStart) {
                addBookPage++;
            } else if (o instanceof JetRptPageEnd) {
                closePage++;
            }
        }
        // From the end back to the last section, page starts and breakers move to the front of the
        // footer list, and a page end moves only while ends outnumber starts. Example: details
        // [Sec, PageStart, PageBreaker] become [Sec] with footers [PageStart, PageBreaker].
        int shiftIndex = size1 - 1;
        while (shiftIndex >= lastSection) {
            Object obj = f.elementAt(shiftIndex);
            if (obj instanceof JetRptPageStart) {
                d.add(0, obj);
                f.removeElementAt(shiftIndex);
                addBookPage--;
            } else if (obj instanceof JetRptPageBreaker) {
                d.add(0, obj);
                f.removeElementAt(shiftIndex);
            } else if (obj instanceof JetRptPageEnd) {
                if (closePage > addBookPage) {
                    d.add(0, obj);
                    f.removeElementAt(shiftIndex);
                    closePage--;
                } else {
                    return;
                }
            } else {
                return;
            }
            shiftIndex--;
        }
    }

    JParallelDbBuffer paraDbBuffer = null;
    private boolean parallel = false;

    /**
     * Removes, from the end back, every entry of v that is a key of p, so only data fields remain
     * for the branch lookup.
     */
    static void removeParameters(Hashtable p, Vector v) {
        for (int i = v.size() - 1; i >= 0; i--) {
            if (p.get(v.elementAt(i)) != null) {
                v.remove(i);
            }
        }
    }

    // collects the sections whose invisible or suppressed property is controlled by a section formula
    private void collectControlByPage() {
        FormulaQueue f = this.subEngine.getFormulaQueue();
        Hashtable selectObjects = null;
        if (f != null) {
            selectObjects = f.getSectionQueue();
        }

        if (selectObjects != null) {
            collectControlled(headers, selectObjects);
            collectControlled(footers, selectObjects);
            collectControlled(details, selectObjects);
        }
    }

    private Vector controlByPage = new Vector();

    /**
     * Adds each section of every list in h that isControlledByFormula accepts; page controls are
     * skipped.
     */
    private void collectControlled(Hashtable h, Hashtable f) {
        Enumeration enums = h.keys();
        while (enums.hasMoreElements()) {
            Vector v = ((Vector) h.get(enums.nextElement()));
            int size = v == null ? 0 : v.size();
            Object obj = null;
            for (int i = 0; i < size; i++) {
                obj = v.elementAt(i);
                if (!(obj instanceof JetRptSection)) {
                    continue;
                }
                if (isControlledByFormula((JetRptSection) obj, f)) {
                    controlByPage.addElement(obj);
                }
            }
        }
    }

    /**
     * True when the section is in the formula queue's section table and one of its queued formulas
     * has, ignoring case, the name that controls its invisible or suppressed property.
     */
    private boolean isControlledByFormula(JetRptSection section, Hashtable selectObjects) {
        if (selectObjects == null) {
            return false;
        }
        Vector v = (Vector) selectObjects.get(section);
        if (v == null) {
            return false;
        }
        String p = (String) section.invisible.getChangeByObject();
        String p1 = (String) section.suppressed.getChangeByObject();
        if (p == null && p1 == null) {
            return false;
        }

        int s = v.size();
        for (int i = 0; i < s; i++) {
            JetRptFormula r = (JetRptFormula) (v.elementAt(i));
            if ((p != null && r.name.get().equalsIgnoreCase(p)) ||
                (p1 != null && r.name.get().equalsIgnoreCase(p1))) {
                return true;
            }
        }
        return false;
    }

    // assigns the branch index of every section and prepares the padding records
    private final void prepareBranches() throws UserException, DSException {

        Hashtable parameters = subEngine.getParameters();
        if (rootGroup != null) {
            // Parallel mode requires a root group with a parallel buffer whose record model
            // reports itself parallel.
            paraDbBuffer = rootGroup.getParaDbBuffer();
        }

        if (paraDbBuffer != null) {
            parallel = paraDbBuffer.getRecordModel().isParallel();
        }

        if (paraDbBuffer != null && parallel) {
            // One padding record per branch; a convertor is made only for a writable buffer of
            // type 1, converting from the original record model to the buffer's.
            int allIdx = paraDbBuffer.getAllIndex().length;
            paddingRecords = new JRecord[allIdx];
            convertors = new RecordConvertor[allIdx];
            for (int i = 0; i < allIdx; i++) {
                JDbBufferCursor buffer = communicator.getDbBuffer(i, subEngine);
                paddingRecords[i] = buffer.createRecord();
                if (buffer instanceof JDbBufferWriteAbleCursor) {
                    JDbBufferWriteAbleCursor writeableBuffer = (JDbBufferWriteAbleCursor) buffer;
                    if (writeableBuffer.getType() == 1) {
                        convertors[i] = new RecordConvertor(this.communicator.getOriginalRM(buffer.getRecordModel()), writeableBuffer.getRecordModel());
                    }
                }
            }

            Hashtable branchToRM = new Hashtable();

            // The first index is the composite branch, used for sections without data fields;
            // curIdx keeps the branches that no section has claimed yet.
            int[] passiveIdx = paraDbBuffer.getAllIndex();
            int commposite = passiveIdx[0];

            List curIdx = new ArrayList(passiveIdx.length);

            for (int i = 0; i < passiveIdx.length; i++) {
                curIdx.add(new Integer(passiveIdx[i]));
            }

            FormulaQueue f = this.subEngine.getFormulaQueue();
            Hashtable selectObjects = null;
            if (f != null) {
                selectObjects = f.getSectionQueue();
            }
            Enumeration enums = this.headers.keys();
            Object obj = null;
            while (enums.hasMoreElements()) {
                Vector v = ((Vector) this.headers.get(enums.nextElement()));
                int size = v.size();
                obj = null;
                for (int i = 0; i < size; i++) {
                    obj = v.elementAt(i);
                    if (!(obj instanceof JetRptSection)) {
                        continue;
                    }
                    if (selectObjects != null && this.isControlledByFormula((JetRptSection) obj, selectObjects)) {
                        this.controlByPage.addElement((JetRptSection) obj);
                    }

                    // A header's branch comes from its data fields minus parameters: a single
                    // index is used as is, and -2 raises UserException 300005; several indexes
                    // take the smallest, the highest parent level; none takes the composite
                    // branch.
                    Vector gg = ((JetRptSection) obj).getSectionFields();
                    removeParameters(parameters, gg);
                    if (gg != null && gg.size() > 0) {
                        int[] returnIdx = paraDbBuffer.getIndexByFields(gg);
                        if (returnIdx.length == 1) {
                            if (returnIdx[0] == -2) {
                                UserException e = new UserException(300005);
                                if (JRLog.isError(2)) {
                                    JRLog.error(2, e);
                                }
                                throw e;
                            }
                            ((JetRptSection) obj).setBranchIdx(returnIdx[0]);
                            // Page header sections do not claim their branch, so it may still get
                            // a first record below.
                            if (!(obj instanceof JetRptSectionPageHeader)) {
                                curIdx.remove(new Integer(returnIdx[0]));
                            }
                        } else {
                            // the highest level of parent is the smallest index
                            int parentId = returnIdx[0];
                            for (int i1 = 1; i1 < returnIdx.length; i1++) {
                                if (parentId > returnIdx[i1]) {
                                    parentId = returnIdx[i1];
                                }
                            }
                            ((JetRptSection) obj).setBranchIdx(parentId);
                            if (!(obj instanceof JetRptSectionPageHeader)) {
                                curIdx.remove(new Integer(parentId));
                            }
                        }
                    } else {
                        ((JetRptSection) obj).setBranchIdx(commposite);
                        if (!(obj instanceof JetRptSectionPageHeader)) {
                            curIdx.remove(new Integer(commposite));
                        }
                    }
                    // Page header panels record their branch's record model for the layout
                    // manager.
                    if (obj instanceof JetRptPageHeaderPanel) {
                        if (((JetRptSection) obj).getBranchIdx() != -1) {
                            branchToRM.put(new Integer(((JetRptSection) obj).getBranchIdx()), paraDbBuffer.getRecordModel(((JetRptSection) obj).getBranchIdx()));
                        }
                    }
                }
            }

            enums = this.footers.keys();
            while (enums.hasMoreElements()) {
                Vector v = ((Vector) this.footers.get(enums.nextElement()));
                int size = v.size();
                for (int i = 0; i < size; i++) {
                    if (v.elementAt(i) instanceof JetRptSection) {
                        if (selectObjects != null && this.isControlledByFormula((JetRptSection) v.elementAt(i), selectObjects)) {
                            this.controlByPage.addElement((JetRptSection) v.elementAt(i));
                        }

                        Vector gg = ((JetRptSection) v.elementAt(i)).getSectionFields();
                        removeParameters(parameters, gg);
                        if (gg != null && gg.size() > 0) {
                            int[] returnIdx = paraDbBuffer.getIndexByFields(gg);
                            if (returnIdx.length == 1) {
                                if (returnIdx[0] == -2) {
                                    UserException e = new UserException(300005);
                                    if (JRLog.isError(2)) {
                                        JRLog.error(2, e);
                                    }
                                    throw e;
                                }
                                ((JetRptSection) v.elementAt(i)).setBranchIdx(returnIdx[0]);
                                if (!(v.elementAt(i) instanceof JetRptSectionPageFooter)) {
                                    curIdx.remove(new Integer(returnIdx[0]));
                                }
                            } else {
                                int parentId = returnIdx[0];
                                for (int i1 = 1; i1 < returnIdx.length; i1++) {
                                    if (parentId > returnIdx[i1]) {
                                        parentId = returnIdx[i1];
                                    }
                                }
                                ((JetRptSection) v.elementAt(i)).setBranchIdx(parentId);
                                if (!(v.elementAt(i) instanceof JetRptSectionPageFooter)) {
                                    curIdx.remove(new Integer(parentId));
                                }
                            }
                        } else {
                            ((JetRptSection) v.elementAt(i)).setBranchIdx(commposite);
                            if (!(v.elementAt(i) instanceof JetRptSectionPageFooter)) {
                                curIdx.remove(new Integer(commposite));
                            }
                        }
                        if (v.elementAt(i) instanceof JetRptPageFooterPanel) {
                            if (((JetRptSection) v.elementAt(i)).getBranchIdx() != -1) {
                                branchToRM.put(new Integer(((JetRptSection) v.elementAt(i)).getBranchIdx()), paraDbBuffer.getRecordModel(((JetRptSection) v.elementAt(i)).getBranchIdx()));
                            }
                        }
                    }
                }
            }

            enums = details.keys();
            while (enums.hasMoreElements()) {
                Vector v = ((Vector) details.get(enums.nextElement()));
                int size = v.size();
                int pre = -1;
                for (int i = 0; i < size; i++) {
                    if (v.elementAt(i) instanceof JetRptSection) {
                        if (selectObjects != null && this.isControlledByFormula((JetRptSection) v.elementAt(i), selectObjects)) {
                            this.controlByPage.addElement((JetRptSection) v.elementAt(i));
                        }

                        Vector gg = ((JetRptSection) v.elementAt(i)).getSectionFields();
                        removeParameters(parameters, gg);
                        if (gg != null && gg.size() > 0) {
                            int[] returnIdx = paraDbBuffer.getIndexByFields(gg);
                            // A detail keeps the previous detail's branch when its fields also map
                            // to it, so consecutive details stay on one branch; otherwise it takes
                            // the first index. Example: previous branch 2 and indexes [1, 2] keep
                            // 2, indexes [1, 3] take 1.
                            if (returnIdx.length >= 1) {
                                boolean found = false;
                                for (int k = 0; k < returnIdx.length; k++) {
                                    if (returnIdx[k] == pre) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (pre == -1 || !found) {
                                    if (returnIdx[0] == -2) {
                                        UserException e = new UserException(300005);
                                        if (JRLog.isError(2)) {
                                            JRLog.error(2, e);
                                        }
                                        throw e;
                                    }
                                    ((JetRptSection) v.elementAt(i)).setBranchIdx(returnIdx[0]);
                                    curIdx.remove(new Integer(returnIdx[0]));
                                } else {
                                    ((JetRptSection) v.elementAt(i)).setBranchIdx(pre);
                                }
                            }
                        } else {
                            ((JetRptSection) v.elementAt(i)).setBranchIdx(commposite);
                            curIdx.remove(new Integer(commposite));
                        }
                        pre = ((JetRptSection) v.elementAt(i)).getBranchIdx();
                    }
                }
            }
            this.sectionFLM.setControlByPage(this.controlByPage);

            if (branchToRM.size() > 0) {
                this.sectionFLM.setBrachToRM(branchToRM);
            }
            // Each unclaimed branch still gets its first record created and handed to the layout
            // manager; failures other than interruption are ignored.
            if (!curIdx.isEmpty()) {
                for (int i = 0; i < curIdx.size(); i++) {
                    try {
                        JRecord getR = createFirstRecord(rootGroup, ((Integer) curIdx.get(i)).intValue());
                        this.sectionFLM.setRecord(getR);

                    } catch (JRInterruptedException e) {
                        if (JRLog.isError(2)) {
                            JRLog.error(2, "get JRInterruptedException ", e);
                        }
                        throw e;
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            // Serial mode: bound sections lose their branch, and slot 0 holds the only padding
            // record and, for a writable buffer of type 1, a convertor.
            int size = boundSections.size();

            for (int i = 0; i < size; i++) {
                ((JetRptSection) boundSections.elementAt(i)).setBranchIdx(-1);
            }

            paddingRecords = new JRecord[1];
            convertors = new RecordConvertor[1];

            if (writableBuffer != null) {
                paddingRecords[0] = writableBuffer.createRecord();
                if (writableBuffer.getType() == 1) {
                    convertors[0] = new RecordConvertor(this.communicator.getOriginalRM(dbBuffer.getRecordModel()), writableBuffer.getRecordModel());
                }
            }
            collectControlByPage();

            this.sectionFLM.setControlByPage(this.controlByPage);
        }
    }

    /**
     * Computes, for a sectioned column layout, the x of each column's objects shifted left by the
     * widths of hidden columns before them; objects of hidden columns map to -1.
     */
    public void prepareFldToX(JRecord rec) throws JRStopEngineException {
        JetRptSectionColumnInfo info = sectionObject.getSectionColumnInfo();
        if (info == null) {
            return;
        }
        Vector flds = null;
        boolean isDeny = false;
        // When getDoCLS is true for this object, the sub engine supplies denied field names and a
        // deny-all flag.
        if (this.subEngine.getDoCLS(this.sectionObject)) {
            flds = this.subEngine.getDeniedFlds(this.sectionObject);
            isDeny = this.subEngine.getIsDenyAll(this.sectionObject);
        }
        String[] vis = this.subEngine.getUDSFields();
        String[] dns = null;
        if (vis != null) {
            dns = this.subEngine.getUDSRuntimeFields();
        }
        if (fldToX != null) {
            this.fldToX.clear();
        } else {
            fldToX = new Hashtable();
        }

        int left = 0;
        JetRptColumn first;

        Unit.convertPixelToUnit(JetRptColumn.PADDING);

        int suppressCount = 0;
        Enumeration enums = info.getChildren().elements();
        while (enums.hasMoreElements()) {
            first = (JetRptColumn) (enums.nextElement());
            JetObject[] obj = first.refers.get();
            suppressCount = 0;
            // A column referring to any denied field counts as suppressed.
            for (int i = 0; i < obj.length; i++) {
                if (obj[i] instanceof JetRptDBField) {
                    String name = ((JetRptDBField) obj[i]).runtimeColumnName.get();
                    if (flds != null && flds.contains(name)) {
                        suppressCount = 1;
                        break;
                    }
                }
            }
            // A formula-controlled suppressed property is read from the record's bit cell named by
            // the upper-cased formula name.
            boolean visible = first.suppressed.isChangeByOther()
                    ? !((DbBit) rec.getCell(first.suppressed.getObject().toString().toUpperCase())).get()
                    : !first.suppressed.get();

            // Example: column A width 100 visible, B width 80 hidden, C visible with its field at
            // x 200: A's objects keep their x, B's map to -1, and C's field maps to 120.
            if (visible && suppressCount == 0 && !isDeny) {
                if (dns != null && !isFieldAvailable(first, dns, vis)) {
                    left = left + first.width.getUnit();
                    for (int i = 0; i < obj.length; i++) {
                        fldToX.put(obj[i], new Integer(-1));
                    }
                    continue;
                }
                // Only template objects get an x; other objects of a visible column stay out of
                // the map.
                for (int i = 0; i < obj.length; i++) {
                    if (obj[i] instanceof JRObjectTemplate) {
                        fldToX.put(obj[i], new Integer(((JRObjectTemplate) obj[i]).x.getUnit() - left));
                    }
                }
                continue;
            }
            left += first.width.getUnit();
            for (int i = 0; i < obj.length; i++) {
                fldToX.put(obj[i], new Integer(-1));
            }
        }
    }

    public void setSortByServer(boolean d) {
        this.sortByServer = d;
    }

    public boolean isSortByServer() {
        return this.sortByServer;
    }

    @Override
    public String toString() {
        return super.toString() + '@' + this.engineId;
    }

    /**
     * Descends from group to a first leaf record, on one branch or on any when columnIndex is -1,
     * caching each parent's child (serial) or child list (parallel) and the leaf's first record in
     * groupCache so the layout walk reuses them instead of fetching again.
     */
    private JRecord fetchFirstRecord(Group group, int columnIndex) throws DSException {
        Group current = group;
        // C holds the parents entered, so the walk can back up when a leaf has no record.
        Stack C = new Stack();

        if (columnIndex != -1 && (columnIndex != group.getBranchIdx())) {
            group = group.fetchSibling(columnIndex);
        }

        Object groupR = groupCache.get(group);
        if (parallel) {
            // In parallel mode only a record cached directly for the group counts; serially the
            // cache chain from group to child is followed down to a record.
            groupR = (!(groupR instanceof JRecord) ? null : groupR);
        } else {
            while (groupR != null && !(groupR instanceof JRecord)) {
                groupR = groupCache.get(groupR);
            }
        }

        // reuse a record that was already fetched for this group
        if (groupR != null) {
            int index = -1;
            if (parallel) {
                index = paraDbBuffer.getIndexByRM(communicator.getOriginalRM(((JRecord) groupR).getRecordModel()));
            }
            // Outside parallel mode index stays -1, so a cached record is returned only when
            // columnIndex is -1.
            if (index == columnIndex) {
                return (JRecord) groupR;
            }
        }

        JRecord record = null;
        // the last group visited
        Group preG = null;

        // Loops until a record is found or no parent remains on the stack.
        do {
            if (group == null && parallel) {
                return null;
            }
            // Groups of type 1 are where records are fetched; type 0 groups are descended into,
            // and type 2 makes the walk back up.
            switch (group.getGroupType()) {
                case 0:
                    if (preG != null && group != preG) {
                        if (!parallel) {
                            groupCache.put(preG, group);
                        } else {
                            cacheChildGroup(preG, group);
                        }
                    }
                    preG = group;
                    if (columnIndex == -1) {
                        group = group.fetchGroup();
                    } else {
                        if (columnIndex != group.getBranchIdx()) {
                            preG = group.fetchSibling(columnIndex);
                        }

                        // With no sibling on the branch, the walk moves to the parent's next
                        // child.
                        if (preG == null) {
                            Group parent = group.getParent();
                            if (parent != null) {
                                group = nextGroupOf(group, parent);
                                preG = parent;
                                break;
                            }
                            return null;
                        }
                        if (preG.getGroupType() == 1) {
                            group = preG;
                        } else {
                            Object O = groupCache.get(preG);
                            if (O != null && O instanceof List) {
                                List list = (List) O;
                                if (!list.isEmpty()) {
                                    group = (Group) list.get(0);
                                } else {
                                    group = null;
                                }
                            }
                            if (group == null || O == null) {
                                group = preG.fetchGroup();
                            }
                        }
                    }

                    if (group.getGroupType() != 2) {
                        C.push(preG);
                    }
                    break;

                case 1:
                    if (preG != null && group != preG) {
                        if (!parallel) {
                            groupCache.put(preG, group);
                        } else {
                            cacheChildGroup(preG, group);
                        }
                    }
                    preG = group;

                    if (columnIndex != -1 && columnIndex != group.getBranchIdx()) {
                        group = group.fetchSibling(columnIndex);
                    }

                    if (group == null) {
                        Group parent = preG.getParent();
                        if (parent != null) {
                            group = nextGroupOf(preG, parent);
                            preG = parent;
                            break;
                        }
                        return null;
                    }

                    // A leaf on another branch yields a fake record of that branch, padded only
                    // when fakeRecords has none for the branch yet.
                    if (columnIndex != group.getBranchIdx()) {
                        if ((JRecord) fakeRecords.get(columnIndex) == null) {
                            JRecord rec = group.peekFakeRecord(columnIndex);
                            rec.setPosition(1);
                            switchBranch(columnIndex);
                            record = paddingRecord(rec, columnIndex);
                            fakeRecords.put(columnIndex, rec);
                        }
                        return record;
                    }

                    if (group.getGroupType() != 1) {
                        preG = group;
                        break;
                    }
                    // On a specific branch, a record already cached for the leaf is returned as
                    // is.
                    if (columnIndex != -1) {
                        JRecord rc = (JRecord) groupCache.get(group);
                        if (rc != null) {
                            return rc;
                        }
                    }

                    record = group.fetchRecord();
                    if (record != null) {
                        if (columnIndex != -1) {
                            switchBranch(columnIndex);
                        }

                        // When records are copied, the record's branch becomes current, the leaf
                        // group is registered in the leaf list and the record is replaced by its
                        // padding copy.
                        if (!sortByServer) {
                            int index = -1;
                            if (paraDbBuffer != null) {
                                try {
                                    index = paraDbBuffer.getIndexByRM(record.getRecordModel());
                                    if (index < minBranchIdx) {
                                        index = paraDbBuffer.getIndexByRM(communicator.getOriginalRM(record.getRecordModel()));
                                    }
                                } catch (JRInterruptedException e) {
                                    if (JRLog.isError(2)) {
                                        JRLog.error(2, "get JRInterruptedException ", e);
                                    }
                                    throw e;
                                } catch (Exception e) {
                                    if (JRLog.isError(1)) {
                                        JRLog.error(1, e);
                                    }
                                }
                                if (index != -1) {
                                    if (index != curBranchIdx) {
                                        switchBranch(index);
                                    } else {
                                        setDataStream(index);
                                    }
                                }
                            }
                            Vector gp = leafGroupList.getLeafGroups();
                            if (!gp.isEmpty() && gp.lastElement() == group) {
                                leafGroupIndex = gp.size() - 1;
                            } else {
                                leafGroupIndex = gp.size();
                                gp.addElement(group);
                            }
                            record = paddingRecord(record, index);
                        }

                        // The leaf's first record is cached so the detail loop uses it instead of
                        // fetching a second record.
                        groupCache.put(group, record);

                        subEngine.setCurrentRecord(record);
                        break;
                    }
                    // A leaf with no record backs up to the parent on top of the stack.
                    if (C.size() != 0) {
                        group = (Group) C.peek();
                        subEngine.setCurrentGroup(group);
                        break;
                    }
                    JRLog.trace(5, 5300029, new Object[] {group, new Integer(C.size())});
                    return null;
                case 2:
                    // In parallel mode the walk moves to the parent's next child, or stops at the
                    // starting group; serially it pops back to the enclosing parent, fetches its
                    // next child and returns null when that child is type 2 too.
                    if (parallel) {
                        if (preG == current) {
                            return null;
                        }
                        Group parent = preG.getParent();
                        group = nextGroupOf(preG, parent);
                        preG = parent;
                        break;
                    }
                    if (C.size() != 0 && C.peek() == group) {
                        C.pop();
                    }

                    if (C.size() != 0) {
                        group = (Group) C.peek();
                        subEngine.setCurrentGroup(group);
                    }

                    preG = group;
                    group = group.fetchGroup();

                    // exit if looping from sub-reports
                    if (group.getGroupType() == 2) {
                        JRLog.trace(5, 5300030, new Boolean(env.isNoRecord()));
                        return null;
                    }
                    break;
                default:
                    break;
            }
        } while (record == null && C.size() != 0);

        return record;
    }

    /**
     * Returns the child after cur in the parent's cached list, or fetches a new child. Example:
     * cached [a, b, c] with cur b gives c; cur c or an unlisted cur fetches from the parent.
     */
    private Group nextGroupOf(Group cur, Group parent) {
        Group group = null;
        if (groupCache.containsKey(parent)) {
            List sc = (List) groupCache.get(parent);
            int index = sc.indexOf(cur);
            index = index + 1;
            if (index != 0 && index < sc.size()) {
                group = (Group) sc.get(index);
            } else {
                group = parent.fetchGroup();
            }
        } else {
            group = parent.fetchGroup();
        }
        return group;
    }

    /**
     * Appends group once to the list of children cached for cur.
     */
    private void cacheChildGroup(Group cur, Group group) {
        Object obj = groupCache.get(cur);
        if (obj == null) {
            obj = new ArrayList();
            groupCache.put(cur, obj);
        }
        if (!((List) obj).contains(group)) {
            ((List) obj).add(group);
        }
    }

    /**
     * Takes the next cached child, removing it and dropping the entry once the list is empty;
     * otherwise fetches a child. A child of type 2 yields null.
     */
    private Group nextChildGroup(Group prePre) {
        Group aGrp = null;
        if (groupCache.get(prePre) != null) {
            List s = (List) groupCache.get(prePre);
            aGrp = (Group) s.remove(0);
            if (s.isEmpty()) {
                groupCache.remove(prePre);
            }
        } else {
            aGrp = prePre.fetchGroup();
        }
        if (aGrp.getGroupType() == 2) {
            aGrp = null;
        }
        return aGrp;
    }

    /**
     * Peeks the branch's first record without consuming it, switches to the branch, peeks down to
     * the leaf to register it in the leaf list, and returns the record padded into the branch
     * buffer.
     */
    private JRecord createFirstRecord(Group group, int columnIndex) throws DSException {
        Stack C = new Stack();

        JRecord record = group.peekFirstRecord(columnIndex);
        switchBranch(columnIndex);
        boolean end = false;
        do {
            switch (group.getGroupType()) {
                case 0:
                    group = (Group) group.peek(0, columnIndex);

                    if (group.getGroupType() != 2) {
                        C.push(group);
                    }
                    break;

                case 1: {
                    Vector gp = leafGroupList.getLeafGroups();
                    if (!gp.isEmpty() && gp.lastElement() == group) {
                        leafGroupIndex = gp.size() - 1;
                    } else {
                        leafGroupIndex = gp.size();
                        gp.addElement(group);
                    }
                    end = true;
                    break;
                }

                case 2:
                    if (C.size() != 0 && C.peek() == group) {
                        C.pop();
                    }

                    if (C.size() != 0) {
                        group = (Group) C.peek();
                    }
                    group = (Group) group.peek(columnIndex);
                    break;
                default:
                    break;
            }
        } while (C.size() != 0 && !end);
        return paddingRecord(record, columnIndex);
    }

    @Override
    public JRObjectTemplate getTemplate() {
        return this.sectionObject;
    }

    /**
     * Checks whether the database fields of a column can be shown.
     *
     * @param column the column.
     * @param runtimeFields the runtime fields of the UDS.
     * @param udsFields the fields of the UDS.
     * @return false if a database field of the column is a UDS field that has no runtime field.
     */
    private boolean isFieldAvailable(JetRptColumn column, String[] runtimeFields, String[] udsFields) {
        JetObject[] obj = column.refers.get();

        for (int i = 0; i < obj.length; i++) {
            if (obj[i] instanceof JetRptDBField) {
                String name = ((JetRptDBField) obj[i]).columnName.get();

                boolean found = false;
                // Example: runtime fields [A] and UDS fields [A, B]: a column on B is unavailable,
                // a column on C is available because C is not a UDS field.
                for (int j = 0; j < runtimeFields.length; j++) {
                    if (name.equalsIgnoreCase(runtimeFields[j])) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    for (int k = 0; k < udsFields.length; k++) {
                        if (name.equalsIgnoreCase(udsFields[k])) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean isPublic() {
        return this.sectionFLM.getAUL() == null;
    }

    @Override
    public String getAUL() {
        return this.sectionFLM.getAUL();
    }

    /**
     * Incremented in run after each root fetch, across all creators.
     */
    static int runCount = 0;

    public static int getGTNum() {
        return runCount;
    }

    /**
     * Reads a number property: 0 when absent, its own value when not formula-controlled or with no
     * record, else the record's numeric cell named by the upper-cased controlling name.
     */
    private int getIntValue(JRecord aRecord, JetNumber aNum) {
        if (aNum == null) {
            return 0;
        }
        if (aRecord == null || !aNum.isChangeByOther()) {
            return aNum.intValue();
        } else {
            DbValue idx = aRecord.getCell(aNum.getChangeByObject().toString().toUpperCase());
            return ((DbNumber) idx).intValue();
        }
    }

    private int tpageIndex = 0;

    private void registerPageNumber(DSSubReport sub) {
        // a finished section object with no result or only one page needs no total page number
        if (stateCode == 0 && (sub == null || sub.getTotalPageNum() == 1)) {
            return;
        }
        // The index is registered once per creator and reset by clear, so every page of this
        // object shares it.
        if (tpageIndex == 0) {
            tpageIndex = communicator.registIndex();
        }

        // a negative value refers to the registered total page number
        sub.setTotalPageNumber(-tpageIndex);
    }

    private void putTotalPageNumber() {
        // With no registered index nothing is published; otherwise the result object's total page
        // count goes under that index.
        if (tpageIndex > 0) {
            communicator.putTPageNumber(dsSubReport.getTotalPageNum(), tpageIndex);
        }
    }

    /**
     * Creates an empty record of the current buffer, appends it to the writable buffer or places
     * it at 1, moves it to the buffer's current end when records are copied, and makes it current;
     * with no buffer the current record becomes null.
     */
    private JRecord createEmptyRecord() throws DSException {
        JRecord record = null;
        if (dbBuffer != null) {
            record = dbBuffer.createRecord();
            if (writableBuffer != null) {
                // set position to new record
                int position = writableBuffer.addRecord(record);
                record.setPosition(position);
            } else {
                record.setPosition(1);
            }
            if (!sortByServer) {
                record.setPosition(dbBuffer.getCurrentEnd());
            }
        }
        subEngine.setCurrentRecord(record);
        return record;
    }
}
