/*
 * Writes or reads the DELTA limit as an eight-byte little-endian double after the record header.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * DELTA: the largest change that ends an iteration.
 */
public class Delta extends Biff
{
	public double value = 0.001;

	public Delta()
	{
		// The double fills the whole body, so length is 8.
		length = 8;
	}

	public int opcode()
	{
		return 0x0010;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeDouble(out, value);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		value = readDouble(in);
	}
}
