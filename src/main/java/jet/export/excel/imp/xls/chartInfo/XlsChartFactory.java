/*
 * Hands out every building block of a chart for one workbook: charts, areas, titles, legends,
 * axes, fonts, fills, chart types and series. Each object that uses colours or fonts gets the same
 * GlobalWorksheet, through which those colours and fonts are registered and indexed, so every part
 * made here belongs to this factory's workbook. The factory keeps no other state, and each call
 * returns a new object. The class it picks decides which records the chart later writes.
 */
package jet.export.excel.imp.xls.chartInfo;

import java.awt.Color;

import jet.export.excel.api.ColorFillInfo;
import jet.export.excel.api.ExcelFont;
import jet.export.excel.api.GradientInfo;
import jet.export.excel.api.LineStyle;
import jet.export.excel.api.PatternFillInfo;
import jet.export.excel.api.chart.Area3DType;
import jet.export.excel.api.chart.AreaType;
import jet.export.excel.api.chart.BarColumn3DType;
import jet.export.excel.api.chart.BarColumn3DTypeSeriesInfo;
import jet.export.excel.api.chart.BarColumnType;
import jet.export.excel.api.chart.BubbleType;
import jet.export.excel.api.chart.BubbleTypeSeriesInfo;
import jet.export.excel.api.chart.CatAxisInfo;
import jet.export.excel.api.chart.ChartAreaInfo;
import jet.export.excel.api.chart.ChartFactory;
import jet.export.excel.api.chart.ChartFloorInfo;
import jet.export.excel.api.chart.ChartInfo;
import jet.export.excel.api.chart.ChartPlotAreaInfo;
import jet.export.excel.api.chart.ChartWallInfo;
import jet.export.excel.api.chart.ComboChartInfo;
import jet.export.excel.api.chart.DoughnutType;
import jet.export.excel.api.chart.DoughnutTypeSeriesInfo;
import jet.export.excel.api.chart.LabelInfo;
import jet.export.excel.api.chart.LegendInfo;
import jet.export.excel.api.chart.Line3DType;
import jet.export.excel.api.chart.LineType;
import jet.export.excel.api.chart.LineTypeSeriesInfo;
import jet.export.excel.api.chart.MarkInfo;
import jet.export.excel.api.chart.Pie3DType;
import jet.export.excel.api.chart.PieTypeSeriesInfo;
import jet.export.excel.api.chart.RadarType;
import jet.export.excel.api.chart.RadarTypeSeriesInfo;
import jet.export.excel.api.chart.ScatterType;
import jet.export.excel.api.chart.ScatterTypeSeriesInfo;
import jet.export.excel.api.chart.Series1VInfo;
import jet.export.excel.api.chart.SeriesAxisInfo;
import jet.export.excel.api.chart.TitleInfo;
import jet.export.excel.api.chart.TypeInfo;
import jet.export.excel.api.chart.ValAxisInfo;
import jet.export.excel.imp.xls.ChartFont;
import jet.export.excel.imp.xls.ColorFillImp;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.GradientFillImp;
import jet.export.excel.imp.xls.LineStyleImp;
import jet.export.excel.imp.xls.PatternFillImp;

/**
 * Makes the charts of a BIFF8 workbook, with the limits of its format: 255 series, 32000 data
 * points in a chart and in a 2D series, 4000 in a 3D series.
 */
public class XlsChartFactory implements ChartFactory
{
	/**
	 * Shared by every object made here; the factory never replaces it.
	 */
	private GlobalWorksheet worksheet;

	public XlsChartFactory(GlobalWorksheet worksheet)
	{
		this.worksheet = worksheet;
	}

	public ChartInfo createSingleChart(TypeInfo type)
	{
		// A single chart is made like a combo chart whose primary flag is true.
		return new ChartInfoImp(type, worksheet, true);
	}

	public ComboChartInfo createComboChart(TypeInfo type, boolean primary)
	{
		// The same ChartInfoImp serves both kinds of chart; only the primary flag differs.
		return new ChartInfoImp(type, worksheet, primary);
	}

	public ChartAreaInfo createChartAreaInfo()
	{
		// Chart, plot, wall and floor areas are all plain AreaInfo objects, which is what Type3D
		// casts its wall and floor back to.
		return new AreaInfo(worksheet);
	}

	public ChartPlotAreaInfo createChartPlotAreaInfo()
	{
		return new AreaInfo(worksheet);
	}

	public ChartWallInfo createChartWallInfo()
	{
		return new AreaInfo(worksheet);
	}

	public ChartFloorInfo createChartFloorInfo()
	{
		return new AreaInfo(worksheet);
	}

	public TitleInfo createTitleInfo()
	{
		return new TitleInfoImp(worksheet);
	}

	public LegendInfo createLegend()
	{
		return new LegendInfoImp(worksheet);
	}

	public LabelInfo createDataLabelFormatInfo()
	{
		// The only object made here without the worksheet; it holds just a font, which a series
		// reads back as its label font.
		return new LabelInfoImp();
	}

