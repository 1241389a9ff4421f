/*
 * Writes report pages as delimited text, one output line per grid row. publish either runs run on
 * a worker thread, which takes pages from each communicator by page number, or calls the base
 * publish and walks each communicator with CommEnumeration; both paths pass each page to
 * writePage. writeBody and writeSection each turn a band into a grid with collectContainer,
 * convert the grid to strings with resolveValues, and print it with writeRows. collectContainer
 * places children by their RowIndex and ColumnIndex properties, then splices in the sub-grids of
 * nested subreports, crosstabs, tabulars, paragraphs and table objects, shifting later rows and
 * columns to make room. Row and column indexes are cached per template for the exporter's whole
 * life, and the timing counters accumulate across all pages and are read only by the trace output
 * of publish.
 */
package jet.export.text;

import com.mirevo.util.JRLog;

import guitools.Painter;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.TextParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSBody;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTabular;
import jet.datastream.DSTabularCell;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.ExpException;
import jet.export.excel.ExportColumnedTool;
import jet.export.relayout.table.exp.CsvTable;
import jet.export.relayout.table.exp.ExportLayoutFactory;
import jet.export.util.ExportCache;
import jet.export.util.ExportUtil;
import jet.log.JRLoggingUtil;
import jet.udo.TextGeneratable;
import jet.udos.JHyperLinkRslt;
import jet.util.Propertiable;

/**
 * Runnable so the fast-pass path in publish can write on a separate thread; that thread reads
 * outStream and ndc, which publish and the constructor set before it starts.
 */
class SimpleSDFText extends SDFTextBase implements Runnable
{
    /**
     * Guards loadColumnedTool so the tool class is looked up at most once; it turns false after
     * the first attempt even when loading failed, leaving columnedTool null for the rest of the
     * export.
     */
    private boolean toolPending = true;
    /**
     * Set only on the fast-pass path, just before the worker thread starts, and wrapped by run
     * into textwriter with the chosen encoding.
     */
    private BufferedOutputStream outStream;
    /**
     * Both index caches are keyed by the result's template, so every result produced from one
     * template reuses the row or column index read from the first of them; entries are never
     * removed.
     */
    private Map rowIndexCache = new HashMap();
    private Map colIndexCache = new HashMap();
    /**
     * Working lists for layoutContainer, replaced at the start of each call: pendingRows holds
     * cells ordered by y then x, pendingCols by x then y, and both drain as rows and columns are
     * formed.
     */
    private CellRow pendingRows;
    private CellCol pendingCols;
    /**
     * Sentinel compared by identity in layoutContainer to tell whether a column search found its
     * cell; it carries no data of its own.
     */
    private Cell emptyCell = new Cell();
    private ExportColumnedTool columnedTool = null;
    /**
     * Created on the first table object from the export cache and reused for every later one;
     * released in free.
     */
    private CsvTable csvTable;
    /**
     * Accumulates elapsed time from System.currentTimeMillis spent copying grids while splicing
     * sub-grids; only the trace output in publish reads it.
     */
    private long copyNanos = 0L;
    /**
     * Captured on the thread that builds the exporter, so run can restore the same value on the
     * worker thread.
     */
    private final String ndc = JRLoggingUtil.getNDC();

    /**
     * The parameters are read here, before any page is written; the export cache is created once
     * per exporter under the name "columnedCSV" and is later handed to ExportLayoutFactory for
     * table objects.
     */
    SimpleSDFText(Communicator[] commuList, TextParameter para)
    {
        JRLog.trace(4, "Exporting to Columned CSV......");
        this._commuList = commuList;
        this.cache = new ExportCache(null, "columnedCSV");
        getParameters(para);
    }

    /**
     * Worker body for the fast-pass path: it picks one encoding from the first communicator and
     * writes every communicator's pages through the single PrintWriter it creates over outStream.
     */
    public void run()
    {
        // The export thread takes the logging context of the thread that made the exporter.
        if(ndc != null && !ndc.equals(JRLoggingUtil.getNDC()))
            JRLoggingUtil.setNDC(ndc);
        // The encoding of the first communicator governs the whole output, even when later
        // communicators report a different one.
        _commu = _commuList[0];
        String encoding = _commu.getEncoding();
        // A null encoding falls back to UTF-8, with a trace entry when level 5 tracing is on.
        if(encoding == null)
        {
            encoding = "UTF-8";
            if(JRLog.isTrace(5))
                JRLog.trace(5, 5402006);
        }
        try
        {
            textwriter = new PrintWriter(new OutputStreamWriter(outStream, encoding));
        }
        catch(UnsupportedEncodingException e)
        {
            // The second attempt uses UTF-8, which every Java platform must support, so its catch
            // block is not expected to run.
            String alter = "UTF-8";
            try
            {
                textwriter = new PrintWriter(new OutputStreamWriter(outStream, alter));
            }
            catch(UnsupportedEncodingException unsupportedencodingexception1) { }
        }
        // Communicators are written in array order into the same writer, so their pages follow one
        // another in one text stream.
        for(int loop = 0; loop < _commuList.length; loop++)
        {
            Communicator commu = _commuList[loop];
            writeCommunicator(commu);
        }

    }

    /**
     * Pulls pages by number starting at 1 until getFastPassPage returns null, checking the stop
     * flag before writing each page. Any exception ends this communicator's output, is logged at
     * error level 2, and is passed to every registered listener with code 1 and an empty message;
     * the next communicator in run is still written.
     */
    private void writeCommunicator(Communicator commu)
    {
        try
        {
            int pageNo = 1;
            DSPage page;
            while((page = commu.getFastPassPage(pageNo++)) != null)
            {
                // A stop request flushes what is already written and returns before the fetched
                // page is written, so the output ends on a page boundary.
                if(commu.isBeStopping())
                {
                    textwriter.flush();
                    closeStream();
                    return;
                }
                writePage(page, false);
            }
            textwriter.flush();
        }
        catch(Exception e)
        {
            // PrintWriter.checkError flushes buffered text first, so lines built before the
            // failure still reach the stream.
            if(textwriter != null)
                textwriter.checkError();
            if(JRLog.isError(2))
                JRLog.error(2, e);
            if(listeners != null)
            {
                for(int loop = 0; loop < listeners.length; loop++)
                    listeners[loop].noteError(Thread.currentThread(), e, 1, "");

            }
        }
    }

    private void closeStream()
    {
    }

    /**
     * Writes all communicators to out and returns only once writing is over on either path; the
     * path depends solely on whether the first communicator is in fast-pass mode.
     */
    protected void publish(BufferedOutputStream out)
        throws IOException, JRStopEngineException, ExpException
    {
        if(_commuList[0].isFastPass())
        {
            outStream = out;
            // join makes the call synchronous even though the writing happens on the new thread;
            // if the waiting thread is interrupted, the error is logged and passed to the
            // listeners, and publish returns without waiting further.
            Thread thread = new Thread(this);
            thread.start();
            try
            {
                thread.join();
            }
            catch(InterruptedException e)
            {
                if(JRLog.isError(2))
                    JRLog.error(2, e);
                if(listeners != null)
                {
                    for(int loop = 0; loop < listeners.length; loop++)
                        listeners[loop].noteError(Thread.currentThread(), e, 1, "");

                }
            }
        } else
        {
            // Timing for the trace output is reported only when level 4 tracing is on at the
            // start; the counters themselves are updated either way.
            long startTimestamp = System.currentTimeMillis();
            boolean traceResponseTime = JRLog.isTrace(4);
            if(traceResponseTime)
            {
                JRLog.indent("Export to Columned sdf text");
                JRLog.trace(4, 4402101, new Timestamp(startTimestamp));
            }
            // The base publish runs with the same stream before any communicator is exported here.
            super.publish(out);
            for(int loop = 0; loop < _commuList.length; loop++)
            {
                Communicator commu = _commuList[loop];
                // A null entry in the communicator list is logged and skipped; the remaining
                // communicators are still exported.
                if(commu == null)
                    logCommunicatorNullInfo(loop);
                else
                    exportCommunicator(commu);
            }

            if(traceResponseTime)
            {
                long endTimestamp = System.currentTimeMillis();
                JRLog.trace(4, 4402102, new Timestamp(endTimestamp));
                // The reported time leaves out pageFetchNanos, the time spent waiting for pages
                // from CommEnumeration.
                JRLog.trace(4, 4402103, new Long(endTimestamp - startTimestamp - pageFetchNanos));
                JRLog.trace(4, "Relayout times(" + relayoutNanos + ")isTable(" + isTable + ")");
                JRLog.trace(4, "To String times(" + toStringNanos + ")");
                JRLog.trace(4, "Get layout result times(" + layoutResultNanos + ")copy time(" + copyNanos + ")");
                JRLog.trace(4, "Write objects times(" + writeNanos + ")");
                JRLog.deIndent("Export to Columned sdf text");
            }
            if(JRLog.isAd())
                JRLog.print("Successed produce the Columned sdf text");
        }
    }

    /**
     * Elapsed milliseconds spent in CommEnumeration.nextElement, summed across all communicators.
     */
    private long pageFetchNanos = 0L;

    /**
     * Makes commu the current communicator before waitCommunicator and before any page is written,
     * then walks its pages in enumeration order. ExportUtil.checkStop runs before every fetch, and
     * the writer is flushed once after the last page.
     */
    private void exportCommunicator(Communicator commu)
        throws JRStopEngineException, ExpException
    {
        _commu = commu;
        waitCommunicator();
        for(CommEnumeration pageEnum = new CommEnumeration(commu); pageEnum.hasMoreElements();)
        {
            ExportUtil.checkStop(commu);
            long start = System.currentTimeMillis();
            DSPage page = (DSPage)pageEnum.nextElement();
            long end = System.currentTimeMillis();
            pageFetchNanos += end - start;
            writePage(page, false);
        }

        textwriter.flush();
    }

    private long layoutResultNanos = 0L;
    private long writeNanos = 0L;

    /**
     * Builds the band's grid, then resolves and writes it; index and islast are not consulted.
     * Build time goes to layoutResultNanos and resolve-and-write time to writeNanos. A band with
     * no placeable children yields a null grid, which resolveValues ignores, so nothing is written
     * for it.
     */
    protected void writeBody(DSBody body, int index, boolean islast)
    {
        long start = System.currentTimeMillis();
        Object rslts[][] = collectContainer(body);
        long end = System.currentTimeMillis();
        layoutResultNanos += end - start;
        resolveValues(rslts);
        long end2 = System.currentTimeMillis();
        writeNanos += end2 - end;
    }

    /**
     * Set once any table object has been laid out; read only by the trace output in publish.
     */
    private boolean isTable = false;

