package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * BOOLERR: a cell holding a boolean or an error code. errorValue tells which: when it is set,
 * booleanValue holds the error code (0x07 #DIV/0!, 0x2A #N/A and so on), otherwise 1 or 0.
 */
public class BoolErr extends Blank
{
	public byte booleanValue;
	public boolean errorValue;

	public BoolErr()
	{
		// Row, column and XF index (6 bytes), the value byte and the flag byte give 8.
		length = 8;
	}

	public BoolErr(int row, int col, short xfIndex)
	{
		super(row, col, xfIndex);
		length = 8;
	}

	public int opcode()
	{
		return 0x205;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		out.writeByte(booleanValue);
		// The flag byte is 1 for an error code, 0 for a boolean.
		out.writeByte(errorValue ? 1 : 0);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		super.input(in);
		booleanValue = in.readByte();
		// Any nonzero flag byte is read as an error.
		errorValue = in.readByte() != 0;
	}
}
