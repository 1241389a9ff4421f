package jet.export.excel.imp.xls;

import java.awt.Color;

/**
 * A registered colour with its palette index, its hue, saturation and lightness, and the
 * nearest colour found so far when the palette is merged.
 */
class ColorIndex extends PaletteColorIndex
{
	private int color;
	private float hue;
	private float saturation;
	private float lightness;
	private float minDistance = Float.MAX_VALUE;
	private int nearestColor;

	ColorIndex(int paletteIndex, int color)
	{
		super(paletteIndex);
		this.color = color;
		float[] hsb = Color.RGBtoHSB((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, null);
		hue = hsb[0];
		saturation = hsb[1];
		lightness = hsb[2];
		nearestColor = color;
	}

	int getRgb()
	{
		return color;
	}

	float getHue()
	{
		return hue;
	}

	float getSaturation()
	{
		return saturation;
	}

	float getLightness()
	{
		return lightness;
	}

	float getMinDistance()
	{
		return minDistance;
	}

	int getClosestRgb()
	{
		return nearestColor;
	}

	void setMinDistance(float distance, int color)
	{
		minDistance = distance;
		nearestColor = color;
	}
}
