package jet.export.excel.imp.xls;

import java.awt.Color;

/**
 * Helpers shared by the BIFF writers.
 */
class Tool
{
	/** the colour as 0xRRGGBB, without alpha */
	static int getColorRGB(Color color)
	{
		// Drops the alpha byte: opaque red gives 0xFF0000. color must not be null.
		return color.getRGB() & 0xFFFFFF;
	}
}
