package jet.rptservice.engine.infocenter;

import com.mirevo.jdbc.txt.StringTokenizer;
import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.JREngine;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.groupengine.GroupModel;
import jet.exception.EngingPreinitException;
import jet.formula.FormulaQueue;
import jet.report.JetRptDataContainer;
import jet.report.JetRptFilterControl;
import jet.report.JetRptObject;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSortContainer;
import jet.report.JetRptSubReport;
import jet.report.OnScreenFilter;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectInfo.NavigatorInfo;
import jet.reportLogic.objectInfo.SubRptParamInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.SectionObjectLogic;
import jet.reportLogic.objectLogic.TableLogic;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportLogic.service.ReportSetActionResult;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.ContainerInfo;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.DashboardEnv;
import jet.rptservice.api.EngineEnv;
import jet.rptservice.api.design.LinkRecordInfo;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.api.infocenter.IReportViewCenter;
import jet.rptservice.engine.JEngineConditionCtrlExpander;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRSReportEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.accessor.cube.DimensionNameManager;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.listener.ReportViewListener;
import jet.rptservice.pub.MappingFieldContainer;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.ITreeIterator;
import jet.rptservice.util.MemoryCacheConditionCtrlExpander;
import jet.rptservice.util.PreOrderIterator;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.JetUUniverse;
import jet.util.IntKeyHashtable;
import jet.util.RuntimeInfo;

public class ReportViewCenter implements IReportViewCenter {

    private Hashtable mappingFields = new Hashtable();
    private boolean[] refreshed = { false };

    private JetRptReport reportView;
    private String viewName;
    private JetRptReport oriReportView;
    private JetRptReport initialView;
    private ReportCenter rptCenter;
    private JReportEngine reportViewEngine;
    private Hashtable linkReportEngines;
    private Hashtable detailReportEngines;
    private Vector subReportList = new Vector();

    private DataContainerNode rootNode;

    private MasterDetailInfo masterDetailInfo = null;
    private LinkRecordInfo linkRecordInfo = null;

    private Hashtable exclusiveSubReports = null;

    private ActionManagerForService actionManager = new ActionManagerForService(
	    15, 15);

    private HashMap browseFilters = null;
    private HashMap sortContainers = null;

    private ForceExpiredTable expiredTable = new ForceExpiredTable();
    private Hashtable sortInfoByOther = null;

    private GoToInfoCenter gotoInfoCenter = new GoToInfoCenter();

    private String engineKeyWord = String.valueOf(0);

    private Hashtable curValueLists = null;
    private Hashtable oriValueLists = null;

    private Hashtable sharedSubEngines = null;

    private byte dataFlags = 0;

    private static final int PREINIT_FLAG = 0x1;
    private static final int INIT_SUB_REPORT_FLAG = 0x2;
    private static final int INIT_RUN_FLAG = 0x4;

    private ReportViewListener listener = new ReportViewListener();
    private ReportSetActionResult actionResult;

    private JetRptReport cachedReport = null;

    private JetRptSubReport initialSubReport;

    public void setInitialSubReport(JetRptSubReport subRpt) {
	initialSubReport = subRpt;
    }

    public JetRptSubReport getInitialSubReport() {
	return initialSubReport;
    }

    public ReportViewCenter(JReportEngine reportViewEngine,
	    ReportCenter rptCenter, String viewName, JetRptReport oriReport) {
	rootNode = new DataContainerNode("\u0007Root_DataContainerNode\u0007");
	rootNode.createIndexTable();
	this.reportView = reportViewEngine.getReport();
	this.viewName = viewName;
	reportViewEngine.setReportViewCenter(this);
	this.rptCenter = rptCenter;
	this.reportViewEngine = reportViewEngine;
	this.oriReportView = oriReport;
    }

    @Override
    public String getRptName() {
	return rptCenter.getRptName();
    }

    public JetRptReport getReportView() {
	return reportView;
    }

    public void setReportView(JetRptReport reportView) {
	this.reportView = reportView;
    }

    @Override
    public JetRptReport getOriReportView() {
	return oriReportView;
    }

    public void setOriReportView(JetRptReport oriReportView) {
	this.oriReportView = oriReportView;
    }

    @Override
    public JetRptReport getInitialView() {
	return this.initialView;
    }

    @Override
    public String getViewName() {
	return viewName;
    }

    public ReportCenter getRptCenter() {
	return rptCenter;
    }

    public void setRptCenter(ReportCenter rptCenter) {
	this.rptCenter = rptCenter;
    }

    @Override
    public ActionManagerForService getActionManager() {
	return actionManager;
    }

    public boolean isRefreshed() {
	return refreshed[0];
    }

    public void setIsRefreshed(boolean refreshed) {
	this.refreshed[0] = refreshed;
    }

    public boolean[] getRefreshed() {
	return refreshed;
    }

    public void setRefreshed(boolean[] refreshed) {
	this.refreshed = refreshed;
    }

    public String getEngineKeyWord() {
	return engineKeyWord;
    }

    public void setEngineKeyWord(String engineKeyWord) {
	this.engineKeyWord = engineKeyWord;
    }

    public void setMasterDetailInfo(MasterDetailInfo info) {
	masterDetailInfo = info;
    }

    public MasterDetailInfo getMasterDetailInfo() {
	return masterDetailInfo;
    }

    public void setLinkRecordInfo(LinkRecordInfo info) {
	linkRecordInfo = info;
    }

    public LinkRecordInfo getLinkRecordInfo() {
	return linkRecordInfo;
    }

    public JReportEngine getReportViewEngine() {
	return reportViewEngine;
    }

    public void addLinkReportEngine(String compName, JREngine engine) {
	if (linkReportEngines == null) {
	    linkReportEngines = new Hashtable();
	}

	ArrayList engines = (ArrayList) linkReportEngines.get(compName);
	if (engines == null) {
	    engines = new ArrayList();
	    linkReportEngines.put(compName, engines);
	}
	engines.add(engine);
    }

    public void removeLinkReportEngine(String compName) {
	if (linkReportEngines != null) {
	    linkReportEngines.remove(compName);
	}
    }

    public JREngine getLinkReportEngine(String compName) {
	if (linkReportEngines == null) {
	    return null;
	}
	ArrayList engines = (ArrayList) linkReportEngines.get(compName);
	// the most recently added engine is returned
	return engines == null || engines.isEmpty() ? null
		: (JREngine) engines.get(engines.size() - 1);
    }

    public JREngine[] getAllLinkReportEngine() {
	Vector v = new Vector();
	if (linkReportEngines != null && !linkReportEngines.isEmpty()) {
	    Collection engines = linkReportEngines.values();
	    for (Iterator iter = engines.iterator(); iter.hasNext();) {
		ArrayList list = (ArrayList) iter.next();
		if (!list.isEmpty()) {
		    v.addAll(list);
		}
	    }
	}
	return (JREngine[]) v.toArray(new JREngine[0]);
    }

    public void addDetailReportEngine(String compName, JREngine engine) {
	if (detailReportEngines == null) {
	    detailReportEngines = new Hashtable();
	}
	detailReportEngines.put(compName, engine);
    }

    public void removeDetailReportEngine(String compName) {
	if (detailReportEngines != null) {
	    detailReportEngines.remove(compName);
	}
    }

    public JREngine getDetailReportEngine(String compName) {
	return detailReportEngines == null ? null
		: (JREngine) detailReportEngines.get(compName);
    }

    public JREngine[] getAllDetailReportEngine() {
	Vector v = new Vector();
	if (detailReportEngines != null) {
	    if (!detailReportEngines.isEmpty()) {
		Collection c = detailReportEngines.values();
		v.addAll(c);
	    }
	}
	return (JREngine[]) v.toArray(new JREngine[v.size()]);
    }

    public JSubReportEngine getSubReportEngine(String name) {
	return exclusiveSubReports == null ? null
		: (JSubReportEngine) exclusiveSubReports.get(name);
    }

    public Hashtable getMappingFields() {
	return mappingFields;
    }

    public void setMappingFields(Hashtable mappingFields) {
	this.mappingFields = mappingFields;
    }

    // type: 0 db fields, 1 parameters, 2 formulas, 3 constant formulas
    public Vector getMappingFields(int type) {
	Vector v = new Vector();
	Enumeration enumeration = mappingFields.keys();
	while (enumeration.hasMoreElements()) {
	    String dataContName = (String) enumeration.nextElement();
	    MappingFieldContainer mfc = (MappingFieldContainer) mappingFields
		    .get(dataContName);
	    switch (type) {
	    case 0:
		Tools.merge(v, mfc.getDbFields());
		break;

	    case 1:
		Tools.merge(v, mfc.getParamNames());
		break;

	    case 2:
		Tools.merge(v, mfc.getFormulaNames(0));
		break;

	    case 3:
		Tools.merge(v, mfc.getConstantFormulaNames());
		break;
	    }
	}
	return v;
    }

    public Vector getMappingFields(int type, String name) {
	MappingFieldContainer mfc = (MappingFieldContainer) mappingFields
		.get(name);
	if (mfc == null)
	    return new Vector();
	Vector v = null;
	switch (type) {
	case 0:
	    v = mfc.getDbFields();
	    break;

	case 1:
	    v = mfc.getParamNames();
	    break;

	case 2:
	    v = mfc.getFormulaNames(0);
	    break;

	case 3:
	    v = mfc.getConstantFormulaNames();
	}

	return v;
    }

    public void refreshDataContainer(Vector dataContNames) {

    }

    public void refreshDataSet() {

	rptCenter.getRptSetCenter().refreshDataSetCenter(this);
	refreshed[0] = true;
    }

    public DataContainerNode addDataContainerNode(String parentName,
	    String contName) {
	if (JRLog.isTrace(6)) {
	    JRLog.trace(6, "ReportViewCenter.addDataContainerNode()..., viewCenter: " //$NON-NLS-1$
		    + this + " engine: " + getReportViewEngine()); //$NON-NLS-1$
	    JRLog.trace(6, "parent=" + parentName + " chile=" //$NON-NLS-1$ //$NON-NLS-2$
		    + contName);
	}
	if (parentName == null) {
	    rootNode = new DataContainerNode(contName);
	    rootNode.createIndexTable();
	    return rootNode;
	}

	DataContainerNode parentNode = findContainerNode(rootNode, parentName);
	if (parentNode == null) {
	    return null;
	}
	DataContainerNode contNode = new DataContainerNode(contName);
	contNode.setParent(parentNode);
	parentNode.addChildren(contNode);

	return contNode;
    }

    private DataContainerNode findContainerNode(DataContainerNode parentNode,
	    String name) {
	boolean isTrace = JRLog.isTrace(6);
	if (isTrace) {
	    JRLog.trace(6,
		    "ReportViewCenter.findContainerNodeByName()... node=" //$NON-NLS-1$
			    + parentNode.getContainerName() + " contName: " //$NON-NLS-1$
			    + name);
	    JRLog.trace(6, "rptSetName: " //$NON-NLS-1$
		    + rptCenter.getRptSetCenter().getRptSetName());
	}
	DataContainerNode node = parentNode == null ? null : parentNode
		.findNodeByName(name);
	if (isTrace) {
	    JRLog.trace(6,
		    "End of findContainerNodeByName()... return: " + node); //$NON-NLS-1$
	}
	return node;
    }

    private void clearNodes(DataContainerNode parentNode) {
	if (parentNode == null)
	    return;

	DataContainerNode[] children = parentNode.getChildren();
	if (children == null || children.length == 0) {
	    parentNode.clear();
	} else {
	    for (int i = 0; i < children.length; i++) {
		clearNodes(children[i]);
		children[i].clear();
	    }
	}
    }

    public MappingFieldContainer getMappingFieldContainer(String dataContName) {
	return (MappingFieldContainer) mappingFields.get(dataContName);
    }

    public void setMappingFieldContainer(String dataContName,
	    MappingFieldContainer mfc) {
	mappingFields.put(dataContName, mfc);
    }

    public void clear() {
	if (mappingFields != null)
	    mappingFields.clear();
	clearNodes(rootNode);
	rootNode = null;
    }

    public Vector getDataSetMappingFields(int type, String dataSetName) {
	Vector v = new Vector();
	collectMappingFields(type, dataSetName, rootNode, v);
	return v;
    }

