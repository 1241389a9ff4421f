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

/**
 * Exports in two passes over the same communicators. The first pass registers formulas and colors
 * for every page, and the second lays the pages out into worksheets.
 */
class ColumnedXls extends ExportToXls1 {

    private long relayoutTime = 0L;

    private boolean isTable = false;

    private boolean stateFlag = false;

    // result of initColumnColors for the current sheet
    private boolean boolColors;

    private boolean[][] boolTable = null;

    private int rowCount;

    private int[] colWidths;

    private short[] chartCodes;
    private Object[][] elementTable = null;
    private Object[][] objectTable = null;

    private Stack reportLinks;

    private Stack shapeStack;

    private Vector sheetList = new Vector(2);

    private int startIndex = -1;

    private int endIndex = Integer.MAX_VALUE;

    private ExportColumnedTool columnedTool = null;

    private ExcelTable excelTable;

    public ColumnedXls(Communicator[] commu, ExcelParameter para) {
        super(commu, para);
        // Set after the superclass constructor so the columned mode is in force before publish
        // runs.
        isColumned = true;
    }

    @Override
    protected void createFormularObj() {
        // Reads factory, so it must be called only after factory has been created in publish.
        this.excelFormular = new ExcelFormularImp(_locale, imageEngine, excelCache, factory);
    }

    /**
     * The entrance method of the export.
     */
    @Override
    protected void publish(BufferedOutputStream out) throws IOException, JRStopEngineException, ExpException, DocumentException {
        this.initial("ColumnedXls");
        excelCache.setIsColumned(true);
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
        offsets = new Stack();
        // Starts the offset stack with a single entry, so the first pass can always pop the
        // previous offset and push it advanced by pageHeight.
        this.offsets.push(new Offset(0, 0));// initialization
        records = new Vector();
        // Header settings such as buffer size, rows per sheet, column widths and sheet name come
        // from the first communicator only.
        _commu = (Communicator) _commuList[0];
        waitCommunicator();
        tpls = new Hashtable();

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
                // A row limit of zero, a negative limit, or one above the format's cap falls back
                // to the cap: 65000 rows and 256 columns for xls, 1048000 rows and 16384 columns
                // for xlsx.
                if (rowLimit <= 0 || rowLimit > 65000) {
                    rowLimit = 65000;
                }
                maxCols = 256;
                factory = ExcelFactory.createXlsFactory(excelCache.getTemporaryPath(), expBufferSize);
            } else {
                if (rowLimit <= 0 || rowLimit > 1048000) {
                    rowLimit = 1048000;
                }
                maxCols = 16384;
                PerformanceConfig config = new PerformanceConfig();

                factory = ExcelFactory.createXlsxFactory(excelCache.getTemporaryPath(), config);
            }
            excelCache.setExcelFactory(factory);
            workBook = factory.getWorkBook();

            this.createFormularObj();
            this.excelFormular.setIsColumned(true);

            chartInfoStores = new Hashtable(5);
            chartImages = new Hashtable(2);
            commuInfos = new Stack();
            int commuIndex = 0;

            long after = System.currentTimeMillis();
            if (isTrace) {
                JRLog.trace(5, "Columned excel initial times(" + (after - before) + ")");
            }

            // First pass. A null communicator is logged and skipped in both passes.
            for (int i = 0; i < _commuList.length; i++) {
                excelCache.reset(i);
                _commu = (Communicator) _commuList[i];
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

                    // commuIndex is declared outside the communicator loop, so it counts pages
                    // across all communicators.
                    commuIndex++;
                    // Pages before startIndex are still consumed with nextElement so the
                    // enumeration keeps advancing. With the default of -1, no page is skipped.
                    if (commuIndex < startIndex) {
                        commEnum.nextElement();
                        continue;
                    }
                    ExportUtil.checkStop(_commu);

                    linkCommunicator = commEnum.getCurrentCommunicator();
                    refTime = System.currentTimeMillis();
                    datasource = (DSPage) commEnum.nextElement();
                    after = System.currentTimeMillis();
                    layoutTime += (after - refTime);
                    this.getPageSize(datasource);
                    this.processHyperLinks();

                    // Change the communicator
                    if (!linkCommunicator.equals(((CommuInfo) commuInfos.peek()).getCommu())) {
                        this.putCommunicatorInfo(linkCommunicator, pageNumber);
                        if (columnedTool != null) {
                            columnedTool.setLinkRpCor(datasource);
                        }
                    }
                    if (chartKeyCounts != null && chartKeyCounts.size() != 0) {
                        chartKeyCounts.clear();
                    }
                    chartKeyCounts = new Hashtable();
                    long formularBefore = System.currentTimeMillis();
                    excelFormular.setCurrentPageNumber(pageNumber);
                    excelFormular.registerFormular(datasource);
                    formularTime += System.currentTimeMillis() - formularBefore;

                    // register the colors of the page
                    registerColors(datasource);

                    // Moves the running offset down by one page height for every registered page.
                    offsets.push(new Offset((Offset) offsets.pop(), 0, pageHeight));
                    pageNumber++;

                    // With the default endIndex of Integer.MAX_VALUE, this never matches and the
                    // loop runs until the enumeration is exhausted.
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

                // Saved per communicator index so that resumeInfo(i) in the second pass restores
                // the formulas registered for the same communicator.
                excelFormular.storeInfo(i);
            }
            // All registration must be finished before any sheet is laid out.
            this.workBook.registerFinished();
            after = System.currentTimeMillis();

