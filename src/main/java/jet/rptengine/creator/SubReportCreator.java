/*
 * Lays out a sub-report inside the flow of a parent report, one result section per call. init
 * binds to the parent layout and its current record, loads and starts the sub-report's own engine
 * with settings copied from the main engine, and builds a SubReportBodyCreator over the sub-report
 * body. Each doLayout call then creates a fresh JDSSubReport, lays out page headers, hands the
 * remaining space to the body creator, and stacks headers, body and footers vertically in
 * recordPage. init must run before doLayout. After a failed load, the missing flag makes later
 * calls do nothing.
 */
package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.controls.JetBoolean;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSSubBody;
import jet.datastream.DSSubReport;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.formula.FormulaQueue;
import jet.jetc.ReadFailureException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptFooterPanel;
import jet.report.JetRptObject;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSubLinkContainer;
import jet.report.JetRptSubReport;
import jet.reportset.JetRptReport;
import jet.rptengine.JCommunicator;
import jet.rptengine.JDSSubReport;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.SynRecord;
import jet.rptengine.fakeObj.FakeRecord;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.layoutManager.SubReportLayoutManager;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.exception.JRSubReportMissedException;
import jet.util.IntVector;
import jet.util.JRInterruptedException;

public class SubReportCreator extends ReportBodyCreator {

	/**
	 * Layout of the containing report. It supplies the engine, the record and the container
	 * position, and doLayout clears it once the body has finished.
	 */
	private LayoutManager parentLayout;
	private JReportEngine mainEngine;

	private JRecord recordRef;
	private JCommunicator rptCommunicator;
	private boolean embeddedFlag = false;

	// property rptSubReport
	private JetRptSubReport subReport;
	// load from sybReport instName
	private JetRptReportPanel reportPanel = null;
	private JDSSubReport subResult;
	/**
	 * Index of this sub-report in the communicator. loadSubReport sets it from getSubIdx, and init
	 * then overwrites it with the lookup by runTimeInstName.
	 */
	private int subIdx;

	private JSubReportEngine subEngine;
	
	boolean marked = false;

	// find by reportPanel
	private JetRptReportBody reportBody = null;
	private SubReportLayoutManager subLayout;
	private ExecuteEnv subEnv;
	private boolean showHeaderFooter;
	/**
	 * Never changed here, so it is always true. It is only passed to subLayout when suppressEmpty
	 * is set.
	 */
	private boolean sonsEmpty = true;
	// set when the sub report cannot be found; later calls then do nothing
	private boolean missing = false;
	
	/**
	 * Running sum of the heights of the results laid out so far. It becomes each new result's
	 * start location.
	 */
	private int layoutOffset = 0;
	private int pageCount = 0;

	/**
	 * Registered indexes of the pages laid out before the body finished. It is shared with
	 * subLayout through setVDsCount.
	 */
	private IntVector embeddedIndexes = null;

	/**
	 * Null until prepareEngine runs and null again after the body finishes, so doLayout returns
	 * null in both of those states.
	 */
	private SubReportBodyCreator bodyCreator = null;
	
	/**
	 * JetRptPageStart children of the sub-report body. Only the first one's page panel supplies
	 * the headers and footers.
	 */
	private Vector pageStarts = null;

	private Hashtable sectionQueue = null;
	
	/**
	 * Replaces the inherited layoutManager with a SubReportLayoutManager that points back to this
	 * creator, so both fields refer to the same object.
	 */
	public SubReportCreator(JetRptSubReport report, ExecuteEnv env) {
		subReport = report;
		this.env = env;
		this.subLayout = new SubReportLayoutManager();
		this.subLayout.setCreator(this);
		this.layoutManager = subLayout;
	}
	