    private void collectMappingFields(int type, String dataSetName,
	    DataContainerNode parentNode, Vector v) {
	if (parentNode == null)
	    return;

	String contName = parentNode.getContainerName();

	JetRptDataContainer dc = (JetRptDataContainer) rptCenter
		.getRptSetCenter().getRptSet().nameToObject(contName);
	JetRptDataSet dataSet = (JetRptDataSet) ReportTools.getDataSet(dc);
	if (dataSet != null && dataSetName.equals(dataSet.getName())) {

	    MappingFieldContainer mfc = (MappingFieldContainer) mappingFields
		    .get(contName);
	    if (mfc != null) {
		// type: 0 db fields, 1 parameters, 2 formulas,
		// 3 constant formulas, 4 global formulas
		switch (type) {
		case 0:
		    Tools.merge(v, mfc.getDbFields());
		    break;

		case 1:
		    Tools.merge(v, mfc.getParamNames());
		    break;

		case 2:
		    Tools.merge(v, mfc.getFormulaNames(0));
		    break;

		case 3:
		    Tools.merge(v, mfc.getConstantFormulaNames());
		    break;

		case 4:
		    Tools.merge(v, mfc.getGlobalFormulaNames());
		    break;
		}
	    }
	}

	DataContainerNode[] children = parentNode.getChildren();
	if (children == null || children.length == 0)
	    return;

	for (int i = 0; i < children.length; i++) {
	    collectMappingFields(type, dataSetName, children[i], v);
	}
    }

    public List getDataSetCubeViewInfo(String instName) {
	List cubeViewInfos = new ArrayList();
	addCubeDimDescs(instName, rootNode, cubeViewInfos);

	return cubeViewInfos;
    }

    private void addCubeDimDescs(String instName,
	    DataContainerNode parentNode, List cubeViewInfos) {
	if (parentNode == null) {
	    return;
	}

	String contName = parentNode.getContainerName();

	JetRptDataContainer dc = (JetRptDataContainer) rptCenter
		.getRptSetCenter().getRptSet().nameToObject(contName);
	JetRptDataSet dataSet = (JetRptDataSet) ReportTools.getDataSet(dc);
	if (dataSet != null && instName.equals(dataSet.getInstName())) {

	    ContainerInfo contInfo = parentNode.getContainerInfo();
	    CubeViewInfo cubeViewInfo = contInfo.getCubeViewInfo();

	    if (cubeViewInfo != null) {
		List colViewInfos = cubeViewInfo.getColDimDescs();
		List rowViewInfos = cubeViewInfo.getRowDimDescs();
		List mViewInfos = cubeViewInfo.getMDimDescs();
		List addViewInfos = cubeViewInfo.getAddDimDescs();

		if (colViewInfos != null && !colViewInfos.isEmpty()) {
		    cubeViewInfos.addAll(colViewInfos);
		}

		if (rowViewInfos != null && !rowViewInfos.isEmpty()) {
		    cubeViewInfos.addAll(rowViewInfos);
		}

		if (mViewInfos != null && !mViewInfos.isEmpty()) {
		    cubeViewInfos.addAll(mViewInfos);
		}

		if (addViewInfos != null && !addViewInfos.isEmpty()) {
		    cubeViewInfos.addAll(addViewInfos);
		}

	    }

	}

	DataContainerNode[] children = parentNode.getChildren();
	if (children == null || children.length == 0)
	    return;

	for (int i = 0; i < children.length; i++) {
	    addCubeDimDescs(instName, children[i], cubeViewInfos);
	}
    }

    public Vector getUsedDataSet() {
	Vector dataSetNames = new Vector();
	JRLog.trace(6,
		"ReportViewCenter.getUsedDataSet()..., htMappingFields = " //$NON-NLS-1$
			+ mappingFields);

	Enumeration enumKeys = mappingFields.keys();

	while (enumKeys.hasMoreElements()) {
	    String containerName = (String) enumKeys.nextElement();
	    DataContainerNode parentNode = findContainerNode(rootNode,
		    containerName);
	    if (parentNode == null)
		continue;
	    JetRptDataSet dataSet = findDataSet(parentNode);
	    if (dataSet == null)
		continue;

	    String dataSetName = dataSet.getInstName();
	    if (!dataSetNames.contains(dataSetName)) {
		dataSetNames.addElement(dataSetName);
	    }
	}

	return dataSetNames;
    }

    public Vector getBindedDataSet() {
	Vector dataSetNames = new Vector();
	boolean isTrace = JRLog.isTrace(6);
	if (isTrace) {
	    Tools.logTrace(6,
		    "ReportViewCenter.getBindedDataSet()..., htMappingFields = " //$NON-NLS-1$
			    + mappingFields);
	}

	TreeIterator iter = new TreeIterator(rootNode, false);
	while (iter.hasNext()) {
	    DataContainerNode node = iter.next();
	    JetRptDataSet dataSet = findDataSet(node);
	    if (dataSet == null) {
		continue;
	    }

	    String dataSetName = dataSet.getInstName();
	    if (!dataSetNames.contains(dataSetName)) {
		dataSetNames.addElement(dataSetName);
	    }

	}

	return dataSetNames;
    }

    private JetRptDataSet findDataSet(DataContainerNode node) {
	String contName = node.getContainerName();
	JetRptDataContainer cont = (JetRptDataContainer) rptCenter
		.getRptSetCenter().getRptSet().nameToObject(contName);
	if (cont == null) {
	    return null;
	}
	boolean isDataInherit = cont.dataInherit == null ? true
		: cont.dataInherit.get();
	if (isDataInherit) {
	    if (node.getParent() != null) {
		return findDataSet(node.getParent());
	    } else {
		return null;
	    }
	} else {
	    return (JetRptDataSet) cont.dataSet.getObject();
	}
    }

    public Vector getPass1Formula(String dataSetName) {
	Vector v = new Vector();
	TreeIterator iter = new TreeIterator(rootNode, false);
	while (iter.hasNext()) {
	    DataContainerNode node = iter.next();
	    JetRptDataSet dataSet = findDataSet(node);
	    if (dataSet == null || !dataSet.getName().equals(dataSetName)) {
		continue;
	    }
	    MappingFieldContainer mfc = (MappingFieldContainer) mappingFields
		    .get(node.getContainerName());
	    if (mfc == null) {
		continue;
	    }
	    FormulaQueue formulaQueue = mfc.getFormulaQueue();
	    if (formulaQueue == null) {
		continue;
	    }

	    Vector pass1Fml = formulaQueue.getByRecordQueue(0);
	    Tools.merge(v, pass1Fml);
	}
	return v;
    }

    public Vector getConstantFormula(String dataSetName) {
	Vector v = new Vector();
	TreeIterator iter = new TreeIterator(rootNode, false);
	while (iter.hasNext()) {
	    DataContainerNode node = iter.next();
	    JetRptDataSet dataSet = findDataSet(node);
	    if (dataSet == null || !dataSet.getName().equals(dataSetName)) {
		continue;
	    }
	    MappingFieldContainer mfc = (MappingFieldContainer) mappingFields
		    .get(node.getContainerName());
	    if (mfc == null) {
		continue;
	    }
	    FormulaQueue formulaQueue = mfc.getFormulaQueue();
	    if (formulaQueue == null) {
		continue;
	    }

	    Vector constFml = formulaQueue.getConstFmlQueue();
	    Tools.merge(v, constFml);
	}
	return v;
    }

    public boolean useDataSet(String dataSetName) {
	Vector allDataSets = this.getUsedDataSet();
	if (allDataSets == null)
	    return false;

	for (int i = 0; i < allDataSets.size(); i++) {
	    if (dataSetName.equals((String) allDataSets.elementAt(i)))
		return true;
	}

	return false;
    }

    public JetRptDataSet getDataSet(String dataSetName) {
	return rptCenter.getRptSetCenter()
		.getRptSet().getDataSet(dataSetName);
    }

    public Hashtable getParameters() {
	JRLog.trace(6,
		"ReportViewCenter.getParameters()..., " + "rptName: " //$NON-NLS-1$
			+ rptCenter.getRptName() + " viewName: " + viewName); //$NON-NLS-1$
	Hashtable parameters = new Hashtable();
	TreeIterator iter = new TreeIterator(rootNode, false);
	while (iter.hasNext()) {
	    DataContainerNode node = iter.next();
	    String dataContName = node.getContainerName();
	    MappingFieldContainer mfc = (MappingFieldContainer) mappingFields
		    .get(dataContName);
	    if (mfc == null) {
		continue;
	    }
	    Hashtable param = mfc.getParamBuff();
	    if (param == null) {
		continue;
	    }
	    Enumeration enumKeys = param.keys();
	    while (enumKeys.hasMoreElements()) {
		String key = (String) enumKeys.nextElement();
		if (parameters.containsKey(key)) {
		    continue;
		}

		parameters.put(key, param.get(key));
	    }
	}

	JRLog.trace(6,
		"End of ReportViewCenter.getParameters(), return: " + parameters); //$NON-NLS-1$

	return parameters;
    }

    public FormulaQueue getFormulaQueue(String dataContName) {
	MappingFieldContainer mfc = (MappingFieldContainer) mappingFields
		.get(dataContName);
	if (mfc == null)
	    return null;
	else
	    return mfc.getFormulaQueue();
    }

    public JQuery getQuery(String dataContName) {
	DataContainerNode node = findContainerNode(rootNode, dataContName);
	if (node == null)
	    return null;
	return node.getQuery();
    }

    public void setContainerInfo(String dataContName, ContainerInfo ci) {
	DataContainerNode node = findContainerNode(rootNode, dataContName);
	if (node == null)
	    return;
	node.setContainerInfo(ci);
    }

    public ContainerInfo getContainerInfo(String dataContName) {
	DataContainerNode node = findContainerNode(rootNode, dataContName);
	if (node == null) {
	    JRLog.trace(6,
		    "view center get container info, return: null"); //$NON-NLS-1$
	    return null;
	}
	ContainerInfo ci = node.getContainerInfo();
	JRLog.trace(6,
		"view center get container info, return: " + ci); //$NON-NLS-1$
	return ci;
    }

    @Override
    public boolean canGetCubeCursor(String dataContName) {
	return reportViewEngine.canGetCubeCursor(dataContName);
    }

    public void setQuery(String dataContName, JQuery query) {
	DataContainerNode node = findContainerNode(rootNode, dataContName);
	if (node == null) {
	    return;
	}
	node.setQuery(query);
    }

    public JGroupQuery[] getAllQuery() {
	TreeIterator iter = new TreeIterator(rootNode, false);
	Vector v = new Vector();
	while (iter.hasNext()) {
	    JQuery query = iter.next().getQuery();
	    if (query != null) {
		v.addElement(query);
	    }
	}

	return (JGroupQuery[]) v.toArray(new JGroupQuery[0]);
    }

    public JetRptDataContainer getQueryDataContainer(JetRptObject jo) {
	if (jo == null)
	    return null;
	if (jo instanceof JetRptDataContainer
		&& containDataContainer(jo.getInstName()))
	    return (JetRptDataContainer) jo;

	JetRptDataContainer dataCont = ReportTools.getDataContainer(jo, false);
	return getQueryDataContainer(dataCont);
    }

    @Override
    public DataContainerNode getRootDataContainer() {
	return rootNode;
    }

    public String[] getAllDataContainerName() {
	JRLog.trace(6,
		"ReportViewCenter.getAllDataContainerName()... "); //$NON-NLS-1$
	Vector v = new Vector();
	TreeIterator iter = new TreeIterator(rootNode, false);
	while (iter.hasNext()) {
	    DataContainerNode node = iter.next();
	    v.addElement(node.getContainerName());
	}

	String[] allNames = (String[]) v.toArray(new String[v.size()]);
	if (JRLog.isTrace(6)) {
	    JRLog.trace(6,
		    "End of ReportViewCenter.getAllDataContainerName(), return: " //$NON-NLS-1$
			    + Tools.toString(allNames));
	}
	return allNames;
    }

    public String[] getAllDataContainerNames() {
	JRLog.trace(6,
		"ReportViewCenter.getAllDataContainerNames()... "); //$NON-NLS-1$
	Vector v = new Vector();
	TreeIterator iter = new TreeIterator(rootNode, false);
	while (iter.hasNext()) {
	    DataContainerNode node = iter.next();
	    v.addElement(node.getContainerName());
	}

	String[] allNames = (String[]) v.toArray(new String[0]);
	if (JRLog.isTrace(6)) {
	    JRLog.trace(6,
		    "End of ReportViewCenter.getAllDataContainerNames(), return: " //$NON-NLS-1$
			    + Tools.toString(allNames));
	}
	return allNames;
    }