    /**
     * Returns a grid of the container's children, or null when none can be placed. It works in
     * three passes. First, children are placed by their 1-based RowIndex and ColumnIndex
     * properties. Next, cells that several children share are split with buildGrid and spliced in.
     * Last, each queued nested container is expanded by the matching collect method and its
     * sub-grid is spliced in at its cell. containerPos tracks every queued container as earlier
     * splices move it, so later expansions land in the right cell.
     */
    private Object[][] collectContainer(DSContainer container)
    {
        int maxTableRow = -1;
        int maxTableCol = -1;
        int tableRowNo = 0;
        int tableColNo = 0;
        ExportUtil.layOutColumns(container);
        Vector rsltv = container.getChildren();
        Vector rsltList = new Vector();
        Vector containersList = new Vector(5);
        Hashtable containerPos = new Hashtable(5);
        for(int loop = 0; loop < rsltv.size(); loop++)
        {
            JRObjectResult rslt = (JRObjectResult)rsltv.elementAt(loop);
            // Each child is replaced by the result getFactOject gives for it before its type is
            // read; the same call is made again when a queued container is expanded.
            rslt = getFactOject(rslt);
            int objType = rslt.getObjectType();
            boolean commit = true;
            if(isExportable(rslt))
            {
                // Type codes with the 0x20 bit set are handled by exact value. The listed codes
                // are queued for expansion, code 36 is placed as a plain cell, and code 262178 is
                // queued only when the cache holds a container for it; any other code is logged
                // and dropped without being placed.
                if((objType & 0x20) == 32)
                {
                    switch(objType)
                    {
                    case 33: // '!'
                    case 34: // '"'
                    case 37: // '%'
                    case 45: // '-'
                    case 46: // '.'
                    case 262179: 
                    case 262181: 
                    case 262184: 
                    case 262185: 
                        tableRowNo = rowIndexOf(rslt);
                        tableColNo = colIndexOf(rslt);
                        // addSorted keeps containersList ordered by row, then column. It returns
                        // true only for a negative row or column, and then the child is neither
                        // queued nor placed. A queued child is also placed in the grid, where its
                        // expansion later overwrites it.
                        if(!addSorted(containersList, tableRowNo, tableColNo, objType, rslt))
                            containerPos.put(rslt, new int[] {
                                tableRowNo, tableColNo
                            });
                        else
                            commit = false;
                        break;

                    case 36: // '$'
                        tableRowNo = rowIndexOf(rslt);
                        tableColNo = colIndexOf(rslt);
                        break;

                    case 262178: 
                        tableRowNo = rowIndexOf(rslt);
                        tableColNo = colIndexOf(rslt);
                        // A paragraph the cache holds no container for stays a single cell and is
                        // resolved later through getParagraphValue.
                        if(cache.hasContainer((DSParagraph)rslt))
                            if(!addSorted(containersList, tableRowNo, tableColNo, objType, rslt))
                                containerPos.put(rslt, new int[] {
                                    tableRowNo, tableColNo
                                });
                            else
                                commit = false;
                        break;

                    default:
                        if(JRLog.isAd())
                            JRLog.print("Now, can not treat the object: " + rslt);
                        // continue skips the commit step below, so the unhandled child never
                        // reaches the grid.
                        continue;
                    }
                } else
                if((objType & 0x100) == 256)
                {
                    // A field with start line -1 is left out; any other start line, including one
                    // past its text, is placed and decided later in resolveValues.
                    if(((DSField)rslt).getStartLine() != -1)
                    {
                        tableRowNo = rowIndexOf(rslt);
                        tableColNo = colIndexOf(rslt);
                    } else
                    {
                        commit = false;
                    }
                } else
                if(objType == 4096)
                {
                    tableRowNo = rowIndexOf(rslt);
                    tableColNo = colIndexOf(rslt);
                } else
                if(rslt.getPropertyByName("RowIndex") != null)
                {
                    tableRowNo = rowIndexOf(rslt);
                    tableColNo = colIndexOf(rslt);
                } else
                {
                    // Children with none of the type marks above and no RowIndex property are
                    // dropped here.
                    commit = false;
                }
                if(commit)
                {
                    if(tableRowNo > maxTableRow)
                        maxTableRow = tableRowNo;
                    if(tableColNo > maxTableCol)
                        maxTableCol = tableColNo;
                    rsltList.addElement(rslt);
                }
            }
        }

        // Either maximum stays -1 when nothing was placed, so an empty or wholly unplaceable
        // container yields null rather than an empty array.
        if(maxTableRow < 0 || maxTableCol < 0)
            return null;
        Object result[][] = new Object[maxTableRow + 1][maxTableCol + 1];
        boolean isDone = false;
        List markeds = null;
        int markedRow = 0x7fffffff;
        int markedCol = 0x7fffffff;
        for(int i = 0; i < rsltList.size(); i++)
        {
            JRObjectResult rslt = (JRObjectResult)rsltList.elementAt(i);
            int rowNo = rowIndexOf(rslt);
            int colNo = colIndexOf(rslt);
            // Children with a negative index are logged with their type and 1-based position and
            // left out; only cells with both indexes at zero or above reach the grid.
            if(rowNo < 0 || colNo < 0)
            {
                if(JRLog.isError(2))
                {
                    JRLog.error(2, 2402107, " " + rslt.getObjectType());
                    JRLog.error(2, 2402108, (rowNo + 1) + " * " + (colNo + 1));
                }
                continue;
            }
            // A free cell takes the child directly, and a cell that already holds a Vector gets
            // one more entry. A cell holding a single object is turned into a Vector of both, and
            // its position is recorded in markeds, so each shared cell is recorded once however
            // many children land in it.
            if(result[rowNo][colNo] == null)
            {
                result[rowNo][colNo] = rslt;
                continue;
            }
            if(result[rowNo][colNo] instanceof Vector)
            {
                Vector v = (Vector)result[rowNo][colNo];
                v.addElement(rslt);
                result[rowNo][colNo] = v;
                continue;
            }
            isDone = true;
            if(markedRow > rowNo)
                markedRow = rowNo;
            if(markedCol > colNo)
                markedCol = colNo;
            if(markeds == null)
                markeds = new ArrayList(2);
            markeds.add(new int[] {
                rowNo, colNo
            });
            Vector v = new Vector();
            v.addElement(result[rowNo][colNo]);
            v.addElement(rslt);
            result[rowNo][colNo] = v;
        }

        // Each shared cell is replaced by the sub-grid buildGrid makes from its children's bands.
        // The whole grid grows by mY rows and mX columns. The cell's row keeps its left part,
        // takes the sub-grid's first row, and moves its right part mX columns along. The
        // sub-grid's other rows fill the new rows below, and all lower rows move down by mY. For
        // example, a 3 by 3 grid with a 2 by 2 sub-grid at (1,1) becomes 4 by 4: old (1,2) goes to
        // (1,3) and old row 2 to row 3.
        if(isDone)
        {
            for(int i = 0; i < markeds.size(); i++)
            {
                int rc[] = (int[])markeds.get(i);
                Object mRslt[][] = buildGrid((Vector)result[rc[0]][rc[1]]);
                if(mRslt == null)
                    continue;
                int mY = mRslt.length - 1;
                int mX = mRslt[0].length - 1;
                Object result2[][] = new Object[result.length + mY][result[0].length + mX];
                for(int k = 0; k < rc[0]; k++)
                    System.arraycopy(result[k], 0, result2[k], 0, result[k].length);

                System.arraycopy(result[rc[0]], 0, result2[rc[0]], 0, rc[1]);
                for(int k = 0; k < mRslt[0].length; k++)
                {
                    result2[rc[0]][rc[1] + k] = mRslt[0][k];
                    // Containers moved by the split get their new position in containerPos, which
                    // the expansion pass reads instead of the index caches.
                    if(isContainerType(mRslt[0][k]))
                        containerPos.put(mRslt[0][k], new int[] {
                            rc[0], rc[1] + k
                        });
                }

                // Shared cells still to be split are moved the same way: those to the right on the
                // same row by mX columns, those on lower rows by mY rows. Their recorded positions
                // therefore still point at their Vectors.
                for(int j = i + 1; j < markeds.size(); j++)
                {
                    int nRC[] = (int[])markeds.get(j);
                    if(nRC[0] == rc[0])
                    {
                        if(nRC[1] > rc[1])
                            markeds.set(j, new int[] {
                                nRC[0], nRC[1] + mX
                            });
                        continue;
                    }
                    if(nRC[0] > rc[0])
                        markeds.set(j, new int[] {
                            nRC[0] + mY, nRC[1]
                        });
                }

                for(int k = rc[1] + 1; k < result[rc[0]].length; k++)
                {
                    result2[rc[0]][k + mX] = result[rc[0]][k];
                    if(isContainerType(result[rc[0]][k]))
                        containerPos.put(result[rc[0]][k], new int[] {
                            rc[0], k + mX
                        });
                }

                for(int k = 1; k < mRslt.length; k++)
                {
                    for(int j = 0; j < mRslt[k].length; j++)
                    {
                        result2[rc[0] + k][rc[1] + j] = mRslt[k][j];
                        if(isContainerType(mRslt[k][j]))
                            containerPos.put(mRslt[k][j], new int[] {
                                rc[0] + k, rc[1] + j
                            });
                    }

                }

                for(int k = rc[0] + 1; k < result.length; k++)
                {
                    for(int j = 0; j < result[k].length; j++)
                    {
                        result2[k + mY][j] = result[k][j];
                        if(isContainerType(result[k][j]))
                            containerPos.put(result[k][j], new int[] {
                                k + mY, j
                            });
                    }

                }

                result = result2;
            }

        }
        // Expansion pass, in containersList order. lastX holds the row of the container expanded
        // just before, and xShift counts the rows already inserted below that row. Several
        // containers on one row therefore share the inserted rows instead of each adding its own.
        int containersCount = containersList.size();
        int rowHeight = result.length;
        int lastX = -1;
        int xShift = 0;
        if(containersCount != 0)
        {
            Object crslt[][] = (Object[][])null;
            for(int i = 0; i < containersCount; i++)
            {
                JRObjectResult rslt = (JRObjectResult)containersList.elementAt(i);
                // The position comes from containerPos, not from the index caches, because earlier
                // splices in this method may have moved the container.
                int rc[] = (int[])containerPos.get(rslt);
                tableRowNo = rc[0];
                tableColNo = rc[1];
                rslt = getFactOject(rslt);
                int objType2 = rslt.getObjectType();
                crslt = (Object[][])null;
                if((objType2 & 0x20) == 32)
                {
                    switch(objType2)
                    {
                    case 33: // '!'
                        // Only subreports of code 33 load the columned tool; when it has loaded,
                        // it is given this subreport before the rows are collected.
                        loadColumnedTool();
                        if(columnedTool != null)
                            columnedTool.setSubCor((DSSubReport)rslt);
                        crslt = collectSubReport((DSSubReport)rslt, tableRowNo, tableColNo);
                        break;

                    case 34: // '"'
                        crslt = collectCrossTab((DSCrossTab)rslt);
                        break;

                    case 45: // '-'
                    case 37: // '%'
                        // The Horizontal property chooses the layout: true places the subreport's
                        // parts side by side through collectSubReportCells, while an absent or
                        // false value stacks them through collectSubReport.
                        boolean isHorizontal = false;
                        Propertiable prabl = rslt.getPropertyByName("Horizontal");
                        if(prabl != null)
                            isHorizontal = ((Boolean)prabl.getObject()).booleanValue();
                        if(isHorizontal)
                            crslt = collectSubReportCells((DSSubReport)rslt, tableRowNo, tableColNo);
                        else
                            crslt = collectSubReport((DSSubReport)rslt, tableRowNo, tableColNo);
                        break;

                    case 46: // '.'
                        crslt = collectTabular((DSTabular)rslt);
                        break;

                    case 262178: 
                        crslt = collectParagraph((DSParagraph)rslt);
                        break;

                    case 262179: 
                        long start = System.currentTimeMillis();
                        crslt = collectTableObject((DSTableObject)rslt, tableRowNo, tableColNo);
                        long end = System.currentTimeMillis();
                        relayoutNanos += end - start;
                        isTable = true;
                        break;

                    case 262181: 
                        crslt = collectContainer((DSContainer)rslt);
                        break;

                    // Code 262181 and any other container code are laid out by a recursive call on
                    // the nested container.
                    default:
                        crslt = collectContainer((DSContainer)rslt);
                        break;
                    }
                }
                if(crslt != null)
                {
                    long start = System.currentTimeMillis();
                    // A 1 by 1 sub-grid simply replaces the container in its cell, so no rows or
                    // columns move.
                    if(crslt.length == 1 && crslt[0].length == 1)
                    {
                        result[tableRowNo][tableColNo] = crslt[0][0];
                    } else
                    {
                        // newStartY is the number of rows this splice inserts. The first container
                        // on a row needs crslt.length - 1 new rows; a later container on the same
                        // row needs only the part beyond the xShift rows already inserted. For
                        // example, with five rows, a 3-row sub-grid at row 2 inserts 2 rows (old
                        // rows 3 and 4 move to 5 and 6, and xShift becomes 2). A following 2-row
                        // sub-grid on row 2 then inserts none and writes its second row into row
                        // 3.
                        int newStartY = 0;
                        int yShift = crslt.length - 1;
                        if(lastX == tableRowNo)
                        {
                            if(xShift < yShift)
                                newStartY = yShift - xShift;
                        } else
                        {
                            xShift = 0;
                            newStartY = yShift;
                        }
                        lastX = tableRowNo;
                        rowHeight += newStartY;
                        Object nRslt[][] = new Object[rowHeight][];
                        if(newStartY > 0)
                        {
                            // Rows below the already inserted ones move down by newStartY, and any
                            // queued container in them has its row in containerPos raised in
                            // place, so its later expansion lands correctly.
                            for(int k = tableRowNo + 1 + xShift; k < result.length; k++)
                            {
                                nRslt[k + newStartY] = new Object[result[k].length];
                                System.arraycopy(result[k], 0, nRslt[k + newStartY], 0, result[k].length);
                                for(int j2 = 0; j2 < result[k].length; j2++)
                                {
                                    if(result[k][j2] != null && containerPos.containsKey(result[k][j2]))
                                    {
                                        int tmpPos[] = (int[])containerPos.get(result[k][j2]);
                                        tmpPos[0] += newStartY;
                                        containerPos.put(result[k][j2], tmpPos);
                                    }
                                }

                            }

                        } else
                        {
                            // With no new rows, the rows below are copied to the same indexes; the
                            // rows this splice touches are rebuilt in the loop that follows.
                            for(int k = tableRowNo + 1; k < result.length; k++)
                            {
                                nRslt[k + newStartY] = new Object[result[k].length];
                                System.arraycopy(result[k], 0, nRslt[k + newStartY], 0, result[k].length);
                            }

                        }
                        for(int k = 0; k < tableRowNo; k++)
                        {
                            nRslt[k] = new Object[result[k].length];
                            System.arraycopy(result[k], 0, nRslt[k], 0, result[k].length);
                        }

                        for(int k = 0; k < crslt.length; k++)
                        {
                            if(k == 0)
                            {
                                // The container's own row grows by crslt[0].length - 1 columns:
                                // cells left of it stay, the sub-grid's first row takes its place,
                                // and cells right of it move along. Queued containers to the right
                                // get their column in containerPos raised by the same amount.
                                // Because containersList is ordered by column within a row, these
                                // raised positions are read before those containers are expanded.
                                nRslt[k + tableRowNo] = new Object[result[k + tableRowNo].length + crslt[k].length - 1];
                                if(tableColNo != 0)
                                    System.arraycopy(result[tableRowNo], 0, nRslt[tableRowNo], 0, tableColNo);
                                int endCopyIndex = result[tableRowNo + k].length - tableColNo - 1;
                                if(endCopyIndex > 0)
                                    System.arraycopy(result[tableRowNo], tableColNo + 1, nRslt[tableRowNo], tableColNo + crslt[0].length, endCopyIndex);
                                for(int j3 = tableColNo + 1; j3 < result[tableRowNo].length; j3++)
                                {
                                    if(result[tableRowNo][j3] != null && containerPos.containsKey(result[tableRowNo][j3]))
                                    {
                                        int tmpPos[] = (int[])containerPos.get(result[tableRowNo][j3]);
                                        tmpPos[1] += crslt[0].length - 1;
                                        containerPos.put(result[tableRowNo][j3], tmpPos);
                                    }
                                }

                            } else
                            if(k <= xShift)
                            {
                                // A row already inserted by an earlier container on this row keeps
                                // its content and is widened so the sub-grid row can be written
                                // starting at tableColNo.
                                int length = result[k + tableRowNo].length;
                                if(length < tableColNo + 1)
                                    length = tableColNo + 1;
                                nRslt[k + tableRowNo] = new Object[length + crslt[k].length - 1];
                                if(tableColNo != 0)
                                    System.arraycopy(result[k + tableRowNo], 0, nRslt[k + tableRowNo], 0, result[k + tableRowNo].length);
                            } else
                            {
                                // A newly inserted row is empty left of tableColNo and holds only
                                // the sub-grid row from there on.
                                nRslt[k + tableRowNo] = new Object[tableColNo + crslt[k].length];
                            }
                            System.arraycopy(crslt[k], 0, nRslt[k + tableRowNo], tableColNo, crslt[k].length);
                        }

                        result = nRslt;
                        // xShift grows by the rows just inserted, so a further container on the
                        // same row reuses them.
                        xShift += newStartY;
                    }
                    long end2 = System.currentTimeMillis();
                    copyNanos += end2 - start;
                }
            }

        }
        return result;
    }

