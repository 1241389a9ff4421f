package jet.ie;

import com.mirevo.util.JRLog;

import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.datastream.CommFinder;
import jet.datastream.Communicator;
import jet.datastream.DSChartDataset;
import jet.datastream.DSDataStreamable;
import jet.datastream.DSLeafGroup;
import jet.datastream.DSPage;
import jet.datastream.DSTOC;
import jet.datastream.DSTemplatible;
import jet.datastream.DataStream;
import jet.datastream.DirtyFieldInParagraphManager;
import jet.datastream.FindResult;
import jet.datastream.JRObjectResult;
import jet.datastream.ReportHeaderInfo;
import jet.datastream.VersionedDataInput;
import jet.datastream.chartConditionFC.cache.ConditionalExportTimeInfo;
import jet.ie.io.RAStreamInput;
import jet.report.JRObjectTemplate;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptReportPanel;
import jet.rptengine.LayoutRunTimeInfo;
import jet.security.PageACL;
import jet.util.JFieldValueNLSManager;
import jet.util.RandomInputable;
import jet.util.TreeIterater;

/**
 * The communicator of a result read back from a result file (.rst, written by RSTExporter)
 * rather than from a running engine. The viewer skips its toolkit check for it and the XML
 * output exports its pages as the file holds them.
 *
 * The file is the header RSTExporter writes (version, catalog, report, locale, the report and
 * attachment infos, the content length) and the content that writeContent writes: the page
 * count, the paper and printable areas, the evaluation flag, then each page as its number, its
 * length and the bytes DSPage.write gives. A zipped file holds the same bytes as its one entry.
 * The result objects of a page name their templates by index, so the report the result was run
 * from is set (setReport) before the pages are read; its templates are numbered in the order
 * the engine numbers them.
 */
public class PJFCommunicator implements Communicator {

	private String catalog;
	private String reportName;
	private Locale locale = Locale.getDefault();
	private Vector reportInfos = new Vector();
	private Vector attachInfos = new Vector();

	private byte[] content;
	private Hashtable pageBytes = new Hashtable();
	private int pageCount;

	private ReportHeaderInfo headerInfo = new ReportHeaderInfo();
	private Hashtable templates = new Hashtable();
	private PJFDataStream dataStream = new PJFDataStream(this);
	private int resolution = 96;
	private CommFinder finder = new CommFinder();
	private DirtyFieldInParagraphManager dirtyFieldManager;
	private LayoutRunTimeInfo layoutRunTimeInfo;
	private boolean beStopping;
	private boolean preDefinedCol;

	/** Reads the result file, zipped or not. */
	public PJFCommunicator(String fileName) throws IOException, VersionException {
		InputStream in = new BufferedInputStream(new FileInputStream(fileName));
		try {
			in.mark(4);
			// Zip files start with the bytes "PK". mark and reset let the two bytes be read again
			// as the header when the file is not zipped.
			boolean zipped = in.read() == 'P' && in.read() == 'K';
			in.reset();
			if (zipped) {
				ZipInputStream zip = new ZipInputStream(in);
				// getNextEntry places the stream at the data of the first entry; only that entry
				// is read.
				if (zip.getNextEntry() == null)
					throw new VersionException("The result file " + fileName + " is empty");
				in = zip;
			}
			readFile(new DataInputStream(in));
		} finally {
			// Closing the zip stream also closes the file stream under it.
			in.close();
		}
	}

	/** Reads a result file from a stream that is at its start; the stream is not closed. */
	public PJFCommunicator(InputStream in) throws IOException, VersionException {
		readFile(new DataInputStream(in));
	}

	private void readFile(DataInputStream in) throws IOException, VersionException {
		String version = in.readUTF();
		// The version is checked before anything else, since the layout after it may differ in
		// another version.
		if (!RSTExporter.VERSION.equals(version))
			throw new VersionException("Not a result file of version " + RSTExporter.VERSION + ": " + version);
		catalog = in.readUTF();
		reportName = in.readUTF();
		String loc = in.readUTF();
		// An empty locale keeps the default one.
		if (loc.length() > 0)
			locale = toLocale(loc);
		readInfos(in, reportInfos);
		readInfos(in, attachInfos);
		long length = in.readLong();
		// The whole content is kept, so getContent can hand back the bytes writeContent wrote.
		content = new byte[(int) length];
		in.readFully(content);
		readContent(new DataInputStream(new ByteArrayInputStream(content)));
	}

	private static void readInfos(DataInput in, Vector infos) throws IOException {
		int n = in.readInt();
		for (int i = 0; i < n; i++)
			infos.addElement(in.readUTF());
	}