    @Override
    public GroupModel getGroupModel(String dataContName) {
	JetRptDataContainer dataCont = (JetRptDataContainer) oriReportView
		.nameToObject(dataContName);
	Group group = null;
	try {
	    group = reportViewEngine.getGroupTree(dataCont, 0);
	} catch (JRScheduleException e) {
	    JRLog.trace(5, e);
	} catch (JRStopEngineException ee) {
	    JRLog.trace(5, ee);
	}
	return (group == null) ? null : group.getGroupModel();
    }

    public ContainerInfo[] getContainerInfos() {
	JRLog.trace(6,
		"ReportViewCenter.getContainerInfos()... "); //$NON-NLS-1$
	Vector v = new Vector();
	TreeIterator iter = new TreeIterator(rootNode, false);
	while (iter.hasNext()) {
	    ContainerInfo ci = iter.next().getContainerInfo();
	    if (ci != null) {
		v.addElement(ci);
	    }
	}

	ContainerInfo[] cis = (ContainerInfo[]) v.toArray(new ContainerInfo[v
		.size()]);
	if (JRLog.isTrace(6)) {
	    JRLog.trace(6,
		    "End of ReportViewCenter.getContainerInfos(), return: " //$NON-NLS-1$
			    + Tools.toString(cis));
	}
	return cis;
    }

    public String[] getChildrenDataContainerNames(String parentName) {
	DataContainerNode parentNode = findContainerNode(rootNode, parentName);
	if (parentNode == null) {
	    return null;
	}
	Vector v = new Vector();
	DataContainerNode[] children = parentNode.getChildren();
	if (children == null)
	    return null;

	String[] names = new String[children.length];
	for (int i = 0; i < children.length; i++) {
	    names[i] = children[i].getContainerName();
	}

	return names;
    }

    @Override
    public String[] getDescendant(String parentName) {
	DataContainerNode parentNode = findContainerNode(rootNode, parentName);
	if (parentNode == null) {
	    return null;
	}
	Vector v = new Vector();
	DataContainerNode[] children = parentNode.getChildren();
	if (children == null) {
	    return null;
	}

	for (int i = 0; i < children.length; i++) {
	    children[i].getDescendant(v);
	}
	String[] names = new String[v.size()];
	for (int i = 0; i < v.size(); i++) {
	    names[i] = ((DataContainerNode) v.elementAt(i)).getContainerName();
	}
	return names;
    }

    public boolean containDataContainer(String dataContName) {
	if (rootNode == null) {
	    return false;
	} else {
	    return rootNode.contains(dataContName);
	}
    }

    public void removeDataContainer(String dataContName) {
	JRLog.trace(6,
		"ReportViewCenter.removeDataContainer()..., " //$NON-NLS-1$
			+ "name: " + dataContName); //$NON-NLS-1$
	logStructure(rootNode);
	if (rootNode == null) {
	    return;
	}
	DataContainerNode node = findContainerNode(rootNode, dataContName);
	if (node == null) {
	    return;
	}
	TreeIterator iter = new TreeIterator(node, true);
	while (iter.hasNext()) {
	    DataContainerNode n = iter.next();
	    DataContainerNode parent = n.getParent();
	    n.clear();
	    if (parent != null) {
		parent.removeChildren(n);
	    }
	}
	logStructure(rootNode);
	JRLog.trace(6,
		"End of ReportViewCenter.removeDataContainer()..."); //$NON-NLS-1$
    }

    private void logStructure(DataContainerNode node) {
	if (node == null) {
	    return;
	}
	JRLog.trace(6,
		"structure of " + node.getContainerName()); //$NON-NLS-1$
	TreeIterator iter = new TreeIterator(node, false);
	while (iter.hasNext()) {
	    DataContainerNode n = iter.next();
	    JRLog.trace(6,
		    new String(new char[n.getLevel() * 2]));
	    JRLog.trace(6, n.getContainerName());
	}
    }

    public boolean hasData(String contName) {
	int start = 0;
	DataSetCenter dsc = getRptCenter().getRptSetCenter()
		.getDataSetCenter(contName);
	return dsc == null ? false : dsc.hasData();
    }

    public void addSubReport(JetRptSubReport subRpt) {
	subReportList.addElement(subRpt);
    }

    public JetRptSubReport[] getSubReports() {
	Vector v = null;
	v = reportViewEngine.getRptSubReports();

	return v == null ? new JetRptSubReport[0] : (JetRptSubReport[]) v
		.toArray(new JetRptSubReport[0]);
    }

    public synchronized void clearMem() {
	if (mappingFields != null) {
	    Enumeration enum1 = mappingFields.keys();
	    while (enum1.hasMoreElements()) {
		String nodeName = (String) enum1.nextElement();
		MappingFieldContainer mfc = (MappingFieldContainer) mappingFields
			.get(nodeName);
		mfc.clearMem();
	    }

	    mappingFields.clear();
	}

	if (actionManager != null) {
	    actionManager.clearStack();
	    actionManager = null;
	}

	if (refreshed != null) {
	    refreshed = null;
	}

	if (reportView != null) {

	    if (reportView != oriReportView) {
		reportView.clearReport();
	    }
	    reportView = null;
	}

	if (initialView != null) {
	    if (initialView != oriReportView) {
		initialView.clearReport();
	    }
	    initialView = null;
	}

	oriReportView = null;
	rptCenter = null;
	reportViewEngine = null;

	if (linkReportEngines != null) {
	    Enumeration enum1 = linkReportEngines.keys();
	    while (enum1.hasMoreElements()) {
		String compName = (String) enum1.nextElement();
		ArrayList jrengines = (ArrayList) linkReportEngines
			.get(compName);
		if (jrengines == null || jrengines.isEmpty())
		    continue;

		JREngine drillEngine = (JREngine) jrengines.get(0);

		boolean needExit = !drillEngine.isDhtmlInteract();

		if (needExit) {
		    for (Iterator iter = jrengines.iterator(); iter.hasNext();) {
			drillEngine = (JREngine) iter.next();
			JRptSetEngine jre = drillEngine.getRptSetEngine();
			JetRptReportSet rptSet = jre == null ? null : jre
				.getReportSet();
			JetUUniverse universe = jre == null ? null : jre
				.getUniverse();

			drillEngine.exit();

			if (rptSet != null) {
			    rptSet.setUniverse(null);
			    rptSet.free();
			}

			if (universe != null) {
			    universe.free();
			}
			drillEngine = null;
		    }

		}
		jrengines.clear();
	    }

	    if (linkReportEngines != null) {
		linkReportEngines.clear();
		linkReportEngines = null;
	    }

	}

	if (detailReportEngines != null) {
	    if (detailReportEngines != null) {
		detailReportEngines.clear();
		detailReportEngines = null;
	    }
	}

	if (subReportList != null) {
	    subReportList.clear();
	    subReportList = null;
	}

	if (rootNode != null) {
	    clearNodes(rootNode);
	    rootNode = null;
	}

	if (masterDetailInfo != null) {
	    masterDetailInfo = null;
	}

	if (linkRecordInfo != null) {
	    linkRecordInfo = null;
	}

	if (exclusiveSubReports != null && !exclusiveSubReports.isEmpty()) {
	    Enumeration enum1 = exclusiveSubReports.keys();
	    while (enum1.hasMoreElements()) {
		Object rptName = enum1.nextElement();
		JSubReportEngine jse = (JSubReportEngine) exclusiveSubReports
			.get(rptName);
		JSubRptSetEngine engine = (JSubRptSetEngine) jse
			.getReportViewCenter().getRptCenter().getRptSetCenter()
			.getRptSetEngine();
		engine.clearMem();
	    }
	    if (exclusiveSubReports != null) {
		exclusiveSubReports.clear();
	    }
	}

	exclusiveSubReports = null;

	if (sharedSubEngines != null) {
	    Enumeration enum1 = sharedSubEngines.keys();
	    while (enum1.hasMoreElements()) {
		Object key = enum1.nextElement();
		JSubRptSetEngine jse = (JSubRptSetEngine) sharedSubEngines
			.get(key);
		jse.clearMem();
	    }

	    if (sharedSubEngines != null) {
		sharedSubEngines.clear();
		sharedSubEngines = null;
	    }
	}

	if (subRptInfo != null) {
	    subRptInfo.clear();
	    subRptInfo = null;
	}

	clearDrillPathInfos();

	clearSubRptShareMap();

	if (conditionExpander != null) {
	    conditionExpander.reset();
	    conditionExpander = null;
	}
    }

    void clearParamBuffers() {
	if (mappingFields != null && !mappingFields.isEmpty()) {

	    Enumeration enum1 = mappingFields.keys();
	    while (enum1.hasMoreElements()) {
		String nodeName = (String) enum1.nextElement();
		MappingFieldContainer mfc = (MappingFieldContainer) mappingFields
			.get(nodeName);
		if (mfc.getParamBuff() != null) {

		    mfc.getParamBuff().clear();
		}
	    }
	}
    }

    void resetView() {
	if (mappingFields != null) {
	    Enumeration enum1 = mappingFields.keys();

	    // clear each MappingFieldContainer
	    while (enum1.hasMoreElements()) {
		String nodeName = (String) enum1.nextElement();
		MappingFieldContainer mfc = (MappingFieldContainer) mappingFields
			.get(nodeName);
		mfc.clearMem();
	    }

	    mappingFields.clear();
	}

	if (actionManager != null) {
	    actionManager.clearStack();
	    actionManager = new ActionManagerForService(100, 100);
	}

	if (refreshed != null) {
	    refreshed = new boolean[] { false };
	}

	JetRptReport oReport = getRptCenter().getRptSetCenter()
		.getRptSetEngine().getReportSet()
		.getReportView(getRptCenter().getRptName(), getViewName(), false);

	if (oReport != oriReportView) {
	    oriReportView.clearReport();
	    oriReportView = oReport;
	}

	if (reportView != null && reportView != oriReportView) {
	    reportView.clearReport();
	    reportView = oriReportView;
	}

	if (rptCenter.getRptSetCenter().getRptSetEngine().isDHTML()) {
	    if (initialView != null) {
		initialView.clearReport();
	    }
	}

	if (linkReportEngines != null) {

	    Enumeration enum1 = linkReportEngines.keys();
	    while (enum1.hasMoreElements()) {
		String compName = (String) enum1.nextElement();
		ArrayList jrengines = (ArrayList) linkReportEngines
			.get(compName);
		if (jrengines == null || jrengines.isEmpty())
		    continue;

		for (Iterator iter = jrengines.iterator(); iter.hasNext();) {

		    JREngine drillEngine = (JREngine) iter.next();
		    drillEngine.exit();
		}
		jrengines.clear();
	    }

	    if (linkReportEngines != null) {
		linkReportEngines.clear();
		linkReportEngines = null;
	    }

	}

	if (detailReportEngines != null) {

	    Enumeration enum1 = detailReportEngines.keys();
	    while (enum1.hasMoreElements()) {
		String compName = (String) enum1.nextElement();
		JREngine jtmp = (JREngine) detailReportEngines.get(compName);
		jtmp.exit();
	    }

	    detailReportEngines.clear();
	    detailReportEngines = null;
	}

	if (subReportList != null) {
	    subReportList.clear();
	    subReportList = new Vector();
	}

	if (rootNode != null) {
	    clearNodes(rootNode);
	    rootNode = new DataContainerNode("\u0007Root_DataContainerNode\u0007");
	    rootNode.createIndexTable();
	}

	if (masterDetailInfo != null) {
	    masterDetailInfo = null;
	}

	if (linkRecordInfo != null) {
	    linkRecordInfo = null;
	}

	if (exclusiveSubReports != null && !exclusiveSubReports.isEmpty()) {
	    Enumeration enum1 = exclusiveSubReports.keys();
	    while (enum1.hasMoreElements()) {
		Object rptName = enum1.nextElement();
		JSubReportEngine jse = (JSubReportEngine) exclusiveSubReports
			.get(rptName);
		JSubRptSetEngine engine = (JSubRptSetEngine) jse
			.getReportViewCenter().getRptCenter().getRptSetCenter()
			.getRptSetEngine();
		engine.clearMem();
	    }

	    exclusiveSubReports.clear();
	    exclusiveSubReports = null;
	}

	if (sharedSubEngines != null) {
	    Enumeration enum1 = sharedSubEngines.keys();
	    while (enum1.hasMoreElements()) {
		Object key = enum1.nextElement();
		JSubRptSetEngine jse = (JSubRptSetEngine) sharedSubEngines
			.get(key);
		jse.clearMem();
	    }

	    sharedSubEngines.clear();
	    sharedSubEngines = null;
	}

	if (subRptInfo != null) {
	    subRptInfo.clear();
	    subRptInfo = null;
	}
	clearDrillPathInfos();

	if (conditionExpander != null) {
	    conditionExpander.reset();
	    conditionExpander = null;
	}
    }