    /**
     * Lays the paragraph's exportable children out side by side in x order. Children that are
     * containers become grids through layoutContainer; others become single cells. Grids are
     * joined left to right: the result is as tall as the tallest and as wide as all of them
     * together. A 2 by 1 grid followed by a 1 by 3 grid gives 2 by 4, with the shorter grid's
     * missing row left null. Returns null when the paragraph has no children or none is
     * exportable.
     */
    private Object[][] collectParagraph(DSParagraph paragraph)
    {
        java.util.List objs = paragraph.getChildren();
        if(objs.size() == 0)
            return null;
        Vector v = new Vector();
        for(int i = 0; i < objs.size(); i++)
        {
            JRObjectResult rslt = (JRObjectResult)objs.get(i);
            if(isExportable(rslt))
            {
                JRVisiableResult vrslt = (JRVisiableResult)rslt;
                int vIndex = 0;
                // Insertion sort by x, then by width for equal x; a child equal in both to one
                // already placed goes after it.
                do
                {
                    if(vIndex >= v.size())
                        break;
                    JRVisiableResult tmp = (JRVisiableResult)v.get(vIndex);
                    if(vrslt.getX() < tmp.getX() || vrslt.getX() == tmp.getX() && vrslt.getWidth() < tmp.getWidth())
                        break;
                    vIndex++;
                } while(true);
                v.insertElementAt(vrslt, vIndex);
            }
        }

        Object rslt[][] = (Object[][])null;
        Object result[][] = (Object[][])null;
        for(int i = 0; i < v.size(); i++)
        {
            JRVisiableResult vrslt = (JRVisiableResult)v.get(i);
            if(vrslt instanceof DSContainer)
                rslt = layoutContainer((DSContainer)vrslt);
            else
                rslt = (new Object[][] {
                    new Object[] { vrslt }
                });
            if(i == 0)
            {
                result = rslt;
            } else
            {
                int rows = result.length <= rslt.length ? rslt.length : result.length;
                int cols = result[0].length;
                Object tmp[][] = new Object[rows][cols + rslt[0].length];
                for(int j = 0; j < result.length; j++)
                    for(int k = 0; k < cols; k++)
                        tmp[j][k] = result[j][k];

                for(int j = 0; j < rslt.length; j++)
                    for(int k = 0; k < rslt[0].length; k++)
                        tmp[j][k + cols] = rslt[j][k];

                result = tmp;
            }
        }

        return result;
    }

    /**
     * Inserts rslt into rsltList ordered by row and then column, after any entries at the same
     * position, and returns false. A negative row or column is logged, leaves the list unchanged
     * and returns true. The positions of listed entries come from the caches, so entries from one
     * template compare at one position.
     */
    private boolean addSorted(Vector rsltList, int rowNo, int colNo, int objType, JRObjectResult rslt)
    {
        if(rowNo < 0 || colNo < 0)
        {
            if(JRLog.isError(2))
            {
                JRLog.error(2, 2402107, " " + objType);
                JRLog.error(2, 2402108, (rowNo + 1) + " * " + (colNo + 1));
            }
            return true;
        }
        int i = 0;
        do
        {
            if(i >= rsltList.size())
                break;
            JRObjectResult tmp = (JRObjectResult)rsltList.get(i);
            int posX = rowIndexOf(tmp);
            int posY = colIndexOf(tmp);
            if(rowNo < posX)
            {
                rsltList.insertElementAt(rslt, i);
                break;
            }
            if(posX == rowNo && colNo < posY)
            {
                rsltList.insertElementAt(rslt, i);
                break;
            }
            i++;
        } while(true);
        if(i == rsltList.size())
            rsltList.addElement(rslt);
        return false;
    }

    /**
     * True only for DSContainer results whose type is one of the listed codes. Paragraphs of code
     * 262178 and codes 262184 and 262185 are not in the list, so splitting shared cells does not
     * track them in containerPos.
     */
    private boolean isContainerType(Object rslt)
    {
        if(rslt instanceof DSContainer)
        {
            int objType = ((JRVisiableResult)rslt).getObjectType();
            switch(objType)
            {
            case 33: // '!'
            case 34: // '"'
            case 37: // '%'
            case 45: // '-'
            case 46: // '.'
            case 262179: 
            case 262181: 
                return true;
            }
            return false;
        } else
        {
            return false;
        }
    }

