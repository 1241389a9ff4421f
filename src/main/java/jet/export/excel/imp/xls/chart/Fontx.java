/*
 * Holds one 2-byte font index in a fixed 2-byte body. Output writes the header and then the index
 * and returns 6, and input reads the index alone.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * FONTX: the font index of the text object it belongs to.
 */
public class Fontx extends Biff
{
	public short fontIndex;

	public Fontx()
	{
		length = 2;
	}

	public Fontx(short fontIndex)
	{
		this.fontIndex = fontIndex;
		length = 2;
	}

	public int opcode()
	{
		return 0x1026;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, fontIndex);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		fontIndex = readShort(in);
	}
}
