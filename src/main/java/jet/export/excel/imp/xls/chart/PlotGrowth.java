/*
 * Holds two 16.16 fixed-point scale factors as ints in an 8-byte body, so 0x10000 means a scale of
 * 1.0 and 0x18000 means 1.5.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * PLOTGROWTH: horizontal and vertical scale of the plot area fonts (16.16 fixed point).
 */
public class PlotGrowth extends Biff
{
	public int dx;
	public int dy;

	public PlotGrowth()
	{
		length = 8;
	}

	/**
	 * Takes the raw fixed-point values, so callers must already have multiplied by 65536.
	 */
	public PlotGrowth(int dx, int dy)
	{
		this.dx = dx;
		this.dy = dy;
		length = 8;
	}

	public int opcode()
	{
		return 0x1064;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeInt(out, dx);
		writeInt(out, dy);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		dx = readInt(in);
		dy = readInt(in);
	}
}