    /**
     * Turns the children that share one grid cell into a small grid of their own. Each distinct
     * y-and-height pair and x-and-width pair becomes a band through countDistinct, and every child
     * is placed at its row band and column band. When two children fall in the same pair of bands,
     * only the later one is kept.
     */
    private Object[][] buildGrid(Vector rsltList)
    {
        Object mRslt[][] = (Object[][])null;
        if(rsltList == null)
            return null;
        Hashtable yBounds = new Hashtable(3);
        Hashtable xBounds = new Hashtable(3);
        for(int i = 0; i < rsltList.size(); i++)
        {
            JRVisiableResult tmp = (JRVisiableResult)rsltList.get(i);
            int startX = tmp.getX();
            int startY = tmp.getY();
            int sizeW = tmp.getWidth();
            int sizeH = tmp.getHeight();
            String keyY = startY + "*" + sizeH;
            String keyX = startX + "*" + sizeW;
            if(yBounds.get(keyY) == null)
                yBounds.put(keyY, new PositionSize(startY, sizeH));
            if(xBounds.get(keyX) == null)
                xBounds.put(keyX, new PositionSize(startX, sizeW));
        }

        // countDistinct replaces each map value with its band index, which the second loop reads
        // back under the same key string.
        int heightNum = countDistinct(yBounds);
        int widthNum = countDistinct(xBounds);
        mRslt = new Object[heightNum][widthNum];
        for(int i = 0; i < rsltList.size(); i++)
        {
            JRVisiableResult tmp = (JRVisiableResult)rsltList.get(i);
            int startX = tmp.getX();
            int startY = tmp.getY();
            int sizeW = tmp.getWidth();
            int sizeH = tmp.getHeight();
            String keyY = startY + "*" + sizeH;
            String keyX = startX + "*" + sizeW;
            int rowNo = ((Integer)yBounds.get(keyY)).intValue();
            int colNo = ((Integer)xBounds.get(keyX)).intValue();
            mRslt[rowNo][colNo] = tmp;
        }

        yBounds.clear();
        xBounds.clear();
        return mRslt;
    }

    /**
     * Lays a horizontal subreport's parts side by side. Each exportable section (bit 0x200), body
     * (code 262177), nested subreport or other container is turned into a grid and appended to the
     * right of what has been collected so far through mergeBlocks. Nested subreports are first
     * stacked with collectSubReport. Returns null when no part yields a grid.
     */
    private Object[][] collectSubReportCells(DSSubReport subReport, int tableRowNo, int tableColNo)
    {
        Object crslt[][] = (Object[][])null;
        Vector rsltv = subReport.getChildren();
        for(int loop = 0; loop < rsltv.size(); loop++)
        {
            JRObjectResult rslt = (JRObjectResult)rsltv.elementAt(loop);
            rslt = getFactOject(rslt);
            int objType = rslt.getObjectType();
            if(isExportable(rslt))
                if((objType & 0x200) == 512)
                    crslt = mergeBlocks(crslt, collectContainer((DSSection)rslt));
                else
                if(objType == 262177)
                    crslt = mergeBlocks(crslt, collectContainer((DSBody)rslt));
                else
                if(rslt instanceof DSSubReport)
                    crslt = mergeBlocks(crslt, collectSubReport((DSSubReport)rslt, tableRowNo, tableColNo));
                else
                if((objType & 0x20) == 32)
                    crslt = mergeBlocks(crslt, collectContainer((DSContainer)rslt));
        }

        return crslt;
    }

    /**
     * Builds the grid of a tabular from its cells' RowIndex and ColumnIndex, then expands each
     * cell's content in place. Cells are kept in row order, with cells of one row in arrival
     * order. cellMatrix holds each pending cell's current position and is updated as earlier
     * expansions insert rows and columns. The maxima start at 0, so the grid is at least 1 by 1
     * even when no cell is placed.
     */
    private Object[][] collectTabular(DSTabular tabular)
    {
        List cellList = tabular.getChildren();
        int cellCount = cellList.size();
        int maxTableRow = 0;
        int maxTableCol = 0;
        Vector cells = new Vector();
        Hashtable cellMatrix = new Hashtable();
        for(int loop = 0; loop < cellCount; loop++)
        {
            DSTabularCell cell = (DSTabularCell)cellList.get(loop);
            if(!isExportable(cell))
                continue;
            int tableRowNo = rowIndexOf(cell);
            int tableColNo = colIndexOf(cell);
            // Cells with a negative row or column are logged and left out of both the grid and
            // cellMatrix.
            if(tableRowNo < 0 || tableColNo < 0)
            {
                if(JRLog.isError(2))
                    JRLog.error(2, 2402109, tableRowNo + " * " + tableColNo);
                continue;
            }
            if(tableRowNo > maxTableRow)
                maxTableRow = tableRowNo;
            if(tableColNo > maxTableCol)
                maxTableCol = tableColNo;
            // A cell is inserted before the first placed cell of a higher row, so rows stay in
            // ascending order.
            int placedCount = cells.size();
            int insertPos;
            for(insertPos = 0; insertPos < placedCount; insertPos++)
            {
                int pos[] = (int[])cellMatrix.get(cells.get(insertPos));
                if(tableRowNo < pos[0])
                {
                    cells.add(insertPos, cell);
                    break;
                }
            }

            if(insertPos == placedCount)
                cells.add(cell);
            cellMatrix.put(cell, new int[] {
                tableRowNo, tableColNo
            });
        }

        Object result[][] = new Object[maxTableRow + 1][maxTableCol + 1];
        int cellCount2 = cells.size();
        // The list returned by getChildren is cleared here; from now on this method reaches the
        // cells only through cells and cellMatrix.
        cellList.clear();
        for(int loop = 0; loop < cellCount2; loop++)
        {
            int pos[] = (int[])cellMatrix.get((DSTabularCell)cells.get(loop));
            int j = pos[0];
            int k = pos[1];
            if(result[j][k] == null)
                result[j][k] = cells.get(loop);
            else
            if(result[j][k] instanceof Vector)
                ((Vector)result[j][k]).add(cells.get(loop));
            else
            {
                Vector v = new Vector(2);
                v.add(result[j][k]);
                v.add(cells.get(loop));
            }
        }

        Object rslt[][] = (Object[][])null;
        Object result2[][] = (Object[][])null;
        // addRows is the number of rows the latest expanded cell of the current row added below
        // it, or -1 at the start of a row. lastContJ is the row of the latest cell whose expansion
        // was not empty. A change of row resets addRows, so each row starts by inserting rows for
        // its first cell.
        int addRows = -1;
        int lastContJ = -1;
        for(int loop = 0; loop < cellCount2; loop++)
        {
            DSTabularCell cell = (DSTabularCell)cells.get(loop);
            // The cell's entry is removed before it is expanded, so later shifts update only cells
            // that are still waiting.
            int pos[] = (int[])cellMatrix.remove(cell);
            int j = pos[0];
            int k = pos[1];
            if(lastContJ != j)
                addRows = -1;
            rslt = collectCell(cell);
            // An empty expansion leaves the grid, addRows and lastContJ unchanged, and the cell
            // stays as placed.
            if(rslt == null || rslt.length == 0)
                continue;
            lastContJ = j;
            int i = rslt.length - 1;
            // When the expansion needs no more extra rows (i) than the last cell of this row
            // already added, the grid keeps its height. Row j is widened, and rows j+1 to j+i are
            // rebuilt keeping their first k entries, with the sub-grid row written from column k.
            if(i <= addRows)
            {
                result2 = new Object[result.length][];
                for(int m = 0; m < j; m++)
                {
                    result2[m] = new Object[result[m].length];
                    System.arraycopy(result[m], 0, result2[m], 0, result[m].length);
                }

                for(int m = 0; m <= i; m++)
                {
                    int row = j + m;
                    if(m == 0)
                    {
                        result2[row] = new Object[result[j].length + rslt[m].length - 1];
                        System.arraycopy(result[row], 0, result2[row], 0, k);
                        System.arraycopy(rslt[m], 0, result2[row], k, rslt[m].length);
                        // Cells to the right on row j move along by the sub-grid's width minus
                        // one, and any pending one among them has its column in cellMatrix raised
                        // in place by the same amount.
                        for(int n = k + 1; n < result[row].length; n++)
                            if(result[row][n] != null)
                            {
                                if(cellMatrix.containsKey(result[row][n]))
                                {
                                    int pos2[] = (int[])cellMatrix.get(result[row][n]);
                                    pos2[1] += rslt[0].length - 1;
                                }
                                result2[row][n + rslt[m].length - 1] = result[row][n];
                            }

                    } else
                    {
                        result2[j + m] = new Object[k + rslt[m].length];
                        System.arraycopy(result[row], 0, result2[row], 0, k);
                        System.arraycopy(rslt[m], 0, result2[row], k, rslt[m].length);
                    }
                }

                for(int m = j + i + 1; m < result.length; m++)
                    result2[m] = result[m];

            } else
            {
                // Otherwise the grid grows by the extra rows needed: all i of them for the first
                // cell of a row (addRows 0 or -1), or i - addRows when earlier cells on the row
                // already added addRows rows. For example, a cell at row 2 whose content is 3 rows
                // gives i = 2 and two new rows; old rows 3 onward move to 5 onward, and pending
                // cells there get their row raised by 2.
                int rowsCount = 0;
                if(addRows > 0)
                    rowsCount = i - addRows;
                else
                    rowsCount = i;
                result2 = new Object[result.length + rowsCount][];
                for(int m = 0; m < j; m++)
                {
                    result2[m] = new Object[result[m].length];
                    System.arraycopy(result[m], 0, result2[m], 0, result[m].length);
                }

                if(addRows <= 0)
                {
                    for(int m = 0; m <= rowsCount; m++)
                    {
                        int row = m + j;
                        if(m == 0)
                        {
                            result2[row] = new Object[result[row].length + rslt[m].length - 1];
                            System.arraycopy(result[row], 0, result2[row], 0, k);
                            System.arraycopy(rslt[m], 0, result2[row], k, rslt[m].length);
                            for(int n = k + 1; n < result[row].length; n++)
                                if(result[row][n] != null)
                                {
                                    if(cellMatrix.containsKey(result[row][n]))
                                    {
                                        int pos2[] = (int[])cellMatrix.get(result[row][n]);
                                        pos2[1] += rslt[0].length - 1;
                                    }
                                    result2[row][n + rslt[m].length - 1] = result[row][n];
                                }

                        } else
                        {
                            result2[j + m] = new Object[k + rslt[m].length];
                            System.arraycopy(rslt[m], 0, result2[row], k, rslt[m].length);
                        }
                    }

                    for(int m = j + 1; m < result.length; m++)
                    {
                        int oldLength = result[m].length;
                        result2[m + rowsCount] = new Object[result[m].length];
                        System.arraycopy(result[m], 0, result2[m + rowsCount], 0, result[m].length);
                        for(int n = 0; n < oldLength; n++)
                            if(result[m][n] != null && cellMatrix.containsKey(result[m][n]))
                            {
                                int pos2[] = (int[])cellMatrix.get(result[m][n]);
                                pos2[0] += rowsCount;
                            }

                    }

                } else
                {
                    // Rows already added by earlier cells of this row are reused, keeping their
                    // first k entries. Rows beyond them are created, and the old rows below move
                    // down by i - addRows.
                    for(int m = 0; m <= addRows; m++)
                    {
                        int row = m + j;
                        if(m == 0)
                        {
                            result2[row] = new Object[result[row].length + rslt[m].length - 1];
                            System.arraycopy(result[row], 0, result2[row], 0, k);
                            System.arraycopy(rslt[m], 0, result2[row], k, rslt[m].length);
                            for(int n = k + 1; n < result[row].length; n++)
                                if(result[row][n] != null)
                                {
                                    if(cellMatrix.containsKey(result[row][n]))
                                    {
                                        int pos2[] = (int[])cellMatrix.get(result[row][n]);
                                        pos2[1] += rslt[0].length - 1;
                                    }
                                    result2[row][n + rslt[m].length - 1] = result[row][n];
                                }

                        } else
                        {
                            result2[j + m] = new Object[k + rslt[m].length];
                            System.arraycopy(result[row], 0, result2[row], 0, k);
                            System.arraycopy(rslt[m], 0, result2[row], k, rslt[m].length);
                        }
                    }

                    for(int m = addRows + 1; m <= i; m++)
                    {
                        result2[j + m] = new Object[k + rslt[m].length];
                        System.arraycopy(rslt[m], 0, result2[j + m], k, rslt[m].length);
                    }

                    for(int m = j + addRows + 1; m < result.length; m++)
                    {
                        int oldLength = result[m].length;
                        int n = ((m + i) - addRows) + 1 - 1;
                        result2[n] = new Object[result[m].length];
                        System.arraycopy(result[m], 0, result2[n], 0, result[m].length);
                        for(int k2 = 0; k2 < oldLength; k2++)
                            if(result[m][k2] != null && cellMatrix.containsKey(result[m][k2]))
                            {
                                int pos2[] = (int[])cellMatrix.get(result[m][k2]);
                                pos2[0] += (i - addRows) + 1 - 1;
                            }

                    }

                }
            }
            result = result2;
            // addRows takes the extra rows of the cell just expanded, so the next cell on the row
            // is measured against it.
            addRows = i;
        }

        cells.clear();
        return result;
    }

