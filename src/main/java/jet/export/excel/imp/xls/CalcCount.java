/*
 * Writes or reads the CALCCOUNT iteration limit as a single short after the common record header.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * CALCCOUNT: the iteration limit.
 */
public class CalcCount extends Biff
{
	/**
	 * Stays 100 unless a caller sets it before output.
	 */
	public short value = 100;

	public CalcCount()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x000C;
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
