/*
 * Holds a NUMBER cell record: the cell fields that Blank reads and writes, followed by the value
 * as an eight-byte double, with a body length fixed at 14.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * NUMBER: a cell holding a floating point value.
 */
public class BNumber extends Blank
{
	double value;

	public BNumber()
	{
		length = 14;
	}

	public BNumber(int row, int col, short xfIndex)
	{
		super(row, col, xfIndex);
		length = 14;
	}

	public void setValue(double value)
	{
		this.value = value;
	}

	public int opcode()
	{
		return 0x203;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeDouble(out, value);
		// The returned size adds the 4 bytes of the BIFF record header (opcode and length) to the
		// 14-byte body.
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		super.input(in);
		value = readDouble(in);
	}
}