	private void readContent(DataInput in) throws IOException {
		pageCount = in.readInt();
		headerInfo.setPaperArea(readRect(in));
		headerInfo.setPrintableArea(readRect(in));
		headerInfo.setEvaluationFlag(in.readInt());
		for (int i = 0; i < pageCount; i++) {
			// Pages are kept as bytes and decoded only when asked for, under the number written
			// with them.
			int pageNum = in.readInt();
			byte[] b = new byte[in.readInt()];
			in.readFully(b);
			pageBytes.put(new Integer(pageNum), b);
		}
	}

	private static Rectangle readRect(DataInput in) throws IOException {
		if (!in.readBoolean())
			return null;
		return new Rectangle(in.readInt(), in.readInt(), in.readInt(), in.readInt());
	}

	private static void writeRect(DataOutput out, Rectangle r) throws IOException {
		out.writeBoolean(r != null);
		if (r != null) {
			out.writeInt(r.x);
			out.writeInt(r.y);
			out.writeInt(r.width);
			out.writeInt(r.height);
		}
	}

	private static Locale toLocale(String s) {
		// A limit of 3 leaves the variant whole: "en_US_A_B" gives the variant "A_B".
		String[] parts = s.split("_", 3);
		if (parts.length == 1)
			return new Locale(parts[0]);
		if (parts.length == 2)
			return new Locale(parts[0], parts[1]);
		return new Locale(parts[0], parts[1], parts[2]);
	}

	/**
	 * The content of a result file for a finished result: the page count, the areas and the
	 * evaluation flag of the main report, then the pages 1 to getPageNum, each as its number,
	 * its length and its bytes.
	 */
	public static void writeContent(Communicator comm, DataOutput out) throws IOException, JRStopEngineException {
		// waitFinished comes first, so the page count and the pages are final.
		comm.waitFinished();
		int count = comm.getPageNum();
		ReportHeaderInfo rhi = comm.getHeaderInfo(0);
		out.writeInt(count);
		writeRect(out, rhi == null ? null : rhi.getPaperArea());
		writeRect(out, rhi == null ? null : rhi.getPrintableArea());
		out.writeInt(rhi == null ? 0 : rhi.getEvaluationFlag());
		for (int i = 1; i <= count; i++) {
			DSPage page = comm.getPage(i);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			// A missing page is written as a single 0, so every number from 1 to count still has
			// an entry.
			if (page != null)
				page.write(data);
			else
				data.writeInt(0);
			data.flush();
			// Number, length, bytes: the order readContent reads.
			out.writeInt(i);
			out.writeInt(bytes.size());
			out.write(bytes.toByteArray());
		}
	}

	/**
	 * The report the result was run from: its templates get the indexes the engine gave them
	 * (tree order, the report panel itself left out), so the result objects find theirs.
	 */
	public void setReport(JetRptReportPanel report) {
		// A new table, so a second call drops the templates of the first.
		templates = new Hashtable();
		TreeIterater it = new TreeIterater();
		it.reset(report, false);
		short idx = 0;
		JetObject object;
		while ((object = (JetObject) it.next()) != null) {
			// Only object templates and group panels take an index; other templatables are passed
			// over without using one.
			if (!(object instanceof DSTemplatible) || object instanceof JetRptReportPanel)
				continue;
			if (object instanceof JRObjectTemplate) {
				((JRObjectTemplate) object).setTemplateIndex(idx);
				templates.put(new Short(idx++), object);
			} else if (object instanceof JetRptGroupPanel) {
				((JetRptGroupPanel) object).setTemplateIndex(idx);
				templates.put(new Short(idx++), object);
			}
		}
	}

	public String getCatalogName() {
		return catalog;
	}

	public String getReportName() {
		return reportName;
	}

	public Vector getReportInfos() {
		return reportInfos;
	}

	public Vector getReportAttachInfos() {
		return attachInfos;
	}

	/** The stream of the pages, as DSPage asks its owner for the areas and the communicator. */
	static class PJFDataStream extends DataStream {
		PJFDataStream(PJFCommunicator comm) {
			super(comm, 0);
		}

		public DSPage getPage(int pageNum) throws IOException {
			return ((PJFCommunicator) communicator).readPage(pageNum);
		}
	}

	DSPage readPage(int pageNum) throws IOException {
		byte[] b = (byte[]) pageBytes.get(new Integer(pageNum));
		if (b == null)
			return null;
		DSPage page = new DSPage(dataStream, pageNum);
		try {
			// Each call decodes a new page from the kept bytes.
			page.read(new VersionedDataInput(new ByteArrayInputStream(b), 0), dataStream);
		} catch (JRStopEngineException e) {
			// A stop while reading becomes an IOException; getPage then logs it and gives an empty
			// page.
			throw new IOException("reading page " + pageNum + " stopped");
		}
		return page;
	}

