package jet.export.excel.imp.xls.chartInfo;

import java.io.IOException;
import java.util.List;
import java.util.ArrayList;

import jet.export.excel.api.ExcelFont;
import jet.export.excel.api.chart.LegendInfo;
import jet.export.excel.imp.xls.ChartFont;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.Ai;
import jet.export.excel.imp.xls.chart.Begin;
import jet.export.excel.imp.xls.chart.End;
import jet.export.excel.imp.xls.chart.Fontx;
import jet.export.excel.imp.xls.chart.Legend;
import jet.export.excel.imp.xls.chart.Pos;
import jet.export.excel.imp.xls.chart.Text;

/**
 * The legend of a chart: LEGEND with its place and layout, then its frame and, with a font,
 * the TEXT block giving the font of its entries.
 */
public class LegendInfoImp extends AreaInfo implements LegendInfo
{
	private byte position = 3;
	private boolean multiColumn;
	private ChartFont font;
	private short rotation;

	public LegendInfoImp(GlobalWorksheet worksheet)
	{
		super(worksheet);
	}

	public void setPresetPosition(byte position)
	{
		this.position = position;
	}

	public void setIsMultiColumn(boolean multiColumn)
	{
		this.multiColumn = multiColumn;
	}

	public void setFont(ExcelFont font)
	{
		this.font = (ChartFont)font;
	}

	/** the record keeps 0 to 90 counterclockwise and 91 to 180 for 1 to 90 clockwise */
	public void setTextRotationDegree(short degree)
	{
		// Negative degrees go past 90: -30 is kept as 120 and -90 as 180.
		rotation = degree >= 0 ? degree : (short)(90 - degree);
	}

	public List getLegend()
	{
		List list = new ArrayList();
		Legend legend = new Legend();
		legend.position = position;
		// the entries run in one column unless more are allowed
		if (multiColumn)
			legend.options &= ~0x10;
		// The order is LEGEND, BEGIN, POS, the frame, the optional TEXT block, END; every BEGIN
		// must be closed by its own END.
		list.add(legend);
		list.add(new Begin());
		list.add(new Pos((short)5, (short)2, 0, 0, 0, 0));
		list.addAll(getRectInfo());
		if (font != null) {
			// The font is readied before the worksheet is asked for its index.
			font.readyWrite();
			int fontIndex = worksheet.getFontIndex(font);
			Text text = new Text((byte)2, (byte)2, (short)1, 0, 0, 0, 0, 0, (short)0x00B1, font.getColor(), (short)0, rotation);
			// Without this the font's colour in the TEXT record would give way to the automatic
			// one.
			text.setAutoColor(false);
			list.add(text);
			list.add(new Begin());
			list.add(new Pos((short)2, (short)2, 0, 0, 0, 0));
			list.add(new Fontx((short)fontIndex));
			try {
				list.add(new Ai((byte)0, (byte)1, (short)0, (short)0, null));
			} catch (IOException e) {
			}
			// Closes the TEXT block opened above.
			list.add(new End());
		}
		// Closes the LEGEND block, with or without a font.
		list.add(new End());
		return list;
	}
}
