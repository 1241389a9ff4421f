/*
 * Exports the pages of one or more report communicators into a single xls or xlsx workbook,
 * placing each report object in the cell given by its own row and column index. publish makes two
 * passes: the first registers formulas, colours, charts and tables page by page, and the second
 * lays out each page through layoutPage, which builds an object grid per section or body with
 * buildGrid and writes it with addRows. Nested subreports, tabulars, table objects, paragraphs and
 * crosstabs are expanded into sub-grids that push later rows and columns aside. rowCount, sheet,
 * columnWidths, the deferred picture stack and the repeat and pending value stacks are shared by
 * all these steps. A new sheet starts after a page takes rowCount past rowLimit, or when a
 * communicator ends.
 */
package jet.export.excel.v7x;

import com.mirevo.util.JRLog;
import guitools.toolkit.Offset;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import jet.JRStopEngineException;
import jet.bean.ExcelParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSBody;
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.ExpException;
import jet.export.excel.ExcelFormularImp;
import jet.export.excel.ExportColumnedTool;
import jet.export.excel.api.DocumentException;
import jet.export.excel.api.ExcelFactory;
import jet.export.excel.api.ExcelWorkSheet;
import jet.export.excel.api.PerformanceConfig;
import jet.export.excel.v7x.xlsAffix.CommuInfo;
import jet.export.relayout.table.exp.ExcelTable;
import jet.export.util.ExportUtil;
import guitools.toolkit.Unit;
import java.util.Enumeration;
import java.util.List;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.DSParagraph;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableObject;
import jet.datastream.DSTabular;
import jet.util.Propertiable;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import jet.datastream.DSParagraphText;
import jet.datastream.DSParameterForm;
import jet.datastream.DSPicture;
import jet.export.excel.v7x.xlsAffix.Cell;
import jet.export.excel.v7x.xlsAffix.CellCol;
import jet.export.excel.v7x.xlsAffix.CellRow;
import jet.export.excel.v7x.xlsAffix.ReadyTextCell;
import jet.export.excel.v7x.xlsAffix.TableCol;
import jet.export.excel.v7x.xlsAffix.TableRow;
import jet.export.util.CCUtil;
import jet.datastream.DSShape;
import jet.export.excel.api.ExcelShapeInfo;
import jet.export.excel.api.LocInfo;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSDBField;
import jet.datastream.DSGroup;
import jet.datastream.DSTabularCell;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableRow;
import jet.datastream.DSTemplatible;
import jet.export.excel.reLayout.ExcelInfo;
import jet.util.Containable;
import java.awt.Image;
import jet.datastream.DSFilterControl;
import jet.datastream.DSGMap;
import jet.datastream.DSMap;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSNavigateButton;
import jet.datastream.DSSlider;
import jet.datastream.DSTextObj;
import jet.datastream.render.Render;
import jet.datastream.render.RenderList;
import jet.export.excel.api.ExcelCell;
import jet.export.excel.v7x.xlsAffix.Column;
import jet.export.excel.v7x.xlsAffix.ImageCell;
import jet.export.excel.v7x.xlsAffix.ImageLink;
import jet.export.excel.v7x.xlsAffix.MergeFieldInfor;
import jet.export.excel.v7x.xlsAffix.PictureInfo;
import jet.thinviewer.JReportGoogleMap;
import jet.thinviewer.JReportMap;
import jet.udos.JHyperLinkRslt;
import guitools.Painter;
import jet.export.excel.api.HyperLink;
import jet.export.excel.v7x.xlsAffix.V8ExcelChart;
import jet.export.relayout.table.exp.ExportLayoutFactory;

class ColumnedXls extends ExportToXls1 {

    /**
     * Milliseconds spent turning table objects into grids, summed wherever tableObjectValues or
     * objectValues is called; only the final trace reads it.
     */
    private long relayoutTime = 0L;

    /**
     * Set once any table object has been converted; like relayoutTime it is only read by the final
     * trace.
     */
    private boolean isTable = false;

    /**
     * True while the grid of a type 518 section marked MergeToNextPanel is held in pendingValues,
     * so exportSubReport joins the following section into it instead of appending it.
     * updateSubReport saves and restores it per subreport key.
     */
    private boolean mergingSubReport = false;

    // result of initColumnColors for the current sheet
    private boolean boolColors;

    /**
     * Set to null after each non-merged section is appended in exportSubReport, and saved and
     * restored per key by updateSubReport.
     */
    private boolean[][] cellFlags = null;

    /**
     * Next free row of the current sheet. addRows advances it by every row of a grid, and cell
     * writers add it to the grid-relative row. It goes back to 0 whenever a finished sheet is
     * added to the workbook.
     */
    private int rowCount;

    /**
     * Column widths from the header of the first communicator; initColumnColors applies each
     * non-negative entry to every new sheet.
     */
    private int[] colWidths;

    /**
     * Widest width seen per column. addRows grows the array to the widest row, and updateWidth and
     * the picture, map and field writers only ever raise an entry. While it is null, no widths are
     * tracked.
     */
    private short[] columnWidths;
    /**
     * repeatValues holds the grids of sections repeated in detail panels, laid over type 519
     * sections. pendingValues holds a section's grid while it waits to be merged with the next
     * panel. updateSubReport saves both per subreport key.
     */
    private Object[][] repeatValues = null;
    private Object[][] pendingValues = null;

    /**
     * One grid of repeated values per group nesting level. A group start pushes a copy of the top,
     * and a group end or an early type 518 pop removes it. resetRepeatStacks leaves one empty
     * level at the bottom.
     */
    private Stack repeatValueStack;

    /**
     * Shapes of repeated sections, one vector per group level, pushed and popped together with
     * repeatValueStack.
     */
    private Stack repeatShapeStack;

    /**
     * Shapes that go with repeatValues; they are added to the repeat shapes of type 519 sections.
     */
    private Vector repeatShapes = new Vector(2);

    /**
     * Pages whose 1-based index within the pass is below this are read from the enumeration but
     * not processed; -1 skips none.
     */
    private int startIndex = -1;

    /**
     * Each pass stops after the page with this index; Integer.MAX_VALUE means no stop.
     */
    private int endIndex = Integer.MAX_VALUE;

    /**
     * Stays null until loadColumnedTool succeeds on the first type 33 subreport. It is given each
     * such subreport, and the page whenever the communicator changes in the first pass.
     */
    private ExportColumnedTool columnedTool = null;

    /**
     * Created by registerTableColors on the first table object of the first pass, used by
     * tableObjectValues in the second, and freed in free.
     */
    private ExcelTable excelTable;

    // images, pictures and image links of the section being written, placed after its cells
    private Stack deferred;

    // the parent table of the section regions of each subreport being written, innermost on top
    private Stack objectVectors;

    // the section information of each subreport being laid out, innermost on top
    private Stack subReportVectors;

    // set back to -1 before the second pass
    private int lastIndex = -1;

    /**
     * Marks the export as columned before anything else runs; publish later tells excelCache and
     * excelFormular the same.
     */
    public ColumnedXls(Communicator[] commu, ExcelParameter para) {
        super(commu, para);
        isColumned = true;
    }

    /**
     * Writes the jump-to links held so far (cells and pictures), resolved against the bookmarks
     * of the pages laid out; with none held it does nothing.
     */
    private void processHyperLinks() throws IOException, DocumentException {
        if (links.size() != 0 || imageLinks.size() != 0) {
            addReportLink();
        }
    }

    @Override
    protected void createFormularObj() {
        // Needs factory, so publish calls it only after the workbook factory has been created.
        this.excelFormular = new ExcelFormularImp(_locale, imageEngine, excelCache, factory);
    }

    /**
     * The entrance method of the export.
     */
    @Override
    protected void publish(BufferedOutputStream out) throws IOException, JRStopEngineException, ExpException, DocumentException {
        this.initial("ColumnedXls");
        excelCache.setIsColumned(true);
        // Read once; every timing, memory and step trace below depends on it.
        boolean isTrace = JRLog.isTrace(5);

        Runtime runtime = Runtime.getRuntime();
        showingWaitMessage(false, "Before export to Columned excel");
        long begin = 0;
        if (isTrace) {
            long maxMem = runtime.maxMemory();
            long totalMem = runtime.totalMemory();
            long freeMem = runtime.freeMemory();
            JRLog.trace(5, "Before export to Columned excel memory info: total(" + totalMem + ")max(" + maxMem + ")free(" + freeMem + ")");
            begin = System.currentTimeMillis();
            JRLog.indent("Export to JReport v7 Columned excel");
            JRLog.trace(5, 4402301, new Timestamp(begin));
        }

        if (isErrorLog) {
            JRLog.indent("To JReport v7 excel Error information");
        }
        // The offset stack starts at the origin; each page of the first pass replaces the top with
        // one moved down by that page's height.
        offsets = new Stack();
        this.offsets.push(new Offset(0, 0));// initialization
        records = new Vector();
        _commu = _commuList[0];
        waitCommunicator();
        tpls = new Hashtable();

        // Buffer size, rows per sheet, column widths and sheet name all come from the header of
        // the first communicator and apply to the whole workbook.
        int expBufferSize = _commu.getHeaderInfo(0).getExcelBufSize();

        rowLimit = _commu.getHeaderInfo(0).getRowsPerSheet();
        this.colWidths = _commu.getHeaderInfo(0).getColWidths();
        sheetName = _commu.getHeaderInfo(0).getExcelSheetName();
        bookmarks = new Hashtable();
        links = new Hashtable();
        imageLinks = new Hashtable();
        try {
            long before = System.currentTimeMillis();
            if (isXls) {
                // A limit of zero or less means the format's default, and anything above it is
                // capped: 65000 rows for xls, 1048000 for xlsx. layoutPage checks the limit only
                // after a whole page, so a sheet can hold up to one page more than this.
                if (rowLimit <= 0 || rowLimit > 65000) {
                    rowLimit = 65000;
                }
                // addRows writes at most maxCols cells of any grid row.
                maxCols = 256;
                factory = ExcelFactory.createXlsFactory(excelCache.getTemporaryPath(), expBufferSize);
            } else {
                if (rowLimit <= 0 || rowLimit > 1048000) {
                    rowLimit = 1048000;
                }
                maxCols = 16384;
                // Default performance settings for the xlsx writer.
                PerformanceConfig config = new PerformanceConfig();

                factory = ExcelFactory.createXlsxFactory(excelCache.getTemporaryPath(), config);
            }
            // The cache gets the factory before the workbook and the formula engine are set up.
            excelCache.setExcelFactory(factory);
            workBook = factory.getWorkBook();

            this.createFormularObj();
            this.excelFormular.setIsColumned(true);

            // Both tables are keyed by getChartInfoKey. registerChart fills one of them for every
            // chart in the first pass, and the second pass removes each entry as its chart is
            // written.
            chartInfoStores = new Hashtable(5);
            chartImages = new Hashtable(2);
            commuInfos = new Stack();
            // Counts pages over every communicator of the first pass and is not reset per
            // communicator, unlike pageIndex in the second pass; it is compared with startIndex
            // and endIndex.
            int commuIndex = 0;

            long after = System.currentTimeMillis();
            if (isTrace) {
                JRLog.trace(5, "Columned excel initial times(" + (after - before) + ")");
            }

            for (int i = 0; i < _commuList.length; i++) {
                excelCache.reset(i);
                _commu = _commuList[i];
                // Null slots are logged and skipped in both passes, so the index i still lines up
                // between storeInfo and resumeInfo.
                if (_commu == null) {
                    this.logCommunicatorNullInfo(i);
                    continue;
                }
                this.waitCommunicator();
                this.setBaseCommunicator(_commu);
                excelFormular.resetCommunicator(_commu);
                commEnum = new CommEnumeration(_commu);

                // first step,scaning every page for registering the formulas;
                this.putCommunicatorInfo(_commu, pageNumber);

                DSPage datasource;
                long currentTime = System.currentTimeMillis();
                long formularTime = 0;
                long refTime;
                while (commEnum.hasMoreElements()) {

                    commuIndex++;
                    // Skipped pages are still taken from the enumeration, so the following pages
                    // keep their positions.
                    if (commuIndex < startIndex) {
                        commEnum.nextElement();
                        continue;
                    }
                    // May throw JRStopEngineException; the finally block below still frees every
                    // resource.
                    ExportUtil.checkStop(_commu);

                    // Read before nextElement, so it is the communicator the enumeration is on
                    // when the page is fetched.
                    linkCommunicator = commEnum.getCurrentCommunicator();
                    refTime = System.currentTimeMillis();
                    datasource = (DSPage) commEnum.nextElement();
                    after = System.currentTimeMillis();
                    // Time spent producing pages; the final trace subtracts it from the total.
                    layoutTime += (after - refTime);
                    this.getPageSize(datasource);
                    // Flushes any links already held; with none held it does nothing.
                    this.processHyperLinks();

                    // Change the communicator
                    if (!linkCommunicator.equals(((CommuInfo) commuInfos.peek()).getCommu())) {
                        // A page from a communicator other than the last recorded one, as with a
                        // linked report, records that communicator with the current page number
                        // and hands the page to columnedTool.
                        this.putCommunicatorInfo(linkCommunicator, pageNumber);
                        if (columnedTool != null) {
                            columnedTool.setLinkRpCor(datasource);
                        }
                    }
                    // Emptied and replaced for every page in both passes, so the counts kept in it
                    // never span pages.
                    if (chartKeyCounts != null && chartKeyCounts.size() != 0) {
                        chartKeyCounts.clear();
                    }
                    chartKeyCounts = new Hashtable();
                    long formularBefore = System.currentTimeMillis();
                    excelFormular.setCurrentPageNumber(pageNumber);
                    // Formulas are registered in page order, with the current page number set just
                    // before.
                    excelFormular.registerFormular(datasource);
                    formularTime += System.currentTimeMillis() - formularBefore;

                    // register the colors of the page
                    registerColors(datasource);

                    // Moves the running offset down by this page's height.
                    offsets.push(new Offset((Offset) offsets.pop(), 0, pageHeight));
                    pageNumber++;

                    // endIndex is checked after the page is processed, so that page is still
                    // included.
                    if (commuIndex == endIndex) {
                        break;
                    }
                }
                after = System.currentTimeMillis();
                if (isTrace) {
                    long maxMem = runtime.maxMemory();
                    long totalMem = runtime.totalMemory();
                    long freeMem = runtime.freeMemory();
                    JRLog.trace(5, "Columned excel register colors times(" + (after - currentTime) + ")");
                    JRLog.trace(5, "Columned excel register formular times(" + formularTime + ")");
                    JRLog.trace(5, "Columned excel after register colors memory info: total(" + totalMem + ")max(" + maxMem + ")free(" + freeMem + ")");
                }

                // Saves the formula state of communicator i; resumeInfo(i) in the second pass
                // brings it back.
                excelFormular.storeInfo(i);
            }
            // All colours are registered before any cell is written in the second pass.
            this.workBook.registerFinished();
            after = System.currentTimeMillis();

            // reset for the 2nd. The chart keys of the 2nd pass must match those of the 1st, and
            // they hold the communicator index, so it counts again from the start.
            pageNumber = 1;
            // Cleared before the second pass; the first pass does not use it.
            lastIndex = -1;
            this.commuIndex = -1;
            // A fresh stack, so the second pass records communicators from scratch in the same
            // order as the first.
            commuInfos = new Stack();
            for (int i = 0; i < _commuList.length; i++) {
                excelCache.reset(i);
                _commu = _commuList[i];
                if (_commu == null) {
                    this.logCommunicatorNullInfo(i);
                    continue;
                }
                this.setBaseCommunicator(_commu);
                commEnum = new CommEnumeration(_commu);
                // The number of pages already exported before this communicator begins.
                excelCache.setCurBeginPageNumber(pageNumber - 1);
                this.putCommunicatorInfo(_commu, pageNumber);

                excelFormular.resumeInfo(i);
                excelFormular.resetCommunicator(_commu);
                // When this communicator's formulas have summaries, layoutPage registers every
                // top-level object through addSummary.
                useImageMode = excelFormular.hasSummary();

                int pageIndex = 0;
                long pageBefore;
                long pageAfter;
                long colorBefore = System.currentTimeMillis();
                long colorAfter;
                DSPage datasource;
                int start;
                int end;
                int sheetNo;
                while (commEnum.hasMoreElements()) {
                    pageIndex++;
                    // Same skipping as the first pass, but pageIndex restarts at 0 for every
                    // communicator.
                    if (pageIndex < startIndex) {
                        commEnum.nextElement();
                        continue;
                    }

                    ExportUtil.checkStop(_commu);

                    pageBefore = System.currentTimeMillis();
                    linkCommunicator = commEnum.getCurrentCommunicator();
                    datasource = (DSPage) commEnum.nextElement();
                    pageAfter = System.currentTimeMillis();
                    layoutTime += (pageAfter - pageBefore);
                    // Change the Communicator
                    if (!linkCommunicator.equals(((CommuInfo) commuInfos.peek()).getCommu())) {
                        // Records the communicator a linked page comes from, as in the first pass.
                        this.putCommunicatorInfo(linkCommunicator, pageNumber);
                    }

                    if (chartKeyCounts.size() != 0) {
                        chartKeyCounts.clear();
                    }
                    chartKeyCounts = new Hashtable();

                    // Sheet and start row are taken before layout, and layoutPage returns its end
                    // row before any sheet change, so each bookmark maps a page number to {sheet,
                    // first row, end row} on one sheet. Example: page 3 written from row 40 to 55
                    // on sheet 0 gives 3 -> {0, 40, 55}.
                    start = rowCount;
                    sheetNo = currentSheetNo;
                    // Shapes with no top attach object are placed from this row by shapeLocation.
                    contentTop = rowCount;

                    excelFormular.setCurrentPageNumber(pageNumber);
                    end = layoutPage(datasource);

                    bookmarks.put(new Integer(pageNumber), new int[]{sheetNo, start, end});

                    pageNumber++;
                    if (pageIndex == endIndex) {
                        break;
                    }
                }
                colorAfter = System.currentTimeMillis();
                if (isTrace) {
                    JRLog.trace(5, "Columned excel get column info times(" + (colorAfter - colorBefore) + ")");
                }

                // Formulas collected for the communicator are written once all of its pages are
                // laid out.
                writeFormulars();

                if (!boolColors) {
                    finishSheet(this.sheet);
                }
                boolColors = false;
                this.setSheetRows(this.sheet);

                // Links held for this communicator's pages are resolved against the bookmarks and
                // written.
                addReportLink();
                after = System.currentTimeMillis();
                if (isTrace) {
                    JRLog.trace(5, "Columned excel another times(" + (after - colorAfter) + ")");
                }

                // Every communicator ends its own sheet: the open sheet is added, rowCount is
                // reset and the sheet number advances, so the next communicator's first page opens
                // a new sheet.
                if (this.sheet != null) {
                    if (!boolColors) {
                        finishSheet(this.sheet);
                        boolColors = true;
                    }
                    this.setSheetRows(this.sheet);
                    workBook.addSheet(this.sheet);
                    this.sheet = null;
                    this.rowCount = 0;
                    currentSheetNo++;

                }
            }

            long before1 = System.currentTimeMillis();
            // Nothing reaches the stream until both passes have finished for every communicator.
            workBook.output(out);
            long after1 = System.currentTimeMillis();

            if (isTrace) {
                long maxMem = runtime.maxMemory();
                long totalMem = runtime.totalMemory();
                long freeMem = runtime.freeMemory();
                JRLog.trace(5, "Columned excel write times(" + (after1 - before1) + ")");
                JRLog.trace(5, "Columned excel after write to file memory info: total(" + totalMem + ")max(" + maxMem + ")free(" + freeMem + ")");
            }
            // Reached only when no exception was thrown; the finally block frees resources in
            // either case.
            setIsSuccess(true);
        } finally {
            this.free();
        }

        if (isErrorLog) {
            JRLog.deIndent("To JReport v7 excel Error information");
        }

        if (isTrace) {
            long finished = System.currentTimeMillis();
            JRLog.trace(5, 4402302, new Timestamp(finished));
            // Elapsed time without the page production counted in layoutTime.
            JRLog.trace(5, 4402303, new Long(finished - begin - layoutTime));
            JRLog.trace(5, "To String times(" + toString + ")");
            JRLog.trace(5, "get db value times(" + getDB + ")");
            JRLog.trace(5, "Columned excel relayout table times(" + relayoutTime + ")isTable(" + isTable + ")");
            JRLog.deIndent("Export to JReport v7 Columned excel");
        }

        if (JRLog.isAd()) {
            JRLog.print("Successed produce the JReport v7 Columned format excel");
        }
        showingWaitMessage(false, "After export to Columned excel");
    }

    /**
     * Register the colors used in the excel. Collect the "RGB" values of the
     * colors.
     */
    private void registerColors(DSPage parent) {
        int count = parent.size();
        int type;
        JRObjectResult curObj;
        for (int i = 0; i < count; i++) {
            // Each page object is resolved to its real object before its type is read.
            curObj = getRealObject(parent.getObject(i));
            type = curObj.getObjectType();
            if (!isExport(curObj)) {
                continue;
            }

            // Sections and bodies register through their children. Objects with the 0x10 bit,
            // which exportSubReport casts to DSShape, register their own colours. Other top-level
            // objects are not registered here.
            if ((type & 0x200) == 512) {// section
                registerContainerColors((DSSection) curObj);
            } else if ((type & 0x10) == 16) {
                registerSharpColor(curObj);
            } else if (type == 0x0040021) {
                registerContainerColors((DSBody) curObj);
            }
        }
    }

    /**
     * Used for type 2563 sections that are not exported but whose repeated values still count:
     * true only for an object that is not invisible and has positive width and height.
     */
    private boolean visible(JRObjectResult curObj) {
        boolean visiable = true;
        boolean widthValid = (((JRVisiableResult) curObj).getWidth() > 0);
        boolean heightValid = (((JRVisiableResult) curObj).getHeight() > 0);
        visiable = !getInvisible(curObj) && widthValid && heightValid;
        return visiable;
    }

    /**
     * Lays out one page and returns the row count reached by it.
     */
    private int layoutPage(DSPage dspage) throws IOException, JRStopEngineException, DocumentException {
        // Maps each section of this page to the sheet row where it begins; shapeLocation adds that
        // row to the attach row of a shape.
        partCache = new Hashtable();
        // A sheet is opened lazily by the first page after a rollover or a new communicator, and
        // the header column widths are applied to it.
        if (this.sheet == null) {
            this.initialNewSheet();
            boolColors = this.initColumnColors(this.sheet, colWidths);
        }

        // Get an ordered object list for the page
        int objCount = dspage.size();
        // Objects are insertion-sorted by y, then x. Each goes before the first item with a
        // greater y, or with the same y and a greater x, so equal positions keep page order.
        // Example: (x,y) of (0,10), (5,0), (2,0) end as (2,0), (5,0), (0,10). Objects that are not
        // JRVisiableResult are dropped.
        Vector items = new Vector(objCount);

        // Get the all items of the page
        JRObjectResult curObj;
        for (int i = 0; i < objCount; i++) {
            curObj = this.getRealObject(dspage.getObject(i));
            if (curObj instanceof JRVisiableResult) {
                JRVisiableResult normalObj = (JRVisiableResult) curObj;
                int x1 = normalObj.getX();
                int y1 = normalObj.getY();
                boolean end = false;
                int k = 0;
                for (int j = 0, size = items.size(); j < size; j++) {
                    JRVisiableResult item = (JRVisiableResult) items.get(j);

                    int x2 = item.getX();
                    int y2 = item.getY();
                    if (y1 < y2) {
                        end = true;
                    } else if (y1 == y2 && x1 < x2) {
                        end = true;
                    }
                    if (end) {
                        k = j;
                        break;
                    }
                }
                if (!end) {
                    items.add(curObj);
                } else {
                    items.insertElementAt(curObj, k);
                }
            }
        }

        int type1;
        Object obj;
        for (int i = 0; i < items.size(); i++) {
            obj = items.get(i);
            curObj = (JRObjectResult) obj;
            type1 = curObj.getObjectType();
            // With summaries present every object is registered, including ones that are not
            // exported.
            if (useImageMode) {
                addSummary(curObj);
            }

            if ((type1 & 0x200) == 512) {// section
                // The start row is recorded for every section, exported or not.
                partCache.put(curObj, new Integer(rowCount));
                if (isExport(curObj)) {
                    addSection((DSSection) curObj);
                }
            } else if (type1 == 0x0040021) {
                exportBody((DSBody) curObj);
            }
        }

        // Captured before any rollover, so the returned row belongs to the sheet the page was
        // written on. contentBottom is the row on which shapes with no bottom attach object end.
        int endRow = rowCount;
        contentBottom = rowCount;

        // The limit is checked only after the whole page is written, so a page is never split
        // across two sheets.
        if (rowCount > rowLimit) {
            if (!boolColors) {
                finishSheet(this.sheet);
                boolColors = true;
            }
            this.setSheetRows(this.sheet);
            workBook.addSheet(this.sheet);
            this.sheet = null;
            this.rowCount = 0;
            currentSheetNo++;
        }
        return endRow;
    }

    // does nothing
    private void finishSheet(ExcelWorkSheet sheet) {
    }

