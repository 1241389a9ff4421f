package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * AXISLINEFORMAT: which line the following LINEFORMAT draws: 0 the axis, 1 major grid, 2 minor grid, 3 walls or floor.
 */
public class AxisLineFormat extends Biff
{
	/**
	 * Only the id is stored here; the line itself is held by the LINEFORMAT written after this
	 * record.
	 */
	public short id;

	public AxisLineFormat()
	{
		length = 2;
	}

	public AxisLineFormat(short id)
	{
		this.id = id;
		length = 2;
	}

	public int opcode()
	{
		return 0x1021;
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
