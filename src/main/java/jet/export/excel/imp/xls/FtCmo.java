package jet.export.excel.imp.xls;

/**
 * The common object data of an OBJ record: object type (5 chart, 8 picture, 1 line, 2 rectangle,
 * 3 oval and so on), object id and options (locked, printable, automatic fill and line).
 */
public class FtCmo
{
	static final short FT = 0x15;
	/**
	 * LENGTH counts the 4-byte header plus an 18-byte body, of which these three fields take 6.
	 */
	static final int LENGTH = 22;

	public short objType;
	public short id;
	public short options;

	public FtCmo(short objType, short id, short options)
	{
		this.objType = objType;
		this.id = id;
		this.options = options;
	}
}