    /**
     * Notes a step of the export: printed when show is set, traced otherwise.
     */
    private void showingWaitMessage(boolean show, String message) {
        if (show) {
            JRLog.print(message);
        } else if (JRLog.isTrace(5)) {
            JRLog.trace(5, message);
        }
    }

	
	/**
	 * 树形布局时，把子dataStream对象按所占行列放入网格
	 * @param  cont
	 * @return  行列网格，没有位置信息时为 null */
	private Object[][] buildGrid(DSContainer cont) throws JRStopEngineException, DocumentException {
		// Runs before any RowIndex or ColumnIndex of the children is read.
		ExportUtil.layOutColumns(cont);
		// lastBSRowIndex and lastBSCellIndex track the largest row and column reached; rowIndex
		// and colIndex hold the indexes of the current child.
		int lastBSRowIndex = 0, lastBSCellIndex = 0, rowIndex = -1, colIndex = -1;
		Vector v = new Vector();
		List<JRObjectResult> l = cont.getChildren();
		// vpos lists the children that are later expanded into sub-grids, sorted by row and then
		// column; vdont maps each of them to its {row, column}, updated as the grid grows.
		Vector vpos = new Vector(5);
		Hashtable vdont = new Hashtable(5);
		Vector vec;
		int eType;
		boolean addit;
		JRObjectResult obj;
		int[] bm;
		/*
			  首先得到该用户块的数据流子元素
			  再得到有行列坐标的元素的坐标
			*/
		for (int i = 0; i < l.size(); i++) {
			obj = l.get(i);
			obj = getRealObject(obj);
			eType = obj.getObjectType();
			addit = true;
			if (isExport(obj)) {
				// Of the container types, the listed ones are positioned and expanded later; types
				// 36, 40 and 33554465 keep a single cell.
				if ((eType & 0x20) == 32) {
					switch (eType) {
						case 33:
						case 34:
						case 37:
						case 45:
						case 46:
						case 262178:
						case 262179:
						case 262181:
						case 262183:
							rowIndex = getRowIndex(obj);
							colIndex = getColumnIndex(obj);
							// A negative index is logged and the child left out.
							if (rowIndex >= 0 && colIndex >= 0) {
								// keep the positioned objects sorted by row, then by column
								int index;
								for (index = 0; index < vpos.size(); index++) {
									JRObjectResult tObj = (JRObjectResult) vpos.elementAt(index);
									int tempRow = getRowIndex(tObj);
									int tempCol = getColumnIndex(tObj);
									if (rowIndex < tempRow) {
										vpos.insertElementAt(obj, index);
										break;
									}
									if (tempRow == rowIndex && colIndex < tempCol) {
										vpos.insertElementAt(obj, index);
										break;
									}
								}
								if (index == vpos.size())
									vpos.addElement(obj);

								vdont.put(obj, new int[] { rowIndex, colIndex });
							} else {
								if (JRLog.isError(2)) {
									JRLog.error(2, 2402309, "" + eType);
									JRLog.error(2, 2402310, (rowIndex + 1) + " * " + (colIndex + 1));
								}
								addit = false;
							}
							break;
						case 36:
						case 40:
						case 33554465:
							rowIndex = getRowIndex(obj);
							colIndex = getColumnIndex(obj);
							break;
						// Other container types are logged but still added, and are placed below
						// by their own indexes.
						default :
							if (JRLog.isAd()) {
								JRLog.print("Now can not export to this object to excel! object type is : "
										+ eType);
							}
							break;
					}

				} else if ((eType & 0x200) == 512) {
					// Sections are positioned and expanded like the listed containers.
					rowIndex = getRowIndex(obj);
					colIndex = getColumnIndex(obj);
					if (rowIndex < 0 || colIndex < 0) {
						if (JRLog.isError(2)) {
							JRLog.error(2, 2402309, "" + eType);
							JRLog.error(2, 2402310, (rowIndex + 1) + " * " + (colIndex + 1));
						}
						break;
					}
					int index;
					for (index = 0; index < vpos.size(); index++) {
						JRObjectResult tObj = (JRObjectResult) vpos.elementAt(index);
						int tempRow = getRowIndex(tObj);
						int tempCol = getColumnIndex(tObj);
						if (rowIndex < tempRow) {
							vpos.insertElementAt(obj, index);
							break;
						}
						if (tempRow == rowIndex && colIndex < tempCol) {
							vpos.insertElementAt(obj, index);
							break;
						}
					}
					if (index == vpos.size())
						vpos.addElement(obj);

					vdont.put(obj, new int[] { rowIndex, colIndex });
				} else if ((eType & 0x40) == 64) {
					// For a type 71 chart the indexes move to the far corner of its span so the
					// grid is large enough: column plus ColumnNumber plus 1, row plus RowNumber
					// minus 1. Example: a chart at column 2, row 1 with 3 columns and 4 rows
					// reaches column 6, row 4. The chart itself is still placed at its own cell.
					if (eType == 71) {
						colIndex = getColumnIndex(obj);
						rowIndex = getRowIndex(obj);
						colIndex += getColumnSpan(obj) + 1;
						rowIndex += getRowSpan(obj) - 1;
					}

				} else if ((eType & 0x80) == 128) {
					// Pictures reserve column plus ColumnNumber and row plus RowNumber minus 1; a
					// picture at column 0, row 0 spanning 2 by 2 reaches column 2, row 1.
					colIndex = getColumnIndex(obj);
					rowIndex = getRowIndex(obj);
					colIndex += getColumnSpan(obj);
					rowIndex += getRowSpan(obj) - 1;
				} else if ((eType & 0x100) == 256) {
					// Fields whose start line is -1 are left out.
					if (((DSField) obj).getStartLine() != -1) {
						rowIndex = getRowIndex(obj);
						colIndex = getColumnIndex(obj);
					} else
						addit = false;

				} else if (eType == 4096) {
					// Type 4096 objects, registered as UDOs in registerObjectColors, are placed by
					// their indexes.
					rowIndex = getRowIndex(obj);
					colIndex = getColumnIndex(obj);
				} else if (obj.getPropertyByName("RowIndex") != null) { 
					rowIndex = getRowIndex(obj);
					colIndex = getColumnIndex(obj);
				}
				else
					addit = false;

				if (addit) {
					if (rowIndex > lastBSRowIndex)
						lastBSRowIndex = rowIndex;
					if (colIndex > lastBSCellIndex)
						lastBSCellIndex = colIndex;

					v.addElement(obj);
				}
			}
		} //endfor

		if (lastBSRowIndex < 0 || lastBSCellIndex < 0) {
			return null;
		}
		// From largest index to count: a largest row of 4 gives 5 rows.
		lastBSRowIndex += 1;
		lastBSCellIndex += 1;

		Object[][] grid = new Object[lastBSRowIndex][lastBSCellIndex];

		boolean isCross = false;
		int tmpRow, tmpCol;
		for (int i = 0; i < v.size(); i++) {
			obj = (JRObjectResult) v.elementAt(i);
			tmpRow = getRowIndex(obj);
			tmpCol = getColumnIndex(obj);
			if (tmpRow >= 0 && tmpCol >= 0) {
				// The first object in a cell is kept as it is; a second one turns the cell into a
				// Vector of all of them and sets isCross.
				if (grid[tmpRow][tmpCol] == null) {
					grid[tmpRow][tmpCol] = obj;
				} else {
					isCross = true;
					if (grid[tmpRow][tmpCol] instanceof Vector) {
						vec = (Vector) grid[tmpRow][tmpCol];
						vec.addElement(obj);
						grid[tmpRow][tmpCol] = vec;
					} else {
						vec = new Vector();
						vec.addElement(grid[tmpRow][tmpCol]);
						vec.addElement(obj);
						grid[tmpRow][tmpCol] = vec;
					}
				}
			} else if (JRLog.isError(2)) {
				JRLog.error(2, 2402309, "" + obj.getObjectType());
				JRLog.error(2, 2402310, (tmpRow + 1) + " * " + (tmpCol + 1));
			}
		}

		// Each cell holding several objects becomes a sub-grid: objects are grouped by their y
		// position, each group forms a row, and objects are ordered by x within it. rowInfo and
		// colInfo keep, for each original row and column, how many grid rows and columns it now
		// needs.
		if (isCross) {
			boolean bHasEPos = (vpos.size() > 0);
			int[] rowInfo = new int[lastBSRowIndex], colInfo = new int[lastBSCellIndex];
			for (int f = 0; f < lastBSRowIndex; f++)
				rowInfo[f] = 1;
			for (int f = 0; f < lastBSCellIndex; f++)
				colInfo[f] = 1;
			Object[][] gePos = new Object[lastBSRowIndex][lastBSCellIndex];
			int subRows, subCells, hiK;
			for (int i = 0; i < lastBSRowIndex; i++) {
				subRows = 0;
				subCells = 0;
				for (int j = 0; j < lastBSCellIndex; j++) {
					if (grid[i][j] == null) {
						continue;
					}
					// several objects in one cell: group them by position and lay them out as a sub grid
					if (grid[i][j] instanceof Vector) {
						vec = (Vector) grid[i][j];
						Hashtable layerVec = new Hashtable(vec.size());
						// Example: objects at pixel (x,y) of (10,0), (40,1) and (10,20) form the
						// group y 0 with (10,0), (40,1) and the group y 20 with (10,20), a 2 by 2
						// sub-grid.
						int layerLen = 2, tmpWidth, tmpLeft;
						String key;
						for (int ll = 0; ll < vec.size(); ll++) {
							obj = (JRObjectResult) vec.get(ll);
							bm = getPosition(obj);
							// getPosition gives {x, y}; bm[0] (x) orders objects inside a group
							// and bm[1] (y) picks the group, both in pixels.
							tmpWidth = Unit.convertUnitToPixel(bm[0]);
							tmpLeft = Unit.convertUnitToPixel(bm[1]);
							key = String.valueOf(tmpLeft);
							if (layerVec.containsKey(key)) {
								Vector ov = (Vector) layerVec.get(key);
								boolean isAdd = true;
								for (int nn = 0; nn < ov.size(); nn++) {
									if (tmpWidth <= Unit.convertUnitToPixel(getPosition((JRObjectResult) ov.get(nn))[0])) {
										ov.insertElementAt(obj, nn);
										isAdd = false;
										break;
									}
								}
								if (isAdd) {
									ov.add(obj);
								}
							} else {
								// positions that differ by no more than layerLen pixels share one group
								boolean needPut = true;
								Enumeration en = layerVec.keys();
								while (en.hasMoreElements()) {
									String hm = (String) en.nextElement();
									int hmleft = Integer.parseInt(hm);
									if (hmleft >= tmpLeft - layerLen && hmleft <= tmpLeft + layerLen) {
										Vector ov = (Vector) layerVec.get(hm);
										boolean isAdd = true;
										for (int nn = 0; nn < ov.size(); nn++) {
											if (tmpWidth <= Unit.convertUnitToPixel(getPosition((JRObjectResult) ov.get(nn))[0])) {
												ov.insertElementAt(obj, nn);
												isAdd = false;
												break;
											}
										}
										if (isAdd) {
											ov.add(obj);
										}
										needPut = false;
										break;
									}
								}
								if (needPut) {
									Vector ov = new Vector();
									ov.add(obj);
									layerVec.put(key, ov);
								}
							}
						}
						// hiK is first the number of groups, then reused for each group's y key.
						hiK = layerVec.size();
						if (subCells < hiK) {
							subCells = hiK;
						}
						// Groups are sorted by their y key in ascending order, since Hashtable
						// keys come in no set order.
						Enumeration enums = layerVec.keys();
						Vector mainVe = new Vector(hiK);
						Vector veKeys = new Vector(hiK);
						while (enums.hasMoreElements()) {
							key = (String) enums.nextElement();
							hiK = Integer.parseInt(key);
							vec = (Vector) layerVec.get(key);
							if (subRows < vec.size()) {
								subRows = vec.size();
							}
							boolean hadAdd = false;
							for (int lll = 0; lll < mainVe.size(); lll++) {
								if (hiK < Integer.parseInt((String) veKeys.get(lll))) {
									veKeys.insertElementAt(key, lll);
									mainVe.insertElementAt(vec, lll);
									hadAdd = true;
									break;
								}
							}
							if (!hadAdd) {
								veKeys.add(key);
								mainVe.add(vec);
							}
						}
						layerVec.clear();
						veKeys.clear();

						Object[][] layerObjs = new Object[mainVe.size()][subRows];
						for (int k = 0; k < mainVe.size(); k++) {
							vec = (Vector) mainVe.get(k);
							for (int li = 0; li < vec.size(); li++) {
								layerObjs[k][li] = vec.get(li);
							}
						}
						// For a row, the number of groups decides the grid rows needed; for a
						// column, the largest group decides the grid columns needed.
						gePos[i][j] = layerObjs;
						if (colInfo[j] < subRows) {
							colInfo[j] = subRows;
						}
					} else {
						// A single object becomes a 1 by 1 sub-grid.
						Object[][] temObj = new Object[1][1];
						temObj[0][0] = grid[i][j];
						gePos[i][j] = temObj;
					}
				}
				if (rowInfo[i] < subCells) {
					rowInfo[i] = subCells;
				}
			} // end for i
			// The new size is the sum of the needs: rows needing 1, 2 and 1 give 4 grid rows.
			lastBSRowIndex = 0;
			lastBSCellIndex = 0;
			for (int i = 0; i < rowInfo.length; i++) {
				lastBSRowIndex += rowInfo[i];
			}
			for (int i = 0; i < colInfo.length; i++) {
				lastBSCellIndex += colInfo[i];
			}
			// Each original cell's sub-grid is copied to the top left of its block, and positioned
			// objects get their new cell in vdont.
			grid = new Object[lastBSRowIndex][lastBSCellIndex];
			int startRow = 0, startCol;
			Object[][] tobjs;
			int len, lg;
			for (int i = 0; i < rowInfo.length; i++) {
				startCol = 0;
				for (int j = 0; j < colInfo.length; j++) {
					if (gePos[i][j] != null) {
						tobjs = (Object[][]) gePos[i][j];
						len = tobjs.length;
						lg = tobjs[0].length;
						for (int k = 0; k < len; k++) {
							for (int li = 0; li < lg; li++) {
								grid[k + startRow][li + startCol] = tobjs[k][li];
								if (bHasEPos && vdont.containsKey(grid[k + startRow][li + startCol])) {
									int[] boot = new int[2];
									boot[0] = k + startRow;
									boot[1] = li + startCol;
									vdont.put(grid[k + startRow][li + startCol], boot);
								}
							}
						}
					}
					startCol += colInfo[j];
				}
				startRow += rowInfo[i];
			}
			gePos = null;
		} //end if(isCross)

		// expand the positioned objects into the grid
		int iCount = vpos.size();
		// Expansion: positioned objects are copied into igrid at their vdont cells, and
		// isRowAppear records the rows that hold them.
		if (iCount != 0) {
			Object[][] igrid = new Object[grid.length][grid[0].length];
			IntegerContainer isRowAppear = new IntegerContainer(10);
			for (int i = 0; i < iCount; i++) {
				obj = (JRObjectResult) vpos.get(i);
				int[] ipoints = (int[]) vdont.get(obj);
				igrid[ipoints[0]][ipoints[1]] = obj;
				isRowAppear.add(ipoints[0]);
			}
			vpos = null;
			JRObjectResult tobj;
			Object[][] tempTables;
			int allmove = 0, addedCells = 0, tempRows, tempCells;
			// Rows are visited top-down. When the previous row's expansions added rows (allmove),
			// the vdont row of every positioned object in a later row moves down by that many.
			for (int i = 0; i < igrid.length; i++) {
				if (allmove != 0) {

					for (int j = i; j < igrid.length; j++) {

						if (isRowAppear.contains(j)) {
							for (int k = 0; k < igrid[j].length; k++) {
								tobj = (JRObjectResult) igrid[j][k];
								if (tobj != null) {
									bm = (int[]) vdont.get(tobj);
									bm[0] += allmove;
									vdont.put(tobj, bm);
								}
							}
						}
					}
				}
				allmove = 0;
				int tmv = 0, rowCells = 0;
				// Within a row, tmv is the number of columns added by the last expanded object;
				// every later positioned object in the row moves right by it.
				if (isRowAppear.contains(i)) {
					int lastRow = 0;
					for (int j = 0; j < igrid[i].length; j++) {
						if (tmv != 0) {
							for (int k = j; k < igrid[i].length; k++) {
								tobj = (JRObjectResult) igrid[i][k];
								if (tobj != null && vdont.containsKey(tobj)) {
									bm = (int[]) vdont.get(tobj);
									bm[1] += tmv;
									vdont.put(tobj, bm);
								}
							}
						}
						tmv = 0;
						tobj = (JRObjectResult) igrid[i][j];
						if (tobj == null)
							continue;
						bm = (int[]) vdont.get(tobj);
						tmpRow = bm[0];
						colIndex = bm[1];
						tempTables = null;
						eType = tobj.getObjectType();
						// Each positioned object is built into a sub-grid by the builder for its
						// type, at its current grid cell.
						if ((eType & 0x20) == 32) {
							switch (eType) {
								case 33 :
								case 37 : {
									tempTables = buildSubReportGrid( (DSSubReport) tobj, tmpRow, colIndex, rowCount);
									break;
								}
								case 34 : {
									tempTables = buildCrossTabGrid( (DSCrossTab) tobj);
									break;
								}
								case 45 : {
									Propertiable aProp = tobj.getPropertyByName("Horizontal");
									boolean ahorizontal = false;
									if (aProp != null) {
										ahorizontal = ((Boolean) aProp.getObject()).booleanValue();
									}
									if (ahorizontal) {
										tempTables = buildHorizontalSubReportGrid( (DSSubReport) tobj, tmpRow, colIndex, rowCount, true);
									} else
										tempTables = exportSubReport( (DSSubReport) tobj, tmpRow, colIndex, rowCount, false, true);
									break;
								}
								case 46 : {
									tempTables = buildTabularGrid( (DSTabular) tobj);
									break;
								}
								case 512 :
								case 262181 : {
									tempTables = buildGrid( (DSContainer) tobj);

									break;
								}
								case 262178 : {
									tempTables = buildParagraphGrid( (DSParagraph) tobj);
									break;
								}
								// Time spent here is added to relayoutTime in milliseconds.
								case 262179 : {
									long startTableTime, endTableTime;
									startTableTime = System.currentTimeMillis();
									tempTables = tableObjectValues( (DSTableObject) tobj, tmpRow, colIndex, rowCount);
									endTableTime = System.currentTimeMillis();
									relayoutTime += (endTableTime - startTableTime);
									isTable = true;
									break;
								}
								case 262183 : {
									tempTables = new Object[][] { new Object[] {tobj}};
									break;
								}
								default : {
									if (JRLog.isAd()) {
										JRLog.print("now, can not treat the object, it is container:" + tobj
												+ " in method getBodyFields");
									}
								}
							}
						} else if ((eType & 0x200) == 512) {
							tempTables = buildGrid( (DSSection) tobj);

						}

						// A 1 by 1 result just replaces the object in its cell.
						if (tempTables != null) {

							if (tempTables.length == 1 && tempTables[0].length == 1) {
								grid[tmpRow][colIndex] = tempTables[0][0];
								continue;
							} else {
								// tempRows and tmv are the rows and columns the sub-grid adds.
								// lastRow counts the rows already inserted for this grid row, so
								// only the excess eachmove grows the grid: a 3-row result adds 2
								// rows, and a later 2-row result in the same row adds none.
								tempRows = tempTables.length - 1;
								tmv = tempTables[0].length - 1;
								int eachmove = 0, preCellNum = 0;
								if (lastRow < tempRows) {
									eachmove = tempRows - lastRow;
								}

								if (tempRows > allmove)
									allmove = tempRows;
								// rowCells sums the columns added along this row; only the part
								// beyond addedCells, the most added by any row so far, widens the
								// grid. Example: rows adding 2 and then 3 columns widen it by 2
								// and then by 1.
								rowCells += tmv;
								if (rowCells > addedCells) {
									preCellNum = rowCells - addedCells;
									addedCells = rowCells;
								}
								lastBSRowIndex += eachmove;
								lastBSCellIndex += preCellNum;

								Object[][] newGrid =
									new Object[lastBSRowIndex][lastBSCellIndex];

								// Rows above the object are copied unchanged, and rows below the
								// block already inserted for this row move down by eachmove.
								for (int k = 0; k < tmpRow; k++) {
									System.arraycopy(
										grid[k],
										0,
										newGrid[k],
										0,
										grid[k].length);
								}

								for (int k = tmpRow + lastRow + 1; k < grid.length; k++) {
									System.arraycopy(
										grid[k],
										0,
										newGrid[k + eachmove],
										0,
										grid[k].length);

								}

								int k;
								for (k = 0; k < tempTables.length; k++) {
									// In the object's first row, cells left of it are copied and
									// cells right of it move right by the sub-grid's width minus
									// one. Later rows already inside the block are copied whole
									// before the sub-grid row is laid over them from colIndex.
									if (k == 0) {
										if (colIndex != 0) {
											System.arraycopy(
												grid[tmpRow],
												0,
												newGrid[tmpRow],
												0,
												colIndex);
										}

										// cells right of the object move over by the width of its sub grid
										tempCells = grid[tmpRow + k].length - colIndex - 1;
										if (tempCells > 0) {
											for (int li = 1; li <= tempCells; li++) {
												int index = li + colIndex;
												if (grid[tmpRow][index] != null) {
													newGrid[tmpRow][index + tempTables[0].length - 1] =
														grid[tmpRow][index];
												}
											}
										}
									} else if (k <= lastRow) {
										int lit = tmpRow + k;
										if (colIndex != 0) {
											System.arraycopy(
												grid[lit],
												0,
												newGrid[lit],
												0,
												grid[lit].length);
										}
									}

									System.arraycopy(
										tempTables[k],
										0,
										newGrid[k + tmpRow],
										colIndex,
										tempTables[k].length);
								}
								// Rows of the existing block below the sub-grid's height are
								// copied unchanged.
								for (int r = k + tmpRow; r < tmpRow + lastRow + 1; r++) {
									System.arraycopy(grid[r], 0, newGrid[r], 0, grid[r].length);
								}

								grid = newGrid;
								// The block for this grid row now covers eachmove more rows.
								lastRow += eachmove;

							} //end if
						} //end if(tempTables != null)
					} //end for j
				}
			}
		}

		return grid;
	}

