package jet.rptengine;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.mirevo.util.JRLog;

import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormulaContainer;
import jet.report.JetRptDataContainer;
import jet.reportset.JetRptDataSet;
import jet.rptservice.engine.infocenter.CubeViewInfo;
import jet.rptservice.pub.JRecordSecurityContainer;
import jet.rptservice.util.GroupStructionInfo;
import jet.universe.JetUFormula;
import jet.util.HashVector;
import jet.util.IntVector;

/**
 * What the engine knows of one data container of a report while it prepares and runs it: its
 * data source, query and business view, the mapping fields, parameters and formulas it uses,
 * its filters of each type, its group structure and the query ids of its runs.
 * <p>
 * The engine fills the public fields while it parses the template; the rest is set and read
 * through the accessors.
 */
public class ContainerInfo {

    /** Data set type of a container whose data set is not known yet. */
    public static final int DATASET_UNKNOWN = -1;
    /** Data set type (the mapping list source of its data set) of a container on a hierarchical data source. */
    public static final int DATASET_HDS = JetRptDataSet.MAPPING_SRC_HDS;

    /** Key of the database fields in the table of a formula parse. */
    public static final String DB_NAMES = "DB_NAMES";
    /** Key of the formula container in the table of a formula parse. */
    public static final String F_CONTAINER = "F_CONTAINER";

    public JetRptDataContainer container;
    public JetRptDataContainer parentContainer;
    public String dataSourceName;
    public String uQueryName;
    public String blName;
    /**
     * Stays DATASET_UNKNOWN (-1) until the engine learns the data set of the container.
     */
    public int dataSetType = DATASET_UNKNOWN;

    /** Mapping field names the container shows, upper case. */
    public Vector mappingFlds = new Vector();
    /** Mapping field names only its filters, sorts or links need. */
    public Vector additionalMappingFlds = new Vector();
    public Vector referredFields = new Vector();
    /** Field names of calculated fields. */
    public Vector calcFlds = new Vector();
    public Vector groupParams = new Vector();
    public Hashtable paramValues = new Hashtable();
    /** Report formulas by name. */
    public Hashtable rptUFmls = new Hashtable();
    public Hashtable htDynamicSummary = new Hashtable();
    /** Parameter names that stand in parameter links. */
    public Vector pNameInParamLink = new Vector();
    /** Crosstab fields to the formulas they use. */
    public Hashtable ctFldToFml = new Hashtable();
    /**
     * Has no setter and no default, so it is null until the engine fills the public field.
     */
    public Hashtable fldToBranch;
    public Hashtable fmlWithoutSec;
    public Hashtable formulaToSection = new Hashtable();
    /** Instance names of the data containers inside this one. */
    public Vector includingDC = new Vector();
    /** Column names that hold UTF-8 data. */
    public Vector utf8ColumnNames = new Vector();
    public Vector filterMappingNames = new Vector();
    public boolean bParallel = false;

    /** Column level security: denied fields, and whether everything is denied. */
    public boolean doCLS = false;
    public Vector deniedFlds = new Vector();
    public boolean isDenyAll = false;
    public JRecordSecurityContainer rlsContainer;

    public MappingFldsParseTool parseEngine;
    // the formula queue set from the query that was built; else the parsed one is used
    private FormulaQueue formulaQueue;