    /**
     * A tabular cell is laid out like any other container, with the same placement and splicing
     * rules.
     */
    private Object[][] collectCell(DSTabularCell cell)
    {
        Object rslts[][] = collectContainer(cell);
        return rslts;
    }

    private long relayoutNanos = 0L;

    /**
     * Table objects are laid out by the shared CsvTable: each one is registered and its grid is
     * fetched right away. row and col do not affect the result.
     */
    private Object[][] collectTableObject(DSTableObject object, int row, int col)
    {
        boolean nofix = false;
        if(object.hasInlinePanel())
            nofix = true;
        if(csvTable == null)
            csvTable = ExportLayoutFactory.getInstance(cache);
        csvTable.register(object);
        return csvTable.getTableObject(object);
    }

    /**
     * Fills columnInfor and rowInfor with the ranges of the cell's exportable children, resetting
     * both first. A single child gives one range with index 1 in each direction. With several
     * children, the band counts from countDistinct become the index for the first exportable
     * child's ranges. The other children's ranges are added as pending only in a direction with
     * more than one band. Returns false only for a null or empty child list or a single
     * non-exportable child.
     */
    private boolean computeRanges(DSTableCell tableCell, CRInfor columnInfor, CRInfor rowInfor)
    {
        java.util.List children = tableCell.getChildren();
        columnInfor.resetRange();
        rowInfor.resetRange();
        if(children == null)
            return false;
        int cCount = children.size();
        JRVisiableResult rslty = null;
        if(cCount == 0)
            return false;
        if(cCount == 1)
        {
            JRObjectResult rslt = (JRObjectResult)children.get(0);
            if(!isExportable(rslt))
                return false;
            rslty = (JRVisiableResult)children.get(0);
            int x = rslty.getX();
            int y = rslty.getY();
            int w = rslty.getWidth();
            int h = rslty.getHeight();
            columnInfor.addRange(new PositionSize(x, w), 1);
            rowInfor.addRange(new PositionSize(y, h), 1);
            return true;
        }
        Vector rslts = new Vector(cCount);
        Hashtable yBounds = new Hashtable(cCount);
        Hashtable xBounds = new Hashtable(cCount);
        for(int i = 0; i < cCount; i++)
        {
            JRObjectResult rslt = (JRObjectResult)children.get(i);
            if(!isExportable(rslt))
                continue;
            rslty = (JRVisiableResult)rslt;
            int x = rslty.getX();
            int y = rslty.getY();
            int w = rslty.getWidth();
            int h = rslty.getHeight();
            String keyY = y + "*" + h;
            String keyX = x + "*" + w;
            rslts.add(rslty);
            if(yBounds.get(keyY) == null)
                yBounds.put(keyY, new PositionSize(y, h));
            if(xBounds.get(keyX) == null)
                xBounds.put(keyX, new PositionSize(x, w));
        }

        // Only the band counts are needed here, so the maps are cleared right after counting.
        int heightNum = countDistinct(yBounds);
        int widthNum = countDistinct(xBounds);
        yBounds.clear();
        xBounds.clear();
        for(int i = 0; i < rslts.size(); i++)
        {
            JRVisiableResult tmp = (JRVisiableResult)rslts.get(i);
            int x = tmp.getX();
            int y = tmp.getY();
            int w = tmp.getWidth();
            int h = tmp.getHeight();
            if(i == 0)
            {
                columnInfor.addRange(new PositionSize(x, w), widthNum);
                rowInfor.addRange(new PositionSize(y, h), heightNum);
            } else
            {
                if(heightNum > 1)
                    rowInfor.addPending(new PositionSize(y, h));
                if(widthNum > 1)
                    columnInfor.addPending(new PositionSize(x, w));
            }
        }

        return true;
    }

    /**
     * Joins two grids side by side and returns a new grid. A null or empty source returns dest
     * unchanged, and a null dest gives a copy of source padded to its widest row. The source
     * starts after dest's first-row width, and the height is the taller of the two. A 2 by 3 dest
     * and a 3 by 2 source give 3 by 5, with the last row empty in its first three slots.
     */
    private Object[][] mergeBlocks(Object dest[][], Object source[][])
    {
        if(source == null || source.length == 0)
            return dest;
        int width = -1;
        int height = source.length;
        for(int i = 0; i < height; i++)
            if(width < source[i].length)
                width = source[i].length;

        Object rslt[][] = (Object[][])null;
        if(dest == null)
        {
            rslt = new Object[height][width];
            for(int i = 0; i < height; i++)
                System.arraycopy(source[i], 0, rslt[i], 0, source[i].length);

        } else
        {
            int destWidth = dest[0].length;
            height = dest.length;
            if(source.length > height)
                height = source.length;
            rslt = new Object[height][destWidth + width];
            for(int i = 0; i < dest.length; i++)
                System.arraycopy(dest[i], 0, rslt[i], 0, dest[i].length);

            for(int i = 0; i < source.length; i++)
                System.arraycopy(source[i], 0, rslt[i], destWidth, source[i].length);

        }
        return rslt;
    }

    // Sorts the ranges, replaces the table's values by band indexes keyed by "position*dimension" and returns the band count.
    private int countDistinct(Hashtable bounds)
    {
        // An empty table yields zero bands and is left unchanged.
        if(bounds.size() == 0)
            return 0;
        int ranges = 0;
        // Insertion sort by position ascending; when positions are equal, the larger dimension
        // comes first.
        PositionSize result[] = new PositionSize[bounds.size()];
        for(Enumeration enumeration = bounds.elements(); enumeration.hasMoreElements();)
        {
            PositionSize tmp = (PositionSize)enumeration.nextElement();
            int insertAt = 0;
            do
            {
                if(insertAt >= ranges)
                    break;
                if(tmp.position < result[insertAt].position)
                    break;
                if(tmp.position == result[insertAt].position && tmp.dimension > result[insertAt].dimension)
                    break;
                insertAt++;
            } while(true);
            System.arraycopy(result, insertAt, result, insertAt + 1, ranges - insertAt);
            result[insertAt] = tmp;
            ranges++;
        }

        // A band is opened by its first range and holds every following range that starts before
        // that range's position plus half its dimension. For (0,20), (5,20) and (40,20) the
        // threshold is 10, so (5,20) joins band 0, and (40,20) opens band 1 with threshold 50,
        // giving 2 bands.
        int range = result[0].position + result[0].dimension / 2;
        bounds.clear();
        int bandIndex = 0;
        bounds.put(key(result[0]), new Integer(bandIndex));
        for(int i = 0; i < ranges; i++)
            if(result[i].position < range)
            {
                bounds.put(key(result[i]), new Integer(bandIndex));
            } else
            {
                bandIndex++;
                bounds.put(key(result[i]), new Integer(bandIndex));
                range = result[i].position + result[i].dimension / 2;
            }

        return bandIndex + 1;
    }

    /**
     * Must match the "position*dimension" strings built in buildGrid and computeRanges, because
     * countDistinct stores band indexes under this key and those methods read them back.
     */
    private String key(PositionSize range)
    {
        return range.position + "*" + range.dimension;
    }

    /**
     * Only results with the 0x100 type bit are treated as fields and get a TextValue of their pipe
     * string; any other result gives null.
     */
    private TextValue toTextValue(JRVisiableResult rslt)
    {
        TextValue text = null;
        if((rslt.getObjectType() & 0x100) == 256)
            text = new TextValue(((DSField)rslt).toStringPipe());
        return text;
    }

    private long toStringNanos = 0L;

