package jet.bean;

/**
 * Options of the export to text. A normal text file keeps the page layout; the other form
 * is the delimited data form. A resolution or character size of -1 lets the exporter take
 * it from the report.
 */
public class TextParameter {

	/**
	 * True by default. The options marked as of the delimited data form only concern the form used
	 * when this is false.
	 */
	private boolean normalTextFile = true;
	private boolean forMail = false;
	private boolean forWinExport = false;
	private boolean hasHeadFoot = true;
	private int resolution = -1;
	private int UDCHWidth = -1;
	private int UDCHHeight = -1;
	private boolean compress = false;
	/**
	 * With CSV true, a comma delimiter and no quote mark by default, the delimited form gives
	 * plain comma-separated CSV unless these are set.
	 */
	private boolean CSV = true;
	private String delimiter = ",";
	private String quoteMark = null;
	private boolean repeat = false;

	public TextParameter() {
	}

	public boolean isNormalTextFile() {
		return normalTextFile;
	}

	public void setNormalTextFile(boolean normalTextFile) {
		this.normalTextFile = normalTextFile;
	}

	public boolean IsForMail() {
		return forMail;
	}

	public void setForMail(boolean forMail) {
		this.forMail = forMail;
	}

	public boolean isForWinExport() {
		return forWinExport;
	}

	public void setForWinExport(boolean forWinExport) {
		this.forWinExport = forWinExport;
	}

	public boolean isHasHeadFoot() {
		return hasHeadFoot;
	}

	public void setHasHeadFoot(boolean hasHeadFoot) {
		this.hasHeadFoot = hasHeadFoot;
	}

	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public int getUDCHWidth() {
		return UDCHWidth;
	}

	public void setUDCHWidth(int UDCHWidth) {
		this.UDCHWidth = UDCHWidth;
	}

	public int getUDCHHeight() {
		return UDCHHeight;
	}

	public void setUDCHHeight(int UDCHHeight) {
		this.UDCHHeight = UDCHHeight;
	}

	public boolean isCompress() {
		return compress;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	/** Of the delimited data form: whether values are escaped as in CSV (quoted when they hold a delimiter, quote or line break). */
	public boolean isCSV() {
		return CSV;
	}

	public void setCSV(boolean CSV) {
		this.CSV = CSV;
	}

	/** Of the delimited data form: what goes between the values of a line; null or "" for nothing. */
	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/** Of the delimited data form: what goes around each value; null or "" for nothing. */
	public String getQuoteMark() {
		return quoteMark;
	}

	public void setQuoteMark(String quoteMark) {
		this.quoteMark = quoteMark;
	}

	/** Of the delimited data form: whether an empty value repeats the value above it. */
	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}
}
