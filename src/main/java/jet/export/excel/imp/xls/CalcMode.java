/*
 * Writes or reads the CALCMODE setting as a single short after the common four-byte header.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * CALCMODE: 1 for automatic calculation, 0 manual, -1 automatic except tables.
 */
public class CalcMode extends Biff
{
	/**
	 * Automatic calculation is the default, so a new record writes 1.
	 */
	public short value = 1;

	public CalcMode()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x000D;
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
