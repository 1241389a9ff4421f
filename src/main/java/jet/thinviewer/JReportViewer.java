/*
 * Shows one page of a paged report as a tree of AWT components and lets the user move between
 * pages, follow links, drill down and copy field text. Page moves go through gotoPage, which walks
 * the communicator tree rooted at mainComm to find the communicator that owns a global page
 * number. setPage then stores curComm, dataStream and the local curPageNumber, and refresh tears
 * down the old components and calls runThread. run, on a new thread or on the caller's, fetches
 * the page, sizes the viewer and builds one child per page object inside viewerClient; paint then
 * draws those children in layered passes. Mouse drags collect fields for Ctrl+C, and page moves
 * made outside undo and redo push the page number and scroll position onto an undo stack.
 */
package jet.thinviewer;

import com.mirevo.util.JRLog;

import guitools.Painter;
import guitools.toolkit.FigurePeer;
import guitools.toolkit.TComponent;
import guitools.toolkit.TContainer;
import guitools.toolkit.TransparentPeer;
import guitools.toolkit.Unit;

import html.HelpFrame;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.JResource;
import jet.JViewResource;
import jet.connect.Record;
import jet.controls.editor.UndoRedoListener;
import jet.datastream.CommNode;
import jet.datastream.Communicator;
import jet.datastream.DSBody;
import jet.datastream.DSColumn;
import jet.datastream.DSPage;
import jet.datastream.DSReference;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSTable;
import jet.datastream.DataStream;
import jet.datastream.JRObjectResult;
import jet.export.util.CCUtil;
import jet.export.util.ExportUtil;
import jet.export.util.FillPatternAdapter;
import jet.export.util.FillPatternProperties;
import jet.ie.PJFCommunicator;
import jet.log.JRLoggingUtil;
import jet.udo.JRObjectLinkRender;
import jet.udo.JRObjectRender;
import jet.udos.IEExecuter;
import jet.util.FontSets;
import jet.util.JRInterruptedException;
import jet.util.PropertySetable;
import jet.util.SystemTools;
import jet.util.TempFile;
import jet.util.TreeIterater;

/**
 * Extends TContainer so the rendered page objects can be its children, and implements Runnable so
 * runThread can build a page on its own thread.
 */
public class JReportViewer extends TContainer implements Runnable, ChartDrillDownImplementor 
{
        /**
         * Colour of the dashed margin lines that paint draws while marginShown is true; when it is
         * null no margin lines are drawn.
         */
        private Color marginColor = Color.blue;
        /**
         * Values held in status: RUNNING from runThread until the build ends, OK after a
         * successful build or page lookup, STOP after killThread or a stop exception, and ERROR
         * after failed lookups or render failures.
         */
        public static final int STATUS_ERROR=-1,
                        STATUS_PENDING= 0,//not render page yet
                        STATUS_RUNNING= 1,//render page
                        STATUS_STOP=    2,//program stop
                        STATUS_OK=      4;
        
        protected int status=STATUS_PENDING;

        protected static CCUtil ccutil=new CCUtil();
        /**
         * curComm is the communicator whose page is shown; mainComm is the root of the
         * communicator tree and supplies the resolution, the total page count and the
         * end-of-report state. Both start as the same object, and setPage may move curComm to
         * another node or to a linked communicator.
         */
        protected DataStream dataStream=null;
        protected Communicator curComm=null;
        protected Communicator mainComm=null;

        /**
         * Page number local to curComm, counted from 1. It is set to -1 when the page cannot be
         * fetched, which makes run skip its repaint; getCurrentPageNumber adds pageOffset to turn
         * it into a global number.
         */
        protected int curPageNumber=1;

        /**
         * Page fetched by the last build; layoutPage and the build loop read it, and it stays null
         * when the fetch fails.
         */
        protected DSPage curPage=null;

        /**
         * Holds every component built for the page. Its bounds are the printable area, and it is
         * removed, emptied and re-added on each rebuild.
         */
        protected TContainer viewerClient=new TContainer();
        /**
         * Worker started by runThread and joined by killThread; it stays null when building runs
         * on the caller's thread.
         */
        protected Thread thread=null;
        protected JetRptDrillDown drillDownImplement=null;
        protected JetRptShowPageLabel showPageNumberImplement=null;
        protected viewerSizeChangedListener sizeChangedListener=null;
        /**
         * Created on the first addClickActionListener call, so it stays null while no listener is
         * registered.
         */
        private Vector clickListeners=null;
	
	protected UndoRedoListener undoRedoListener;
        
        /**
         * Raised by killThread only while it joins the worker. The build loop checks it before
         * each page object so it can end early, and addChildNotify then leaves status unchanged.
         */
        private boolean stopRequested=false;
        private boolean marginShown=false;
        /**
         * Width of the table component met during the last paint pass, handed to sections painted
         * after it; it stays -1 until a table intersects the clip.
         */
        private int fillWidth=-1;

	/**
	 * Logging context captured on the constructing thread; run reinstalls it on the worker so log
	 * lines written while building share that context.
	 */
	protected String logKey;

        /**
         * When false, runThread builds the page on the calling thread and returns only after the
         * build is finished.
         */
        boolean useThread=true;
        /**
         * Resolution used to scale page rectangles into pixels. run overwrites it from mainComm at
         * the start of every build, so a value given to setResolution only lasts until the next
         * build.
         */
        protected int res=96;

        /**
         * Set by setPage when the target communicator differs from curComm; run then reloads
         * dataStream and asks the size listener to recompute the content size.
         */
        protected boolean isChangeCommunicator=false;
        protected String groupby = "";
        private static long buildTime=0;
        /**
         * savedCursor is the cursor that cursorTarget had before the pointer moved over it and was
         * given a hand cursor; restoreCursor puts it back and clears both fields.
         */
        private Cursor savedCursor;
        private Component cursorTarget;
        /**
         * When true, layoutPage does not move or resize viewerClient.
         */
        protected boolean isForPS=false;
        /**
         * Browser command used by followLink when the system is not Windows NT; it is split on
         * whitespace and the URL is added as the last argument.
         */
        String browserPath=null;
        /**
         * Static, so every viewer shares it; each run sets it from its own curComm, and the last
         * build to run sets the value.
         */
        static boolean highPrecision=true;
        
        /**
         * Enabling these events makes AWT call processKeyEvent, processMouseEvent and
         * processMouseMotionEvent even when no listeners are registered.
         */
        public JReportViewer()
        {
                enableEvents(AWTEvent.KEY_EVENT_MASK|AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK);
		logKey = JRLoggingUtil.getNDC();
        }

        /**
         * Only the data stream's communicator is kept; the dataStream field stays null until run
         * loads the data stream at index 0.
         */
        public JReportViewer(DataStream dataStream)
        {
                this(dataStream.getCommunicator());
        }

        /**
         * The given communicator becomes both the tree root and the shown communicator.
         */
        public JReportViewer(Communicator comm)
        {
                this();
                curComm=comm;
                mainComm = comm;
        }

	/**
	 * Bounds in this viewer's coordinates: the printable area shifted by the insets, as set by
	 * layoutPage.
	 */
	public Rectangle getViewerArea(){
		return viewerClient.getBounds();
	}
        
        /**
         * When true, layoutPage takes its sizes from the first DSBody's Width and Height, bodies
         * are built in that mode, and paint skips the background fill and the margin lines.
         */
        private boolean changeContentsSize = false;
        
        public void setIsLCView(boolean change){
            changeContentsSize = change;
        }
        
        public boolean isLCView(){
            return changeContentsSize;
        }	

        public void setResolution(int res)	
        {
                this.res=res;
        }

        public void setBrowserPath(String path){
            this.browserPath=path;        
        }

        public int getStatus()
        {
                return status;
        }

        public void setMarginLineColor(Color clr)
        {
                marginColor=clr;
        }

        /**
         * Repaints only when the setting actually changes.
         */
        public void showMargin(boolean showit){
                if (marginShown!=showit)
                {
                        marginShown=showit;
                        repaint();
                }
        }

        public boolean isShowingMargin()
        {
                return marginShown;
        }

	public void setUndoRedoListener(UndoRedoListener listener){
		undoRedoListener = listener;
	}