	/**
	 * Lays out a container's children by geometry rather than by index: getRecord groups cells
	 * into rows, splitColumn groups them into columns, and each child goes into its row at its
	 * column. Returns null for an empty container; rows shorter than the longest are padded with
	 * nulls.
	 */
	private Object[][] buildContainerGrid(DSContainer container) {
		// Every child cell gets this same height instead of its own.
		int height = 13653;
		java.util.List list = container.getChildren();
    	if(list.size()==0)
    		return (Object[][])null;
		int y, x, w, h, i, j, k;
		CellRow cellRow = new CellRow(1024);
		CellCol cellCol = new CellCol(1024);
        // The shown title of a parameter form becomes a Cell of kind 5 holding a ReadyTextCell at
        // the title rectangle; addRows writes it through addFormula.
        if (container instanceof DSParameterForm) {
            DSParameterForm form = (DSParameterForm) container;
            if (getNewBoolean(form, "IsShowTitle")) {
                Rectangle rec = form.getTitleRec();
                Cell c;
                x = rec.x;
                w = rec.width;
                Color bg = getNewColorProperty(form, "TitleBackground");
                Color fg = getNewColorProperty(form, "TitleForeground");
                h = rec.height;
                y = rec.y;
                Font font = form.getTitleFont();
                String text = getNewStringProperty(form, "TitleText");
                boolean underline = getNewBoolean(form, "TitleUnderline");
                int halign = getNewIntProperty(form, "TitleHorizontalAlignment");
                ReadyTextCell rtc = new ReadyTextCell(text, font, halign, underline, bg, fg);
                c = new Cell((byte)5, x, y, w, h, rtc);
                cellRow.insert(c);
                cellCol.insert(c);
            }
        }
		for(i=0;i<list.size();i++) {
            JRObjectResult obj = (JRObjectResult)list.get(i);
            // Fields and other visible children each go into both collections; rows are formed
            // from cellRow and columns from cellCol below.
            if(obj instanceof DSField) {
                DSField dsf = (DSField)obj;
				Cell c = new Cell((byte)0,dsf.getX(),dsf.getY(),dsf.getWidth(),height,dsf);
				cellRow.insert(c);
				cellCol.insert(c);
			} else {
				JRVisiableResult visable = (JRVisiableResult)obj;
				// Paragraphs without children take no cell.
				if((visable instanceof DSParagraph) && (((DSParagraph)visable).getChildren().size()==0))
					continue;
				Cell c = new Cell((byte)0,visable.getX(),visable.getY(),visable.getWidth(),height,visable);
				cellRow.insert(c);
				cellCol.insert(c);
			}
		}
		// The superclass field maxRowCells ends as the widest filled row.
		this.maxRowCells = 0;
		TableRow tableRow = new TableRow(1024);
		TableCol tableCol = new TableCol(16);
		Cell cell;
		// Each pass removes the first remaining cell, and getRecord builds one row from it and the
		// cells left in cellRow.
		while(cellRow.length>0) {
			cell = cellRow.getCell(0);
		    cellRow.delete(0);
		    tableRow.add(getRecord(cellRow,cell));
		}
        cellRow.removeAll();
		cellRow = null;
		// Each pass takes the first remaining cell, and splitColumn moves into its column every
		// cell that starts within the first half of its width.
		while(cellCol.length>0) {
			cell = cellCol.col[0];
			cellCol.delete(0);
			tableCol.add(splitColumn(cellCol,cell));
		}
        cellCol.removeAll();
		cellCol = null;
		Object[][] out = new Object[tableRow.length][tableCol.length];
		for(i=0;i<tableRow.length;i++) {
			k = 0;
			for(j=0;j<tableRow.row[i].length;j++) {
				// Each cell is matched in the columns, and k is the next free slot of the row. A
				// cell whose column is at or before k goes to k, doubling the row when it is full;
				// otherwise it goes to its own column and k continues after it. Example: cells in
				// columns 2 then 1 land at 2 and 3.
				cell = tableRow.row[i].getCell(j);
				// find the column holding this cell and place its object in the row
				for(x=0;x<tableCol.length;x++) {
					CellCol ccol = tableCol.cellcol[x];
					Cell temp = emptyCell;
					for(y=0;y<ccol.length;y++) {
						Cell tcell = ccol.col[y];
						if(!cell.equals(tcell))
							continue;
						if(x<=k) {
							try {
								if(k==out[i].length) {
									JRObjectResult[] lc = new JRObjectResult[out[i].length+out[i].length];
									System.arraycopy(out[i],0,lc,0,out[i].length);
									out[i] = lc;
								}
								out[i][k++] = tcell.obj;
							}catch(Exception e) {
								if(JRLog.isError(2)) {
									JRLog.error(2,e);
								}
					        	if(listeners!=null) {
					            for(int num=0; num < listeners.length; num++) {
					                listeners[num].noteError(Thread.currentThread(), e, 0, "");
					                }
					        	}
							}
						} else {
							out[i][x] = tcell.obj;
							k = x;
							k++;
						}
						temp = tcell;
						// The matched cell is removed from its column, so it is not matched twice.
						tableCol.cellcol[x].delete(y);
						break;
					}
					if(!temp.equals(emptyCell))
						break;
				}
			}
			maxRowCells = maxRowCells>k?maxRowCells:k;
		}
		// j stays 1 only when all rows have the same length, and k becomes the longest length.
		j = 1;
		k = out[0].length;
	    for(i=1;i<out.length;i++)
		    if(k!=out[i].length) {
			    j = 0;
			    if(k<out[i].length)
				    k = out[i].length;
			}
		// widen all rows to the longest one
		if(j==0) {
			Object[][] temp = new Object[out.length][k];
		    for(i=0;i<out.length;i++)
			    System.arraycopy(out[i],0,temp[i],0,out[i].length);
			out = temp;
		}
    	return out;
	}
    /**
     * Unless asNotOneObject holds, the result is a 1x1 grid holding the paragraph. A single child
     * container is laid out by buildContainerGrid. Any other single child becomes a 1x1 grid.
     */
    private Object[][] buildParagraphGrid(DSParagraph paragraph)
    	throws JRStopEngineException {
    	Object[][] out = (Object[][])null;
    	// asNotOneObject decides whether the paragraph is split into its children.
    	if(asNotOneObject(paragraph)) {
    		List childrenList = paragraph.getChildren();
    		int num = childrenList.size();
    		if(num==1) {
    			JRVisiableResult vis = (JRVisiableResult)childrenList.get(0);
    	        if(vis instanceof DSContainer) {
    	        	out = buildContainerGrid((DSContainer)vis);
    	        	return out;
    	        } else {
    	        	out = new Object[1][1];
    	        	out[0][0] = childrenList.get(0);
    			    return out;
    	        }
    	    } else {
    			// Consecutive texts, from paragraph text runs and text fields, are joined into one
    			// PargarphValue until a non-text child ends the run. Children with position 2 go
    			// to objectList at their own row and column instead.
    			PargarphValue tempText = null;
    			JRObjectResult temp;
    			String text;
    			List objectList = new ArrayList();
    			List textList = new ArrayList();
    			for(int i=0;i<num;i++) {
    				temp = (JRObjectResult)childrenList.get(i);
    				if(isExport(temp)) {
    				if(temp instanceof DSParagraphText) {
    					DSParagraphText dspt = (DSParagraphText)temp;
						text = dspt.getText();
                        if (text != null && text.length() != 0) {
                            if (tempText == null)
                                tempText = new PargarphValue(dspt.getX(),dspt.getY(),dspt.getWidth(),dspt.getHeight(),text,paragraph);
                            else {
                                tempText.addValue(text);
                                tempText.addWidth(dspt.getWidth());
                            }
    					}
                    } else if (temp instanceof DSField) {
						DSField dsf = (DSField)temp;
						// A field with position 2 keeps its RowIndex and ColumnIndex and ends the
						// current text run.
						if(CCUtil.getIntPropertyByName((JRObjectResult)dsf,"position")==2) {
							int x = getRowIndex(dsf);
	        				int y = getColumnIndex(dsf);
							objectList.add(new PargarphValuePositionOb(x,y,-1,-1,temp,false));
							if(tempText!=null) {
								textList.add(tempText);
								tempText = null;
							}
	        				continue;
						}
                        if (isTextField(dsf)) {
                            text = dsf.toString();
                            if (text != null && text.length() != 0) {
                                if (tempText == null)
                                    tempText = new PargarphValue(dsf.getX(),dsf.getY(),dsf.getWidth(),dsf.getHeight(),text, paragraph);
                                else {
                                    tempText.addValue(text);
                                    tempText.addWidth(dsf.getWidth());
                                }
                            }
						}else {
							if(tempText!=null) {
								textList.add(tempText);
                                tempText = null;
                            }
                            // A non-text field becomes a value of its own holding the field.
                            textList.add(new PargarphValue(dsf.getX(),dsf.getY(),dsf.getWidth(),dsf.getHeight(),temp));
							tempText = null;
						}
					} else {
						if(tempText!=null) {
							textList.add(tempText);
							tempText = null;
						}
						int tempY = temp.getObjectType();
						// Only pictures with position 2 are kept, with their indexes and spans;
						// other children with position 2, and other non-picture children, are
						// dropped.
						if(CCUtil.getIntPropertyByName(temp,"position")==2) {
    						int tempX = -1, rowSpan = -1, columnSpan = -1, end;
    						if(tempY==128) {
	    						DSPicture dsf = (DSPicture)temp;
    							tempX = getRowIndex(dsf);
	    						end = getColumnIndex(dsf);
	    						rowSpan = getRowSpan(dsf);
	    						columnSpan = getColumnSpan(dsf);
	    					    objectList.add(new PargarphValuePositionOb(tempX,end,rowSpan,columnSpan,(Object)temp,true));
    						}
	    				}
	    				else
	    				if(tempY==128) {
	    					DSPicture pic = (DSPicture)temp;
	    					textList.add(new PargarphValue(pic.getX(),pic.getY(),pic.getWidth(),pic.getHeight(),temp));
							tempText = null;
						}
					}
				}
    		}

    		// The last text run is flushed.
    		if(tempText!=null) {
    			textList.add(tempText);
    			tempText = null;
    		}
    		Object[][] textValue = (Object[][])null;
    		PargarphValue value;
    		num = textList.size();
    	    if(num!=0) {
    			// Values go into one row ordered by x; equal x keeps list order, since a value is
    			// inserted only before a strictly larger x. Example: x of 30, 10, 30 gives 10, 30,
    			// 30.
    			textValue = new Object[1][num];
    			// order the values by their x position
    			ArrayList temple = new ArrayList();
    			for(int i=0;i<num;i++) {
    				value = (PargarphValue)textList.get(i);
    				int j=0;
    				for(;j<temple.size();j++) {
    				    PargarphValue temp2 = (PargarphValue)temple.get(j);
    				    if(value.x<temp2.x)
    				    	break;
    				}
    				temple.add(j,value);
    			}
    			for(int i=0;i<num;i++)
    				textValue[0][i] = temple.get(i);
    		}
    		Object[][] objectValue = textValue;
			num = objectList.size();
			if(num!=0) {
				// row becomes one more than the largest last row index, row+rowSpan-1, and is at
				// least 1. For example, row 2 with span 3 gives 5. column covers the text values
				// and every object column; colSpan does not affect the size.
				int row = 1;
				int column = textValue != null ? textValue[0].length : 1;
				PargarphValuePositionOb objectValue1;
				for(int i=0;i<num;i++) {
					objectValue1 = (PargarphValuePositionOb)objectList.get(i);
					if(objectValue1.row>-1) {
						if(objectValue1.rowSpan>0) {
							if(objectValue1.row+objectValue1.rowSpan>row)
								row = objectValue1.row+objectValue1.rowSpan;
						} else
						if(objectValue1.row+1>row)
							row = objectValue1.row+1;
					}
					if(objectValue1.column+1>column)
						column = objectValue1.column+1;
				}
				// Texts fill row 0 and positioned objects are set over them at their cells,
				// replacing a text in the same cell. Objects with a negative row or column are not
				// placed.
				if(textValue!=null) {
				objectValue = new Object[row][column];
				System.arraycopy(textValue[0],0,objectValue[0],0,textValue[0].length);
				for(int i=0;i<num;i++) {
					objectValue1 = (PargarphValuePositionOb)objectList.get(i);
					if(objectValue1.row>-1&&objectValue1.column>-1)
					objectValue[objectValue1.row][objectValue1.column] = objectValue1;
				}
				} else {
					objectValue = new Object[row][column];
					for(int i=0;i<num;i++) {
						objectValue1 = (PargarphValuePositionOb)objectList.get(i);
						if(objectValue1.row>-1&&objectValue1.column>-1)
						objectValue[objectValue1.row][objectValue1.column] = objectValue1;
					}
				}
			}
			// With neither texts nor positioned objects, out stays null.
			out = objectValue;
    	    }
    	} else {
			out = new Object[1][1];
			out[0][0] = (Object)paragraph;
    	}
    	return out;
    }
	/**
	 * Holds a paragraph child placed by its own row and column, with spans of -1 when none are
	 * given; hasValue is true for pictures and false for fields.
	 */
	class PargarphValuePositionOb {
		int row;
		int column;
		int rowSpan;
		int colSpan;
		Object obj;
		boolean hasValue;
		PargarphValuePositionOb(int row,int column,int rowSpan,int colSpan,Object obj,boolean hasValue) {
			this.row = row;
			this.column = column;
			this.rowSpan = rowSpan;
			this.colSpan = colSpan;
			this.obj = obj;
			this.hasValue = hasValue;
		}
	}
	/**
	 * One paragraph cell: either joined text, with text set and obj the paragraph, or a single
	 * field or picture, with hasObject true and text null. addPargarphValue writes it according to
	 * hasObject.
	 */
	class PargarphValue {
		int x;
		int y;
		int w;
		int h;
		StringBuffer text;
		Object obj;
		boolean hasObject;
		public PargarphValue(int x,int y,int w,int h,String text,Object obj) {
			set(x,y,w,h);
			this.text = new StringBuffer(text);
			this.obj = obj;
		}
		public PargarphValue(int x,int y,int w,int h,Object obj) {
			set(x,y,w,h);
			this.hasObject = true;
			this.obj = obj;
		}
		private void set(int x,int y,int w,int h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}
		public void addWidth(int w) {
			// the width is not accumulated here
		}
		public void addValue(String text) {
			this.text.append(text);
		}
		/**
		 * Null for object values, which have no text.
		 */
		public String getValue() {
            if (text != null)
                return text.toString();
            else
                return null;
		}
		public void add(int w) {
			this.w += w;
		}
	}

	/**
	 * Key from excelCache for the subreport whose state is live. savedByKey keeps a list of eight
	 * entries per key, in fixed order: repeatValues, pendingValues, cellFlags, mergingSubReport,
	 * repeatValueStack, repeatShapeStack, repeatShapes and popPending.
	 */
	private Object lastKey = null;
	private Hashtable savedByKey = null;
	// saves the state of the previous key and restores or resets the state for the new one
	private void updateSubReport(DSSubReport report) {
		// exportSubReport calls this for every child, so the state switches as soon as a different
		// report and page key comes up.
		Object key = excelCache.getKey(report, pageNumber);
		if(lastKey!=null) {
			if(!key.equals(lastKey)) {
				if(savedByKey==null)
					savedByKey = new Hashtable(2);
				// The order must match the indexes read back below.
				ArrayList temp = new ArrayList(6);
				temp.add(repeatValues);
				temp.add(pendingValues);
				temp.add(cellFlags);
				if(mergingSubReport)
					temp.add(Boolean.TRUE);
				else
					temp.add(Boolean.FALSE);
				temp.add(repeatValueStack);
				temp.add(repeatShapeStack);
				temp.add(repeatShapes);
                if (popPending)
                    temp.add(Boolean.TRUE);
                else
                    temp.add(Boolean.FALSE);
                savedByKey.put(lastKey, temp);
                // A key seen before gets back its saved objects. An unseen key gets fresh stacks
                // and popPending, but keeps the current repeatValues, pendingValues, cellFlags, mergingSubReport and
                // collectContainerValues.
                if (savedByKey.containsKey(key)) {
                    temp = (ArrayList) savedByKey.get(key);
                    repeatValues = (Object[][]) temp.get(0);
                    pendingValues = (Object[][]) temp.get(1);
                    cellFlags = (boolean[][]) temp.get(2);
                    mergingSubReport = ((Boolean) temp.get(3)).booleanValue();
                    repeatValueStack = (Stack) temp.get(4);
                    repeatShapeStack = (Stack) temp.get(5);
                    repeatShapes = (Vector) temp.get(6);
                    popPending = ((Boolean) temp.get(7)).booleanValue();
                } else
                    resetRepeatStacks();
            }
        } else
            resetRepeatStacks();
        lastKey = key;
    }
	/**
	 * Each stack gets one empty level at the bottom, so peek and pop work before any group starts.
	 */
	private void resetRepeatStacks() {
		repeatValueStack = new Stack();
	    repeatValueStack.push(new Object[0][]);
	    repeatShapeStack = new Stack();
	    repeatShapeStack.push(new Vector());
        popPending = true;
    }

    /**
     * True when the next group end should pop a level; a type 518 section that pops early clears
     * it, so the group end does not pop again.
     */
    private boolean popPending = true;


    /**
     * Builds the grid of a subreport laid out vertically, or horizontally when isHorz is set.
     * Exported sections are collected one by one and joined, while group levels, repeated
     * sections, panels merged into the next one and shapes placed by section start are kept track
     * of. Returns null when the report has no children.
     */
    private Object[][] exportSubReport(DSSubReport report, int offsetRow, int startCol, int startRow, boolean isHorz,
            boolean checkSubSummary) throws JRStopEngineException, DocumentException {
        Object[][] values = (Object[][]) null;

        // toResults brings the type 2564 children together.
        JRObjectResult[] objs = toResults(report.getChildren());
        if (objs == null) {
            return (Object[][]) null;
        }
        int objectCount = objs.length;

        // shapes attached to a single section, keyed by the section's index
        Hashtable index2ShapeMap = new Hashtable();

        // repeated shapes to place at a section's position, keyed by the section's index
        Hashtable index2RepeatShapeMap = new Hashtable();

        Vector allShapeRanges = new Vector();

        // A shape whose top and bottom attach to the same child is also listed under that child's
        // index; every shape goes into allShapeRanges.
        if (exportShape) {
            for (int i = 0; i < objectCount; i++) {
                JRObjectResult obj = objs[i];
                if ((obj.getObjectType() & 0x10) == 0x10) {
                    DSShape shape = (DSShape) obj;
                    int index = shape.getTopAttachIndex();
                    if (index == shape.getBottomAttachIndex()) {
                        String key = "" + index;
                        if (index2ShapeMap.containsKey(key)) {
                            Vector shapes = (Vector) index2ShapeMap.get(key);
                            shapes.add(shape);
                        } else {
                            Vector shapes = new Vector(2);
                            shapes.add(shape);
                            index2ShapeMap.put(key, shapes);
                        }
                    }
                    allShapeRanges.add(shape);
                }
            }
        }

        boolean hasSubSummary = false;

        if (this.subReportVectors == null) {
            this.subReportVectors = new Stack();
        }
        Vector vect = new Vector();
        // One vector per call, removed again at the end.
        subReportVectors.push(vect);

        // start position of each section, used to place the shapes
        Hashtable row2colMap = new Hashtable();

        // Only then do group boundaries register sub summaries.
        if (checkSubSummary) {
            hasSubSummary = excelFormular.hasSubSummary(report);
        }

        boolean mergedShapeSection = false;
        boolean mergedRepeatSection = false;

        // Where the next section starts: a vertical report moves row below the grid so far, and a
        // horizontal one moves col to its right. Example: startRow 10, offsetRow 2 and 5 rows
        // written put the next section at row 17.
        int row = startRow + offsetRow;
        int col = startCol;

        for (int i = 0; i < objectCount; i++) {
            // Called for every child because nested builds can switch the live subreport state.
            updateSubReport(report);
            excelFormular.hasSubSummary(report);

            JRObjectResult obj = objs[i];
            int containerType = obj.getObjectType();

            boolean appendToRepeat = false;
            boolean boundary = false;

            // A group start opens a level holding copies of the top repeated values and shapes, so
            // additions inside the group leave the outer level alone. Row arrays are copied; the
            // objects in them are shared.
            if (isSubReportStart(containerType, obj)) {
                // the nested level starts with copies of the current repeated values and shapes
                Object[][] vectArray = (Object[][]) repeatValueStack.peek();
                int tempsize = vectArray.length;
                Object[][] valuesCopy = new Object[tempsize][];
                for (int i0 = 0; i0 < tempsize; i0++) {
                    valuesCopy[i0] = new Object[vectArray[i0].length];
                    System.arraycopy(vectArray[i0], 0, valuesCopy[i0], 0, vectArray[i0].length);
                }
                repeatValueStack.push(valuesCopy);

                Vector topShapes = (Vector) repeatShapeStack.peek();
                Vector shapesCopy = new Vector();
                for (int i0 = 0; i0 < topShapes.size(); i0++) {
                    shapesCopy.add(topShapes.get(i0));
                }
                repeatShapeStack.push(shapesCopy);

                boundary = true;
            }

            if (isSubReportEnd(containerType, obj)) {
                if (popPending) {
                    popRepeatStacks();
                }
                popPending = true;
                boundary = true;
            }

            // Group boundaries only register sub summaries; they produce no cells.
            if (boundary && hasSubSummary) {
                addSubSummary(obj);
            }

            // Only sections produce grids here; boundaries are skipped.
            if (!boundary && (containerType & 0x200) == 0x200) {

                if (values != null) {
                    if (isHorz) {
                        col = values[0].length + startCol;
                    } else {
                        row = values.length + startRow + offsetRow;
                    }
                }

                // Shapes attached to child i are offset by this position in locateShapes.
                row2colMap.put("" + i, new int[]{row, col});
                if (isExport(obj)) {

                    // A section repeated in detail panels is collected at base row 0 with
                    // fillBgForEmpty false; any other section at the current row with it true.
                    // Both join fields that share a cell.
                    Propertiable prop = obj.getPropertyByName("RepeatInDetailPanel");
                    boolean repeat;
                    if (prop != null) {
                        repeat = (Boolean) prop.getObject();
                    } else {
                        repeat = false;
                    }

                    Object[][] temp2;

                    if (repeat) {
                        temp2 = exportRepeatSection((DSSection) obj, 0, false, true);
                    } else {
                        temp2 = exportRepeatSection((DSSection) obj, row, true, true);
                    }

                    updateSubReport(report);

                    // A type 518 section pops the group level now, once, instead of at the group
                    // end.
                    if (containerType == 518 && popPending) {
                        popRepeatStacks();
                        popPending = false;
                    }

                    if (temp2 != null) {
                        Propertiable mergeProp = obj.getPropertyByName("MergeToNextPanel");
                        boolean merge;
                        if (mergeProp != null) {
                            merge = (Boolean) mergeProp.getObject();
                        } else {
                            merge = false;
                        }

                        // Passed to appendValues as mergeField, which drops the grid's rows that
                        // hold no object.
                        boolean removeBlankRows = false;
                        Propertiable blankRowProp = obj.getPropertyByName("RemoveBlankRow");
                        if (blankRowProp != null) {
                            removeBlankRows = (Boolean) blankRowProp.getObject();
                        }

                        // A type 519 section gets the current repeatValues laid over it, with
                        // fields meeting in a cell joined, and repeatShapes are added to the
                        // repeat shapes recorded for its index.
                        if (obj.getObjectType() == 519) {
                            temp2 = merge(temp2, repeatValues, true);
                            Vector shapeRanges;
                            if (index2RepeatShapeMap.containsKey("" + i)) {
                                shapeRanges = (Vector) index2RepeatShapeMap.get("" + i);
                            } else {
                                shapeRanges = new Vector(repeatShapes.size());
                            }
                            Vector mergedRanges = merge(shapeRanges, repeatShapes);
                            index2RepeatShapeMap.put("" + i, mergedRanges);
                        }

                        // A repeated type 2563 section feeds repeatValues directly instead of the
                        // group stack.
                        if (repeat && obj.getObjectType() == 2563) {
                            appendToRepeat = true;
                            repeat = false;
                        }

                        if (appendToRepeat) {
                            repeatValues = merge(repeatValues, temp2, false);
                            if (index2ShapeMap.containsKey("" + i)) {
                                repeatShapes = merge(repeatShapes, (Vector) index2ShapeMap.get("" + i));
                            }
                        }

                        if (repeat) {
                            // the section is appended to the repeated values of the current level
                            Object[][] mergedValues = merge((Object[][]) repeatValueStack.pop(), temp2, false);
                            repeatValueStack.push(mergedValues);

                            Vector tempSheet = (Vector) repeatShapeStack.pop();
                            if (index2ShapeMap.containsKey("" + i)) {
                                tempSheet = merge(tempSheet, (Vector) index2ShapeMap.get("" + i));
                            }
                            repeatShapeStack.push(tempSheet);
                        }

                        // A type 518 section is being merged into the next panel.
                        if (mergingSubReport) {
                            if (obj.getObjectType() == 518) {
                                // While still merging, the pending grid grows and mergingSubReport
                                // stays set; otherwise the joined grid is appended and merging
                                // ends.
                                if (merge) {
                                    Object[][] mergedValues = merge(pendingValues, temp2, false);
                                    pendingValues = mergedValues;
                                    prepareValues(row, col, mergedValues, removeBlankRows, hasSubSummary, isHorz, report);

                                    mergingSubReport = true;
                                } else {
                                    values = appendValues(row, col, values, merge(pendingValues, temp2, false), removeBlankRows, hasSubSummary, isHorz, report);
                                    pendingValues = (Object[][]) null;

                                    mergingSubReport = false;
                                }

                                mergedShapeSection = false;
                            } else {
                                // write out the values collected so far
                                values = appendValues(row, col, values, pendingValues, removeBlankRows, false, isHorz, report);
                                pendingValues = (Object[][]) null;

                                mergingSubReport = false;

                                // A new merge starts from this section's grid; type 2561 grids
                                // wait without going through prepareValues.
                                if (merge) {
                                    if (obj.getObjectType() == 518) {
                                        mergingSubReport = true;
                                    }
                                    pendingValues = temp2;
                                    if (obj.getObjectType() == 2561) {
                                        mergedShapeSection = true;
                                    } else {
                                        prepareValues(row, col, temp2, removeBlankRows, hasSubSummary, isHorz, report);
                                        mergedShapeSection = false;
                                    }
                                } else {
                                    if (obj.getObjectType() == 2563) {
                                        values = appendValues(row, col, values, temp2, removeBlankRows, false, isHorz, report);
                                    } else {
                                        // Sections other than 2564, 2563 and 518 get the top
                                        // level's repeated values laid over them, and the top
                                        // repeat shapes are recorded for their index.
                                        if (temp2 != null && temp2.length != 0) {
                                            Object[][] repeated = (Object[][]) null;
                                            int objectType = obj.getObjectType();
                                            if (objectType != 2564 && objectType != 2563 && objectType != 518) {
                                                repeated = (Object[][]) repeatValueStack.peek();
                                                Vector shapeRanges;
                                                if (index2RepeatShapeMap.containsKey("" + i)) {
                                                    shapeRanges = (Vector) index2RepeatShapeMap.get("" + i);
                                                } else {
                                                    shapeRanges = new Vector(3);
                                                }
                                                Vector mergedRanges = merge(shapeRanges, (Vector) repeatShapeStack.peek());
                                                index2RepeatShapeMap.put("" + i, mergedRanges);
                                            }
                                            values = appendValues(row, col, values, merge(temp2, repeated, false), removeBlankRows, hasSubSummary, isHorz, report);
                                        }
                                        cellFlags = (boolean[][]) null;
                                    }
                                    mergedShapeSection = false;
                                }
                            }
                        } else if (merge) {
                            // keep the values until the next panel
                            if (obj.getObjectType() == 518) {
                                mergingSubReport = true;
                            }

                            // The grid joins what is already pending; for a repeated section the
                            // pending grid is laid over it, not the other way round.
                            if (pendingValues != null) {
                                if (appendToRepeat) {
                                    temp2 = merge(temp2, pendingValues, false);
                                } else {
                                    temp2 = merge(pendingValues, temp2, false);
                                }
                            }

                            pendingValues = temp2;

                            // Type 2561 and 2563 grids wait as they are; other types also go
                            // through prepareValues, whose returned grid is not kept.
                            if (obj.getObjectType() == 2561) {
                                mergedShapeSection = true;
                                mergedRepeatSection = false;
                            } else if (obj.getObjectType() == 2563) {
                                mergedShapeSection = false;
                                mergedRepeatSection = true;
                            } else {
                                prepareValues(row, col, temp2, removeBlankRows, hasSubSummary, isHorz, report);
                                mergedShapeSection = false;
                                mergedRepeatSection = false;
                            }
                        } else if (obj.getObjectType() == 2563) {
                            // A non-merging 2563 section takes in the pending grid only when that
                            // grid came from a 2561 or 2563 section.
                            if (pendingValues != null && (mergedRepeatSection || mergedShapeSection)) {
                                if (appendToRepeat) {
                                    temp2 = merge(temp2, pendingValues, true);
                                } else {
                                    temp2 = merge(pendingValues, temp2, true);
                                }
                                pendingValues = (Object[][]) null;
                            }
                            values = appendValues(row, col, values, temp2, removeBlankRows, hasSubSummary, isHorz, report);
                        } else if (obj.getObjectType() == 2562) {
                            // Type 2562 grids are appended as they are.
                            values = appendValues(row, col, values, temp2, removeBlankRows, hasSubSummary, isHorz, report);
                        } else {
                            // Any other section takes in the pending grid, then the top level's
                            // repeated values, and is appended.
                            if (pendingValues != null) {
                                temp2 = merge(pendingValues, temp2, true);
                            }
                            pendingValues = (Object[][]) null;
                            if (temp2 != null && temp2.length != 0) {
                                Object[][] repeated = (Object[][]) null;
                                int objectType = obj.getObjectType();
                                if (objectType != 2564 && objectType != 2563 && objectType != 518) {
                                    repeated = (Object[][]) repeatValueStack.peek();
                                    Vector shapeRanges;
                                    if (index2RepeatShapeMap.containsKey("" + i)) {
                                        shapeRanges = (Vector) index2RepeatShapeMap.get("" + i);
                                    } else {
                                        shapeRanges = new Vector(3);
                                    }
                                    Vector mergedRanges = merge(shapeRanges, (Vector) repeatShapeStack.peek());
                                    index2RepeatShapeMap.put("" + i, mergedRanges);
                                }
                                values = appendValues(row, col, values, merge(temp2, repeated, true), removeBlankRows, hasSubSummary, isHorz, report);
                            }
                            cellFlags = (boolean[][]) null;
                        }
                    }

                } else {
                    // shapes of a section that is not exported are dropped
                    if (index2ShapeMap.containsKey("" + i)) {
                        Vector shapeRanges = (Vector) index2ShapeMap.get("" + i);
                        for (int i0 = 0; i0 < shapeRanges.size(); i0++) {
                            allShapeRanges.remove(shapeRanges.get(i0));
                        }
                    }
                    // A 2563 section that is not exported but is visible still feeds its repeated
                    // values and shapes.
                    if (obj.getObjectType() == 2563 && visible(obj)) {

                        Propertiable prop = obj.getPropertyByName("RepeatInDetailPanel");
                        boolean repeat;
                        if (prop != null) {
                            repeat = (Boolean) prop.getObject();
                        } else {
                            repeat = false;
                        }

                        if (repeat) {
                            Object[][] sectionValues = exportRepeatSection((DSSection) obj, 0, false, true);
                            repeatValues = merge(repeatValues, sectionValues, false);
                            if (index2ShapeMap.containsKey("" + i)) {
                                repeatShapes = merge(repeatShapes, (Vector) index2ShapeMap.get("" + i));
                            }
                        }
                    }
                }
            }
        }

        // Every shape is placed by its own attach indexes; then the repeat shapes of each section
        // are placed at that section's start.
        addShapes(allShapeRanges, row2colMap, -1);
        Enumeration keys = index2RepeatShapeMap.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            int parseIndex = Integer.parseInt((String) key);
            addShapes((Vector) index2RepeatShapeMap.get(key), row2colMap, parseIndex);
        }