	public MarkInfo createMarkInfo(short style)
	{
		return new MarkInfoImp(style, worksheet);
	}

	public CatAxisInfo createCategoryAxis()
	{
		return new CatAxisInfoImp(worksheet);
	}

	public ValAxisInfo createValueAxis()
	{
		return new ValAxisInfoImp(worksheet);
	}

	public SeriesAxisInfo createSeriesAxis()
	{
		return new SeriesAxisInfoImp(worksheet);
	}

	public ExcelFont createFont(String family, short sizeInPoints)
	{
		ChartFont font = new ChartFont(worksheet);
		font.setFontName(family);
		// The height is kept in twentieths of a point, so 10 points gives 200; above 1638 points
		// the product no longer fits a short and wraps.
		font.setFontHeight((short)(sizeInPoints * 20));
		return font;
	}

	public LineStyle createLineStyle(int style)
	{
		// Line styles and fills are made without the worksheet; their colours are registered
		// later, when a series is given them.
		return new LineStyleImp(style);
	}

	public ColorFillInfo createColorFill(Color color)
	{
		return new ColorFillImp(color);
	}

	public PatternFillInfo createPatternFill(int pattern)
	{
		return new PatternFillImp(pattern);
	}

	public GradientInfo createGradientFill(byte direction)
	{
		return new GradientFillImp(direction);
	}

	public BarColumnType createBarColumnType(boolean horizontal)
	{
		return new BarColumnTypeImp(worksheet, horizontal);
	}

	public BarColumn3DType createBarColumn3DType(boolean horizontal)
	{
		return new BarColumn3DTypeImp(worksheet, horizontal);
	}

	public LineType createLineType()
	{
		return new LineTypeImp(worksheet);
	}

	public Line3DType createLine3DType()
	{
		return new Line3DTypeImp(worksheet);
	}

	public AreaType createAreaType()
	{
		return new AreaTypeImp(worksheet);
	}

	public Area3DType createArea3DType()
	{
		return new Area3DTypeImp(worksheet);
	}

	public Pie3DType createPie3DType()
	{
		return new Pie3DTypeImp(worksheet);
	}

	public DoughnutType createDoughnutType()
	{
		return new DoughnutTypeImp(worksheet);
	}

	public RadarType createRadarType()
	{
		return new RadarTypeImp(worksheet);
	}

	public ScatterType createScatterType()
	{
		return new ScatterTypeImp(worksheet);
	}

	public BubbleType createBubbleType()
	{
		return new BubbleTypeImp(worksheet);
	}

	public PieTypeSeriesInfo createPieTypeSeries(String name)
	{
		// Pie and doughnut series are the same class. DoughnutTypeImp reads its hole size from the
		// first series only when that series is a PieSeriesImp, so doughnut series must come from
		// here.
		return new PieSeriesImp(name, worksheet);
	}

	public DoughnutTypeSeriesInfo createDougnutTypeSeries(String name)
	{
		return new PieSeriesImp(name, worksheet);
	}

	public Series1VInfo createBarColTypeSeries(String name)
	{
		// Bar, area, surface and stock series add nothing to the base series, so they write no
		// type records in their DATAFORMAT blocks.
		return new SeriesInfoImp(name, worksheet);
	}

	public BarColumn3DTypeSeriesInfo createBarCol3DTypeSeries(String name)
	{
		return new Bar3DSeriesImp(name, worksheet);
	}

	public LineTypeSeriesInfo createLineTypeSereies(String name)
	{
		// Line, radar and scatter series share MarkSeriesImp for markers and smoothing.
		return new MarkSeriesImp(name, worksheet);
	}

	public Series1VInfo createAreaTypeSeries(String name)
	{
		return new SeriesInfoImp(name, worksheet);
	}

	public RadarTypeSeriesInfo createRadarTypeSeries(String name)
	{
		return new MarkSeriesImp(name, worksheet);
	}

	public ScatterTypeSeriesInfo createScatterTypeSeries(String name)
	{
		return new MarkSeriesImp(name, worksheet);
	}

	public BubbleTypeSeriesInfo createBubbleTypeSeries(String name)
	{
		// Bubble series take their x values, y values and sizes through the 3V setters of the base
		// series.
		return new BubbleSeriesImp(name, worksheet);
	}

	public Series1VInfo createSurfaceTypeSeries(String name)
	{
		return new SeriesInfoImp(name, worksheet);
	}

	public Series1VInfo createStockTypeSeries(String name)
	{
		return new SeriesInfoImp(name, worksheet);
	}

	public int getMaxSeriesNum()
	{
		return 255;
	}

	public int getMaxDataPointInChart()
	{
		return 32000;
	}

	public int get2DMaxDataPointInOneSeries()
	{
		// A 2D series may hold as many points as the whole chart, so one 2D series can use the
		// chart's full allowance; a 3D series is held to an eighth of that.
		return 32000;
	}

	public int get3DMaxDataPointInOneSeries()
	{
		return 4000;
	}
}
