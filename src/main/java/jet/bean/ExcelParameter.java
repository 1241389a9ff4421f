package jet.bean;

/**
 * Options of the export to Excel.
 */
public class ExcelParameter {

	/**
	 * By default the xls format and shapes are on and every other flag is off; header and footer
	 * stay null until set.
	 */
	private boolean xlsFormat = true;
	private boolean columned = false;
	private boolean excelLayout = false;
	private boolean exportShape = true;
	private int wordWrapType = 0;
	private boolean shareLabel = false;
	private boolean printGridlines = false;
	private String printPageHeader = null;
	private String printPageFooter = null;

	public ExcelParameter() {
	}

	public boolean isXlsFormat() {
		return xlsFormat;
	}

	/**
	 * The setters only store the value; nothing checks one option against another, such as
	 * columned together with excel layout.
	 */
	public void setXlsFormat(boolean xlsFormat) {
		this.xlsFormat = xlsFormat;
	}

	/**
	 * Whether the workbook is laid out in columns (the columned export, which also writes .xlsx)
	 * rather than cell for cell as the pages stand.
	 */
	public boolean isColumned() {
		return columned;
	}

	public void setColumned(boolean columned) {
		this.columned = columned;
	}

	/**
	 * Whether the workbook is laid out as the pages stand, with the summaries as formulas over the
	 * cells they sum (the export of the first type); it goes before the other choices.
	 */
	public boolean isExcelLayout() {
		return excelLayout;
	}

	public void setExcelLayout(boolean excelLayout) {
		this.excelLayout = excelLayout;
	}

	public boolean isExportShape() {
		return exportShape;
	}

	public void setExportShape(boolean exportShape) {
		this.exportShape = exportShape;
	}

	public int getWordWrapType() {
		return wordWrapType;
	}

	public void setWordWrapType(int wordWrapType) {
		this.wordWrapType = wordWrapType;
	}

	public boolean isShareLabel() {
		return shareLabel;
	}

	public void setShareLabel(boolean shareLabel) {
		this.shareLabel = shareLabel;
	}

	public boolean isPrintGridlines() {
		return printGridlines;
	}

	public void setPrintGridlines(boolean printGridlines) {
		this.printGridlines = printGridlines;
	}

	public String getPrintPageHeader() {
		return printPageHeader;
	}

	public void setPrintPageHeader(String printPageHeader) {
		this.printPageHeader = printPageHeader;
	}

	public String getPrintPageFooter() {
		return printPageFooter;
	}

	public void setPrintPageFooter(String printPageFooter) {
		this.printPageFooter = printPageFooter;
	}
}
