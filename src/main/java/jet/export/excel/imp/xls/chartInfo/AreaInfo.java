package jet.export.excel.imp.xls.chartInfo;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import jet.export.excel.api.FillInfo;
import jet.export.excel.api.LineStyle;
import jet.export.excel.api.chart.ChartAreaInfo;
import jet.export.excel.api.chart.ChartFloorInfo;
import jet.export.excel.api.chart.ChartPlotAreaInfo;
import jet.export.excel.api.chart.ChartWallInfo;
import jet.export.excel.imp.xls.ColorFillImp;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.GradientFillImp;
import jet.export.excel.imp.xls.LineStyleImp;
import jet.export.excel.imp.xls.PatternFillImp;
import jet.export.excel.imp.xls.chart.AreaFormat;
import jet.export.excel.imp.xls.chart.Begin;
import jet.export.excel.imp.xls.chart.End;
import jet.export.excel.imp.xls.chart.Frame;
import jet.export.excel.imp.xls.chart.LineFormat;

/**
 * A framed part of a chart (the chart area, the plot area, a wall or floor): its border and
 * fill written as FRAME, BEGIN, LINEFORMAT, AREAFORMAT, END. Without a border or fill Excel's
 * automatic ones are written.
 */
public class AreaInfo implements ChartAreaInfo, ChartPlotAreaInfo, ChartWallInfo, ChartFloorInfo
{
	protected GlobalWorksheet worksheet;
	protected FillInfo fill;
	protected LineStyleImp border;
	protected boolean shadow;
	protected boolean roundCorner;
	/** the place in fractions of the chart, null when Excel places it */
	protected double[] position;

	public AreaInfo(GlobalWorksheet worksheet)
	{
		this.worksheet = worksheet;
	}

	public void setAreaInfo(FillInfo fill)
	{
		this.fill = fill;
		addColors(worksheet, fill);
	}

	public void setBorderInfo(LineStyle border)
	{
		this.border = (LineStyleImp)border;
		addColors(worksheet, border);
	}

	/**
	 * Registers the colours of a fill or a line with the workbook's palette. The chart is made
	 * while the export registers its colours, and the palette is settled before it is written, so
	 * a colour the palette never saw has no index then.
	 */
	static void addColors(GlobalWorksheet worksheet, Object fillOrLine)
	{
		if (fillOrLine instanceof ColorFillImp) {
			addColor(worksheet, ((ColorFillImp)fillOrLine).getColor());
		} else if (fillOrLine instanceof PatternFillImp) {
			addColor(worksheet, ((PatternFillImp)fillOrLine).getForeColor());
			addColor(worksheet, ((PatternFillImp)fillOrLine).getBackColor());
		} else if (fillOrLine instanceof GradientFillImp) {
			addColor(worksheet, ((GradientFillImp)fillOrLine).getFirstColor());
		} else if (fillOrLine instanceof LineStyleImp) {
			addColor(worksheet, ((LineStyleImp)fillOrLine).getColor());
		}
	}

	static void addColor(GlobalWorksheet worksheet, Color color)
	{
		if (color != null)
			worksheet.addColor(color);
	}

	public void setIsShadow(boolean shadow)
	{
		this.shadow = shadow;
	}

	public void setIsRoundCorner(boolean roundCorner)
	{
		this.roundCorner = roundCorner;
	}

	public void setPosition(double x, double y, double width, double height)
	{
		position = new double[] {x, y, width, height};
	}

	/** FRAME (shadowed type 4 or plain 0, automatic size and place), BEGIN, the line, the fill, END */
	public List getRectInfo()
	{
		List list = new ArrayList();
		list.add(new Frame((short)(shadow ? 4 : 0), (short)3));
		list.add(new Begin());
		list.add(borderFormat());
		list.addAll(fillFormats());
		list.add(new End());
		return list;
	}

	/** the LINEFORMAT of the border */
	LineFormat borderFormat()
	{
		return toLineFormat(border, worksheet);
	}

	/**
	 * The AREAFORMAT of the fill: a colour, a pattern, the first colour of a gradient, nothing for
	 * a fill without colour, or automatic without a fill.
	 */
	List fillFormats()
	{
		List list = new ArrayList();
		AreaFormat format;
		Color gradientColor = fill instanceof GradientFillImp ? ((GradientFillImp)fill).getFirstColor() : null;
		if (fill instanceof ColorFillImp) {
			Color color = ((ColorFillImp)fill).getColor();
			if (color == null)
				format = new AreaFormat(0xffffff, 0, (short)0, (short)0, (short)0x4E, (short)0x4D);
			else
				format = new AreaFormat(color, Color.white, (short)1, worksheet);
		} else if (fill instanceof PatternFillImp) {
			PatternFillImp pattern = (PatternFillImp)fill;
			format = new AreaFormat(pattern.getForeColor(), pattern.getBackColor(), (short)pattern.getPattern(), worksheet);
		} else if (gradientColor != null) {
			format = new AreaFormat(gradientColor, Color.white, (short)1, worksheet);
		} else {
			format = new AreaFormat(0xffffff, 0, (short)1, (short)1, (short)0x4E, (short)0x4D);
		}
		list.add(format);
		return list;
	}

	/**
	 * The LINEFORMAT of a line: the pattern from its dash style (0 solid, 1 dash, 2 dot, 3 dash
	 * dot, 4 dash dot dot, 5 none), the weight from its width (-1 hairline up to 2 wide). A
	 * missing line is the automatic one, a line without colour is none.
	 */
	static LineFormat toLineFormat(LineStyleImp line, GlobalWorksheet worksheet)
	{
		if (line == null)
			return new LineFormat(0, (short)0, (short)-1, (short)9, (short)0x4D);
		Color color = line.getColor();
		if (color == null)
			return new LineFormat(0, (short)5, (short)-1, (short)8, (short)0x4D);
		short pattern;
		switch (line.getStyle()) {
			case 0:
				pattern = 0;
				break;
			case 1:
			case 2:
				pattern = 2;
				break;
			case 3:
			case 9:
				pattern = 3;
				break;
			case 4:
			case 10:
				pattern = 4;
				break;
			default:
				pattern = 1;
		}
		double width = line.getWidth();
		short weight = (short)(width <= 0.5 ? -1 : width <= 1.5 ? 0 : width <= 2.5 ? 1 : 2);
		return new LineFormat(AreaFormat.rgb(color), pattern, weight, (short)0, worksheet.getColorIndex(color));
	}
}
