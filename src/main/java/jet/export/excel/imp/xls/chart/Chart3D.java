/*
 * Serializes a 3-D chart record of seven 2-byte fields, a 14-byte body, written and read in
 * declaration order.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * CHART3D: rotation, elevation, perspective, height, depth and gap of a 3-D chart and its options.
 */
public class Chart3D extends Biff
{
	/**
	 * The field initializers are the values written by a record built with the plain constructor.
	 * Options starts at zero, and input overwrites all seven fields.
	 */
	public short rotation = 20;
	public short elevation = 15;
	public short distance = 30;
	public short height = 100;
	public short depth = 100;
	public short gap = 150;
	public short options;

	public Chart3D()
	{
		length = 14;
	}

	public int opcode()
	{
		return 0x103A;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, rotation);
		writeShort(out, elevation);
		writeShort(out, distance);
		writeShort(out, height);
		writeShort(out, depth);
		writeShort(out, gap);
		writeShort(out, options);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		rotation = readShort(in);
		elevation = readShort(in);
		distance = readShort(in);
		height = readShort(in);
		depth = readShort(in);
		gap = readShort(in);
		options = readShort(in);
	}
}
