package jet.export.excel.api.chart;

/**
 * A chart: its types with their series, titles, axes, legend and areas. The factory makes it
 * from its first type; the sheet writes it where it is placed.
 */
public interface ChartInfo
{
	/**
	 * The types in the order they were added; the first is the one the chart was made from.
	 */
	TypeInfo[] getTypeList();

	boolean isComboChart();

	void setChartAreaInfo(ChartAreaInfo areaInfo);

	void setChartPlotInfo(ChartPlotAreaInfo plotInfo);

	void setChartLegend(LegendInfo legendInfo);

	void setChartTitle(TitleInfo title);

	TitleInfo getChartTitle();

	void setValueAxisTitle(TitleInfo axisTitle);

	TitleInfo getValueAxisTitle();

	void setXAxisTitle(TitleInfo axisTitle);

	TitleInfo getXAxisTitle();

	void setValAxisInfo(ValAxisInfo axisInfo);

	/**
	 * The X axis is a category axis for types with categories, and a value axis for x and y
	 * series.
	 */
	void setXAxisInfo(CatAxisInfo axisInfo);

	void setXAxisInfo(ValAxisInfo axisInfo);

	void setIsShowDataTable(boolean isShowDataTable);

	boolean isCatXAxisNeededShown();

	boolean isValXAxisNeededShown();

	boolean isValAxisNeededShown();
}