    @Override
    public IBooleanExpression getBrowseFilter(String dataContName) {

	DashboardEnv dashboardEnv = getReportViewEngine().getRptSetEngine()
		.getDashboardEnv();
	return dashboardEnv == null ? (browseFilters == null ? null
		: (IBooleanExpression) browseFilters.get(dataContName))
		: dashboardEnv.getBrowseFilter(dataContName);
    }

    @Override
    public void setBrowseFilter(String dataContName,
	    IBooleanExpression filterInfo) {
	if (browseFilters == null) {
	    browseFilters = new HashMap();
	}

	if (filterInfo == null) {
	    browseFilters.remove(dataContName);
	} else {
	    browseFilters.put(dataContName, filterInfo);
	}
    }

    @Override
    public HashMap getBrowseFilters() {
	return browseFilters;
    }

    public void setBrowseFiters(HashMap filters) {
	browseFilters = filters;
    }

    @Override
    public JetRptSortContainer getBrowseSortContainer(String objName) {
	DashboardEnv dashboardEnv = getReportViewEngine().getRptSetEngine()
		.getDashboardEnv();

	return dashboardEnv == null ? (sortContainers == null ? null
		: (JetRptSortContainer) sortContainers.get(objName))
		: dashboardEnv.getBrowseSort(objName);
    }

    @Override
    public void setBrowsSortContainer(String objName,
	    JetRptSortContainer sortContainer) {
	if (sortContainers == null) {
	    sortContainers = new HashMap();
	}

	if (sortContainer == null) {
	    sortContainers.remove(objName);
	} else {
	    sortContainers.put(objName, sortContainer);
	}
    }

    @Override
    public HashMap getRptSortContainers() {
	return sortContainers;
    }

    public void setRptSortContainers(HashMap orders) {
	sortContainers = orders;
    }

    public GoToInfo getGotoInfo(String objName) {
	return gotoInfoCenter.getGoToInfo(objName);
    }

    @Override
    public GoToInfoCenter getGotoInfoCenter() {
	return gotoInfoCenter;
    }

    public void removeGoToInfo(String objName) {
	gotoInfoCenter.removeGoToInfo(objName);
    }

    public void removeSortContainer(String objName) {
	if (sortContainers != null) {
	    sortContainers.remove(objName);
	}
    }

    public Hashtable getSortInfoByOther() {
	return sortInfoByOther;
    }

    public void addSortInfoByOther(String colInstName, SortInfo sortVector) {
	if (sortInfoByOther == null) {
	    sortInfoByOther = new Hashtable();
	}

	sortInfoByOther.put(colInstName, sortVector);

    }

    public DimensionNameManager getDimensionNameManager(String compName) {
	return rptCenter.getRptSetCenter().getDimensionNameManager(compName);
    }

    public JReportEngine getRptViewEngine(String reportViewID)
	    throws JRSInvalidParameterException {
	if (reportViewID == null || reportViewID.length() == 0) {
	    return reportViewEngine;
	}

	StringTokenizer st = new StringTokenizer(reportViewID, String.valueOf('\u0007'));
	JReportEngine rptViewEngine = resolveViewEngine(st);
	if (rptViewEngine == null) {
	    throw new JRSInvalidParameterException(
		    220026,
		    new String[] { reportViewID }, null);
	}

	return rptViewEngine;
    }

    // entry types: 0 this view, 1 shared sub report, 2 exclusive sub report
    private JReportEngine resolveViewEngine(StringTokenizer st) {
	JReportEngine engine = null;
	if (!st.hasMoreElements()) {
	    return reportViewEngine;
	}

	int entryType = Integer.parseInt(st.nextToken());
	switch (entryType) {
	case 2: {
	    String subRptName = st.nextToken();
	    engine = getSubReportEngine(subRptName);
	    break;
	}

	case 1: {
	    String sharedSubRptSetFullPath = st.nextToken();
	    String sharedSubRptName = st.nextToken();
	    String sharedSubViewName = st.nextToken();

	    JRptSetEngine mainRptSetEngine = isSubReportEngine() ? ((JSubRptSetEngine) rptCenter
		    .getRptSetCenter().getRptSetEngine()).getMainRptSetEngine()
		    : rptCenter.getRptSetCenter().getRptSetEngine();
	    JSubRptSetEngine subRptSetEngine = getSharedSubRptSetEngine(sharedSubRptSetFullPath);
	    engine = subRptSetEngine.getViewEngine(sharedSubRptName,
		    sharedSubViewName);
	    break;
	}
	case 0:
	    engine = reportViewEngine;
	    break;
	default:
	    return null;
	}

	if (engine == null) {
	    return null;
	}
	return engine.getReportViewCenter().resolveViewEngine(st);
    }

    public String[] getHasBrowseFilterSortDataContainer() {
	Vector v = new Vector();
	if (browseFilters != null && browseFilters != null
		&& !browseFilters.isEmpty()) {
	    Set names = browseFilters.keySet();
	    for (Iterator iter = names.iterator(); iter.hasNext();) {
		String name = (String) iter.next();
		if (!v.contains(name)) {
		    v.addElement(name);
		}
	    }
	}
	if (sortContainers != null && sortContainers != null
		&& !sortContainers.isEmpty()) {
	    Set names = sortContainers.keySet();
	    for (Iterator iter = names.iterator(); iter.hasNext();) {
		String name = (String) iter.next();
		if (!v.contains(name)) {
		    v.addElement(name);
		}
	    }
	}

	return (String[]) v.toArray(new String[v.size()]);
    }

    private class TreeIterator {
	private int position = 0;

	private Vector nodes = null;

	TreeIterator(DataContainerNode node, boolean postOrder) {
	    nodes = new Vector();
	    collect(node, postOrder);
	}

	void collect(DataContainerNode parentNode, boolean postOrder) {
	    if (parentNode == null)
		return;
	    if (!postOrder) {
		nodes.addElement(parentNode);
	    }
	    DataContainerNode[] children = parentNode.getChildren();
	    if (children != null) {
		for (int i = 0; i < children.length; i++) {
		    collect(children[i], postOrder);
		}
	    }
	    if (postOrder) {
		nodes.addElement(parentNode);
	    }
	}

	boolean hasNext() {
	    return position < nodes.size();
	}

	DataContainerNode next() {
	    return (DataContainerNode) nodes.elementAt(position++);
	}
    }

    // dataMode: 0 current values, 1 original values
    public List getValueList(String dataContainer, String fieldName,
	    int startIndex, int listCount, int dataMode, boolean requery)
	    throws JRScheduleException {
	boolean isNew = false;
	JetObject container = reportView.nameToObject(dataContainer);
	ValueListInfo valueList = null;
	if (curValueLists == null) {
	    curValueLists = new Hashtable();
	}

	if (oriValueLists == null) {
	    oriValueLists = new Hashtable();
	}

	Hashtable list = null;
	Hashtable oriList = null;
	boolean isOriMode = dataMode == 1;
	if (!isOriMode) {
	    list = (Hashtable) curValueLists.get(dataContainer);
	    if (list != null) {
		valueList = (ValueListInfo) list.get(fieldName);
	    } else {
		list = new Hashtable();
		curValueLists.put(dataContainer, list);
	    }
	} else {
	    oriList = (Hashtable) oriValueLists.get(dataContainer);
	    if (oriList != null) {
		valueList = (ValueListInfo) oriList.get(fieldName);
	    } else {
		oriList = new Hashtable();
		oriValueLists.put(dataContainer, oriList);
	    }
	}

	if (valueList == null) {
	    JDbBufferData data = null;
	    try {
		data = reportViewEngine.getValueList((JetRptDataContainer) container,
			fieldName, isOriMode, requery);
	    } catch (JRScheduleException re) {
		throw new JRScheduleException(
			250025,
			new String[] { dataContainer }, re);
	    } catch (JRStopEngineException ree) {
		throw new JRScheduleException(
			250025,
			new String[] { dataContainer }, ree);
	    }

	    if (data != null) {
		valueList = new ValueListInfo(data);
		if (dataMode == 0) {
		    list.put(fieldName, valueList);
		} else {
		    oriList.put(fieldName, valueList);
		}

		isNew = true;
	    }
	}

	if (valueList == null) {
	    return null;
	}
	if (valueList != null) {
	    JDbBufferCursor cursor = valueList.getCursor();
	    JRecord record = null;
	    try {
		record = cursor.createRecord();
	    } catch (DSException e1) {
		throw new JRScheduleException(
			220021,
			new String[] { dataContainer }, e1);
	    }

	    List cache = valueList.getListBuffer();

	    int size = cache.size();

	    if (size < listCount + startIndex) {
		try {
		    for (int i = 0; i < listCount + startIndex - size; i++) {
			if (cursor.next()) {
			    record.setPosition(cursor.getPosition());
			    record.refresh();
			    cache.add(record.getCell(0).clone());
			} else
			    break;
		    }

		} catch (DSException dsEx) {
		    throw new JRScheduleException(
			    220022,
			    new String[] { dataContainer }, dsEx);
		}
	    }
	}

	ArrayList result = new ArrayList();
	if (isNew) {
	    result.add("0"); //$NON-NLS-1$
	} else {
	    result.add("1"); //$NON-NLS-1$
	}

	result.add(String.valueOf(valueList.getListBuffer().size()));

	for (int i = startIndex; i < listCount + startIndex
		&& i < valueList.getListBuffer().size(); i++) {
	    result.add(valueList.getListBuffer().get(i));
	}

	return result;
    }

    public void clearOriValueList() {
	if (oriValueLists != null) {
	    Enumeration enum1 = oriValueLists.keys();
	    while (enum1.hasMoreElements()) {
		String contName = (String) enum1.nextElement();
		Hashtable list = (Hashtable) oriValueLists.get(contName);
		Enumeration lists = list.keys();
		while (lists.hasMoreElements()) {
		    list.get(lists.nextElement());
		}

		list.clear();
		list = null;
	    }

	    oriValueLists.clear();
	}
    }

    public void clearCurVauleList() {
	if (curValueLists != null) {
	    Enumeration enum1 = curValueLists.keys();
	    while (enum1.hasMoreElements()) {
		String contName = (String) enum1.nextElement();
		Hashtable list = (Hashtable) curValueLists.get(contName);
		Enumeration lists = list.keys();
		while (lists.hasMoreElements()) {
		    list.get(lists.nextElement());
		}

		list.clear();
		list = null;
	    }

	    curValueLists.clear();
	}
    }

    public void removeOriValueList(String dataContName) {
	if (oriValueLists != null) {
	    Hashtable list = (Hashtable) oriValueLists.remove(dataContName);
	    if (list != null) {
		list.clear();
		list = null;
	    }
	}
    }

    public void removeCurVauleList(String dataContName) {
	if (curValueLists != null) {
	    Hashtable list = (Hashtable) curValueLists.remove(dataContName);
	    if (list != null) {
		list.clear();
		list = null;
	    }
	}
    }

    public void mergeOriValueListWithCur(String dataContName) {
	if (oriValueLists != null && curValueLists != null) {
	    Enumeration enum1 = curValueLists.keys();
	    while (enum1.hasMoreElements()) {
		String contName = (String) enum1.nextElement();
		Hashtable list = (Hashtable) curValueLists.get(contName);
		Hashtable oriList = (Hashtable) oriValueLists.get(contName);
		if (oriList != null) {
		    // add the current value lists that are missing in the original ones
		    Enumeration enum2 = list.keys();
		    while (enum2.hasMoreElements()) {
			String fieldName = (String) enum2.nextElement();
			if (!oriList.containsKey(fieldName)) {
			    if (list.containsKey(fieldName)) {
				oriList.put(fieldName, list.get(fieldName));
			    }
			}
		    }
		} else {
		    oriValueLists.put(contName, list);
		}
	    }
	}

	clearCurVauleList();
    }

