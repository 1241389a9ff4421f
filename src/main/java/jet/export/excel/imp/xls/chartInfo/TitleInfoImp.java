package jet.export.excel.imp.xls.chartInfo;

import java.util.ArrayList;
import java.util.List;

import jet.export.excel.api.ExcelFont;
import jet.export.excel.api.chart.TitleInfo;
import jet.export.excel.imp.xls.ChartFont;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.Text;

/**
 * A title of a chart or axis: its text, font, rotation and place. The chart writes the TEXT
 * record, then the frame when a fill, border or shadow is set.
 */
public class TitleInfoImp extends AreaInfo implements TitleInfo
{
	private String title;
	private ChartFont font;
	private short rotation;

	public TitleInfoImp(GlobalWorksheet worksheet)
	{
		super(worksheet);
	}

	public void setValue(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * Degrees counterclockwise from -90 to 90; the record keeps 0 to 90 counterclockwise and 91
	 * to 180 for 1 to 90 clockwise.
	 */
	public void setTextRotationDegree(short degree)
	{
		// -45 is kept as 135, -90 as 180; 0 to 90 are kept as they are.
		rotation = degree >= 0 ? degree : (short)(90 - degree);
	}

	public void setFont(ExcelFont font)
	{
		this.font = (ChartFont)font;
	}

	public ChartFont getFont()
	{
		return font;
	}

	/** the frame only when the title has a fill, border or shadow of its own */
	public List getRectInfo()
	{
		// fill, border and shadow come from AreaInfo; with none set an empty list means no frame.
		if (fill == null && border == null && !shadow)
			return new ArrayList();
		return super.getRectInfo();
	}

	/**
	 * The TEXT record: centred, transparent, placed in 1/4000 of the chart when a position is
	 * set, in the font's colour when a font is set.
	 */
	Text textRecord()
	{
		int x = 0, y = 0, width = 0, height = 0;
		// 0x0080 is the automatic place, cleared below when a position is set.
		short options = 0x00B1;
		if (position != null) {
			// Positions are fractions of the chart: 0.25 becomes 1000 of 4000.
			x = (int)(position[0] * 4000);
			y = (int)(position[1] * 4000);
			width = (int)(position[2] * 4000);
			height = (int)(position[3] * 4000);
			// the place is given, no longer automatic
			options &= ~0x0080;
		}
		Text text = new Text((byte)2, (byte)2, (short)1, 0, x, y, width, height, options, (short)0x4D, (short)0, rotation);
		if (font != null) {
			// The font's colour replaces the default index, and automatic colour is turned off so
			// it is used.
			text.colorIndex = font.getColor();
			text.setAutoColor(false);
		}
		return text;
	}
}
