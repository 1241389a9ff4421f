package jet.export.excel.api;

import java.awt.Color;

/**
 * A cell style of a number format, the colour of the text, the fill of the cell and whether its
 * text wraps; equal styles are written once.
 */
public class BasicCellStyle implements CellStyle
{
	private String format;
	private Color foreground;
	private Color background;
	private boolean wrap;

	/**
	 * @param foreground the colour of the text, null for the workbook's default
	 * @param background the fill of the cell, null for none
	 * @param wrap whether the text wraps
	 */
	public BasicCellStyle(Color foreground, Color background, boolean wrap)
	{
		this.foreground = foreground;
		this.background = background;
		this.wrap = wrap;
	}

	public void setFormat(String format)
	{
		// The format is part of equals and hashCode. Changing it after the style is put in a hash
		// table loses the style there.
		this.format = format;
	}

	public Color getForeground()
	{
		return foreground;
	}

	public Color getBackground()
	{
		return background;
	}

	public boolean isWrap()
	{
		return wrap;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof BasicCellStyle))
			return false;
		BasicCellStyle s = (BasicCellStyle) o;
		// Null matches null in each part, so two styles with no format and no colours are one
		// style.
		return same(format, s.format) && same(foreground, s.foreground) && same(background, s.background) && wrap == s.wrap;
	}

	private static boolean same(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public int hashCode()
	{
		// The background is multiplied by 31 so that swapping the foreground and background
		// colours changes the hash.
		return (format == null ? 0 : format.hashCode()) ^ (foreground == null ? 0 : foreground.hashCode())
				^ (background == null ? 0 : background.hashCode() * 31) ^ (wrap ? 1 : 0);
	}
}