    private int dataResourceType;
    private boolean cubeAble = false;
    private CubeViewInfo cubeViewInfo;
    private RptFilterInfoContainer filterContainer;
    private Hashtable filterInfos = new Hashtable();
    private IExpression recordLevelFilter;
    private GroupStructionInfo groupInfo;
    private GroupModel groupModel;
    /**
     * -1 means the container inherits no group model from its parent.
     */
    private int inheritGroupIdx = -1;
    private Vector inheritColDescs;
    private RecordModelInfo recordModelInfo;
    private LeafGroupList groupable;
    private Hashtable groupables;
    private Hashtable nameToParallelNames = new Hashtable();
    private Vector branchNames = new Vector();
    private Hashtable fmlToBranch;
    private Hashtable wfmlToBranch;
    private Hashtable formulaToBreakContainer;
    private Hashtable ctFldFmlQueue;
    private HashVector frmlsBuff;
    private Hashtable dbFieldsSelf;
    private Hashtable usedColDescs = new Hashtable();
    private Vector specFormulas = new Vector();
    private Vector specFormulasGName = new Vector();
    private boolean specFldsForTotal = false;
    private Hashtable fldSummaryInfo;
    private Hashtable chartSummaryInfo;
    private Vector subCols;
    private Vector subRptInstNames;
    private Vector paramsHasDataProvider = new Vector();
    private Vector enhanceMeasure = new Vector();
    private Hashtable refDynamicSummaryFormula = new Hashtable();
    private Vector refDymSumFormulaRuntimeColumnNames = new Vector();

    private JavaFormulaContainer javaFormula;
    private JavaFormulaContainer javaFormulaRaw;
    private Hashtable javaFormulaMapping;
    private String strSubLinkKey;
    private Vector dataSetP;
    /**
     * True by default, so a container runs its own query unless told otherwise.
     */
    private boolean getQuery = true;
    private boolean cacheGroupP = false;
    private boolean cacheTempl = false;
    /**
     * The query ids and sizes are -1 until a run sets them; clearMemForRunInfo puts them back to
     * -1.
     */
    private int currQid = -1;
    private int currPQId = -1;
    private int maxGSize = -1;
    private int maxRSize = -1;
    private IntVector rptSetQueryIds;

    /**
     * Only the container is set here; every other field keeps its default until the engine fills
     * it.
     */
    public ContainerInfo(JetRptDataContainer container) {
        this.container = container;
    }

    public JetRptDataContainer getContainer() {
        return container;
    }

    public void setContainer(JetRptDataContainer container) {
        this.container = container;
    }

    public JetRptDataContainer getParentContainer() {
        return parentContainer;
    }

