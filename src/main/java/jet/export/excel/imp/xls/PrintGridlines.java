/*
 * Writes or reads the sheet's print-gridlines flag as a single 16-bit word after the record
 * header.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * PRINTGRIDLINES: 1 when grid lines are printed.
 */
public class PrintGridlines extends Biff
{
	/**
	 * 0 by default, so grid lines are printed only when a caller sets 1.
	 */
	public short value = 0;

	public PrintGridlines()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x002B;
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
