/*
 * Holds the options of an HTML export as independent flags, each with a getter and setter and no
 * checks between them; hyperlinks and page numbers start on and every other flag starts off.
 */
package jet.bean;

/**
 * Options of the export to HTML.
 */
public class HtmlParameter {

	private boolean hasHyperlink = true;
	private boolean hasPageNumber = true;
	private boolean absoluteFontSize = false;
	private boolean includeDrillDownFile = false;
	private boolean htmlMail = false;
	private boolean noMargin = false;
	private boolean exportAppletChart = false;
	private boolean exportToMultiFiles = false;
	private boolean embededCSS = false;
	private boolean dhtml = false;

	public HtmlParameter() {
	}

	/**
	 * Under JavaBeans naming, a has prefix is not a getter, so introspection sees hasHyperlink
	 * only as a write-only property through setHasHyperlink; the same holds for hasPageNumber.
	 */
	public boolean hasHyperlink() {
		return hasHyperlink;
	}

	public void setHasHyperlink(boolean hasHyperlink) {
		this.hasHyperlink = hasHyperlink;
	}

	public boolean hasPageNumber() {
		return hasPageNumber;
	}

	public void setHasPageNumber(boolean hasPageNumber) {
		this.hasPageNumber = hasPageNumber;
	}

	public boolean isAbsoluteFontSize() {
		return absoluteFontSize;
	}

	/**
	 * Under JavaBeans naming this setter writes a property called isAbsoluteFontSize while the
	 * getter reads absoluteFontSize, so introspection does not pair them; the other setIs setters
	 * behave the same way.
	 */
	public void setIsAbsoluteFontSize(boolean absoluteFontSize) {
		this.absoluteFontSize = absoluteFontSize;
	}

	public boolean isIncludeDrillDownFile() {
		return includeDrillDownFile;
	}

	public void setIsIncludeDrillDownFile(boolean includeDrillDownFile) {
		this.includeDrillDownFile = includeDrillDownFile;
	}

	public boolean isHtmlMail() {
		return htmlMail;
	}

	public void setIsHtmlMail(boolean htmlMail) {
		this.htmlMail = htmlMail;
	}

	public boolean isNoMargin() {
		return noMargin;
	}

	public void setIsNoMargin(boolean noMargin) {
		this.noMargin = noMargin;
	}

	public boolean isExportAppletChart() {
		return exportAppletChart;
	}

	public void setIsExportAppletChart(boolean exportAppletChart) {
		this.exportAppletChart = exportAppletChart;
	}

	public boolean isExportToMultiFiles() {
		return exportToMultiFiles;
	}

	public void setIsExportToMultiFiles(boolean exportToMultiFiles) {
		this.exportToMultiFiles = exportToMultiFiles;
	}

	public boolean isEmbededCSS() {
		return embededCSS;
	}

	public void setEmbededCSS(boolean embededCSS) {
		this.embededCSS = embededCSS;
	}

	public boolean isDhtml() {
		return dhtml;
	}

	public void setDhtml(boolean dhtml) {
		this.dhtml = dhtml;
	}
}
