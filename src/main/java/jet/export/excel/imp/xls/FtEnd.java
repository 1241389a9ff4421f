package jet.export.excel.imp.xls;

/**
 * Ends the sub-records of an OBJ record.
 */
public class FtEnd
{
	static final short FT = 0x00;
	/**
	 * LENGTH is the 4-byte header alone, since the record has no body.
	 */
	static final int LENGTH = 4;

	public FtEnd()
	{
	}
}
