package jet.export.excel;

/**
 * A font of a workbook: the family Excel knows it by, and whether it is bold and italic.
 */
public class ExcelFontInfo {
	private String fontFamily;
	private boolean bold;
	private boolean italic;

	/**
	 * ExcelCache keeps one per name and style, so equal fonts share one object; this class has no
	 * equals of its own.
	 */
	public ExcelFontInfo(String fontFamily, boolean bold, boolean italic) {
		this.fontFamily = fontFamily;
		this.bold = bold;
		this.italic = italic;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}
}
