package jet.export.excel.imp.xls.chartInfo;

import java.awt.Color;

import jet.export.excel.api.chart.MarkInfo;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.AreaFormat;
import jet.export.excel.imp.xls.chart.MarkerFormat;

/**
 * The marker of the points of a series: its style (0 none, 1 square, 2 diamond, 3 triangle,
 * 4 x, 5 star, 8 circle, 9 plus, ...), colours and size in points. Without colours Excel picks
 * them.
 */
public class MarkInfoImp implements MarkInfo
{
	private GlobalWorksheet worksheet;
	private short style;
	private Color foreColor;
	private Color backColor;
	private int size = 5;

	public MarkInfoImp(short style, GlobalWorksheet worksheet)
	{
		this.style = style;
		this.worksheet = worksheet;
	}

	public void setForeColor(Color color)
	{
		foreColor = color;
		// The colour is given to the worksheet when set, before toRecord looks up its index.
		AreaInfo.addColor(worksheet, color);
	}

	public void setBackColor(Color color)
	{
		backColor = color;
		AreaInfo.addColor(worksheet, color);
	}

	public void setSize(int size)
	{
		// Points; toRecord turns them into twentieths.
		this.size = size;
	}

	/** the MARKERFORMAT record; the size is kept in twentieths of a point */
	MarkerFormat toRecord()
	{
		// A size of 5 points is written as 100.
		MarkerFormat format = new MarkerFormat(0, 0, style, (short)0, (short)0x4D, (short)0x4D, size * 20);
		// Automatic colour only when neither colour is set; setting just one turns it off for
		// both.
		format.setAutoColor(foreColor == null && backColor == null);
		if (foreColor != null) {
			format.foreColor = AreaFormat.rgb(foreColor);
			format.foreIndex = worksheet.getColorIndex(foreColor);
		}
		if (backColor != null) {
			format.backColor = AreaFormat.rgb(backColor);
			format.backIndex = worksheet.getColorIndex(backColor);
		}
		return format;
	}
}
