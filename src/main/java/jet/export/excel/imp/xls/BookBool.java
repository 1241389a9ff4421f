/*
 * Keeps the BOOKBOOL options as one short: output writes the Biff header and then the value, and
 * input reads the same short back.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * BOOKBOOL: workbook options, bit 0 set to not save external link values.
 */
public class BookBool extends Biff
{
	public short value;

	public BookBool()
	{
		this((short)0);
	}

	public BookBool(short value)
	{
		this.value = value;
		// The body is only the short, so getLength() gives 2 + 4 = 6.
		length = 2;
	}

	public int opcode()
	{
		return 0xDA;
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
