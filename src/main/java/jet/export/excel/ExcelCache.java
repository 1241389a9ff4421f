package jet.export.excel;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;

import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSSubReport;
import jet.datastream.JRObjectResult;
import jet.export.excel.api.ExcelFactory;
import jet.export.util.CCUtil;
import jet.export.util.ExportCache;

/**
 * What an Excel export keeps for the fields and results of its reports: their colours, fonts,
 * borders, word wrap and whether they are exported, the names of sheets, columns and
 * functions in formulas, and the keys of containers on a page.
 */
public class ExcelCache extends ExportCache {
	/** the property names of the four border lines */
	private static final String[] BORDER_LINES = {"TopLine", "LeftLine", "BottomLine", "RightLine"};
	/** the names of the border line properties: top, left, bottom, right */
	public static final String[] BORDERLINENAME = BORDER_LINES;

	private boolean exportShape;
	private int communicatorCount;
	private int communicatorIndex;
	private boolean columned;
	private ExcelFactory excelFactory;
	private int wordWrapType;
	private int pjfVersion;
	private int curBeginPageNumber;
	private Hashtable fonts = new Hashtable();
	private Hashtable exported = new Hashtable();

	/**
	 * @param temporaryFolder where sheets are spilled, none for the default temporary folder
	 * @param format the kind of export, such as "excel2000"
	 * @param communicatorCount the count of reports exported together
	 */
	public ExcelCache(boolean exportShape, File temporaryFolder, String format, int communicatorCount) {
		// The superclass takes the folder as a path string; null leaves it its default.
		super(temporaryFolder == null ? null : temporaryFolder.getPath(), format);
		this.exportShape = exportShape;
		this.communicatorCount = communicatorCount;
	}

	/** starts on the report at the index; what was kept for results belongs to one report */
	public void reset(int communicatorIndex) {
		this.communicatorIndex = communicatorIndex;
		// Export flags are keyed by template and belong to one report; the font cache is kept
		// across reports.
		exported.clear();
	}

	public void setIsColumned(boolean columned) {
		this.columned = columned;
	}

	public void setExcelFactory(ExcelFactory excelFactory) {
		this.excelFactory = excelFactory;
	}

	/** 0 keeps the wrap of each field, 1 wraps no field, 2 wraps every field */
	public void setWordWrap(int wordWrapType) {
		this.wordWrapType = wordWrapType;
	}

	public boolean getWordWrap(DSField field) {
		// Types 1 and 2 override the field. Any other value reads the field's own WordWrap.
		if (wordWrapType == 1)
			return false;
		if (wordWrapType == 2)
			return true;
		return CCUtil.getBooleanPropertyByName(field, "WordWrap");
	}

	/** whether the wrap of the field is the same for every field of its template */
	public boolean canCacheWordWrap(DSField field) {
		// The forced modes never vary. In mode 0 the result can be cached only when no formula can
		// change WordWrap.
		return wordWrapType != 0 || !CCUtil.isChangeByFormularProperty(field, "WordWrap");
	}

	public void setPJFVersion(int pjfVersion) {
		this.pjfVersion = pjfVersion;
	}

	/** the number of the first page of the report being exported, counted over all reports */
	public void setCurBeginPageNumber(int curBeginPageNumber) {
		this.curBeginPageNumber = curBeginPageNumber;
	}

	/**
	 * The foreground, background (null for none) and border colours of a field; missing
	 * foreground and border colours are black.
	 */
	public Color[] getFieldColor(DSField field) {
		Color foreground = CCUtil.getColorPropertyByName(field, "Foreground");
		// Background stays null to mean no fill; only foreground and border fall back to black.
		Color border = CCUtil.getColorPropertyByName(field, "BorderColor");
		return new Color[] {foreground == null ? Color.black : foreground,
				CCUtil.getColorPropertyByName(field, "Background"), border == null ? Color.black : border};
	}

	/** the colour of the field's pattern, null when it has none */
	public Color getPatternColor(DSField field) {
		// Pattern style 0 means no pattern, so any pattern colour is ignored.
		if (CCUtil.getIntPropertyByName(field, "PatternStyle") == 0)
			return null;
		return CCUtil.getColorPropertyByName(field, "PatternColor");
	}

