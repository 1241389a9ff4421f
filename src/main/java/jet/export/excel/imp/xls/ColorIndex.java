package jet.export.excel.imp.xls;

import java.awt.Color;

/**
 * A registered colour with its palette index, its hue, saturation and lightness, and the
 * nearest colour found so far when the palette is merged.
 */
public class ColorIndex extends PaletteColorIndex
{
	private int color;
	private float hue;
	private float saturation;
	private float lightness;
	/**
	 * Any real distance is below Float.MAX_VALUE, so the first match always replaces it.
	 */
	private float minDistance = Float.MAX_VALUE;
	private int nearestColor;

	public ColorIndex(int paletteIndex, int color)
	{
		super(paletteIndex);
		this.color = color;
		// The colour is packed 0xRRGGBB: 0xFF8000 gives red 255, green 128, blue 0. Bits above 24
		// are ignored.
		float[] hsb = Color.RGBtoHSB((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, null);
		hue = hsb[0];
		saturation = hsb[1];
		// lightness holds the HSB brightness.
		lightness = hsb[2];
		// Until a nearer colour is recorded, the nearest colour is the colour itself.
		nearestColor = color;
	}

	public int getRgb()
	{
		return color;
	}

	public float getHue()
	{
		return hue;
	}

	public float getSaturation()
	{
		return saturation;
	}

	public float getLightness()
	{
		return lightness;
	}

	public float getMinDistance()
	{
		return minDistance;
	}

	public int getClosestRgb()
	{
		return nearestColor;
	}

	public void setMinDistance(float distance, int color)
	{
		minDistance = distance;
		nearestColor = color;
	}
}
