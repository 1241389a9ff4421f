/*
 * Writes or reads the DEFCOLWIDTH value as a single short after the common record header.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * DEFCOLWIDTH: the default column width in characters.
 */
public class DefColWidth extends Biff
{
	/**
	 * Eight characters unless changed before output.
	 */
	public short value = 8;

	public DefColWidth()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x0055;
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