    /**
     * Turns a grid into strings and writes them. Each grid row reserves as many extra output rows
     * as its longest Vector, and a Vector's entries fill its column downwards from the row. Later
     * rows are offset by lines, the longest Vector met so far. shows marks rows that received a
     * value; when compress is on, only those rows are written.
     */
    private void resolveValues(Object rslts[][])
    {
        if(rslts == null || rslts.length == 0)
            return;
        int rowsCount = rslts.length;
        int colsCount = 0;
        int extraRows = 0;
        // The column count is the longest grid row; shorter rows leave their trailing cells null.
        for(int j = 0; j < rowsCount; j++)
        {
            int maxVectorLen = 0;
            int cellsCount = rslts[j].length;
            if(colsCount < cellsCount)
                colsCount = cellsCount;
            for(int k = 0; k < cellsCount; k++)
                if(rslts[j][k] instanceof Vector)
                {
                    Vector v = (Vector)rslts[j][k];
                    if(v.size() > maxVectorLen)
                        maxVectorLen = v.size();
                }

            extraRows += maxVectorLen;
        }

        String cells[][] = new String[rowsCount + extraRows][colsCount];
        boolean shows[] = new boolean[rowsCount + extraRows];
        int lines = 0;
        for(int j = 0; j < rowsCount; j++)
        {
            int index = j + lines;
            int cellCount = rslts[j].length;
            for(int k = 0; k < cellCount; k++)
                if(rslts[j][k] != null)
                    if(rslts[j][k] instanceof TextValue)
                    {
                        cells[index][k] = ((TextValue)rslts[j][k]).value;
                        shows[index] = true;
                    } else
                    if(rslts[j][k] instanceof DSField)
                    {
                        DSField field = (DSField)rslts[j][k];
                        long start = System.currentTimeMillis();
                        String value = field.toStringPipe();
                        long end = System.currentTimeMillis();
                        toStringNanos += end - start;
                        // Fields with line break positions are cut to the lines this result shows.
                        // Each pos entry holds a line's start offset and length, so start line s
                        // and end line e give the text from pos[s][0] to pos[e][0] + pos[e][1],
                        // with e clamped to the last line. For pos {{0,5},{6,4},{11,3}}, s = 1 and
                        // e = 5 give substring(6, 14).
                        int pos[][] = field.getLineBreakPos();
                        if(pos != null)
                        {
                            value = Painter.adjustString(value);
                            int sline;
                            // For type 257, a start line outside pos clears the row's show flag
                            // and leaves the cell empty; a negative end line keeps the whole
                            // adjusted text.
                            if(field.getObjectType() == 257)
                            {
                                sline = field.getStartLine();
                                if(sline < 0 || sline >= pos.length)
                                {
                                    shows[index] = false;
                                    continue;
                                }
                                int eline = field.getEndLine();
                                if(eline >= 0)
                                {
                                    int constId = 0;
                                    constId = Math.min(pos.length - 1, eline);
                                    if(constId < 0)
                                        constId = 0;
                                    value = value.substring(pos[sline][0], pos[constId][0] + pos[constId][1]);
                                }
                            } else
                            if(value.length() > 50)
                            {
                                // Other fields longer than 50 characters must name an end line; a
                                // negative one is logged with the text length and clears the row's
                                // show flag.
                                sline = field.getStartLine();
                                int eline = field.getEndLine();
                                if(eline < 0)
                                {
                                    JRLog.error(2, 2405109, new Object[] {
                                        new Integer(value.length()), new Integer(eline)
                                    });
                                    shows[index] = false;
                                    continue;
                                }
                                int constId = 0;
                                constId = Math.min(pos.length - 1, eline);
                                if(constId < 0)
                                    constId = 0;
                                value = value.substring(pos[sline][0], pos[constId][0] + pos[constId][1]);
                            } else
                            if(field.getStartLine() > 0)
                            {
                                // A shorter field shows its whole text only when its start line is
                                // 0 or less; a later start line clears the row's show flag and
                                // leaves the cell empty.
                                shows[index] = false;
                                continue;
                            }
                        }
                        cells[index][k] = value;
                        shows[index] = true;
                    } else
                    if(rslts[j][k] instanceof Vector)
                    {
                        int len = ((Vector)rslts[j][k]).size();
                        if(len > lines)
                            lines = len;
                        for(int i = 0; i < len; i++)
                            if(((Vector)rslts[j][k]).get(i) instanceof TextValue)
                            {
                                cells[index + i][k] = ((TextValue)((Vector)rslts[j][k]).get(i)).value;
                                shows[index + i] = true;
                            } else
                            if(((Vector)rslts[j][k]).get(i) instanceof DSParagraph)
                            {
                                cells[index + i][k] = getParagraphValue((DSParagraph)((Vector)rslts[j][k]).get(i));
                                shows[index + i] = true;
                            } else
                            {
                                // Entries that are neither TextValue nor DSParagraph are only
                                // logged and leave their cell empty.
                                JRLog.print("********************** this : " + cells[index + i][k]);
                            }

                    } else
                    if(rslts[j][k] instanceof DSParagraph)
                    {
                        cells[index][k] = getParagraphValue((DSParagraph)rslts[j][k]);
                        shows[index] = true;
                    } else
                    {
                        // Remaining results give their text through TextGeneratable.toText or the
                        // displayValue property of a hyperlink; a null text leaves the cell empty
                        // and the show flag as it was.
                        String txt = null;
                        Object rslt = rslts[j][k];
                        if(rslt instanceof TextGeneratable)
                        {
                            TextGeneratable tur = (TextGeneratable)rslt;
                            txt = tur.toText();
                        } else
                        if(rslt instanceof JHyperLinkRslt)
                        {
                            JHyperLinkRslt linkRslt = (JHyperLinkRslt)rslt;
                            Propertiable pb = linkRslt.getPropertyByName("displayValue");
                            txt = (String)pb.getObject();
                        } else
                        {
                            JRLog.print("********************** this : " + rslt);
                        }
                        if(txt != null)
                        {
                            cells[index][k] = txt;
                            shows[index] = true;
                        }
                    }

        }

        writeRows(cells, shows);
    }

    /**
     * A section goes through the same grid build and write as a body, but without timing.
     */
    protected void writeSection(DSSection section, int secNo, boolean islast)
    {
        Object rslts[][] = collectContainer(section);
        resolveValues(rslts);
    }

    /**
     * RowIndex is 1-based in the property and 0-based here. A paragraph with an index of 0 or
     * below is put in row 0; other results keep the negative index, which callers treat as
     * unplaceable. The value is cached per template, so the property is read once for each
     * template.
     */
    private int rowIndexOf(JRObjectResult rslt)
    {
        Object tmp = rowIndexCache.get(rslt.getTemplate());
        if(tmp != null)
            return ((Integer)tmp).intValue();
        int result = ((Integer)rslt.getPropertyByName("RowIndex").getObject()).intValue() - 1;
        if(result < 0 && rslt instanceof DSParagraph)
            result = 0;
        tmp = new Integer(result);
        rowIndexCache.put(rslt.getTemplate(), tmp);
        return result;
    }

    /**
     * Works like rowIndexOf, but for ColumnIndex and with its own cache.
     */
    private int colIndexOf(JRObjectResult rslt)
    {
        Object tmp = colIndexCache.get(rslt.getTemplate());
        if(tmp != null)
            return ((Integer)tmp).intValue();
        int result = ((Integer)rslt.getPropertyByName("ColumnIndex").getObject()).intValue() - 1;
        if(result < 0 && rslt instanceof DSParagraph)
            result = 0;
        tmp = new Integer(result);
        colIndexCache.put(rslt.getTemplate(), tmp);
        return result;
    }

    /**
     * Writes the grid with one print call, one line per row through addLineSeparator. When
     * compress is on, rows whose show flag is false are dropped. Every column but the last is
     * written even when empty, with its quote marks; the last column, with its delimiter and
     * quotes, is written only when it has a value. With delimiter "," and no quotes, ["a", null,
     * null] gives "a," and ["a","b","c"] gives "a,b,c".
     */
    private void writeRows(String rows[][], boolean shows[])
    {
        int rowNum = rows.length;
        int last = 0;
        StringBuffer buffer = new StringBuffer(512);
        for(int i = 0; i < rowNum; i++)
        {
            String cellValue = null;
            int columnNum = rows[i].length;
            int lastColumn = columnNum - 1;
            if(isCompress && !shows[i])
                continue;
            for(int j = 0; j < columnNum; j++)
            {
                String value = rows[i][j];
                // The delimiter before a middle column is written here; the one before the last
                // column waits until that column is known to hold a value.
                if(j != 0 && j != lastColumn && useDelimiter)
                    buffer.append(delimiter);
                if(j == lastColumn)
                {
                    cellValue = value;
                    // Repeat mode fills an empty cell from the row above.
                    if(cellValue == null && isRepeat && !isCompress && i > 0)
                        value = rows[i - 1][j];
                    if(value == null)
                        continue;
                    // a row of one column has no delimiter before its value
                    if(useDelimiter && j != 0)
                        buffer.append(delimiter);
                    if(useQuoteMark)
                        buffer.append(quoteMark);
                    if(useQuoteMark || isCSV)
                        value = prepareText(value);
                    buffer.append(value);
                    if(useQuoteMark)
                        buffer.append(quoteMark);
                    continue;
                }
                if(useQuoteMark)
                    buffer.append(quoteMark);
                if(value != null)
                {
                    if(useQuoteMark || isCSV)
                        value = prepareText(value);
                    buffer.append(value);
                } else
                if(isRepeat && !isCompress)
                {
                    // Repeat mode copies from the row above in rows itself, not from what was
                    // written, so a value carries into only one following empty row.
                    if(i > 0)
                        value = rows[i - 1][j];
                    if(value != null)
                    {
                        if(useQuoteMark || isCSV)
                            value = prepareText(value);
                        buffer.append(value);
                    }
                }
                if(useQuoteMark)
                    buffer.append(quoteMark);
            }

            addLineSeparator(buffer);
        }

        // All lines of the grid are buffered and printed in a single call.
        textwriter.print(buffer.toString());
    }

    /**
     * Stacks a subreport's parts vertically. Exportable sections, bodies of code 262177 and nested
     * subreports of codes 33, 37 and 45 each yield a grid whose rows are appended below the rows
     * so far, each row keeping its own length. Other parts are skipped, and null grids add
     * nothing. Returns null when no part yields a grid.
     */
    private Object[][] collectSubReport(DSSubReport subReport, int tableRowNo, int tableColNo)
    {
        Object crslt[][] = (Object[][])null;
        int currentRowWidth = 0;
        Vector rsltv = subReport.getChildren();
        for(int loop = 0; loop < rsltv.size(); loop++)
        {
            JRObjectResult rslt = (JRObjectResult)rsltv.elementAt(loop);
            rslt = getFactOject(rslt);
            int objType = rslt.getObjectType();
            if(!isExportable(rslt))
                continue;
            // A section met while nothing has been collected becomes the grid as returned; later
            // sections are appended as copies of their rows.
            if((objType & 0x200) == 512)
                if(crslt == null)
                {
                    crslt = collectContainer((DSSection)rslt);
                    currentRowWidth = 0;
                } else
                {
                    Object crslt2[][] = collectContainer((DSSection)rslt);
                    if(crslt2 != null)
                    {
                        long start = System.currentTimeMillis();
                        Object tmp[][] = crslt;
                        int len = tmp.length;
                        int len2 = crslt2.length;
                        crslt = new Object[len2 + len][];
                        for(int i = 0; i < len; i++)
                        {
                            crslt[i] = new Object[tmp[i].length];
                            System.arraycopy(tmp[i], 0, crslt[i], 0, tmp[i].length);
                        }

                        for(int i = 0; i < len2; i++)
                        {
                            crslt[len + i] = new Object[crslt2[i].length];
                            System.arraycopy(crslt2[i], 0, crslt[len + i], 0, crslt2[i].length);
                        }

                        long end = System.currentTimeMillis();
                        copyNanos += end - start;
                    }
                }
            else
            if(objType == 262177)
            {
                Object crslt2[][] = collectContainer((DSBody)rslt);
                if(crslt2 != null)
                {
                    long start = System.currentTimeMillis();
                    if(crslt != null)
                    {
                        Object tmp[][] = crslt;
                        int len = tmp.length;
                        int len2 = crslt2.length;
                        crslt = new Object[len2 + len][];
                        for(int i = 0; i < len; i++)
                        {
                            crslt[i] = new Object[tmp[i].length];
                            System.arraycopy(tmp[i], 0, crslt[i], 0, tmp[i].length);
                        }

                        for(int i = 0; i < len2; i++)
                        {
                            crslt[len + i] = new Object[crslt2[i].length];
                            System.arraycopy(crslt2[i], 0, crslt[len + i], 0, crslt2[i].length);
                        }

                    } else
                    {
                        crslt = crslt2;
                    }
                    long end = System.currentTimeMillis();
                    copyNanos += end - start;
                }
            } else
            if(objType == 33 || objType == 37 || objType == 45)
            {
                Object crslt2[][] = collectSubReport((DSSubReport)rslt, tableRowNo, tableColNo);
                if(crslt2 != null)
                {
                    long start = System.currentTimeMillis();
                    if(crslt != null)
                    {
                        Object tmp[][] = crslt;
                        int len = tmp.length;
                        int len2 = crslt2.length;
                        crslt = new Object[len2 + len][];
                        for(int i = 0; i < len; i++)
                        {
                            crslt[i] = new Object[tmp[i].length];
                            System.arraycopy(tmp[i], 0, crslt[i], 0, tmp[i].length);
                        }

                        for(int i = 0; i < len2; i++)
                        {
                            crslt[len + i] = new Object[crslt2[i].length];
                            System.arraycopy(crslt2[i], 0, crslt[len + i], 0, crslt2[i].length);
                        }

                    } else
                    {
                        crslt = crslt2;
                    }
                    long end = System.currentTimeMillis();
                    copyNanos += end - start;
                }
            }
        }

        return crslt;
    }

