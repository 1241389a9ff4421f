package jet.bean;

import java.util.Vector;

/**
 * What a mail of a report carries: the formats the report is sent in, by format index (0 to
 * 11, as the mail exporter numbers them), a file name per format, the export options per
 * format, and other files to attach.
 */
public class MailInformation {

	/** Count of format indexes. */
	public static final int FORMAT_COUNT = 12;

	/**
	 * Every per-format array has FORMAT_COUNT slots, all false or null at first, and one format
	 * index reads the same slot in each of them.
	 */
	private boolean[] mailFormats = new boolean[FORMAT_COUNT];
	private String[] fileNames = new String[FORMAT_COUNT];
	private HtmlParameter[] htmlParameters = new HtmlParameter[FORMAT_COUNT];
	private TextParameter[] textParameters = new TextParameter[FORMAT_COUNT];
	private String filename;
	private String rstFileName;
	/**
	 * The vector passed in is kept itself, not a copy, so later changes by the caller show here.
	 */
	private Vector otherAttachedFile;
	private boolean archiveCompress = false;
	private boolean compressedRST = false;
	/**
	 * These options are held once, not per format index.
	 */
	private PDFParameter pdfParameters;
	private PSParameter psParameter;
	private RtfParameter rtfParameter;
	private ExcelParameter excelParameter;
	private XmlParameter xmlParameter;

	public MailInformation() {
	}

	/** @return whether the report is sent in the format of the index; false outside 0 to 11 */
	public boolean getMailFormat(int index) {
		// The index is checked before the array is read, so a bad index gives false instead of an
		// exception.
		return index >= 0 && index < FORMAT_COUNT && mailFormats[index];
	}

	public void setMailFormat(int index, boolean send) {
		// The setters do not check the index: one outside 0 to 11 throws
		// ArrayIndexOutOfBoundsException, while the getters return false or null.
		mailFormats[index] = send;
	}

	/** @return the file name of the format of the index, or null when none was set */
	public String getFileName(int index) {
		return index >= 0 && index < FORMAT_COUNT ? fileNames[index] : null;
	}

	public void setFileName(int index, String name) {
		fileNames[index] = name;
	}

	/** @return the file name shared by the formats that have none of their own */
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getRSTFileName() {
		return rstFileName;
	}

	public void setRSTFileName(String rstFileName) {
		this.rstFileName = rstFileName;
	}

	public Vector getOtherAttachedFile() {
		return otherAttachedFile;
	}

	public void setOtherAttachedFile(Vector files) {
		this.otherAttachedFile = files;
	}

	public boolean isArchiveCompress() {
		return archiveCompress;
	}

	public void setArchiveCompress(boolean archiveCompress) {
		this.archiveCompress = archiveCompress;
	}

	public boolean isCompressedRST() {
		return compressedRST;
	}

	public void setCompressedRST(boolean compressedRST) {
		this.compressedRST = compressedRST;
	}

	public HtmlParameter getHtmlParameter(int index) {
		return index >= 0 && index < FORMAT_COUNT ? htmlParameters[index] : null;
	}

	public void setHtmlParameter(int index, HtmlParameter parameter) {
		htmlParameters[index] = parameter;
	}

	public TextParameter getTextParameter(int index) {
		return index >= 0 && index < FORMAT_COUNT ? textParameters[index] : null;
	}

	public void setTextParameter(int index, TextParameter parameter) {
		textParameters[index] = parameter;
	}

	public PDFParameter getPDFParameters() {
		return pdfParameters;
	}

	public void setPDFParameters(PDFParameter parameter) {
		this.pdfParameters = parameter;
	}

	public PSParameter getPSParameter() {
		return psParameter;
	}

	public void setPSParameter(PSParameter parameter) {
		this.psParameter = parameter;
	}

	public RtfParameter getRtfParameter() {
		return rtfParameter;
	}

	public void setRtfParameter(RtfParameter parameter) {
		this.rtfParameter = parameter;
	}

	public ExcelParameter getExcelParameter() {
		return excelParameter;
	}

	public void setExcelParameter(ExcelParameter parameter) {
		this.excelParameter = parameter;
	}

	public XmlParameter getXmlParameter() {
		return xmlParameter;
	}

	public void setXmlParameter(XmlParameter parameter) {
		this.xmlParameter = parameter;
	}
}
