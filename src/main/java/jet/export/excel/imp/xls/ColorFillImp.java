package jet.export.excel.imp.xls;

import java.awt.Color;

import jet.export.excel.api.ColorFillInfo;

/**
 * A fill of one colour in a BIFF workbook; without a colour the area is left unfilled.
 */
public class ColorFillImp implements ColorFillInfo
{
	private Color color;

	public ColorFillImp(Color color)
	{
		this.color = color;
	}

	public Color getColor()
	{
		return color;
	}

	public boolean isNoFill()
	{
		return color == null;
	}

	/**
	 * True even when there is no colour, so isNoFill has to be checked first.
	 */
	public boolean isColorFill()
	{
		return true;
	}
}
