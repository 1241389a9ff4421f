package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.ExcelFont;
import jet.export.excel.api.LineStyle;
import jet.export.excel.api.chart.AxisInfo;
import jet.export.excel.imp.xls.BorderInfo;
import jet.export.excel.imp.xls.ChartFont;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.LineStyleImp;
import jet.export.excel.imp.xls.chart.Tick;

/**
 * What every axis of a chart has: its line, tick marks, labels (font, number format,
 * rotation) and grid lines, which the chart writes after the axis's range.
 */
public abstract class AxisInfoImp implements AxisInfo
{
	protected GlobalWorksheet worksheet;
	private LineStyleImp axisStyle;
	private LineStyleImp majorGridLine;
	private ChartFont font;
	private String format;
	private byte majorTickType = 2;
	private byte tickMarkLabel = 3;
	private short rotation;

	protected AxisInfoImp(GlobalWorksheet worksheet)
	{
		this.worksheet = worksheet;
	}

	public void setAxisStyle(LineStyle line)
	{
		axisStyle = (LineStyleImp)line;
		AreaInfo.addColors(worksheet, line);
	}

	public void setMajorTickType(byte type)
	{
		majorTickType = type;
	}

	public void setTickMarkLabel(byte position)
	{
		tickMarkLabel = position;
	}

	public void setFont(ExcelFont font)
	{
		this.font = (ChartFont)font;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	/** degrees counterclockwise; the record keeps 91 to 180 for 1 to 90 clockwise */
	public void setRotation(short rotation)
	{
		this.rotation = rotation >= 0 ? rotation : (short)(90 - rotation);
	}

	public void setMajorGridLine(LineStyle line)
	{
		majorGridLine = (LineStyleImp)line;
		AreaInfo.addColors(worksheet, line);
	}

	/** the font of the labels, null for the default */
	ChartFont labelFont()
	{
		return font;
	}

	/** the number format of the labels, null for the general one */
	String labelFormat()
	{
		return format;
	}

	/** the TICK record: major tick marks, where the labels go and their rotation */
	Tick tick()
	{
		Tick tick = new Tick();
		tick.major = majorTickType;
		tick.tlt = tickMarkLabel;
		tick.rotation = rotation;
		return tick;
	}

	/** the axis line, null for the automatic one */
	BorderInfo axisLine()
	{
		return axisStyle == null ? null : new BorderInfo(AreaInfo.toLineFormat(axisStyle, worksheet));
	}

	/** the major grid lines, null for none */
	BorderInfo majorGridLines()
	{
		return majorGridLine == null ? null : new BorderInfo(AreaInfo.toLineFormat(majorGridLine, worksheet));
	}

	/** the minor grid lines, which are never shown */
	BorderInfo minorGridLines()
	{
		return null;
	}
}