            // reset for the 2nd.
            pageNumber = 1;
            lastIndex = -1;
            commuInfos = new Stack();
            for (int i = 0; i < _commuList.length; i++) {
                excelCache.reset(i);
                _commu = (Communicator) _commuList[i];
                if (_commu == null) {
                    this.logCommunicatorNullInfo(i);
                    continue;
                }
                this.setBaseCommunicator(_commu);
                commEnum = new CommEnumeration(_commu);
                excelCache.setCurBeginPageNumber(pageNumber - 1);
                this.putCommunicatorInfo(_commu, pageNumber);

                excelFormular.resumeInfo(i);
                excelFormular.resetCommunicator(_commu);
                useImageMode = excelFormular.hasSummary();

                // Unlike commuIndex, pageIndex restarts at 0 for every communicator.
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
                        this.putCommunicatorInfo(linkCommunicator, pageNumber);
                    }

                    if (chartKeyCounts.size() != 0) {
                        chartKeyCounts.clear();
                    }
                    chartKeyCounts = new Hashtable();

                    // Start row and sheet number are taken before layoutPage, because layoutPage
                    // may close the sheet and reset rowCount to 0.
                    start = rowCount;
                    sheetNo = currentSheetNo;
                    contentTop = rowCount;

                    excelFormular.setCurrentPageNumber(pageNumber);
                    end = layoutPage(datasource);

                    // Each bookmark maps a page number to {sheet number, first row, row reached}.
                    // For example, a page laid out from row 120 to row 180 on sheet 0 is stored as
                    // {0, 120, 180}.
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

                writeFormulars();

                if (!boolColors) {
                    finishSheet(this.sheet);
                }
                boolColors = false;
                this.setSheetRows(this.sheet);

                addReportLink();
                after = System.currentTimeMillis();
                if (isTrace) {
                    JRLog.trace(5, "Columned excel another times(" + (after - colorAfter) + ")");
                }

                // Closes the current sheet after each communicator, so the next communicator
                // starts on a new sheet.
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
            workBook.output(out);
            long after1 = System.currentTimeMillis();

            if (isTrace) {
                long maxMem = runtime.maxMemory();
                long totalMem = runtime.totalMemory();
                long freeMem = runtime.freeMemory();
                JRLog.trace(5, "Columned excel write times(" + (after1 - before1) + ")");
                JRLog.trace(5, "Columned excel after write to file memory info: total(" + totalMem + ")max(" + maxMem + ")free(" + freeMem + ")");
            }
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
            // The elapsed time excludes layoutTime, the time spent fetching pages from the
            // enumeration.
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
            curObj = getRealObject(parent.getObject(i));
            type = curObj.getObjectType();
            if (!isExport(curObj)) {
                continue;
            }

            // The section flag is tested first, so an object that also has bit 0x10 set is handled
            // as a section. Body is matched only by its exact type value.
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
     * Visible only when the object is not marked invisible and both its width and height are
     * positive. The casts require a JRVisiableResult.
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
        // Section start rows are cached per page.
        partCache = new Hashtable();
        // A sheet is created on demand when none is open, either at the start or after the
        // previous sheet was closed.
        if (this.sheet == null) {
            this.initialNewSheet();
            boolColors = this.initColumnColors(this.sheet, colWidths);
        }

        // Get an ordered object list for the page
        int objCount = dspage.size();
        Vector items = new Vector(objCount);

        // Get the all items of the page
        JRObjectResult curObj;
        // Insertion sort by y, then x. A new item goes before the first item that lies strictly
        // below it, or on the same row but strictly right of it. Items with equal positions keep
        // their original order. For example, with (y10,x5) and (y10,x20) already listed, (y10,x8)
        // is inserted at index 1.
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
        // Walks the items in top-to-bottom, left-to-right order.
        for (int i = 0; i < objCount; i++) {
            obj = items.get(i);
            curObj = (JRObjectResult) obj;
            type1 = curObj.getObjectType();
            if (useImageMode) {
                registerSummaryObject(curObj);
            }

            if ((type1 & 0x200) == 512) {// section
                // Records the starting row of every section, including sections that are not
                // exported.
                partCache.put(curObj, new Integer(rowCount));
                if (isExport(curObj)) {
                    layoutSection((DSSection) curObj);
                }
            } else if (type1 == 0x0040021) {
                layoutBody((DSBody) curObj);
            }
        }

        // endRow is captured before a possible sheet rollover resets rowCount.
        int endRow = rowCount;
        contentBottom = rowCount;

        // The limit is checked only after a whole page is laid out, so a page is never split
        // across sheets and a sheet can end past rowLimit.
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

}
