package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * FRAME: the border type of a chart area or plot area and its options (automatic size and position).
 */
public class Frame extends Biff
{
	/**
	 * type and options are raw shorts; the no-argument constructor leaves both zero for input to
	 * fill.
	 */
	public short type;
	public short options;

	public Frame()
	{
		// Two shorts, 4 bytes.
		length = 4;
	}

	public Frame(short type, short options)
	{
		this.type = type;
		this.options = options;
		length = 4;
	}

	public int opcode()
	{
		return 0x1032;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, type);
		writeShort(out, options);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		type = readShort(in);
		options = readShort(in);
	}
}