	@Override
	public JRVisiableResult doLayout(boolean newPage) throws UserException, JRScheduleException, DSException, JRStopEngineException {
		if (missing) {
			this.stateCode = 0;
			return null;
		}

		// bodyCreator is null when init returned early for a suppressed sub-report, or when an
		// earlier call saw the body finish.
		if (subReport.suppressed.get() || bodyCreator == null) {
			this.stateCode = 0;
			return null;
		}
		
		// A new result is built on every call, positioned at the space manager's current x and y.
		subResult = createResult(newPage);
		layoutManager.currentResult = subResult;
		this.stateCode = 3;

		// Page headers are laid out first so that the body's available space starts below them.
		setupPagePanel();

		// Returns with stateCode 3 and no result when the sub layout does not lay out page headers
		// and footers.
		if (!this.subLayout.isLayoutPageHF()) {
			return null;
		}

		int[] position = ((BasicFlowLayoutManager)layoutManager).getContainerPosition(this.reportBody);

		// The body starts at the body container's position and gets the full container width and
		// height of the sub layout.
		bodyCreator.layoutManager.setAvailableSpace(position[0], position[1], this.subLayout.spaceManager.getContainerWidth(), this.subLayout.spaceManager.getContainerHeight());
		bodyCreator.setIterateLastTime(this.isIterateLastTime());

		DSSubBody resultSection = (DSSubBody) bodyCreator.doLayout(newPage);

		if (resultSection != null) {
			layoutManager.currentResult.add(resultSection);

			// Footers are appended after the body only when headers and footers are shown and a
			// page panel exists.
			if (showHeaderFooter && layoutManager.currentPagePanel != null) {
				this.subLayout.addPageFootersToStream(bodyCreator.record);
			}

			this.recordPage(subResult);
		}

		// A body stateCode of 0 means the body is done. The data container is handed over and the
		// layout finished before the null check below, so a final call that returns no section
		// still completes.
		if (bodyCreator.stateCode == 0) {
			subLayout.setVDataContainer(bodyCreator.getVDataContainer());
			this.stateCode = 0;
			layoutManager.finish();
			if (JRLog.isTrace(5)) {
				JRLog.trace(5, 5300021, subReport);
			}
		}

		if (resultSection == null) {
			return null;
		}

		// The TOC node is filled from this result and attached under the parent's node, if the
		// parent has one.
		if (layoutManager.currentNode != null && subResult != null) {
			TOCNodeCreator.setTOCNodeProperties(subResult, -1, layoutManager.currentNode, (JRecord)this.currentRecord);
			env.dealWithFormulaCTOC(layoutManager.currentNode, subResult, parentLayout.getCurrentRecord());

			if (parentLayout.currentNode != null) {
				parentLayout.currentNode.add(layoutManager.currentNode);
			}
		}
		// Drops references once the body is done, so the next doLayout takes the early return at
		// the bodyCreator check.
		if (bodyCreator.stateCode == 0) {
			this.parentLayout = null;
			bodyCreator.layoutManager.currentResult = null;
			this.bodyCreator = null;
		}
		return subResult;
	}
	
