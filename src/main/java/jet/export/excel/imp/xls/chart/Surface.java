package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * SURFACE: a surface chart group and its options (fill, Phong shading).
 */
public class Surface extends Biff
{
	public short options;

	public Surface()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x103F;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, options);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		options = readShort(in);
	}
}
