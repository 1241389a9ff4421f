package jet.export.excel.imp.xls;

import java.awt.Color;

import jet.export.excel.api.PatternFillInfo;

/**
 * A fill of a chart part with one of the workbook's patterns (1 solid, 2 to 18 the hatchings)
 * in a fore and a back colour.
 */
public class PatternFillImp implements PatternFillInfo
{
	private int pattern;
	private Color foreColor = Color.black;
	private Color backColor = Color.white;

	public PatternFillImp(int pattern)
	{
		this.pattern = pattern;
	}

	public void setForeColor(Color color)
	{
		// null is ignored, so the colours stay black and white and the getters never return null.
		if (color != null)
			foreColor = color;
	}

	public void setBackColor(Color color)
	{
		if (color != null)
			backColor = color;
	}

	public int getPattern()
	{
		return pattern;
	}

	public Color getForeColor()
	{
		return foreColor;
	}

	public Color getBackColor()
	{
		return backColor;
	}

	public boolean isColorFill()
	{
		// false marks this as a pattern fill rather than a single-colour fill.
		return false;
	}
}
