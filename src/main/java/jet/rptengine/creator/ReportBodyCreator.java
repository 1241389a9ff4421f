/*
 * Lays out a report body template as a DSBody, one page segment per doLayout call, by handing each
 * child template to its own creator. The constructor builds a ReportBodyLayoutManager, gives it
 * the formula section queue and registers a TOC whose root node labels the body. init() opens the
 * group tree and first record, or a fake record model when there is no group, then queues the
 * body's flow children and marker objects in unProcessedChildren. doLayout drains that queue and
 * treats page-start, page-break and page-end markers specially. Absolute-positioned children go
 * instead to absManager through initABSManager, which scans forward from templatePos one page
 * segment at a time.
 */
package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSBody;
import jet.datastream.DSPage;
import jet.datastream.DSTOC;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.formula.FormulaQueue;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDataContainer;
import jet.report.JetRptFooterPanel;
import jet.report.JetRptObject;
import jet.report.JetRptPageBreaker;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptReportBody;
import jet.reportLogic.objectLogic.paragraphLogic.Paragraph;
import jet.reportset.JetRptReport;
import jet.rptengine.JCommunicator;
import jet.rptengine.fakeObj.FakeDbBufferCursor;
import jet.rptengine.fakeObj.FakeRecordModel;
import jet.rptengine.layoutManager.ABSCompManager;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.FlowPropertyProcessor;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.layoutManager.ReportBodyLayoutManager;
import jet.rptservice.api.exception.JRScheduleException;
import jet.table.TableCreator;
import jet.util.Propertiable;


public class ReportBodyCreator extends ContainerCreator {

	/**
	 * The body template being laid out; its children feed both unProcessedChildren and the
	 * absolute-component scans.
	 */
	protected JetRptReportBody template;
	/**
	 * Same object as the inherited layoutManager, held with its concrete type for breaking,
	 * layoutPageHeaders and absManager height tracking.
	 */
	private ReportBodyLayoutManager bodyLayoutManager = null;
	/**
	 * Child index where the next initABSManager scan starts; it moves past each page end or page
	 * breaker, so each segment's absolute objects are queued once.
	 */
	private int templatePos = 0;
	/**
	 * Record opened in init, either from the group buffer or from a fake cursor; suppression
	 * checks and formula setup run against it.
	 */
	public JRecord record;
	/**
	 * True when a page end was reached but absolute components were still pending; the next
	 * doLayout finishes that page end before touching the queue.
	 */
	protected boolean _lastPageEndNotFinished = false;
	/**
	 * Stamped on every DSBody built here; stays empty unless init runs in DHTML mode, where it
	 * becomes the group query id, an underscore and the record position.
	 */
	protected String recordID = new String("");
	protected int pageCount = 0;

	/**
	 * Counterpart of _lastPageEndNotFinished for a page breaker whose absolute components were not
	 * all placed.
	 */
	protected boolean _lastPageBreakNotFinished = false;

	/**
	 * Stays null when the template has no formula queue; passed unchanged to the body layout
	 * manager.
	 */
	private Hashtable sectionQueue = null;
	/**
	 * With no records in env, a true value makes doLayout return null with state 0 and lay out
	 * nothing.
	 */
	boolean suppressEmpty = false;
	/**
	 * Set in init when the report set engine type is 1 and link-report-view parameters exist; in
	 * this mode an empty body returns null.
	 */
	private boolean linkRptViewMode = false;
	/**
	 * In link report view, stays true until a child that counts as content lays out; reset to true
	 * when a layout pass completes.
	 */
	private boolean sonsEmpty = true;
	/**
	 * Set before the fake page is built, so startFakePageLayout runs at most once per creator.
	 */
	private boolean fakePageInited = false;

	public ReportBodyCreator() {

	}

