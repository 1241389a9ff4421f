package jet.export.excel.api.chart;

import jet.export.excel.api.FillInfo;
import jet.export.excel.api.LineStyle;

/**
 * A framed part of a chart (the chart area, the plot area, a title, the legend): its fill,
 * border and shadow.
 */
public interface RectInfo
{
	/**
	 * Any FillInfo from the factory: a colour, a pattern or a gradient.
	 */
	void setAreaInfo(FillInfo fill);

	void setBorderInfo(LineStyle border);

	void setIsShadow(boolean shadow);
}
