package jet.export.excel.imp.xls;

import java.awt.Color;

/**
 * A font of chart text. Its colour is given as a Color and kept as the palette index the
 * workbook maps it to.
 */
public class ChartFont extends BFont
{
	private GlobalWorksheet worksheet;

	public ChartFont()
	{
	}

	public ChartFont(GlobalWorksheet worksheet)
	{
		this.worksheet = worksheet;
	}

	public void setFontColor(Color color)
	{
		this.color = worksheet == null ? (short)0x7FFF : worksheet.getColorIndex(color);
	}

	/** height in twentieths of a point */
	public void setFontHeight(short height)
	{
		this.height = height;
	}

	public void setFontName(String name)
	{
		this.name = name;
	}

	/** the palette index of the font colour */
	public short getColor()
	{
		return color;
	}

	/** fixes the record length once the font is set up, before it is registered */
	public void readyWrite()
	{
		setLength();
	}
}
