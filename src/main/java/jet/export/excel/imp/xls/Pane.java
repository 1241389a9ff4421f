package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * PANE: the split or frozen position (column and row), the top row and left column of the lower right pane, and the active pane.
 */
public class Pane extends Biff
{
	public short x;
	public short y;
	public short topRow;
	public short leftCol;
	public short activePane;

	public Pane()
	{
		// Five words make a 10-byte body, so output returns 14 with the 4-byte header.
		length = 10;
	}

	public int opcode()
	{
		return 0x0041;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		// Fields are written in the order input reads them, so a record read back writes out
		// unchanged.
		writeShort(out, x);
		writeShort(out, y);
		writeShort(out, topRow);
		writeShort(out, leftCol);
		writeShort(out, activePane);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		x = readShort(in);
		y = readShort(in);
		topRow = readShort(in);
		leftCol = readShort(in);
		activePane = readShort(in);
	}
}
