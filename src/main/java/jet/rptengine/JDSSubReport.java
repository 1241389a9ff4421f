/*
 * Lays out a subreport's result across report pages in one of two modes. In the buffered mode,
 * append streams content into an open page cache, breakPage closes each page into a
 * SubReportBuffer, and finish sizes the last page; split, nextPage and getSplittedComponentInPage
 * then hand the stored pages back in order. In the other mode, split cuts the subreport's own
 * section and group children at a requested extent. It builds one DSSubReport piece per page in
 * pageResults and copies spanning shapes and a table onto each committed piece. Both modes use
 * endYOfLast and startPage as the running page offset and the first page, and setDataContainer
 * must run before any buffer use.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;

import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSColumn;
import jet.datastream.DSGroup;
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.SubReportBuffer;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptColumn;
import jet.report.JetRptDataContainer;
import jet.report.JetRptFooterPanel;
import jet.report.JetRptGeometryObject;
import jet.report.JetRptHeaderPanel;
import jet.report.JetRptPageFooterPanel;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSection;
import jet.report.JetRptTable;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.JRInterruptedException;
import jet.util.TreeIterater;

public class JDSSubReport extends DSSubReport implements SplittableDSComponent
{
    /**
     * Set by setDataContainer. split takes pieces from its recycler, and getPreviousPart reads
     * earlier pages through its communicator.
     */
    private JReportEngine engine;
    /**
     * Passed to JRObjectResultCreater for every shape, table and header or footer section this
     * class creates.
     */
    private JReportEngine resultEngine;
    private JetRptReportPanel reportPanel;
    /**
     * The subreport's template. addTable reads denied fields and the doCLS flag for it, and
     * findSubReportInPage matches page results against it by identity.
     */
    private JetRptDataContainer dataContainer;
    /**
     * Geometry templates that attachSections turns into shapes. Each one is cast to JetRptSection
     * at both its top and bottom attach objects.
     */
    private Vector shapeTemplates;
    /**
     * The sentinels set here drive first-call logic later on. Integer.MIN_VALUE in hwh and fwh
     * means split has not summed the header and footer extents yet. A -1 in startPage, endYOfLast
     * and endRecord means nothing has been split or committed. A -1 in recordPos makes the first
     * append open a page marked as the first part at offset 0.
     */
    public JDSSubReport()
    {
        clonedShapes = new Vector();
        createdShapes = new Vector();
        dupShapes = new Vector();
        communicatorItems = new Vector();
        elementList = new Vector();
        valueTable = new Hashtable();
        hwh = -2147483648;
        fwh = -2147483648;
        communicatorEnabled = true;
        cacheSet = false;
        newPageSize = -1;
        startPage = -1;
        endYOfLast = -1;
        endRecord = -1;
        pageResults = null;
        engineChildren = null;
        groupStart = -1;
        groups = new Vector();
        hasPages = false;
        recordPos = -1;
        parameterKey = -1;
    }

    /**
     * Shapes created by attachSections and added as children of this subreport.
     */
    private Vector clonedShapes;
    private Vector communicatorItems;
    /**
     * copySpanningShapes scans createdShapes on each committed page for a copy whose top attach
     * point falls on that page. dupShapes holds shapes whose copy stopped short of the bottom
     * attach point, so every later page receives another copy until the bottom is reached.
     */
    private Vector createdShapes;
    private Vector dupShapes;
    private Vector elementList;
    private Hashtable valueTable;
    private int errorCode;
    private int findCount;
    private int finishCount;
    private int getCount;
    /**
     * horizontal picks whether width (true) or height is the extent that pages consume in split,
     * breakPage, append and finish. porien separately picks whether start positions and
     * page-relative offsets use x (true) or y.
     */
    public boolean horizontal;
    public boolean porien;
    /**
     * Header and footer handling in split runs only when this is true and horizontal equals
     * porien.
     */
    public boolean showHeaderFooter;
    public boolean lastFooter;
    /**
     * hwh and fwh cache the summed extents of the headers and footers along the paging axis. split
     * fills each one once, replacing the MIN_VALUE sentinel.
     */
    public int hwh;
    public int fwh;
    public int maxWH;
    public int pgWH;
    public int footerWH;
    /**
     * JDSSection lists that split sums into hwh and fwh. dup shares these lists with the copy
     * instead of cloning them.
     */
    public Vector headers;
    public Vector footers;
    /**
     * Running counters for split's header and footer handling. pageCounter counts trial calls.
     * blockedOffset grows by hwh on each trial after the first page, and bottomOffset grows by fwh
     * on each commit after the first page.
     */
    int pageCounter;
    int blockedOffset;
    int bottomOffset;
    /**
     * Set by a trial split once the room on the page covers the remaining extent. After that, no
     * extra footer space is reserved and no page footers are added.
     */
    boolean childrenFlag;
    boolean communicatorEnabled;
    /**
     * Page header and footer panel templates. split creates the headers on committed pages after
     * the first, and creates the footers while content still overflows.
     */
    public Vector pageHeaders;
    public Vector pageFooters;
    /**
     * Table template that addTable lays over a page's sections. When it is null, no table is
     * added.
     */
    private JetRptTable curTable;
    /**
     * When set by setCache, clearMem leaves the buffer's memory alone.
     */
    private boolean cacheSet;
    /**
     * When it is above -1, it is a floor for the open page's cross-axis extent: height when
     * horizontal, width otherwise. append, breakPage and split all apply it.
     */
    private int newPageSize;
    /**
     * Builds the page buffer from the communicator's data stream for this engine's index. The
     * communicator must be a JCommunicator, or the cast fails. It has to run before breakPage,
     * finish, removeBlankPage or clearMem, which use the buffer without a null check.
     */
    public void setDataContainer(JReportEngine engine, JetRptDataContainer dataContainer)
        throws JRStopEngineException
    {
        this.engine = engine;
        JCommunicator jcommunicator = (JCommunicator)engine.getCommunicator();
        buffer = new SubReportBuffer(2, jcommunicator.getDataStream(jcommunicator.getEngineIndex(engine)), false);
        this.dataContainer = dataContainer;
    }

    public void setStartPage(int startPage)
    {
        this.startPage = startPage;
    }

    /**
     * For each shape template, finds the run of section children from the shape's top-attach
     * section to its bottom-attach section. It then creates a shape that records both child
     * indices and adds it. For example, with children [A, B, C], top A and bottom C, the shape
     * gets top index 0 and bottom index 2.
     */
    private void attachSections()
        throws UserException, DSException, JRStopEngineException, JRScheduleException
    {
        // The loop iterates a copy because add appends each new shape to the live children. The
        // copy keeps the loop bound and indices fixed.
        Vector vector = (Vector)getChildren().clone();
        for(int i = 0; i < shapeTemplates.size(); i++)
        {
            JetRptGeometryObject jetrptgeometryobject = (JetRptGeometryObject)shapeTemplates.elementAt(i);
            JetRptSection jetrptsection = (JetRptSection)jetrptgeometryobject.topAttach.getObject();
            JetRptSection jetrptsection1 = (JetRptSection)jetrptgeometryobject.bottomAttach.getObject();
            // k is 1 while the loop searches for a bottom section after a matched top, and i1
            // remembers the top's index. When top and bottom are the same section, both checks
            // match at one index, giving a shape with equal indices. After closing a shape, k
            // returns to 0, so a later top section starts another shape.
            int k = 0;
            int i1 = -1;
            for(int j = 0; j < vector.size(); j++)
                if(vector.elementAt(j) instanceof DSSection)
                {
                    JetRptSection jetrptsection2 = (JetRptSection)((DSSection)vector.elementAt(j)).getTemplate();
                    if(k == 0 && jetrptsection2 == jetrptsection)
                    {
                        k = 1;
                        i1 = j;
                    }
                    if(k != 0 && jetrptsection2 == jetrptsection1)
                    {
                        k = 0;
                        DSShape dsshape = (DSShape)JRObjectResultCreater.createJRObjectResult(resultEngine, jetrptgeometryobject, null, this, null);
                        dsshape.setTopAttachIndex(i1);
                        dsshape.setBottomAttachIndex(j);
                        clonedShapes.addElement(dsshape);
                        add(dsshape);
                    }
                }

        }

    }

    /**
     * Carries shapes onto a committed page piece. A shape already running from an earlier page
     * (dupShapes) gets a copy on every page, with a bottom index only where its bottom attach
     * point lands. A shape not yet started gets a copy on the page holding its top attach point.
     * Indices read from shapes refer to this subreport's children, and indices set on copies refer
     * to the piece's children.
     */
    private void copySpanningShapes(DSSubReport dssubreport)
        throws UserException, DSException, JRStopEngineException, JRScheduleException
    {
        Vector vector = getChildren();
        Vector vector2 = (Vector)dssubreport.getChildren().clone();
        // Both loops iterate copies because they remove entries from dupShapes and createdShapes
        // as they go.
        Vector vector1 = (Vector)dupShapes.clone();
        for(int i = 0; i < vector1.size(); i++)
        {
            DSShape dsshape = (DSShape)vector1.elementAt(i);
            Object bottomSection = vector.elementAt(dsshape.getBottomAttachIndex());
            DSShape dsshape1 = null;
            JetRptGeometryObject jetrptgeometryobject = (JetRptGeometryObject)dsshape.getTemplate();
            for(int k = 0; k < vector2.size(); k++)
            {
                if(!(vector2.elementAt(k) instanceof DSSection))
                    continue;
                DSSection dssection = (DSSection)vector2.elementAt(k);
                if(!dssection.equals(bottomSection))
                    continue;
                int l = dssection.getStartYPos();
                int j1 = l + dssection.getHeight();
                int i1 = jetrptgeometryobject.bottomAttachPosY.getUnit();
                // The bottom point must lie in the section's range on this piece, inclusive at
                // both ends. For example, with a start of 100 and a height of 50, 120 matches and
                // 160 does not. Only a match finishes the shape and removes it from dupShapes.
                if(i1 >= l && i1 <= j1)
                {
                    dsshape1 = (DSShape)JRObjectResultCreater.createJRObjectResult(resultEngine, jetrptgeometryobject, null, this, null);
                    if(dsshape1 != null)
                        dsshape1.setBottomAttachIndex(k);
                    dupShapes.removeElement(dsshape);
                }
                // Stops at the first section equal to the bottom section, whether or not the point
                // fell inside it.
                break;
            }

            // If the bottom is not on this page, an open-ended copy still runs through the page.
            if(dsshape1 == null)
                dsshape1 = (DSShape)JRObjectResultCreater.createJRObjectResult(resultEngine, jetrptgeometryobject, null, this, null);
            dssubreport.add(dsshape1);
        }

        Vector vector3 = (Vector)createdShapes.clone();
        for(int j = 0; j < vector3.size(); j++)
        {
            DSShape dsshape2 = (DSShape)vector3.elementAt(j);
            Object topSection = vector.elementAt(dsshape2.getTopAttachIndex());
            Object bottomSection = vector.elementAt(dsshape2.getBottomAttachIndex());
            DSShape dsshape3 = null;
            JetRptGeometryObject jetrptgeometryobject1 = (JetRptGeometryObject)dsshape2.getTemplate();
            for(int k1 = 0; k1 < vector2.size(); k1++)
            {
                if(!(vector2.elementAt(k1) instanceof DSSection))
                    continue;
                DSSection dssection1 = (DSSection)vector2.elementAt(k1);
                int j2 = dssection1.getStartYPos();
                int k2 = j2 + dssection1.getHeight();
                // A copy is made only when this piece contains the top section and the top attach
                // point lies inside that section's range.
                if(dssection1.equals(topSection))
                {
                    int i3 = jetrptgeometryobject1.topAttachPosY.getUnit();
                    if(i3 >= j2 && i3 <= k2)
                    {
                        dsshape3 = (DSShape)JRObjectResultCreater.createJRObjectResult(resultEngine, jetrptgeometryobject1, null, this, null);
                        dsshape3.setTopAttachIndex(k1);
                    }
                }
                // If the bottom section is also here but the attach point lies past its end, the
                // shape continues onto later pages. Otherwise, the copy closes at this section.
                if(dsshape3 != null && dssection1.equals(bottomSection))
                    if(jetrptgeometryobject1.bottomAttachPosY.getUnit() > k2)
                    {
                        dupShapes.addElement(dsshape2);
                        createdShapes.removeElement(dsshape2);
                    } else
                    {
                        dsshape3.setBottomAttachIndex(k1);
                    }
            }

            if(dsshape3 != null)
            {
                dssubreport.add(dsshape3);
                // A bottom index of -1 is treated as unset here. Such a copy also moves its shape
                // to dupShapes, unless it is already there.
                if(dsshape3.getBottomAttachIndex() == -1 && !dupShapes.contains(dsshape2))
                {
                    dupShapes.addElement(dsshape2);
                    createdShapes.removeElement(dsshape2);
                }
            }
        }

    }

    /**
     * Builds one table result from curTable that covers every section of the target, which is
     * either this subreport or a page piece when one is given. The table starts at the first
     * section's position, spans up to the last section, and is as tall as the visible sections'
     * summed heights.
     */
    private void addTable(DSSubReport dssubreport)
        throws UserException, DSException, JRStopEngineException, JRScheduleException
    {
        if(curTable == null)
            return;
        Vector vector;
        if(dssubreport == null)
            vector = getChildren();
        else
            vector = dssubreport.getChildren();
        int k = -1;
        int j = -1;
        int l = 0;
        DSSection dssection = null;
        int i1 = vector.size();
        // Walks the children backwards. j keeps the index of the last section, and k and dssection
        // end at the first section. Only visible sections add their height to l.
        while(--i1 >= 0) 
        {
            Object child = vector.elementAt(i1);
            if(child instanceof DSSection)
            {
                if(j == -1)
                {
                    j = i1;
                    dssection = (DSSection)child;
                    k = i1;
                } else
                {
                    dssection = (DSSection)child;
                    k = i1;
                }
                DSSection dssection1 = (DSSection)child;
                JetRptSection jetrptsection = (JetRptSection)dssection1.getTemplate();
                boolean visible;
                // Visibility comes from the runtime "Invisible" property when the template marks
                // it as changed by another object. Otherwise it comes from the template value.
                if(jetrptsection.invisible.isChangeByOther())
                    visible = !(((JetBoolean)dssection1.getPropertyByName("Invisible")).get());
                else
                    visible = !jetrptsection.invisible.get();
                if(visible)
                    l += ((DSSection)child).getUnitBounds().height;
            }
        }
        Vector vector1 = new Vector();
        // The denied fields and the doCLS flag are passed to the creator as a two-element vector,
        // built from the first section's record.
        vector1.add(resultEngine.getDeniedFlds(dataContainer));
        vector1.add(new Boolean(resultEngine.getDoCLS(dataContainer)));
        DSTable dstable = (DSTable)JRObjectResultCreater.createJRObjectResult(resultEngine, curTable, dssection.getRecord(), this, null, Integer.MIN_VALUE, vector1);
        if(dstable == null)
            return;
        dstable.setTopAttachIndex(k);
        dstable.setBottomAttachIndex(j);
        Rectangle rectangle = dssection.getUnitBounds();
        int i = rectangle.y;
        int l1 = rectangle.y;
        // On a page piece, the table's y is made relative to the piece's start position.
        if(dssubreport != null)
            i -= dssubreport.getStartYPos();
        dstable.setX(rectangle.x);
        dstable.setY(i);
        dstable.setHeight(l);
        Vector vector2 = dstable.getChildren();
        int j1 = 0;
        // Columns are laid side by side, all at the table's height. A column inner width of -1
        // falls back to the template width. For example, widths 100, -1 (template 80) and 50 give
        // x positions 0, 100 and 180 and a total of 230.
        for(int k1 = 0; k1 < vector2.size(); k1++)
        {
            DSColumn dscolumn = (DSColumn)vector2.elementAt(k1);
            JetRptColumn jetrptcolumn = (JetRptColumn)dscolumn.getTemplate();
            dscolumn.setHeight(l);
            dscolumn.setX(j1);
            int l2 = dscolumn.getInnerWidth();
            l2 = l2 != -1 ? l2 : jetrptcolumn.width.getUnit();
            j1 += l2;
        }

        // A table whose columns total zero width is not added.
        if(j1 > 0)
        {
            dstable.setWidth(j1);
            if(dssubreport == null)
                add(dstable);
            else
                dssubreport.add(dstable);
        }
    }

    private int startPage;
    private int endYOfLast;
    private int endRecord;
    private Vector pageResults;
    private Vector engineChildren;
    /**
     * Offset where the last committed piece ended, or -1 before any split.
     */
    @Override
    public int getEndYOfLastPage()
    {
        return endYOfLast;
    }

    /**
     * Maps an absolute page number to this component's piece on that page. Buffered pages are
     * numbered from 1 and pageResults from 0. For example, with startPage 3, page 5 gives buffer
     * page 3 or pageResults index 2. If splitting has not started, this object itself is returned.
     */
    @Override
    public JRVisiableResult getSplittedComponentInPage(int i)
        throws JRStopEngineException
    {
        if(hasPages)
            return startPage != -1 ? buffer.getPage((i - startPage) + 1) : this;
        else
            return startPage != -1 ? (JRVisiableResult)pageResults.elementAt(i - startPage) : this;
    }

    int groupStart;
    int groupEnd;
    Vector groups;
    private Hashtable objectTypes;
    private transient JRecord currentRecord;
    /**
     * Cuts this subreport for page i, given room j on that page. flag true is a trial that only
     * measures, and flag false commits the cut. It returns the offset where the page's part ends.
     */
    @Override
    public int split(int i, int j, boolean flag)
        throws UserException, DSException, JRStopEngineException, JRScheduleException
    {
        int k = 0;
        // With buffered pages, each page is already sized, and every path in this block returns.
        // endRecord tracks the last committed page number here.
        if(hasPages)
        {
            int l = getTotalPageNum();
            // When there are several pages, the first call fixes startPage and starts the running
            // offset at 0.
            if(endYOfLast == -1 && l > 1)
            {
                startPage = i;
                endYOfLast = 0;
            }
            // For a page past the last committed one, k is that page's extent. The buffered page
            // is stamped with the total page count and record range. A single page uses this
            // subreport's own extent.
            if(i > endRecord)
            {
                if(l > 1)
                {
                    DSSubReport dssubreport = buffer.getPage((i - startPage) + 1);
                    k = horizontal ? dssubreport.getWidth() : dssubreport.getHeight();
                    dssubreport.setTotalPageNumber(getTotalPageNum());
                    dssubreport.setBegRecord(getBegRecord());
                    dssubreport.setEndRecord(getEndRecord());
                } else
                {
                    k = horizontal ? getWidth() : getHeight();
                }
            }
            // A commit adds the page's extent to the running offset and records the page as
            // committed. With a single page, the offset is that extent.
            if(!flag && i > endRecord)
            {
                if(l > 1)
                    endYOfLast += k;
                else
                    endYOfLast = k;
                endRecord = i;
            }
            // Commits and repeat calls for the last committed page report the committed offset.
            // Trials report where the page would end if it were committed.
            if(!flag || i == endRecord)
                return endYOfLast;
            if(flag)
            {
                if(l > 1)
                    return k + endYOfLast;
                else
                    return k;
            }
        }
        // The piece for this page comes from the engine's recycler and copies the subreport's
        // identity, template, x, record range, and its extent across the paging axis.
        DSSubReport dssubreport1 = (DSSubReport)engine.getRecycler().recycleADSObject(getObjectType());
        dssubreport1.setSubIdx(getSubIdx());
        dssubreport1.setTemplate(getTemplate());
        dssubreport1.setTemplateIndex((short)((JRObjectTemplate)getTemplate()).getTemplateIndex());
        dssubreport1.setX(getX());
        if(horizontal)
            dssubreport1.setHeight(getHeight());
        else
            dssubreport1.setWidth(getWidth());
        dssubreport1.setBegRecord(getBegRecord());
        dssubreport1.setEndRecord(getEndRecord());
        int i1 = endYOfLast;
        // The first call snapshots the children into engineChildren, the pool still to be placed,
        // and starts pieces at offset 0. Later pieces sit at 0 on the page along the porien axis.
        if(i1 == -1)
        {
            startPage = i;
            i1 = 0;
            pageResults = new Vector();
            engineChildren = (Vector)getChildren().clone();
        } else
        if(porien)
            dssubreport1.setX(0);
        else
            dssubreport1.setY(0);
        // The piece begins where the last committed piece ended. j2 starts as the full extent and
        // caps the page end below.
        if(porien)
            dssubreport1.setStartXPos(i1);
        else
            dssubreport1.setStartYPos(i1);
        int j2 = porien ? getWidth() : getHeight();
        // Reserves room for headers and footers, which occupy page space on every page the
        // subreport spans.
        if(showHeaderFooter && horizontal == porien)
        {
            // The parent grows with this subreport whenever extra header or footer room is added,
            // so the enclosing layout keeps room for it.
            JRVisiableResult jrvisiableresult = (JRVisiableResult)getParent();
            if(hwh == -2147483648)
            {
                hwh = 0;
                for(int j3 = headers.size(); --j3 >= 0;)
                {
                    JDSSection jdssection = (JDSSection)headers.elementAt(j3);
                    hwh += horizontal ? jdssection.getWidth() : jdssection.getHeight();
                }

            }
            if(fwh == -2147483648)
            {
                fwh = 0;
                for(int k3 = footers.size(); --k3 >= 0;)
                {
                    JDSSection jdssection1 = (JDSSection)footers.elementAt(k3);
                    fwh += horizontal ? jdssection1.getWidth() : jdssection1.getHeight();
                }

            }
            if(flag)
                pageCounter++;
            // On the first page, if the room cannot even hold headers and footers, the trial is
            // undone and reports no progress, ending at the start offset. For example, with hwh
            // 20, fwh 10 and j 15, nothing is placed.
            if(pageCounter == 1 && flag && j < hwh + fwh)
            {
                pageCounter--;
                return i1;
            }
            // Decides once whether everything left fits. Pages after the first must also hold
            // another set of headers.
            if(!childrenFlag && flag)
                childrenFlag = j >= j2 - i1 + (pageCounter > 1 ? hwh : 0);
            // After the first page, a commit shifts the piece's start back by the space taken by
            // repeated headers and footers. A trial reserves a new header set, shrinking the room
            // and growing this subreport and its parent by hwh.
            if(pageCounter > 1)
            {
                if(!flag)
                {
                    bottomOffset += fwh;
                    if(horizontal)
                        dssubreport1.setStartXPos((dssubreport1.getStartXPos() - blockedOffset) - bottomOffset);
                    else
                        dssubreport1.setStartYPos((dssubreport1.getStartYPos() - blockedOffset) - bottomOffset);
                } else
                {
                    blockedOffset += hwh;
                    j -= blockedOffset;
                    j2 += blockedOffset;
                    if(horizontal)
                    {
                        jrvisiableresult.setWidth(jrvisiableresult.getWidth() + hwh);
                        setWidth(getWidth() + hwh);
                    } else
                    {
                        jrvisiableresult.setHeight(jrvisiableresult.getHeight() + hwh);
                        setHeight(getHeight() + hwh);
                    }
                }
            }
            // While content still overflows, a trial also reserves footer space and grows this
            // subreport by fwh. Once everything fits, only the accumulated bottomOffset is taken
            // from the room.
            if(flag && pageCounter > 0)
                if(!childrenFlag)
                {
                    if(j < bottomOffset)
                        j -= fwh;
                    j -= fwh + bottomOffset;
                    j2 += fwh + bottomOffset;
                    if(horizontal)
                    {
                        jrvisiableresult.setWidth(jrvisiableresult.getWidth() + fwh);
                        setWidth(getWidth() + fwh);
                    } else
                    {
                        jrvisiableresult.setHeight(jrvisiableresult.getHeight() + fwh);
                        setHeight(getHeight() + fwh);
                    }
                } else
                {
                    if(j < 0)
                        j -= fwh;
                    j -= bottomOffset;
                    j2 += bottomOffset;
                }
        }
        // k1 is the target end offset on this page, and the loop may move it.
        int k1 = i1 + j;
        // The loop iterates a copy because committed sections are removed from engineChildren
        // inside it.
        Vector vector = (Vector)engineChildren.clone();
        int i2 = vector.size();
        boolean sectionSplit = false;
        for(int l2 = 0; l2 < i2; l2++)
        {
            Object child = vector.elementAt(l2);
            if(child instanceof JDSSection)
            {
                JDSSection jdssection2 = (JDSSection)child;
                Rectangle rectangle = jdssection2.getUnitBounds();
                int i4;
                int l3;
                if(porien)
                {
                    i4 = rectangle.x;
                    l3 = rectangle.x + rectangle.width;
                } else
                {
                    i4 = rectangle.y;
                    l3 = rectangle.y + rectangle.height;
                }
                // Only sections that start before the target end belong on this page.
                if(i4 < k1)
                {
                    boolean alreadySplit = jdssection2.getEndYOfLastPage() != -1;
                    // A section that starts after the page start, crosses the target end and has
                    // not split yet moves whole to the next page, so the page ends where it
                    // starts. For example, with room 300 and a section at 200..400, the page ends
                    // at 200.
                    if(i4 != i1 && l3 > k1 && !alreadySplit)
                    {
                        k1 = i4;
                        break;
                    }
                    // A crossing section at the page start, or any section already in mid-split,
                    // is split itself. A continuing section's room is measured from the page
                    // start, and a fresh one's from its own start. j4 is the absolute end of its
                    // part.
                    if(l3 > k1 || alreadySplit)
                    {
                        int j4 = i4 + jdssection2.split(i, k1 - (alreadySplit ? i1 : i4), flag);
                        // A trial grows this subreport when the section's unplaced extent is
                        // larger than this subreport's own remaining extent.
                        if(flag)
                        {
                            int k4 = jdssection2.getHeight() - jdssection2.getEndYOfLastPage() - (getHeight() - endYOfLast);
                            if(k4 > 0)
                            {
                                setHeight(getHeight() + k4);
                                j2 = getHeight();
                            }
                        }
                        // The page then ends where the split section's part ends, taking the
                        // farthest end when several sections split.
                        if(l3 > k1)
                        {
                            if(sectionSplit)
                            {
                                k1 = Math.max(j4, k1);
                            } else
                            {
                                k1 = j4;
                                sectionSplit = true;
                            }
                        }
                        j2 = Math.max(j2, j4);
                    }
                    // Sections that fit entirely extend the page end, and a commit removes them
                    // from the pool. Every overlapping section adds its part for this page to the
                    // piece.
                    if(l3 <= k1)
                    {
                        j2 = Math.max(j2, l3);
                        if(!flag)
                            engineChildren.removeElement(jdssection2);
                    }
                    dssubreport1.add(jdssection2.getSplittedComponentInPage_C(i));
                }
            } else
            if(child instanceof DSGroup)
            {
                // A trial records the index of the last group seen while no range is open. A
                // commit adds groups whose index lies in the range to the piece.
                if(flag)
                {
                    if(groupStart == -1)
                        groupEnd = l2;
                } else
                if(l2 >= groupStart && l2 <= groupEnd)
                {
                    dssubreport1.add((DSGroup)child);
                    groups.addElement(child);
                }
            }
        }

        // After a trial, the group range opens at 0. If a section split during a commit, the
        // groups come back out of the piece and stay in the pool. Otherwise they leave the pool
        // and the range resets.
        if(flag)
        {
            groupStart = 0;
        } else
        if(sectionSplit)
        {
            Vector vector1 = dssubreport1.getChildren();
            for(int j4 = groups.size(); --j4 >= 0;)
            {
                vector1.removeElement(groups.elementAt(j4));
                groups.removeElementAt(j4);
            }

        } else
        {
            for(int k2 = groups.size(); --k2 >= 0;)
            {
                engineChildren.removeElement(groups.elementAt(k2));
                groups.removeElementAt(k2);
            }

            groupStart = -1;
            groupEnd = 0;
        }
        if(showHeaderFooter && horizontal == porien)
        {
            // On committed pages after the first, fresh page header sections are stacked starting
            // just before the content, at the start offset less the accumulated header and footer
            // offsets.
            if(pageCounter > 1 && !flag)
            {
                int j1 = (k1 - j - blockedOffset) - bottomOffset;
                for(int l4 = 0; l4 < pageHeaders.size(); l4++)
                {
                    JetRptHeaderPanel jetrptheaderpanel = (JetRptHeaderPanel)pageHeaders.elementAt(l4);
                    JDSSection jdssection3 = (JDSSection)JRObjectResultCreater.createJRObjectResult(resultEngine, jetrptheaderpanel, resultEngine.getCurrentRecord(), dssubreport1, null);
                    if(horizontal)
                    {
                        jdssection3.setX(j1);
                        j1 += jdssection3.getWidth();
                    } else
                    {
                        jdssection3.setY(j1);
                        j1 += jdssection3.getHeight();
                    }
                    dssubreport1.add(jdssection3);
                }

            }
            // While content still overflows, page footer sections are stacked after the page end,
            // and each one pushes the end further.
            if(!childrenFlag && !flag)
            {
                for(int i5 = 0; i5 < pageFooters.size(); i5++)
                {
                    JetRptFooterPanel jetrptfooterpanel = (JetRptFooterPanel)pageFooters.elementAt(i5);
                    JDSSection jdssection4 = (JDSSection)JRObjectResultCreater.createJRObjectResult(resultEngine, jetrptfooterpanel, resultEngine.getCurrentRecord(), dssubreport1, null);
                    if(horizontal)
                    {
                        jdssection4.setX(k1);
                        k1 += jdssection4.getWidth();
                    } else
                    {
                        jdssection4.setY(k1);
                        k1 += jdssection4.getHeight();
                    }
                    dssubreport1.add(jdssection4);
                }

            }
            // Adds back the offsets taken out for headers and footers, so the end is expressed on
            // the running scale.
            if(pageCounter > 1 && !flag)
                k1 += blockedOffset + bottomOffset;
        }
        // The end never passes the extent bound gathered in j2.
        k1 = Math.min(k1, j2);
        // A piece with zero extent is refused with an error carrying the page number. If no piece
        // exists yet, startPage resets so the component reads as unsplit.
        if(dssubreport1.getStartYPos() == k1)
        {
            if(pageResults.size() == 0)
            {
                startPage = -1;
                int l5 = -1;
            }
            throw new UserException(300013, new Object[] {
                new Integer(i)
            }, null);
        }
        if(porien)
            dssubreport1.setWidth(k1 - dssubreport1.getStartXPos());
        else
            dssubreport1.setHeight(k1 - dssubreport1.getStartYPos());
        // Only commits move the running offset and carry spanning shapes and the table onto the
        // piece.
        if(!flag)
        {
            endYOfLast = k1;
            copySpanningShapes(dssubreport1);
            addTable(dssubreport1);
        }
        // A repeat call for the same page replaces that page's earlier piece instead of adding
        // another.
        if(pageResults.size() == (i - startPage) + 1)
            pageResults.setElementAt(dssubreport1, i - startPage);
        else
            pageResults.addElement(dssubreport1);
        if(newPageSize > -1)
            if(horizontal)
                pageCache.setHeight(Math.max(pageCache.getHeight(), newPageSize));
            else
                pageCache.setWidth(Math.max(pageCache.getWidth(), newPageSize));
        return k1;
    }

    @Override
    public Object clone()
    {
        JDSSubReport jdssubreport = new JDSSubReport();
        dup(jdssubreport);
        return jdssubreport;
    }

    /**
     * Copies the layout state into the given object. Engines, the buffer, header and footer lists,
     * the open page cache and shape templates are shared. The shape, value and page header or
     * footer collections are cloned. startPage, endYOfLast, pageResults and engineChildren are
     * left at the copy's constructor values.
     */
    public JDSSubReport dup(JDSSubReport jdssubreport)
    {
        super.dup(jdssubreport);
        jdssubreport.engine = engine;
        jdssubreport.resultEngine = resultEngine;
        jdssubreport.reportPanel = reportPanel;
        jdssubreport.shapeTemplates = shapeTemplates;
        jdssubreport.buffer = buffer;
        jdssubreport.curTable = curTable;
        jdssubreport.objectTypes = objectTypes == null ? null : (Hashtable)objectTypes.clone();
        jdssubreport.hasPages = hasPages;
        jdssubreport.clonedShapes = (Vector)clonedShapes.clone();
        jdssubreport.communicatorItems = (Vector)communicatorItems.clone();
        jdssubreport.createdShapes = createdShapes == null ? null : (Vector)createdShapes.clone();
        jdssubreport.dupShapes = dupShapes == null ? null : (Vector)dupShapes.clone();
        jdssubreport.elementList = (Vector)elementList.clone();
        jdssubreport.valueTable = (Hashtable)valueTable.clone();
        jdssubreport.errorCode = errorCode;
        jdssubreport.findCount = findCount;
        jdssubreport.finishCount = finishCount;
        jdssubreport.getCount = getCount;
        jdssubreport.horizontal = horizontal;
        jdssubreport.porien = porien;
        jdssubreport.showHeaderFooter = showHeaderFooter;
        jdssubreport.lastFooter = lastFooter;
        jdssubreport.hwh = hwh;
        jdssubreport.fwh = fwh;
        jdssubreport.maxWH = maxWH;
        jdssubreport.pgWH = pgWH;
        jdssubreport.footerWH = footerWH;
        jdssubreport.headers = headers;
        jdssubreport.footers = footers;
        jdssubreport.pageCounter = pageCounter;
        jdssubreport.blockedOffset = blockedOffset;
        jdssubreport.bottomOffset = bottomOffset;
        jdssubreport.childrenFlag = childrenFlag;
        jdssubreport.communicatorEnabled = communicatorEnabled;
        jdssubreport.pageHeaders = pageHeaders == null ? null : (Vector)pageHeaders.clone();
        jdssubreport.pageFooters = pageFooters == null ? null : (Vector)pageFooters.clone();
        jdssubreport.pageCache = pageCache;
        return jdssubreport;
    }

    /**
     * Returns a clone of the open page, which must exist.
     */
    public DSSubReport getCacheDSSubReport()
    {
        return (DSSubReport)pageCache.clone();
    }

    private DSSubReport pageCache;
    private SubReportBuffer buffer;
    boolean hasPages;
    private int recordPos;
    public Vector getBlockH()
    {
        return null;
    }

    /**
     * Reports false when setDataContainer has not created a buffer.
     */
    public boolean hasTemp()
    {
        if(buffer == null)
            return false;
        else
            return buffer.hasTemp();
    }

    public void setEndYOfLastPage(int i)
    {
        endYOfLast = i;
    }

    public void breakPage()
    {
    }

    /**
     * Closes the open page into the buffer and opens the next one unless this is the last page. It
     * returns the offset where the next page starts: the closed page's start plus its height when
     * vertical, 0 when horizontal. For example, a page starting at 0 with height 500 gives 500.
     */
    public int breakPage(int pageNumber, int pageExtent, boolean lastPage, boolean fillPage)
    {
        // With no open page, a first-part page is opened with zero extent along the paging axis.
        if(pageCache == null)
        {
            pageCache = new DSSubReport();
            pageCache.setSubIdx(getSubIdx());
            pageCache.setTemplate(getTemplate());
            pageCache.setTemplateIndex((short)((JRObjectTemplate)getTemplate()).getTemplateIndex());
            pageCache.setX(getX());
            pageCache.setParameterKey(parameterKey);
            pageCache.setFirstPart(true);
            if(horizontal)
            {
                pageCache.setWidth(0);
                pageCache.setStartXPos(0);
                pageCache.setHeight(getHeight());
            } else
            {
                pageCache.setWidth(getWidth());
                pageCache.setStartYPos(0);
                pageCache.setHeight(0);
            }
        }
        pageCache.setPageNumber(pageNumber);
        // Only page 1 takes this subreport's own y.
        if(pageNumber == 1)
            pageCache.setY(getY());
        // The passed extent replaces the page's extent, unless this is the last page and fillPage
        // is false.
        if(!lastPage || fillPage)
        {
            if(horizontal)
                pageCache.setWidth(pageExtent);
            else
                pageCache.setHeight(pageExtent);
        }
        buffer.cachePage(pageCache);
        if(horizontal)
            recordPos = 0;
        else
            recordPos = pageCache.getHeight() + pageCache.getStartYPos();
        // When more pages follow, a new empty page cache is opened at recordPos. On the last page
        // the total page count becomes pageNumber.
        if(!lastPage)
        {
            pageCache = new DSSubReport();
            pageCache.setPageNumber(pageNumber + 1);
            pageCache.setSubIdx(getSubIdx());
            pageCache.setTemplate(getTemplate());
            pageCache.setTemplateIndex((short)((JRObjectTemplate)getTemplate()).getTemplateIndex());
            pageCache.setX(getX());
            pageCache.setParameterKey(parameterKey);
            if(horizontal)
            {
                pageCache.setWidth(0);
                pageCache.setHeight(getHeight());
                pageCache.setStartXPos(recordPos);
            } else
            {
                pageCache.setWidth(getWidth());
                pageCache.setHeight(0);
                pageCache.setStartYPos(recordPos);
            }
            if(porien)
                pageCache.setX(0);
            else
                pageCache.setY(0);
        } else
        if(pageNumber == 1)
        {
            // A single, last page sets both counters to 1.
            setTotalPageNumber(1);
            setPageNumber(1);
        }
        if(lastPage)
            setTotalPageNumber(pageNumber);
        if(newPageSize > -1)
            if(horizontal)
                pageCache.setHeight(Math.max(pageCache.getHeight(), newPageSize));
            else
                pageCache.setWidth(Math.max(pageCache.getWidth(), newPageSize));
        // From now on, split and nextPage serve pages from the buffer.
        hasPages = true;
        return recordPos;
    }

    /**
     * Drops the open page's contents. If the buffer then holds exactly one page, that page's
     * children move back into this subreport, which takes the page's extent as a one-page result.
     */
    public void removeBlankPage()
        throws JRStopEngineException
    {
        if(pageCache != null)
            pageCache.removeAll();
        pageCache = null;
        if(buffer.size() == 1)
        {
            pageCache = buffer.getPage(1);
            Vector vector = pageCache.getChildren();
            for(int i = 0; i < vector.size(); i++)
                add((JRObjectResult)vector.elementAt(i));

            setTotalPageNumber(1);
            setPageNumber(1);
            if(horizontal)
                setWidth(pageCache.getWidth());
            else
                setHeight(pageCache.getHeight());
            pageCache = null;
        }
    }

    /**
     * Pushes trailing sections of the open page toward end offset i, walking backwards and
     * skipping page footer panels. Each visible, non-underlay section with template object type
     * 2562 takes its extent from i and sets the page extent to j. Each such section moves only
     * forward, to the new i. For example, with i 800 and a last section of height 100 at y 500,
     * the section moves to y 700.
     */
    public void RFToBottom(int i, JetRptSection jetrptsection, int j)
    {
        int k = i;
        Vector vector = pageCache.getChildren();
        int l = vector.size();
        do
        {
            if(--l < 0)
                break;
            JRObjectResult jrobjectresult = (JRObjectResult)vector.elementAt(l);
            if(jrobjectresult instanceof DSSection)
            {
                JetRptSection jetrptsection1 = (JetRptSection)((DSSection)jrobjectresult).getTemplate();
                if(!(jetrptsection1 instanceof JetRptPageFooterPanel))
                {
                    if(jetrptsection1.getObjectType() == 2562)
                    {
                        if(!((JetBoolean)jrobjectresult.getPropertyByName("Invisible")).get() && !((JetBoolean)jrobjectresult.getPropertyByName("Underlay")).get())
                            if(horizontal)
                            {
                                pageCache.setWidth(j);
                                k -= ((DSSection)jrobjectresult).getWidth();
                            } else
                            {
                                k -= ((DSSection)jrobjectresult).getHeight();
                                pageCache.setHeight(j);
                            }
                        if(horizontal)
                        {
                            if(k > ((DSSection)jrobjectresult).getX())
                                ((DSSection)jrobjectresult).setX(k);
                        } else
                        if(k > ((DSSection)jrobjectresult).getY())
                            ((DSSection)jrobjectresult).setY(k);
                        // Stops after moving the given section, or at the first section of another
                        // type.
                        if(jetrptsection1 != jetrptsection)
                            continue;
                        break;
                    }
                    break;
                }
            }
        } while(true);
    }

    /**
     * Removes page footer sections flagged to be suppressed on the last page and pulls the
     * remaining page footers back by the extent removed. It returns that extent. For example, a
     * suppressed 30-high footer followed by one at y 470 leaves that one at y 440 and returns 30.
     */
    public int checkSuppLastPage()
    {
        int i = 0;
        int j = 0;
        Vector vector = pageCache.getChildren();
        int k = 0;
        do
        {
            if(k >= vector.size())
                break;
            JRObjectResult jrobjectresult = (JRObjectResult)vector.elementAt(k);
            if(jrobjectresult instanceof DSSection)
            {
                JetRptSection jetrptsection = (JetRptSection)((DSSection)jrobjectresult).getTemplate();
                if(jetrptsection instanceof JetRptPageFooterPanel)
                {
                    // The runtime "SuppressInLastPage" property is used when the template marks it
                    // as changed by another object. Otherwise the template value is used.
                    boolean flag = ((JetRptPageFooterPanel)jetrptsection).suppressInLastPage.isChangeByOther() ? ((JetBoolean)jrobjectresult.getPropertyByName("SuppressInLastPage")).get() : ((JetRptPageFooterPanel)jetrptsection).suppressInLastPage.get();
                    if(flag)
                    {
                        if(!((JetBoolean)jrobjectresult.getPropertyByName("Invisible")).get() && !((JetBoolean)jrobjectresult.getPropertyByName("Underlay")).get())
                            if(horizontal)
                                j += ((DSSection)jrobjectresult).getWidth();
                            else
                                i += ((DSSection)jrobjectresult).getHeight();
                        // Underlay or invisible footers are removed without freeing space. The
                        // index is stepped back so the next child is not skipped.
                        vector.removeElement(jrobjectresult);
                        k--;
                    } else
                    if(horizontal)
                    {
                        if(j > 0)
                            ((DSSection)jrobjectresult).setX(((DSSection)jrobjectresult).getX() - j);
                    } else
                    if(i > 0)
                        ((DSSection)jrobjectresult).setY(((DSSection)jrobjectresult).getY() - i);
                }
            }
            k++;
        } while(true);
        return horizontal ? j : i;
    }

    /**
     * Stretches the last buffered page to at least extent i, then sets this subreport's extent and
     * page count from the buffer. When vertical, recordPos advances by the growth. For example,
     * height 300 and i 350 give height 350 and recordPos 50 more.
     */
    public void finish(int i)
    {
        Object obj = null;
        int j = buffer.size();
        if(j > 0)
        {
            try
            {
                DSSubReport dssubreport = buffer.getPage(j);
                if(horizontal)
                {
                    if(dssubreport.getWidth() < i)
                        dssubreport.setWidth(i);
                } else
                {
                    int k = dssubreport.getHeight();
                    if(k < i)
                    {
                        dssubreport.setHeight(i);
                        recordPos = (recordPos + i) - k;
                    }
                }
            }
            catch(JRInterruptedException jrinterruptedexception)
            {
                // An interrupt is logged and rethrown. Other exceptions are only logged, so the
                // extent and page count are still set.
                if(JRLog.isError(2))
                    JRLog.error(2, "get JRInterruptedException ", jrinterruptedexception);
                throw jrinterruptedexception;
            }
            catch(Exception exception)
            {
                if(JRLog.isError(2))
                    JRLog.error(2, exception);
            }
            if(horizontal)
                setWidth(recordPos);
            else
                setHeight(recordPos);
            setTotalPageNumber(j);
        }
        // The buffer is finished even when it holds no pages.
        buffer.finish();
    }

    /**
     * append(null) ensures an open page exists. The first value stored for a key is kept.
     */
    @Override
    public void addHLevelValue(String s, DbValue dbvalue)
    {
        append(null);
        if(pageCache.pageHLevelValues == null)
            pageCache.pageHLevelValues = new Hashtable();
        if(pageCache.pageHLevelValues.get(s) == null)
            pageCache.pageHLevelValues.put(s, dbvalue);
    }

    /**
     * Unlike addHLevelValue, a later value for the same key replaces the earlier one.
     */
    @Override
    public void addFLevelValue(String s, DbValue dbvalue)
    {
        append(null);
        if(pageCache.pageFLevelValues == null)
            pageCache.pageFLevelValues = new Hashtable();
        pageCache.pageFLevelValues.put(s, dbvalue);
    }

    /**
     * Adds a result to the open page, opening a page on demand. A visible result widens the page
     * across the paging axis so the result fits.
     */
    public synchronized void append(JRObjectResult jrobjectresult)
    {
        if(pageCache == null)
        {
            pageCache = new DSSubReport();
            pageCache.setSubIdx(getSubIdx());
            pageCache.setTemplate(getTemplate());
            pageCache.setTemplateIndex((short)((JRObjectTemplate)getTemplate()).getTemplateIndex());
            pageCache.setX(getX());
            pageCache.setParameterKey(parameterKey);
            if(horizontal)
            {
                pageCache.setWidth(0);
                pageCache.setHeight(getHeight());
            } else
            {
                pageCache.setWidth(getWidth());
                pageCache.setHeight(0);
            }
            // A positive recordPos means this page continues earlier output, so it sits at 0 along
            // the porien axis.
            if(recordPos > 0)
            {
                if(porien)
                    pageCache.setX(0);
                else
                    pageCache.setY(0);
            }
            // The very first page is marked as the first part and starts at offset 0.
            if(recordPos == -1)
            {
                recordPos = 0;
                pageCache.setFirstPart(true);
            }
            if(porien)
                pageCache.setStartXPos(recordPos);
            else
                pageCache.setStartYPos(recordPos);
        }
        if(jrobjectresult != null)
        {
            pageCache.add(jrobjectresult);
            if(jrobjectresult instanceof JRVisiableResult)
                if(horizontal)
                {
                    int i = pageCache.getHeight();
                    int k = ((JRVisiableResult)jrobjectresult).getHeight();
                    int j = Math.max(i, k);
                    if(j > i)
                        pageCache.setHeight(j);
                } else
                {
                    int l = pageCache.getWidth();
                    int i1 = ((JRVisiableResult)jrobjectresult).getWidth();
                    int j1 = Math.max(l, i1);
                    if(j1 > l)
                        pageCache.setWidth(j1);
                }
        }
        if(newPageSize > -1)
            if(horizontal)
                pageCache.setHeight(Math.max(pageCache.getHeight(), newPageSize));
            else
                pageCache.setWidth(Math.max(pageCache.getWidth(), newPageSize));
    }

    /**
     * When flag is false, also grows the page along the paging axis so it covers the result's far
     * edge, measured from the page start and capped at i.
     */
    public synchronized void append(JRObjectResult jrobjectresult, int i, boolean flag)
    {
        append(jrobjectresult);
        if((jrobjectresult instanceof JRVisiableResult) && !flag)
            if(horizontal)
            {
                int j = ((JRVisiableResult)jrobjectresult).getX();
                // For example, a page start of 1000 and a result at y 1100 with height 50 need
                // 150. A current height of 120 becomes 150, or 140 if i is 140.
                int k = j - pageCache.getStartXPos();
                k += ((JRVisiableResult)jrobjectresult).getWidth();
                k = Math.max(k, pageCache.getWidth());
                pageCache.setWidth(Math.min(k, i));
                int l = ((JRVisiableResult)jrobjectresult).getY() + ((JRVisiableResult)jrobjectresult).getHeight();
                pageCache.setHeight(Math.max(l, pageCache.getHeight()));
            } else
            {
                int i1 = ((JRVisiableResult)jrobjectresult).getY();
                int j1 = i1 - pageCache.getStartYPos();
                j1 += ((JRVisiableResult)jrobjectresult).getHeight();
                j1 = Math.max(j1, pageCache.getHeight());
                pageCache.setHeight(Math.min(j1, i));
            }
    }

    /**
     * Start offset of the open page, or 0 when none is open.
     */
    public int getCurPStart()
    {
        if(pageCache != null)
            return pageCache.getStartYPos();
        else
            return 0;
    }

    /**
     * Hands out buffered pages in order, adding each page's extent to endYOfLast and stamping it
     * with the total page count and record range. It returns null without buffered pages or once
     * the buffer returns none.
     */
    public DSSubReport nextPage()
        throws UserException
    {
        if(hasPages)
        {
            if(endYOfLast == -1)
                endYOfLast = 0;
            DSSubReport dssubreport = buffer.nextPage();
            if(dssubreport != null)
            {
                int i = horizontal ? dssubreport.getWidth() : dssubreport.getHeight();
                dssubreport.setTotalPageNumber(getTotalPageNum());
                dssubreport.setBegRecord(getBegRecord());
                dssubreport.setEndRecord(getEndRecord());
                endYOfLast += i;
            }
            return dssubreport;
        } else
        {
            return null;
        }
    }

    /**
     * These block accessors delegate to the open page, which must exist, for example after an
     * append.
     */
    @Override
    public void setTotalBlockNum(int i)
    {
        pageCache.setTotalBlockNum(i);
    }

    @Override
    public int getTotalBlockNum()
    {
        return pageCache.getTotalBlockNum();
    }

    @Override
    public void setBlockedInstName(String s)
    {
        pageCache.setBlockedInstName(s);
    }

    @Override
    public String getBlockedInstName()
    {
        return pageCache.getBlockedInstName();
    }

    public void setCache()
    {
        cacheSet = true;
    }

    /**
     * Frees buffer memory unless setCache was called.
     */
    public void clearMem()
    {
        if(!cacheSet)
            buffer.clearMem();
    }

    public DSSubReport getCurPage()
    {
        return pageCache;
    }

    public void setbHorizontal(boolean flag)
    {
        horizontal = flag;
    }

    /**
     * Finds this subreport's part on the page i pages before the open page. For example, with the
     * open page at 7 and i 2, it reads page 5, and errors if that is before the start page or the
     * part is not found.
     */
    public DSSubReport getPreviousPart(int i)
        throws UserException, JRStopEngineException
    {
        Object obj = null;
        int j = getStartPageNum();
        if(pageCache.getPageNum() - i < j)
            throw new UserException(300016);
        j = pageCache.getPageNum() - i;
        DSPage dspage;
        // The communicator's current page is used directly when its number matches, and any other
        // page is fetched by number.
        if(j == engine.communicator.getCurPage().getPageNum())
            dspage = engine.communicator.getCurPage();
        else
            dspage = engine.communicator.getPage(j);
        DSSubReport dssubreport = findSubReportInPage(dataContainer.getTemplateIndex(), dspage);
        if(dssubreport == null)
            throw new UserException(300017);
        else
            return dssubreport;
    }

    /**
     * Returns the first result in the page tree with the given template index, this subreport's
     * template and object type 45, or null.
     */
    public DSSubReport findSubReportInPage(int i, DSPage dspage)
    {
        DSSubReport dssubreport = null;
        TreeIterater treeiterater = new TreeIterater(dspage, false);
        JRObjectResult jrobjectresult = null;
        // The first item the iterator yields is skipped before matching.
        treeiterater.next();
        while((jrobjectresult = (JRObjectResult)treeiterater.next()) != null) 
        {
        	if(jrobjectresult.getTemplateIndex() != i || jrobjectresult.getTemplate() != dataContainer || jrobjectresult.getTemplate().getObjectType() != 45)
            {
                continue;
            }
            
            dssubreport = (DSSubReport)jrobjectresult;
            break;
        }
        return dssubreport;
    }

    /**
     * Page where splitting began, or -1 before any split.
     */
    public int getStartPageNum()
    {
        return startPage;
    }

    public int getNewPageSize()
    {
        return newPageSize;
    }

    public void setNewPageSize(int i)
    {
        newPageSize = i;
    }

    /**
     * Copied onto every page cache that append and breakPage open.
     */
    int parameterKey;
    @Override
    public void setParameterKey(int i)
    {
        parameterKey = i;
    }

    public int getParameterkey()
    {
        return parameterKey;
    }

}
