/*
 * Presents a report result to a viewer or exporter as if it held only the pages one user may see,
 * by wrapping the result's Communicator together with the ascending array of allowed page numbers.
 * Calls that take a page number treat it as a position in that array and pass the result's own
 * number on, so filter page i is result page pages[i]. getNumberOfPages and
 * getPhysicalTotalPageNum return the array length, getPageNum counts allowed pages below the
 * result's progress, and getLinkedPage maps a result page back to a filter position. The remaining
 * calls go straight to the wrapped result, and this class never changes the array after
 * construction.
 */
package jet.security;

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
import jet.datastream.Communicator;
import jet.datastream.DSChartDataset;
import jet.datastream.DSDataStreamable;
import jet.datastream.DSLeafGroup;
import jet.datastream.DSPage;
import jet.datastream.DSTOC;
import jet.datastream.DSTemplatible;
import jet.datastream.DirtyFieldInParagraphManager;
import jet.datastream.FindResult;
import jet.datastream.JRObjectResult;
import jet.datastream.ReportHeaderInfo;
import jet.datastream.chartConditionFC.cache.ConditionalExportTimeInfo;
import jet.rptengine.LayoutRunTimeInfo;
import jet.util.JFieldValueNLSManager;
import jet.util.RandomInputable;

/**
 * A report result that shows only some of its pages, as a user's page security allows: page i
 * of the filter is the i-th allowed page of the result. Everything else is the result's own.
 */
public class PageFilter implements Communicator {
	/**
	 * The wrapped result, which serves every page, stream and setting this filter hands out.
	 */
	private Communicator comm;
	/** the allowed page numbers of the result, ascending */
	private int[] pages;

	/**
	 * The array is stored as given, not copied, so it must stay ascending and unchanged while the
	 * filter is in use; an empty array gives a filter of zero pages.
	 */
	public PageFilter(Communicator comm, int[] pages) {
		this.comm = comm;
		this.pages = pages;
	}

	/** @return the filter's number of a page of the result, -1 if it is not allowed */
	private int indexOf(int page) {
		// Scans from the start and returns the first match, so the cost grows with the number of
		// allowed pages; the ascending order is not used here.
		for (int i = 0; i < pages.length; i++)
			if (pages[i] == page)
				return i;
		return -1;
	}

	public boolean isFastPass() {
		return comm.isFastPass();
	}

	public boolean isPreDefinedCol() {
		return comm.isPreDefinedCol();
	}

	public void setPreDefinedCol(boolean preDefinedCol) {
		comm.setPreDefinedCol(preDefinedCol);
	}

	public void waitFinished() {
		comm.waitFinished();
	}

	public ReportHeaderInfo getHeaderInfo(int idx) {
		return comm.getHeaderInfo(idx);
	}

	public Hashtable getTemplates(int idx) {
		return comm.getTemplates(idx);
	}

	public DSDataStreamable getDataStream(DSDataStreamable ancestorRt, int idx) {
		return comm.getDataStream(ancestorRt, idx);
	}

	public DSDataStreamable getDataStream(int idx) throws JRStopEngineException {
		return comm.getDataStream(idx);
	}

	/**
	 * pageNum is the filter's number, from 0 to getNumberOfPages()-1. With pages {0, 2, 5}, filter
	 * page 2 fetches result page 5, and a number outside that range throws
	 * ArrayIndexOutOfBoundsException before the result is asked.
	 */
	public DSPage getPage(int pageNum) throws JRStopEngineException {
		return comm.getPage(pages[pageNum]);
	}

	/**
	 * Mapped the same way as getPage, so the fast-pass page and the normal page for one filter
	 * number come from the same result page.
	 */
	public DSPage getFastPassPage(int pageNum) throws JRStopEngineException {
		return comm.getFastPassPage(pages[pageNum]);
	}

	public InputStream getRecordBlock(int blockSize, int blockIndex) {
		return comm.getRecordBlock(blockSize, blockIndex);
	}

	public InputStream getIndexColumn(DbColDesc colDesc) {
		return comm.getIndexColumn(colDesc);
	}

	public InputStream getIndexColumn(int grpLeafIdx) {
		return comm.getIndexColumn(grpLeafIdx);
	}

