/*
 * Lays out the sections of one report body (a sub-report result) onto pages, tracking a vertical
 * cursor against a bottom limit set above the page footers. beforePageBreaking must run first to
 * set sizes and state; sections then arrive through addReportHeader, afterAddReportHeader and
 * addSectionToStreamOut, and addDSSectionToStream decides for each whether it fits, splits, waits
 * for an underlay, is tiled, or is buffered for a keep-together group. When a page fills,
 * pageBreak places footers, tables and shapes and sets layoutStatus to NOSPACE; the caller then
 * calls resume, which replays unFinishedSec on the new page. Security groups, group anchors,
 * table-of-contents nodes and formula calculation share this state, and finishPageBreaking closes
 * the last page.
 */
package jet.rptengine.layoutManager;

import com.mirevo.util.JRLog;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBit;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.datastream.DSColumn;
import jet.datastream.DSDataStreamable;
import jet.datastream.DSGroup;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSSubStream;
import jet.datastream.DSTable;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.exception.UserException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.report.JRObjectTemplate;
import jet.report.JetRptColumn;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptFooterPanel;
import jet.report.JetRptGeometryObject;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptHeaderPanel;
import jet.report.JetRptPageFooterPanel;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptPagePanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionColumnInfo;
import jet.report.JetRptSectionFooter;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPageFooter;
import jet.report.JetRptSectionPageHeader;
import jet.rptengine.JCommunicator;
import jet.rptengine.JDSSection;
import jet.rptengine.JDSSubReport;
import jet.rptengine.JRObjectResultCreater;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.creator.AbstractCreator;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.util.RunTimeTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.security.AncestorPrinciple;
import jet.util.JRInterruptedException;
import jet.util.Propertiable;

public class JSectionObjectFLM extends LayoutManager {
	final char RFToBottom = 0x10;	

	/**
	 * Values of layoutStatus. HASSPACE lets layout go on; NOSPACE is set by pageBreak once the
	 * page is closed, so callers stop feeding sections and call resume; HASUPDATEAREA is set
	 * instead of breaking while an update area exists, with waiting sections parked in
	 * unFinishedSec.
	 */
	public static final short HASSPACE = 0;
	public static final short NOSPACE = 1;
	public static final short HASUPDATEAREA = 2;
		
	/**
	 * Set in beforePageBreaking from the engine's data container; supplies the page panel,
	 * geometry objects and column info.
	 */
	public JetRptSectionObject report;
	protected JCommunicator communicator;
	protected JSubReportEngine rptEngine;	

	/**
	 * Formula queue per section template, taken from the engine in initFormulas; while it is null,
	 * calculate does nothing and returns false.
	 */
	protected Hashtable sectionQ;

	/**
	 * The result that receives every placed section, group marker, table and shape, and that
	 * performs breakPage and finish.
	 */
	protected JDSSubReport curJRObjectResult;

	protected LayoutManager parentFLM = null;
	/**
	 * Page count within this layout; raised by the first addReportHeader and by every
	 * afterPageBreak, and used as the split key for section pieces.
	 */
	protected transient int realPageNum;

	/**
	 * While set, addHeadersToStream skips page headers, addFootersToStream skips page footers, and
	 * the whole pageHeight rather than maxYPos counts as room.
	 */
	protected transient boolean bAddingReportHeader;
	protected transient boolean bFinishReportHeader = false;
	protected transient boolean bAddingPageFH = false;
	/**
	 * True until something visible lands on the current page; it stops security and onNewPage
	 * breaks on an empty page and lets finishPageBreaking drop a trailing empty page.
	 */
	protected transient boolean bBlankPage;

	/**
	 * Page on which group headers were last repeated, so addGroupHeaderRepeats repeats them at
	 * most once per page.
	 */
	protected transient int pageNumRepeatGH = 0;
	
	/**
	 * record is the current row of the main data; calculatingRecord is a scratch row per cursor
	 * into which formulas write their results.
	 */
	protected transient JRecord record;
	protected transient JRecord calculatingRecord;
	/**
	 * Page piece of the section appended last; its calculate record feeds the page footers, and
	 * pageBreak resets it to null.
	 */
	protected transient DSSection lastSectionInPage = null;

	/**
	 * Page header and footer panels in force; setControlObj swaps them for a nested page panel and
	 * restores them through pageNumStack.
	 */
	protected transient Vector pageHeaders, pageFooters;
	
	/**
	 * geoObjsNoUse holds shapes not yet started; geoObjsInUse holds shapes whose top attach was
	 * placed on an earlier page and whose bottom attach is still to come.
	 */
	protected transient ArrayList geoObjsNoUse = null, geoObjsInUse = null;

	/**
	 * curYPos is the next free Y; maxYPos the lowest Y sections may reach above the page footers;
	 * oriMaxYPos keeps that limit while maxYPos is raised by footerAdjustedHeight; pageHeight is
	 * the container height.
	 */
	protected transient int curYPos, maxXPos, maxYPos, oriMaxYPos, pageHeight;
	protected transient int curXPos = 0;
	/**
	 * startYPos is the Y where the current tiling run began, -1 when no run is open; maxWidth and
	 * maxHeight are the widest column and tallest row of tiles so far.
	 */
	protected transient int startYPos, maxWidth, maxHeight;
    protected transient int prevXPos = -1, prevYPos = -1, lastX = -1;

	protected transient boolean isTilingHorizontal;
	/**
	 * Tile section that last forced a column or page move; meeting it again on a blank page raises
	 * an error instead of looping.
	 */
	protected transient DSSection breakSection;
	/**
	 * tilingSections holds tiles until finishTilingDetail places them; underlaySections holds
	 * underlay sections whose bottom later sections must clear; crossPageUnderlaySections holds
	 * underlay sections that go on past this page.
	 */
	protected transient Vector tilingSections, underlaySections, crossPageUnderlaySections;
	/**
	 * Maps an underlay section to the Y its bottom reaches on the current page; cleared at each
	 * page break.
	 */
	protected transient Hashtable curPageUnderlaySections;

	/**
	 * Group being kept together, the sections and group markers buffered for it, and whether
	 * buffering is on; buffered items reach the result only through finishTogether_normal or
	 * pauseTogether.
	 */
	protected transient JetRptGroupPanel togetherGroup = null;
	protected transient Vector togetherSections = new Vector();
	protected transient boolean isKeepingTogether = false;
	protected boolean bReportFooterAdded = false;

	/**
	 * togetherY is the Y where the kept group began; resume puts curYPos back there after
	 * pauseTogether.
	 */
	protected boolean breakTogether, forceBreak, forceTogether;
	protected int togetherY;

	/**
	 * Set by securityBreak around its forced page break so beforeAddSecurity and afterAddSecurity
	 * do nothing meanwhile.
	 */
	protected boolean invalidSecurity, headerfooter;
	protected JetRptGroupPanel securityGroup, curGroup;

	/**
	 * Keeps the last rendered clone of each group header so addGroupHeaderRepeats can copy them to
	 * the top of a new page.
	 */
	protected GroupHeader groupHeader = new GroupHeader();

	protected JetRptSection currentSec = null;

	/**
	 * Page number mapped to the first footer template of object type 2562 with toBottom set on
	 * that page; finishPageBreaking moves it to the bottom.
	 */
	protected Hashtable bottomReportFooter = new Hashtable();
	/**
	 * pageNumForSplit is the page whose footers were already placed early, by a fill-whole-page
	 * section or setControlObj, and is -1 or 0 when none; pageYPosForSplit is the footer Y
	 * returned then.
	 */
	protected int	pageNumForSplit=-1;
	protected int pageYPosForSplit= -1;

	JetRptSectionColumnInfo sectionColumnInfo;
	
	protected boolean isFinished = false;
	/**
	 * Set once a footer with SuppressInLastPage is met, so finishPageBreaking asks the result to
	 * adjust the last page.
	 */
	protected boolean hasSuppressInLastPage = false;

	/**
	 * Root of the table of contents for this layout and the level of currentNode; addGroup and
	 * addGroupEnd move currentNode along it.
	 */
	public TOCNode 	rootNode;
	public int 	lastLevel;

	/**
	 * Group start markers waiting to be appended in front of the next placed section, keyed by
	 * group panel.
	 */
	protected Hashtable grps = new Hashtable();
	/**
	 * TOC nodes created with the markers in grps, located when those markers are appended.
	 */
	protected Vector nodes = new Vector();
	/**
	 * Clones with flag 0 of groups still open; addPageHeadersToStream appends them on each new
	 * page, and a group end removes its clone.
	 */
	protected Hashtable cnGrps = new Hashtable();

	Hashtable pendingSections = new Hashtable();
	protected  boolean isPageHeaderFooter;
	protected  boolean bHorizontal;
	protected boolean existUpdateArea = false;
	/**
	 * Sections and group markers that could not be placed yet; resume replays them in order, and
	 * code that returns early after a break adds the current section here.
	 */
	protected ArrayList unFinishedSec = new ArrayList();
	LayoutManager outerManager;

	/**
	 * Modes for bEmpty: no buffer and no formulas, formulas without a buffer, or a data buffer;
	 * system variables and post-layout calculation run only in HASBUFFER mode.
	 */
	public final static int NO_BUFFER_AND_FORMULA = 0;
	public final static int FORMULA_WITHOUT_BUFFER = 1;
	public final static int HASBUFFER = 2;
	
	
	protected short layoutStatus = HASSPACE;
	protected boolean isFillPageForSplit = false;
	
	/**
	 * Height of the pages before this one as returned by breakPage; added to every Y set on a
	 * section so Ys count from the top of the whole result.
	 */
	protected transient int subReportHeightBeforeThePage = 0;
	/**
	 * Lowest bottom of an underlay page header on this page; finish keeps at least this height and
	 * the suppress-report-footer mode starts footers below it.
	 */
	protected int heightForPageHeaderUnderlay = 0;

	protected boolean bSortByServer = false;
	
	protected int bEmpty = HASBUFFER;
	protected boolean isParentSubReport = false;

	/**
	 * When false, page headers and footers of the page panel are not used and addTable spans all
	 * sections of the page.
	 */
	protected boolean bEmbed = true;
	/**
	 * Cleared by addGroup only when it creates a TOC node, so other code fills node positions only
	 * in that case.
	 */
	protected boolean bNoTocNode = true;
	protected String groupImgName = "group.gif";
	/**
	 * Set by pauseTogether so that resume, continuing a page, starts again from togetherY.
	 */
	protected boolean bFromPauseTogether = false;
	protected AbstractCreator creator;
	/**
	 * True while page headers or footers are being built; read through isCurSecIterateLastTime.
	 */
	protected boolean curSecIterateLastTime = false;

	// TOC nodes of groups held back while a group is kept together
	private Hashtable groupNodes = new Hashtable();
	
	/**
	 * Sets only the space manager; the result, outer manager and flags must be given through
	 * setters before beforePageBreaking reads them.
	 */
	public JSectionObjectFLM(){
		spaceManager = new SectionObjSpaceManager();
	}

	/**
	 * The horizontal flag is also handed to the result and to the group header store so all three
	 * measure along the same axis.
	 */
	public JSectionObjectFLM(LayoutManager outerManager, JDSSubReport res, boolean isPageHeaderFooter, boolean bHorizontal) {
		this.outerManager = outerManager;
		this.curJRObjectResult = res;
		this.isPageHeaderFooter = isPageHeaderFooter;
		this.bHorizontal = bHorizontal;
		this.curJRObjectResult.setbHorizontal(bHorizontal);
		spaceManager = new SectionObjSpaceManager();
		groupHeader.setHorizontal(bHorizontal);
	}
	
	public void setCreator(AbstractCreator creator){
		this.creator = creator;
	}
	
	public boolean isHorizontal() {
		return this.bHorizontal;
	}

	public void setEmbed(boolean embed) {
		bEmbed = embed;
	}
	
	public void setExistUpdateArea(boolean existUpdateArea) {
		this.existUpdateArea = existUpdateArea;
	}

	@Override
	public boolean isEmbeded() {
		return bEmbed;
	}
	
	public boolean isExistUpdateArea() {
		return this.existUpdateArea;
	}

	public void setCurJRObjRes(JDSSubReport curRes) {
		curJRObjectResult = curRes;
	}
	
	public int getCurrentPageNumber() {
		return realPageNum;
	}
	
	/**
	 * Record per original record model, created by setBrachToRM; while it is null, no per-branch
	 * records are cached.
	 */
	Hashtable recordsByModel = null;

	/**
	 * When branch models are in use, the record is also filed under its original model, falling
	 * back to its own model, so getRecordForBranch returns this row for that branch instead of
	 * peeking a new one.
	 */
	public void setRecord(JRecord rec) {
		if(recordsByModel != null){
			JRecordModel rm = communicator.getOriginalRM(rec.getRecordModel());
			if(rm == null) {
				rm = rec.getRecordModel();
			}
			recordsByModel.put(rm, rec);
		}
		this.record = rec;
		this.currentRecord = record;
	}
	
	/**
	 * Holds header and footer vectors of outer page panels, pushed as headers then footers and
	 * popped in the reverse order.
	 */
	Stack pageNumStack = new Stack();
	/**
	 * Called when a nested page panel starts (page given) or ends (page null); does nothing on a
	 * logic page. A page with content first gets its footers early, recorded in pageNumForSplit,
	 * and curYPos is set to maxYPos so nothing more fits. bNewPageBreak stops after that.
	 * Otherwise, on start the panel's unit width becomes the new size (maxYPos when horizontal,
	 * maxXPos otherwise) and, when embedded, its headers and footers replace the current ones; on
	 * end the outer ones are popped back.
	 */
	public void setControlObj(JetRptPagePanel page, boolean bNewPageBreak)
			 throws UserException, DSException, JRStopEngineException, JRScheduleException 
	{
		if (bLogicPage)
			return;

		if (!bBlankPage && pageNumForSplit <0)
		{
			pageYPosForSplit = beforePageBreak(null);
			pageNumForSplit = realPageNum;
			curYPos = maxYPos;
		}

		if (bNewPageBreak) {
			return;
		}
	
		if (page == null) {
			if (pageNumStack.size() > 0) {
				pageFooters = (Vector)pageNumStack.pop();
				pageHeaders = (Vector)pageNumStack.pop();
			} else {
				pageFooters = null;
				pageHeaders = null;
			}
			
			curJRObjectResult.setNewPageSize(-1);
		} else {
			curJRObjectResult.setNewPageSize(page.getUnitPageWidth());
			
			if (curJRObjectResult.getNewPageSize() != (-1)){
				if (isHorizontal()){
					maxYPos = curJRObjectResult.getNewPageSize();
				}
				else{
					maxXPos = curJRObjectResult.getNewPageSize();
				}
			}

			if (bEmbed) { 
				pageNumStack.push(pageHeaders);
				pageNumStack.push(pageFooters);
				
				pageHeaders = page.getHeaders();
				pageFooters = page.getFooters();
			}		
		}
	}

