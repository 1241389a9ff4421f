/*
 * Writes or reads the reference style flag as one 16-bit word after the record header.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * REFMODE: 1 for A1 references, 0 for R1C1.
 */
public class RefMode extends Biff
{
	/**
	 * 1 by default, so formulas show A1 references unless set to 0.
	 */
	public short value = 1;

	public RefMode()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x000F;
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
