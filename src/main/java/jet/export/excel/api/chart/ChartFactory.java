package jet.export.excel.api.chart;

import java.awt.Color;

import jet.export.excel.api.ColorFillInfo;
import jet.export.excel.api.ExcelFont;
import jet.export.excel.api.GradientInfo;
import jet.export.excel.api.LineStyle;
import jet.export.excel.api.PatternFillInfo;

/**
 * Makes the charts of a workbook and their parts in the objects of its file format, and tells
 * the limits of the format.
 */
public interface ChartFactory
{
	/** a chart of one type, or null when the format has no such chart */
	ChartInfo createSingleChart(TypeInfo type);

	/** a chart whose first type goes on the first axis pair (primary) or the second */
	ComboChartInfo createComboChart(TypeInfo type, boolean primary);

	ChartAreaInfo createChartAreaInfo();

	ChartPlotAreaInfo createChartPlotAreaInfo();

	ChartWallInfo createChartWallInfo();

	ChartFloorInfo createChartFloorInfo();

	TitleInfo createTitleInfo();

	LegendInfo createLegend();

	LabelInfo createDataLabelFormatInfo();

	/** @param style 0 none, 1 square, 2 diamond, 3 triangle, 4 x, 5 star, ... */
	MarkInfo createMarkInfo(short style);

	CatAxisInfo createCategoryAxis();

	ValAxisInfo createValueAxis();

	SeriesAxisInfo createSeriesAxis();

	/**
	 * The size is in whole points; the other font settings are set on the result.
	 */
	ExcelFont createFont(String family, short sizeInPoints);

	/**
	 * The style picks the dash; colour and width are set afterwards on the result.
	 */
	LineStyle createLineStyle(int style);

	ColorFillInfo createColorFill(Color color);

	/**
	 * The index picks the pattern; its two colours are set afterwards on the result.
	 */
	PatternFillInfo createPatternFill(int pattern);

	/** @param direction the gradient's direction */
	GradientInfo createGradientFill(byte direction);

	/** @param horizontal bars rather than columns */
	BarColumnType createBarColumnType(boolean horizontal);

	BarColumn3DType createBarColumn3DType(boolean horizontal);

	LineType createLineType();

	Line3DType createLine3DType();

	AreaType createAreaType();

	Area3DType createArea3DType();

	Pie3DType createPie3DType();

	DoughnutType createDoughnutType();

	RadarType createRadarType();

	ScatterType createScatterType();

	BubbleType createBubbleType();

	/**
	 * Each series is made with its name and then added to a type of its kind.
	 */
	PieTypeSeriesInfo createPieTypeSeries(String name);

	DoughnutTypeSeriesInfo createDougnutTypeSeries(String name);

	/**
	 * Bar, column, area, surface and stock series need nothing beyond Series1VInfo, so plain
	 * Series1VInfo is returned.
	 */
	Series1VInfo createBarColTypeSeries(String name);

	BarColumn3DTypeSeriesInfo createBarCol3DTypeSeries(String name);

	LineTypeSeriesInfo createLineTypeSereies(String name);

	Series1VInfo createAreaTypeSeries(String name);

	RadarTypeSeriesInfo createRadarTypeSeries(String name);

	ScatterTypeSeriesInfo createScatterTypeSeries(String name);

	BubbleTypeSeriesInfo createBubbleTypeSeries(String name);

	Series1VInfo createSurfaceTypeSeries(String name);

	Series1VInfo createStockTypeSeries(String name);

	/**
	 * The most series one chart may hold in this format.
	 */
	int getMaxSeriesNum();

	/**
	 * The most data points over all the series of one chart.
	 */
	int getMaxDataPointInChart();

	/**
	 * The limit of points in one series differs between 2D and 3D types.
	 */
	int get2DMaxDataPointInOneSeries();

	int get3DMaxDataPointInOneSeries();
}