	/**
	 * env must be assigned before initSectionQueue runs because that method reads env; the section
	 * queue must exist before setSectionQ, and currentNode must be set before the TOC is given it.
	 */
	public ReportBodyCreator(JetRptReportBody reportBody, ExecuteEnv exeEnv) {
		super(reportBody);
		this.template = reportBody;
		this.env = exeEnv;
		bodyLayoutManager = new ReportBodyLayoutManager(exeEnv);
		bodyLayoutManager.setCreator(this);

		this.layoutManager = bodyLayoutManager;

		this.initSectionQueue();
		bodyLayoutManager.setSectionQ(this.sectionQueue);
		DSTOC toc = new DSTOC();
		// Assumes the body's parent is a JetRptReport, whose TOC template drives the DSTOC.
		toc.setTemplate(((JetRptReport) reportBody.getParent()).getTOC());
		toc.setTemplateIndex((short) ((JRObjectTemplate) toc.getTemplate())
				.getTemplateIndex());
		layoutManager.currentNode = this.env
				.creatorNode(null, reportBody);
		if (layoutManager.currentNode != null) {
			String rootLabel = null;
			// An empty RootLabel leaves rootLabel null, and the text "NULL" is treated the same;
			// in both cases the body's Name_ property labels the root node, e.g. RootLabel "" and
			// Name_ "Body1" gives "Body1".
			if (!((String) toc.getPropertyByName("RootLabel").getObject())
					.equals(""))
				rootLabel = (String) toc.getPropertyByName("RootLabel")
						.getObject();
			if (rootLabel != null && !rootLabel.equals("NULL"))
				layoutManager.currentNode.setNodeDisplayValue(rootLabel);
			else
				layoutManager.currentNode.setNodeDisplayValue((String) reportBody
						.getPropertyByName("Name_").getObject());
			// The root node always starts on page 1; later calls refresh it with the current page
			// number.
			layoutManager.currentNode.setPage(1);
			toc.setTOCNode(layoutManager.currentNode);
		}
		// The TOC is registered with the communicator even when creatorNode returned null and no
		// node was attached.
		this.env.engine.communicator.setDSTOC(toc);
		if (JRLog.isTrace(6))
			JRLog.trace(6, 6300015, new Object[] { this, layoutManager });

	}


