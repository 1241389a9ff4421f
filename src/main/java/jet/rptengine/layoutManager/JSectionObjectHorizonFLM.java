/*
 * Lays out report sections side by side along the X axis, so that a page fills from left to right,
 * and writes the placed pieces into the current JDSSubReport result. beforePageBreaking sets the
 * page limits and resets the shared state. Each section then goes through addDSSectionToStream,
 * which moves horizontalCursor along and calls pageBreak when the section does not fit. resume
 * replays the unFinishedSec queue on the next page, after afterPageBreak has placed continuing
 * underlays and page headers. finishPageBreaking closes the last page with footers, tables and
 * geometry shapes. The methods share horizontalCursor (the next free X), maxXPos (the right limit
 * left by page footers), pageWidth and maxYPos (the height used by detail tiling).
 */
package jet.rptengine.layoutManager;

import com.mirevo.util.JRLog;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.controls.JetBoolean;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.datastream.DSColumn;
import jet.datastream.DSGroup;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.exception.UserException;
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
import jet.report.JetRptSectionFooter;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPageFooter;
import jet.report.JetRptSectionPageHeader;
import jet.rptengine.JDSSection;
import jet.rptengine.JDSSubReport;
import jet.rptengine.JRObjectResultCreater;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.JRInterruptedException;

/**
 * Fields such as unFinishedSec, layoutStatus, pageNumForSplit, record and the together flags are
 * not declared here and come from JSectionObjectFLM; this class adds the X cursor, the page width
 * and the tiling bookkeeping.
 */
public class JSectionObjectHorizonFLM extends JSectionObjectFLM
{

	/**
	 * Creates only the space manager; curJRObjectResult is not set here, and beforePageBreaking
	 * dereferences it, so setCurJRObjRes has to supply it first.
	 */
	public JSectionObjectHorizonFLM()
	{
		spaceManager = new SectionObjSpaceManager();
	}
	
	/**
	 * The orientation flag goes both to the result and to groupHeader, so repeated group headers
	 * are measured on the same axis; curJRObjectResult must be non-null or the setbHorizontal call
	 * throws.
	 */
	public JSectionObjectHorizonFLM(LayoutManager outerManager,JDSSubReport curJRObjectResult ,boolean isPageHeaderFooter,boolean bHorizontal)
	{
		super();
		this.outerManager = outerManager;
		this.curJRObjectResult = curJRObjectResult;	
		this.isPageHeaderFooter = isPageHeaderFooter;
		this.bHorizontal=bHorizontal;
		this.curJRObjectResult.setbHorizontal(bHorizontal);
		spaceManager = new SectionObjSpaceManager();
		
		groupHeader.setHorizontal(bHorizontal);

	}
	
	public void setCurJRObjRes(JDSSubReport jro)
	{
		this.curJRObjectResult = jro;
	}
	
	/**
	 * realPageNum is reset to 0 by beforePageBreaking and raised by one in each afterPageBreak.
	 */
	public int getCurrentPageNumber()
	{
		return this.realPageNum;
	}
	
	/**
	 * Next free X on the current page, measured from the page start; pageXOffset is added only
	 * when a section's X is set.
	 */
	private transient int horizontalCursor;
	/**
	 * Right limit after reserving the widths of visible page footers; maxXPos may be widened by
	 * RFToBottom and is restored to this value in pageBreak.
	 */
	private transient int defaultMaxXPos;
	/**
	 * Set by setTogetherPos to the cursor at the moment a keep-together group is confirmed on a
	 * page.
	 */
	private int togetherXPos;
	/**
	 * X where the page footers end or begin, as returned by beforePageBreak or addFootersToStream;
	 * -1 until the first page is closed.
	 */
	private int footerEndPos = -1;
	
	public void setRecord(JRecord r)
	{
		super.setRecord(r);
	}
	
	/**
	 * Holds pairs pushed as headers then footers, so each pop pair in setControlObj restores
	 * footers first and headers second, undoing one embedded page panel.
	 */
	Stack pageHeaderFooterStack = new Stack();
	
	/**
	 * Called when a page panel starts (page non-null) or ends (null). On logic pages nothing
	 * happens. When the current page already has content and no split page is recorded, the page
	 * is closed through beforePageBreak and the cursor is moved to maxXPos, so no later section
	 * fits before the real break.
	 */
	public void setControlObj(JetRptPagePanel page,boolean bSuppressed) throws UserException ,DSException,JRStopEngineException ,JRScheduleException
	{
		if(bLogicPage)
			return;
			// pageNumForSplit below zero means footers have not yet been placed for this page;
			// recording realPageNum keeps them from being placed again.
			if(!bBlankPage && pageNumForSplit < 0)
			{
				footerEndPos = beforePageBreak(null);
				pageNumForSplit = realPageNum;
				horizontalCursor = maxXPos;
			}
		//set page size to curJRObjectResult;
		if(!bSuppressed)
		{
			if(page == null)
			{
				if(pageHeaderFooterStack.size()>0){
					pageFooters = (Vector)pageHeaderFooterStack.pop();
					pageHeaders = (Vector)pageHeaderFooterStack.pop();
				}else{
					pageFooters = null;
					pageHeaders = null;
				}
				// -1 clears the page size that an inner panel had set.
				curJRObjectResult.setNewPageSize(-1);
			}else
			{
				curJRObjectResult.setNewPageSize(page.getUnitPageWidth());
				
				// A size of -1 means the panel gave no width. In horizontal mode the panel width
				// bounds the Y extent; otherwise it bounds X.
				if(curJRObjectResult.getNewPageSize() != -1)
				{
					if(isHorizontal())
						maxYPos = curJRObjectResult.getNewPageSize();
					else
						maxXPos = curJRObjectResult.getNewPageSize();
				}
				
				// Only embedded panels swap in their own headers and footers. The push order
				// (headers, then footers) matches the two pops in the null branch.
				if(bEmbed){
					pageHeaderFooterStack.push(pageHeaders);
					pageHeaderFooterStack.push(pageFooters);
					pageHeaders = page.getHeaders();
					pageFooters = page.getFooters();
				}
			}
		}
	}
	
	/**
	 * Resets all per-run state before the first section. It must run before addDSSectionToStream
	 * or resume, because those methods read the limits, the cursor and the underlay collections
	 * created here.
	 */
	public void beforePageBreaking(JSubReportEngine rptEngine,boolean sortByServer,ExecuteEnv env) throws UserException,JRStopEngineException ,JRScheduleException
	{
		this.rptEngine = rptEngine;
		this.env = env;
		report = (JetRptSectionObject)rptEngine.dataContainer;
		communicator = rptEngine.communicator;
		
		this.bSortByServer = sortByServer;
		bLogicPage = env.isLogicPage();
		// The TOC root is taken from the node current at start, and finishPageBreaking and
		// pageBreak update it.
		rootNode = currentNode;
		
		realPageNum = 0;
		bBlankPage = true;
		bAddingReportHeader = false;
		bFinishReportHeader = false;
		record = null;
		initSystemVariables();
		
		pageXOffset = 0;
		
		JetRptPagePanel page = report.getPage();
		
		if(page != null && bEmbed)
		{
			pageHeaders = page.getHeaders();
			pageFooters = page.getFooters();
		}
  
		tilingStartX = -1;
		
		horizontalCursor = 0;
		tilingY=0;
		curJRObjectResult.setX(spaceManager.getX());
		curJRObjectResult.setY(spaceManager.getY());
		
		
		if(JRLog.isTrace(6))
		{
			Object args[]=new Object[2];
			args[0]=new Integer(spaceManager.getX());
			args[1]=new Integer(spaceManager.getY());
			JRLog.trace(6, 5300052, args);
			
			args=new Object[3];
			args[0]=new Boolean(bLogicPage);
			args[1]=new Integer(spaceManager.getContainerHeight());
			args[2]=new Integer(spaceManager.getContainerWidth());
			JRLog.trace(6, 5300053, args);
		}
		if(!bLogicPage)
		{
			pageWidth =  spaceManager.getContainerWidth();
			// On physical pages the height limit comes from the template's "Height" property.
			// Logic pages get an unbounded width (Integer.MAX_VALUE) and use the result's own
			// height.
			maxYPos =((Integer)curJRObjectResult.getTemplate().getPropertyByName("Height").getObject()).intValue();
		}		
		else
		{
			pageWidth = Integer.MAX_VALUE;
			maxYPos = curJRObjectResult.getHeight();
		}
		maxXPos = pageWidth;
		
		if(JRLog.isTrace(6))
		{
			Object args[]=new Object[2];
			args[0]=new Integer(maxXPos);
			args[1]=new Integer(pageWidth);
			
			JRLog.trace(6, 5300054, args);
		}

		// Reserves the width of every page footer that is neither invisible nor suppressed by
		// template. With pageWidth 10000 and footers of 1000 and 500, maxXPos and defaultMaxXPos
		// become 8500.
		int size = pageFooters == null ? 0 : pageFooters.size();
		for(int i=0;i<size;i++)
		{
			JetRptFooterPanel pF = (JetRptFooterPanel)pageFooters.elementAt(i);
			if(!pF.invisible.get() && !pF.suppressed.get())
				maxXPos -= pF.width.getUnit();
		}
		
		defaultMaxXPos = maxXPos;
		
		underlaySections = new Vector();
		crossPageUnderlaySections = new Vector();
		curPageUnderlaySections = new Hashtable();
		
		// Every geometry object starts as not in use; addGeoObjects moves shapes into geoObjsInUse
		// while they span pages and back when they end.
		geoObjsNoUse = new ArrayList(report.getGeometryObjects());
		geoObjsInUse = new ArrayList(geoObjsNoUse.size());
		
		sectionColumnInfo = report.getSectionColumnInfo();

		breakSection = null;
		isTilingHorizontal = false;
		tilingSections = new Vector();
	}
	
