package jet.rptengine.creator;


import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.util.Propertiable;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSContainer;
import jet.datastream.DSPage;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.exception.UserException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.JetRptPagePanel;
import jet.report.JetRptSystemField;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.util.ReportTools;
import jet.util.EngineErrorListener;

/**
 * What the creators of one report (or of one subreport, section object or table inside it) share
 * while they lay out: the engine that runs the data, the report creator, the error listener, the
 * page contexts (page panels) and page numbers, TOC nodes, the formula values of each creator and
 * the column level security of the containers.
 * An env made from another one (a nested data container) has its own engine, record state and
 * query id, and shares the page state of the report with it.
 */
public class ExecuteEnv
{
	/**
	 * State of the pages being laid out; one for the whole report.
	 */
	private static class PageState
	{
		Stack pagePanels = new Stack();
		int pageNumOnCurrentPP = 1;
		List secRemoveChilders = new Vector();
		Vector formulaNames = new Vector();
		int demandPageNumber = -1;
		boolean onDemand = false;
		int filterSubIdx = -1;
		List inspectContainerList = null;
		/**
		 * Volatile, so a stop set through one thread is seen by beSotpping on another.
		 */
		volatile boolean stopping = false;
	}

	/**
	 * Static, so it counts across every env in the process. It is never reset here.
	 */
	private static int gtNum = 0;

	public JReportEngine engine;
	private ReportCreator reportCreator;
	private EngineErrorListener rptListener;
	private AbstractCreator rootCreator;
	/**
	 * Shared by reference with envs made from this one, so stopping, demand page, filter
	 * inspection and page panels apply to the whole report.
	 */
	private PageState pageState;
	private boolean noRecord = false;
	private boolean needNLS = false;
	private int currentQueryID = -1;
	/** Formula values kept for a creator until its result is made. */
	private Hashtable formulaValues = new Hashtable();
	/** Record index each creator last calculated its formulas on. */
	private Hashtable calculatedRecords = new Hashtable();
	/** TOC node made for each layout manager by createTOCNode. */
	private Hashtable ownNodes = new Hashtable();
	/** Column level security of the containers, {denyAll, deniedFields} while the container is laid out. */
	private Hashtable clsInfo = new Hashtable();

	public ExecuteEnv(JReportEngine engine)
	{
		this.engine = engine;
		this.pageState = new PageState();
	}

	/**
	 * An env for a data container nested in the one of parent. It starts with the parent's
	 * engine, report creator, listener and language setting, and shares its pages.
	 */
	public ExecuteEnv(ExecuteEnv parent)
	{
		this.engine = parent.engine;
		this.reportCreator = parent.reportCreator;
		this.rptListener = parent.rptListener;
		this.needNLS = parent.needNLS;
		this.pageState = parent.pageState;
	}

	public void setRptEngine(JReportEngine engine)
	{
		this.engine = engine;
	}

	public ReportCreator getReportCreator()
	{
		return reportCreator;
	}

	public void setReportCreator(ReportCreator reportCreator)
	{
		this.reportCreator = reportCreator;
	}

	public EngineErrorListener getRptListener()
	{
		return rptListener;
	}

	public void setRptListener(EngineErrorListener rptListener)
	{
		this.rptListener = rptListener;
	}

	public void setRootCreator(AbstractCreator rootCreator)
	{
		this.rootCreator = rootCreator;
	}

	public boolean isNoRecord()
	{
		return noRecord;
	}

	public void setNoRecord(boolean noRecord)
	{
		this.noRecord = noRecord;
	}

	public boolean isNeedNLS()
	{
		return needNLS;
	}

	public void setNeedNLS(boolean needNLS)
	{
		this.needNLS = needNLS;
	}

	public int getCurrentQueryID()
	{
		return currentQueryID;
	}

	public void setCurrentQueryID(int currentQueryID)
	{
		this.currentQueryID = currentQueryID;
	}

	/**
	 * The number of group trees fetched through an env.
	 */
	public static int getGTNum()
	{
		return gtNum;
	}

	//------------------------------ run state ------------------------------

	public boolean beSotpping()
	{
		return pageState.stopping || engine.isStopping();
	}

	/**
	 * Stops the layout: the root creator and, through it, the creators under it.
	 */
	public void stop()
	{
		// The shared flag is set before the creators are told, so a creator that checks beSotpping
		// while stopping already sees true, and so do all envs sharing the page state.
		pageState.stopping = true;
		if (rootCreator != null)
			rootCreator.stop();
	}

