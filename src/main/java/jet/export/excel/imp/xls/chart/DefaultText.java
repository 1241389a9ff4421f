/*
 * Wraps a single 2-byte id in a record with a fixed 2-byte body. Output writes the header and the
 * id and returns 6, and input reads only the id.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * DEFAULTTEXT: which text the following TEXT record is the default for.
 */
public class DefaultText extends Biff
{
	public short id;

	public DefaultText()
	{
		length = 2;
	}

	public DefaultText(short id)
	{
		this.id = id;
		length = 2;
	}

	public int opcode()
	{
		return 0x1024;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, id);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		id = readShort(in);
	}
}
