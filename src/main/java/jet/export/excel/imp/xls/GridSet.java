package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * GRIDSET: 1 when the print grid lines option was ever changed.
 */
public class GridSet extends Biff
{
	/**
	 * Starts at 1, as if the option had been changed.
	 */
	public short value = 1;

	public GridSet()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x0082;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, value);
		// The returned size includes the 4-byte opcode and length header.
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		value = readShort(in);
	}
}