	// ------------------------------------------------------------ Communicator

	public boolean isFastPass() {
		return false;
	}

	public boolean isPreDefinedCol() {
		return preDefinedCol;
	}

	public void setPreDefinedCol(boolean preDefinedCol) {
		this.preDefinedCol = preDefinedCol;
	}

	/** The file holds a finished result. */
	public void waitFinished() {
	}

	public ReportHeaderInfo getHeaderInfo(int idx) {
		// A result file holds the main report only, index 0.
		return idx == 0 ? headerInfo : null;
	}

	public Hashtable getTemplates(int idx) {
		return idx == 0 ? templates : new Hashtable();
	}

	public DSDataStreamable getDataStream(DSDataStreamable ancestorRt, int idx) {
		return idx == 0 ? dataStream : null;
	}

	public DSDataStreamable getDataStream(int idx) throws JRStopEngineException {
		return idx == 0 ? dataStream : null;
	}

	/** The page of the number, 1 to getPageNum; null for any other number. */
	public DSPage getPage(int pageNum) throws JRStopEngineException {
		// While stopping, a page the file holds is still served; only other numbers throw.
		if (beStopping && !pageBytes.containsKey(new Integer(pageNum)))
			throw new JRStopEngineException();
		try {
			return readPage(pageNum);
		} catch (IOException e) {
			if (JRLog.isError(2))
				JRLog.error(2, e);
			// A page that fails to decode gives an empty page rather than an exception.
			return new DSPage(dataStream, pageNum);
		}
	}

	public DSPage getFastPassPage(int pageNum) throws JRStopEngineException {
		return getPage(pageNum);
	}

	/** A result file holds pages only: no record blocks, indexes or blobs. */
	public InputStream getRecordBlock(int blockSize, int blockIndex) {
		return null;
	}

	public InputStream getIndexColumn(DbColDesc colDesc) {
		return null;
	}

	public InputStream getIndexColumn(int grpLeafIdx) {
		return null;
	}

	public InputStream getIndexPages(DbValue colValue) {
		return null;
	}

	public int getPageNum() {
		return pageCount;
	}

	public boolean isEngineFinished() {
		return true;
	}

	public JDbBufferCursor getDbBuffer(int index) {
		return null;
	}

	public int getSubIdx(DSTemplatible object) {
		// contains tests the values of the table, so an object numbered by setReport belongs to
		// the main report, 0, and any other gives -1.
		return templates.contains(object) ? 0 : -1;
	}

	public DSLeafGroup getGroupBranch(int subIndex, int iLeaf) {
		return null;
	}

	public Vector getLeafGroupIndexes(int index) {
		return new Vector();
	}

	public DSLeafGroup[][] getAllGroupBranch(int subindx) {
		return new DSLeafGroup[0][];
	}

	/** Drilling down needs the data of the run, which a result file does not keep. */
	public DSPage getDrillDownPage(int subIndex, int recordId, int pagebeg, short objectTemplateIndex, int subP,
			JRObjectResult currentResult) throws JRStopEngineException {
		return null;
	}

	public DSPage getDrillDownPage(int subIndex, int recordId, int pagebeg, short objectTemplateIndex, int subP)
			throws JRStopEngineException {
		return null;
	}

	public DSPage getDrillDownPage(int subIndex, int recordId, int pagebeg, short objectTemplateIndex, int subP,
			int groupPath, String leafPath, String exPath) throws JRStopEngineException {
		return null;
	}

	public DSPage getDrillDownPage(int subIndex, int recordId, int pagebeg, short objectTemplateIndex, int subP,
			int groupPath, String leafPath, String exPath, JRObjectResult currentResult)
			throws JRStopEngineException {
		return null;
	}

	public InputStream getBlob(int subIdx, int fieldIndex, long id) {
		return null;
	}

	public FindResult findNext(String pattern, int startIdx, boolean aloneSub, boolean orderRst)
			throws JRStopEngineException {
		return finder.findNext(this, pattern, startIdx, aloneSub, orderRst);
	}

	public FindResult findPrev(String pattern, int startIdx, boolean aloneSub, boolean orderRst) {
		return finder.findPrev(this, pattern, startIdx, aloneSub, orderRst);
	}

