package jet.export.excel.imp.xls;

import jet.export.excel.imp.xls.chart.LineFormat;

/**
 * A line of a chart (an axis, a grid line, a border) with its LINEFORMAT record.
 */
public class BorderInfo
{
	/**
	 * The LineFormat passed in is kept, so getFormat returns that same object.
	 */
	private LineFormat format;

	public BorderInfo(LineFormat format)
	{
		this.format = format;
	}

	public LineFormat getFormat()
	{
		return format;
	}
}
