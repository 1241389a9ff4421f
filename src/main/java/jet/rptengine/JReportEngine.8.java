package jet.rptengine;

import com.mirevo.util.JRLog;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.group.GroupTool;
import jet.dataengine.api.query.JComponentFilterQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.formula.JavaFormula;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.rptengine.util.EngineTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.accessor.cube.CubeCursorAccessor;
import jet.rptservice.engine.accessor.cube.DimensionNameManager;
import jet.rptservice.engine.accessor.group.GTAccessor;
import jet.rptservice.pub.JDetailContainer;
import jet.rptservice.util.ReportTools;
import jet.util.DbValueComparer;
import jet.util.IntVector;
import jet.util.tokenChecker;

public class JReportEngine extends JEngineInitializer implements ReportEngine, Runnable, EngineInfo,
        tokenChecker {
    public StreamEngine streamEngine;
    public JCommunicator communicator;
    protected Thread groupEngine;

    int DATASET_UNKNOWN;
    private JSubLinkContainer addReportEngine = null;
    private JDetailContainer afterRun = null;

    protected GTAccessor gtAccessor = null;
    protected CubeCursorAccessor cursorAccessor = null;
    protected boolean canUsed = true;
    Hashtable buildJavaFormula;


    private boolean canCachedParamValue = false;

    private boolean canGetCubeCursor = false;



    /**
     * Timing is taken only when trace level 5 is on, so start stays 0 otherwise and is never read.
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
        // Stays -1 when there is no gtAccessor, which then takes the same exception path as an
        // index that was not found.
        int queryIndex = -1;
        long start = 0;
        if (JRLog.isTrace(5)) {
            start = System.currentTimeMillis();
        }
        if (gtAccessor != null) {
            queryIndex = gtAccessor.getQueryIndex(desDatacontainer, srcQueryIndex);
        }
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

    /**
     * Type 1 contributes addReportEngine and type 2 contributes afterRun. Other types, or a null
     * field, add nothing.
     */
    public void getRptSubLinkContainers(List rptSubLinkRangeContainers) {
        if (this.getType() == 1) {
            if (addReportEngine != null) {
                rptSubLinkRangeContainers.add(addReportEngine);
            }
        } else if (this.getType() == 2) {
            if (afterRun != null) {
                rptSubLinkRangeContainers.add(afterRun);
            }
        }
    }

    /**
     * Returns false as soon as a sub-link column or a detail parameter name is both an engine
     * parameter and used by the container's query. It returns true when there are no link
     * containers, no data set, or the query uses no parameters.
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
                    // Names are uppercased before lookup, so a match depends on both
                    // getParameters() and parameterNames holding upper-case keys.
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

        return canGetQuery() + this;
    }

    String canGetQuery() {
        // For set instance "rs1" and report "Sales" this gives "(rs1 /Sales)". Without rptReport
        // the name part is "null".
        String rptSetInstName = getRptSetInstName();
        String reportName = rptReport == null ? null : rptReport.getDisplayName();
        return "(" + rptSetInstName + " /" + reportName + ")";
    }

    @Override
    public String name() {
        // The prefix looks like "[MainEngine (rs1 /Sales)" plus this object's toString, followed
        // by "]: ". It is used on every trace line.
        return "[MainEngine " + describeEngine() + "]: ";
    }

    /**
     * 创建自定义公式对象
     * 
     * @return 自定义公式对象
     * @param className 自定义公式类
     */
    public JavaFormula buildJavaFormula(Class className) throws JRScheduleException {
        // A null class yields null. An instantiation or access failure is logged at error level 2
        // and also yields null rather than an exception.
        JavaFormula formula = null;
        ReflectiveOperationException cause = null;
        try {
            if (className != null) {
                formula = (JavaFormula) className.newInstance();
            }
        } catch (InstantiationException ex) {
            cause = ex;
        } catch (IllegalAccessException ex) {
            cause = ex;
        } finally {
            // The error is logged in finally only when one of the two reflective failures was
            // caught.
            if (cause != null && JRLog.isError(2)) {
                JRLog.error(2, cause);
            }
        }
        return formula;
    }

    public String getEngineKeyWord() {
        return rptViewCenter.getEngineKeyWord();
    }

    public int getCubeQueryId(JetRptCTCrossTab dataContainer) {
        // Stays -1 when the container has no data set.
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
        // A container without registered info is treated as not cube-able.
        if (cinfo != null) {
            return cinfo.isCubeAble();
        }
        return false;
    }

    public CubeCursor getCubeViewCursor(JetRptCTCrossTab rptDataContainer)
            throws JRScheduleException, JRStopEngineException {
        return cursorAccessor.getCubeViewCursor(rptDataContainer);
    }

    /**
     * Looks up the dimension name manager registered under the data set's instance name.
     */
    private DimensionNameManager canUsed(DataSet ds) {
        String instName = ds.getName();
        return getReportViewCenter().getDimensionNameManager(instName);
    }

    public String getMappingNameByDimName(DataSet ds, String dimName) {
        return canUsed(ds).getMappingNameByDimName(dimName);
    }



    public String getDimNameByMappingName(DataSet ds, String mappingName) {
        return canUsed(ds).getDimNameByMappingName(mappingName);
    }

    // 获取数据容器当前查询或原始组件查询中指定列的值列表

    public JDbBufferData getValueList(JetRptDataContainer dataContainer, String valueString,
            boolean isOrigin, boolean removeNull) throws JRScheduleException, JRStopEngineException {
        // With isOrigin the ids come from the component queries, otherwise from the current
        // queries. Returns null when the container check yields null or there are no query ids. A
        // DSException is rethrown as JRScheduleException 225001.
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
                egroups = checkDAG1(dataContainer);
            }
            if (egroups != null && egroups.size() > 0) {
                // For HDS the root is the first branch name that starts with fldToBranch plus ".",
                // equals it, or is blank, or any first branch when fldToBranch is blank. For
                // fldToBranch "Orders" and branches ["Customers", "Orders.Items"], root is
                // "Orders.Items". If nothing matches, root is the last branch name. With no branch
                // names it stays "".
                String root = "";
                if (cinfo.dataSetType == ContainerInfo.DATASET_HDS) {
                    String fldToBranch = ReportTools.getAvailableBranch(valueString, cinfo
                            .getFldToBranch(), cinfo.getFmlToBranch());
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

                // Original values of a non-HDS container are read straight from the data service
                // by query id, without waiting on group results.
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
                        // The whole result must be ready before its group model is read. The stop
                        // check comes after the wait, so a stop during the wait aborts with
                        // JRStopEngineException.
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
                            // When the HDS query has no leaf list for root, the leaf of the group
                            // model is used instead.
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

    private List checkDAG1(JetRptDataContainer dataContainer) throws JRScheduleException {
        dataContainer = checkDataContainer(dataContainer);
        return gtAccessor.getComponentQueryIds(dataContainer);
    }

    public List getCurQueryIds(JetRptDataContainer dataContainer) throws JRScheduleException {
        dataContainer = checkDataContainer(dataContainer);
        List egroups = gtAccessor.getCurQueryIds(dataContainer);
        return egroups;
    }



    /**
     * 获取数据容器中所有用于分组或过滤的dataService查询ID
     */
    public List getQueryIds(JetRptDataContainer dataContainer, boolean isComponent)
            throws JRScheduleException {
        // Returns null when no gtAccessor is set. isComponent selects component query ids,
        // otherwise group query ids.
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
        // The cube view cursor is closed only for the display (non-component) case. The component
        // and group queries are closed exclusively of each other.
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

    /**
     * Releases the current group buffer of a container once it has been shown. Nothing is released
     * when publishing to DHTML or when there is no gtAccessor. Every exception is logged at error
     * level 2 and swallowed, so callers never see a failure here.
     */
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
                    if (htDcToFilterControls != null) {
                        String instName = dataContainer.getInstName();
                        if (htDcToFilterControls.containsKey(instName)) {
                            // A container that has on-screen filter controls keeps its buffers.
                            // The same holds for any registered path that resolves to the same
                            // instance name, compared case-insensitively.
                            return;
                        }
                        for (Enumeration enumeration = htDcToFilterControls.keys(); enumeration
                                .hasMoreElements();) {
                            // Each key gets its own try, so one path that cannot be resolved is
                            // logged and the remaining keys are still checked.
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
                    // A qid of -1 means the container has no current query, so there is nothing to
                    // close.
                    if (qid!=-1) {
                        int rid = -1;
                        int rootBaseID = -1;
                        ContainerInfo cinfo = getContainerInfo(dataContainer.getInstName());
                        boolean canUsed = clear(cinfo,qid);
                        boolean tag = ReportTools.isRealDataInherit(dataContainer);
                        // The buffer is closed when the container does not inherit real data, has
                        // filter info of either kind, or clear(cinfo, qid) returned false.
                        if (!tag || hasFilterInfo(dataContainer)
                                || hasFilterInfoForAction(dataContainer) || !canUsed) {
                            JQuery query = getDataService().getQuery(qid);
                            // Only a JGroupQuery is traced back to its root raw query. For any
                            // other query, rootBaseID stays -1 and only the group buffer is
                            // closed.
                            if (query instanceof JGroupQuery) {
                                int gbaseID = ((JGroupQuery) query).getOriginalBaseId();
                                rid = ((JComponentFilterQuery) getDataService().getQuery(
                                        gbaseID)).getBaseId();
                                rootBaseID = ReportTools.getRootRawQuery(rid, getDataService())
                                        .getQueryId();// 根查询的rawQId
                            }
                            int maxGSize = cinfo.getMaxGSize();
                            DataCacheInfo cacheInfo = getDataService().getDataCacheInfo(qid);
                            int useRealSize = 0;
                            if (cacheInfo != null) {
                                useRealSize = cacheInfo.getUsedMemory();
                            }
                            // maxGSize is a high-water mark. With 4000 stored, a use of 6000
                            // raises it to 6000, while a use of 3000 leaves 4000.
                            if (useRealSize > maxGSize) {
                                cinfo.setMaxGSize(useRealSize);
                            }
                            IntVector result = gtAccessor.closeDataBuffer(rptDataContainer
                                    .getInstName(), qid, rootBaseID);
                            // The container is marked as having no current query once its buffer
                            // is closed.
                            cinfo.setCurrQid(-1);
                            // The root raw query is closed only when one was found and clear(...)
                            // returned false.
                            if (rootBaseID != -1 && !canUsed) {
                                int maxRsize = cinfo.getMaxRSize();
                                int useRawRealSize = getDataService().getDataCacheInfo(rootBaseID)
                                        .getUsedMemory();
                                if (useRawRealSize > maxRsize) {
                                    cinfo.setMaxGSize(useRawRealSize);
                                }
                                // The ids returned by closeDataBuffer are the group queries still
                                // tied to the root raw query. Their child containers are closed
                                // before the raw query itself.
                                if (result != null && result.size() > 0) {
                                    checkDataContainer(rptDataContainer, result, rootBaseID);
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
     * Walks the child containers of rptDataContainer and closes the current buffers whose ids are
     * in gIdsWithSameRid. Each close returns the ids still tied to rid, and that result replaces
     * the set for the next checks.
     */
    private void checkDataContainer(JetRptDataContainer rptDataContainer, IntVector gIdsWithSameRid, int rid) {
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
            // Only children that inherit real data and use a cache template are considered. All
            // others are skipped.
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
                // Once no group query remains on rid, the walk stops early.
                if (gIdsWithSameRid.size() == 0)
                    return;
            }
        }
    }

    /**
     * Closes the buffer of the given qid directly. Unlike freeCurrentGroupResource, it does not
     * check filter controls and does not reset the container's current query id. Exceptions are
     * logged and swallowed.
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
                // Because of short-circuit evaluation, clear(cinfo, qid) is only evaluated when a
                // root raw id was found.
                if (rid != -1 && !clear(cinfo, qid)) {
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
        // result is not used. This delegates to the release of the container's current query.
        freeCurrentGroupResource(rptDataContainer);
    }

    /**
     * 引擎停止时的处理：停止stream引擎、子引擎及Group引擎
     */
    @Override
    public void stop() {
        // Stop order is: the communicator flag (main engine only), then the stream engine, shared
        // and exclusive sub-engines, the group accessor, and finally the group thread. Null
        // entries in the sub-engine arrays are skipped.
        DATASET_UNKNOWN();
        long start=0;
        if (JRLog.isTrace(5)) {
            start = System.currentTimeMillis();
            String str = " Stop In JReportEngine!!! Begin at:";
            JRLog.trace(5, name() + str + new Timestamp(start));
        }
        // A JSubReportEngine leaves the communicator flag untouched, so only a main engine sets
        // it.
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
                // If the interrupt is refused with a SecurityException, the reference is dropped.
                // The thread itself keeps running.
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
        // Only the stream engine is stopped. Sub-engines, the group accessor and the group thread
        // keep running.
        if (JRLog.isTrace(5)) {
            String str = "\t... stopLayoutOnly() begin at:";
            JRLog.trace(5, name() + str + new Timestamp(System.currentTimeMillis()));
        }
        if (streamEngine != null)
            streamEngine.stop();
    }

}
