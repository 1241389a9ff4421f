/*
 * Writes or reads the CODEPAGE value as one short after the record header; the no-argument
 * constructor delegates with 1200.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * CODEPAGE: the code page of the workbook strings (1200 is UTF-16).
 */
public class CodePage extends Biff
{
	public short value;

	public CodePage()
	{
		this((short)1200);
	}

	public CodePage(short value)
	{
		this.value = value;
		// One short of body, so the record takes 6 bytes in the stream.
		length = 2;
	}

	public int opcode()
	{
		return 0x42;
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