	@Override
	public void init(LayoutManager parentLayout) throws JRScheduleException, JRStopEngineException  {
		if (missing) {
			return;
		}
		// Per-run state is reset here, so a second init starts page numbering and offsets from
		// zero.
		pageStarts = new Vector();
		embeddedIndexes = new IntVector();
		pageCount = 0;
		this.parentLayout = parentLayout;
		this.mainEngine = parentLayout.getEngine();

		this.layoutOffset = 0;
		this.suppressEmpty = subReport.suppressEmpty.get();
		subLayout.setSuppressEmpty(this.suppressEmpty);
		subLayout.setVDsCount(this.embeddedIndexes);
		if (this.suppressEmpty == true) {
			subLayout.setSonsEmpty(sonsEmpty);
		}
		if (JRLog.isTrace(5)) {
			JRLog.trace(5, 5300022, subReport);
		}

		JRecord parentRecord = parentLayout.getCurrentRecord();
		// The parent record is only wrapped when it is real; with a FakeRecord or null,
		// this.record keeps its earlier value.
		if (parentRecord != null && ! (parentRecord instanceof FakeRecord)) {
			this.record = new SynRecord(this.mainEngine, parentRecord);
		}

		this.recordRef = this.record;
		subLayout.setCurrentRecord(this.record);

		env.createTOCNode(parentLayout, this.layoutManager, this.subReport);

		rptCommunicator = this.mainEngine.communicator;
		// A recycled result is used only to evaluate the Embedded and Suppressed properties
		// against the record before any engine is loaded.
		subResult = (JDSSubReport) this.mainEngine.getRecycler().recycleADSObject(subReport.getObjectType());
		subResult.setTemplate(subReport);
		layoutManager.currentResult = subResult;
		// If another object can change Embedded, the runtime value is evaluated on the result;
		// otherwise the template value is used.
		embeddedFlag = subReport.embedded.isChangeByOther() ? ((JetBoolean)layoutManager.currentResult.getPropertyByName("Embedded", this.record)).get() : subReport.embedded.get();

		this.showHeaderFooter = env.getReportCreator().getReport().showSubHeaderFooter.get();
		// Embedding forces page headers and footers on, even when the report-level flag is off.
		this.showHeaderFooter = this.showHeaderFooter || embeddedFlag;
		((SubReportLayoutManager) this.layoutManager).setShowHeaderFooter(showHeaderFooter);
		// When suppressed, the null result and body creator make doLayout return null with
		// stateCode 0.
		if (((JetBoolean)layoutManager.currentResult.getPropertyByName("Suppressed", this.record)).get()) {
			this.subResult = null;
			this.bodyCreator = null;
			return;
		}
		try {
			// loadSubReport sets runTimeInstName, which the subIndex lookup on the next lines
			// depends on.
			this.reportPanel = loadSubReport();
			String subtitle = this.subReport.runTimeInstName.get();
			subIdx = this.rptCommunicator.subIndex(subtitle);
			this.subEngine = (JSubReportEngine) this.rptCommunicator.getReportEngine(this.subIdx);
			this.subEngine.setMainEngine(this.mainEngine);
			Locale nls = this.mainEngine.getLocale();
			if (nls != null) {
				this.subEngine.setLocale(nls);
			}
			this.subEngine.setFetchSupportInfo(this.mainEngine.getFetchSupportInfo());
			this.subEngine.getSystemVariable().setModifiedDate(this.mainEngine.getSystemVariable().getModifiedDate());
			this.subEngine.setUserName(this.mainEngine.getSystemVariable().getUserName());
			this.subEngine.setSecurityContext(this.mainEngine.secCxt);
			this.subEngine.isDHTML = this.mainEngine.isDHTML;
			// Links, cache and record limits are set before the engine is started.
			setSubLinks();

			this.subEngine.setRptSubReport(subReport);
			
			this.subEngine.addListener(env.getRptListener());
			this.subEngine.start();
			this.prepareEngine();
		} catch (JRSubReportMissedException e) {
			String key = this.subReport.reportSet.get().toString();
			if ( !this.rptCommunicator.getErrSubReport().contains(key) ) {
				this.rptCommunicator.getErrSubReport().add(key);
				if (env.getRptListener() != null)
					env.getRptListener().noteError(Thread.currentThread(), e,  0, e.getMessage());
			}
			if (JRLog.isError(2))
				JRLog.error(2, 2300001, e);
			missing = true;
			return;
		} catch( JRInterruptedException e) {
			if (JRLog.isError(2))
				JRLog.error(2, "get JRInterruptedException ", e);
			throw e;
		} catch (Exception e) {
			if (JRLog.isError(2))
				JRLog.error(2, 2300001, e);
			missing = true;
		}
	}
	