	/**
	 * Each call handles one page segment: the whole body is skipped under suppress-empty or DHTML
	 * rules, pending page ends or breaks are finished, and then children are taken from the queue
	 * until one cannot be placed. The call ends with stateCode 3 after breaking when work is left,
	 * or stateCode 0 after finish().
	 */
	@Override
	public JRVisiableResult doLayout(boolean force) throws UserException,
			JRScheduleException, DSException, JRStopEngineException {
		Propertiable pa = template.getPropertyByName("ExportToDHTML");
		// The property text goes through Boolean, so any value other than "true", ignoring case,
		// counts as false and the body is skipped in DHTML mode.
		boolean isExportToDHTML = (new Boolean(pa.getObject().toString()))
				.booleanValue();
		if ((this.isSuppressEmpty() && env.isNoRecord())
				|| (isExportToDHTML == false && env.engine.isDHTML() == true)
) {
			this.setStateCode(0);
			return null;
		}
		// LC preview layout: set up the fake page once
		if (env.engine.communicator.getLayoutType() == 2 && !fakePageInited) {
			if (JRLog.isTrace(4))
				JRLog.trace(4,
						"In LC preview layout, begin to deal with fake page info for top level layout space size!");
			this.startFakePageLayout();
		}

		JRVisiableResult result = null;
		// When a form creator exists, it is re-initialised on every doLayout call, not only the
		// first.
		FormCreator formCreator = ((JCommunicator) (env.engine
				.getCommunicator())).getFormCreator();

		if (formCreator != null)
			formCreator.init();
		// If the pending pass returns true, this call ends with the current result; if it returns
		// false, the page end or break is done and the queue is empty, so the loop below reaches
		// the final state decision.
		if (_lastPageEndNotFinished) {
			if (finishPageEndPass()) {
				if(layoutManager.currentNode!=null)
				{
					int pageNum = env.engine.communicator.getPageNum();
					layoutManager.currentNode.refreshCurrentPageNode(pageNum);
				}
				return layoutManager.currentResult;
			}
		} else if (_lastPageBreakNotFinished) {
			if (finishPageBreakPass()) {
				if(layoutManager.currentNode!=null)
				{
					int pageNum = env.engine.communicator.getPageNum();
					layoutManager.currentNode.refreshCurrentPageNode(pageNum);
				}
				return layoutManager.currentResult;
			}
		}

		// When processChildCreator returns true, the queue is left untouched and the body goes
		// straight to breaking with state 3.
		if (!((BasicFlowLayoutManager) layoutManager).processChildCreator()) {
			// Each handled child continues the loop; any path that reaches the bottom of the
			// labeled block makes the state decision and breaks out.
			while (true) {
				// break processChild jumps straight to the state decision when a container child
				// finds no position on this page.
				processChild:
				if (unProcessedChildren.size() > 0) {
					if (isStopped())
						informeChildrenStop();

					// Children are consumed from the front, so they are laid out in template
					// order.
					JetRptObject obj = (JetRptObject) unProcessedChildren
							.get(0);
					unProcessedChildren.remove(0);

					// The three marker types act only outside layout type 2; in that layout they
					// fall through to the checks below like any other object.
					if ((obj instanceof JetRptPageStart) && (env.engine.communicator.getLayoutType() != 2)) {
						env.resetPageNumOnCurrentPP();
						// A failing page start is reported to the listener and logged, and the
						// loop goes on with the next child.
						try {
							startANewPageContext(obj);
						} catch (UserException e) {
							env.getRptListener().noteError(
									Thread.currentThread(), e, 0,
									e.getMessage());
							if (JRLog.isError(1))
								JRLog.error(1, e);
						}
						continue;
					} else if ((obj instanceof JetRptPageBreaker)
							&& (env.engine.communicator.getLayoutType() != 2)) {
						env.resetPageNumOnCurrentPP();
						endAPageBreak(obj);
						// Outside logic-page mode, the page is returned as soon as absolute
						// components or queued children remain; otherwise the loop carries on in
						// the same call.
						if ((!env.isLogicPage())
								&& ((!layoutManager.absManager.isFinished()) || (unProcessedChildren
										.size() > 0))) {
							if(layoutManager.currentNode!=null)
							{
								int pageNum = env.engine.communicator.getPageNum();
								layoutManager.currentNode.refreshCurrentPageNode(pageNum);
							}
							return layoutManager.currentResult;
						} else
							continue;
					} else if ((obj instanceof JetRptPageEnd)
							&& (env.engine.communicator.getLayoutType() != 2)) {
						endAPageContext(obj);
						if ((!env.isLogicPage())
								&& ((!layoutManager.absManager.isFinished()) || (unProcessedChildren
										.size() > 0))) {
							if(layoutManager.currentNode!=null)
							{
								int pageNum = env.engine.communicator.getPageNum();
								layoutManager.currentNode.refreshCurrentPageNode(pageNum);
							}
							return layoutManager.currentResult;
						} else
							continue;
					} else if (!(obj instanceof JRObjectTemplate))
						continue;

					AbstractCreator creator = CreatorFactory.getCreator(
							(JRObjectTemplate) obj, env);

					// Layout type 2 requires a report converted from LC, a template without a page
					// panel also requires that, and no page panel rules out layout type 1; each
					// broken rule logs and throws UserException.
					if (!env.engine.communicator.isRptFromLc()
							&& env.engine.communicator.getLayoutType() == 2) {
						if (JRLog.isError(2))
							JRLog
									.error(
											2,
											"Illeagle template or scheduling info error, if report is not converted from LC, it can not do LC preview layout!");
						throw new UserException();
					}
					if ((!env.engine.communicator.isWithPage())
							&& (!env.engine.communicator.isRptFromLc())) {
						if (JRLog.isError(2))
							JRLog
									.error(
											2,
											"Illeagle template, if report is not converted from LC, it must be with page panel in template!");
						throw new UserException();
					}
					if ((!env.engine.communicator.isWithPage())
							&& (env.engine.communicator.getLayoutType() == 1)) {
						if (JRLog.isError(2))
							JRLog
									.error(
											2,
											"Illeagle template or error scheduling info, if report is without page panel, it should not do normal layout(LayoutRunTimeInfo.COMMON_LAYOUT)!");
						throw new UserException();
					}
					// Every child creator gets the body layout manager as parent and the body's
					// current maximum width and height.
					creator.init(layoutManager);
					creator.setPossibleMaxWidth(possibleMaxWidth);
					creator.setPossibleMaxHeight(possibleMaxHeight);

					int[] availSpace = null;
					boolean invisible = env.isInvisible((JRObjectTemplate) obj,
							layoutManager.getCurrentRecord());
					// Invisible containers get an origin with Integer.MAX_VALUE width and height
					// so they never run out of space; visible ones ask the layout manager where
					// they fit.
					if (creator instanceof ContainerCreator) {
						availSpace = new int[4];
						if (invisible) {
							availSpace[0] = 0;
							availSpace[1] = 0;
							availSpace[2] = Integer.MAX_VALUE;
							availSpace[3] = Integer.MAX_VALUE;
						} else {
							availSpace = ((BasicFlowLayoutManager) layoutManager)
									.getContainerPosition((JRObjectTemplate) obj);
							// A null position means no room on this page: the break state is
							// recorded and the loop leaves for the state decision.
							if (availSpace == null) {
								layoutManager.setSonsEmpty(sonsEmpty);
								BreakStateProcessor.dealWithBreakedCode(null,
										creator, layoutManager);
								break processChild;
							}
							// In logic-page mode the child cannot start above the height used so
							// far, e.g. a y of 40 with 120 used becomes 120.
							if (env.isLogicPage()) {
								int short_position_y = bodyLayoutManager.absManager
										.getTotalHeightTillLast();
								availSpace[1] = short_position_y > availSpace[1] ? short_position_y
										: availSpace[1];
							}
						}
						creator.layoutManager.setAvailableSpace(
								availSpace[0], availSpace[1], availSpace[2],
								availSpace[3]);
					}

					result = null;
					if (creator instanceof ContainerCreator) {
						try {
							result = creator.doLayout(false);
							// In link report view, a section or table child counts as content only
							// when its env has records; any other container counts as soon as it
							// lays out.
							if(linkRptViewMode && sonsEmpty)
							{
								if(creator instanceof JDSSectionObjectCreator
										|| creator instanceof TableCreator)
								{
									if(!creator.env.isNoRecord())
									{
										sonsEmpty = false;
									}
								}
								else
								{
									sonsEmpty = false;
								}
								
							}
						} catch (UserException e) {
							if (obj instanceof JetRptDataContainer)
								throw e;
							env.getRptListener().noteError(
									Thread.currentThread(), e, 0,
									e.getMessage());
							if (JRLog.isError(2))
								JRLog.error(2, e);

							creator.clear();
							if (layoutManager
									.isCreatorHasBeenContained(creator))
								layoutManager.removeChildCreator(creator);
							continue;
						} catch (JRScheduleException e) {
							if (obj instanceof JetRptDataContainer)
								throw e;
							env.getRptListener().noteError(
									Thread.currentThread(), e, 0,
									e.getMessage());
							if (JRLog.isError(2))
								JRLog.error(2, e);
							creator.clear();
							if (layoutManager
									.isCreatorHasBeenContained(creator))
								layoutManager.removeChildCreator(creator);
							continue;
						}
						// In logic-page mode the used height grows to the bottom of each visible
						// result; otherwise a non-null result has its security updated.
						if (env.isLogicPage()) {
							if (result != null && !invisible)
								bodyLayoutManager.absManager
										.setCurrentTotalHeight(result.getY()
												+ result.getHeight());
						} else if (null != result)
							env.updateSecurity(creator);
						// A false return moves on to the next child; true falls through to the
						// state decision.
						if (BreakStateProcessor.dealWithStateCode(invisible,
								result, creator, layoutManager, force) == false)
							continue;
					} else {
						// Non-container creators are laid out with no catch, so their exceptions
						// leave doLayout; only chart creators count as content in link report
						// view.
						result = creator.doLayout(false);
						if(linkRptViewMode && sonsEmpty)
						{
							if(creator instanceof ChartCreator)
							{
								sonsEmpty = false;
							}
						}
						// Invisible results and results of object type 1048577 go straight into
						// the body result, bypassing layoutManager.add and height tracking.
						if (invisible
								|| result.getTemplate().getObjectType() == 1048577) {
							layoutManager.currentResult.add(result);
							continue;
						}
						// When add refuses the result, the loop falls through to the state
						// decision and the body breaks.
						if (layoutManager.add(result)) {
							if (env.isLogicPage()) {
								if (result != null) {
									int short_position_y = bodyLayoutManager.absManager
											.getTotalHeightTillLast();
									if (result.getY() < short_position_y)
										result.setY(short_position_y);
									bodyLayoutManager.absManager
											.setCurrentTotalHeight(result.getY()
													+ result.getHeight());
								}
							}
							continue;
						}
					}
				}
				// Work left in the queue, in absManager or in pending child creators gives state 3
				// and a page break; otherwise the body finishes with state 0.
				if (unProcessedChildren.size() > 0
						|| (!layoutManager.absManager.isFinished())
						|| layoutManager.getChildCreatorCount() > 0) {
					stateCode = 3;
					bodyLayoutManager.breaking(template, false);
				} else {
					if (JRLog.isTrace(6))
						JRLog.trace(6, 6300016);
					stateCode = 0;
					this.finish();
				}
				break;
			}
		}	else {
			stateCode = 3;
			bodyLayoutManager.breaking(template, false);
			}

		// The page node is refreshed with the page number plus one here, while the early returns
		// above use the current page number.
		if(layoutManager.currentNode!=null)
		{
			int pageNum = env.engine.communicator.getPageNum()+1;
			layoutManager.currentNode.refreshCurrentPageNode(pageNum);
		}
		// In link report view an empty body returns null instead of its result.
		if(linkRptViewMode && sonsEmpty && layoutManager.isSonsEmpty())
			return null;
		// Once layout completes, the content flags are reset for the next use.
		if (stateCode==0) {
			sonsEmpty = true;
			layoutManager.setSonsEmpty(sonsEmpty);

		}
		return layoutManager.currentResult;
	}

