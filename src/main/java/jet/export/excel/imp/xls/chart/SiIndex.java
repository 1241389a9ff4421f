package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * SIINDEX: which data the cached cells that follow hold: 1 values, 2 categories, 3 bubble sizes.
 */
public class SiIndex extends Biff
{
	public short index;

	public SiIndex()
	{
		length = 2;
	}

	public SiIndex(short index)
	{
		this.index = index;
		length = 2;
	}

	public int opcode()
	{
		return 0x1065;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, index);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		index = readShort(in);
	}
}
