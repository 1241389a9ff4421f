package jet.export.excel.api.chart;

import jet.export.excel.api.ExcelFont;

/**
 * A title of a chart or of an axis: its text, rotation, font and place (in fractions of the
 * chart's width and height).
 */
public interface TitleInfo extends RectInfo
{
	void setValue(String title);

	void setTextRotationDegree(short degree);

	void setFont(ExcelFont font);

	/**
	 * These are fractions of the chart's size, as for the plot area: x 0.5 starts halfway across.
	 */
	void setPosition(double x, double y, double width, double height);
}
