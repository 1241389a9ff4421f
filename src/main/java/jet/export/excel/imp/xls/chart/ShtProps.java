package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * SHTPROPS: chart sheet options (plot visible cells only, no resize, autoplot) and how empty cells are plotted.
 */
public class ShtProps extends Biff
{
	public short options;
	public short emptyCells;

	public ShtProps()
	{
		length = 4;
	}

	public ShtProps(short options, short emptyCells)
	{
		this.options = options;
		this.emptyCells = emptyCells;
		length = 4;
	}

	public int opcode()
	{
		return 0x1044;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, options);
		writeShort(out, emptyCells);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		options = readShort(in);
		emptyCells = readShort(in);
	}
}