	/**
	 * Breaks the page at a page-end marker; if absolute components remain, the page end is kept
	 * pending and finishPageEndPass pops the page panel later, otherwise it is popped now. Outside
	 * logic-page mode the state is 3 either way.
	 */
	protected void endAPageContext(JetRptObject obj) throws UserException,
			DSException, JRStopEngineException, JRScheduleException {

		bodyLayoutManager.breaking(template, false);

		if (!this.layoutManager.absManager.isFinished()) {
			_lastPageEndNotFinished = true;
			stateCode = 3;
		} else {
			env.popPagePanel();
			if (!env.isLogicPage())
				stateCode = 3;
		}
	}

	/**
	 * Like endAPageContext but pops no page panel; once absolute components are done,
	 * initABSManager queues the next segment's absolute objects.
	 */
	protected void endAPageBreak(JetRptObject obj) throws UserException,
			DSException, JRStopEngineException, JRScheduleException {

		bodyLayoutManager.breaking(template, false);

		if (!this.layoutManager.absManager.isFinished()) {
			_lastPageBreakNotFinished = true;
			stateCode = 3;
		} else {
			if (!env.isLogicPage())
				stateCode = 3;
			initABSManager();
		}
	}

	/**
	 * Makes the marker's page panel current, pushes it on env's panel stack for a later page end
	 * to pop, starts env's page context and queues that segment's absolute objects.
	 */
	protected void startANewPageContext(JetRptObject obj) throws UserException,
			DSException, JRStopEngineException, JRScheduleException {
		JetRptPagePanel pg = ((JetRptPageStart) obj).getPagePanel();
		layoutManager.setCuurentPagePanel(pg);
		env.pushPagePanel(pg);
		env.startANewPageContext();
		initABSManager();
	}