        public void setSizeChangedListener(viewerSizeChangedListener listener)
        {
                this.sizeChangedListener=listener;
        }

        /**
         * Listeners are called in the order they were added by clickOnField; the same listener
         * added twice is called twice.
         */
        public void addClickActionListener(ClickActionListener listener)
        {
                if (clickListeners==null)
                        clickListeners=new Vector(3);

                clickListeners.addElement(listener);
        }

        /**
         * Goes back to local page 1 of curComm and starts a build; only width and height are used,
         * to size the viewer before the build.
         */
        public void firstViewReport(int x, int y, int width, int height)
        {
                curPageNumber=1;
                setSize(width, height);
                runThread();    
        }

        public void setUsingThread(boolean b)
        {
                useThread = b;
        }

        /**
         * Synchronized with killThread so a start and a stop cannot interleave. status is set to
         * RUNNING before the worker starts, so a caller polling getStatus never sees the previous
         * state once this returns.
         */
        public synchronized void runThread()
        {
                status=STATUS_RUNNING;

                if (useThread)
                {
                        thread=new Thread(this);
                        thread.start();
                }
                else
                        run();
        }
        
        /**
         * Stops by setting stopRequested and joining, not by interrupting: the build loop sees the
         * flag, returns, and join waits for that. The flag is then cleared so the next build runs
         * in full; status ends as STOP even when no worker existed.
         */
        public synchronized void killThread(){
                if (thread!=null)
                {
                        stopRequested=true;
                        try
                        {
                                thread.join();
                        }catch (InterruptedException e)
                        {ViewerTools.reportError(2401515,e);}
                        thread=null;
                        stopRequested=false;
                }
                status=STATUS_STOP;
        }

        /**
         * Build body, run either on the worker or directly by runThread. It reloads the data
         * stream when none is held or the communicator changed, builds and attaches the children,
         * tells the size listener about a communicator change, and repaints only if the page was
         * found. A stop exception from the engine sets STATUS_STOP and is reported.
         */
        public void run()
        {
	    if(logKey != null && !logKey.equals(JRLoggingUtil.getNDC()))
		JRLoggingUtil.setNDC(logKey);
                try
                {
                        // The resolution is always taken from the root and copied to curComm, so
                        // child or linked communicators render at the same scale as the main
                        // report.
                        res = mainComm.getResolution();  // reset resolution    
                        curComm.setResolution(res);

                        if (dataStream==null || isChangeCommunicator)
                        {
                                dataStream=(DataStream)(curComm.getDataStream(0));
                        }
                        highPrecision = curComm.isHighPrecision();
                        addChild();
                        if(this.isChangeCommunicator && sizeChangedListener!=null)
                            sizeChangedListener.changeContentsSize();
                        // addChildWithoutNotify sets curPageNumber to -1 when the page is missing,
                        // so no repaint is requested then.
                        if (curPageNumber!=-1)
                        {
                                this.repaint();
                        }
                }
                catch (JRStopEngineException e)
                {
                        status=STATUS_STOP;
                        ViewerTools.reportError(131600,e);
                }
        }

        public boolean reportEnd()
        {
                return mainComm.isEngineFinished();
        }

        public Communicator getMainCommunicator()
        {
                return mainComm;
        }

        public Communicator getCommunicator()
        {
                return curComm;
        }

        public DataStream getDataStream()
        {
                return dataStream;
        }

        public void setDataStream(DataStream ds)
        {
                this.dataStream = ds;
        }

        /**
         * A report that has no pages still reports one page, so lastPage and toPage aim at page 1
         * and never at page 0.
         */
        public int getTotalPageNumber()
        {
                int tpn = mainComm.getPhysicalTotalPageNum();
                return tpn==0?1:tpn;
        }

        /**
         * Global page number. For example, with a tree whose communicators hold 3 and 5 pages and
         * curComm the second one, local page 2 gives 3 + 2 = 5.
         */
        public int getCurrentPageNumber()
        {
                return pageOffset()+curPageNumber;
        }
        
        public DSPage getCurrentPage()
        {
            return this.curPage;
        }

        /**
         * Sums the page counts of the communicators visited before curComm, in the same traversal
         * order gotoPage uses to map global numbers. If curComm is never reached, the pages of
         * every node visited are summed.
         */
        private int pageOffset()
        {
                int offset=0;
                TreeIterater itr=new TreeIterater(new CommNode(mainComm), false);

                Object nd=null;
                for (nd=itr.next(); nd!=null; nd=itr.next())
                {
                        Communicator cmm=((CommNode)nd).getComm();
                        if (cmm==curComm)
                                break;
                        offset+=cmm.getPageNum();
                }
                return offset;
        }

        public void setDrillDownImplement(JetRptDrillDown drillDownImplement)
        {
                this.drillDownImplement=drillDownImplement;
        }
        public void setShowPageNumberImplement(JetRptShowPageLabel showPageNumberImplement)
        {
                this.showPageNumberImplement = showPageNumberImplement;
        }

        public String firstPage() throws JRStopEngineException
        {
                return gotoPage(1);
        }

        /**
         * On page 1 this asks for page 0, which gotoPage rejects with the no-more-page message and
         * STATUS_ERROR.
         */
        public String prevPage() throws JRStopEngineException
        {
                int pg=getCurrentPageNumber()-1;
                return gotoPage(pg);
        }

        public String nextPage() throws JRStopEngineException
        {
                int pg=getCurrentPageNumber()+1;
                return gotoPage(pg);
        }
        public String lastPage() throws JRStopEngineException
        {
                return gotoPage(getTotalPageNumber());
        }

        /**
         * Clamps the request into 1..total and returns the number actually shown. For example,
         * with 10 pages a request for 15 shows page 10 and returns 10; a request for the current
         * page returns at once, with no rebuild.
         */
        public int toPage(int numPage) throws JRStopEngineException
        {
                if (getCurrentPageNumber()==numPage) return numPage;
                if (numPage > getTotalPageNumber())
                {
                        numPage=getTotalPageNumber();
                }
                else if (numPage < 1)
                        numPage=1;
                gotoPage(numPage);
                return numPage;
        }
        public String gotoPage(int pgno) throws JRStopEngineException
        {
                return gotoPage(pgno, true);
        }

        /**
         * Maps a global page number to a communicator and a local number by subtracting each
         * node's page count in traversal order. For example, with nodes of 3 and 5 pages, pgno 5
         * exceeds 3, becomes 2, and fits the second node, so setPage(2, second) runs. It returns
         * the localized OK text on success, otherwise the no-more-page text or the exception
         * message; with repaintp false the page state changes but nothing is rebuilt.
         */
        public String gotoPage(int pgno, boolean repaintp) throws JRStopEngineException
        {
                String result= JViewResource.getMessage("TV_NOMOREPAGE");

                if (pgno<1)
                {
                        status=STATUS_ERROR;
                        return result;
                }

                // Stays STATUS_ERROR unless the page is found.
                status=STATUS_ERROR;
                try
                {
                        TreeIterater itr=new TreeIterater(new CommNode(mainComm), false);

                        Object nd=itr.next();
                        while (nd!=null)
                        {
                                Communicator cmm=((CommNode)nd).getComm();
                                // A node without a communicator ends the search with the
                                // no-more-page result.
                                if (cmm==null)
                                {
                                        status=STATUS_ERROR;
                                        return result;
                                }
                                int pgNum=cmm.getPageNum();
                                if (pgno<=pgNum)
                                {
                                        setPage(pgno, cmm);
                                        if (repaintp)
                                                refresh();
                                        result=JViewResource.getMessage("TV_OK");
                                        status=STATUS_OK;
                                        break;
                                }
                                // If the loop ends without a match, the page is past the last
                                // page: the "no more page" message is returned with STATUS_ERROR.
                                pgno-=pgNum;
                                nd=itr.next();
                        }
                }
                catch (ArrayIndexOutOfBoundsException e)
                {
                        // The exception's message becomes the returned text in place of the
                        // no-more-page message.
                        status=STATUS_ERROR;
                        ViewerTools.reportError(2401512,e);
                        result=e.getMessage();
                }

                return result;
        }