	/**
	 * Pages are laid out only up to the page asked for.
	 */
	public boolean isOnDemand()
	{
		return pageState.onDemand || engine.isDhtmlOnDemand();
	}

	/**
	 * The page asked for, -1 for none.
	 */
	public int getDemandPageNumber()
	{
		return pageState.demandPageNumber;
	}

	/**
	 * Asks for the layout to go on up to page number; -1 asks for all pages.
	 */
	public void setDemandPageNumber(int number)
	{
		// Every call turns on-demand on, even with -1. Nothing here turns it off.
		pageState.onDemand = true;
		pageState.demandPageNumber = number;
	}

	public int getFilterSubIdx()
	{
		return pageState.filterSubIdx;
	}

	public List getInspectContainerList()
	{
		return pageState.inspectContainerList;
	}

	/**
	 * The layout goes on until the containers that a filter control of engine subIdx applies to
	 * are laid out, so the filter's value list can be made.
	 */
	public void setFilterInspect(int subIdx, List containers)
	{
		pageState.filterSubIdx = subIdx;
		pageState.inspectContainerList = containers;
	}

	/**
	 * True when no value list is waited for, or when the containers it needs are laid out.
	 */
	public boolean isValueListReady()
	{
		// A subIdx of -1, or a null or empty container list, means no value list is waited for.
		if (pageState.filterSubIdx == -1 || pageState.inspectContainerList == null
				|| pageState.inspectContainerList.size() == 0)
			return true;
		// subIdx is narrowed to a short, so indexes above 32767 wrap.
		return engine.communicator.isIterateLastTime(new Short((short) pageState.filterSubIdx),
				pageState.inspectContainerList);
	}

	/**
	 * A logic page has no fixed size: the report runs as one long page.
	 */
	public boolean isLogicPage()
	{
		// The report creator's report is preferred over the engine's. The result is false when
		// neither has a report.
		JetRptReport report = reportCreator != null ? reportCreator.getReport() : engine.getReport();
		return report != null && JetRptReport.LOGIC_PAGE.equals(report.getPageMode());
	}

	/**
	 * Reports flow from top to bottom, so their cells break by height.
	 */
	public boolean isVerticalReport()
	{
		// Always true here.
		return true;
	}

	public boolean isHighPrecision()
	{
		return engine.communicator.isHighPrecision();
	}

	//------------------------------ pages ------------------------------

	public int getGolbalPageNum()
	{
		return engine.communicator.getCurPage().getPageNum();
	}

	public void pushPagePanel(JetRptPagePanel pagePanel)
	{
		pageState.pagePanels.push(pagePanel);
	}

	/**
	 * Leaves the page context of the top page panel.
	 */
	public void popPagePanel()
	{
		// A pop on an empty stack does nothing, so an extra pop throws no EmptyStackException.
		if (!pageState.pagePanels.isEmpty())
			pageState.pagePanels.pop();
	}

	public JetRptPagePanel getTopPagePanel()
	{
		return pageState.pagePanels.isEmpty() ? null : (JetRptPagePanel) pageState.pagePanels.peek();
	}

	public int getPageContextSize()
	{
		return pageState.pagePanels.size();
	}

	/**
	 * Starts a page in the context of the top page panel: the root creator makes the page's
	 * body and takes the space the panel leaves to it.
	 */
	public void startANewPageContext() throws UserException, DSException, JRStopEngineException,
			JRScheduleException
	{
		// Only a ReportBodyCreator root starts a page context; any other root does nothing. With
		// no page panel the body keeps its current panel, but initialPageInfo still runs.
		if (rootCreator instanceof ReportBodyCreator)
		{
			JetRptPagePanel pagePanel = getTopPagePanel();
			if (pagePanel != null)
				rootCreator.layoutManager.setCuurentPagePanel(pagePanel);
			((ReportBodyCreator) rootCreator).initialPageInfo();
		}
	}

	public int getPageNumOnCurrentPP()
	{
		return pageState.pageNumOnCurrentPP;
	}

	public void incPageNumOnCurrentPP()
	{
		pageState.pageNumOnCurrentPP++;
	}

	public void resetPageNumOnCurrentPP()
	{
		pageState.pageNumOnCurrentPP = 1;
	}

	/**
	 * In a preview with no page panel, the body's own size is the page.
	 */
	public void setFakePageSize(int width, int height)
	{
		DSPage page = engine.communicator.getCurPage();
		// With no current page nothing is set.
		if (page != null)
			page.setPageArea(new Rectangle(0, 0, width, height));
	}

