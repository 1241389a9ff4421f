package jet.export.excel.api.chart;

import jet.export.excel.api.ExcelFont;

/**
 * The legend of a chart: its preset place (0 bottom, 2 top, 3 right, 4 left), font and
 * whether its entries run in more than one column.
 */
public interface LegendInfo extends RectInfo
{
	void setPresetPosition(byte position);

	/**
	 * When this is unset, the entries run in a single column.
	 */
	void setIsMultiColumn(boolean multiColumn);

	void setFont(ExcelFont font);

	/** degrees counterclockwise of the text of its entries */
	void setTextRotationDegree(short degree);
}