        /**
         * Records the undo entry first, while curComm and curPageNumber still describe the page
         * being left; captureState reads them, so moving this step later would store the target
         * page instead. The data stream is always reloaded from the target communicator.
         */
        private void setPage(int pgno, Communicator cmm) throws JRStopEngineException
        {
                if (doSaveUndoRedoInfo)
                        pushUndo();
                if (curComm!=cmm)
                {
                        curComm=cmm;
                        isChangeCommunicator=true;
                }
                else
                {
                        isChangeCommunicator=false;
                }
                        this.dataStream=(DataStream)(curComm.getDataStream(0));
                    curPageNumber=pgno;
        }

        /**
         * Full rebuild of the current page, followed by the user-facing side effects: reset the
         * scroll position and update the page label.
         */
        private void refresh()
        {
                killThread();
                clear();
                runThread();

                // doSaveUndoRedoInfo is false only while undo or redo navigate, and those restore
                // their own scroll position afterwards, so the jump to the top-left corner is
                // skipped for them.
                if (doSaveUndoRedoInfo && sizeChangedListener!=null)
                {
                        sizeChangedListener.scrolls(0,0);
                        sizeChangedListener.setScrollPosition(0,0);
                }
                if(showPageNumberImplement!=null){
        	    showPageNumberImplement.setCurrentPageNumber(getCurrentPageNumber(),getTotalPageNumber(), reportEnd());
                }

        }

        /**
         * Rebuilds the current page without recording undo, scrolling or updating the page label.
         */
        public void reload()
        {
                killThread();
                clear();
                runThread();
        }

        /**
         * Tears down the current page: it clears any selection and detaches viewerClient, then
         * hands every built component to the recycler before emptying viewerClient. The lock and
         * unlock calls bracket that teardown.
         */
        private void clear()
        {
            if(tpb!=null)
                tpb.lockUpdate();
            clearSelection();
            
                remove(this.viewerClient);
                // Must run before removeAll, because freeViewerObject walks viewerClient's current
                // children.
                freeViewerObject();
                this.viewerClient.removeAll();

            if(tpb!=null)
                tpb.unlockUpdate();

                repaint();
        }

        /**
         * Builds the children first and only then attaches viewerClient and updates status, so a
         * stop exception thrown while building leaves the viewer detached.
         */
        protected void addChild() throws JRStopEngineException
        {       
                addChildWithoutNotify();
                addChildNotify();
        }

        /**
         * Re-adds viewerClient, which clear removed, and validates the layout. Validation is
         * skipped only when the awt.toolkit system property names one particular toolkit class;
         * for a PJFCommunicator root the property is not read, so validation always happens.
         * status becomes OK unless a stop was requested during the build.
         */
        protected void addChildNotify()
        {
                add(viewerClient);
                String toolkitName = null;
                if(!(mainComm instanceof PJFCommunicator))
                    toolkitName = System.getProperty("awt.toolkit");
                if (toolkitName==null || !toolkitName.equals("com.eteks.awt.PJAToolkit"))
                        validate();
                if (!this.stopRequested)
                        status=STATUS_OK;
                if (JRLog.isTrace(4))
                {
                        JRLog.trace(4, 5401501,new Integer(curPageNumber));
                }
        }

        /**
         * Builds the components for curPage. Fonts are loaded from the communicator unless user
         * fonts are registered; an interruption is rethrown, and any other font failure is
         * reported before building goes on. A missing page throws a stop exception when the engine
         * is stopping; otherwise it marks the page number -1 and STATUS_ERROR and builds nothing.
         */
        protected void addChildWithoutNotify() throws JRStopEngineException
        {
            if(!FontSets.hasUserFonts()){
		    try{                
                        curComm.initFonts();
		    }catch (JRInterruptedException e) {
                        if (JRLog.isError(2))
                                JRLog.error(2, "JRInterruptedException", e);
                        throw e;
                    }catch (Exception e) {
                        ViewerTools.reportError(2401509,e);
                    }
            }
            long t1=System.currentTimeMillis();
                curPage=null;
    			curPage = curComm.getPage(curPageNumber);
                if (curPage==null)
                {
                	if(curComm.isBeStopping()){
        				if (JRLog.isError(2))
    						JRLog.error(2, 2401523);
    					throw new JRStopEngineException();                		
                	}
        				if (JRLog.isError(2))
    						JRLog.error(2, 2401510,new Integer(curPageNumber));
                    curPageNumber=-1;
                    this.status=STATUS_ERROR;
                    return;
                }
                // Must come before the children are built: it sets viewerClient's bounds and this
                // viewer's size, which the page's children are placed in.
                layoutPage(curPage, res);

				int count = curPage.size();
                if (JRLog.isTrace(4))
                    JRLog.trace(4, 5401502, new Integer(count));
                List list=ExportUtil.getContainerChildren(curPage);
				// stopRequested is checked before each top-level object, so killThread's join
				// returns soon after the object currently being built.
				for (int i = 0; !stopRequested&& i < count; i++)
                {
                    JRObjectResult ddo = (JRObjectResult)list.get(i);
                    int objType = ddo.getObjectType();
					// follow references until the referenced object is reached
					while(objType == 8192)
					{
						DSReference rf = (DSReference)ddo;                        
						ddo = rf.getRefData();
                        objType = ddo.getObjectType();
					}
					// Any type with the 0x200 bit set is built as a section, unless its Invisible
					// property is true. A failure while building one section is reported and sets
					// STATUS_ERROR, but the remaining objects are still built.
					if ((objType & 0x200) == 0x200)
    			    {                            
	                    DSSection section = (DSSection)ddo;
    	                if (getBooleanPropertyByName(section, "Invisible"))
    	                        continue;
						Rectangle r = section.getBounds();
						try
						{
							JReportContainer container = (JReportSection)createRenderObject(section);                         
	                        container.setProperty(section);
	                        container.setBounds(r);
	                        container.createChildren(section);
	                        // Sections and bodies are inserted at index 0 while shapes and tables
	                        // are appended. paint walks the children from the last index down, so
	                        // it meets appended objects in reverse order and then sections and
	                        // bodies in page order; for example, objects S1, S2, T, S3 are stored
	                        // as S3, S2, S1, T and visited as T, S1, S2, S3.
	                        viewerClient.add(container, 0);
						}
				        catch (JRInterruptedException e) {
			                if (JRLog.isError(2))
			                    JRLog.error(2, "JRInterruptedException", e);
			                throw e;
			            }
			            catch (Exception e)
			            {
			                ViewerTools.reportError(2401511,e);
			                this.status=STATUS_ERROR;
			            }
			        }
                    else if (objType==262177) 	
                    {
                        DSBody dsBody = (DSBody)ddo;
                        JReportBody body = (JReportBody)createRenderObject(dsBody);
                        // The content-size mode is passed to the body before setProperty and
                        // createChildren run.
                        body.setLCView(changeContentsSize);
                        body.setProperty(dsBody);
                        body.setBounds(dsBody.getBounds());
                        body.createChildren(dsBody);
                        viewerClient.add(body, 0);
                    }
                    else if (objType==18 ||
							 objType==19 ||
							 objType==20 ||
							 objType==22 ||
							 objType==23)
						{
							DSShape shape = (DSShape)ddo;
							JRObjectRender viewObj = ViewerTools.getShapeViewObject(shape,res);
							if (viewObj!=null)
								viewerClient.add((Component)viewObj);
						}
                    else if (objType==16385)
                    {
						DSTable table=(DSTable)ddo;
						JReportContainer container = (JReportTable)createRenderObject(table);
						container.setProperty(table);
                        container.setBounds(table.getBounds());
                        container.removeAll();

                        Vector children = table.getChildren();
						for (int j = 0; j < children.size(); ++j)
                        {
							DSColumn column = (DSColumn)children.elementAt(j);
							JReportColumn view = (JReportColumn)createRenderObject(column);
                            if (view != null) {
                            	view.setProperty(column);    
                                view.setBounds(column.getBounds());
                                container.add(view);
                            }                            
                        }                        
                        viewerClient.add(container);
                    }                        
                    
                }
                long t2=System.currentTimeMillis();
                // Static, so it sums the build time of every viewer.
                buildTime+=t2-t1;
        }