	//------------------------------ security ------------------------------

	public void updateSecurity(AbstractCreator creator) throws UserException
	{
		if (reportCreator != null)
			reportCreator.updateSecurity(creator);
	}

	public boolean isPublicPageForCurrentPage()
	{
		if (reportCreator == null)
			return false;
		// A null array of public pages means no page is public.
		int[] pages = reportCreator.getPublicPages();
		int current = getGolbalPageNum();
		for (int i = 0; pages != null && i < pages.length; i++)
		{
			if (pages[i] == current)
				return true;
		}
		return false;
	}

	/**
	 * Whether column level security hides an object of the container: all its fields when the
	 * user is denied all, a DB field when its column is denied.
	 */
	public boolean isDenyByCLS(JetRptDataContainer container, JRObjectTemplate template)
	{
		// Cached per container as {Boolean denyAll, Vector deniedFields}. For example, when the
		// engine does no CLS for the container the entry is {FALSE, null}, and nothing is denied.
		Object[] info = (Object[]) clsInfo.get(container);
		if (info == null)
		{
			boolean doCLS = engine.getDoCLS(container);
			info = new Object[] { Boolean.valueOf(doCLS && engine.getIsDenyAll(container)),
					doCLS ? engine.getDeniedFlds(container) : null };
			clsInfo.put(container, info);
		}
		// Only DB fields can be denied, even under deny-all. The cache is filled first either way.
		if (!(template instanceof JetRptDBField))
			return false;
		if (((Boolean) info[0]).booleanValue())
			return true;
		Vector denied = (Vector) info[1];
		return denied != null && denied.contains(((JetRptDBField) template).runtimeColumnName.get());
	}

	public void removeCLSInfo(JetRptDataContainer container)
	{
		clsInfo.remove(container);
	}

	//------------------------------ properties of objects ------------------------------

	public boolean isSuppressed(JetRptObject template, JRecord record)
	{
		return booleanOf(template, "Suppressed", record);
	}

	public boolean isSuppressIfNoRecord(JetRptObject template, JRecord record)
	{
		return booleanOf(template, "SuppressedIfNoRecords", record);
	}

	public boolean isInvisible(JetRptObject template, JRecord record)
	{
		return booleanOf(template, "Invisible", record);
	}

	public boolean isSuppressEmpty(JetRptObject template, JRecord record)
	{
		return booleanOf(template, "SuppressEmpty", record);
	}

	/**
	 * The value of a boolean property: the record's value of the column a formula binds it to,
	 * or the template's own value.
	 */
	private static boolean booleanOf(JetRptObject object, String name, JRecord record)
	{
		// Objects that are not templates read false.
		if (!(object instanceof JRObjectTemplate))
			return false;
		Propertiable property = ((JRObjectTemplate) object).getPropertyByName(name);
		if (property == null)
			return false;
		// A bound column overrides the template value only when the record is given and its cell
		// is non-null. The column name is upper-cased for the lookup.
		if (record != null && property.isChangeByOther() && property.getRuntimeChangeBy() != null)
		{
			DbValue value = record.getCell(property.getRuntimeChangeBy().toString().toUpperCase());
			if (value != null && !value.isNull())
			{
				String s = value.toString().trim();
				// After trimming, only "true" in any case, or "1", is true. "yes" and "0" are
				// false.
				return "true".equalsIgnoreCase(s) || "1".equals(s);
			}
		}
		Object value = property.getObject();
		// A non-Boolean value, such as an unset one, reads false.
		return value instanceof Boolean && ((Boolean) value).booleanValue();
	}

	//------------------------------ data ------------------------------

	/**
	 * The group tree of a container. A container that inherits its parent's data set uses the
	 * parent's tree.
	 */
	public Group getGroupTree(JetRptDataContainer container, boolean cache,
			JSubLinkContainer subLinks, LayoutManager parent) throws JRScheduleException,
			JRStopEngineException
	{
		// Inheriting needs a parent. With a null parent the container fetches a tree of its own.
		if (parent != null && ReportTools.getDataContainerLogic(container).isInheritDataSet(container))
			return parent.getGroupTree();
		// a container that runs no query (a body without data set) has no tree
		if (!engine.canGetGroupQuery(container))
			return null;
		// The creators register the buffers of their trees with the communicator themselves.
		Group group = engine.fetch(container, cache, subLinks, false, subLinks == null);
		// Only non-null trees are counted.
		if (group != null)
			gtNum++;
		return group;
	}

