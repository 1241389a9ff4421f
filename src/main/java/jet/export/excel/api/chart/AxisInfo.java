package jet.export.excel.api.chart;

import jet.export.excel.api.ExcelFont;
import jet.export.excel.api.LineStyle;

/**
 * An axis of a chart: its line, tick marks (0 none, 1 inside, 2 outside, 3 across), labels
 * (0 hides them), number format, font, rotation and grid lines.
 */
public interface AxisInfo
{
	void setAxisStyle(LineStyle line);

	void setMajorTickType(byte type);

	void setTickMarkLabel(byte position);

	void setFont(ExcelFont font);

	void setFormat(String format);

	void setRotation(short rotation);

	/**
	 * A line at each major tick; a null colour in the style draws none.
	 */
	void setMajorGridLine(LineStyle line);
}