        /**
         * Recycles each top-level tree without removing anything from its container; clear removes
         * the components afterwards.
         */
        public void freeViewerObject()
        {
                for (int i=0; i<viewerClient.getComponentCount(); ++i)
                        recycleTree(viewerClient.getComponent(i));
        }

        /**
         * Post-order walk: every descendant is handed to ViewerRecycler before its parent.
         */
        private void recycleTree(Component parent)
        {
                if (parent instanceof Container)
                {
                        Container c=(Container)parent;
                        for (int i=0;i<c.getComponentCount();++i)
                        {
                                recycleTree(c.getComponent(i));
                        }
                }
                ViewerRecycler.recycleObject(parent);
        }
        boolean isEnabled(String property){
            return true;
        }
        /**
         * A section with no group value is named "Report"; otherwise the value's string form is
         * used.
         */
        public String getDSSectionName(DSSection secMark){
                String name;
                if(secMark.groupValue==null)
                    name="Report";
                else
                    name = secMark.groupValue.toString();
                return name;
        }

    /**
     * Asks curComm for the drill-down page of the clicked section, keyed by the data stream's sub
     * index, the local page number, the record and template indexes and the BranchIdx property,
     * and passes it to the drill-down implementer. The card label is the localized null text when
     * the group value is null, otherwise its string. Nothing happens when no implementer is set.
     */
    public void drillDown(String name, DSSection sectionMark) throws JRStopEngineException
    {
        if (this.drillDownImplement!=null)
        {
            Communicator comm = curComm;
            int subType = sectionMark.getDataStream().getSubIndex();
            DSPage page = comm.getDrillDownPage(subType, curPageNumber,
									sectionMark.getRecordIndex(),
                                      sectionMark.getTemplateIndex(),
                                      getIntPropertyByName(sectionMark, "BranchIdx"),
									sectionMark);
            this.drillDownImplement.addDrillDownCard(page, name,
                         sectionMark.groupValue == null ? JViewResource.getMessage("TV_NULL") :
                         getDSSectionName(sectionMark), dataStream );    
        }
    }
        /**
         * URL-style chart drill-down: the URL is handed to an IEExecuter with no other arguments.
         */
        public void drilldownInChart(String url, DSSection sectionMark){
			IEExecuter ie = new IEExecuter();
			ie.execute(null, null, url);
        }
        /**
         * Command-style chart drill-down. BranchIdx is read straight from the section's template
         * and must hold an Integer. The card type is the Group property of the first object when
         * its type is 0x0203, otherwise of the last object when its type is 0x0206, and empty
         * otherwise; a null page adds no card.
         */
        public void drilldownInChart(String command, String value, DSSection sectionMark) throws JRStopEngineException{        
            if (this.drillDownImplement!=null)
            {
                Communicator comm = curComm;
                int subType = sectionMark.getDataStream().getSubIndex();
                int branchIndex = ((Integer)(sectionMark.getTemplate()).getPropertyByName("BranchIdx").getObject()).intValue();
                DSPage page = comm.getDrillDownPage(subType, curPageNumber,
                                          sectionMark.getRecordIndex(),
                                          sectionMark.getTemplateIndex(),
                                          branchIndex,
                                          sectionMark.getObjectType(), 
                                          command ,value, 
                                          sectionMark);
                if(page!=null){
	                String type = "";
	                JRObjectResult ro = page.getObject(0);
					if(ro.getObjectType()== 0x0203)                                
		                 type = getStringPropertyByName(ro, "Group");
					else {
						ro = page.getObject(page.size()-1);					
						if(ro.getObjectType()== 0x0206)
				        	type = getStringPropertyByName(ro, "Group");
					}
	                this.drillDownImplement.addDrillDownCard(page, type, value, dataStream );    
                }
            }                
        }       

        /**
         * Selection state. selecting runs from a left-button press until clearSelection;
         * selectStart is the press point; selectionRect is the highlighted area in this
         * component's coordinates; selectedFields holds the selected fields ordered by y, then x.
         */
        boolean selecting=false;
        Rectangle selectionRect=null;
        Point selectStart=null;
        Vector selectedFields=null;
        /**
         * A press clears the old selection, starts a new one for the left button, and takes focus
         * so Ctrl+C reaches processKeyEvent. A release over a link component jumps to the linked
         * communicator's page, and every release repaints. The event always goes on to super.
         */
        protected void processMouseEvent(MouseEvent me)
        {
                int eid=me.getID();
                if(eid==MouseEvent.MOUSE_PRESSED)
                {
                        clearSelection();
                        int modifiers=me.getModifiers();
                        if ((modifiers & InputEvent.BUTTON1_MASK)>0)
                        {
                                selectStart=me.getPoint();
                                selecting=true;
                        }
                        requestFocus();
                }
                else if(eid==MouseEvent.MOUSE_RELEASED)
                {
                    // cursorTarget is set only while the pointer rests over a link component, so a
                    // release with it set counts as a click on that link.
                    if(cursorTarget!=null)
                    {
                            JRObjectLinkRender lkRender = (JRObjectLinkRender)cursorTarget;
                            JRObjectResult proper =(JRObjectResult)(lkRender.getProperties());

							// -1 means the link does not target a linked communicator; no jump is
							// made in that case here.
							int comm=proper.getLinkComm();
							int newRepIdx=-1;
							if (comm!=-1)
								try {
									Communicator lcomm=curComm.getLinkedComm(comm);
									newRepIdx=lcomm.getLinkedPage(proper.getLinkCondition());
							} catch (JRStopEngineException e) {
								status=STATUS_STOP;
								JRLog.error(131600, me);
								
							}
                            // Puts back the pointer's earlier cursor before refresh tears down and
                            // recycles the components.
                            restoreCursor();
							
                            // A jump is made only for a linked communicator index and a positive
                            // page found in it.
                            if (comm != -1 && newRepIdx>0){
    							try {
									setPage(newRepIdx, curComm.getLinkedComm(comm));
		                        	refresh();
								} catch (JRStopEngineException e) {
									status=STATUS_STOP;
									ViewerTools.reportError(131600,e);									
								}
							}
                            
                    }
                    repaint();
                }
                super.processMouseEvent(me);
        }
        
        /**
         * Acts only when a cursor was saved and the target no longer shows it; savedCursor and
         * cursorTarget are always set together in processMouseMotionEvent, so cursorTarget is
         * non-null whenever savedCursor is.
         */
        private void  restoreCursor()
        {
            if (savedCursor != null && !savedCursor.equals(cursorTarget.getCursor()))
            {
                cursorTarget.setCursor(savedCursor);
                savedCursor = null;
                cursorTarget = null;
            }
        }

        /**
         * A drag with a selection in progress recomputes the selected fields and redraws the
         * highlight. A move over a link gives that component a hand cursor, restoring the previous
         * link's cursor first, and a move elsewhere restores the cursor.
         */
        protected void processMouseMotionEvent(MouseEvent me)
        {
                if (me.getID()==MouseEvent.MOUSE_DRAGGED)
                {
                        if (selecting)
                        {
                                Point p=me.getPoint();
                                // Created or emptied on each drag event, because selectArea fills
                                // it from scratch.
                                if (selectedFields==null)
                                        selectedFields=new Vector();
                                else
                                        selectedFields.removeAllElements();

                                // Also fills selectedFields and returns their bounding box, not
                                // the raw drag rectangle, whenever at least one field was
                                // collected.
                                Rectangle newrect=selectArea(selectStart, p);

                                // Only fields the drag touches cause a redraw. The XOR fill is
                                // painted once to erase the old rectangle and once more to draw
                                // the new one, so both paintSelection() calls are needed, in this
                                // order.
                                if (newrect.equals(selectionRect)==false && selectedFields.size()>0)
                                {
                                        Graphics g=getGraphics();
                                        try
                                        {
                                                paintSelection(g);
                                                selectionRect=newrect;
                                                paintSelection(g);
                                        }finally{g.dispose();}
                                }
                        }
                }
                else if (me.getID()==MouseEvent.MOUSE_MOVED)
                {
                        // The search starts at this viewer and descends through whichever nested
                        // container is under the pointer.
                        Component targetDsp=findLinkComponent(this,me.getPoint());
                        if (targetDsp!=null)
                        {
                            if (targetDsp!=cursorTarget)
                            {
                                if (cursorTarget!=null)
                                    restoreCursor();
                                savedCursor=targetDsp.getCursor();
                                targetDsp.setCursor(new Cursor(Cursor.HAND_CURSOR));
                                cursorTarget=targetDsp;
                            }
                            super.processMouseMotionEvent(me);
                            return;
                        }
                        else
                        {
                            restoreCursor();
                        }
                }
                super.processMouseMotionEvent(me);
        }