	/**
	 * The first record of the container's data: the parent's record when the container inherits
	 * its data set or has no group of its own, else the first record of the engine's current
	 * group.
	 */
	public JRecord getRecord(LayoutManager parent, JetRptDataContainer container)
	{
		JRecord parentRecord = parent == null ? null : parent.getCurrentRecord();
		// This may be null when there is no parent.
		if (ReportTools.getDataContainerLogic(container).isInheritDataSet(container))
			return parentRecord;
		Group group = engine.getCurrentGroup();
		if (group == null)
			return parentRecord;
		JRecord record;
		try {
			record = group.getDbBuffer().createRecord();
		} catch (DSException e) {
			// When no record can be made, the parent's record is used instead.
			return parentRecord;
		}
		group.peekFirstAvailRecord(record);
		record.refresh(false);
		return record;
	}

	public int getGroupQueryId(JetRptDataContainer container) throws JRScheduleException,
			JRStopEngineException
	{
		return engine.getQueryId(container);
	}

	/**
	 * Keeps the record of a result under its key, for the DHTML client.
	 */
	public void addRecordItemInRecMap(String key, JRecord record)
	{
		engine.communicator.addItemInRecMap(key, record);
	}

	/**
	 * A creator is done with the group of its container: its resources are let go.
	 */
	public void notifyFreeGroupFromCreator(AbstractCreator creator, JetRptDataContainer container)
	{
		// creator is not used. The engine's current group resources for the container are freed.
		engine.freeCurrentGroupResource(container);
	}

	public void registerIterateInfo(JRObjectTemplate template, boolean iterateLastTime)
	{
		engine.communicator.registerIterateInfo(engine, template, iterateLastTime);
	}

	public void registerPosterityOverInfo(JetRptDataContainer container)
	{
		engine.communicator.registerPosterityOverInfo(engine, container);
	}

	public boolean ifControlFilterInvolved(JetRptDataContainer container)
	{
		return engine.communicator.ifControlFilterInvolved(engine, container);
	}

	/**
	 * A new key for the parameter group of a container's result in DHTML, -1 otherwise.
	 */
	public int getParameterKey(JetRptDataContainer container)
	{
		// container is not used; only whether the engine runs DHTML matters.
		return engine.communicator.getParameterKey(engine.isDHTML());
	}

	/**
	 * The name of the current group, for a group name field.
	 */
	public DbValue getGroupName(JetRptSystemField systemField)
	{
		Group group = engine.getCurrentGroup();
		return group == null ? null : group.getGroupName();
	}

	public void addPicName(String name)
	{
		engine.communicator.addPicName(name);
	}

	/**
	 * A picture named by a formula: its name is known once the formula has a value.
	 */
	public void addFormulaName(String name)
	{
		// A name is kept once however often it is added.
		if (!pageState.formulaNames.contains(name))
			pageState.formulaNames.addElement(name);
	}

	/**
	 * Adds the pictures named by the formulas' values in the record.
	 */
	public void addPicNames(JRecord record)
	{
		Vector names = pageState.formulaNames;
		for (int i = 0; i < names.size(); i++)
		{
			DbValue value = record.getCell((String) names.elementAt(i));
			if (value != null && !value.isNull())
				addPicName(value.toString());
		}
		// The names are cleared after one record, so a formula name is read on one record only
		// unless it is added again.
		names.removeAllElements();
	}

	/**
	 * Results taken out of a section after its layout; the TOC leaves them out.
	 */
	public void addSecRemoveChilders(JRObjectResult result)
	{
		pageState.secRemoveChilders.add(result);
	}

	public List getSecRemoveChilders()
	{
		return pageState.secRemoveChilders;
	}

	/**
	 * Starts a new list; the TOC keeps the old one.
	 */
	public void clearSecRemoveChiders()
	{
		// A new Vector replaces the old one rather than clearing it, so a list returned earlier by
		// getSecRemoveChilders keeps its contents.
		pageState.secRemoveChilders = new Vector();
	}

	//------------------------------ TOC ------------------------------

	/**
	 * A TOC node for an anchored object, added under parentNode; null when the object is not a
	 * TOC anchor.
	 */
	public TOCNode creatorNode(TOCNode parentNode, JRObjectTemplate template)
	{
		TOCNode node = TOCNodeCreator.creatorTocNode(template);
		if (node != null)
		{
			// the body's node is made before the first page; the body gives it page 1 itself
			if (engine.communicator.getCurPage() != null)
				node.setPage(getGolbalPageNum());
			if (parentNode != null)
				parentNode.add(node);
		}
		return node;
	}

