/*
 * Writes or reads the shared workbook protection's password hash as one 16-bit word after the
 * record header.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * PROT4REVPASS: the password hash of the shared workbook protection.
 */
public class Prot4REVPass extends Biff
{
	public short value;

	public Prot4REVPass()
	{
		// 0 is written when no password is given, which is what the no-argument constructor does.
		this((short)0);
	}

	public Prot4REVPass(short value)
	{
		this.value = value;
		length = 2;
	}

	public int opcode()
	{
		return 0x1BC;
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