	/**
	 * The flag is set before the work, so a failure while building the fake page is not retried.
	 */
	private void startFakePageLayout() throws JRStopEngineException,
			JRScheduleException, UserException {
		this.fakePageInited = true;
		initBodyResult();
		initABSManager();
	}

	/**
	 * Builds the body result sized from the template's own width and height, not from a page
	 * panel; zero in either dimension, e.g. width 600 and height 0, throws UserException 300026.
	 */
	private void initBodyResult() throws JRStopEngineException,
			JRScheduleException, UserException {
		layoutManager.currentResult = new DSBody();
		layoutManager.currentResult.setTemplate(this.template);
		layoutManager.currentResult.setTemplateIndex((short) this.template
				.getTemplateIndex());
		env.calculatePLFormulaM(layoutManager, this.template, this);
		env.prepareFormulaValue(this, layoutManager.currentResult,
				layoutManager.getCurrentRecord());
		((DSBody) layoutManager.currentResult).setRecID(this.recordID);
		DSPage curPage = env.engine.communicator.getCurPage();
		layoutManager.currentResult.setParent(curPage);
		if (curPage.getDataStream() != null) {
			((DSBody) layoutManager.currentResult).setDataStream(curPage
					.getDataStream());
		}

		int ph = this.template.getHeight().getUnit();
		int pw = this.template.getWidth().getUnit();
		env.setFakePageSize(pw, ph);
		if (ph * pw == 0)
			throw new UserException(300026);
		((BasicFlowLayoutManager) layoutManager).setAvailableSpace(0, 0, pw,
				ph);
		layoutManager.currentResult.setWidth(pw);
		layoutManager.currentResult.setHeight(ph);
		curPage.setAvailableWidth(pw);
		curPage.setAvailableHeight(ph);
		this.possibleMaxWidth = pw;
		this.possibleMaxHeight = ph;
	}

	/**
	 * Leaves sectionQueue null when env holds no formula queue for this template.
	 */
	private void initSectionQueue() {
		FormulaQueue freference;
		freference = env.getFormulaQ(this.template);
		if (freference != null)
			this.sectionQueue = freference.getSectionQueue();
	}

	/**
	 * Passed to each child creator as its size limit; set by initBodyResult and initialPageInfo.
	 */
	private int possibleMaxWidth = 0;
	private int possibleMaxHeight = 0;

