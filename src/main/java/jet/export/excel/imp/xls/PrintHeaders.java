/*
 * Writes or reads the sheet's print-headers flag as a single 16-bit word after the record header.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * PRINTHEADERS: 1 when row and column headers are printed.
 */
public class PrintHeaders extends Biff
{
	/**
	 * 0 by default, so headers are printed only when a caller sets 1.
	 */
	public short value = 0;

	public PrintHeaders()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x002A;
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
