/*
 * Writes or reads the shared workbook's revision protection flag as one 16-bit word after the
 * record header.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * PROT4REV: 1 when revision marks are protected for a shared workbook.
 */
public class Prot4REV extends Biff
{
	public short value;

	public Prot4REV()
	{
		// Defaults to 0, so revision marks stay unprotected unless a caller passes 1.
		this((short)0);
	}

	public Prot4REV(short value)
	{
		this.value = value;
		length = 2;
	}

	public int opcode()
	{
		return 0x1AF;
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
