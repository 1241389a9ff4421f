/*
 * Stores the chart's position and size as 16.16 fixed-point ints and writes them as a 16-byte body
 * of four ints.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * CHART: position and size of the chart in points (16.16 fixed point).
 */
public class Chart extends Biff
{
	public int x;
	public int y;
	public int width;
	public int height;

	public Chart()
	{
		length = 16;
	}

	/** position and size in points */
	public Chart(float x, float y, float width, float height)
	{
		// Scaling by 65536 moves the point value into the upper 16 bits; for example, 100.5 points
		// becomes 6586368. The cast drops any remaining fraction, and values of 32768 points or
		// more saturate at Integer.MAX_VALUE.
		this.x = (int)(x * 65536);
		this.y = (int)(y * 65536);
		this.width = (int)(width * 65536);
		this.height = (int)(height * 65536);
		length = 16;
	}

	public int opcode()
	{
		return 0x1002;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeInt(out, x);
		writeInt(out, y);
		writeInt(out, width);
		writeInt(out, height);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		x = readInt(in);
		y = readInt(in);
		width = readInt(in);
		height = readInt(in);
	}
}
