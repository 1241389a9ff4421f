/*
 * Writes or reads the workbook's precision flag as a single 16-bit word after the record header.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * PRECISION: 1 when values are kept at full precision, 0 for as displayed.
 */
public class Precision extends Biff
{
	public short value;

	public Precision()
	{
		// A new record defaults to 1, so values are kept at full precision unless a caller passes
		// 0.
		this((short)1);
	}

	public Precision(short value)
	{
		this.value = value;
		length = 2;
	}

	public int opcode()
	{
		return 0x0E;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, value);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		value = readShort(in);
	}
}