        subReportVectors.pop();
        return values;
    }

    private void popRepeatStacks() {
        repeatValueStack.pop();
        repeatShapeStack.pop();
    }

    /**
     * Appends body to header in place and returns header, so a vector taken from a map is changed
     * where it is stored.
     */
    private Vector merge(Vector header, Vector body) {
        for (int i = 0; i < body.size(); i++) {
            header.add(body.get(i));
        }
        return header;
    }

    /**
     * Index -1 lets each shape use its own attach indexes; any other index anchors both corners at
     * that child's start.
     */
    private void addShapes(Vector shapeRanges, Hashtable row2colMap, int index) throws DocumentException {
        Vector result = locateShapes(shapeRanges, row2colMap, index);
        if (result != null) {
            // the vector holds location and shape pairs
            int vsize = result.size() / 2;
            int idx = 0;
            for (int i = 0; i < vsize; i++) {
                LocInfo location = (LocInfo) result.get(idx++);
                DSShape shape = (DSShape) result.get(idx++);
                ExcelShapeInfo shapeInfo = getShapeProp(shape, location);
                sheet.addShape(shapeInfo, location);
            }
        }
    }

    /**
     * Attach columns and rows are stored 1-based, become 0-based and are then shifted by the start
     * {row, column} of the attached child. Example: TopAttachRow 3 and TopAttachCol 1 on a child
     * starting at row 20, column 4 give top 22 and left 4. Shapes with any negative coordinate are
     * skipped.
     */
    private Vector locateShapes(Vector shapeRangs, Hashtable row2colMap, int index) {
        int vsize = shapeRangs.size();
        Vector result = new Vector(vsize);

        for (int i = 0; i < vsize; i++) {
            DSShape shape = (DSShape) shapeRangs.get(i);

            int left;
            int top;
            int right;
            int bottom;

            try {

                left = ((Integer) shape.getPropertyByName("TopAttachCol").getObject()).intValue() - 1;
                top = ((Integer) shape.getPropertyByName("TopAttachRow").getObject()).intValue() - 1;

                right = ((Integer) shape.getPropertyByName("BottomAttachCol").getObject()).intValue() - 1;
                bottom = ((Integer) shape.getPropertyByName("BottomAttachRow").getObject()).intValue() - 1;


            } catch (ArrayIndexOutOfBoundsException obe) {
                // An ArrayIndexOutOfBoundsException while reading sets all four to 0, so the
                // corners fall on the attached children's starts.
                left = top = right = bottom = 0;
            }

            if (left < 0 || right < 0 || top < 0 || bottom < 0) {
                continue;
            }

            int sid;
            int eid;
            if (index == -1) {
                sid = shape.getTopAttachIndex();
                eid = shape.getBottomAttachIndex();
            } else {

                sid = index;
                eid = index;
            }

            // An index of -1, or one with no recorded start, leaves that corner unshifted.
            int[] posStart = sid == -1 ? null : (int[]) row2colMap.get("" + sid);
            int[] posEnd = eid == -1 ? null : (int[]) row2colMap.get("" + eid);

            if (posStart != null) {
                left = left + posStart[1];
                top = top + posStart[0];
            }
            if (posEnd != null) {
                right = right + posEnd[1];
                bottom = bottom + posEnd[0];
            }
            result.add(factory.createLocInfo(left, top, right, bottom));
            result.add(shape);
        }
        return result;
    }

    /**
     * Collects a section through collectContainerValues with base column 0; addSumRows arrives
     * there as fillBgForEmpty and keepBlankLine as mergeField.
     */
    private Object[][] exportRepeatSection(DSSection section, int sosIndex, boolean addSumRows, boolean keepBlankLine)
            throws JRStopEngineException, DocumentException {
        return collectContainerValues(section, sosIndex, addSumRows, keepBlankLine);
    }

	/**
	 * Places a container's children in a grid by their RowIndex and ColumnIndex, then expands
	 * nested containers and sections into sub-grids. baseRow and baseCol are the container's
	 * offset on the sheet and are passed to nested builders and summaries. With mergeField, fields
	 * landing in one cell are joined into a FieldContainer.
	 */
	private Object[][] collectContainerValues(DSContainer _container,
									 int baseRow,
									 int baseCol,
									 boolean fillBgForEmpty, boolean mergeField)
			throws JRStopEngineException, DocumentException
	{
		int maxRow = -1, maxCol = -1, row = -1, col = -1, type = 0;
		int[] pt;
		ExportUtil.layOutColumns(_container);
		Vector allObjs = new Vector ();
		List list = _container.getChildren();

		// sortedObjs holds the children to expand, sorted by row and then column; objPt maps each
		// of them to its {row, column}, updated as the grid grows.
		Vector sortedObjs = new Vector (5);
		Hashtable objPt = new Hashtable (5);

		for(int i = 0;i < list.size(); i++)
		{
			JRObjectResult origResult = (JRObjectResult)list.get(i);
			JRObjectResult result = getRealObject(origResult);
			type = result.getObjectType();
			boolean addit = true;
			if(isExport(result))
			{
				if((type & 0x20) == 0x20)
				{
					switch(type)
					{
						case 33:
						case 34:
						case 37:
						case 45:
						case 46:
						case 262178:
						case 262179:
						case 262181:
						case 262183:
						case 262184:
						case 262185:

                            //如果有合并行的cell则记录所有主格信息，后输出时调整行列
							row = getRowIndex(result);
							col = getColumnIndex(result);
							// A negative column is taken as 0 for sorting and expansion, so only a
							// negative row rejects the child.
							if (col < 0)
							{
                                col = 0;
							}
							if ( !(row < 0 || col < 0))
							{
								boolean isInsert = false;
								int resutW = 0, resultH = 0;
								for (int k = 0, m = sortedObjs.size(); k < m; k++)
								{
									JRObjectResult temp
																 = (JRObjectResult)
										sortedObjs.elementAt(k);
									resultH = this.getRowIndex(temp);
									resutW = this.getColumnIndex(temp);
									if (row < resultH)
									{
										sortedObjs.insertElementAt(result, k);
										isInsert = true;
										break;
									}
									else if (resultH == row)
									{
										if (col < resutW)
										{
											sortedObjs.insertElementAt(result, k);
											isInsert = true;
											break;
										}
									}
								}
								if (!isInsert)
								{
									sortedObjs.addElement(result);
								}
								objPt.put(result, new int[] {row, col});
							}
							else
							{
								addit = false;
								if (JRLog.isError(2))
								{
									JRLog.error(2,2402309,String.valueOf(type));
									JRLog.error(2,2402310,row+1+" * "+(col + 1));
								}
							}
							break;
						// These types keep a single cell.
						case 36:
						case 40:
						case 33554465:
							row = getRowIndex(result);
							col = getColumnIndex(result);
							break;
						default:
							if (JRLog.isAd())
							{
								JRLog.print(
										"Now can not export to this object to excel! object type is : " +
										type);
							}
							break;
					}
				}
				else if((type & 0x200) == 0x200)
				{
                    //调整行列顺序，如果有合并行的cell则获取所有信息后输出时调整行列
                    row = getRowIndex(result);
					col = getColumnIndex(result);
					if (row < 0 || col < 0)
					{
						if (JRLog.isError(2))
						{
							JRLog.error(2,2402309,String.valueOf(type));
							JRLog.error(2,2402310,row+1+" * "+(col + 1));
						}
						break;
					}
					boolean isInsert = false;
					int resutW = 0, resultH = 0;
					for (int k = 0, m = sortedObjs.size(); k < m; k++)
					{
						JRObjectResult temp = (JRObjectResult)
								sortedObjs.elementAt(k);
						resultH = this.getRowIndex(temp);
						resutW = this.getColumnIndex(temp);
						if (row < resultH)
						{
							sortedObjs.insertElementAt(result, k);
							isInsert = true;
							break;
						}
						else if (resultH == row)
						{
							if (col < resutW)
							{
								sortedObjs.insertElementAt(result, k);
								isInsert = true;
								break;
							}
						}
					}
					if (!isInsert)
					{
						sortedObjs.addElement(result);
					}
					objPt.put(result, new int[] {row, col});
				}
				else if((type & 0x40) == 0x40)
				{
					// A type 71 chart reserves the far corner of its span, column plus
					// ColumnNumber plus 1 and row plus RowNumber minus 1; non-positive spans log
					// an error and leave it out. Example: column 0, row 2, 3 columns by 2 rows
					// reaches column 4, row 3.
					if (type == 71)
					{
						col = getColumnIndex(result);
						row = getRowIndex(result);
						int cols = ((Number)((DSChartPlatform)result).
												   getPropertyByName(
								"ColumnNumber").getObject()).shortValue();
						int rows = ((Number)((DSChartPlatform)result).
												 getPropertyByName(
                                "RowNumber").getObject()).shortValue();
						if (cols <= 0 || rows <= 0)
						{
							addit = false;
							if (JRLog.isError(2))
							{
								JRLog.error(2,
											"The chart which rowNumber(" +
											rows + ")columnNumber(" + cols +
											") can not be exported");
							}
						}
						col += cols + 1;
						row += rows - 1;
					}
				}
				else if((type & 0x80) == 0x80)
				{
					// Pictures reserve space the same way, including the extra column.
					col = getColumnIndex(result);
					row = getRowIndex(result);
					int cols = ((Number)((DSPicture)result).
											   getPropertyByName(
							"ColumnNumber").getObject()).shortValue();
					int rows = ((Number)((DSPicture)result).
											 getPropertyByName(
						"RowNumber").getObject()).shortValue();
					if (cols <= 0 || rows <= 0)
					{
						addit = false;
						if (JRLog.isError(2))
						{
							JRLog.error(2,
										"The picture which rowNumber(" + rows +
										")columnNumber(" + cols +
										") can not be exported");
						}
					}
					col += cols + 1;
					row += rows - 1;
				}
				else if ( (type & 0x100) == 0x100)
				{
					if (((DSField)result).getStartLine() != -1)
					{
						row = getRowIndex(result);
						col = getColumnIndex(result);
					}
					else
					{
						addit = false;
					}
				}
				else if (type == 4096)
				{
					row = getRowIndex(result);
					col = getColumnIndex(result);
				}
				else
				{
					// Any other object needs a RowIndex property.
					if (result.getPropertyByName("RowIndex") != null)
					{
						row = getRowIndex(result);
						col = getColumnIndex(result);
					}
					else
					{
						addit = false;
					}
				}

				if (addit)
				{
					if (row > maxRow)
					{
						maxRow = row;
					}
					if (col > maxCol)
					{
						maxCol = col;
					}
					allObjs.addElement(result);
                }

			}
		}

		if (maxRow < 0 || maxCol < 0)
		{
			return null;
		}

		// One cell per index: a largest row of 4 and a largest column of 2 give 5 by 3.
		int rowCount = maxRow + 1, colCount = maxCol + 1;
		Object[][] results = new Object[rowCount][colCount];
		for(int i = 0;i < allObjs.size(); i++)
		{
			JRObjectResult result
										 = (JRObjectResult) allObjs.elementAt(i);
			row = getRowIndex(result);
			col = getColumnIndex(result);
			if (row < 0 || col < 0)
			{
				if (JRLog.isError(2))
				{
					JRLog.error(2,2402309,String.valueOf(result.getObjectType()));
					JRLog.error(2,2402310,row+1+" * "+(col + 1));
				}
				continue;
			}
			// The first object in a cell stays; later ones either merge into it or replace it.
			if (results[row] [col] == null)
			{
				results[row] [col] = result;
			}
			else
			{
				Object obj = results[row] [col];
                //原先为单纯一个DSField，所有后面的那个result要合并到原先对象中
				if (mergeField && result instanceof DSField)
				{
					if (obj instanceof DSField)
					{
						FieldContainer container = new FieldContainer( (DSField)
								obj, (DSField) result);
						results[row] [col] = container;
						if (JRLog.isAd())
						{
							JRLog.print("The object(" +
										result.toString() +
										") has been merged to the object(" +
										obj.toString() + ")");
						}
					}
                    //原先为一堆DSField
					else if (obj instanceof FieldContainer)
					{
						FieldContainer container = (FieldContainer) results[row] [col];
						if (JRLog.isAd())
						{
							JRLog.print("The object(" +
										result.toString() +
										") has been merged to the object(" +
										container.getString() + ")");
						}
						container.addObject( (DSField) result);
						results[row] [col] = container;
					}
                    //为非field类型对象则使用新的遮蔽老的
					else
					{
						JRObjectResult object = (JRObjectResult) results[row] [col];

						if (JRLog.isAd())
						{
							JRLog.print("The object(" + object.toString() +
									")has been overwritten by the object(" +
										result.toString() + ")");
						}

						// A replaced object is no longer expanded.
						sortedObjs.remove(object);
						results[row] [col] = result;
					}
				}
				else
				{
					//原先有对象则按报错处理
					if (results[row] [col] instanceof JRObjectResult)
					{
						JRObjectResult object = (JRObjectResult) results[row] [col];
						JRLog.error(2,2405111,
							   new Object[]{object.toString(),
								result.toString()});
						sortedObjs.remove(object);
					}
					else if (results[row] [col] instanceof FieldContainer)
					{
						FieldContainer container = (FieldContainer) results[row] [col];
						JRLog.error(2,2405111,
									new Object[]{container.getString(),
									result.toString()});
					}
					results[row] [col] = result;
				}
			}
		}
		int length = sortedObjs.size();
		// 没有需要展开的对象，直接返回
		if(length == 0)
		{
			return results;
		}
		JRObjectResult result = null;
		// tempRes holds each expandable object at its objPt cell, only the first when two share a
		// cell; index holds the rows that have any.
		Object[][] tempRes = new Object[results.length] [results[0].length];
		IntegerContainer index = new IntegerContainer(10);
		boolean isRepeat = false;
		for (int i = 0; i < length; i++)
		{
			result = (JRObjectResult) sortedObjs.get(i);
			pt = (int []) objPt.get(result);
			row = pt[0];
			col = pt[1];

			if (tempRes[row] [col] != null)
			{
				isRepeat = true;
			}
			else
			{
				tempRes[pt[0]] [pt[1]] = result;
			}
			index.add(pt[0]);
		}

		Object[][] single = null;
		int addRow = 0, maxAddCol = 0;

		// Same row and column shifting as in buildGrid: rows below an expanded row move down by
		// addRow, later objects in a row move right by addCol, and insertedRows counts the rows
		// already added for the current row.
		for(int i = 0;i < tempRes.length; i++)
		{
			// 上一行展开后多出的行，后面各行的行坐标要随之下移
			if (addRow != 0)
			{
				for (int k = i; k < tempRes.length; k++)
				{
					if (index.contains(k))
					{
						for(int j = 0;j < tempRes[k].length; j++)
						{
							result = (JRObjectResult) tempRes[k] [j];
							if (result != null)
							{
								pt = (int []) objPt.get(result);
								pt[0] += addRow;
								//修正行列坐标
								objPt.put(result, pt);
							}
						}
					}
				}
			}
			//行重置
			addRow = 0;

			int colSum = 0;
			int addCol = 0;
			if (index.contains(i))
			{ //判断此行有格
				int insertedRows = 0;
				for(int j = 0;j < tempRes[i].length; j++)
				{
					//修正列坐标
					if (addCol != 0)
					{
						for(int m = j;m < tempRes[i].length; m++)
						{
							result = (JRObjectResult) tempRes[i] [m];
							if (result != null &&
								objPt.containsKey(result))
							{
								pt = (int []) objPt.get(result);
								pt[1] += addCol;
								//修正行列坐标
								objPt.put(result, pt);
							}
						}
					}
					addCol = 0;

					result = (JRObjectResult) tempRes[i] [j];
					if (result == null)
					{
						continue;
					}
					pt = (int []) objPt.get(result);
					row = pt[0];
					col = pt[1];

					single = null;
					type = result.getObjectType();
					if ( (type & 0x20) == 0x20)
					{
						switch(type)
						{
							case 33:
							case 37:
								single = buildSubReportGrid( (
										DSSubReport) result, row, col +
										baseCol, baseRow);
								break;
							case 34:
								single = buildCrossTabGrid( (DSCrossTab) result);
								break;
							// A type 45 subreport is laid out horizontally when its Horizontal
							// property is true.
							case 45:
								boolean isHorizontal = ( (Boolean)
										result.getPropertyByName(
										"Horizontal").getObject()).
										booleanValue();
								if (isHorizontal)
								{
									single = buildHorizontalSubReportGrid( (DSSubReport) result, row,
											col, baseRow, fillBgForEmpty);
								}
								else
								{
									single = exportSubReport( (DSSubReport) result, row,
											col + baseCol, baseRow, false, fillBgForEmpty);
								}

								break;
							case 46:
								single = buildTabularGrid(((DSTabular)result));
								break;
							case 512:
							case 262181:
								single = buildGrid((DSContainer) result);
								break;
							case 262178:
								single = buildParagraphGrid((DSParagraph) result);
								break;
							case 262179:
								// Time spent in tableObjectValues accumulates in relayoutTime.
								long begin = System.currentTimeMillis();
								single = tableObjectValues((DSTableObject) result,
										row, col, baseRow);
								long end = System.currentTimeMillis();
								relayoutTime += end - begin;
								isTable = true;
								break;
							case 262183:

								single = new Object[][] {
										{
										result}};

								break;
							default:
								//需要merge的，默认用行列合并处理
								single = buildContainerGrid((DSContainer) result);
								break;
						}
					}
					else if ( (type & 0x200) == 0x200)
					{
						single = buildGrid( (DSSection) result);
					}

					// A null result leaves the object in its cell.
					if (single == null)
					{
						continue;
					}
					if (single.length == 1 && single[0].length == 1)
					{
						results[row] [col] = single[0] [0];
						continue;
					}

					int rowLen = single.length - 1; //增加的行数
					addCol = single[0].length - 1; //增加的列数
					int rowGrow = 0, colGrow = 0;
					// Example: in a 3 by 3 grid, an object at (1,1) that expands to 2 by 3 adds 1
					// row and 2 columns, giving 4 by 5. Row 2 moves to row 3, the cell at (1,2)
					// moves to (1,4), and the sub-grid fills rows 1 and 2 from column 1.
					if (insertedRows < rowLen)
					{
						rowGrow = rowLen - insertedRows;
					}
					if (rowLen > addRow)
					{ //记录最长行的值
						addRow = rowLen;
					}
					colSum += addCol;
					if (colSum > maxAddCol)
					{
						colGrow = colSum - maxAddCol;
						maxAddCol = colSum;
					}
					rowCount += rowGrow;
					colCount += colGrow;

					// 扩大结果表，把展开的对象放到 (row, col)，其后的行列后移
					Object[][] expanded = new Object[rowCount][colCount];
					for (int k = 0; k < row; k++)
					{
						System.arraycopy(results[k], 0, expanded[k], 0,
										 results[k].length);
					}
					// Rows below the block move down by rowGrow.
					for (int k = row + insertedRows + 1; k < results.length; k++)
					{
						System.arraycopy(results[k], 0, expanded[k + rowGrow], 0,
										 results[k].length);
					}
					int k;
					for (k = 0; k < single.length; k++)
					{
						if (k == 0)
						{
							if (col != 0)
							{
								System.arraycopy(results[row], 0, expanded[row], 0, col);
							}
							int rest = results[row + k].length - col - 1;
							if (rest > 0)
							{
								for (int m = 1; m <= rest; m++)
								{
									int srcCol = m + col;
									if (results[row] [srcCol] != null)
									{
										expanded[row] [srcCol + single[0].length - 1]
												= results[row] [srcCol];
									}
								}
							}
						}
						else if (k <= insertedRows)
						{
							if (results[k + row].length < col + 1)
							{
								int minLength = col + 1;
							}
							if (col != 0)
							{
								System.arraycopy(results[k + row], 0, expanded[k + row], 0,
												 results[k + row].length);
							}
						}
						System.arraycopy(single[k], 0, expanded[k + row], col,
										 single[k].length);
					}
					// Rows of the block below the sub-grid's height are copied unchanged.
					for (int m = k + row; m < row + insertedRows + 1; m++)
					{
						System.arraycopy(results[m], 0, expanded[m], 0,
										 results[m].length);
					}
					results = expanded;
					insertedRows += rowGrow;
				}
			}
		}
		return results;
	}

	/**
	 * Same as collectContainerValues with the column base fixed at 0.
	 */
	private Object[][] collectContainerValues(DSContainer report,
									 int baseRow,boolean fillBgForEmpty,boolean mergeField)
			throws JRStopEngineException, DocumentException {
		return collectContainerValues(report, baseRow, 0,fillBgForEmpty,mergeField);
	}

	/**
	 * Passes true as the only difference from calling exportSubReport directly.
	 */
	private Object[][] buildHorizontalSubReportGrid(DSSubReport report, int row, int col, int baseRow,
			   boolean fillBgForEmpty)
			throws JRStopEngineException, DocumentException
	{
		return exportSubReport(report, row, col, baseRow, true, fillBgForEmpty);
	}

	/**
	 * Runs appendValues with no earlier grid; exportSubReport calls it without keeping the
	 * returned grid.
	 */
	private Object[][] prepareValues(int baseRow, int baseCol, Object[][] single,
										boolean mergeField, boolean isKub, boolean isChart,
										JRObjectResult result) throws JRStopEngineException
	{
		return appendValues(baseRow, baseCol, null, single, mergeField, isKub, isChart, result);
	}

	/**
	 * Appends singleObject below the rows of multiObject, if any. The width is the widest row of
	 * either. When isChart is set, the work goes to mergeGridsHorizontally instead.
	 */
	private Object[][] appendValues(int baseRow, int baseCol, Object[][] multiObject,
								  Object[][] singleObject, boolean mergeField, boolean isKub, boolean isChart,
								  JRObjectResult result) throws JRStopEngineException
	{
		// The object is checked for sub summaries before its cells are handled.
		if (isKub && result != null)
		{
			excelFormular.hasSubSummary(result);
		}

		// exportSubReport passes its isHorz here, so the sections of a horizontal subreport are
		// joined side by side.
		if (isChart)
		{
			return mergeGridsHorizontally(baseRow, baseCol, multiObject,
								   singleObject, mergeField, isKub);
		}

		int length = 0, row = 0;
		boolean[] flags;
		Object[][] ts = null;
		Object[][] multiRes = null;
		int multiRowCount = 0, multiColCount = 0, singleColMax = 0;

		// Rows with no object are dropped: 3 rows with an empty middle row give 2.
		if (mergeField)
		{
			// 去掉全空的行
			flags = new boolean[singleObject.length];
			length = 0;
			for(int i = 0;i < flags.length; i++)
			{
				for(int j = 0;j < singleObject[i].length; j++)
				{
					if (singleObject[i] [j] != null)
					{
						flags[i] = true;
						length++;
						break;
					}
				}
			}
			if (length != flags.length)
			{
				ts = new Object[length][];
				row = 0;
				for(int i = 0;i < flags.length; i++)
				{
					if (!flags[i])
					{
						continue;
					}
					length = singleObject[i].length;
					ts[row] = new Object[length];
					System.arraycopy(singleObject[i], 0, ts[row], 0, length);
					row++;
				}
			}
			else
			{
				ts = singleObject;
			}
			flags = null;
		}
		else
		{
			ts = singleObject;
		}

		// singleColMax becomes the widest remaining row.
		multiRowCount = ts.length;
		for(int i = 0;i < multiRowCount; i++)
		{
			length = ts[i].length;
			singleColMax = length > singleColMax ? length:singleColMax;
		}

		if (multiObject == null)
		{
			multiRes = new Object[multiRowCount][singleColMax];
		}
		else
		{
			length = multiObject.length + multiRowCount;
			// The width of multiObject is read from its first row.
			multiColCount = multiObject[0].length;
			multiColCount = multiColCount >= singleColMax ? multiColCount
						   : singleColMax;
			multiRes = new Object[length][multiColCount];
		}

		// Earlier rows are copied first, then the new rows go below them.
		row = multiObject == null ? 0 : multiObject.length;
		for(int i = 0;i < row; i++)
		{
			System.arraycopy(multiObject[i], 0, multiRes[i], 0,
							 multiObject[i].length);
		}

		// With isKub, each object cell is offered to treatSubSummary at its absolute row and
		// column, counted after blank rows are dropped, and is left null when that returns true;
		// other cells are copied.
		for(int i = 0;i < multiRowCount; i++)
		{
			if (isKub)
			{
				for(int j = 0;j < singleColMax; j++)
				{
					boolean keep = true;

					if (ts[i] [j] instanceof JRObjectResult)
					{
						JRObjectResult jrobj = (JRObjectResult) ts[i] [j];

						if(jrobj instanceof DSDBField)
						{
                            DSDBField field = (DSDBField)jrobj;
						}
						else if (jrobj instanceof DSChartPlatform)
						{
                            DSChartPlatform chartPlatform = (DSChartPlatform)jrobj;
						}
						// Cells for which treatSubSummary returns true at their absolute position
						// are left null in the result.
						if (treatSubSummary( (JRObjectResult) ts[i] [j],
												 baseRow + i, baseCol + j))
						{
							keep = false;
						}
					}
					if (keep)
					{
						multiRes[row + i] [j] = ts[i] [j];
					}
					else
					{
						multiRes[row + i] [j] = null;
					}
				}
			}
			else
			{
				System.arraycopy(ts[i], 0, multiRes[row + i], 0, ts[i].length);
			}
		}

		ts = null;

		return multiRes;
	}

  
  // Lays the second grid over the first; when p is set, fields meeting in one cell are joined into a FieldContainer
  private Object[][] merge(Object[][] o1, Object[][] o2, boolean p)
  {
    // A null or empty side returns the other grid itself, not a copy.
    if (o1 == null || o1.length == 0)
      return o2;
    if (o2 == null || o2.length == 0)
      return o1;
    // The result has the larger row count and the larger first-row width of the two grids.
    int lx = o1.length;
    int l = lx;
    int lx2 = o2.length;
    int r = o1[0].length;
    int rx = r;
    int rx2 = o2[0].length;
    if (lx < lx2)
      lx = lx2;
    if (r < rx2)
      r = rx2;
    Object[][] o = new Object[lx][r];
    for (int i = 0; i < lx; ++i)
    {
      // Rows of o1 are copied and the non-null cells of o2 are laid over them; rows beyond o1 take
      // o2's row.
      if (i < l)
      {
        System.arraycopy(o1[i], 0, o[i], 0, rx);
        
        if (i < lx2)
          for (int j = 0; j < rx2; ++j)
          {
            Object oo2 = o2[i][j];
            if (oo2 == null)
              continue;
            // With p, fields meeting in a cell are joined instead of replaced. Example: "A" in o1
            // and "B" in o2 give a FieldContainer "A B" whose width adds both Width properties;
            // texts equal ignoring case keep o1's field.
            if (p)
            {
              Object oo1 = o[i][j];
              if (oo1 == null)
              {
                o[i][j] = oo2;
              }
              else if (oo2 instanceof DSField)
              {
                DSField dttext2 = (DSField)oo2;
                if (oo1 instanceof DSField)
                {
                  if (!dttext2.toString().equalsIgnoreCase(oo1.toString()))
                  {
                    FieldContainer wcntx = new FieldContainer((DSField)oo1, dttext2.toString(),getIntPropertyByName(dttext2,"Width"));
                    o[i][j] = wcntx;
                    if (JRLog.isAd())
                      JRLog.print("The object(" + dttext2.toString() + ") has been merged to the object(" + oo1.toString() + ")");
                  }
                }
                else if (oo1 instanceof FieldContainer)
                {
                  // The container from o1 is changed in place, so every grid that shares it sees
                  // the joined text too.
                  FieldContainer wcnty = (FieldContainer)oo1;
                  if (JRLog.isAd())
                    JRLog.print("The object(" + dttext2.toString() + ") has been merged to the object(" + wcnty.getString() + ")");
                  wcnty.addValue(dttext2.toString(),getIntPropertyByName(dttext2,"Width"));
                  o[i][j] = wcnty;
                }
                else
                  o[i][j] = dttext2;
              }
              else if (oo2 instanceof FieldContainer)
              {
                FieldContainer wcntx2 = (FieldContainer)oo2;
                if (oo1 instanceof DSField)
                {
                  FieldContainer wcntx = new FieldContainer((DSField)oo1, wcntx2.getString(), wcntx2.getWidth());
                  o[i][j] = wcntx;
                  if (JRLog.isAd())
                    JRLog.print("The object(" + wcntx2.getString() + ") has been merged to the object(" + oo1.toString() + ")");
                }
                else if (oo1 instanceof FieldContainer)
                {
                  FieldContainer wcnty = (FieldContainer)oo1;
                  wcnty.addValue(wcntx2.getString(), wcntx2.getWidth());
                  o[i][j] = wcnty;
                }
                else
                  o[i][j] = oo2;
              }
            }
            else
              o[i][j] = oo2;
          }
      }
      else
        System.arraycopy(o2[i], 0, o[i], 0, rx2);
    }
    return o;
  }
  
  /**
   * True only when p has all of the bits 4, 8 and 32 set (44) and the group flag is -1, the mark
   * of a group's beginning; jronr must then be a DSGroup or the cast fails.
   */
  private boolean isSubReportStart(int p, JRObjectResult jronr)
  {
    if ((p & 44) != 44)
      return false;
    DSGroup dtgroup = (DSGroup)jronr;
    if (dtgroup.getFlag() == -1)
      return true;
    return false;
  }

  
  /**
   * Same test as isSubReportStart, but for a group flag of 1, the mark of a group's end.
   */
  private boolean isSubReportEnd(int p, JRObjectResult jronr)
  {
    if ((p & 44) != 44)
      return false;
    DSGroup dtgroup = (DSGroup)jronr;
    if (dtgroup.getFlag() == 1)
      return true;
    return false;
  }
  
  // Resolves the real objects; objects of type 2564 are placed from the first such index on, in reverse order
  private JRObjectResult[] toResults(List ls)
  {
    // An empty list gives null, which exportSubReport returns as its result.
    int ls_size = ls.size();
    if (ls_size == 0)
      return null;
    JRObjectResult[] jronrs = new JRObjectResult[ls_size];
    if (0 != 0)
    {
      for (int i = 0; i < ls_size; ++i)
      {
        jronrs[i] = getRealObject((JRObjectResult)ls.get(i));
      }
      return jronrs;
    }
    Vector tempjronrs = new Vector();
    // All type 2564 children are written as one run starting at the first one's index, in reverse
    // order. Example: A, X1, X2, B, with X of that type, become A, X2, X1, B.
    int cell_start_row = -1;
    for (int i = 0; i < ls_size; ++i)
    {
      JRObjectResult jronr = getRealObject((JRObjectResult)ls.get(i));
      if (jronr.getObjectType() == 2564)
      {
        if (cell_start_row == -1)
        {
          cell_start_row = i;
        }
        tempjronrs.add(jronr);
      }
      else
      {
        jronrs[i] = jronr;
      }
    }
    for (int i = tempjronrs.size() - 1; i >= 0 ; --i)
    {
      jronrs[cell_start_row] = (JRObjectResult) tempjronrs.get(i);
      cell_start_row += 1;
    }
    return jronrs;
  }
  
  /**
   * Returns {x, y} for containers, sections, type 71 charts, pictures and fields whose start line
   * is 0, and {0, 0} otherwise; buildGrid groups by the second value and orders by the first.
   */
  private int[] getPosition(JRObjectResult jronr)
  {
    int[] row_cell = new int[]{0, 0};
    int jr_type = jronr.getObjectType();
    if ((jr_type & 32) == 32)
    {
      DSContainer dtc = (DSContainer)jronr;
      row_cell[0] = dtc.getX();
      row_cell[1] = dtc.getY();
    }
    else if ((jr_type & 512) == 512)
    {
      DSSection dts = (DSSection)jronr;
      row_cell[0] = dts.getX();
      row_cell[1] = dts.getY();
    }    
    else if ((jr_type & 64) == 64)
    {
      if (jr_type == 71)
      {
        DSChartPlatform dtsj = (DSChartPlatform)jronr;
        row_cell[0] = dtsj.getX();
        row_cell[1] = dtsj.getY();
      }
    }
    else if ((jr_type & 128) == 128)
    {
      DSPicture dtsjt = (DSPicture)jronr;
      row_cell[0] = dtsjt.getX();
      row_cell[1] = dtsjt.getY();
    }
    else if ((jr_type & 256) == 256)
    {
      DSField dttext = (DSField)jronr;
      if (dttext.getStartLine() == 0)
      {
        row_cell[0] = dttext.getX();
        row_cell[1] = dttext.getY();
      }
    }    
    return row_cell;
  }
  
  // Builds the cell grid of a tabular, expanding positions shared by several cells and cells that hold sub-grids
  private Object[][] buildTabularGrid(DSTabular this4)
    throws JRStopEngineException, DocumentException
  {
    List oocol = this4.getChildren();
    int col_size = oocol.size();
    int row_max = 0;
    int col_max = 0;
    Vector oocolvec = new Vector();
    Hashtable h = new Hashtable();
    for (int i = 0 ; i < col_size ; ++i)
    {
       // Every child is cast to a tabular cell.
       DSTabularCell dttc = (DSTabularCell) oocol.get(i);
       if (isExport(dttc))
       {
          int[] row_col = new int[2];
          row_col[0] = getRowIndex(dttc);
          row_col[1] = getColumnIndex(dttc);
          // Cells with a negative index are logged and skipped.
          if(row_col[0] < 0 || row_col[1] < 0)
          {
            if(JRLog.isError(2))
              JRLog.error(2, 2402311, (row_col[0] + 1) + " * " + (row_col[1] + 1));
            continue;
          }
          if (row_col[0] > row_max)
          {
            row_max = row_col[0];
          }
          if (row_col[1] > col_max)
          {
             col_max = row_col[1];
          }
          // keep the cells sorted by row
          int s = oocolvec.size();
          int j;
          // Cells of one row keep their list order, since a cell goes before the first one of a
          // strictly greater row.
          for (j = 0 ; j < s; ++j)
          {
            int[] row_colx = (int[])h.get(oocolvec.get(j));
            if (row_col[0] < row_colx[0])
            {  
              oocolvec.add(j, dttc);
              break;
            }
          }
          if (j == s)
          {
            oocolvec.add(dttc);
          }
          h.put(dttc, row_col);
      }
    }
    int row_size = row_max + 1;
    int col_sise = col_max + 1;
    col_size = oocolvec.size();
    // One slot per index; cells sharing a slot are collected in a Vector and endvector is set.
    Object[][] oo = new Object[row_size][col_sise];
    boolean endvector = false;
    for (int i = 0; i < col_size; ++i)
    {
      DSTabularCell dttc = (DSTabularCell) oocolvec.get(i);
      int[] temp = (int[])h.get(dttc);
      int temp_0 = temp[0];
      int temp_1 = temp[1];
      if (oo[temp_0][temp_1] == null)
      {
         oo[temp_0][temp_1] = dttc;
      }
      else if (oo[temp_0][temp_1] instanceof Vector)
      {
         Vector xxx = (Vector)oo[temp_0][temp_1];
         xxx.add(dttc);
         oo[temp_0][temp_1] = xxx;
         endvector = true;
      }
      else
      {
         Vector xxx = new Vector(2);
         xxx.add(oo[temp_0][temp_1]);
         xxx.add(dttc);
         oo[temp_0][temp_1] = xxx;
         endvector = true;
      }
    }
    // Slots with several cells are laid out by buildCellGrid and inserted by placeSubGrid. The
    // positions in h shift by each cell's place in the sub-grid, later cells in the row move right
    // by the columns added, and later rows move down by the rows added.
    if (endvector)
    {
       int row_off = 0;
       int col_off = 0;
       int col_max_off = 0;
       
       // The loop steps over the rows just inserted.
       for (int i = 0; i < oo.length; i += row_off + 1)
       {
          if (row_off != 0)
          {
            for (int i1 = i; i1 < oo.length; ++i1)
            {
              for (int j = 0; j < oo[i1].length; ++j)
              {
                 if (oo[i1][j] != null)
                 {
                    if (oo[i1][j] instanceof Vector)
                    {
                       Vector xxx = (Vector)oo[i1][j];
                       for (int k = 0 ; k < xxx.size(); ++k)
                       {
                         Object ddd = xxx.get(k);
                         int[] temp = (int[])h.get(ddd);
                         temp[0] += row_off;
                         h.put(ddd, temp);
                       }
                    }
                    else
                    {
                       Object ddd = oo[i1][j];
                       int[] temp = (int[])h.get(ddd);
                       temp[0] += row_off;
                       h.put(ddd, temp);
                    }
                 }
              }
            }
          }
          if (col_max_off > col_off)
             col_off = col_max_off;
           
          col_max_off = 0;
          row_off = 0;
          for (int j = 0; j < oo[i].length; ++j)
          {
             if (oo[i][j] instanceof Vector)
             {
                Vector xxx = (Vector)oo[i][j];
                Object[][] oov = buildCellGrid(xxx);
                for (int k = 0; k < oov.length; ++k)
                {
                   for (int k2 = 0; k2 < oov[k].length; ++k2)
                   {
                      if (oov[k][k2] != null)
                      {
                         Object dd = oov[k][k2];
                         int[] temp = (int[])h.get(dd);
                         temp[0] += k;
                         temp[1] += k2;
                         h.put(dd, temp);
                      }
                   }
                }
               Object[] xx = placeSubGrid(oo, i, j, oov, row_off, col_off, col_max_off);
               oo = (Object[][])xx[0];
               int[] xx1 = (int[])xx[1];
               int col_add = xx1[1];
               j += col_add;
               if (col_add != 0)
               {
                  for (int k = j + 1; k < oo[i].length; ++k)
                  {
                     if (oo[i][k] != null)
                     {
                        if (oo[i][k] instanceof Vector)
                        {
                          Vector xx2 = (Vector)oo[i][k];
                          for (int k2 = 0; k2 < xx2.size(); ++k2)
                          {
                             Object oox = xx2.get(k2);
                             int[] txx = (int[])h.get(oox);
                             txx[1] += col_add;
                             h.put(oox, txx);
                          }
                        }
                        else
                        {
                           Object oox = oo[i][k];
                           int[] txx = (int[])h.get(oox);
                           txx[1] += col_add;
                           h.put(oox, txx);
                        }                        
                     }
                  }
                  col_max_off += col_add;
               }
               row_off += xx1[0];
             }
          }
       }
    }
    // Second step: each tabular cell's own content from collectValues is expanded at its cell in
    // oo1, shifting rows and columns as in collectContainerValues. Here col_size counts rows
    // already inserted for the row, row_off the columns added by the last cell, row_size the most
    // rows added in the row, col_sise the columns added so far in the row and col_off the most
    // added by any row.
    Object[][] result = (Object[][])null;
    Object[][] oo1 = new Object[oo.length][oo[0].length];
    int col_len = oo.length;
    int col_cur = oo[0].length;
    row_size = 0;
    col_sise = 0;
    int row_off = 0;
    int col_off = 0;
    for (int i = 0; i < oo.length; ++i)
    {
       if (row_size != 0)
       {
          for (int k = i; k < oo.length; ++k)
          {
             for (int k2 = 0; k2 < oo[k].length; ++k2)
             {
                 if (oo[k][k2] != null)
                 {
                    Object dd = oo[k][k2];
                    int[] temp = (int[])h.get(dd);
                    temp[0] += row_size;
                    h.put(dd, temp);
                 }
             }
          }
       }
       row_size = 0;
       row_off = 0;
       col_size = 0;
       col_sise = 0;
       for (int j = 0; j < oo[i].length; ++j)
       {
          if (row_off != 0)
          {
            for (int k = j; k < oo[i].length; ++k)
            {
               if (oo[i][k] != null)
               {
                  Object dd = oo[i][k];
                  int[] temp = (int[])h.get(dd);
                  temp[1] += row_off;
                  h.put(dd, temp);
               }
            }
          }
          row_off = 0;
          if (oo[i][j] == null)
             continue;
          DSTabularCell dttc = (DSTabularCell)oo[i][j];
          int[] xx1 = (int[])h.get(dttc);
          int row_off2 = xx1[0];
          int col_off2 = xx1[1];
           Object[][] oo_temp = (Object[][])null;
           Object[][] oov = collectValues(dttc);
           if (oov != null)
           {
              // A 1 by 1 result is placed directly.
              if (oov.length == 1 && oov[0].length == 1)
              {
                 oo1[row_off2][col_off2] = oov[0][0];
              }
              else
              {
                 int row_len = oov.length - 1;
                 row_off = oov[0].length - 1;
                 int old_row_len = 0;
                 int old_col_len = 0;
                 if (col_size < row_len)
                 {
                    old_row_len = row_len - col_size;
                 }
                 if (row_len > row_size)
                 {
                    row_size = row_len;
                 }
                 col_sise += row_off;
                 if (col_sise > col_off)
                 {
                    old_col_len = col_sise - col_off;
                    col_off = col_sise;
                 }
                 col_len += old_row_len;
                 col_cur += old_col_len;
                 oo_temp = new Object[col_len][col_cur];
                 for (int ok = 0; ok < row_off2; ++ok)
                 {
                    System.arraycopy(oo1[ok], 0, oo_temp[ok], 0, oo1[ok].length);
                 }
                 for (int ok = row_off2 + col_size + 1; ok < oo1.length; ++ok)
                 {
                    System.arraycopy(oo1[ok], 0, oo_temp[ok + old_row_len], 0, oo1[ok].length);
                 }
                 int cell_row = 0;
                 for (cell_row = 0; cell_row < oov.length; ++cell_row)
                 {
                   if (cell_row == 0)
                   {
                      if (col_off2 != 0)
                      {
                         System.arraycopy(oo1[row_off2], 0, oo_temp[row_off2], 0, col_off2);
                      }
                      int rem = oo1[row_off2 + cell_row].length - col_off2 - 1;
                      if (rem > 0)
                      {
                         for (int ok = 1; ok <= rem; ++ok)
                         {
                            int ax = ok + col_off2;
                            if (oo1[row_off2][ax] != null)
                            {
                              oo_temp[row_off2][ax + oov[0].length - 1] = oo1[row_off2][ax];
                            }
                         }
                      }
                   }
                   else
                   {
                      if (cell_row <= col_size)
                      {  
                         if (oo1[cell_row + row_off2].length < col_off2 + 1)
                         {
                            int min_len = col_off2 + 1;
                         }
                         if (col_off2 != 0)
                         {
                            System.arraycopy(oo1[cell_row + row_off2], 0, oo_temp[cell_row + row_off2], 0, oo1[cell_row + row_off2].length);
                         }
                      }
                   }
                   System.arraycopy(oov[cell_row], 0, oo_temp[cell_row + row_off2], col_off2, oov[cell_row].length);
                 }   
                 for (int ok = cell_row + row_off2; ok < row_off2 + col_size + 1; ++ok)
                 {
                    System.arraycopy(oo1[ok], 0, oo_temp[ok], 0, oo1[ok].length);
                 }
                 oo1 = oo_temp;
                 col_size += old_row_len;                
              }
              oo_temp = null;
           }
        }
     }
     
     oocol = null;
     oocolvec.clear();
     h = null;
     oocolvec = null;

      // The returned grid holds the cells' contents, not the tabular cells themselves.
      return oo1;
  }
  
  // Puts the sub-grid oo2 in place of the cell at (row_off, col_off), growing the grid as needed;
  // returns the grid and {added rows, added columns, col_off2, col_max_off2}
  private Object[] placeSubGrid(Object[][] oo1, int row_off, int col_off, Object[][] oo2, int row_off2, int col_off2, int col_max_off2)
  {
    Object[] result = new Object[2];
    int[] offset = new int[]{0, 0, col_off2, col_max_off2};
    result[1] = offset;
    // A null sub-grid leaves the grid unchanged and reports nothing added.
    if (oo2 == null)
    {
      result[0] = oo1;
      return result;
    }
    // A 1 by 1 sub-grid replaces the cell without growing anything.
    if (oo2.length == 1 && oo2[0].length == 1)
    {
       oo1[row_off][col_off] = oo2[0][0];
    }
    else
    {
      int row_len = oo2.length - 1;
      int col_off_len = oo2[0].length - 1;
      int col_len = oo1.length;
      int col_cur = oo1[0].length;
      int old_row_len = 0;
      int old_col_len = 0;
      // Only rows beyond the row_off2 already inserted for this row are added. Example: a 3-row
      // sub-grid where 1 row was already inserted adds 1.
      if (row_off2 < row_len)
      {
         old_row_len = row_len - row_off2;
         offset[0] = old_row_len;
      }
      offset[1] = col_off_len;
      col_off_len += col_off2;
      // Columns grow only past col_max_off2, the widest sum added so far.
      if (col_off_len > col_max_off2)
      {
         old_col_len = col_off_len - col_max_off2;
         col_max_off2 = col_off_len;
      }
      col_len += old_row_len;
      col_cur += old_col_len;
      Object[][] oo_temp = new Object[col_len][col_cur];
      for (int ok = 0; ok < row_off; ++ok)
      {
        System.arraycopy(oo1[ok], 0, oo_temp[ok], 0, oo1[ok].length);
      }
      for (int ok = row_off + row_off2 + 1; ok < oo1.length; ++ok)
      {
        System.arraycopy(oo1[ok], 0, oo_temp[ok + old_row_len], 0, oo1[ok].length);
      }
      int cell_row = 0;
      for (cell_row = 0; cell_row < oo2.length; ++cell_row)
      {
        if (cell_row == 0)
        {
           if (col_off != 0)
           {
              System.arraycopy(oo1[row_off], 0, oo_temp[row_off], 0, col_off);
           }
           int rem = oo1[row_off + cell_row].length - col_off - 1;
           if (rem > 0)
           {
             // In the first row, cells right of the target move right by the sub-grid's width
             // minus one.
             System.arraycopy(oo1[row_off], col_off + 1, oo_temp[row_off], col_off + oo2[0].length, rem);
           }
        }
        else
        {
          if (cell_row <= row_off2)
          {  
            if (oo1[cell_row + row_off].length < col_off + 1)
            {
               int min_len = col_off + 1;
            }
            if (col_off != 0)
            {
               System.arraycopy(oo1[cell_row + row_off], 0, oo_temp[cell_row + row_off], 0, oo1[cell_row + row_off].length);
            }
          }
        }
        System.arraycopy(oo2[cell_row], 0, oo_temp[cell_row + row_off], col_off, oo2[cell_row].length);
      }
      // Rows of the block below the sub-grid's height are copied unchanged.
      for (int ok = cell_row + row_off; ok < row_off + row_off2 + 1; ++ok)
      {
        System.arraycopy(oo1[ok], 0, oo_temp[ok], 0, oo1[ok].length);
      }
      oo1 = oo_temp;
      row_off2 += old_row_len;
      oo_temp = null;
    }
    result[0] = oo1;
    return result;
  }

	private Hashtable templateCache;
	private Hashtable sharedCache;


	
	/**
	 * Lays out cells sharing one slot: one row per distinct y, ordered by y; within a row by x,
	 * and at equal x by width times height, smaller first. Example: cells at (0,0), (50,0), (0,30)
	 * give [[(0,0), (50,0)], [(0,30), null]]. Returns null for a null or empty list.
	 */
	private Object[][] buildCellGrid(List list){
		Object[][] values = null;
		if (list != null && list.size() != 0) {
			final int size = list.size();
			Hashtable store = new Hashtable(5); //store the DSContainer by key Y.
			DSContainer container = null;
			int height[] = new int[size];
			// height ends as the distinct y values in ascending order, with unused slots left at
			// Integer.MAX_VALUE.
			for(int i = 0; i < size; i++){//by default, all the marker are MAX_VALUE.
				height[i] = Integer.MAX_VALUE;
			}
			
			// row ends as the widest row, at least 1.
			int row = 1;
			for (int i = 0; i < size; i++) {
				container = (DSContainer) list.get(i);

				int y = container.getY();
				String key = "" + y;
				if (!store.containsKey(key)) {		
					store.put(key, container);
					for(int j = 0; j < size; j++){//put marker to height[] by y order.
						if(y < height[j]){//if less found a marker , use it.
							System.arraycopy(height, j, height, j + 1, size - j - 1);
							height[j] = y;
							break;
						}
					}
				} else {
					Object obj = store.get(key);
					if (obj instanceof Vector) {
						Vector v = (Vector) obj;
						if(row < v.size() + 1){
							row = v.size() + 1;
						}
						int j = 0;
						for (; j < v.size(); j++) {
							DSContainer c = (DSContainer) v.get(j);
							if (c.getX() > container.getX()) {
								v.add(j, container);
								break;
							}
							if (c.getX() == container.getX()) {
								if (container.getWidth() * container.getHeight() < c.getHeight()*c.getWidth()) {
									v.add(j, container);
									break;
								}
							}
						}
						if (j == v.size())
							v.add(container);
						store.put(key, v);
					} else {
						Vector v = new Vector(2);

						DSContainer containner = (DSContainer) obj;
						int ox = containner.getX();
						int k = container.getX();
						if (ox < k) {
							v.add(containner);
							v.add(container);
						} else if (k < ox) {
							v.add(container);
							v.add(containner);
						} else if (container.getWidth() * container.getHeight() > containner.getHeight() * containner.getWidth()) {
							v.add(containner);
							v.add(container);
						} else {
							v.add(container);
							v.add(containner);
						}
						if (row < 2)
							row = 2;
						store.put(key, v);
					}
				}
			}

			values = new Object[store.size()][row];
			Object obj;
			for (int i = 0; i < height.length; i++) {
				int j = height[i];
				String key = "" + j;
				// The first unused slot ends the loop.
				if (!store.containsKey(key))
					break;

				obj = store.get(key);
				if (obj instanceof Vector) {
					Vector v = (Vector) obj;
					for (int p = 0; p < v.size(); p++)
						values[i][p] = v.get(p);
				} else
					values[i][0] = obj;
			}
		}
		return values;
	}
	
	/**
	 * get the items under the table cell.
	 */
	private Object[][] collectValues(DSTabularCell ele) throws JRStopEngineException, DocumentException {
		// Base row 0, no background fill and no joining of fields that meet in one cell.
		return collectContainerValues(ele, 0, false, false);
	}
	
	private Object[][] tableObjectValues(DSTableObject table, int offsetRow, int offsetColumn, int currentRow) throws JRStopEngineException{
        boolean noCache = true;
        if(noCache){
            // The table's cell in its parent grid, the sheet row its parent starts at and the
            // current sheet go to excelTable, which returns the grid. excelTable exists only once
            // registerTableColors has run for a table in the first pass.
            ExcelInfo excelInfo = new ExcelInfo();
            excelInfo.setOjectRowIndex(offsetRow);
            excelInfo.setObjectColIndex(offsetColumn);
            excelInfo.setCurrentRow(currentRow);
            excelInfo.setCurSheet(currentSheetNo, getCurSheetName());
            return excelTable.getTableObject(table, excelInfo);
        }
        
		List list = table.getChildren();
		
		DSTemplatible template = table.getTemplate();
		sharedCache.clear();
		Hashtable map = (Hashtable) templateCache.get(template);
		boolean horizontal = table.isHorizontal();

		int count = list.size();
		boolean hasSubReport = excelFormular.hasSubSummary(table);
		Object[][] values = null;
		Object[][] vs1 = null;
		int x = offsetRow + currentRow;//the parent row + the row of the parent point to.
		int y = offsetColumn;//parent column.
		JRObjectResult result;
		for (int i = 0; i < count; i++) {
			result = (JRObjectResult) list.get(i);
			if (isGroup(result)) {
				if (hasSubReport)
					addSubSummary(result);
			} else {
				excelFormular.hasSubSummary(table);
				vs1 = rowValues((DSTableRow) result, map);
				if (vs1 != null) {
					values = appendValues(x, y, values, vs1, false, hasSubReport, horizontal, table);
					x += vs1.length;
				}
			}
		}
		return values;
	}
	
	/**
	 * Joins the cells of a table row side by side, each starting at the column recorded in
	 * colWidth for its x and width.
	 */
	private Object[][] rowValues(DSTableRow tablerow, Hashtable colWidth){
		List list = tablerow.getChildren();
		Object[][] rowValues = null;
		for (int i = 0; i < list.size(); i++) {
			DSTableCell cell = (DSTableCell) list.get(i);

			short s = (Short) colWidth.get(new PDI(cell.getX(), cell.getWidth()));
			Object[][] values = cellValues(cell);
			rowValues = mergeColumns(rowValues, values, s);// one cell is belong to one row.
		
		}
		return rowValues;
	}
	
	/**
	 * join values information of the two same row cells.
	 * 
	 * @param w finished column
	 */
	private Object[][] mergeColumns(Object[][] vs1, Object[][] vs, short w){
		int width = 0;
		
		if (vs1 == null)
			return vs;
		else if (vs == null)
			return vs1;

		for (int i = 0; i < vs.length; i++)
			if (vs[i].length > width)
				width = vs[i].length;

		// vs goes to the right of vs1 from column w; the height is the taller of the two and the
		// width is w plus the widest row of vs. Example: vs1 2 by 3, vs 1 by 2 and w 3 give 2 by
		// 5.
		Object[][] values = new Object[vs1.length > vs.length ? vs1.length : vs.length][w + width];
		for (int i = 0; i < vs1.length; i++)
			for (int j = 0; j < vs1[i].length; j++)
				values[i][j] = vs1[i][j];

		for (int i = 0; i < vs.length; i++)
			for (int j = 0; j < vs[i].length; j++)
				values[i][j + w] = vs[i][j];
		return values;
	}
	
	
	/**
	 * read cell's children elements.
	 */
	private Object[][] cellValues(DSTableCell cell){
		// Fields sit at their row and column; pictures and type 71 charts do too, their spans only
		// enlarging the grid. Example: a picture at row 1, column 2 spanning 2 rows and 3 columns
		// makes the grid 4 by 6. A cell with no children gives null.
		List list = cell.getChildren();
		if (list.size() == 0)
			return null;

		int count = -1;//row
		int w = -1;//column
		Hashtable map = new Hashtable();
		JRObjectResult result;
		for (int i = 0; i < list.size(); i++) {
			result = (JRObjectResult) list.get(i);

			int lineWidth = 0;//column
			int height = 0;//row
            int type = result.getObjectType();
            // Children of other types count as row and column 0 and are not placed.
            if((type & 0x100) == 256){
            	lineWidth = getColumnIndex(result);
            	height = getRowIndex(result);
            	map.put(result, new PDI(height, lineWidth));
            } else if ((type & 0x80) == 128 || type == 71) {
				lineWidth = getColumnIndex(result);
				height = getRowIndex(result);
				map.put(result, new PDI(height, lineWidth));

				lineWidth += getColumnSpan(result);
				height += getRowSpan(result);
			}

			if (height > count)
				count = height;

			if (lineWidth > w)
				w = lineWidth;
		}

		if (count == -1 || w == -1)
			return null;

		Object[][] values = new Object[count + 1][w + 1];
		Enumeration enu = map.keys();
		while (enu.hasMoreElements()) {
			result = (JRObjectResult) enu.nextElement();
			PDI info = (PDI) map.get(result);
			values[info.position][info.dimension] = result;
		}
		return values;
	}
	
	/**
	 * Used for tables inside subreports, with no offsets.
	 */
	private Object[][] objectValues(DSTableObject table) throws JRStopEngineException{
		return tableObjectValues(table, 0, 0, 0);
	}
	
	/**
	 * statistics of the rows and columns taken by the exported elements of a table cell.
	 * 
	 * @param cell
	 * @param horizontal columns statistics of information.
	 * @param vertical row statistics of information.
	 * @return false if the cell is empty or its only element is not exported.
	 */
	private boolean computeCellInfo(DSTableCell cell, CRInfor horizontal, CRInfor vertical){
		List list = cell.getChildren();
		horizontal.reset();
		vertical.reset();
		if (list != null) {
			int count = list.size();
			if (count == 0) {
				return false;
			} else if (count == 1) {
				// A single exported child gives one level in each direction.
				if (isExport((JRObjectResult) list.get(0))) {
					JRVisiableResult result = (JRVisiableResult) list.get(0);
					int x = result.getX();
					int y = result.getY();
					int w = result.getWidth();
					int h = result.getHeight();
					horizontal.addToLevel(new PDI(x, w), 1);
					vertical.addToLevel(new PDI(y, h), 1);
					return true;
				} else {
					return false;
				}
			}

			Vector list_ = new Vector(count);
			// Distinct y*h and x*w pairs are counted into levels by countLevels. The first child
			// is added at those level counts, and later ones go to the current level only when
			// there is more than one level.
			Hashtable yMap = new Hashtable(count);
			Hashtable xMap = new Hashtable(count);
			for (int i = 0; i < count; i++) {
				JRObjectResult ele = (JRObjectResult) list.get(i);
				if (isExport(ele)) {
					JRVisiableResult result = (JRVisiableResult) ele;
					int x = result.getX();
					int y = result.getY();
					int w = result.getWidth();
					int h = result.getHeight();

					String yToH = y + "*" + h;
					String xToW = x + "*" + w;
					list_.add(result);
					if (yMap.get(yToH) == null)
						yMap.put(yToH, new PDI(y, h));
					if (xMap.get(xToW) == null)
						xMap.put(xToW, new PDI(x, w));
				}
			}

			Object key;
			int yLevel = countLevels(yMap);
			int xLevel = countLevels(xMap);
			yMap.clear();
			key = null;
			xMap.clear();
			key = null;
			for (int i = 0; i < list_.size(); i++) {
				JRVisiableResult result = (JRVisiableResult) list_.get(i);
				int x = result.getX();
				int y = result.getY();
				int w = result.getWidth();
				int h = result.getHeight();

				if (i == 0) {
					horizontal.addToLevel(new PDI(x, w), xLevel);
					vertical.addToLevel(new PDI(y, h), yLevel);
				} else {
					if (yLevel > 1)
						vertical.addToCurrent(new PDI(y, h));
					if (xLevel > 1) {
						horizontal.addToCurrent(new PDI(x, w));
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * sorts the position/dimension entries of the map and groups them into levels:
	 * an entry that starts before the middle of the first entry of the current level
	 * stays in that level. The map is refilled with key to level index.
	 * 
	 * @param map position/dimension entries of the elements.
	 * @return the row or column number.
	 */
	private int countLevels(Hashtable map){
		if (map.size() == 0)
			return 0;

		PDI[] s = new PDI[map.size()];
		int count = 0;
		Enumeration enu = map.elements();
		while (enu.hasMoreElements()) {
			int i = 0;

			Object obj = enu.nextElement(); 
			// Sorted by position, and at equal position the larger dimension first.
			for (; i < count; i++) {
				PDI element = s[i];
				if (((PDI) obj).position < element.position)
					break;
				if (((PDI) obj).position == element.position)
					if (((PDI) obj).dimension > element.dimension)
						break;
			}

			System.arraycopy(s, i, s, i + 1, count - i);
			s[i] = (PDI)obj;
			count++;
		}

		// Example: entries (0,10), (3,4), (12,6) get levels 0, 0, 1 and a count of 2: 3 starts
		// before 0 + 10/2 and 12 does not, so the next midpoint becomes 15.
		int sub = s[0].position + s[0].dimension / 2;
		int level = 0;
		map.clear();
		map.put(dimensionKey(s[0]), new Integer(level));
		int i = 0;
		for (; i < s.length; i++) {
			if (s[i].position < sub) {
				map.put(dimensionKey(s[i]), new Integer(level));
			} else {
				map.put(dimensionKey(s[i]), new Integer(++level));
				sub = s[i].position + s[i].dimension / 2;
			}
		}

		return level + 1;
	}
	
	private String dimensionKey(PDI info){
		return info.position + "*" + info.dimension;
	}
	
	/**
	 * calculate element infomation of the body and write it out.
	 */
	private void exportBody(DSBody container) throws IOException, JRStopEngineException, DocumentException{

		// addRows writes the grid at rowCount and moves rowCount past it.
		Object[][] values = buildGrid(container);
		addRows(values);
	}
	
	private void addSummary(JRObjectResult t) throws IOException{
		excelFormular.getSummary(t, currentSheetNo);
	}
	
	private void addSubSummary(JRObjectResult t){
		excelFormular.getSubRSum(t);
	}
	
	/**
	 * add the shape to the sheet at its location.
	 * @throws DocumentException
	 */
	private void addShapeInfo(DSShape result, int index) throws DocumentException{
		// shapeLocation gives null when the shape has no valid attach cells or attaches to an
		// invisible object, and then nothing is added.
		LocInfo loc = shapeLocation(result);
		if (loc != null) {
			ExcelShapeInfo shapeInfo = getShapeProp(result, loc);
			this.sheet.addShape(shapeInfo, loc);
		}
	}
	
	/**
	 * obtain the position information of the elements in the workbook.
	 * 
	 * @return the position information of the elements in the workbook.
	 */
	private LocInfo shapeLocation(DSShape result){
		int x1, x2, y1, y2;
		try {
			// x1 and x2 are the top-left column and row, y1 and y2 the bottom-right column and
			// row, each stored 1-based.
			x1 = ((Integer) result.getPropertyByName("TopAttachCol").getObject()).intValue() - 1;
			x2 = ((Integer) result.getPropertyByName("TopAttachRow").getObject()).intValue() - 1;
			y1 = ((Integer) result.getPropertyByName("BottomAttachCol").getObject()).intValue() - 1;
			y2 = ((Integer) result.getPropertyByName("BottomAttachRow").getObject()).intValue() - 1;
		} catch (ArrayIndexOutOfBoundsException e) {
			x1 = x2 = y1 = y2 = 0;
		}

		if (x1 < 0 || y1 < 0 || x2 < 0 || y2 < 0)
			return null;

		JRVisiableResult t1 = null;
		JRVisiableResult t2 = null;
		int index1 = result.getTopAttachIndex();
		int index2 = result.getBottomAttachIndex();
		Vector info = null;
		if (objectVectors == null || objectVectors.empty())
			info = null;
		else
			info = (Vector) objectVectors.peek();

		// inside a sub-report, the attach cells are offset by the position of the attached elements.
		if (info != null && !info.isEmpty()) {
			// Inside a subreport, the attach index picks the {row, column} recorded for that child
			// by buildSubReportGrid, and rows add rowCount to become sheet rows. Example:
			// TopAttachRow 2 with a child at row 4 and rowCount 100 gives row 105.
			int[] offset1 = index1 == -1 ? null : (int[]) info.elementAt(index1);
			int[] offset2 = index2 == -1 ? null : (int[]) info.elementAt(index2);

			if (offset1 != null) {
				x1 += offset1[1];
				x2 += offset1[0] + rowCount;
			}

			if (offset2 != null) {
				y1 += offset2[1];
				y2 += offset2[0] + rowCount;
			}
			return factory.createLocInfo(x1, x2, y1, y2);
		}

		// With no attach object, the top row becomes contentTop and the bottom row contentBottom
		// below.
		if (index1 == -1 && index2 == -1) {
			t1 = t2 = null;
		} else {
			// find the page holding the shape.
			Containable c = result.getParent();
			// The attach indexes count the objects of the page holding the shape.
			while (!(c instanceof DSPage)) {
				c = ((JRObjectResult) c).getParent();
			}

			DSPage page = (DSPage) c;
			t1 = index1 == -1 ? null : (JRVisiableResult) page.getObject(index1);
			t2 = index2 == -1 ? null : (JRVisiableResult) page.getObject(index2);
		}

		if (t1 != null) {
			if (getInvisible(t1)) {
				return null;
			}
			// deal with shape belong to dsSection on position.
			if (t1 instanceof DSSection) {
				// The start row of a section, from partCache, is added.
				Object obj = partCache.get(t1);
				x2 += ((Integer) obj).intValue();
			}
		} else {
			x2 = contentTop;

		}
		if (t2 != null) {
			if (getInvisible(t2)) {
				return null;
			}
			if (t2 instanceof DSSection) {
				Object obj = partCache.get(t2);
				y2 += ((Integer) obj).intValue();
			}
		} else {
			y2 = contentBottom;
		}

		return factory.createLocInfo(x1, x2, y1, y2);
	}

	/**
	 * widen the column to fit the text.
	 */
	private void setWidthAt(int position, String value, int cellWidth, int fontSize){
		// getWidth turns the text, cell width and font size into a width, and updateWidth keeps
		// the larger value.
		updateWidth(position, getWidth(value, cellWidth, fontSize));
	}
	
	private void setTextWidth(int col, String text, JRObjectResult t){
		int width = 0;
		// Paragraphs give their own width; other objects their Width property.
		if (t instanceof DSParagraph)
			width = ((DSParagraph) t).getWidth();
		else
			width = getIntPropertyByName(t, "Width");

		setWidthAt(col, text, width, getIntPropertyByName(t, "FontSize"));
	}
	
	/**
	 * set the real column width.
	 */
	private void setColumnWidth(int col, int w){
		int value = (int) (Unit.convertUnitToInch(w) * 3898.8);//one inch = 3898.8
		// Values above the short range, and non-positive values, become 32767. Example: half an
		// inch gives 1949.
		if (value > 32767) {
			value = 32767;
		} else if (value <= 0) {
			value = 32767;
		}

		updateWidth(col, (short) value);
	}
	
	private void updateWidth(int col, short value){
		// addRows grows columnWidths to each row's width before its cells are written, so columns
		// reached through addRows are in range.
		if (columnWidths == null)
			return;

		if (columnWidths[col] < value)
			columnWidths[col] = value;
	}
	
	/**
	 * row or column statistics of the elements in table cells.
	 */
	class CRInfor{

		int level; // the highest level added so far.
		ArrayList items; // elements added since the level last increased.
		Hashtable levelMap; // level key <-> ArrayList value storage.
		boolean hasItems; // false after reset, until the level increases again.
		ArrayList current; // the list of the last used level in levelMap.

		/**
		 * Raising the level starts a new items list with info; info is also added once to the list
		 * kept for that level, which becomes current.
		 */
		void addToLevel(PDI info, int level){
			if (level > this.level) {  // level values increased.
				this.level = level;
				items = new ArrayList();
				items.add(info);
				hasItems = true;
			}

			Integer key = new Integer(level);
			current = (ArrayList) levelMap.get(key);
			if (current == null) {
				current = new ArrayList(4);
				levelMap.put(key, current);
			}
			if (!current.contains(info))
				current.add(info);
		}

		void addToCurrent(PDI info){
			if (hasItems)
				items.add(info);
			if (!current.contains(info))
				current.add(info);
		}

		/**
		 * Only hasItems is cleared; the level and the lists stay.
		 */
		void reset(){
			this.hasItems = false;
		}

	}
	
	/**
	 * A position and its length; two are equal when both values match.
	 */
	class PDI{
		int position;
		int dimension;

		public PDI(int position, int dimension) {
			this.position = position;
			this.dimension = dimension;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof PDI) {
				PDI info = (PDI) obj;
				if (info.position == position && info.dimension == dimension)
					return true;
				else
					return false;
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Every PDI hashes to 0, so hash tables with PDI keys tell them apart by equals alone.
			return 0;
		}
	}

	/**
	 * Writes one grid object at sheet row rowNum plus rowCount and column colNum, choosing the
	 * writer by type. Pictures, images and image links go to the deferred stack and are written
	 * after the grid's cells.
	 */
	private void addElements(JRObjectResult result, int rowNum, int colNum)
			throws IOException, JRStopEngineException,DocumentException{

		int type = result.getObjectType();
		if (type == 4096) {

			Color[] colors = new Color[3];

			// hyperlinks without a display image keep their own colors
			if (result instanceof JHyperLinkRslt) {

				Image img = getImagePropertyByName(result, "displayImage");
				
				if (img == null) {
				
					Color color = getColorPropertyByName(result,
							"foreground");
					Color back = getColorPropertyByName(result,
							"background");

					colors[0] = color;
					colors[1] = back;
				}
			}
			Column col = new Column(colNum, result.toString(), colors, result,_locale, imageEngine, isColumned,excelCache);
			Object e = col.getField(rowNum+rowCount, factory);

			addCellOrLink(e,result,rowNum,colNum);

		} else if ((type & 0x100) == 256) {

			addField((DSField) result, rowNum+rowCount, colNum);

		} else if (type == 262183) {

			addMultiValue((DSMultiValueContainer) result, rowNum+rowCount, colNum);

		} else if ((type & 0x40) == 64) {

			DSChartPlatform pf = (DSChartPlatform) result;
			
			// A chart is written either from the error image stored for its key in the first pass,
			// as a deferred image, or from the stored chart info added to the sheet; whichever
			// entry is used is removed, so each key is written once.
			String key = getChartInfoKey(pf);

			// The chart spans from its cell to column plus ColumnNumber and row plus RowNumber.
			int firstCol = colNum + getColumnSpan(result);
			int firstRow = rowNum+rowCount + getRowSpan(result);

			LocInfo info = factory.createLocInfo(colNum, rowNum+rowCount,firstCol, firstRow);

			{
				Object img = null;

				img = chartImages.get(key);	
				if (img != null) {

					if(deferred == null)deferred = new Stack();

					Image image = (Image) chartImages.remove(key);

					deferred.push(new ImageCell(info,image));

				} else {

					ChartInfoStore chartInfoStore = (ChartInfoStore)chartInfoStores.remove(key);

					if (chartInfoStore != null) {

						chartInfo = chartInfoStore.chartInfo;

						sheet.addChart(chartInfo, info);
					}
				}

			}

		} else if ((type & 0x80) == 128) {
			int endRow = rowNum + rowCount;
			// With no column span, the picture takes one column, widened to its width; with no row
			// span, one row whose height is set from its height at 72 times 20 units per inch.
			// Example: a 1-inch picture sets width 3686 and height 1440.
			int endCol = getColumnSpan(result);
			if(endCol <= 0) {
				endCol = 1;
				if(columnWidths!=null) {
					int w = (int)(Unit.convertUnitToInch(((DSPicture)result).getWidth())*72.0*256.0/5.0);
					if(w>Short.MAX_VALUE) w = Short.MAX_VALUE;
					if(columnWidths[colNum]<w) columnWidths[colNum] = (short)w;
				}
			}
			endCol += colNum;
			int RowNumber = getRowSpan(result);
			if(RowNumber<=0) {
				RowNumber = 1;
				int h = (int)(Unit.convertUnitToInch(((DSPicture)result).getHeight())*72.0*20.0);
				if(h>Short.MAX_VALUE) h = Short.MAX_VALUE;
				setRowHeight(endRow, (short)h);
			}
			endRow += RowNumber;
			LocInfo info = factory.createLocInfo(colNum, endRow-RowNumber,endCol, endRow);
			if(deferred == null)deferred = new Stack();
		
			// Column builds a PictureInfo, which is placed at info and written later.
			Column column = new Column(0, "", null, result, curBaseComm, linkCommunicator, imageEngine, isColumned,excelCache);
			PictureInfo cell = (PictureInfo)column.getField(0, factory);
			cell.setLoc(info);

			deferred.push(cell);

		} else if (result instanceof DSTextObj) {

			// Child pictures of a text object are deferred at their own spans, and child field
			// texts are joined; the first field that is not a DB field supplies colours and link.
			String text = "";

			DSField field = null;

			Vector children = ((DSTextObj)result).getChildren();

			for (int i = 0; i < children.size(); i++) {

				JRObjectResult elements = (JRObjectResult) children.elementAt(i);

				int elementType = elements.getObjectType();

				if(isExport(result)){

					if ((elementType & 0x80) == 128) {
						int pRow = rowNum + rowCount;
						int fRow = colNum + getColumnSpan(elements);
						int sRow = pRow + getRowSpan(elements);
						LocInfo info = factory.createLocInfo(colNum, pRow, fRow, sRow);
						if(deferred == null)deferred = new Stack();
						DSPicture cell = (DSPicture)elements;
						deferred.push(new ImageCell(info,cell));
					}else if ((elementType & 0x100) == 256) {

						text += elements.toString() ;

						if(field == null && !(elements instanceof DSDBField)){
							field = (DSField)elements;
						}
					}
				}
			}

			setTextWidth(colNum,text, result);

			addTextCell(field,text,rowNum + rowCount,colNum,false);

		} else if (type == 262178) {

			DSParagraph value = (DSParagraph) result;

			String text = getParagraphValue(value);

			setTextWidth(colNum,text,value);

			addParagraph(value, text, rowNum + rowCount, colNum);

		}else if (type == 40){
        	
			// Type 40 maps become one image in a single cell, and the column is widened and the
			// row raised to fit. Example: 2 inches wide and 1 inch high give column width 5191 and
			// row height 1440.
			int fRow = rowNum + rowCount;
			int sCol = colNum;			
			LocInfo info =factory.createLocInfo(sCol,fRow,sCol+1,fRow+1);

			if(deferred == null)deferred = new Stack();
			
			DSMap map = (DSMap)result;
			Image img2 = new JReportMap().getMapImage(map);
			if(img2 != null){				
				int width = getIntPropertyByName(map,"Width");
				int height = getIntPropertyByName(map,"Height");
				
				int height2 = (int)(Unit.convertUnitToInch(height)*72.0*100.0/5.0);
				int w = (int)(Unit.convertUnitToInch(width)*72.0*256.0/5.0);	
				int col_w = (int)(w/1.42);
				if(col_w>Short.MAX_VALUE)col_w=Short.MAX_VALUE;
				if(height2>Short.MAX_VALUE)height2=Short.MAX_VALUE;
				
				if(columnWidths!=null && columnWidths[sCol]<col_w)
					columnWidths[sCol] = (short)col_w;
				
				setRowHeight(fRow, (short)height2);
				deferred.push(new ImageCell(info, img2));
			}
		}else if(type == 33554465){
			// Type 33554465 maps are written the same way.
			int fRow = rowNum + rowCount;
			int sCol = colNum;			
			LocInfo info =factory.createLocInfo(sCol,fRow,sCol+1,fRow+1);

			if(deferred == null)deferred = new Stack();

			DSGMap map = (DSGMap)result;
			Image img2 = new JReportGoogleMap().getMapImage(map);
			if(img2 != null){				
				int width = getIntPropertyByName(map,"Width");
				int height = getIntPropertyByName(map,"Height");

				int height2 = (int)(Unit.convertUnitToInch(height)*72.0*100.0/5.0);
				int w = (int)(Unit.convertUnitToInch(width)*72.0*256.0/5.0);	
				int col_w = (int)(w/1.42);
				if(col_w>Short.MAX_VALUE)col_w=Short.MAX_VALUE;
				if(height2>Short.MAX_VALUE)height2=Short.MAX_VALUE;

				if(columnWidths!=null && columnWidths[sCol]<col_w)
					columnWidths[sCol] = (short)col_w;

				setRowHeight(fRow, (short)height2);
				deferred.push(new ImageCell(info, img2));
			}
		}else if (type == 65540) {
			// Filter controls, navigate buttons and sliders are written from their renders, like
			// UDOs.
			DSFilterControl control = (DSFilterControl) result;
			Column col = new Column(colNum, null, null, control.getRender(),_locale,  imageEngine, isColumned, excelCache);
			Object e = col.getField(rowNum+rowCount, factory);
			addCellOrLink(e,control,rowNum,colNum);
		}else if (type == 65541) { 
			DSNavigateButton button = (DSNavigateButton)result;
			Column col = new Column(colNum, null, null, button.getRender(), _locale, imageEngine, isColumned,excelCache);
			Object e = col.getField(rowNum+rowCount, factory);
			addCellOrLink(e,button,rowNum,colNum);
		}else if (type == 65542) {
			DSSlider slider = (DSSlider)result;
			Column col = new Column(colNum, null, null, slider.getRender(), _locale, imageEngine, isColumned, excelCache);
			Object e = col.getField(rowNum+rowCount, factory);
			addCellOrLink(e,slider,rowNum,colNum);
		}else {			

			if(JRLog.isAd()) JRLog.print("now can not treat this object : " + result + " when exporting line 1730 ");
		}
	}

	private void addCellOrLink(Object e, JRObjectResult result,int rowNum, int colNum)throws DocumentException{

		// rowNum is relative to the grid, and rowCount is added here. An image link with
		// ColumnNumber and RowNumber spans them, spans below 1 becoming 2; otherwise it takes one
		// cell and widens its column to the image width. It is deferred, while any ExcelCell goes
		// straight to the sheet.
		if(e instanceof ImageLink){
			int fRow = rowNum + rowCount;
			int sRow = fRow;
			int fCol = colNum;
			int sCol = 0;
			int colNumber = 0;
			int rowNumber = 0;
			Object p1 = result.getPropertyByName("ColumnNumber"),p2 = result.getPropertyByName("RowNumber");
			if(p1!=null && p2!=null){
				colNumber = getColumnSpan(result);
				rowNumber = getRowSpan(result);
				if(colNumber<1)colNumber = 2;
				if(getRowSpan(result)<1)rowNumber = 2;
				sCol = fCol + colNumber;
				sRow = fRow + rowNumber;
			}else{
				int width = ((ImageLink)e).width;
				int heigth = ((ImageLink)e).height;
				setColumnWidth(colNum,width);
			
				sCol = fCol + 1;
				sRow = fRow + 1;
			}			
			LocInfo info =factory.createLocInfo(colNum,fRow,sCol,sRow);
			
			((ImageLink)e).setLoc(info);
			if(deferred == null)deferred = new Stack();		
			deferred.push(e);			
		}else if(e instanceof ExcelCell){
			sheet.addCell((ExcelCell)e);
		}
	}
	
	private void addParagraph(DSParagraph paragraph,
			String text, int rowNum, int colNum)throws JRStopEngineException,DocumentException{

		// rowNum here already includes rowCount.
		Color[] colors = getParagraphColor(paragraph);
		Column col = new Column(colNum, text, colors, paragraph, curBaseComm, linkCommunicator, true, imageEngine, isColumned,excelCache);
		Object f = col.getField(rowNum, factory);
		if (f instanceof ExcelCell) {
			sheet.addCell((ExcelCell) f);
		} else if (JRLog.isAd()) {
			JRLog.print("Produce the multivalue container value error");
		}
	}

	private void addMultiValue(DSMultiValueContainer mc, int rowNum, int colNum)
	throws JRStopEngineException,DocumentException{

		Render render = mc.getRender();

		Color[] colors = new Color[3];

		// A null value writes nothing.
		String value = getRenderValue(render, null);

		if (value != null) {

			setTextWidth(colNum, value, mc);

			Color back = getColorPropertyByName(mc, "Background");

			// The foreground is always popPending here; only the background comes from the object.
			colors[0]=Color.black;
			colors[1]=back;			

			Column col = null;
			// List renders pass true for the multi flag.
			if (render instanceof RenderList) {
				col = new Column(colNum, value ,colors, mc, curBaseComm,linkCommunicator, true, imageEngine, isColumned,excelCache);
			}else {
				col = new Column(colNum, value, colors, mc, curBaseComm,linkCommunicator, false, imageEngine, isColumned,excelCache);
			}
			Object f = col.getField(rowNum, factory);
			if (f instanceof ExcelCell) {
				sheet.addCell((ExcelCell) f);
			} else if (JRLog.isAd()) {
				JRLog.print("Produce the multivalue container value error");
			}
		}
	}

	private void addSection(DSSection section)throws IOException,
			JRStopEngineException,DocumentException{

		// Same path as exportBody.
		Object[][] tmp = buildGrid(section);

		addRows(tmp);
	}

	private void addRows(Object[][] newCells)throws IOException, JRStopEngineException,DocumentException{

		// Each grid row is written at rowCount plus its index; cells beyond maxCols are dropped.
		int rowLen = newCells.length;

		for (int i = 0; i < rowLen; i++) {

			int colLen = (newCells[i].length > maxCols) ? maxCols
					: newCells[i].length;

			// columnWidths grows to the widest row so far, keeping earlier values.
			if(columnWidths == null){
				columnWidths = new short[colLen];
			}else if(columnWidths.length<colLen){
				short[] addChart2 = new short[colLen];
				for(int k = 0;k<columnWidths.length;k++){
					addChart2[k] = columnWidths[k];
				}
				columnWidths = addChart2;
			}

			for (int colNum = 0; colNum < colLen; colNum++) {

				if (newCells[i][colNum] != null) {

					// A cell holds an object, a FieldContainer of joined fields, a Vector of
					// objects sharing the cell, a paragraph value or a ReadyTextCell; each goes to
					// its own writer, a Vector entry by entry at the same cell.
					if (newCells[i][colNum] instanceof JRObjectResult) {

						addElements((JRObjectResult) newCells[i][colNum], i,
								colNum);

					} else if(newCells[i][colNum] instanceof FieldContainer ){

						addMergedField((FieldContainer)newCells[i][colNum], i,
								colNum);

					}else if (newCells[i][colNum] instanceof Vector) {

						List ve = (Vector) newCells[i][colNum];

						for (int j = 0; j < ve.size(); j++) {

							addElements((JRObjectResult) ve.get(j), i, colNum);
						}
					}else if (newCells[i][colNum] instanceof PargarphValue) {
						addPargarphValue((PargarphValue) newCells[i][colNum], i, colNum);

					}else if(newCells[i][colNum] instanceof ReadyTextCell){
						addFormula((ReadyTextCell) newCells[i][colNum], i, colNum);
					}
				}
			}
		}
		
		// images, pictures and image links are written after all cells of the rows
		if (deferred != null) {
			int size = deferred.size();
			// Deferred items are popped, so they are written in reverse of the order they were
			// added, and the stack is empty afterwards.
			while(--size >= 0) {				
				Object obj = deferred.pop();	
				if(obj instanceof ImageCell){
					ImageCell ic = (ImageCell) obj;
					LocInfo picLoc = ic.picLoc;
					// An ImageCell carries either an image, such as a chart error image or a map,
					// or a picture; type 128 pictures and type 129 media fields are written
					// differently.
					if(ic.isImage){
						writeImage(ic.image, picLoc);
					}else {
						DSPicture pic = ic.cell;
						int objectType = pic.getObjectType();
						if(objectType == 128)	writePicture(pic, picLoc);
						if(objectType == 129)  writeMediaField(pic,picLoc);
					}					
				}else if(obj instanceof PictureInfo){
					PictureInfo temp = (PictureInfo)obj;
					DSPicture picture = temp.getPicture();
					LocInfo loc = temp.getLoc();
					int objectType = picture.getObjectType();
					if(objectType == 128)	writePicture(picture, loc,temp.getLink());
					if(objectType == 129)  writeMediaField(picture,loc);
				}else if (obj instanceof ImageLink){	
					ImageLink ic = (ImageLink)obj;
					LocInfo loc = ic.getLoc();
					Image img = ic.img;		
					if(ic.getStyle()!=null)
						writeImageLinkBackgroud(loc,sheet,ic.getStyle());
					writeImageToSheet(img,loc,ic.getLink());
				}
			}
		}
		
		// Every row of the grid counts, empty or not.
		rowCount+=rowLen;
	}

	
	private void addFormula(ReadyTextCell p, int rowNum, int colNum)throws JRStopEngineException,DocumentException{
		
		// Column turns the ReadyTextCell into a sheet cell at rowNum.
		Column col = new Column(colNum, 0, p, _locale, -1,imageEngine, isColumned,excelCache);
		Object f = col.getField(rowNum, factory);
		
		if (f instanceof ExcelCell) {
			sheet.addCell((ExcelCell) f);
		}
	}
	private void addPargarphValue(PargarphValue p,int rowNum, int colNum)
	throws JRStopEngineException, IOException,DocumentException{		
		// Field, picture and chart values are written through their own paths, text values as one
		// cell with the joined text and no colours.
		if(p.hasObject){
			if(p.obj instanceof DSPicture){
				
				// A picture takes one cell, widening its column and raising its row to the picture
				// size.
				LocInfo info = factory.createLocInfo(colNum,rowNum,colNum+1,rowNum+1);
				Column column = new Column(0, "", null, p.obj, curBaseComm, linkCommunicator, imageEngine, isColumned,excelCache);
				PictureInfo cell = (PictureInfo)column.getField(0, factory);
				cell.setLoc(info);
				if(columnWidths!=null){
					int w = p.w;
					int _w = (int)(Unit.convertUnitToInch(w)*72.0*256.0/5.0);
					if(_w>Short.MAX_VALUE) _w = Short.MAX_VALUE;
					if(columnWidths[colNum]<_w) columnWidths[colNum] = (short)_w;
				}
				int w = p.h;
				int h = (int)(Unit.convertUnitToInch(w)*72.0*20.0);
				if(h>Short.MAX_VALUE) h = Short.MAX_VALUE;
				setRowHeight(rowNum, (short)h);
				
				if(deferred == null)deferred = new Stack();
				deferred.push(cell);
			}else if(p.obj instanceof DSField){
				addField((DSField) p.obj, rowNum + rowCount, colNum);
			}else if(p.obj instanceof DSChartPlatform){

				DSChartPlatform pf = (DSChartPlatform) p.obj;

				// A chart value is written as in addElements, from its error image or its stored
				// chart info.
				String key = getChartInfoKey(pf);
				
				int firstCol = colNum + getColumnSpan(pf);
				int firstRow = rowNum + getRowSpan(pf);

				LocInfo info = factory.createLocInfo(colNum, rowNum,firstCol, firstRow);

				{
					Object img = null;

					img = chartImages.get(key);	
					if (img != null) {

						if(deferred == null)deferred = new Stack();

						Image image = (Image) chartImages.remove(key);
						deferred.push(new ImageCell(info,image));

					} else {
						ChartInfoStore chartInfoStore = (ChartInfoStore) chartInfoStores.remove(key);

						chartInfo = chartInfoStore.chartInfo;

						sheet.addChart(chartInfo, info);
					}
				}
			}
		}else{
			Color[] colors = new Color[3];
			Object f = new Column(colNum, p.getValue(), colors, p.obj, curBaseComm, linkCommunicator ,true, imageEngine, isColumned,excelCache)
			.getField(rowNum, factory);
			if(f instanceof ExcelCell){
				sheet.addCell((ExcelCell) f);
			}
		}
	}
	
	
	private void addMergedField(FieldContainer field, int rowNum, int colNum)
	throws JRStopEngineException,DocumentException{		
		// Text and width cover all joined fields; the colours come from the first field.
		MergeFieldInfor mf = field.getMergeInfor();
		
		setWidthAt(colNum, field.getString(), mf.getWidth(), getIntPropertyByName(mf.getField(),"FontSize"));
		
		Color[] colors = excelCache.getFieldColor(mf.getField());
		
		Column column = new Column(colNum, field.getString(), colors,mf, curBaseComm, linkCommunicator, imageEngine, isColumned,excelCache);
		ExcelCell cell = (ExcelCell)column.getField(rowNum+rowCount, factory);
		sheet.addCell(cell);		
	}	
	
	private int getRowSpan(JRObjectResult result) {
		// The RowNumber property must exist; its value is read as a short.
		Number n = (Number)result.getPropertyByName("RowNumber").getObject();
		return n.shortValue();
	}
	
	private int getColumnSpan(JRObjectResult result) {
		Number n = (Number)result.getPropertyByName("ColumnNumber").getObject();
		return n.shortValue();
	}

	
	//写子报表列矩阵 
	private Object[][] buildSubReportGrid(DSSubReport sup, int deltaRow, int deltaCol, 
				int curExcelArrayW) throws JRStopEngineException, DocumentException {

		//行,列
		Object[][] grid = null;
		//用于列计量
		int srow = 0;
		
		// Builds a subreport's grid by stacking the grids of its sections, bodies and nested
		// containers top to bottom, each row keeping its own length. Shapes are collected and
		// placed after all children. deltaRow, deltaCol and curExcelArrayW give the grid's offset
		// for summaries.
		List v = sup.getChildren();
		int width = 0;
				
		//刷新父子关系表
		if (objectVectors == null)
			objectVectors = new Stack();
		Vector ov = new Vector();	//存放section region的父子关系
		objectVectors.push(ov);
		//存放column
		Vector cv = new Vector();
		
		// With sub summaries, every child is registered and the rows of each new section are
		// offered to treatSubSummary.
		boolean isParm = excelFormular.hasSubSummary(sup);	//包含Summary关键字的列
		for (int i = 0; i < v.size(); i++) {
			JRObjectResult tjro = (JRObjectResult) v.get(i);			
			JRObjectResult jro = getRealObject(tjro);

			int t = jro.getObjectType();
			
			if (isParm)
				//计算累加行放到excelFactory中
				addSubSummary(jro);
				
			if (isExport(jro)) {
				if ((t & 0x0200) == 0x0200) {	//section class like head...
					if (grid == null) {		//first
						grid = buildGrid((DSSection) jro);
						srow = 0;
					}
					else {
						Object[][] part = buildGrid((DSSection) jro);
						if (part != null) {
							Object[][] oldGrid = grid;
							// srow is the row where the newest part starts, so only its rows are
							// checked for summaries. Example: a 3-row grid plus a 2-row section
							// makes 5 rows with srow 3.
							srow = oldGrid.length;
							int len = part.length;
							
							//New a new column array
							grid = new Object[srow + len][];
							for (int j = 0; j < srow; j++) {
								grid[j] = new Object[oldGrid[j].length];
								System.arraycopy(oldGrid[j], 0, grid[j], 0, oldGrid[j].length);
							}
							for (int j = 0; j < len; j++) {
								grid[srow + j] = new Object[part[j].length];
								System.arraycopy(part[j], 0, grid[srow + j], 0, part[j].length);
							}
						}
					}
					//对汇总&累加&群组累加 进行处理
					if (isParm) {
						for (int j = srow; j < grid.length; j++)
							for (int k = 0; k < grid[j].length; k++) {
								if (!(grid[j][k] instanceof JRObjectResult))
									continue;
								// The absolute row adds the grid row to deltaRow and
								// curExcelArrayW.
								if (treatSubSummary((JRObjectResult) grid[j][k], deltaRow + curExcelArrayW + j, deltaCol + k))
									grid[j][k] = null;
							}
					}
				}
				else
				//只处理base comm的部分
				if ((t & 0x0010) == 0x0010) {	//one of them is Shape
					cv.addElement(jro);
				}
				else
				if (t == 262177) {	//body
					if (grid == null)
						grid = buildGrid((DSBody) jro);
					else {
						Object[][] part = buildGrid((DSBody) jro);
						Object[][] oldGrid = grid;
						srow = oldGrid.length;
						int len = part.length;
						grid = new Object[srow + len][];
						for (int j = 0; j < srow; j++) {
							grid[j] = new Object[oldGrid[j].length];
							System.arraycopy(oldGrid[j], 0, grid[j], 0, oldGrid[j].length);
						}
						for (int j = 0; j < len; j++) {
							grid[srow + j] = new Object[part[j].length];
							System.arraycopy(part[j], 0, grid[srow + j], 0, part[j].length);
						}
					}
				}
				//用于区域，群组
				else
				if ((t & 0x0020) == 0x0020) {	//new area，群组
					Object[][] part;	
					switch (t) {
					case 33:
					case 37:
						part = buildSubReportGrid((DSSubReport) jro, deltaRow, deltaCol, curExcelArrayW);
						break;
					case 34:
						part = buildCrossTabGrid((DSCrossTab) jro);
						break;
					case 45:
						if (((Boolean) jro.getPropertyByName("Horizontal").getObject()).booleanValue())
							part = buildTabularSubReportGrid((DSSubReport) jro, deltaRow, deltaCol, curExcelArrayW);
						else
							part = buildSubReportGrid((DSSubReport) jro, deltaRow, deltaCol, curExcelArrayW);
						break;
					case 46:
						part = buildTabularGrid((DSTabular) jro);
						break;
					case 512:
					case 262181:
						part = buildGrid((DSContainer) jro);
						break;
					case 262179:
						// Time spent converting table objects is summed into relayoutTime, and
						// isTable marks that one was converted.
						long t0 = System.currentTimeMillis();
						part = objectValues((DSTableObject) jro);
						long t1 = System.currentTimeMillis();
						this.isTable = true;
						relayoutTime += (t1 - t0);
						break;
					case 262183:
						part = new Object[][] {{jro}};
						break;
					default:
						part = collectContainerValues((DSContainer) jro, deltaRow + curExcelArrayW, deltaCol, true, false);
						break;
					}
					if (part != null) {
						if (grid == null)
							grid = part;
						else {
							Object[][] oldGrid = grid;
							srow = oldGrid.length;
							int len = part.length;
							grid = new Object[srow + len][];
							for (int j = 0; j < srow; j++) {
								grid[j] = new Object[oldGrid[j].length];
								System.arraycopy(oldGrid[j], 0, grid[j], 0, oldGrid[j].length);
							}
							for (int j = 0; j < len; j++) {
								grid[srow + j] = new Object[part[j].length];
								System.arraycopy(part[j], 0, grid[srow + j], 0, part[j].length);
							}
						}
					}
				}
				else
					if (JRLog.isAd()) 
						JRLog.print("Now, can not treat this object : " + jro + " in subreport columned(write)!");
			}
			
			
			//刷新父子关系表
			int row = deltaRow + srow;
			// Sections, and groups when visible, record the start {row, column} of the newest
			// part; shapeLocation reads these by attach index while this call's vector is on top.
			if (getInvisible(jro)) {
				if ((t & 0x0200) == 0x0200)
					//record section's parent element
					ov.addElement(new int[] {row, deltaCol});
			}
			else {
				if ((t & 0x0200) == 0x0200 || jro instanceof DSGroup)
					//record section's parent element
					ov.addElement(new int[] {row, deltaCol});
			}
		}
				
		//处理指定列
		for (int i = 0; i < cv.size(); i++)
			addShapeInfo((DSShape) cv.elementAt(i), curExcelArrayW);
		objectVectors.pop();
		
		return grid;
	}

	//子报表inTabularSubReport矩阵 
	private Object[][] buildTabularSubReportGrid(DSSubReport sup, int deltaRow, int deltaCol, 
					int curExcelArrayW) throws JRStopEngineException, DocumentException {

		//行,列
		Object[][] grid = null;
		
		// Same as buildSubReportGrid, but children are placed side by side with mergeGrids, each
		// starting at column curC; nested subreports are built vertically.
		List v = sup.getChildren();
		int width = 0;
				
		//刷新父子关系表
		if (objectVectors == null)
			objectVectors = new Stack();
		Vector ov = new Vector();	//存放section region的父子关系
		objectVectors.push(ov);
		//存放column
		Vector cv = new Vector();
		
		boolean isParm = excelFormular.hasSubSummary(sup);	//包含Summary关键字的列
		for (int i = 0; i < v.size(); i++) {
			JRObjectResult tjro = (JRObjectResult) v.get(i);			
			JRObjectResult jro = getRealObject(tjro);

			int t = jro.getObjectType();
			
			if (isParm)
				//计算累加行放到excelFactory中
				addSubSummary(jro);
			
			// curC is the width reached before this child, which is its starting column.
			int curC = 0;
			if (grid != null)
				curC = grid[0].length;
			
			if (isExport(jro)) {
				if ((t & 0x0200) == 0x0200) {	//section class like head...
					Object[][] part = buildGrid((DSSection) jro);
					// Children are appended side by side here, unlike the row stacking in
					// buildSubReportGrid.
					grid = mergeGrids(grid, part);
					//对汇总&累加&群组累加 进行处理
					if (isParm) {
						// Only the columns added by this section are offered to treatSubSummary.
						for (int j = 0; j < grid.length; j++)
							for (int k = curC; k < grid[j].length; k++) {
								if (!(grid[j][k] instanceof JRObjectResult))
									continue;
								if (treatSubSummary((JRObjectResult) grid[j][k], deltaRow + curExcelArrayW + j, deltaCol + k))
									grid[j][k] = null;
							}
					}
				}
				else
				//只处理base comm的部分
				if ((t & 0x0010) == 0x0010) {	//one of them is Shape
					cv.addElement(jro);
				}
				else
				if (t == 262177) {	//body
					grid = mergeGrids(grid, buildGrid((DSBody) jro));
				}
				else
				if (jro instanceof DSSubReport) {
					grid = mergeGrids(grid, buildSubReportGrid((DSSubReport) jro, deltaRow, deltaCol, curExcelArrayW));
				}
				else
				if ((t & 0x0020) == 0x0020) {	//new area
					grid = mergeGrids(grid, buildGrid((DSContainer) jro));
				}
				else
					if (JRLog.isAd()) 
						JRLog.print("Now, can not treat this object : " + jro + " in subreport columned(write)!");
			}
			
			
			//刷新父子关系表
			int col = deltaCol + curC;
                
			// Records {deltaRow, column where the child starts}.
			if (getInvisible(jro)) {
				//隐藏节点
				if ((t & 0x0200) == 0x0200)
					//record section's parent element
					ov.addElement(new int[] {deltaRow, col});
			}
			else {
				if ((t & 0x0200) == 0x0200 || jro instanceof DSGroup)
					//record section's parent element
					ov.addElement(new int[] {deltaRow, col});
			}
		}
		
		//处理指定列
		for (int i = 0; i < cv.size(); i++)
			addShapeInfo((DSShape) cv.elementAt(i), curExcelArrayW);
		objectVectors.pop();
		
		return grid;
	}

	//两个数组横向合并，可去掉空列，可处理汇总
	private Object[][] mergeGridsHorizontally(int deltaRow, int deltaCol, Object[][] grid, Object[][] part,
			boolean dropEmptyCols, boolean isParm) throws JRStopEngineException {
		// maxLen is the widest row of part.
		int maxLen = -1;
		int len = part.length;
		for (int i = 0; i < len; i++)
			if (maxLen < part[i].length)
				maxLen = part[i].length;
		Object[][] trimmed;
		// Columns empty in every row are dropped, a row too short for a column counting as empty
		// there. Example: 2 rows by 3 columns with column 1 empty become 2 by 2.
		if (dropEmptyCols) {
			boolean[] used = new boolean[maxLen];
			int usedCount = 0;
			for (int k = 0; k < maxLen; k++) {
				for (int j = 0; j < len; j++) {
					try {
						if (part[j][k] != null) {
							used[k] = true;
							usedCount++;
							break;
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						//该行较短，跳过
					}
				}
			}
			if (usedCount != maxLen) {
				trimmed = new Object[len][usedCount];
				int c = 0;
				for (int k = 0; k < maxLen; k++) {
					if (used[k]) {
						for (int j = 0; j < len; j++)
							trimmed[j][c] = part[j][k];
						c++;
					}
				}
			}
			else
				trimmed = part;
		}
		else
			trimmed = part;
		
		int rows = trimmed.length;
		int cols = 0;
		for (int j = 0; j < rows; j++) {
			int rowLen = trimmed[j].length;
			if (rowLen > cols)
				cols = rowLen;
		}
		// The width is read from row 0, so grid must be rectangular with at least one row, as the
		// arrays built in this class are.
		int curC = grid == null ? 0 : grid[0].length;
		int curR = grid == null ? 0 : grid.length;
		// The result has the taller height and grid's width plus part's width; part starts at
		// column curC.
		Object[][] merged = new Object[rows > curR ? rows : curR][cols + curC];
		for (int j = 0; j < curR; j++)
			System.arraycopy(grid[j], 0, merged[j], 0, grid[j].length);
		for (int j = 0; j < rows; j++) {
			// With isParm, each object is offered to treatSubSummary at deltaRow plus its row and
			// deltaCol plus its column within part.
			if (isParm) {
				//对汇总&累加&群组累加 进行处理
				for (int k = 0; k < cols; k++) {
					boolean keep = true;
					// When treatSubSummary returns true the cell is nulled instead of copied.
					if (trimmed[j][k] instanceof JRObjectResult
							&& treatSubSummary((JRObjectResult) trimmed[j][k], deltaRow + j, deltaCol + k))
						keep = false;
					if (keep)
						merged[j][curC + k] = trimmed[j][k];
					else
						merged[j][curC + k] = null;
				}
			}
			else
				System.arraycopy(trimmed[j], 0, merged[j], curC, trimmed[j].length);
		}
		return merged;
	}
		
	//两个数组合并
	private Object[][] mergeGrids(Object[][] grid, Object[][] part) {
		// Null or empty input leaves grid unchanged, even when grid is null.
		if (part == null || part.length == 0)
			return grid;
		int t1;
		int len = part.length, maxLen = -1;
		for (int i = 0; i < len; i++)
			if (maxLen < part[i].length)
				maxLen = part[i].length;
		if (grid == null) {		//first
			grid = new Object[len][maxLen];
			for (int i = 0; i < len; i++)
				System.arraycopy(part[i], 0, grid[i], 0, part[i].length);
		}
		else {
			Object[][] oldGrid = grid;
			t1 = oldGrid[0].length;
			len = oldGrid.length;
			if (part.length > len)
				len = part.length;
			// Example: grid 2x3 and part with 3 rows of up to 2 cells give 3x5, with part placed
			// from column 3.
			grid = new Object[len][t1 + maxLen];
			for (int i = 0; i < oldGrid.length; i++)
				System.arraycopy(oldGrid[i], 0, grid[i], 0, oldGrid[i].length);
			for (int i = 0; i < part.length; i++)
				System.arraycopy(part[i], 0, grid[i], t1, part[i].length);
		}
		
		return grid;
	}
	
	//对于汇总&累加时的处理
	private boolean treatSubSummary(JRObjectResult jro, int row, int col) throws JRStopEngineException {
		//返回true表示要删除
		return excelFormular.treatSubSummary(jro, row, col, currentSheetNo, getCurSheetName());
	}

	//取得交叉表的子节点
	private Object[][] buildCrossTabGrid(DSCrossTab dsc) {	
		// A crosstab is laid out by the geometry of its children, not by their indexes.
		return buildContainerGrid(dsc);
	}
	

	
	//写列
	private void addField(DSField jf, int row, int col) throws JRStopEngineException, DocumentException {

		String str;
		Column column;
		int t = jf.getObjectType();
		// Type 261 fields are written from their render as a cell or an image link.
		if (t == 261) {
			Render rt = jf.getRender();
			column = new Column(col, null, null, rt, _locale, 
					imageEngine, isColumned, excelCache);
			
			// The row already holds the offset; addCellOrLink adds it itself, so it gets the section row.
			Object result = column.getField(row, factory);
			
			addCellOrLink(result, jf, row - rowCount, col);
			return;
		}
		else {
			// Text fields use their text; line-broken text is cut to the lines the field shows.
			boolean isTextField = isTextField(jf);
			if (isTextField) {
				long t2 = System.currentTimeMillis();
				str = jf.toString();
				long t3 = System.currentTimeMillis();
				toString += (t3 - t2);
				
				int[][] bt = jf.getLineBreakPos();
				
				if (bt != null) {
					str = Painter.adjustString(str);
					if (t == 257) {
						int t1 = jf.getStartLine();
						int t2_ = jf.getEndLine();
						if (t2_ >= 0) {
							t2_ = Math.min(bt.length - 1, t2_);
							if (t2_ < 0) {
								t2_ = 0;
							}
							str = str.substring(bt[t1][0], bt[t2_][0] + bt[t2_][1]);
						}
					}
					else 
						if (str.length() > 50) {
						int t1 = jf.getStartLine();
						int t2_ = jf.getEndLine();
						if (t2_ < 0) {
							JRLog.error(2, 2405109, new Object[] {new Integer(str.length()), new Integer(t2_)});
							return;
						}
						t2_ = Math.min(bt.length - 1, t2_);
						if (t2_ < 0)
							t2_ = 0;
						str = str.substring(bt[t1][0], bt[t2_][0] + bt[t2_][1]);
					}
					else 
						if (jf.getStartLine() > 0)
							return;
					setTextWidth(col, str, jf);
				}
				else {
					setTextWidth(col, str, jf);
				}
			}
			else {
				//to adjust the width
				str = "";
				// A non-text field writes no text here; its column is widened to the field width
				// at 72*256/5 per inch, capped at the short maximum, so a 1-inch field gives 3686.
				if (columnWidths != null) {
					int t0 = (int) (Unit.convertUnitToInch(jf.getWidth()) * 72.0 * 256.0 / 5.0);
					if (t0 > Short.MAX_VALUE)
						t0 = Short.MAX_VALUE;
					// Keeps the widest field seen in each column; with exportSubReport null no widths are
					// tracked.
					if (columnWidths[col] < t0) {
						columnWidths[col] = (short) t0;
					}
				}
			}
			writeFieldText(jf, str, row, col, isTextField);
		}
	}
	
	//写狂和颜色
	private void writeFieldFrame(DSField jf, int row, int col) throws JRStopEngineException, DocumentException {

		// Writes a field as one cell with its colours: text fields by their text, others by their
		// render value, list renders with the multi flag. A null value writes nothing.
		String str;
		boolean multi = false;	//judge multiRenderList
		if (isTextField(jf))
			str = jf.toString();
		else {
			Render der = jf.getRender();
			str = getRenderValue(der, jf);
			if (der instanceof RenderList)
				multi = true;
		}
		if (str != null) {
			setTextWidth(col, str, jf);
			Column column;
			Object result = null;
			//对于背景色的处理
			Color[] tc = excelCache.getFieldColor(jf);
			
			if (multi)
				column = new Column(col, str, tc, jf, curBaseComm, 
						this.linkCommunicator, true, imageEngine, 
						isColumned, excelCache);
			else
				column = new Column(col, str, tc, jf, curBaseComm, 
						this.linkCommunicator, false, imageEngine, 
						isColumned, excelCache);
			//获得写列的实体内容
			result = column.getField(row, factory);
			//得到生成的workbook的sheet
			if (result instanceof ExcelCell)
				sheet.addCell((ExcelCell) result);
			else 
				if (JRLog.isAd()) 
					JRLog.print("Produce the multivalue container value error");
		}
	}
	
	/**
	 * Writes the joined text of a text object at the row and column, with the colours and link of
	 * its field (none without a field). A jump-to link (type 8) is held in links until the
	 * bookmarks are known.
	 */
	private void addTextCell(DSField field, String text, int row, int col, boolean multi)
			throws JRStopEngineException, DocumentException {
		Color[] colors = field == null ? null : excelCache.getFieldColor(field);
		Column column = new Column(col, text, colors, field, curBaseComm, linkCommunicator, multi,
				imageEngine, isColumned, excelCache);
		column.setIsTextField(true);
		Object result = column.getField(row, factory);
		if (result instanceof ExcelCell) {
			ExcelCell cell = (ExcelCell) result;
			HyperLink hyperLink = cell.getHyperLink();
			if (hyperLink != null && hyperLink.getType() == 8)
				links.put(cell, new Integer(currentSheetNo));
			else
				sheet.addCell(cell);
		}
	}

	//写相关
	private void writeFieldText(DSField jf, String str, int row, int col, boolean isText) 
			throws JRStopEngineException, DocumentException {

		// A null text writes nothing.
		if (str != null) {
			Column column;
			Object result = null;
			//对于背景色的处理
			Color[] tc = excelCache.getFieldColor(jf);
			column = new Column(col, str, tc, jf, curBaseComm, 
						this.linkCommunicator, imageEngine, 
						isColumned, excelCache);
			column.setIsTextField(isText);

			if (jf != null) {
				result = column.getField(row, factory);
				getDB += column.getDbValue;
				//得到生成的workbook的sheet
				if (result instanceof ExcelCell) {
					
					ExcelCell cell_ = (ExcelCell) result;
					
					//URL超链接先记录，稍后写入
					HyperLink hyperLink = cell_.getHyperLink();
					if (hyperLink != null && hyperLink.getType() == 8) {
						links.put(cell_, new Integer(currentSheetNo));
					}
					else 
						sheet.addCell(cell_);
				}
				else
				if (result instanceof ImageLink) {
					// An image link takes one cell, its row height set to a third of the image
					// height, and waits in pendingPictures.
					int[] loc = new int[4];
					int x = row;
					loc[0] = col;	//x = column
					loc[1] = x;	//y = row
					loc[2] = col + 1;
					loc[3] = x + 1;
					int rightOffset = 0;
					int bottomOffset = 0;
					
					setRowHeight(x, (short) (((ImageLink) result).height / 3));
					LocInfo lowith_ = factory.createLocInfo(
							loc[0], loc[1], loc[2], loc[3]);
					
					lowith_.setRightOffset(rightOffset);
					
					((ImageLink) result).setLoc(lowith_);
					if (pendingPictures == null)
						pendingPictures = new Stack();
					pendingPictures.push(result);
				}
			}
			else {
				result = column.getField(row, factory);
				sheet.addCell((ExcelCell) result);
			}
		}
	}
	
	/**
	 * DB fields go through the formula engine's summary handling; other fields return the cell
	 * unchanged.
	 */
	private ExcelCell applySummary(DSField jf, ExcelCell result, int row, int col) {
		//改变累加器
		if (jf instanceof DSDBField)
			return excelFormular.treadSummary((DSDBField) jf, result, row, col, currentSheetNo, getCurSheetName());
		return result;
	}

    
    /**
     * Joins several fields that share a cell into one text and width. When built from fields, it
     * sorts them on first read into lines by y and into x order within a line; when built from a
     * field and a string, it is already resolved and takes no more fields.
     */
    class FieldContainer{
        private Vector fields;
        private String label;
        /**
         * needsSort holds until sort has run; fixed marks the resolved form, which refuses
         * addObject.
         */
        private boolean needsSort = true;
        private boolean fixed = false;
        private Vector lines;
        private DSField first;
        private int width;
        
        public FieldContainer( DSField field1, DSField field2 ) {
            fields = new Vector( 2 );
            addObject( field1 );
            addObject( field2 );
        }
        
        /**
         * Builds an already resolved container, so sort() is never run for it and pendingValues
         * throws.
         */
        public FieldContainer( DSField f, String s, int w ) {
            label = f.toString() + " " + s;
            first = f;
            // The width is the field's Width plus the given width.
            width = getIntPropertyByName( f, "Width" ) + w;
            needsSort = false;
            fixed = true;
        }
        
        public int getWidth() {
            if( needsSort ){
                sort();
            }
            return width;
        }

        public void addObject( DSField f ) {
            if( fixed ){
                throw new RuntimeException( "Can not invoke this method if Create this object with Constructor \"FieldContainer( DSField field, String v, int towW )\"" );
            }
            fields.add( f );
        }
        
        
        /**
         * Appends with one space and adds the width; on a container built from fields, getString
         * sorts first.
         */
        public void addValue( String s, int w ) {
            label = getString() + " " + s;
            width += w;
        }
        
        public MergeFieldInfor getMergeInfor(){
            if( needsSort ){
                sort();
            }
            MergeFieldInfor m = new MergeFieldInfor( first );
            m.setWidth( width );
            return m;
        }
        
        public String getString() {
            if( needsSort ){
                sort();
            }
            return label;
        }
        
        private void sort() {
            // Fields go into lines: the same y, one spanning the other, or enough overlap joins a
            // line; otherwise a new line is inserted before the first line whose first field lies
            // lower.
            lines = new Vector();
            Vector one = new Vector();
            lines.add( one );
            for( int i = 0; i < fields.size(); i++ ){
                DSField field1 = ( DSField )fields.get( i );
                int index1 = field1.getY();
                int end1 = field1.getHeight() + index1;
                
                boolean hasPut = true;
                for( int j = 0; j < lines.size(); j++ ){
                    Vector v = ( Vector )lines.get( j );

                    if( v.isEmpty() ){
                        v.add( field1 );
                        hasPut = false;
                        break;
                    }
                    DSField field2 = ( DSField )v.get( 0 );
                    int index2 = field2.getY();
                    int end2 = field2.getHeight() + index2;
                    
                    if( index1 == index2 ){
                        v.add( field1 );
                        hasPut = false;
                        break;
                    }
                    if( ( index1 < index2 && end1 >= end2 ) || ( index2 < index1 && end2 >= end1 ) ){
                        v.add( field1 );
                        hasPut = false;
                        break;
                    } 
                    if( end2 <= index1 || end1 <= index2 ){
                        continue;
                    }
                    int c = 0;
                    int d = 0;
                    if( index1 < index2 ){
                        c = end1 - index2;
                        d = end2 - index1;
                    }else{
                        c = end2 - index1;
                        d = end1 - index2;
                    }
                    // Partial overlap joins when the overlap c exceeds the rest of the combined
                    // span plus 40 percent of it. Example: y 0 height 10 and y 1 height 10 give c
                    // 9 and d 11; 9 > 2 + 4.4, so one line.
                    if( c > d - c + d * 0.4 ){
                        v.add( field1 );
                        hasPut = false;
                        break;
                    }
                }
                if( hasPut ) {
                    Vector v = new Vector( 1 );
                    v.add( field1 );
                    
                    int k = 0;
                    int w = lines.size();
                    for(; k < w; k++ ){
                        Vector v1 = ( Vector )lines.get( k );
                        int g = ( ( DSField )v1.get( 0 ) ).getY();
                        if( index1 < g ){
                            lines.insertElementAt( v, k );
                            break;
                        }
                    }
                    if( k == w ){
                        lines.add( v );
                    }
                }
            }
            
            // Within a line, fields are ordered by x and, at equal x, narrower first.
            for( int i = 0; i < lines.size(); i++ ){
                Vector v1 = ( Vector )lines.get( i );
                int size = v1.size();
                Vector v2 = new Vector( size );
                for( int j = 0; j < size; j++ ){
                    if( !v2.isEmpty() ){
                        DSField f1 = ( DSField )v1.get( j );
                        int k = 0;
                        int g = v2.size();
                        for(; k < g; k++ ){
                            DSField f2 = ( DSField )v2.get( k );
                            if( f1.getX() < f2.getX() ){
                                v2.insertElementAt( f1, k );
                                break;
                            }else if( f1.getX() == f2.getX() ){
                                if( f1.getWidth() < f2.getWidth() ){
                                    v2.insertElementAt( f1, k );
                                    break;
                                }
                            }
                        }
                        if( k == g ){
                            v2.add( f1 );
                        }
                    }else{
                        v2.add( v1.get( j ) );
                    }
                }
                lines.set( i, v2 );
            }
            // first is the top-left field; label joins every text with single spaces in line
            // order, and width sums the Width properties.
            first = ( DSField )( ( Vector )lines.get( 0 ) ).get( 0 );
            label = "";
            width = 0;
            for( int i = 0; i < lines.size(); i++ ){
                Vector v = ( Vector )lines.get( i );
                for( int j = 0; j < v.size(); j++ ){
                    if( i == 0 && j == 0 ){
                        label = ( ( DSField )v.get( j ) ).toString();
                    }else{
                        label += " " + ( ( DSField )v.get( j ) ).toString();
                    }
                    width += getIntPropertyByName( ( JRObjectResult )v.get( j ), "Width" );
                }
            }
            // The fields are dropped once sorted, so later reads use only label, first and width.
            fields.clear();
            lines.clear();
            needsSort = false;
        }
    }
    
    private boolean toolToLoad = true;
    /**
     * The tool is loaded at most once. toolToLoad is cleared even when loading fails, so a failure is not
     * retried and columnedTool stays null.
     */
    private void loadColumnedTool(){
        if ( toolToLoad) {
    		columnedTool = (ExportColumnedTool)new ClassLoad().loadTool();
    		toolToLoad=false;
		}   
    }
    /**
     * loadClass on a plain ClassLoader subclass asks the system class loader, its default parent.
     * The class is built through its no-argument constructor, and any failure is logged and gives
     * null.
     */
    private class ClassLoad extends ClassLoader{
    	Object loadTool(){
    		Object o = null;
    		try {
				Class c = loadClass("jet.export.excel.ColumnedRptTool");
				o=c.newInstance();
            }catch( Exception e ) {
                if( JRLog.isError( 2 ) ) {
                    JRLog.error( 2, 2402110 );
                }
            }
		    return o;
    	}
    }
    /**
     * Dispatches on the object type bit groups. Only the container cases that break (33, 37, 45)
     * reach registerSubReportColors below, and all of them are cast to DSSubReport. Every other container case
     * returns early.
     */
    private void registerObjectColors( JRObjectResult obj ){
        int type = obj.getObjectType();
        if( ( type & 0x20 ) == 32 ){
            switch( type ){
                case 33:
                    // The tool is loaded on the first type 33 subreport and given every such
                    // subreport.
                    loadColumnedTool();
                    if( columnedTool != null ) {
                        columnedTool.setSubCor( ( DSSubReport )obj );
                    }
                    break;
                case 36:
                    registerContainerColors( ( DSTextObj )obj );
                    return;
                case 37:
                case 45:
                    break;
                case 40:
                case 33554465:
                    return;
                case 262178:
                    registParagrphColor( ( DSParagraph )obj );
                    return;
                case 262179:
                    registerTableColors( ( DSTableObject )obj );
                    return;
                default:
                    registerContainerColors( ( DSContainer )obj );
                    return;
            }
            registerSubReportColors( ( DSSubReport )obj );
        }else if( ( type & 0x40 ) == 64 ) {
            if( type == 71 ) {
                registerChart( ( DSChartPlatform )obj );
            }
        }else if( ( type & 0x80 ) == 128 ){
            // Type 129 pictures go through getMediaField; other pictures register nothing.
            if( type == 129 ) {
                getMediaField( ( DSPicture )obj );
            }
        }else if( ( type & 0x100 ) == 256 && ( ( DSField )obj ).getStartLine() != -1 ){
            registerFieldColor( ( DSField )obj );
        }else if( ( type & 0x200 ) == 512 ) {
            registerContainerColors( ( DSSection )obj );
        }else if( type == 4096 ) {
            registerUDO( ( JRVisiableResult )obj );
        }else if( JRLog.isAd() ) {
            JRLog.print( "Now, Can not treat this object : " + obj + " type is : "+ type + " When export to excel" );
        }
    }
    private void registerUDO( JRVisiableResult obj ) {
        registerUDOColor( obj );
    }
    private void registerSubReportColors( DSSubReport subReport ) {
        // Follows exportSubReport: exported sections, and visible repeated 2563 sections that are
        // not exported, register their children.
        List subList = subReport.getChildren();
		for( int i = 0; i < subList.size(); i++ ){
            JRObjectResult subResult = ( JRObjectResult )subList.get( i );
            subResult = getRealObject( subResult );
            int type = subResult.getObjectType();
            if( ( type & 0x200 ) == 512 ) {
                if( isExport( subResult ) ) {
                    registerContainerColors( ( DSSection )subResult );
                }else if( subResult.getObjectType() == 2563 && visible( subResult ) ) {
                    Propertiable p = subResult.getPropertyByName( "RepeatInDetailPanel" );
                    boolean repeat = false;
                    if( p != null ){
                        repeat = ( ( Boolean) p.getObject() ).booleanValue();
                    }
                    if( repeat ) {
                        registerContainerColors( ( DSSection )subResult );
                    }
                }
            }else if( isExport( subResult ) ){
			    if( ( type &  0x10 ) == 16 ) {
			        Color c1 = null;
			        Color c0 = null;
			        // Type 22 shapes use LineColor only; other shapes their border and background.
			        if( type != 22 ) {
			            c1 = getColorPropertyByName( subResult, "BorderColor" );
			            c0 = getColorPropertyByName( subResult, "Background" );
			        }else{
			            c1 = getColorPropertyByName( subResult, "LineColor" );
			        }
			        if( c0 != null ) {
			            workBook.registerColor( c0 );
			        }
			        if( c1 != null ) {
			            workBook.registerColor( c1 );
			        }
			    }else if( type == 262177 ){
				    registerContainerColors( ( DSBody )subResult );
			    }else{
				    registerObjectColors( subResult );
			    }
		    }
		}
    }
    
    
    private void registerTableColors( DSTableObject to ){
	    if( true ){
	        // The table layout engine is made on the first table and given the current page,
	        // communicator index and chart tables before registering each table.
	        if( excelTable == null ) {
	            excelTable = ExportLayoutFactory.getInstance( excelFormular, workBook, factory.getChartFactory(), exportShape, excelCache );
	        }
	        excelTable.setCurrentInfo( pageNumber, commuIndex, chartKeyCounts, chartImages, chartInfoStores );
	        excelTable.register( to );
	        return;
	    }
		List children = to.getChildren();
        DSTemplatible tl = to.getTemplate();
        
        if( templateCache == null ){
            templateCache = new Hashtable();
            sharedCache = new Hashtable();
        }
        Hashtable h;
        ArrayList a;
        if( templateCache.containsKey( tl ) ){
            h = ( Hashtable )templateCache.get( tl );
            a = ( ArrayList )sharedCache.get( tl );
        }else{
            h = new Hashtable();
            a = new ArrayList();
        }
        
        int size = children.size();
        for(int i = 0; i < size; i++){
            JRObjectResult result = ( JRObjectResult )children.get( i );
			if( isGroup( result ) ){
				continue;
            }
            DSTableRow row = ( DSTableRow )result;
            DSTemplatible tl1 = row.getTemplate();
            List l = row.getChildren();
			if( !a.contains( tl1 ) ){
            	a.add( tl1 );
	            if( l.size() == 1 ){
	                DSTableCell cell = ( DSTableCell )l.get( 0 );
	                h.put( new PDI( cell.getX(), cell.getWidth() ), new Short( ( short )0 ) );
	            }else{
	                short yAbs = 0;
	                for(int j = 0; j < l.size(); j++){
	                    DSTableCell cell = ( DSTableCell )l.get( j );
	                    PDI pd = new PDI( cell.getX(), cell.getWidth() );
	                    if( h.containsKey( pd ) ){
	                        short height = ( ( Short )h.get( pd ) ).shortValue();
	                        if( height > yAbs ){
	                            yAbs = height;
	                        }else{
	                            h.put( pd, new Short( yAbs ) );
	                        }
	                    }else{
	                        h.put( pd, new Short( yAbs ) );
	                    }
	                    yAbs += cellColumnSpan( cell );
	                }
	            }
			}
			for(int j=0; j < l.size(); j++ ) {
				JRObjectResult obj = getRealObject( ( JRObjectResult )l.get( j ) );
				if( isExport( obj ) ) {
				    registerObjectColors( obj );
				}
			}
        }
        templateCache.put( tl, h );
        sharedCache.put( tl, a );         
    }

    // Largest column extent taken by the fields, pictures and charts of a table cell.
    private short cellColumnSpan( DSTableCell cell ){
        List children = cell.getChildren();
        short maxSpan = 0;
        for( short i = 0; i < children.size(); i++ ){
            JRObjectResult result = ( JRObjectResult )children.get( i );
            int type = result.getObjectType();
            int span = 0;
            if( ( type & 0x100 ) == 256 ){
                span = getColumnIndex( result ) + 1;
            }else if( ( type & 0x80 ) == 128 || type == 71 ){
                span = getColumnIndex( result ) + getColumnSpan( result );
            }
            maxSpan = ( short )( span > maxSpan ? span : maxSpan );
        }
        return maxSpan;
    }
    
    
    /**
     * A PDI with an extra value; equality and hashing ignore extra.
     */
    class ColExp extends PDI{
        int extra;
        
        public ColExp( int pos, int dim, int extra ){
            super( pos, dim );
            this.extra = extra;
        }
    }    
    
    /**
     * A set of ints kept in insertion order: add ignores values already held and doubles the array
     * when full, and -2 marks unused slots.
     */
    class IntegerContainer{
        private int[] values;
        private int count = 0;
        
        private IntegerContainer(){
        }
        
        public IntegerContainer( int max ){
            this();
            values = new int[max];
            values = fill( values, max );
        }
        
        /**
         * The copy gets its own array, so later adds do not affect this one.
         */
        IntegerContainer copy(){
            IntegerContainer ic = new IntegerContainer();
            ic.count = count;
            ic.values = values.clone();
            return ic;
        }
        
        public void add( int value ){
            if( contains( value )){
                return;                
            }
            
            if( count < values.length ){
                values[count] = value;
            }else{
                int[] temp = new int[values.length * 2];
                temp = fill( temp, temp.length );
                System.arraycopy( values, 0, temp, 0, count );
                values = temp;
                values[count] = value;                
            }
            count++;
        }
        
        public boolean contains( int v ){
            for( int i = 0; i < count; i++ ){
                if( values[i] == v ){
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Only the used slots are reset before the count goes back to 0.
         */
        void clear(){
            values = fill( values, count );
            count = 0;
        }
        
        // Marks the first max slots as empty (-2).
        private int[] fill( int[] a, int max ){
            for( int i = 0; i < max; i++ ){
                a[i] = -2;
            }
            return a;
        }
        
    }    
	private void registerContainerColors( DSContainer cont ) {
	    List children = cont.getChildren();
	    // Children are registered in the order zOrder gives.
	    List listChildren = zOrder( children );
	    children = null;
	    int childreCount = listChildren.size();
	    if( cont instanceof DSParameterForm ) {
	        DSParameterForm form = ( DSParameterForm )cont;
	        if( getNewBoolean( form, "IsShowTitle" ) ) {
	            Color titleBack = getNewColorProperty( form, "TitleBackground" );
	            Color titleColor = getNewColorProperty( form, "TitleForeground" );
	            // Title colours are registered only while layoutPass is set.
	            if( layoutPass ) {
		            if( titleBack != null ) {
		                workBook.registerColor( titleBack );
		            }
		            workBook.registerColor( titleColor );
	        }
	    }    }
		for( int l = 0; l < childreCount; l++ ){
			JRObjectResult child = ( JRObjectResult )listChildren.get( l );
			child = getRealObject( child );
			if( isExport( child ) ) {
			    registerObjectColors( child );
			}
		}
	}
	
	/**
	 * Each chart is built once in the first pass. An error stores an error image under its key;
	 * otherwise the chart info is stored. addElements later writes whichever exists.
	 */
	private void registerChart( DSChartPlatform chPlatform ){
		V8ExcelChart chartWriter = new V8ExcelChart( factory.getChartFactory(), excelCache  );
        String key = getChartInfoKey( chPlatform );
        chartWriter.createChartInfo( chPlatform );
        
        if( chartWriter.isError() ) {
            chartImages.put( key, chartWriter.getErrorImage() );
        }else{
            ChartInfoStore store = new ChartInfoStore();
            store.chartInfo = chartWriter.getChartInfo();
            chartInfoStores.put( key, store );
        }
	}		
	
    @Override
    protected void free() throws java.io.IOException,
            DocumentException {
        // The superclass is freed first, then the width arrays, the formula engine and the table
        // engine.
        super.free();
        colWidths = null;
        columnWidths = null;
        if( excelFormular != null ) {
            excelFormular.free();
            excelFormular = null;
        }
        if( excelTable != null ) {
            excelTable.free();
            excelTable = null;
        }
    }
    private CellCol splitColumn( CellCol col, Cell cel ){
        // The column holds the given cell and every remaining cell whose x lies between its x and
        // the middle of its width, ordered by y. Example: a cell at x 100 with width 40 takes
        // cells at x 100 to 120. i-- keeps the loop on the cell that moved into the removed slot.
        int dividLine = cel.width;
        int div = dividLine / 2;
        dividLine = cel.x + div;
        CellCol colN = new CellCol( 1024 );
        colN.add( cel );
        for( int i = 0; i < col.length; i++ ){
            Cell c = col.col[i];
            if( c.x >= cel.x && c.x <= dividLine ){
                col.delete( i -- );
                int k = 0;
                for(; k < colN.length; k++ ){
                    Cell c1 = colN.col[k];
                    if( c1.y > c.y ){
                        break;
                    }
                }
                colN.insert( c, k );
                colN.updateWidth( c.width );
            }
        }
        return colN;
    }
    
    private boolean initColumnColors( ExcelWorkSheet sheet, int[] w ) {
        // Negative widths keep the sheet default; the result tells whether any width was set.
        boolean needSet = false;
        if( w != null ) {
            for( short i = 0; i < w.length; i++ ) {
                if( w[i] >= 0 ) {
                    needSet = true;
                    sheet.setColWidth( i, toColumnWidth( w[i] ) );
                }
            }
        }
        return needSet;
    }
    
    private double toColumnWidth( int f ){
        // Example: 10 gives (2560 + 182) / 48.75, about 56.2.
        return ( f * 256 + 182 ) / 48.75;
    }

    private int getColumnIndex( JRObjectResult field ){
        // ColumnIndex and RowIndex are stored 1-based, so 0 becomes -1, which callers treat as
        // missing; the property must exist.
        return ( ( Integer )field.getPropertyByName( "ColumnIndex" ).getObject() ).intValue() - 1;
    }
    private int getRowIndex( JRObjectResult field ) {
        return ( (Integer)field.getPropertyByName( "RowIndex" ).getObject() ).intValue() -1;
    }

}