        /**
         * Source of the temporary shortcut files that followLink writes on Windows NT.
         */
        TempFile urlFile=new TempFile("","~url","url");

        /**
         * Shared by all viewers; it is created on the first failed browser launch and reused
         * afterwards.
         */
        static HelpFrame helpFrame=null;
        
        /**
         * A link to a linked communicator jumps there when the lookup gives a positive page. Any
         * other link is resolved to a URL through curComm and opened by the system shell on
         * Windows NT or by browserPath elsewhere. Interruptions are rethrown; other failures set
         * STATUS_ERROR, are reported, and the URL is shown in the help frame.
         */
        void followLink(JRObjectResult data)
        throws JRStopEngineException
        {
		int comm=data.getLinkComm();
		int newRepIdx=-1;
		if (comm!=-1)
		{
			Communicator lcomm=curComm.getLinkedComm(comm);
			newRepIdx=lcomm.getLinkedPage(data.getLinkCondition());
			if(newRepIdx>0)
			{
				setPage(newRepIdx, lcomm);
				refresh();
			}
		}
            else
            {
                    String url = (curComm==null)?null:curComm.getLinkedInfo(data.getLinkCondition());
                    if (url!=null)
                    {
                            try
                            {
                                    Runtime run=Runtime.getRuntime();
                                    // On Windows NT the URL is written to a temporary shortcut
                                    // file, which is opened through "cmd /c start". The file is
                                    // deleted only after that process ends and a further wait of
                                    // up to 3000 ms.
                                    if (SystemTools.isWinNT)
                                    {
                                            // open the link through a temporary Internet shortcut file
                                            File f=urlFile.createTempFile();
                                            FileOutputStream out=new FileOutputStream(f);
                                            PrintWriter pr=new PrintWriter(out);
                                            pr.println("[InternetShortcut]");
                                            // singleLine strips line breaks so the URL stays on
                                            // the single URL= line of the line-based file.
                                            pr.println("URL="+singleLine(url));
                                            pr.println("Modified=F0DB6E5C9293BE0179");
                                            pr.close();
                                            out.close();
                                            Process p=run.exec("cmd /c start "+f.getAbsolutePath());
                                            p.waitFor();
                                            // wait needs this object's monitor, hence the
                                            // synchronized block; an interruption is rethrown and
                                            // any other exception from the wait is ignored.
                                            synchronized (this)
                                            {
                                                    try
                                                    {
                                                            wait(3000);
                                                    }
							catch (JRInterruptedException e) {
                                                                if (JRLog.isError(2))
                                                                    JRLog.error(2, "JRInterruptedException", e);
                                                                throw e;
                                                        }catch (Exception e){}
                                            }
                                            f.delete();
                                    }
                                    else if (browserPath!=null)
                                    {
                                            // The browser command is split into arguments and the
                                            // URL is added as the last one; see browserCommand.
                                            Process p=run.exec(browserCommand(browserPath, url));
                                            p.waitFor();
                                    }
                                    else
                                    {
                                            ViewerTools.showMessage(2401522);
                                    }
                            }
				catch (JRInterruptedException e) {
                                if (JRLog.isError(2))
                                    JRLog.error(2, "JRInterruptedException", e);
                                throw e;
                            }
                            catch (Exception e)
                            {
	                            status=STATUS_ERROR;
                                ViewerTools.reportError(2401513,e);
                                try
                                {
                                    if( helpFrame==null)
                                        helpFrame = new HelpFrame();
                                    helpFrame.setLocation(new URL(url));
                                }
                                catch (IOException ex)
                                {
                                        ViewerTools.reportError(2401514,ex);
                                }
                            }
                    }
            }
        }
        /**
         * Splits the browser command on whitespace and adds the URL as one more argument. For
         * example, browser "/usr/bin/viewer --new" and URL u give {"/usr/bin/viewer", "--new", u};
         * a URL containing spaces stays a single argument.
         */
        private static String[] browserCommand(String browser, String url)
        {
                StringTokenizer st=new StringTokenizer(browser);
                String[] cmd=new String[st.countTokens()+1];
                int i=0;
                while (st.hasMoreTokens())
                        cmd[i++]=st.nextToken();
                cmd[i]=url;
                return cmd;
        }

        /**
         * Removes every CR and LF and keeps all other characters; for example "a\r\nb" becomes
         * "ab".
         */
        private static String singleLine(String s)
        {
                StringBuffer sb=new StringBuffer(s.length());
                for (int i=0; i<s.length(); ++i)
                {
                        char c=s.charAt(i);
                        if (c!='\r' && c!='\n')
                                sb.append(c);
                }
                return sb.toString();
        }

        /**
         * For a communicator link, true when curComm is set, the linked communicator exists and
         * its page lookup gives 0 or more. For any other link, true when curComm has link info for
         * the condition.
         */
        boolean hasLink(JRObjectResult data)
        {
        	boolean exist=false;
        
			int comm=data.getLinkComm();
			if (comm!=-1)
			{
				if(this.curComm!=null){
					Communicator lcomm=curComm.getLinkedComm(comm);
					if( lcomm!= null)
					{
						int newRepIdx=0;
						try {
							newRepIdx = lcomm.getLinkedPage(data.getLinkCondition());
						} catch (JRStopEngineException e) {
							status=STATUS_STOP;
							JRLog.error(131600,e);
						}
						if(newRepIdx>=0)
							exist=true;
					}
				}
			}
			else
			{
			    String url = (curComm==null)?null:curComm.getLinkedInfo(data.getLinkCondition());
			    if(url!=null)
				exist=true;
			}
			return exist;
        }
        

        
        /**
         * Returns the deepest link component under p, or null. A JRObjectLinkRender counts as a
         * link when its properties are a JRObjectResult with a link page or link communicator
         * other than -1. Otherwise the search descends into the container under p, with p moved
         * into that container's coordinates.
         */
        private Component findLinkComponent(Container component, Point p)
        {
            Component dspComp=component.getComponentAt(p);
            if (dspComp!=null)
            {
                if (dspComp instanceof JRObjectLinkRender){
                        PropertySetable data=((JRObjectLinkRender)dspComp).getProperties();
                        if (data!=null && data instanceof JRObjectResult){
                        		JRObjectResult r =(JRObjectResult)data;
                        		if(r.getLinkPage()!=-1|| r.getLinkComm()!= -1)
	                                return dspComp;
				}
                }
                // getComponentAt returns the container itself when no child holds the point, so
                // comparing with component ends the recursion there.
                if (dspComp instanceof Container  && dspComp!=component)
                {
                    Container container=(Container)dspComp;
                    Point loc = dspComp.getLocation();
                    loc.x=p.x-loc.x;
                    loc.y=p.y-loc.y;
                    return findLinkComponent(container, loc);
                }
                else
                    return null;
            }
            else
            {
                return null;
            }
        }
        /**
         * Ctrl+C copies the current selection; every key event still goes on to super.
         */
        protected void processKeyEvent(KeyEvent e)
        {
                int id=e.getID();
                if (id==KeyEvent.KEY_PRESSED)
                {
                        if (e.isControlDown() && e.getKeyCode()==KeyEvent.VK_C)
                                copySelection();
                }
                super.processKeyEvent(e);
        }