	protected boolean bLogicPage = false;
	/**
	 * First call of a layout: binds engine, environment and report, resets page state and derives
	 * the page size. On a logic page the height is Integer.MAX_VALUE and the width is the result's
	 * width. maxYPos is the height less each footer neither invisible nor suppressed by its fixed
	 * setting; for example height 10000 with footers of 800 and 600, the second suppressed, gives
	 * 9200.
	 */
	public void beforePageBreaking(JSubReportEngine rptEngine, boolean bSortByServer, ExecuteEnv env) 
	throws UserException,  JRStopEngineException, JRScheduleException
	{
		this.rptEngine = rptEngine;
		this.env = env; 
		report = (JetRptSectionObject)rptEngine.dataContainer;
		communicator = rptEngine.communicator;
		this.bSortByServer = bSortByServer;
		bLogicPage = env.isLogicPage();

		// currentNode comes from the base layout manager and becomes the TOC root; addGroup
		// attaches group nodes under it.
		rootNode = currentNode;
		realPageNum = 0;
		bBlankPage = true;
		bAddingReportHeader = false;
		bFinishReportHeader = false;
		record = null;

		// Must follow the assignments above, since it reads rptEngine, env and report.
		initSystemVariables();
		subReportHeightBeforeThePage = 0;

		JetRptPagePanel page = report.getPage();
		if (page != null && bEmbed) {
			pageHeaders = page.getHeaders();
			pageFooters = page.getFooters();
		}
		startYPos = -1;
		curXPos = 0;
		curYPos = 0;

		curJRObjectResult.setX(spaceManager.getX());
		curJRObjectResult.setY(spaceManager.getY());
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 5300052,new Object[]{
					new Integer(spaceManager.getX()),
					new Integer(spaceManager.getY())	
			});
			JRLog.trace(6, 5300053,new Object[]{new Boolean(bLogicPage),
					new Integer(spaceManager.getContainerHeight()),
					new Integer(spaceManager.getContainerWidth())
			});
		}
		if (!bLogicPage) {
			pageHeight = spaceManager.getContainerHeight();
			maxXPos = spaceManager.getContainerWidth();
		}
		else {
			pageHeight = Integer.MAX_VALUE;
			maxXPos = curJRObjectResult.getWidth();
		}
		maxYPos = pageHeight;

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 5300055,new Object[]{
					new Integer(maxYPos),
					new Integer(pageHeight)	
			});
		}
		
		// Footers whose visibility is formula driven are subtracted here by their fixed flags;
		// footerAdjustedHeight later measures them for real.
		int sz = pageFooters == null? 0 : pageFooters.size();
		for (int i=0; i<sz; i++) {
			JetRptFooterPanel footer = (JetRptFooterPanel)pageFooters.elementAt(i);
			if (!footer.invisible.get() && !footer.suppressed.get())
				maxYPos -= footer.height.getUnit();
		}
		oriMaxYPos = maxYPos;

		underlaySections = new Vector();
		crossPageUnderlaySections = new Vector();
		curPageUnderlaySections = new Hashtable();

		// Every geometry object of the report starts as not yet used; addGeoObjects moves objects
		// between the two lists page by page.
		geoObjsNoUse = new ArrayList(report.getGeometryObjects());
		geoObjsInUse = new ArrayList(geoObjsNoUse.size());

		sectionColumnInfo = report.getSectionColumnInfo();

		breakSection = null;
		isTilingHorizontal = false;

		tilingSections = new Vector();
	}
	
	/**
	 * One scratch record per cursor, so switching branches back and forth reuses the same
	 * calculating record.
	 */
	Hashtable cursorRecords = new Hashtable();
	/**
	 * Binds the section formula queue and the calculating record of the given cursor, creating and
	 * caching the record on first use. A failed creation is logged and leaves calculatingRecord
	 * unset; an interruption is rethrown. With no cursor, sectionQ is left as it was, and a queue
	 * that exists switches bEmpty to FORMULA_WITHOUT_BUFFER, which turns off system variables and
	 * post-layout calculation.
	 */
	public void initFormulas(JDbBufferCursor cursor) {
		FormulaQueue formulaQueue = rptEngine.getFormulaQueue();
		if (formulaQueue != null) {
			if (cursor != null) {
				sectionQ = formulaQueue.getSectionQueue();
				calculatingRecord = (JRecord)cursorRecords.get(cursor);
				if(calculatingRecord == null) {
					try {
						calculatingRecord = cursor.createRecord();
						cursorRecords.put(cursor,calculatingRecord);
					} catch (DSException e) {
						if (JRLog.isError(2)) {
							JRLog.error(2, e);
						}
						
					} catch(JRInterruptedException jie) {
						if (JRLog.isError(2)) {
							JRLog.error(2, "get JRInterruptedException ", jie);
						}
						throw jie;
					} catch (Exception e) {
						if (JRLog.isError(2)) {
							JRLog.error(2, e);
						}
						
					}
				}
			}
			else {
				if (formulaQueue.getSectionQueue() != null) {
					bEmpty = FORMULA_WITHOUT_BUFFER;
				}
			}
		}		
	}
	/**
	 * Fills the formula system variables once per layout, only in HASBUFFER mode. Each variable is
	 * set and then passed back to its own setter, so the formula container sees both the new value
	 * and the object.
	 */
	protected void initSystemVariables() throws JRStopEngineException, JRScheduleException {
		if (bEmpty == HASBUFFER) {
			JavaFormula jFormula = getFormulaContainer();
			
			jFormula.__sys__USERNAME().set(rptEngine.getSystemVariable().getUserName());
			jFormula.__sys__USERNAME(jFormula.__sys__USERNAME());
			jFormula.setNoRecord(env.isNoRecord());
			Date date = null;
			// A failed fetch date is logged and reported to the listener, and fetch date and time
			// are left unset rather than aborting layout.
			try {
				date = rptEngine.getFetchDate(report);
			}catch(JRScheduleException e){
				if (JRLog.isError(2)) {
					JRLog.error(2, e);
				}
				if(env.getRptListener()!= null){
					env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage() );
				}
			}
			if (date != null) {
				jFormula.__sys__FETCHDATE().set(date.getTime());
				jFormula.__sys__FETCHDATE(jFormula.__sys__FETCHDATE());
				jFormula.__sys__FETCHTIME().set(date.getTime());
				jFormula.__sys__FETCHTIME(jFormula.__sys__FETCHTIME());
			}
			if (rptEngine.getSystemVariable().getModifiedDate() != null) {
				jFormula.__sys__MODIFIEDDATE().set(rptEngine.getSystemVariable().getModifiedDate().getTime());
				jFormula.__sys__MODIFIEDDATE(jFormula.__sys__MODIFIEDDATE());
				jFormula.__sys__MODIFIEDTIME().set(rptEngine.getSystemVariable().getModifiedDate().getTime());
				jFormula.__sys__MODIFIEDTIME(jFormula.__sys__MODIFIEDTIME());
			}
			DSSubStream subStream = (DSSubStream)communicator.getDataStream(0);
			jFormula.__sys__PRINTDATE().set(subStream.getPrintDate().getTime());
			jFormula.__sys__PRINTDATE(jFormula.__sys__PRINTDATE());
			jFormula.__sys__PRINTTIME().set(subStream.getPrintDate().getTime());
			jFormula.__sys__PRINTTIME(jFormula.__sys__PRINTTIME());
			// Page numbering starts at 1; addHeadersToStream and calculate advance it per page.
			jFormula.__sys__PAGENUMBER().set(1L);
			jFormula.__sys__PAGENUMBER(jFormula.__sys__PAGENUMBER());
			jFormula.__sys__GLOBALPAGENUMBER().set(communicator.getCurPage().getPageNum());
			jFormula.__sys__GLOBALPAGENUMBER(jFormula.__sys__GLOBALPAGENUMBER());
		}
	}
	
	public void setParentSubReport(boolean isParentSubReport) {
		this.isParentSubReport = isParentSubReport;
	}
	
	/**
	 * Cleared when a continued underlay part lands on a page, so finishPageBreaking never drops
	 * that page as blank.
	 */
	boolean blankPageRemovable = true;
	
	/**
	 * Closes the layout. Pending cross-page underlays get another break instead, and the method
	 * returns. Underlays that end on this page raise the final height to their lowest bottom. A
	 * blank trailing page after the first is removed and the total set to realPageNum-1; otherwise
	 * footers, tables and shapes are placed, unless footers were placed early, and breakPage and
	 * finish close the page. The TOC is then updated and per-layout stores cleared.
	 */
	public void finishPageBreaking(boolean bRemoveRF) 
	throws UserException, JRStopEngineException, DSException, JRScheduleException
	{
		int excess = 0;
		// Sections still crossing pages cannot end here, so the call breaks the page and leaves
		// finishing to a later call.
		if (crossPageUnderlaySections.size() > 0) {
			pageBreak(null);
			return;
		}
		// An underlay that ends on this page counts as content and its bottom sets the minimum
		// final height; for example bottoms 3000 and 4500 give excess 4500.
		if (underlaySections.size() > 0) {
			Vector vec = (Vector)underlaySections.clone();
			for (int i=0; i<vec.size(); i++) {
				JDSSection jrObj = (JDSSection)vec.elementAt(i);
				if (curPageUnderlaySections.containsKey(jrObj)) {
					excess = Math.max(excess, ((Integer)curPageUnderlaySections.get(jrObj)).intValue()); 
					curPageUnderlaySections.remove(jrObj);
					underlaySections.removeElement(jrObj);
					bBlankPage = false;
				}
			}
		}	
		isFinished = true;
		// The first page is kept even when blank, so a report with no content still has one page.
		if (bBlankPage && realPageNum > 1 && blankPageRemovable) {
			curJRObjectResult.removeBlankPage();
			curJRObjectResult.finish(0);
			
			curJRObjectResult.setTotalPageNumber(realPageNum-1);
		}
		else {
			// When footers were not placed early and the last piece is object type 2562 filling
			// the whole page, the page is treated as filled, which turns off the inline footer
			// mode below.
			if (pageNumForSplit <=0 && bReportFooterAdded && lastSectionInPage!= null){
				JetRptSection sec = (JetRptSection)lastSectionInPage.getTemplate();
				boolean fillWholePage = sec.fillWholePage.isChangeByOther()?
					(((JetBoolean)lastSectionInPage.getPropertyByName("FillWholePage")).get()):
					sec.fillWholePage.get();
				if(sec.getObjectType() == 2562 ){
					if(fillWholePage){
						isFillPageForSplit = true;
					}
				}
			} 
			
			try {
				boolean bRF = true;
				if (pageNumForSplit <= 0) {
					// bRF true makes addFootersToStream stack the footers right below the content;
					// false puts them at the page bottom. It is true only without a
					// fill-whole-page ending, without bRemoveRF, and without a to-bottom footer on
					// this page.
					bRF = !isFillPageForSplit && !bRemoveRF && bottomReportFooter.get(new Integer(realPageNum)) == null;	
					pageYPosForSplit = addFootersToStream(bRF);
				} else if (hasSuppressInLastPage){
					pageYPosForSplit += curJRObjectResult.checkSuppLastPage();
				}
				
				// With bottom footers and a recorded to-bottom footer, the result moves that
				// footer to just above the footer Y.
				if (!bRF && bottomReportFooter.get(new Integer(realPageNum)) !=null)
					curJRObjectResult.RFToBottom(pageYPosForSplit, (JetRptSection)bottomReportFooter.get(new Integer(realPageNum)), pageHeight);
			} catch (UserException ex) {
				throw ex;
			} catch(JRInterruptedException jie) {
				if (JRLog.isError(2)) {
					JRLog.error(2, "get JRInterruptedException ", jie);
				}
				throw jie;
			} catch (Exception e) {
				if (JRLog.isError(2)) {
					JRLog.error(2, e);
				}
			}
			
			// The true flag marks this as the last page; the fill flag is passed on.
			curJRObjectResult.breakPage(realPageNum, pageHeight, true, isFillPageForSplit);
			// The final height covers the lowest underlay page header and the lowest underlay that
			// ended here.
			int h = Math.max(this.heightForPageHeaderUnderlay, excess);
			curJRObjectResult.finish(h);
		}
		// TOC nodes learn which section objects were removed in this layout before they update.
		if(rootNode !=null){
			rootNode.setRemoveDSObjs(env.getSecRemoveChilders());
			rootNode.update();
		}
		env.clearSecRemoveChiders();
		groupHeader.clear();
		controlByPage = null;
	}

	public void beforeAddReportHeader() 
	throws UserException 
	{
	}

	/**
	 * The first call counts page 1 and runs the page-number update; page headers are skipped while
	 * bAddingReportHeader is set and are added later by afterAddReportHeader. Every call then
	 * places the section.
	 */
	public void addReportHeader(JetRptSection currentSec) 
	throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		if (!bAddingReportHeader) {
			bAddingReportHeader = true;
			realPageNum++;

			addHeadersToStream();
		}

		addSectionToStream(currentSec);
	}
	
	/**
	 * Returns the record to evaluate a header or footer of a data branch; -1 means the main
	 * record. For a branch it switches the data stream and formula cursor, then reuses the row
	 * cached for the branch's record model, or, on first use, peeks the first row of the branch in
	 * the current group, numbers it 1 and caches it. setBrachToRM must have been called, since the
	 * cache is created there.
	 */
	protected JRecord getRecordForBranch(int branchIdx){
		JRecord rec = null;
		if (branchIdx == -1) {
			rec = record;
		}
		else {
			JRecordModel rm = (JRecordModel)brachToRM.get(new Integer(branchIdx));
			setCurDataStream(branchIdx, rptEngine);
			initFormulas(communicator.getDbBuffer(branchIdx, rptEngine));

			rec = (JRecord)recordsByModel.get(rm);
			if (rec == null) {
				rec = rptEngine.getCurrentGroup().peekFirstRecord(branchIdx);
				rec.setRecordIndex(1);
				recordsByModel.put(rec.getRecordModel(),rec);
			}
		}
		return rec;
	}

	protected Hashtable brachToRM = null;
	protected Vector pageHV;
	/**
	 * Creating the cache here also turns on per-model filing of records in setRecord.
	 */
	public void setBrachToRM(Hashtable brachToRM) {
		this.brachToRM = brachToRM;
		recordsByModel = new Hashtable();
	}
	
	/**
	 * Replays page headers deferred by afterAddReportHeader once the page has room; if they still
	 * do not fit, curYPos is set to pageHeight so the next section breaks the page.
	 */
	public void existUpdateAreaAddPageHeader() throws UserException, DSException, JRStopEngineException, JRScheduleException {
		if(pageHV != null && pageHV.size() > 0){
			if(curYPos <= maxYPos){
				for(int i=0; i< pageHV.size(); i++){
					JDSSection sec = (JDSSection)pageHV.elementAt(i);
					addSectionToDataStream(sec);
				}
				bAddingReportHeader = false;
			}
			else{
				curYPos = pageHeight;
			}
			pageHV = null;
		}
	}

	/**
	 * Adds page headers after the report header. Suppressed headers are only calculated so their
	 * formulas keep running; the rest are built, positioned and collected, advancing curYPos by
	 * each header that is neither invisible nor underlaid. They are added only if the total still
	 * fits under maxYPos; for example curYPos 3000 with headers 500 and 400 reaches 3900, so with
	 * maxYPos 3800 none is added.
	 */
	public void afterAddReportHeader() 
	throws UserException, DSException, JRStopEngineException, JRScheduleException 
	{
		bFinishReportHeader = true;
		int sz1 = pageHeaders == null? 0 : pageHeaders.size();
		
		Vector vec = new Vector();
		
		for (int k=0; k<sz1; k++) {
			JetRptHeaderPanel header = (JetRptHeaderPanel)pageHeaders.elementAt(k);
			bAddingPageFH = true;

			// The fixed suppression test sees only settings not driven by formulas; formula-driven
			// ones are judged below on the built section.
			if ((
		  			!header.suppressed.isChangeByOther()
							&& header.suppressed.get())
	  				|| (env.isNoRecord() && (
	  						!header.suppressedIfNoRecords.isChangeByOther()
								&& header.suppressedIfNoRecords.get())) 
	  		)
			{
				JRecord rec = getRecordForBranch(header.getBranchIdx());
	  			
				calculate(header, rec);
			}
			else {
				JRecord rec = getRecordForBranch(header.getBranchIdx());
				boolean precal = calculate(header, rec);
				JDSSection dsHeader = (JDSSection) JRObjectResultCreater.createJRObjectResult(rptEngine, header, rec, curJRObjectResult, this);
				if(precal) {
					dsHeader.setCalculated(true);
				}
				if (!((JetBoolean)dsHeader.getPropertyByName("Suppressed")).get() && 
						(dsHeader.getChildren().size() != 0||
								!((JetBoolean)dsHeader.getPropertyByName("SuppressBlankSection")).get()) && 
						!(env.isNoRecord() && ((JetBoolean)dsHeader.getPropertyByName("SuppressedIfNoRecords")).get())) {
					// Y includes the heights of earlier pages so it counts from the top of the
					// whole result.
					dsHeader.setY(curYPos+subReportHeightBeforeThePage);	
					if(!((JetBoolean)dsHeader.getPropertyByName("Invisible")).get() && !((JetBoolean)dsHeader.getPropertyByName("Underlay")).get())
						curYPos += dsHeader.getHeight();
					// An underlaid header does not push content down, but its bottom is kept so
					// the final page height covers it.
					if(((JetBoolean)dsHeader.getPropertyByName("Underlay")).get()){
						heightForPageHeaderUnderlay = Math.max(heightForPageHeaderUnderlay, curYPos+dsHeader.getHeight());
					}
					vec.addElement(dsHeader);
				}
			}
		}
		// Headers go in as a block: either all fit or none is added yet.
		if(curYPos <= maxYPos){
			for(int i=0; i < vec.size(); i ++){
				JDSSection jDSHeader = (JDSSection)vec.elementAt(i);
				addSectionToDataStream(jDSHeader);
			}
			bAddingReportHeader = false;
		}
		else if(existUpdateArea){
			layoutStatus = HASUPDATEAREA; 
			if ((pageNumForSplit < 0))
				pageHV = vec;
			return;
		}
		else{
			// Without an update area, filling the page makes the next section break it.
			curYPos = pageHeight;
		}
	}

	protected String securityUserList = null;

	HashMap securityValues = new HashMap();
	HashMap securityCascade = new HashMap();
	
	// returned by getAUL() while a security break is pending
	static String securityMark = "@@%%$$$";
	
	boolean securityHeaderAdded = false; 
	boolean securityPending = false;

	/**
	 * Returns the pending mark while a security break is pending, the current user list when it is
	 * non-empty, and null otherwise.
	 */
	public String getAUL() {
		if (securityPending)
			return securityMark;
		else if (securityUserList != null && !securityUserList.equals(""))
			return securityUserList;
		else
			return null;
	}

	/**
	 * Walks up the parents of the group to the nearest security group and returns its stored user
	 * list only when its cascade flag was stored as true. The nearest security ancestor ends the
	 * search even when it does not cascade, so lists further out are not looked at.
	 */
	private String findEnclosingSecurity(JetRptGroupPanel group){
		JetContainable parent = group.getParent();
		String ret = null;
		JetRptGroupPanel parentGroup = null;
		while(parent !=null){
			if(parent instanceof JetRptGroupPanel){
				parentGroup = (JetRptGroupPanel)parent;
				if(parentGroup.isSecurity()){
					Boolean casc = (Boolean)securityCascade.get(parentGroup);
					if(casc != null && casc.booleanValue() == true)
						ret = (String)securityValues.get(parentGroup);
					break;
				}
			}
			parent = ((JetObject)parent).getParent();
		}
		return ret;
	}
	
	/**
	 * Updates the access list when a group header (bHeader true) or footer is reached. A header of
	 * a security group builds the list "user|<groupPrefix>g|<rolePrefix>r", taking each part from
	 * a record column when formula driven; grant u1 with Groups "g1|g2" gives
	 * u1|<groupPrefix>g1|<groupPrefix>g2, prefixed by an enclosing cascading list. The list and
	 * cascade flag are stored per group, and the page breaks when the group or list changes.
	 * Nothing happens on a logic page.
	 */
	public void security(JetRptGroupPanel group, boolean bHeader) 
	throws UserException, DSException, JRStopEngineException, JRScheduleException 
	{
		if (bLogicPage)
			return;

		this.curGroup = group;
		
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 6300070, new Object[]{group, new Boolean(group.isSecurity())});
		}

		// A group without security inside the active security group keeps it; under another
		// security ancestor that ancestor becomes active; outside any, the page breaks and
		// security is cleared.
		if (group == null || !group.isSecurity()) {
			if (securityGroup == null) {
				securityUserList = null;
				return;
			}
			
			JetContainable parent = group.getParent();
			while (parent instanceof JetRptGroupPanel) {
				if (parent == securityGroup)
					return;
				parent =((JetObject) parent).getParent();
			}
			parent = group.getParent();
			while(parent instanceof JetRptGroupPanel){
				JetRptGroupPanel jParent = (JetRptGroupPanel)parent;
				if(jParent.isSecurity()){
					securityGroup = jParent;
					return;
				}
				parent = ((JetObject)parent).getParent();
			}

			securityBreak();
			securityGroup = null;
			securityUserList = null;
			return;
		}

		String superUsers = "";
		StringBuffer sbUsers = new StringBuffer();
		StringTokenizer st = null;

		// superUsers is the list in force so far: for a header the list of the active security
		// group, for a footer the group's own stored list.
		if (securityGroup != null && bHeader) {
			superUsers = (String)securityValues.get(securityGroup);
		}
		else if (!bHeader) {
			superUsers = (String)securityValues.get(group);
		}

		// Columns are looked up by the upper-cased name the formula binding gives.
		if (bHeader) {
			String user;
			if (group.grant.isChangeByOther()) {
				String colName = ((String)group.grant.getChangeByObject()).toUpperCase();
				user  = record.getCell(colName).toString();
			}
			else {
				user = group.grant.get();
			}

			sbUsers.append(user);

			// Groups and Roles are split on "|", trimmed, and each entry is prefixed with its
			// principal kind.
			if (group.getPropertyByName("Groups").isChangeByOther()) {
				String colName = group.getPropertyByName("Groups").getObject().toString().toUpperCase();
				st = new StringTokenizer(record.getCell(colName).toString(), "|");
			}
			else if (!group.getPropertyByName("Groups").toString().equals("")){
				st = new StringTokenizer(group.getPropertyByName("Groups").toString(), "|");
			}
			if (st != null) {
				while (st.hasMoreTokens()) {
					String str = st.nextToken().trim();
					sbUsers.append('|');
					sbUsers.append(AncestorPrinciple.groupPrefix);
					sbUsers.append(str);
				}
				st = null;
			}
			
			if (group.getPropertyByName("Roles").isChangeByOther()) {
				String colName = group.getPropertyByName("Roles").getObject().toString().toUpperCase();
				st = new StringTokenizer(record.getCell(colName).toString(), "|");
			}
			else if (!group.getPropertyByName("Roles").toString().equals("")){
				st = new StringTokenizer(group.getPropertyByName("Roles").toString(), "|");
			}
			if (st != null) {
				while (st.hasMoreTokens()) {
					String str = st.nextToken().trim();
					sbUsers.append('|');
					sbUsers.append(AncestorPrinciple.rolePrefix);
					sbUsers.append(str);
				}
			}
			
			if(group !=null){
				// An enclosing cascading security list is put first, joined with "|".
				String enclosingSecurity = findEnclosingSecurity(group);
				if(enclosingSecurity !=null){
					sbUsers.insert(0,'|');
					sbUsers.insert(0,enclosingSecurity);
				}
			}

			securityValues.put(group, sbUsers.toString());
		}
		else {
			sbUsers = new StringBuffer((String)securityValues.get(group));
		}

		// The cascade flag is read and stored only on headers; a footer relies on the stored
		// value.
		boolean bCascade = false;
		if (group.cascade.isChangeByOther() && bHeader) {
			String colName = ((String)group.cascade.getChangeByObject()).toUpperCase();
			bCascade = ((DbBit)record.getCell(colName)).get();
			securityCascade.put(group, new Boolean(bCascade));
		}
		else if (bHeader) {
			bCascade = group.cascade.get();
			securityCascade.put(group, new Boolean(bCascade));
		}

		if (JRLog.isTrace(6) && bHeader && bCascade) {
			JRLog.trace(6, 6300073,new Object[]{group, new Boolean(bCascade)});
		}

		securityUserList = superUsers;

		// A new group, or a changed list, closes the page so each page carries one list; the list
		// in force so far is passed to the break.
		if (securityGroup != group || !superUsers.equals(sbUsers.toString())) {
			securityBreak(superUsers);
			securityGroup = group;
		}
	}
	
	public void securityBreak() 
	throws UserException, DSException, JRStopEngineException, JRScheduleException 
	{
		securityBreak(null); 
	}
	
	private boolean totalFetchedBreak;
	
	public boolean isBreakForPublicPage(){
		return totalFetchedBreak;
	}
	
	public void restoreBreakForPublicPage(){
		totalFetchedBreak = false;
	}
	
	/**
	 * Breaks the page for a change of access list. On a page with content, a kept-together group
	 * is paused first; pauseTogether itself breaks, so the page is checked again. On a blank page
	 * a break still happens when the environment asks for a public page (flagged for
	 * isBreakForPublicPage) or right after a group end added by afterAddSecurity. Keep-together
	 * buffering is off afterwards in every case.
	 */
	public void securityBreak(String superUsers) 
	throws UserException, DSException, JRStopEngineException, JRScheduleException 
	{
		if (!bBlankPage) {
			invalidSecurity = true;
			if (isKeepingTogether)
				finishTogether();

			// pauseTogether may already have broken the page, leaving it blank.
			if (!bBlankPage)
				pageBreak(null, superUsers);
			invalidSecurity = false;
		} else  if (env.isPublicPageForCurrentPage()){
			totalFetchedBreak = true;
			pageBreak(null);
		}
		else{
			if(breakAfterGroupEnd){
				pageBreak(null);
			}
		}
		
		isKeepingTogether = false;
	}

	/**
	 * Places a section by its fixed suppression settings; suppressed sections are only calculated.
	 * Sections whose formulas depend on page values are calculated before the result is built and
	 * the record refreshed so the values show. After placement the section's temporary memory is
	 * freed unless it goes on as a cross-page underlay.
	 */
	public void addSectionToStream(JetRptSection section) 
	throws UserException, DSException, JRStopEngineException, JRScheduleException 
	{
		this.currentSec = section;
		bAddingPageFH = false;

		if ((!section.suppressed.isChangeByOther() && section.suppressed.get())
				|| (env.isNoRecord() && (
						!section.suppressedIfNoRecords.isChangeByOther()
							&& section.suppressedIfNoRecords.get()))) {
			calculate(section, record);
			return;
		}

		JDSSection jdsSection = null;
		try {
			boolean precal = preCalSectionControlByPage(section, record);
			if(precal)
				record.refresh();
			
			jdsSection = (JDSSection)JRObjectResultCreater.createJRObjectResult(rptEngine, section, record, curJRObjectResult,this);
			if(precal)
				jdsSection.setCalculated(true);
		} catch(JRInterruptedException jie) {
			if (JRLog.isError(2)) {
				JRLog.error(2, "get JRInterruptedException ", jie);
			}
			throw jie;
		} catch (Exception e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, e);
			}
			
		}
		addDSSectionToStream(jdsSection, false);
		// Cross-page underlays are placed again on later pages, so their memory must stay.
		if(jdsSection.createTemp && !crossPageUnderlaySections.contains(jdsSection)){
			jdsSection.clearMem();
		}
	}


	/**
	 * Starts keep-together buffering at the first header of a group with KeepGroupTogether, but
	 * only when no group is already buffering and the page has content; togetherY remembers where
	 * the group began.
	 */
	private void RFToBottom(JetRptGroupHeaderPanel gHeader) {
		if (!isKeepingTogether  && !bBlankPage) {
			JetRptGroupPanel parent = (JetRptGroupPanel)gHeader.getParent();
			if (((JetBoolean)parent.nameToProperty("KeepGroupTogether")).get()
					&& parent.getHeaders().firstElement().equals(gHeader)) {
				isKeepingTogether = true;
				togetherGroup = parent;
				togetherY = curYPos;
			}
		}
	}
	
	protected void setTogetherFlag(JetRptGroupPanel togetherGroup) {
		this.isKeepingTogether = true;
		this.togetherGroup = togetherGroup;
	}

	protected void setTogetherFlag() {
		this.isKeepingTogether = true;
	}

	protected void setTogetherPos() {
		this.togetherY = curYPos;
	}	

	/**
	 * Main entry for ordinary sections. Suppression is judged by the environment on the current
	 * record, so formula-driven suppression counts here. A hidden section still gets its formulas
	 * run, closes an open tiling run, clears its repeat slot if it is a group header, and as a
	 * group footer ends keep-together and runs the security steps as if placed.
	 */
	public void addSectionToStreamOut(JetRptSection section) 
	throws UserException, DSException, JRStopEngineException, JRScheduleException 
	{
		this.currentSec = section;
		bAddingPageFH = false;
		// Marks that a section of object type 2562 has arrived, which later limits table height
		// and triggers the fill-page checks.
		if(section.getObjectType() == 2562){
			bReportFooterAdded = true;
		}
		JDSSection jdsSection = null;
		boolean precal = preCalSectionControlByPage(section, record);
		if(precal)
			record.refresh();
		
		if (!(env.isSuppressed(section, record)) && !(env.isNoRecord()  && env.isSuppressIfNoRecord(section, record))) {
			jdsSection = (JDSSection)JRObjectResultCreater.createJRObjectResult(rptEngine, section, record, curJRObjectResult,this);
			if(precal)
				jdsSection.setCalculated(true);
			addDSSectionToStream(jdsSection, false);
			if(jdsSection.createTemp && !crossPageUnderlaySections.contains(jdsSection)){
				jdsSection.clearMem();
			}
		}
		else {
			// A section calculated ahead for page values must not be calculated twice.
			if(!precal)
				calculate(section, record);
			
			if (tilingSections.size() > 0)
				finishTilingDetail();
			
			// A null entry keeps a hidden group header from being repeated on later pages.
			if (section instanceof JetRptGroupHeaderPanel) {
				groupHeader.put((JetRptGroupHeaderPanel)section, null);
			}			

			// The last footer of the kept group ends buffering even when hidden, so the buffered
			// sections are flushed.
			if (section instanceof JetRptGroupFooterPanel) {
				JetRptGroupPanel group = (JetRptGroupPanel)section.getParent();
				if (isKeepingTogether) {
					if (togetherGroup == group && group.getFooters().lastElement()==section)
						finishTogether_normal();
				}
				else if (maybeTogetherGroup == group && group.getFooters().lastElement()==section)
					clearMaybeTogetherInfo();

				beforeAddSecurity(section);
				if(layoutStatus == NOSPACE) return;
				afterAddSecurity(section);
			}
			
			// A section footer reached on a blank page drops the active security group.
			if (securityGroup != null && section instanceof JetRptSectionFooter && bBlankPage) {
				securityGroup = null;
				securityUserList = null;
			}
		} 
	}

	/**
	 * Runs before each section is placed while a security group is active, on physical pages only.
	 * A pending state (a security header already added) makes getAUL return the mark. A section
	 * outside any group breaks and clears the list. For a non-cascading security group the first
	 * header or first footer breaks the page; for a cascading one with a pending state the first
	 * header clears it. The first footer of the security group's parent recomputes the list from
	 * stored values.
	 */
	public void beforeAddSecurity(JetRptSection section)
	throws UserException, DSException, JRStopEngineException, JRScheduleException 
	{
		if (bLogicPage)
			return;

		if (!invalidSecurity && securityGroup != null) {

			// Pending copies the header-added flag, so the section after a security header sees
			// the mark until resolved.
			securityPending = securityHeaderAdded;

			JetRptGroupPanel group = null;
			JetContainable parent = section.getParent();
			if (parent instanceof JetRptGroupPanel) {
				group = (JetRptGroupPanel)parent;
			}
			else {
				// Leaving all groups ends the security scope with a page break.
				securityBreak();
				securityUserList = null;
			}

			if (group == securityGroup) {
				boolean bCascade = ((Boolean)securityCascade.get(securityGroup)).booleanValue();

				if (!bCascade) {
					if (section instanceof JetRptGroupHeaderPanel
							&& group.getHeaders().firstElement().equals(section)
						|| section instanceof JetRptGroupFooterPanel
							&& group.getFooters().firstElement().equals(section)) {

						securityBreak();

						if(section instanceof JetRptGroupFooterPanel)
							securityHeaderAdded = false;
					}
				}
				else if (securityPending && bCascade) {
					// A cascading group's new instance starts at its first header; the earlier
					// pending state no longer applies.
					if (section instanceof JetRptGroupHeaderPanel
							&& group.getHeaders().firstElement().equals(section)) {
						securityPending = false;
						securityHeaderAdded = false;
					}
				}
			}
			else if (securityGroup != null
					&& securityGroup.getParent() == group
					&& section instanceof JetRptGroupFooterPanel
					&& group.getFooters().firstElement().equals(section)) {
				// The parent's footer falls back to the parent's own stored list.
				security(group, false);
			}
		}
	}

	/**
	 * groupEndAdded lets addGroupEnd skip one call after afterAddSecurity has already added the
	 * group end; breakAfterGroupEnd forces securityBreak to break even on a blank page.
	 */
	private boolean groupEndAdded = false;
	private boolean breakAfterGroupEnd = false;
	public int nested;

	/**
	 * Runs after a section is placed while a security group is active. The last header of a
	 * non-cascading security group, or the last footer of the security group, closes the page; at
	 * a footer the group end marker is added first so it lands on the closing page. After a header
	 * break the pending state is armed for the next section and the stored list restored.
	 */
	public void afterAddSecurity(JetRptSection section)
	throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		if (bLogicPage)
			return;

		if (!invalidSecurity && securityGroup != null) {
			JetRptGroupPanel group = null;
			JetContainable parent = section.getParent();
			if (parent instanceof JetRptGroupPanel) {
				group = (JetRptGroupPanel)parent;
			}

			if (group == securityGroup) {
				boolean bCascade = ((Boolean)securityCascade.get(securityGroup)).booleanValue();
				boolean isGroupFooterEnd = section instanceof JetRptGroupFooterPanel && group.getFooters().lastElement().equals(section);
				
				// Cascading groups break only at their last footer; non-cascading ones also break
				// after their last header.
				if (!bCascade && section instanceof JetRptGroupHeaderPanel && group.getHeaders().lastElement().equals(section) 
					|| isGroupFooterEnd) {
					headerfooter = true;

					if(isGroupFooterEnd){
						addGroupEnd(group, rptEngine.getCurrentGroup());
						groupEndAdded = true;
						breakAfterGroupEnd = true;
					}
					securityBreak();
					breakAfterGroupEnd = false;
					
					// The next beforeAddSecurity turns this into a pending state.
					if (section instanceof JetRptGroupHeaderPanel)
						securityHeaderAdded = true;									

					securityUserList = (String)securityValues.get(securityGroup);
					if (securityUserList != null) {
						securityPending = false;	
					}
				}
			}
			else {
				securityPending = false;
			}

			// A section footer ends the security scope without a further break.
			if (section instanceof JetRptSectionFooter && securityGroup != null) {
				securityGroup = null;
			}
			
		}
	}
	
	/**
	 * While set, addSectionToDataStream does not record placed group headers.
	 */
	private boolean repeatingGroupHeaders = false;
	
	// repeats the stored group headers at the top of a new page
	private void addGroupHeaderRepeats(JDSSection sec) {
		// At the top of a new page, clones the recorded group headers, outer to inner, down to the
		// header that encloses the section; does nothing on a non-blank page, twice on one page,
		// or for section headers and footers. For a group header that is the previous header of
		// its group or the last header of the parent group; for a group footer, its own group's
		// last header with repeatWhileGF, else the parent group's. A detail has none, so all
		// stored headers repeat. Headers 400 and 300 tall, starting at curYPos 500, land at 500
		// and 900, leaving curYPos at 1200.
		if(bBlankPage == false)return;
		JetRptSection section = (JetRptSection)sec.getTemplate();
		// Recording pageNumRepeatGH before the checks means a page that fails them gets no second
		// attempt.
		if (bBlankPage && pageNumRepeatGH != realPageNum 
				&& !(section instanceof JetRptSectionHeader) && !(section instanceof JetRptSectionFooter)) {
			pageNumRepeatGH = realPageNum;
			
			boolean canRepeat = false;
			JetRptGroupHeaderPanel previousGH = null;
			if(groupHeader.repeated)
				canRepeat = true;
			else 
				return;
			
			if (section instanceof JetRptGroupHeaderPanel) {
				JetRptGroupPanel grp = (JetRptGroupPanel)section.getParent();
				int idx = grp.getHeaders().indexOf(section);
				if(idx >0){
					previousGH = (JetRptGroupHeaderPanel)grp.getHeaders().elementAt(idx -1);
				}
				else if(grp.getParent() instanceof JetRptGroupPanel){
					previousGH = (JetRptGroupHeaderPanel)((JetRptGroupPanel)grp.getParent()).getHeaders().lastElement(); 
				}
			}
			else if(section instanceof JetRptGroupFooterPanel){
				// With repeatWhileGF the footer's own group header is repeated above the footer;
				// otherwise the enclosing group's.
				if(((JetRptGroupPanel)section.getParent()).repeatWhileGF.get()){
					previousGH = (JetRptGroupHeaderPanel)((JetRptGroupPanel)section.getParent()).getHeaders().lastElement();
				}
				else{
					JetContainable gfParent = ((JetRptGroupPanel)section.getParent()).getParent();
					if(gfParent instanceof JetRptGroupPanel){
						previousGH = (JetRptGroupHeaderPanel)((JetRptGroupPanel)gfParent).getHeaders().lastElement();
					}
					else
						return;
				}
			}

			// Repeats are skipped unless the store is marked as repeated, when they would not fit
			// above maxYPos, or when a group section has no enclosing header.
			if (!canRepeat || curYPos + groupHeader.totalHeight(previousGH) >= maxYPos 	
					|| (section instanceof JetRptGroupHeaderPanel || section instanceof JetRptGroupFooterPanel) && previousGH == null )
				return;
			
			// While repeatingGroupHeaders is set, addSectionToDataStream does not record the cloned headers again.
			// recording is turned off for the same reason.
			repeatingGroupHeaders = true;
			groupHeader.recording = false;
			groupHeader.startY = curYPos;

			// Stored panels run from outer to inner; the loop stops at previousGH so headers of
			// inner groups the section is not in are left out.
			for (int i=0; i<groupHeader.count; i++) {
				JetRptGroupHeaderPanel gh = groupHeader.panels[i];
				JDSSection header = groupHeader.sections[i];

				if (groupHeader.isVisible(gh, header)) {
					JDSSection newObj = (JDSSection)header.clone();
					
					newObj.setY(curYPos+subReportHeightBeforeThePage);
					
					// An underlaid repeat leaves curYPos alone but records its bottom so following
					// sections clear it.
					if (!groupHeader.isUnderlaid(gh, newObj))
						curYPos += newObj.getHeight();
					else {
						curPageUnderlaySections.put(newObj, new Integer(curYPos + newObj.getHeight()));
						if(!underlaySections.contains(newObj)){
							underlaySections.addElement(newObj);
						}
					}
					addSectionToDataStream(newObj);
				}
				if (previousGH == gh)
					break;
			}			

			groupHeader.recording = true;
			repeatingGroupHeaders = false;
		}	
	}

		
	/**
	 * Decides where one section goes. In order: group header repeats, the security pre-check,
	 * visibility flags, waiting for related underlays, onNewPage, the remaining height, footer
	 * room, tiling, and then placement, keep-together pausing, tiling moves, a break or a split.
	 * Paths that defer the section put it in unFinishedSec for resume; fromPauseTogether is not
	 * read here.
	 */
	protected void addDSSectionToStream(JDSSection jdsSection, boolean fromPauseTogether)
	throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		// Repeats must come before the position checks, since they move curYPos down.
		addGroupHeaderRepeats(jdsSection);
		JetRptSection section = (JetRptSection)jdsSection.getTemplate();
		beforeAddSecurity(section);
		if(layoutStatus == NOSPACE){
			unFinishedSec.add(jdsSection);
			return;
		}
		// Each flag comes from the built section when formula driven, else from the template;
		// export-type suppression also counts as suppressed.
		boolean suppressed = (section.suppressed.isChangeByOther()? 
								((JetBoolean)jdsSection.getPropertyByName("Suppressed")).get():
								section.suppressed.get())
								|| jdsSection.isSuppressedForExportType(jdsSection);
		boolean suppressBlankSection = section.suppressBlankSection.isChangeByOther()?
											((JetBoolean)jdsSection.getPropertyByName("SuppressBlankSection")).get():
											section.suppressBlankSection.get();
		boolean suppressedIfNoRecords = section.suppressedIfNoRecords.isChangeByOther()?
											((JetBoolean)jdsSection.getPropertyByName("SuppressedIfNoRecords")).get():
											section.suppressedIfNoRecords.get();
		// A blank section is one with no children that is finished and has no pending children;
		// only those count for SuppressBlankSection.
		boolean noContent = jdsSection.getChildren().size() == 0 && jdsSection.isFinished() && !jdsSection.hasChild();
		noContent = suppressed || (suppressBlankSection && noContent) || (env.isNoRecord() && suppressedIfNoRecords);
		
		boolean invisible = section.invisible.isChangeByOther()?
									((JetBoolean)jdsSection.getPropertyByName("Invisible")).get():
									section.invisible.get();

		int space = 0;
		if(noContent ==false && invisible == false){
			// An earlier underlay that is a sibling or ancestor of this section must be cleared
			// first. If its bottom is not on this page, the page breaks and the section waits;
			// otherwise curYPos drops to its bottom, for example from 2500 to 4000, and the
			// underlay is done.
			if (underlaySections.size() > 0) {
				
				boolean isTiling = false;
				Vector vec = (Vector)underlaySections.clone();
				for (int i=0; i < vec.size(); i++) {
					JDSSection sec =  (JDSSection)vec.elementAt(i);
					if ( sec.isSibling(jdsSection) || sec.isDescendant(jdsSection)	) {
						if (!curPageUnderlaySections.containsKey(sec)) {
							pageBreak(null);
							unFinishedSec.add(jdsSection);
							return;
						}
						else {
							curYPos = Math.max(curYPos, ((Integer)curPageUnderlaySections.get(sec)).intValue());
							curPageUnderlaySections.remove(sec);
							underlaySections.removeElement(sec);
							
							if (bBlankPage) {
								bBlankPage = false;
								// A group marked maybe-together becomes really kept together once
								// the page gains content here, starting at the new curYPos.
								if (isMaybeTogether)
									{setTogetherFlag(maybeTogetherGroup); isTiling = true; clearMaybeTogetherInfo();} 
							}
						}
					}
				}
				if (isTiling)
					setTogetherPos();
				else
					clearMaybeTogetherInfo();
			}
			boolean onNewPage = section.onNewPage.isChangeByOther()?
				(!bLogicPage)&&(((JetBoolean)jdsSection.getPropertyByName("OnNewPage")).get()):
				(!bLogicPage)&&(section.onNewPage.get());
			if (onNewPage) { 
				// hasOnNewPage stops the same section from forcing a second break when resume
				// replays it.
				if (!bBlankPage && !jdsSection.hasOnNewPage) {
					if (isKeepingTogether)
						pauseTogether();
					else {
						pageBreak(null);
						jdsSection.hasOnNewPage = true;
					}
					unFinishedSec.add(jdsSection);
					return;
				}
			}
			// Only the part not yet shown needs room: height 5000 with 3000 shown on earlier pages
			// needs 2000.
			space = jdsSection.getHeight() - ((jdsSection.getEndYOfLastPage()==-1)?0:jdsSection.getEndYOfLastPage());
		}
		// If maxYPos was raised for formula-driven footers and footers were not placed early, it
		// is pulled back to the measured footer line when that is lower and non-zero.
		if (maxYPos > oriMaxYPos
				&& pageNumForSplit <=0 )
		{
			int h = footerAdjustedHeight();
			if (h < maxYPos && h != 0)
				maxYPos = h;
		}
			boolean underlay = section.underlay.isChangeByOther()?
											((JetBoolean)jdsSection.getPropertyByName("Underlay")).get():
											section.underlay.get();
			boolean fillWholePage = section.fillWholePage.isChangeByOther()?
											(((JetBoolean)jdsSection.getPropertyByName("FillWholePage")).get()):
											section.fillWholePage.get();
			boolean tileDetailSection = false;
			// Only object type 519, cast to a detail panel, can tile.
			if(section.getObjectType() == 519){
				tileDetailSection = ((JetRptDetailPanel)section).tileDetail.isChangeByOther()?
										((JetBoolean)jdsSection.getPropertyByName("TileDetailSection")).get():
										((JetRptDetailPanel)section).tileDetail.get();
			}
			
			// A non-tiling section closes any open tiling run first, so the tiles are placed above
			// it.
			if (!tileDetailSection) {
				if (tilingSections.size() > 0)
					finishTilingDetail();
			} 
				
			// The first tile of a run fixes its start Y and direction.
			if (tileDetailSection && !noContent) {
				if (startYPos == -1) {
					maxWidth = 0; maxHeight = 0;
					startYPos = curYPos;
					isTilingHorizontal = ((JetBoolean)jdsSection.getPropertyByName("TileHorizontal")).get();
				}
			} 
			
			// The report header may use the whole page height. Once footers were placed early,
			// nothing more fits except on a logic page, so any section with height goes to the
			// break path.
			int avail = (bAddingReportHeader? pageHeight:maxYPos) - curYPos;
			if (pageNumForSplit > 0 && !bLogicPage) {
				avail = 0;
			}
			// When the section does not fit at the fixed footer line, footers whose visibility is
			// formula driven are measured. A lower footer line gives more room: maxYPos 9200
			// raised to 9800 grows avail from 500 to 1100.
			if (oriMaxYPos == maxYPos && (space > avail || !jdsSection.isFinished())
					&& pageNumForSplit <= 0  
				) 
			{
				int h = footerAdjustedHeight();
				if (h > maxYPos && h != 0)
				{
					oriMaxYPos = maxYPos;
					maxYPos = h;
					avail = avail + maxYPos - oriMaxYPos;
				}
			}
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, 5300056,new Object[]{jdsSection.getTemplate(),new Integer(avail),new Integer(pageHeight),new Integer(maxYPos),new Integer(curYPos),new Integer(space)});
			}
			// An unfinished section lays out its piece for this page; tiles and sections in update
			// areas are excluded.
			if(!jdsSection.isFinished() && !jdsSection.isExistUpdateArea() && !tileDetailSection)
				jdsSection.layoutForCurrentpage(realPageNum);

			if (space <= avail && jdsSection.isFinished()){
				if (!noContent) {
					if (!invisible) {
						if (tileDetailSection) {
							// Horizontal tiles fill a row left to right; a tile past maxXPos
							// starts a new row below the tallest tile, adding top and bottom
							// margins, and the method runs again for it at the new Y.
							if (isTilingHorizontal) {
								if (curXPos!= 0
										&& curXPos+jdsSection.getWidth() > maxXPos)
								{
									curXPos = 0;
									curYPos += maxHeight + section.topMargin.getUnit() + section.bottomMargin.getUnit();
									maxHeight = 0;
									addDSSectionToStream(jdsSection, false);
									return;
								}
								tilingSections.addElement(jdsSection);
								curXPos += jdsSection.getWidth() + section.leftMargin.getUnit() + section.rightMargin.getUnit();
								maxHeight = Math.max(jdsSection.getHeight(), maxHeight);
							} 
							else {
								// Vertical tiles stack in a column; one past maxXPos, when it is
								// not the first column, pauses the kept group or closes the run
								// and breaks the page.
								if (curXPos + jdsSection.getWidth() > maxXPos && curXPos !=0) {
									if (isKeepingTogether) {
										togetherSections.addElement(jdsSection);							
										pauseTogether();
										curXPos = 0;
									}
									else {
										finishTilingDetail();
										pageBreak(null);
										unFinishedSec.add(jdsSection);
									}
									return;
								}
								tilingSections.addElement(jdsSection);
								curYPos +=  jdsSection.getHeight() + section.topMargin.getUnit() + section.bottomMargin.getUnit();
								maxWidth = Math.max(jdsSection.getWidth(), maxWidth);
							}
						}
						else if (space > 0 || jdsSection.hasDSFlowAndAbs()) {
							// A section shown partly before is split again for this page, and
							// space becomes the height newly covered here.
							if (jdsSection.getEndYOfLastPage() != -1) {
								int endY = jdsSection.getEndYOfLastPage();
								jdsSection.split(realPageNum, avail, false);
								space = jdsSection.getEndYOfLastPage() - endY;
							}
							if (space > 0) {
								DSSection subSec = (DSSection)jdsSection.getSplittedComponentInPage(realPageNum);
								subSec.setY(curYPos+subReportHeightBeforeThePage);							
		
								// A normal section advances curYPos, to maxYPos when it fills the
								// page; an underlay records its bottom instead and leaves curYPos
								// for the following sections.
								if (!underlay) {
									bBlankPage = false;
									curYPos = fillWholePage && !bLogicPage? maxYPos : curYPos+space;
								}
								else {
									curPageUnderlaySections.put(jdsSection, new Integer(curYPos + space));
									if(!underlaySections.contains(jdsSection)){
										underlaySections.addElement(jdsSection);
									}
								}
							}
						}
					}
					else if (tileDetailSection ) {
						tilingSections.addElement(jdsSection);
					}

					// While a group is kept together, sections are buffered instead of appended.
					if (isKeepingTogether) {
						togetherSections.addElement(jdsSection);
					}
					else if(!tileDetailSection && (space > 0 || invisible)){		
						addSectionToDataStream(jdsSection);
					}
					
					// The last footer of the kept group flushes the buffer; a maybe-together group
					// simply ends.
					if (section instanceof JetRptGroupFooterPanel) {
						JetRptGroupPanel group = (JetRptGroupPanel)section.getParent();
						if (isKeepingTogether) {
							if (togetherGroup == group && group.getFooters().lastElement()==section)
								finishTogether_normal();
						}
						else if (maybeTogetherGroup == group && group.getFooters().lastElement()==section)
							clearMaybeTogetherInfo();
					}

					if (isKeepingTogether && fillWholePage) {
						pauseTogether();
					}

					// Sections not calculated ahead get their formulas run now, in buffer mode
					// only.
					if (!jdsSection.isCalculated() && (bEmpty == HASBUFFER))
						calculate(jdsSection, null);
					// A visible fill-whole-page section on a physical page ends the page: footers
					// go in early and pageNumForSplit records it, so later sections find no room
					// and break.
					if (fillWholePage && !bBlankPage && pageNumForSplit < 0 && !invisible && (!bLogicPage)) {
						if(bReportFooterAdded){
							JetRptSection sec = (JetRptSection)lastSectionInPage.getTemplate();
							boolean fillWhole = sec.fillWholePage.isChangeByOther()?
								(((JetBoolean)lastSectionInPage.getPropertyByName("FillWholePage")).get()):
								sec.fillWholePage.get();
							if(sec.getObjectType() == 2562 ){
								if(fillWhole){
									isFillPageForSplit = true;
								}
							}
						} 
						pageYPosForSplit = beforePageBreak(null);
						pageNumForSplit = realPageNum;
					}
				}
				else if (section instanceof JetRptGroupFooterPanel) {
					JetRptGroupPanel group = (JetRptGroupPanel)section.getParent();
					if (isKeepingTogether) {
						if (togetherGroup == group && group.getFooters().lastElement()==section)
							finishTogether_normal();
					}
					else if (maybeTogetherGroup == group && group.getFooters().lastElement()==section)
						clearMaybeTogetherInfo();
				}
				afterAddSecurity(section);
			}
			else{
				// When the section does not fit, a kept group moves as a whole to the next page;
				// only vertical tiling with tiles pending goes on to the column logic.
				if (isKeepingTogether) {
					togetherSections.addElement(jdsSection);
					
					if (!tileDetailSection || isTilingHorizontal || tilingSections.size() == 0)
					{
						pauseTogether();
						return;
					}
				}
				
				if (tileDetailSection) {
					// A tile that already forced a move and still does not fit on a blank page
					// raises UserException 300027 instead of breaking again.
					if (breakSection == jdsSection) {
						if (bBlankPage)
							throw new UserException(300027);
						else if (!isTilingHorizontal)
							maxWidth = Math.max(jdsSection.getWidth(), maxWidth);
					}
					
					// If the tile fits beside the current column it starts a new column at
					// startYPos, unless the column is still empty, in which case the page breaks.
					if (!isTilingHorizontal && curXPos + jdsSection.getWidth() <= maxXPos) {
						breakSection = jdsSection;
						if (curYPos == startYPos) {
							pageBreak(null);
							unFinishedSec.add(jdsSection);
							return;
						}
						
						// The column step is the widest tile plus left and right margins, and
						// curYPos goes back to the top of the run.
						curXPos += maxWidth + section.rightMargin.getUnit() + section.leftMargin.getUnit();
						curYPos = startYPos;
						maxWidth = 0;

						if(isKeepingTogether)
							togetherSections.removeElement(jdsSection);
						
						// A section of an update area resumes its layout before being tried again
						// in the new column.
						if(!jdsSection.isFinished() && jdsSection.isExistUpdateArea())
							jdsSection.resumeDoLayout(false);
						addDSSectionToStream(jdsSection,false);							
					}
					else {
						if (isKeepingTogether) { 
							pauseTogether();
						}
						else {
							breakSection = jdsSection;
							finishTilingDetail();
							pageBreak(null);
							unFinishedSec.add(jdsSection);
						}
					}
					return;
				}
				
				// A whole section with nothing shown yet goes to the next page unless it may cross
				// pages and some room is left.
				if (!bBlankPage
						&& jdsSection.getEndYOfLastPage() == -1
						&& !((section.canCrossPage.isChangeByOther()?
								(((JetBoolean)jdsSection.getPropertyByName("CanCrossPage")).get()):
								section.canCrossPage.get() )
							&& avail > 0)
					)
				{
					pageBreak(null);
					unFinishedSec.add(jdsSection);
					return;
				}
				
				// preCheckBeforePageBreak parks the section when an update area exists; the split
				// then waits for resume.
				boolean split = true;
				try{
					preCheckBeforePageBreak(jdsSection);
					if(layoutStatus == HASUPDATEAREA){
						return;
					}
					jdsSection.split(realPageNum, avail, false);
				}catch(UserException e){
					// A split failure on the first part of a section on a page with content just
					// breaks; anywhere else it is rethrown.
					if (!bBlankPage && jdsSection.getEndYOfLastPage() == -1)
						split = false;
					else
						throw e;
				}
				// The page piece is positioned at the cursor, with the heights of earlier pages
				// added.
				DSSection subSec = (DSSection)jdsSection.getSplittedComponentInPage(realPageNum);
				
				subSec.setY(curYPos+subReportHeightBeforeThePage);							
				// A splitting underlay is appended now and continued on later pages by
				// afterPageBreak.
				if (underlay) {
					addSectionToDataStream(jdsSection);
					crossPageUnderlaySections.addElement(jdsSection);
					if(!underlaySections.contains(jdsSection)){
						underlaySections.addElement(jdsSection);	
					}
					return;
				}
				if (!split)
					pageBreak(null);
				else if (space <= avail && (jdsSection.isFinished()) ) {
					// A split that completes places the piece; endPos is its height less one.
					addSectionToDataStream(jdsSection);
					bBlankPage = false;
					int endPos = subSec.getHeight() - 1;
					curYPos = fillWholePage && !bLogicPage? maxYPos : curYPos+endPos;
				}
				else
					pageBreak(jdsSection);
			// Anything still to show waits in unFinishedSec, so resume places the rest on the next
			// page.
			if(space > avail || !jdsSection.isFinished()){
				unFinishedSec.add(jdsSection);
			}
			}
	}

	/**
	 * Ends a maybe-together group without starting buffering.
	 */
	protected void clearMaybeTogetherInfo() {
		maybeTogetherGroup = null;
		isMaybeTogether = false;
	}
	
	
	/**
	 * Gives up keeping a group on this page: breaks the page, turns buffering off and queues the
	 * buffered sections and markers in their order for resume. The group is not kept together
	 * again, so on the new page it may break normally.
	 */
	protected void pauseTogether() 
	throws UserException, DSException, JRStopEngineException, JRScheduleException 
	{
		pageBreak(null);

		// A copy is taken because clearing the buffer follows.
		Vector vec = (Vector)togetherSections.clone();

		togetherGroup = null; 
		isKeepingTogether = false;
		
		if (isMaybeTogether)
			clearMaybeTogetherInfo();
		
		togetherSections.removeAllElements();
		tilingSections.removeAllElements();
		
		// Tells resume, continuing a page, to restart from togetherY.
		bFromPauseTogether = true;
		unFinishedSec.addAll(vec);
	}

	/**
	 * Pauses the kept group and clears the break and together force flags.
	 */
	protected void finishTogether() 
	throws UserException, DSException, JRStopEngineException, JRScheduleException 
	{
		pauseTogether();

		breakTogether = false;
		forceBreak = false;
		forceTogether = false;
	}

	/**
	 * The kept group fitted: buffering ends and everything buffered reaches the result in order,
	 * and the page counts as having content.
	 */
	protected void finishTogether_normal() 
	throws UserException
	{
		Vector vec = (Vector)togetherSections.clone();
		
		togetherGroup = null; 
		isKeepingTogether = false;

		togetherSections.removeAllElements();

		if (isMaybeTogether)
			clearMaybeTogetherInfo();

		flushTogetherSections(vec);

		bBlankPage = false;
	}
	
	/**
	 * Appends pending group starts first, locating their TOC nodes at the current global page and
	 * position and storing flag-0 clones for repetition, then appends the buffered items in order,
	 * sending group markers through addDSGroupToDataStream.
	 */
	private void flushTogetherSections(Vector vec) 
	throws UserException
	{
		// TOC positions are set by index, so nodes must line up with the enumeration order of
		// grps.
		if(grps.size() > 0){
			int index = 0;
			boolean toc = !bNoTocNode && rootNode != null;
			Enumeration keys = grps.keys();
			while (keys.hasMoreElements()) {
				if(toc){
					((TOCNode)nodes.elementAt(index)).setPage(env.getGolbalPageNum());
					((TOCNode)nodes.elementAt(index)).setXY(curXPos, curYPos);
				}
				Object key = keys.nextElement();
				DSGroup grp = (DSGroup)grps.get(key);
				curJRObjectResult.append(grp);
				DSGroup clonegrp = (DSGroup)grp.clone();
				clonegrp.setFlag(0);
				cnGrps.put(key, clonegrp);
				
				index ++;
			}
			grps.clear();
			if(toc)
				nodes.removeAllElements();
		}
		int size = vec.size();
		for(int i = 0; i < size; i ++){
			Object sec = vec.elementAt(i);
			if(vec.elementAt(i) instanceof JDSSection)
				addSectionToDataStream((JDSSection)sec);
			else
				addDSGroupToDataStream((DSGroup)sec);
		}
	}


	/**
	 * Appends a group marker and keeps the repeat store up to date: a start (flag -1) files a
	 * flag-0 clone so the group repeats on later pages, an end (flag 1) removes it. A TOC node
	 * held back while its group was buffered gets its page and position now.
	 */
	public void addDSGroupToDataStream(DSGroup dsGroup){
		TOCNode node = (TOCNode)groupNodes.get(dsGroup);
		if(node != null){
			node.setPage(realPageNum);
			node.setXY(curXPos, curYPos);
			groupNodes.remove(dsGroup);
		}
		if (dsGroup.getFlag() == -1){
			DSGroup clongrp = (DSGroup)dsGroup.clone();
			clongrp.setFlag(0);
			cnGrps.put(dsGroup.getTemplate(), clongrp);
		}
		else if (dsGroup.getFlag() == 1)
		{
			cnGrps.remove(dsGroup.getTemplate());
		}
		curJRObjectResult.append(dsGroup);
	}

	/**
	 * Places all buffered tiles, starting at startYPos and x 0, then closes the run. Horizontally,
	 * tiles wrap into rows and curYPos ends below the last row. Vertically, tiles stack and wrap
	 * into new columns at maxYPos, and curYPos ends at the lowest column bottom: with startYPos
	 * 1000, maxYPos 3000 and tiles 800 tall, tiles sit at 1000 and 1800, the third starts a column
	 * at 1000, and curYPos ends at 2600.
	 */
	protected void finishTilingDetail() {
		curXPos = 0;
		curYPos = startYPos;

		JDSSection jsection;
		JetRptSection section;

		if (isTilingHorizontal) {
			maxHeight = 0;

			for (int i=0; i<tilingSections.size(); i++) {
				jsection = (JDSSection)tilingSections.elementAt(i);
				section = (JetRptSection)jsection.getTemplate();

				if(!((JetBoolean)jsection.getPropertyByName("Invisible")).get()){
					if (curXPos + jsection.getWidth() > maxXPos) {
						curXPos = 0;
						curYPos += maxHeight + section.topMargin.getUnit() + section.bottomMargin.getUnit();
						maxHeight = 0;
					}

					jsection.setX(curXPos);
					jsection.setY(curYPos+subReportHeightBeforeThePage);
					curXPos += jsection.getWidth() +section.leftMargin.getUnit()+section.rightMargin.getUnit();
					maxHeight = Math.max(jsection.getHeight(), maxHeight);
				}
				// While keeping a group together the tiles are already buffered, so they are
				// positioned but not appended.
				if (!isKeepingTogether)
					addSectionToDataStream(jsection);
			}
			curYPos += maxHeight;		
		} 
		else {
			int tempYPos = 0;
			maxWidth = 0;

			for (int i=0; i<tilingSections.size(); i++) {
				jsection = (JDSSection)tilingSections.elementAt(i);
				section = (JetRptSection)jsection.getTemplate();
				if(!((JetBoolean)jsection.getPropertyByName("Invisible")).get()){
					if (curYPos + jsection.getHeight() > maxYPos) {
						curXPos += maxWidth + section.leftMargin.getUnit() + section.rightMargin.getUnit();
						curYPos = startYPos;
						maxWidth = 0;
					}
					jsection.setX(curXPos);
					jsection.setY(curYPos+subReportHeightBeforeThePage);
					curYPos += jsection.getHeight() + section.topMargin.getUnit() + section.bottomMargin.getUnit();

					maxWidth = Math.max(jsection.getWidth(), maxWidth);
					tempYPos = Math.max(tempYPos, curYPos);
				}
				if (!isKeepingTogether)
					addSectionToDataStream(jsection);
			}	
			curYPos = tempYPos;
		}

		bBlankPage = false;
		curXPos = 0;
		startYPos = -1;
		tilingSections.removeAllElements();
	}

	/**
	 * A detail section still crossing pages as an underlay must end before what follows the
	 * details, so the page breaks.
	 */
	public void detailEnd() 
	throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		for (int i=crossPageUnderlaySections.size()-1; i>= 0; i--) {
			JDSSection res = (JDSSection)crossPageUnderlaySections.elementAt(i);
			if (res.getTemplate() instanceof JetRptDetailPanel) {
				pageBreak(null);
				break;
			}
		}
	}

	/**
	 * Breaks the page when an underlay still crossing pages is a sibling or ancestor of the
	 * footer, so the footer does not land beside it.
	 */
	public void beforeFooter(JetRptSection footer) 
	throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		for (int i=crossPageUnderlaySections.size()-1; i>= 0; i--) {
			JDSSection res = (JDSSection)crossPageUnderlaySections.elementAt(i);
			JetRptSection section = (JetRptSection)res.getTemplate();

			if (section.isSibling(footer) || section.isDescendant(footer))
			{
				pageBreak(null);
				break;
			}
		}
	}

	/**
	 * Goes on after a break or deferral. With isResumingPage the current page continues: sizes are
	 * read again, curYPos and page number stay, and deferred headers are replayed. Otherwise a new
	 * page starts at Y 0, blank, and afterPageBreak numbers it, continues underlays and adds
	 * headers. Then every waiting item is replayed in order until one hits NOSPACE; the rest are
	 * queued again after any newly deferred items.
	 */
	public void resume(boolean isResumingPage) 
	throws UserException, DSException, JRStopEngineException, JRScheduleException 
	{		
		// Each resume starts with room and no update area; an earlier deferral is over.
		existUpdateArea = false; 
		layoutStatus = HASSPACE;

		if (isResumingPage) {
			this.maxXPos = spaceManager.getContainerWidth();
			this.pageHeight = spaceManager.getContainerHeight();

			maxYPos = pageHeight;

			int sz = pageFooters == null? 0 : pageFooters.size();
			for (int i=0; i<sz; i++) {
				JetRptFooterPanel footer = (JetRptFooterPanel)pageFooters.elementAt(i);
				if (!footer.invisible.get() && !footer.suppressed.get())
					maxYPos -= footer.height.getUnit();
			}
			// oriMaxYPos is not reset here, unlike a new page.
			existUpdateAreaAddPageHeader();
		}
		else {
			if (!bLogicPage)
				this.pageHeight = spaceManager.getContainerHeight();

			else {
				this.pageHeight = Integer.MAX_VALUE;
			}			
			maxXPos = spaceManager.getContainerWidth();

			maxYPos = pageHeight;

			int sz = pageFooters == null? 0 : pageFooters.size();
			for (int i=0; i<sz; i++) {
				JetRptFooterPanel footer = (JetRptFooterPanel)pageFooters.elementAt(i);
				if (!footer.invisible.get() && !footer.suppressed.get())
					maxYPos -= footer.height.getUnit();
			}
			oriMaxYPos = maxYPos;

			curXPos = 0;
			curYPos = 0;
			startYPos = -1;

			bBlankPage = true;

			afterPageBreak();
		}
		// With footers already placed early on this page, waiting sections force another break, or
		// else the page is marked full.
		if(isResumingPage){
			if(pageNumForSplit > 0){
				if(unFinishedSec.size()>0){
					pageBreak(null);	
					return;
				}
				else
					curYPos = maxYPos;
			}
			else if(bFromPauseTogether){
				// A paused keep-together group starts again at the Y where it began.
				curYPos = togetherY;
				bFromPauseTogether = false;
			}
		}
		// The queue is copied and cleared so sections deferred again during replay are added in
		// their new order.
		ArrayList unFinishedSecCopy = (ArrayList)unFinishedSec.clone();
		unFinishedSec.clear();
		JDSSection jdsSection;
		int size = unFinishedSecCopy.size();
		int startIndex = -1;
		for(int i = 0; i < size;i ++){
			Object obj = unFinishedSecCopy.get(i);
			if(obj instanceof DSGroup){
				addDSGroupToDataStream((DSGroup)obj);
			}
			else{
				jdsSection = (JDSSection)obj;
				int branch = ((JetRptSection)jdsSection.getTemplate()).getBranchIdx();
				// Sections of a data branch need that branch's stream and formula cursor before
				// layout.
				if (branch != -1) {
					setCurDataStream(branch, rptEngine);
					initFormulas(communicator.getDbBuffer(branch, rptEngine));
				}
				if(isResumingPage){
					// An onNewPage section met on a continued page breaks again and is queued,
					// with all after it, for the next page.
					if(jdsSection.hasOnNewPage){
						startIndex = i;
						pageBreak(null);
						break;
					}
				}
				// Unfinished sections lay out again, after group header repeats so the repeats
				// come first on the page.
				if(jdsSection.isFinished() == false && (isResumingPage || jdsSection.isExistUpdateArea())){
					addGroupHeaderRepeats(jdsSection);
					jdsSection.resumeDoLayout(false);
				}
				addDSSectionToStream(jdsSection, bFromPauseTogether);
				// Items after the one that broke the page are kept for the next resume.
				if(layoutStatus == NOSPACE){
					startIndex = i+1;
					break;
				}
			}
		}
		if(startIndex !=-1){
			for(int i = startIndex; i < size; i ++){
				Object obj = unFinishedSecCopy.get(i);
				unFinishedSec.add(obj);
			}
		}
		unFinishedSecCopy.clear();
		if(unFinishedSec.isEmpty())
			bFromPauseTogether = false;
	}

	/**
	 * Breaks the page without a section to append first.
	 */
	protected void pageBreak(JDSSection jdsSection) 
	throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		pageBreak(jdsSection, null); 
	}

	/**
	 * With an update area the section is parked and layout status set instead of breaking.
	 */
	public void preCheckBeforePageBreak(JDSSection jsec) {
		if(existUpdateArea){
			unFinishedSec.add(jsec);
			layoutStatus = HASUPDATEAREA;
		}
	}

	public int getLayoutStatus(){
		return layoutStatus;
	}
	
	/**
	 * Closes the current page. With an update area the section is parked and HASUPDATEAREA set.
	 * Otherwise, unless footers were placed early, formula-driven footers are measured; if they
	 * free more than 7653 units, the section is appended and, when over 12000 units then remain,
	 * maxYPos is raised and no break happens. With no section the room stays 0, so that case still
	 * breaks. A real break sets NOSPACE, places footers and returns the height of earlier pages
	 * from breakPage.
	 */
	protected void pageBreak(JDSSection jdsSection, String superUsers) 
	throws UserException, DSException, JRStopEngineException, JRScheduleException 
	{
		// Restores the active group's stored list before the page ends.
		if(securityValues != null && securityGroup != null){
			securityUserList = (String)securityValues.get(securityGroup);
		}
		if(existUpdateArea){
			if (jdsSection != null) {
				unFinishedSec.add(jdsSection);
			} 
			layoutStatus = HASUPDATEAREA;
			return;
		}
		
		if (pageNumForSplit <= 0 && oriMaxYPos == maxYPos) { 
			int h = footerAdjustedHeight();
			if (h > maxYPos + 7653 ) {
				int space = 0;

				if (jdsSection != null) {
					addSectionToDataStream(jdsSection);
					curYPos += jdsSection.getHeight();
					space = (bAddingReportHeader? pageHeight:maxYPos) - curYPos;
				}
				
				if (space > 12000) {
					oriMaxYPos = maxYPos;
					maxYPos = h;
					return;
				}
			}
		}
		
		layoutStatus = NOSPACE;

		// The limit raised for formula-driven footers does not carry over to the next page.
		maxYPos = oriMaxYPos;
		
		forceBreak = false;

		// Footers placed early are not added twice; the early-footer state is cleared for the next
		// page instead.
		if (pageNumForSplit <= 0) {
			beforePageBreak(jdsSection);
		} else {
			pageNumForSplit = -1;
			isFillPageForSplit = false;
		}
		// breakPage returns the height of the pages so far, which offsets every Y on the next
		// page.
		subReportHeightBeforeThePage = curJRObjectResult.breakPage(realPageNum, pageHeight, false, false);
		if(rootNode !=null){
			rootNode.setRemoveDSObjs(env.getSecRemoveChilders());
			rootNode.update();
		}
		env.clearSecRemoveChiders();
		lastSectionInPage = null;
	}
	
	/**
	 * Appends the given section's piece, places footers at the page bottom and drops underlays
	 * that ended on this page; returns the footer Y.
	 */
	protected int beforePageBreak(JDSSection jdsSection) 
	throws UserException, DSException, JRStopEngineException, JRScheduleException
	{		
		if (jdsSection != null) {
			addSectionToDataStream(jdsSection);
		}
		int hi = addFootersToStream(false);
		Enumeration keys = curPageUnderlaySections.keys();
		while (keys.hasMoreElements()) {
			underlaySections.removeElement(keys.nextElement());
		}
		curPageUnderlaySections.clear();

		return hi;
	}

	protected int prePosition = -1;
	protected int prePageNum = -1;
	protected int prePageHeight = -1;
	// page height left after the page footers whose visibility is formula driven, 0 if there are none
	private int footerAdjustedHeight() 
	throws DSException, JRStopEngineException, JRScheduleException 
	{
		// Returns 0 when no footer has formula-driven Suppressed, Invisible or
		// SuppressBlankSection, so callers keep their limit. Otherwise each footer is built for
		// the current record and its height subtracted when shown: pageHeight 10000 with footers
		// 800 shown and 600 suppressed by formula gives 9200. Without branches the result is
		// cached by record position and page number.
		int h = this.pageHeight;
		boolean bCP = false;
		int sz = pageFooters == null? 0 : pageFooters.size();
		for (int i=0; !bCP && i < sz; i++) {
			JetRptFooterPanel footer = (JetRptFooterPanel)pageFooters.elementAt(i);
			if ( footer.suppressBlankSection.isChangeByOther() || footer.suppressed.isChangeByOther() || footer.invisible.isChangeByOther()) {
				bCP = true;

				break;
			}
		}

		if (!bCP)
			return 0;
		else if (brachToRM == null && record != null
				&& Integer.valueOf(record.getPosition()).equals(Integer.valueOf(prePosition)) 
				&& (Integer.valueOf(communicator.getCurPageNum()).equals(Integer.valueOf(prePageNum)))
			)
			return prePageHeight;
		
		for (int i=0; i<sz; i++) {
			JetRptFooterPanel footer = (JetRptFooterPanel)pageFooters.elementAt(i);
			JRecord rec = getRecordForBranch(footer.getBranchIdx());
			if (record != null) {
				try {
					boolean precal = preCalSectionControlByPage(footer, rec);
					if(precal)
						rec.refresh();
					
					JDSSection dsFooter = (JDSSection)JRObjectResultCreater.createJRObjectResult(rptEngine, footer, rec, curJRObjectResult,this, false);
					if(precal)
						dsFooter.setCalculated(true);
					// A footer counts when it has children or is not blank-suppressed, and is not
					// suppressed, not hidden for no records, and not invisible.
					if ((dsFooter.getChildren().size() != 0
								|| !(footer.suppressBlankSection.isChangeByOther()? true == ((JetBoolean)dsFooter.getPropertyByName("SuppressBlankSection")).get(): true == footer.suppressBlankSection.get())
								&& !((footer.suppressed.isChangeByOther())?(true == ((JetBoolean)dsFooter.getPropertyByName("Suppressed")).get()):(true == footer.suppressed.get())))
							 && !(env.isNoRecord() && ((JetBoolean)dsFooter.getPropertyByName("SuppressedIfNoRecords")).get())
							 && !((footer.invisible.isChangeByOther())?(true == ((JetBoolean)dsFooter.getPropertyByName("Invisible")).get()):(true == footer.invisible.get()))
							)
					{
						h -= dsFooter.getHeight();
					}
				} catch (UserException ex) { 
					// A footer that cannot be built counts by its template height unless its fixed
					// flags hide it.
					if (footer.invisible.get() || footer.suppressed.get())
						;
					else
						h -= footer.height.getUnit();
				}
			}
		}

		if (brachToRM == null && record != null) {
			prePosition = record.getPosition();
			prePageNum = communicator.getCurPageNum();
			prePageHeight = h;
		}

		return h;
	}
	

	/**
	 * Continues a cross-page underlay on a new page. If the rest fits, its bottom is recorded so
	 * following sections clear it; otherwise a piece is laid out and split for the available room,
	 * with the bottom recorded only if it then finishes. The piece goes at curYPos and the page
	 * may no longer be dropped as blank.
	 */
	protected void addSplittedSectionToDataStream
	(JDSSection section, int height, int avail, int startYPos)
	throws UserException, DSException, JRStopEngineException, JRScheduleException 
	{
		if (height <= avail && section.isFinished()) {
			if(section.getEndYOfLastPage()!=-1){
				section.split(realPageNum, avail, false);
			}
			if (section.isFinished())
				curPageUnderlaySections.put(section, new Integer(startYPos + height));
		}
		else {
			section.layoutForCurrentpage(realPageNum);
			section.split(realPageNum, avail, false);
			int endY = ((DSSection)section.getSplittedComponentInPage(realPageNum)).getHeight();
			if (endY <= avail && section.isFinished())
				curPageUnderlaySections.put(section, new Integer(startYPos + endY));
		}
		((DSSection)section.getSplittedComponentInPage(realPageNum)).setY(curYPos + subReportHeightBeforeThePage);

		blankPageRemovable = false;
		addSectionToDataStream(section);
	}
	
	/**
	 * Starts a new page: raises the page number, continues leading section-header underlays at the
	 * top with the whole page height, adds page headers, then continues the other underlays below
	 * them. Underlays finished on this page leave the cross-page list and free temporary memory.
	 */
	protected void afterPageBreak() throws UserException, DSException, JRStopEngineException, JRScheduleException {
		realPageNum++;

		// The report header ends at its first page break once afterAddReportHeader has run, so
		// later pages get page headers.
		if (bAddingReportHeader && bFinishReportHeader)
			bAddingReportHeader = false;
		
		JDSSection jdsSection = null;
		int height = 0, avail = 0, startYPos = 0;
		int start = 0;
		
		for (int i=0; i<crossPageUnderlaySections.size(); i++) {
			jdsSection = (JDSSection)crossPageUnderlaySections.elementAt(i);

			// Only a leading run of section-header underlays goes above the page headers; the
			// first other one ends the run.
			if(!(jdsSection.getTemplate() instanceof JetRptSectionHeader))break;
			
			height = jdsSection.getHeight() - ((jdsSection.getEndYOfLastPage()!=-1)?jdsSection.getEndYOfLastPage():0);
			startYPos = 0;
			avail = pageHeight; 

			addSplittedSectionToDataStream(jdsSection, height, avail, startYPos);
			start++;
		}

		addHeadersToStream();

		for (int i=start; i<crossPageUnderlaySections.size(); i++) {
			jdsSection = (JDSSection)crossPageUnderlaySections.elementAt(i);
			
			int endYOfLastPage = jdsSection.getEndYOfLastPage();
			height = jdsSection.getHeight() - ((endYOfLastPage!=-1)?endYOfLastPage:0);
			startYPos = curYPos;
			avail = maxYPos - curYPos; 

			addSplittedSectionToDataStream(jdsSection, height, avail, startYPos);
		}

		Enumeration keys = curPageUnderlaySections.keys();
		while (keys.hasMoreElements()) {

			jdsSection = (JDSSection)keys.nextElement();
			crossPageUnderlaySections.removeElement(jdsSection);
			if(jdsSection.createTemp){
				jdsSection.clearMem();
			}
		}
	}

	/**
	 * Page-number variables are updated before headers are built so header formulas see the new
	 * page; the report header page skips page headers.
	 */
	protected void addHeadersToStream() 
	throws UserException, DSException, JRStopEngineException, JRScheduleException 
	{
		if(bEmpty == HASBUFFER){
			rptEngine.getJavaFormula().__sys__PAGENUMBER().set(realPageNum);
			rptEngine.getJavaFormula().__sys__PAGENUMBER(rptEngine.getJavaFormula().__sys__PAGENUMBER());
			rptEngine.getJavaFormula().__sys__GLOBALPAGENUMBER().set(communicator.getCurPage().getPageNum());
			rptEngine.getJavaFormula().__sys__GLOBALPAGENUMBER(rptEngine.getJavaFormula().__sys__GLOBALPAGENUMBER());
		}
		if (!bAddingReportHeader) 
			addPageHeadersToStream();
	}
	
	/**
	 * Builds and places page headers at curYPos; suppressed ones are only calculated. Then open
	 * groups are repeated through their stored clones, and pending group starts are appended with
	 * their TOC nodes located. If the headers leave no room above maxYPos, UserException 300007 is
	 * raised.
	 */
	protected void addPageHeadersToStream() throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		curSecIterateLastTime = true;
		heightForPageHeaderUnderlay = 0;
		int sz1 = pageHeaders == null? 0 : pageHeaders.size();
		for (int k=0; k<sz1; k++) {

			JetRptHeaderPanel header = (JetRptHeaderPanel)pageHeaders.elementAt(k);
			bAddingPageFH = true;

			if ((!header.suppressed.isChangeByOther()	&& header.suppressed.get())
	  				|| (env.isNoRecord() && (
  						!header.suppressedIfNoRecords.isChangeByOther()
							&& header.suppressedIfNoRecords.get())) 
	  		)
	  		{
				JRecord rec = getRecordForBranch(header.getBranchIdx());

				calculate(header, rec);
			} else {
      			JRecord rec = getRecordForBranch(header.getBranchIdx());
	  			
				boolean precal = calculate(header, rec);
				
      			JDSSection jdsSection = (JDSSection)JRObjectResultCreater.createJRObjectResult(rptEngine, header, rec, curJRObjectResult,this);
				if(precal)
					jdsSection.setCalculated(true);
				
      			// A header is placed when it has children or is not blank-suppressed, is not
      			// suppressed, and is not hidden for no records; formula-driven flags come from the
      			// built section.
      			if ((jdsSection.getChildren().size() != 0 ||
      					!(header.suppressBlankSection.isChangeByOther()? ((JetBoolean)jdsSection.getPropertyByName("SuppressBlankSection")).get(): header.suppressBlankSection.get())) && 
      					!(header.suppressed.isChangeByOther()? ((JetBoolean)jdsSection.getPropertyByName("Suppressed")).get(): header.suppressed.get()) && 
				    	!(env.isNoRecord() && ((JetBoolean)jdsSection.getPropertyByName("SuppressedIfNoRecords")).get()) ) {
      				
      				jdsSection.setY(curYPos+subReportHeightBeforeThePage);
					if(!(header.invisible.isChangeByOther()? ((JetBoolean)jdsSection.getPropertyByName("Invisible")).get(): header.invisible.get())
							&& !(header.underlay.isChangeByOther()? ((JetBoolean)jdsSection.getPropertyByName("Underlay")).get(): header.underlay.get()))
						curYPos += jdsSection.getHeight();
					
					if(header.underlay.isChangeByOther()? ((JetBoolean)jdsSection.getPropertyByName("Underlay")).get(): header.underlay.get()){
						heightForPageHeaderUnderlay = Math.max(heightForPageHeaderUnderlay, curYPos+jdsSection.getHeight());
					}
					
      				addSectionToDataStream(jdsSection);
      			}
			}
		}
		// Open groups are re-announced on every page so each page knows the groups it lies in.
		if(cnGrps != null || cnGrps.size() > 0){
			Enumeration keys = cnGrps.keys();
			while(keys.hasMoreElements()){
				DSGroup grp = (DSGroup)cnGrps.get(keys.nextElement());
				curJRObjectResult.append(grp);
			}
		}
		if(grps.size() > 0){
			Enumeration keys = null;
			if(!bNoTocNode && rootNode != null){
				int index = 0;
				keys = grps.keys();
				while(keys.hasMoreElements()){
					((TOCNode)nodes.elementAt(index)).setPage(env.getGolbalPageNum());
					((TOCNode)nodes.elementAt(index)).setXY(curXPos, curYPos + spaceManager.getY());
					Object key = keys.nextElement();
					DSGroup grp = (DSGroup)grps.get(key);
					curJRObjectResult.append(grp);
					DSGroup clongrp = (DSGroup)grp.clone();
					clongrp.setFlag(0);
					cnGrps.put(key, clongrp);
					index ++;
				}
				grps.clear();
				nodes.removeAllElements();
			}
			else{
				keys = grps.keys();
				while(keys.hasMoreElements()){
					Object key = keys.nextElement();
					DSGroup grp = (DSGroup)grps.get(key);
					curJRObjectResult.append(grp);
					DSGroup clongrp = (DSGroup)grp.clone();
					clongrp.setFlag(0);
					cnGrps.put(key, clongrp);
				}
				grps.clear();
			}
		}	
		
		curSecIterateLastTime = false;
		if (curYPos >= maxYPos)
			throw new UserException(300007); 
	}

	/**
	 * Places page footers, then the column table and shapes. On the report-header page footers are
	 * skipped and pageHeight is returned. Footer formulas use the calculate record of the last
	 * section placed, in buffer mode, else the engine's current record. bSuppressRF selects
	 * footers stacked right below content instead of at the page bottom.
	 */
	protected int addFootersToStream(boolean bSuppressRF) 
	throws UserException, DSException, JRStopEngineException, JRScheduleException {
		int footerYPos = this.pageHeight;
		
		if (!bAddingReportHeader) {
			JRecord rec;

			if (lastSectionInPage != null && bEmpty == HASBUFFER) {
				rec = lastSectionInPage.getCalculateRecord();
			}
			else
				rec = rptEngine.getCurrentRecord();

			
			curSecIterateLastTime = true;
			if (bSuppressRF)
				footerYPos = addPageFootersToStream(rec, true);
			else
				footerYPos = addPageFootersToStream(rec);
			curSecIterateLastTime = false;
			
		}
		
		// Tables and shapes are left out only when there are no records and compression of empty
		// output is on.
		if (!env.isNoRecord()  || !rptEngine.bCompressNoRecord) {
			addTable();
			addGeoObjects();
		}
		
		return footerYPos;
	}
	
	/**
	 * Places footers upward from the page bottom, last footer first: with pageHeight 10000 and
	 * footers A 500 and B 300, B sits at 9700 and A at 9200, and 9200 plus the earlier-page offset
	 * is returned. On a logic page footers stack down from curYPos instead. A footer reaching Y 0
	 * or above raises UserException 300007.
	 */
	protected int addPageFootersToStream(JRecord rec) 
	throws UserException, DSException, JRStopEngineException, JRScheduleException 	
	{
		int ypos = this.pageHeight;
		
		int sz = pageFooters == null? 0 : pageFooters.size();
		for (int k=sz-1; k>=0; k--) {

			JetRptPageFooterPanel footer = (JetRptPageFooterPanel)pageFooters.elementAt(k);
			bAddingPageFH = true;

			int branchIdx = footer.getBranchIdx();
			JRecord curRec = rec;
			// A branch footer uses the page record when its branch model is the page record's
			// model; otherwise it takes the branch's own record.
			if(branchIdx != -1){
				JRecordModel brachRM = (JRecordModel)brachToRM.get(new Integer(branchIdx));
				boolean usePageRec = brachRM != null && brachRM == rec.getRecordModel();
				if(!usePageRec){
					curRec = getRecordForBranch(branchIdx);
				}
			}
			
			if ((!footer.suppressed.isChangeByOther()
								&& footer.suppressed.get())
	  				|| (env.isNoRecord() && (
	  						!footer.suppressedIfNoRecords.isChangeByOther()
								&& footer.suppressedIfNoRecords.get())) ) 
			{
				calculate(footer, curRec);
			}
			else {
				boolean precal = calculate(footer, curRec);
				
				if(precal) curRec.refresh();

				JDSSection dsFooter = (JDSSection)JRObjectResultCreater.createJRObjectResult(rptEngine, footer, curRec, curJRObjectResult,this);
				
				if(precal)
					dsFooter.setCalculated(true);
				if ((dsFooter.getChildren().size() != 0|| !(footer.suppressBlankSection.isChangeByOther()? 
							true == ((JetBoolean)dsFooter.getPropertyByName("SuppressBlankSection")).get(): 
							true == footer.suppressBlankSection.get()))
				&& !(footer.suppressed.isChangeByOther()?
							true == ((JetBoolean)dsFooter.getPropertyByName("Suppressed")).get():
							true == footer.suppressed.get())
						 && !(env.isNoRecord() && ((JetBoolean)dsFooter.getPropertyByName("SuppressedIfNoRecords")).get())
						)
				{
					// Footers marked SuppressInLastPage are left out once the layout is finishing.
					if(footer.suppressInLastPage.isChangeByOther()?((JetBoolean)dsFooter.getPropertyByName("SuppressInLastPage")).get():footer.suppressInLastPage.get())
					{
						hasSuppressInLastPage = true;
						if(isFinished) continue;
					}
					// Invisible and underlaid footers take no height, so they share the Y of the
					// footer below.
					if (!((footer.invisible.isChangeByOther())?(true == ((JetBoolean)dsFooter.getPropertyByName("Invisible")).get()):(true == footer.invisible.get())) 
				&& !(footer.underlay.isChangeByOther()?(true == ((JetBoolean)dsFooter.getPropertyByName("Underlay")).get()):(true == footer.underlay.get())))
					{
						if(!bLogicPage)
							ypos -= dsFooter.getHeight();
						
						if (ypos <= 0)
							throw new UserException(300007);
					}
					if (!bLogicPage)
						dsFooter.setY(ypos + subReportHeightBeforeThePage);
					else {
						dsFooter.setY(curYPos+subReportHeightBeforeThePage);
						curYPos += dsFooter.getHeight();
					}
					addSectionToDataStream(dsFooter);
				}
			}
		}
		if (!bLogicPage)
			return ypos+subReportHeightBeforeThePage;
		else
			return curYPos+subReportHeightBeforeThePage;
	}
	
	/**
	 * Places footers directly below the content, starting no higher than the bottom of an
	 * underlaid page header, top to bottom, and appends them in reverse order so the append order
	 * matches the bottom-anchored mode. Returns curYPos without the earlier-page offset.
	 */
	protected int addPageFootersToStream(JRecord rec, boolean bSuppressRF) 
	throws UserException, DSException, JRStopEngineException, JRScheduleException 
	{
		if (!bSuppressRF)
			return addPageFootersToStream(rec);
		
		if(heightForPageHeaderUnderlay>0)
			curYPos = Math.max(heightForPageHeaderUnderlay, curYPos);
		
		int sz = pageFooters == null? 0 : pageFooters.size();

		Vector mySections = new Vector();
		for (int k=0; k<sz; k++) {

			JetRptPageFooterPanel footer = (JetRptPageFooterPanel)pageFooters.elementAt(k);
			bAddingPageFH = true;

			int branchIdx = footer.getBranchIdx();
			JRecord curRec = rec;
			if(branchIdx != -1){
				JRecordModel brachRM = (JRecordModel)brachToRM.get(new Integer(branchIdx));
				boolean usePageRec = brachRM != null && brachRM == rec.getRecordModel();
				if(!usePageRec){
					curRec = getRecordForBranch(branchIdx);
				}
			}
			
			if ((!footer.suppressed.isChangeByOther()
								&& footer.suppressed.get())
	  				|| (env.isNoRecord() && (
	  						!footer.suppressedIfNoRecords.isChangeByOther()
								&& footer.suppressedIfNoRecords.get())) ) 
			{
				calculate(footer, curRec);
			}			
			else {
				boolean precal = calculate(footer, curRec);
				if(precal)	curRec.refresh();

				JDSSection dsFooter = (JDSSection)JRObjectResultCreater.createJRObjectResult(rptEngine, footer, curRec, curJRObjectResult,this);
				if(precal)
					dsFooter.setCalculated(true);
				
				if ((dsFooter.getChildren().size() != 0|| !(footer.suppressBlankSection.isChangeByOther()? 
							true == ((JetBoolean)dsFooter.getPropertyByName("SuppressBlankSection")).get(): 
							true == footer.suppressBlankSection.get()))
				&& !(footer.suppressed.isChangeByOther()?
							true == ((JetBoolean)dsFooter.getPropertyByName("Suppressed")).get():
							true == footer.suppressed.get())
						 && !(env.isNoRecord() && ((JetBoolean)dsFooter.getPropertyByName("SuppressedIfNoRecords")).get())
						)
				{
					if(footer.suppressInLastPage.isChangeByOther()?((JetBoolean)dsFooter.getPropertyByName("SuppressInLastPage")).get():footer.suppressInLastPage.get())
					{
						hasSuppressInLastPage = true;
						if(isFinished) continue;
					}
					dsFooter.setY(curYPos+subReportHeightBeforeThePage);
					if (!((footer.invisible.isChangeByOther())?(true == ((JetBoolean)dsFooter.getPropertyByName("Invisible")).get()):(true == footer.invisible.get())) 
				&& !(footer.underlay.isChangeByOther()?(true == ((JetBoolean)dsFooter.getPropertyByName("Underlay")).get()):(true == footer.underlay.get())))					curYPos += dsFooter.getHeight();

					mySections.addElement(dsFooter);
				}
			}
		}

		for (int j=mySections.size()-1; j>=0; j--) {
			DSSection sec =  (DSSection)mySections.elementAt(j);
			addSectionToDataStream((JDSSection)sec);
		}

		return curYPos;
	}
		
	/**
	 * Builds the column table of the section column info for the current page and appends it when
	 * it has width and height. Embedded, it spans from its top attach section to its bottom attach
	 * section: top at 1200 and bottom spanning 3000 to 3500 on a page starting at 0 give height
	 * 2300, clipped to curYPos once type 2562 was added. Otherwise it spans all sections of the
	 * page, with height summed over the visible ones.
	 */
	protected void addTable() 
	throws UserException, DSException, JRStopEngineException, JRScheduleException
	{
		if (sectionColumnInfo == null)
			return;
		if (bEmbed) {
			DSTable tbl = (DSTable)JRObjectResultCreater.createJRObjectResult(rptEngine, sectionColumnInfo, record, curJRObjectResult,this);
			JetRptSection topSection = (JetRptSection)sectionColumnInfo.topAttach.getObject();
			JetRptSection bottomSection = (JetRptSection)sectionColumnInfo.bottomAttach.getObject();
	
			int _x=0;
			int _y=0;
			int _h=0;
			int startYPos = 0;
			int _w=0;
			
			// Page children keep whole-result Ys, so the page start is subtracted to get page Ys.
			DSSubReport p = curJRObjectResult.getCurPage();
			Vector secs = null;
			if(p != null){
				secs = p.getChildren();
				startYPos = p.getStartYPos();
			}
			
			int count = secs == null? 0 : secs.size();
			for (int i=0; i<count; i++) {
				Object obj = secs.elementAt(i);
				if (obj instanceof DSSection) {
					DSSection sec = (DSSection)obj;
					JetRptSection section = (JetRptSection)sec.getTemplate();
		
					if (section == topSection) {
						tbl.setTopAttachIndex(i);
						Rectangle rect = sec.getUnitBounds();
						_x = rect.x;
						_y = rect.y - startYPos;
					}
					else if (section == bottomSection) {
						tbl.setBottomAttachIndex(i);
						Rectangle rect = sec.getUnitBounds();
						_h = (rect.y + rect.height - _y) - startYPos;
						if(bReportFooterAdded){
							_h = Math.min(_h,curYPos - _y);		
						}
						break;
					}
				}
			}
	
			if (_h > 0) {
				Vector vec = tbl.getChildren();
				for (int i=0; i<vec.size(); i++) {
					DSColumn col = (DSColumn)vec.elementAt(i);
					JetRptColumn cTemplate = (JetRptColumn)col.getTemplate();
					col.setHeight(_h);
					col.setX(_w);
					int w = col.getInnerWidth();
					// A column width of -1 means no inner width, so the template width is used.
					_w += w==-1?cTemplate.width.getUnit():w;
				}
	
				if (_w > 0) {
					tbl.setX(_x);
					tbl.setY(_y);
					tbl.setHeight(_h);
					tbl.setWidth(_w);
					curJRObjectResult.append(tbl);
				}
			}			
		}
		else
		{
			Vector vec = null;
			int startYPos = 0;
			DSSubReport p = curJRObjectResult.getCurPage();
			if(p != null){
				vec = p.getChildren();
				startYPos = p.getStartYPos();
			}
			int topIndex  = -1;
			int bottomIndex = -1;	
			int _height = 0;
			DSSection topSection = null;
			int sz = vec == null ? 0 : vec.size();
			// Walking backward, the last section becomes the bottom and the first section seen
			// last becomes the top.
			while(--sz >= 0){
				Object obj = vec.elementAt(sz);
				if(obj instanceof DSSection){
					if(bottomIndex == -1){
						bottomIndex = sz;
						topSection = (DSSection)obj;
						topIndex = sz;
					}
					else{
						topSection = (DSSection)obj;
						topIndex = sz;
					}
					JetRptSection template = (JetRptSection)((DSSection)obj).getTemplate();
					
					if(template.invisible.isChangeByOther()? !((JetBoolean)((DSSection)obj).getPropertyByName("Invisible")).get():!template.invisible.get())
						_height += ((DSSection)obj).getUnitBounds().height;
				}
			}
			DSTable tbl = (DSTable)JRObjectResultCreater.createJRObjectResult(rptEngine, sectionColumnInfo, record, curJRObjectResult,this);
			if(tbl !=null && topSection != null){
				tbl.setTopAttachIndex(topIndex);
				tbl.setBottomAttachIndex(bottomIndex);
				Rectangle rect = topSection.getUnitBounds();
				int x = rect.x;
				int width = 0;
				int y = rect.y;
				if (p != null)
					y -= startYPos;
				tbl.setX(x);
				tbl.setY(y);
				tbl.setHeight(_height);
				Vector columns = tbl.getChildren();
				int colwidth = 0;
				for(int i=0; i < columns.size(); i++){
					DSColumn column = (DSColumn)columns.elementAt(i);
					JetRptColumn rptColumn = (JetRptColumn)column.getTemplate();
					width = rptColumn.width.getUnit();
					column.setWidth(width);
					column.setHeight(_height);
					column.setX(colwidth);
					colwidth += width;
				}
				
				if(colwidth > 0){
					tbl.setWidth(colwidth);
					curJRObjectResult.append(tbl);
				}
			}
			
		}
	}
	
	/**
	 * Attaches shapes to the sections of the current page and appends them. Shapes started earlier
	 * find their bottom section here; once it shows the bottom attach position they return to the
	 * unused list. Unused shapes look for a top section whose shown range holds the top attach Y;
	 * a shape whose bottom is not reached yet goes on to later pages through the in-use list. Both
	 * groups are then placed and appended merged by template index.
	 */
	protected void addGeoObjects() 
	throws UserException, DSException, JRStopEngineException, JRScheduleException 
	{
		DSSubReport p = curJRObjectResult.getCurPage();
		Vector secs= null;
		if (p != null) 
			secs = p.getChildren();
		
		int count = secs == null? 0 : secs.size();

		bAddingPageFH = false;

		// Copies let the loops move objects between the two lists while walking them.
		ArrayList tmpGeoObjsInUse = new ArrayList(geoObjsInUse);
		ArrayList linesRes =  new ArrayList();
		
		for (int i=0; i<tmpGeoObjsInUse.size(); i++) {
			JetRptGeometryObject obj = (JetRptGeometryObject)tmpGeoObjsInUse.get(i);
			
			DSShape lineObj = (DSShape)JRObjectResultCreater.createJRObjectResult(rptEngine, obj, null, curJRObjectResult,this);
			
			JetRptSection tmpTopPCT = (JetRptSection)obj.topAttach.getObject();
			JetRptSection tmpBottomPCT = (JetRptSection)obj.bottomAttach.getObject();

			for (int j=0; j<count; j++) {
				Object obj2 = secs.elementAt(j);
				if (obj2 instanceof DSSection) {
					DSSection sec = (DSSection)obj2;

					if (sec.getTemplate() == tmpTopPCT	&& tmpTopPCT instanceof JetRptPageHeaderPanel && lineObj !=null)
						lineObj.setTopAttachIndex(j);

					if (sec.getTemplate() == tmpBottomPCT) {
						int tempEndY = sec.getStartYPos() + sec.getHeight();
						
						// The bottom is reached only if this piece's start plus height covers the
						// attach position.
						if (obj.bottomAttachPosY.getUnit() <= tempEndY)	{
							if (lineObj !=null)
								lineObj.setBottomAttachIndex(j);

							geoObjsInUse.remove(obj);		
							geoObjsNoUse.add(obj);
						}
						break;
					}
				}
			}
			linesRes.add(lineObj);
		}

		ArrayList tmpGeoObjsNoUse = new ArrayList(geoObjsNoUse);
		ArrayList tmpTempGeoObjsNoUse = new ArrayList();
		DSShape tmpLineObjTemp;

		for (int i=0; i<tmpGeoObjsNoUse.size(); i++) {
			JetRptGeometryObject obj = (JetRptGeometryObject)tmpGeoObjsNoUse.get(i);
			tmpLineObjTemp = null;
			
			JetRptSection tmpTopPCT = (JetRptSection)obj.topAttach.getObject();
			JetRptSection tmpBottomPCT = (JetRptSection)obj.bottomAttach.getObject();

			boolean findPCT = false;
			int linesIndex = -1;
			int tmpReportFooterIndex = -1;
			for (int j=0; j<count; j++) {
				Object o = secs.elementAt(j);
				if (o instanceof DSSection) {
					DSSection sec = (DSSection)o;
					JetRptSection tp = (JetRptSection)sec.getTemplate();
					int startYPos = sec.getStartYPos();
					int endYPos = sec.getStartYPos() + sec.getHeight();
					
					// The top attach counts only when its Y lies within the part of the section
					// shown on this page.
					if (!findPCT && tp == tmpTopPCT) {
						int curYPos = obj.topAttachPosY.getUnit();
						if (curYPos >= startYPos
								&& curYPos <= endYPos)
						{
							findPCT = true;
							linesIndex = j;
						}
					}
					// A bottom section seen before the top is remembered; some same-type pairs
					// attach to it.
					if(tp == tmpBottomPCT && !findPCT){
						tmpReportFooterIndex = j;
					}

					if (findPCT && tp == tmpBottomPCT) {
						findPCT = false;
						// A bottom attach beyond what is shown: the shape continues on later pages
						// while the section is still splitting, otherwise it is closed here; tops
						// of object type 514 are excluded.
						if (obj.bottomAttachPosY.getUnit() > endYPos) {
							if(tmpTopPCT.getObjectType() != 514){
								tmpLineObjTemp = (DSShape)JRObjectResultCreater.createJRObjectResult(rptEngine, obj, record, curJRObjectResult,this);
								if(sec.getSplitFinishStatus() == false){
									if (tmpLineObjTemp !=null) {
										tmpLineObjTemp.setTopAttachIndex(linesIndex);								
										geoObjsInUse.add(obj);
									}
									geoObjsNoUse.remove(obj);
								}
								else{
									if (tmpLineObjTemp !=null) {
										tmpLineObjTemp.setTopAttachIndex(linesIndex);
										tmpLineObjTemp.setBottomAttachIndex(j);
										
									}
								}
							}
						}
						else {
							tmpLineObjTemp = (DSShape)JRObjectResultCreater.createJRObjectResult(rptEngine, obj, record, curJRObjectResult,this);
							if (tmpLineObjTemp !=null) {
								tmpLineObjTemp.setTopAttachIndex(linesIndex);
								tmpLineObjTemp.setBottomAttachIndex(j);
							}
						}
						
						if (tmpLineObjTemp !=null)
							tmpTempGeoObjsNoUse.add(tmpLineObjTemp);
					}
				}
			}
			
			// A top found without its bottom on this page continues to later pages, except tops of
			// type 514 unless the bottom is type 2562. Pairs of type 517 or of type 2564 instead
			// end at the bottom section seen earlier.
			if(findPCT && (tmpTopPCT.getObjectType() != 514 || tmpBottomPCT.getObjectType() == 2562)){
				tmpLineObjTemp = (DSShape)JRObjectResultCreater.createJRObjectResult(rptEngine, obj, record, curJRObjectResult,this);
				if (tmpLineObjTemp == null)
					continue;
				tmpLineObjTemp.setTopAttachIndex(linesIndex);
				if(tmpTopPCT.getObjectType() == 517 && tmpBottomPCT.getObjectType() == 517
						|| tmpTopPCT.getObjectType() == 2564 && tmpBottomPCT.getObjectType() == 2564)
				{
					if (tmpReportFooterIndex != -1)
						tmpLineObjTemp.setBottomAttachIndex(tmpReportFooterIndex);
				}
				else {
					geoObjsInUse.add(obj);
					geoObjsNoUse.remove(obj);
				}
				tmpTempGeoObjsNoUse.add(tmpLineObjTemp);
			}
		}
		// Each shape takes its place from its attach points, as the table takes its own.
		int top = p == null ? 0 : p.getStartYPos();
		// An end without a section on this page lies at the bottom of the last section.
		int bottom = top;
		for (int j=0; j<count; j++)
			if (secs.elementAt(j) instanceof DSSection)
				bottom = ((DSSection)secs.elementAt(j)).getY() + ((DSSection)secs.elementAt(j)).getHeight();
		// Shapes are placed before merging so both lists carry final bounds.
		placeGeoObjects(linesRes, secs, top, bottom);
		placeGeoObjects(tmpTempGeoObjsNoUse, secs, top, bottom);
		loadGeoObjsSequese(linesRes , tmpTempGeoObjsNoUse);
	}

	/**
	 * Places each shape from its top to its bottom attach point, in the Y of the page's sections:
	 * a point is its template's attach position in the section at its attach index, less what
	 * earlier pages showed of that section; a point with no section on this page (index -1) lies
	 * at the page's top or at its last section's bottom. A line keeps its direction in its width
	 * and height.
	 */
	protected void placeGeoObjects(ArrayList shapes, Vector secs, int top, int bottom) {
		for (int i=0; i<shapes.size(); i++) {
			DSShape shape = (DSShape)shapes.get(i);
			JetRptGeometryObject obj = (JetRptGeometryObject)shape.getTemplate();
			int[] from = attachPoint(secs, shape.getTopAttachIndex(), obj.topAttachPosX.getUnit(), obj.topAttachPosY.getUnit(), top);
			int[] to = attachPoint(secs, shape.getBottomAttachIndex(), obj.bottomAttachPosX.getUnit(), obj.bottomAttachPosY.getUnit(), bottom);
			shape.setX(from[0]);
			shape.setY(from[1]);
			shape.setWidth(to[0] - from[0]);
			shape.setHeight(to[1] - from[1]);
		}
	}

	/**
	 * Returns a point in result coordinates: the attach offsets moved by the section's position,
	 * less what earlier pages showed of it. A section at Y 5000 that showed 2000 before, with
	 * attach Y 2500, gives 5500.
	 */
	protected int[] attachPoint(Vector secs, int index, int x, int y, int none) {
		if (index == -1)
			return new int[] { x, none };
		DSSection sec = (DSSection)secs.elementAt(index);
		return new int[] { sec.getX() + x, sec.getY() - sec.getStartYPos() + y };
	}
	
	
	/**
	 * Appends two shape lists merged by template index, like a merge step; when both are in
	 * template order, so is the output, and ties take the second list first. Shapes hidden for
	 * DHTML output are skipped.
	 */
	protected void loadGeoObjsSequese(ArrayList list1, ArrayList list2){
		int m = 0 ;
		int n = 0;
		int sz1 = list1.size();
		int sz2 = list2.size();
		while(m < sz1  && n < sz2){
			JRObjectResult temp1 = (JRObjectResult)list1.get(m);
			JRObjectResult temp2 = (JRObjectResult)list2.get(n);
			if(temp1.getTemplateIndex() < temp2.getTemplateIndex()){
				if(!isSuppressedForExportType(temp1))
					curJRObjectResult.append(temp1);
				m ++;
			}
			else{
				if(!isSuppressedForExportType(temp2))
					curJRObjectResult.append(temp2);
				n ++;
			}
		}
		while(m < sz1){
			JRObjectResult temp1 = (JRObjectResult)list1.get(m);
			if(!isSuppressedForExportType(temp1))
				curJRObjectResult.append(temp1);
			m ++;
		}
		while(n < sz2){
			JRObjectResult temp2 = (JRObjectResult)list2.get(n);
			if(!isSuppressedForExportType(temp2))
				curJRObjectResult.append(temp2);
			n ++;
		}
	}
	
	/**
	 * True only when the object's ExportToDHTML is false and the engine is producing DHTML.
	 */
	public boolean isSuppressedForExportType(JRObjectResult jroRes){
		Propertiable p = jroRes.getPropertyByName("ExportToDHTML");
		boolean ret = false;
		if(((Boolean)p.getObject()).booleanValue() == false && env.engine.isDHTML())
			ret = true;
		return ret;
	}	

	protected boolean isCurSecInvisible = false;
	public void setSecInvisible(boolean result){
		isCurSecInvisible = result;
	}

	/**
	 * Invisible sections get no TOC node; page headers and footers and section headers and footers
	 * hang on the root, others on the current group node.
	 */
	@Override
	public TOCNode getCurrentNode(JRObjectTemplate template){
		if(isCurSecInvisible) return null;
		if(template instanceof JetRptPageHeaderPanel  
			|| template  instanceof JetRptPageFooterPanel
			|| template instanceof JetRptSectionHeader
			|| template instanceof JetRptSectionFooter
		){
			return rootNode;
		}
		return currentNode;
	}
	
	/**
	 * Appends the section's piece for this page and does the bookkeeping tied to placement. Before
	 * any section other than a page header or footer, pending group starts are appended, cloned
	 * for repetition and their TOC nodes located at the section's top. Finished sections are
	 * cleared and their picture names registered, a to-bottom footer is recorded per page, and
	 * placed group headers are recorded for repetition.
	 */
	protected void addSectionToDataStream(JDSSection dsSection){
		// The piece becomes lastSectionInPage, which supplies the footer record.
		lastSectionInPage = (DSSection)dsSection.getSplittedComponentInPage(realPageNum, true);

		JetRptSection sec = (JetRptSection)dsSection.getTemplate();
		boolean invisible = sec.invisible.isChangeByOther()?
				((JetBoolean)dsSection.getPropertyByName("Invisible")).get():
				sec.invisible.get();
		
		int childSz = grps.size();
		if (!(sec instanceof JetRptSectionPageHeader)
				&& !(sec instanceof JetRptSectionPageFooter)
				){
			boolean toc = !bNoTocNode && rootNode != null;
			if(childSz > 0){
				int index = 0;
				// The section was already counted in curYPos, so its top is curYPos less what it
				// added: 6000 after a 1500 piece gives 4500; invisible sections use curYPos.
				int Y = invisible? curYPos:curYPos - (dsSection.getHeight() - ((dsSection.getEndYOfLastPage()==-1)?0:dsSection.getEndYOfLastPage()));
				// When counts differ, nodes are located in a second pass by their own index.
				boolean sameSizeFlag = grps.size() == nodes.size()? true : false;
				Enumeration keys = grps.keys();
				while(keys.hasMoreElements()){
					if(toc && sameSizeFlag){
						((TOCNode)nodes.elementAt(index)).setPage(env.getGolbalPageNum());
						((TOCNode)nodes.elementAt(index)).setXY(curXPos, Y + spaceManager.getY());
					}
					Object key = keys.nextElement();
					DSGroup grp = (DSGroup)grps.get(key);
					curJRObjectResult.append(grp);
					DSGroup cloneGrp = (DSGroup)grp.clone();
					cloneGrp.setFlag(0);
					cnGrps.put(key, cloneGrp);
					index ++; 
				}
				if(toc){
					if(!sameSizeFlag){
						int sz = nodes.size();
						for(int idx1 = index, idx2= 0; idx1 < sz; idx1++, idx2++){
							((TOCNode)nodes.elementAt(idx2)).setPage(env.getGolbalPageNum());
							((TOCNode)nodes.elementAt(idx2)).setXY(curXPos, Y + spaceManager.getY());
						}
					}
					nodes.removeAllElements();
				}
				grps.clear();
			}
		}
		curJRObjectResult.append(lastSectionInPage, pageHeight,invisible);
		
		if (dsSection.getEndYOfLastPage() != -1 && dsSection.isFinished()){
			dsSection.clear();
		}
		else if (dsSection.isFinished()) {
			dsSection.clear();			
		}
		if(dsSection.isFinished()
		){
			env.addPicNames(record);
		}
		// Only the first unsplit to-bottom section of object type 2562 on a page is recorded.
		if(sec.getObjectType() == 2562 && dsSection.getEndYOfLastPage() == -1 && ((JetRptSectionFooter)sec).toBottom.get() && bottomReportFooter.get(new Integer(realPageNum)) == null){
			bottomReportFooter.put(new Integer(realPageNum), sec);
		}
		
		// Placed group headers are stored for repetition as a detached clone, or as null when
		// blank or suppressed so they are not repeated.
		if (sec instanceof JetRptGroupHeaderPanel && !repeatingGroupHeaders){
			boolean suppressed = (sec.suppressed.isChangeByOther()? 
	    			((JetBoolean)dsSection.getPropertyByName("Suppressed")).get():
					sec.suppressed.get())
					|| dsSection.isSuppressedForExportType(dsSection);
			boolean suppressBlankSection = sec.suppressBlankSection.isChangeByOther()?
							((JetBoolean)dsSection.getPropertyByName("SuppressBlankSection")).get():
							sec.suppressBlankSection.get();
			boolean suppressedIfNoRecords = sec.suppressedIfNoRecords.isChangeByOther()?
									((JetBoolean)dsSection.getPropertyByName("SuppressedIfNoRecords")).get():
									sec.suppressedIfNoRecords.get();
			boolean noContent = dsSection.getChildren().size() == 0;
			noContent = suppressed || (suppressBlankSection && noContent) || (env.isNoRecord() && suppressedIfNoRecords);
			if(noContent)
				groupHeader.put((JetRptGroupHeaderPanel)sec, null);
			else{
				JDSSection cloneDS = (JDSSection)dsSection.clone();
				cloneDS.setParent(null);
				groupHeader.put((JetRptGroupHeaderPanel)sec, cloneDS);
			}
		}

		if (lastSectionInPage instanceof JDSSection) {
			((JDSSection)lastSectionInPage).releaseReferences();
		}
	}


	public int lastPage = 0;
	public int lastCalRecord = -1;
	public JetRptSection lastCalSec;
	/**
	 * Runs the section's formulas for its template, using the section's own calculate record when
	 * none is given; on success the section is marked calculated and its objects suppressed as the
	 * results say.
	 */
	protected void calculate(JDSSection section, JRecord rec) 
	throws JRStopEngineException{
		JetRptSection template = (JetRptSection)section.getTemplate();

		if (sectionQ == null)
			return;
		Vector vec = (Vector)sectionQ.get(template);
		if (vec == null)
			return;
		JRecord usedRec = rec;
		if(usedRec == null)
			usedRec = section.getCalculateRecord();

        if (calculate(template, usedRec)) {
            section.setCalculated(true);
            
            section.suppressObjs();
        }
	}
	
	/**
	 * Runs the formulas queued for the section on the given record and reports whether it ran.
	 * Repeating a record and section already calculated on an earlier page is skipped, except for
	 * page headers and footers. Previous/next formulas run first, then the rest; results go to the
	 * calculating record. Page header and footer results are copied into the result by formula
	 * name, and with more than one cursor group header results go into the main record.
	 */
	public boolean calculate(JetRptSection section, JRecord record)
	throws JRStopEngineException {
		if (sectionQ == null) {
			return false;
		}
		
		// Total-record variables are prepared only until one section has set them.
		if (!totalRecordsInit)
			prepareTotalRecords(section);
		
		Vector vec = (Vector) sectionQ.get(section);
		
		if(vec == null)
			return false;

		int sz = vec.size();
		
		int record_index = record.getRecordIndex();
		// lastPage changes only with the record, so a section continuing on a later page on the
		// same record is not calculated again.
		if (lastCalRecord  == record_index) {
			if (lastPage != realPageNum 
					&& lastCalSec == section
					&& !(section instanceof JetRptPageFooterPanel)
					&& !(section instanceof JetRptPageHeaderPanel)
				) {
				return false;
			}
			lastCalSec = section;
		}
		else {
			lastCalRecord = record_index;
			lastPage = realPageNum;
			lastCalSec = section;
		}

		boolean bEmptyRec = false;
		// The scratch record is moved to the section's row and reloaded without its cached values
		// before formulas read it.
		calculatingRecord.setRecordIndex(record_index);
		
		calculatingRecord.refresh(false);
		JavaFormula jFormula = getFormulaContainer();
		synchronized(jFormula){
		 
			jFormula.setRecord(calculatingRecord);
			jFormula.setAggObject(this.rptEngine.getCurrentGroup());
			jFormula.__sys__PAGENUMBER().set(realPageNum);
			jFormula.__sys__PAGENUMBER(jFormula.__sys__PAGENUMBER());
			jFormula.__sys__GLOBALPAGENUMBER().set(communicator.getCurPage().getPageNum());
			jFormula.__sys__GLOBALPAGENUMBER(jFormula.__sys__GLOBALPAGENUMBER());
			if(env.isNoRecord()){
				jFormula.__sys__RECORDNUMBER().set(0L);
				jFormula.__sys__RECORDNUMBER(jFormula.__sys__RECORDNUMBER());
			}
			else{
				// Record numbers count from this sub-report's first record: index 57 with begin
				// record 50 gives 7; with no records it is 0.
				jFormula.__sys__RECORDNUMBER().set(record_index - curJRObjectResult.getBegRecord());
				jFormula.__sys__RECORDNUMBER(jFormula.__sys__RECORDNUMBER());
			}

			for (int i=0; i<sz; i++) {
				JetRptFormula frm = (JetRptFormula)vec.elementAt(i);
				
				if (frm.isNextPrev()) {
					DbColDesc colDesc = frm.getColDesc();
					frm.exec(jFormula);

					// An empty previous/next result, when sorting is not done by the server,
					// triggers a second run on the previous row below.
					boolean curValueNull = calculatingRecord.getCell(colDesc).isNull();
					if(bSortByServer == false && curValueNull)
						bEmptyRec = true;
					
					if(curValueNull == false)
						calculatingRecord.update(colDesc);
					
					if(section instanceof JetRptPageHeaderPanel){
						this.record.refresh();
						curJRObjectResult.addHLevelValue(frm.name.get(), (DbValue)calculatingRecord.getCell(colDesc).clone());
					}
					else  if(section instanceof JetRptPageFooterPanel){
						this.record.refresh();
						curJRObjectResult.addFLevelValue(frm.name.get(), (DbValue)calculatingRecord.getCell(colDesc).clone());
					}
					
					if(this.cursorRecords.size() > 1){
	            		if(section instanceof JetRptGroupHeaderPanel){
							this.record.refresh();
	            			this.record.update(colDesc);
	        			}
	            	}	
				}
			}

			for (int i=0; i<sz; i++) {
				JetRptFormula frm = (JetRptFormula)vec.elementAt(i);

				if (!frm.isNextPrev()) {
					DbColDesc colDesc = frm.getColDesc();
					frm.exec(jFormula);
					
					calculatingRecord.update(colDesc);
					
					if(section instanceof JetRptPageHeaderPanel){
						this.record.refresh();
						curJRObjectResult.addHLevelValue(frm.name.get(), (DbValue)calculatingRecord.getCell(colDesc).clone());
					}
					else  if(section instanceof JetRptPageFooterPanel){
						this.record.refresh();
						curJRObjectResult.addFLevelValue(frm.name.get(), (DbValue)calculatingRecord.getCell(colDesc).clone());
					}
					else if(this.cursorRecords.size() > 1){
	            		if(section instanceof JetRptGroupHeaderPanel){
							this.record.refresh();
	            			this.record.update(colDesc);
		            	}
					}
				}
			}
			
			// previous/next formulas got an empty value: evaluate them again on the previous record
			if(bEmptyRec && record_index - 1 > 0){
				calculatingRecord.setRecordIndex(record_index -1);
				calculatingRecord.refresh(false);
				jFormula.setRecord(calculatingRecord);
				jFormula.__sys__RECORDNUMBER().set(record_index - 1);
				jFormula.__sys__RECORDNUMBER(jFormula.__sys__RECORDNUMBER());
				for (int i=0; i<sz; i++) {
					JetRptFormula frm = (JetRptFormula)vec.elementAt(i);
					if (frm.isNextPrev()) {
						DbColDesc colDesc = frm.getColDesc();
						frm.exec(jFormula);
						calculatingRecord.update(colDesc);
						
						if(section instanceof JetRptPageHeaderPanel){
							this.record.refresh();
							curJRObjectResult.addHLevelValue(frm.name.get(), (DbValue)calculatingRecord.getCell(colDesc).clone());
						}
						else if(section instanceof JetRptPageFooterPanel){
							this.record.refresh();
							curJRObjectResult.addFLevelValue(frm.name.get(), (DbValue)calculatingRecord.getCell(colDesc).clone());
						}
						if(this.cursorRecords.size() > 1){
			            	if(section instanceof JetRptGroupHeaderPanel){
								this.record.refresh();
			            		this.record.update(colDesc);
			            	}
						}
					}
				}
			}
		}

		return true;
	}
	/**
	 * The formula container is built on first use and kept on the creator, so later calls share
	 * it.
	 */
	private JavaFormula getFormulaContainer(){
		JavaFormula jFormula = creator.getJavaFormula();
		if(jFormula == null){
			jFormula = rptEngine.getReportEngine().buildJavaFormulaContainer(report);
			creator.setJavaFormula(jFormula);
		}
		return jFormula;
	}
	
	/**
	 * Returns {0, room, 0}, where room is maxYPos less curYPos, or less the bottom of a related
	 * underlay on this page when lower. maxYPos 9200, curYPos 3000 and an underlay ending at 4000
	 * give 5200. Formula-driven footers move maxYPos first, and that change stays.
	 */
	public int[] getAvailableArea(int page) throws UserException, DSException, JRStopEngineException, JRScheduleException{
		int buf[] = new int[3];
		buf[2] = 0; buf[0] = 0;
		int startY = curYPos;
		
		if (underlaySections.size() > 0) {
			Vector vec = (Vector)underlaySections.clone();
			for (int i=0; i<vec.size(); i++) {
				JDSSection ds = (JDSSection)vec.elementAt(i);
				
				if (((JetRptSection)ds.getTemplate()).isSibling(this.currentSec)
						|| ((JetRptSection)ds.getTemplate()).isDescendant(this.currentSec))
				{
					if (curPageUnderlaySections.containsKey(ds))
						startY = Math.max(startY, ((Integer)curPageUnderlaySections.get(ds)).intValue());
				}
			}
		}
		int h = footerAdjustedHeight();
		if(h !=0){
			maxYPos = h;
		}
		buf[1] = maxYPos - startY; 
		return buf;
	}

	protected DSSection currentCalculatingDSSection = null;
	public void setCurrentDSSection(DSSection dsSection){
		this.currentCalculatingDSSection = dsSection;
	}
	
	/**
	 * Answers whether the section's layout may be updated for the page. On a blank page the answer
	 * is false unless tiles are pending or a related underlay lies on the page, and either case
	 * marks the page non-blank. Otherwise it is true for sections that cannot cross pages while
	 * not keeping together, for onNewPage sections, while a group is kept together, or for the
	 * first header of a group kept together. Formula-driven flags need currentCalculatingDSSection
	 * set.
	 */
	@Override
	public boolean isUpdateable(JRObjectTemplate sec) {
		if (bBlankPage) { 
			if(sec instanceof JetRptSection){
				JetRptSection secuSection = (JetRptSection)sec;
				if(tilingSections.size()>0)
					bBlankPage = false;
				else{
					for (int i=0; i<underlaySections.size(); i++) {
						DSSection jDSec =  (JDSSection)underlaySections.elementAt(i);
						JetRptSection jSection = (JetRptSection)jDSec.getTemplate();
						if (jSection.isSibling(secuSection)
						|| jSection.isDescendant(secuSection))
							if (curPageUnderlaySections.containsKey(jDSec)) {
								bBlankPage = false;
							}
					}
				}
			}
			
			if (bBlankPage) {
				return false;
			}
		}
	
	
		JetRptSection section = (JetRptSection)sec;
    	boolean canCrossPage = section.canCrossPage.isChangeByOther()?
    			(((JetBoolean)currentCalculatingDSSection.getPropertyByName("CanCrossPage")).get()):
    				section.canCrossPage.get();
    	
    	boolean onNew = section.onNewPage.isChangeByOther()?
    			(((JetBoolean)currentCalculatingDSSection.getPropertyByName("OnNewPage")).get()):
					section.onNewPage.get();
    	
		boolean onHeader = false;	
    	if (section instanceof JetRptGroupHeaderPanel)
    	{
			JetRptGroupPanel group = (JetRptGroupPanel)section.getParent();
			onHeader = ((JetBoolean)group.nameToProperty("KeepGroupTogether")).get()
					&& group.getHeaders().firstElement().equals(section);    
    	}
		
    	if ((!canCrossPage && !isKeepingTogether) || onNew)
    		return true;
    	return isKeepingTogether || onHeader;
	}

	/**
	 * True only when the property is formula driven and the record column its formula names,
	 * upper-cased, holds a true bit value.
	 */
	public static boolean FormulaPValue(JetRptSection _resBody, JRecord _record, String key)
	{
		Propertiable prop = _resBody.getPropertyByName(key);
		if (prop == null || !prop.isChangeByOther())
			return false;
		else {
			String colName = prop.getObject().toString().toUpperCase();
			DbValue value = _record.getCell(colName);
			return value != null && value instanceof DbBit
					&& ((DbBit)value).get();	
		}
	}

	public boolean getAddingPageFH()
	{
		return bAddingPageFH;
	}
	
	public void setAddingPageFH(boolean bAddingPageFH) 
	{
		this.bAddingPageFH = bAddingPageFH;
	}

	public int getPageHeight(){
		return this.pageHeight;
	}

	/**
	 * Appends a group end marker (flag 1) with the group value as anchor and ends the group's
	 * repetition. The call right after afterAddSecurity added the end is skipped once. Pending
	 * group starts are appended first so a start precedes its end; while a group is kept together
	 * the marker is buffered. With a TOC anchor, a nested group moves currentNode up one level.
	 */
	public void addGroupEnd(JetRptGroupPanel _group, Group group) 
	throws UserException, JRStopEngineException
	{
		if (groupEndAdded) {
			groupEndAdded = false;
			return;
		}
		DSGroup dsGroup = JRObjectResultCreater.createJRObjectResult(_group, curJRObjectResult);

		String groupValue = group.getGroupValue().toString();
		String name = group.getGroupByName();
		dsGroup.setAnchor(groupValue);
		dsGroup.setFlag(1);
		dsGroup.setName(name);
		dsGroup.setDataStream(curSubDS);
		dsGroup.setRecordIndex(record.getRecordIndex());
		boolean toc = rootNode != null && ((JetBoolean)dsGroup.getPropertyByName("TOCAnchor")).get();

		if (isKeepingTogether) {
			 togetherSections.addElement(dsGroup);
		} else {
			if(grps.size() >0){
				int index = 0;
				Enumeration keys = grps.keys();
				while(keys.hasMoreElements()){
					if(toc){
						((TOCNode)nodes.elementAt(index)).setPage(realPageNum);
					}
					DSGroup grp = (DSGroup)grps.get(keys.nextElement());
					curJRObjectResult.append(grp);
					index ++;
				}
				grps.clear();
				nodes.removeAllElements();
			}		
			curJRObjectResult.append(dsGroup);
		}
		if(cnGrps.containsKey(_group)){
			cnGrps.remove(_group);
		}
		if(toc == false) return;
			
		// Level 0 stays at the root; deeper levels step back to the parent node.
		if (group.getGroupModel().getGroupLevel() > 0) {
			if(currentNode !=null)
				currentNode = (TOCNode)currentNode.getParent();
			lastLevel--;
		}
	}

	protected transient boolean isMaybeTogether = false;
	protected transient JetRptGroupPanel maybeTogetherGroup;
	
	/**
	 * Creates a group start marker (flag -1) for a new group instance. On a page with content, a
	 * keep-together group starts buffering and the marker is buffered; otherwise it waits in grps
	 * for the next placed section, and a keep-together group behind waiting underlays is marked
	 * maybe-together. With a TOC anchor, a node is added at the group's level with an anchor
	 * chaining the names of its ancestors.
	 */
	public void addGroup(JetRptGroupPanel group, Group curGroup, JRecord rec) 
	throws UserException
	{		
		int level = curGroup.getGroupModel().getGroupLevel();	
		DSGroup jGroup = JRObjectResultCreater.createJRObjectResult(group, curJRObjectResult);
		jGroup.setDataStream(curSubDS);
		jGroup.setRecordIndex(rec.getRecordIndex());
		String name = RunTimeTools.cover(curGroup.getGroupName().toString());
		String groupby = curGroup.getGroupByName();
		String anchor = null;
		jGroup.setFlag(-1);
		jGroup.setAnchor(name);
		jGroup.setName(groupby);
		jGroup.setBeginSpecialFInfo(curGroup.getGroupModel().specFuncName);

		boolean isKeepTogether = ((JetBoolean)group.nameToProperty("KeepGroupTogether")).get();
		// An empty page cannot be improved by moving the group, so keep-together starts only when
		// the page has content.
		boolean bToTogetherSects = !bBlankPage && (isKeepingTogether || isKeepTogether);
		if (bToTogetherSects) {
			if (!isKeepingTogether) {
				setTogetherFlag(group);
				setTogetherPos();
			}
			togetherSections.addElement(jGroup);
		} else {
			grps.put(group, jGroup);
			if (isKeepTogether && underlaySections.size() > 0 && !isMaybeTogether) 
			{
						isMaybeTogether = true;
						maybeTogetherGroup = group;
			}
		}
		// Without a TOC root no nodes are built.
		if (rootNode == null) return;
		bNoTocNode = true;
		boolean tocAnchor = ((JetBoolean)jGroup.getPropertyByName("TOCAnchor")).get();
		if(level > 0){
			if(!tocAnchor)
				return ;
			TOCNode node = new TOCNode();
			bNoTocNode = false;
			// Level 1 hangs on the root with its own name as anchor; a deeper level joins its
			// parent's anchor and name with char 16, so parent "A" and name "B" give A, char 16,
			// B.
			if (level== 1) {
				rootNode.add(node);
				anchor = name;
			} else if (level > lastLevel) {

				anchor = currentNode.getAnchor() +
					(char) 16 + name;

				currentNode.add(node);
			} else if (level == lastLevel) {
				// Same level: the new node is a sibling of the current one.
				currentNode.getParent().add(node);
				anchor = ((TOCNode)currentNode.getParent()).getAnchor() +  (char) 16 + name;
			} else if (level < lastLevel) {
				// Going up, the loop climbs lastLevel-level+1 steps, stopping at the root: from
				// level 3 to level 2 it climbs two steps to the level-1 node and adds the node
				// under it.
				for (int i= lastLevel; i >= level && currentNode.getParent() != null;i--) {
					currentNode = (TOCNode)currentNode.getParent();
				}
				currentNode.add(node);
				name = rptEngine.getCurrentGroup().getGroupName().toString();
				
				anchor = currentNode.getAnchor() + 
					(char) 16 + name;
			}
			currentNode = node;
			lastLevel = level;
			jGroup.setFlag(-1);
			node.setAnchor(anchor);
			jGroup.setAnchor(anchor);
			node.setValue(name);
			node.setImg(groupImgName);
			node.setName(groupby);
			node.setObjType(jGroup.getObjectType());
			String displayValue = null;
			String displayValueIfFormular = null;
			// The display value comes from the group's AnchorDispValue, evaluated on the engine's
			// current record when formula driven; a null or "NULL" value falls back to the group
			// name.
			if(! (displayValue = (String)(jGroup.getPropertyByName("AnchorDispValue")).getObject()).equals(""))
			{
				displayValueIfFormular = ((JetRptGroupPanel)jGroup.getTemplate()).anchorDispValue.isChangeByOther()?
										(String)(jGroup.getPropertyByName("AnchorDispValue",env.engine.getCurrentRecord()).getObject())
										:(String)(jGroup.getPropertyByName("AnchorDispValue").getObject());
			}
			if(displayValueIfFormular == null || displayValueIfFormular.equals("NULL"))
				node.setNodeDisplayValue(name);
			else
				node.setNodeDisplayValue(displayValueIfFormular);
			node.setTocAnchor(((JetBoolean)jGroup.getPropertyByName("TOCAnchor")).get());
			jGroup.setName(groupby);
			// A buffered group's node is held in groupNodes until addDSGroupToDataStream gives it
			// a page.
			if (bToTogetherSects)
				groupNodes.put(jGroup, node);
			else{
				nodes.addElement(node);
			}
		}
	}
	
	/**
	 * Does nothing; pages are closed through finishPageBreaking.
	 */
	@Override
	public void finish() 
	{
	}

	@Override
	public void rollback(int remainWidth, int remainHeight) 
	{
	}

	/**
	 * Sets the origin and size that beforePageBreaking and resume read through the space manager.
	 */
	@Override
	public void setAvailableSpace(int startx, int starty, int width, int height) {
		setStartPoint(startx, starty);
		spaceManager.init(startx, starty, width, height);
	}

	@Override
	public void breaking(boolean bBreaking) 
	throws UserException
	{
	}

	@Override
	public void rollback(JRVisiableResult jrobj) 
	{
	}

	@Override
	public JReportEngine getEngine() 
	{
		return this.rptEngine;
	}

	@Override
	public ExecuteEnv getEnv() {
		return env;
	}

	@Override
	public int[] getContainerPosition(JRObjectTemplate link) 
	throws UserException, DSException 
	{
		return null;
	}


	/**
	 * Returns {curXPos, curYPos, maxXPos, room}. Invisible sections and section page headers and
	 * footers get Integer.MAX_VALUE as room; others get the available height. Formula-driven
	 * invisibility of a page-controlled section is calculated first so the flag is current.
	 */
	@Override
	public int[] getContainerPosition(JRObjectResult result) 
	throws UserException, DSException, JRStopEngineException, JRScheduleException {
		JDSSection section = (JDSSection)result;
		JetRptSection template = (JetRptSection)section.getTemplate();
		int[] buffer = new int[4];
		buffer[0] = curXPos;
		buffer[1] = curYPos;
		buffer[2] = maxXPos;
		boolean changeByOther = template.invisible.isChangeByOther();
		if(changeByOther && !section.isCalculated() && bEmpty == HASBUFFER && section.isControlByPage(sectionQ))
			this.calculate(section, section.getCalculateRecord());
		
		if(!(changeByOther? !((JetBoolean)section.getPropertyByName("Invisible")).get(): !template.invisible.get()) 
				|| template instanceof JetRptSectionPageHeader 
				|| template instanceof JetRptSectionPageFooter){
			buffer[3] = Integer.MAX_VALUE;
		}
		else{
			buffer[3] = this.getAvailableArea(realPageNum)[1];
		}
		return buffer;
	}

	/**
	 * Buffer mode; HASBUFFER turns on system variables and post-layout formula runs.
	 */
	public void setEmpty(int bEmpty) {
		this.bEmpty = bEmpty;
	}

	/**
	 * Data stream stamped on group markers; set when a branch or sub-report stream is switched.
	 */
	public DSDataStreamable curSubDS = null;
	public void setCurDataStream(int branchIdx, JReportEngine engine){
		this.curSubDS = communicator.getCurDataStreamNoLock(branchIdx,engine);
	}
	public void setCurDataStream(JetRptSectionObject rpt){
		this.curSubDS = communicator.getCurDataStreamNoLockTmp(rpt);
	}
	
	public int getBEmpty(){
		return bEmpty;
	}

	/**
	 * Sections whose formulas depend on page values; cleared by finishPageBreaking.
	 */
	protected Vector controlByPage;
	public void setControlByPage(Vector controlByPage) {
		this.controlByPage = controlByPage;		
	}
	
	/**
	 * Calculates a listed section ahead of building its result, so page-dependent formulas are
	 * ready; returns whether that ran.
	 */
	public boolean preCalSectionControlByPage(JetRptSection sec, JRecord rec) throws JRStopEngineException{
		if(controlByPage != null){
			if(controlByPage.contains(sec)){
				return this.calculate(sec, rec);
			}
		}
		return false;
	}

	/**
	 * Cache per section of whether its formulas refer to the total-record variables.
	 */
	private Hashtable totalRecordsFlags = new Hashtable();
	
	private boolean totalRecordsInit = false;
	public boolean hasInitTR() {
		return totalRecordsInit;
	}

	// sets the total record variables once a formula of the section refers to them
	private void prepareTotalRecords(JetRptSection sec) throws JRStopEngineException{
		// The first section with formulas referring to TOTALRECORDS or TOTALFETCHEDRECORDS sets
		// both variables once for the whole layout; a failure is logged and reported without
		// stopping layout.
		Object flag = totalRecordsFlags.get(sec);
		if(flag == null) {
			boolean hasParentGroup = false;
			Vector vec = (Vector)sectionQ.get(sec);
			int sz = vec == null? 0 : vec.size();
			JetRptFormula frm = null;
			for(int i = 0; i < sz; i ++){
				frm = (JetRptFormula)vec.elementAt(i);
				if(frm.formulainfo.isSysVarReferred("TOTALRECORDS")
		        || frm.formulainfo.isSysVarReferred("TOTALFETCHEDRECORDS")){
					hasParentGroup = true;
					break;
				}
			}
			flag = new Boolean(hasParentGroup);
			totalRecordsFlags.put(sec, flag);
		}

		if((Boolean)flag){
			if(totalRecordsInit == false){
				totalRecordsInit = true;
				JavaFormula jForm = getFormulaContainer();
				try {
					jForm.__sys__TOTALFETCHEDRECORDS().set(rptEngine.getTotalFecthRecords(report));
					jForm.__sys__TOTALFETCHEDRECORDS(jForm.__sys__TOTALFETCHEDRECORDS());
					jForm.__sys__TOTALRECORDS().set(rptEngine.getTotalRecords(report));
					jForm.__sys__TOTALRECORDS(jForm.__sys__TOTALRECORDS());
				}catch(JRScheduleException e){
					if (JRLog.isError(2)) {
						JRLog.error(2, e);
					}
					if(env.getRptListener()!= null){
						env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage() );
					}
				}
			}
		}
	}

  /**
   * True while page headers or footers are being built.
   */
  public boolean isCurSecIterateLastTime() {
  	return curSecIterateLastTime;
  }

  public void setCurSecIterateLastTime(boolean curSecIterateLastTime) {
  	this.curSecIterateLastTime = curSecIterateLastTime;
  }
}