	/**
	 * Closes the final page. When a cross-page underlay is still open, one more page is needed, so
	 * it breaks and returns instead. Otherwise underlays placed on this page are released,
	 * trailing blank pages are removed, footers and a bottom report footer are added, and the
	 * result is finished at the furthest underlay end.
	 */
	public void finishPageBreaking(boolean isLastPage) throws UserException, JRStopEngineException, DSException, JRScheduleException 
	{
		// Measured before the loop below removes entries, so a page that held only an underlay is
		// not treated as blank.
		boolean bEmptyUnderlay = underlaySections.size() == 0;
				
		if(crossPageUnderlaySections.size() > 0)
		{
			pageBreak(null);
			return;			
		}
		
		int startX = 0;
		if(underlaySections.size() > 0)
		{
			// The loop walks a copy because it removes entries from underlaySections.
			Vector underlays = (Vector)underlaySections.clone();
			for(int i=0;i< underlays.size();i++)
			{
				JDSSection sec = (JDSSection)underlays.elementAt(i);
				if(curPageUnderlaySections.containsKey(sec))
				{
					// startX takes the largest end X of the released underlays, for example ends
					// 3000 and 4200 give 4200.
					startX = Math.max(startX,((Integer)curPageUnderlaySections.get(sec)).intValue());
					curPageUnderlaySections.remove(sec);
					underlaySections.removeElement(sec);
					bBlankPage = false;
				}
			}
		}
		
		isFinished = true;
		
		// A blank page after the first, with no underlay waiting, is dropped rather than emitted.
		if(bBlankPage && realPageNum > 1 && bEmptyUnderlay)
		{
			curJRObjectResult.removeBlankPage();
			curJRObjectResult.finish(0);
		}else
		{
						
			// When the last section on the page has object type 2562 and FillWholePage, the page
			// is marked as a fill-page split before footers are added.
			if(pageNumForSplit <= 0 && bReportFooterAdded && lastSectionInPage != null)
			{
				JetRptSection s = (JetRptSection)lastSectionInPage.getTemplate();
			
				boolean fillPage = s.fillWholePage.isChangeByOther() ? ((JetBoolean)lastSectionInPage.getPropertyByName("FillWholePage")).get(): s.fillWholePage.get();

				if(s.getObjectType() == 2562 && fillPage)
					isFillPageForSplit = true;
			}

			try
			{
				boolean addRF = true;

				if(pageNumForSplit <= 0)
				{
					// addRF is true only when this is not a fill-page split, isLastPage is false
					// and no bottom report footer is registered for realPageNum; it decides which
					// footer overload runs.
					addRF = !isFillPageForSplit && !isLastPage && bottomReportFooter.get(new Integer(realPageNum))==null;
					footerEndPos = addFootersToStream(addRF);
				}else if(hasSuppressInLastPage)
				{
					// Footers were already placed at the split; when one of them is
					// SuppressInLastPage, the footer end shifts by what checkSuppLastPage returns.
					footerEndPos += this.curJRObjectResult.checkSuppLastPage();
				}
				
				// A report footer registered for this page is moved to the bottom, measured from
				// footerEndPos.
				if(!addRF && bottomReportFooter.get(new Integer(realPageNum))!=null)
				{
					curJRObjectResult.RFToBottom(footerEndPos,(JetRptSection)bottomReportFooter.get(new Integer(realPageNum)),pageWidth);
				}
			}catch(UserException e)
			{
				throw e;
			}catch(JRInterruptedException ex)
			{
				if(JRLog.isError(2))
					JRLog.error(2, "get JRInterruptedException ",ex);
				throw ex;
			}catch(Exception interEx)
			{
				if(JRLog.isError(2))
					JRLog.error(2, interEx);
			}
			
			curJRObjectResult.breakPage(realPageNum,pageWidth,true,isFillPageForSplit);
			int pageFDown = Math.max(underlayEndX,startX);
				curJRObjectResult.finish(pageFDown);
		}
		// The TOC root receives the section objects that the run removed, and the env list is
		// cleared right after so they are not applied twice.
		if(this.rootNode != null)
		{
			rootNode.setRemoveDSObjs(env.getSecRemoveChilders());
			rootNode.update();
		}
		env.clearSecRemoveChiders();
	
		groupHeader.clear();
		controlByPage = null;
	}
	
	/**
	 * Adds the header sections that afterAddReportHeader held back in pageHV when they did not fit
	 * during an update-area pass. If they still overflow, the cursor jumps to pageWidth so the
	 * remaining width is zero or less and the next section breaks the page. pageHV is cleared in
	 * both cases.
	 */
	public void existUpdateAreaAddPageHeader() throws UserException,DSException,JRStopEngineException ,JRScheduleException
	{
		if(pageHV != null && pageHV.size()>0)
		{
			if(horizontalCursor <= maxXPos)
			{
				for(int i=0;i<pageHV.size();i++)
				{
					addSectionToDataStream((JDSSection)pageHV.elementAt(i));
				}

				bAddingReportHeader = false;
			}else
				horizontalCursor = pageWidth;
			
			pageHV = null;
		}
	}
	
