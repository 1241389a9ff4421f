package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * OBJECTLINK: what the text that follows is attached to (1 title, 2 value axis, 3 category axis, 4 data point, 7 series axis) and the series and point.
 */
public class ObjectLink extends Biff
{
	public short linkedTo;
	public short seriesIndex;
	/**
	 * All three shorts are always written, in this order, whatever linkedTo says. Unused ones go
	 * out as set, zero by default.
	 */
	public short pointIndex;

	public ObjectLink()
	{
		// Three shorts, 6 bytes.
		length = 6;
	}

	public ObjectLink(short linkedTo, short seriesIndex, short pointIndex)
	{
		this.linkedTo = linkedTo;
		this.seriesIndex = seriesIndex;
		this.pointIndex = pointIndex;
		length = 6;
	}

	public int opcode()
	{
		return 0x1027;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, linkedTo);
		writeShort(out, seriesIndex);
		writeShort(out, pointIndex);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		linkedTo = readShort(in);
		seriesIndex = readShort(in);
		pointIndex = readShort(in);
	}
}