        /**
         * Copies the selected fields as tab-separated rows. Because selectedFields is ordered by
         * y, a field joins the current row while its top lies above the bottom of the row's first
         * field, and is placed in the row by x. For example, A(x10,y0,h10), B(x0,y2) and C(x0,y20)
         * give "B\tA\nC\n". A row is written when a field starts a new row or the last field is
         * reached.
         */
        public void copySelection()
        {
                int count=selectedFields==null?0:selectedFields.size();
                if (count>0)
                {
                        Clipboard cb=Toolkit.getDefaultToolkit().getSystemClipboard();
                        String fds="";
                        Rectangle line=null;
                        Vector row=new Vector();
                        for (int i=0; i<count; ++i)
                        {
                                JReportField fd=(JReportField)selectedFields.elementAt(i);
                                Rectangle b=fd.mapBoundsToBoard();

                                if (line==null)
                                {
                                        line=b;
                                        row.addElement(fd);
                                }
                                else if (b.y<line.y+line.height)
                                {
                                        // keep the fields of a row ordered by x
                                        int insertIndex=0, lop=0, bop=row.size();
                                        // Binary search for the first row position whose x is at
                                        // least the new field's x, so a field with an equal x goes
                                        // before the existing one.
                                        while (lop!=bop)
                                        {
                                                insertIndex=(lop+bop)/2;
                                                Rectangle bz=((TransparentPeer)row.elementAt(insertIndex)).mapBoundsToBoard();
                                                if (b.x>bz.x)
                                                        lop=++insertIndex;
                                                else
                                                        bop=insertIndex;
                                        }
                                        row.insertElementAt(fd, insertIndex);
                                }

                                if (b.y>=line.y+line.height || i==count-1)
                                {
                                        int ksize=row.size();
                                        for (int k=0; k<ksize; ++k)
                                        {
                                                JReportField rowField=(JReportField)row.elementAt(k);
                                                fds+=(k==0?"":"\t")+rowField.text;
                                        }
                                        fds+="\n";
                                        // When the last field starts a row of its own, the loop is
                                        // ending, so its text is written directly as a final line
                                        // instead of starting a new row.
                                        if (i==0 || i!=count-1 || b.y<line.y+line.height)
                                        {
                                                row.removeAllElements();
                                                line=b;
                                                row.addElement(fd);
                                        }
                                        else
                                                fds+=(fd.text+"\n");
                                }
                        }

                        // No clipboard owner is registered, so no ownership-lost callback is made.
                        cb.setContents(new StringSelection(fds), null);
                }
        }


        /**
         * Maps the drag corners to board coordinates and collects the fields inside top-level
         * TContainer children that the drag touches. It then replaces the rectangle with the
         * bounding box of those fields. Every child of viewerClient must be a TransparentPeer, and
         * selectedFields must be non-null and empty, since fields are inserted into it. With no
         * field collected, the normalized drag rectangle is returned.
         */
        private Rectangle selectArea(Point p1, Point p2)
        {
                Point np1=mapToBoard(p1.x, p1.y);
                Point np2=mapToBoard(p2.x, p2.y);

                Rectangle newSelectionRect=new Rectangle(Math.min(np1.x, np2.x), Math.min(np1.y, np2.y), Math.abs(np1.x-np2.x), Math.abs(np1.y-np2.y));
                for (int i=0; i<viewerClient.getComponentCount(); ++i)
                {
                        TransparentPeer comp=(TransparentPeer)viewerClient.getComponent(i);
                        Rectangle compRect=comp.mapBoundsToBoard();
                        if (comp instanceof TContainer && compRect.intersects(newSelectionRect))
                        {
                                TContainer container=(TContainer)comp;
                                collectFieldsInRect(newSelectionRect, container, selectedFields);
                        }
                }

                for (int i=0; i<selectedFields.size(); ++i)
                {
                        Rectangle selRect=((TransparentPeer)selectedFields.elementAt(i)).mapBoundsToBoard();
                        if (i==0)
                        {
                                np1.x=selRect.x;
                                np1.y=selRect.y;
                                np2.x=selRect.x+selRect.width;
                                np2.y=selRect.y+selRect.height;
                        }
                        else
                        {
                                np1.x=Math.min(selRect.x, np1.x);
                                np1.y=Math.min(selRect.y, np1.y);
                                np2.x=Math.max(selRect.x+selRect.width, np2.x);
                                np2.y=Math.max(selRect.y+selRect.height, np2.y);
                        }
                }
                newSelectionRect.x=np1.x;
                newSelectionRect.y=np1.y;
                newSelectionRect.width=np2.x-np1.x;
                newSelectionRect.height=np2.y-np1.y;

                // The result is mapped back to component coordinates, because paintSelection() paints
                // selectionRect with this component's Graphics.
                mapToComp(newSelectionRect);

                return newSelectionRect;
        }

        /**
         * Recurses into any nested container that intersects rect and inserts each intersecting
         * JReportField by binary search, ordered by y and then x. For example, fields at (5,10),
         * (0,10) and (0,3) end up in the order (0,3), (0,10), (5,10).
         */
        private void collectFieldsInRect(Rectangle rect, TContainer container, Vector vect)
        {
                for (int i=0; i<container.getComponentCount(); ++i)
                {
                        if (container.getComponent(i) instanceof TransparentPeer)
                        {
                                TransparentPeer comp=(TransparentPeer)container.getComponent(i);
                                Rectangle rc=comp.mapBoundsToBoard();
                                if (rc.intersects(rect))
                                {
                                        if (comp instanceof TContainer)
                                        {
                                                collectFieldsInRect(rect, (TContainer)comp, vect);
                                        }
                                        else
                                        {
                                                if (comp instanceof JReportField)
                                                {
                                                        // keep the fields ordered by y, then by x
                                                        int pos=0;
                                                        int lop=0, bop=vect.size();
                                                        while (lop!=bop)
                                                        {
                                                                pos=(lop+bop)/2;
                                                                Rectangle fr=((TransparentPeer)vect.elementAt(pos)).mapBoundsToBoard();
                                                                if (rc.y>fr.y || (rc.y==fr.y && rc.x>fr.x))
                                                                        lop=++pos;
                                                                else
                                                                        bop=pos;
                                                        }
                                                        vect.insertElementAt(comp, pos);

                                                }
                                        }
                                }
                        }
                }
        }

        /**
         * Paints the XOR highlight once more to erase it from the screen, but only while a
         * selection is active, then drops all selection state.
         */
        private void clearSelection()
        {
                if (selecting)
                {
                        Graphics g=getGraphics();
                        try
                        {
                                paintSelection(g);
                        }
                        finally
                        {
                                g.dispose();
                        }
                }
                selectionRect=null;
                selectedFields=null;
                selecting=false;
        }

        /**
         * XOR fill: painting the same rectangle twice restores the original pixels, which is how
         * the highlight is erased and redrawn without a full repaint.
         */
        private void paintSelection(Graphics g)
        {
                if (selectionRect!=null && !selectionRect.isEmpty())
                {
                        g.setXORMode(Color.darkGray);
                        g.setColor(Color.black);
                        g.fillRect(selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height);
                        g.setPaintMode();
                }
        }

