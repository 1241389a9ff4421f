package jet.rptengine;

import com.mirevo.util.JRLog;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.group.GroupTool;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.ParaGroupModel;
import jet.datastream.DSTemplatible;
import jet.exception.UserException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.report.JetRptDataContainer;
import jet.report.JetRptSectionObject;
import jet.report.table.JetRptNewTable;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.util.EngineTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.pub.JDetailContainer;
import jet.rptservice.pub.MappingFieldContainer;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.ReportTools;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.ParameterNotResolved;
import jet.util.EngineErrorListener;
import jet.util.HashVector;
import jet.util.IntKeyHashtable;
import jet.util.JFieldValueNLSManager;
import jet.util.tokenChecker;

public class JReportEngine extends JEngineInitializer implements ReportEngine, Runnable, EngineInfo, tokenChecker {

    public JCommunicator communicator;

    protected Vector listeners;

    protected Group currentGroup;                  

    int activeCount;                          

    private IntKeyHashtable addJavaFormula = new IntKeyHashtable();

    protected boolean bInitRun = false;    


    protected final Object lock = new Object();
    protected boolean canUsed = true;                     

    private List addReferParamToVsortParams = null;

    private JSubLinkContainer addReportEngine = null;

    private MasterDetailInfo afterInitParameter = null;

    private JDetailContainer afterRun = null;

    private JFieldValueNLSManager append = null;

    private JetRptReport canGetGroupQuery = null;

