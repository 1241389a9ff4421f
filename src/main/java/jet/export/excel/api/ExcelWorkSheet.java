package jet.export.excel.api;

import jet.export.excel.api.chart.ChartInfo;

/**
 * A sheet of an Excel workbook: cells, pictures, shapes and charts placed on it, its column
 * widths and row heights, its page setup and window options.
 */
public interface ExcelWorkSheet
{
	void addCell(ExcelCell cell) throws DocumentException;

	/**
	 * The object is placed by its two corner cells plus pixel offsets into them; see LocInfo.
	 */
	void addImage(ExcelImageInfo imageInfo, LocInfo locInfo) throws DocumentException;

	void addShape(ExcelShapeInfo shapeInfo, LocInfo locInfo) throws DocumentException;

	void addChart(ChartInfo chartInfo, LocInfo locInfo) throws DocumentException;

	String getSheetName();

	/**
	 * Lookup by name ignores case, so names that differ only in case match the same sheet.
	 */
	void setSheetName(String sheetName);

	/** width in characters of the default font */
	void setColWidth(short col, double charWidth);

	/** height in points */
	void setRowHeight(int row, double height) throws DocumentException;

	void setPageInfo(PageInfoSetup setup);

	void setWindowsOption(WindowsOptions windowsOptions);
}
