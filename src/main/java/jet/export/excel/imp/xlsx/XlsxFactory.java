/*
 * Builds the xlsx workbook and every object an exporter puts on its sheets, around the one
 * workbook made in the constructor. Cells, pictures, shapes, anchors and page setup are xlsx
 * classes, while links, line styles and colour fills are the BIFF writer's classes. The chart
 * factory is made on first use and then reused.
 */
package jet.export.excel.imp.xlsx;

import java.awt.Color;
import java.awt.Image;
import java.io.File;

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
import jet.export.excel.api.PerformanceConfig;
import jet.export.excel.api.chart.ChartFactory;
import jet.export.excel.imp.xls.ColorFillImp;
import jet.export.excel.imp.xls.HLink;
import jet.export.excel.imp.xls.LineStyleImp;
import jet.export.excel.imp.xlsx.chart.XlsxChartFactory;
import jet.export.excel.imp.xlsx.shapeprops.TwoCellAnchor;

/**
 * Makes an xlsx workbook and what goes on its sheets. Links, lines and colour fills are the
 * objects of the BIFF writer, which the xlsx parts read.
 */
public class XlsxFactory extends ExcelFactory
{
	/**
	 * Made once per factory and asked for every sheet, so all sheets come from this one workbook.
	 */
	private Workbook workbook;
	private ChartFactory chartFactory;

	/**
	 * @param tempPath the folder of the package's temporary files, or null for the working
	 *            directory
	 */
	public XlsxFactory(String tempPath, PerformanceConfig config)
	{
		workbook = new Workbook(tempPath == null ? null : new File(tempPath), config);
	}

	public ExcelWorkBook getWorkBook()
	{
		return workbook;
	}

	public ExcelWorkSheet createSheet(String sheetName)
	{
		return workbook.createSheet(sheetName);
	}

	public LocInfo createLocInfo(int left, int top, int right, int bottom)
	{
		// Left and right are columns and top and bottom are rows; the corner offsets stay 0 until
		// their setters are called.
		return new TwoCellAnchor(left, top, right, bottom);
	}

	public BlankCell createBlankCell(int row, int col)
	{
		// The column is narrowed to a short, so it must lie within 0 to 32767; the same holds for
		// the other cell makers.
		return new BlankCellImp(row, (short) col);
	}

	public LabelCell createLabelCell(int row, int col)
	{
		return new LabelCellImp(row, (short) col);
	}

	public NumberCell createNumberCell(int row, int col)
	{
		return new NumberCellImp(row, (short) col);
	}

	public FormulaCell createFormulaCell(int row, int col, String formula)
	{
		FormulaCellImp cell = new FormulaCellImp(row, (short) col);
		// The formula is set before the cell is returned, so this method never hands out a formula
		// cell without one.
		cell.setFormula(formula);
		return cell;
	}

	public HyperLink createHyperLink(String link, String tip, int type)
	{
		return new HLink(link, tip, type);
	}

	public ExcelImageInfo createImageInfo(Image image)
	{
		return new PictureShape(image);
	}

	public ExcelShapeInfo createShapeInfo(int type, LineStyle line)
	{
		return new SimpleShape(type, line);
	}

	public LineStyle createLineStyle(int style)
	{
		return new LineStyleImp(style);
	}

	public ColorFillInfo createColorFill(Color color)
	{
		return new ColorFillImp(color);
	}

	public PageInfoSetup creatPageInfoSetup()
	{
		return new PageInfoSetupImp();
	}

	public ChartFactory getChartFactory()
	{
		// Made lazily and kept, so every chart of the workbook shares one chart factory and the
		// global sheet it makes.
		if (chartFactory == null)
			chartFactory = new XlsxChartFactory();
		return chartFactory;
	}
}
