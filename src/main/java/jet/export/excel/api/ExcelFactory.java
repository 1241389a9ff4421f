package jet.export.excel.api;

import java.awt.Color;
import java.awt.Image;

import jet.export.excel.api.chart.ChartFactory;
import jet.export.excel.imp.xls.XlsFactory;
import jet.export.excel.imp.xlsx.XlsxFactory;

/**
 * Makes the workbook of an export and everything put on its sheets (cells, links, pictures,
 * shapes, places) in the objects of one file format.
 */
public abstract class ExcelFactory
{
	/**
	 * A factory of .xls (BIFF8) workbooks.
	 * @param tempPath the folder sheets are spilled to when more are open than the buffer holds
	 * @param bufferSize how many sheets are kept in memory
	 */
	public static ExcelFactory createXlsFactory(String tempPath, int bufferSize)
	{
		// Sheets beyond bufferSize are written under tempPath, so that folder must be writable.
		return new XlsFactory(tempPath, bufferSize);
	}

	/**
	 * A factory of .xlsx workbooks.
	 * @param tempPath the folder of the temporary files of the package
	 * @param config the limits of what is kept in memory, or null for the defaults
	 */
	public static ExcelFactory createXlsxFactory(String tempPath, PerformanceConfig config)
	{
		return new XlsxFactory(tempPath, config);
	}

	/** the workbook of this factory; every call returns the same one */
	public abstract ExcelWorkBook getWorkBook();

	/**
	 * The name is used as given, so it must already be one Excel accepts.
	 */
	public abstract ExcelWorkSheet createSheet(String sheetName);

	/** the cells of the top left and bottom right corners */
	public abstract LocInfo createLocInfo(int left, int top, int right, int bottom);

	public abstract BlankCell createBlankCell(int row, int col);

	public abstract LabelCell createLabelCell(int row, int col);

	public abstract NumberCell createNumberCell(int row, int col);

	public abstract FormulaCell createFormulaCell(int row, int col, String formula);

	/**
	 * @param link the URL, mail address, file, or place in the workbook (type 8)
	 * @param tip the text shown over the link, or null
	 */
	public abstract HyperLink createHyperLink(String link, String tip, int type);

	public abstract ExcelImageInfo createImageInfo(Image image);

	/** @param type 1 line, 2 rectangle, 3 oval, 4 arc, 30 round box */
	public abstract ExcelShapeInfo createShapeInfo(int type, LineStyle line);

	/** @param style the dash style: 0 solid, 2 dot, 6 dash, 8 long dash, ... */
	public abstract LineStyle createLineStyle(int style);

	/** a fill of the colour, or no fill for null */
	public abstract ColorFillInfo createColorFill(Color color);

	/**
	 * Each call makes a new page setup.
	 */
	public abstract PageInfoSetup creatPageInfoSetup();

	/** the factory of the charts of the workbook */
	public abstract ChartFactory getChartFactory();
}
