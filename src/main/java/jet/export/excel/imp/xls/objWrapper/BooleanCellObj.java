package jet.export.excel.imp.xls.objWrapper;

/**
 * A boolean or error cell. When errorValue is set, the byte is the error code (0x07 #DIV/0!,
 * 0x2A #N/A and so on); otherwise it is 1 for true and 0 for false.
 */
public class BooleanCellObj extends BlankCellObj
{
	private byte booleanValue;
	private boolean errorValue;

	public BooleanCellObj(int row, int col)
	{
		super(row, col);
	}

	public byte getCellType()
	{
		// Error cells also have type 4; getErrorValue tells them apart.
		return 4;
	}

	public byte getBooleanValue()
	{
		return booleanValue;
	}

	public void setValue(boolean value)
	{
		booleanValue = (byte) (value ? 1 : 0);
		errorValue = false;
	}

	public void setErrorCode(byte code)
	{
		// The last call to setValue or setErrorCode decides whether the byte is a boolean or an
		// error code.
		booleanValue = code;
		errorValue = true;
	}

	public boolean getErrorValue()
	{
		return errorValue;
	}
}