	/**
	 * The TOC node of a container's layout manager: a node of its own when it is a TOC anchor,
	 * else the node of its parent.
	 */
	public void createTOCNode(LayoutManager parent, LayoutManager layoutManager,
			JRObjectTemplate template)
	{
		TOCNode parentNode = parent == null ? null : parent.getCurrentNode(template);
		TOCNode node = creatorNode(parentNode, template);
		if (node != null)
		{
			layoutManager.currentNode = node;
			ownNodes.put(layoutManager, node);
		}
		else
			layoutManager.currentNode = parentNode;
	}

	/**
	 * Fills the TOC node made for the layout manager from its result.
	 */
	public void setTOCNodeInfo(LayoutManager layoutManager, JRVisiableResult result, JRecord record)
	{
		TOCNode node = layoutManager.currentNode;
		// Identity check against ownNodes: a node taken from the parent is not filled here.
		if (node == null || result == null || ownNodes.get(layoutManager) != node)
			return;
		TOCNodeCreator.setTOCNodeProperties(result, getGolbalPageNum(), node, record);
	}

	public void dealWithFormulaCTOC(TOCNode node, JRVisiableResult result, JRecord record)
	{
		if (node != null && result instanceof DSContainer)
			TOCNodeCreator.dealWithFormulaCTOC(node, (DSContainer) result, record);
	}

	//------------------------------ formulas ------------------------------

	public FormulaQueue getFormulaQ(JetRptDataContainer container)
	{
		return engine.getFormulaQueue(container);
	}

	/**
	 * Calculates the page level formulas of a container on the record of its layout manager,
	 * once for each record.
	 */
	public void calculatePLFormula(LayoutManager layoutManager, JetRptObject object,
			AbstractCreator creator) throws JRStopEngineException
	{
		JetRptDataContainer container = containerOf(object);
		JRecord record = layoutManager.getCurrentRecord();
		if (record == null || container == null)
			return;
		// Keyed by creator. A null creator is never recorded, so it calculates on every call.
		Integer index = new Integer(record.getRecordIndex());
		if (creator != null && index.equals(calculatedRecords.get(creator)))
			return;
		// The index is recorded only on success. With no formula object the next call tries again.
		if (calculate(engine, container, record, pageLevelFormulas(engine, container)) && creator != null)
			calculatedRecords.put(creator, index);
	}

	/**
	 * Calculates them again for a container going on in a new page, as page numbers change.
	 */
	public void calculatePLFormulaM(LayoutManager layoutManager, JetRptObject object,
			AbstractCreator creator) throws JRStopEngineException
	{
		JetRptDataContainer container = containerOf(object);
		JRecord record = layoutManager.getCurrentRecord();
		if (record == null || container == null)
			return;
		// No index check, so the same record is calculated again, for example record 5 on page 3
		// and again on page 4 with the new page number.
		if (calculate(engine, container, record, pageLevelFormulas(engine, container)) && creator != null)
			calculatedRecords.put(creator, new Integer(record.getRecordIndex()));
	}

	/**
	 * Calculates the formulas of a page header or footer on record, with group for the
	 * aggregations. Returns the record, or null when the layout stops.
	 */
	public JRecord calculatePLFormulaHF(JetRptDataContainer container, Group group, JRecord record,
			Vector formulas, AbstractCreator creator) throws JRStopEngineException
	{
		if (beSotpping() || record == null)
			return null;
		JavaFormula jf = engine.getJavaFormula(container);
		if (jf == null)
			return record;
		// The formula object holds record and aggregation state between setAggObject and exec. The
		// lock keeps another thread from changing it mid-run.
		synchronized (jf)
		{
			// When no group is given, the engine's current group is used for the aggregations.
			jf.setAggObject(group != null ? group : engine.getCurrentGroup());
			exec(jf, record, formulas, getGolbalPageNum());
		}
		return record;
	}

	/**
	 * Calculates the page level formulas of the object's container on record, out of a layout.
	 */
	public static JRecord calculatePLFormula(JReportEngine engine, JRecord record,
			JRObjectTemplate template, AbstractCreator creator) throws JRStopEngineException
	{
		JetRptDataContainer container = containerOf(template);
		if (container != null && record != null)
			calculate(engine, container, record, pageLevelFormulas(engine, container));
		return record;
	}