	public InputStream getIndexPages(DbValue colValue) {
		return comm.getIndexPages(colValue);
	}

	/**
	 * Reports how many allowed pages lie below the count the wrapped result gives, so the filter's
	 * progress advances only as allowed pages are reached.
	 */
	public int getPageNum() {
		int laidOut = comm.getPageNum();
		int n = 0;
		// Relies on pages being ascending, because the loop stops at the first number not below
		// the result's count. With pages {0, 2, 5} and a count of 3, the numbers 0 and 2 pass, 5
		// stops the loop, and the filter reports 2.
		while (n < pages.length && pages[n] < laidOut)
			n++;
		return n;
	}

	public boolean isEngineFinished() {
		return comm.isEngineFinished();
	}

	public JDbBufferCursor getDbBuffer(int index) {
		return comm.getDbBuffer(index);
	}

	public int getSubIdx(DSTemplatible object) {
		return comm.getSubIdx(object);
	}

	public DSLeafGroup getGroupBranch(int subIndex, int iLeaf) {
		return comm.getGroupBranch(subIndex, iLeaf);
	}

	public Vector getLeafGroupIndexes(int index) {
		return comm.getLeafGroupIndexes(index);
	}

	public DSLeafGroup[][] getAllGroupBranch(int subindx) {
		return comm.getAllGroupBranch(subindx);
	}

	public DSPage getDrillDownPage(int subIndex, int recordId, int pagebeg, short objectTemplateIndex, int subP, JRObjectResult currentResult) throws JRStopEngineException {
		return comm.getDrillDownPage(subIndex, recordId, pagebeg, objectTemplateIndex, subP, currentResult);
	}

	public DSPage getDrillDownPage(int subIndex, int recordId, int pagebeg, short objectTemplateIndex, int subP) throws JRStopEngineException {
		return comm.getDrillDownPage(subIndex, recordId, pagebeg, objectTemplateIndex, subP);
	}

	public DSPage getDrillDownPage(int subIndex, int recordId, int pagebeg, short objectTemplateIndex, int subP, int groupPath, String leafPath, String exPath) throws JRStopEngineException {
		return comm.getDrillDownPage(subIndex, recordId, pagebeg, objectTemplateIndex, subP, groupPath, leafPath, exPath);
	}

	public DSPage getDrillDownPage(int subIndex, int recordId, int pagebeg, short objectTemplateIndex, int subP, int groupPath, String leafPath, String exPath, JRObjectResult currentResult) throws JRStopEngineException {
		return comm.getDrillDownPage(subIndex, recordId, pagebeg, objectTemplateIndex, subP, groupPath, leafPath, exPath, currentResult);
	}

	public InputStream getBlob(int subIdx, int fieldIndex, long id) {
		return comm.getBlob(subIdx, fieldIndex, id);
	}

	/**
	 * startIdx is passed on unchanged rather than mapped through pages, unlike the page arguments
	 * of getPage.
	 */
	public FindResult findNext(String pattern, int startIdx, boolean aloneSub, boolean orderRst) throws JRStopEngineException {
		return comm.findNext(pattern, startIdx, aloneSub, orderRst);
	}

	public FindResult findPrev(String pattern, int startIdx, boolean aloneSub, boolean orderRst) {
		return comm.findPrev(pattern, startIdx, aloneSub, orderRst);
	}

	public RandomInputable getContent() {
		return comm.getContent();
	}

	public void setResolution(int resolution) {
		comm.setResolution(resolution);
	}

	public int getResolution() {
		return comm.getResolution();
	}

	public int sizeOfRecord(int clientID) {
		return comm.sizeOfRecord(clientID);
	}

	public void makeChartDataset(int idx, DSChartDataset chart) {
		comm.makeChartDataset(idx, chart);
	}

	public void initFonts() throws IOException {
		comm.initFonts();
	}

	public void clearMem() {
		comm.clearMem();
	}

	/**
	 * Turns the result's link target back into the filter's numbering through indexOf, so a link
	 * into a page the user may not see yields -1 instead of a page number.
	 */
	public int getLinkedPage(int num) throws JRStopEngineException {
		return indexOf(comm.getLinkedPage(num));
	}

	public String getLinkedInfo(int num) {
		return comm.getLinkedInfo(num);
	}