	/**
	 * The border styles of a field, top, left, bottom and right, as Excel numbers them (0 none,
	 * 1 thin, 3 dashed, 5 thick, 6 double, 7 dotted, 9 dash dot, 11 dash dot dot) from the
	 * report's (0 none, 1 solid, 2 dash, 3 dot, 4 dash dot, 5 dash dot dot, 6 double, 7 thick).
	 */
	public short[] getExcelBorderStyle(DSField field) {
		short[] styles = new short[4];
		for (int i = 0; i < 4; i++) {
			// Unknown values, 0 among them, map to no border.
			switch (CCUtil.getIntPropertyByName(field, BORDER_LINES[i])) {
				case 1:
					styles[i] = 1;
					break;
				case 2:
					styles[i] = 3;
					break;
				case 3:
					styles[i] = 7;
					break;
				case 4:
					styles[i] = 9;
					break;
				case 5:
					styles[i] = 11;
					break;
				case 6:
					styles[i] = 6;
					break;
				case 7:
					styles[i] = 5;
					break;
				default:
					styles[i] = 0;
			}
		}
		return styles;
	}

	/**
	 * The font Excel shows for a font of the report; the logical Java fonts become Arial, Times
	 * New Roman and Courier New.
	 */
	public ExcelFontInfo getExcelFontInfo(String fontName, boolean bold, boolean italic) {
		// The key reads as "Serif*true*false". A null name gives "null*...", a key apart from the
		// empty name, though both end up as Arial.
		String key = fontName + '*' + bold + '*' + italic;
		ExcelFontInfo info = (ExcelFontInfo) fonts.get(key);
		if (info == null) {
			String family = fontName;
			// The logical Java fonts are not real families, so they are replaced by concrete ones.
			if (family == null || family.length() == 0 || family.equalsIgnoreCase("default")
					|| family.equalsIgnoreCase("Dialog") || family.equalsIgnoreCase("SansSerif")
					|| family.equalsIgnoreCase("DialogInput"))
				family = "Arial";
			else if (family.equalsIgnoreCase("Serif"))
				family = "Times New Roman";
			else if (family.equalsIgnoreCase("Monospaced"))
				family = "Courier New";
			info = new ExcelFontInfo(family, bold, italic);
			fonts.put(key, info);
		}
		return info;
	}

	/**
	 * Whether the result goes into the workbook ("ExportToXLS", true when absent); the answer is
	 * kept for its template unless a formula changes it.
	 */
	public boolean isExport(JRObjectResult result) {
		Object template = result.getTemplate();
		// A result without a template is never cached, so it is read on every call.
		Boolean known = template == null ? null : (Boolean) exported.get(template);
		if (known != null)
			return known.booleanValue();
		boolean export = CCUtil.getExportToXLS(result);
		// Cached only when no formula can change ExportToXLS. Otherwise every result of the
		// template is read anew.
		if (template != null && CCUtil.canCacheToXls(result))
			exported.put(template, Boolean.valueOf(export));
		return export;
	}

	/** the key of a container on a page: its template and the page number */
	public Object getKey(JRObjectResult report, int pageNumber) {
		// List equality makes two keys with the same template and page equal, so they work as hash
		// keys.
		return Arrays.asList(new Object[] {report.getTemplate(), new Integer(pageNumber)});
	}

	/**
	 * The name of the sheet of the number (1 for the first), in double quotes: the given name for
	 * the first sheet and the name with the sheet's number after it for the others, "Sheet" with the number
	 * without a name. Characters Excel refuses in sheet names become '_'; names are cut to 31.
	 */
	public String getSheetName(String sheetName, int index) {
		String name;
		// The name without a given sheet name is not cut; index 3 gives "Sheet3".
		if (sheetName == null || sheetName.length() == 0)
			name = "Sheet" + index;
		else {
			String suffix = index == 1 ? "" : String.valueOf(index);
			// Excel refuses [ ] : * ? / and \ in sheet names.
			name = sheetName.replaceAll("[\\[\\]:*?/\\\\]", "_");
			// Room is kept for the suffix. A 35-character name as sheet 12 keeps 29 characters
			// plus "12", 31 in all.
			if (name.length() + suffix.length() > 31)
				name = name.substring(0, 31 - suffix.length());
			name += suffix;
		}
		// readySheetNameForFormulaAndLink takes these double quotes off again.
		return '"' + name + '"';
	}

	/** a sheet name as formulas and links refer to it: in single quotes, inner quotes doubled */
	public String readySheetNameForFormulaAndLink(String sheetName) {
		// Strips the double quotes getSheetName adds. The length check keeps a lone quote
		// character from making substring(1, 0) throw.
		if (sheetName.length() > 1 && sheetName.startsWith("\"") && sheetName.endsWith("\""))
			sheetName = sheetName.substring(1, sheetName.length() - 1);
		StringBuffer buf = new StringBuffer(sheetName.length() + 2);
		buf.append('\'');
		for (int i = 0; i < sheetName.length(); i++) {
			char c = sheetName.charAt(i);
			buf.append(c);
			// An inner quote is doubled: it's becomes 'it''s'.
			if (c == '\'')
				buf.append('\'');
		}
		return buf.append('\'').toString();
	}