    public void removeRelatedOriVlList(String name) {
	oriValueLists.remove(name);
    }

    public void removeRelatedCurVlList(String name) {
	curValueLists.remove(name);
    }

    public void setPreinit() {
	this.dataFlags |= PREINIT_FLAG;
    }

    public void setInitSubReport() {
	this.dataFlags |= INIT_SUB_REPORT_FLAG;
    }

    public void setInitRun() {
	this.dataFlags |= INIT_RUN_FLAG;
    }

    public boolean hasPreinit() {
	return (this.dataFlags & PREINIT_FLAG) != 0;
    }

    public boolean hasInitSubReport() {
	return (this.dataFlags & INIT_SUB_REPORT_FLAG) != 0;
    }

    public boolean hasInitRun() {
	return (this.dataFlags & INIT_RUN_FLAG) != 0;
    }

    private SubReportInfo subRptInfo = null;
    private IntKeyHashtable subRptInfoMap;
    private HashMap subRptShareMap;
    private Map drillPathInfos;

    public void setSubRptInfo(SubReportInfo subReportInfo) {
	subRptInfo = subReportInfo;
    }

    public SubReportInfo getSubRptInfo() {
	return subRptInfo;
    }

    public void setUpSubRptInfoMap() {
	if (subRptInfo == null) {
	    return;
	}

	if (subRptInfoMap == null) {
	    subRptInfoMap = new IntKeyHashtable();
	}

	ITreeIterator iter = new PreOrderIterator(subRptInfo);
	if (iter.hasNext()) {
	    iter.next();
	}
	while (iter.hasNext()) {
	    SubReportInfo sri = (SubReportInfo) iter.next();
	    JetRptSubReport srpt = sri.getSubReport();
	    subRptInfoMap.put(srpt.hashCode(), sri);
	}

    }

    public SubReportInfo getSubRptInfo(int key) {
	if (subRptInfoMap == null) {
	    return null;
	}

	return (SubReportInfo) subRptInfoMap.get(key);
    }

    public void clearSubRptInfoMap() {
	if (subRptInfoMap != null) {
	    subRptInfoMap.clear();
	    subRptInfoMap = null;
	}
    }

    public void setUpSubRptShareMap() {
	if (subRptInfo == null) {
	    return;
	}

	if (subRptShareMap == null) {
	    subRptShareMap = new HashMap();
	}

	ITreeIterator iter = new PreOrderIterator(subRptInfo);
	if (iter.hasNext()) {
	    iter.next();
	}
	while (iter.hasNext()) {
	    SubReportInfo sri = (SubReportInfo) iter.next();
	    SubReportInfo oSri = (SubReportInfo) sri.getParent();
	    JetRptSubReport osrpt = sri.getSubReport();
	    JSubReportEngine parentViewEngine = oSri.getSubRptViewEngine();
	    String key = null;
	    if (parentViewEngine != null) {
		key = parentViewEngine.toString()
			+ "_" + osrpt.getInstName();
	    } else {
		key = osrpt.getInstName();
	    }
	    boolean isShared = sri.isShared();
	    subRptShareMap.put(key, new Boolean(isShared));
	}
    }

    public boolean isShared(String parentName) {
	if (subRptShareMap == null) {
	    return false;
	}

	Boolean result = (Boolean) subRptShareMap.get(parentName);
	if (result == null) {
	    return false;
	} else {
	    return result.booleanValue();
	}
    }

    private void clearSubRptShareMap() {
	if (subRptShareMap != null) {
	    subRptShareMap.clear();
	    subRptShareMap = null;
	}
    }