	/**
	 * In logic-page mode the DSBody is built once and reused; otherwise each call replaces it with
	 * a fresh one. Without a current page panel, the body fills the top page panel from env.
	 */
	public void initialPageInfo() throws UserException, DSException,
			JRStopEngineException, JRScheduleException {

		if ((env.isLogicPage() && layoutManager.currentResult == null)
				|| (!env.isLogicPage())) {
			layoutManager.currentResult = new DSBody();
			layoutManager.currentResult.setTemplate(this.template);
			layoutManager.currentResult.setTemplateIndex((short) this.template
					.getTemplateIndex());
			env.calculatePLFormulaM(layoutManager, this.template, this);
			env.prepareFormulaValue(this, layoutManager.currentResult,
					layoutManager.getCurrentRecord());
			((DSBody) layoutManager.currentResult).setRecID(this.recordID);
			DSPage curPage = env.engine.communicator.getCurPage();
			layoutManager.currentResult.setParent(curPage);
			if (curPage.getDataStream() != null) {
				((DSBody) layoutManager.currentResult).setDataStream(curPage
						.getDataStream());
			}

			if (layoutManager.currentPagePanel == null) {
				JetRptPagePanel pg = env.getTopPagePanel();
				int ph = pg.getUnitPageHeight();
				int pw = pg.getUnitPageWidth();
				if (ph * pw == 0)
					throw new UserException(300026);
				((BasicFlowLayoutManager) layoutManager).setAvailableSpace(0,
						0, pw, ph);
				layoutManager.currentResult.setWidth(pw);
				layoutManager.currentResult.setHeight(ph);
				curPage.setAvailableWidth(pw);
				curPage.setAvailableHeight(ph);
				this.possibleMaxWidth = pw;
				this.possibleMaxHeight = ph;
			} else {
				Vector headers = layoutManager.currentPagePanel.getHeaders();
				Vector footers = layoutManager.currentPagePanel.getFooters();
				int[] availSpace;
				int ph, pw;
				int x = 0, y = 0;
				boolean isLogicPage = env.isLogicPage();
				// In logic-page mode the page is treated as unbounded, and footers are subtracted
				// from Integer.MAX_VALUE.
				if (isLogicPage) {
					ph = Integer.MAX_VALUE;
					pw = Integer.MAX_VALUE;
				} else {
					ph = layoutManager.currentPagePanel.getUnitPageHeight();
					pw = layoutManager.currentPagePanel.getUnitPageWidth();
					if (ph * pw == 0)
						throw new UserException(300025);
				}
				int bodyHeight = ph;
				// Only visible, unsuppressed footers reduce the body height, e.g. page height 1000
				// with footers of 50 and 30 gives 920.
				for (int index = 0; index < footers.size(); index++) {
					JetRptFooterPanel footer = (JetRptFooterPanel) footers
							.elementAt(index);
					if (!footer.invisible.get()
							&& (!footer.suppressed.get()))
						bodyHeight -= footer.height.getUnit();
				}
				layoutManager.setAvailableSpace(x, y, pw, bodyHeight);
				// Page headers are laid out in that space, and the returned x, y, width and height
				// become the body's area and the page's available size.
				availSpace = ((ReportBodyLayoutManager) layoutManager)
						.layoutPageHeaders(this.template, headers, x, y, pw,
								bodyHeight);
				((BasicFlowLayoutManager) layoutManager).setAvailableSpace(
						availSpace[0], availSpace[1], availSpace[2],
						availSpace[3]);
				layoutManager.currentResult.setY(availSpace[1]);
				layoutManager.currentResult.setWidth(availSpace[2]);
				layoutManager.currentResult.setHeight(availSpace[3]);
				curPage.setAvailableWidth(availSpace[2]);
				curPage.setAvailableHeight(availSpace[3]);
				this.possibleMaxWidth = availSpace[2];
				this.possibleMaxHeight = availSpace[3];
			}
		}
	}