    /**
     * Lays out only the container's direct DSField children by geometry, ignoring RowIndex and
     * ColumnIndex. Rows are formed from the cell with the smallest y through buildRow, and columns
     * from the cell with the smallest x through buildColumn. Each field is then placed in its row
     * at the index of the column holding it, or at the next free slot when that column is not
     * right of the last one used. Returns a grid of TextValue holding each field's pipe string.
     */
    private Object[][] layoutContainer(DSContainer container)
    {
        pendingRows = new CellRow(1024);
        pendingCols = new CellCol(1024);
        Vector rsltv = container.getChildren();
        for(int loop = 0; loop < rsltv.size(); loop++)
        {
            JRObjectResult result = (JRObjectResult)rsltv.elementAt(loop);
            if(result instanceof DSField)
            {
                DSField field = (DSField)result;
                // Each cell gets kind 0 and a fixed height of 13653 instead of the field's height.
                // Spans stay 0, so fields at the same x and y are stored side by side rather than
                // merged.
                Cell cell = new Cell(0, field.getX(), field.getY(), field.getWidth(), 13653, field);
                pendingRows.insertSorted(cell);
                pendingCols.insertSorted(cell);
            }
        }

        int maxWidth = 0;
        TableRow tableRow = new TableRow(1024);
        TableCol tableCol = new TableCol(16);
        // Each pass takes the top remaining cell, and buildRow removes every cell it adds from
        // pendingRows, so the loop ends once every cell has a row.
        do
        {
            if(pendingRows.count <= 0)
                break;
            Cell tmp = pendingRows.cells[0];
            pendingRows.delete(0);
            CellRow row = buildRow(tmp);
            tableRow.add(row);
        } while(true);
        // Same for columns, so every cell ends up in exactly one row and exactly one column.
        do
        {
            if(pendingCols.count <= 0)
                break;
            Cell tmp = pendingCols.cells[0];
            pendingCols.delete(0);
            CellCol col = buildColumn(tmp);
            tableCol.add(col);
        } while(true);
        JRObjectResult presults[][] = new JRObjectResult[tableRow.count][tableCol.count];
        for(int i = 0; i < tableRow.count; i++)
        {
            CellRow row = tableRow.rows[i];
            int countX = 0;
            for(int j = 0; j < row.count; j++)
            {
                Cell cell = row.cells[j];
                Cell lastSearched = emptyCell;
                for(int k = 0; k < tableCol.count; k++)
                {
                    CellCol col = tableCol.cols[k];
                    lastSearched = emptyCell;
                    int m = 0;
                    do
                    {
                        if(m >= col.count)
                            break;
                        Cell c = col.cells[m];
                        // Cell does not override equals, so this matches only the very cell object
                        // taken from the row.
                        if(!cell.equals(c))
                        {
                            m++;
                            continue;
                        }
                        // A column at or left of the last slot used in this row puts the field in
                        // the next free slot instead, doubling the row array when it is full.
                        // Otherwise the field goes at the column index, and later fields of the
                        // row continue after it.
                        if(k <= countX)
                        {
                            if(countX == presults[i].length)
                            {
                                JRObjectResult grown[] = new JRObjectResult[presults[i].length + presults[i].length];
                                System.arraycopy(presults[i], 0, grown, 0, presults[i].length);
                                presults[i] = grown;
                            }
                            presults[i][countX++] = (JRVisiableResult)c.object;
                        } else
                        {
                            presults[i][k] = (JRVisiableResult)c.object;
                            countX = k;
                            countX++;
                        }
                        lastSearched = c;
                        // A matched cell is removed from its column so later rows cannot find it
                        // there.
                        tableCol.cols[k].delete(m);
                        break;
                    } while(true);
                    if(lastSearched != emptyCell)
                        break;
                }

            }

            // maxWidth tracks the widest row; it sets the width of the TextValue grid, so any slots
            // beyond it in grown rows are never used there.
            maxWidth = maxWidth >= countX ? maxWidth : countX;
        }

        int h = presults.length;
        TextValue rResults[][] = new TextValue[h][maxWidth];
        for(int i = 0; i < h; i++)
        {
            // This loop walks each row's own length, which after growth can exceed maxWidth.
            int len = presults[i].length;
            for(int j = 0; j < len; j++)
                if(presults[i][j] != null)
                    rResults[i][j] = new TextValue(((DSField)presults[i][j]).toStringPipe());

        }

        return rResults;
    }

    /**
     * A crosstab is laid out by geometry from its direct fields only.
     */
    private Object[][] collectCrossTab(DSCrossTab crossTab)
    {
        Object rslt[][] = layoutContainer(crossTab);
        return rslt;
    }

    /**
     * Collects into one row the top cell and every pending cell whose y lies from topCell.y to
     * topCell.y + 576, removing them from pendingRows and keeping the row sorted by x. With a top
     * cell at y 100, a cell at y 600 joins the row, while one at y 700 waits for a later row.
     */
    private CellRow buildRow(Cell topCell)
    {
        int range = topCell.y + 576;
        CellRow row = new CellRow(16);
        row.add(topCell);
        int j = pendingRows.count;
        do
        {
            // The pending list is scanned from its end, so deleting entry j does not move the
            // entries still to be visited.
            if(--j < 0)
                break;
            Cell cell = pendingRows.cells[j];
            if(cell.y >= topCell.y && cell.y <= range)
            {
                pendingRows.delete(j);
                int i = row.count;
label0:
                do
                {
                    // Walks left past null slots to the last cell with a smaller x and inserts the
                    // new cell right after it, so a new cell goes before cells with an equal x.
                    do
                    {
                        if(--i < 0)
                            break label0;
                    } while(row.cells[i] == null);
                    if(row.cells[i].x < cell.x)
                        break label0;
                } while(true);
                i++;
                row.insertAt(cell, i);
                row.setMaxCount(cell.height);
            }
        } while(true);
        return row;
    }

    /**
     * Collects into one column the top cell and every pending cell whose x lies from topCell.x to
     * topCell.x plus half the top cell's width, removing them from pendingCols and keeping the
     * column sorted by y. A top cell at x 200 with width 100 takes cells up to x 250.
     */
    private CellCol buildColumn(Cell topCell)
    {
        int width = topCell.width;
        int range = topCell.x + width / 2;
        CellCol col = new CellCol(1024);
        col.add(topCell);
        for(int i = 0; i < pendingCols.count; i++)
        {
            Cell cell = pendingCols.cells[i];
            if(cell.x >= topCell.x && cell.x <= range)
            {
                // i-- keeps the scan on the entry that moved into the deleted slot.
                pendingCols.delete(i--);
                int j = 0;
                do
                {
                    if(j >= col.count)
                        break;
                    // The new cell goes before the first cell with a greater y, so cells with
                    // equal y stay in arrival order.
                    if(col.cells[j].y > cell.y)
                        break;
                    j++;
                } while(true);
                col.insertAt(cell, j);
                col.setMaxCount(cell.width);
            }
        }

        return col;
    }

    /**
     * A value already turned into text; resolveValues writes it as it stands, without the line
     * slicing that fields get.
     */
    private                class TextValue
    {

                     String value;

                    TextValue(String v)
                    {
                        super();
                        value = v;
                    }
    }

    /**
     * An item laid out by layoutContainer: its position and size decide row and column membership.
     * object holds the field, or a Vector of results once search merges cells, and kind becomes 3
     * on that merge.
     */
    class Cell
    {

                     int x;
                     int y;
                     int width;
                     int height;
                     int rowSpan;
                     int colSpan;
                     Object object;
                     int kind;

        Cell()
        {
            super();
        }

        Cell(int kind, int x, int y, int width, int height, Object object)
        {
            super();
            this.kind = kind;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.object = object;
        }
    }

    /**
     * Growable array of cells that doubles when full; insertSorted keeps it ordered by y, then x.
     */
    class CellRow
    {

                     int count;
                     Cell cells[];
                     int maxCount;

        CellRow(int num)
        {
            super();
            cells = new Cell[num];
        }

        /**
         * The array grows first when full. A search result of -1 means the cell was merged into an
         * existing one and is not stored.
         */
        void insertSorted(Cell cell)
        {
            if(count == cells.length)
            {
                Cell grown[] = new Cell[count + count];
                System.arraycopy(cells, 0, grown, 0, count);
                cells = grown;
            }
            int i = search(cell);
            if(i == 0)
            {
                System.arraycopy(cells, 0, cells, 1, count);
                cells[0] = cell;
                count++;
            } else
            if(i == count)
            {
                cells[count++] = cell;
            } else
            if(i != -1)
            {
                System.arraycopy(cells, i, cells, i + 1, count - i);
                cells[i] = cell;
                count++;
            }
        }

        void insertAt(Cell cell, int pos)
        {
            if(count == cells.length)
            {
                Cell grown[] = new Cell[count + count];
                System.arraycopy(cells, 0, grown, 0, count);
                cells = grown;
            }
            if(pos == count)
            {
                cells[count++] = cell;
            } else
            if(pos == 0)
            {
                System.arraycopy(cells, 0, cells, 1, count);
                cells[0] = cell;
                count++;
            } else
            {
                System.arraycopy(cells, pos, cells, pos + 1, count - pos);
                cells[pos] = cell;
                count++;
            }
        }

