package jet.export.excel.imp.xls;

/**
 * The options of a picture object (bit 0: automatic picture size).
 */
public class FtPioGrbit
{
	static final short FT = 0x08;
	/**
	 * LENGTH counts the 4-byte header plus the 2-byte options word.
	 */
	static final int LENGTH = 6;

	public short options;

	public FtPioGrbit(short options)
	{
		this.options = options;
	}
}