	/**
	 * The order matters: noRecord must be set before collectFlowChildren checks
	 * suppress-if-no-record, and absManager must exist before any initABSManager call from a page
	 * start.
	 */
	@Override
	public void init() throws JRStopEngineException, JRScheduleException {
		// Stays true when no group tree is obtained, so env then reports no records.
		boolean isNoRecord = true;
		if (JRLog.isTrace(6))
			JRLog.trace(6, 6300017, env.engine);

		Group group = null;

		try {
			boolean cache = this.template.cache.get();
			group = env.getGroupTree(this.template, cache, null, null);
		} catch (JRScheduleException jrex) {
			if (JRLog.isError(2))
				JRLog.error(2, jrex);
			if (env.getRptListener() != null)
				env.getRptListener().noteError(Thread.currentThread(), jrex, 0,
						jrex.getMessage());
		}

		if (group != null) {
			if (group.getGroupModel().getGroupLevelValues() != null) {
				// When group level values exist, the whole group is awaited before its first
				// record is read.
				group.waitWholeReady();
			}
			isNoRecord = group.isNoRecord();
			try {
				env.engine.setCurrentGroup(group);
				record = group.getDbBuffer().createRecord();
				group.peekFirstAvailRecord(record);
				group.fetchRecord();
				record.refresh(false);
				if (env.engine.isDHTML()) {
					try {
						recordID = env.getGroupQueryId(this.template) + "_"
								+ record.getPosition();
						env.addRecordItemInRecMap(recordID, record);
					} catch (JRScheduleException ex) {
						if (JRLog.isError(2))
							JRLog.error(2, ex);
					}
				}
				boolean isServer = group.getGroupModel().isAllSortByServer();
				env.engine.communicator.setDbBuffer(group.getDbBuffer(),
						isServer);
				// A DSException in these steps is only logged, leaving whatever record and
				// communicator state were already set.
				env.engine.communicator.addSubRoot(0, group);
			} catch (DSException e) {
				if (JRLog.isError(2))
					JRLog.error(2, e);
			}
		} else {
			// With no group, a fake model and cursor supply the record and the communicator's data
			// stream.
			FakeRecordModel model = new FakeRecordModel();
			FakeDbBufferCursor cursor = new FakeDbBufferCursor(model);
			try {
				record = cursor.createRecord();
			} catch (DSException e) {
				if (JRLog.isError(2))
					JRLog.error(2, e);
			}
			env.engine.communicator.initDataStream(model, cursor);
			if (JRLog.isTrace(6))
				JRLog.trace(6, 6300018, record);
		}

		bodyLayoutManager.set_groupTree(group);
		layoutManager.setCurrentRecord(record);
		env.setNoRecord(isNoRecord);
		env.calculatePLFormula(layoutManager, this.template, this);

		env.initialFormulaValueStorage(this, null);
		this.suppressEmpty = env.isSuppressEmpty(this.template, record);
		layoutManager.absManager = new ABSCompManager(
				(BasicFlowLayoutManager) layoutManager);
		// Link report view turns on suppress-empty and empty tracking in the layout manager.
		if (env.engine.getRptSetEngine().getType() == 1
				&& env.engine.hasParamsForLinkRptView()) {
			this.linkRptViewMode = true;
			layoutManager.setSuppressEmpty(true);
			layoutManager.setSonsEmpty(true);
		}
		collectFlowChildren();

		((BasicFlowLayoutManager) layoutManager).init(this.template, env);
	}

	/**
	 * Suppressed children, children suppressed when there are no records, and children denied by
	 * CLS are skipped, with data containers among them registered through
	 * registerPosterityOverInfo. Absolute templates are left to absManager, and non-template
	 * objects such as page markers are always queued.
	 */
	private void collectFlowChildren() {
		Vector children = template.getChildren();
		int sz = children.size();
		for (int i = 0; i < sz; i++) {
			JetRptObject obj = (JetRptObject) children.get(i);
			if (obj instanceof JRObjectTemplate) {
				JRObjectTemplate objTmp = (JRObjectTemplate) obj;
				if (env.isSuppressed(objTmp, record)
						|| (env.isSuppressIfNoRecord(objTmp, record) && env
								.isNoRecord())
						|| env.isDenyByCLS(this.template, objTmp)) {
					if (obj instanceof JetRptDataContainer)
						env.registerPosterityOverInfo((JetRptDataContainer) obj);
					continue;
				}
				if (!FlowPropertyProcessor.isAbsolute(objTmp)) {
					unProcessedChildren.add(objTmp);
				}
			} else {
				unProcessedChildren.add(obj);
			}
		}
		env.removeCLSInfo(this.template);
	}

	/**
	 * Left empty: the body is set up through init() and the constructor, not by a parent layout
	 * manager.
	 */
	@Override
	public void init(LayoutManager parent) throws JRScheduleException,
			JRStopEngineException {
	}