	/**
	 * Keeps the current values of the page level formulas of the creator's container, for its
	 * result made later.
	 */
	public void initialFormulaValueStorage(AbstractCreator creator, LayoutManager layoutManager)
	{
		LayoutManager lm = layoutManager != null ? layoutManager : creator.layoutManager;
		JRecord record = lm == null ? null : lm.getCurrentRecord();
		JetRptDataContainer container = containerOf(creator.getTemplate());
		if (record == null || container == null)
			return;
		// A snapshot of cloned values, so later changes to the record do not alter what the result
		// shows.
		formulaValues.put(creator, formulaValues(engine, container, record));
	}

	/**
	 * Gives a result the formula values it shows: those kept for its creator, else those of
	 * record.
	 */
	public void prepareFormulaValue(AbstractCreator creator, JRVisiableResult result, JRecord record)
	{
		if (result == null)
			return;
		// Removed, so kept values serve one result only. A later call works from record.
		Hashtable values = (Hashtable) formulaValues.remove(creator);
		if (values == null)
		{
			JetRptDataContainer container = containerOf(creator.getTemplate());
			if (record == null || container == null)
				return;
			values = formulaValues(engine, container, record);
		}
		Enumeration names = values.keys();
		while (names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			result.addCompLevelValue(name, (DbValue) values.get(name));
		}
	}

	private static Hashtable formulaValues(JReportEngine engine, JetRptDataContainer container,
			JRecord record)
	{
		Hashtable values = new Hashtable();
		Vector formulas = pageLevelFormulas(engine, container);
		for (int i = 0; i < formulas.size(); i++)
		{
			JetRptFormula formula = (JetRptFormula) formulas.elementAt(i);
			DbValue value = record.getCell(formula.getColDesc());
			// Names are upper-cased and null cells are skipped.
			if (value != null)
				values.put(formula.getName().toUpperCase(), (DbValue) value.clone());
		}
		return values;
	}

	private static Vector pageLevelFormulas(JReportEngine engine, JetRptDataContainer container)
	{
		FormulaQueue queue = engine.getFormulaQueue(container);
		Vector formulas = queue == null ? null : queue.getPageLevelFormular();
		// Never null, so callers can take size() without a check.
		return formulas == null ? new Vector() : formulas;
	}

	/**
	 * Runs the formulas on record with the container's formula object. False when there is none.
	 */
	private static boolean calculate(JReportEngine engine, JetRptDataContainer container,
			JRecord record, Vector formulas) throws JRStopEngineException
	{
		// No formulas counts as success, so the caller marks the record done even without a
		// formula object.
		if (formulas.size() == 0)
			return true;
		JavaFormula jf = engine.getJavaFormula(container);
		if (jf == null)
			return false;
		synchronized (jf)
		{
			jf.setAggObject(engine.getCurrentGroup());
			// A current page is required here.
			exec(jf, record, formulas, engine.communicator.getCurPage().getPageNum());
		}
		return true;
	}

	/**
	 * Previous/next formulas run first, so the others can read them; each value is written to
	 * the record.
	 */
	private static void exec(JavaFormula jf, JRecord record, Vector formulas, int pageNumber)
			throws JRStopEngineException
	{
		jf.setRecord(record);
		// Page number and global page number both get the same pageNumber.
		jf.__sys__PAGENUMBER().set(pageNumber);
		jf.__sys__PAGENUMBER(jf.__sys__PAGENUMBER());
		jf.__sys__GLOBALPAGENUMBER().set(pageNumber);
		jf.__sys__GLOBALPAGENUMBER(jf.__sys__GLOBALPAGENUMBER());
		// Pass 0 runs the previous/next formulas and pass 1 the rest, so each formula runs exactly
		// once. For example, [A, P(prev), B] runs P, A, B.
		for (int pass = 0; pass < 2; pass++)
		{
			for (int i = 0; i < formulas.size(); i++)
			{
				JetRptFormula formula = (JetRptFormula) formulas.elementAt(i);
				if (formula.isNextPrev() != (pass == 0))
					continue;
				DbColDesc colDesc = formula.getColDesc();
				formula.exec(jf);
				// Each value is written back before the next formula, so later formulas read it.
				record.update(colDesc);
			}
		}
	}

	/**
	 * The data container an object belongs to.
	 */
	private static JetRptDataContainer containerOf(JetRptObject template)
	{
		if (template == null)
			return null;
		if (template instanceof JetRptDataContainer)
			return (JetRptDataContainer) template;
		return ObjectLogicFactory.getDataContainerLogic().getDataContainer(template, true);
	}
}