	/**
	 * Builds the page-header sections after the report header is done, places them left to right
	 * from the cursor and adds them only if all of them fit. Otherwise they are deferred (update
	 * area) or the cursor is pushed to pageWidth.
	 */
	public void afterAddReportHeader() throws UserException,DSException,JRStopEngineException ,JRScheduleException
	{
		Vector rH = new Vector();
		bFinishReportHeader = true;
		JDSSection s = null;

		int size = pageHeaders == null ? 0 : pageHeaders.size();
		for(int i=0;i<size;i++)
		{
			JetRptHeaderPanel header = (JetRptHeaderPanel)pageHeaders.elementAt(i);
			bAddingPageFH = true;
			
			JRecord rec = getRecordForBranch(header.getBranchIdx());
			
			// A header suppressed by template, or by SuppressedIfNoRecords when there are no
			// records, is still calculated so its formulas advance, but no section is built.
			if((!header.suppressed.isChangeByOther() && header.suppressed.get()) || (env.isNoRecord() && !header.suppressedIfNoRecords.isChangeByOther() && header.suppressedIfNoRecords.get()))
			{
				calculate(header,rec);
			}else
			{				
				boolean bCal = calculate(header,rec);
	
				s = (JDSSection)JRObjectResultCreater.createJRObjectResult(rptEngine,header, rec, curJRObjectResult,this);
							
				if(bCal)
					s.setCalculated(true);
								
				// Runtime suppression is checked on the built section, including an empty section
				// with SuppressBlankSection.
				if(((JetBoolean)s.getPropertyByName("Suppressed")).get() || (s.getChildren().size() == 0 && ((JetBoolean)s.getPropertyByName("SuppressBlankSection")).get()) ||
					(env.isNoRecord() && ((JetBoolean)s.getPropertyByName("SuppressedIfNoRecords")).get() ))
					continue;

				s.setX(horizontalCursor+pageXOffset);
				
				// Invisible and underlay headers do not move the cursor. An underlay only raises
				// underlayEndX to its own right edge: cursor 2000 and width 500 give 2500.
				if(!((JetBoolean)s.getPropertyByName("Invisible")).get() && !((JetBoolean)s.getPropertyByName("Underlay")).get())		{
					horizontalCursor += s.getWidth();
				}
				if(((JetBoolean)s.getPropertyByName("Underlay")).get())
					underlayEndX = Math.max(underlayEndX,horizontalCursor+s.getWidth());
				rH.addElement(s);
			}
		}
		
		if(horizontalCursor <= maxXPos)
		{
			for(int i=0;i<rH.size();i++)
			{
				addSectionToDataStream((JDSSection)rH.elementAt(i));
			}

			bAddingReportHeader = false;
		}else
		{
			// In an update-area pass, layoutStatus 2 stops further layout, and the headers are
			// kept for existUpdateAreaAddPageHeader only while no split page is recorded.
			if(existUpdateArea)
			{
				layoutStatus = 2;
							
				if(pageNumForSplit <0)
				{
					pageHV = rH;
				}
			}else
				horizontalCursor = pageWidth;
		}
	}

	
	/**
	 * Places one section on the current page or queues it in unFinishedSec for the next one. It
	 * checks suppression and visibility, waits for related underlays, honours OnNewPage, widens
	 * the limit when footers shrink, and then either emits the section, tiles it, splits it across
	 * pages or breaks the page. Callers such as resume read layoutStatus afterwards to see whether
	 * a break happened.
	 */
	protected void addDSSectionToStream(JDSSection s,boolean isResume) throws UserException,DSException,JRStopEngineException ,JRScheduleException
	{
		// Must run first: on a blank page the repeated group headers take space before this
		// section is measured.
		repeatGroupHeadersOnBlankPage(s);
		
		JetRptSection rptSec = (JetRptSection)s.getTemplate();
		
		beforeAddSecurity(rptSec);

		// Each flag reads the per-instance property only when the template marks it as changed by
		// others; otherwise the template value is used.
		boolean suppBlankSec = rptSec.suppressBlankSection.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("SuppressBlankSection")).get(): rptSec.suppressBlankSection.get();
		boolean sup = rptSec.suppressed.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("Suppressed")).get(): rptSec.suppressed.get();
		boolean supNoRec = rptSec.suppressedIfNoRecords.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("SuppressedIfNoRecords")).get(): rptSec.suppressedIfNoRecords.get();
		
		// A section counts as suppressed when Suppressed is set, when it is blank with
		// SuppressBlankSection, or when there are no records and SuppressedIfNoRecords is set.
		boolean bSecSup = (sup || (suppBlankSec && s.getChildren().size() == 0 ) )	|| (env.isNoRecord() && supNoRec );
		
		boolean vI = rptSec.invisible.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("Invisible")).get(): rptSec.invisible.get();

		int szLast = 0;
		
		if(!bSecSup && !vI)
		{
			//here should check underlay, some section may be suppressed later
			if(underlaySections.size() > 0)
			{
				Vector underlays = (Vector)underlaySections.clone();

				boolean resetBlank = false;
				
				for(int i=0;i< underlays.size();i++)
				{
					JDSSection sec = (JDSSection)underlays.elementAt(i);
										
					if((sec.isSibling(s) || sec.isDescendant(s)))
					{
						if(!curPageUnderlaySections.containsKey(sec))
						{
							pageBreak(null);
							unFinishedSec.add(s);
							
							return;
						}else
							horizontalCursor = Math.max(horizontalCursor,((Integer)curPageUnderlaySections.get(sec)).intValue());
							curPageUnderlaySections.remove(sec);
							underlaySections.removeElement(sec);
							// The first real content on a blank page confirms a pending
							// maybe-together group, and setTogetherPos below records where it
							// starts.
							if(bBlankPage)
							{
								bBlankPage = false;
								if(isMaybeTogether)
								{
									setTogetherFlag(maybeTogetherGroup);
									resetBlank = true;
									clearMaybeTogetherInfo();
								}
							}
					}
				}
				if(resetBlank)
					setTogetherPos();
				else
					clearMaybeTogetherInfo();
					
			}
			// OnNewPage forces a break before the section, but not on a blank page or a logic
			// page. hasOnNewPage stops the break from repeating when the queued section comes back
			// through resume. While a group is kept together, the group is paused instead.
			if((rptSec.onNewPage.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("OnNewPage")).get() : rptSec.onNewPage.get()) && !bLogicPage && !bBlankPage 
				&& !s.hasOnNewPage)                                                                 
			{
				if(isKeepingTogether)
					pauseTogether();
				else
				{
					pageBreak(null);
					s.hasOnNewPage = true;
				}
				
				unFinishedSec.add(s);
				
				return;
			}
			// szLast is the width still to be shown: a 6000-wide section with endYOfLastPage 4000
			// leaves 2000, and -1 (not split yet) leaves the full 6000.
			szLast = s.getWidth()-(s.getEndYOfLastPage()!=-1?s.getEndYOfLastPage():0);
		}
		
		// After an earlier widening, footers are evaluated again; a smaller non-zero limit pulls
		// maxXPos back in so the section does not run into the footers.
		if(maxXPos > defaultMaxXPos && pageNumForSplit <= 0)
		{
			int newX = RFToBottom();
			if(newX < maxXPos && newX !=0)
				maxXPos = newX;
		}
		
		
		rptSec = (JetRptSection)s.getTemplate();
		
		boolean underlay = rptSec.underlay.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("Underlay")).get() : rptSec.underlay.get();
		
		boolean fillPage = rptSec.fillWholePage.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("FillWholePage")).get(): rptSec.fillWholePage.get();

		// Tiling applies only to templates of object type 519 whose TileDetailSection property is
		// set.
		boolean tilingDetail = rptSec.getObjectType() == 519 && (((JetRptDetailPanel)rptSec).tileDetail.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("TileDetailSection")).get(): ((JetRptDetailPanel)rptSec).tileDetail.get());
		
		// A non-tiling section ends the current tiling run so the collected sections get their
		// final places. The first tiling section starts a run at the cursor, with the direction
		// taken from TileHorizontal.
		if(!tilingDetail && tilingSections.size() >0)
			finishTilingDetail();
		else if(tilingDetail && !bSecSup && tilingStartX == -1)
		{
			maxHeight = 0;
			maxWidth = 0;
			tilingStartX = horizontalCursor;			
			isTilingHorizontal = ((JetBoolean)s.getPropertyByName("TileHorizontal")).get();
		}
		


				
		// While the report header is being added, the full pageWidth is available and the footer
		// reserve is ignored: pageWidth 10000, maxXPos 8500 and cursor 8000 give 2000 rather than
		// 500.
		int leftWidth = (bAddingReportHeader ? pageWidth : maxXPos) -horizontalCursor;
		
		// Once the footers of this page are placed (split recorded), nothing more fits on a
		// physical page.
		if(pageNumForSplit > 0 && !bLogicPage)
			leftWidth = 0;
	
		// Only at the default limit, and only when the section does not fit or is not finished,
		// are footers evaluated again. A larger result widens the page: maxXPos 8500 and newX 9200
		// add 700 to leftWidth.
		if(defaultMaxXPos == maxXPos && (szLast > leftWidth || !s.isFinished()) && pageNumForSplit <= 0)
		{
			int newX = RFToBottom();
			if(newX > maxXPos)
			{
				defaultMaxXPos = maxXPos;
				maxXPos = newX;
				leftWidth += maxXPos - defaultMaxXPos;
			}
		}
		
		// Sections still being laid out are laid out for this page before the fit test uses
		// isFinished.
		if(!s.isFinished() && !s.isExistUpdateArea() && !tilingDetail)
			s.layoutForCurrentpage(realPageNum);
		
		// The section fits whole into the remaining width.
		if(szLast <= leftWidth && s.isFinished())
		{
			if(!bSecSup)
			{
				if(!vI)
				{
					if(tilingDetail)
					{
						// Vertical tiling stacks sections downward; when the next one would pass
						// maxYPos (tilingY 2600 plus height 600 against 3000), a new column starts
						// right of the widest section plus margins, and the call repeats for s in
						// that column.
						if(!isTilingHorizontal)//vertical tiling
						{							
							if(tilingY != 0 && tilingY+s.getHeight() > maxYPos)
							{
								tilingY = 0;
								horizontalCursor = horizontalCursor + maxWidth + rptSec.leftMargin.getUnit()+rptSec.rightMargin.getUnit();
								maxWidth = 0;
								
								addDSSectionToStream(s,false);
								return;
							}
							tilingSections.addElement(s);
							
							tilingY += s.getHeight()+rptSec.topMargin.getUnit()+rptSec.bottomMargin.getUnit();
							
							maxWidth = Math.max(s.getWidth(),maxWidth);							
						}else //horizontal tiling
						{
							// Horizontal tiling places sections left to right in a row; a row that
							// would pass maxYPos ends the page, so the collected tiles are
							// finished and s is queued after a break.
							if(tilingY+s.getHeight() > maxYPos && tilingY!=0)
							{
								if(isKeepingTogether)
								{
									togetherSections.addElement(s);
									pauseTogether();
								}else
								{
									int savedY = tilingY;
									prevXPos = tilingStartX;
									finishTilingDetail();
									// Inside a parent sub-report the cursor returns to the row
									// start and tilingY is kept, while lastX keeps the reached X
									// for finishTilingDetail.
									if(isParentSubReport)
									{
										lastX = horizontalCursor;
										horizontalCursor =   prevXPos;
										tilingY = savedY;
									}
									pageBreak(null);
									unFinishedSec.add(s);
								}
								return;
							}
							tilingSections.addElement(s);
							horizontalCursor += s.getWidth()+rptSec.leftMargin.getUnit()+rptSec.rightMargin.getUnit();
							
							maxHeight = Math.max(s.getHeight(),maxHeight);			
						}
					}else
					{
						// A zero-width remainder is positioned only when the section has flow or
						// absolute content.
						if(szLast > 0 || s.hasDSFlowAndAbs())
						{
							// A section already split on an earlier page is split again for
							// leftWidth, and szLast becomes the width taken on this page.
							if(s.getEndYOfLastPage() != -1)//second
							{
								int endYLast = s.getEndYOfLastPage();
								s.hsplit(realPageNum,leftWidth,false);						
								szLast = s.getEndYOfLastPage() - endYLast;							
							}
							
							if(szLast > 0)
							{
								((DSSection)s.getSplittedComponentInPage(realPageNum)).setX(horizontalCursor+this.pageXOffset);

								
								// An underlay records its end X for later sections and does not
								// move the cursor; other sections move the cursor by their width,
								// or to maxXPos with FillWholePage on physical pages.
								if(underlay)
								{
									curPageUnderlaySections.put(s,new Integer(horizontalCursor+szLast));
									
									if(!underlaySections.contains(s))
										underlaySections.addElement(s);
								}
								else
								{
									bBlankPage = false;
									
									horizontalCursor =  fillPage && !bLogicPage ?  maxXPos :  horizontalCursor+szLast;
								}
							}
						}
					}
				}else
				{
					if(tilingDetail)
						tilingSections.addElement(s);
				}
						
				// While a group is kept together, sections are collected and not emitted; tiling
				// sections are emitted later by finishTilingDetail.
				if(isKeepingTogether)
					togetherSections.addElement(s);
				else if(!tilingDetail && (szLast >0 || vI))
				{
						addSectionToDataStream(s);
				}
				
				// Reaching the last footer of the kept-together group ends the together state; for
				// a maybe-together group, the pending information is dropped.
				if(rptSec instanceof JetRptGroupFooterPanel )
				{
					JetRptGroupPanel gp = (JetRptGroupPanel)rptSec.getParent();
					if(isKeepingTogether)
					{
						if(togetherGroup == gp && gp.getFooters().lastElement() == rptSec)
							finishTogether_normal();
					}else
					{
						if(maybeTogetherGroup == gp && gp.getFooters().lastElement() == rptSec)
							clearMaybeTogetherInfo();
					}
				}
					
				if(isKeepingTogether && fillPage)
					pauseTogether();

				// With bEmpty equal to 2, a section that was never calculated is calculated now
				// without a record.
				if(!s.isCalculated() && bEmpty == 2 )
					calculate(s,null);
				
				// FillWholePage closes the page at once: footers are placed now and the split page
				// is recorded, so every later section sees leftWidth 0 until pageBreak.
				if(fillPage && !bBlankPage && pageNumForSplit < 0 && !bSecSup && !vI  && !bLogicPage)
				{					
					if(this.bReportFooterAdded)
					{
						JetRptSection lastS = (JetRptSection)lastSectionInPage.getTemplate();
						boolean lastFillPage = lastS.fillWholePage.isChangeByOther() ? ((JetBoolean)lastSectionInPage.getPropertyByName("FillWholePage")).get(): lastS.fillWholePage.get();
		
						if(lastS.getObjectType() == 2562 && lastFillPage)
							isFillPageForSplit = true;
					}
					
					footerEndPos = beforePageBreak(null);
					pageNumForSplit = realPageNum;
				}			
			}else if(rptSec instanceof JetRptGroupFooterPanel )
			{
				JetRptGroupPanel gp = (JetRptGroupPanel)rptSec.getParent();
				if(isKeepingTogether)
				{
					if(togetherGroup == gp && gp.getFooters().lastElement() == rptSec)
						finishTogether_normal();
				}else
				{
					if(maybeTogetherGroup == gp && gp.getFooters().lastElement() == rptSec)
						clearMaybeTogetherInfo();
				}
			}
			
			afterAddSecurity(rptSec);
		}else
		{
			// A kept-together group cannot fit, so it pauses, except for a horizontal tiling run
			// that already holds tiles, which may still open a new row.
			if(isKeepingTogether)
			{
				togetherSections.addElement(s);
				
				if(!tilingDetail || !isTilingHorizontal || tilingSections.size() ==0)
				{
					pauseTogether();
					return;
				}
			}
				
			if(tilingDetail)
			{
				// breakSection equal to s means s already failed to fit once; on a blank page it
				// can never fit, so error 300027 is raised.
				if(breakSection == s)
				{
					if(bBlankPage)
						throw new UserException(300027);
					
					if(isTilingHorizontal)
						maxHeight = Math.max(s.getHeight(),maxHeight);
				}
				
				// When a row is full but there is height left, the tiling starts a new row at
				// tilingStartX below the tallest tile; if the cursor is still at the row start, s
				// alone is wider than the page and goes to the next page.
				if(isTilingHorizontal && tilingY+s.getHeight() <= maxYPos)
				{
				// there is something like together for detail section 
					breakSection = s;
						
					if(horizontalCursor == tilingStartX)// section is too big
					{
						pageBreak(null);
						unFinishedSec.add(s);
						return;
					}
						
					horizontalCursor = tilingStartX;
					
					tilingY += maxHeight+rptSec.topMargin.getUnit()+rptSec.bottomMargin.getUnit();
					
					maxHeight = 0;
					
					if(isKeepingTogether)
						togetherSections.removeElement(s);
							
					if(!s.isFinished() && s.isExistUpdateArea())
						s.resumeDoLayout(false);
			
					addDSSectionToStream(s,false);				
				}else
				{
					if(isKeepingTogether)
						pauseTogether();
					else
					{
						this.breakSection = s;
						finishTilingDetail();		
						pageBreak(null);
						unFinishedSec.add(s);
					}
				}
				
				return;
			}
		
			// The section is split across pages when the page is blank (something must be placed),
			// when it is already continuing, or when CanCrossPage is set and some width is left;
			// otherwise the page breaks with nothing placed.
			if(bBlankPage || s.getEndYOfLastPage() != -1 || (( rptSec.canCrossPage.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("CanCrossPage")).get(): rptSec.canCrossPage.get()) && leftWidth >0))
			{
		
				boolean bHFromOut = false;

				try
				{					
					// The pre-check may switch to update-area mode (layoutStatus 2), in which case
					// layout stops here.
					preCheckBeforePageBreak(s);
					if(layoutStatus == 2)
						return;
					
					s.hsplit(realPageNum,leftWidth,false);
					
				}catch(UserException e)
				{
					if(bBlankPage || s.getEndYOfLastPage()!= -1)
						throw e;
					else
						bHFromOut = true;
				}

				
				DSSection splittedSection = (DSSection)s.getSplittedComponentInPage(realPageNum);						
				splittedSection.setX(horizontalCursor+this.pageXOffset);				
				// An underlay crossing the page is emitted now and kept in
				// crossPageUnderlaySections, so afterPageBreak goes on with it on the following
				// pages.
				if(underlay)
				{
					addSectionToDataStream(s);
					crossPageUnderlaySections.addElement(s);
					
					if(!underlaySections.contains(s))
						underlaySections.addElement(s);
					return;
				}else
				{
					if(bHFromOut)
					{
						int startX = 0;
						pageBreak(null);
					}else
					if(szLast <= leftWidth && s.isFinished())
					{
						addSectionToDataStream(s);
						bBlankPage = false;
						int width = splittedSection.getWidth();
						horizontalCursor =  fillPage && !bLogicPage ?  maxXPos :  horizontalCursor+width;
					}else
						pageBreak(s);
					
					if(szLast <= leftWidth && s.isFinished())
						return;
				}
			}else
				pageBreak(null);
		
			// Every path that reaches here queues s, so resume places it after the break.
			unFinishedSec.add(s);
		}
		return;
	}	

	/**
	 * Repeats the recorded group headers at the start of a blank page, at most once per page
	 * (pageNumRepeatGH). Section header and footer templates do not trigger it, and a group footer
	 * triggers it only when its group has repeatWhileGF. The copies are placed from the cursor and
	 * stop at preHeader, the header just above the section's own level.
	 */
	private void repeatGroupHeadersOnBlankPage(JDSSection s)
	{
		if(!bBlankPage)
			return;
		
		JetRptSection secTemp = (JetRptSection)s.getTemplate();		
		boolean needReapeat = true;
		
		if(secTemp instanceof JetRptGroupFooterPanel && !(secTemp.getParent() instanceof JetRptGroupPanel && ((JetRptGroupPanel)secTemp.getParent()).repeatWhileGF.get()))
			needReapeat = false;
		
		if(bBlankPage &&  pageNumRepeatGH != realPageNum && needReapeat && !(secTemp instanceof JetRptSectionHeader) && !(secTemp instanceof JetRptSectionFooter))		
		{
			pageNumRepeatGH = realPageNum;
			
			boolean rpGH = false;
			JetRptGroupHeaderPanel preHeader = null;

			if(groupHeader.repeated)
			{
				rpGH = true;

				if(secTemp instanceof JetRptGroupHeaderPanel )
				{
					JetRptGroupPanel gp = (JetRptGroupPanel)secTemp.getParent();	
					// For a group header, the headers to repeat end at the header before it in the
					// same group, or at the last header of the parent group when it is first.
					int idx = gp.getHeaders().indexOf(secTemp);
					
					if(idx >0)
						preHeader = (JetRptGroupHeaderPanel)gp.getHeaders().elementAt(idx-1);
					else if(gp.getParent() instanceof JetRptGroupPanel)
					{
						JetRptGroupPanel parentGp = (JetRptGroupPanel)gp.getParent();
						preHeader = (JetRptGroupHeaderPanel)parentGp.getHeaders().lastElement();
					}
				}else if(secTemp instanceof JetRptGroupFooterPanel)
				{
					JetRptGroupPanel gp = (JetRptGroupPanel)secTemp.getParent();				
					preHeader = (JetRptGroupHeaderPanel)gp.getHeaders().lastElement();
				}
			}

			// Repeats happen only if their total width fits before maxXPos; a group header or
			// footer with no preHeader repeats nothing.
			if(rpGH && 
			horizontalCursor + groupHeader.totalWidth(preHeader) < maxXPos
				&& !(((secTemp instanceof JetRptGroupHeaderPanel) || (secTemp instanceof JetRptGroupFooterPanel)) && preHeader == null) )
			{
				// Recording is off while the copies are added, so the repeats are not recorded as
				// new group headers.
				groupHeader.recording=false; 
	
				groupHeader.startY = horizontalCursor;
	
				for(int i=0;i<groupHeader.count;i++)
				{
					JetRptGroupHeaderPanel lh = groupHeader.panels[i];
					JDSSection sec = groupHeader.sections[i];
	
					if(groupHeader.isVisible(lh,sec))
					{
						// Clones are placed so the recorded originals keep their own positions for
						// later pages.
						JDSSection tempSec = (JDSSection)sec.clone();
						tempSec.setX(horizontalCursor+this.pageXOffset);
	
						if(!groupHeader.isUnderlaid(lh,tempSec))
							horizontalCursor += tempSec.getWidth();
						else
						{
							curPageUnderlaySections.put(tempSec,new Integer(horizontalCursor+tempSec.getWidth()));
							
							if(!underlaySections.contains(tempSec))
								underlaySections.addElement(tempSec);
	
						}
						addSectionToDataStream(tempSec);					
					}
					if(preHeader == lh)
						break;
				}

				groupHeader.recording=true;// repeat header(s) on blank page
			}
		}
	}
	
	protected void setTogetherPos()
	{
		togetherXPos = horizontalCursor;
	}
	
	/**
	 * Gives each collected tile its final X and Y and emits it unless a group is being kept
	 * together, then moves the cursor past the tiled block and resets the tiling state. Vertical
	 * runs fill columns top to bottom; horizontal runs fill rows left to right and wrap at
	 * maxXPos.
	 */
	protected void finishTilingDetail()
	{
		tilingY = 0;
	
		// Inside a parent sub-report the tiles start at the saved prevYPos, not at the top.
		if(isParentSubReport && prevYPos!= -1)
			tilingY = prevYPos;
	
		horizontalCursor = tilingStartX;

		if(!isTilingHorizontal)
		{
			maxWidth = 0;
			
			for(int i=0;i<tilingSections.size();i++){
				JDSSection s = (JDSSection)tilingSections.elementAt(i);
				JetRptSection rptSec = (JetRptSection)s.getTemplate();
				
				if(!((JetBoolean)s.getPropertyByName("Invisible")).get())
				{
					if(tilingY+s.getHeight() > maxYPos)
					{
						tilingY = 0;
						// A new column starts right of the widest tile of the previous one plus
						// the margins.
						horizontalCursor =  horizontalCursor + maxWidth+ rptSec.leftMargin.getUnit()+rptSec.rightMargin.getUnit();
						maxWidth = 0;
					}
		
					s.setY(tilingY);
					s.setX(horizontalCursor+this.pageXOffset);
										
					tilingY += s.getHeight()+rptSec.topMargin.getUnit()+rptSec.bottomMargin.getUnit();
					maxWidth = Math.max(s.getWidth(),maxWidth);
				}
				if(!isKeepingTogether)
					addSectionToDataStream(s);
			}
			
			// The cursor ends after the last column, so the next section follows the tiled block.
			horizontalCursor += maxWidth;
		}else//horizontal
		{
			maxHeight = 0;
			int maxPos = 0;
			
			for(int i=0;i<tilingSections.size();i++){
				JDSSection s = (JDSSection)tilingSections.elementAt(i);
				JetRptSection rptSec = (JetRptSection)s.getTemplate();
				
				if(!((JetBoolean)s.getPropertyByName("Invisible")).get())
				{
					// Row wrap: with tilingStartX 1000, maxXPos 8000, cursor 7500 and width 800,
					// the tile goes to X 1000 and tilingY grows by the tallest tile of the row
					// plus margins.
					if(horizontalCursor+s.getWidth() > maxXPos)
					{
						tilingY += maxHeight+rptSec.topMargin.getUnit()+rptSec.bottomMargin.getUnit();
						horizontalCursor = tilingStartX;
						maxHeight = 0;
					}

					s.setY(tilingY);
					s.setX(horizontalCursor+this.pageXOffset);
					
					horizontalCursor +=  s.getWidth() + rptSec.leftMargin.getUnit()+rptSec.rightMargin.getUnit();
					maxHeight = Math.max(s.getHeight(),maxHeight);
					maxPos = Math.max(maxPos,horizontalCursor);
					
				}
				if(!isKeepingTogether)
					addSectionToDataStream(s);
			}
			
			// lastX keeps the X reached before a sub-report page break, so the cursor does not
			// move back left of it.
			horizontalCursor = Math.max(maxPos,lastX);
		}
			
		bBlankPage = false;
		
		tilingY = 0;
		tilingStartX = -1;
		prevYPos = -1;
		tilingSections.removeAllElements();
	}
	
	/**
	 * With foruUpdateClone false, starts the next page: limits are recomputed as in
	 * beforePageBreaking and afterPageBreak adds continuing underlays and headers. With true, the
	 * limits follow a changed container width and deferred headers are flushed. Then the queued
	 * sections are replayed in order until one of them breaks the page again (layoutStatus 1), and
	 * the rest stay queued.
	 */
	public void resume(boolean foruUpdateClone) throws UserException,DSException,JRStopEngineException ,JRScheduleException
	{
		existUpdateArea = false;
		layoutStatus = 0;
		
		if(!foruUpdateClone)
		{
			if(!bLogicPage) 
				pageWidth =  spaceManager.getContainerWidth();
			else
				pageWidth = Integer.MAX_VALUE;
			
			maxYPos = ((Integer)curJRObjectResult.getTemplate().getPropertyByName("Height").getObject()).intValue();
			maxXPos = pageWidth;
			
			int size = pageFooters == null ? 0: pageFooters.size();
			for(int i=0;i<size;i++)
			{
				JetRptFooterPanel pF = (JetRptFooterPanel)pageFooters.elementAt(i);
				if(!pF.invisible.get() && !pF.suppressed.get())
					maxXPos -= pF.width.getUnit();
			}
			
			this.defaultMaxXPos = maxXPos;
			
			horizontalCursor = 0;
			tilingY = 0;
			tilingStartX = -1;
			bBlankPage = true;
			
			afterPageBreak();
		}else
		{
			maxYPos = ((Integer)curJRObjectResult.getTemplate().getPropertyByName("Height").getObject()).intValue();
			// The limit moves by the change in container width: 10000 growing to 12000 raises
			// maxXPos by 2000.
			maxXPos += spaceManager.getContainerWidth() - pageWidth;
			pageWidth = spaceManager.getContainerWidth();
			existUpdateAreaAddPageHeader();
		}
			
		if(foruUpdateClone)
		{
			// On an update pass with the footers already placed, queued sections force a break;
			// with none queued the cursor goes to maxXPos so nothing else is added.
			if(pageNumForSplit>0)
			{
				if(unFinishedSec.size()>0)
				{
					pageBreak(null);
					return;
				}else
					horizontalCursor =  maxXPos;
			}
		}				
		
		// Replays a copy and clears the queue first, because addDSSectionToStream queues sections
		// again.
		ArrayList unFinished = (ArrayList)unFinishedSec.clone();
		unFinishedSec.clear();
		
		int startIdx = -1;
		for(int i=0;i<unFinished.size();i++)
		{
			Object obj = unFinished.get(i);
			
			if(obj instanceof DSGroup)
				addDSGroupToDataStream((DSGroup)obj);
			else
			{
				JDSSection s = (JDSSection)obj;
				int dataBranch = ((JetRptSection)s.getTemplate()).getBranchIdx();
	
				// Sections bound to a data branch switch the data stream and formulas to that
				// branch before layout.
				if(dataBranch != -1)
				{
					setCurDataStream(dataBranch,rptEngine);
					initFormulas(communicator.getDbBuffer(dataBranch,rptEngine));
				}

				// On an update pass, a section with OnNewPage breaks the page itself and stays
				// queued, since startIdx includes it.
				if(foruUpdateClone && s.hasOnNewPage)//resume on new page
				{
					startIdx = i;
					pageBreak(null);
					break;
				}	
				
				if(!s.isFinished())
				{
					if(foruUpdateClone || s.isExistUpdateArea())
					{
						repeatGroupHeadersOnBlankPage(s);
						s.resumeDoLayout(false);
					}
				}
				
				addDSSectionToStream(s,bFromPauseTogether);

				bBlankPage = false;
				
				if(layoutStatus == 1)
				{
					// The section that broke the page has already queued itself, so only the
					// sections after it are queued again, keeping their order.
					startIdx = i+1;
					break;
				}
			}
		}
		
		if(startIdx != -1)
			for(int i=startIdx;i<unFinished.size();i++)
				unFinishedSec.add(unFinished.get(i));
		
		unFinished.clear();
		
		// bFromPauseTogether stays set until every paused section has been placed.
		if(unFinishedSec.isEmpty())
			bFromPauseTogether = false;
	}
	
	protected void pageBreak(JDSSection s) throws UserException,DSException,JRStopEngineException ,JRScheduleException
	{
		pageBreak(s,null);
	}
	
	public int getLayoutStatus()
	{
	   return layoutStatus;
	}

	/**
	 * Either defers the break (update-area mode, layoutStatus 2), avoids it by widening the page
	 * when the footers evaluate much narrower, or performs it: footers through beforePageBreak,
	 * breakPage on the result, then a TOC update. layoutStatus 1 tells resume that a break
	 * happened.
	 */
	protected void pageBreak(JDSSection s,String key) throws UserException,DSException ,JRStopEngineException ,JRScheduleException
	{	
		if(securityGroup != null && securityValues != null)
			this.securityUserList = (String)securityValues.get(securityGroup);
			
		if(existUpdateArea)
		{
			if(s!= null)
				unFinishedSec.add(s);

			layoutStatus = 2;
			
			return;
		}

		// Widening applies only before footers are placed and at the default limit. It needs
		// newMax more than 7653 above maxXPos and, after s is added, more than 12000 left. With
		// maxXPos 8000 and newMax 20000, s of width 3000 at cursor 2000 leaves 3000, so the break
		// still happens; with s null, leftWidth stays 0 and the break always happens.
		if(pageNumForSplit <= 0 && defaultMaxXPos == maxXPos)
		{
			int newMax = RFToBottom();
			if(newMax > maxXPos +7653)
			{
				int leftWidth = 0;
				
				if(s != null)
				{
					addSectionToDataStream(s);
					horizontalCursor+= s.getWidth();
					leftWidth =  (bAddingReportHeader ? pageWidth : maxXPos) -horizontalCursor;
				}
				if( leftWidth > 12000)
				{
					defaultMaxXPos = maxXPos;
					maxXPos = newMax;
					return;
				}
			}
		}

		layoutStatus = 1;		
		forceBreak = false;

		// The limit returns to the footer-reserved default before the next page.
		maxXPos = defaultMaxXPos;
		
		if(pageNumForSplit <= 0)
		{				
			// Footers are placed here only if the page was not already closed by a fill-page split
			// or setControlObj; otherwise the split markers are cleared for the new page.
			beforePageBreak(s);
		}else
		{
			pageNumForSplit = -1;
			isFillPageForSplit = false;
		}
		
		// breakPage returns the X offset of the new page, which is added to every section X placed
		// on it.
		pageXOffset = curJRObjectResult.breakPage(realPageNum,pageWidth,false,false);
		if(rootNode != null)
		{
			rootNode.setRemoveDSObjs(env.getSecRemoveChilders());
			rootNode.update();
		}		
		env.clearSecRemoveChiders();
		lastSectionInPage = null;
	}

	/**
	 * Returns the right limit left by the page footers as they evaluate for the current record, or
	 * 0 when no footer has a runtime-controlled SuppressBlankSection, Suppressed or Invisible
	 * (callers then keep their limit). The result is cached per record position and page when
	 * brachToRM is null.
	 */
	private int RFToBottom() throws DSException,JRStopEngineException ,JRScheduleException
	{
		int result = pageWidth;

		boolean bVisible = false;
		
		int size = pageFooters == null ? 0: pageFooters.size();
		for(int i=0;i<size;i++)
		{
			JetRptFooterPanel pF = (JetRptFooterPanel)pageFooters.elementAt(i);
			if(pF.suppressBlankSection.isChangeByOther() || pF.suppressed.isChangeByOther() || pF.invisible.isChangeByOther())
			{
				bVisible = true;
				break;
			}
		}

		if(!bVisible)
			return 0;

		if(this.brachToRM == null && record != null && record.getPosition() == prePosition && realPageNum == prePageNum)
			return prePageHeight;

		for(int i=0;i<size;i++)
		{
			JetRptFooterPanel pF = (JetRptFooterPanel)pageFooters.elementAt(i);

			JRecord rec = getRecordForBranch(pF.getBranchIdx());
			
			try{
				if(this.record != null)
				{
					boolean bCal = preCalSectionControlByPage(pF,rec);
					if(bCal)
						rec.refresh();
					
					JDSSection s = (JDSSection)JRObjectResultCreater.createJRObjectResult(rptEngine,pF, rec, curJRObjectResult,this,false);
					
					if(bCal)
						s.setCalculated(true);
						
					// A footer's width is subtracted unless it is blank with SuppressBlankSection,
					// suppressed, suppressed for no records, or invisible.
					if(! (s.getChildren().size() == 0 && ((pF.suppressBlankSection.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("SuppressBlankSection")).get():pF.suppressBlankSection.get()) ||  (pF.suppressed.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("Suppressed")).get():pF.suppressed.get())) )
						&& !(env.isNoRecord() && ((JetBoolean)s.getPropertyByName("SuppressedIfNoRecords")).get() ) && !(pF.invisible.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("Invisible")).get():pF.invisible.get()))
						result -= s.getWidth();
				}
			}catch(UserException e)//add page footer
			{
				if(!pF.invisible.get() && !pF.suppressed.get())
					result -= pF.width.getUnit();
			}
		}
		
		if(this.brachToRM == null && record != null)
		{
			prePosition = record.getPosition();
			prePageNum = realPageNum;
			prePageHeight = result;
		}
		
		return result;
	}

	public void setSecInvisible(boolean v)
	{
		isCurSecInvisible = v;
	}
	
	/**
	 * Places a cross-page underlay on the new page, splitting it for leftWidth when needed. Only a
	 * section finished on this page gets its end X (add plus width shown) in
	 * curPageUnderlaySections, which later removes it from the cross-page list.
	 */
	protected void addSplittedSectionToDataStream(JDSSection s,int szLast,int leftWidth,int add)  throws UserException,DSException,JRStopEngineException ,JRScheduleException
	{
		if(szLast <= leftWidth && s.isFinished())
		{
			if(s.getEndYOfLastPage() != -1)
				s.hsplit(realPageNum,leftWidth,false);
			
			if(s.isFinished())
			{
				curPageUnderlaySections.put(s,new Integer(add+szLast));
			}
		}else
		{
			s.layoutForCurrentpage(realPageNum);
			
			s.hsplit(realPageNum,leftWidth,false);
			
			szLast = ((DSSection)s.getSplittedComponentInPage(realPageNum)).getWidth();			
			
			if(szLast <= leftWidth && s.isFinished())
				curPageUnderlaySections.put(s,new Integer(add+szLast));
		}
		((DSSection)s.getSplittedComponentInPage(realPageNum)).setX(horizontalCursor+this.pageXOffset);						
		addSectionToDataStream(s);
	}

	
	/**
	 * Starts a new page: raises the page number, places continuing report-header underlays at the
	 * left edge with the full page width before the page headers, then the other continuing
	 * underlays after the headers from the cursor, and drops underlays that finished on this page.
	 */
	protected void afterPageBreak() throws UserException,DSException,JRStopEngineException ,JRScheduleException
	{
		realPageNum ++;				

		if(bAddingReportHeader && bFinishReportHeader)
			bAddingReportHeader = false;

		int idx = 0;
		
		for(int i=0;i< crossPageUnderlaySections.size();i++)
		{
			JDSSection s = (JDSSection)crossPageUnderlaySections.elementAt(i);
			     
			boolean isReportHeader = s.getTemplate() instanceof JetRptSectionHeader;
			int szLast = s.getWidth()-(s.getEndYOfLastPage() != -1 ? s.getEndYOfLastPage() : 0);

			int add = 0;
			int leftWidth = pageWidth;
			
			if(isReportHeader)
			{
				addSplittedSectionToDataStream(s,szLast,leftWidth,add);
				idx++;
			}else
			{
				// The first continuing underlay that is not a report header ends the first pass,
				// and the second pass starts from it.
				idx = i;
				break;
			}
		}

		addHeadersToStream();

		for(int i=idx;i< crossPageUnderlaySections.size();i++)
		{
			JDSSection s = (JDSSection)crossPageUnderlaySections.elementAt(i);

			int szLast = s.getWidth()-(s.getEndYOfLastPage() != -1 ? s.getEndYOfLastPage() : 0);

			int add = horizontalCursor;
			int leftWidth = maxXPos - add;
			
			addSplittedSectionToDataStream(s,szLast,leftWidth,add);
		}
		
		// Underlays finished on this page leave the cross-page list, and temporary ones release
		// their memory.
		Enumeration e = curPageUnderlaySections.keys();
		
		while(e.hasMoreElements())
		{
			JDSSection finishedSection = (JDSSection)e.nextElement();
			crossPageUnderlaySections.removeElement(finishedSection);
			if(finishedSection.createTemp)
			    finishedSection.clearMem();
		}
	}
	
	/**
	 * With bEmpty equal to 2, the page-number system formula is set first, so page headers show
	 * the new page number.
	 */
	protected void addHeadersToStream() throws UserException,DSException, JRStopEngineException ,JRScheduleException
	{
		if(bEmpty == 2 )
		{
			rptEngine.getJavaFormula().__sys__PAGENUMBER().set(realPageNum);
			rptEngine.getJavaFormula().__sys__PAGENUMBER(rptEngine.getJavaFormula().__sys__PAGENUMBER());

		}
		
		if(!bAddingReportHeader)
			addPageHeadersToStream();
	}
	
	/**
	 * Places page headers left to right from the cursor, with underlay headers recording
	 * underlayEndX instead of moving the cursor. It then appends the known groups and the groups
	 * waiting since the last page, with their TOC nodes set to this page. Headers that reach
	 * maxXPos raise error 300020.
	 */
	protected void addPageHeadersToStream() throws UserException,DSException,JRStopEngineException ,JRScheduleException
	{
		underlayEndX = 0;
		JDSSection s = null;

		int size = pageHeaders == null ? 0: pageHeaders.size();
		
		for(int i=0;i<size;i++)
		{
			JetRptHeaderPanel header = (JetRptHeaderPanel)pageHeaders.elementAt(i);
			bAddingPageFH = true;
			JRecord rec = getRecordForBranch(header.getBranchIdx());
			
			if((!header.suppressed.isChangeByOther() && header.suppressed.get()) || (env.isNoRecord() && !header.suppressedIfNoRecords.isChangeByOther() && header.suppressedIfNoRecords.get()))
			{
				calculate(header,rec);
			}else
			{
				boolean bCal = calculate(header,rec);

				s = (JDSSection)JRObjectResultCreater.createJRObjectResult(rptEngine,header, rec, curJRObjectResult,this);

				if(bCal)
				s.setCalculated(true);
				
				if((s.getChildren().size() == 0 && ((header.suppressBlankSection.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("SuppressBlankSection")).get():header.suppressBlankSection.get())) ||  (header.suppressed.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("Suppressed")).get():header.suppressed.get()) )
				|| (env.isNoRecord() && ((JetBoolean)s.getPropertyByName("SuppressedIfNoRecords")).get() ) )
					continue;

				s.setX(horizontalCursor+this.pageXOffset);

				if(!(header.invisible.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("Invisible")).get(): header.invisible.get()) 
					&&
					!(header.underlay.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("Underlay")).get() : header.underlay.get())
					)
					horizontalCursor = horizontalCursor + s.getWidth();

				if(header.underlay.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("Underlay")).get() : header.underlay.get())
					underlayEndX = Math.max(underlayEndX,horizontalCursor+s.getWidth());
				
				addSectionToDataStream(s);
			}
		}
			
		if(this.cnGrps!=null || cnGrps.size()>0)
		{
			Enumeration keys = cnGrps.keys();
			
			while(keys.hasMoreElements())
				curJRObjectResult.append((DSGroup)cnGrps.get(keys.nextElement()));
		}
		
		if(grps.size()>0)
		{
			int val = 0;
			DSGroup g = null;
										
			// TOC nodes are matched to groups by position in the enumeration, so nodes must be in
			// the same order as grps.
			if(!bNoTocNode && rootNode != null)
			{
				Enumeration keys = grps.keys();
				
				while(keys.hasMoreElements())
				{
					((TOCNode)nodes.elementAt(val)).setPage(env.getGolbalPageNum());
					((TOCNode)nodes.elementAt(val)).setXY(horizontalCursor,tilingY+spaceManager.getY());
										
					Object key = keys.nextElement();
					g = (DSGroup)grps.get(key);
					curJRObjectResult.append(g);
					
					DSGroup tmpDSG = (DSGroup)g.clone();
					tmpDSG.setFlag(0);
					// A clone with flag 0 is kept in cnGrps and appended again on each later page.
					cnGrps.put(key,tmpDSG);
													
					val++;
				}
				grps.clear();
								
				nodes.removeAllElements();
			}else
			{
				Enumeration keys = grps.keys();
				
				while(keys.hasMoreElements())
				{
					Object key = keys.nextElement();
					g = (DSGroup)grps.get(key);
					curJRObjectResult.append(g);
					
					DSGroup tmpDSG = (DSGroup)g.clone();
					tmpDSG.setFlag(0);
					cnGrps.put(key,tmpDSG);
				}
						
				grps.clear();
			}
		}
	
		if(horizontalCursor >=  maxXPos)
			throw new UserException(300020);
	}
	
	/**
	 * Adds page footers (unless the report header is being added), then the section table and the
	 * geometry shapes, and returns the footer X that callers store in footerEndPos. The footer
	 * record is the last section's synced record when bEmpty is 2, otherwise the engine's current
	 * record.
	 */
	protected int addFootersToStream(boolean isFinished) throws UserException , DSException,JRStopEngineException ,JRScheduleException
	{
		int returnValue = pageWidth;
		
		if(!bAddingReportHeader)
		{
			JRecord curRec = null;
			if(lastSectionInPage != null && bEmpty == 2)
				curRec = (JRecord)lastSectionInPage.getSynRecord();
			else
				curRec = rptEngine.getCurrentRecord();
			
			if(isFinished)
			{
				returnValue = addPageFootersToStream(curRec,true);
			}else
				returnValue = addPageFootersToStream(curRec);
		}
	
		// Tables and shapes are left out only when there are no records and the engine compresses
		// the no-record case.
		if(!env.isNoRecord() || !rptEngine.bCompressNoRecord)
		{
			addTable();
			addGeoObjects();
		}
		
		return returnValue;
	}
	
	/**
	 * Places footers from the right edge inward, last footer first: with pageWidth 10000 and
	 * footers A 500 and B 1000, B goes to X 9000, A to 8500, and 8500 plus pageXOffset is
	 * returned. Footers that use up the whole width raise error 300007. On logic pages footers
	 * follow the cursor instead.
	 */
	protected int addPageFootersToStream(JRecord rec) throws UserException , DSException,JRStopEngineException ,JRScheduleException
	{
		JDSSection s = null;
		
		int returnValue = pageWidth;
	
		int size = pageFooters == null ? 0: pageFooters.size();
		for(int i=size-1;i>=0;i--)
		{
			JetRptPageFooterPanel pageFooter = (JetRptPageFooterPanel)pageFooters.elementAt(i);
			bAddingPageFH = true;

			int recPos = pageFooter.getBranchIdx();
			
			JRecord realRec = rec;
			
			if(recPos != -1)
			{
				// A footer bound to a data branch reuses rec when rec already belongs to that
				// branch's record model; otherwise the branch's own record is fetched.
				JRecordModel tmpRecModel = (JRecordModel)brachToRM.get(new Integer(recPos));
				boolean bSame = false;
				
				if(tmpRecModel != null && tmpRecModel == rec.getRecordModel() )
					bSame = true;
				if(!bSame)
					realRec = getRecordForBranch(recPos);
			}
			
			if((!pageFooter.suppressed.isChangeByOther() && pageFooter.suppressed.get()) || (env.isNoRecord() && !pageFooter.suppressedIfNoRecords.isChangeByOther() && pageFooter.suppressedIfNoRecords.get()))
			{
				calculate(pageFooter,realRec);
			}else
			{
				boolean bCal = calculate(pageFooter,realRec);

				if(bCal)
					realRec.refresh();

				s = (JDSSection)JRObjectResultCreater.createJRObjectResult(rptEngine,pageFooter, realRec, curJRObjectResult,this);
				
				if(bCal)
					s.setCalculated(true);
					
				if((s.getChildren().size() == 0 && ((pageFooter.suppressBlankSection.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("SuppressBlankSection")).get():pageFooter.suppressBlankSection.get())) ||  (pageFooter.suppressed.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("Suppressed")).get():pageFooter.suppressed.get()) )
				|| (env.isNoRecord() && ((JetBoolean)s.getPropertyByName("SuppressedIfNoRecords")).get() ) )
					continue;

				// hasSuppressInLastPage lets finishPageBreaking adjust later; such footers are
				// skipped once the isFinished field is set.
				if(pageFooter.suppressInLastPage.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("SuppressInLastPage")).get(): pageFooter.suppressInLastPage.get())
				{
					hasSuppressInLastPage = true;
					if(isFinished)
						continue;
				}

				if(!(pageFooter.invisible.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("Invisible")).get(): pageFooter.invisible.get()) 
					&&
					!(pageFooter.underlay.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("Underlay")).get() : pageFooter.underlay.get())
					)
				{
					if(!bLogicPage)	
						returnValue -= s.getWidth();

					if(returnValue <= 0)
						throw new UserException(300007);
				}

				if(!bLogicPage)
				{
					s.setX(returnValue+this.pageXOffset);
				}else
				{
					s.setX(horizontalCursor+this.pageXOffset);
					
					horizontalCursor = horizontalCursor + s.getWidth();
				}
				
				addSectionToDataStream(s);
			}
		}
	
		return bLogicPage ? horizontalCursor+this.pageXOffset : returnValue+this.pageXOffset;
	}
	
	/**
	 * With isFinished true, footers follow the content instead of sitting at the right edge: they
	 * start at the cursor, or after underlayEndX if that is further right, go in order and are
	 * emitted in reverse, and the cursor after them is returned.
	 */
	protected int addPageFootersToStream(JRecord rec,boolean isFinished) throws UserException , DSException,JRStopEngineException ,JRScheduleException
	{
		if(!isFinished)
			return addPageFootersToStream(rec);
		else
		{
			if(underlayEndX > 0)
				horizontalCursor = Math.max(underlayEndX,horizontalCursor);

			JDSSection s = null;
	
			int size = pageFooters == null ? 0: pageFooters.size();
			Vector realPageFooters = new Vector();

			for(int i=0;i<size;i++)
			{
				JetRptPageFooterPanel pageFooter = (JetRptPageFooterPanel)pageFooters.elementAt(i);
				bAddingPageFH = true;
				
				int recPos = pageFooter.getBranchIdx();
				
				JRecord realRec = rec;
				
				if(recPos != -1)
				{
					JRecordModel tmpRecModel = (JRecordModel)brachToRM.get(new Integer(recPos));
					boolean bSame = false;
					
					if(tmpRecModel != null && tmpRecModel == rec.getRecordModel() )
						bSame = true;
					if(!bSame)
						realRec = getRecordForBranch(recPos);
				}
				
				if((!pageFooter.suppressed.isChangeByOther() && pageFooter.suppressed.get()) || (env.isNoRecord() && !pageFooter.suppressedIfNoRecords.isChangeByOther() && pageFooter.suppressedIfNoRecords.get()))
				{
					calculate(pageFooter,realRec);
				}else
				{
					boolean bCal = calculate(pageFooter,realRec);
					
					if(bCal)
						realRec.refresh();
		
					s = (JDSSection)JRObjectResultCreater.createJRObjectResult(rptEngine,pageFooter, realRec, curJRObjectResult,this);
					
					if(bCal)
		    			s.setCalculated(true);
					
					if((s.getChildren().size() == 0 && ((pageFooter.suppressBlankSection.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("SuppressBlankSection")).get():pageFooter.suppressBlankSection.get())) ||  (pageFooter.suppressed.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("Suppressed")).get():pageFooter.suppressed.get()) )
					|| (env.isNoRecord() && ((JetBoolean)s.getPropertyByName("SuppressedIfNoRecords")).get() ) )
						continue;
						
					if(pageFooter.suppressInLastPage.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("SuppressInLastPage")).get(): pageFooter.suppressInLastPage.get())
					{
						hasSuppressInLastPage = true;
						if(this.isFinished)
							continue;
					}
					s.setX(horizontalCursor+this.pageXOffset);
					
					if(!(pageFooter.invisible.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("Invisible")).get(): pageFooter.invisible.get()) 
						&&
						!(pageFooter.underlay.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("Underlay")).get() : pageFooter.underlay.get())
						)
					{
							horizontalCursor = horizontalCursor + s.getWidth();
					}
					
					realPageFooters.addElement(s);
					
				}
			}
			
			for(int i=realPageFooters.size()-1;i>=0;i--)
			{
				addSectionToDataStream((JDSSection)realPageFooters.elementAt(i));
			}
			return horizontalCursor;
		}
	}

	
	/**
	 * Builds the section-column table between its top and bottom attach sections on the current
	 * page. X is taken relative to the page start and the width runs to the right edge of the
	 * bottom section, for example top at 3000, startX 1000, bottom at 7000 plus 500 gives X 2000
	 * and width 4500. It is appended only when width and height are positive.
	 */
	protected void addTable() throws UserException , DSException , JRStopEngineException ,JRScheduleException
	{
		if(sectionColumnInfo != null)
		{
			DSTable table = (DSTable)JRObjectResultCreater.createJRObjectResult(rptEngine,sectionColumnInfo, this.record, curJRObjectResult,this);
			
			JetRptSection topAttch = (JetRptSection)sectionColumnInfo.topAttach.getObject();
			JetRptSection bottomAttch = (JetRptSection)sectionColumnInfo.bottomAttach.getObject();
			
			int tableX = 0,tableY = 0,tableW = 0,tableH = 0;
			int startX = 0;
			int bottom = 0;
			
			DSSubReport page = curJRObjectResult.getCurPage();
			Vector elements = null;
			
			if(page != null)
			{
				elements = page.getChildren();
				startX = page.getStartXPos();
			}
			int size = elements == null ? 0: elements.size();
			
			for(int i=0;i<size;i++)
			{
				Object element = elements.elementAt(i);
				
				if(element instanceof DSSection)
				{
					DSSection s = (DSSection)element;
					JetRptSection rptSec = (JetRptSection)s.getTemplate();
					
					if(rptSec == topAttch)
					{
						table.setTopAttachIndex(i);
						
						Rectangle r = s.getUnitBounds();	
						
						tableX  = r.x -startX;
						tableY = r.y;
						bottom = r.y;
					}else if(rptSec == bottomAttch)
					{
						table.setBottomAttachIndex(i);
						
						Rectangle r = s.getUnitBounds();
						
						tableW = r.x +r.width -tableX -startX;
						
						if(bReportFooterAdded)
							tableW = Math.min(tableW ,horizontalCursor - tableX);// report footer at right
						break;
					}
				}
			}
						
			if(tableW>0)
			{
				Vector columns = table.getChildren();
				int sz = columns.size();
	
				for(int i=0;i<sz;i++)
				{
					DSColumn column = (DSColumn)columns.elementAt(i);
					JetRptColumn jetColumn = (JetRptColumn)column.getTemplate();
	
					// Columns are stacked top to bottom at the table width, and an inner height of
					// -1 falls back to the template height.
					column.setWidth(tableW);
					column.setY(tableH);
	
					int innerH = column.getInnerHeight();
					
					tableH += innerH == -1 ? jetColumn.height.getUnit() : innerH;
				}
												
				if(tableH>0)
				{
					table.setX(tableX);
					table.setY(tableY);
					table.setWidth(tableW);
					
					table.setHeight(tableH);
					
					curJRObjectResult.append(table);
				}
			}
		}
	}

	/**
	 * Creates the geometry shapes for the current page in two passes. Shapes continuing from
	 * earlier pages end here if their bottomAttachPosX lies within the bottom attach section's
	 * extent, and then return to the not-in-use list. Other shapes begin where topAttachPosX falls
	 * inside the top attach section, and they end on this page or continue according to their
	 * bottom attach section and the object types tested.
	 */
	protected void addGeoObjects() throws UserException , DSException,JRStopEngineException ,JRScheduleException
	{
		DSSubReport page = curJRObjectResult.getCurPage();
		Vector elements = null;
		
		if(page != null)
		{
			elements = page.getChildren();
		}
		int size = elements == null ? 0:elements.size();
		bAddingPageFH = false;
		
		ArrayList tempGeoObjsInUse = new ArrayList(geoObjsInUse);
		ArrayList secUsedGeometry = new ArrayList();
		
		for(int i=0;i<tempGeoObjsInUse.size();i++)
		{
			JetRptGeometryObject obj = (JetRptGeometryObject)tempGeoObjsInUse.get(i);
			
			DSShape s = (DSShape)JRObjectResultCreater.createJRObjectResult(rptEngine,obj, null, curJRObjectResult,this);
			
			JetRptSection topAttch = (JetRptSection)obj.topAttach.getObject();
			JetRptSection bottomAttch = (JetRptSection)obj.bottomAttach.getObject();

			for(int j=0;j<size;j++)
			{
				Object element = elements.elementAt(j);
				
				if(element instanceof DSSection)
				{
					DSSection section = (DSSection)element; 
					
					// A continuing shape is tied to its top attach section only when that section
					// is a page header.
					if(section.getTemplate() == topAttch && topAttch instanceof JetRptPageHeaderPanel)
					{
						if(s != null)
							s.setTopAttachIndex(j);
					}
					
					if(section.getTemplate() == bottomAttch)
					{
						int bottom = section.getStartXPos()+section.getWidth();
						if(obj.bottomAttachPosX.getUnit() <= bottom )
						{
							if(s != null)
								s.setBottomAttachIndex(j);
							
							geoObjsInUse.remove(obj);
							geoObjsNoUse.add(obj);
						}
						
						break;
					}
				}
			}
			secUsedGeometry.add(s);
		}

		ArrayList tempGeoObjsNouse = new ArrayList(geoObjsNoUse);
		ArrayList otherGeometry = new ArrayList();
		
		for(int i=0;i<tempGeoObjsNouse.size();i++)
		{
			JetRptGeometryObject obj = (JetRptGeometryObject)tempGeoObjsNouse.get(i);
		
			DSShape s = null;
			
			JetRptSection topAttch = (JetRptSection)obj.topAttach.getObject();
			JetRptSection bottomAttch = (JetRptSection)obj.bottomAttach.getObject();
			
			int startX = -1;
			int endX = -1;
			int bottomPos = -1;  int unUseV= -1; int unUseV2=0;		
			
			boolean begine = false;
			
			for(int j=0;j<size;j++)
			{
				int idx = j;
				Object element = elements.elementAt(j);
				
				if(element instanceof DSSection)
				{
					DSSection section = (DSSection)element; 
					JetRptSection sectionTemp = (JetRptSection)section.getTemplate();
					
					int x = section.getStartXPos();
					int bottom = x + section.getWidth();

					if(!begine && sectionTemp == topAttch)
					{
						int topPos = obj.topAttachPosX.getUnit();
						if(topPos>= x && topPos <= bottom)
						{
							begine = true;
							unUseV2 = j;
						}
					}
					if(sectionTemp == bottomAttch && !begine)
					{
						unUseV = j;
					}
						
					if(begine && sectionTemp == bottomAttch)
					{
						begine = false;
						
						// The bottom attach position lies beyond the end of the bottom section;
						// unless the top attach type is 514, the shape carries on and is marked in
						// use.
						if(obj.bottomAttachPosX.getUnit() - bottom > 0 )
						{
							if(topAttch.getObjectType() != 514)
							{
								s= (DSShape)JRObjectResultCreater.createJRObjectResult(rptEngine,obj,this.record, curJRObjectResult,this);
								
								if(s != null)
								{
									s.setTopAttachIndex(unUseV2);
									s.setBottomAttachIndex(j);
									
									geoObjsInUse.add(obj);
								}
								geoObjsNoUse.remove(obj);
							}
						}else
						{
							s = (DSShape)JRObjectResultCreater.createJRObjectResult(rptEngine,obj,this.record, curJRObjectResult,this);
							
							if(s != null)
							{
								s.setTopAttachIndex(unUseV2);
								s.setBottomAttachIndex(j);
							}
						}
						if(s != null)
							otherGeometry.add(s);

					}
				}
			}

			// A shape that begins but has no bottom attach section on this page is created under
			// these type conditions. Matching 517 or 2564 pairs take the earlier bottom index
			// unUseV if one was seen; all others are kept in use for the next page.
			if(begine && (topAttch.getObjectType() != 514 || bottomAttch.getObjectType() == 2562))
			{
				s = (DSShape)JRObjectResultCreater.createJRObjectResult(rptEngine,obj,this.record, curJRObjectResult,this);
			
				s.setTopAttachIndex(unUseV2);
			
				if(topAttch.getObjectType() == 517 && bottomAttch.getObjectType() == 517
				|| topAttch.getObjectType() == 2564 && bottomAttch.getObjectType() == 2564
				)
				{
					if(unUseV != -1)
						s.setBottomAttachIndex(unUseV);
				}else
				{
					geoObjsInUse.add(obj);
					geoObjsNoUse.remove(obj);
				}
			
				otherGeometry.add(s);
			}
		}
		
		// Each shape takes its place from its attach points, as in the vertical layout.
		int left = page == null ? 0 : page.getStartXPos();
		// right ends as the right edge of the last section on the page, or equals left when there
		// is none.
		int right = left;
		for(int j=0;j<size;j++)
			if(elements.elementAt(j) instanceof DSSection)
				right = ((DSSection)elements.elementAt(j)).getX() + ((DSSection)elements.elementAt(j)).getWidth();
		placeGeoObjects(secUsedGeometry, elements, left, right);
		placeGeoObjects(otherGeometry, elements, left, right);
		loadGeoObjsSequese(secUsedGeometry,otherGeometry);
		
		secUsedGeometry =null;
	}	

	/**
	 * The sections lie side by side: a point is its attach position in the section at its attach
	 * index, less what earlier pages showed of that section; with no section on this page it lies
	 * at the page's left or at its last section's right.
	 */
	protected int[] attachPoint(Vector secs, int index, int x, int y, int none)
	{
		if(index == -1)
			return new int[] { none, y };
		DSSection sec = (DSSection)secs.elementAt(index);
		// Converts to page coordinates: a section at X 4000 whose shown part starts at 3000, with
		// attach X 3500, gives 4500.
		return new int[] { sec.getX() - sec.getStartXPos() + x, sec.getY() + y };
	}
		
	/**
	 * Records this page's piece as lastSectionInPage, appends the pending groups and their TOC
	 * nodes (not for page header or footer templates), appends the piece and clears finished
	 * sections. The first object-type-2562 section with toBottom on a page is registered in
	 * bottomReportFooter for finishPageBreaking.
	 */
	protected void addSectionToDataStream(JDSSection s)
	{
		lastSectionInPage = (DSSection)s.getSplittedComponentInPage(realPageNum,true);

		JetRptSection rSection = (JetRptSection)s.getTemplate();	

		boolean inVisible = rSection.invisible.isChangeByOther() ? ((JetBoolean)s.getPropertyByName("Invisible")).get(): rSection.invisible.get();

		int groupSize = grps.size();
	
		if(!(rSection instanceof JetRptSectionPageHeader) && !(rSection instanceof JetRptSectionPageFooter))
		{
      		boolean isTOCNodeValid = !bNoTocNode && rootNode != null;
      	
			if(groupSize>0)
			{
				DSGroup g=null;
				
				int val = 0;
				int startY = 0;
				
				startY = inVisible ? tilingY : tilingY- (s.getHeight()-(s.getEndYOfLastPage()!=-1?s.getEndYOfLastPage():0));
				
				Enumeration keys = grps.keys();
				while(keys.hasMoreElements())
				{
					if(isTOCNodeValid)
					{
						((TOCNode)nodes.elementAt(val)).setPage(env.getGolbalPageNum());
						((TOCNode)nodes.elementAt(val)).setXY(horizontalCursor,tilingY);
					}					

					Object key = keys.nextElement();
					g = (DSGroup)grps.get(key);
					curJRObjectResult.append(g);

					DSGroup tmp = (DSGroup)g.clone();
					tmp.setFlag(0);
					cnGrps.put(key,tmp);					
				
					val++;		
				}
				
				if(isTOCNodeValid)
					nodes.removeAllElements();

				grps.clear();
			}
		}
		
		curJRObjectResult.append(lastSectionInPage,pageWidth,inVisible);
		
		if(s.getEndYOfLastPage() != -1 && s.isFinished())
		{
			s.clear();
		}
		else if(s.isFinished())
		{
			s.clear();
		}
		
		if(s.isFinished())
		{
			env.addPicNames(this.record);
		}

		if(rSection.getObjectType() == 	2562 && s.getEndYOfLastPage() == -1 && ((JetRptSectionFooter)rSection).toBottom.get() && bottomReportFooter.get(new Integer(realPageNum))==null)
			bottomReportFooter.put(new Integer(realPageNum),rSection);
	}

	/**
	 * Returns the free width in slot 1, from the cursor (or the end of a related underlay already
	 * on this page, if further right) to the limit; slots 0 and 2 are 0. A non-zero RFToBottom
	 * result replaces maxXPos for good, not just for this call.
	 */
	public int[] getAvailableArea(int type) throws UserException,DSException ,JRStopEngineException ,JRScheduleException
	{
		int[] rs = new int[3];
		int availableX = 0;
		int width = 0;
		rs[2] = 0;
		rs[0] = 0;

		availableX = horizontalCursor;
		
		if(underlaySections.size()>0)
		{
			Vector underlays = (Vector)underlaySections.clone();
			
			for(int i=0;i<underlays.size();i++)
			{
				JDSSection sec = (JDSSection)underlays.elementAt(i);
				
				boolean isSibling = ((JetRptSection)sec.getTemplate()).isSibling(currentSec);
				boolean isParent = ((JetRptSection)sec.getTemplate()).isDescendant(currentSec);
				
				if((isSibling || isParent) && curPageUnderlaySections.containsKey(sec))
							availableX = Math.max(availableX,((Integer)curPageUnderlaySections.get(sec)).intValue());
			}
		}
		
		int maxXPos = RFToBottom();
		if(maxXPos != 0)
			this.maxXPos = maxXPos;
		
		width = this.maxXPos -availableX;
		
		rs[1] = width;
		
		return rs;
	}

	public void setCurrentDSSection(DSSection currentCalculatingDSSection)
	{
		this.currentCalculatingDSSection = currentCalculatingDSSection;
	}
	
	public boolean getAddingPageFH()
	{
		return bAddingPageFH;
	}
	
	public void setAddingPageFH(boolean v)
	{
		bAddingPageFH = v;
	}
	
	/**
	 * Y within the current tiling column or row, reset to 0 whenever a run or a column ends.
	 */
	private transient int tilingY = 0;
	/**
	 * -1 means no tiling run is active; otherwise it holds the X where the run began.
	 */
	private transient int tilingStartX;
	
	public int getPageWidth()
	{
		return pageWidth;
	}
	
	/**
	 * Container width on physical pages and Integer.MAX_VALUE on logic pages; footers are reserved
	 * from its right edge.
	 */
	private transient int pageWidth;
	
	/**
	 * Offset of the current page returned by breakPage, added to every X set on a section.
	 */
	private transient int pageXOffset = 0;
	/**
	 * Right end of the furthest underlay page header, reset by addPageHeadersToStream and used
	 * when the last page is finished.
	 */
	private int underlayEndX = 0;

	
	/**
	 * Does nothing in this layout manager; the last page is closed by finishPageBreaking.
	 */
	public void finish(){}

	public void rollback(int size,int pos){}

	/**
	 * The space manager's X, Y and width seed the positions and page width read by
	 * beforePageBreaking and resume.
	 */
	public void setAvailableSpace(int x, int y, int width, int height)
	{
		this.setStartPoint(x,y);
		spaceManager.init(x, y, width, height);
	}
	
	public void breaking(boolean isFinished)throws UserException {}
	
	public void  rollback(JRVisiableResult result){}
	
	public JReportEngine getEngine(){return rptEngine;}
	public ExecuteEnv getEnv(){return env;}
	/**
	 * Returns the cursor, tilingY, the free width and maxYPos for a section being built. A
	 * page-controlled invisibility is calculated first so that Invisible is current. Invisible
	 * sections and page header or footer templates get unbounded width.
	 */
	public int[] getContainerPosition(JRObjectResult comp)  throws UserException , DSException,JRStopEngineException ,JRScheduleException
	{
		JDSSection s =  (JDSSection)comp;
		JetRptSection rptSec = (JetRptSection)s.getTemplate();	
				
		int[]  v = new int[4];
		v[0] = horizontalCursor;
		v[1] = tilingY;
		v[3] = maxYPos;
		
		boolean controlByPage = rptSec.invisible.isChangeByOther();
				
		if(controlByPage && !s.isCalculated() && bEmpty == 2 && s.isControlByPage(sectionQ))
			calculate(s,s.getCalculateRecord());
			
		if((controlByPage ? !((JetBoolean)s.getPropertyByName("Invisible")).get() : !rptSec.invisible.get() ) && !(rptSec instanceof JetRptSectionPageHeader) && !(rptSec instanceof JetRptSectionPageFooter))
			v[2] = getAvailableArea(realPageNum)[1];
		else
			v[2] = Integer.MAX_VALUE;
		
		return v;
	}

	public boolean isHorizontal(){
		return bHorizontal;
	}
	public TOCNode getCurrentNode(JRObjectTemplate object) 
	{
		return super.getCurrentNode(object);
	}
	
}
