/*
 * Holds one 2-byte number format index. Output writes the header and the index and returns 6
 * bytes, and input reads the index back.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * IFMT: the number format index of an axis.
 */
public class Ifmt extends Biff
{
	public short formatIndex;

	public Ifmt()
	{
		length = 2;
	}

	public Ifmt(short formatIndex)
	{
		this.formatIndex = formatIndex;
		length = 2;
	}

	public int opcode()
	{
		return 0x104E;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, formatIndex);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		formatIndex = readShort(in);
	}
}
