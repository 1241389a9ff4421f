/*
 * Builds the BIFF8 implementation objects behind the export API around one Workbook made in the
 * constructor. Every sheet and the chart factory are tied to that workbook's global sheet, so
 * sheets, charts and their shared tables end up in the same file. Cells, links, shapes, lines,
 * fills and page setup are made as separate objects that the caller hands to a sheet.
 */
package jet.export.excel.imp.xls;

import java.awt.Color;
import java.awt.Image;

import jet.export.excel.api.BlankCell;
import jet.export.excel.api.ColorFillInfo;
import jet.export.excel.api.ExcelFactory;
import jet.export.excel.api.ExcelImageInfo;
import jet.export.excel.api.ExcelShapeInfo;
import jet.export.excel.api.ExcelWorkBook;
import jet.export.excel.api.ExcelWorkSheet;
import jet.export.excel.api.FormulaCell;
import jet.export.excel.api.HyperLink;
import jet.export.excel.api.LabelCell;
import jet.export.excel.api.LineStyle;
import jet.export.excel.api.LocInfo;
import jet.export.excel.api.NumberCell;
import jet.export.excel.api.PageInfoSetup;
import jet.export.excel.api.chart.ChartFactory;
import jet.export.excel.imp.xls.chartInfo.XlsChartFactory;
import jet.export.excel.imp.xls.objWrapper.BlankCellObj;
import jet.export.excel.imp.xls.objWrapper.FormulaCellObj;
import jet.export.excel.imp.xls.objWrapper.LabelCellObj;
import jet.export.excel.imp.xls.objWrapper.NumberCellObj;

/**
 * Makes a BIFF8 workbook and what goes on its sheets. Sheets beyond the buffer size are spilled
 * to the temporary folder.
 */
public class XlsFactory extends ExcelFactory
{
	/**
	 * One workbook per factory: getWorkBook always returns this same instance.
	 */
	private Workbook workbook;
	private ChartFactory chartFactory;

	public XlsFactory(String tempPath, int bufferSize)
	{
		// Workbook takes the buffer size first and the folder second, the reverse of this
		// constructor.
		workbook = new Workbook(bufferSize, tempPath);
	}

	public ExcelWorkBook getWorkBook()
	{
		return workbook;
	}

	public ExcelWorkSheet createSheet(String sheetName)
	{
		// The sheet gets the global sheet so it writes into the same workbook's shared records.
		Worksheet sheet = new Worksheet(workbook.getGlobalSheet());
		// With a null name the sheet keeps whatever name Worksheet gives it by default.
		if (sheetName != null)
			sheet.setSheetName(sheetName);
		return sheet;
	}

	public LocInfo createLocInfo(int left, int top, int right, int bottom)
	{
		return new LocInfoImp(left, top, right, bottom);
	}

	public BlankCell createBlankCell(int row, int col)
	{
		return new BlankCellObj(row, col);
	}

	public LabelCell createLabelCell(int row, int col)
	{
		return new LabelCellObj(row, col);
	}

	public NumberCell createNumberCell(int row, int col)
	{
		return new NumberCellObj(row, col);
	}

	public FormulaCell createFormulaCell(int row, int col, String formula)
	{
		return new FormulaCellObj(row, col, formula);
	}

	public HyperLink createHyperLink(String link, String tip, int type)
	{
		return new HLink(link, tip, type);
	}

	public ExcelImageInfo createImageInfo(Image image)
	{
		return new ImgInfo(image);
	}

	public ExcelShapeInfo createShapeInfo(int type, LineStyle line)
	{
		// ShapesInfo casts a non-null line to LineStyleImp, so the line must come from
		// createLineStyle or be null.
		return new ShapesInfo(type, line);
	}

	public LineStyle createLineStyle(int style)
	{
		return new LineStyleImp(style);
	}

	public ColorFillInfo createColorFill(Color color)
	{
		// ShapesInfo.setFill casts a colour fill to ColorFillImp, so fills passed to shapes should
		// come from here.
		return new ColorFillImp(color);
	}

	public PageInfoSetup creatPageInfoSetup()
	{
		return new Setup();
	}

	public ChartFactory getChartFactory()
	{
		// The chart factory is created on first use and then reused, and is bound to the same
		// global sheet as the sheets.
		if (chartFactory == null)
			chartFactory = new XlsChartFactory(workbook.getGlobalSheet());
		return chartFactory;
	}
}