        /**
         * Paints in a fixed order. First the header background and dashed margin lines outside the
         * client, then, clipped to the client, any tables, section fill patterns and other plain
         * components. Next come the interiors of erasable lines and boxes with the containers,
         * then the line shapes and the table interior, and finally the overlay text and the
         * selection. The caller's clip is restored at the end.
         */
        public void paint(Graphics g)
        {
                if (JRLog.isTrace(4))
                        JRLog.trace(4,5401503,new Integer(curPageNumber));

			if (g instanceof Graphics2D) {
				Graphics2D g2d=(Graphics2D)g;
				// Fractional font metrics are turned on whenever the Graphics supports hints, so
				// text is measured the same way on every paint.
				g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
					RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			}

                        Insets v_insets=getInsets();
                        Rectangle v_bounds=getBounds();
							Rectangle xpss=g.getClipBounds();
                        Rectangle v_client=viewerClient.getBounds();

                if (JRLog.isTrace(4))
                {
                        JRLog.trace(4, 5401504, v_bounds);
                        JRLog.trace(4, 5401505, viewerClient);
                }


                        //deal with details of background.
                        if (false==changeContentsSize){
                                try{
                                    // A missing header entry at index 0 throws
                                    // ArrayIndexOutOfBoundsException, which is ignored, leaving
                                    // the background unfilled.
                                    if (null!=curComm.getHeaderInfo(0).background){
                                            g.setColor(curComm.getHeaderInfo(0).background);
                                            g.fillRect(v_insets.left, v_insets.top, v_bounds.width-1-v_insets.left-v_insets.right,
                                                       v_bounds.height-1-v_insets.top-v_insets.bottom);
                                    }
                                }catch (ArrayIndexOutOfBoundsException e){
                                    ;}
                            if (marginShown)
                            {        //and deal with margin line.
                                    // A side's dashes are drawn unless the client starts at the
                                    // inset and fills the whole inner height, or width for the
                                    // left side. Each dash is 4 px long and starts every 8 px; for
                                    // example, with a left inset of 0, dashes run 0–4, 8–12, 16–20
                                    // and so on.
                                    boolean showtop=!(v_client.y<=v_insets.top &&
                                                                            v_client.height>=v_bounds.height-v_insets.top-v_insets.bottom);
                                    boolean showleft=!(v_client.x<=v_insets.left
                                                                            && v_client.width>=v_bounds.width-v_insets.left-v_insets.right);


                                    if (marginColor!=null)
                                    {
                                            g.setColor(marginColor);
                                            if (showtop)
                                                    for (int x=v_insets.left; x<v_bounds.width-1-v_insets.left-v_insets.right; x+=8)
                                                    {
                                                            if (v_client.y>v_insets.top)
                                                                    g.drawLine(x, v_client.y-1, x+4, v_client.y-1);
                                                            if (v_client.height<v_bounds.height-v_insets.top-v_insets.bottom)
                                                                    g.drawLine(x, v_client.y+v_client.height, x+4, v_client.y+v_client.height);
                                                    }
                                            if (showleft)
                                                    for (int y=v_insets.top; y<v_bounds.height-1-v_insets.top-v_insets.bottom; y+=8)
                                                    {
                                                            if (v_client.x>v_insets.left)
                                                                    g.drawLine(v_client.x-1, y, v_client.x-1, y+4);
                                                            if (v_client.width<v_bounds.width-v_insets.left-v_insets.right)
                                                                    g.drawLine(v_client.x+v_client.width, y, v_client.x+v_client.width, y+4);
                                                    }
                                    }
                            }
                        }
                        // Later drawing is limited to the part of the repaint area covered by the
                        // client.
                        Rectangle clip=xpss.intersection(v_client);
                        g.setClip(clip);
                        if (JRLog.isTrace(4))
                                JRLog.trace(4, 5401506,g.getClipBounds());

                try
                {
                        int count=viewerClient.getComponentCount();
                        Vector lines=new Vector();
                        Vector containers=new Vector();
                        JReportTable JReportTable=null;
                        // Child bounds are relative to viewerClient, so the client origin is added
                        // before testing against the clip. Hidden children and children outside
                        // the clip are skipped.
                        for (int i = count - 1; i >= 0; --i) {
                            Component comp = viewerClient.getComponent(i);
                            Rectangle b = comp.getBounds();
                            b.x+=v_client.x;
                            b.y+=v_client.y;
                            if (!comp.isVisible()) continue;
                            if (clip!=null && clip.intersects(b)) {
			        // The variable is overwritten for each table met, so when several tables
			        // intersect the clip, the one at the lowest index is the one painted below;
			        // its width also becomes fillWidth for the sections visited after it.
			        if (comp instanceof JReportTable) {
                                    fillWidth = b.width;
				    JReportTable = (JReportTable)comp;
                                    // An erasable table first gets its background filled over its
                                    // visible part.
                                    if (((TransparentPeer)comp).hasEraser()) {
					Rectangle rxzrz=clip.intersection(b);
					g.setColor(comp.getBackground());
					g.fillRect(rxzrz.x, rxzrz.y, rxzrz.width, rxzrz.height);
                                    }
                                }
				else if(comp instanceof JReportContainer){
                                    if (comp instanceof JReportSection) {
					// A section's fill pattern is painted over its visible part, and the section
					// receives the current table width once a table has been met.
					FillPatternProperties fpp = ((JReportSection)comp).getFillProp();
					if(fpp != null)
						new FillPatternAdapter(fpp).fillPattern(g, clip.intersection(b));
                                        if (this.fillWidth != -1)
					    ((JReportSection)comp).setFillWidth(fillWidth);
                                    }
                                    containers.addElement(comp);
                                }
				else{
                                    // Boxes and lines are held back for the layered passes below;
                                    // any other plain component is painted at once.
                                    if (comp instanceof JReportGTBox || comp instanceof JReportLine) {
					lines.addElement(comp);
                                    }
                                    else{
                                        ViewerTools.paintComponent(comp,g);
                                    }
				}
                            }
			}

                        if (JReportTable!=null) {
                            Rectangle b = JReportTable.getBounds();
                            b.x+=v_client.x;
                            b.y+=v_client.y;
                            // create moves the origin to the component's top-left corner and clips
                            // to its bounds, so each component paints in its own coordinates; the
                            // copy is disposed in finally.
                            Graphics gz=g.create(b.x, b.y, b.width, b.height);
			    try {
                            	JReportTable.paint(gz);
			    }
			    finally {
				gz.dispose();
			    }
			}

                        //draw background of lines and containers.
                        int l_size=lines.size();
                        int c_size=containers.size();
                        // One index covers lines first, then containers. Only lines with an eraser
                        // have their interiors painted here, so the containers painted after them
                        // cover those interiors.
                        for (int i = 0; i < l_size+c_size; ++i)
                        {
                            Component comp;
                            if(i<l_size){
                                comp = (Component)lines.elementAt(i);
                                if(((TComponent)comp).hasEraser()==false)
                                    continue;
                            }else{
                                comp = (Component)containers.elementAt(i-l_size);
                            }
                            Rectangle b = comp.getBounds();
                            b.x+=v_client.x;
                            b.y+=v_client.y;
                            Graphics gz=g.create(b.x, b.y, b.width, b.height);
			    try {
                                if(i<l_size)
                                    ((FigurePeer)comp).paintInterior(gz);
                                else
                                    comp.paint(gz);
			    }finally {
				gz.dispose();
			    }
                        }
                        //draw contents of lines.
                        for (int i=0; i<l_size; ++i)
                        {
                                TComponent comp = (TComponent)lines.elementAt(i);
                                Rectangle b = comp.getBounds();
                                b.x+=v_client.x;
                                b.y+=v_client.y;
                                Graphics gz=g.create(b.x, b.y, b.width, b.height);
				try {
                                    ((FigurePeer)comp).paintShape(gz);
				}finally {
				    gz.dispose();
				}
                        }

                        // The table interior is painted last among the components, on top of
                        // everything else.
                        if(JReportTable!=null){
                            if (JReportTable.isVisible()){
                                Rectangle b = JReportTable.getBounds();
                                b.x+=v_client.x;
                                b.y+=v_client.y;
                                Graphics gz=g.create(b.x, b.y, b.width, b.height);
                                try {
                                    JReportTable.paintInterior(gz);
                                }finally {
                                    gz.dispose();
                                }
                            }
                        }
                }
		catch (JRInterruptedException e) {
                    if (JRLog.isError(2))
                        JRLog.error(2, "JRInterruptedException", e);
                    throw e;
                }
		catch (Exception e)
                {
                        this.status=STATUS_ERROR;
                        ViewerTools.reportError(2401516,e);
                }
                try {
                    // When the data stream at index 0 reports 1 from ie(), overlay text is drawn
                    // starting two inches right and one inch below the client origin.
                    if(((DataStream)curComm.getDataStream(0)).ie()==1){
                        drawWatermark(g, v_client.x + Unit.convertInchToPixel(2.0), v_client.y+ Unit.convertInchToPixel(1.0));
                    }
                } catch (JRStopEngineException e) {
                    this.status=STATUS_STOP;
                    ViewerTools.reportError(131600,e);
                }
                // Painted after the content so the XOR highlight sits on top, letting later XOR
                // paints erase it again.
                paintSelection(g);
                g.setClip(xpss);
        }

        /**
         * Builds the view component for a page object through ViewerTools, passing false.
         */
        static JRObjectRender createRenderObject(JRObjectResult data){
            return ViewerTools.createViewObject(data, false);
        }

