/*
 * Holds the two-byte vertical-centring flag, writes it in output and reads it back in input.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * VCENTER: 1 when the sheet is centred vertically when printed.
 */
public class Vcenter extends Biff
{
	/**
	 * Starts at 0, so the sheet is not centred until a caller sets 1.
	 */
	public short value = 0;

	public Vcenter()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x0084;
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
