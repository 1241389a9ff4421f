package jet.export.excel.imp.xls;

/**
 * A palette index (8 to 63) that a colour is written with.
 */
public class PaletteColorIndex
{
	/**
	 * The value is stored as given; the 8 to 63 range is not checked here.
	 */
	public int paletteIndex;

	public PaletteColorIndex(int paletteIndex)
	{
		this.paletteIndex = paletteIndex;
	}
}
