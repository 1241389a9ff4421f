package jet.export.excel.api.chart;

import jet.export.excel.api.ExcelFont;

/**
 * The look of the data labels of a series.
 */
public interface LabelInfo
{
	/**
	 * The font of the data labels it is set on; see SeriesInfo.setDataLabelInfo.
	 */
	void setFont(ExcelFont font);
}
