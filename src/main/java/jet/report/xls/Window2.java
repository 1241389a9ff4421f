package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * WINDOW2: the sheet window options (grid lines, headers, zeros, outline symbols, and whether
 * the sheet is selected), the top row, the left column and the grid line colour.
 */
class Window2 extends Biff
{
	static final short SHOWDEFAULT = 0x00B6;
	static final short SELECTED = 0x0600;

	short options = SHOWDEFAULT;

	Window2(boolean selected)
	{
		if (selected)
			options |= SELECTED;
		length = 18;
	}

	public int opcode()
	{
		return 0x23E;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, options);
		writeShort(out, (short)0);
		writeShort(out, (short)0);
		// grid line colour: the automatic one
		writeInt(out, 64);
		writeShort(out, (short)0);
		writeShort(out, (short)0);
		writeInt(out, 0);
		return length + 4;
	}
}