	/** the letters of a column counted from 0: A to Z, then AA, AB and on */
	public String getExcelColumn(int col) {
		StringBuffer buf = new StringBuffer(3);
		// Bijective base 26, with no zero digit: col 0 gives A, 25 Z, 26 AA, 27 AB, 701 ZZ, 702
		// AAA. A negative col gives "".
		for (int n = col + 1; n > 0; n = (n - 1) / 26)
			buf.insert(0, (char) ('A' + (n - 1) % 26));
		return buf.toString();
	}

	/**
	 * The Excel function of a summary function of the report, null when Excel has none: the
	 * deviations and variances are DEVSQ1 (population deviation), DEVSQ2 (deviation), DEVSQ3
	 * (population variance) and DEVSQ4 (variance), which the formula writer expands.
	 */
	public String getExcelFunction(String function) {
		// Names match without regard to case, and Avg is taken as Average.
		if (function == null)
			return null;
		if (function.equalsIgnoreCase("Sum"))
			return "SUM";
		if (function.equalsIgnoreCase("Count"))
			return "COUNT";
		if (function.equalsIgnoreCase("Min"))
			return "MIN";
		if (function.equalsIgnoreCase("Max"))
			return "MAX";
		if (function.equalsIgnoreCase("Average") || function.equalsIgnoreCase("Avg"))
			return "AVERAGE";
		if (function.equalsIgnoreCase("PopulationStdDev"))
			return "DEVSQ1";
		if (function.equalsIgnoreCase("StdDev"))
			return "DEVSQ2";
		if (function.equalsIgnoreCase("PopulationVariance"))
			return "DEVSQ3";
		if (function.equalsIgnoreCase("Variance"))
			return "DEVSQ4";
		return null;
	}

	/** the letters of a column counted from 0, as formulas name it */
	public String numToStr(int col) {
		return getExcelColumn(col);
	}

	/** whether the container is a subreport that goes on a sheet of its own */
	public boolean isSplit(DSContainer container) {
		// Only subreports can go on a sheet of their own; other containers never split.
		return container instanceof DSSubReport && CCUtil.getBooleanPropertyByName(container, "OnNewSheet");
	}

	/**
	 * A link to a place in the workbook: the rows from the row given (0 taken as the first) on
	 * the sheet of the name, as "'sheet'!r:r".
	 */
	public String getLinkString(String sheetName, int row) {
		// Rows here count from 1. Row 5 on the sheet named Data gives 'Data'!5:5.
		if (row == 0)
			row = 1;
		return readySheetNameForFormulaAndLink(sheetName) + '!' + row + ':' + row;
	}

	/**
	 * The Excel number format of a number format of the report: its positive part with the
	 * prefix and suffix of the locale's format (such as a currency sign) put in quotes, a percent
	 * sign left as it is, since Excel scales by it too.
	 */
	public String checkFormat(String format, String prefix, String suffix) {
		// Only the positive part before ';' is kept; the negative and zero parts are dropped.
		int semi = format.indexOf(';');
		// Java's quote marks are removed, so literal text quoted in the pattern loses its quotes.
		String core = (semi >= 0 ? format.substring(0, semi) : format).replaceAll("'", "");
		// The affixes are cut off and put back quoted: "$#,##0.00" with prefix "$" gives
		// "$"#,##0.00 with the $ in double quotes.
		if (prefix != null && prefix.length() > 0 && core.startsWith(prefix))
			core = core.substring(prefix.length());
		if (suffix != null && suffix.length() > 0 && core.endsWith(suffix))
			core = core.substring(0, core.length() - suffix.length());
		return quoteAffix(prefix) + core.trim() + quoteAffix(suffix);
	}

	private static String quoteAffix(String affix) {
		if (affix == null || affix.length() == 0)
			return "";
		// A percent sign stays bare so that Excel scales by 100, as the report's format does.
		if (affix.equals("%"))
			return affix;
		// Inner double quotes are dropped, since they would end Excel's quoted literal.
		return '"' + affix.replaceAll("\"", "") + '"';
	}

	public void clear() {
		// The superclass cache is cleared as well; the settings made by the setters stay.
		super.clear();
		fonts.clear();
		exported.clear();
	}
}
