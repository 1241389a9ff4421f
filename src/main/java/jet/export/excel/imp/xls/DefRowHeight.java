/*
 * Writes the DEFAULTROWHEIGHT options and height as two shorts, and input reads them back in the
 * same order.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * DEFAULTROWHEIGHT: options and the default row height in twips.
 */
public class DefRowHeight extends Biff
{
	public short options = 0;
	/**
	 * 255 twips at 20 twips per point is 12.75 points.
	 */
	public short rowHeight = 255;

	public DefRowHeight()
	{
		length = 4;
	}

	public int opcode()
	{
		return 0x0225;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, options);
		writeShort(out, rowHeight);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		options = readShort(in);
		rowHeight = readShort(in);
	}
}