	public Vector getLinkComms() {
		return comm.getLinkComms();
	}

	public Communicator getLinkedComm(int idx) {
		return comm.getLinkedComm(idx);
	}

	public Hashtable getParameterBuffer() {
		return comm.getParameterBuffer();
	}

	/**
	 * Counts the allowed pages only and does not consult the result's own total, unlike
	 * getTotalPageNumber, which is passed through.
	 */
	public int getPhysicalTotalPageNum() {
		return pages.length;
	}

	public Locale getLocale() {
		return comm.getLocale();
	}

	public String getEncoding() {
		return comm.getEncoding();
	}

	public TimeZone getTimeZone() {
		return comm.getTimeZone();
	}

	/**
	 * The filter number is translated as in getPage before the result is asked.
	 */
	public boolean chartInDirtyPages(int pageNum) {
		return comm.chartInDirtyPages(pages[pageNum]);
	}

	public DSTOC getDSTOC() {
		return comm.getDSTOC();
	}

	public int getNumberOfPages() {
		return pages.length;
	}

	/**
	 * Printing uses filter indexes as well, so a print job sees only the allowed pages, in
	 * ascending order. An index past the array throws ArrayIndexOutOfBoundsException, a subclass
	 * of the declared IndexOutOfBoundsException.
	 */
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		return comm.getPageFormat(pages[pageIndex]);
	}

	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		return comm.getPrintable(pages[pageIndex]);
	}

	public Hashtable getparamsSting() {
		return comm.getparamsSting();
	}

	public boolean isMain(int clientID) {
		return comm.isMain(clientID);
	}

	public boolean isBeStopping() {
		return comm.isBeStopping();
	}

	public void setBeStopping(boolean stopping) {
		comm.setBeStopping(stopping);
	}

	public JFieldValueNLSManager getFieldNLSManager() {
		return comm.getFieldNLSManager();
	}

	public boolean isFinish() {
		return comm.isFinish();
	}

	public DirtyFieldInParagraphManager getDirtyFieldInParagraphLayoutManager() {
		return comm.getDirtyFieldInParagraphLayoutManager();
	}

	public void setDirtyFieldInParagraphLayoutManager(DirtyFieldInParagraphManager mgr) {
		comm.setDirtyFieldInParagraphLayoutManager(mgr);
	}

	public boolean isHighPrecision() {
		return comm.isHighPrecision();
	}

	public int getTotalPageNumber(int pageRegistryNumber) {
		return comm.getTotalPageNumber(pageRegistryNumber);
	}

	public int getFromEncoding() {
		return comm.getFromEncoding();
	}

	public int getToEncoding() {
		return comm.getToEncoding();
	}

	public int getTotalRecordsOfQuery(int subIndx, boolean hasParam) {
		return comm.getTotalRecordsOfQuery(subIndx, hasParam);
	}

	public boolean totalRecordsNull() {
		return comm.totalRecordsNull();
	}

	public Hashtable getFldSummaryInfo(int totalPagesID, int compVal) {
		return comm.getFldSummaryInfo(totalPagesID, compVal);
	}

	public Hashtable getChartSummaryInfo(int totalPagesID, int compVal) {
		return comm.getChartSummaryInfo(totalPagesID, compVal);
	}

	public void makeChartStringValue(DSChartDataset chart) {
		comm.makeChartStringValue(chart);
	}

	/**
	 * Returns the page security of the wrapped result as it is, because this filter keeps no ACL
	 * of its own, only the page array.
	 */
	public PageACL getPageACL() {
		return comm.getPageACL();
	}

	public List getListRunTimeInfo(int clientID, String infoName) {
		return comm.getListRunTimeInfo(clientID, infoName);
	}

	public JDbBufferData getFieldControlValueList(DSTemplatible control, String field) {
		return comm.getFieldControlValueList(control, field);
	}

	public LayoutRunTimeInfo getLayoutRunTimeInfo() {
		return comm.getLayoutRunTimeInfo();
	}

	public void setLayoutRunTimeInfo(LayoutRunTimeInfo runTimeInfo) {
		comm.setLayoutRunTimeInfo(runTimeInfo);
	}

	public ConditionalExportTimeInfo getExportTimeInfo() {
		return comm.getExportTimeInfo();
	}
}
