package jet.export.excel.api.chart;

/**
 * A chart of two types, each on the first or the second axis pair.
 */
public interface ComboChartInfo extends ChartInfo
{
	/** @return false when the type can not be combined with the ones already there */
	boolean addChartType(TypeInfo type, boolean isFirst);

	/**
	 * This is used by types added with isFirst false, which go on the second axis pair.
	 */
	void setSecondValAxis(ValAxisInfo axisInfo);

	void setSecondValAxisTitle(TitleInfo axisTitle);

	TitleInfo getSecondValAxisTitle();

	/**
	 * A category or a value axis, depending on whether the second types' series have categories or
	 * x values.
	 */
	void setSecondXAxis(CatAxisInfo axisInfo);

	void setSecondXAxis(ValAxisInfo axisInfo);

	void setSecondXAxisTitle(TitleInfo axisTitle);

	TitleInfo getSecondXAxisTitle();

	boolean isSecondCatXAxisNeededShown();

	boolean isSecondValAxisNeededShown();

	boolean isSecondValXAxisNeededShown();
}
