package jet.export.excel.imp.xls;

/**
 * The clipboard format of a picture object; -1 (0xFFFF) means the picture is held in the
 * drawing's blip.
 */
public class FtCf
{
	static final short FT = 0x07;
	/**
	 * LENGTH counts the 4-byte sub-record header plus the 2-byte format.
	 */
	static final int LENGTH = 6;

	public short format;

	public FtCf(short format)
	{
		this.format = format;
	}
}
