/*
 * Declares what a report run's result offers to its viewers and exporters: pages by number, data
 * streams, templates, group branches, drill-down pages, search, blobs and index streams, linked
 * reports, and run settings such as resolution, locale, time zone and encodings. Callers in this
 * package use it in a set order: CommEnumeration first blocks on waitFinished, then asks getPage
 * for each number up to getPageNum, and CommNode walks getLinkComms to build the tree of linked
 * results.
 */
package jet.datastream;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.datastream.chartConditionFC.cache.ConditionalExportTimeInfo;
import jet.rptengine.LayoutRunTimeInfo;
import jet.security.PageACL;
import jet.util.JFieldValueNLSManager;
import jet.util.RandomInputable;

/**
 * The result of one report run as the viewers and the exporters see it:
 * its pages, the data streams of the report and its subreports, the links
 * to other reports and the run time settings (resolution, locale, encodings).
 */
public interface Communicator {

    public boolean isFastPass();

    public boolean isPreDefinedCol();

    public void setPreDefinedCol(boolean preDefinedCol);

    /**
     * blocks until the engine has laid out all pages.
     */
    public void waitFinished();

    public ReportHeaderInfo getHeaderInfo(int idx);

    public Hashtable getTemplates(int idx);

    public DSDataStreamable getDataStream(DSDataStreamable ancestorRt, int idx);

    /**
     * Unlike the overload above, this one declares JRStopEngineException, which callers must
     * handle or pass on.
     */
    public DSDataStreamable getDataStream(int idx) throws JRStopEngineException;

    /**
     * returns the page of the given number (0 based).
     */
    public DSPage getPage(int pageNum) throws JRStopEngineException;

    public DSPage getFastPassPage(int pageNum) throws JRStopEngineException;

    public InputStream getRecordBlock(int blockSize, int blockIndex);

    public InputStream getIndexColumn(DbColDesc colDesc);

    public InputStream getIndexColumn(int grpLeafIdx);

    public InputStream getIndexPages(DbValue colValue);

    /**
     * number of pages laid out so far.
     */
    public int getPageNum();

    public boolean isEngineFinished();

    public JDbBufferCursor getDbBuffer(int index);

    public int getSubIdx(DSTemplatible object);

    public DSLeafGroup getGroupBranch(int subIndex, int iLeaf);

    public Vector getLeafGroupIndexes(int index);

    public DSLeafGroup[][] getAllGroupBranch(int subindx);

    /**
     * There are four drill-down overloads; the longer ones add a group path, leaf path and
     * expression path, and two of them take the result object the drill-down starts from.
     */
    public DSPage getDrillDownPage(int subIndex, int recordId, int pagebeg, short objectTemplateIndex, int subP,
            JRObjectResult currentResult) throws JRStopEngineException;

    public DSPage getDrillDownPage(int subIndex, int recordId, int pagebeg, short objectTemplateIndex, int subP)
            throws JRStopEngineException;

    public DSPage getDrillDownPage(int subIndex, int recordId, int pagebeg, short objectTemplateIndex, int subP,
            int groupPath, String leafPath, String exPath) throws JRStopEngineException;

    public DSPage getDrillDownPage(int subIndex, int recordId, int pagebeg, short objectTemplateIndex, int subP,
            int groupPath, String leafPath, String exPath, JRObjectResult currentResult)
            throws JRStopEngineException;

    public InputStream getBlob(int subIdx, int fieldIndex, long id);

    public FindResult findNext(String pattern, int startIdx, boolean aloneSub, boolean orderRst)
            throws JRStopEngineException;

    public FindResult findPrev(String pattern, int startIdx, boolean aloneSub, boolean orderRst);

    public RandomInputable getContent();

    public void setResolution(int resolution);

    /**
     * DSBody asks for this value when its stream has a communicator, and otherwise falls back to
     * the toolkit default resolution.
     */
    public int getResolution();

    public int sizeOfRecord(int clientID);

    public void makeChartDataset(int idx, DSChartDataset chart);

    public void initFonts() throws IOException;

    public void clearMem();

    public int getLinkedPage(int num) throws JRStopEngineException;

    public String getLinkedInfo(int num);

    /**
     * CommNode turns each entry into a child node, dropping entries that are not Communicators and
     * the communicator itself, and treats a null vector as no links; CommEnumeration then visits
     * those children's pages after this one's pages.
     */
    public Vector getLinkComms();

    public Communicator getLinkedComm(int idx);

    public Hashtable getParameterBuffer();

    public int getPhysicalTotalPageNum();

    public Locale getLocale();

    public String getEncoding();

    public TimeZone getTimeZone();

    public boolean chartInDirtyPages(int pageNum);

    public DSTOC getDSTOC();

    /**
     * This method, getPageFormat and getPrintable have the same signatures as the methods of
     * java.awt.print.Pageable.
     */
    public int getNumberOfPages();

    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException;

    public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException;

    public Hashtable getparamsSting();

    public boolean isMain(int clientID);

    public boolean isBeStopping();

    public void setBeStopping(boolean stopping);

    public JFieldValueNLSManager getFieldNLSManager();

    public boolean isFinish();

    public DirtyFieldInParagraphManager getDirtyFieldInParagraphLayoutManager();

    public void setDirtyFieldInParagraphLayoutManager(DirtyFieldInParagraphManager mgr);

    public boolean isHighPrecision();

    public int getTotalPageNumber(int pageRegistryNumber);

    public int getFromEncoding();

    public int getToEncoding();

    public int getTotalRecordsOfQuery(int subIndx, boolean hasParam);

    public boolean totalRecordsNull();

    public Hashtable getFldSummaryInfo(int totalPagesID, int compVal);

    public Hashtable getChartSummaryInfo(int totalPagesID, int compVal);

    public void makeChartStringValue(DSChartDataset chart);

    public PageACL getPageACL();

    public List getListRunTimeInfo(int clientID, String infoName);

    public JDbBufferData getFieldControlValueList(DSTemplatible control, String field);

    public LayoutRunTimeInfo getLayoutRunTimeInfo();

    public void setLayoutRunTimeInfo(LayoutRunTimeInfo runTimeInfo);

    /**
     * DSChartDataLoader looks up a chart's cached condition info here; when this returns null, it
     * marks the chart's conditional fills as loaded without working out any item indexes.
     */
    public ConditionalExportTimeInfo getExportTimeInfo();
}
