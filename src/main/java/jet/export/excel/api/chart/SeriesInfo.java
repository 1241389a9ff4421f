package jet.export.excel.api.chart;

import jet.export.excel.api.FillInfo;
import jet.export.excel.api.LineStyle;

/**
 * A series of a chart. The settings take the index of a data point, or -1 for the whole
 * series.
 */
public interface SeriesInfo
{
	void setAreaInfo(int point, FillInfo fill);

	void setBorderInfo(int point, LineStyle border);

	void setDataLabelInfo(int point, LabelInfo label);

	/**
	 * The number format of one point's value, or with -1 of every point.
	 */
	void setFormat(int point, String format);

	void setIsShowValue(int point, boolean show);
}
