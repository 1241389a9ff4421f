/*
 * Holds four shorts that are written and read in one fixed order as an 8-byte body.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * DATAFORMAT: the point (-1 for the whole series), the series index, the series order and options that the following formats apply to.
 */
public class DataFormat1 extends Biff
{
	public short pointIndex;
	public short seriesIndex;
	public short seriesOrder;
	public short options;

	public DataFormat1()
	{
		length = 8;
	}

	public DataFormat1(short pointIndex, short seriesIndex, short seriesOrder, short options)
	{
		this.pointIndex = pointIndex;
		this.seriesIndex = seriesIndex;
		this.seriesOrder = seriesOrder;
		this.options = options;
		length = 8;
	}

	public int opcode()
	{
		return 0x1006;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		// The order here (point, series, order, options) must match input. Both constructors fix
		// length at 8 to match these four fields.
		writeShort(out, pointIndex);
		writeShort(out, seriesIndex);
		writeShort(out, seriesOrder);
		writeShort(out, options);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		pointIndex = readShort(in);
		seriesIndex = readShort(in);
		seriesOrder = readShort(in);
		options = readShort(in);
	}
}
