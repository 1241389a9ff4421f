/*
 * Serializes a position record: two 2-byte mode fields followed by four 4-byte coordinates, so 4 +
 * 16 = 20 bytes.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * POS: how the top left and bottom right corners are placed and their coordinates.
 */
public class Pos extends Biff
{
	public short topLeftMode;
	public short bottomRightMode;
	/**
	 * The coordinates are written exactly as given; no range or consistency with the mode fields
	 * is checked here.
	 */
	public int x1;
	public int y1;
	public int x2;
	public int y2;

	public Pos()
	{
		length = 20;
	}

	public Pos(short topLeftMode, short bottomRightMode, int x1, int y1, int x2, int y2)
	{
		this.topLeftMode = topLeftMode;
		this.bottomRightMode = bottomRightMode;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		length = 20;
	}

	public int opcode()
	{
		return 0x104F;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, topLeftMode);
		writeShort(out, bottomRightMode);
		writeInt(out, x1);
		writeInt(out, y1);
		writeInt(out, x2);
		writeInt(out, y2);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		// Reads the modes first and then the corner coordinates, matching the order that output
		// writes them.
		topLeftMode = readShort(in);
		bottomRightMode = readShort(in);
		x1 = readInt(in);
		y1 = readInt(in);
		x2 = readInt(in);
		y2 = readInt(in);
	}
}