	/**
	 * With no link containers but some parameter links, one container is built with a null
	 * template that carries the parameters. Otherwise there is one container per template, each
	 * also given the parameter links. For example, 0 containers and 2 parameters give 1 container,
	 * and 3 containers give 3. When nothing is built, null is passed.
	 */
	private void setSubLinks() {
		ArrayList slContainers = new ArrayList();
		List linkContainers = this.subReport.getSubLinkContainers();
		int size = linkContainers.size();
		List linkParams = this.subReport.getParameterLinks();
		JSubLinkContainer linkContainer = null;
		JetRptSubLinkContainer jetLinkContainer = null;
		
		if ( size == 0 && linkParams.size() > 0 ) {
			linkContainer = new JSubLinkContainer();
			linkContainer.initialSubLinks(this.mainEngine, jetLinkContainer, linkParams, this.record);
			slContainers.add(linkContainer);
		} else {
			
			for ( int i = 0; i < size; i++ ) {
				jetLinkContainer = (JetRptSubLinkContainer) linkContainers.get(i);
				linkContainer = new JSubLinkContainer();
				linkContainer.initialSubLinks(this.mainEngine, jetLinkContainer, linkParams, this.record);
				slContainers.add(linkContainer);
			}
		}
		
		if ( slContainers.size() != 0 )
			this.subEngine.setSubLinkContainers(slContainers);
		else
			this.subEngine.setSubLinkContainers(null);
		
		// Caching is on if the sub-report requests it or the main engine is rerunning or saving
		// for a rerun.
		this.subEngine.setCache( this.subReport.cache.get() || mainEngine.isReRunSave() || mainEngine.isReRun());
		this.subEngine.setReRun(this.mainEngine.isReRun());
		// recMax[0] holds the records per page and recMax[1] the maximum page number.
		int[] recMax = new int[2];
		recMax[0] = this.subReport.recordsPerPage.get();
		recMax[1] = this.subReport.maxPageNumber.get();
		this.subEngine.setRecMax(recMax);
	}
	