    /**
     * Collects the upper-cased mapping names from the report filter, then the sub-link container
     * filter, that are known parameters. Each name appears once, in first-seen order. An empty
     * vector results when neither filter maps a parameter.
     */
    private Vector addJavaFormula(ContainerInfo ci) {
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
     * Returns an empty string, not null, when there is no report set engine or report set.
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

    /**
     * No null check: a missing report set center fails here.
     */
    public int getNewSeriaNo() {
        return getReportSetCenter().getSerialNo();
    }

    /**
     * Holds lock and does nothing once canUsed is false. Any failure is logged and passed to every
     * listener with level 1, never rethrown, and bInitRun is set true either way.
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
                JRLog.trace(5, name() + " *** the current report template in report enigne when initRun is:  rptReport = " + EngineTools.printObject(rptReport) + ", rptReport_Run = " + EngineTools.printObject(canGetGroupQuery));
            }



            long startTime = 0;
            long endTime = 0;
            if (JRLog.isTrace(4)) {
                startTime = System.currentTimeMillis();
            }

            try {
                activeCount();
                addMappingNames(rptReport.getRptBody().getInstName(), true);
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

    public void prepareRawDataQueryInfo(JetRptDataContainer container) throws JRScheduleException {
        String guid = container.getInstName();
        // The container is attached to its ContainerInfo before preparation, because preparation
        // reads it from info.container.
        if (rptViewCenter.containDataContainer(guid)) {
            ContainerInfo ci = rptViewCenter.getContainerInfo(guid);
            if (ci != null) {
                ci.container = container;
            }
            addMappingNames(container.getInstName(), true);
        }
    }


    /**
     * A null guid is ignored. Only containers the view center knows are prepared. Descendants are
     * visited with includeDescendant false, so the recursion is one level deep.
     */
    private void addMappingNames(String containerGuid, boolean includeDescendant) throws JRScheduleException {
        if (containerGuid == null) {
            return;
        }
        if (rptViewCenter.containDataContainer(containerGuid)) {
            ContainerInfo ci = rptViewCenter.getContainerInfo(containerGuid);
            if (ci != null) {
                addReferParamToVsortParams(ci);
            }
        }
        if (includeDescendant) {
            String[] guids = rptViewCenter.getDescendant(containerGuid);
            for (int j = 0; j < guids.length; j++) {
                addMappingNames(guids[j], false);
            }
        }
    }

    /**
     * Prepares the formula parser for one container. Database field names are recorded upper-cased
     * in the mapping field container, together with the formula queue. The mapping field container
     * is created on first use.
     */
    private void addReferParamToVsortParams(ContainerInfo info) throws JRScheduleException {
        JetRptDataContainer rpc = info.container;
        Hashtable htDbFlds = null;
        HashVector formulaBuff = null;
        Hashtable paramsBuff = null;
        Object fmlTmp = null;

        FormulaQueue formulaQueue = null;

        JRLog.indent("PrepareRawDataQueryInfo");

        // With no mapping or referred fields, nothing is prepared and only the trace below runs.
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
                // Parameters found by the parser are added upper-cased to the table returned by
                // getParameters(). An existing entry with the same key always wins.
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
                formulaQueue = addReportEngine(info, info.parseEngine.getFormulaContainer());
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
     * Builds the formula queue for a container's formulas. Section, break and branch mappings are
     * handed to the formula container before the dependency check, since the queue is read after
     * it. Returns null when there are no formulas. A UserException from the check becomes
     * JRScheduleException 225021.
     */
    private FormulaQueue addReportEngine(ContainerInfo info, RptFormulaContainer pfc) throws JRScheduleException {
        Vector varPara = new Vector();
        // "REPORT" is passed to checkDAG1 as the sole entry of its variable list.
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

    public synchronized Group fetch(JetRptDataContainer container,
                                    boolean needRawData,
                                    JSubLinkContainer subLinkContainer,
                                    boolean isMainRpt,
                                    boolean haveMainRptField) throws JRScheduleException, JRStopEngineException {
        return getGroup(container, needRawData, subLinkContainer, isMainRpt, haveMainRptField);
    }


    /**
     * Synchronized on the engine instance, not on lock, so it does not exclude initRun().
     */
    public synchronized Group getGroup(JetRptDataContainer container,
                                       boolean needRawData,
                                       JSubLinkContainer subLinkContainer,
                                       boolean isMainRpt,
                                       boolean haveMainRptField) throws JRScheduleException, JRStopEngineException {

        // Parameter values from sub-links are refreshed before the tree is fetched, so the query
        // runs with the current outer values.
        refreshParamValuesFromSubLinks(subLinkContainer);

        long start = 0;
        if (JRLog.isTrace(4)) {
            start = System.currentTimeMillis();
        }

        Group result = null;
        boolean containerHasFilter = hasFilterInfo(container) || hasFilterInfoForAction(container);
        result = afterInitParameter(container, subLinkContainer, needRawData, containerHasFilter);


        // A tree marked not available still hands its buffers to the communicator, then the method
        // returns null.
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


        // Filtered containers are matched by value, others by position.
        if (containerHasFilter) {
            result = choice(container, result);
        } else {
            result = append(container, result);
        }

        // Only the main report publishes its buffers to the communicator.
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

    private Group afterInitParameter(JetRptDataContainer container,
                                     JSubLinkContainer subLinkContainer,
                                     boolean isMail,
                                     boolean hasFilterInfo) throws JRStopEngineException, JRScheduleException {
        Group result = null;
        int rawDataInherit = afterRun(container);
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
                clear = this.clear(ci, pqQueryId);
                // The stored result is reused only when clear() allows it and the query id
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
        // After a fresh build, the ancestor's query id is recorded so the next call can tell
        // whether the ancestor still runs the same query.
        if (result == null) {
            result = getGroupTree(container, subLinkContainer, isMail);
            ContainerInfo ci = this.rptViewCenter.getContainerInfo(container.getInstName());
            ci.setCurrPQId(rawDataInherit);
        }
        return result;
    }

    /**
     * Walks up the parents and returns the query id of the nearest ancestor data container that
     * has one. It stops at the first ancestor data container that does not inherit raw data.
     * Returns -1 when the container itself does not inherit or no ancestor has an id. A failed id
     * lookup counts as -1.
     */
    private int afterRun(JetRptDataContainer container) throws JRStopEngineException {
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
     * Used when the container has a filter. The match is by group value, not position. The outer
     * group's current path is rebuilt and looked up by value in this container's tree. Returns
     * null when that lookup fails.
     */
    private Group choice(JetRptDataContainer container, Group group) throws JRStopEngineException {
        FormulaQueue fq = getFormulaQueue(container);
        // The whole tree must be loaded first for on-demand DHTML without pipelining, or when a
        // formula references a summary. A stop request during the wait ends the run.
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
        // The inner loop climbs to the next section or table. Passing a data container that does
        // not inherit raw data ends the search with no match. A section or table that has no sub
        // index is stepped over and the climb goes on.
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
            // The root is left out. Example: current -> parent -> root gives buff [current,
            // parent, root] and groupLen 2. With one group level or less, the group is returned as
            // it stands.
            int groupLen = buff.size() - 1; // exclude the root
            if (groupLen < 1) return group;
            int[] keyGroupIdxes = new int[groupLen];
            DbValue[] keyGroupValues = new DbValue[groupLen];
            // The array is filled from the outermost group to the innermost. With groupLen 2, i =
            // 1 (parent) goes to slot 0 and i = 0 (current) goes to slot 1. Slots whose model is
            // not a ParaGroupModel get branch -1.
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
     * value differs from the outer current group falls back to the value search in choice().
     */
    private Group append(JetRptDataContainer container, Group group) throws JRStopEngineException {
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
                        // i == 0 is the innermost group, the one the outer engine currently sits
                        // on.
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
                        // The check runs only when the innermost value is not null. If the lookup
                        // fails, the error is logged and the unfiltered group is returned.
                        if (lastGroupValue != null) {
                            if (peekGroupValue == null || !lastGroupValue.equals(peekGroupValue)) {
                                result = choice(container, group);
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
     * Returns the nearest ancestor data container, sections excluded, that can run its own group
     * query. Returns null unless the container itself passes canGetGroupQuery and inherits raw
     * data. The search stops at the first ancestor data container that does not inherit.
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
     * Formulas receive plain parameter values, not ParamDesc objects, in a new table. Every value
     * is cast to ParamDesc. With no parameters, the table handed over is null. The report set
     * center prepares the formula before the parameters are set.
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




}