	/** The content of the file: what writeContent wrote. */
	public RandomInputable getContent() {
		try {
			return new RAStreamInput(new ByteArrayInputStream(content), content.length);
		} catch (IOException e) {
			return null;
		}
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public int getResolution() {
		return resolution;
	}

	public int sizeOfRecord(int clientID) {
		return 0;
	}

	public void makeChartDataset(int idx, DSChartDataset chart) {
	}

	public void initFonts() throws IOException {
	}

	public void clearMem() {
		// After this getPage gives null for every page. Content is set to an empty array rather
		// than null, so getContent still works.
		pageBytes.clear();
		content = new byte[0];
		pageCount = 0;
	}

	public int getLinkedPage(int num) throws JRStopEngineException {
		return -1;
	}

	public String getLinkedInfo(int num) {
		return null;
	}

	public Vector getLinkComms() {
		return null;
	}

	public Communicator getLinkedComm(int idx) {
		return null;
	}

	public Hashtable getParameterBuffer() {
		return new Hashtable();
	}

	public int getPhysicalTotalPageNum() {
		return pageCount;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getEncoding() {
		return null;
	}

	public TimeZone getTimeZone() {
		return TimeZone.getDefault();
	}

	public boolean chartInDirtyPages(int pageNum) {
		return false;
	}

	public DSTOC getDSTOC() {
		return headerInfo.getTOC();
	}

	public int getNumberOfPages() {
		return getPhysicalTotalPageNum();
	}

	/** The paper of the report, 0 based like a Pageable's pages. */
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		// pageIndex counts from 0 here but getPage counts from 1, as getPrintable adds 1.
		if (pageIndex < 0 || pageIndex >= pageCount)
			throw new IndexOutOfBoundsException("No page " + pageIndex);
		PageFormat pf = new PageFormat();
		Rectangle paperArea = dataStream.getPageArea();
		Rectangle printable = dataStream.getPrintableArea();
		if (paperArea != null) {
			Paper paper = new Paper();
			// The areas are in pixels at the resolution and Paper wants points, 72 to the inch. At
			// 96, 816 by 1056 pixels gives 612 by 792 points.
			double scale = 72.0 / resolution;
			paper.setSize(paperArea.width * scale, paperArea.height * scale);
			// With no printable area, the whole paper is printable.
			Rectangle r = printable == null ? paperArea : printable;
			paper.setImageableArea(r.x * scale, r.y * scale, r.width * scale, r.height * scale);
			pf.setPaper(paper);
		}
		return pf;
	}

	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		if (pageIndex < 0 || pageIndex >= pageCount)
			throw new IndexOutOfBoundsException("No page " + pageIndex);
		try {
			return getPage(pageIndex + 1);
		} catch (JRStopEngineException e) {
			// Printable and Pageable methods cannot throw the checked exception, so a stop becomes
			// an index exception.
			throw new IndexOutOfBoundsException("The task has been cancelled");
		}
	}

	public Hashtable getparamsSting() {
		return new Hashtable();
	}

	public boolean isMain(int clientID) {
		return clientID == 0;
	}

	public boolean isBeStopping() {
		return beStopping;
	}

	public void setBeStopping(boolean stopping) {
		beStopping = stopping;
	}

	public JFieldValueNLSManager getFieldNLSManager() {
		return null;
	}

	public boolean isFinish() {
		return true;
	}

	public DirtyFieldInParagraphManager getDirtyFieldInParagraphLayoutManager() {
		return dirtyFieldManager;
	}

	public void setDirtyFieldInParagraphLayoutManager(DirtyFieldInParagraphManager mgr) {
		dirtyFieldManager = mgr;
	}

	public boolean isHighPrecision() {
		return false;
	}

	public int getTotalPageNumber(int pageRegistryNumber) {
		return pageCount;
	}

	public int getFromEncoding() {
		return 0;
	}

	public int getToEncoding() {
		return 0;
	}

	public int getTotalRecordsOfQuery(int subIndx, boolean hasParam) {
		return -1;
	}

	public boolean totalRecordsNull() {
		return true;
	}

	public Hashtable getFldSummaryInfo(int totalPagesID, int compVal) {
		return null;
	}

	public Hashtable getChartSummaryInfo(int totalPagesID, int compVal) {
		return null;
	}

	public void makeChartStringValue(DSChartDataset chart) {
	}

	public PageACL getPageACL() {
		return null;
	}

	public List getListRunTimeInfo(int clientID, String infoName) {
		return null;
	}

	public JDbBufferData getFieldControlValueList(DSTemplatible control, String field) {
		return null;
	}

	public LayoutRunTimeInfo getLayoutRunTimeInfo() {
		return layoutRunTimeInfo;
	}

	public void setLayoutRunTimeInfo(LayoutRunTimeInfo runTimeInfo) {
		layoutRunTimeInfo = runTimeInfo;
	}

	public ConditionalExportTimeInfo getExportTimeInfo() {
		return null;
	}
}