	private JetRptReportPanel loadSubReport() throws ReadFailureException, JRSubReportMissedException { 
		JReportEngine engine;
		// A nested sub-report asks the engine returned by getReportEngine for its sub-engine
		// instead of asking its own engine.
		if ( this.mainEngine instanceof JSubReportEngine)
			engine = ((JSubReportEngine) this.mainEngine).getReportEngine();
		else
			engine = this.mainEngine;
		this.subEngine = engine.getSubReportEngine(this.subReport);
		this.subEngine.setCommunicator(this.rptCommunicator);
		this.subEngine.setMainEngine(this.mainEngine);
		
		JetRptReport rptReport = this.subEngine.getReport();
		// The runtime name is the report alias, two underscores, then the instance name; alias R
		// with instance Sub1 gives R__Sub1.
		String instName = JetRptReport.getReport(this.subReport).getRuntimeReportAlias() + "__" + this.subReport.getInstName();
		this.subReport.runTimeInstName.set(instName);
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 6300020, new Object[] {subReport, instName});
		}
		
		// When the engine has no report, reportPanel is not reassigned and keeps its previous
		// value.
		if (rptReport != null) {
			this.reportPanel = rptReport;
			rptCommunicator.initSubReport(this.subEngine, this.reportPanel, instName);
			String phyFont = reportPanel.fontNamess.toString();
			if (phyFont != null && phyFont.length() > 0) {
				String EmbFonts = rptCommunicator.getHeaderInfo(0).getEmbFonts();
				if (EmbFonts == null || EmbFonts.length() <= 0)
				  rptCommunicator.getHeaderInfo(0).setEmbFonts(phyFont);
			  else {
			  	// The font list is extended only if its current text does not contain the new
			  	// names as a substring. For example, A plus B becomes "A; B".
			  	if (EmbFonts.indexOf(phyFont) == -1)
			  	 rptCommunicator.getHeaderInfo(0).setEmbFonts(EmbFonts + "; " + phyFont);
			  }
			}
		}
		subLayout.setMainEngine(this.mainEngine);
		subLayout.setSubEngine(subEngine);
		subIdx = subEngine.communicator.getSubIdx(this.subReport);
		subLayout.setSubIdx(subIdx);
		return reportPanel;
	}

	/**
	 * With no page start, the page panel is null and initialSubPage returns without laying out
	 * headers.
	 */
	private void setupPagePanel() throws UserException, DSException, JRStopEngineException, JRScheduleException {
		if (this.pageStarts.size() > 0) {
			JetRptPagePanel pagePanel = ((JetRptPageStart) this.pageStarts.get(0)).getPagePanel();
			layoutManager.setCuurentPagePanel(pagePanel);
		} else
			layoutManager.setCuurentPagePanel(null);
		
		initialSubPage();
	}
	
	@Override
	public void initABSManager() {}
	
	/**
	 * Scans only the body's direct children, in order.
	 */
	private void collectPageStarts(JetRptReportBody body) {
		for (int i = 0; i < body.getChildren().size();i++) {
			JetRptObject obj = (JetRptObject) body.getChildren().get(i);
			if (obj instanceof JetRptPageStart) {
				pageStarts.add(obj);
			}
		}
	}
	
	/**
	 * Both branches set stateCode 3. An unfinished absolute manager additionally sets
	 * _lastPageEndNotFinished.
	 */
	protected void endAPageContext(JetRptObject endingPageStart, boolean newPage) throws UserException, DSException, JRStopEngineException, JRScheduleException {
		layoutManager.breaking(newPage);
		if (! layoutManager.absManager.isFinished()) {
			_lastPageEndNotFinished = true;
			this.stateCode = 3;
		} else {
			this.stateCode = 3;
		}
	}

	@Override
	public JRObjectTemplate getTemplate() {
		return subReport;
	}

	/**
	 * The height of each visible, unsuppressed footer is subtracted to reserve footer space. For
	 * example, a container 500 high with visible footers of 40 and 60 leaves 400. Headers are then
	 * laid out from the sub-report's position in the parent, and the returned x, y, width and
	 * height become the body's available space.
	 */
	public void initialSubPage() throws UserException, DSException, JRStopEngineException, JRScheduleException {
		if (layoutManager.currentPagePanel == null || !this.showHeaderFooter)
			return;
			
		Vector headers = layoutManager.currentPagePanel.getHeaders();
		Vector footers = layoutManager.currentPagePanel.getFooters();
		
		int[] containerPosition = parentLayout.getContainerPosition(this.subReport);
		int left = containerPosition[0];
		int top = containerPosition[1];

		int width = layoutManager.spaceManager.getContainerWidth();
		int height = layoutManager.spaceManager.getContainerHeight();
		
		int jHeight = footers.size();
		for(int i = 0; i < jHeight; i++) {
			JetRptFooterPanel child = (JetRptFooterPanel) footers.elementAt(i);
			if (child.invisible.get() || child.suppressed.get())
				continue;

			height -= child.height.getUnit();
		}
		layoutManager.spaceManager.rollbackSpace(width, height);
		
		int[] pageHeaderAvailableSpace = ((SubReportLayoutManager) layoutManager).layoutPageHeaders(headers, left, top, width, height);
		((BasicFlowLayoutManager) layoutManager).setAvailableSpace(pageHeaderAvailableSpace[0], pageHeaderAvailableSpace[1], pageHeaderAvailableSpace[2], pageHeaderAvailableSpace[3]);
	}
	
	/**
	 * The result's engine keyword, sub index and template index tie it back to this sub-report and
	 * its engine.
	 */
	private JDSSubReport createResult(boolean newPage) {
		subResult = new JDSSubReport();
		subResult.setX(layoutManager.spaceManager.getX());
		subResult.setY(layoutManager.spaceManager.getY());
		subResult.setEngineKeyWord(subEngine.getEngineKeyWord());
		
		subResult.setTemplate(subReport);
		
		layoutManager.currentResult = subResult;
		subResult.setSubIdx(subIdx);
		subResult.setTemplateIndex((short)getTemplate().getTemplateIndex());
		return subResult;
	}
	
	private void prepareEngine() throws JRStopEngineException, JRScheduleException {
		// The sub environment copies env but points at the sub engine and makes this creator its
		// root.
		subEnv = new ExecuteEnv(this.env);
		subEnv.setReportCreator(env.getReportCreator());
		subEnv.setRptEngine(subEngine);
		subEnv.setRootCreator(this);
		subEnv.setNeedNLS(env.isNeedNLS());
		subEnv.setRptListener(env.getRptListener());
		
		// Takes the first JetRptReportBody child of the loaded panel.
		for (int i = 0; i < this.reportPanel.getChildren().size(); i++) {
			if (this.reportPanel.getChildren().get(i) instanceof JetRptReportBody) {
				reportBody = (JetRptReportBody) this.reportPanel.getChildren().get(i);
				break;
			}
		}
		
		collectPageStarts(reportBody);
			
		bodyCreator = new SubReportBodyCreator(reportBody, subEnv);
		bodyCreator.setSuppressEmpty(this.suppressEmpty);
		bodyCreator.setVPPS(pageStarts);
		bodyCreator.setSubIdx(subIdx);
		// The body creator is initialised before subLayout.init, and it reads the page starts
		// collected just above.
		bodyCreator.init(this.subLayout);

		subLayout.setRptSubReport(this.subReport);
		((SubReportLayoutManager)layoutManager).init(reportBody, subEnv);
		subLayout.setBodyGroup(bodyCreator.layoutManager.getGroupTree());
		subLayout.setRecord(bodyCreator.record);
		loadFinishQueue();
		subLayout.setSectionQ(sectionQueue);
		subLayout.setRecord(bodyCreator.record);
		subLayout.setJetRptReportBody(reportBody);		
		bodyCreator.setEmbeded(subLayout.isEmbeded());		
	}
	
	/**
	 * A null formula queue leaves sectionQueue as it was.
	 */
	private void loadFinishQueue() {
		FormulaQueue queue = subEngine.getFormulaQueue(this.reportBody);
		if (queue == null) return;
		sectionQueue = queue.getSectionQueue();
	}
	
	@Override
	public void init() {}
	
	@Override
	public void clear() {
		subResult = null;
		layoutManager.currentResult = null;
	}	
	
	/**
	 * Worked example: a page header of 20, body children of 100, and footers of 15 and 10. The
	 * header gets y 0, every body child gets y 20, and the footers get y 120 and 135, for a total
	 * height of 145. The start location is the previous offset, and the offset then grows by the
	 * old height.
	 */
	private void recordPage(DSSubReport subResult) {
		if (subResult == null) return;
		subResult.setStartLocation(this.layoutOffset);
		int hight = subResult.getHeight();
		this.layoutOffset = this.layoutOffset + hight;
		this.pageCount = this.pageCount + 1;
		subResult.setPageNumber(this.pageCount);

		// A finished body fixes the total page count. Otherwise the total is stored as the negated
		// registered index, which is kept in embeddedIndexes.
		if (bodyCreator.stateCode == 0)
			subResult.setTotalPageNumber(this.pageCount);
		else {
			int index = env.engine.communicator.registIndex();
			subResult.setTotalPageNumber(0 - index);
		  this.embeddedIndexes.addElement(index);			
		}

		((SubReportLayoutManager)layoutManager).setTotalPageNum(this.pageCount);	//total page

		Vector childs = null;
		childs = subResult.getChildren();
		int height1 = 0;
		int height2 = 0;
		int height3 = 0;
		if (childs != null && childs.size() > 0) {
			for (int i = 0; i < childs.size(); i++) {
				int type = 0;
				JRVisiableResult child = (JRVisiableResult) childs.get(i);
				type = child.getObjectType();
				// 514: page header, 517: page footer
				if (type == 514) {
					if (!env.isInvisible((JRObjectTemplate) child.getTemplate(), null)) {
						child.setY(height1);
						height1 += child.getHeight();
					}
				} else if (type == 517) {
					if (!env.isInvisible((JRObjectTemplate) child.getTemplate(), null)) {
						child.setY(height1+height2+height3);
						height3 += child.getHeight();
					}
				}
				else {
					child.setY(height1);
					height2 += child.getHeight();
				}
				child.setX(0);
			}
		}
		// The result's height is replaced by the stacked sum, so it can differ from the height
		// used for the offset above.
		subResult.setHeight(height1 + height2 + height3);
	}
	
	public ExecuteEnv getSubEnv() {
		return subEnv;
	}

	/**
	 * Does the same as clear: drops the current result from this creator and from the layout
	 * manager.
	 */
	public void removeSubReportChild(){
		subResult = null;
		layoutManager.currentResult = null;		
	}
}