    private JetRptReportSet cloneReportSet(JetRptReportSet reportSet) {
	long s = System.currentTimeMillis();
	JetRptReportSet rs = (JetRptReportSet) reportSet.deepDupWithName();
	rs.setPath(reportSet.getPath());
	rs.setFullFileName(reportSet.getFullFileName());
	rs.createNamingSystem();
	rs.afterInit();
	JRLog.trace(
		6,
		"####clone reportset: " + (System.currentTimeMillis() - s) + " : " + reportSet.hashCode()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	return rs;
    }

    private void initSharedSubReport(JRptSetEngine rptSetEnging,
	    SubReportInfo sri, JReportEngine parentViewEngine)
	    throws EngingPreinitException {
	if (sharedSubEngines == null) {

	    sharedSubEngines = new Hashtable();
	}
	JetRptSubReport srpt = sri.getSubReport();
	JetRptReportSet srptSet = sri.getRptSet();
	String srptSetName = sri.getSubRptSetName();
	String srptSetFullPath = sri.getSubRptSetFullPath();
	String srptName = sri.getSubRptName();

	JSubRptSetEngine subRptSetEngine = getSharedSubRptSetEngine(srptSetName);
	JSubReportEngine subViewEngine = null;
	if (subRptSetEngine == null) {

	    JetRptReportSet cRptSet = rptSetEnging
		    .removeSubRptSet(srptSetFullPath);
	    if (cRptSet == null) {

		cRptSet = cloneReportSet(srptSet);
	    }

	    subRptSetEngine = new JSubRptSetEngine(parentViewEngine,
		    reportViewEngine, srptSetFullPath, cRptSet, true);
	    subRptSetEngine.setRSDKey(rptSetEnging.isRsd()
		    || rptSetEnging.isBurstingRsd() ? sri.getRsdIndex()
		    : rptSetEnging.genRSDKey());

	    int rsdIndex = 0;
	    if (parentViewEngine.getRptSetEngine().isRsd()) {
		rsdIndex = sri.getRsdIndex();

		subRptSetEngine.setRSDInfoForRptSet(parentViewEngine
			.getRptSetEngine().getRSDInfo()
			.getRSDInfoForRptSet(rsdIndex));
	    }

	    ReportSetCenter rsc = new ReportSetCenter(subRptSetEngine);
	    rsc.setRsdIndex(rsdIndex);
	    rsc.setRptSetName(srptSetName);

	    cRptSet
		    .setUniverse(parentViewEngine.getRptSetEngine().getUniverse());

	    subRptSetEngine.setReportSetCenter(rsc);
	    subRptSetEngine.setSingleThread(parentViewEngine.getRptSetEngine()
		    .isSingleThread());

	    sharedSubEngines.put(srptSetName, subRptSetEngine);

	}

	JRLog.trace(6, "Create Shared SubReport Engine: " //$NON-NLS-1$
		+ subViewEngine);
	subViewEngine = subRptSetEngine.initSubViewEngine(srpt,
		null);
	sri.setSubRptSetEngine(subRptSetEngine);
	sri.setSubRptViewEngine(subViewEngine);
	if (subViewEngine != null) {
	    SubReportInfo oSRI = (SubReportInfo) sri.getParent();
	    JRptSetEngine pRSEngine = oSRI.getSubRptSetEngine();
	    if (pRSEngine == null) {
		pRSEngine = rptSetEnging;
	    }
	    JetRptSubReport psr = (JetRptSubReport) pRSEngine
		    .getReportSetCenter().getRptSet()
		    .nameToObject(srpt.getInstName());
	    subViewEngine.getReportViewCenter().setInitialSubReport(psr);
	}
    }

    private void initExclusiveSubReport(JRptSetEngine rptSetEnging,
	    SubReportInfo sri, JReportEngine parentViewEngine)
	    throws EngingPreinitException {
	if (exclusiveSubReports == null) {
	    exclusiveSubReports = new Hashtable();
	}

	JetRptReportSet srptSet = sri.getRptSet();
	JetRptSubReport srpt = sri.getSubReport();
	String srptFullPath = sri.getSubRptSetFullPath();

	String srptSetName = sri.getSubRptSetName();
	JetRptReport srptView = null;
	JSubReportEngine subViewEngine = getSubReportEngine(srpt.getInstName());

	JSubRptSetEngine subRptSetEngine = null;
	if (subViewEngine != null) {
	    subRptSetEngine = (JSubRptSetEngine) subViewEngine.getRptSetEngine();
	} else {
	    JetRptReportSet cRptSet = rptSetEnging
		    .removeSubRptSet(srptFullPath);

	    if (cRptSet == null) {
		cRptSet = cloneReportSet(srptSet);
	    }

	    subRptSetEngine = new JSubRptSetEngine(parentViewEngine,
		    reportViewEngine, srptFullPath, cRptSet, false);
	    subRptSetEngine.setRSDKey(rptSetEnging.isRsd()
		    || rptSetEnging.isBurstingRsd() ? sri.getRsdIndex()
		    : rptSetEnging.genRSDKey());

	    int rsdIndex = 0;
	    if (parentViewEngine.getRptSetEngine().isRsd()) {
		rsdIndex = sri.getRsdIndex();
		subRptSetEngine.setRSDInfoForRptSet(parentViewEngine
			.getRptSetEngine().getRSDInfo()
			.getRSDInfoForRptSet(rsdIndex));
	    }

	    ReportSetCenter rsc = new ReportSetCenter(subRptSetEngine);
	    rsc.setRsdIndex(rsdIndex);
	    rsc.setRptSetName(srptSetName);

	    // Tell the new report set to use parent's universe.
	    cRptSet.setUniverse(parentViewEngine.getRptSetEngine().getUniverse());

	    subRptSetEngine.setReportSetCenter(rsc);
	    subRptSetEngine.setSingleThread(parentViewEngine.getRptSetEngine()
		    .isSingleThread());
	}

	if (subViewEngine == null) {
	    JRLog.trace(6, "Create Non-Shared SubReport Engine:" //$NON-NLS-1$
		    + subViewEngine);
	    subViewEngine = subRptSetEngine
		    .initSubViewEngine(srpt, this);

	    exclusiveSubReports.put(srpt.getInstName(), subViewEngine);

	}
	sri.setSubRptSetEngine(subRptSetEngine);
	sri.setSubRptViewEngine(subViewEngine);
	if (subViewEngine != null) {
	    SubReportInfo oSRI = (SubReportInfo) sri.getParent();
	    JRptSetEngine pRSEngine = oSRI.getSubRptSetEngine();
	    if (pRSEngine == null) {
		pRSEngine = rptSetEnging;
	    }
	    JetRptSubReport psr = (JetRptSubReport) pRSEngine
		    .getReportSetCenter().getRptSet()
		    .nameToObject(srpt.getInstName());
	    subViewEngine.getReportViewCenter().setInitialSubReport(psr);
	}
    }

    public void initSubReportEngine(JRptSetEngine rptSetEnging,
	    SubReportInfo sri, JReportEngine parentViewEngine, boolean isShared)
	    throws EngingPreinitException {
	if (sri == null) {
	    return;
	}
	if (isShared) {
	    initSharedSubReport(rptSetEnging, sri, parentViewEngine);
	} else {
	    initExclusiveSubReport(rptSetEnging, sri, parentViewEngine);
	}
    }

    public JSubRptSetEngine getSharedSubRptSetEngine(String fullPath) {
	return sharedSubEngines == null ? null
		: (JSubRptSetEngine) sharedSubEngines.get(fullPath);
    }

    public JSubReportEngine getSharedSubReportEngine(JetRptSubReport subRpt) {
	String reportSetName = subRpt.reportSet.get();
	String reportName = subRpt.report.get();
	String reportViewName = subRpt.view.get();
	JSubRptSetEngine subRptSetEngine = getSharedSubRptSetEngine(reportSetName);
	if (subRptSetEngine == null) {
	    return null;
	}

	if (reportName == null || reportName.trim().length() == 0) {
	    reportName = subRptSetEngine.getReportSet().getCurReportId();
	}
	JSubRSReportEngine subRptEngine = (JSubRSReportEngine) subRptSetEngine
		.getReportEngine(reportName);
	if (subRptEngine == null) {
	    return null;
	}

	if (reportViewName == null || reportViewName.trim().length() == 0) {
	    reportViewName = subRptEngine.getReport().getCurViewName();
	}
	JSubReportEngine subRptViewEngine = (JSubReportEngine) subRptEngine
		.getViewEngine(reportViewName);
	if (subRptViewEngine == null) {
	    JRLog.trace(6,
		    "sub rpt engine is null, rptSetName: " + reportSetName //$NON-NLS-1$
			    + " rptName: " + reportName + " viewName: " //$NON-NLS-1$ //$NON-NLS-2$
			    + reportViewName);
	}
	return subRptViewEngine;
    }

    public JSubReportEngine[] getAllSubReportEngine() {
	List retList = new ArrayList();

	SubReportInfo subRptInfo = getSubRptInfo();
	if (subRptInfo == null) {
	    return (JSubReportEngine[]) retList
		    .toArray(new JSubReportEngine[0]);
	}

	ITreeIterator iter = new PreOrderIterator(subRptInfo);
	if (iter.hasNext()) {
	    iter.next();
	}
	while (iter.hasNext()) {
	    SubReportInfo sri = (SubReportInfo) iter.next();
	    JSubReportEngine subReportEngine = sri.getSubRptViewEngine();
	    if (sri.isShared()) {
		if (!retList.contains(subReportEngine)) {
		    retList.add(subReportEngine);
		}
	    } else {
		retList.add(subReportEngine);
	    }
	}

	return (JSubReportEngine[]) retList.toArray(new JSubReportEngine[0]);
    }

    public JSubRptSetEngine[] getSharedSubEngines() {
	if (sharedSubEngines == null || sharedSubEngines.isEmpty()) {
	    return null;
	}
	Vector subEngines = new Vector(sharedSubEngines.size());
	for (Iterator iter = sharedSubEngines.values().iterator(); iter
		.hasNext();) {
	    subEngines.addElement(iter.next());
	}

	return (JSubRptSetEngine[]) subEngines
		.toArray(new JSubRptSetEngine[subEngines.size()]);
    }

    public JSubReportEngine[] getExclusiveSubEngines() {
	if (exclusiveSubReports == null || exclusiveSubReports.isEmpty()) {
	    return null;
	}
	Vector subEngines = new Vector(exclusiveSubReports.size());
	for (Iterator iter = exclusiveSubReports.values().iterator(); iter.hasNext();) {
	    subEngines.addElement(iter.next());
	}

	return (JSubReportEngine[]) subEngines.toArray(new JSubReportEngine[subEngines.size()]);
    }

    public JSubRptSetEngine[] getAllSubRptSetEngine() {
	JSubReportEngine[] subReportEngines = getAllSubReportEngine();
	ArrayList subRptSetEngines = new ArrayList();
	for (int i = 0; i < subReportEngines.length; i++) {
	    JSubRptSetEngine rptSetEngine = (JSubRptSetEngine) subReportEngines[i]
		    .getRptSetEngine();
	    if (!subRptSetEngines.contains(rptSetEngine)) {
		subRptSetEngines.add(rptSetEngine);
	    }
	}

	return (JSubRptSetEngine[]) subRptSetEngines
		.toArray(new JSubRptSetEngine[subRptSetEngines.size()]);
    }

    private ReportViewCenter getMainViewCenter() {
	ReportViewCenter viewCenter = null;
	JRptSetEngine rptSetEngine = rptCenter.getRptSetCenter()
		.getRptSetEngine();
	if (rptSetEngine instanceof JSubRptSetEngine) {
	    JSubRptSetEngine tmpRSEngine = (JSubRptSetEngine) rptSetEngine;
	    JReportEngine mainViewEngine = tmpRSEngine.getMainViewEngine();
	    viewCenter = mainViewEngine.getReportViewCenter();
	} else {
	    viewCenter = this;
	}
	return viewCenter;
    }

    public JetRptSubReport[] getSubReportsOfSubEngine() {
	ReportViewCenter viewCenter = getMainViewCenter();
	SubReportInfo rootSRI = viewCenter.getSubRptInfo();
	if (rootSRI == null) {
	    return new JetRptSubReport[0];
	}
	List subReports = new ArrayList();

	ITreeIterator iter = new PreOrderIterator(rootSRI);
	if (iter.hasNext()) {
	    iter.next();
	}
	while (iter.hasNext()) {
	    SubReportInfo sri = (SubReportInfo) iter.next();
	    JSubReportEngine subReportEngine = sri.getSubRptViewEngine();
	    JetRptSubReport subReport = sri.getSubReport();
	    if (subReportEngine == reportViewEngine) {
		subReports.add(subReport);
	    }
	}

	return (JetRptSubReport[]) subReports.toArray(new JetRptSubReport[0]);
    }

    public void clearSubEngines() {
	Map clearedRptSetEngines = new HashMap();
	JSubReportEngine[] subReportEngines = getAllSubReportEngine();
	int size = subReportEngines == null ? 0 : subReportEngines.length;
	for (int i = 0; i < size; i++) {
	    JSubRptSetEngine subRSEngine = (JSubRptSetEngine) subReportEngines[i]
		    .getRptSetEngine();
	    if (clearedRptSetEngines.containsKey(subRSEngine)) {
		continue;
	    }
	    if (subRSEngine == null) {
		continue;
	    }
	    subRSEngine.clearMem();
	    clearedRptSetEngines.put(subRSEngine, null);
	}

	if (exclusiveSubReports != null) {
	    exclusiveSubReports.clear();
	}
	if (sharedSubEngines != null) {
	    sharedSubEngines.clear();
	}
	if (subRptInfo != null) {
	    subRptInfo.clear();
	    subRptInfo = null;
	}
	if (rptCenter != null) {
	    rptCenter.clearMissedSubReport();
	}
    }

    public void generateDrillPathInfo(String dataContainerName, int actionOp,
	    Map actionValue) throws JRScheduleException {
	JRLog.trace(6,
		"ReportViewCenter.generateDrillPathInfo().. " //$NON-NLS-1$
			+ " data container: " + dataContainerName //$NON-NLS-1$
			+ "  action op: " + actionOp //$NON-NLS-1$
			+ "  actionValue: " + actionValue); //$NON-NLS-1$
	JetRptDataContainer dataContainer = (JetRptDataContainer) oriReportView
		.nameToObject(dataContainerName);
	DataSet set = ReportTools.getDataSet(dataContainer);

	String[] displayNames = null;
	String[] groupFields = null;
	Vector instNames = null;
	if (dataContainer instanceof JetRptSectionObject) {
	    JetRptSectionObject sec = (JetRptSectionObject) dataContainer;
	    SectionObjectLogic sectionLogic = ObjectLogicFactory
		    .getSectionObjectLogic();
	    instNames = sectionLogic.getGroupPanelInstNames(sec);
	    int size = instNames == null ? 0 : instNames.size();
	    groupFields = new String[size];
	    for (int i = 0; i < size; i++) {
		groupFields[i] = sectionLogic
			.getGroupByName(sec, (String) instNames.elementAt(i));
	    }
	} else if (dataContainer instanceof JetRptNewTable) {
	    JetRptNewTable table = (JetRptNewTable) dataContainer;

	    TableLogic tableLogic = ObjectLogicFactory.getTableLogic();
	    instNames = tableLogic.getGroupPanelInstNames(table);
	    int size = instNames == null ? 0 : instNames.size();
	    groupFields = new String[size];
	    for (int i = 0; i < size; i++) {
		groupFields[i] = tableLogic.getGroupByName(table,
			(String) instNames.elementAt(i));
	    }
	} else {
	    return;
	}

	String[] grpInstNames = toStringArray(instNames);
	displayNames = displayNames(groupFields, dataContainer, set, this);

	InnerDrillPathInfo idpi = new InnerDrillPathInfo(dataContainerName,
		actionOp, actionValue, grpInstNames, groupFields, displayNames);
	if (drillPathInfos == null) {
	    drillPathInfos = new HashMap();
	}
	drillPathInfos.put(dataContainerName, idpi);
    }

    private String[] toStringArray(Vector v) {
	int size = v == null ? 0 : v.size();
	String[] array = new String[size];
	for (int i = 0; i < size; i++) {
	    array[i] = (String) v.elementAt(i);
	}
	return array;
    }

    private String[] displayNames(String[] fieldNameds,
	    JetRptDataContainer dataContainer, DataSet set, ReportViewCenter vc)
	    throws JRScheduleException {
	int size = fieldNameds == null ? 0 : fieldNameds.length;
	String[] displayNames = new String[size];
	// data container type 2 is a cube
	boolean isCube = ObjectLogicFactory.getDataContainerLogic()
		.getDataContainerType(dataContainer) == 2;
	for (int i = 0; i < displayNames.length; i++) {
	    displayNames[i] = ReportTools.getDisplayName(set, fieldNameds[i],
		    isCube, vc);
	}
	return displayNames;
    }

    public InnerDrillPathInfo getDrillPathInfo(String dataContainerName) {
	if (drillPathInfos != null) {
	    return (InnerDrillPathInfo) drillPathInfos.get(dataContainerName);
	}

	return null;
    }

    public void removeDrillPathInfo(String dataContainerName) {
	if (drillPathInfos != null) {
	    drillPathInfos.remove(dataContainerName);
	}
    }

    private void clearDrillPathInfos() {
	if (drillPathInfos != null) {
	    drillPathInfos.clear();
	    drillPathInfos = null;
	}
    }

    public void setStyleGroup(String style) {
    }

    public String getStyleGroup() {
	return resolveStyleGroup(reportView);
    }

    private String resolveStyleGroup(JetRptReport template) {
	JRLog.trace(6, "ReportViewCenter.getStyleGroup()..., viewCenter: " + this); //$NON-NLS-1$

	String style = null;
	if (this.isSubReportEngine()) {
	    JRptSetEngine parentRSEngine = this.rptCenter.getRptSetCenter()
		    .getRptSetEngine();
	    ReportViewCenter mainViewCenter = parentRSEngine
		    .getParentEngine().getReportViewCenter();
	    return mainViewCenter.resolveStyleGroup(template);
	}
	if (template == null) {
	    return "";
	}

	// style defined on subreport
	String subStyle = template.stlGroup.get();
	if (template != this.reportView && (subStyle == null || "".equals(subStyle) || "None".equals(subStyle))) {
	    JRLog.trace(6, "sub report: " + (template != this.reportView)); //$NON-NLS-1$
	    JRLog.trace(6, "subStyle: " + subStyle); //$NON-NLS-1$
	    JRLog
		    .trace(6, "return: None"); //$NON-NLS-1$
	    return "None";
	}

	String runtimeStyleGroup = null;
	String rptName = this.rptCenter.getRptName();
	EngineEnv engineEnv = this.rptCenter.getRptSetCenter()
		.getRptSetEngine().getEngineEnv();
	// style group specified in user style
	style = engineEnv.getStyleGroup(rptName);
	JRLog.trace(6, "style group get from user style is: " + style); //$NON-NLS-1$
	RuntimeInfo runtimeInfo = engineEnv
		.getRuntimeInfo(rptName);
	if (runtimeInfo != null) {
	    // style group specified in runtime
	    runtimeStyleGroup = runtimeInfo.getExportStyleGroup();
	}
	JRLog.trace(6, "style group get from runtimeInfo is: " + runtimeStyleGroup); //$NON-NLS-1$
	if (runtimeStyleGroup != null && !runtimeStyleGroup.equals("")) {
	    if (runtimeStyleGroup.equals("None")) {
		return "None";
	    }
	    int kindOfAssinedStyle = this.styleGroupIndex(runtimeStyleGroup);
	    if (kindOfAssinedStyle != -1) {
		runtimeStyleGroup = this
			.styleGroupOf(kindOfAssinedStyle, this.reportView);
		JRLog
			.trace(6,
				"style group get from export style on report is: " + runtimeStyleGroup); //$NON-NLS-1$
	    }
	}
	if (runtimeStyleGroup == null || runtimeStyleGroup.equals("")) {
	    runtimeStyleGroup = style;
	    if ("None".equals(runtimeStyleGroup)) {
		return "None";
	    }
	}

	// otherwise fall back to the style group set on the main report
	if (runtimeStyleGroup == null || runtimeStyleGroup.equals("")) {
	    runtimeStyleGroup = this.reportView.stlGroup.get();
	    JRLog.trace(6, "style group get from main report is: " + runtimeStyleGroup); //$NON-NLS-1$
	}

	JRLog.trace(6, "End of ReportViewCenter.getStyleGroup()..., return: " + runtimeStyleGroup); //$NON-NLS-1$ 
	return runtimeStyleGroup;

    }

    private int styleGroupIndex(String style) {
	String[] keys = this.styleGroupKeys();
	for (int i = 0; i < keys.length; i++) {
	    if (keys[i].equals(style)) {
		return i;
	    }
	}
	return -1;
    }

    private String[] styleGroupKeys() {
	return new String[] {
		"defined\u0007dhtml\u0007export\u0007style",
		"defined\u0007rst\u0007export\u0007style",
		"defined\u0007html\u0007export\u0007style",
		"defined\u0007excel\u0007export\u0007style",
		"defined\u0007pdf\u0007export\u0007style",
		"defined\u0007text\u0007export\u0007style",
		"defined\u0007rtf\u0007export\u0007style",
		"defined\u0007xml\u0007export\u0007style",
		"defined\u0007ps\u0007export\u0007style",
		"defined\u0007fax\u0007export\u0007style" };
    }

    private String styleGroupOf(int kind, JetRptReport view) {
	String group = null;
	switch (kind) {
	case 0:
	    group = view.stlGrpOfDHTML.get();
	    break;
	case 1:
	    group = view.stlGrpOfRST.get();
	    break;
	case 2:
	    group = view.stlGrpOfHTML.get();
	    break;
	case 3:
	    group = view.stlGrpOfExcel.get();
	    break;
	case 4:
	    group = view.stlGrpOfPDF.get();
	    break;
	case 5:
	    group = view.stlGrpOfText.get();
	    break;
	case 6:
	    group = view.stlGrpOfRTF.get();
	    break;
	case 7:
	    group = view.stlGrpOfXML.get();
	    break;
	case 8:
	    group = view.stlGrpOfPS.get();
	    break;
	case 9:
	    group = view.stlGrpOfFax.get();
	    break;
	}
	return group;
    }

    public void expireAllComponents() {
	String[] dataContainerNames = this.getAllDataContainerNames();
	if (dataContainerNames != null && dataContainerNames.length > 0) {
	    for (int i = 0; i < dataContainerNames.length; i++) {
		expiredTable.addDataContainer(dataContainerNames[i]);
	    }

	}
    }

    private Vector addedDataContainers = null;
    private Vector expiredDataContainers = null;
    private Vector removedDataContainers = null;

    public void clearActionDataContainer() {
	if (addedDataContainers != null) {
	    addedDataContainers.clear();
	    addedDataContainers = null;
	}

	if (expiredDataContainers != null) {
	    expiredDataContainers.clear();
	    expiredDataContainers = null;
	}
	if (removedDataContainers != null) {
	    removedDataContainers.clear();
	    removedDataContainers = null;
	}
    }

    public void addActionDataContainer(Vector v1, Vector v2, Vector v3) {
	if (addedDataContainers == null) {
	    addedDataContainers = new Vector();
	}

	if (expiredDataContainers == null) {
	    expiredDataContainers = new Vector();
	}

	if (removedDataContainers == null) {
	    removedDataContainers = new Vector();
	}

	if (v1 != null) {
	    for (int i = 0; i < v1.size(); i++) {
		Object obj = v1.elementAt(i);
		if (!addedDataContainers.contains(obj)) {
		    addedDataContainers.addElement(obj);
		}
	    }
	}

	if (v2 != null) {
	    for (int i = 0; i < v2.size(); i++) {
		Object obj = v2.elementAt(i);
		if (!expiredDataContainers.contains(obj)) {
		    expiredDataContainers.addElement(obj);
		}
	    }
	}

	if (v3 != null) {
	    for (int i = 0; i < v3.size(); i++) {
		Object obj = v3.elementAt(i);
		if (!removedDataContainers.contains(obj)) {
		    removedDataContainers.addElement(obj);
		}
	    }
	}

	for (int i = 0; i < expiredDataContainers.size(); i++) {
	    Object obj = expiredDataContainers.elementAt(i);
	    if (addedDataContainers.contains(obj)) {
		addedDataContainers.remove(obj);
	    }

	    if (removedDataContainers.contains(obj)) {
		removedDataContainers.remove(obj);
	    }
	}

    }

    public Vector getAddedDataContainer() {
	return addedDataContainers;
    }

    public Vector getExpiredDataContainer() {
	return expiredDataContainers;
    }

    public Vector getRemovedDataContainer() {
	return removedDataContainers;
    }

    public String getRootDataContainerName() {
	return rootNode.getContainerName();
    }

    public ReportViewListener getListener() {
	return listener;
    }

    public boolean isReportValid() {
	if (this.reportViewEngine instanceof JSubReportEngine) {
	    ReportViewCenter vc = this.getMainViewCenter();
	    return vc.isReportValid();
	}
	if (actionResult != null) {
	    return false;
	}

	JSubReportEngine[] subEngines = this.getAllSubReportEngine();

	if (subEngines != null && subEngines.length > 0) {
	    for (int i = 0; i < subEngines.length; i++) {
		JSubReportEngine engine = subEngines[i];
		ReportViewCenter vc = engine.getReportViewCenter();
		if (vc.actionResult != null) {
		    return false;
		}
	    }
	}
	return true;
    }

    public ReportSetActionResult getActionRst() {
	return actionResult;
    }

    public void setActionRst(ReportSetActionResult rst) {
	this.actionResult = rst;
    }

    public void clearActionRst() {
	this.actionResult = null;
    }

    public void applyNLSorDynamicStyle() {
	String styleGroup = null;

	JetRptReport templateView = this.getOriReportView();
	styleGroup = this.getStyleGroup();
	JRLog.trace(6, "styleGroup: " + styleGroup); //$NON-NLS-1$
	JRptSetEngine engine = this.getReportViewEngine().getRptSetEngine();

	JetRptReport newView = ObjectLogicFactory.getViewLogic()
		.getReportViewForNLSOrDynamicStyle(templateView,
			styleGroup, engine.getNLSParam(), true);
	newView.setAppliedStyle(styleGroup);
	JetRptReport tmp = this.getReportView();
	newView.setRuntimeReportAlias(tmp.getRuntimeReportAlias());
	if (tmp != null && tmp != newView && tmp != templateView
		&& this.getInitialView() != null && tmp != this.getInitialView()) {
	    tmp.clearReport();
	}
	this.setReportView(newView);
	reportViewEngine.updateRptTemplate(newView);
    }

    public void applyNLSorDynamicStyleForRelayout(String styleName) {
	String styleGroup = null;

	JetRptReport templateView = this.getOriReportView();
	styleGroup = this.getStyleGroup();
	if (Tools.equals(styleName, styleGroup))
	    return;
	JRLog.trace(6, "styleGroup: " + styleGroup); //$NON-NLS-1$
	JRptSetEngine engine = this.getReportViewEngine().getRptSetEngine();

	JetRptReport newView = ObjectLogicFactory.getViewLogic()
		.getReportViewForNLSOrDynamicStyle(templateView,
			styleGroup, engine.getNLSParam(), true);
	newView.setAppliedStyle(styleGroup);
	JetRptReport tmp = this.getReportView();
	newView.setRuntimeReportAlias(tmp.getRuntimeReportAlias());
	if (tmp != null && tmp != newView && tmp != templateView
		&& this.getInitialView() != null && tmp != this.getInitialView()) {
	    tmp.clearReport();
	}
	this.setReportView(newView);
	reportViewEngine.updateRptTemplate(newView);
    }

    private boolean isSubReportEngine() {
	return this.reportViewEngine instanceof JSubReportEngine;
    }

    public RuntimeInfo getRuntimeInfo() {
	RuntimeInfo runtimeInfo = null;
	if (this.isSubReportEngine()) {
	    JRptSetEngine parentRSEngine = this.rptCenter.getRptSetCenter()
		    .getRptSetEngine();
	    ReportViewCenter mainViewCenter = parentRSEngine
		    .getParentEngine().getReportViewCenter();
	    return mainViewCenter.getRuntimeInfo();
	}
	String rptName = this.getRptCenter().getRptName();
	JRptSetEngine rptSetEngine = this.getRptCenter()
		.getRptSetCenter().getRptSetEngine();
	runtimeInfo = rptSetEngine.getRuntimeInfo(rptName, viewName);
	return runtimeInfo;
    }

    private InactiveMastDetailExecutor masterExecutor = null;
    private boolean syncMasterDetail = false;

    public void setMasterExecutor(InactiveMastDetailExecutor executor) {
	this.masterExecutor = executor;
    }

    public InactiveMastDetailExecutor getMasterExecutor() {
	return this.masterExecutor;
    }

    public void setSyncMasterDetail(boolean syncMasterDetail) {
	this.syncMasterDetail = syncMasterDetail;
    }

    public boolean isSyncMasterDetail() {
	return this.syncMasterDetail;
    }

    public boolean hasCloseMaster() {
	JRptSetEngine rptSetEngine = this.getRptCenter().getRptSetCenter()
		.getRptSetEngine();
	return rptSetEngine.getParentEngine() == null;
    }

    public void nodifyDetailReportRefresh(JetRptDataContainer dataCont) {
	if (JRLog.isTrace(6)) {
	    JRLog.trace(6,
		    "ReportViewCenter.nodifyDetailReportRefresh()..., dc: " + dataCont); //$NON-NLS-1$
	}

	if (detailReportEngines == null || detailReportEngines.isEmpty()) {
	    JRLog.trace(6, "no any detail reports."); //$NON-NLS-1$
	    JRLog.trace(6,
		    "End of ReportViewCenter.nodifyDetailReportRefresh()."); //$NON-NLS-1$
	    return;
	}
	String instName = dataCont.getInstName();

	for (Iterator iter = detailReportEngines.keySet().iterator(); iter
		.hasNext();) {
	    String compName = (String) iter.next();
	    JREngine tmpEngine = (JREngine) detailReportEngines.get(compName);

	    JRptSetEngine rptSetEngine = tmpEngine.getRptSetEngine();
	    if (rptSetEngine.getType() != 2) {
		JRLog
			.error(
				1,
				new JRScheduleException(
					250029,
					new String[] { String
						.valueOf(rptSetEngine.getType()) }, null));
		continue;
	    }

	    JReportEngine viewEngine = rptSetEngine
		    .getDetailReportViewEngine();
	    if (viewEngine == null) {
		JRLog
			.error(
				1,
				new JRScheduleException(
					250006));
		continue;
	    }

	    ReportViewCenter viewCenter = viewEngine.getReportViewCenter();
	    JetRptObject masterComp = (JetRptObject) oriReportView
		    .nameToObject(compName);
	    if (masterComp == null) {
		JRLog
			.trace(
				5,
				"error schedule sequence, master detail report has been broken."); //$NON-NLS-1$
	    }
	    JetRptDataContainer queryDc = this.getQueryDataContainer(masterComp);
	    if (queryDc != null && queryDc.getInstName().equals(instName)) {
		viewCenter.setSyncMasterDetail(false);
	    }
	}

	JRLog.trace(6,
		"End of ReportViewCenter.nodifyDetailReportRefresh()."); //$NON-NLS-1$
    }

    public void nodifyDetailReportRefresh() {
	if (detailReportEngines == null || detailReportEngines.isEmpty()) {
	    return;
	}
	for (Iterator iter = detailReportEngines.keySet().iterator(); iter
		.hasNext();) {
	    String compName = (String) iter.next();
	    JREngine tmpEngine = (JREngine) detailReportEngines.get(compName);
	    JRptSetEngine rptSetEngine = tmpEngine.getRptSetEngine();
	    if (rptSetEngine.getType() != 2) {
		JRLog
			.error(
				1,
				new JRScheduleException(
					250029,
					new String[] { String
						.valueOf(rptSetEngine.getType()) }, null));
		continue;
	    }

	    JReportEngine viewEngine = rptSetEngine
		    .getDetailReportViewEngine();
	    if (viewEngine == null) {
		JRLog
			.error(
				1,
				new JRScheduleException(
					250006));
		continue;
	    }

	    viewEngine.getReportViewCenter();

	}

    }

    public void nodifyDetailReportClose() {
	JRLog.trace(6,
		"ReportViewCenter.nodifyDetailReportClose()..."); //$NON-NLS-1$
	if (detailReportEngines == null || detailReportEngines.isEmpty()) {
	    return;
	}
	for (Iterator iter = detailReportEngines.keySet().iterator(); iter
		.hasNext();) {
	    String compName = (String) iter.next();
	    JREngine tmpEngine = (JREngine) detailReportEngines.get(compName);
	    JRptSetEngine rptSetEngine = tmpEngine.getRptSetEngine();
	    if (rptSetEngine.getType() != 2) {
		JRLog
			.error(
				1,
				new JRScheduleException(
					250029,
					new String[] { String
						.valueOf(rptSetEngine.getType()) }, null));
		continue;
	    }

	    JReportEngine viewEngine = rptSetEngine
		    .getDetailReportViewEngine();
	    if (viewEngine == null) {
		JRLog
			.error(
				1,
				new JRScheduleException(
					250006));
		continue;
	    }

	    ReportViewCenter viewCenter = viewEngine.getReportViewCenter();
	    ReportCenter rptCenter = viewCenter.getRptCenter();
	    JRptSetEngine jrSetEngine = rptCenter.getRptSetCenter()
		    .getRptSetEngine();
	    jrSetEngine.setParentEngine(null);
	}

	this.detailReportEngines.clear();
	JRLog.trace(6,
		"End of ReportViewCenter.nodifyDetailReportClose()."); //$NON-NLS-1$
    }

    public void nodifyDetailReportClose(String masterCompName) {
	if (JRLog.isTrace(6)) {
	    JRLog.trace(6,
		    "ReportViewCenter.nodifyDetailReportClose()..., mastCompName: " + masterCompName); //$NON-NLS-1$
	}

	if (detailReportEngines == null || detailReportEngines.isEmpty()) {
	    JRLog.trace(6, "no any detail report."); //$NON-NLS-1$
	    JRLog.trace(6,
		    "End of ReportViewCenter.nodifyDetailReportClose()."); //$NON-NLS-1$
	    return;
	}

	JREngine tmpEngine = (JREngine) detailReportEngines.get(masterCompName);
	JRptSetEngine rptSetEngine = tmpEngine.getRptSetEngine();
	if (rptSetEngine.getType() != 2) {
	    JRLog.trace(6, "invalid engine type: " //$NON-NLS-1$
		    + rptSetEngine.getType());
	    JRLog
		    .error(
			    1,
			    new JRScheduleException(
				    250029,
				    new String[] { String.valueOf(rptSetEngine
					    .getType()) }, null));
	    JRLog.trace(6,
		    "End of ReportViewCenter.nodifyDetailReportClose()."); //$NON-NLS-1$
	    return;
	}
	JReportEngine viewEngine = rptSetEngine.getDetailReportViewEngine();
	if (viewEngine == null) {
	    JRLog.trace(6, "can't get detail report view engine."); //$NON-NLS-1$
	    JRLog.error(1, new JRScheduleException(
		    250006));
	    JRLog.trace(6,
		    "End of ReportViewCenter.nodifyDetailReportClose()."); //$NON-NLS-1$
	    return;
	}

	ReportViewCenter viewCenter = viewEngine.getReportViewCenter();

	ReportCenter rptCenter = viewCenter.getRptCenter();
	JRptSetEngine jrSetEngine = rptCenter.getRptSetCenter()
		.getRptSetEngine();
	jrSetEngine.setParentEngine(null);

	JRLog.trace(6,
		"End of ReportViewCenter.nodifyDetailReportClose()."); //$NON-NLS-1$
    }

    public JReportEngine[] getDetailViewEngines() {
	if (detailReportEngines == null || detailReportEngines.isEmpty()) {
	    return null;
	}
	Vector v = new Vector();
	for (Iterator iter = detailReportEngines.keySet().iterator(); iter
		.hasNext();) {
	    String compName = (String) iter.next();
	    JREngine tmpEngine = (JREngine) detailReportEngines.get(compName);
	    JRptSetEngine rptSetEngine = tmpEngine.getRptSetEngine();
	    if (rptSetEngine.getType() != 2) {
		JRLog
			.error(
				1,
				new JRScheduleException(
					250029,
					new String[] { String
						.valueOf(rptSetEngine.getType()) }, null));
		continue;
	    }

	    JReportEngine viewEngine = rptSetEngine
		    .getDetailReportViewEngine();
	    if (viewEngine == null) {
		JRLog
			.error(
				1,
				new JRScheduleException(
					250006));
		continue;
	    }

	    v.addElement(viewEngine);
	}

	return (JReportEngine[]) v.toArray(new JReportEngine[v.size()]);
    }

    public Group[] getGroupTrees(JetRptObject param) throws JRStopEngineException, JRScheduleException {

        JetRptDataContainer container = getQueryDataContainer(param);
        if (container == null) {
            return null;
        }
        List queryIds = reportViewEngine.getCurQueryIds(container);
        if (queryIds == null || queryIds.isEmpty()) {
            return null;
        }
        Group[] groups = new Group[queryIds.size()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = reportViewEngine.getGroupTree(container, i);
        }
        return groups;

    }

    @Override
    public void generateInitialView() {
	initialView = (JetRptReport) this.oriReportView.deepDupWithName();
	initialView.createNamingSystem();
    }

    public void cacheReportView(boolean keepCacheSubReport) {
	cachedReport = getReportViewEngine().getReport();

	if (keepCacheSubReport) {
	    JSubReportEngine[] sEngines = this.getAllSubReportEngine();
	    if (sEngines != null && sEngines.length > 0) {
		for (int i = 0; i < sEngines.length; i++) {
		    JSubReportEngine sEngine = sEngines[i];
		    ReportViewCenter sCenter = sEngine.getReportViewCenter();
		    sCenter.cacheReportView(false);
		}
	    }
	}
    }

    public void resumeCacheReportView(boolean resumeSubReport) {
	JReportEngine engine = getReportViewEngine();
	JetRptReport rpt = engine.getReport();
	if (rpt != cachedReport) {
	    reportView = cachedReport;
	    engine.updateRptTemplate(cachedReport);
	    cachedReport = null;

	    if (rpt != this.getRptCenter().getReport()) {
		rpt.clearReport();
	    }
	}

	if (resumeSubReport) {
	    JSubReportEngine[] sEngines = this.getAllSubReportEngine();
	    if (sEngines != null && sEngines.length > 0) {
		for (int i = 0; i < sEngines.length; i++) {
		    JSubReportEngine sEngine = sEngines[i];
		    ReportViewCenter sCenter = sEngine.getReportViewCenter();
		    sCenter.resumeCacheReportView(false);
		}
	    }
	}
    }

    public Hashtable getCFFormulas(String dsName) {
	if (rootNode == null) {
	    return null;
	}
	TreeIterator iter = new TreeIterator(rootNode, true);
	Hashtable cfFormulas = new Hashtable();
	while (iter.hasNext()) {
	    DataContainerNode node = iter.next();
	    String contName = node.getContainerName();
	    JetRptDataContainer cont = (JetRptDataContainer) oriReportView
		    .nameToObject(contName);
	    if (cont == null) {
		continue;
	    }
	    JetRptDataSet contDS = (JetRptDataSet) ReportTools.getDataSet(cont);
	    if (contDS == null || !dsName.equals(contDS.getInstName())) {
		continue;
	    }
	    MappingFieldContainer mfc = this.getMappingFieldContainer(contName);
	    if (mfc == null) {
		continue;
	    }
	    FormulaQueue queue = mfc.getFormulaQueue();
	    if (queue == null) {
		continue;
	    }
	    Hashtable contFmlCFs = queue.getCFFormulas();
	    if (contFmlCFs == null) {
		continue;
	    }

	    cfFormulas.putAll(contFmlCFs);
	}
	return cfFormulas;
    }

    public Hashtable getFlyFormulas(String dsName) {
	if (rootNode == null) {
	    return null;
	}
	TreeIterator iter = new TreeIterator(rootNode, true);
	Hashtable flyFormulas = new Hashtable();
	while (iter.hasNext()) {
	    DataContainerNode node = iter.next();
	    String contName = node.getContainerName();
	    JetRptDataContainer cont = (JetRptDataContainer) oriReportView
		    .nameToObject(contName);
	    if (cont == null) {
		continue;
	    }
	    JetRptDataSet contDS = (JetRptDataSet) ReportTools.getDataSet(cont);
	    if (contDS == null || !dsName.equals(contDS.getInstName())) {
		continue;
	    }
	    MappingFieldContainer mfc = this.getMappingFieldContainer(contName);
	    if (mfc == null) {
		continue;
	    }
	    FormulaQueue queue = mfc.getFormulaQueue();
	    if (queue == null) {
		continue;
	    }
	    Hashtable contFmlCFs = queue.getFlyFormulas();
	    if (contFmlCFs == null) {
		continue;
	    }

	    flyFormulas.putAll(contFmlCFs);
	}
	return flyFormulas;
    }

    private HashMap currValues;

    @Override
    public void setCurrValue(String name, List currValue) {
	if (currValues == null) {
	    currValues = new HashMap();
	}
	currValues.put(name, currValue);
    }

    @Override
    public List getCurrValue(String name) {
	DashboardEnv dashboardEnv = getReportViewEngine().getRptSetEngine()
		.getDashboardEnv();
	return dashboardEnv == null ? (currValues == null ? null
		: (List) currValues.get(name)) : dashboardEnv
		.getFilterControlCurrValues(name);
    }

    private class rNavigatorInfo extends NavigatorInfo {
	private rNavigatorInfo(int index, HashMap currValues) {
	    super();
	    setStackSize(index);
	    setCurrentValues(currValues);
	}
    }

    private HashMap currentValues = new HashMap();
    private NavigatorInfo navigatorCell;
    private NavigatorInfo navigatorChildren;

    private boolean isBuildInFilter(JetRptFilterControl filter) {
	return filter.isBuildInFilterCtrl();
    }

    @Override
    public List getFilterCtrlValue(JetRptFilterControl filter) {
	if (isBuildInFilter(filter)) {
	    return navigatorChildren == null ? null : navigatorChildren
		    .getValue(filter);
	}
	return navigatorCell == null ? null : navigatorCell.getValue(filter);
    }

    @Override
    public List getOnScreenFilterValue(OnScreenFilter filter) {
	if (filter instanceof JetRptFilterControl) {
	    return getFilterCtrlValue((JetRptFilterControl) filter);
	}
	return null;
    }

    @Override
    public NavigatorInfo getNavigatorInfo() {
	return navigatorCell;
    }

    // type: 0 cell navigator, 1 children navigator
    @Override
    public NavigatorInfo getNavigatorInfo(int type) {
	switch (type) {
	case 0:
	    return navigatorCell;

	case 1:
	    return navigatorChildren;

	default:
	    return null;
	}
    }

    @Override
    public void initializeFCValue(HashMap resolveValues) {
	for (Iterator itr = resolveValues.keySet().iterator(); itr.hasNext();) {
	    JetRptFilterControl fc = (JetRptFilterControl) itr.next();
	    if (fc == null) {
		continue;
	    }

	    if (this.isBuildInFilter(fc)) {
		if (navigatorChildren == null) {
		    navigatorChildren = new rNavigatorInfo(this.getActionManager().getStackSize(), this.currentValues);
		}
		navigatorChildren.initialize(fc, (List) resolveValues.get(fc));
	    } else {
		if (navigatorCell == null) {
		    navigatorCell = new rNavigatorInfo(this.getActionManager().getStackSize(), this.currentValues);
		}
		navigatorCell.initialize(fc, (List) resolveValues.get(fc));
	    }
	}
    }

    @Override
    public NavigatorInfo createNavigatorInfo(int type) {
	switch (type) {
	case 0:
	    if (navigatorCell == null) {
		navigatorCell = new rNavigatorInfo(this.getActionManager()
			.getStackSize(), this.currentValues);
	    }
	    return navigatorCell;
	case 1:
	    if (navigatorChildren == null) {
		navigatorChildren = new rNavigatorInfo(this.getActionManager()
			.getStackSize(), this.currentValues);
	    }
	    return navigatorChildren;

	default:
	    return null;
	}
    }

    private Vector paramFormInstNames = new Vector();

    public Vector getAllParamFormInstNames() {
	return (Vector) paramFormInstNames.clone();
    }

    public void addParamFormInstName(String instName) {
	if (!paramFormInstNames.contains(instName)) {
	    paramFormInstNames.add(instName);
	}
    }

    private SubRptParamInfo subRptParamInfo = new SubRptParamInfo();

    public SubRptParamInfo getSubRptParamInfo() {
	return this.subRptParamInfo;
    }

    private Vector groupParams = new Vector();

    public Vector getGroupParams() {
	return groupParams;
    }

    public Hashtable getGroupParamInfos() {
	DataContainerNode root = this.getRootDataContainer();
	return root.getGroupParamInfos();
    }

    private MemoryCacheConditionCtrlExpander conditionExpander;
    @Override
    public synchronized MemoryCacheConditionCtrlExpander getConditionCtrlExpander() {
        if (conditionExpander == null) {
            conditionExpander = new MemoryCacheConditionCtrlExpander(
                    new JEngineConditionCtrlExpander(reportViewEngine));
        }
        return conditionExpander;
    }
}