        /**
         * Scans from the end for the slot of cell in y-then-x order and returns it. On an exact x
         * and y match, it takes the larger spans of both cells; when either span is then non-zero,
         * it merges cell's object into the existing cell's Vector and returns -1. With zero spans,
         * the new cell is placed right after the matching one.
         */
        int search(Cell cell)
        {
            int i = count;
            while(--i >= 0)
            {
                if(cell.y == cells[i].y)
                {
                    if(cell.x < cells[i].x)
                    {
                        int j = i;
                        while(--j >= 0 && cell.y == cells[j].y && cell.x < cells[j].x);
                        i = j;
                    } else
                    if(cell.x == cells[i].x)
                    {
                        cells[i].rowSpan = cell.rowSpan <= cells[i].rowSpan ? cells[i].rowSpan : cell.rowSpan;
                        cells[i].colSpan = cell.colSpan <= cells[i].colSpan ? cells[i].colSpan : cell.colSpan;
                        if(cells[i].rowSpan != 0 || cells[i].colSpan != 0)
                        {
                            if(cells[i].object instanceof Vector)
                            {
                                Vector v = (Vector)cells[i].object;
                                v.addElement(cell.object);
                                cells[i].object = v;
                            } else
                            {
                                Vector v = new Vector();
                                v.addElement(cells[i].object);
                                v.addElement(cell.object);
                                cells[i].object = v;
                                cells[i].kind = 3;
                            }
                            return -1;
                        }
                    }
                    break;
                }
                if(cells[i].y < cell.y)
                    break;
            }
            i++;
            return i;
        }

        void add(Cell cell)
        {
            if(count == cells.length)
            {
                Cell grown[] = new Cell[count + count];
                System.arraycopy(cells, 0, grown, 0, count);
                cells = grown;
            }
            cells[count++] = cell;
        }

        /**
         * Removes the entry at pos by shifting the tail left and clearing the freed last slot; a
         * pos at or past count is ignored.
         */
        void delete(int pos)
        {
            if(count > pos)
            {
                System.arraycopy(cells, pos + 1, cells, pos, (count - pos) - 1);
                cells[count - 1] = null;
                count--;
            }
        }

        /**
         * Nulls every used slot and resets count to zero, so the array no longer refers to the
         * cells.
         */
        void clear()
        {
            if(count > 0)
                for(; count > 0; cells[--count] = null);
        }

        /**
         * Only raises maxCount, keeping the largest value passed in.
         */
        void setMaxCount(int count)
        {
            if(maxCount < count)
                maxCount = count;
        }
    }

    /**
     * Mirror of CellRow with the roles of x and y swapped: insertSorted keeps cells ordered by x,
     * then y.
     */
    class CellCol
    {

                     int count;
                     Cell cells[];
                     int maxCount;

        CellCol(int num)
        {
            super();
            cells = new Cell[num];
        }

        void insertSorted(Cell cell)
        {
            if(count == cells.length)
            {
                Cell grown[] = new Cell[count + count];
                System.arraycopy(cells, 0, grown, 0, count);
                cells = grown;
            }
            int i = search(cell);
            if(i == 0)
            {
                System.arraycopy(cells, 0, cells, 1, count);
                cells[0] = cell;
                count++;
            } else
            if(i == count)
            {
                cells[count++] = cell;
            } else
            if(i != -1)
            {
                System.arraycopy(cells, i, cells, i + 1, count - i);
                cells[i] = cell;
                count++;
            }
        }

        void insertAt(Cell cell, int pos)
        {
            if(count == cells.length)
            {
                Cell grown[] = new Cell[count + count];
                System.arraycopy(cells, 0, grown, 0, count);
                cells = grown;
            }
            if(pos == count)
            {
                cells[count++] = cell;
            } else
            if(pos == 0)
            {
                System.arraycopy(cells, 0, cells, 1, count);
                cells[0] = cell;
                count++;
            } else
            {
                System.arraycopy(cells, pos, cells, pos + 1, count - pos);
                cells[pos] = cell;
                count++;
            }
        }

        /**
         * Same scan as CellRow.search, with x as the primary key and y as the secondary one.
         */
        int search(Cell cell)
        {
            int i = count;
            while(--i >= 0)
            {
                if(cell.x == cells[i].x)
                {
                    if(cell.y < cells[i].y)
                    {
                        int j = i;
                        while(--j >= 0 && cell.x == cells[j].x && cell.y < cells[j].y);
                        i = j;
                    } else
                    if(cell.y == cells[i].y)
                    {
                        cells[i].rowSpan = cell.rowSpan <= cells[i].rowSpan ? cells[i].rowSpan : cell.rowSpan;
                        cells[i].colSpan = cell.colSpan <= cells[i].colSpan ? cells[i].colSpan : cell.colSpan;
                        if(cells[i].rowSpan != 0 || cells[i].colSpan != 0)
                        {
                            if(cells[i].object instanceof Vector)
                            {
                                Vector v = (Vector)cells[i].object;
                                v.addElement(cell.object);
                                cells[i].object = v;
                            } else
                            {
                                Vector v = new Vector();
                                v.addElement(cells[i].object);
                                v.addElement(cell.object);
                                cells[i].object = v;
                                cells[i].kind = 3;
                            }
                            return -1;
                        }
                    }
                    break;
                }
                if(cells[i].x < cell.x)
                    break;
            }
            i++;
            return i;
        }

        void add(Cell cell)
        {
            if(count == cells.length)
            {
                Cell grown[] = new Cell[count + count];
                System.arraycopy(cells, 0, grown, 0, count);
                cells = grown;
            }
            cells[count++] = cell;
        }

        void delete(int pos)
        {
            if(count > pos)
            {
                System.arraycopy(cells, pos + 1, cells, pos, (count - pos) - 1);
                cells[count - 1] = null;
                count--;
            }
        }

        void clear()
        {
            if(count > 0)
                for(; count > 0; cells[--count] = null);
        }

        void setMaxCount(int count)
        {
            if(maxCount < count)
                maxCount = count;
        }
    }

    /**
     * Growable list of rows that doubles when full; its index is the row index of the grid
     * layoutContainer builds.
     */
    class TableRow
    {

                     int count;
                     CellRow rows[];

        TableRow(int num)
        {
            super();
            rows = new CellRow[num];
        }

        void add(CellRow row)
        {
            if(count == rows.length)
            {
                CellRow grown[] = new CellRow[count + count];
                System.arraycopy(rows, 0, grown, 0, count);
                rows = grown;
            }
            rows[count++] = row;
        }
    }

    /**
     * Growable list of columns that doubles when full; its index is the column index used for
     * placement in layoutContainer.
     */
    private                class TableCol
    {

                     int count;
                     CellCol cols[];

                    TableCol(int num)
                    {
                        super();
                        cols = new CellCol[num];
                    }

                    void add(CellCol colrry)
                    {
                        if(count == cols.length)
                        {
                            CellCol grown[] = new CellCol[count + count];
                            System.arraycopy(cols, 0, grown, 0, count);
                            cols = grown;
                        }
                        cols[count++] = colrry;
                    }
    }

    /**
     * Tries once to create the columned tool; after a failed attempt columnedTool stays null, and
     * later subreports skip setSubCor.
     */
    private void loadColumnedTool()
    {
        if(toolPending)
        {
            columnedTool = (ExportColumnedTool)(new ClassLoad()).loadToolInstance();
            toolPending = false;
        }
    }

    /**
     * Loads the tool class by name at run time through a new ClassLoader whose parent is the
     * system class loader; any failure is logged and yields null.
     */
    private                class ClassLoad extends ClassLoader
    {

                    Object loadToolInstance()
                    {
                        Object rslt = null;
                        try
                        {
                            Class base = loadClass("jet.export.excel.ColumnedRptTool");
                            rslt = base.newInstance();
                        }
                        catch(Exception e)
                        {
                            if(JRLog.isError(2))
                                JRLog.error(2, 2402110);
                        }
                        return rslt;
                    }
    }

    public List exportToFile(String filePath)
        throws ExpException
    {
        return null;
    }

    public void exportToStream(OutputStream out)
        throws ExpException
    {
    }

    /**
     * Clears the working lists and releases the shared CsvTable after the base clean-up; the row
     * and column index caches are left as they are.
     */
    protected void free()
    {
        super.free();
        if(pendingRows != null)
        {
            pendingRows.clear();
            pendingRows = null;
        }
        if(pendingCols != null)
        {
            pendingCols.clear();
            pendingCols = null;
        }
        emptyCell = null;
        columnedTool = null;
        if(csvTable != null)
        {
            csvTable.free();
            csvTable = null;
        }
    }

    /**
     * Value pair of a start and a size on one axis; equality compares both fields.
     */
    private                class PositionSize
    {

                     int position;
                     int dimension;

                    PositionSize(int i, int j)
                    {
                        super();
                        position = i;
                        dimension = j;
                    }

                    public boolean equals(Object O)
                    {
                        if(O instanceof PositionSize)
                        {
                            PositionSize ps = (PositionSize)O;
                            if(ps.position == position && ps.dimension == dimension)
                                return true;
                            else
                                return false;
                        } else
                        {
                            return false;
                        }
                    }

                    /**
                     * A constant hash code keeps equal instances hashing alike, as equals
                     * requires, and puts every instance in one bucket.
                     */
                    public int hashCode()
                    {
                        return 0;
                    }

    }

    /**
     * Gathers ranges per band count for one axis. byIndex maps each index to its distinct ranges,
     * current is the list of the latest index used, and maxRange holds the ranges given with the
     * highest index seen, also collecting pending ones while inMax is set.
     */
    private                class CRInfor
    {

                     ArrayList maxRange;
                     Hashtable byIndex;
                     boolean inMax;
                     ArrayList current;
                     int maxIndex;
                     ArrayList pending;

                    CRInfor()
                    {
                        super();
                        maxIndex = 0;
                        byIndex = new Hashtable();
                        inMax = false;
                        pending = new ArrayList();
                    }

                    /**
                     * A strictly higher index starts a new maxRange holding this range and sets
                     * inMax; an equal or lower index leaves maxRange alone. The range joins its
                     * index's list unless an equal one is already there.
                     */
                    void addRange(PositionSize range, int index)
                    {
                        if(index > maxIndex)
                        {
                            maxIndex = index;
                            maxRange = new ArrayList();
                            maxRange.add(range);
                            inMax = true;
                        }
                        Integer indexKey = new Integer(index);
                        current = (ArrayList)byIndex.get(indexKey);
                        if(current == null)
                        {
                            current = new ArrayList(4);
                            byIndex.put(indexKey, current);
                        }
                        if(!current.contains(range))
                            current.add(range);
                    }

                    /**
                     * Adds to the list of the index last given to addRange, and also to maxRange
                     * while that index was a new maximum since the last reset; addRange must have
                     * been called before this.
                     */
                    void addPending(PositionSize range)
                    {
                        if(inMax)
                            maxRange.add(range);
                        if(!current.contains(range))
                            current.add(range);
                    }

                    /**
                     * Only clears inMax; the recorded ranges and the maximum index are kept, so a
                     * later addRange with an index no higher than maxIndex does not feed maxRange.
                     */
                    void resetRange()
                    {
                        inMax = false;
                    }
    }

}
