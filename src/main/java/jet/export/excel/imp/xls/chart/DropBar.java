package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * DROPBAR: an up or down bar of a line chart group and the gap between bars.
 */
public class DropBar extends Biff
{
	/**
	 * Starts at 150 unless input or a caller changes it; the body holds only this short.
	 */
	public short gap = 150;

	public DropBar()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x103D;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, gap);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		gap = readShort(in);
	}
}