	/**
	 * Drops the page, data stream, listeners and communicators. viewerClient becomes null, so the
	 * viewer must not be built, laid out or painted after this call.
	 */
	public void clearMem()
	{
		curPage = null;
        if(dataStream!=null)
        {
            dataStream.clearMem();
            dataStream = null;
        }
        curPageNumber = 1;

		if(viewerClient!=null) 
		{
			viewerClient.removeAll();
			viewerClient = null;
		}
		if(thread!=null)
			thread.stop();
		drillDownImplement=null;
        showPageNumberImplement=null;
		curComm=null;
		mainComm=null;						
    		sizeChangedListener=null;
		if(clickListeners!=null)
		{
			clickListeners.removeAllElements();
			clickListeners=null;
		}
		undoRedoListener=null;
		try{finalize();}catch(Throwable e){}
	}

	/**
	 * Forwards the record to every registered listener, in the order they were added.
	 */
	public void clickOnField(Record record)
	{
		if (clickListeners!=null)
			for (int i=0; i<clickListeners.size(); ++i)
				((ClickActionListener)clickListeners.elementAt(i)).clickOnField(record);
	}

        /**
         * Both stacks hold int[3] entries {global page, scroll x, scroll y}. doSaveUndoRedoInfo is
         * false only while undo or redo navigate, so their page changes neither push undo entries
         * nor clear the redo stack.
         */
        private Stack undoStack=new Stack();
        private Stack redoStack=new Stack();
        protected boolean doSaveUndoRedoInfo=true;

	/**
	 * Without a size listener the scroll slots stay 0.
	 */
	private int[] captureState()
	{
		int[] state=new int[3];
		state[0]=getCurrentPageNumber();
		if (sizeChangedListener!=null)
		{
			int[] pos=sizeChangedListener.getScrollPosition();
	                state[1]=pos[0];
	                state[2]=pos[1];
		}
		return state;
	}

	/**
	 * Any new navigation discards the redo history, and the listener gets both stack sizes, for
	 * example 3 and 0 after the third recorded move.
	 */
	private void pushUndo()
	{
		undoStack.push(captureState());		
		if (redoStack!=null)
			redoStack.removeAllElements();
		if (undoRedoListener!=null)
			undoRedoListener.afterDoAction(undoStack.size(),redoStack.size());
	}

	/**
	 * Saves the current state on the redo stack, goes to the stored page without recording, then
	 * restores the stored scroll position: the size listener receives the negated offsets through
	 * scrolls and the offsets themselves through setScrollPosition.
	 */
	public void undo() throws JRStopEngineException{
		if (!undoStack.empty())
		{
			int[] states=(int[])undoStack.pop();
			if (states!=null)
			{
				redoStack.push(captureState());
				doSaveUndoRedoInfo=false;
				gotoPage(states[0]);
				doSaveUndoRedoInfo=true;                                
				if (sizeChangedListener!=null)
				{
					sizeChangedListener.scrolls(-states[1],-states[2]);
					sizeChangedListener.setScrollPosition(states[1], states[2]);
				}
				if (undoRedoListener!=null)
					undoRedoListener.afterDoAction(undoStack.size(),redoStack.size());
			}
		}
	}

	/**
	 * Mirror of undo: the current state goes onto the undo stack and the popped redo entry is
	 * restored the same way.
	 */
	public void redo() throws JRStopEngineException
	{
		if (!redoStack.empty())
		{
			int[] states=(int[])redoStack.pop();
			if (states!=null)
			{
				undoStack.push(captureState());
				doSaveUndoRedoInfo=false;
				gotoPage(states[0]);
				doSaveUndoRedoInfo=true;
				if (sizeChangedListener!=null)
				{
					sizeChangedListener.scrolls(-states[1],-states[2]);
					sizeChangedListener.setScrollPosition(states[1], states[2]);
				}
				if (undoRedoListener!=null)
					undoRedoListener.afterDoAction(undoStack.size(),redoStack.size());
			}
		}
	}


	protected boolean getBooleanPropertyByName(JRObjectResult ddo, String name)
	{
		return CCUtil.getBooleanPropertyByName(ddo, name);
	}
	
	protected int getIntPropertyByName(JRObjectResult ddo, String name)
	{
		return CCUtil.getIntPropertyByName(ddo, name);
	}
	
	protected String getStringPropertyByName(JRObjectResult ddo, String name)
	{
		return CCUtil.getStringPropertyByName(ddo, name);
	}



	/**
	 * In content-size mode the rectangle is the first DSBody child's template Width and Height at
	 * the origin; otherwise it is the page's printable area. Either way it is scaled to res, and
	 * scaleRect receives a new Rectangle, not the page's own.
	 */
	private Rectangle printableBounds(DSPage curPage, int res)
	{
            if(changeContentsSize){
                Vector children = curPage.getChildren();
                DSBody body = new DSBody();
                for(int i=0;i<children.size();i++){
                    if(children.get(i) instanceof DSBody){
                        body = (DSBody)children.get(i);
                        break;
                    }
                }
                int w = ((Number)body.getTemplate().getPropertyByName("Width").getObject()).intValue();
                int h = ((Number)body.getTemplate().getPropertyByName("Height").getObject()).intValue();
                return ViewerTools.scaleRect(new Rectangle(0,0,w,h), res);
            }else{
                Rectangle p=curPage.getPrintableArea();
                return ViewerTools.scaleRect(new Rectangle(p.x, p.y, p.width, p.height), res);
            }
	}

	/**
	 * Places viewerClient at the printable area shifted by the insets and sizes this viewer to the
	 * page area scaled to res. For example, a printable area at (48,48) with 5 px left and top
	 * insets puts the client at (53,53).
	 */
	private void layoutPage(DSPage page, int res)
	{
                Insets insets=getInsets();


                Rectangle cl_bounds=printableBounds(page, res);//printable area constrained by page size.

                cl_bounds.x+=insets.left;
                cl_bounds.y+=insets.top;
		// When building for PS the client's bounds are left as they are.
		if (!isForPS)
		    viewerClient.setBounds(cl_bounds);

		Rectangle pageArea=page.getPageArea();
                Rectangle v_bounds=ViewerTools.scaleRect(new Rectangle(pageArea.x, pageArea.y, pageArea.width, pageArea.height), res);
                v_bounds.x+=insets.left;
                v_bounds.y+=insets.top;
                if (JRLog.isTrace(4))
                    JRLog.trace(4, 5401507, pageArea);
                if(changeContentsSize)
                    v_bounds = printableBounds(page, res);
                setSize(v_bounds.width, v_bounds.height);
	}
        private void drawWatermark(Graphics g, int x, int y){

            Rectangle clipBounds = g.getClipBounds();
                            int sizeLarge=20;
			    String watermark = "JReport Evaluation Copy";
			    String info1 = 
			    "To purchase contact "+JResource.getMessage("Sale");
			    String info2 = 
			    JResource.getMessage("SalePhone")+" / "+ JResource.getMessage("homeURL");
                            Font font = FontSets.getFont("*ArialNarrow", Font.PLAIN , sizeLarge);
                            Font smallFont = font.deriveFont((float)12);
			    int len=Toolkit.getDefaultToolkit().getFontMetrics(font).stringWidth(watermark);
			    int len_small1= Toolkit.getDefaultToolkit().getFontMetrics(smallFont).stringWidth(info1);
                            int len_small2= Toolkit.getDefaultToolkit().getFontMetrics(smallFont).stringWidth(info2);
			    int dy=Unit.convertInchToPixel(2.0);
			    int dx = Unit.convertInchToPixel(3.0);
                           g.setColor(Color.cyan);
                            // Reapplies the clip that was in force on entry.
                            g.setClip(clipBounds);
			    // repeat the watermark diagonally until the bottom of the clip is reached
			    while(true){
			    	g.setFont(font);
                            	Painter.drawText(g, watermark, x-len/2, y);
                            	g.setFont(smallFont);
                            	Painter.drawText(g, info1, x-len_small1/2, y+14);
                            	Painter.drawText(g, info2, x-len_small2/2, y+28);
                            	y+=dy;
                                x+=dx;
		                 if(y>=clipBounds.y+clipBounds.height)
		                 	break;

			    }
                
        }
	/**
	 * Read by layoutPage, which leaves viewerClient's bounds untouched while this is true.
	 */
	public void setIsForPS(boolean b) {
	    isForPS = b;
        }
}
