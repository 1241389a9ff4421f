package jet.export.excel.imp.xls;

import java.awt.Color;

import jet.export.excel.api.ExcelFont;

/**
 * A font of chart text. Its colour is given as a Color and kept as the palette index the
 * workbook maps it to.
 */
public class ChartFont extends BFont implements ExcelFont
{
	private GlobalWorksheet worksheet;
	private Color fontColor;

	public ChartFont()
	{
	}

	public ChartFont(GlobalWorksheet worksheet)
	{
		this.worksheet = worksheet;
	}

	/**
	 * The colour is registered with the palette now, while the export registers its colours, and
	 * mapped to its index when the font is written, once the palette is settled.
	 */
	public void setFontColor(Color color)
	{
		// Without a workbook there is no palette, so the font falls back to the system text colour
		// and the given colour is dropped.
		if (worksheet == null) {
			this.color = (short)0x7FFF;
			return;
		}
		fontColor = color;
		if (color != null)
			worksheet.addColor(color);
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
		// The index is looked up on every call rather than fixed at set time.
		if (fontColor != null)
			color = worksheet.getColorIndex(fontColor);
		return color;
	}

	public void setIsBold(boolean bold)
	{
		// 700 is the bold weight, 400 normal.
		weight = (short)(bold ? 700 : 400);
	}

	public void setIsItalic(boolean italic)
	{
		setOption(0x02, italic);
	}

	public void setIsStruckout(boolean struckout)
	{
		setOption(0x08, struckout);
	}

	public void setIsOutline(boolean outline)
	{
		setOption(0x10, outline);
	}

	public void setIsShadow(boolean shadow)
	{
		setOption(0x20, shadow);
	}

	private void setOption(int flag, boolean on)
	{
		// Sets or clears one option bit and keeps the others.
		options = (short)(on ? options | flag : options & ~flag);
	}

	public void setSuperSubScript(short script)
	{
		escapement = script;
	}

	public void setUnderline(byte underline)
	{
		this.underline = underline;
	}

	/** fixes the record length once the font is set up, before it is registered */
	public void readyWrite()
	{
		// Called for its side effect: it stores the palette index in color before setLength runs.
		getColor();
		setLength();
	}
}