    public void setParentContainer(JetRptDataContainer parentContainer) {
        this.parentContainer = parentContainer;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public String getQueryName() {
        return uQueryName;
    }

    public String getBLName() {
        return blName;
    }

    public int getDataSetType() {
        return dataSetType;
    }

    public void setDataSetType(int dataSetType) {
        this.dataSetType = dataSetType;
    }

    public int getDataResourceType() {
        return dataResourceType;
    }

    public void setDataResourceType(int dataResourceType) {
        this.dataResourceType = dataResourceType;
    }

    public boolean isCubeAble() {
        return cubeAble;
    }

    public void setCubeAble(boolean cubeAble) {
        this.cubeAble = cubeAble;
    }

    public CubeViewInfo getCubeViewInfo() {
        return cubeViewInfo;
    }

    public void setCubeViewInfo(CubeViewInfo cubeViewInfo) {
        this.cubeViewInfo = cubeViewInfo;
    }

    public MappingFldsParseTool getParseEngine() {
        return parseEngine;
    }

    /** @return the formula queue of the parsed formulas, or null before the parse */
    public FormulaQueue getFormulaQueue() {
        // A queue set through setFormulaQueue takes precedence over the queue of the parsed
        // formulas.
        if (formulaQueue != null) {
            return formulaQueue;
        }
        // Null when there is no parse engine yet or it has no formula container, as after
        // clearMem.
        if (parseEngine == null || parseEngine.getFormulaContainer() == null) {
            return null;
        }
        return parseEngine.getFormulaContainer().getFormulaQueue();
    }

    public void setFormulaQueue(FormulaQueue formulaQueue) {
        this.formulaQueue = formulaQueue;
    }

    /** @return the report formulas by name */
    public Hashtable getReportFmls() {
        return rptUFmls;
    }

    public Hashtable getHtDynamicSummary() {
        return htDynamicSummary;
    }

    public Vector getGroupParams() {
        return groupParams;
    }

    /** @return the names of the parameters the parsed formulas and queries of the container use */
    public Vector getAllUsedParamName() {
        // A new vector on each call; it is empty when there is no parse engine or no parameter
        // buffer.
        Vector names = new Vector();
        if (parseEngine != null && parseEngine.getParamsBuff() != null) {
            for (Enumeration e = parseEngine.getParamsBuff().keys(); e.hasMoreElements();) {
                // Names are upper-cased before the duplicate check, so "Region" and "REGION" give
                // one entry, "REGION".
                String name = ((String) e.nextElement()).toUpperCase();
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    /** @return the parameters whose values come from another container */
    public Vector getParamsHasDataProvider() {
        return paramsHasDataProvider;
    }

    public void addparamsHasDataProvider(String param) {
        // Duplicates are skipped by equals, so each parameter is listed once, in first-added
        // order.
        if (!paramsHasDataProvider.contains(param)) {
            paramsHasDataProvider.add(param);
        }
    }

    // filters

    public RptFilterInfoContainer getFilterContainer() {
        return filterContainer;
    }

    public void setFilterContainer(RptFilterInfoContainer filterContainer) {
        this.filterContainer = filterContainer;
    }

    /** @return the filter of the type (an IExpression, or a table of them), or null */
    public Object getFilterInfo(int type) {
        // The table is keyed by Integer, so the type is boxed for the lookup; the caller must
        // check whether it got an IExpression or a Hashtable.
        return filterInfos.get(new Integer(type));
    }

    public void setFilterInfo(int type, IExpression filter) {
        putFilterInfo(type, filter);
    }

    public void setFilterInfo(int type, Hashtable filter) {
        putFilterInfo(type, filter);
    }

    private void putFilterInfo(int type, Object filter) {
        // A null filter removes the type, because a Hashtable cannot hold a null value;
        // getFilterInfo then returns null for it.
        if (filter == null) {
            filterInfos.remove(new Integer(type));
        } else {
            filterInfos.put(new Integer(type), filter);
        }
    }

    public IExpression getRecordLevelFilter() {
        return recordLevelFilter;
    }

    public void setRecordLevelFilter(IExpression recordLevelFilter) {
        this.recordLevelFilter = recordLevelFilter;
    }

    /** @return the mapping names of the filter of the type, or null when it has none */
    public String[] getMappingNameInFilter(int type) {
        // Null both when there is no filter container and when the type has no mapping names.
        return filterContainer == null ? null : filterContainer.getMappingNames(type);
    }

    /** @return the mapping names of the filters of every type, each once, or null when none */
    public Vector getAllMappingNamesInFilter() {
        if (filterContainer == null) {
            return null;
        }
        // The vector is only made once a name is found, so when no filter has a mapping name the
        // result is null, not an empty vector.
        Vector v = null;
        int[] types = filterContainer.getFilterTypes();
        for (int i = 0; i < types.length; i++) {
            String[] names = filterContainer.getMappingNames(types[i]);
            // A type whose mapping names are null adds nothing.
            for (int j = 0; names != null && j < names.length; j++) {
                if (v == null) {
                    v = new Vector();
                }
                // A name used by filters of several types is kept once, at the place it was first
                // seen.
                if (!v.contains(names[j])) {
                    v.add(names[j]);
                }
            }
        }
        return v;
    }

    public JRecordSecurityContainer getRlsContainer() {
        return rlsContainer;
    }

    // groups

    public GroupStructionInfo getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(GroupStructionInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public GroupModel getGroupModel() {
        return groupModel;
    }

    public void setGroupModel(GroupModel groupModel) {
        this.groupModel = groupModel;
    }

    /** @return the index of the group model the container inherits from its parent, or -1 */
    public int getInheritGroupIdx() {
        return inheritGroupIdx;
    }

    public void setInheritGroupIdx(int idx) {
        this.inheritGroupIdx = idx;
    }

    public Vector getInheritColDescs() {
        return inheritColDescs;
    }

    public void setInheritColDescs(Vector inheritColDescs) {
        this.inheritColDescs = inheritColDescs;
    }

    public RecordModelInfo getRecordModelInfo() {
        return recordModelInfo;
    }

    public void setRecordModelInfo(RecordModelInfo recordModelInfo) {
        this.recordModelInfo = recordModelInfo;
    }

    public LeafGroupList getGroupable() {
        return groupable;
    }

    public void setGroupable(LeafGroupList groupable) {
        this.groupable = groupable;
    }

    public Hashtable getGroupables() {
        return groupables;
    }

    public void setGroupables(Hashtable groupables) {
        this.groupables = groupables;
    }

    public boolean isParallel() {
        return bParallel;
    }

    public Hashtable getNameToParallelNames() {
        return nameToParallelNames;
    }

    public void setNameToParallelNames(Hashtable nameToParallelNames) {
        this.nameToParallelNames = nameToParallelNames;
    }

    public Vector getBranchNames() {
        return branchNames;
    }

    public void setBranchNames(Vector branchNames) {
        this.branchNames = branchNames;
    }

    public Hashtable getFldToBranch() {
        return fldToBranch;
    }

    public Hashtable getFmlToBranch() {
        return fmlToBranch;
    }

    public void setFmlToBranch(Hashtable fmlToBranch) {
        this.fmlToBranch = fmlToBranch;
    }

    public Hashtable getWfmlToBranch() {
        return wfmlToBranch;
    }

    public void setWfmlToBranch(Hashtable wfmlToBranch) {
        this.wfmlToBranch = wfmlToBranch;
    }

    public Hashtable getFmlWithoutSec() {
        return fmlWithoutSec;
    }

    public Hashtable getFormulaToSection() {
        return formulaToSection;
    }

    public Hashtable getFormulaToBreakContainer() {
        return formulaToBreakContainer;
    }

    public void setFormulaToBreakContainer(Hashtable formulaToBreakContainer) {
        this.formulaToBreakContainer = formulaToBreakContainer;
    }

    public Hashtable getCTFldFmlQueue() {
        return ctFldFmlQueue;
    }

    public void setCTFldFmlQueue(Hashtable ctFldFmlQueue) {
        this.ctFldFmlQueue = ctFldFmlQueue;
    }

    // formulas and fields

    public HashVector getFrmlsBuff() {
        return frmlsBuff;
    }

    public void setFrmlsBuff(HashVector frmlsBuff) {
        this.frmlsBuff = frmlsBuff;
    }

    /** @return the database fields the container itself (not its children) uses */
    public Hashtable getDbFields_self() {
        return dbFieldsSelf;
    }

    public void setDbFields_self(Hashtable dbFields) {
        this.dbFieldsSelf = dbFields;
    }

    /** @return the column descriptions of the used fields, by name */
    public Hashtable getUsedColDescs() {
        return usedColDescs;
    }

    public Vector getVUTF8Col() {
        return utf8ColumnNames;
    }

    public Vector getSpecFormulas() {
        return specFormulas;
    }

    public Vector getSpecFormulasGName() {
        return specFormulasGName;
    }

    public boolean hasSpecFldsForTotal() {
        return specFldsForTotal;
    }

    public void setHasSpecFldsForTotal(boolean b) {
        this.specFldsForTotal = b;
    }

    public Hashtable getFldSummaryInfo() {
        return fldSummaryInfo;
    }

    public void setFldSummaryInfo(Hashtable fldSummaryInfo) {
        this.fldSummaryInfo = fldSummaryInfo;
    }

    public Hashtable getChartSummaryInfo() {
        return chartSummaryInfo;
    }

    public void setChartSummaryInfo(Hashtable chartSummaryInfo) {
        this.chartSummaryInfo = chartSummaryInfo;
    }

    public Vector getSubCols() {
        return subCols;
    }

    public void setSubCols(Vector subCols) {
        this.subCols = subCols;
    }

    public Vector getSubRptInstNames() {
        return subRptInstNames;
    }

    public void setSubRptInstNames(Vector subRptInstNames) {
        this.subRptInstNames = subRptInstNames;
    }

    /** Adds a measure column the container needs beyond its own fields; each once. */
    public void addEnhanceMeasure(String column) {
        // Kept once each, in first-added order.
        if (!enhanceMeasure.contains(column)) {
            enhanceMeasure.add(column);
        }
    }

    public Vector getEnhanceMeasure() {
        return enhanceMeasure;
    }

    public void addRefDynamicSummaryFormula(String column, JetUFormula formula) {
        // A later formula for the same column replaces the earlier one; a null column or formula
        // is refused by the Hashtable.
        refDynamicSummaryFormula.put(column, formula);
    }

    public Hashtable getRefDynamicSummaryFormula() {
        return refDynamicSummaryFormula;
    }

    public void addRefDymSumFormulaRuntimeColumnName(String name) {
        // Null names are ignored and each name is kept once.
        if (name != null && !refDymSumFormulaRuntimeColumnNames.contains(name)) {
            refDymSumFormulaRuntimeColumnNames.add(name);
        }
    }

    public Vector getAllRefDymSumFormulaRuntimeColumnNames() {
        return refDymSumFormulaRuntimeColumnNames;
    }

    // java formulas

    public JavaFormulaContainer getJavaFormula() {
        return javaFormula;
    }

    public void setJavaFormula(JavaFormulaContainer javaFormula) {
        this.javaFormula = javaFormula;
    }

    /** @return the java formula built for the raw data query of the container */
    public JavaFormulaContainer getJavaFormula_raw() {
        return javaFormulaRaw;
    }

    public void setJavaFormula_raw(JavaFormulaContainer javaFormula) {
        this.javaFormulaRaw = javaFormula;
    }

    public Hashtable getJavaFormulaMapping() {
        return javaFormulaMapping;
    }

    public void setJavaFormulaMapping(Hashtable javaFormulaMapping) {
        this.javaFormulaMapping = javaFormulaMapping;
    }

    // queries of a run

    public String getStrSubLinkKey() {
        return strSubLinkKey;
    }

    public void setStrSubLinkKey(String strSubLinkKey) {
        this.strSubLinkKey = strSubLinkKey;
    }

    public Vector getDataSetP() {
        return dataSetP;
    }

    public void setDataSetP(Vector dataSetP) {
        this.dataSetP = dataSetP;
    }

    /** @return whether the container runs a query of its own */
    public boolean canGetQuery() {
        return getQuery;
    }

    public void setGetQuery(boolean getQuery) {
        this.getQuery = getQuery;
    }

    public boolean isCacheGroupP() {
        return cacheGroupP;
    }

    public void setCacheGroupP(boolean cacheGroupP) {
        this.cacheGroupP = cacheGroupP;
    }

    public boolean isCacheTempl() {
        return cacheTempl;
    }

    public void setCacheTempl(boolean cacheTempl) {
        this.cacheTempl = cacheTempl;
    }

    public int getCurrQId() {
        return currQid;
    }

    public void setCurrQid(int qid) {
        this.currQid = qid;
    }

    public int getCurrPQId() {
        return currPQId;
    }

    public void setCurrPQId(int pqid) {
        this.currPQId = pqid;
    }

    public int getMaxGSize() {
        return maxGSize;
    }

    public void setMaxGSize(int maxGSize) {
        this.maxGSize = maxGSize;
    }

    public int getMaxRSize() {
        return maxRSize;
    }

    public void setMaxRSize(int maxRSize) {
        this.maxRSize = maxRSize;
    }

    public IntVector getRptSetRQueryIds() {
        return rptSetQueryIds;
    }

    public void setRptSetQueryIds(IntVector ids) {
        this.rptSetQueryIds = ids;
    }

    /** Forgets what one run set: query ids, sizes, group model and the filters of the run. */
    public void clearMemForRunInfo() {
        // Back to -1 and null, the values a container has before its first run, so the next run
        // starts fresh while the parsed state stays.
        currQid = -1;
        currPQId = -1;
        maxGSize = -1;
        maxRSize = -1;
        rptSetQueryIds = null;
        groupModel = null;
        dataSetP = null;
        strSubLinkKey = null;
    }

    /** Forgets everything the container holds beyond its names. */
    public void clearMem() {
        // The run state is cleared first, so clearMem also leaves the query ids at -1 and the
        // group model null.
        clearMemForRunInfo();
        javaFormula = null;
        javaFormulaRaw = null;
        javaFormulaMapping = null;
        // Cleared in place rather than replaced, so a caller still holding the table from
        // getUsedColDescs sees it empty too.
        filterInfos.clear();
        recordLevelFilter = null;
        frmlsBuff = null;
        dbFieldsSelf = null;
        usedColDescs.clear();
        recordModelInfo = null;
        groupable = null;
        groupables = null;
        // Without the parse engine, getAllUsedParamName returns an empty vector from here on.
        parseEngine = null;
        // The public fields the engine filled while parsing, such as the names and mapping field
        // lists, are kept.
        rlsContainer = null;
    }

    /** Writes the names of the container to the trace. */
    public void printInfo() {
        // The level is checked before the message is built, so the string concatenation is only
        // done when tracing at level 5.
        if (JRLog.isTrace(5)) {
            JRLog.trace(5, "ContainerInfo: container = "
                    + (container == null ? null : container.getInstName())
                    + ", parent = " + (parentContainer == null ? null : parentContainer.getInstName())
                    + ", dataSource = " + dataSourceName + ", query = " + uQueryName
                    + ", businessView = " + blName + ", dataSetType = " + dataSetType
                    + ", mappingFlds = " + mappingFlds + ", additionalMappingFlds = " + additionalMappingFlds);
        }
    }

    /** Traces the by-record formulas of each pass of a formula queue (passes 1 and 2). */
    public static void printFormulaQueue(FormulaQueue queue) {
        // Does nothing for a null queue or when level 5 tracing is off.
        if (queue == null || !JRLog.isTrace(5)) {
            return;
        }
        // Only passes 1 and 2 are traced.
        for (int pass = 1; pass <= 2; pass++) {
            JRLog.trace(5, "\t\tformula queue, pass " + pass + " by record = " + queue.getByRecordQueue(pass));
        }
    }

    /** Traces a query with its id. */
    public static void printQuery(JQuery query) {
        if (query == null || !JRLog.isTrace(5)) {
            return;
        }
        // getQueryId can throw DSException; the query is then traced without its id.
        try {
            JRLog.trace(5, "\t\tquery " + query.getQueryId() + ": " + query);
        } catch (DSException e) {
            JRLog.trace(5, "\t\tquery " + query);
        }
    }

    /** Traces a group model and the models of its levels below it. */
    public static void printGroupModel(GroupModel model) {
        if (model == null || !JRLog.isTrace(5)) {
            return;
        }
        // Follows nextGroupModel from the given model until it returns null, one trace line per
        // level.
        for (GroupModel m = model; m != null; m = m.nextGroupModel()) {
            JRLog.trace(5, "\t\tgroup model, level " + m.getGroupLevel() + ", group by " + m.getGroupByName());
        }
    }

    /** @return the strings in brackets, separated by commas */
    public static String printArray(String[] strs) {
        StringBuffer sb = new StringBuffer("[");
        // A null array gives "[]"; {"A", "B"} gives "[A, B]", and a null element is written as
        // "null".
        for (int i = 0; strs != null && i < strs.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(strs[i]);
        }
        return sb.append(']').toString();
    }
}
