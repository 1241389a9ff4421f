package jet.report.xls;

/**
 * A palette index (8 to 63) that a colour is written with.
 */
class PaletteColorIndex
{
	int paletteIndex;

	PaletteColorIndex(int paletteIndex)
	{
		this.paletteIndex = paletteIndex;
	}
}