	/**
	 * Resets absManager and adds the segment's absolute templates that are not already pending,
	 * using the same filters as collectFlowChildren. Outside layout type 2 the scan stops at a
	 * page end or breaker. With children [A absolute, B, breaker, C absolute] from 0, A is added
	 * and templatePos becomes 3; the next call adds C and sets templatePos to 5.
	 */
	public void initABSManager() {
		layoutManager.absManager.init();
		int i = templatePos;
		for (; i < template.getChildren().size(); i++) {
			JetRptObject obj = (JetRptObject) template.getChildren().get(i);
			if (obj instanceof JRObjectTemplate) {
				JRObjectTemplate objTmp = (JRObjectTemplate) obj;
				if (env.isSuppressed(objTmp, record)
						|| (env.isSuppressIfNoRecord(objTmp, record) && env
								.isNoRecord())
						|| env.isDenyByCLS(this.template, objTmp))
					continue;

				// Objects of this type are read as a Paragraph, and their absolute descendants are
				// added too.
				if (objTmp.getObjectType() == 262178) {
					ArrayList v = layoutManager.absManager
							.getABSPosterity((Paragraph) objTmp);
					layoutManager.absManager.add(v);
				}

				if (FlowPropertyProcessor.isAbsolute(objTmp)
						&& (!layoutManager.absManager.getUnProcessedABSComps()
								.contains(objTmp)))
					layoutManager.absManager.add(objTmp);
			}
			if (!(env.engine.communicator.getLayoutType() == 2)
					&& (obj instanceof JetRptPageEnd || obj instanceof JetRptPageBreaker))
				break;
		}
		env.removeCLSInfo(this.template);
		templatePos = i + 1;
	}

	@Override
	public JRObjectTemplate getTemplate() {
		return template;
	}

	/**
	 * Detaches the creator and finishes the layout manager. In logic-page mode the body is resized
	 * to the space manager's max box, and the page's printable area and page area grow by the same
	 * width and height difference. For example, client 500x700, box 520x600 and header plus footer
	 * 80 give printable 520x680, and page bounds 600x800 become 620x780.
	 */
	@Override
	public void finish() throws JRStopEngineException {
		bodyLayoutManager.setCreator(null);
		layoutManager.finish();
		JRLog.deIndent("report body creator");
		if (env.isLogicPage()) {
			int[] box = layoutManager.spaceManager.getMaxBox();
			layoutManager.currentResult.setWidth(box[0]);
			layoutManager.currentResult.setHeight(box[1]);
			Rectangle bounds = new Rectangle();
			// With no current page panel, both rectangles start as 0x0, so the page area equals
			// the printable size.
			if (layoutManager.currentPagePanel != null)
				bounds = layoutManager.currentPagePanel.getUnitClientBounds();
			int srcWidth = bounds.width;
			int srcHeight = bounds.height;
			bounds.width = box[0];
			bounds.height = box[1] + bodyLayoutManager.getPageHeaderWH()
					+ bodyLayoutManager.getPageFooterWH();
			((JCommunicator) env.engine.getCommunicator()).getCurPage()
					.setPrintableArea(bounds);
			int diffWidth = bounds.width - srcWidth;
			int diffHeight = bounds.height - srcHeight;

			bounds = new Rectangle();
			if (layoutManager.currentPagePanel != null)
				bounds = layoutManager.currentPagePanel.getUnitBounds();
			bounds.width = bounds.width + diffWidth;
			bounds.height += diffHeight;
			((JCommunicator) env.engine.getCommunicator()).getCurPage()
					.setPageArea(bounds);
		}
	}

	/**
	 * Returns true when doLayout should return at once: either absolute components still remain
	 * (state 3) or the page end completed with children still queued.
	 */
	private boolean finishPageEndPass() throws UserException, DSException,
			JRStopEngineException, JRScheduleException {
		boolean rtn = false;
		bodyLayoutManager.breaking(template, false);
		if (layoutManager.absManager.isFinished()) {
			_lastPageEndNotFinished = false;
			env.popPagePanel();
			if (unProcessedChildren.size() > 0)
				rtn = true;
		} else {
			stateCode = 3;
			rtn = true;
		}
		return rtn;
	}

	/**
	 * Same contract as finishPageEndPass, but on completion the next segment's absolute objects
	 * are queued instead of popping a page panel.
	 */
	private boolean finishPageBreakPass() throws UserException, DSException,
			JRStopEngineException, JRScheduleException {
		boolean rtn = false;
		bodyLayoutManager.breaking(template, false);
		if (layoutManager.absManager.isFinished()) {
			initABSManager();
			_lastPageBreakNotFinished = false;
			if (unProcessedChildren.size() > 0)
				rtn = true;
		} else {
			stateCode = 3;
			rtn = true;
		}
		return rtn;
	}

	public boolean isSuppressEmpty() {
		return suppressEmpty;
	}

	public void setSuppressEmpty(boolean suppressEmpty) {
		this.suppressEmpty = suppressEmpty;
	}

	public int getTemplatePos() {
		return templatePos;
	}
	/**
	 * Changes where the next initABSManager scan starts, which decides which absolute objects are
	 * queued.
	 */
	public void setTemplatePos(int templatePos) {
		this.templatePos = templatePos;
	}
}
